package jp.co.sydatra.base.ebook.net.store;

import java.util.EventListener;
import java.util.EventObject;

/**
 * 購入 Service リスナ
 */
public interface PurchaseServiceListener extends EventListener
{
	/**
	 * 購入取消リクエストのリスナ
	 * cancelPreorder()で使用可能
	 * 
	 * @param bResult 処理結果
	 * @param event イベントの種類
	 */
	public void onCancelPreorder(boolean bResult, EventObject event);
}
