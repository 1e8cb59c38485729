/*
 * Offers NotificationServiceListener with empty bodies for every shown callback, so a caller can
 * override only the notification-service responses it handles. The callbacks cover device
 * registration info, the notification book list, per-book notification settings, and enabling or
 * disabling author and series notifications. Each one carries an error code, an error message and
 * the EventObject of the request.
 */
package jp.co.sydatra.base.ebook.util.simplelistener;

import java.util.EventObject;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBookInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationServiceInformation;
import jp.co.sydatra.base.ebook.net.app.NotificationServiceListener;
import jp.co.sydatra.base.ebook.net.meta.notifications.NetBookNotificationSettings;

/**
 * No state is kept, and no callback does anything until it is overridden.
 */
public class SimpleNotificationServiceListener implements NotificationServiceListener {
    /**
     * Read operations deliver a data object, such as device info, a book list or settings, that an
     * override would inspect together with errorCode.
     */
    @Override
    public void onGetNotificationServiceDeviceInfo(NotificationServiceInformation notificationServiceInformation, int errorCode, String errorMessage, EventObject requestEvent) {
    }

    @Override
    public void onRegistNotificationServiceDeviceInfo(boolean isSuccess, int errorCode, String errorMessage, EventObject requestEvent) {
    }

    @Override
    public void onGetNotificationBookList(NotificationBookInformation notificationBookInformation, int errorCode, String errorMessage, EventObject requestEvent) {
    }

    @Override
    public void onDeleteNotificationBook(boolean isSuccess, int errorCode, String errorMessage, EventObject requestEvent) {
    }

    @Override
    public void onGetBookNotificationSettings(NetBookNotificationSettings netBookNotificationSettings, int errorCode, String errorMessage, EventObject requestEvent) {
    }

    /**
     * Enabling author or series notification reports back the name as a String instead of a
     * success flag.
     */
    @Override
    public void onEnableAuthorNotification(String authorName, int errorCode, String errorMessage, EventObject requestEvent) {
    }

    @Override
    public void onEnableSeriesNotification(String seriesName, int errorCode, String errorMessage, EventObject requestEvent) {
    }

    /**
     * Disabling author or series notification reports only a boolean, unlike the matching enable
     * callbacks.
     */
    @Override
    public void onDisableAuthorNotification(boolean isSuccess, int errorCode, String errorMessage, EventObject requestEvent) {
    }

    @Override
    public void onDisableSeriesNotification(boolean isSuccess, int errorCode, String errorMessage, EventObject requestEvent) {
    }
}
