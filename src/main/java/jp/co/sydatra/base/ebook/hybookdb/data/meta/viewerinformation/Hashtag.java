/*
 * Carries a single hashtag name across Parcels: writeToParcel writes the name and CREATOR reads it
 * back through the protected constructor. There is no setter, so the name is set only from a
 * Parcel, and a no-argument instance returns null from getName.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ハッシュタグ: one hashtag name. It travels through the DataStore service, so it is Parcelable.
 */
public class Hashtag implements Parcelable {
	private String mName;

	public Hashtag() {
	}

	protected Hashtag(Parcel in) {
		mName = in.readString();
	}

	public static final Creator<Hashtag> CREATOR = new Creator<Hashtag>() {
		@Override
		public Hashtag createFromParcel(Parcel in) {
			return new Hashtag(in);
		}

		@Override
		public Hashtag[] newArray(int size) {
			return new Hashtag[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
	}

	public String getName() {
		return mName;
	}
}
