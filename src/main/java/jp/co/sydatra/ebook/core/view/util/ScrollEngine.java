/*
 * Turns pointer drags into a two-axis scroll offset. After a release it animates that offset on a
 * shared timer with momentum, a pull-back from beyond the edges and an optional eased stop. A drag
 * runs as beginDrag, any number of dragMotion calls, then endDrag. beginDrag records the grab
 * point; the later calls move the offset by the pointer's travel and keep the last two samples to
 * estimate velocity. endDrag starts the timer, whose callback runs onTimer each tick until it
 * returns false, and the listener hears of every moved point and of the motion settling.
 */
package jp.co.sydatra.ebook.core.view.util;

import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.ebook.core.animation.timer.SharedTimer;
import jp.co.sydatra.ebook.core.animation.timer.TimerUtil;

/**
 * Valid offsets on each axis run from 0 to the scroll range; with bounce enabled the offset may
 * leave that span and the timer pulls it back.
 */
public class ScrollEngine {

    /**
     * onScrollPointChanged fires after each move in dragMotion, endDrag and every timer tick;
     * onScrollFinished fires only when onTimer settles, not on stop or reset.
     */
    public static interface ScrollEngineListener {
        public void onScrollPointChanged();
        public void onScrollFinished();
    }

    /**
     * May be null; every notification checks it first.
     */
    private ScrollEngineListener listener;

    /**
     * Pointer position at beginDrag; with grabbedScrollPoint it anchors the drag, so the offset is
     * the grab-time offset plus the pointer's travel since then.
     */
    private final float[] grabbedPoint = new float[] { 0.0f, 0.0f };

    private final float[] scrollPoint = new float[] { 0.0f, 0.0f };

    private final float[] grabbedScrollPoint = new float[] { 0.0f, 0.0f };

    /**
     * Maximum offset per axis; the minimum is 0 on both axes.
     */
    private final float[] scrollRange = new float[] { 0.0f, 0.0f };

    /**
     * Latest pointer sample, paired with trackTimeStamp; previousTrackPoint holds the sample
     * before it, used when an event's timestamp fails to advance past the latest.
     */
    private final float[] trackPoint = new float[] { 0.0f, 0.0f };

    private final float[] previousTrackPoint = new float[] { 0.0f, 0.0f };

    /**
     * Offset change per timestamp unit, measured between pointer samples and then evolved by
     * onTimer.
     */
    private final float[] velocity = new float[] { 0.0f, 0.0f };

    /**
     * Reused each tick to hold the pull-back velocity, so onTimer allocates no array.
     */
    private final float[] workBuffer = new float[] { 0.0f, 0.0f };

    private long trackTimeStamp = 0L;

    private long previousTrackTimeStamp = 0L;

    /**
     * Stops the timer as soon as onTimer reports that the motion has settled.
     */
    private final SharedTimer timer = new SharedTimer(new TimerUtil.Callback() {
        @Override
        public void onTimer(long elapsed) {
            if (!ScrollEngine.this.onTimer(elapsed)) {
                timer.stopTimer();
            }
        }
    });

    private boolean bounceEnabled = true;

    private boolean momentumEnabled = true;

    /**
     * Constant deceleration per axis set by smoothStopTo, toward easeOutPoint; while either axis
     * is nonzero, onTimer applies it instead of the 0.95 decay.
     */
    private final float[] easeOutAcceleration = new float[] { 0.0f, 0.0f };

    private final float[] easeOutPoint = new float[] { 0.0f, 0.0f };

    public Point2 getScrollPoint() {
        return new Point2(this.scrollPoint[0], this.scrollPoint[1]);
    }

    /**
     * Writes into the caller's array, which needs at least two elements, and returns it for inline
     * use.
     */
    public float[] getScrollPoint(final float[] outputPoint) {
        outputPoint[0] = this.scrollPoint[0];
        outputPoint[1] = this.scrollPoint[1];
        return outputPoint;
    }

    public Size2 getScrollRange() {
        return new Size2(this.scrollRange[0], this.scrollRange[1]);
    }

    public float[] getScrollRange(final float[] outputRange) {
        outputRange[0] = this.scrollRange[0];
        outputRange[1] = this.scrollRange[1];
        return outputRange;
    }

    public void setScrollRange(final float w, final float h) {
        this.scrollRange[0] = w;
        this.scrollRange[1] = h;
    }

    public void setScrollRange(final float[] range) {
        this.scrollRange[0] = range[0];
        this.scrollRange[1] = range[1];
    }

    public Point2 getVelocity() {
        return new Point2(this.velocity[0], this.velocity[1]);
    }

    public float[] getVelocity(final float[] outputVelocity) {
        outputVelocity[0] = this.velocity[0];
        outputVelocity[1] = this.velocity[1];
        return outputVelocity;
    }

    public void reset() {
        this.reset(0.0f, 0.0f);
        this.easeOutAcceleration[0] = this.easeOutAcceleration[1] = 0.0f;
    }

    /**
     * Places the offset, clamped first if bounce is disabled, and halts any animation without
     * notifying the listener.
     */
    public void reset(final float x, final float y) {
        this.moveScrollPointTo(x, y);
        this.timer.stopTimer();
        this.velocity[0] = this.velocity[1] = 0.0f;
        this.easeOutAcceleration[0] = this.easeOutAcceleration[1] = 0.0f;
    }

    /**
     * Only the lower bound is clamped here; the upper bound is enforced only when bounce is
     * disabled, through moveScrollPointTo. Velocity and timer are left untouched.
     */
    public void scrollTo(final float x, final float y) {
        this.moveScrollPointTo(Math.max(0.0f, x), Math.max(0.0f, y));
    }

    /**
     * Stopping the timer and zeroing velocity means a touch during a fling halts it on the spot.
     */
    public void beginDrag(final float pointX, final float pointY, final long timeStamp) {
        this.previousTrackPoint[0] = this.trackPoint[0] = this.grabbedPoint[0] = pointX;
        this.previousTrackPoint[1] = this.trackPoint[1] = this.grabbedPoint[1] = pointY;
        this.grabbedScrollPoint[0] = this.scrollPoint[0];
        this.grabbedScrollPoint[1] = this.scrollPoint[1];
        this.velocity[0] = this.velocity[1] = 0.0f;
        this.previousTrackTimeStamp = this.trackTimeStamp = timeStamp;
        this.timer.stopTimer();
        this.easeOutAcceleration[0] = this.easeOutAcceleration[1] = 0.0f;
    }

    public void endDrag(final float pointX, final float pointY, final long timeStamp) {
        float scrollX, scrollY;

        // If more than 100 units have passed since the last sample, velocity spans that whole gap,
        // so pausing before release leaves little momentum; for example, 20 points over 200 units
        // gives 0.1.
        if (timeStamp > this.trackTimeStamp + 100L) {
            this.velocity[0] = (pointX - this.trackPoint[0]) / (timeStamp - this.trackTimeStamp);
            this.velocity[1] = (pointY - this.trackPoint[1]) / (timeStamp - this.trackTimeStamp);
            this.previousTrackPoint[0] = this.trackPoint[0];
            this.previousTrackPoint[1] = this.trackPoint[1];
            this.trackPoint[0] = pointX;
            this.trackPoint[1] = pointY;
            this.previousTrackTimeStamp = this.trackTimeStamp;
            this.trackTimeStamp = timeStamp;

            scrollX = this.grabbedScrollPoint[0] + pointX - this.grabbedPoint[0];
            scrollY = this.grabbedScrollPoint[1] + pointY - this.grabbedPoint[1];

            this.moveScrollPointTo(scrollX, scrollY);
            if (this.listener != null) this.listener.onScrollPointChanged();
        }
        else if (timeStamp > this.trackTimeStamp && (pointX != this.trackPoint[0] || pointY != this.trackPoint[1])) {
            this.velocity[0] = (pointX - this.trackPoint[0]) / (timeStamp - this.trackTimeStamp);
            this.velocity[1] = (pointY - this.trackPoint[1]) / (timeStamp - this.trackTimeStamp);
            this.previousTrackPoint[0] = this.trackPoint[0];
            this.previousTrackPoint[1] = this.trackPoint[1];
            this.trackPoint[0] = pointX;
            this.trackPoint[1] = pointY;
            this.previousTrackTimeStamp = this.trackTimeStamp;
            this.trackTimeStamp = timeStamp;

            scrollX = this.grabbedScrollPoint[0] + pointX - this.grabbedPoint[0];
            scrollY = this.grabbedScrollPoint[1] + pointY - this.grabbedPoint[1];

            this.moveScrollPointTo(scrollX, scrollY);
            if (this.listener != null) this.listener.onScrollPointChanged();
        }

        // The timer starts whichever branch ran, so momentum and pull-back follow every release.
        timer.startTimerFirst();
    }

    public void dragMotion(final float pointX, final float pointY, final long timeStamp) {
        float scrollX, scrollY;

        // Dragging cancels any eased stop set by smoothStopTo.
        this.easeOutAcceleration[0] = this.easeOutAcceleration[1] = 0.0f;

        if (timeStamp > this.trackTimeStamp) {
            this.velocity[0] = (pointX - this.trackPoint[0]) / (timeStamp - this.trackTimeStamp);
            this.velocity[1] = (pointY - this.trackPoint[1]) / (timeStamp - this.trackTimeStamp);
            this.previousTrackPoint[0] = this.trackPoint[0];
            this.previousTrackPoint[1] = this.trackPoint[1];
            this.trackPoint[0] = pointX;
            this.trackPoint[1] = pointY;
            this.previousTrackTimeStamp = this.trackTimeStamp;
            this.trackTimeStamp = timeStamp;

            scrollX = this.grabbedScrollPoint[0] + pointX - this.grabbedPoint[0];
            scrollY = this.grabbedScrollPoint[1] + pointY - this.grabbedPoint[1];

            this.moveScrollPointTo(scrollX, scrollY);
            if (this.listener != null) this.listener.onScrollPointChanged();
        }
        else if (timeStamp > this.previousTrackTimeStamp) {
            this.velocity[0] = (pointX - this.previousTrackPoint[0]) / (timeStamp - this.previousTrackTimeStamp);
            this.velocity[1] = (pointY - this.previousTrackPoint[1]) / (timeStamp - this.previousTrackTimeStamp);
            this.trackPoint[0] = pointX;
            this.trackPoint[1] = pointY;
            this.trackTimeStamp = timeStamp;

            scrollX = this.grabbedScrollPoint[0] + pointX - this.grabbedPoint[0];
            scrollY = this.grabbedScrollPoint[1] + pointY - this.grabbedPoint[1];

            this.moveScrollPointTo(scrollX, scrollY);
            if (this.listener != null) this.listener.onScrollPointChanged();
        }
    }

    // Sets a constant deceleration so that the current velocity reaches zero at the given point.
    public void smoothStopTo(final float x, final float y) {
        final float xd = x - this.scrollPoint[0];
        final float yd = y - this.scrollPoint[1];

        // If the current velocity points away from the target on either axis, nothing is changed.
        if (this.velocity[0] * xd < 0.0f || this.velocity[1] * yd < 0.0f) {
            return;
        }

        this.easeOutPoint[0] = x;
        this.easeOutPoint[1] = y;

        // t is the time a constant deceleration needs to stop over distance xd (xd = v·t/2), and
        // the deceleration is v/t. For xd 100 and velocity 2, t is 100 and the acceleration is
        // -0.02. An axis with zero distance or velocity keeps its previous acceleration.
        if (xd != 0.0f && this.velocity[0] != 0.0f) {
            final float t = xd * 2.0f / this.velocity[0];
            this.easeOutAcceleration[0] = -xd * 2.0f / t / t;
        }

        if (yd != 0.0f && this.velocity[1] != 0.0f) {
            final float t = yd * 2.0f / this.velocity[1];
            this.easeOutAcceleration[1] = -yd * 2.0f / t / t;
        }
    }

    public boolean isEaseOutScrolling() {
        return this.easeOutAcceleration[0] != 0.0f || this.easeOutAcceleration[1] != 0.0f;
    }

    /**
     * Halts the motion where it stands, possibly outside the range, with no clamping or
     * notification; velocity is left as it was.
     */
    public void stop() {
        this.timer.stopTimer();
        this.easeOutAcceleration[0] = this.easeOutAcceleration[1] = 0.0f;
    }

    private boolean onTimer(final long elapsed) {
        float[] w = this.workBuffer;

        // w is zero on any axis whose offset lies within range.
        calcBouncingVelocity(w, this.scrollPoint, this.scrollRange);

        if (this.momentumEnabled) {
            // Position advances with the old velocity before the velocity is updated below. When
            // momentum is disabled, only the pull-back moves the point but the velocity still decays.
            this.moveScrollPointTo(
                this.scrollPoint[0] + (this.velocity[0] + w[0]) * elapsed,
                this.scrollPoint[1] + (this.velocity[1] + w[1]) * elapsed);
        }
        else {
            this.moveScrollPointTo(
                this.scrollPoint[0] + w[0] * elapsed,
                this.scrollPoint[1] + w[1] * elapsed);
        }

        // The offset was already moved above, so the eased velocity takes effect from the next
        // tick.
        if (this.easeOutAcceleration[0] != 0.0f || this.easeOutAcceleration[1] != 0.0f) {
            this.velocity[0] += this.easeOutAcceleration[0] * elapsed;
            this.velocity[1] += this.easeOutAcceleration[1] * elapsed;

            // Stop once the target point has been passed
            if (this.velocity[0] * (this.scrollPoint[0] - this.easeOutPoint[0]) > 0.0f) {
                this.velocity[0] = 0.0f;
            }
            if (this.velocity[1] * (this.scrollPoint[1] - this.easeOutPoint[1]) > 0.0f) {
                this.velocity[1] = 0.0f;
            }
        }
        else {
            // Without an eased stop, velocity shrinks by 5% per tick whatever elapsed is, so the
            // decay over time depends on how often the timer fires.
            this.velocity[0] *= staticVelocityDecelerationScaleFactor;
            this.velocity[1] *= staticVelocityDecelerationScaleFactor;
        }

        // Settles once both squared speeds fall below 0.001, a speed under about 0.032. The offset
        // is clamped into range, state cleared and the listener told, and returning false makes
        // the callback stop the timer.
        if (length2(this.velocity) < 1.0E-3f && length2(w) < 1.0E-3f) {
            this.scrollPoint[0] = Math.min(Math.max(0.0f, this.scrollPoint[0]), this.scrollRange[0]);
            this.scrollPoint[1] = Math.min(Math.max(0.0f, this.scrollPoint[1]), this.scrollRange[1]);
            this.velocity[0] = this.velocity[1] = 0.0f;
            this.easeOutAcceleration[0] = this.easeOutAcceleration[1] = 0.0f;
            this.easeOutPoint[0] = this.easeOutPoint[1] = 0.0f;
            if (this.listener != null) {
                this.listener.onScrollPointChanged();
                this.listener.onScrollFinished();
            }
            return false;
        }

        if (this.listener != null) this.listener.onScrollPointChanged();

        return true;
    }

    /**
     * With bounce disabled every move is clamped to [0, range], so the pull-back velocity in
     * onTimer stays zero.
     */
    private void moveScrollPointTo(final float x, final float y) {
        if (this.bounceEnabled) {
            this.scrollPoint[0] = x;
            this.scrollPoint[1] = y;
        }
        else {
            this.scrollPoint[0] = calcNoBouncingPoint(x, 0.0f, this.scrollRange[0]);
            this.scrollPoint[1] = calcNoBouncingPoint(y, 0.0f, this.scrollRange[1]);
        }
    }

    private static void calcBouncingVelocity(final float[] out, final float[] scrollPoint, final float[] scrollRange) {
        out[0] = calcBouncingVelocity(scrollPoint[0], 0.0f, scrollRange[0]);
        out[1] = calcBouncingVelocity(scrollPoint[1], 0.0f, scrollRange[1]);
    }

    /**
     * Squared length, compared against a squared threshold so no square root is needed.
     */
    private static float length2(final float[] v) {
        return v[0] * v[0] + v[1] * v[1];
    }

    private final static float staticBouncingVelocityScaleFactor = 0.02f;
    // Velocity pulling a point outside [minX, maxX] back into the range
    private static float calcBouncingVelocity(final float x, final float minX, final float maxX) {
        // For x = -50 the pull is 1.0; a tick with elapsed 10 moves it to -40, where the pull
        // drops to 0.8, so the offset nears the edge at a shrinking pace.
        if (x < minX) return (minX - x) * staticBouncingVelocityScaleFactor;
        if (x > maxX) return (maxX - x) * staticBouncingVelocityScaleFactor;
        return 0.0f;
    }

    /**
     * Applied once per tick; a velocity of 1 falls to about 0.6 after 10 ticks.
     */
    private final static float staticVelocityDecelerationScaleFactor = 0.95f;
    /**
     * Plain clamp into [minX, maxX], used when bounce is disabled.
     */
    private static float calcNoBouncingPoint(final float x, final float minX, final float maxX) {
        if (x < minX) return minX;
        if (x > maxX) return maxX;
        return x;
    }

    public ScrollEngineListener getListener() {
        return this.listener;
    }

    public boolean isBounceEnabled() {
        return this.bounceEnabled;
    }

    public boolean isMomentumEnabled() {
        return this.momentumEnabled;
    }

    /**
     * Takes effect on the next move; an offset already out of range stays there until something
     * moves it.
     */
    public void setBounceEnabled(final boolean enabled) {
        this.bounceEnabled = enabled;
    }

    public void setListener(final ScrollEngineListener listener) {
        this.listener = listener;
    }

    /**
     * Read only by onTimer; drags follow the pointer either way.
     */
    public void setMomentumEnabled(final boolean enabled) {
        this.momentumEnabled = enabled;
    }

}
