/*
 * Adds a status code and message to ListCondition and passes the result as a Parcelable, with the
 * superclass fields written and read ahead of the two added ones.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ListCondition;

/**
 * NetListCondition
 * {@link ListCondition}
 */
public class NetListCondition extends ListCondition  implements Parcelable{

	// ステータスコード 
	private int status; 
	// メッセージ 
	private String message; 

	public static final Creator<NetListCondition> CREATOR = new Creator<NetListCondition>() {
		@Override
		public NetListCondition createFromParcel(Parcel in) {
			return new NetListCondition(in);
		}

		@Override
		public NetListCondition[] newArray(int size) {
			return new NetListCondition[size];
		}
	};

	protected NetListCondition(Parcel in) {
		// super(in) must run first because writeToParcel writes ListCondition's data before status
		// and message; reading in another order would assign values to the wrong fields.
		super(in);
		status = in.readInt();
		message = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(status);
		dest.writeString(message);
	}

	/***
	 * 結果を表すステータスコードを取得する
	 * @return
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * メッセージを取得する
	 * @return
	 */
	public String getMessage() {
		// When message is empty and status is 900 or higher, the localized network-connection
		// error replaces it and stays stored. message must be non-null before this call.
		if(message.length()==0 && status>=900)
			message = Application.getApplication().getString(R.string.error_network_connection);
		return message;
	}
	/**
	 * ステータスコードを設定する
	 * @param statuscode
	 */
	public void setStatus(int statuscode) {
		this.status = statuscode;
	}
	/**
	 * メッセージを設定する
	 * @param mMessage
	 */
	public void setMessage(String mMessage) {
		this.message = mMessage;
	}

}
