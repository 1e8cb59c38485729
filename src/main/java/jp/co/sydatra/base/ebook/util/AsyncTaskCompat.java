/*
 * A SimpleAsyncTask subclass that sends each task to one of nine static AdaptiveThreadExecutors,
 * chosen by ExecutorType. Tasks of the same type therefore run one after another on that
 * executor's single worker, while tasks of different types can run at the same time. Every
 * executor uses the lowest thread priority and a 1000 ms keep-alive, and starts its thread only
 * when work arrives. The type is fixed when the task is built, and defaults to Download.
 */
package jp.co.sydatra.base.ebook.util;

// 優先度付きAsyncTask
public abstract class AsyncTaskCompat<Params, Progress, Result> extends SimpleAsyncTask<Params, Progress, Result>
{
  /**
   * executeParallel gives each constant its own executor, so adding a constant needs a matching
   * case there.
   */
  public static enum ExecutorType
  {
    Sync,
    Download,
    SubDownload,
    UserInterface,
    Capture,
    Net,
    DB,
    General,
    RF,
  }

  /**
   * Each executor has one worker thread, which ends after 1000 ms idle and is recreated on the
   * next submission.
   */
  private static final AdaptiveThreadExecutor staticSyncExecutor = new AdaptiveThreadExecutor("Sync SequentialExector", 1000, android.os.Process.THREAD_PRIORITY_LOWEST);
  private static final AdaptiveThreadExecutor staticDownloadExecutor = new AdaptiveThreadExecutor("Download SequentialExecutor", 1000, android.os.Process.THREAD_PRIORITY_LOWEST);
  private static final AdaptiveThreadExecutor staticSubDownloadExecutor = new AdaptiveThreadExecutor("Sub Download SequentialExecutor", 1000, android.os.Process.THREAD_PRIORITY_LOWEST);
  private static final AdaptiveThreadExecutor staticUIExecutor = new AdaptiveThreadExecutor("UI SequentialExecutor", 1000, android.os.Process.THREAD_PRIORITY_LOWEST);
  private static final AdaptiveThreadExecutor staticCaptureExecutor = new AdaptiveThreadExecutor("Capture SequentialExecutor", 1000, android.os.Process.THREAD_PRIORITY_LOWEST);
  private static final AdaptiveThreadExecutor staticNetExecutor = new AdaptiveThreadExecutor("Net SequentialExecutor", 1000, android.os.Process.THREAD_PRIORITY_LOWEST);
  private static final AdaptiveThreadExecutor staticDBExecutor = new AdaptiveThreadExecutor("DB SequentialExecutor", 1000, android.os.Process.THREAD_PRIORITY_LOWEST);
  private static final AdaptiveThreadExecutor staticGeneralExecutor = new AdaptiveThreadExecutor("General SequentialExecutor", 1000, android.os.Process.THREAD_PRIORITY_LOWEST);
  private static final AdaptiveThreadExecutor staticRFExecutor = new AdaptiveThreadExecutor("RF SequentialExecutor", 1000, android.os.Process.THREAD_PRIORITY_LOWEST);

  private ExecutorType type;

  public AsyncTaskCompat()
  {
    type = ExecutorType.Download;
  }

  public AsyncTaskCompat(ExecutorType type)
  {
    this.type = type;
  }

  /**
   * Despite the name, two tasks of the same type never overlap. For example, a second Download
   * task starts only after the first one returns. Parallelism exists only between different types.
   */
  public SimpleAsyncTask<Params, Progress, Result> executeParallel(Params... params)
  {
    switch (type)
    {
      case Sync:
        return super.executeOnExecutor(staticSyncExecutor, params);
      case Download:
        return super.executeOnExecutor(staticDownloadExecutor, params);
      case SubDownload:
        return super.executeOnExecutor(staticSubDownloadExecutor, params);
      case Net:
        return super.executeOnExecutor(staticNetExecutor, params);
      case DB:
        return super.executeOnExecutor(staticDBExecutor, params);
      case Capture:
        return super.executeOnExecutor(staticCaptureExecutor, params);
      case UserInterface:
        return super.executeOnExecutor(staticUIExecutor, params);
      case General:
        return super.executeOnExecutor(staticGeneralExecutor, params);
      case RF:
        return super.executeOnExecutor(staticRFExecutor, params);
      default:
        return super.executeOnExecutor(staticGeneralExecutor, params);
    }
  }

  @Override
  @Deprecated
  public SimpleAsyncTask<Params, Progress, Result> execute(Params... params)
  {
    // Skips the type-based routing and uses whatever the base class execute does.
    return super.execute(params);
  }

  /**
   * mayInterruptIfRunning is ignored. This calls the base cancel() and returns true no matter what
   * that did.
   */
  public boolean cancel(boolean mayInterruptIfRunning)
  {
    cancel();
    return true;
  }
}
