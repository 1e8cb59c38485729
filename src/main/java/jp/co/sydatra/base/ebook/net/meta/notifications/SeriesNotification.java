/*
 * Extends a book notification with a title id, which is written to the Parcel after the three
 * inherited fields. CREATOR lets BookNotificationSettings restore it through readParcelable.
 */
package jp.co.sydatra.base.ebook.net.meta.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class SeriesNotification extends BookNotification implements Parcelable {
	private String mTitleId;
	public static final Creator<SeriesNotification> CREATOR = new Creator<SeriesNotification>() {
		@Override
		public SeriesNotification createFromParcel(Parcel in) {
			return new SeriesNotification(in);
		}

		@Override
		public SeriesNotification[] newArray(int size) {
			return new SeriesNotification[size];
		}
	};

	protected SeriesNotification(Parcel in) {
		// The inherited fields must be read first, matching the call to super.writeToParcel that
		// comes before the title id is written.
		super(in);
		mTitleId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mTitleId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTitleId() {
		return mTitleId;
	}

	public void setTitleId(String titleId) {
		mTitleId = titleId;
	}
}
