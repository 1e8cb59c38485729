/*
 * Callback contract the uploader service uses to report progress for a single UploadTask back to a
 * client. Proxy, used wherever the listener binder came from another process, sends each event as
 * a one-way transaction with a null reply. The caller does not wait, and nothing, not even an
 * exception, comes back. Stub's onTransact reads the task with the null-aware helpers in _Parcel
 * and calls the matching method. DropboxUploaderProxy supplies a Stub that reposts each event to
 * the main thread.
 */
package jp.co.sydatra.base.ebook.dropbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDropboxUploaderListener extends IInterface {
	/**
	 * Must equal the token Proxy writes, or enforceInterface rejects the call.
	 */
	public String DESCRIPTOR = "jp.co.sydatra.base.ebook.dropbox.IDropboxUploaderListener";
	
	void startUpload(UploadTask task) throws RemoteException;
	void uploading(UploadTask task) throws RemoteException;
	void finishUpload(UploadTask task) throws RemoteException;
	void errorUpload(UploadTask task) throws RemoteException;



	public static abstract class Stub extends Binder implements
			IDropboxUploaderListener {

		private static class Proxy implements IDropboxUploaderListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public void startUpload(UploadTask task) throws RemoteException {

				android.os.Parcel data = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 followed by the task's fields, or just 0 for a null task;
					// readTypedObject reverses this.
					_Parcel.writeTypedObject(data, task, 0);
					// FLAG_ONEWAY queues the call and returns without waiting; the reply is null
					// because nothing is read back.
					this.mRemote.transact(Stub.TRANSACTION_startUpload, data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void uploading(UploadTask task) throws RemoteException {

				android.os.Parcel data = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(data, task, 0);
					this.mRemote.transact(Stub.TRANSACTION_uploading, data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void finishUpload(UploadTask task) throws RemoteException {

				android.os.Parcel data = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(data, task, 0);
					this.mRemote.transact(Stub.TRANSACTION_finishUpload, data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public void errorUpload(UploadTask task) throws RemoteException {

				android.os.Parcel data = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(data, task, 0);
					this.mRemote.transact(Stub.TRANSACTION_errorUpload, data,
							null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}

			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

		};

		public Stub() {
			// Lets asInterface return this object directly when the binder is local.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDropboxUploaderListener interface,
		 * generating a proxy if needed.
		 */
		public static IDropboxUploaderListener asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			// A local listener is called directly; a remote binder is wrapped in a new Proxy.
			if (((iin != null) && (iin instanceof IDropboxUploaderListener))) {
				return ((IDropboxUploaderListener) iin);
			}
			return new Proxy(obj);
		}

		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// ユーザー定義のトランザクションではインターフェーストークンを検証する
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startUpload: {
				// クライアントからのstartUploadの呼び出しを実際に処理するサーバー側のコード
				UploadTask _arg0;
				// Null when the sender wrote the 0 marker.
				_arg0 = _Parcel.readTypedObject(data, UploadTask.CREATOR);
				this.startUpload(_arg0);
				// No status is written, since one-way calls send no reply back.
				return true;
			}
			case TRANSACTION_uploading: {
				// クライアントからのuploadingの呼び出しを実際に処理するサーバー側のコード
				UploadTask _arg0;
				_arg0 = _Parcel.readTypedObject(data, UploadTask.CREATOR);
				this.uploading(_arg0);
				return true;
			}
			case TRANSACTION_finishUpload: {
				// クライアントからのfinishUploadの呼び出しを実際に処理するサーバー側のコード
				UploadTask _arg0;
				_arg0 = _Parcel.readTypedObject(data, UploadTask.CREATOR);
				this.finishUpload(_arg0);
				return true;
			}
			case TRANSACTION_errorUpload: {
				// クライアントからのerrorUploadの呼び出しを実際に処理するサーバー側のコード
				UploadTask _arg0;
				_arg0 = _Parcel.readTypedObject(data, UploadTask.CREATOR);
				this.errorUpload(_arg0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Order must match the sender's Proxy; codes start at FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_startUpload = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_uploading = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_finishUpload = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_errorUpload = (IBinder.FIRST_CALL_TRANSACTION + 3);

	}

	/**
	 * The default implementation class of {@link IDropboxUploaderListener}.
	 */
	class Default implements IDropboxUploaderListener {

		@Override
		public IBinder asBinder() {
			// No binder, so this object cannot be registered with the service.
			return null;
		}

		@Override
		public void startUpload(UploadTask task) throws RemoteException {

		}

		@Override
		public void uploading(UploadTask task) throws RemoteException {

		}

		@Override
		public void finishUpload(UploadTask task) throws RemoteException {

		}

		@Override
		public void errorUpload(UploadTask task) throws RemoteException {

		}

	}

	class _Parcel {
		static private <T> T readTypedObject(
				android.os.Parcel parcel,
				android.os.Parcelable.Creator<T> c) {
			// The first int is the presence marker; when it is non-zero, the creator reads the
			// remaining fields.
			if (parcel.readInt()!= 0) {
				return c.createFromParcel(parcel);
			} else {
				return null;
			}
		}

		static private <T extends android.os.Parcelable> void writeTypedObject(
				android.os.Parcel parcel,
				T value, int parcelableFlags) {
			if (value != null) {
				parcel.writeInt(1);
				// The flags are passed through to writeToParcel; every Proxy call here passes 0.
				value.writeToParcel(parcel, parcelableFlags);
			} else {
				parcel.writeInt(0);
			}
		}
	}
}
