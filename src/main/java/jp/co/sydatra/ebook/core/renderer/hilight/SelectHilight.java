/*
 * Picks the attributes between two page-and-index offsets by walking them in order with a selected
 * flag. The flag turns on at the start offset, and the loop breaks once an attribute lies past the
 * end offset. The continuation flags let a selection that spans pages cover this page from its
 * first attribute or through its last.
 */
package jp.co.sydatra.ebook.core.renderer.hilight;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;

/**
 * The text selection on one page. It takes the same characters that
 * TextHilightManager.releaseTextPoint returns as the selected string.
 */
public class SelectHilight extends Hilight
{
	public static final Color HILIGHT_SELECT_COLOR = Color.fromArgb32(0x34AA40DC);

	/**
	 * Offsets hold a page number in the upper 32 bits and a character index in the lower 32.
	 *
	 * @param continuousPre the selection began on an earlier page, so this page is selected from
	 *            its first character
	 * @param continuousPost the selection goes on to a later page, so this page is selected to its
	 *            last character
	 */
	public SelectHilight(ArrayList<TextAttribute> attrs, long start, long end, boolean continuousPre,
			boolean continuousPost, boolean isPdf)
	{
		super(HILIGHT_SELECT_COLOR);

		// The lower 32 bits give the index and the upper 32 the page, so 0x0000000300000010 gives
		// page 3, index 16. The unsigned shift keeps a large page value from turning negative.
		final long startIdx = start & 0xffffffffL;
		final long startPage = start >>> 32;
		final long endIdx = end & 0xffffffffL;
		final long endPage = end >>> 32;

		List<RectF> rects = new ArrayList<RectF>();
		// With continuousPre set, every attribute counts from the first one on.
		boolean selected = continuousPre;
		for (TextAttribute a : attrs)
		{
			long offset = a.getOffset();
			long idx = offset & 0xffffffffL;
			long page = offset >>> 32;
			if (isPdf)
			{
				if (!selected)
				{
					if (continuousPre || (page == startPage && idx >= startIdx))
						selected = true;
				}
				// An attribute whose index equals endIdx is still selected, so the end offset is
				// inclusive. The break ends selection only on the end page.
				if (!continuousPost && selected && page == endPage && idx > endIdx)
				{
					break;
				}
			}
			else
			{
				// Outside PDF, the selection starts only at an attribute on the start page whose
				// index has reached startIdx.
				if (!selected && page == startPage && idx >= startIdx)
				{
					selected = true;
				}
				if (!continuousPost && selected && page == endPage && idx > endIdx)
				{
					break;
				}
			}

			if (selected)
			{
				rects.add(new RectF(a.getClipRect()));
			}
		}
		addMergedRects(rects);
	}
}
