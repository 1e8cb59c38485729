/*
 * Parcelable holder for one entry of a book list: an int status, a description string, a long
 * last-datetime value and a long file size. Its only constructor takes a Parcel, and after that
 * the values are exposed only through getters.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 読書一覧情報Obj
 */
public class ListBookDetail implements Parcelable {
    private int mDownloadStatus;
    private String mDescription;
    private long mLastDatetime;
    private long mFileSize;               // ファイルサイズ

    public static final Creator<ListBookDetail> CREATOR = new Creator<ListBookDetail>() {
        @Override
        public ListBookDetail createFromParcel(Parcel source) {
            return new ListBookDetail(source);
        }

        @Override
        public ListBookDetail[] newArray(int size) {
            return new ListBookDetail[size];
        }
    };

    /**
     * The read order (int, string, long, long) must mirror writeToParcel. Swapping the two long
     * reads would silently exchange the last datetime and the file size, because both have the
     * same type on the Parcel.
     */
    protected ListBookDetail(Parcel in) {
        this.mDownloadStatus = in.readInt();
        this.mDescription = in.readString();
        this.mLastDatetime = in.readLong();
        this.mFileSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mDownloadStatus);
        dest.writeString(this.mDescription);
        dest.writeLong(this.mLastDatetime);
        dest.writeLong(this.mFileSize);
    }

    public String getDescription() {
        return mDescription;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public long getLastDatetime() {
        return mLastDatetime;
    }
}
