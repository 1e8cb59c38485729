package jp.co.sydatra.base.ebook.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.StatFs;
import android.util.DisplayMetrics;

import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import jp.co.sydatra.base.ebook.Application;

/**
 * Static helpers that report device, OS and screen facts. Most methods read the configuration of
 * the application context from Application.getContext().
 */
public class DeviceUtil {
    public enum ActivityHeightSize{
        /** 画面高さが小さい */
        COMPACT,
        /** 画面高さが普通 */
        MEDIUM,
        /** 画面高さが大きい */
        EXPANDED
    }


    /**
     * OS文字列を取得
     * @return OS文字列
     */
    public static String getOSName() {
        return "Android";
    }


    /**
     * OSバージョンを取得
     * @return OSバージョン
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * モデル名を取得
     * @return モデル名
     */
    public static String getModelName() {
        return Build.MODEL;
    }

    /**
     * デバイスタイプを取得
     * @return デバイスタイプを文字列
     */
    public static String getDeviceType() {

        String dtype = null;
        if(isTablet())
            dtype = "androidtab";
        else
            dtype = "android";

        return dtype;

    }

    /**
     * タブレットかどうかを取得
     * @return タブレットの場合true、不明の場合も含めタブレットではない場合はfalseを返す。
     */
    public static boolean isTablet() {
        // Only the size bits of screenLayout are compared. LARGE and XLARGE count as a tablet,
        // while SMALL, NORMAL and UNDEFINED give false.
        int sw = Application.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (sw == Configuration.SCREENLAYOUT_SIZE_LARGE
            || sw == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns whether the screen size of the specified context is xlarge.
     *
     * @param context the context to check for extra-large-screen.
     * @return whether the screen size of the specified context is xlarge.
     */
    public static boolean isScreenSizeXLarge(final Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }


    /**
     * 準備された Activity 画面サイズから、各画面サイズ ( Compact / Medium / Expanded )の
     * 判定を簡易的におこなう
     * @param activity 現在起動中の Activity
     * @return 現在の画面 サイズタイプ
     */
    public static ActivityHeightSize getActivityHeightSize(Activity activity) {
        // Thresholds are in dp. Below 480 is COMPACT, from 480 up to but not including 900 is
        // MEDIUM, and 900 or more is EXPANDED.
        final float compactHeight = 480.0f;
        final float mediumHeight = 900.0f;

        // These bounds are the activity's current window, not the whole display, so in split
        // screen the class follows the window height.
        WindowMetrics metrics = WindowMetricsCalculator.getOrCreate()
            .computeCurrentWindowMetrics(activity);
        // The pixel height is divided by density. For example, 2400 px at density 3.0 gives 800
        // dp, which is MEDIUM.
        float density = activity.getResources().getDisplayMetrics().density;

        // 画面の高さをDP値で判定する
        float defaultSizeDp =  (float)metrics.getBounds().height() / density;
        if (defaultSizeDp < compactHeight) {
            // 画面Height 小さい compact
            return ActivityHeightSize.COMPACT;

        } else if (defaultSizeDp < mediumHeight) {
            // 画面Height 普通 Medium
            return ActivityHeightSize.MEDIUM;

        } else {
            // 画面Height 大きい Expanded
            return ActivityHeightSize.EXPANDED;
        }
    }


    /**
     * 画面サイズ(インチ)
     */
    public static double calcDisplayInch(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each side is pixels divided by dots per inch, and hypot gives the diagonal in inches.
        // For example, 1080/400 = 2.7 and 2400/400 = 6.0 give about 6.58.
        return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels/ metrics.ydpi);
    }


    /**
     * 外部ストレージ(getStorageDir使用)の空き容量
     *
     * @return the long
     */
    public static long getExternalStrageAvalableSize() {

        // 外部ストレージ(getStorageDir使用)の容量
        String path = DirectoryUtil.getStorageDir().getAbsolutePath();
        StatFs stat = new StatFs(path);
        // Both factors are long, so large volumes do not overflow. For example, 4096 bytes ×
        // 1,000,000 blocks is about 4.1 GB.
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;

    }


    /**
     * 実機の GLES 2.0 対応可否を判断する。
     */
    public static boolean supportsGLES2(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo ci = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the high 16 bits and the minor version in the
        // low 16 bits. 0x20000 is 2.0, and 0x30001 (3.1) also passes.
        return ci.reqGlEsVersion >= 0x20000;
    }


    /**
     * ステータスバー色を変更する。
     * キーカラーを80%に設定.
     *
     * @param activity the activity
     * @param color    the color
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Each channel is scaled to 80% and truncated, so 200 becomes 160 and 255 becomes 204.
        // Color.rgb makes the result fully opaque, so the input alpha is dropped.
        int resultRed = Math.min((int) ((float)Color.red(color) * 0.8F), 255);
        int resultGreen = Math.min((int) ((float)Color.green(color) * 0.8F), 255);
        int resultBlue = Math.min((int) ((float)Color.blue(color) * 0.8F), 255);

        int darkColor = Color.rgb(resultRed, resultGreen, resultBlue);
        activity.getWindow().setStatusBarColor(darkColor);
    }


    /**
     * ARC(Chrome OS上でAndroidアプリを動作させる仕組み)環境でアプリが有るかどうか判断する。
     *
     * @param context コンテキスト
     * @return boolean true:ARC環境上アプリ false: その他
     */
    public static boolean isChromeBook(Context context) {
        // This system feature is checked to detect an ARC environment.
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }
}
