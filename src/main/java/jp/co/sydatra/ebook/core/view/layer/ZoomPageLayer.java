/*
 * Shows one spread of up to two pages as bitmap sublayers and fills them by asynchronous
 * rendering. setSpreadInfo lays out this layer and each page layer without animation. renderPage
 * then cancels running tasks and asks the RendererManager for one render per spread page, with
 * bitmaps taken from and returned to the PageBitmapCachePool. Results come back through
 * handleOnAsyncRenderCallback, which matches them to a layer by page index. setRendererManager
 * must be called before a non-null spread is set or redraw runs, because both go through
 * renderPage.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.generic.NopLayer;
import jp.co.sydatra.ebook.core.util.DebugUtil;
import jp.co.sydatra.ebook.core.view.RendererManager;
import jp.co.sydatra.ebook.core.view.cache.PageBitmapCachePool;
import jp.co.sydatra.ebook.core.view.spread.SpreadAdapter;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

/**
 * 電子書籍用レイヤ群(ZoomPageLayer)
 * 改造注意
 * ページ毎のレイヤは 0 or 1 or 2 枚からなる。
 * 見開きで表示する場合は、 左に '0 のページ' 右に '1 のページ' となる。
 * この場合、レイヤの 0 番目(mBitmapLayers[0])が '0 のページ' に対応し、
 * レイヤの 1 番目(mBitmapLayers[1])が '1 のページ' に対応する。
 * 1ページだけ表示する場合は '0 のページ' に対応するレイヤのみ使用する。
 */
public class ZoomPageLayer extends NopLayer {

    /**
     * Null until a spread is set; while null, hit-testing, point conversion and redraw return
     * early.
     */
    protected SpreadInfo mSpreadInfo; // 描画対象となるレイアウト情報

    protected SpreadAdapter mAdapter; // アダプタ

    // ページレイヤ
    protected PageBitmapLayer[] mBitmapLayers;

    private final RectF mImageRect = new RectF();

    // レンダラーマネージャ
    protected RendererManager mRendererManager;

    // 描画タスク一覧
    protected RendererManager.AsyncTask<RendererManager.AsyncRenderParameter>[] mRenderTasks;

    /**
     * Counts result bitmaps placed on a layer since the last renderPage call, which resets it to
     * 0.
     */
    private int mRendererdCount;

    /**
     * 見開きのレンダリング完了を通知する。
     */
    public interface SpreadRenderCallback {
        void onSpreadRenderComplete();
    }

    /**
     * Java cannot create a generic array, so a raw AsyncTask array is assigned unchecked.
     */
    @SuppressWarnings("unchecked")
    public ZoomPageLayer() {
       mBitmapLayers = new PageBitmapLayer[2];
       // One task slot per page layer, indexed like mBitmapLayers.
       mRenderTasks = new RendererManager.AsyncTask[2];
       mRendererdCount = 0;

        // Layerの左上を基準点にする
        setAnchorPoint(new Point2(0, 0));

        int layerLength = mBitmapLayers.length;
        for (int i = 0; i < layerLength; i++) {
            // Both layers are created and attached once here and reused for every spread; later
            // spreads only change their frames and bitmaps.
            mBitmapLayers[i] = new PageBitmapLayer();
            addSublayer(mBitmapLayers[i]);
            mBitmapLayers[i].setAnchorPoint(new Point2(0, 0));
        }
    }

    /**
     * レイアウト情報を設定する
     */
    public void setSpreadInfo(SpreadInfo spreadInfo) {
        // Clearing the spread cancels pending renders but leaves the existing bitmaps on the
        // layers.
        if(spreadInfo == null){
            this.mSpreadInfo = null;
            cancelRenderTask();
            return;
        }

        //すでに同じものが設定されていたら何もしない
        if(spreadInfo.equals(this.mSpreadInfo)) {
            return;
        }


        // トランザクション開始
        AnimationTransaction.begin().setAnimationEnabled(false);
        {
            this.mSpreadInfo = spreadInfo;
            // 配置する
            RectF rect = spreadInfo.getPhysicalFrame();
            // The layer frame takes the spread's physical frame, and each page frame is set on its
            // sublayer in this layer's coordinates.
            Rect2 layerFrame = new Rect2(rect.left, rect.top, rect.width(), rect.height());
            setFrame(layerFrame);

            // Page i of the spread goes to mBitmapLayers[i], so the array order follows the order
            // of getSpreadPages().
            for (int i = 0; i < mSpreadInfo.getSpreadPages().length; i++) {
                SpreadInfo.SpreadPage spreadPage = mSpreadInfo.getSpreadPages()[i];

                RectF frame = spreadPage.getFrame();
                Rect2 r2 = new Rect2(frame.left, frame.top, frame.width(), frame.height());
                mBitmapLayers[i].setFrame(r2);

                spreadPage.getPageInfo();

            }
        }
        // トランザクション終了
        AnimationTransaction.commit();

        // 1ページ表示の場合は0ページ目のみ表示して1ページ目の画像はクリア
        if (mSpreadInfo.getSpreadPages().length < 2) {
            // Without this, the second layer would keep showing a page from the previous spread.
            mBitmapLayers[1].setBitmap(null);
        }

        renderPage();
    }


    /**
     * 与えられたポイントにページレイヤがあるか
     *
     * @param point zoomPageLayer(親レイヤ)の座標系
     * @return 位置しているページインデックス、なければ(-1)
     */
    public int getPageIndexAtPoint(PointF point) {

        // Bitmapが無い状態では、無効
        if (mSpreadInfo == null) {
            return -1;
        }

        int layerLength = mSpreadInfo.getSpreadPages().length;
        for (int i = 0; i < layerLength; i++) {
            PageBitmapLayer pageBitmapLayer = mBitmapLayers[i];
            // 空きレイヤは跨ぐ
            if (pageBitmapLayer.getBitmap() == null)
                continue;

            // The point is converted from the root layer's coordinate space, then tested against
            // the page layer's bounds with inclusive edges. For 500 x 700 bounds, (500, 10) counts
            // as inside.
            Point2 pageLayerSpacePt = pageBitmapLayer.convertPointFrom(new Point2(point.x, point.y), this.getRootlayer());
            float x = pageLayerSpacePt.getX();
            float y = pageLayerSpacePt.getY();

            Rect2 bounds = pageBitmapLayer.getBounds();

            if (!(x >= 0 && x <= bounds.getSize().getWidth() && y >= 0 && y <= bounds.getSize().getHeight())) {
                continue;
            }

            // Returns the first hit in layer order, so layer 0 wins where the two layers overlap.
            return mSpreadInfo.getSpreadPages()[i].getPageIndex();
        }

        return -1;
    }

    /**
     * zoomPageLayer(親レイヤ)の座標系からwrappedLayor(子レイヤ)の座標系に変換
     *
     * @param pageIndex   変換対照のページ
     * @param screenPoint point zoomPageLayer(親レイヤ)の座標系
     * @return wrappedLayor(子レイヤ)の座標系に変換できない場合はnull
     */
    public PointF convertPagePoint(int pageIndex, PointF screenPoint) {

        if (mSpreadInfo == null) {
            return null;
        }

        int layerLength = mSpreadInfo.getSpreadPages().length;
        for (int i = 0; i < layerLength; i++) {
            // 対象ページがあった
            if (pageIndex == mSpreadInfo.getSpreadPages()[i].getPageIndex()) {
                PageBitmapLayer pageBitmapLayer = mBitmapLayers[i];

                // The result is written into screenPoint itself and that same object is returned,
                // so the caller's point is overwritten. Unlike getPageIndexAtPoint, no bitmap
                // check is made here.
                Point2 pageLayerSpacePt = pageBitmapLayer.convertPointFrom(new Point2(screenPoint.x, screenPoint.y), this.getRootlayer());
                screenPoint.x = pageLayerSpacePt.getX();
                screenPoint.y = pageLayerSpacePt.getY();

                return screenPoint;
            }
        }
        // Null when pageIndex is not one of the current spread's pages.
        return null;
    }

    public void redraw() {
        if (mSpreadInfo == null) {
            return;
        }

        renderPage();
    }

    /**
     * Each bitmap handed in either goes onto a page layer or is freed through the request's
     * allocator, and a bitmap it displaces is freed as well.
     */
    void handleOnAsyncRenderCallback(RendererManager.AsyncTask<RendererManager.AsyncRenderParameter> task,
                                     RendererManager.AsyncRenderCallback.Result status, Bitmap bitmap) {
        int layerLength;

        RendererManager.AsyncRenderParameter parameters = task.getParameter();
        if(status == RendererManager.AsyncRenderCallback.Result.Rendered) {

            // A result that arrives after the spread was cleared is discarded.
            if(mSpreadInfo == null) {
                parameters.allocator.free(bitmap);
                return;
            }

            int pageIndex = parameters.pageIndex;
            boolean matched = false;
            layerLength = mSpreadInfo.getSpreadPages().length;
            for (int i = 0; i < layerLength; ++i){
                // 対象のページに対応した場合
                if(pageIndex == mSpreadInfo.getSpreadPages()[i].getPageIndex()){
                    Bitmap oldBitmap = mBitmapLayers[i].getBitmap();
                    mBitmapLayers[i].setBitmap(bitmap);
                    if (oldBitmap != null) {
                        parameters.allocator.free(oldBitmap);
                    }
                    // The highlighter is attached only once the page's bitmap is in place;
                    // renderPage cleared it when the request started.
                    mBitmapLayers[i].setHilighter(mRendererManager.getPageHilighter(pageIndex));
                    mRendererdCount ++;
                    matched = true;
                    break;
                }
            }
            if (!matched && bitmap != null) {
                parameters.allocator.free(bitmap);
            }

        } else if(status == RendererManager.AsyncRenderCallback.Result.NotReady) {
            // Results other than Rendered never show a bitmap; any bitmap that came with one is
            // returned to the allocator.
            if(bitmap != null) {
                parameters.allocator.free(bitmap);
            }
        } else {
            if(bitmap != null) {
                parameters.allocator.free(bitmap);
            }
        }
    }


    /**
     * 情報を元に描画(バックグランドで実行する)
     */
    private void renderPage() {
        // 現状の描画を止める
        cancelRenderTask();

        mRendererdCount = 0;

        // 1ページ描画
        for (int i = 0; i < mSpreadInfo.getSpreadPages().length; i++) {

            // The old highlighter is dropped now; handleOnAsyncRenderCallback sets a fresh one
            // when this page's bitmap arrives.
            mBitmapLayers[i].setHilighter(null);

            // Each request gets its own allocator backed by the shared PageBitmapCachePool, so
            // rendering takes bitmaps from the pool and the callback returns unused ones to it.
            // The task is kept in slot i so it can be cancelled.
            mRenderTasks[i] = mRendererManager.renderPage(new RendererManager.BitmapAllocator() {
                @Override
                public Bitmap allocate(int width, int height) {
                    return PageBitmapCachePool.getInstance().obtain(width, height);
                }

                @Override
                public void free(Bitmap bitmap) {
                    PageBitmapCachePool.getInstance().recycle(bitmap);
                }
            }, mImageRect, mSpreadInfo.getSpreadPages()[i].getPageIndex(), new RendererManager.AsyncRenderCallback() {
                @Override
                public void onAsyncRenderCallback(RendererManager.AsyncTask<RendererManager.AsyncRenderParameter> task,
                                                   RendererManager.AsyncRenderCallback.Result result, Bitmap bitmap) {

                    // コールバック
                    handleOnAsyncRenderCallback(task, result, bitmap);
                }
            });
        }

    }

    /**
     * 全ページの描画を止める
     */
    private void cancelRenderTask() {
        for (int i = 0; i < mRenderTasks.length; i++) {
            if (mRenderTasks[i] != null) {
                mRenderTasks[i].cancel();
                DebugUtil.logd("RenderPage is canceled.");
            }
            // Every slot is nulled whether or not it held a task, so renderPage starts from empty
            // slots.
            mRenderTasks[i] = null;
        }
    }

    // 2つの矩形 [x, y, width, height] の交差判定。交差する場合は rectA を交差部分に縮める
    private static boolean intersect(float[] rectA, float[] rectB) {
        float al = rectA[0];
        float ar = al + rectA[2];
        float bl = rectB[0];
        float br = bl + rectB[2];

        float at = rectA[1];
        float ab = at + rectA[3];
        float bt = rectB[1];
        float bb = bt + rectB[3];

        // The comparisons are strict, so rectangles that only share an edge do not intersect.
        // Example: A = [0, 0, 100, 100] with B = [10, 20, 30, 40] inside it leaves A as [10, 20,
        // 30, 40].
        if (!(al < br && bl < ar && at < bb && bt < ab)) {
            // rectA and rectB are non intersect.
            return false;
        } else {
            // checking the intersection area.
            if (al < bl)
                rectA[0] = bl;
            if (at < bt)
                rectA[1] = bt;
            if (ar > br)
                rectA[2] = br - rectA[0];
            if (ab > bb)
                rectA[3] = bb - rectA[1];
            return true;
        }
    }

    public void setZoomPage() {

    }

    public PageBitmapLayer[] getPageLayers() {
        // Returns the internal array itself, always of length 2, whatever the spread's page count.
        return mBitmapLayers;
    }

    public SpreadInfo getSpreadInfo() {
        return mSpreadInfo;
    }

    public void setAdapter(SpreadAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void setRendererManager(RendererManager rendererManager) {
        this.mRendererManager = rendererManager;
    }

}
