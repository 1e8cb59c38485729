/*
 * Static helpers for four-component float vectors stored at an offset in a float array: writing
 * components in, copying them out into a new four-element array, and taking a dot product.
 */
package jp.co.sydatra.animation.math;

public class Vector4
{
	static public final int staticLength = 4;
	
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
	 * Copies four floats from src at offset j to dst at offset i.
	 */
	static public void assign(float[] dst, int i, float[] src, int j)
	{
		System.arraycopy(src, j, dst, i, Vector4.staticLength);
	}
	
	static public void assign(float[] dst, float v0, float v1, float v2, float v3)
	{
		assign(dst, 0, v0, v1, v2, v3);
	}
	
	static public void assign(float[] dst, int j, float v0, float v1, float v2, float v3)
	{
		dst[j + 0] = v0;
		dst[j + 1] = v1;
		dst[j + 2] = v2;
		dst[j + 3] = v3;
	}
	
	static public float[] copy(float[] vector)
	{
		return copy(vector, 0);
	}
	
	static public float[] copy(float[] vector, int index)
	{
		return Vector4.copy(vector[index + 0], vector[index + 1], vector[index + 2], vector[index + 3]);
	}
	
	static public float[] copy(float v0, float v1, float v2, float v3)
	{
		return new float[] { v0, v1, v2, v3 };
	}
	
	static public float dot(float[] v0, float[] v1)
	{
		return dot(v0, 0, v1, 0);
	}
	
	/**
	 * Sums the four products of matching components, with j indexing v0 and i indexing v1; for
	 * example (1,2,3,4)·(1,0,0,1) gives 1+4 = 5.
	 */
	static public float dot(float[] v0, int j, float[] v1, int i)
	{
		return (v0[j + 0] * v1[i + 0]) + (v0[j + 1] * v1[i + 1]) + (v0[j + 2] * v1[i + 2]) + (v0[j + 3] * v1[i + 3]);
	}
}
