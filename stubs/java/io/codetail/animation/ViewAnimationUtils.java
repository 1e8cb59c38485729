// Stand-in for io.codetail.animation.ViewAnimationUtils (not served by a registry): a circular
// reveal drawn by the view's RevealFrameLayout parent. A view with another parent is shown
// without clipping while the animator runs.
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import io.codetail.widget.RevealFrameLayout;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * (centerX, centerY) is in the view's own coordinates; the radius goes from startRadius to
     * endRadius over the animator's run.
     */
    public static Animator createCircularReveal(final View view, final int centerX,
            final int centerY, float startRadius, float endRadius) {
        ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
        if (!(view.getParent() instanceof RevealFrameLayout)) {
            return animator;
        }
        final RevealFrameLayout parent = (RevealFrameLayout) view.getParent();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                parent.setRevealClip(view, centerX, centerY, (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                parent.setRevealClip(view, centerX, centerY, startRadius);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                parent.setRevealClip(null, 0, 0, 0);
            }
        });
        return animator;
    }
}
