/*
 * Stands in as the Container until a book is set. It keeps only five settings and reads them back:
 * adapter, listener, shadow mode, filter type and nombre flag. Every other setter, including
 * bounce, minimum zoom and annotations, is dropped. Queries answer neutral values: false for
 * navigation and graffiti, null for the layer, tap result and spread layer, 1 for the zoom scale
 * and an empty array for page indexes.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import java.util.List;

import jp.co.sydatra.ebook.core.gesture.FlingGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.LongPressGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.PinchGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapDragGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapGestureRecognizer;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.view.layer.ContainerLayer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadAdapter;

/**
 * ブック設定前のコンテナです. It shows no page: calls do nothing, gestures are not handled (-1),
 * no page is found at a point (-1) and points are converted unchanged.
 */
public class EmptyContainer implements Container {

	/**
	 * Kept only so getAdapter returns it; nothing in this class reads the adapter.
	 */
	private SpreadAdapter mAdapter;
	/**
	 * Kept only for getListener; no callback is ever made on it here.
	 */
	private ContainerListener mListener;
	/**
	 * Shadow mode and filter type both start at 0 and are returned exactly as set, with no range
	 * check.
	 */
	private int mShadowMode = 0;
	private int mFilterType = 0;
	/**
	 * Off until setNombreEnabled turns it on.
	 */
	private boolean mNombreEnabled = false;

	public EmptyContainer() {
	}

	@Override
	public SpreadAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpreadAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public ContainerLayer getLayer() {
		// There is never a layer, so callers that reach the layer through getLayer must handle
		// null.
		return null;
	}

	@Override
	public ContainerListener getListener() {
		return mListener;
	}

	@Override
	public void setListener(ContainerListener listener) {
		mListener = listener;
	}

	@Override
	public int getShadowMode() {
		return mShadowMode;
	}

	@Override
	public void setShadowMode(int shadowMode) {
		mShadowMode = shadowMode;
	}

	/**
	 * The flag is not stored, unlike the shadow and nombre settings.
	 */
	@Override
	public void setBounceAndMomentumEnabled(boolean enabled) {
	}

	@Override
	public boolean isNombreEnabled() {
		return mNombreEnabled;
	}

	@Override
	public void setNombreEnabled(boolean enabled) {
		mNombreEnabled = enabled;
	}

	/**
	 * None of the viewport starts, prevViewport or nextViewport changes anything, so
	 * getViewportIndex stays -1 after them.
	 */
	@Override
	public void startViewport() {
	}

	@Override
	public void startViewport(int viewportIndex, int viewportCount) {
	}

	@Override
	public void startViewport(PointF touchedPoint) {
	}

	@Override
	public void prevViewport() {
	}

	@Override
	public void nextViewport() {
	}

	@Override
	public int getViewportIndex() {
		return -1;
	}

	@Override
	public boolean startDrawingGraffiti(int type, HBAnnotation annotation) {
		// Graffiti drawing never starts, so isDrawingGraffiti stays false and endDrawingGraffiti
		// returns null whatever came before.
		return false;
	}

	@Override
	public boolean changeDrawingGraffiti(HBAnnotation annotation) {
		return false;
	}

	@Override
	public HBAnnotation endDrawingGraffiti() {
		return null;
	}

	@Override
	public boolean isDrawingGraffiti() {
		return false;
	}

	@Override
	public void cancelGraffitiSelection() {
	}

	@Override
	public boolean isScrolling() {
		// Never scrolling or zooming in, in line with getZoomScale fixed at 1.
		return false;
	}

	@Override
	public boolean isZoomingIn() {
		return false;
	}

	@Override
	public int getFilterType() {
		return mFilterType;
	}

	@Override
	public void setFilterType(int filterType) {
		mFilterType = filterType;
	}

	/**
	 * The minimum is discarded; getZoomScale still answers 1.
	 */
	@Override
	public void setMinZoomScale(float minScale) {
	}

	@Override
	public float getZoomScale() {
		return 1.0f;
	}

	@Override
	public boolean navigatePageIndex(int index) {
		// Both navigation calls fail for every index, so getCurrentPageIndex and
		// getCurrentSpreadIndex stay -1.
		return false;
	}

	@Override
	public boolean navigatePageIndexWithoutCallback(int index) {
		return false;
	}

	@Override
	public int getCurrentPageIndex() {
		return -1;
	}

	@Override
	public int[] getPageIndexes() {
		// A new empty array on each call, never null, so a loop over it simply runs zero times.
		return new int[0];
	}

	@Override
	public int getCurrentSpreadIndex() {
		return -1;
	}

	@Override
	public boolean nextPage(boolean animated) {
		// Page turns fail whether animated or not.
		return false;
	}

	@Override
	public boolean prevPage(boolean animated) {
		return false;
	}

	@Override
	public boolean shouldDetectScrollImmediately() {
		return false;
	}

	@Override
	public Renderer.TapResult touchToPage(int pageIndex, PointF point, boolean isDoubleTap) {
		// With no page there is no tap result, so callers must handle null here.
		return null;
	}

	/**
	 * The redraw and the scroll notifications below have nothing to act on and return at once.
	 */
	@Override
	public void redrawPages() {
	}

	@Override
	public void onWholeScrollPointChanged() {
	}

	@Override
	public void onWholeScrollFinished() {
	}

	@Override
	public void onFreeScrollPointChanged() {
	}

	@Override
	public void onFreeScrollFinished() {
	}

	@Override
	public int onSingleTapGesture(TapGestureRecognizer recognizer, TapGestureRecognizer.TapGestureParam param) {
		// The recognizer and its parameter are never read.
		return -1;
	}

	@Override
	public int onDoubleTapGesture(TapGestureRecognizer recognizer, TapGestureRecognizer.TapGestureParam param) {
		return -1;
	}

	@Override
	public int onLongPressGesture(LongPressGestureRecognizer recognizer,
			LongPressGestureRecognizer.LongPressGestureParam param) {
		return -1;
	}

	@Override
	public int onScrollGesture(ScrollGestureRecognizer recognizer, ScrollGestureRecognizer.ScrollGestureParam param) {
		return -1;
	}

	@Override
	public int onFlingGesture(FlingGestureRecognizer recognizer, FlingGestureRecognizer.FlingGestureParam param) {
		return -1;
	}

	@Override
	public int onPinchGesture(PinchGestureRecognizer recognizer, PinchGestureRecognizer.PinchGestureParam param) {
		return -1;
	}

	@Override
	public int onTapDragGesture(TapDragGestureRecognizer recognizer,
			TapDragGestureRecognizer.TapDragGestureParam param) {
		return -1;
	}

	@Override
	public int getPageIndexAtPoint(PointF pagePointF) {
		return -1;
	}

	@Override
	public SpreadLayer layoutLayerAt(int spreadIndex) {
		// No spread layer exists for any index.
		return null;
	}

	/**
	 * The ReloadCallback is never invoked by this method, onAsyncReflowFinished or reloadSpreads,
	 * so a caller waiting on it is not called back.
	 */
	@Override
	public void onParsePrepared(ReloadCallback callback) {
	}

	@Override
	public void onAsyncReflowFinished(ReloadCallback callback) {
	}

	@Override
	public void reloadSpreads(ReloadCallback callback) {
	}

	@Override
	public void relayoutLayers() {
	}

	@Override
	public void cancelAllReloadSpreadsTask() {
	}

	@Override
	public void reloadLayers() {
	}

	@Override
	public void clearLayers() {
	}

	@Override
	public PointF convertScaledPagePointFrom(int pageIndex, PointF point) {
		// Each conversion returns a new PointF with the same coordinates, so changing the result
		// leaves the caller's point alone; a null point throws NullPointerException.
		return new PointF(point.x, point.y);
	}

	@Override
	public PointF convertScaledPagePointTo(int pageIndex, PointF point) {
		return new PointF(point.x, point.y);
	}

	@Override
	public PointF convertPagePointFrom(int pageIndex, PointF point) {
		return new PointF(point.x, point.y);
	}

	@Override
	public PointF convertPagePointTo(int pageIndex, PointF point) {
		return new PointF(point.x, point.y);
	}

	/**
	 * The list is neither stored nor read.
	 */
	@Override
	public void setAnnotations(List<? extends HBAnnotation> annotations) {
	}

	/**
	 * The zoom calls are ignored, so getZoomScale stays 1.
	 */
	@Override
	public void zoomByScale(float zoomScale, float centerX, float centerY) {
	}

	@Override
	public void zoomDoubleToPoint(float x, float y) {
	}

	@Override
	public void zoomToDefault() {
	}
}
