/*
 * Registers one book, walks the app from its start into LibraryActivity with AppStart.walk, goes
 * online, turns on the review flag, and opens the book's series sheet through a Bus request. It
 * measures and lays out the RecyclerView by hand so its rows exist, opens the book's detail row,
 * taps the rating control, sets four stars in RatingDialogFragment and confirms with the neutral
 * button. The rating is then read back through BookService. The finally block resets the flag and
 * leaves the bus, so later tests see neither.
 */
package jp.co.sydatra.base.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Program;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.view.AccountJobsTest;

/**
 * Rating a book of the shelf from its sheet; the rating reaches the stand-in store. Ratings are shown
 * with the config's book review flag (absent here), set as the config would.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingJobsTest {

	@Test
	public void rateABookFromItsSheet() throws Exception {
		int bookId = register("P0000003", "I0000003", "羅生門");
		// walk returns the activities it reached in order, and the last one is expected to be the
		// library.
		List<Activity> reached = AppStart.walk(new File("target/start-rating"));
		LibraryActivity library = (LibraryActivity) reached.get(reached.size() - 1);
		AccountJobsTest.online();
		// The flag is static, so it is set after the walk and before the sheet opens, and reset in
		// finally.
		HyBookDefine.BOOK_REVIEW = true;
		try {
			LibraryBaseShelfFragment shelf = (LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
			// The shelf fragment's bookshelf finds the newly registered book by its id.
			Bus.getInstance().post(new LibraryBaseShelfFragment.OpenBottomSeriesRequest(shelf.getBookShelf().findBook(bookId)));
			AccountJobsTest.idle(10);
			RecyclerView series = library.findViewById(R.id.btm_series);
			// Idles one step at a time, at most 50 times, until the adapter has rows.
			for (int i = 0; i < 50 && series.getAdapter().getItemCount() == 0; i++) {
				AccountJobsTest.idle(1);
			}
			// Rows are only created once the list is measured and laid out; measure(0, 0) passes
			// unspecified specs, and layout gives it 400 by 800.
			series.measure(0, 0);
			series.layout(0, 0, 400, 800);
			series.getChildAt(0).performClick(); // the book's detail row opens under it
			AccountJobsTest.idle(2);
			// Laid out again, because the click has added the detail row.
			series.measure(0, 0);
			series.layout(0, 0, 400, 800);
			View rate = null;
			// Checks rows in order until one holds the rating button.
			for (int i = 0; rate == null; i++) {
				rate = series.getChildAt(i).findViewById(R.id.library_series_btn_rating);
			}
			assertEquals("Rate this book", String.valueOf(((android.widget.TextView) rate).getHint())); // its word while unrated
			rate.performClick();
			AccountJobsTest.idle(2);
			AlertDialog rating = null;
			// Keeps the last RatingDialogFragment found among the shown fragments.
			for (Fragment shown : library.getSupportFragmentManager().getFragments()) {
				if (shown instanceof RatingDialogFragment) {
					rating = (AlertDialog) ((RatingDialogFragment) shown).getDialog();
				}
			}
			((RatingBar) rating.findViewById(R.id.dialog_ratingBar)).setRating(4);
			// The neutral button sends the rating, which reaches the store after the idle.
			rating.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			AccountJobsTest.idle(10);
			// Stars go to the store doubled.
			assertEquals(8, new BookService().getBookRating("I0000003", null));
		} finally {
			HyBookDefine.BOOK_REVIEW = false;
			AccountJobsTest.leaveBus(library);
		}
	}

	/** A bought book as sync registers it. */
	static int register(String programId, String itemId, String title) throws Exception {
		ProgramDetail program = new ProgramDetail();
		program.setProgramId(programId);
		program.setTitle(title);
		// The server names the series; the app's meta class is filled by the net library only.
		Field titleId = Program.class.getDeclaredField("mTitleId");
		titleId.setAccessible(true);
		titleId.set(program, "T0000003");
		program.setSyncId(programId);
		Author author = new Author();
		// Only the ids vary between calls; the author name and the title id are the same for every
		// book registered here.
		author.setName("芥川龍之介");
		program.setAuthorArray(new Author[]{author});
		ItemDetail item = new ItemDetail();
		item.setItemId(itemId);
		item.setFileArray(new FileInformation[]{new FileInformation()});
		program.setItemDetailArray(new ItemDetail[]{item});
		return NativeMethod4Common.instance.registProgramAndGetBookId(program, null);
	}
}
