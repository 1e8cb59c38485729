/*
 * Runs the library end to end under Robolectric. A user logs in through the settings and the
 * login's sync fills the shelf; a book is deleted and the sync button runs a second sync; a held
 * book is refused, then downloaded, opened in the viewer and followed to the store's genre list;
 * last, the new-volume sheet is checked. The catalogue file is rewritten so its file URLs reach a
 * loopback HTTP server, and its path is handed to the app through the HBNET_DATA system property
 * before the login, so the login's sync reads it. Syncs and downloads finish off the main thread,
 * so each step is followed by a bounded polling loop, and the assertion after it reports a
 * timeout. logInFromTheSettings is public so other tests can reach a logged-in library.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastDefineProvider;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.SampleActivityTest;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryJobsTest;
import jp.co.sydatra.base.ebook.view.library.PreinstalledDownloadTest;
import jp.co.sydatra.base.ebook.view.library.cloud.CloudAndOwnFilesTest;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;
import jp.co.sydatra.base.ebook.view.page.PageSurface;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.preference.PreferenceActivity;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.Tap;
import jp.co.sydatra.ebook.view.AccountJobsTest;
import jp.co.sydatra.ebook.view.LoginActivity;
import jp.co.sydatra.ebook.view.RootActivity;

/**
 * The login's sync brings the account's held books onto the shelf; the library's sync button starts another
 * sync, which brings nothing in twice, nor a book the user deleted; once it is done the button is idle again.
 * The login is the user's: the settings' entry returns to the root, which shows the login screen and then opens
 * a new library, whose app bar is made while logged in. A held book's Download fetches its catalogue row's file
 * (served on loopback here) and its detail opens it; the viewer's book information links its genre to the store's
 * list of that genre.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {

	@Test
	public void syncButtonSyncsAndComesBackIdle() throws Exception {
		// The application object is polled for isSyncExecuting and gives the package manager used
		// for the camera feature.
		Application app = Application.getApplication();
		// The server's data is the shipped file, its books' files served by the test's own server.
		byte[] epub = Files.readAllBytes(CloudAndOwnFilesTest.ownEpub(File.createTempFile("held", ".epub")).toPath());
		// The server's port is read below to rewrite the catalogue, and the server is stopped at
		// the end of the test; its served bytes are the epub whose length is compared with the
		// downloaded file.
		HttpServer server = SampleActivityTest.serve("/file/", epub);
		// The rewritten catalogue is kept under target so the shipped file under stubs is never
		// changed.
		File data = new File("target/manual-sync-test/hbnet.tsv");
		data.getParentFile().mkdirs();
		// Every store file URL prefix in the catalogue is replaced with the loopback address and
		// this server's port, so a book's Download fetches the epub above; reading and writing as
		// UTF-8 keeps the non-ASCII text of the rows intact.
		Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/data/hbnet-catalog.tsv").toPath()), "UTF-8")
				.replace("https://ebooks.bookstore.example/store/file/", "http://127.0.0.1:" + server.getAddress().getPort() + "/file/").getBytes("UTF-8"));
		System.setProperty("HBNET_DATA", data.getAbsolutePath());
		// Reports the storage directory as 100000 blocks with 50000 free and 50000 available, so
		// the download's free-space check finds room.
		ShadowStatFs.registerStats(DirectoryUtil.getStorageDir(), 100000, 50000, 50000); // room for it
		LibraryActivity library = logInFromTheSettings(new File("target/manual-sync-test"));
		// The sync that the login asked for brings the account's held books onto the shelf, not the hidden one.
		List<String> held = Arrays.asList("吾輩は猫である", "銀河鉄道の夜");
		// shelf waits until two titles show, and the exact list, in order, must match.
		assertEquals(held, shelf(library, held.size()));
		// The user deletes the first book from the device: a long press and a tap select it, the edit menu's Delete, "Delete the books", "OK", and Done.
		LibraryJobsTest.touch(library, 70, 120, true);
		LibraryJobsTest.touch(library, 70, 120, false);
		// Position 4 of the edit menu is its Delete entry.
		LibraryJobsTest.editMenu(library, 4);
		AccountJobsTest.idle(2);
		// Item 0 of the list dialog is "Delete the books"; the positive button of the next dialog
		// is "OK".
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		AccountJobsTest.idle(2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountJobsTest.idle(2);
		// Two taps on the toolbar's navigation icon: the first closes the edit menu and the second
		// is Done.
		for (int i = 0; i < 2; i++) { // the first tap closes the edit menu
			Tap.navigation(library.findViewById(R.id.appbar_toolbar));
			AccountJobsTest.idle(2);
		}
		// Waits up to 100 rounds of about 50 ms for any sync still running, so the tap below
		// starts a new sync instead of landing on one already under way.
		for (int i = 0; i < 100 && app.isSyncExecuting(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		View button = library.findViewById(R.id.library_button_sync_dl);
		Tap.on(button);
		// The button's tag holds its state: 1 right after the tap while the sync runs, 0 once it
		// is idle again.
		assertEquals(Integer.valueOf(1), button.getTag());
		// Ends only when no sync runs and the tag is back to 0, or after 100 rounds of about 50
		// ms.
		for (int i = 0; i < 100 && (app.isSyncExecuting() || !Integer.valueOf(0).equals(button.getTag())); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(Integer.valueOf(0), button.getTag());
		// A book already on the shelf is not brought in again, nor the one the user deleted.
		assertEquals(held.subList(1, 2), shelf(library, held.size()));
		// A held book's Download (its detail's main button) asks the licence server first, as the config can ask, which refuses.
		HyBookDefine.CONTENT_DOWNLOAD_CHECK = true;
		// With the first book deleted, the same point (70, 120) now hits the remaining book.
		PreinstalledDownloadTest.tap(library, 70, 120);
		PreinstalledDownloadTest.tapDetailButton(library);
		AccountJobsTest.idle(10);
		HyBookDefine.CONTENT_DOWNLOAD_CHECK = false;
		assertEquals(library.getString(R.string.message_not_downloadable), ShadowToast.getTextOfLatestToast());
		// Without it: the refused book still waits (its detail offers "Cancel download"); cancelled, its Download
		// fetches it from its catalogue row's file URL, and its detail then opens the downloaded file.
		PreinstalledDownloadTest.tapDetailButton(library);
		PreinstalledDownloadTest.tap(library, 70, 120);
		PreinstalledDownloadTest.tapDetailButton(library);
		// The shelf's first book, the one being downloaded; its isDownloaded flag is polled for up
		// to 100 idles.
		BookWrapper book = ((LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame)).getBookShelf().getFirstBook();
		for (int i = 0; i < 100 && !book.isDownloaded(); i++) {
			AccountJobsTest.idle(1);
		}
		// Once the file is in place, the same detail button opens the book, and the intent it
		// starts carries the file's URI.
		PreinstalledDownloadTest.tapDetailButton(library);
		Intent opened = shadowOf(library).getNextStartedActivity();
		// The opened file's length must equal the served epub's length, so the whole file was
		// written.
		assertEquals(epub.length, new File(opened.getData().getPath()).length());
		// The viewer's left menu (the bars' index button), its book information, and the genre there: the store
		// lists that genre's one program (stubs/data/hbnet-catalog.tsv). Store links are on, as the config would set.
		HyBookDefine.STORE_LINK = true;
		// Registers one of the machine's fonts in the config's font list before the viewer starts
		// laying out the book.
		PageSurface.listMachineFont();
		ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, opened).setup().get();
		PageSurface page = new PageSurface(viewer);
		// Reflow state 2 is the state firstPage also waits for before it checks the first page.
		for (int i = 0; i < 100 && viewer.getReflowState() != 2; i++) {
			AccountJobsTest.idle(1);
		}
		// The bars it shows at the start hide after 3 s; a tap in the page's middle shows them again.
		AccountJobsTest.idle(40);
		// The tap comes only after the bars have hidden, so it shows them again and their index
		// button can be tapped.
		Tap.on(page.view);
		AccountJobsTest.idle(10);
		Tap.on(viewer.findViewById(R.id.viewer_bottombar_index));
		// Up to ten more idles while Tap.frame(viewer) returns true, for the left menu to come up.
		for (int i = 0; i < 10 && Tap.frame(viewer); i++) {
			AccountJobsTest.idle(1);
		}
		// Child 1 of the left menu's list is its book information entry.
		Tap.on(Tap.first(viewer.findViewById(R.id.frame_leftmenu), RecyclerView.class).getChildAt(1));
		AccountJobsTest.idle(10);
		Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.bibliography_genre));
		FeatureInfo camera = new FeatureInfo(); // the device lists its features, a camera among them
		camera.name = PackageManager.FEATURE_CAMERA;
		// The camera feature is added before the store activity is built, so it is there when the
		// store's setup runs.
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
		// The store is built from the intent the viewer started when the genre was tapped.
		StoreActivity genre = Robolectric.buildActivity(StoreActivity.class, AccountJobsTest.next(viewer)).setup().get();
		AccountJobsTest.idle(10);
		// The store pager's current page lists exactly one item: the one program of that genre.
		assertEquals(1, Tap.first(genre.mPagerAdapter.getItem(genre.mPager.getCurrentItem()).getView(), RecyclerView.class).getAdapter().getItemCount());
		// Both activities leave the bus before a new library is built, so only the new one answers
		// its events.
		HyBookDefine.STORE_LINK = false;
		AccountJobsTest.leaveBus(genre);
		AccountJobsTest.leaveBus(library);

		// A new-volume notification opens the library on its new-volumes sheet (the launcher's route with the store
		// stopped): it lists the new release of a series the account holds.
		LibraryActivity sheet = Robolectric.buildActivity(LibraryActivity.class, new Intent(app, LibraryActivity.class)
				.putExtra(LibraryActivity.FLAG_LAUNCHER_NEWRELEASE, true)).setup().get();
		RecyclerView volumes = null;
		// The loop's update part idles too, so every retry moves the looper on; the recycler is
		// looked up again each round because the sheet may create it late.
		for (int i = 0; i < 100 && (volumes == null || volumes.getChildCount() == 0); i++, AccountJobsTest.idle(1)) {
			Tap.frame(sheet);
			volumes = sheet.findViewById(R.id.new_volume_recycler_view);
		}
		// The first row of the new-volumes list must be the new release of the held series.
		assertEquals("銀河鉄道の夜", ((TextView) volumes.getChildAt(0).findViewById(R.id.new_volume_list_item_title)).getText().toString());
		AccountJobsTest.leaveBus(sheet);
		// Clears the property and stops the server, so later tests neither read this catalogue nor
		// find the port held.
		System.clearProperty("HBNET_DATA");
		server.stop(0);
	}

	/** The titles the shown bookshelf holds, once it shows the given number of books (or after 5 s). */
	private static List<String> shelf(Activity library, int books) throws Exception {
		List<String> shown = new ArrayList<>();
		// Each round clears and rereads the whole shelf, so the list never holds stale titles;
		// e.g. with books 2 and one title shown it tries again, and after 100 rounds it returns
		// whatever was last read.
		for (int i = 0; i < 100 && shown.size() < books; i++) {
			AccountJobsTest.idle(1);
			Tap.frame(library);
			shown.clear();
			// The fragment is looked up again each round because the main frame's fragment may be
			// replaced while the shelf loads.
			LibraryBaseShelfFragment shelf = (LibraryBaseShelfFragment) ((FragmentActivity) library).getSupportFragmentManager()
					.findFragmentById(R.id.library_main_frame);
			for (ShelfWrapper row : shelf.getBookShelf().getShelves()) {
				for (BookWrapper book : row.getBooks()) {
					shown.add(book.getBook().getTitle());
				}
			}
		}
		return shown;
	}

	/**
	 * Starts the app and logs in as a user does: the library's menu, its settings' "Log in" entry, which returns to
	 * the root, the login screen it shows, and the new library the root then opens, which it answers.
	 */
	public static LibraryActivity logInFromTheSettings(File screens) throws Exception {
		// The network is reported online before the app starts, so the start's sync request can go
		// out.
		AccountJobsTest.online();
		// Grants the app the permission named by the sync broadcast define.
		shadowOf(Application.getApplication()).grantPermissions(SyncBroadcastDefineProvider.getDefine().getPermission());
		// AppStart.walk starts the app into the given folder and returns the activities it
		// reached, the library being the last.
		List<Activity> reached = AppStart.walk(screens);
		// The start time from which the 10 s gap before the login is counted.
		long started = System.currentTimeMillis();
		LibraryActivity first = (LibraryActivity) reached.get(reached.size() - 1);
		Tap.navigation(first.findViewById(R.id.appbar_toolbar));
		// Opens the drawer and polls, up to 50 rounds of 50 ms, until its menu shows, so the
		// settings button can be tapped.
		for (int i = 0; i < 50 && !first.getDrawer().isMenuShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Tap.frame(first);
		}
		Tap.on(first.findViewById(R.id.button_menu_settings));
		// The settings activity is built from the intent the library started.
		FragmentActivity settings = Robolectric.buildActivity(PreferenceActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content))
				.findPreference("store_logout").performClick();
		// The root comes back on top (CLEAR_TOP), ending the library above it.
		ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		// The first library leaves the bus, being ended by the root's CLEAR_TOP.
		AccountJobsTest.leaveBus(first);
		// The intent the root starts is the login screen; it is kept to hand back its result.
		Intent asked = AccountJobsTest.next(root.get());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		((EditText) login.findViewById(jp.co.sydatra.ebook.R.id.edittext_account)).setText("standin@example.com");
		((EditText) login.findViewById(jp.co.sydatra.ebook.R.id.edittext_password)).setText("standin-pass");
		// A user logs in later than 10 s after the start's sync request, the least time the app leaves between two:
		// else it drops the login's sync.
		Thread.sleep(Math.max(0, started + 10000 - System.currentTimeMillis()));
		Tap.on(login.findViewById(jp.co.sydatra.ebook.R.id.button_login));
		AccountJobsTest.idle(10);
		// The login screen must finish with RESULT_OK, or the root would not go on to the library.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The result is delivered while the root is paused and then the root resumes, the order
		// the framework uses when the login screen returns.
		root.pause();
		shadowOf(root.get()).receiveResult(asked, Activity.RESULT_OK, null);
		root.resume();
		Intent next = AccountJobsTest.next(root.get());
		// The root's next intent must open the library, which is built and returned logged in.
		assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LibraryActivity.class, next).setup().get();
	}
}
