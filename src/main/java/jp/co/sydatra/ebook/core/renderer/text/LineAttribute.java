/*
 * Records a straight line segment with colour and stroke width from a Paint, and replays it with a
 * shared anti-aliased stroke Paint.
 */
package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Canvas;
import android.graphics.PointF;

import jp.co.sydatra.ebook.core.renderer.dummy.Paint;

public class LineAttribute implements DrawAttribute {

    static private Paint sPaint;

    private PointF mStart;
    private PointF mEnd;
    private int mColor;
    private float mWidth;

    static {
        sPaint = new Paint();
        sPaint.setAntiAlias(true);
        sPaint.setStyle(android.graphics.Paint.Style.STROKE);
    }

    /**
     * Endpoints are copied into new PointF objects and only colour and width are read from paint,
     * so later changes to either do not alter the line.
     */
    public LineAttribute(float startX, float startY, float endX, float endY, Paint paint) {
        mStart = new PointF();
        mEnd = new PointF();
        mWidth = 1.0f;

        mStart.set(startX, startY);
        mEnd.set(endX, endY);
        mColor = paint.getColor();
        mWidth = paint.getStrokeWidth();
    }

    public void draw(Canvas canvas) {
        sPaint.setColor(mColor);
        sPaint.setStrokeWidth(mWidth);
        canvas.drawLine(mStart.x, mStart.y, mEnd.x, mEnd.y, sPaint);
    }

    public void dispose() {
        mStart = null;
        mEnd = null;
    }
}
