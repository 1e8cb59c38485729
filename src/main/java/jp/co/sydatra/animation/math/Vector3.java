/*
 * Static helpers that treat a float array as holding three-component vectors at an offset, writing
 * components into it or copying them out into a new three-element array.
 */
package jp.co.sydatra.animation.math;

public class Vector3
{
	static public final int staticLength = 3;
	
	static public void assign(float[] dst, float[] src)
	{
		assign(dst, 0, src, 0);
	}
	
	static public void assign(float[] dst, int i, float[] src)
	{
		assign(dst, i, src, 0);
	}
	
	static public void assign(float[] dst, float[] src, int j)
	{
		assign(dst, 0, src, j);
	}
	
	/**
	 * Copies staticLength (3) floats from src starting at j into dst starting at i;
	 * System.arraycopy throws if either range runs past the end of its array.
	 */
	static public void assign(float[] dst, int i, float[] src, int j)
	{
		System.arraycopy(src, j, dst, i, Vector3.staticLength);
	}
	
	static public void assign(float[] dst, float v0, float v1, float v2)
	{
		assign(dst, 0, v0, v1, v2);
	}
	
	static public void assign(float[] dst, int j, float v0, float v1, float v2)
	{
		dst[j + 0] = v0;
		dst[j + 1] = v1;
		dst[j + 2] = v2;
	}
	
	static public float[] copy(float[] vector)
	{
		return copy(vector, 0);
	}
	
	static public float[] copy(float[] vector, int index)
	{
		return Vector3.copy(vector[index + 0], vector[index + 1], vector[index + 2]);
	}
	
	static public float[] copy(float v0, float v1, float v2)
	{
		return new float[] { v0, v1, v2 };
	}
}
