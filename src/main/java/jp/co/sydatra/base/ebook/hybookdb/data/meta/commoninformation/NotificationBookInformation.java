/*
 * Wraps one page of notification books with its total count, the count without adult titles and a
 * next ID, all carried through a Parcel in that order with the book array last.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationBookInformation implements Parcelable {

  /**
   * Parcelable
   */
  protected NotificationBookInformation(Parcel in) {
    // Reads the counts before the next ID and the books, matching writeToParcel; a null book array
    // that was written stays null.
    mHitcount = in.readInt();
    mUnsafeHitcount = in.readInt();
    mNext = in.readString();
    mBookArray = in.createTypedArray(NotificationBook.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mHitcount);
    dest.writeInt(mUnsafeHitcount);
    dest.writeString(mNext);
    dest.writeTypedArray(mBookArray, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<NotificationBookInformation> CREATOR =
      new Creator<NotificationBookInformation>() {
        @Override
        public NotificationBookInformation createFromParcel(Parcel in) {
          return new NotificationBookInformation(in);
        }

        @Override
        public NotificationBookInformation[] newArray(int size) {
          return new NotificationBookInformation[size];
        }
      };

  /**
   * Returns the stored array rather than a copy, and it can be null after unparceling.
   */
  public NotificationBook[] getBookArray() {
    return mBookArray;
  }

  public int getHitcount() {
    return mHitcount;
  }

  public String getNext() {
    return mNext;
  }

  public int getUnsafeHitcount() {
    return mUnsafeHitcount;
  }

  /**
   * 総件数
   */
  private int mHitcount;
  /**
   * R18除いて取得した時の総件数
   */
  private int mUnsafeHitcount;
  /**
   * 次の順番のID
   */
  private String mNext;
  /**
   * 書籍情報
   */
  private NotificationBook[] mBookArray;

}
