/*
 * Runs a whole user flow under Robolectric against an HTTP server on loopback inside the test. The
 * server answers from the mServed path map. The test points the static bibliography URL and the
 * font list at that server, fakes Wi-Fi and free storage, starts the app through AppStart.walk,
 * then taps the shelf at screen coordinates. Only alpha.epub is served, so Alpha's download
 * completes while Beta's gets a 404. Every tap ends in idle, which runs the main looper and sleeps
 * so worker threads can progress; until repeats that until its condition holds, and stop restores
 * the static state.
 */
package jp.co.sydatra.base.ebook.view.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FontInformation;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.layer.ViewLayer;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookItem;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf;
import jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer;
import jp.co.sydatra.base.ebook.view.page.PageSurface;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.ebook.AppStart;

/**
 * The pre-installed books of the bibliography that config.xml names (served on loopback here) are
 * downloaded from the biaxial shelf's book details, as a new user does it, and the downloaded one is
 * read; the test sets the config values it needs (the bibliography, the fonts), the rest stays absent,
 * so no content extension is named.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class PreinstalledDownloadTest {

	/**
	 * Bound in the test to a free loopback port; every served URL is built from its address.
	 */
	private HttpServer mServer;
	private LibraryActivity mLibrary;
	private LibraryBiaxialShelfFragment mShelf;
	private ViewerActivity mViewer;
	private FontInformation mFont;
	private FontInformation mDownloadFont;
	/**
	 * Maps a request path to its response body; any path missing from the map gets a 404 with no
	 * body, which is what makes Beta's book download fail.
	 */
	private final Map<String, byte[]> mServed = new HashMap<>();

	@After
	public void stop() {
		// HyBookDefine fields are static and outlive this test, so the URL and the two font
		// entries held in the fields are taken back out here.
		HyBookDefine.PREIN_BIBLIOGRAPHY_URL = null;
		HyBookDefine.FONT_LIST.remove(mFont);
		HyBookDefine.FONT_LIST.remove(mDownloadFont);
		if (mLibrary != null) {
			// The library came from AppStart.walk rather than an ActivityController, so its
			// lifecycle is driven down through Instrumentation in pause, stop, destroy order.
			Instrumentation android = new Instrumentation();
			android.callActivityOnPause(mLibrary);
			android.callActivityOnStop(mLibrary);
			android.callActivityOnDestroy(mLibrary);
		}
		mServer.stop(0);
	}

	@Test
	public void preinstalledBooksDownloadFromTheShelfAndTheCompletedOneOpensAndTakesADownloadedFont() throws Exception {
		byte[] epub = epub();
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
		byte[] bibliography = ("<prein>" + content("PREIN-1", "Alpha", base + "/books/alpha.epub")
				+ content("PREIN-2", "Beta", base + "/books/beta.epub") + "</prein>").getBytes("UTF-8");
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = mServed.get(path);
			// A length of -1 tells the server there is no body, which matches the 404 case; a 200
			// promises exactly body.length bytes.
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		mServed.put("/prein.xml", bibliography);
		mServed.put("/books/alpha.epub", epub);
		// One small PNG serves as both covers, because content derives each thumbnailUrl by
		// replacing .epub with .png.
		Bitmap cover = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		cover.eraseColor(0xFF3366CC);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		cover.compress(Bitmap.CompressFormat.PNG, 100, png);
		mServed.put("/books/alpha.png", png.toByteArray());
		mServed.put("/books/beta.png", png.toByteArray());
		mServer.start();
		HyBookDefine.PREIN_BIBLIOGRAPHY_URL = base + "/prein.xml";
		// the config lists a download font; its file is already on the device
		mFont = PageSurface.listMachineFont();
		// and one to download from this machine
		byte[] serif = Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath());
		// The TTF is zipped under the same name that setPath gives below, and the end of the test
		// checks the extracted file under that name in the fonts directory.
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			zip.putNextEntry(new ZipEntry("DejaVuSerif.ttf"));
			zip.write(serif);
		}
		mServed.put("/fonts/DejaVuSerif.zip", zipped.toByteArray());
		mDownloadFont = new FontInformation();
		mDownloadFont.setFamilyName("DejaVu Serif");
		mDownloadFont.setLabel("Serif");
		mDownloadFont.setPath("DejaVuSerif.ttf");
		mDownloadFont.setFontType(FontInformation.FontType.DOWNLOAD);
		mDownloadFont.setUrl(base + "/fonts/DejaVuSerif.zip");
		HyBookDefine.FONT_LIST.add(mDownloadFont);
		// The device is on Wi-Fi and has room on its storage.
		ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// registerStats takes the path, then the total, free and available block counts, so the
		// storage directory reports plenty of free space.
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		ShadowStatFs.registerStats(DirectoryUtil.getStorageDir(), 100000, 50000, 50000);

		// walk returns the activities it passed through, and the last one is taken as the library.
		List<Activity> reached = AppStart.walk(new File("target/prein-download-test"));
		mLibrary = (LibraryActivity) reached.get(reached.size() - 1);
		mShelf = (LibraryBiaxialShelfFragment) mLibrary.getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		LibraryBiaxialShelfFragment shelf = mShelf;
		// Books appear only after the bibliography is fetched and parsed away from the main
		// thread, so this polls.
		until(() -> shelf.getBookShelf().getFirstBook() != null);
		BookWrapper first = shelf.getBookShelf().getFirstBook();
		// first is the shelf's first book and second is the first book on its second row; the
		// downloads below tell them apart by outcome.
		BookWrapper second = shelf.getBookShelf().getShelves().get(1).getBooks().get(0);

		// each book's detail opens under a tap on its cover, and its main button downloads it; Beta's
		// detail scrolls its row to the top, a tap on its cover closes it, a drag brings Alpha back,
		// and Alpha's detail stays open while the downloads run
		tapCover(270);
		tapDetailButton(mLibrary);
		tapCover(120);
		scrollToTop();
		tapCover(120);
		tapDetailButton(mLibrary);
		// Both outcomes are awaited together: the served file completes one download, and the 404
		// leaves the other in the error status.
		until(() -> first.isDownloaded() && second.getDownloadStatus() == MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR);

		// the downloaded book opens from its detail (closed and opened again)
		tapCover(120);
		tapCover(120);
		tapDetailButton(mLibrary);
		// Robolectric only records the started Intent and does not launch it; the file in its data
		// must have the served EPUB's exact length.
		Intent viewer = shadowOf(mLibrary).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(epub.length, new File(viewer.getData().getPath()).length());

		// the viewer lays its text out with the font the config lists
		ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class, viewer).setup();
		mViewer = controller.get();
		idle();
		// This surface is destroyed at the end, before the controller tears the viewer down.
		PageSurface page = new PageSurface(mViewer);
		until(() -> mViewer.getReflowState() == 2);

		// the text menu's font choice downloads a listed font that the device lacks, and the text takes it
		mViewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		mViewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		mViewer.findViewById(R.id.viewer_bottombar_text).performClick();
		idle();
		Spinner fonts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewer_spinner_font);
		assertTrue(fonts.isEnabled());
		fonts.performClick();
		idle();
		// The spinner's dropdown is a popup of its own whose content is a ListView, and item 1 is
		// the font whose index is checked in the page font property below.
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(1);
		idle();
		BaseDialogFragment[] confirm = new BaseDialogFragment[1];
		// The one-element array lets the lambda pass the found dialog back out.
		until(() -> dialogShown(mViewer.getSupportFragmentManager().getFragments(), confirm));
		((AlertDialog) confirm[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the confirmation starts the zip download. The index turns 1 once the choice is
		// applied, and the extracted file must match the original TTF's byte count.
		until(() -> PropertyUtil.getPageFontIndex() == 1);
		assertEquals(serif.length, new File(DirectoryUtil.getFontsDir(false), "DejaVuSerif.ttf").length());
		until(() -> mViewer.getReflowState() == 2);
		page.destroy();
		controller.pause().stop().destroy();
	}

	/** The app's own dialog now shown over the viewer (its menus show theirs from their own fragments). */
	public static boolean dialogShown(List<Fragment> fragments, BaseDialogFragment[] shown) {
		// Walks the fragment tree depth first. A BaseDialogFragment whose dialog is an AlertDialog
		// is recorded; any other added fragment is searched through its child manager. A later
		// match overwrites an earlier one, and a value already in shown[0] keeps the result true.
		for (Fragment f : fragments) {
			if (f instanceof BaseDialogFragment && ((BaseDialogFragment) f).getDialog() instanceof AlertDialog) {
				shown[0] = (BaseDialogFragment) f;
			} else if (f.isAdded()) {
				dialogShown(f.getChildFragmentManager().getFragments(), shown);
			}
		}
		return shown[0] != null;
	}

	/**
	 * Builds one content element of the bibliography; only the id, title and URLs vary, and the
	 * title doubles as its reading.
	 */
	private static String content(String id, String title, String url) {
		return "<content><contentId>" + id + "</contentId><title>" + title + "</title><titleKana>" + title
				+ "</titleKana><pubdate>2020-01-01</pubdate><description>Guide</description>"
				+ "<authors><author><name>Staff</name><kana>staff</kana></author></authors>"
				+ "<publisher><name>House</name><kana>house</kana></publisher><genre><name>Guide</name><kana>guide</kana></genre>"
				+ "<thumbnailUrl>" + url.replace(".epub", ".png") + "</thumbnailUrl><contentFileUrl>" + url + "</contentFileUrl></content>";
	}

	private static byte[] epub() throws Exception {
		// Entries come in pairs of name then text, written in order with mimetype first; the
		// container names OPS/book.opf, whose spine lists the one page.
		String[] entries = { "mimetype", "application/epub+zip",
				"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>",
				"OPS/book.opf", "<package><metadata><dc:title>Alpha</dc:title></metadata>"
						+ "<manifest><item id=\"a\" href=\"a.xhtml\"/></manifest><spine><itemref idref=\"a\"/></spine></package>",
				"OPS/a.xhtml", "<html><body>Alpha</body></html>" };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Steps by two so that i is the name and i + 1 its text.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes("UTF-8"));
			}
		}
		return bytes.toByteArray();
	}

	private void tapCover(float y) throws InterruptedException {
		// Every cover tap uses x = 70; only the row height changes between calls.
		tap(mLibrary, 70, y);
	}

	/** Drags the bookshelf down, as a finger does, to its first row. */
	private void scrollToTop() throws InterruptedException {
		View screen = mLibrary.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// Ten moves, 30 px and 20 ms apart, carry the finger from y 100 to y 400 (100 + 10 * 30),
		// where it is released at 400 ms.
		for (int i = 1; i <= 10; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 200, 100 + i * 30, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 200, 400, 0));
		idle();
	}

	public static void tap(LibraryActivity library, float x, float y) throws InterruptedException {
		View screen = library.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart and without movement, make a plain tap.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps the main button of the open book detail where the shelf draws it. */
	public static void tapDetailButton(LibraryActivity library) throws InterruptedException {
		// Reads the shelf view field directly, so this helper works for any base shelf fragment in
		// the main frame.
		LibraryBookShelf view = ((LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame)).mBookShelfView;
		LibraryBookItem.Detail[] detail = new LibraryBookItem.Detail[1];
		// The walker returns false for every entry, so all loaded rows are visited and the last
		// row with an open detail is the one kept.
		view.walkLoadedItems((ScrollContainer.EntryWalker<LibraryRowShelf>) entry -> {
			if (entry.getItem().getItemDetail() != null) {
				detail[0] = entry.getItem().getItemDetail();
			}
			return false;
		});
		ViewLayer layer = (ViewLayer) detail[0].getLayer().getSublayers().get(0);
		// convertPointsTo gives the detail sublayer's origin in root-layer coordinates. The loop
		// adds each view's offset from the button up to the layer's view, and the shelf's window
		// location turns the sum into window coordinates, aimed at the button's center.
		float[] point = layer.convertPointsTo(new float[3], layer.getRootlayer());
		View button = layer.getView().findViewById(R.id.library_detail_btn_main);
		for (View v = button; v != layer.getView(); v = (View) v.getParent()) {
			point[0] += v.getLeft();
			point[1] += v.getTop();
		}
		int[] shelf = new int[2];
		view.getView().getLocationInWindow(shelf);
		tap(library, shelf[0] + point[0] + button.getWidth() / 2f, shelf[1] + point[1] + button.getHeight() / 2f);
	}

	private static void idle() throws InterruptedException {
		// Five rounds, each running 100 ms of looper time and sleeping 20 ms, give queued
		// main-thread work 500 ms and worker threads about 100 ms of real time.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds, each running 100 ms on the main looper and sleeping 50 ms, which is
		// about 10 s of looper time and 5 s of real time. The assertion after the loop fails the
		// test if the condition still does not hold.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
