/*
 * A ViewPager whose pages cannot be changed by touch: touch events are never consumed, and
 * interception is also skipped while the lock flag is set. The lock flag is static, so toggling it
 * affects every instance at once. Left D-pad presses with no focus target to the left are
 * swallowed.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    private int mSwipeLockVelocity;

    /**
     * Starts locked; because the field is static, setSwipeLocked changes the behaviour of all
     * pagers together.
     */
    private static boolean mSwipeLocked = true;

    public LockableViewPager(Context context){
        super(context);
        // One fifth of the platform's maximum fling velocity, scaled for screen density.
        mSwipeLockVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity() / 5;
    }

    public LockableViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        mSwipeLockVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity() / 5;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mSwipeLocked) {
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Always returning false means the pager never handles drags itself, so touch swipes stay off
     * even when mSwipeLocked is false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
            // 左右スワイプ無効
            return false;

    }

    public void setSwipeLockVelocity(int mSwipeLockVelocity) {
        this.mSwipeLockVelocity = mSwipeLockVelocity;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                View currentFocused = findFocus();
                View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, View.FOCUS_LEFT);
                // Consuming the key when nothing is focusable to the left keeps ViewPager's own
                // arrow-key handling from moving to the previous page.
                if (nextFocused == null) return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public static void setSwipeLocked(boolean mSwipeLocked) {
        LockableViewPager.mSwipeLocked = mSwipeLocked;
    }
}
