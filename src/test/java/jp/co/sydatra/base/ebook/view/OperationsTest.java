/*
 * Three independent checks on app-wide screens in Robolectric. The crash test lets an exception
 * escape a named thread and relies on the app's default handler to write a log file and post a
 * notification, whose content intent is then replayed into StackTraceActivity. The dialog test
 * starts DialogActivity with extras and presses its positive button. The storage test starts
 * MediaUnmountedActivity while unmounted and then broadcasts a mount.
 */
package jp.co.sydatra.base.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;

/**
 * Operations: a crash is logged and notified, its notification shows the stack trace; a server message and a
 * forced update are shown by DialogActivity; the insert-storage screen closes once storage is mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationsTest {

	@Test
	public void crashIsLoggedAndItsNotificationShowsTheStackTrace() throws Exception {
		Context app = Application.getContext();
		Thread crashing = new Thread(() -> {
			// The exception is uncaught, so it goes to the default uncaught-exception handler;
			// join waits until the thread has ended.
			throw new IllegalStateException("broken shelf");
		}, "worker");
		crashing.start();
		crashing.join();
		// The log may be written under either the external or the internal files directory, so
		// either file counts; ".0" is the first log file.
		File log = new File(new File(app.getExternalFilesDir(null), "errorreport"), "stacktrace.log.0.txt");
		File internal = new File(new File(app.getFilesDir(), "errorreport"), "stacktrace.log.0.txt");
		assertTrue(log.exists() || internal.exists());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The crash notification is expected to be the first one posted.
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		// getSavedIntent gives the intent inside the PendingIntent, so the activity starts as a
		// tap on the notification would start it.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		StackTraceActivity shown = Robolectric.buildActivity(StackTraceActivity.class, tap).setup().get();
		// The screen shows the other_error message, the name of the thread that crashed, and a
		// detail that contains the exception text.
		assertEquals(app.getString(R.string.other_error), text(shown, R.id.stack_trace_message));
		assertEquals("worker", text(shown, R.id.stack_trace_thread));
		assertTrue(text(shown, R.id.stack_trace_detail).contains("broken shelf"));
	}

	@Test
	public void forcedUpdateMessageLeadsToTheMarket() {
		// The extras AppControlManager gives a type 3 control.
		Intent intent = new Intent(Application.getContext(), DialogActivity.class)
				.putExtra("market", true).putExtra("dialog_message", "Please update");
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		// Idling lets the dialog fragment attach before the fragment list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The first fragment is expected to be the BaseDialogFragment that holds the dialog.
		AlertDialog dialog = (AlertDialog) ((BaseDialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
		assertEquals("Please update", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens this package's market page and finishes the activity.
		assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void insertStorageScreenClosesWhenStorageIsMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MediaUnmountedActivity activity = Robolectric.buildActivity(MediaUnmountedActivity.class).setup().get();
		// While storage is unmounted the screen stays open.
		assertFalse(activity.isFinishing());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The state is switched to mounted before the broadcast, so the activity sees mounted
		// storage when it handles it; the idle below delivers it.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	private static String text(StackTraceActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
