/*
 * Scrolls a layer by moving the origin of its bounds while keeping their size. Each animate method
 * sets the new bounds directly. Each scroll method runs the matching animate call inside a
 * transaction with animation disabled, so the move is not animated.
 */
package jp.co.sydatra.ebook.core.view.layer;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.generic.NopLayer;

public class ContainerLayer extends NopLayer {
	// ///////////////////////////////////////////////////////////////////////////
	// スクロール系
	// ///////////////////////////////////////////////////////////////////////////

	public void scrollTo(float x, float y) {
		AnimationTransaction.begin().setAnimationEnabled(false);
		animateTo(x, y);
		AnimationTransaction.commit();
	}

	public void animateTo(float x, float y) {
		Rect2 rect = getBounds();
		rect = new Rect2(new Point2(x, y), rect.getSize());
		setBounds(rect);
	}

	public void scrollCenterTo(float x, float y, float scale) {
		AnimationTransaction.begin().setAnimationEnabled(false);
		animateCenterTo(x, y, scale);
		AnimationTransaction.commit();
	}

	public void animateCenterTo(float x, float y, float scale) {
		Size2 size = getBounds().getSize();
		// Puts point (x, y) at the center of a view shown at the given scale; e.g. width 800,
		// scale 2 and x 1000 give origin x 1000 - 800/2/2 = 800.
		Rect2 rect = new Rect2(new Point2(x - size.getWidth() / 2 / scale, y - size.getHeight() / 2 / scale), size);
		setBounds(rect);
	}

	public Point2 getScrollPoint() {
		return getBounds().getOrigin();
	}
}
