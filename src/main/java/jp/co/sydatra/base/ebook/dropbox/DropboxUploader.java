/*
 * Android service that uploads local files to Dropbox one at a time on a dedicated worker thread.
 * putTask, called directly or through the binder stub, queues an UploadTask. The worker takes each
 * task, records it in a bounded history queue, streams the file through ProgressInputStream and
 * reports start, progress, finish or error to registered listeners by reflection. A task with a
 * null content path is a stop marker, which onDestroy and setStopReady use to end the worker. When
 * the network stays unreachable, pending tasks are serialized to the cache directory and reloaded
 * later, and abortRequest cancels the running upload through a separate handler thread.
 */
package jp.co.sydatra.base.ebook.dropbox;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.util.NetworkUtil;

public class DropboxUploader extends Service
{
    private static final String THREAD_NAME = "KinoppyDropboxUploader";

    /**
     * Pending tasks in FIFO order. The queue is unbounded, so put does not block, and stop markers
     * share it with real tasks.
     */
    private LinkedBlockingQueue<UploadTask> mOperationQueue = new LinkedBlockingQueue<UploadTask>();
    /**
     * The last 30 tasks taken by the worker, including the running one; saveTask recovers
     * unfinished uploads from it.
     */
    private LinkedBlockingQueue<UploadTask> mResultQueue = new LinkedBlockingQueue<UploadTask>(30);
    private Thread mOperationThread = null;
    /**
     * Set by onDestroy; the next stop marker then ends the worker whatever remains queued.
     */
    private boolean mDoFinish = false;
    /**
     * Set when the worker gave up waiting for the network and returned; the next worker waits for
     * the network with no limit and reloads the saved tasks.
     */
    private boolean mPause = false;
    /**
     * When true, a stop marker ends the worker only if the queue is empty at that moment.
     */
    private boolean mStopReady = false;

    /**
     * sendEvent walks this set on the worker thread to notify each listener.
     */
    private Set<DropboxUploaderListener> mListeners = new HashSet<DropboxUploaderListener>();
    /**
     * Used by abortRequest to cancel an upload off the worker thread; setStopReady quits its
     * looper.
     */
    private Handler mHandler;

    /**
     * Non-null while an upload is open; cancel, existUploadTask and abortRequest read it from
     * other threads.
     */
    private UploadUploader mCurrentUploader = null;
    private UploadTask mCurrentTask = null;


    /**
     * The handler thread starts at construction, before onCreate, and only setStopReady quits it.
     */
    public DropboxUploader()
    {
        HandlerThread handlerThread = new HandlerThread("dropboxUploader", Process.THREAD_PRIORITY_DEFAULT);
        handlerThread.start();

        mHandler = new Handler(handlerThread.getLooper());
    }

    public void addUploaderListener(DropboxUploaderListener l)
    {
        if (!mListeners.contains(l))
        {
            mListeners.add(l);
        }
    }

    public void removeUploaderListener(DropboxUploaderListener l)
    {
        mListeners.remove(l);
    }

    /**
     * タスク登録
     */
    public String putTask(int bookId, String dirPath, String contentPath)
    {
        // Makes sure a worker is running, reloading saved tasks if a new one starts, before the
        // task is queued.
        startOperationThread();

        UploadTask task = new UploadTask();
        task.setBookId(bookId);
        task.setDirPath(dirPath);
        task.setContentPath(contentPath);
        // The random id returned to the caller names this task; null is returned if queuing was
        // interrupted.
        String taskId = UUID.randomUUID().toString();
        task.setTaskId(taskId);

        try
        {
            mOperationQueue.put(task);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            taskId = null;
        }

        return taskId;
    }

    /**
     * 処理中または、待機中のダウンロードタスクを調べる。
     *
     * @return true：ダウンロードタスクあり、false：ダウンロードタスクなし
     */
    public boolean hasTask(int bookId)
    {
        // Checks queued tasks first, then the running one; any match on the book id counts.
        Iterator<UploadTask> iter = mOperationQueue.iterator();
        while(iter.hasNext())
        {
            UploadTask entry = iter.next();
            if (entry.getBookId() == bookId)
            {
                return true;
            }
        }
        if (mCurrentTask != null)
        {
            if (mCurrentTask.getBookId() == bookId)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    /**
     * タスクをキャンセルする。
     */
    public void cancelAll()
    {
        // Pending tasks are dropped and the running upload is aborted asynchronously on the
        // handler thread.
        mOperationQueue.clear();
        abortRequest();
    }

    public void cancel(int bookId)
    {
        // The running task matches only while both current fields are set. Listeners get
        // finishUpload right away, before the posted abort has run.
        if ((mCurrentTask != null) && (mCurrentUploader != null))
        {
            if (mCurrentTask.getBookId() == bookId)
            {
                abortRequest();
                sendEvent("finishUpload", mCurrentTask,
                        UploadTask.class);
                mCurrentTask = null;
                return;
            }
        }

            // Otherwise the first queued task with this book id is removed; any later tasks for
            // the same book stay queued.
            Object[] tasks = mOperationQueue.toArray();
            if (tasks != null)
            {
                for (int i = 0; i < tasks.length; i++)
                {
                    UploadTask task = (UploadTask)tasks[i];
                    if (task.getBookId() == bookId)
                    {
                        mOperationQueue.remove(task);
                        return;
                    }
                }
            }
    }

    public boolean existUploadTask()
    {
        // True while anything is queued, stop markers included, or an uploader is open.
        if(mOperationQueue.size() > 0 )
        {
            return true;
        }else
        {
            return  (mCurrentUploader != null )?true:false;
        }
    }

    public void setStopReady(boolean stopReady)
    {
        mStopReady = stopReady;

        // A helper thread polls up to 10 times, a second apart, for the queue to drain. Once it is
        // empty, it queues a stop marker if the worker is alive, waits for the worker to end,
        // quits the handler looper and stops the service. If the queue never empties within those
        // tries, nothing is stopped.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final int TIMEOUT_LIMIT = 10; // タイムアウト回数
                int cnt = 0;
                while (cnt < TIMEOUT_LIMIT)
                {
                    try
                    {
                        if (mOperationQueue.isEmpty())
                        {
                            if (mOperationThread.isAlive())
                            {
                                // Wakes a worker blocked in take so it reads the marker together
                                // with mStopReady.
                                UploadTask task = new UploadTask();
                                task.setContentPath(null);
                                mOperationQueue.put(task);
                            }
                            // Polls every 500 ms with no time limit.
                            while (mOperationThread.isAlive())
                            {
                                Thread.sleep(500);
                            }
                            mOperationThread = null;
                            mHandler.getLooper().quit();
                            mHandler = null;
                            stopSelf();
                            break;
                        }
                        else
                        {
                            Thread.sleep(1000);
                        }
                    }catch(Exception e)
                    {

                    }
                    ++cnt;
                }
            }
        }).start();
    }

    /**
     * The abort runs on the handler thread, not the caller's thread, and is skipped once
     * setStopReady has cleared mHandler.
     */
    private void abortRequest()
    {
        if (mHandler != null)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mCurrentUploader != null)
                    {
                        mCurrentUploader.abort();
                        mCurrentUploader = null;
                    }
                }
            });
        }
    }

    @Override
    public void onCreate()
    {
        // スレッドを作る
        if (((mOperationThread != null) && !mOperationThread.isAlive()) || (mOperationThread == null))
        {
            mOperationThread = new Thread(null, mOparationQueueThread, THREAD_NAME);
            mOperationThread.start();
        }

        // The worker may already be blocked in take; it picks up the restored tasks as they are
        // added.
        loadTask();
    }


    @Override
    public void onDestroy()
    {
        // The marker is appended, so tasks ahead of it are still uploaded before the worker reads
        // it and exits because mDoFinish is set.
        mDoFinish = true;
        UploadTask stopTask = new UploadTask();
        stopTask.setContentPath(null);
        mOperationQueue.offer(stopTask);

        try
        {
            // スレッドが停止するまで待つ，半永久的に
            if (mOperationThread != null)
            {
                // Blocks the calling thread with no timeout until the worker exits.
                while (mOperationThread.isAlive())
                {
                    Thread.sleep(500);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // スレッドを作る
        startOperationThread();

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }


    /**
     * アップローダー操作スレッド
     *
     */
    private final Runnable mOparationQueueThread = new Runnable()
    {
        @Override
        public void run()
        {
            // Counts one-second waits for the network during this run of the worker and is not
            // reset within the run, so the eleventh failed check ends it.
            final int TIMEOUT_LIMIT = 10; // タイムアウト回数
            int cnt = 0;

            while (true)
            {
                try
                {
                    // Normal mode: if the host stays unreachable too long, pending tasks are saved
                    // to file, mPause is set and this worker returns; the next
                    // startOperationThread starts a fresh one.
                    if (!mPause)
                    {
                        while (!NetworkUtil.canReachHost())
                        {
                            Thread.sleep(1000);
                            cnt++;
                            if (cnt > TIMEOUT_LIMIT)
                            {
                                saveTask();
                                mPause = true;
                                return;
                            }
                        }
                    }
                    else
                    {
                        // Paused mode: waits for the network with no limit, then restores saved
                        // tasks ahead of those already queued.
                        while (!NetworkUtil.canReachHost())
                        {
                            Thread.sleep(1000);
                        }
                        loadTask();
                        mPause = false;
                    }

                    // タスクの取得
                    UploadTask task = mOperationQueue.take();

                    // キューサイズチェック
                    if (mResultQueue.remainingCapacity() == 0)
                    {
                        // Drops the oldest history entry so the put below never blocks on the 30
                        // slots.
                        mResultQueue.take();
                    }
                    mResultQueue.put(task);

                    // A stop marker ends the loop only when a stop was requested and nothing
                    // remains queued, or when the service is being destroyed; otherwise it is
                    // ignored.
                    if ((task == null) || (task.getContentPath() == null))
                    {
                        if (((mOperationQueue.isEmpty() && (mStopReady))) || mDoFinish)
                        {
                            break;
                        }
                    }
                    else
                    {
                        // upload catches Dropbox and IO errors itself; any other exception reaches
                        // the catch below and the loop continues with the next task.
                        upload(task);

                        if (mOperationQueue.isEmpty())
                        {
                            // アップロードservice用 このキューが空のときに自分を削除するためのイベント
                            Intent intent = new Intent("stopdropboxuploader");
                            // Sent synchronously, so the receivers run on this worker thread
                            // before the next take.
                            LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(intent);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Binder interface for other components; each method delegates to the service method of the
     * same name.
     */
    private final IBinder mBinder = new IDropboxUploader.Stub()
    {
        // Maps each remote listener to its local adapter so removeUploaderListener can find the
        // adapter to unregister.
        private final HashMap<IDropboxUploaderListener, DropboxUploaderListener> listeners = new HashMap<IDropboxUploaderListener, DropboxUploaderListener>();

        @Override
        public String putTask(int bookId, String dirPath, String contentPath)
                throws RemoteException
        {
            return DropboxUploader.this.putTask(bookId, dirPath, contentPath);
        }

        @Override
        public void cancelAll() throws RemoteException
        {
            DropboxUploader.this.cancelAll();
        }

        @Override
        public void cancel(int bookId) throws RemoteException
        {
            DropboxUploader.this.cancel(bookId);
        }

        @Override
        public boolean hasTask(int bookId) throws RemoteException
        {
            return DropboxUploader.this.hasTask(bookId);
        }

        @Override
        public boolean existUploadTask() throws RemoteException
        {
            return DropboxUploader.this.existUploadTask();
        }

        @Override
        public void addUploaderListener(final IDropboxUploaderListener l) throws RemoteException
        {
            // Adapter that forwards each event to the remote listener without the UploaderEvent; a
            // RemoteException, for example from a dead client, is ignored.
            DropboxUploaderListener listener = new DropboxUploaderListener()
            {
                @Override
                public void uploading(UploadTask task, UploaderEvent event)
                {
                    try
                    {
                        l.uploading(task);
                    }
                    catch (RemoteException e)
                    {
                    }
                }

                @Override
                public void startUpload(UploadTask task, UploaderEvent event)
                {
                    try
                    {
                        l.startUpload(task);
                    }
                    catch (RemoteException e)
                    {
                    }
                }

                @Override
                public void finishUpload(UploadTask task, UploaderEvent event)
                {
                    try
                    {
                        l.finishUpload(task);
                    }
                    catch (RemoteException e)
                    {
                    }
                }

                @Override
                public void errorUpload(UploadTask task,
                        UploaderEvent event)
                {
                    try
                    {
                        l.errorUpload(task);
                    }
                    catch (RemoteException e)
                    {
                    }
                }
            };

            listeners.put(l, listener);
            DropboxUploader.this.addUploaderListener(listener);
        }

        @Override
        public void removeUploaderListener(IDropboxUploaderListener l) throws RemoteException
        {
            // A listener that was never added is ignored.
            DropboxUploaderListener listener = listeners.get(l);
            if (listener != null)
            {
                DropboxUploader.this.removeUploaderListener(listener);
            }
        }

        @Override
        public void setStopReady(boolean stopReady) throws RemoteException
        {
            DropboxUploader.this.setStopReady(stopReady);
        }
    };


    private void startOperationThread()
    {
        // Same test as in onCreate, but here saved tasks are loaded only when a new worker is
        // started.
        if (((mOperationThread != null) && !mOperationThread.isAlive()) || (mOperationThread == null))
        {
            mOperationThread = new Thread(null, mOparationQueueThread, THREAD_NAME);
            mOperationThread.start();
            loadTask();
        }
    }


    /**
     * Name of the file in the app cache directory that holds tasks saved while the network was
     * unreachable.
     */
    private static final String SAVE_FILE_NAME = "dropbox_upload_task";

    /**
     * The saved tasks are put in the queue and the tasks already queued are appended, so saved ones
     * run first; the file is deleted so they load only once. A missing or unreadable file leaves
     * the queue as it was.
     */
    private void loadTask()
    {
        try
        {
            File file = new File(Application.getContext().getCacheDir(), SAVE_FILE_NAME);
            if (file.exists())
            {
                // readObject must return the LinkedBlockingQueue written by saveTask; any other
                // content throws and is only logged.
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                @SuppressWarnings("unchecked")
                LinkedBlockingQueue<UploadTask> queue = (LinkedBlockingQueue<UploadTask>) ois.readObject();

                LinkedBlockingQueue<UploadTask> listedQueue = new LinkedBlockingQueue<UploadTask>();
                mOperationQueue.drainTo(listedQueue); // 現在予約されているキューを退避しておく
                mOperationQueue.addAll(queue);
                mOperationQueue.addAll(listedQueue); // 予約されているタスクも追加
                file.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void saveTask()
    {
        try
        {
            LinkedBlockingQueue<UploadTask> queue = new LinkedBlockingQueue<UploadTask>();

            // Tasks in the history whose sent bytes are below their total count as unfinished and
            // are moved out of it; everything still queued is appended after them.
            Object[] tasks = mResultQueue.toArray();
            if (tasks != null)
            {
                for (int i = 0; i < tasks.length; i++)
                {
                    UploadTask task = (UploadTask)tasks[i];
                    if (task.getSentSize() < task.getTotalSize())
                    {
                        queue.put(task);
                        mResultQueue.remove(task);
                    }
                }
            }
            queue.addAll(mOperationQueue);

            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(Application.getContext().getCacheDir(), SAVE_FILE_NAME)));
            oos.writeObject(queue);
            oos.close();

            // Queued tasks are removed only after the file has been written, so a failed write
            // leaves them queued.
            mOperationQueue.removeAll(queue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param methodName 呼び出したいメソッド名
     * @param task UploaderTaskクラス
     * @param clazz UploaderTaskクラス
     */
    private void sendEvent(String methodName,
            UploadTask task, Class<?> clazz)
    {
        // One event object is shared by every listener for this call.
        UploaderEvent event = new UploaderEvent(this);

        try
        {
            for (DropboxUploaderListener listener : mListeners)
            {
                // Looks up the listener method by name and the parameter types (clazz,
                // UploaderEvent) and invokes it; an exception stops delivery to the remaining
                // listeners.
                listener.getClass().getMethod(methodName, clazz, UploaderEvent.class)
                .invoke(listener, task, event);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void upload(final UploadTask task)
    {
        try
        {
            FileInputStream fis = null;
            File file = new File(task.getContentPath());
            // Remote path is the task's folder plus the local file name: folder /books and file
            // /sdcard/a.epub give /books/a.epub.
            String url = String.format("%s/%s", task.getDirPath(), file.getName());

            ProgressInputStream progIs = null;
            fis = new FileInputStream(file);
            progIs = new ProgressInputStream(fis, new ProgressInputStreamListener()
            {
                @Override
                public void onProgressChanged(long size)
                {
                    task.setSentSize(size);
                    sendEvent("uploading", task,
                            UploadTask.class);
                }
            });
            // OVERWRITE replaces any file at that path. The uploader is stored before streaming so
            // cancel and abortRequest can reach it.
            mCurrentUploader = DropboxClient.getClient().files().uploadBuilder(url).withMode(WriteMode.OVERWRITE).start();
            if (mCurrentUploader != null)
            {
                // The total size is set before any progress event, so listeners have both sizes
                // from the first uploading call.
                task.setTotalSize(file.length());
                mCurrentTask = task;
                sendEvent("startUpload", task,
                        UploadTask.class);

                // Blocks the worker until the whole stream has been sent.
                mCurrentUploader.uploadAndFinish(progIs);
            }
            // Still set means no abort cleared it during the transfer; the book's download URL is
            // then recorded as "db:" plus the remote path, e.g. db:/books/a.epub.
            if(mCurrentUploader != null)
            {
                NativeMethod4Library.instance.updateDownloadUrl(task.getBookId(), String.format("db:%s", url), true, null);
                sendEvent("finishUpload", task,
                        UploadTask.class);
                mCurrentUploader.close();
                mCurrentUploader = null;
                mCurrentTask = null;
            }
        }
        catch(DbxException e)
        {
            // Both error kinds set a code on the task and send errorUpload; the task is not queued
            // again.
            task.setErrorCode(UploadTask.RESULT_ERROR_DROPBOX);
            sendEvent("errorUpload", task,
                    UploadTask.class);
        }
        catch(IOException e)
        {
            task.setErrorCode(UploadTask.RESULT_ERROR_IO);
            sendEvent("errorUpload", task,
                    UploadTask.class);
        }
        finally
        {
            // Closes any uploader an error left open and clears the current task on every path.
            UploadUploader uploader = mCurrentUploader;
            if (uploader != null)
            {
                uploader.close();
                mCurrentUploader = null;
            }
            mCurrentTask = null;
        }
    }

    /**
     * Wraps the file stream and reports the running byte count after every read, including the
     * end-of-stream read, which reports the unchanged total.
     */
    private class ProgressInputStream extends InputStream
    {
        private InputStream mStream;
        private long mOffset = 0;
        private ProgressInputStreamListener mListener;

        private ProgressInputStream(InputStream is, ProgressInputStreamListener listener)
        {
            mStream = is;
            mListener = listener;
        }

        @Override
        public int read() throws IOException
        {
            int state = mStream.read();
            // 1バイト読めた場合のみ進捗に加算
            if (state >= 0)
            {
                mOffset++;
            }
            mListener.onProgressChanged(mOffset);
            return state;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            int state = mStream.read(buffer, offset, length);
            // 終端(-1)は進捗に加算しない
            if (state > 0)
            {
                mOffset += state;
            }
            mListener.onProgressChanged(mOffset);

            return state;
        }
    }

    private static interface ProgressInputStreamListener
    {
        public void onProgressChanged(long procSize);
    }
}
