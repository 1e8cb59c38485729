/*
 * Carries member ID and password credentials plus a result status code and message as an Android
 * Parcelable, so the values can be passed between components and rebuilt through CREATOR. The
 * Parcel constructor must read fields in the same order writeToParcel writes them: status,
 * message, member ID, password.
 */
package jp.co.sydatra.base.ebook.net.meta;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;

/**
 * HyBookネットワークアクセス時の認証データ
 *
 */
public class NetAccount implements Parcelable{
	// メンバーID 
	private String mMemberId; 
	// パスワード 
	private String mPassword; 
	// 結果を表すステータスコード 
	private int mStatus; 
	// ステータスコードに付加するメッセージ 
	private String mMessage; 

	public static final Creator<NetAccount> CREATOR = new Creator<NetAccount>() {
		@Override
		public NetAccount createFromParcel(Parcel in) {
			return new NetAccount(in);
		}

		@Override
		public NetAccount[] newArray(int size) {
			return new NetAccount[size];
		}
	};

	protected NetAccount(Parcel in) {
		mStatus = in.readInt();
		mMessage = in.readString();
		mMemberId = in.readString();
		mPassword = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mStatus);
		dest.writeString(mMessage);
		dest.writeString(mMemberId);
		dest.writeString(mPassword);
	}
	/**
	 * メンバーIDを取得する
	 * @return
	 */
	public String getMemberId() {
		return mMemberId;
	}

	/**
	 *  パスワードを取得する
	 * @return
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * ステータスコードを取得する
	 * @return
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * メンバーIDを設定する
	 * @param mMemberId
	 */
	public void setMemberId(String mMemberId) {
		this.mMemberId = mMemberId;
	}

	/**
	 * メッセージを設定する
	 */
	public void setMessage(String message) {
		this.mMessage = message;
	}

	/**
	 * パスワードを設定する
	 * @param mPassword
	 */
	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	/**
	 * ステータスコードを設定する
	 * @param mStatus
	 */
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	/**
	 * メッセージを取得する
	 */
	public String getMessage() {
		// Status 900 or above with an empty message gets the localized network-connection error
		// text, for example status 901 with "" returns that text. The text is stored in mMessage,
		// so later writes to a Parcel carry it. mMessage must be non-null here because length() is
		// called on it.
		if(mMessage.length()==0 && mStatus>=900)
			mMessage = Application.getApplication().getString(R.string.error_network_connection);
		return mMessage;
	}
}
