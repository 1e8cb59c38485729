/*
 * Starts background threads that ask HBDownloadManager to fetch book thumbnails again. The bulk
 * path runs only once per addHour window, tracked by a timestamp kept in PropertyUtil. The
 * single-book path decides per book, through shouldRegetThumbnail, whether to request a refetch.
 */
package jp.co.sydatra.base.ebook.net.library;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

public class RegetThumbnailService {

	/**
	 * Hours that must pass since the last bulk check; 26 * 60 * 60 * 1000 gives 93,600,000 ms.
	 */
	private static long addHour = 26;
	
	/**
	 * エラーとなっているサムネイルの再取得リクエスト処理
	 */
	public void regetErrorThumnbnails() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final long checkedTime = PropertyUtil.getErrorThumbnailChekedTime();
				final long nowTime = System.currentTimeMillis(); 
				//前回チェックした時間から処理を行うかを時間チェック
				if (nowTime >= checkedTime + (addHour * 60 * 60 * 1000)) {
					//エラー状態の書籍リスト取得
					int[] errorList = (int[]) NativeMethod4Library.instance.getErrorThumbnailBooks(null);
					// The native int array is copied into a list of Integer because
					// requestRedownloadThumbnail is given a list here.
					ArrayList<Integer> regetUidList = new ArrayList<Integer>();
					for (int i = 0; i < errorList.length; i++) {
						regetUidList.add(errorList[i]);
					}
					//リクエスト
					HBDownloadManager manager = new HBDownloadManager();
					manager.requestRedownloadThumbnail(regetUidList);
					// Stored only after the request, so a run that throws before this point is
					// attempted again on the next call.
					PropertyUtil.setErrorThumbnailCheckedTime(nowTime);
				}
			}
		}).start();
	}
	
	/**
	 * エラーとなっているサムネイルの再取得リクエスト処理
	 * @param bookUid 
	 */
	public void regetErrorThumbnail(final int bookUid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final boolean isRegetThumb = shouldRegetThumbnail(bookUid);
				if (isRegetThumb) {
					HBDownloadManager manager = new HBDownloadManager();
					manager.requestRedownloadThumbnail(bookUid);
				}
			}
		}).start();
	}
	
    /**
     * サムネイルの再取得 要否判定
     * @param bookUid 対象のbookUID
     * @return true:再取得必要有り false:再取得しなくても良い
     */
	private boolean shouldRegetThumbnail(final int bookUid) {

		// Pre-installed books are refetched only when they have no thumbnail path, either null or
		// empty; every other book follows the native isRegetThumbnail flag.
		boolean isPreinBook = new PreinContentUtil(null).isPreinContents(bookUid);
		if (isPreinBook) {
			String thumbnail = NativeMethod4Common.instance.getThumbnailPath(bookUid, null);
			if (thumbnail != null && thumbnail.length() != 0) {
				return false;
			}
			return true;
		} else {
			boolean isRegetThumb = NativeMethod4Library.instance.isRegetThumbnail(bookUid, null);
			if (isRegetThumb) {
				return true;
			}
			return false;
		}
	}
}
