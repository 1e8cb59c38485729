/*
 * Lists the entries of one directory that hold at least one EPUB file, counted through every
 * subfolder, and opens the entry the user taps. onCreate takes the directory from the path of the
 * launching intent's data URI; without one it uses the external storage root. onResume rebuilds
 * the list each time the screen comes back. Tapping a directory starts a new copy of this same
 * activity on that directory, so moving deeper stacks activities. Tapping a file starts
 * MainActivity with the file's URI.
 */
package jp.co.sydatra.ebook.epub;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends ListActivity {

	private File mCurrentDirectory;

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FileListItem item = (FileListItem) parent
					.getItemAtPosition(position);
			open(item.getFile());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mCurrentDirectory = null;

		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				this.mCurrentDirectory = new File(uri.getPath());
			}

		}
		// Still null when the intent carried no data URI.
		if (this.mCurrentDirectory == null) {
			this.mCurrentDirectory = Environment.getExternalStorageDirectory();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshList() {
		List<FileListItem> fileListItems = new ArrayList<FileListItem>();
		// listFiles returns null for a path that is not a readable directory, and the list is then
		// shown empty.
		File[] files = this.mCurrentDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				// The count walks the whole subtree on every refresh. Hidden entries, plain
				// non-EPUB files and folders holding no EPUB all count 0 and are left out.
				int contentCount = countContents(file);
				if (contentCount > 0) {
					fileListItems.add(new FileListItem(file, contentCount));
				}
			}
		}
		ArrayAdapter<FileListItem> adapter = new ArrayAdapter<FileListItem>(
				this, android.R.layout.simple_list_item_1, fileListItems);
		ListView listView = getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this.mOnItemClickListener);
		setTitle(this.mCurrentDirectory.toString());
	}

	private void open(File file) {
		if (file.isDirectory()) {
			// getClass() reopens this list on the tapped folder, reached through the URI path in
			// onCreate.
			Intent intent = new Intent(getApplicationContext(), getClass());
			intent.setData(Uri.fromFile(file));
			startActivity(intent);
		} else {
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.setData(Uri.fromFile(file));
			startActivity(intent);
		}
	}

	/**
	 * 隠しファイルを除いた EPUB ファイル数を数える（ディレクトリは再帰）
	 */
	private int countContents(File file) {
		// A name starting with "." is skipped together with everything beneath it.
		if (file.getName().startsWith(".")) {
			return 0;
		} else if (file.isDirectory()) {
			int count = 0;
			File[] nestedFiles = file.listFiles();
			if (nestedFiles != null) {
				for (File nested : nestedFiles) {
					count += countContents(nested);
				}
			}
			return count;
		} else if (file.getName().matches("(?i).+\\.(EPUB)$")) {
			return 1;
		}
		return 0;
	}

	private static final class FileListItem {
		private File mFile;
		private int mCount;

		public FileListItem(File file, int count) {
			this.mFile = file;
			this.mCount = count;
		}

		@Override
		public String toString() {
			String fileName = this.mFile.getName();
			if (this.mFile.isDirectory()) {
				// This is the row text ArrayAdapter shows, for example "novels/ (3)" for a folder
				// holding three books. A file shows its bare name.
				return String.format("%s/ (%d)", fileName, this.mCount);
			}
			return fileName;
		}

		// --------- getter ----------

		public File getFile() {
			return this.mFile;
		}

	}
}
