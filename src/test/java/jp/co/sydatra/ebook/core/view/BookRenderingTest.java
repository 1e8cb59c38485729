/*
 * Builds book archives in a temporary folder, wraps them in an in-memory HBReader and opens them
 * with RendererManager. The manager's callback records events in mEvents, and open() waits for the
 * first event to be the parse notice. Rendering is asynchronous: render() requests a page, and
 * await() idles the main looper until the bitmap arrives or 10 s pass. Static helpers build PNGs
 * and the HyC tag/record binary structures. tearDown disposes the manager before shutting
 * HBCoreUtil down.
 */
package jp.co.sydatra.ebook.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.reader.HBBookFile;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.view.spread.SpreadAdapter;

/**
 * Opens a book zip made here through RendererManager, as the page view does (RendererFactory picks
 * the renderer), lays it out and renders its pages into bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
public class BookRenderingTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Created in each test by open() or directly; tearDown checks for null in case a test made
	 * none.
	 */
	private RendererManager mManager;
	/**
	 * Callback events in arrival order: the string "parsed" or a RendererException.
	 */
	private final List<Object> mEvents = new ArrayList<Object>();

	@Before
	public void setUp() {
		HBCoreUtil.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		if (mManager != null) {
			mManager.dispose();
		}
		HBCoreUtil.shutdown();
	}

	@Test
	public void imageBookSplitsLandscapeImageIntoTwoPagesInBindingOrder() throws Exception {
		// The second image, 120x90, is wider than the 60x90 pages, so it is split into two pages:
		// 1 + 2 = 3 pages.
		File zip = zip("image.zip", "001.png", png(60, 90, Color.RED, Color.RED),
				"002.png", png(120, 90, Color.BLUE, Color.GREEN));
		open(zip, 1);

		assertEquals(3, mManager.getMaxPage());
		assertEquals(Color.RED, centerPixel(render(0)));
		// Left binding: the left half of the spread image comes first.
		assertEquals(Color.BLUE, centerPixel(render(1)));
		assertEquals(Color.GREEN, centerPixel(render(2)));
	}

	@Test
	public void imagePageNarrowerThanTheBookIsDrawnWithWhiteMargins() throws Exception {
		// The 30 px image is narrower than the 60 px page. The centre shows the image, while the
		// edge pixel (1, 45) stays white margin.
		open(zip("image.zip", "001.png", png(60, 90, Color.RED, Color.RED), "002.png", png(30, 90, Color.BLUE, Color.BLUE)), 1);

		Bitmap page = render(1);
		assertEquals(Color.BLUE, centerPixel(page));
		assertEquals(Color.WHITE, page.getPixel(1, 45));
	}

	@Test
	public void hycBookRendersPagesAndPairsSpreadRightToLeft() throws Exception {
		// The file names inside these records (book.idt, p1.pgd, p2.pgd) are entries of the zip
		// below, so renaming one means renaming the other too.
		byte[] ctd = tagData("SDCOMIC", rec(1, "001"), rec(8, "book.idt"), rec(12, "HyC"),
				rec(6, (short) 1), rec(7, (short) 1, "ep1", ""));
		// One episode, binding right (0): a single page, then a two-page spread.
		byte[] idt = tagData("SDCINDX", rec(1, (short) 1), rec(2, (short) 0),
				rec(3, (short) 2, (short) 0, (short) 0,
						(short) 0, (short) 0, "p1.pgd", 0, 0, "", 0, 0,
						(short) 1, (short) 0, "p2.pgd", 0, 0, "", 0, 0));
		File zip = zip("hyc.zip", "book.ctd", ctd, "book.idt", idt,
				"p1.pgd", pgd("a.png", 60, 90), "p2.pgd", pgd("b.png", 120, 90),
				"a.png", png(60, 90, Color.RED, Color.RED), "b.png", png(120, 90, Color.BLUE, Color.GREEN));
		// Binding 2 gives right-to-left order, as the assertions below show.
		open(zip, 2);

		// As with plain images, the 120x90 page splits in two: 1 + 2 = 3 pages.
		assertEquals(3, mManager.getMaxPage());
		assertEquals(Color.RED, centerPixel(render(0)));
		// Right binding: the right half of the spread image comes first.
		assertEquals(Color.GREEN, centerPixel(render(1)));
		assertEquals(Color.BLUE, centerPixel(render(2)));

		// Pages 1 and 2 form one spread, and right binding puts it before page 0's.
		SpreadAdapter adapter = new SpreadAdapter(mManager);
		HBBookForm form = new HBBookForm();
		adapter.setBookForm(form);
		// A 60x90 screen; adapter index 0 is the spread of pages 1 and 2, and index 1 is page 0.
		adapter.setScreenRect(new RectF(0, 0, 60, 90));
		adapter.reload();
		assertEquals(2, adapter.getCount());
		assertEquals(0, adapter.getIndexForPageIndex(1));
		assertEquals(0, adapter.getIndexForPageIndex(2));
		assertEquals(1, adapter.getIndexForPageIndex(0));
	}

	@Test
	public void bookWithoutKnownEntriesReportsRendererError() throws Exception {
		// The only entry has an unknown name, so no renderer fits, and the callback gets a
		// RendererException instead of the parse notice. No book form is set first.
		mManager = new RendererManager(new ZipBookReader(zip("none.zip", "a.dat", new byte[1])), mCallback);
		await(() -> !mEvents.isEmpty());
		assertTrue(mEvents.get(0) instanceof Renderer.RendererException);
		// With no renderer, page info is null rather than an exception.
		assertNull(mManager.getPageInfo(0));
	}

	private void open(File zip, int binding) throws IOException {
		mManager = new RendererManager(new ZipBookReader(zip), mCallback);
		HBBookForm form = new HBBookForm();
		form.setBinding(binding);
		// Setting the form starts the layout; its outcome reaches mEvents through the callback
		// while await idles the looper.
		mManager.setBookForm(form, 0, new RectF(0, 0, 60, 90));
		await(() -> !mEvents.isEmpty());
		// The first event must be the parse notice; an exception event here fails the test.
		assertEquals("parsed", mEvents.get(0));
	}

	private Bitmap render(int pageIndex) {
		final Bitmap[] out = new Bitmap[1];
		// The allocator makes plain bitmaps and free does nothing, so every rendered bitmap stays
		// valid for the assertions.
		mManager.renderPage(new RendererManager.BitmapAllocator() {
			@Override
			public Bitmap allocate(int width, int height) {
				return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}

			@Override
			public void free(Bitmap bitmap) {
			}
		}, new RectF(0, 0, 60, 90), pageIndex, (task, result, bitmap) -> {
			// Only a Rendered result is accepted.
			assertEquals(RendererManager.AsyncRenderCallback.Result.Rendered, result);
			out[0] = bitmap;
		});
		await(() -> out[0] != null);
		return out[0];
	}

	private static int centerPixel(Bitmap bitmap) {
		// For a 60x90 page this reads pixel (30, 45).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static void await(BooleanSupplier done) {
		// A 10 s wall-clock deadline. Each round idles the main looper so posted callbacks run,
		// then yields so worker threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	/**
	 * Only the parse notice and errors are recorded; the other callbacks are ignored.
	 */
	private final RendererManager.AsyncReflowCallback mCallback = new RendererManager.AsyncReflowCallback() {
		@Override
		public void onParsePrepared(int renderStartPageHash, boolean renderable) {
			mEvents.add("parsed");
		}

		@Override
		public void onRendererException(Renderer.RendererException e) {
			mEvents.add(e);
		}

		@Override
		public void onAsyncReflowFinished(int newStartPageHash) {
		}

		@Override
		public void onParseUpdated(float progress) {
		}

		@Override
		public void onSearchResultFound(long charIndex) {
		}

		@Override
		public void onSearchCanceled() {
		}

		@Override
		public void onTapResult(Renderer.TapResult tapResult) {
		}

		@Override
		public void onSelectResult(Renderer.SelectResult selectTextResult, boolean isBoundarySetting) {
		}

		@Override
		public void onTextPointCleared() {
		}
	};

	/** An image whose left half has one colour and right half another. */
	public static byte[] png(int width, int height, int left, int right) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Columns left of width / 2 take the left colour. For example, width 120 gives x 0
				// to 59 the left colour and 60 to 119 the right colour, so each half of a split
				// page is one colour.
				bitmap.setPixel(x, y, x < width / 2 ? left : right);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Arguments alternate a String name and byte[] content; any other type throws
	 * ClassCastException. putNextEntry closes the previous entry, so no closeEntry call is needed.
	 */
	private File zip(String name, Object... entries) throws IOException {
		File file = new File(mFolder.getRoot(), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write((byte[]) entries[i + 1]);
			}
		}
		return file;
	}

	/** A HyC page description: one layer with one image covering it. */
	public static byte[] pgd(String image, int width, int height) throws IOException {
		// The image record is passed as raw bytes, so it sits inside the layer record's payload
		// with its own tag and length.
		return tagData("SDCPAGE", rec(1, (short) 1), rec(2, new byte[8], width, height, 0, 0, (short) 1,
				rec(3, width, height, 0, 0, new byte[8], image)));
	}

	/** HyC tagged data: an 8-byte signature, then records. */
	public static byte[] tagData(String sign, byte[]... records) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The signature plus its NUL; the 7-character signatures used here make 8 bytes.
		out.write((sign + "\0").getBytes());
		for (byte[] r : records) {
			out.write(r);
		}
		return out.toByteArray();
	}

	/** A record: 16-bit tag, 32-bit length, payload of shorts, ints, strings and raw bytes. */
	public static byte[] rec(int tag, Object... fields) throws IOException {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(payload);
		for (Object f : fields) {
			if (f instanceof Short) {
				d.writeShort((Short) f);
			} else if (f instanceof Integer) {
				d.writeInt((Integer) f);
			} else if (f instanceof String) {
				// A string is a 16-bit length followed by one byte per char, since writeBytes
				// writes only each char's low byte.
				d.writeShort(((String) f).length());
				d.writeBytes((String) f);
			} else {
				// Anything else must be a byte[], written raw with no length prefix.
				d.write((byte[]) f);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(out);
		h.writeShort(tag);
		// The length counts only the payload, not the 6-byte header. For example, rec(1, (short)
		// 1) gives tag 1, length 2 and 2 payload bytes: 8 bytes in all.
		h.writeInt(payload.size());
		payload.writeTo(out);
		return out.toByteArray();
	}

	/** The book archive as an HBReader, entries read whole. */
	private static class ZipBookReader implements HBReader {
		/**
		 * LinkedHashMap keeps the archive's entry order for getEntries.
		 */
		private final Map<String, byte[]> mFiles = new LinkedHashMap<String, byte[]>();

		ZipBookReader(File file) throws IOException {
			try (ZipFile zip = new ZipFile(file)) {
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					ZipEntry entry = e.nextElement();
					try (InputStream in = zip.getInputStream(entry)) {
						// Every entry is read whole into memory while the reader is built, so the
						// zip file can close at once.
						mFiles.put(entry.getName(), in.readAllBytes());
					}
				}
			}
		}

		@Override
		public List<String> getEntries() {
			return new ArrayList<String>(mFiles.keySet());
		}

		@Override
		public ByteBuffer getByteBuffer(String bookPath) {
			byte[] data = mFiles.get(bookPath);
			// Unknown paths give null. Each call wraps the same array in a new buffer with its own
			// position.
			return data == null ? null : ByteBuffer.wrap(data);
		}

		@Override
		public HBBookFile getBookFile(String bookPath) {
			return null;
		}

		@Override
		public File getTempPath() {
			return null;
		}

		@Override
		public boolean isProgressive() {
			return false;
		}

		@Override
		public void close() {
		}
	}
}
