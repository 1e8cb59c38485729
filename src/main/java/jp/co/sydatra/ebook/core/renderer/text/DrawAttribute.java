/*
 * One recorded drawing operation that can be replayed on a Canvas and then released.
 */
package jp.co.sydatra.ebook.core.renderer.text;

import android.graphics.Canvas;

public interface DrawAttribute {
	void  draw(Canvas canvas);
	void  dispose();
}
