/*
 * Extends MenuList with a status code and message so a menu list result can be passed as a
 * Parcelable, with the superclass data ahead of status and message in the Parcel.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.MenuList;

/**
 * NetMenuList
 */
public class NetMenuList extends MenuList  implements Parcelable{

	// ステータスコード 
	private int mStatus; 
	// メッセージ 
	private String mMessage; 

	/**
	 * Used by Android to rebuild NetMenuList objects from a Parcel.
	 */
	public static final Creator<NetMenuList> CREATOR = new Creator<NetMenuList>() {
		@Override
		public NetMenuList createFromParcel(Parcel in) {
			return new NetMenuList(in);
		}

		@Override
		public NetMenuList[] newArray(int size) {
			return new NetMenuList[size];
		}
	};

	protected NetMenuList(Parcel in) {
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
		super.writeToParcel(dest, flags);
		dest.writeInt(mStatus);
		dest.writeString(mMessage);
	}

	/***
	 * 結果を表すステータスコードを取得する
	 * @return
	 */
	public int getStatus() {
		return mStatus;
	}
	/**
	 * メッセージを取得する
	 * @return
	 */
	public String getMessage() {
		// Returns mMessage as set, except that an empty message with status 900 or above, for
		// example 950, is swapped for the localized network-connection error text, which is then
		// cached in the field.
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}
	/**
	 * ステータスコードを設定する
	 * @param mStatus
	 */
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	/**
	 * メッセージを設定する
	 * @param mMessage
	 */
	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

}
