/*
 * Models one timed animation as a start time, a duration and a repeat count, and answers whether a
 * given time falls inside its run. The state is not advanced here: a caller reports each change
 * through notifyAnimationStateChanged, which records it and tells the listener. Repeat count
 * defaults to 1. Setting it to InfiniteAnimationCount makes isOver return false at every time.
 */
package jp.co.sydatra.ebook.animation;

public class Animation implements AnimationLayer.Animation, AnimationLayer.AnimationController {

    /**
     * Store this with setRepeatCount to make the animation repeat without end.
     */
    public static final float InfiniteAnimationCount = Float.POSITIVE_INFINITY;

    private long duration;

    private AnimationLayer.AnimationListener listener;

    private float repeatCount = 1;

    private long startTime;

    private AnimationLayer.AnimationState state = AnimationLayer.AnimationState.Idle;

    public Animation() {
        this(0, 0);
    }

    public Animation(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    /**
     * This is false before startTime and true up to and including startTime plus the total run,
     * because isOver uses a strict greater-than.
     */
    public boolean isRunning(long currentTime) {
        if (currentTime < startTime) {
            return false;
        }

        return !isOver(currentTime);
    }

    /**
     * The state is stored before the listener is called, so getState inside a callback already
     * returns newState. Idle and any other state are stored without any callback.
     */
    public void notifyAnimationStateChanged(AnimationLayer.AnimationState newState) {
        this.state = newState;

        // The listener is read into a local once, so every callback in this call goes to that same
        // object.
        final AnimationLayer.AnimationListener listener = this.listener;

        if (listener != null) {
            switch (newState) {
                case Running:
                    listener.onAnimationDidStart(this);
                    break;

                case Finished:
                    listener.onAnimationDidStop(this, true);
                    break;

                case Canceled:
                    listener.onAnimationDidStop(this, false);
                    break;

                default:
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

    public long getStartTime() {
        return startTime;
    }

    public AnimationLayer.AnimationState getState() {
        return state;
    }

    public boolean isOver(long currentTime) {
        // 무한 반복이면 끝나지 않는다 (그대로 계산하면 long 덧셈이 넘친다)
        if (this.duration == Float.POSITIVE_INFINITY || repeatCount == InfiniteAnimationCount) {
            return false;
        }

        // The total run is the duration times the repeat count, truncated to a long. For example,
        // duration 250 and repeatCount 2 give 500, so with startTime 1000 the animation is over
        // from time 1501.
        long totalDuration = (long) (this.duration * repeatCount);

        return currentTime > startTime + totalDuration;
    }

    /**
     * Only the timing is changed; repeat count, listener and state keep their values.
     */
    public void reset(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setListener(AnimationLayer.AnimationListener listener) {
        this.listener = listener;
    }

    public void setRepeatCount(float repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
