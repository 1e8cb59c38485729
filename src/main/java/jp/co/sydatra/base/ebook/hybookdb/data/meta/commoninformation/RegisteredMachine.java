/*
 * Holds a registered device's id and name and carries them across a Parcel as two strings, written
 * and read in the same order. The only constructor is protected and reads from a Parcel, so
 * outside subclasses, instances come from CREATOR.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * 登録端末データクラス
 */
public class RegisteredMachine implements Parcelable {

    private              String            mMachineId;
    private              String            mMachineName;

    // Parcelable対応
    protected RegisteredMachine(final Parcel in) {
        mMachineId = in.readString();
        mMachineName = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Writes the id before the name, matching the constructor's read order.
        out.writeString(mMachineId);
        out.writeString(mMachineName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RegisteredMachine> CREATOR = new Creator<RegisteredMachine>() {
        @Override
        public RegisteredMachine createFromParcel(final Parcel in) {
            return new RegisteredMachine(in);
        }

        @Override
        public RegisteredMachine[] newArray(final int size) {
            return new RegisteredMachine[size];
        }
    };

    public String getMachineId() {
		return mMachineId;
	}

	public String getMachineName() {
		return mMachineName;
	}

}
