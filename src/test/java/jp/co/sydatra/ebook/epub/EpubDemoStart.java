/*
 * Opens FileListActivity once as a manual run, not a check: nothing is asserted, and it only
 * prints the list's title, row count and each row's text, then hands the activity to AppStart.save
 * for a screenshot.
 */
package jp.co.sydatra.ebook.epub;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.Application;

/**
 * The host's part of a start of the EPUB demo program: Robolectric creates its own application class; this launches
 * FileListActivity on the folder that the system property epubdemo.folder names (with none, the activity's own
 * default), prints the rows it lists and saves its screen as target/epub-demo/FileListActivity.png.
 * Run it with: mvn test -Dtest=EpubDemoStart -Depubdemo.folder=/path/to/books
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubDemoStart {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class);
		String folder = System.getProperty("epubdemo.folder");
		if (folder != null) {
			intent.setData(Uri.fromFile(new File(folder)));
		}
		FileListActivity list = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		ListAdapter rows = list.getListView().getAdapter();
		// The title is printed as the activity reports it after setup.
		System.out.println("Listed " + list.getTitle() + ": " + rows.getCount() + " rows");
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("  " + rows.getItem(i));
		}
		// The output folder is made before the save, which writes into it; an existing folder is
		// left as it is.
		new File("target/epub-demo").mkdirs();
		AppStart.save(list, new File("target/epub-demo/FileListActivity.png"));
	}
}
