/*
 * Holds a 4×4 float matrix in the column-major layout of android.opengl.Matrix, with translation
 * in elements 12–14. It can be used as a mutable object, and the same operations exist as static
 * helpers that work on any float array at an offset. Instance methods forward to the static forms,
 * passing their own array at offset 0, and most static forms delegate to android.opengl.Matrix.
 * The pre* operations multiply the new transform on the right (M·X), so it acts on a vector before
 * the existing matrix; the post* operations multiply on the left (X·M). multiplyMM, multiplyMV and
 * invertM must not write over their inputs, so the in-place operations first copy into a scratch
 * array.
 */
package jp.co.sydatra.ebook.core.animation;

import android.opengl.Matrix;

import java.util.Arrays;

public class Matrix3D {

	/**
	 * Read only by isIdentity and never written.
	 */
	private static final float[] identityMatrix = new float[] { 1f, 0f, 0f, 0f,
			0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f };

	/**
	 * Starts as the identity, so the no-argument constructor yields the identity transform; the
	 * array is never replaced, so getValues() always refers to it.
	 */
	private final float[] values = new float[] { 1f, 0f, 0f, 0f, 0f, 1f, 0f,
			0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f };

	public Matrix3D() {}

	/**
	 * Copies all 16 values, so the two matrices stay independent afterwards.
	 */
	public Matrix3D(Matrix3D matrix) {
		copyFrom(matrix);
	}

	public Matrix3D(float[] matrix) {
		setValues(matrix);
	}

	public Matrix3D(float[] matrix, int offset) {
		setValues(matrix, offset);
	}

	public void copyTo(Matrix3D matrix) {
		matrix.setValues(values);
	}

	public void copyFrom(Matrix3D matrix) {
		setValues(matrix.values);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof Matrix3D) {
			// Arrays.equals on float arrays compares bit patterns, so NaN equals NaN while 0f and
			// -0f differ.
			return Arrays.equals(values, ((Matrix3D) o).values);
		} else {
			return false;
		}
	}

	public void getValues(float[] matrix) {
		getValues(matrix, 0);
	}

	/**
	 * Always copies 16 elements; the destination must hold at least offset+16 floats or arraycopy
	 * throws.
	 */
	public void getValues(float[] matrix, int offset) {
		System.arraycopy(values, 0, matrix, offset, values.length);
	}

	public void setValues(float[] matrix) {
		setValues(matrix, 0);
	}

	/**
	 * The source needs offset+16 elements; fewer makes arraycopy throw before anything changes.
	 */
	public void setValues(float[] matrix, int offset) {
		System.arraycopy(matrix, offset, values, 0, values.length);
	}

	/**
	 * Returns the backing array, not a copy: writes to it change this matrix, which
	 * Quaternion.toMatrix relies on when it fills a Matrix3D.
	 */
	public float[] getValues() {
		return values;
	}

	/**
	 * Exact float comparison, so a matrix that is the identity only up to rounding (say 1e-7 in
	 * one cell) reports false.
	 */
	public boolean isIdentity() {
		for (int index = 0; index < values.length; index++) {
			if (values[index] != identityMatrix[index]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Inverts in place and returns invertM's result, which is false when no inverse exists.
	 */
	public boolean invert() {
		return invert(values);
	}

	public void mapVector(float[] vector) {
		mapVector(vector, 0);
	}

	public void mapVector(float[] vector, int offset) {
		// The four input components are copied into a fresh array because multiplyMV must not read
		// the slice it writes; vector[offset..offset+3] becomes values·v.
		Matrix.multiplyMV(vector,
				offset,
				values,
				0,
				new float[] { vector[offset], vector[offset + 1],
						vector[offset + 2], vector[offset + 3] },
				0);
	}

	public void setConcat(Matrix3D a, Matrix3D b) {
		setConcat(a.values, b.values);
	}

	public void setConcat(float[] a, float[] b) {
		setConcat(a, 0, b, 0);
	}

	public void setConcat(
			float[] a, int a_offset, float[] b, int b_offset) {
		// Computes a·b into this matrix; a and b must not be this matrix's own array, which is why
		// preConcat and postConcat copy first.
		setConcat(values, 0, a, a_offset, b, b_offset);
	}

	public void setIdentity() {
		setIdentity(values);
	}

	public boolean setInvert(Matrix3D matrix) {
		return setInvert(matrix.values);
	}

	public boolean setInvert(float[] a) {
		return setInvert(a, 0);
	}

	public boolean setInvert(float[] a, int a_offset) {
		return setInvert(values, 0, a, a_offset);
	}

	public void setRotate(
			float angle, float x, float y, float z) {
		setRotate(values, angle, x, y, z);
	}

	public void setScale(float sx, float sy, float sz) {
		setScale(values, sx, sy, sz);
	}

	public void setTranslate(float tx, float ty, float tz) {
		setTranslate(values, tx, ty, tz);
	}

	public void preRotate(
			float angle, float x, float y, float z) {
		// Elements 0–15 hold the current matrix and 16–31 the rotation, so one scratch array gives
		// setConcat separate operands; the result is values·R.
		float[] temp = new float[32];

		getValues(temp, 0);
		setRotate(temp, 16, angle, x, y, z);
		setConcat(temp, 0, temp, 16);
	}

	public void postRotate(
			float angle, float x, float y, float z) {
		float[] temp = new float[32];

		// Same layout as preRotate with the operands swapped, giving R·values.
		setRotate(temp, 0, angle, x, y, z);
		getValues(temp, 16);
		setConcat(temp, 0, temp, 16);
	}

	public void preScale(float sx, float sy, float sz) {
		// Scaling columns 0–2 equals values·S; for example, the identity pre-scaled by (2,3,4)
		// becomes diag(2,3,4,1).
		for (int index = 0; index < 4; index++) {
			values[index] *= sx;
			values[index + 4] *= sy;
			values[index + 8] *= sz;
		}
	}

	public void postScale(float sx, float sy, float sz) {
		// Scaling rows 0–2 of every column equals S·values, so translation is scaled too: an x
		// offset of 5, post-scaled by 2, becomes 10.
		for (int index = 0; index < 16; index += 4) {
			values[index] *= sx;
			values[index + 1] *= sy;
			values[index + 2] *= sz;
		}
	}

	public void preTranslate(float tx, float ty, float tz) {
		// Adds tx·col0 + ty·col1 + tz·col2 to column 3, which is values·T: the offset is measured
		// along the matrix's own axes.
		for (int index = 0; index < 4; index++) {
			values[index + 12] += values[index] * tx + values[index + 4] * ty
					+ values[index + 8] * tz;
		}
	}

	public void postTranslate(float tx, float ty, float tz) {
		// Row 3 of each column, times the offset, is added to rows 0–2, giving T·values; when row
		// 3 is (0,0,0,1), only the translation column changes.
		for (int index = 0; index < 16; index += 4) {
			values[index] += values[index + 3] * tx;
			values[index + 1] += values[index + 3] * ty;
			values[index + 2] += values[index + 3] * tz;
		}
	}

	public void preConcat(Matrix3D matrix) {
		preConcat(matrix.values);
	}

	public void preConcat(float[] matrix) {
		preConcat(matrix, 0);
	}

	public void preConcat(float[] matrix, int offset) {
		// The copy in temp keeps multiplyMM's output apart from its inputs; the result is
		// values·matrix.
		float[] temp = new float[16];

		getValues(temp);
		setConcat(temp, 0, matrix, offset);
	}

	public void postConcat(Matrix3D matrix) {
		postConcat(matrix.values);
	}

	public void postConcat(float[] matrix) {
		postConcat(matrix, 0);
	}

	public void postConcat(float[] matrix, int offset) {
		float[] temp = new float[16];

		// Operands reversed relative to preConcat: the result is matrix·values.
		getValues(temp);
		setConcat(matrix, offset, temp, 0);
	}

	public static boolean invert(float[] matrix) {
		return invert(matrix, 0);
	}

	public static boolean invert(float[] matrix, int offset) {
		// The source is copied first because invertM cannot read and write the same slice.
		float[] temp = new float[16];
		System.arraycopy(matrix, offset, temp, 0, 16);

		return setInvert(matrix, offset, temp, 0);
	}

	public static void setConcat(
			float[] dst,
			Matrix3D a,
			Matrix3D b) {
		setConcat(dst, a.values, b.values);
	}

	public static void setConcat(
			float[] dst, float[] a, float[] b) {
		setConcat(dst, 0, a, 0, b, 0);
	}

	public static void setConcat(
			float[] dst,
			int dst_offset,
			float[] a,
			int a_offset,
			float[] b,
			int b_offset) {
		// dst = a·b in column-major order; dst must not overlap a or b.
		Matrix.multiplyMM(dst, dst_offset, a, a_offset, b, b_offset);
	}

	public static void setIdentity(float[] matrix) {
		setIdentity(matrix, 0);
	}

	public static void setIdentity(float[] matrix, int offset) {
		Matrix.setIdentityM(matrix, offset);
	}

	public static boolean setInvert(
			float[] dst, Matrix3D matrix) {
		return setInvert(dst, matrix.values);
	}

	public static boolean setInvert(float[] dst, float[] matrix) {
		return setInvert(dst, 0, matrix, 0);
	}

	public static boolean setInvert(
			float[] dst, int dst_offset, float[] matrix, int offset) {
		return Matrix.invertM(
				dst, dst_offset, matrix, offset);
	}

	public static void setRotate(
			float[] matrix,
			float angle,
			float x,
			float y,
			float z) {
		setRotate(matrix, 0, angle, x, y, z);
	}

	public static void setRotate(
			float[] matrix,
			int offset,
			float angle,
			float x,
			float y,
			float z) {
		Matrix.setRotateM(matrix, offset, angle, x, y, z);
	}

	public static void setScale(
			float[] matrix, float sx, float sy, float sz) {
		setScale(matrix, 0, sx, sy, sz);
	}

	public static void setScale(
			float[] matrix,
			int offset,
			float sx,
			float sy,
			float sz) {
		// Writes all 16 elements, so any earlier content at offset is fully replaced.
		matrix[offset] = sx;
		matrix[offset + 1] = 0f;
		matrix[offset + 2] = 0f;
		matrix[offset + 3] = 0f;
		matrix[offset + 4] = 0f;
		matrix[offset + 5] = sy;
		matrix[offset + 6] = 0f;
		matrix[offset + 7] = 0f;
		matrix[offset + 8] = 0f;
		matrix[offset + 9] = 0f;
		matrix[offset + 10] = sz;
		matrix[offset + 11] = 0f;
		matrix[offset + 12] = 0f;
		matrix[offset + 13] = 0f;
		matrix[offset + 14] = 0f;
		matrix[offset + 15] = 1f;
	}

	public static void setTranslate(
			float[] matrix, float tx, float ty, float tz) {
		setTranslate(matrix, 0, tx, ty, tz);
	}

	public static void setTranslate(
			float[] matrix,
			int offset,
			float tx,
			float ty,
			float tz) {
		// Translation goes to elements 12–14, the fourth column in column-major layout.
		matrix[offset] = 1f;
		matrix[offset + 1] = 0f;
		matrix[offset + 2] = 0f;
		matrix[offset + 3] = 0f;
		matrix[offset + 4] = 0f;
		matrix[offset + 5] = 1f;
		matrix[offset + 6] = 0f;
		matrix[offset + 7] = 0f;
		matrix[offset + 8] = 0f;
		matrix[offset + 9] = 0f;
		matrix[offset + 10] = 1f;
		matrix[offset + 11] = 0f;
		matrix[offset + 12] = tx;
		matrix[offset + 13] = ty;
		matrix[offset + 14] = tz;
		matrix[offset + 15] = 1f;
	}
}
