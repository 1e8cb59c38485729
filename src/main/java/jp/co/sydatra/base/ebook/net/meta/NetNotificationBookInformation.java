/*
 * Extends NotificationBookInformation with a status code and message so the book-notification
 * result travels as a Parcelable. The superclass fields are written first, then status, then
 * message, and the Parcel constructor reads them in that order.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBookInformation;

/**
 * NetNotificationBookInformation
 *
 */
public class NetNotificationBookInformation extends NotificationBookInformation  implements Parcelable{

	// ステータスコード 
	private int mStatus; 
	// メッセージ 
	private String mMessage; 

	/**
	 * Android calls this to recreate instances and typed arrays from a Parcel.
	 */
	public static final Creator<NetNotificationBookInformation> CREATOR = new Creator<NetNotificationBookInformation>() {
		@Override
		public NetNotificationBookInformation createFromParcel(Parcel in) {
			return new NetNotificationBookInformation(in);
		}

		@Override
		public NetNotificationBookInformation[] newArray(int size) {
			return new NetNotificationBookInformation[size];
		}
	};

	protected NetNotificationBookInformation(Parcel in) {
		super(in);
		mStatus = in.readInt();
		mMessage = in.readString();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mStatus);
		dest.writeString(mMessage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getStatus() {
		return mStatus;
	}
	/**
	 * メッセージを設定する
	 */
	public void setMessage(String message) {
		this.mMessage = message;
	}

	/**
	 * ステータスコードを設定する
	 * @param mStatus
	 */
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	/**
	 * メッセージを取得する
	 */
	public String getMessage() {
		// An empty message paired with status 900 or above, for example 900 itself, is replaced by
		// the localized network-connection error, which is stored in mMessage. The field must be
		// non-null beforehand.
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}
}
