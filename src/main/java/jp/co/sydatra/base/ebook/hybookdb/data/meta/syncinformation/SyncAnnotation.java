/*
 * Extends the viewer annotation with sync fields and carries them across an Android Parcel. The
 * base class's fields are written and read first, then the program ID, revision, book sync ID and
 * update date, so both sides must keep that exact order.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.syncinformation;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;

class SyncAnnotation extends Annotation implements Parcelable {
	
	private String mProgramId;
	private long mRevision;
	private String mBookSyncId;
	private long mUpdateDate;
	private boolean mDeleteFlag;

	@Override
	public int describeContents() {
		return 0;
	}

	
	public static final Parcelable.Creator<SyncAnnotation> CREATOR =
	 	new Parcelable.Creator<SyncAnnotation>() {
	    public SyncAnnotation createFromParcel(Parcel in) {
	    	return new SyncAnnotation(in);
	    }

	    public SyncAnnotation[] newArray(int size) {
	    	return new SyncAnnotation[size];
	    }
	};
	
	/**
	 * Calls super(in) before reading its own values because the base class's fields come first in
	 * the parcel.
	 */
	protected SyncAnnotation(Parcel in) {
		super(in);
		mProgramId = in.readString();
		mRevision = in.readLong();
		mBookSyncId = in.readString();
		mUpdateDate =  in.readLong();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mProgramId);
		out.writeLong(mRevision);
		out.writeString(mBookSyncId);
		out.writeLong(mUpdateDate);
	}
	
}
