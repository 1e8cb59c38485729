/*
 * Client-side wrapper for the uploader service: startService or prepareUploader starts and binds
 * the service, and forwarding calls act only once onServiceConnected has stored the binder
 * interface. Until then, or when a remote call throws RemoteException, each forwarding method
 * quietly returns null, false or nothing. On connection a single callback binder is registered
 * with the service. Progress callbacks arrive on binder threads and are reposted to the main
 * looper, where every registered local listener gets the book id and byte counts. The listener set
 * is read on the main thread without locking, so add and remove listeners there too.
 */
package jp.co.sydatra.base.ebook.dropbox;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashSet;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

public class DropboxUploaderProxy {
	

	
	/**
	 * Set by onServiceConnected and cleared by onServiceDisconnected and stopServiceAsync; while
	 * it is null every forwarding method falls back to its default result.
	 */
	private IDropboxUploader dropboxUploader;
	/**
	 * Created in startService only when Context.startService returned a component; prepareUploader
	 * treats null as "not bound yet" and binds again.
	 */
	private ServiceConnection serviceConnection = null;
	
	// リスナーの一覧
	private final HashSet<DropboxUploaderProxyListener> listeners = new HashSet<DropboxUploaderProxyListener>();

	/**
	 * Callback binder handed to the service. The same instance is used for add and remove, so
	 * removal sends the same binder that was registered.
	 */
	private final IDropboxUploaderListener listener = new IDropboxUploaderListener.Stub() {

		// アップロードを開始した。
		@Override
		public void startUpload(final UploadTask task) throws RemoteException {
			// The service calls this on a binder thread; posting to the main looper makes listener
			// code run on the UI thread and confines iteration of the listener set to that thread.
			staticMainHandler.post(new Runnable() {
				public void run() {
					for (final DropboxUploaderProxyListener listener : listeners) {
						listener.startUpload(task.getBookId(), task.getSentSize(), task.getTotalSize());
					}
				}
			});
		}

		// アップロードしている途中。
		@Override
		public void uploading(final UploadTask task) throws RemoteException {
			staticMainHandler.post(new Runnable() {
				public void run() {
					for (final DropboxUploaderProxyListener listener : listeners) {
						listener.uploading(task.getBookId(), task.getSentSize(), task.getTotalSize());
					}
				}
			});
		}

		// アップロードが完了した。
		@Override
		public void finishUpload(final UploadTask task) throws RemoteException {
			staticMainHandler.post(new Runnable() {
				public void run() {
					for (final DropboxUploaderProxyListener listener : listeners) {
						listener.finishUpload(task.getBookId(), task.getSentSize(), task.getTotalSize());
					}
				}
			});
		}

		// アップロードに失敗した。
		@Override
		public void errorUpload(final UploadTask task) throws RemoteException {
			staticMainHandler.post(new Runnable() {
				public void run() {
					for (final DropboxUploaderProxyListener listener : listeners) {
						// Error callbacks pass only the book id and the task's error code, with no
						// byte counts.
						listener.errorUpload(task.getBookId(), task.getErrorCode());
					}
				}
			});
		}
		
	};

	/**
	 * アップローダーサービス関連
	 */
	// アップローダーサービスを開始する
	public void startService(Context context) {

		// Starting the service explicitly, not only binding, keeps it running after unbind until
		// Context.stopService is called.
		final Intent intent = new Intent(context, DropboxUploader.class);
		final ComponentName serviceName = context.startService(intent);

		if (serviceName != null)
		{
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName className) {
					// Ignores callbacks for any component other than the one startService
					// returned.
					if (className.equals(serviceName)) {
						DropboxUploaderProxy.this.onServiceDisconnected();
					}
				}

				@Override
				public void onServiceConnected(ComponentName className,
						IBinder service) {
					if (className.equals(serviceName)) {
						// asInterface gives the service object itself when it lives in this
						// process, otherwise a Proxy that marshals calls.
						DropboxUploaderProxy.this.onServiceConnected(IDropboxUploader.Stub.asInterface(service));
					}
				}
			};		
		}
		// Binding completes asynchronously; dropboxUploader stays null, and forwarding calls do
		// nothing, until onServiceConnected runs. BIND_AUTO_CREATE creates the service if it is
		// not running.
		context.bindService(new Intent(context, DropboxUploader.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	// アップローダーサービスを停止する
	public void stopService(Context context) {

		// Unregister the callback while the binder is still usable, before unbinding.
		if (dropboxUploader != null)
		{
			try {
				dropboxUploader.removeUploaderListener(listener);
			} catch (RemoteException e) {
			}
		}
		
		if (serviceConnection != null)
		{
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		// The service was started as well as bound, so unbinding alone would leave it running.
		context.stopService(new Intent(context, DropboxUploader.class));
	}

	// アップローダーサービスを停止する（非同期）
	public void stopServiceAsync(Context context) {
		// Unlike stopService, this never calls Context.stopService; it only unregisters, unbinds
		// and sets the service's stop-ready flag.
		if (dropboxUploader != null)
		{
			try {
				dropboxUploader.removeUploaderListener(listener);
			} catch (RemoteException e) {
			}
		}
		
		if (serviceConnection != null)
		{
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}

		// The reference outlives the unbind just long enough to send setStopReady(true); if that
		// call throws, dropboxUploader is left set.
		if (dropboxUploader != null) {
			try {
				dropboxUploader.setStopReady(true);
				dropboxUploader = null;
			} catch (RemoteException e) {
			}
		}

	}
	
	// タスクを追加する
	public String putTask(int bookId, String dirPath, String contentPath) {
		// Null means not connected or a failed remote call; callers cannot tell these apart from a
		// null result sent by the service.
		if (dropboxUploader != null) {
			try {
				return dropboxUploader.putTask(bookId, dirPath, contentPath);
			} catch (RemoteException e) {
			}
		}
		return null;
	}

	// タスクに存在するかを確認する
	public boolean hasTask(int bookId) {
		if (dropboxUploader != null) {
			try {
				return dropboxUploader.hasTask(bookId);
			} catch (RemoteException e) {
			}
		}
		return false;
	}

	// アップロードを全部中断する
	public void cancelAll() {
		if (dropboxUploader != null) {
			try {
				dropboxUploader.cancelAll();
			} catch (RemoteException e) {
			}
		}
	}

	// アップロードを個別に中断する
	public void cancel(int bookId) {

		if (dropboxUploader != null) {
			try {
				dropboxUploader.cancel(bookId);
			} catch (RemoteException e) {
			}
		}
	}

	
	/**
	 * Asks the service whether any upload task exists; false when not connected or the call fails.
	 */
	public boolean existUploadTask() {
		if (dropboxUploader != null) {
			try {
				return dropboxUploader.existUploadTask();
			} catch (RemoteException e) {
			}
		}
		return false;
	}
	
	// アップロードの準備をする
	public void prepareUploader() {

		// 非同期タスクを使用してアップローダーサービスをあらかじめ用意する
		new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.Download) {
			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread because isServiceRunning queries ActivityManager. Not
				// running: start via the application-wide proxy. Running but this proxy has no
				// connection: bind through its own startService. Running and connected: do
				// nothing.
				if (!isServiceRunning())
				{
					// まだ起動していない場合は実行する
					Application.getDropboxUploader().startService(Application.getContext());
				}
				else if (DropboxUploaderProxy.this.serviceConnection == null)
				{
					// サービス起動済みだが、接続されていない場合は接続する
					DropboxUploaderProxy.this.startService(Application.getContext());
				}
				return null;
			}
		}.executeParallel();
	}
	
	// サービスがアップロードする準備が完了しているかどうか
	public boolean isReady() {
		
		// Ready needs both a stored binder and the service appearing in the running-services list.
		if (dropboxUploader == null) {
			return false;
		} else if (!isServiceRunning()) {
			return false;
		}
		return true;
	}
	
	
	/** リスナー関連 **/
	public void addUploaderListener(DropboxUploaderProxyListener listener) {
		// A HashSet keeps one entry per listener, so adding the same listener twice still yields
		// one callback per event.
		listeners.add(listener);
	}

	public void removeUploaderListener(DropboxUploaderProxyListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Unregisters the callback from any earlier binder before replacing it, so a stale service
	 * connection stops calling back.
	 */
	private void onServiceConnected(IDropboxUploader service) {
		if (dropboxUploader != null) {
			try {
				dropboxUploader.removeUploaderListener(listener);
			} catch (RemoteException e) {
			}
		}
		dropboxUploader = service;

		if (dropboxUploader != null) {
			try {
				dropboxUploader.addUploaderListener(listener);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Clears the reference even when unregistering fails, since a disconnected service is no
	 * longer usable.
	 */
	private void onServiceDisconnected() {
		// ServiceConnectionによって非同期に呼び出されるが、呼び出しタイミングは不定
		if (dropboxUploader != null) {
			try {
				dropboxUploader.removeUploaderListener(listener);
			} catch (RemoteException e) {
			}
		}
		dropboxUploader = null;
	}

	
	/**
	 * Scans the running services (Integer.MAX_VALUE means no limit) for one whose package equals
	 * this app's and whose class name equals DropboxUploader.
	 */
	private boolean isServiceRunning() {
		final ActivityManager manager = (ActivityManager) Application.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo serviceInfo : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceInfo == null) {
				continue;
			}

			ComponentName componentInfo = serviceInfo.service;
			if (componentInfo.getPackageName().equals(Application
					.getContext().getPackageName())
					&& DropboxUploader.class.getName().equals(
							componentInfo.getClassName())) {
				return true;
			}
		}

		return false;
	}

	
	/**
	 * Byte counts are the task's sent and total sizes at the moment of each event.
	 */
	public interface DropboxUploaderProxyListener {
		void startUpload(int bookId, long sumSentBytes, long totalBytes);
		void uploading(int bookId, long sumSentBytes, long totalBytes);
		void finishUpload(int bookId, long sumSentBytes, long totalBytes);
		void errorUpload(int bookId, int errorCode);
	}
	
	
	// メインスレッドハンドラー
	private static final Handler staticMainHandler = new Handler(
			Looper.getMainLooper());
	

	


}
