/*
 * Parcelable holder for one notification action button: label, action, action type and a position
 * index. Android rebuilds it through CREATOR, and RFContent uses that CREATOR to restore whole
 * arrays of buttons. The Parcel constructor reads the same four values writeToParcel writes, in
 * the same order.
 */
package jp.co.sydatra.lansatra.history;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionButton implements Parcelable {
    public static final Creator<ActionButton> CREATOR = new Creator<ActionButton>() {
        @Override
        public ActionButton createFromParcel(Parcel in) {
            return new ActionButton(in);
        }

        @Override
        public ActionButton[] newArray(int size) {
            return new ActionButton[size];
        }
    };
    private String label;
    private String action;
    private String actionType;
    private int index;

    /**
     * The read order must mirror writeToParcel: three strings, then the int. Reordering either
     * side silently swaps the fields.
     */
    protected ActionButton(Parcel in) {
        label = in.readString();
        action = in.readString();
        actionType = in.readString();
        index = in.readInt();
    }

    /**
     * Values are stored as given through the setters. There is no null or range check on index.
     */
    public ActionButton(String label, String action, String actionType, int index) {
        setLabel(label);
        setAction(action);
        setActionType(actionType);
        setIndex(index);
    }

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(action);
        dest.writeString(actionType);
        dest.writeInt(index);
    }
}
