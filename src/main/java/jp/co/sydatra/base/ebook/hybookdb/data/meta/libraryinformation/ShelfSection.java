/*
 * Read-only section of a shelf: an index, a name and a book count. The values are filled only
 * through the public Parcel constructor and read through getters.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本棚セクションObj
 */
public class ShelfSection implements Parcelable {
    private int mIndex;
    private String mName;
    private int mBookCount;

    /**
     * Reads int, string, int, the same order writeToParcel writes. With no setters and no other
     * constructor, these parcel values stay the object's state for its lifetime.
     */
    public ShelfSection(Parcel in) {
        this.mIndex = in.readInt();
        this.mName = in.readString();
        this.mBookCount = in.readInt();
    }

    public static final Creator<ShelfSection> CREATOR = new Creator<ShelfSection>() {
        @Override
        public ShelfSection createFromParcel(Parcel source) {
            return new ShelfSection(source);
        }

        @Override
        public ShelfSection[] newArray(int size) {
            return new ShelfSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mIndex);
        dest.writeString(this.mName);
        dest.writeInt(this.mBookCount);
    }

    public int getBookCount() {
        return mBookCount;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }
}
