/*
 * Drives the app end to end under Robolectric to move the library's books between the internal
 * storage and a removable volume. One test registers a temporary directory as a mounted removable
 * volume and lays three downloaded books and one imported book in the internal contents folder. It
 * then moves them out, back and out again through the settings screen, checking files, the cover,
 * the shelf and the viewer at each stop. Work done off the main thread is only seen finishing by
 * polling through until, which advances the main looper and sleeps. Each stage starts the app in
 * its own run folder.
 */
package jp.co.sydatra.base.ebook.view.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.ImportContentsUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.view.AccountJobsTest;
import jp.co.sydatra.ebook.view.RootActivity;

/**
 * Settings' "where books are saved": the downloaded books and an imported one move with their covers to a
 * removable storage that Android reports mounted, the library lists and opens them there, and they move back
 * to the internal storage; the place in use is marked. A start with the removable storage taken out offers the internal storage again and goes on
 * to the library.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryDestinationJobsTest {

	/**
	 * File names of the downloaded books; downloaded also uses each name as program, title, sync
	 * and item id.
	 */
	private static final String[] BOOKS = { "one.zip", "two.zip", "three.zip" };

	@Test
	public void booksMoveToTheRemovableStorageAndBackAndAStartWithoutItUsesTheInternalStorage() throws Exception {
		// The directory is registered both in the StorageManager volume list and with a mounted
		// per-path state, so the app sees a removable card that is present.
		File volume = RuntimeEnvironment.getTempDirectory().create("1234-ABCD").toFile();
		StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:8,1", volume, "SD card", UserHandle.of(0),
				Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
		ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
		// The books start here; every move is judged by which of this folder and onCard holds the
		// files.
		File internal = DirectoryUtil.getContentsDir();
		for (String name : BOOKS) {
			downloaded(name, imageBook(new File(internal, name)));
		}
		// The imported book goes through the import path rather than download metadata, and its
		// cover is what the thumbnail checks follow.
		ImportContentsUtil own = new ImportContentsUtil(NativeMethodBase.instance);
		assertTrue(own.registUserContents(imageBook(new File(internal, "own.zip")).getPath(), null, "", "", ""));
		// The app's own folder on the volume: the moved books must be in its Contents subfolder,
		// and the cover anywhere under it.
		File appOnCard = new File(volume, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
		File onCard = new File(appOnCard, "Contents");

		// to the SD card: the books lie there, and the library lists and opens them
		moveTo(library("card"), 1, true);
		for (String name : BOOKS) {
			assertTrue(name, new File(onCard, name).isFile());
			assertFalse(name, new File(internal, name).exists());
		}
		// latestBookId is read as the imported book, registered after the downloads; its cover
		// must have moved with the books.
		File cover = new File(NativeMethod4Common.instance.getThumbnailPath(own.latestBookId(), null));
		assertTrue(cover.isFile());
		assertTrue(cover.getPath().startsWith(appOnCard.getPath()));
		LibraryActivity library = library("card-library");
		// Three downloaded books plus the imported one make four.
		assertEquals(BOOKS.length + 1, shelf(library).getBookShelf().getBookShelf().getBookCount());
		Intent viewer = openFirstBook(library);
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(new File(viewer.getData().getPath()).getParentFile().equals(onCard));
		// A viewer still open after setup shows the book file could be opened from the card.
		ActivityController<ViewerActivity> opened = Robolectric.buildActivity(ViewerActivity.class, viewer).setup();
		assertFalse(opened.get().isFinishing());
		opened.pause().stop().destroy();

		// and back to the internal storage
		moveTo(library, 0, false);
		for (String name : BOOKS) {
			assertTrue(name, new File(internal, name).isFile());
			assertFalse(name, new File(onCard, name).exists());
		}
		assertTrue(new File(NativeMethod4Common.instance.getThumbnailPath(own.latestBookId(), null)).isFile());

		// on the SD card again, which is then taken out before a start
		moveTo(library("again"), 1, true);
		// Emptying the volume list and marking the path removed makes the next start find no card
		// where the books are kept.
		shadowOf(storage).resetStorageVolumeList();
		ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_REMOVED);
		// This start stops at RootActivity, which must first report the missing storage and then
		// confirm the reset before going on.
		List<Activity> reached = AppStart.walk(new File("target/destination-test/removed"));
		RootActivity root = (RootActivity) reached.get(reached.size() - 1);
		dialog(root, R.string.storage_notfound_text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog(root, R.string.storage_reset_confirm_text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = AccountJobsTest.next(root);
		assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
		// After the reset, the contents place is the internal storage again.
		assertFalse(DirectoryUtil.isContentStorageRemovable());
		AccountJobsTest.leaveBus(Robolectric.buildActivity(LibraryActivity.class, next).setup().get());
	}

	/** Settings → "Where books are saved": the row is tapped and the move confirmed; the place in use is marked. */
	private static void moveTo(LibraryActivity library, int row, boolean removable) throws Exception {
		library.findViewById(R.id.button_menu_settings).performClick();
		// Robolectric records the settings start rather than running it, so the screen is built
		// from the recorded intent.
		Intent settings = shadowOf(library).getNextStartedActivity();
		AccountJobsTest.leaveBus(library);
		ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class, settings).setup();
		PreferenceActivity screen = controller.get();
		((MainPreferenceFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content))
				.findPreference("library_content_destination").performClick();
		idle(100);
		ListView list = screen.findViewById(R.id.preference_destination_list);
		assertEquals(2, list.getAdapter().getCount());
		// Precondition: before the move, the mark sits on the other row, so each call must move to
		// the place not in use; for row 1 the mark must be on 0.
		assertEquals(1 - row, selectedRow(list));
		shadowOf(list).performItemClick(row);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the confirmation's click run, so the progress dialog is the latest dialog when it
		// is captured.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog hides when the move is done; if it never does, until fails the test.
		until(() -> !progress.isShowing());
		Dialog last = ShadowDialog.getLatestDialog();
		// Any dialog that appeared after the progress one means the move reported something; its
		// message becomes the failure text.
		assertEquals(last == progress ? "" : message((AlertDialog) last), progress, last);
		assertEquals(removable, DirectoryUtil.isContentStorageRemovable());
		assertEquals(row, selectedRow(list));
		// Torn down so the next call builds a fresh screen from a new settings intent.
		controller.pause().stop().destroy();
	}

	/** The row whose mark shows. */
	private static int selectedRow(ListView list) {
		// Stays -1 when no row shows a mark; when several do, the last one wins.
		int selected = -1;
		// Walks laid-out children, so an index matches its row only while the whole list is on
		// screen, as it is with two rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView mark = list.getChildAt(i).findViewById(R.id.destination_selected);
			if (mark.getVisibility() == View.VISIBLE && mark.getText().length() > 0) {
				selected = i;
			}
		}
		return selected;
	}

	/** A double tap on the first book's cover asks for the viewer. */
	private static Intent openFirstBook(LibraryActivity library) throws Exception {
		View screen = library.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// Two taps at t = 0 and t = 100 ms, each a down and an up 50 ms later, at one point that
		// must land on the first cover.
		for (int t = 0; t < 200; t += 100) {
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now + t, MotionEvent.ACTION_DOWN, 70, 120, 0));
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now + t + 50, MotionEvent.ACTION_UP, 70, 120, 0));
		}
		// A one-element array lets the lambda hand back the intent it found.
		Intent[] viewer = new Intent[1];
		until(() -> (viewer[0] = shadowOf(library).getNextStartedActivity()) != null);
		return viewer[0];
	}

	private static LibraryActivity library(String run) throws Exception {
		// Each run name gets its own folder, so stages share no start files; the last activity the
		// walk reached is the library.
		List<Activity> reached = AppStart.walk(new File("target/destination-test/" + run));
		return (LibraryActivity) reached.get(reached.size() - 1);
	}

	private static LibraryBaseShelfFragment shelf(FragmentActivity library) {
		return (LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
	}

	/** The app's own dialog that shows the message. */
	private static AlertDialog dialog(FragmentActivity activity, int message) throws InterruptedException {
		AlertDialog[] shown = new AlertDialog[1];
		until(() -> {
			// Rescans the fragments on every round and matches only a showing dialog whose message
			// equals the string; with several matches, the last one is kept.
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (f instanceof BaseDialogFragment && ((BaseDialogFragment) f).getDialog() != null
						&& ((BaseDialogFragment) f).getDialog().isShowing()
						&& activity.getString(message).equals(message((AlertDialog) ((BaseDialogFragment) f).getDialog()))) {
					shown[0] = (AlertDialog) ((BaseDialogFragment) f).getDialog();
				}
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	private static String message(AlertDialog dialog) {
		// Reads the AlertDialog's standard message view, the text that both dialog() and moveTo's
		// failure report use.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** A bought book whose file the download has laid in the contents folder. */
	private static void downloaded(String id, File book) {
		ProgramDetail pd = new ProgramDetail();
		pd.setProgramId(id);
		pd.setTitle(id);
		pd.setSyncId(id);
		FileInformation file = new FileInformation();
		file.setPath(book.getPath());
		file.setFileSize(book.length());
		// Marked completed, matching a book file already in place in the contents folder.
		file.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue());
		ItemDetail item = new ItemDetail();
		item.setItemId(id);
		item.setFileArray(new FileInformation[]{file});
		pd.setItemDetailArray(new ItemDetail[]{item});
		// Registration counts only when the returned book id is positive.
		assertTrue(NativeMethod4Common.instance.registProgramAndGetBookId(pd, null) > 0);
	}

	/** Three pages of one colour. */
	private static File imageBook(File file) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < 3; i++) {
				// Each of the three pages is a 60 by 90 bitmap filled with one colour; compress
				// writes the PNG straight into the open entry p0.png to p2.png.
				Bitmap page = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
				page.eraseColor(0xff336699);
				out.putNextEntry(new ZipEntry("p" + i + ".png"));
				page.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return file;
	}

	private static void idle(long millis) throws InterruptedException {
		// Advances the looper in 100 ms steps, rounding up, so idle(100) takes one step and
		// idle(150) two. The 20 ms real sleep between steps gives other threads time to run.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds (the move runs on its own thread). */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Checks once before idling, so a condition that already holds costs nothing. Otherwise it
		// runs up to 150 rounds of 100 ms looper time, about 15 s, then fails the assertion.
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 150 && !met; i++) {
			idle(100);
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}
}
