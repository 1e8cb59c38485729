/*
 * Draws a Drawable stretched to the layer's current bounds and clipped to them.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import jp.co.sydatra.ebook.animation.AnimationLayer;

public class DrawableLayer extends AnimationLayer {

    private Drawable     drawable;
    private final float[] workBuffer = new float[4];
    private final Rect   rectBuffer  = new Rect();

    @Override
    protected void render(Canvas canvas) {
        if(this.drawable != null){
            this.getAnimationProperty().getBounds(this.workBuffer);
            // The bounds are float x, y, width and height. The cast truncates each edge, and right
            // and bottom are computed from the float sums before the cast.
            this.rectBuffer.set((int)this.workBuffer[0]                   , (int)this.workBuffer[1]                   ,
                                (int)(workBuffer[0]+this.workBuffer[2])   , (int)(workBuffer[1]+this.workBuffer[3])   );
            this.drawable.setBounds(this.rectBuffer);

            // The clip sits between save and restore, so a drawable that paints outside its bounds
            // is cut off and the clip does not carry into later drawing on the same canvas.
            canvas.save();
            canvas.clipRect(this.rectBuffer);
            this.drawable.draw(canvas);
            canvas.restore();
        }
    }

    public void setDrawable(Drawable drawable){
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }
}
