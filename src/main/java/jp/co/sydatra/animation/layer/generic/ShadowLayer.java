/*
 * Adds an animatable drop shadow to a layer through four properties (opacity, radius, offset and
 * color) and a pre-render hook that draws the shadow. Each setter holds the layer's monitor and
 * opens an implicit transaction. It reads the current value so an implicit animation can start
 * from it, then stores the new value and commits. At render time the values for the given
 * animation context are read. A stretched shadow image is then drawn as a mesh around the offset
 * bounds, with OpenGL or an Android Canvas chosen by the rendering context's type.
 */
package jp.co.sydatra.animation.layer.generic;

import android.graphics.Bitmap;
import android.graphics.Paint;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.evaluator.ColorAnimationEvaluator;
import jp.co.sydatra.animation.evaluator.FloatAnimationEvaluator;
import jp.co.sydatra.animation.evaluator.Size2AnimationEvaluator;
import jp.co.sydatra.animation.graphics.AffineTransform;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;
import jp.co.sydatra.opengl.resource.Texture;

/**
 * Abstract, so concrete layers inherit these shadow properties and the rendering hook; with the
 * defaults, no shadow is drawn until opacity is raised above zero.
 */
public abstract class ShadowLayer extends GenericLayer {

	/**
	 * Defaults are opacity 0, which hides the shadow, radius 6, an offset of 6 units along
	 * negative y, and a black color.
	 */
	public ShadowLayer() {
		initProperty(AnimationPropertyPath.ShadowOpacity, 0f);
		initProperty(AnimationPropertyPath.ShadowRadius, 6f);
		initProperty(AnimationPropertyPath.ShadowOffset, new Size2(0f, -6f));
		initProperty(AnimationPropertyPath.ShadowColor, new Color(Color.Black));
	}

	public float getShadowOpacity() {
		synchronized (this) {
			return (Float) internalGetProperty(AnimationPropertyPath.ShadowOpacity);
		}
	}

	/**
	 * The old value must be read before internalSetProperty so the implicit animation starts from
	 * the value in place before this call. createImplicitAnimation may return null, and then the
	 * value changes without an animation. commit sits in finally so the transaction is closed even
	 * if the cast or the set throws.
	 */
	public void setShadowOpacity(float opacity) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				float fromValue = (Float) internalGetProperty(AnimationPropertyPath.ShadowOpacity);
				Animation animation = createImplicitAnimation(transaction.get(), AnimationPropertyPath.ShadowOpacity, FloatAnimationEvaluator.getInstance(), fromValue);
				if (animation != null) {
					addAnimation(ImplicitAnimationKey.ShadowOpacity, animation);
				}
				internalSetProperty(transaction.get(), AnimationPropertyPath.ShadowOpacity, opacity);
			} finally {
				transaction.commit();
			}
		}
	}

	public float getShadowRadius() {
		synchronized (this) {
			return (Float) internalGetProperty(AnimationPropertyPath.ShadowRadius);
		}
	}
	
	/**
	 * Same sequence as setShadowOpacity, with FloatAnimationEvaluator interpolating the radius.
	 */
	public void setShadowRadius(float radius) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				float fromValue = (Float) internalGetProperty(AnimationPropertyPath.ShadowRadius);
				Animation animation = createImplicitAnimation(transaction.get(), AnimationPropertyPath.ShadowRadius, FloatAnimationEvaluator.getInstance(), fromValue);
				if (animation != null) {
					addAnimation(ImplicitAnimationKey.ShadowRadius, animation);
				}
				internalSetProperty(transaction.get(), AnimationPropertyPath.ShadowRadius, radius);
			} finally {
				transaction.commit();
			}
		}
	}

	public Size2 getShadowOffset() {
		synchronized (this) {
			return (Size2) internalGetProperty(AnimationPropertyPath.ShadowOffset);
		}
	}

	/**
	 * Same sequence as setShadowOpacity, with Size2AnimationEvaluator interpolating the offset.
	 */
	public void setShadowOffset(Size2 offset) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				Size2 fromValue = (Size2) internalGetProperty(AnimationPropertyPath.ShadowOffset);
				Animation animation = createImplicitAnimation(transaction.get(), AnimationPropertyPath.ShadowOffset, Size2AnimationEvaluator.getInstance(), fromValue);
				if (animation != null) {
					addAnimation(ImplicitAnimationKey.ShadowOffset, animation);
				}
				internalSetProperty(transaction.get(), AnimationPropertyPath.ShadowOffset, offset);
			} finally {
				transaction.commit();
			}
		}
	}

	public Color getShadowColor() {
		synchronized (this) {
			return (Color) internalGetProperty(AnimationPropertyPath.ShadowColor);
		}
	}

	/**
	 * Same sequence as setShadowOpacity, with ColorAnimationEvaluator interpolating the color.
	 */
	public void setShadowColor(Color color) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				Color fromValue = (Color) internalGetProperty(AnimationPropertyPath.ShadowColor);
				Animation animation = createImplicitAnimation(transaction.get(), AnimationPropertyPath.ShadowColor, ColorAnimationEvaluator.getInstance(), fromValue);
				if (animation != null) {
					addAnimation(ImplicitAnimationKey.ShadowColor, animation);
				}
				internalSetProperty(transaction.get(), AnimationPropertyPath.ShadowColor, color);
			} finally {
				transaction.commit();
			}
		}
	}
	
	/**
	 * A rendering context that is neither GL nor Canvas gets no shadow.
	 */
	@Override
	protected void preRenderInContext(AnimationContext animationContext, GenericLayer.RenderingContext renderingContext) {
		if (renderingContext instanceof GLRenderingContext) {
			preRenderInContext(animationContext, (GLRenderingContext)renderingContext);
		} else if (renderingContext instanceof CanvasRenderingContext) {
			preRenderInContext(animationContext, (CanvasRenderingContext)renderingContext);
		}
	}

	protected void preRenderInContext(AnimationContext animationContext, GLRenderingContext renderingContext) {
		AnimationProperty animationProperty = getAnimationProperty(animationContext);
		float shadowOpacity = (Float) animationProperty.getProperty(AnimationPropertyPath.ShadowOpacity);
		// Zero or negative opacity skips all geometry and drawing.
		if (shadowOpacity > 0) {
			float shadowRadius = (Float) animationProperty.getProperty(AnimationPropertyPath.ShadowRadius);
			Size2 shadowOffset = (Size2) animationProperty.getProperty(AnimationPropertyPath.ShadowOffset);
			Color shadowColor = (Color) animationProperty.getProperty(AnimationPropertyPath.ShadowColor);
			Rect2 bounds = animationProperty.getBounds();
			// Grid lines of the shadow: each edge of the offset bounds, widened inward and outward by the radius
			float x0 = bounds.getOrigin().getX() + shadowOffset.getWidth() - shadowRadius;
			float y0 = bounds.getOrigin().getY() + shadowOffset.getHeight() - shadowRadius;
			float x1 = bounds.getOrigin().getX() + shadowOffset.getWidth() + shadowRadius;
			float y1 = bounds.getOrigin().getY() + shadowOffset.getHeight() + shadowRadius;
			float x2 = bounds.getOrigin().getX() + shadowOffset.getWidth() + bounds.getSize().getWidth() - shadowRadius;
			float y2 = bounds.getOrigin().getY() + shadowOffset.getHeight() + bounds.getSize().getHeight() - shadowRadius;
			float x3 = bounds.getOrigin().getX() + shadowOffset.getWidth() + bounds.getSize().getWidth() + shadowRadius;
			float y3 = bounds.getOrigin().getY() + shadowOffset.getHeight() + bounds.getSize().getHeight() + shadowRadius;
			// Vertices 0 to 11 walk the outer ring, starting at (x0,y0): up the x0 side, along y3,
			// down the x3 side and back along y0. Vertices 12 to 15 are the inner corners (x1,y1),
			// (x1,y2), (x2,y2) and (x2,y1).
			float[] vertexData = new float[]{
					x0, y0, 0f,
					x0, y1, 0f,
					x0, y2, 0f,
					x0, y3, 0f,
					x1, y3, 0f,
					x2, y3, 0f,
					x3, y3, 0f,
					x3, y2, 0f,
					x3, y1, 0f,
					x3, y0, 0f,
					x2, y0, 0f,
					x1, y0, 0f,
					x1, y1, 0f,
					x1, y2, 0f,
					x2, y2, 0f,
					x2, y1, 0f
			};
			// The mesh lies flat at z=0, so every normal is +z.
			float[] normalData = new float[]{
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1,
					0, 0, 1
			};
			// Grid lines map to 0, 0.4, 0.6 and 1. The outer 0.4 of the texture on each side fills
			// the 2×radius strip along each edge, and the middle 0.2 band is stretched over the
			// rest of the bounds.
			float[] texcoordData = new float[]{
					0.0f, 0.0f,
					0.0f, 0.4f,
					0.0f, 0.6f,
					0.0f, 1.0f,
					0.4f, 1.0f,
					0.6f, 1.0f,
					1.0f, 1.0f,
					1.0f, 0.6f,
					1.0f, 0.4f,
					1.0f, 0.0f,
					0.6f, 0.0f,
					0.4f, 0.0f,
					0.4f, 0.4f,
					0.4f, 0.6f,
					0.6f, 0.6f,
					0.6f, 0.4f
			};
			// Only alpha is scaled by opacity; for example, color alpha 1 with opacity 0.5 gives
			// 0.5 at every vertex.
			float r = shadowColor.getR(), g = shadowColor.getG(), b = shadowColor.getB(), a = shadowColor.getA() * shadowOpacity;
			float[] colorData = new float[]{
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a,
					r, g, b, a
			};
			// One triangle strip covers all nine cells, one row at a time: the y0–y1 row, then
			// y1–y2 including the center cell, then y2–y3. The repeated 8,8 and 2,2 create
			// zero-area triangles that link the rows without drawing anything between them.
			short[] indexData = new short[]{
					 0, 1,11,12,10,15, 9, 8,
					 8, 7,15,14,12,13, 1, 2,
					 2, 3,13, 4,14, 5, 7, 6
			};
			Texture texture = ShadowResource.getShadowTexture(renderingContext);
            // Sixteen vertices with 3 position, 3 normal, 2 texcoord and 4 color components each.
            // Every array starts at offset 0, and the whole index array is drawn.
            renderingContext.renderImageVertices(
            		ShadowResource.getShadowShaderProgram(renderingContext),
            		texture.getTextureTarget(), texture.getTextureName(), AffineTransform.staticIdentityAffineTransform,
            		16,
            		vertexData, 0, 3,
            		normalData, 0, 3,
            		texcoordData, 0, 2,
            		colorData, 0, 4,
            		indexData, 0, indexData.length,
            		GLRenderingContext.ElementType.TriangleStrip);
		}
	}

	protected void preRenderInContext(AnimationContext animationContext, CanvasRenderingContext renderingContext) {
		AnimationProperty animationProperty = getAnimationProperty(animationContext);
		float shadowOpacity = (Float) animationProperty.getProperty(AnimationPropertyPath.ShadowOpacity);
		// As in the GL path, zero or negative opacity draws nothing.
		if (shadowOpacity > 0) {
			float shadowRadius = (Float) animationProperty.getProperty(AnimationPropertyPath.ShadowRadius);
			Size2 shadowOffset = (Size2) animationProperty.getProperty(AnimationPropertyPath.ShadowOffset);
			Color shadowColor = (Color) animationProperty.getProperty(AnimationPropertyPath.ShadowColor);
			Rect2 bounds = animationProperty.getBounds();
			// 6x6 mesh points: each edge of the offset bounds, and the edge widened inward and outward by the radius
			float x0 = bounds.getOrigin().getX() + shadowOffset.getWidth() - shadowRadius;
			float y0 = bounds.getOrigin().getY() + shadowOffset.getHeight() - shadowRadius;
			float x1 = bounds.getOrigin().getX() + shadowOffset.getWidth();
			float y1 = bounds.getOrigin().getY() + shadowOffset.getHeight();
			float x2 = bounds.getOrigin().getX() + shadowOffset.getWidth() + shadowRadius;
			float y2 = bounds.getOrigin().getY() + shadowOffset.getHeight() + shadowRadius;
			float x3 = bounds.getOrigin().getX() + shadowOffset.getWidth() + bounds.getSize().getWidth() - shadowRadius;
			float y3 = bounds.getOrigin().getY() + shadowOffset.getHeight() + bounds.getSize().getHeight() - shadowRadius;
			float x4 = bounds.getOrigin().getX() + shadowOffset.getWidth() + bounds.getSize().getWidth();
			float y4 = bounds.getOrigin().getY() + shadowOffset.getHeight() + bounds.getSize().getHeight();
			float x5 = bounds.getOrigin().getX() + shadowOffset.getWidth() + bounds.getSize().getWidth() + shadowRadius;
			float y5 = bounds.getOrigin().getY() + shadowOffset.getHeight() + bounds.getSize().getHeight() + shadowRadius;
			// There are 36 points in row-major order with x varying fastest, the (5+1)×(5+1) x,y
			// pairs that drawBitmapMesh reads for a 5x5 mesh.
			float[] vertexData = new float[]{
					x0, y0,
					x1, y0,
					x2, y0,
					x3, y0,
					x4, y0,
					x5, y0,
					x0, y1,
					x1, y1,
					x2, y1,
					x3, y1,
					x4, y1,
					x5, y1,
					x0, y2,
					x1, y2,
					x2, y2,
					x3, y2,
					x4, y2,
					x5, y2,
					x0, y3,
					x1, y3,
					x2, y3,
					x3, y3,
					x4, y3,
					x5, y3,
					x0, y4,
					x1, y4,
					x2, y4,
					x3, y4,
					x4, y4,
					x5, y4,
					x0, y5,
					x1, y5,
					x2, y5,
					x3, y5,
					x4, y5,
					x5, y5
			};
			Bitmap shadowImage = ShadowResource.getShadowImage(renderingContext);
			// Anti-aliasing and bitmap filtering smooth the stretched image.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setStyle(Paint.Style.FILL);
			// Shadow alpha times opacity, packed into the ARGB int that Paint takes.
			paint.setColor(new Color(shadowColor.getR(), shadowColor.getG(), shadowColor.getB(), shadowColor.getA() * shadowOpacity).toArgb32());
			// drawBitmapMesh splits the bitmap into even fifths in each direction. Each outer
			// fifth covers a strip one radius wide on either side of an edge, and the middle fifth
			// stretches across the rest. No per-vertex colors are passed.
			renderingContext.getCanvas().drawBitmapMesh(shadowImage, 5, 5, vertexData, 0, null, 0, paint);
		}
	}

	/**
	 * Keys under which the shadow values are stored and read, both for the layer's values and for
	 * the animated values read at render time.
	 */
	public interface AnimationPropertyPath extends DefaultPropertyAnimationLayer.AnimationPropertyPath {

		String ShadowOpacity = "shadowLayer.shadowOpacity";
		String ShadowRadius = "shadowLayer.shadowRadius";
		String ShadowOffset = "shadowLayer.shadowOffset";
		String ShadowColor = "shadowLayer.shadowColor";
	}

	/**
	 * Keys under which the setters add implicit animations, one per shadow property and kept apart
	 * from the property paths.
	 */
	public interface ImplicitAnimationKey extends DefaultPropertyAnimationLayer.ImplicitAnimationKey {

		String ShadowOpacity = "implicitAnimation.shadowLayer.shadowOpacity";
		String ShadowRadius = "implicitAnimation.shadowLayer.shadowRadius";
		String ShadowOffset = "implicitAnimation.shadowLayer.shadowOffset";
		String ShadowColor = "implicitAnimation.shadowLayer.shadowColor";
	}
}
