/*
 * Shows one page, drawn by a page renderer from the RendererManager, in a view the user can scroll
 * and pinch-zoom. Touch input flows from onTouchEvent to the TouchMotionAnalyzer, back into
 * onTouchMotion, then to the GestureAnalyzer, whose scroll and pinch recognizers drive the
 * ScrollEngine and PinchZoomEngine. The engine listeners move the view with scrollTo and request a
 * redraw. onLayout builds the renderer and a view-sized bitmap when the bounds change, and dispose
 * releases them on re-layout or detach. onDraw renders the page into that bitmap through a
 * translate-then-scale matrix and paints it at the current scroll offset, so zoom and scroll range
 * must be kept in step.
 */
package jp.co.sydatra.ebook.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.gesture.GestureAnalyzer;
import jp.co.sydatra.ebook.core.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.PinchGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TouchMotion;
import jp.co.sydatra.ebook.core.gesture.TouchMotionAnalyzer;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.renderer.dummy.Paint;
import jp.co.sydatra.ebook.core.util.DebugUtil;
import jp.co.sydatra.ebook.core.view.util.PinchZoomEngine;
import jp.co.sydatra.ebook.core.view.util.ScrollEngine;

/**
 * Receives analyzed touch motions through OnTouchMotionListener and feeds them to its own gesture
 * pipeline.
 */
public final class SubContentsViewerView extends View implements TouchMotionAnalyzer.OnTouchMotionListener {
    final private String mUrl;
    final private RendererManager mRendererManager;

    /**
     * Stays null until onLayout sees a positive size, and is nulled again by dispose; onDraw skips
     * drawing while it or the bitmap is null.
     */
    private Renderer.PageRenderer mPageRenderer = null;
    /**
     * Off-screen buffer the size of the view; the page is rendered into it each frame, then it is
     * blitted onto the canvas.
     */
    private Bitmap mRenderBitmap = null;
    final private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final private Matrix mTransformMatrix = new Matrix();
    /**
     * Taken from the renderer in onLayout and used both as the view background and to clear the
     * buffer before each render.
     */
    private int mBackgroundColor = Color.TRANSPARENT;

    private final TouchMotionAnalyzer mTouchMotionAnalyzer = new TouchMotionAnalyzer();
    private final GestureAnalyzer mGestureAnalyzer = new GestureAnalyzer();
    private ScrollEngine mScrollEngine = new ScrollEngine();
    private PinchZoomEngine mZoomEngine = new PinchZoomEngine();

    private final ScrollGestureRecognizer mScrollRecognizer = new ScrollGestureRecognizer();
    private final PinchGestureRecognizer mPinchRecognizer = new PinchGestureRecognizer();

    /**
     * Blank border in pixels kept around the page on every side; set to 16 dp below, and added
     * twice to each scroll range and once to the draw translation.
     */
    private int mScrollMargin = 0;

    SubContentsViewerView(Context context, String url, RendererManager rendererManager) {
        super(context);
        mUrl = url;
        mRendererManager = rendererManager;

        setLayerType(LAYER_TYPE_HARDWARE, null);
        setClickable(true);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTouchMotionAnalyzer.setListener(this);

        mScrollRecognizer.setDirection(ScrollGestureRecognizer.ScrollGestureDirection.Dual);
        mScrollRecognizer.setListener(new GestureRecognizer.OnGestureListener() {
            @Override
            public void onGesture(GestureRecognizer sender, GestureRecognizer.GestureParam param) {
                onScrollGesture((ScrollGestureRecognizer.ScrollGestureParam) param);
            }
        });
        mPinchRecognizer.setListener(new GestureRecognizer.OnGestureListener() {
            @Override
            public void onGesture(GestureRecognizer sender, GestureRecognizer.GestureParam param) {
                onPinchGesture((PinchGestureRecognizer.PinchGestureParam) param);
            }
        });
        mGestureAnalyzer.addGestureRecognizer(mScrollRecognizer);
        mGestureAnalyzer.addGestureRecognizer(mPinchRecognizer);
        // Lets the analyzer run the scroll and pinch recognizers at the same time, so a two-finger
        // pinch can also pan.
        mGestureAnalyzer.setListener(new GestureAnalyzer.GestureAnalyzerListener() {
            @Override
            public boolean canAnalyzeSimultaneously(GestureRecognizer gestureRecognizer1, GestureRecognizer gestureRecognizer2) {
                // True only for the mixed pair; a recognizer paired with itself fails the second
                // clause.
                return (gestureRecognizer1 == mScrollRecognizer || gestureRecognizer2 == mScrollRecognizer) &&
                        (gestureRecognizer1 == mPinchRecognizer || gestureRecognizer2 == mPinchRecognizer);
            }
        });

        mScrollEngine.setListener(new ScrollEngine.ScrollEngineListener() {
            @Override
            public void onScrollPointChanged() {
                // The engine point is negated and divided by the zoom to get the view scroll: a
                // point of (-200, 0) at zoom 2 gives scrollTo(100, 0).
                Point2 v = mScrollEngine.getScrollPoint();
                scrollTo(
                        (int)(-v.getX() / mZoomEngine.getZoomScale()),
                        (int)(-v.getY() / mZoomEngine.getZoomScale()));
                invalidate();
            }
            @Override
            public void onScrollFinished() { }
        });
        mScrollEngine.setBounceEnabled(false);
        mScrollMargin = (int)HBCoreUtil.getDP(16);

        mZoomEngine.setListener(new PinchZoomEngine.PinchZoomEngineListener() {
            @Override
            public void onZoomScaleChanged(float scale) {
                // Every zoom change re-runs zoomByScale with a center of (0, 0), which resets
                // scrolling to the origin.
                zoomByScale(scale, 0, 0);
                invalidate();
            }
        });
        // The Ended branch of onPinchGesture clamps to this range, so the scale may leave it while
        // a pinch is in progress.
        mZoomEngine.setScaleRange(0.5f, 2.0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Work runs only when the bounds changed, and the old renderer and bitmap are disposed
        // first, so a resize rebuilds both at the new size.
        if (changed) {
            DebugUtil.logd("SubContentsViewerView: onLayout: %d %d %d %d", left, top, right, bottom);
            dispose();

            int width = right - left;
            int height = bottom - top;
            // An empty view keeps both fields null, so nothing is drawn until a later layout has a
            // real size.
            if (width <= 0 || height <= 0) {
                return;
            }

            mPageRenderer = mRendererManager.createPageRenderer(mUrl, width, height);
            mRenderBitmap = HBCoreUtil.createBitmap(width, height, HBCoreUtil.getBitmapCacheConfig());
            mBackgroundColor = mPageRenderer.getBackgroundColor();

            setBackgroundColor(mBackgroundColor);

            Point mySize = mPageRenderer.getSize();
            DebugUtil.logd("SubContentsViewerView: getSize: %d %d", mySize.x, mySize.y);
            // Range is page size plus both margins minus the view, floored at 0. With a 1000 px
            // page, a 32 px margin and an 800 px view, the range is 1000 + 64 - 800 = 264; a page
            // that fits gets 0.
            mScrollEngine.setScrollRange(Math.max(mySize.x + mScrollMargin * 2 - width, 0), Math.max(mySize.y + mScrollMargin * 2 - height, 0));

            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        dispose();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so touches never pass to views underneath.
        mTouchMotionAnalyzer.analyze(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPageRenderer == null || mRenderBitmap == null) {
            return;
        }

        // The canvas is already shifted by the scroll, so drawing the bitmap at (x, y) keeps it
        // pinned to the view's visible area.
        int x = getScrollX();
        int y = getScrollY();

        // The translation is set before the scale, so the scale applies to it as well. A scroll of
        // 100 with a 32 px margin at zoom 2 moves the content 136 px against the scroll.
        mTransformMatrix.setTranslate(-x + mScrollMargin, -y + mScrollMargin);
        mTransformMatrix.postScale(mZoomEngine.getZoomScale(), mZoomEngine.getZoomScale());

        // Clearing first keeps the previous frame from showing where the page does not cover the
        // buffer.
        mRenderBitmap.eraseColor(mBackgroundColor);
        mPageRenderer.render(mRenderBitmap, mTransformMatrix);

        canvas.drawBitmap(mRenderBitmap, x, y, mPaint);
    }

    /**
     * Frees the renderer and recycles the bitmap; the null checks make a second call do nothing.
     */
    private void dispose() {
        if (mPageRenderer != null) {
            mPageRenderer.dispose();
            mPageRenderer = null;
        }

        if (mRenderBitmap != null) {
            mRenderBitmap.recycle();
            mRenderBitmap = null;
        }
    }

    @Override
    public void onTouchMotion(TouchMotion touchMotion, Collection<TouchMotion> accumulatedTouchMotion) {
        // Passes each new motion along with the accumulated ones, so recognizers can follow
        // several pointers.
        mGestureAnalyzer.analyze(touchMotion, accumulatedTouchMotion);
    }

    private void onPinchGesture(PinchGestureRecognizer.PinchGestureParam param) {
        if (param == null || param.getLocations() == null) {
            return;
        }

        PointF[] points = param.getLocations();

        switch (param.getState()) {
            case Began:
                // The view center is set as the zoom's base point before the pinch starts.
                mZoomEngine.setBaseCenterPoint(getWidth() / 2.0f, getHeight() / 2.0f);
                // Reads two touch points, indexes 0 and 1, in every state.
                mZoomEngine.beginPinch(points[0].x, points[0].y, points[1].x, points[1].y);
                break;
            case Changed:
                mZoomEngine.movePinch(points[0].x, points[0].y, points[1].x, points[1].y);
                break;
            case Ended:
                mZoomEngine.endPinch(points[0].x, points[0].y, points[1].x, points[1].y);

                // 範囲アウトに基づいた倍率変更チェック
                if (mZoomEngine.getZoomScale() < mZoomEngine.getMinZoomScale()) {
                    // 最小のズーム率を下回ってたら最小のズーム率にする
                    zoomByScale(mZoomEngine.getMinZoomScale(), getWidth() / 2, getHeight() / 2);
                } else if (mZoomEngine.getZoomScale() > mZoomEngine.getMaxZoomScale()) {
                    // 最大のズーム率を超えてたら最大のズーム率にする
                    Point2 zoomCenter = mZoomEngine.getCenterPoint();
                    // Unlike the other branches, the maximum case zooms about the engine's own
                    // center point; the minimum case uses the view center, and the others use the
                    // origin.
                    zoomByScale(mZoomEngine.getMaxZoomScale(), zoomCenter.getX(), zoomCenter.getY());
                } else if (Math.abs(mZoomEngine.getZoomScale() - 1) < 0.1f) {
                    // 100%のズーム率付近だったら100%にする
                    zoomByScale(1.0f, 0, 0);
                } else {
                    // An in-range scale is applied again only to recompute the scroll range and
                    // reset the scroll position.
                    zoomByScale(mZoomEngine.getZoomScale(), 0, 0);
                }
                break;
        }
    }

    private void onScrollGesture(ScrollGestureRecognizer.ScrollGestureParam param) {
        if (param == null || param.getLocation() == null || param.getTranslation() == null) {
            return;
        }

        PointF translation = param.getTranslation();

        // 移動量を反転してズーム率で割る
        float x = -translation.x / mZoomEngine.getZoomScale();
        float y = -translation.y / mZoomEngine.getZoomScale();

        // The drag value passed in every state is the converted one: a translation of 60 at zoom 2
        // becomes -30.
        switch (param.getState()) {
            case Began:
                mScrollEngine.beginDrag(x, y, param.getEventTime());
                break;
            case Changed:
                mScrollEngine.dragMotion(x, y, param.getEventTime());
                break;
            case Ended:
                mScrollEngine.endDrag(x, y, param.getEventTime());
                break;
        }
    }

    /**
     * Applies a zoom, rebuilds the scroll range from the scaled page size, and moves both the
     * engine and the view to the given point. It needs the page renderer that onLayout creates.
     */
    private void zoomByScale(float scale, float centerX, float centerY) {
        mZoomEngine.zoomTo(scale);

        Point mySize = mPageRenderer.getSize();
        // With a 1000 px page at scale 1.5, a 32 px margin and an 800 px view: 1500 + 64 - 800 =
        // 764.
        mScrollEngine.setScrollRange(Math.max(mySize.x * scale + mScrollMargin * 2 - getWidth(), 0), Math.max(mySize.y * scale + mScrollMargin * 2- getHeight(), 0));
        mScrollEngine.reset(centerX , centerY);

        // The center is used directly as the view scroll, without the zoom division applied in the
        // scroll listener.
        scrollTo((int)centerX, (int)centerY);
    }
}
