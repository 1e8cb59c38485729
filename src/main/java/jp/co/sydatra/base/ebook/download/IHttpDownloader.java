/*
 * Defines the Binder contract between a client and the download service, with the marshalling for
 * both sides. A client turns an IBinder into this interface through Stub.asInterface. That returns
 * the service object itself when it lives in the same process, and a Proxy otherwise. Each Proxy
 * method writes the descriptor token and its arguments into a pooled Parcel, sends them under a
 * fixed transaction code and reads the reply. On the service side, Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the concrete method and writes the result
 * back. Proxy and Stub must agree on every code and on the field order of each call, and Default
 * answers every call with an empty result.
 */
package jp.co.sydatra.base.ebook.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import jp.co.sydatra.base.ebook.license.LicenseParam;

/**
 * HTTPダウンロードサービスへのコマンドインターフェース<br>
 * <br>
 * HttpServiceインターフェース
 *
 */
public interface IHttpDownloader extends IInterface {

	/** インタフェース記述子 */
	String DESCRIPTOR = "jp.co.sydatra.base.ebook.download.IHttpDownloader";

	// ---------------------------------------------------------------------------------------------

	/**
	 * リスナを登録します。
	 *
	 * @param listener リスナを設定します。ダウンロード通知を受け取ります。
	 * @throws RemoteException .
	 */
	public void addDownloaderListener(IHttpDownloaderListener listener) throws RemoteException;

	/**
	 * 登録されたリスナ登録を解除します。
	 *
	 * @param listener リスナを設定します
	 * @throws RemoteException .
	 */
	public void removeDownloaderListener(IHttpDownloaderListener listener) throws RemoteException;

	/**
	 * ダウンロードタスクを登録します。
	 *
	 * @param url ダウンロードURL
	 * @param path 保存先のファイルパス
	 * @param type ダウンロード種別 (HttpDownloader.DL_TYPE_*)
	 * @param bookId 書籍ID
	 * @param attributeId 属性ID
	 * @param doFlag タスクの同期フラグ (DownloadTask.setSync)
	 * @param licenseParam ライセンス取得用の情報
	 * @param memberId 会員ID
	 * @param topflag true:メインキューの先頭に追加
	 * @return タスクID
	 * @throws RemoteException .
	 */
	public String putTask(String url, String path, int type, int bookId, int attributeId,
			boolean doFlag, LicenseParam licenseParam, String memberId, boolean topflag)
			throws RemoteException;

	/**
	 * ダウンロードタスクをキャンセルします。
	 *
	 * @throws RemoteException .
	 */
	public void cancelAll() throws RemoteException;

	/**
	 * ダウンロードタスクをキャンセルします。<br>
	 * 指定したbookIDのみをキャンセルします。
	 *
	 * @param bookId 書籍IDでキャンセルします。
	 * @throws RemoteException .
	 */
	public void cancel(int bookId) throws RemoteException;

	/**
	 * メインダウンロードタスクをキャンセルします。
	 *
	 * @throws RemoteException .
	 */
	public void cancelMain() throws RemoteException;

	/**
	 * サブダウンロードタスクをキャンセルします。
	 *
	 * @throws RemoteException .
	 */
	public void cancelSub() throws RemoteException;

	/**
	 * ダウンロードタスクが存在するかをチェックします。
	 *
	 * @return true:存在する/false:存在しない
	 * @throws RemoteException .
	 */
	public boolean existDownloadTask() throws RemoteException;

	/**
	 * サブダウンロードタスクが存在するかをチェックします。
	 *
	 * @return true:存在する/false:存在しない
	 * @throws RemoteException .
	 */
	public boolean existSubDownloadTask() throws RemoteException;

	// ---------------------------------------------------------------------------------------------
	//  ダウンロードサービスの停止処理開始をセットします。
	//  登録済みのIHttpDownloaderListener / ビュワーからの各リクエスト への受付応答処理の
	//  ダウンロード時実行を停め、ダウンロード終了を待ってサービス停止が実施されるようにする。
	//  サービスの停止は別途実施される。
	// ---------------------------------------------------------------------------------------------
	/**
	 * ダウンロードサービスの停止処理開始をセットします。
	 * 登録済みのIHttpDownloaderListener / ビュワーからの各リクエスト への受付応答処理の
	 * ダウンロード時実行を停め、ダウンロード終了を待ってサービス停止が実施されるようにする。
	 * サービスの停止は別途実施される。
	 *
	 * @param stopReady true:停止処理に入る/false:停止しない
	 * @throws RemoteException .
	 */
	public void setStopReady(boolean stopReady) throws RemoteException;

	/**
	 * サブダウンロードタスクが重複登録されているかをチェックします。<br>
	 *
	 * @return true:重複登録されている / false:重複されていない
	 * @throws RemoteException .
	*/
	public boolean isSubDuplicate(int bookId) throws RemoteException;

	/**
	 * メインダウンロードタスクの件数を取得します。<br>
	 *
	 * @return ダウンロードタスクの件数
	 * @throws RemoteException .
	*/
	public int getMainTaskCount() throws RemoteException;

	/**
	 * サブダウンロードタスクの件数を取得します。<br>
	 *
	 * @return ダウンロードタスクの件数
	 * @throws RemoteException .
	*/
	public int getSubTaskCount() throws RemoteException;

	/**
	 * 停止時に呼ばれる関数<br>
	 * キャンセルの処理を促します。<br>
	 *
	 * @throws RemoteException .
	*/
	public void preStopService() throws RemoteException;

	/**
	 * 未完了のダウンロードタスクを行います。
	 *
	 * @throws RemoteException .
	 */
	public void doUncompletedTask() throws RemoteException;

	/**
	 * 横スクロール閲覧モード時に呼ばれるhttp通信
	 *
	 * @throws RemoteException .
	 */
	public String requestDownloadForViewer(int bookId) throws RemoteException;

	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------

	/**
	 * Parcelable型の読み書き補助クラスです。<br>
	 * 先頭のint値(0:null / 1:非null)でnullを表します。
	 */
	class _Parcel {
		/**
		 * Reads the presence flag that writeTypedObject puts first. Any nonzero value counts as
		 * present, and only then is the creator asked to consume the object's fields, so a null
		 * costs one int on the wire.
		 */
		private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
			if (parcel.readInt() != 0) {
				return creator.createFromParcel(parcel);
			}
			return null;
		}

		/**
		 * Writes 1 followed by the object's own fields, or 0 alone for null. readTypedObject must
		 * be called at the same position on the receiving side, or every later read in the Parcel
		 * shifts.
		 */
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

	/**
	 * Service-side base class: a concrete download service extends it and supplies the
	 * IHttpDownloader methods, while onTransact turns each incoming Parcel into one of those
	 * calls.
	 */
	public static abstract class Stub extends Binder implements IHttpDownloader {
		/**
		 * Transaction codes are offsets 0 to 15 from FIRST_CALL_TRANSACTION, in declaration order.
		 * Proxy sends on these constants and onTransact dispatches on them, so renumbering or
		 * reordering them changes the wire protocol, and both processes must be built from the
		 * same list.
		 */
		static final int TRANSACTION_addDownloaderListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_removeDownloaderListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_putTask = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_cancelAll = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_cancelMain = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_cancelSub = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_existDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_existSubDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_setStopReady = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_isSubDuplicate = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_getMainTaskCount = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_getSubTaskCount = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_preStopService = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_doUncompletedTask = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_requestDownloadForViewer = (IBinder.FIRST_CALL_TRANSACTION + 15);

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			// Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
			// asInterface find it and skip the Proxy for callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an jp.co.sydatra.base.ebook.download.IHttpDownloader
		 * interface, generating a proxy if needed.
		 */
		public static IHttpDownloader asInterface(IBinder obj) {
			// A null binder yields null rather than a Proxy, so callers must check the result
			// before use.
			if (obj == null) {
				return null;
			}
			// In the service's own process this returns the Stub itself, and calls then run
			// directly with no Parcel. A binder from another process returns null here and is
			// wrapped in a new Proxy on each call to asInterface.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IHttpDownloader) {
				return (IHttpDownloader) iin;
			}
			return new IHttpDownloader.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is its own binder, so passing asBinder() to another process exposes this
			// object's onTransact.
			return this;
		}

		/**
		 * For calls from other processes this runs on a binder thread of the service process, so
		 * the methods it dispatches to can run at the same time as each other and as the service's
		 * own threads.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			//ユーザー定義の呼び出しコードの範囲ではインタフェーストークンを検証します。
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				// enforceInterface reads the token that Proxy wrote with writeInterfaceToken and
				// throws if it does not name DESCRIPTOR. It also moves the Parcel past the token,
				// so the argument reads below start at the first argument. INTERFACE_TRANSACTION
				// lies outside this range and carries no token.
				data.enforceInterface(DESCRIPTOR);
			}

			//タグIDでメソッドを識別します。
			switch (code) {
				// Answers the framework's descriptor query, which tells the other side which
				// interface this binder implements.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				//addDownloaderListener
				case TRANSACTION_addDownloaderListener: {
					// The listener arrives as a binder, and asInterface wraps it in a new Proxy
					// when the caller is in another process. The object passed to
					// addDownloaderListener and the one later passed to removeDownloaderListener
					// are therefore separate Proxy instances. A null binder becomes a null
					// listener.
					IHttpDownloaderListener listener = IHttpDownloaderListener.Stub
							.asInterface(data
									.readStrongBinder());
					this.addDownloaderListener(listener);
					// The reply must begin with this header because the Proxy calls readException
					// before reading anything else from it.
					reply.writeNoException();
					return true;
				}
				//removeDownloaderListener
				case TRANSACTION_removeDownloaderListener: {
					IHttpDownloaderListener listener = IHttpDownloaderListener.Stub
							.asInterface(data
									.readStrongBinder());
					this.removeDownloaderListener(listener);
					reply.writeNoException();
					return true;
				}
				//putTask
				case TRANSACTION_putTask: {
					String taskId;
					// The argument order here is the wire format: url, path, type, bookId,
					// attributeId, doFlag as an int, the license flag and fields, memberId, and
					// topflag as an int. It must stay in step with Proxy.putTask.
					taskId = this.putTask(data.readString(),
							data.readString(),
							data.readInt(),
							data.readInt(),
							data.readInt(),
							(0 != data.readInt()),
							_Parcel.readTypedObject(data, LicenseParam.CREATOR),
							data.readString(),
							(0 != data.readInt()));
					// The task ID follows the header as the only reply value, and a null ID is
					// carried through as null.
					reply.writeNoException();
					reply.writeString(taskId);
					return true;
				}
				//cancelAll
				case TRANSACTION_cancelAll: {
					this.cancelAll();
					reply.writeNoException();
					return true;
				}
				//cancel
				case TRANSACTION_cancel: {
					// The book ID is the only argument; Proxy.cancel writes it as a single int
					// right after the token.
					this.cancel(data.readInt());
					reply.writeNoException();
					return true;
				}
				//cancelMain
				case TRANSACTION_cancelMain: {
					this.cancelMain();
					reply.writeNoException();
					return true;
				}
				//cancelSub
				case TRANSACTION_cancelSub: {
					this.cancelSub();
					reply.writeNoException();
					return true;
				}
				//existDownloadTask
				case TRANSACTION_existDownloadTask: {
					boolean exist;
					exist = this.existDownloadTask();
					reply.writeNoException();
					// Booleans travel as an int, 1 for true and 0 for false, and Proxy turns any
					// nonzero value back into true.
					reply.writeInt(exist ? 1 : 0);
					return true;
				}
				//existSubDownloadTask
				case TRANSACTION_existSubDownloadTask: {
					boolean exist;
					exist = this.existSubDownloadTask();
					reply.writeNoException();
					reply.writeInt(exist ? 1 : 0);
					return true;
				}
				//setStopReady
				case TRANSACTION_setStopReady: {
					// The stop flag is the only argument and is decoded the same way as the
					// booleans in putTask.
					this.setStopReady(0 != data.readInt());
					reply.writeNoException();
					return true;
				}
				//isSubDuplicate
				case TRANSACTION_isSubDuplicate: {
					boolean exist;
					exist = this.isSubDuplicate(data.readInt());
					reply.writeNoException();
					reply.writeInt(exist ? 1 : 0);
					return true;
				}
				//getMainTaskCount
				case TRANSACTION_getMainTaskCount: {
					int getMainTaskCount;
					getMainTaskCount = this.getMainTaskCount();
					reply.writeNoException();
					// The count is returned as a raw int with no range check, and
					// Proxy.getMainTaskCount reads it back unchanged.
					reply.writeInt(getMainTaskCount);
					return true;
				}
				//getSubTaskCount
				case TRANSACTION_getSubTaskCount: {
					int getSubTaskCount;
					getSubTaskCount = this.getSubTaskCount();
					reply.writeNoException();
					reply.writeInt(getSubTaskCount);
					return true;
				}
				//preStopService
				case TRANSACTION_preStopService: {
					this.preStopService();
					reply.writeNoException();
					return true;
				}
				//doUncompletedTask
				case TRANSACTION_doUncompletedTask: {
					this.doUncompletedTask();
					reply.writeNoException();
					return true;
				}
				//requestDownloadForViewer
				case TRANSACTION_requestDownloadForViewer: {
					// The book ID is read before the call, and the returned string, which may be
					// null, becomes the only reply value after the header.
					String result = this.requestDownloadForViewer(data.readInt());
					reply.writeNoException();
					reply.writeString(result);
					return true;
				}
			}

			// Codes not listed above go to Binder's own handling, which returns false for an
			// unknown code so the caller can tell the request was not handled.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side object for a service in another process. Each method packs its arguments,
		 * blocks in transact until the service's onTransact has run, and then unpacks the reply.
		 */
		private static class Proxy implements IHttpDownloader {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				// mRemote is the binder handed to asInterface. Every call goes through it, and
				// asBinder returns it so the Proxy can be passed on.
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			//addDownloaderListener
			@Override
			public void addDownloaderListener(IHttpDownloaderListener listener)
					throws RemoteException {
				// Both Parcels come from Android's pool and are returned in the finally block,
				// including when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeStrongInterface writes the listener's binder, or null for a null
					// listener. A listener built on IHttpDownloaderListener.Stub is sent as a live
					// object the service can call back.
					_data.writeStrongInterface(listener);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_addDownloaderListener, _data, _reply, 0);
					// readException consumes the header written by writeNoException, and rethrows
					// any exception the service reported in its place.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//removeDownloaderListener
			@Override
			public void removeDownloaderListener(IHttpDownloaderListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongInterface(listener);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_removeDownloaderListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//putTask
			@Override
			public String putTask(String url, String path, int type, int bookId, int attributeId,
					boolean doFlag, LicenseParam licenseParam, String memberId,
					boolean topflag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					String _result;
					// Every field is written in the order onTransact reads it. Adding, removing or
					// swapping a write here without the same change there shifts every later
					// value.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					_data.writeString(path);
					_data.writeInt(type);
					_data.writeInt(bookId);
					_data.writeInt(attributeId);
					//boolean型は書き込むときにintへ変換する
					_data.writeInt(doFlag ? 1 : 0);
					// licenseParam may be null; the service then receives null, because the 0 flag
					// tells readTypedObject to skip the creator.
					_Parcel.writeTypedObject(_data, licenseParam, 0);
					_data.writeString(memberId);
					_data.writeInt(topflag ? 1 : 0);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_putTask, _data, _reply, 0);
					_reply.readException();
					// The task ID can be read only after readException has confirmed success,
					// because on failure the reply holds exception data instead.
					_result = _reply.readString();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//cancelAll
			@Override
			public void cancelAll() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_cancelAll, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//cancel
			@Override
			public void cancel(int bookId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(bookId);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//cancelMain
			@Override
			public void cancelMain() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_cancelMain, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//cancelSub
			@Override
			public void cancelSub() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_cancelSub, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//existDownloadTask
			@Override
			public boolean existDownloadTask() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken(DESCRIPTOR);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_existDownloadTask, _data, _reply, 0);
					_reply.readException();
					//boolean型は読み込むときにint型からboolean型へ変換する
					_result = (_reply.readInt() != 0);      //int型からboolean型への変換処理です。// 変換方法は特にこの方法でなくてもよい
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//existSubDownloadTask
			@Override
			public boolean existSubDownloadTask() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken(DESCRIPTOR);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_existSubDownloadTask, _data, _reply, 0);
					_reply.readException();
					//boolean型は読み込むときにint型からboolean型へ変換する
					_result = (_reply.readInt() != 0);      //int型からboolean型への変換処理です。// 変換方法は特にこの方法でなくてもよい
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//setStopReady
			@Override
			public void setStopReady(boolean stopReady) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(stopReady ? 1 : 0);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_setStopReady, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//isSubDuplicate
			@Override
			public boolean isSubDuplicate(int bookId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken(DESCRIPTOR);
					// bookId is the only argument, and the reply carries the duplicate check as an
					// int after the header.
					_data.writeInt(bookId);

					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_isSubDuplicate, _data, _reply, 0);
					_reply.readException();

					//boolean型は読み込むときにint型からboolean型へ変換する
					_result = (_reply.readInt() != 0);      //int型からboolean型への変換処理です。// 変換方法は特にこの方法でなくてもよい
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			// getMainTaskCount
			@Override
			public int getMainTaskCount() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					int _result;
					_data.writeInterfaceToken(DESCRIPTOR);

					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_getMainTaskCount, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			// getSubTaskCount
			@Override
			public int getSubTaskCount() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					int _result;
					_data.writeInterfaceToken(DESCRIPTOR);

					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_getSubTaskCount, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//preStopService
			@Override
			public void preStopService() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_preStopService, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//doUncompletedTask
			@Override
			public void doUncompletedTask() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_doUncompletedTask, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			//requestDownloadForViewer
			@Override
			public String requestDownloadForViewer(int bookId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(bookId);
					//リモート側の呼び出し
					mRemote.transact(Stub.TRANSACTION_requestDownloadForViewer, _data, _reply, 0);
					_reply.readException();
					// The string is read inside try, so the Parcels are still recycled in finally
					// once the value has been taken.
					return _reply.readString();
				} finally {
					_reply.recycle();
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
	public static class Default implements IHttpDownloader {
		/** IInterface */
		@Override
		public IBinder asBinder() {
			// No binder backs this object, so it cannot be handed to another process through
			// asBinder.
			return null;
		}

		//addDownloaderListener
		@Override
		public void addDownloaderListener(IHttpDownloaderListener listener) throws RemoteException {
		}

		//removeDownloaderListener
		@Override
		public void removeDownloaderListener(IHttpDownloaderListener listener) throws RemoteException {
		}

		//putTask
		@Override
		public String putTask(String url, String path, int type, int bookId, int attributeId,
				boolean doFlag, LicenseParam licenseParam, String memberId, boolean topflag)
				throws RemoteException {
			// Every query in Default gives an empty answer: null for IDs and strings, false for
			// the checks and 0 for the counts, while the void methods do nothing.
			return null;
		}

		//cancelAll
		@Override
		public void cancelAll() throws RemoteException {
		}

		//cancel
		@Override
		public void cancel(int bookId) throws RemoteException {
		}

		//cancelMain
		@Override
		public void cancelMain() throws RemoteException {
		}

		//cancelSub
		@Override
		public void cancelSub() throws RemoteException {
		}

		//existDownloadTask
		@Override
		public boolean existDownloadTask() throws RemoteException {
			return false;
		}

		//existSubDownloadTask
		@Override
		public boolean existSubDownloadTask() throws RemoteException {
			return false;
		}

		//setStopReady
		@Override
		public void setStopReady(boolean stopReady) throws RemoteException {
		}

		//isSubDuplicate
		@Override
		public boolean isSubDuplicate(int bookId) throws RemoteException {
			return false;
		}

		//getMainTaskCount
		@Override
		public int getMainTaskCount() throws RemoteException {
			return 0;
		}

		//getSubTaskCount
		@Override
		public int getSubTaskCount() throws RemoteException {
			return 0;
		}

		//preStopService
		@Override
		public void preStopService() throws RemoteException {
		}

		//doUncompletedTask
		@Override
		public void doUncompletedTask() throws RemoteException {
		}

		//requestDownloadForViewer
		@Override
		public String requestDownloadForViewer(int bookId) throws RemoteException {
			return null;
		}
	}
}
