/*
 * Gives static access to the app's package name and version name, both read from the Application
 * class rather than from a Context the caller passes in.
 */
package jp.co.sydatra.base.ebook.util;

import jp.co.sydatra.base.ebook.Application;

/**
 * アプリケーション情報に関するユーティリティ
 */
public class AppUtil {

    /**
     * パッケージ名を取得する
     */
    public static String getPakageName() {
        return Application.getContext().getPackageName();
    }

    /**
     * バージョン名を取得する。取得できない場合は Application の既定値になる。
     */
    public static String getVersion() {
        return Application.getVersion();
    }
}
