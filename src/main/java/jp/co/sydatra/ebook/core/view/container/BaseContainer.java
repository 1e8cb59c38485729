/*
 * Shared base for the book view containers. It holds the spread adapter, the root ContainerLayer,
 * the spread layers currently laid out, two ScrollEngines and a PinchZoomEngine. Gesture callbacks
 * go one of three ways: they draw graffiti on a single page, step between viewports, or feed the
 * pinch zoom engine. Every zoom operation rebuilds a pivot transform in matrixBuffer, applies it
 * to mLayer, syncs the zoom engine, then re-bases the free scroll engine on the current spread.
 * Spread reloads run as background tasks gated by a shared state guard, so the parse-prepared
 * reload always lands before the reflow-finished reload, whichever event arrives first.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.MutableTransform;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.gesture.FlingGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.LongPressGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.PinchGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapDragGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapGestureRecognizer;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.util.AsyncTaskCompat;
import jp.co.sydatra.ebook.core.util.DebugUtil;
import jp.co.sydatra.ebook.core.view.layer.ContainerLayer;
import jp.co.sydatra.ebook.core.view.layer.PageGraffitiLayer;
import jp.co.sydatra.ebook.core.view.layer.PageLayer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.layer.ZoomPageLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadAdapter;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;
import jp.co.sydatra.ebook.core.view.spread.ViewportManager;
import jp.co.sydatra.ebook.core.view.util.PinchZoomEngine;
import jp.co.sydatra.ebook.core.view.util.ScrollEngine;

/**
 * 表示系コンテナインターフェースの共通処理を集めた抽象クラス
 */
public abstract class BaseContainer implements Container, PinchZoomEngine.PinchZoomEngineListener {

    /**
     * Runs spread reload tasks in parallel. Each task waits on the shared guard until a given
     * state is reached. It then reloads the adapter and layout on the main thread, calls its
     * callback, and posts the next state. mTaskSet keeps the live tasks so that they can all be
     * cancelled together.
     */
    private class ReloadSpreadsTaskManager {
        /**
         * Monitor that holds the current reload state. awaitTargetState blocks on this object and
         * postState wakes it, so both must use the same instance.
         */
        private class ReloadTaskGuard {
            /**
             * Starts UNLOADED, so the first task from onParsePrepared, which waits for UNLOADED,
             * can run at once.
             */
            private ReloadSpreadsState mState = ReloadSpreadsState.UNLOADED;

            public synchronized void awaitTargetState(ReloadSpreadsState targetState) {
                // The loop re-checks after every wake-up, because notifyAll also wakes waiters
                // whose target is a different state. CANCELED ends the wait for every waiter,
                // which is how cancelAllTasks frees blocked worker threads.
                while (mState != targetState && mState != ReloadSpreadsState.CANCELED) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // On interrupt the wait ends early, and doInBackground then returns its
                        // next state as usual.
                        return;
                    }
                }
            }

            public synchronized void postState(ReloadSpreadsState state) {
                mState = state;
                // notifyAll is used because several tasks may be blocked at once, each waiting for
                // a different state.
                notifyAll();
            }

            /**
             * Tells executeTask whether a task that would wait for targetState is pointless
             * because the guard has already moved past it. Example: with the state at FINISHED, a
             * target of PREPARED gives true and no task starts, while a target of FINISHED gives
             * false.
             */
            public synchronized boolean isStateDone(ReloadSpreadsState targetState) {
                switch (mState) {
                case UNLOADED:
                    return false;
                case PREPARED:
                    // PREPARED means only the UNLOADED step is over, so only a task that waits for
                    // UNLOADED is skipped.
                    return targetState == ReloadSpreadsState.UNLOADED;
                case FINISHED:
                    return targetState != ReloadSpreadsState.FINISHED;
                case CANCELED:
                    // Once cancelled, every target counts as done, so executeTask starts nothing
                    // more.
                    return true;
                default:
                    return true; // ここには来ないはず
                }
            }
        }

        /**
         * Params are {state to wait for, state to post afterwards}. The second one is passed
         * through as the result to onPostExecute.
         */
        private class ReloadSpreadsTask extends AsyncTaskCompat<ReloadSpreadsState, Void, ReloadSpreadsState> {
            private final ReloadCallback mCallback;

            public ReloadSpreadsTask(final ReloadCallback callback) {
                mCallback = callback;
            }

            @Override
            protected ReloadSpreadsState doInBackground(ReloadSpreadsState... params) {
                // Blocks this worker thread, not the main thread, until the guard reaches
                // params[0] or is cancelled.
                mGuard.awaitTargetState(params[0]);
                
                synchronized (mGuard) {
                    return params[1];
                }
            }

            @Override
            protected void onPostExecute(ReloadSpreadsState result) {
                // A cancelled task skips the reload, the callback and the state post, but it still
                // removes itself from mTaskSet below.
                if (!isCancelled()) {
                    if (mAdapter != null) {
                        // The adapter is reloaded before reloadLayout so that the layout is
                        // rebuilt from the refreshed spreads. Without an adapter both steps are
                        // skipped, but the callback and the state post still happen.
                        mAdapter.reload();
                        reloadLayout();
                    }
                    
                    if (mCallback != null) {
                        mCallback.onReloadCompleted();
                    }

                    // The state is posted only after the reload and the callback. This wakes a
                    // task that is waiting for this state, for example the reflow task that waits
                    // for PREPARED.
                    mGuard.postState(result);
                }

                // Removed whether cancelled or not, so finished tasks do not pile up in the set.
                mTaskSet.remove(this);
            }
        }

        private final ReloadTaskGuard mGuard = new ReloadTaskGuard();
        private final Set<ReloadSpreadsTask> mTaskSet = new HashSet<ReloadSpreadsTask>();

        /**
         * Starts a task that waits for targetState and then posts nextState, unless the guard says
         * that step is already done. Example: onParsePrepared passes UNLOADED→PREPARED. With the
         * state at UNLOADED the wait ends at once, the reload runs, and the state becomes
         * PREPARED.
         */
        public void executeTask(final ReloadCallback callback, final ReloadSpreadsState targetState, final ReloadSpreadsState nextState) {
            if (mGuard.isStateDone(targetState))
                return;

            final ReloadSpreadsTask task = new ReloadSpreadsTask(callback);
            mTaskSet.add(task);
            task.executeParallel(new ReloadSpreadsState[]{targetState, nextState});
        }

        public void executeTaskRegardlessOfState(final ReloadCallback callback) {
            final ReloadSpreadsTask task = new ReloadSpreadsTask(callback);
            mTaskSet.add(task);
            // The current state is used as both the target and the next state. The wait normally
            // ends at once, and posting leaves the state where it was, so only the content reload
            // happens.
            task.executeParallel(new ReloadSpreadsState[]{mGuard.mState, mGuard.mState}); // stateは何でも良い（コンテンツの更新だけ）
        }

        /**
         * Cancels every tracked task and empties the set. It then posts CANCELED so that workers
         * blocked in awaitTargetState return. After this, executeTask starts nothing, but
         * executeTaskRegardlessOfState still runs tasks.
         */
        public void cancelAllTasks() {
            for (final ReloadSpreadsTask task : mTaskSet) {
                if (!task.isCancelled())
                    task.cancel();
            }
            mTaskSet.clear();
            mGuard.postState(ReloadSpreadsState.CANCELED);
        }

        @Override
        protected void finalize() throws Throwable {
            // Cancels any outstanding tasks when this manager is garbage collected.
            cancelAllTasks();
            super.finalize();
        }
    }

    /**
     * A point that also records the spread index and page indexes it belongs to. The static
     * lookups scan a list linearly and return the first match or null.
     */
    protected static class FitPoint extends PointF {
        protected int[]   pageIndexes;
        protected int     spreadIndex;

        protected FitPoint(float x, float y) {
            super(x, y);
        }

        /**
         * Returns the first point whose pageIndexes contains pageIndex. Every point in the list
         * must have a non-null pageIndexes array, or the inner loop throws.
         */
        protected static FitPoint getForPageIndex(ArrayList<FitPoint> fitPoints, int pageIndex) {
            for (final FitPoint point : fitPoints) {
                for (final int index : point.pageIndexes) {
                    if (index == pageIndex)
                        return point;
                }
            }
            return null;
        }

        /**
         * Returns the first point with the given spreadIndex, or null if there is none.
         */
        protected static FitPoint getForSpreadIndex(ArrayList<FitPoint> fitPoints, int spreadIndex) {
            for (final FitPoint point : fitPoints) {
                if (point.spreadIndex == spreadIndex)
                    return point;
            }
            return null;
        }
    }

    /**
     * Reload states in the order the guard moves through them. CANCELED can be posted from any
     * state.
     */
    private enum ReloadSpreadsState {
        UNLOADED,
        PREPARED,
        FINISHED,
        CANCELED;
    }

    /**
     * These are only defaults. Each constructor overwrites all five static values from the screen
     * density, and the values are shared by every instance.
     */
    protected static float BACKSWING_SCROLL_DISTANCE = 200f;
    protected static float BACKSWING_SCROLL_VELOCITY = 3000f / 6f;
    protected static float HIGHSPEED_SCROLL_VELOCITY = 3000f;
    protected static float MAX_FINISH_SCROLL_VELOCITY = 1000f;
    protected static float MIN_FINISH_SCROLL_VELOCITY = 250f;

    /**
     * Null until setAdapter is called. Most gesture handlers return -1 while it is null.
     */
    protected SpreadAdapter mAdapter;
    protected ContainerListener mListener;

    /**
     * The root layer of the container. Its render hook draws nothing itself; it only switches the
     * page bitmap filter flag on the shared canvas resource.
     */
    protected final ContainerLayer mLayer = new ContainerLayer() {
        @Override
        public void renderInContext(final AnimationContext ctx, final GenericLayer.RenderingContext rctx) {
            if (BaseContainer.this.mAdapter == null)
                return;

            if (rctx instanceof CanvasRenderingContext) {
                final CanvasRenderingContext crctx = (CanvasRenderingContext) rctx;
    
    			// High-quality filtering is on only while neither scroll engine has velocity and
    			// no pinch zoom is in progress.
    			final boolean highRes = !BaseContainer.this.isScrolling() && !BaseContainer.this.mZoomEngine.isZooming();
    			crctx.getSharedResource().setProperty("pageBitmapFilter.imageFilter", highRes);
            }
        }
    };

    /**
     * Spread layers currently laid out. All page and spread lookups walk this list in order, and
     * the first match wins.
     */
    protected final LinkedList<SpreadLayer> mSpreadLayers = new LinkedList<SpreadLayer>();
    /**
     * Whole scroll engine. In viewport mode its scroll-point changes are ignored.
     */
    protected final ScrollEngine            mWholeScrollEngine = new ScrollEngine();
    /**
     * Free scroll engine. Its coordinates are relative to mFreeScrollBasePoint: the layer scroll
     * point equals the engine point plus the base point.
     */
    protected final ScrollEngine            mFreeScrollEngine = new ScrollEngine();
    /**
     * Origin of the free scroll engine in layer coordinates. setFreeScrollSpreadIndex derives it
     * from the spread frame and the zoom scale.
     */
    protected final float[]                 mFreeScrollBasePoint = {0, 0};
    /**
     * Spread used for the free scroll range. It stays -1 until setFreeScrollSpreadIndex finds a
     * spread.
     */
    protected int                           mFreeScrollSpreadIndex = -1;
    protected final PinchZoomEngine         mZoomEngine = new PinchZoomEngine();
    protected boolean                       mIgnoreScrollGesture = false;
    protected boolean                       mIgnoreFlingGesture = false;
    protected boolean                       mBackswingBackward = false;
    protected boolean                       mBackswingForward = false;
    protected boolean                       mHighSpeedScrolling = false;
    protected long                          lastScrolledTime = 0;
    /**
     * -1 when no graffiti is being drawn. Otherwise it is the page index that receives strokes,
     * and most gestures are diverted or blocked while it is set.
     */
    protected int                           mGraffitiDrawingPageIndex = -1;
    /**
     * Scratch objects reused across calls. matrixBuffer is reset to identity before each use.
     */
    protected final RectF                   rectBuffer = new RectF();
    protected final MutableTransform        matrixBuffer = new MutableTransform();
    /**
     * Tracks viewport mode and the current page and viewport. Viewport mode blocks scroll-engine
     * updates and scroll gestures.
     */
    protected final ViewportManager         mViewportManager = new ViewportManager();

    private final ZoomPageLayer             mZoomPageLayer = new ZoomPageLayer();
    private int                             mShadowMode = 2;
    private boolean                         mNombreEnabled = true;
    private ReloadSpreadsTaskManager        mReloadTaskManager = new ReloadSpreadsTaskManager();

    public BaseContainer(final ContainerListener listener) {
        // Must be set first, because the scroll engine listeners below call mListener.
        setListener(listener);

        // Puts the layer's anchor at its top-left corner.
        mLayer.setAnchorPoint(new Point2(0, 0));

        matrixBuffer.setIdentity();

        // Scales the static thresholds by the screen density. Example for density 2: high-speed
        // velocity 16000.5, backswing velocity 1600.05, backswing distance 100.5, max finish
        // velocity 2000.5, min finish velocity 500.5.
        final float density = HBCoreUtil.getDensity();
        HIGHSPEED_SCROLL_VELOCITY = 8000f * density + 0.5f;
        BACKSWING_SCROLL_VELOCITY = HIGHSPEED_SCROLL_VELOCITY / 10f;
        BACKSWING_SCROLL_DISTANCE = 50f * density + 0.5f;
        MAX_FINISH_SCROLL_VELOCITY = 1000f * density + 0.5f;
        MIN_FINISH_SCROLL_VELOCITY = density * 250f + 0.5f;

        mWholeScrollEngine.setListener(new ScrollEngine.ScrollEngineListener() {
            @Override
            public void onScrollPointChanged() {
                // In viewport mode the layer is placed by zoomToViewport, so engine movements are
                // ignored there.
                if (mViewportManager.isViewportMode())
                    return;

                onWholeScrollPointChanged();
                mListener.onRenderRequest();
            }

            @Override
            public void onScrollFinished() {
                onWholeScrollFinished();
            }
        });
        
        // Same routing as the whole engine, but it drives the free-scroll callbacks.
        mFreeScrollEngine.setListener(new ScrollEngine.ScrollEngineListener() {
            @Override
            public void onScrollPointChanged() {
                if (mViewportManager.isViewportMode())
                    return;

                onFreeScrollPointChanged();
                mListener.onRenderRequest();
            }

            @Override
            public void onScrollFinished() {
                onFreeScrollFinished();
            }
        });

        // The zoom engine reports scale changes back through onZoomScaleChanged.
        mZoomEngine.setListener(this);
    }

    @Override
    public void setAdapter(final SpreadAdapter adapter) {
        // The adapter goes to the viewport manager and the zoom page layer before reloadLayout, so
        // the new layout is built with it.
        mAdapter = adapter;

        mViewportManager.setAdapter(mAdapter);

        mZoomPageLayer.setAdapter(mAdapter);

        reloadLayout();
    }

    @Override
    public boolean shouldDetectScrollImmediately() {
        final Point2 freeScrollVelocity = mFreeScrollEngine.getVelocity();
        float velosity = freeScrollVelocity.getX() * freeScrollVelocity.getX() +
                         freeScrollVelocity.getY() * freeScrollVelocity.getY();
        if (velosity > 0.01f)
            return true;

        final Point2 wholeScrollVelocity = mWholeScrollEngine.getVelocity();
        velosity = wholeScrollVelocity.getX() * wholeScrollVelocity.getX() +
                   wholeScrollVelocity.getY() * wholeScrollVelocity.getY();
        if (velosity > 0.01f)
            return true;

        return false;
    }

    @Override
    public float getZoomScale() {
        return mZoomEngine.getZoomScale();
    }

    @Override
    public boolean isZoomingIn() {
        // True only when zoomed past scale 1.
        return getZoomScale() > 1;
    }

    @Override
    public void setMinZoomScale(final float scale) {
        // Keeps the current maximum. If the new minimum is above the current scale, the view goes
        // back to scale 1, not to the new minimum. Example: at scale 0.8 with a new minimum of
        // 0.9, zoomToDefault resets to 1.
        mZoomEngine.setScaleRange(scale, mZoomEngine.getMaxZoomScale());
        if (scale > getZoomScale())
            zoomToDefault();
    }

    @Override
    public boolean isScrolling() {
        final Point2 freeScrollVelocity = mFreeScrollEngine.getVelocity();
        if (freeScrollVelocity.getX() != 0 || freeScrollVelocity.getY() != 0)
            return true;

        final Point2 wholeScrollVelocity = mWholeScrollEngine.getVelocity();
        if (wholeScrollVelocity.getX() != 0 || wholeScrollVelocity.getY() != 0)
            return true;

        return false;
    }

    @Override
    public int[] getPageIndexes() {
        if (mAdapter == null)
            return null;

        final int currentSpreadIndex = getCurrentSpreadIndex();
        final SpreadInfo info = mAdapter.getItem(currentSpreadIndex);
        return info == null ? null : info.getPageIndices();
    }

    @Override
    public int getCurrentPageIndex() {
        if (mAdapter == null)
            return -1;

        final Rect2 rootLayerBounds = mLayer.getRootlayer().getBounds();
        final Size2 rootLayerSize = rootLayerBounds.getSize();
        return getPageIndexAtPoint(new PointF(rootLayerSize.getWidth() / 2f,
                                              rootLayerSize.getHeight() / 2f));
    }

    @Override
    public int getViewportIndex() {
        if (mViewportManager.isViewportMode())
            return mViewportManager.getViewportIndex();
        else
            return -1;
    }

    @Override
    public int onScrollGesture(final ScrollGestureRecognizer recognizer,
                               final ScrollGestureRecognizer.ScrollGestureParam param) {
        if (getAdapter() == null)
            return -1;

        if (mViewportManager.isViewportMode())
            return -1;

        // 描き込みモード時の処理
        if (mGraffitiDrawingPageIndex >= 0) {
            // Offsets the point returned by getLocation in place by the translation, giving the
            // current finger position.
            final PointF currentPoint = param.getLocation();
            currentPoint.offset(param.getTranslation().x, param.getTranslation().y);

            // Converted to page coordinates for the graffiti layer. If the page is not laid out
            // nothing is drawn, but 16 is still returned.
            final PointF pageCurrentPoint = convertPagePointFrom(mGraffitiDrawingPageIndex,
                                                                 currentPoint);
            final PageLayer pageLayer = getPageLayerAtPageIndex(mGraffitiDrawingPageIndex);
            if (pageLayer != null) {
                final PageGraffitiLayer graffitiLayer = pageLayer.getGraffitiLayer();
                switch (param.getState()) {
                case Began:
                    graffitiLayer.startDrawingPath(pageCurrentPoint);
                    break;
                case Changed:
                    graffitiLayer.addDrawingPoint(pageCurrentPoint);
                    break;
                case Ended:
                    graffitiLayer.addDrawingPoint(pageCurrentPoint);
                    graffitiLayer.endDrawingPath();
                    // The listener receives the finished annotation together with the finger point
                    // before page conversion.
                    mListener.onGraffitiDrawn(mGraffitiDrawingPageIndex,
                            graffitiLayer.getDrawingAnnotation(), currentPoint);
                    break;
                default:
                    // nothing to do
                    break;
                }
            }
            return 16;
        }

        return 0;
    }

    @Override
    public int onFlingGesture(final FlingGestureRecognizer recognizer,
                              final FlingGestureRecognizer.FlingGestureParam param) {
        if (getAdapter() == null)
            return -1;

        // 描き込みモード時の処理
        if (mGraffitiDrawingPageIndex >= 0)
            return -1;

        int actual = 0;

        // ビューポートモード時の処理
        if (mViewportManager.isViewportMode()) {
            if (param.getState() == GestureRecognizer.State.Ended) {
                // フリック方向 (1:左, 2:右, 4:下, 8:上)
                int requested = 0;
                if (param.getTranslation().x > 0)
                    requested = 2;
                else if (param.getTranslation().x < 0)
                    requested = 1;
                else if (param.getTranslation().y > 0)
                    requested = 4;
                else if (param.getTranslation().y < 0)
                    requested = 8;

                // 5 なら次のビューポート、それ以外は前のビューポート
                int gestureType;
                // The binding side flips the horizontal mapping. Example: with right binding, a
                // flick to the right (2) gives 5, the next viewport. Vertical flicks ignore
                // binding: down gives 7 and up gives 5.
                switch (requested) {
                case 2:
                    gestureType = mAdapter.isRightBinding() ? 5 : 7;
                    break;
                case 1:
                    gestureType = mAdapter.isRightBinding() ? 7 : 5;
                    break;
                case 4:
                    gestureType = 7;
                    break;
                case 8:
                    gestureType = 5;
                    break;
                default:
                    gestureType = 0;
                    break;
                }

                // The listener can veto. If it declines, nothing moves and 0 is returned.
                if (mListener.onConfirmFling(gestureType, requested, param.getLocation().x, param.getLocation().y)) {
                    // Any type other than 5 moves back a viewport.
                    if (gestureType == 5)
                        nextViewport();
                    else
                        prevViewport();
                    actual = gestureType;
                }
            }
        }

        return actual;
    }

    @Override
    public int onSingleTapGesture(final TapGestureRecognizer recognizer,
                                  final TapGestureRecognizer.TapGestureParam param) {
        if (getAdapter() == null)
            return -1;

        // 描き込みモード時の処理
        if (mGraffitiDrawingPageIndex >= 0)
            return -1;

        // ビューポートモード時の処理
        if (mViewportManager.isViewportMode()) {
            final float width = mLayer.getRootlayer().getBounds().getSize().getWidth();
            final float cx = param.getLocation().x;
            final float cy = param.getLocation().y;

            if (cx < width / 3f) {
                final int gestureType = mAdapter.isRightBinding() ? 5 : 7;
                // The gesture type is returned whether or not the listener confirms; only the
                // viewport move depends on the confirmation.
                if (mListener.onConfirmSingleTap(gestureType, cx, cy)) {
                    if (mAdapter.isRightBinding())
                        nextViewport();
                    else
                        prevViewport();
                    return gestureType;
                }
                return gestureType;
            } else if (cx > width / 3f * 2f) {
                final int gestureType = mAdapter.isRightBinding() ? 7 : 5;
                if (mListener.onConfirmSingleTap(gestureType, cx, cy)) {
                    if (mAdapter.isRightBinding())
                        prevViewport();
                    else
                        nextViewport();
                    return gestureType;
                }
                return gestureType;
            }
        }

        return 0;
    }

    @Override
    public int onDoubleTapGesture(final TapGestureRecognizer recognizer,
                                  final TapGestureRecognizer.TapGestureParam param) {
        if (getAdapter() == null)
            return -1;

        // 描き込みモード時の処理
        if (mGraffitiDrawingPageIndex >= 0)
            return -1;

        return 0;
    }

    @Override
    public int onLongPressGesture(final LongPressGestureRecognizer recognizer,
                                  final LongPressGestureRecognizer.LongPressGestureParam param) {
        if (getAdapter() == null)
            return -1;

        // 描き込みモード時の処理
        if (mGraffitiDrawingPageIndex >= 0) {
            final PointF basePoint = param.getLocation();
            final PointF translation = param.getTranslation();

            final PointF currentPoint = new PointF(basePoint.x + translation.x,
                                                   basePoint.y + translation.y);
            final PointF pageCurrentPoint = convertPagePointFrom(mGraffitiDrawingPageIndex,
                                                                 currentPoint);
            final PageLayer pageLayer = getPageLayerAtPageIndex(mGraffitiDrawingPageIndex);
            if (pageLayer != null) {
                final PageGraffitiLayer graffitiLayer = pageLayer.getGraffitiLayer();
                switch (param.getState()) {
                case Began:
                    graffitiLayer.startDrawingPath(pageCurrentPoint);
                    break;
                case Changed:
                    graffitiLayer.addDrawingPoint(pageCurrentPoint);
                    break;
                case Ended:
                    graffitiLayer.addDrawingPoint(pageCurrentPoint);
                    graffitiLayer.endDrawingPath();
                    mListener.onGraffitiDrawn(mGraffitiDrawingPageIndex,
                            graffitiLayer.getDrawingAnnotation(), currentPoint);
                    break;
                default:
                    // nothing to do
                    break;
                }
            }
            return 16;
        }

        return 0;
    }

    @Override
    public int onPinchGesture(final PinchGestureRecognizer recognizer,
                              final PinchGestureRecognizer.PinchGestureParam param) {
        if (getAdapter() == null)
            return -1;

        // 描き込みモード時の処理
        if (mGraffitiDrawingPageIndex >= 0)
            return -1;

        int actual = 0;

        final PointF[] locations = param.getLocations();

        switch (param.getState()) {
        case Began:
            // Set as soon as a pinch begins, even if the listener declines. This handler never
            // clears it.
            mIgnoreScrollGesture = true;
            if (mListener.onConfirmPinch(9,
                                        (locations[0].x + locations[1].x) / 2f,
                                        (locations[0].y + locations[1].y) / 2f)) {
                final Size2 rootLayerSize = mLayer.getRootlayer().getBounds().getSize();
                // Zoom engine centre is reset to the middle of the root layer before the pinch
                // starts.
                mZoomEngine.setBaseCenterPoint(rootLayerSize.getWidth() / 2f,
                                               rootLayerSize.getHeight() / 2f);
                mZoomEngine.beginPinch(locations[0].x, locations[0].y,
                                       locations[1].x, locations[1].y);
            }
            break;
        case Changed:
            if (mListener.onConfirmPinch(9,
                                        (locations[0].x + locations[1].x) / 2f,
                                        (locations[0].y + locations[1].y) / 2f)) {
                mZoomEngine.movePinch(locations[0].x, locations[0].y,
                                      locations[1].x, locations[1].y);
            }
            break;
        case Ended:
            // Read before endPinch, so the listener sees the last pinch point of the gesture
            // rather than the point after ending.
            final Point2 lastPinchPoint = mZoomEngine.getPinchPoint();
            mZoomEngine.endPinch(locations[0].x, locations[0].y,
                                 locations[1].x, locations[1].y);
            if (mListener.onConfirmPinch(15,
                                         lastPinchPoint.getX(), lastPinchPoint.getY())) {
                // Snap-back after a confirmed pinch: below the minimum it zooms to the minimum
                // around the screen centre; above the maximum it zooms to the maximum around the
                // engine centre; within 0.1 of 1 it resets to 1. Example: 1.07 snaps to 1, while
                // 1.15 stays as it is.
                if (mZoomEngine.getZoomScale() < mZoomEngine.getMinZoomScale()) {
                    final Size2 rootLayerSize = mLayer.getRootlayer().getBounds().getSize();
                    zoomByScale(mZoomEngine.getMinZoomScale(),
                                rootLayerSize.getWidth() / 2f,
                                rootLayerSize.getHeight() / 2f);
                } else if (mZoomEngine.getZoomScale() > mZoomEngine.getMaxZoomScale()) {
                    final Point2 zoomCenterPoint = mZoomEngine.getCenterPoint();
                    zoomByScale(mZoomEngine.getMaxZoomScale(),
                                zoomCenterPoint.getX(), zoomCenterPoint.getY());
                } else if (Math.abs(mZoomEngine.getZoomScale() - 1) < 0.1f) {
                    zoomToDefault();
                }
                actual = 15;
            }
            break;
        }

        return actual;
    }

    @Override
    public int onTapDragGesture(final TapDragGestureRecognizer recognizer,
                                final TapDragGestureRecognizer.TapDragGestureParam param) {
        if (getAdapter() == null)
            return -1;

        // 描き込みモード時の処理
        if (mGraffitiDrawingPageIndex >= 0)
            return -1;

        final Rect2 rootLayerBounds = mLayer.getRootlayer().getBounds();
        final Size2 rootLayerSize = rootLayerBounds.getSize();
        final PointF basePoint = param.getLocation();
        final PointF translation = param.getTranslation();

        final float halfDistance = (rootLayerSize.getHeight() + translation.y) / 2f;
        final PointF[] currentPoints = { new PointF(basePoint.x, basePoint.y + halfDistance),
                                         new PointF(basePoint.x, basePoint.y - halfDistance) };
        int actual = 0;

        switch (param.getState()) {
        case Began:
            mIgnoreScrollGesture = true;
            if (mListener.onConfirmPinch(9,
                                         basePoint.x, basePoint.y)) {
                mZoomEngine.setBaseCenterPoint(rootLayerSize.getWidth() / 2f,
                                               rootLayerSize.getHeight() / 2f);
                mZoomEngine.beginPinch(currentPoints[0].x, currentPoints[0].y,
                                       currentPoints[1].x, currentPoints[1].y);
            }
            break;
        case Changed:
            if (mListener.onConfirmPinch(9,
                                         basePoint.x, basePoint.y)) {
                mZoomEngine.movePinch(currentPoints[0].x, currentPoints[0].y,
                                      currentPoints[1].x, currentPoints[1].y);
            }
            break;
        case Ended:
            mZoomEngine.endPinch(currentPoints[0].x, currentPoints[0].y,
                                 currentPoints[1].x, currentPoints[1].y);
            // Confirmation uses the fixed tap location rather than the last pinch point. The
            // snap-back rules are the same as in onPinchGesture.
            if (mListener.onConfirmPinch(15,
                                         basePoint.x, basePoint.y)) {
                if (mZoomEngine.getZoomScale() < mZoomEngine.getMinZoomScale()) {
                    zoomByScale(mZoomEngine.getMinZoomScale(),
                                rootLayerSize.getWidth() / 2f,
                                rootLayerSize.getHeight() / 2f);
                } else if (mZoomEngine.getZoomScale() > mZoomEngine.getMaxZoomScale()) {
                    final Point2 zoomCenterPoint = mZoomEngine.getCenterPoint();
                    zoomByScale(mZoomEngine.getMaxZoomScale(),
                                zoomCenterPoint.getX(), zoomCenterPoint.getY());
                } else if (Math.abs(mZoomEngine.getZoomScale() - 1) < 0.1f) {
                    zoomToDefault();
                }
                actual = 15;
            }
            break;
        }

        return actual;
    }

    @Override
    public boolean navigatePageIndex(int pageIndex) {
        DebugUtil.logd("navigatePageIndex: " + pageIndex);
        if (isDrawingGraffiti())
            endDrawingGraffiti();
        return false;
    }
    
    @Override
    public boolean nextPage(final boolean animated) {
        if (isDrawingGraffiti())
            endDrawingGraffiti();
        return false;
    }

    @Override
    public boolean prevPage(final boolean animated) {
        if (isDrawingGraffiti())
            endDrawingGraffiti();
        return false;
    }

    @Override
    public void onZoomScaleChanged(float scale) {
        AnimationTransaction.begin().setAnimationEnabled(false);
        final Point2 zoomCenterPoint = mZoomEngine.getCenterPoint();
        zoomByScale(scale, zoomCenterPoint.getX(), zoomCenterPoint.getY());
        AnimationTransaction.commit();
        mListener.onRenderRequest();
    }

    @Override
    public void zoomToDefault() {
    	if (mZoomEngine.getZoomScale() == 1f) {
    		return;
    	}
    	
        if (mViewportManager.isViewportMode()) {
            mViewportManager.finishViewport();
            mListener.onFinishTraceZoom();
        }

        // 実際のルートレイヤーの大きさ
        final Size2 rootLayerSize = mLayer.getRootlayer().getBounds().getSize();
        final float originX = rootLayerSize.getWidth() / 2;
        final float originY = rootLayerSize.getHeight() / 2;
        
        matrixBuffer.setIdentity();

        matrixBuffer.preTranslate(originX, originY, 0f);
        matrixBuffer.preScale(1f, 1f, 1f);
        matrixBuffer.preTranslate(-originX, -originY, 0f);

        mLayer.setTransform(matrixBuffer);
        mZoomEngine.zoomTo(1f);
        // The free scroll range depends on the scale, so it is recomputed before clamping.
        setFreeScrollSpreadIndex(getCurrentSpreadIndex());

        final Point2 basePoint = mLayer.getScrollPoint();
        // Converts the layer scroll point into engine coordinates and clamps it to [0, range].
        // Example: with range 300×0, a relative point of (-20, 50) becomes (0, 0).
        float freeScrollDestX = basePoint.getX() - mFreeScrollBasePoint[0];
        float freeScrollDestY = basePoint.getY() - mFreeScrollBasePoint[1];

        final Size2 freeScrollEngineRange = mFreeScrollEngine.getScrollRange();
        freeScrollDestX = Math.max(0f, Math.min(freeScrollDestX, freeScrollEngineRange.getWidth()));
        freeScrollDestY = Math.max(0f, Math.min(freeScrollDestY, freeScrollEngineRange.getHeight()));
        mFreeScrollEngine.reset(freeScrollDestX, freeScrollDestY);

        // Adding the base point back turns engine coordinates into the layer scroll point.
        mLayer.animateTo(freeScrollDestX + mFreeScrollBasePoint[0],
                         freeScrollDestY + mFreeScrollBasePoint[1]);
        mListener.onRenderRequest();

        mListener.onZoom(1f);
    }

    @Override
    public void zoomDoubleToPoint(float scaleX, float scaleY) {
    	if (mZoomEngine.getZoomScale() == 2.0f) {
    		return;
    	}
    	
        matrixBuffer.setIdentity();
        matrixBuffer.preTranslate(scaleX, scaleY, 0f);
        matrixBuffer.preScale(2f, 2f, 1f);
        matrixBuffer.preTranslate(-scaleX, -scaleY, 0f);

        mLayer.setTransform(matrixBuffer);
        mZoomEngine.zoomTo(2f);
        setFreeScrollSpreadIndex(getCurrentSpreadIndex());
        mListener.onRenderRequest();

        mListener.onZoom(2f);
    }

    @Override
    public void zoomByScale(final float scale, float centerX, float centerY) {
        if (mViewportManager.isViewportMode()) {
            mViewportManager.finishViewport();
            mListener.onFinishTraceZoom();
        }

        matrixBuffer.setIdentity();
        matrixBuffer.preTranslate(centerX, centerY, 0f);
        matrixBuffer.preScale(scale, scale, 1f);
        matrixBuffer.preTranslate(-centerX, -centerY, 0f);

        mLayer.setTransform(matrixBuffer);

        mZoomEngine.zoomTo(scale);
        
        // Must run after zoomTo, because the scroll range it computes uses the new scale.
        setFreeScrollSpreadIndex(getCurrentSpreadIndex());

        final Point2 basePoint = mLayer.getScrollPoint();
        float freeScrollDestX = basePoint.getX() - mFreeScrollBasePoint[0];
        float freeScrollDestY = basePoint.getY() - mFreeScrollBasePoint[1];

        final Size2 freeScrollEngineRange = mFreeScrollEngine.getScrollRange();
        freeScrollDestX = Math.max(0f, Math.min(freeScrollDestX, freeScrollEngineRange.getWidth()));
        freeScrollDestY = Math.max(0f, Math.min(freeScrollDestY, freeScrollEngineRange.getHeight()));
        mFreeScrollEngine.reset(freeScrollDestX, freeScrollDestY);

        mLayer.animateTo(freeScrollDestX + mFreeScrollBasePoint[0],
                         freeScrollDestY + mFreeScrollBasePoint[1]);
        mListener.onRenderRequest();

        mListener.onZoom(scale);
    }
    
    protected void setFreeScrollSpreadIndex(final int spreadIndex) {
        // Makes the spread at spreadIndex the free scroll spread. It does nothing if the adapter
        // has no such spread, and mAdapter must be non-null. The layer's scroll point stays where
        // it is; only the engine's origin and range change.
        final SpreadInfo spreadInfo = mAdapter.getItem(spreadIndex);
        if (spreadInfo == null)
            return;

        mFreeScrollSpreadIndex = spreadIndex;

        final float scale = mZoomEngine.getZoomScale();
        final Size2 rootBounds = mLayer.getRootlayer().getBounds().getSize();
        final RectF spreadFrame = spreadInfo.getPhysicalFrame();
        // Range is the spread size minus the visible size at this scale, with scales below 1
        // treated as 1. Example: spread width 1200 and root width 800 give 800 at scale 2 and 400
        // at scale 0.5.
        final float xRange = Math.max(spreadFrame.width() - rootBounds.getWidth() / Math.max(scale, 1f), 0f);
        final float yRange = Math.max(spreadFrame.height() - rootBounds.getHeight() / Math.max(scale, 1f), 0f);
        mFreeScrollEngine.setScrollRange(xRange, yRange);

        final Point2 scrollPoint = mLayer.getScrollPoint();
        final float oldScrollX = scrollPoint.getX();
        final float oldScrollY = scrollPoint.getY();
        // When zoomed in, the base point is the spread's top-left plus the layer's scroll point as
        // seen in the root layer, divided by the scale. Otherwise it is just the spread's
        // top-left.
        if (scale > 1) {
            final Point2 scrollPointInRootLayer = mLayer.convertPointTo(scrollPoint, mLayer.getRootlayer());
            final float offset2x = scrollPointInRootLayer.getX() / scale;
            final float offset2y = scrollPointInRootLayer.getY() / scale;
            mFreeScrollBasePoint[0] = spreadFrame.left + offset2x;
            mFreeScrollBasePoint[1] = spreadFrame.top + offset2y;
        } else {
            mFreeScrollBasePoint[0] = spreadFrame.left;
            mFreeScrollBasePoint[1] = spreadFrame.top;
        }
        // Resets the engine so that engine point plus base point still equals the old layer scroll
        // point.
        mFreeScrollEngine.reset(oldScrollX - mFreeScrollBasePoint[0], oldScrollY - mFreeScrollBasePoint[1]);
    }

    @Override
    public void startViewport() {
        if (isDrawingGraffiti())
            endDrawingGraffiti();

        final PageInfo.Viewport viewport = mViewportManager.startViewport(getCurrentPageIndex());
        if (viewport != null)
            zoomToViewport(viewport);
    }
    
    @Override
    public void startViewport(int pageIndex, int viewportIndex) {
        if (isDrawingGraffiti())
            endDrawingGraffiti();

        final PageInfo.Viewport viewport = mViewportManager.startViewport(pageIndex, viewportIndex);
        if (viewport != null)
            zoomToViewport(viewport);
    }

    @Override
    public void startViewport(final PointF pagePoint) {
        // pagePointが含まれるページを取得
        int pageIndex = getPageIndexAtPoint(pagePoint);
        if (pageIndex >= 0) {
            SpreadInfo.SpreadPage page = mAdapter.getSpreadPageAt(pageIndex);
            if (page.getPageInfo().getViewports() == null &&
                page.getPageInfo().getPageSpread() == PageInfo.PageSpread.SPREAD_FROM_PREV) {
                // 見開きの後ページをタップさせて、viewportが起動された場合は、前ページについてのviewportを開く
                pageIndex--;
                page = mAdapter.getSpreadPageAt(pageIndex);
            }
            if (page.getPageInfo().getViewports() != null) {
                final RectF frame = page.getFrame();
                final PointF pagePointInPage = convertPagePointFrom(pageIndex, pagePoint);
                final RectF maskRect = new RectF();
                int idx = 0;
                for (final PageInfo.Viewport vp : page.getPageInfo().getViewports()) {
                    // Mask rects are fractions of the page, so they are scaled by the page frame
                    // size into page coordinates before the contains test.
                    maskRect.set(vp.getMaskRect());
                    maskRect.left *= frame.width();
                    maskRect.right *= frame.width();
                    maskRect.top *= frame.height();
                    maskRect.bottom *= frame.height();
                    if (maskRect.contains(pagePointInPage.x, pagePointInPage.y)) {
                        // 含まれる場合、
                        startViewport(pageIndex, idx);
                        return;
                    }
                    idx++;
                }
            }
        }

        startViewport();
    }
    
    /**
     * Zooms and scrolls so that the viewport of the manager's current page fills the screen. It
     * lays out the spread first if needed. It then reports the trace rect, re-bases the free
     * scroll engine, relayouts layers and notifies the listener. It does nothing if the spread or
     * the page layer cannot be found.
     */
    public void zoomToViewport(final PageInfo.Viewport viewport) {
        final int spreadIndex = mAdapter.getIndexForPageIndex(mViewportManager.getPageIndex());
        final SpreadInfo spreadInfo = mAdapter.getItem(spreadIndex);
        if (spreadInfo == null)
            return;

        SpreadLayer spreadLayer = getSpreadLayerForSpreadInfo(spreadInfo);
        if (spreadLayer == null) {
            spreadLayer = layoutLayerAt(spreadIndex);
        }

        GenericLayer pageLayerToZoom = null;
        RectF pageFrame = null;
        int pageLayerIndex = 0;
        // Page layers are picked by position, so getPageLayers must be in the same order as
        // getSpreadPages.
        for (final SpreadInfo.SpreadPage spreadPage : spreadInfo.getSpreadPages()) {
            if (mViewportManager.getPageIndex() == spreadPage.getPageIndex()) {
                pageLayerToZoom = spreadLayer.getPageLayers()[pageLayerIndex];
                pageFrame = spreadPage.getFrame();
            }
            pageLayerIndex++;
        }

        if (pageLayerToZoom != null && pageFrame != null) {
            // ズーム後のスケール値を計算
            final RectF viewportRect = viewport.getViewportRect();
            final RectF spreadFrame = spreadInfo.getPhysicalFrame();
            final float spreadWidth = spreadFrame.width();
            final float spreadHeight = spreadFrame.height();
            final float spreadLeft = spreadFrame.left;
            final float spreadTop = spreadFrame.top;
            final Size2 rootLayerSize = mLayer.getRootlayer().getBounds().getSize();
            // The viewport rect is a fraction of the page. The scale is the tighter of the two
            // fits. Example: root 800×1200 and a viewport of 0.5×0.25 on a 1000×1600 page
            // (500×400) give min(1.6, 3.0) = 1.6.
            final float zoomScale = Math.min(rootLayerSize.getWidth() / (viewportRect.width() * pageFrame.width()), 
            							     rootLayerSize.getHeight() / (viewportRect.height() * pageFrame.height()));

			// scale 1 -> [[ ズーム＋移動 ]] -> scale same の動きができるx,y origin の決定
            float zOriginX;
            float zOriginY;
            // When the viewport is as wide as the spread, the origin is set to 0 to avoid dividing
            // by zero.
            if (spreadWidth == viewportRect.width() * pageFrame.width()) {
                zOriginX = 0f;
            } else {
	            // The pivot o = W·a/(W−w), with a the viewport's left in the spread, is the point
	            // that would put the viewport's left edge at x = 0 if the zoom scale were W/w.
	            zOriginX = spreadWidth * (
	            		pageFrame.left + viewportRect.left * pageFrame.width()
	            	) / (
	            		spreadWidth - viewportRect.width() * pageFrame.width()
	            	);
            }
            if (spreadHeight == viewportRect.height() * pageFrame.height()) {
                zOriginY = 0f;
            } else {
	            zOriginY = spreadHeight * (
	            		pageFrame.top + viewportRect.top * pageFrame.height()
	            	) / (
	            		spreadHeight - viewportRect.height() * pageFrame.height()
	            	);
            }

            // ページ上のViewportの中心点を計算
            final float vpCenterX = pageFrame.left + viewportRect.centerX() * pageFrame.width();
            final float vpCenterY = pageFrame.top + viewportRect.centerY() * pageFrame.height();
            // The transform maps x to x·s + o·(1−s). transX is the shift that brings the viewport
            // centre from there to the root centre.
            final float transX = rootLayerSize.getWidth() / 2 - (vpCenterX * zoomScale + zOriginX * (1f - zoomScale));
            final float transY = rootLayerSize.getHeight() / 2 - (vpCenterY * zoomScale + zOriginY * (1f - zoomScale));

            matrixBuffer.setIdentity();
            matrixBuffer.preTranslate(zOriginX, zOriginY, 0f);
            matrixBuffer.preScale(zoomScale, zoomScale, 1f);
            matrixBuffer.preTranslate(-zOriginX, -zOriginY, 0f);

            mLayer.setTransform(matrixBuffer);
            mZoomEngine.zoomTo(zoomScale);

            // Viewportにあうように移動
            final float destX = spreadLeft - transX / zoomScale;
            final float destY = spreadTop - transY / zoomScale;
            mLayer.animateTo(destX, destY);
            mFreeScrollEngine.reset(destX, destY);
            
            // トレースルーレクトを算出
            final RectF vpMaskRect = viewport.getMaskRect();
            // The mask's top-left is converted from the page layer into root coordinates, and its
            // size is scaled by the zoom. This gives the on-screen rect for onTraceZoom.
            final Point2 traceOrigin = pageLayerToZoom.convertPointTo(
    	    		new Point2(
    	    			vpMaskRect.left * pageFrame.width(), 
    	    			vpMaskRect.top * pageFrame.height()
    	    		),
    	    	mLayer.getRootlayer()
	    	);
            final float traceLeft = traceOrigin.getX();
            final float traceTop = traceOrigin.getY();
            final float traceWidth = vpMaskRect.width() * pageFrame.width() * zoomScale;
            final float traceHeight = vpMaskRect.height() * pageFrame.height() * zoomScale;
            mListener.onTraceZoom(traceLeft, traceTop, traceWidth, traceHeight);
            
            // フリースクロールエンジンを更新
            setFreeScrollSpreadIndex(spreadIndex);

            // アクティブなSpreadLayerを再構成
            relayoutLayers();

            mListener.onRenderRequest();
            mListener.onZoom(zoomScale);
            mListener.onViewportIndexChanged(mViewportManager.getPageIndex(),
                                             mViewportManager.getViewportIndex());
        }
    }

    @Override
    public void nextViewport() {
        if (isDrawingGraffiti())
            endDrawingGraffiti();

        final PageInfo.Viewport currentViewport = mViewportManager.getCurrentViewport();
        if (currentViewport == null)
            return;

        final long duration = currentViewport.getForwardDuration();
        final PageInfo.Viewport nextViewport = mViewportManager.getNextViewport();
        if (nextViewport == null) {
            zoomToDefault();
        } else {
            AnimationTransaction.begin().setAnimationDuration(duration);
            zoomToViewport(nextViewport);
            AnimationTransaction.commit();
        }
    }

    @Override
    public void prevViewport() {
        if (isDrawingGraffiti())
            endDrawingGraffiti();

        final PageInfo.Viewport currentViewport = mViewportManager.getCurrentViewport();
        if (currentViewport == null)
            return;

        final long duration = currentViewport.getBackwardDuration();
        final PageInfo.Viewport prevViewport = mViewportManager.getPrevViewport();
        if (prevViewport == null) {
            zoomToDefault();
        } else {
            AnimationTransaction.begin().setAnimationDuration(duration);
            zoomToViewport(prevViewport);
            AnimationTransaction.commit();
        }
    }

    @Override
    public int getFilterType() {
        // フィルタ種別を持たないコンテナは0を返す
        return 0;
    }

    @Override
    public void setFilterType(final int filterType) {
        for (final SpreadLayer spreadLayer : mSpreadLayers)
            spreadLayer.setFilterType(filterType);
    }

    @Override
    public ContainerLayer getLayer() {
        return mLayer;
    }

    @Override
    public int getShadowMode() {
        return mShadowMode;
    }

    @Override
    public void setShadowMode(final int shadowMode) {
        if (mShadowMode != shadowMode) {
            mShadowMode = shadowMode;
            for (final SpreadLayer spreadLayer : mSpreadLayers)
                spreadLayer.setShadowMode(shadowMode);
        }
    }

    @Override
    public boolean isNombreEnabled() {
        return mNombreEnabled;
    }

    @Override
    public void setNombreEnabled(final boolean enabled) {
        if (mNombreEnabled != enabled) {
            mNombreEnabled = enabled;
            for (final SpreadLayer spreadLayer : mSpreadLayers)
                spreadLayer.setNombreEnabled(enabled);
        }
    }

    @Override
    public void setBounceAndMomentumEnabled(final boolean enabled) {
        mWholeScrollEngine.setBounceEnabled(enabled);
        mWholeScrollEngine.setMomentumEnabled(enabled);
        mFreeScrollEngine.setBounceEnabled(enabled);
        mFreeScrollEngine.setMomentumEnabled(enabled);
    }

    /**
     * ページを強制的に再描画させる
     */
    @Override
    public void redrawPages() {
    	for (final SpreadLayer spreadLayer: mSpreadLayers) {
    		spreadLayer.redraw();
    	}
    }

    /**
     * Null when the current spread index is outside [0, count) or that spread has no laid-out
     * layer. mAdapter must be non-null.
     */
    protected SpreadLayer getCurrentSpreadLayer() {
        final int currentSpreadIndex = getCurrentSpreadIndex();
        if (currentSpreadIndex < 0 || currentSpreadIndex >= mAdapter.getCount())
            return null;
        final SpreadInfo currentSpreadInfo = mAdapter.getItem(currentSpreadIndex);
        return getSpreadLayerForSpreadInfo(currentSpreadInfo);
    }

    /**
     * Walks the layers from last to first, so a later layer wins where layers overlap. It skips
     * layers without spread info and tests the root centre against each layer's bounds, edges
     * included.
     */
    protected SpreadLayer getCenterSpreadLayer() {
        ListIterator<SpreadLayer> layerIterator = mSpreadLayers.listIterator(mSpreadLayers.size());
        layerIterator = mSpreadLayers.listIterator(mSpreadLayers.size());
        while (layerIterator.hasPrevious()) {
            final SpreadLayer spreadLayer = layerIterator.previous();
            if (spreadLayer.getSpreadInfo() == null)
                continue;
        
            final Size2 rootLayerSize = mLayer.getRootlayer().getBounds().getSize();
            final Point2 rootPoint = new Point2(rootLayerSize.getWidth() / 2f,
                                                rootLayerSize.getHeight() / 2f);
            final Point2 spreadPoint = spreadLayer.convertPointFrom(rootPoint, spreadLayer.getRootlayer());
            final float spreadX = spreadPoint.getX();
            final float spreadY = spreadPoint.getY();
            final Rect2 spreadLayerBounds = spreadLayer.getBounds();
            if (spreadX >= 0 && spreadX <= spreadLayerBounds.getSize().getWidth() &&
                spreadY >= 0 && spreadY <= spreadLayerBounds.getSize().getHeight()) {
                return spreadLayer;
            }
        }
        return null;
    }

    @Override
    public PointF convertPagePointFrom(final int pageIndex, final PointF rootLayerPoint) {
        PointF pagePoint = rootLayerPoint;

        final PageLayer pageLayer = getPageLayerAtPageIndex(pageIndex);
        if (pageLayer != null) {
            final Point2 pageLayerPoint = pageLayer.convertPointFrom(new Point2(rootLayerPoint.x, rootLayerPoint.y),
                                                                     mLayer.getRootlayer());
            pagePoint = new PointF(pageLayerPoint.getX(), pageLayerPoint.getY());
        }

        return pagePoint;
    }

    @Override
    public PointF convertScaledPagePointFrom(final int pageIndex, final PointF rootLayerPoint) {
        PointF scaledPagePoint = rootLayerPoint;

        final PageLayer pageLayer = getPageLayerAtPageIndex(pageIndex);
        if (pageLayer != null)
            scaledPagePoint = pageLayer.convertScaledPagePointFrom(rootLayerPoint.x, rootLayerPoint.y);

        return scaledPagePoint;
    }

    @Override
    public PointF convertPagePointTo(final int pageIndex, final PointF pagePoint) {
        PointF pageLayerPointF = pagePoint;
        final PageLayer pageLayer = getPageLayerAtPageIndex(pageIndex);
        if (pageLayer != null) {
            final Point2 pageFramePoint = new Point2(pagePoint.x, pagePoint.y);
            final Point2 rootLayerPoint = pageLayer.convertPointTo(pageFramePoint, mLayer.getRootlayer());
            pageLayerPointF = new PointF(rootLayerPoint.getX(), rootLayerPoint.getY());
        }

        return pageLayerPointF;
    }

    @Override
    public PointF convertScaledPagePointTo(final int pageIndex, final PointF pagePoint) {
        final PointF rootLayerPoint = pagePoint;

        final PageLayer pageLayer = getPageLayerAtPageIndex(pageIndex);
        if (pageLayer != null) {
            return pageLayer.convertScaledPagePointTo(pagePoint.x, pagePoint.y);
        }

        return rootLayerPoint;
    }

    @Override
    public int getPageIndexAtPoint(final PointF rootLayerPoint) {
        for (final SpreadLayer spreadLayer : mSpreadLayers) {
            final int pageIndex = spreadLayer.getPageIndexAtPoint(rootLayerPoint);
            if (pageIndex >= 0)
                return pageIndex;
        }
        return -1;
    }

    /**
     * Only finds pages whose spread is currently laid out.
     */
    private PageLayer getPageLayerAtPageIndex(final int pageIndex) {
        for (final SpreadLayer spreadLayer : mSpreadLayers) {
            final PageLayer pageLayer = spreadLayer.getPageLayerAtPageIndex(pageIndex);
            if (pageLayer != null)
                return pageLayer;
        }
        return null;
    }

    private PageLayer getPageLayerAtPoint(final PointF rootLayerPoint) {
        for (final SpreadLayer spreadLayer : mSpreadLayers) {
            final PageLayer pageLayer = spreadLayer.getPageLayerAtPoint(rootLayerPoint);
            if (pageLayer != null)
                return pageLayer;
        }
        return null;
    }

    public SpreadLayer getSpreadLayerForSpreadInfo(final SpreadInfo spreadInfo) {
        for (final SpreadLayer spreadLayer : mSpreadLayers) {
            // Compares by reference, so the SpreadInfo must be the same instance the layer was
            // built with.
            if (spreadLayer.getSpreadInfo() == spreadInfo)
                return spreadLayer;
        }
        return null;
    }

    @Override
    public boolean startDrawingGraffiti(final int pageIndex, final HBAnnotation item) {
        final PageLayer pageLayer = getPageLayerAtPageIndex(pageIndex);
        if (pageLayer != null) {
            mGraffitiDrawingPageIndex = pageIndex;
            pageLayer.getGraffitiLayer().changeDrawingGraffiti(item);
            for (final SpreadLayer spreadLayer : mSpreadLayers) {
                for (final PageLayer pl : spreadLayer.getPageLayers()) {
                    // 描き込み対象のページは 1、それ以外のページは 2
                    if (pageLayer == pl)
                        pl.getGraffitiLayer().setMode(1);
                    else
                        pl.getGraffitiLayer().setMode(2);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean changeDrawingGraffiti(final HBAnnotation item) {
        final PageLayer pageLayer = getPageLayerAtPageIndex(mGraffitiDrawingPageIndex);
        if (pageLayer != null) {
            pageLayer.getGraffitiLayer().changeDrawingGraffiti(item);
            return true;
        }
        return false;
    }

    @Override
    public HBAnnotation endDrawingGraffiti() {
        final PageLayer pageLayer = getPageLayerAtPageIndex(mGraffitiDrawingPageIndex);
        mGraffitiDrawingPageIndex = -1;
        for (final SpreadLayer spreadLayer : mSpreadLayers) {
            for (final PageLayer pl : spreadLayer.getPageLayers()) {
                pl.getGraffitiLayer().setMode(0);
            }
        }
        if (pageLayer != null)
            return pageLayer.getGraffitiLayer().getDrawingAnnotation();
        else
            return null;
    }

    @Override
    public void setAnnotations(final List<? extends HBAnnotation> items) {
        for (final SpreadLayer spreadLayer : mSpreadLayers) {
            for (final PageLayer pl : spreadLayer.getPageLayers()) {
                pl.getGraffitiLayer().setAnnotations(items);
            }
        }
    }

    @Override
    public Renderer.TapResult touchToPage(final int pageIndex, final PointF pagePoint,
                                 final boolean singleSelect) {
        cancelGraffitiSelection();
        final PageLayer pageLayer = getPageLayerAtPageIndex(pageIndex);
        if (pageLayer != null) {
            final Renderer.TapResult tapResult = pageLayer.getGraffitiLayer().touchToPage(pagePoint, singleSelect);
            if (tapResult != null)
                return tapResult;
        }
        return null;
    }

    @Override
    public void cancelGraffitiSelection() {
        for (final SpreadLayer spreadLayer : mSpreadLayers) {
            for (final PageLayer pl : spreadLayer.getPageLayers()) {
                pl.getGraffitiLayer().cancelGraffitiSelection();
            }
        }
    }

    @Override
    public void reloadSpreads(final ReloadCallback callback) {
        mReloadTaskManager.executeTaskRegardlessOfState(callback);
    }

    @Override
    public void onParsePrepared(final ReloadCallback callback) {
        mReloadTaskManager.executeTask(callback, ReloadSpreadsState.UNLOADED, ReloadSpreadsState.PREPARED);
    }

    @Override
    public void onAsyncReflowFinished(final ReloadCallback callback) {
        mReloadTaskManager.executeTask(callback, ReloadSpreadsState.PREPARED, ReloadSpreadsState.FINISHED);
    }

    @Override
    public void cancelAllReloadSpreadsTask() {
        mReloadTaskManager.cancelAllTasks();
    }

    /**
     * Rebuilds the spread layers from the adapter. It is called from setAdapter and, on the main
     * thread, after each reload task reloads the adapter.
     */
    public abstract void reloadLayout();

    @Override
    public SpreadAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public boolean isDrawingGraffiti() {
        return mGraffitiDrawingPageIndex >= 0;
    }

    @Override
    public void setListener(final ContainerListener listener) {
        mListener = listener;
    }

    @Override
    public ContainerListener getListener() {
        return mListener;
    }

    /**
     * Returns Integer.MAX_VALUE for an empty array.
     */
    protected static int min(final int[] values) {
        int minVal = Integer.MAX_VALUE;
        for (int i = 0; i < values.length; i++)
            minVal = Math.min(values[i], minVal);
        return minVal;
    }
}
