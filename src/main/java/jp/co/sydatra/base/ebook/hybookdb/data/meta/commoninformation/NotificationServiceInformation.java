/*
 * Holds a device's notification settings: a device token, a device type, four on/off notification
 * choices and an environment value. The class has no accessors, so its fields are filled only from
 * a Parcel. They leave the object only by being written to another Parcel, in the same order they
 * are read.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationServiceInformation implements Parcelable {

  /**
   * Parcelable
   */
  protected NotificationServiceInformation(Parcel in) {
    // This is the only constructor; each of the four booleans is decoded as true only for the int
    // 1.
    mDeviceToken = in.readString();
    mDeviceType = in.readInt();
    mNotificationSequelPublished = in.readInt() == 1;
    mNotificationBookDigitalized = in.readInt() == 1;
    mNotificationForthcomingBooks = in.readInt() == 1;
    mNotificationReservedBookDistributes = in.readInt() == 1;
    mEnvironment = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mDeviceToken);
    dest.writeInt(mDeviceType);
    dest.writeInt(mNotificationSequelPublished ? 1 : 0);
    dest.writeInt(mNotificationBookDigitalized ? 1 : 0);
    dest.writeInt(mNotificationForthcomingBooks ? 1 : 0);
    dest.writeInt(mNotificationReservedBookDistributes ? 1 : 0);
    // Written last, after the four flags, mirroring the read order.
    dest.writeInt(mEnvironment);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<NotificationServiceInformation> CREATOR =
      new Creator<NotificationServiceInformation>() {
        @Override
        public NotificationServiceInformation createFromParcel(Parcel in) {
          return new NotificationServiceInformation(in);
        }

        @Override
        public NotificationServiceInformation[] newArray(int size) {
          return new NotificationServiceInformation[size];
        }
      };

  /*
   * メンバ
   */
  /**
   * デバイストークン
   */
  private String mDeviceToken;
  /**
   * デバイス種別
   */
  private int mDeviceType;
  /**
   * 続編発刊のお知らせ
   */
  private boolean mNotificationSequelPublished;
  /**
   * 既存本デジタル化お知らせ
   */
  private boolean mNotificationBookDigitalized;
  /**
   * 近刊お知らせ
   */
  private boolean mNotificationForthcomingBooks;
  /**
   * 予約済み本配信お知らせ
   */
  private boolean mNotificationReservedBookDistributes;
  /**
   * 環境情報
   */
  private int mEnvironment;

}
