/*
 * Recognizes a one-finger drag. It begins at Down when detectImmediately is set, and otherwise on
 * the first Move that travels detectMovement from the first point along an allowed direction;
 * later Moves report Changed and Up reports Ended. Events with more than one tracked touch or a
 * tap count above one are ignored entirely. Each notification carries the start point, the offset
 * from it projected onto the allowed axis, and a velocity from the last two samples, all held in
 * buffers reused between notifications. A drag that first moves along a forbidden axis fails, as
 * does a Cancel after it began.
 */
package jp.co.sydatra.ebook.gesture;

import android.graphics.PointF;

import java.util.Collection;

public class ScrollGestureRecognizer extends GestureRecognizer
{
	/**
	 * While Changed, a Move whose pressure falls below this value ends the scroll without waiting
	 * for Up.
	 */
	private static final float staticMinimumPressure = 0.15f;

	private State state = State.Possible;

	private ScrollGestureDirection direction = ScrollGestureDirection.Dual;
	/**
	 * When set, a Down starts the scroll with no movement threshold.
	 */
	private boolean detectImmediately = false;
	/**
	 * Travel from the first point needed before the direction is judged.
	 */
	private float detectMovement = 25;

	/**
	 * These buffers are shared across notifications, so a listener must copy any value it keeps.
	 */
	private final PointF locationBuffer = new PointF();
	private final PointF translationBuffer = new PointF();
	private final PointF velocityBuffer = new PointF();


	public ScrollGestureRecognizer()
	{
	}

	public ScrollGestureRecognizer(OnGestureListener listener)
	{
		super(listener);
	}

	@Override
	protected void onReset()
	{
		state = State.Possible;
	}

	@Override
	protected void onTouchMotion(TouchMotion touchMotion, Collection<TouchMotion> trackedTouches)
	{
		// Multi-touch or multi-tap events are dropped before any state change, so they neither
		// begin nor fail a scroll.
		if (trackedTouches.size() > 1 || touchMotion.getTapCount() > 1) { // not (Scroll + MultiTouches)
			return;
		}

		switch (touchMotion.getAction()) {
		case Down:
			if (state == State.Possible &&
					detectImmediately) {
				state = State.Began;
				notifyStateChanged(touchMotion, State.Began);
			}
			break;
		case Move:
			switch (state) {
			case Possible:
				// detectDirection may return Failed, which is both notified and stored, so later
				// Moves match no case until reset.
				State newState = detectDirection(touchMotion, direction, detectMovement);
				if (newState != State.Possible) {
					state = newState;
					notifyStateChanged(touchMotion, newState);
				}
				break;
			case Began:
				state = State.Changed;
				notifyStateChanged(touchMotion, State.Changed);
				break;
			case Changed:
				// A light touch ends the gesture, for example when the finger is lifting off.
				if (trackedTouches.size() == 1 &&
						trackedTouches.contains(touchMotion) &&
						touchMotion.getCurrent().getPressure() < staticMinimumPressure) {
					state = State.Ended;
					notifyStateChanged(touchMotion, State.Ended);
				}
				else {
					notifyStateChanged(touchMotion, State.Changed);
				}
				break;
			}
			break;
		case Up:
			if (trackedTouches.size() == 1 &&
					trackedTouches.contains(touchMotion) &&
					(state == State.Began || state == State.Changed)) {
				state = State.Ended;
				notifyStateChanged(touchMotion, State.Ended);
			}
			break;
		// The failure reports only the start point, with null translation and velocity.
		case Cancel:
			if (trackedTouches.size() == 1 &&
					trackedTouches.contains(touchMotion) &&
					(state == State.Began || state == State.Changed)) {
				state = State.Failed;
				final TouchMotion.Property point = touchMotion.getCurrent();
				final TouchMotion.Property firstPoint = touchMotion.getFirst();
				final long eventTime = point.getEventTime();
				final PointF location = new PointF(firstPoint.getX(), firstPoint.getY());

				notifyStateChanged(new ScrollGestureParam()
				{
					@Override
					public State getState()
					{
						return State.Failed;
					}

					@Override
					public long getEventTime()
					{
						return eventTime;
					}

					@Override
					public PointF getLocation()
					{
						return location;
					}

					@Override
					public PointF getTranslation()
					{
						return null;
					}

					@Override
					public PointF getVelocity()
					{
						return null;
					}
				});
			}
			break;
		default:
			break;
		}
	}

	private void notifyStateChanged(TouchMotion touchMotion, State state)
	{
		final TouchMotion.Property point = touchMotion.getCurrent();
		final TouchMotion.Property firstPoint = touchMotion.getFirst();
		final TouchMotion.Property lastPoint = touchMotion.getPrevious();
		final long eventTime = point.getEventTime();
		// The reported location is the point where the touch started, not the current point.
		this.locationBuffer.set(firstPoint.getX(), firstPoint.getY());
		final PointF translation = createTranslation(point, firstPoint, direction);
		final long deltaTime = eventTime - lastPoint.getEventTime();
		// Velocity is in units per thousand event-time units. For example, 10 units over 16 gives
		// 1000*10/16 = 625. A zero or negative interval yields (0,0) instead of dividing by zero.
		if (deltaTime > 0) {
			this.velocityBuffer.set(
					1000.f * (point.getX() - lastPoint.getX()) / deltaTime,
					1000.f * (point.getY() - lastPoint.getY()) / deltaTime);
		}
		else {
			this.velocityBuffer.set(0.f, 0.f);
		}

		notifyStateChanged(new ScrollGestureParam()
		{
			@Override
			public PointF getLocation()
			{
				return locationBuffer;
			}

			@Override
			public PointF getVelocity()
			{
				return velocityBuffer;
			}

			@Override
			public State getState()
			{
				return state;
			}

			@Override
			public long getEventTime()
			{
				return eventTime;
			}

			@Override
			public PointF getTranslation()
			{
				return translation;
			}
		});
	}

	private PointF createTranslation(final TouchMotion.Property point, final TouchMotion.Property firstPoint,
			ScrollGestureDirection direction)
	{
		// Zeroes the axis that is not allowed. With HorizontalOnly, an offset of (40,12) is
		// reported as (40,0).
		switch (direction) {
		case HorizontalOnly:
			this.translationBuffer.set(
					point.getX() - firstPoint.getX(),
					0.f);
			break;
		case VerticalOnly:
			this.translationBuffer.set(
					0.f,
					point.getY() - firstPoint.getY());
			break;
		default:
			this.translationBuffer.set(
					point.getX() - firstPoint.getX(),
					point.getY() - firstPoint.getY());
			break;
		}
		return this.translationBuffer;
	}

	private static State detectDirection(TouchMotion touchMotion, ScrollGestureDirection direction, float minDetectMovement)
	{
		switch (direction) {
		// Any direction other than the three handled below fails at once.
		default:
			return State.Failed;
		case Dual:
			{
				final TouchMotion.Property point = touchMotion.getCurrent();
				final TouchMotion.Property firstPoint = touchMotion.getFirst();
				final float deltaX = point.getX() - firstPoint.getX();
				final float deltaY = point.getY() - firstPoint.getY();
				// A distance exactly equal to the threshold begins. With 25, an offset of (15,20)
				// gives 625, which is not below 625.
				if (deltaX * deltaX + deltaY * deltaY < minDetectMovement * minDetectMovement) {
					return State.Possible;
				}
				else {
					return State.Began;
				}
			}
		case HorizontalOnly:
			{
				final TouchMotion.Property point = touchMotion.getCurrent();
				final TouchMotion.Property firstPoint = touchMotion.getFirst();
				final float deltaX = point.getX() - firstPoint.getX();
				final float deltaY = point.getY() - firstPoint.getY();
				if (deltaX * deltaX + deltaY * deltaY < minDetectMovement * minDetectMovement) {
					return State.Possible;
				}
				else if (Math.abs(deltaX) > Math.abs(deltaY)) {
					return State.Began;
				}
				else {
					return State.Failed;
				}
			}
		case VerticalOnly:
			{
				final TouchMotion.Property point = touchMotion.getCurrent();
				final TouchMotion.Property firstPoint = touchMotion.getFirst();
				final float deltaX = point.getX() - firstPoint.getX();
				final float deltaY = point.getY() - firstPoint.getY();
				if (deltaX * deltaX + deltaY * deltaY < minDetectMovement * minDetectMovement) {
					return State.Possible;
				}
				else if (Math.abs(deltaX) < Math.abs(deltaY)) {
					return State.Began;
				}
				else {
					return State.Failed;
				}
			}
		}
	}

	@Override
	protected boolean onCanPreventGestureRecognizer(GestureRecognizer otherGestureRecognizer)
	{
		// Pinch, fling and long press can run alongside a scroll, and every other recognizer can
		// be prevented.
		if (otherGestureRecognizer instanceof PinchGestureRecognizer ||
				otherGestureRecognizer instanceof FlingGestureRecognizer ||
				otherGestureRecognizer instanceof LongPressGestureRecognizer) {
			return false;
		}
		else {
			return true;
		}
	}


	public boolean getDetectImmediately()
	{
		return this.detectImmediately;
	}

	public ScrollGestureDirection getDirection()
	{
		return this.direction;
	}

	
	public void setDetectImmediately(boolean value)
	{
		this.detectImmediately = value;
	}

	public void setDetectMovement(int value)
	{
		this.detectMovement = value;
	}

	public void setDirection(ScrollGestureDirection value)
	{
		this.direction = value;
	}


	public interface ScrollGestureParam extends GestureParam
	{
		PointF getLocation();
		PointF getVelocity();
		PointF getTranslation();
	}

	public enum ScrollGestureDirection
	{
		Dual,
		HorizontalOnly,
		VerticalOnly,
	}
}
