/*
 * A RecyclerView layout manager that keeps one float scroll position, counted in items, and
 * rebuilds every visible view from it on each layout or scroll. onLayoutChildren measures the item
 * at the last position to get the shared item height, applies any pending scrollToPosition and
 * clamps the position. scrollVerticallyBy turns pixels into items. Both end in fill, which places
 * each item at getItemTop of its offset from the scroll position.
 */
package jp.co.sydatra.base.ebook.view.widget.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays its items out as a vertical stack along an arc: the item t places after the scroll
 * position has its top at (itemInterval * t)^2, so the items at the top of the view lie close
 * together and open out towards the bottom. Items scrolled past the top pile up at the top.
 * Later positions are drawn over earlier ones; scrolling to the last position brings the last
 * item to the bottom of the view.
 */
public class LArcStackLayoutManager extends RecyclerView.LayoutManager {

    /** Square root of the distance in px between the first two items shown. */
    private float mItemInterval = 1.0f;

    /** Scroll position in items: the position whose top is at the top of the view. */
    private float mScrollPosition = 0.0f;

    /**
     * Set by scrollToPosition and read once by the next onLayoutChildren, which resets it.
     */
    private int mPendingPosition = RecyclerView.NO_POSITION;

    /** Height of an item, taken from the last item measured. */
    private int mItemHeight = 0;

    /**
     * Size the view will have after a rotation. It is used while the view still has the width it
     * had when the size was given, that is until the view is laid out at its new size.
     */
    private int mRotatedWidth = 0;
    private int mRotatedHeight = 0;
    private int mWidthBeforeRotation = -1;

    public LArcStackLayoutManager(Context context) {
    }

    public void setItemInterval(float interval) {
        mItemInterval = interval;
        requestLayout();
    }

    /**
     * Records the current width so that isRotating can tell when a layout at the new width
     * arrives; a width of 0 turns the rotated size off.
     */
    public void setRotatedSize(int width, int height) {
        mRotatedWidth = width;
        mRotatedHeight = height;
        mWidthBeforeRotation = getWidth();
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            mScrollPosition = 0.0f;
            return;
        }
        // This item is only measured, not added. Every item is taken to have this height, and the
        // height must be known before getFrontDistance is used below.
        View last = recycler.getViewForPosition(count - 1);
        measureItem(last);
        mItemHeight = getDecoratedMeasuredHeight(last);
        recycler.recycleView(last);

        if (mPendingPosition != RecyclerView.NO_POSITION) {
            // The requested item is brought to the front, the bottom of the view.
            mScrollPosition = mPendingPosition - getFrontDistance();
            mPendingPosition = RecyclerView.NO_POSITION;
        }
        mScrollPosition = Math.max(0.0f, Math.min(mScrollPosition, getMaxScrollPosition()));
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || dy == 0) {
            return 0;
        }
        float unit = getUnit();
        // getUnit gives px per item, so with interval 10 (100 px per item) a dy of 50 moves 0.5
        // items; after clamping, consumed is the distance really moved, which tells RecyclerView
        // an edge was reached.
        float position = Math.max(0.0f, Math.min(mScrollPosition + dy / unit, getMaxScrollPosition()));
        int consumed = Math.round((position - mScrollPosition) * unit);
        mScrollPosition = position;
        fill(recycler);
        return consumed;
    }

    /**
     * Top of an item t places after the scroll position, relative to the top of the view.
     */
    public int getItemTop(float t) {
        if (t <= 0.0f) {
            return 0;
        }
        float y = mItemInterval * t;
        // With interval 10, t of 1 gives 100, t of 2 gives 400 and t of 0.5 gives 25; a negative t
        // gives 0, which piles items scrolled past onto the top.
        return Math.round(y * y);
    }

    private float getUnit() {
        return Math.max(1.0f, mItemInterval * mItemInterval);
    }

    /**
     * Distance in items from the scroll position at which an item ends at the bottom of the view.
     */
    private float getFrontDistance() {
        int space = getLayoutHeight() - getPaddingTop() - getPaddingBottom() - mItemHeight;
        if (space <= 0) {
            return 0.0f;
        }
        // Inverts getItemTop for the free space: height 1000, no padding and item height 100 give
        // space 900, sqrt 30, and with interval 10 that is 3.0 items. The floor on the interval
        // avoids division by zero.
        return (float) Math.sqrt(space) / Math.max(mItemInterval, 1e-3f);
    }

    private float getMaxScrollPosition() {
        // With 10 items and a front distance of 3 this gives 6, so the last item ends at the
        // bottom; scrollToPosition(8) then becomes 8 - 3 = 5.
        return Math.max(0.0f, getItemCount() - 1 - getFrontDistance());
    }

    private boolean isRotating() {
        // Stays true until a layout comes with a width other than the one recorded by
        // setRotatedSize.
        return mRotatedWidth > 0 && getWidth() == mWidthBeforeRotation;
    }

    private int getLayoutHeight() {
        return isRotating() ? mRotatedHeight : getHeight();
    }

    private void measureItem(View view) {
        if (isRotating()) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            view.measure(View.MeasureSpec.makeMeasureSpec(mRotatedWidth - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } else {
            measureChildWithMargins(view, 0, 0);
        }
    }

    private void fill(RecyclerView.Recycler recycler) {
        // Views are detached and re-added in position order on every call, so no layout carries
        // over between fills.
        detachAndScrapAttachedViews(recycler);
        int bottom = getLayoutHeight() - getPaddingBottom();
        int left = getPaddingLeft();
        // Of the items piled at the top only the last one can be seen.
        for (int i = Math.max(0, (int) Math.floor(mScrollPosition)); i < getItemCount(); i++) {
            int top = getPaddingTop() + getItemTop(i - mScrollPosition);
            // Tops grow with i, so the first item starting at or below the bottom ends the loop.
            if (top >= bottom) {
                break;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureItem(view);
            layoutDecoratedWithMargins(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));
        }
        // Views left in the scrap are no longer shown.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
