/*
 * A ListView that can hold a scroll up/down listener. All three constructors chain to the
 * three-argument super constructor.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class StoreListView extends ListView {
    public StoreListView(Context context) {
        this(context, null);
    }

    public StoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Set through setListener; this class itself never calls it.
     */
    private StorelistViewListener mListener;

    public interface StorelistViewListener {
        public void onScrollUp();
        public void onScrollDown();
    }

    /**
     * スクロールアップ、ダウンのリスナ登録
     */
    public void setListener(StorelistViewListener listener){
        mListener = listener;
    }
}
