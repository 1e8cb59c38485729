/*
 * Describes one book in a notification list: identity, titles, authorship, publisher, thumbnail,
 * prices, notification type and date, and five flags. All twenty fields cross a Parcel in one
 * fixed order: ten strings, three ints, the date as a long, the five flags as 1/0 ints, and
 * finally the normal price. The constructor and writeToParcel must therefore be edited together.
 * The kana, title ID, volume, date, adult, trace-zoom and reader fields still travel through the
 * Parcel but have no getter here.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationBook implements Parcelable {

  /**
   * Parcelable
   */
  protected NotificationBook(Parcel in) {
    // This is the only constructor, so values come only from a Parcel, and readString yields null
    // wherever null was written.
    mItemId = in.readString();
    mTitle = in.readString();
    mTitleKana = in.readString();
    mTitleId = in.readString();
    mVolumes = in.readString();
    mAuthor = in.readString();
    mAuthorKana = in.readString();
    mPublisher = in.readString();
    mPublisherKana = in.readString();
    mThumbnailUrl = in.readString();
    mPrice = in.readInt();
    mPriceExcludingTax = in.readInt();
    mNotificationType = in.readInt();
    // The date is carried as a long with no unit conversion here.
    mNotificationDate = in.readLong();
    mAdultFlag = in.readInt() == 1;
    mTraceZoomFlag = in.readInt() == 1;
    mReaderFlag = in.readInt() == 1;
    mPreorderStatus = in.readInt() == 1;
    mSaleFlag = in.readInt() == 1;
    // Read last because it is written last, after the five flags; moving it would shift every read
    // that follows it.
    mNormalPrice = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mItemId);
    dest.writeString(mTitle);
    dest.writeString(mTitleKana);
    dest.writeString(mTitleId);
    dest.writeString(mVolumes);
    dest.writeString(mAuthor);
    dest.writeString(mAuthorKana);
    dest.writeString(mPublisher);
    dest.writeString(mPublisherKana);
    dest.writeString(mThumbnailUrl);
    dest.writeInt(mPrice);
    dest.writeInt(mPriceExcludingTax);
    dest.writeInt(mNotificationType);
    dest.writeLong(mNotificationDate);
    dest.writeInt(mAdultFlag ? 1 : 0);
    dest.writeInt(mTraceZoomFlag ? 1 : 0);
    dest.writeInt(mReaderFlag ? 1 : 0);
    dest.writeInt(mPreorderStatus ? 1 : 0);
    dest.writeInt(mSaleFlag ? 1 : 0);
    dest.writeInt(mNormalPrice);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<NotificationBook> CREATOR = new Creator<NotificationBook>() {
    @Override
    public NotificationBook createFromParcel(Parcel in) {
      return new NotificationBook(in);
    }

    @Override
    public NotificationBook[] newArray(int size) {
      return new NotificationBook[size];
    }
  };

  public String getAuthor() {
    return mAuthor;
  }

  public String getItemId() {
    return mItemId;
  }

  public int getNormalPrice() {
    return mNormalPrice;
  }

  public int getNotificationType() {
    return mNotificationType;
  }

  /**
   * Returns a boolean despite the get prefix; it is true only when the parceled int was 1, as with
   * getSaleFlag.
   */
  public boolean getPreorderStatus() {
    return mPreorderStatus;
  }

  public int getPrice() {
    return mPrice;
  }

  public int getPriceExcludingTax() {
    return mPriceExcludingTax;
  }

  public String getPublisher() {
    return mPublisher;
  }

  public boolean getSaleFlag() {
    return mSaleFlag;
  }

  public String getThumbnailUrl() {
    return mThumbnailUrl;
  }

  public String getTitle() {
    return mTitle;
  }

  /**
   * 作品ID
   */
  private String mItemId;
  /**
   * タイトル
   */
  private String mTitle;
  /**
   * タイトルふりがな
   */
  private String mTitleKana;
  /**
   * タイトルID
   */
  private String mTitleId;
  /**
   * 巻数
   */
  private String mVolumes;
  /**
   * 著者
   */
  private String mAuthor;
  /**
   * 著者ふりがな
   */
  private String mAuthorKana;
  /**
   * 出版社
   */
  private String mPublisher;
  /**
   * 出版社ふりがな
   */
  private String mPublisherKana;
  /**
   * サムネイル画像URL
   */
  private String mThumbnailUrl;
  /**
   * 割引価格
   */
  private int mPrice;
  /**
   * 割引価格(税抜)
   */
  private int mPriceExcludingTax;
  /**
   * 新刊お知らせ
   */
  private int mNotificationType;
  /**
   * お知らせ日
   */
  private long mNotificationDate;
  /**
   * R18フラグ
   */
  private boolean mAdultFlag;
  /**
   * ビューワーにトレースズーム機能が使用可能/不可能を判定
   */
  private boolean mTraceZoomFlag;
  /**
   * ビューワーに辞書機能が使用可能/不可能を判定
   */
  private boolean mReaderFlag;
  /**
   * 先に告知された発売日前の書籍かどうかを表すステータス
   */
  private boolean mPreorderStatus;
  /**
   * 販売状態フラグ
   */
  private boolean mSaleFlag;
  /**
   * 定価
   */
  private int mNormalPrice;

}
