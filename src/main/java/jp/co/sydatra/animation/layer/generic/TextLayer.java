/*
 * Text layer that rasterises its string into a bitmap and draws that bitmap inside the layer's
 * animated bounds, aligned horizontally and vertically. Every field is guarded by the instance
 * lock. Setters for text, typeface, colours and size set needsUpdate so the next renderInContext
 * rebuilds the bitmap. Alignment and clipping setters only request a redisplay, since placement is
 * recomputed on each render. renderInContext rebuilds the bitmap only when flagged, keeps the ink
 * bounds and font metrics, then positions and draws the texture image, clipped to the frame when
 * requested.
 */
package jp.co.sydatra.animation.layer.generic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.MutableColor;
import jp.co.sydatra.animation.graphics.MutableRect2;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.opengl.resource.TextureImage;

public class TextLayer extends ShadowLayer {
	public enum HorizontalAlignment {
		Left,
		Center,
		Right
	}

	public enum VerticalAlignment {
		Top,
		Center,
		Bottom,
		BaselineOnAnchor
	}

	private TextureImage textureImage = new TextureImage();
	/**
	 * Ink bounds relative to the baseline origin: the origin holds the left and top offsets, where
	 * top is negative above the baseline, and the size holds width and height.
	 */
	private MutableRect2 textBounds = new MutableRect2();
	private String text = "";
	private Typeface typeface = Typeface.DEFAULT;
	private MutableColor foregroundColor = new MutableColor(Color.Black);
	private MutableColor backgroundColor = new MutableColor(Color.Clear);
	private float textSize = 16.f;
	/**
	 * Set only when a bitmap is built; it is read only while textureImage holds an image, so it is
	 * never read while still null.
	 */
	private Paint.FontMetrics fontMetrics;
	private HorizontalAlignment horizontalAlignment = TextLayer.HorizontalAlignment.Left;
	private VerticalAlignment verticalAlignment = TextLayer.VerticalAlignment.Top;
	private boolean clipsTextToBounds = false;
	private boolean needsUpdate = false;

	public String getText() {
		synchronized (this) {
			return text;
		}
	}

	public void setText(String text) {
		synchronized (this) {
			this.text = text;
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}

	public Typeface getTypeface() {
		synchronized (this) {
			return typeface;
		}
	}

	public void setTypeface(Typeface typeface) {
		synchronized (this) {
			this.typeface = typeface;
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}

	public Color getForegroundColor() {
		synchronized (this) {
			return foregroundColor;
		}
	}

	public void setForegroundColor(Color color) {
		synchronized (this) {
			foregroundColor.setValues(color);
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}

	public Color getBackgroundColor() {
		synchronized (this) {
			return backgroundColor;
		}
	}

	public void setBackgroundColor(Color color) {
		synchronized (this) {
			backgroundColor.setValues(color);
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}

	public float getTextSize() {
		synchronized (this) {
			return textSize;
		}
	}

	public void setTextSize(float textSize) {
		synchronized (this) {
			this.textSize = textSize;
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}

	public HorizontalAlignment getHorizontalAlignment() {
		synchronized (this) {
			return horizontalAlignment;
		}
	}

	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		synchronized (this) {
			this.horizontalAlignment = horizontalAlignment;
			internalSetNeedsDisplay();
		}
	}

	public VerticalAlignment getVerticalAlignment() {
		synchronized (this) {
			return verticalAlignment;
		}
	}

	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		synchronized (this) {
			this.verticalAlignment = verticalAlignment;
			internalSetNeedsDisplay();
		}
	}

	public boolean clipsTextToBounds() {
		synchronized (this) {
			return clipsTextToBounds;
		}
	}

	public void setClipsTextToBounds(boolean clipsTextToBounds) {
		synchronized (this) {
			this.clipsTextToBounds = clipsTextToBounds;
			internalSetNeedsDisplay();
		}
	}

	@Override
	protected void renderInContext(AnimationContext animationContext,
			GenericLayer.RenderingContext context) {
		synchronized (this) {
			// Rebuilds the bitmap only when a content property changed; empty or null text, or
			// text with zero-sized ink bounds such as only spaces, releases any previous image so
			// nothing is drawn.
			if (needsUpdate) {
				if (text != null && text.length() > 0) {
					TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
					textPaint.setTypeface(typeface);
					textPaint.setColor(foregroundColor.toArgb32());
					textPaint.setTextSize(textSize);
					Rect bounds = new Rect();
					textPaint.getTextBounds(text, 0, text.length(), bounds);
					final int width = bounds.width();
					final int height = bounds.height();
					if (width > 0 && height > 0) {
						Bitmap textBitmap = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(textBitmap);
						canvas.drawColor(backgroundColor.toArgb32());
						// Drawing at (-left, -top) puts the ink box at the bitmap's corner; for
						// bounds.top = -12 the baseline lands at y = 12.
						canvas.drawText(text, -bounds.left, -bounds.top, textPaint);
						textureImage.setImage(textBitmap);
						textBounds.setValues(
								bounds.left,
								bounds.top,
								width,
								height);
						fontMetrics = textPaint.getFontMetrics();
					} else if (textureImage.getImage() != null) {
						textureImage.release();
					}
				} else if (textureImage.getImage() != null) {
					textureImage.release();
				}
				needsUpdate = false;
			}
			if (textureImage.getImage() != null) {
				Point2 origin = textBounds.getOrigin();
				Size2 size = textBounds.getSize();
				DefaultPropertyAnimationLayer.AnimationProperty property = getAnimationProperty(animationContext);
				Rect2 frame = property.getBounds();
				Point2 etcOrigin = frame.getOrigin();
				Size2 etcSize = frame.getSize();

				final float x;
				switch (horizontalAlignment) {
				case Center:
					x = etcOrigin.getX() + (etcSize.getWidth() - size.getWidth()) / 2.f;
					break;
				case Right:
					x = etcOrigin.getX() + etcSize.getWidth() - size.getWidth();
					break;
				case Left:
				default:
					x = etcOrigin.getX();
					break;
				}
				final float y;
				switch (verticalAlignment) {
				case Top:
					// Top: the baseline sits -fontMetrics.top below the frame top, and adding
					// origin.getY() moves up to the ink top. With frame y 0, top -15 and
					// bounds.top -12, the image starts at y 3.
					y = etcOrigin.getY() - fontMetrics.top + origin.getY();
					break;
				case Center:
					// Center: places the baseline so the span from fontMetrics.top to bottom is
					// centred. With height 40, top -15 and bottom 4, the baseline is at (40 - 4 +
					// 15) / 2 = 25.5, and the line box spans 10.5..29.5 around 20.
					y = etcOrigin.getY() + (etcSize.getHeight() -
							fontMetrics.bottom - fontMetrics.top) / 2.f + origin.getY();
					break;
				case Bottom:
					y = etcOrigin.getY() + etcSize.getHeight() -
							fontMetrics.bottom + origin.getY();
					break;
				case BaselineOnAnchor:
					// BaselineOnAnchor: the baseline sits at the anchor point's fraction of the
					// frame height, so an anchor y of 0.5 puts it mid-frame.
					y = etcOrigin.getY() + etcSize.getHeight() *
							property.getAnchorPoint().getY() + origin.getY();
					break;
				default:
					y = etcOrigin.getY() - fontMetrics.top + origin.getY();
					break;
				}
				// When clipping, clearClipping runs in finally so a failing draw cannot leave the
				// clip applied to later layers.
				if (clipsTextToBounds) {
					context.setClipping(frame);
					try {
						context.renderImage(textureImage,
								new Rect2(new Point2(x, y), size));
					} finally {
						context.clearClipping();
					}
				} else {
					context.renderImage(textureImage,
							new Rect2(new Point2(x, y), size));
				}
			}
		}
	}

	protected boolean needsUpdate() {
		synchronized (this) {
			return needsUpdate;
		}
	}

	/**
	 * Only raises the flag; renderInContext clears it after rebuilding, and the caller still has
	 * to request a redisplay for a render to happen.
	 */
	protected void setNeedsUpdate() {
		synchronized (this) {
			needsUpdate = true;
		}
	}
}
