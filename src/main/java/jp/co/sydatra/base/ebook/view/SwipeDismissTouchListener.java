/*
 * Turns the touches on one view into a sideways swipe that either throws the view out or slides it
 * back. ACTION_DOWN asks the callbacks whether the token may be dismissed, and only then starts a
 * VelocityTracker; every later case is skipped while that tracker is null. Moves past the slop
 * turn on mSwiping, after which the view is translated and faded. ACTION_UP decides by distance or
 * by fling, and ACTION_UP and ACTION_CANCEL both end with reset, which frees the tracker and
 * clears mSwiping for the next gesture.
 */
package jp.co.sydatra.base.ebook.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be dismissed by swiping it sideways. The view follows the finger and fades; let go
 * past half its width (or flung fast enough the same way) it slides out and the callbacks'
 * onDismiss is called, otherwise it slides back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * Asked before a swipe starts, and told when the view has been swiped away.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, String token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The system's minimum fling speed is taken sixteen times over, so only a hard fling
        // dismisses a view that has not been dragged past half its width.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Moves are taken relative to the screen, as the view itself moves under the finger.
        motionEvent.offsetLocation(mView.getTranslationX(), 0);

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                    // Taken, so that the moves come here; a child that takes the touch keeps it.
                    return true;
                }
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // A swipe starts only when the finger has moved sideways past the slop and less
                // than half as far vertically: with slop 8 and dx 20, dy 9 starts one and dy 11
                // does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // From here the parent gets no chance to take the gesture over, for instance
                    // as a scroll.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);
                    // The children get a cancel, so none of them takes the swipe as a click.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // Width is at least 1 so the fade never divides by zero before layout; the
                    // view is fully clear at half its width out, and dx 100 on a 400 px view gives
                    // alpha 0.5.
                    int width = Math.max(mView.getWidth(), 1);
                    mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // Velocities come out in pixels per second, capped at the system's maximum fling
                // speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocityX = mVelocityTracker.getXVelocity();
                boolean dismiss = false;
                boolean dismissRight = false;
                if (Math.abs(deltaX) > mView.getWidth() / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mSwiping && mMinFlingVelocity <= Math.abs(velocityX)
                        && Math.abs(velocityX) > Math.abs(mVelocityTracker.getYVelocity())
                        && (velocityX < 0) == (deltaX < 0)) {
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    // The view is left shifted one width out and transparent; onDismiss is called
                    // only when this slide has finished.
                    mView.animate()
                            .translationX(dismissRight ? mView.getWidth() : -mView.getWidth())
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mCallbacks.onDismiss(mView, mToken);
                                }
                            });
                } else if (mSwiping) {
                    cancelSwipe();
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    break;
                }
                cancelSwipe();
                reset();
                break;
        }
        // Moves that are not a swipe, and every up and cancel, return false and so are not
        // consumed here.
        return false;
    }

    private void cancelSwipe() {
        // The listener is cleared because a ViewPropertyAnimator keeps its listener between
        // animations; otherwise a dismiss listener set earlier would call onDismiss when the view
        // slides back.
        mView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mSwiping = false;
    }
}
