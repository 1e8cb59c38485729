/*
 * Lays out spreads side by side along the x axis and moves between them by shifting the scroll
 * point of mLayer, turning tap, scroll and fling gestures into page moves or drags. Two scroll
 * engines share the work: mWholeScrollEngine drives the layer when not zoomed, and
 * mFreeScrollEngine drives it when zoomed in, with its point offset by mFreeScrollBasePoint. Page
 * jumps reset both engines to the same x and set mIgnoreScrollGesture, which only a new scroll
 * Began clears. Every change of position ends in relayoutLayers, which rebuilds layers for a band
 * around the view and asks the listener to render. Right binding mirrors direction, so the next
 * page lies at lower x.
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

public class HorizontalScrollContainer extends BaseScrollContainer {

	public HorizontalScrollContainer(Container.ContainerListener listener) {
		super(listener);
	}

	@Override
	public void reloadLayout() {
		// Both engines get the adapter's container width as x range and zero as y range;
		// setFreeScrollSpreadIndex later widens the free engine's range while zoomed.
		mWholeScrollEngine.setScrollRange(mAdapter.getContainerSize()[0], 0);
		mFreeScrollEngine.setScrollRange(mAdapter.getContainerSize()[0], 0);
	}

	@Override
	public boolean navigatePageIndex(int pageIndex) {
		// The base class is called before the index is checked, so it sees even indices that are
		// then rejected.
		super.navigatePageIndex(pageIndex);

		if (mAdapter == null || pageIndex < 0 || pageIndex >= mAdapter.getMaxPage()) {
			return false;
		}

		// Stopping both engines keeps a running fling from moving the view after the jump, and the
		// flag makes the rest of the current drag be ignored until the next Began.
		mWholeScrollEngine.stop();
		mFreeScrollEngine.stop();
		mIgnoreScrollGesture = true;

		int index = mAdapter.getIndexForPageIndex(pageIndex);
		SpreadInfo si = mAdapter.getItem(index);
		SpreadLayer rl;

		// Animation is off inside the transaction so the layer swap shows at once.
		AnimationTransaction.begin().setAnimationEnabled(false);
		{
			// The centre layer is taken out of mSpreadLayers before clearLayers and handed to
			// getLayer, which returns the layer to show for the target spread.
			SpreadLayer nextLayer = getCenterSpreadLayer();
			if (nextLayer != null) {
				mSpreadLayers.remove(nextLayer);
			}
			rl = mAdapter.getLayer(index, nextLayer, this);
			clearLayers();
			getLayer().addSublayer(rl);
			mSpreadLayers.add(rl);
		}
		AnimationTransaction.commit();

		float freeTrX, wholeTrX;
		// Right binding aligns the spread's right edge with the view's right edge, e.g. frame
		// right 3000 and width 1000 give x 2000; left binding aligns the left edges.
		if (mAdapter.isRightBinding()) {
			float containerWidth = mLayer.getRootlayer().getBounds().getSize().getWidth();
			wholeTrX = si.getLogicalFrame().right - containerWidth;
			freeTrX = si.getLogicalFrame().right - containerWidth;
		}
		else {
			wholeTrX = si.getLogicalFrame().left;
			freeTrX = si.getLogicalFrame().left;
		}

		// Layer and both engines are set to the same x so the next drag starts from the new page.
		mLayer.scrollTo(freeTrX, 0);
		mWholeScrollEngine.reset(wholeTrX, 0);
		mFreeScrollEngine.reset(freeTrX, 0);

		relayoutLayers();

		// コールバック発行
		mListener.onPageIndexChanged(si.getPageIndices(), getCurrentPageIndex());
		return true;
	}

	/**
	 * ページ遷移を行う.
	 *
	 * <b>※コールバックは発行されません.</b>
	 *
	 * @param pageIndex pageIndex
	 * @return 移動した場合は true.
	 */
	@Override
	public boolean navigatePageIndexWithoutCallback(int pageIndex) {
		super.navigatePageIndex(pageIndex);

		if (mAdapter == null || pageIndex < 0 || pageIndex >= mAdapter.getMaxPage()) {
			return false;
		}

		// Same steps as navigatePageIndex except that onPageIndexChanged is not sent.
		mWholeScrollEngine.stop();
		mFreeScrollEngine.stop();
		mIgnoreScrollGesture = true;

		int index = mAdapter.getIndexForPageIndex(pageIndex);
		SpreadInfo si = mAdapter.getItem(index);
		SpreadLayer rl;

		AnimationTransaction.begin().setAnimationEnabled(false);
		{
			SpreadLayer nextLayer = getCenterSpreadLayer();
			if (nextLayer != null) {
				mSpreadLayers.remove(nextLayer);
			}
			rl = mAdapter.getLayer(index, nextLayer, this);
			clearLayers();
			getLayer().addSublayer(rl);
			mSpreadLayers.add(rl);
		}
		AnimationTransaction.commit();

		float freeTrX, wholeTrX;
		if (mAdapter.isRightBinding()) {
			float containerWidth = mLayer.getRootlayer().getBounds().getSize().getWidth();
			wholeTrX = si.getLogicalFrame().right - containerWidth;
			freeTrX = si.getLogicalFrame().right - containerWidth;
		}
		else {
			wholeTrX = si.getLogicalFrame().left;
			freeTrX = si.getLogicalFrame().left;
		}

		mLayer.scrollTo(freeTrX, 0);
		mWholeScrollEngine.reset(wholeTrX, 0);
		mFreeScrollEngine.reset(freeTrX, 0);

		relayoutLayers();

		return true;
	}

	@Override
	public boolean nextPage(boolean animated) {
		super.nextPage(animated);

		if (mAdapter == null) {
			return false;
		}

		// With right binding the next page lies to the left, so navigatePrevPoint is used; if no
		// spread is found the listener gets onForwardOver.
		if (mAdapter.isRightBinding()) {
			if (navigatePrevPoint(animated)) {
				return true;
			}
		}
		else {
			if (navigateNextPoint(animated)) {
				return true;
			}
		}

		mListener.onForwardOver();
		return false;
	}

	@Override
	public boolean prevPage(boolean animated) {
		super.prevPage(animated);

		if (mAdapter == null) {
			return false;
		}

		// Mirror of nextPage: with right binding the previous page lies to the right; failure
		// sends onRewindOver.
		if (mAdapter.isRightBinding()) {
			if (navigateNextPoint(animated)) {
				return true;
			}
		}
		else {
			if (navigatePrevPoint(animated)) {
				return true;
			}
		}

		mListener.onRewindOver();
		return false;
	}

	public boolean navigateNextPoint(boolean animated) {
		if (mAdapter == null) {
			return false;
		}

		float containerWidth = mLayer.getRootlayer().getBounds().getSize().getWidth();
		// currentPoint is the right edge of the view in logical x, e.g. scroll 1000 plus width
		// 1000 gives 2000.
		float currentPoint = mLayer.getScrollPoint().getX() + containerWidth;
		// The scan starts at item 1 and takes the first spread whose left edge is at or past the
		// view's right edge, i.e. the first spread wholly to the right.
		for (int i = 1; i < mAdapter.getCount(); i++) {
			SpreadInfo si = mAdapter.getItem(i);
			if (si.getLogicalFrame().left >= currentPoint) {

				float freeTrX, wholeTrX;
				if (mAdapter.isRightBinding()) {
					wholeTrX = si.getLogicalFrame().right - containerWidth;
					freeTrX = si.getLogicalFrame().right - containerWidth;
				}
				else {
					wholeTrX = si.getLogicalFrame().left;
					freeTrX = si.getLogicalFrame().left;
				}

				// Engines are reset to the target at once, whether or not the layer animates
				// there.
				if (animated) {
					mLayer.animateTo(freeTrX,  0);
				}
				else {
					mLayer.scrollTo(freeTrX, 0);
				}
				mIgnoreScrollGesture = true;
				mWholeScrollEngine.reset(wholeTrX, 0);
				mFreeScrollEngine.reset(freeTrX,  0);
				relayoutLayers();
				mListener.onPageIndexChanged(si.getPageIndices(), getCurrentPageIndex());
				return true;
			}
		}
		return false;
	}

	public boolean navigatePrevPoint(boolean animated) {
		if (mAdapter == null) {
			return false;
		}

		float containerWidth = mLayer.getRootlayer().getBounds().getSize().getWidth();
		float currentPoint = mLayer.getScrollPoint().getX() + containerWidth;
		// The scan runs back from the second-last item and takes the first spread whose right edge
		// is left of the view's right edge, e.g. view 2000..3000: [2000,3000] fails since 3000 is
		// not < 3000, [1000,2000] is chosen.
		for (int i = mAdapter.getCount() - 2; i >= 0; i--) {
			SpreadInfo si = mAdapter.getItem(i);
			if (si.getLogicalFrame().right < currentPoint) {

				float freeTrX, wholeTrX;
				if (mAdapter.isRightBinding()) {
					wholeTrX = si.getLogicalFrame().right - containerWidth;
					freeTrX = si.getLogicalFrame().right - containerWidth;
				}
				else {
					wholeTrX = si.getLogicalFrame().left;
					freeTrX = si.getLogicalFrame().left;
				}

				if (animated) {
					mLayer.animateTo(freeTrX,  0);
				}
				else {
					mLayer.scrollTo(freeTrX, 0);
				}
				mIgnoreScrollGesture = true;
				mWholeScrollEngine.reset(wholeTrX, 0);
				mFreeScrollEngine.reset(freeTrX,  0);
				relayoutLayers();
				mListener.onPageIndexChanged(si.getPageIndices(), getCurrentPageIndex());
				return true;
			}
		}
		return false;
	}

	@Override
	public int onFlingGesture(FlingGestureRecognizer gesture, FlingGestureRecognizer.FlingGestureParam param) {
		int effectedFlag = super.onFlingGesture(gesture, param);
		if (effectedFlag != 0) {
			return effectedFlag;
		}

		final int direction;

		// x is tested before y, so any fling with horizontal movement, e.g. translation (5, -10),
		// gets code 2 or 1 and is swallowed with -1; purely vertical or zero flings return 0.
		if (param.getTranslation().x > 0) {
			direction = 2;
		}
		else if (param.getTranslation().x < 0) {
			direction = 1;
		}
		else if (param.getTranslation().y > 0) {
			direction = 4;
		}
		else if (param.getTranslation().y < 0) {
			direction = 8;
		}
		else {
			direction = 0;
		}

		if (direction == 2 || direction == 1) {
			// 無効化
			return -1;
		}


		return effectedFlag;
	}

	@Override
	public int onScrollGesture(ScrollGestureRecognizer gesture, ScrollGestureRecognizer.ScrollGestureParam param) {
		int effectedFlag = super.onScrollGesture(gesture, param);
		if (effectedFlag != 0) {
			return effectedFlag;
		}

		PointF pt = param.getTranslation();
		final float textureX = param.getLocation().x;
		final float textureY = param.getLocation().y;

		final float zoomScale = mZoomEngine.getZoomScale();
		// Translation is negated and divided by zoom: a 30 px drag to the right at zoom 2 gives
		// deltaX -15. Unzoomed drags keep deltaY at 0, so only x moves.
		float deltaX = -pt.x / zoomScale;
		float deltaY;

		if (isZoomingIn()) {
			deltaY = -pt.y / zoomScale;
		}
		else {
			deltaY = 0;
		}

		// Direction is a bit set, 1 or 2 for x and 4 or 8 for y, e.g. deltaX 5, deltaY -3 gives 9;
		// because deltaX is negated, these match the fling codes for the same finger motion.
		int direction = 0;
		// X方向の更新、ここの符号を逆にするとスワイプの方向がい変わります。
		if (deltaX > 0) {
			direction = 1;
		}
		else if (deltaX < 0) {
			direction = 2;
		}

		// Y方向の更新、ここの符号を逆にするとスワイプの方向がい変わります。
		if (deltaY > 0) {
			direction |= 4;
		}
		else if (deltaY < 0) {
			direction |= 8;
		}

		switch (param.getState()) {
		// A new drag clears the ignore flag set by earlier page jumps or edge hits and starts both
		// engines.
		case Began:
			mIgnoreScrollGesture = false;
			mWholeScrollEngine.beginDrag(deltaX, deltaY, param.getEventTime());
			mFreeScrollEngine.beginDrag(deltaX, deltaY, param.getEventTime());
			effectedFlag = 11;
			break;

		case Changed:
			if (mIgnoreScrollGesture == false) {

				float scrollPX;

				// Edge checks only apply unzoomed. Dragging past x 0 or past the container width
				// asks the listener with code 0; if it agrees, an over event is sent, the drag
				// ends, further moves are ignored and -1 is returned. If it refuses, the drag goes
				// on below.
				if (isZoomingIn() == false) {
					scrollPX = mLayer.getScrollPoint().getX();

					if (scrollPX <= 0 && deltaX < 0) {
						if (mListener.onConfirmScroll(0, direction, textureX, textureY)) {
							if (mAdapter.isRightBinding()) {
								mListener.onForwardOver();
							}
							else {
								mListener.onRewindOver();
							}
							mIgnoreScrollGesture = true;
							mWholeScrollEngine.endDrag(deltaX, deltaY, param.getEventTime());
							mFreeScrollEngine.endDrag(deltaX, deltaY, param.getEventTime());
							effectedFlag = -1;
							break;
						}
					}
					else if (scrollPX >= mAdapter.getContainerSize()[0] && deltaX > 0) {
						if (mListener.onConfirmScroll(0, direction, textureX, textureY)) {
							if (mAdapter.isRightBinding()) {
								mListener.onRewindOver();
							}
							else {
								mListener.onForwardOver();
							}
							mIgnoreScrollGesture = true;
							mWholeScrollEngine.endDrag(deltaX, deltaY, param.getEventTime());
							mFreeScrollEngine.endDrag(deltaX, deltaY, param.getEventTime());
							effectedFlag = -1;
							break;
						}
					}
				}

				// Each move needs the listener's consent with code 11 before both engines follow
				// it.
				if (mListener.onConfirmScroll(11, direction, textureX, textureY)) {
					mWholeScrollEngine.dragMotion(deltaX, deltaY, param.getEventTime());
					mFreeScrollEngine.dragMotion(deltaX, deltaY, param.getEventTime());
					effectedFlag = 11;
				}
			}
			break;

		case Ended:
			// The page change is reported on every Ended, even when the drag was ignored.
			mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());

			if (mIgnoreScrollGesture == false) {
				if (mListener.onConfirmScroll(11, direction, textureX, textureY)) {
					mWholeScrollEngine.endDrag(deltaX, deltaY, param.getEventTime());
					mFreeScrollEngine.endDrag(deltaX, deltaY, param.getEventTime());
					effectedFlag = 11;
				}
			}
			break;

		default:
			break;

		}

		return effectedFlag;
	}

	@Override
	public int onSingleTapGesture(TapGestureRecognizer gesture, TapGestureRecognizer.TapGestureParam param) {
		int effectedFlag = super.onSingleTapGesture(gesture, param);
		if (effectedFlag != 0) {
			return effectedFlag;
		}

		// Taps count only unzoomed, not scrolling and not earlier than lastScrolledTime, so the
		// end of a scroll does not turn a page.
		if (isZoomingIn() == false && isScrolling() == false && param.getEventTime() >= lastScrolledTime) {
			if (param.getState() == GestureRecognizer.State.Ended) {
				final float pageWidth = mLayer.getRootlayer().getBounds().getSize().getWidth();
				// The view is split in thirds, e.g. width 900: x < 300 is the left zone, x > 600
				// the right, and the middle third returns 0.
				final float oneThirdX = pageWidth / 3.0f;
				final float twoThirdsX = pageWidth / 3.0f * 2.0f;
				final float x = param.getLocation().x;
				final float y = param.getLocation().y;

				// In the left zone, left binding goes back (code 6) and right binding goes forward
				// (code 4); the right zone is the reverse. A confirmed tap whose page move fails
				// returns -1; a refused tap still returns its code without moving.
				if (x < oneThirdX) {
					if (mAdapter.isRightBinding() == false) {
						if (mListener.onConfirmSingleTap(6, x, y) && prevPage(true) == false) {
							return -1;
						}
						effectedFlag = 6;
					}
					else {
						if (mListener.onConfirmSingleTap(4, x, y) && nextPage(true) == false) {
							return -1;
						}
						effectedFlag = 4;
					}
				}
				else if (x > twoThirdsX) {
					if (mAdapter.isRightBinding()) {
						if (mListener.onConfirmSingleTap(6, x, y) && prevPage(true) == false) {
							return -1;
						}
						effectedFlag = 6;
					}
					else {
						if (mListener.onConfirmSingleTap(4, x, y) && nextPage(true) == false) {
							return -1;
						}
						effectedFlag = 4;
					}
				}
			}
		}

		return effectedFlag;
	}

	@Override
	public void onFreeScrollPointChanged() {
		if (isZoomingIn() == false) {
			return;
		}

		// The free engine's point is relative to mFreeScrollBasePoint, so the base is added back
		// to get the layer's scroll point.
		final Point2 pt = mFreeScrollEngine.getScrollPoint();
		final float nx = pt.getX() + mFreeScrollBasePoint[0];
		final float ny = pt.getY() + mFreeScrollBasePoint[1];
		mLayer.scrollTo(nx, ny);
		relayoutLayers();
	}

	@Override
	public void onFreeScrollFinished() {
		// コールバック発行
		mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());
	}

	@Override
	public void onWholeScrollPointChanged() {
		// The whole engine only drives the layer when not zoomed, and each step reports the page
		// change.
		if (isZoomingIn()) {
			return;
		}

		final Point2 pt = mWholeScrollEngine.getScrollPoint();
		mLayer.scrollTo(pt.getX(), pt.getY());
		relayoutLayers();
		// コールバック発行
		mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());
	}

	@Override
	public void onWholeScrollFinished() {
		// Nothing to do.
	}

	@Override
	public void relayoutLayers() {
		final Size2 containerSize = mLayer.getRootlayer().getBounds().getSize();
		final float containerWidth = containerSize.getWidth();
		final float containerHeight = containerSize.getHeight();
		final Point2 scrolledPoint = mLayer.getScrollPoint();
		RectF renderArea = rectBuffer;
		// The band runs one container width past each side of the view, e.g. scroll 1000 and width
		// 800 give x 200..2600, so neighbouring spreads are laid out before they come into view.
		renderArea.set(scrolledPoint.getX() - containerWidth, scrolledPoint.getY(), scrolledPoint.getX() + containerWidth * 2, scrolledPoint.getY() + containerHeight);
		super.relayoutLayers(renderArea);
		mListener.onRenderRequest();
	}

	@Override
	public void reloadLayers() {
		final Size2 containerSize = mLayer.getRootlayer().getBounds().getSize();
		final float containerWidth = containerSize.getWidth();
		final float containerHeight = containerSize.getHeight();
		final Point2 scrolledPoint = mLayer.getScrollPoint();
		RectF renderArea = rectBuffer;
		// Same band as relayoutLayers.
		renderArea.set(scrolledPoint.getX() - containerWidth, scrolledPoint.getY(), scrolledPoint.getX() + containerWidth * 2, scrolledPoint.getY() + containerHeight);
		super.reloadLayers(renderArea);
		mListener.onRenderRequest();
	}

	@Override
	protected void setFreeScrollSpreadIndex(int spreadIndex) {
		final float zoomScale = mZoomEngine.getZoomScale();
		final Size2 containerSize = mLayer.getRootlayer().getBounds().getSize();
		// Zooming adds width × (1 − 1/zoom) to the range, e.g. zoom 2, width 1000, content 5000
		// gives 5500; Math.max keeps the extra at 0 when zoom is 1 or less.
		final float freeMaxPX = (containerSize.getWidth() * (1 - (1 / (Math.max(zoomScale, 1)))) + mAdapter.getContainerSize()[0]);
		final float freeMaxPY = (containerSize.getHeight() * (1 - (1 / (Math.max(zoomScale, 1)))) + mAdapter.getContainerSize()[1]);

		mFreeScrollEngine.setScrollRange(freeMaxPX, freeMaxPY);

		final Point2 pt = mLayer.getScrollPoint();
		float freePX = pt.getX();
		float freePY = pt.getY();
		// When zoomed, the base is the scroll point in root coordinates divided by zoom; the
		// engine starts at scroll minus base, so onFreeScrollPointChanged adding the base back
		// gives the current scroll point. Unzoomed, the base is 0.
		if (zoomScale > 1) {
			final Point2 ptInContainer = mLayer.convertPointTo(pt, mLayer.getRootlayer());
			final float containerPX = ptInContainer.getX();
			final float containerPY = ptInContainer.getY();
			mFreeScrollBasePoint[0] = containerPX / zoomScale;
			mFreeScrollBasePoint[1] = containerPY / zoomScale;
		}
		else {
			mFreeScrollBasePoint[0] = 0;
			mFreeScrollBasePoint[1] = 0;
		}
		freePX -= mFreeScrollBasePoint[0];
		freePY -= mFreeScrollBasePoint[1];
		mFreeScrollEngine.reset(freePX, freePY);
	}

	@Override
	public int getCurrentSpreadIndex() {
		if (mAdapter == null) {
			return 0;
		}

		int spreadIndex = 0;

		final Size2 containerSize = mLayer.getRootlayer().getBounds().getSize();
		final Point2 centerPoint = new Point2(containerSize.getWidth() / 2.0f, containerSize.getHeight() / 2.0f);
		// The view's centre is converted into logical x; the spread holding it wins at once.
		final Point2 logicalCenterPoint = mLayer.convertPointFrom(centerPoint, mLayer.getRootlayer());
		final float logicalCenterX = logicalCenterPoint.getX();

		float currentDistance = Float.MAX_VALUE;

		for (SpreadInfo s : mAdapter.getAllItem()) {
			RectF rect = s.getLogicalFrame();
			float left = rect.left;
			float right = rect.right;

			if (left <= logicalCenterX && logicalCenterX <= right) {
				return s.getSpreadIndex();
			}

			float distance;

			// Otherwise the nearest spread by horizontal gap is kept; ties keep the earlier item
			// because the test is strict, and an empty list leaves 0.
			if (logicalCenterX < left) {
				distance = left - logicalCenterX;
			} else {
				distance = logicalCenterX - right;
			}

			if (distance < currentDistance) {
				// より近い方
				currentDistance = distance;
				spreadIndex = s.getSpreadIndex();
			}
		}

		return spreadIndex;
	}
}
