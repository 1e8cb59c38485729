/*
 * Horizontal slide-mode container that lines spreads up along the x axis and snaps the scroll
 * position to precomputed fit points. reloadLayout sets the horizontal scroll range and rebuilds
 * mFitPoints, which page navigation, tap, fling and drag handling then use as snap targets. Two
 * scroll engines feed the layer: the free engine drives normal drags, and the whole engine takes
 * over while mHighSpeedScrolling is set, later easing to an adjacent spread. Every path that
 * settles a position ends in scrollToNearestFitPoint or an explicit fit-point jump, then
 * relayoutLayers and a listener callback. mIgnoreScrollGesture and the backswing flags carry state
 * from one gesture event to the next.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import java.util.ArrayList;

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
 * スライドモードのスプレッドリストのコンテナ
 *
 */
public class SlideContainer extends BaseScrollContainer {

    /* フィールド */

    /** 各スプレッドにカーソルを合わせられる座標のリスト */
    private ArrayList<BaseContainer.FitPoint> mFitPoints;

    /*==========================================================================
        生成と破棄
     =========================================================================*/

    /**
     * コンストラクタ。
     * @param listener コールバックリスナー
     */
    public SlideContainer(Container.ContainerListener listener) {
        // The fit-point list starts empty and is filled only by calcFitPoints, which reloadLayout
        // calls, so navigation before the first layout finds no points.
        super(listener);

        // リスト作成
        mFitPoints = new ArrayList<BaseContainer.FitPoint>();
    }

    /*==========================================================================
        アクション
     =========================================================================*/

    /**
     * レイアウトを再計算する。
     */
    @Override
    public void reloadLayout() {
        // スクロール設定の変更
        mWholeScrollEngine.setScrollRange(
                mAdapter.getContainerSize()[0], 0
        );

        // スプレッドの位置を再計算
        calcFitPoints();
    }

    /* スプレッド操作 */

    /**
     * 指定したページまで移動する。
     * @param pageIndex  ページ番号
     */
    @Override
    public boolean navigatePageIndex(int pageIndex) {
        // The superclass runs before the bounds check, so its side effects occur even when this
        // method then returns false for a bad index or a missing adapter.
        super.navigatePageIndex(pageIndex);

        // パラメータチェック
        if (mAdapter == null || pageIndex < 0 || pageIndex >= mAdapter.getMaxPage()) {
            // Valid indices are 0 to getMaxPage()-1; for example, with 10 pages an index of 10 is
            // rejected and nothing moves.
            return false;
        }

        // スクロールをアニメーションを停止する。
        mFreeScrollEngine.stop();
        // Setting this flag makes any later Changed or Ended event of the current drag get ignored
        // until the next Began resets it, so a finger still on screen cannot drag away from the
        // page just jumped to.
        mIgnoreScrollGesture = true;

        // 一旦移動してから、目的のスプレッドを中央に合わせる。
        int spreadIndex = mAdapter.getIndexForPageIndex(pageIndex);
        // The spread is fetched here so that its page indices can be reported to the listener
        // after the transaction commits.
        SpreadInfo spread = mAdapter.getItem(spreadIndex);

        // アニメーションなし
        AnimationTransaction.begin().setAnimationEnabled(false);

        // 現在のスプレッドレイヤ
        SpreadLayer prevLayer  = getCenterSpreadLayer();
        // The current center layer is removed from the list before clearLayers, so it is not
        // discarded with the others and can be handed to the adapter for reuse as the new center
        // layer.
        if (prevLayer != null) {
            // 中央のレイヤは再利用するのでリストから削除しておく。
            mSpreadLayers.remove(prevLayer);
        }

        // 中央に配置されるスプレッドレイヤ
        SpreadLayer centerLayer  = mAdapter.getLayer(spreadIndex, prevLayer, this);

        // レイヤを追加する
        clearLayers();
        // The new center layer is attached before scrolling, so the spread is in place when the
        // layer jumps to its fit point.
        getLayer().addSublayer(centerLayer);
        mSpreadLayers.add(centerLayer);

        // 指定したポイントにスクロールさせる
        float scrollPoint;

        // The first fit point registered for the page gives the scroll x; a page with no fit
        // point, for example before any layout has filled the list, falls back to x = 0.
        BaseContainer.FitPoint fitPoint = BaseContainer.FitPoint.getForPageIndex(mFitPoints, pageIndex);
        if (fitPoint == null) {
            scrollPoint = 0;
        } else {
            scrollPoint = fitPoint.x;
        }

        // The layer and the whole-scroll engine are both set to the same x, so a later high-speed
        // scroll starts from the new position and not from a stale one.
        mLayer.scrollTo(scrollPoint, 0);
        mWholeScrollEngine.reset(scrollPoint, 0);

        // ズームを解除する。
        if (isZoomingIn()) {
            if (!mViewportManager.isViewportMode()) {
                // 拡大モードで移動される場合は通常の拡大モードに戻す。
                // （ビューポートモードの場合はページ切替の制御に任せる。）
                zoomToDefault();
            }
        }

        // レイヤをリロードする。
        relayoutLayers();

        // フリースクロールの指定スプレッドにする
        setFreeScrollSpreadIndex(spreadIndex);

        // Everything since begin() ran with animation disabled, so the jump, the zoom reset and
        // the relayout appear at once; the listener is notified only after the commit.
        AnimationTransaction.commit();

        // コールバック
        mListener.onPageIndexChanged(
                spread.getPageIndices(), pageIndex
        );

        return true;
    }

    /* スプレッド操作（コールバックなし） */

    /**
     * 指定したページまで移動する。コールバックは呼び出さない。
     * @param pageIndex  ページ番号
     */
    @Override
    public boolean navigatePageIndexWithoutCallback(int pageIndex) {
        // Same steps as navigatePageIndex except that the listener is not told of the page change.
        super.navigatePageIndex(pageIndex);

        // パラメータチェック
        if (mAdapter == null || pageIndex < 0 || pageIndex >= mAdapter.getMaxPage()) {
            return false;
        }

        // スクロールをアニメーションを停止する。
        mFreeScrollEngine.stop();
        // As in navigatePageIndex, this drops the rest of any ongoing drag so it cannot move the
        // view off the target page.
        mIgnoreScrollGesture = true;

        // 一旦移動してから、目的のスプレッドを中央に合わせる。
        int spreadIndex = mAdapter.getIndexForPageIndex(pageIndex);
        // The return value is not used here, because no callback needs the spread's page indices.
        mAdapter.getItem(spreadIndex);

        // アニメーションなし
        AnimationTransaction.begin().setAnimationEnabled(false);

        // 現在のスプレッドレイヤ
        SpreadLayer prevLayer  = getCenterSpreadLayer();
        if (prevLayer != null) {
            // 中央のレイヤは再利用するのでリストから削除しておく。
            mSpreadLayers.remove(prevLayer);
        }

        // 中央に配置されるスプレッドレイヤ
        SpreadLayer centerLayer  = mAdapter.getLayer(spreadIndex, prevLayer, this);

        // レイヤを追加する
        clearLayers();
        getLayer().addSublayer(centerLayer);
        mSpreadLayers.add(centerLayer);

        // 指定したポイントにスクロールさせる
        float scrollPoint;

        BaseContainer.FitPoint fitPoint = BaseContainer.FitPoint.getForPageIndex(mFitPoints, pageIndex);
        if (fitPoint == null) {
            scrollPoint = 0;
        } else {
            scrollPoint = fitPoint.x;
        }

        mLayer.scrollTo(scrollPoint, 0);
        mWholeScrollEngine.reset(scrollPoint, 0);

        // ズームを解除する。
        if (isZoomingIn()) {
            if (!mViewportManager.isViewportMode()) {
                // 拡大モードで移動される場合は通常の拡大モードに戻す。
                // （ビューポートモードの場合はページ切替の制御に任せる。）
                zoomToDefault();
            }
        }

        // レイヤをリロードする。
        relayoutLayers();

        // フリースクロールの指定スプレッドにする
        setFreeScrollSpreadIndex(spreadIndex);

        // The transaction is committed without notifying the listener; the caller is expected to
        // handle any page-change reporting.
        AnimationTransaction.commit();

        return true;
    }

    /* スプレッド操作 */

    /**
     * 次のスプレッドに移動する。
     * @param animated  アニメーションを行うかどうか
     * @return 移動に成功した場合は true、移動に失敗した場合 false
     */
    @Override
    public boolean nextPage(boolean animated) {
        // The base class runs first; the adapter check below only guards this class's own
        // navigation.
        super.nextPage(animated);

        // パラメータチェック
        if (mAdapter == null) return false;

        // With right binding the next page lies at a smaller x, so forward maps to
        // navigatePrevPoint; with left binding it maps to navigateNextPoint.
        if (mAdapter.isRightBinding()) {
            // 右綴じの場合
            if (navigatePrevPoint(animated)) {
                return true;
            }
        } else {
            // 左綴じの場合
            if (navigateNextPoint(animated)) {
                return true;
            }
        }

        // コールバックメソッド
        mListener.onForwardOver();

        // Reached only when no fit point lies further in the reading direction, after
        // onForwardOver has signalled the end of the content.
        return false;
    }

    /**
     * 前のスプレッドに移動する。
     * @param animated  アニメーションを行うかどうか
     * @return 移動に成功した場合は true、移動に失敗した場合 false
     */
    @Override
    public boolean prevPage(boolean animated) {
        // Mirror of nextPage: backward means larger x for right binding and smaller x for left
        // binding.
        super.prevPage(animated);

        // パラメータチェック
        if (mAdapter == null) return false;

        // For right binding, moving back in the book means scrolling toward a larger x.
        if (mAdapter.isRightBinding()) {
            // 右綴じの場合
            if (navigateNextPoint(animated)) {
                return true;
            }
        } else {
            // 左綴じの場合
            if (navigatePrevPoint(animated)) {
                return true;
            }
        }

        // コールバックメソッド
        mListener.onRewindOver();

        return false;
    }

    /**
     * 次のポイントにスクロールする。
     * @param animated  アニメーションを行うかどうか
     */
    public boolean navigateNextPoint(boolean animated) {
        // パラメータチェック
        if (mAdapter == null) return false;

        // 次ポイントまで移動する。
        float nowPos = mLayer.getScrollPoint().getX();

        // The scan starts at index 1 and takes the first point whose x exceeds the current scroll
        // x. With points 0, 800 and 1600 and a current x of 800, it picks 1600; at x = 1600
        // nothing is found and the method returns false.
        for (int i = 1; i < mFitPoints.size(); i++) {
            if (mFitPoints.get(i).x > nowPos) {
                // 次ポイントの座標
                float iPos = mFitPoints.get(i).x;

                if (animated) {
                    mLayer.animateTo(iPos, 0);
                } else {
                    mLayer.scrollTo(iPos, 0);
                }

                // This blocks the rest of the current drag and resets the whole engine to the
                // target, so neither engine pulls the layer back from the new point.
                mIgnoreScrollGesture = true;
                mWholeScrollEngine.reset(iPos, 0);

                // レイヤーをリロードする。
                relayoutLayers();

                // 最寄のスプレッドを取得する。
                int spreadIndex = getNearestSpreadIndex();
                setFreeScrollSpreadIndex(spreadIndex);

                // コールバックメソッド
                mListener.onPageIndexChanged(
                        getPageIndexes(), getCurrentPageIndex()
                );
                return true;
            }
        }

        // コンテナの端に達して切替が完了しなかったケース
        return false;
    }

    /**
     * 前のポイントにスクロールする。
     * @param animated  アニメーションを行うかどうか
     * @return 移動に成功した場合は true、移動に失敗した場合 false
     */
    public boolean navigatePrevPoint(boolean animated) {
        // パラメータチェック
        if (mAdapter == null) return false;

        // 前ポイントまで移動する。
        float nowPos = mLayer.getScrollPoint().getX();

        // The scan starts at the second-to-last point and walks down, taking the first x below the
        // current one. With points 0, 800 and 1600 at x = 800 it picks 0; at x = 0 it returns
        // false.
        for (int i = mFitPoints.size() - 2; i >= 0; i--) {
            if (mFitPoints.get(i).x < nowPos) {
                // 前ポイントの座標
                float iPos = mFitPoints.get(i).x;

                if (animated) {
                    mLayer.animateTo(iPos, 0);
                } else {
                    mLayer.scrollTo(iPos, 0);
                }

                mIgnoreScrollGesture = true;
                mWholeScrollEngine.reset(iPos, 0);

                // レイヤーをリロードする。
                relayoutLayers();

                // 最寄のスプレッドを取得する。
                int spreadIndex = getNearestSpreadIndex();
                setFreeScrollSpreadIndex(spreadIndex);

                // コールバックメソッド
                mListener.onPageIndexChanged(
                        getPageIndexes(), getCurrentPageIndex()
                );
                return true;
            }
        }

        // コンテナの端に達して切替が完了しなかったケース
        return false;
    }

    /* ジェスチャ通知 */

    /**
     * ユーザのフリックを受け取ったことを通知する。
     * @param recognizer        ジェスチャ認識オブジェクト
     * @param gestureParam      ジェスチャオブジェクト
     * @return イベントが処理された場合、
     *          イベントを認識した ACTION を返す。
     *          不正なイベントの場合、 -1 を返す。
     */
    @Override
    public int onFlingGesture(
            FlingGestureRecognizer recognizer,
            FlingGestureRecognizer.FlingGestureParam gestureParam) {

        // 親クラスの処理。ズーム時のスクロール操作などはすべて親クラスに任せます。
        int superAction = super.onFlingGesture(recognizer, gestureParam);
        // Any non-zero action from the superclass, such as zoomed panning, wins, and the slide
        // logic is skipped.
        if (superAction != 0) {
            return superAction;
        }

        // ハイスピードスクロール中にはユーザ操作を受け付けません。
        if (mHighSpeedScrolling || mIgnoreScrollGesture) {
            // Returning -1 marks the fling as rejected while high-speed scrolling runs or the
            // current drag has been cancelled.
            return -1;
        }

        // スクロールイベント処理
        switch (gestureParam.getState()) {

            // Only the final fling state can trigger high-speed scrolling or a page turn; other
            // states fall through and return 0.
            case Ended:

                float x = gestureParam.getLocation().x;
                float y = gestureParam.getLocation().y;

                // 移動方向を算出する。
                int dir;
                // Direction codes are 2 for a rightward finger movement, 1 for leftward, 4 for
                // downward and 8 for upward. Horizontal movement takes priority, so a diagonal
                // fling is classified by x alone.
                if (gestureParam.getTranslation().x > 0) {
                    dir = 2;
                } else if (gestureParam.getTranslation().x < 0) {
                    dir = 1;
                } else if (gestureParam.getTranslation().y > 0) {
                    dir = 4;
                } else if (gestureParam.getTranslation().y < 0) {
                    dir = 8;
                } else {
                    dir = 0;
                }

                float velocity = gestureParam.getVelocity().x;

                // High speed starts on a fast fling in either direction, or on a slower one that
                // reverses an earlier backswing. For example, after a leftward pull past the
                // backswing distance, a rightward velocity of at least BACKSWING_SCROLL_VELOCITY
                // is enough. If the listener declines action 14, the fling falls through to an
                // ordinary page turn.
                if (Math.abs(velocity) >= HIGHSPEED_SCROLL_VELOCITY
                        || (mBackswingBackward && velocity >= BACKSWING_SCROLL_VELOCITY)
                        || (mBackswingForward && velocity <= -BACKSWING_SCROLL_VELOCITY)) {

                    // ハイスピードスクロールのフラグを立てる。
                    if (mListener.onConfirmScroll(14, dir, x, y)) {
                        // ハイスピードスクロール開始
                        mHighSpeedScrolling = true;
                        return 14;

                    } else {
                        // ハイスピードスクロールのフラグは立てない。
                        mHighSpeedScrolling = false;
                    }
                }

                // 左方向のフリックの場合
                if (dir == 1) {
                    // A leftward fling always moves toward a larger x. Left binding calls nextPage
                    // and right binding calls prevPage, and both of those reach navigateNextPoint.
                    // The returned action, 4 or 6, names the reading direction.
                    if (!mAdapter.isRightBinding()) {
                        // 左綴じの場合
                        if (mListener.onConfirmFling(
                                4, dir, x, y
                        )) {
                            nextPage(true);
                            return 4;
                        }
                    } else {
                        // 右綴じの場合
                        if (mListener.onConfirmFling(
                                6, dir, x, y
                        )) {
                            prevPage(true);
                            return 6;
                        }
                    }
                } else if (dir == 2) {
                    // 右方向のフリックの場合
                    if (!mAdapter.isRightBinding()) {
                        // 左綴じの場合
                        if (mListener.onConfirmFling(
                                6, dir, x, y
                        )) {
                            prevPage(true);
                            return 6;
                        }
                    } else {
                        // 右綴じの場合
                        if (mListener.onConfirmFling(
                                4, dir, x, y
                        )) {
                            nextPage(true);
                            return 4;
                        }
                    }
                }
                // Vertical flings and flings the listener declines leave the switch and report 0.
                break;
        }

        // 0 means the fling was not handled here.
        return 0;
    }

    /**
     * ユーザのドラッグを受け取ったことを通知する。
     * @param recognizer        ジェスチャ認識オブジェクト
     * @param gestureParam      ジェスチャオブジェクト
     * @return イベントが処理された場合、
     *          イベントを認識した ACTION を返す。
     *          不正なイベントの場合、 -1 を返す。
     */
    @Override
    public int onScrollGesture(
            ScrollGestureRecognizer recognizer,
            ScrollGestureRecognizer.ScrollGestureParam gestureParam) {

        // 親クラスの処理。ズーム時のスクロール操作などはすべて親クラスに任せます。
        int superAction = super.onScrollGesture(recognizer, gestureParam);
        // As with flings, a non-zero action from the superclass takes precedence over slide
        // scrolling.
        if (superAction != 0) {
            return superAction;
        }

        // 座標で指定されるスクロール量を取得する。
        PointF location = gestureParam.getTranslation();

        // 拡大表示されている場合、縦方向に移動する。
        boolean isZoom = getZoomScale() > 1.0f;

        // タッチ位置
        float x = gestureParam.getLocation().x;
        float y = gestureParam.getLocation().y;

        // タッチ量
        float tx = -location.x / mZoomEngine.getZoomScale();

        // The translation is negated and divided by the zoom scale to convert screen pixels into
        // content scroll units; for example, a 100 px leftward drag at zoom 2 gives tx = 50.
        // Vertical movement counts only when zoomed in.
        float ty = 0;
        if (isZoom) {
            // 縦方向に移動量を加える
            ty =  -location.y / mZoomEngine.getZoomScale();
        }

        // 移動方向を算出する。
        int dir;
        // Because tx is the negated finger movement, tx > 0 means the finger went left (code 1),
        // which matches the fling codes for horizontal moves.
        if (tx > 0) {
            dir = 1;
        } else if (tx < 0) {
            dir = 2;
        } else {
            dir = 0;
        }

        // Vertical bits are ORed onto the horizontal code, so for example a finger moving left and
        // upward gives 1 | 4 = 5.
        if (ty > 0) {
            dir |= 4;
        } else if (ty < 0) {
            dir |= 8;
        }

        // スクローさせる
        switch (gestureParam.getState()) {

            // A new drag clears the cancel flag and both backswing flags, and then starts tracking
            // in both engines so either one can continue after release.
            case Began:
                // ジェスチャ開始
                mIgnoreScrollGesture = false;
                mBackswingForward = false;
                mBackswingBackward = false;

                // ドラッグ開始通知
                mWholeScrollEngine.beginDrag(tx, ty, gestureParam.getEventTime());
                mFreeScrollEngine.beginDrag(tx, ty, gestureParam.getEventTime());

                // 11 is the drag action code, also used when confirming and continuing the drag
                // below.
                return 11;

            // Each move first checks for a backswing, then checks for overscroll at either end,
            // and only then lets both engines follow the finger.
            case Changed:

                // 引っ掛け動作の判定。どちらかのフラグが立つまで判定する。
                if (!mBackswingBackward && !mBackswingForward) {
                    // 一定距離の引っ掛け動作が反応してたらフラグをたてる
                    if (gestureParam.getTranslation().x <= -BACKSWING_SCROLL_DISTANCE) {
                        // Only the first threshold crossing counts, and it stays latched for the
                        // rest of the drag. A pull of at least BACKSWING_SCROLL_DISTANCE to the
                        // left sets the backward flag; the same distance to the right sets the
                        // forward flag.
                        mBackswingBackward = true;
                    } else if (gestureParam.getTranslation().x >= BACKSWING_SCROLL_DISTANCE) {
                        mBackswingForward = true;
                    }
                }

                // スクロールイベント処理
                if (!mIgnoreScrollGesture) {
                    // 拡大していない場合
                    if (!isZoom) {
                        // 最左端？
                        if ((mFreeScrollEngine.getScrollPoint().getX() + tx) < 0
                                && mFreeScrollSpreadIndex == 0) {

                            // 方向コールバックを発生させる。
                            if (mListener.onConfirmScroll(0, dir, x, y)) {
                                // コールバックメソッド
                                if (mAdapter.isRightBinding()) {
                                    // Dragging past the left edge of spread 0 means forward-over
                                    // for right binding and rewind-over for left binding, because
                                    // the reading direction is mirrored.
                                    mListener.onForwardOver();
                                } else {
                                    mListener.onRewindOver();
                                }

                                // 切替処理は発生しないが、スクロール位置はリセットする。
                                scrollToNearestFitPoint();

                                // ドラッグを無効にする。
                                mIgnoreScrollGesture = true;
                                // After snapping back, the rest of the drag is ignored, so one
                                // overscroll produces one over-callback; -1 tells the caller the
                                // event was consumed as a rejection.
                                return -1;
                            }
                        } else if ((mFreeScrollEngine.getScrollPoint().getX() + tx)
                                > mFreeScrollEngine.getScrollRange().getWidth()
                                && (mFreeScrollSpreadIndex == mAdapter.getCount() - 1)) {

                            // 方向コールバックを発生させる。
                            if (mListener.onConfirmScroll(0, dir, x, y)) {
                                // コールバックメソッド
                                if (mAdapter.isRightBinding()) {
                                    mListener.onRewindOver();
                                } else {
                                    mListener.onForwardOver();
                                }

                                // 切替処理は発生しないが、スクロール位置はリセットする。
                                scrollToNearestFitPoint();

                                // ドラッグを無効にする。
                                mIgnoreScrollGesture = true;
                                return -1;
                            }
                        }
                    }

                    // Reached for in-range drags, and also for edge drags whose 0-action
                    // confirmation the listener declined, so those still scroll freely. Both
                    // engines get the motion so they stay in step.
                    if (mListener.onConfirmScroll(11, dir, x, y)) {

                        // ドラッグイベント通知
                        mWholeScrollEngine.dragMotion(tx, ty, gestureParam.getEventTime());
                        mFreeScrollEngine.dragMotion(tx, ty, gestureParam.getEventTime());

                        return 11;
                    }
                }
                break;

            // On release, a drag that reverses a latched backswing fast enough can switch to high
            // speed. Otherwise the free engine either coasts or, when nearly stopped, snaps right
            // away.
            case Ended:

                // スクロールイベント処理
                if (!mIgnoreScrollGesture) {
                    // スクロールを通知する。
                    if (!isZoomingIn()) {
                        // 引っ掛け動作からハイスピードスクロールに入るかを判定する
                        float velocity = gestureParam.getVelocity().x;

                        // Backward backswing with velocity >= BACKSWING_SCROLL_VELOCITY, or
                        // forward backswing with velocity <= -BACKSWING_SCROLL_VELOCITY, is a pull
                        // one way and then a fast release the other way. When zoomed in, this
                        // check is skipped.
                        if ((mBackswingBackward && velocity >= BACKSWING_SCROLL_VELOCITY)
                                || (mBackswingForward && velocity <= -BACKSWING_SCROLL_VELOCITY)) {

                            // ハイスピードスクロールのフラグを立てる。
                            if (mListener.onConfirmScroll(14, dir, x, y)) {
                                // ハイスピードスクロール開始
                                mHighSpeedScrolling = true;
                            }
                        }
                    }

                    // The drag ends in both engines only if the listener accepts action 11;
                    // otherwise the layer stays where the drag left it.
                    if (mListener.onConfirmScroll(11, dir, x, y)) {

                        mWholeScrollEngine.endDrag(tx, ty, gestureParam.getEventTime());
                        mFreeScrollEngine.endDrag(tx, ty, gestureParam.getEventTime());

                        // 停止状態の場合、最寄のポイントに切替える。
                        if (!mHighSpeedScrolling && Math.abs(mFreeScrollEngine.getVelocity().getX()) < 5.0f) {
                            // When the free engine's velocity after release is under 5 it is
                            // treated as already stopped, and snapping runs now instead of waiting
                            // for a finish callback.
                            onFreeScrollFinished();
                        }
                    }
                }

                break;
        }

        return 0;
    }

    /**
     * ユーザのシングルタッチ（タッチ仕様）を受け取ったことを通知する。
     * @param recognizer        ジェスチャ認識オブジェクト
     * @param gestureParam      ジェスチャオブジェクト
     * @return イベントが処理された場合、
     *          イベントを認識した ACTION を返す。
     *          不正なイベントの場合、 -1 を返す。
     */
    @Override
    public int onSingleTapGesture(
            TapGestureRecognizer recognizer,
            TapGestureRecognizer.TapGestureParam gestureParam) {

        // 親クラスの処理。ズーム時のスクロール操作などはすべて親クラスに任せます。
        int superAction = super.onSingleTapGesture(recognizer, gestureParam);
        if (superAction != 0) {
            return superAction;
        }

        // Taps do nothing while zoomed in or while a scroll is running, so they cannot turn pages
        // in those states.
        if (isZoomingIn() || isScrolling()) {
            return 0;
        }

        // lastScrolledTime is stamped when a scroll snaps to rest; a tap whose event time is
        // earlier belongs to the touch that ended that scroll and is dropped.
        if (gestureParam.getEventTime() < lastScrolledTime) {
            // ACTION_UP のタイミングがスクロールイベントより
            // 先の場合はイベントを無視する
            return 0;
        }

        // スクロールイベント処理
        if (gestureParam.getState() == GestureRecognizer.State.Ended) {
            // The screen width is split into thirds. For a width of 900, x < 300 is the left zone,
            // x > 600 is the right zone, and 300 to 600 turns no page.
            float thirdWidth = mLayer.getRootlayer().getBounds().getSize().getWidth() / 3;
            float screenPosX = gestureParam.getLocation().x;
            float screenPosY = gestureParam.getLocation().y;

            // 左側エリアを触れた場合
            if (screenPosX < thirdWidth) {

                if (!mAdapter.isRightBinding()) {
                    // 左綴じの場合はprevPage
                    if (mListener.onConfirmSingleTap(
                            6, screenPosX, screenPosY)) {
                        if (!prevPage(true)) {
                            return -1;
                        }
                    }
                    // 6 is returned even when the listener declines the tap; -1 is returned only
                    // when the listener accepts and the page move fails.
                    return 6;
                } else {
                    // 右綴じはnextPage
                    if (mListener.onConfirmSingleTap(
                            4, screenPosX, screenPosY)) {
                        if (!nextPage(true)) {
                            return -1;
                        }
                    }
                    return 4;
                }

            } else if (screenPosX > thirdWidth * 2) {
                // 右側エリアを触れた場合

                if (mAdapter.isRightBinding()) {
                    // 右綴じの場合はprevPage
                    if (mListener.onConfirmSingleTap(
                            6, screenPosX, screenPosY)) {
                        if (!prevPage(true)) {
                            return -1;
                        }
                    }
                    return 6;
                } else {
                    // 左綴じの場合はnextPage
                    if (mListener.onConfirmSingleTap(
                            4, screenPosX, screenPosY)) {
                        if (!nextPage(true)) {
                            return -1;
                        }
                    }
                    return 4;
                }
            }
        }

        // Middle-third taps and non-ended states end here; superAction is 0 at this point because
        // non-zero values returned earlier.
        return superAction;
    }

    /**
     * Free-engine position updates move the layer during ordinary drags and coasting, offset by
     * mFreeScrollBasePoint, and keep the visible layers current.
     */
    @Override
    public void onFreeScrollPointChanged() {
        // While high speed is active the whole engine drives the layer, so updates from the free
        // engine are ignored to keep the two from fighting.
        if (mHighSpeedScrolling) {
            return;
        }

        Point2 point = mFreeScrollEngine.getScrollPoint();

        float x = point.getX() + mFreeScrollBasePoint[0];
        float y = point.getY() + mFreeScrollBasePoint[1];
        mLayer.scrollTo(x, y);

        relayoutLayers();
    }

    /**
     * When free scrolling comes to rest, the view snaps to the nearest fit point and the time is
     * recorded for the tap filter.
     */
    @Override
    public void onFreeScrollFinished() {
        if (mHighSpeedScrolling) {
            return;
        }

        // Snapping runs first, so the recorded time marks the moment the view settled.
        scrollToNearestFitPoint();
        lastScrolledTime = SystemClock.uptimeMillis();
    }

    /**
     * Whole-engine updates drive the layer only during high-speed scrolling; in normal mode the
     * free engine owns the position.
     */
    @Override
    public void onWholeScrollPointChanged() {
        if (!mHighSpeedScrolling) {
            return;
        }

        Point2 point = mWholeScrollEngine.getScrollPoint();

        float x = point.getX();
        float y = point.getY();

        // Horizontal velocity is the only value used to decide when the fast scroll should begin
        // easing to a stop.
        float velocity = mWholeScrollEngine.getVelocity().getX();

        // ズームインで無い場合
        if (!isZoomingIn()) {
            //今現在の移動速度を1秒間の移動量に変換する
            float sumX = Math.abs(velocity) * 1000;

            // 自然に止まる減速式でなくて、移動速度が終了判定の範囲内かの判定
            if (!mWholeScrollEngine.isEaseOutScrolling()
                    && MIN_FINISH_SCROLL_VELOCITY <= sumX
                    && sumX <= MAX_FINISH_SCROLL_VELOCITY) {
                // Once the speed, scaled by 1000, falls between MIN_FINISH_SCROLL_VELOCITY and
                // MAX_FINISH_SCROLL_VELOCITY and no ease-out is running yet, the engine is told to
                // ease onto an adjacent spread.
                finshHighSpeedScroll(velocity);
            }
        }

        mLayer.scrollTo(x, y);

        relayoutLayers();
    }


    @Override
    public void onWholeScrollFinished() {
        // After the whole engine stops, the view snaps to a fit point, which also clears
        // high-speed mode, and the time is stamped for tap filtering.
        scrollToNearestFitPoint();
        lastScrolledTime = SystemClock.uptimeMillis();
    }

    /**
     * 最寄のフィットポイントに移動する。
     */
    private void scrollToNearestFitPoint() {
        // 最寄のスプレッドを取得する。
        int spreadIndex = getNearestSpreadIndex();

        // The layer is always snapped and high-speed mode cleared. No callback is sent when the
        // nearest spread equals the recorded one.
        if (spreadIndex >= 0) {

            // 高速スクロールモードは終了する。
            mHighSpeedScrolling = false;

            // アニメーションをキャンセルする。
            mLayer.removeAllAnimations();

            // 最寄のポイントを取得する。
            int pointIndex = getNearestFitPointIndex();
            // With an empty fit-point list the method stops here, after high-speed mode was
            // already cleared and the animations removed.
            if (pointIndex < 0) {
                return;
            }

            // スクロール位置をアニメーションする。
            float x = mFitPoints.get(pointIndex).x;

            // Pending animations were cleared above, so this animation starts from where the layer
            // is now; the engine is reset to the same x so the next scroll continues from the
            // snapped position.
            mLayer.animateTo(x, 0);
            mWholeScrollEngine.reset(x, 0);

            // レイヤーをリロードする。
            relayoutLayers();

            // The spread index is updated and the listener notified only when the nearest spread
            // changed, so snapping back within one spread produces no duplicate page callback.
            if (mFreeScrollSpreadIndex != spreadIndex) {
                // スプレッド情報を取得する。
                SpreadInfo spread = mAdapter.getItem(spreadIndex);
                setFreeScrollSpreadIndex(spreadIndex);

                // コールバックメソッド
                mListener.onPageIndexChanged(
                        spread.getPageIndices(), getCurrentPageIndex()
                );
            }
        }
    }
    /**
     * スピードスクロールを終了する。
     * @param velocity			スクロールの速度
     */
    private void finshHighSpeedScroll(float velocity) {

        // スプレッド情報を取得する。
        int spreadIndex = Math.max(
                0,
                Math.min(getCurrentSpreadIndex() + (int) Math.signum(velocity), mAdapter.getCount() - 1)
        );
        // The target is the current spread moved one step in the direction of the velocity's sign,
        // clamped to [0, count-1]; for example, spread 5 with negative velocity gives 4, and
        // spread 0 with negative velocity stays 0.
        SpreadInfo spread = mAdapter.getItem(spreadIndex);

        // The engine eases to the spread's logical x; the exact fit-point alignment comes later in
        // onWholeScrollFinished.
        mWholeScrollEngine.smoothStopTo(spread.getLogicalPosition().x, 0);
    }
    /**
     * レイヤを再配置する。
     */
    @Override
    public void relayoutLayers() {
        // レイヤサイズを取得する。
        Size2 size = mLayer.getRootlayer().getBounds().getSize();

        // The root layer size is one screen; its width sets how far to each side layers are kept.
        float pageWidth  = size.getWidth();
        float pageHeight = size.getHeight();

        // 前スプレッドレイヤ、現在レイヤ、次スプレッドレイヤを残す。
        // 原点の位置を算出する。
        Point2 anchorPoint = mLayer.getScrollPoint();

        // rectBuffer is reused for the visible window instead of allocating a rect each frame. The
        // window spans one screen to the left, the current screen and one screen to the right; for
        // a width of 1000 at scroll x 3000 it covers 2000 to 5000.
        RectF rect = rectBuffer;
        rect.set(
                anchorPoint.getX() - pageWidth,
                anchorPoint.getY(),
                anchorPoint.getX() + pageWidth * 2,
                anchorPoint.getY() + pageHeight
        );

        // The superclass places layers against this three-screen rect; the render request follows
        // so the new arrangement is drawn.
        super.relayoutLayers(rect);

        // レンダリング要求を出す。
        mListener.onRenderRequest();
    }

    /**
     * レイヤをリロードする。
     */
    @Override
    public void reloadLayers() {
        // レイヤサイズを取得する。
        Size2 size = mLayer.getRootlayer().getBounds().getSize();

        float pageWidth  = size.getWidth();
        float pageHeight = size.getHeight();

        // 前スプレッドレイヤ、現在レイヤ、次スプレッドレイヤを残す。
        // 原点の位置を算出する。
        Point2 anchorPoint = mLayer.getScrollPoint();

        // Same three-screen window as relayoutLayers, here passed to the superclass's full reload
        // instead of a reposition.
        RectF rect = rectBuffer;
        rect.set(
                anchorPoint.getX() - pageWidth,
                anchorPoint.getY(),
                anchorPoint.getX() + pageWidth * 2,
                anchorPoint.getY() + pageHeight
        );

        super.reloadLayers(rect);

        // レンダリング要求を出す。
        mListener.onRenderRequest();
    }

    /**
     * The current spread is derived from the layer's geometry on every call, not from
     * mFreeScrollSpreadIndex, so it reflects partial scrolls as well.
     */
    @Override
    public int getCurrentSpreadIndex() {
        return getNearestSpreadIndex();
    }

    /*==========================================================================
        インプリメンテーション
     =========================================================================*/

    /* スクロール位置の情報 */

    /**
     * 各スプレッドにカーソルを合わせられる座標を算出する。
     */
    private void calcFitPoints() {
        // クリア
        mFitPoints.clear();

        // The list is cleared before this check, so without an adapter no fit points remain.
        if (mAdapter == null) {
            return;
        }

        // 画面サイズを取得する。
        Size2 size = mLayer.getRootlayer().getBounds().getSize();

        // In double-page mode each spread gets one point; in single-page mode each page of each
        // spread gets one or two.
        if (mAdapter.isDoublePageMode()) {
            // 見開きモードの場合
            for (SpreadInfo spread : mAdapter.getAllItem()) {
                // Scroll x that centers the spread on screen; for example, a frame from 1200 to
                // 2400 with a screen width of 1000 gives 1800 - 500 = 1300.
                float pageX = spread.getLogicalFrame().centerX() -
                        (size.getWidth() / 2);

                // リスト追加
                BaseContainer.FitPoint fit = new BaseContainer.FitPoint(pageX, spread.getContentBounds().top);
                fit.spreadIndex = spread.getSpreadIndex();
                fit.pageIndexes = spread.getPageIndices();

                mFitPoints.add(fit);
            }
        } else {
            // シングルページモードの場合
            for (SpreadInfo spread : mAdapter.getAllItem()) {
                for (SpreadInfo.SpreadPage page : spread.getSpreadPages()) {
                    // 各ページのサイズを元に、表示位置をセットする
                    RectF bounds = page.getLogicalFrame();

                    // 両方向にスクロール可能で、縦向きのページの場合
                    boolean fitPageExtent = page.getPageInfo().hasAccessScrollBoth() &&
                            page.getPageInfo().isOrientationPortrait();

                    // Portrait pages that scroll both ways get a point at the page's left edge
                    // and, when the page is wider than the screen, a second point where its right
                    // edge meets the screen's right edge.
                    if (fitPageExtent) {
                        // ページ左端にFitPointを設定する。
                        BaseContainer.FitPoint point1 = new BaseContainer.FitPoint(bounds.left, 0);
                        point1.spreadIndex = spread.getSpreadIndex();
                        point1.pageIndexes = new int[]{page.getPageIndex()};

                        mFitPoints.add(point1);

                        // ページ右端が画面右端に合う位置にFitPointを設定する。
                        float pageX = bounds.right - size.getWidth();

                        // 算出したオフセットがページ左端より右にある場合のみ追加
                        if (pageX > bounds.left) {
                            // For a page from 0 to 1500 on a 1000-wide screen, the second point is
                            // at 500; for a page 800 wide the value would be -200 and no second
                            // point is added.
                            BaseContainer.FitPoint point = new BaseContainer.FitPoint(pageX, 0);
                            point.spreadIndex = spread.getSpreadIndex();
                            point.pageIndexes = new int[]{page.getPageIndex()};

                            mFitPoints.add(point);
                        }

                    } else {
                        // それ以外の場合、ページの中心にFitPointを設定する。
                        // ※ 両方向スクロール可でも、縦向きでないページはページ単位でのスクロールとみなす。
                        float pageX = bounds.centerX() - (size.getWidth() / 2);

                        // リスト追加
                        BaseContainer.FitPoint point = new BaseContainer.FitPoint(pageX, 0);
                        point.spreadIndex = spread.getSpreadIndex();
                        point.pageIndexes = new int[]{page.getPageIndex()};

                        mFitPoints.add(point);
                    }
                }
            }
        }
    }

    /**
     * 現在の表示位置に最も近い位置にあるフィットポイントを返す。
     * フィットポイントが無い場合は -1 を返す。
     */
    private int getNearestFitPointIndex() {
        // The method returns -1 when the list is empty.
        int ret = -1;
        float nowPos = mLayer.getScrollPoint().getX();

        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < mFitPoints.size(); i++) {
            float d = Math.abs(mFitPoints.get(i).x - nowPos);

            // The scan stops as soon as the distance grows, which picks the true nearest point
            // only when fit-point x values ascend. For points 0, 1000 and 2000 at x = 1400, the
            // distances are 1400, 400 and 600, so index 1 wins; on a tie the later point is kept.
            if (d > minDist) {
                // 距離が遠ざかったので終了。
                break;
            }

            // ポイントを更新する。
            ret = i;
            minDist = d;
        }
        return ret;
    }

    /**
     * 最も近い位置にあるスプレッドのインデックスを返す。
     */
    private int getNearestSpreadIndex() {
        // Without an adapter the result is spread 0, as it is when the adapter has no items.
        if (mAdapter == null) {
            return 0;
        }

        // 画面サイズを取得する。
        Size2 size = mLayer.getRootlayer().getBounds().getSize();

        // 画面中央の座標
        Point2 screenCenter = new Point2(
                size.getWidth() / 2, size.getHeight() / 2
        );

        // ルートレイヤからの座標に変換する。
        Point2 layerCenter = mLayer.convertPointFrom(
                screenCenter, mLayer.getRootlayer()
        );

        // The screen center, converted into the scrolled layer's coordinates, is the point
        // compared against each spread's logical frame.
        float x = layerCenter.getX();
        float y = layerCenter.getY();

        int ret = 0;
        float minDist = Float.MAX_VALUE;

        // 全てのスプレッドラインと距離を算出する。
        for (SpreadInfo spread : mAdapter.getAllItem()) {

            RectF bounds = spread.getLogicalFrame();

            // A spread whose frame contains the center wins at once, and the scan stops.
            if (bounds.left <= x && x <= bounds.right) {
                ret = spread.getSpreadIndex();
                break;
            }

            // Otherwise the distance to the nearer edge of the frame is measured; for example,
            // with the center at x = 950 and a frame from 1000 to 2000, the distance is 50.
            float dist;
            if (x < bounds.left) {
                dist = bounds.left - x;
            } else {
                dist = x - bounds.right;
            }

            // The strict < means that when two spreads are equally far, the earlier one in adapter
            // order is kept.
            if (dist < minDist) {
                ret = spread.getSpreadIndex();
                minDist = dist;
            }
        }

        return ret;
    }
}
