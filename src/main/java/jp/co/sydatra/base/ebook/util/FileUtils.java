/*
 * Moves a directory tree. It first tries to rename the whole tree at once. Otherwise it moves each
 * entry into the target, recursing into subfolders and copying then deleting any file that cannot
 * be renamed, and finally deletes the emptied source. copyFile streams the bytes in 8 KB chunks
 * and closes both streams even when a read or write fails.
 */
package jp.co.sydatra.base.ebook.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ファイル操作のユーティリティ
 */
public class FileUtils {

    /**
     * ディレクトリを移動する。移動先に同名のファイルがある場合は上書きする。
     * リネームできない場合（別ボリューム等）はコピーしてから元を削除する。
     *
     * @param src 移動元ディレクトリ
     * @param dest 移動先ディレクトリ
     * @throws IOException 移動元がない、または移動に失敗した場合
     */
    public static void moveDirectory(File src, File dest) throws IOException {
        if (!src.isDirectory()) {
            throw new IOException("source is not a directory: " + src);
        }
        // The whole-tree rename is tried only when dest is absent, since renaming onto an existing
        // directory would not merge the two.
        if (!dest.exists() && src.renameTo(dest)) {
            return;
        }
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create directory: " + dest);
        }
        File[] files = src.listFiles();
        if (files != null) {
            for (File file : files) {
                File target = new File(dest, file.getName());
                if (file.isDirectory()) {
                    moveDirectory(file, target);
                } else if (!file.renameTo(target)) {
                    copyFile(file, target);
                    // The result of this delete is ignored, but a leftover file makes the final
                    // src.delete fail, which throws.
                    file.delete();
                }
            }
        }
        if (!src.delete()) {
            throw new IOException("cannot delete directory: " + src);
        }
    }

    private static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
