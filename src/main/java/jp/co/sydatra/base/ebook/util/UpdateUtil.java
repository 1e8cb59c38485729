/*
 * Keeps a version string under the preInstalledVersion key of the InstalledInfo
 * ContentProviderWrapper and compares it with the running app version to tell whether the app has
 * been updated. isTargetNewer does the numeric comparison of the first three dotted parts.
 * restoreEncryptFileName renames content files whose names carry the content extension after an
 * underscore back to that extension.
 */
package jp.co.sydatra.base.ebook.util;

import java.io.File;

import jp.co.sydatra.base.ebook.Application;

/**
 * アップデート動作関連ユーティリティ
 */
public class UpdateUtil {
    /**
     * プリインストールされたバージョンを取得する
     * @return プリインストールされたバージョン
     */
    public String getPreinstalledVersion() {
        String version = "";
        try {
            ContentProviderWrapper pref = new ContentProviderWrapper("InstalledInfo", Application.getContext());
            // Any exception from the wrapper leaves the result as an empty string, which isUpdated
            // treats as no recorded version.
            version = pref.getString("preInstalledVersion", "");
        } catch (Exception ignore) {
        }
        version.length();
        return version;
    }

    public void setPreinstalledVersion(String version) {
        try {
            if (version == null) {
                // Null is stored as an empty string, so this setter never writes a missing value.
                version = "";
            }
            ContentProviderWrapper pref = new ContentProviderWrapper("InstalledInfo", Application.getContext());
            pref.putString("preInstalledVersion", version);
        } catch (Exception ignore) {
        }
    }

    /**
     * アップデートされたアプリかを検出するユーティリティ関数
     * @return true:アップデート済/ false:上記以外
     */
    public boolean isUpdated() {
        String preVersion = getPreinstalledVersion();
        if (null == preVersion || 0 == preVersion.length()) {
            // With no recorded version, an absent contents directory is taken as a first run: the
            // current version is recorded and false is returned. Existing contents with no
            // recorded version count as updated.
            if (!DirectoryUtil.getContentsDirNotForCreate().exists()) {
                setPreinstalledVersion(Application.getVersion());
                return false;
            }
            return true;
        }
        int isnew = isTargetNewer(Application.getVersion(), preVersion);
        // -1 means the running version is higher than the recorded one. Equal, lower or
        // unparseable versions give false.
        return (isnew == -1);
    }

    /**
     * バージョン比較ユーティリティ関数
     * 先頭3要素のみ比較する
     *
     * @param now      現在versionstring
     * @param compized 比較対象versionstring
     * @return now < compized : 1, now == compized : 0, now > compized : -1, 解析失敗 : -2
     */
    public int isTargetNewer(String now, String compized) {
        // Anything after the first '-' is dropped before splitting on dots, so "2.10.3-beta"
        // becomes [2, 10, 3]. A fourth part is accepted but ignored. Non-numeric parts make
        // Integer.parseInt throw NumberFormatException to the caller.
        String[] nowParts = now.split("-")[0].split("\\.");
        String[] compizedParts = compized.split("-")[0].split("\\.");

        int nowMajorVersion = 0;
        int nowRefacVersion = 0;
        int nowMinorVersion = 0;
        int compizedMajorVersion = 0;
        int compizedRefacVersion = 0;
        int compizedMinorVersion = 0;

        if (4 == nowParts.length) {
            nowMajorVersion = Integer.parseInt(nowParts[0]);
            nowRefacVersion = Integer.parseInt(nowParts[1]);
            nowMinorVersion = Integer.parseInt(nowParts[2]);
        } else if (3 == nowParts.length) {
            nowMajorVersion = Integer.parseInt(nowParts[0]);
            nowRefacVersion = Integer.parseInt(nowParts[1]);
            nowMinorVersion = Integer.parseInt(nowParts[2]);
        } else {
            return -2;
        }

        if (4 == compizedParts.length) {
            compizedMajorVersion = Integer.parseInt(compizedParts[0]);
            compizedRefacVersion = Integer.parseInt(compizedParts[1]);
            compizedMinorVersion = Integer.parseInt(compizedParts[2]);
        } else if (3 == compizedParts.length) {
            compizedMajorVersion = Integer.parseInt(compizedParts[0]);
            compizedRefacVersion = Integer.parseInt(compizedParts[1]);
            compizedMinorVersion = Integer.parseInt(compizedParts[2]);
        } else {
            return -2;
        }

        // Parts are compared as integers, not as text. For example, now "1.10.0" against "1.9.5"
        // returns -1 at the second part.
        if (nowMajorVersion < compizedMajorVersion) {
            return 1;
        } else if (nowMajorVersion > compizedMajorVersion) {
            return -1;
        }

        if (nowRefacVersion < compizedRefacVersion) {
            return 1;
        } else if (nowRefacVersion > compizedRefacVersion) {
            return -1;
        }

        if (nowMinorVersion < compizedMinorVersion) {
            return 1;
        } else if (nowMinorVersion > compizedMinorVersion) {
            return -1;
        }

        return 0;
    }

    /**
     * コンテンツファイル名を元の拡張子の形に戻す
     * @return 最後に行ったリネームの結果
     */
    public boolean restoreEncryptFileName() {
        File sd = DirectoryUtil.getContentsDir();
        File[] files = sd.listFiles();
        boolean result = true;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String s = file.getAbsolutePath();
            int index = s.indexOf("_" + HyBookDefine.CONTENT_EXTENSION + ".");
            if (index >= 0) {
                // The absolute path is cut at the first occurrence of an underscore,
                // CONTENT_EXTENSION and a dot. CONTENT_EXTENSION is then appended after a dot, so
                // any suffix after that marker is dropped.
                String restoredPath = s.substring(0, index) + "." + HyBookDefine.CONTENT_EXTENSION;
                result = files[i].renameTo(new File(restoredPath));
            }
        }
        return result;
    }
}
