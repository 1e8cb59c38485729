/*
 * Holds one selectable condition as three strings: a label, a parameter name and a parameter
 * value. They are parceled in that order and read back the same way. The only constructor is
 * protected, so instances come from CREATOR, which GenreCondition relies on for its genre and
 * sub-genres.
 */
package jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation;

import android.os.Parcel;
import android.os.Parcelable;

public class ConditionItem implements Parcelable {
    private String mLabel;
    private String mParamName;
    private String mParamValue;

    protected ConditionItem(Parcel in) {
        mLabel = in.readString();
        mParamName = in.readString();
        // All three fields are strings, so a reordering here would not fail at runtime; it would
        // silently swap label, name and value.
        mParamValue = in.readString();
    }

    public static final Creator<ConditionItem> CREATOR = new Creator<ConditionItem>() {
        @Override
        public ConditionItem createFromParcel(Parcel in) {
            return new ConditionItem(in);
        }

        @Override
        public ConditionItem[] newArray(int size) {
            return new ConditionItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors, since all three fields are plain strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
        dest.writeString(mParamName);
        dest.writeString(mParamValue);
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * @return the paramName
     */
    public String getParamName() {
        return mParamName;
    }

    /**
     * @return the paramValue
     */
    public String getParamValue() {
        return mParamValue;
    }
}
