/*
 * Records a rectangle outline with colour and stroke width from a Paint, and replays it with a
 * shared anti-aliased stroke Paint whose width is scaled by sScale.
 */
package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.sydatra.ebook.core.renderer.dummy.Paint;

public class StrokeAttribute implements DrawAttribute {

    static private Paint sPaint;
    /**
     * Multiplier on the stroke width at draw time; set only in the static block, to 1.0, so widths
     * are drawn as recorded.
     */
    static private float sScale;

    private Rect mRect;
    private int mColor;
    private float mWidth;

    static {
        sPaint = new Paint();
        sPaint.setAntiAlias(true);
        sPaint.setStyle(android.graphics.Paint.Style.STROKE);
        sScale = 1.0f;
    }

    public StrokeAttribute(Rect rect, Paint paint) {
        mRect = rect;
        mColor = paint.getColor();
        mWidth = paint.getStrokeWidth();
    }

    public void draw(Canvas canvas) {
        sPaint.setColor(mColor);
        sPaint.setStrokeWidth(mWidth);
        sPaint.setStrokeWidth(mWidth*sScale);
        canvas.drawRect(mRect, sPaint);
    }

    public void dispose() {
        mRect = null;
    }
}
