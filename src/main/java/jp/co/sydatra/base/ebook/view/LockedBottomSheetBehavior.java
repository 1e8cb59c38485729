/*
 * A BottomSheetBehavior that can be frozen. While it is locked, touch interception and touch
 * handling are blocked, along with nested scroll start, pre-scroll, stop and pre-fling, so drags
 * and nested scrolling cannot move the sheet. When unlocked, each call goes to the superclass
 * unchanged. setState is not overridden, so state changes made in code still apply while locked.
 * It starts unlocked.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockedBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private boolean mLocked = false;

    public LockedBottomSheetBehavior() {
        super();
    }

    /**
     * The constructor CoordinatorLayout uses when the behavior is named in layout XML.
     */
    public LockedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // The short-circuit skips super entirely while locked, so the base drag tracking never
        // sees the event, and returning false leaves the event for the child views.
        return !mLocked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !mLocked && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        // Returning false here means the behavior gets no more nested scroll callbacks for that
        // gesture. The pre-scroll and stop guards below cover a gesture that began before locking.
        return !mLocked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx,
                                  int dy, int[] consumed, int type) {
        if (!mLocked) {
            // While locked, the consumed array is left untouched, so the scrolling child keeps the
            // whole distance.
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {
        if (!mLocked) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target,
                                    float velocityX, float velocityY) {
        return !mLocked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    /**
     * Takes effect from the next touch or scroll event. It does not change the sheet's state or
     * position.
     */
    public void setLocked(boolean locked) {
        mLocked = locked;
    }
}
