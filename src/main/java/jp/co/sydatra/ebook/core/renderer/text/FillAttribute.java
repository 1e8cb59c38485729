/*
 * Records a filled rectangle with a colour taken from a Paint and replays it with one shared
 * dithering Paint.
 */
package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.sydatra.ebook.core.renderer.dummy.Paint;

public final class FillAttribute implements DrawAttribute {

    static private Paint sPaint = new Paint(Paint.DITHER_FLAG);

    private Rect mRect;
    private int mColor;

    public FillAttribute(Rect rect, Paint paint) {
        // The Rect is kept by reference, so changing it later moves the fill.
        mRect = rect;
        mColor = paint.getColor();
    }

    public void draw(Canvas canvas) {
        sPaint.setColor(mColor);
        canvas.drawRect(mRect, sPaint);
    }

    public void dispose() {
        mRect = null;
    }
}
