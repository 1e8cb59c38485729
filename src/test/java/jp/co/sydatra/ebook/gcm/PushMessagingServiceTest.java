/*
 * Checks that PushMessagingService posts a notification only when a message's rfid equals one
 * sender ID. It also checks that the notification carries the message's title and that tapping it
 * opens TranslucentDialogActivity with the message's notification_id.
 */
package jp.co.sydatra.ebook.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import jp.co.sydatra.lansatra.view.TranslucentDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessagingServiceTest {

    /**
     * The rfid value the service accepts; any other value posts nothing.
     */
    private static final String PUSH_SDK_ID = "rf_73996004-B3FA-4C99-8D01-A62B9845B530";

    @Test
    public void pushSdkMessageIsPostedAndItsTapOpensTheDetail() {
        // Creates the service and runs its onCreate, as the system would before a message arrives.
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message from another sender is left alone.
        service.onMessageReceived(message("another-sender"));
        // The shadow counts notifications posted so far, so zero means the other sender was
        // ignored.
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(message(PUSH_SDK_ID));
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Volume 2", posted.extras.getString(Notification.EXTRA_TITLE));
        // Reads the intent inside the PendingIntent without sending it.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(TranslucentDialogActivity.class.getName(), tap.getComponent().getClassName());
        // The message's notification_id field arrives as the notificationId extra.
        assertEquals("n1", tap.getStringExtra("notificationId"));
    }

    /** A push with a GIF, which the detail screen shows. */
    private static RemoteMessage message(String rfid) {
        // The fields are placed as a data payload, and the RemoteMessage is built straight from
        // the Bundle, with no delivery through Firebase.
        Bundle data = new Bundle();
        data.putString("rfid", rfid);
        data.putString("notification_id", "n1");
        data.putString("title", "Volume 2");
        data.putString("message", "Out today");
        data.putString("gif_url", "volume2.gif");
        return new RemoteMessage(data);
    }
}
