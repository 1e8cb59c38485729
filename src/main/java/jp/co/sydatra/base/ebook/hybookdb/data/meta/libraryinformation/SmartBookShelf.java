/*
 * Describes one smart bookshelf: an id, a name, display order and type, fields for a last section
 * and last book, a book count, a sync id, and a nested BookShelfBackgroundData. The background
 * getters forward to that nested object. The shelf and its background travel as one Parcel, with
 * the background written in the middle of the shelf's fields. There are no setters, so all values
 * come from the Parcel constructor.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * スマート本棚Obj
 */
public class SmartBookShelf implements Parcelable {

    private int mBookShelfId;
    private int mDisplayOrder;
    private int mDisplayType;
    private int mLastSectionType;
    private int mLastSectionIndex;
    private int mLastSectionOrder;
    private int mLastBookId;
    private int mBookCount;
    private String mSyncId;
    private String mName;

    /**
     * Starts as an empty background so the forwarding getters return null or 0 instead of failing.
     * The Parcel constructor then replaces it with the unparcelled instance.
     */
    private BookShelfBackgroundData mBackgroundData = new BookShelfBackgroundData();

    public static final Creator<SmartBookShelf> CREATOR = new Creator<SmartBookShelf>() {
        @Override
        public SmartBookShelf createFromParcel(Parcel source) {
            return new SmartBookShelf(source);
        }

        @Override
        public SmartBookShelf[] newArray(int size) {
            return new SmartBookShelf[size];
        }
    };

    /**
     * The read order differs from the field declarations: id, name, display order and type, the
     * nested background, three section ints, last book id, count, then sync id. writeToParcel must
     * keep exactly this order.
     */
    public SmartBookShelf(Parcel in) {
        this.mBookShelfId = in.readInt();
        this.mName = in.readString();
        this.mDisplayOrder = in.readInt();
        this.mDisplayType = in.readInt();
        // readParcelable reads the class name that writeParcelable stored and uses this class
        // loader to find that class's CREATOR. If null was written, this field becomes null, and
        // the background getters would then throw NullPointerException.
        this.mBackgroundData = in.readParcelable(BookShelfBackgroundData.class.getClassLoader());
        this.mLastSectionType = in.readInt();
        this.mLastSectionIndex = in.readInt();
        this.mLastSectionOrder = in.readInt();
        this.mLastBookId = in.readInt();
        this.mBookCount = in.readInt();
        this.mSyncId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mBookShelfId);
        dest.writeString(this.mName);
        dest.writeInt(this.mDisplayOrder);
        dest.writeInt(this.mDisplayType);
        // Passes 0 rather than the incoming flags. BookShelfBackgroundData.writeToParcel does not
        // use its flags argument, so the nested output is the same either way.
        dest.writeParcelable(this.mBackgroundData, 0);
        dest.writeInt(this.mLastSectionType);
        dest.writeInt(this.mLastSectionIndex);
        dest.writeInt(this.mLastSectionOrder);
        dest.writeInt(this.mLastBookId);
        dest.writeInt(this.mBookCount);
        dest.writeString(this.mSyncId);
    }

    // background
    public String getBackgroundName() {
        // Each background getter delegates to mBackgroundData and returns whatever that object
        // currently holds.
        return mBackgroundData.getBackgroundName();
    }

    public int getBackgroundType() {
        return mBackgroundData.getBackgroundType();
    }

    public String getBackgroundPath() {
        return mBackgroundData.getBackgroundPath();
    }

    public String getBackgroundUrl() {
        return mBackgroundData.getBackgroundUrl();
    }

    public String getBackgroundColor() {
        return mBackgroundData.getBackgroundColor();
    }

    public String getLabelFontColor() {
        return mBackgroundData.getLabelFontColor();
    }

    public String getLineColor() {
        return mBackgroundData.getLineColor();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBookCount() {
        return mBookCount;
    }

    public int getBookShelfId() {
        return mBookShelfId;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    public int getLastBookId() {
        return mLastBookId;
    }

    public int getLastSectionIndex() {
        return mLastSectionIndex;
    }

    public int getLastSectionOrder() {
        return mLastSectionOrder;
    }

    public int getLastSectionType() {
        return mLastSectionType;
    }

    public String getName() {
        return mName;
    }

    public String getSyncId() {
        return mSyncId;
    }

}
