/*
 * Carries a list's sort choices and genre conditions between Android components as a Parcel, with
 * the sort array written and read first and the genre array second.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class ListCondition implements Parcelable {

  /**
   * Parcelable
   */
  protected ListCondition(Parcel in) {
    // This is the only constructor, so instances come from CREATOR or from code allowed to call a
    // protected constructor; either array may be null if null was written.
    mSortItemArray = in.createTypedArray(ConditionItem.CREATOR);
    mGenreArray = in.createTypedArray(GenreCondition.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedArray(mSortItemArray, flags);
    dest.writeTypedArray(mGenreArray, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<ListCondition> CREATOR = new Creator<ListCondition>() {
    @Override
    public ListCondition createFromParcel(Parcel in) {
      return new ListCondition(in);
    }

    @Override
    public ListCondition[] newArray(int size) {
      return new ListCondition[size];
    }
  };

  /**
   * Returns the stored array itself, so changes made through it change this object.
   */
  public GenreCondition[] getGenreArray() {
    return mGenreArray;
  }

  public ConditionItem[] getSortItemArray() {
    return mSortItemArray;
  }

  private ConditionItem[] mSortItemArray;
  private GenreCondition[] mGenreArray;

}
