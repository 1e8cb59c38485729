/*
 * Wraps a string into lines with StaticLayout and draws them. Most setters change the text, width
 * or TextPaint and then call relayout, which rebuilds the layout from scratch; render and
 * getHeight only read the last layout built. The nested Builder instead writes fields directly and
 * lays out once in build, which avoids a rebuild for each setter.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import jp.co.sydatra.ebook.animation.AnimationLayer;

public class MultilineTextLayer extends AnimationLayer {

    /**
     * Null whenever the text is null or the width is not positive; render then draws nothing and
     * getHeight returns 0.
     */
    private StaticLayout textLayout;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);

    private String text  = null;
    private int    width = 0;
    /**
     * A multiplier on the font's line height, not extra pixels; 1 keeps normal spacing.
     */
    private float  lineSpacing = 1;

    public MultilineTextLayer() {
    }

    public void setWidth(int width){
        this.width = width;
        relayout();
    }

    public int getHeight(){
        return this.textLayout != null ? this.textLayout.getHeight() : 0;
    }

    public void setText(String text){
        this.text = text;
        relayout();
    }

    public Paint.FontMetrics getFontMetrics(){
        return this.textPaint.getFontMetrics();
    }

    /**
     * Width of the text as one unbroken line, not its wrapped width.
     */
    public float getTextWidth(){
        return this.textPaint.measureText(this.text);
    }

    public Typeface getTypeface(){
        return this.textPaint.getTypeface();
    }

    public void setTypeface(Typeface typeface){
        this.textPaint.setTypeface(typeface);
        relayout();
    }

    public float getTextSize(){
        return this.textPaint.getTextSize();
    }

    public void setTextSize(float size){
        this.textPaint.setTextSize(size);
        relayout();
    }

    public int getTextColor(){
        return this.textPaint.getColor();
    }

    public void setTextColor(int color){
        this.textPaint.setColor(color);
        relayout();
    }

    /**
     * StaticLayout draws from the canvas origin, so placement comes from whatever transform the
     * canvas already has. The layer bounds are not read here.
     */
    @Override
    public void render(Canvas canvas) {
        if(this.textLayout != null){
            this.textLayout.draw(canvas);
        }
    }

    /**
     * Clears the old layout first, so a failed precondition leaves no stale lines. Android P and
     * later use StaticLayout.Builder, and earlier versions use the constructor with the same
     * settings: normal alignment, lineSpacing as the multiplier, no added spacing and no extra
     * font padding.
     */
    private void relayout(){
        this.textLayout = null;
        if(this.text != null && this.width > 0){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                this.textLayout = StaticLayout.Builder.obtain(this.text, 0, this.text.length(), this.textPaint, this.width)
                                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                        .setLineSpacing(0, this.lineSpacing)
                                        .setIncludePad(false)
                                        .build();
            }else {
                this.textLayout = new StaticLayout(this.text, this.textPaint, this.width, Layout.Alignment.ALIGN_NORMAL, this.lineSpacing, 0, false);
            }
        }

    }

    /**
     * These setters skip relayout, so call build last; only build produces the layout.
     */
    public static class Builder{

        private MultilineTextLayer  layer   = new MultilineTextLayer();

        public MultilineTextLayer build(){
            this.layer.relayout();
            return this.layer;
        }

        public void setText(String text){
            this.layer.text = text;
        }

        public void setWidth(int width){
            this.layer.width = width;
        }

        public void setLineSpacing(float lineSpace){this.layer.lineSpacing = lineSpace;
        }

        public void setTypeface(Typeface typeface){
            this.layer.textPaint.setTypeface(typeface);
        }

        public void setTextSize(float size){
            this.layer.textPaint.setTextSize(size);
        }

        public void setTextColor(int color){
            this.layer.textPaint.setColor(color);
        }
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public String getText() {
        return this.text;
    }

    public int getWidth() {
        return this.width;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }
}
