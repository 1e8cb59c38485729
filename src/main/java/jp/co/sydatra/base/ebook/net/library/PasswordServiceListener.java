/*
 * Receives the asynchronous reset-mail outcome; PasswordService passes null as the event object.
 */
package jp.co.sydatra.base.ebook.net.library;

import java.util.EventObject;

/*
 *  Password関連のリスナーを提供します。
 * */
public interface PasswordServiceListener {

	public void onSendSecretRequestMail(boolean result, int statusCode,
			String message, EventObject obj);
}
