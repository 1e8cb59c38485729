/*
 * Per-pointer touch state: an id, a tap count, the latest action, and snapshots of the first,
 * previous and current position, pressure and time.
 */
package jp.co.sydatra.ebook.gesture;

/**
 * タッチの動作を表すインターフェイス
 *
 */
public interface TouchMotion {
	public static enum Action {
		/**
		 * ポインタが当たった時に「Down」となります
		 */
		Down, /** (指が移動した) */ Move, /** (指が放された) */ Up, /** (キャンセル) */ Cancel
	}

	public static interface Property {
		float getX();
		float getY();
		float getPressure();
		long getEventTime();
	}

	
	public int getId();
	public int getTapCount();
	public Action getAction();
	public Property getCurrent();
	public Property getPrevious();
	public Property getFirst();
}
