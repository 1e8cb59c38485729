/*
 * Animates a view's real layout width and height, not a drawn scale, between two multiples of its
 * size, and requests a new layout on each frame. The multiples apply to the size given to
 * initialize, so the from and to sizes are fixed when the animation starts.
 */
package jp.co.sydatra.base.ebook.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FrameScaleAnimation extends Animation {

    private final View mView;

    private final float toScaleX;
    private final float toScaleY;

    private final float fromScaleX;
    private final float fromScaleY;

    private float mToWidth;

    private float mToHeight;

    private float mFromWidth;

    private float mFromHeight;

    public FrameScaleAnimation(View view, float fromX, float toX, float fromY, float toY) {
        mView = view;
        fromScaleX = fromX;
        fromScaleY = fromY;
        toScaleX = toX;
        toScaleY = toY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // For example, with width 200, fromX 1 and toX 0.5, the width goes from 200 to 100, and at
        // interpolatedTime 0.5 it is 150.
        mToWidth = width * toScaleX;
        mToHeight = height * toScaleY;
        mFromWidth = width * fromScaleX;
        mFromHeight = height * fromScaleY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        float toHeight = mToHeight, fromHeight = mFromHeight;
        float toWidth = mToWidth, fromWidth = mFromWidth;

        final ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        // The int cast truncates toward zero, so sizes move in whole pixels.
        layoutParams.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        layoutParams.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);

        // Changing the LayoutParams fields alone does not re-measure the view. This call makes
        // each frame's size take effect.
        mView.requestLayout();
    }
}
