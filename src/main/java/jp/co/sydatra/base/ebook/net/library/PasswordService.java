/*
 * Requests a secret-code reset mail through the native sendSecretResetMail call, either blocking
 * or on a background task. Without a listener the call blocks, copies status and message into the
 * fields read by getStatusCode and getMessage, and returns the native success flag. With a
 * listener the outcome goes to onSendSecretRequestMail instead.
 */
package jp.co.sydatra.base.ebook.net.library;

import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * <p>
 * パスワードに関するネットワーク処理
 * </p>
 */
public class PasswordService {

	/* シークレットコードリセットリクエストメール送信 */
	public boolean sendSecretRequestMail(final PasswordServiceListener listener) {

		if (listener == null) {
			NetResult rst = sendSecretResetMail();
			statusCode = rst.getStatus();
			message = rst.getMessage();
			return rst.isbResult();
		}
		new AsyncTaskCompat<Void, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {

			@Override
			protected NetResult doInBackground(Void... param) {
				return sendSecretResetMail();
			}

			@Override
			protected void onPostExecute(NetResult result) {
				listener.onSendSecretRequestMail(result.isbResult(),
						result.getStatus(), result.getMessage(), null);
				super.onPostExecute(result);
			}
		}.executeParallel();
		// true here only means the task was started, not that the mail was sent.
		return true;
	}

	private native NetResult sendSecretResetMail();

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	private int statusCode;
	private String message;
}
