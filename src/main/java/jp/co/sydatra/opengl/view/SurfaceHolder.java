/*
 * Describes how views expose their surface and its drawing context, with listeners told on both
 * sides of each change. The -ing callbacks come while the old SurfaceContext still exists and the
 * -ed callbacks come after it is gone. Listeners must stop using the context before it is
 * destroyed.
 */
package jp.co.sydatra.opengl.view;

/**
 * The surface of a SurfaceView or TextureView of this package, with the drawing context built for
 * its current size. Callbacks are told before the context is replaced or destroyed (Changing,
 * Destroying) and after (Changed, Destroyed).
 */
public interface SurfaceHolder {
	public void addCallback(Callback callback);

	public void removeCallback(Callback callback);

	/**
	 * null until the first surfaceChanged and after surfaceDestroying.
	 */
	public SurfaceContext getSurfaceContext();

	public static interface Callback {
		public void surfaceCreated(SurfaceHolder holder);

		public void surfaceChanging(SurfaceHolder holder, int width, int height);

		public void surfaceChanged(SurfaceHolder holder, int width, int height);

		public void surfaceDestroying(SurfaceHolder holder);

		public void surfaceDestroyed(SurfaceHolder holder);

		public void surfaceRedrawNeeded(SurfaceHolder holder);
	}

	/**
	 * The drawing context of one surface; the holder destroys it when the surface changes or goes.
	 */
	public static interface SurfaceContext {
		/**
		 * Called by the holder; callers keep no use of the context after surfaceDestroying.
		 */
		public void destroy();
	}
}
