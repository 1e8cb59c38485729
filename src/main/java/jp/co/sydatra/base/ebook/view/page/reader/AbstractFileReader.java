/*
 * Base for readers that keep a source path and a list of entry names; getEntries hands out that
 * same list, so entries a subclass adds are visible to callers.
 */
package jp.co.sydatra.base.ebook.view.page.reader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.ebook.core.common.reader.HBReader;

public abstract class AbstractFileReader implements HBReader {

    protected String mPath;

    protected ArrayList<String> mEntries;

    protected AbstractFileReader(String path) {
        mPath = path;
        mEntries = new ArrayList<String>(1);
    }

    /**
     * Reads until size bytes are filled or the stream ends early, in which case the unread tail
     * stays zero. Returns null on IOException and leaves closing the stream to the caller.
     */
    protected ByteBuffer getByteBuffer(InputStream is, int size) {

        try {
            byte[] b = new byte[size];
            for (int i = 0, r, rem; i < size; i += r) {
                rem = size - i;
                if ((r = is.read(b, i, rem)) == -1) {
                    break;
                }
            }
            return ByteBuffer.wrap(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> getEntries() {
        return mEntries;
    }
}
