/*
 * Holds a shared main-thread Handler and a queue built on it, so callbacks run on the next
 * main-loop pass or as soon as flush is called.
 */
package jp.co.sydatra.ebook.core.gesture;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

class Gesture {
	public static final Handler staticMainHandler = new Handler(Looper.getMainLooper());

	public interface QueueHandler {
		public void post(Runnable r);
		public void postAtTime(Runnable r, long uptimeMillis);
		public void removeCallbacks(Runnable r);

		public void flush();
	}
	public static final QueueHandler staticMainQueue = new QueueHandler() {
		private final LinkedList<Runnable> queue = new LinkedList<Runnable>();

		private final Runnable flushRunnable = new Runnable() {
			@Override
			public void run() {
				flush();
			}
		};

		@Override
		public void post(Runnable r) {
			// Each post also schedules flushRunnable, so queued work still runs on the main looper
			// if no one calls flush.
			queue.add(r);
			staticMainHandler.post(flushRunnable);
		}

		@Override
		public void postAtTime(Runnable r, long uptimeMillis) {
			staticMainHandler.postAtTime(r, uptimeMillis);
		}

		@Override
		public void removeCallbacks(Runnable r) {
			staticMainHandler.removeCallbacks(r);
			while (queue.remove(r));
		}

		@Override
		public void flush() {
			// Runnables posted while flushing run in the same pass, because the loop rechecks the
			// queue.
			while (!queue.isEmpty()) {
				Runnable r = queue.remove();
				r.run();
			}
			staticMainHandler.removeCallbacks(flushRunnable);
		}
	};
}
