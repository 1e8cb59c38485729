/*
 * Draws one page bitmap as a texture inside the layer's bounds, placed by a Gravity mode, and then
 * draws text highlights over it. setBitmap stores the image in a single TextureImage that the
 * animated PageTexture property points at. The first image also starts a fade of PageOpacity from
 * 0 to 1, while later images only request a redraw. renderInContext reads both animated
 * properties, multiplies the page opacity into the context alpha, draws the texture and then
 * switches to image-pixel coordinates for the highlighter. The setters and rendering all
 * synchronize on the layer.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Bitmap;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.evaluator.FloatAnimationEvaluator;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.BasicAnimation;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.animation.layer.Layer;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.ebook.core.renderer.hilight.TextHilightManager;
import jp.co.sydatra.opengl.resource.TextureImage;

public class PageBitmapLayer extends GenericLayer {
	private Gravity mGravity = Gravity.Resize;
	/**
	 * Reused for every bitmap; once an image is set, the PageTexture property refers to this same
	 * object, so swapping its image needs no property change.
	 */
	private TextureImage mTextureImage = new TextureImage();
	/**
	 * Optional; when null, rendering draws only the page image.
	 */
	private TextHilightManager.PageHilighter mHilighter = null;
	
	public interface ImplicitAnimationKey extends DefaultPropertyAnimationLayer.ImplicitAnimationKey {
		public static final String PageOpacity = "implicitAnimation." + AnimationPropertyPath.PageOpacity;
	}

	public interface AnimationPropertyPath extends DefaultPropertyAnimationLayer.AnimationPropertyPath {
		public static final String PageTexture = "pageBitmapLayer.pageTexture";
		public static final String PageOpacity = "pageBitmapLayer.pageOpacity";
	}

	public interface Property {
		public interface Key {
			/**
			 * Shared-resource property read during canvas rendering to turn image filtering on or
			 * off; it defaults to true when absent.
			 */
			public static final String ImageFilter = "pageBitmapFilter.imageFilter";
		}
	}

	/**
	 * Resize stretches to the bounds, ResizeAspect fits inside keeping proportions,
	 * ResizeAspectFill covers the bounds keeping proportions, and the other nine place the image
	 * at natural size against an edge, a corner or the center.
	 */
	public enum Gravity {
		Resize, ResizeAspect, ResizeAspectFill,
		TopLeft, Top, TopRight,
		Left, Center, Right,
		BottomLeft, Bottom, BottomRight
	}

	public PageBitmapLayer() {
		// No texture and full opacity until a bitmap arrives.
		initProperty(AnimationPropertyPath.PageTexture, null);
		initProperty(AnimationPropertyPath.PageOpacity, 1.0f);
	}

	public Gravity getGravity() {
		synchronized (this) {
			return mGravity;
		}
	}

	public void setGravity(Gravity gravity) {
		synchronized (this) {
			mGravity = gravity;
			setNeedsDisplay();
		}
	}

	public Bitmap getBitmap() {
		synchronized (this) {
			return mTextureImage.getImage();
		}
	}

	public void setBitmap(Bitmap image) {
		synchronized (this) {
			// Clearing also nulls the PageTexture property, so rendering stops drawing the page.
			if (image == null) {
				mTextureImage.setImage(null);

				Layer.Transaction transaction = beginImplicitTransaction();
				try {
					internalSetProperty(transaction.get(), AnimationPropertyPath.PageTexture, null);
				} finally {
					transaction.commit();
				}
			} else {
				Bitmap ref = mTextureImage.getImage();

				mTextureImage.setImage(image);

				if (ref == null) {
					// fade the page in when the first image arrives
					Layer.Transaction transaction = beginImplicitTransaction();
					try {
						AnimationTransaction animationTransaction = transaction.get();

						internalSetProperty(animationTransaction, AnimationPropertyPath.PageTexture, mTextureImage);

						BasicAnimation<Float> animation = new BasicAnimation<Float>(AnimationPropertyPath.PageOpacity,
								FloatAnimationEvaluator.getInstance());
						// The duration comes from the implicit transaction, so the fade follows
						// that transaction's timing.
						animation.setDuration(animationTransaction.getAnimationDuration());
						animation.setFromValue(0.0f);
						animation.setToValue(1.0f);
						addAnimation(ImplicitAnimationKey.PageOpacity, animation);
					} finally {
						transaction.commit();
					}
				} else {
					// The texture property already refers to mTextureImage, so a redraw is enough
					// to show the new image.
					setNeedsDisplay();
				}
			}
		}
	}

	public void setHilighter(TextHilightManager.PageHilighter hilighter) {
		synchronized (this) {
			mHilighter = hilighter;
			setNeedsDisplay();
		}
	}

	@Override
	protected void renderInContext(AnimationContext animationContext, RenderingContext renderingContext) {
		synchronized (this) {
			Rect2 bounds = getAnimationProperty(animationContext).getBounds();

			// The parent alpha is saved here and restored in the outer finally, so the page
			// opacity does not carry over into later drawing.
			float alpha = renderingContext.getAlpha();
			try {
				TextureImage texture;
				boolean lastImageFilter = false;

				texture = (TextureImage) getAnimationProperty(animationContext, AnimationPropertyPath.PageTexture);
				// E.g. a parent alpha of 0.8 with PageOpacity halfway through the fade at 0.5
				// draws the page at 0.4.
				renderingContext.setAlpha(alpha * (Float) getAnimationProperty(animationContext, AnimationPropertyPath.PageOpacity));

				// Nothing to draw before the first bitmap or after it is cleared; the finally
				// still restores alpha.
				if ((texture == null) || (texture.getImage() == null)) {
					return;
				}

				if (renderingContext instanceof CanvasRenderingContext) {
					CanvasRenderingContext canvasRenderingContext = (CanvasRenderingContext) renderingContext;
					// The previous filter setting is kept so the finally below can put it back
					// after this one draw.
					lastImageFilter = canvasRenderingContext.isImageFilterEnabled();
					canvasRenderingContext.setImageFilter(canvasRenderingContext.getSharedResource().getProperty(Property.Key.ImageFilter, true));
				}
				try {
					renderingContext.renderImage(texture, calcImageBounds(texture.getImage(), mGravity, bounds));
				} finally {
					if (renderingContext instanceof CanvasRenderingContext) {
						CanvasRenderingContext canvasRenderingContext = (CanvasRenderingContext) renderingContext;
						canvasRenderingContext.setImageFilter(lastImageFilter);
					}
				}

				// highlights are drawn in image pixel coordinates
				Rect2 imageBounds = calcImageBounds(texture.getImage(), mGravity, bounds);
				// Moves the origin to the image's top-left and scales by drawn size over bitmap
				// size; e.g. a 400-pixel-wide bitmap drawn 600 wide gives an x scale of 1.5.
				renderingContext.translate(imageBounds.getOrigin().getX(), imageBounds.getOrigin().getY(), 0.0f);
				renderingContext.scale(imageBounds.getSize().getWidth() / texture.getImage().getWidth(),
						imageBounds.getSize().getHeight() / texture.getImage().getHeight(), 1.0f);

				// Highlight kinds are drawn in this order, so later kinds paint over earlier ones.
				if (mHilighter != null) {
					mHilighter.hilightAnnotations(renderingContext);
					mHilighter.hilightAnchor(renderingContext);
					mHilighter.hilightSearch(renderingContext);
					mHilighter.hilightSelect(renderingContext);
					mHilighter.hilightTTSTargets(renderingContext);
				}
			} finally {
				renderingContext.setAlpha(alpha);
			}
		}
	}

	/**
	 * Returns where the bitmap lands within contentsBounds for the given gravity; the result can
	 * extend past the bounds for ResizeAspectFill or when an anchored image is larger than the
	 * bounds.
	 */
	private static Rect2 calcImageBounds(Bitmap image, Gravity gravity, Rect2 contentsBounds) {
		float[] size;

		switch (gravity) {
		case Resize:
			return contentsBounds;
		case ResizeAspect:
			size = new float[] { image.getWidth(), image.getHeight() };
			{
				// The smaller ratio makes the whole image fit; e.g. 800x600 bounds with a 400x400
				// image give ratio 1.5, size 600x600 and an origin offset of (100, 0).
				float ratio = Math.min(contentsBounds.getSize().getWidth() / size[0],
						contentsBounds.getSize().getHeight() / size[1]);
				size[0] *= ratio;
				size[1] *= ratio;
			}
			return new Rect2(contentsBounds.getOrigin().getX() + (contentsBounds.getSize().getWidth() - size[0]) / 2,
					contentsBounds.getOrigin().getY() + (contentsBounds.getSize().getHeight() - size[1]) / 2,
					size[0], size[1]);
		case ResizeAspectFill:
			size = new float[] { image.getWidth(), image.getHeight() };
			{
				// The larger ratio makes the image cover the bounds; the same 800x600 bounds and
				// 400x400 image give ratio 2, size 800x800 and an offset of (0, -100), cropping
				// top and bottom.
				float ratio = Math.max(contentsBounds.getSize().getWidth() / size[0],
						contentsBounds.getSize().getHeight() / size[1]);
				size[0] *= ratio;
				size[1] *= ratio;
			}
			return new Rect2(contentsBounds.getOrigin().getX() + (contentsBounds.getSize().getWidth() - size[0]) / 2,
					contentsBounds.getOrigin().getY() + (contentsBounds.getSize().getHeight() - size[1]) / 2,
					size[0], size[1]);
		case TopLeft:
			// Anchored modes keep the bitmap's pixel size and only choose the origin, taking half
			// the leftover space to center and all of it to align right or bottom.
			size = new float[] { image.getWidth(), image.getHeight() };
			return new Rect2(contentsBounds.getOrigin().getX(), contentsBounds.getOrigin().getY(),
					size[0], size[1]);
		case Top:
			size = new float[] { image.getWidth(), image.getHeight() };
			return new Rect2(contentsBounds.getOrigin().getX() + (contentsBounds.getSize().getWidth() - size[0]) / 2,
					contentsBounds.getOrigin().getY(),
					size[0], size[1]);
		case TopRight:
			size = new float[] { image.getWidth(), image.getHeight() };
			return new Rect2(contentsBounds.getOrigin().getX() + contentsBounds.getSize().getWidth() - size[0],
					contentsBounds.getOrigin().getY(),
					size[0], size[1]);

		case Left:
			size = new float[] { image.getWidth(), image.getHeight() };
			return new Rect2(contentsBounds.getOrigin().getX(),
					contentsBounds.getOrigin().getY() + (contentsBounds.getSize().getHeight() - size[1]) / 2,
					size[0], size[1]);
		case Center:
			size = new float[] { image.getWidth(), image.getHeight() };
			return new Rect2(contentsBounds.getOrigin().getX() + (contentsBounds.getSize().getWidth() - size[0]) / 2,
					contentsBounds.getOrigin().getY() + (contentsBounds.getSize().getHeight() - size[1]) / 2,
					size[0], size[1]);
		case Right:
			size = new float[] { image.getWidth(), image.getHeight() };
			return new Rect2(contentsBounds.getOrigin().getX() + contentsBounds.getSize().getWidth() - size[0],
					contentsBounds.getOrigin().getY() + (contentsBounds.getSize().getHeight() - size[1]) / 2,
					size[0], size[1]);

		case BottomLeft:
			size = new float[] { image.getWidth(), image.getHeight() };
			return new Rect2(contentsBounds.getOrigin().getX(),
					contentsBounds.getOrigin().getY() + contentsBounds.getSize().getHeight() - size[1],
					size[0], size[1]);
		case Bottom:
			size = new float[] { image.getWidth(), image.getHeight() };
			return new Rect2(contentsBounds.getOrigin().getX() + (contentsBounds.getSize().getWidth() - size[0]) / 2,
					contentsBounds.getOrigin().getY() + contentsBounds.getSize().getHeight() - size[1],
					size[0], size[1]);
		case BottomRight:
			size = new float[] { image.getWidth(), image.getHeight() };
			return new Rect2(contentsBounds.getOrigin().getX() + contentsBounds.getSize().getWidth() - size[0],
					contentsBounds.getOrigin().getY() + contentsBounds.getSize().getHeight() - size[1],
					size[0], size[1]);
		// Every constant is handled above; this branch behaves like Resize.
		default:
			return contentsBounds;
		}
	}
}
