/*
 * Vertical-scroll reader container that stacks spreads top to bottom and moves between "fit
 * points", which are scroll offsets where a spread's top or bottom edge lines up with the screen.
 * reloadLayout sets the whole-scroll range from the adapter and rebuilds mFitPoints. Drag, fling
 * and tap gestures feed two scroll engines, mWholeScrollEngine and mFreeScrollEngine. Their
 * point-changed callbacks move mLayer, and mHighSpeedScrolling, the zoom state and mScrollLocked
 * decide which engine drives it. Page navigation jumps or animates to a fit point, resets the
 * whole engine to match, relayouts nearby layers and reports the new page indices to mListener.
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
 * 縦スクロール表示用Container
 *
 */
public class SingleScrollContainer extends BaseScrollContainer {

	/** スクロールヒットポイント用配列 */
	private ArrayList<BaseContainer.FitPoint> mFitPoints = new ArrayList<BaseContainer.FitPoint>();

	/**
	 * Set to true when the listener confirms a fling page move and to false when it refuses. While
	 * it is false and the view is not zoomed, free-scroll callbacks are ignored, the whole engine
	 * drives the layer, and no snapping to fit points happens.
	 */
	private boolean mScrollLocked = false;

	/**
	 * コンストラクタ
	 *
	 * @param listener コンテナリスナー
	 */
	public SingleScrollContainer(ContainerListener listener) {
		super(listener);
	}

	@Override
	public void reloadLayout() {
		// Fit points are rebuilt on every reload because they depend on both the spread frames and
		// the current viewport height.
		mWholeScrollEngine.setScrollRange(mAdapter.getContainerSize());
		calcFitPoints();
	}

	/**
	 * 指定ページに直接ページ移動する（コールバックはしない）
	 *
	 * @param page ページインデックス
	 * @return 成功したらtrue、失敗したらfalse
	 */
	@Override
	public boolean navigatePageIndexWithoutCallback(int page) {
		super.navigatePageIndex(page);

		// Same steps as navigatePageIndex, except that mListener.onPageIndexChanged is not called
		// at the end.
		if (mAdapter == null || page < 0 || page >= mAdapter.getMaxPage()) {
			return false;
		}

		int index = mAdapter.getIndexForPageIndex(page);
		// Animation is disabled for this transaction so the layer swap shows at once; the commit
		// below closes the transaction.
		AnimationTransaction.begin().setAnimationEnabled(false);
		// The current center layer is taken out of mSpreadLayers before clearLayers and handed to
		// the adapter as oldlayer.
		SpreadLayer oldlayer = getCenterSpreadLayer();
		if (oldlayer != null) {
			mSpreadLayers.remove(oldlayer);
		}
		SpreadLayer spreadLayer = mAdapter.getLayer(index, oldlayer, this);

		clearLayers();
		getLayer().addSublayer(spreadLayer);
		mSpreadLayers.add(spreadLayer);

		AnimationTransaction.commit();

		// If the spread has no fit point, for example because it has no pages, the view scrolls to
		// 0.
		FitPoint fp = FitPoint.getForSpreadIndex(mFitPoints, index);
		float scrollY = 0;
		if (fp != null) {
			scrollY = fp.y;
		}
		//スクロール・それにつづく挙動は飛ばさない
		mLayer.scrollTo(0, scrollY);
		// The whole engine is reset to the same offset so the next drag or fling starts from the
		// jumped-to position.
		mWholeScrollEngine.reset(0, scrollY);
		relayoutLayers();
		setFreeScrollSpreadIndex(index);
		return true;
	}

	@Override
	public boolean navigatePageIndex(int page) {
		super.navigatePageIndex(page);

		if (mAdapter == null || page < 0 || page >= mAdapter.getMaxPage()) {
			return false;
		}

		int index = mAdapter.getIndexForPageIndex(page);
		AnimationTransaction.begin().setAnimationEnabled(false);
		SpreadLayer oldlayer = getCenterSpreadLayer();
		if (oldlayer != null) {
			mSpreadLayers.remove(oldlayer);
		}
		SpreadLayer spreadLayer = mAdapter.getLayer(index, oldlayer, this);

		clearLayers();
		getLayer().addSublayer(spreadLayer);
		mSpreadLayers.add(spreadLayer);

		AnimationTransaction.commit();

		FitPoint fp = FitPoint.getForSpreadIndex(mFitPoints, index);
		float scrollY = 0;
		if (fp != null) {
			scrollY = fp.y;
		}
		//スクロール・それにつづく挙動は飛ばさない
		mLayer.scrollTo(0, scrollY);
		mWholeScrollEngine.reset(0, scrollY);
		relayoutLayers();
		setFreeScrollSpreadIndex(index);
		mListener.onPageIndexChanged(mAdapter.getItem(index).getPageIndices(), getCurrentPageIndex());
		return true;
	}

	@Override
	public boolean nextPage(boolean shouldAnimation) {
		super.nextPage(shouldAnimation);

		// onForwardOver is reported only when no fit point lies below the current offset.
		if (navigateNextPoint(shouldAnimation)) {
			return true;
		}
		mListener.onForwardOver();
		return false;
	}

	@Override
	public boolean prevPage(boolean shouldAnimation) {
		super.prevPage(shouldAnimation);

		if (navigatePrevPoint(shouldAnimation)) {
			return true;
		}
		mListener.onRewindOver();
		return false;
	}

	/**
	 * 次のスクロールポイントに移動.
	 *
	 * @param shouldAnimation スクロールアニメーションを有効にするならtrue
	 * @return ページ遷移できたらtrue
	 */
	public boolean navigateNextPoint(boolean shouldAnimation) {
		if (mAdapter == null) {
			return false;
		}

		final float scrollY = mLayer.getScrollPoint().getY();
		// Starting at 1 means the first fit point is never a forward target. The first point with
		// y strictly greater than the current offset wins. Example: with points 0, 500, 1500, 2000
		// and an offset of 500, the target is 1500.
		for (int i = 1 ; i < mFitPoints.size() ; i++) {
			if (mFitPoints.get(i).y > scrollY) {
				final float nextScrollY = mFitPoints.get(i).y;

				if (shouldAnimation) {
					mLayer.animateTo(0, nextScrollY);
				} else {
					mLayer.scrollTo(0, nextScrollY);
				}

				// The rest of the current drag is ignored after a jump; onScrollGesture clears
				// this flag on the next Began.
				mIgnoreScrollGesture = true;
				mWholeScrollEngine.reset(0, nextScrollY);
				relayoutLayers();
				int index = getCurrentSpreadIndex();
				setFreeScrollSpreadIndex(index);
				mListener.onPageIndexChanged(mAdapter.getItem(index).getPageIndices(), getCurrentPageIndex());
				mListener.onRenderRequest();
				return true;
			}
		}
		return false;
	}

	/**
	 * 前のスクロールポイントに移動.
	 *
	 * @param shouldAnimation スクロールアニメーションを有効にするならtrue
	 * @return ページ遷移できたらtrue
	 */
	public boolean navigatePrevPoint(boolean shouldAnimation) {
		if (mAdapter == null) {
			return false;
		}

		float scrollY = mLayer.getScrollPoint().getY();
		// Mirrors navigateNextPoint: the scan starts at size-2 and goes down, taking the first
		// point strictly above the offset. With points 0, 500, 1500, 2000 and an offset of 1500,
		// the target is 500.
		for (int i = mFitPoints.size() - 2 ; i>= 0 ; i--) {
			if (mFitPoints.get(i).y < scrollY) {
				final float nextScrollY = mFitPoints.get(i).y;

				if (shouldAnimation) {
					mLayer.animateTo(0, nextScrollY);
				} else {
					mLayer.scrollTo(0, nextScrollY);
				}

				mIgnoreScrollGesture = true;
				mWholeScrollEngine.reset(0, nextScrollY);
				relayoutLayers();
				int index = getCurrentSpreadIndex();
				setFreeScrollSpreadIndex(index);
				mListener.onPageIndexChanged(mAdapter.getItem(index).getPageIndices(), getCurrentPageIndex());
				mListener.onRenderRequest();
				return true;
			}
		}
		return false;
	}

	@Override
	public int onFlingGesture(FlingGestureRecognizer gesture, FlingGestureRecognizer.FlingGestureParam param) {

		// A non-zero action from the base class wins. A fling during high-speed scrolling, or
		// after the drag hit an end, returns -1.
		int action = super.onFlingGesture(gesture, param);
		if (action != 0) {
			return action;
		}

		if (mHighSpeedScrolling) {
			return -1;
		}

		if (mIgnoreScrollGesture) {
			return -1;
		}

		action = 0;

		final PointF transition = param.getTranslation();
		switch (param.getState()) {
		case Ended:
			// Flings with no vertical movement do nothing.
			if (transition.y == 0) {
				break;
			}

			final float startX = param.getLocation().x;
			final float startY = param.getLocation().y;

			// The horizontal sign takes priority: 2 means rightward, 1 leftward, then 4 for
			// downward and 8 for upward.
			final int direction;
			if (param.getTranslation().x > 0) {
				direction = 2;
			} else if (param.getTranslation().x < 0) {
				direction = 1;
			} else if (param.getTranslation().y > 0) {
				direction = 4;
			} else if (param.getTranslation().y < 0) {
				direction = 8;
			} else {
				direction = 0;	//ここはこないはず
			}

			// High speed needs a large vertical velocity, or a backswing latched in
			// onScrollGesture followed by a fling the other way. If the listener refuses action
			// 14, the code falls through to a normal one-point fling.
			final float velocity = param.getVelocity().y;
			if (Math.abs(velocity) >= HIGHSPEED_SCROLL_VELOCITY
			||  mBackswingBackward && velocity >= BACKSWING_SCROLL_VELOCITY
			||  mBackswingForward  && velocity <= -BACKSWING_SCROLL_VELOCITY)
			{
				//加速している場合や、バックスイングがあった場合は高速スクロール
				if (mListener.onConfirmScroll(14, direction, startX, startY)) {
					mHighSpeedScrolling = true;
					action = 14;
					break;
				} else {
					mHighSpeedScrolling = false;
				}
			}

			// An upward finger movement (negative y) goes to the next fit point as action 4, and
			// anything else goes to the previous one as action 6.
			if (transition.y < 0) {
				//次ページへ
				if (mListener.onConfirmFling(4, direction, startX, startY)) {
					mScrollLocked = true;
					navigateNextPoint(true);
					action = 4;
					break;
				} else {
					mScrollLocked = false;
				}
			} else {
				//前ページへ
				if (mListener.onConfirmFling(6, direction, startX, startY)) {
					mScrollLocked = true;
					navigatePrevPoint(true);
					action = 6;
					break;
				} else {
					mScrollLocked = false;
				}
			}
			break;
		}
		return action;
	}

	@Override
	public int onScrollGesture(ScrollGestureRecognizer gesture, ScrollGestureRecognizer.ScrollGestureParam param) {
		int action = super.onScrollGesture(gesture, param);
		if (action != 0) {
			return action;
		}

		final PointF transition = param.getTranslation();
		final float startX = param.getLocation().x;
		final float startY = param.getLocation().y;
		// Horizontal scrolling is used only while zoomed in. Translation is divided by the zoom
		// scale and negated so dragging up scrolls forward. Example: zoom 2 and translation y -100
		// give scrollY 50.
		final float scrollX = isZoomingIn()?(-transition.x / getZoomScale()):0;
		final float scrollY = - (transition.y / getZoomScale());
		// Direction bits are ORed: 1 or 2 for x, 4 or 8 for y. A scroll down and to the left
		// yields 1|4 = 5.
		final int direction = (scrollX>0?1:(scrollX<0?2:0))
							| (scrollY>0?4:(scrollY<0?8:0))
							;

		switch (param.getState()) {

		case Ended:
			if (mIgnoreScrollGesture) {
				//すでにスクロール終端に達しているので何もしない
				break;
			}

			//高速スクロール判定（条件が満たされると高速スクロールになる）
			if (!isZoomingIn()) {	//拡大中は高速スクロールしない
				// Here only a backswing triggers high speed. The plain velocity threshold applies
				// only in onFlingGesture.
				float velocity = param.getVelocity().y;
				if (mBackswingBackward && velocity >= BACKSWING_SCROLL_VELOCITY
				||  mBackswingForward  && velocity <= -BACKSWING_SCROLL_VELOCITY)
				{
					//バックスイングがあった場合は高速スクロール
					if (mListener.onConfirmScroll(14, direction, startX, startY)) {
						mHighSpeedScrolling = true;
					}
				}
			}

			//スクロール可否の確認
			if (!mListener.onConfirmScroll(11, direction, param.getLocation().x, param.getLocation().y)) {
				break;
			}

			// Both engines finish the drag so either can carry on with momentum, depending on
			// which one the callbacks let drive.
			mWholeScrollEngine.endDrag(scrollX, scrollY, param.getEventTime());
			mFreeScrollEngine.endDrag(scrollX, scrollY, param.getEventTime());
			action =  11;
			// A nearly still release with no high-speed scroll snaps at once through
			// onFreeScrollFinished.
			if (!mHighSpeedScrolling && Math.abs(mFreeScrollEngine.getVelocity().getY()) < 5) {
				onFreeScrollFinished();
			}
			break;

		case Began:
			// Per-gesture flags are cleared so the backswing and end-overrun detection restart for
			// each drag.
			mIgnoreScrollGesture = false;
			mBackswingForward  = false;
			mBackswingBackward = false;
			mWholeScrollEngine.beginDrag(scrollX, scrollY, param.getEventTime());
			mFreeScrollEngine.beginDrag(scrollX, scrollY, param.getEventTime());

			action =  11;
			break;

		case Changed:
			// A backswing is latched once per gesture, at the first time the vertical translation
			// passes BACKSWING_SCROLL_DISTANCE in either direction.
			if (!mBackswingBackward && !mBackswingForward) {
				if (param.getTranslation().y <= -BACKSWING_SCROLL_DISTANCE) {
					mBackswingBackward = true;
				} else if (param.getTranslation().y >= BACKSWING_SCROLL_DISTANCE) {
					mBackswingForward  = true;
				}
			}

			if (mIgnoreScrollGesture) {
				//すでにスクロール終端に達しているので何もしない
				break;
			}

			//オーバーランしたときの終端コールバック設定（拡大はこの限りではない）
			if (!isZoomingIn()) {
				// Dragging past the top (offset ≤ 0 while scrolling backward) or past the bottom
				// (offset ≥ the range height while scrolling forward) reports rewind or forward
				// overrun. It then ends both drags and ignores the rest of the gesture.
				float curY = mLayer.getScrollPoint().getY();
				if (curY <= 0 && scrollY < 0) {
					//先頭を超えた
					mListener.onRewindOver();
					mIgnoreScrollGesture = true;
					mWholeScrollEngine.endDrag(scrollX, scrollY, param.getEventTime());
					mFreeScrollEngine.endDrag(scrollX, scrollY, param.getEventTime());
					return -1;
				} else if (curY >= mWholeScrollEngine.getScrollRange().getHeight() && scrollY > 0) {
					//末尾を超えた
					mListener.onForwardOver();
					mIgnoreScrollGesture = true;
					mWholeScrollEngine.endDrag(scrollX, scrollY, param.getEventTime());
					mFreeScrollEngine.endDrag(scrollX, scrollY, param.getEventTime());
					return -1;
				}
			}

			if (!mListener.onConfirmScroll(11, direction, param.getLocation().x, param.getLocation().y)) {
				break;
			}
			mWholeScrollEngine.dragMotion(scrollX, scrollY, param.getEventTime());
			mFreeScrollEngine.dragMotion(scrollX, scrollY, param.getEventTime());
			action = 11;
			break;

		// Other states, such as a cancelled gesture, clear the ignore flag.
		default:
			mIgnoreScrollGesture = false;
			break;
		}
		return action;
	}

	@Override
	public int onSingleTapGesture(TapGestureRecognizer gesture, TapGestureRecognizer.TapGestureParam param) {
		int action = super.onSingleTapGesture(gesture, param);
		if (action != 0) {
			return action;
		}

		// Taps while zoomed in are left to other handling.
		if (getZoomScale() > 1) {
			return action;
		}

		if (param.getState() == GestureRecognizer.State.Ended) {
			// The screen is split into thirds. The outer thirds map to previous or next depending
			// on binding, and the middle third returns the base action. Example: width 900 with a
			// left binding makes x 100 a previous-page tap. A confirmed tap whose move fails
			// returns -1.
			float ptx = mLayer.getRootlayer().getBounds().getSize().getWidth() / 3;
			float x = param.getLocation().x;
			float y = param.getLocation().y;
			if (x < ptx) {
				if (!mAdapter.isRightBinding()) {
					//左開き
					if (mListener.onConfirmSingleTap(6, x, y) && !prevPage(true)) {return -1;}
					return 6;
				} else {
					//右開き
					if (mListener.onConfirmSingleTap(4, x, y) && !nextPage(true)) {return -1;}
				}
			} else if (x > ptx*2) {
				if (mAdapter.isRightBinding()) {
					//右開き
					if (mListener.onConfirmSingleTap(6, x, y) && !prevPage(true)) {return -1;}
					return 6;
				} else {
					//左開き
					if (mListener.onConfirmSingleTap(4, x, y) && !nextPage(true)) {return -1;}
				}
			} else {
				return action;
			}
			return 4;
		}
		return action;
	}

	@Override
	public void onFreeScrollPointChanged() {
		if (mHighSpeedScrolling) {
			return;
		}

		// The free engine drives the layer only when zoomed in or scroll-locked, and never during
		// high-speed scrolling. Its point is offset by mFreeScrollBasePoint.
		if (!isZoomingIn() && !mScrollLocked) {
			return;
		}

		Point2 point = mFreeScrollEngine.getScrollPoint();

		float scrollX = point.getX() + mFreeScrollBasePoint[0];
		float scrollY = point.getY() + mFreeScrollBasePoint[1];

		mLayer.scrollTo(scrollX, scrollY);

		relayoutLayers();
	}

	@Override
	public void onFreeScrollFinished() {
		if (mHighSpeedScrolling) {
			return;
		}

		if (!isZoomingIn() && !mScrollLocked) {
			return;
		}

		scrollToNearestFitPoint();
		lastScrolledTime = SystemClock.uptimeMillis();
	}

	@Override
	public void onWholeScrollPointChanged() {
		// This is the opposite of onFreeScrollPointChanged's condition, so exactly one engine
		// moves the layer at a time.
		if (!mHighSpeedScrolling && (isZoomingIn() || mScrollLocked)) {
			return;
		}

		Point2 point = mWholeScrollEngine.getScrollPoint();

		float scrollX = point.getX();
		float scrollY = point.getY();

		float velocityY = mWholeScrollEngine.getVelocity().getY();

		if (!isZoomingIn()) {
			// The vertical velocity is scaled by 1000 and then checked against the finish window.
			// When it falls inside the window and the engine is not easing out, the scroll is
			// steered to stop at the next fit point.
			float vy = Math.abs(velocityY) * 1000;
			if (!mWholeScrollEngine.isEaseOutScrolling() && MIN_FINISH_SCROLL_VELOCITY <= vy && vy <= MAX_FINISH_SCROLL_VELOCITY) {
				//高速スクロールを次ページ近傍でストップする
				finshHighSpeedScroll(velocityY);
			}
		}

		mLayer.scrollTo(scrollX, scrollY);
		relayoutLayers();

		// Page indices are reported on every step of a whole-engine scroll.
		mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());
	}

	@Override
	public void onWholeScrollFinished() {
		scrollToNearestFitPoint();
		lastScrolledTime = SystemClock.uptimeMillis();
	}

	/**
	 * 高速スクロールを、移動方向の次のスクロールヒットポイントで停止させる。
	 *
	 * @param velocityY スクロール終了時速度
	 */
	private void finshHighSpeedScroll(float velocityY) {
		if (!mScrollLocked) {
			return;
		}
		//現在のスクロール向きと進行方向から、次にいくべきページを出してオーバーランを回収させる
		int nindex = getNearestClickPointIndex();
		int go = (int)Math.signum(velocityY);
		int nextindex = Math.max(0, Math.min(nindex + go, mFitPoints.size() - 1));
		mWholeScrollEngine.smoothStopTo(0, mFitPoints.get(nextindex).y);
	}

	/**
	 * スクロールヒットポイント配列の中で、現在位置から最も近い点にスクロールする
	 */
	private void scrollToNearestFitPoint() {
		if (!mScrollLocked) {
			return;
		}

		// No snap happens while the spread under the screen center is still the recorded
		// free-scroll spread.
		int index = getCurrentSpreadIndex();
		if (mFreeScrollSpreadIndex == index) {
			return;
		}
		mHighSpeedScrolling = false;
		// Running animations are removed first so the new animateTo is not fighting an older one.
		mLayer.removeAllAnimations();

		int nearestIndex = getNearestClickPointIndex();
		float scrollY = mFitPoints.get(nearestIndex).y;

		mLayer.animateTo(0, scrollY);
		mWholeScrollEngine.reset(0, scrollY);
		relayoutLayers();

		//ヒットポイントを移動したので見開きインデックスを更新
		SpreadInfo pageInfo = mAdapter.getItem(index);
		if (mFreeScrollSpreadIndex != index) {
			setFreeScrollSpreadIndex(index);
			mListener.onPageIndexChanged(pageInfo.getPageIndices(), getCurrentPageIndex());
		}
	}

	@Override
	public void relayoutLayers() {
		Size2 size = mLayer.getRootlayer().getBounds().getSize();
		float width = size.getWidth();
		float height = size.getHeight();

		Point2 point = mLayer.getScrollPoint();

		// Layers are laid out for a band from one screen above to two screens below the offset.
		// Example: height 1000 and y 3000 give a band from 2000 to 5000. The band is two screens
		// wide, while reloadLayers uses one.
		rectBuffer.set((point.getX()), (point.getY()) - height, (point.getX()) + width * 2, (point.getY()) + height * 2);
		super.relayoutLayers(rectBuffer);
	}

	@Override
	public void reloadLayers() {
		Size2 size = mLayer.getRootlayer().getBounds().getSize();
		float width = size.getWidth();
		float height = size.getHeight();

		Point2 point = mLayer.getScrollPoint();

		rectBuffer.set((point.getX()), (point.getY()) - height, (point.getX()) + width, (point.getY()) + height * 2);

		super.reloadLayers(rectBuffer);
	}

	/**
	 * スクロールヒットポイント用配列（mFitPoints）を計算する。
	 * 既に配列の計算済みで中身がある場合は消してから再計算する。
	 */
	private void calcFitPoints() {
		// Each spread with pages adds two points from its first page's logical frame: the top, and
		// the bottom minus the viewport height. Example: top 0, bottom 1500 and height 1000 give 0
		// and 500. The nearest-point and next/previous scans assume these come out in ascending y.
		Size2 size = mLayer.getRootlayer().getBounds().getSize();
		SpreadInfo.SpreadPage[] pages;
		mFitPoints.clear();

		if (mAdapter == null) {
			return;
		}

		for (SpreadInfo info : mAdapter.getAllItem()) {
			pages = info.getSpreadPages();
			if (pages.length <= 0) {
				continue;
			}

			RectF rect = pages[0].getLogicalFrame();
			FitPoint point = new FitPoint(rect.left, rect.top);
			point.spreadIndex = info.getSpreadIndex();
			point.pageIndexes = info.getPageIndices();
			mFitPoints.add(point);

			float bottom = rect.bottom - size.getHeight();
			point = new FitPoint(rect.left, bottom);
			point.spreadIndex = info.getSpreadIndex();
			point.pageIndexes = info.getPageIndices();
			mFitPoints.add(point);
		}
	}

	/**
	 * 現在の座標に最も近いクリックポイント（FitPoint）のインデックスを返す。
	 *
	 * @return 現在の座標に最も近いクリックポイント（FitPoint）のインデックス
	 */
	private int getNearestClickPointIndex() {
		float minDistance = Float.MAX_VALUE;
		float distance = 0;
		float y = mLayer.getScrollPoint().getY();

		int i;
		// The scan stops at the first point farther away than the previous one, so it relies on
		// ascending order. Example: points 0, 500, 1500 with offset 600 give distances 600, 100,
		// 900, and the result is index 1. On equal distances the later point is kept.
		for (i = 0; i < mFitPoints.size() ; i++) {
			distance = Math.abs(mFitPoints.get(i).y - y);
			if (distance > minDistance) {
				//距離が離れ始めたらだめ
				break;
			}
			minDistance = distance;
		}
		return i - 1;
	}

	@Override
	public int getCurrentSpreadIndex() {
		if (mAdapter == null) {
			return 0;
		}

		// The screen center is converted into base-layer coordinates so zoom does not change which
		// spread counts as current.
		Size2 size = mLayer.getRootlayer().getBounds().getSize();

		//画面中央の座標を拡大縮小の影響を無視したベースレイヤーの座標に変換する
		Point2 center = mLayer.convertPointFrom(new Point2(size.getWidth() / 2, size.getHeight() / 2), mLayer.getRootlayer());

		float cy = center.getY();

		float distance = 0;
		float mindistance = Float.MAX_VALUE;
		int spreadIndex = 0;
		for (SpreadInfo spread : mAdapter.getAllItem()) {
			RectF rect = spread.getLogicalFrame();

			// The first spread whose frame contains the center wins. Otherwise the spread with the
			// smallest gap to its nearest edge is chosen, and the earlier one is kept on ties.
			if (rect.top <= cy && cy <= rect.bottom) {
				return spread.getSpreadIndex();
			}

			if (cy < rect.top) {
				distance = rect.top - cy;
			} else {
				distance = cy - rect.bottom;
			}

			if (distance < mindistance) {
				mindistance = distance;
				spreadIndex = spread.getSpreadIndex();
			}
		}
		return spreadIndex;
	}
}
