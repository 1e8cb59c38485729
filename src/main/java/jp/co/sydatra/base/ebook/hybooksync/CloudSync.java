/*
 * Registers a book from the cloud by passing a content id, a download URL and a prein flag to a
 * native method, after turning null inputs into empty strings.
 */
package jp.co.sydatra.base.ebook.hybooksync;

import jp.co.sydatra.base.ebook.util.PreinContentUtil;

public class CloudSync {

	/**
	 * 書籍登録依頼.<br/>
	 * @param contentId  プログラムID＆商品ID。JSON から読み込んだ値を利用する。数字も文字列として格納する。
	 * @param url        ダウンロードURL。JSON から読み込んだ値を利用する。
	 */
	public boolean registBookFromCloud(String contentId, String url) {
		if (contentId == null) {
			contentId = "";
		}
		if (url == null) {
			url = "";
		}

		PreinContentUtil preinUtil = new PreinContentUtil(null);
		// preinId is 1 when isPreinContents accepts the id, otherwise 0.
		int preinId = (preinUtil.isPreinContents(contentId)) ? 1 : 0;

		SyncService syncService = new SyncService();

		syncService.initCallback();

		return registCloudBook(contentId, url, preinId);
	}

	private native boolean registCloudBook(String contentId, String url, int preinId);
}
