/*
 * Small static helpers for files: the app's private files directory, a subfolder created when
 * needed, and error logging for IOExceptions.
 */
package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the push SDK. Cached push media live under the app's files directory, where
 * NotificationContentLoader looks them up.
 */
public class FileUtils2 {

    public static File getAppCacheDir(Context context) {
        // getFilesDir is used rather than getCacheDir, so the system does not delete these files
        // when storage runs low.
        return context.getFilesDir();
    }

    /**
     * Returns the folder name under parent, creating it when absent.
     */
    public static File getOrCreateDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void logException(String tag, IOException e) {
        // When the message is null, toString is logged instead, so the line still names the
        // exception class.
        Log.e(tag, e.getMessage() == null ? e.toString() : e.getMessage(), e);
    }
}
