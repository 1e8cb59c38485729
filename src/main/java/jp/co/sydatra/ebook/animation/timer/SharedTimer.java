/*
 * Lets each instance join or leave one process-wide MultiClientTimer with its own callback, so
 * every instance shares a single 16 ms tick. The _isRunning flag turns repeated start or stop
 * calls into no-ops, so an instance's callback sits in the shared list at most once.
 */
package jp.co.sydatra.ebook.animation.timer;

/**
 * 共有MultiClientTimerを利用して、簡単にタイマーを実装するクラス
 */
public class SharedTimer
{
	private static final MultiClientTimer staticTimer = new MultiClientTimer();
	private boolean _isRunning = false;

// MultiClientTimer.onTimerを受け取り実行する。
	private TimerUtil.Callback callback;

	public SharedTimer(TimerUtil.Callback callback)
	{
		this.callback = callback;
	}

	public void startTimerFirst()
	{
		if (this._isRunning == false)
		{
			this._isRunning = true;

			SharedTimer.staticTimer.addClientFirst(callback);
		}
	}

	public void startTimerLast()
	{
		if (this._isRunning == false)
		{
			this._isRunning = true;

			SharedTimer.staticTimer.addClientLast(callback);
		}
	}

	public void stopTimer()
	{
		if (this._isRunning == true)
		{
			this._isRunning = false;

			SharedTimer.staticTimer.removeClient(callback);
		}
	}

	public boolean isRunning()
	{
		return this._isRunning;
	}
}
