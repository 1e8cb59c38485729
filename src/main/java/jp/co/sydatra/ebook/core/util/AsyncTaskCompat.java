/*
 * Runs doInBackground through HBCoreUtil.executeTask and delivers progress, the result and
 * cancellation by posting them to HBCoreUtil's main Handler. A Status field decides which
 * callbacks still fire: executeParallel moves Pending to Running, cancel moves Running to
 * Cancelling, and dispatchResult ends in Finished or Cancelled. All three dispatches are posted to
 * the same Handler, so they run in the order they were posted.
 */
package jp.co.sydatra.ebook.core.util;

import jp.co.sydatra.ebook.core.HBCoreUtil;

// ----------------------------------------------------------------------------
/**
 * {@link HBCoreUtil} を使用してタスクを並列に実行する AsyncTask 互換クラス
 *
 * doInBackground はバックグラウンドで実行され、
 * 進捗・結果・キャンセルの通知はメインスレッドの Handler 経由で行われる。
 */
public abstract class AsyncTaskCompat<Params, Progress, Result>  {

    public AsyncTaskCompat() {
    }

    private Runnable runnable;
    /**
     * Written from the calling thread and from main-Handler callbacks; it starts Pending and is
     * never set back to Pending, so each instance executes at most once.
     */
    private Status status = Status.Pending;
    protected void onPreExecute() {
    }
    protected void onPostExecute(Result result) {
    }
    @SuppressWarnings("unchecked")
    public AsyncTaskCompat<Params, Progress, Result> executeParallel(Params ... params) {
        // A second call throws IllegalStateException, even after Finished or Cancelled.
        if (status != Status.Pending) {
            throw new IllegalStateException();
        }
        // onPreExecute runs synchronously on the caller's thread before the task is queued.
        onPreExecute();
        status = Status.Running;
        runnable = new Runnable() {

            @Override
            public void run() {
                AsyncTaskCompat.this.run(params);
            }
        };
        // The Runnable is kept so cancel can hand HBCoreUtil.cancelTask the same instance that was
        // queued.
        HBCoreUtil.executeTask(runnable);
        return this;
    }
    public boolean isCancelled() {
        return (status == Status.Cancelling || status == Status.Cancelled);
    }

    public void cancel() {
        // Only a Running task reacts: onCancelled is posted, and a result arriving later skips
        // onPostExecute because status is no longer Running.
        if (status == Status.Running) {
            status = Status.Cancelling;
            HBCoreUtil.cancelTask(runnable);
            HBCoreUtil.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    dispatchCancelled();
                }
            });
        }
    }
    protected void onProgressUpdate(Progress... values) {
    }
    @SuppressWarnings("unchecked")
    protected void publishProgress(final Progress... values) {
        HBCoreUtil.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                dispatchProgress(values);
            }
        });
    }
    private void run(Params[] params) {
        final Result result = doInBackground(params);
        HBCoreUtil.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                dispatchResult(result);
            }
        });
    }
    protected abstract  Result doInBackground(Params... params);

    private void dispatchResult(final Result result) {
        runnable = null;
        // For example, if cancel is called during doInBackground, onCancelled is posted first.
        // When the result then arrives, status is Cancelling, so it becomes Cancelled and
        // onPostExecute is not called.
        if (status == Status.Running) {
            status = Status.Finished;
            onPostExecute(result);
        } else {
            status = Status.Cancelled;
        }
    }

    private void dispatchProgress(final Progress[] values) {
        // Progress published before a cancel but handled after it is dropped.
        if (status == Status.Running) {
            onProgressUpdate(values);
        }
    }

    private void dispatchCancelled() {
        onCancelled();
    }

    protected void onCancelled() {
    }
    //---------------------------------
    //
    //         static Enum
    //
    //---------------------------------
    public enum Status {
        Pending, Running, Finished, Cancelling, Cancelled
    }
}
