/*
 * Renders a cover thumbnail. It decodes a drawable resource as the background, optionally rescales
 * it to a set height, and draws it through a screen-mode colour filter. It then lays out the title
 * and the author name as centred, wrapped text blocks placed by fractional centre points. The
 * setters configure paints and layout fractions that create reads. create temporarily scales the
 * text sizes and restores them before returning. The paints and rects are instance fields that
 * create reuses, so concurrent create calls on one instance share them.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * カバー画像サムネイル生成処理
 */
public class PlainCoverThumbnailer {

    private final Context mContext;
    /**
     * Zero or less means create keeps the source image's own size.
     */
    private int mCoverHeight = 0;
    private final Paint mCoverPaint = new Paint();
    private final TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
    private final TextPaint mAuthorPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
    /**
     * Fractions of the output width and height at which each text block's centre is placed.
     */
    private final PointF mTitleCenter = new PointF();
    private final PointF mAuthorCenter = new PointF();
    /**
     * Fraction of the output width used as the wrap width of each text block.
     */
    private float mTitleRange;
    private float mAuthorRange;
    /**
     * Lines beyond these counts are clipped away rather than shortened.
     */
    private int mTitleMaxLines;
    private int mAuthorMaxLines;
    /**
     * Reused by every create call to map the whole source bitmap onto the whole output bitmap.
     */
    private final Rect mSrcRect = new Rect();
    private final Rect mDstRect = new Rect();

    public PlainCoverThumbnailer(Context context) {
        mContext = context.getApplicationContext();
        mTitlePaint.setTypeface(Typeface.SANS_SERIF);
        mAuthorPaint.setTypeface(Typeface.SANS_SERIF);
        mTitlePaint.setTextSize(50.0f);
        mAuthorPaint.setTextSize(30.0f);
        mTitleCenter.set(0.5f, 0.3f);
        mAuthorCenter.set(0.5f, 0.8f);
        mTitleRange = 0.85f;
        mAuthorRange = 0.8f;
        mTitleMaxLines = 3;
        mAuthorMaxLines = 1;
    }

    /**
     * カラーフィルタ設定<br>
     * 背景画像はカラーフィルタが適用された後に描画される
     *
     * @param filterColor フィルタ色
     */
    public void setFilterColor(int filterColor) {
        // SCREEN blends each channel as 1-(1-a)(1-b), so the background can only get lighter,
        // toward the filter colour.
        mCoverPaint.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SCREEN));
    }

    /**
     * タイトル文字色設定
     *
     * @param color 文字色
     */
    public void setTitleColor(int color) {
        mTitlePaint.setColor(color);
    }

    /**
     * 作者文字色設定
     *
     * @param color 文字色
     */
    public void setAuthorColor(int color) {
        mAuthorPaint.setColor(color);
    }

    /**
     * タイトル文字サイズ設定
     *
     * @param textSize 文字サイズ
     */
    public void setTitleTextSize(float textSize) {
        mTitlePaint.setTextSize(textSize);
    }

    /**
     * 作者文字サイズ設定
     *
     * @param textSize 文字サイズ
     */
    public void setAuthorTextSize(float textSize) {
        mAuthorPaint.setTextSize(textSize);
    }

    /**
     * タイトル文字タイプフェース設定
     *
     * @param tf タイプフェース
     */
    public void setTitleTypeface(Typeface tf) {
        mTitlePaint.setTypeface(tf);
    }

    /**
     * 作者文字タイプフェース設定
     *
     * @param tf タイプフェース
     */
    public void setAuthorTypeface(Typeface tf) {
        mAuthorPaint.setTypeface(tf);
    }

    /**
     * タイトル描画範囲中心座標設定
     *
     * @param x 座標比率 (0..1)
     * @param y 座標比率 (0..1)
     */
    public void setTitleCenter(float x, float y) {
        mTitleCenter.set(x, y);
    }

    /**
     * 作者描画範囲中心座標設定
     *
     * @param x 座標比率 (0..1)
     * @param y 座標比率 (0..1)
     */
    public void setAuthorCenter(float x, float y) {
        mAuthorCenter.set(x, y);
    }

    public void setTitleRange(float titleRange) {
        mTitleRange = titleRange;
    }

    public void setAuthorRange(float authorRange) {
        mAuthorRange = authorRange;
    }

    /**
     * 生成画像高さの設定
     * 設定値は生成画像高さであり、文字サイズなどはこの高さを元に指定すること。
     *
     * @param coverHeight 画像の高さ
     */
    public void setCoverHeight(int coverHeight) {
        // create multiplies the configured text sizes by coverHeight / source height, so sizes set
        // through the setters are scaled along with the image.
        mCoverHeight = coverHeight;
    }

    /**
     * 最大表示行数
     *
     * @param maxLines タイトルの最大表示行数
     */
    public void setTitleMaxLines(int maxLines) {
        mTitleMaxLines = maxLines;
    }

    public void setAuthorMaxLines(int maxLines) {
        mAuthorMaxLines = maxLines;
    }


    public Bitmap create(int resid, String title, String authorName) {

        // <background image>
        Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), resid);
        final Bitmap dst;
        final float titleTextSize = mTitlePaint.getTextSize();
        final float authorTextSize = mAuthorPaint.getTextSize();
        if (mCoverHeight > 0) {
            // Example: a 400x600 source with coverHeight 300 gives r = 0.5, a 200x300 output, and
            // a title size of 50 drawn as 25.
            float r = (float) mCoverHeight / src.getHeight();
            dst = Bitmap.createBitmap((int) (src.getWidth() * r), mCoverHeight, Bitmap.Config.ARGB_8888);
            mTitlePaint.setTextSize(mTitlePaint.getTextSize() * r);
            mAuthorPaint.setTextSize(mAuthorPaint.getTextSize() * r);
        } else {
            dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(dst);
        mSrcRect.set(0, 0, src.getWidth(), src.getHeight());
        mDstRect.set(0, 0, dst.getWidth(), dst.getHeight());
        // The destination rect covers the whole output, so the source is stretched to fill it
        // through the colour filter.
        c.drawBitmap(src, mSrcRect, mDstRect, mCoverPaint);

        // <title>
        if (title != null) {
            float tw = dst.getWidth() * mTitleRange;
            StaticLayout layout = createStaticLayout(title, mTitlePaint, tw, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            // Visible height when lines overflow assumes equal line heights and uses integer
            // division. Example: 5 lines totalling 301 px with max 3 gives 3*301/5 = 180.
            float oh = layout.getLineCount() > mTitleMaxLines ? mTitleMaxLines * layout.getHeight() / layout.getLineCount() : layout.getHeight();
            // Centres the wrap width on the centre x. Example: width 200, centre 0.5, range 0.85
            // gives left = 200*0.075 = 15.
            float left = dst.getWidth() * (mTitleCenter.x - mTitleRange / 2);
            // Centres only the visible part (oh) vertically on the centre y, not the full layout.
            float top = dst.getHeight() * mTitleCenter.y - oh / 2;
            c.save();
            c.translate(left, top);
            // Clip is in translated coordinates: horizontally from the bitmap's left edge,
            // vertically 0..oh, which hides the lines past the maximum.
            c.clipRect(-left, 0, dst.getWidth(), oh);
            layout.draw(c);
            c.restore();
        }

        // <author>
        if (authorName != null) {
            float ow = dst.getWidth() * mAuthorRange;
            StaticLayout layout = createStaticLayout(authorName, mAuthorPaint, ow, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            float oh = layout.getLineCount() > mAuthorMaxLines ? mAuthorMaxLines * layout.getHeight() / layout.getLineCount() : layout.getHeight();
            float left = dst.getWidth() * (mAuthorCenter.x - mAuthorRange / 2);
            float top = dst.getHeight() * mAuthorCenter.y - oh / 2;
            c.save();
            c.translate(left, top);
            c.clipRect(-left, 0, dst.getWidth(), oh);
            layout.draw(c);
            c.restore();
        }

        // Restores the unscaled sizes so repeated create calls do not compound the scale factor.
        mTitlePaint.setTextSize(titleTextSize);
        mAuthorPaint.setTextSize(authorTextSize);
        return dst;
    }

    // 指定幅・配置・行間で StaticLayout を生成する
    private StaticLayout createStaticLayout(String text, TextPaint paint, float w, Layout.Alignment alignment, float spacingmult, float spacingadd, boolean includepad) {
        // StaticLayout.Builder.setLineSpacing takes (add, mult), the reverse of this helper's
        // parameter order. The width is truncated to int.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, (int) w)
                .setAlignment(alignment)
                .setLineSpacing(spacingadd, spacingmult)
                .setIncludePad(includepad)
                .build();
    }
}
