/*
 * Runs a callback periodically on a Handler and aligns each post to a grid of period steps
 * anchored at startTimer's uptime, so lateness does not accumulate. The callback receives the real
 * time since the previous run. startTimer resets the grid and replaces any pending post, and
 * stopTimer cancels it.
 */
package jp.co.sydatra.ebook.core.animation.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class TimerUtil {

	public interface Callback {

		void onTimer(long elapsedTimeMillis);

	}

	private final Handler handler;

	private final Callback callback;

	private long previousExecutionTime = 0;

	private long previousPostTime = 0;

	private long duration = 0;

	public TimerUtil(final Handler handler, final Callback callback) {
		this.handler = handler;
		this.callback = callback;
	}

	public TimerUtil(final Callback callback) {
		this(new Handler(Looper.myLooper()), callback);
	}

	public void startTimer(final long delayTimeMillis) {
		final long nowTime = SystemClock.uptimeMillis();
		previousExecutionTime = nowTime;
		previousPostTime = nowTime;
		duration = delayTimeMillis;
		handler.removeCallbacks(runnable);
		handler.postAtTime(runnable, nowTime + delayTimeMillis);
	}

	public void stopTimer() {
		handler.removeCallbacks(runnable);
	}

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			TimerUtil.this.run();
		}
	};

	private void run() {
		final long duration = this.duration;
		final long nowTime = SystemClock.uptimeMillis();
		final long elapsedTimeMillis = nowTime - previousExecutionTime;

		long nextTime = previousPostTime;
		// Advances at least one period and skips slots already passed: with period 16, last post
		// 100 and now 140, it tries 116 and 132, then settles on 148.
		do {
			nextTime += duration;
		} while (nextTime < nowTime);
		// Posted before the callback runs, so a stopTimer call inside the callback removes this
		// next post.
		handler.postAtTime(runnable, nextTime);
		previousPostTime = nextTime;

		previousExecutionTime = nowTime;
		callback.onTimer(elapsedTimeMillis);
	}

}
