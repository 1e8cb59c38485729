/*
 * Describes one bookshelf: two ids, an index, a name, a book count, and the last book's position
 * and id. It can be built empty and filled through setters, or rebuilt from a Parcel. In the
 * Parcel case the protected constructor reads the seven fields in the same order writeToParcel
 * writes them.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本棚Obj
 */
public class Shelf implements Parcelable {
    private int mshelfId;
    private int mindex;
    private String mname;
    private int mbookCount;
    private int mbookShelfId;
    private int mlastBookPosition;
    private int mlastBookId;

    /**
     * Leaves every int at 0 and the name null until setters are called.
     */
    public Shelf() {
    }

    public static final Creator<Shelf> CREATOR = new Creator<Shelf>() {
        @Override
        public Shelf createFromParcel(Parcel source) {
            return new Shelf(source);
        }

        @Override
        public Shelf[] newArray(int size) {
            return new Shelf[size];
        }
    };

    /**
     * Reads six ints and one string, with the name in third place. Keeping this sequence identical
     * to writeToParcel matters because all ints look alike on the Parcel, so a swap such as shelf
     * id with index would go unnoticed.
     */
    protected Shelf(Parcel in) {
        this.mshelfId = in.readInt();
        this.mindex = in.readInt();
        this.mname = in.readString();
        this.mbookCount = in.readInt();
        this.mbookShelfId = in.readInt();
        this.mlastBookPosition = in.readInt();
        this.mlastBookId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mshelfId);
        dest.writeInt(this.mindex);
        dest.writeString(this.mname);
        dest.writeInt(this.mbookCount);
        dest.writeInt(this.mbookShelfId);
        dest.writeInt(this.mlastBookPosition);
        dest.writeInt(this.mlastBookId);
    }

    public int getBookCount() {
        return mbookCount;
    }

    public int getBookShelfId() {
        return mbookShelfId;
    }

    public int getIndex() {
        return mindex;
    }

    public int getLastBookId() {
        return mlastBookId;
    }

    public int getLastBookPosition() {
        return mlastBookPosition;
    }

    public String getName() {
        return mname;
    }

    public int getShelfId() {
        return mshelfId;
    }

    /**
     * The setters store values as given with no range checks, so negative counts, positions or ids
     * are kept unchanged.
     */
    public void setBookCount(int bookCount) {
        mbookCount = bookCount;
    }

    public void setBookShelfId(int bookShelfId) {
        mbookShelfId = bookShelfId;
    }

    public void setIndex(int index) {
        mindex = index;
    }

    public void setLastBookId(int lastBookId) {
        mlastBookId = lastBookId;
    }

    public void setLastBookPosition(int lastBookPosition) {
        mlastBookPosition = lastBookPosition;
    }

    public void setName(String name) {
        mname = name;
    }

    public void setShelfId(int shelfId) {
        mshelfId = shelfId;
    }
}
