/*
 * Adds a status code and message to DRMServerUrl and serializes both as a Parcelable after the
 * superclass's own fields. Writing and reading must stay in step: super data, then the status int,
 * then the message string.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DRMServerUrl;

/**
 * NetDRMServerUrl
 *
 */
public class NetDRMServerUrl extends DRMServerUrl implements Parcelable {
	// ステータスコード 
	private int mStatus; 
	// メッセージ 
	private String mMessage; 

	public static final Creator<NetDRMServerUrl> CREATOR = new Creator<NetDRMServerUrl>() {
		@Override
		public NetDRMServerUrl createFromParcel(Parcel in) {
			return new NetDRMServerUrl(in);
		}

		@Override
		public NetDRMServerUrl[] newArray(int size) {
			return new NetDRMServerUrl[size];
		}
	};

	protected NetDRMServerUrl(Parcel in) {
		super(in);
		mStatus = in.readInt();
		mMessage = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest,flags);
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

	public String getMessage() {
		// mMessage must be non-null. When it is empty and mStatus is 900 or more, the localized
		// network-connection error is fetched from the Application and cached in the field before
		// being returned.
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}
	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
}
