/*
 * Holds one book record's title, author and publisher text, rating and review, thumbnail, shelf
 * placement, download and purchase state, reading and redownload limit values, and order keys, and
 * moves it between Android components as a Parcel. writeToParcel and the Parcel constructor share
 * a fixed sequence of 35 values that starts with mShelfIndex, even though that field is declared
 * last. Booleans travel as ints and the long fields use writeLong, so the int, long and string
 * slots must stay aligned on both sides.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

public class Book implements Parcelable {
	private int mBookId;
	private String mTitle;
	private String mTitleKana;
	private String mAuthor;
	private String mAuthorKana;
	private String mPublisher;
	private String mPublisherKana;
	private int mRate;
	private int mSimpleReviewId;
	private String mSimpleReviewText;
	private String mThumbnailPath;
	private int mThumbnailHeight;
	private int mThumbnailWidth;
	/**
	 * These flags are booleans in memory but are parceled as the ints 1 or 0. On reading, only
	 * exactly 1 restores true.
	 */
	private boolean mDownloaded;
	private boolean mNewArrival;
	/**
	 * Add order and reading order are longs and genre order is a String, so the three keys are
	 * written with writeLong, writeLong and writeString.
	 */
	private long mAddOrderIndex;
	private long mReadingOrderIndex;
	private String mGenreOrderIndex;
	private int mShelfId;
	private int mBookShelfId;
	private int mShelfPosition;
	private int mDisplayMode;

	private int mDownloadStatus;
	private int mPurchaseDevice;
	private long mReadingLimit;
	private long mReadingNotifyDate;
	private long mRedownloadLimit;
	private long mRedownloadNotifyDate;

	private long mFileSize;
	private int mTitleNo;
	private String mProductId;
	private String mSalesId;
	private boolean mReservationFlag;
	private long mDeliveryDate;
	/**
	 * Declared last, but written and read first in the Parcel.
	 */
	private int mShelfIndex;

	public Book() {

	}

	/**
	 * Rebuilds a Book by reading values in the exact order writeToParcel produced them. The Parcel
	 * has no field tags, so a mismatch in order or type can misassign every later field.
	 */
	public Book(Parcel in) {
		mShelfIndex = in.readInt();
		mBookId = in.readInt();
		mTitle = in.readString();
		mTitleKana = in.readString();
		mAuthor = in.readString();
		mAuthorKana = in.readString();
		mPublisher = in.readString();
		mPublisherKana = in.readString();
		mRate = in.readInt();
		mSimpleReviewId = in.readInt();
		mSimpleReviewText = in.readString();
		mThumbnailPath = in.readString();
		mThumbnailHeight = in.readInt();
		mThumbnailWidth = in.readInt();
		// Only the value 1 maps to true, matching the 1/0 encoding written by writeToParcel.
		mDownloaded = (in.readInt() == 1);
		mNewArrival = (in.readInt() == 1);
		mAddOrderIndex = in.readLong();
		mReadingOrderIndex = in.readLong();
		mGenreOrderIndex = in.readString();
		mShelfId = in.readInt();
		mBookShelfId = in.readInt();
		mShelfPosition = in.readInt();
		mDisplayMode = in.readInt();
		mDownloadStatus = in.readInt();
		mPurchaseDevice = in.readInt();
		mReadingLimit = in.readLong();
		mReadingNotifyDate = in.readLong();
		mRedownloadLimit = in.readLong();
		mRedownloadNotifyDate = in.readLong();
		mFileSize = in.readLong();
		mTitleNo = in.readInt();
		mProductId = in.readString();
		mSalesId = in.readString();
		// Uses the same 1-means-true decoding as the other flags.
		mReservationFlag = (in.readInt() == 1);
		mDeliveryDate = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every field, including those without accessors, so all of them survive a round trip
	 * through the Parcel constructor. Any new field must be added here and in that constructor at
	 * the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mShelfIndex);
		dest.writeInt(mBookId);
		dest.writeString(mTitle);
		dest.writeString(mTitleKana);
		dest.writeString(mAuthor);
		dest.writeString(mAuthorKana);
		dest.writeString(mPublisher);
		dest.writeString(mPublisherKana);
		dest.writeInt(mRate);
		dest.writeInt(mSimpleReviewId);
		dest.writeString(mSimpleReviewText);
		dest.writeString(mThumbnailPath);
		dest.writeInt(mThumbnailHeight);
		dest.writeInt(mThumbnailWidth);
		// Encodes each boolean as 1 or 0 so that the constructor's == 1 check can decode it.
		dest.writeInt(mDownloaded ? 1 : 0);
		dest.writeInt(mNewArrival ? 1 : 0);
		dest.writeLong(mAddOrderIndex);
		dest.writeLong(mReadingOrderIndex);
		dest.writeString(mGenreOrderIndex);
		dest.writeInt(mShelfId);
		dest.writeInt(mBookShelfId);
		dest.writeInt(mShelfPosition);
		dest.writeInt(mDisplayMode);
		dest.writeInt(mDownloadStatus);
		dest.writeInt(mPurchaseDevice);
		dest.writeLong(mReadingLimit);
		dest.writeLong(mReadingNotifyDate);
		dest.writeLong(mRedownloadLimit);
		dest.writeLong(mRedownloadNotifyDate);
		dest.writeLong(mFileSize);
		dest.writeInt(mTitleNo);
		dest.writeString(mProductId);
		dest.writeString(mSalesId);
		dest.writeInt(mReservationFlag ? 1 : 0);
		dest.writeLong(mDeliveryDate);
	}

	/**
	 * Android's Parcelable contract looks up this static field to create Books and Book arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
		@Override
		public Book createFromParcel(Parcel in) {
			return new Book(in);
		}

		@Override
		public Book[] newArray(int size) {
			return new Book[size];
		}
	};

	public String getAuthor() {
		return mAuthor;
	}

	public int getBookId() {
		return mBookId;
	}

	public int getBookShelfId() {
		return mBookShelfId;
	}

	public long getDeliveryDate() {
		return mDeliveryDate;
	}

	public int getDisplayMode() {
		return mDisplayMode;
	}

	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public int getPurchaseDevice() {
		return mPurchaseDevice;
	}

	public int getRate() {
		return mRate;
	}

	public long getReadingLimit() {
		return mReadingLimit;
	}

	public long getReadingNotifyDate() {
		return mReadingNotifyDate;
	}

	public long getRedownloadLimit() {
		return mRedownloadLimit;
	}

	public long getRedownloadNotifyDate() {
		return mRedownloadNotifyDate;
	}

	public int getShelfId() {
		return mShelfId;
	}

	public int getShelfPosition() {
		return mShelfPosition;
	}

	public int getThumbnailHeight() {
		return mThumbnailHeight;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public int getThumbnailWidth() {
		return mThumbnailWidth;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getTitleNo() {
		return mTitleNo;
	}

	public boolean isDownloaded() {
		return mDownloaded;
	}

	public boolean isNewArrival() {
		return mNewArrival;
	}

	public boolean isReservationFlag() {
		return mReservationFlag;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public void setBookId(int bookId) {
		this.mBookId = bookId;
	}

	/**
	 * Sets the bookshelf id, which is separate from the shelf id set by setShelfId. Both values
	 * are parceled.
	 */
	public void setBookShelfId(int id) {
		this.mBookShelfId = id;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.mDeliveryDate = deliveryDate;
	}

	public void setDisplayMode(int displayMode) {
		this.mDisplayMode = displayMode;
	}

	public void setDownloaded(boolean downloaded) {
		this.mDownloaded = downloaded;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.mDownloadStatus = downloadStatus;
	}

	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}

	public void setNewArrival(boolean newArrival) {
		this.mNewArrival = newArrival;
	}

	/**
	 * Sets the value returned by getProductId, which is parceled as the product id string.
	 */
	public void setProductid(String id) {
		this.mProductId = id;
	}

	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}

	/**
	 * Accepts any int without clamping.
	 */
	public void setRate(int rate) {
		this.mRate = rate;
	}

	public void setReservationFlag(boolean reservationFlag) {
		this.mReservationFlag = reservationFlag;
	}

	/**
	 * The sales id is carried in the Parcel right after the product id.
	 */
	public void setSalesId(String id) {
		this.mSalesId = id;
	}

	public void setShelfId(int shelfId) {
		this.mShelfId = shelfId;
	}

	/**
	 * Stores the position on the shelf. No range check is done, so callers are responsible for its
	 * validity.
	 */
	public void setShelfPosition(int position) {
		this.mShelfPosition = position;
	}

	public void setThumbnailHeight(int thumbnailHeight) {
		this.mThumbnailHeight = thumbnailHeight;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.mThumbnailPath = thumbnailPath;
	}

	public void setThumbnailWidth(int thumbnailWidth) {
		this.mThumbnailWidth = thumbnailWidth;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setTitleNo(int titleNo) {
		this.mTitleNo = titleNo;
	}
}
