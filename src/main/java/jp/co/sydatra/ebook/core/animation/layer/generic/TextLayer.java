/*
 * Renders one line of text into a cached bitmap and draws that bitmap inside the layer's bounds
 * using the chosen alignments. Setters for text, typeface, colors and size set needsUpdate, which
 * rebuilds the bitmap on the next render. The alignment and clipping setters only request a
 * redisplay because they change placement, not pixels. All state is read and written under the
 * layer's lock, so a render never sees a half-applied change. Rendering first rebuilds the bitmap
 * if needed, then places it using the measured text bounds and font metrics.
 */
package jp.co.sydatra.ebook.core.animation.layer.generic;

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
import jp.co.sydatra.ebook.core.animation.AnimationLayer;
import jp.co.sydatra.opengl.resource.TextureImage;

/**
 * テキストレイヤークラスです。
 * レイヤーのboundsで指定した領域にテキストを描画します。
 */
public class TextLayer extends ShadowLayer {
	/** テキストの水平方向の配置 */
	public enum HorizontalAlignment {
		/** 左寄せします。 */
		Left,
		/** 中央揃えします。 */
		Center,
		/** 右寄せします。 */
		Right
	}
	
	/** テキストの垂直方向の配置 */
	public enum VerticalAlignment {
		/** 上端を揃えます。 */
		Top,
		/** 中央揃えします。 */
		Center,
		/** 下端を揃えます。 */
		Bottom,
		/**
		 * anchorPoint でベースラインになるようにします。
		 */
		BaselineOnAnchor
	}

	/** テキストを取得します。 */
	public String getText() {
		synchronized (this) {
			return this.text;
		}
	}

	/** テキストを設定します。 */
	public void setText(String text) {
		synchronized (this) {
			this.text = text;
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}

	/** 表示フォントを取得します。 */
	public Typeface getTypeface() {
		synchronized (this) {
			return this.typeface;
		}
	}

	/** 表示フォントを設定します。 */
	public void setTypeface(Typeface typeface) {
		synchronized (this) {
			this.typeface = typeface;
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}

	/** 前景色を取得します。 */
	public Color getForegroundColor() {
		synchronized (this) {
			// Returns the layer's own MutableColor typed as Color, not a copy.
			return this.foregroundColor;
		}
	}

	/** 前景色を設定します。 */
	public void setForegroundColor(Color color) {
		synchronized (this) {
			// Copies the values into the existing MutableColor instead of replacing the reference.
			this.foregroundColor.setValues(color);
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}

	/** 背景色を取得します。 */
	public Color getBackgroundColor() {
		synchronized (this) {
			return this.backgroundColor;
		}
	}

	/** 背景色を設定します。 */
	public void setBackgroundColor(Color color) {
		synchronized (this) {
			this.backgroundColor.setValues(color);
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}

	/** テキストサイズを取得します。 */
	public float getTextSize() {
		synchronized (this) {
			return this.textSize;
		}
	}

	/** テキストサイズを設定します。 */
	public void setTextSize(float textSize) {
		synchronized (this) {
			this.textSize = textSize;
			setNeedsUpdate();
			internalSetNeedsDisplay();
		}
	}
	
	/** 水平方向の配置を取得します。 */
	public HorizontalAlignment getHorizontalAlignment() {
		synchronized (this) {
			return this.horizontalAlignment;
		}
	}

	/** 水平方向の配置を設定します。 */
	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		// Placement is computed on every render, so the bitmap is not rebuilt.
		synchronized (this) {
			this.horizontalAlignment = horizontalAlignment;
			internalSetNeedsDisplay();
		}
	}

	/** 垂直方向の配置を取得します。 */
	public VerticalAlignment getVerticalAlignment() {
		synchronized (this) {
			return this.verticalAlignment;
		}
	}

	/** 垂直方向の配置を設定します。 */
	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		synchronized (this) {
			this.verticalAlignment = verticalAlignment;
			internalSetNeedsDisplay();
		}
	}

	/** テキストをレイヤーの範囲に収めるかどうかを取得します。 */
	public boolean clipsTextToBounds() {
		synchronized (this) {
			return this.clipsTextToBounds;
		}
	}

	/** テキストをレイヤーの範囲に収めるかどうかを設定します。 */
	public void setClipsTextToBounds(boolean value) {
		synchronized (this) {
			this.clipsTextToBounds = value;
			internalSetNeedsDisplay();
		}
	}

	/**
	 * コンテキストでレイヤーを描画します。
	 * @param context
	 * <br/>アニメーション環境です。
	 * @param renderingContext
	 * <br/>レイヤーの描画環境です。
	 */
	@Override
	protected void renderInContext(AnimationContext context, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext renderingContext) {
		synchronized (this) {
			if (needsUpdate) {
				if (text != null && text.length() > 0) {
					TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
					paint.setTypeface(typeface);
					paint.setColor(foregroundColor.toArgb32());
					paint.setTextSize(textSize);
					Rect bounds = new Rect();
					// Measures the tight ink bounds relative to the baseline origin, where top is
					// negative above the baseline. For example, left 1, top -12, right 41 and
					// bottom 4 give a 40x16 bitmap. Drawing at (-1, 12) puts the ink's top-left
					// corner at pixel (0,0).
					paint.getTextBounds(text, 0, text.length(), bounds);
					
					int width = bounds.width();
					int height = bounds.height();
					// Text with no ink, such as only spaces, measures zero, so any old bitmap is
					// released instead.
					if (width > 0 && height > 0) {
						Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						canvas.drawColor(backgroundColor.toArgb32());
						canvas.drawText(
							text,
							-bounds.left,
							-bounds.top,
							paint);
						textureImage.setImage(bitmap);
						// Keeps the ink's offset from the baseline together with the bitmap size
						// for placement below.
						textBounds.setValues(bounds.left, bounds.top, width, height);
						this.fontMetrics = paint.getFontMetrics();
					} else {
						if (textureImage.getImage() != null) {
							textureImage.release();
						}
					}
				} else {
					if (textureImage.getImage() != null) {
						textureImage.release();
					}
				}
				// Cleared even when no bitmap was made, so empty text is not measured again on
				// every frame.
				needsUpdate = false;
			}
			
			if (textureImage.getImage() != null) {
				Point2 textOrigin = textBounds.getOrigin();
				Size2 textSize = textBounds.getSize();

				AnimationLayer.AnimationProperty property = getAnimationProperty(context);
				Rect2 bounds = property.getBounds();
				Point2 boundsOrigin = bounds.getOrigin();
				Size2 boundsSize = bounds.getSize();
				float x = boundsOrigin.getX();
				float y = boundsOrigin.getY();
				// Center with bounds width 100 and text width 40 puts x 30 past the left edge.
				switch (horizontalAlignment) {
					case Left:
						x = boundsOrigin.getX();
						break;
					case Center:
						x = boundsOrigin.getX() +(boundsSize.getWidth() -textSize.getWidth()) /2.0f;
						break;
					case Right:
						x = boundsOrigin.getX() +boundsSize.getWidth() -textSize.getWidth();
						break;
				}
				// Each case first finds the baseline, then adds textOrigin.y (the ink's negative
				// top offset) to get the bitmap's top edge. For Top with metrics.top -15 and ink
				// top -12, y = originY + 15 - 12 = originY + 3. For BaselineOnAnchor with height
				// 50 and anchor y 0.5, the baseline is at originY + 25.
				switch (verticalAlignment) {
					case Top:
						y = boundsOrigin.getY() -fontMetrics.top +textOrigin.getY();
						break;
					case Center:
						y = boundsOrigin.getY() +(boundsSize.getHeight() -fontMetrics.bottom -fontMetrics.top) /2.0f +textOrigin.getY();
						break;
					case Bottom:
						y = boundsOrigin.getY() +boundsSize.getHeight() -fontMetrics.bottom +textOrigin.getY();
						break;
					case BaselineOnAnchor:
						y = boundsOrigin.getY() +boundsSize.getHeight() *property.getAnchorPoint().getY() +textOrigin.getY();
						break;
				}
				
				// Clips only while drawing this image. The finally block removes the clip even if
				// rendering throws.
				if (this.clipsTextToBounds) {
					renderingContext.setClipping(bounds);
					try {
						// The bitmap is drawn at its measured size, not stretched to the bounds.
						renderingContext.renderImage(textureImage, new Rect2(new Point2(x, y), textSize));
					} finally {
						renderingContext.clearClipping();
					}
				} else {
					renderingContext.renderImage(textureImage, new Rect2(new Point2(x, y), textSize));
				}
			}
		}
	}

	/**
	 * テキストを再度描画する必要があるかどうかを取得します。
	 * @return
	 * <br/>再度描画する必要がある場合 true を返し、同じ状態で描画が可能な場合 false を返します。
	 */
	protected boolean needsUpdate() {
		synchronized (this) {
			return this.needsUpdate;
		}
	}

	/**
	 * テキストが変更されたことを設定します。
	 */
	protected void setNeedsUpdate() {
		// Only sets the flag. The rebuild happens on the next renderInContext.
		synchronized (this) {
			this.needsUpdate = true;
		}
	}

	/**
	 * Holds the last rendered bitmap. It is replaced or released only inside renderInContext.
	 */
	private TextureImage textureImage = new TextureImage();
	private MutableRect2 textBounds = new MutableRect2();
	private String text = "";
	private Typeface typeface = Typeface.DEFAULT;
	private MutableColor foregroundColor = new MutableColor(Color.Black);
	private MutableColor backgroundColor = new MutableColor(Color.Clear);
	private float textSize = 16.0f;
	private HorizontalAlignment horizontalAlignment = HorizontalAlignment.Left;
	private VerticalAlignment verticalAlignment = VerticalAlignment.Top;
	private boolean clipsTextToBounds = false;
	/**
	 * Assigned together with the bitmap. Placement reads it only when the texture holds an image.
	 */
	private Paint.FontMetrics fontMetrics;
	
	/**
	 * Starts false with empty text, so nothing is drawn until a setter marks an update.
	 */
	private boolean needsUpdate = false;
}
