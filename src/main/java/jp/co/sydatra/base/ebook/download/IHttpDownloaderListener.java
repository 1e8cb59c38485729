/*
 * Defines the one-way callback channel through which the download service reports on each task to
 * a registered listener. The client implements Stub and hands it to
 * IHttpDownloader.addDownloaderListener. A service holding the resulting Proxy then calls
 * startDownload, downloading, finishDownload, errorDownload, addDownloadTask or cancelDownload
 * with the task concerned. Every Proxy call sends the DownloadTask as a flagged Parcelable with
 * FLAG_ONEWAY, so the sender does not wait for the listener and gets no reply. Stub.onTransact
 * rebuilds the task and calls the matching method.
 */
package jp.co.sydatra.base.ebook.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * HTTPダウンロードサービスからの通知取得リスナ<br>
 *
 * HttpServiceListenerインターフェース
 */
public interface IHttpDownloaderListener extends IInterface {
	/** インタフェース記述子 */
	String DESCRIPTOR = "jp.co.sydatra.base.ebook.download.IHttpDownloaderListener";

	/**
	 * ダウンロードタスクの処理が開始されると呼ばれます。
	 *
	 * @param task ダウンロードタスク
	 * @throws android.os.RemoteException
	 */
	public void startDownload(DownloadTask task) throws RemoteException;

	/**
	 * ダウンロードタスクの処理が実行されると呼ばれます。
	 *
	 * @param task ダウンロードタスク
	 * @throws android.os.RemoteException
	 */
	public void downloading(DownloadTask task) throws RemoteException;

	/**
	 * ダウンロードタスクの処理が正常に終了すると呼ばれます。
	 *
	 * @param task ダウンロードタスク
	 * @throws android.os.RemoteException
	 */
	public void finishDownload(DownloadTask task) throws RemoteException;

	/**
	 * ダウンロードタスクの処理がエラー終了すると呼ばれます。
	 *
	 * @param task ダウンロードタスク
	 * @throws android.os.RemoteException
	 */
	public void errorDownload(DownloadTask task) throws RemoteException;

	/**
	 * ダウンロードタスクが追加されると呼ばれます。
	 *
	 * @param task ダウンロードタスク
	 * @throws android.os.RemoteException
	 */
	public void addDownloadTask(DownloadTask task) throws RemoteException;

	/**
	 * ダウンロードタスクがキャンセルされると呼ばれます。
	 *
	 * @param task ダウンロードタスク
	 * @throws android.os.RemoteException
	 */
	public void cancelDownload(DownloadTask task) throws RemoteException;

// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------

	/**
	 * Parcelable型の読み書き補助クラスです。<br>
	 * 先頭のint値(0:null / 1:非null)でnullを表します。
	 */
	class _Parcel {
		/**
		 * Uses the same presence flag as IHttpDownloader._Parcel. Here it is the only way a null
		 * DownloadTask reaches a listener, which then receives null.
		 */
		private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
			if (parcel.readInt() != 0) {
				return creator.createFromParcel(parcel);
			}
			return null;
		}

		private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable,
				int flags) {
			if (parcelable != null) {
				parcel.writeInt(1);
				parcelable.writeToParcel(parcel, flags);
			} else {
				parcel.writeInt(0);
			}
		}
	}

	public static abstract class Stub extends Binder implements IHttpDownloaderListener {
		/**
		 * Codes 0 to 5 from FIRST_CALL_TRANSACTION. They do not clash with IHttpDownloader's codes
		 * because each interface has its own binder, but Proxy and onTransact here must share this
		 * numbering.
		 */
		static final int TRANSACTION_startDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_downloading = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_finishDownload = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_errorDownload = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_addDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_cancelDownload = (IBinder.FIRST_CALL_TRANSACTION + 5);

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			// Lets asInterface return this listener itself when service and listener share a
			// process. Callbacks then run synchronously on the caller's thread, without one-way
			// behavior.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an jp.co.sydatra.base.ebook.download.IHttpDownloaderListener
		 * interface, generating a proxy if needed.
		 */
		public static IHttpDownloaderListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A listener from another process is wrapped in a new Proxy each time asInterface is
			// called.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IHttpDownloaderListener) {
				return (IHttpDownloaderListener) iin;
			}
			return new IHttpDownloaderListener.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			//ユーザー定義の呼び出しコードの範囲ではインタフェーストークンを検証します。
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}

			//タグIDでメソッドを識別します。
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				//startDownload
				case TRANSACTION_startDownload: {
					DownloadTask task;
					// Nothing is written to reply, because the Proxy sends these calls one-way
					// with no reply Parcel. An exception thrown by the listener method is
					// therefore not delivered to the caller.
					task = _Parcel.readTypedObject(data, DownloadTask.CREATOR);
					this.startDownload(task);
					return true;
				}
				//downloading
				case TRANSACTION_downloading: {
					DownloadTask task;
					task = _Parcel.readTypedObject(data, DownloadTask.CREATOR);
					this.downloading(task);
					return true;
				}
				//finishDownload
				case TRANSACTION_finishDownload: {
					DownloadTask task;
					task = _Parcel.readTypedObject(data, DownloadTask.CREATOR);
					this.finishDownload(task);
					return true;
				}
				//errorDownload
				case TRANSACTION_errorDownload: {
					DownloadTask task;
					task = _Parcel.readTypedObject(data, DownloadTask.CREATOR);
					this.errorDownload(task);
					return true;
				}
				//addDownloadTask
				case TRANSACTION_addDownloadTask: {
					DownloadTask task;
					task = _Parcel.readTypedObject(data, DownloadTask.CREATOR);
					this.addDownloadTask(task);
					return true;
				}
				//cancelDownload
				case TRANSACTION_cancelDownload: {
					DownloadTask task;
					task = _Parcel.readTypedObject(data, DownloadTask.CREATOR);
					this.cancelDownload(task);
					return true;
				}
			}

			// Unknown codes fall through to Binder's default handling, as in IHttpDownloader.Stub.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Used by the sender to reach a listener in another process. Each method returns as soon
		 * as the call is queued, instead of waiting for the listener to run it.
		 */
		private static class Proxy implements IHttpDownloaderListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			//startDownload
			@Override
			public void startDownload(DownloadTask task) throws RemoteException {
				// Only a request Parcel is needed because a one-way call has no reply, and it is
				// recycled in finally even if transact throws.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The task is written with flags 0 after the token. DownloadTask.CREATOR on
					// the listener side must read exactly what DownloadTask.writeToParcel writes
					// here.
					_Parcel.writeTypedObject(_data, task, 0);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_startDownload, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			//downloading
			@Override
			public void downloading(DownloadTask task) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One-way calls to the same binder object are delivered one at a time in the
					// order sent. A listener therefore sees startDownload, downloading and
					// finishDownload for a task in the order the sender made them.
					_Parcel.writeTypedObject(_data, task, 0);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_downloading, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			//finishDownload
			@Override
			public void finishDownload(DownloadTask task) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// finishDownload and errorDownload are separate codes, so the listener learns
					// the outcome from which method is called rather than from a value in the
					// task.
					_Parcel.writeTypedObject(_data, task, 0);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_finishDownload, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			//errorDownload
			@Override
			public void errorDownload(DownloadTask task) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(_data, task, 0);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_errorDownload, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			//addDownloadTask
			@Override
			public void addDownloadTask(DownloadTask task) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(_data, task, 0);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_addDownloadTask, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			//cancelDownload
			@Override
			public void cancelDownload(DownloadTask task) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(_data, task, 0);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_cancelDownload, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	/**
	 * インタフェースのデフォルト実装クラスです。<br>
	 * すべてのメソッドが空の実装となっているため、インタフェースの一部のメソッドだけを拡張したい場合に使用すると便利です。
	 *
	 */
	public static class Default implements IHttpDownloaderListener {
		/** IInterface */
		@Override
		public IBinder asBinder() {
			// asBinder returns null, so a Default instance cannot be registered across processes;
			// writeStrongInterface would send a null binder for it.
			return null;
		}

		//startDownload
		@Override
		public void startDownload(DownloadTask task) throws RemoteException {
		}

		//downloading
		@Override
		public void downloading(DownloadTask task) throws RemoteException {
		}

		//finishDownload
		@Override
		public void finishDownload(DownloadTask task) throws RemoteException {
		}

		//errorDownload
		@Override
		public void errorDownload(DownloadTask task) throws RemoteException {
		}

		//addDownloadTask
		@Override
		public void addDownloadTask(DownloadTask task) throws RemoteException {
		}

		//cancelDownload
		@Override
		public void cancelDownload(DownloadTask task) throws RemoteException {
		}
	}
}
