/*
 * Recognizes a single-finger drag. Once the finger has moved at least detectMovement from where it
 * touched down, in a direction allowed by the configured ScrollGestureDirection, it reports Began.
 * It then reports Changed on each further move, Ended on lift, or Failed on cancel. With
 * detectImmediately set, Began is reported on touch-down instead. Each report carries the
 * touch-down point, the offset from it limited to the allowed axis, and a velocity from the
 * current and previous samples, all held in buffers reused across reports.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;

public class ScrollGestureRecognizer extends GestureRecognizer {

	private State state = State.Possible;
	/**
	 * Limits which drags start the gesture and which axis the translation keeps; Dual accepts any
	 * direction.
	 */
	private ScrollGestureDirection direction = ScrollGestureDirection.Dual;
	/**
	 * When true, a Down while Possible begins the gesture without waiting for movement.
	 */
	private boolean detectImmediately = false;
	/**
	 * Distance from the first position a move must reach before detectDirection decides. It is
	 * compared squared, so 25 means a radius of 25 in touch coordinates.
	 */
	private float detectMovement = 25;

	/**
	 * These three points are reused for every report, so listeners that keep them see them change
	 * on the next event.
	 */
	private final PointF locationBuffer = new PointF();
	private final PointF translationBuffer = new PointF();
	private final PointF velocityBuffer = new PointF();

	public ScrollGestureRecognizer() {

	}

	public ScrollGestureRecognizer(OnGestureListener listener) {
		super(listener);
	}

	public enum ScrollGestureDirection {
		Dual,
		HorizontalOnly,
		VerticalOnly
	}

	@Override
	protected void onReset() {
		state = State.Possible;
	}

	@Override
	protected void onTouchMotion(TouchMotion touchMotion, Collection<TouchMotion> touchMotions) {

		// Any event while more than one touch is down, or from a second or later tap, is dropped
		// without changing state. A pinch or a double-tap drag therefore never advances a scroll.
		if (touchMotions.size() > 1 || touchMotion.getTapCount() > 1) {
			return;
		}

		switch (touchMotion.getAction()) {
		case Down:
			if (state == State.Possible && detectImmediately) {
				state = State.Began;
				notifyStateChanged(touchMotion, State.Began);
			}
			break;

		case Move:
			switch (state) {
			case Possible:
				{
					// Stays Possible until the threshold is passed. The first decision may be
					// Failed, after which further moves do nothing, because Failed has no case
					// here.
					State detectState = ScrollGestureRecognizer.detectDirection(touchMotion, direction, detectMovement);
					if (detectState != State.Possible) {
						state = detectState;
						notifyStateChanged(touchMotion, detectState);
					}
				}
				break;

			case Began:
				// The first move after Began, whether Began came from detectImmediately or from
				// the threshold, switches to Changed.
				state = State.Changed;
				notifyStateChanged(touchMotion, State.Changed);
				break;

			case Changed:
				notifyStateChanged(touchMotion, State.Changed);
				break;
			}
			break;

		case Up:
			// Ends only if the lifted touch is the sole one still tracked and the drag had
			// started.
			if (touchMotions.size() == 1 && touchMotions.contains(touchMotion)) {
				if (state == State.Began || state == State.Changed) {
					state = State.Ended;
					notifyStateChanged(touchMotion, State.Ended);
				}
			}
			break;

		case Cancel:
			if (touchMotions.size() == 1 && touchMotions.contains(touchMotion)) {
				if (state == State.Began || state == State.Changed) {
					state = State.Failed;
					final TouchMotion.Property current = touchMotion.getCurrent();
					final TouchMotion.Property first = touchMotion.getFirst();
					final long eventTime = current.getEventTime();
					// The Failed report on cancel keeps the touch-down point but gives null
					// translation and velocity.
					final PointF location = new PointF(first.getX(), first.getY());
					notifyStateChanged(new ScrollGestureParam() {

						@Override
						public State getState() {
							return State.Failed;
						}

						@Override
						public long getEventTime() {
							return eventTime;
						}

						@Override
						public PointF getLocation() {
							return location;
						}

						@Override
						public PointF getTranslation() {
							return null;
						}

						@Override
						public PointF getVelocity() {
							return null;
						}

					});
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the param from the touch's first, previous and current samples. Location is the
	 * touch-down point, not the current one.
	 */
	private void notifyStateChanged(final TouchMotion touchMotion, final State state) {
		final TouchMotion.Property currentPosition = touchMotion.getCurrent();
		final TouchMotion.Property firstPosition = touchMotion.getFirst();
		final TouchMotion.Property previousPosition = touchMotion.getPrevious();
		final long eventTime = currentPosition.getEventTime();

		locationBuffer.set(firstPosition.getX(), firstPosition.getY());

		final PointF translation = createTranslation(
				currentPosition,
				firstPosition,
				direction);

		// Velocity is the change since the previous sample, times 1000, divided by the elapsed
		// event time; for example, 12 over an elapsed 16 gives 750. A zero or negative interval
		// yields zero instead of dividing by zero.
		final long duration = eventTime - previousPosition.getEventTime();
		if (duration > 0) {
			final float vx = (currentPosition.getX() - previousPosition.getX()) * 1000 / duration;
			final float vy = (currentPosition.getY() - previousPosition.getY()) * 1000 / duration;
			velocityBuffer.set(vx, vy);
		} else {
			velocityBuffer.set(0, 0);
		}

		notifyStateChanged(new ScrollGestureParam() {

			@Override
			public PointF getLocation() {
				return locationBuffer;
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

			@Override
			public PointF getTranslation() {
				return translation;
			}

		});
	}

	/**
	 * Zeroes the axis that direction excludes; for example, HorizontalOnly with a move from (10,
	 * 10) to (40, 25) yields (30, 0). Returns the shared translationBuffer.
	 */
	private PointF createTranslation(TouchMotion.Property currentPosition, TouchMotion.Property firstPosition, ScrollGestureDirection direction) {
		switch (direction) {
		case HorizontalOnly:
			translationBuffer.set(
					currentPosition.getX() - firstPosition.getX(),
					0);
			break;
		case VerticalOnly:
			translationBuffer.set(
					0,
					currentPosition.getY() - firstPosition.getY());
			break;
		default:
			translationBuffer.set(
					currentPosition.getX() - firstPosition.getX(),
					currentPosition.getY() - firstPosition.getY());
			break;
		}
		return translationBuffer;
	}

	/**
	 * Decides on the first move from the straight-line distance to touch-down. With distance 25,
	 * dx = 20 and dy = 10 give 500 < 625, so the result stays Possible. dx = 30 and dy = 10 give
	 * 1000, which is Began for Dual and HorizontalOnly but Failed for VerticalOnly.
	 */
	private static State detectDirection(TouchMotion touchMotion, ScrollGestureDirection direction, float distance) {
		switch (direction) {
		case HorizontalOnly: {
			final TouchMotion.Property current = touchMotion.getCurrent();
			final TouchMotion.Property first = touchMotion.getFirst();
			final float dx = current.getX() - first.getX();
			final float dy = current.getY() - first.getY();

			if ((dx * dx + dy * dy) < (distance * distance)) {
				return ScrollGestureRecognizer.State.Possible;
			}

			// A move with |dx| equal to |dy| fails in both single-axis modes, because each
			// comparison is strict.
			if (Math.abs(dx) > Math.abs(dy)) {
				return ScrollGestureRecognizer.State.Began;
			} else {
				return ScrollGestureRecognizer.State.Failed;
			}
		}

		case VerticalOnly: {
			final TouchMotion.Property current = touchMotion.getCurrent();
			final TouchMotion.Property first = touchMotion.getFirst();
			final float dx = current.getX() - first.getX();
			final float dy = current.getY() - first.getY();

			if ((dx * dx + dy * dy) < (distance * distance)) {
				return ScrollGestureRecognizer.State.Possible;
			}

			if (Math.abs(dx) < Math.abs(dy)) {
				return ScrollGestureRecognizer.State.Began;
			} else {
				return ScrollGestureRecognizer.State.Failed;
			}
		}

		case Dual: {
			final TouchMotion.Property current = touchMotion.getCurrent();
			final TouchMotion.Property first = touchMotion.getFirst();
			final float dx = current.getX() - first.getX();
			final float dy = current.getY() - first.getY();

			if ((dx * dx + dy * dy) < (distance * distance)) {
				return ScrollGestureRecognizer.State.Possible;
			} else {
				return ScrollGestureRecognizer.State.Began;
			}
		}

		default:
			break;
		}

		return ScrollGestureRecognizer.State.Failed;
	}

	/**
	 * Returns false for pinch, fling and long-press recognizers and true for any other.
	 */
	@Override
	protected boolean onCanPreventGestureRecognizer(GestureRecognizer gestureRecognizer) {
		if (gestureRecognizer instanceof PinchGestureRecognizer) {
			return false;
		}

		if (gestureRecognizer instanceof FlingGestureRecognizer) {
			return false;
		}

		if (gestureRecognizer instanceof LongPressGestureRecognizer) {
			return false;
		}

		return true;
	}

	public boolean getDetectImmediately() {
		return detectImmediately;
	}

	public ScrollGestureDirection getDirection() {
		return direction;
	}

	public void setDetectImmediately(boolean detectImmediately) {
		this.detectImmediately = detectImmediately;
	}

	/**
	 * Takes an int but stores it as the float threshold read by detectDirection.
	 */
	public void setDetectMovement(int detect) {
		this.detectMovement = detect;
	}

	public void setDirection(ScrollGestureDirection direction) {
		this.direction = direction;
	}

	/**
	 * Location is the touch-down point, translation the axis-limited offset from it, and velocity
	 * the latest per-sample rate. Translation and velocity are null in the Failed report from a
	 * cancel.
	 */
	public static interface ScrollGestureParam extends GestureParam {
		public PointF getLocation();
		public PointF getVelocity();
		public PointF getTranslation();
	}
}
