/*
 * Common face over the two drawing views. Callers get the platform View, ask whether drawing goes
 * through a Canvas, and if it does, lock a canvas, draw and post it back. One Listener receives
 * touches, draw calls and the surface events, with change and destruction each reported in a -ing
 * and -ed pair.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import jp.co.sydatra.opengl.view.SurfaceHolder;

/**
 * The view the page view draws on: a TextureView or a SurfaceView (see
 * {@link TextureViewCompatFactory}). The Listener receives touch events, draw requests and the
 * surface lifecycle.
 */
public interface TextureViewCompat {

	public interface Listener {

		boolean onTouchEvent(MotionEvent event);

		boolean dispatchTouchEvent(MotionEvent event);

		/**
		 * @return true when the listener drew the frame itself
		 */
		boolean dispatchDraw(Canvas canvas);

		void onSurfaceCreated(SurfaceHolder holder);

		void onSurfaceChanging(SurfaceHolder holder, int width, int height);

		void onSurfaceChanged(SurfaceHolder holder, int width, int height);

		void onSurfaceRedrawNeeded(SurfaceHolder holder);

		void onSurfaceDestroying(SurfaceHolder holder);

		void onSurfaceDestroyed(SurfaceHolder holder);
	}

	View getView();

	/**
	 * When false, lockCanvas and unlockCanvasAndPost are not the drawing path.
	 */
	boolean isUsingCanvas();

	Canvas lockCanvas();

	void unlockCanvasAndPost(Canvas canvas);

	void setListener(Listener listener);
}
