/*
 * Lays out spreads in one vertical column and turns navigation calls and gestures into scrolling
 * of mLayer. When not zoomed in, the whole-scroll engine drives the layer: its point-change
 * callback scrolls mLayer and notifies the listener. While zoomed in, the free-scroll engine
 * drives it instead, with its point shifted by mFreeScrollBasePoint, which
 * setFreeScrollSpreadIndex sets. Jumps and seek navigation scroll mLayer to a spread's physical
 * position and reset the whole engine to the matching logical position, so the two stay in step.
 * Setting mIgnoreScrollGesture in those jumps makes the rest of a running drag be dropped until
 * the next Began.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.ebook.core.gesture.FlingGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapGestureRecognizer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

/**
 * スプレッドを縦並びにするレイアウト
 */
public class VerticalScrollContainer extends BaseScrollContainer{


    public VerticalScrollContainer(Container.ContainerListener listener) {
        super(listener);
    }

    @Override
    public void reloadLayout() {
        // The horizontal range is 0, so dragging when not zoomed only moves vertically. The
        // vertical range is the container height from the adapter. setFreeScrollSpreadIndex widens
        // the free range again while zooming.
        mWholeScrollEngine.setScrollRange(0, mAdapter.getContainerSize()[1]);
        mFreeScrollEngine.setScrollRange(0, mAdapter.getContainerSize()[1]);
    }

    @Override
    public boolean navigatePageIndex(int pageIndex) {
        // The super call runs even when pageIndex is rejected below; the guard only accepts 0 <=
        // pageIndex < getMaxPage().
        super.navigatePageIndex(pageIndex);
        if(null != mAdapter && 0 <= pageIndex && pageIndex < mAdapter.getMaxPage()) {
            // The running scroll is stopped and the rest of the current drag is ignored, so
            // neither can move the layer away from the jump target.
            mWholeScrollEngine.stop();
            mIgnoreScrollGesture = true;
            // 遷移先ページのレイヤーを作り直し
            int index = mAdapter.getIndexForPageIndex(pageIndex);
            SpreadInfo info = mAdapter.getItem(index);
            // Animation is off for this transaction so the layer swap shows at once; the commit
            // below must always follow this begin.
            AnimationTransaction.begin().setAnimationEnabled(false);
            {
                // スプレッドレイヤーを差し替え
                SpreadLayer old = getCenterSpreadLayer();
                if(null != old){
                    // The old center layer is taken out of mSpreadLayers before clearLayers runs,
                    // and it is still passed to getLayer. Afterwards the new layer is the only one
                    // added back.
                    mSpreadLayers.remove(old);
                }
                SpreadLayer newer = mAdapter.getLayer(index, old, this);
                clearLayers();
                getLayer().addSublayer(newer);
                mSpreadLayers.add(newer);
            }
            AnimationTransaction.commit();
            // スクロール先更新
            float y = info.getLogicalPosition().y;
            float physical = info.getPhysicalPosition().y;
            // The layer is scrolled in physical coordinates while the engine is reset in logical
            // ones. Without both, the engine's next point change would pull the layer back to its
            // old position.
            mLayer.scrollTo(0, physical);
            mWholeScrollEngine.reset(0, y);
            relayoutLayers();
            mListener.onPageIndexChanged(info.getPageIndices(), getCurrentPageIndex());
            return true;
        }
        return false;
    }

    @Override
    public boolean navigatePageIndexWithoutCallback(int pageIndex) {
        // Same steps as navigatePageIndex, except that onPageIndexChanged is not sent to the
        // listener.
        super.navigatePageIndex(pageIndex);
        if(null != mAdapter && 0 <= pageIndex && pageIndex < mAdapter.getMaxPage()) {
            mWholeScrollEngine.stop();
            mIgnoreScrollGesture = true;
            // 遷移先ページのレイヤーを作り直し
            int index = mAdapter.getIndexForPageIndex(pageIndex);
            SpreadInfo info = mAdapter.getItem(index);
            AnimationTransaction.begin().setAnimationEnabled(false);
            {
                // スプレッドレイヤーを差し替え
                SpreadLayer old = getCenterSpreadLayer();
                if(null != old){
                    mSpreadLayers.remove(old);
                }
                SpreadLayer newer = mAdapter.getLayer(index, old, this);
                clearLayers();
                getLayer().addSublayer(newer);
                mSpreadLayers.add(newer);
            }
            AnimationTransaction.commit();
            // スクロール先更新
            float y = info.getLogicalPosition().y;
            float physical = info.getPhysicalPosition().y;
            mLayer.scrollTo(0, physical);
            mWholeScrollEngine.reset(0, y);
            relayoutLayers();
            return true;
        }
        return false;
    }


    @Override
    public boolean nextPage(boolean animated) {
        super.nextPage(animated);
        // A missing adapter returns false without calling onForwardOver; the listener only hears
        // of an overrun when no later seek point exists.
        if(null == mAdapter) return false;
        if (navigateNextPoint(animated)) return true;
        mListener.onForwardOver();
        return false;
    }

    @Override
    public boolean prevPage(boolean animated) {
        super.prevPage(animated);
        // As in nextPage, onRewindOver is only called when a seek point exists to look for and
        // none is found.
        if(null == mAdapter) return false;
        if (navigatePrevPoint(animated)) return true;
        mListener.onRewindOver();
        return false;
    }

    /**
     * シークポイントをもとにした遷移
     * @param animated アニメーションするかしないか
     * @return 遷移できたら true できないと false
     */
    public boolean navigateNextPoint(boolean animated) {
        if(null == mAdapter) return false;
        // h is half the viewport height, so p is the viewport center in scroll coordinates.
        float h = mLayer.getRootlayer().getBounds().getSize().getHeight() * 0.5f;
        float p = h + mLayer.getScrollPoint().getY();
        // 前から探索
        int i = 1;
        // The search starts at index 1 and picks the first spread whose logical center lies below
        // the viewport center. Example: h=400, scroll y=1000 gives p=1400; with centers 500, 1300
        // and 2100, the spread at 2100 is chosen and the layer goes to 2100-400=1700.
        while(i < mAdapter.getCount() ) {
            SpreadInfo info = mAdapter.getItem(i);
            if(info.getLogicalFrame().centerY() > p) {
                float y = info.getLogicalFrame().centerY();
                float physical = info.getPhysicalFrame().centerY();
                if(animated){
                    // Subtracting h places the spread's center at the middle of the screen.
                    mLayer.animateTo(0, physical - h);
                }
                else {
                    mLayer.scrollTo(0, physical - h);
                }
                mIgnoreScrollGesture = true;
                mWholeScrollEngine.reset(0, y - h);
                relayoutLayers();
                mListener.onPageIndexChanged(info.getPageIndices(), getCurrentPageIndex());
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * シークポイントをもとにした遷移
     * @param animated アニメーションするかしないか
     * @return 遷移できたら true できないと false
     */
    public boolean navigatePrevPoint(boolean animated) {
        if(null == mAdapter) return false;
        float h = mLayer.getRootlayer().getBounds().getSize().getHeight() * 0.5f;
        float p = h + mLayer.getScrollPoint().getY();
        // 後ろから探索
        int i = mAdapter.getCount() - 2;
        while(i >= 0) {
            SpreadInfo info = mAdapter.getItem(i);
            if(info.getLogicalFrame().centerY() < p) {
                float y = info.getLogicalFrame().centerY();
                float physical = info.getPhysicalFrame().centerY();
                if(animated) {
                    mLayer.animateTo(0, physical - h);
                }
                else{
                    mLayer.scrollTo(0, physical - h);
                }
                mIgnoreScrollGesture = true;
                mWholeScrollEngine.reset(0, y - h);
                relayoutLayers();
                mListener.onPageIndexChanged(info.getPageIndices(), getCurrentPageIndex());
                return true;
            }
            i--;
        }
        return false;
    }

    /**
     * フリック処理
     * @param recognizer フリックのレコナイザ
     * @param param フリックのイベントパラメータ
     * @return 判定結果
     */
    @Override
    public int onFlingGesture(FlingGestureRecognizer recognizer, FlingGestureRecognizer.FlingGestureParam param) {
        int result = super.onFlingGesture(recognizer, param);
        if(0 != result) return result;
        // 縦方向のフリックは消費する
        int directions = 0;
        // Any nonzero horizontal translation wins, so a fling counts as vertical only when x is
        // exactly zero. Only then is it consumed by returning -1; every other fling returns 0.
        if(param.getTranslation().x > 0){
            directions = 2;
        }
        else if(param.getTranslation().x < 0){
            directions = 1;
        }
        else if(param.getTranslation().y > 0){
            directions = 4;
        }
        else if(param.getTranslation().y < 0){
            directions = 8;
        }
        if ((directions == 4) || (directions == 8)) {
            return -1;
        }
        return result;
    }

    /**
     * スクロール処理
     * @param recognizer スクロールのレコナイザ
     * @param param スクロールのイベントパラメータ
     * @return 判定結果
     */
    @Override
    public int onScrollGesture(ScrollGestureRecognizer recognizer, ScrollGestureRecognizer.ScrollGestureParam param) {
        int result = super.onScrollGesture(recognizer, param);
        if(0 != result) return result;
        float dx = 0;
        PointF d = param.getTranslation();
        float x = param.getLocation().x;
        float y = param.getLocation().y;
        // Horizontal movement is only passed on while zoomed in. When not zoomed, the engines get
        // dx=0.
        if (isZoomingIn()) {
            // ズーム中のみ横方向にも動かす
            dx = -d.x / mZoomEngine.getZoomScale();
        }
        // Dividing by the zoom scale turns finger distance into content distance, and the sign is
        // flipped because dragging up moves forward. Example: at zoom 2, a finger move of -100
        // gives dy=50.
        float dy = -d.y / mZoomEngine.getZoomScale();
        // Bits 1 and 2 encode horizontal direction and bits 4 and 8 vertical. Both can be set, for
        // example 1|4=5.
        int directions = 0;
        if (dx > 0) {
            directions = 1;
        } else if (dx < 0) {
            directions = 2;
        }
        if (dy > 0) {
            directions |= 4;
        } else if (dy < 0) {
            directions |= 8;
        }

        switch (param.getState()) {
            case Began:
                // A new drag clears the ignore flag that an earlier edge overrun or jump may have
                // set.
                mIgnoreScrollGesture = false;
                mWholeScrollEngine.beginDrag(dx, dy, param.getEventTime());
                mFreeScrollEngine.beginDrag(dx, dy, param.getEventTime());
                break;
            case Changed:
                if (!mIgnoreScrollGesture) {
                    // ズーム時でなければ → 前後送り機能
                    if (!isZoomingIn()) {
                        // o <= 0 with dy < 0 means the drag tries to go past the top. o at or
                        // beyond the range height with dy > 0 means it tries to go past the
                        // bottom.
                        float o = mLayer.getScrollPoint().getY();
                        // 端っこを越えようとしていた場合
                        if (o <= 0 && dy < 0) {
                            // 遷移確定
                            if (mListener.onConfirmScroll(0, directions, x, y)) {
                                mListener.onRewindOver();
                                // After an overrun is confirmed, both drags end and later Changed
                                // events are ignored until the next Began.
                                mIgnoreScrollGesture = true;
                                mWholeScrollEngine.endDrag(dx, dy, param.getEventTime());
                                mFreeScrollEngine.endDrag(dx, dy, param.getEventTime());
                                return -1;
                            }
                        } else if (o >= mWholeScrollEngine.getScrollRange().getHeight() && dy > 0) {
                            // 遷移確定
                            if (mListener.onConfirmScroll(0, directions, x, y)) {
                                mListener.onForwardOver();
                                mIgnoreScrollGesture = true;
                                mWholeScrollEngine.endDrag(dx, dy, param.getEventTime());
                                mFreeScrollEngine.endDrag(dx, dy, param.getEventTime());
                                return -1;
                            }
                        }
                    }
                    // If the listener declines an edge overrun, control falls through to here and
                    // the drag goes on as an ordinary scroll with code 11.
                    if (mListener.onConfirmScroll(11, directions, x, y)) {
                        mWholeScrollEngine.dragMotion(dx, dy, param.getEventTime());
                        mFreeScrollEngine.dragMotion(dx, dy, param.getEventTime());
                        return 11;
                    }
                }
                break;
            case Ended:
                {
                    // The page index is reported on every Ended, even when the drag was being
                    // ignored.
                    mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());
                    if(!mIgnoreScrollGesture && mListener.onConfirmScroll(11, directions, x, y)) {
                        mWholeScrollEngine.endDrag(dx, dy, param.getEventTime());
                        mFreeScrollEngine.endDrag(dx, dy, param.getEventTime());
                        return 11;
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * タップ判定
     * @param recognizer タップのレコナイザ
     * @param param 判定に必要となるパラメータ
     * @return 判定結果
     */
    @Override
    public int onSingleTapGesture(TapGestureRecognizer recognizer, TapGestureRecognizer.TapGestureParam param) {
        int result = super.onSingleTapGesture(recognizer, param);
        if(0 != result) return result;
        // ズーム中・スクロール中・スクロール後のタップは無効にする
        if(isZoomingIn() || isScrolling() || param.getEventTime() < lastScrolledTime) return 0;
        if(param.getState() != GestureRecognizer.State.Ended) return 0;

        // The screen is split into thirds. Example: width 900 gives 300; x=100 is the left third,
        // x=650 is the right third, and x=300 falls in the middle, which returns result unchanged.
        float thirdWidth = mLayer.getRootlayer().getBounds().getSize().getWidth() / 3;
        float x = param.getLocation().x;
        float y = param.getLocation().y;
        if(x < thirdWidth)
        {
            // Binding side decides direction. Without right binding, the left third goes back and
            // the right third goes forward; with right binding, the sides are swapped.
            if(!mAdapter.isRightBinding()){
                // 前ページへ
                if (mListener.onConfirmSingleTap(6, x, y)) {
                    if (!prevPage(true)) {
                        // -1 means the listener accepted but no page was left. If the listener
                        // declines, 6 is still returned.
                        return -1;
                    }
                }
                return 6;
            }
            else {
                // 次ページへ
                if (mListener.onConfirmSingleTap(4, x, y)) {
                    if (!nextPage(true)) {
                        return -1;
                    }
                }
            }
        }
        else if(x > thirdWidth * 2){
            if(mAdapter.isRightBinding()) {
                // 前ページへ
                if (mListener.onConfirmSingleTap(6, x, y)) {
                    if (!prevPage(true)) {
                        return -1;
                    }
                }
                return 6;
            }
            else {
                // 次ページへ
                if (mListener.onConfirmSingleTap(4, x, y)) {
                    if (!nextPage(true)) {
                        return -1;
                    }
                }
            }
        }
        else {
            return result;
        }
        // The forward branches of both thirds end here, returning 4 whether or not the listener
        // confirmed.
        return 4;
    }


    /**
     * フリースクロール時のポイント変更通知を受け取る
     */
    @Override
    public void onFreeScrollPointChanged() {
        // Free scrolling moves the layer only while zoomed in. Adding the base point back turns
        // the engine's offset-relative point into a real scroll position.
        if(isZoomingIn()) {
            // 補正値を使用する
            Point2 offset = mFreeScrollEngine.getScrollPoint();
            float x = offset.getX() + mFreeScrollBasePoint[0];
            float y = offset.getY() + mFreeScrollBasePoint[1];
            mLayer.scrollTo(x, y);
            relayoutLayers();
        }
    }

    /**
     * フリースクロール完了を受け取る
     */
    @Override
    public void onFreeScrollFinished() {
        // Only the listener is told here; the layer itself is not moved.
        mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());
    }

    /**
     * 変更通知を受け取る
     */
    @Override
    public void onWholeScrollPointChanged() {
        // While zoomed in the free engine owns the layer, so whole-scroll updates are skipped to
        // keep the two engines from fighting.
        if(isZoomingIn()) return;
        Point2 point = mWholeScrollEngine.getScrollPoint();
        mLayer.scrollTo(point.getX(), point.getY());
        relayoutLayers();
        mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());
    }

    @Override
    public void onWholeScrollFinished() {
        // do nothing
    }

    /**
     * 再レイアウト
     */
    @Override
    public void relayoutLayers() {
        Size2 contentSize = mLayer.getRootlayer().getBounds().getSize();
        float w = contentSize.getWidth();
        float h = contentSize.getHeight();
        Point2 scroll = mLayer.getScrollPoint();
        // 表示範囲の上下1画面分を含めて読み込ませる
        rectBuffer.set(scroll.getX(), scroll.getY() - h, scroll.getX() + w, scroll.getY() + h * 2);
        super.relayoutLayers(rectBuffer);
        mListener.onRenderRequest();
    }

    /**
     * 全レイアウトを再配置する
     */
    @Override
    public void reloadLayers() {
        Size2 contentSize = mLayer.getRootlayer().getBounds().getSize();
        float w = contentSize.getWidth();
        float h = contentSize.getHeight();
        Point2 scroll = mLayer.getScrollPoint();
        // 表示範囲の上下1画面分を含めて読み込ませる
        rectBuffer.set(scroll.getX(), scroll.getY() - h, scroll.getX() + w, scroll.getY() + h * 2);
        super.reloadLayers(rectBuffer);
        mListener.onRenderRequest();
    }

    /**
     * フリースクロール用のスプレッドを再構築する
     */
    @Override
    protected void setFreeScrollSpreadIndex(int spreadIndex) {
        float ratio = mZoomEngine.getZoomScale();

        // ズーム倍率に応じて表示サイズ分スクロール範囲を広げる
        Size2 contentSize = mLayer.getRootlayer().getBounds().getSize();
        // The zoom scale is clamped to at least 1, so the extra range is viewport size × (1 -
        // 1/ratio) and is zero when not zoomed. Example: ratio 2, viewport height 1000 and
        // container height 5000 give 5500.
        float w = mAdapter.getContainerSize()[0] + (contentSize.getWidth() * (1 - 1/Math.max(ratio, 1.0f)));
        float h = mAdapter.getContainerSize()[1] + (contentSize.getHeight() * (1 - 1/Math.max(ratio, 1.0f)));
        mFreeScrollEngine.setScrollRange(w, h);
        Point2 point = mLayer.getScrollPoint();
        float x = point.getX();
        float y = point.getY();
        // 拡大時とそれ以外でポイントの取り方が異なる
        if (ratio > 1.0f) {
            // When zoomed in, the base point is the scroll point converted into root-layer
            // coordinates and divided by the zoom scale; otherwise it is zero.
            Point2 convertPoint = mLayer.convertPointTo(point, mLayer.getRootlayer());
            float x1 = convertPoint.getX();
            float y1 = convertPoint.getY();
            x1 = x1 / ratio;
            y1 = y1 / ratio;
            mFreeScrollBasePoint[0] = x1;
            mFreeScrollBasePoint[1] = y1;
        }
        else {
            mFreeScrollBasePoint[0] = 0;
            mFreeScrollBasePoint[1] = 0;
        }
        // The engine starts at the current scroll point minus the base point, so
        // onFreeScrollPointChanged, which adds the base back, first reproduces the current
        // position.
        mFreeScrollEngine.reset(x - mFreeScrollBasePoint[0], y - mFreeScrollBasePoint[1]);
    }

    /**
     * 現在見えている状態のスプレッドを取得する
     * @return 画面中央を含む、または画面中央に最も近いスプレッドのインデックス
     */
    @Override
    public int getCurrentSpreadIndex() {
        if(null == mAdapter) return 0;
        float halfWidth = mLayer.getRootlayer().getBounds().getSize().getWidth() / 2;
        float halfHeight = mLayer.getRootlayer().getBounds().getSize().getHeight() / 2;
        Point2 center = new Point2(halfWidth, halfHeight);
        // The viewport center is converted into mLayer's coordinates so it can be compared with
        // the spreads' logical frames.
        center = mLayer.convertPointFrom(center, mLayer.getRootlayer());
        float y = center.getY();

        int spreadIndex = 0;
        float minDistance = Float.MAX_VALUE;
        for(SpreadInfo info: mAdapter.getAllItem())
        {
            RectF logicalFrame = info.getLogicalFrame();
            // A spread whose vertical span contains the center is returned at once, the first such
            // spread in list order.
            if(logicalFrame.top <= y && y <= logicalFrame.bottom){
                return info.getSpreadIndex();
            }
            float distance = 0;
            if(y < logicalFrame.top){
                distance = logicalFrame.top - y;
            }
            else {
                distance = y - logicalFrame.bottom;
            }
            // Otherwise the spread with the smallest vertical gap wins; on equal gaps the earlier
            // spread stays. An empty item list returns 0.
            if(distance < minDistance) {
                minDistance = distance;
                spreadIndex = info.getSpreadIndex();
            }
        }
        return spreadIndex;
    }

}
