/*
 * Animates a property through a sequence of keyframes placed at positions from 0 to 1 within each
 * cycle, each keyframe holding its value in its own calculator from the factory. setValues builds
 * the keyframe list and setInterpolators then assigns one easing curve per segment. getValue maps
 * a time to a fraction of the cycle, finds the segment that contains it, rescales the fraction to
 * that segment and blends the two neighbouring keyframes into the result object.
 */
package jp.co.sydatra.ebook.core.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;
import jp.co.sydatra.ebook.animation.AnimationCalculator;

public class KeyframeAnimation extends PropertyAnimation {
	private LinkedList<ValueEntry> values = new LinkedList<ValueEntry>();
	private final AnimationCalculator.Factory factory;
	
	
	public KeyframeAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory factory) {
		super(target);
		this.factory = factory;
	}
	
	public KeyframeAnimation(AnimationLayer.PropertyAnimation.Target target, AnimationCalculator.Factory factory, long startTime, long duration) {
		super(target, startTime, duration);
		this.factory = factory;
	}
	
	
	public void setValues(Value[] values) {
		// Requires at least two keyframes, the first at exactly 0 and the last at exactly 1, with
		// strictly increasing positions; the stored list is replaced only after every check
		// passes.
		if(values.length < 2) {
			throw new IllegalArgumentException();
		}
		if(values[0].getPosition() != 0f) {
			throw new IllegalArgumentException();
		}
		if(values[values.length - 1].getPosition() != 1f) {
			throw new IllegalArgumentException();
		}
		
		LinkedList<ValueEntry> list = new LinkedList<ValueEntry>();
		float prev = -1f;
		for(Value v : values) {
			float pos = v.getPosition();
			if(!(pos > prev)) {
				throw new IllegalArgumentException();
			}
			AnimationCalculator calculator = factory.createCalculator();
			calculator.setValue(v.getValue());
			list.add(new ValueEntry(pos, calculator));
			prev = pos;
		}
		
		this.values = list;
	}
	
	public void setValues(Collection<Value> values) {
		// Follows the same rules as the array form, but the endpoint positions are checked after
		// the order check, on the list that was built.
		if(values.size() < 2) {
			throw new IllegalArgumentException();
		}
		
		LinkedList<ValueEntry> list = new LinkedList<ValueEntry>();
		float prev = -1f;
		for(Value v : values) {
			float pos = v.getPosition();
			if(!(pos > prev)) {
				throw new IllegalArgumentException();
			}
			AnimationCalculator calculator = factory.createCalculator();
			calculator.setValue(v.getValue());
			list.add(new ValueEntry(pos, calculator));
			prev = pos;
		}
		if(list.get(0).getPosition() != 0f) {
			throw new IllegalArgumentException();
		}
		if(list.get(list.size() - 1).getPosition() != 1f) {
			throw new IllegalArgumentException();
		}
		
		this.values = list;
	}
	
	public void setInterpolators(Interpolator[] interpolators) {
		if(values == null) {
			throw new IllegalStateException();
		}
		
		// Takes one interpolator per segment, so three keyframes need two; it must follow
		// setValues, because the default keyframe list is empty and fails this check.
		if(values.size() != interpolators.length + 1) {
			throw new IllegalArgumentException();
		}
		
		int index = 0;
		// Each interpolator goes on the entry that ends its segment, starting at the second
		// keyframe, so the first entry's interpolator is never read.
		for(ListIterator<ValueEntry> itr = values.listIterator(1); itr.hasNext(); ++index) {
			itr.next().setInterpolator(interpolators[index]);
		}
	}
	
	public void setInterpolators(Collection<Interpolator> interpolators) {
		if(values == null) {
			throw new IllegalStateException();
		}
		
		if(values.size() != interpolators.size() + 1) {
			throw new IllegalArgumentException();
		}
		
		ListIterator<ValueEntry> itr = values.listIterator(1);
		for(Interpolator interpolator : interpolators) {
			itr.next().setInterpolator(interpolator);
		}
	}
	
	@Override
	public void getValue(long time, Object result) {
		if(values == null) {
			throw new IllegalStateException();
		}
		long start = getStartTime();
		if(time < start) {
			// Before the start time the first keyframe's stored value is copied out as it is, with
			// no interpolation.
			values.getFirst().getCalculator().getValue(result);
			return;
		}
		float repeatCount = getRepeatCount();
		if(repeatCount == Float.POSITIVE_INFINITY) {
			long duration = getDuration();
			getValue((float) ((time - start) % duration) / (float) duration, result);
			return;
		} else {
			long duration = getDuration();
			if(time < start + (long) (duration * repeatCount)) {
				getValue(((time - start) % duration) / (float) duration, result);
				return;
			}
		}
		
		// After the last repeat, the final keyframe's value is copied out.
		values.getLast().getCalculator().getValue(result);
	}
	
	private void getValue(float interpolatedTime, Object result) {
		ValueEntry lastEntry = values.getFirst();
		for(ListIterator<ValueEntry> itr = values.listIterator(1); itr.hasNext(); ) {
			ValueEntry next = itr.next();
			float nextPosition = next.getPosition();
			// The fraction is below 1 and the last keyframe sits at 1, so a segment is always
			// found. Example: keyframes at 0, 0.5 and 1 with a fraction of 0.75 pick the 0.5 to 1
			// segment, with a local time of (0.75 - 0.5) / 0.5 = 0.5.
			if(interpolatedTime < nextPosition) {
				float thisPosition = lastEntry.getPosition();
				float correctInterpolatedTime = next.getInterpolator().getInterpolation((interpolatedTime - thisPosition) / (nextPosition - thisPosition));
				next.getCalculator().calcValueFrom(correctInterpolatedTime, lastEntry.getCalculator(), result);
				return;
			} else {
				lastEntry = next;
			}
		}
	}
	
	
	public static class Value {
		private final float position;
		private final Object value;
		
		
		public Value(float position, Object value) {
			this.position = position;
			this.value = value;
		}
		
		
		public float getPosition() {
			return position;
		}
		
		public Object getValue() {
			return value;
		}
	}
	
	
	public static class ValueEntry {
		private final float position;
		private final AnimationCalculator calculator;
		/**
		 * Defaults to linear, so a segment with no interpolator set blends evenly.
		 */
		private Interpolator interpolator = new LinearInterpolator();
		
		
		public ValueEntry(float position, AnimationCalculator calculator) {
			this.position = position;
			this.calculator = calculator;
		}
		
		
		public AnimationCalculator getCalculator() {
			return calculator;
		}

		public Interpolator getInterpolator() {
			return interpolator;
		}
		
		public float getPosition() {
			return position;
		}
		
		
		public void setInterpolator(Interpolator interpolator) {
			this.interpolator = interpolator;
		}
	}
}
