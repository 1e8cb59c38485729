/*
 * Sends two member requests keyed by mail address, a password-reset URL request and a remind
 * request, each through a native method. With a null listener the native call runs on the calling
 * thread, and its status and message are copied into the fields read by getStatusCode and
 * getMessage before its success flag is returned. With a listener the same native call runs on
 * AsyncTaskCompat's Net executor and the result goes to the listener callback. The method then
 * returns true at once and leaves the fields unchanged.
 */
package jp.co.sydatra.base.ebook.net.store;

import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * 会員 Service
 */
public class MemberService
{
	private String message;
	private int statusCode;

	/**
	 * パスワード再設定用URL発行リクエスト
	 * 
	 * @param mail メールアドレス
	 * @param listener リスナ
	 * @return 成功フラグ
	 */
	public boolean registerRequest(String mail, final MemberServiceListener listener)
	{
		// A null address becomes an empty string, so the native call never receives null.
		if (mail == null)
			mail = "";

		if (listener == null)
		{
			NetResult result = this.registerRequest(mail);

			this.statusCode = result.getStatus();
			this.message = result.getMessage();

			return result.isbResult();
		}
		else
		{
			// Mail was reassigned above, so it cannot be captured by the anonymous task; this
			// final copy is captured instead, and the params varargs goes unread.
			final String mailFinal = mail;
			new AsyncTaskCompat<String, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net)
			{
				protected NetResult doInBackground(String... params)
				{
					return registerRequest(mailFinal);
				}

				protected void onPostExecute(NetResult result)
				{
					listener.onRegisterRequest(result.isbResult(), result.getStatus(), result.getMessage(), null);
					super.onPostExecute(result);
				}
			}.executeParallel(mailFinal);
		}

		// On the listener path, true only means the task was handed off; the actual outcome
		// arrives in onRegisterRequest.
		return true;
	}

	/**
	 * リマインドリクエスト
	 * 
	 * @param mail メールアドレス
	 * @param listener リスナ
	 * @return 成功フラグ
	 */
	public boolean remind(String mail, final MemberServiceListener listener)
	{
		if (mail == null)
			mail = "";

		// Same split as registerRequest: the synchronous path records status and message, while
		// the asynchronous path reports through onRemind with a null event.
		if (listener == null)
		{
			NetResult result = this.remind(mail);

			this.statusCode = result.getStatus();
			this.message = result.getMessage();

			return result.isbResult();
		}
		else
		{
			final String mailFinal = mail;
			new AsyncTaskCompat<String, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net)
			{
				protected NetResult doInBackground(String... params)
				{
					return remind(mailFinal);
				}

				protected void onPostExecute(NetResult result)
				{
					listener.onRemind(result.isbResult(), result.getStatus(), result.getMessage(), null);
					super.onPostExecute(result);
				}
			}.executeParallel(mailFinal);
		}

		return true;
	}

	public String getMessage()
	{
		return message;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public native NetResult registerRequest(String mail);

	public native NetResult remind(String mail);
}
