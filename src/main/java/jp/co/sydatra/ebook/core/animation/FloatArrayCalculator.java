/*
 * Blends float arrays element by element in a straight line, acting as the AnimationCalculator
 * that the animations get from the static factory.
 */
package jp.co.sydatra.ebook.core.animation;

import jp.co.sydatra.ebook.animation.AnimationCalculator;

public class FloatArrayCalculator implements AnimationCalculator {
	private float[] value;
	
	
	@Override
	public void calcValueFrom(float interpolatedTime, AnimationCalculator from, Object result) {
        float[] resultArray = (float[]) result;
        FloatArrayCalculator fromc = (FloatArrayCalculator) from;
        // The result array's length sets how many elements are blended; here this calculator is
        // the end point and from is the start.
        for (int i = 0; i < resultArray.length; ++i) {
            float src = fromc.value[i];
            float dst = value[i];
            resultArray[i] = src + (dst - src) * interpolatedTime;
        }
	}

	@Override
	public void calcValueTo(float interpolatedTime, AnimationCalculator to, Object result) {
		float[] resultArray = (float[]) result;
		FloatArrayCalculator toc = (FloatArrayCalculator) to;
		for (int i = 0; i < resultArray.length; ++i) {
			float src = value[i];
			float dst = toc.value[i];
			// Example: src 0, dst 10 and interpolatedTime 0.3 give 3.
			resultArray[i] = src + (dst - src) * interpolatedTime;
		}
	}
	
	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void getValue(Object result) {
		System.arraycopy(value, 0, result, 0, value.length);
	}

	@Override
	public void setValue(Object newValue) {
		float[] src = (float[]) newValue;
		// Stores a copy, so later edits to the caller's array do not change this key value.
		float[] dst = new float[src.length];
		System.arraycopy(src, 0, dst, 0, src.length);
		value = dst;
	}
	
	
	public static final Factory factory = new Factory() {
		@Override
		public AnimationCalculator createCalculator() {
			return new FloatArrayCalculator();
		}
	};
}
