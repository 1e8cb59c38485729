/*
 * IndicatorSeekBar that can run right to left; setReverse stores the flag for isReverse and passes
 * it to the library's setR2L, so both stay in step when it is changed only through setReverse.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.warkiz.widget.IndicatorSeekBar;

/**
 * 左右の向きを反転できるSeekBar
 */
public class ReversibleSeekBar extends IndicatorSeekBar {

    private boolean mReverse = false;

    public ReversibleSeekBar(Context context) {
        super(context);
    }

    public ReversibleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReversibleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReverse(boolean reverse) {
        mReverse = reverse;
        setR2L(reverse);
    }

    public boolean isReverse() {
        return mReverse;
    }
}
