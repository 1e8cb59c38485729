/*
 * Holds two arrays of links, a menu list and a feature list, and passes them through a Parcel in
 * that order.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuList implements Parcelable {
  /**
   * Parcelable
   */
  protected MenuList(Parcel in) {
    mMenuList = in.createTypedArray(Link.CREATOR);
    mFeatureList = in.createTypedArray(Link.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedArray(mMenuList, flags);
    dest.writeTypedArray(mFeatureList, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<MenuList> CREATOR = new Creator<MenuList>() {
    @Override
    public MenuList createFromParcel(Parcel in) {
      return new MenuList(in);
    }

    @Override
    public MenuList[] newArray(int size) {
      return new MenuList[size];
    }
  };

  /**
   * Leaves both arrays null, so both getters return null until the object is rebuilt from a
   * Parcel; there are no setters here.
   */
  public MenuList() {
  }

  public Link[] getFeatureList() {
    return mFeatureList;
  }

  public Link[] getMenuList() {
    return mMenuList;
  }

  private Link[] mMenuList;
  private Link[] mFeatureList;

}
