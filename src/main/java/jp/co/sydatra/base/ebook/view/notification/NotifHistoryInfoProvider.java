/*
 * Holds one process-wide NotifHistoryInfo in a static field that the application replaces through
 * setNotifHistoryInfo. Readers always get a non-null object, and until a real one is set it is a
 * default that reports no notifications.
 */
package jp.co.sydatra.base.ebook.view.notification;

/**
 * Holds where the received notifications are read from; the application sets it.
 */
public class NotifHistoryInfoProvider {
    public interface NotifHistoryInfo {
        /**
         * Received date of the newest notification, 0 when there is none.
         */
        long getLatestReceivedDate();
    }

    /**
     * Until one is set, there are no notifications.
     */
    private static NotifHistoryInfo sNotifHistoryInfo = new NotifHistoryInfo() {
        @Override
        public long getLatestReceivedDate() {
            // 0 stands for no notification, so a stored date of 0 or more is never older than it.
            return 0;
        }
    };

    /**
     * Never null: the field starts non-null and the setter skips null.
     */
    public static NotifHistoryInfo getNotifHistoryInfo() {
        return sNotifHistoryInfo;
    }

    /**
     * A null value is ignored and the current one stays in place.
     */
    public static void setNotifHistoryInfo(NotifHistoryInfo notifHistoryInfo) {
        if (notifHistoryInfo != null) {
            NotifHistoryInfoProvider.sNotifHistoryInfo = notifHistoryInfo;
        }
    }
}
