/*
 * Carries the outcome of a network call between Android components as a Parcelable: a status code,
 * a message, and typed result slots for an int, a long, a boolean, a string and control text.
 * Fields are filled through setters or restored from a Parcel by CREATOR. writeToParcel and the
 * Parcel constructor must keep the same field order. getMessage replaces an empty message with a
 * localized network-error string when the status is 900 or higher.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;

public class NetResult implements Parcelable {

    public static final Creator<NetResult> CREATOR = new Creator<NetResult>() {
        @Override
        public NetResult createFromParcel(Parcel source) {
            return new NetResult(source);
        }

        @Override
        public NetResult[] newArray(int size) {
            return new NetResult[size];
        }
    };
    private String message;
    private int status;
    private int nResult;
    private boolean bResult;
    private String control;
    private boolean boolValue;
    private int intValue;
    private long int64Value;
    private String stringValue;

    public NetResult() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, status first and then message;
     * swapping any two would shift every later value in the stream.
     */
    protected NetResult(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
        this.nResult = in.readInt();
        // Booleans travel as ints, so 1 reads back as true and any other value as false.
        this.bResult = in.readInt() == 1;
        this.control = in.readString();
        this.boolValue = in.readInt() == 1;
        this.intValue = in.readInt();
        this.int64Value = in.readLong();
        this.stringValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.message);
        dest.writeInt(this.nResult);
        dest.writeInt(this.bResult ? 1 : 0);
        dest.writeString(this.control);
        dest.writeInt(this.boolValue ? 1 : 0);
        dest.writeInt(this.intValue);
        dest.writeLong(this.int64Value);
        dest.writeString(this.stringValue);
    }

    /**
     * Only an empty, non-null message is replaced, so null stays null. The replacement is stored
     * in the field, so later calls and writeToParcel return that text. For example, status 900
     * with message "" yields the error_network_connection resource, while status 899 with ""
     * returns "".
     */
    public String getMessage() {
        if (this.message != null && this.message.length() == 0 && this.status >= 900) {
            this.message = Application.getApplication().getString(R.string.error_network_connection);
        }
        return this.message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean getBoolValue() {
        return boolValue;
    }

    public String getControl() {
        return control;
    }

    public long getInt64Value() {
        return int64Value;
    }

    public int getIntValue() {
        return intValue;
    }

    public int getStatus() {
        return status;
    }

    public String getStringValue() {
        return stringValue;
    }

    public int getnResult() {
        return nResult;
    }

    public boolean isbResult() {
        return bResult;
    }

    public void setBoolValue(boolean boolValue) {
        this.boolValue = boolValue;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setInt64Value(long int64Value) {
        this.int64Value = int64Value;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setbResult(boolean bResult) {
        this.bResult = bResult;
    }

    public void setnResult(int nResult) {
        this.nResult = nResult;
    }
}
