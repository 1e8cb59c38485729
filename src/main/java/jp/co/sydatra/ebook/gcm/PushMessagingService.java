/*
 * Receives Firebase Cloud Messaging callbacks. onMessageReceived copies the message data and
 * passes it on only when RFSendPushInformation recognises it as its own; other messages are
 * ignored. onNewToken announces the token in an in-process local broadcast and, when a token
 * exists, hands it to LansaTra without waiting for a result.
 */
package jp.co.sydatra.ebook.gcm;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.lansatra.LansaTra;
import jp.co.sydatra.lansatra.LansaTraResultListener;
import jp.co.sydatra.lansatra.RFSendPushInformation;

/**
 * FCMの受信サービス
 *
 * Push SDK messages become notifications through RFSendPushInformation. A new token is passed
 * to the app as the registration broadcast that GCMUtil defines, and to the push SDK.
 */
public class PushMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// setPushData adds to the map, so it gets a copy.
		Map<String, String> data = new HashMap<>(message.getData());
		RFSendPushInformation information = new RFSendPushInformation(getApplicationContext(), R.drawable.ic_notice);
		if (information.isLansaTraNotification(data)) {
			information.setPushData(data);
		}
	}

	@Override
	public void onNewToken(String token) {
		Intent registration = new Intent(GCMUtil.INTENT_GCM_REGISTRATION);
		// The registered flag is false only for a null token, and the id extra is then null as
		// well.
		registration.putExtra(GCMUtil.EXTRA_GCM_REGISTERED, token != null);
		registration.putExtra(GCMUtil.EXTRA_GCM_REGISTRATION_ID, token);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registration);

		if (token != null) {
			// The null listener means the result of the refresh is not observed.
			new LansaTra(getApplicationContext()).tokenRefresh(token, (LansaTraResultListener) null);
		}
	}
}
