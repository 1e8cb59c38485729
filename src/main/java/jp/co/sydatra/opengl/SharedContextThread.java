/*
 * Runs work on a dedicated HandlerThread and blocks the caller until that work is done.
 * execOnThread posts a task to the thread's handler and waits on a latch, then returns the result
 * or rethrows the failure. quit posts one last task that unbinds the EGL context and lets the
 * looper end. Every EGL call of a shared context goes through here.
 */
package jp.co.sydatra.opengl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;

/**
 * The thread that owns one EGL context. An EGL context is current on at most one thread, so every
 * use of the context and its resources runs here through execOnThread.
 */
public class SharedContextThread {
	public static interface RunWithResult<T> {
		T runWithResult();
	}

	private final EGLManager manager;
	private final HandlerThread thread;
	private final Handler handler;

	private SharedContextThread(EGLManager manager) {
		this.manager = manager;
		this.thread = new HandlerThread("SharedContextThread");
		this.thread.start();
		// getLooper blocks until the started thread has prepared its looper, so the handler is
		// usable once the constructor returns.
		this.handler = new Handler(this.thread.getLooper());
	}

	public static SharedContextThread create(EGLManager manager) {
		return new SharedContextThread(manager);
	}

	/**
	 * Runs on this thread and waits for the result. A call made on this thread runs at once, so
	 * nested calls do not wait for themselves. Once the thread has quit, nothing runs and null is
	 * returned. A RuntimeException or Error thrown there is thrown again here.
	 */
	public <T> T execOnThread(final RunWithResult<T> runnable) {
		// Posting from the thread itself and then waiting would deadlock, because the posted task
		// could never run while this call blocks.
		if (Looper.myLooper() == thread.getLooper()) {
			return runnable.runWithResult();
		}
		// Slot 0 holds the result and slot 1 holds any Throwable caught on the thread.
		final Object[] result = new Object[2];
		final CountDownLatch latch = new CountDownLatch(1);
		boolean posted = handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					result[0] = runnable.runWithResult();
				} catch (Throwable t) {
					result[1] = t;
				} finally {
					latch.countDown();
				}
			}
		});
		// post returns false once the looper has quit, so the task never runs and there is nothing
		// to wait for.
		if (!posted) {
			return null;
		}
		boolean interrupted = false;
		// Interrupts do not end the wait, so the result of a task that is still running is never
		// abandoned; the interrupt flag is set again afterwards.
		while (true) {
			try {
				latch.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		if (result[1] instanceof RuntimeException) {
			throw (RuntimeException)result[1];
		} else if (result[1] instanceof Error) {
			throw (Error)result[1];
		} else if (result[1] != null) {
			// Any other Throwable is wrapped, so callers only ever see unchecked exceptions.
			throw new RuntimeException((Throwable)result[1]);
		}
		@SuppressWarnings("unchecked")
		T value = (T)result[0];
		return value;
	}

	/**
	 * Releases the current context of this thread and ends it after the work already queued.
	 */
	void quit() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					manager.makeCurrent(EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				} finally {
					// quitSafely lets messages that are already queued run first. It sits in
					// finally so the thread still ends when unbinding throws.
					thread.quitSafely();
				}
			}
		});
	}
}
