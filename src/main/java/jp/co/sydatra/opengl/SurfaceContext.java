/*
 * Wraps one EGL surface made for a native window and runs all drawing on it on the shared
 * context's thread. Construction retains the shared context. prepare and present bind the surface
 * and pass the shared ResourceContext to a handler, and present then swaps the result to the
 * screen. makeCurrent and restore are a pair that saves the bound surface and puts it back.
 * destroy frees the surface and releases the shared context, which may end its thread.
 */
package jp.co.sydatra.opengl;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * One EGL surface drawn with a shared context. Every call runs on the shared context's thread.
 */
public class SurfaceContext {
	public static interface RenderHandler {
		void render(ResourceContext resourceContext);
	}

	public static interface ResourceHandler {
		void prepare(ResourceContext resourceContext);
	}

	private final SharedContext sharedContext;
	private EGLSurface surface;
	/**
	 * Set by makeCurrent and cleared by restore; null means there is nothing to restore.
	 */
	private EGLSurface previousSurface;

	public SurfaceContext(SharedContext sharedContext, EGLSurface surface) {
		this.sharedContext = sharedContext;
		this.surface = surface;
		// Each surface context counts once toward the shared context's life; destroy balances this
		// count.
		sharedContext.retain();
	}

	public int getWidth() {
		return sharedContext.getManager().getSurfaceWidth(surface);
	}

	public int getHeight() {
		return sharedContext.getManager().getSurfaceHeight(surface);
	}

	/**
	 * Makes this surface current and remembers the one that was, for restore.
	 */
	public void makeCurrent() {
		sharedContext.execOnThread(new SharedContextThread.RunWithResult<Void>() {
			@Override
			public Void runWithResult() {
				previousSurface = sharedContext.makeCurrent(surface);
				return null;
			}
		});
	}

	/**
	 * Makes the surface current again that was current before makeCurrent.
	 */
	public void restore() {
		sharedContext.execOnThread(new SharedContextThread.RunWithResult<Void>() {
			@Override
			public Void runWithResult() {
				if (previousSurface != null) {
					sharedContext.makeCurrent(previousSurface);
					previousSurface = null;
				}
				return null;
			}
		});
	}

	/**
	 * Lets the handler create resources with this surface current, without showing anything.
	 */
	public void prepare(final ResourceHandler handler) {
		sharedContext.execOnThread(new SharedContextThread.RunWithResult<Void>() {
			@Override
			public Void runWithResult() {
				// The surface is bound on every call, because another surface context of the same
				// shared context may have been current.
				sharedContext.makeCurrent(surface);
				handler.prepare(sharedContext.getResourceContext());
				return null;
			}
		});
	}

	/**
	 * Renders with this surface current, then shows the result.
	 */
	public void present(final RenderHandler handler) {
		sharedContext.execOnThread(new SharedContextThread.RunWithResult<Void>() {
			@Override
			public Void runWithResult() {
				sharedContext.makeCurrent(surface);
				handler.render(sharedContext.getResourceContext());
				sharedContext.getManager().presentRenderbuffer(surface);
				return null;
			}
		});
	}

	/**
	 * A second call does nothing.
	 */
	public void destroy() {
		sharedContext.execOnThread(new SharedContextThread.RunWithResult<Void>() {
			@Override
			public Void runWithResult() {
				if (surface != null) {
					EGLSurface release = surface;
					// surface is set to null before anything else, so a second destroy finds null
					// and skips the whole block.
					surface = null;
					sharedContext.getManager().destroySurface(release);
					// release comes last: if this was the last surface, the shared context is
					// destroyed and its thread quits after this task.
					sharedContext.release(release);
				}
				return null;
			}
		});
	}
}
