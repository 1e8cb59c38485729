/*
 * Fetches store thumbnail URLs and synced-image thumbnail URLs from native methods, either
 * blocking or asynchronously. Null ids are turned into empty strings first. Without a listener the
 * URL is returned directly. With a listener the method returns null and the URL reaches
 * ThumbnailServiceListener from an AsyncTaskCompat Net task. Unlike SyncService, this class keeps
 * no status code or message.
 */
package jp.co.sydatra.base.ebook.net.library;

import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * <p>
 * サムネイルに関するネットワーク処理
 * </p>
 */
public class ThumbnailService {

	/* ストアのサムネイルURL取得 */
	public String getStoreThumbnailUrl(final String programId,
			final int bookType, final ThumbnailServiceListener listener) {

		String _programId = null;
		if (null == programId) {
			_programId = "";
		} else {
			_programId = programId;
		}

		if (listener == null) {
			return getStoreThumbnailUrl(_programId, bookType);
		}

		// Only programId and bookType are filled, so syncId stays null; the store-URL native call
		// does not read it.
		ThumbnailParam param = new ThumbnailParam();
		param.bookType = bookType;
		param.programId = _programId;
		new AsyncTaskCompat<ThumbnailParam, Void, String>(AsyncTaskCompat.ExecutorType.Net) {

			@Override
			protected String doInBackground(ThumbnailParam... params) {
				ThumbnailParam thumbnailParam = params[0];
				return getStoreThumbnailUrl(thumbnailParam.programId,
						thumbnailParam.bookType);
			}

			@Override
			protected void onPostExecute(String result) {
				listener.onGetStoreThumbnailUrl(result, null);
				super.onPostExecute(result);
			}
		}.executeParallel(param);
		// null here only means the request was queued; the URL reaches the listener alone.
		return null;
	}

	/* ブラウザ同期画像のサムネイルURL取得 */
	public String getSyncThumbnailUrl(final String programId,
			final String syncId, final ThumbnailServiceListener listener) {

		// Each id is normalised on its own, so either one may be sent as an empty string while the
		// other is not.
		String _programId = null;
		String _syncId = null;
		if (null == programId) {
			_programId = "";
		} else {
			_programId = programId;
		}
		if (null == syncId) {
			_syncId = "";
		} else {
			_syncId = syncId;
		}

		if (listener == null) {
			return getSyncThumbnailUrl(_programId, _syncId);
		}

		// Only programId and syncId are filled, so bookType stays 0; the sync-URL native call does
		// not read it.
		ThumbnailParam param = new ThumbnailParam();
		param.programId = _programId;
		param.syncId = _syncId;
		new AsyncTaskCompat<ThumbnailParam, Void, String>(AsyncTaskCompat.ExecutorType.Net) {

			@Override
			protected String doInBackground(ThumbnailParam... params) {
				ThumbnailParam thumbnailParam = params[0];
				return getSyncThumbnailUrl(thumbnailParam.programId,
						thumbnailParam.syncId);
			}

			@Override
			protected void onPostExecute(String result) {
				listener.onGetSyncThumbnailUrl(result, null);
				super.onPostExecute(result);
			}
		}.executeParallel(param);
		return null;
	}

	/**
	 * Shared by both tasks; each call fills only the fields its native method reads.
	 */
	public class ThumbnailParam {

		public String programId;
		public int bookType;
		public String syncId;

	}

	private native String getStoreThumbnailUrl(String programID,
			int bookType);

	private native String getSyncThumbnailUrl(String programId, String syncId);

}
