/*
 * Parcelable snapshot of library totals: four int counts (mBougtBookCount, imported, preinstalled
 * and total) and a long total file size. It is built only from a Parcel, and its count fields are
 * read through getters. writeToParcel and the protected constructor share one field order.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ライブラリ情報Obj
 */
public class PreferenceLibraryInformation implements Parcelable {
    private int mBougtBookCount;
    private int mImportedBookCount;
    private int mPreinstalledBookCount;
    private int mTotalBookCount;
    private long mTotalFileSize;

    public static final Parcelable.Creator<PreferenceLibraryInformation> CREATOR = new Parcelable.Creator<PreferenceLibraryInformation>() {
        @Override
        public PreferenceLibraryInformation createFromParcel(Parcel source) {
            return new PreferenceLibraryInformation(source);
        }

        @Override
        public PreferenceLibraryInformation[] newArray(int size) {
            return new PreferenceLibraryInformation[size];
        }
    };

    /**
     * The four ints come first and the long comes last. The total count is stored as given, not
     * summed from the other three, so nothing here checks that the counts agree.
     */
    protected PreferenceLibraryInformation(Parcel in) {
        this.mBougtBookCount = in.readInt();
        this.mImportedBookCount = in.readInt();
        this.mPreinstalledBookCount = in.readInt();
        this.mTotalBookCount = in.readInt();
        this.mTotalFileSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This sequence is the parcel format the protected constructor reads back; reordering it
        // here alone misassigns the counts.
        dest.writeInt(this.mBougtBookCount);
        dest.writeInt(this.mImportedBookCount);
        dest.writeInt(this.mPreinstalledBookCount);
        dest.writeInt(this.mTotalBookCount);
        dest.writeLong(this.mTotalFileSize);
    }

    public int getBougtBookCount() {
        return mBougtBookCount;
    }

    public int getImportedBookCount() {
        return mImportedBookCount;
    }

    public int getPreinstalledBookCount() {
        return mPreinstalledBookCount;
    }

    public int getTotalBookCount() {
        return mTotalBookCount;
    }
}
