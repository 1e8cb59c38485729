/*
 * Runs wallpaper downloads one by one on a single background thread and reports each result on the
 * main thread. Callers queue a WallpaperTask with putTask. The worker takes tasks in order, runs
 * WallpaperTask.download, and passes the finished task to a main-looper Handler, which posts a
 * WallpaperDownloadedEvent on the Bus. recovery queues a download again for a bookshelf at most
 * once per 24 hours for each sync id.
 */
package jp.co.sydatra.base.ebook.view.library.wallpaper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.library.appbar.LibraryBookshelfMenuPopup;

public class WallpaperDownloader {
    private static LinkedBlockingQueue<WallpaperTask> sWallpaperQueue = new LinkedBlockingQueue<>();
    private static Handler sHandler;

    static {
        sWallpaperQueue = new LinkedBlockingQueue<>();
        // The worker thread is started once, when the class is first used, and loops for the life
        // of the process.
        Thread mThread = new Thread(new DownloadWorker());
        mThread.start();
        sHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.obj instanceof WallpaperTask) {
                    WallpaperTask task = (WallpaperTask) message.obj;
                    Bus.getInstance().post(new LibraryBookshelfMenuPopup.WallpaperDownloadedEvent(task.bookShelfId,
                            task.isSmartBookshelf, task.data, task.isSynchronized, task.result));
                }
            }
        };
    }

    /**
     * The queue has no capacity bound, so offer always accepts the task without blocking.
     */
    public static void putTask(WallpaperTask task) {
        sWallpaperQueue.offer(task);
    }

    public static void recovery(int backgroundType, int bookShelfId, boolean isSmartBookshelf, String bsSyncId,
                                BookShelfBackgroundData data) {
        // Server wallpapers are always queued. Dropbox wallpapers are queued only while Dropbox is
        // logged in. The recovery time is stamped either way, so a skipped Dropbox case also waits
        // a full day.
        if (isRecover(bsSyncId)) {
            if (backgroundType == MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_SERVER.getValue()) {
                putTask(new WallpaperTask(bookShelfId, isSmartBookshelf, bsSyncId, data, true));
            } else if (backgroundType == MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_DROPBOX.getValue()) {
                final Application app = Application.getApplication();
                if (app.isDropboxLogin()) {
                    putTask(new WallpaperTask(bookShelfId, isSmartBookshelf, bsSyncId, data, true));
                }
            }
            setRecover(bsSyncId);
        }
    }

    /**
     * True once 86400000 ms, which is 24 hours, have passed since the stamp. A stamp at time T
     * first allows recovery at T + 86400000.
     */
    public static boolean isRecover(String bookShelfSyncId) {
        long backgroundRecoverDate = PropertyUtil.getWallpaperRecoveryDate(bookShelfSyncId);
        // retry at most once a day
        return (System.currentTimeMillis() >= (backgroundRecoverDate + 86400000L));
    }

    public static void setRecover(String bookShelfSyncId) {
        PropertyUtil.setWallpaperRecoveryDate(System.currentTimeMillis(), bookShelfSyncId);
    }

    private static class DownloadWorker implements Runnable {
        @Override
        public void run() {
            for (; ; ) {
                WallpaperTask task = null;
                try {
                    // take blocks until a task arrives. An interrupt or other exception just
                    // restarts the wait.
                    task = sWallpaperQueue.take();
                } catch (Exception e) {
                    // ignore
                    continue;
                }

                // download may return a new task object, so the result is reassigned before it is
                // posted.
                task = WallpaperTask.download(task);

                Message msg = new Message();
                msg.obj = task;
                // The message goes to the main-looper Handler, so Bus subscribers get the event on
                // the UI thread.
                sHandler.sendMessage(msg);
            }
        }
    }
}
