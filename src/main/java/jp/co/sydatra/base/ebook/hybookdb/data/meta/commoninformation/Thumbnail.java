/*
 * Holds one thumbnail record and moves it through a Parcel: its id, owning book id, use type,
 * status and URL, plus the paths and sizes of the original, cover and back-cover images. The
 * Parcel constructor and writeToParcel handle the same 14 values in the same order, so a field
 * added to one must go at the same place in the other. The class declares no accessors, so values
 * enter only through the Parcel constructor or stay at Java defaults from the public one.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * サムネイルデータクラス
 * 
 */
@SuppressWarnings("unused")
public class Thumbnail implements Parcelable {
    private int mThumbnailId;
    private int mBookId;
    private int mUseType;
    private String mUrl;
    private String mOriginalPath;
    private int mOriginalHeight;
    private int mOriginalWidth;
    private String mCoverPath;
    private int mCoverHeight;
    private int mCoverWidth;
    private String mBackCoverPath;
    private int mBackCoverHeight;
    private int mBackCoverWidth;
    private int mStatus;

    /**
     * コンストラクタ
     */
    public Thumbnail() {
    }

    // Parcelable対応
    protected Thumbnail(final Parcel in) {
        mThumbnailId = in.readInt();
        mBookId = in.readInt();
        mUseType = in.readInt();
        mUrl = in.readString();
        mOriginalPath = in.readString();
        // For each image, height is read before width, as written; swapping the two reads would
        // exchange the sizes.
        mOriginalHeight = in.readInt();
        mOriginalWidth = in.readInt();
        mCoverPath = in.readString();
        mCoverHeight = in.readInt();
        mCoverWidth = in.readInt();
        mBackCoverPath = in.readString();
        mBackCoverHeight = in.readInt();
        mBackCoverWidth = in.readInt();
        mStatus = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(mThumbnailId);
        out.writeInt(mBookId);
        out.writeInt(mUseType);
        out.writeString(mUrl);
        out.writeString(mOriginalPath);
        out.writeInt(mOriginalHeight);
        out.writeInt(mOriginalWidth);
        out.writeString(mCoverPath);
        out.writeInt(mCoverHeight);
        out.writeInt(mCoverWidth);
        out.writeString(mBackCoverPath);
        out.writeInt(mBackCoverHeight);
        out.writeInt(mBackCoverWidth);
        out.writeInt(mStatus);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
        @Override
        public Thumbnail createFromParcel(final Parcel in) {
            return new Thumbnail(in);
        }
        
        @Override
        public Thumbnail[] newArray(final int size) {
            return new Thumbnail[size];
        }
    };
}
