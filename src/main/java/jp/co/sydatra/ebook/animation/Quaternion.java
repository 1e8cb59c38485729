package jp.co.sydatra.ebook.animation;

/**
 * Quaternion.
 */
public class Quaternion {
    /**
     * Stored as {x, y, z, w}. The default (0, 0, 0, 1) is the identity rotation.
     */
    private final float[] values = { 0f, 0f, 0f, 1f };
    
    public Quaternion() {
        
    }
    
    public Quaternion(float[] values) {
        setValues(values);
    }
    
    public Quaternion(Quaternion quaternion) {
        copyFrom(quaternion);
    }
    
    public Quaternion(float[] src, int srcOffset) {
        setValues(src, srcOffset);
    }

    public float[] getValues() {
        // Returns the live array, not a copy; callers read and write through it.
        return values;
    }
    
    /**
     * Copies this quaternion value to the destination.
     * 
     * @param dest Quaternion storing the copies.
     */
    public void copyTo(Quaternion dest) {
        dest.setValues(values);
    }

    /**
     * Copy the source's quaternion value to this quaternion.
     * 
     * @param src Quaternion whose value you want to copy.
     */
    public void copyFrom(Quaternion src) {
        setValues(src.values);
    }
    

    /**
     * Gets the quaternion values.
     * Stores quaternion member in this order. 
     *     {    x,    y,    z,    w }
     */
    public void getValues(float[] dest) {
        getValues(dest, 0);
    }
    
    public void getValues(float[] dest, int destOffset) {
        System.arraycopy(values, 0, dest, destOffset, values.length);
    }
    
    /**
     * Setter Quaternion value.
     * Setting order matches that of getters.
     */
    public void setValues(float[] values) {
        setValues(values, 0);
    }
    
    public void setValues(float[] values, int valuesOffset) {
        // Copies exactly 4 floats, so the source needs valuesOffset + 4 elements.
        System.arraycopy(values, valuesOffset, this.values, 0, this.values.length);
    }
    
    public void setValues(float x, float y, float z, float w) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = w;
    }
    
    public void fromMatrix(Matrix3D matrix) {
        fromMatrix(values, matrix);
    }
    
    public void fromMatrix(float[] matrix) {
        fromMatrix(values, matrix);
    }
    
    public void fromMatrix(float[] matrix, int matrixOffset) {
        fromMatrix(values, matrix, matrixOffset);
    }
    
    public void fromMatrix(float m00, float m01, float m02,
                           float m10, float m11, float m12,
                           float m20, float m21, float m22) {
        fromMatrix(values, m00, m01, m02, m10, m11, m12, m20, m21, m22);
    }
    
    public void toMatrix(Matrix3D matrix) {
        toMatrix(matrix, values);
    }
    
    public void toMatrix(float[] matrix) {
        toMatrix(matrix, values);
    }
    
    public void toMatrix(float[] matrix, int matrixOffset) {
        toMatrix(matrix, matrixOffset, values);
    }
    
    /**
     * Returns the value of the inner product of two quaternions.
     * 
     * @return The value of the inner product.
     */
    public static float dot(Quaternion q1, Quaternion q2) {
        return dot(q1.values, q2.values);
    }
    
    public static float dot(float[] quat1, float[] quat2) {
        return dot(quat1, 0, quat2, 0);
    }

    public static float dot(float[] quat1, int quat1Offset, float[] quat2, int quat2Offset) {
        // For unit quaternions this is the cosine of half the angle between the two rotations. q
        // and -q give opposite signs for the same rotation.
        return quat1[quat1Offset + 0] * quat2[quat2Offset + 0]
             + quat1[quat1Offset + 1] * quat2[quat2Offset + 1]
             + quat1[quat1Offset + 2] * quat2[quat2Offset + 2]
             + quat1[quat1Offset + 3] * quat2[quat2Offset + 3];
    }
    
    /**
     * Converts a rotation matrix to a quaternion.
     * 
     * @param quat quaternion conversion result.
     * @param matrix rotation matrix.
     */
    public static void fromMatrix(float[] quat, Matrix3D matrix) {
        fromMatrix(quat, matrix.getValues());
    }
    
    public static void fromMatrix(float[] quat, float[] matrix) {
        fromMatrix(quat, matrix, 0);
    }
    
    public static void fromMatrix(float[] quat, float[] matrix, int matrixOffset) {
        // Reads indices 0-2, 4-6 and 8-10, the upper-left 3x3 of a column-major matrix, so m01 is
        // column 0, row 1. Translation and row 3 are ignored, and the columns must be unit length.
        fromMatrix(quat, matrix[matrixOffset + 0], matrix[matrixOffset + 1], matrix[matrixOffset + 2]
                        ,matrix[matrixOffset + 4], matrix[matrixOffset + 5], matrix[matrixOffset + 6]
                        ,matrix[matrixOffset + 8], matrix[matrixOffset + 9], matrix[matrixOffset + 10]);
    }

    public static void fromMatrix(float[] quat,
                                  float m00, float m01, float m02,
                                  float m10, float m11, float m12,
                                  float m20, float m21, float m22) {
        // The magnitudes come from the diagonal. For example, identity gives w = sqrt(4) / 2 = 1
        // and x = y = z = 0, so the result is (0, 0, 0, 1).
        float x = (float) (Math.sqrt(+m00 - m11 - m22 + 1f) / 2);
        float y = (float) (Math.sqrt(-m00 + m11 - m22 + 1f) / 2);
        float z = (float) (Math.sqrt(-m00 - m11 + m22 + 1f) / 2);
        float w = (float) (Math.sqrt(+m00 + m11 + m22 + 1f) / 2);
        
        // w is the divisor when it is the largest. Otherwise the largest of x, y and z is used,
        // and the remaining components come from off-diagonal sums and differences.
        if(w > 0 && !(w < x) && !(w < y) && !(w < z)) {
            quat[0] = (m12 - m21) / (4 * w);
            quat[1] = (m20 - m02) / (4 * w);
            quat[2] = (m01 - m10) / (4 * w);
            quat[3] = w;
        } else if(x > y && x > z) {
            quat[0] = x;
            quat[1] = (m01 + m10) / (4 * x);
            quat[2] = (m20 + m02) / (4 * x);
            quat[3] = (m12 - m21) / (4 * x);
        } else if(y > z) {
            quat[0] = (m01 + m10) / (4 * y);
            quat[1] = y;
            quat[2] = (m12 + m21) / (4 * y);
            quat[3] = (m20 - m02) / (4 * y);
        } else {
            quat[0] = (m20 + m02) / (4 * z);
            quat[1] = (m12 + m21) / (4 * z);
            quat[2] = z;
            quat[3] = (m01 - m10) / (4 * z);
        }
    }
    
    /**
     * Converts quaternion to rotation matrix.
     * Only the 3x3 rotation part of the matrix is written.
     * 
     * @param matrix rotation matrix conversion result.
     * @param quat quaternion to convert.
     */
    public static void toMatrix(Matrix3D matrix, float[] quat) {
        toMatrix(matrix.getValues(), quat);
    }
    
    public static void toMatrix(float[] matrix, float[] quat) {
        toMatrix(matrix, 0, quat);
    }
    
    public static void toMatrix(float[] matrix, int matrixOffset, float[] quat) {
        // Only the 9 rotation entries are written; indices 3, 7, 11 and 12..15 keep their old
        // values, so callers start from identity. The input is assumed to be a unit quaternion,
        // otherwise the result is scaled. For example, (0, 0, 0, 1) gives the identity 3x3.
        float tmpValue1 = 2 * quat[0] * quat[0];
        float tmpValue2 = 2 * quat[1] * quat[1];
        float tmpValue3 = 2 * quat[2] * quat[2];
        float tmpValue4 = 2 * quat[0] * quat[1];
        float tmpValue5 = 2 * quat[1] * quat[2];
        float tmpValue6 = 2 * quat[2] * quat[0];
        float tmpValue7 = 2 * quat[3] * quat[0];
        float tmpValue8 = 2 * quat[3] * quat[1];
        float tmpValue9 = 2 * quat[3] * quat[2];
        matrix[matrixOffset + 0] = 1 - tmpValue2 - tmpValue3;
        matrix[matrixOffset + 1] = tmpValue4 + tmpValue9;
        matrix[matrixOffset + 2] = tmpValue6 - tmpValue8;
        matrix[matrixOffset + 4] = tmpValue4 - tmpValue9;
        matrix[matrixOffset + 5] = 1 - tmpValue3 - tmpValue1;
        matrix[matrixOffset + 6] = tmpValue5 + tmpValue7;
        matrix[matrixOffset + 8] = tmpValue6 + tmpValue8;
        matrix[matrixOffset + 9] = tmpValue5 - tmpValue7;
        matrix[matrixOffset + 10] = 1 - tmpValue1 - tmpValue2;
    }

}
