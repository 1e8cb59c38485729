package jp.co.sydatra.lansatra.action;

/**
 * Receives the action that RFActionParser reads from a notification tap.
 */
public interface RFActionListener {

    /**
     * A tap on one of the detail screen's buttons.
     */
    void onRFEventOnClickButton(RFAction action, String eventType);

    /**
     * A tap that only starts the app. actionValue is the push's click action.
     */
    void onRFEventOnClickStartApplication(String notificationId, String actionValue, String eventType);
}
