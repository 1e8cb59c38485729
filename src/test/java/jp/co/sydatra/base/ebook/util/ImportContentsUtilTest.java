/*
 * Builds a minimal EPUB zip in a temporary folder (mimetype, a container.xml that points at
 * book.opf, and a package with a title and one spine page) and hands its path to
 * ImportContentsUtil. A path to a missing file is tried first and must fail without setting a
 * latest book id. The real file then registers, and the stored book is read back from the library
 * through latestBookId.
 */
package jp.co.sydatra.base.ebook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;

/**
 * An own EPUB file made here is registered in the library as an own book, with its title and
 * size; a missing file registers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportContentsUtilTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void registersAnOwnFile() throws Exception {
        File file = mFolder.newFile("own.epub");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry is written first, the position the EPUB container format gives
            // it.
            entry(out, "mimetype", "application/epub+zip");
            // container.xml names book.opf at the zip root as the package file the reader opens.
            entry(out, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                    + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"book.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            entry(out, "book.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                    + " version=\"3.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Own</dc:title></metadata><manifest><item id=\"p\" href=\"p.xhtml\""
                    + " media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"p\"/></spine></package>");
            entry(out, "p.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>text</p></body></html>");
        }

        ImportContentsUtil util = new ImportContentsUtil(NativeMethodBase.instance);
        // The missing file returns false and latestBookId stays 0, so nothing was registered.
        assertFalse(util.registUserContents(new File(mFolder.getRoot(), "none.epub").getPath(), "x", "", "", ""));
        assertEquals(0, util.latestBookId());

        assertTrue(util.registUserContents(file.getPath(), "own.epub", "", "", ""));
        Book book = (Book) NativeMethod4Library.instance.getBookInformation(util.latestBookId(), null);
        // The stored title is the name passed to registUserContents, not "Own" from the OPF.
        assertEquals("own.epub", book.getTitle());
        // A book imported this way is marked with the own purchase type.
        assertEquals(MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN.getValue(), book.getPurchaseDevice());
        // The stored size is the length of the whole zip on disk.
        assertEquals(file.length(), book.getFileSize());
    }

    /**
     * Writes one entry as the UTF-8 bytes of the text and closes it before the next entry starts.
     */
    private static void entry(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes("UTF-8"));
        out.closeEntry();
    }
}
