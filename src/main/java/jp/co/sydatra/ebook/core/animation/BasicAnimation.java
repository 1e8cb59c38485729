/*
 * Interpolates a property between a from value and a to value over time, using two calculators
 * from the same factory and an Interpolator that shapes progress. getValue turns an absolute time
 * into a fraction of the current cycle, passes it through the interpolator, and has the from
 * calculator blend toward the to calculator into the caller's result object.
 */
package jp.co.sydatra.ebook.core.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import jp.co.sydatra.ebook.animation.AnimationCalculator;

public class BasicAnimation extends PropertyAnimation {
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();
	private final AnimationCalculator fromCalculator;
	private final AnimationCalculator toCalculator;
	
	
	public BasicAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory factory) {
		super(target);
		// Both ends come from the same factory, so calcValueTo can cast the other calculator to
		// its own type.
		fromCalculator = factory.createCalculator();
		toCalculator = factory.createCalculator();
	}
	
	public BasicAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory factory, long startTime, long duration) {
		this(target, factory, startTime, duration, new AccelerateDecelerateInterpolator());
	}
	
	public BasicAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory factory, long startTime, long duration, Interpolator interpolator) {
		super(target, startTime, duration);
		this.interpolator = interpolator;
		fromCalculator = factory.createCalculator();
		toCalculator = factory.createCalculator();
	}
	
	public BasicAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory factory, long startTime, long duration, Object fromValue, Object toValue, Interpolator interpolator) {
		this(target, factory, startTime, duration, interpolator);
		fromCalculator.setValue(fromValue);
		toCalculator.setValue(toValue);
	}
	
	
	public Object getFromValue() {
		return fromCalculator.getValue();
	}
	
	public void setFromValue(Object value) {
		fromCalculator.setValue(value);
	}
	
	public Object getToValue() {
		return toCalculator.getValue();
	}
	
	public void setToValue(Object value) {
		toCalculator.setValue(value);
	}
	
	@Override
	public void getValue(long time, Object result) {
		long start = getStartTime();
		// Before the start time the interpolator's output at 0 is used, so the from end is shown.
		if(time < start) {
			getValueFromInterpolatedTime(interpolator.getInterpolation(0f), result);
			return;
		}
		float repeatCount = getRepeatCount();
		if(repeatCount == Float.POSITIVE_INFINITY) {
			long duration = getDuration();
			getValueFromInterpolatedTime(interpolator.getInterpolation((float) ((time - start) % duration) / (float) duration), result);
			return;
		} else {
			long duration = getDuration();
			// Example: with start 1000, duration 200 and repeat 2, time 1350 gives (350 % 200) /
			// 200 = 0.75, while time 1400 fails this test and falls through to the end value.
			if(time < start + (long) (duration * repeatCount)) {
				getValueFromInterpolatedTime(interpolator.getInterpolation((float) ((time - start) % duration) / (float) duration), result);
				return;
			}
		}
		// Reached once all repeats are done; it holds the interpolator's value at 1.
		getValueFromInterpolatedTime(interpolator.getInterpolation(1f), result);
	}
	
	private void getValueFromInterpolatedTime(float interpolatedTime, Object result) {
		fromCalculator.calcValueTo(interpolatedTime, toCalculator, result);
	}
	
	
	public Interpolator getInterpolator() {
		return interpolator;
	}
	
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
}
