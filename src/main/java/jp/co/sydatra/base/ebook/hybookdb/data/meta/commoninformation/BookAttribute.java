/*
 * Describes one downloadable file of a book and carries it through an Android Parcel. It holds
 * ids, a local path, candidate download URLs, format and format version, file index, download
 * status and task id, size and an encryption flag. The no-argument constructor starts with an
 * empty URL array, while the Parcel constructor restores whatever was written, null included.
 * Fields are read back in the order writeToParcel writes them. Setters for path, URLs and
 * encryption let callers fill an instance before it is parceled.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class BookAttribute implements Parcelable {
    private int mAttributeId;
    private int mBookId;
    private String mPath;
    private String[] mDownloadUrlArray;
    private int mFormat;
    private double mFormatVersion;
    private int mFileIndex;
    private int mDownloadStatus;
    private String mDownloadTaskId;
    private long mFileSize;
    private boolean mEncryptFlag;

    public BookAttribute() {
        // Starting with a zero-length array lets getDownloadUrlArray be iterated without a null
        // check, until a caller passes null to the setter.
        setDownloadUrlArray(new String[0]);
    }

    protected BookAttribute(Parcel in) {
        mAttributeId = in.readInt();
        mBookId = in.readInt();
        mPath = in.readString();
        // createStringArray returns null if null was written, so a round trip can undo the empty
        // default set by the no-argument constructor.
        mDownloadUrlArray = in.createStringArray();
        mFormat = in.readInt();
        mFormatVersion = in.readDouble();
        mFileIndex = in.readInt();
        mDownloadStatus = in.readInt();
        mDownloadTaskId = in.readString();
        mFileSize = in.readLong();
        // The flag travels as an int: writeToParcel stores 1 for true and 0 for false. Only 1
        // reads back as true.
        mEncryptFlag = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAttributeId);
        dest.writeInt(mBookId);
        dest.writeString(mPath);
        dest.writeStringArray(mDownloadUrlArray);
        dest.writeInt(mFormat);
        dest.writeDouble(mFormatVersion);
        dest.writeInt(mFileIndex);
        dest.writeInt(mDownloadStatus);
        dest.writeString(mDownloadTaskId);
        dest.writeLong(mFileSize);
        dest.writeInt(mEncryptFlag ? 1 : 0);
    }

    public static final Creator<BookAttribute> CREATOR = new Creator<BookAttribute>() {
        @Override
        public BookAttribute createFromParcel(Parcel in) {
            return new BookAttribute(in);
        }

        @Override
        public BookAttribute[] newArray(int size) {
            return new BookAttribute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the attributeId
     */
    public int getAttributeId() {
        return mAttributeId;
    }

    /**
     * @return the bookId
     */
    public int getBookId() {
        return mBookId;
    }

    /**
     * @return the downloadUrlArray
     */
    public String[] getDownloadUrlArray() {
        // Returns the stored array itself, not a copy.
        return mDownloadUrlArray;
    }

    /**
     * @return the format
     */
    public int getFormat() {
        return mFormat;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * @return the mEncryptFlag
     */
    public boolean isEncryptFlag() {
        return mEncryptFlag;
    }

    /**
     * @param downloadUrlArray the downloadUrlArray to set
     */
    public void setDownloadUrlArray(String[] downloadUrlArray) {
        this.mDownloadUrlArray = downloadUrlArray;
    }

    /**
     * @param aEncryptFlag the mEncryptFlag to set
     */
    public void setEncryptFlag(boolean aEncryptFlag) {
        this.mEncryptFlag = aEncryptFlag;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.mPath = path;
    }
}
