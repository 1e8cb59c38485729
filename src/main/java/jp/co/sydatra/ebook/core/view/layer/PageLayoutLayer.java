/*
 * A page-layout backdrop that supports a curl effect. It fills its bounds with white passed
 * through PageColorFilter for the current filter type. setPageLayout positions the layer and
 * installs a constrainer that rewrites the curl arguments from the layout width. setFilterType and
 * renderInContext both lock the layer, so a render sees a consistent filter value. Instances are
 * pooled through obtain and recycle.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.RectF;

import java.util.LinkedList;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.generic.CurlingEffectLayer;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.ebook.core.renderer.PageColorFilter;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

/**
 * A page layout layer.
 */
public class PageLayoutLayer extends CurlingEffectLayer {

    private SpreadInfo.PageLayout mPageLayout = null;
    private int mFilterType = 0;
    
    public PageLayoutLayer() {
        super();
    }

    /**
     * A null layout is ignored, keeping the previous frame and constrainer.
     */
    public void setPageLayout(final SpreadInfo.PageLayout pageLayout) {
        if (pageLayout == null) {
            return;
        }
        mPageLayout = pageLayout;
        RectF rect = pageLayout.getFrame();
        final float w = rect.width();
        final float h = rect.height();
        setFrame(new Rect2(rect.left, rect.top, w, h));
        setConstrainer(new CurlingEffectLayer.Constrainer() {
            @Override
            public void evaluate(Object[] args) {
                // args[2] holds the angle in degrees and args[1] the distance; args[0] receives
                // the computed value c. All three are written back at the end.
                float angle = (Float)args[2];
                float distance = (Float)args[1];
                
                double ra = Math.toRadians(angle);
                double sc = (float)Math.abs(Math.cos(ra));
                // b is the page width projected along the curl direction. Distances below b,
                // between b and 2b, and at or beyond 2b use different formulas.
                double b = w * sc;
                double r = distance;
                float c;
                
                if (r < b) {
                    // For example, with w = 600 and angle 0, b is 600, so a distance of 300 gives
                    // c = 300/π ≈ 95.5.
                    c = (float)(r / Math.PI);
                } else if (r < b + b) {
                    double sb = Math.sin(ra);
                    double over = r - b;
                    double d = over / sc;
                    
                    // With angle 0, sb is 0, so pa is 0, distance becomes w, and d equals over.
                    // For example, r = 900 and w = 600 give d = 300 and c = 300/π ≈ 95.5.
                    double pa = Math.atan2(b * sb - over * sb, b * sc + d * sb * sb);
                    double PA = Math.toDegrees(pa);
                    // angle smooth transition
                    angle = (float)(Math.abs(angle) > 90 ? (360 - PA) % 360 - 180 : PA);
                    distance = (float)(w * Math.cos(pa));
                    c = (float)((distance - d) / Math.PI);
                } else {
                    // At 2b or more the curl flattens: c is 0, the angle snaps to 180 or 0, and
                    // the distance becomes the full width.
                    c = 0.0f;
                    if (Math.abs(angle) > 90) {
                        angle = 180.0f;
                    } else {
                        angle = 0.0f;
                    }
                    distance = w;
                }
                
                args[2] = angle;
                args[1] = distance;
                args[0] = c;
            }
        });
    }

    /**
     * Set a filter type.
     * @param filterType a filter type
     */
    public void setFilterType(final int filterType) {
        synchronized (this) {
            mFilterType = filterType;
            setNeedsDisplay();
        }
    }
    
    /**
     * Resets distance, angle, reverse and animations before pooling. The filter type and
     * constrainer stay in place until they are set again.
     */
    public void recycle() {
        mPageLayout = null;
        removeFromSuperlayer();
        setDistance(0.0f);
        setAngle(0.0f);
        setReverse(false);
        removeAllAnimations();
        
        synchronized (staticPool) {
            staticPool.offer(this);
        }
    }
    
    private static final LinkedList<PageLayoutLayer> staticPool = new LinkedList<PageLayoutLayer>();
    public static PageLayoutLayer obtain() {
        synchronized (staticPool) {
            if (staticPool.isEmpty()) {
                return new PageLayoutLayer();
            } else {
                return staticPool.poll();
            }
        }
    }
    
    public static void clear() {
        staticPool.clear();
    }
    
    @Override
    protected void renderInContext(AnimationContext context, GenericLayer.RenderingContext renderingContext) {
        synchronized (this) {
            Rect2 rect = getAnimationProperty(context).getBounds();
    
            int color = Color.White.toArgb32();
            color = PageColorFilter.apply(mFilterType, color);
            renderingContext.renderColor(Color.fromArgb32(color), rect);
        }
    }
    
    public SpreadInfo.PageLayout getPageLayout() {
        return mPageLayout;
    }
}
