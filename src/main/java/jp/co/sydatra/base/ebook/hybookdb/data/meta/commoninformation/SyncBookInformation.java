/*
 * Wraps one batch of ProgramDetail records together with the two ints mNext and mCount, and
 * carries them across a Parcel. The records are read with ProgramDetail.CREATOR, so each keeps its
 * detail fields and not only its Program part. The array and both ints are written and read in the
 * same order.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * 書籍情報共通書籍データクラス
 */
public class SyncBookInformation implements Parcelable {
    private             ProgramDetail[]       mProgramArray;
    private             int                   mNext;
    @SuppressWarnings("unused")
    private             int                   mCount;

    // Parcelable対応
    protected SyncBookInformation(final Parcel in) {
        // createTypedArray gives null when a null array was written, so getProgramArray may then
        // return null.
        mProgramArray = in.createTypedArray(ProgramDetail.CREATOR);
        mNext = in.readInt();
        mCount = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeTypedArray(mProgramArray, flags);
        out.writeInt(mNext);
        out.writeInt(mCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SyncBookInformation> CREATOR = new Creator<SyncBookInformation>() {
        @Override
        public SyncBookInformation createFromParcel(final Parcel in) {
            return new SyncBookInformation(in);
        }

        @Override
        public SyncBookInformation[] newArray(final int size) {
            return new SyncBookInformation[size];
        }
    };

    public int getNext() {
        return mNext;
    }

    public ProgramDetail[] getProgramArray() {
        return mProgramArray;
    }

    public void setProgramArray(final ProgramDetail[] programArray) {
        this.mProgramArray = programArray;
    }

}
