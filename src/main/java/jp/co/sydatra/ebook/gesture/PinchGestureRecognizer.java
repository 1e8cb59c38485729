/*
 * Tracks a two-finger gesture. It reports Began when a Down leaves exactly two tracked touches,
 * Changed on each Move while two remain, and Ended when the count leaves two after Changed. Any
 * other Up, and any action other than Down, Move and Up, reports Failed. Each non-failure
 * notification carries, for each of the first two tracked touches, the current location and the
 * offset from where that finger first touched, written into two reused arrays.
 */
package jp.co.sydatra.ebook.gesture;

import android.graphics.PointF;

import java.util.Collection;

public class PinchGestureRecognizer extends GestureRecognizer
{
	private State state = State.Possible;
	/**
	 * The same arrays go to every notification and are overwritten by the next one, so a listener
	 * that keeps values must copy them.
	 */
	private final PointF[] locationsBuffer =
			new PointF[] { new PointF(), new PointF() };
	private final PointF[] translationsBuffer =
			new PointF[] { new PointF(), new PointF() };


	public PinchGestureRecognizer()
	{
	}

	public PinchGestureRecognizer(OnGestureListener listener)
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
		switch (touchMotion.getAction()) {
		case Down:
			switch (state) {
			case Possible:
				// A third finger does not start a pinch. Only a count of exactly two begins.
				if (trackedTouches.size() == 2) {
					notifyStateChanged(trackedTouches, State.Began);
				}
				break;
			case Changed:
				if (trackedTouches.size() != 2) {
					notifyStateChanged(trackedTouches, State.Ended);
				}
				break;
			}
			break;
		case Move:
			if ((state == State.Began || state == State.Changed) &&
					trackedTouches.size() == 2) {
				state = State.Changed;
				notifyStateChanged(trackedTouches, State.Changed);
			}
			break;
		case Up:
			// An Up ends the gesture only after at least one Changed. An Up while still Began or
			// Possible is reported as Failed.
			if (state == State.Changed && trackedTouches.size() != 2) {
				notifyStateChanged(trackedTouches, State.Ended);
			}
			else {
				notifyFailed(touchMotion.getCurrent().getEventTime());
			}
			break;
		default:
			notifyFailed(touchMotion.getCurrent().getEventTime());
			break;
		}
	}

	private void notifyStateChanged(Collection<TouchMotion> touchMotions, State state)
	{
		this.state = state;
		int i = 0;
		for (TouchMotion t : touchMotions) {
			final TouchMotion.Property point = t.getCurrent();
			final TouchMotion.Property firstPoint = t.getFirst();
			this.locationsBuffer[i].set(point.getX(), point.getY());
			// The offset is the current point minus the first point. A finger that went down at
			// (100,50) and is now at (80,50) gives (-20,0).
			this.translationsBuffer[i].set(
					point.getX() - firstPoint.getX(),
					point.getY() - firstPoint.getY());
			++i;
			// Only the first two touches in iteration order fill the two-slot buffers.
			if (i == 2) {
				break;
			}
		}
		// The event time is taken from whichever touch the collection yields first.
		final long eventTime = touchMotions.iterator().next().getCurrent().getEventTime();

		notifyStateChanged(new PinchGestureParam()
		{
			@Override
			public PointF[] getTranslations()
			{
				return translationsBuffer;
			}

			@Override
			public PointF[] getLocations()
			{
				return locationsBuffer;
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

	private void notifyFailed(final long evetTime)
	{
		this.state = State.Failed;
		notifyStateChanged(new PinchGestureParam()
		{
			@Override
			public State getState()
			{
				return State.Failed;
			}

			@Override
			public long getEventTime()
			{
				return evetTime;
			}

			@Override
			public PointF[] getTranslations()
			{
				return null;
			}

			@Override
			public PointF[] getLocations()
			{
				return null;
			}
		});
	}

	@Override
	protected boolean onCanPreventGestureRecognizer(GestureRecognizer otherGestureRecognizer)
	{
		if (otherGestureRecognizer instanceof LongPressGestureRecognizer ||
				otherGestureRecognizer instanceof ScrollGestureRecognizer) {
			return false;
		}
		else {
			return true;
		}
	}


	public interface PinchGestureParam extends GestureParam
	{
		PointF[] getLocations();
		PointF[] getTranslations();
	}
	
	public interface TapGestureParam extends GestureParam
	{
		PointF getLocation();
	}
}
