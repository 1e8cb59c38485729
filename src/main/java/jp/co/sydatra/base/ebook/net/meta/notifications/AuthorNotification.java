/*
 * Adds an author name to the fields of BookNotification and extends its Parcel layout.
 * writeToParcel lets the superclass write first and then appends the name, and CREATOR reads in
 * the same order. Any change to BookNotification's parcel layout moves where the name sits, so the
 * writing and reading sides must change together.
 */
package jp.co.sydatra.base.ebook.net.meta.notifications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notification setting for one author of a book. The setting id is empty while the author is not
 * followed.
 */
public class AuthorNotification extends BookNotification implements Parcelable {
	private String mName;

	public static final Creator<AuthorNotification> CREATOR = new Creator<AuthorNotification>() {
		@Override
		public AuthorNotification createFromParcel(Parcel in) {
			return new AuthorNotification(in);
		}

		@Override
		public AuthorNotification[] newArray(int size) {
			return new AuthorNotification[size];
		}
	};

	protected AuthorNotification(Parcel in) {
		// The inherited fields come first, the name last, matching writeToParcel.
		super(in);
		mName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
