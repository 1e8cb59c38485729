/*
 * Binder contract for the uploader service, with its own client and server halves. On the client,
 * Stub.asInterface wraps a remote IBinder in Proxy. Proxy writes the interface token and arguments
 * into a Parcel, transacts synchronously with a per-method code, then reads the exception status
 * and result. On the service, a subclass of Stub receives onTransact, which checks the token,
 * reads the arguments in the same order, calls the implementing method and writes a no-exception
 * marker followed by the result. Proxy and onTransact must agree on codes, argument order and
 * encodings. Default returns null or false from every call and does nothing else.
 */
package jp.co.sydatra.base.ebook.dropbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDropboxUploader extends IInterface {
    
	/**
	 * Written as the interface token on every call and checked by enforceInterface; it is also the
	 * key for attachInterface and queryLocalInterface, so client and service must use the same
	 * string.
	 */
	public String DESCRIPTOR = "jp.co.sydatra.base.ebook.dropbox.IDropboxUploader";

	/**
    * リスナーを追加する
    * @param listener
    * @throws RemoteException
    */
    public void addUploaderListener(IDropboxUploaderListener listener) throws RemoteException;

    /**
     * リスナーを削除する
     * @param listener
     * @throws RemoteException
     */
    public void removeUploaderListener(IDropboxUploaderListener listener) throws RemoteException;

    /**
     * タスクを追加する
     * @param bookId
     * @return
     * @throws RemoteException
     */
    public String putTask(int bookId, String dirPath, String contentPath) throws RemoteException;

    /**
     * タスクに存在するかを確認する
     * @param bookId
     * @return
     * @throws RemoteException
     */
    public boolean hasTask(int bookId) throws RemoteException;

    /**
     * アップロードを全部中断する
     * @throws RemoteException
     */
    public void cancelAll() throws RemoteException;

    /**
     * アップロードを個別に中断する
     * @param bookId
     * @throws RemoteException
     */
    public void cancel(int bookId) throws RemoteException;

    /**
     * アップロードタスクが存在するかを確認する
     * @throws RemoteException
     */
    public boolean existUploadTask() throws RemoteException;

    /**
     * 停止準備の状態を設定する
     * @param val
     * @throws RemoteException
     */
    public void setStopReady(boolean val) throws RemoteException;

    
    
    /**
     * サービス側の実装の基底クラス
     *
     */
    public static abstract class Stub extends Binder implements IDropboxUploader {
    	
    	/**
    	 * Client-side implementation used when the binder belongs to another process; each method
    	 * is one blocking transaction.
    	 */
    	private static class Proxy implements IDropboxUploader
    	{
    		private IBinder mRemote;

            Proxy(IBinder remote) 
            {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            
    		@Override
			public void addUploaderListener(IDropboxUploaderListener listener)
					throws RemoteException {
				
	            // Parcels come from a pool; the finally block recycles both even when transact or
	            // readException throws.
	            android.os.Parcel data = android.os.Parcel.obtain();
	            android.os.Parcel reply = android.os.Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                // Writes the listener's binder, which the service turns back into a listener
	                // with IDropboxUploaderListener.Stub.asInterface.
	                data.writeStrongInterface(listener);
	                // Flags 0 makes the call synchronous: it blocks until the service has written
	                // its reply.
	                mRemote.transact(Stub.TRANSACTION_addUploaderListener, data, reply, 0);
	                // Rethrows an exception the service wrote into the reply, or consumes the
	                // no-exception marker.
	                reply.readException();

	            }
	             finally {
	                reply.recycle();
	                data.recycle();
	            }
				
			}

			@Override
			public void removeUploaderListener(
					IDropboxUploaderListener listener) throws RemoteException {
				
	            android.os.Parcel data = android.os.Parcel.obtain();
	            android.os.Parcel reply = android.os.Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                // The listener must be the same object passed to addUploaderListener so the
	                // same binder is sent for matching.
	                data.writeStrongInterface(listener);
	                mRemote.transact(Stub.TRANSACTION_removeUploaderListener, data, reply, 0);
	                reply.readException();

	            }
	             finally {
	                reply.recycle();
	                data.recycle();
	            }
				
			}

			@Override
			public String putTask(int bookId, String dirPath, String contentPath)
					throws RemoteException {
				
	            android.os.Parcel data = android.os.Parcel.obtain();
	            android.os.Parcel reply = android.os.Parcel.obtain();
	            // Assigned only inside the try; if any step throws, the method throws instead of
	            // returning.
	            String retValue;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                // Write order is int, then two strings, matching the reads in onTransact's
	                // putTask case.
	                data.writeInt(bookId);
	                data.writeString(dirPath);
	                data.writeString(contentPath);
	                mRemote.transact(Stub.TRANSACTION_putTask, data, reply, 0);

	                reply.readException();
	                // Read after the status marker because onTransact writes the result after
	                // writeNoException.
	                retValue = reply.readString();

	            }
	             finally {
	                reply.recycle();
	                data.recycle();
	            }
	            
	            return retValue;
			}

			@Override
			public boolean hasTask(int bookId) throws RemoteException {
				
	            android.os.Parcel data = android.os.Parcel.obtain();
	            android.os.Parcel reply = android.os.Parcel.obtain();
	            boolean retValue;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(bookId);
	                mRemote.transact(Stub.TRANSACTION_hasTask, data, reply, 0);

	                reply.readException();
	                // Booleans travel as ints: the service writes 1 or 0, and any non-zero value
	                // reads as true.
	                retValue = 0 != reply.readInt();

	            }
	             finally {
	                reply.recycle();
	                data.recycle();
	            }
	            
	            return retValue;
			}

			@Override
			public void cancelAll() throws RemoteException {
				
	            android.os.Parcel data = android.os.Parcel.obtain();
	            android.os.Parcel reply = android.os.Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                mRemote.transact(Stub.TRANSACTION_cancelAll, data, reply, 0);
	                reply.readException();

	            }
	             finally {
	                reply.recycle();
	                data.recycle();
	            }
				
			}

			@Override
			public void cancel(int bookId) throws RemoteException {
				
	            android.os.Parcel data = android.os.Parcel.obtain();
	            android.os.Parcel reply = android.os.Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                data.writeInt(bookId);
	                mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
	                reply.readException();

	            }
	             finally {
	                reply.recycle();
	                data.recycle();
	            }
				
			}

			@Override
			public boolean existUploadTask() throws RemoteException {
				
	            android.os.Parcel data = android.os.Parcel.obtain();
	            android.os.Parcel reply = android.os.Parcel.obtain();
	            boolean retValue;
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                mRemote.transact(Stub.TRANSACTION_existUploadTask, data, reply, 0);

	                reply.readException();
	                retValue = 0 != reply.readInt();

	            }
	             finally {
	                reply.recycle();
	                data.recycle();
	            }
	            
	            return retValue;
			}

			@Override
			public void setStopReady(boolean val) throws RemoteException {
				
	            android.os.Parcel data = android.os.Parcel.obtain();
	            android.os.Parcel reply = android.os.Parcel.obtain();
	            try {
	                data.writeInterfaceToken(DESCRIPTOR);
	                // Same int encoding as hasTask, decoded on the service side as non-zero
	                // meaning true.
	                data.writeInt(val ? 1 : 0);  
	                mRemote.transact(Stub.TRANSACTION_setStopReady, data, reply, 0);
	                reply.readException();
	            }
	             finally {
	                reply.recycle();
	                data.recycle();
	            }
			}

    	};
    	
    	public Stub()
		{
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it when client
			// and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDropboxUploader interface, generating a
		 * proxy if needed.
		 */
		public static IDropboxUploader asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// In the same process this returns the Stub itself and calls are plain Java calls with
			// no parcels; for a remote binder it returns null and a Proxy is built.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof IDropboxUploader))) {
				return ((IDropboxUploader)iin);
			}
			return new Proxy(obj);
		}

		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			// ユーザー定義のトランザクションではインターフェーストークンを検証する
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				// enforceInterface throws when the token written by the caller differs from
				// DESCRIPTOR. System codes such as INTERFACE_TRANSACTION lie outside this range
				// and skip the check.
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code)
			{
				// Answers a descriptor query with DESCRIPTOR.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_addUploaderListener:
				{
					// クライアントからのaddUploaderListenerの呼び出しを実際に処理するサーバー側のコード
					IDropboxUploaderListener _arg0;
					// A null binder in the parcel gives a null listener, which is passed on as is.
					_arg0 = IDropboxUploaderListener.Stub.asInterface(data.readStrongBinder());
					this.addUploaderListener(_arg0);
					// The marker comes before any result; Proxy's readException consumes it before
					// reading the value.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeUploaderListener:
				{
					// クライアントからのremoveUploaderListenerの呼び出しを実際に処理するサーバー側のコード
					IDropboxUploaderListener _arg0;
					_arg0 = IDropboxUploaderListener.Stub.asInterface(data.readStrongBinder());
					this.removeUploaderListener(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_putTask:
				{
					int _arg0;
					_arg0 = data.readInt();
					String _arg1, _arg2;
					_arg1 = data.readString();
					_arg2 = data.readString();
					// Arguments are read in the order Proxy wrote them: book id, directory path,
					// content path.
					String _result = this.putTask(_arg0, _arg1, _arg2);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}	
				case TRANSACTION_hasTask:
				{
					// クライアントからのhasTaskの呼び出しを実際に処理するサーバー側のコード
					int _arg0;
					_arg0 = data.readInt();
					boolean _result = this.hasTask(_arg0);
					reply.writeNoException();
					// Encodes true as 1 and false as 0 for Proxy's readInt.
					reply.writeInt(((_result)?(1):(0)));
					return true;
				}
				case TRANSACTION_cancelAll:
				{
					// クライアントからのcancelAllの呼び出しを実際に処理するサーバー側のコード
					this.cancelAll();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_cancel:
				{
					// クライアントからのcancelの呼び出しを実際に処理するサーバー側のコード
					int _arg0;
					_arg0 = data.readInt();
					this.cancel(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_existUploadTask:
				{
					// クライアントからのexistUploadTaskの呼び出しを実際に処理するサーバー側のコード
					boolean _result = this.existUploadTask();
					reply.writeNoException();
					reply.writeInt(((_result)?(1):(0)));
					return true;
				}
				case TRANSACTION_setStopReady:
				{
					// クライアントからのsetStopReadyの呼び出しを実際に処理するサーバー側のコード
					boolean _arg0;
					// Any non-zero int is taken as true.
					_arg0 = (0!=data.readInt());
					this.setStopReady(_arg0);
					reply.writeNoException();
					return true;
				}
				
			}
			// Unknown codes go to Binder.onTransact, which handles platform codes and returns
			// false for the rest.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, for example cancel is FIRST_CALL_TRANSACTION
		 * + 5. Client and service must be built with the same numbering.
		 */
		static final int TRANSACTION_addUploaderListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_removeUploaderListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_putTask = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_hasTask = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_cancelAll = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_existUploadTask = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_setStopReady = (IBinder.FIRST_CALL_TRANSACTION + 7);

    }
    
    
    /**
     * The default implementation class of {@link IDropboxUploader}.
     */
    class Default implements IDropboxUploader {

        @Override
        public void addUploaderListener(IDropboxUploaderListener listener)
                throws RemoteException {
            
        }

        @Override
        public void removeUploaderListener(IDropboxUploaderListener listener)
                throws RemoteException {
            
        }

        @Override
        public String putTask(int bookId, String dirPath, String contentPath)
                throws RemoteException {
            // Returns what a missing service would: no task id, no tasks.
            return null;
        }

        @Override
        public boolean hasTask(int bookId) throws RemoteException {
            return false;
        }

        @Override
        public void cancelAll() throws RemoteException {
            
        }

        @Override
        public void cancel(int bookId) throws RemoteException {
            
        }

        @Override
        public boolean existUploadTask() throws RemoteException {
            return false;
        }

        @Override
        public void setStopReady(boolean val) throws RemoteException {
            
        }

        @Override
        public IBinder asBinder() {
            // With no binder, this object cannot be sent across a binder call.
            return null;
        }

    }
}
