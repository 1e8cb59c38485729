/*
 * Checks LoginService and HBLoginSequencer against the login server that these tests reach with
 * the account below. The first test runs one session through a refused password, a refused
 * unregistered device, a login that registers the device, and a login check after the device is
 * unregistered. It reads each outcome from getStatusCode, checkLogin and AccountUtil. The second
 * test signs in, asks the sequencer to log in with an assertion code and drains the background
 * tasks it queued. It then checks that the listener heard only the refusal and that the signed-in
 * member stayed.
 */
package jp.co.sydatra.base.ebook.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.DeviceInfo;

/**
 * Login against the stand-in server (stubs/data/hbnet-catalog.tsv names the account): a wrong
 * password, an unregistered device, a login that registers it, and a device removed from the
 * account, which the next login check reports as status 26; an assertion code the server refuses
 * leaves the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    /**
     * The account the server knows; both tests sign in with it.
     */
    private static final String ACCOUNT = "standin@example.com";
    private static final String PASSWORD = "standin-pass";

    @Test
    public void loginChecksPasswordAndDevice() {
        LoginService service = new LoginService();

        // A wrong password fails with status 5 and leaves the app logged out.
        assertFalse(service.login(ACCOUNT, "wrong", true, null));
        assertEquals(5, service.getStatusCode());
        assertTrue(AccountUtil.isLoggedout());

        // Its result is not checked: this sign-in lets thisDevice list the registered machines, so
        // that this device can be unregistered before the next login.
        service.login(ACCOUNT, PASSWORD, true, null);
        service.unregistMachine(thisDevice(service), null);
        // Without registering, the device is refused until it is registered.
        assertFalse(service.login(ACCOUNT, PASSWORD, false, null));
        assertEquals(26, service.getStatusCode());

        // With true as the third argument the login registers the device and succeeds, where the
        // call with false above was refused.
        assertTrue(service.login(ACCOUNT, PASSWORD, true, null));
        assertEquals("M000000001", AccountUtil.getMemberId());
        assertFalse(AccountUtil.isLoggedout());
        // checkLogin returns 1 while the device is registered; once it is unregistered, the check
        // returns -1 with status 26.
        assertEquals(1, service.checkLogin(false, null));

        // The device is removed from the account elsewhere: the login check fails with 26.
        assertTrue(service.unregistMachine(thisDevice(service), null));
        assertEquals(-1, service.checkLogin(false, null));
        assertEquals(26, service.getStatusCode());
    }

    @Test
    public void refusedAssertionCodeKeepsTheSignedInAccount() throws InterruptedException {
        assertTrue(new LoginService().login(ACCOUNT, PASSWORD, true, null));
        // Records the listener calls in order; the assertion wants exactly one entry.
        final List<String> told = new ArrayList<String>();
        HBLoginSequencer sequencer = new HBLoginSequencer();
        sequencer.setListener(new HBLoginSequencerListener() {
            public void onStartLogin(EventObject e) {
            }

            public void onLoginDummyAccount(boolean result, boolean needMoveBook, int statusCode, String message, EventObject e) {
                told.add("login");
            }

            public void onLogout(boolean result, EventObject e) {
                told.add("logout");
            }

            public void onRegistProgram(boolean result, EventObject e) {
                told.add("regist");
            }

            public void onGetDummyAccount(boolean result, int statusCode, String message, EventObject e) {
                told.add(result ? "dummy" : "dummy refused");
            }
        });

        // The stand-in server issues no guest accounts.
        sequencer.loginWithAssertionCode("code");
        // Drained twice, so that work queued while the first round's results ran is also finished
        // before the checks.
        finishSequencerTasks();
        finishSequencerTasks();

        assertEquals(Collections.singletonList("dummy refused"), told);
        // The member id from the first sign-in survives the refused assertion-code login.
        assertEquals("M000000001", AccountUtil.getMemberId());
        assertFalse(AccountUtil.isLoggedout());
    }

    /** Runs the sequencer's queued tasks and their results on the main looper. */
    private static void finishSequencerTasks() throws InterruptedException {
        // onPostExecute runs on the main looper, so done is set only while that looper is idled;
        // the loop gives up after 250 × 20 ms.
        final boolean[] done = new boolean[1];
        // An empty marker task on the General executor; its completion is taken as the point where
        // the sequencer's earlier tasks are done.
        new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.executeParallel();
        for (int i = 0; i < 250 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    /**
     * Needs a signed-in service; fails, with the listed ids as the message, when this device's id
     * is not registered.
     */
    private static String thisDevice(LoginService service) {
        List<String> ids = new ArrayList<String>();
        for (RegisteredMachine machine : service.getRegisteredMachines(null)) {
            ids.add(machine.getMachineId());
        }
        assertTrue(ids.toString(), ids.contains(DeviceInfo.getMachineId()));
        return DeviceInfo.getMachineId();
    }
}
