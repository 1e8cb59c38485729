/*
 * Wraps a version string, a last-modified long and an array of AppControl entries for Parcel
 * transport. The nested entries are written and rebuilt through AppControl.CREATOR, so the field
 * order in both classes must stay in step.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class AppControls implements Parcelable {
    private String mVersion;
    private long mLastModified;
    private AppControl[] mAppControlArray;

    protected AppControls(Parcel in) {
        mVersion = in.readString();
        mLastModified = in.readLong();
        // If writeTypedArray was given null, createTypedArray returns null here rather than an
        // empty array.
        mAppControlArray = in.createTypedArray(AppControl.CREATOR);
    }

    public static final Creator<AppControls> CREATOR = new Creator<AppControls>() {
        @Override
        public AppControls createFromParcel(Parcel in) {
            return new AppControls(in);
        }

        @Override
        public AppControls[] newArray(int size) {
            return new AppControls[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mVersion);
        dest.writeLong(mLastModified);
        dest.writeTypedArray(mAppControlArray, flags);
    }

    /**
     * @return the appControlArray
     */
    public AppControl[] getAppControlArray() {
        // Returns the stored array itself, so changing its slots changes this object.
        return mAppControlArray;
    }
}
