/*
 * Adds a network status and message to the notification settings for Parcel transport, appending
 * both after the inherited series and author data. getMessage fills an empty message with a
 * localized network-error text when the status is 900 or higher.
 */
package jp.co.sydatra.base.ebook.net.meta.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;

public class NetBookNotificationSettings extends BookNotificationSettings implements Parcelable {

	private int status;
	private String message;

	public static final Creator<NetBookNotificationSettings> CREATOR = new Creator<NetBookNotificationSettings>() {
		@Override
		public NetBookNotificationSettings createFromParcel(Parcel in) {
			return new NetBookNotificationSettings(in);
		}

		@Override
		public NetBookNotificationSettings[] newArray(int size) {
			return new NetBookNotificationSettings[size];
		}
	};

	protected NetBookNotificationSettings(Parcel in) {

		// Reads the series and author data first, so the stream is positioned at status and
		// message.
		super(in);

		status = in.readInt();
		message = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		super.writeToParcel(dest, flags);

		dest.writeInt(status);
		dest.writeString(message);
	}

	public String getMessage() {

		// A null message is returned unchanged; only "" is replaced, and the replacement is then
		// kept in the field.
		if (message != null && message.length() == 0 && status >= 900) {

			message = Application.getApplication().getString(R.string.error_network_connection);
		}

		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
