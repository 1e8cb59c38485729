/*
 * One LoginService instance goes through login steps that depend on each other: a wrong password,
 * a device removed and then refused, a login that registers it, and a removal that the next
 * checkLogin reports. The third login argument decides whether the device is registered: with
 * false the removed device is refused with status 26, and with true the login succeeds. thisDevice
 * lists the account's registered machines and asserts that the current device id is among them
 * before returning it.
 */
package jp.co.sydatra.base.ebook.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.DeviceInfo;

/**
 * Login against the stand-in server (stubs/data/hbnet-catalog.tsv names the account): a wrong
 * password, an unregistered device, a login that registers it, and a device removed from the
 * account, which the next login check reports as status 26.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    private static final String ACCOUNT = "standin@example.com";
    private static final String PASSWORD = "standin-pass";

    @Test
    public void loginChecksPasswordAndDevice() {
        LoginService service = new LoginService();

        // A wrong password returns false with status code 5 and leaves the app logged out.
        assertFalse(service.login(ACCOUNT, "wrong", true, null));
        assertEquals(5, service.getStatusCode());
        assertTrue(AccountUtil.isLoggedout());

        // Logging in with registration first makes sure the device is on the account, so it can
        // then be removed and the next login starts unregistered.
        service.login(ACCOUNT, PASSWORD, true, null);
        service.unregistMachine(thisDevice(service), null);
        // Without registering, the device is refused until it is registered.
        assertFalse(service.login(ACCOUNT, PASSWORD, false, null));
        assertEquals(26, service.getStatusCode());

        assertTrue(service.login(ACCOUNT, PASSWORD, true, null));
        // A successful login stores the member id and the logged-in state.
        assertEquals("M000000001", AccountUtil.getMemberId());
        assertFalse(AccountUtil.isLoggedout());
        // checkLogin gives 1 while the device is registered, and -1 with status 26 once it has
        // been removed.
        assertEquals(1, service.checkLogin(false, null));

        // The device is removed from the account elsewhere: the login check fails with 26.
        assertTrue(service.unregistMachine(thisDevice(service), null));
        assertEquals(-1, service.checkLogin(false, null));
        assertEquals(26, service.getStatusCode());
    }

    private static String thisDevice(LoginService service) {
        List<String> ids = new ArrayList<String>();
        for (RegisteredMachine machine : service.getRegisteredMachines(null)) {
            ids.add(machine.getMachineId());
        }
        // The list of ids is the failure message, so a failure shows which machines were
        // registered.
        assertTrue(ids.toString(), ids.contains(DeviceInfo.getMachineId()));
        return DeviceInfo.getMachineId();
    }
}
