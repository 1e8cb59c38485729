package jp.co.sydatra.base.ebook.view.library.browse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.view.AccountJobsTest;

/**
 * Browsing recommendations in the library, as the app's "recommend" link opens it. The browse list is
 * offered with the config's store link (absent here), set as the config would.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	@Test
	public void recommendationsComeFromTheCatalogue() throws Exception {
		List<Activity> reached = AppStart.walk(new File("target/start-browse"));
		AccountJobsTest.online();
		new LoginService().login("standin@example.com", "standin-pass", true, null);
		HyBookDefine.STORE_LINK = true;
		try {
			LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class).putExtra("on_open_library_mode", 7)).setup().get();
			AccountJobsTest.idle(30);
			BrowseFragment browse = (BrowseFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
			RecyclerView rows = browse.getView().findViewById(R.id.browse_recycler);
			RecyclerView firstRow = null;
			for (int i = 0; firstRow == null; i++) {
				firstRow = rows.getChildAt(i).findViewById(R.id.browse_item_recycler);
			}
			// The stand-in catalogue's five programs (stubs/data/hbnet-catalog.tsv).
			assertEquals(5, firstRow.getAdapter().getItemCount());
			AccountJobsTest.leaveBus(library);
		} finally {
			HyBookDefine.STORE_LINK = false;
			AccountJobsTest.leaveBus(reached.get(reached.size() - 1));
		}
	}
}
