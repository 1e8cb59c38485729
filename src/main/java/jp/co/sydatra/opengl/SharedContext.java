/*
 * Ties one EGL context to the thread it runs on and counts the surface contexts that draw with it.
 * Surface contexts are built on that thread through createSurfaceContext; each one calls retain
 * when constructed and release when destroyed. makeCurrent records which surface is bound, so a
 * surface context can later put the earlier one back. When the count returns to zero, the context
 * is unbound and destroyed, and its thread is told to quit.
 */
package jp.co.sydatra.opengl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * One EGL context, the thread it is current on, and the resource context of the GL objects it
 * owns. Surface contexts created from it draw with this context; the context and its thread end
 * when the last of them is destroyed.
 */
public class SharedContext {
	private final EGLManager manager;
	private final EGLConfig config;
	private final EGLContext context;
	private final SharedContextThread thread;
	private final ResourceContext resourceContext;
	/**
	 * The surface last bound by makeCurrent, or null once that surface has been released.
	 */
	private EGLSurface currentSurface;
	/**
	 * Guarded by this object's lock, shared by retain and release.
	 */
	private int surfaceCount;

	public SharedContext(EGLManager manager, EGLConfig config, EGLContext context, SharedContextThread thread) {
		this.manager = manager;
		this.config = config;
		this.context = context;
		this.thread = thread;
		this.resourceContext = new ResourceContext(this);
	}

	public ResourceContext getResourceContext() {
		return resourceContext;
	}

	<T> T execOnThread(SharedContextThread.RunWithResult<T> runnable) {
		return thread.execOnThread(runnable);
	}

	EGLManager getManager() {
		return manager;
	}

	/**
	 * Must run on the context's thread.
	 */
	EGLSurface makeCurrent(EGLSurface surface) {
		// The surface bound before this call is returned so SurfaceContext can hand it back in
		// restore.
		EGLSurface previous = currentSurface;
		manager.makeCurrent(surface, context);
		currentSurface = surface;
		return previous;
	}

	SurfaceContext createSurfaceContext(final Object nativeWindow) {
		return execOnThread(new SharedContextThread.RunWithResult<SurfaceContext>() {
			@Override
			public SurfaceContext runWithResult() {
				return new SurfaceContext(SharedContext.this, manager.createSurface(config, nativeWindow));
			}
		});
	}

	synchronized void retain() {
		surfaceCount++;
	}

	/**
	 * Called on the context's thread when a surface context is destroyed.
	 */
	void release(EGLSurface surface) {
		boolean last;
		synchronized (this) {
			// Only the count is locked; the EGL work below runs outside the lock, on the context's
			// thread.
			last = (--surfaceCount == 0);
		}
		// Clearing the record stops a later makeCurrent from returning a destroyed surface as the
		// one to restore.
		if (currentSurface == surface) {
			currentSurface = null;
		}
		if (last) {
			// The context is unbound before it is destroyed, so it is not current on this thread
			// when it goes.
			manager.makeCurrent(EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			manager.destroyContext(context);
			thread.quit();
		}
	}
}
