package jp.co.sydatra.base.ebook.net.store;

import java.util.EventListener;
import java.util.EventObject;

import jp.co.sydatra.base.ebook.net.meta.NetNetworkAttribute;

/**
 * 端末 Service リスナ
 */
public interface DeviceServiceListener extends EventListener
{
	/**
	 * 端末情報取得リクエストのリスナ
	 * getAttribute()で使用可能
	 * 
	 * @param attr 端末情報
	 * @param status ステータスコード
	 * @param message エラーメッセージ
	 * @param event イベントの種類
	 */
	public void onGetAttribute(NetNetworkAttribute attr, int status, String message, EventObject event);
}
