/*
 * Draws one line of text aligned inside the layer's bounds. render reads the bounds and font
 * metrics into reused buffers. calcPoint turns them, together with the chosen horizontal and
 * vertical alignment, into a baseline point, and drawText draws at that point. Font, size and
 * color live only in paintCache, so the setters take effect at the next render.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import jp.co.sydatra.ebook.animation.AnimationLayer;

public class TextLayer extends AnimationLayer {

    public enum HorizontalAlignment{
        Left,
        Center,
        Right,
        ;
    }

    public enum VerticalAlignment{
        Top,
        Center,
        Bottom,
        ;
    }

    /**
     * Defaults applied in the constructor; the setters change only this instance's Paint.
     */
    private static final Typeface   staticDefaultTypeface = Typeface.DEFAULT;
    private static final float      staticDefaultTextSize = 16.0f;
    private static final int        staticDefaultTextColor= Color.BLACK;

    /**
     * Starts empty rather than null, so a layer whose text was never set measures 0 wide and draws
     * nothing visible.
     */
    private String              text                = "";
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.Left;
    private VerticalAlignment   verticalAlignment   = VerticalAlignment.Top;
    /**
     * Holds the bounds as x, y, width and height when calcPoint is entered, and the computed
     * baseline point in [0] and [1] when it returns.
     */
    private float[]             workBuffer          = new float[]{0,0,0,0};

    private final Paint                 paintCache           = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    /**
     * Reused on each render so the font metrics are read without allocating.
     */
    private final Paint.FontMetrics     fontMetricsBuffer    = new Paint.FontMetrics();


    public TextLayer() {
        super();
        this.paintCache.setTypeface(staticDefaultTypeface);
        this.paintCache.setTextSize(staticDefaultTextSize);
        this.paintCache.setColor(staticDefaultTextColor);
    }

    public Paint.FontMetrics getFontMetrics(){
        return this.paintCache.getFontMetrics();
    }

    /**
     * Measured with the current typeface and size, regardless of the bounds, so the result can
     * exceed the area width.
     */
    public float getTextWidth(){
        return this.paintCache.measureText(text);
    }

    public Typeface getTypeface(){
        return this.paintCache.getTypeface();
    }

    public void setTypeface(Typeface typeface){
        this.paintCache.setTypeface(typeface);
    }

    public float getTextSize(){
        return this.paintCache.getTextSize();
    }

    public void setTextSize(float size){
        this.paintCache.setTextSize(size);
    }

    public int getTextColor(){
        return this.paintCache.getColor();
    }

    public void setTextColor(int color){
        this.paintCache.setColor(color);
    }

    @Override
    public void render(Canvas canvas) {
        this.getAnimationProperty().getBounds(workBuffer);                  // 表示位置を取得
        this.paintCache.getFontMetrics(fontMetricsBuffer);                  // フォントの高さを取得
        // The bounds are passed by value before calcPoint runs, so it can overwrite workBuffer
        // with the result without losing the inputs it still needs.
        calcPoint(this.workBuffer,                                          // 表示位置を計算
                  this.fontMetricsBuffer,
                  this.paintCache.measureText(text),
                  workBuffer[0],
                  workBuffer[1],
                  workBuffer[2],
                  workBuffer[3],
                  horizontalAlignment,
                  verticalAlignment
        );
        canvas.drawText(text, workBuffer[0], workBuffer[1], paintCache);
    }

    /**
     * Writes the text's left edge and baseline into lastDrawingPoint. fontMetrics.top is negative,
     * the distance from the baseline up to the top of the tallest glyphs, so y minus top puts the
     * top of the text where it is wanted. textHeight, bottom minus top, is the full box used for
     * centering and for bottom alignment.
     */
    private static void calcPoint(float[] lastDrawingPoint,
                                  Paint.FontMetrics fontMetrics,
                                  float textWidth,
                                  float areaX, float areaY,
                                  float areaW, float areaH,
                                  TextLayer.HorizontalAlignment horizontalAlignment,
                                  TextLayer.VerticalAlignment verticalAlignment){

        float textHeight = fontMetrics.bottom - fontMetrics.top;
        switch (horizontalAlignment){
            case Left:{
                lastDrawingPoint[0] = areaX;
                switch (verticalAlignment){
                    case Top:{
                        lastDrawingPoint[1] = areaY - fontMetrics.top;
                    }    break;
                    case Center:{
                        // Example: with top -20 and bottom 5, textHeight is 25, so an area at y
                        // 100 with height 65 gives a baseline of 100 + (65 - 25) / 2 + 20 = 140.
                        lastDrawingPoint[1] = areaY + (areaH - textHeight) / 2 - fontMetrics.top;
                    }    break;
                    case Bottom:{
                        lastDrawingPoint[1] = areaY + areaH-textHeight - fontMetrics.top;
                    }    break;
                }   /* switch (verticalAlignment) */
            }    break;
            case Center:{
                // Example: text 80 wide in an area at x 10 that is 200 wide gives 10 + 60 = 70.
                // Text wider than the area gets a smaller x and overhangs both sides equally.
                lastDrawingPoint[0] = areaX + (areaW - textWidth) / 2;
                switch (verticalAlignment){
                    case Top:{
                        lastDrawingPoint[1] = areaY - fontMetrics.top;
                    }    break;
                    case Center:{
                        lastDrawingPoint[1] = areaY + (areaH - textHeight)/2 - fontMetrics.top;
                    }    break;
                    case Bottom:{
                        lastDrawingPoint[1] = areaY + areaH-textHeight - fontMetrics.top;
                    }    break;
                }   /* switch (verticalAlignment) */
            }    break;
            case Right:{
                // Puts the right edge of the text at areaX + areaW; text 80 wide in that same area
                // gets x 130.
                lastDrawingPoint[0] = areaX + areaW-textWidth;
                switch (verticalAlignment){
                    case Top:{
                        lastDrawingPoint[1] = areaY - fontMetrics.top;
                    }    break;
                    case Center:{
                        lastDrawingPoint[1] = areaY + (areaH - textHeight)/2 - fontMetrics.top;
                    }    break;
                    case Bottom:{
                        lastDrawingPoint[1] = areaY + areaH-textHeight - fontMetrics.top;
                    }    break;
                }   /* switch (verticalAlignment) */
            }    break;
        }   /* switch (horizontalAlignment) */
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public String getText() {
        return this.text;
    }

    public VerticalAlignment getVerticalAlignment() {
        return this.verticalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }
}
