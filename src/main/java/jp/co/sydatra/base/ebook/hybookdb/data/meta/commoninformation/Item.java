/*
 * Holds one item's sale and reader attributes and moves them across Android Parcels. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must always
 * be changed together. Booleans travel as ints, 1 for true and 0 for false. Prices come from
 * getPriceArray, which prefers the transient list when it has entries and otherwise falls back to
 * the array set by the no-argument constructor or setPriceArray.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Item implements Parcelable {

  /**
   * Parcelable
   */
  protected Item(Parcel in) {
    mItemId = in.readString();
    mItemType = in.readInt();
    // createTypedArray gives null when a null array was written, so a parceled Item can hold a
    // null price array even though the no-argument constructor never leaves one.
    mPriceArray = in.createTypedArray(Price.CREATOR);
    mRating = in.readInt();
    mRatingCount = in.readInt();
    // Only the int 1 reads as true; any other value, such as 2, becomes false.
    mFree = in.readInt() == 1;
    mBoughtFlag = in.readInt() == 1;
    mFileSize = in.readLong();
    mTraceZoomFlag = in.readInt() == 1;
    mReaderFlag = in.readInt() == 1;
    mReleaseDate = in.readString();
    mReservation = in.readInt() == 1;
    mCampaignFlag = in.readInt() == 1;
    mPreorderStatus = in.readInt() == 1;
    mSampleFlagEXS = in.readInt() == 1;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mItemId);
    dest.writeInt(mItemType);
    dest.writeTypedArray(mPriceArray, flags);
    dest.writeInt(mRating);
    dest.writeInt(mRatingCount);
    dest.writeInt(mFree ? 1 : 0);
    dest.writeInt(mBoughtFlag ? 1 : 0);
    dest.writeLong(mFileSize);
    dest.writeInt(mTraceZoomFlag ? 1 : 0);
    dest.writeInt(mReaderFlag ? 1 : 0);
    dest.writeString(mReleaseDate);
    dest.writeInt(mReservation ? 1 : 0);
    dest.writeInt(mCampaignFlag ? 1 : 0);
    dest.writeInt(mPreorderStatus ? 1 : 0);
    dest.writeInt(mSampleFlagEXS ? 1 : 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Used to rebuild Items from a Parcel; newArray only allocates, leaving every slot null.
   */
  public static final Creator<Item> CREATOR = new Creator<Item>() {
    @Override
    public Item createFromParcel(Parcel in) {
      return new Item(in);
    }

    @Override
    public Item[] newArray(int size) {
      return new Item[size];
    }
  };

  public Item() {
    // Starts with an empty array rather than null, so getPriceArray on a fresh Item returns a
    // zero-length array.
    setPriceArray(new Price[]{});
  }

  public long getFileSize() {
    return mFileSize;
  }

  public String getItemId() {
    return mItemId;
  }

  public int getItemType() {
    return mItemType;
  }

  public String getReleaseDate() {
    return mReleaseDate;
  }

  public boolean isBoughtFlag() {
    return mBoughtFlag;
  }

  public boolean isPreorderStatus() {
    return mPreorderStatus;
  }

  public boolean isReaderFlag() {
    return mReaderFlag;
  }

  public boolean isSampleFlagEXS() {
    return mSampleFlagEXS;
  }

  public boolean isTraceZoomFlag() {
    return mTraceZoomFlag;
  }

  public void setItemId(String mItemId) {
    this.mItemId = mItemId;
  }

  public void setItemType(int mType) {
    this.mItemType = mType;
  }

  private String mItemId;
  private int mItemType;
  private Price[] mPriceArray;
  private int mRating;
  private int mRatingCount;
  private boolean mFree;
  private boolean mBoughtFlag;
  private long mFileSize;
  private boolean mTraceZoomFlag;
  private boolean mReaderFlag;
  private String mReleaseDate;
  private boolean mReservation;
  private boolean mCampaignFlag;
  private boolean mPreorderStatus;
  private boolean mSampleFlagEXS;

  public void setPriceArray(Price[] mPrice) {
    this.mPriceArray = mPrice;
  }

  public Price[] getPriceArray() {
    /**
     * JNI 経由の場合は List の方を使う
     */
    if (priceArrayJNI != null && priceArrayJNI.size() > 0) {
      // Builds a new array from the list on each call, so editing the result leaves the list
      // unchanged; a list of three prices gives an array of length three.
      return priceArrayJNI.toArray(new Price[priceArrayJNI.size()]);
    }
    // Reached when the list is null or empty; returns the stored array itself, not a copy.
    return mPriceArray;
  }

  /**
   * Not written to the Parcel, so an Item rebuilt from one has this list null and getPriceArray
   * returns the array field.
   */
  private transient ArrayList<Price> priceArrayJNI;

}
