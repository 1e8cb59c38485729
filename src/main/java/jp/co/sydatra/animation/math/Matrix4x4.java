/*
 * Static helpers treat sixteen floats at an offset in a caller's array as a 4x4 matrix in the
 * column-major layout of android.opengl.Matrix. Multiply, invert, identity and rotation are
 * delegated to that class. Overloads without an offset forward to the offset form with 0, so the
 * behaviour lives in the offset versions. The pre operations right-multiply the stored matrix (M =
 * M * X) and the post operations left-multiply it (M = X * M). They do this either through a
 * temporary copy handed to Matrix.multiplyMM or by updating only the entries the product changes.
 * Nothing is kept between calls; all data lives in the caller's arrays.
 */
package jp.co.sydatra.animation.math;

import android.opengl.Matrix;

public class Matrix4x4  {
	/**
	 * Number of floats one matrix occupies; assign and copy move exactly this many, starting at
	 * the given offset.
	 */
	public static final int staticLength = 16;
	/**
	 * Entries per column in the flat layout; the scale and translate loops step through the array
	 * by this stride.
	 */
	public static final int staticRowLength = 4;
	public static final int staticColumnLength = 4;
	
	/**
	 * Shared template read by newIdentity, which copies it, and by isIdentity; writing into it
	 * would change what both of them see.
	 */
	protected static final float[] staticIdentityMatrix = new float[] {
		1.0f, 0.0f, 0.0f, 0.0f,
		0.0f, 1.0f, 0.0f, 0.0f,
		0.0f, 0.0f, 1.0f, 0.0f,
		0.0f, 0.0f, 0.0f, 1.0f
	};
	
	/**
	 * Embeds a 3x3 matrix, read as three groups of three, into the upper-left of a 4x4 at offset
	 * 0: 3x3 entry 3*i+j lands at 4*i+j. The fourth slot of each of the first three groups and the
	 * translation slots 12..14 are zeroed, and slot 15 is set to 1, so a 3x3 identity becomes the
	 * 4x4 identity.
	 */
	public static void from3x3(float[] this_elements, final float[] aTsMatrix3x3) {
		this_elements[0] = aTsMatrix3x3[0];
		this_elements[4] = aTsMatrix3x3[3];
		this_elements[8] = aTsMatrix3x3[6];
		this_elements[12] = 0.0f;
		
		this_elements[1] = aTsMatrix3x3[1];
		this_elements[5] = aTsMatrix3x3[4];
		this_elements[9] = aTsMatrix3x3[7];
		this_elements[13] = 0.0f;
		
		this_elements[2] = aTsMatrix3x3[2];
		this_elements[6] = aTsMatrix3x3[5];
		this_elements[10] = aTsMatrix3x3[8];
		this_elements[14] = 0.0f;
		
		this_elements[3] = 0.0f;
		this_elements[7] = 0.0f;
		this_elements[11] = 0.0f;
		this_elements[15] = 1.0f;
	}
	public static void assign(float[] this_elements, final float[] aSource) {
		assign(this_elements, 0, aSource, 0);
	}
	public static void assign(float[] this_elements, final int this_offset, final float[] aSource) {
		assign(this_elements, this_offset, aSource, 0);
	}
	public static void assign(float[] this_elements, final float[] aSource, final int aSource_offset) {
		assign(this_elements, 0, aSource, aSource_offset);
	}
	/**
	 * System.arraycopy moves exactly 16 floats, so both arrays need 16 slots past their offsets or
	 * it throws IndexOutOfBoundsException. Overlapping ranges in one array are copied as if
	 * through a temporary.
	 */
	public static void assign(float[] this_elements, final int this_offset, final float[] aSource, final int aSource_offset) {
		System.arraycopy(aSource, aSource_offset, this_elements, this_offset, staticLength);
	}
	public static float[] copy(final float[] this_elements) {
		return copy(this_elements, 0);
	}
	/**
	 * Always allocates a new 16-element array, so the result shares no storage with the input;
	 * invert and transpose rely on this to get a separate source.
	 */
	public static float[] copy(final float[] this_elements, final int this_offset) {
		return new float[] { 
				this_elements[this_offset + 0], this_elements[this_offset + 1], this_elements[this_offset + 2], this_elements[this_offset + 3],  
				this_elements[this_offset + 4], this_elements[this_offset + 5], this_elements[this_offset + 6], this_elements[this_offset + 7],  
				this_elements[this_offset + 8], this_elements[this_offset + 9], this_elements[this_offset + 10], this_elements[this_offset + 11],  
				this_elements[this_offset + 12], this_elements[this_offset + 13], this_elements[this_offset + 14], this_elements[this_offset + 15] 
				};
	}
	
	/**
	 * Returns a fresh copy, so callers can modify the result without touching the shared template.
	 */
	public static float[] newIdentity() {
		return copy(staticIdentityMatrix);
	}
	/**
	 * The angle is in degrees, as Matrix.setRotateM takes it, and the axis is passed through
	 * unchanged.
	 */
	public static float[] newRotation(float aAngle, float aAxisX, float aAxisY, float aAxisZ) {
		float[] this_elements = new float[Matrix4x4.staticLength];
		setRotate(this_elements, 0, aAngle, aAxisX, aAxisY, aAxisZ);
		return this_elements;
	}
	public static float[] newScale(float aScaleX, float aScaleY, float aScaleZ) {
		float[] this_elements = new float[Matrix4x4.staticLength];
		setScale(this_elements, 0, aScaleX, aScaleY, aScaleZ);
		return this_elements;
	}
	public static float[] newTranslation(float aDeltaX, float aDeltaY, float aDeltaZ) {
		float[] this_elements = new float[Matrix4x4.staticLength];
		setTranslate(this_elements, 0, aDeltaX, aDeltaY, aDeltaZ);
		return this_elements;
	}
	/**
	 * Uses exact float equality, so a matrix carrying rounding error, such as 0.99999994 on the
	 * diagonal, returns false.
	 */
	public static boolean isIdentity(final float[] this_elements, final int this_offset) {
		for (int index = 0;index < staticIdentityMatrix.length;index++) {
			if (this_elements[this_offset + index] != staticIdentityMatrix[index]) {
				return false;
			}
		}
		return true;
	}
	public static void mapVector(final float[] aTsMatrix4x4, float[] this_elements) {
		mapVector(aTsMatrix4x4, 0, this_elements, 0);
	}
	/**
	 * Matrix.multiplyMV leaves its result undefined when it overlaps an input, so the vector's
	 * four floats are first copied into a temporary. The product is then written back over the
	 * original vector.
	 */
	public static void mapVector(final float[] aTsMatrix4x4, final int matrix_offset, float[] this_elements, final int this_offset) {
		Matrix.multiplyMV(this_elements, this_offset, aTsMatrix4x4, matrix_offset, new float[] { 
				this_elements[this_offset + 0], 
				this_elements[this_offset + 1], 
				this_elements[this_offset + 2], 
				this_elements[this_offset + 3] }, 0);
	}
	public static boolean invert(float[] this_elements) {
		return invert(this_elements, 0);
	}
	/**
	 * invertM reads from the copy while writing over the original slots. The returned flag is
	 * invertM's, which is false when the matrix has no inverse, for example a scale with a zero
	 * factor.
	 */
	public static boolean invert(float[] this_elements, final int this_offset) {
		return setInvert(this_elements, this_offset, copy(this_elements, this_offset), 0);
	}
	public static void transpose(float[] this_elements) {
		transpose(this_elements, 0);
	}
	/**
	 * Transposes in place by transposing a copy back onto the original slots.
	 */
	public static void transpose(float[] this_elements, final int this_offset) {
		setTranspose(this_elements, this_offset, copy(this_elements, this_offset), 0);
	}
	public static void setConcat(float[] this_elements, final float[] aLhsMatrix4x4, final float[] aRhsMatrix4x4) {
		setConcat(this_elements, 0, aLhsMatrix4x4, 0, aRhsMatrix4x4, 0);
	}
	/**
	 * The result is lhs * rhs, so when applied to a vector the rhs transform acts first. The
	 * output must not overlap either input, which is why preConcat and postConcat copy the current
	 * matrix before calling this.
	 */
	public static void setConcat(float[] this_elements, final int this_offset, final float[] aLhsMatrix4x4, final int aLhsMatrix4x4_offset, final float[] aRhsMatrix4x4, final int aRhsMatrix4x4_offset) {
		Matrix.multiplyMM(this_elements, this_offset, aLhsMatrix4x4, aLhsMatrix4x4_offset, aRhsMatrix4x4, aRhsMatrix4x4_offset);
	}
	public static void setIdentity(float[] this_elements) {
		setIdentity(this_elements, 0);
	}
	public static void setIdentity(float[] this_elements, final int this_offset) {
		Matrix.setIdentityM(this_elements, this_offset);
	}
	public static boolean setInvert(float[] this_elements, final float[] aSource) {
		return setInvert(this_elements, 0, aSource, 0);
	}
	public static boolean setInvert(float[] this_elements, final int this_offset, final float[] aSource, final int aSource_offset) {
		return Matrix.invertM(this_elements, this_offset, aSource, aSource_offset);
	}
	public static void setTranspose(float[] this_elements, final float[] aSource) {
		setTranspose(this_elements, 0, aSource, 0);
	}
	/**
	 * Copies the diagonal (0, 5, 10, 15) and swaps the six off-diagonal pairs. Each pair reads its
	 * source value into buffer before writing either destination slot, so the result stays correct
	 * even when destination and source are the same region.
	 */
	public static void setTranspose(float[] this_elements, final int this_offset, final float[] aSource, final int aSource_offset) {
		this_elements[this_offset+0] = aSource[aSource_offset+0];
		this_elements[this_offset+5] = aSource[aSource_offset+5];
		this_elements[this_offset+10] = aSource[aSource_offset+10];
		this_elements[this_offset+15] = aSource[aSource_offset+15];
		
		float buffer;
		buffer = aSource[aSource_offset+1];this_elements[this_offset+1] = aSource[aSource_offset+4];this_elements[this_offset+4] = buffer;
		buffer = aSource[aSource_offset+2];this_elements[this_offset+2] = aSource[aSource_offset+8];this_elements[this_offset+8] = buffer;
		buffer = aSource[aSource_offset+3];this_elements[this_offset+3] = aSource[aSource_offset+12];this_elements[this_offset+12] = buffer;
		buffer = aSource[aSource_offset+6];this_elements[this_offset+6] = aSource[aSource_offset+9];this_elements[this_offset+9] = buffer;
		buffer = aSource[aSource_offset+7];this_elements[this_offset+7] = aSource[aSource_offset+13];this_elements[this_offset+13] = buffer;
		buffer = aSource[aSource_offset+11];this_elements[this_offset+11] = aSource[aSource_offset+14];this_elements[this_offset+14] = buffer;

	}
	public static void setRotate(float[] this_elements, float aAngle, float aAxisX, float aAxisY, float aAxisZ) {
		setRotate(this_elements, 0, aAngle, aAxisX, aAxisY, aAxisZ);
	}
	public static void setRotate(float[] this_elements, final int this_offset, float aAngle, float aAxisX, float aAxisY, float aAxisZ) {
		Matrix.setRotateM(this_elements, this_offset, aAngle, aAxisX, aAxisY, aAxisZ);
	}
	public static void setScale(float[] this_elements, float aScaleX, float aScaleY, float aScaleZ) {
		setScale(this_elements, 0, aScaleX, aScaleY, aScaleZ);
	}
	/**
	 * Writes all sixteen entries, so previous contents never matter; the factors sit on the
	 * diagonal at 0, 5 and 10.
	 */
	public static void setScale(float[] this_elements, final int this_offset, float aScaleX, float aScaleY, float aScaleZ) {
		this_elements[this_offset + 0] = aScaleX; this_elements[this_offset + 4] = 0; this_elements[this_offset + 8] = 0; this_elements[this_offset + 12] = 0;
		this_elements[this_offset + 1] = 0; this_elements[this_offset + 5] = aScaleY; this_elements[this_offset + 9] = 0; this_elements[this_offset + 13] = 0;
		this_elements[this_offset + 2] = 0; this_elements[this_offset + 6] = 0; this_elements[this_offset + 10] = aScaleZ; this_elements[this_offset + 14] = 0;
		this_elements[this_offset + 3] = 0; this_elements[this_offset + 7] = 0; this_elements[this_offset + 11] = 0; this_elements[this_offset + 15] = 1;
	}
	public static void setTranslate(float[] this_elements, float aDeltaX, float aDeltaY, float aDeltaZ) {
		setTranslate(this_elements, 0, aDeltaX, aDeltaY, aDeltaZ);
	}
	/**
	 * Writes all sixteen entries, with the deltas in slots 12..14, the fourth column in
	 * column-major storage. A point (x, y, z, 1) therefore maps to (x+dx, y+dy, z+dz, 1).
	 */
	public static void setTranslate(float[] this_elements, final int this_offset, float aDeltaX, float aDeltaY, float aDeltaZ) {
		this_elements[this_offset + 0] = 1; this_elements[this_offset + 4] = 0; this_elements[this_offset + 8] = 0; this_elements[this_offset + 12] = aDeltaX;
		this_elements[this_offset + 1] = 0; this_elements[this_offset + 5] = 1; this_elements[this_offset + 9] = 0; this_elements[this_offset + 13] = aDeltaY;
		this_elements[this_offset + 2] = 0; this_elements[this_offset + 6] = 0; this_elements[this_offset + 10] = 1; this_elements[this_offset + 14] = aDeltaZ;
		this_elements[this_offset + 3] = 0; this_elements[this_offset + 7] = 0; this_elements[this_offset + 11] = 0; this_elements[this_offset + 15] = 1;
	}
	public static void preRotate(float[] this_elements, float aAngle, float aAxisX, float aAxisY, float aAxisZ) {
		preRotate(this_elements, 0, aAngle, aAxisX, aAxisY, aAxisZ);
	}
	/**
	 * Builds the rotation in a temporary at offset 0 and right-multiplies, M = M * R, so R acts on
	 * vectors before the existing transform.
	 */
	public static void preRotate(float[] this_elements, final int this_offset, float aAngle, float aAxisX, float aAxisY, float aAxisZ) {
		float[] buffer = new float[staticLength];
		setRotate(buffer, aAngle, aAxisX, aAxisY, aAxisZ);
		preConcat(this_elements, this_offset, buffer);
	}
	public static void postRotate(float[] this_elements, float aAngle, float aAxisX, float aAxisY, float aAxisZ) {
		postRotate(this_elements, 0, aAngle, aAxisX, aAxisY, aAxisZ);
	}
	/**
	 * Left-multiplies, M = R * M, so the rotation acts after the existing transform.
	 */
	public static void postRotate(float[] this_elements, final int this_offset, float aAngle, float aAxisX, float aAxisY, float aAxisZ) {
		float[] buffer = new float[staticLength];
		setRotate(buffer, aAngle, aAxisX, aAxisY, aAxisZ);
		postConcat(this_elements, this_offset, buffer);
	}
	public static void preScale(float[] this_elements, float aFactorX, float aFactorY, float aFactorZ) {
		preScale(this_elements, 0, aFactorX, aFactorY, aFactorZ);
	}
	/**
	 * Computes M = M * S without a temporary, since right-multiplying by a diagonal scale only
	 * scales the first three columns. For each c in 0..3, entry c of column 0 (index c), column 1
	 * (c+4) and column 2 (c+8) is multiplied by X, Y and Z. An identity matrix with factors (2, 3,
	 * 4) ends with 2, 3, 4 at indices 0, 5 and 10.
	 */
	public static void preScale(float[] this_elements, final int this_offset, float aFactorX, float aFactorY, float aFactorZ) {
		for (int column = 0;column < staticColumnLength;column++) {
			int index = this_offset + column;
			this_elements[index + 0 * staticRowLength] *= aFactorX;
			this_elements[index + 1 * staticRowLength] *= aFactorY;
			this_elements[index + 2 * staticRowLength] *= aFactorZ;
		}
	}
	public static void postScale(float[] this_elements, float aFactorX, float aFactorY, float aFactorZ) {
		postScale(this_elements, 0, aFactorX, aFactorY, aFactorZ);
	}
	/**
	 * Computes M = S * M: within each column (starting at 0, 4, 8, 12), rows 0..2 are multiplied
	 * by X, Y and Z, and row 3 is left alone. The translation column is scaled too, so a prior
	 * translation (5, 0, 0) with X = 2 becomes (10, 0, 0).
	 */
	public static void postScale(float[] this_elements, final int this_offset, float aFactorX, float aFactorY, float aFactorZ) {
		for (int row = 0;row < staticLength;row += staticRowLength) {
			int index = this_offset + row;
			this_elements[index + 0] *= aFactorX;
			this_elements[index + 1] *= aFactorY;
			this_elements[index + 2] *= aFactorZ;
		}
	}
	public static void preTranslate(float[] this_elements, float aDeltaX, float aDeltaY, float aDeltaZ) {
		preTranslate(this_elements, 0, aDeltaX, aDeltaY, aDeltaZ);
	}
	/**
	 * Computes M = M * T, which changes only the fourth column: each of its rows gains column0*dx
	 * + column1*dy + column2*dz. The delta passes through the existing linear part, so on diag(2,
	 * 3, 4, 1) a delta (1, 1, 1) adds (2, 3, 4) to slots 12..14. Slot 15 gains 0 because indices
	 * 3, 7 and 11 hold zero.
	 */
	public static void preTranslate(float[] this_elements, final int this_offset, float aDeltaX, float aDeltaY, float aDeltaZ) {
		for (int column = 0;column < staticColumnLength;column++) {
			int index_right = this_offset + staticRowLength * (staticRowLength - 1) + column;
			int index_left_0 = this_offset + column;
			int index_left_1 = index_left_0 + 1 * staticRowLength;
			int index_left_2 = index_left_0 + 2 * staticRowLength;
			this_elements[index_right] += this_elements[index_left_0] * aDeltaX + this_elements[index_left_1] * aDeltaY + this_elements[index_left_2] * aDeltaZ;
		}
	}
	public static void postTranslate(float[] this_elements, float aDeltaX, float aDeltaY, float aDeltaZ) {
		postTranslate(this_elements, 0, aDeltaX, aDeltaY, aDeltaZ);
	}
	/**
	 * Computes M = T * M: in each column, rows 0..2 gain that column's row-3 entry times the
	 * delta. On an affine matrix row 3 is (0, 0, 0, 1), so only slots 12..14 change, by exactly
	 * dx, dy and dz.
	 */
	public static void postTranslate(float[] this_elements, final int this_offset, float aDeltaX, float aDeltaY, float aDeltaZ) {
		for (int row = 0;row < staticLength;row += staticRowLength) {
			int index = this_offset + row;
			this_elements[index + 0] += this_elements[index + staticRowLength - 1] * aDeltaX;
			this_elements[index + 1] += this_elements[index + staticRowLength - 1] * aDeltaY;
			this_elements[index + 2] += this_elements[index + staticRowLength - 1] * aDeltaZ;
		}
	}
	public static void preConcat(float[] this_elements, final float[] aRhsMatrix4x4) {
		preConcat(this_elements, 0, aRhsMatrix4x4, 0);
	}
	public static void preConcat(float[] this_elements, final int this_offset, final float[] aRhsMatrix4x4) {
		preConcat(this_elements, this_offset, aRhsMatrix4x4, 0);
	}
	public static void preConcat(float[] this_elements, final float[] aRhsMatrix4x4, final int aRhsMatrix4x4_offset) {
		preConcat(this_elements, 0, aRhsMatrix4x4, aRhsMatrix4x4_offset);
	}
	/**
	 * The current matrix is copied to a temporary first because multiplyMM must not write over its
	 * own input; the result is M = M * rhs.
	 */
	public static void preConcat(float[] this_elements, final int this_offset, final float[] aRhsMatrix4x4, final int aRhsMatrix4x4_offset) {
		float[] source = new float[staticLength];
		assign(source, 0, this_elements, this_offset);
		setConcat(this_elements, this_offset, source, 0, aRhsMatrix4x4, aRhsMatrix4x4_offset);
	}
	public static void postConcat(float[] this_elements, final float[] aRhsMatrix4x4) {
		postConcat(this_elements, 0, aRhsMatrix4x4, 0);
	}
	public static void postConcat(float[] this_elements, final int this_offset, final float[] aRhsMatrix4x4) {
		postConcat(this_elements, this_offset, aRhsMatrix4x4, 0);
	}
	public static void postConcat(float[] this_elements, final float[] aRhsMatrix4x4, final int aRhsMatrix4x4_offset) {
		postConcat(this_elements, 0, aRhsMatrix4x4, aRhsMatrix4x4_offset);
	}
	/**
	 * Same copy-first pattern with the operands swapped, giving M = rhs * M.
	 */
	public static void postConcat(float[] this_elements, final int this_offset, final float[] aRhsMatrix4x4, final int aRhsMatrix4x4_offset) {
		float[] source = new float[staticLength];
		assign(source, 0, this_elements, this_offset);
		setConcat(this_elements, this_offset, aRhsMatrix4x4, aRhsMatrix4x4_offset, source, 0);
	}
}
