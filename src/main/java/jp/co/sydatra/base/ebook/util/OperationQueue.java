package jp.co.sydatra.base.ebook.util;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * 非同期処理キュー。<br>
 * <br>
 * ＜特長＞<br>
 * <li>非同期処理を Task に集約し、処理後のコールバック処理を Callback に集約</li>
 * <li>キューからバックグランドで直列実行</li>
 * 同じキューを使う複数の非同期処理は Single Thread を共有して直列に実行されます<br>
 * 仕掛品がなく保持時間を超えるとスレッドは破棄されます<br>
 * <li>キャンセル可能</li>
 * キュー上で実行待ちの Task はキャンセルが可能（実行中の Task は中断しないが、コールバックは呼ばれない）<br>
 * <li>Callback はデフォルトでメインスレッドで実行</li>
 * <li>スレッドの Priority を設定可能</li>
 */
public class OperationQueue {

    /**
     * タスクの処理結果をコールバックするためのインターフェース
     *
     * @param <Result> 処理結果の型
     */
    public interface Callback<Result> {
        void onCallback(Result result);
    }

    /**
     * タスクの実行とコールバックを担うインターフェース
     *
     * @param <Result> 処理結果の型
     * @param <Param>  オペレーションに引き渡す型
     */
    public interface Task<Result, Param> {
        Result onAsyncTask(Param param);
    }

    /**
     * 非同期処理のキャンセル機能を提供
     */
    public interface TaskController {
        void cancel();
    }

    // 待ち行列
    private final LinkedList<Runnable> queue = new LinkedList<>();

    // スレッド名
    private final String name;

    // スレッド保持時間 (ミリ秒)
    private final int keepAliveMillis;

    // スレッドのプライオリティ
    private final int priority;

    // キュー名のデフォルト値
    public static final String staticDefaultName = "OperationQueue";

    // スレッド保持時間のデフォルト値 (ミリ秒)
    public static final int staticDefaultKeepAliveMillis = 1000;

    public static final int staticDefaultPriority = android.os.Process.THREAD_PRIORITY_DEFAULT;

    /**
     * キュー名、スレッド保持時間はデフォルト値で作成
     */
    public OperationQueue() {
        this(staticDefaultName);
    }

    /**
     * スレッド保持時間はデフォルト値で作成
     *
     * @param name キューの名前
     */
    public OperationQueue(String name) {
        this(name, staticDefaultKeepAliveMillis, staticDefaultPriority);
    }

    /**
     * コンストラクタ
     *
     * @param name            キューの名前
     * @param keepAliveMillis 仕掛品がなくこの時間を超えたらスレッドを破棄 (ミリ秒)
     */
    public OperationQueue(String name, int keepAliveMillis) {
        this(name, keepAliveMillis, staticDefaultPriority);
    }

    /**
     * コンストラクタ
     *
     * @param name            キューの名前
     * @param keepAliveMillis 仕掛品がなくこの時間を超えたらスレッドを破棄 (ミリ秒)
     * @param priority        プライオリティ
     */
    public OperationQueue(String name, int keepAliveMillis, int priority) {
        this.name = name;
        this.keepAliveMillis = keepAliveMillis;
        this.priority = priority;
    }

    /**
     * キューに処理を追加する<br>
     * コールバック処理はメインスレッドのイベントループで実行されます<br>
     *
     * @param task     処理を実行するタスク
     * @param param    処理に使うデータ
     * @param callback コールバック (メインスレッド)
     * @param <Result> 処理結果の型
     * @param <Param>  処理に使うデータ
     */
    public <Result, Param> TaskController execute(Task<Result, Param> task, Param param, Callback<Result> callback) {
        // コールバックはメインスレッドの Handler で実行
        return execute(task, param, callback, staticMainHandler);
    }

    /**
     * キューに処理を追加する<br>
     * コールバック処理については明示的に Handler を指定<br>
     *
     * @param task            処理を実行するタスク
     * @param param           処理に使うデータ
     * @param callback        コールバック
     * @param callbackHandler コールバックを実行する Handler
     * @param <Result>        処理結果の型
     * @param <Param>         処理に使うデータ
     */
    public <Result, Param> TaskController execute(final Task<Result, Param> task, final Param param, final Callback<Result> callback, final Handler callbackHandler) {
        // Each call wraps the task in one Runnable that belongs to the returned controller. cancel
        // removes that exact Runnable from the queue and sets the flag. A task already running
        // still finishes, but its callback is skipped.
        return new TaskController() {
            boolean canceled;

            TaskController execute() {
                canceled = false;
                OperationQueue.this.execute(taskRunnable);
                return this;
            }

            public void cancel() {
                canceled = true;
                OperationQueue.this.cancel(taskRunnable);
            }

            // This field initializer runs while the anonymous object is constructed, before the
            // chained execute() call, so taskRunnable is never null when it is queued.
            final Runnable taskRunnable = new Runnable() {
                @Override
                public void run() {
                    final Result result = task.onAsyncTask(param);
                    // The result is posted even after a cancel. The flag is checked on the
                    // handler's thread, so a cancel made before the callback runs still suppresses
                    // it.
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled) callback.onCallback(result);
                        }
                    });
                }
            };
        }.execute();
    }

    private static final Handler staticMainHandler = new Handler(Looper.getMainLooper());

    private Thread thread;

    /**
     * The worker thread is started lazily here and cleared in getNext when idle. Both happen under
     * this monitor, so each queue has at most one worker. An offer can never land after the worker
     * has decided to exit.
     */
    private void execute(Runnable runnable) {
        synchronized (this) {
            if (thread == null) {
                final int threadPriority = priority;
                thread = new Thread(name) {
                    @Override
                    public void run() {
                        // Set from inside the new thread because Process.setThreadPriority applies
                        // to the calling thread.
                        android.os.Process.setThreadPriority(threadPriority);
                        OperationQueue.this.run();
                    }
                };
                thread.start();
            }
            queue.offer(runnable);
            notifyAll();
        }
    }

    /**
     * Returns false once the Runnable has left the queue, that is, when it is running or finished.
     */
    private boolean cancel(Runnable runnable) {
        synchronized (this) {
            return queue.remove(runnable);
        }
    }

    private void run() {
        // Tasks run one at a time in FIFO order until getNext returns null, and then the thread
        // ends.
        for (Runnable runnable; (runnable = getNext()) != null; Thread.yield()) runnable.run();
    }

    private Runnable getNext() {
        synchronized (this) {
            try {
                if (!queue.isEmpty()) return queue.poll();
                // Waits once, for at most keepAliveMillis (default 1000 ms). A wakeup that finds
                // the queue still empty ends the worker. A value of 0 waits until notified.
                wait(keepAliveMillis);
                if (!queue.isEmpty()) return queue.poll();
            } catch (InterruptedException e) {
                // Interrupt 監視していないので打ち切り
            }
            // Cleared under the same lock as the emptiness check, so the next execute sees null
            // and starts a fresh thread.
            thread = null;
            return null;
        }
    }
}
