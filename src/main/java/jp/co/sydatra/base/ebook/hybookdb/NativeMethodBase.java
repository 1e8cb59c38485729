/*
 * Exposes native database setup, teardown and maintenance calls through a singleton, guarded by
 * the static lock object that NativeMethod4ViewerSample also synchronizes on. In every wrapper,
 * isAsync false enters the lock, calls the private native overload of the same name and returns
 * its value, if it has one. Initialization and finalization run the main native call and its
 * sample counterpart inside a single lock hold. As a result, no other locked call can run between
 * the two steps. The public natives at the end can be called directly, without going through the
 * lock.
 */
package jp.co.sydatra.base.ebook.hybookdb;

import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * 
 * JNIのメソッドベースクラス 
 *
 */
public class NativeMethodBase {
	/**
	 * シングルトンインスタンス
	 */
	public static final NativeMethodBase instance = new NativeMethodBase(); 
	
	/**
	 * データベース同期用　ロックオブジェクト
	 */
	static final Object lock = new Object();;
	
	/**
	 * Private, so the static instance field is the only instance.
	 */
	private NativeMethodBase()
	{
		
	}
	
	/**
	 * データベース構成情報を読み込む
	 */
	public void DBConfigLoad(boolean isAsync){
		// false runs the native load on the caller's thread while holding lock; the lock is
		// static, so it also blocks the sample wrappers.
		if(!isAsync)
		{
			synchronized (lock) {
				DBConfigLoad();
			}
		}
		else
		{
			AsyncTaskCompat<Void, Void, Void> task = new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Void doInBackground(Void... params) {
					synchronized (lock) {
						DBConfigLoad();
					}
					return null;
				}
			};
		}
	}
	
	/**
	 * アノテーションの保存先フォルダをリセットする
	 */
	public void resetAnnotationSaveFolder(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				resetAnnotationSaveFolder();
			}
		}
		else
		{
			new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Void doInBackground(Void... params) {
					synchronized (lock) {
						resetAnnotationSaveFolder();
					}
					return null;
				}
			};
		}
	}
	
	/**
	 * データベースメソッドを初期化する。
	 */
	public void nativeMethodINIT(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				// Main init runs before sample init, and both sit in one synchronized block, so no
				// other locked call can run between them.
				nativeMethodINIT();
				nativeMethodINITSample();
			}
		}
		else
		{
			new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Void doInBackground(Void... params) {
					synchronized (lock) {
						nativeMethodINIT();
						nativeMethodINITSample();
					}
					return null;
				}
			};
		}
	}
	
	/**
	 * DBファイルのパスを指定してデータベースメソッドを初期化する。
	 */
	public void nativeMethodInitWithDBPath(String dbPath,boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				// The DB path goes only to the main native init; the sample side uses
				// nativeMethodINITSample, the same call nativeMethodINIT makes, not
				// nativeMethodInitWithDBPathSample.
				nativeMethodInitWithDBPath(dbPath);
				nativeMethodINITSample();
			}
		}
		else
		{
			new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Void doInBackground(Void... params) {
					synchronized (lock) {
						nativeMethodInitWithDBPath(dbPath);
						nativeMethodINITSample();
					}
					return null;
				}
			};
		}
	}
	
	/**
	 * データベースメソッドの終了処理
	 */
	public void nativeMethodFINL(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				// Main finalization runs first, then the sample one, in the same lock hold, in the
				// same order as nativeMethodINIT.
				nativeMethodFINL();
				nativeMethodFINLSample();
			}
		}
		else
		{
			new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Void doInBackground(Void... params) {
					synchronized (lock) {
						nativeMethodFINL();
						nativeMethodFINLSample();
					}
					return null;
				}
			};
		}
	}
	
	/**
	 * リソースの開放処理
	 */
	public void nativeMethodTARMINATE(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				// Unlike FINL, this step has no sample counterpart, so it is a single native call.
				nativeMethodTARMINATE();
			}
		}
		else
		{
			new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.DB) {

				@Override
				protected Void doInBackground(Void... params) {
					synchronized (lock) {
						nativeMethodTARMINATE();
					}
					return null;
				}
			};
		}
	}
	
	/**
	 * データベースを更新する
	 */
	public boolean DBUpdateAll(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				// The boolean comes straight from native code and is returned while the lock is
				// still held.
				return DBUpdateAll();
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * DB内のコンテンツデータのpath情報を置換する
	 */
	public boolean replaceAttributePathAll(boolean isAsync, final String originalPath, final String newPath){
		if(!isAsync)
		{
			synchronized (lock) {
				// originalPath and newPath are passed in the order of the native org_path and
				// new_path parameters.
				return replaceAttributePathAll(originalPath, newPath);
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * データーベースにプリセットの本棚情報を書き込む
	 */
	public boolean addPresetSmartBookShelf(String shelfName, boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				return addPresetSmartBookShelf(shelfName);
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * サムネイル更新必要ファイル情報を返す
	 */
	public Object getUpdateTargetThumbnailPathAndDataUpdate(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				return getUpdateTargetThumbnailPathAndDataUpdate();
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * サムネイルサイズを更新する
	 * @param path
	 * @param newWidth
	 * @param newHeight
	 */
	public boolean updateThumbnailSize(String path, int newWidth, int newHeight, boolean isAsync) {
		if(!isAsync)
		{
			synchronized (lock) {
				// path, width and height are forwarded without range checks.
				return updateThumbnailSize(path, newWidth, newHeight);
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 暗号化された本のパスを復旧する
	 */
	public boolean restoreEncryptedPath(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				return restoreEncryptedPath();
			}
		}
		else
		{
			return false;
		}
	};
	
	/**
	 * エラーが発生しているサムネイルのステータスをダウンロードに変更する
	 */
	public boolean updateThumbnailStatus4Downloading(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				return updateThumbnailStatus4Downloading();
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * サンプルレコードを削除する
	 */
	public boolean deleteSampleRecord(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				return deleteSampleRecord();
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 暗号化を解除する
	 */
	public boolean convertUnencrypt(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				return convertUnencrypt();
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * ライブラリのロック状態を設定する
	 */
	public void setLibraryIsLocked(boolean locked,boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				// Only the isAsync false case makes the native call; getLibraryIsLocked reads the
				// state through its own native call under the same lock.
				setLibraryIsLocked(locked);
			}
		}
	}

	/** ライブラリのロック状態を取得する
	 */
	public boolean getLibraryIsLocked(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				return getLibraryIsLocked();
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * サーバ更新フラグをリセットする
	 */
	public boolean resetServerupdateFlag(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				return resetServerupdateFlag();
			}
		}
		else
		{
			return false;
		}
	};
	
	/**
	 * シリーズ情報を補完する
	 */
	public boolean fillSeriesInfo(boolean isAsync){
		if(!isAsync)
		{
			synchronized (lock) {
				return fillSeriesInfo();
			}
		}
		else
		{
			return false;
		}
	};
	
	/** 以下ネイティブメソッド**/

	private native void nativeMethodINIT();
	/**
	 * Public sample init, which nativeMethodINIT and nativeMethodInitWithDBPath call inside the
	 * lock; calling it directly takes no lock.
	 */
	public native void nativeMethodINITSample();
	private native void nativeMethodInitWithDBPath(String dbPath);
	public native void nativeMethodInitWithDBPathSample(String dbPath);
	private native void nativeMethodFINL();
	public native void nativeMethodFINLSample();
	private native void nativeMethodTARMINATE();
	private native void resetAnnotationSaveFolder();
	private native void DBConfigLoad();
	private native boolean DBUpdateAll();
	private native boolean replaceAttributePathAll(String org_path, String new_path);
	private native boolean addPresetSmartBookShelf(String title);
	private native Object getUpdateTargetThumbnailPathAndDataUpdate();
	private native boolean updateThumbnailSize(String path, int newWidth, int newHeight);
	private native boolean restoreEncryptedPath();
	private native boolean updateThumbnailStatus4Downloading();
	private native boolean deleteSampleRecord();
	private native boolean convertUnencrypt();
	private native void setLibraryIsLocked(boolean isLocked);
	private native boolean getLibraryIsLocked();
	private native boolean resetServerupdateFlag();
	private native boolean fillSeriesInfo();
	
	/**
	 * No wrapper in this class takes the lock around these public natives or ErrCode.
	 */
	public native void nativeMethodINITSync();
	public native void nativeMethodFINLSync();
	public native void nativeMethodInitWithDBPathSync(String dbPath);
	public native int ErrCode();
}
