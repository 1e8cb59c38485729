/*
 * Records one circle to draw later: centre, radius and the colour, stroke width and style copied
 * from a Paint at construction, then replays them onto a Canvas with a Paint shared by all
 * instances.
 */
package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Canvas;
import android.graphics.PointF;

import jp.co.sydatra.ebook.core.renderer.dummy.Paint;

public class CircleAttribute implements DrawAttribute {

    /**
     * Reconfigured on every draw, so draws from different instances must not overlap in time.
     */
    static private Paint sPaint;

    private PointF mPoint;
    private float mRadius;
    private int mColor;
    private float mWidth;
    private android.graphics.Paint.Style mStyle;

    static {
        sPaint = new Paint();
        sPaint.setDither(true);
        sPaint.setAntiAlias(true);
    }

    /**
     * Only values are read from paint, so later changes to it do not affect this circle.
     */
    public CircleAttribute(float x, float y, float radius, Paint paint) {
        mPoint = new PointF();
        mRadius = 1.0f;
        mWidth = 1.0f;

        mPoint.set(x, y);
        mRadius = radius;
        mColor = paint.getColor();
        mWidth = paint.getStrokeWidth();
        mStyle = paint.getStyle();
    }

    public void draw(Canvas canvas) {
        sPaint.setColor(mColor);
        sPaint.setStrokeWidth(mWidth);
        sPaint.setStyle(mStyle);
        canvas.drawCircle(mPoint.x, mPoint.y, mRadius, sPaint);
    }

    /**
     * dispose must follow the last draw, since draw reads mPoint.
     */
    public void dispose() {
        mPoint = null;
        mStyle = null;
    }
}
