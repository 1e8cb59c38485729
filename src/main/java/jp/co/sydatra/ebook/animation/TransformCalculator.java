package jp.co.sydatra.ebook.animation;

/**
 * TransformCalculator.
 */
public class TransformCalculator implements AnimationCalculator {
    /**
     * Each call returns a new calculator whose value is identity, with scale 1 and zero
     * translation.
     */
    public static final Factory factory = new Factory() {
        public AnimationCalculator createCalculator() {
            return new TransformCalculator();
        }
    };
    
    /**
     * value holds the matrix as it was set. The four fields below are its decomposition and are
     * updated only by setValue.
     */
    private final Matrix3D value = new Matrix3D();
    
    private final Matrix3D projectionMatrix = new Matrix3D();
    private final Quaternion quaternion = new Quaternion();
    private final float[] scale = {1f, 1f, 1f};
    private final float[] translation = {0f, 0f, 0f};

    /**
     * This scratch array is reused by every calculation, so one instance cannot run two
     * calculations at the same time.
     */
    private final float[] workMatrix = new float[16];

    public void getValue(Object value) {
        ((Matrix3D) value).copyFrom(this.value);
    }
    
    /**
     * Returns the live matrix. Changing it does not update the decomposition used for
     * interpolation.
     */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value.copyFrom((Matrix3D) value);
        parseValue(projectionMatrix, quaternion, scale, translation, workMatrix, (Matrix3D) value);
    }
    
    /** {@inheritDoc}
     * 
     * <p>Interpolates from the value of the given calculator (progress 0)
     * to the value of this calculator (progress 1).
     */
    public void calcValueFrom(float percent, AnimationCalculator fromValue, Object value) {
        // The other calculator must also be a TransformCalculator, otherwise the cast throws
        // ClassCastException.
        TransformCalculator fromCalculator = (TransformCalculator) fromValue;
        
        calcValue((Matrix3D)value,
                  fromCalculator.projectionMatrix, fromCalculator.quaternion, fromCalculator.scale, fromCalculator.translation,
                  projectionMatrix, quaternion, scale, translation,
                  workMatrix, percent);
    }
    
    /** {@inheritDoc}
     * 
     * <p>Interpolates from the value of this calculator (progress 0)
     * to the value of the given calculator (progress 1).
     */
    public void calcValueTo(float percent, AnimationCalculator toValue, Object value) {
        // The other calculator must also be a TransformCalculator, otherwise the cast throws
        // ClassCastException.
        TransformCalculator toCalculator = (TransformCalculator) toValue;
        
        calcValue((Matrix3D)value,
                  projectionMatrix, quaternion, scale, translation,
                  toCalculator.projectionMatrix, toCalculator.quaternion, toCalculator.scale, toCalculator.translation,
                  workMatrix, percent);
    }

    /**
     * Interpolates between 'from' and 'to' and stores the result.
     * <br>The rotation is interpolated spherically, scale, translation and
     * the projection matrix linearly.
     * <pre>result = projection * translation * scale * rotation</pre>
     */
    private static void calcValue(
            Matrix3D result,
            Matrix3D from_projectionMatrix, Quaternion from_quaternion, float[] from_scale, float[] from_translation,
            Matrix3D to_projectionMatrix, Quaternion to_quaternion, float[] to_scale, float[] to_translation,
            float[] workMatrix,
            float percent) {
        // Required because toMatrix fills only the 3x3 part. The identity supplies zero
        // translation and the (0, 0, 0, 1) bottom row.
        result.setIdentity();
        
        //The rotation matrix from the interpolated quaternion.
        Quaternion interpolateRotate = new Quaternion();
        calcInterpolatedQuaternion(interpolateRotate, from_quaternion, to_quaternion, percent);
        interpolateRotate.toMatrix(result);

        //Interpolated scale.
        result.postScale(
            calcInterpolatedValue(from_scale[0], to_scale[0], percent),
            calcInterpolatedValue(from_scale[1], to_scale[1], percent),
            calcInterpolatedValue(from_scale[2], to_scale[2], percent));
        //Interpolated translation.
        result.postTranslate(
            calcInterpolatedValue(from_translation[0], to_translation[0], percent),
            calcInterpolatedValue(from_translation[1], to_translation[1], percent),
            calcInterpolatedValue(from_translation[2], to_translation[2], percent));
        
        //Interpolate the projection matrix element-wise and apply it.
        float[] from_values = from_projectionMatrix.getValues();
        float[] to_values = to_projectionMatrix.getValues();
        
        // Every one of the 16 entries is interpolated linearly on its own. Values between the
        // endpoints need not match either endpoint projection.
        for (int i = 0; i < workMatrix.length; i++) {
            workMatrix[i] = calcInterpolatedValue(from_values[i], to_values[i], percent);
        }
        // Each post step multiplies from the left, so applying the projection last makes it
        // outermost. Reordering the steps changes the result.
        result.postConcat(workMatrix);
    }

    /**
     * Calculates the coefficients of the spherical linear interpolation
     * of the quaternions 'from' and 'to'.
     * <pre>
     * result_from = sin((1 - progress) * theta) / sin(theta)
     * result_to   = sin( progress      * theta) / sin(theta)</pre>
     * 
     * [* theta = arccos(2 * (from * to)^^2 - 1) / 2]
     * <br>result_to is negated if (from * to) is not positive.
     */
    private static void calcQuaternionInterpolationCoefficient(
            float[] fromTo,
            Quaternion from, Quaternion to, float progress) {
        float fromToDot = Quaternion.dot(from, to);
        
        // Since cos(2a) = 2cos²a - 1, this equals acos(|dot|), which lies in 0..pi/2. For example,
        // dot = -0.5 gives acos(-0.5) / 2 = pi/3.
        float theta = (float) (Math.acos(Math.min(1, (2 * fromToDot * fromToDot) - 1)) / 2);
        float sinTheta = (float) Math.sin(theta);
    
        // sinTheta is 0 when |dot| is 1, meaning both quaternions give the same rotation. In that
        // case the from value is returned unchanged.
        if (sinTheta != 0) {
            fromTo[0] = (float) (Math.sin((1 - progress) * theta) / sinTheta);
            // q and -q are the same rotation. Negating the to weight for a non-positive dot
            // interpolates toward -to, along the shorter arc.
            if (fromToDot > 0) {
                fromTo[1] = (float) (Math.sin(progress * theta) / sinTheta);
            } else {
                fromTo[1] = (float) (-Math.sin(progress * theta) / sinTheta);
            }
        } else {
            fromTo[0] = 1;
            fromTo[1] = 0;
        }
    }

    /**
     * Spherical linear interpolation of the quaternions 'from' and 'to'.
     */
    private static void calcInterpolatedQuaternion(
                            Quaternion interpolated,
                            Quaternion from, Quaternion to, float progress) {
        float[] fromTo = new float[]{1f, 0f};
        calcQuaternionInterpolationCoefficient(fromTo, from, to, progress);

        float[] from_values = from.getValues();
        float[] to_values = to.getValues();
        
        // For unit inputs this weighted sum stays unit length, so no normalization follows.
        interpolated.setValues(
                fromTo[1] * to_values[0] + fromTo[0] * from_values[0], 
                fromTo[1] * to_values[1] + fromTo[0] * from_values[1], 
                fromTo[1] * to_values[2] + fromTo[0] * from_values[2], 
                fromTo[1] * to_values[3] + fromTo[0] * from_values[3]);
    }

    /**
     * Splits a matrix into scale, rotation, translation and the remaining projection matrix.
     * 
     * @param projection        Projection matrix.
     * @param rotateAndScale    Rotation as a quaternion.
     * @param scale             Scale factors.
     * @param translation       Translation.
     * @param workMatrix        Work matrix for the parse.
     * @param matrix            Source matrix to parse.
     */
    private static void parseValue(
            Matrix3D projection, Quaternion rotateAndScale,
            float[] scale, float[] translation,
            float[] workMatrix,
            Matrix3D matrix) {

        float[] params = matrix.getValues();
        //Scale factors are the lengths of the first three columns.
        float sx = (float) Math.sqrt(params[0] * params[0] + params[1] * params[1] + params[2] * params[2]);
        float sy = (float) Math.sqrt(params[4] * params[4] + params[5] * params[5] + params[6] * params[6]);
        float sz = (float) Math.sqrt(params[8] * params[8] + params[9] * params[9] + params[10] * params[10]);
        
        // A zero-length column makes the divisions below produce infinity or NaN.
        scale[0] = sx; scale[1] = sy; scale[2] = sz;
        // The translation is read from column 3, at indices 12..14.
        translation[0] = params[12]; translation[1] = params[13]; translation[2] = params[14];

        //Rotation from the columns divided by their scale factors.
        rotateAndScale.fromMatrix(
                params[0] / sx, params[1] / sx, params[2] / sx,
                params[4] / sy, params[5] / sy, params[6] / sy,
                params[8] / sz, params[9] / sz, params[10] / sz);

        //The affine part of the original matrix (translation * scale * rotation).
        workMatrix[0] = params[0]; workMatrix[1] = params[1]; workMatrix[2] = params[2]; workMatrix[3] = 0f; 
        // Row 3 (indices 3, 7, 11, 15) is forced to (0, 0, 0, 1), so any perspective terms of the
        // source end up in projection. For an affine source, workMatrix equals matrix and
        // projection becomes identity.
        workMatrix[4] = params[4]; workMatrix[5] = params[5]; workMatrix[6] = params[6]; workMatrix[7] = 0f; 
        workMatrix[8] = params[8]; workMatrix[9] = params[9]; workMatrix[10] = params[10]; workMatrix[11] = 0f; 
        workMatrix[12] = params[12]; workMatrix[13] = params[13]; workMatrix[14] = params[14]; workMatrix[15] = 1f;
        
        //projection = matrix * inverse(affine part), so that projection * affine part = matrix.
        projection.setInvert(workMatrix);
        projection.postConcat(matrix);
    }

    /**
     * Linear interpolation; progress outside 0..1 extrapolates. For example, from 2 to 6 at
     * progress 0.25 gives 3.
     */
    private static float calcInterpolatedValue(float from, float to, float progress) {
        return (from + ((to - from) * progress));
    }

}
