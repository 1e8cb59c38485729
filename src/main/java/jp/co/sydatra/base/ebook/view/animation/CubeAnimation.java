/*
 * Draws one half of a cube turn: two of these animations in the same direction, one built with
 * enter true and one with false, turn the two views about their common edge. applyTransformation
 * rotates with a reused Camera about an edge pivot. It also shifts the view by its width or height
 * times the share of the turn, using the size saved in initialize. fading optionally changes alpha
 * along the way, and create sets the duration while fading returns the same animation for
 * chaining.
 */
package jp.co.sydatra.base.ebook.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view like a face of a cube: the entering view turns in from one side while the leaving
 * one turns out on the other, both about their shared edge. Optionally the views fade as well.
 */
public class CubeAnimation extends Animation {
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;

    private final int mDirection;
    private final boolean mEnter;
    private final Camera mCamera = new Camera();
    private boolean mFading = false;
    private float mStartAlpha = 1.0f;
    private float mEndAlpha = 1.0f;
    /**
     * Set by initialize; until then the pivot and shift are computed from 0.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * @param direction UP, DOWN, LEFT or RIGHT: the way the views move
     * @param enter     true for the entering view
     * @param duration  in ms
     */
    public static CubeAnimation create(int direction, boolean enter, long duration) {
        CubeAnimation animation = new CubeAnimation(direction, enter);
        animation.setDuration(duration);
        return animation;
    }

    private CubeAnimation(int direction, boolean enter) {
        mDirection = direction;
        mEnter = enter;
    }

    /**
     * The entering view fades from startAlpha to endAlpha, the leaving one back from endAlpha to
     * startAlpha.
     */
    public CubeAnimation fading(float startAlpha, float endAlpha) {
        mFading = true;
        mStartAlpha = startAlpha;
        mEndAlpha = endAlpha;
        return this;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Share of the turn still to come (entering) or already made (leaving), 0 to 1.
        float progress = mEnter ? 1.0f - interpolatedTime : interpolatedTime;
        // Entering views come from the side the views move away from.
        float side = mEnter ? -1.0f : 1.0f;
        boolean vertical = mDirection == UP || mDirection == DOWN;
        float sign = (mDirection == DOWN || mDirection == RIGHT) ? 1.0f : -1.0f;

        float pivotX = mWidth / 2.0f;
        float pivotY = mHeight / 2.0f;
        float dx = 0.0f;
        float dy = 0.0f;
        // Each view turns about the edge it shares with the other view.
        if (vertical) {
            pivotY = (sign * side > 0) ? 0.0f : mHeight;
            dy = sign * side * mHeight * progress;
        } else {
            // For LEFT entering on a 400 px wide view, sign and side are both -1, so the pivot is
            // the left edge and the view starts 400 px to the right, turned 90 degrees; the
            // leaving view turns about its right edge and ends 400 px to the left.
            pivotX = (sign * side > 0) ? 0.0f : mWidth;
            dx = sign * side * mWidth * progress;
        }
        float degrees = 90.0f * progress * sign * side;

        Matrix matrix = t.getMatrix();
        // save and restore keep the shared Camera unrotated, so each frame starts from the same
        // state.
        mCamera.save();
        if (vertical) {
            mCamera.rotateX(-degrees);
        } else {
            mCamera.rotateY(degrees);
        }
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moving the pivot to the origin before the rotation and back after it makes the turn
        // happen about the edge; dx and dy are added after that.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX + dx, pivotY + dy);

        // Without fading the alpha is left untouched.
        if (mFading) {
            float alpha = mEnter ? mStartAlpha + (mEndAlpha - mStartAlpha) * interpolatedTime
                    : mEndAlpha + (mStartAlpha - mEndAlpha) * interpolatedTime;
            t.setAlpha(alpha);
        }
    }
}
