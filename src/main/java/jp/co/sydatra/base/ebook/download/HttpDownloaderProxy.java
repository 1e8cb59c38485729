/*
 * Client-side proxy for the HttpDownloader service, reached through the IHttpDownloader binder
 * interface. The service calls back on binder threads, so each callback copies its task fields and
 * reposts them to the main looper. There, progress for main-type downloads is cached in
 * downloadingItems and passed to the registered listeners, and add and cancel notifications go out
 * on the Bus as events. putTask and requestDownloadForViewer first start or rebind the service
 * when needed, then wait on a background thread until the binder arrives before forwarding the
 * request. Remote calls are skipped while unbound and swallow RemoteException, so queries then
 * return false or 0.
 */
package jp.co.sydatra.base.ebook.download;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.HashSet;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.license.LicenseParam;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.ebook.core.util.DebugUtil;

public class HttpDownloaderProxy {
	
	
	/**
	 * Posted on the Bus, on the main thread, when the service reports that a task for this type
	 * and bookId was queued.
	 */
	public static class AddDownloadTaskEvent {
		public final int type;
		public final int bookId;
		public AddDownloadTaskEvent(int type, int bookId) {
			this.type = type;
			this.bookId = bookId;
		}
	}
	
	/**
	 * Posted on the Bus, on the main thread, when the service reports that the task for this type
	 * and bookId was cancelled.
	 */
	public static class CancelDownloadTaskEvent {
		public final int type;
		public final int bookId;
		public CancelDownloadTaskEvent(int type, int bookId) {
			this.type = type;
			this.bookId = bookId;
		}
	}
	
	/**
	 * All listener callbacks and every change to the listeners set run on this main-looper
	 * handler. The HashSet is therefore only touched from one thread, and an add or remove made
	 * inside a callback runs after the current loop instead of modifying the set mid-iteration.
	 */
	static final private Handler staticMainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Each method is invoked on the main thread, after the cached DownloadingItem has been updated
	 * for main-type downloads.
	 */
	static public interface HttpDownloaderProxyListener {
		void startDownload(int type, int bookId, long recivedSize, long totalSize, String detailMessage);
		void downloading(int type, int bookId, long recivedSize, long totalSize, String detailMessage);
		void errorDownload(int type, int bookId, long recievedSize, long totalSize, int currentStatus, String detailMessage);
		void finishDownload(int type, int bookId, long recivedSize, long totalSize, String detailMessage);
	}
	
	/**
	 * Static, so it is shared by every proxy instance. It is reset to false just before a fresh
	 * service start and set to true by onServiceConnected. The background waits in putTask and
	 * requestDownloadForViewer poll it.
	 */
	static private boolean isServiceConnected = false;
	
	private ServiceConnection serviceConnection = null;
	
	/**
	 * Null until onServiceConnected supplies the binder, and set back to null by
	 * onServiceDisconnected.
	 */
	private IHttpDownloader httpDownloader;
	private final HashSet<HttpDownloaderProxyListener> listeners = new HashSet<HttpDownloaderProxyListener>();
	/**
	 * Registered with the service on connection. Its methods run on binder threads, so every field
	 * is read from the DownloadTask before posting, and the main thread works only on those
	 * snapshot values.
	 */
	private final IHttpDownloaderListener listener = new IHttpDownloaderListener.Stub() {		
		@Override
		public void startDownload(DownloadTask downloadTask) {			
			final int type = downloadTask.getType();
			final int bookId = downloadTask.getBookId();
			final long recivedSize = downloadTask.getRecievedSize();
			final long totalSize = downloadTask.getTotalSize();
			final String detailMessage = downloadTask.getDetailMessage();			
			staticMainHandler.post(new Runnable() {
				public void run() {
					updateItem(type, bookId, recivedSize, totalSize, detailMessage);
					for (HttpDownloaderProxyListener listener : listeners) {						
						listener.startDownload(type, bookId, recivedSize, totalSize, detailMessage);
					}
				}
			});
		}
		
		@Override
		public void downloading(DownloadTask downloadTask) {			
			final int type = downloadTask.getType();
			final int bookId = downloadTask.getBookId();
			final long recivedSize = downloadTask.getRecievedSize();
			final long totalSize = downloadTask.getTotalSize();
			final String detailMessage = downloadTask.getDetailMessage();
			staticMainHandler.post(new Runnable() {
				public void run() {
					updateItem(type, bookId, recivedSize, totalSize, detailMessage);
					for (HttpDownloaderProxyListener listener : listeners) {						
						listener.downloading(type, bookId, recivedSize, totalSize, detailMessage);
					}					
				}
			});
		}
		
		@Override
		public void finishDownload(DownloadTask downloadTask) {			
			final int type = downloadTask.getType();
			final int bookId = downloadTask.getBookId();
			final long recivedSize = downloadTask.getRecievedSize();
			final long totalSize = downloadTask.getTotalSize();
			final String detailMessage = downloadTask.getDetailMessage();
			staticMainHandler.post(new Runnable() {
				public void run() {
					// The sync service is cancelled first. The cache is updated and listeners
					// notified next, and only then is the entry removed, so getDownloadingItem
					// still returns the final sizes while listeners run.
					Application.getSyncService().cancel();
					updateItem(type, bookId, recivedSize, totalSize, detailMessage);
					for (HttpDownloaderProxyListener listener : listeners) {						
						listener.finishDownload(type, bookId, recivedSize, totalSize, detailMessage);
					}
					// Only main-type entries were ever cached by updateItem, so only those are
					// removed.
					if (type == HttpDownloader.DL_TYPE_MAIN) {
						downloadingItems.remove(bookId);
					}
				}
			});
		}
		
		@Override
		public void errorDownload(DownloadTask downloadTask) {			
			final int type = downloadTask.getType();
			final int bookId = downloadTask.getBookId();
			final long recivedSize = downloadTask.getRecievedSize();
			final long totalSize = downloadTask.getTotalSize();
			final int currentStatus = downloadTask.getCurrentStatus();
			final String detailMessage = downloadTask.getDetailMessage();
			staticMainHandler.post(new Runnable() {
				public void run() {
					updateItem(type, bookId, recivedSize, totalSize, detailMessage);
					for (HttpDownloaderProxyListener listener : listeners) {
						listener.errorDownload(type, bookId, recivedSize, totalSize, currentStatus, detailMessage);						
					}
					
					// Same order as finishDownload: the error values reach listeners through the
					// cache before the entry is dropped.
					if (type == HttpDownloader.DL_TYPE_MAIN) {
						downloadingItems.remove(bookId);
					}
				}
			});
		}

		@Override
		public void addDownloadTask(DownloadTask downloadTask) {
			final int type = downloadTask.getType();
			final int bookId = downloadTask.getBookId();			
			staticMainHandler.post(new Runnable() {
				public void run() {
					Bus.getInstance().post(new AddDownloadTaskEvent(type, bookId));
				}
			});
		}

		@Override
		public void cancelDownload(DownloadTask downloadTask) {
			final int type = downloadTask.getType();
			final int bookId = downloadTask.getBookId();			
			staticMainHandler.post(new Runnable() {
				public void run() {
					Bus.getInstance().post(new CancelDownloadTaskEvent(type, bookId));
				}
			});
		}
		
		// Creates the entry on the first report for a bookId and overwrites it on later ones;
		// other types are ignored. For example, startDownload for book 7 with 0 of 1000 bytes
		// creates an entry, and downloading with 500 of 1000 updates that same entry.
		private void updateItem(int type, int bookId,long recivedSize,long totalSize,String detailMessage){
			if (type == HttpDownloader.DL_TYPE_MAIN) {
				DownloadingItemImpl downloadingItem = downloadingItems.get(bookId);
				if (downloadingItem == null) {
					downloadingItem = new DownloadingItemImpl(bookId);
				}
				
				downloadingItem.totalSize = totalSize;
				downloadingItem.receivedSize = recivedSize;
				downloadingItem.detailMessage = detailMessage;
				
				downloadingItems.put(bookId, downloadingItem);
			}
		}
	};
	
	/**
	 * Mutable progress record; its fields are written only by updateItem on the main thread.
	 */
	private static class DownloadingItemImpl implements DownloadingItem {
		public int bookId;
		public long totalSize = 0;
		public long receivedSize = 0;
		public String detailMessage = null;
		
		public DownloadingItemImpl(int bookId) {
			this.bookId = bookId;
		}
		
		@Override
		public int getBookId() {
			return bookId;
		}

		@Override
		public String getDetailMessage() {
			return detailMessage;
		}

		@Override
		public long getReceivedSize() {
			return receivedSize;
		}

		@Override
		public long getTotalSize() {
			return totalSize;
		}
	}
	
	/**
	 * Keyed by bookId. It holds main-type downloads from their first callback until finish or
	 * error.
	 */
	private HashMap<Integer, DownloadingItemImpl> downloadingItems = new HashMap<Integer, DownloadingItemImpl>();	
	
	/**
	 * サービスを開始してバインドします。
	 */
	public void startService(final Context context) {
		// startService returns null when the component cannot be resolved, and then no binding is
		// attempted and serviceConnection is left unchanged.
		final ComponentName serviceName = context.startService(new Intent(context, HttpDownloader.class));
		if (serviceName != null) {
			this.serviceConnection = new ServiceConnection() {				
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// Only the component started above is accepted; connections reporting any
					// other name are ignored.
					if (name.equals(serviceName)) {
						HttpDownloaderProxy.this.onServiceConnected(IHttpDownloader.Stub.asInterface(service));
					}
				}				
				@Override
				public void onServiceDisconnected(ComponentName name) {
					if (name.equals(serviceName)) {
						HttpDownloaderProxy.this.onServiceDisconnected();
					}
				}
			};
			// BIND_AUTO_CREATE makes the binding itself create the service if it is not running.
			context.bindService(
					new Intent(context, HttpDownloader.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Runs preStopService and then stopService on the Download executor, so the remote calls
	 * happen off the calling thread.
	 */
	public void stopServiceInBackground(final Context context) {
		AsyncTaskCompat<Void, Void, Void> asyncTask = new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.Download) {
			@Override
			protected Void doInBackground(Void... params) {
				preStopService();
				stopService(context);
				return null;
			}
		};
		asyncTask.executeParallel();
	}
	
	/**
	 * サービスをアンバインドして停止します。
	 */
	public void stopService(Context context) {		
		// The listener is detached first so the service stops calling back into this proxy. A
		// RemoteException here is ignored, and shutdown continues.
		if (this.httpDownloader != null) {
			try {
				this.httpDownloader.removeDownloaderListener(listener);
			} catch (RemoteException e) {
			}
		}
		// Nulling the connection is what lets addDownloaderListener see that it must bind again.
		// It also keeps unbindService from being called twice with the same connection, which
		// Android rejects.
		if (this.serviceConnection != null) {
			context.unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		context.stopService(new Intent(context, HttpDownloader.class));
	}
	
	/**
	 * Unlike stopService, this never calls Context.stopService. It unbinds and then uses the
	 * still-held binder to tell the service, through setStopReady(true), that it may stop.
	 */
	public void stopServiceAsync(Context context) {
		if (this.httpDownloader != null) {
			try {
				this.httpDownloader.removeDownloaderListener(listener);
			} catch (RemoteException e) {
			}
		}
		if (this.serviceConnection != null) {
			context.unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		if (this.httpDownloader != null) {
			try {
				this.httpDownloader.setStopReady(true);
			} catch (RemoteException e) {
			}
		}
	}
	
	/**
	 * 設定された内容で新しいタスクをキューに追加します。
	 */
	public String putTask(final String url, final String absoluteFilename, final int type, final int bookId, final int attributeId, final boolean doFlag, 
			final LicenseParam licenseParam, final String memberId, final boolean topflag){
		// If HttpDownloader is absent from the running services, the flag is reset and the shared
		// downloader from Application is started. If it is running but this proxy has no binder,
		// the old binding is torn down and rebuilt. In both cases isRestarted makes the background
		// step register the listener again before sending the task.
		boolean isRestarted = false;
		if(!this.isServiceRunning()){
			isServiceConnected = false;
			Application.getDownloader().startService(Application.getContext());
			isRestarted = true;
		}else if(this.httpDownloader == null){
			this.stopService(Application.getContext());
			this.startService(Application.getContext());
			isRestarted = true;
		}
		final boolean isRestartedFinal = isRestarted;
		
		AsyncTaskCompat<Void, Void, Void> asyncTask = new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.Download) {			
			@Override
			protected Void doInBackground(Void... params) {
				// One counter covers both loops, so the whole wait is capped at roughly 10
				// seconds. For example, if the binder arrives after 30 sleeps, the connection flag
				// still gets up to 71 more 100 ms sleeps before the counter passes 100.
				int counter = 0;
				while(httpDownloader == null){
					try {
						Thread.sleep(100);
						counter++;
						if(counter > 100)break;
					} catch (InterruptedException e) {
					}
				}
				while(!HttpDownloaderProxy.isServiceConnected){
					try {
						Thread.sleep(100);
						counter++;
						if(counter > 100)break;
					} catch (InterruptedException e) {
					}
				}
			
				// If the binder is still null after the wait, the task is never sent and nothing
				// reports it.
				if (httpDownloader != null ) {
					try {
						if(isRestartedFinal) httpDownloader.addDownloaderListener(listener);
						httpDownloader.putTask(url, absoluteFilename, type, bookId, attributeId, doFlag, licenseParam, memberId, topflag);		
					} catch (RemoteException e) {						
					}
				}
				return null;
			}

		};
		asyncTask.executeParallel();
		// The task is sent asynchronously, so no result is available here and the return value is
		// always null.
		return null;
	}
	
	/**
	 * キューの全てのタスクをキャンセルし、実行中のタスクにキャンセルを要求します。
	 */
	public void cancelAll() {
		// Ignored while unbound; the service then keeps its queue.
		if (this.httpDownloader != null ) {
			try {
				httpDownloader.cancelAll();
			} catch (RemoteException e) {
			}
		}
	}

	public void cancelMain() {
		if (this.httpDownloader != null ) {
			try {
				httpDownloader.cancelMain();
			} catch (RemoteException e) {
			}
		}
	}
	
	public void cancelSub() {
		if (this.httpDownloader != null ) {
			try {
				httpDownloader.cancelSub();
			} catch (RemoteException e) {
			}
		}
	}
	
	public void cancel(int bookId) {
		if (this.httpDownloader != null ) {
			try {
				httpDownloader.cancel(bookId);
			} catch (RemoteException e) {
			}
		}
	}
	
	/**
	 * False while unbound or after a remote failure, so false does not prove the service queue is
	 * empty.
	 */
	public boolean existDownloadTask(){
		boolean ret = false;
		if (this.httpDownloader != null ) {
			try {
				ret = httpDownloader.existDownloadTask();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}
	
	public boolean existSubDownloadTask(){
		boolean ret = false;
		if(httpDownloader != null){
			try {
				ret = httpDownloader.existSubDownloadTask();
			} catch (RemoteException e) {
			}
		}
		return ret;
	}
	
	public void setStopReady(boolean flag){
		if(httpDownloader != null){
			try {
				httpDownloader.setStopReady(flag);
			} catch (RemoteException e) {
			}
		}
	}
	
	public boolean isSubDuplicate(int bookId){
		boolean ret = false;
		if(httpDownloader != null){
	    	try {
				ret = httpDownloader.isSubDuplicate(bookId);
			} catch (RemoteException e) {
			}
	    }
		return ret;
	}
	
	/**
	 * 0 while unbound or on remote failure, as with getSubTaskCount.
	 */
	public int getMainTaskCount(){
		int ret = 0;
		if(httpDownloader != null){
	    	try {
				ret = httpDownloader.getMainTaskCount();
			} catch (RemoteException e) {
			}
	    }
		return ret;
	}
	
	public int getSubTaskCount(){
		int ret = 0;
		if(httpDownloader != null){
	    	try {
				ret = httpDownloader.getSubTaskCount();
			} catch (RemoteException e) {
			}
	    }		
		return ret;
	}
	
	/**
	 * Asks the service to prepare for shutdown; stopServiceInBackground calls it just before
	 * stopService.
	 */
	public void preStopService(){
		if(httpDownloader != null){
	    	try {
	    		httpDownloader.preStopService();
			} catch (RemoteException e) {
			}
	    }
	}
	
	public void doUncompletedTask(){
		if(httpDownloader != null){
	    	try {
	    		httpDownloader.doUncompletedTask();
			} catch (RemoteException e) {
			}
	    }
	}
	
	/**
	 * Same start-or-rebind step and bounded wait as putTask, but only the bookId is forwarded to
	 * the service.
	 */
	public String requestDownloadForViewer(final int bookId){
		boolean isRestarted = false;
		if(!this.isServiceRunning()){
			isServiceConnected = false;
			Application.getDownloader().startService(Application.getContext());
			isRestarted = true;
		}else if(this.httpDownloader == null){
			this.stopService(Application.getContext());
			this.startService(Application.getContext());
			isRestarted = true;
		}
		final boolean isRestartedFinal = isRestarted;
		
		AsyncTaskCompat<Void, Void, Void> asyncTask = new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.Download) {			
			@Override
			protected Void doInBackground(Void... params) {
				int counter = 0;
				while(httpDownloader == null){
					try {
						Thread.sleep(100);
						counter++;
						if(counter > 100)break;
					} catch (InterruptedException e) {
					}
				}
				while(!HttpDownloaderProxy.isServiceConnected){
					try {
						Thread.sleep(100);
						counter++;
						if(counter > 100)break;
					} catch (InterruptedException e) {
					}
				}
				
				if (httpDownloader != null ) {
					try {
						if(isRestartedFinal) httpDownloader.addDownloaderListener(listener);
						httpDownloader.requestDownloadForViewer(bookId);
					} catch (RemoteException e) {
					}
				}
				return null;
			}
		};
		asyncTask.executeParallel();
		return null;
	}
	
	/**
	 * リスナを追加します。<br/>
	 * リスナの実行はメインスレッドで行われます。
	 */
	public void addDownloaderListener(final HttpDownloaderProxyListener listener) {
		
		// The service is started or bound only while the process is in the foreground; otherwise
		// only the listener is registered. Exceptions from starting are logged, and registration
		// still happens.
		if(Application.getApplication().isProcessForeground()){
			try {
				if(!this.isServiceRunning()){
					isServiceConnected = false;
					Application.getDownloader().startService(Application.getContext());
				}else if(this.serviceConnection == null){
					this.startService(Application.getContext());
				}
			} catch (Exception e) {
				DebugUtil.printStackTrace(e);
			}
		}
		
		// The listener becomes active only when this runnable runs. Callbacks already queued ahead
		// of it are not delivered to it.
		staticMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listeners.add(listener);
			}
		});
	}
	
	/**
	 * リスナを削除します。
	 */
	public void removeDownloaderListener(final HttpDownloaderProxyListener listener) {
		// Removal is queued behind any callbacks already posted, so the listener still receives
		// those.
		staticMainHandler.post(new Runnable() {
			public void run() {
				listeners.remove(listener);			
			}
		});
	}
	
	/**
	 * ダウンロード中のアイテムの進捗情報です。
	 */
	public static interface DownloadingItem {
		public int getBookId();
		public long getTotalSize();
		public long getReceivedSize();
		public String getDetailMessage();
	}
	
	/**
	 * 現在ダウンロード中のアイテムを取得します。
	 */
	public DownloadingItem getDownloadingItem(int bookId){
		// Returns null for an unknown bookId, a non-main download, or once finish or error has
		// removed the entry.
		return this.downloadingItems.get(bookId);
	}
	
	/**
	 * Detaches the listener from any previous binder before replacing it, so an old service
	 * instance stops calling back. The static flag is set last, after the listener is attached.
	 */
	private void onServiceConnected(IHttpDownloader httpDownloader) {

		if (this.httpDownloader != null) {
			try {
				this.httpDownloader.removeDownloaderListener(listener);
			} catch (RemoteException e) {
			}
		}
		
		this.httpDownloader = httpDownloader;
		if (this.httpDownloader != null) {
			try {
				this.httpDownloader.addDownloaderListener(listener);
			} catch (RemoteException e) {
			}
		}
		
		isServiceConnected = true;
	}
	
	/**
	 * Clears only the binder; isServiceConnected stays true after a disconnection.
	 */
	private void onServiceDisconnected() {		
		if (this.httpDownloader != null) {
			try {
				this.httpDownloader.removeDownloaderListener(listener);
			} catch (RemoteException e) {
			}
		}
		this.httpDownloader = null;
	}
	
	/**
	 * Scans the running services for one whose package is this app's and whose class name is
	 * HttpDownloader's. Integer.MAX_VALUE puts no cap on how many entries are listed.
	 */
	private boolean isServiceRunning() {
	    final ActivityManager manager = (ActivityManager) Application.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {	    	
	        if (service.service.getPackageName().equals(Application.getContext().getPackageName())) {
	        	if (HttpDownloader.class.getName().equals(service.service.getClassName())) {
	                return true;
	            }            
	        }
	    }
	    return false;
	}
	
}
