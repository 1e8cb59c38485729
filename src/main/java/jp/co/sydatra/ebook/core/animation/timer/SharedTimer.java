/*
 * Registers one callback with a MultiClientTimer shared by all instances, so every SharedTimer
 * ticks from a single handler. The isRunning flag keeps the callback registered at most once, so
 * repeated start or stop calls do nothing.
 */
package jp.co.sydatra.ebook.core.animation.timer;

public class SharedTimer {

	private static final MultiClientTimer staticTimer = new MultiClientTimer();

	private boolean isRunning = false;
	private TimerUtil.Callback callback;

	public SharedTimer(final TimerUtil.Callback callback) {
		this.callback = callback;
	}
	
	public void startTimerFirst() {
		if (!isRunning) {
			isRunning = true;
			staticTimer.addClientFirst(callback);
		}	
	}
	
	public void startTimerLast() {
		if (!isRunning) {
			isRunning = true;
			staticTimer.addClientLast(callback);
		}	
	}

	public void stopTimer() {
		if (isRunning) {
			isRunning = false;
			staticTimer.removeClient(callback);
		}	
	}

	public boolean isRunning() {
		return isRunning;
	}

}
