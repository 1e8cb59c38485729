/*
 * Holds one animation's begin time, duration, repeat count, easing curve and listeners, and feeds
 * them to the layer base class through its start, stop, progress and notify hooks. Setters and
 * listener changes lock the instance and call throwExceptionIfNeeded first. Progress is the
 * context's frame time in seconds measured against a duration that the factor of 1000 treats as
 * milliseconds.
 */
package jp.co.sydatra.animation;

import java.util.LinkedList;

import jp.co.sydatra.animation.layer.AnimationLayer;

public class Animation extends AnimationLayer.Animation {
    private LinkedList<Listener>    listeners = new LinkedList<Listener>();

    /**
     * Positive infinity; stopAnimation never finishes an animation whose repeat count is exactly
     * this value.
     */
    public static final float       InfiniteAnimationCount    = 1.0f / 0.0f;

    /**
     * Cycles to run, default one. getTiming counts zero or less as one cycle; stopAnimation ends a
     * zero count after one cycle and never ends a negative one.
     */
    private float   repeatCount = 1.0f;
    /**
     * Seconds on the frame-time clock; zero means unset, and startAnimation fills it with the
     * first frame time it sees.
     */
    private double  beginTime;
    private long    duration;

    private AnimationTimingFunction timingFunction;

    public void addListener(Listener listener) {
        synchronized (this) {
            throwExceptionIfNeeded();
            this.listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (this) {
            throwExceptionIfNeeded();
            this.listeners.remove(listener);
        }
    }

    public AnimationTimingFunction getTimingFunction() {
        synchronized (this) {
            return this.timingFunction;
        }
    }

    public void setTimingFunction(AnimationTimingFunction timingFunction) {
        synchronized (this) {
            throwExceptionIfNeeded();
            this.timingFunction = timingFunction;
        }
    }

    public float getRepeatCount() {
        synchronized (this) {
            return this.repeatCount;
        }
    }

    public void setRepeatCount(float repeatCount) {
        synchronized (this) {
            throwExceptionIfNeeded();
            this.repeatCount = repeatCount;
        }
    }

    public double getBeginTime() {
        synchronized (this) {
            return this.beginTime;
        }
    }

    public void setBeginTime(double beginTime) {
        synchronized (this) {
            throwExceptionIfNeeded();
            this.beginTime = beginTime;
        }
    }

    public long getDuration() {
        synchronized (this) {
            return this.duration;
        }
    }

    public void setDuration(long duration) {
        synchronized (this) {
            throwExceptionIfNeeded();
            this.duration = duration;
        }
    }

    protected float getTiming(AnimationContext context) {
        // Elapsed cycles, floored at zero before the start: begin 10.0 s, frame 10.125 s and
        // duration 250 give 0.125 / 250 * 1000 = 0.5.
        final double rawTiming  = Math.max(0.0, (context.getAnimationFrameTime() - this.beginTime) / this.duration * 1000.0);
        final double cycles     = this.repeatCount > 0 ? this.repeatCount : 1.0;
        final double timing     = Math.min(rawTiming, cycles);

        // At the final whole cycle % would give 0 and jump back to the start value, so 1 is used
        // instead: with two cycles, raw 2.3 clamps to 2 and gives 1, while raw 1.25 gives 0.25.
        final float  fract      = (timing == cycles && timing % 1.0 == 0.0) ? 1.0f : (float)(timing % 1.0);
        return this.timingFunction != null ? this.timingFunction.apply(fract) : fract;
    }

    @Override
    protected boolean startAnimation(AnimationContext context) {
        final double animationFrameTime = context.getAnimationFrameTime();

        if (this.beginTime > animationFrameTime) {
            return false;
        }

        if (this.beginTime == 0.0) {
            this.beginTime = animationFrameTime;
        }

        return true;
    }

    @Override
    protected boolean stopAnimation(AnimationContext context) {
        if (this.repeatCount == InfiniteAnimationCount) {
            return false;
        }

        // Unclamped elapsed cycles; with repeatCount 3 the animation ends once this reaches 3.0.
        final double time  = (context.getAnimationFrameTime() - this.beginTime) / this.duration * 1000.0;

        if (this.repeatCount > 0) {
            return !(time < this.repeatCount);
        }
        else if (this.repeatCount < 0) {
            return false;
        }
        else {
            return !(time < 1.0);
        }
    }

    @Override
    protected void notifyAnimationStart() {
        // Loops over an array copy, so a callback may add or remove listeners without breaking the
        // iteration.
        for (Animation.Listener listener : listeners.toArray(new Listener[listeners.size()])) {
            listener.onAnimationStarted();
        }
    }

    @Override
    protected void notifyAnimationStop() {
        for (Animation.Listener listener : listeners.toArray(new Listener[listeners.size()])) {
            // true marks a natural finish; the cancel hook passes false to the same callback.
            listener.onAnimationStopped(true);
        }
    }

    @Override
    protected void notifyAnimationCancel() {
        for (Animation.Listener listener : listeners.toArray(new Listener[listeners.size()])) {
            listener.onAnimationStopped(false);
        }
    }

    @Override
    protected double nextAnimationTime() {
        return this.beginTime;
    }

    public interface Listener {
        public void onAnimationStarted();
        public void onAnimationStopped(boolean finished);
    }
}
