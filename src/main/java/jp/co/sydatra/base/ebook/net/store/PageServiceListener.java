package jp.co.sydatra.base.ebook.net.store;

import java.util.EventListener;
import java.util.EventObject;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ListCondition;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.MenuList;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;

/**
 * 各種ページ Service リスナ
 */
public interface PageServiceListener extends EventListener
{
	/**
	 * Web書店メニューリスト取得リクエストのリスナ
	 * 
	 * @param menu 書店メニューリスト取得
	 * @param status ステータスコード
	 * @param message エラーメッセージ
	 * @param event イベントの種類
	 */
	public void onGetMenuList(MenuList menu, int status, String message, EventObject event);

	/**
	 * スタッフおすすめプログラム取得リクエストのリスナ
	 *
	 * @param program スタッフおすすめプログラム
	 * @param status ステータスコード
	 * @param message エラーメッセージ
	 * @param event イベントの種類
	 */
	public void onGetStaffRecommend(PageProgram program, int status, String message, EventObject event);

	/**
	 * ピックアップリスト取得リクエストのリスナ
	 * 
	 * @param program プログラムリスト
	 * @param status ステータスコード
	 * @param message エラーメッセージ
	 * @param event イベントの種類
	 */
	public void onGetPickupList(PageProgram program, int status, String message, EventObject event);

	/**
	 * リスト条件取得リクエストのリスナ
	 * 
	 * @param condition リスト条件
	 * @param status ステータスコード
	 * @param message エラーメッセージ
	 * @param event イベントの種類
	 */
	public void onGetListCondition(ListCondition condition, int status, String message, EventObject event);
}
