/*
 * Serves the end-of-book screen through ViewerDatabaseProxy, HBDownloadManager and the sync
 * service, reporting each answer to one listener. The next and previous title lookups answer
 * through database callbacks. The cloud registration runs on an AsyncTaskCompat and answers in
 * onPostExecute. The download request answers on the calling thread, and getFilePath returns
 * directly. mIsSample is passed as the flag on every database call, and a null listener means
 * results are dropped.
 */
package jp.co.sydatra.base.ebook.util;

import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;

/**
 * 最終ページ（巻末）で使う前後の巻の情報取得、ダウンロード依頼、書庫への登録。
 * 結果は LastPageInformationListener へ通知する。
 */
public class LastPageInformation {
	private ViewerDatabaseProxy mDatabase;
	private boolean mIsSample;
	private LastPageInformationListener mListener;

	public LastPageInformation(ViewerDatabaseProxy database, boolean isSample) {
		mDatabase = database;
		mIsSample = isSample;
	}

	public void setListener(LastPageInformationListener listener) {
		mListener = listener;
	}

	/**
	 * 次の巻の情報を取得し、onCheckNextInfo で通知する
	 */
	public void checkNextInfo(int bookId) {
		mDatabase.isExistsNextTitle(bookId, mIsSample, new DatabaseMethodCallback<Object>() {
			@Override
			public void onMethodDone(Object result, EventObject event) {
				// The listener is read when the answer arrives, so a listener set in between
				// receives it.
				if (mListener != null && result instanceof CheckNextTitleData) {
					mListener.onCheckNextInfo((CheckNextTitleData) result);
				}
			}
		});
	}

	/**
	 * 前の巻の情報を取得し、onCheckBeforeInfo で通知する
	 */
	public void checkBeforeInfo(int bookId) {
		mDatabase.isExistsBeforeTitle(bookId, mIsSample, new DatabaseMethodCallback<Object>() {
			@Override
			public void onMethodDone(Object result, EventObject event) {
				if (mListener != null && result instanceof CheckNextTitleData) {
					mListener.onCheckBeforeInfo((CheckNextTitleData) result);
				}
			}
		});
	}

	/**
	 * 書籍のダウンロードを依頼し、依頼できたかを onDownloadRequestBook で通知する
	 */
	public void downloadRequestBook(int bookId) {
		// A bookId of zero or below reports false without creating a download manager; the
		// listener hears the result before this method returns.
		boolean result = bookId > 0 && new HBDownloadManager().requestDownloadContentFromViewer(bookId);
		if (mListener != null) {
			mListener.onDownloadRequestBook(result);
		}
	}

	/**
	 * クラウドの書籍を書庫に登録し、登録された書籍ID（失敗時0）を onRegistToBookshelf で通知する
	 */
	public void registToBookShelf(final String itemId, final String programId) {
		new AsyncTaskCompat<Void, Void, Integer>(AsyncTaskCompat.ExecutorType.General) {
			@Override
			protected Integer doInBackground(Void... params) {
				return Application.getSyncService().registBookFromCloud(itemId, programId);
			}

			@Override
			protected void onPostExecute(Integer bookId) {
				if (mListener != null) {
					mListener.onRegistToBookshelf(bookId);
				}
				super.onPostExecute(bookId);
			}
		}.executeParallel();
	}

	/**
	 * 書籍ファイルのパスを返す。記録がない場合は null
	 */
	public String getFilePath(int bookId) {
		List<String> paths = mDatabase.getFilePath(bookId, mIsSample, null);
		// A null list and an empty list both answer null.
		if (paths == null || paths.isEmpty()) {
			return null;
		}
		// Only the first recorded path is returned: for the list ["/a/b.epub", "/c/d.epub"] the
		// answer is "/a/b.epub". The lookup passes a null callback and uses the returned list at
		// once.
		return paths.get(0);
	}
}
