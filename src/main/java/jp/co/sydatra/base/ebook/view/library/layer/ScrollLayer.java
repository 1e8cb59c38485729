/*
 * Uses the origin of the layer's bounds as a scroll position. scrollTo moves x and y while keeping
 * width and height, and getScrollPoint reads them back as x, y and a z of 0.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import jp.co.sydatra.ebook.animation.AnimationLayer;

public class ScrollLayer extends AnimationLayer {

    private final float[] workBuffer = new float[]{0,0,0,0};

    public ScrollLayer() {
        super();
    }

    public void scrollTo(float x, float y){
        this.getBounds(this.workBuffer);
        this.workBuffer[0] = x;
        this.workBuffer[1] = y;
        this.setBounds(this.workBuffer);
    }

    public float[] getScrollPoint(){
        float[] result = new float[3];
        return this.getScrollPoint(result);
    }

    /**
     * The out array needs at least three elements.
     */
    public float[] getScrollPoint(float[] out){
        this.getBounds(this.workBuffer);
        out[0] = this.workBuffer[0];
        out[1] = this.workBuffer[1];
        out[2] = 0;
        return out;
    }
}
