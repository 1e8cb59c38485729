/*
 * Builds small books in a temporary folder, as plain files or zip archives, and opens them the way
 * the viewer does, through RawReaderFactory and then RendererFactory. open() checks the renderer
 * class chosen for the book, lays the book out at 300x400 with an empty font file and draws its
 * last page. The tests then check page counts and the title and author taken from each format.
 * Other tests cover the zip archive class, closing a zip Reader, and a round trip through the PDF
 * text cache. HBCoreUtil gets the application context before each test and is shut down after it.
 */
package jp.co.sydatra.ebook.core.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.base.ebook.view.page.reader.RawReaderFactory;
import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.renderer.io.PdfCacheFileInputStream;
import jp.co.sydatra.ebook.core.renderer.io.PdfCacheFileOutputStream;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;
import jp.co.sydatra.ebook.io.Reader;
import jp.co.sydatra.nativezipfile.NativeZipEntry;
import jp.co.sydatra.nativezipfile.NativeZipFile;

/**
 * Books of the natively rendered formats, made here and opened as the viewer opens them
 * (RawReaderFactory, then RendererFactory); the renderer libraries are the plain stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBookFormatsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// The core needs the context before any reader or renderer is created.
		HBCoreUtil.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Shutting down after each test keeps core state from carrying into the next one.
		HBCoreUtil.shutdown();
	}

	/**
	 * Writes the content as UTF-8 into a new file in the temporary folder, replacing any file of
	 * that name.
	 */
	private File file(String name, String content) throws Exception {
		File file = new File(tmp.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/**
	 * Arguments come in pairs, an entry name then its content, and entries are written in argument
	 * order.
	 */
	private File zip(String name, String... namesAndContents) throws Exception {
		File file = new File(tmp.getRoot(), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndContents[i]));
				out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	/** Lays the book out at 300x400 with a font file (the host has no system font) and draws its last page. */
	private Renderer open(File book, Class<?> type) throws Exception {
		// Each open gets a fresh folder from tmp as its working directory.
		Renderer renderer = RendererFactory.createRenderer(RawReaderFactory.createReader(
				RuntimeEnvironment.getApplication(), book.getPath(), tmp.newFolder().getPath(), false), false);
		// The factory picks the renderer from the book, so the class check shows which format was
		// recognised.
		assertEquals(type, renderer.getClass());
		HBFont font = new HBFont();
		font.setPath(tmp.newFile().getPath());
		renderer.parseContent(ReflowConfig.createReflowConfig(new Rect(0, 0, 300, 400), 0, 1.0f, 0, false, font, font, 0, 0, 0));
		// Pages count from zero, so a 3-page book draws page 2.
		int last = renderer.getMaxPage() - 1;
		renderer.getPageInfo(last);
		Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		// A new ARGB_8888 bitmap starts fully transparent, so a white top-left pixel shows the
		// renderer painted the page.
		assertNotNull(renderer.renderToBitmap(page, new RectF(0, 0, 300, 400), last));
		assertEquals(Color.WHITE, page.getPixel(0, 0));
		return renderer;
	}

	@Test
	public void epubPagesAreTheSpineOfItsPackageDocument() throws Exception {
		Renderer renderer = open(zip("book.epub", "mimetype", "application/epub+zip",
				"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>",
				"OPS/book.opf", "<package><metadata><dc:title>Botchan</dc:title><dc:creator>Natsume</dc:creator></metadata>"
						+ "<manifest><item id=\"a\" href=\"a.xhtml\"/><item id=\"b\" href=\"b.xhtml\"/></manifest>"
						+ "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/><itemref idref=\"a\"/></spine></package>",
				"OPS/a.xhtml", "<html><body>a</body></html>", "OPS/b.xhtml", "<html><body>b</body></html>"), EpubRenderer.class);
		// The spine refers to item a twice, so there are 3 pages from only 2 manifest items.
		assertEquals(3, renderer.getMaxPage());
		assertEquals("Botchan", renderer.getBookInfo().getTitle());
		assertEquals("Natsume", renderer.getBookInfo().getAuthor());
	}

	@Test
	public void textBookPagesFollowItsLength() throws Exception {
		StringBuilder text = new StringBuilder("Title\nAuthor\n");
		for (int i = 0; i < 94; i++) {
			text.append("0123456789\n");
		}
		// 96 lines; vertical text in 18px cells (scale 1.1) puts 16 lines across 300px
		Renderer renderer = open(file("book.txt", text.toString()), AozoraRenderer.class);
		// 96 lines at 16 a page fill exactly 96 / 16 = 6 pages; the title comes from the first
		// line.
		assertEquals(6, renderer.getMaxPage());
		assertEquals("Title", renderer.getBookInfo().getTitle());
	}

	@Test
	public void pdfPagesComeFromItsPageTree() throws Exception {
		Renderer renderer = open(file("book.pdf", "%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n"
				+ "2 0 obj\n<< /Type /Pages /Count 4 /Kids [3 0 R] >>\nendobj\n"
				+ "3 0 obj\n<< /Type /Page /MediaBox [0 0 600 800] >>\nendobj\n"
				+ "4 0 obj\n<< /Title (Kokoro) >>\nendobj\ntrailer\n<< /Root 1 0 R /Info 4 0 R >>\n%%EOF\n"), PdfRenderer.class);
		// The count of 4 comes from the page tree's /Count, though its /Kids lists only one page
		// object.
		assertEquals(4, renderer.getMaxPage());
		assertEquals("Kokoro", renderer.getBookInfo().getTitle());
	}

	@Test
	public void dotBookTakesTitleAndAuthorFromItsText() throws Exception {
		// The book is the title marker line, the title, the author, then 80 body lines.
		Renderer renderer = open(file("book.book", "<title>\nSanshiro\nNatsume\n" + "body\n".repeat(80)), NativeDotBookRenderer.class);
		assertEquals("Sanshiro", renderer.getBookInfo().getTitle());
		assertEquals("Natsume", renderer.getBookInfo().getAuthor());
		// 83 lines; vertical columns 18px apart (the line pitch at scale 1) put 16 across 300px.
		// Pages after the first reflow in the background and arrive through the main looper.
		Thread.sleep(500);
		// Idling the main looper delivers the pages reflowed in the background.
		shadowOf(Looper.getMainLooper()).idle();
		// 83 lines at 16 a page make 5 full pages and a sixth with 3 lines.
		assertEquals(6, renderer.getMaxPage());
	}

	@Test
	public void dotBookLaidOutAtItsStartOpensOnItsFirstPage() throws Exception {
		Renderer renderer = open(file("book.book", "<title>\nSanshiro\nNatsume\n" + "body\n".repeat(80)), NativeDotBookRenderer.class);
		HBFont font = new HBFont();
		font.setPath(tmp.newFile().getPath());
		// Laying the book out again from its start returns page index 0.
		assertEquals(0, renderer.parseContent(ReflowConfig.createReflowConfig(new Rect(0, 0, 300, 400), 0, 1.0f, 0, false, font, font, 0, 0, 0)));
	}

	@Test
	public void nativeZipFileListsAndReadsEntriesInArchiveOrder() throws Exception {
		// b/second.txt is written first; the listing must keep that order, not sort by name.
		NativeZipFile zip = new NativeZipFile(zip("a.zip", "b/second.txt", "two", "first.txt", "one").getPath());
		List<String> names = new ArrayList<String>();
		for (NativeZipEntry entry : zip.getEntries()) {
			names.add(entry.getName());
		}
		assertEquals(List.of("b/second.txt", "first.txt"), names);
		assertEquals("two", StandardCharsets.UTF_8.decode(zip.getByteBuffer("b/second.txt")).toString());
		// A name not in the archive gives null, not an exception.
		assertNull(zip.getByteBuffer("missing"));
		zip.close();
	}

	@Test
	public void zipReaderCloseClosesItsArchive() throws Exception {
		Reader reader = Reader.createReader(zip("a.zip", "first.txt", "one").getPath());
		assertNotNull(reader.getInputStream(0));
		reader.close();
		// Once closed, reading an entry must throw IllegalStateException.
		assertThrows(IllegalStateException.class, () -> reader.getInputStream(0));
	}

	@Test
	public void pdfTextCacheIsReadBackAsWritten() throws Exception {
		String path = new File(tmp.getRoot(), "cache").getPath();
		PdfCacheFileOutputStream out = new PdfCacheFileOutputStream();
		assertTrue(out.open(path, 1));
		// The record stores two characters, a rectangle and an offset.
		assertTrue(new TextAttribute("AB".toCharArray(), new Rect(1, 2, 3, 4), 7L).store(out));
		out.close();

		PdfCacheFileInputStream in = new PdfCacheFileInputStream();
		assertTrue(in.open(path, 1));
		TextAttribute read = TextAttribute.restoreFromObjectStream(in);
		assertArrayEquals("AB".toCharArray(), read.getTextChars());
		// The rectangle stored as int edges is read back as an equal RectF.
		assertEquals(new RectF(1, 2, 3, 4), read.getClipRect());
		assertEquals(7L, read.getOffset());
		// the end of the file gives no record
		assertNull(TextAttribute.restoreFromObjectStream(in));
		in.close();
		// Opening a file that does not exist reports false.
		assertFalse(in.open(path + ".none", 1));
	}
}
