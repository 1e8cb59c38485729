package jp.co.sydatra.base.ebook.net.library;

import java.util.EventListener;
import java.util.EventObject;

/** サムネイルのURL取得リスナー用IF */
public interface ThumbnailServiceListener extends EventListener {

	/**
	 * ストア書籍サムネイルのURL取得が完了したら呼出
	 * @param url
	 * @param obj
	 */
	public void onGetStoreThumbnailUrl(String url, EventObject obj);
	
	/**
	 * 書棚同期画像サムネイルURL取得が完了したら呼出
	 * @param url
	 * @param obj
	 */
	public void onGetSyncThumbnailUrl(String url, EventObject obj);

}
