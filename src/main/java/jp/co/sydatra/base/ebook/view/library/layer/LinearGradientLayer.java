/*
 * Fills the layer's bounds rectangle with a linear gradient held as the shader of one Paint. The
 * setters replace that shader, and render reads it.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import jp.co.sydatra.ebook.animation.AnimationLayer;

public class LinearGradientLayer extends AnimationLayer{

    private final float[] workBuffer = new float[]{0,0,0,0};
    private final Paint  paint       = new Paint();

    public LinearGradientLayer() {
        super();
    }
    
    /**
     * The gradient points are not offset by the bounds, so they must be given in the same canvas
     * coordinates as the rectangle. CLAMP extends the end colors beyond the two points.
     */
    public void setGradient(float x0, float y0, float x1, float y1, int startColor, int endColor){
        LinearGradient lineargradient = new LinearGradient(x0, y0, x1, y1, startColor, endColor, Shader.TileMode.CLAMP);
        this.paint.setShader(lineargradient);
    }


    public void setGradient(LinearGradient gradient){
        this.paint.setShader(gradient);
    }

    @Override
    public void render(Canvas canvas) {
        this.getBounds(this.workBuffer);
        canvas.drawRect(this.workBuffer[0]                      , this.workBuffer[1],
                        this.workBuffer[0] + this.workBuffer[2] , this.workBuffer[1] + workBuffer[3],
                        this.paint);
    }
}
