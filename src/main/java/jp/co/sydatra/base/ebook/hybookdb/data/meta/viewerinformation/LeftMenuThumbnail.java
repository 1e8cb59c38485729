/*
 * Holds a book ID, thumbnail path, file path and title for one entry, and moves them through an
 * Android Parcel in that same order on both sides.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation;

import android.os.Parcel;
import android.os.Parcelable;

public class LeftMenuThumbnail implements Parcelable {
	private int mBook_id;
	private String mThumbnailpath;
	private String mFilepath;
	private String mTitle;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<LeftMenuThumbnail> CREATOR =
	 	new Parcelable.Creator<LeftMenuThumbnail>() {
	    public LeftMenuThumbnail createFromParcel(Parcel in) {
	    	return new LeftMenuThumbnail(in);
	    }

	    public LeftMenuThumbnail[] newArray(int size) {
	    	return new LeftMenuThumbnail[size];
	    }
	};
	
	/**
	 * Reads in the exact order writeToParcel writes: the int ID, then thumbnail path, file path
	 * and title.
	 */
	protected LeftMenuThumbnail(Parcel in) {
		mBook_id = in.readInt();;
		mThumbnailpath = in.readString();;
		mFilepath = in.readString();
		mTitle =  in.readString();
	}
	
	/**
	 * Creates an entry with a zero ID and null strings.
	 */
	public LeftMenuThumbnail() {
		
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mBook_id);
		out.writeString(mThumbnailpath);
		out.writeString(mFilepath);
		out.writeString(mTitle);
	}

	public int getBook_id() {
		return mBook_id;
	}

	public String getFilepath() {
		return mFilepath;
	}

	public String getThumbnailpath() {
		return mThumbnailpath;
	}
	
}
