/*
 * Holds a main-thread Handler and a list-backed queue for deferring gesture listener callbacks.
 * post appends to the list and schedules a flush on the main looper. flush runs every queued item
 * in order, then removes all pending flush callbacks. GestureAnalyzer.analyze also calls flush
 * after each pass, so callbacks usually run right after analysis. postAtTime goes straight to the
 * Handler and bypasses the list.
 */
package jp.co.sydatra.ebook.gesture;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

class Gesture {

	public static interface QueueHandler {
		public void post(Runnable runnable);

		public void postAtTime(Runnable runnable, long uptimeMillis);

		public void removeCallbacks(Runnable runnable);

		public void flush();
	}

	// ---------- util ----------

	public static final Handler staticMainHandler = new Handler(
			Looper.getMainLooper());

	public static final QueueHandler staticMainQueue = new QueueHandler() {
		private final LinkedList<Runnable> queue = new LinkedList<Runnable>();

		private final Runnable flushRunnable = new Runnable() {
			public void run() {
				flush();
			}
		};

		public void post(Runnable runnable) {
			this.queue.add(runnable);
			Gesture.staticMainHandler.post(this.flushRunnable);
		}

		public void postAtTime(Runnable runnable, long uptimeMillis) {
			Gesture.staticMainHandler.postAtTime(runnable, uptimeMillis);
		}

		public void removeCallbacks(Runnable runnable) {
			Gesture.staticMainHandler.removeCallbacks(runnable);
			// remove returns true while a copy remains, so this loop drops every queued occurrence
			// of the runnable.
			while (this.queue.remove(runnable)) {
			}
		}

		public void flush() {
			while (this.queue.isEmpty() == false) {
				this.queue.remove().run();
			}
			Gesture.staticMainHandler.removeCallbacks(this.flushRunnable);
		}
	};
}
