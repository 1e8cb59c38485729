/*
 * Owns an EGL display connection and creates window surfaces paired with OpenGL ES 2 contexts.
 * Creation runs on a SharedContextThread: the manager's egl and display are captured, the work
 * runs there, and any Throwable comes back as a value that is rethrown on the caller's thread.
 * Config selection tries three attribute lists in turn, and for each list it tries every matching
 * config until one yields a surface, a context and a successful makeCurrent, destroying partial
 * objects on failure. A weakly held shared instance is rebuilt after collection, and shutdown or
 * finalize terminates the display.
 */
package jp.co.sydatra.opengl;

import android.graphics.PixelFormat;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLManager {

	/**
	 * Values passed to EGL to request an ES 2 renderable config and a version-2 context.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4; 
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private EGL10 egl;
	private javax.microedition.khronos.egl.EGLDisplay display;
	
	public static interface SharedContextFactory {
		SharedContext create(EGLManager manager, EGLConfig config, EGLContext context);
	}
	
	
	/**
	 * Any failure, including a null EGL object or no display, first calls shutdown to terminate
	 * the display, then rethrows the failure wrapped in another RuntimeException.
	 */
	public EGLManager() {
		try {
			this.egl = (EGL10)EGLContext.getEGL();
			if (null == this.egl) {
				throw new RuntimeException("getEGL failed.");
			}
			
			this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (null == this.display || this.display.equals(EGL10.EGL_NO_DISPLAY)) {
				throw new RuntimeException("eglGetDisplay failed. eglGetError returns " + this.egl.eglGetError());
			}
			
			int version[] = new int[]{ 0, 0 };
			if (!this.egl.eglInitialize(display, version)) {
				throw new RuntimeException("eglInitialize failed. eglGetError returns " + this.egl.eglGetError());
			}
		} catch (Throwable t) {
			shutdown();
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * After the first call egl is null, so later calls skip eglTerminate; the instance methods
	 * below must not be used once this has run.
	 */
	public void shutdown() {
		if (null != egl) {
			egl.eglTerminate(display);
		}
		this.display = null;
		this.egl = null;
	}

	/**
	 * Checked signal meaning that this attempt found no usable config or object and the next one
	 * should be tried, as opposed to a RuntimeException, which ends the whole search.
	 */
	private static class CreationException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Builds explicit channel sizes from a pixel format: 8 bits per channel with alpha for RGBA
	 * and RGBX, 5/6/5 for RGB_565, and 8/8/8 without alpha for RGB_888. Any other format throws
	 * CreationException, which moves the caller to its next fallback.
	 */
	private static int[] configSpecsForPixelFormat(int pixelFormat, int depth, int stencil, int surfaceType) throws CreationException {
		switch (pixelFormat) {
		case PixelFormat.RGBA_8888:
		case PixelFormat.RGBX_8888:
		case 5:
			return new int[] {
					EGL10.EGL_DEPTH_SIZE, depth,
					EGL10.EGL_STENCIL_SIZE, stencil,
					EGL10.EGL_SURFACE_TYPE, surfaceType,
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 8,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			};
		case PixelFormat.RGB_565:
			return new int[] {
					EGL10.EGL_DEPTH_SIZE, depth,
					EGL10.EGL_STENCIL_SIZE, stencil,
					EGL10.EGL_SURFACE_TYPE, surfaceType,
					EGL10.EGL_RED_SIZE, 5,
					EGL10.EGL_GREEN_SIZE, 6,
					EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			};
		case PixelFormat.RGB_888:
			return new int[] {
					EGL10.EGL_DEPTH_SIZE, depth,
					EGL10.EGL_STENCIL_SIZE, stencil,
					EGL10.EGL_SURFACE_TYPE, surfaceType,
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			};	
		default:
			throw new CreationException();
		}
	}
	
	/**
	 * Passes -1 as the format, so the first spec asks for native visual ID -1,
	 * configSpecsForPixelFormat(-1) throws at once, and the third spec, which has no color limits,
	 * is tried next.
	 */
	public SurfaceContext createSurfaceContext(final Object nativeWindow) {
		return createSurfaceContext(nativeWindow, -1);
	}
	
	/**
	 * Each call creates a SharedContextThread through create(this). The task returns either the
	 * SurfaceContext or the Throwable it caught, and any other result, including null, becomes a
	 * RuntimeException with no message.
	 */
	public SurfaceContext createSurfaceContext(final Object nativeWindow, final int pixelFormat) {
		final SharedContextThread thread = SharedContextThread.create(this);
		
		// The fields are read on the calling thread and captured, so the worker uses the values
		// current at the time of the call.
		final EGL10 egl = this.egl;
		final EGLDisplay display = this.display;
		
		Object value = thread.execOnThread(new SharedContextThread.RunWithResult<Object>() {
			@Override
			public Object runWithResult() {
				try {
					return createSurfaceContext(EGLManager.this, egl, display, nativeWindow, pixelFormat,
							new SharedContextFactory() {
								@Override
								public SharedContext create(EGLManager manager, EGLConfig config, EGLContext context) {
									return new SharedContext(manager, config, context, thread);
								}
							});
				} catch (Throwable t) {
					return t;
				}
			}
		});
		
		if (value instanceof SurfaceContext) {
			return (SurfaceContext)value;
		} else if (value instanceof Throwable) {
			throw new RuntimeException((Throwable)value);
		} else {
			throw new RuntimeException();
		}
	}

	/**
	 * Creates the value lazily and holds it weakly, so initialValue runs again once the old
	 * instance has been collected; get is synchronized so concurrent callers share a single
	 * creation.
	 */
	private static class Singleton<E> {
		private WeakReference<E> reference;
		public synchronized E get() {
			if (null == reference) {
				E value = initialValue();
				reference = new WeakReference<E>(value);
				return value;
			} else {
				E value = reference.get();
				if (null == value) {
					value = initialValue();
					reference = new WeakReference<E>(value);
					return value;
				}
				return value;
			}
		}
		protected E initialValue() {
			return null;
		}
	}

	private static Singleton<EGLManager> staticSharedEGLManager = new Singleton<EGLManager>() {
		@Override
		protected EGLManager initialValue() {
			return new EGLManager();
		}
	};

	/**
	 * Callers must keep their own strong reference, or a later call may return a freshly
	 * constructed manager.
	 */
	public static EGLManager sharedEGLManager() {
		return staticSharedEGLManager.get();
	}
	

	/**
	 * Terminates the display when the manager is collected, which is also the point at which the
	 * shared instance can be replaced.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.shutdown();
		super.finalize();
	}

	/**
	 * These package-private wrappers run EGL calls on this manager's display. Query, makeCurrent
	 * and swap failures become a RuntimeException carrying the eglGetError code, while the create
	 * and destroy calls do not check the result.
	 */
	EGLSurface createSurface(EGLConfig config, Object nativeWindow) {
		return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	}

	void destroySurface(EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
	
	int getSurfaceWidth(EGLSurface surface) {
		int[] value = new int[] { 0 };
		if (!egl.eglQuerySurface(display, surface, EGL10.EGL_WIDTH, value)) {
			throw new RuntimeException("eglQuerySurface failed. eglGetError returns " + egl.eglGetError());
		}
		return value[0];
	}
	
	int getSurfaceHeight(EGLSurface surface) {
		int[] value = new int[] { 0 };
		if (!egl.eglQuerySurface(display, surface, EGL10.EGL_HEIGHT, value)) {
			throw new RuntimeException("eglQuerySurface failed. eglGetError returns " + egl.eglGetError());
		}
		return value[0];
	}

	void makeCurrent(EGLSurface surface, EGLContext context) {
		if (!egl.eglMakeCurrent(display, surface, surface, context)) {
			throw new RuntimeException("eglMakeCurrent failed. eglGetError returns " + egl.eglGetError());
		}
	}

	void presentRenderbuffer(EGLSurface surface) {
		if (!egl.eglSwapBuffers(display, surface)) {
			throw new RuntimeException("eglSwapBuffers failed. eglGetError returns " + egl.eglGetError());
		}
	}

	void destroyContext(EGLContext context) {
		egl.eglDestroyContext(display, context);
	}

	/**
	 * Calls eglWaitNative on the core native engine so native rendering is finished before later
	 * GL calls.
	 */
	void flush() {
		egl.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE, null);
	}
	
	/**
	 * Tries three specs in order: the format as EGL_NATIVE_VISUAL_ID, then explicit channel sizes
	 * from configSpecsForPixelFormat, then no color limits at all. Each spec also asks for depth
	 * 8, stencil 1, window and pbuffer support, and ES 2. Only a CreationException moves on to the
	 * next spec, and a RuntimeException from any step propagates. With RGB_565, if the visual-ID
	 * search finds no working config, the next attempt asks for 5/6/5.
	 */
	private static SurfaceContext createSurfaceContext(EGLManager manager, EGL10 egl, EGLDisplay display, Object nativeWindow, int pixelFormat, SharedContextFactory factory) {
		try {
			int[] spec = new int[] {
					EGL10.EGL_DEPTH_SIZE, 8,
					EGL10.EGL_STENCIL_SIZE, 1,
					EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT,
					EGL10.EGL_NATIVE_VISUAL_ID, pixelFormat,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			};
			return createSurfaceContext(manager, egl, display, nativeWindow, spec, factory);
		} catch (CreationException e1) {
			try {
				int[] spec = configSpecsForPixelFormat(pixelFormat, 8, 1, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT);
				return createSurfaceContext(manager, egl, display, nativeWindow, spec, factory);
			} catch (CreationException e2) {
				try {
					int[] spec = new int[] {
							EGL10.EGL_DEPTH_SIZE, 8,
							EGL10.EGL_STENCIL_SIZE, 1,
							EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT,
							EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
							EGL10.EGL_NONE
					};
					return createSurfaceContext(manager, egl, display, nativeWindow, spec, factory);
				} catch (CreationException e3) {
				}
				throw new RuntimeException("no available config.");
			}
		}
	}
	
	/**
	 * Calls eglChooseConfig twice: first with a null array to learn how many configs match, then
	 * to fill an array of that size. If the first call fails with EGL_SUCCESS or
	 * EGL_BAD_ATTRIBUTE, the spec counts as unsupported and the next fallback is tried; any other
	 * error aborts. A count of zero means the loop never runs and CreationException is thrown.
	 */
	private static SurfaceContext createSurfaceContext(EGLManager manager, EGL10 egl, EGLDisplay display, Object nativeWindow, int[] spec, SharedContextFactory factory) throws CreationException {
		int[] configCount = new int[] { 0 };
		if (!egl.eglChooseConfig(display, spec, null, 0, configCount)) {
			int error = egl.eglGetError();
			if (error == EGL10.EGL_SUCCESS || error == EGL10.EGL_BAD_ATTRIBUTE) {
				throw new CreationException();
			} else {
				throw new RuntimeException("eglChooseConfig failed. eglGetError returns " + error);
			}
		}
		
		EGLConfig configs[] = new EGLConfig[configCount[0]];
		if (!egl.eglChooseConfig(display, spec, configs, configs.length, configCount)) {
			throw new RuntimeException("eglChooseConfig failed. eglGetError returns " + egl.eglGetError());
		}
		
		for (int i = 0; i < configs.length; i++) {
			try {
				return createSurfaceContext(manager, egl, display, configs[i], nativeWindow, factory);
			} catch (CreationException e) {
			}
		}
		throw new CreationException();
	}

	/**
	 * Creates the surface, then a client-version-2 context, then makes them current. The nested
	 * try blocks destroy the context and then the surface if a later step fails, so a failed
	 * attempt leaves neither object behind. CreationException passes through unwrapped so the
	 * caller can try the next config; any other Throwable is wrapped.
	 */
	private static SurfaceContext createSurfaceContext(EGLManager manager, EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow, SharedContextFactory factory) throws CreationException {
		EGLSurface surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
		if (null == surface || surface.equals(EGL10.EGL_NO_SURFACE)) {
			throw new CreationException();
		}
		try {
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
					new int[] { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE });

			if (null == context || context.equals(EGL10.EGL_NO_CONTEXT)) {
				throw new CreationException();
			}
			try {
				if (!egl.eglMakeCurrent(display, surface, surface, context)) {
					throw new CreationException();
				}
				
				// On success the context stays current on the executing thread, which is the
				// SharedContextThread when this is reached through createSurfaceContext(Object,
				// int).
				return new SurfaceContext(factory.create(manager, config, context), surface);
			} catch (Throwable t) {
				egl.eglDestroyContext(display, context);
				if (t instanceof CreationException) {
					throw (CreationException)t;
				}
				throw new RuntimeException(t);
			}
		} catch (Throwable t) {
			egl.eglDestroySurface(display, surface);
			if (t instanceof CreationException) {
				throw (CreationException)t;
			}
			throw new RuntimeException(t);
		}
	}
}
