/*
 * Tracks an animation's start time, duration and repeat count, tells whether a given time falls
 * inside its span, and passes state changes on to an optional listener. The owner sets the timing
 * through the constructor, setStartTime or reset, then reports each new state through
 * notifyAnimationStateChanged, which records the state and fires the matching listener callback.
 */
package jp.co.sydatra.ebook.core.animation;

public class Animation implements AnimationLayer.Animation, AnimationLayer.AnimationController {
	private AnimationLayer.AnimationState state = AnimationLayer.AnimationState.Idle;
	private long startTime;
	private long duration;
	/**
	 * Multiplies the duration when the end is computed, so a fractional count such as 1.5 stops
	 * partway through a cycle, and InfiniteAnimationCount removes the end altogether.
	 */
	private float repeatCount = 1f;
	
	private AnimationLayer.AnimationListener listener;
	
	
	public static final float InfiniteAnimationCount = Float.POSITIVE_INFINITY;
	
	
	public Animation() {
		this(0, 0);
	}
	
	public Animation(long startTime, long duration) {
		this.startTime = startTime;
		this.duration = duration;
	}
	
	@Override
	public boolean isRunning(long currentTime) {
		if(currentTime < startTime) {
			return false;
		} else {
			return !isOver(currentTime);
		}
	}
	
	@Override
	public void notifyAnimationStateChanged(AnimationLayer.AnimationState newState) {
		// The state is stored before the callback, so a listener that calls getState already sees
		// the new value; states other than the three cases below only update the field.
		state = newState;
		if(listener != null) {
			switch(newState) {
				case Finished:
					listener.onAnimationDidStop(this, true);
					break;
					
				case Canceled:
					listener.onAnimationDidStop(this, false);
					break;
					
				case Running:
					listener.onAnimationDidStart(this);
					break;
			}
		}
	}
	
	public long getDuration() {
		return duration;
	}
	
	public AnimationLayer.AnimationListener getListener() {
		return listener;
	}
	
	public float getRepeatCount() {
		return repeatCount;
	}
	
	@Override
	public long getStartTime() {
		return startTime;
	}
	
	@Override
	public AnimationLayer.AnimationState getState() {
		return state;
	}
	
	@Override
	public boolean isOver(long currentTime) {
		// Example: start 1000, duration 250 and repeat 2 give an end of 1500, so time 1500 is
		// still running and 1501 is over.
		return (repeatCount == Float.POSITIVE_INFINITY) ? false : currentTime > startTime + (long) (duration * repeatCount);
	}
	
	public void reset(long startTime, long duration) {
		this.startTime = startTime;
		this.duration = duration;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	@Override
	public void setListener(AnimationLayer.AnimationListener listener) {
		this.listener = listener;
	}
	
	public void setRepeatCount(float repeatCount) {
		this.repeatCount = repeatCount;
	}
	
	@Override
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
