/*
 * Builds a link highlight in one fixed translucent colour that carries the link's href. It starts
 * from one rectangle, and addAnchorRect can add more later.
 */
package jp.co.sydatra.ebook.core.renderer.hilight;

import android.graphics.Path;
import android.graphics.RectF;

import jp.co.sydatra.animation.graphics.Color;

/**
 * The tap area of a link. It is drawn while the link is pressed.
 */
public class AnchorHilight extends Hilight
{
	public static final Color HILIGHT_ANCHOR_COLOR = Color.fromArgb32(0x40000000);

	private final String mHref;

	public AnchorHilight(RectF rect, String href)
	{
		super(HILIGHT_ANCHOR_COLOR);
		mHref = href;
		addAnchorRect(rect);
	}

	public void addAnchorRect(RectF rect)
	{
		// Each rectangle goes into both the inherited path and the inherited list, so the two
		// always hold the same areas.
		mPath.addRect(rect, Path.Direction.CW);
		mRects.add(rect);
	}

	public String getHref()
	{
		return mHref;
	}
}
