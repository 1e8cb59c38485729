/*
 * Recognizes a tap, or a run of N taps, from the per-pointer TouchMotion updates passed to
 * onTouchMotion. A Down in the Possible state starts tracking that pointer id and stores the tap
 * count seen at that first press. Each Up that still falls short of numberOfTapsRequired posts a
 * timeout on Gesture.staticMainQueue that fails the gesture unless another tap arrives in time.
 * The final Up checks how far the finger moved, and ends with the press location or fails. onReset
 * must clear the state and pending timeouts before a new recognition.
 */
package jp.co.sydatra.ebook.gesture;

import android.graphics.PointF;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * タップのジェスチャークラス
 *
 */
public class TapGestureRecognizer extends GestureRecognizer {

	/**
	 * タップのAPIが通知されるインターフェイス
	 *
	 */
	public static interface TapGestureParam extends GestureParam {
		PointF getLocation();	// 位置
	}

	/**
	 * Per-pointer record kept from the first Down until success, failure or reset, so later taps
	 * with the same id are measured against the first one.
	 */
	private static class TrackingParam {
		Runnable cancelCallback;
		int initialTapCount;
		TouchMotion initialTouchMotion;
	}

	private State state = State.Possible;
	private int numberOfTapsRequired = 1;
	/**
	 * Milliseconds allowed after an Up before the next tap of the run must arrive, and the offset
	 * used for failure event times.
	 */
	private long tapPeriod = 300;
	private float tapAllowableMovement = 25;
	/**
	 * Radius in pixels between the first press's down point and the final up point, so every tap
	 * of a multi-tap stays near the same spot.
	 */
	private float tapsAllowableDistance = 40;
	private final HashMap<Integer, TrackingParam> trackingTouches = new HashMap<Integer, TrackingParam>();

	/**
	 * コンストラクタ
	 */
	public TapGestureRecognizer() {
		super();
	}

	/**
	 * @param listener 通知先リスナー
	 */
	public TapGestureRecognizer(OnGestureListener listener) {
		super(listener);
	}

	@Override
	protected void onReset() {
		state = State.Possible;
		for (Map.Entry<Integer, TrackingParam> entry : trackingTouches.entrySet()) {
			TrackingParam param = entry.getValue();
			Gesture.staticMainQueue.removeCallbacks(param.cancelCallback);
		}
		trackingTouches.clear();
	}

	@Override
	protected void onTouchMotion(TouchMotion initialTouchMotion, Collection<TouchMotion> touchMotions) {
		// The collection holds every active touch, so any second finger fails the tap; the
		// reported failure time is tapPeriod after this event, not the event time itself.
		if (touchMotions.size() > 1) {
			// 複数が操作状態の場合、キャンセル
			int id = initialTouchMotion.getId();
			long cancelTime = initialTouchMotion.getCurrent().getEventTime() + tapPeriod;
			onCancel(id, cancelTime);
			return;
		}

		switch (initialTouchMotion.getAction()) {
		case Down :
		{
			if (state != State.Possible) break;
			int id = initialTouchMotion.getId();
			// An existing record is kept on a repeat Down, so initialTapCount and
			// initialTouchMotion stay those of the first tap in the run.
			TrackingParam param = trackingTouches.get(id);
			if (param == null) {
				param = new TrackingParam();
				param.initialTapCount = initialTouchMotion.getTapCount();
				param.initialTouchMotion = initialTouchMotion;
				trackingTouches.put(id, param);
			}
		}
		break;
		case Up :
		{
			TouchMotion touchMotion = initialTouchMotion;
			final int touchId = touchMotion.getId();
			TrackingParam param = trackingTouches.get(touchId);
			if (param == null) break;
			if (state != State.Possible) break;

			// Taps done so far are tapCount - initialTapCount + 1. Example with 2 required: first
			// Up has tapCount 1 and initialTapCount 1, so 2 < 3 and it waits; second Up has
			// tapCount 2, so 3 < 3 is false and it completes. With 1 required, 2 < 2 is false at
			// once.
			if (touchMotion.getTapCount() + 1 < param.initialTapCount + numberOfTapsRequired) {
				// 必要なタップ回数に達していない場合、次のタップを待ちタイムアウトでキャンセル
				final long cancelTime = touchMotion.getCurrent().getEventTime() + tapPeriod;
				// Only the newest timeout stays pending, so each new tap restarts the wait from
				// its own Up time.
				Gesture.staticMainQueue.removeCallbacks(param.cancelCallback);
				param.cancelCallback = new Runnable() {
					@Override
					public void run() {
						onCancel(touchId, cancelTime);
					}
				};
				Gesture.staticMainQueue.postAtTime(param.cancelCallback, cancelTime);
				break;
			}

			// Tracking ends here whether the tap succeeds or fails below.
			trackingTouches.remove(touchId);

			TouchMotion.Property current = touchMotion.getCurrent();
			TouchMotion.Property first = touchMotion.getFirst();
			TouchMotion.Property initialFirst = param.initialTouchMotion.getFirst();
			float downX = first.getX();
			float downY = first.getY();
			float upX = current.getX();
			float upY = current.getY();
			float offsetX = upX - downX;
			float offsetY = upY - downY;
			float offsetInitialX = upX - initialFirst.getX();
			float offsetInitialY = upY - initialFirst.getY();
			// Squared distances are compared, avoiding a square root: with the default 25 px this
			// press's down-to-up offset must satisfy dx²+dy² ≤ 625, and the offset from the first
			// press's down point must be within 40 px (≤ 1600).
			if (!(offsetX * offsetX + offsetY * offsetY <= tapAllowableMovement * tapAllowableMovement
					&& offsetInitialX * offsetInitialX + offsetInitialY * offsetInitialY <= tapsAllowableDistance * tapsAllowableDistance)) {
				Gesture.staticMainQueue.removeCallbacks(param.cancelCallback);
				state = State.Failed;
				notifyFailed(current.getEventTime());
				return;
			}

			state = State.Ended;
			Gesture.staticMainQueue.removeCallbacks(param.cancelCallback);
			final long eventTime = current.getEventTime();
			// The reported location is where this last press went down, not where it was lifted.
			final PointF location = new PointF(downX, downY);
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
		break;
		default :
			break;
		}
	}

	@Override
	protected boolean onCanPreventGestureRecognizer(GestureRecognizer preventedGesture) {
		if (preventedGesture instanceof TapGestureRecognizer) {
			// A tap recognizer can prevent another tap recognizer when it needs at least as many
			// taps, e.g. a double tap (2) against a single tap (1) gives true, the reverse gives
			// false.
			return numberOfTapsRequired >= ((TapGestureRecognizer) preventedGesture).numberOfTapsRequired;
		} else {
			return super.onCanPreventGestureRecognizer(preventedGesture);
		}
	}

	@Override
	public boolean onCanBePreventedByGestureRecognizer(GestureRecognizer preventingGesture) {
		// Only a long-press recognizer can prevent this one.
		if (preventingGesture instanceof LongPressGestureRecognizer) return true;
		return false;
	}

	/**
	 * 失敗の通知を送る
	 * @param eventTime 失敗を確定するタイミング
	 */
	private void notifyFailed(long eventTime) {
		final long finalEventTime = eventTime;
		notifyStateChanged(new TapGestureParam() {
			@Override
			public State getState() {
				return State.Failed;
			}

			@Override
			public long getEventTime() {
				return finalEventTime;
			}

			@Override
			public PointF getLocation() {
				// A failure carries no location, so listeners must handle null here.
				return null;
			}
		});
	}

	/**
	 * 指定されたポインタの追跡をキャンセルし、失敗を通知する
	 * @param id タッチ識別子
	 * @param eventTime 失敗を確定するタイミング
	 */
	private void onCancel(int id, long eventTime) {
		// State becomes Failed even when the id was not tracked, as with a multi-touch cancel
		// before any Down was recorded.
		TrackingParam param = trackingTouches.remove(id);
		if (param != null) {
			Gesture.staticMainQueue.removeCallbacks(param.cancelCallback);
		}
		state = State.Failed;
		notifyFailed(eventTime);
	}

	/**
	 * TAPに必要な回数を取得する
	 * @return タップの回数
	 */
	public int getNumberOfTapsRequired() {
		return numberOfTapsRequired;
	}

	/**
	 * TAPに必要な回数を設定する
	 * @param numberOfTapsRequired タップの回数を設定
	 */
	public void setNumberOfTapsRequired(int numberOfTapsRequired) {
		// No range check is applied; the value feeds the comparison in the Up branch directly.
		this.numberOfTapsRequired = numberOfTapsRequired;
	}

	/**
	 * タップするとして許容する移動量を設定する
	 * @param tapAllowableMovement 移動量を設定(単位ピクセル)
	 */
	public void setTapAllowableMovement(float tapAllowableMovement) {
		this.tapAllowableMovement = tapAllowableMovement;
	}

	/**
	 * タップとする時間を設定する
	 * @param tapPeriod 時間を設定(単位ms)
	 */
	public void setTapPeriod(long tapPeriod) {
		this.tapPeriod = tapPeriod;
	}

	/**
	 * 複数のタップ間で許容する移動量を設定する
	 * @param tapsAllowableDistance 距離を設定(単位ピクセル)
	 */
	public void setTapsAllowableDistance(float tapsAllowableDistance) {
		this.tapsAllowableDistance = tapsAllowableDistance;
	}
}
