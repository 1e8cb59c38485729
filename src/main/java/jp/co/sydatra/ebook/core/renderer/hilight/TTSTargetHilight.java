/*
 * Highlights the text between two packed offsets with a fixed color. It uses the same selection
 * and column-or-row merging as the annotation highlight, but without multi mode or underline
 * strips. Merged runs go to the inherited path and rect list, and every selected clip rect is also
 * kept unmerged in mTextRects.
 */
package jp.co.sydatra.ebook.core.renderer.hilight;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;

public class TTSTargetHilight extends Hilight
{
	public static final Color HILIGHT_SELECT_COLOR = Color.fromArgb32(0x34AA40DC);

	protected final ArrayList<RectF> mTextRects = new ArrayList<RectF>();

	public TTSTargetHilight(List<TextAttribute> attrs, long sxy, long exy)
	{
		super(HILIGHT_SELECT_COLOR);

		// The upper 32 bits give the row key and the lower 32 bits the position. Selection starts
		// at row sy, position sx or later, and ends before the first attribute on row ey past ex.
		final long sx = sxy & 0x00000000FFFFFFFFL;
		final long sy = (sxy & 0xFFFFFFFF00000000L) >>> 32;
		final long ex = exy & 0x00000000FFFFFFFFL;
		final long ey = (exy & 0xFFFFFFFF00000000L) >>> 32;

		ArrayList<RectF> textRects = new ArrayList<RectF>();
		RectF r = new RectF();
		boolean stop = false;
		for (TextAttribute a : attrs)
		{
			long tosxy = a.getOffset();
			long toy = (tosxy & 0xFFFFFFFF00000000L) >>> 32;
			long tox = tosxy & 0x00000000FFFFFFFFL;

			if (!stop)
			{
				if (toy == sy)
				{
					if (tox >= sx)
					{
						stop = true;
					}
				}
			}
			if (stop)
			{
				if (toy == ey && tox > ex)
				{
					break;
				}
			}

			if (stop)
			{
				RectF rr = new RectF(a.getClipRect());
				textRects.add(rr);
				if (r.isEmpty())
				{
					r = new RectF(rr);
				}
				else if (rr.left == r.left && rr.right == r.right)
				{
					r.union(rr.right, rr.bottom);
				}
				else if (rr.top == r.top && rr.bottom == r.bottom)
				{
					r.union(rr.right, rr.bottom);
				}
				else
				{
					if (!r.isEmpty())
					{
						mPath.addRect(r, Path.Direction.CW);
						mRects.add(r);
					}
					r = new RectF(rr);
				}
			}
			else
			{
				if (!r.isEmpty())
				{
					mPath.addRect(r, Path.Direction.CW);
					mRects.add(r);
				}
				r = new RectF();
			}
		}
		// Flushes the final run, since the loop only emits a run when a non-matching rect follows
		// it.
		if (!r.isEmpty())
		{
			mPath.addRect(r, Path.Direction.CW);
			mRects.add(r);
		}

		mTextRects.addAll(textRects);
	}
}
