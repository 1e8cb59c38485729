/*
 * Runs a whole sync round inside Robolectric: it fakes Wi-Fi, grants the sync broadcast
 * permission, routes bindService to SyncService's binder, and registers a SyncBroadcastReceiver
 * subclass that also records each intent it gets. After a login, starting an activity brings the
 * app to the foreground and sets off the first sync. Later requests go through
 * LocalBroadcastManager with the action "syncrequest". waitForStatus idles the main looper and
 * sleeps while counting recorded intents whose status extra matches; count and last read the same
 * list.
 */
package jp.co.sydatra.base.ebook.hybooksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.net.app.LoginService;

/**
 * Coming to the foreground requests a sync; the stand-in engine runs it for the signed-in account
 * and the sync broadcast reports it finished. A second request within 10 seconds is dropped unless
 * forced.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRequestTest {

    /**
     * Every sync broadcast received, in arrival order; last relies on that order to return the
     * newest match.
     */
    private final List<Intent> mReports = new ArrayList<Intent>();

    @Test
    public void foregroundSyncIsReportedAndRepeatsAreThrottled() throws Exception {
        Application app = Application.getApplication();
        // The host is on Wi-Fi, and hands bindService the service's binder, as Android would.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Grants the app the permission that the sync broadcast define names.
        shadowOf(app).grantPermissions(SyncBroadcastDefineProvider.getDefine().getPermission());
        // The host hands bindService the service's binder, as Android would.
        SyncService service = Robolectric.setupService(SyncService.class);
        // The binder is the one from the service set up on the line above, so binding reaches that
        // same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SyncService.class), service.onBind(new Intent()));
        app.registerReceiver(new SyncBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver's own handling runs first, and only then is the intent recorded.
                super.onReceive(context, intent);
                mReports.add(intent);
            }
        }, new IntentFilter(SyncBroadcastDefineProvider.getDefine().getAction()), Context.RECEIVER_NOT_EXPORTED);
        // The login comes before the activity starts, so an account is already signed in when the
        // foreground sync begins.
        assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));

        // setup takes the activity through resume, which is the foreground event that requests the
        // first sync.
        Robolectric.buildActivity(Activity.class).setup();
        waitForStatus(SyncDef.SYNC_STATUS_FINISHED, 1);
        Intent finished = last(SyncDef.SYNC_STATUS_FINISHED);
        // The foreground sync reports type 15 in its finished broadcast.
        assertEquals(15, finished.getIntExtra("type", 0));
        // It brought the account's held books in.
        assertEquals(SyncDef.SYNC_RESULT_SUCCEEDED, finished.getIntExtra("result", -1));
        // Exactly one start so far; any extra sync would show up here.
        assertEquals(1, count(SyncDef.SYNC_STATUS_START));

        LocalBroadcastManager local = LocalBroadcastManager.getInstance(app);
        // Two type 3 requests close together: only the forced one should run, so starts go from 1
        // to 2 and the newest finish carries type 3.
        local.sendBroadcastSync(new Intent("syncrequest").putExtra("type", 3));
        local.sendBroadcastSync(new Intent("syncrequest").putExtra("type", 3).putExtra("force", true));
        waitForStatus(SyncDef.SYNC_STATUS_FINISHED, 2);
        assertEquals(3, last(SyncDef.SYNC_STATUS_FINISHED).getIntExtra("type", 0));
        assertEquals(2, count(SyncDef.SYNC_STATUS_START));
    }

    private void waitForStatus(int status, int times) throws InterruptedException {
        // Up to 200 rounds of 50 ms; each round idles the main looper so queued broadcasts reach
        // the receiver.
        for (int i = 0; i < 200 && count(status) < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Asserts the exact count, so too many reports fail as well as too few.
        assertEquals(times, count(status));
    }

    private int count(int status) {
        int n = 0;
        for (Intent intent : mReports) {
            if (intent.getIntExtra("status", 0) == status) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the newest matching intent, or null when none matched.
     */
    private Intent last(int status) {
        Intent found = null;
        for (Intent intent : mReports) {
            if (intent.getIntExtra("status", 0) == status) {
                found = intent;
            }
        }
        return found;
    }
}
