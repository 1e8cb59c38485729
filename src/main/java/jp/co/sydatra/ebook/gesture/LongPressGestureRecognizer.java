/*
 * Detects a press held by a single touch. Each Down schedules a detect callback on
 * Gesture.staticMainQueue at the Down time plus minimumPressDuration, and onDetect reports Began
 * if the touch is still tracked and the state is still Possible. Before that deadline, a Move
 * farther than allowableMovement from the first point reports Failed, and an Up only cancels the
 * callback. After Began, Move and Up add the finger's travel to translation and report Changed and
 * Ended, while Cancel, or a second tracked touch on any event, reports Failed. Touch handling and
 * the queued callbacks share state, the per-touch table and translation, and onReset clears all
 * three.
 */
package jp.co.sydatra.ebook.gesture;

import android.graphics.PointF;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LongPressGestureRecognizer extends GestureRecognizer
{
	/**
	 * Moves Possible, then Began, then Changed, then Ended, or to Failed. onDetect only promotes
	 * from Possible, so once a Failed has been set no later deadline can report Began until
	 * onReset.
	 */
	private State state = State.Possible;
	/**
	 * Largest distance, in touch coordinate units, that a pending press may drift from its first
	 * point; isTouchInRange compares it squared.
	 */
	private float allowableMovement = 25;
	/**
	 * Added to the Down event time to form the detect deadline, so it must use the same time base
	 * as the touch event times.
	 */
	private long minimumPressDuration = 500;
	/**
	 * Keyed by touch id. A non-null detectCallback means the press is still waiting for its
	 * deadline, and null means the deadline has already been handled.
	 */
	private final HashMap<Integer, TrackingParam> trackingTouches = new HashMap<Integer, TrackingParam>();
	/**
	 * Running sum of per-event deltas since detection; it is zeroed only in onReset.
	 */
	private final PointF translation = new PointF();


	/**
	 * Holds the Down point reported as the Began location, and the pending callback so it can be
	 * removed from the queue.
	 */
	private static class TrackingParam
	{
		final PointF location = new PointF();
		Runnable detectCallback;
	}


	public LongPressGestureRecognizer()
	{
	}

	public LongPressGestureRecognizer(OnGestureListener listener)
	{
		super(listener);
	}

	@Override
	protected void onReset()
	{
		state = State.Possible;
		// Removing every pending callback here keeps a deadline queued before the reset from
		// reporting Began afterwards.
		for (Map.Entry<Integer, TrackingParam> e : trackingTouches.entrySet()) {
			Gesture.staticMainQueue.removeCallbacks(e.getValue().detectCallback);
		}
		trackingTouches.clear();
		translation.set(0.f, 0.f);
	}

	@Override
	protected void onTouchMotion(TouchMotion touchMotion, Collection<TouchMotion> touches)
	{
		// Any second finger ends the long press at once, whatever phase it is in.
		if (touches.size() > 1) {
			state = State.Failed;
			notifyFailed(touchMotion);
			return;
		}

		switch (touchMotion.getAction()) {
		case Down:
			{
				final int touchId = touchMotion.getId();
				TrackingParam param = trackingTouches.get(touchId);
				// A repeated Down for an id already tracked replaces its deadline, so each id has
				// at most one callback queued.
				if (param != null) {
					Gesture.staticMainQueue.removeCallbacks(param.detectCallback);
					param.detectCallback = null;
				}
				else {
					param = new TrackingParam();
				}

				final TouchMotion.Property point = touchMotion.getCurrent();
				param.location.set(point.getX(), point.getY());
				// For example, a Down at 1000 with the default 500 gives a deadline of 1500, and
				// that value becomes the Began event time.
				final long eventTime = point.getEventTime() + minimumPressDuration;
				param.detectCallback = new Runnable()
				{
					@Override
					public void run()
					{
						onDetect(touchId, eventTime);
					}
				};
				Gesture.staticMainQueue.postAtTime(param.detectCallback, eventTime);
				trackingTouches.put(touchId, param);
			}
			break;
		case Move:
			{
				final int touchId = touchMotion.getId();
				TrackingParam param = trackingTouches.get(touchId);
				if (param != null) {
					// While the deadline is pending, Moves are only range-checked, and translation
					// starts to grow only after detection.
					if (param.detectCallback != null) {
						if (!isTouchInRange(touchMotion, allowableMovement)) {
							state = State.Failed;
							notifyFailed(touchMotion);
						}
					}
					else if (state == State.Began ||
							state == State.Changed) {
						state = State.Changed;
						final TouchMotion.Property point = touchMotion.getCurrent();
						final TouchMotion.Property last = touchMotion.getPrevious();
						// Adds the delta from the previous sample, so a finger moving from (10,10)
						// to (13,14) adds (3,4) to the total.
						translation.x += point.getX() - last.getX();
						translation.y += point.getY() - last.getY();
						notifyStateChanged(touchMotion, State.Changed);
					}
				}
			}
			break;
		case Up:
			{
				final int touchId = touchMotion.getId();
				TrackingParam param = trackingTouches.remove(touchId);
				if (param != null) {
					// Lifting before the deadline cancels quietly, with no Failed notification.
					if (param.detectCallback != null) {
						Gesture.staticMainQueue.removeCallbacks(param.detectCallback);
						param.detectCallback = null;
					}
					else if (state == State.Began ||
							state == State.Changed) {
						state = State.Ended;
						final TouchMotion.Property point = touchMotion.getCurrent();
						final TouchMotion.Property last = touchMotion.getPrevious();
						translation.x += point.getX() - last.getX();
						translation.y += point.getY() - last.getY();
						notifyStateChanged(touchMotion, State.Ended);
					}
				}
			}
			break;
		case Cancel:
			{
				final int touchId = touchMotion.getId();
				TrackingParam param = trackingTouches.remove(touchId);
				if (param != null) {
					if (param.detectCallback != null) {
						Gesture.staticMainQueue.removeCallbacks(param.detectCallback);
						param.detectCallback = null;
					}
					else if (state == State.Began ||
							state == State.Changed) {
						// A Cancel after detection reports Failed rather than Ended.
						state = State.Failed;
						notifyFailed(touchMotion);
					}
				}
			}
			break;
		}
	}

	private void notifyStateChanged(TouchMotion touchMotion, State state)
	{
		final TouchMotion.Property point = touchMotion.getCurrent();
		final TouchMotion.Property origin = touchMotion.getFirst();
		final long 	eventTime = point.getEventTime();
		// The points are copied, so values already delivered to a listener do not change when
		// later events update the fields.
		final PointF location = new PointF(origin.getX(), origin.getY());
		final PointF translation = new PointF(this.translation.x, this.translation.y);

		notifyStateChanged(new LongPressGestureParam()
		{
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
			public PointF getLocation()
			{
				return location;
			}

			@Override
			public PointF getTranslation()
			{
				return translation;
			}
		});
	}

	private void notifyFailed(TouchMotion touchMotion)
	{
		final TouchMotion.Property point = touchMotion.getCurrent();
		final TouchMotion.Property origin = touchMotion.getFirst();
		final long eventTime = point.getEventTime();
		final PointF location = new PointF(origin.getX(), origin.getY());

		notifyStateChanged(new LongPressGestureParam()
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
				// A failure carries no translation.
				return null;
			}
		});
	}

	private void onDetect(final int touchId, final long eventTime)
	{
		// A touch already lifted or cancelled has been removed from the table, so a late callback
		// for it does nothing.
		TrackingParam param = trackingTouches.get(touchId);
		if (param != null) {
			if (param.detectCallback != null) {
				Gesture.staticMainQueue.removeCallbacks(param.detectCallback);
				param.detectCallback = null;
			}

			final PointF location = new PointF(param.location.x, param.location.y);
			final PointF translation = new PointF(this.translation.x, this.translation.y);

			// A press that already failed on a Move stays Failed even though its deadline still
			// fires.
			if (state == State.Possible) {
				state = State.Began;
				notifyStateChanged(new LongPressGestureParam()
				{
					@Override
					public State getState()
					{
						return State.Began;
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
						return translation;
					}
				});
			}
		}
	}

	private static boolean isTouchInRange(final TouchMotion touchMotion, final float allowable)
	{
		final TouchMotion.Property point = touchMotion.getCurrent();
		final TouchMotion.Property origin = touchMotion.getFirst();
		final float deltaX = point.getX() - origin.getX();
		final float deltaY = point.getY() - origin.getY();
		// Compares squared distances to avoid a square root. With allowable 25, an offset of
		// (15,20) gives 225+400=625, which is still in range.
		return deltaX * deltaX + deltaY * deltaY <= allowable * allowable;
	}

	@Override
	protected boolean onCanPreventGestureRecognizer(GestureRecognizer otherGestureRecognizer)
	{
		// A pinch can run alongside a long press, and every other recognizer can be prevented.
		if (otherGestureRecognizer instanceof PinchGestureRecognizer) {
			return false;
		}
		else {
			return true;
		}
	}


	public float getAllowableMovement()
	{
		return allowableMovement;
	}

	public long getMinimumPressDuration()
	{
		return minimumPressDuration;
	}


	public void setAllowableMovement(float value)
	{
		allowableMovement = value;
	}

	public void setMinimumPressDuration(long value)
	{
		minimumPressDuration = value;
	}


	public interface LongPressGestureParam extends GestureParam
	{
		PointF getLocation();
		PointF getTranslation();
	}
}
