/*
 * Records a bitmap with alpha, colour filter and transfer mode taken from a Paint, and replays it
 * into a rectangle through a shared filtering Paint.
 */
package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Xfermode;

import jp.co.sydatra.ebook.core.renderer.dummy.Paint;

public class MarkAttribute implements DrawAttribute {

    static private Paint sPaint;

    private Bitmap mBitmap;
    private Rect mRect;
    private int mAlpha;
    private Xfermode mXferMode;
    private ColorFilter mColorFilter;

    static {
        sPaint = new Paint();
        sPaint.setFilterBitmap(true);
        sPaint.setDither(true);
    }

    public MarkAttribute(Bitmap bmp, Rect rect, Paint paint) {

        mAlpha = 255;
        mBitmap = bmp;
        mRect  = rect;
        // Without a paint the mark draws fully opaque with no colour filter and default blending.
        if (paint != null) {
            mAlpha = paint.getAlpha();
            mColorFilter = paint.getColorFilter();
            mXferMode = paint.getXfermode();
        } else {
            mAlpha = 255;
            mColorFilter = null;
            mXferMode = null;
        }
    }

    public void draw(Canvas canvas) {
        // All three settings are set on every draw, null ones included, so a filter or mode from a
        // previous instance never carries over.
        sPaint.setAlpha(mAlpha);
        sPaint.setXfermode(mXferMode);
        sPaint.setColorFilter(mColorFilter);
        canvas.drawBitmap(mBitmap, null, mRect, sPaint);
    }

    /**
     * Recycles the bitmap, so dispose must follow the last draw.
     */
    public void dispose() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mRect  = null;
    }
}
