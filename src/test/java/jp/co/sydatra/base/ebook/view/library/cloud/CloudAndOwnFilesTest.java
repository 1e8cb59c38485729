/*
 * Drives the library screen under Robolectric through four flows: opening the cloud library after
 * a login, importing picked EPUB files onto the shown bookshelf and opening one in the viewer,
 * importing a file that another app hands to the launcher, and registering a deleted cloud book
 * back onto the shelf. The first two tests reach the library through library(), and clickMenu taps
 * entries of its left menu. Work that finishes off the main looper is awaited with bounded loops
 * that idle the looper, often sleeping real time too, for up to 100 rounds before asserting. The
 * config flags are static and shared, so configOff resets them after each test.
 */
package jp.co.sydatra.base.ebook.view.library.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelf;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FontInformation;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.page.PageSurface;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.Tap;
import jp.co.sydatra.ebook.view.LauncherActivity;
import jp.co.sydatra.ebook.view.AccountJobsTest;

/**
 * The library's left menu opens the cloud library of the signed-in account, and imports an own file picked
 * from the documents picker onto the default bookshelf; a file another app opens in this one is imported
 * too. These are switched on by config.xml (CLOUD_LINK, CONTENT_IMPORT, CONTENT_OPENIN and the EPUB
 * reader); the test sets them as the config would.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAndOwnFilesTest {

	@Before
	public void freshProviderRoots() throws Exception {
		// Robolectric gives each test its own files folder; the FileProvider's roots, kept for the process, are read anew.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static field, so access checks must be lifted before get(null) reads
		// it.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/**
	 * Every flag that any test here sets is turned off again; a flag left on would change what the
	 * next test's library offers.
	 */
	@After
	public void configOff() {
		HyBookDefine.CLOUD_LINK = false;
		HyBookDefine.CONTENT_IMPORT = false;
		HyBookDefine.CONTENT_OPENIN = false;
		HyBookDefine.EPUB_TEXT_READER = false;
		HyBookDefine.SECRET_BOOKSHELF = false;
	}

	@Test
	public void cloudLibraryOpensForTheSignedInAccount() throws Exception {
		// The cloud entry needs both the flag and a network that reports Wi-Fi transport, set on
		// the active network's capabilities below.
		HyBookDefine.CLOUD_LINK = true;
		Context app = Application.getContext();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		FragmentActivity library = library("cloud");
		// login must return true before the cloud entry is tapped.
		assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));
		// The shelf name is kept because the left menu lists the bookshelf under it, and tapping
		// that entry at the end returns to the shelf.
		String shelfName = ((LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame))
				.getBookShelf().getBookShelf().getName();
		clickMenu(library, library.getString(R.string.library_menu_cloud_bookshelf));
		// Fragment transactions started by the click take effect only once the main looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame) instanceof LibraryCloudFragment);
		// It opens on the books the account shows, not its hidden ones; once the secret bookshelves lock, those alone.
		assertTrue(shownPage(library) instanceof LibraryCloudFragment.LibraryCloudAllContentsFragment);
		HyBookDefine.SECRET_BOOKSHELF = true;
		// After the locked event is posted and the looper idled, the pager's adapter must hold a
		// single page, still the all-contents one.
		jp.co.sydatra.base.ebook.util.Bus.getInstance().post(new jp.co.sydatra.base.ebook.view.library.LibraryActivity.SecretLibraryLockedEvent(true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((androidx.viewpager.widget.ViewPager) library.findViewById(R.id.library_cloud_pager)).getAdapter().getCount());
		assertTrue(shownPage(library) instanceof LibraryCloudFragment.LibraryCloudAllContentsFragment);
		// Its app bar shows the search button; the search field and its clear button only once that is tapped.
		assertEquals(View.GONE, library.findViewById(R.id.library_cloud_edit_search).getVisibility());
		// Before the tap the search field is GONE; afterwards isShown needs it and its parents
		// visible.
		Tap.on(library.findViewById(R.id.library_button_cloud_search));
		assertTrue(library.findViewById(R.id.library_cloud_edit_search).isShown());
		// Its floating button's face says its layout in white.
		View fab = library.findViewById(R.id.library_fab_main);
		// createBitmap throws if the button has no size yet. The middle pixel row is scanned; a
		// pixel counts when red and blue exceed 200 and alpha is 255, e.g. 0xFFFFFFFF counts,
		// 0x80FFFFFF does not, its alpha being 128. Green is not checked.
		Bitmap face = Bitmap.createBitmap(fab.getWidth(), fab.getHeight(), Bitmap.Config.ARGB_8888);
		fab.draw(new android.graphics.Canvas(face));
		int white = 0;
		for (int x = 0; x < face.getWidth(); x++) {
			int c = face.getPixel(x, face.getHeight() / 2);
			white += Color.red(c) > 200 && Color.blue(c) > 200 && Color.alpha(c) == 255 ? 1 : 0;
		}
		assertTrue(white > 0);
		// Back to the bookshelf from the menu.
		clickMenu(library, shelfName);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame) instanceof LibraryBaseShelfFragment);
		AccountJobsTest.leaveBus(library);
	}

	/**
	 * Picks two EPUBs, waits until the shown shelf holds them, then double taps the first so the
	 * library starts the viewer.
	 */
	@Test
	public void pickedOwnFileLandsOnTheDefaultBookshelf() throws Exception {
		HyBookDefine.CONTENT_IMPORT = true;
		HyBookDefine.EPUB_TEXT_READER = true;
		FragmentActivity library = library("import");
		clickMenu(library, library.getString(R.string.library_menu_cloud_import));
		// The import entry must start ACTION_OPEN_DOCUMENT for a result; the recorded intent is
		// handed back with the picked file's URI.
		ShadowActivity.IntentForResult picker = shadowOf(library).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

		File picked = ownEpub(new File(library.getCacheDir(), "Own.epub"));
		// The file is offered as a content URI from the app's FileProvider; getUriForFile throws
		// for a file outside the provider's configured roots.
		Intent result = new Intent().setData(FileProvider.getUriForFile(library, HyBookDefine.FILE_PROVIDER, picked));
		shadowOf(library).receiveResult(picker.intent, Activity.RESULT_OK, result);
		LibraryBaseShelfFragment shown = (LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		// count looks this id up in the native bookshelf array.
		int shelfId = shown.getBookShelf().getBookShelfId();
		// Each round idles 50 ms of looper time and sleeps 20 ms of real time, so work on other
		// threads can finish; 100 rounds bound the wait.
		for (int i = 0; i < 100 && count(shelfId) == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// count gives -1 when no shelf has the id, which fails here just as 0 does.
		assertEquals(1, count(shelfId));
		// The shelf shows the book; a double tap on it opens it in the viewer.
		for (int i = 0; i < 100 && ((LibraryBaseShelfFragment) library.getSupportFragmentManager()
				.findFragmentById(R.id.library_main_frame)).getBookShelf().getFirstBook() == null; i++) {
			// Waits until the shelf view holds a first book, so the later double tap has something
			// to land on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A second pick: its book shows on the shelf beside the first.
		clickMenu(library, library.getString(R.string.library_menu_cloud_import));
		// The result is handed back against the first recorded picker intent; the second menu
		// click started an equal one.
		File other = ownEpub(new File(library.getCacheDir(), "Other.epub"));
		shadowOf(library).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(FileProvider.getUriForFile(library, HyBookDefine.FILE_PROVIDER, other)));
		for (int i = 0; i < 100 && shownTitles(library).size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// The generated package has empty metadata, and the shelf titles are the file names, in
		// pick order.
		assertEquals(java.util.Arrays.asList("Own.epub", "Other.epub"), shownTitles(library));
		// Drains the recorded picker starts, so the next start read after the taps can only come
		// from them.
		while (shadowOf(library).getNextStartedActivityForResult() != null) {
			// the picker asked for before
		}
		// Two down and up pairs at (70, 120) on the decor view, each up 20 ms after its down and
		// 50 ms of looper time between pairs, make the double tap.
		for (int i = 0; i < 2; i++) {
			View screen = library.getWindow().getDecorView();
			long now = SystemClock.uptimeMillis();
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 70, 120, 0));
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 70, 120, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		ShadowActivity.IntentForResult viewer = null;
		for (int i = 0; i < 100 && viewer == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			viewer = shadowOf(library).getNextStartedActivityForResult();
		}
		// If no start was recorded within 100 rounds, viewer stays null and this line throws.
		assertEquals(ViewerActivity.class.getName(), viewer.intent.getComponent().getClassName());
		firstPage(viewer.intent);
		AccountJobsTest.leaveBus(library);
	}

	/**
	 * A file opened from another app comes in as an ACTION_VIEW intent to the launcher; the
	 * launcher must start its next activity with flag_openin set and the file must be copied into
	 * the contents folder under its own name.
	 */
	@Test
	public void fileOpenedInFromAnotherAppIsImported() throws Exception {
		HyBookDefine.CONTENT_OPENIN = true;
		HyBookDefine.EPUB_TEXT_READER = true;
		Context app = Application.getContext();
		File shared = ownEpub(new File(app.getCacheDir(), "Shared.epub"));
		Intent view = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(app, HyBookDefine.FILE_PROVIDER, shared));
		// setup drives the launcher through create, start and resume, so it handles the intent
		// before the loop polls.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, view).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			next = shadowOf(launcher).getNextStartedActivity();
		}
		assertTrue(next.getBooleanExtra("flag_openin", false));
		assertTrue(NativeMethod4Viewer.instance.isFileExist(new File(DirectoryUtil.getContentsDir(), "Shared.epub").getPath(), false, null));
	}

	/**
	 * Logs in from the settings into its own folder, waits for the sync, checks both cloud lists,
	 * registers the deleted book and finds it on the shelf.
	 */
	@Test
	public void cloudLibraryListsTheHeldBooksAndRegistersOneOnTheShelf() throws Exception {
		HyBookDefine.CLOUD_LINK = true;
		FragmentActivity library = jp.co.sydatra.base.ebook.view.library.appbar.ManualSyncTest.logInFromTheSettings(
				new File("target/cloud-files-test/cloud-held"));
		// The login's sync brings the books the account holds, not its hidden one, into the library.
		for (int i = 0; i < 100 && (i < 5 || Application.getApplication().isSyncExecuting()
				|| !jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common.instance.isBookExist("S0000004", null)); i++) {
			// The loop runs at least five rounds, then while a sync runs or book S0000004 is
			// missing; e.g. a sync that ends at round 3 still idles on to round 5.
			AccountJobsTest.idle(1);
		}
		String shelfName = ((LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame))
				.getBookShelf().getBookShelf().getName();
		clickMenu(library, library.getString(R.string.library_menu_cloud_bookshelf));
		// The data file's account holds two books on the server (newest purchase first) and one in its deleted list.
		RecyclerView all = cloudList(library, LibraryCloudFragment.LibraryCloudAllContentsFragment.class, 2);
		assertEquals("銀河鉄道の夜", title(all, 0));
		assertEquals("吾輩は猫である", title(all, 1));
		RecyclerView deleted = cloudList(library, LibraryCloudFragment.LibraryCloudDeletedContentsFragment.class, 1);
		assertEquals("坊っちゃん", title(deleted, 0));
		// A row reads its title first, then its author.
		View first = deleted.getChildAt(0);
		// Comparing tops works only because cloudList laid the list out.
		assertTrue(first.findViewById(R.id.library_booklist_item_title).getTop() < first.findViewById(R.id.library_booklist_item_author).getTop());

		// Clicking the deleted row raises a confirm dialog; any dialog fragment holding an
		// AlertDialog then gets its positive button clicked.
		deleted.getChildAt(0).performClick();
		AccountJobsTest.idle(2);
		// "Register this book?" - yes
		for (androidx.fragment.app.Fragment f : library.getSupportFragmentManager().getFragments()) {
			if (f instanceof BaseDialogFragment && ((BaseDialogFragment) f).getDialog() instanceof AlertDialog) {
				((AlertDialog) ((BaseDialogFragment) f).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		// Registration is done once S0000002 is in the native database; five more idles let the
		// screens follow.
		for (int i = 0; i < 100 && !jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common.instance.isBookExist("S0000002", null); i++) {
			AccountJobsTest.idle(1);
		}
		AccountJobsTest.idle(5);
		// Back on the bookshelf, it shows the registered book.
		clickMenu(library, shelfName);
		List<String> shown = new java.util.ArrayList<>();
		// Each round idles, taps the frame and reads the titles again until the registered one
		// shows; the synced books appear in the reverse of the cloud list's order, then the
		// registered one.
		for (int i = 0; i < 100 && !shown.contains("坊っちゃん"); i++) {
			AccountJobsTest.idle(1);
			Tap.frame(library);
			shown.clear();
			LibraryBaseShelfFragment shelf = (LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
			for (jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper row : shelf.getBookShelf().getShelves()) {
				for (jp.co.sydatra.base.ebook.view.library.data.BookWrapper book : row.getBooks()) {
					shown.add(book.getBook().getTitle());
				}
			}
		}
		assertEquals(java.util.Arrays.asList("吾輩は猫である", "銀河鉄道の夜", "坊っちゃん"), shown);
		AccountJobsTest.leaveBus(library);
	}

	/** The cloud page of that type, laid out, once it shows the rows the server answered. */
	private static RecyclerView cloudList(FragmentActivity library, Class<?> page, int rows) {
		// Each round idles once, then finds a fragment of the given class that has a view and lays
		// its list out at 800 by 4000 so the rows attach as children. If several match, the last
		// wins; if none ever has a view, list stays null and the final assertion throws.
		RecyclerView list = null;
		for (int i = 0; i < 100 && (list == null || list.getChildCount() < rows); i++) {
			AccountJobsTest.idle(1);
			for (androidx.fragment.app.Fragment f : library.getSupportFragmentManager().getFragments()) {
				if (page.isInstance(f) && f.getView() != null) {
					list = f.getView().findViewById(R.id.library_cloud_contents_recycler);
					list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
					list.layout(0, 0, 800, 4000);
				}
			}
		}
		assertEquals(rows, list.getChildCount());
		return list;
	}

	/** The cloud page that the pager shows, laid out. */
	private static androidx.fragment.app.Fragment shownPage(FragmentActivity library) {
		// Laying the pager out places its pages; the shown page is the one whose left edge equals
		// the pager's scroll offset, e.g. the page at left 0 while scrollX is 0. Returns null if
		// none matches.
		androidx.viewpager.widget.ViewPager pager = library.findViewById(R.id.library_cloud_pager);
		pager.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 800, 4000);
		for (androidx.fragment.app.Fragment f : library.getSupportFragmentManager().getFragments()) {
			if (f instanceof LibraryCloudContentsFragment && f.getView() != null && f.getView().getParent() == pager
					&& f.getView().getLeft() == pager.getScrollX()) {
				return f;
			}
		}
		return null;
	}

	/** The titles of the books the shown bookshelf holds, shelf by shelf. */
	private static List<String> shownTitles(FragmentActivity library) {
		// Reads the bookshelf data, not its views, shelf row by row and book by book.
		List<String> shown = new java.util.ArrayList<>();
		LibraryBaseShelfFragment shelf = (LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		for (jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper row : shelf.getBookShelf().getShelves()) {
			for (jp.co.sydatra.base.ebook.view.library.data.BookWrapper book : row.getBooks()) {
				shown.add(book.getBook().getTitle());
			}
		}
		return shown;
	}

	/**
	 * getChildAt counts attached rows, which match adapter positions only while the list is
	 * scrolled to its top.
	 */
	private static String title(RecyclerView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.library_booklist_item_title)).getText().toString();
	}

	/**
	 * Writes a small EPUB 3 package: the mimetype entry first, container.xml pointing at book.opf,
	 * a package with empty metadata and one spine item, and one XHTML page. An existing file of
	 * that name is overwritten; closing the stream finishes the zip.
	 */
	public static File ownEpub(File picked) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(picked))) {
			entry(out, "mimetype", "application/epub+zip");
			entry(out, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
					+ " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile"
					+ " full-path=\"book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			entry(out, "book.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
					+ "<metadata/><manifest><item id=\"p\" href=\"p.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "</manifest><spine><itemref idref=\"p\"/></spine></package>");
			entry(out, "p.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>text</p></body></html>");
		}
		return picked;
	}

	private static int count(int shelfId) {
		// getBookShelfArray's result is cast to BookShelf[]; the first shelf with a matching id
		// gives its book count.
		for (BookShelf shelf : (BookShelf[]) NativeMethod4Library.instance.getBookShelfArray(null)) {
			if (shelf.getBookShelfId() == shelfId) {
				return shelf.getBookCount();
			}
		}
		// No shelf with that id gives -1, set apart from an empty shelf's 0.
		return -1;
	}

	private static void entry(ZipOutputStream out, String name, String text) throws Exception {
		// The entry stays open; the next putNextEntry or the stream's close ends it.
		out.putNextEntry(new ZipEntry(name));
		// The text is written as UTF-8 bytes.
		out.write(text.getBytes("UTF-8"));
	}

	private static FragmentActivity library(String run) throws Exception {
		// Each run name gives a separate folder under target; the last activity AppStart.walk
		// reached is taken as the library.
		List<Activity> reached = AppStart.walk(new File("target/cloud-files-test/" + run));
		return (FragmentActivity) reached.get(reached.size() - 1);
	}

	private static void clickMenu(Activity library, String name) {
		// Laying the menu out at 800 by 4000 attaches its rows as children; only attached rows are
		// searched.
		RecyclerView menu = library.findViewById(R.id.base_left_menu_recyclerview);
		menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		menu.layout(0, 0, 800, 4000);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView title = menu.getChildAt(i).findViewById(R.id.base_sidemenu_option_title);
			// The first row whose title text equals name exactly is clicked; rows without a title
			// view are passed over.
			if (title != null && title.getText().toString().equals(name)) {
				menu.getChildAt(i).performClick();
				return;
			}
		}
		// No matching row fails the test.
		fail("no menu entry " + name);
	}

	/**
	 * Starts the viewer that the intent asks for (the config lists its fonts: here one of the machine) and hands its
	 * page view a surface (a bitmap) as Android's window manager would; once the book is laid out, the viewer shows
	 * its first page. Then the viewer is ended.
	 */
	public static void firstPage(Intent intent) throws Exception {
		// The font is kept so it can be removed from FONT_LIST at the end, leaving the list as
		// later tests expect it.
		FontInformation font = PageSurface.listMachineFont();
		ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
		ViewerActivity viewer = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The surface is created after half a second of idling, once setup has built the viewer's
		// views.
		PageSurface page = new PageSurface(viewer);
		Bitmap screen = page.screen;
		// Waits up to 100 rounds for reflow state 2, then idles one more second before the
		// asserts.
		for (int i = 0; i < 100 && viewer.getReflowState() != 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, viewer.getReflowState());
		// The page view must show page index 0 alone.
		assertArrayEquals(new int[] { 0 }, viewer.getPageView().getPageIndexes());
		// The centre pixel of the surface bitmap must be fully opaque.
		assertEquals(255, Color.alpha(screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2)));
		page.destroy();
		// The surface is destroyed before the activity is paused, stopped and destroyed.
		controller.pause().stop().destroy();
		HyBookDefine.FONT_LIST.remove(font);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
