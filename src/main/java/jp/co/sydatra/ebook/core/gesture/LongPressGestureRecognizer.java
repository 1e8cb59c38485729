/*
 * Recognizes a single finger held nearly still for minimumPressDuration, then follows it until it
 * lifts. On Down, a timer is scheduled for each touch id. Drifting beyond allowableMovement or a
 * second finger fails the press, and a lift or cancel before the timer fires just drops the timer.
 * onDetect turns a surviving press into Began; after that, moves report Changed with an
 * accumulated translation, the lift reports Ended and a cancel reports Failed. A null
 * detectCallback marks a fired timer, and each touch branch uses it to choose between waiting and
 * tracking.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.graphics.PointF;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LongPressGestureRecognizer extends GestureRecognizer {
	public static interface LongPressGestureParam extends GestureParam {
		PointF getLocation();
		PointF getTranslation();
	}

	private static class TrackingParam {
		/**
		 * Down position of the touch, reported as the location of Began.
		 */
		final PointF location = new PointF();
		/**
		 * Pending detection timer; null once it has fired or been cancelled.
		 */
		Runnable detectCallback;
	}

	private State state = State.Possible;

	private final HashMap<Integer, TrackingParam> trackingTouches = new HashMap<Integer, TrackingParam>();
	private final PointF translation = new PointF(); // differential from begin moving position to end moving position

	/**
	 * Radius, in touch coordinates, the finger may drift from its first sample before the timer
	 * fires.
	 */
	private float allowableMovement = 25;
	private long minimumPressDuration = 500;

	public LongPressGestureRecognizer() {
		this(null);
	}

	public LongPressGestureRecognizer(OnGestureListener listener) {
		super(listener);
	}

	// overriding methods

	@Override
	protected void onReset() {
		state = State.Possible;
		for (Map.Entry<Integer, TrackingParam> entry : trackingTouches.entrySet()) {
			TrackingParam param = entry.getValue();

			// Pending timers are cancelled so that no stale onDetect runs after the reset.
			Gesture.staticMainQueue.removeCallbacks(param.detectCallback);
		}
		trackingTouches.clear();
		translation.set(0, 0);
	}

	@Override
	protected void onTouchMotion(TouchMotion touch, Collection<TouchMotion> touches) {
		// Checked before the action, so every event while two or more touches are down reports
		// Failed again.
		if (touches.size() > 1) {
			// 2fingers touch => LongPress is Failed
			state = State.Failed;
			notifyFailed(touch);
			return;
		}

		switch (touch.getAction()) {
		case Down:
			{
				final int touchId = touch.getId();

				TrackingParam param = trackingTouches.get(touchId);
				if (param != null) {
					// 既に存在する場合は古いタイマーを破棄
					Gesture.staticMainQueue.removeCallbacks(param.detectCallback);
					param.detectCallback = null;
				}
				else {
					// 存在しない場合は新たに生成
					param = new TrackingParam();
				}

				TouchMotion.Property current = touch.getCurrent();
				PointF location = new PointF(current.getX(), current.getY());
				param.location.set(location.x, location.y);

				// Absolute time of detection. The callback also captures it, so Began carries this
				// time rather than when the handler actually ran. Example: a Down at 10000 with
				// the default 500 fires at 10500.
				final long eventTime = current.getEventTime() + minimumPressDuration;
				Runnable detectCallback = new Runnable() {
					@Override
					public void run() {
						onDetect(touchId, eventTime);
					}
				};
				param.detectCallback = detectCallback;
				// Goes straight to the main handler, not the flushed queue, so it runs only when
				// its time arrives.
				Gesture.staticMainQueue.postAtTime(detectCallback, eventTime);

				trackingTouches.put(touchId, param);

			}
			break;
		case Move:
			{
				final int touchId = touch.getId();

				TrackingParam param = trackingTouches.get(touchId);
				if (param != null) {
					// Before detection, drifting beyond allowableMovement fails the press; smaller
					// drifts are ignored and not added to translation.
					if (param.detectCallback != null) {
						// タイマーが残っている場合、一定以上の動きがあった場合にFAILする
						if (isTouchInRange(touch, allowableMovement) == false) {
							// 許容範囲を超えたのでNG
							state = State.Failed;
							notifyFailed(touch);
						}
					}
					else {
						// After detection, only Began and Changed keep tracking; each move adds
						// its step since the previous sample to translation.
						switch (state) {
						case Began:
						case Changed:
							{
								state = State.Changed;

								TouchMotion.Property current = touch.getCurrent();
								TouchMotion.Property previous = touch.getPrevious();
								translation.x += current.getX() - previous.getX();
								translation.y += current.getY() - previous.getY();
								notifyStateChanged(touch, state);
							}
							break;
						}
					}
				}

			}
			break;
		case Cancel:
			{
				final int touchId = touch.getId();

				TrackingParam param = trackingTouches.remove(touchId);
				if (param != null) {
					// A cancel before detection just drops the timer and reports nothing.
					if (param.detectCallback != null) {
						Gesture.staticMainQueue.removeCallbacks(param.detectCallback);
						param.detectCallback = null;
					}
					else {
						switch (state) {
						case Began:
						case Changed:
							state = State.Failed;
							notifyFailed(touch);
							break;
						}
					}
				}

			}
			break;
		case Up:
			{
				final int touchId = touch.getId();

				TrackingParam param = trackingTouches.remove(touchId);
				if (param != null) {
					// A lift before the timer fires is not a long press: the timer is dropped and
					// nothing is reported.
					if (param.detectCallback != null) {
						Gesture.staticMainQueue.removeCallbacks(param.detectCallback);
						param.detectCallback = null;
					}
					else {
						switch (state) {
						case Began:
						case Changed:
							{
								// The final step to the lift point is added before Ended is
								// reported.
								state = State.Ended;

								TouchMotion.Property current = touch.getCurrent();
								TouchMotion.Property previous = touch.getPrevious();
								translation.x += current.getX() - previous.getX();
								translation.y += current.getY() - previous.getY();
								notifyStateChanged(touch, state);
							}
							break;
						}
					}
				}

			}
			break;
		default:
			break;
		}
	}

	private void notifyStateChanged(final TouchMotion touch, final State state) {
		TouchMotion.Property current = touch.getCurrent();
		TouchMotion.Property first = touch.getFirst();
		final long eventTime = current.getEventTime();
		final PointF location = new PointF(first.getX(), first.getY()); // 押し始めた位置をLongPressの位置情報としてコールバック
		// Copied because the listener runs later from the queue while the field keeps
		// accumulating.
		final PointF translation = new PointF(this.translation.x, this.translation.y);

		notifyStateChanged(new LongPressGestureParam() {
			@Override
			public State getState() {
				return state;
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
				return translation;
			}
		});
	}

	private void notifyFailed(final TouchMotion touch) {
		TouchMotion.Property current = touch.getCurrent();
		TouchMotion.Property first = touch.getFirst();
		final long eventTime = current.getEventTime();
		final PointF location = new PointF(first.getX(), first.getY()); // 押し始めた位置をLongPressの位置情報としてコールバック

		notifyStateChanged(new LongPressGestureParam() {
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
				return new PointF(0, 0);
			}
		});
	}

	private void onDetect(final int touchId, final long timestamp) {
		TrackingParam param = trackingTouches.get(touchId);
		if (param != null) {
			final long eventTime = timestamp;
			// Nulling the field marks the timer as fired, which switches Move, Up and Cancel to
			// tracking behavior.
			if (param.detectCallback != null) {
				Gesture.staticMainQueue.removeCallbacks(param.detectCallback);
				param.detectCallback = null;
			}
			final PointF location = new PointF(param.location.x, param.location.y);
			final PointF translation = new PointF(this.translation.x, this.translation.y);

			// Only a recognizer still in Possible begins; after Failed, or once another touch has
			// begun, the timer passes silently.
			switch (state) {
			case Possible:
				state = State.Began;

				// Gesture生成・コールバック
				notifyStateChanged(new LongPressGestureParam() {
					@Override
					public State getState() {
						return State.Began;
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
						return translation;
					}
				});
				break;
			default:
				break;
			}
		}
	}

	private static boolean isTouchInRange(TouchMotion touch, float range) {
		// Compares squared distances to avoid a square root, and the limit is inclusive: with
		// range 25, a drift of (15, 20) gives 625 and stays in range, while (20, 20) gives 800 and
		// fails.
		final float LIMIT = range * range;

		TouchMotion.Property current = touch.getCurrent();
		TouchMotion.Property start = touch.getFirst();

		float dx = current.getX() - start.getX();
		float dy = current.getY() - start.getY();
		float length = dx * dx + dy * dy;

		return (length <= LIMIT);
	}

	// overriding methods
	@Override
	protected boolean onCanPreventGestureRecognizer(GestureRecognizer target) {
		// A beginning long press never blocks pinch recognizers; other recognizers may be blocked
		// and reset.
		return !(target instanceof PinchGestureRecognizer);
	}

	// getter
	public float getAllowableMovement() {
		return allowableMovement;
	}
	public long getMinimumPressDuration() {
		return minimumPressDuration;
	}

	// setter
	public void setAllowableMovement(float allowableMovement) {
		this.allowableMovement = allowableMovement;
	}
	public void setMinimumPressDuration(long minimumPressDuration) {
		this.minimumPressDuration = minimumPressDuration;
	}

}
