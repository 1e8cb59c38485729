/*
 * Draws subclass content from renderInCanvas. With a Canvas context it draws straight into that
 * canvas on every pass. With any other context it caches the drawing in a bitmap held by a
 * TextureImage and redraws only when the bitmap is created, resized, or flagged by setNeedsUpdate,
 * then passes the texture to renderImage. needsUpdate can be set on one thread and cleared during
 * rendering, so both sides lock on this.
 */
package jp.co.sydatra.ebook.core.animation.layer.generic;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.opengl.resource.TextureImage;

public abstract class CanvasLayer extends ShadowLayer {

	private TextureImage textureImage = new TextureImage();
	private boolean needsUpdate = false;

	public CanvasLayer() {
		super();
	}

	@Override
	protected void renderInContext(AnimationContext context, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext renderContext) {
		if (renderContext instanceof CanvasRenderingContext) {
			CanvasRenderingContext canvasRenderContext = (CanvasRenderingContext) renderContext;

			renderInCanvasContext(context, canvasRenderContext);
		} else {
			renderInGenericContext(context, renderContext);
		}
	}

	/**
	 * The bitmap size follows the stored bounds from getBounds, while the final draw uses the
	 * animated bounds for the context.
	 */
	private void renderInGenericContext(AnimationContext context, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext renderContext) {
		Rect2 bounds = getBounds();
		Size2 boundsSize = bounds.getSize();
		float boundsWidth = boundsSize.getWidth();
		float boundsHeight = boundsSize.getHeight();

		Bitmap canvasImage = textureImage.getImage();
		Bitmap deletableImage = null;
		Bitmap newCanvasImage = null;

		if (canvasImage == null) {
			if ((boundsWidth > 0) && (boundsHeight > 0)) {
				// The dimensions are truncated to int, so bounds of 100.7 x 50.2 give a 100x50
				// bitmap.
				newCanvasImage = Bitmap.createBitmap((int) boundsWidth, (int) boundsHeight, Bitmap.Config.ARGB_8888);
			}
		} else {
			int canvasWidth = canvasImage.getWidth();
			int canvasHeight = canvasImage.getHeight();
			// The sizes are compared after the same truncation, so a width of 100.7 matches an
			// existing 100-pixel bitmap and it is reused.
			if ((canvasWidth == (int) boundsWidth) && (canvasHeight == (int) boundsHeight)) {
				synchronized (this) {
					if (needsUpdate) {
						// The flag is cleared before drawing, so a setNeedsUpdate that arrives
						// during the draw stays set for the next pass.
						needsUpdate = false;

						newCanvasImage = canvasImage;
					}
				}
			} else {
				if ((boundsWidth > 0) && (boundsHeight > 0)) {
					// The old bitmap is recycled only after the new one has been installed in the
					// texture.
					deletableImage = canvasImage;
					newCanvasImage = Bitmap.createBitmap((int) boundsWidth, (int) boundsHeight, Bitmap.Config.ARGB_8888);
				} else {
					// For a zero or negative size the cached bitmap is dropped, and nothing is
					// rendered below.
					textureImage.setImage(null);

					canvasImage.recycle();
				}
			}
		}

		if (newCanvasImage != null) {
			// Clearing is needed because a reused bitmap still holds the previous drawing.
			newCanvasImage.eraseColor(Color.Clear.toArgb32());
			Point2 boundsOrigin = bounds.getOrigin();

			Canvas canvas = new Canvas(newCanvasImage);
			// This translation maps the bounds origin to bitmap pixel (0,0).
			canvas.translate(-boundsOrigin.getX(), -boundsOrigin.getY());

			renderInCanvas(canvas);

			textureImage.setImage(newCanvasImage);

			if (deletableImage != null) {
				deletableImage.recycle();
			}

			textureImage.updateImage();
		}

		Bitmap image = textureImage.getImage();
		if (image != null) {
			AnimationProperty property = getAnimationProperty(context);
			renderContext.renderImage(textureImage, property.getBounds());
		}
	}

	private void renderInCanvasContext(AnimationContext context, CanvasRenderingContext renderContext) {
		Canvas canvas = renderContext.getCanvas();
		renderInCanvas(canvas);
	}

	public boolean needsUpdate() {
		synchronized (this) {
			return needsUpdate;
		}
	}

	/**
	 * The flag only matters on the non-Canvas path; the Canvas path redraws every time regardless.
	 */
	public void setNeedsUpdate() {
		synchronized (this) {
			needsUpdate = true;
		}
	}

	protected abstract void renderInCanvas(Canvas canvas);
}
