/*
 * Parcelable outcome of an operation: a success flag, an int error code and a message. The flag
 * travels as a byte, and the Parcel constructor reads the values in the order writeToParcel writes
 * them.
 */
package jp.co.sydatra.lansatra.util;

import android.os.Parcel;
import android.os.Parcelable;

public class RFResult implements Parcelable {
    public static final Creator<RFResult> CREATOR = new Creator<RFResult>() {
        @Override
        public RFResult createFromParcel(Parcel in) {
            return new RFResult(in);
        }

        @Override
        public RFResult[] newArray(int size) {
            return new RFResult[size];
        }
    };
    private boolean result;
    private int errorCode;
    private String message;

    protected RFResult(Parcel in) {
        // The flag is read back as a byte: 1 is written for true, and any nonzero byte reads as
        // true.
        result = in.readByte() != 0;
        errorCode = in.readInt();
        message = in.readString();
    }

    /**
     * Nothing ties result to errorCode, so any combination can be built.
     */
    public RFResult(boolean result, int errorCode, String message) {
        setResult(result);
        setErrorCode(errorCode);
        setMessage(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first and a byte, to match the read in the Parcel constructor.
        dest.writeByte((byte) (result ? 1 : 0));
        dest.writeInt(errorCode);
        dest.writeString(message);
    }
}
