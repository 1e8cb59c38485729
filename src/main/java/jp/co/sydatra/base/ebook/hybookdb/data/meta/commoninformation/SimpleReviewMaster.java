/*
 * Pairs a simple review's int id with its text and moves them through a Parcel. Here CREATOR
 * builds the object with the implicit no-argument constructor and assigns the private fields
 * directly. It reads the int before the string to match writeToParcel.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 簡易レビューデータクラス
 */
@SuppressWarnings("unused")
public class SimpleReviewMaster implements Parcelable {

    private int mSimpleReviewId;
    private String mSimpleReviewText;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mSimpleReviewId);
        parcel.writeString(mSimpleReviewText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleReviewMaster> CREATOR = new Creator<SimpleReviewMaster>() {
        @Override
        public SimpleReviewMaster[] newArray(int size) {
            return new SimpleReviewMaster[size];
        }

        @Override
        public SimpleReviewMaster createFromParcel(Parcel in) {
            SimpleReviewMaster entry = new SimpleReviewMaster();

            entry.mSimpleReviewId = in.readInt();
            entry.mSimpleReviewText = in.readString();

            return entry;
        }
    };

}
