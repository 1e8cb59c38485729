/*
 * Turns a stream of Android MotionEvents into one mutable TouchMotion record per pointer id and
 * reports each changed record to a listener, along with a read-only view of all tracked records.
 * analyze dispatches on the masked action: down events create records, move and up events refresh
 * them through updateTouchMotion, and cancel or final up mark them before notifyToListener reports
 * the records flagged invalid. When a pointer lifts near where it started, addHistory remembers
 * the spot and its tap count and posts a timeout on Gesture.staticMainHandler. A later down near
 * that spot takes the entry and continues the count, giving double and triple taps. The history
 * set is touched both by analyze and by those posted callbacks.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.view.MotionEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;

import jp.co.sydatra.ebook.gesture.TouchMotion.Action;
import jp.co.sydatra.ebook.gesture.TouchMotion.Property;

public class TouchMotionAnalyzer {

	//
	// Static fields.
	//

	private static final long staticTapPeriod = 300;	// Unit: msec
	/**
	 * Tap radius, always compared squared: 25 * 25 = 625, so a drift of (15, 20) gives 225 + 400 =
	 * 625 and still counts, while (20, 20) gives 800 and does not.
	 */
	private static final float staticTapAllowableMovement = 25.0F;	// Unit: pixel

	//
	// Nested types.
	//

	public interface OnTouchMotionListener {
		/**
		 * The collection is an unmodifiable view over the live map values, so keeping it past the
		 * callback shows later changes, including the map being cleared.
		 */
		void onTouchMotion(TouchMotion eventSource, Collection<TouchMotion> all);
	}

	/**
	 * Per-pointer record: the first snapshot holds the down sample, current the latest, previous
	 * the one before it, and isInvalid marks a change not yet reported.
	 */
	private static class TouchMotionImpl implements TouchMotion {

		private static class TouchMotionPropertyImpl implements Property {

			public float x;

			public float y;

			public float pressure;

			public long eventTime;

			@Override
			public long getEventTime() {
				return this.eventTime;
			}

			@Override
			public float getPressure() {
				return this.pressure;
			}

			@Override
			public float getX() {
				return this.x;
			}

			@Override
			public float getY() {
				return this.y;
			}

		}

		/**
		 * All three snapshots start equal, so current minus previous is zero until the first
		 * update.
		 */
		public TouchMotionImpl(int id, Action action, int tapCount,
				float initialX, float initialY, float initialPressure, long initialEventTime) {
			this.id = id;
			this.action = action;
			this.tapCount = tapCount;

			this.firstProperty.x = initialX;
			this.previousProperty.x = initialX;
			this.currentProperty.x = initialX;
			this.firstProperty.y = initialY;
			this.previousProperty.y = initialY;
			this.currentProperty.y = initialY;
			this.firstProperty.pressure = initialPressure;
			this.previousProperty.pressure = initialPressure;
			this.currentProperty.pressure = initialPressure;
			this.firstProperty.eventTime = initialEventTime;
			this.previousProperty.eventTime = initialEventTime;
			this.currentProperty.eventTime = initialEventTime;

			this.isInvalid = true;	// Mark as pending notification when initialized.
		}

		private int id;

		private Action action;

		private int tapCount;

		private final TouchMotionPropertyImpl currentProperty = new TouchMotionPropertyImpl();

		private final TouchMotionPropertyImpl previousProperty = new TouchMotionPropertyImpl();

		private final TouchMotionPropertyImpl firstProperty = new TouchMotionPropertyImpl();

		/**
		 * True means the listener has not yet seen the latest change; the notify methods reset it.
		 */
		private boolean isInvalid;

		/**
		 * Each setter shifts current into previous for one field only, so updateTouchMotion calls
		 * all four together to keep previous a whole earlier sample.
		 */
		public void setX(float x) {
			this.previousProperty.x = this.currentProperty.x;
			this.currentProperty.x = x;
		}

		public void setY(float y) {
			this.previousProperty.y = this.currentProperty.y;
			this.currentProperty.y = y;
		}

		public void setPressure(float pressure) {
			this.previousProperty.pressure = this.currentProperty.pressure;
			this.currentProperty.pressure = pressure;
		}

		public void setEventTime(long eventTime) {
			this.previousProperty.eventTime = this.currentProperty.eventTime;
			this.currentProperty.eventTime = eventTime;
		}

		//----------------------------------------------------------------
		// Property getter/setter.
		//----------------------------------------------------------------

		@Override
		public Action getAction() {
			return this.action;
		}

		@Override
		public Property getCurrent() {
			return this.currentProperty;
		}

		@Override
		public Property getFirst() {
			return this.firstProperty;
		}

		@Override
		public int getId() {
			return this.id;
		}

		@Override
		public Property getPrevious() {
			return this.previousProperty;
		}

		@Override
		public int getTapCount() {
			return this.tapCount;
		}

		public void invalidate(boolean value) {
			this.isInvalid = value;
		}

		public boolean isInvalid() {
			return this.isInvalid;
		}

		public void setAction(Action value) {
			this.action = value;
		}

	}

	/**
	 * Where a short tap ended, the tap count it reached, and the pending timeout Runnable.
	 */
	private static class TouchHistoryEntry {

		public int tapCount;

		public float x;

		public float y;

		public Runnable callback;

	}

	//
	// Instance members.
	//

	private final HashMap<Integer, TouchMotion> touchMotions =
			new HashMap<Integer, TouchMotion>();

	/**
	 * TouchHistoryEntry does not override equals or hashCode, so entries are matched by identity.
	 */
	private final HashSet<TouchHistoryEntry> touchHistories =
			new HashSet<TouchHistoryEntry>();

	private OnTouchMotionListener listener;

	//
	// Ctors/Dtor.
	//

	public TouchMotionAnalyzer() {
		super();
	}

	public TouchMotionAnalyzer(OnTouchMotionListener listener) {
		super();
		this.listener = listener;
	}

	//
	// Instance methods.
	//

	public void analyze(MotionEvent event) {

		// The low bits give the action kind; for pointer down and up the upper bits hold the
		// pointer index.
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			// A fresh gesture: records left active from an earlier one are reported as Cancel
			// before the map is cleared, so the listener is not left holding stale pointers.
			case MotionEvent.ACTION_DOWN: {
				// Cancel all pointers.
				Iterator<Entry<Integer, TouchMotion>> n = this.touchMotions.entrySet().iterator();
				while (n.hasNext()) {
					Entry<Integer, TouchMotion> entry = n.next();
					TouchMotionImpl t = (TouchMotionImpl)entry.getValue();
					Action currentAction = t.getAction();
					if (currentAction != Action.Up && currentAction != Action.Cancel) {
						t.setAction(Action.Cancel);
						t.invalidate(true);
					}
				}

				// Notify.
				notifyToListener();

				// Clear touch motions.
				this.touchMotions.clear();

				// Because action is only present on first, so always use first index.
				// As suggest, mask bits are used.
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				// For ACTION_DOWN the index bits are zero, so this is pointer index 0.
				int pointerId = event.getPointerId(index);

				TouchHistoryEntry existingEntry = getEntryFromHistory(event.getX(index), event.getY(index));

				// Example: a tap with count 1 ended within 25 px and has not timed out, so this
				// down starts at 2; a third quick tap there reaches 3.
				int tapCount = 1;
				if (existingEntry != null) {
					// If exists, continue tap count.
					tapCount += existingEntry.tapCount;
				}

				// Register the new touch motion.
				TouchMotionImpl touchMotion = new TouchMotionImpl(
						pointerId, Action.Down, tapCount, event.getX(index), event.getY(index), event.getPressure(index),
						event.getEventTime());
				// Replaces any record already stored under the same pointer id.
				this.touchMotions.put(pointerId, touchMotion);

				// Notify.
				notifyToListener(touchMotion);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Only active records are updated, and updateTouchMotion returns false for an
				// unchanged sample, so unchanged pointers are not flagged or reported.
				for (int i = 0; i < event.getPointerCount(); ++i) {
					int pointerId = event.getPointerId(i);
					TouchMotionImpl touchMotion = (TouchMotionImpl)this.touchMotions.get(pointerId);
					if (touchMotion != null) {
						Action currentAction = touchMotion.getAction();
						if (currentAction != Action.Up && currentAction != Action.Cancel) {
							boolean updated = updateTouchMotion(touchMotion, event, i, MotionEvent.ACTION_MOVE);
							if (updated) {
								touchMotion.setAction(Action.Move);
								touchMotion.invalidate(true);
							}
						}
					}
				}

				// Notify.
				notifyToListener();
				break;
			}
			// Besides cancelling pointers, tap history is dropped, so the next down starts at
			// count 1; timeouts already posted still run later and find nothing to remove.
			case MotionEvent.ACTION_CANCEL: {
				// Cancel all pointers.
				Iterator<Entry<Integer, TouchMotion>> n = this.touchMotions.entrySet().iterator();
				while (n.hasNext()) {
					Entry<Integer, TouchMotion> entry = n.next();
					TouchMotionImpl t = (TouchMotionImpl)entry.getValue();
					Action currentAction = t.getAction();
					if (currentAction != Action.Up && currentAction != Action.Cancel) {
						t.setAction(Action.Cancel);
						t.invalidate(true);
					}
				}

				// Notify.
				notifyToListener();

				// Clear touch motions and tap history.
				this.touchMotions.clear();
				this.touchHistories.clear();
				break;
			}
			// Same as the first down, but other tracked pointers are left untouched.
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Because action is only present on pointer enter, so index should be obtained.
				// As suggest, mask bits are used.
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(index);

				TouchHistoryEntry existingEntry =
						getEntryFromHistory(event.getX(index), event.getY(index));

				int tapCount = 1;
				if (existingEntry != null) {
					// If exists, continue tap count.
					tapCount += existingEntry.tapCount;
				}

				// Register the new touch motion.
				TouchMotionImpl touchMotion = new TouchMotionImpl(
						pointerId, Action.Down, tapCount, event.getX(index), event.getY(index), event.getPressure(index),
						event.getEventTime());
				this.touchMotions.put(pointerId, touchMotion);

				// Notify.
				notifyToListener(touchMotion);
				break;
			}
			// The record is removed from the map before notifying, so the collection passed with
			// it no longer holds the leaving pointer.
			case MotionEvent.ACTION_POINTER_UP: {
				// Because action is only present on pointer leave, so index should be obtained.
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(index);

				// Remove the leaving pointer.
				TouchMotionImpl touchMotion = (TouchMotionImpl)this.touchMotions.remove(pointerId);
				if (touchMotion != null) {
					Action currentAction = touchMotion.getAction();
					if (currentAction != Action.Up && currentAction != Action.Cancel) {
						updateTouchMotion(touchMotion, event, index, MotionEvent.ACTION_POINTER_UP);
						touchMotion.setAction(Action.Up);
						touchMotion.invalidate(true);

						// Notify.
						notifyToListener(touchMotion);
					}
				}

				// Add tap history.
				if (touchMotion != null) {
					// addHistory keeps the record only if it ended within the tap radius of its
					// start.
					addHistory(touchMotion);
				}
				break;
			}
			// Last pointer lifting: positions are refreshed with the looser up check, then every
			// still-active record is marked Up so one notify pass reports them all.
			case MotionEvent.ACTION_UP: {
				for (int i = 0; i < event.getPointerCount(); ++i) {
					int pointerId = event.getPointerId(i);
					TouchMotionImpl touchMotion = (TouchMotionImpl)this.touchMotions.get(pointerId);
					if (touchMotion != null) {
						Action currentAction = touchMotion.getAction();
						if (currentAction != Action.Up && currentAction != Action.Cancel) {
							boolean updated = updateTouchMotion(touchMotion, event, i, MotionEvent.ACTION_UP);
							if (updated) {
								touchMotion.invalidate(true);
							}
						}
					}
				}

				// Set action to up before notify, because of -quit pointer-.
				Iterator<Entry<Integer, TouchMotion>> n = this.touchMotions.entrySet().iterator();
				while (n.hasNext()) {
					Entry<Integer, TouchMotion> entry = n.next();
					TouchMotionImpl t = (TouchMotionImpl)entry.getValue();
					Action currentAction = t.getAction();
					if (currentAction != TouchMotion.Action.Up && currentAction != Action.Cancel) {
						t.setAction(Action.Up);
						t.invalidate(true);
					}
				}

				// Notify.
				notifyToListener();

				// Add tap history.
				n = this.touchMotions.entrySet().iterator();
				// History is added after notifying and before clearing, while the records are
				// still in the map.
				while (n.hasNext()) {
					Entry<Integer, TouchMotion> entry = n.next();
					addHistory(entry.getValue());
				}

				// Clear touch motions.
				this.touchMotions.clear();

				break;
			}
		}
	}

	/**
	 * Reports the given record whether or not it is flagged; without a listener its flag is left
	 * set.
	 */
	private void notifyToListener(TouchMotionImpl raiseEventSource) {
		if (this.listener != null) {
			this.listener.onTouchMotion(raiseEventSource, Collections.unmodifiableCollection(this.touchMotions.values()));
			raiseEventSource.invalidate(false);
		}
	}

	/**
	 * Each flagged record is reported once, then its flag cleared; HashMap order is unspecified,
	 * so the order among several pointers is not fixed. Without a listener flags are still cleared
	 * so changes do not pile up.
	 */
	private void notifyToListener() {
		if (this.listener != null) {
			Iterator<Entry<Integer, TouchMotion>> n = this.touchMotions.entrySet().iterator();
			while (n.hasNext()) {
				Entry<Integer, TouchMotion> entry = n.next();
				TouchMotionImpl t = (TouchMotionImpl)entry.getValue();
				if (t.isInvalid()) {
					this.listener.onTouchMotion(t, Collections.unmodifiableCollection(this.touchMotions.values()));
					t.invalidate(false);
				}
			}
		}
		else {
			Iterator<Entry<Integer, TouchMotion>> n = this.touchMotions.entrySet().iterator();
			while (n.hasNext()) {
				Entry<Integer, TouchMotion> entry = n.next();
				((TouchMotionImpl)entry.getValue()).invalidate(false);
			}
		}
	}

	/**
	 * Distance is from the first sample to the current one. Example: a lift at uptime 10,000 posts
	 * an expiry at 10,300.
	 */
	private void addHistory(TouchMotion touchMotion) {
		float x = touchMotion.getCurrent().getX();
		float y = touchMotion.getCurrent().getY();
		float dx = x - touchMotion.getFirst().getX();
		float dy = y - touchMotion.getFirst().getY();

		if ((dx * dx) + (dy * dy) <= (staticTapAllowableMovement * staticTapAllowableMovement)) {
			// tap
			final TouchHistoryEntry entry = new TouchHistoryEntry();
			entry.tapCount = touchMotion.getTapCount();
			entry.x = x;
			entry.y = y;
			entry.callback = new Runnable() {

				@Override
				public void run() {
					onTapTimeout(entry);
				}

			};

			Gesture.staticMainHandler.postAtTime(entry.callback, touchMotion.getCurrent().getEventTime() + staticTapPeriod);

			this.touchHistories.add(entry);
		}
	}

	/**
	 * Returns the first entry within the tap radius and removes it, so each entry continues at
	 * most one later tap. Returning straight after remove keeps the iterator from being used on
	 * the changed set. HashSet order is unspecified, so with overlapping entries which one wins is
	 * not fixed.
	 */
	private TouchHistoryEntry getEntryFromHistory(float x, float y) {
		Iterator<TouchHistoryEntry> n = this.touchHistories.iterator();
		while (n.hasNext()) {
			TouchHistoryEntry e = n.next();
			float dx = x - e.x;
			float dy = y - e.y;

			if ((dx * dx) + (dy * dy) <= (staticTapAllowableMovement * staticTapAllowableMovement)) {
				// Remove this entry.
				this.touchHistories.remove(e);

				return e;
			}
		}

		return null;
	}

	/**
	 * Run by the posted Runnable; the entry may already have been taken by getEntryFromHistory, in
	 * which case the remove does nothing.
	 */
	private void onTapTimeout(TouchHistoryEntry entry) {
		if (entry != null) {
			if (entry.callback != null) {
				// Remove callback from handler.
				Gesture.staticMainHandler.removeCallbacks(entry.callback);
				entry.callback = null;
			}

			// The history item may have been removed already; remove it in any case.
			this.touchHistories.remove(entry);
		}
	}

	/**
	 * Returns whether the sample counts as changed and, if so, stores it. Outside ACTION_UP only
	 * exact equality of x, y and pressure counts as unchanged. For ACTION_UP, a position within
	 * 100 px on each axis with equal pressure counts as unchanged. Example: current (50, 50), up
	 * at (120, 60) with the same pressure gives false and keeps (50, 50).
	 */
	private static boolean updateTouchMotion(TouchMotionImpl touchMotion, MotionEvent event, int pointerIndex, int action) {
		float x = event.getX(pointerIndex);
		float y = event.getY(pointerIndex);
		float pressure = event.getPressure(pointerIndex);

		// Check the same position onUp.
		Property t = touchMotion.getCurrent();
		if (action == MotionEvent.ACTION_UP) {
			if ((t.getX() < x - 100) || (t.getX() > x + 100) ||
					(t.getY() < y - 100) || (t.getY() > y + 100) ||
					(t.getPressure() != pressure)) {
				// x/y/pressure is changed.
			}
			else {
				// Nothing is updated.
				return false;
			}
		}
		else {
			if ((t.getX() == x) && (t.getY() == y) && (t.getPressure() == pressure)) {
				// Nothing is updated.
				return false;
			}
		}

		// All four setters run together so previous holds the whole prior sample.
		long eventTime = event.getEventTime();
		touchMotion.setX(x);
		touchMotion.setY(y);
		touchMotion.setPressure(pressure);
		touchMotion.setEventTime(eventTime);

		return true;
	}

	//
	// Property getter/setter.
	//

	public OnTouchMotionListener getListener() {
		return this.listener;
	}

	/**
	 * Null stops reporting; the no-argument notify path still clears flags.
	 */
	public void setListener(OnTouchMotionListener value) {
		this.listener = value;
	}

}
