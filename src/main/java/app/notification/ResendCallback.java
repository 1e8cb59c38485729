/*
 * Handles the reply to the second send of an event, made after a token refresh. A positive result
 * moves the original event map into history. A negative result or a failure writes the event back
 * to the pending log, where a later resendPendingEvents picks it up. All event data is reached
 * through the RetryCallback and its SendCallback.
 */
package app.notification;

import lansatra.api.LansaTraApi;

import jp.co.sydatra.lansatra.util.RFResult;

class ResendCallback extends LansaTraApi.RequestCallback {

    final RetryCallback retryCallback;

    ResendCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }


    @Override
    public void onSuccess(RFResult result) {
        if (result.isResult()) {
            retryCallback.sendCallback.dataManager.addEventLogHistory(retryCallback.sendCallback.event);
        } else {
            retryCallback.sendCallback.dataManager.addEventLog(retryCallback.sendCallback.notificationId, retryCallback.sendCallback.eventPostId, retryCallback.sendCallback.eventId, retryCallback.sendCallback.eventTime);
        }
    }

    @Override
    public void onFailure(RFResult result) {
        retryCallback.sendCallback.dataManager.addEventLog(retryCallback.sendCallback.notificationId, retryCallback.sendCallback.eventPostId, retryCallback.sendCallback.eventId, retryCallback.sendCallback.eventTime);
    }
}
