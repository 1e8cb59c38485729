/*
 * Asynchronous thumbnail contract: set a listener, call execute to start rendering, then read
 * getBitmap once the listener or isReady reports it done, or call cancel to abandon the work.
 */
package jp.co.sydatra.ebook.core.common.data;

import android.graphics.Bitmap;

/**
 * A thumbnail that is rendered in the background once {@link #execute()} is called.
 */
public interface HBPageThumbnail {

	/**
	 * Told on the main thread when the thumbnail is ready or could not be made.
	 */
	public interface HBPageThumbnailListener {

		void onPageThumbnailComplete(HBPageThumbnail thumbnail);

		void onPageThumbnailFailed();
	}

	void setListener(HBPageThumbnailListener listener);

	HBPageThumbnailListener getListener();

	void execute();

	void cancel();

	/**
	 * True once getBitmap will return the thumbnail instead of null.
	 */
	boolean isReady();

	/**
	 * @return the thumbnail, or null until it is ready
	 */
	Bitmap getBitmap();
}
