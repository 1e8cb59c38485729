package jp.co.sydatra.ebook.animation;

import android.opengl.Matrix;

import java.util.Arrays;

/**
 * A 3D matrix.
 */
public class Matrix3D {
    //The values for an identity matrix.
    private static final float[] identityMatrix = { 1f, 0f, 0f, 0f, 
                                                   0f, 1f, 0f, 0f, 
                                                   0f, 0f, 1f, 0f, 
                                                   0f, 0f, 0f, 1f };
    
    /**
     * Column-major 4x4 layout as used by android.opengl.Matrix: index = column * 4 + row, so the
     * translation sits in 12..14 (see setTranslate). A new matrix starts as identity.
     */
    private final float[] values = { 1f, 0f, 0f, 0f, 
                                     0f, 1f, 0f, 0f, 
                                     0f, 0f, 1f, 0f, 
                                     0f, 0f, 0f, 1f };
    
    public Matrix3D() {
        
    }
    
    public Matrix3D(float[] values) {
        setValues(values);
    }
    
    public Matrix3D(Matrix3D matrix3d) {
        copyFrom(matrix3d);
    }
        
    public Matrix3D(float[] matrix, int offset) {
        setValues(matrix, offset);
    }
    
    /**
     * Copies this matrix value to the destination.
     * 
     * @param dest Matrix storing the copied value.
     */
    public void copyTo(Matrix3D dest) {
        dest.setValues(values);
    }
    
    /**
     * Copy the source's matrix value to this matrix.
     * 
     * @param src Matrix whose value you want to copy.
     */
    public void copyFrom(Matrix3D src) {
        setValues(src.values);
    }

    /**
     * Arrays.equals compares floats by bit pattern, so 0f and -0f differ and NaN equals NaN. This
     * differs from the == test in isIdentity.
     */
    public boolean equals(Object obj) {
        if ((this == obj)) {
            return true;
        } else if ((obj instanceof Matrix3D)) {
            Matrix3D matrix3d = (Matrix3D) obj;
            return Arrays.equals(values, matrix3d.values);
        } else {
            return false;
        }
    }
    
    public float[] getValues() {
        // Returns the live array, not a copy, so writing into it changes this matrix.
        // Quaternion.toMatrix(Matrix3D, float[]) relies on that.
        return values;
    }
    
    /**
     * Get the matrix values.
     * Stores matrix members in this order. 
     *       { m[ 0],  m[ 1],  m[ 2],  m[ 3]
     *       , m[ 4],  m[ 5],  m[ 6],  m[ 7]
     *       , m[ 8],  m[ 9],  m[10],  m[11]
     *       , m[12],  m[13],  m[14],  m[15] }
     */
    public void getValues(float[] dest) {
        getValues(dest, 0);
    }
    
    public void getValues(float[] dest, int destOffset) {
        System.arraycopy(values, 0, dest, destOffset, values.length);
    }
    
    /**
     * Sets matrix values.
     * Setting order matches that of getters.
     */
    public void setValues(float[] values) {
        setValues(values, 0);
    }
    
    public void setValues(float[] source, int sourceOffset) {
        // Always copies exactly 16 floats, so the source needs at least sourceOffset + 16 elements
        // or arraycopy throws.
        System.arraycopy(source, sourceOffset, values, 0, values.length);
    }
    
    public boolean isIdentity() {
        for (int i = 0; i < values.length; i++) {
            // This is an exact comparison. Any rounding residue such as 1.0000001f makes the
            // result false, and so does any NaN; -0f still equals 0f here.
            if(values[i] != identityMatrix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inverts in place; false means the matrix is singular.
     */
    public boolean invert() {
        return invert(values);
    }
    
    /**
     * Apply this matrix to the vector 
     * and store the result in the vector.
     * <P> vx = m[ 0] * vx + m[ 4] * vy + m[ 8] * vz + m[12] * vw
     * <br>vy = m[ 1] * vx + m[ 5] * vy + m[ 9] * vz + m[13] * vw
     * <br>vz = m[ 2] * vx + m[ 6] * vy + m[10] * vz + m[14] * vw
     * <br>vw = m[ 3] * vx + m[ 7] * vy + m[11] * vz + m[15] * vw
     * 
     * @param vector Vectors to apply the matrix.
     */
    public void mapVector(float[] vector) {
        mapVector(vector, 0);
    }
    
    public void mapVector(float[] vector, int vectorOffset) {
        // multiplyMV gives undefined results when its output overlaps an input. The vector is
        // therefore copied first and the product is written back over the original range.
        float[] vectorTmp = {
                vector[vectorOffset + 0], //vx
                vector[vectorOffset + 1], //vy
                vector[vectorOffset + 2], //vz
                vector[vectorOffset + 3] //vw
        };
        Matrix.multiplyMV(vector, vectorOffset, values, 0, vectorTmp, 0);
    }

    /**
     * Multiply two matrices,
     * and stores the result of multiplication in this matrix.
     * <pre>this = left * right</pre>
     * 
     * @param left The left-hand side of the matrix to be multiplied.
     * @param right The right-hand side of the matrix to be multiplied.
     */
    public void setConcat(Matrix3D left, Matrix3D right) {
        // Neither left nor right may be this matrix, because multiplyMM would write into values
        // while still reading them. Use preConcat or postConcat to multiply into this matrix.
        setConcat(left.values, right.values);
    }

    public void setConcat(float[] left, float[] right) {
        setConcat(left, 0, right, 0);
    }

    public void setConcat(float[] left, int leftOffset, float[] right, int rightOffset) {
        setConcat(values, 0, left, leftOffset, right, rightOffset);
    }

    /**
     * Set to identity matrix.
     */
    public void setIdentity() {
        setIdentity(values);
    }
    
    /**
     * Inverts the source matrix and stores result in this matrix.
     * If you can't compute the inverse matrix will be returned false.
     * 
     * @return If you can't compute the inverse will return false.
     */
    public boolean setInvert(Matrix3D source) {
        return setInvert(source.values);
    }

    public boolean setInvert(float[] source) {
        return setInvert(source, 0);
    }

    public boolean setInvert(float[] source, int sourceOffset) {
        return setInvert(values, 0, source, sourceOffset);
    }

    public void setRotate(float degrees, float axisX, float axisY, float axisZ) {
        setRotate(values, degrees, axisX, axisY, axisZ);
    }

    public void setScale(float sx, float sy, float sz) {
        setScale(values, sx, sy, sz);
    }
    
    public void setTranslate(float dx, float dy, float dz) {
        setTranslate(values, dx, dy, dz);
    }
    
    /**
     * Applies a rotation (this = this * rotation).
     * 
     * @param degrees Angle of rotation. 
     * @param axisX x component of turning axis.
     * @param axisY y component of turning axis.
     * @param axisZ z component of turning axis.
     */
    public void preRotate(float degrees, float axisX, float axisY, float axisZ) {
        // One 32-float buffer holds the current matrix in 0..15 and the rotation in 16..31. The
        // product goes into values, which overlaps neither input.
        float[] matrixTmp = new float[32];
        getValues(matrixTmp, 0);
        setRotate(matrixTmp, 16, degrees, axisX, axisY, axisZ);
        setConcat(matrixTmp, 0, matrixTmp, 16);
    }
    
    /**
     * Applies a rotation (this = rotation * this).
     * 
     * @param degrees rotation angle
     * @param axisX x component of turning axis.
     * @param axisY y component of turning axis.
     * @param axisZ z component of turning axis.
     */
    public void postRotate(float degrees, float axisX, float axisY, float axisZ) {
        float[] matrixTmp = new float[32];
        // Same layout as preRotate, but with the rotation placed first, so the result is rotation
        // * this.
        setRotate(matrixTmp, 0, degrees, axisX, axisY, axisZ);
        getValues(matrixTmp, 16);
        setConcat(matrixTmp, 0, matrixTmp, 16);
    }

    /**
     * Applies a scaling (this = this * scale).
     * 
     * @param sx x scaling factor.
     * @param sy y scaling factor.
     * @param sz z scaling factor.
     */
    public void preScale(float sx, float sy, float sz) {
        // Right-multiplying by a diagonal scale multiplies column 0 by sx, column 1 by sy and
        // column 2 by sz, and leaves the translation column alone. For example, identity with sx =
        // 2 gives values[0] = 2.
        for (int i = 0; i < 4; i++) {
            values[i]     *= sx;
            values[i + 4] *= sy;
            values[i + 8] *= sz;
        }
    }
    
    /**
     * Applies a scaling (this = scale * this).
     * 
     * @param sx x scaling factor.
     * @param sy y scaling factor.
     * @param sz z scaling factor.
     */
    public void postScale(float sx, float sy, float sz) {
        // Left-multiplying scales rows 0..2 of every column, translation included, and leaves row
        // 3 unchanged. For example, a translation of (5, 0, 0) with sx = 2 becomes (10, 0, 0).
        for (int i = 0; i < 16; i += 4) {
            values[i]     *= sx;
            values[i + 1] *= sy;
            values[i + 2] *= sz;
        }
    }
    
    /**
     * Applies a translation (this = this * translation).
     * 
     * @param dx x component
     * @param dy y direction component.
     * @param dz z component.
     */
    public void preTranslate(float dx, float dy, float dz) {
        // this * translation changes only column 3, which gains col0 * dx + col1 * dy + col2 * dz.
        // For example, after a 2x scale, dx = 1 moves the translation by 2.
        for (int i = 0; i < 4; i++) {
            values[i + 12] += values[i + 0] * dx
                            + values[i + 4] * dy
                            + values[i + 8] * dz;
        }
    }
    
    /**
     * Applies a translation (this = translation * this).
     * 
     * @param dx x component
     * @param dy y direction component.
     * @param dz z component.
     */
    public void postTranslate(float dx, float dy, float dz) {
        // translation * this adds row 3 times (dx, dy, dz) to rows 0..2 in every column. When row
        // 3 is (0, 0, 0, 1), only the translation column changes, by exactly (dx, dy, dz).
        for (int i = 0; i < 16; i += 4) {
            values[i    ] += values[i + 3] * dx;
            values[i + 1] += values[i + 3] * dy;
            values[i + 2] += values[i + 3] * dz;
        }
    }

    /**
     * Multiplies two matrices and stores the result in this matrix.
     * <pre>this = this * other</pre>
     * 
     * @param other The right-hand side of the matrix to be multiplied.
     */
    public void preConcat(Matrix3D other) {
        preConcat(other.values);
    }
    
    public void preConcat(float[] other) {
        preConcat(other, 0);
    }
    
    public void preConcat(float[] other, int otherOffset) {
        // The current values are copied because this matrix is also the multiplyMM output. For the
        // same reason, other must not be this matrix's own array.
        float[] matrixTmp = new float[16];
        getValues(matrixTmp);
        setConcat(matrixTmp, 0, other, otherOffset);
    }

    /**
     * Multiply two matrices and stores the result in this matrix.
     * <pre>this = other * this</pre>
     * 
     * @param other The left-hand side of the matrix to be multiplied.
     */    
    public void postConcat(Matrix3D other) {
        postConcat(other.values);
    }
    
    public void postConcat(float[] other) {
        postConcat(other, 0);
    }

    public void postConcat(float[] other, int otherOffset) {
        // The copy serves the same purpose as in preConcat, with the operands swapped to give
        // other * this.
        float[] matrixTmp = new float[16];
        getValues(matrixTmp);
        setConcat(other, otherOffset, matrixTmp, 0);
    }

    /**
     * Invert the matrix in place.
     * If you can't compute the inverse will be false.
     * 
     * @param matrix Matrix to invert.
     * @return If you can't compute the inverse will be false.
     */
    public static boolean invert(float[] matrix) {
        return invert(matrix, 0);
    }
    
    public static boolean invert(float[] matrix, int matrixOffset) {
        // A 16-float copy keeps input and output apart, so the same array range can be inverted in
        // place.
        float[] matrixTmp = new float[16];
        System.arraycopy(matrix, matrixOffset, matrixTmp, 0, 16);
        return setInvert(matrix, matrixOffset, matrixTmp, 0);
    }

    /**
     * Multiply two matrices and stores the result in the matrix dest.
     * <pre>dest = left * right</pre>
     * 
     * @param dest Storage destination of the result of the multiplication.
     * @param left The left-hand side of the matrix to be multiplied.
     * @param right The right-hand side of the matrix to be multiplied.
     */
    public static void setConcat(float[] dest, Matrix3D left, Matrix3D right) {
        setConcat(dest, left.values, right.values);
    }

    public static void setConcat(float[] dest, float[] left, float[] right) {
        setConcat(dest, 0, left, 0, right, 0);
    }

    public static void setConcat(float[] dest, int destOffset, float[] left, int leftOffset, float[] right, int rightOffset) {
        Matrix.multiplyMM(dest, destOffset, left, leftOffset, right, rightOffset);
    }

    public static void setIdentity(float[] matrix) {
        setIdentity(matrix, 0);
    }

    public static void setIdentity(float[] matrix, int matrixOffset) {
        Matrix.setIdentityM(matrix, matrixOffset);
    }
    
    /**
     * Inverts the source matrix and stores in dest.
     * If you can't compute the inverse returns false.
     * 
     * @param dest Storage destination of the result of the inversion.
     * @return If you can't compute the inverse will be false.
     */
    public static boolean setInvert(float[] dest, Matrix3D source) {
        return setInvert(dest, source.values);
    }
    
    public static boolean setInvert(float[] dest, float[] source) {
        return setInvert(dest, 0, source, 0);
    }
    
    public static boolean setInvert(float[] dest, int destOffset, float[] source, int sourceOffset) {
        return Matrix.invertM(dest, destOffset, source, sourceOffset);
    }

    /**
     * Set turning matrix.
     * 
     * @param matrix Matrix stores the result of the application of rotation.
     * @param degrees Angle of rotation. 
     * @param axisX x component of turning axis.
     * @param axisY y component of turning axis.
     * @param axisZ z component of turning axis.
     */
    public static void setRotate(float[] matrix, float degrees, float axisX, float axisY, float axisZ) {
        setRotate(matrix, 0, degrees, axisX, axisY, axisZ);
    }

    public static void setRotate(float[] matrix, int matrixOffset, float degrees, float axisX, float axisY, float axisZ) {
        // The angle is in degrees; all 16 entries of the range are written.
        Matrix.setRotateM(matrix, matrixOffset, degrees, axisX, axisY, axisZ);
    }

    /**
     * Setting Scaling matrix.
     * 
     * @param matrix Matrix stores the result of the application of zoom.
     * @param sx x scaling factor.
     * @param sy y scaling factor.
     * @param sz z scaling factor.
     */
    public static void setScale(float[] matrix, float sx, float sy, float sz) {
        // All 16 entries are written, so the target range need not be cleared first.
        setScale(matrix, 0, sx, sy, sz);
    }

    /**
     * Setting Scaling matrix.
     * 
     * @param matrix Matrix stores the result of the application of zoom.
     * @param matrixOffset Matrix storage offset.
     * @param sx x scaling factor.
     * @param sy y scaling factor.
     * @param sz z scaling factor.
     */
    public static void setScale(float[] matrix, int matrixOffset, float sx, float sy, float sz) {
        //m00
        matrix[matrixOffset + 0] = sx;
        matrix[matrixOffset + 1] = 0f;
        matrix[matrixOffset + 2] = 0f;
        matrix[matrixOffset + 3] = 0f;
        
        //m10
        matrix[matrixOffset + 4] = 0f;
        matrix[matrixOffset + 5] = sy;
        matrix[matrixOffset + 6] = 0f;
        matrix[matrixOffset + 7] = 0f;
        
        //m20
        matrix[matrixOffset + 8] = 0f;
        matrix[matrixOffset + 9] = 0f;
        matrix[matrixOffset + 10] = sz;
        matrix[matrixOffset + 11] = 0f;
        
        //m30
        matrix[matrixOffset + 12] = 0f;
        matrix[matrixOffset + 13] = 0f;
        matrix[matrixOffset + 14] = 0f;
        matrix[matrixOffset + 15] = 1f;
    }

    /**
     * Sets the translation matrix.
     * 
     * @param matrix The matrix storing the application of the translation result.
     * @param dx x component
     * @param dy y direction component
     * @param dz z component
     */
    public static void setTranslate(float[] matrix, float dx, float dy, float dz) {
        // All 16 entries are written, so the target range need not be cleared first.
        setTranslate(matrix, 0, dx, dy, dz);
    }
    
    public static void setTranslate(float[] matrix, int matrixOffset, float dx, float dy, float dz) {
        //m00
        matrix[matrixOffset + 0] = 1f;
        matrix[matrixOffset + 1] = 0f;
        matrix[matrixOffset + 2] = 0f;
        matrix[matrixOffset + 3] = 0f;
        
        //m10
        matrix[matrixOffset + 4] = 0f;
        matrix[matrixOffset + 5] = 1f;
        matrix[matrixOffset + 6] = 0f;
        matrix[matrixOffset + 7] = 0f;
        
        //m20
        matrix[matrixOffset + 8] = 0f;
        matrix[matrixOffset + 9] = 0f;
        matrix[matrixOffset + 10] = 1f;
        matrix[matrixOffset + 11] = 0f;
        
        //m30
        matrix[matrixOffset + 12] = dx;
        matrix[matrixOffset + 13] = dy;
        matrix[matrixOffset + 14] = dz;
        matrix[matrixOffset + 15] = 1f;
    }

}
