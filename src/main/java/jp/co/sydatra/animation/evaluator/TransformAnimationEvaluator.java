/*
 * Treats each Transform as a 16-element column-major 4x4 matrix (index column * 4 + row). plus and
 * minus compose and undo transforms through Matrix4x4, while decompose supplies apply with
 * per-column scales and a unit quaternion.
 */
package jp.co.sydatra.animation.evaluator;

import jp.co.sydatra.animation.AnimationEvaluator;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.math.Matrix4x4;
import jp.co.sydatra.animation.math.Quaternion;

/**
 * Stateless and shared through getInstance. apply splits each matrix into translation, scale and
 * rotation: translation and scale are blended linearly, the rotation spherically along the shorter
 * arc, so a rotating layer keeps its size half way.
 */
public class TransformAnimationEvaluator extends AnimationEvaluator<Transform> {
    private final static TransformAnimationEvaluator  staticInstance = new TransformAnimationEvaluator();

    @Override
    public Transform clone(Transform value) {
        return new Transform(value);
    }

    @Override
    public Transform apply(Transform from, Transform to, float timing) {
        final float[] fromValues    = from.getValues();
        final float[] toValues      = to.getValues();
        final float[] fromScale     = new float[3];
        final float[] toScale       = new float[3];
        final float[] fromRotation  = new float[4];
        final float[] toRotation    = new float[4];
        decompose(fromValues, fromScale, fromRotation);
        decompose(toValues, toScale, toRotation);

        // q and -q are the same rotation; the negative dot product means the other one is nearer.
        float dot = Quaternion.dot(fromRotation, toRotation);
        float toSign = 1.0f;
        if (dot < 0.0f) {
            dot = -dot;
            toSign = -1.0f;
        }
        // The default weights are the plain linear blend, used unless the angle check below
        // replaces them.
        float fromWeight = 1.0f - timing;
        float toWeight = timing;
        // Near-parallel quaternions (dot at or above 0.9995) keep the linear weights, because
        // sin(theta) approaches zero and the spherical weights would divide by it. For example,
        // theta of 90 degrees at timing 0.5 gives both weights sin(45°) / 1 ≈ 0.707.
        if (dot < 0.9995f) {
            final double theta = Math.acos(dot);
            final double sinTheta = Math.sin(theta);
            fromWeight = (float) (Math.sin((1.0f - timing) * theta) / sinTheta);
            toWeight = (float) (Math.sin(timing * theta) / sinTheta);
        }
        final float[] rotation = new float[4];
        float length = 0.0f;
        for (int i = 0; i < 4; i++) {
            rotation[i] = fromWeight * fromRotation[i] + toWeight * toSign * toRotation[i];
            length += rotation[i] * rotation[i];
        }
        // Renormalizing makes the linear fallback a unit quaternion too and removes rounding drift
        // from the spherical branch.
        length = (float) Math.sqrt(length);
        for (int i = 0; i < 4; i++) {
            rotation[i] /= length;
        }

        final float[] matrix3x3 = new float[9];
        Quaternion.toMatrix3x3(matrix3x3, rotation);
        final float[] result = new float[16];
        Matrix4x4.from3x3(result, matrix3x3);
        // Scales blend linearly per column and multiply that column of the rotation. A mirrored
        // side carries a negative x scale, so a blend from -1 to 1 passes through 0 at timing 0.5.
        for (int column = 0; column < 3; column++) {
            final float scale = fromScale[column] + (toScale[column] - fromScale[column]) * timing;
            for (int row = 0; row < 3; row++) {
                result[column * 4 + row] *= scale;
            }
        }
        // Translation (12 to 14) and the perspective row (3, 7, 11, 15) are blended per element.
        for (int i : new int[] { 3, 7, 11, 12, 13, 14, 15 }) {
            result[i] = fromValues[i] + (toValues[i] - fromValues[i]) * timing;
        }
        return new Transform(result);
    }

    /**
     * v2 applied first, then v1 (the product v1 * v2).
     */
    @Override
    public Transform plus(Transform v1, Transform v2) {
        final float[] result = new float[16];
        Matrix4x4.setConcat(result, v1.getValues(), v2.getValues());
        return new Transform(result);
    }

    /**
     * The inverse of plus: plus(minus(v1, v2), v2) gives v1 back. A singular v2 leaves v1.
     */
    @Override
    public Transform minus(Transform v1, Transform v2) {
        // A MutableTransform hands out its live array, so the inversion works on a copy.
        final float[] inverse = Matrix4x4.copy(v2.getValues());
        if (!Matrix4x4.invert(inverse)) {
            // Returns a new Transform built from v1 rather than v1 itself, matching the fresh
            // objects that the other paths return.
            return new Transform(v1);
        }
        final float[] result = new float[16];
        Matrix4x4.setConcat(result, v1.getValues(), inverse);
        return new Transform(result);
    }

    public static TransformAnimationEvaluator getInstance() {
        return TransformAnimationEvaluator.staticInstance;
    }

    /**
     * Scale is the length of each of the first three columns; the columns divided by it give the
     * rotation. A zero-length column keeps its unit axis.
     */
    private static void decompose(float[] values, float[] scale, float[] rotation) {
        final float[] matrix3x3 = new float[9];
        for (int column = 0; column < 3; column++) {
            final float x = values[column * 4];
            final float y = values[column * 4 + 1];
            final float z = values[column * 4 + 2];
            // Column length; for example, a column (0, 3, 4) gives scale 5 and the unit column (0,
            // 0.6, 0.8).
            scale[column] = (float) Math.sqrt(x * x + y * y + z * z);
            for (int row = 0; row < 3; row++) {
                matrix3x3[column * 3 + row] = (scale[column] != 0.0f)
                        ? values[column * 4 + row] / scale[column]
                        : ((row == column) ? 1.0f : 0.0f);
            }
        }
        // A mirrored matrix has no rotation: its x scale turns negative and the rest is one.
        final float determinant =
                matrix3x3[0] * (matrix3x3[4] * matrix3x3[8] - matrix3x3[5] * matrix3x3[7])
                - matrix3x3[3] * (matrix3x3[1] * matrix3x3[8] - matrix3x3[2] * matrix3x3[7])
                + matrix3x3[6] * (matrix3x3[1] * matrix3x3[5] - matrix3x3[2] * matrix3x3[4]);
        // For example, with scale(-1, 1, 1) the first column (-1, 0, 0) normalizes to itself and
        // the determinant is -1, so scale[0] becomes -1 and the column flips to (1, 0, 0), leaving
        // the identity rotation.
        if (determinant < 0.0f) {
            scale[0] = -scale[0];
            for (int row = 0; row < 3; row++) {
                matrix3x3[row] = -matrix3x3[row];
            }
        }
        Quaternion.fromMatrix3x3(rotation, matrix3x3);
    }
}
