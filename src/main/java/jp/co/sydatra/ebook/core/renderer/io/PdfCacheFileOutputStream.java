/*
 * Writes a cache file through native calls in the pdfcfs library, as an OutputStream plus typed
 * writers for char, int, float and long values that pair with the typed readers of
 * PdfCacheFileInputStream. open stores the integer handle from n_000 and every write passes it on,
 * with 0 meaning nothing is open. RuntimeExceptions from the write methods' native calls are
 * caught and not rethrown; close alone turns one into an IOException.
 */
package jp.co.sydatra.ebook.core.renderer.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class PdfCacheFileOutputStream extends OutputStream {
    private static final String LOG_TAG = "PdfCacheFileOutputStream";
    private static final boolean mDebug = false;
    /**
     * Handle from n_000; 0 marks the closed state checked by open and close.
     */
    private int mHandle = 0;

    public PdfCacheFileOutputStream() {
        super();
    }

    /**
     * Releases any open handle first, ignoring failures from n_001; returns false only when n_000
     * throws FileNotFoundException, while its other exceptions reach the caller.
     */
    public boolean open(String path, int flags) throws IOException {
        if (mHandle != 0) {
            try {
                n_001(mHandle);
            } catch (RuntimeException e) {
            }
            // Cleared even when n_001 failed, so a failed release does not block opening the new
            // file.
            mHandle = 0;
        }
        try {
            mHandle = n_000(path, flags);
        } catch (FileNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        // does not operate if not loaded
        if (mHandle == 0) {
            return;
        }

        try {
            n_001(mHandle);
        } catch (RuntimeException e) {
            throw new IOException();
        }

        // Reached only when n_001 did not throw; after a failure the handle stays set, so a later
        // close or open retries the release.
        mHandle = 0;
    }

    @Override
    public void flush() throws IOException {
        return;
    }

    @Override
    public void write(int oneByte) throws IOException {
        try {
            byte[] b = new byte[1];
            b[0] = (byte) oneByte;
            n_002(mHandle, b, 0, 1);
        } catch (RuntimeException e) {
        } catch (OutOfMemoryError e) {
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        try {
            n_002(mHandle, buffer, 0, buffer.length);
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException, IndexOutOfBoundsException {
        // Checks the range against buffer.length before native code sees it; e.g. length 16,
        // offset 10, count 8 throws.
        if (offset + count > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
        try {
            n_002(mHandle, buffer, offset, count);
        } catch (RuntimeException e) {
        }
    }

    /**
     * Typed writes must come in the same order as the matching typed reads on
     * PdfCacheFileInputStream, as TextAttribute.store and restore do.
     */
    public void writeChar(char value) throws IOException {
        try {
            n_006(mHandle, value);
        } catch (RuntimeException e) {
        }
    }

    public void writeInt(int value) throws IOException {
        try {
            n_007(mHandle, value);
        } catch (RuntimeException e) {
        }
    }

    public void writeFloat(float value) throws IOException {
        try {
            n_008(mHandle, value);
        } catch (RuntimeException e) {
        }
    }

    public void writeLong(long value) throws IOException {
        try {
            n_009(mHandle, value);
        } catch (RuntimeException e) {
        }
    }

    private native int n_000(String path, int flags) throws FileNotFoundException, RuntimeException, OutOfMemoryError;
    private native int n_001(int handle) throws RuntimeException;
    private native int n_002(int handle, byte bt[], int off, int len) throws RuntimeException, IOException;
    private native int n_006(int handle, char value) throws RuntimeException, IOException;
    private native int n_007(int handle, int value) throws RuntimeException, IOException;
    private native int n_008(int handle, float value) throws RuntimeException, IOException;
    private native int n_009(int handle, long value) throws RuntimeException, IOException;

    static {
        // Loads the same pdfcfs library as the input stream before any native call.
        System.loadLibrary("pdfcfs");
    }
}
