/*
 * Holds one page of programs with a hit count, a second count and a next-page ID, moved through a
 * Parcel as two ints, a string and then the typed program array.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class PageProgram implements Parcelable {

  protected PageProgram(Parcel in) {
    hitcount = in.readInt();
    unsafeHitcount = in.readInt();
    next = in.readString();
    programArray = in.createTypedArray(Program.CREATOR);
  }

  public static final Creator<PageProgram> CREATOR = new Creator<PageProgram>() {
    @Override
    public PageProgram createFromParcel(Parcel in) {
      return new PageProgram(in);
    }

    @Override
    public PageProgram[] newArray(int size) {
      return new PageProgram[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(hitcount);
    dest.writeInt(unsafeHitcount);
    dest.writeString(next);
    dest.writeTypedArray(programArray, flags);
  }

  public Program[] getProgramArray() {
    // Treats an empty array like a missing one, so callers get null in both cases and need only a
    // null check: zero programs give null, two give the stored array.
    if( programArray == null || programArray.length <= 0){
      return null;
    }
    return programArray;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getHitcount() {
    return hitcount;
  }

  public String getNext() {
    return next;
  }

  public int getUnsafeHitcount() {
    return unsafeHitcount;
  }

  /**
   * ヒット数
   */
  private int hitcount;
  /**
   * 次のページID
   */
  private String next;
  /**
   * Declared after next but parceled before it; the Parcel order, not this declaration order, is
   * the one that must be kept.
   */
  private int unsafeHitcount;
  /**
   * 書籍情報
   */
  private Program[] programArray;

}
