/*
 * Implements all three Animation.AnimationListener callbacks as empty methods, so a subclass
 * overrides only the ones it needs. Being abstract, it is only used through a subclass.
 */
package jp.co.sydatra.base.ebook.view.util;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener whose callbacks do nothing unless overridden.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
