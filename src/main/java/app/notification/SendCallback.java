/*
 * Holds one pending event and the objects needed to act on the result of sending it. A positive
 * result stores the raw event map in history, and a negative result puts the event back in the
 * pending log. On failure, error code 401 starts a token refresh through RetryCallback, which
 * later sends the event again. Any other error code puts the event back in the log.
 */
package app.notification;

import lansatra.api.LansaTraApi;
import lansatra.api.ApiDataManager;

import java.util.Map;

import jp.co.sydatra.lansatra.util.RFResult;

class SendCallback extends LansaTraApi.RequestCallback {

    final ApiDataManager dataManager;
    /**
     * The raw map read from the pending log; it goes into history unchanged, while the separate
     * fields are used to re-queue the event.
     */
    final Map event;
    final String notificationId;
    final String eventPostId;
    final String eventId;
    final Long eventTime;
    final LansaTraApi api;

    SendCallback(
            ApiDataManager dataManager,
            Map event,
            String notificationId,
            String eventPostId,
            String eventId,
            Long eventTime,
            LansaTraApi api
    ) {
        this.dataManager = dataManager;
        this.event = event;
        this.notificationId = notificationId;
        this.eventPostId = eventPostId;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.api = api;
    }

    @Override
    public void onSuccess(RFResult result) {
        if (result.isResult()) {
            dataManager.addEventLogHistory(event);
        } else {
            dataManager.addEventLog(notificationId, eventPostId, eventId, eventTime);
        }
    }

    @Override
    public void onFailure(RFResult result) {
        int code = result.getErrorCode();
        if (code == 401) {
            // Unauthorized: refresh the token, then send the event again
            RetryCallback callback = new RetryCallback(this);
            api.requestIdToken(callback);
        } else {
            dataManager.addEventLog(notificationId, eventPostId, eventId, eventTime);
        }
    }
}
