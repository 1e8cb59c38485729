package jp.co.sydatra.base.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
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

import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4ViewerSample;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.view.library.cloud.CloudAndOwnFilesTest;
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
		byte[] book = Files.readAllBytes(CloudAndOwnFilesTest.ownEpub(File.createTempFile("novel", ".epub")).toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/books/novel.epub", exchange -> {
			exchange.sendResponseHeaders(200, book.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(book);
			}
		});
		server.start();
		// The device is on Wi-Fi.
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		// A sample read before lies in the sample shelf.
		ProgramDetail sample = new ProgramDetail();
		sample.setProgramId("S1");
		sample.setTitle("Sample");
		assertTrue(NativeMethod4ViewerSample.instance.registerSampleData(sample, "/sample_S1.epub", null));
		try {
			String link = "read-app://http/127.0.0.1:" + server.getAddress().getPort() + "/books/novel.epub";
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleActivity.class)
					.putExtra(SampleActivity.EXTRA_URI, link).putExtra(SampleActivity.EXTRA_READON, true);
			SampleActivity activity = Robolectric.buildActivity(SampleActivity.class, intent).setup().get();

			Intent viewer = null;
			for (long end = System.currentTimeMillis() + 10000; viewer == null && System.currentTimeMillis() < end; ) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
					// "Register this book in the library?" - yes
					((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}
				viewer = shadowOf(activity).getNextStartedActivity();
			}

			assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
			int bookId = viewer.getIntExtra("bookId", -1);
			assertTrue(bookId > 0);
			assertEquals(bookId, NativeMethod4Library.instance.hasBookWithUrl(link, null));
			// The viewer's database calls with the sample flag find the library's book, not the sample.
			assertEquals(MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_READON.getValue(),
					((Book) NativeMethod4Viewer.instance.getBookInformation(bookId, true, null)).getPurchaseDevice());
			assertEquals(book.length, new File(viewer.getData().getPath()).length());
			// The viewer it asks for shows the book's first page.
			AppStart.bindableServices(RuntimeEnvironment.getApplication());
			CloudAndOwnFilesTest.firstPage(viewer);
		} finally {
			server.stop(0);
		}
	}
}
