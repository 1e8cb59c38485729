/*
 * Static holder for process-wide parts of the viewer core: the context set by setContext, a
 * main-thread Handler, a single-thread renderer executor and a fixed task pool. The handler and
 * executors are created on first use under the class lock. shutdown drops both executors so that
 * later calls build new ones. The remaining methods are helpers for bitmaps, density, screen size
 * and comparing book forms.
 */
package jp.co.sydatra.ebook.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBFont;

/**
 * Shared state of the viewer core: the application context, the main thread handler, the single
 * renderer thread and the pool that runs AsyncTaskCompat tasks.
 */
public class HBCoreUtil {

	private static Context sContext;
	private static Handler sMainHandler;
	/** Renderers are not thread safe, so every renderer call runs on this one thread. */
	private static ExecutorService sRendererExecutor;
	private static ThreadPoolExecutor sTaskExecutor;

	public static synchronized void setContext(Context context) {
		sContext = context;
	}

	public static synchronized Context getContext() {
		return sContext;
	}

	public static Resources getResources() {
		// Needs setContext first; with no context, the null from getContext makes this throw
		// NullPointerException.
		return getContext().getResources();
	}

	public static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	/**
	 * A scheduled executor, since XmdfRenderer schedules its polling on it.
	 */
	public static synchronized ExecutorService getRendererExecutor() {
		if (sRendererExecutor == null) {
			sRendererExecutor = Executors.newSingleThreadScheduledExecutor();
		}
		return sRendererExecutor;
	}

	public static synchronized void executeTask(Runnable runnable) {
		if (sTaskExecutor == null) {
			// The pool size is the core count with a floor of 2, so 8 cores give 8 threads and 1
			// core gives 2. The cast holds because newFixedThreadPool returns a
			// ThreadPoolExecutor.
			sTaskExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(
					Math.max(2, Runtime.getRuntime().availableProcessors()));
		}
		sTaskExecutor.execute(runnable);
	}

	/**
	 * Removes a task that has not started yet; a running task runs to its end.
	 */
	public static synchronized void cancelTask(Runnable runnable) {
		if (sTaskExecutor != null) {
			// Matches only the same Runnable object that was passed to executeTask, since execute
			// queues it unwrapped.
			sTaskExecutor.remove(runnable);
		}
	}

	/**
	 * Tasks already queued still run; the next call to getRendererExecutor or executeTask starts new
	 * threads.
	 */
	public static synchronized void shutdown() {
		if (sRendererExecutor != null) {
			sRendererExecutor.shutdown();
			// Nulling the field makes the next getter build a fresh executor instead of returning
			// one that is shut down.
			sRendererExecutor = null;
		}
		if (sTaskExecutor != null) {
			sTaskExecutor.shutdown();
			sTaskExecutor = null;
		}
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	public static Bitmap.Config getBitmapCacheConfig() {
		return Bitmap.Config.ARGB_8888;
	}

	public static float getDensity() {
		return getResources().getDisplayMetrics().density;
	}

	public static float getDP(int dp) {
		// For example, 16 dp at density 2.0 gives 32.0 px.
		return dp * getDensity();
	}

	public static int getScreenLayoutSizeMasked() {
		// Keeps only the size bits, for comparison with the SCREENLAYOUT_SIZE_ constants.
		return getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * True when both forms give the same layout: every setting and both fonts match.
	 */
	public static boolean compareBookForm(HBBookForm form1, HBBookForm form2) {
		if (form1 == null || form2 == null) {
			// Two nulls count as equal; a single null counts as different.
			return form1 == form2;
		}
		return form1.getTextScale() == form2.getTextScale()
				&& form1.getLayoutType() == form2.getLayoutType()
				&& form1.getBinding() == form2.getBinding()
				&& form1.getBlankLevel() == form2.getBlankLevel()
				&& form1.getTopMargin() == form2.getTopMargin()
				&& compareFont(form1.getMainFont(), form2.getMainFont())
				&& compareFont(form1.getBoldFont(), form2.getBoldFont());
	}

	private static boolean compareFont(HBFont font1, HBFont font2) {
		// Null matches only null; otherwise font2 is passed to contentEquals as it is.
		return (font1 == null) ? (font2 == null) : font1.contentEquals(font2);
	}
}
