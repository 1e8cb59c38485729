/*
 * Checks the share intents that TweetActivity starts: one test walks the app to the library and
 * asks for a picture of the bookshelf, and the others build TweetActivity directly with the extras
 * the library's book sheet would pass. Each test unwraps the ACTION_SEND intent from the
 * EXTRA_INTENT of the started activity and checks either its stream URI or its text.
 */
package jp.co.sydatra.base.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;


import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.Tap;
import jp.co.sydatra.ebook.view.AccountJobsTest;

/** Sharing to SNS: the bookshelf's picture from the library's shelf menu, and a book's store page. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	@Test
	public void bookshelfPictureGoesOutThroughTheFileProvider() throws Exception {
		// A device's app keeps one files folder; Robolectric gives each test its own, so the
		// FileProvider's roots, kept for the process, are read anew.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// The field is private and static, so reflection has to open it before get(null) can read
		// it.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// walk returns the activities in the order they were reached, so the last one is the
		// library.
		List<Activity> reached = AppStart.walk(new File("target/start-share"));
		Activity library = reached.get(reached.size() - 1);
		Tap.on(library.findViewById(R.id.library_button_overflow));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Tap.on(menu.getContentView().findViewById(R.id.library_button_bookshelf_capture));
		Intent tweet = AccountJobsTest.next(library);
		assertEquals(TweetActivity.class.getName(), tweet.getComponent().getClassName());

		TweetActivity share = Robolectric.buildActivity(TweetActivity.class, tweet).setup().get();
		// The send intent is only expected after the share screen's dialog has been answered yes.
		AccountJobsTest.answerYes(share, BaseDialogFragment.class);
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("jp.co.sydatra.ebook.fileprovider", picture.getAuthority());
		// read() returns -1 on an empty stream, so a value of 0 or more shows the URI resolves
		// through the provider to a file with content.
		assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(picture).read() >= 0);
		AccountJobsTest.leaveBus(library);
	}

	@Test
	public void bookPageIsSharedAsText() {
		AccountJobsTest.online();
		// As the library's book sheet asks for a book not bought.
		Intent tweet = new Intent(RuntimeEnvironment.getApplication(), TweetActivity.class)
				.putExtra("book_title", "走れメロス").putExtra("store_page_url", "https://www.bookstore.example/f/dsg-08-P0000005");
		// setup() runs the whole create-to-resume path, which is enough for the share intent to be
		// started without any tap.
		TweetActivity share = Robolectric.buildActivity(TweetActivity.class, tweet).setup().get();
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The assertion message is the shared text itself, so a failure prints what was actually
		// sent.
		assertTrue(text, text.contains("走れメロス") && text.endsWith("https://www.bookstore.example/f/dsg-08-P0000005"));
		// The screen ends itself once the send intent is out.
		assertTrue(share.isFinishing());
	}

	@Test
	public void boughtBookIsSharedWithItsStorePage() throws Exception {
		AccountJobsTest.online();
		// As the library's book sheet asks for a bought book: the store names its page.
		Intent tweet = new Intent(RuntimeEnvironment.getApplication(), TweetActivity.class)
				.putExtra("book_title", "羅生門").putExtra("bookId", RatingJobsTest.register("P0000003", "I0000003", "羅生門"));
		TweetActivity share = Robolectric.buildActivity(TweetActivity.class, tweet).setup().get();
		String text = ((Intent) shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith("https://www.bookstore.example/f/dsg-08-P0000003"));
	}
}
