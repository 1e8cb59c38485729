/*
 * Adapts the HBBookFile that HBReader returns for a path to the SeekableDataSource interface,
 * passing every read, seek, position, size and close call straight to that file. The manager owns
 * the book file, and close() closes it.
 */
package jp.co.sydatra.base.ebook.view.page.audio;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;
import jp.co.sydatra.ebook.core.common.reader.HBReader;

/**
 * 再生する音声ファイルを管理するクラス
 */
public class AudioFileManager implements SeekableDataSource {

    private HBBookFile mBookFile;

    public AudioFileManager(HBReader hbReader, String path) {
        this.mBookFile = hbReader.getBookFile(path);
    }

    @Override
    public int get(byte[] buffer) throws IOException {
        return mBookFile.get(buffer);
    }

    @Override
    public int get(ByteBuffer byteBuffer) throws IOException {
        return mBookFile.get(byteBuffer);
    }

    @Override
    public int seek(int position, Whence whence) throws IOException {
        // ordinal() passes the constant's position in Whence, so reordering the enum changes which
        // seek origin HBBookFile receives.
        return mBookFile.seek(position, whence.ordinal());
    }

    @Override
    public int position() throws IOException {
        return mBookFile.getPosition();
    }

    @Override
    public int getSize() throws IOException {
        return mBookFile.getFileSize();
    }

    @Override
    public void close() throws IOException {
        mBookFile.close();
    }
}
