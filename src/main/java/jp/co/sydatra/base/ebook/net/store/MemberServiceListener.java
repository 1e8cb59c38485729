package jp.co.sydatra.base.ebook.net.store;

import java.util.EventListener;
import java.util.EventObject;

/**
 * 会員 Service リスナ
 */
public interface MemberServiceListener extends EventListener
{
	/**
	 * パスワード再設定用URL発行リクエストのリスナ
	 * registerRequest()で使用可能
	 * 
	 * @param bResult 処理結果
	 * @param status ステータスコード
	 * @param message エラーメッセージ
	 * @param event イベントの種類
	 */
	public void onRegisterRequest(boolean bResult, int status, String message, EventObject event);

	/**
	 * リマインドリクエストのリスナ
	 * remind()で使用可能
	 * 
	 * @param bResult 処理結果
	 * @param status ステータスコード
	 * @param message エラーメッセージ
	 * @param event イベントの種類
	 */
	public void onRemind(boolean bResult, int status, String message, EventObject event);
}
