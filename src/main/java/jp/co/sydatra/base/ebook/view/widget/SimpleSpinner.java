/*
 * Keeps a click listener of its own and sends taps to it through performClick, so the drop-down
 * opens only when no listener has been set.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that only shows its selected item. A tap goes to its click listener (the menus open
 * their own sub menu there) instead of the drop-down; AdapterView itself refuses click listeners.
 */
public class SimpleSpinner extends Spinner {

    private OnClickListener mOnClickListener;

    public SimpleSpinner(Context context) {
        super(context);
    }

    public SimpleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the listener without passing it to super, since AdapterView throws on
     * setOnClickListener; passing null removes it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * With a listener the drop-down is skipped, and true reports the click as handled.
     */
    @Override
    public boolean performClick() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
            return true;
        }
        return super.performClick();
    }
}
