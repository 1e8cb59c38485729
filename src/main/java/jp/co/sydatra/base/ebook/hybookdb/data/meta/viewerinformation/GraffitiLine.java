/*
 * Stores one stroke of a drawing as a start point, an end point and the points along it, and
 * passes them through an Android Parcel. Points are supplied either as a whole array or one at a
 * time with addPoint, and getPointArray decides which set is used, both for callers and when
 * writing the parcel.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GraffitiLine implements Parcelable {
	private Point mStartPoint;
	private Point mEndPoint;
	private Point[] mPointArray;

	private ArrayList<Point> jpointArray = new ArrayList<Point>();

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GraffitiLine> CREATOR =
	 	new Parcelable.Creator<GraffitiLine>() {
	    public GraffitiLine createFromParcel(Parcel in) {
	    	return new GraffitiLine(in);
	    }

	    public GraffitiLine[] newArray(int size) {
	    	return new GraffitiLine[size];
	    }
	};

	protected GraffitiLine(Parcel in) {
		// Start and end points may be null; writeParcelable and readParcelable carry a null
		// through as null.
		mStartPoint = in.readParcelable(Point.class.getClassLoader());
		mEndPoint = in.readParcelable(Point.class.getClassLoader());
		mPointArray = in.createTypedArray(Point.CREATOR);
	}

	public GraffitiLine() {

	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(mStartPoint, flags);
		out.writeParcelable(mEndPoint, flags);
		out.writeTypedArray(getPointArray(), flags);
	}

	public Point[] getPointArray() {
		// A non-empty array wins; otherwise the added points are copied in insertion order, so
		// with neither present an empty array, not null, is returned.
		if(mPointArray != null && mPointArray.length > 0) {
			return mPointArray;
		} else {
			Point[] tmpPointArray = new Point[jpointArray.size()];
			int index = 0;
			for(Point p : jpointArray) {
				tmpPointArray[index] = p;
				index++;
			}
			return tmpPointArray;
		}
	}

	public void addPoint(Point point) {
		if(jpointArray == null) {
			jpointArray = new ArrayList<Point>();
		}
		jpointArray.add(point);
	}

	public Point getEndPoint() {
		return mEndPoint;
	}
	public Point getStartPoint() {
		return mStartPoint;
	}
	public void setEndPoint(Point mEndPoint) {
		this.mEndPoint = mEndPoint;
	}
	public void setPointArray(Point[] mPointArray) {
		this.mPointArray = mPointArray;
	}
	public void setStartPoint(Point mStartPoint) {
		this.mStartPoint = mStartPoint;
	}



}
