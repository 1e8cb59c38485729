/*
 * Runs the EPUB demo from end to end under Robolectric. It fills a temporary folder with generated
 * EPUB zips, a text file and subfolders, then opens FileListActivity on that folder. Rows are
 * tapped with real touch events, and the intent each tap starts is handed by hand to the next
 * activity. All helpers share the main looper, so every step that posts work is followed by idle;
 * otherwise lists and pages would not yet be filled when the assertions read them. The open book
 * is checked by counting pixels of one colour and by the latest toast, which changes after a page
 * tap.
 */
package jp.co.sydatra.ebook.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.sydatra.ebook.Application;
import jp.co.sydatra.ebook.view.page.renderer.EpubRenderer;

/** The EPUB demo program, as its start runs it: a folder's list, a folder row, a file row, its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubDemoJobTest {

	/**
	 * A fresh folder for each test, removed afterwards, so book files never carry over from one
	 * run to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void folderListOpensAFolderThenABookWhosePageTurnsOnATap() throws Exception {
		// The expected rows below leave out the empty folder and notes.txt, and they list
		// beta.EPUB despite its upper-case extension. A folder row shows its name, a slash and its
		// book count in parentheses: "sub/ (1)".
		File folder = tmp.newFolder("books");
		epub(new File(folder, "alpha.epub"));
		new File(folder, "sub").mkdir();
		epub(new File(folder, "sub/beta.EPUB"));
		new File(folder, "empty").mkdir();
		new FileOutputStream(new File(folder, "notes.txt")).close();

		FileListActivity list = list(folder);
		// The rows are compared as sets, so the order of the list does not matter.
		assertEquals(new HashSet<>(Arrays.asList("alpha.epub", "sub/ (1)")), rows(list.getListView()));

		Intent next = tapRow(list, "sub/ (1)");
		assertEquals(FileListActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric only records a started intent and does not launch it, so the test follows
		// the tap by building the activity from that intent.
		FileListActivity sub = Robolectric.buildActivity(FileListActivity.class, next).setup().get();
		assertEquals(new HashSet<>(Arrays.asList("beta.EPUB")), rows(sub.getListView()));

		next = tapRow(sub, "beta.EPUB");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The book travels to MainActivity as the path of the intent's data URI.
		assertEquals(new File(folder, "sub/beta.EPUB").getPath(), next.getData().getPath());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Lets layout and the first page's drawing finish before the view tree is read.
		idle();
		View page = main.getWindow().getDecorView().findViewById(android.R.id.content);
		assertTrue(((android.view.ViewGroup) page).getChildAt(0) instanceof EpubRenderer);
		ImageView renderer = (ImageView) ((android.view.ViewGroup) page).getChildAt(0);
		assertTrue(renderer.getDrawable() != null && renderer.getWidth() > 0);
		// The latest toast reads "0" once the book opens and "1" after the tap below, so it tracks
		// the page shown.
		assertEquals("0", ShadowToast.getTextOfLatestToast());
		// the page shows its text: a plain mark a character
		Bitmap shown = ((BitmapDrawable) renderer.getDrawable()).getBitmap();
		// Only exact matches count, so blended edge pixels are skipped; a single matching pixel is
		// enough to pass.
		int marks = 0;
		for (int y = 0; y < shown.getHeight(); y++) {
			for (int x = 0; x < shown.getWidth(); x++) {
				marks += shown.getPixel(x, y) == 0xFF404040 ? 1 : 0;
			}
		}
		assertTrue("no text on the page", marks > 0);

		// the second quarter of the page's width steps one page on
		tap(main, renderer, renderer.getWidth() * 3 / 8f, renderer.getHeight() / 2f);
		assertEquals("1", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the list on the folder given as the intent's data URI, then idles so the listing work
	 * has run before rows are read.
	 */
	private static FileListActivity list(File folder) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class).setData(Uri.fromFile(folder));
		FileListActivity list = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		idle();
		return list;
	}

	/**
	 * Reads adapter items rather than child views, so rows scrolled out of view still count; each
	 * row is compared by its toString text.
	 */
	private static HashSet<String> rows(ListView view) {
		HashSet<String> rows = new HashSet<>();
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i).toString());
		}
		return rows;
	}

	/** Taps the row that shows the text, where it shows, and answers the activity that it asks for. */
	private static Intent tapRow(FileListActivity activity, String text) {
		// Only the laid-out child views can be tapped. Child i maps to adapter position
		// firstVisiblePosition + i, so a row that is off screen ends in the AssertionError below.
		ListView view = activity.getListView();
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			if (view.getItemAtPosition(view.getFirstVisiblePosition() + i).toString().equals(text)) {
				tap(activity, row, row.getWidth() / 2f, row.getHeight() / 2f);
				// Returns null if the tap started no activity.
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * The touch goes to the decor view in window coordinates, so the full dispatch path runs, list
	 * click handling included. The view's window offset plus x and y gives the point; the 50 ms
	 * between down and up keeps it a short tap.
	 */
	private static void tap(Activity activity, View view, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View screen = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		idle();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		idle();
	}

	/**
	 * Runs posted tasks, including delayed ones due within 500 ms of looper time.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** An EPUB of two chapters, each long enough for pages of its own. */
	private static void epub(File file) throws Exception {
		// 300 copies of a 23-character phrase give 6,900 characters per chapter.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			text.append("A line of the chapter. ");
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// The mimetype entry comes first, as EPUB containers require.
			entry(out, "mimetype", "application/epub+zip");
			// container.xml points at OPS/book.opf. Manifest hrefs are relative to OPS, and the
			// spine reads chapter a and then chapter b.
			entry(out, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>");
			entry(out, "OPS/book.opf", "<package><metadata><dc:title>Demo</dc:title></metadata>"
					+ "<manifest><item id=\"a\" href=\"a.xhtml\"/><item id=\"b\" href=\"b.xhtml\"/></manifest>"
					+ "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>");
			entry(out, "OPS/a.xhtml", "<html><body><p>" + text + "</p></body></html>");
			entry(out, "OPS/b.xhtml", "<html><body><p>" + text + "</p></body></html>");
		}
	}

	/**
	 * Writes one entry whose whole content is the text in UTF-8.
	 */
	private static void entry(ZipOutputStream out, String name, String text) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
	}
}
