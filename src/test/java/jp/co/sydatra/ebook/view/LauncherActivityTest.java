/*
 * Each test builds LauncherActivity through Robolectric with one kind of starting intent and
 * checks the one activity it starts. The plain, click-action and payload cases share route, which
 * requires the launcher to be finishing once setup returns and hands back the intent it started,
 * or null when it started none. The notification case cannot use route, because its browser start
 * comes later from a background task. It instead polls the started activities until one appears or
 * five seconds pass.
 */
package jp.co.sydatra.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.lansatra.action.RFActionParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Routing of each kind of launch to the activity it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void plainLaunchStartsRoot() {
        Intent started = route(new Intent(Intent.ACTION_MAIN));
        assertEquals(RootActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void reservedBookClickActionOpensReservations() {
        Intent started = route(new Intent().putExtra("click_action", "RESERVED_BOOK"));
        assertEquals(LibraryActivity.class.getName(), started.getComponent().getClassName());
        // The extra defaults to false here, so the check fails when the started intent lacks it.
        assertTrue(started.getBooleanExtra("reservation", false));
    }

    @Test
    public void pushLinkToAPageTheAppDoesNotKnowStartsRoot() {
        Intent started = route(new Intent().putExtra("payload", "{\"click_action\":\"kinoppy://newpage\"}"));
        assertEquals(RootActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void notificationTapOpensItsUrl() throws InterruptedException {
        // The intent a posted push carries: its id and its click action.
        Intent tap = new Intent()
                .putExtra("notificationId", "n1")
                .putExtra(RFActionParser.RFItemKey.ExtendedProperty.getString(), "https://example.com/sale");
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(LauncherActivity.class, tap).setup().get());
        // The browser is opened from a background task.
        long end = System.currentTimeMillis() + 5000;
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity below.
        // Idling the main looper runs whatever the background task posted back to it, and the
        // short sleep gives that task time between checks.
        while (launcher.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent started = launcher.getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/sale"), started.getData());
    }

    private static Intent route(Intent intent) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }
}
