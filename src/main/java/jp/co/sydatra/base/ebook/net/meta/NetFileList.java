/*
 * Wraps an array of FileInformation with a status code and message so a file list result can be
 * passed as a Parcelable. The array is written first as a typed array, followed by status and
 * message, and the Parcel constructor reads them back in that order.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;

/**
 * NetFileList
 *
 */
public class NetFileList implements Parcelable{
	// ファイル配列 FileInformation配列 
	private FileInformation[] mFileArray; 
	// ステータスコード 
	private int mStatus; 
	// メッセージ 
	private String mMessage; 

	public static final Creator<NetFileList> CREATOR = new Creator<NetFileList>() {
		@Override
		public NetFileList createFromParcel(Parcel in) {
			return new NetFileList(in);
		}

		@Override
		public NetFileList[] newArray(int size) {
			return new NetFileList[size];
		}
	};

	protected NetFileList(Parcel in) {
		// createTypedArray rebuilds each element through FileInformation.CREATOR. A null array
		// written by writeTypedArray comes back as null.
		mFileArray=in.createTypedArray(FileInformation.CREATOR);
		mStatus = in.readInt();
		mMessage = in.readString();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(mFileArray, flags);
		dest.writeInt(mStatus);
		dest.writeString(mMessage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public FileInformation[] getFileArray() {
		return mFileArray;
	}

	public int getStatus() {
		return mStatus;
	}
	public String getMessage() {
		// An empty message with status 900 or more becomes the localized network-connection error
		// text, which is cached in mMessage.
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}

	public void setFileArray(FileInformation[] mFileArray) {
		this.mFileArray = mFileArray;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
}
