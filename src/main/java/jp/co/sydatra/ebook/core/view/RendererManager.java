/*
 * Runs every renderer job it queues on a shared renderer executor and reports the results to the
 * main thread through a Handler. The constructor queues creation of the renderer. setBookForm
 * queues the reflow, which is parseContent followed by buildCache. Render, search, selection and
 * thumbnail requests are also queued, as Runnables or FutureTasks, and several query methods block
 * their caller on FutureTask.get until the executor answers. Shared flags link these paths:
 * mParseFinished tells main-thread queries whether they may call the renderer directly,
 * mCachePrepared gates searching, and mDisposed or mInterrupted, combined by checkDisposed, make
 * guarded entry points and queued tasks return early.
 */
package jp.co.sydatra.ebook.core.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.data.TTSReadableTextInfo;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.ReflowConfig;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.renderer.RendererFactory;
import jp.co.sydatra.ebook.core.renderer.hilight.TextHilightManager;
import jp.co.sydatra.ebook.core.util.DebugUtil;

/**
 * Renderer操作の窓口となるクラス。
 * Rendererは本クラスを通して操作するものとする。
 */
public class RendererManager {
	/**
	 * Upper bound for mSearchExecutorCount. With a value of 1, a searchText, searchNext or
	 * searchPrev issued while another search is still pending is dropped by fireSearch, and no
	 * callback is sent for it.
	 */
	private static final int MAX_SEARCH_EXECUTOR_COUNT = 1;

	/**
	 * Supplies and takes back the bitmaps that renderPage draws into. free is called only when
	 * renderPage has no callback to hand the bitmap to.
	 */
	public static interface BitmapAllocator {
		public Bitmap allocate(int width, int height);
		public void free(Bitmap bitmap);
	}

	/**
	 * Runnable with a small state machine: New to Running to Complete, or Canceled at any moment
	 * through cancel. run calls execute only if the task is still New when a worker picks it up,
	 * and calls skip otherwise. done runs in both cases, after execute or after skip.
	 */
	private static abstract class AsyncRunnableTask<Parameter> implements AsyncTask<Parameter>, Runnable {
		private static enum State {
			New, Running, Complete, Canceled
		};

		private State state = State.New;
		private Parameter parameter;

		public AsyncRunnableTask(Parameter parameter) {
			this.parameter = parameter;
		}

		@Override
		public Parameter getParameter() {
			return parameter;
		}

		@Override
		public void cancel() {
			synchronized (this) {
				// Overwrites whatever state the task is in. Cancelling while Running does not stop
				// execute; it only makes the later Running to Complete swap fail, so the state
				// stays Canceled.
				state = State.Canceled;
			}
		}

		@Override
		public void run() {
			// The check and the set happen under the task's monitor. A cancel that races with the
			// start therefore lands either before it, and the task is skipped, or after it, and
			// the task runs to the end.
			if(compareAndSwapState(State.New, State.Running)) {
				execute(parameter);
				compareAndSwapState(State.Running, State.Complete);
			} else {
				skip(parameter);
			}
			done(parameter);
		}

		/**
		 * Stores newState and returns true only if the current state equals expect. The read and
		 * the write both happen inside one synchronized block.
		 */
		private boolean compareAndSwapState(State expect, State newState) {
			boolean swapped = false;
			synchronized (this) {
				if(state == expect) {
					state = newState;
					swapped = true;
				}
			}

			return swapped;
		}

		protected abstract void execute(Parameter parameter);
		protected void skip(Parameter parameter) {

		}
		protected void done(Parameter parameter) {

		}
	}

	private Renderer mRenderer;
	private BookInfo mBookInfo;
	private HBBookForm mBookForm = null;
	/**
	 * Screen rectangle used for the last reflow. It is written on the executor thread, and
	 * isNeedReflow compares it with the new rounded screen size.
	 */
	private final Rect mBookFormScreenRect = new Rect();

	private AsyncReflowCallback mAsyncCallback;
	private Handler mMainHandler;
	/**
	 * Executor on which renderer work is queued. A few methods below call mRenderer directly on
	 * the caller's thread instead.
	 */
	private ExecutorService mRendererExecutor;
	/**
	 * True between buildCache and recycleCache. While it is false, searches post -1 without
	 * calling the renderer.
	 */
	private boolean mCachePrepared = false;

	private boolean mDisposed = false;
	/**
	 * Set when renderer creation or a reflow fails. From then on checkDisposed returns true, and
	 * dispose skips disposing the renderer.
	 */
	private boolean mInterrupted = false;

	// 非同期タスクの実行可能化判定
	private boolean mParseFinished = false;
	/**
	 * Last list passed to setAnnotations. getAnnotations returns it, and dispose clears it.
	 */
	private List<? extends HBAnnotation> mAnnotations;

	/** 検索実効権判定用のオブジェクト */
	private final Object mSyncSearch = new Object();
	/** 最後に検索した語句 */
	private String mLastSearchText;
	/** 検索権を持った排他タスクの実行数 */
	private int mSearchExecutorCount = 0;

	public interface AsyncReflowCallback {
		/**
		 * リフロー処理終了通知。
		 * レンダリングの開始ページの取得やセットを行う。
		 * @param newStartPageHash 初期レンダリング開始ページ
		 */
		public void onAsyncReflowFinished(int newStartPageHash);
		public void onRendererException(Renderer.RendererException e);
		public void onParsePrepared(int renderStartPageHash, boolean renderable);
		public void onParseUpdated(float progress);
		public void onSearchResultFound(long charIndex);
		public void onSearchCanceled();
		public void onTapResult(Renderer.TapResult tapResult);
		public void onSelectResult(Renderer.SelectResult selectTextResult, boolean isBoundarySetting);
		public void onTextPointCleared();
	}

	public interface AsyncRenderCallback {
		/**
		 * Rendered means the bitmap was filled. NotReady means the page is not loaded yet, or the
		 * render returned null while the book is downloading. Failed covers out-of-range pages,
		 * disposal and renderer errors. Canceled means the task was cancelled before it started,
		 * and the bitmap is then null.
		 */
		public enum Result {
			Rendered, NotReady, Failed, Canceled,;
		}

		public void onAsyncRenderCallback(AsyncTask<AsyncRenderParameter> task, Result result, Bitmap out);
	};

	/**
	 * Inputs captured for one renderPage request. The task's getParameter returns this same
	 * object, so a callback receiver can match a result to its request.
	 */
	public static class AsyncRenderParameter {
		public BitmapAllocator allocator;
		public RectF rect;
		public int pageIndex;
	}

	/**
	 * Handle that renderPage returns. cancel keeps a render from starting if it has not started
	 * yet, but does not stop one that is already running.
	 */
	public static interface AsyncTask<Parameter> {
		public Parameter getParameter();
		public void cancel();
	}

	/**
	 * Returns at once, because the renderer is created on the executor; mRenderer and mBookInfo
	 * stay null until that task has run. If the factory returns null or throws RendererException,
	 * the manager is marked interrupted and onRendererException is posted to the main thread.
	 */
	public RendererManager(final HBReader reader, final AsyncReflowCallback callback) {
		mAsyncCallback = callback;
		mMainHandler = HBCoreUtil.getMainHandler();
		mRendererExecutor = HBCoreUtil.getRendererExecutor();

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {

				// dispose may already have been called before this task gets to run.
				if(checkDisposed()) {
					return;
				}

				try {
					mRenderer = RendererFactory.createRenderer(reader);

					if(mRenderer == null) {
						mInterrupted = true;
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mAsyncCallback != null) {
									mAsyncCallback.onRendererException(new RendererException(RendererException.ErrorCode.CONSTRUCTOR_ERROR,"RendererFactory returns null"));
								}
							}
						});
						return;
					}

					mRenderer.setAsyncCallback(mAsyncCallback);
					mBookInfo = mRenderer.getBookInfo();
				}
				catch(final RendererException e) {
					DebugUtil.printStackTrace(e);
					mInterrupted = true;
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mAsyncCallback != null) {
								mAsyncCallback.onRendererException(e);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Clears the callback and the cached state at once, so main-thread posts that are still
	 * pending find a null callback and do nothing. The renderer itself is disposed on the
	 * executor. If creation or parsing failed earlier, that task returns without touching the
	 * renderer.
	 */
	public void dispose() {
		mDisposed = true;
		mAsyncCallback = null;
		mBookInfo = null;
		mBookForm = null;
		mAnnotations = null;

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(mInterrupted) {
					return;
				}

				try {
					mRenderer.dispose();
				}
				catch(RendererException e) {
					DebugUtil.printStackTrace(e);
				}
				mRenderer = null;
				mMainHandler = null;
			}
		});
	}

	public HBReader getReader(){
		// Calls the renderer on the caller's thread, with no disposal check.
		return mRenderer.getReader();
	}

	public void setAsyncCallback(AsyncReflowCallback asyncCallback) {
		// Ignored after a creation or parse failure. Otherwise the callback is stored here and
		// passed to the renderer, both on the caller's thread.
		if(mInterrupted) {
			return;
		}

		this.mAsyncCallback = asyncCallback;
		mRenderer.setAsyncCallback(asyncCallback);
	}

	/**
	 *
	 * @param bookForm
	 * @param screenSize リフロー後の画像サイズに影響する
	 * @return 再パース発生
	 */
	public boolean setBookForm(final HBBookForm bookForm, final long renderStartCharIndex, RectF screenSize) {
		// Returns whether a reflow was started. The decision is made here on the caller's thread,
		// from the form of the previous call; the work itself runs on the executor.
		if(checkDisposed() == true) {return false;}

		final Rect screenRect = new Rect();
		// RectF.round rounds each edge to the nearest integer; for example 0,0,1079.6,1919.4
		// becomes 0,0,1080,1919.
		screenSize.round(screenRect);
		final boolean needReflow = isNeedReflow(bookForm, screenRect);
		// Cleared before the task is queued, so main-thread calls to getMaxPage and updateBookInfo
		// go through the executor until this task sets the flag again.
		mParseFinished = false;

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {

				if(checkDisposed()) {
					return;
				}

				// No reflow is needed: the task reports the page that holds renderStartCharIndex
				// in the current layout, and on this path renderable is always true.
				if(needReflow == false) {
					mParseFinished = true;
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if(mAsyncCallback != null) {
									mAsyncCallback.onParsePrepared(mRenderer.getPageHashAtCharacterIndex(renderStartCharIndex), true);
								}
							} catch (RendererException e) {
								DebugUtil.printStackTrace(e);
							}
						}
					});
				} else {
					// パラメータを保持しておく
					mBookFormScreenRect.set(screenRect);
					mBookForm = new HBBookForm(bookForm);

					// リフローを実行し、表示開始ページのハッシュを取得
					final int newPageHash = parseContent(mBookFormScreenRect, renderStartCharIndex,
							bookForm.getTextScale(), bookForm.getBinding(), isFitForReflowFromLayoutType(bookForm),
							isSpreadForReflowFromLayoutType(bookForm), bookForm.getMainFont(), bookForm.getBoldFont(),
							bookForm.getBlankLevel(),bookForm.getTopMargin());
					// リフロー後のBookInfoを保持
					mBookInfo = mRenderer.getBookInfo();

					mParseFinished = true;
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mAsyncCallback != null) {
								// renderable is false unless the progress state is
								// PROGRESS_STATE_COMPLETE.
								boolean isCompleteParsed = (mBookInfo.getProgressState() == BookInfo.PROGRESS_STATE_COMPLETE);
								mAsyncCallback.onParsePrepared(newPageHash, isCompleteParsed);
							}
						}
					});
				}
			}
		});

		return needReflow;
	}

	/**
	 * The first call always returns true, because mBookForm is still null. For image books other
	 * than PDF, only a change in the spread flag causes a reflow: if both forms give the same
	 * spread result, the answer is false. Otherwise the answer is true when compareBookForm
	 * reports a difference or the screen rectangle changed. The non-short-circuit | evaluates both
	 * comparisons every time.
	 */
	private boolean isNeedReflow(HBBookForm newForm, Rect screenRect) {
		if(mBookForm == null) {
			return true;
		}

		if(mBookInfo.getContentType() == BookInfo.CONTENT_IMAGE && !"PDF".equals(mBookInfo.getBookFormat())) {
			if(isSpreadForReflowFromLayoutType(mBookForm) == isSpreadForReflowFromLayoutType(newForm)) {
				return false;
			}
		}

		return !HBCoreUtil.compareBookForm(mBookForm, newForm) | !mBookFormScreenRect.equals(screenRect);
	}

	public BookInfo getBookInfo() {
		// May still return null: when updateBookInfo takes its queued path, mBookInfo is filled in
		// only later, on the executor.
		if(mBookInfo != null) {
			return mBookInfo;
		}

		updateBookInfo();
		return mBookInfo;
	}

	public void updateBookInfo() {
		if(checkDisposed() == true) {return;}

		// The direct read is used off the main thread, or once parsing has finished. On the main
		// thread during a reflow the read is queued instead, and this method returns before
		// mBookInfo is set.
		if(mParseFinished || Looper.myLooper() != Looper.getMainLooper()) {
			if(mRenderer != null) {
				mBookInfo = mRenderer.getBookInfo();
				return;
			}
		}

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(checkDisposed()) {
					return;
				}

				try {
					mBookInfo = mRenderer.getBookInfo();
				} catch (Exception e) {
					DebugUtil.loge(e);
				}
			}
		});
	}

	public BookInfo getBookInfoSync(){
		// Same as getBookInfo, but the caller waits for the queued read to finish.
		if(mBookInfo != null) {
			return mBookInfo;
		}

		updateBookInfoSync();
		return mBookInfo;
	}

	public void updateBookInfoSync(){
		if(checkDisposed() == true) {return;}

		if(mParseFinished || Looper.myLooper() != Looper.getMainLooper()) {
			if(mRenderer != null) {
				mBookInfo = mRenderer.getBookInfo();
				return;
			}
		}

		// The task's return value is not used; the result reaches the caller through mBookInfo. An
		// exception leaves mBookInfo unchanged.
		FutureTask<BookInfo>  task = new FutureTask<>(new Callable<BookInfo>() {

			@Override
			public BookInfo call() {
				if(checkDisposed()) {
					return null;
				}

				try {
					mBookInfo = mRenderer.getBookInfo();
					return mBookInfo;
				} catch (Exception e) {
					return null;
				}
			}
		});
		mRendererExecutor.execute(task);
		try {
			// Blocks the calling thread until the executor has run this task.
			task.get();
		}catch(InterruptedException | ExecutionException e) {
			DebugUtil.loge(e);
		}
	}

	public PageInfo getPageInfo(int pageIndex) {
		// Runs on the caller's thread. Returns null after dispose, before the renderer exists, or
		// on RendererException.
		if(checkDisposed() == true) {return null;}

		if(mRenderer != null) {
			try {
				return mRenderer.getPageInfo(pageIndex);
			} catch (RendererException e) {
				DebugUtil.loge(e);
			}

		}
		return null;
	}

	/**
	 * 描画処理を非同期的にスレッドプール経由で処理する。
	 * バックグラウンド処理なのでこのメソッドの呼び出し前に単一処理時のパラメータ等を渡すこと
	 * アプリケーションに必要なコールバック等はcallback経由で受け取る。Bitmapの生成・破棄などのため任意のBitmapAllocatorを持たせること
	 * @param allocator Bitmapを生成・破棄を行う簡単なインターフェースを提供する
	 * @param screenSize
	 */
	public AsyncTask<AsyncRenderParameter> renderPage(final BitmapAllocator allocator, final RectF screenSize, final int pageIndex) {
		return renderPage(allocator, screenSize, pageIndex, null);
	}

	public AsyncTask<AsyncRenderParameter> renderPage(final BitmapAllocator allocator, final RectF screenSize, final int pageIndex, final AsyncRenderCallback callback) {
		// With a callback, the bitmap is handed to the callback on the main thread, and the caller
		// is then responsible for it. Without a callback, the rendered bitmap is freed right away.
		// A task cancelled before it starts posts Canceled and allocates nothing.
		if(checkDisposed() == true) {return null;}

		final AsyncRenderParameter parameter = new AsyncRenderParameter();
		parameter.allocator = allocator;
		parameter.rect = screenSize;
		parameter.pageIndex = pageIndex;

		AsyncRunnableTask<AsyncRenderParameter> task = new AsyncRunnableTask<AsyncRenderParameter>(parameter) {
			@Override
			protected void execute(AsyncRenderParameter param) {
				// The float size is truncated, so a width of 1079.9 gives a bitmap 1079 pixels
				// wide.
				final Bitmap bitmap = param.allocator.allocate((int)param.rect.width(), (int)param.rect.height());
				final AsyncRenderCallback.Result result = exec(bitmap, param.rect, param.pageIndex);

				if(callback != null) {
					final AsyncRunnableTask<AsyncRenderParameter> task = this;

					// 渡されたBitmapを返却するのは呼び出し元の責務
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onAsyncRenderCallback(task, result, bitmap);
						}
					});

				} else {
					param.allocator.free(bitmap);
				}
			}

			// pageHashCode is the pageIndex passed to renderPage. Example with getMaxPage equal to
			// 10: index 10 gives Failed without calling the renderer. Index 3, not loaded yet,
			// gives NotReady. If it is loaded and renderToBitmap returns non-null, the result is
			// Rendered. A null render gives NotReady only while the book is downloading, and
			// Failed otherwise.
			private AsyncRenderCallback.Result exec(Bitmap out, RectF rect, int pageHashCode) {
				if(checkDisposed() == true) {return AsyncRenderCallback.Result.Failed;}

				// Runs on the executor thread, so getMaxPage does not take its blocking
				// main-thread branch.
				if(pageHashCode >= 0 && pageHashCode < getMaxPage()) {
					try {
						if(mRenderer.isLoadedPage(pageHashCode)) {
							if(mRenderer.renderToBitmap(out, rect, pageHashCode) != null) {
								return AsyncRenderCallback.Result.Rendered;
							} else {
								if(mBookInfo != null && mBookInfo.getProgressState() == BookInfo.PROGRESS_STATE_DOWNLOADING)
									return AsyncRenderCallback.Result.NotReady;
							}
						} else {
							return AsyncRenderCallback.Result.NotReady;
						}
					} catch (RendererException e) {
						DebugUtil.loge(e, e.getMessage());
						DebugUtil.printStackTrace(e);
					} catch (Exception e) {
						DebugUtil.loge(e, e.getMessage());
						DebugUtil.printStackTrace(e);
					}
				}

				return AsyncRenderCallback.Result.Failed;
			}

			@Override
			protected void skip(AsyncRenderParameter param) {
				if(callback != null) {
					final AsyncRunnableTask<AsyncRenderParameter> task = this;

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onAsyncRenderCallback(task, AsyncRenderCallback.Result.Canceled, null);
						}
					});
				}
			}
		};

		// The returned task can be cancelled until a worker starts it.
		mRendererExecutor.execute(task);

		return task;
	}

	/**
	 * スレッドプール経由で指定範囲を渡された画像に描画する。
	 * 呼び出し元は想定した座標に合わせたbitmapを渡さなければならない。
	 */
	public FutureTask<Void> renderPageClip(final Bitmap bitmap, final RectF sourceRectF, final int pageIndex) {
		// The returned FutureTask completes with null whether or not anything was drawn. Pages
		// that are out of range or not loaded are skipped without notice, and errors are only
		// logged. Callers can wait on the task or cancel it.
		if(checkDisposed() == true) {return null;}

		FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
			@Override
			public Void call() {
				if(checkDisposed()) {
					return null;
				}

				if(pageIndex >= 0 && pageIndex < getMaxPage()) {
					try {
						if(mRenderer.isLoadedPage(pageIndex)) {
							mRenderer.renderClipToBitmap(bitmap, sourceRectF, pageIndex);
						}
					} catch (RendererException e) {
						DebugUtil.loge(e, e.getMessage());
						DebugUtil.printStackTrace(e);
					} catch (Exception e) {
						DebugUtil.loge(e, e.getMessage());
						DebugUtil.printStackTrace(e);
					}
				}

				return null;
			}
		});
		mRendererExecutor.execute(task);

		return task;
	}

	/**
	 * Returns an idle thumbnail handle; nothing runs until execute queues its task. On success the
	 * task stores the size-by-size bitmap that getThumbnail returns and posts
	 * onPageThumbnailComplete. A null bitmap, an exception or an earlier failure posts
	 * onPageThumbnailFailed instead.
	 */
	public HBPageThumbnail renderCoverThumbnail(final int size) {
		if(checkDisposed() == true) {return null;}

		class HBPageThumbnailImpl implements HBPageThumbnail{

			private HBPageThumbnailListener mListener;
			private Bitmap mBitmap;

			private final FutureTask<Boolean> mTask;

			{
				mTask = new FutureTask<>(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						// The task checks only mInterrupted, not mDisposed.
						if(mInterrupted == false) {

							try {
								Bitmap bitmap =	mRenderer.getThumbnail(size, size);
								if(bitmap != null) {
									setBitmap(bitmap);
									mMainHandler.post(new Runnable() {
										@Override
										public void run() {
											if(mListener != null) {
												mListener.onPageThumbnailComplete(HBPageThumbnailImpl.this);
											}
										}
									});

									return true;
								}
							} catch (Exception e) {
								DebugUtil.printStackTrace(e);
							}
						}

						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mListener != null) {
									mListener.onPageThumbnailFailed();
								}
							}
						});

						return false;
					}
				});
			}

			@Override
			public void setListener(HBPageThumbnailListener listener) {
				this.mListener = listener;
				// A listener attached after the bitmap has arrived still gets
				// onPageThumbnailComplete, posted to the main thread. A listener attached earlier
				// is notified by the task's own post.
				if(isReady() && mListener != null) {
					mMainHandler.post(new Runnable(){
						@Override
						public void run() {
							mListener.onPageThumbnailComplete(HBPageThumbnailImpl.this);
						}
					});
				}
			}

			@Override
			public boolean isReady() {
				return getBitmap() != null;
			}

			@Override
			public void execute() {
				mRendererExecutor.execute(mTask);
			}

			/**
			 * cancel(false) keeps a task that has not started from ever running, so no callback is
			 * posted for it. A task already running is not interrupted and still stores its bitmap
			 * and posts its notification.
			 */
			@Override
			public void cancel() {
				if(mTask.isCancelled() == false && mTask.isDone() == false) {
					mTask.cancel(false);
				}
			}

			@Override
			public Bitmap getBitmap() {
				return mBitmap;
			}

			void setBitmap(Bitmap bitmap) {
				mBitmap = bitmap;
			}

			@Override
			public HBPageThumbnailListener getListener() {
				return this.mListener;
			}
		}

		return new HBPageThumbnailImpl();
	}

	/**
	 * Follows the same handle pattern as renderCoverThumbnail. Here the task creates a thumbWidth
	 * by thumbHeight bitmap with the cache config and renders pageIndex over its full area. Any
	 * exception leads to onPageThumbnailFailed.
	 */
	public HBPageThumbnail getPageThumbnail(final int pageIndex, final int thumbWidth, final int thumbHeight) {
		if(mDisposed || mInterrupted) {
			return null;
		}

		class HBPageThumbnailImpl implements HBPageThumbnail{
			private HBPageThumbnailListener mListener;
			private Bitmap mBitmap;
			private final FutureTask<Boolean> mTask;

			{
				mTask = new FutureTask<>(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						if(mInterrupted == false) {
							try {
								Bitmap bitmap = HBCoreUtil.createBitmap(thumbWidth, thumbHeight, HBCoreUtil.getBitmapCacheConfig());
								mRenderer.renderToBitmap(bitmap, new RectF(0 , 0, thumbWidth, thumbHeight), pageIndex);
								setBitmap(bitmap);
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										if(mListener != null) {
											mListener.onPageThumbnailComplete(HBPageThumbnailImpl.this);
										}
									}
								});

								return true;
							} catch (RendererException e) {
								DebugUtil.printStackTrace(e);
							} catch (Exception e) {
								DebugUtil.printStackTrace(e);
							}
						}

						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if(mListener != null) {
									mListener.onPageThumbnailFailed();
								}
							}
						});

						return false;
					}
				});
			}

			@Override
			public void setListener(HBPageThumbnailListener listener) {
				this.mListener = listener;
				if(isReady() && mListener != null) {
					mMainHandler.post(new Runnable(){
						@Override
						public void run() {
							mListener.onPageThumbnailComplete(HBPageThumbnailImpl.this);
						}
					});
				}
			}

			@Override
			public boolean isReady() {
				return getBitmap() != null;
			}

			@Override
			public void execute() {
				mRendererExecutor.execute(mTask);
			}

			@Override
			public void cancel() {
				if(mTask.isCancelled() == false && mTask.isDone() == false) {
					mTask.cancel(false);
				}
			}

			@Override
			public Bitmap getBitmap() {
				return mBitmap;
			}

			void setBitmap(Bitmap bitmap) {
				mBitmap = bitmap;
			}

			@Override
			public HBPageThumbnailListener getListener() {
				return this.mListener;
			}
		}

		return new HBPageThumbnailImpl();
	}

	public TextHilightManager.PageHilighter getPageHilighter(int pageHashCode) {
		// Calls the renderer on the caller's thread.
		if(checkDisposed() == true) {return null;}

		return mRenderer.getPageHilighter(pageHashCode);
	}

	public int getMaxPage() {
		// Returns 0 after dispose or a failure. On the main thread before parsing has finished,
		// the caller waits for a queued task. That task returns -1 if the manager was disposed or
		// the renderer throws, and the -1 is passed back as is. A failed wait returns 0. In every
		// other case the renderer is called directly.
		if(checkDisposed() == true) {return 0;}

		if(!mParseFinished && Looper.myLooper() == Looper.getMainLooper()) {
			try {
				FutureTask<Integer>	task = new FutureTask<>(new Callable<Integer>() {
					@Override
					public Integer call() {
						if(checkDisposed()) {
							return -1;
						}

						try {
							return mRenderer.getMaxPage();
						} catch (Exception e) {
							return -1;
						}
					}
				});
				mRendererExecutor.execute(task);
				return task.get();
			} catch (InterruptedException e) {
				DebugUtil.loge(e);
			} catch (ExecutionException e) {
				DebugUtil.loge(e);
			}

			return 0;
		} else {
			return mRenderer.getMaxPage();
		}
	}

	/**
	 * 文字インデックスからページハッシュを取得する。
	 * 取得できない場合は0を返却
	 *
	 * @param charIndex 文字インデックス
	 * @return 対応するページハッシュ
	 */
	public int getPageIndexAtCharacterIndex(final long charIndex) {
		// Always queued and awaited, whatever thread calls it. A wait that is interrupted or fails
		// also yields 0.
		if(checkDisposed() == true) {return 0;}

		try {
			FutureTask<Integer>	task = new FutureTask<>(new Callable<Integer>() {
				@Override
				public Integer call() {
					if(checkDisposed()) {
						return 0;
					}

					try {
						return mRenderer.getPageHashAtCharacterIndex(charIndex);
					} catch (Exception e) {
						return 0;
					}
				}
			});
			mRendererExecutor.execute(task);
			return task.get();
		} catch (InterruptedException e) {
			DebugUtil.loge(e);
		} catch (ExecutionException e) {
			DebugUtil.loge(e);
		}

		return 0;
	}

	/**
	 * タップ処理はスレッドプール経由で処理し、結果を最大1000ミリ秒待つ
	 * @param pageHashCode
	 * @param point
	 */
	public Renderer.TapResult touchToPage(final int pageHashCode, final PointF point, final boolean isFirstLayer) {
		// If the wait times out, null is returned, but the task stays queued and still runs; its
		// result is then dropped.
		if(checkDisposed() == true) {return null;}

		try {
			FutureTask<Renderer.TapResult>	task = new FutureTask<>(new Callable<Renderer.TapResult>() {
				@Override
				public Renderer.TapResult call() {
					if(checkDisposed()) {
						return null;
					}

					try {
						return mRenderer.touchToPage(pageHashCode, point, isFirstLayer);
					} catch (RendererException e) {
						DebugUtil.printStackTrace(e);
					} catch (Exception e) {
						DebugUtil.printStackTrace(e);
					}

					return null;
				}
			});
			mRendererExecutor.execute(task);
			return task.get(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			DebugUtil.loge(e);
		} catch (ExecutionException e) {
			DebugUtil.loge(e);
		} catch (TimeoutException e) {
			DebugUtil.loge(e);
		}

		return null;
	}

	/**
	 * 検索処理の実行権を与える
	 */
	private boolean fireSearch() {
		// Checks and increments the count under mSyncSearch. For example, a count of 0 becomes 1
		// and the method returns true; a second call finds 1 + 1 > 1 and returns false.
		synchronized(mSyncSearch) {
			if(mSearchExecutorCount + 1 > MAX_SEARCH_EXECUTOR_COUNT ) {
				return false;
			}

			mSearchExecutorCount++;
			return true;
		}
	}

	/**
	 * Releases the slot. It is called on the main thread after the result callback, or on the
	 * executor when the manager was disposed.
	 */
	private void extinguishSearch() {
		synchronized(mSyncSearch) {
			mSearchExecutorCount--;
		}
	}

	private void clearSearch() {
		// Resets the count to 0; cancelSearch uses it.
		synchronized(mSyncSearch) {
			mSearchExecutorCount = 0;
		}
	}

	/**
	 * 検索処理を実行する
	 * @param text
	 * @param pageHashCode
	 */
	public void searchText(final String text, final int pageHashCode) {
		// Returns without a callback while another search holds the slot. Otherwise one
		// onSearchResultFound always follows. It carries -1 when the cache is not ready, the text
		// is null or empty, nothing is found, or the renderer throws.
		if(checkDisposed() == true) {return;}

		if(fireSearch() == false) {
			return;
		}

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(checkDisposed()) {
					extinguishSearch();
					return;
				}

				long charIndex = -1L;
			  	if(mCachePrepared == true && text != null && text.length() != 0) {
					try {
						charIndex = mRenderer.searchText(text, pageHashCode);
						if(charIndex >= 0) {
							// Only a hit updates mLastSearchText, so searchNext and searchPrev
							// keep using the last term that matched.
							mLastSearchText = text;
						}
					} catch (RendererException e) {
						if(DebugUtil.isDebug()) {
							DebugUtil.printStackTrace(e);
						}
						charIndex = -1L;
					}
				}

				final long foundCharIndex = charIndex;

				mMainHandler.post(new Runnable(){
					@Override
					public void run() {
						if(mAsyncCallback != null) {
							mAsyncCallback.onSearchResultFound(foundCharIndex);
						}

						// The slot is released only after the callback has run. A new search
						// started from inside onSearchResultFound is therefore still refused.
						extinguishSearch();
					}
				});
			}
		});
	}

	/**
	 * 検索処理を実行する
	 * @param pageHashCode
	 */
	public void searchNext(final int pageHashCode) {
		// Searches again for mLastSearchText through the renderer's searchNext, starting at
		// pageHashCode. It reports -1 when no earlier search matched or the cache is not ready.
		if(checkDisposed() == true) {return;}

		if(fireSearch() == false) {
			return;
		}

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(checkDisposed()) {
					extinguishSearch();
					return;
				}

				long charIndex = -1L;
			  	if(mCachePrepared == true && mLastSearchText != null) {
					try {
						charIndex = mRenderer.searchNext(mLastSearchText, pageHashCode);
					} catch (RendererException e) {
						if(DebugUtil.isDebug()) {
							DebugUtil.printStackTrace(e);
						}
						charIndex = -1L;
					}
				}

				final long foundCharIndex = charIndex;

				mMainHandler.post(new Runnable(){
					@Override
					public void run() {
						if(mAsyncCallback != null) {
							mAsyncCallback.onSearchResultFound(foundCharIndex);
						}

						extinguishSearch();
					}
				});
			}
		});
	}

	/**
	 * 検索処理を実行する
	 * @param pageHashCode
	 */
	public void searchPrev(final int pageHashCode) {
		// Same as searchNext, but it uses the renderer's searchPrev.
		if(checkDisposed() == true) {return;}

		if(fireSearch() == false) {
			return;
		}

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(checkDisposed()) {
					extinguishSearch();
					return;
				}

				long charIndex = -1L;
			  	if(mCachePrepared == true && mLastSearchText != null) {
					try {
						charIndex = mRenderer.searchPrev(mLastSearchText, pageHashCode);
					} catch (RendererException e) {
						if(DebugUtil.isDebug()) {
							DebugUtil.printStackTrace(e);
						}
						charIndex = -1L;
					}
				}

				final long foundCharIndex = charIndex;

				mMainHandler.post(new Runnable(){
					@Override
					public void run() {
						if(mAsyncCallback != null) {
							mAsyncCallback.onSearchResultFound(foundCharIndex);
						}

						extinguishSearch();
					}
				});
			}
		});
	}

	public void cancelSearch() {
		// After dispose, the count is reset at once with no callback. Otherwise the renderer is
		// asked to cancel on the executor, and then onSearchCanceled is posted and the count is
		// reset on the main thread.
		if(checkDisposed()) {
			clearSearch();
			return;
		}

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(checkDisposed()) {
					clearSearch();
					return;
				}

				try {
					mRenderer.cancelSearch();
				} catch (RendererException e) {
					DebugUtil.printStackTrace(e);
				}

				mMainHandler.post(new Runnable(){
					@Override
					public void run() {
						if(mAsyncCallback != null) {
							mAsyncCallback.onSearchCanceled();
						}

						clearSearch();
					}
				});
			}
		});
	}

	/**
	 * アノテーション情報をセット
	 * @param annotations
	 */
	public void setAnnotations(final List<? extends HBAnnotation> annotations) {

		if(checkDisposed() == true) {return;}
		// Stored at once for getAnnotations. It is passed to the renderer directly if the renderer
		// exists; otherwise the call is deferred to the executor, where the renderer is created.
		mAnnotations = annotations;

		if(mRenderer == null) {
			mRendererExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if(checkDisposed()) {
						return;
					}

					mRenderer.setAnnotations(annotations);
				}
			});
		} else {
			mRenderer.setAnnotations(annotations);
		}
	}

	public void selectTextPoint(final int pageHashCode, final PointF pointF, final boolean isFirstLayer){
		if(checkDisposed() == true) {return;}

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(checkDisposed()) {
					return;
				}

				// The int casts truncate the coordinates, so (12.7, 40.2) becomes (12, 40). The
				// result is reported with isBoundarySetting set to true.
				Point point = new Point();
				point.set((int)pointF.x, (int)pointF.y);
				final Renderer.SelectResult selectResult = mRenderer.selectTextPoint(pageHashCode, point, isFirstLayer);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mAsyncCallback != null) {
							mAsyncCallback.onSelectResult(selectResult, true);
						}
					}
				});
			}
		});
	}

	public void releaseTextPoint(){
		if(checkDisposed() == true) {return;}

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(checkDisposed()) {
					return;
				}

				// The result is reported with isBoundarySetting set to false, unlike
				// selectTextPoint.
				final Renderer.SelectResult selectResult = mRenderer.releaseTextPoint();
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mAsyncCallback != null) {
							mAsyncCallback.onSelectResult(selectResult, false);
						}
					}
				});
			}
		});
	}

	public void clearTextPoint(){
		if(checkDisposed() == true) {return;}

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(checkDisposed()) {
					return;
				}

				// The renderer clears the selection on the executor; onTextPointCleared is then
				// posted to the main thread.
				mRenderer.clearTextPoint();
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mAsyncCallback != null) {
							mAsyncCallback.onTextPointCleared();
						}
					}
				});
			}
		});
	}

	public void setEditingAnnotationIndex(final int index){
		if(checkDisposed() == true) {return;}

		mRendererExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(checkDisposed()) {
					return;
				}

				// Fire and forget: nothing is reported back.
				mRenderer.setEditingAnnotationIndex(index);
			}
		});
	}

	public void setFilterType(final int filterType) {
		if(checkDisposed() == true) {return;}

		// Uses the same direct-or-deferred pattern as setAnnotations.
		if(mRenderer != null) {
			mRenderer.setColorFilterType(filterType);
		} else {
			mRendererExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if(checkDisposed()) {
						return;
					}

					mRenderer.setColorFilterType(filterType);
				}
			});
		}
	}

	public String getPageLabel(int pageIndex) {
		// Has no disposal check; it returns null only while the renderer is not created or has
		// been cleared by dispose.
		if(mRenderer == null) {
			return null;
		} else {
			return mRenderer.getPageLabel(pageIndex);
		}
	}

	public void setTTSTargetIndex(long charIndex, long length) {
		// Calls the renderer directly, with no guard, so the renderer must already exist.
		mRenderer.setTTSTargetIndex(charIndex,length);
	}

	public boolean isTTSReadable() {
		if(mRenderer == null) {
			return false;
		} else {
			return mRenderer.isTTSReadable();
		}
	}

	public ArrayList<TTSReadableTextInfo> getTTSReadableTexts(final long startCharIndex, final int endPageIndex){
		// Blocks until the executor answers. Returns null after dispose, on a renderer exception,
		// or when the wait fails.
		if(checkDisposed() == true) {return null;}

		FutureTask<ArrayList<TTSReadableTextInfo>>  task = new FutureTask<>(new Callable<ArrayList<TTSReadableTextInfo>>() {

			@Override
			public ArrayList<TTSReadableTextInfo> call() {
				if(checkDisposed()) {
					return null;
				}

				try {
					return	 mRenderer.getTTSReadableTexts(startCharIndex,endPageIndex);
				} catch (Exception e) {
					return null;
				}
			}
		});

		mRendererExecutor.execute(task);

		try {
			return task.get();
		} catch (InterruptedException | ExecutionException e) {
			DebugUtil.loge(e);
		}
		return null;
	}

	public Renderer.PageRenderer createPageRenderer(String html, int pageIndex, int position) {
		// Calls the renderer on the caller's thread; returns null while no renderer exists.
		if(checkDisposed() == true) {return null;}

		if(mRenderer != null) {
			return mRenderer.createPageRenderer(html, pageIndex, position);
		} else {
			return null;
		}
	}

	/**
	 * Called on the executor by setBookForm. Returns the hash of the page that holds the start
	 * character. It returns 0 after dispose or on RendererException; in the error case the manager
	 * is also marked interrupted and onRendererException is posted.
	 */
	private int parseContent(final Rect screenRect, long renderStartCharIndex, float textScale, int binding, boolean fitToWidth, boolean spread, HBFont mainFont, HBFont boldFont, int blankLevel, int topMargin) {
		if(checkDisposed() == true) {return 0;}

		try {
			// The cache is dropped before the reflow and rebuilt only after it succeeds.
			// mCachePrepared is therefore false while parsing runs, and searches post -1 during
			// that time.
			recycleCache();

			// A negative start is clamped; for example, -1 becomes 0.
			long startIndex = renderStartCharIndex < 0 ? 0 : renderStartCharIndex;
			ReflowConfig config = ReflowConfig.createReflowConfig(
					calcPageRect(screenRect, spread, fitToWidth),
					startIndex,
					textScale,
					binding,
					spread,
					mainFont,
					boldFont,
					getScreenCategory(),
					blankLevel,
					topMargin);

			int pageHash = mRenderer.parseContent(config);

			// dispose may have been called while the renderer was parsing. In that case the cache
			// is not rebuilt.
			if(checkDisposed() == true) {return 0;}

			buildCache();

			return pageHash;
		} catch (final RendererException e) {
			DebugUtil.loge(e, e.getMessage());

			mInterrupted = true;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mAsyncCallback != null) {
						mAsyncCallback.onRendererException(e);
					}
				}
			});
		}

		return 0;
	}
	
	/**
	 * The flag keeps the cache from being built twice in a row; recycleCache clears it again.
	 */
	private void buildCache() {
		if(checkDisposed()) {return;}

		if(mCachePrepared == false) {
			mRenderer.buildCache(2);
			mCachePrepared = true;
		}
	}

	private void recycleCache() {
		if(checkDisposed()) {return;}

		// Recycles only a cache that was built, so calling this twice in a row is harmless.
		if(mCachePrepared == true) {
			mRenderer.recycleCache();
			mCachePrepared = false;
		}
	}

	/**
	 * Maps the Android screen layout size class to the category given to ReflowConfig: LARGE gives
	 * 1, XLARGE gives 2, and any other size gives 0.
	 */
	private int getScreenCategory() {
		switch(HBCoreUtil.getScreenLayoutSizeMasked()) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return 1;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Image content keeps only the orientation: a 1600x1000 screen gives a 1000x1600 rectangle.
	 * For other content with fitToWidth set, the size is w by h, with w halved for spread.
	 */
	private Rect calcPageRect(Rect source, boolean spread, boolean fitToWidth) {
		float w = source.width();
		float h = source.height();

		float sw = Math.min(w, h);
		float sh = Math.max(w, h);

		if(mBookInfo.getContentType() != BookInfo.CONTENT_IMAGE) {
			if(spread) {
				w = w / 2.0f;
			}

			if(fitToWidth == false) {
				float sh2 = (float)Math.sqrt(2) * w;
				// ratio is at most 1. It shrinks the page only when a height of √2 times w would
				// exceed h. For 1000x1600: sh2 = 1414.2 and ratio = 1, giving 1000x1414. For
				// 1000x1200: ratio = 0.8485, giving 849x1200. With spread on 1000x1600: w = 500
				// and sh2 = 707.1, giving 500x707.
				float ratio = Math.min(w / w, h / sh2);

				sw = (ratio * w);
				sh = (ratio * sh2);
			} else {
				sw = w;
				sh = h;
			}
		}

		return new Rect(0, 0, Math.round(sw), Math.round(sh));
	}

	/**
	 * Layout types 0, 2, 4, 5 and 12 give false; every other value gives true.
	 */
	private static boolean isFitForReflowFromLayoutType(HBBookForm bookForm) {
		switch (bookForm.getLayoutType()) {
			case 0:
			case 2:
			case 12:
			case 4:
			case 5:
				return false;

			default:
				return true;
		}
	}

	/**
	 * Layout types 2, 3, 5, 9 and 11 give true; every other value gives false.
	 */
	private static boolean isSpreadForReflowFromLayoutType(HBBookForm bookForm) {
		switch (bookForm.getLayoutType()) {
			case 2:
			case 3:
			case 5:
			case 9:
			case 11:
				return true;

			default:
				return false;
		}
	}

	// ページに文字インデックスが含まれるかの判定をRendererに投げる
	public boolean isContainAtPage(int pageHashCode, long charIndex) {
		// Runs on the caller's thread, with no disposal check.
		return mRenderer.isContainAtPage(pageHashCode, charIndex);
	}

	/**
	 * 破棄済みまたは中断済みの場合trueを返す
	 * 基本的に、checkDisposedを呼び出してtrueになった場合、直ちにreturnすること
	 */
	private boolean checkDisposed() {
		return (mDisposed || mInterrupted);
	}

	public List<? extends HBAnnotation> getAnnotations() {
		// Returns null before setAnnotations is called and after dispose.
		return mAnnotations;
	}
}
