/*
 * Shelf record with sync state (flag, sync ID, update date and revision) that can be built from
 * values or passed through a Parcel. The base Shelf fields are parceled first, then these four in
 * a fixed order that the reading constructor must mirror.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.syncinformation;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;

public class SyncShelf extends Shelf implements Parcelable{
    private boolean syncFlag;
    private String syncId;
    private long updateDate;
    private int revision;
    
    public SyncShelf(){
    	
    }

    /**
     * Fills the inherited shelf fields through their setters, then the sync fields, so the object
     * is complete without further calls.
     */
    public SyncShelf(int shelfId, int index, String name, int bookCount, boolean syncFlag,
        String syncId, long updateDate, int revision) {
        setShelfId(shelfId);
        setIndex(index);
        setName(name);
        setBookCount(bookCount);
        
        setSyncFlag(syncFlag);
        setSyncId(syncId);
        setUpdateDate(updateDate);
        setRevision(revision);
    }
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<SyncShelf> CREATOR =
	 	new Parcelable.Creator<SyncShelf>() {
	    public SyncShelf createFromParcel(Parcel in) {
	    	return new SyncShelf(in);
	    }

	    public SyncShelf[] newArray(int size) {
	    	return new SyncShelf[size];
	    }
	};
	
	protected SyncShelf(Parcel in){
		super(in);
	    // Booleans travel as ints, 1 for true and 0 for false; revision is an int here and is
	    // written and read with matching int calls.
	    syncFlag = in.readInt() == 1;
	    syncId = in.readString();
	    updateDate = in.readLong();
	    revision = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt((syncFlag)?1:0);
		out.writeString(syncId);
		out.writeLong(updateDate);
		out.writeInt(revision);
	}
	
	public void setRevision(int revision) {
		this.revision = revision;
	}
	public void setSyncFlag(boolean syncFlag) {
		this.syncFlag = syncFlag;
	}
	public void setSyncId(String syncId) {
		this.syncId = syncId;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	
	
}
