/*
 * Shows one spread at a time and turns pages by changing which cached spread layer is unhidden,
 * rather than by scrolling between spreads. Every navigation path (page index jumps,
 * nextPage/prevPage, side taps and horizontal flings) goes through layoutLayerAt, wrapped in an
 * AnimationTransaction, and then reports the new pages to the listener. getCurrentSpreadIndex
 * reads the spread index of the head of mSpreadLayers, so the way layoutLayerAt orders that list
 * defines the current position. mIgnoreScrollGesture is set by every navigation and cleared only
 * when a new scroll begins; while it is set, flings turn no page and zoomed drags are dropped.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.ebook.core.gesture.FlingGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapGestureRecognizer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

/**
 * 見開きレイヤを切り替えてページ送り・戻しを行う Container です.
 */
public class SimpleContainer extends BaseContainer {

    public SimpleContainer(ContainerListener listener) {
        super(listener);
    }

    @Override
    public boolean navigatePageIndex(int pageIndex) {
        // The base class is called before the index is validated, so its side effects happen even
        // for an index this method then rejects. For example, with getMaxPage() 10, index 10
        // returns false.
        super.navigatePageIndex(pageIndex);

        if (mAdapter == null || pageIndex < 0 || pageIndex >= mAdapter.getMaxPage()) {
            return false;
        }

        mFreeScrollEngine.stop();
        // Left true until the next scroll Began clears it, so a fling or drag that is still
        // running after the jump turns no further page.
        mIgnoreScrollGesture = true;

        // A spread can hold several pages (SpreadInfo exposes getPageIndices), so the page index
        // is converted to the spread that contains it before laying out.
        final int spreadIndex = mAdapter.getIndexForPageIndex(pageIndex);

        // Animation is off, so the jump, the scroll reset and the zoom reset are applied together
        // in one commit without a visible transition.
        AnimationTransaction.begin().setAnimationEnabled(false);
        {
            layoutLayerAt(spreadIndex);

            // スクロールを中心に戻す
            mLayer.scrollTo(0, 0);
            // The engine's point is added to mFreeScrollBasePoint in onFreeScrollPointChanged, so
            // it is reset here to match the layer. A stale point would pull the layer back to the
            // previous offset on the next drag.
            mFreeScrollEngine.reset(0, 0);
            // Zoom is reset only outside viewport mode.
            if (isZoomingIn() && !mViewportManager.isViewportMode()) {
                zoomToDefault();
            }
        }
        AnimationTransaction.commit();

        // getPageIndexes is read after layoutLayerAt has moved the new spread to the head of the
        // list, so it reports the new pages.
        mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());

        return true;
    }

    /**
     * Does the same steps as navigatePageIndex but does not call onPageIndexChanged.
     */
    @Override
    public boolean navigatePageIndexWithoutCallback(int pageIndex) {
        super.navigatePageIndex(pageIndex);

        if (mAdapter == null || pageIndex < 0 || pageIndex >= mAdapter.getMaxPage()) {
            return false;
        }

        mFreeScrollEngine.stop();
        mIgnoreScrollGesture = true;

        final int spreadIndex = mAdapter.getIndexForPageIndex(pageIndex);

        AnimationTransaction.begin().setAnimationEnabled(false);
        {
            layoutLayerAt(spreadIndex);

            // スクロールを中心に戻す
            mLayer.scrollTo(0, 0);
            mFreeScrollEngine.reset(0, 0);
            if (isZoomingIn() && !mViewportManager.isViewportMode()) {
                zoomToDefault();
            }
        }
        AnimationTransaction.commit();

        return true;
    }

    @Override
    public boolean nextPage(boolean animated) {
        super.nextPage(animated);

        if (mAdapter == null) {
            return false;
        }

        // Spread indexes run left to right. With right binding, reading forward moves left, so
        // nextPage goes to the lower spread index. For example, from spread 3 it goes to spread 2.
        if (mAdapter.isRightBinding()) {
            if (navigatePrevPoint(animated)) {
                return true;
            }
        } else {
            if (navigateNextPoint(animated)) {
                return true;
            }
        }

        // Reached only when the neighbouring spread does not exist. The listener is then told that
        // the reader went past the end in the forward direction.
        mListener.onForwardOver();

        return false;
    }

    @Override
    public boolean prevPage(boolean animated) {
        super.prevPage(animated);

        if (mAdapter == null) {
            return false;
        }

        if (mAdapter.isRightBinding()) {
            if (navigateNextPoint(animated)) {
                return true;
            }
        } else {
            if (navigatePrevPoint(animated)) {
                return true;
            }
        }

        // Same as nextPage in the other direction: the listener is told that the reader went past
        // the start.
        mListener.onRewindOver();

        return false;
    }

    /**
     * 次ページに遷移します.
     */
    public boolean navigateNextPoint(boolean animated) {
        if (mAdapter == null) {
            return false;
        }

        SpreadInfo targetSpreadInfo;

        // At the last spread the target equals getCount() and is rejected. For example, with 5
        // spreads, current 4 gives 5, and the method returns false.
        final int targetSpreadIndex = getCurrentSpreadIndex() + 1;
        if (targetSpreadIndex < mAdapter.getCount()) {
            targetSpreadInfo = mAdapter.getItem(targetSpreadIndex);
        } else {
            return false;
        }

        mIgnoreScrollGesture = true;

        AnimationTransaction.begin().setAnimationEnabled(animated);
        {
            layoutLayerAt(targetSpreadIndex);
        }
        AnimationTransaction.commit();

        // Reports the target's own page indices. The second argument is read after layoutLayerAt
        // has made the target current.
        mListener.onPageIndexChanged(targetSpreadInfo.getPageIndices(), getCurrentPageIndex());

        return true;
    }

    /**
     * 前ページに遷移します.
     * 
     */
    public boolean navigatePrevPoint(boolean animated) {
        if (mAdapter == null) {
            return false;
        }

        SpreadInfo targetSpreadInfo;

        // From spread 0 the target is -1, so the method returns false without touching the layers.
        final int targetSpreadIndex = getCurrentSpreadIndex() - 1;
        if (targetSpreadIndex >= 0) {
            targetSpreadInfo = mAdapter.getItem(targetSpreadIndex);
        } else {
            return false;
        }

        mIgnoreScrollGesture = true;

        AnimationTransaction.begin().setAnimationEnabled(animated);
        {
            layoutLayerAt(targetSpreadIndex);
        }
        AnimationTransaction.commit();

        mListener.onPageIndexChanged(targetSpreadInfo.getPageIndices(), getCurrentPageIndex());

        return true;
    }

    @Override
    public int onFlingGesture(FlingGestureRecognizer recognizer, FlingGestureRecognizer.FlingGestureParam param) {
        int ret = super.onFlingGesture(recognizer, param);
        if (ret != 0) {
            return ret;
        }

        switch (param.getState()) {
        case Ended:
        {
            // フリックベクトルを判定.
            final PointF translation = param.getTranslation();
            // Only the horizontal component decides anything. A purely vertical flick leaves ret
            // at the 0 returned by the base class.
            if (translation.x != 0) {
                // 拡大中を除外.
                if (mZoomEngine.getZoomScale() > 1.0f || mIgnoreScrollGesture) {
                    ret = -1;
                } else if (translation.x < 0) {
                    // A leftward flick (negative x) moves to the next spread index and passes
                    // direction 2 to onConfirmFling. The filter uses the same 4/6 values that
                    // onSingleTapGesture uses for nextPage and prevPage. With right binding,
                    // moving to a higher index is prevPage, so the value is 6.
                    int cgGestureFilter;
                    if (mAdapter.isRightBinding()) {
                        cgGestureFilter = 6;
                    } else {
                        cgGestureFilter = 4;
                    }
                    if (mListener.onConfirmFling(
                            cgGestureFilter, 2, param.getLocation().x,
                            param.getLocation().y)) {
                        ret = cgGestureFilter;
                        navigateNextPoint(true);
                    } else {
                        ret = -1;
                    }
                } else {
                    // A rightward flick moves to the lower spread index and passes direction 1.
                    // The filter is 4 under right binding, because that move is nextPage there.
                    int cgGestureFilter;
                    if (mAdapter.isRightBinding()) {
                        cgGestureFilter = 4;
                    } else {
                        cgGestureFilter = 6;
                    }
                    if (mListener.onConfirmFling(
                            cgGestureFilter, 1, param.getLocation().x,
                            param.getLocation().y)) {
                        ret = cgGestureFilter;
                        navigatePrevPoint(true);
                    } else {
                        ret = -1;
                    }
                }
            }
            break;
        }
        default:
            break;
        }

        return ret;
    }

    @Override
    public int onScrollGesture(ScrollGestureRecognizer recognizer, ScrollGestureRecognizer.ScrollGestureParam param) {
        int ret = super.onScrollGesture(recognizer, param);
        if (ret != 0) {
            return ret;
        }

        final PointF translation = param.getTranslation();
        final boolean isZoomed = getZoomScale() > 1.0f;
        final float pointerX = param.getLocation().x;
        final float pointerY = param.getLocation().y;

        // 表示座標とスクロール座標が逆方向なので反転
        final float scrollX = -translation.x / mZoomEngine.getZoomScale();
        final float scrollY = -translation.y / mZoomEngine.getZoomScale();

        // 方向フラグ: 1=右, 2=左, 4=下, 8=上
        int horizontalDirection = 0;
        if (scrollX > 0) {
            horizontalDirection = 1;
        } else if (scrollX < 0) {
            horizontalDirection = 2;
        }
        int verticalDirection = 0;
        if (scrollY > 0) {
            verticalDirection = 4;
        } else if (scrollY < 0) {
            verticalDirection = 8;
        }
        // Horizontal and vertical flags are OR-ed together. For example, scrollX -15 with scrollY
        // 4 gives 2 | 4 = 6.
        int direction = horizontalDirection | verticalDirection;

        switch (param.getState()) {
        case Began:
        {
            if (!isZoomed) {
                final int currentSpreadIndex = getCurrentSpreadIndex();
                // When unzoomed at the first spread and dragging toward an earlier spread, no
                // layer moves. If the listener confirms, an over-the-edge event is sent instead:
                // forward with right binding (forward is the lower index), rewind otherwise.
                if (currentSpreadIndex == 0 && scrollX < 0) {
                    if (mListener.onConfirmScroll(
                            0, direction, pointerX, pointerY)) {
                        if (mAdapter.isRightBinding()) {
                            mListener.onForwardOver();
                        } else {
                            mListener.onRewindOver();
                        }
                        mIgnoreScrollGesture = true;
                    }
                    // The break skips the reset below. If the listener refused,
                    // mIgnoreScrollGesture keeps whatever value it had before.
                    break;
                } else if (currentSpreadIndex == mAdapter.getCount() - 1 && scrollX > 0) {
                    if (mListener.onConfirmScroll(
                            0, direction, pointerX, pointerY)) {
                        if (mAdapter.isRightBinding()) {
                            mListener.onRewindOver();
                        } else {
                            mListener.onForwardOver();
                        }
                        mIgnoreScrollGesture = true;
                    }
                    break;
                }
            }

            // Each scroll that starts away from an edge case, or while zoomed, re-enables gestures
            // after a navigation had set the flag.
            mIgnoreScrollGesture = false;

            if (isZoomed) {
                // 11 is the filter value used for every zoomed drag phase. Unzoomed drags keep ret
                // from the base class, because paging is left to flicks and taps.
                ret = 11;

                mFreeScrollEngine.beginDrag(scrollX, scrollY, param.getEventTime());
            }
            break;
        }

        case Changed:
        {
            // Changed and Ended move the engine only while zoomed and not ignored. Each step also
            // needs the listener's confirmation, so a refused step is skipped without ending the
            // drag.
            if (isZoomed && !mIgnoreScrollGesture) {
                if (mListener.onConfirmScroll(
                        11, direction, pointerX, pointerY)) {
                    ret = 11;

                    mFreeScrollEngine.dragMotion(scrollX, scrollY, param.getEventTime());
                }
            }
            break;
        }

        case Ended:
        {
            if (isZoomed && !mIgnoreScrollGesture) {
                if (mListener.onConfirmScroll(
                        11, direction, pointerX, pointerY)) {
                    ret = 11;

                    mFreeScrollEngine.endDrag(scrollX, scrollY, param.getEventTime());
                }
            }
            break;
        }

        default:
            break;
        }

        return ret;
    }

    @Override
    public int onSingleTapGesture(TapGestureRecognizer recognizer, TapGestureRecognizer.TapGestureParam param) {
        int ret = super.onSingleTapGesture(recognizer, param);
        if (ret != 0) {
            return ret;
        }

        // Taps never turn pages while zoomed in.
        if (getZoomScale() > 1.0f) {
            return ret;
        }

        if (param.getState() == GestureRecognizer.State.Ended) {
            // The root layer width is split into thirds. For example, a width of 900 gives
            // touchUnit 300: x < 300 is the left zone, x > 600 is the right zone, and the middle
            // third leaves ret unchanged.
            final float touchUnit = mLayer.getRootlayer().getBounds().getSize().getWidth() / 3.0f;
            final float pointerX = param.getLocation().x;
            final float pointerY = param.getLocation().y;
            if (pointerX < touchUnit) {
                if (mAdapter.isRightBinding()) {
                    ret = 4;
                    // The && means the page turns only after the listener confirms. ret becomes -1
                    // only if the turn was confirmed but failed at the edge. If the listener
                    // refused, ret stays 4.
                    if (mListener.onConfirmSingleTap(4, pointerX, pointerY)
                            && !nextPage(true)) {
                        ret = -1;
                    }
                } else {
                    ret = 6;
                    if (mListener.onConfirmSingleTap(6, pointerX, pointerY)
                            && !prevPage(true)) {
                        ret = -1;
                    }
                }
            } else if (pointerX > touchUnit * 2) {
                if (mAdapter.isRightBinding()) {
                    ret = 6;
                    if (mListener.onConfirmSingleTap(6, pointerX, pointerY)
                            && !prevPage(true)) {
                        ret = -1;
                    }
                } else {
                    ret = 4;
                    if (mListener.onConfirmSingleTap(4, pointerX, pointerY)
                            && !nextPage(true)) {
                        ret = -1;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public void onFreeScrollPointChanged() {
        // In viewport mode the layer is not moved from here.
        if (mViewportManager.isViewportMode()) {
            return;
        }

        final Point2 scrollPoint = mFreeScrollEngine.getScrollPoint();

        // The engine tracks an offset relative to mFreeScrollBasePoint. For example, engine (10,
        // -5) with base (400, 0) scrolls the layer to (410, -5).
        final float x = scrollPoint.getX() + mFreeScrollBasePoint[0];
        final float y = scrollPoint.getY() + mFreeScrollBasePoint[1];

        mLayer.scrollTo(x, y);
    }

    @Override
    public void onFreeScrollFinished() {
        // While zoomed, the layer stays where the drag left it. Otherwise it snaps back to the
        // current spread's physical x with y 0.
        if (mZoomEngine.getZoomScale() > 1.0f) {
            return;
        }

        // Running animations are removed before animateTo starts the snap-back.
        mLayer.removeAllAnimations();

        final int currentSpreadIndex = getCurrentSpreadIndex();

        final SpreadInfo spreadInfo = mAdapter.getItem(currentSpreadIndex);
        final float x = spreadInfo.getPhysicalPosition().x;
        final float y = 0;

        mLayer.animateTo(x, y);

        // The engine is reset to the snap target so that its next drag starts from the position
        // the layer animates to.
        mFreeScrollEngine.reset(x, y);

        mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());
    }

    @Override
    public void onWholeScrollPointChanged() {
        // do nothing
    }

    @Override
    public void onWholeScrollFinished() {
        // do nothing
    }

    @Override
    public int getCurrentSpreadIndex() {
        // With no layers, 0 is returned. Otherwise the head is current, because layoutLayerAt
        // always puts the target at index 0.
        return mSpreadLayers.size() == 0 ?
                0 : mSpreadLayers.getFirst().getSpreadInfo().getSpreadIndex();
    }

    /**
     * This is a no-op. In this class, layers change only through layoutLayerAt and clearLayers.
     */
    @Override
    public void reloadLayout() {
        // do nothing
    }

    @Override
    public void relayoutLayers() {
        // do nothing
    }

    @Override
    public void reloadLayers() {
        // do nothing
    }

    /**
     * 指定された spreadIndex 位置のレイヤをレイアウトして、表示状態にします.
     * 前後のレイヤも生成されます.
     * @param spreadIndex 見開きインデックス
     */
    @Override
    public SpreadLayer layoutLayerAt(int spreadIndex) {
        // 前のページを非表示
        SpreadLayer hiddenLayer = mSpreadLayers.isEmpty() ? null : mSpreadLayers.getFirst();

        // 使うものとその前後以外を削除
        for (Iterator<SpreadLayer> iterator = mSpreadLayers.iterator(); iterator.hasNext();) {
            // Keeps only the target and its two neighbours, and recycles the rest. For example,
            // with target 5, layers 4, 5 and 6 stay and layer 2 is recycled.
            SpreadLayer iLayer = iterator.next();
            final int iSpreadIndex = iLayer.getSpreadInfo().getSpreadIndex();
            if (iSpreadIndex == spreadIndex ||
                    iSpreadIndex == spreadIndex - 1 ||
                    iSpreadIndex == spreadIndex + 1) {
                continue;
            }

            // 不要なレイヤ
            iterator.remove();

            iLayer.recycle();
        }

        // 前のページを生成（まだない場合）
        if (spreadIndex > 0 && indexOf(mSpreadLayers, spreadIndex - 1) < 0) {
            final SpreadLayer prevLayer = mAdapter.getLayer(spreadIndex - 1, null, this);
            prevLayer.setHidden(true);
            mLayer.addSublayer(prevLayer);

            mSpreadLayers.add(prevLayer);
        }

        // 次のページを生成（まだない場合）
        if (indexOf(mSpreadLayers, spreadIndex + 1) < 0) {
            final SpreadLayer nextLayer = mAdapter.getLayer(spreadIndex + 1, null, this);
            // getLayer's result is checked for null only for the next spread, which lies beyond
            // the last spread when the target is the final one.
            if (nextLayer != null) {
                nextLayer.setHidden(true);
                mLayer.addSublayer(nextLayer);

                mSpreadLayers.add(nextLayer);
            }
        }

        // 一つ使うものを確定
        SpreadLayer targetLayer;

        // The target ends up at index 0, either newly inserted or swapped in. For example, [5, 4,
        // 6] with target 6 at index 2 becomes [6, 4, 5], and the former head takes the target's
        // old slot.
        final int targetLayerIndex = indexOf(mSpreadLayers, spreadIndex);
        if (targetLayerIndex < 0) {
            targetLayer = mAdapter.getLayer(spreadIndex, null, this);
            mLayer.addSublayer(targetLayer);

            mSpreadLayers.add(0, targetLayer);
        } else {
            targetLayer = mSpreadLayers.get(targetLayerIndex);

            Collections.swap(mSpreadLayers, targetLayerIndex, 0);
        }

        // 一つ使うものを表示
        mLayer.bringSublayerToFront(targetLayer);
        targetLayer.setHidden(false);

        // 前のページを非表示
        if (hiddenLayer != null && hiddenLayer != targetLayer) {
            mLayer.bringSublayerToFront(hiddenLayer);
            hiddenLayer.setHidden(true);
        }

        return targetLayer;
    }

    @Override
    public void clearLayers() {
        // 全ての見開きレイヤを削除.
        while (!mSpreadLayers.isEmpty()) {
            // LinkedList.remove() takes the head each time, so the loop empties the list and
            // recycles every layer.
            final SpreadLayer iLayer = mSpreadLayers.remove();
            iLayer.recycle();
        }
    }

    /**
     * Linear search by spread index. It returns the list position, not the spread index, or -1
     * when no layer matches.
     */
    private static int indexOf(List<SpreadLayer> spreadLayers, int spreadIndex) {
        for (int i = 0; i < spreadLayers.size(); ++i) {
            final SpreadLayer layer = spreadLayers.get(i);
            if (layer.getSpreadInfo().getSpreadIndex() == spreadIndex) {
                return i;
            }
        }
        return -1;
    }

}
