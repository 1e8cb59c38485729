/*
 * Adds a sync ID, a delete flag and a revision to a reading record, and parcels them after the
 * base Reading fields.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.syncinformation;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Reading;

public class SyncReading extends Reading implements Parcelable {	
	private String mSyncId;
	private boolean mDeleteFlag;
	private long mRevision;

	@Override
	public int describeContents() {
		return 0;
	}
	    
	public SyncReading() {
	}
	
	public static final Parcelable.Creator<SyncReading> CREATOR =
	 	new Parcelable.Creator<SyncReading>() {
	    public SyncReading createFromParcel(Parcel in) {
	    	return new SyncReading(in);
	    }

	    public SyncReading[] newArray(int size) {
	    	return new SyncReading[size];
	    }
	};
	
	protected SyncReading(Parcel in) {
		super(in);
	    mSyncId = in.readString();
	    // The flag travels as an int: 1 reads back as true and any other value, such as 0, as
	    // false, matching the 1/0 written in writeToParcel.
	    mDeleteFlag = in.readInt() == 1;
	    mRevision = in.readLong();
	}
	
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mSyncId);
		out.writeInt((mDeleteFlag)?1:0);
		out.writeLong(mRevision);
	}
}
