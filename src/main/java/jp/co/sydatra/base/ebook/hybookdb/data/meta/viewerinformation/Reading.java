/*
 * Records one book's reading state: reading ID, book ID, font size, last index, last date-time,
 * last turning value, line spacing and theme. All eight fields pass through an Android Parcel in a
 * fixed order, and subclasses that call super append their own fields after these, so reordering
 * here changes what those subclasses read.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation;

import android.os.Parcel;
import android.os.Parcelable;

public class Reading implements Parcelable{
	private int mReadingId;
	private int mBookId;
	private double mFontSize;
	private long mLastIndex;
	private long mLastDateTime;
	private int mLastTurning;
	private int mLineSpace;	
	private int mTheme;

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<Reading> CREATOR =
	 	new Parcelable.Creator<Reading>() {
	    public Reading createFromParcel(Parcel in) {
	    	return new Reading(in);
	    }

	    public Reading[] newArray(int size) {
	    	return new Reading[size];
	    }
	};
	
	protected Reading(Parcel in) {
		mReadingId = in.readInt();;
		mBookId = in.readInt();
		// Font size travels as a double and the two positions or times as longs, so each read call
		// must match the type of the matching write.
		mFontSize =  in.readDouble();
		mLastIndex = in.readLong();
		mLastDateTime = in.readLong();
		mLastTurning = in.readInt();
		mLineSpace = in.readInt();
		mTheme = in.readInt();
	}
	
	public Reading() {
		
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mReadingId);
		out.writeInt(mBookId);
		out.writeDouble(mFontSize);
		out.writeLong(mLastIndex);
		out.writeLong(mLastDateTime);
		out.writeInt(mLastTurning);
		out.writeInt(mLineSpace);
		out.writeInt(mTheme);		
	}

	public double getFontSize() {
		return mFontSize;
	}
	public long getLastDateTime() {
		return mLastDateTime;
	}
	public long getLastIndex() {
		return mLastIndex;
	}
	public int getLastTurning() {
		return mLastTurning;
	}
	public int getLineSpace() {
		return mLineSpace;
	}
	public int getTheme() {
		return mTheme;
	}
}
