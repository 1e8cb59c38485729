/*
 * Carries one annotation record: an int id, a long start index, a body string, a comment string, a
 * mark color string and a bookmark flag. It is written to and read back from a Parcel in one fixed
 * field order. Its only constructor is package-private, so code outside this package gets
 * instances through CREATOR or from objects such as CommentSearchResult that unparcel arrays of
 * them.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * コメント詳細Obj
 */
public class CommentDetail implements Parcelable {
    private int mAnnotationId;
    private long mStartIndex;
    private String mBody;
    private String mComment;
    private String mMarkColor;
    private boolean mBookmarkFlag;

    public static final Creator<CommentDetail> CREATOR = new Creator<CommentDetail>() {

        @Override
        public CommentDetail createFromParcel(Parcel source) {
            return new CommentDetail(source);
        }

        @Override
        public CommentDetail[] newArray(int size) {
            return new CommentDetail[size];
        }

    };

    /**
     * The field order must match writeToParcel: int, long, three strings, then the flag as an int.
     * The flag is true only for 1; any other stored int, such as 0 or 2, reads back as false.
     */
    CommentDetail(Parcel in) {
        this.mAnnotationId = in.readInt();
        this.mStartIndex = in.readLong();
        this.mBody = in.readString();
        this.mComment = in.readString();
        this.mMarkColor = in.readString();
        this.mBookmarkFlag = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mAnnotationId);
        dest.writeLong(this.mStartIndex);
        dest.writeString(this.mBody);
        dest.writeString(this.mComment);
        dest.writeString(this.mMarkColor);
        // The flag is stored as 1 or 0 so that it pairs with the == 1 test in the Parcel
        // constructor.
        dest.writeInt(this.mBookmarkFlag ? 1 : 0);
    }

    public int getAnnotationId() {
        return mAnnotationId;
    }

    public String getBody() {
        return mBody;
    }

    public boolean getBookmarkFlag() {
        return mBookmarkFlag;
    }

    public String getComment() {
        return mComment;
    }

    public String getMarkColor() {
        return mMarkColor;
    }

    public long getStartIndex() {
        return mStartIndex;
    }

    public void setAnnotationId(int annotationId) {
        this.mAnnotationId = annotationId;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public void setBookmarkFlag(boolean bookmarkFlag) {
        this.mBookmarkFlag = bookmarkFlag;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public void setMarkColor(String markColor) {
        this.mMarkColor = markColor;
    }

    public void setStartIndex(long startIndex) {
        this.mStartIndex = startIndex;
    }

}
