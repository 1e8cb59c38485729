/*
 * Cancels a preorder by resolving the content number to an item ID through NativeMethod4Common on
 * the calling thread, then passing that ID with an empty device name to the native cancelPreorder.
 * Without a listener the boolean result is returned. With one the call runs on the Net executor,
 * onCancelPreorder receives the result, and true is returned at once.
 */
package jp.co.sydatra.base.ebook.net.store;

import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * 購入 Service
 */
public class PurchaseService
{
	/**
	 * 購入取消リクエスト
	 * 
	 * @param content コンテンツ
	 * @param listener リスナ
	 * @return 成功フラグ
	 */
	public boolean cancelPreorder(int content, final PurchaseServiceListener listener)
	{
		final String itemID = NativeMethod4Common.instance.getItemId(content,  null);

		if (listener == null)
		{
			return this.cancelPreorder(itemID, "");
		}
		else
		{
			new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.Net)
			{
				protected Boolean doInBackground(Void... params)
				{
					return cancelPreorder(itemID, "");
				}

				protected void onPostExecute(Boolean bResult)
				{
					listener.onCancelPreorder(bResult, null);
					super.onPostExecute(bResult);
				}
			}.executeParallel();
		}

		return true;
	}

	public native boolean cancelPreorder(String itemId, String deviceName);
}
