/*
 * Wraps the native sample-book database calls so each one can run in either of two ways:
 * synchronously while holding the shared NativeMethodBase.lock, or as an AsyncTaskCompat task that
 * reports back through a DatabaseMethodCallback. Every public method follows the same pattern. A
 * null callback means the private native overload is called directly under the lock and its value
 * is returned. A non-null callback builds a task whose background step makes the same locked
 * native call and whose post-execute step passes the result to the callback. In that case the
 * method itself returns a placeholder at once. The lock object is the one NativeMethodBase
 * synchronizes on, so sample calls and base database calls through these wrappers never run native
 * code at the same time.
 */
package jp.co.sydatra.base.ebook.hybookdb;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * 
 * viewer用　サンプルメソッドクラス
 * 
 */
public class NativeMethod4ViewerSample {
	/**
	 * Single shared instance; the private constructor below keeps other classes from creating
	 * more.
	 */
	public static final NativeMethod4ViewerSample instance = new NativeMethod4ViewerSample(); 
	
	private NativeMethod4ViewerSample()
	{
		
	}
	
	/**
	 * ビューア用　サンプルでの書籍登録
	 * @param productId
	 * @param salesId
	 * @param Path
	 */
	public int registBookDataSample(final java.lang.String productId, final java.lang.String salesId, final java.lang.String Path, final DatabaseMethodCallback<Integer> callback){
		// A null callback selects the blocking path, where the caller's thread waits for the lock
		// and receives the native result directly.
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// This call has three arguments, so Java resolves it to the private native
				// overload rather than back to this four-argument method; dropping the callback
				// argument is what keeps the wrapper from calling itself.
				return registBookDataSample(productId, salesId, Path);
			}
		}

		// With a callback the work moves into a task; productId, salesId, Path and callback are
		// final so the anonymous class can capture them.
		AsyncTaskCompat<Void, Void, Integer> task = new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Integer doInBackground(Void... params) {
				// The lock is also taken inside the background step, so a task waits for any
				// synchronous call or other task that is already inside native code.
				synchronized (NativeMethodBase.lock) {
					return registBookDataSample(productId, salesId, Path);
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The native result goes to the callback unchanged and the second argument is
				// always null here, so the outcome shows only through the result value.
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		// -1 is returned before the task finishes; on the callback path the real result is known
		// only in onMethodDone.
		return -1;
	}
	
	/**
	 * ビューア用　書籍情報存在確認
	 * @param productId
	 * @param salesId
	 */
	public int existBookData(final java.lang.String productId, final java.lang.String salesId, final DatabaseMethodCallback<Integer> callback){
		// Same pattern as registBookDataSample: a null callback means a blocking, locked native
		// call.
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// Two arguments, so this resolves to the native existBookData rather than to this
				// method.
				return existBookData(productId, salesId);
			}
		}
		
		AsyncTaskCompat<Void, Void, Integer> task = new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Integer doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return existBookData(productId, salesId);
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		// Placeholder -1; the real answer arrives through the callback.
		return -1;
	}
	
	/**
	 * ビューア用　サンプル　読書データ取得
	 * @param bookId
	 */
	public Object getReadingDataSample(final int bookId, final DatabaseMethodCallback<Object> callback){
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// Resolves to the one-argument native overload; the Object is returned as the
				// native code built it.
				return getReadingDataSample(bookId);
			}
		}
		
		AsyncTaskCompat<Void, Void, Object> task = new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Object doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return getReadingDataSample(bookId);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		// On this path null only means the work was queued, not that no reading data exists; read
		// the callback result instead.
		return null;
	}
	
	/**
	 * ビューア用　サンプル　アノテーション取得
	 * @param bookId
	 */
	public Object getAnnotationDataSample(final int bookId, final DatabaseMethodCallback<Object> callback){
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// The one-argument call goes to the native overload, not back to this wrapper.
				return getAnnotationDataSample(bookId);
			}
		}

		AsyncTaskCompat<Void, Void, Object> task = new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Object doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return getAnnotationDataSample(bookId);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		// Placeholder null, as in getReadingDataSample.
		return null;
	}
	
	/**
	 * ビューア用　サンプル　データ削除
	 * @param bookid
	 */
	public boolean deleteSampleData(final int bookid, final DatabaseMethodCallback<Boolean> callback){
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// The one-argument call reaches the native deleteSampleData while the lock is
				// held.
				return deleteSampleData(bookid);
			}
		}

		AsyncTaskCompat<Void, Void, Boolean> task = new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Boolean doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return deleteSampleData(bookid);
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		// false is returned before the deletion runs, so it does not mean the delete failed.
		return false;
	}
	
	/**
	 * ビューア用　サンプル　ゴミデータ削除
	 */
	public boolean deleteDustData(final DatabaseMethodCallback<Boolean> callback){
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// The no-argument call resolves to the native deleteDustData.
				return deleteDustData();
			}
		}

		AsyncTaskCompat<Void, Void, Boolean> task = new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Boolean doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return deleteDustData();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		return false;
	}
	
	/**
	 * ビューア用　サンプル全データ削除
	 */
	public java.lang.Boolean deleteAllSampleData(final DatabaseMethodCallback<Boolean> callback){
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// The native method returns a primitive boolean, which is autoboxed into this
				// method's Boolean return type.
				return deleteAllSampleData();
			}
		}

		AsyncTaskCompat<Void, Void, Boolean> task = new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Boolean doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return deleteAllSampleData();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		// Placeholder false; the outcome comes only through the callback.
		return false;
	}
	
	
	/**
	 * ビューア用　サンプル　コンテンツファイルのパスを取得する。
	 * @param bookid
	 * @param isAbsolute
	 */
	public java.lang.String getContentsFilePath(final int bookid, final boolean isAbsolute, final DatabaseMethodCallback<Object> callback){
		// The callback is typed DatabaseMethodCallback<Object> while the task produces a String,
		// which the callback receives as an Object.
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// isAbsolute is forwarded unchanged; the native code decides how the path is built
				// from it.
				return getContentsFilePath(bookid, isAbsolute);
			}
		}

		AsyncTaskCompat<Void, Void, String> task = new AsyncTaskCompat<Void, Void, String>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected String doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return getContentsFilePath(bookid, isAbsolute);
				}
			}

			@Override
			protected void onPostExecute(String result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		// The empty string is the immediate placeholder on the callback path, separate from
		// anything the native call returns.
		return "";
	}
	
	/**
	 * ビューア用　サンプルデータ登録
	 * @param program
	 * @param contentsfilePath
	 */

	public java.lang.Boolean registerSampleData(final ProgramDetail program, final String contentsfilePath, final DatabaseMethodCallback<Boolean> callback){
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// The native overload takes Object, so the ProgramDetail is passed through as an
				// Object for the native code to read.
				return registerSampleData(program, contentsfilePath);
			}
		}

		AsyncTaskCompat<Void, Void, Boolean> task = new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Boolean doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return registerSampleData(program, contentsfilePath);
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		return false;
	}
	
	/**
	 * 指定期間のサンプル本を取得する
	 * @param start
	 * @param end
	 */
	public Object getSampleBookArray(final long start, final long end, final DatabaseMethodCallback<Object> callback){
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// start and end are passed exactly as given; nothing here checks that start comes
				// before end.
				return getSampleBookArray(start, end);
			}
		}

		AsyncTaskCompat<Void, Void, Object> task = new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Object doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return getSampleBookArray(start, end);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		// Placeholder null; the array, if any, comes through the callback.
		return null;
	}
	
	/**
	 * 期限切れのサンプルデータ削除
	 * @param days
	 */
	public java.lang.Boolean deleteExpiredSampleData(final int days, final DatabaseMethodCallback<Boolean> callback){
		if(callback == null)
		{
			// 同期実行
			synchronized (NativeMethodBase.lock) {
				// days is forwarded without range checks, so zero or negative values reach native
				// code as they are.
				return deleteExpiredSampleData(days);
			}
		}

		AsyncTaskCompat<Void, Void, Boolean> task = new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Boolean doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return deleteExpiredSampleData(days);
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		return false;
	}
	
	/**
	 * 指定日数以内にダウンロードした書籍のID配列を取得する
	 * @param days
	 */
	public java.lang.Object getBookIdArraySinceDownload(final int days, final DatabaseMethodCallback<Object> callback){
		// A null callback gives a blocking, locked call to the native overload that takes only
		// days.
		if(callback == null)
		{
			synchronized (NativeMethodBase.lock) {
				return getBookIdArraySinceDownload(days);
			}
		}

		AsyncTaskCompat<Void, Void, Object> task = new AsyncTaskCompat<Void, Void, Object>(AsyncTaskCompat.ExecutorType.DB)
		{
			// DBスレッド内で実行
			@Override
			protected Object doInBackground(Void... params) {
				synchronized (NativeMethodBase.lock) {
					return getBookIdArraySinceDownload(days);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				callback.onMethodDone(result, null);
				super.onPostExecute(result);
			}
		};
		task.executeParallel(new Void[0]);
		// The immediate value here is Boolean false boxed as an Object, not null, so a caller
		// testing this result for null will not see null on the callback path.
		return false;
	}
	
	/** 以下ネイティブメソッド**/
	private native int registBookDataSample(java.lang.String productId, java.lang.String salesId, java.lang.String Path);
	private native int existBookData(java.lang.String productId, java.lang.String salesId);
	private native Object getReadingDataSample(int bookId);
	private native Object getAnnotationDataSample(int bookId);
	private native boolean deleteSampleData(int bookid);
	private native boolean deleteDustData();
	private native boolean deleteAllSampleData();
	
	private native java.lang.String getContentsFilePath(final int bookid, final boolean isAbsolute);
	/**
	 * program is declared as Object, which is why registerSampleData can pass a ProgramDetail.
	 */
	private native boolean registerSampleData(final Object program, final String contentsfilePath);
	private native Object getSampleBookArray(long start, long end);
	private native boolean deleteExpiredSampleData(int days);
	private native java.lang.Object getBookIdArraySinceDownload(int days);
	
	/**
	 * ErrCode is public and, unlike the wrappers above, is not called inside a synchronized block.
	 */
	public native int ErrCode();
}
