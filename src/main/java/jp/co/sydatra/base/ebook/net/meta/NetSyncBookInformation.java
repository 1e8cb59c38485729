/*
 * Extends the sync book record with a network status and message so it can travel as a Parcelable.
 * The superclass's Parcel data comes first and these two fields are appended after it. getMessage
 * substitutes a localized network-error text for an empty message when the status is 900 or
 * higher.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.SyncBookInformation;

//
//		ネット版書誌ファイル情報クラス
//
public class NetSyncBookInformation extends SyncBookInformation implements Parcelable {

	private int mStatus;
	private String mMessage;

	public static final Parcelable.Creator<NetSyncBookInformation> CREATOR = new Parcelable.Creator<NetSyncBookInformation>() {
		public NetSyncBookInformation createFromParcel(Parcel in) {

			return new NetSyncBookInformation(in);
		}

		public NetSyncBookInformation[] newArray(int size) {

			return new NetSyncBookInformation[size];
		}
	};

	protected NetSyncBookInformation(Parcel in) {

		// Must run first so the inherited fields are consumed before mStatus and mMessage are
		// read, mirroring the order in writeToParcel.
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

	public String getMessage() {
		if (mMessage != null && mMessage.length() == 0 && mStatus >= 900) {

			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		}
		return mMessage;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setStatus(int status) {
		mStatus = (status);
	}
}
