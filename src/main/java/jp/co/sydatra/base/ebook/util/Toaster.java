package jp.co.sydatra.base.ebook.util;

import android.widget.Toast;

import jp.co.sydatra.base.ebook.Application;

/**
 * Toast表示ユーティリティ
 */
public class Toaster {
    private static Toast mToast;

    /**
     * Toast表示
     * @param resId リソースID
     * @param duration 表示長さ
     * @return インスタンス
     */
    public static Toast toast(int resId, int duration) {
        // The previous toast is cancelled first, so a quick second call replaces the first toast
        // instead of queueing behind it.
        cancel();
        mToast = Toast.makeText(Application.getContext(), resId, duration);
        mToast.show();
        return mToast;
    }

    /**
     * Toast表示
     * @param text 表示テキスト
     * @param duration 表示長さ
     * @return インスタンス
     */
    public static Toast toast(String text, int duration) {
        cancel();
        mToast = Toast.makeText(Application.getContext(), text, duration);
        mToast.show();
        return mToast;
    }

    /**
     * Toastキャンセル
     */
    public static void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
        // The field is cleared even when it is already null, so repeated cancel calls do nothing.
        mToast = null;
    }
}
