/*
 * Reads a cache file through native calls in the pdfcfs library, as an InputStream plus typed
 * readers for char, int, float and long values. open stores the integer handle from n_100 and
 * caches the value n_103 returns as the stream length, and every later native call passes that
 * handle, with 0 meaning no file is open. available and skip combine the cached length with the
 * position n_104 reports, and skip moves with n_105. The array reads and typed readers turn native
 * RuntimeExceptions into IOExceptions, while open, available and skip report failure as false or
 * 0.
 */
package jp.co.sydatra.ebook.core.renderer.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PdfCacheFileInputStream extends InputStream {
    private static final boolean mDebug = false;
    /**
     * Handle returned by n_100; 0 marks the closed state that open and close test.
     */
    private int mHandle = 0;
    /**
     * Value n_103 returned at open, used as the end bound by available and skip, and reset to 0 by
     * close.
     */
    private long mLength = 0;

    public PdfCacheFileInputStream() {
        super();
    }

    /**
     * Closes any file already open before opening path, and returns false instead of throwing when
     * that close or either native call fails, so callers must check the result.
     */
    public boolean open(String path, int flags) throws FileNotFoundException {
        if (mHandle != 0) {
            try {
                close();
            } catch (IOException e) {
                return false;
            }
        }
        try {
            mHandle = n_100(path, flags);
            mLength = n_103(mHandle);
            return true;
        } catch (RuntimeException e) {
            return false;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() throws IOException {
        // does not operate if not loaded
        if (mHandle == 0) {
            return;
        }

        try {
            // Handle and length are cleared before n_101 runs, so even if it throws the stream
            // counts as closed and a later open will not try to close the same handle again.
            int handle = mHandle;
            mHandle = 0;
            mLength = 0;
            n_101(handle);
        } catch (RuntimeException e) {
            throw new IOException();
        }

        mHandle = 0;
    }

    /**
     * Returns the cached length minus the position n_104 reports, e.g. length 1000 at position 400
     * gives 600; a native failure yields 0 instead of an exception.
     */
    public int available() {
        try {
            long pos = n_104(mHandle);
            long remain = mLength - pos;

            // the remaining length must fit in an int
            if (remain >= 0x100000000L) {
                // Raised so that the catch below maps this case to a return of 0 like other
                // failures.
                throw new RuntimeException();
            }
            return (int) remain;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Marks are not supported: mark ignores readlimit and markSupported reports false.
     */
    public void mark(int readlimit) {
        return;
    }

    public boolean markSupported() {
        return false;
    }

    /**
     * Reads through a one-byte buffer and masks with 0xff so a byte of 0xF0 returns 240, not -16;
     * a native count of 0 or less is reported as end of stream (-1).
     */
    public int read() throws IOException {
        int value;
        try {
            byte[] b = new byte[1];
            if (n_102(mHandle, b, 0, 1) <= 0) {
                return -1;
            }
            value = b[0] & 0xff;
        } catch (OutOfMemoryError e) {
            throw new IOException();
        }
        return value;
    }

    /**
     * Fills the whole array and returns the native count as is.
     */
    public int read(byte[] b) throws IOException {
        try {
            return n_102(mHandle, b, 0, b.length);
        } catch (RuntimeException e) {
            throw new IOException();
        }
    }

    /**
     * Rejects a range that runs past the end of b before native code sees it; e.g. b.length 10,
     * off 8, len 4 gives 12 > 10 and throws.
     */
    public int read(byte[] b, int off, int len) throws IndexOutOfBoundsException, IOException {
        int bytesRead;
        if (off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        try {
            bytesRead = n_102(mHandle, b, off, len);
        } catch (RuntimeException e) {
            throw new IOException();
        }

        return bytesRead;
    }

    public synchronized void reset() throws IOException {
    }

    /**
     * Moves to the current position plus n, clamped to the cached length, and returns the distance
     * actually moved; e.g. at position 900 of length 1000, skip(250) seeks to 1000 and returns
     * 100.
     */
    public long skip(long n) throws IOException {
        long curpos = 0;
        long newpos;

        // errors return 0
        try {
            curpos = n_104(mHandle);
            newpos = curpos + n;
            if (newpos > mLength) {
                newpos = mLength;
            }
            n_105(mHandle, newpos);
        } catch (RuntimeException e) {
            return 0;
        }

        return newpos - curpos;
    }

    /**
     * A RuntimeException from native code becomes an IOException whose message keeps the native
     * message after an rt: prefix.
     */
    public char readChar() throws IOException {
        char value = 0;
        try {
            value = n_106(mHandle);
        } catch (RuntimeException e) {
            throw new IOException("rt:" + e.getMessage());
        }
        return value;
    }

    /**
     * Same wrapping as readChar; TextAttribute.restore uses readInt for the lengths of its char
     * arrays.
     */
    public int readInt() throws IOException {
        int value = 0;
        try {
            value = n_107(mHandle);
        } catch (RuntimeException e) {
            throw new IOException("rt:" + e.getMessage());
        }
        return value;
    }

    /**
     * TextAttribute.restore reads its matrix entries and clip edges with readFloat.
     */
    public float readFloat() throws IOException {
        float value = 0;
        try {
            value = n_108(mHandle);
        } catch (RuntimeException e) {
            throw new IOException("rt:" + e.getMessage());
        }
        return value;
    }

    /**
     * readLong supplies the offset, the last field TextAttribute.restore reads.
     */
    public long readLong() throws IOException {
        long value = 0;
        try {
            value = n_109(mHandle);
        } catch (RuntimeException e) {
            throw new IOException("rt:" + e.getMessage());
        }
        return value;
    }

    /**
     * Each native method after n_100 takes the handle n_100 returned.
     */
    private native int n_100(String path, int flags) throws FileNotFoundException;
    private native int n_101(int handle) throws RuntimeException;
    private native int n_102(int handle, byte bt[], int off, int len) throws RuntimeException, IOException;
    private native long n_103(int handle) throws RuntimeException, IOException;
    private native long n_104(int handle) throws RuntimeException;
    private native int n_105(int handle, long position) throws RuntimeException, IOException;
    private native char n_106(int handle) throws RuntimeException, IOException;
    private native int n_107(int handle) throws RuntimeException, IOException;
    private native float n_108(int handle) throws RuntimeException, IOException;
    private native long n_109(int handle) throws RuntimeException, IOException;

    static {
        // Loads pdfcfs when the class is initialised, before any native method can run;
        // PdfCacheFileOutputStream loads the same library.
        System.loadLibrary("pdfcfs");
    }
}
