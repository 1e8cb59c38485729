/*
 * Reads notification-related string extras from an Android Intent and turns them into callbacks on
 * an RFActionListener. lansaTraAction and didLaunchFromNotification are yes/no checks on an
 * intent. parseAction works out an RFActionType from the RFACTION_TYPE extra, then hands the
 * listener either a built RFAction or plain strings. Whether RFACTION_TYPE is present also decides
 * which key the notification id is read from. The two nested enums hold the exact type values and
 * extra key strings that the sending side must use.
 */
package jp.co.sydatra.lansatra.action;

import android.content.Intent;

import androidx.annotation.NonNull;

public class RFActionParser {
    public static final String NOTIFY_ACTION = "NotifyAction";
    public static final String RFACTION_TYPE = "RFACTION_TYPE";
    public static final String RFACTION_IDENTIFIER = "E83E02B4-B590-4DC9-BA85-717F027F00E2";

    /**
     * When the ActionId extra is present, the result is true only if it equals RFACTION_IDENTIFIER
     * exactly. Only when ActionId is absent does a non-empty ExtendedProperty extra count instead.
     * So an intent with ActionId "x" and an ExtendedProperty set still gives false.
     */
    public static boolean lansaTraAction(@NonNull final Intent intent) {
        String id = intent.getStringExtra(RFItemKey.ActionId.getString());
        if (id == null) {
            String value = intent.getStringExtra(RFItemKey.ExtendedProperty.getString());
            return value != null && value.length() > 0;
        }
        return RFACTION_IDENTIFIER.equals(id);
    }

    /**
     * Goes through extractNotificationId, so the key checked depends on RFACTION_TYPE. An id of ""
     * counts the same as a missing one.
     */
    public static boolean didLaunchFromNotification(@NonNull final Intent intent) {
        String id = extractNotificationId(intent);
        return id != null && !id.isEmpty();
    }

    public static void parseAction(final Intent intent, final RFActionListener delegate) {
        String notificationId = extractNotificationId(intent);
        // A missing or empty RFACTION_TYPE resolves to OnClickStartApplication, so plain launch
        // intents still reach the listener.
        RFActionType type = extractActionType(intent);
        // type is null only when RFACTION_TYPE holds a value matching no enum string, e.g. "Foo".
        // Such an intent produces no callback at all.
        if (type != null) {
            String notifyAction = extractNotifyAction(intent);
            switch (type) {
                case OnClickButton:
                    // A missing NotifyAction extra becomes "", so the listener never gets a null
                    // here.
                    String notifyActionOnClickButton = notifyAction == null ? "" : notifyAction;
                    // buildAction passes its extras through unchanged, so fields inside the
                    // RFAction may still be null.
                    delegate.onRFEventOnClickButton(buildAction(intent), notifyActionOnClickButton);
                    break;
                case OnClickStartApplication:
                    String extendedProperty = extractExtendedProperty(intent);
                    String notifyActionOnClickStart = notifyAction == null ? "" : notifyAction;
                    // Each null becomes "". For example, an intent with no RFACTION_TYPE and only
                    // "notificationId"="42" calls back with ("42", "", "").
                    delegate.onRFEventOnClickStartApplication(notificationId == null ? "" : notificationId, extendedProperty == null ? "" : extendedProperty, notifyActionOnClickStart);
                    break;
            }
        }
    }

    private static String extractExtendedProperty(final Intent intent) {
        return intent.getStringExtra(RFItemKey.ExtendedProperty.getString());
    }

    private static RFAction buildAction(final Intent intent) {
        // Reads NotificationId directly instead of using extractNotificationId. This branch is
        // only reached when RFACTION_TYPE is "OnClickButton", which selects that same key anyway.
        String notificationId = intent.getStringExtra(RFItemKey.NotificationId.getString());
        String actionTitle = intent.getStringExtra(RFItemKey.ActionTitle.getString());
        String actionType = intent.getStringExtra(RFItemKey.ActionType.getString());
        String actionValue = intent.getStringExtra(RFItemKey.ActionValue.getString());
        String notifyAction = intent.getStringExtra(RFItemKey.NotifyAction.getString());
        return new RFAction(notificationId, actionTitle, actionType, actionValue, notifyAction);
    }

    private static String extractNotifyAction(final Intent intent) {
        return intent.getStringExtra(RFItemKey.NotifyAction.getString());
    }

    private static String extractNotificationId(final Intent intent) {
        String tag = intent.getStringExtra(RFACTION_TYPE);
        if (tag != null && tag.length() != 0) {
            return intent.getStringExtra(RFItemKey.NotificationId.getString());
        }
        // Intents without an action type carry the id under a different key
        return intent.getStringExtra("notificationId");
    }

    /**
     * For example, a null or "" tag becomes "StartApplication", which getType maps to
     * OnClickStartApplication. A tag of "OnClickButton" maps to OnClickButton.
     */
    private static RFActionType extractActionType(final Intent intent) {
        String tag = intent.getStringExtra(RFACTION_TYPE);
        if (tag == null || tag.length() == 0) {
            tag = RFActionType.OnClickStartApplication.getString();
        }
        return RFActionType.getType(tag);
    }

    public enum RFActionType {
        OnClickButton("OnClickButton"),
        /**
         * The enum name and its string differ here. Callers must send "StartApplication", not
         * "OnClickStartApplication".
         */
        OnClickStartApplication("StartApplication");

        private final String value;

        RFActionType(final String strValue) {
            this.value = strValue;
        }

        /**
         * Linear, case-sensitive search over all constants. It returns null when nothing matches,
         * including for null input, since equals(null) is false.
         */
        public static RFActionType getType(final String strValue) {
            for (RFActionType type : values()) {
                if (type.getString().equals(strValue)) {
                    return type;
                }
            }
            return null;
        }

        public String getString() {
            return value;
        }
    }

    /**
     * Each string is the literal extra key, and it is case-sensitive. ActionId's "action_Id" must
     * be matched exactly by whoever fills the intent.
     */
    public enum RFItemKey {
        NotifyAction("notify_action"),
        NotificationId("notification_id"),
        EventId("event_id"),
        ActionTitle("action_title"),
        ActionType("action_type"),
        ActionValue("action_value"),
        ActionId("action_Id"),
        ExtendedProperty("extended_property");

        private final String value;

        RFItemKey(final String strValue) {
            this.value = strValue;
        }

        /**
         * Same exact-match lookup as RFActionType.getType, returning null for unknown or null
         * strings.
         */
        public static RFItemKey getItemKey(final String strValue) {
            for (RFItemKey itemKey : values()) {
                if (itemKey.getString().equals(strValue)) {
                    return itemKey;
                }
            }
            return null;
        }

        public String getString() {
            return value;
        }
    }
}
