package jp.co.sydatra.base.ebook.view.library.appbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastDefineProvider;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.view.AccountJobsTest;

/**
 * The library's sync button starts a sync of the signed-in account; once it is done the button is idle again.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {

	@Test
	public void syncButtonSyncsAndComesBackIdle() throws Exception {
		Application app = Application.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		shadowOf(app).grantPermissions(SyncBroadcastDefineProvider.getDefine().getPermission());
		List<Activity> reached = AppStart.walk(new File("target/manual-sync-test"));
		Activity library = reached.get(reached.size() - 1);
		assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));
		for (int i = 0; i < 100 && app.isSyncExecuting(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		View button = library.findViewById(R.id.library_button_sync_dl);
		button.performClick();
		assertEquals(Integer.valueOf(1), button.getTag());
		for (int i = 0; i < 100 && (app.isSyncExecuting() || !Integer.valueOf(0).equals(button.getTag())); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(Integer.valueOf(0), button.getTag());
		AccountJobsTest.leaveBus(library);
	}
}
