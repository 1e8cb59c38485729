/*
 * Passes each touch event to the registered recognizers and decides which ones may run together.
 * Each recognizer has a blocker set, and analyze skips any recognizer whose set is non-empty. A
 * recognizer reporting Began adds itself to the blocker sets of the others it may prevent and
 * resets them. Ended or Failed removes it from every blocker set and resets it. On failure,
 * recognizers that named it as their prior get their held events replayed. On success, those
 * recognizers are reset instead. Every analyze pass ends by flushing the queued listener
 * callbacks.
 */
package jp.co.sydatra.ebook.gesture;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;

public class GestureAnalyzer {
	/**
	 * ジェスチャー認識機
	 */
    private final HashMap<GestureRecognizer, AnalyzerParam> gestureRecognizers = new LinkedHashMap<GestureRecognizer, AnalyzerParam>();
    /**
     * リスナー実装
     */
    private GestureAnalyzerListener listener;

    public interface GestureAnalyzerListener {
        boolean canAnalyzeSimultaneously(GestureRecognizer p1, GestureRecognizer p2);
    }

    /**
     * コンストラクタ
     */
    public GestureAnalyzer() {
        this(null);
    }

    /**
     * コンストラクタ
     * @param listener リスナー実装
     */
    public GestureAnalyzer(GestureAnalyzerListener listener) {
        this.listener = listener;
    }

    /**
     * ジェスチャーの追加
     * @param gestureRecognizer ジェスチャー
     */
    public void addGestureRecognizer(GestureRecognizer gestureRecognizer) {
        // Adding a recognizer that is already registered replaces its entry, clearing its blocker
        // set.
        this.gestureRecognizers.put(gestureRecognizer, new AnalyzerParam());
        gestureRecognizer.attachToAnalyzer(this);
    }

    public void removeGestureRecognizer(GestureRecognizer gestureRecognizer) {
    	// The removed recognizer must also leave every blocker set, or the recognizers it was
    	// blocking would stay skipped.
    	this.gestureRecognizers.remove(gestureRecognizer);
    	for (AnalyzerParam param : this.gestureRecognizers.values()) {
    		param.blocker.remove(gestureRecognizer);
    	}
    	gestureRecognizer.detachFromAnalyzer(this);
    }

    /**
     * 解析
     */
    public void analyze(TouchMotion self, Collection<TouchMotion> touches) {
        Set<Entry<GestureRecognizer, AnalyzerParam>> set = gestureRecognizers.entrySet();
        for (Entry<GestureRecognizer, AnalyzerParam> entry : set){
        	// A recognizer blocked by another's Began gets no events until that other one ends or
        	// fails.
        	if (entry.getValue().blocker.isEmpty()) {
                entry.getKey().analyze(self, touches);
            }
        }
        // Runs callbacks queued during this pass now instead of waiting for the main Handler.
        Gesture.staticMainQueue.flush();
    }

    void notifyStateChanged(GestureRecognizer gestureRecognizer, GestureRecognizer.GestureParam gestureParam) {
        AnalyzerParam param = gestureRecognizers.get(gestureRecognizer);
        // Reports from recognizers not registered here are ignored.
        if (param == null) {
            return;
        }
        GestureRecognizer.State state = gestureParam.getState();
        if (state == GestureRecognizer.State.Failed) {
            for (Iterator<Entry<GestureRecognizer, AnalyzerParam>> x = gestureRecognizers.entrySet().iterator(); x.hasNext(); ) {
                Entry<GestureRecognizer, AnalyzerParam> entry = x.next();
                entry.getValue().blocker.remove(gestureRecognizer);
                GestureRecognizer key = entry.getKey();
                // notifyPriorGestureRecognizerFailed replays the dependent's held params, which
                // re-enters this method for it.
                if (key.getPriorGestureRecognizer() == gestureRecognizer) {
                    key.notifyPriorGestureRecognizerFailed();
                }
            }
            // reset clears the recognizer's held history and calls onReset, ready for the next
            // gesture.
            gestureRecognizer.reset();
        } else if (state == GestureRecognizer.State.Ended) {
            for (Iterator<Entry<GestureRecognizer, AnalyzerParam>> x = gestureRecognizers.entrySet().iterator(); x.hasNext(); ) {
                Entry<GestureRecognizer, AnalyzerParam> entry = x.next();
                entry.getValue().blocker.remove(gestureRecognizer);
                GestureRecognizer key = entry.getKey();
                if (key.getPriorGestureRecognizer() == gestureRecognizer) {
                    // The prior gesture succeeded, so dependents discard what they were holding.
                    key.reset();
                }
            }
            gestureRecognizer.reset();
        } else if (state == GestureRecognizer.State.Began) {
            if (listener != null) {
                Set<Entry<GestureRecognizer, AnalyzerParam>> set = gestureRecognizers.entrySet();
                for (Entry<GestureRecognizer, AnalyzerParam> entry : set){
                    GestureRecognizer key = entry.getKey();
                    if (key != gestureRecognizer) {
                        boolean canPrevent = gestureRecognizer.canPreventGestureRecognizer(key);
                        boolean canBePrevented = key.canBePreventedByGestureRecognizer(gestureRecognizer);
                        // Blocks only when both sides allow it and the listener refuses
                        // simultaneous analysis in both orders. For example, if A begins and
                        // A.canPrevent(B) and B.canBePrevented(A) are true while the listener
                        // returns false both ways, B is blocked and reset.
                        if (canPrevent && canBePrevented && !listener.canAnalyzeSimultaneously(key, gestureRecognizer) && !listener.canAnalyzeSimultaneously(gestureRecognizer, key)) {
                            entry.getValue().blocker.add(gestureRecognizer);
                            key.reset();
                        }
                    }
                }
            } else {
                // With no listener, blocking depends only on the two recognizers' own rules.
                for (Iterator<Entry<GestureRecognizer, AnalyzerParam>> x = gestureRecognizers.entrySet().iterator(); x.hasNext(); ) {
                    Entry<GestureRecognizer, AnalyzerParam> entry = x.next();
                    GestureRecognizer key = entry.getKey();
                    if (key != gestureRecognizer && gestureRecognizer.canPreventGestureRecognizer(key) && key.canBePreventedByGestureRecognizer(gestureRecognizer)) {
                        entry.getValue().blocker.add(gestureRecognizer);
                        key.reset();
                    }
                }
            }
        }
    }

    private static class AnalyzerParam {
        /**
         * Recognizers that reported Began against this one and have not yet ended or failed. An
         * empty set means it is analyzed.
         */
        public HashSet<GestureRecognizer> blocker;

        private AnalyzerParam() {
            this.blocker = new HashSet<GestureRecognizer>();
        }
    }

	public GestureAnalyzerListener getListener() {
		return this.listener;
	}

	public void setListener(GestureAnalyzerListener listener) {
		this.listener = listener;
	}
}
