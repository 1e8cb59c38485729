/*
 * Finds every non-overlapping occurrence of the search text in the page's text attributes and
 * turns each occurrence into merged rectangles. All characters are first flattened into one
 * string, with a parallel list naming the attribute each character came from. The string is then
 * scanned with indexOf, and each match collects the clip rectangle of every attribute it touches.
 */
package jp.co.sydatra.ebook.core.renderer.hilight;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;

/**
 * Marks every occurrence of the search text among the page's characters. An occurrence may run
 * over several text attributes; occurrences do not overlap.
 */
public class SearchHilight extends Hilight
{
	public static final Color HILIGHT_SEARCH_COLOR = Color.fromArgb32(0x66FFD700);

	public SearchHilight(ArrayList<TextAttribute> attrs, String searchText, boolean caseInsensitive)
	{
		super(HILIGHT_SEARCH_COLOR);
		// Null or empty search text leaves the highlight with no rectangles; an empty key would
		// match at every position without ever advancing.
		if (searchText == null || searchText.length() == 0)
		{
			return;
		}

		// The page text, with the attribute each character came from.
		StringBuilder text = new StringBuilder();
		List<TextAttribute> owners = new ArrayList<TextAttribute>();
		for (TextAttribute a : attrs)
		{
			char[] chars = a.getTextChars();
			if (chars == null)
			{
				continue;
			}
			for (char c : chars)
			{
				// Lowercasing one char at a time keeps exactly one owner entry per appended
				// character, so an index into text is also an index into owners.
				text.append(caseInsensitive ? Character.toLowerCase(c) : c);
				owners.add(a);
			}
		}
		String key = caseInsensitive ? searchText.toLowerCase() : searchText;

		int from = 0;
		int found;
		while ((found = text.indexOf(key, from)) >= 0)
		{
			List<RectF> rects = new ArrayList<RectF>();
			TextAttribute last = null;
			// Only the previous owner is compared, so a match whose characters come from
			// attributes A, A, B gives A's rectangle and then B's.
			for (int i = found; i < found + key.length(); i++)
			{
				// An attribute holding several characters gives its rect once.
				if (owners.get(i) != last)
				{
					last = owners.get(i);
					// The copy keeps the attribute's own clip rect apart from whatever
					// addMergedRects does with the rectangle.
					rects.add(new RectF(last.getClipRect()));
				}
			}
			addMergedRects(rects);
			// The next search starts after the whole match, so the key "aa" in "aaaa" matches at 0
			// and 2 but not at 1.
			from = found + key.length();
		}
	}
}
