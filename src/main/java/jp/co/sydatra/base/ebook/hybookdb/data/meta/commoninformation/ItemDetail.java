/*
 * Extends the item record with purchase, sample-file, file, review and sale-period data, and
 * carries all of it through Parcels. The parent's Parcel constructor and writeToParcel run first,
 * so the parent's fields always lead the stream. The fields here follow in one fixed order that
 * reading and writing must share. The no-argument constructor starts every array here as empty, on
 * top of the empty price array the parent sets.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemDetail extends Item implements Parcelable {
  /*
   * Parcelable
   */
  protected ItemDetail(Parcel in) {
    // Must come first: it consumes exactly the parent's fields and leaves the stream positioned at
    // the sample flag.
    super(in);
    mSampleFlag = in.readInt() == 1;
    // createTypedArray returns null where a null array was written, so these arrays can be null
    // after unparceling despite the empty defaults.
    mSampleFileArray = in.createTypedArray(FileInformation.CREATOR);
    mPurchaseUrl = in.readString();
    mPurchaseName = in.readString();
    mOrderId = in.readString();
    mDeviceTypeCode = in.readLong();
    mPurchaseDeviceType = in.readInt();
    mIapFlag = in.readInt() == 1;
    mSetFlag = in.readInt() == 1;
    mSize = in.readLong();
    mFileArray = in.createTypedArray(FileInformation.CREATOR);
    mReviewIdArray = in.createStringArray();
    mUsableReviewId = in.readString();
    // The sale start and end are read as plain longs in that order; no unit or range is applied to
    // them here.
    mSaleFromDate = in.readLong();
    mSaleToDate = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the parent's fields before these ones, matching the read order in the Parcel
    // constructor.
    super.writeToParcel(dest, flags);
    dest.writeInt(mSampleFlag ? 1 : 0);
    dest.writeTypedArray(mSampleFileArray, flags);
    dest.writeString(mPurchaseUrl);
    dest.writeString(mPurchaseName);
    dest.writeString(mOrderId);
    dest.writeLong(mDeviceTypeCode);
    dest.writeInt(mPurchaseDeviceType);
    dest.writeInt(mIapFlag ? 1 : 0);
    dest.writeInt(mSetFlag ? 1 : 0);
    dest.writeLong(mSize);
    dest.writeTypedArray(mFileArray, flags);
    dest.writeStringArray(mReviewIdArray);
    dest.writeString(mUsableReviewId);
    dest.writeLong(mSaleFromDate);
    dest.writeLong(mSaleToDate);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Builds an ItemDetail rather than an Item, so the fields below are read as well as the
   * parent's.
   */
  public static final Creator<ItemDetail> CREATOR = new Creator<ItemDetail>() {
    @Override
    public ItemDetail createFromParcel(Parcel in) {
      return new ItemDetail(in);
    }

    @Override
    public ItemDetail[] newArray(int size) {
      return new ItemDetail[size];
    }
  };

  public ItemDetail() {
    // Together with the parent's empty price array, a new ItemDetail starts with no null array
    // fields.
    setSampleFileArray(new FileInformation[]{});
    setFileArray(new FileInformation[]{});
    setReviewIdArray(new String[]{});
  }

  public long getSaleFromDate() {
    return mSaleFromDate;
  }

  public long getSaleToDate() {
    return mSaleToDate;
  }

  public boolean isSampleFlag() {
    return mSampleFlag;
  }

  public void setFileArray(FileInformation[] mFileInformationArray) {
    this.mFileArray = mFileInformationArray;
  }

  public void setPurchaseDeviceType(int mPurchaseDeviceType) {
    this.mPurchaseDeviceType = mPurchaseDeviceType;
  }

  public void setReviewIdArray(String[] mReviewIdArray) {
    this.mReviewIdArray = mReviewIdArray;
  }

  public void setSampleFileArray(FileInformation[] mSampleFileInformationArray) {
    this.mSampleFileArray = mSampleFileInformationArray;
  }

  private boolean mSampleFlag;
  private FileInformation[] mSampleFileArray;
  private String mPurchaseUrl;
  private String mPurchaseName;
  private String mOrderId;
  private long mDeviceTypeCode;
  private int mPurchaseDeviceType;
  private boolean mIapFlag;
  private boolean mSetFlag;
  private long mSize;
  private FileInformation[] mFileArray;
  private String[] mReviewIdArray;
  private String mUsableReviewId;
  private long mSaleFromDate;
  private long mSaleToDate;

}
