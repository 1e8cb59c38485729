/*
 * Drives the e-book viewer end to end under Robolectric: most tests write a small book into the
 * contents directory (three single-colour image pages, a text file or a one-page HyC comic),
 * register it in the native library, open ViewerActivity on it and act through keys, touches,
 * popups and dialogs. Results are checked three ways: the viewer's own state (page indexes,
 * overlay mode, text scale), the native store of bookmarks and annotations, and the pixels drawn
 * into PageSurface's bitmap, where an image page's colour tells which page shows. Tests that open
 * a book go through open, which fills the fields tearDown reads. Posted work only runs while idle
 * or await advance the main looper.
 */
package jp.co.sydatra.base.ebook.view.page;

import static jp.co.sydatra.ebook.core.view.BookRenderingTest.pgd;
import static jp.co.sydatra.ebook.core.view.BookRenderingTest.png;
import static jp.co.sydatra.ebook.core.view.BookRenderingTest.rec;
import static jp.co.sydatra.ebook.core.view.BookRenderingTest.tagData;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FontInformation;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.ImportContentsUtil;
import jp.co.sydatra.base.ebook.view.widget.ReversibleSeekBar;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.Tap;

/**
 * Own books registered in the library and opened in the viewer with the intent that
 * LibraryBaseShelfFragment.openBook builds; the host hands the page view its surface (a bitmap)
 * as Android's window manager would, and the user works the viewer with its keyboard shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

	/**
	 * Null until open runs and again after a test tears down by itself; tearDown does nothing
	 * while it is null.
	 */
	private ActivityController<ViewerActivity> mController;
	private ViewerActivity mViewer;
	/**
	 * Made in open once the activity is laid out; holds the bitmap that screenColor reads.
	 */
	private PageSurface mPage;
	/**
	 * Native library id of the opened book, used to read back its bookmarks and annotations.
	 */
	private int mBookId;
	/**
	 * Set only by textBook; tearDown takes it out of the global font list.
	 */
	private FontInformation mFont;

	@Test
	public void imageBookOpensAndTurnsPages() throws Exception {
		open(imageBook());
		assertEquals(3, mViewer.getPageView().getTotalPageCount());
		// imageBook's first page is red, so red in the middle means page index 0 is drawn.
		assertEquals(Color.RED, screenColor());

		// Down arrow turns one page: index 1, the green page.
		key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		assertArrayEquals(new int[] { 1 }, mViewer.getPageView().getPageIndexes());
		assertEquals(Color.GREEN, screenColor());
	}

	@Test
	public void seekBarJumpIsUndoneAndShortcutsReachTheEnds() throws Exception {
		open(imageBook());
		// The user drags the seek bar from the first page's end to the last's, then goes back (Ctrl+Z).
		ReversibleSeekBar bar = mViewer.findViewById(R.id.bottom_seekbar);
		// A reversed bar starts at its right edge, so the drag runs from the first page's end to
		// the last's whichever way the bar runs.
		touch(bar, MotionEvent.ACTION_DOWN, bar.isReverse() ? bar.getWidth() : 0);
		touch(bar, MotionEvent.ACTION_UP, bar.isReverse() ? 0 : bar.getWidth());
		// Lets the jump settle before the page indexes are read.
		idle(1000);
		assertArrayEquals(new int[] { 2 }, mViewer.getPageView().getPageIndexes());
		assertEquals(Color.BLUE, screenColor());
		key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertArrayEquals(new int[] { 0 }, mViewer.getPageView().getPageIndexes());

		// Ctrl+L jumps to the last page, index 2; Ctrl+A returns to the first.
		key(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON);
		assertArrayEquals(new int[] { 2 }, mViewer.getPageView().getPageIndexes());
		key(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
		assertArrayEquals(new int[] { 0 }, mViewer.getPageView().getPageIndexes());
		assertEquals(Color.RED, screenColor());
	}

	@Test
	public void bookmarkAddedFromEditorIsStored() throws Exception {
		open(imageBook());
		key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		// Ctrl+B on page index 1 opens the bookmark editor; closing it with its close button is
		// what stores the mark.
		key(KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON);
		Dialog editor = ShadowDialog.getLatestDialog();
		editor.findViewById(R.id.bookmark_pallet_button_close).performClick();
		idle(500);

		// Read from the native store, so the mark was saved and not only shown.
		Annotation[] marks = (Annotation[]) NativeMethod4Viewer.instance.getBookmarkArray(mBookId, false, null);
		assertEquals(1, marks.length);
		assertTrue(marks[0].isBookmarkFlag());
		assertEquals(1, mViewer.getBookProfile().getBookMarkList().size());
		// The bar's bookmark button looks otherwise on a page without one.
		android.widget.ImageView button = mViewer.findViewById(R.id.button_bookmark);
		// Kept to compare by reference after the page turns to one without a bookmark.
		android.graphics.drawable.Drawable marked = button.getDrawable().getCurrent();
		key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		assertTrue(marked != button.getDrawable().getCurrent());
	}

	@Test
	public void largerTextTakesMorePages() throws Exception {
		open(textBook());
		int pages = mViewer.getPageView().getTotalPageCount();

		// Ctrl+= five times: text scale 1.5
		for (int i = 0; i < 5; i++) {
			key(KeyEvent.KEYCODE_EQUALS, KeyEvent.META_CTRL_ON);
		}
		// Each text size change lays the book out again; reflow state 2 is also what open waits
		// for before the page count is read.
		await(() -> mViewer.getReflowState() == 2);
		assertTrue(mViewer.getPageView().getTotalPageCount() > pages);
	}

	@Test
	public void searchWithoutHitSaysSoAndClosesTheSearchBar() throws Exception {
		open(textBook());
		key(KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON);
		assertEquals(ViewerOverlay.OverlayMode.SEARCH, mViewer.getOverlay().getOverlayMode());

		((EditText) mViewer.findViewById(R.id.edit_search)).setText("Botchan");
		key(KeyEvent.KEYCODE_ENTER, 0);
		// After a search without hits the search bar closes by itself, and the toast then carries
		// the no-result message.
		await(() -> mViewer.getOverlay().getOverlayMode() == ViewerOverlay.OverlayMode.MAIN);
		assertEquals(mViewer.getString(R.string.search_noresult), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void graffitiDrawnOnAPageIsStoredAsAnAnnotation() throws Exception {
		// The config switches graffiti on; the book came from the store through sync, with its sync id.
		HyBookDefine.IS_USE_GRAFFITI = true;
		// The flag is global: the finally block switches it off so later tests run without
		// graffiti even when an assertion fails.
		try {
			// One program with one item and one file, the image book's path; registering it
			// returns the new book's id directly instead of going through ImportContentsUtil.
			ProgramDetail program = new ProgramDetail();
			program.setProgramId("p1");
			program.setTitle("Pictures");
			program.setSyncId("s1");
			ItemDetail item = new ItemDetail();
			item.setItemId("i1");
			FileInformation file = new FileInformation();
			file.setPath(imageBook().getPath());
			item.setFileArray(new FileInformation[] { file });
			program.setItemDetailArray(new ItemDetail[] { item });
			open(NativeMethod4Common.instance.registProgramAndGetBookId(program, null));
			// A long press on the page starts drawing; one stroke; back ends drawing and saves.
			press(MotionEvent.ACTION_DOWN, 160, 235);
			// 1.5 s of looper time between down and up makes the press a long one.
			idle(1500);
			press(MotionEvent.ACTION_UP, 160, 235);
			idle(1000);
			assertEquals(ViewerOverlay.OverlayMode.GRAFFITI, mViewer.getOverlay().getOverlayMode());
			press(MotionEvent.ACTION_DOWN, 100, 200);
			press(MotionEvent.ACTION_MOVE, 150, 250);
			press(MotionEvent.ACTION_UP, 200, 300);
			idle(500);
			// The tools' Comment item asks for the drawing's comment with a word in its field.
			com.leinardi.android.speeddial.SpeedDialView tools = mViewer.findViewById(R.id.speedDial);
			tools.open();
			idle(500);
			// Speed dial items have no ids, so the Comment item is found by its label among the
			// open dial's children.
			for (int i = 0; i < tools.getChildCount(); i++) {
				if (tools.getChildAt(i) instanceof com.leinardi.android.speeddial.FabWithLabelView && mViewer.getString(R.string.viewer_graffiti_comment)
						.equals(((com.leinardi.android.speeddial.FabWithLabelView) tools.getChildAt(i)).getSpeedDialActionItem().getLabel(mViewer))) {
					((com.leinardi.android.speeddial.FabWithLabelView) tools.getChildAt(i)).getFab().performClick();
				}
			}
			idle(500);
			assertEquals(mViewer.getString(R.string.viewer_graffiti_comment),
					((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_annotation_comment)).getHint().toString());
			ShadowDialog.getLatestDialog().dismiss();
			key(KeyEvent.KEYCODE_BACK, 0);

			// One annotation of the graffiti mark type: the single stroke drawn above.
			Annotation[] stored = (Annotation[]) NativeMethod4Viewer.instance.getAnnotationArray(mBookId, false, null);
			assertEquals(1, stored.length);
			assertEquals(MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI, stored[0].getMarkType());
		} finally {
			HyBookDefine.IS_USE_GRAFFITI = false;
		}
	}

	@Test
	public void traceZoomBackReturnsToThePage() throws Exception {
		open(hycBook());
		// A double tap on the page zooms to a panel; the trace zoom bar's Back returns to the whole page.
		press(MotionEvent.ACTION_DOWN, 160, 235);
		press(MotionEvent.ACTION_UP, 160, 235);
		// The second tap follows within 100 ms of looper time, so the two make a double tap.
		idle(100);
		press(MotionEvent.ACTION_DOWN, 160, 235);
		press(MotionEvent.ACTION_UP, 160, 235);
		idle(1000);
		assertEquals(ViewerOverlay.OverlayMode.TRACE_ZOOM, mViewer.getOverlay().getOverlayMode());
		// A tap hides the bars, the mask switch with them; another shows them again.
		View mask = mViewer.findViewById(R.id.viewer_tracezoom_mask);
		press(MotionEvent.ACTION_DOWN, 160, 235);
		press(MotionEvent.ACTION_UP, 160, 235);
		idle(1000);
		int[] at = new int[2];
		mask.getLocationInWindow(at);
		// The mask's bottom edge at or above the window's top means the bar has slid out of sight.
		assertTrue(at[1] + mask.getHeight() <= 0);
		press(MotionEvent.ACTION_DOWN, 160, 235);
		press(MotionEvent.ACTION_UP, 160, 235);
		idle(1000);
		// Works the navigation of the trace zoom overlay's toolbar.
		Tap.navigation(mViewer.getOverlay().getCurrentOverlay().getView().findViewById(R.id.appbar_toolbar));
		idle(1000);
		assertEquals(ViewerOverlay.OverlayMode.MAIN, mViewer.getOverlay().getOverlayMode());
		assertEquals(Color.GREEN, screenColor(mPage.screen.getWidth() * 3 / 4, mPage.screen.getHeight() / 2));
		// The book closed at once: the page's hint timer is left to run after the window has gone.
		tearDown();
		// Cleared so the @After tearDown returns at once instead of destroying the activity a
		// second time.
		mController = null;
		// 2 s of looper time with the activity gone; the test passes if the leftover timer runs
		// without throwing.
		idle(2000);
	}

	@Test
	public void textBookClosedRightAfterAPinch() throws Exception {
		open(textBook());
		// Two fingers spread on the page: the text-size button slides in, to hide again after 3 s.
		pinch(MotionEvent.ACTION_DOWN, 0);
		// Second finger down: pointer index 1 is packed into the action's high bits, as
		// MotionEvent expects.
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0);
		pinch(MotionEvent.ACTION_MOVE, 30);
		idle(500);
		assertTrue(mViewer.findViewById(R.id.text_zoom_to_reflow).isShown());
		// The book closed at once: the button's hide timer is left to run after the window has gone.
		tearDown();
		mController = null;
		// 4 s of looper time outlasts the 3 s hide timer, so it fires after the activity is
		// destroyed.
		idle(4000);
	}

	/** Two fingers on the page, spread apart by that much beyond 40 pixels. */
	private void pinch(int action, float spread) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Each finger sits 20 + spread px from the view's centre: spread 0 puts them 40 px
			// apart, spread 30 puts them 100 px apart.
			coords[i].x = mPage.view.getWidth() / 2f + (i == 0 ? -1 : 1) * (20 + spread);
			coords[i].y = mPage.view.getHeight() / 2f;
		}
		long now = SystemClock.uptimeMillis();
		// ACTION_DOWN carries only the first finger; every later event carries both.
		mPage.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				action == MotionEvent.ACTION_DOWN ? 1 : 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void nextVolumeRelayHandsOverToTheViewerOrStopsWhenLeft() throws Exception {
		Intent next = new Intent(RuntimeEnvironment.getApplication(), ViewerRelayActivity.class)
				.putExtra("bookId", 2).setData(Uri.fromFile(imageBook()));
		// Left at once (back on its loading screen): no viewer opens after it has gone.
		Robolectric.buildActivity(ViewerRelayActivity.class, next).setup().pause().stop().destroy();
		idle(1500);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Left to run: it opens the viewer, which covers it, and finishes once the viewer's process is up.
		ActivityController<ViewerRelayActivity> relay = Robolectric.buildActivity(ViewerRelayActivity.class, next).setup();
		// 1.5 s of looper time lets the relay start the viewer.
		idle(1500);
		assertEquals(ViewerActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		relay.pause();
		// Lists the app's ":page" process as running in the foreground; the relay finishes once
		// the activity manager reports it.
		android.app.ActivityManager.RunningAppProcessInfo page = new android.app.ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName() + ":page", 2, null);
		page.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class))
				.setProcesses(java.util.List.of(page));
		idle(1000);
		assertTrue(relay.get().isFinishing());
		// Destroyed here because tearDown only handles the viewer.
		relay.stop().destroy();
	}

	@After
	public void tearDown() {
		// Tests that never opened a book, or tore down by themselves, leave mController null.
		if (mController == null) {
			return;
		}
		// As Android does when the viewer's window goes away: the surface first, then the activity.
		mPage.destroy();
		mController.pause().stop().destroy();
		// Only text books set mFont; the shared list must not carry it into the next test.
		HyBookDefine.FONT_LIST.remove(mFont);
		// Pending layer transactions commit before the next test's looper starts afresh.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A text book; the config lists the fonts, this one a font file of the machine under its listed name. */
	private File textBook() throws Exception {
		// Lists a machine font first so the text has a listed font to lay out with.
		mFont = PageSurface.listMachineFont();
		StringBuilder text = new StringBuilder("Title\nAuthor\n");
		// Title and author, then 94 lines of ten digits: enough text that a larger scale raises
		// the page count, as the text-size tests assert.
		for (int i = 0; i < 94; i++) {
			text.append("0123456789\n");
		}
		File book = new File(contents(), "novel.txt");
		Files.write(book.toPath(), text.toString().getBytes("UTF-8"));
		return book;
	}

	private static File contents() {
		File dir = DirectoryUtil.getContentsDir();
		// mkdirs returns false when the directory already exists; the result is not needed.
		dir.mkdirs();
		return dir;
	}

	/** Three pages: red, green and blue. */
	public static File imageBook() throws Exception {
		// Rewritten under the same name on every call.
		File file = new File(contents(), "pictures.zip");
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < colors.length; i++) {
				// Each page is one flat colour, so any drawn pixel of it tells the page: index 0
				// red, 1 green, 2 blue.
				Bitmap page = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
				page.eraseColor(colors[i]);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				page.compress(Bitmap.CompressFormat.PNG, 100, png);
				// Entries go in page order, p0 to p2.
				out.putNextEntry(new ZipEntry("p" + i + ".png"));
				out.write(png.toByteArray());
			}
		}
		return file;
	}

	/** A HyC book of one page with two panels: its top left (red) and bottom right (green) quarters. */
	private static File hycBook() throws Exception {
		// Built first because the index record below needs its byte length.
		byte[] acd = tagData("SDCANCH", rec(3, (short) 1, (short) 2),
				rec(2, new byte[8], 60, 90, 0, 0, (short) 2,
						rec(4, (short) 1, 0, 0, (short) 0, 30, 45, new byte[2]),
						rec(4, (short) 2, 30, 45, (short) 0, 30, 45, new byte[2])));
		// Entry names alternate with their bytes; the loop below steps by two.
		Object[] entries = {
				"book.ctd", tagData("SDCOMIC", rec(1, "001"), rec(8, "book.idt"), rec(12, "HyC"),
						rec(6, (short) 1), rec(7, (short) 1, "ep1", "")),
				"book.idt", tagData("SDCINDX", rec(1, (short) 1), rec(2, (short) 0),
						rec(3, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, "p1.pgd", 0, 0, "p1.acd", 0, acd.length)),
				"p1.pgd", pgd("a.png", 60, 90), "p1.acd", acd, "a.png", png(60, 90, Color.RED, Color.GREEN),
		};
		File file = new File(contents(), "comic.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write((byte[]) entries[i + 1]);
			}
		}
		return file;
	}

	private void open(File file) throws Exception {
		ImportContentsUtil util = new ImportContentsUtil(NativeMethodBase.instance);
		// Registration must succeed, or latestBookId would not be this book's.
		assertTrue(util.registUserContents(file.getPath(), null, "", "", ""));
		open(util.latestBookId());
	}

	private void open(int bookId) throws Exception {
		AppStart.bindableServices(RuntimeEnvironment.getApplication());
		mBookId = bookId;
		// The book's first stored path becomes the intent's data.
		String[] path = (String[]) NativeMethod4Viewer.instance.getFilePath(mBookId, false, null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
				.putExtra("fromFirst", false).putExtra("bookId", mBookId).putExtra("progressive", false)
				.setData(Uri.fromFile(new File(path[0])));
		// setup runs create, start and resume and makes the window visible.
		mController = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
		mViewer = mController.get();
		// Lets the first layout finish: PageSurface needs the page view's size.
		idle(500);
		mPage = new PageSurface(mViewer);
		// Waits for the book's first layout, then a second of looper time for the first page to
		// draw.
		await(() -> mViewer.getReflowState() == 2);
		idle(1000);
	}

	private void key(int keyCode, int meta) throws InterruptedException {
		// Down then up with the same meta state, so Ctrl shortcuts arrive whole; a second of
		// looper time follows for the page turn or dialog.
		mViewer.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		mViewer.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
		idle(1000);
	}

	private void press(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// One pointer sent straight to the page view, not through the views above it.
		mPage.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void touch(View view, int action, float x) {
		// Event times of zero and y at the bar's vertical middle; only x differs between calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
	}

	/** The colour in the middle of the screen. */
	private int screenColor() {
		return mPage.screen.getPixel(mPage.screen.getWidth() / 2, mPage.screen.getHeight() / 2);
	}

	private static void idle(long millis) throws InterruptedException {
		// Each step advances the main looper 100 ms of fake time and sleeps 20 ms of real time for
		// background threads; 1000 gives ten steps, and 150 rounds up to two steps, 200 ms.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// A limit of ten seconds of real time; each poll idles 100 ms of looper time and about 20
		// ms of real time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(100);
		}
	}

	@Test
	public void textSizeAndColourChangeFromTheMenuButtons() throws Exception {
		open(textBook());
		int pages = mViewer.getPageView().getTotalPageCount();
		// A corner pixel, read before and after the sepia filter to catch the tint.
		int paper = screenColor(2, 2);
		// The bars show as the book opens: the text menu's "Larger" three times.
		tap(mViewer.findViewById(R.id.viewer_bottombar_text));
		View larger = popupView(R.id.viewer_button_textsize_larger);
		for (int i = 0; i < 3; i++) {
			// Three steps from 100% reach 130%, so each step adds 0.1 to the text scale.
			tap(larger);
		}
		await(() -> mViewer.getReflowState() == 2);
		assertEquals(1.3f, mViewer.getPageView().getBookForm().getTextScale(), 0.001f);
		assertEquals("130%", ((android.widget.TextView) popupView(R.id.viewer_text_textsize_value)).getText().toString());
		assertTrue(mViewer.getPageView().getTotalPageCount() > pages);

		// A touch beside the menu closes it; the brightness menu's "Sepia" tints the paper.
		outside(larger);
		tap(mViewer.findViewById(R.id.viewer_bottombar_brightness));
		View sepia = popupView(R.id.button_color_sepia);
		tap(sepia);
		// The sepia button sets filter type 1 and marks itself selected.
		assertEquals(1, mViewer.getPageView().getFilterType());
		assertTrue(sepia.isSelected());
		assertTrue(screenColor(2, 2) != paper);

		// The display menu's "Side menu" keeps the left menu's drag edge on, glimmering where it lies.
		outside(sepia);
		tap(mViewer.findViewById(R.id.viewer_bottombar_others));
		tap(popupView(R.id.viewer_button_control_sidemenu));
		assertTrue(jp.co.sydatra.base.ebook.util.PropertyUtil.isPageSideMenuAlways());
	}

	@Test
	public void thumbnailTapJumpsToItsPage() throws Exception {
		open(imageBook());
		tap(mViewer.findViewById(R.id.button_thumbnails));
		assertEquals(ViewerOverlay.OverlayMode.THUMBNAILS, mViewer.getOverlay().getOverlayMode());
		// The thumbnails cover the page (its surface shows through where the window is clear).
		assertTrue(mViewer.getOverlay().getCurrentOverlay().getView().getBackground() != null);
		// A tap on the thumbnail that shows the blue page.
		androidx.recyclerview.widget.RecyclerView grid = recycler(mViewer.getWindow().getDecorView());
		View blue = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			android.graphics.drawable.Drawable image = ((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.image_page)).getDrawable();
			// Image pages are flat colours, so a thumbnail's top-left pixel is its page's colour.
			if (image instanceof android.graphics.drawable.BitmapDrawable
					&& ((android.graphics.drawable.BitmapDrawable) image).getBitmap().getPixel(0, 0) == Color.BLUE) {
				blue = grid.getChildAt(i);
			}
		}
		// If several thumbnails match, the last one found is tapped.
		tap(blue);
		assertEquals(ViewerOverlay.OverlayMode.MAIN, mViewer.getOverlay().getOverlayMode());
		assertArrayEquals(new int[] { 2 }, mViewer.getPageView().getPageIndexes());
		assertEquals(Color.BLUE, screenColor());
	}

	/** The view of that id that shows in one of the app's windows (the activity's or a popup's). */
	private View popupView(int id) {
		// Popup windows have their own root views outside the activity's decor, so every root the
		// window manager holds is searched; the first shown match wins.
		for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			View found = root.findViewById(id);
			if (found != null && found.isShown()) {
				return found;
			}
		}
		// Fails naming the resource entry of the control that was looked for.
		throw new AssertionError("not on screen: " + mViewer.getResources().getResourceEntryName(id));
	}

	private static androidx.recyclerview.widget.RecyclerView recycler(View view) {
		// Depth first over the hierarchy; null when no shown RecyclerView is found.
		if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) {
			return (androidx.recyclerview.widget.RecyclerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				androidx.recyclerview.widget.RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap in the middle of the view, where it shows in its window. */
	private static void tap(View view) throws InterruptedException {
		int[] at = new int[2];
		// Window coordinates, because the event goes to the root view, which routes it to whatever
		// lies on top at that point, overlays included.
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events are dispatched before the looper runs, so no long press can fire between
		// them.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(1000);
	}

	/** A touch outside the popup window that holds the view, as the window manager reports it. */
	private static void outside(View view) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// A popup window receives ACTION_OUTSIDE for a touch beyond its bounds, so the position
		// does not matter.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		idle(1000);
	}

	private int screenColor(int x, int y) {
		return mPage.screen.getPixel(x, y);
	}

	@Test
	public void bookmarkRowOfTheLeftMenuJumpsToItsPage() throws Exception {
		open(imageBook());
		key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		key(KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON);
		// Bookmarks page index 1, then moves to index 2 so the jump back shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_pallet_button_close).performClick();
		key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		// A tap in the page's middle shows the bars; their index button opens the left menu, whose bookmark row reads "P2".
		press(MotionEvent.ACTION_DOWN, mPage.view.getWidth() / 2f, mPage.view.getHeight() / 2f);
		press(MotionEvent.ACTION_UP, mPage.view.getWidth() / 2f, mPage.view.getHeight() / 2f);
		idle(1000);
		tap(mViewer.findViewById(R.id.viewer_bottombar_index));
		// The side menu slides in only as frames are drawn, so frames run before it is checked.
		frames();
		assertTrue(mViewer.getSideMenu().isMenuShowing());
		// Bookmark rows number pages from one: P2 is page index 1, the green page.
		tap(shownText(mViewer.getWindow().getDecorView(), "P2"));
		assertArrayEquals(new int[] { 1 }, mViewer.getPageView().getPageIndexes());
		assertEquals(Color.GREEN, screenColor());
	}

	/** The window's frames drawn as the display does, which moves the sliding menu on. */
	private void frames() throws InterruptedException {
		View root = mViewer.getWindow().getDecorView();
		// Sized to the decor view, so the window must already be laid out.
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 10; i++) {
			// Ten draws, with 100 ms of looper time after each.
			root.draw(new Canvas(frame));
			idle(100);
		}
	}

	/** The shown text view that reads the text. */
	private static View shownText(View view, String text) {
		// Depth first; matches only a shown TextView whose whole text equals the given one.
		if (view instanceof android.widget.TextView && view.isShown() && text.equals(((android.widget.TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shownText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
