/*
 * Holds the results of license checks, that is owner judgment, limit values and expiry flags,
 * along with a status code and message, and moves them between components as a Parcelable. The
 * Parcel constructor reads every field in exactly the order writeToParcel writes them, so a new
 * field must be inserted at the same position in both.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;

/**
 * ライセンス制限の結果を表すクラス。
 * ライセンス期限や新刊通知期限のチェック、ライセンス所有者の制限などの結果
 *
 */
public class NetLimitResult implements Parcelable{

	// ステータスコード 
	private int mStatus; 
	// メッセージ 
	private String mMessage; 
	// ライセンス所有者判定結果
	private int nResult; 
	// 処理結果
	private boolean bResult; 
	// 現在のユーザーID暗号化文字列
	private String mControl; 
	// ライセンス期限結果
	private long mLimit; 
	// 新刊通知期限結果
	private long mNotify; 
	// アプリキーの有効期限結果
	private boolean mOver; 

	public static final Creator<NetLimitResult> CREATOR = new Creator<NetLimitResult>() {
		@Override
		public NetLimitResult createFromParcel(Parcel in) {
			return new NetLimitResult(in);
		}

		@Override
		public NetLimitResult[] newArray(int size) {
			return new NetLimitResult[size];
		}
	};

	protected NetLimitResult(Parcel in) {
		mStatus = in.readInt();
		mMessage = in.readString();
		nResult = in.readInt();
		// Booleans travel as ints: writeToParcel stores 1 for true and 0 for false, and any value
		// other than 1 reads back as false.
		bResult = in.readInt()==1;
		mControl = in.readString();
		// The two limits are read with readLong to match writeLong; reading them as ints would
		// shift every later field.
		mLimit = in.readLong();
		mNotify = in.readLong();
		mOver = in.readInt()==1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mStatus);
		dest.writeString(mMessage);
		dest.writeInt(nResult);
		dest.writeInt(bResult ? 1 : 0);
		dest.writeString(mControl);
		dest.writeLong(mLimit);
		dest.writeLong(mNotify);
		dest.writeInt(mOver ? 1 : 0);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getControl() {
		return mControl;
	}

	public long getLimit() {
		return mLimit;
	}
	public String getMessage() {
		// An empty mMessage with mStatus 900 or above is replaced by the localized
		// network-connection error and kept, so a later writeToParcel carries that text.
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}
	public long getNotify() {
		return mNotify;
	}
	public int getStatus() {
		return mStatus;
	}
	public int getnResult() {
		return nResult;
	}

	public boolean isOver() {
		return mOver;
	}
	public boolean isbResult() {
		return bResult;
	}
	public void setControl(String mControl) {
		this.mControl = mControl;
	}

	public void setLimit(long mLimit) {
		this.mLimit = mLimit;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public void setNotify(long mNotify) {
		this.mNotify = mNotify;
	}

	public void setOver(boolean mOver) {
		this.mOver = mOver;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	public void setbResult(boolean bResult) {
		this.bResult = bResult;
	}

	public void setnResult(int nResult) {
		this.nResult = nResult;
	}

}
