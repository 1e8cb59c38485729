/*
 * Maps a content id to a key saved in the private "license" preferences file. getTSCID derives the
 * id from a path, and saveLicenseKey stores the key string under that id. getLicenseKey reads the
 * string back and turns it into bytes with DBUtil.fromString. A key must be saved before it can be
 * read; until then, or after an empty string is saved, the getter returns null.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.database.DBUtil;

/**
 * Keys for encrypted archives and fonts. The app holds no key of its own: archive keys are the
 * ones the licence server handed out (saved through saveLicenseKey), and the fixed
 * initialization vectors and font keys are not held, so those getters return null.
 */
public class KeyProvider {

    private static final String PREFERENCE_NAME = "license";

    /**
     * Content id used to ask the licence server for an archive's key: the file name without its
     * extension, or null when the path has none.
     */
    public static String getTSCID(String path) {
        return ThumbnailUtil.getFileNameWithoutExtension(path);
    }

    /**
     * Returns the saved key for the content id as bytes, or null when none was saved.
     */
    public static byte[] getLicenseKey(String tscid) {
        if (tscid == null) {
            return null;
        }
        String key = getPreferences().getString(tscid, null);
        if (key == null || key.length() == 0) {
            return null;
        }
        // The server sends the key as a hex string.
        return DBUtil.fromString(key);
    }

    public static void saveLicenseKey(String tscid, String licenseKey) {
        if (tscid == null) {
            return;
        }
        // commit blocks until the value is written; a null licenseKey removes any key already
        // saved under this id.
        getPreferences().edit().putString(tscid, licenseKey).commit();
    }

    public static byte[] getInitializationVector() {
        return null;
    }

    public static byte[] getFontKey() {
        return null;
    }

    public static byte[] getFontInitializationVector() {
        return null;
    }

    private static SharedPreferences getPreferences() {
        return Application.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
