/*
 * Reads a colour state list from XML or from the setters into mTint and turns it into a colour
 * filter for the current drawable state; each state change runs updateTint again, so the filter
 * follows pressed or selected.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.sydatra.base.ebook.R;

/**
 * ImageView whose image is tinted with a colour state list (attribute tint). The colour follows
 * the view's state, e.g. selected or pressed. A null tint shows the image as it is.
 */
public class TintableImageView extends ImageView {

    private ColorStateList mTint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, 0);
        mTint = a.getColorStateList(R.styleable.TintableImageView_tint);
        a.recycle();
        // Needed here, because without it the filter would stay cleared until the first state
        // change.
        updateTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    public void setTintList(ColorStateList tint) {
        mTint = tint;
        updateTint();
    }

    public void setTintColor(int color) {
        // Gives one colour for every state, and still goes through setTintList so later state
        // changes keep it.
        setTintList(ColorStateList.valueOf(color));
    }

    private void updateTint() {
        // drawableStateChanged runs from the super constructor, before mTint is read.
        if (mTint == null) {
            clearColorFilter();
        } else {
            // A state with no entry in the list falls back to the default colour; SRC_IN keeps the
            // image's alpha and replaces its colour.
            setColorFilter(mTint.getColorForState(getDrawableState(), mTint.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        }
    }
}
