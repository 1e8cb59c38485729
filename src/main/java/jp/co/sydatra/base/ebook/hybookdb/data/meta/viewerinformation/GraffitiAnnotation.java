/*
 * Describes a handwriting drawing: an ID, a last date, a JSON version number, a line width and a
 * set of lines. Lines come either as a whole array set with setGraffitiLineArray or one at a time
 * through addGraffitiLine; getGraffitiLineArray picks the array when it is non-empty and otherwise
 * copies the added list, and writeToParcel sends that result.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.hybookdb.MetaDef;

public class GraffitiAnnotation implements Parcelable {
	private String mGraffitiId;
	private long mLastDate;
	private double mJsonVersion;
	private MetaDef.GRAFFITI_LINE_WIDTH mLineWidth;
	private GraffitiLine[] mGraffitiLineArray;

	/**
	 * Collects lines passed to addGraffitiLine; it is used only when no non-empty array has been
	 * set.
	 */
	private ArrayList<GraffitiLine> jGraffitiLineArray = new ArrayList<GraffitiLine>();


	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GraffitiAnnotation> CREATOR =
	 	new Parcelable.Creator<GraffitiAnnotation>() {
	    public GraffitiAnnotation createFromParcel(Parcel in) {
	    	return new GraffitiAnnotation(in);
	    }

	    public GraffitiAnnotation[] newArray(int size) {
	    	return new GraffitiAnnotation[size];
	    }
	};

	protected GraffitiAnnotation(Parcel in) {
		mGraffitiId = in.readString();
		mLastDate = in.readLong();
		mJsonVersion = in.readDouble();
		mLineWidth = MetaDef.GRAFFITI_LINE_WIDTH.get(in.readInt());
		// Lines read from a parcel land in the array field, so after a round trip
		// getGraffitiLineArray returns them directly.
		mGraffitiLineArray = in.createTypedArray(GraffitiLine.CREATOR);
	}

	public GraffitiAnnotation() {

	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mGraffitiId);
		out.writeLong(mLastDate);
		out.writeDouble(mJsonVersion);
		out.writeInt(mLineWidth.getValue());
		// The lines from getGraffitiLineArray are written, so lines added one by one are kept.
		out.writeTypedArray(getGraffitiLineArray(), flags);

	}

	public GraffitiLine[] getGraffitiLineArray() {
		// A non-empty array takes priority, and lines added through addGraffitiLine are then
		// ignored. Example: an array of 2 lines plus 3 added lines yields the 2-line array.
		if(mGraffitiLineArray != null && mGraffitiLineArray.length > 0) {
			return mGraffitiLineArray;
		} else {
			GraffitiLine[] addedLineArray = new GraffitiLine[jGraffitiLineArray.size()];
			int index = 0;
			for(final GraffitiLine graffitiLine : jGraffitiLineArray) {
				addedLineArray[index] = graffitiLine;
				index++;
			}
			return addedLineArray;
		}
	}

	public void addGraffitiLine(GraffitiLine graffitiLine) {
		// Recreates the list if it is null before adding.
		if(jGraffitiLineArray == null) {
			jGraffitiLineArray = new ArrayList<GraffitiLine>();
		}
		jGraffitiLineArray.add(graffitiLine);
	}

	public String getGraffitiId() {
		return mGraffitiId;
	}
	public double getJsonVersion() {
		return mJsonVersion;
	}
	public long getLastDate() {
		return mLastDate;
	}
	public MetaDef.GRAFFITI_LINE_WIDTH getLineWidth() {
		return mLineWidth;
	}

	public void setGraffitiId(String mGraffitiId) {
		this.mGraffitiId = mGraffitiId;
	}
	public void setGraffitiLineArray(GraffitiLine[] mGraffitiLineArray) {
		this.mGraffitiLineArray = mGraffitiLineArray;
	}
	public void setJsonVersion(double mJsonVersion) {
		this.mJsonVersion = mJsonVersion;
	}
	public void setLastDate(long mLastDate) {
		this.mLastDate = mLastDate;
	}
	public void setLineWidth(MetaDef.GRAFFITI_LINE_WIDTH mLineWidth) {
		this.mLineWidth = mLineWidth;
	}


}
