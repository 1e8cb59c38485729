/*
 * Records a bitmap to be scaled into a target rectangle with an alpha taken from a Paint, and
 * draws it through a shared filtering, dithering Paint.
 */
package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.sydatra.ebook.core.renderer.dummy.Paint;

public class ImageAttribute implements DrawAttribute {

    static private Paint sPaint;

    private Bitmap mBitmap;
    private Rect mRect;
    private int mAlpha;

    static {
        sPaint = new Paint();
        sPaint.setFilterBitmap(true);
        sPaint.setDither(true);
    }

    /**
     * Holds only an area: draw does nothing without a bitmap, while getRect still returns the
     * rectangle.
     */
    public ImageAttribute(Rect rect) {
        mAlpha = 255;
        mBitmap = null;
        mRect  = rect;
    }

    public ImageAttribute(Bitmap bmp, Rect rect, Paint paint) {

        mAlpha = 255;
        mBitmap = bmp;
        mRect  = rect;
        // A null paint leaves alpha at 255, fully opaque.
        if (paint != null) {
            mAlpha = paint.getAlpha();
        }
    }

    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            sPaint.setAlpha(mAlpha);
            canvas.drawBitmap(mBitmap, null, mRect, sPaint);
        }
    }

    /**
     * Recycles the bitmap, so it must not be shared with anything that still draws it.
     */
    public void dispose() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mRect  = null;
    }

    public Rect getRect() {
        return mRect;
    }
}
