/*
 * Holds a copied color plus the rects and path that subclasses fill, and renders each rect as a
 * solid color block through a rendering context. Subclasses change the fill by overriding
 * getRenderingColor, which hilightRects calls once per rect.
 */
package jp.co.sydatra.ebook.core.renderer.hilight;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.MutableRect2;
import jp.co.sydatra.animation.layer.generic.GenericLayer;

public class Hilight
{
	protected final Color mColor;

	protected final Path mPath = new Path();

	protected final ArrayList<RectF> mRects = new ArrayList<RectF>();

	public Hilight(Color color)
	{
		mColor = new Color(color);
	}

	public void hilightRects(GenericLayer.RenderingContext rc)
	{
		// One MutableRect2 is reused for every rect, converting RectF edges to an origin plus
		// width and height.
		MutableRect2 r = new MutableRect2();
		for (RectF rect : mRects)
		{
			rc.renderColor(getRenderingColor(), r.setValues(rect.left, rect.top, rect.width(), rect.height()));
		}
	}

	/**
	 * Returns the live list, not a copy, so callers see and can change the stored rects.
	 */
	public List<RectF> getRects()
	{
		return mRects;
	}

	protected Color getRenderingColor()
	{
		return mColor;
	}

	/**
	 * Merges character rects into runs as AnnotationHilight does: a rect in the run's column or row
	 * grows the run toward right/bottom, any other rect starts a new run.
	 */
	protected void addMergedRects(List<RectF> rects)
	{
		RectF r = new RectF();
		for (RectF rr : rects)
		{
			if (r.isEmpty())
			{
				r = new RectF(rr);
			}
			else if ((rr.left == r.left && rr.right == r.right) || (rr.top == r.top && rr.bottom == r.bottom))
			{
				r.union(rr.right, rr.bottom);
			}
			else
			{
				mPath.addRect(r, Path.Direction.CW);
				mRects.add(r);
				r = new RectF(rr);
			}
		}
		if (!r.isEmpty())
		{
			mPath.addRect(r, Path.Direction.CW);
			mRects.add(r);
		}
	}
}
