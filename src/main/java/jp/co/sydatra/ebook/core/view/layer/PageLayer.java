/*
 * Shows one rendered page as a stack of sublayers: the page bitmap, the nombre, graffiti, a
 * centred progress indicator, and optional left and right inner-shade gradients. Call
 * setRendererManager and then setPageLayoutPage before renderPage, because renderPage dereferences
 * the renderer manager. setPageLayoutPage sizes the layer and computes the pixel size to render,
 * clamped to the texture limit stored by prepareGLResource. renderPage starts an asynchronous
 * render whose bitmaps come from PageBitmapCachePool, and handleOnAsyncRenderCallback installs
 * either the result or a "Now Loading..." placeholder. After a placeholder it re-posts renderPage
 * every few seconds until a real bitmap arrives. Instances are reused through a static pool via
 * obtain and recycle.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextPaint;

import java.util.LinkedList;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.AndroidColor;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.layer.generic.GradientLayer;
import jp.co.sydatra.animation.layer.generic.NopLayer;
import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.util.DebugUtil;
import jp.co.sydatra.ebook.core.view.RendererManager;
import jp.co.sydatra.ebook.core.view.RendererManager.AsyncRenderCallback;
import jp.co.sydatra.ebook.core.view.RendererManager.AsyncRenderParameter;
import jp.co.sydatra.ebook.core.view.RendererManager.AsyncTask;
import jp.co.sydatra.ebook.core.view.RendererManager.BitmapAllocator;
import jp.co.sydatra.ebook.core.view.cache.PageBitmapCachePool;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo.PageLayoutPage;
import jp.co.sydatra.opengl.ResourceContext;

/**
 * A page layer.
 */
public class PageLayer extends NopLayer {
    
    /**
     * Each inner-shade strip is this fraction of the page width; for example, a 600 px wide page
     * gets two 30 px strips.
     */
    private static final float SHADE_WIDTH_SCALE = .05f;
    
    /**
     * Gradient stop positions, paired index by index with INNER_SHADE_COLORS; both arrays hold
     * four entries.
     */
    private static final float[] INNER_SHADE_LOCATIONS = {
        0, 0.06f, 0.16f, 1
    };
    /**
     * The gradient starts at 0.2-alpha black at stop 0 and fades through tinted steps to fully
     * transparent at stop 1.
     */
    private static final Color[] INNER_SHADE_COLORS = {
        new Color(0, 0, 0, .2f),
        new Color(.52f, .48f, .39f, .15f),
        new Color(.52f, .48f, .39f, .05f),
        new Color(.52f, .48f, .39f, 0f),
    };

    /**
     * Delay in milliseconds passed to postDelayed before retrying renderPage after a NotReady
     * result.
     */
    private static final int PROGRESSIVE_POLLING_INTERVAL = 3000;
    
    /**
     * Called from handleOnAsyncRenderCallback: onPageProgressive after the placeholder is
     * installed, and onPageRendered after the final bitmap is installed.
     */
    public static interface Listener {
        void onPageProgressive(PageLayer layer);
        void onPageRendered(PageLayer layer);
    }
    private Listener mListener = null;
    
    /**
     * The progress layer is not attached here; setPageLayoutPage adds it once and starts it, and a
     * Rendered callback stops it.
     */
    private final PageProgressLayer mProgressLayer = new PageProgressLayer();
    private final PageBitmapLayer mBitmapLayer = new PageBitmapLayer();
    private final PageNombreLayer mNombreLayer = new PageNombreLayer();
    private final PageGraffitiLayer mGraffitiLayer = new PageGraffitiLayer();
    
    private final GradientLayer mLeftInnerShadeLayer = new GradientLayer();
    private final GradientLayer mRightInnerShadeLayer = new GradientLayer();
    /**
     * Paint for the placeholder text drawn on NotReady; its CENTER alignment makes the x
     * coordinate the middle of the text.
     */
    private final TextPaint mLoadingTextPaint = new TextPaint();
    /**
     * Pixel size requested from the renderer, always with origin 0,0. It is also the scale
     * reference for the convertScaledPage methods.
     */
    private final RectF mImageRect = new RectF();
    
    private PageLayoutPage mPageLayoutPage = null;
    /**
     * The outstanding render. A callback is acted on only when its task is this exact instance.
     */
    private AsyncTask<AsyncRenderParameter> mRenderTask = null;
    
    protected RendererManager mRendererManager = null;

    /**
     * Posted on the main handler after NotReady, and removed again by cancelRenderPage and
     * recycle.
     */
    private Runnable mProgressivePollingRunnable = new Runnable() {
        @Override
        public void run() {
            renderPage();
        }
    };

    public PageLayer() {
        super();
        
        // create loading text paint
        mLoadingTextPaint.setColor(AndroidColor.Gray.toArgb32());
        mLoadingTextPaint.setTextSize(30);
        mLoadingTextPaint.setTextAlign(Paint.Align.CENTER);
        
        // A 0,0 anchor makes each sublayer's frame position its top-left corner.
        mBitmapLayer.setAnchorPoint(new Point2(0,0));
        addSublayer(mBitmapLayer);
        mNombreLayer.setAnchorPoint(new Point2(0,0));
        addSublayer(mNombreLayer);
        mGraffitiLayer.setAnchorPoint(new Point2(0,0));
        addSublayer(mGraffitiLayer);
        
        mProgressLayer.setAnchorPoint(new Point2(0,0));
        
        // The left strip runs its gradient from the left edge toward the right. The right strip is
        // anchored top-right and mirrors it, so both dark edges face outward.
        mLeftInnerShadeLayer.setAnchorPoint(new Point2(0, 0));
        mLeftInnerShadeLayer.setColors(INNER_SHADE_COLORS, INNER_SHADE_LOCATIONS);
        mLeftInnerShadeLayer.setStartPoint(new Point2(0, 0));
        mLeftInnerShadeLayer.setEndPoint(new Point2(1, 0));
        
        mRightInnerShadeLayer.setAnchorPoint(new Point2(1, 0));
        mRightInnerShadeLayer.setColors(INNER_SHADE_COLORS, INNER_SHADE_LOCATIONS);
        mRightInnerShadeLayer.setStartPoint(new Point2(1, 0));
        mRightInnerShadeLayer.setEndPoint(new Point2(0, 0));
    }
    
    /**
     * A null page only drops the bitmap and returns, leaving the frame, sublayers and progress
     * state untouched.
     */
    public void setPageLayoutPage(PageLayoutPage page) {
        mPageLayoutPage = page;
        if (page == null) {
            mBitmapLayer.setBitmap(null);
            return;
        }
        
        RectF frame = page.getFrame();
        float w = frame.width();
        float h = frame.height();
        setFrame(new Rect2(frame.left, frame.top, w, h));
        
        PageInfo pageInfo = page.getPageInfo();
        // When the page reports an original image size, the render size equals the frame size;
        // otherwise it takes the page's declared pixel width and height.
        if (pageInfo.hasOriginalImageSize()) {
            mImageRect.set(0, 0, w, h);
        } else {
            int pw = pageInfo.getPageWidth();
            int ph = pageInfo.getPageHeight();
            mImageRect.set(0, 0, pw, ph);
        }

        float iw = mImageRect.width();
        float ih = mImageRect.height();
        // The scale keeps the aspect ratio. For example, 8000x20480 against a 10240 limit gives s
        // = min(1.28, 0.5) = 0.5, so the request becomes 4000x10240.
        if (iw > staticMaxTextureWidth || ih > staticMaxTextureHeight) {
            // shrink to fit the maximum texture size
            float s = Math.min(staticMaxTextureWidth / iw, staticMaxTextureHeight / ih);
            mImageRect.set(0, 0, iw*s, ih*s);
        }
        
        // The bitmap, nombre and graffiti layers all cover this layer's own bounds, so they share
        // one coordinate space.
        Rect2 bounds = getBounds();
        mBitmapLayer.setFrame(bounds);
        mNombreLayer.setFrame(bounds);
        mGraffitiLayer.setFrame(bounds);
        mGraffitiLayer.setPageInfo(pageInfo);
        
        float gw = w * SHADE_WIDTH_SCALE;
        mLeftInnerShadeLayer.setFrame(new Rect2(0, 0, gw, h));
        mRightInnerShadeLayer.setFrame(new Rect2(w - gw, 0, gw, h));
        
        // The progress indicator is centred on the page. The superlayer check keeps repeated calls
        // from adding it twice.
        mProgressLayer.setAnchorPoint(new Point2(0.5f, 0.5f));
        mProgressLayer.setPosition(new Point3(w / 2.0f, h / 2.0f, 0));
        if (mProgressLayer.getSuperlayer() != this) {
            addSublayer(mProgressLayer);
        }
        mProgressLayer.startProgress();
        
    }
    
    /**
     * Set enabled inner shade.
     * 
     * @param enabled
     *            true to show the inner shade.
     */
    public void setInnerShadeEnabled(boolean enabled) {
        // The superlayer checks let the method be called repeatedly without adding a shade more
        // than once.
        if (enabled) {
            if (mLeftInnerShadeLayer.getSuperlayer() == null) {
                addSublayer(mLeftInnerShadeLayer);
            }
            if (mRightInnerShadeLayer.getSuperlayer() == null) {
                addSublayer(mRightInnerShadeLayer);
            }
        } else {
            removeSublayer(mLeftInnerShadeLayer);
            removeSublayer(mRightInnerShadeLayer);
        }
    }
    
    /**
     * Set enabled nombre.
     * 
     * @param enabled
     *            true to show the nombre.
     */
    public void setNombreEnabled(boolean enabled) {
        if (enabled) {
            if (mNombreLayer.getSuperlayer() != this) {
                addSublayer(mNombreLayer);
            }
        } else {
            removeSublayer(mNombreLayer);
        }
    }
    
    /**
     * Any earlier task and pending poll are cancelled first, so at most one render is outstanding.
     * The allocator draws from and returns to the shared bitmap cache pool.
     */
    public void renderPage() {
        cancelRenderPage();
        if (mPageLayoutPage == null) {
            return;
        }
        DebugUtil.logd("renderPage:" + mPageLayoutPage.getPageIndex());
        mRenderTask = mRendererManager.renderPage(
                new BitmapAllocator() {
                    @Override
                    public Bitmap allocate(int width, int height) {
                        return PageBitmapCachePool.getInstance().obtain(width, height);
                    }
                    @Override
                    public void free(Bitmap bitmap) {
                        PageBitmapCachePool.getInstance().recycle(bitmap);
                    }
                },
                mImageRect,
                mPageLayoutPage.getPageIndex(),
                new AsyncRenderCallback() {
                    @Override
                    public void onAsyncRenderCallback(
                            AsyncTask<AsyncRenderParameter> task,
                            Result result,
                            Bitmap bitmap) {
                        handleOnAsyncRenderCallback(task, result, bitmap);
                    }
                }
        );
    }
    
    /**
     * Does nothing to a task when none is pending, but always removes a pending polling post.
     */
    public void cancelRenderPage() {
        if (mRenderTask != null) {
            DebugUtil.logd("RenderPage is canceled.");
            mRenderTask.cancel();
            mRenderTask = null;
        }
        HBCoreUtil.getMainHandler().removeCallbacks(mProgressivePollingRunnable);
    }
    
    /**
     * Converts a root-layer point into this layer's coordinates, then scales it into render-pixel
     * space. For example, with bounds 500 wide and an image 1000 wide, a local x of 100 becomes
     * 200. Zero-size bounds leave the point unscaled.
     */
    public PointF convertScaledPagePointFrom(float x, float y) {
        PointF p = new PointF(x, y);
        Point2 pp = convertPointFrom(new Point2(p.x, p.y), getRootlayer());
        p.x = pp.getX();
        p.y = pp.getY();
        Rect2 bounds = getBounds();
        if (bounds.getSize().getWidth() > 0 && bounds.getSize().getHeight() > 0) {
            p.x *= mImageRect.width() / bounds.getSize().getWidth();
            p.y *= mImageRect.height() / bounds.getSize().getHeight();

        }
        return p;
    }
    
    /**
     * Inverse of convertScaledPagePointFrom: it scales from render pixels to layer units first,
     * then converts to root coordinates. For example, 200 maps back to 100 with the sizes above.
     */
    public PointF convertScaledPagePointTo(float x, float y) {
        PointF p = new PointF(x, y);
        Rect2 bounds = getBounds();
        if (bounds.getSize().getWidth() > 0 && bounds.getSize().getHeight() > 0) {
            p.x *= bounds.getSize().getWidth() / mImageRect.width();
            p.y *= bounds.getSize().getHeight() / mImageRect.height();
        }
        Point2 pp = convertPointTo(new Point2(p.x, p.y), getRootlayer());
        p.x = pp.getX();
        p.y = pp.getY();
        return p;
    }
    
    /**
     * Only the nombre's text colour reacts to the filter type here.
     */
    public void setFilterType(int filterType) {
        mNombreLayer.setFilterType(filterType);
    }

    /**
     * A callback from a superseded task only frees its bitmap. For the current task, a bitmap is
     * installed only if the layer still shows the same page index. The replaced bitmap is returned
     * to the cache pool after the swap. Bounds are reset inside a transaction with animation
     * disabled, so the new bitmap takes the page size at once.
     */
    void handleOnAsyncRenderCallback(
            AsyncTask<AsyncRenderParameter> task,
            AsyncRenderCallback.Result result,
            Bitmap bitmap) {
        AsyncRenderParameter parameter = task.getParameter();
        int pageIndex = parameter.pageIndex;
        
        if (task == mRenderTask) {
            if (result == AsyncRenderCallback.Result.Rendered) {
                if (mPageLayoutPage != null &&
                        mPageLayoutPage.getPageIndex() == pageIndex) {
                    DebugUtil.logd("onPageRendered:" + pageIndex);
                    mProgressLayer.stopProgress();
                    Bitmap oldBitmap = mBitmapLayer.getBitmap();
                    mBitmapLayer.setBitmap(bitmap);
                    if (oldBitmap != null) {
                        PageBitmapCachePool.getInstance().recycle(oldBitmap);
                    }
                    mBitmapLayer.setHilighter(mRendererManager.getPageHilighter(pageIndex));
                    AnimationTransaction.begin().setAnimationEnabled(false);
                    RectF rect = mPageLayoutPage.getFrame();
                    mBitmapLayer.setBounds(new Rect2(0, 0, rect.width(), rect.height()));
                    AnimationTransaction.commit();
                    if (mListener != null) {
                        mListener.onPageRendered(this);
                    }
                } else {
                    parameter.allocator.free(bitmap);
                }
            } else if (result == AsyncRenderCallback.Result.NotReady) {
                // A partial bitmap from a NotReady result is released before the placeholder is
                // built.
                if (bitmap != null) {
                    parameter.allocator.free(bitmap);
                }
                
                if (mPageLayoutPage != null &&
                        mPageLayoutPage.getPageIndex() == pageIndex) {
                    DebugUtil.logd("onPageProgressive:" + pageIndex);
                    RectF r = task.getParameter().rect;
                    // The placeholder has the requested render size truncated to int; for example,
                    // 4000.7 becomes 4000. The text is centred, with its baseline at half the
                    // height.
                    bitmap = PageBitmapCachePool.getInstance().obtain((int)r.width(), (int)r.height());
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(AndroidColor.White.toArgb32());
                    canvas.drawText("Now Loading...", bitmap.getWidth() / 2, bitmap.getHeight() / 2, mLoadingTextPaint);
                    
                    Bitmap oldBitmap = mBitmapLayer.getBitmap();
                    mBitmapLayer.setBitmap(bitmap);
                    if (oldBitmap != null) {
                        PageBitmapCachePool.getInstance().recycle(oldBitmap);
                    }
                    AnimationTransaction.begin().setAnimationEnabled(false);
                    RectF rect = mPageLayoutPage.getFrame();
                    mBitmapLayer.setBounds(new Rect2(0, 0, rect.width(), rect.height()));
                    AnimationTransaction.commit();
                    if (mListener != null) {
                        mListener.onPageProgressive(this);
                    }
                    // The scheduled renderPage starts a fresh task. This repeats every interval
                    // until a Rendered result arrives, or until cancelRenderPage or recycle
                    // removes the post.
                    HBCoreUtil.getMainHandler().postDelayed(mProgressivePollingRunnable, PROGRESSIVE_POLLING_INTERVAL);
                }
            } else {
                if (bitmap != null) {
                    parameter.allocator.free(bitmap);
                }
            }
            
            // The current task is cleared for every result, so a later cancelRenderPage does not
            // cancel a task that has already finished.
            mRenderTask = null;
        } else {
            if (bitmap != null) {
                parameter.allocator.free(bitmap);
            }
        }
    }
    
    /**
     * Detaches the layer, resets its transform, stops any render and poll, returns the bitmap to
     * the cache pool, and clears the hilighter, nombre, page and renderer manager before pooling.
     * The listener and the inner-shade and nombre enabled states are not reset, so a reused layer
     * keeps them.
     */
    public void recycle() {
        if (mPageLayoutPage != null) {
            DebugUtil.logd("PageLayer:recycle:" + mPageLayoutPage.getPageIndex());
        }
        removeFromSuperlayer();
        setTransform(Transform.staticIdentityTransform);

        if (mRenderTask != null) {
            mRenderTask.cancel();
            mRenderTask = null;
        }
        HBCoreUtil.getMainHandler().removeCallbacks(mProgressivePollingRunnable);
        
        Bitmap bitmap = mBitmapLayer.getBitmap();
        mBitmapLayer.setBitmap(null);
        if (bitmap != null) {
            PageBitmapCachePool.getInstance().recycle(bitmap);
        }
        mBitmapLayer.setHilighter(null);
        mNombreLayer.clearNombre();
        
        mPageLayoutPage = null;
        mRendererManager = null;

        synchronized (staticPool) {
            staticPool.offer(this);
        }
    }
    
    /**
     * Shared by all threads that call obtain or recycle; guarded by synchronizing on the list
     * itself.
     */
    private static final LinkedList<PageLayer> staticPool = new LinkedList<PageLayer>();
    /**
     * Returns a previously recycled layer when one is pooled, and otherwise constructs a new one.
     */
    public static PageLayer obtain() {
        synchronized (staticPool) {
            if (staticPool.isEmpty()) {
                return new PageLayer();
            } else {
                return staticPool.poll();
            }
        }
    }
    
    /**
     * Empties the pool; layers already handed out are unaffected.
     */
    public static void clear() {
        staticPool.clear();
    }
    
    /**
     * Used by setPageLayoutPage as the clamp for the render size. Each dimension stays 10240 until
     * prepareGLResource replaces it.
     */
    private static int staticMaxTextureWidth = 10240;
    private static int staticMaxTextureHeight = 10240;
    
    /**
     * Prepare GL resources.
     * @param ctx OpenGL ES resource context.
     */
    public static void prepareGLResource(ResourceContext ctx) {
        // With a null context the defaults remain. Otherwise the single GL maximum texture size is
        // written to both entries, so width and height get the same limit. The call needs a
        // current GL context on the calling thread.
        int[] texSize = {10240, 10240};
        
        if (ctx != null) {
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, texSize, 0);
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, texSize, 1);
        }
        
        staticMaxTextureWidth = texSize[0];
        staticMaxTextureHeight = texSize[1];
    }

    public PageGraffitiLayer getGraffitiLayer() {
        return mGraffitiLayer;
    }
    
    public PageNombreLayer getNombreLayer() {
        return mNombreLayer;
    }
    
    public PageLayoutPage getPageLayoutPage() {
        return mPageLayoutPage;
    }
    
    public void setListener(Listener listener) {
        mListener = listener;
    }
    
    public void setRendererManager(RendererManager rendererManager) {
        mRendererManager = rendererManager;
    }
}
