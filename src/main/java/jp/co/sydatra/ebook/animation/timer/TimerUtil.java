/*
 * Runs a fixed-rate repeating callback on an Android Handler. startTimer records the uptime and
 * posts the runnable one interval later. Each run reposts itself at the next slot on the original
 * grid, then reports the real time elapsed since the previous call.
 */
package jp.co.sydatra.ebook.animation.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * タイマーを実行するクラス
 *
 */
public class TimerUtil
{
	private final Handler _handler;

// TimerUtilから呼び出される処理
	private final Callback _callback;

// onTimer呼び出し時に渡す前回のカレント時刻
	private long _previousExecutionTime;

// 次回実行予定時刻
	private long _previousPostTime;

// 実行間隔
	private long _duration;

// タイマーで実行されるrunnable
	private final Runnable _taskRunner = new Runnable()
{
	@Override
	public void run()
	{
		TimerUtil.this.run();
	}
};

	public interface Callback
	{
		/**
		 * タイマー実行時
		 *
		 * @param durationMillis タイマー呼び出し時の呼び出し間隔時間[ms]
		 */
		public abstract void onTimer(final long durationMillis);
	}

	public TimerUtil(Callback callback)
	{
		// Binds the handler to the Looper of the thread that constructs the timer.
		this(new Handler(Looper.myLooper()), callback);
	}

	public TimerUtil(Handler handler, Callback callback)
	{
		this._previousExecutionTime = 0;
		this._previousPostTime = 0;
		this._duration = 0;
		this._handler = handler;
		this._callback = callback;
	}

	/**
	 * タイマーをスタートします。
	 *
	 * @param durationMillis タイマー実行間隔
	 */
	public void startTimer(final long durationMillis)
	{
		final long now = SystemClock.uptimeMillis();
		this._previousExecutionTime = now;
		this._previousPostTime = now;

		this._duration = durationMillis;

		// 既に待ち行列に並んでいれば削除する
		this._handler.removeCallbacks(this._taskRunner);
		this._handler.postAtTime(this._taskRunner, now + durationMillis);
	}

	/**
	 * タイマーを停止します。
	 */
	public void stopTimer()
	{
		this._handler.removeCallbacks(this._taskRunner);
	}

	private void run()
	{
		final long duration = this._duration;
		final long now = SystemClock.uptimeMillis();
		// The callback receives the measured gap between calls, not the nominal interval.
		final long durationMillis = now - this._previousExecutionTime;
		long nextTime = this._previousPostTime;
		// Steps along the grid at least once and skips slots already in the past. Example:
		// previous post 100, interval 16, now 140 gives 116, then 132, then 148, so the next run
		// is at 148 and missed ticks are dropped.
		do
		{
			nextTime += duration;
		}
		while (nextTime < now);
		// The repost happens before the callback runs, so a stopTimer call made from inside the
		// callback removes this new post.
		this._handler.postAtTime(this._taskRunner, nextTime);
		this._previousPostTime = nextTime;
		this._previousExecutionTime = now;

		this._callback.onTimer(durationMillis);
	}
}
