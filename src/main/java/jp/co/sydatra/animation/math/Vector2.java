/*
 * Static helpers treat two floats at an offset in a float array as a 2D vector. assign writes into
 * existing storage, from another array or from two scalars, and copy returns a newly allocated
 * two-element array. Overloads without an offset forward with offset 0.
 */
package jp.co.sydatra.animation.math;

public class Vector2 {
	public static final int staticLength = 2;

	public static void assign(float[] this_elements, final float[] aSource) {
		assign(this_elements, 0, aSource, 0);
	}
	public static void assign(float[] this_elements, final int this_offset, final float[] aSource) {
		assign(this_elements, this_offset, aSource, 0);
	}
	public static void assign(float[] this_elements, final float[] aSource, final int aSource_offset) {
		assign(this_elements, 0, aSource, aSource_offset);
	}
	public static void assign(float[] this_elements, final int this_offset, final float[] aSource, final int aSource_offset) {
		// Copies exactly two floats; overlapping ranges in one array behave as if copied through a
		// temporary.
		System.arraycopy(aSource, aSource_offset, this_elements, this_offset, staticLength);
	}
	public static void assign(float[] this_elements, final float aSourceX, final float aSourceY) {
		assign(this_elements, 0, aSourceX, aSourceY);
	}
	public static void assign(float[] this_elements, final int this_offset, final float aSourceX, final float aSourceY) {
		this_elements[this_offset + 0] = aSourceX;
		this_elements[this_offset + 1] = aSourceY;
	}
	public static float[] copy(final float[] this_elements) {
		return copy(this_elements, 0);
	}
	public static float[] copy(final float[] this_elements, final int this_offset) {
		return copy(this_elements[this_offset + 0], this_elements[this_offset + 1]);
	}
	public static float[] copy(final float aSourceX, final float aSourceY) {
		return new float[] { aSourceX, aSourceY };
	}
}
