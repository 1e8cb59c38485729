/*
 * Pairs a main-genre ConditionItem with an array of sub-genre ConditionItems and parcels both. The
 * nested items are rebuilt through ConditionItem's CREATOR.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class GenreCondition implements Parcelable {
    private ConditionItem mGenre;
    private ConditionItem[] mSubGenreArray;

    protected GenreCondition(Parcel in) {
        // readParcelable needs ConditionItem's class loader to resolve the class name that
        // writeParcelable stored. A null genre written earlier comes back null.
        mGenre = in.readParcelable(ConditionItem.class.getClassLoader());
        // createTypedArray returns null when a null array was written, and null slots stay null.
        mSubGenreArray = in.createTypedArray(ConditionItem.CREATOR);
    }

    public static final Creator<GenreCondition> CREATOR = new Creator<GenreCondition>() {
        @Override
        public GenreCondition createFromParcel(Parcel in) {
            return new GenreCondition(in);
        }

        @Override
        public GenreCondition[] newArray(int size) {
            return new GenreCondition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The genre goes first and the sub-genre array second; the constructor depends on that
        // order.
        dest.writeParcelable(mGenre, flags);
        dest.writeTypedArray(mSubGenreArray, flags);
    }

    /**
     * @return the genre
     */
    public ConditionItem getGenre() {
        return mGenre;
    }

    /**
     * @return the subGenreArray
     */
    public ConditionItem[] getSubGenreArray() {
        return mSubGenreArray;
    }
}
