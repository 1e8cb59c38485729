/*
 * Pairs an int value with a text description and moves the pair through a Parcel, value first and
 * description second.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.sydatra.base.ebook.util.SimpleParcelable;

/**
 * Declares writeToParcel and CREATOR itself; describeContents is not declared here, so it is
 * inherited from SimpleParcelable.
 */
public class NetworkAttribute extends SimpleParcelable {

  /**
   * Parcelable
   */
  protected NetworkAttribute(Parcel in) {
    mValue = in.readInt();
    mDescription = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mValue);
    dest.writeString(mDescription);
  }

  public static final Parcelable.Creator<NetworkAttribute> CREATOR = new Parcelable.Creator<NetworkAttribute>() {
    @Override
    public NetworkAttribute createFromParcel(Parcel in) {
      return new NetworkAttribute(in);
    }

    @Override
    public NetworkAttribute[] newArray(int size) {
      return new NetworkAttribute[size];
    }
  };

  /**
   * Leaves the value at 0 and the description null until the setters run; writeString accepts the
   * null and it reads back as null.
   */
  public NetworkAttribute() {
  }

  public String getDescription() {
    return mDescription;
  }

  public int getValue() {
    return mValue;
  }

  public void setDescription(String mDescription) {
    this.mDescription = mDescription;
  }

  public void setValue(int mValue) {
    this.mValue = mValue;
  }

  /**
   * ネットワーク種別
   */
  private int mValue;
  /**
   * 説明文
   */
  private String mDescription;

}
