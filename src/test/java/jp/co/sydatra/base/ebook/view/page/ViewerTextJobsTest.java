/*
 * Drives the e-book viewer under Robolectric as a user would. Each test builds a small EPUB zip,
 * registers it, opens ViewerActivity with the book's intent, then feeds touches and keys to the
 * page view. It finds where text lies by reading pixels of the rendered page bitmap. open sets
 * mController, mViewer, mPage and mBookId, which every later helper relies on, so it must run
 * before press, tap, firstMarks or key. closeViewer and tearDown undo the activity, library and
 * font-list changes, and idle and await advance the paused main looper.
 */
package jp.co.sydatra.base.ebook.view.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FontInformation;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.ImportContentsUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.SampleActivityTest;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.PreinstalledDownloadTest;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerSubContentsDialog;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.core.view.SubContentsViewerView;
import jp.co.sydatra.ebook.Tap;
import jp.co.sydatra.ebook.view.AccountJobsTest;

/**
 * The text of an EPUB in the viewer: the user picks words out of the plain marks the page shows,
 * marks them, searches the book and follows its links. The book is opened with the intent that
 * LibraryBaseShelfFragment.openBook builds; the page view draws into a bitmap surface.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTextJobsTest {

	/**
	 * A pixel counts as part of a character mark only when it equals this colour exactly, and
	 * anything else is background; both firstMarks and the sub-contents pixel count depend on that
	 * exact match.
	 */
	private static final int MARK = 0xFF404040;

	/**
	 * Non-null only while the viewer is open; closeViewer sets it back to null, so calling it
	 * twice (from a test, then tearDown) does nothing the second time.
	 */
	private ActivityController<ViewerActivity> mController;
	private ViewerActivity mViewer;
	/**
	 * Built after the activity is set up; its screen bitmap is what firstMarks scans and its view
	 * receives every touch that press sends.
	 */
	private PageSurface mPage;
	/**
	 * The id registration gave the book, used to read its stored annotations back.
	 */
	private int mBookId;
	/**
	 * Kept so tearDown can take the font out of the static FONT_LIST again, which would otherwise
	 * carry into later tests.
	 */
	private FontInformation mFont;
	private FontInformation mDownloadFont;
	/**
	 * Set only when a test walks back to the library; tearDown then drives it to destroyed.
	 */
	private LibraryActivity mLibrary;

	@Test
	public void wordSelectedByLongPressAndDragIsMarkedWithAComment() throws Exception {
		// Registered before opening, so the comment box has an earlier tag to suggest once "#" is
		// typed.
		NativeMethod4Viewer.instance.registHashtag("#gate", null);
		open(epub());
		// The first line begins "Kiyo waited": press just before its first mark, hold, and drag
		// over the first mark (the selection starts where the drag begins) to the fourth.
		Point[] marks = firstMarks(4);
		// press records this DOWN's time, and the later MOVE and UP events reuse it, so all four
		// events form one gesture; the 1500 ms idle in between makes it a long press.
		press(MotionEvent.ACTION_DOWN, marks[0].x - 11, marks[0].y);
		idle(1500);
		press(MotionEvent.ACTION_MOVE, marks[0].x, marks[0].y);
		idle(300);
		press(MotionEvent.ACTION_MOVE, marks[3].x, marks[3].y);
		idle(300);
		press(MotionEvent.ACTION_UP, marks[3].x, marks[3].y);
		idle(1000);
		// Only a completed drag selection should leave the overlay in text-select mode.
		assertEquals(ViewerOverlay.OverlayMode.SELECT_TEXT, mViewer.getOverlay().getOverlayMode());

		// The menu's "compose" item: a green highlight with a comment that carries a hashtag.
		SpeedDialView dial = mViewer.findViewById(R.id.viewer_textselect_speed_dial);
		dial.open();
		idle(500);
		// Clicks every labelled action whose label equals the compose string; other children of
		// the dial are skipped.
		for (int i = 0; i < dial.getChildCount(); i++) {
			if (dial.getChildAt(i) instanceof FabWithLabelView) {
				FabWithLabelView item = (FabWithLabelView) dial.getChildAt(i);
				if (mViewer.getString(R.string.viewer_text_select_compose).equals(item.getSpeedDialActionItem().getLabel(mViewer))) {
					item.getFab().performClick();
				}
			}
		}
		idle(500);
		// The latest shown dialog is taken to be the annotation editor that the compose item
		// opened.
		Dialog editor = ShadowDialog.getLatestDialog();
		// The four marks dragged over are K, i, y and o, so the selected body is the four letters
		// "Kiyo".
		assertEquals("Kiyo", ((TextView) editor.findViewById(R.id.viewer_annotation_body)).getText().toString());
		editor.findViewById(R.id.viewer_annotation_color_green).performClick();
		// Typing "#" after a word suggests the hashtag an earlier note used. (The shown dialog's
		// window has the focus, as the window manager gives it.)
		AutoCompleteTextView comment = editor.findViewById(R.id.viewer_annotation_edit_comment);
		((ShadowViewRootImpl) Shadow.extract(comment.getViewRootImpl())).callWindowFocusChanged(true);
		comment.requestFocus();
		comment.getText().insert(comment.getSelectionStart(), "the maid at the gate #");
		await(() -> comment.isPopupShowing());
		assertEquals("#gate", comment.getAdapter().getItem(0));
		// The whole text is replaced before OK, so the saved comment carries "#kiyo", a tag not
		// registered before; the check below shows saving registered it.
		comment.setText("the maid at the gate #kiyo");
		editor.findViewById(R.id.viewer_annotation_button_ok).performClick();
		idle(1500);

		Annotation[] stored = (Annotation[]) NativeMethod4Viewer.instance.getAnnotationArray(mBookId, false, null);
		assertEquals(1, stored.length);
		assertEquals("Kiyo", stored[0].getBody());
		// The colour is stored as a string, so it is parsed back to an int before it is compared
		// with the resource colour.
		assertEquals(mViewer.getColor(R.color.annotation_green), Color.parseColor(stored[0].getMarkColor()));
		assertTrue(NativeMethod4Viewer.instance.isExistsHashtag("#kiyo", null));

		// The pages overlay's Notes tab lists it: its word "Delete" is the delete button itself.
		mViewer.findViewById(R.id.button_thumbnails).performClick();
		idle(1000);
		((TabLayout) mViewer.findViewById(R.id.viewer_thumbnails_tabs)).getTabAt(2).select();
		idle(1000);
		// Every view matching the delete word must be either hidden or clickable, so no visible
		// "Delete" is plain text beside a separate button.
		ArrayList<View> delete = new ArrayList<>();
		mViewer.getWindow().getDecorView().findViewsWithText(delete, mViewer.getString(R.string.viewer_text_select_discard),
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View word : delete) {
			assertTrue(!word.isShown() || word.isClickable());
		}
		// Back closes the pages overlay before the side-menu check.
		key(KeyEvent.KEYCODE_BACK, 0);

		// The side menu, opened from the bottom bar, lists it with its comment.
		press(MotionEvent.ACTION_DOWN, mPage.view.getWidth() / 2f, mPage.view.getHeight() / 2f);
		press(MotionEvent.ACTION_UP, mPage.view.getWidth() / 2f, mPage.view.getHeight() / 2f);
		idle(1000);
		mViewer.findViewById(R.id.viewer_bottombar_index).performClick();
		idle(1000);
		// (laid out at full length, as if scrolled through)
		RecyclerView list = Tap.first(mViewer.findViewById(R.id.frame_leftmenu), RecyclerView.class);
		// A height spec of 0 is UNSPECIFIED, so the list measures and lays out every row, and
		// findViewsWithText also sees rows that would lie below the screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		ArrayList<View> found = new ArrayList<>();
		list.findViewsWithText(found, "the maid at the gate #kiyo", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		// Its contents list the labels of the book's own contents, not the chapters' titles.
		found.clear();
		// The nav label of the third chapter is found once, while its title "Three" would not
		// match.
		list.findViewsWithText(found, "Under the persimmon", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());

		// Back in the library, the right menu's Notes page finds the book by a word of the comment.
		closeViewer();
		List<Activity> reached = AppStart.walk(new File("target/viewer-text-test"));
		// The last activity the walk reached is taken to be the library.
		mLibrary = (LibraryActivity) reached.get(reached.size() - 1);
		mLibrary.findViewById(R.id.library_button_search).performClick();
		idle(500);
		((TabLayout) mLibrary.findViewById(R.id.rightmenu_tabs)).getTabAt(1).select();
		idle(500);
		TextView search = mLibrary.findViewById(R.id.library_edit_search);
		search.setText("maid");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TextView count = mLibrary.findViewById(R.id.search_comment_count);
		// The expected label is the count resource formatted with both arguments 1; await waits
		// until the search has updated it.
		String one = mLibrary.getString(R.string.library_search_comment_result_count, 1, 1);
		await(() -> count.getText().toString().equals(one));
	}

	@Test
	public void searchFindsAWordInALaterChapterAndSaysSoForOneThatIsNot() throws Exception {
		open(epub());
		// Ctrl+F opens the search field that the next line fills.
		key(KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON);
		((EditText) mViewer.findViewById(R.id.edit_search)).setText("persimmon");
		key(KeyEvent.KEYCODE_ENTER, 0);
		// Spine order is c1, c2, c3, and only c3 contains "persimmon", so a hit moves the first
		// shown page index from 0 to 2.
		await(() -> mViewer.getPageView().getPageIndexes()[0] == 2);

		key(KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON);
		((EditText) mViewer.findViewById(R.id.edit_search)).setText("Botchan");
		key(KeyEvent.KEYCODE_ENTER, 0);
		await(() -> mViewer.getOverlay().getOverlayMode() == ViewerOverlay.OverlayMode.MAIN);
		assertEquals(mViewer.getString(R.string.search_noresult), ShadowToast.getTextOfLatestToast());
		assertEquals(2, mViewer.getPageView().getPageIndexes()[0]);

		// The pages overlay's notes tab says its word on one line.
		mViewer.findViewById(R.id.button_thumbnails).performClick();
		idle(1000);
		ViewGroup notes = ((TabLayout) mViewer.findViewById(R.id.viewer_thumbnails_tabs)).getTabAt(2).view;
		ArrayList<View> word = new ArrayList<>();
		notes.findViewsWithText(word, mViewer.getString(R.string.viewer_thumbnails_annotations), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, ((TextView) word.get(0)).getLineCount());
	}

	@Test
	public void aFontDownloadThatStoppedPartWayIsTakenWholeFromAServerThatSendsTheWholeFile() throws Exception {
		// The listed font's archive, on a server that answers a range with the whole file; an earlier
		// download of it stopped half way and left its first half.
		byte[] serif = Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath());
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			zip.putNextEntry(new ZipEntry("DejaVuSerif.ttf"));
			zip.write(serif);
		}
		// The server answers this one path with the zipped bytes.
		HttpServer server = SampleActivityTest.serve("/fonts/DejaVuSerif.zip", zipped.toByteArray());
		try {
			open(epub());
			mDownloadFont = new FontInformation();
			mDownloadFont.setFamilyName("DejaVu Serif");
			mDownloadFont.setLabel("Serif");
			mDownloadFont.setPath("DejaVuSerif.ttf");
			mDownloadFont.setFontType(FontInformation.FontType.DOWNLOAD);
			// The URL points at the local server's port, which the server's address reports.
			mDownloadFont.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/fonts/DejaVuSerif.zip");
			// Added to the static list, which tearDown removes it from.
			HyBookDefine.FONT_LIST.add(mDownloadFont);
			try (FileOutputStream part = new FileOutputStream(new File(DirectoryUtil.getFontsDir(false), "temp-DejaVuSerif.ttf"))) {
				// Only the first half of the archive is kept, for example 500 of 1000 bytes, as an
				// interrupted download would leave it.
				part.write(zipped.toByteArray(), 0, zipped.size() / 2);
			}
			AccountJobsTest.online();

			// the text menu's font choice downloads it, and the text takes it
			key(KeyEvent.KEYCODE_MENU, 0);
			mViewer.findViewById(R.id.viewer_bottombar_text).performClick();
			idle(500);
			Spinner fonts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewer_spinner_font);
			fonts.performClick();
			idle(500);
			// Chooses position 1 of the font list, the same index the page font property must
			// reach once the download ends.
			shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(1);
			idle(500);
			BaseDialogFragment[] confirm = new BaseDialogFragment[1];
			// The one-element array lets the lambda hand the found confirmation fragment back to
			// the test.
			await(() -> PreinstalledDownloadTest.dialogShown(mViewer.getSupportFragmentManager().getFragments(), confirm));
			((AlertDialog) confirm[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> PropertyUtil.getPageFontIndex() == 1);
			// An extracted file as long as the source font shows that the whole archive was
			// unpacked, not the kept half.
			assertEquals(serif.length, new File(DirectoryUtil.getFontsDir(false), "DejaVuSerif.ttf").length());
		} finally {
			// Stopped in finally, so the port is released even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void linksJumpToAChapterOpenSubContentsAndPlayAudio() throws Exception {
		open(epub());
		// The lines under "Kiyo waited.": "See the end." (a chapter), then "Note", "Table" and "Bell".
		Point[] marks = firstMarks(2);
		// The distance between the first two mark centres serves as both the character advance and
		// the line spacing. For centres at 40 and 52 the pitch is 12, so the next tap lands at
		// (100, y + 12): character 5 of "See the end.", the "h" inside the link.
		int pitch = marks[1].x - marks[0].x;
		tap(marks[0].x + 5 * pitch, marks[0].y + pitch);
		await(() -> mViewer.getPageView().getPageIndexes()[0] == 2);
		// Ctrl+Z is expected to return to the page the link left, index 0.
		key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
		assertEquals(0, mViewer.getPageView().getPageIndexes()[0]);

		// Two pitches down is the third line, the "Note" link.
		tap(marks[0].x, marks[0].y + 2 * pitch);
		ViewerSubContentsDialog note = subContents();
		assertEquals("attachment:note1", note.getArguments().getString("url"));
		// it shows the note's text in plain marks
		View shown = Tap.first(note.getDialog().getWindow().getDecorView(), SubContentsViewerView.class);
		// The dialog's view is drawn into its own bitmap, and every pixel equal to MARK is
		// counted; any count above zero means text was drawn.
		Bitmap shot = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
		shown.draw(new Canvas(shot));
		int shownMarks = 0;
		for (int y = 0; y < shot.getHeight(); y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				shownMarks += shot.getPixel(x, y) == MARK ? 1 : 0;
			}
		}
		assertTrue("no text in the sub-contents", shownMarks > 0);
		note.dismiss();
		idle(500);

		// a table opens on a double tap
		press(MotionEvent.ACTION_DOWN, marks[0].x, marks[0].y + 3 * pitch);
		press(MotionEvent.ACTION_UP, marks[0].x, marks[0].y + 3 * pitch);
		idle(100);
		tap(marks[0].x, marks[0].y + 3 * pitch);
		ViewerSubContentsDialog table = subContents();
		assertEquals("table:t1", table.getArguments().getString("url"));
		table.dismiss();
		idle(500);

		// The host's media player knows the file the player copies out of the book.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(DirectoryUtil.getViewerTempDir(), "bell.m4a").getPath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		tap(marks[0].x, marks[0].y + 4 * pitch);
		assertEquals(ViewerOverlay.OverlayMode.AUDIO, mViewer.getOverlay().getOverlayMode());
		// "Back 3 seconds" pressed as the two-second track ends; the player then returns to the page.
		TextView time = mViewer.findViewById(R.id.text_playtime);
		// Waits until the shown time reaches the track's full length.
		await(() -> time.getText().toString().equals("00:02 / 00:02"));
		View back = mViewer.findViewById(R.id.viewer_audio_button_back);
		// DOWN at time 0 and UP at 50 ms make a short press on the back button.
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		back.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		await(() -> mViewer.getOverlay().getOverlayMode() == ViewerOverlay.OverlayMode.MAIN);
	}

	/**
	 * Returns the first sub-contents dialog the fragment manager holds, and fails the test with an
	 * AssertionError when there is none.
	 */
	private ViewerSubContentsDialog subContents() {
		for (Fragment fragment : mViewer.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ViewerSubContentsDialog) {
				return (ViewerSubContentsDialog) fragment;
			}
		}
		throw new AssertionError("no sub-contents dialog");
	}

	/**
	 * Down and up with no pause between, then a second of looper time so the tap's effects run.
	 */
	private void tap(float x, float y) throws InterruptedException {
		press(MotionEvent.ACTION_DOWN, x, y);
		press(MotionEvent.ACTION_UP, x, y);
		idle(1000);
	}

	@After
	public void tearDown() {
		// Does nothing if a test already closed the viewer.
		closeViewer();
		if (mLibrary != null) {
			// The library was not built with a controller, so its lifecycle is driven to destroyed
			// through Instrumentation.
			Instrumentation android = new Instrumentation();
			android.callActivityOnPause(mLibrary);
			android.callActivityOnStop(mLibrary);
			android.callActivityOnDestroy(mLibrary);
		}
		HyBookDefine.FONT_LIST.remove(mFont);
		HyBookDefine.FONT_LIST.remove(mDownloadFont);
		// Runs whatever the teardown steps posted before the next test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** As Android does when the viewer's window goes away: the surface first, then the activity. */
	private void closeViewer() {
		if (mController == null) {
			return;
		}
		// The surface goes first, as the method's own comment says, and only then does the
		// activity pause, stop and destroy.
		mPage.destroy();
		mController.pause().stop().destroy();
		mController = null;
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Three chapters, which the book's own contents (its nav) name otherwise than their titles; the first
	 * links to the last, to sub-contents and to an audio file of the book.
	 */
	private static File epub() throws Exception {
		// Written into the contents directory under a fixed name, so each test overwrites the file
		// before registering it.
		File file = new File(contents(), "garden.epub");
		String[] entries = {
				"mimetype", "application/epub+zip",
				"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>",
				"OPS/book.opf", "<package><metadata><dc:title>Garden</dc:title><dc:creator>Natsume</dc:creator></metadata>"
						+ "<manifest><item id=\"c1\" href=\"text/c1.xhtml\"/><item id=\"c2\" href=\"text/c2.xhtml\"/>"
						+ "<item id=\"c3\" href=\"text/c3.xhtml\"/><item id=\"note1\" href=\"text/note1.xhtml\"/>"
						+ "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\"/></manifest>"
						+ "<spine page-progression-direction=\"ltr\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>",
				"OPS/nav.xhtml", "<html><body><nav epub:type=\"toc\"><ol><li><a href=\"text/c1.xhtml\">Kiyo waits</a></li>"
						+ "<li><a href=\"text/c2.xhtml\">Quiet days</a></li><li><a href=\"text/c3.xhtml#top\">Under the persimmon</a></li></ol></nav></body></html>",
				"OPS/text/c1.xhtml", "<html><head><title>One</title></head><body><p>Kiyo waited.</p>"
						+ "<p>See <a href=\"c3.xhtml#top\">the end</a>.</p><p><a href=\"attachment:note1\">Note</a></p>"
						+ "<p><a href=\"table:t1\">Table</a></p><p><a href=\"../audio/bell.m4a\">Bell</a></p></body></html>",
				"OPS/text/c2.xhtml", "<html><head><title>Two</title></head><body><p>A quiet chapter.</p></body></html>",
				"OPS/text/c3.xhtml", "<html><head><title>Three</title></head><body><p>The persimmon tree.</p></body></html>",
				"OPS/text/note1.xhtml", "<html><body><p>Kiyo is the maid.</p></body></html>",
				"OPS/audio/bell.m4a", "a bell",
		};
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// The array holds name and content pairs, so the loop steps by two, and the first
			// entry written is the mimetype.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/** The centres of the first n character marks of the page's top line, as the user sees them. */
	private Point[] firstMarks(int n) {
		// Scans rows from the top and stops at the first row holding a MARK pixel; that row is the
		// top of the first line of text.
		int top = -1;
		for (int y = 0; y < mPage.screen.getHeight() && top < 0; y++) {
			for (int x = 0; x < mPage.screen.getWidth() && top < 0; x++) {
				if (mPage.screen.getPixel(x, y) == MARK) {
					top = y;
				}
			}
		}
		assertTrue("no text on the page", top >= 0);
		// bottom is extended down the column of the first mark on the top row while the pixels
		// stay MARK, which gives the line's height.
		int bottom = top;
		while (mPage.screen.getPixel(firstMarkX(top), bottom + 1) == MARK) {
			bottom++;
		}
		Point[] marks = new Point[n];
		int x = 0;
		// Along the top row, each run of MARK pixels is one mark, and its centre is the run's
		// midpoint. A run from 30 to 37 leaves x at 38, giving (30 + 38) / 2 = 34, with y midway
		// between top and bottom.
		for (int i = 0; i < n; i++) {
			while (mPage.screen.getPixel(x, top) != MARK) {
				x++;
			}
			int left = x;
			while (mPage.screen.getPixel(x, top) == MARK) {
				x++;
			}
			marks[i] = new Point((left + x) / 2, (top + bottom) / 2);
		}
		return marks;
	}

	/**
	 * Returns the leftmost x on row y whose pixel is MARK.
	 */
	private int firstMarkX(int y) {
		int x = 0;
		while (mPage.screen.getPixel(x, y) != MARK) {
			x++;
		}
		return x;
	}

	private static File contents() {
		File dir = DirectoryUtil.getContentsDir();
		// Created here, so writing the EPUB into the directory does not fail on a fresh run.
		dir.mkdirs();
		return dir;
	}

	/** The config lists the fonts: this one a font file of the machine under its listed name. */
	private void open(File file) throws Exception {
		// Kept in mFont so tearDown can take it out of the font list again.
		mFont = PageSurface.listMachineFont();
		ImportContentsUtil util = new ImportContentsUtil(NativeMethodBase.instance);
		// Registration must report success, or no book id exists to open.
		assertTrue(util.registUserContents(file.getPath(), null, "", "", ""));
		AppStart.bindableServices(RuntimeEnvironment.getApplication());
		mBookId = util.latestBookId();
		// The first returned path becomes the intent's data URI.
		String[] path = (String[]) NativeMethod4Viewer.instance.getFilePath(mBookId, false, null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
				.putExtra("fromFirst", false).putExtra("bookId", mBookId).putExtra("progressive", false)
				.setData(Uri.fromFile(new File(path[0])));
		// setup takes the activity through create, start and resume, and makes it visible.
		mController = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
		mViewer = mController.get();
		idle(500);
		mPage = new PageSurface(mViewer);
		// Waits until getReflowState returns 2, then gives another second before any test reads
		// pixels.
		await(() -> mViewer.getReflowState() == 2);
		idle(1000);
	}

	private void key(int keyCode, int meta) throws InterruptedException {
		// Down and up carry the same meta state, so Ctrl combinations reach the activity as one
		// key press.
		mViewer.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		mViewer.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
		idle(1000);
	}

	private long mDownTime;

	/**
	 * Only ACTION_DOWN updates mDownTime, so a press must begin with DOWN, or its events keep the
	 * previous gesture's down time.
	 */
	private void press(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = now;
		}
		mPage.view.dispatchTouchEvent(MotionEvent.obtain(mDownTime, now, action, x, y, 0));
	}

	private static void idle(long millis) throws InterruptedException {
		// Each step advances the paused main-looper clock by 100 ms and runs due tasks, then
		// sleeps 20 ms so background threads can progress. idle(1500) is 15 steps, and idle(50)
		// still takes one.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Ten seconds of wall-clock time, with each poll advancing the looper 100 ms; the
		// assertion fails the test once the time is up.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(100);
		}
	}

}
