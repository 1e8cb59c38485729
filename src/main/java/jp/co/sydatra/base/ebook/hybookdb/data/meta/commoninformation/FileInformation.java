/*
 * Describes one file of a book and parcels it: format id and version, size, download URLs, local
 * path, download task id and status, and a sample-handover flag. URLs live in two places: the
 * mUrlArray array, which is parceled, and the jurlArray list, which is not. getUrlArray prefers
 * the array and falls back to the list. Setters for status, size, path and URLs update an instance
 * before it is written.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FileInformation implements Parcelable {
    private int mFormatId;             //フォーマットID
    private double mFormatVersion;     //フォーマットバージョン
    private long mFileSize;             //ファイルサイズ
    private String[] mUrlArray;        //URL
    /**
     * Neither written by writeToParcel nor read by the Parcel constructor, so an instance rebuilt
     * from a Parcel starts with this list empty.
     */
    private ArrayList<String> jurlArray = new ArrayList<String>();
    private String mPath;              // パス
    private String mDownloadTaskId;
    private int mDownloadStatus;
    private boolean mSampleHandover;

    public FileInformation() {
        setUrlArray(new String[0]);
    }

    protected FileInformation(Parcel in) {
        mFormatId = in.readInt();
        mFormatVersion = in.readDouble();
        mFileSize = in.readLong();
        // Null comes back as null here, which getUrlArray treats the same as an empty array.
        mUrlArray = in.createStringArray();
        mPath = in.readString();
        mDownloadTaskId = in.readString();
        mDownloadStatus = in.readInt();
        mSampleHandover = in.readInt() == 1;
    }

    public static final Creator<FileInformation> CREATOR = new Creator<FileInformation>() {
        @Override
        public FileInformation createFromParcel(Parcel in) {
            return new FileInformation(in);
        }

        @Override
        public FileInformation[] newArray(int size) {
            return new FileInformation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFormatId);
        dest.writeDouble(mFormatVersion);
        dest.writeLong(mFileSize);
        dest.writeStringArray(mUrlArray);
        dest.writeString(mPath);
        dest.writeString(mDownloadTaskId);
        dest.writeInt(mDownloadStatus);
        dest.writeInt(mSampleHandover ? 1 : 0);
    }

    /**
     * @return the urlArray
     */
    public String[] getUrlArray() {
        // The array wins only when it is non-null and has at least one entry. A zero-length array,
        // as set by the no-argument constructor, falls through to the list.
        if( null != mUrlArray && mUrlArray.length > 0 ) {
            return mUrlArray;
        }

        // The list is copied into a new array of its size, so the result is never null. With
        // mUrlArray empty and two URLs in the list, the result holds those two in list order; with
        // both empty it is a new zero-length array.
        String[] urlArray = new String[jurlArray.size()];
        int i = 0;
        for( String url : jurlArray ) {
            urlArray[i] = url;
            i++;
        }

        return urlArray;
    }

    /**
     * @return the formatId
     */
    public int getFormatId() {
        return mFormatId;
    }

    /**
     * @return the mSampleHandover
     */
    public boolean isSampleHandover() {
        return mSampleHandover;
    }

    /**
     * @param downloadStatus the downloadStatus to set
     */
    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.mPath = path;
    }

    /**
     * @param urlArray the urlArray to set
     */
    public void setUrlArray(String[] urlArray) {
        this.mUrlArray = urlArray;
    }
}
