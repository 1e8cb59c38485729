/*
 * Covers the layer's bounds with a mask color but leaves one rectangle uncovered, taken from the
 * frame of an empty sublayer. setMaskBounds and clearMask move that rectangle, and setTransparency
 * switches between half-transparent black and DkGray. renderInContext paints with reverse
 * clipping, so only the area outside the rectangle is filled.
 */
package jp.co.sydatra.ebook.core.view.layer;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.AndroidColor;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.animation.layer.generic.NopLayer;

public class TraceMaskLayer extends GenericLayer {

    private final Color maskColor = AndroidColor.DkGray;
    /**
     * An alpha of 0x80 on black lets the content beneath show through at about half strength.
     */
    private final Color transparentMaskColor = Color.fromArgb32(0x80000000);
    private boolean isTransparent = true;

    /**
     * Its frame marks the uncovered rectangle; renderInContext reads it back through this
     * sublayer's animation property.
     */
    private NopLayer inverseMaskLayer = new NopLayer();

    public TraceMaskLayer() {
        this.addSublayer(inverseMaskLayer);
    }

    public void setMaskBounds(float x, float y, float width, float height) {
        inverseMaskLayer.setFrame(new Rect2(x, y, width, height));
    }

    public void setMaskBounds(float[] frame) {
        inverseMaskLayer.setFrame(new Rect2(frame));
    }

    public void clearMask() {
        // Setting the hole to this layer's own bounds leaves nothing covered.
        inverseMaskLayer.setFrame(this.getBounds());
    }

    public void setTransparency(boolean transparency) {
        this.isTransparent = transparency;
        // Requests a redraw so the new mask color shows.
        this.setNeedsDisplay();
    }

    @Override
    public void renderInContext(AnimationContext context, RenderingContext rc) {
        Rect2 maskRect = getAnimationProperty(context).getBounds();
        // Nothing is drawn while either dimension is zero or negative.
        if (!(maskRect.getSize().getWidth() > 0 && maskRect.getSize().getHeight() > 0)) {
            return;
        }

        DefaultPropertyAnimationLayer.AnimationProperty inmp = inverseMaskLayer
                .getAnimationProperty(context);
        // Rebuilds the hole's frame from the animated bounds, position and anchor, so the hole
        // follows the sublayer while it animates.
        Rect2 inverseRect = this.toFrame(inmp.getBounds(), inmp.getPosition(),
                inmp.getAnchorPoint());
        // The caller's reverse-clipping setting is saved here. The finally block restores it and
        // clears the clip, so later drawing in this context is not limited by the hole even if
        // rendering throws.
        boolean rcv = rc.isReverseClippingEnabled();
        try {
            rc.setReverseClipping(true);
            rc.andClipping(inverseRect);
            rc.renderColor(isTransparent ? transparentMaskColor : maskColor, maskRect);
        } finally {
            rc.clearClipping();
            rc.setReverseClipping(rcv);
        }
    }

    private Rect2 toFrame(Rect2 bounds, Point3 position, Point2 anchor) {
        Size2 bsize = bounds.getSize();
        float width = bsize.getWidth();
        float height = bsize.getHeight();
        // Example: position (150, 100), anchor (.5, .5) and size 100 x 60 give the frame (100, 70,
        // 100, 60).
        return new Rect2(position.getX() - anchor.getX() * width, position.getY()
                - anchor.getY() * height, width, height);
    }

    public boolean isTransparent() {
        return isTransparent;
    }

}
