/*
 * Describes a drawing surface: callers check isValidSurface, then lock a canvas, draw and post it,
 * and the Listener receives touch events, surface lifecycle events and draw requests.
 */
package jp.co.sydatra.base.ebook.view.library.view;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public interface TextureViewCompat
{
	public interface Listener
	{
		public boolean onTouchEvent(MotionEvent event);

		public boolean dispatchTouchEvent(MotionEvent event);

		boolean onSurfaceTextureDestroyed();

		void onSurfaceTextureAvailable();

		void onSurfaceTextureSizeChanged(int width, int height);

		void onSurfaceTextureUpdated();

		void requestDraw(Canvas canvas);
	}

	boolean isValidSurface();

	/**
	 * May return null, as the factory's implementation always does, so callers must check.
	 */
	Canvas lockCanvas();

	void unlockCanvasAndPost(Canvas canvas);

	View getView();

	void setListener(Listener listener);
}
