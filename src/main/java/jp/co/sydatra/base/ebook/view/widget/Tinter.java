/*
 * Static helpers that colour a drawable, a view's background or an image view; for image views the
 * code chooses between TintableImageView's state list and a plain colour filter.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints drawables and image views with one colour.
 */
public final class Tinter {

    private Tinter() {
    }

    /**
     * Returns a tinted copy of the drawable, so that other users of the same resource keep
     * their colour. A null drawable gives null.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // DrawableCompat.wrap lets setTint work on API levels older than native drawable tinting.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    /**
     * Tints an image view, or the background of any other view.
     */
    public static void tintView(View view, int color) {
        if (view instanceof ImageView) {
            tintImageView((ImageView) view, color);
        } else if (view != null) {
            // A view without a background gets null back from tintDrawable, so it keeps having
            // none.
            view.setBackground(tintDrawable(view.getBackground(), color));
        }
    }

    /**
     * Tints the image of the view; a null color clears the tint.
     */
    public static void tintImageView(ImageView view, Integer color) {
        // A TintableImageView is tinted through its state list, because a colour filter set on it
        // directly would be replaced by updateTint at its next state change.
        if (view instanceof TintableImageView) {
            if (color == null) {
                clearTintView((TintableImageView) view);
            } else {
                ((TintableImageView) view).setTintColor(color);
            }
        } else if (color == null) {
            view.clearColorFilter();
        } else {
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void clearTintView(TintableImageView view) {
        view.setTintList(null);
    }
}
