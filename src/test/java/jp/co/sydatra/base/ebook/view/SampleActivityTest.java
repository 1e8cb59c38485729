/*
 * Drives SampleActivity against a loopback HttpServer under Robolectric. Each test makes the
 * active network report Wi-Fi, then either hands the activity a read-app link intent or lets
 * StoreActivity start it. It then pumps the main looper until the activity starts a viewer intent,
 * answering any registration dialog along the way through viewerAfterYes. The assertions compare
 * the downloaded file's length with the served bytes and read back the library or sample-shelf
 * rows. HyBookDefine.STORE_LINK and the HBNET_DATA property are static and outlive a test, so each
 * test that sets them resets them in a finally block.
 */
package jp.co.sydatra.base.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4ViewerSample;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.view.library.cloud.CloudAndOwnFilesTest;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.ebook.AppStart;

/**
 * A "readon" link as the launcher hands it to SampleActivity: the book is downloaded from the
 * link's host (a loopback server here), registered in the library when the user agrees, and opened in the
 * viewer on its first page.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {

	@Test
	public void readonBookIsDownloadedRegisteredAndOpened() throws Exception {
		// The served bytes are a real EPUB written by CloudAndOwnFilesTest.ownEpub, so the viewer
		// can later lay out its first page; their length is the yardstick for every downloaded
		// copy.
		byte[] book = Files.readAllBytes(CloudAndOwnFilesTest.ownEpub(File.createTempFile("novel", ".epub")).toPath());
		// The context matches every path under /books/, so novel.epub now and story.epub later
		// both get these same bytes.
		HttpServer server = serve("/books/", book);
		// The device is on Wi-Fi.
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		// A fresh NetworkCapabilities has no transports, so Wi-Fi has to be added before it is
		// attached to the network that getActiveNetwork returns.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		// A sample read before lies in the sample shelf.
		ProgramDetail sample = new ProgramDetail();
		// This sample row exists before the download, so the later lookup with the sample flag has
		// two candidate books to tell apart.
		sample.setProgramId("S1");
		sample.setTitle("Sample");
		assertTrue(NativeMethod4ViewerSample.instance.registerSampleData(sample, "/sample_S1.epub", null));
		try {
			String link = "read-app://http/127.0.0.1:" + server.getAddress().getPort() + "/books/novel.epub";
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleActivity.class)
					.putExtra(SampleActivity.EXTRA_URI, link).putExtra(SampleActivity.EXTRA_READON, true);
			// setup() runs create, start and resume, so the download begins before viewerAfterYes
			// starts driving the looper.
			Intent viewer = viewerAfterYes(Robolectric.buildActivity(SampleActivity.class, intent).setup().get());

			assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
			// A missing extra yields the default -1, which the positive check then rejects.
			int bookId = viewer.getIntExtra("bookId", -1);
			assertTrue(bookId > 0);
			// The library row must be found under the exact link string the activity was given.
			assertEquals(bookId, NativeMethod4Library.instance.hasBookWithUrl(link, null));
			// The viewer's database calls with the sample flag find the library's book, not the sample.
			assertEquals(MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_READON.getValue(),
					((Book) NativeMethod4Viewer.instance.getBookInformation(bookId, true, null)).getPurchaseDevice());
			// The viewer's data URI points at the saved file; an equal length shows the whole body
			// was written.
			assertEquals(book.length, new File(viewer.getData().getPath()).length());
			// The viewer it asks for shows the book's first page.
			AppStart.bindableServices(RuntimeEnvironment.getApplication());
			CloudAndOwnFilesTest.firstPage(viewer);

			// In the store setting, the launcher's intent for a link to another book downloads it too and opens it.
			HyBookDefine.STORE_LINK = true;
			// Replacing novel with story names a book not yet in the library, and the /books/
			// context still serves it the same bytes.
			viewer = viewerAfterYes(Robolectric.buildActivity(SampleActivity.class, intent.putExtra(SampleActivity.EXTRA_URI, link.replace("novel", "story"))).setup().get());
			assertEquals(book.length, new File(viewer.getData().getPath()).length());
		} finally {
			// Reset even on failure, because the static flag would otherwise carry over into later
			// tests.
			HyBookDefine.STORE_LINK = false;
			// A delay of 0 closes the server at once instead of waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void bookSentWithoutItsLengthIsDownloadedWhole() throws Exception {
		byte[] book = Files.readAllBytes(CloudAndOwnFilesTest.ownEpub(File.createTempFile("tale", ".epub")).toPath());
		// The server sends the book in chunks and names no length.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/books/", exchange -> {
			// A length of 0 tells this HTTP server to send the body chunked with no
			// Content-Length, so the client only learns the size by reading to the end of the
			// stream.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(book);
			}
		});
		server.start();
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleActivity.class).putExtra(SampleActivity.EXTRA_READON, true)
					.putExtra(SampleActivity.EXTRA_URI, "read-app://http/127.0.0.1:" + server.getAddress().getPort() + "/books/tale.epub");
			Intent viewer = viewerAfterYes(Robolectric.buildActivity(SampleActivity.class, intent).setup().get());
			// An equal length shows the download read until end of stream rather than stopping at
			// some assumed size.
			assertEquals(book.length, new File(viewer.getData().getPath()).length());
		} finally {
			server.stop(0);
		}
	}

	/** A started loopback server that answers requests under path with body. */
	public static HttpServer serve(String path, byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(path, exchange -> {
			// The reply carries Content-Length equal to body.length; an empty body gives 0, which
			// this API treats as a chunked reply rather than a fixed empty one.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The caller owns the started server and stops it in its own finally block.
		return server;
	}

	/** The viewer the activity starts, answering yes to "Register this book in the library?". */
	private static Intent viewerAfterYes(SampleActivity activity) throws InterruptedException {
		Intent viewer = null;
		// Each round advances the looper by 100 ms of virtual time, then sleeps 20 ms so the
		// download thread can run in real time.
		for (long end = System.currentTimeMillis() + 10000; viewer == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			// The latest dialog stays reachable after it is dismissed, so the positive button is
			// pressed only while that dialog is still showing.
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			// getNextStartedActivity removes the intent from the shadow's queue, so a later call
			// sees only newer starts.
			viewer = shadowOf(activity).getNextStartedActivity();
		}
		return viewer;
	}

	@Test
	public void sampleFromTheStoresBookPageIsDownloadedPutOnTheSampleShelfAndOpened() throws Exception {
		// These bytes are not a valid EPUB; this test checks only the saved length and the shelf
		// rows, never page rendering.
		byte[] sample = "sample epub".getBytes("UTF-8");
		// The context matches only the rashomon.epub path prefix, so a request for missing.epub
		// falls outside it and the server answers 404.
		HttpServer server = serve("/samples/rashomon.epub", sample);
		// The catalogue row of the test's own server data names its sample file on the loopback server.
		File data = new File("target/sample-test/hbnet.tsv");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), ("program\tP0000003\tI0000003\t羅生門\tらしょうもん\t芥川龍之介\t青空文庫\tranking\t0\tT0000003\t"
				+ "http://127.0.0.1:" + server.getAddress().getPort() + "/samples/rashomon.epub\n"
				+ "program\tP0000004\tI0000004\t藪の中\tやぶのなか\t芥川龍之介\t青空文庫\tranking\t0\tT0000004\t"
				+ "http://127.0.0.1:" + server.getAddress().getPort() + "/samples/missing.epub\n").getBytes("UTF-8"));
		// The property points the test's server data at this file and is cleared in the finally
		// block.
		System.setProperty("HBNET_DATA", data.getAbsolutePath());
		HyBookDefine.STORE_LINK = true;
		FeatureInfo camera = new FeatureInfo();
		camera.name = PackageManager.FEATURE_CAMERA;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(camera);
		AppStart.bindableServices(RuntimeEnvironment.getApplication());
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		try {
			// The store's book page, asked for the book's sample (as the widget's and links' sample buttons ask).
			Intent page = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
					.putExtra("programId", "P0000003").putExtra(StoreActivity.FLAG_SAMPLE, true);
			// Robolectric only records the activity that StoreActivity starts, so the test takes
			// that intent and builds SampleActivity from it itself.
			StoreActivity store = Robolectric.buildActivity(StoreActivity.class, page).setup().get();
			Intent asked = shadowOf(store).getNextStartedActivity();
			assertEquals(SampleActivity.class.getName(), asked.getComponent().getClassName());
			SampleActivity activity = Robolectric.buildActivity(SampleActivity.class, asked).setup().get();

			// This is the same wait as viewerAfterYes but with no dialog to answer, since the test
			// expects a sample to open without a registration question.
			Intent viewer = null;
			for (long end = System.currentTimeMillis() + 10000; viewer == null && System.currentTimeMillis() < end; ) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				viewer = shadowOf(activity).getNextStartedActivity();
			}

			assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
			assertTrue(viewer.getBooleanExtra("isSample", false));
			assertEquals(sample.length, new File(viewer.getData().getPath()).length());
			// The shelf query takes a range in epoch seconds, here now ± 60; with now at 1000 it
			// is 940 to 1060, which catches a row stamped during this test.
			long now = System.currentTimeMillis() / 1000L;
			Book[] shelf = (Book[]) NativeMethod4ViewerSample.instance.getSampleBookArray(now - 60, now + 60, null);
			assertEquals(1, shelf.length);
			// The shelf's only row must be the very book the viewer opened.
			assertEquals(viewer.getIntExtra("bookId", -1), shelf[0].getBookId());
			// Opened again from the book page, the kept sample keeps its one row on the shelf.
			store = Robolectric.buildActivity(StoreActivity.class, page).setup().get();
			activity = Robolectric.buildActivity(SampleActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
			// The loop condition itself calls getNextStartedActivity and so consumes the intent;
			// the loop only waits for the second open to finish.
			for (long end = System.currentTimeMillis() + 10000; shadowOf(activity).getNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			// The count is still 1 in the same window: downloading the same program again does not
			// add a second shelf row.
			assertEquals(1, ((Book[]) NativeMethod4ViewerSample.instance.getSampleBookArray(now - 60, now + 60, null)).length);

			// A sample whose file the server doesn't have (404): the download's dialog says so.
			store = Robolectric.buildActivity(StoreActivity.class, page.putExtra("programId", "P0000004")).setup().get();
			activity = Robolectric.buildActivity(SampleActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
			TextView message = null;
			// The wait goes on until the dialog's text view both exists and is shown, since the
			// dialog can appear before its message does.
			for (long end = System.currentTimeMillis() + 10000; (message == null || !message.isShown()) && System.currentTimeMillis() < end; ) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_massage);
			}
			// "(hidden)" turns a timed-out wait into a readable mismatch instead of comparing text
			// the user never saw.
			assertEquals(activity.getString(R.string.sample_error), message.isShown() ? message.getText().toString() : "(hidden)");
		} finally {
			System.clearProperty("HBNET_DATA");
			HyBookDefine.STORE_LINK = false;
			server.stop(0);
		}
	}
}
