/*
 * Drives the app's start with AppStart.walk, which returns the activities reached in order, and
 * inspects where the start ends. The bibliography and upgrade tests count the books of the library
 * that ends the walk. The app-control tests write a tab-separated server data file, point
 * HBNET_DATA at it, sign in, walk the start, and act on the dialog of the DialogActivity that was
 * reached. The bibliography URL, HBNET_DATA and the local receivers are static across the JVM, so
 * each is reset around its use.
 */
package jp.co.sydatra.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.DialogActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.util.CustomUpdater;

/**
 * The start's own steps before the library: an online first start registers the pre-installed books of the
 * bibliography that config.xml names (the test serves it on loopback); a start after an upgrade brings the
 * database up to date and records the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class RootStartStepsTest {

	/**
	 * Only the bibliography test starts a server, so the field stays null in the other tests and
	 * stop checks for that.
	 */
	private HttpServer mServer;

	@After
	public void stop() {
		// Cleared after each test so that a later start does not fetch from this test's stopped
		// server.
		HyBookDefine.PREIN_BIBLIOGRAPHY_URL = null;
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	@Test
	public void onlineFirstStartRegistersThePreinstalledBooks() throws Exception {
		byte[] bibliography = ("<prein><content><contentId>PREIN-1</contentId><title>Welcome</title>"
				+ "<titleKana>welcome</titleKana><pubdate>2020-01-01</pubdate><description>Guide</description>"
				+ "<authors><author><name>Staff</name><kana>staff</kana></author></authors>"
				+ "<publisher><name>House</name><kana>house</kana></publisher><genre><name>Guide</name><kana>guide</kana></genre>"
				+ "</content></prein>").getBytes("UTF-8");
		// Port 0 lets the system pick a free port on loopback. The URL below reads back the port
		// that was actually bound.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/prein.xml", exchange -> {
			exchange.sendResponseHeaders(200, bibliography.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bibliography);
			}
		});
		mServer.start();
		HyBookDefine.PREIN_BIBLIOGRAPHY_URL = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/prein.xml";
		// Marks the active network as Wi-Fi so that this first start runs online and fetches the
		// bibliography.
		ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

		// One book is expected, because the served bibliography holds a single content element.
		assertEquals(1, shownBookCount(AppStart.walk(new File("target/root-steps-test/prein"))));
	}

	@Test
	public void startAfterAnUpgradeUpdatesTheDatabaseAndRecordsTheVersion() throws Exception {
		CustomUpdater updater = new CustomUpdater();
		// Stores a pre-installed version that differs from the running one, so the walk takes the
		// upgrade path. After the walk the stored value must equal Application.getVersion().
		updater.setPreinstalledVersion("3.14.0");
		assertEquals(0, shownBookCount(AppStart.walk(new File("target/root-steps-test/upgrade"))));
		assertEquals(Application.getVersion(), updater.getPreinstalledVersion());
	}

	@Test
	public void aServerMessageReachesTheUserAtStart() throws Exception {
		// The second argument names both the data file and the walk directory, so each app-control
		// test keeps its own.
		DialogActivity shown = startWithAppControl("appcontrol\tAC-1\t1\tall\t\t\t\t\tメンテナンスのお知らせ", "message");
		assertEquals("メンテナンスのお知らせ", dialogMessage(shown));
		clickOk(shown);
		assertTrue(shown.isFinishing());
	}

	@Test
	public void aForcedUpdateAtStartLeadsToTheMarket() throws Exception {
		// Only this OS and app version are asked to update; a row for another OS is left out.
		DialogActivity shown = startWithAppControl("appcontrol\tAC-2\t3\tandroid\t\t\t0.0\t999.0\t新しい版に更新してください\n"
				+ "appcontrol\tAC-3\t1\tios\t\t\t\t\tiOS only", "update");
		assertEquals("新しい版に更新してください", dialogMessage(shown));
		clickOk(shown);
		Intent market = shadowOf(shown).getNextStartedActivity();
		assertEquals("market://details?id=" + shown.getPackageName(), market.getDataString());
	}

	/** A start of a signed-in user whose server data (the test's own file) holds these app-control rows. */
	private static DialogActivity startWithAppControl(String rows, String run) throws Exception {
		File data = new File("target/root-steps-test/" + run + "-hbnet.tsv");
		data.getParentFile().mkdirs();
		// The account row comes first and holds the credentials that the login below uses. The
		// given rows follow, and a newline ends the last one.
		Files.write(data.toPath(), ("account\tstandin@example.com\tstandin-pass\tM000000001\t3\n" + rows + "\n").getBytes("UTF-8"));
		System.setProperty("HBNET_DATA", data.getAbsolutePath());
		try {
			AccountJobsTest.online();
			leaveStaleReceivers();
			AppStart.bindableServices(Application.getApplication());
			// The login must succeed before the walk, so that the start is that of a signed-in
			// user.
			assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));
			DialogActivity shown = null;
			List<Activity> reached = AppStart.walk(new File("target/root-steps-test/" + run));
			// Any library reached is taken off the bus with AccountJobsTest.leaveBus. When several
			// DialogActivities are reached, the last one is kept.
			for (Activity a : reached) {
				if (a instanceof LibraryActivity) {
					AccountJobsTest.leaveBus(a);
				} else if (a instanceof DialogActivity) {
					shown = (DialogActivity) a;
				}
			}
			// The failure message lists the reached activities, which shows where the start went
			// when no dialog appeared.
			assertTrue(reached.toString(), shown != null);
			return shown;
		} finally {
			// Cleared in finally so that the property never reaches a later test, even when an
			// assertion above fails.
			System.clearProperty("HBNET_DATA");
		}
	}

	/** The local receivers that activities of earlier tests in this JVM left registered leave, as those activities' destruction would make them. */
	@SuppressWarnings("unchecked")
	private static void leaveStaleReceivers() throws Exception {
		LocalBroadcastManager local = LocalBroadcastManager.getInstance(Application.getContext());
		// The private mReceivers map is read by reflection, so this step depends on that field's
		// name in LocalBroadcastManager.
		Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		receivers.setAccessible(true);
		// The keys are copied first because unregisterReceiver removes entries from this same map,
		// which would break iteration over its live key set.
		for (BroadcastReceiver r : new ArrayList<>(((Map<BroadcastReceiver, ?>) receivers.get(local)).keySet())) {
			// Only receivers declared inside an Activity class are removed. Top-level receiver
			// classes have no enclosing class and stay registered.
			Class<?> owner = r.getClass().getEnclosingClass();
			if (owner != null && Activity.class.isAssignableFrom(owner)) {
				local.unregisterReceiver(r);
			}
		}
	}

	private static AlertDialog dialog(DialogActivity shown) {
		for (Fragment f : shown.getSupportFragmentManager().getFragments()) {
			// The first DialogFragment whose dialog is an AlertDialog wins. When there is none, an
			// AssertionError is thrown instead of returning null.
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog) {
				return (AlertDialog) ((DialogFragment) f).getDialog();
			}
		}
		throw new AssertionError("no dialog");
	}

	private static String dialogMessage(DialogActivity shown) {
		return ((TextView) dialog(shown).findViewById(android.R.id.message)).getText().toString();
	}

	private static void clickOk(DialogActivity shown) {
		dialog(shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountJobsTest.idle(2);
	}

	private static int shownBookCount(List<Activity> reached) {
		// The walk must end at a LibraryActivity. Anything else fails here with a
		// ClassCastException.
		LibraryActivity library = (LibraryActivity) reached.get(reached.size() - 1);
		AccountJobsTest.leaveBus(library);
		return ((LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame))
				.getBookShelf().getBookShelf().getBookCount();
	}
}
