/*
 * Runs the app start twice in one process and reads the bookshelf shown by the last activity
 * reached. The first start must find a default shelf with no books. Renaming that shelf through
 * NativeMethod4Library between the runs shows that the second start displays the same stored shelf
 * rather than a new one.
 */
package jp.co.sydatra.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelf;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartShowsTheEmptyDefaultBookshelfAndASecondStartFindsIt() throws Exception {
		// Separate folders keep the two runs' screenshots apart.
		BookShelf first = shownBookshelf(AppStart.walk(new File("target/start-test/1")));
		assertTrue(first.isDefaultFlag());
		assertEquals(0, first.getBookCount());
		NativeMethod4Library.instance.updateBookShelfName(first.getBookShelfId(), "Renamed", null);
		assertEquals("Renamed", shownBookshelf(AppStart.walk(new File("target/start-test/2"))).getName());
	}

	private static BookShelf shownBookshelf(List<Activity> reached) {
		// The walk must end on LibraryActivity; if it ends elsewhere, the cast throws and the test
		// fails.
		LibraryActivity library = (LibraryActivity) reached.get(reached.size() - 1);
		return ((LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame))
				.getBookShelf().getBookShelf();
	}
}
