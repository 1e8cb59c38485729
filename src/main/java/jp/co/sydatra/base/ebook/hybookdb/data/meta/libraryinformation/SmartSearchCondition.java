/*
 * Bundles a search condition detail with an int type list and a flag that getIsOrFlag reports, and
 * passes them through Parcels. The no-arg constructor gives a non-null detail, an empty type list
 * and false. toTypeListArray turns an ArrayList<Integer> into the int[] form that setTypeList
 * takes.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SmartSearchCondition implements Parcelable {
    private SmartSearchConditionDetail mCondition;
    private int[] mTypeList;
    private boolean mIsOrFlag;

    public static final Creator<SmartSearchCondition> CREATOR = new Creator<SmartSearchCondition>() {
        @Override
        public SmartSearchCondition createFromParcel(Parcel source) {
            return new SmartSearchCondition(source);
        }

        @Override
        public SmartSearchCondition[] newArray(int size) {
            return new SmartSearchCondition[size];
        }
    };

    public SmartSearchCondition() {
        mCondition = new SmartSearchConditionDetail();
        mTypeList = new int[]{};
        mIsOrFlag = false;
    }

    protected SmartSearchCondition(Parcel in) {
        // The class loader lets readParcelable locate SmartSearchConditionDetail's CREATOR for the
        // class name stored by writeParcelable.
        this.mCondition = in.readParcelable(SmartSearchConditionDetail.class.getClassLoader());
        // createIntArray returns null when a null array was written, so a type list set to null
        // comes back as null rather than empty.
        this.mTypeList = in.createIntArray();
        // The flag is true only for a stored 1, matching the 1 or 0 written in writeToParcel.
        this.mIsOrFlag = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mCondition, 0);
        dest.writeIntArray(this.mTypeList);
        dest.writeInt(this.mIsOrFlag ? 1 : 0);
    }

    /**
     * Unboxes each element in order. For example, [3, 1] gives {3, 1}, an empty list gives a
     * zero-length array, and a null element throws NullPointerException during unboxing. It reads
     * only its argument and leaves mTypeList unchanged.
     */
    public int[] toTypeListArray(ArrayList<Integer> typeList) {
        int[] output = new int[typeList.size()];
        for (int i = 0; i < output.length; i++) {
            output[i] = typeList.get(i);
        }
        return output;
    }

    public SmartSearchConditionDetail getCondition() {
        return mCondition;
    }

    public boolean getIsOrFlag() {
        return mIsOrFlag;
    }

    public int[] getTypeList() {
        return mTypeList;
    }

    public void setCondition(SmartSearchConditionDetail condition) {
        this.mCondition = condition;
    }

    public void setIsOrFlag(boolean isOrFlag) {
        this.mIsOrFlag = isOrFlag;
    }

    /**
     * Stored by reference, and getTypeList returns that same array.
     */
    public void setTypeList(int[] typeList) {
        this.mTypeList = typeList;
    }
}
