/*
 * Holds a publisher's name and kana name and carries them across Parcels. writeToParcel writes the
 * two strings in a fixed order, and CREATOR rebuilds an instance by reading them back in that
 * order through the protected constructor. The setters fill the fields before writing. Either
 * field may be null, since Parcel strings can carry null, and a no-argument instance keeps both
 * null.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 出版社: name and kana name, as the store and the library database give them.
 */
public class Publisher implements Parcelable {
    private String mName;
    private String mNameKana;

    public Publisher() {
    }

    /**
     * Reads name and kana name in the same order writeToParcel writes them.
     */
    protected Publisher(Parcel in) {
        mName = in.readString();
        mNameKana = in.readString();
    }

    /**
     * Android finds this static field by name to unparcel a Publisher; newArray only allocates,
     * leaving every slot null.
     */
    public static final Creator<Publisher> CREATOR = new Creator<Publisher>() {
        @Override
        public Publisher createFromParcel(Parcel in) {
            return new Publisher(in);
        }

        @Override
        public Publisher[] newArray(int size) {
            return new Publisher[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mNameKana);
    }

    /**
     * @return the name
     */
    public String getName() {
        return mName;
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
