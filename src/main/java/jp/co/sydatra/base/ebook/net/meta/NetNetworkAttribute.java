/*
 * Adds a status code and message to NetworkAttribute and serializes them as a Parcelable after the
 * superclass fields. getMessage supplies a localized network-connection error text when the
 * message is empty and the status is 900 or more.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NetworkAttribute;

/**
 * ネットワークの詳細情報
 * {@link NetworkAttribute }
 */
public class NetNetworkAttribute extends NetworkAttribute  implements Parcelable{

	// ステータスコード 
	private int mStatus; 
	/**
	 * Message accompanying mStatus. It must be non-null before getMessage runs, since getMessage
	 * calls length() on it.
	 */
	private String mMessage;

	public static final Creator<NetNetworkAttribute> CREATOR = new Creator<NetNetworkAttribute>() {
		@Override
		public NetNetworkAttribute createFromParcel(Parcel in) {
			return new NetNetworkAttribute(in);
		}

		@Override
		public NetNetworkAttribute[] newArray(int size) {
			return new NetNetworkAttribute[size];
		}
	};

	protected NetNetworkAttribute(Parcel in) {
		super(in);
		// Reads status and then message after super(in), mirroring writeToParcel.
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

	/**
	 * ステータスコードを取得する
	 * @return
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * メッセージを取得する
	 */
	public String getMessage() {
		// The substituted text is assigned to mMessage, so it persists into later Parcel writes.
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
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
}
