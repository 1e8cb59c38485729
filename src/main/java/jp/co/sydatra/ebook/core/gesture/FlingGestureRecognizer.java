/*
 * Recognizes a quick single-finger swipe and reports it once, as Ended, when the finger lifts.
 * onTouchMotion marks the gesture Failed if a move comes more than FAILED_TIME after the first
 * sample. On the lift of the only remaining touch it asks detectIsFling whether speed and distance
 * qualify. notifyStateChanged then fills three reused PointF buffers, using createTranslation, and
 * passes them to the base class. Velocity bounds come from the platform's ViewConfiguration in
 * both constructors, and direction limits which axis counts.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewConfiguration;

import java.util.Collection;

public class FlingGestureRecognizer extends GestureRecognizer {
	static private final long FAILED_TIME = 500L; // 最大500ms以上の場合検出しない

	public static interface FlingGestureParam extends GestureParam {
		PointF getLocation();
		PointF getTranslation();
		PointF getVelocity();
	}

	public static enum FlingGestureDirection {
		Dual,
		HorizontalOnly,
		VerticalOnly,
	}

	/**
	 * Local phase of this recognizer; the code here only ever sets Possible, Failed and Ended, and
	 * onReset returns it to Possible.
	 */
	private State state = State.Possible;

	private FlingGestureDirection direction = FlingGestureDirection.Dual;
	/**
	 * Minimum distance along a counted axis, in touch coordinates, between the first sample and
	 * the lift; it is compared with a strict greater-than.
	 */
	private float detectMovement = 20;
	private int maxVelocity = Integer.MAX_VALUE;
	private int minVelocity = 0;

	/**
	 * Reused for every report; the param given to listeners returns these same objects, so a later
	 * fling overwrites values an earlier listener still holds.
	 */
	private final PointF locationBuffer = new PointF();
	private final PointF translationBuffer = new PointF();
	private final PointF velocityBuffer = new PointF();

	public FlingGestureRecognizer(Context context) {
		super();

		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.minVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maxVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public FlingGestureRecognizer(Context context, OnGestureListener listener) {
		super(listener);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.minVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maxVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onReset() {
		state = State.Possible;
	}

	@Override
	protected void onTouchMotion(TouchMotion touch, Collection<TouchMotion> touches) {
		// A move more than FAILED_TIME after the first sample fails the fling; for example, a
		// first sample at 1000 and a move at 1600 gives 600 > 500. Nothing is reported for this
		// failure.
		switch (touch.getAction()) {
		case Move:
			{
				TouchMotion.Property current = touch.getCurrent();
				TouchMotion.Property first = touch.getFirst();
				long currentTime = current.getEventTime();
				long firstTime = first.getEventTime();

				switch (state) {
				case Possible:
					{
						if (currentTime - firstTime > FAILED_TIME) {
							state = State.Failed;
						}
					}
				}
			}
			break;
		case Up:
			// Acts only when the lifted touch is the sole remaining one; with more fingers down
			// the lift is ignored and the state is left as it is.
			if (touches.size() == 1 && touches.contains(touch)) {
				TouchMotion.Property current = touch.getCurrent();
				TouchMotion.Property first = touch.getFirst();
				long currentTime = current.getEventTime();
				long firstTime = first.getEventTime();

				switch (state) {
				case Possible:
					{
						// The test is strictly less than FAILED_TIME, so a lift exactly 500 ms
						// after the first sample does not qualify.
						if (currentTime - firstTime < FAILED_TIME) {
							if (detectIsFling(current, first)) {
								state = State.Ended;
								notifyStateChanged(touch, State.Ended);
							}
						}
					}
					break;

				// A Failed state, or a previous Ended, is cleared on lift so the next touch starts
				// from Possible.
				default:
					state = State.Possible;
					break;
				}
			}
			break;

		default:
			break;
		}
	}

	private void notifyStateChanged(TouchMotion touch, State state) {
		TouchMotion.Property current = touch.getCurrent();
		TouchMotion.Property first = touch.getFirst();
		TouchMotion.Property previous = touch.getPrevious();
		final long eventTime = current.getEventTime();

		createTranslation(current, first);

		locationBuffer.set(first.getX(), first.getY());
		// Velocity uses only the last step, current against previous sample, scaled to units per
		// second: moving 30 px in 10 ms gives 30*1000/10 = 3000. A zero or negative interval
		// reports zero velocity instead of dividing.
		long interval = eventTime - previous.getEventTime();
		if (interval > 0) {
			float vx = (current.getX() - previous.getX()) * 1000;
			float vy = (current.getY() - previous.getY()) * 1000;
			velocityBuffer.set(vx / interval, vy / interval);
		}
		else {
			velocityBuffer.set(0, 0);

		}
		notifyStateChanged(new FlingGestureParam() {
			@Override
			public PointF getLocation() {
				return locationBuffer;
			}
			@Override
			public PointF getTranslation() {
				return translationBuffer;
			}
			@Override
			public PointF getVelocity() {
				return velocityBuffer;
			}
			@Override
			public State getState() {
				return state;
			}
			@Override
			public long getEventTime() {
				return eventTime;
			}
		});
	}

	/**
	 * Averages speed over the whole stroke from the first sample to the lift, in units per second.
	 * It accepts when a counted axis is inside [minVelocity, maxVelocity] and moved farther than
	 * detectMovement. Example: dx = 120 over 200 ms gives vx = 600, which with minVelocity 50 and
	 * detectMovement 20 is a horizontal fling.
	 */
	private final boolean detectIsFling(TouchMotion.Property current, TouchMotion.Property first) {
		float dx = current.getX() - first.getX();
		float dy = current.getY() - first.getY();
		float interval = current.getEventTime() - first.getEventTime();
		float vx = Math.abs(dx * 1000 / interval);
		float vy = Math.abs(dy * 1000 / interval);

		switch (direction) {
		case HorizontalOnly:
			if ((minVelocity <= vx && vx <= maxVelocity) && (Math.abs(dx) > detectMovement)) return true;
			break;
		case VerticalOnly:
			if ((minVelocity <= vy && vy <= maxVelocity) && (Math.abs(dy) > detectMovement)) return true;
			break;
		// Dual accepts if either axis qualifies on its own.
		case Dual:
			if ((minVelocity <= vx && vx <= maxVelocity) && (Math.abs(dx) > detectMovement)) return true;
			if ((minVelocity <= vy && vy <= maxVelocity) && (Math.abs(dy) > detectMovement)) return true;
			break;
		}

		return false;
	}

	/**
	 * Keeps only the dominant axis for Dual, with ties going to horizontal, so dx = 40, dy = -10
	 * reports (40, 0). The single-axis modes zero the other component.
	 */
	private final PointF createTranslation(TouchMotion.Property current, TouchMotion.Property first) {
		float dx = current.getX() - first.getX();
		float dy = current.getY() - first.getY();

		switch (direction) {
		case HorizontalOnly:
			translationBuffer.set(dx, 0);
			break;
		case VerticalOnly:
			translationBuffer.set(0, dy);
			break;
		case Dual:
			if (Math.abs(dx) >= Math.abs(dy)) {
				translationBuffer.set(dx, 0);
			}
			else {
				translationBuffer.set(0, dy);
			}
			break;
		}

		return translationBuffer;
	}

	/**
	 * A fling never blocks a pinch recognizer; any other target may be blocked.
	 */
	@Override
	protected boolean onCanPreventGestureRecognizer(GestureRecognizer target) {
		return !(target instanceof PinchGestureRecognizer);
	}

	// getter
	public FlingGestureDirection getDirection() {
		return direction;
	}

	// setter
	public void setDetectMovement(int dp) {
		this.detectMovement = dp;
	}

	public void setDirection(FlingGestureDirection direction) {
		this.direction = direction;
	}

	/**
	 * The maximum comes first, then the minimum; both bounds are inclusive in detectIsFling.
	 */
	public void setVelocityRange(int maxVelocity, int minVelocity) {
		this.maxVelocity = maxVelocity;
		this.minVelocity = minVelocity;
	}

}
