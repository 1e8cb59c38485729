/*
 * Adds a status code and message to NotificationServiceInformation and makes the combined result a
 * Parcelable. writeToParcel lets the superclass write first and then appends status and message,
 * and the protected Parcel constructor reads them back in the same order, so both must change
 * together.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationServiceInformation;

/**
 * NetNotificationServiceInformation
 *
 */
public class NetNotificationServiceInformation extends NotificationServiceInformation   implements Parcelable{

	// ステータスコード 
	private int mStatus; 
	// メッセージ 
	private String mMessage; 

	/**
	 * Needed by Android to rebuild instances from a Parcel.
	 */
	public static final Creator<NetNotificationServiceInformation> CREATOR = new Creator<NetNotificationServiceInformation>() {
		@Override
		public NetNotificationServiceInformation createFromParcel(Parcel in) {
			return new NetNotificationServiceInformation(in);
		}

		@Override
		public NetNotificationServiceInformation[] newArray(int size) {
			return new NetNotificationServiceInformation[size];
		}
	};

	protected NetNotificationServiceInformation(Parcel in) {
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
		// Status 900 or above with an empty message gets the localized network-connection error
		// text, cached in mMessage. Status 899 with an empty message returns it unchanged.
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}
}
