/*
 * Runs doInBackground on an executor and delivers progress, result and cancellation on the main
 * thread through a shared Handler. Each instance can run once and moves through Status: Pending
 * until execute, Running while the work is queued or running, then Finished, or Cancelling and
 * Cancelled if cancel() was called. The background Runnable posts its result back to the main
 * thread. There, the dispatch methods check status so that onPostExecute and onProgressUpdate are
 * skipped once the task is cancelled.
 */
package jp.co.sydatra.base.ebook.util;

import android.os.Handler;
import android.os.Looper;

/**
 * {@link AsyncTask} 簡略版
 *
 */
public abstract class SimpleAsyncTask<Params, Progress, Result> {

    /**
     * Every task started through execute(Params...) uses this one shared executor instance, which
     * runs work at background thread priority.
     */
    private static final AdaptiveThreadExecutor staticSequentialExecutor = new AdaptiveThreadExecutor("SimpleAsyncTask SequentialExecutor",
            1000, android.os.Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Bound to the main Looper, so every callback posted through it runs on the main thread,
     * whichever thread posts it.
     */
    private static final Handler staticMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 状態定義
     */
    public enum Status {
        /**
         * 実行前の状態
         */
        Pending,
        /**
         * 実行中
         */
        Running,
        /**
         * 処理終了済み
         */
        Finished,
        /**
         * キャンセル処理中
         */
        Cancelling,
        /**
         * キャンセル処理済み
         */
        Cancelled
    }

    /**
     * Executor定義
     */
    public interface AsyncExecutor {
        void execute(Runnable runnable);

        boolean cancel(Runnable runnable);
    }

    private Status status = Status.Pending;
    /**
     * Kept so that cancel() can hand the exact queued Runnable back to the executor; this field
     * and executor are cleared when the result is dispatched.
     */
    private Runnable runnable;
    private AsyncExecutor executor;

    public SimpleAsyncTask() {
    }

    /**
     * バックグランドの処理を開始する
     *
     * @param params バックグラウンドタスクに渡すパラメータ
     * @return 実行インスタンス
     */
    public SimpleAsyncTask<Params, Progress, Result> execute(Params... params) {
        return execute(staticSequentialExecutor, params);
    }

    /**
     * バックグランドの処理を指定の{@link AsyncExecutor}で実行する
     *
     * @param exec   スレッドを実行させるエグゼキュータ
     * @param params バックグラウンドタスクに渡すパラメータ
     * @return 実行インスタンス
     */
    public SimpleAsyncTask<Params, Progress, Result> executeOnExecutor(AsyncExecutor exec, Params... params) {
        return execute(exec, params);
    }

    /**
     * 処理の状態を取得する
     *
     * @return 処理の状態
     */
    public Status getStatus() {
        return this.status;
    }

    /**
     * 処理がキャンセルされたかを取得する
     *
     * @return <code>true</code>:処理がキャンセルされている
     */
    public boolean isCancelled() {
        return (this.status == Status.Cancelling || this.status == Status.Cancelled);
    }

    /**
     * バックグランドの処理
     * <p>
     * このメソッドの処理で時間のかかる処理は実行しないか、
     * 定期的に{@link #publishProgress publishProgress(Progress...)}を呼び出すこと。
     * </p>
     *
     * @param params 実行パラメータ
     * @return バックグラウンドの実行結果
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * バックグランドの重い処理の前に呼び出される
     * <p>メインスレッドで動作する</p>
     */
    protected void onPreExecute() {
    }

    /**
     * バックグランドの進行状態を{@link #onProgressUpdate(Progress...)}に通知する
     * <p>UIスレッド動作で定期的に呼び出す場合にはこのメソッドを利用すること。</p>
     *
     * @param values 進捗状況
     */
    protected void publishProgress(final Progress... values) {
        // Progress is posted to the main thread, not delivered inline. Values that arrive after
        // cancel or completion are therefore dropped by dispatchProgress.
        staticMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchProgress(values);
            }
        });
    }

    /**
     * バックグランドの処理を停止する
     */
    public void cancel() {
        // Only a Running task can be cancelled; on a Pending, Finished or already cancelling task
        // this does nothing.
        if (this.status == Status.Running) {
            this.status = Status.Cancelling;

            // If the executor drops the Runnable before it starts, doInBackground never runs and
            // no result is posted. If the work is already running, its result still arrives, and
            // dispatchResult marks the task Cancelled without calling onPostExecute.
            this.executor.cancel(this.runnable);

            // onCancelled is posted at once, whether or not the background work has stopped.
            staticMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchCancelled();
                }
            });
        }
    }

    /**
     * {@link #publishProgress(Progress...)} の呼び出しに応じて知らされる
     * <p>UIスレッド動作で定期的に呼び出す場合にはこのメソッドを利用すること。</p>
     *
     * @param values 進捗状況
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * バックグランドの処理完了状態で呼び出される
     *
     * @param result バックグラウンドの実行結果
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * タスクの処理がキャンセルされた場合に呼び出される
     */
    protected void onCancelled() {
    }

    //****************************************
    // インターナル
    //****************************************

    private SimpleAsyncTask<Params, Progress, Result> execute(AsyncExecutor exec, Params[] params) {
        // A task can start only once; a second execute, or an execute after cancel, throws
        // IllegalStateException.
        if (this.status != Status.Pending) {
            throw new IllegalStateException();
        }

        // Runs on the caller's thread before the status changes, so if it throws, the task stays
        // Pending and nothing is queued.
        onPreExecute();

        this.status = Status.Running;
        this.executor = exec;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                SimpleAsyncTask.this.run(params);
            }
        };
        this.executor.execute(this.runnable);
        return this;
    }

    private void run(Params[] params) {
        // Runs on the executor thread. If doInBackground throws, the post below is skipped and no
        // result callback is delivered.
        final Result result = doInBackground(params);

        // 実行結果の通知はメインスレッドに切り替えてから行う
        staticMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchResult(result);
            }
        });
    }

    /**
     * Clearing runnable and executor releases them once the work is done. A task still Running
     * finishes normally; one that is Cancelling becomes Cancelled without onPostExecute.
     */
    private void dispatchResult(Result result) {
        this.runnable = null;
        this.executor = null;

        if (this.status == Status.Running) {
            this.status = Status.Finished;
            onPostExecute(result);
        } else {
            this.status = Status.Cancelled;
        }
    }

    private void dispatchProgress(Progress[] values) {
        if (this.status == Status.Running) {
            onProgressUpdate(values);
        }
    }

    private void dispatchCancelled() {
        this.onCancelled();
    }
}
