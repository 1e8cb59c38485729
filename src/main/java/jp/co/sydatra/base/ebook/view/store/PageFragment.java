/*
 * Base class for store pages that show their items in a RecyclerView laid out as a list, a grid or
 * cards. Subclasses must assign recyclerView and mDivider before calling setInitialLayoutType,
 * which picks the span count from the stored layout preference and installs a
 * PreLoadGridLayoutManager; setLayoutType later switches layouts with an animated span change. The
 * list uses one column with the divider, while grid and card drop the divider and fit columns to
 * the screen width. The lifecycle overrides only delegate to Fragment.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.widget.PreLoadGridLayoutManager;

abstract public class PageFragment extends Fragment {

    /**
     * Compared against PropertyUtil.getStoreLayoutType in setInitialLayoutType and against the
     * argument of setLayoutType.
     */
    @IntDef(flag = true, value = {
            StoreContentsLayoutType.LIST,
            StoreContentsLayoutType.GRID,
            StoreContentsLayoutType.CARD,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface StoreContentsLayoutType {
        int LIST = 0;
        int GRID = 1;
        int CARD = 2;
    }

    private static final boolean TRACE_LIFECYCLE = false;
    /**
     * ページにセットされたラベル
     */
    protected int pageIndex;

    protected RecyclerView.ItemDecoration mDivider;
    /**
     * Read from the stored preference when the fragment is constructed, then kept in step by
     * setInitialLayoutType and setLayoutType.
     */
    protected int mLayoutType = PropertyUtil.getStoreLayoutType();
    protected RecyclerView recyclerView;

    protected void setInitialLayoutType(LayoutInflater inflater) {
        int layoutManagerSpanCount;
        switch (PropertyUtil.getStoreLayoutType()) {
            case StoreContentsLayoutType.LIST:  //リスト表示
                recyclerView.addItemDecoration(mDivider);
                layoutManagerSpanCount = 1;
                break;
            case StoreContentsLayoutType.GRID:  //グリッド表示
                recyclerView.removeItemDecoration(mDivider);
                // Grid columns take 104dp each with a floor of two: a 411dp-wide screen gives
                // 411/104 = 3 columns, while a 180dp screen gives 1, raised to 2.
                layoutManagerSpanCount = Math.max(getResources().getConfiguration().screenWidthDp / 104, 2);
                break;
            case StoreContentsLayoutType.CARD:
                recyclerView.removeItemDecoration(mDivider);
                // Card columns take 78dp each, so the same 411dp screen gives 411/78 = 5 columns.
                layoutManagerSpanCount = Math.max(getResources().getConfiguration().screenWidthDp / 78, 2);
                break;
            default:
                // For any other stored value the device selection property decides: 1 gets the
                // grid arrangement, anything else the single-column list.
                if (PropertyUtil.getStoreViewDeviceSelect() == 1) {
                    recyclerView.removeItemDecoration(mDivider);
                    layoutManagerSpanCount = Math.max(getResources().getConfiguration().screenWidthDp / 104, 2);
                } else {
                    recyclerView.addItemDecoration(mDivider);
                    layoutManagerSpanCount = 1;
                }
        }
        // The layout manager is created here, and setLayoutType casts it back to
        // PreLoadGridLayoutManager, so this method must run before any layout switch.
        recyclerView.setLayoutManager(new PreLoadGridLayoutManager(inflater.getContext(), layoutManagerSpanCount, .5F));
        mLayoutType = PropertyUtil.getStoreLayoutType();
    }

    public void setLayoutType(int layoutType) {

        // The layout manager must be the PreLoadGridLayoutManager installed by
        // setInitialLayoutType, or null, for this cast to succeed.
        PreLoadGridLayoutManager layoutManager = ((PreLoadGridLayoutManager) recyclerView.getLayoutManager());
        // With no adapter the call is ignored and mLayoutType stays unchanged, because
        // animateChangeSpanCount needs the adapter.
        if (recyclerView.getAdapter() == null) return;
        // Values other than the three constants match no case and change nothing.
        switch (layoutType) {
            case StoreContentsLayoutType.LIST:
                recyclerView.addItemDecoration(mDivider);
                mLayoutType = StoreContentsLayoutType.LIST;
                layoutManager.animateChangeSpanCount(1, recyclerView.getAdapter());
                break;
            case StoreContentsLayoutType.GRID:
                recyclerView.removeItemDecoration(mDivider);
                mLayoutType = StoreContentsLayoutType.GRID;
                layoutManager.animateChangeSpanCount(Math.max(getResources().getConfiguration().screenWidthDp / 104, 2), recyclerView.getAdapter());
                break;
            case StoreContentsLayoutType.CARD:
                recyclerView.removeItemDecoration(mDivider);
                mLayoutType = StoreContentsLayoutType.CARD;
                layoutManager.animateChangeSpanCount(Math.max(getResources().getConfiguration().screenWidthDp / 78, 2), recyclerView.getAdapter());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    private void onInfrateActivity(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/* データの再ロードが必要になった場合に呼び出す. */
    public abstract void onRequestReload();

    /**
     * ページ用ラベル設定.
     *
     * @param pageIndex ページ用ラベル
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
