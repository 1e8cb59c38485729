/*
 * Holds a list of registered devices with a status code and message and passes them as a
 * Parcelable. The public constructor starts with an empty device array. The Parcel constructor
 * rebuilds the array through RegisteredMachine.CREATOR and then reads status and message in the
 * order writeToParcel writes them.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;

/**
 * NetRegisteredMachineList
 *
 */
public class NetRegisteredMachineList implements Parcelable{
//	端末配列 RegisteredMachine配列 
	private RegisteredMachine[] mMachineArray; 
//	ステータスコード 
	private int mStatus; 
	//メッセージ 
	private String mMessage; 

	public static final Creator<NetRegisteredMachineList> CREATOR = new Creator<NetRegisteredMachineList>() {
		@Override
		public NetRegisteredMachineList createFromParcel(Parcel in) {
			return new NetRegisteredMachineList(in);
		}

		@Override
		public NetRegisteredMachineList[] newArray(int size) {
			return new NetRegisteredMachineList[size];
		}
	};

	public NetRegisteredMachineList() {
		// Starting with a zero-length array lets callers iterate the result without a null check
		// until setMachineArray is called.
		mMachineArray=new RegisteredMachine[0];
	}
	protected NetRegisteredMachineList(Parcel in) {
		mMachineArray=in.createTypedArray(RegisteredMachine.CREATOR);
		mStatus = in.readInt();
		mMessage = in.readString();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(mMachineArray, flags);
		dest.writeInt(mStatus);
		dest.writeString(mMessage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public RegisteredMachine[] getMachineArray() {
		return mMachineArray;
	}
	public int getStatus() {
		return mStatus;
	}
	public String getMessage() {
		// A null or empty message with status 900 or above is replaced by the localized
		// network-connection error text, which is cached in mMessage.
		if((mMessage==null || mMessage.length()==0) && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}
	public void setMachineArray(RegisteredMachine[] mMachineArray) {
		this.mMachineArray = mMachineArray;
	}
	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

}
