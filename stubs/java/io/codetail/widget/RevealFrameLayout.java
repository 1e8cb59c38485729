// Stand-in for io.codetail.widget.RevealFrameLayout (not served by a registry): a FrameLayout
// that, while a circular reveal of one of its children runs, draws that child clipped to the
// growing circle (see io.codetail.animation.ViewAnimationUtils).
package io.codetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout {

    private final Path mRevealPath = new Path();
    private View mRevealTarget;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clips the child to a circle around (centerX, centerY) in the child's coordinates; a null
     * child ends the clipping.
     */
    public void setRevealClip(View child, float centerX, float centerY, float radius) {
        mRevealTarget = child;
        mCenterX = centerX;
        mCenterY = centerY;
        mRadius = radius;
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != mRevealTarget) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int save = canvas.save();
        mRevealPath.reset();
        mRevealPath.addCircle(child.getX() + mCenterX, child.getY() + mCenterY, mRadius,
                Path.Direction.CW);
        canvas.clipPath(mRevealPath);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }
}
