/*
 * Picks the HBReader implementation for a book by checking, in order, the progressive flag, a null
 * path and the extension of the name. Each reader gets the path and the temporary path unchanged.
 */
package jp.co.sydatra.base.ebook.view.page.reader;

import android.content.Context;

import jp.co.sydatra.ebook.core.common.reader.HBReader;

/**
 * Makes the reader for a book file from its name.
 */
public class RawReaderFactory {

    /**
     * Never instantiated; only createReader is used.
     */
    private RawReaderFactory() {
    }

    /**
     * A book still downloading is read as it arrives (KBEStreamReader). Otherwise ZIP, HBC and
     * EPUB files are zip archives, KBE and IBE encrypted archives, and any other file, including
     * one without an extension, is one plain file. The match ignores case and needs a name before
     * the dot.
     *
     * @param path        book file
     * @param temp        temporary path for the renderers; null means path + ".temp"
     * @param progressive true while the book is being downloaded
     */
    public static HBReader createReader(Context context, String path, String temp, boolean progressive) throws HBReader.HBReaderException {
        // This is checked before the null test, so a progressive book goes to KBEStreamReader even
        // when its path is null.
        if (progressive) {
            return new KBEStreamReader(path, temp);
        }
        if (path == null) {
            throw new HBReader.HBReaderException(HBReader.HBReaderException.ErrorCode.FILE_NOT_FOUND, "path = null");
        }
        // matches needs the whole name to fit. "Book.Epub" and "a.zip" match, but ".zip" has
        // nothing before the dot and "a.zip.part" has the wrong ending, so both fall through to
        // RawFileReader.
        if (path.matches("(?i).+\\.(ZIP|HBC|EPUB)$")) {
            return new RawZipReader(path, temp);
        }
        if (path.matches("(?i).+\\.(KBE|IBE)$")) {
            return new KBEReader(path, temp);
        }
        // This also covers names such as "a.pdf" or "book" with no dot at all.
        return new RawFileReader(path, temp);
    }
}
