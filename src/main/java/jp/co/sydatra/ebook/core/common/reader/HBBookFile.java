/*
 * Declares a positioned reader over one file of a book. It offers single-byte, array, range,
 * ByteBuffer and typed short, int and float reads, absolute positioning, a size query, and a seek
 * whose origin is picked by one of three constants. Read methods declare EOFException as well as
 * IOException.
 */
package jp.co.sydatra.ebook.core.common.reader;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface HBBookFile {
    static final int SEEK_SET = 0;
    static final int SEEK_CUR = 1;
    static final int SEEK_END = 2;

    void close();

    int get(ByteBuffer buffer) throws IOException, EOFException;

    int get(byte[] data) throws IOException, EOFException;

    byte get() throws IOException, EOFException;

    float getFloat() throws IOException, EOFException;

    int get(byte[] data, int offset, int count) throws IOException, EOFException;

    int getFileSize() throws IOException;

    int getInt() throws IOException, EOFException;

    int getPosition() throws IOException;

    short getShort() throws IOException, EOFException;

    int seek(int pos, int whence) throws IOException;

    int setPosition(int pos) throws IOException;

}
