/*
 * Handles the reply to the id-token request made after a send returned 401. A positive result
 * sends the same event again with a ResendCallback. A negative result or a failure puts the event
 * back in the pending log. Every event field is read from the wrapped SendCallback.
 */
package app.notification;

import lansatra.api.LansaTraApi;

import jp.co.sydatra.lansatra.util.RFResult;

class RetryCallback extends LansaTraApi.RequestCallback {

    final SendCallback sendCallback;

    RetryCallback(SendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    @Override
    public void onSuccess(RFResult result) {
        if (result.isResult()) {
            ResendCallback callback = new ResendCallback(this);
            sendCallback.api.sendEventLog(sendCallback.notificationId, sendCallback.eventId, sendCallback.eventTime, callback);
        } else {
            sendCallback.dataManager.addEventLog(sendCallback.notificationId, sendCallback.eventPostId, sendCallback.eventId, sendCallback.eventTime);
        }
    }

    @Override
    public void onFailure(RFResult result) {
        sendCallback.dataManager.addEventLog(sendCallback.notificationId, sendCallback.eventPostId, sendCallback.eventId, sendCallback.eventTime);
    }
}
