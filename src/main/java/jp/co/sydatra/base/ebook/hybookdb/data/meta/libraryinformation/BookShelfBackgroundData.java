/*
 * Holds the background settings of one smart bookshelf and moves them across Android Parcels. The
 * settings are a name, a numeric type, a local path, a URL and several color strings. The Parcel
 * constructor and writeToParcel walk the same eight fields in the same order, one int among seven
 * strings, and CREATOR hands incoming parcels to that constructor. set overwrites this instance in
 * place from another one, so anything holding this object sees the new values without swapping
 * references.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * スマート本棚背景データObj
 */
public class BookShelfBackgroundData implements Parcelable {

    private String mBackgroundName;
    private int mBackgroundType;
    private String mBackgroundPath;
    private String mBackgroundUrl;
    private String mBackgroundColor;
    private String mLineColor;
    private String mLabelFontColor;
    private String mFontColor;

    /**
     * The framework looks up this static CREATOR by reflection when unparcelling, including when
     * SmartBookShelf reads its nested background through readParcelable.
     */
    public static final Creator<BookShelfBackgroundData> CREATOR = new Creator<BookShelfBackgroundData>() {
        @Override
        public BookShelfBackgroundData createFromParcel(Parcel source) {
            return new BookShelfBackgroundData(source);
        }

        @Override
        public BookShelfBackgroundData[] newArray(int size) {
            return new BookShelfBackgroundData[size];
        }
    };

    /**
     * Leaves every string null and the type 0. SmartBookShelf uses an instance built this way as
     * its default background before a parcel replaces it.
     */
    public BookShelfBackgroundData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, type, path, URL, background color,
     * line color, label font color, font color. Changing one side without the other shifts every
     * later field; for example, the int type would be taken from a string's slot.
     */
    public BookShelfBackgroundData(Parcel in) {
        this.mBackgroundName = in.readString();
        this.mBackgroundType = in.readInt();
        this.mBackgroundPath = in.readString();
        this.mBackgroundUrl = in.readString();
        this.mBackgroundColor = in.readString();
        this.mLineColor = in.readString();
        this.mLabelFontColor = in.readString();
        this.mFontColor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mBackgroundName);
        dest.writeInt(this.mBackgroundType);
        dest.writeString(this.mBackgroundPath);
        dest.writeString(this.mBackgroundUrl);
        dest.writeString(this.mBackgroundColor);
        dest.writeString(this.mLineColor);
        dest.writeString(this.mLabelFontColor);
        dest.writeString(this.mFontColor);
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getBackgroundName() {
        return mBackgroundName;
    }

    public String getBackgroundPath() {
        return mBackgroundPath;
    }

    public int getBackgroundType() {
        return mBackgroundType;
    }

    public String getBackgroundUrl() {
        return mBackgroundUrl;
    }

    public String getLabelFontColor() {
        return mLabelFontColor;
    }

    public String getLineColor() {
        return mLineColor;
    }

    /**
     * Copies field by field through the setters, taking each value that has a setter from other. A
     * null other is ignored and leaves this object unchanged.
     */
    public void set(BookShelfBackgroundData other) {
        if (other != null) {
            setBackgroundName(other.getBackgroundName());
            setBackgroundType(other.getBackgroundType());
            setBackgroundPath(other.getBackgroundPath());
            setBackgroundUrl(other.getBackgroundUrl());
            setBackgroundColor(other.getBackgroundColor());
            setLineColor(other.getLineColor());
            setLabelFontColor(other.getLabelFontColor());
        }
    }

    public void setBackgroundColor(String backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public void setBackgroundName(String backgroundName) {
        this.mBackgroundName = backgroundName;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.mBackgroundPath = backgroundPath;
    }

    public void setBackgroundType(int backgroundType) {
        this.mBackgroundType = backgroundType;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.mBackgroundUrl = backgroundUrl;
    }

    public void setLabelFontColor(String labelFontColor) {
        this.mLabelFontColor = labelFontColor;
    }

    public void setLineColor(String lineColor) {
        this.mLineColor = lineColor;
    }
}
