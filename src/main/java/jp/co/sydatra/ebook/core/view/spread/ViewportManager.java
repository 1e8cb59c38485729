/*
 * Keeps a cursor over the viewports of the pages a SpreadAdapter supplies, so reading can step
 * viewport by viewport across page boundaries. setAdapter must come first, because every start and
 * step method reads mAdapter. A start method turns viewport mode on and fixes the page and
 * viewport index. getNextViewport and getPrevViewport then move that cursor. finishViewport only
 * turns the mode off and leaves the cursor in place, so a later start on the same page can resume
 * there.
 */
package jp.co.sydatra.ebook.core.view.spread;

import jp.co.sydatra.ebook.core.data.PageInfo;

//////////////////////////////////////////////////////////////////////////////
//
//-- ページとビューポートの関係を管理する
//
//
////////////////////////////////////////////////////////////////////////////////
public class ViewportManager {
    private SpreadAdapter mAdapter;

    /**
     * -1 matches no valid page, so the first startViewport always resets the viewport index.
     */
    private int mPageIndex = -1;
    private int mViewportIndex = 0;
    private boolean mIsViewportMode = false;

    // ビューポート指示開始
    public PageInfo.Viewport startViewport(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= mAdapter.getMaxPage())
            return null;

        ////
        PageInfo pageInfo = mAdapter.getPageInfoAt(pageIndex);
        PageInfo.Viewport[] viewportList = pageInfo.getViewports();

        ////
        PageInfo.PageSpread pageSpread = pageInfo.getPageSpread();
        // A page that continues a spread from the previous page uses that previous page's
        // viewports, and the cursor is recorded on the previous page.
        if(pageSpread == PageInfo.PageSpread.SPREAD_FROM_PREV){
            --pageIndex;
            viewportList = mAdapter.getPageInfoAt(pageIndex).getViewports();
        }

        ////
        if (viewportList == null)
            return null;

        // On the same page as before, the kept index is reused so the earlier position resumes; on
        // another page the cursor starts at 0.
        if (mPageIndex != pageIndex)
            mViewportIndex = 0;

        // Guards an index kept from a page whose list was longer, falling back to the first
        // viewport.
        if (mViewportIndex >= viewportList.length)
            mViewportIndex = 0;

        mPageIndex = pageIndex;
        mIsViewportMode = true;

        return viewportList[mViewportIndex];
    }

    // ビューポート指示、ページ＋矩形インデックス指定
    public PageInfo.Viewport startViewport(int pageIndex, int viewportIndex) {
        // Unlike the one-argument form, this does not step back for pages that continue a spread.
        if (pageIndex < 0 || pageIndex >= mAdapter.getMaxPage())
            return null;

        ////
        PageInfo pageInfo = mAdapter.getPageInfoAt(pageIndex);
        PageInfo.Viewport[] viewportList = pageInfo.getViewports();

        if (viewportList == null)
            return null;

        // An index past the end falls back to 0 instead of failing.
        if (viewportIndex >= viewportList.length)
            viewportIndex = 0;

        mPageIndex = pageIndex;
        mViewportIndex = viewportIndex;
        mIsViewportMode = true;

        return viewportList[mViewportIndex];
    }

    // 現在のビューポートを取得
    public PageInfo.Viewport getCurrentViewport() {
        if (!isViewportMode())
            return null;

        PageInfo pageInfo = mAdapter.getPageInfoAt(mPageIndex);
        PageInfo.Viewport[] viewportList = pageInfo.getViewports();

        // The list is read again from the adapter, so null comes back when it is missing or
        // shorter than the stored index.
        if (viewportList == null || mViewportIndex >= viewportList.length)
            return null;

        return viewportList[mViewportIndex];
    }

    // 次矩形を取得
    public PageInfo.Viewport getNextViewport() {
        if (!isViewportMode())
            return null;

        //// 次の矩形
        PageInfo pageInfo = mAdapter.getPageInfoAt(mPageIndex);
        PageInfo.Viewport[] viewports = pageInfo.getViewports();

        // Steps within the current page first.
        if (viewports != null && (mViewportIndex + 1 < viewports.length)) {
            mViewportIndex = mViewportIndex + 1;
            return viewports[mViewportIndex];
        }

        //// 次ページ
        if (mPageIndex < mAdapter.getMaxPage() - 1) {
            ++mPageIndex;
            pageInfo = mAdapter.getPageInfoAt(mPageIndex);
            viewports = pageInfo.getViewports();

            if (viewports == null && mPageIndex < mAdapter.getMaxPage() - 1) {
                ++mPageIndex;
                pageInfo = mAdapter.getPageInfoAt(mPageIndex);
                viewports = pageInfo.getViewports();
            }

            // 次ページにビューポートがある場合だけ先頭の矩形を返す
            if (viewports != null) {
                mViewportIndex = 0;
                return viewports[mViewportIndex];
            }
        }

        return null;
    }

    // 前矩形を取得
    public PageInfo.Viewport getPrevViewport() {
        if (!isViewportMode())
            return null;

        //// 前の矩形
        PageInfo pageInfo = mAdapter.getPageInfoAt(mPageIndex);
        PageInfo.Viewport[] viewports = pageInfo.getViewports();

        if (viewports != null && (mViewportIndex - 1) >= 0) {
            mViewportIndex = mViewportIndex - 1;
            return viewports[mViewportIndex];
        }

        //// 前のページ
        if (mPageIndex > 0) {
            --mPageIndex;
            pageInfo = mAdapter.getPageInfoAt(mPageIndex);
            viewports = pageInfo.getViewports();

            if (viewports == null && mPageIndex > 0) {
                --mPageIndex;
                pageInfo = mAdapter.getPageInfoAt(mPageIndex);
                viewports = pageInfo.getViewports();
            }

            // 前ページにビューポートがある場合だけ末尾の矩形を返す
            if (viewports != null) {
                mViewportIndex = viewports.length - 1;
                return viewports[mViewportIndex];
            }
        }

        return null;
    }

    // ビューポート指示終了
    public void finishViewport() {
        // Page and viewport indices are kept, so startViewport on the same page resumes there.
        mIsViewportMode = false;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getViewportIndex() {
        return mViewportIndex;
    }

    public boolean isViewportMode() {
        return mIsViewportMode;
    }

    /**
     * Required before any start, current or step call.
     */
    public void setAdapter(SpreadAdapter adapter) {
        mAdapter = adapter;
    }
}
