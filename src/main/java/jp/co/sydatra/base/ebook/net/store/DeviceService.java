/*
 * Fetches network attributes through a native call. It either runs the call synchronously and
 * stores the result's status and message in this object's fields, or runs it in an AsyncTaskCompat
 * on the Net executor that passes the result to a DeviceServiceListener while the method returns
 * null.
 */
package jp.co.sydatra.base.ebook.net.store;

import jp.co.sydatra.base.ebook.net.meta.NetNetworkAttribute;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * eBookC Device Service
 * 
 */
public class DeviceService {
	/**
	 * ステータスコード<br />
	 * 種別:int
	 */
	private int statusCode;

	/**
	 * ステータスメッセージ<br />
	 * 種別:String
	 */
	private String message;

	/**
	 * Only getAttributes without a listener, or setStatusCode, writes this value; the listener
	 * path leaves it unchanged.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The wrapper below reaches this native request by calling getAttributes with no arguments.
	 */
	public native NetNetworkAttribute getAttributes();

	/**
	 * ネットワーク属性を取得します。
	 * 
	 * 通信はUIスレッドでは行えません。UIスレッドで通信を行う場合はlistenerを設定してください。
	 * UIスレッドの場合、取得するとnullが返ってくるので、戻り値の代わりにlistenerを使用して取得結果を処理してください。
	 * また、通信によるエラーが発生しているかはgetStatusCode、 getMessageからも確認することが可能です。
	 * 
	 * @param listener
	 *            DeviceServiceListenerを実装したリスナ
	 * @return ネットワーク属性
	 */
	public NetNetworkAttribute getAttributes(DeviceServiceListener listener) {
		if (listener == null) {
			NetNetworkAttribute networkAttribute = this.getAttributes();
			statusCode = networkAttribute.getStatus();
			message = networkAttribute.getMessage();
			return networkAttribute;
		} else {
			// The task takes no input, so its parameter type is Void and executeParallel is called
			// with no arguments.
			AsyncTaskCompat<Void, Void, NetNetworkAttribute> getAttributesAsyncTask = new AsyncTaskCompat<Void, Void, NetNetworkAttribute>(
					AsyncTaskCompat.ExecutorType.Net) {
				@Override
				protected NetNetworkAttribute doInBackground(Void... params) {
					return DeviceService.this.getAttributes();
				}

				@Override
				protected void onPostExecute(NetNetworkAttribute result) {
					// The listener receives the result with its own status and message; the
					// EventObject argument is null.
					listener.onGetAttribute(result, result.getStatus(),
							result.getMessage(), null);
					super.onPostExecute(result);
				}

			};
			getAttributesAsyncTask.executeParallel();
		}

		// Reached only with a listener; the attributes arrive through onGetAttribute.
		return null;

	}
}
