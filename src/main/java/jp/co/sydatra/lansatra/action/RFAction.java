/*
 * Immutable value of five strings read from a notification tap: the notification id, the button's
 * title, type and value, and the notify action. All fields are public and final and are set once
 * by the constructor.
 */
package jp.co.sydatra.lansatra.action;

/**
 * The button action carried by a notification tap intent. Missing extras stay null.
 */
public class RFAction {
    public final String notificationId;
    public final String actionTitle;
    public final String actionType;
    public final String actionValue;
    public final String notifyAction;

    public RFAction(String notificationId, String actionTitle, String actionType, String actionValue, String notifyAction) {
        this.notificationId = notificationId;
        this.actionTitle = actionTitle;
        this.actionType = actionType;
        this.actionValue = actionValue;
        this.notifyAction = notifyAction;
    }
}
