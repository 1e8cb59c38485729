/*
 * Converts Android MotionEvents into one mutable TouchMotion per pointer id and reports each
 * changed motion to an optional listener, together with a read-only view of all active motions.
 * Each event branch updates motions, marks the changed ones invalid, and notifyToListener sends
 * only invalid ones and then clears their flag. Finished presses that barely moved are kept as
 * history entries for tapPeriod. A new press landing within tapAllowableMovement of one takes that
 * entry's tap count plus one, which is how consecutive taps get counted. Expiry of history entries
 * runs through callbacks posted on Gesture.staticMainHandler.
 */
package jp.co.sydatra.ebook.gesture;

import android.view.MotionEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 *
 * タッチイベントを解析しTouchMotionとして送信する
 */
public class TouchMotionAnalyzer {
	public static interface OnTouchMotionListener {
		void onTouchMotion(TouchMotion initialTouchMotion, Collection<TouchMotion> allTouchMotions);
	}

	/**
	 * Mutable TouchMotion reused for the whole life of one pointer; the analyzer updates it in
	 * place, so listeners see the same object change across calls.
	 */
	private static class TouchMotionImpl implements TouchMotion {
		private final TouchMotionPropertyImpl currentProperty = new TouchMotionPropertyImpl();
		private final TouchMotionPropertyImpl previousProperty = new TouchMotionPropertyImpl();
		private final TouchMotionPropertyImpl firstProperty = new TouchMotionPropertyImpl();
		private int id;
		private Action action;
		private int tapCount;
		private boolean isInvalid;

		public TouchMotionImpl(int id, Action action, int tapCount, float x, float y, float pressure, long eventTime) {
			this.id = id;
			this.action = action;
			this.tapCount = tapCount;

			firstProperty.x = previousProperty.x = currentProperty.x = x;
			firstProperty.y = previousProperty.y = currentProperty.y = y;
			firstProperty.pressure = previousProperty.pressure = currentProperty.pressure = pressure;
			firstProperty.eventTime = previousProperty.eventTime = currentProperty.eventTime = eventTime;

			// A new motion starts invalid so it counts as changed until it has been reported.
			isInvalid = true;
		}

		/**
		 * Each setter shifts only its own field into previous, so updateTouchMotion calls all four
		 * together to keep the previous snapshot consistent.
		 */
		public void setX(float x) {
			previousProperty.x = currentProperty.x;
			currentProperty.x = x;
		}

		public void setY(float y) {
			previousProperty.y = currentProperty.y;
			currentProperty.y = y;
		}

		public void setPressure(float pressure) {
			previousProperty.pressure = currentProperty.pressure;
			currentProperty.pressure = pressure;
		}

		public void setEventTime(long eventTime) {
			previousProperty.eventTime = currentProperty.eventTime;
			currentProperty.eventTime = eventTime;
		}

		@Override
		public Action getAction() {
			return action;
		}

		@Override
		public Property getCurrent() {
			return currentProperty;
		}

		@Override
		public Property getFirst() {
			return firstProperty;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public Property getPrevious() {
			return previousProperty;
		}

		@Override
		public int getTapCount() {
			return tapCount;
		}

		/**
		 * 変更されたことを認識させる
		 * @param isInvalid 変更を設定
		 */
		public void invalidate(boolean isInvalid) {
			this.isInvalid = isInvalid;
		}

		/**
		 * 変更されたか取得する
		 * @return 変更されているか
		 */
		public boolean isInvalid() {
			return isInvalid;
		}

		/**
		 * アクションを設定する
		 * @param action アクション
		 */
		public void setAction(Action action) {
			this.action = action;
		}
	}

	private static class TouchMotionPropertyImpl implements TouchMotion.Property {
		public float x;
		public float y;
		public float pressure;
		public long eventTime;

		@Override
		public long getEventTime() {
			return eventTime;
		}

		@Override
		public float getPressure() {
			return pressure;
		}

		@Override
		public float getX() {
			return x;
		}

		@Override
		public float getY() {
			return y;
		}
	}

	/**
	 * A finished press that moved little, kept until its callback expires it after tapPeriod or a
	 * nearby Down consumes it.
	 */
	private static class TouchHistoryEntry {
		public Runnable callback;
		public int tapCount;
		public float x;
		public float y;
	}

	/**
	 * These defaults are separate from TapGestureRecognizer's own settings; changing one does not
	 * change the other.
	 */
	private long tapPeriod = 300;
	private float tapAllowableMovement = 25;

	private final HashMap<Integer, TouchMotion> touchMotions = new HashMap<Integer, TouchMotion>();
	/**
	 * Entries do not override equals, so the set holds distinct objects and removal matches by
	 * identity.
	 */
	private final HashSet<TouchHistoryEntry> touchHistories = new HashSet<TouchHistoryEntry>();
	private OnTouchMotionListener listener;

	/**
	 * @param listener 値の更新を通知するリスナー
	 */
	public TouchMotionAnalyzer(OnTouchMotionListener listener) {
		this.listener = listener;
	}

	/**
	 * 通知用のリスナーなしで設定
	 */
	public TouchMotionAnalyzer() {
		this(null);
	}

	/**
	 * TouchMotionが発生された際通知する
	 * @param event タッチイベント
	 */
	public void analyze(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN : {
			// すべてのキャンセルを行う
			for (Map.Entry<Integer, TouchMotion> entry : touchMotions.entrySet()) {
				TouchMotionImpl impl = (TouchMotionImpl)entry.getValue();
				TouchMotion.Action action = impl.getAction();
				if (action != TouchMotion.Action.Up && action != TouchMotion.Action.Cancel) {
					impl.setAction(TouchMotion.Action.Cancel);
					impl.invalidate(true);
				}
			}
			notifyToListener();
			touchMotions.clear();

			// ダウン通知
			int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int id = event.getPointerId(actionIndex);
			TouchHistoryEntry historyEntry = getEntryFromHistory(event.getX(actionIndex), event.getY(actionIndex));
			// With no nearby history the new press gets count 1; if a tap with count 1 ended close
			// by within tapPeriod, it gets 2.
			int tapCount = historyEntry == null ? 0 : historyEntry.tapCount;
			TouchMotionImpl impl = new TouchMotionImpl(id, TouchMotion.Action.Down, tapCount + 1, event.getX(actionIndex), event.getY(actionIndex), event.getPressure(actionIndex), event.getEventTime());
			touchMotions.put(id, impl);
			notifyToListener(impl);
		}
		break;
		// Other active pointers are left untouched; only the new pointer is added and reported.
		case MotionEvent.ACTION_POINTER_DOWN : {
			int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int id = event.getPointerId(actionIndex);
			TouchHistoryEntry historyEntry = getEntryFromHistory(event.getX(actionIndex), event.getY(actionIndex));
			int tapCount = historyEntry == null ? 0 : historyEntry.tapCount;
			TouchMotionImpl impl = new TouchMotionImpl(id, TouchMotion.Action.Down, tapCount + 1, event.getX(actionIndex), event.getY(actionIndex), event.getPressure(actionIndex), event.getEventTime());
			touchMotions.put(id, impl);
			notifyToListener(impl);
		}
		break;
		case MotionEvent.ACTION_MOVE : {
			for (int i = 0; i < event.getPointerCount(); ++i) {
				int id = event.getPointerId(i);
				TouchMotionImpl impl = (TouchMotionImpl)touchMotions.get(id);
				if (impl == null) continue;	// ありえないが、、、

				TouchMotion.Action action = impl.getAction();
				// Finished motions stay in the map until the stream ends, so they are skipped
				// rather than updated.
				if (action == TouchMotion.Action.Up || action == TouchMotion.Action.Cancel) continue;

				// Only pointers whose position or pressure actually changed become Move and get
				// reported.
				if (updateTouchMotion(impl, event, i, MotionEvent.ACTION_MOVE)) {
					impl.setAction(TouchMotion.Action.Move);
					impl.invalidate(true);
				}
			}
			notifyToListener();
		}
		break;
		case MotionEvent.ACTION_UP : {
			for (int i = 0; i < event.getPointerCount(); ++i) {
				int id = event.getPointerId(i);
				TouchMotionImpl impl = (TouchMotionImpl)touchMotions.get(id);
				if (impl == null) continue;	// ありえないが、、、

				TouchMotion.Action action = impl.getAction();
				if (action == TouchMotion.Action.Up || action == TouchMotion.Action.Cancel) continue;

				// The ACTION_UP rule in updateTouchMotion often leaves the last Move position in
				// place, so the lifted point may be earlier than the raw event.
				if (updateTouchMotion(impl, event, i, MotionEvent.ACTION_UP)) {
					impl.invalidate(true);
				}
			}
			// Every motion still active is forced to Up even when its position did not change,
			// since the whole gesture ends with this event.
			for (Map.Entry<Integer, TouchMotion> entry : touchMotions.entrySet()) {
				TouchMotionImpl impl = (TouchMotionImpl)entry.getValue();
				TouchMotion.Action action = impl.getAction();
				if (action != TouchMotion.Action.Up && action != TouchMotion.Action.Cancel) {
					impl.setAction(TouchMotion.Action.Up);
					impl.invalidate(true);
				}
			}
			notifyToListener();

			// History is recorded only after listeners have seen the Up, and the map is cleared
			// afterwards so the next ACTION_DOWN starts empty.
			for (Map.Entry<Integer, TouchMotion> entry : touchMotions.entrySet()) {
				addHistory(entry.getValue());
			}
			touchMotions.clear();
		}
		break;
		case MotionEvent.ACTION_POINTER_UP : {
			int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int id = event.getPointerId(actionIndex);
			// Removing the pointer first means the collection passed to the listener no longer
			// contains it.
			TouchMotionImpl impl = (TouchMotionImpl)touchMotions.remove(id);
			if (impl != null) {
				TouchMotion.Action action = impl.getAction();
				if (action != TouchMotion.Action.Up && action != TouchMotion.Action.Cancel) {
					// The return value is ignored: the motion becomes Up and is reported even when
					// its data did not change.
					updateTouchMotion(impl, event, actionIndex, MotionEvent.ACTION_POINTER_UP);
					impl.setAction(TouchMotion.Action.Up);
					impl.invalidate(true);
					notifyToListener(impl);
				}
				addHistory(impl);
			}
		}
		break;
		case MotionEvent.ACTION_CANCEL : {
			for (Map.Entry<Integer, TouchMotion> entry : touchMotions.entrySet()) {
				TouchMotionImpl impl = (TouchMotionImpl)entry.getValue();
				TouchMotion.Action action = impl.getAction();
				if (action != TouchMotion.Action.Up && action != TouchMotion.Action.Cancel) {
					impl.setAction(TouchMotion.Action.Cancel);
					impl.invalidate(true);
				}
			}
			notifyToListener();

			touchMotions.clear();
			// Histories are dropped too, so a press after a cancel always starts at tap count 1;
			// their posted expiry callbacks later find nothing to remove.
			touchHistories.clear();
		}
		break;
		case MotionEvent.ACTION_OUTSIDE : break;
		default : break;
		}
	}

	/**
	 * 指定されたTouchMotionを通知する
	 * @param impl 通知するTouchMotion(変更を認識)
	 */
	private void notifyToListener(TouchMotionImpl impl) {
		if (listener != null) {
			// The collection is an unmodifiable view of the map, not a copy, so it reflects later
			// changes to touchMotions.
			listener.onTouchMotion(impl, Collections.unmodifiableCollection(touchMotions.values()));
			impl.invalidate(false);
		}
	}

	/**
	 * 変更のあるものすべてを通知する
	 * ※変更があったものを列挙し、個別に通知
	 */
	private void notifyToListener() {
		if (listener != null) {
			for (Map.Entry<Integer, TouchMotion> entry : touchMotions.entrySet()) {
				TouchMotionImpl impl = (TouchMotionImpl)entry.getValue();
				if (impl.isInvalid()) {
					listener.onTouchMotion(impl, Collections.unmodifiableCollection(touchMotions.values()));
					impl.invalidate(false);
				}
			}
		} else {
			// Without a listener the flags are still cleared, so setting a listener later does not
			// report stale changes.
			for (Map.Entry<Integer, TouchMotion> entry : touchMotions.entrySet()) {
				TouchMotionImpl impl = (TouchMotionImpl)entry.getValue();
				impl.invalidate(false);
			}
		}
	}

	/**
	 * Tapの履歴を保存する
	 * @param motion TouchMotion
	 */
	private void addHistory(TouchMotion motion) {
		float x = motion.getCurrent().getX();
		float y = motion.getCurrent().getY();
		float offsetX = x - motion.getFirst().getX();
		float offsetY = y - motion.getFirst().getY();
		float moved = offsetX * offsetX + offsetY * offsetY;
		// Only presses that moved no more than tapAllowableMovement between down and lift count as
		// taps; with 25 px that is a squared offset ≤ 625.
		if (moved <= tapAllowableMovement * tapAllowableMovement) {
			final TouchHistoryEntry entry = new TouchHistoryEntry();
			entry.tapCount = motion.getTapCount();
			entry.x = x;
			entry.y = y;
			entry.callback = new Runnable() {
				@Override
				public void run() {
					onTapTimeout(entry);
				}
			};
			// Expiry is scheduled tapPeriod after the lift time, so the next press must arrive
			// within that window to continue the count.
			Gesture.staticMainHandler.postAtTime(entry.callback, motion.getCurrent().getEventTime() + tapPeriod);
			touchHistories.add(entry);
		}
	}

	/**
	 * Tapの履歴を取得する
	 * @param x 現在のX座標
	 * @param y 現在のY座標
	 * @return 該当するTapの履歴
	 */
	private TouchHistoryEntry getEntryFromHistory(float x, float y) {
		for (TouchHistoryEntry entry : touchHistories) {
			float offsetX = x - entry.x;
			float offsetY = y - entry.y;
			float moved = offsetX * offsetX + offsetY * offsetY;
			if (moved <= tapAllowableMovement * tapAllowableMovement) {
				// A matched entry is consumed, so one finished tap can extend the count of only
				// one later press; returning right away ends the loop after the removal.
				touchHistories.remove(entry);
				return entry;
			}
		}
		return null;
	}

	/**
	 * タップのタイムアウト
	 * @param removeEntry 削除するタップエントリ
	 */
	private void onTapTimeout(TouchHistoryEntry removeEntry) {
		TouchHistoryEntry entry = removeEntry;
		if (entry != null) {
			if (entry.callback != null) {
				// Removing and nulling the callback lets this method also run before the timeout
				// without a later duplicate removal.
				Gesture.staticMainHandler.removeCallbacks(entry.callback);
				entry.callback = null;
			}
			touchHistories.remove(entry);
		}
	}

	/**
	 * TouchMotionの内容を更新
	 * @param touchMotion 更新するTouchMotion
	 * @param event タッチイベント
	 * @param i 配列インデックス
	 * @param action MotionEventのアクション
	 * @return 更新されるか
	 */
	private static boolean updateTouchMotion(TouchMotionImpl touchMotion, MotionEvent event, int i, int action) {
		float x = event.getX(i);
		float y = event.getY(i);
		float pressure = event.getPressure(i);
		TouchMotion.Property prev = touchMotion.getCurrent();
		// For the final lift, a change under 100 px on both axes with equal pressure is ignored.
		// Example: current x 50 and up x 120 keeps x 50, while up x 200 updates it because 50 <
		// 100.
		if (action == MotionEvent.ACTION_UP) {
			if (!(prev.getX() < x - 100 || prev.getX() > x + 100
					|| prev.getY() < y - 100 || prev.getY() > y + 100
					|| prev.getPressure() != pressure)) {
				return false;
			}
		} else {
			// Other actions update on any exact difference in x, y or pressure.
			if (prev.getX() == x && prev.getY() == y && prev.getPressure() == pressure) {
				return false;
			}
		}

		long eventTime = event.getEventTime();
		touchMotion.setX(x);
		touchMotion.setY(y);
		touchMotion.setPressure(pressure);
		touchMotion.setEventTime(eventTime);
		return true;
	}

	public OnTouchMotionListener getListener() {
		return listener;
	}

	public void setListener(OnTouchMotionListener listener) {
		this.listener = listener;
	}

	/**
	 * タップとして許容される動作幅を設定
	 * @param tapAllowableMovement 幅を指定(単位ピクセル)
	 */
	public void setTapAllowableMovement(float tapAllowableMovement) {
		this.tapAllowableMovement = tapAllowableMovement;
	}

	/**
	 * タップとして許容される時間を指定
	 * @param dur タイムアウト時間(単位ミリ秒)
	 */
	public void setTapPeriod(long dur) {
		// Already posted expiry callbacks keep the period in force when they were scheduled; only
		// later history entries use the new value.
		this.tapPeriod = dur;
	}
}
