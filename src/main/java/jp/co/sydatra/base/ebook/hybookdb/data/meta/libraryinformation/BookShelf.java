/*
 * Models one bookshelf with its name, flags, display order and type, background appearance, saved
 * reading and sort positions, counts and sync id, and carries it across Android Parcel boundaries.
 * Background settings live in a BookShelfBackgroundData object that the shelf holds:
 * setBackgroundData copies into it, and the background getters delegate to it. The full
 * constructor routes every argument through the setters. writeToParcel and the Parcel constructor
 * share one fixed field order, in which the display type comes before the nested background
 * parcelable.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.util.HyBookDefine;

public class BookShelf implements Parcelable {
	// 本棚ID
	private int mBookShelfId;

	// 本棚名
	private String mName;

	// 非表示フラグ
	private boolean mLockFlag;

	// 並び順
	private int mDisplayOrder;

	// デフォルトフラグ
	private boolean mDefaultFlag;

	// 背景情報
	private BookShelfBackgroundData mBackgroundData = new BookShelfBackgroundData();

	// 表示種別
	private int mDisplayType;

	// 現在インデックス_棚
	private int mLastShelfIndex;

	// 現在インデックス_書籍位置
	private int mLastBookPosition;

	// 現在インデックス_書籍ID
	private int mLastBookId;

	// ソートフラグ
	private int mSortFlag;

	// ソート_現在インデックス_セクション種別
	private int mSortLastSectionType;

	// ソート_現在インデックス_セクションID
	private int mSortLastSectionIndex;

	// ソート_現在インデックス_セクション内並び順
	private int mSortLastSectionOrder;

	// ソート_現在インデックス_書籍ID
	private int mSortLastBookId;

	// 棚数
	private int mShelfCount;

	// 蔵書数
	private int mBookCount;

	// 同期ID
	private String mSyncId;

	/**
	 * Changes the shelf's own background object in place, so getBackgroundData keeps returning the
	 * same instance after this call.
	 */
	public void setBackgroundData(BookShelfBackgroundData data) {
		mBackgroundData.set(data); //格納する場合、deepcopyをしないと、参照が一緒になってしまう
	}

	public BookShelf() {

	}

	/**
	 * Builds a fully populated shelf. The seven background arguments are gathered into a temporary
	 * BookShelfBackgroundData, which is then passed to setBackgroundData instead of being assigned
	 * to the field.
	 */
	public BookShelf(int _bookShelfId, String _name, boolean _lockFlag,
			int _displayOrder, boolean _defaultFlag,
			String _backgroundName, int _backgroundType, String _backgroundPath, String _backgroundUrl, String _backgroundColor,
			String _lineColor, String _labelColor,
			int _displayType, int _lastShelfIndex, int _lastBookPosition, int _lastBookId,
			int _sortFlag, int _sortLastSectionType, int _sortLastSectionIndex, int _sortLastSectionOrder, int _sortLastBookId ,
			int _shelfCount, int _bookCount, String _syncId) {

		setBookShelfId(_bookShelfId);
		setName(_name);
		setLockFlag(_lockFlag);
		setDisplayOrder(_displayOrder);
		setDefaultFlag(_defaultFlag);
		BookShelfBackgroundData backgroundData = new BookShelfBackgroundData();
		backgroundData.setBackgroundName(_backgroundName);
		backgroundData.setBackgroundType(_backgroundType);
		backgroundData.setBackgroundPath(_backgroundPath);
		backgroundData.setBackgroundUrl(_backgroundUrl);
		backgroundData.setBackgroundColor(_backgroundColor);
		backgroundData.setLineColor(_lineColor);
		backgroundData.setLabelFontColor(_labelColor);
		// Copies into mBackgroundData, which the field initializer has already created before the
		// constructor body runs.
		setBackgroundData(backgroundData);
		setDisplayType(_displayType);
		setLastShelfIndex(_lastShelfIndex);
		setLastBookPosition(_lastBookPosition);
		setLastBookId(_lastBookId);
		setSortFlag(_sortFlag);
		setSortLastSectionType(_sortLastSectionType);
		setSortLastSectionIndex(_sortLastSectionIndex);
		setSortLastSectionOrder(_sortLastSectionOrder);
		setSortLastBookId(_sortLastBookId);
		setShelfCount(_shelfCount);
		setBookCount(_bookCount);
		setSyncId(_syncId);
	}

	/**
	 * Reads fields in writeToParcel's order, and decodes the flags as true for any positive int.
	 * The background field is replaced by the object readParcelable returns, so the instance from
	 * the field initializer is discarded.
	 */
	public BookShelf(Parcel in) {
		mBookShelfId = in.readInt();
		mName = in.readString();
		mLockFlag = in.readInt() > 0;
		mDisplayOrder = in.readInt();
		mDefaultFlag = in.readInt() > 0;
		mDisplayType = in.readInt();
		// Supplies a class loader that can resolve BookShelfBackgroundData when the nested
		// parcelable is read.
		mBackgroundData = in.readParcelable( BookShelfBackgroundData.class.getClassLoader() );
		mLastShelfIndex = in.readInt();
		mLastBookPosition = in.readInt();
		mLastBookId = in.readInt();
		mSortFlag = in.readInt();
		mSortLastSectionType = in.readInt();
		mSortLastSectionIndex = in.readInt();
		mSortLastSectionOrder = in.readInt();
		mSortLastBookId = in.readInt();
		mShelfCount = in.readInt();
		mBookCount = in.readInt();
		mSyncId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the raw lock flag rather than isLockFlag, so the stored value survives a round trip
	 * even when HyBookDefine.SECRET_BOOKSHELF is false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mBookShelfId);
		dest.writeString(mName);
		dest.writeInt(mLockFlag ? 1 : 0);
		dest.writeInt(mDisplayOrder);
		dest.writeInt(mDefaultFlag ? 1 : 0);
		dest.writeInt(mDisplayType);
		// Writes the nested parcelable with flags 0. It must be read back at this same position,
		// after the display type and before the last shelf index.
		dest.writeParcelable(mBackgroundData, 0);
		dest.writeInt(mLastShelfIndex);
		dest.writeInt(mLastBookPosition);
		dest.writeInt(mLastBookId);
		dest.writeInt(mSortFlag);
		dest.writeInt(mSortLastSectionType);
		dest.writeInt(mSortLastSectionIndex);
		dest.writeInt(mSortLastSectionOrder);
		dest.writeInt(mSortLastBookId);
		dest.writeInt(mShelfCount);
		dest.writeInt(mBookCount);
		dest.writeString(mSyncId);
	}

	public static final Parcelable.Creator<BookShelf> CREATOR = new Parcelable.Creator<BookShelf>() {
		@Override
		public BookShelf createFromParcel(Parcel in) {
			return new BookShelf(in);
		}

		@Override
		public BookShelf[] newArray(int size) {
			return new BookShelf[size];
		}
	};

	/**
	 * Background getters delegate to mBackgroundData, so they reflect the last setBackgroundData
	 * copy or the object read from a Parcel.
	 */
	public int getBackgroundType() {
		return mBackgroundData.getBackgroundType();
	}

	/**
	 * Returns the held instance itself, so changes made through it alter this shelf's background.
	 */
	public BookShelfBackgroundData getBackgroundData(){
		return mBackgroundData;
	}

	public String getBackgroundPath() {
		return mBackgroundData.getBackgroundPath();
	}

	public String getBackgroundColor() {
		return mBackgroundData.getBackgroundColor();
	}

	public String getLineColor() {
		return mBackgroundData.getLineColor();
	}

	public String getLabelFontColor() {
		return mBackgroundData.getLabelFontColor();
	}

	public int getBookCount() {
		return mBookCount;
	}

	public int getBookShelfId() {
		return mBookShelfId;
	}

	public int getDisplayType() {
		return mDisplayType;
	}

	public int getLastBookId() {
		return mLastBookId;
	}

	public int getLastBookPosition() {
		return mLastBookPosition;
	}

	public int getLastShelfIndex() {
		return mLastShelfIndex;
	}

	public String getName() {
		return mName;
	}

	public int getShelfCount() {
		return mShelfCount;
	}

	// 秘密書架にも対応
	public boolean isLockFlag() {
		// Yields true only when HyBookDefine.SECRET_BOOKSHELF is true and the stored flag is set.
		// When SECRET_BOOKSHELF is false, this returns false for every shelf, so a stored true
		// gives false.
		return HyBookDefine.SECRET_BOOKSHELF && mLockFlag;
	}

	public int getSortFlag() {
		return mSortFlag;
	}

	public int getSortLastBookId() {
		return mSortLastBookId;
	}

	public int getSortLastSectionIndex() {
		return mSortLastSectionIndex;
	}

	public int getSortLastSectionOrder() {
		return mSortLastSectionOrder;
	}

	public int getSortLastSectionType() {
		return mSortLastSectionType;
	}

	public String getSyncId() {
		return mSyncId;
	}

	public boolean isDefaultFlag() {
		return mDefaultFlag;
	}

	public void setBookCount(int count) {
		this.mBookCount = count;
	}

	public void setBookShelfId(int id) {
		this.mBookShelfId = id;
	}

	public void setDefaultFlag(boolean defaultFlag) {
		this.mDefaultFlag = defaultFlag;
	}

	/**
	 * Kept and parceled between the lock flag and the default flag.
	 */
	public void setDisplayOrder(int displayOrder) {
		this.mDisplayOrder = displayOrder;
	}

	public void setDisplayType(int displayType) {
		this.mDisplayType = displayType;
	}

	public void setLastBookId(int lastBookId) {
		this.mLastBookId = lastBookId;
	}

	public void setLastBookPosition(int lastBookPosition) {
		this.mLastBookPosition = lastBookPosition;
	}

	public void setLastShelfIndex(int lastShelfIndex) {
		this.mLastShelfIndex = lastShelfIndex;
	}

	/**
	 * Stores the raw flag. What callers later see through isLockFlag also depends on
	 * HyBookDefine.SECRET_BOOKSHELF.
	 */
	public void setLockFlag(boolean lockFlag) {
		this.mLockFlag = lockFlag;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setShelfCount(int count) {
		this.mShelfCount = count;
	}

	public void setSortFlag(int sortFlag) {
		this.mSortFlag = sortFlag;
	}

	public void setSortLastBookId(int sortLastBookId) {
		this.mSortLastBookId = sortLastBookId;
	}

	public void setSortLastSectionIndex(int sortLastSectionIndex) {
		this.mSortLastSectionIndex = sortLastSectionIndex;
	}

	public void setSortLastSectionOrder(int sortLastSectionOrder) {
		this.mSortLastSectionOrder = sortLastSectionOrder;
	}

	public void setSortLastSectionType(int sortLastSectionType) {
		this.mSortLastSectionType = sortLastSectionType;
	}

	public void setSyncId(String syncId) {
		this.mSyncId = syncId;
	}
}
