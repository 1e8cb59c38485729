/*
 * Draws a round badge around the canvas origin, not around the layer's bounds: a filled circle, an
 * outline ring on top of it and a centered label. The setters only change the three Paint objects
 * or store the radius and text, so each change shows up at the next render.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import jp.co.sydatra.ebook.animation.AnimationLayer;

public class BadgeLayer extends AnimationLayer {

    /**
     * Fill paint for the disc. It starts transparent, so only the ring and the label show until a
     * background color is set.
     */
    private final Paint   badgePaint = new Paint();
    private final Paint   edgePaint  = new Paint();
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);

    /**
     * Not tied to the text size, so a long label can spill past the circle.
     */
    private float         radius     = 20.0f;

    private String        text;

    public BadgeLayer(){
        super();
        badgePaint.setStyle(Paint.Style.FILL);
        edgePaint.setStyle(Paint.Style.STROKE);
        badgePaint.setColor(Color.TRANSPARENT);
        edgePaint.setColor(Color.WHITE);
        edgePaint.setStrokeWidth(3.0f);

        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(20.0f);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setBadgeBackgroundColor(int color){
        this.badgePaint.setColor(color);
    }

    public void setBadgeEdgeColor(int color){
        this.edgePaint.setColor(color);
    }

    public void setBadgeEdgeWidth(float width){
        this.edgePaint.setStrokeWidth(width);
    }

    public Typeface getTypeface(){
        return this.textPaint.getTypeface();
    }

    public void setTypeface(Typeface typeface){
        this.textPaint.setTypeface(typeface);
    }

    public float getTextSize(){
        return this.textPaint.getTextSize();
    }

    public void setTextSize(float size){
        this.textPaint.setTextSize(size);
    }

    public int getTextColor(){
        return this.textPaint.getColor();
    }

    public void setTextColor(int color){
        this.textPaint.setColor(color);
    }

    /**
     * Nothing is drawn when the text is null or empty, so clearing the text hides the whole badge.
     * The ring is stroked after the fill so the fill cannot cover it. CENTER alignment centers the
     * label horizontally on the origin, but y 0 is its baseline, so the glyphs sit above the
     * circle's center.
     */
    @Override
    protected void render(Canvas canvas) {
        if(this.text != null && this.text.length() > 0){
            canvas.drawCircle(0, 0, this.radius, this.badgePaint);
            canvas.drawCircle(0, 0, this.radius, this.edgePaint);
            canvas.drawText(text, 0, 0, textPaint);
        }
    }

    public void setBadgeRadius(float radius){
        this.radius = radius;
    }

    public void setText(String text){
        this.text = text;
    }
}
