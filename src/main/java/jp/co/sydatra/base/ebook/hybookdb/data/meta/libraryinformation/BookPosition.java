/*
 * Records where a book sits: bookshelf id, shelf id, shelf index, order and shelf name, and can be
 * transferred as a Parcel. Every instance is built by the Parcel constructor, and getShelfIndex is
 * the one value exposed.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 書籍が配置されている棚の情報を保持する
 *
 */
public class BookPosition implements Parcelable {
	/**
	 * 本棚ID
	 */
	private int mBookShelfId;

	/**
	 * 棚ID
	 */
	private int mShelfId;

	/**
	 * 棚の配置順(インデックス順)
	 */
	private int mShelfIndex;

	/**
	 * 本棚の配置順(ソート順)
	 */
	private int mOrder;

	/**
	 * 棚名
	 */
	private String mShelfName;

	/**
	 * Protected, so it can be called from this package and from subclasses. It reads values in the
	 * same order writeToParcel writes them.
	 */
	protected BookPosition(Parcel in) {
		mBookShelfId = in.readInt();
		mShelfId = in.readInt();
		mShelfIndex = in.readInt();
		mOrder = in.readInt();
		mShelfName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mBookShelfId);
		dest.writeInt(mShelfId);
		dest.writeInt(mShelfIndex);
		dest.writeInt(mOrder);
		dest.writeString(mShelfName);
	}

	public static final Creator<BookPosition> CREATOR = new Creator<BookPosition>() {
		@Override
		public BookPosition createFromParcel(Parcel in) {
			return new BookPosition(in);
		}

		@Override
		public BookPosition[] newArray(int size) {
			return new BookPosition[size];
		}
	};

	public int getShelfIndex() {
		return mShelfIndex;
	}
}
