/*
 * Recognizes a drag made by the second tap of a double tap with one finger. A Down with tap count
 * 2 reports Began, later Moves report Changed, and the lift reports Ended, with the location fixed
 * at that touch's first point and translation measured from it. After any Up with a different tap
 * count, a callback on Gesture.staticMainQueue reports Failed once staticTapPeriod has passed,
 * unless a second-tap Down arrives first and removes it. Events with other than exactly one
 * tracked touch are ignored.
 */
package jp.co.sydatra.ebook.gesture;

import android.graphics.PointF;

import java.util.Collection;

public class TapDragGestureRecognizer extends GestureRecognizer
{
	/**
	 * Time after a first tap's Up within which a second tap must land, in the time base of the
	 * touch event times.
	 */
	private static final long staticTapPeriod = 300;
	/**
	 * Second-tap travel that begins the drag from Possible on a Move.
	 */
	private static final float staticDetectMovement = 25.f;

	private State state = State.Possible;
	/**
	 * Pending failure timer. Only the most recent one is kept, because each new first-tap Up
	 * removes the previous one before posting.
	 */
	private Runnable cancelCallback;

	private final PointF locationBuffer = new PointF();
	private final PointF translationBuffer = new PointF();


	public TapDragGestureRecognizer()
	{
	}

	public TapDragGestureRecognizer(OnGestureListener listener)
	{
		super(listener);
	}

	@Override
	protected void onReset()
	{
		state = State.Possible;
	}

	@Override
	protected void onTouchMotion(TouchMotion touchMotion, Collection<TouchMotion> trackedTouches) {
		// Events with zero or several tracked touches are ignored, not failed.
		if (trackedTouches.size() != 1) {
			return;
		}

		switch (touchMotion.getAction()) {
		case Down:
			// The second tap begins without any movement, and removing the timer keeps the gap
			// from failing the gesture afterwards.
			if (touchMotion.getTapCount() == 2 && state == State.Possible) {
				Gesture.staticMainQueue.removeCallbacks(cancelCallback);
				state = State.Began;
				notifyStateChanged(touchMotion, State.Began);
			}
			break;
		case Move:
			if (touchMotion.getTapCount() == 2) {
				switch (state) {
				case Possible:
					{
						final TouchMotion.Property point = touchMotion.getCurrent();
						final TouchMotion.Property firstPoint = touchMotion.getFirst();
						final float deltaX = point.getX() - firstPoint.getX();
						final float deltaY = point.getY() - firstPoint.getY();
						// Begins once the second tap moves at least 25 units. An offset of (15,20)
						// gives 625, which is enough.
						if (deltaX * deltaX + deltaY * deltaY >= staticDetectMovement * staticDetectMovement) {
							state = State.Began;
							notifyStateChanged(touchMotion, State.Began);
						}
					}
					break;
				case Began:
					state = State.Changed;
					notifyStateChanged(touchMotion, State.Changed);
					break;
				case Changed:
					notifyStateChanged(touchMotion, State.Changed);
					break;
				}
			}
			break;
		case Up:
			if (touchMotion.getTapCount() == 2) {
				if (trackedTouches.size() == 1 &&
						trackedTouches.contains(touchMotion) &&
						(state == State.Began || state == State.Changed)) {
					Gesture.staticMainQueue.removeCallbacks(cancelCallback);
					state = State.Ended;
					notifyStateChanged(touchMotion, State.Ended);
				}
			}
			else {
				// For example, a first tap lifted at 2000 gives a failure deadline of 2300.
				final long eventTime = touchMotion.getCurrent().getEventTime() + staticTapPeriod;
				Gesture.staticMainQueue.removeCallbacks(cancelCallback);
				cancelCallback = new Runnable()
				{
					@Override
					public void run()
					{
						Gesture.staticMainQueue.removeCallbacks(cancelCallback);
						state = State.Failed;
						notifyFailed(eventTime);
					}
				};
				Gesture.staticMainQueue.postAtTime(cancelCallback, eventTime); 
			}
			break;
		case Cancel:
			// A Cancel fails only a drag already under way, and a Cancel in Possible is ignored.
			if (trackedTouches.size() == 1 &&
					trackedTouches.contains(touchMotion) &&
					(state == State.Began || state == State.Changed)) {
				state = State.Failed;
				notifyFailed(touchMotion.getCurrent().getEventTime());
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
		final long eventTime = point.getEventTime();
		// Location stays at the drag's first point, and both buffers are overwritten on each
		// notification.
		this.locationBuffer.set(firstPoint.getX(), firstPoint.getY());
		this.translationBuffer.set(
				point.getX() - firstPoint.getX(),
				point.getY() - firstPoint.getY());

		notifyStateChanged(new TapDragGestureParam()
		{
			@Override
			public PointF getLocation()
			{
				return locationBuffer;
			}

			@Override
			public PointF getTranslation()
			{
				return translationBuffer;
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
		});
	}

	private void notifyFailed(final long eventTime)
	{
		// A failure carries neither a location nor a translation.
		notifyStateChanged(new TapDragGestureParam()
		{
			@Override
			public PointF getTranslation()
			{
				return null;
			}

			@Override
			public PointF getLocation()
			{
				return null;
			}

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
		});
	}


	public interface TapDragGestureParam extends GestureParam
	{
		PointF getLocation();
		PointF getTranslation();
	}
}
