/*
 * Opens the archive once in the constructor and records the names of its file entries for the base
 * class. It then serves each entry by reading it whole into a ByteBuffer, wrapped in
 * EntryBookFile, an in-memory HBBookFile with its own cursor. The ZipFile stays open until
 * close(), after which every lookup returns null. The temporary path is only computed and handed
 * back by getTempPath; nothing here creates it.
 */
package jp.co.sydatra.base.ebook.view.page.reader;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

/**
 * Reads the entries of a zip archive (Raw Format). The archive is opened and listed when the
 * reader is made; only non-directory entries are kept, in the order of the archive.
 */
public class RawZipReader extends AbstractFileReader {

    /**
     * Null after close(); getByteBuffer tests it before each lookup.
     */
    private ZipFile mZipFile = null;

    /**
     * Fixed in the constructor and never changed.
     */
    private File mTemp = null;

    protected RawZipReader(String path, String temp) throws HBReaderException {
        super(path);
        try {
            // Any IOException from opening or listing becomes FILE_BROKEN_ERROR, so a missing file
            // and a damaged one are not told apart here.
            mZipFile = new ZipFile(mPath);
            Enumeration<? extends ZipEntry> entries = mZipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Only file entries are listed, so a folder entry such as "images/" never reaches
                // mEntries.
                if (!entry.isDirectory()) {
                    mEntries.add(entry.getName());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new HBReaderException(HBReaderException.ErrorCode.FILE_BROKEN_ERROR, "ZipFilePath = " + path);
        }
        final String temp_path;
        // With no temp given, "/books/a.zip" gets "/books/a.zip.temp".
        if (temp == null) {
            temp_path = String.format("%s.temp", path);
        } else {
            temp_path = temp;
        }
        mTemp = new File(temp_path);
    }

    /**
     * The whole entry; null when the archive has no entry of that name or it can't be read.
     */
    @Override
    public ByteBuffer getByteBuffer(String name) {
        if (mZipFile == null) {
            return null;
        }
        // Names are matched exactly as stored in the archive, including any folder prefix, as in
        // "images/p1.jpg".
        ZipEntry entry = mZipFile.getEntry(name);
        // getSize() is -1 when the size is unknown; such entries, and entries too large for an
        // array, give null.
        if (entry == null || entry.getSize() < 0 || entry.getSize() > Integer.MAX_VALUE) {
            return null;
        }
        InputStream is = null;
        try {
            is = mZipFile.getInputStream(entry);
            // The declared size is passed along with the stream. The cast is exact because sizes
            // above Integer.MAX_VALUE were refused above.
            return getByteBuffer(is, (int) entry.getSize());
        } catch (IOException e) {
            // A read failure is printed and falls through to the null return.
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not the read succeeded; a failed close is only
            // printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The entry, read into memory; null when it can't be read.
     */
    @Override
    public HBBookFile getBookFile(String name) {
        ByteBuffer buffer = getByteBuffer(name);
        // Each call reads the entry again, so two calls for the same name give two separate files,
        // each with its own position.
        return buffer == null ? null : new EntryBookFile(buffer);
    }

    @Override
    public void close() {
        // A second call does nothing. Nulling the field makes later getByteBuffer calls return
        // null.
        if (mZipFile != null) {
            try {
                mZipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mZipFile = null;
        }
    }

    @Override
    public File getTempPath() {
        return mTemp;
    }

    @Override
    public boolean isProgressive() {
        // Entries are read from a complete archive, never while it downloads.
        return false;
    }

    /**
     * HBBookFile over an entry held in memory. Reads return -1 at the end of the entry; getShort,
     * getInt and getFloat read big-endian.
     */
    private static class EntryBookFile implements HBBookFile {
        /**
         * Its position is the read cursor and its limit is the length of the entry; every method
         * works on these two.
         */
        private final ByteBuffer mBuffer;

        EntryBookFile(ByteBuffer buffer) {
            mBuffer = buffer;
        }

        /**
         * There is nothing to release, because the data lives in memory.
         */
        @Override
        public void close() {
        }

        @Override
        public int get(ByteBuffer buffer) throws IOException, EOFException {
            // At the end, the ByteBuffer form returns -1 rather than throwing.
            if (!mBuffer.hasRemaining()) {
                return -1;
            }
            int length = Math.min(buffer.remaining(), mBuffer.remaining());
            // The copy goes through a slice cut to length, because put throws when the source
            // holds more than the target has room for. With 10 bytes of room and 4 left, 4 bytes
            // are copied and 4 is returned.
            ByteBuffer slice = mBuffer.slice();
            slice.limit(length);
            buffer.put(slice);
            // The slice moves its own position, not mBuffer's, so the cursor is advanced here by
            // hand.
            mBuffer.position(mBuffer.position() + length);
            return length;
        }

        @Override
        public int get(byte[] data) throws IOException, EOFException {
            // Fills data from index 0 and may copy fewer than data.length bytes.
            return get(data, 0, data.length);
        }

        @Override
        public byte get() throws IOException, EOFException {
            // Unlike the array and buffer reads, a single-byte read at the end throws
            // EOFException.
            if (!mBuffer.hasRemaining()) {
                throw new EOFException();
            }
            return mBuffer.get();
        }

        @Override
        public float getFloat() throws IOException, EOFException {
            // Reads four bytes as an int and reinterprets their bits, so it follows the same
            // end-of-data rule as getInt.
            return Float.intBitsToFloat(getInt());
        }

        @Override
        public int get(byte[] data, int offset, int count) throws IOException, EOFException {
            // A count of 0 returns 0 while bytes remain, but -1 at the end.
            if (!mBuffer.hasRemaining()) {
                return -1;
            }
            int length = Math.min(count, mBuffer.remaining());
            mBuffer.get(data, offset, length);
            return length;
        }

        @Override
        public int getFileSize() throws IOException {
            // The limit is the length of the whole entry, whatever the current position.
            return mBuffer.limit();
        }

        @Override
        public int getInt() throws IOException, EOFException {
            // Checking first turns a short read into EOFException instead of ByteBuffer's
            // BufferUnderflowException, and the cursor does not move.
            if (mBuffer.remaining() < 4) {
                throw new EOFException();
            }
            return mBuffer.getInt();
        }

        @Override
        public int getPosition() throws IOException {
            return mBuffer.position();
        }

        @Override
        public short getShort() throws IOException, EOFException {
            if (mBuffer.remaining() < 2) {
                throw new EOFException();
            }
            return mBuffer.getShort();
        }

        @Override
        public int seek(int pos, int whence) throws IOException {
            // SEEK_CUR counts from the cursor, SEEK_END from the end, and any other whence from 0.
            // With 100 bytes, seek(-10, SEEK_END) goes to 90.
            int base = whence == SEEK_CUR ? mBuffer.position() : whence == SEEK_END ? mBuffer.limit() : 0;
            return setPosition(base + pos);
        }

        @Override
        public int setPosition(int pos) throws IOException {
            // A position equal to the limit is allowed and leaves nothing to read. Anything
            // outside 0..limit throws and leaves the cursor where it was.
            if (pos < 0 || pos > mBuffer.limit()) {
                throw new IOException("position out of range: " + pos);
            }
            mBuffer.position(pos);
            return pos;
        }
    }
}
