/*
 * Groups a series notification and an array of author notifications into one Parcelable. The
 * series object is written with its class name and the array as a typed array. The Parcel
 * constructor reads them back in the same order.
 */
package jp.co.sydatra.base.ebook.net.meta.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class BookNotificationSettings implements Parcelable {
	private SeriesNotification mSeries;
	private AuthorNotification[] mAuthors;

	public static final Creator<BookNotificationSettings> CREATOR = new Creator<BookNotificationSettings>() {
		@Override
		public BookNotificationSettings createFromParcel(Parcel in) {
			return new BookNotificationSettings(in);
		}

		@Override
		public BookNotificationSettings[] newArray(int size) {
			return new BookNotificationSettings[size];
		}
	};

	protected BookNotificationSettings(Parcel in) {
		// The class loader lets Parcel find the concrete class that writeParcelable recorded; a
		// null series is written and read back as null.
		mSeries = in.readParcelable(SeriesNotification.class.getClassLoader());
		mAuthors = in.createTypedArray(AuthorNotification.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mSeries, flags);
		dest.writeTypedArray(mAuthors, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public AuthorNotification[] getAuthorsNotification() {
		return mAuthors;
	}

	public SeriesNotification getSeriesNotification() {
		return mSeries;
	}

}
