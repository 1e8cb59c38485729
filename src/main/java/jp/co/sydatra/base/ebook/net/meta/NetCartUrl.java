/*
 * Extends Link with a status code and message so a cart URL result can travel as a Parcelable.
 * Link's fields go into the Parcel first through super, then status and message, and the Parcel
 * constructor reads them back in that same order.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Link;

/**
 * カートURL
 * {@link Link}
 */
public class NetCartUrl extends Link implements Parcelable{
	// 結果を表すステータスコード 
	private int mStatus; 
	// ステータスコードに付加するメッセージ 
	private String mMessage; 


	public static final Creator<NetCartUrl> CREATOR = new Creator<NetCartUrl>() {
		@Override
		public NetCartUrl createFromParcel(Parcel in) {
			return new NetCartUrl(in);
		}

		@Override
		public NetCartUrl[] newArray(int size) {
			return new NetCartUrl[size];
		}
	};

	protected NetCartUrl(Parcel in) {
		super(in);
		mStatus = in.readInt();
		mMessage = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest,flags);
		dest.writeInt(mStatus);
		dest.writeString(mMessage);
	}
	
	/**
	 * ステータスコードを取得する
	 * @return
	 */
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
		// An empty message with status 900 or above is replaced by the localized
		// network-connection error text and kept in mMessage. Lower statuses return the message
		// unchanged, so status 200 with "" returns "".
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}
}
