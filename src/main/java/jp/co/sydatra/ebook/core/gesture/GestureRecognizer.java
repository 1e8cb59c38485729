/*
 * Base class for recognizers. Subclasses send state changes to notifyStateChanged. It either
 * forwards them to the attached analyzer and, through the shared main queue, to the listener, or
 * buffers them while a prior recognizer is still undecided. When the analyzer reports that the
 * prior recognizer failed, notifyPriorGestureRecognizerFailed delivers the buffer in order; reset
 * discards it.
 */
package jp.co.sydatra.ebook.core.gesture;

import java.util.Collection;
import java.util.LinkedList;

public abstract class GestureRecognizer {
	public static enum State {
		Possible,
		Began,
		Changed,
		Ended,
		Failed,
	}

	public interface OnGestureListener {
		public void onGesture(GestureRecognizer r, GestureParam param);
	}

	public interface GestureParam {
		public long getEventTime();
		public State getState();
	}

	/**
	 * Reports held back while waiting on the prior recognizer; cleared on reset or after replay.
	 */
	private final LinkedList<GestureParam> gestureHistory = new LinkedList<GestureParam>();

	private GestureRecognizer priorGestureRecognizer;
	private boolean priorGestureRecognizerIsFailed;
	private OnGestureListener listener;
	private GestureAnalyzer analyzer;

	protected GestureRecognizer(OnGestureListener listener) {
		super();

		this.listener = listener;
	}

	protected GestureRecognizer() {
		this(null);
	}

	protected void notifyStateChanged(final GestureParam param) {
		// Buffering applies only while a prior recognizer is set and not yet known to have failed.
		if (priorGestureRecognizer != null && priorGestureRecognizerIsFailed == false) {
			gestureHistory.add(param);
		}
		else {
			// The analyzer is told synchronously, before the listener call, which is only queued,
			// so blocking and resets happen first.
			if (analyzer != null) analyzer.notifyStateChanged(this, param);

			Gesture.staticMainQueue.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.onGesture(GestureRecognizer.this, param);
				}
			});
		}
	}

	// overriding methods
	protected void onReset() {
	}

	protected void onTouchMotion(TouchMotion touch, Collection<TouchMotion> touches) {
	}

	protected boolean onCanPreventGestureRecognizer(GestureRecognizer target) {
		return true;
	}

	protected boolean onCanBePreventedByGestureRecognizer(GestureRecognizer source) {
		return true;
	}

	// Friendly methods
	void reset() {
		gestureHistory.clear();

		// Clearing the flag means a dependent starts buffering again for its next gesture.
		priorGestureRecognizerIsFailed = false;
		onReset();
	}

	void analyze(TouchMotion touch, Collection<TouchMotion> touches) {
		onTouchMotion(touch, touches);
	}

	boolean canPreventGestureRecognizer(GestureRecognizer target) {
		return onCanPreventGestureRecognizer(target);
	}

	boolean canBePreventedByGestureRecognizer(GestureRecognizer source) {
		return onCanBePreventedByGestureRecognizer(source);
	}

	void attachToAnalyzer(GestureAnalyzer analyzer) {
		this.analyzer = analyzer;
	}

	void detachFromAnalyzer(GestureAnalyzer analyzer) {
		this.analyzer = null;
	}

	void notifyPriorGestureRecognizerFailed() {
		// Set first, so any later report from this recognizer goes straight through instead of
		// being buffered.
		priorGestureRecognizerIsFailed = true;

		for (final GestureParam param : gestureHistory) {
			Gesture.staticMainQueue.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.onGesture(GestureRecognizer.this, param);
				}
			});
		}

		if (analyzer != null) {
			for (GestureParam param : gestureHistory) {
				analyzer.notifyStateChanged(this, param);
			}
		}

		gestureHistory.clear();
	}

	public OnGestureListener getListener() {
		return listener;
	}

	GestureRecognizer getPriorGestureRecognizer() {
		return priorGestureRecognizer;
	}

	// setter
	public void setListener(OnGestureListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports are buffered only while this is non-null.
	 */
	public void setPriorGestureRecognizer(GestureRecognizer priorGestureRecognizer) {
		this.priorGestureRecognizer = priorGestureRecognizer;
	}
}
