/*
 * Groups one book's identity and display data (id, title, authors, publisher, thumbnail path) with
 * the comments found for it. Comments can sit in two places. The mComments array is what the
 * Parcel carries. The jcommentDetailArray list is filled one entry at a time through
 * addCommentDetail. getCommentDetailArray joins the two by returning the array when it has entries
 * and a fresh copy of the list otherwise.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * コメント検索結果Obj
 */
public class CommentSearchResult implements Parcelable {
    private int mBookId;
    private String mTitle;
    private String mAuthors;
    private String mPublisher;
    private String mThumbnailPath;
    private CommentDetail[] mComments;

    /**
     * The field initializer also runs for the Parcel constructor, so the list starts empty rather
     * than null on unparcelled objects.
     */
    private ArrayList<CommentDetail> jcommentDetailArray = new ArrayList<>();

    public static final Creator<CommentSearchResult> CREATOR = new Creator<CommentSearchResult>() {
        @Override
        public CommentSearchResult createFromParcel(Parcel source) {
            return new CommentSearchResult(source);
        }

        @Override
        public CommentSearchResult[] newArray(int size) {
            return new CommentSearchResult[size];
        }
    };

    protected CommentSearchResult(Parcel in) {
        this.mBookId = in.readInt();
        this.mTitle = in.readString();
        this.mAuthors = in.readString();
        this.mPublisher = in.readString();
        this.mThumbnailPath = in.readString();
        // createTypedArray rebuilds each element through CommentDetail.CREATOR. A null array
        // written by writeTypedArray reads back as null.
        this.mComments = in.createTypedArray(CommentDetail.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mBookId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mAuthors);
        dest.writeString(this.mPublisher);
        dest.writeString(this.mThumbnailPath);
        dest.writeTypedArray(this.mComments, flags);
    }

    public String getAuthors() {
        return mAuthors;
    }

    public int getBookId() {
        return mBookId;
    }

    /**
     * Example: with mComments null or of length 0 and two added details, the result is a new
     * two-element array in insertion order. With mComments of length 3, that array itself is
     * returned and the list is not consulted. An empty list gives a zero-length array, so the
     * result is never null.
     */
    public CommentDetail[] getCommentDetailArray() {
        if (this.mComments != null && this.mComments.length > 0) {
            // Returns the stored array itself, so element changes made by the caller show up in
            // this object.
            return mComments;
        }
        CommentDetail[] ary = new CommentDetail[jcommentDetailArray.size()];
        int i = 0;
        for (CommentDetail cd : jcommentDetailArray) {
            ary[i] = cd;
            i++;
        }
        return ary;
    }

    /**
     * Recreates the list if it is null before appending. Duplicates and null entries are appended
     * as given.
     */
    public void addCommentDetail(CommentDetail cd) {
        if (jcommentDetailArray == null) {
            jcommentDetailArray = new ArrayList<CommentDetail>();
        }
        jcommentDetailArray.add(cd);
    }

    public String getPublisher() {
        return mPublisher;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAuthors(String authors) {
        this.mAuthors = authors;
    }

    public void setBookId(int bookId) {
        this.mBookId = bookId;
    }

    /**
     * Stored by reference. A non-empty array set here takes precedence over added details in
     * getCommentDetailArray.
     */
    public void setCommentDetailArray(CommentDetail[] commentArray) {
        this.mComments = commentArray;
    }

    public void setPublisher(String publisher) {
        this.mPublisher = publisher;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.mThumbnailPath = thumbnailPath;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
