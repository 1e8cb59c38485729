/*
 * Runs HttpDownloader as a Robolectric service against a JDK HttpServer on a loopback port, which
 * serves a fixed 50000-byte body only at /book.epub and answers 404 to every other path. setUp
 * fills the body, starts the server and fakes Wi-Fi and free storage before any task is queued.
 * The test then queues two tasks on the same book, one reachable and one not. A listener records
 * start, finish and error callbacks in a shared list, and waitFor polls that list from the test
 * thread because downloads end on other threads. After each task the book's download status is
 * read back from the library database.
 */
package jp.co.sydatra.base.ebook.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;

/**
 * A book's download task in the downloader service against a loopback server: the file that is
 * there arrives whole and the book is marked downloaded; one that is not ends the task, and the
 * book, in error.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Each byte is its index cut to a byte, so the pattern repeats every 256 bytes (index 256
     * holds 0 again); a shifted, dropped or repeated chunk then fails assertArrayEquals.
     */
    private final byte[] mBody = new byte[50000];
    /**
     * Synchronized because the listener may add to it from the downloader's threads while waitFor
     * reads it; its order is the order of the callbacks, which the final string assertion checks.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < mBody.length; i++) {
            mBody[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back later through
        // getAddress().getPort(); a backlog of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/book.epub");
            // A length of -1 tells HttpServer there is no body, so the 404 carries none; the 200
            // declares exactly 50000 bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? mBody.length : -1);
            // Closing the response stream ends the exchange, and it is closed for the 404 too,
            // where nothing is written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(mBody);
                }
            }
        });
        mServer.start();
        // The host is on Wi-Fi and has room on its storage.
        ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The Wi-Fi capabilities are attached to the current active network, which is where a
        // connectivity check on this manager looks.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Registers total, free and available block counts for the storage directory, so a
        // free-space check there does not stop the download.
        ShadowStatFs.registerStats(DirectoryUtil.getStorageDir(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        // Stops with no delay, so the port and the handler thread are released before the next
        // test.
        mServer.stop(0);
    }

    @Test
    public void bookTaskCompletesOrEndsInError() throws Exception {
        // setupService takes the service through onCreate, so tasks can be put on it directly
        // without binding.
        HttpDownloader downloader = Robolectric.setupService(HttpDownloader.class);
        // Only start, finish and error are recorded; recording any other callback would change the
        // exact sequence asserted at the end.
        downloader.addDownloaderListener(new HttpDownloaderListener() {
            public void startDownload(DownloadTask task, DownloaderEvent event) { mEvents.add("start"); }
            public void downloading(DownloadTask task, DownloaderEvent event) { }
            public void finishDownload(DownloadTask task, DownloaderEvent event) { mEvents.add("finish"); }
            public void errorDownload(DownloadTask task, DownloaderEvent event) { mEvents.add("error"); }
            public void addDownloadTask(DownloadTask task, DownloaderEvent event) { }
            public void cancelDownload(DownloadTask task, DownloaderEvent event) { }
        });
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        int bookId = registerBook(base + "book.epub");
        int attributeId = NativeMethod4Common.instance.getAttributeId(bookId, null);
        // Tasks are queued for the current account, as the download manager does.
        String member = AccountUtil.getMemberId() == null ? "" : AccountUtil.getMemberId();

        File file = new File(mFolder.getRoot(), "book.epub");
        // The file lands in the temporary folder; waitFor blocks until the finish callback, so the
        // second task is queued only after the first has ended.
        downloader.putTask(base + "book.epub", file.getPath(), HttpDownloader.DL_TYPE_MAIN, bookId, attributeId,
                false, null, member, false);
        waitFor("finish");
        assertArrayEquals(mBody, Files.readAllBytes(file.toPath()));
        assertEquals(MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue(), downloadStatus(bookId));

        // Same book and attribute id, but a path the server answers with 404, so the book's status
        // should move from completed to error.
        downloader.putTask(base + "missing.epub", new File(mFolder.getRoot(), "missing.epub").getPath(),
                HttpDownloader.DL_TYPE_MAIN, bookId, attributeId, false, null, member, false);
        waitFor("error");
        // One start per task and no error after the first one; an extra callback of these three
        // kinds would fail here.
        assertEquals("[start, finish, start, error]", mEvents.toString());
        assertEquals(MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR.getValue(), downloadStatus(bookId));
    }

    /**
     * Builds the smallest program the library accepts for a download: one item with one file whose
     * only URL is the given one, registered through the common wrapper, returning the new book id.
     */
    private static int registerBook(String url) {
        ProgramDetail pd = new ProgramDetail();
        pd.setProgramId("P-download");
        pd.setTitle("Download");
        ItemDetail item = new ItemDetail();
        item.setItemId("I-download");
        FileInformation info = new FileInformation();
        info.setUrlArray(new String[]{url});
        item.setFileArray(new FileInformation[]{info});
        pd.setItemDetailArray(new ItemDetail[]{item});
        return NativeMethod4Common.instance.registProgramAndGetBookId(pd, null);
    }

    private static int downloadStatus(int bookId) {
        return ((Book) NativeMethod4Library.instance.getBookInformation(bookId, null)).getDownloadStatus();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds; on timeout it compares the name with the
     * recorded list, so the failure message shows which events did arrive.
     */
    private void waitFor(String name) throws InterruptedException {
        for (int i = 0; i < 200 && !mEvents.contains(name); i++) {
            Thread.sleep(50);
        }
        assertEquals(name, mEvents.contains(name) ? name : mEvents.toString());
    }
}
