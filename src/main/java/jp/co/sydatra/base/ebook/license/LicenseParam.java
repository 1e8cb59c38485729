/*
 * Holds the content path, assertion ID and the bought and shared flags for a license request.
 * These move between Android components as a Parcelable or through Java serialization.
 */
package jp.co.sydatra.base.ebook.license;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LicenseParam implements Serializable, Parcelable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3366564950176546014L;

    String contentPath = null;
    String assertionId = null;
    boolean boughtFlag = false;
    boolean sharedFlag = false;

    /**
     * Writes the four fields in a fixed order that createFromParcel must read back in exactly the
     * same order; booleans are written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(contentPath);
        dest.writeString(assertionId);
        dest.writeInt(boughtFlag ? 1 : 0);
        dest.writeInt(sharedFlag ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LicenseParam> CREATOR = new Parcelable.Creator<LicenseParam>() {

        @Override
        public LicenseParam createFromParcel(Parcel source) {
            LicenseParam license = new LicenseParam();
            license.contentPath = source.readString();
            license.assertionId = source.readString();
            // Any nonzero int reads back as true.
            license.boughtFlag = source.readInt() == 0 ? false : true;
            license.sharedFlag = source.readInt() == 0 ? false : true;
            return license;
        }

        @Override
        public LicenseParam[] newArray(int size) {
            return new LicenseParam[size];
        }
    };

    public String getAssertionId() {
        return assertionId;
    }

    public String getContentPath() {
        return contentPath;
    }

    public boolean isBoughtFlag() {
        return boughtFlag;
    }

    public boolean isSharedFlag() {
        return sharedFlag;
    }

    public void setAssertionId(String assertionId) {
        this.assertionId = assertionId;
    }

    public void setBoughtFlag(boolean boughtFlag) {
        this.boughtFlag = boughtFlag;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public void setSharedFlag(boolean sharedFlag) {
        this.sharedFlag = sharedFlag;
    }

}
