/*
 * Posts one push straight to PushMessagingService, walks the app's start to the library, and
 * follows the history path through its views: the left-menu entry, the first row of the history
 * list, and the detail that row starts. The row's start is caught as an intent on the
 * application's shadow. That intent is then built as its own activity, so the detail screen is
 * checked apart from the library.
 */
package jp.co.sydatra.ebook.view.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.view.AccountJobsTest;
import jp.co.sydatra.ebook.gcm.PushMessagingService;
import jp.co.sydatra.lansatra.view.TranslucentDialogActivity;

/**
 * A received push is kept in the history: the library's left menu opens the history sheet, which lists it,
 * and a tap on it shows its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryTest {

	@After
	public void storeLinkOff() {
		// STORE_LINK is static, so it is reset after the test or it would stay on for later tests.
		HyBookDefine.STORE_LINK = false;
	}

	@Test
	public void historySheetListsAReceivedPushAndItsTapShowsIt() throws Exception {
		// The history entry is in the menu of a build with the store, as config.xml would set it.
		HyBookDefine.STORE_LINK = true;
		Bundle data = new Bundle();
		data.putString("rfid", "rf_73996004-B3FA-4C99-8D01-A62B9845B530");
		data.putString("notification_id", "n7");
		data.putString("title", "Volume 3");
		data.putString("message", "Out today");
		// setupService creates the service. onMessageReceived is then called directly with a
		// RemoteMessage built from the data bundle, in place of a delivered message.
		Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));

		List<Activity> reached = AppStart.walk(new File("target/notification-history-test"));
		Activity library = reached.get(reached.size() - 1);
		RecyclerView menu = library.findViewById(R.id.base_left_menu_recyclerview);
		// Position 1 is taken to be the history entry of the menu that is built with STORE_LINK
		// on.
		menu.findViewHolderForAdapterPosition(1).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		RecyclerView history = library.findViewById(jp.co.sydatra.ebook.R.id.btm_notification_history);
		// The list is measured and laid out by hand so that its rows get bound. Before layout,
		// findViewHolderForAdapterPosition gives null.
		history.measure(1000, 2000);
		history.layout(0, 0, 1000, 2000);
		assertEquals(1, history.getAdapter().getItemCount());
		RecyclerView.ViewHolder row = history.findViewHolderForAdapterPosition(0);
		assertEquals("Volume 3", ((TextView) row.itemView.findViewById(jp.co.sydatra.ebook.R.id.notification_list_item_title)).getText().toString());
		// A push without video shows no play mark.
		assertEquals(android.view.View.GONE, row.itemView.findViewById(jp.co.sydatra.ebook.R.id.notification_list_item_play).getVisibility());
		row.itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent shown = shadowOf(library.getApplication()).getNextStartedActivity();
		assertEquals(TranslucentDialogActivity.class.getName(), shown.getComponent().getClassName());
		// The push's notification_id reaches the detail intent as its notificationId extra.
		assertEquals("n7", shown.getStringExtra("notificationId"));
		TranslucentDialogActivity detail = Robolectric.buildActivity(TranslucentDialogActivity.class, shown).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Out today", ((TextView) detail.findViewById(jp.co.sydatra.ebook.R.id.viewer_appendix_section_next_explain)).getText().toString());
		AccountJobsTest.leaveBus(library);
	}
}
