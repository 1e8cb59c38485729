/*
 * Animates a property through keyframes placed at positions from 0 to 1, with optional per-segment
 * timing functions. apply finds the segment holding the overall timing, rescales the timing to
 * 0..1 within that segment, passes it through the segment's timing function if there is one, and
 * interpolates with the evaluator. Both setters lock the animation and call throwExceptionIfNeeded
 * before changing anything.
 */
package jp.co.sydatra.animation.layer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationEvaluator;
import jp.co.sydatra.animation.AnimationTimingFunction;

public class KeyFrameAnimation<E> extends PropertyAnimation<E> {

	/**
	 * One keyframe: a position on the 0..1 timeline and the value at that point.
	 */
	public static class Value<E> {
		private float position;
		private E value;

		public Value(float position, E value) {
			this.position = position;
			this.value = value;
		}

		public float getPosition() {
			return position;
		}

		public E getValue() {
			return value;
		}
	}

	private LinkedList<Value<E>> values;
	private LinkedList<AnimationTimingFunction> timingFunctions;

	public KeyFrameAnimation(String propertyPath) {
		super(propertyPath);
	}

	public KeyFrameAnimation(String propertyPath, AnimationEvaluator<E> evaluator) {
		super(propertyPath, evaluator);
	}

	public List<Value<E>> getValues() {
		synchronized (this) {
			return (values != null) ? Collections.unmodifiableList(values) : null;
		}
	}

	/**
	 * Requires at least two keyframes, the first at 0, the last at 1, and every position within
	 * 0..1. Values are cloned through the evaluator. The field is assigned only after every entry
	 * passes, so a rejected array leaves the previous keyframes in place.
	 */
	public void setValues(Value<E>[] values) {
		synchronized (this) {
			throwExceptionIfNeeded();
			if (values.length < 2) {
				throw new IllegalArgumentException();
			}
			if (values[0].position != 0f) {
				throw new IllegalArgumentException();
			}
			if (values[values.length - 1].position != 1f) {
				throw new IllegalArgumentException();
			}
			AnimationEvaluator<E> evaluator = getEvaluator();
			LinkedList<Value<E>> clonedValues = new LinkedList<KeyFrameAnimation.Value<E>>();
			for (Value<E> value : values) {
				float position = value.position;
				if (position < 0f || position > 1f) {
					throw new IllegalArgumentException();
				}
				clonedValues.add(new Value<E>(position, evaluator.clone(value.value)));
			}
			this.values = clonedValues;
		}
	}

	public List<AnimationTimingFunction> getTimingFunctions() {
		synchronized (this) {
			return (timingFunctions != null) ? Collections.unmodifiableList(timingFunctions) : null;
		}
	}

	/**
	 * The array is copied into a new list; the function objects themselves are shared. Passing
	 * null clears them. Entry i-1 eases the segment from keyframe i-1 to keyframe i.
	 */
	public void setTimingFunctions(AnimationTimingFunction[] timingFunctions) {
		synchronized (this) {
			throwExceptionIfNeeded();
			if (timingFunctions != null) {
				LinkedList<AnimationTimingFunction> clonedTimingFunctions = new LinkedList<AnimationTimingFunction>();
				for (AnimationTimingFunction timingFunction : timingFunctions) {
					clonedTimingFunctions.add(timingFunction);
				}
				this.timingFunctions = clonedTimingFunctions;
			} else {
				this.timingFunctions = null;
			}
		}
	}

	@Override
	public E apply(AnimationContext context, E value) {
		float timing = getTiming(context);
		AnimationEvaluator<E> evaluator = getEvaluator();
		// setValues must have been called first. Example: keyframes at 0, 0.5 and 1. Timing 0.25
		// picks i=1 with local timing 0.5. Timing 0.75 picks i=2 with local timing 0.5. Timing
		// exactly 0.5 is not below 0.5, so it also falls to i=2, with local timing 0.
		for (int i = 1; i < values.size(); i++) {
			Value<E> currentValue = values.get(i);
			float currentPosition = currentValue.getPosition();
			// The last-index test sends any timing not below an earlier position into the final
			// segment, so no timing is left without a segment.
			if (timing < currentPosition || i == values.size() - 1) {
				Value<E> prevValue = values.get(i - 1);
				float prevPosition = prevValue.getPosition();
				AnimationTimingFunction localTimingFunction = (timingFunctions != null)
						? timingFunctions.get(i - 1)
						: null;
				float localTiming = ((timing - prevPosition) / (currentPosition - prevPosition));
				if (localTimingFunction != null) {
					localTiming = localTimingFunction.apply(localTiming);
				}
				value = evaluator.apply(prevValue.getValue(), currentValue.getValue(), localTiming);
				break;
			}
		}
		// The last segment also takes timing 1, so the final keyframe value is reached at the
		// end.
		return value;
	}
}
