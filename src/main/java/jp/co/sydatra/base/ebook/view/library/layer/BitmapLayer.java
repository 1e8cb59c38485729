/*
 * Places a bitmap inside the layer's bounds according to a Gravity mode. render reads the bounds
 * into a reused array as x, y, width and height, turns them into a scale-and-translate Matrix
 * through calcMatrix, and draws with that matrix. calcDisplayRect works out the same placement as
 * a rectangle for callers. The two switches repeat the same arithmetic for each mode, so a change
 * to one mode must be made in both or the reported rectangle will no longer match what is drawn.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import jp.co.sydatra.ebook.animation.AnimationLayer;

public class BitmapLayer extends AnimationLayer {

    /**
     * Resize and the three Aspect modes scale the bitmap. The other nine keep it at its pixel size
     * and only move it to an edge, a corner or the center, so a bitmap larger than the bounds
     * extends past them.
     */
    public enum Gravity{
        Resize,
        ResizeAspect,
        ResizeAspectFill,
        ResizeAspectBottom,
        TopLeft,
        Top,
        TopRight,
        Left,
        Center,
        Right,
        BottomLeft,
        Bottom,
        BottomRight,
        ;
    }

    /**
     * Shared by every instance because the paint field points at it, so setFilterBitmap switches
     * bitmap filtering for all BitmapLayers at once.
     */
    private final static Paint staticDefaultPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap   bitmap;
    private Gravity  gravity     = Gravity.Resize;
    private final Paint    paint       = staticDefaultPaint;
    private final Matrix   matrix      = new Matrix();
    /**
     * Reused on each render to receive the bounds without allocating: [0] is x, [1] is y, [2] is
     * width and [3] is height.
     */
    private final float[] workBuffer = new float[]{0,0,0,0};

    public BitmapLayer() {
        super();
    }

    public static void setFilterBitmap(boolean state){
        staticDefaultPaint.setFilterBitmap(state);
    }

    /**
     * Skips drawing when no bitmap is set or the bitmap has been recycled, since Canvas throws
     * when asked to draw a recycled bitmap. The matrix is rebuilt from the current bounds on every
     * call, so animated bounds are followed with no extra bookkeeping.
     */
    @Override
    protected void render(Canvas canvas) {
        if(this.bitmap != null && !this.bitmap.isRecycled()){
            this.getAnimationProperty().getBounds(workBuffer);
            calcMatrix(this.bitmap, this.gravity, this.workBuffer, this.matrix);
            canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
        }
    }

    /**
     * Fills outRect with where render would place the bitmap for the given bounds, laid out as x,
     * y, width and height. With no bitmap it returns the bounds rectangle itself.
     */
    public void calcDisplayRect(RectF outRect, float[] bounds){

        if(this.bitmap == null){
            float left   = bounds[0];
            float top    = bounds[1];
            outRect.set(left, top, left+bounds[2], top+bounds[3]);
            return;
        }

        switch (this.gravity){
            case Resize: {
                float left   = bounds[0];
                float top    = bounds[1];
                outRect.set(left, top, left+bounds[2], top+bounds[3]);
            }    break;
            // Fit mode: the smaller scale keeps the whole bitmap inside the bounds and centers it.
            // A 200x100 bitmap in bounds 0,0,300,300 gives ratio min(1.5, 3) = 1.5, a size of
            // 300x150, left 0 and top 75.
            case ResizeAspect: {
                float bmpw  = this.bitmap.getWidth();   // bitmap w
                float bmph  = this.bitmap.getHeight();  // bitmap h
                float ratio = Math.min(bounds[2]/bmpw, bounds[3]/bmph);
                float width = bmpw * ratio;
                float height= bmph * ratio;
                float left  = bounds[0]+(bounds[2]-width )/2;
                float top   = bounds[1]+(bounds[3]-height)/2;
                outRect.set(left, top, left+width, top+height);
            }    break;
            // Fill mode: the larger scale covers the bounds and centers the overflow. The same
            // 200x100 bitmap in 300x300 gives ratio 3, a size of 600x300, left -150 and top 0, so
            // 150 pixels hang off each side.
            case ResizeAspectFill:{
                float bmpw  = this.bitmap.getWidth();
                float bmph  = this.bitmap.getHeight();
                float ratio = Math.max(bounds[2]/bmpw, bounds[3]/bmph);
                float width = bmpw * ratio;
                float height= bmph * ratio;
                float left  = bounds[0]+(bounds[2]-width )/2;
                float top   = bounds[1]+(bounds[3]-height)/2;
                outRect.set(left, top, left+width, top+height);
            }    break;
            // Fits like ResizeAspect but is pinned to the bottom edge: the whole height gap goes
            // above the bitmap, so the same example gives top 150 instead of 75.
            case ResizeAspectBottom:{
                float bmpw  = this.bitmap.getWidth();
                float bmph  = this.bitmap.getHeight();
                float ratio = Math.min(bounds[2]/bmpw, bounds[3]/bmph);
                float width = bmpw * ratio;
                float height= bmph * ratio;
                float left  = bounds[0]+(bounds[2]-width)/2;
                float top   = bounds[1]+(bounds[3]-height);
                outRect.set(left, top, left+width, top+height);
            }    break;
            case TopLeft:{
                float left   = bounds[0];
                float top    = bounds[1];
                outRect.set(left, top, left+bitmap.getWidth(), top+bitmap.getHeight());
            }    break;
            case Top:{
                float left   = bounds[0] + (bounds[2]-this.bitmap.getWidth()) / 2;
                float top    = bounds[1];
                outRect.set(left, top, left+bitmap.getWidth(), top+bitmap.getHeight());
            }    break;
            case TopRight:{
                float left   = bounds[0]+bounds[2]-this.bitmap.getWidth();
                float top    = bounds[1];
                outRect.set(left, top, left+bitmap.getWidth(), top+bitmap.getHeight());
            }    break;
            case Left:{
                float left   = bounds[0];
                float top    = bounds[1] + (bounds[3]-this.bitmap.getHeight()) / 2;
                outRect.set(left, top, left+bitmap.getWidth(), top+bitmap.getHeight());
            }    break;
            // Centers the bitmap at native size. When the bitmap is larger than the area, half of
            // the negative gap moves it up or left: a 100-wide bitmap in a 60-wide area at x 10
            // gives left 10 + (60 - 100) / 2 = -10.
            case Center:{
                float left   = bounds[0] + (bounds[2]-this.bitmap.getWidth()) / 2;
                float top    = bounds[1] + (bounds[3]-this.bitmap.getHeight()) / 2;
                outRect.set(left, top, left+bitmap.getWidth(), top+bitmap.getHeight());
            }    break;
            case Right:{
                float left   = bounds[0]+bounds[2]-this.bitmap.getWidth();
                float top    = bounds[1] + (bounds[3]-this.bitmap.getHeight()) / 2;
                outRect.set(left, top, left+bitmap.getWidth(), top+bitmap.getHeight());
            }    break;
            case BottomLeft:{
                float left   = bounds[0];
                float top    = bounds[1]+bounds[3]-this.bitmap.getHeight();
                outRect.set(left, top, left+bitmap.getWidth(), top+bitmap.getHeight());
            }    break;
            case Bottom:{
                float left   = bounds[0] + (bounds[2]-this.bitmap.getWidth()) / 2;
                float top    = bounds[1]+bounds[3]-this.bitmap.getHeight();
                outRect.set(left, top, left+bitmap.getWidth(), top+bitmap.getHeight());
            }    break;
            case BottomRight:{
                float left   = bounds[0]+bounds[2]-this.bitmap.getWidth();
                float top    = bounds[1]+bounds[3]-this.bitmap.getHeight();
                outRect.set(left, top, left+bitmap.getWidth(), top+bitmap.getHeight());
            }    break;
        }
    }

    /**
     * Builds the matrix that render passes to drawBitmap. setScale and setTranslate both reset the
     * matrix first, so nothing from the previous frame survives. postTranslate then applies the
     * offset after the scale, so left and top are in canvas pixels, not bitmap pixels.
     */
    private static void calcMatrix(Bitmap bitmap, Gravity gravity, float[] bounds, Matrix outMatrix){
        switch (gravity){
            case ResizeAspect: {
                float bmpw  = bitmap.getWidth();
                float bmph  = bitmap.getHeight();
                float ratio = Math.min(bounds[2]/bmpw, bounds[3]/bmph);
                float width = bmpw * ratio;
                float height= bmph * ratio;
                float left  = bounds[0]+(bounds[2]-width )/2;
                float top   = bounds[1]+(bounds[3]-height)/2;
                outMatrix.setScale(ratio, ratio);
                outMatrix.postTranslate(left, top);
            }    break;
            case ResizeAspectFill:{
                float bmpw  = bitmap.getWidth();
                float bmph  = bitmap.getHeight();
                float ratio = Math.max(bounds[2]/bmpw, bounds[3]/bmph);
                float width = bmpw * ratio;
                float height= bmph * ratio;
                float left  = bounds[0]+(bounds[2]-width )/2;
                float top   = bounds[1]+(bounds[3]-height)/2;
                outMatrix.setScale(ratio, ratio);
                outMatrix.postTranslate(left, top);
            }    break;
            case ResizeAspectBottom:{
                float bmpw  = bitmap.getWidth();
                float bmph  = bitmap.getHeight();
                float ratio = Math.min(bounds[2]/bmpw, bounds[3]/bmph);
                float width = bmpw * ratio;
                float height= bmph * ratio;
                float left  = bounds[0]+(bounds[2]-width)/2;
                float top   = bounds[1]+(bounds[3]-height);
                outMatrix.setScale(ratio, ratio);
                outMatrix.postTranslate(left, top);
            }    break;
            // Stretches each axis on its own to fill the bounds, so the aspect ratio is lost when
            // the bounds' proportions differ from the bitmap's. A 200x100 bitmap in 300x300 is
            // scaled 1.5 across and 3 down.
            case Resize:{
                float left  = bounds[0];
                float top   = bounds[1];
                outMatrix.setScale(bounds[2] / bitmap.getWidth(), bounds[3] / bitmap.getHeight());
                outMatrix.postTranslate(left, top);
            }    break;
            // The native-size modes only translate, and their offsets match the same cases in
            // calcDisplayRect.
            case TopLeft:{
                outMatrix.setTranslate(bounds[0], bounds[1]);
            }    break;
            case Top:{
                float left = bounds[0] + (bounds[2]-bitmap.getWidth()) / 2;
                float top  = bounds[1];
                outMatrix.setTranslate(left, top);
            }    break;
            case TopRight:{
                float left = bounds[0] + bounds[2]-bitmap.getWidth();
                float top  = bounds[1];
                outMatrix.setTranslate(left, top);
            }    break;
            case Left:{
                float left = bounds[0];
                float top  = bounds[1] + (bounds[3]-bitmap.getHeight()) / 2;
                outMatrix.setTranslate(left, top);
            }    break;
            case Center:{
                float left = bounds[0] + (bounds[2]-bitmap.getWidth()) / 2;
                float top  = bounds[1] + (bounds[3]-bitmap.getHeight()) / 2;
                outMatrix.setTranslate(left, top);
            }    break;
            case Right:{
                float left = bounds[0] + bounds[2]-bitmap.getWidth();
                float top  = bounds[1] + (bounds[3]-bitmap.getHeight()) / 2;
                outMatrix.setTranslate(left, top);
            }    break;
            case BottomLeft:{
                float left = bounds[0];
                float top  = bounds[1] + bounds[3]-bitmap.getHeight();
                outMatrix.setTranslate(left, top);
            }    break;
            case Bottom:{
                float left = bounds[0] + (bounds[2]-bitmap.getWidth()) / 2;
                float top  = bounds[1] + bounds[3]-bitmap.getHeight();
                outMatrix.setTranslate(left, top);
            }    break;
            case BottomRight:{
                float left = bounds[0] + bounds[2]-bitmap.getWidth();
                float top  = bounds[1] + bounds[3]-bitmap.getHeight();
                outMatrix.setTranslate(left, top);
            }    break;
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Gravity getGravity() {
        return this.gravity;
    }

    /**
     * Only stores the reference: the bitmap is neither copied nor recycled here, and the next
     * render picks it up.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setGravity(Gravity gravity) {
        this.gravity = gravity;
    }
}
