/*
 * Reads a single plain, unencrypted file. Its only entry is the path itself, getBookFile opens
 * that path read-only as a RawBookChannel, and getByteBuffer reads any named file whole into
 * memory. It keeps nothing open, so close does nothing and isProgressive is false.
 */
package jp.co.sydatra.base.ebook.view.page.reader;

import android.util.AndroidException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import jp.co.sydatra.ebook.core.common.reader.HBBookFile;

public class RawFileReader extends AbstractFileReader {

    private File mTemp = null;

    protected RawFileReader(String path, String temp) {
        super(path);
        mEntries.add(path);
        final String temp_path;
        if (temp == null) {
            // For example, "/books/a.pdf" becomes "/books/a.pdf.temp".
            temp_path = String.format("%s.temp", path);
        } else {
            temp_path = temp;
        }
        mTemp = new File(temp_path);
    }

    @Override
    public ByteBuffer getByteBuffer(String name) {
        InputStream is = null;
        try {
            File file = new File(name);
            is = new FileInputStream(file);
            // The size comes from file.length cast to int. The stream is closed in finally on
            // every path.
            return getByteBuffer(is, (int) file.length());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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

    @Override
    public HBBookFile getBookFile(String name) {
        try {
            // The name is ignored. Each call opens a new channel on mPath, which the caller must
            // close; returns null if opening fails.
            return new RawBookChannel(mPath, "r");
        } catch (AndroidException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void close() {
        return;

    }

    @Override
    public File getTempPath() {
        return mTemp;
    }

    @Override
    public boolean isProgressive() {
        return false;
    }
}
