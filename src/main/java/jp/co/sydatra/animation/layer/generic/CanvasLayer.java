/*
 * Base for layers that draw with Android Canvas calls. When the rendering context is
 * canvas-backed, the subclass draws straight into that canvas. Otherwise the layer draws into an
 * offscreen ARGB bitmap the size of its bounds, keeps it in a TextureImage and passes that to the
 * context as an image. The bitmap is redrawn only when it is created, when the bounds size
 * changes, or after setNeedsUpdate; the flag is guarded by the instance lock, so it can be set
 * from another thread.
 */
package jp.co.sydatra.animation.layer.generic;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.opengl.resource.TextureImage;

public abstract class CanvasLayer extends ShadowLayer {

	private TextureImage textureImage = new TextureImage();
	/**
	 * Set by setNeedsUpdate and cleared when renderInGenericContext redraws the existing bitmap.
	 */
	private boolean needsUpdate = false;
	
	@Override
	protected void renderInContext(AnimationContext animationContext, RenderingContext context) {
		if(context instanceof CanvasRenderingContext) {
			renderInCanvasContext(animationContext, (CanvasRenderingContext)context);
		}
		else {
			renderInGenericContext(animationContext, context);
		}
	}

	private void renderInGenericContext(AnimationContext animationContext,
			RenderingContext context) {
		DefaultPropertyAnimationLayer.AnimationProperty property = getAnimationProperty(animationContext);
		Rect2 rect = property.getBounds();		
		Size2 size = rect.getSize();
		// The cast truncates, so a width of 99.7 becomes a 99 pixel bitmap.
		int width = (int)size.getWidth();
		int height = (int)size.getHeight();

		Bitmap bitmap = textureImage.getImage();
		Bitmap newBitmap = null;
		// With no bitmap yet, one is created only for a positive size; otherwise nothing is drawn.
		if(bitmap == null) {
			if(width > 0 && height > 0) {
				newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
		}
		else {
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			
			if(bw == width && bh == height) {
				synchronized (this) {
					if(needsUpdate) {
						// Same size with an update pending: the current bitmap is redrawn in
						// place, and nulling bitmap keeps it from being recycled below.
						newBitmap = bitmap;
						bitmap = null;
						
						needsUpdate = false;
					}
				}
			}
			else if(width > 0 && height > 0) {
				newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			else {
				// The size has fallen to zero or below, so the image is released and its bitmap
				// recycled, and nothing is drawn this pass.
				textureImage.setImage(null);
				bitmap.recycle();
			}
		}

		if(newBitmap != null) {
			newBitmap.eraseColor(Color.Clear.toArgb32());

			Point2 origin = rect.getOrigin();
			Canvas canvas = new Canvas(newBitmap);
			// Shifts drawing so the bounds origin lands on bitmap pixel (0, 0).
			canvas.translate(-origin.getX(), -origin.getY());
			
			renderInCanvas(animationContext, canvas);

			// The new image is set before the old bitmap is recycled, so the texture never points
			// to a recycled bitmap.
			textureImage.setImage(newBitmap);
			if(bitmap != null) {
				bitmap.recycle();
			}

			textureImage.updateImage();
		}
		
		if(textureImage.getImage() != null) {
			context.renderImage(textureImage, property.getBounds());
		}
		
	}

	private void renderInCanvasContext(AnimationContext animationContext,
			CanvasRenderingContext context) {
		renderInCanvas(animationContext, context.getCanvas());
	}
	
	public boolean needsUpdate() {
		synchronized (this) {
			return needsUpdate;
		}
	}

	public void setNeedsUpdate() {
		synchronized (this) {
			this.needsUpdate = true;
		}
	}

	protected abstract void renderInCanvas(AnimationContext animationContext, Canvas canvas);
	
}
