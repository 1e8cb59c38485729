/*
 * Converts between quaternions stored as four floats in (w, x, y, z) order and 3x3 rotation
 * matrices stored as nine floats, and multiplies quaternions. Both conversions use the same index
 * convention, so for a unit quaternion q, going to a matrix and back yields q or -q. The array
 * overloads read elements at an offset and forward to the scalar forms, which do the arithmetic.
 */
package jp.co.sydatra.animation.math;

public class Quaternion {
	public static void fromMatrix3x3(float[] this_elements, final float[] aTsMatrix3x3) {
		fromMatrix3x3(this_elements, 0, aTsMatrix3x3, 0);
	}
	public static void fromMatrix3x3(float[] this_elements, final int this_offset, final float[] aTsMatrix3x3, final int aTsMatrix3x3_offset) {
		fromMatrix3x3(this_elements, this_offset, 
				aTsMatrix3x3[aTsMatrix3x3_offset + 0], aTsMatrix3x3[aTsMatrix3x3_offset + 1], aTsMatrix3x3[aTsMatrix3x3_offset + 2],  
				aTsMatrix3x3[aTsMatrix3x3_offset + 3], aTsMatrix3x3[aTsMatrix3x3_offset + 4], aTsMatrix3x3[aTsMatrix3x3_offset + 5],  
				aTsMatrix3x3[aTsMatrix3x3_offset + 6], aTsMatrix3x3[aTsMatrix3x3_offset + 7], aTsMatrix3x3[aTsMatrix3x3_offset + 8]);
	}
	/**
	 * The four squared-component formulas add up to exactly 1 for any input, and negatives are
	 * clamped to 0 before sqrt. The largest component is therefore at least 0.5, which keeps the
	 * divisor 4*max well away from zero. That component is taken directly, and the other three
	 * come from sums or differences of off-diagonal pairs. Ties fall through to the later
	 * branches.
	 */
	public static void fromMatrix3x3(float[] this_elements, final int this_offset, 
			final float a00, final float a01, final float a02, 
			final float a10, final float a11, final float a12, 
			final float a20, final float a21, final float a22
			) {
		// For the identity matrix, w2 = (1+1+1+1)/4 = 1 and x2 = y2 = z2 = 0, so the first branch
		// returns (1, 0, 0, 0).
		float w2 = (a00 + a11 + a22 + 1) / 4;
		float x2 = (a00 - a11 - a22 + 1) / 4;
		float y2 = (-a00 + a11 - a22 + 1) / 4;
		float z2 = (-a00 - a11 + a22 + 1) / 4;
		
		float w = w2 > 0 ? (float)Math.sqrt(w2) : 0;
		float x = x2 > 0 ? (float)Math.sqrt(x2) : 0;
		float y = y2 > 0 ? (float)Math.sqrt(y2) : 0;
		float z = z2 > 0 ? (float)Math.sqrt(z2) : 0;
		
		if (w > x && w > y && w > z) {
			this_elements[this_offset + 0] = w;
			this_elements[this_offset + 1] = (a12 - a21) / (4 * w);
			this_elements[this_offset + 2] = (a20 - a02) / (4 * w);
			this_elements[this_offset + 3] = (a01 - a10) / (4 * w);
		} else if (x > y && x > z) {
			this_elements[this_offset + 0] = (a12 - a21) / (4 * x);
			this_elements[this_offset + 1] = x;
			this_elements[this_offset + 2] = (a01 + a10) / (4 * x);
			this_elements[this_offset + 3] = (a20 + a02) / (4 * x);
		} else if (y > z) {
			this_elements[this_offset + 0] = (a20 - a02) / (4 * y);
			this_elements[this_offset + 1] = (a01 + a10) / (4 * y);
			this_elements[this_offset + 2] = y;
			this_elements[this_offset + 3] = (a12 + a21) / (4 * y);
		} else {
			this_elements[this_offset + 0] = (a01 - a10) / (4 * z);
			this_elements[this_offset + 1] = (a20 + a02) / (4 * z);
			this_elements[this_offset + 2] = (a12 + a21) / (4 * z);
			this_elements[this_offset + 3] = z;
		}
	}
	public static void toMatrix3x3(float[] this_elements, final float[] aQuaternion) {
		toMatrix3x3(this_elements, 0, aQuaternion, 0);
	}
	public static void toMatrix3x3(float[] this_elements, final int this_offset, final float[] aQuaternion, final int aQuaternion_offset) {
		toMatrix3x3(this_elements, this_offset, 
				aQuaternion[aQuaternion_offset + 0], aQuaternion[aQuaternion_offset + 1], aQuaternion[aQuaternion_offset + 2], aQuaternion[aQuaternion_offset + 3]);
	}
	public static void toMatrix3x3(float[] this_elements, 
			final float w, final float x, final float y, final float z
			) {
		toMatrix3x3(this_elements, 0, w, x, y, z);
	}
	/**
	 * Builds the rotation matrix of a unit quaternion. The diagonal uses 1 minus squares, so a
	 * non-unit input does not give a pure rotation. Example: (0.7071, 0, 0, 0.7071), a quarter
	 * turn about z, gives index 1 = 1, index 3 = -1, indices 0 and 4 = 0, and index 8 = 1.
	 */
	public static void toMatrix3x3(float[] this_elements, final int this_offset, 
			final float w, final float x, final float y, final float z
			) {
		float _2w = 2 * w;
		float _2wx = _2w * x;
		float _2wy = _2w * y;
		float _2wz = _2w * z;
		
		float _2x = 2 * x;
		float _2xx = _2x * x;
		float _2xy = _2x * y;
		
		float _2y = 2 * y;
		float _2yy = _2y * y;
		float _2yz = _2y * z;
		
		float _2z = 2 * z;
		float _2zz = _2z * z;
		float _2xz = _2z * x;
		
		this_elements[this_offset + 0] = 1 - _2yy - _2zz;      this_elements[this_offset + 1] = _2xy + _2wz;      this_elements[this_offset + 2] = _2xz - _2wy;
		this_elements[this_offset + 3] = _2xy - _2wz;       this_elements[this_offset + 4] = 1 - _2zz - _2xx;      this_elements[this_offset + 5] = _2yz + _2wx;
		this_elements[this_offset + 6] = _2xz + _2wy;		this_elements[this_offset + 7] = _2yz - _2wx;		this_elements[this_offset + 8] = 1 - _2xx - _2yy;
	}
	
	public static float dot(final float[] aLhs, final float[] aRhs) {
		return dot(aLhs, 0, aRhs, 0);
	}
	/**
	 * Delegates to Vector4.dot with the same arrays and offsets.
	 */
	public static float dot(final float[] aLhs, final int aLhs_offset, final float[] aRhs, final int aRhs_offset) {
		return Vector4.dot(aLhs, aLhs_offset, aRhs, aRhs_offset);
	}
	public static void setCross(float[] this_elements, final float[] A, final float[] B) {
		setCross(this_elements, 0, A, 0, B, 0);
	}
	/**
	 * Hamilton product A * B, which depends on operand order: A = i (0, 1, 0, 0) and B = j (0, 0,
	 * 1, 0) give (0, 0, 0, 1), while swapping them gives (0, 0, 0, -1). Each output slot is
	 * written as soon as it is computed, so the output must not share storage with A or B.
	 */
	public static void setCross(float[] this_elements, final int this_offset, final float[] A, final int A_offset, final float[] B, final int B_offset) {
		this_elements[this_offset + 0] = A[A_offset + 0] * B[B_offset + 0] - A[A_offset + 1] * B[B_offset + 1] - A[A_offset + 2] * B[B_offset + 2] - A[A_offset + 3] * B[B_offset + 3];
		
		this_elements[this_offset + 1] = A[A_offset + 0] * B[B_offset + 1] + A[A_offset + 1] * B[B_offset + 0] + A[A_offset + 2] * B[B_offset + 3] - A[A_offset + 3] * B[B_offset + 2];
		this_elements[this_offset + 2] = A[A_offset + 0] * B[B_offset + 2] - A[A_offset + 1] * B[B_offset + 3] + A[A_offset + 2] * B[B_offset + 0] + A[A_offset + 3] * B[B_offset + 1];
		this_elements[this_offset + 3] = A[A_offset + 0] * B[B_offset + 3] + A[A_offset + 1] * B[B_offset + 2] - A[A_offset + 2] * B[B_offset + 1] + A[A_offset + 3] * B[B_offset + 0];
	}
}
