/*
 * Connects an e-book reader to a drawing surface, a layer tree and touch gestures, and implements
 * the HBPageView API used by the host. Touch events go through TouchMotionAnalyzer and
 * GestureAnalyzer to the recognizer callbacks. Those callbacks either drive the text-selection
 * handles or hand the gesture to the current Container, and they report outcomes to
 * HBPageViewListener. Parsing, reflow, tap and selection results come back from RendererManager
 * through the AsyncReflowCallback methods. setBookForm must run before the page API does real
 * work, because it replaces the placeholder container with one built for the book's layout type.
 * mViewMode, mPageIndex and mViewportIndex are updated from gestures, container callbacks and
 * public calls alike.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.generic.CanvasLayer;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.animation.session.LayerSession;
import jp.co.sydatra.animation.session.canvas.CanvasSessionAdapter;
import jp.co.sydatra.animation.session.opengl.GLSessionAdapter;
import jp.co.sydatra.animation.view.canvas.CanvasSurfaceContext;
import jp.co.sydatra.animation.view.opengl.GLSurfaceContext;
import jp.co.sydatra.ebook.core.common.HBPageViewException;
import jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout;
import jp.co.sydatra.ebook.core.common.HBPageViewListener;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;
import jp.co.sydatra.ebook.core.common.data.HBBookIndex;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.data.TTSReadableTextInfo;
import jp.co.sydatra.ebook.core.gesture.FlingGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.GestureAnalyzer;
import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.LongPressGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.PinchGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapDragGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TouchMotion;
import jp.co.sydatra.ebook.core.gesture.TouchMotionAnalyzer;
import jp.co.sydatra.ebook.core.hidden.HBPageView;
import jp.co.sydatra.ebook.core.hidden.HBPageViewListenerHidden;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.util.DebugUtil;
import jp.co.sydatra.ebook.core.view.cache.PageBitmapCachePool;
import jp.co.sydatra.ebook.core.view.container.Container;
import jp.co.sydatra.ebook.core.view.container.ContainerFactory;
import jp.co.sydatra.ebook.core.view.container.EmptyContainer;
import jp.co.sydatra.ebook.core.view.layer.PageLayer;
import jp.co.sydatra.ebook.core.view.layer.TextSelectHandleLayer;
import jp.co.sydatra.ebook.core.view.layer.TraceMaskLayer;
import jp.co.sydatra.ebook.core.view.layer.TrialTextLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadAdapter;
import jp.co.sydatra.opengl.ResourceContext;
import jp.co.sydatra.opengl.SurfaceContext;
import jp.co.sydatra.opengl.view.SurfaceHolder;

/**
 * Every call from the container, the renderer and the touch analyzer runs through this one object.
 * It keeps the current page, viewport and view mode so the host can read them back through the
 * HBPageView getters.
 */
final class PageViewContainer implements HBPageView, RendererManager.AsyncReflowCallback,
		TouchMotionAnalyzer.OnTouchMotionListener {

	/**
	 * A long press only starts text selection once the finger has moved more than this many pixels
	 * along either axis on its own. The two axes are never combined into one distance.
	 */
	private static final float LONGTAP_MIN_MOVE_DISTANCE = 10.0f;

	/**
	 * Lower bound applied to the minimum zoom scale that setMinZoomScale stores.
	 */
	static private final float MIN_ZOOM_SCALE_LIMIT = 0.1f;
	static private final float MAX_ZOOM_SCALE_LIMIT = 2.0f;

	static private final boolean ENABLE_ANNOTATION_EDITING = false;

	/**
	 * Starts as a placeholder, so container calls made before setBookForm still have a target.
	 * setBookForm replaces it with a real container, and dispose sets it to null, which the reflow
	 * and tap callbacks check before use.
	 */
	private Container mContainer = new EmptyContainer();
	/**
	 * The view that owns the drawing surface. Its listener below receives the surface lifecycle,
	 * touch and redraw events.
	 */
	private final TextureViewCompat mView;
	/**
	 * Chosen in onSurfaceChanged to match the surface type. It is GL or canvas, and null for any
	 * other surface, in which case rendering is not started.
	 */
	private LayerSession.Adapter<?> mSessionAdapter;
	private final LayerSession mSession = new LayerSession();
	/**
	 * The bottom layer of the tree. It fills the whole screen with the background drawable, and
	 * every page, handle and mask layer is added on top of it as a sublayer.
	 */
	private final CanvasLayer mRootLayer = new CanvasLayer() {
		@Override
		public void renderInCanvas(AnimationContext context, Canvas canvas) {
			// Falls back to a light gray fill when setBackgroundDrawable was given null.
			if (mBackgroundDrawable != null) {
				mBackgroundDrawable.draw(canvas);
			} else {
				canvas.drawColor(Color.LTGRAY);
			}
		}
	};
	/**
	 * Surface bounds as (0, 0, width, height). It stays empty until the first onSurfaceChanged, so
	 * layers sized from it before then get zero size.
	 */
	private final RectF mScreenRect = new RectF();
	private final RendererManager mRendererManager;
	private final SpreadAdapter mSpreadAdapter;
	private HBPageViewListener mPageViewListener;
	private HBPageViewListenerHidden mPageViewListenerHidden;
	private HBBookForm mBookForm;
	/**
	 * 0 means unzoomed, 1 means zoomed by pinch, tap-drag or double tap, and 2 means viewport
	 * mode. The gesture handlers, onZoom, startViewport and setBookForm switch between these
	 * values.
	 */
	private int mViewMode = 0;
	/**
	 * Index of the page treated as current. For spread layouts it is the lowest index shown, and
	 * it is the anchor for searchNext, searchPrev and the reloads that return to the current page.
	 */
	private int mPageIndex = 0;
	private int mViewportIndex = 0;
	private int mFilterType = 0;
	/**
	 * Stored so that each container created by setBookForm gets the same minimum zoom.
	 */
	private float mMinZoomScale = 0.5f;
	private boolean mBounceAndMomentumEnabled = true;
	private boolean mTextSelectHandleEnabled = true;
	/**
	 * Character position passed to the last setBookForm. After an asynchronous reflow,
	 * onAsyncReflowFinished turns it back into a page index.
	 */
	private long mCharIndex = 0;
	/**
	 * Its bounds follow the surface size in onSurfaceChanged and setBackgroundDrawable.
	 */
	private Drawable mBackgroundDrawable = new ColorDrawable(Color.LTGRAY);
	private final TextSelectHandleLayer mTextSelectHandleLayer = new TextSelectHandleLayer();
	private final TraceMaskLayer mMaskLayer = new TraceMaskLayer();
	private final TrialTextLayer mTrialTextLayer = new TrialTextLayer();
	/**
	 * Turns raw MotionEvents into TouchMotion objects and reports them to onTouchMotion.
	 */
	private final TouchMotionAnalyzer mTouchMotionAnalyzer = new TouchMotionAnalyzer();
	/**
	 * Sends each TouchMotion to the recognizers registered in initGestureRecognizers.
	 */
	private final GestureAnalyzer mGestureAnalyzer = new GestureAnalyzer();
	private final ScrollGestureRecognizer wholeScrollRecognizer = new ScrollGestureRecognizer();
	private final FlingGestureRecognizer flingRecognizer;
	private final PinchGestureRecognizer pinchRecognizer = new PinchGestureRecognizer();
	private final TapGestureRecognizer singleTapRecognizer = new TapGestureRecognizer();
	private final TapGestureRecognizer doubleTapRecognizer = new TapGestureRecognizer();
	private final LongPressGestureRecognizer longPressRecognizer = new LongPressGestureRecognizer();
	private final TapDragGestureRecognizer tapDragRecognizer = new TapDragGestureRecognizer();
	/**
	 * Receives the current container's events. It updates page, viewport and zoom state here, and
	 * most events are forwarded to the host listener.
	 */
	private final Container.ContainerListener mContainerListener = new Container.ContainerListener() {
		@Override
		public void onRenderRequest() {
			postRenderRequest();
		}

		@Override
		public void onPageIndexChanged(int[] pageIndexes, int pageIndex) {
			// An event is dropped when there is no listener, when the index list is null, when the
			// index is negative, or when the reported index already equals mPageIndex.
			if (mPageViewListener != null && pageIndexes != null
					&& mPageIndex != pageIndex && pageIndex >= 0) {
				// For layout types 2, 3, 9 and 11 the current page becomes the smallest index
				// shown. For example, if pages {5, 4} are shown and 5 is reported, mPageIndex
				// becomes 4. An empty list falls back to the reported index.
				switch (mBookForm.getLayoutType()) {
				case 2:
				case 3:
				case 9:
				case 11:
					if (pageIndexes.length > 0) {
						int minPageIndex = pageIndexes[0];
						for (int shownPageIndex : pageIndexes) {
							minPageIndex = Math.min(minPageIndex, shownPageIndex);
						}
						mPageIndex = minPageIndex;
					} else {
						mPageIndex = pageIndex;
					}
					break;
				default:
					mPageIndex = pageIndex;
				}
				// The listener receives every index shown together with the normalized current
				// page.
				mPageViewListener.onPageViewChangePage(pageIndexes, mPageIndex);

				// Start auto-play audio tags of the shown pages
				for (int shownPageIndex : pageIndexes) {
					// Pages that the renderer does not know yet return null and are skipped.
					PageInfo shownPageInfo = mRendererManager
							.getPageInfo(shownPageIndex);
					if (shownPageInfo == null)
						continue;
					for (PageInfo.AudioTag audioTag : shownPageInfo.getAudioTags()) {
						if (audioTag.isAutoPlay()) {
							// Each auto-play audio tag is sent to the listener as a link
							// selection. The parameters mark it as audio, carry its loop flag and
							// set autoplay to true, so the host can start playback without a tap.
							Map<String, String> otherParams = new HashMap<String, String>();
							otherParams.put("type", "audio");
							otherParams.put("loop",
									Boolean.toString(audioTag.isLoop()));
							otherParams.put("autoplay", Boolean.toString(true));

							mPageViewListener.onPageViewSelectLink(
									audioTag.getPath(), otherParams);
						}
					}
				}
			}
		}

		@Override
		public void onViewportIndexChanged(final int pageIndex,
				final int viewportIndex) {
			// The indexes are stored at once, so getters see the new viewport during the
			// animation. The listener is only told later.
			if (mPageViewListener != null) {
				mPageIndex = pageIndex;
				mViewportIndex = viewportIndex;
				// Notify the listener after the current animation has finished
				long delay = AnimationTransaction.current().getAnimationDuration();
				// The delay equals the duration of the animation transaction that is current at
				// this call.
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPageViewListener.onPageViewChangeViewport(pageIndex, viewportIndex);
					}
				}, delay);
			}
		}

		@Override
		public void onTraceZoom(float x, float y, float width, float height) {
			mMaskLayer.setMaskBounds(x, y, width, height);
		}

		@Override
		public void onFinishTraceZoom() {
			mMaskLayer.clearMask();
		}

		// Each confirm callback returns the negation of the listener's result. So it returns true
		// only when the listener did not claim the gesture for itself.
		@Override
		public boolean onConfirmFling(int pageIndex, int direction, float x, float y) {
			return !mPageViewListener.onPageViewDrag(pageIndex, direction, x, y);
		}

		@Override
		public boolean onConfirmScroll(int pageIndex, int direction, float x, float y) {
			return !mPageViewListener.onPageViewDrag(pageIndex, direction, x, y);
		}

		@Override
		public boolean onConfirmPinch(int pageIndex, float scale, float velocity) {
			return !mPageViewListener.onPageViewPinch(pageIndex, scale, velocity);
		}

		@Override
		public boolean onConfirmSingleTap(int pageIndex, float x, float y) {
			return !mPageViewListener.onPageViewTap(pageIndex, x, y);
		}

		@Override
		public boolean onConfirmDoubleTap(int pageIndex, float x, float y) {
			return !mPageViewListener.onPageViewDoubleTap(pageIndex, x, y);
		}

		@Override
		public boolean onConfirmLongTap(int pageIndex, float x, float y) {
			return !mPageViewListener.onPageViewLongTap(pageIndex, x, y);
		}

		// The listener hears about every zoom scale. Only an exact return to 1.0 also resets the
		// view mode and viewport index.
		@Override
		public void onZoom(float scale) {
			mPageViewListener.onPageViewZoom(scale);

			// The check is for exactly 1.0, so a scale that settles at 0.999 leaves the view mode
			// as it is.
			if (scale == 1.0f && mViewMode != 0) {
				mViewMode = 0;
				mViewportIndex = 0;
				if (mPageViewListener != null) {
					mPageViewListener.onPageViewChangeViewMode(mViewMode);
				}
			}
		}

		@Override
		public void onGraffitiDrawn(int pageIndex, HBAnnotation annotation, PointF hitPoint) {
			if (mPageViewListener != null) {
				Point intHitPoint = new Point((int) hitPoint.x, (int) hitPoint.y);
				// Graffiti strokes are reported as an annotation edit with empty text and no
				// annotation index (-1). The hit point is truncated to whole pixels.
				mPageViewListener.onPageViewEditAnnotation(annotation, "", intHitPoint, -1);
			}
		}

		@Override
		public void onRewindOver() {
			mPageViewListener.onPageViewRewindOver();
		}

		@Override
		public void onForwardOver() {
			// A page count that differs between the spread adapter and the renderer means spreads
			// were built before parsing had finished. The spreads are then rebuilt and the view
			// returns to mPageIndex instead of reporting the end of the book.
			if (mSpreadAdapter.getMaxPage() != mRendererManager.getMaxPage()) {
				mContainer.reloadSpreads(new Container.ReloadCallback() {
					@Override
					public void onReloadCompleted() {
						mContainer.navigatePageIndex(mPageIndex);
					}
				});
			} else {
				// Paging past the last page is only reported once the renderer's progress state is
				// complete. Otherwise the gesture is silently ignored while more pages may still
				// arrive.
				BookInfo bookInfo = mRendererManager.getBookInfo();
				int progressState = bookInfo.getProgressState();
				if (progressState == BookInfo.PROGRESS_STATE_COMPLETE) {
					mPageViewListener.onPageViewForwardOver();
				}
			}
		}

		@Override
		public void onLoadingOver() {
			// Applies the same page-count check as onForwardOver. A mismatch rebuilds the spreads,
			// and only matching counts report that loading is over.
			if (mSpreadAdapter.getMaxPage() != mRendererManager.getMaxPage()) {
				mContainer.reloadSpreads(new Container.ReloadCallback() {
					@Override
					public void onReloadCompleted() {
						mContainer.navigatePageIndex(mPageIndex);
					}
				});
			} else {
				mPageViewListener.onPageViewLoadingOver();
			}
		}
	};

	/**
	 * Builds the surface view and wires its lifecycle and touch events. It then creates the
	 * renderer manager and spread adapter, sets up the gesture recognizers, and anchors the
	 * layers. The anchors are top-left, except the trial-text layer, which is centred.
	 */
	public PageViewContainer(HBPageViewFrameLayout.Options options) {
		mView = TextureViewCompatFactory.create(options.getContext(), options.isUseTextureView(), options.isUseCanvas());
		mView.setListener(new TextureViewCompat.Listener() {

			@Override
			public void onSurfaceChanging(SurfaceHolder holder, int width,
					int height) {
				// Rendering is stopped before the surface changes. A GL context is restored here
				// so that onSurfaceChanged can make it current again.
				mSession.stopRendering();
				SurfaceHolder.SurfaceContext surfaceContext = holder.getSurfaceContext();
				if (surfaceContext instanceof GLSurfaceContext) {
					((GLSurfaceContext) surfaceContext).getSurfaceContext().restore();
				}
			}

			@Override
			public void onSurfaceCreated(SurfaceHolder holder) {
				// nothing to do
			}

			@Override
			public void onSurfaceChanged(SurfaceHolder holder, int width,
					int height) {
				SurfaceHolder.SurfaceContext surfaceContext = holder.getSurfaceContext();
				boolean isGL = surfaceContext instanceof GLSurfaceContext;
				// For GL surfaces the context is made current, and page-layer GL resources are
				// prepared through its resource handler. For canvas surfaces prepareGLResource is
				// called with null.
				if (isGL) {
					((GLSurfaceContext) surfaceContext).getSurfaceContext().makeCurrent();
					((GLSurfaceContext) surfaceContext).getSurfaceContext().prepare(
							new SurfaceContext.ResourceHandler() {
								@Override
								public void prepare(ResourceContext resourceContext) {
									PageLayer.prepareGLResource(resourceContext);
								}
							});
				} else {
					PageLayer.prepareGLResource(null);
				}

				// choose the session adapter for the surface type
				if (isGL) {
					mSessionAdapter = new GLSessionAdapter((GLSurfaceContext) surfaceContext);
				} else if (surfaceContext instanceof CanvasSurfaceContext) {
					mSessionAdapter = new CanvasSessionAdapter((CanvasSurfaceContext) surfaceContext);
				} else {
					mSessionAdapter = null;
				}
				// Bounds, layer sizes and the size callback are only refreshed when the size
				// really changed. A surface recreated at the same size skips straight to
				// restarting rendering.
				if (width != mScreenRect.width() || height != mScreenRect.height()) {
					// Animation is turned off for this transaction, so the resized layers jump to
					// their new bounds instead of animating there.
					AnimationTransaction.begin().setAnimationEnabled(false);
					mScreenRect.set(0, 0, width, height);
					mSession.getLayer().setBounds(new Rect2(0, 0, width, height));
					mRootLayer.setBounds(new Rect2(0, 0, width, height));
					if (mBackgroundDrawable != null) {
						mBackgroundDrawable.setBounds(0, 0, width, height);
					}
					// The spread adapter lays pages out against this rectangle, so it must receive
					// the new size before any reload.
					mSpreadAdapter.setScreenRect(mScreenRect);
					mTrialTextLayer.setPosition(new Point3(0.5f * width, 0.5f * height,0));

					AnimationTransaction.commit();
					if (mPageViewListener != null) {
						mPageViewListener
								.onPageViewChangeSize(width, height);
					}
				}

				// start rendering if adapter is prepared
				if (mSessionAdapter != null) {
					// Rendering resumes only when one of the two known adapter types was created.
					mSession.startRendering(mSessionAdapter);
				}
			}

			@Override
			public void onSurfaceDestroying(SurfaceHolder holder) {
				// Mirrors onSurfaceChanging: it stops drawing first, then restores the GL context
				// before the surface is destroyed.
				mSession.stopRendering();
				SurfaceHolder.SurfaceContext surfaceContext = holder.getSurfaceContext();
				if (surfaceContext instanceof GLSurfaceContext) {
					((GLSurfaceContext) surfaceContext).getSurfaceContext().restore();
				}
			}

			@Override
			public void onSurfaceDestroyed(SurfaceHolder holder) {
				// nothing to do
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// After each event, the scroll recognizer's immediate-detection flag is refreshed
				// from the current container. Returning true consumes the event.
				mTouchMotionAnalyzer.analyze(event);
				wholeScrollRecognizer
						.setDetectImmediately(mContainer
								.shouldDetectScrollImmediately());
				return true;
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				return false;
			}

			@Override
			public boolean dispatchDraw(Canvas canvas) {
				return false;
			}

			// Redraws the layer tree through the adapter chosen in the last onSurfaceChanged.
			@Override
			public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
				mSession.present(mSessionAdapter);
			}

		});
		// The listener from the options may be null. Most callbacks below check it, but the
		// gesture handlers call it directly.
		mPageViewListener = options.getListener();
		// This object is passed in as the callback for asynchronous reflow, tap and selection
		// results.
		mRendererManager = new RendererManager(options.getReader(), this);
		mSpreadAdapter = new SpreadAdapter(mRendererManager);
		flingRecognizer = new FlingGestureRecognizer(options.getContext());
		mTouchMotionAnalyzer.setListener(this);
		initGestureRecognizers();
		mSession.getLayer().setAnchorPoint(new Point2(0, 0));
		mRootLayer.setAnchorPoint(new Point2(0, 0));
		mSession.getLayer().addSublayer(mRootLayer);
		mMaskLayer.setAnchorPoint(new Point2(0, 0));
		mTrialTextLayer.setAnchorPoint(new Point2(0.5f, 0.5f));
		mTextSelectHandleLayer.setAnchorPoint(new Point2(0, 0));
		mTextSelectHandleEnabled = options.isTextSelectHandleEnabled();
	}

	private void initGestureRecognizers() {
		// Tap, long-press, scroll and fling thresholds come from the platform's ViewConfiguration,
		// so they scale with screen density.
		ViewConfiguration viewConfig = ViewConfiguration.get(mView.getView().getContext());

		wholeScrollRecognizer
				.setDirection(ScrollGestureRecognizer.ScrollGestureDirection.Dual);
		wholeScrollRecognizer
				.setListener(new GestureRecognizer.OnGestureListener() {
					@Override
					public void onGesture(GestureRecognizer recognizer,
							GestureRecognizer.GestureParam param) {
						onScrollGesture(
								(ScrollGestureRecognizer) recognizer,
								(ScrollGestureRecognizer.ScrollGestureParam) param);
					}
				});
		flingRecognizer
				.setDirection(FlingGestureRecognizer.FlingGestureDirection.Dual);
		flingRecognizer
				.setListener(new GestureRecognizer.OnGestureListener() {
					@Override
					public void onGesture(GestureRecognizer recognizer,
							GestureRecognizer.GestureParam param) {
						onFlingGesture(
								(FlingGestureRecognizer) recognizer,
								(FlingGestureRecognizer.FlingGestureParam) param);
					}
				});
		pinchRecognizer.setListener(new GestureRecognizer.OnGestureListener() {
			@Override
			public void onGesture(GestureRecognizer recognizer,
					GestureRecognizer.GestureParam param) {
				onPinchGesture((PinchGestureRecognizer) recognizer,
						(PinchGestureRecognizer.PinchGestureParam) param);
			}
		});
		singleTapRecognizer.setNumberOfTapsRequired(1);
		singleTapRecognizer
				.setListener(new GestureRecognizer.OnGestureListener() {
					@Override
					public void onGesture(GestureRecognizer recognizer,
							GestureRecognizer.GestureParam param) {
						onSingleTapGesture(
								(TapGestureRecognizer) recognizer,
								(TapGestureRecognizer.TapGestureParam) param);
					}
				});
		doubleTapRecognizer.setNumberOfTapsRequired(2);
		doubleTapRecognizer
				.setListener(new GestureRecognizer.OnGestureListener() {
					@Override
					public void onGesture(GestureRecognizer recognizer,
							GestureRecognizer.GestureParam param) {
						onDoubleTapGesture(
								(TapGestureRecognizer) recognizer,
								(TapGestureRecognizer.TapGestureParam) param);
					}
				});
		longPressRecognizer
				.setListener(new GestureRecognizer.OnGestureListener() {
					@Override
					public void onGesture(GestureRecognizer recognizer,
							GestureRecognizer.GestureParam param) {
						onLongPressGesture(
								(LongPressGestureRecognizer) recognizer,
								(LongPressGestureRecognizer.LongPressGestureParam) param);
					}
				});
		tapDragRecognizer
				.setListener(new GestureRecognizer.OnGestureListener() {
					@Override
					public void onGesture(GestureRecognizer recognizer,
							GestureRecognizer.GestureParam param) {
						onTapDragGesture(
								(TapDragGestureRecognizer) recognizer,
								(TapDragGestureRecognizer.TapDragGestureParam) param);
					}
				});

		singleTapRecognizer.setTapAllowableMovement(viewConfig.getScaledTouchSlop());
		singleTapRecognizer.setTapsAllowableDistance(viewConfig.getScaledDoubleTapSlop());
		doubleTapRecognizer.setTapPeriod(ViewConfiguration.getDoubleTapTimeout());
		doubleTapRecognizer.setTapAllowableMovement(viewConfig.getScaledTouchSlop());
		doubleTapRecognizer.setTapsAllowableDistance(viewConfig.getScaledDoubleTapSlop());
		longPressRecognizer.setAllowableMovement(viewConfig.getScaledTouchSlop());
		// The long press waits 1.5 times the system long-press timeout. A 500 ms timeout, for
		// example, gives 750 ms.
		longPressRecognizer.setMinimumPressDuration((long) (ViewConfiguration.getLongPressTimeout() * 1.5));
		wholeScrollRecognizer.setDetectMovement(viewConfig.getScaledTouchSlop());
		flingRecognizer.setDetectMovement(viewConfig.getScaledTouchSlop());
		// The maximum fling velocity is passed first and the minimum second.
		flingRecognizer.setVelocityRange(viewConfig.getScaledMaximumFlingVelocity(), viewConfig.getScaledMinimumFlingVelocity());

		// The double-tap recognizer is registered as the prior recognizer of the single-tap
		// recognizer.
		singleTapRecognizer.setPriorGestureRecognizer(doubleTapRecognizer);
		// The order of registration is the order in which recognizers are added to the analyzer.
		mGestureAnalyzer.addGestureRecognizer(doubleTapRecognizer);
		mGestureAnalyzer.addGestureRecognizer(singleTapRecognizer);
		mGestureAnalyzer.addGestureRecognizer(longPressRecognizer);
		mGestureAnalyzer.addGestureRecognizer(flingRecognizer);
		mGestureAnalyzer.addGestureRecognizer(wholeScrollRecognizer);
		mGestureAnalyzer.addGestureRecognizer(pinchRecognizer);
		// Only gestures this listener allows may be analyzed at the same time.
		mGestureAnalyzer.setListener(new GestureAnalyzer.GestureAnalyzerListener() {
			@Override
			public boolean canAnalyzeSimultaneously(GestureRecognizer preRecognizer,
					GestureRecognizer curRecognizer) {
				// Returns true only for a pair made of the scroll recognizer and either the fling
				// or the pinch recognizer. For example, scroll with fling gives true, while pinch
				// with fling, or scroll with itself, gives false.
				if (preRecognizer == wholeScrollRecognizer
						|| curRecognizer == wholeScrollRecognizer) {
					if (preRecognizer == flingRecognizer
							|| curRecognizer == flingRecognizer
							|| preRecognizer == pinchRecognizer
							|| curRecognizer == pinchRecognizer) {
						return true;
					}
				}
				return false;
			}
		});
	}

	public View getView() {
		return mView.getView();
	}

	/**
	 * Turns renderer error codes into the error codes of the public exception. Any code not listed
	 * becomes CONTENT_NOT_SUPPORTED.
	 */
	@Override
	public void onRendererException(final Renderer.RendererException e) {
		// Errors are dropped when there is no exception or no listener.
		if (e == null || mPageViewListener == null)
			return;

		final HBPageViewException.ErrorCode errorCode;
		switch (e.getErrorCode()) {
		case LOAD_TIMEOUT_ERROR:
			errorCode = HBPageViewException.ErrorCode.LOAD_TIMEOUT;
			break;
		case VERSION_ERROR:
			errorCode = HBPageViewException.ErrorCode.NEED_UPDATE;
			break;
		case XMDF_COMICFLOW_ERROR:
			errorCode = HBPageViewException.ErrorCode.CONTENT_NOT_SUPPORTED_XMDF_COMICFLOW;
			break;
		default:
			errorCode = HBPageViewException.ErrorCode.CONTENT_NOT_SUPPORTED;
			break;
		}
		// The exception is created and delivered through View.post, so the listener is called on
		// the UI thread, not on the renderer's calling thread.
		getView().post(new Runnable() {
			@Override
			public void run() {
				HBPageViewException cause = new HBPageViewException(errorCode, e.getMessage());
				mPageViewListener.onPageViewException(cause);
			}
		});
	}

	// ================================================================
	// Implements AsyncReflowCallback
	// ================================================================

	@Override
	public void onParsePrepared(final int pageHash, final boolean isComplete) {
		// Called when enough of the book has been parsed to show pages. The spread adapter is
		// reattached and the container reloads. The view then moves to the given page, and the
		// listener hears whether the reflow is complete or provisional.
		DebugUtil.logd("onPrepared: " + pageHash);
		if (mContainer == null)
			return;
		// The adapter is reattached on each call so the container reads the page layout just
		// produced.
		mContainer.setAdapter(mSpreadAdapter);
		mContainer.onParsePrepared(new Container.ReloadCallback() {
			@Override
			public void onReloadCompleted() {
				DebugUtil.logd("onParsePrepared: onReloadCompleted: " + pageHash);
				if ("EPUB".endsWith(getBookFormat())) {
					// EPUB navigates without the page change callback
					mContainer.navigatePageIndexWithoutCallback(pageHash);
				} else {
					mContainer.navigatePageIndex(pageHash);
				}
				// A complete reflow restores viewport mode at the stored viewport index. A
				// provisional one is reported with 0 as its second argument.
				if (mPageViewListener != null) {
					if (isComplete) {
						mPageViewListener.onPageViewReflowComplete(getSupportedFunction());
						if (mViewMode == 2) {
							startViewport(pageHash, mViewportIndex);
						}
					} else {
						mPageViewListener.onPageViewReflowProvisional(getSupportedFunction(), 0);
					}
				}
			}
		});
	}

	/**
	 * Forwards parse progress to the listener. Nothing is reported after dispose has set the
	 * container to null.
	 */
	@Override
	public void onParseUpdated(final float progress) {
		DebugUtil.logd("onParseUpdated: " + progress);
		if (mContainer == null)
			return;

		if (mPageViewListener != null) {
			mPageViewListener.onPageViewReflowUpdate(progress);
		}
	}

	/**
	 * After a reflow finishes, the container reloads. The view then returns to the character
	 * position saved by setBookForm instead of to a page number, because page numbers change when
	 * text reflows.
	 */
	@Override
	public void onAsyncReflowFinished(final int reflowId) {
		DebugUtil.logd("onAsyncReflowFinished: " + reflowId);
		if (mContainer == null)
			return;
		mContainer.setAdapter(mSpreadAdapter);
		mContainer.onAsyncReflowFinished(new Container.ReloadCallback() {
			@Override
			public void onReloadCompleted() {
				// A saved character index of -1 makes this -1, and the next line clamps it so
				// navigation goes to page 0.
				int pageIndex = getPageIndexAtCharacterIndex(mCharIndex);
				DebugUtil.logd("onAsyncReflowFinished: onReloadCompleted: " + pageIndex);
				mContainer.navigatePageIndex(Math.max(pageIndex, 0));
				if (mPageViewListener != null) {
					mPageViewListener.onPageViewReflowComplete(getSupportedFunction());

					if (mViewMode == 2) {
						startViewport(pageIndex, mViewportIndex);
					}
				}
			}
		});
	}

	/**
	 * Acts on a hit-test result. Link types go to the listener as links, index entries as index
	 * links, and images as a tap with code 16. Attachments, and tables only on a double tap, go to
	 * the hidden listener as sub-contents. Annotations show read-only selection handles.
	 */
	@Override
	public void onTapResult(Renderer.TapResult tr) {
		if (mContainer == null)
			return;

		// The redraw is requested even for a null result, because the hit test may have changed
		// highlighting.
		postRenderRequest();

		if (tr == null)
			return;

		DebugUtil.logd(tr.getType().name());
		switch (tr.getType()) {
		case URL:
		case DIAL:
		case MAILTO:
			mPageViewListener.onPageViewSelectLink(tr.getString());
			break;
		case AUDIO:
			mPageViewListener.onPageViewSelectLink(tr.getString(),
					tr.getOtherParams());
			break;
		case INDEX:
			mPageViewListener.onPageViewSelectIndexLink(tr.getCharacterIndex());
			break;
		case IMAGE:
			mPageViewListener.onPageViewTap(16,
					tr.getTapPoint().x, tr.getTapPoint().y);
			break;
		case ATTACHMENT:
			if (mPageViewListenerHidden != null) {
				mPageViewListenerHidden.onPageViewSelectInternalSubContents(tr
						.getString());
			}
			break;
		case TABLE:
			if (tr.isDoubleTap() && mPageViewListenerHidden != null) {
				mPageViewListenerHidden.onPageViewSelectInternalSubContents(tr
						.getString());
			}
			break;
		case ANNOTATION: {
			// The annotation's start and end characters can lie on different pages. Each end is
			// converted with the page that holds its own character.
			int annotationIndex = tr.getAnnotationIndex();
			HBAnnotation annotation = getAnnotationList().get(
					annotationIndex);
			// Binding code 2 (right binding) is treated as vertical text.
			boolean isVertical = (getBinding() == 2);

			List<RectF> rects = tr.getAnnotationRects();
			RectF firstRect = rects.get(0);
			RectF lastRect = rects.get(rects.size() - 1);

			int startCharPage = mRendererManager
					.getPageIndexAtCharacterIndex(annotation
							.getStartIndex());
			int endCharPage = mRendererManager
					.getPageIndexAtCharacterIndex(annotation.getEndIndex());

			// The end points are inset by one pixel so they fall inside the rectangles. For
			// vertical text the start is the top-right of the first rectangle, and for horizontal
			// text it is the bottom-left. The end is the bottom-right of the last rectangle in
			// both cases.
			PointF start = isVertical ? new PointF(firstRect.right - 1,
					firstRect.top + 1) : new PointF(firstRect.left + 1,
					firstRect.bottom - 1);
			PointF end = isVertical ? new PointF(lastRect.right - 1,
					lastRect.bottom - 1) : new PointF(lastRect.right - 1,
					lastRect.bottom - 1);

			PointF rootStart = mContainer.convertScaledPagePointTo(
					startCharPage, start);
			PointF rootEnd = mContainer.convertScaledPagePointTo(endCharPage,
					end);
			// The handles are shown but disabled. The scroll and long-press handlers check
			// isEnabled, so an annotation's handles cannot be dragged.
			mTextSelectHandleLayer.setHidden(false);
			mTextSelectHandleLayer.setEnabled(false);
			mTextSelectHandleLayer
					.setTextDirection(getBinding() == 2 ? TextSelectHandleLayer.TextDirection.VERTICAL
							: TextSelectHandleLayer.TextDirection.HORIZONTAL);
			mTextSelectHandleLayer.setStartPoint(rootStart);
			mTextSelectHandleLayer.setEndPoint(rootEnd);
			mPageViewListener.onPageViewSelectAnnotation(annotation,
					tr.getTapPoint(), annotationIndex);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * While a selection is still being made, this positions the handles and reports the text or
	 * the annotation being edited. A finished selection only triggers a redraw.
	 */
	@Override
	public void onSelectResult(Renderer.SelectResult sr, boolean finished) {
		if (sr == null)
			return;
		if (mContainer == null)
			return;

		if (!finished) {
			boolean isVertical = (getBinding() == 2);

			List<RectF> rects = sr.getAllRects();
			RectF firstRect = rects.get(0);
			RectF lastRect = rects.get(rects.size() - 1);

			// Uses the same one-pixel inset corner rules as the annotation case in onTapResult.
			// The start is converted with the selection's lowest page and the end with its highest
			// page.
			PointF start = isVertical ? new PointF(firstRect.right - 1, firstRect.top + 1) : new PointF(firstRect.left + 1, firstRect.bottom - 1);
			PointF end = isVertical ? new PointF(lastRect.right - 1, lastRect.bottom - 1) : new PointF(lastRect.right - 1, lastRect.bottom - 1);

			start = mContainer.convertScaledPagePointTo(sr.getMinPage(), start);
			end = mContainer.convertScaledPagePointTo(sr.getMaxPage(), end);
			mTextSelectHandleLayer.setHidden(false);
			mTextSelectHandleLayer.setEnabled(mTextSelectHandleEnabled);
			mTextSelectHandleLayer
			.setTextDirection(getBinding() == 2 ? TextSelectHandleLayer.TextDirection.VERTICAL
					: TextSelectHandleLayer.TextDirection.HORIZONTAL);
			mTextSelectHandleLayer.setStartPoint(start);
			mTextSelectHandleLayer.setEndPoint(end);

			// The point reported to the listener is the centre of the hit rectangle, converted
			// with the selection's end page.
			PointF selectionPoint = mContainer.convertScaledPagePointTo(sr.getEndPage(),
					new PointF(sr.getHitRect().centerX(), sr.getHitRect()
							.centerY()));

			if (sr.isEditingAnnotation()) {
				mPageViewListener.onPageViewEditAnnotation(sr
						.getEditingAnnotation(), sr.getString(), new Point(
						(int) selectionPoint.x, (int) selectionPoint.y), sr
						.getEditingAnnotationIndex());

			} else {
				// The start and end indexes are put in order, so a backward drag still reports
				// ascending bounds. For example, a start of 120 and an end of 80 are reported as
				// 80 and 120.
				mPageViewListener
						.onPageViewSelectText(sr.getString(),
								Math.min(sr.getStartIndex(), sr.getEndIndex()),
								Math.max(sr.getStartIndex(), sr.getEndIndex()),
								new Point((int) selectionPoint.x,
										(int) selectionPoint.y));
			}
		}
		postRenderRequest();
	}

	/**
	 * A negative character index means no match. The view only moves for a match, but the listener
	 * is told either way.
	 */
	@Override
	public void onSearchResultFound(long charIndex) {
		DebugUtil.logd("onSearchResultFound:" + charIndex);

		if (charIndex >= 0) {
			navigateCharacterIndex(charIndex);
		}
		if (mPageViewListener != null) {
			mPageViewListener.onPageViewSearchResult(charIndex >= 0);
		}
	}

	/**
	 * Only PDF books redraw their pages when a search is cancelled.
	 */
	@Override
	public void onSearchCanceled() {
		if ("PDF".equals(getBookFormat())
				&& mContainer != null) {
			mContainer.redrawPages();
		}
	}

	@Override
	public void onTextPointCleared() {
		if ("PDF".equals(getBookFormat())
				&& mContainer != null) {
			mContainer.redrawPages();
		}
		DebugUtil.logd("onTextPointCleared");
		// Hides the handles whenever the renderer drops the selection point.
		mTextSelectHandleLayer.setHidden(true);
	}

	/**
	 * Marks the session's root layer as needing display. The layer session draws it on its next
	 * frame.
	 */
	public void postRenderRequest() {
		mSession.getLayer().setNeedsDisplay();
	}

	@Override
	public void redrawPages() {
		mContainer.redrawPages();
	}

	// ================================================================
	// Implements OnTouchMotionListener
	// ================================================================

	@Override
	public void onTouchMotion(TouchMotion touch, Collection<TouchMotion> touches) {
		// The anchor highlight runs before gesture analysis, so it appears as soon as the finger
		// touches down.
		highlightAnchorOnTap(touch);
		mGestureAnalyzer.analyze(touch, touches);
	}

	/**
	 * On touch-down only, the page under the finger is hit-tested and the anchor there is
	 * highlighted, unless the listener returns true. Touches outside any page (index below 0) are
	 * ignored, and the tap result is discarded.
	 */
	private void highlightAnchorOnTap(TouchMotion touch) {
		if (touch.getAction() == TouchMotion.Action.Down) {
			TouchMotion.Property prop = touch.getFirst();
			float x = prop.getX();
			float y = prop.getY();
			if (!mPageViewListener.onPageViewHighlightAnchor()) {
				PointF ptScreen = new PointF(x, y);
				int pageIndex = mContainer.getPageIndexAtPoint(ptScreen);
				if (pageIndex >= 0) {
					PointF ptVirtual = mContainer
							.convertScaledPagePointFrom(pageIndex, ptScreen);
					mRendererManager.touchToPage(pageIndex, ptVirtual, true);
					postRenderRequest();
				}
			}
		}
	}

	/**
	 * A scroll moves a selection handle when one is grabbed. Otherwise it clears the selection and
	 * lets the container scroll.
	 */
	private final void onScrollGesture(ScrollGestureRecognizer recognizer,
			ScrollGestureRecognizer.ScrollGestureParam param) {
		if (param == null || param.getLocation() == null
				|| param.getTranslation() == null)
			return;

		// This path only runs while the handles are visible and enabled. Annotation handles, which
		// are disabled, therefore never take it.
		if (!mTextSelectHandleLayer.isHidden() && mTextSelectHandleLayer.isEnabled()) {
			PointF position = param.getLocation();
			PointF translation = param.getTranslation();
			// The handle position is the gesture's starting location plus its translation, which
			// gives the finger's current point.
			position.offset(translation.x, translation.y);
			switch (param.getState()) {
			case Began:
				if (beginTextSelectHandleDragging(position))
					return;
				break;

			case Changed:
				if (dragTextSelectHandle(position))
					return;
				break;

			case Ended:
				if (endTextSelectHandleDragging())
					return;
				break;

			default:
				break;
			}
			// A scroll that did not grab a handle clears the selection before the page scrolls.
			mRendererManager.clearTextPoint();
		}

		this.mContainer.onScrollGesture(recognizer, param);
	}

	/**
	 * The container handles the fling. A result of 0 when the fling ends is reported to the
	 * listener as a drag with a direction code.
	 */
	private final void onFlingGesture(FlingGestureRecognizer recognizer,
			FlingGestureRecognizer.FlingGestureParam param) {
		int pageIndex = this.mContainer.onFlingGesture(recognizer, param);
		if (param.getState() == GestureRecognizer.State.Ended && pageIndex == 0) {
			// Horizontal movement is checked first. For example, a translation of (-30, 5) gives
			// direction 1 and the y part is never looked at. Directions 4 and 8 are only used when
			// x is exactly 0.
			int direction = 0;
			if (param.getTranslation().x > 0) {
				direction = 2;
			} else if (param.getTranslation().x < 0) {
				direction = 1;
			} else if (param.getTranslation().y > 0) {
				direction = 4;
			} else if (param.getTranslation().y < 0) {
				direction = 8;
			}
			mPageViewListener.onPageViewDrag(pageIndex, direction,
					param.getLocation().x, param.getLocation().y);
		}
	}

	/**
	 * The container applies the pinch first. The view mode is then updated from the resulting zoom
	 * scale, and a result of 0 is reported as a pinch at the midpoint of the two fingers.
	 */
	private final void onPinchGesture(PinchGestureRecognizer recognizer,
			PinchGestureRecognizer.PinchGestureParam param) {
		int pageIndex = this.mContainer.onPinchGesture(recognizer, param);

		// Only Changed and Ended states change the view mode. Leaving scale 1 enters mode 1 and
		// returning to scale 1 enters mode 0, and each switch clears the trace mask and notifies
		// the listener.
		if (param.getState() == GestureRecognizer.State.Changed
				|| param.getState() == GestureRecognizer.State.Ended) {
			mRendererManager.clearTextPoint();
			if (mViewMode != 1
					&& this.mContainer.getZoomScale() != 1) {
				mViewMode = 1;
				mMaskLayer.clearMask();
				mPageViewListener.onPageViewChangeViewMode(mViewMode);
			} else if (mViewMode != 0
					&& this.mContainer.getZoomScale() == 1) {
				mViewMode = 0;
				mMaskLayer.clearMask();
				mPageViewListener.onPageViewChangeViewMode(mViewMode);
			}
		}

		// The midpoint is the mean of the first two touch points. For example, (100, 200) and
		// (300, 400) give (200, 300).
		if (pageIndex == 0 && param.getLocations() != null) {
			float centerX = (param.getLocations()[0].x + param.getLocations()[1].x) / 2.0f;
			float centerY = (param.getLocations()[0].y + param.getLocations()[1].y) / 2.0f;
			mPageViewListener.onPageViewPinch(pageIndex, centerX, centerY);
		}
	}

	/**
	 * A completed single tap goes through three stages, and each stage runs only if the listener
	 * does not claim it. Stage one asks with code 2 and checks the container for an annotation.
	 * Stage two asks with code 1 and checks the renderer for a link. Stage three lets the
	 * container handle the tap.
	 */
	private final void onSingleTapGesture(TapGestureRecognizer recognizer,
			TapGestureRecognizer.TapGestureParam param) {
		if (param.getState() == GestureRecognizer.State.Ended) {
			Renderer.TapResult tr;
			PointF ptScreen = new PointF(param.getLocation().x, param
					.getLocation().y);
			// Taps outside any page skip both hit tests and go straight to the container.
			int pageIndex = this.mContainer.getPageIndexAtPoint(ptScreen);
			if (pageIndex >= 0) {
				// Stage one converts the point with convertPagePointFrom and hit-tests through the
				// container. An annotation found there is reported and ends the tap.
				if (!mPageViewListener.onPageViewTap(2,
						ptScreen.x, ptScreen.y)) {

					PointF ptVirtual = this.mContainer
							.convertPagePointFrom(pageIndex, ptScreen);
					tr = this.mContainer.touchToPage(pageIndex, ptVirtual, false);
					if (tr != null) {
						if (tr.getType() == Renderer.TapResult.Type.ANNOTATION) {
							int annotationIndex = tr.getAnnotationIndex();
							HBAnnotation annotation = getAnnotationList().get(
									annotationIndex);
							Point tapPoint = new Point((int) ptScreen.x,
									(int) ptScreen.y);
							mPageViewListener.onPageViewSelectAnnotation(
									annotation, tapPoint, annotationIndex);
							return;
						}
					}
				}
				// Stage two converts with the scaled conversion and hit-tests through the
				// renderer. Results other than images or tables are handled by onTapResult, so
				// images and tables fall through to the default handling.
				if (!mPageViewListener.onPageViewTap(1, ptScreen.x,
						ptScreen.y)) {
					PointF pagePoint = this.mContainer
							.convertScaledPagePointFrom(pageIndex, ptScreen);
					tr = mRendererManager.touchToPage(pageIndex, pagePoint, false);
					if (tr != null && !tr.isEmpty() && tr.getType() != Renderer.TapResult.Type.IMAGE
							&& tr.getType() != Renderer.TapResult.Type.TABLE) {
						onTapResult(tr);
						return;
					}
				}
			}

			// Reaching this point always drops any text selection.
			cancelTextSelection();
			int preventDefaultBit = this.mContainer.onSingleTapGesture(recognizer,
					param);
			// The listener is only told about the plain tap, with code 0, when the container did
			// not take it.
			if (preventDefaultBit == 0) {
				mPageViewListener.onPageViewTap(preventDefaultBit, param.getLocation().x, param
						.getLocation().y);
			}
		}
	}

	/**
	 * A completed double tap first cancels any selection and offers the tap to the container. Next
	 * it opens a tapped table. At scale 1 in normal mode it may switch the OMF layout, enter
	 * viewport mode or zoom in, and in any other state it returns to the default zoom.
	 */
	private final void onDoubleTapGesture(TapGestureRecognizer recognizer,
			TapGestureRecognizer.TapGestureParam param) {
		if (param.getState() == GestureRecognizer.State.Ended) {
			cancelTextSelection();
			int preventDefaultBit = this.mContainer.onDoubleTapGesture(recognizer,
					param);
			if (preventDefaultBit != 0)
				return;

			PointF ptScreen = new PointF(param.getLocation().x, param
					.getLocation().y);
			int pageIndex = this.mContainer.getPageIndexAtPoint(ptScreen);
			PointF pagePoint = this.mContainer
					.convertScaledPagePointFrom(pageIndex, ptScreen);

			Renderer.TapResult tr;
			// A table under the finger is marked as double-tapped, so onTapResult passes it to the
			// hidden listener as sub-contents.
			tr = mRendererManager.touchToPage(pageIndex, pagePoint, false);
			if (tr != null && !tr.isEmpty()
					&& tr.getType() == Renderer.TapResult.Type.TABLE) {
				tr.setDoubleTap(true);
				onTapResult(tr);
				return;
			}

			// The layout switch, viewport and zoom-in branches apply only at scale 1 in normal
			// mode.
			if (this.mContainer.getZoomScale() == 1 && mViewMode == 0) {
				float x = param.getLocation().x;
				float y = param.getLocation().y;
				BookInfo bi = mRendererManager.getBookInfo();
				// For OMF books, layout types swap in pairs: 0 with 5, and 2 with 4. Codes 12 and
				// 13 let the listener block the switch. A blocked switch falls through to the
				// viewport and zoom handling below.
				if (bi.getBookFormat().equals("OMF") ) {
					// Switch between the layout types of OMF books
					switch (mBookForm.getLayoutType()) {
					case 0:
						if (!mPageViewListener.onPageViewDoubleTap(12,
								ptScreen.x, ptScreen.y)) {
							switchLayoutType(5);
							return;
						}
						break;
					case 2:
						if (!mPageViewListener.onPageViewDoubleTap(13,
								ptScreen.x, ptScreen.y)) {
							switchLayoutType(4);
							return;
						}
						break;
					case 4:
						if (!mPageViewListener.onPageViewDoubleTap(12,
								ptScreen.x, ptScreen.y)) {
							switchLayoutType(2);
							return;
						}
						break;
					case 5:
						if (!mPageViewListener.onPageViewDoubleTap(13,
								ptScreen.x, ptScreen.y)) {
							switchLayoutType(0);
							return;
						}
						break;
					default:
						break;
					}
				}
				// Viewport mode is entered when a viewport generator exists or the book supports
				// trace zoom (code 8). Otherwise the view zooms in at the tapped point (code 9).
				if (this.hasViewport()) {
					if (!mPageViewListener.onPageViewDoubleTap(8,
							ptScreen.x, ptScreen.y)) {
						mPageViewListener.onPageViewChangeViewMode(2);
						this.mContainer.startViewport(new PointF(x, y));
						mViewMode = 2;
						preventDefaultBit = 8;
					}
				} else if (!mPageViewListener.onPageViewDoubleTap(9,
						ptScreen.x, ptScreen.y)) {
					mPageViewListener.onPageViewChangeViewMode(1);
					this.mContainer.zoomDoubleToPoint(x, y);
					mViewMode = 1;
					preventDefaultBit = 9;
				}
				// The listener hears about the plain double tap, with code 0, only when neither
				// viewport mode nor zoom-in ran.
				if (preventDefaultBit == 0) {
					mPageViewListener.onPageViewDoubleTap(preventDefaultBit, x, y);
				}
			} else {
				// When already zoomed or in viewport mode, a double tap returns to the default
				// zoom and mode 0 unless the listener claims code 10.
				boolean isHandled = mPageViewListener.onPageViewDoubleTap(
						10, param.getLocation().x, param
								.getLocation().y);
				if (!isHandled) {
					this.mContainer.zoomToDefault();
					mViewMode = 0;
					mPageViewListener.onPageViewChangeViewMode(mViewMode);
				}
			}
		}
	}

	private final void onLongPressGesture(LongPressGestureRecognizer recognizer, LongPressGestureRecognizer.LongPressGestureParam param) {
		// A missing location or translation is treated as an aborted press, so any selection point
		// is cleared.
		if (param == null || param.getLocation() == null || param.getTranslation() == null) {
			mRendererManager.clearTextPoint();
			return;
		}

		if (param.getState() == GestureRecognizer.State.Failed) {
			return;
		}

		PointF position = param.getLocation();
		PointF translation = param.getTranslation();
		// The finger's current point is the press location plus the translation since the press
		// began.
		PointF ptScreen = new PointF(position.x + translation.x, position.y + translation.y);

		// Running routine when TextSelectHandle is visible
		if (!mTextSelectHandleLayer.isHidden() && mTextSelectHandleLayer.isEnabled()) {
			switch (param.getState()) {
			case Began:
				if (beginTextSelectHandleDragging(ptScreen)) {
					return;
				}
				break;
			case Changed:
				if (dragTextSelectHandle(ptScreen)) {
					return;
				}
				break;
			case Ended:
				if (endTextSelectHandleDragging()) {
					return;
				}
				break;
			default:
				break;
			}
		}
		// The handles are hidden once the press did not grab them, so a new long press starts a
		// fresh selection.
		mTextSelectHandleLayer.setHidden(true);

		// Calling delegate method
		int preventDefaultBit = this.mContainer.onLongPressGesture(recognizer, param);
		// A nonzero result from the container means it consumed the press.
		if (preventDefaultBit != 0)
			return;

		// Finding a page
		int pageIndex = this.mContainer.getPageIndexAtPoint(ptScreen);
		// For example, a translation of (12, 3) starts text selection. A translation of (8, 8)
		// does not, because neither axis goes over 10, even though the straight-line distance is
		// about 11.3.
		PointF pagePoint = this.mContainer.convertScaledPagePointFrom(pageIndex, ptScreen);

	    // Checking if the touch point moved more than certain distance
		boolean shouldSelectText = Math.abs(translation.x) > LONGTAP_MIN_MOVE_DISTANCE ||
		Math.abs(translation.y) > LONGTAP_MIN_MOVE_DISTANCE;

		// When text selection is possible, start to select text. When its not possible, perform long tap only.
		BookInfo bookInfo = mRendererManager.getBookInfo();
		// While the finger is down, the press either extends a selection point or previews the
		// tapped element. Lifting the finger either releases the selection or acts on the element.
		switch (param.getState()) {
		case Began:
		case Changed:
			if (pageIndex < 0)
			    return;
			if (shouldSelectText && bookInfo.isSelectable()) {
				if (!mPageViewListener.onPageViewLongTap(3, ptScreen.x, ptScreen.y)) {
					mRendererManager.selectTextPoint(pageIndex, pagePoint, false);
				}
			} else {
				// Without selection, the renderer is hit-tested with the third argument set to
				// true. Annotations and links are reported to the listener with codes 2 and 1, and
				// nothing is acted on yet.
				Renderer.TapResult tapResult;
				tapResult = mRendererManager.touchToPage(pageIndex, pagePoint, true);
				if (tapResult != null) {
					switch (tapResult.getType()) {
					case ANNOTATION:
						mPageViewListener.onPageViewLongTap(2, ptScreen.x, ptScreen.y);
						break;
					case URL:
					case DIAL:
					case MAILTO:
					case INDEX:
						mPageViewListener.onPageViewLongTap(1, ptScreen.x, ptScreen.y);
						break;
					default:
						break;
					}
				}
			}
			break;

		// On release, a selection in progress is finished, unless the listener claims code 3.
		// Otherwise the element under the finger is handled by onTapResult.
		case Ended:
			if (shouldSelectText && bookInfo.isSelectable()) {
				if (!mPageViewListener.onPageViewLongTap(3, ptScreen.x, ptScreen.y)) {
					mRendererManager.releaseTextPoint();
				}
				break;
			} else {
				if (pageIndex < 0)
					return;
				Renderer.TapResult tapResult;
				tapResult = mRendererManager.touchToPage(pageIndex, pagePoint, false);
				if (tapResult != null) {
					switch (tapResult.getType()) {
					case ANNOTATION:
						if (!mPageViewListener.onPageViewLongTap(2, ptScreen.x, ptScreen.y)) {
							onTapResult(tapResult);
						}
						break;
					case URL:
					case DIAL:
					case MAILTO:
					case INDEX:
						if (!mPageViewListener.onPageViewLongTap(1, ptScreen.x, ptScreen.y)) {
							onTapResult(tapResult);
						}
						break;
					// Images only react to a long press when the book allows graffiti drawing.
					// They then use listener code 16.
					case IMAGE:
						if (bookInfo.isGraffitiDrawingEnabled()) {
							if (!mPageViewListener.onPageViewLongTap(16, ptScreen.x, ptScreen.y)) {
								onTapResult(tapResult);
							}
						}
						break;
					default:
						break;
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A tap-drag zooms through the container. It updates the view mode by the same rules as a
	 * pinch, and a result of 0 is reported as a pinch at the drag location.
	 */
	private final void onTapDragGesture(
			TapDragGestureRecognizer recognizer, TapDragGestureRecognizer.TapDragGestureParam param) {
		if (param.getState() == GestureRecognizer.State.Failed) {
			return;
		}

		int pageIndex = this.mContainer.onTapDragGesture(recognizer, param);

		if (param.getState() == GestureRecognizer.State.Changed
				|| param.getState() == GestureRecognizer.State.Ended) {
			if (mViewMode != 1
					&& this.mContainer.getZoomScale() != 1) {
				mViewMode = 1;
				mMaskLayer.clearMask();
				mPageViewListener.onPageViewChangeViewMode(mViewMode);
			} else if (mViewMode != 0
					&& this.mContainer.getZoomScale() == 1) {
				mViewMode = 0;
				mMaskLayer.clearMask();
				mPageViewListener.onPageViewChangeViewMode(mViewMode);
			}
		}

		if (pageIndex == 0) {
			if (param.getLocation() != null) {
				mPageViewListener.onPageViewPinch(pageIndex,
						param.getLocation().x, param.getLocation().y);
			}
		}
	}

	// ================================================================
	// Text Selection Handle
	// ================================================================

	private boolean beginTextSelectHandleDragging(PointF ptScreen) {
		// Checks whether the touch lands on a handle's hit rectangle. If it does, the drag starts
		// from that handle and the method returns true. Otherwise it returns false, so the caller
		// treats the gesture as a normal scroll or press.
		PointF start = mTextSelectHandleLayer.getStartPoint();
		PointF end = mTextSelectHandleLayer.getEndPoint();
		int startPage = mContainer.getPageIndexAtPoint(start);
		int endPage = mContainer.getPageIndexAtPoint(end);

		if (mTextSelectHandleLayer.getStartHandleRect().contains(ptScreen.x,
				ptScreen.y)) {
			// The grab offset keeps the handle at the same position relative to the finger while
			// dragging. For example, a handle at (100, 200) grabbed at (90, 215) stores (10, -15).
			mTextSelectHandleLayer.setGrabPointOffset(start.x
					- ptScreen.x, start.y - ptScreen.y);

			start = mContainer.convertScaledPagePointFrom(
					startPage, start);
			end = mContainer
					.convertScaledPagePointFrom(endPage, end);

			// Both ends of the selection are set again in the renderer before the drag. The true
			// flag marks the start point and false marks the end point, as in
			// dragTextSelectHandle. The handle that is not moving is set last.
			mRendererManager.selectTextPoint(startPage, start, true);
			mRendererManager.selectTextPoint(endPage, end, false);

			mTextSelectHandleLayer.beginStartHandleMoving();
			return true;

		} else if (mTextSelectHandleLayer.getEndHandleRect().contains(
				ptScreen.x, ptScreen.y)) {
			mTextSelectHandleLayer.setGrabPointOffset(end.x - ptScreen.x,
					end.y - ptScreen.y);

			end = mContainer.convertScaledPagePointFrom(
					endPage, end);
			start = mContainer.convertScaledPagePointFrom(
					startPage, start);

			mRendererManager.selectTextPoint(endPage, end, false);
			mRendererManager.selectTextPoint(startPage, start, true);

			mTextSelectHandleLayer.beginEndHandleMoving();
			return true;
		}

		return false;
	}

	private boolean dragTextSelectHandle(PointF ptScreen) {
		// The grab offset is added to the caller's point in place. The handle then follows the
		// original grab position, not the fingertip.
		ptScreen.offset(mTextSelectHandleLayer.getGrabPointOffset().x,
				mTextSelectHandleLayer.getGrabPointOffset().y);
		int pageIndex = mContainer.getPageIndexAtPoint(ptScreen);
		PointF ptVirtual = mContainer.convertScaledPagePointFrom(
				pageIndex, new PointF(ptScreen.x, ptScreen.y));

		// The handle layer follows the finger even over gaps between pages. The renderer only
		// receives points that fall on a page.
		if (mTextSelectHandleLayer.isStartHandleMoving()) {
			mTextSelectHandleLayer.setStartPoint(ptScreen, false);
			if (pageIndex >= 0) {
				mRendererManager.selectTextPoint(pageIndex, ptVirtual, true);
			}
			return true;

		} else if (mTextSelectHandleLayer.isEndHandleMoving()) {
			mTextSelectHandleLayer.setEndPoint(ptScreen, false);
			if (pageIndex >= 0) {
				mRendererManager.selectTextPoint(pageIndex, ptVirtual, false);
			}
			return true;
		}

		return false;
	}

	/**
	 * Ending a handle drag releases the renderer's selection point and returns true. It returns
	 * false when no handle was moving, so the caller's normal handling continues.
	 */
	private boolean endTextSelectHandleDragging() {
		if (mTextSelectHandleLayer.isStartHandleMoving()) {
			mRendererManager.releaseTextPoint();
			mTextSelectHandleLayer.endHandleMoving();
			return true;

		} else if (mTextSelectHandleLayer.isEndHandleMoving()) {
			mRendererManager.releaseTextPoint();
			mTextSelectHandleLayer.endHandleMoving();
			return true;
		}
		return false;
	}

	// ================================================================
	// Implements HBPageView
	// ================================================================

	@Override
	public void dispose() {
		// Shuts down the renderer, cancels pending spread reloads and drops the container's
		// layers. After this the reflow and tap callbacks return early, because the container is
		// null.
		mRendererManager.dispose();
		if (mContainer != null) {
			mContainer.cancelAllReloadSpreadsTask();
			mContainer.clearLayers();
			mContainer = null;
		}
		// Clear cached page bitmaps
		PageBitmapCachePool.getInstance().clear();
	}

	/**
	 * Rebuilds the view for a new book form. It copies the form, swaps in a container for the
	 * layout type and rebuilds the layer stack without animation. It then starts the renderer's
	 * reflow. Returns false for a null form and otherwise the renderer's result, and the finished
	 * reflow arrives through onParsePrepared or onAsyncReflowFinished.
	 */
	@Override
	public boolean setBookForm(HBBookForm bookForm, long charIndex,
			int contentsId) {
		if (bookForm == null)
			return false;

		// Saved so that onAsyncReflowFinished can find this character's page once reflow is done.
		mCharIndex = charIndex;

		// clone and set layout properties
		mBookForm = new HBBookForm(bookForm);
		// The form is copied, so later changes to the caller's form have no effect here.
		mSpreadAdapter.setScreenRect(mScreenRect);
		mSpreadAdapter.setBookForm(mBookForm);

		DebugUtil.logd("setBookForm: " + charIndex);

		// Remove old layers and add the layers for the new container
		AnimationTransaction.begin().setAnimationEnabled(false);
		// Every sublayer is removed from the root layer, so the layers are added back below in a
		// fixed order.
		for (GenericLayer l : mRootLayer.getSublayers()) {
			l.removeFromSuperlayer();
		}
		if (mContainer != null) {
			mContainer.cancelAllReloadSpreadsTask();
			mContainer.clearLayers();
		}
		mContainer = ContainerFactory.createContainer(mContainerListener,
				bookForm.getLayoutType());
		// Layout types 4, 5 and 7 force shadow mode 2, and every other layout forces 0. This
		// replaces any earlier setShadowMode value.
		if ((bookForm.getLayoutType() == 5)
				|| (bookForm.getLayoutType() == 4)
				|| (bookForm.getLayoutType() == 7)
				) {
			mSpreadAdapter.setShadowMode(2);
			mContainer.setShadowMode(2);
		} else {
			mSpreadAdapter.setShadowMode(0);
			mContainer.setShadowMode(0);
		}
		mContainer.setMinZoomScale(mMinZoomScale);
		mContainer.setBounceAndMomentumEnabled(mBounceAndMomentumEnabled);
		// Layers are stacked from bottom to top as pages, then selection handles if enabled, then
		// the trace mask. The mask therefore covers both.
		mRootLayer.addSublayer(mContainer.getLayer());
		mContainer.getLayer().setBounds(
				new Rect2(0, 0, mScreenRect.width(), mScreenRect.height()));
		if (mTextSelectHandleEnabled) {
			mRootLayer.addSublayer(mTextSelectHandleLayer);
			mTextSelectHandleLayer.setBounds(new Rect2(0, 0, mScreenRect
					.width(), mScreenRect.height()));
			mTextSelectHandleLayer.setHidden(true);
		}
		mRootLayer.addSublayer(mMaskLayer);
		mMaskLayer.setBounds(new Rect2(0, 0, mScreenRect.width(),
				mScreenRect.height()));
		mMaskLayer.clearMask();
		AnimationTransaction.commit();

		// A zoomed mode falls back to normal, because the new container starts unzoomed. Viewport
		// mode 2 is kept, so the reflow callbacks can restart the viewport.
		if (mViewMode == 1)  {
			mViewMode = 0;
			if (mPageViewListener != null) {
				mPageViewListener.onPageViewChangeViewMode(mViewMode);
			}
		}

		// Start setForm
		if (mPageViewListener != null) {
			mPageViewListener.onPageViewReflowStart();
		}
		// The listener receives the reflow-start notice before the renderer begins.
		if (mRendererManager.setBookForm(mBookForm, charIndex, mScreenRect)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public HBReader getReader() {
		return mRendererManager.getReader();
	}

	/**
	 * Adapts annotations from the public API into the internal annotation type. It then pushes the
	 * same list to the renderer, spread adapter and container and redraws.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setAnnotationList(List<? extends jp.co.sydatra.ebook.core.common.data.HBAnnotation> list) {
		List annotations = new ArrayList();
		for (final jp.co.sydatra.ebook.core.common.data.HBAnnotation src : list) {
			if (src instanceof HBAnnotation) {
				annotations.add((HBAnnotation) src);
			} else {
				// Annotations that are not already internal are wrapped. The wrapper reads their
				// range, colour and underline live from the source, and it has no graffiti paths:
				// count 0, null path and stroke scale 0.
				annotations.add(new HBAnnotation() {
					@Override
					public long getStartIndex() {
						return src.getStartIndex();
					}

					@Override
					public long getEndIndex() {
						return src.getEndIndex();
					}

					@Override
					public int getDrawColor() {
						return src.getDrawColor();
					}

					@Override
					public boolean isUnderLine() {
						return src.isUnderLine();
					}

					@Override
					public HBAnnotation.HBPath getGraffitiPath(int index) {
						return null;
					}

					@Override
					public int getGraffitiPathCount() {
						return 0;
					}

					@Override
					public float getGraffitiStrokeWidthScale() {
						return 0;
					}
				});
			}
		}

		// Update container
		mRendererManager.setAnnotations(annotations);
		mSpreadAdapter.setAnnotationsList(annotations);
		mContainer.setAnnotations(annotations);
		mContainer.redrawPages();
	}

	@Override
	public List<? extends HBAnnotation> getAnnotationList() {
		return mRendererManager.getAnnotations();
	}

	@Override
	public int getTotalPageCount() {
		return mSpreadAdapter.getMaxPage();
	}

	/**
	 * Falls back to {0} when the container reports no shown pages.
	 */
	@Override
	public int[] getPageIndexes() {
		int[] pageIndexes = mContainer.getPageIndexes();
		if (pageIndexes == null) {
			return new int[] { 0 };
		}
		return pageIndexes;
	}

	/**
	 * The spread adapter's page info is tried first, then the renderer's. A page known to neither
	 * gives character index 0.
	 */
	@Override
	public long getCharacterIndex() {
		PageInfo pageInfo = mSpreadAdapter.getPageInfoAt(mPageIndex);
		if (pageInfo != null) {
			return pageInfo.getCharcterIndex();
		}
		pageInfo = mRendererManager.getPageInfo(mPageIndex);
		if (pageInfo != null) {
			return pageInfo.getCharcterIndex();
		}
		return 0;
	}

	/**
	 * Returns -1 when the book has no viewport support.
	 */
	@Override
	public int getViewportIndex() {
		if (this.hasViewport()) {
			return mContainer.getViewportIndex();
		} else {
			return -1;
		}
	}

	@Override
	public long getCharacterCount() {
		BookInfo bookInfo = mRendererManager.getBookInfo();
		return bookInfo.getMainCharacterCount();
	}

	@Override
	public void setViewportGenerator(HBViewportGenerator viewportGenerator) {
		mSpreadAdapter.setViewportGenerator(viewportGenerator);
	}

	@Override
	public HBViewportGenerator getViewportGenerator() {
		return mSpreadAdapter.getViewportGenerator();
	}

	@Override
	public void nextPage() {
		// In viewport mode, paging jumps to the first viewport of the next or previous page
		// instead of turning the spread.
		if (mViewMode == 2) {
			this.mContainer.startViewport(mPageIndex + 1, 0);
		} else {
			this.mContainer.nextPage(true);
		}
	}

	@Override
	public void nextViewport() {
		this.mContainer.nextViewport();
	}

	@Override
	public void prevPage() {
		if (mViewMode == 2) {
			this.mContainer.startViewport(mPageIndex - 1, 0);
		} else {
			this.mContainer.prevPage(true);
		}
	}

	@Override
	public void prevViewport() {
		this.mContainer.prevViewport();
	}

	/**
	 * Returns false and leaves the mode unchanged when the book has no viewport support.
	 */
	@Override
	public boolean startViewport() {
		if (this.hasViewport()) {
			this.mContainer.startViewport();
			mViewMode = 2;
			mPageViewListener.onPageViewChangeViewMode(mViewMode);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean startViewport(int pageIndex, int viewportIndex) {
		if (this.hasViewport()) {
			this.mContainer.startViewport(pageIndex, viewportIndex);
			mViewMode = 2;
			mViewportIndex = viewportIndex;
			mPageViewListener.onPageViewChangeViewMode(mViewMode);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void zoomToDefault() {
		this.mContainer.zoomToDefault();
	}

	/**
	 * The zoom is reset before navigating, so the new page is shown at default scale.
	 */
	@Override
	public void navigatePageIndex(int pageIndex) {
		this.mContainer.zoomToDefault();
		this.mContainer.navigatePageIndex(pageIndex);
	}

	/**
	 * The new shadow mode is saved. When spreads exist, the spreads are reloaded and the view
	 * returns to the current page.
	 */
	@Override
	public void setShadowMode(int shadowMode) {
		mSpreadAdapter.setShadowMode(shadowMode);
		mContainer.setShadowMode(shadowMode);
		if (mSpreadAdapter.getCount() > 0) {
			mContainer.reloadSpreads(new Container.ReloadCallback() {
				@Override
				public void onReloadCompleted() {
					mContainer.navigatePageIndex(mPageIndex);
				}
			});
		}
	}

	@Override
	public int getShadowMode() {
		return mSpreadAdapter.getShadowMode();
	}

	@Override
	public void cancelTextSelection() {
		DebugUtil.logd("cancelTextSelection");
		mRendererManager.clearTextPoint();
		postRenderRequest();
	}

	/**
	 * Maps the book's binding to 1 for left and 2 for right. Any other value, or a missing book,
	 * gives 0.
	 */
	@Override
	public int getBinding() {
		BookInfo bookInfo = mRendererManager.getBookInfo();
		if (bookInfo == null)
			return 0;

		switch (bookInfo.getBinding()) {
		case BookInfo.BINDING_LEFT:
			return 1;
		case BookInfo.BINDING_RIGHT:
			return 2;
		default:
			return 0;
		}
	}

	@Override
	public String getBookTitle() {
		BookInfo bookInfo = mRendererManager.getBookInfo();
		if (bookInfo != null)
			return bookInfo.getTitle();
		return null;
	}

	@Override
	public String getBookFormat() {
		BookInfo bookInfo = mRendererManager.getBookInfo();
		if (bookInfo != null)
			return bookInfo.getBookFormat();
		return null;
	}

	/**
	 * Returns 1 for text content that is not PDF, 0 for everything else, and -1 before book info
	 * exists.
	 */
	@Override
	public int getBookType() {
		BookInfo bookInfo = mRendererManager.getBookInfo();
		if (bookInfo != null) {
			boolean isReflowablePDF = "PDF"
					.equals(bookInfo.getBookFormat());
			return (bookInfo.getContentType() == BookInfo.CONTENT_TEXT  && !isReflowablePDF) ? 1 : 0;
		}
		return -1;
	}

	/**
	 * A copy is returned, so callers cannot change the form in use.
	 */
	@Override
	public HBBookForm getBookForm() {
		if (mBookForm != null) {
			return new HBBookForm(mBookForm);
		}
		return null;
	}

	@Override
	public void setBounceAndMomentumEnabled(boolean enabled) {
		mBounceAndMomentumEnabled = enabled;
		mContainer.setBounceAndMomentumEnabled(enabled);
	}

	@Override
	public boolean isBounceAndMomentumEnabled() {
		return true;
	}

	/**
	 * Builds one index entry per episode. Label and parent arrays shorter than the episode count
	 * give "" and -1 for the missing entries, while titles and indexes must have an entry for
	 * every episode.
	 */
	@Override
	public List<HBBookIndex> getBookIndexList() {
		BookInfo bookInfo = mRendererManager.getBookInfo();
		List<HBBookIndex> indexList = new ArrayList<HBBookIndex>();
		for (int i = 0; i < bookInfo.getEpisodeCount(); i++) {
			String label = bookInfo.getEpisodeLabels().length > i ? bookInfo
					.getEpisodeLabels()[i] : "";
			long parentIndex = bookInfo.getEpisodeParentIndexes().length > i ? bookInfo
					.getEpisodeParentIndexes()[i]
					: -1;
			HBBookIndex index = new BookIndexImpl(bookInfo.getEpisodeTitles()[i],bookInfo.getEpisodeIndexes()[i],label,parentIndex);
			indexList.add(index);
		}
		return indexList;
	}

	/**
	 * Holds one table-of-contents entry, with its title, character index, label and parent index.
	 */
	private static class BookIndexImpl implements HBBookIndex {
		private String mTitle;
		private long   mCharIndex;
		private String mLabel = "";
		private long   mParentIndex = -1;

		/**
		 * The short form leaves the label empty and the parent index at -1.
		 */
		public BookIndexImpl(String title, long charIndex) {
			mTitle     = title;
			mCharIndex = charIndex;
		}

		public BookIndexImpl(String title, long charIndex, String label, long parentIndex) {
			mTitle       = title;
			mCharIndex   = charIndex;
			mLabel       = label;
			mParentIndex = parentIndex;
		}

		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public long getCharacterIndex() {
			return mCharIndex;
		}

		@Override
		public String getLabel() {
			return mLabel;
		}

		@Override
		public long getParentIndex() {
			return mParentIndex;
		}
	}

	/**
	 * Converts the current page's top-left and bottom-right corners to screen coordinates and
	 * truncates them to whole pixels.
	 */
	@Override
	public Rect getScreenPageRect() {
		Point pageSize = getPageSize(mPageIndex);
		PointF origin = this.mContainer.convertScaledPagePointTo(mPageIndex, new PointF(0, 0));
		PointF last = this.mContainer.convertScaledPagePointTo(mPageIndex, new PointF(pageSize));

		return new Rect((int) origin.x, (int) origin.y, (int) last.x, (int) last.y);
	}


	/**
	 * Shrinks the requested size to the page's aspect ratio before asking the renderer. For
	 * example, 200x200 for a 1000x1500 page becomes 133x200. It returns null for unknown pages or
	 * sizes that are not positive.
	 */
	@Override
	public HBPageThumbnail getPageThumbnail(int pageIndex, int width, int height) {
		PageInfo pageInfo = mSpreadAdapter.getPageInfoAt(pageIndex);
		if (pageInfo == null || width <= 0 || height <= 0) {
			return null;
		}
		float w1 = width;
		float h1 = height;
		float w2 = pageInfo.getPageWidth();
		float h2 = pageInfo.getPageHeight();
		// Fit the page aspect ratio into the requested size
		if ((w1 / h1) > (w2 / h2)) {
			w1 = w2 * h1 / h2;
		} else {
			h1 = h2 * w1 / w2;
		}
		return mRendererManager.getPageThumbnail(pageIndex, (int) w1, (int) h1);
	}

	@Override
	public Point getPageSize(int pageIndex) {
		PageInfo pageInfo = mSpreadAdapter.getPageInfoAt(pageIndex);
		if (pageInfo != null) {
			return new Point(pageInfo.getPageWidth(), pageInfo.getPageHeight());
		}
		return null;
	}

	/**
	 * A character index of -1 maps straight to page -1 without asking the renderer.
	 */
	@Override
	public int getPageIndexAtCharacterIndex(long charIndex) {
		if (charIndex == -1) {
			return -1;
		}
		return mRendererManager.getPageIndexAtCharacterIndex(charIndex);
	}

	/**
	 * Uses the same lookup order as getCharacterIndex, but an unknown page gives -1.
	 */
	@Override
	public long getCharacterIndexAtPageIndex(int pageIndex) {
		final PageInfo pageInfo = mSpreadAdapter.getPageInfoAt(pageIndex);
		if (pageInfo != null) {
			return pageInfo.getCharcterIndex();
		} else {
			final PageInfo pageInfoFromRenderer = mRendererManager
					.getPageInfo(pageIndex);
			return pageInfoFromRenderer != null ? pageInfoFromRenderer
					.getCharcterIndex() : -1;
		}
	}

	@Override
	public void setMinZoomScale(float scale) {
		// The stored value never goes below 0.1, so 0.05 is stored as 0.1. It is applied to
		// containers created by later setBookForm calls, while the current container receives the
		// argument as passed.
		mMinZoomScale = Math.max(scale, MIN_ZOOM_SCALE_LIMIT);
		this.mContainer.setMinZoomScale(scale);
	}

	@Override
	public String getPageLabel(int pageIndex) {
		return mRendererManager.getPageLabel(pageIndex);
	}

	@Override
	public void setNombreEnabled(boolean enabled) {
		mSpreadAdapter.setNombreEnabled(enabled);
		mContainer.setNombreEnabled(enabled);
		redrawPages();
	}

	@Override
	public boolean isNombreEnabled() {
		return mSpreadAdapter.isNombreEnabled();
	}

	@Override
	public ArrayList<TTSReadableTextInfo> getTTSReadableTexts(long startCharacterIndex, int maxTextLength) {
		return mRendererManager.getTTSReadableTexts(startCharacterIndex, maxTextLength);
	}

	@Override
	public boolean isTTSReadable() {
		return mRendererManager.isTTSReadable();
	}

	@Override
	public void setTTSTargetIndex(long startCharacterIndex, long endCharacterIndex) {
		mRendererManager.setTTSTargetIndex(startCharacterIndex,
				endCharacterIndex);
		postRenderRequest();
	}

	@Override
	public boolean isContainAtPage(int pageIndex, long charIndex) {
		return mRendererManager.isContainAtPage(pageIndex, charIndex);
	}

	/**
	 * The search starts after the highest page index shown. For example, with pages {6, 7} shown
	 * and mPageIndex 6, it continues from page 7.
	 */
	@Override
	public void searchNext() {
		int pageIndex = mPageIndex;
		for (int i : mContainer.getPageIndexes()) {
			if (i > pageIndex) {
				pageIndex = i;
			}
		}
		mRendererManager.searchNext(pageIndex);
	}

	/**
	 * The search goes back from the lowest page index shown, and never from higher than
	 * mPageIndex.
	 */
	@Override
	public void searchPrev() {
		int pageIndex = mPageIndex;
		for (int i : mContainer.getPageIndexes()) {
			if (i < pageIndex) {
				pageIndex = i;
			}
		}
		mRendererManager.searchPrev(pageIndex);
	}

	@Override
	public void searchText(String pattern) {
		mRendererManager.searchText(pattern, this.mPageIndex);
	}

	@Override
	public void cancelSearch() {
		mRendererManager.cancelSearch();
		postRenderRequest();
	}

	@Override
	public boolean isDrawingGraffiti() {
		return mContainer.isDrawingGraffiti();
	}

	/**
	 * Builds a capability bit mask from the book info and the rendering path. Book features add
	 * their bits when present, 0x7000 and 0x300 are always set, GL rendering adds 0xf00, and text
	 * books add 0xca while others add 0x35. It returns 0 before book info exists.
	 */
	@Override
	public int getSupportedFunction() {
		BookInfo bi = mRendererManager.getBookInfo();
		if(bi == null){
			return 0;
		}
		// For example, a text book with episodes and free binding, nothing else enabled and canvas
		// rendering gives 0x80000 | 0x20000 | 0x40000 | 0x7000 | 0x300 | 0xca = 0xE73CA.
		int bit = 0;
		if (bi.getEpisodeCount() > 0){
			bit = bit | 0x80000;
		}
		if (getBookType() == 1){
			bit = bit | 0x20000;
		}
		if (!bi.isForceBinding()){
			bit = bit | 0x40000;
		}
		if (bi.isForceHorizontal()) {
			bit = bit | 0x800000;
		}

		if (bi.getSearchable() != BookInfo.SEACHABLE_NONE) {
			bit = bit | 0x8000;
		}
		bit = bit | 0x7000;
		if (bi.isTraceZoom()) {
			bit = bit | 0x10000;
		}
		if (bi.isGraffitiDrawingEnabled()) {
			bit = bit | 0x1000000;
		}

		bit = bit | 0x300;
		if (!mView.isUsingCanvas()) {
			bit = bit | 0xf00;
		}
		// 0xca and 0x35 share no bits and together fill the low byte, 0xff.
		if (getBookType() == 1) {
			bit = bit | 0xca;
		} else {
			bit = bit | 0x35;
		}
		return bit;
	}

	/**
	 * A viewport is available once book info exists and either a viewport generator is set or the
	 * book supports trace zoom.
	 */
	private boolean hasViewport() {
		BookInfo bi = mRendererManager.getBookInfo();
		if (bi != null) {
			if (mSpreadAdapter.getViewportGenerator() != null) {
				return true;
			} else if (bi.isTraceZoom()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only an actual change rebuilds the view. The stored form is changed in place and then
	 * reloaded at the current character index, so the reader stays at the same text.
	 */
	private void switchLayoutType(int layoutType) {
		if (mBookForm != null && mBookForm.getLayoutType() != layoutType) {
			mBookForm.setLayoutType(layoutType);
			this.setBookForm(mBookForm, getCharacterIndex(), 0);
		}
	}

	/**
	 * Navigation goes through navigatePageIndex, so the zoom is also reset to default.
	 */
	private void navigateCharacterIndex(long charIndex) {
		navigatePageIndex(mRendererManager.getPageIndexAtCharacterIndex(charIndex));
	}

	final void render(Canvas canvas) {
	}

	/**
	 * Returns null once dispose has cleared the container.
	 */
	@Override
	public View createSubContentsViewer(String path) {
		return mContainer != null ? new SubContentsViewerView(getView().getContext(), path,
				mRendererManager) : null;
	}

	/**
	 * The new drawable is sized to the current screen rectangle rounded to whole pixels, and the
	 * root layer is redrawn. A null drawable makes the root layer fill with light gray instead.
	 */
	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		mBackgroundDrawable = drawable;
		if (drawable != null) {
			Rect bounds = new Rect();
			mScreenRect.round(bounds);
			mBackgroundDrawable.setBounds(bounds);
			mRootLayer.setNeedsUpdate();
		}
	}

	@Override
	public boolean startDrawingGraffiti(int pageIndex, HBAnnotation annotation) {
		return mContainer.startDrawingGraffiti(pageIndex, annotation);
	}

	@Override
	public boolean changeDrawingGraffiti(HBAnnotation annotation) {
		return mContainer.changeDrawingGraffiti(annotation);
	}

	@Override
	public HBAnnotation endDrawingGraffiti() {
		return mContainer.endDrawingGraffiti();
	}

	@Override
	public void cancelGraffitiSelection() {
		mContainer.cancelGraffitiSelection();
	}

	@Override
	public int getPageIndexAtPoint(float x, float y) {
		return mContainer.getPageIndexAtPoint(new PointF(x, y));
	}

	/**
	 * Only a changed filter is pushed to the renderer, spread adapter, container and trial-text
	 * layer, and the pages are redrawn.
	 */
	@Override
	public void setFilterType(int type) {
		if (mFilterType != type) {
			mFilterType = type;
			mRendererManager.setFilterType(type);
			mSpreadAdapter.setFilterType(type);
			mContainer.setFilterType(type);
			mTrialTextLayer.setFilterType(type);
			redrawPages();
		}
	}

	@Override
	public int getFilterType() {
		return mFilterType;
	}

	@Override
	public boolean isMaskTransparency() {
		return mMaskLayer.isTransparent();
	}

	@Override
	public void setMaskTransparency(boolean alpha) {
		mMaskLayer.setTransparency(alpha);
	}

	@Override
	@Deprecated
	public void setBackCoverImage(Bitmap image) {}

	@Override
	@Deprecated
	public void setEdgeImage(Bitmap image) {}

	@Override
	public void setListener(HBPageViewListener listener) {
		this.mPageViewListener = listener;
	}

	@Override
	public HBPageViewListener getListener() {
		return this.mPageViewListener;
	}

	@Override
	public void setListenerHidden(HBPageViewListenerHidden listener) {
		this.mPageViewListenerHidden = listener;
	}

	@Override
	@Deprecated
	public void setPageAnimationType(int type) {
	}

	@Override
	@Deprecated
	public void setCoverImage(Bitmap image) {
	}

	@Override
	public int getViewMode() {
		return mViewMode;
	}

	@Override
	public SurfaceView getPageSurfaceView() {
		return null;
	}

	@Override
	public void showPageCacheOverlay() {
	}

	@Override
	public void dismissPageCacheOverlay() {
	}
}
