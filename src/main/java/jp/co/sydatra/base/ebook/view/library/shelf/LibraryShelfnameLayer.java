/*
 * Draws a shelf-name strip from three sublayers (a gradient shadow, a background drawable and a
 * text label) and adds a separator line in render. Width and tray height are kept in fields and
 * copied into sublayer bounds. setWidth and setTrayHeight should therefore run before
 * setBackgroundImage, which reads both values. Whether the shadow is visible is recorded only by
 * whether its layer is attached.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.library.layer.DrawableLayer;
import jp.co.sydatra.base.ebook.view.library.layer.LinearGradientLayer;
import jp.co.sydatra.base.ebook.view.library.layer.TextLayer;
import jp.co.sydatra.ebook.animation.AnimationLayer;

/**
 * 本棚の名前と背景を描画するレイヤークラス.
 */
public class LibraryShelfnameLayer extends AnimationLayer {
	/**
	 * Static, so one gradient is shared by every instance; it runs from y 0 to 100 with CLAMP,
	 * matching the fixed shadow height of 100 set in setWidth.
	 */
	private static final LinearGradient staticGradient = new LinearGradient(0f, 0f, 0f, 100f,
	        LibraryBookShelf.SHADOW_ABOVE_COLOR, LibraryBookShelf.SHADOW_BELOW_COLOR, Shader.TileMode.CLAMP);

	private final LinearGradientLayer shadowLayer;
	private final DrawableLayer backImageLayer;
	private final TextLayer textLayer;
	private final Paint linePaint;
	/**
	 * Scratch array that setWidth uses to read and rewrite sublayer bounds; index 2 is the width
	 * and index 3 the height.
	 */
	private final float[] workBuffer = new float[] { 0, 0, 0, 0 };

	private float width;
	private float trayHeight;

	public LibraryShelfnameLayer() {
		shadowLayer = new LinearGradientLayer();
		shadowLayer.setAnchorPoint(0.0f, 0.0f, 0.0f);
		shadowLayer.setPosition(0.0f, 0.0f, 0.0f);
		shadowLayer.setGradient(staticGradient);
		addSublayer(shadowLayer);

		backImageLayer = new DrawableLayer();
		backImageLayer.setAnchorPoint(0, 1.0f, 0);
		addSublayer(backImageLayer);

		textLayer = new TextLayer();
		textLayer.setAnchorPoint(0, 1.0f, 0);
		textLayer.setTypeface(Typeface.DEFAULT_BOLD);
		textLayer.setTextSize(20.0f);
		textLayer.setTextColor(Color.GRAY);
		textLayer.setHorizontalAlignment(TextLayer.HorizontalAlignment.Left);
		textLayer.setVerticalAlignment(TextLayer.VerticalAlignment.Center);
		addSublayer(textLayer);

		linePaint = new Paint();
		linePaint.setColor(Color.argb(51, 255, 255, 255));
		linePaint.setStrokeWidth(2);

		width = 0;
		// Default tray height, kept until setTrayHeight is called.
		trayHeight = 32.0f;
	}

	/**
	 * 本棚の名前を取得します。
	 * @return 本棚の名前を取得します。
	 */
	public String getShelfname() {
		return textLayer.getText();
	}

	/**
	 * 本棚の名前を設定します。
	 * @param shelfname 本棚の名前
	 */
	public void setShelfname(String shelfname) {
		// When the simple-bookshelf flag is set, the name is ignored and the label keeps its
		// previous text.
		if (!HyBookDefine.SIMPLE_BOOKSHELF) {
			textLayer.setText(shelfname);
		}
	}

	/**
	 * 本棚の名前の色を取得します。
	 * @return 本棚の名前の色
	 */
	public int getShelfNameColor() {
		return textLayer.getTextColor();
	}

	/**
	 * 本棚の名前の色を設定します。
	 * @param color 色
	 */
	public void setShelfNameColor(int color) {
		textLayer.setTextColor(color);
	}

	/**
	 * @param shadowVisible the shadowVisible to set
	 */
	public void setShadowVisible(boolean shadowVisible) {
		if (shadowVisible == true) {
			// Only re-attaches when detached, so repeated true calls do not add the shadow twice.
			if (shadowLayer.getSuperlayer() == null) {
				addSublayer(shadowLayer);
			}
		} else {
			shadowLayer.removeFromSuperlayer();
		}
	}

	/**
	 * 影の表示状態を取得します。
	 * @return 影を表示しているか
	 */
	public boolean isShadowVisible() {
		return shadowLayer.getSuperlayer() != null;
	}

	/**
	 * 背景画像を設定します。
	 * @param image 背景画像
	 */
	public void setBackgroundImage(Drawable image) {
		if (image != null) {
			backImageLayer.setDrawable(image);
			// Bounds take the width and trayHeight current at this call; a later setTrayHeight
			// does not resize them.
			backImageLayer.setBounds(0, 0, width, trayHeight);
		} else {
			backImageLayer.setDrawable(null);
			// After clearing, the height stays 0 even if setWidth runs later, because setWidth
			// replaces only index 2.
			backImageLayer.setBounds(0, 0, 0, 0);
		}
	}

	/**
	 * 背景画像を取得します。
	 * @return 背景画像
	 */
	public Drawable getBackgroundImage() {
		return backImageLayer.getDrawable();
	}

	/**
	 * 幅を設定します。
	 * @param width 幅
	 */
	public void setWidth(float width) {
		this.width = width;

		// Reads the existing bounds so that only the width changes and the other values survive.
		backImageLayer.getBounds(workBuffer);
		workBuffer[2] = width;
		backImageLayer.setBounds(workBuffer);

		shadowLayer.getBounds(workBuffer);
		workBuffer[2] = width;
		workBuffer[3] = 100;
		shadowLayer.setBounds(workBuffer);
	}

	/**
	 * トレイの高さを設定します。
	 * @param trayHeight トレイの高さ
	 */
	public void setTrayHeight(float trayHeight) {
		this.trayHeight = trayHeight;
		// Text size and line stroke scale with the tray; for example, a height of 40 gives size 28
		// and stroke 2.
		textLayer.setTextSize(trayHeight * 0.7f);
		linePaint.setStrokeWidth(trayHeight * 0.05f);
		textLayer.setBounds(0, 0, 0, this.trayHeight);
		textLayer.setPosition(5.0f, 0, 0);
	}

	/**
	 * セクションの線の色を設定します。
	 * @param color 色
	 */
	public void setSectionLine(int color) {
		linePaint.setColor(color);
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.ebook.animation.AnimationLayer#render(android.graphics.Canvas)
	 */
	@Override public void render(Canvas canvas) {
		super.render(canvas);
		// The line is drawn trayHeight above the layer origin across the full width; while width
		// is 0 it has zero length.
		canvas.drawLine(0, -trayHeight, width, -trayHeight, linePaint);
	}

	/**
	 * トレイの高さを取得します。
	 * @return トレイの高さ
	 */
	public float getTrayHeight() {
		return trayHeight;
	}
}
