/*
 * Loads the compound drawables named by the view's own attributes through AppCompatResources, so
 * vector resources load on older API levels. It then optionally tints all four and sets them at
 * their intrinsic sizes.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import jp.co.sydatra.base.ebook.R;

/**
 * TextView whose compound drawables (drawableLeft/Top/Right/Bottom) may be vector drawables,
 * optionally tinted with drawableTint.
 */
public class VectorDrawableTextView extends TextView {

    public VectorDrawableTextView(Context context) {
        super(context);
    }

    public VectorDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VectorDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VectorDrawableTextView, defStyleAttr, 0);
        // Attributes that are not set keep the compound drawables TextView itself read.
        Drawable[] drawables = getCompoundDrawables();
        // The order must match getCompoundDrawables (left, top, right, bottom), since the loop
        // writes drawables[i] by this index.
        int[] indexes = {
                R.styleable.VectorDrawableTextView_drawableLeft,
                R.styleable.VectorDrawableTextView_drawableTop,
                R.styleable.VectorDrawableTextView_drawableRight,
                R.styleable.VectorDrawableTextView_drawableBottom
        };
        // hasValue, not the default 0, decides whether to tint, so an explicit colour whose value
        // is 0 is still applied.
        boolean hasTint = a.hasValue(R.styleable.VectorDrawableTextView_drawableTint);
        int tint = a.getColor(R.styleable.VectorDrawableTextView_drawableTint, 0);
        for (int i = 0; i < indexes.length; i++) {
            int resId = a.getResourceId(indexes[i], 0);
            if (resId != 0) {
                drawables[i] = AppCompatResources.getDrawable(context, resId);
            }
            if (hasTint) {
                // Also tints drawables that TextView set from its own attributes; an empty slot
                // stays null through tintDrawable.
                drawables[i] = Tinter.tintDrawable(drawables[i], tint);
            }
        }
        a.recycle();
        // Intrinsic bounds are needed because a freshly loaded drawable has empty bounds and would
        // not be drawn.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
