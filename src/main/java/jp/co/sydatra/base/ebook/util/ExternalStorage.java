/*
 * Tells whether the storage volume that holds a given path is mounted for reading and writing, by
 * asking Environment.getExternalStorageState about that path.
 */
package jp.co.sydatra.base.ebook.util;

import android.os.Environment;

import java.io.File;

/**
 * 外部ストレージ（取り外し可能なストレージを含む）の状態を調べるクラス
 */
public class ExternalStorage {

    /**
     * 指定パスを含むストレージがマウントされているかを返す
     *
     * @param path ストレージ上のパス
     * @return 読み書きできる状態でマウントされている場合 true
     */
    public static boolean isMounted(String path) {
        // A null or empty path answers false before any File is created.
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        // Only MEDIA_MOUNTED counts, so a read-only mount or a removed card answers false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir));
    }
}
