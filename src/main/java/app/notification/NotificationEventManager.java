/*
 * Records notification events locally and replays them to the server later. saveEvent appends an
 * event to the ApiDataManager pending log unless the same ids are already in its history.
 * resendPendingEvents takes the whole pending log, clears it, and sends each entry with a
 * SendCallback; that callback chain either moves the entry into history or writes it back to the
 * log. The static enabled flag is set and read through setEnabled and isEnabled, and neither
 * saveEvent nor resendPendingEvents checks it.
 */
package app.notification;

import android.content.Context;

import lansatra.api.LansaTraApi;
import lansatra.api.ApiDataManager;

import java.util.List;
import java.util.Map;

public abstract class NotificationEventManager {

    public static boolean enabled;

    public static void saveEvent(Context context, String notificationId, String eventPostId, String eventId) {
        if (notificationId == null || notificationId.isEmpty()) {
            return;
        }

        ApiDataManager dataManager = new ApiDataManager(context);

        // Whole seconds: the integer division drops the milliseconds, so 1500 ms becomes 1.
        Long eventTime = System.currentTimeMillis() / 1000;
        if (dataManager.isInEventLogHistory(notificationId, eventPostId, eventId)) {
            return;
        }

        dataManager.addEventLog(notificationId, eventPostId,
                eventId, eventTime);
    }

    public static void resendPendingEvents(Context context) {
        ApiDataManager dataManager = new ApiDataManager(context);
        List<Map<String, Object>> eventLogs = dataManager.getEventLogs();

        if (eventLogs != null && !eventLogs.isEmpty()) {
            LansaTraApi api = new LansaTraApi(context);
            // The log is cleared before any send, so every entry that does not succeed must be
            // re-added by its callback. Entries skipped below are lost.
            dataManager.clearEventLogs();

            for (Map<String, Object> event : eventLogs) {
                String notificationId = (String) event.get("notificationId");
                String eventPostId = (String) event.get("eventPostId");
                String eventId = (String) event.get("eventId");
                Long eventTime = (Long) event.get("eventTime");

                if (notificationId == null || notificationId.isEmpty()) {
                    continue;
                }
                SendCallback callback = new SendCallback(dataManager, event, notificationId, eventPostId, eventId, eventTime, api);
                api.sendEventLog(notificationId, eventId, eventTime, callback);
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        NotificationEventManager.enabled = enabled;
    }

    public static boolean isEnabled() {
        return NotificationEventManager.enabled;
    }
}
