/*
 * Draws a layer tree into a rendering context. dispatchRenderBoundsInContext is the entry point:
 * it centres the root's bounds on the context origin and calls dispatchRenderBounds. That method
 * may open an alpha layer on an Android Canvas, runs the pre-render, render and post-render hooks,
 * then applies the sublayer transform and recurses into each sublayer through
 * dispatchRenderInContext. dispatchRenderInContext adds the sublayer's own transform and position
 * and multiplies alpha before it recurses. Transform and alpha are saved and then restored in
 * finally blocks, so each sibling starts from its parent's state.
 */
package jp.co.sydatra.ebook.core.animation.layer;

import android.graphics.Canvas;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.MutableTransform;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;

public class RenderingLayer<LayerClass extends RenderingLayer<LayerClass, RenderingContextClass>, RenderingContextClass extends jp.co.sydatra.animation.layer.RenderingLayer.RenderingContext> extends DefaultPropertyAnimationLayer<LayerClass> {

	public RenderingLayer() {
		super();
	}

	/**
	 * The root's own transform, position and alpha are not applied here; only its bounds centre is
	 * moved to the origin. For example, bounds (0,0,200,100) give a translation of (-100,-50). The
	 * transform is restored even if rendering throws.
	 */
	public void dispatchRenderBoundsInContext(AnimationContext context, RenderingContextClass renderContext) {
		Transform savedTransform = renderContext.getTransform();
		try {
			AnimationProperty property = getAnimationProperty(context);

			Rect2 bounds = property.getBounds();
			Point2 boundsOrigin = bounds.getOrigin();
			Size2 boundsSize = bounds.getSize();
			float translateX = -boundsOrigin.getX() - (boundsSize.getWidth() * 0.5F);
			float translateY = -boundsOrigin.getY() - (boundsSize.getHeight() * 0.5F);

			renderContext.translate(translateX, translateY, 0);

			dispatchRenderBounds(context, renderContext);
		} finally {
			renderContext.setTransform(savedTransform);
		}
	}

	private void dispatchRenderBounds(AnimationContext context, RenderingContextClass renderContext) {
		// A value of -1 means nothing was saved; the finally block restores the canvas only for a
		// real save count.
		int canvasSaveLevel = saveLayerIfNeeded(context, renderContext);
		try {
			// preRender
			preRenderInContext(context, renderContext);

			// render
			renderInContext(context, renderContext);

			// postRender
			postRenderInContext(context, renderContext);

			// sublayers
			int sublayersLength = getRawSublayersLength();
			if (sublayersLength > 0) {
				AnimationProperty property = getAnimationProperty(context);

				// apply sublayerTransform
				Rect2 bounds = property.getBounds();
				Point2 boundsOrigin = bounds.getOrigin();
				Size2 boundsSize = bounds.getSize();
				Point2 property_anchorPoint = property.getAnchorPoint();
				// The anchor is in the layer's own bounds coordinates. For example, bounds
				// (0,0,200,100) with anchor (0.5,0.5) give (100,50).
				float anchorX = boundsOrigin.getX() + (boundsSize.getWidth() * property_anchorPoint.getX());
				float anchorY = boundsOrigin.getY() + (boundsSize.getHeight() * property_anchorPoint.getY());

				MutableTransform sublayerTransform = new MutableTransform(property.getSublayerTransform());
				// The pre- and post-translations make the sublayer transform act around the anchor
				// rather than around the bounds origin: the anchor is moved to the origin,
				// transformed, and moved back.
				sublayerTransform.preTranslate(-anchorX, -anchorY, 0);
				sublayerTransform.postTranslate(anchorX, anchorY, 0);

				// This transform is not undone here; the caller's finally block restores the saved
				// transform.
				renderContext.concat(sublayerTransform);

				Link<LayerClass>[] sublayers = getRawSublayers();
				for (int i = 0; i < sublayersLength; i++) {
					Link<LayerClass> sublayerLink = sublayers[i];
					LayerClass sublayer = sublayerLink.data;

					((RenderingLayer<LayerClass, RenderingContextClass>) sublayer).dispatchRenderInContext(context, renderContext);
				}
			}
		} finally {
			// Restoring after the sublayers have drawn composites the whole subtree with this
			// layer's alpha as one group.
			if (renderContext instanceof CanvasRenderingContext && canvasSaveLevel >= 0) {
				((CanvasRenderingContext) renderContext).getCanvas().restoreToCount(canvasSaveLevel);
			}
		}
	}

	/**
	 * Opens an offscreen layer only for a Canvas context with alpha below 1 and a bounds of
	 * positive width and height. The layer covers the bounds, and alpha is scaled to 0–255 and
	 * truncated, so 0.5 becomes 127. It returns the save count from saveLayerAlpha, or -1.
	 */
	private int saveLayerIfNeeded(AnimationContext context, RenderingContextClass renderContext) {
		if (renderContext instanceof CanvasRenderingContext) {
			AnimationProperty property = getAnimationProperty(context);
			float property_alpha = property.getAlpha();
			if (property_alpha < 1) {
				Rect2 bounds = property.getBounds();
				Point2 boundsOrigin = bounds.getOrigin();
				Size2 boundsSize = bounds.getSize();
				if (boundsSize.getWidth() > 0 && boundsSize.getHeight() > 0) {
					CanvasRenderingContext canvasRenderContext = (CanvasRenderingContext) renderContext;
					Canvas canvas = canvasRenderContext.getCanvas();

					return canvas.saveLayerAlpha(
							boundsOrigin.getX(),
							boundsOrigin.getY(),
							boundsOrigin.getX() + boundsSize.getWidth(),
							boundsOrigin.getY() + boundsSize.getHeight(),
							(int) (property_alpha * 255));
				}
			}
		}

		return -1;
	}

	/**
	 * Places one sublayer within its parent. A point is shifted so the anchor sits at the origin,
	 * transformed, then moved to the position including z. For example, bounds (0,0,40,20), anchor
	 * (0.5,0.5), position (100,50) and an identity transform put the bounds point (20,10) at
	 * (100,50).
	 */
	private void dispatchRenderInContext(AnimationContext context, RenderingContextClass renderContext) {
		Transform savedTransform = renderContext.getTransform();
		try {
			AnimationProperty property = getAnimationProperty(context);

			Point3 property_position = property.getPosition();
			Rect2 property_bounds = property.getBounds();
			Point2 property_bounds_origin = property_bounds.getOrigin();
			Size2 property_bounds_size = property_bounds.getSize();
			Point2 property_anchorPoint = property.getAnchorPoint();

			// apply layer transform
			float anchorX = property_bounds_origin.getX() + (property_bounds_size.getWidth() * property_anchorPoint.getX());
			float anchorY = property_bounds_origin.getY() + (property_bounds_size.getHeight() * property_anchorPoint.getY());

			MutableTransform layerTransform = new MutableTransform(property.getTransform());
			layerTransform.preTranslate(-anchorX, -anchorY, 0F);
			layerTransform.postTranslate(property_position.getX(), property_position.getY(), property_position.getZ());
			renderContext.concat(layerTransform);

			// setup renderContext
			float savedAlpha = renderContext.getAlpha();
			try {
				float property_alpha = property.getAlpha();
				// Alpha multiplies down the tree, so a parent at 0.5 and a child at 0.5 give 0.25.
				// The parent's value is restored in finally for the next sibling.
				renderContext.setAlpha(renderContext.getAlpha() * property_alpha);

				dispatchRenderBounds(context, renderContext);
			} finally {
				renderContext.setAlpha(savedAlpha);
			}
		} finally {
			renderContext.setTransform(savedTransform);
		}
	}

	/**
	 * This hook is empty by default; it runs before renderInContext, and postRenderInContext runs
	 * after it, both before any sublayers.
	 */
	protected void preRenderInContext(AnimationContext context, RenderingContextClass renderContext) {
	}

	/**
	 * By default only a Canvas context is drawn into, through render; any other context gets
	 * nothing from this layer itself.
	 */
	protected void renderInContext(AnimationContext context, RenderingContextClass renderContext) {
		if (renderContext instanceof CanvasRenderingContext) {
			CanvasRenderingContext canvasRenderContext = (CanvasRenderingContext) renderContext;
			Canvas canvas = canvasRenderContext.getCanvas();

			render(context, canvas);
		}
	}

	protected void postRenderInContext(AnimationContext context, RenderingContextClass renderContext) {
	}

	protected void internalSetNeedsDisplay() {
		// do nothing
	}
}
