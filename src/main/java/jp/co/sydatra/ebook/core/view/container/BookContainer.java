/*
 * Turns gestures and navigation calls into movements of a horizontal book strip that rests on one
 * spread at a time. The whole-scroll engine holds the book-wide position. relayoutLayers lays out
 * the layers over an area of three screens around that position, and the free-scroll engine moves
 * the root layer only while zoomed in. Jumps and scroll finishes reset the whole-scroll engine to
 * a spread's logical x, relayout the layers, record the spread index and report its pages to the
 * listener. Jumps and overscroll set mIgnoreScrollGesture, which makes later Changed and Ended
 * scroll events do nothing until the next Began clears it.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.ebook.core.gesture.FlingGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapGestureRecognizer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

/**
 * 本コンテナのベースとなる機能を提供します。
 */
public class BookContainer extends BaseBookContainer {
	
		
	/**
	 * 現在のカール角度
	 */
	private float mCurlingAngle = 0f;

	/**
	 * コンストラクタ。
	 * 
	 * @param listener コンテナのイベントコールバック。
	 */
	public BookContainer(Container.ContainerListener listener) {
		super(listener);
	}

	
	/* インターフェース Container の実装 */

	/**
	 * ページインデックスを使用して、ページに移動します。
	 *  
	 * @param pageIndex ページインデックス。
	 * @return ページの移動に成功した場合は true 、そうでない場合は false 。
	 */
	@Override
	public boolean navigatePageIndex(int pageIndex) {
		super.navigatePageIndex(pageIndex);
		
		if (mAdapter == null) {
			return false;
		}
		
		// A negative spread index means no spread holds the page, so nothing moves and false is
		// returned.
		int spreadIndex = spreadIndexForPageIndex(pageIndex);
		if (spreadIndex < 0) {
			return false;
		}
		
		// 画面内スクロール停止
		mFreeScrollEngine.stop();
		// スクロールジェスチャーを無視する
		mIgnoreScrollGesture = true;
		// スクロール位置変更
		SpreadInfo spreadInfo = mAdapter.getItem(spreadIndex);
		// Jumps straight to the spread's logical x; y stays 0 because the strip only scrolls
		// horizontally.
		mWholeScrollEngine.reset(spreadInfo.getLogicalPosition().x, 0);
		
		// Animation is off for the zoom reset and relayout so the jump shows at once; begin and
		// commit must stay paired.
		AnimationTransaction.begin().setAnimationEnabled(false);
		
		// Zoom is reset only outside viewport mode, so a viewport zoom is kept across the jump.
		if (isZoomingIn() && !mViewportManager.isViewportMode()) {
			zoomToDefault();
		}
		
		// レイヤーを再配置
		relayoutLayers();
		AnimationTransaction.commit();
		// スプレッド Index を変更
		setFreeScrollSpreadIndex(spreadIndex);
		// ページ Index 取得
		int[] indexes = spreadInfo.getPageIndices();
		int index = min(indexes);
		// コールバック
		mListener.onPageIndexChanged(indexes, index);
		
		return true;
	}
	
	/**
	 * Repeats the steps of navigatePageIndex but never calls onPageIndexChanged, so a change to
	 * one of the two methods usually belongs in both.
	 */
	@Override
	public boolean navigatePageIndexWithoutCallback(int pageIndex) {
		super.navigatePageIndex(pageIndex);
		
		if (mAdapter == null) {
			return false;
		}
		
		int spreadIndex = spreadIndexForPageIndex(pageIndex);
		if (spreadIndex < 0) {
			return false;
		}
		
		// 画面内スクロール停止
		mFreeScrollEngine.stop();
		// スクロールジェスチャーを無視する
		mIgnoreScrollGesture = true;
		// スクロール位置変更
		SpreadInfo spreadInfo = mAdapter.getItem(spreadIndex);
		mWholeScrollEngine.reset(spreadInfo.getLogicalPosition().x, 0);
		
		AnimationTransaction.begin().setAnimationEnabled(false);
		
		if (isZoomingIn() && !mViewportManager.isViewportMode()) {
			zoomToDefault();
		}
		
		// レイヤーを再配置
		relayoutLayers();
		AnimationTransaction.commit();
		// スプレッド Index を変更
		setFreeScrollSpreadIndex(spreadIndex);
		return true;
	}
	/**
	 * 次のページに移動します。
	 * 
	 * @param animated アニメーションを付与する場合は true 、そうでない場合は false 。
	 * @return 移動に成功した場合は true 、そうでない場合は false 。
	 */
	@Override
	public boolean nextPage(boolean animated) {
		super.nextPage(animated);
		
		if (mAdapter == null) {
			return false;
		}
		
		// The next spread is found from the current whole-scroll point, not from a stored index;
		// when there is none the listener gets onForwardOver and nothing moves.
		int spreadIndex = nextSpreadIndexAt(mWholeScrollEngine.getScrollPoint());
		if (spreadIndex < 0) {
			mListener.onForwardOver();
			return false;
		}
		
		// navigateToSpread sends onPageIndexChanged itself.
		navigateToSpread(spreadIndex, animated);
		
		return true;
	}
	
	/**
	 * 前のページに移動します。
	 * 
	 * @param animated アニメーションを付与する場合は true 、そうでない場合は false 。
	 * @return 移動に成功した場合は true 、そうでない場合は false 。
	 */
	@Override
	public boolean prevPage(boolean animated) {
		super.prevPage(animated);
		
		if (mAdapter == null) {
			return false;
		}
		
		// With no earlier spread, onRewindOver is sent instead of moving.
		int spreadIndex = previousSpreadIndexAt(mWholeScrollEngine.getScrollPoint());
		if (spreadIndex < 0) {
			mListener.onRewindOver();
			return false;
		}
		
		navigateToSpread(spreadIndex, animated);
		
		return true;
	}
	
	/**
	 * ページめくり方向のフリックジェスチャーに基づいて処理を行います。
	 * 
	 * @param recognizer ジェスチャー認識機能を提供するオブジェクト。
	 * @param param ジェスチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	@Override
	public int onFlingGesture(FlingGestureRecognizer recognizer,
			FlingGestureRecognizer.FlingGestureParam param) {
		
		// A nonzero superclass result means the fling was already handled, so it is passed on
		// unchanged.
		int result = super.onFlingGesture(recognizer, param);
		if (result != 0) {
			return result;
		}
		
		// Flings are refused with -1 while a jump has set mIgnoreScrollGesture or while zoomed in.
		if (mIgnoreScrollGesture || isZoomingIn()) {
			return -1;
		}
		
		switch (param.getState()) {
		case Ended:
		{
			float x = param.getLocation().x;
			float y = param.getLocation().y;
			// 方向: 1 = 左, 2 = 右, 4 = 下, 8 = 上
			int direction = 0;
			// Horizontal translation wins over vertical; a purely vertical fling gets 4 or 8 and
			// leaves result at 0.
			if (param.getTranslation().x > 0) {
				direction = 2;
			} else if (param.getTranslation().x < 0) {
				direction = 1;
			} else if (param.getTranslation().y > 0) {
				direction = 4;
			} else if (param.getTranslation().y < 0) {
				direction = 8;
			}
			
			// Binding decides the turn: without right binding a leftward fling goes forward, e.g.
			// translation.x = -120 gives direction 1, nextPage and result 4; right binding swaps
			// the turn and result 6. If the listener vetoes, result stays 0.
			if (direction == 1) {
				if (!mAdapter.isRightBinding()) {
					if (!mListener.onConfirmFling(4, direction, x, y)) {
						break;
					}
					nextPage(true);
					result = 4;
				} else {
					if (!mListener.onConfirmFling(6, direction, x, y)) {
						break;
					}
					prevPage(true);
					result = 6;
				}
			} else if (direction == 2) {
				if (!mAdapter.isRightBinding()) {
					if (!mListener.onConfirmFling(6, direction, x, y)) {
						break;
					}
					prevPage(true);
					result = 6;
				} else {
					if (!mListener.onConfirmFling(4, direction, x, y)) {
						break;
					}
					nextPage(true);
					result = 4;
				}
			}
		}
			break;
		}
		
		return result;
	}
	
	/**
	 * スクロールジェスチャーに基づいて処理を行います。
	 * 
	 * @param recognizer ジェスチャー認識機能を提供するオブジェクト。
	 * @param param ジェスチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	@Override
	public int onScrollGesture(ScrollGestureRecognizer recognizer,
			ScrollGestureRecognizer.ScrollGestureParam param) {
		
		int result = super.onScrollGesture(recognizer, param);
		if (result != 0) {
			return result;
		}
		
		PointF translation = param.getTranslation();
		// Vertical movement counts only while the zoom scale is above 1; otherwise logicalTransY
		// is 0.
		boolean isZooming = (getZoomScale() > 1.0f);
		float x = param.getLocation().x;
		float y = param.getLocation().y;
		// Translation is negated and divided by the zoom scale to get book-space movement, e.g. a
		// 200 px rightward drag at scale 2 gives logicalTransX = -100, and transX = -100 without
		// right binding or 100 with it.
		float logicalTransX = -translation.x / mZoomEngine.getZoomScale();
		float logicalTransY = isZooming ? (-translation.y / mZoomEngine.getZoomScale()) : 0;
		float transX = (!mAdapter.isRightBinding()) ? logicalTransX : -logicalTransX;
		int scrollX = 0;
		// x and y are packed into the same bit set as the fling directions: 1 or 2 for x, 4 or 8
		// for y, so -100 in x and 0 in y gives 2.
		if (logicalTransX > 0) {
			scrollX = 1;
		} else if (logicalTransX < 0) {
			scrollX = 2;
		}
		int scrollY = 0;
		if (logicalTransY > 0) {
			scrollY = 4;
		} else if (logicalTransY < 0) {
			scrollY = 8;
		}
		int direction = scrollX;
		direction |= scrollY;
		
		// カール処理のために角度を求める
		mCurlingAngle = (float)Math.toDegrees(Math.atan2(translation.y, translation.x));
		
		switch (param.getState()) {
		case Began:
			// Began is the only state that clears mIgnoreScrollGesture; both engines start their
			// drag at the same event time.
			mIgnoreScrollGesture = false;
			mWholeScrollEngine.beginDrag(transX, logicalTransY, param.getEventTime());
			mFreeScrollEngine.beginDrag(logicalTransX, logicalTransY, param.getEventTime());
			result = 11;
			break;
		case Changed:
			if (mIgnoreScrollGesture) {
				break;
			}
			// Overscroll is checked only when not zoomed: if the next whole-scroll x falls below 0
			// or reaches the container width and the listener confirms, the book reports rewind or
			// forward over, snaps to the nearest spread and ignores the rest of the gesture. E.g.
			// at x = 0 with transX = -30, nextPointX is -30 and onRewindOver fires.
			if (!isZooming) {
				final float nextPointX = mWholeScrollEngine.getScrollPoint().getX() + transX;
				// 前・後へブック単位でオーバーし、かつ、ズームしていない場合は成否を通達
				if (nextPointX < 0) {
					if (mListener.onConfirmScroll(0, direction, x, y)) {
						mListener.onRewindOver();
						scrollToNearestSpread();
						mIgnoreScrollGesture = true;
						result = -1;
						break;
					}
				} else if (nextPointX >= mAdapter.getContainerSize()[0]) {
					if (mListener.onConfirmScroll(0, direction, x, y)) {
						mListener.onForwardOver();
						scrollToNearestSpread();
						mIgnoreScrollGesture = true;
						result = -1;
						break;
					}
				}
			}
			// A declined overscroll still falls through to this normal confirm, so the drag can
			// continue past the edge.
			if (mListener.onConfirmScroll(11, direction, x, y)) {
				// The whole-scroll engine gets the binding-adjusted x, the free-scroll engine the
				// unflipped one.
				mWholeScrollEngine.dragMotion(transX, logicalTransY, param.getEventTime());
				mFreeScrollEngine.dragMotion(logicalTransX, logicalTransY, param.getEventTime());
				result = 11;
				break;
			}
			break;
		case Ended:
			if (mIgnoreScrollGesture) {
				break;
			}
			if (mListener.onConfirmScroll(11, direction, x, y)) {
				// Ended leaves result at 0 even when the drag end is accepted.
				mWholeScrollEngine.endDrag(transX, logicalTransY, param.getEventTime());
				mFreeScrollEngine.endDrag(logicalTransX, logicalTransY, param.getEventTime());
			}
			break;
		}
		
		return result;
	}

	/**
	 * シングルタップジェスチャーに基づいて処理を行います。
	 * 
	 * @param recognizer ジェスチャー認識機能を提供するオブジェクト。
	 * @param param ジェスチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	@Override
	public int onSingleTapGesture(TapGestureRecognizer recognizer,
			TapGestureRecognizer.TapGestureParam param) {
		
		int result = super.onSingleTapGesture(recognizer, param);
		if (result != 0) {
			return result;
		}
		
		if (isZoomingIn() || isScrolling()) {
			return result;
		}
		
		// lastScrolledTime is stamped by the scroll-finish callbacks, so a tap whose event time is
		// before the last scroll finish is dropped.
		if (param.getEventTime() < lastScrolledTime) {
			return result;
		}
		
		switch (param.getState()) {
		case Ended:
		{
			// The root layer width is split into thirds: the outer thirds turn pages and the
			// middle third returns 0, e.g. with width 900, x < 300 or x > 600 turns and x = 450
			// does nothing.
			float maxWidth = mLayer.getRootlayer().getBounds().getSize().getWidth() / 3f;
			float x = param.getLocation().x;
			float y = param.getLocation().y;
			
			if (x < maxWidth) {
				if (!mAdapter.isRightBinding()) {
					// If the listener refuses, the result is still set; -1 comes only when the
					// listener confirms but the page cannot turn.
					if (mListener.onConfirmSingleTap(6, x, y) && !prevPage(true)) {
						return -1;
					}
					result = 6;
				} else {
					if (mListener.onConfirmSingleTap(4, x, y) && !nextPage(true)) {
						return -1;
					}
					result = 4;
				}
			} else if (x > maxWidth * 2) {
				if (mAdapter.isRightBinding()) {
					if (mListener.onConfirmSingleTap(6, x, y) && !prevPage(true)) {
						return -1;
					}
					result = 6;
				} else {
					if (mListener.onConfirmSingleTap(4, x, y) && !nextPage(true)) {
						return -1;
					}
					result = 4;
				}
			}
		}
			break;
		}
		
		return result;
	}
	
	/**
	 * 現在のスプレッド インデックスを取得します。
	 * 
	 * @return スプレッド インデックス。
	 */
	@Override
	public int getCurrentSpreadIndex() {
		// Returns 0 both without an adapter and when no spread is near the scroll point, so 0 is
		// also the fallback.
		if (mAdapter == null) {
			return 0;
		}
		
		int spreadIndex = nearestSpreadIndexAt(mWholeScrollEngine.getScrollPoint());
		if (spreadIndex < 0) {
			return 0;
		}
		
		return spreadIndex;
	}

	/**
	 * フレームワークから呼び出されます。スクロール状態の変更時に呼び出されています。
	 */
	@Override
	public void onWholeScrollPointChanged() {
		// While zoomed in the layout is left alone; the free-scroll callbacks move the view
		// instead.
		if (isZoomingIn()) {
			return;
		}
		
		AnimationTransaction.begin().setAnimationEnabled(false);
		
		// レイヤー再配置
		relayoutLayers();
		
		AnimationTransaction.commit();
	}

	/**
	 * フレームワークから呼び出されます。スクロール終了時に呼び出されています。
	 */
	@Override
	public void onWholeScrollFinished() {
		if (isZoomingIn()) {
			return;
		}
		
		// スナップを戻す
		scrollToNearestSpread();
		
		// Stamped after the snap so onSingleTapGesture can drop taps that started before the
		// scroll ended.
		lastScrolledTime = SystemClock.uptimeMillis();
	}

	/**
	 * フレームワークから呼び出されます。スクロール状態の変更時に呼び出されています。
	 */
	@Override
	public void onFreeScrollPointChanged() {
		// These callbacks act only when zoomed in and mHighSpeedScrolling is false;
		// scrollToNearestSpread clears that flag.
		if (mHighSpeedScrolling) {
			return;
		}
		
		if (!isZoomingIn()) {
			return;
		}
		
		Point2 pt = mFreeScrollEngine.getScrollPoint();
		
		// The free-scroll point is an offset added to mFreeScrollBasePoint to get the root layer's
		// scroll position.
		float x = pt.getX() + mFreeScrollBasePoint[0];
		float y = pt.getY() + mFreeScrollBasePoint[1];
		
		// ズームイン中のドラッグ処理
		mLayer.scrollTo(x, y);
	}

	/**
	 * フレームワークから呼び出されます。スクロール終了時に呼び出されています。
	 */
	@Override
	public void onFreeScrollFinished() {
		if (mHighSpeedScrolling) {
			return;
		}
		
		if (!isZoomingIn()) {
			return;
		}
		
		// スナップを戻す
		scrollToNearestSpread();
		
		lastScrolledTime = SystemClock.uptimeMillis();
	}

	/**
	 * レイヤーを再配置します。
	 */
	@Override
	public void relayoutLayers() {
		// The area starts one screen before the scroll x and is three screens wide, so
		// neighbouring spreads are laid out too; e.g. a 1080 px screen at x = 2160 covers 1080 to
		// 4320.
		RectF area = mAdapter.getScreenRect();
		final float areaWidth = area.width();
		final float areaHeight = area.height();
		final Point2 currentPoint = mWholeScrollEngine.getScrollPoint();
		
		AnimationTransaction.begin().setAnimationEnabled(false);
		
		Rect2 renderingArea = new Rect2(
			currentPoint.getX() - areaWidth,
			currentPoint.getY(),
			areaWidth * 3,
			areaHeight);
		relayoutLayers(renderingArea);
		
		AnimationTransaction.commit();
		
		// ページ表面にエフェクトを適用
		applyPageEffect(currentPoint);
		
		// 再描画を要求
		mListener.onRenderRequest();
	}
	
	/**
	 * レイヤーを破棄して再配置します。
	 */
	@Override
	public void reloadLayers() {
		// Same as relayoutLayers except that the spread layers are cleared first, so every layer
		// in range is built again.
		clearSpreadLayers();
		
		RectF area = mAdapter.getScreenRect();
		final float areaWidth = area.width();
		final float areaHeight = area.height();
		final Point2 currentPoint = mWholeScrollEngine.getScrollPoint();
		
		AnimationTransaction.begin().setAnimationEnabled(false);
		
		Rect2 renderingArea = new Rect2(
			currentPoint.getX() - areaWidth,
			currentPoint.getY(),
			areaWidth * 3,
			areaHeight);
		relayoutLayers(renderingArea);
		
		AnimationTransaction.commit();
		
		// ページ表面にエフェクトを適用
		applyPageEffect(currentPoint);
		
		// 再描画を要求
		mListener.onRenderRequest();
	}

	/**
	 * レイアウトを再計算します。
	 */
	@Override
	public void reloadLayout() {
		// Only the container width sets the scroll range; the vertical range is 0.
		mWholeScrollEngine.setScrollRange(mAdapter.getContainerSize()[0], 0);
	}

	/**
	 * 可視領域の現在位置に表示されているページインデックスを取得します。
	 * 
	 * @param point 取得対象となる位置の座標(可視範囲外だと取得できません)。
	 * @return ページ インデックス。
	 */
	@Override
	public int getPageIndexAtPoint(PointF point) {
		// Only the spread nearest the current scroll point is asked; -1 when there is none or it
		// has no layer.
		int spreadIndex = nearestSpreadIndexAt(mWholeScrollEngine.getScrollPoint());
		if (spreadIndex < 0) {
			return -1;
		}
		
		SpreadLayer spreadLayer = spreadLayerForSpreadIndex(spreadIndex);
		if (spreadLayer != null) {
			return spreadLayer.getPageIndexAtPoint(point);
		}
		
		return -1;
	}

	/**
	 * 指定されたスプレッド インデックスに位置するスプレッド レイヤーを
	 * 構築します。
	 * 
	 * @param spreadIndex スプレッド インデックス。
	 * @return 構築されたスプレッド レイヤー。
	 */
	@Override
	public SpreadLayer layoutLayerAt(int spreadIndex) {
		return layoutSpreadLayerForSpreadIndex(spreadIndex);
	}

	/**
	 * レイヤーをクリアします。
	 */
	@Override
	public void clearLayers() {
		clearSpreadLayers();
	}

	
	/* 内部の処理 */

	/**
	 * 指定されたスプレッド インデックスのスプレッドに移動します。
	 * 
	 * @param spreadIndex スプレッド インデックス。
	 * @param animated アニメーションを適用する場合は true 、そうでない場合は false 。
	 */
	protected void navigateToSpread(int spreadIndex, boolean animated) {
		// スクロール位置変更
		SpreadInfo spreadInfo = mAdapter.getItem(spreadIndex);
		// Unlike navigatePageIndex, this neither stops the free-scroll engine nor resets zoom, and
		// the relayout runs in a 750 ms transaction that animates only when animated is true.
		mWholeScrollEngine.reset(spreadInfo.getLogicalPosition().x, 0);
		
		// レイヤーを再配置
		AnimationTransaction transaction = AnimationTransaction.begin();
		transaction.setAnimationEnabled(animated);
		transaction.setAnimationDuration(750);
		relayoutLayers();
		AnimationTransaction.commit();
		
		// スクロールジェスチャーを無視する
		mIgnoreScrollGesture = true;
		// スプレッド Index を変更
		setFreeScrollSpreadIndex(spreadIndex);
		// ページ Index 取得
		int[] indexes = spreadInfo.getPageIndices();
		int index = min(indexes);
		// コールバック
		mListener.onPageIndexChanged(indexes, index);
	}
	
	/**
	 * 最も近いスプレッドの位置に移動します。
	 */
	protected void scrollToNearestSpread() {
		// Returns quietly when no spread is near; otherwise it clears mHighSpeedScrolling and
		// removes running layer animations before jumping to the spread's x.
		final int spreadIndex = nearestSpreadIndexAt(mWholeScrollEngine.getScrollPoint());
		if (spreadIndex < 0) {
			return;
		}
		
		mHighSpeedScrolling = false;
		
		mLayer.removeAllAnimations();
		
		SpreadInfo spreadInfo = mAdapter.getItem(spreadIndex);
		mWholeScrollEngine.reset(spreadInfo.getLogicalPosition().x, 0);
		
		// レイヤーを再配置
		relayoutLayers();
		
		// スプレッド Index を変更
		setFreeScrollSpreadIndex(spreadIndex);
		// ページ Index 取得
		int[] indexes = spreadInfo.getPageIndices();
		int index = min(indexes);
		// コールバック
		mListener.onPageIndexChanged(indexes, index);
	}
	
	/**
	 * 現在位置に基づいてページ面にエフェクトを施します。
	 * 
	 * @param point 現在位置。
	 */
	protected void applyPageEffect(Point2 point) {
		// レイアウトの継承先でページ面にエフェクトを適用
	}
	
	/**
	 * 現在のカール角度を取得します。
	 * @return 現在のカール角度。
	 */
	public float getCurlingAngle() {
		return mCurlingAngle;
	}
}
