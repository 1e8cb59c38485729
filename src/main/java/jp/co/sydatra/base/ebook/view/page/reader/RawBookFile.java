/*
 * Implements HBBookFile over a RandomAccessFile opened with the given mode. Every read starts at
 * the file pointer and advances it, and seek and setPosition move the pointer. The typed reads
 * follow RandomAccessFile: they are big-endian and throw EOFException at end of file. Each method
 * returns 0 when raf is null.
 */
package jp.co.sydatra.base.ebook.view.page.reader;

import android.util.AndroidException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

public class RawBookFile implements HBBookFile {

    private RandomAccessFile raf = null;

    /**
     * Open failures map to AndroidException in the same way as in RawBookChannel.
     */
    public RawBookFile(String path, String mode) throws AndroidException {
        try {
            raf = new RandomAccessFile(path, mode);
        } catch (FileNotFoundException e) {
            raf = null;
            throw new AndroidException("file not found.");
        } catch (IllegalArgumentException e) {
            raf = null;
            throw new AndroidException("illegal arguments.");
        } catch (SecurityException e) {
            raf = null;
            throw new AndroidException("security exception !");
        }
    }

    @Override
    public byte get() throws IOException, EOFException {
        if (raf != null) {
            // At end of file, readByte throws EOFException rather than returning a marker value.
            return raf.readByte();
        }
        return 0;
    }

    @Override
    public int get(byte[] dst) throws IOException, EOFException {
        if (raf != null) {
            // Returns the number of bytes read, which may be fewer than dst.length, or -1 at end
            // of file.
            return raf.read(dst);
        }
        return 0;
    }

    @Override
    public int get(byte[] dst, int dstOffset, int byteCount) throws IOException,
            EOFException {
        if (raf != null) {
            return raf.read(dst, dstOffset, byteCount);
        }
        return 0;
    }

    @Override
    public short getShort() throws IOException, EOFException {
        if (raf != null) {
            // Reads 2 bytes big-endian; getInt and getFloat read 4.
            return raf.readShort();
        }
        return 0;
    }

    @Override
    public int getInt() throws IOException, EOFException {
        if (raf != null) {
            return raf.readInt();
        }
        return 0;
    }

    @Override
    public float getFloat() throws IOException, EOFException {
        if (raf != null) {
            return raf.readFloat();
        }
        return 0;
    }

    @Override
    public int seek(int offset, int seekPosition) throws IOException {

        if (raf != null) {
            // The relative modes are computed through getPosition and getFileSize. For example,
            // with length 100, seek(-4, 2) puts the pointer at 96. The return is always 0.
            switch (seekPosition) {
            case 0:
                // offset
                raf.seek(offset);
                break;
            case 1:
                // current position
                raf.seek(getPosition() + offset);
                break;
            case 2:
                // end position
                raf.seek(getFileSize() + offset);
                break;
            default:
            }
        }
        return 0;
    }

    @Override
    public int getPosition() throws IOException {
        if (raf != null) {
            return (int) raf.getFilePointer();
        }
        return 0;
    }

    @Override
    public int setPosition(int n) throws IOException {

        if (raf != null) {
            raf.seek(n);
        }
        return 0;
    }

    @Override
    public int getFileSize() {
        if (raf != null) {
            try {
                // The length is cast to int. Returns 0 on IOException.
                return (int) raf.length();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void close() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {

                e.printStackTrace();
                raf = null;
            }
        }
    }

    @Override
    public int get(ByteBuffer dst) throws IOException, EOFException {
        return 0;
    }

}
