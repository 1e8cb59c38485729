/*
 * Flips a view about its vertical centre line over a fixed one second. It builds a 4x4 OpenGL
 * matrix with a perspective term and reduces it to the 3x3 graphics Matrix. An entering view turns
 * from 180 to 360 degrees and fades in over the second half. A leaving view turns from 0 to 180
 * degrees and fades out over the first half. Played together, each view is visible only while its
 * front faces the viewer. Width and height come from initialize.
 */
package jp.co.sydatra.base.ebook.view;

import android.opengl.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HorizontalFlipAnimation extends Animation {
    /**
     * The duration, in milliseconds, passed to setDuration in the constructor.
     */
    private static final long AnimationDuration = 1000;
    private boolean enter = false;
    private int width = 0;
    private int height = 0;

    public HorizontalFlipAnimation(boolean enter) {
        this.enter = enter;
        setDuration(AnimationDuration);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (enter) {
            applyInTransformation(interpolatedTime, t);
        } else {
            applyOutTransformation(interpolatedTime, t);
        }
    }

    private void applyInTransformation(float interpolatedTime, Transformation t) {
        float[] temp = new float[16];

        Matrix.setIdentityM(temp, 0);
        // perspective term
        temp[11] = -1f / (width * 2f);
        // translateM and rotateM multiply on the right, so points pass through these steps from
        // the bottom up: centre on the origin, rotate about y, then shift along z. The shift is
        // -width/2·sin(πt), which is zero at both ends and largest at t = 0.5.
        Matrix.translateM(temp, 0, 0, 0, (float) (-width / 2f * Math.sin(interpolatedTime * Math.PI)));
        // The angle 180 + 180t starts edge-on behind at 180 and ends facing front at 360.
        Matrix.rotateM(temp, 0, 180f + interpolatedTime * 180f, 0, 1, 0);
        Matrix.translateM(temp, 0, -width / 2f, -height / 2f, 0);

        // Takes rows and columns 0, 1 and 3 of the column-major array as row-major values for
        // setValues. The z row and column can be dropped because the view lies at z = 0 and no
        // output depth is needed.
        t.getMatrix().setValues(new float[]{temp[0], temp[4], temp[12], temp[1], temp[5], temp[13], temp[3], temp[7], temp[15]});
        // Undoes the earlier centring, so the rotation pivots on the view's centre.
        t.getMatrix().postTranslate(width / 2f, height / 2f);
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // The view is invisible until halfway through, then fades in: 0 at t 0.5, 0.5 at t 0.75
        // and 1 at t 1.
        t.setAlpha(Math.max(interpolatedTime * 2 - 1f, 0));
    }

    private void applyOutTransformation(float interpolatedTime, Transformation t) {

        float[] temp = new float[16];

        Matrix.setIdentityM(temp, 0);
        // perspective term
        temp[11] = -1f / (width * 2f);
        Matrix.translateM(temp, 0, 0, 0, (float) (-width / 2f * Math.sin(interpolatedTime * Math.PI)));
        Matrix.rotateM(temp, 0, interpolatedTime * 180f, 0, 1, 0);
        Matrix.translateM(temp, 0, -width / 2f, -height / 2f, 0);

        t.getMatrix().setValues(new float[]{temp[0], temp[4], temp[12], temp[1], temp[5], temp[13], temp[3], temp[7], temp[15]});
        t.getMatrix().postTranslate(width / 2f, height / 2f);
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // The mirror of the entering fade: 1 at t 0, 0.5 at t 0.25 and 0 from t 0.5 onward, when
        // the view turns edge-on.
        t.setAlpha(Math.max( 1 - interpolatedTime * 2, 0));
    }
}
