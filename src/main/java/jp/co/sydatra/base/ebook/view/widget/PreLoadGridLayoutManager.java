/*
 * GridLayoutManager that always lays out an extra band of items past the visible end, sized as a
 * fraction of the screen height, so upcoming items are bound before they scroll into view.
 * animateChangeSpanCount changes the column count and then tells the adapter that the visible
 * range changed so those items rebind.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 画面外のアイテムも事前にレイアウトしておくGridLayoutManager
 */
public class PreLoadGridLayoutManager extends GridLayoutManager {

    private final int mDisplayHeight;

    public PreLoadGridLayoutManager(Context context, int spanCount, float preloadRatio) {
        this(context, spanCount, GridLayoutManager.VERTICAL, false, preloadRatio);
    }

    /**
     *
     * @param context
     * @param spanCount
     * @param orientation
     * @param reverseLayout
     * @param preloadRatio 画面の高さに対する事前レイアウト領域の割合
     */
    public PreLoadGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, float preloadRatio) {
        super(context, spanCount, orientation, reverseLayout);
        // A 2000 px screen height with a ratio of 0.5 gives 1000 px; the value is computed once
        // here and is based on the screen height even for horizontal layouts.
        mDisplayHeight = ( (int)(context.getResources().getDisplayMetrics().heightPixels * preloadRatio) );
    }

    /**
     * これを変更すると、アイテムのレイアウトの事前読み込みをコントロールできる
     *
     * @param state
     * @param extraLayoutSpace
     */
    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        // Index 0 is the start side and index 1 the end side, so extra items are laid out only
        // past the end in the layout direction.
        extraLayoutSpace[0] = 0;
        extraLayoutSpace[1] = mDisplayHeight;
    }

    public void animateChangeSpanCount(int spanCount, RecyclerView.Adapter adapter) {
        setSpanCount(spanCount);
        int firstPos = findFirstVisibleItemPosition();
        int lastPos = findLastVisibleItemPosition();
        // A position of -1 means nothing is visible, so the range falls back to starting at 0 or
        // ending at the item count.
        if ( firstPos<0 ) firstPos = 0;
        if ( lastPos<0 ) lastPos = getItemCount();
        adapter.notifyItemRangeChanged(firstPos, lastPos-firstPos);
    }
}
