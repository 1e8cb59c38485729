package jp.co.sydatra.base.ebook.util;

import java.util.EventListener;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;

/**
 *  最終ページにある情報エリアの表示制御
 */

public interface LastPageInformationListener extends EventListener {
	
	/**
	 * 次の巻へ進むボタンが押された場合
	 * @param checkNextTitleData 次の巻の情報一式
	 */
	void onCheckNextInfo(CheckNextTitleData checkNextTitleData);
	
	/**
	 * 前の巻へ戻るボタンが押された場合
	 * @param checkNextTitleData 前の巻の情報一式
	 */
	void onCheckBeforeInfo(CheckNextTitleData checkNextTitleData);
	
	
	/**
	 * 書籍の追加情報かが押された場合
	 * @param contentCode 追加対象となるコンテンツコード
	 */
	void onRegistToBookshelf(int contentCode);
	
	
	/**
	 * 次のタイトルボタンが押された場合
	 * @param result タイトルの有無により書籍ダウンロードを行うかどうか
	 */
	void onDownloadRequestBook(Boolean result);
	
	
}
