/*
 * Draws a line of text diagonally over a bitmap decoded from a drawable resource and returns the
 * combined image. The constructor sets up the text paint once, and the setters can change it
 * before any create call. mTextCenter sets how far down the ribbon sits, as a fraction of the
 * image height.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * カバーにテキスト表示する
 */
@Deprecated
public class TextRibbonDrawer {

	private final Context mContext;
	private final TextPaint mTextPaint;
	private float mTextCenter;

	/**
	 * コンストラクタ
	 *
	 * 渡されたコンテキストのアプリケーションコンテキストを保持する
	 */
	public TextRibbonDrawer(Context context) {
		// Keeps the application context rather than the one passed in, so the drawer does not hold
		// on to a shorter-lived context.
		mContext = context.getApplicationContext();
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(0xffffffff);
		// The default size is 15 multiplied by DisplayUtil.getScaledDensity().
		mTextPaint.setTextSize(DisplayUtil.getScaledDensity() * 15.f);
		mTextPaint.setTypeface(Typeface.SANS_SERIF);
		mTextCenter = 0.66f;
	}

	/**
	 * 文字色を設定する
	 *
	 * @param color 文字色
	 */
	public void setTextColor(int color) {
		mTextPaint.setColor(color);
	}

	/**
	 * 文字の大きさを設定する
	 *
	 * @param size 文字サイズ
	 */
	public void setTextSize(float size) {
		mTextPaint.setTextSize(size);
	}

	/**
	 * 書体を設定する
	 *
	 * @param typeface 書体
	 */
	public void setTypeface(Typeface typeface) {
		mTextPaint.setTypeface(typeface);
	}

	/**
	 * Bitmapを作成する
	 *
	 * @param resId リソースID
	 * @param text 表示するテキスト
	 * @return 作成したアイテムのBitmap
	 */
	public Bitmap create(int resId, String text) {
		Bitmap base = BitmapFactory.decodeResource(mContext.getResources(), resId);
		Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
			Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(base, 0f, 0f, null);

		// 斜めの文字を書き込む
		canvas.save();
		// Rotates by -45 degrees about the top-left corner, so the text runs up and to the right.
		// A point (0, y) lands at about (0.71y, 0.71y): a 300-pixel-high image with the default
		// 0.66 gives y = 198 and a text centre near (140, 140).
		canvas.rotate(-45f);
		canvas.drawText(text, 0, bitmap.getHeight() * mTextCenter, mTextPaint);
		canvas.restore();
		return bitmap;
	}

	/**
	 * 文字の高さ
	 * @param textCenter 文字の高さ（倍率）
	 */
	public void setTextCenter(float textCenter) {
		this.mTextCenter = textCenter;
	}
}
