/*
 * Holds data about the next volume of a title: a status, the next book's ID, name, title ID and
 * volume number, local thumbnail and body paths, download and store URLs, a deleted flag, a
 * thumbnail URL, program and item IDs and an int message. All fourteen fields pass through an
 * Android Parcel in one fixed order, and the reading constructor and writeToParcel must list them
 * identically or every later field will be read from the wrong position.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.hybookdb.MetaDef;

public class CheckNextTitleData implements Parcelable{
    /**
     * Starts as NEXT_UNKNOWN until setStatus or the parcel supplies a state.
     */
    private MetaDef.CHECK_NEXT_TITLE _status = MetaDef.CHECK_NEXT_TITLE.NEXT_UNKNOWN;

	private int _bookIdNext;
    private String _titleNext;
    private String _titleIdNext;
    private int _titleNoNext;
    private String _nextTitleThumbnailPath;
    private String _nextTitlePath;/* 次巻の本文ファイルパス */
    private String _downloadURL; /*次巻の配信パス*/
    private String _storeDetailURL; /*次巻の書店URL*/
    /**
     * False unless setIsDeleted or the parcel sets it.
     */
    private boolean _isDeleted = false;
    private String _nextTitleThumbnailUrl;/*次巻のサムネイルURL*/
    private String _programId;
    private String _itemId;
    private int _message;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CheckNextTitleData> CREATOR =
            new Parcelable.Creator<CheckNextTitleData>() {
                public CheckNextTitleData createFromParcel(Parcel in) {
                    return new CheckNextTitleData(in);
                }

                public CheckNextTitleData[] newArray(int size) {
                    return new CheckNextTitleData[size];
                }
            };

    protected CheckNextTitleData(Parcel in) {
        // The status is parceled as its int value and rebuilt through the MetaDef lookup.
        _status = MetaDef.CHECK_NEXT_TITLE.get(in.readInt());
        _bookIdNext = in.readInt();
        _titleNext = in.readString();
        _titleIdNext = in.readString();
        _titleNoNext = in.readInt();
        _nextTitleThumbnailPath = in.readString();
        _nextTitlePath = in.readString();
        _downloadURL = in.readString();
        _storeDetailURL = in.readString();
        // Stored as an int; only 1 reads back as true.
        _isDeleted = in.readInt() == 1;
        _nextTitleThumbnailUrl = in.readString();
        _programId = in.readString();
        _itemId = in.readString();
        _message = in.readInt();
    }

    /**
     * Creates an instance with status NEXT_UNKNOWN, not deleted, and every other field null or
     * zero, to be filled through the setters.
     */
    public CheckNextTitleData() {

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The status is written first as an int, and the reading constructor reads it first too.
        out.writeInt(_status.getValue());
        out.writeInt(_bookIdNext);
        out.writeString(_titleNext);
        out.writeString(_titleIdNext);
        out.writeInt(_titleNoNext);
        out.writeString(_nextTitleThumbnailPath);
        out.writeString(_nextTitlePath);
        out.writeString(_downloadURL);
        out.writeString(_storeDetailURL);
        // The deleted flag is written as 1 or 0, matching the == 1 test when it is read.
        out.writeInt((_isDeleted)?1:0);
        out.writeString(_nextTitleThumbnailUrl);

        // Program ID, item ID and message come last, after the thumbnail URL, in the same order
        // the constructor reads them.
        out.writeString(_programId);
        out.writeString(_itemId);
        out.writeInt(_message);
    }

    /**
     * Returns the next book's ID as read from the parcel, or 0 on a new instance.
     */
    public int getBookIdNext() {
		return _bookIdNext;
	}

	/**
	 * 次巻アイテムIDを取得する。
	 *
	 * @return 次巻アイテムIDを取得する。
	 */
	public String getItemId() {
		return _itemId;
	}

	/**
	 * 取得状態を取得する。
	 *
	 * @return 取得状態。
	 */
	public int getMessage() {
		return _message;
	}

	/**
	 * 次巻サムネイルの絶対パスを取得する。
	 *
	 * @return 次巻サムネイルの絶対パス。
	 */
	public String getNextTitleThumbnailPath() {
		return _nextTitleThumbnailPath;
	}

	/**
	 * 次巻サムネイルのURLを取得する。
	 *
	 * @return 次巻サムネイルのURL。
	 */
    public String getNextTitleThumbnailUrl() {
    	return _nextTitleThumbnailUrl;
    }

	/**
	 * プログラムIDを取得する。
	 *
	 * @return プログラムID
	 */
	public String getProgramId() {
		return _programId;
	}

	/**
	 * 取得状態を取得する。
	 *
	 * @return 取得状態。
	 */
	public MetaDef.CHECK_NEXT_TITLE getStatus() {
		return _status;
	}

	/**
	 * 次巻titleIdを取得する。
	 *
	 * @return 次巻titleId。
	 */
	public String getTitleIdNext() {
		return _titleIdNext;
	}

	/**
	 * 次巻の書名の取得を行う。
	 *
	 * @return 次巻書名。
	 */
	public String getTitleNext() {
		return _titleNext;
	}
	
	/**
	 * 次巻の巻数の取得を行う。
	 * 
	 * @return 次巻巻数。
	 */
	public int getTitleNoNext() {
		return _titleNoNext;
	}

	public void setIsDeleted(boolean isDeleted) {
		this._isDeleted = isDeleted;
	}

	/**
	 * 次巻コンテンツIDを設定する。
	 *
	 * @param itemId
	 *            次巻コンテンツID(item_id)
	 */
	public void setItemId(String itemId) {
		this._itemId = itemId;
	}

	/**
	 * 取得状態を設定する。
	 *
	 * @param message
	 *            取得状態
	 */
	public void setMessage(int message) {
		this._message = message;
	}

	/**
	 * 次巻のサムネイルURLを設定する。
	 *
	 * @param nextTitleThumbnailUrl
	 *            次巻のサムネイルURL
	 */
	public void setNextTitleThumbnailUrl(String nextTitleThumbnailUrl) {
		this._nextTitleThumbnailUrl = nextTitleThumbnailUrl;
	}

	/**
	 * プログラムIDを設定する。
	 *
	 * @param programId
	 *            プログラムID(program_id)
	 */
	public void setProgramId(String programId) {
		this._programId = programId;
	}

	/**
	 * 次巻存在状態を設定する。
	 *
	 * @param status
	 *            次巻状態。
	 */
	public void setStatus(MetaDef.CHECK_NEXT_TITLE status) {
		this._status = status;
	}

	/**
	 * 次巻の書名を設定する。
	 *
	 * @param titleNext 次巻の書名
	 */
	public void setTitleNext(String titleNext) {
		this._titleNext = titleNext;
	}
}
