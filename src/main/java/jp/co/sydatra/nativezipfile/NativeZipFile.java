/*
 * Wraps a ZIP archive opened by a native library, keeping the native handle as a long and an
 * insertion-ordered map from name to entry that native code fills. The constructor and reopen both
 * open the file first and then list its entries into the map, because listing needs the handle.
 * Reads allocate a direct buffer sized from the entry, and native code fills it using the entry's
 * raw name bytes. close zeroes the handle, so repeated calls, including the one from finalize,
 * pass a given handle to nativeClose only once.
 */
package jp.co.sydatra.nativezipfile;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class NativeZipFile {

    private final String mPath;
    /**
     * LinkedHashMap keeps entries in the order native code adds them, which is the order
     * getEntries returns.
     */
    private final Map<String, NativeZipEntry> mEntries = new LinkedHashMap<String, NativeZipEntry>();
    /**
     * Zero means no archive is open; close and reopen depend on this.
     */
    private long mNativeZipFilePointer = 0;

    static {
        // The C++ runtime library is loaded before the library that uses it.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("nzf");
    }

    public NativeZipFile(final String filePath) {

        super();

        this.mPath = filePath;

        this.mNativeZipFilePointer = this.nativeOpen(filePath);

        this.nativeGetEntries(this.mNativeZipFilePointer, this.mEntries);
    }

    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }

    /**
     * Live view of the map; reopen clears and refills it, which changes what this view shows.
     */
    public Collection<NativeZipEntry> getEntries() {
        return this.mEntries.values();
    }

    public NativeZipEntry getEntry(final String name) {
        return this.mEntries.get(name);
    }

    public ByteBuffer getByteBuffer(final String name) {

        if (!this.mEntries.containsKey(name)) {
            return null;
        }

        return this.getByteBuffer(this.mEntries.get(name));
    }

    public ByteBuffer getByteBuffer(final NativeZipEntry entry) {

        final long size = entry.getSize();

        // Direct buffers are sized by int, so negative sizes or sizes above Integer.MAX_VALUE are
        // rejected before allocation.
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("invalid entry size: " + size);
        }

        final ByteBuffer buffer = ByteBuffer.allocateDirect((int) size);

        this.nativeGetByteBuffer(this.mNativeZipFilePointer, entry.getNameBytes(), size, buffer);

        return buffer;
    }

    public void close() {

        if (this.mNativeZipFilePointer != 0) {
            this.nativeClose(this.mNativeZipFilePointer);
            this.mNativeZipFilePointer = 0;
        }
    }

    /**
     * The map is cleared before reloading so entries from the earlier open do not remain beside
     * the new ones.
     */
    public void reopen() {

        this.close();

        this.mEntries.clear();

        this.mNativeZipFilePointer = this.nativeOpen(this.mPath);

        this.nativeGetEntries(this.mNativeZipFilePointer, this.mEntries);
    }

    private final synchronized native long nativeOpen(String filePath);

    private final synchronized native void nativeGetEntries(long nativeZipFilePointer, Map<String, NativeZipEntry> entries);

    private final synchronized native void nativeGetByteBuffer(long nativeZipFilePointer, byte[] nameBytes, long size,
            ByteBuffer buffer);

    private final synchronized native void nativeClose(long nativeZipFilePointer);

}
