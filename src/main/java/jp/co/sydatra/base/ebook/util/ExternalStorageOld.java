/*
 * Reports whether the primary shared storage is mounted read-write; a read-only mount gives false.
 */
package jp.co.sydatra.base.ebook.util;

import android.os.Environment;

/**
 * 共有外部ストレージの状態を調べるクラス
 */
public class ExternalStorageOld {

    /**
     * 共有外部ストレージが読み書きできるかを返す
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
