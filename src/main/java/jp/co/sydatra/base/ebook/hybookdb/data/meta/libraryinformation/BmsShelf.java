/*
 * Carries one shelf's id, name, a count and two integer include settings across Android Parcel
 * boundaries. It has the same layout as BmsBookshelf plus the count, which sits third in the
 * Parcel between the name and the series setting.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

public class BmsShelf implements Parcelable {
	private int mShelfId;
	private String mShelfName;
	private int mCount;
	private int mIsIncludeSeries;
	private int mIsIncludeAuthors;

	public BmsShelf() {
	}

	/**
	 * Field order must mirror writeToParcel: id, name, count, series, authors. A new field has to
	 * be inserted at the same position on both sides.
	 */
	public BmsShelf(Parcel in) {
		mShelfId = in.readInt();
		mShelfName = in.readString();
		mCount = in.readInt();
		mIsIncludeSeries = in.readInt();
		mIsIncludeAuthors = in.readInt();
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mShelfId);
		dest.writeString(mShelfName);
		dest.writeInt(mCount);
		dest.writeInt(mIsIncludeSeries);
		dest.writeInt(mIsIncludeAuthors);
	}

	/**
	 * Required static creator that Android looks up by name to unparcel instances.
	 */
	public static final Parcelable.Creator<BmsShelf> CREATOR = new Parcelable.Creator<BmsShelf>() {
		@Override
		public BmsShelf createFromParcel(Parcel in) {
			return new BmsShelf(in);
		}

		@Override
		public BmsShelf[] newArray(int size) {
			return new BmsShelf[size];
		}
	};

	public int getCount() {
		return mCount;
	}

	public int getIsIncludeAuthors() {
		return mIsIncludeAuthors;
	}

	public int getIsIncludeSeries() {
		return mIsIncludeSeries;
	}

	public int getShelfId() {
		return mShelfId;
	}

	public String getShelfName() {
		return mShelfName;
	}

	public void setCount(int count) {
		this.mCount = count;
	}

	public void setIsIncludeAuthors(int isIncludeAuthors) {
		this.mIsIncludeAuthors = isIncludeAuthors;
	}

	public void setIsIncludeSeries(int isIncludeSeries) {
		this.mIsIncludeSeries = isIncludeSeries;
	}

	public void setShelfId(int shelfId) {
		this.mShelfId = shelfId;
	}

	public void setShelfName(String shelfName) {
		this.mShelfName = shelfName;
	}

}
