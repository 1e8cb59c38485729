/*
 * Gathers what a book detail view shows and passes it between components as a Parcel. That is an
 * id, thumbnail path, title, publisher, author names, genre name and code, a description, a file
 * type, a file size and an evaluation number. A new instance starts with an empty author array;
 * otherwise values arrive through the Parcel constructor, which reads fields in the order
 * writeToParcel writes them. Getters return stored values directly, and the author array is the
 * only field with a setter.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class DisplayBookDetailData implements Parcelable {
    private int mBookId;
    private String mThumbnailPath;
    private String mBookTitle;
    private String mPublisherName;
    private String[] mAuthorNameArray;
    private String mGenreName;
    private String mGenreCode;
    private String mDescription;    //作者紹介
    private int mFileType;
    private long mFileSize;
    private int mEvaluation;

    public DisplayBookDetailData() {
        // Going through the setter with a zero-length array means getAuthorNameArray returns an
        // empty array, not null, for a fresh instance.
        setAuthorNameArray(new String[0]);
    }

    protected DisplayBookDetailData(Parcel in) {
        mBookId = in.readInt();
        mThumbnailPath = in.readString();
        mBookTitle = in.readString();
        mPublisherName = in.readString();
        // createStringArray gives back null when a null array was written, so after a round trip
        // the empty default is not guaranteed.
        mAuthorNameArray = in.createStringArray();
        mGenreName = in.readString();
        mGenreCode = in.readString();
        mDescription = in.readString();
        mFileType = in.readInt();
        // mFileSize is the only long. Its read must sit between the int mFileType and the int
        // mEvaluation exactly as they are written.
        mFileSize = in.readLong();
        mEvaluation = in.readInt();
    }

    public static final Creator<DisplayBookDetailData> CREATOR = new Creator<DisplayBookDetailData>() {
        @Override
        public DisplayBookDetailData createFromParcel(Parcel in) {
            return new DisplayBookDetailData(in);
        }

        @Override
        public DisplayBookDetailData[] newArray(int size) {
            return new DisplayBookDetailData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBookId);
        dest.writeString(mThumbnailPath);
        dest.writeString(mBookTitle);
        dest.writeString(mPublisherName);
        // Written between the publisher and genre strings. Its length prefix lets
        // createStringArray know how many strings to read before mGenreName.
        dest.writeStringArray(mAuthorNameArray);
        dest.writeString(mGenreName);
        dest.writeString(mGenreCode);
        dest.writeString(mDescription);
        dest.writeInt(mFileType);
        dest.writeLong(mFileSize);
        dest.writeInt(mEvaluation);
    }

    /**
     * @return the authorNameArray
     */
    public String[] getAuthorNameArray() {
        // The stored array itself is returned, so editing its elements changes this object.
        return mAuthorNameArray;
    }

    /**
     * @return the bookId
     */
    public int getBookId() {
        return mBookId;
    }

    /**
     * @return the bookTitle
     */
    public String getBookTitle() {
        return mBookTitle;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @return the evaluation
     */
    public int getEvaluation() {
        return mEvaluation;
    }

    /**
     * @return the fileSize
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * @return the fileType
     */
    public int getFileType() {
        return mFileType;
    }

    /**
     * @return the genreCode
     */
    public String getGenreCode() {
        return mGenreCode;
    }

    /**
     * @return the genreName
     */
    public String getGenreName() {
        return mGenreName;
    }

    /**
     * @return the publisherName
     */
    public String getPublisherName() {
        return mPublisherName;
    }

    /**
     * @return the thumbnailPath
     */
    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    /**
     * @param authorNameArray the authorNameArray to set
     */
    public void setAuthorNameArray(String[] authorNameArray) {
        // Stores the reference as given. Passing null makes getAuthorNameArray return null and
        // writes a null array to the Parcel.
        this.mAuthorNameArray = authorNameArray;
    }
}
