/*
 * Base class for recognizers. Subclasses read touches in onTouchMotion and call notifyStateChanged
 * with a param. The base then forwards it to the attached analyzer and queues the listener
 * callback on the shared main queue. While a prior recognizer is set and has not failed, params
 * are kept in history instead. notifyPriorGestureRecognizerFailed later replays them, and reset
 * discards them. The prevention hooks default to true both ways.
 */
package jp.co.sydatra.ebook.gesture;

import java.util.Collection;
import java.util.LinkedList;

public abstract class GestureRecognizer {
	public static enum State {
		/** 認識待ち */
		Possible,
		/** 開始  */
		Began,
		/** 変化 */
		Changed,
		/** 終了 */
		Ended,
		/** 認識失敗 */
		Failed
	}

	public interface GestureParam {
		/**
		 * ステータス取得
		 */
		State getState();
		/**
		 * イベント時間取得
		 */
		long getEventTime();
	}

	public interface OnGestureListener {
		public void onGesture(GestureRecognizer recognizer, GestureParam param);
	}

	/**
	 * Params held while waiting for the prior recognizer to fail. Emptied by reset or by replay.
	 */
	private final LinkedList<GestureParam> gestureHistory = new LinkedList<GestureParam>();
	private boolean priorGestureRecognizerIsFailed;
	private GestureAnalyzer analyzer;
	private GestureRecognizer priorGestureRecognizer;
	private OnGestureListener listener;

	/**
	 * コンストラクタ
	 */
	protected GestureRecognizer() {
		this(null);
	}

	/**
	 * コンストラクタ
	 * @param listener リスナー実装
	 */
	protected GestureRecognizer(OnGestureListener listener) {
		this.listener = listener;
	}

	protected void notifyStateChanged(final GestureParam param) {
		// 先行ジェスチャーの失敗待ちであれば履歴に保存
		if (this.priorGestureRecognizer != null && this.priorGestureRecognizerIsFailed == false) {
			this.gestureHistory.add(param);
		} else {
			if (this.analyzer != null) {
				// The analyzer acts at once, while the listener runs only when the queue flushes,
				// so any blocking and resets happen before the callback.
				this.analyzer.notifyStateChanged(this, param);
			}
			Gesture.staticMainQueue.post(new Runnable() {
				@Override
				public void run() {
					// The listener field is read when the runnable runs, so a listener set before
					// the flush receives the callback.
					if(listener != null) {
						listener.onGesture(GestureRecognizer.this, param);
					}
				}
			});
		}
	}

	void reset() {
		this.gestureHistory.clear();
		// Clearing the flag makes the next gesture wait on the prior recognizer again.
		this.priorGestureRecognizerIsFailed = false;
		this.onReset();
	}

    void analyze(TouchMotion self, Collection<TouchMotion> touches) {
        this.onTouchMotion(self, touches);
    }

    boolean canPreventGestureRecognizer(GestureRecognizer other) {
        return onCanPreventGestureRecognizer(other);
    }

    boolean canBePreventedByGestureRecognizer(GestureRecognizer other) {
        return onCanBePreventedByGestureRecognizer(other);
    }

    void notifyPriorGestureRecognizerFailed() {
        this.priorGestureRecognizerIsFailed = true;
        // Callbacks are only queued here, but the analyzer receives the held params right away, in
        // their original order.
        for (final GestureParam param : this.gestureHistory) {
			Gesture.staticMainQueue.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onGesture(GestureRecognizer.this, param);
					}
				}
			});
        }
        if (this.analyzer != null) {
            for (GestureParam param : this.gestureHistory) {
                this.analyzer.notifyStateChanged(this, param);
            }
        }
        this.gestureHistory.clear();
    }

    void attachToAnalyzer(GestureAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    void detachFromAnalyzer(GestureAnalyzer gestureAnalyzer) {
    	// The argument is not used, and the link is cleared whichever analyzer is passed.
    	this.analyzer = null;
    }

    protected void onReset() {
    }

    protected void onTouchMotion(TouchMotion self, Collection<TouchMotion> touches) {
    }

    protected boolean onCanPreventGestureRecognizer(GestureRecognizer other) {
        return true;
    }

    protected boolean onCanBePreventedByGestureRecognizer(GestureRecognizer other) {
        return true;
    }

	public OnGestureListener getListener() {
		return listener;
	}

	GestureRecognizer getPriorGestureRecognizer() {
        return priorGestureRecognizer;
    }

	public void setListener(OnGestureListener listener) {
		this.listener = listener;
	}

    public void setPriorGestureRecognizer(GestureRecognizer gestureRecognizer) {
        this.priorGestureRecognizer = gestureRecognizer;
    }
}
