/*
 * Implements HBBookFile over the FileChannel of a RandomAccessFile opened with the given mode.
 * Reads start at the channel position and advance it, and seek, getPosition and setPosition move
 * that position directly. Only the byte-array and ByteBuffer reads touch file data; the
 * single-value getters return 0. RawFileReader.getBookFile opens one of these read-only.
 */
package jp.co.sydatra.base.ebook.view.page.reader;

import android.util.AndroidException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

public class RawBookChannel implements HBBookFile {

    private FileChannel channel = null;

    /**
     * Open failures are rethrown as AndroidException with a short message. RandomAccessFile throws
     * IllegalArgumentException for any mode other than "r", "rw", "rws" or "rwd".
     */
    public RawBookChannel(String path, String mode) throws AndroidException {
        try {
            channel = new RandomAccessFile(path, mode).getChannel();
        } catch (FileNotFoundException e) {
            channel = null;
            throw new AndroidException("file not found.");
        } catch (IllegalArgumentException e) {
            channel = null;
            throw new AndroidException("illegal arguments.");
        } catch (SecurityException e) {
            channel = null;
            throw new AndroidException("security exception !");
        }
    }

    @Override
    public byte get() throws IOException, EOFException {
        // should have not used.
        return 0;
    }

    @Override
    public int get(byte[] dst) throws IOException, EOFException {
        // read from current position
        if (channel != null) {
            // Wraps dst so the channel fills it directly, up to dst.length bytes. Returns -1 at
            // end of file.
            ByteBuffer bb = ByteBuffer.wrap(dst);
            return channel.read(bb);
        }
        return 0;
    }

    @Override
    public int get(byte[] dst, int dstOffset, int byteCount) throws IOException,
            EOFException {
        // read from current position
        if (channel != null) {
            // A positional read(bb, cur) does not move the channel, so the position is advanced by
            // hand afterwards. For example, at position 10 with 4 bytes read, the position becomes
            // 14 and dst[off..off+3] is filled. A -1 result returns without moving the position.
            long cur = channel.position();
            ByteBuffer bb = ByteBuffer.allocate(byteCount);
            int read_size = channel.read(bb, cur);
            if (read_size < 0) {
                return read_size;
            }
            channel.position(cur + read_size);
            byte[] temp = bb.array();
            System.arraycopy(temp, 0, dst, dstOffset, read_size);
            return read_size;
        }
        return 0;
    }

    @Override
    public int get(ByteBuffer dst) throws IOException, EOFException {
        // read from current position
        if (channel != null) {
            // Fills dst's remaining space from the current position, advancing both.
            return channel.read(dst);
        }
        return 0;
    }

    @Override
    public short getShort() throws IOException, EOFException {
        // should have not used.
        return 0;
    }

    @Override
    public int getInt() throws IOException, EOFException {
        // should have not used.
        return 0;
    }

    @Override
    public float getFloat() throws IOException, EOFException {
        // should have not used.
        return 0;
    }

    @Override
    public int seek(int offset, int seekPosition) throws IOException {
        if (channel != null) {
            // whence 0, 1 and 2 are relative to the start, the current position and the end. The
            // return is 0, not the new position, and an unknown whence does nothing.
            switch (seekPosition) {
            case 0:
                // offset
                channel.position(offset);
                break;
            case 1:
                // current position
                channel.position(channel.position() + offset);
                break;
            case 2:
                // end position
                channel.position(channel.size() + offset);
                break;
            default:
            }
        }
        return 0;
    }

    @Override
    public int getPosition() throws IOException {
        if (channel != null) {
            return (int) channel.position();
        }
        return 0;
    }

    @Override
    public int setPosition(int n) throws IOException {
        if (channel != null) {
            channel.position(n);
        }
        return 0;
    }

    @Override
    public int getFileSize() {
        if (channel != null) {
            try {
                // The size is cast to int. Returns 0 if there is no channel or size() fails.
                return (int) channel.size();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void close() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {

                e.printStackTrace();
                channel = null;
            }
        }
    }

}
