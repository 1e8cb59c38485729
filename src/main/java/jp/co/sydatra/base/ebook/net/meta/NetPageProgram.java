/*
 * Extends PageProgram with a status code and message and passes the result as a Parcelable, with
 * the superclass data first in the Parcel, then status and message.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;

/**
 * NetPageProgram
 *
 */
public class NetPageProgram extends PageProgram    implements Parcelable{
	// ステータスコード 
	private int mStatus; 
	// メッセージ 
	private String mMessage; 

	public static final Creator<NetPageProgram> CREATOR = new Creator<NetPageProgram>() {
		@Override
		public NetPageProgram createFromParcel(Parcel in) {
			return new NetPageProgram(in);
		}

		@Override
		public NetPageProgram[] newArray(int size) {
			return new NetPageProgram[size];
		}
	};

	protected NetPageProgram(Parcel in) {
		// super(in) consumes PageProgram's data before status and message are read, matching
		// writeToParcel.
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
		// An empty message with status at least 900 becomes the localized network-connection error
		// text, stored back into mMessage. mMessage must be non-null here because length() is
		// called on it.
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}
}
