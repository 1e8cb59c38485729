/*
 * Keeps three URL strings named for grant, ensure and regrant steps. They are parceled in that
 * order and read back in the same order. Instances are built only from a Parcel via CREATOR, since
 * the sole constructor is protected. The setters then let a holder replace each URL before the
 * object is parceled again.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class DRMServerUrl implements Parcelable {
    private String mGrantUrl;
    private String mEnsureUrl;
    private String mRegrantUrl;

    /**
     * This read order mirrors writeToParcel. A mismatch would swap URLs without any error, because
     * all three fields share the String type.
     */
    protected DRMServerUrl(Parcel in) {
        mGrantUrl = in.readString();
        mEnsureUrl = in.readString();
        mRegrantUrl = in.readString();
    }

    public static final Creator<DRMServerUrl> CREATOR = new Creator<DRMServerUrl>() {
        @Override
        public DRMServerUrl createFromParcel(Parcel in) {
            return new DRMServerUrl(in);
        }

        @Override
        public DRMServerUrl[] newArray(int size) {
            return new DRMServerUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGrantUrl);
        dest.writeString(mEnsureUrl);
        dest.writeString(mRegrantUrl);
    }

    /**
     * @return the ensureUrl
     */
    public String getEnsureUrl() {
        return mEnsureUrl;
    }

    /**
     * @return the grantUrl
     */
    public String getGrantUrl() {
        return mGrantUrl;
    }

    /**
     * @return the regrantUrl
     */
    public String getRegrantUrl() {
        return mRegrantUrl;
    }

    /**
     * @param ensureUrl the ensureUrl to set
     */
    public void setEnsureUrl(String ensureUrl) {
        // Stores the reference as given. Null is accepted and is written to the Parcel as a null
        // string.
        this.mEnsureUrl = ensureUrl;
    }

    /**
     * @param grantUrl the grantUrl to set
     */
    public void setGrantUrl(String grantUrl) {
        this.mGrantUrl = grantUrl;
    }

    /**
     * @param regrantUrl the regrantUrl to set
     */
    public void setRegrantUrl(String regrantUrl) {
        this.mRegrantUrl = regrantUrl;
    }
}
