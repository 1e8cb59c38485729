package jp.co.sydatra.ebook.core.common.config;

import android.graphics.Rect;

import java.util.List;

/**
 * Makes the viewports that viewport mode steps through on one page.
 */
public interface HBViewportGenerator {

	/**
	 * @param orignalRects the viewports the renderer found on the page
	 * @param viewportWidth width of the page
	 * @param viewportHeight height of the page
	 * @param renderWidth width of the screen
	 * @param renderHeight height of the screen
	 * @return the viewports to show, in order
	 */
	List<Rect> generateViewports(List<Rect> orignalRects, int viewportWidth, int viewportHeight,
			int renderWidth, int renderHeight);
}
