/*
 * Holds one notification setting as a Parcelable: a setting id, a user-specified item id and an
 * int type. Its only constructor reads from a Parcel, so instances come from CREATOR or from a
 * subclass such as SeriesNotification, which appends its own fields after these three.
 */
package jp.co.sydatra.base.ebook.net.meta.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class BookNotification implements Parcelable {
	private String mSettingId;
	private String mUserSpecifiedItemId;
	private int mType;

	public static final Creator<BookNotification> CREATOR = new Creator<BookNotification>() {
		@Override
		public BookNotification createFromParcel(Parcel in) {
			return new BookNotification(in);
		}

		@Override
		public BookNotification[] newArray(int size) {
			return new BookNotification[size];
		}
	};

	/**
	 * The read order matches writeToParcel: the two strings come first, then the type.
	 */
	protected BookNotification(Parcel in) {
		mSettingId = in.readString();
		mUserSpecifiedItemId = in.readString();
		mType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSettingId);
		dest.writeString(mUserSpecifiedItemId);
		dest.writeInt(mType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSettingId() {
		return mSettingId;
	}

	public int getType() {
		return mType;
	}

	public String getUserSpecifiedItemId() {
		return mUserSpecifiedItemId;
	}

	public void setSettingId(String settingId) {
		mSettingId = settingId;
	}

	/**
	 * Writes mType, the value that getType returns.
	 */
	public void setTypes(int types) {
		mType = types;
	}

	public void setUserSpecifiedItemId(String userSpecifiedItemId) {
		mUserSpecifiedItemId = userSpecifiedItemId;
	}
}
