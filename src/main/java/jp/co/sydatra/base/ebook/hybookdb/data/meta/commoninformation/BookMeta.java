/*
 * Bundles a book's catalogue and purchase record so it can pass between Android components as a
 * Parcel. It covers ids, title forms, publication data, page and file counts, order and device
 * codes, shelf and sharing state, rental, reading and redownload limits with their flags and
 * notification times, and purchase and delivery times. The shown code has no accessors, so values
 * enter only through the Parcel constructor. An instance from the no-argument constructor holds
 * Java defaults (0, false, null) and writes those. The Parcel constructor and writeToParcel walk
 * the same 34 fields in the same order.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class BookMeta implements Parcelable {
    private int mBookId;                 //書籍ID
    private String mProductId;           //商品ID
    private String mSalesId;             //販社ID
    private String mTitle;               //書籍タイトル
    private String mTitleKana;           //書籍タイトルかな
    private String mTitleIndex;          //書籍インデックス情報
    private String mPubDate;             //発行日
    private boolean mPubYearFlag;        //発行日付年表記フラグ
    private String mVolume;              //ボリューム情報
    private String mDescription;         //作品紹介
    private int mPage;                   //ページ数
    private String mIsbn;                //ISBN
    private int mDataType;               //データの種類
    private int mFileNum;                //データ数
    private String mReviewId;            //リビューID
    private String mOrderId;             //注文ID
    private long mDeviceTypeCode;        //端末種別
    private int mPurchaseDeviceType;     //購入端末種別
    private String mSyncId;
    private String mTitleId;
    private int mTitleNo;
    private int mShelfId;
    private boolean mShared;
    private boolean mRentalFlag;
    private boolean mReadingLimitOver;
    private long mReadingLimit;
    private long mReadingNotificationDate;
    private boolean mRedownloadLimitOver;
    private long mRedownloadLimit;
    private long mRedownloadNotificationDate;
    private long mPurchaseDate;
    private boolean mIsIndexSubKana;
    private boolean mReservationFlag;
    private long mDeliveryDate;

    /**
     * Leaves every field at its Java default. Writing such an instance sends zeros, 0 for each
     * false flag, and null strings.
     */
    public BookMeta() {
    }

    protected BookMeta(Parcel in) {
        mBookId = in.readInt();
        mProductId = in.readString();
        mSalesId = in.readString();
        mTitle = in.readString();
        mTitleKana = in.readString();
        mTitleIndex = in.readString();
        mPubDate = in.readString();
        // Every boolean in this class is sent as an int and rebuilt by comparing with 1, so 0 or
        // any other value becomes false.
        mPubYearFlag = in.readInt() == 1;
        mVolume = in.readString();
        mDescription = in.readString();
        mPage = in.readInt();
        mIsbn = in.readString();
        mDataType = in.readInt();
        mFileNum = in.readInt();
        mReviewId = in.readString();
        mOrderId = in.readString();
        // mDeviceTypeCode is a long and must be read with readLong. Reading it as an int would
        // misalign every field after it, starting with mPurchaseDeviceType.
        mDeviceTypeCode = in.readLong();
        mPurchaseDeviceType = in.readInt();
        mSyncId = in.readString();
        mTitleId = in.readString();
        mTitleNo = in.readInt();
        mShelfId = in.readInt();
        mShared = in.readInt() == 1;
        mRentalFlag = in.readInt() == 1;
        mReadingLimitOver = in.readInt() == 1;
        // In both methods each over-limit flag precedes its limit, and each limit precedes its
        // notification time. The redownload group repeats the reading group's pattern of int,
        // long, long.
        mReadingLimit = in.readLong();
        mReadingNotificationDate = in.readLong();
        mRedownloadLimitOver = in.readInt() == 1;
        mRedownloadLimit = in.readLong();
        mRedownloadNotificationDate = in.readLong();
        mPurchaseDate = in.readLong();
        mIsIndexSubKana = in.readInt() == 1;
        mReservationFlag = in.readInt() == 1;
        mDeliveryDate = in.readLong();
    }

    /**
     * The platform looks up this public static CREATOR field to rebuild instances. newArray only
     * allocates an array whose slots are all null.
     */
    public static final Creator<BookMeta> CREATOR = new Creator<BookMeta>() {
        @Override
        public BookMeta createFromParcel(Parcel in) {
            return new BookMeta(in);
        }

        @Override
        public BookMeta[] newArray(int size) {
            return new BookMeta[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells the platform that the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor. For example, a new field written
        // right after mTitleNo must also be read right after mTitleNo.
        dest.writeInt(mBookId);
        dest.writeString(mProductId);
        dest.writeString(mSalesId);
        dest.writeString(mTitle);
        dest.writeString(mTitleKana);
        dest.writeString(mTitleIndex);
        dest.writeString(mPubDate);
        dest.writeInt(mPubYearFlag ? 1 : 0);
        dest.writeString(mVolume);
        dest.writeString(mDescription);
        dest.writeInt(mPage);
        dest.writeString(mIsbn);
        dest.writeInt(mDataType);
        dest.writeInt(mFileNum);
        dest.writeString(mReviewId);
        dest.writeString(mOrderId);
        dest.writeLong(mDeviceTypeCode);
        dest.writeInt(mPurchaseDeviceType);
        dest.writeString(mSyncId);
        dest.writeString(mTitleId);
        dest.writeInt(mTitleNo);
        dest.writeInt(mShelfId);
        dest.writeInt(mShared ? 1 : 0);
        dest.writeInt(mRentalFlag ? 1 : 0);
        dest.writeInt(mReadingLimitOver ? 1 : 0);
        dest.writeLong(mReadingLimit);
        dest.writeLong(mReadingNotificationDate);
        dest.writeInt(mRedownloadLimitOver ? 1 : 0);
        dest.writeLong(mRedownloadLimit);
        dest.writeLong(mRedownloadNotificationDate);
        dest.writeLong(mPurchaseDate);
        dest.writeInt(mIsIndexSubKana ? 1 : 0);
        dest.writeInt(mReservationFlag ? 1 : 0);
        dest.writeLong(mDeliveryDate);
    }
}
