/*
 * Holds one control entry and carries it across process boundaries as an Android Parcel. The entry
 * has two long bounds, an int type, an id, minimum and maximum application and OS versions with an
 * OS name, a message, four extra parameters and a related URL. The Parcel constructor and
 * writeToParcel must list all fifteen fields in the same order and with the same widths, because a
 * Parcel carries no field names. CREATOR is how the platform, and AppControls through
 * createTypedArray, rebuild instances. Seven getters expose fields; the id, bounds, parameters and
 * URL are only carried through the Parcel.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.util.SimpleParcelable;

public class AppControl extends SimpleParcelable {
    private long mNotBefore;
    private long mNotAfter;
    private int mType;
    private String mId;
    private String mAppMinVer;
    private String mAppMaxVer;
    private String mOs;
    private String mOsMinVer;
    private String mOsMaxVer;
    private String mMessage;
    private String mParam1;
    private String mParam2;
    private String mParam3;
    private String mParam4;
    private String mRelatedURL;

    /**
     * Protected and, in the shown code, reached only through CREATOR. It reads in exactly the
     * order writeToParcel writes, so a new field must be added at the same position in both.
     */
    protected AppControl(Parcel in) {
        mNotBefore = in.readLong();
        mNotAfter = in.readLong();
        mType = in.readInt();
        mId = in.readString();
        mAppMinVer = in.readString();
        mAppMaxVer = in.readString();
        mOs = in.readString();
        mOsMinVer = in.readString();
        mOsMaxVer = in.readString();
        mMessage = in.readString();
        mParam1 = in.readString();
        mParam2 = in.readString();
        mParam3 = in.readString();
        mParam4 = in.readString();
        mRelatedURL = in.readString();
    }

    public static final Parcelable.Creator<AppControl> CREATOR = new Parcelable.Creator<AppControl>() {
        @Override
        public AppControl createFromParcel(Parcel in) {
            return new AppControl(in);
        }

        @Override
        public AppControl[] newArray(int size) {
            return new AppControl[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two longs and the int come first. Writing the int before a long, or the reverse,
        // would misalign every later read in the constructor.
        dest.writeLong(mNotBefore);
        dest.writeLong(mNotAfter);
        dest.writeInt(mType);
        dest.writeString(mId);
        dest.writeString(mAppMinVer);
        dest.writeString(mAppMaxVer);
        dest.writeString(mOs);
        dest.writeString(mOsMinVer);
        dest.writeString(mOsMaxVer);
        dest.writeString(mMessage);
        dest.writeString(mParam1);
        dest.writeString(mParam2);
        dest.writeString(mParam3);
        dest.writeString(mParam4);
        dest.writeString(mRelatedURL);
    }

    /**
     * @return the appMaxVer
     */
    public String getAppMaxVer() {
        return mAppMaxVer;
    }

    /**
     * @return the appMinVer
     */
    public String getAppMinVer() {
        return mAppMinVer;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * @return the os
     */
    public String getOs() {
        return mOs;
    }

    /**
     * @return the osMaxVer
     */
    public String getOsMaxVer() {
        return mOsMaxVer;
    }

    /**
     * @return the osMinVer
     */
    public String getOsMinVer() {
        return mOsMinVer;
    }

    /**
     * @return the type
     */
    public int getType() {
        return mType;
    }
}
