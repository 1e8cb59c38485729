/*
 * Extends the common Program data with per-book detail and moves the whole object through a
 * Parcel. The detail covers sync and shelf ids, series, genre, an item detail array, description,
 * file paths, author and publisher strings, and flags and times for purchase, rental, reading and
 * re-download limits. Its Parcel constructor and writeToParcel each run Program's part first and
 * then handle the 26 values declared here in matching order. Its own CREATOR hides
 * Program.CREATOR, so a reader must use ProgramDetail.CREATOR, as SyncBookInformation does, to get
 * the extra fields back.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * 書籍情報共通書籍データクラス
 */
@SuppressWarnings("unused")
public class ProgramDetail extends Program implements Parcelable {

    private              String mSyncId;
    private              String mTranslationOfTitle;
    private              String mSeries;
    /**
     * Written with writeParcelable, so its class name goes into the stream and Genre's class
     * loader is needed to read it back.
     */
    private              Genre mGenre;
    /**
     * The public constructor sets this to an empty array; after unparcelling it is null if null
     * was written.
     */
    private             ItemDetail[] mItemDetailArray;
    private              String mDescription;
    private              String mThumbnailPath;
    private              String mBaseIsbn;
    private              String mAuthorString;
    private              String mPublisherString;
    private              int mShelfId;
    private              boolean mEncryptFlag;
    private              boolean mDeleteFlag;
    private              boolean mReservation;
    private              boolean mSetFlag;
    private              boolean mRentalFlag;
    private              boolean mReadingLimitOver;
    private              long mReadingLimit;
    private              long mReadingNotificationDate;
    private              boolean mRedownloadLimitOver;
    private              long mRedownloadLimit;
    private              long mRedownloadNotificationDate;
    private              long mPurchaseDate;
    private              boolean mPreorderFlag;
    private              long mDownloadAvaiable;
    private              long mReleaseDate;
    
    /**
     * コンストラクタ
     */
    public ProgramDetail() {
        super();
        // Starts with a zero-length array, so getItemDetailArray on a new object returns an empty
        // array instead of null until setItemDetailArray replaces it.
        this.setItemDetailArray(new ItemDetail[0]);
    }
    
    // Parcelable対応
    protected ProgramDetail(final Parcel in) {
        // Must come first because Program's 19 values lead the stream. Reading these fields before
        // super(in) would take Program's data as ProgramDetail's.
        super(in);
        mSyncId = in.readString();
        mTranslationOfTitle = in.readString();
        mSeries = in.readString();
        mGenre = in.readParcelable(Genre.class.getClassLoader());
        mItemDetailArray = in.createTypedArray(ItemDetail.CREATOR);
        mDescription = in.readString();
        mThumbnailPath = in.readString();
        mBaseIsbn = in.readString();
        mAuthorString = in.readString();
        mPublisherString = in.readString();
        mShelfId = in.readInt();
        // As in Program, only a stored int of 1 reads as true.
        mEncryptFlag = in.readInt() == 1 ? true : false;
        mDeleteFlag = in.readInt() == 1 ? true : false;
        mReservation = in.readInt() == 1 ? true : false;
        mSetFlag = in.readInt() == 1 ? true : false;
        mRentalFlag = in.readInt() == 1 ? true : false;
        mReadingLimitOver = in.readInt() == 1 ? true : false;
        // Ints and longs alternate from here on. Each read must use the same width as its matching
        // write, or every following value shifts.
        mReadingLimit = in.readLong();
        mReadingNotificationDate = in.readLong();
        mRedownloadLimitOver = in.readInt() == 1 ? true : false;
        mRedownloadLimit = in.readLong();
        mRedownloadNotificationDate = in.readLong();
        mPurchaseDate = in.readLong();
        mPreorderFlag = in.readInt() == 1 ? true : false;
        mDownloadAvaiable = in.readLong();
        mReleaseDate = in.readLong();
    }



    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Writes Program's values first to line up with super(in) in the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeString(mSyncId);
        out.writeString(mTranslationOfTitle);
        out.writeString(mSeries);
        out.writeParcelable(mGenre, flags);
        out.writeTypedArray(mItemDetailArray, flags);
        out.writeString(mDescription);
        out.writeString(mThumbnailPath);
        out.writeString(mBaseIsbn);
        out.writeString(mAuthorString);
        out.writeString(mPublisherString);
        out.writeInt(mShelfId);
        out.writeInt(mEncryptFlag ? 1 : 0);
        out.writeInt(mDeleteFlag ? 1 : 0);
        out.writeInt(mReservation ? 1 : 0);
        out.writeInt(mSetFlag ? 1 : 0);
        out.writeInt(mRentalFlag ? 1 : 0);
        out.writeInt(mReadingLimitOver ? 1 : 0);
        out.writeLong(mReadingLimit);
        out.writeLong(mReadingNotificationDate);
        out.writeInt(mRedownloadLimitOver ? 1 : 0);
        out.writeLong(mRedownloadLimit);
        out.writeLong(mRedownloadNotificationDate);
        out.writeLong(mPurchaseDate);
        out.writeInt(mPreorderFlag ? 1 : 0);
        out.writeLong(mDownloadAvaiable);
        out.writeLong(mReleaseDate);
    }

    /**
     * Returns 0, as Program does, since no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needed alongside Program.CREATOR because that one builds a plain Program and stops after
     * Program's fields, leaving these values unread in the Parcel.
     */
    public static final Creator<ProgramDetail> CREATOR = new Creator<ProgramDetail>() {
        @Override
        public ProgramDetail createFromParcel(final Parcel in) {
            return new ProgramDetail(in);
        }

        @Override
        public ProgramDetail[] newArray(final int size) {
            return new ProgramDetail[size];
        }
    };

    /**
     * 個別本情報の配列を返す
     * 
     * @return	個別本情報配列
     */
    public ItemDetail[] getItemDetailArray() {
        // Returns the stored array itself, so changes made to its elements by a caller are seen by
        // this object.
        return mItemDetailArray;
	}
    
    /**
     * シリーズ名を取得する
     * 
     * @return シリーズ名
     */
    public String getSeries() {
		return mSeries;
	}
    
    /**
     * SyncIDを取得する
     * 
     * @return SyncID
     */
    public String getSyncId() {
		return mSyncId;
	}
    
    /**
     * 削除フラグを取得する
     * @return 削除フラグ
     */
    public boolean isDeleteFlag() {
        return mDeleteFlag;
    }
    
    /**
     * 著者文字列を設定する
     * @param authorString 著者文字列
     */
    public void setAuthorString(
            final String authorString) {
        mAuthorString = authorString;
    }
    
    /**
     * 削除フラグを設定する
     * @param deleteFlag 削除フラグ
     */
    public void setDeleteFlag(
            final boolean deleteFlag) {
        mDeleteFlag = deleteFlag;
    }

    /**
     * 商品説明文を設定する
     * 
     * @param description 商品説明文
     */
    public void setDescription(final String description) {
        mDescription = description;
    }
    
    /**
     * ジャンルを設定する
     * @param genre ジャンル
     */
    public void setGenre(
            final Genre genre) {
        mGenre = genre;
    }
    
    /**
     * 個別本情報の配列を設定する
     * 
     * @param itemDetails 個別本情報の配列
     */
    public void setItemDetailArray(
            final ItemDetail[] itemDetails) {
        // Accepts null, which replaces the empty array set by the constructor. writeTypedArray
        // then writes a null marker, and the reading side gets null.
        mItemDetailArray = itemDetails;
    }
    
    /**
     * 出版社文字列を設定する
     * @param publisherString 出版社文字列
     */
    public void setPublisherString(
            final String publisherString) {
        mPublisherString = publisherString;
    }   
    
    /**
     * 購入日を設定する
     * 
     * @param purchaseDate 購入日
     */
    public void setPurchaseDate(
            final long purchaseDate) {
        mPurchaseDate = purchaseDate;
    }
    
    /**
     * シリーズ名を設定する
     * 
     * @param series シリーズ名
     */
    public void setSeries(
    		final String series) {
        mSeries = series;
    }
    
    /**
     * 本棚IDを設定する
     * 
     * @param shelfId 本棚ID
     */
    public void setShelfId(
            final int shelfId) {
        mShelfId = shelfId;
    }

    /**
     * SyncIDを設定する
     * 
     * @param syncId SyncID
     */
    public void setSyncId(
            final String syncId) {
        mSyncId = syncId;
    }

    /**
     * サムネイル画像パスを設定する
     * @param thumbnailPath サムネイル画像パス
     */
    public void setThumbnailPath(
            final String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
    }

}
