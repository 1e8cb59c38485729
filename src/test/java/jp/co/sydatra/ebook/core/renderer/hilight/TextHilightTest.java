/*
 * Exercises TextHilightManager's touch selection and SearchHilight's matching on a made-up page.
 * row() makes one TextAttribute per character, 20 px wide, with the character index as its offset.
 * The selection test feeds points the way a long press and a drag would, then reads the merged
 * result. The search test checks that each match becomes one rectangle spanning its characters.
 */
package jp.co.sydatra.ebook.core.renderer.hilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;

/**
 * Text selection and search highlight ranges on a page laid out as one row of 20 px characters.
 */
@RunWith(RobolectricTestRunner.class)
public class TextHilightTest {

	private static ArrayList<TextAttribute> row(String text) {
		ArrayList<TextAttribute> attrs = new ArrayList<TextAttribute>();
		for (int i = 0; i < text.length(); i++) {
			// Character i covers x from 20i to 20i + 20. For example, D (i = 3) spans 60 to 80, so
			// a point at x = 70 lands on it.
			attrs.add(new TextAttribute(new char[] { text.charAt(i) }, new Rect(i * 20, 0, i * 20 + 20, 20), i));
		}
		return attrs;
	}

	@Test
	public void selectionDraggedBackwardGivesTextAndOneRunInReadingOrder() {
		HBCoreUtil.setContext(RuntimeEnvironment.getApplication());
		TextHilightManager manager = new TextHilightManager();
		BookInfo bookInfo = new BookInfo();
		// A Text-format book with a 1000x1000 page, large enough for the 140 px row.
		bookInfo.setBookFormat("Text");
		bookInfo.setPageSize(1000, 1000);
		manager.setBookInfo(bookInfo);
		manager.newPage(0);
		for (TextAttribute a : row("ABCDEFG")) {
			manager.addText(a);
		}

		// Long press on D, then drag back to B, as the page view does.
		manager.selectTextPoint(0, new Point(70, 10), false);
		manager.selectTextPoint(0, new Point(30, 10), false);
		Renderer.SelectResult result = manager.releaseTextPoint();

		assertEquals("BCD", result.getString());
		// Three adjacent characters merge into one rectangle, from B's left edge at 20 to D's
		// right edge at 80.
		assertEquals(Arrays.asList(new RectF(20, 0, 80, 20)), result.getAllRects());
	}

	@Test
	public void searchMarksEveryOccurrenceAndHonoursCase() {
		ArrayList<TextAttribute> attrs = row("abCDecd");

		// With true, both CD (x 40 to 80) and cd (x 100 to 140) match, so true ignores case. With
		// false, only the lowercase run at 100 to 140 matches.
		assertEquals(Arrays.asList(new RectF(40, 0, 80, 20), new RectF(100, 0, 140, 20)),
				new SearchHilight(attrs, "cd", true).getRects());
		assertEquals(Arrays.asList(new RectF(100, 0, 140, 20)), new SearchHilight(attrs, "cd", false).getRects());
		// No match gives an empty list, not null.
		assertTrue(new SearchHilight(attrs, "x", true).getRects().isEmpty());
	}
}
