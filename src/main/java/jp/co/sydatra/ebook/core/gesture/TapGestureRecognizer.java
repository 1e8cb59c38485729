/*
 * Recognizes a tap, or a run of numberOfTapsRequired taps, made by one finger that stays within
 * set distances. Down records, per touch id, the tap count and motion that started the run. Each
 * Up either decides the gesture once enough taps have been seen, or posts a timeout on
 * Gesture.staticMainQueue that fails it if the next tap does not arrive within tapPeriod. A second
 * finger, too much movement or the timeout reports Failed; success reports Ended with the location
 * where the last touch went down. onReset removes every pending timeout and drops the tracked
 * touches.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TapGestureRecognizer extends GestureRecognizer {

	private State state = State.Possible;
	/**
	 * How many taps finish the gesture, counted from the tap count recorded on the tracked Down.
	 */
	private int numberOfTapsRequired = 1;
	/**
	 * Longest wait, in event-time units, after a lift for the next tap before the gesture fails.
	 */
	private long tapPeriod = 300;
	/**
	 * Furthest the finger may move within a single tap, from its Down to its Up.
	 */
	private float tapAllowableMovement = 25;
	/**
	 * Furthest the final lift may be from the first Down of the run, so later taps must land near
	 * the first.
	 */
	private float tapsAllowableDistance = 40;

	/**
	 * Keyed by touch id. An entry lives from the run's first Down until the run succeeds or fails,
	 * or the recognizer resets.
	 */
	private final HashMap<Integer, TrackingParam> trackingTouches = new HashMap<Integer, TapGestureRecognizer.TrackingParam>();

	/**
	 * initialTapCount and initialTouchMotion come from the Down that started the run.
	 * cancelCallback is the pending timeout, or null before the first lift.
	 */
	private static class TrackingParam {
		int initialTapCount;
		TouchMotion initialTouchMotion;
		Runnable cancelCallback;
	}

	public TapGestureRecognizer() {

	}

	public TapGestureRecognizer(OnGestureListener listener) {
		super(listener);
	}

	@Override
	protected void onReset() {
		state = State.Possible;

		for (Map.Entry<Integer, TrackingParam> e : trackingTouches.entrySet()) {
			Gesture.staticMainQueue.removeCallbacks(e.getValue().cancelCallback);
		}
		trackingTouches.clear();
	}

	@Override
	protected void onTouchMotion(TouchMotion touchMotion, Collection<TouchMotion> touchMotions) {

		// A second finger fails the gesture at once, stamped tapPeriod after this event.
		if (touchMotions.size() > 1) {
			onCancel(touchMotion.getId(), touchMotion.getCurrent().getEventTime() + tapPeriod);
			return;
		}

		switch (touchMotion.getAction()) {
		case Down:
			if (state == State.Possible) {
				int touchId = touchMotion.getId();
				TrackingParam trackingParam = trackingTouches.get(touchId);
				// Later Downs of the same run keep the first record, so counts and distances are
				// still measured from where the run began.
				if (trackingParam == null) {
					trackingParam = new TrackingParam();
					trackingParam.initialTapCount = touchMotion.getTapCount();
					trackingParam.initialTouchMotion = touchMotion;
					trackingTouches.put(touchId, trackingParam);
				}
			}
			break;

		case Up:
			final int touchId = touchMotion.getId();
			TrackingParam trackingParam = trackingTouches.get(touchId);
			if (trackingParam != null && state == State.Possible) {
				// For example, with numberOfTapsRequired 2 and an initial tap count of 0, the
				// first Up (count 0) gives 1 >= 2, which is false, and arms the timeout. The
				// second Up (count 1) gives 2 >= 2 and decides.
				if (touchMotion.getTapCount() + 1 >= trackingParam.initialTapCount + numberOfTapsRequired) {
					trackingTouches.remove(touchId);

					final TouchMotion.Property currentPosition = touchMotion.getCurrent();
					final TouchMotion.Property firstPosition = touchMotion.getFirst();
					final TouchMotion.Property initialFirstPosition = trackingParam.initialTouchMotion.getFirst();

					final float fx = firstPosition.getX();
					final float fy = firstPosition.getY();
					final float cx = currentPosition.getX();
					final float cy = currentPosition.getY();
					final float cdx = cx - fx;
					final float cdy = cy - fy;
					final float dx = cx - initialFirstPosition.getX();
					final float dy = cy - initialFirstPosition.getY();

					// Squared distances are compared. With the defaults, a tap whose finger moved
					// (20, 20) gives 800 > 625 and fails, even when it lies within 40 of the first
					// Down.
					if ((cdx * cdx + cdy * cdy) > (tapAllowableMovement * tapAllowableMovement) ||
							(dx * dx + dy * dy) > (tapsAllowableDistance * tapsAllowableDistance)) {
						state = State.Failed;
						Gesture.staticMainQueue.removeCallbacks(trackingParam.cancelCallback);
						notifyFailed(currentPosition.getEventTime());
					} else {
						state = State.Ended;
						Gesture.staticMainQueue.removeCallbacks(trackingParam.cancelCallback);
						final long eventTime = currentPosition.getEventTime();
						final PointF location = new PointF(fx, fy);
						notifyStateChanged(new TapGestureParam() {

							@Override
							public State getState() {
								return State.Ended;
							}

							@Override
							public long getEventTime() {
								return eventTime;
							}

							@Override
							public PointF getLocation() {
								return location;
							}

						});
					}
				} else {

					// Each lift replaces the previous timeout, so only the latest lift starts the
					// tapPeriod window.
					final long eventTime = touchMotion.getCurrent().getEventTime() + tapPeriod;
					Gesture.staticMainQueue.removeCallbacks(trackingParam.cancelCallback);
					trackingParam.cancelCallback = new Runnable() {

						@Override
						public void run() {
							onCancel(touchId, eventTime);
						}

					};
					Gesture.staticMainQueue.postAtTime(trackingParam.cancelCallback, eventTime);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Against another tap recognizer, returns true only when this one needs at least as many taps,
	 * e.g. a double tap against a single tap. Other kinds go to the base class.
	 */
	@Override
	protected boolean onCanPreventGestureRecognizer(GestureRecognizer gestureRecognizer) {
		if (gestureRecognizer instanceof TapGestureRecognizer) {
			return numberOfTapsRequired >= ((TapGestureRecognizer) gestureRecognizer).numberOfTapsRequired;
		} else {
			return super.onCanPreventGestureRecognizer(gestureRecognizer);
		}
	}

	/**
	 * Accepts only a long-press recognizer as able to prevent this one.
	 */
	@Override
	public boolean onCanBePreventedByGestureRecognizer(GestureRecognizer gestureRecognizer) {
		if (gestureRecognizer instanceof LongPressGestureRecognizer) {
			return true;
		}

		return false;
	}

	private void notifyFailed(final long eventTime) {
		notifyStateChanged(new TapGestureParam() {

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
				return null;
			}

		});
	}

	/**
	 * Drops the touch's record and its timeout, then reports Failed whether or not the touch was
	 * tracked.
	 */
	private void onCancel(int touchId, long eventTime) {
		TrackingParam trackingParam = trackingTouches.remove(touchId);
		if (trackingParam != null) {
			Gesture.staticMainQueue.removeCallbacks(trackingParam.cancelCallback);
		}
		state = State.Failed;
		notifyFailed(eventTime);
	}

	public int getNumberOfTapsRequired() {
		return numberOfTapsRequired;
	}

	public void setNumberOfTapsRequired(int numberOfTapsRequired) {
		this.numberOfTapsRequired = numberOfTapsRequired;
	}

	public void setTapAllowableMovement(float tapAllowableMovement) {
		this.tapAllowableMovement = tapAllowableMovement;
	}

	public void setTapPeriod(long tapPeriod) {
		this.tapPeriod = tapPeriod;
	}

	public void setTapsAllowableDistance(float tapsAllowableDistance) {
		this.tapsAllowableDistance = tapsAllowableDistance;
	}

	/**
	 * Location is the point where the last touch went down on success, and null when the report is
	 * Failed.
	 */
	public static interface TapGestureParam extends GestureParam {
		public PointF getLocation();
	}

}
