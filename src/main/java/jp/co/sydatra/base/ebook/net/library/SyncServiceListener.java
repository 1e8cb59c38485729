package jp.co.sydatra.base.ebook.net.library;

import java.util.EventListener;
import java.util.EventObject;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.SyncBookInformation;

/**
 * 書棚同期リスナーとなるIF
 * 
 */
public interface SyncServiceListener extends EventListener {

	/**
	 * ブラウザ同期完了
	 * 
	 * @param information
	 * @param statusCode
	 * @param message
	 * @param obj
	 */
	public void onGetSyncBookList(SyncBookInformation information,
			int statusCode, String message, EventObject obj);

	/**
	 * コンテンツ閲覧制限判定完了
	 * 
	 * @param limit
	 * @param statusCode
	 * @param message
	 * @param obj
	 */
	public void onIsReadingLimitOver(SyncService.LimitInfo limit,
			int statusCode, String message, EventObject obj);

	/**
	 * 再ダウンロード制限判定完了
	 * 
	 * @param limit
	 * @param statusCode
	 * @param message
	 * @param obj
	 */
	public void onIsRedownloadLimitOver(SyncService.LimitInfo limit,
			int statusCode, String message, EventObject obj);
}
