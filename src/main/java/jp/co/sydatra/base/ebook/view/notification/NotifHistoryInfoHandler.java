/*
 * Answers, for each badge place, whether the newest notification date reported by
 * NotifHistoryInfoProvider is later than the date PropertyUtil holds for that place, and stores
 * that newest date when the place is marked as seen. Both methods read whatever NotifHistoryInfo
 * the application has set, and they share only the per-place date kept through PropertyUtil.
 */
package jp.co.sydatra.base.ebook.view.notification;

import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BadgeManager;

/**
 * Tells whether a badge place has notifications newer than the ones seen there. Each place keeps
 * the received date of the newest notification seen when it was last opened.
 */
public class NotifHistoryInfoHandler {

    /**
     * True when a notification arrived after the one last seen at badgePlace.
     */
    public boolean diffDate(BadgeManager.BadgePlaceType_Notification badgePlace) {
        long latest = NotifHistoryInfoProvider.getNotifHistoryInfo().getLatestReceivedDate();
        // The test is strictly later. With a newest date of 1000 and a stored 900 the result is
        // true; with a stored 1000 it is false. Under the default provider the newest date is 0,
        // so this is false unless the stored value is below 0.
        return latest > PropertyUtil.getLatestNotificationReceivedDate(badgePlace);
    }

    /**
     * Marks the notifications received so far as seen at badgePlace.
     */
    public void setNotifHistoryLatestDate(BadgeManager.BadgePlaceType_Notification badgePlace) {
        // Stores the provider's newest date, not the time of the call, so a notification dated
        // after it still counts as new.
        long latest = NotifHistoryInfoProvider.getNotifHistoryInfo().getLatestReceivedDate();
        PropertyUtil.setLatestNotificationReceivedDate(latest, badgePlace);
    }
}
