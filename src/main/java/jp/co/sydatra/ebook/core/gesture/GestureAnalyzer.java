/*
 * Coordinates several recognizers over one touch stream. analyze passes each touch, in
 * registration order, to every recognizer whose blocker set is empty, then flushes the shared
 * queue so listener callbacks run before it returns. Recognizers report back through
 * notifyStateChanged. A Began blocks and resets the recognizers the reporter may prevent. An Ended
 * or Failed lifts those blocks, resets the reporter, and either resets or releases the recognizers
 * that named it as their prior recognizer. The optional listener can let two recognizers run
 * together.
 */
package jp.co.sydatra.ebook.core.gesture;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class GestureAnalyzer {
	private static class AnalyzerParam {
		/**
		 * Recognizers that have begun and now block this one; it receives no touches until the set
		 * is empty.
		 */
		public HashSet<GestureRecognizer> blocker = new HashSet<GestureRecognizer>();
	}

	public interface GestureAnalyzerListener {
		boolean canAnalyzeSimultaneously(GestureRecognizer r1, GestureRecognizer r2);
	}

	/**
	 * Backed by a LinkedHashMap, so iteration, and therefore dispatch, follows registration order.
	 */
	private final HashMap<GestureRecognizer, AnalyzerParam> gestureRecognizers = new LinkedHashMap<GestureRecognizer, AnalyzerParam>();

	private GestureAnalyzerListener listener;

	public GestureAnalyzer(GestureAnalyzerListener listener) {
		super();

		this.listener = listener;
	}

	public GestureAnalyzer() {
		this(null);
	}

	public void addGestureRecognizer(GestureRecognizer recognizer) {
		// Re-adding a recognizer replaces its entry with an empty blocker set.
		gestureRecognizers.put(recognizer, new AnalyzerParam());
		recognizer.attachToAnalyzer(this);
	}

	public void removeGestureRecognizer(GestureRecognizer recognizer) {
		gestureRecognizers.remove(recognizer);
		for (AnalyzerParam param : gestureRecognizers.values()) {
			param.blocker.remove(recognizer);
		}
		recognizer.detachFromAnalyzer(this);
	}

	public void analyze(TouchMotion touch, Collection<TouchMotion> touches) {
		for (Map.Entry<GestureRecognizer, AnalyzerParam> entry : gestureRecognizers.entrySet()) {
			// Checked per entry as the loop reaches it, so a recognizer that reports Began here
			// blocks later entries in this same pass.
			if (entry.getValue().blocker.isEmpty()) {
				GestureRecognizer r = entry.getKey();
				r.analyze(touch, touches);
			}
		}

		// 完了していないstaticMainQueueキューをflush
		Gesture.staticMainQueue.flush();
	}

	void notifyStateChanged(GestureRecognizer recognizer, GestureRecognizer.GestureParam param) {
		AnalyzerParam analyzerParam = gestureRecognizers.get(recognizer);

		if (analyzerParam != null) {
			final GestureRecognizer.State state = param.getState();

			switch (state) {
			case Failed:
				{
					// 自分を blocker に持つすべての recognizer から 自身を排除
					// 自分を priorGestureRecognizer に持つすべての recognizer に FAIL を通知
					for (Map.Entry<GestureRecognizer, AnalyzerParam> entry : gestureRecognizers.entrySet()) {
						entry.getValue().blocker.remove(recognizer);

						GestureRecognizer r = entry.getKey();
						// Dependents now replay their buffered reports, which re-enter this
						// method.
						if (r.getPriorGestureRecognizer() == recognizer) {
							r.notifyPriorGestureRecognizerFailed();
						}
					}

					// 自身をリセットして FAIL 通知終了
					recognizer.reset();
				}
				break;
			case Ended:
				{
					// 自分を blocker に持つすべての recognizer から 自身を排除
					// 自分を priorGestureRecognizer に持つすべての recognizer をリセットする
					for (Map.Entry<GestureRecognizer, AnalyzerParam> entry : gestureRecognizers.entrySet()) {
						entry.getValue().blocker.remove(recognizer);

						GestureRecognizer r = entry.getKey();
						if (r.getPriorGestureRecognizer() == recognizer) {
							// Dependents of a finished recognizer are reset, which discards
							// whatever they had buffered.
							r.reset();
						}
					}

					// 自身をリセットする
					recognizer.reset();
				}
				break;
			case Began:
				{
					if (listener != null) {
						// 自分の状態変化でブロックすべき recognizer が存在した場合は強制終了
						for (Map.Entry<GestureRecognizer, AnalyzerParam> entry : gestureRecognizers.entrySet()) {
							GestureRecognizer r = entry.getKey();
							if (r != recognizer) {
								// Blocking needs both sides to agree: the reporter must be able to
								// prevent r, and r must accept being prevented.
								if (recognizer.canPreventGestureRecognizer(r) && r.canBePreventedByGestureRecognizer(recognizer)) {
									// 同時進行の禁止が指定されているか確認
									if (listener.canAnalyzeSimultaneously(r, recognizer) || listener.canAnalyzeSimultaneously(recognizer, r)) {
										// 同時進行が可能なのでブロックしない
										continue;
									}

									entry.getValue().blocker.add(recognizer);
									r.reset(); // 監視対象以外は blocker に追加して一切の処理を終了する。履歴もない。
								}
							}
						}
					}
					else {
						// 自分の状態変化でブロックすべき recognizer が存在した場合は強制終了
						for (Map.Entry<GestureRecognizer, AnalyzerParam> entry : gestureRecognizers.entrySet()) {
							GestureRecognizer r = entry.getKey();
							if (r != recognizer) {
								if (recognizer.canPreventGestureRecognizer(r) && r.canBePreventedByGestureRecognizer(recognizer)) {
									entry.getValue().blocker.add(recognizer);
									r.reset(); // 監視対象以外は blocker に追加して一切の処理を終了する。履歴もない。
								}
							}
						}
					}
				}
				break;
			}
		}
	}

	public GestureAnalyzerListener getListener() {
		return listener;
	}

	public void setListener(GestureAnalyzerListener listener) {
		this.listener = listener;
	}
}
