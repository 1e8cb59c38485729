/*
 * Runs an Android service that downloads book files and cover thumbnails and records their
 * progress in the book database. putTask saves each request as a serialized file in the cache
 * directory, then puts it on the main queue (book files) or the sub queue (thumbnails and other
 * types). One worker thread drains each queue, calling doDownload over OkHttp, or
 * doDownloadFromDropbox for urls starting with db; these stream the body to disk, update DB status
 * and raise events. sendEvent passes those events to in-process listeners, to remote listeners
 * wrapped by the AIDL stub, and, for main tasks, to a progress notification. The cancel methods
 * remove queued tasks and flag a running task with the cancel status, which the read loops check
 * after each chunk. Losing the network pauses the workers and a network callback restarts them;
 * setStopReady and preStopService end them with empty-url sentinel tasks.
 */
package jp.co.sydatra.base.ebook.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.dropbox.DropboxClient;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.license.LicenseManager;
import jp.co.sydatra.base.ebook.license.LicenseParam;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.DownloadService;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.ContentProviderWrapper;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PlainCoverThumbnailer;
import jp.co.sydatra.base.ebook.util.ReadonUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.util.ThumbnailUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The service object is shared by the two worker threads, binder threads and the main thread. The
 * queues are thread-safe LinkedBlockingQueues, while the flags below are plain fields read and
 * written from several threads without locking.
 */
public class HttpDownloader extends Service {
    /**
     * Upper bound for putTask's retry loop. The loop repeats only after an SQLiteException, with a
     * 500 ms pause, so a locked database delays the caller by up to about 5 seconds (10 × 500 ms)
     * before the task id is returned anyway.
     */
    public static final int DL_RETRY_COUNT = 10;
	/**
	 * download type(main)
	 */
	public final static int DL_TYPE_MAIN = 1;
	/**
	 * download type(thumbnail)
	 */
	public final static int DL_TYPE_THUMBNAIL = 2;
	/**
	 * download type(other)
	 */
	public final static int DL_TYPE_OTHER = 3;
	/**
	 * download type(rethumbnail)
	 */
	public final static int DL_TYPE_RETHUMBNAIL = 4;

	/**
	 * Notification id for the single ongoing progress notification; showNotification cancels it
	 * when a download stops, fails or completes.
	 */
	public static final int NOTIFICATION_DOWNLOADING = 100;
	/**
	 * Notification id for download error notices, so a newer error replaces the previous one;
	 * completion notices use the book id instead.
	 */
	public static final int NOTIFICATION_COMPLETED = 101;

	/**
	 * Binder that hands in-process callers the service object itself; onBind returns mBinder, the
	 * AIDL stub, so bound clients reach the service through that interface.
	 */
	public class LocalBinder extends Binder {
		public HttpDownloader getService() {
			return HttpDownloader.this;
		}
	}
	private class DownloadQueue extends LinkedBlockingQueue<DownloadTask> {
		private static final long serialVersionUID = 1L;
	}
	/**
	 * Pending book-file tasks, drained in order by mainQueueThread. putTask and the failure
	 * fallback move a task to the head by copying the contents, clearing the queue, then putting
	 * the task followed by the copy.
	 */
	private LinkedBlockingQueue<DownloadTask> dlMainQueue  = new LinkedBlockingQueue<>();
	/**
	 * Pending thumbnail and other tasks, drained by subQueueThread; an item with a null url is a
	 * sentinel that only wakes the thread.
	 */
	private LinkedBlockingQueue<DownloadTask> dlSubQueue  = new LinkedBlockingQueue<>();
	/**
	 * Main tasks already taken by the worker, kept so the cancel methods can find the running task
	 * and flag it. It uses the default capacity of Integer.MAX_VALUE, so the eviction in the
	 * worker loop runs only after that many entries.
	 */
	private LinkedBlockingQueue<DownloadTask> resultQueue  = new LinkedBlockingQueue<>();
	/**
	 * Sub tasks already taken by subQueueThread; isSubDuplicate and cancelSub scan it alongside
	 * dlSubQueue.
	 */
	private LinkedBlockingQueue<DownloadTask> subResultQueue  = new LinkedBlockingQueue<>();
	/**
	 * Worker threads. onStartCommand, putTask and the network receiver each replace a worker that
	 * is null or no longer alive.
	 */
	private Thread dlMainThread = null;
	private Thread dlSubThread = null;
	/**
	 * Set by preStopService. A worker that takes a sentinel task exits when this is set, whether
	 * or not its queue is empty.
	 */
	private boolean doFinish = false;
	/**
	 * Set by a worker after about 190 seconds without reaching the host. While it is set, the main
	 * worker skips its reachability check. NetworkEventReciever restarts the workers and reloads
	 * persisted tasks before clearing it.
	 */
	private boolean pause = false;
	/**
	 * Set by cancelAll and cancelSub, and cleared by subQueueThread before each task. While it is
	 * set, processSubDownload skips writing the thumbnail path, size and revision flags for the
	 * task it is running.
	 */
	private boolean doThumbCancel = false;
	/**
	 * True while mainQueueThread processes a task with a url; existDownloadTask and
	 * getMainTaskCount count it as one more task.
	 */
	private boolean mainDownloading = false;
	/**
	 * When true, a worker that takes a sentinel task from an empty queue exits. setStopReady sets
	 * it and every putTask clears it.
	 */
	private boolean stopReady = false;
	/**
	 * Compared against zero by isSubDownloading and by the idle check in mainQueueThread; only
	 * isSubDownloading reads it under the service lock.
	 */
	private int subDownloading=0;
	private int notificationInterval=0;
	/**
	 * Action of the private broadcast that the connectivity callback sends and
	 * NetworkEventReciever listens for. This turns callback events into receiver calls on the main
	 * thread.
	 */
	private static final String MY_CONNECTIVITY_CHANGE = "jp.co.sydatra.CONNECTIVITY_CHANGE";
	/**
	 * Whether the progress notification is posted, so showNotification can cancel it once the user
	 * turns download notifications off.
	 */
	private boolean downloadingNotification = false;
	/**
	 * Whether a completion or error notice has been posted; showNotification only sets and resets
	 * it.
	 */
	private boolean completeNotification = false;
	 /**
	  * Read from the library_download_status preference (default true) each time putTask queues a
	  * main task. Until then it is false, so showNotification posts nothing.
	  */
	 private boolean doNotification;

	/**
	 * Marks that processMainDownload has already started the early license save for the current
	 * download, once 10 KB has arrived.
	 */
	private boolean saveLicenseKeyBool = false;
	/**
	 * Outcome of the latest saveLicenseKey call, written from background threads.
	 * processMainDownload starts another save after the transfer when it is false.
	 */
	private boolean saveLicenseResult = false;
    /**
     * Lock state of the secret library, refreshed by putTask for main tasks; while it is true,
     * error notifications are not shown.
     */
    private boolean libraryLocked;
	/**
	 * Kept so onDestroy can unregister the receiver registered in onCreate.
	 */
	private NetworkEventReciever mNetworkReceiver;
	/**
	 * Kept so onDestroy can unregister the callback registered in connectStatus.
	 */
	private ConnectivityManager.NetworkCallback mNetworkCallback;

	/** downloader listener */
	private Set<HttpDownloaderListener> listeners = new HashSet<HttpDownloaderListener>();

	/**
	 * is subdownloading status.
	 * @return subdownloading status
	 */
	public boolean isSubDownloading() {
		// Reads the counter under the service lock, the same monitor that sendEvent and the
		// listener methods use.
		synchronized(this) {
			if( subDownloading > 0 ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * add downloader listener.
	 * @param listener downloader listener
	 */
	public void addDownloaderListener(HttpDownloaderListener listener) {
		// Synchronizing on the service means a listener added during a sendEvent dispatch waits
		// until that dispatch ends, so the set is not modified while it is being iterated.
		synchronized(this) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * remove downloader listener.
	 * @param listener downloader listener
	 */
	public void removeDownloaderListener(HttpDownloaderListener listener) {
		// Takes the same lock as sendEvent, so a removal cannot disturb a dispatch in progress;
		// removing an unknown listener does nothing.
		synchronized(this) {
			listeners.remove(listener);
		}
	}

	/**
	 * call downloader event.
	 * @param event event
	 * @param task task
	 */
	private void sendEvent(HttpDownloaderListener.Event event, DownloadTask task){
		// Every event for a main task refreshes the notification first, including ADD_TASK and
		// each DOWNLOADING chunk; this runs outside the lock, on the calling thread.
		if(task.getType() ==  DL_TYPE_MAIN) {
			showNotification(task);
		}
		// Listeners run on the thread that raised the event, usually a worker thread, while it
		// holds the service lock. One DownloaderEvent is shared by all listeners of this dispatch.
		synchronized (this) {
			DownloaderEvent dlevent = new DownloaderEvent(this);
			// An exception from any listener ends the loop for this event, so listeners after it
			// in the set miss the event. The exception is only printed and the download continues.
			try {
				switch (event) {
				case START:
					for (HttpDownloaderListener l : listeners) {
						l.startDownload(task, dlevent);
					}
					break;
				case DOWNLOADING:
					for (HttpDownloaderListener l : listeners) {
						l.downloading(task, dlevent);
					}
					break;
				case FINISH:
					for (HttpDownloaderListener l : listeners) {
						l.finishDownload(task, dlevent);
					}
					break;
				case ERROR:
					for (HttpDownloaderListener l : listeners) {
						l.errorDownload(task, dlevent);
					}
					break;
				case ADD_TASK:
					for (HttpDownloaderListener l : listeners) {
						l.addDownloadTask(task, dlevent);
					}
					break;
				case CANCEL:
					for (HttpDownloaderListener l : listeners) {
						l.cancelDownload(task, dlevent);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts both workers, then registers the network callback and the receiver it feeds. The
	 * workers begin by checking reachability, so they may already be sleeping before the receiver
	 * is in place.
	 */
	@Override
	public void onCreate() {
		/* main queue thread*/
		dlMainThread = new Thread(null, mainQueueThread, "EbookMainDownloaderService");
		dlMainThread.start();
		/* sub queue thread*/
		dlSubThread = new Thread(null, subQueueThread,"EbookSubDownloaderService");
		dlSubThread.start();
		// BroadcastReceiver
		IntentFilter intentFilter =  new IntentFilter();
		connectStatus();
		intentFilter.addAction(MY_CONNECTIVITY_CHANGE);
		mNetworkReceiver = new NetworkEventReciever();
		// From Android 13 a runtime receiver must declare whether it is exported. It is registered
		// as exported, and connectStatus reaches it with Context.sendBroadcast rather than a local
		// broadcast.
		if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU) {
			this.getApplicationContext().registerReceiver(mNetworkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			this.getApplicationContext().registerReceiver(mNetworkReceiver, intentFilter);
		}
	}

	/**
	 * Class for receiving the network state event.
	 */
	private class NetworkEventReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reachability is checked on the main thread here. An unreachable host only logs; the
			// workers keep their own offline counters.
			if(!NetworkUtil.canReachHost()) {
				Log.e("Store", "Network changed. disconnected.");

			} else {
				// Only a paused downloader is restarted; without pause the workers are still
				// running and nothing needs to be done.
				if(pause) {
					// The main worker ends its thread when it pauses, so it is normally dead here;
					// the sub worker stays blocked in take() and is kept.
					if(dlMainThread == null || (dlMainThread!=null && !dlMainThread.isAlive())) {
						dlMainThread = new  Thread(null, mainQueueThread, "EbookMainDownloaderService");
						dlMainThread.start();
					}
					if(dlSubThread == null || (dlSubThread!=null && !dlSubThread.isAlive())) {
						dlSubThread = new Thread(null, subQueueThread, "EbookSubDownloaderService");
						dlSubThread.start();
					}
					// Both workers cleared their queues when pausing, so the persisted cache files
					// are read back; loadTask does nothing without Wi-Fi.
					loadTask();
				}
				// Cleared only when the host is reachable, whether or not a restart happened.
				pause = false;
			}

		}
	}

	/**
	 * Each start request revives a worker that has ended, for example after a stop or an offline
	 * pause. Tasks are not loaded here, only on bind and on reconnection.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        /* main thread search*/
		if(dlMainThread == null || (dlMainThread!=null && !dlMainThread.isAlive())) {
			dlMainThread = new Thread(null, mainQueueThread,"EbookMainDownloaderService");
			dlMainThread.start();
		}
        /* sub thread search*/
		if(dlSubThread == null || (dlSubThread!=null && !dlSubThread.isAlive())) {
			dlSubThread = new Thread(null, subQueueThread,"EbookSubDownloaderService");
			dlSubThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// The callback is unregistered before the receiver, so it sends no further broadcasts to
		// it; the worker threads are left running.
		if (mNetworkCallback != null) {
			ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				connMgr.unregisterNetworkCallback(mNetworkCallback);
			}
			mNetworkCallback = null;
		}
		if (mNetworkReceiver != null) {
			this.getApplicationContext().unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Loads persisted tasks off the binding thread through AsyncTaskCompat, so queued work
		// resumes for a connecting client; onBind returns at once.
		new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.Sync) {
			@Override
			protected Void doInBackground(Void... params) {
				loadTask();
				return null;
			}
		}.executeParallel();
		// Clients get the AIDL stub, not LocalBinder.
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind instead of onBind when clients bind
		// again.
		return true;
	}

	/**
	 * AIDL face of the service. Each method forwards to the matching service method, and listener
	 * registration wraps remote callbacks as local listeners.
	 */
	private final IBinder mBinder = new IHttpDownloader.Stub() {
		// Maps each remote listener to its local wrapper so removal can find the wrapper. Binder
		// calls may arrive on several binder threads, and this HashMap is not synchronized.
		private final HashMap<IHttpDownloaderListener, HttpDownloaderListener> listeners = new HashMap<IHttpDownloaderListener, HttpDownloaderListener>();

        /** add downloader listener.
         * @param l downloader listener. */
        @Override
        public void addDownloaderListener(final IHttpDownloaderListener l) throws RemoteException {
            // Each wrapper forwards events to the remote process without the DownloaderEvent. A
            // RemoteException, such as from a dead client, is dropped so the other listeners still
            // get the event.
            HttpDownloaderListener listener = new HttpDownloaderListener() {
                @Override
                public void startDownload(DownloadTask task, final DownloaderEvent event) {
                    try {
                        l.startDownload(task);
                    } catch (RemoteException e) {
                    }
                }
                @Override
                public void downloading(DownloadTask task, final DownloaderEvent event) {
                    try {
                        l.downloading(task);
                    } catch (RemoteException e) {
                    }
                }
                @Override
                public void finishDownload(DownloadTask task, final DownloaderEvent event) {
                    try {
                        l.finishDownload(task);
                    } catch (RemoteException e) {
                    }
                }
                @Override
                public void errorDownload(DownloadTask task, final DownloaderEvent event) {
                    try {
                        l.errorDownload(task);
                    } catch (RemoteException e) {
                    }
                }
                @Override
                public void addDownloadTask(DownloadTask task, final DownloaderEvent event) {
                    try {
                        l.addDownloadTask(task);
                    } catch (RemoteException e) {
                    }
                }
                @Override
                public void cancelDownload(DownloadTask task, final DownloaderEvent event) {
                    try {
                        l.cancelDownload(task);
                    } catch (RemoteException e) {
                    }
                }
            };
            // Registering the same remote object again replaces the map entry.
            listeners.put(l, listener);
            HttpDownloader.this.addDownloaderListener(listener);
        }

        /** remove downloader listener.
         * @param l downloader listener. */
		@Override
		public void removeDownloaderListener(IHttpDownloaderListener l) throws RemoteException {
            // For an unknown listener the service set is left unchanged; the map entry is dropped
            // either way.
            HttpDownloaderListener listener = listeners.get(l);
            if (listener != null) {
                HttpDownloader.this.removeDownloaderListener(listener);
            }
            listeners.remove(l);
        }

        @Override
        public String putTask(String url, String path, final int type, int bookId, int attributeId, boolean doFlag, LicenseParam licenseParam, String memberId, boolean topflag) throws RemoteException {
            return HttpDownloader.this.putTask(url, path, type, bookId, attributeId, doFlag, licenseParam, memberId, topflag);
        }

        @Override
        public void cancelAll() throws RemoteException {
            HttpDownloader.this.cancelAll();
        }

        @Override
        public void cancelMain() throws RemoteException {
            HttpDownloader.this.cancelMain();
        }

        @Override
        public void cancelSub() throws RemoteException {
            HttpDownloader.this.cancelSub();
        }

        @Override
        public void cancel(int bookId) throws RemoteException {
            HttpDownloader.this.cancel(bookId);
        }

        @Override
        public boolean existDownloadTask() throws RemoteException {
            return HttpDownloader.this.existDownloadTask();
        }

        @Override
        public boolean existSubDownloadTask() throws RemoteException {
            return HttpDownloader.this.existSubDownloadTask();
        }

        @Override
        public void setStopReady(boolean flag) throws RemoteException {
            HttpDownloader.this.setStopReady(flag);
        }

        @Override
        public boolean isSubDuplicate(int bookId) throws RemoteException {
            return HttpDownloader.this.isSubDuplicate(bookId);
        }

        @Override
        public int getMainTaskCount() throws RemoteException {
            return HttpDownloader.this.getMainTaskCount();
        }

        @Override
        public int getSubTaskCount() throws RemoteException {
            return HttpDownloader.this.getSubTaskCount();
        }

        @Override
        public void preStopService() throws RemoteException {
            HttpDownloader.this.preStopService();
        }

        @Override
        public void doUncompletedTask() throws RemoteException {
            HttpDownloader.this.doUncompletedTask();
        }

		@Override
		public String requestDownloadForViewer(int bookId) throws RemoteException {
			return HttpDownloader.this.requestDownloadForViewer(bookId);
		}
	};

    /**
     * Watches for validated internet networks and rebroadcasts each availability or loss as
     * MY_CONNECTIVITY_CHANGE, which NetworkEventReciever handles.
     */
    private void connectStatus() {
        final Intent intent = new Intent(MY_CONNECTIVITY_CHANGE);
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Requiring VALIDATED means a network counts as available only after the system has
            // confirmed it reaches the internet.
            NetworkRequest request = builder
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    .build();
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Called on a ConnectivityManager thread; the broadcast hands the work to the
                    // receiver.
                    super.onAvailable(network);
                    // 接続時の処理
                    sendBroadcast(intent);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // 切断時の処理
                    try {
                        // Sleeping one second on the callback thread delays the receiver's
                        // reachability check after a loss.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendBroadcast(intent);
                }
            };
            // Registered once from onCreate and kept in mNetworkCallback so onDestroy can
            // unregister it.
            connMgr.registerNetworkCallback(request, callback);
            mNetworkCallback = callback;
        }
    }

    /* Net Download by bookid(type)  */
	public String putTask(String url ,String path ,final int type ,int bookId ,int attributeId ,boolean doFlag ,LicenseParam licenseParam ,String memberId ,boolean topflag) {
		// Clearing stopReady keeps the workers from exiting on a sentinel while new work is
		// arriving.
		stopReady = false;
		DownloadTask task = new DownloadTask();
		task.setUrl(url);
		task.setPath(path);
		task.setType(type);
		task.setBookId(bookId);
		task.setAttributeId(attributeId);
		task.setSync(doFlag);
		task.setLicenseParam(licenseParam);
		
		if(type == DL_TYPE_MAIN) {
			// Only main tasks get a title, read from the book DB, for use in their notifications.
			task.setTitle(getBookTitle(bookId));
		}
		
		// The random UUID names the task's cache file and ties the DB attribute row to this task;
		// it is also returned to the caller.
		String taskId = UUID.randomUUID().toString();
		task.setTaskId(taskId);
		
		// A null member id becomes empty, matching how preProcessDownload normalises the current
		// account id, so the comparison there still passes when no account is signed in.
		if(memberId == null) {
			memberId = "";
		}
		task.setMemberId(memberId);
		// Rewrites one of two retired host names to its replacement, but only in the local url.
		// The task keeps the url it was given, and doDownload applies the same rewrite to the task
		// url before every request.
		if (url.contains("ebook-agency-dl.bitway.ne.jp")) {
			url = url.replace("ebook-agency-dl.bitway.ne.jp", "ebook-agency-dl.pubridge.jp");
		} else if (url.contains("ebook-agency-auth.bitway.ne.jp")) {
			url = url.replace("ebook-agency-auth.bitway.ne.jp", "ebook-agency-auth.pubridge.jp");
		}

		// Persisted before it is queued, so a task interrupted by process death can be found again
		// by loadTask.
		addDownloadTask(task);		
		int retryCount = 0;
		// Only an SQLiteException repeats the loop, up to DL_RETRY_COUNT times and 500 ms apart.
		// Any other exception is printed, and the task id is returned anyway, even if the task was
		// never queued.
		while( retryCount < DL_RETRY_COUNT ) {
			try {
				if( type == DL_TYPE_MAIN ) {
					// A positive attribute id links the DB attribute row to this task id, sets
					// waiting status and stores the destination path.
					if (attributeId > 0 ) {			// not thumbnail
						updateTaskId(attributeId, taskId);
						updateDownloadStatus(taskId, MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT.getValue());
						updateFilePath(attributeId, path);
						task.setCurrentStatus(DownloadTask.HTTP_STATUS_WAIT);
					}
					// Starts a fresh main worker if the previous one ended, for example after an
					// offline pause.
					if(dlMainThread == null || (dlMainThread!=null && !dlMainThread.isAlive())) {
						dlMainThread = new Thread(null, mainQueueThread,"EbookMainDownloaderService");
						dlMainThread.start();
					}

                    // Preferences and lock state are re-read for each main task, so notifications
                    // follow the current settings.
                    ContentProviderWrapper prefs = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(Application.getContext()), Application.getContext());
                    doNotification = prefs.getBoolean("library_download_status", true);
                    libraryLocked = SecretBookShelfUtil.getLibraryIsLocked();

					// With topflag the new task jumps the queue. Example: queue [A, B] becomes [T,
					// A, B].
					if( topflag && dlMainQueue.size() > 0) {
					    LinkedBlockingQueue<DownloadTask> bufdlMainQueue = dlMainQueue;
						DownloadTask[] copy_list = bufdlMainQueue.toArray(new DownloadTask[dlMainQueue.size()]);
						dlMainQueue.clear();
						dlMainQueue.put(task);
						for (int i = 0; i < copy_list.length; i++) {
							dlMainQueue.put(copy_list[i]);
						}
					} else {
						dlMainQueue.put(task);
					}
					// ADD_TASK is raised for main tasks only.
					sendEvent(HttpDownloaderListener.Event.ADD_TASK, task);
				} else if (type == DL_TYPE_RETHUMBNAIL) {
					// Thumbnail and re-thumbnail tasks go to the sub queue and, for a positive
					// book id, mark the thumbnail as waiting. Other types are queued with no DB
					// change.
					dlSubQueue.put(task);
					if(bookId > 0) {
						updateThumbnailStatus(bookId, MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DLWAIT.getValue());	        	
					}
				} else if (type == DL_TYPE_THUMBNAIL) {
					dlSubQueue.put(task);
					if(bookId > 0) {
						updateThumbnailStatus(bookId, MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DLWAIT.getValue());	        	
					}
				} else {
					dlSubQueue.put(task);	        	
				}
			} catch(SQLiteException e) {
				e.printStackTrace();
				try{Thread.sleep(500);}catch(Exception e2){
				}
				retryCount++;
				continue;
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after success or after a non-SQLite exception; only the SQLite catch
			// continues the loop.
			break;
		}
		return taskId;
	}

	/* main queue Download */
	Runnable mainQueueThread = new Runnable(){
		// Worker loop for main tasks: wait for connectivity, take a task, download it, and on
		// failure requeue it at the head with the book's next url. It runs until a sentinel
		// arrives with stopReady or doFinish set, or until the offline limit pauses the
		// downloader.
		public void run() {
			int offCount = 0;	

			while(true) {
				try {
					// When not paused, reachability is polled every 10 seconds. After 19 failures
					// in a row (about 190 seconds) the queue is cleared, pause is set and the
					// thread ends. While paused, the check is skipped and take() blocks.
					if( !pause ) {
						if( !NetworkUtil.canReachHost() ){
							Thread.sleep(10000);
							offCount++;
							if( offCount > 18 ) {
								dlMainQueue.clear();
								pause=true;
								break;
							}
							continue;
						}
						// Any successful check resets the offline count.
						offCount=0;
					}

					DownloadTask task = dlMainQueue.take();
					// resultQueue uses the default capacity, so this eviction only matters once it
					// holds Integer.MAX_VALUE entries.
					if(resultQueue.remainingCapacity() == 0) {
						resultQueue.take();
					}
					resultQueue.put(task);

					// A null url marks a sentinel task. It ends the loop only when the queue is
					// empty and stopReady is set, or when doFinish is set.
					if (task!=null && task.getUrl()!=null) {
						mainDownloading = true;
						// The path is written before the download and again after it, because
						// processMainDownload can replace a zip path with the path of the
						// converted epub.
						updateFilePath(task.getAttributeId() ,task.getPath());
						boolean hasDlFlag = false;
						// A url beginning with db is a Dropbox path; everything else goes over
						// HTTP.
						if (task.getUrl().startsWith("db")) {
                            hasDlFlag = doDownloadFromDropbox(task);
						}else {
							hasDlFlag = doDownload(task);
						}
						updateFilePath(task.getAttributeId(), task.getPath());
						// While a sync runs, the task is also saved as uncompleted, so
						// doUncompletedTask can write its path to the DB afterwards.
						if(Application.getApplication().isSyncExecuting()) {
							addUncompletedTask(task);
						}
						// on failure (not cancelled) try the next download url of the book
						if( !hasDlFlag && task.getCurrentStatus() != DownloadTask.HTTP_STATUS_CANCEL ){
							// Fallback search: the current url is looked up in the book's url list
							// and the next non-empty entry is chosen. Example: list [u1, u2]
							// failing on u1 picks u2; failing on u2, or on a url not in the list,
							// leaves nextUrl empty.
							String nextUrl = "";
							String currentUrl = task.getUrl();
							int bookId = task.getBookId();						
							BookAttribute attribute = (BookAttribute) NativeMethod4Common.instance.getBookAttribute(bookId, null);
							String[] downloadUrls = attribute.getDownloadUrlArray();
							for (int i = 0; i < downloadUrls.length; i++) {
								if (currentUrl.equals(downloadUrls[i])) {
									if ( i+1 < downloadUrls.length && downloadUrls[i+1].length() != 0 ) {
										nextUrl = downloadUrls[i+1];
										break;
									}
								}
							}
							// With no next url, the task is requeued at the head with the same url
							// only while its retry count is above zero.
							if( nextUrl.length() == 0 ) {
								if(task.getRetryRemain()>0){
									resultQueue.remove(task);
									DownloadTask[] copy_list = dlMainQueue.toArray(new DownloadTask[dlMainQueue.size()]);
									dlMainQueue.clear();
									dlMainQueue.put(task);
									for (int i = 0; i < copy_list.length; i++) {
										dlMainQueue.put(copy_list[i]);
									}
								}
							} else {
								// Removed from resultQueue before requeueing so the cancel scans
								// do not see a stale entry, then put at the head with the next
								// url.
								resultQueue.remove(task);
								DownloadTask[] copy_list = dlMainQueue.toArray(new DownloadTask[dlMainQueue.size()]);
								dlMainQueue.clear();
								task.setUrl(nextUrl);
								dlMainQueue.put(task);
								for (int i = 0; i < copy_list.length; i++) {
									dlMainQueue.put(copy_list[i]);
								}
							}
						}
						// Cleared before the idle check below, so the check counts this thread as
						// idle.
						mainDownloading = false;
						
						// When nothing is queued or running, a stopdownloader intent goes out
						// through LocalBroadcastManager synchronously. Its receivers therefore run
						// on this worker thread before the next take().
						if(dlMainQueue.isEmpty() && dlSubQueue.isEmpty() && subDownloading <=0 && !mainDownloading) {
							Intent broadCast = new Intent("stopdownloader");
							LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(broadCast);
						}

					} else if((dlMainQueue.isEmpty() && stopReady) || doFinish) {
						// The thread ends here; a later putTask, onStartCommand or reconnection
						// starts a new one.
						break;
					}
				} catch (Exception e) {
					// Exceptions are printed and the loop goes on with the next task;
					// mainDownloading is reset in both catch and finally.
					mainDownloading = false;
					e.printStackTrace();
				} finally {
					mainDownloading = false;
				}
			}
		}
		
	};
	
	/**
	 * Reports mainQueueThread's flag, which is true only while a task with a url is being
	 * processed.
	 */
	public boolean isMainDownloading() {
		return mainDownloading;
	}
	
	/* sub queue Download */
	Runnable subQueueThread = new Runnable(){
		// Worker loop for sub tasks. Unlike the main loop, it never ends on the offline limit.
		// After about 190 seconds offline it clears its queue, sets pause, resets the count and
		// keeps going; it then blocks in take(), because a set pause skips the check.
		public void run() {
			int offCount = 0;	

			while(true) {
				try {
					if( !pause && !NetworkUtil.canReachHost() ){
						Thread.sleep(10000);
						offCount++;
						if( offCount > 18 ) {
							dlSubQueue.clear();
							pause = true;
							offCount = 0;
						}
						continue;
					}

					DownloadTask task = dlSubQueue.take();
					if(subResultQueue.remainingCapacity() == 0) {
						subResultQueue.take();
					}
					subResultQueue.put(task);

					if (task!=null && task.getUrl()!=null) {
						// Resets the cancel flag for the new task, so a cancelAll or cancelSub
						// affects only the task running at that moment.
						doThumbCancel = false;
						// The thumbnail path is written both before and after the download.
						updateThumbnailPath(task.getBookId(), task.getPath());
						// The result is not used; sub tasks have no fallback url and are not
						// requeued here.
						doDownload(task);
						updateThumbnailPath(task.getBookId(), task.getPath());
						if(Application.getApplication().isSyncExecuting()) {
							addUncompletedTask(task);
						}						
					} else if((dlSubQueue.isEmpty() && stopReady) || doFinish) {
						// Ends only on a sentinel, with either an empty queue and stopReady set,
						// or doFinish set.
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/* Net download check */
	private boolean doDownload (DownloadTask task) {
		// A new client is built for each download with a 60 second connect timeout; other timeouts
		// keep OkHttp's defaults.
		OkHttpClient httpClient = new OkHttpClient.Builder()
				.connectTimeout(TIMEOUT_LIMIT, TimeUnit.MILLISECONDS)
				.build();
		Response response = null;
		// The early returns inside the try skip the error processing and retry reset at the end;
		// only outcomes that fall through reach them.
		boolean success = true;
		try {
			// A false result (a cancelled main task, a member mismatch, or a thumbnail path that
			// no longer matches the book) ends the download quietly, with no ERROR event.
			boolean preProcessed = preProcessDownload(task);
			if (!preProcessed) {
				return false;
			}
			// Repeats only when a redirect status sets a new url; every other outcome breaks out
			// or returns.
			while(true) {
				if (task.getUrl().contains("ebook-agency-dl.bitway.ne.jp")) {
					task.setUrl(task.getUrl().replace("ebook-agency-dl.bitway.ne.jp", "ebook-agency-dl.pubridge.jp"));
				} else if (task.getUrl().contains("ebook-agency-auth.bitway.ne.jp")) {
					task.setUrl(task.getUrl().replace("ebook-agency-auth.bitway.ne.jp", "ebook-agency-auth.pubridge.jp"));
				}
				Request request = new Request.Builder()
						.url(task.getUrl())
						.get()
						.build();
				// The redirect marker is reset for each request.
				task.setRedirect(false);
				request = setHttpHeader(request);
				File file = new File(task.getPath());
				// Resume check for main tasks: an existing file gets a Range header from its
				// length. If the DB size equals the file length, the file counts as complete and
				// no request is sent. Example: DB 2,000,000 and file 2,000,000 go to
				// postProcessDownload; a file of 1,200,000 sends bytes=1200000-.
				if(task.getType() == DL_TYPE_MAIN && file.exists()) {
					long sizeDb = getFileSize(task.getAttributeId());
					long sizeFile = file.length();
					request = setRangeHeader(request, sizeFile);
					if(sizeDb == sizeFile) {
						// already downloaded
						if (isHTML(task.getPath())) {
							// A complete file whose first bytes look like HTML is an error page.
							// It is deleted, the status is set to error and GOTHTML is reported.
							File errorFile = new File(task.getPath());
							errorFile.delete();
							updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR.getValue());
							task.setCurrentStatus(DownloadTask.HTTP_STATUS_GOTHTML);
							sendEvent(HttpDownloaderListener.Event.ERROR, task);
							return false;
						}
						// Progress is reported as complete before completion is recorded and the
						// cache file is removed.
						task.setTotalSize(sizeDb);
						task.setRecievedSize(sizeDb);
						sendEvent(HttpDownloaderListener.Event.DOWNLOADING, task);			
						task.setRecievedSize(sizeDb);
						removeDownloadTask(task);

						return postProcessDownload(task);
					}
				}
				if(task.getType() == DL_TYPE_MAIN) {
					// A cancel that arrived after preProcessDownload stops here, before any bytes
					// are requested.
					if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
						updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL.getValue());
						return false;
					}
					updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_RUNNING.getValue());
					task.setCurrentStatus(DownloadTask.HTTP_STATUS_DOWNLOADING);
					// When content auth is enabled, a download token from DownloadService is sent
					// as a cookie; if getting the token fails, the request goes without it.
					if (HyBookDefine.CONTENT_DOWNLOAD_AUTH) {
						DownloadService service = new DownloadService();
						if (service.getAuthToken(task.getUrl(), null)) {
							request = request.newBuilder().addHeader("Cookie", "X-Kinoppy-Contents-Token=" + service.getDownloadToken()).build();
						}
					}
				}

				sendEvent(HttpDownloaderListener.Event.DOWNLOADING, task);	
				
				// execute blocks this worker until the headers arrive; processMainDownload or
				// processSubDownload then read the body and raise their own events.
				response=httpClient.newCall(request).execute();
				if( task.getType() == DL_TYPE_MAIN) {
					success = processMainDownload(response ,task);
				} else {
					success = processSubDownload(response ,task);
				}

				// Only a failed result is checked for redirects. A status from 300 to 307, except
				// 304 and 306, counts as a redirect: the Location header becomes the url and the
				// loop sends a new request with fresh headers.
				if( !success ) {
					int stCode = response.code();
					if (stCode >= 300 && stCode <= 307 && stCode != 306 && stCode != 304 ) {
						String nextUrl = response.header("Location");
						task.setRedirect(true);
						task.setUrl(nextUrl);
						if (!task.isRedirect()) {
							break;
						}
						continue;
					}
				}
				// Any other outcome, success or failure, deletes the persisted task file, so a
				// failed task is not reloaded by loadTask.
				removeDownloadTask(task);
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
			success = false;
		}
		// Exceptions from the request, such as an unreachable host, land here as failures;
		// errorProcessDownload then updates DB status and raises ERROR.
		if(!success){
			errorProcessDownload(task);
		}
		// The retry count is zeroed on every path that reaches this line.
		task.setRetryRemain(0);

		return success;
	}

	/**
	 * Dropbox variant of doDownload. It reads the file's metadata for its size, streams the file
	 * whole to the task path, makes a cover thumbnail from it and records completion; there is no
	 * Range resume.
	 */
	private boolean doDownloadFromDropbox(DownloadTask task) {
		boolean success = false;
		InputStream in = null;
		BufferedOutputStream out = null;
		if(task.getType() == DL_TYPE_MAIN) {
			// A cancel before the start sets STOP status and raises FINISH rather than ERROR.
			if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
				updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_STOP.getValue());
				sendEvent(HttpDownloaderListener.Event.FINISH, task);
				return false;
			}
			updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT.getValue());
			task.setCurrentStatus(DownloadTask.HTTP_STATUS_READY);
		}
		try {
			// The Dropbox path is everything from the first slash. Example: db:/Books/a.epub gives
			// /Books/a.epub.
			String path = task.getUrl().substring(task.getUrl().indexOf("/"));
			FileMetadata metadata = (FileMetadata) DropboxClient.getClient().files().getMetadata(path);
			if(metadata == null) {
				updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR.getValue());
				sendEvent(HttpDownloaderListener.Event.ERROR, task);
				return false;
			}
			task.setTotalSize(metadata.getSize());	// size
			// START comes after the size is known, so listeners can show a total at once.
			sendEvent(HttpDownloaderListener.Event.START, task);
			if(task.getType() == DL_TYPE_MAIN) {
				// A second cancel check, since the metadata call can take time.
				if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
					updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_STOP.getValue());
					sendEvent(HttpDownloaderListener.Event.FINISH, task);
					return false;
				}
				updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_RUNNING.getValue());
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_DOWNLOADING);
			}
			sendEvent(HttpDownloaderListener.Event.DOWNLOADING, task);

			in = DropboxClient.getClient().files().download(path).getInputStream();
			// Opens the destination for overwrite with a 512 KB (0x80000) buffer; any partial file
			// from an earlier attempt is replaced.
			out = new BufferedOutputStream(new FileOutputStream(task.getPath(), false), 0x80000);
			long recievedSize = 0;
			int receivedReadSize = 0;
			byte[] buf = new byte[1024 * 128];
			// Reads 128 KB chunks. A cancel is noticed after the next chunk arrives, and
			// DOWNLOADING is raised for each chunk.
			do {
				receivedReadSize = in.read(buf , 0 , buf.length);
				if (receivedReadSize <= 0) {
					break;
				}
				if (task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
					break;
				}
				recievedSize += receivedReadSize;
				out.write(buf , 0 , receivedReadSize);
				task.setRecievedSize(recievedSize);
				sendEvent(HttpDownloaderListener.Event.DOWNLOADING , task);
			}while(true);
			// Streams are closed and nulled so the finally block does not close them a second
			// time.
			out.flush();
			out.close();
			out = null;
			in.close();
			in = null;

			// A cancelled transfer deletes the partial file, sets STOP and returns true, so
			// mainQueueThread does not look for a fallback url.
			if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
				updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_STOP.getValue());
				File deletefile = new File(task.getPath());
				deletefile.delete();
				sendEvent(HttpDownloaderListener.Event.FINISH, task);
				return true;
			}
			// Cover height in pixels is 200 times the adjusted display density; a density of 3.0
			// gives 600.
			int size = (int) (DisplayUtil.getAdjustedDensity() * 200);		//cover height(px)

			Bitmap bmp = null;
			// Zip files get no thumbnail attempt and fall through to the plain cover.
			if(!task.getPath().toLowerCase(Locale.ROOT).endsWith(".zip")) {
				bmp = ThumbnailUtil.makeCoverThumbnail(task.getPath(), size);		//phone cover thumbnail
			}
			// When no cover can be extracted, a template cover is drawn with the task title in
			// dark gray over one of five fixed filter colors, picked at random.
			if(bmp==null) {	// plain cover is made when failed to make thumbnail
				PlainCoverThumbnailer pctUtil = new PlainCoverThumbnailer(Application.getContext());
				Random rand = new Random();
				final int[] colors = {0x99CC0000, 0x99CCCC00, 0x9900CC00, 0x990000CC,
						0x99CC00CC};
				int index = rand.nextInt(5);
				pctUtil.setFilterColor(colors[index]);
				pctUtil.setTitleColor(Color.DKGRAY);
				pctUtil.setAuthorColor(Color.DKGRAY);
				pctUtil.setCoverHeight(size);
				bmp = pctUtil.create(R.drawable.cover_template, task.getTitle() ,null);
			}
			if (bmp!=null) {
				// The cover is saved as a JPEG under a generated name in the original-cover
				// thumbnail directory.
				String fileName = DirectoryUtil.formatThumbnailFileName(".jpg");
				File writeFile = new File(DirectoryUtil.getThumbnailDir(DirectoryUtil.THUMDIR_ORIGINAL_COVER), fileName);
				String thumbPath = writeFile.getAbsolutePath();
				FileOutputStream thumbOutput = new FileOutputStream(thumbPath);
				// With a size limit, quality is scaled from a trial full-quality encode. Example:
				// a limit of 50,000 bytes and a 200,000-byte full encode give quality 25; an
				// encode already under the limit gives 100.
				if(HyBookDefine.CONTENT_LIMIT_THUMBNAIL_SIZE>0){
					//target quality
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					int fullQualitySize = bos.size();
					int targetQuality = Math.min(((int)HyBookDefine.CONTENT_LIMIT_THUMBNAIL_SIZE*100/fullQualitySize),100);
					bos.close();
					bmp.compress(Bitmap.CompressFormat.JPEG, targetQuality, thumbOutput);
				}else{
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, thumbOutput);	
				}
				thumbOutput.flush();
				thumbOutput.close();
				// dB update
				updateThumbnail(task.getBookId() ,thumbPath ,MetaDef.THUMBNAIL_DEVICE_TYPE.THUMBNAIL_DEVICE_ORIGINAL.getValue() ,bmp.getHeight() ,bmp.getWidth());
				// The bitmap is recycled only after its size is written to the DB. FINISH for a
				// synthetic thumbnail task tells listeners that the book's cover changed.
				bmp.recycle();
				DownloadTask thumbTask = new DownloadTask();
				thumbTask.setType(DL_TYPE_THUMBNAIL);
				thumbTask.setBookId(task.getBookId());
				sendEvent(HttpDownloaderListener.Event.FINISH, thumbTask);
			}
			// download status update
			updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue());
			// Completion is recorded in order: DB status, task status, cache file removal, then
			// FINISH.
			task.setCurrentStatus(DownloadTask.HTTP_STATUS_COMPLETED);
			removeDownloadTask(task);
			sendEvent(HttpDownloaderListener.Event.FINISH, task);
			success = true;
		}catch(DbxException e) {
			// Dropbox and missing-file errors fail without touching the retry count; only
			// IOException decrements it.
			e.printStackTrace();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
			task.setRetryRemain(task.getRetryRemain() - 1);
		}finally{
			try{
				if(out!=null){
					out.close();
				}
				if(in!=null){
					in.close();
				}
			}catch(Exception e){
			}	
		}
		// On failure, error status is written up to five times, one second apart, until the DB
		// accepts it; ERROR is raised for every task type.
		if(!success){
			if(task.getType() == DL_TYPE_MAIN) {
				for(int i=0 ;i<5 ;i++) {
					if(updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR.getValue())) {
						break;
					}
					try{Thread.sleep(1000);}catch(Exception e) {
					}
				}
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_ERROR);
			}
			sendEvent(HttpDownloaderListener.Event.ERROR, task);
		}
		// The retry count is zeroed after each attempt, as in doDownload.
		task.setRetryRemain(0);
		return success;
	}


	/**
	 * cancel by queue.
	 * queue is completed.processing is cancel.
	 */
	public void cancelAll() {
		// Cancels every queued main task: it is removed, its cache file is deleted, the DB is
		// marked cancelled by book, and FINISH is raised. It then empties the sub queue, marking
		// the thumbnails it removes as failed, and flags any running main task as cancelled.
		DownloadTask task;
		Object[] objQueue = dlMainQueue.toArray();
		if ( objQueue != null){
			for ( int i=0; i < objQueue.length; i++ ) {
				task = (DownloadTask)objQueue[i];
				dlMainQueue.remove(task);
				removeDownloadTask(task);
				updateDownloadStatusByBookId(task.getBookId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL.getValue());
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
				sendEvent(HttpDownloaderListener.Event.FINISH, task);	
			}
		}
		objQueue = dlSubQueue.toArray();
		// Sub tasks taken in this loop also lose their cache file; clear() then drops whatever is
		// left in the queue.
		if ( objQueue != null && objQueue.length>0){
			for ( int i=objQueue.length-1 ;i>0 ; i-- ) {
				task = (DownloadTask)objQueue[i];
				dlSubQueue.remove(task);
				removeDownloadTask(task);
				updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DLFAILED.getValue());
			}
		}
		dlSubQueue.clear();
		// A running sub download keeps reading but skips its thumbnail DB updates.
		doThumbCancel = true;

		// Running main tasks are only flagged. The read loop sees CANCEL after its next chunk and
		// stops, and the partial file is kept.
		objQueue = resultQueue.toArray();
		for ( int j=0; objQueue != null && j < objQueue.length; j++ ) {
			task = (DownloadTask)objQueue[j];
			if (task.getCurrentStatus() == DownloadTask.HTTP_STATUS_DOWNLOADING) {
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
			}
		}
	}

	
	/**
	 * cancel by queue.
	 * queue is completed.processing is cancel.
	 */
	public void cancelMain() {
		// Same as the main-queue part of cancelAll; the sub queue is untouched.
		DownloadTask task;
		
		Object[] objQueue = dlMainQueue.toArray();
		if ( objQueue != null){
			for ( int i=0; i < objQueue.length; i++ ) {
				task = (DownloadTask)objQueue[i];
				dlMainQueue.remove(task);
				removeDownloadTask(task);
				updateDownloadStatusByBookId(task.getBookId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL.getValue());
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
				sendEvent(HttpDownloaderListener.Event.FINISH, task);	
			}
		}
		objQueue = resultQueue.toArray();
		for ( int j=0; objQueue != null && j < objQueue.length; j++ ) {
			task = (DownloadTask)objQueue[j];
			if (task.getCurrentStatus() == DownloadTask.HTTP_STATUS_DOWNLOADING) {
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
			}
		}
	}

	/**
	 * cancel all subqueue.
	 * queue is completed.processing is cancel.
	 */
	public void cancelSub() {
		// Sub-queue counterpart of cancelMain. It also sets doThumbCancel and flags a running sub
		// task through subResultQueue.
		DownloadTask task;
		Object[] objQueue = dlSubQueue.toArray();
		if ( objQueue != null && objQueue.length>0){
			for ( int i=objQueue.length-1 ;i>0 ; i-- ) {
				task = (DownloadTask)objQueue[i];
				dlSubQueue.remove(task);
				removeDownloadTask(task);
				updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DLFAILED.getValue());
			}
		}
		dlSubQueue.clear();
		doThumbCancel = true;
		objQueue = subResultQueue.toArray();
		for ( int j=0; objQueue != null && j < objQueue.length; j++ ) {
			task = (DownloadTask)objQueue[j];
			if (task.getCurrentStatus() == DownloadTask.HTTP_STATUS_DOWNLOADING) {
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
			}
		}

	}

	/**
	 * cancel for task
	 */
	public void cancel(int bookId) {
		
		// A queued match is removed and reported with FINISH, then CANCEL, and the method returns
		// at once. deleteTask below runs only when no queued task matched.
		DownloadTask task;
		Object[] objQueue = dlMainQueue.toArray();
		if ( objQueue != null){
			for ( int i=0; i < objQueue.length; i++ ) {
				task = (DownloadTask)objQueue[i];
				if(task.getBookId()==bookId) {
					dlMainQueue.remove(task);
					removeDownloadTask(task);
					updateDownloadStatusByBookId(bookId, MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL.getValue());
					task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
					sendEvent(HttpDownloaderListener.Event.FINISH, task);
					sendEvent(HttpDownloaderListener.Event.CANCEL, task);
					return;
				}
			}
		}
		// Otherwise the taken tasks are scanned oldest first. A downloading task for the book is
		// dropped from resultQueue and flagged cancelled, and completed or errored entries are
		// skipped. Any other status for the book stops the scan.
		objQueue = resultQueue.toArray();
		for ( int j=0; objQueue != null && j < objQueue.length; j++ ) {
			task = (DownloadTask)objQueue[j];
			if(task.getBookId() == bookId) { 
				if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_DOWNLOADING) {
					resultQueue.remove(task);
					updateDownloadStatusByBookId(bookId,MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL.getValue());
					task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
					break;
				}
				// completed or error tasks are skipped
				if((task.getCurrentStatus() != DownloadTask.HTTP_STATUS_COMPLETED) && (task.getCurrentStatus() != DownloadTask.HTTP_STATUS_ERROR)) {
					break;
				}
			}
		}
		//更新
		deleteTask(bookId);
	}
    
    /**
	 * cancel for task
	 */
	public void cancelByTaskId( String taskId ) {

		// Matches by task id with compareTo, which returns 0 only for equal strings. A queued task
		// is removed and its cache file deleted, without DB updates or events; a running one is
		// only flagged cancelled.
		DownloadTask task;
		Object[] objQueue = dlMainQueue.toArray();
		if ( objQueue != null){
			for ( int i=0; i < objQueue.length; i++ ) {
				task = (DownloadTask)objQueue[i];
				if(task.getTaskId().compareTo(taskId) == 0 ) { 
					dlMainQueue.remove(task);
					removeDownloadTask(task);
					return;
				}
			}
		}
		objQueue = resultQueue.toArray();
		for ( int j=0; objQueue != null && j < objQueue.length; j++ ) {
			task = (DownloadTask)objQueue[j];
			if(task.getTaskId().compareTo(taskId) == 0 ) { 
				if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_DOWNLOADING) {
					task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
				}
				break;
			}
		}	
	}
	
	/**
	 * exists task if download task.
	 * 
	 * @return exists task flag
	 */
	public boolean existDownloadTask() {
		
		// Counts only tasks with a non-empty url, so sentinels do not make the queue look busy; a
		// running main download also counts.
		if ( dlMainQueue.size() > 0 ) {
			DownloadTask task;
			Object[] objQueue = dlMainQueue.toArray();
			for ( int i=0; i < objQueue.length; i++ ) {
				task = (DownloadTask)objQueue[i];
				if ( task != null && task.getUrl()!=null && task.getUrl().length()>0) {
					return true;
				}
			}
		}
		if(isMainDownloading()) {
			return true;
		}
		return false;
	}
	 
	/**
	 * exists task if sub download task.
	 * 
	 * @return exists task flag
	 */
	public boolean existSubDownloadTask() {
		
		// The same test for the sub queue; the running part depends on isSubDownloading.
		if ( dlSubQueue.size() > 0 ) {
			DownloadTask task;
			Object[] objQueue = dlSubQueue.toArray();
				for ( int i=0; i < objQueue.length; i++ ) {
					task = (DownloadTask)objQueue[i];
					if ( task != null && task.getUrl()!=null && task.getUrl().length()>0) {
						return true;
					}
				}
		}
		// subdownloading
		if( isSubDownloading() ) {
			return true;
		}
		return false;
	}
	 
	/**
	 * get main task count from main queues.
	 * 
	 * @return maintask count
	 */
	public int getMainTaskCount() {	
		// Example: two real tasks and one sentinel queued while a download runs give 3.
		int count = 0;			
		DownloadTask task;
		Object[] objQueue = dlMainQueue.toArray();
		for ( int i=0; i < objQueue.length; i++ ) {
			task = (DownloadTask)objQueue[i];
			if ( task != null && task.getUrl()!=null && task.getUrl().length()>0){
				count++;
			}
		}
		if( isMainDownloading() ) {
			count++;
		}
		return count;
	}
	
	/**
	 * get sub task count from sub queues.
	 * 
	 * @return subtask count
	 */
	public int getSubTaskCount() {		
		// Counts only queued sub tasks with a url; a running sub download is not included.
		int count = 0;			
		DownloadTask task;
		Object[] objQueue = dlSubQueue.toArray();
		for ( int i=0; i < objQueue.length; i++ ) {
			task = (DownloadTask)objQueue[i];
			if ( task != null && task.getUrl()!=null && task.getUrl().length()>0) {
				count++;
			}
		}
		return count;
	}
	 
	/**
	 * wait stop queue.
	 * 
	 * @param flag wait stop queue flag
	 */
	public void setStopReady(boolean flag) {
		// Sets stopReady, then a background thread checks up to 10 times, a minute apart (about 10
		// minutes in total), whether both queues are empty. On the first empty check it feeds a
		// sentinel to each live worker, waits for both to end while polling every 500 ms, and
		// calls stopSelf.
		stopReady = flag;
		new Thread(new Runnable() {
			public void run() {
				for (int waitCount = 0; waitCount < 10; waitCount++) {
					try {
						// Queue emptiness ignores a download in progress; the waits below then
						// last until the worker finishes it and takes the sentinel.
						if( dlMainQueue.isEmpty() && dlSubQueue.isEmpty() )  {
							// Workers end on a sentinel only while stopReady or doFinish is set.
							if(dlMainThread.isAlive()) {
								DownloadTask task = new DownloadTask();
								task.setUrl(null);
								dlMainQueue.put(task);
							}
							if(dlSubThread.isAlive()) {
								DownloadTask task = new DownloadTask();
								task.setUrl(null);
								dlSubQueue.put(task);						
							}
							while(dlMainThread.isAlive()) {
								Thread.sleep(500);
							}
							dlMainThread = null;
							while(dlSubThread.isAlive()) {
								Thread.sleep(500);
							}
							dlMainThread = null;
							stopSelf();
							return;
						}
						// Not empty yet, so the queues are checked again in one minute; an
						// exception skips to the next check.
						Thread.sleep(1000*60);
					} catch (Exception e2) {
					}
				}
			}
		}).start();
		
	}
	
	/**
	 * True when a thumbnail-like task for the book is queued or was taken by the sub worker: its
	 * status is not negative and its url, before any query string, ends in jpg. Example: a url
	 * ending c.jpg?t=1 splits to one ending c.jpg and matches.
	 */
	public boolean isSubDuplicate(int bookId) {
		// subqueue check
		Object[] objQueue = dlSubQueue.toArray();
		if ( objQueue != null){
			for ( int i=0; i < objQueue.length; i++ ) {
				DownloadTask task = (DownloadTask)objQueue[i];
				if((task.getBookId()==bookId) && task.getCurrentStatus() >= 0) {
					String[] urlArray = task.getUrl().split("\\?");
					if (urlArray.length >=1 ) { 
						if (urlArray[0].endsWith("jpg")) {
							return true;
						}
					} else if ( task.getUrl().endsWith("jpg") ) {
						return true;
					}
				}
			}
		}

		// subResultQueue keeps taken tasks, so a thumbnail already downloaded still counts as a
		// duplicate while it stays there.
		objQueue = subResultQueue.toArray();
		if ( objQueue != null){
			for ( int i=0; i < objQueue.length; i++ ) {
				DownloadTask task = (DownloadTask)objQueue[i];
				if((task.getBookId()==bookId) && task.getCurrentStatus() >= 0 ) {
					String[] urlArray = task.getUrl().split("\\?");
					if (urlArray.length >=1 ) { 
						if (urlArray[0].endsWith("jpg")) {
							return true;
						}
					} else if ( task.getUrl().endsWith("jpg") ) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void preStopService() {
		// doFinish makes each worker exit on its next sentinel, even with tasks still queued.
		doFinish = true;
		try {
			if( dlMainQueue.size() <= 0 ) {
				getSubTaskCount();
			}
			// empty tasks wake up the queue threads so that they finish
			DownloadTask task = new DownloadTask();
			// A sentinel goes on each queue to wake the workers blocked in take().
			task.setUrl(null);
			dlMainQueue.put(task);
			DownloadTask subTask = new DownloadTask();
			task.setUrl(null);
			dlSubQueue.put(subTask);

			// Blocks the caller, polling every 500 ms, until both workers end; a worker busy with
			// a download ends only after that download. Any exception ends the wait silently.
			while(true) { 
				if( dlMainThread.isAlive() ) {
					Thread.sleep(500);
				} else { break; }
			}
			while(true) { 
				if( dlSubThread.isAlive() ) {
					Thread.sleep(500);
				} else { break; }
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Reads every cache file whose name starts with the prefix, one serialized task per file, into
	 * a new queue. Any failure discards the partial result and returns null.
	 */
	private LinkedBlockingQueue<DownloadTask> loadSerializedTask(String ser_id) {
		File dir = Application.getContext().getCacheDir();
		ObjectInputStream input = null;
		LinkedBlockingQueue<DownloadTask> objQueue = null;
		try {
			// listFiles returns files in no set order, so queue order is not creation order.
			File[] files = dir.listFiles();
			objQueue = new LinkedBlockingQueue<>();
			for (File file : files) {
				if (file.getName().startsWith(ser_id)) {
					input = new ObjectInputStream(new FileInputStream(file));
					DownloadTask task = (DownloadTask)input.readObject();
					if( task != null ) {
						objQueue.put(task);
					}
					input.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			objQueue = null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e2) {
				}
			} 
		}
		
		return objQueue;
	}

	/**
	 * Writes the task with Java serialization to a cache file named by the prefix, an underscore
	 * and the task id, overwriting a file with the same name. Example: member 123 and a main task
	 * give 123_download_main_task_ followed by the UUID.
	 */
	private void addSerializedTask(DownloadTask task ,String ser_name) {
		String name= ser_name + "_" + task.getTaskId();
		ObjectOutputStream output = null;
		try {
			output = new ObjectOutputStream(new FileOutputStream(new File(Application.getContext().getCacheDir(), name)));
			output.writeObject(task);
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e2) {
				}
			} 
		}
	}

	private void removeSerializedTask(DownloadTask task, String ser_name) {
		// The name is rebuilt from the prefix passed in, which carries the member id at call time;
		// a missing file is ignored.
		String name= ser_name + "_" + task.getTaskId();
		
		try {
			File file = new File(Application.getContext().getCacheDir(), name);
			if(file.exists()) {
				file.delete();
			}
		} catch (Exception e2) {
		}
	}
	
	/**
	 * The prefix is the current member id, an underscore and the series name, so each account has
	 * its own task files.
	 */
	private String getUserSerializeName( String serId ) {
		StringBuilder sb= new StringBuilder();
		sb.append(AccountUtil.getMemberId()).append("_").append(serId);
		return sb.toString();
	}
	
	/**
	 * load download task.
	 * 
	 * @param type task type
	 * @return deserialized download task
	 */
	synchronized private LinkedBlockingQueue<DownloadTask> loadDownloadTask(int type) {
		// Any type other than main reads the sub-task files.
		if ( type==DL_TYPE_MAIN ) {
			return loadSerializedTask(getUserSerializeName(DL_MAINTASK_SER_NAME));
		} else {
			return loadSerializedTask(getUserSerializeName(DL_SUBTASK_SER_NAME));
		}
	}
	
	/**
	 * add download task.
	 * 
	 * @param task
	 */
	synchronized private void addDownloadTask(DownloadTask task){
		// Types other than main all share the sub-task prefix. These methods lock the service, the
		// same monitor as sendEvent.
		if ( task.getType() ==DL_TYPE_MAIN ){
			addSerializedTask( task, getUserSerializeName(DL_MAINTASK_SER_NAME) );
		} else {
			addSerializedTask( task, getUserSerializeName(DL_SUBTASK_SER_NAME) );
		}
	}
	
	/**
	 * remove download task
	 * 
	 * @param task download task
	 */
	synchronized private void removeDownloadTask(DownloadTask task) {
		if ( task.getType() ==DL_TYPE_MAIN ) {
			removeSerializedTask( task, getUserSerializeName(DL_MAINTASK_SER_NAME) );
		} else {
			removeSerializedTask( task, getUserSerializeName(DL_SUBTASK_SER_NAME) );
		}
	}

	/**
	 * load uncompleted download task.
	 * 
	 * @param type task type
	 * @return deserialized download task
	 */
	synchronized private LinkedBlockingQueue<DownloadTask> loadUncompletedTask(int type) {
		// doUncompletedTask passes DL_TYPE_OTHER here to get the sub-task files.
		if ( type==DL_TYPE_MAIN ) {
			return loadSerializedTask(getUserSerializeName(UNCOMP_MAINTASK_SER_NAME));
		} else {
			return loadSerializedTask(getUserSerializeName(UNCOMP_SUBTASK_SER_NAME));
		}
	}
	
	/**
	 * add uncompleted download task.
	 * 
	 * @param task download task
	 */
	synchronized private void addUncompletedTask(DownloadTask task){
		if ( task.getType() ==DL_TYPE_MAIN ){
			addSerializedTask( task, getUserSerializeName(UNCOMP_MAINTASK_SER_NAME) );
		} else {
			addSerializedTask( task, getUserSerializeName(UNCOMP_SUBTASK_SER_NAME) );
		}
	}
	
	/**
	 * remove uncompleted download task
	 * 
	 * @param task
	 */
	synchronized private void removeUncompletedTask(DownloadTask task){
		if ( task.getType() ==DL_TYPE_MAIN ){
			removeSerializedTask( task, getUserSerializeName(UNCOMP_MAINTASK_SER_NAME) );
		} else {
			removeSerializedTask( task, getUserSerializeName(UNCOMP_SUBTASK_SER_NAME) );
		}
	}
	
	/**
	 * Refills the queues from persisted task files, only on Wi-Fi. Main files older than a day are
	 * deleted, and fresh ones are queued, at most 11 per call; all sub files are queued. It does
	 * not check for tasks already in the queues.
	 */
	synchronized private void loadTask(){

		boolean networkStatus = NetworkUtil.isWifiEnabled();
		if(!networkStatus) {

			return;
		}

		/* 時限削除 */
		File dir = Application.getContext().getCacheDir();
		ObjectInputStream input = null;
        String mainTaskId = getUserSerializeName(DL_MAINTASK_SER_NAME);
        String subTaskId = getUserSerializeName(DL_SUBTASK_SER_NAME);
		try {
			File[] files = dir.listFiles();
			int add = 0;
			for (File file : files) {
				int queueFlag =0;
				if ( file.getName().startsWith(mainTaskId) ){
					    // add counts the queued main files, and the check comes before the
					    // increment, so files are taken while add is 0 to 10, which gives 11.
					    if(add>10 ) {
					    	continue;
					    }
						// 1000*60*60*24 is 86,400,000 ms, one day since the file was last written.
						if((file.lastModified()+(1000*60*60*24))<Calendar.getInstance().getTimeInMillis()) {
							queueFlag = -1;
						} else {
							queueFlag =1;
							add++;
						}
						
				} else if ( file.getName().startsWith(subTaskId) ){
						// Sub files are queued with no age or count limit.
						queueFlag =2;
				}

				if (queueFlag != 0) { 
					input = new ObjectInputStream(new FileInputStream(file));
					DownloadTask task = (DownloadTask)input.readObject();
					if( task != null ) {
						if(queueFlag==1) {
							dlMainQueue.put(task);
						} else if (queueFlag==2){
							dlSubQueue.put(task);
						} else if (queueFlag==-1){
							// For an expired task, its file is removed by rebuilding the name from
							// the task id.
							removeDownloadTask(task);						
						}
					}
					
					input.close();				
				}
			}
		} catch (Exception e) {
			// One unreadable file ends the scan; tasks queued before it stay queued.
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e2) {
				}
			} 
		}
	}

	/** serialize delete process <br>
	 * update cancel for status <br>
	 * @param bookId */
	synchronized private void deleteTask(int bookId) {
		// Marks the book cancelled in the DB, then deletes the first persisted main-task file for
		// that book.
		updateDownloadStatusByBookId(bookId, MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL.getValue());
		
		File dir = Application.getContext().getCacheDir();
		ObjectInputStream input = null;
        String mainTaskId = getUserSerializeName(DL_MAINTASK_SER_NAME);
		try {
			File[] files = dir.listFiles();
			for (File file : files) {
				if ( file.getName().startsWith(mainTaskId) ){
					input = new ObjectInputStream(new FileInputStream(file));
					DownloadTask task = (DownloadTask)input.readObject();
					input.close();				
					// Only the first matching file is removed; its stream is closed before the
					// removal.
					if( task != null && task.getBookId() == bookId ) {							
						removeDownloadTask(task);						
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e2) {
				}
			} 
		}
	}
	
	/**
	 * Connect timeout for doDownload, in milliseconds (60 seconds).
	 */
	private static final int TIMEOUT_LIMIT = 60000;
	
	/**
	 * Stores the license key embedded in a downloaded content file; paths without
	 * CONTENT_EXTENSION count as saved. It runs on short-lived threads started by
	 * processMainDownload and writes the shared saveLicenseResult; LicenseManager reports success
	 * as 0.
	 */
	private void saveLicenseKey(String path){
		
		if (HyBookDefine.CONTENT_EXTENSION == null || !path.endsWith(HyBookDefine.CONTENT_EXTENSION)) { 
			saveLicenseResult = true;
			return;
		}
		try {
			LicenseManager lManager = new LicenseManager();
			int errorStatus =lManager.saveLicenseKeyFromPath(path);
			if( errorStatus== 0 ){
				saveLicenseResult =true;
			} else {
				saveLicenseResult =false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			saveLicenseKeyBool = false;
		}
	}

    /**
     * Cache-file series names. The uncompleted ones begin with db_, so a download prefix never
     * matches an uncompleted file.
     */
    static final String DL_MAINTASK_SER_NAME = "download_main_task";
    static final String UNCOMP_MAINTASK_SER_NAME = "db_uncompleted_download_main_task";
    static final String DL_SUBTASK_SER_NAME = "download_sub_task";
    static final String UNCOMP_SUBTASK_SER_NAME = "db_uncompleted_download_sub_task";
    
    
	/**
	 * A single low-importance channel shared by progress, error and completion notifications.
	 */
	private static final String CHANNEL_ID = "dlcompleted_notify";
	private static final String CHANNEL_COMPLETE_TITLE = "ダウンロード完了通知";

    /**
     * Created on first use in showNotification and reused after that.
     */
    private NotificationChannel mChannel;
    private Notification.Builder createNotificationBuilderWithChannel(String channel_id) {
        // Tapping a notification opens the app's notification launcher activity with CLEAR_TOP.
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they all share one
        // PendingIntent.
        Intent intent = new Intent(this, Application.getApplication().getNotificationLauncherClass()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification.Builder builder = returnNotificationBuilder(getApplicationContext(), channel_id);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        PendingIntent pendingIntent;
        // Android 12 and later require a mutability flag; IMMUTABLE is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    /**
     * The context argument is not used; the application context is used instead.
     */
    private Notification.Builder returnNotificationBuilder(Context context, String channel_id){
        return new Notification.Builder(getApplicationContext(), channel_id);
    }


    /**
     * Last progress percent posted; -1 forces the next post. The notification is updated only when
     * the percent changes, which keeps it to about one update per percent.
     */
    private int mNotificationProgress = -1;
    /**
     * Builder for the ongoing notification, created once and reused, so only the title, text and
     * progress change.
     */
    private Notification.Builder mDownloadingNotification;
	private void showNotification(DownloadTask task) {
		NotificationManager mngr=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// With notifications turned off, a visible progress notification is cancelled and nothing
		// else is posted.
		if (!doNotification) {
			if ( downloadingNotification ) {
				mngr.cancel(NOTIFICATION_DOWNLOADING);
				downloadingNotification = false;
			}
			if (completeNotification) {
				completeNotification = false;
			}
			return;
		}

		if (mChannel == null) {
			mChannel = new NotificationChannel(
					CHANNEL_ID,
					CHANNEL_COMPLETE_TITLE,
					NotificationManager.IMPORTANCE_LOW
			);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			mChannel.enableVibration(false);
			mChannel.enableLights(false);
			mChannel.setShowBadge(false);
			mngr.createNotificationChannel(mChannel);
		}
		// Chooses by task status. The numeric cases must match DownloadTask's constants, and any
		// other status is treated as in progress.
		switch(task.getCurrentStatus()) {
		default:		// downloading or waiting
				if(SecretBookShelfUtil.isBookInSecret(task.getBookId())) {
					break;
				}
				int progress = 0;
				// Example: 512,000 of 2,048,000 bytes gives 25. With an unknown total, progress is
				// 0 and the stored value is reset to -1, so the notification is reposted on every
				// event.
				if( task.getTotalSize() > 0 ) {
					progress = (int)(task.getRecievedSize()*100/task.getTotalSize());
				} else {
					mNotificationProgress = -1;
				}
				if( mNotificationProgress != progress ) {
					mNotificationProgress = progress;
					try {
		    			if(mDownloadingNotification == null) {
		    				mDownloadingNotification = createNotificationBuilderWithChannel(CHANNEL_ID);
		    				mDownloadingNotification.setOngoing(true);
		    				mDownloadingNotification.setSmallIcon(android.R.drawable.stat_sys_download);
		    	            mDownloadingNotification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		    	            mDownloadingNotification.setColor(
									ContextCompat.getColor(getApplicationContext(), R.color.main));
		    	            mDownloadingNotification.setOnlyAlertOnce(true);
		    			}		    			
		    			mDownloadingNotification.setContentTitle(task.getTitle());
		    			mDownloadingNotification.setContentText(getDownloadingSizeText(task));
		    			mDownloadingNotification.setProgress(100, progress, false);
	    				mngr.notify(NOTIFICATION_DOWNLOADING, mDownloadingNotification.build());
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				// Set even when the percent did not change.
				downloadingNotification = true;
			break;

		// Stopped: the progress notification is removed.
		case 7:		// stopped
			mngr.cancel(NOTIFICATION_DOWNLOADING);
			downloadingNotification = false;
			break;
		
		case 6:		// error
			int resId = R.string.download_error;
			// Dropbox tasks get their own error message.
			if (task.getUrl() != null && task.getUrl().startsWith("db:")) {
				resId = R.string.download_error_dropbox;
			}
			// Errors stay silent while the library is locked or the book is secret.
			if(libraryLocked || SecretBookShelfUtil.isBookInSecret(task.getBookId())) {
				break;
			}
			Notification.Builder builder = createNotificationBuilderWithChannel(CHANNEL_ID);
			builder.setSmallIcon(R.drawable.ic_notice);
			builder.setContentTitle(task.getTitle());
			builder.setContentText(getString(resId));
			// The progress notification is replaced by the error notice under
			// NOTIFICATION_COMPLETED.
			mngr.cancel(NOTIFICATION_DOWNLOADING);
			downloadingNotification = false;
			mngr.notify(NOTIFICATION_COMPLETED, builder.build());
			completeNotification = true;
			break;
		
		case 0:		// completed
			if(SecretBookShelfUtil.isBookInSecret(task.getBookId())) {
				break;
			}
			Notification.Builder completedBuilder = createNotificationBuilderWithChannel(CHANNEL_ID);
			completedBuilder.setSmallIcon(R.drawable.ic_notice);
			completedBuilder.setColor(ContextCompat.getColor(getApplicationContext(),R.color.notification_back));
			completedBuilder.setContentTitle(task.getTitle());
			completedBuilder.setContentText(getString(R.string.download_complete));
			mngr.cancel(NOTIFICATION_DOWNLOADING);
			downloadingNotification = false;
			// Completion notices use the book id, so each book keeps its own notice.
			mngr.notify(task.getBookId(), completedBuilder.build());
			completeNotification = true;
			break;
		}
	}
	
	private static String getDownloadingSizeText(DownloadTask task){
		// Converts bytes to megabytes cut to two decimals: multiply by 100, divide by 1024 twice,
		// then divide by 100f. Example with integer sizes: 1,572,864 bytes becomes 157,286,400,
		// then 150, then 1.5.
		float recievedSize = task.getRecievedSize()*100/1024/1024/100f;
		float totalSize = task.getTotalSize()*100/1024/1024/100f;
		StringBuilder sb = new StringBuilder();
		sb.append(recievedSize).append("MB / ").append(totalSize).append("MB");
		return sb.toString();
	}
	

	private boolean isStrageAvailable(Long fileSize) {
		// Example: a 10 MB file needs at least 15 MB free on external storage.
		Long availableExternalStrageSize = (DeviceUtil.getExternalStrageAvalableSize());
		// keep 5MB free in addition to the file
		return (fileSize + 5L * 1024L * 1024L) <= availableExternalStrageSize;
	}

	private String getUAPrefix() {
		StringBuilder sb = new StringBuilder();
		sb.append(NetConfig.appName).append("/").append(NetConfig.appVerison);
		// Unless headerSpecialize is set, the OS name, OS version and model are appended after the
		// app name and version.
		if (!NetConfig.headerSpecialize) {
			sb.append(" ").append(NetConfig.osName).append("/").append(NetConfig.osVersion).append(" ").append(NetConfig.model);

		}
		return sb.toString();
	}
	
	/**
	 * All these wrappers lock the static dblock, so DB calls from the workers, the cancel methods
	 * and binder threads run one at a time, across instances too.
	 */
	private long getFileSize(int attributeId) {
		synchronized(dblock) {
			return NativeMethod4Common.instance.getFileSize(attributeId, null);
		}
	}
	/**
	 * Returns true whatever the native call did; only the status, thumbnail and revision wrappers
	 * pass on a result.
	 */
	private boolean updateFileSize(int attributeId ,long fileSize) {
		synchronized(dblock) {
			NativeMethod4Common.instance.updateFileSize(attributeId, fileSize, true, null);
			return true;
		}
	}
	private boolean updateTaskId(int attributeId ,String taskId) {
		synchronized(dblock) {
			NativeMethod4Common.instance.updateTaskId(attributeId, taskId, true, null);
			return true;
		}
	}
	private String getBookTitle(int bookId) {
		synchronized(dblock) {
			return NativeMethod4Common.instance.getBookTitle(bookId, null);
		}
	}
	private String getThumbnailPath(int bookId) {
		synchronized(dblock) {
			return NativeMethod4Common.instance.getThumbnailPath(bookId, null);
		}
	}
	private boolean updateFilePath(int attributeId ,String path) {
		synchronized(dblock) {
			NativeMethod4Common.instance.updateFilePath(attributeId, path, true, null);
			return true;
		}
	}
	private boolean updateDownloadStatus(String taskId ,int status) {
		synchronized(dblock) {
			return NativeMethod4Common.instance.updateDownloadStatus(taskId, status, true, null);
		}
	}
	private boolean updateDownloadStatusByBookId(int bookId ,int status) {
		synchronized(dblock) {
			return NativeMethod4Common.instance.updateDownloadStatusByBookId(bookId, status, null);
		}
	}

	private boolean updateThumbnail(int bookId ,String path ,int deviceType, int height ,int width){
		synchronized(dblock) {
			return NativeMethod4Common.instance.updateThumbnail(bookId, path, deviceType, height, width, true, null);
		}
	}
	private boolean updateThumbnailPath(int bookId ,String path) {
		synchronized(dblock) {
			return NativeMethod4Common.instance.updateThumbnailPath(bookId, path, 0, true, null);
		}
	}
	private boolean updateThumbnailStatus(int bookId ,int status) {
		synchronized(dblock) {
			return NativeMethod4Common.instance.updateThumbnailStatus(bookId, status, true, null);
		}
	}
	
	private boolean updateThumbnailUPDflagAndBookRevision(int bookId) {
		synchronized(dblock) {
			return NativeMethod4Common.instance.updateThumbnailUPDflagAndBookRevision(bookId, null);
		}
	}
	

	/**
	 * Static lock shared by all the DB wrappers above.
	 */
	private final static Object dblock = new Object();

	private boolean preProcessDownload (DownloadTask task) {
		// For main tasks, a cancel stops here with DB status cancel; otherwise the status is set
		// to waiting and the task to ready.
		if (task.getType() == DL_TYPE_MAIN) {
			if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
				updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL.getValue());
				return false;
			}
			updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT.getValue());
			task.setCurrentStatus(DownloadTask.HTTP_STATUS_READY);
		} else if (task.getType() == DL_TYPE_THUMBNAIL || task.getType() == DL_TYPE_RETHUMBNAIL) {
			// Thumbnail tasks are dropped when their path no longer contains bookId_programId.
			// Example: book 42 with program id p7 needs 42_p7 somewhere in the path.
			String programId = NativeMethod4Common.instance.getProgramId(task.getBookId(), null);
			String checkProgramId = task.getBookId() + "_" + programId;
			if (task.getPath().indexOf(checkProgramId) == -1) {
				return false;
			}
			updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DLRUNNING.getValue());
		}

		// The task's member id, fixed when it was queued, must match the signed-in account,
		// ignoring case. After an account switch, older tasks return false here.
		String memberId = AccountUtil.getMemberId();
		if(memberId == null) {
			memberId = "";
		}
		if (!memberId.equalsIgnoreCase(task.getMemberId())) {
			return false;
		}

		// START is raised only after every check has passed.
		sendEvent(HttpDownloaderListener.Event.START, task);
		return true;
	}

	private Request setHttpHeader(Request request){
		// Headers are added by rebuilding the request each time, because OkHttp requests are
		// immutable.
		String httpUA = getUAPrefix();
		request = request.newBuilder().addHeader("User-Agent", httpUA).build();
		// The extension header is sent only when both its name and its value are configured. With
		// headerSpecialize, the value gets a slash and the app version appended.
		if (NetConfig.extHeaderName != null && NetConfig.extHeaderName.length() > 0
				&& NetConfig.extHeaderValue != null && NetConfig.extHeaderValue.length() > 0) {
			String extHeaderValue = NetConfig.extHeaderValue;
			if(NetConfig.headerSpecialize) {
				extHeaderValue = extHeaderValue + "/";
				extHeaderValue = extHeaderValue + NetConfig.appVerison;
			}
			request = request.newBuilder().addHeader(NetConfig.extHeaderName, extHeaderValue).build();
		}
		// Like the extension header, the device header is sent only when netconfig names it.
		if (NetConfig.deviceHeaderName != null && NetConfig.deviceHeaderName.length() > 0) {
			// The value is the device type, a comma, then the model name.
			String deviceValue = DeviceUtil.getDeviceType() + ",";
			deviceValue += Build.MODEL;
			request = request.newBuilder().addHeader(NetConfig.deviceHeaderName, deviceValue).build();
		}
		// Setting identity stops OkHttp from asking for gzip on its own. The body is then the
		// file's bytes, so Range offsets and Content-Length count the same bytes that land on
		// disk.
		request = request.newBuilder().addHeader("Accept-Encoding", "identity").build();
		return request;
	}

	private Request setRangeHeader(Request request, long fileSize) {
		// Open-ended range starting at the current length. Example: a 3,000-byte file sends
		// bytes=3000-, and a 416 reply means nothing is left to fetch.
		return request.newBuilder().addHeader("Range", "bytes="+ fileSize+"-").build();
	}


	/**
	 * Records completion for a file found already complete: completed status (up to five tries,
	 * one second apart), then DOWNLOADING, then FINISH with the task marked completed. Returns
	 * true even if every DB write failed.
	 */
	private boolean postProcessDownload (DownloadTask task) {
		boolean success = true;
		for(int i=0 ;i<5 ;i++) {
			if(updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue())) {
				break;
			}
			try{Thread.sleep(1000);}catch(InterruptedException e) {
			}
		}
		sendEvent(HttpDownloaderListener.Event.DOWNLOADING, task);
		task.setCurrentStatus(DownloadTask.HTTP_STATUS_COMPLETED);
		sendEvent(HttpDownloaderListener.Event.FINISH, task);
		return success;
	}

	/**
	 * Main tasks get error status (up to five tries), the error state, and a default message if
	 * none was set. Thumbnail tasks get a generated template cover recorded in the DB, plus failed
	 * status. Every type then raises ERROR.
	 */
	private boolean errorProcessDownload (DownloadTask task) {
		boolean success = true;
		if(task.getType() == DL_TYPE_MAIN) {
			for(int i=0 ;i<5 ;i++) {
				if(updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR.getValue())) {
					break;
				}
				try{Thread.sleep(1000);}catch(Exception e) {
				}
			}
			task.setCurrentStatus(DownloadTask.HTTP_STATUS_ERROR);
			String mes = task.getDetailMessage();
			if( mes==null || mes.length()==0){
				task.setDetailMessage(getString(R.string.download_error));
			}
		} else if (task.getType() == DL_TYPE_THUMBNAIL || task.getType() == DL_TYPE_RETHUMBNAIL) {
			ThumbnailUtil thumbUtil = new ThumbnailUtil();
			task.setTitle(getBookTitle(task.getBookId()));
			String path = thumbUtil.makeTemplateThumbnail(task.getBookId(), task.getTitle(), "");
			if(path!=null && path.length()>0) {
				Point p = ThumbnailUtil.calcThumbnailSize(path);

				updateThumbnail(task.getBookId(), path
						, MetaDef.THUMBNAIL_DEVICE_TYPE.THUMBNAIL_DEVICE_ORIGINAL.getValue()
						, p.y, p.x);

			}
			updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DLFAILED.getValue());
		}

		sendEvent(HttpDownloaderListener.Event.ERROR, task);
		return success;
	}

	/**
	 * Writes a main-task response body to disk, appending to any partial file, and handles
	 * completion, HTML error pages, zip conversion and license saving. Returns true on completion
	 * or cancel and false on any failure; the caller then checks the status code for redirects.
	 */
	private boolean processMainDownload (Response response, DownloadTask task) {
		BufferedOutputStream bout = null;
		BufferedInputStream in = null;
		long recievedSize = 0L;
		final String path = task.getPath();
		try {
			int stCode = response.code();
			task.setHttpStatus(stCode);
			// A failing status returns false, except 416, which means the Range start is at or
			// past the end, so the file is already complete.
			if (!response.isSuccessful()) {
				if( stCode == 416 ) {
					// requested range not satisfiable: the file is already complete
					if(task.getCurrentStatus() != DownloadTask.HTTP_STATUS_CANCEL) {
						// An HTML page on disk is an error page: error status is written (up to
						// five tries), and the file is deleted once that write succeeds.
						if (isHTML(task.getPath())) {
							for (int i =0; i<5; i++) {
								if (updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR.getValue())) {
									File errorFile = new File(task.getPath());
									errorFile.delete();
									break;
								}
								try{Thread.sleep(1000);}catch(Exception e){
								}
							}
							task.setCurrentStatus(DownloadTask.HTTP_STATUS_GOTHTML);
							sendEvent(HttpDownloaderListener.Event.ERROR, task);
							return false;
						}
						// The license key is saved on a separate thread; completion is recorded
						// without waiting for it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								saveLicenseKey(path);
							}
						}).start();
						File file = new File(task.getPath());
						task.setTotalSize(task.getTotalSize());
						task.setRecievedSize(file.length());
						// A zip is converted to epub. On success the zip is deleted and the task
						// path switches to the epub, which the worker then writes to the DB.
						if (task.getPath().endsWith(".zip")) {
							ReadonUtil util = new ReadonUtil();
							String epubPath = util.zipToEpub(task.getPath());
							if (epubPath != null && epubPath.length() > 0) {
								File deletefile = new File(task.getPath());
								deletefile.delete();
								task.setPath(epubPath);
							}
						}
						for (int i=0; i<5; i++) {
							if(updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue())) {
								break;
							}
							Thread.sleep(1000);
						}
						task.setCurrentStatus(DownloadTask.HTTP_STATUS_COMPLETED);
					}
					// FINISH is raised even when the task was cancelled.
					sendEvent(HttpDownloaderListener.Event.FINISH, task);
					return true;
				} else if( stCode == 404 ) {
					// A 404 adds a file-not-found message; other failures keep whatever message
					// the task already has.
					task.setDetailMessage(getString(R.string.download_error_filenotfound));
				}
				return false;
			}

			final File file = new File(task.getPath());
			// A 200 after a Range request means the server sent the whole file, so any partial
			// file is deleted before appending; a 206 keeps it.
			if( stCode == 200 ) {
				if( file.length() > 0) {
					file.delete();		// remake file
				}
			}
			// The total is the remaining body plus what is already on disk. Example: 3,000 bytes
			// on disk and a 7,000-byte body give 10,000.
			recievedSize = response.body().contentLength();
			task.setTotalSize(recievedSize + file.length());

			// Free space is checked against the body size only. A failed check cancels every
			// queued main and sub task, then reports this one as an error.
			if( !isStrageAvailable(recievedSize) ) {
				cancelAll();
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_ERROR);
				task.setDetailMessage(getString(R.string.download_error_strage));
				sendEvent(HttpDownloaderListener.Event.ERROR, task);
				task.setRetryRemain(0);
				updateDownloadStatus(task.getTaskId(),MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR.getValue());
				return false;
			}

			in = new BufferedInputStream(response.body().byteStream());
			long receivedReadSize=0;
			// Append mode with a 512 KB buffer, so resumed bytes follow the existing ones.
			bout = new BufferedOutputStream(new FileOutputStream(task.getPath(), true), 0x80000);
			byte[] buffer = new byte[1024*128];

			long fileSize = file.length(); 			
			// The counter starts at the existing length, so the progress and the final size cover
			// the whole file.
			recievedSize = fileSize;
			task.setTotalSize(task.getTotalSize());
			saveLicenseKeyBool = false;

			while(true) {
				receivedReadSize = in.read(buffer , 0 , buffer.length);
				if( receivedReadSize <= 0 ) {
					break;
				}
				// Cancel is checked after each read, so up to one 128 KB chunk is read but not
				// written.
				if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
					break;
				}

				recievedSize += receivedReadSize;
				bout.write(buffer , 0 , (int)receivedReadSize);
				task.setRecievedSize(recievedSize);
				sendEvent(HttpDownloaderListener.Event.DOWNLOADING , task);

				// Once 10,240 bytes are counted, buffered data is flushed so the file on disk
				// holds it, and the license save starts in the background. This happens once per
				// call.
				if (!saveLicenseKeyBool && recievedSize >= 1024 * 10) {
					saveLicenseKeyBool = true;
					bout.flush();
					new Thread(new Runnable() {
						@Override
						public void run() {
							saveLicenseKey(path);
						}
					}).start();
				}
			} 
			
			bout.flush();
			bout.close();
			bout =null;
			in.close();
			in=null;

			// When saveLicenseResult is false here, one more save is started on the complete file;
			// the earlier background save may still be running.
			if (!saveLicenseResult) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveLicenseKey(path);
					}
				}).start();
			}

			// A cancelled download keeps its partial file, so the next attempt resumes from its
			// length.
			if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
				updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL.getValue());
			}
			// The total is stored as the file size; doDownload later compares it with the file
			// length to spot completed files.
			updateFileSize(task.getAttributeId(), task.getTotalSize());
			if(task.getCurrentStatus() != DownloadTask.HTTP_STATUS_CANCEL) {
				// A completed body that is an HTML page is treated as an error page and deleted,
				// as in the 416 path.
				if (isHTML(task.getPath())) {
					File errorFile = new File(task.getPath());
					for (int i =0; i<5; i++) {
						if (updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR.getValue())) {
							errorFile.delete();
							break;
						} 
						try{Thread.sleep(1000);}catch(Exception e){
						}
					}
					task.setCurrentStatus(DownloadTask.HTTP_STATUS_GOTHTML);
					sendEvent(HttpDownloaderListener.Event.ERROR, task);
					return false;
				}
				if(task.getPath().endsWith(".zip")){	
					ReadonUtil util = new ReadonUtil();
					String epubPath = util.zipToEpub(task.getPath());
					if (epubPath != null && epubPath.length() > 0) {
						File deletefile = new File(task.getPath());
						deletefile.delete();
						task.setPath(epubPath);
					}
				}
				task.setRecievedSize(recievedSize);
				for(int i=0 ;i<5 ;i++) {
					if(updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue())) {
						break;
					}
					Thread.sleep(1000);
				}
				
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_COMPLETED);
			}
			// Reached for both completion and cancel, so both report FINISH and return true.
			sendEvent(HttpDownloaderListener.Event.FINISH, task);	
			return true;
		} catch (SocketTimeoutException e) {
			// A read timeout costs one retry. With retries left, the notification is refreshed
			// with the task briefly in the cancel state before it returns to waiting. The method
			// returns false either way.
			task.setRetryRemain(task.getRetryRemain() - 1);	
			if(task.getRetryRemain() > 0) {
				/*	failing over  */
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
				showNotification(task);					
				task.setCurrentStatus(DownloadTask.HTTP_STATUS_WAIT);
			}
		} catch (SocketException e) {
			// A socket error on a cancelled task ends quietly, with FINISH and no retries left;
			// otherwise it costs one retry, like a timeout.
			if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
				updateDownloadStatus(task.getTaskId(), MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL.getValue());
				sendEvent(HttpDownloaderListener.Event.FINISH, task);	
				task.setRetryRemain(0);
			} else {
				task.setRetryRemain(task.getRetryRemain() - 1);	
				if(task.getRetryRemain() > 0) {
					/*	failing over  */
					task.setCurrentStatus(DownloadTask.HTTP_STATUS_CANCEL);
					showNotification(task);					
					task.setCurrentStatus(DownloadTask.HTTP_STATUS_WAIT);
				}
			}
		} catch (SSLPeerUnverifiedException e) {
			// On a certificate mismatch a specific message is set and false is returned.
			task.setDetailMessage(getString(R.string.download_error_ssl));
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			// Closes any stream left open by an exception; errors on close are ignored.
			try {
				if(bout!=null){
					bout.close();
				}
				if(in!=null){
					in.close();
				}
			}catch(Exception e){
			}
		}
		return false;
	}

	/**
	 * Writes a thumbnail response to its path and updates the book's thumbnail records. Unlike the
	 * main path there is no storage check, HTML check or conversion, and doThumbCancel decides
	 * whether DB paths are written.
	 */
	private boolean processSubDownload (Response response, DownloadTask task) {
		BufferedInputStream in = null;
		BufferedOutputStream bout= null;
		long recievedSize = 0;
		try {
			int stCode = response.code();
			task.setHttpStatus(stCode);
			if (!response.isSuccessful()) {
				if( stCode == 416 ) {
					// requested range not satisfiable: the thumbnail is already complete
					if( task.getBookId() > 0 && doThumbCancel == false ) {
						// On 416 the existing file counts as the thumbnail. Its path is recorded
						// when the book id is positive and no cancel is pending, and re-thumbnails
						// also get the update flag and revision. A failed path write marks a DB
						// error.
						if (task.getType() == DL_TYPE_THUMBNAIL) {
							if (!updateThumbnailPath(task.getBookId(), task.getPath())) {
								updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DBERROR.getValue());
							}
						} else if (task.getType() == DL_TYPE_RETHUMBNAIL) {
							updateThumbnailUPDflagAndBookRevision(task.getBookId());
							if (!updateThumbnailPath(task.getBookId(), task.getPath())) {
								updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DBERROR.getValue());
							}
						}
					}
					// Completed status is skipped after a cancel, but FINISH is still raised.
					if( doThumbCancel == false ) {
						updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DLCOMPLETED.getValue());
					}
					sendEvent(HttpDownloaderListener.Event.FINISH, task);
					return true;
				} else if( stCode == 404 ) {
					// A 404 marks the book as having no thumbnail.
					updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_NON.getValue());
					task.setDetailMessage(getString(R.string.download_error_filenotfound));
				}
				return false;
			}

			// The file is opened in append mode; doDownload adds a Range header only for main
			// tasks.
			File file = new File(task.getPath());
			recievedSize = response.body().contentLength();
			task.setTotalSize(recievedSize + file.length());

			in = new BufferedInputStream(response.body().byteStream());
			// A 256 KB output buffer with 64 KB reads.
			bout = new BufferedOutputStream(new FileOutputStream(task.getPath(), true), 0x40000);
			long receivedReadSize=0;
			byte[] buffer = new byte[1024*64];
			
			long fileSize = file.length(); 
			recievedSize = fileSize;
			while(true) {
				receivedReadSize = in.read(buffer , 0, buffer.length);
				if( receivedReadSize <= 0 ) {
					break;
				}
				if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
					break;
				}
				recievedSize += receivedReadSize;
				bout.write(buffer , 0 , (int)receivedReadSize);
				
				task.setRecievedSize(recievedSize);
				sendEvent(HttpDownloaderListener.Event.DOWNLOADING , task);	
			} 
			bout.flush();
			bout.close();
			bout=null;
			in.close();		
			in =null;

			if( task.getBookId() > 0 && doThumbCancel == false ) {
				if (task.getType() == DL_TYPE_THUMBNAIL) {
					// For thumbnails, an existing old file of a different size flags the book for
					// update; a total of 0 skips the flag. The old file is deleted when its path
					// differs from the new one.
					String oldThumbnailPath = getThumbnailPath(task.getBookId());
					File fileOld = new File(oldThumbnailPath);
					if (fileOld.exists()) {
						if(fileOld.length() != task.getTotalSize() && task.getTotalSize() != 0) {
							updateThumbnailUPDflagAndBookRevision(task.getBookId());
						}
						if (!oldThumbnailPath.equals(task.getPath())) {
							fileOld.delete();
						}
					}
					if (!updateThumbnailPath(task.getBookId(), task.getPath())) {
						updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DBERROR.getValue());
					}
				} else if (task.getType() == DL_TYPE_RETHUMBNAIL) {
					updateThumbnailUPDflagAndBookRevision(task.getBookId());			// UPD_flag_W
					if (!updateThumbnailPath(task.getBookId(), task.getPath())) {		// UPD_flag_W
						updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DBERROR.getValue());
					}
				}
			}
			// Dimensions are measured from the new file and stored unless cancelled; completed
			// status is set either way.
			if( doThumbCancel == false ) {
				Point p = ThumbnailUtil.calcThumbnailSize(task.getPath());
				// dB update
				updateThumbnail(task.getBookId() ,task.getPath() ,MetaDef.THUMBNAIL_DEVICE_TYPE.THUMBNAIL_DEVICE_ORIGINAL.getValue() ,p.y ,p.x);
			}
			updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DLCOMPLETED.getValue());
			sendEvent(HttpDownloaderListener.Event.FINISH, task);
			return true;
		} catch (SocketTimeoutException e) {
			// A timeout costs one retry and returns false; doDownload then runs the thumbnail
			// error processing.
			task.setRetryRemain(task.getRetryRemain() - 1);
		} catch (SocketException e) {
			// After a cancel, whatever was written is recorded as the thumbnail exactly as on
			// success. FINISH is then raised and no retries remain.
			if(task.getCurrentStatus() == DownloadTask.HTTP_STATUS_CANCEL) {
				if( task.getBookId() > 0 && doThumbCancel == false ) {
					if (task.getType() == DL_TYPE_THUMBNAIL) {
						String oldThumbnailPath = getThumbnailPath(task.getBookId());
						File fileOld = new File(oldThumbnailPath);
						if (fileOld.exists()) {
							if(fileOld.length() != task.getTotalSize() && task.getTotalSize() != 0) {
								updateThumbnailUPDflagAndBookRevision(task.getBookId());
							}
							
							if (!oldThumbnailPath.equals(task.getPath())) {
								fileOld.delete();
							}
						}
						if (!updateThumbnailPath(task.getBookId(), task.getPath())) {
							updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DBERROR.getValue());
						}
					} else if (task.getType() == DL_TYPE_RETHUMBNAIL) {
						updateThumbnailUPDflagAndBookRevision(task.getBookId());
						if (!updateThumbnailPath(task.getBookId(), task.getPath())) {
							updateThumbnailStatus(task.getBookId(), MetaDef.THUMBNAIL_STATUS.THUMBNAIL_STATUS_DBERROR.getValue());
						}
					}
				}
				sendEvent(HttpDownloaderListener.Event.FINISH, task);
				task.setRetryRemain(0);
			} else {
				task.setRetryRemain(task.getRetryRemain() - 1);
			}
		} catch (SSLPeerUnverifiedException e) {
			task.setDetailMessage(getString(R.string.download_error_ssl));
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			try {
				if(bout!=null){
					bout.close();
				}
				if(in!=null){
					in.close();
				}
			}catch(Exception e){
			}
		}
		return false;		
	}

	
	/** Writes the paths of the tasks left uncompleted during sync to the DB,
	 * removing each task whose update succeeded. */
	public void doUncompletedTask() {
		// program file
		LinkedBlockingQueue<DownloadTask> uncQueue = loadUncompletedTask(DL_TYPE_MAIN);
		// Each uncompleted main task gets its path written, and only a successful write deletes
		// its task file, so failed ones wait for the next call. A null queue from a read error
		// skips this step.
		while( uncQueue != null && uncQueue.size() != 0 ) {
			DownloadTask task = uncQueue.poll();
			if( task == null ) {
				break;
			} else {
				// DB update 
				boolean success = updateFilePath(task.getAttributeId() ,task.getPath());
				if( success ) {
					removeUncompletedTask(task);
				}
			}
		}
		// thumbnail
		uncQueue = loadUncompletedTask(DL_TYPE_OTHER);
		// The same for thumbnails, writing the thumbnail path instead.
		while( uncQueue != null && uncQueue.size() != 0 ) {
			DownloadTask task = uncQueue.poll();
			if( task == null ) {
				break;
			} else {
				boolean success = updateThumbnailPath(task.getBookId(), task.getPath());
				if( success ) {
					removeUncompletedTask(task);
				}
			}
		}
	}

	/**
	 * Queues the book's first download url at the head of the main queue for the viewer and
	 * returns the task id. Returns null for a non-positive book id or an empty id.
	 */
	public String requestDownloadForViewer(int bookId) {
		String taskId = null;
		if (bookId > 0) {
			BookAttribute attribute = (BookAttribute) NativeMethod4Common.instance.getBookAttribute(bookId, null);
			String itemId = NativeMethod4Common.instance.getItemId(bookId, null);
			String downUrl = "";
			if (attribute.getDownloadUrlArray().length > 0) {
				downUrl = attribute.getDownloadUrlArray()[0];
			}

			// An unencrypted book whose url ends with the content extension is marked encrypted
			// and saved first; makeFilePath below reads that flag.
			if (!attribute.isEncryptFlag() && HyBookDefine.CONTENT_EXTENSION != null && downUrl.endsWith(HyBookDefine.CONTENT_EXTENSION)) {
				attribute.setEncryptFlag(true);
				NativeMethod4Common.instance.updateAttribute(attribute, true, null);
			}
			// A url with the read- scheme is parsed by ReadonUtil, which supplies the actual
			// download url.
			if (downUrl.startsWith("read-")) {
				ReadonUtil util = new ReadonUtil();
				util.parseSchemeUrl(downUrl);
				downUrl = util.getDownloadUrl();
			}

			HBDownloadManager manager = new HBDownloadManager();

			String fileName = "";
			fileName = HBDownloadManager.makeFilePath(downUrl, attribute.getFormat(), attribute.isEncryptFlag(), itemId);
			
			// Urls that need an assertion id are rewritten to the REST form using the item id.
			if (manager.needAssertionId(downUrl)) {
				downUrl = manager.changeRestUrl(downUrl, itemId);
			}
			// Sync flag true, no license parameter, the current member id, and topflag true, so
			// the task goes to the head of the queue.
			taskId = putTask(downUrl ,fileName ,HttpDownloader.DL_TYPE_MAIN ,bookId ,attribute.getAttributeId(), true, null, AccountUtil.getMemberId(), true);
			if (taskId==null || taskId.length()==0) {
				return null;
			}
		}
		return taskId;
	}

	/**
	 * Returns true when the first bytes, read with one call of up to 30 bytes and upper-cased,
	 * contain <HTML or <!DOCTYPE HTML. Example: a file beginning <!doctype html> matches. A
	 * missing file throws FileNotFoundException to the caller.
	 */
	private boolean isHTML(String path) throws IOException {
		boolean flag = false;
		FileInputStream is = new FileInputStream(path);
		byte[] buffer = new byte[30];
		// A short file leaves the rest of the buffer as zero bytes, which cannot form a match.
		int count = is.read(buffer);
		if (count != -1) {
			String header = new String(buffer, "UTF-8").toUpperCase(Locale.ROOT);
			if (header.indexOf("<HTML") != -1 || header.indexOf("<!DOCTYPE HTML") != -1) {
				flag = true;
			}
		}
		is.close();
		return flag;
	}}
