/*
 * Holds a genre's id, name, kana form of the name and genre code, and parcels them in that order;
 * the Parcel constructor reads them back the same way. The no-argument constructor leaves all four
 * fields at their defaults. Setters fill the name, kana and code, while the id is set only from a
 * Parcel.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class Genre implements Parcelable {
    private int mGenreId;
    private String mName;
    private String mNameKana;
    private String mGenreCode;

    public Genre() {
    }

    /**
     * The order is the int id, then three strings, matching writeToParcel. Because the three
     * strings share a type, a swap would go unnoticed at runtime.
     */
    protected Genre(Parcel in) {
        mGenreId = in.readInt();
        mName = in.readString();
        mNameKana = in.readString();
        mGenreCode = in.readString();
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mGenreId);
        dest.writeString(mName);
        dest.writeString(mNameKana);
        dest.writeString(mGenreCode);
    }

    /**
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * @param genreCode the genreCode to set
     */
    public void setGenreCode(String genreCode) {
        this.mGenreCode = genreCode;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * @param nameKana the nameKana to set
     */
    public void setNameKana(String nameKana) {
        this.mNameKana = nameKana;
    }
}
