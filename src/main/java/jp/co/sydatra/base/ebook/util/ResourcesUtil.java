/*
 * Reaches the application's resources through the shared application context, and maps numeric
 * error codes to string resources, optionally showing the message as a short toast.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.res.Resources;
import android.widget.Toast;

import jp.co.sydatra.base.ebook.Application;

/**
 *Resources関連Utilityクラス
 * 
 *
 */
public class ResourcesUtil {

    /**
     *アプリケーションのresourcesを取得します。
     * 
     * @return
     */
    public static Resources getResources() {
        return Application.getContext().getResources();
    }

    /**
     *システムリソースを取得します。
     * 
     * @return
     */
    public static Resources getSystemResources() {
        return Resources.getSystem();
    }

    public static String getErrorCodeMessage(int errorCode) {
        Resources res = getResources();
        // The resource name is built from the code, so 404 looks for a string named
        // "errorcode_404". getIdentifier returns 0 when none exists, which leads to null, and an
        // empty message also gives null.
        int id = res.getIdentifier(new StringBuffer("errorcode_").append(errorCode).toString(), "string", Application.getContext().getPackageName());
        if (id != 0) {
            String message = res.getString(id);
            if (message != null && message.length() > 0) {
                return message;
            }
        }

        return null;
    }

    /**
     * エラーコードのメッセージを取得しトーストに表示
     * 
     * @param errorCode
     * @return エラーメッセージが取得できたか判断
     */
    public static boolean toastErrorCodeMessage(int errorCode) {
        boolean toast = false;
        String message = ResourcesUtil.getErrorCodeMessage(errorCode);
        if (message != null) {
            // The return value tells callers whether anything was shown, so they can fall back
            // when no message exists for the code.
            toast = true;
            Toast.makeText(Application.getContext(), message, Toast.LENGTH_SHORT).show();
        }
        return toast;
    }
}
