/*
 * Draws page shadows around this layer's animated bounds: rings that fade step by step outside the
 * frame, and gradient strips inside its left and right edges. Two bits of mShadowMode choose which
 * of these are drawn. setPageSize builds the gradient texture that the inner shade stretches.
 * renderInContext draws nothing until that texture has an image. The default mode 2 draws only the
 * outer drop shade.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.MutableColor;
import jp.co.sydatra.animation.graphics.MutableRect2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.opengl.resource.TextureImage;

/**
 * 影
 */
@Deprecated
public class ShadeLayer extends GenericLayer {
	/**
	 * ページ幅に対するシェードの幅の割合
	 */
	private static final float SHADE_WIDTH_SCALE = 0.05f;

	/**
	 * ページ幅
	 */
	private float mPageWidth = 0;

	/**
	 * シェード画像
	 */
	private TextureImage mShadeTextureImage = new TextureImage();

	/**
	 * 描画処理で使用するバッファ
	 */
	private final MutableRect2 mRectBuffer = new MutableRect2();

	/**
	 * 影描画フラグ（2: ドロップシェード、1: 内側のシェード）
	 */
	private int mShadowMode = 2;

	/**
	 * ページサイズを設定する
	 * @param pageWidth ページ幅
	 */
	public void setPageSize(final float pageWidth) {
		// Skips the rebuild when the width is unchanged; since mPageWidth starts at 0, a first
		// call with 0 also creates no image.
		if (pageWidth == mPageWidth) {
			return;
		}
		mPageWidth = pageWidth;

		// ページシェードのタイル画像を作る
		final Bitmap shadeBitmap = Bitmap.createBitmap(
				Math.round(pageWidth * SHADE_WIDTH_SCALE),
				(int)pageWidth,
				Bitmap.Config.ARGB_8888);
		// The bitmap above is round(width × 0.05) wide and (int)width tall; for example, 800 gives
		// 40×800. The gradient runs across its width from left to right.
		final GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] {0x17000000, 0x08000000, 0x00000000});
		gradientDrawable.setDither(true);
		final Canvas shadeCanvas = new Canvas(shadeBitmap);
		gradientDrawable.setBounds(0, 0, shadeCanvas.getWidth(), shadeCanvas.getHeight());
		gradientDrawable.draw(shadeCanvas);
		// Each change of width replaces the texture image.
		mShadeTextureImage.setImage(shadeBitmap);
	}

	/**
	 * 描画
	 */
	@Override
	protected void renderInContext(final AnimationContext context, final RenderingContext r) {
		// シェードのテクスチャが無い場合は、描画を行わない。
		if (mShadeTextureImage.getImage() == null) {
			return;
		}

		// Bit 2 selects the drop shade and bit 1 the inner shade; mode 3 draws both, and mode 0
		// draws neither.
		if ((mShadowMode & 2) != 0) {
			drawDropShade(context, r);
		}
		if ((mShadowMode & 1) != 0) {
			drawInnerShade(context, r);
		}
	}

	private void drawDropShade(final AnimationContext context, final RenderingContext r) {
		// The starting alpha is 128/255, about 0.50.
		final MutableColor shadeColor = new MutableColor(0, 0, 0, 128 / 255f * 1.0f);

		// ページのフレーム
		final Rect2 frame = getAnimationProperty(context).getBounds();

		// 外側 1px 繰り返す
		mRectBuffer.setValues(frame);

		// ページの外側に影を描画する
		final boolean previousReverse = r.isReverseClippingEnabled();
		try {
			r.setReverseClipping(true);
			r.andClipping(mRectBuffer);
			// Eight passes. Each pass fills the rectangle, adds it to the clip, grows it by 1 on
			// every side and multiplies alpha by 0.6, giving alphas of about 0.50, 0.30, 0.18,
			// 0.11, 0.07, 0.04, 0.02 and 0.01.
			for (int i = 0; i < 8; i++) {
				r.renderColor(shadeColor, mRectBuffer);
				r.orClipping(mRectBuffer);
				mRectBuffer.setValues(
						mRectBuffer.getOrigin().getX() - 1,
						mRectBuffer.getOrigin().getY() - 1,
						mRectBuffer.getSize().getWidth() + 2,
						mRectBuffer.getSize().getHeight() + 2);

				// 次のループ用にアルファ値を下げる
				shadeColor.setValues(
						shadeColor.getR(),
						shadeColor.getG(),
						shadeColor.getB(),
						shadeColor.getA() * 0.6f);
			}
		} finally {
			// Runs in finally, so the clip and the reverse flag are put back even if drawing
			// throws.
			r.clearClipping();
			r.setReverseClipping(previousReverse);
		}
	}

	private void drawInnerShade(final AnimationContext context, final RenderingContext r) {
		// The strips are clipped to the frame, so they cannot spill outside the page.
		final Rect2 frame = getAnimationProperty(context).getBounds();
		r.andClipping(frame);
		try {
			// 端の影を追加 (左)
			mRectBuffer.setValues(
					frame.getOrigin().getX(),
					frame.getOrigin().getY(),
					frame.getSize().getWidth() * SHADE_WIDTH_SCALE,
					frame.getSize().getHeight());
			// The left strip is 5% of the frame width and the full height, with the texture
			// stretched to fit.
			r.renderImage(mShadeTextureImage, mRectBuffer);

			// 端の影を追加 (右、左右反転)
			mRectBuffer.setValues(
					frame.getOrigin().getX() + frame.getSize().getWidth(),
					frame.getOrigin().getY(),
					-mRectBuffer.getSize().getWidth(),
					mRectBuffer.getSize().getHeight());
			// Starting at the right edge with a negative width mirrors the same texture, so the
			// right strip matches the left.
			r.renderImage(mShadeTextureImage, mRectBuffer);
		} finally {
			r.clearClipping();
		}
	}

	private void drawBookCover(final Canvas canvas, final RectF page,
			final int face) {
		canvas.save();

		final float coverWidth;
		{
			final float[] vec4 = new float[] {0, 0, 0, 1};
			final float scale = page.height() / vec4[3];
			coverWidth = vec4[2] * scale;
		}

		final RectF rect = new RectF();
		// Face 1 also mirrors about the page centre; any other face leaves rect empty, so the
		// white fill clips to nothing.
		switch (face) {
			case 1:
				// 左右反転の変換を追加
				canvas.scale(-1, 1, page.centerX(), page.centerY());
				rect.set(page);
				rect.left -= coverWidth;
				break;
			case 2:
				rect.set(page);
				rect.left -= coverWidth;
				break;
			default:
				break;
		}

		// クリップ領域を白で塗りつぶす
		canvas.clipRect(rect);
		canvas.drawColor(0xFFFFFFFF);
		canvas.restore();
	}

	public int getShadowMode() {
		return mShadowMode;
	}
	/**
	 * Only stores the bits; renderInContext reads them on every frame.
	 */
	public void setShadowMode(int shadowMode) {
		mShadowMode = shadowMode;
	}
}
