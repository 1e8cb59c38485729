package jp.co.sydatra.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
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

	private HttpServer mServer;

	@After
	public void stop() {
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
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/prein.xml", exchange -> {
			exchange.sendResponseHeaders(200, bibliography.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bibliography);
			}
		});
		mServer.start();
		HyBookDefine.PREIN_BIBLIOGRAPHY_URL = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/prein.xml";
		ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

		assertEquals(1, shownBookCount(AppStart.walk(new File("target/root-steps-test/prein"))));
	}

	@Test
	public void startAfterAnUpgradeUpdatesTheDatabaseAndRecordsTheVersion() throws Exception {
		CustomUpdater updater = new CustomUpdater();
		updater.setPreinstalledVersion("3.14.0");
		assertEquals(0, shownBookCount(AppStart.walk(new File("target/root-steps-test/upgrade"))));
		assertEquals(Application.getVersion(), updater.getPreinstalledVersion());
	}

	private static int shownBookCount(List<Activity> reached) {
		LibraryActivity library = (LibraryActivity) reached.get(reached.size() - 1);
		AccountJobsTest.leaveBus(library);
		return ((LibraryBaseShelfFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame))
				.getBookShelf().getBookShelf().getBookCount();
	}
}
