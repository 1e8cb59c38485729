package jp.co.sydatra.base.ebook.net.app;

import java.util.EventListener;
import java.util.EventObject;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBookInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationServiceInformation;
import jp.co.sydatra.base.ebook.net.meta.notifications.NetBookNotificationSettings;

/**
 * Receives the asynchronous results of NotificationService, one callback per public method. Status
 * and message come from the native result. NotificationService passes null for eventObject in
 * every callback, so implementations should not rely on it.
 */
public interface NotificationServiceListener extends EventListener {

    /**
     * @param notificationServiceInformation
     * @param status
     * @param message
     */
    public void onGetNotificationServiceDeviceInfo(final NotificationServiceInformation notificationServiceInformation,
            final int status, final String message, final EventObject eventObject);

    /**
     * @param result
     * @param status
     * @param message
     */
    public void onRegistNotificationServiceDeviceInfo(final boolean result, final int status, final String message,
            final EventObject eventObject);

    /**
     * @param notificationBookInformation
     * @param status
     * @param message
     */
    public void onGetNotificationBookList(final NotificationBookInformation notificationBookInformation, final int status,
            final String message, final EventObject eventObject);

    /**
     * @param result
     * @param status
     * @param message
     */
    public void onDeleteNotificationBook(final boolean result, final int status, final String message, final EventObject eventObject);

    /**
     * @param bookNotificationSettings
     * @param status
     * @param message
     */
    public void onGetBookNotificationSettings(final NetBookNotificationSettings bookNotificationSettings, final int status,
            final String message, final EventObject eventObject);

    /**
     * @param returnCode
     * @param status
     * @param message
     */
    public void onEnableAuthorNotification(final String returnCode, final int status, final String message,
            final EventObject eventObject);

    /**
     * @param result
     * @param status
     * @param message
     */
    public void onDisableAuthorNotification(final boolean result, final int status, final String message, final EventObject eventObject);

    /**
     * @param returnCode
     * @param status
     * @param message
     */
    public void onEnableSeriesNotification(final String returnCode, final int status, final String message,
            final EventObject eventObject);

    /**
     * @param result
     * @param status
     * @param message
     */
    public void onDisableSeriesNotification(final boolean result, final int status, final String message,
            final EventObject eventObject);
}
