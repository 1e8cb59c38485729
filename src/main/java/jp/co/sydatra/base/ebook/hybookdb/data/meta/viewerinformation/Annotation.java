/*
 * Holds one annotation on a book: a start and end index range, body text, comment, mark color,
 * bookmark flag, sync ID, mark type and an optional handwriting drawing. Its fields are written to
 * and read from an Android Parcel in one fixed order, and subclasses append their own fields after
 * these, so any change to this order shifts every subclass's layout as well.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.hybookdb.MetaDef;

public class Annotation implements Parcelable{
	private int mAnnotationId;
	private int mBookId;
	private long mStartIndex;
	private long mEndIndex;
	private String mBody;
	private String mComment;
	private String mMarkColor;
	private boolean mBookmarkFlag;
	private String mSyncId;
	/**
	 * Defaults to a highlight mark when no mark type has been set.
	 */
	private MetaDef.VIEWER_MARK_TYPE mMarkType = MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_HIGHLIGHT;
	private GraffitiAnnotation mGraffitiAnnotation = null;

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<Annotation> CREATOR =
	 	new Parcelable.Creator<Annotation>() {
	    public Annotation createFromParcel(Parcel in) {
	    	return new Annotation(in);
	    }

	    public Annotation[] newArray(int size) {
	    	return new Annotation[size];
	    }
	};
	
	protected Annotation(Parcel in) {
		mAnnotationId = in.readInt();;
		mBookId = in.readInt();
		mStartIndex = in.readLong();
		mEndIndex =  in.readLong();
		mBody = in.readString();
		mComment = in.readString();
		mMarkColor = in.readString();
		mBookmarkFlag = in.readInt() == 1;
		mSyncId = in.readString();
		// The mark type is stored as its int value and turned back into the enum through the
		// MetaDef lookup.
		mMarkType = MetaDef.VIEWER_MARK_TYPE.get(in.readInt());
		// The drawing is read with this class's loader; a null drawing written by writeParcelable
		// comes back as null.
		mGraffitiAnnotation = in.readParcelable(getClass().getClassLoader());
	}
	
	/**
	 * Creates an empty annotation to be filled through the setters; numeric fields start at zero
	 * and the drawing at null.
	 */
	public Annotation() {
		
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mAnnotationId);
		out.writeInt(mBookId);
		out.writeLong(mStartIndex);
		out.writeLong(mEndIndex);
		out.writeString(mBody);
		out.writeString(mComment);
		out.writeString(mMarkColor);
		out.writeInt((mBookmarkFlag)?1:0);
		out.writeString(mSyncId);
		// Written as an int so it round-trips through VIEWER_MARK_TYPE.get in the reading
		// constructor.
		out.writeInt(mMarkType.getValue());
		out.writeParcelable(mGraffitiAnnotation, flags);
	}

	/**
	 * Returns the mark type's int code, the same value that goes into the parcel.
	 */
	public int getMarkTypeValue() {
		return mMarkType.getValue();
	}

	public int getAnnotationId() {
		return mAnnotationId;
	}
	public String getBody() {
		return mBody;
	}
	public int getBookId() {
		return mBookId;
	}
	public String getComment() {
		return mComment;
	}
	public long getEndIndex() {
		return mEndIndex;
	}
	public GraffitiAnnotation getGraffitiAnnotation() {
		return mGraffitiAnnotation;
	}
	public String getMarkColor() {
		return mMarkColor;
	}
	public MetaDef.VIEWER_MARK_TYPE getMarkType() {
		return mMarkType;
	}
	public long getStartIndex() {
		return mStartIndex;
	}
	public String getSyncId() {
		return mSyncId;
	}
	public boolean isBookmarkFlag() {
		return mBookmarkFlag;
	}
	public void setAnnotationId(int mAnnotationId) {
		this.mAnnotationId = mAnnotationId;
	}
	public void setBody(String mBody) {
		this.mBody = mBody;
	}
	public void setBookId(int mBookId) {
		this.mBookId = mBookId;
	}
	public void setBookmarkFlag(boolean mBookmarkFlag) {
		this.mBookmarkFlag = mBookmarkFlag;
	}
	public void setComment(String mComment) {
		this.mComment = mComment;
	}
	public void setEndIndex(long mEndIndex) {
		this.mEndIndex = mEndIndex;
	}
	public void setGraffitiAnnotation(GraffitiAnnotation mGraffitiAnnotation) {
		this.mGraffitiAnnotation = mGraffitiAnnotation;
	}
	public void setMarkColor(String mMarkColor) {
		this.mMarkColor = mMarkColor;
	}
	public void setMarkType(MetaDef.VIEWER_MARK_TYPE mMarkType) {
		this.mMarkType = mMarkType;
	}
	public void setStartIndex(long mStartIndex) {
		this.mStartIndex = mStartIndex;
	}
	public void setSyncId(String mSyncId) {
		this.mSyncId = mSyncId;
	}
}
