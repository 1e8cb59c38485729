/*
 * Builds small book files in a temporary folder and checks which reader
 * RawReaderFactory.createReader returns for each name and content. A ZIP-backed name gets a
 * RawZipReader that lists and reads entries. Any other name gets a RawFileReader whose one entry
 * is the file itself. A ZIP-backed name whose bytes are not a ZIP fails with FILE_BROKEN_ERROR.
 * Every call passes null and false for the other arguments, so only the path and the file's bytes
 * steer the choice.
 */
package jp.co.sydatra.base.ebook.view.page.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;
import jp.co.sydatra.ebook.core.common.reader.HBReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer and the thumbnails open each book file through the reader its name calls for.
 */
public class RawReaderFactoryTest {

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards, so the files made here never
     * outlive a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void zipBooksAreReadEntryByEntry() throws Exception {
        File zip = folder.newFile("book.HBC");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The directory entry is written on purpose: the entry list checked below must leave
            // it out and keep only the two files.
            out.putNextEntry(new ZipEntry("dir/"));
            out.putNextEntry(new ZipEntry("dir/page.txt"));
            out.write(bytes("0123456789"));
            out.putNextEntry(new ZipEntry("meta.xml"));
            out.write(bytes("<meta/>"));
        }

        HBReader reader = RawReaderFactory.createReader(null, zip.getPath(), null, false);
        assertTrue(reader instanceof RawZipReader);
        assertEquals(Arrays.asList("dir/page.txt", "meta.xml"), reader.getEntries());
        assertEquals(ByteBuffer.wrap(bytes("<meta/>")), reader.getByteBuffer("meta.xml"));
        assertNull(reader.getBookFile("missing"));

        HBBookFile file = reader.getBookFile("dir/page.txt");
        assertEquals(10, file.getFileSize());
        // Worked through: the entry holds 10 bytes, so seeking 4 back from the end puts the
        // position at 6. Asking for 8 bytes then yields only the 4 left, "6789", and the next
        // read, at the end, returns -1.
        file.seek(-4, HBBookFile.SEEK_END);
        byte[] tail = new byte[8];
        assertEquals(4, file.get(tail, 0, 8));
        assertArrayEquals(bytes("6789"), Arrays.copyOf(tail, 4));
        assertEquals(-1, file.get(tail));
        reader.close();
    }

    @Test
    public void otherFilesAreOneEntryAndBrokenZipsFail() throws Exception {
        File plain = folder.newFile("book.pdf");
        Files.write(plain.toPath(), bytes("%PDF"));
        HBReader reader = RawReaderFactory.createReader(null, plain.getPath(), null, false);
        assertTrue(reader instanceof RawFileReader);
        // A plain file is its own single entry, named by the full path passed in.
        assertEquals(Arrays.asList(plain.getPath()), reader.getEntries());
        // The temp path is the book path with ".temp" appended.
        assertEquals(new File(plain.getPath() + ".temp"), reader.getTempPath());

        File broken = folder.newFile("broken.epub");
        Files.write(broken.toPath(), bytes("not a zip"));
        // Reaching fail() means the broken file was accepted; only the error code of the thrown
        // exception counts as a pass.
        try {
            RawReaderFactory.createReader(null, broken.getPath(), null, false);
            fail();
        } catch (HBReader.HBReaderException e) {
            assertEquals(HBReader.HBReaderException.ErrorCode.FILE_BROKEN_ERROR, e.getErrorCode());
        }
    }
}
