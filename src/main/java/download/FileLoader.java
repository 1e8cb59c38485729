/*
 * Streams a successful body into a fixed target file through Loader.copy, writing a sibling
 * "<target>.part" first and renaming it over the target only after the stream has closed.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads into a file. The body goes to a temporary file first, so a broken download never
 * stands at the target path.
 */
abstract class FileLoader extends Loader<File> {

    private final File target;

    FileLoader(File target) {
        this.target = target;
    }

    @Override
    protected File read(InputStream in, int length, Callback<File> callback) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File part = new File(target.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            copy(in, out, length, callback);
        }
        // When the rename fails, the partial file is deleted and the IOException reaches
        // Loader.load, which posts it to onError.
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot write " + target);
        }
        return target;
    }
}
