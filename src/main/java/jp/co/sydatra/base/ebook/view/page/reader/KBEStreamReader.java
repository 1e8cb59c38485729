/*
 * Reads a KBE archive through NativeKBEReader while parsing may still be in progress. The
 * constructor opens the native reader and starts a thread that waits for an entry name containing
 * ".TSCID", obtains the 16-byte key for that id and publishes it. The thread then polls once a
 * second until parsing finishes and reports completion to the native reader. Until the key is
 * published, getEntries returns an empty list and isProgressive reports true. Entries come back
 * from the native reader as ByteBuffers for the current key and IV, and getBookFile wraps them as
 * in-memory HBBookFiles.
 */
package jp.co.sydatra.base.ebook.view.page.reader;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.sydatra.base.ebook.license.LicenseManager;
import jp.co.sydatra.base.ebook.util.KeyProvider;
import jp.co.sydatra.ebook.core.common.reader.HBBookFile;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.io.nkr.NativeKBEReader;

public class KBEStreamReader implements HBReader {

    private final NativeKBEReader nativeReader = new NativeKBEReader();

    private final PollingThread pollingThread;

    /**
     * Fetched once, at construction.
     */
    private final byte[] iv;

    private final File temp;

    /**
     * Null until the polling thread stores it through notifyKeyAcquired, under the lock on this.
     */
    private byte[] key;

    public KBEStreamReader(final String path, final String temp) throws HBReaderException {
        if (path == null) {
            throw new HBReaderException(HBReaderException.ErrorCode.FILE_NOT_FOUND, "File not found");
        }
        // Requires a regular file, not merely an existing path, so a directory is rejected.
        if (!new File(path).isFile()) {
            throw new HBReaderException(HBReaderException.ErrorCode.FILE_NOT_FOUND, "File not found" + path);
        }
        // Opened before the thread starts, because the thread queries the native reader straight
        // away.
        nativeReader.open(path);
        pollingThread = new PollingThread();
        pollingThread.start();
        iv = KeyProvider.getInitializationVector();
        final String temp_path;
        // The default temp path appends ".temp", e.g. "/books/a.kbe" becomes "/books/a.kbe.temp".
        if (temp == null) {
            temp_path = String.format("%s.temp", path);
        } else {
            temp_path = temp;
        }
        this.temp = new File(temp_path);
    }

    @Override
    public List<String> getEntries() {
        // This lock pairs with notifyKeyAcquired, so a key written by the polling thread is seen
        // here.
        synchronized (this) {
            if (key == null) {
                return new ArrayList<String>();
            }
        }
        return nativeReader.getEntries();
    }

    @Override
    public void close() {
        nativeReader.close();
        // Interrupting wakes the one-second sleep in the polling loop with InterruptedException,
        // which ends the thread.
        pollingThread.interrupt();
    }

    @Override
    public HBBookFile getBookFile(String filePath) {
        // Returns null when the native reader yields no buffer. The wrapper below reads from, and
        // moves the position of, that same buffer.
        final ByteBuffer file = nativeReader.getEntry(filePath, key, iv);
        if (file == null) {
            return null;
        }
        return new HBBookFile() {

            @Override
            public int setPosition(int offset) throws IOException {
                // The cast binds position and limit to the Buffer methods. This keeps the calls
                // linking when built on a newer JDK, where ByteBuffer overrides them with
                // covariant return types.
                return ((Buffer) file).position(offset).position();
            }

            @Override
            public int seek(int offset, int whence) throws IOException {
                // whence 0, 1 and 2 are relative to the start, the current position and the end.
                // For example, with limit 100, seek(-10, 2) gives 90. Buffer throws
                // IllegalArgumentException for a position outside 0..limit, and an unknown whence
                // leaves the position unchanged.
                switch (whence) {
                case 0:
                    // from the start
                    return ((Buffer) file).position(offset).position();
                case 1:
                    // from the current position
                    return ((Buffer) file).position(file.position() + offset).position();
                case 2:
                    // from the end
                    return ((Buffer) file).position(file.limit() + offset).position();
                default:
                    return file.position();
                }
            }

            @Override
            public short getShort() throws IOException, EOFException {
                return file.getShort();
            }

            @Override
            public int getPosition() throws IOException {
                return file.position();
            }

            @Override
            public int getInt() throws IOException, EOFException {
                return file.getInt();
            }

            @Override
            public float getFloat() throws IOException, EOFException {
                return file.getFloat();
            }

            @Override
            public int getFileSize() throws IOException {
                // The limit is the entry's full length, whatever the current position.
                return file.limit();
            }

            @Override
            public int get(final ByteBuffer dst) throws IOException, EOFException {

                final int request_size = dst.remaining();
                final int file_remaining = file.remaining();

                // ByteBuffer.put(ByteBuffer) throws BufferOverflowException when the source holds
                // more than the destination can take. So the limit is cut to exactly request_size
                // and restored in finally. For example, with 8 bytes free in dst and 20 remaining,
                // 8 bytes are copied and 8 is returned.
                if (request_size < file_remaining) {

                    final int save_limit = file.limit();
                    try {
                        ((Buffer) file).limit(file.position() + request_size);
                        dst.put(file);
                    } finally {
                        ((Buffer) file).limit(save_limit);
                    }

                    return request_size;
                }
                // dst has room for everything left, so all of it is copied; at the end of the
                // entry this returns 0.
                dst.put(file);
                return file_remaining;
            }

            @Override
            public int get(final byte[] dst, final int dstOffset, final int byteCount)
                    throws IOException, EOFException {

                // Copies the smaller of byteCount and what remains. At the end of the entry it
                // returns 0 rather than -1.
                if (file.hasRemaining()) {
                    final int count = Math.min(byteCount, file.remaining());
                    file.get(dst, dstOffset, count);
                    return count;
                } else {
                    return 0;
                }
            }

            @Override
            public int get(byte[] dst) throws IOException, EOFException {

                if (file.hasRemaining()) {
                    final int count = Math.min(dst.length, file.remaining());
                    file.get(dst, 0, count);
                    return count;
                } else {
                    return 0;
                }
            }

            @Override
            public byte get() throws IOException, EOFException {
                // At the end of the entry this returns 0, which looks the same as a zero byte.
                if (file.hasRemaining()) {
                    final byte result = file.get();
                    return result;
                } else {
                    return 0;
                }
            }

            @Override
            public void close() {
            }

        };
    }

    @Override
    public ByteBuffer getByteBuffer(final String filePath) {
        // Before the key arrives, key is still null and is passed to the native reader as is.
        final ByteBuffer file = nativeReader.getEntry(filePath, key, iv);
        return file;
    }

    @Override
    public boolean isProgressive() {
        // Stays true while the key is missing or parsing is unfinished; it turns false only once
        // both are done.
        final boolean drained = nativeReader.isParseCompleted();
        return key == null || !drained;
    }

    private void notifyKeyAcquired(final byte[] key) {

        synchronized (this) {
            this.key = key;
        }
    }

    private void notifyDownloadComplete() {

        nativeReader.notifyCompletion();
    }

    private void notifyException(final HBReaderException exception) {
    }

    /**
     * Runs once: first the key phase, then the completion poll. An HBReaderException in the key
     * phase goes to notifyException and ends the thread without polling.
     */
    private class PollingThread extends Thread {

        @Override
        public void run() {

            try {
                final String tscid = waitForTSCIDInBackground();
                final byte[] key = acquireKey(tscid);
                notifyKeyAcquired(key);
            } catch (HBReaderException e) {
                notifyException(e);
                return;
            }
            try {
                while (!nativeReader.isParseCompleted()) {
                    sleep(1000);
                }
                notifyDownloadComplete();
            } catch (InterruptedException e) {
                // pollingを停止された
            }
        }

    }

    /**
     * Loops, re-reading the entry list, until a name contains ".TSCID" ignoring case, and returns
     * the text before the first occurrence, e.g. "ab12.tscid" gives "ab12". The completion flag is
     * read before the list, so the list seen after parsing ends is scanned once more before null
     * is returned.
     */
    private String waitForTSCIDInBackground() {

        final String TSCID_EXTENSION = ".TSCID";

        while (true) {
            final boolean parseCompleted = nativeReader.isParseCompleted();
            final List<String> entries = nativeReader.getEntries();
            for (final String entry : entries) {
                final String captalized = entry.toUpperCase(Locale.ROOT);
                final int index = captalized.indexOf(TSCID_EXTENSION);
                if (index < 0) {
                    continue;
                }
                final String tscid = entry.substring(0, index);
                return tscid;
            }
            if (parseCompleted) {
                return null;
            }
        }
    }

    /**
     * A cached 16-byte key from KeyProvider is used directly. Otherwise LicenseManager fetches one
     * by tscid, with the same error-code mapping as the path-based reader.
     */
    private byte[] acquireKey(final String tscid) throws HBReaderException {
        final byte[] key = KeyProvider.getLicenseKey(tscid);
        if (key != null && key.length == 16) {
            return key;
        }

        final LicenseManager licenseChecker = new LicenseManager();

        final int err = licenseChecker.saveLicenseKeyFromTscId(tscid);
        if (err < 0) {
            if (err == -4) {
                throw new HBReaderException(HBReaderException.ErrorCode.LICENSE_GET_LICENSE_OVER_ERROR,
                        "tscid =" + tscid);
            } else if (err == -3) {
                throw new HBReaderException(HBReaderException.ErrorCode.LICENSE_NETWORK_ERROR,
                        "tscid =" + tscid);
            } else if (err == -2) {
                throw new HBReaderException(HBReaderException.ErrorCode.LICENSE_GET_LICENSE_FAILED_ERROR,
                        "tscid =" + tscid);
            } else if (err == -1) {
                throw new HBReaderException(HBReaderException.ErrorCode.LICENSE_NEED_LOGIN_ERROR,
                        "tscid =" + tscid);
            } else {
                throw new HBReaderException(HBReaderException.ErrorCode.UNKNOWN, "tscid =" + tscid);
            }
        }

        // After a successful save the key is read again; if it is still absent or not 16 bytes,
        // that is a failure.
        final byte[] license = KeyProvider.getLicenseKey(tscid);

        if (license == null || license.length != 16) {
            throw new HBReaderException(HBReaderException.ErrorCode.LICENSE_GET_LICENSE_FAILED_ERROR,
                    "LICENSE_UNKNOWN key = " + this.key);
        }
        return license;
    }

    @Override
    public File getTempPath() {
        return temp;
    }

    public String getType() {
        return "HyC";
    }

}
