/*
 * Turns an annotation's start and end offsets into highlight rectangles. It walks the text
 * attributes in order and selects those inside the range. Each run of selected character clip
 * rects that share a column or row is merged into one rect, which is added to the inherited path
 * and rect list. Underline annotations shrink each merged run into a thin strip, and the same flag
 * decides the rendering color.
 */
package jp.co.sydatra.ebook.core.renderer.hilight;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.ebook.core.common.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;

public class AnnotationHilight extends Hilight
{
	protected final HBAnnotation mAnnotation;

	protected final ArrayList<RectF> mTextRects = new ArrayList<RectF>();

	public AnnotationHilight(List<TextAttribute> attrs, HBAnnotation annotation, boolean multi)
	{
		super(Color.fromArgb32(annotation.getDrawColor()));
		mAnnotation = annotation;

		long sxy = annotation.getStartIndex();
		long exy = annotation.getEndIndex();
		boolean uline = annotation.isUnderLine();

		// Offsets pack two 32-bit parts: the upper half is compared as the row key and the lower
		// half as the position within it; e.g. (3L << 32) | 5 gives sy = 3, sx = 5.
		final long sx = sxy & 0x00000000FFFFFFFFL;
		final long sy = (sxy & 0xFFFFFFFF00000000L) >>> 32;
		final long ex = exy & 0x00000000FFFFFFFFL;
		final long ey = (exy & 0xFFFFFFFF00000000L) >>> 32;

		ArrayList<RectF> textRects = new ArrayList<RectF>();
		RectF r = new RectF();
		boolean stop = false;
		boolean done = false;
		for (TextAttribute a : attrs)
		{
			long tosxy = a.getOffset();
			long toy = (tosxy & 0xFFFFFFFF00000000L) >>> 32;
			// In multi mode, selection begins at the first attribute whose upper part equals sy,
			// regardless of x. The flag done marks the first later attribute whose upper part
			// equals ey, and that attribute is still added before the loop breaks.
			if (multi)
			{
				if (stop)
				{
					if (toy == ey)
						done = true;
				}
				else
				{
					if (toy == sy)
						stop = true;
				}
			}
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
				// Ends the loop at the first selected attribute past ex on row ey; later
				// attributes are not examined.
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
					// The run grows only to the right and down; e.g. (0,0,10,20) followed by
					// (10,0,20,20) gives (0,0,20,20).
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
						if (uline)
						{
							// A run narrower than it is tall becomes a 5-unit strip to its right,
							// otherwise a strip below it; e.g. (10,20,110,40) becomes
							// (10,40,110,45).
							if (r.width() < r.height())
							{
								r.left = r.right;
								r.right += 5;
							}
							else
							{
								r.top = r.bottom;
								r.bottom += 5;
							}
						}
						mPath.addRect(r, Path.Direction.CW);
						mRects.add(r);
					}
					r = new RectF(rr);
				}
				if (done)
					break;
			}
			else
			{
				if (!r.isEmpty())
				{
					if (uline)
					{
						if (r.width() < r.height())
						{
							r.left = r.right;
							r.right += 5;
						}
						else
						{
							r.top = r.bottom;
							r.bottom += 5;
						}
					}
					mPath.addRect(r, Path.Direction.CW);
					mRects.add(r);
				}
				r = new RectF();
			}
		}
		if (!r.isEmpty())
		{
			if (uline)
			{
				if (r.width() < r.height())
				{
					r.left = r.right;
					r.right += 5;
				}
				else
				{
					r.top = r.bottom;
					r.bottom += 5;
				}
			}
			mPath.addRect(r, Path.Direction.CW);
			mRects.add(r);
		}

		mTextRects.addAll(textRects);
	}

	@Override
	protected Color getRenderingColor()
	{
		// Non-underline highlights fill with the same RGB at 0.3 alpha, while underlines draw at
		// full color.
		if (!mAnnotation.isUnderLine())
			return new Color(mColor.getR(), mColor.getG(), mColor.getB(), 0.3f);
		else
			return mColor;
	}

	public HBAnnotation getAnnotation()
	{
		return mAnnotation;
	}

    public List<RectF> getTextRects()
    {
    	return mTextRects;
    }
}
