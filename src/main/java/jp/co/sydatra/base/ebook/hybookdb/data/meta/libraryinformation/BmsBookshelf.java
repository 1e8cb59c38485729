/*
 * Holds one bookshelf's id, name and two integer include settings, and lets Android pass it
 * between components as a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them: id, name, series, authors.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

public class BmsBookshelf implements Parcelable {
	private int mBookshelfId;
	private String mBookshelfName;
	private int mIsIncludeSeries;
	private int mIsIncludeAuthors;

	public BmsBookshelf() {
	}

	/**
	 * Reads in the same order writeToParcel writes. Reordering only one side shifts every later
	 * value, for example reading the name from a slot that holds an int.
	 */
	public BmsBookshelf(Parcel in) {
		mBookshelfId = in.readInt();
		mBookshelfName = in.readString();
		mIsIncludeSeries = in.readInt();
		mIsIncludeAuthors = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mBookshelfId);
		dest.writeString(mBookshelfName);
		dest.writeInt(mIsIncludeSeries);
		dest.writeInt(mIsIncludeAuthors);
	}

	/**
	 * Lets Parcel reads rebuild instances and typed arrays through the Parcel constructor.
	 */
	public static final Parcelable.Creator<BmsBookshelf> CREATOR = new Parcelable.Creator<BmsBookshelf>() {
		@Override
		public BmsBookshelf createFromParcel(Parcel in) {
			return new BmsBookshelf(in);
		}

		@Override
		public BmsBookshelf[] newArray(int size) {
			return new BmsBookshelf[size];
		}
	};

	public int getBookshelfId() {
		return mBookshelfId;
	}

	public String getBookshelfName() {
		return mBookshelfName;
	}

	public int getIsIncludeAuthors() {
		return mIsIncludeAuthors;
	}

	public int getIsIncludeSeries() {
		return mIsIncludeSeries;
	}

	public void setBookshelfId(int bookshelfId) {
		this.mBookshelfId = bookshelfId;
	}

	public void setBookshelfName(String bookshelfName) {
		this.mBookshelfName = bookshelfName;
	}

	public void setIsIncludeAuthors(int isIncludeAuthors) {
		this.mIsIncludeAuthors = isIncludeAuthors;
	}

	public void setIsIncludeSeries(int isIncludeSeries) {
		this.mIsIncludeSeries = isIncludeSeries;
	}
}
