/*
 * Measures, in pixels, the app window and the full display, with the status bar and navigation bar
 * heights derived from them. The size methods each use WindowMetrics on API 30+ and the deprecated
 * Display calls below that. The navigation bar height is the full display height minus the app
 * height. A null activity gives (0,0) or 0 instead of throwing.
 */
package jp.co.sydatra.base.ebook.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

public class DisplaySizeUtil {

    /**
     * ステータスバー高さのピクセル値を取得する
     * その画面でステータスバーが表示できない場合は0を返す
     * @param context コンテキスト
     * @return int ステータスバー高さ（ピクセル値）
     */
    public static int getStatusBarHeight(final Context context) {
        int height = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so only a positive id is
        // read.
        int resourceId = context.getResources ().getIdentifier ("status_bar_height", "dimen", "android");
        // Without a resource id the fallback is 25dp, e.g. 75 px at density 3.0.
        if (0 < resourceId) {
            // 取得できた場合はその値を返す
            height = context.getResources ().getDimensionPixelSize (resourceId);
        } else {
            // 取得できなかった場合は25DPを返す
            height = DisplayUtil.getPixelIntForDP(25.0f);
        }
        // ステータスバーが非表示の場合は0
        if (!hasStatusBar(context)) {
            // Zeroed when hasStatusBar reports no status bar.
            height = 0;
        }
        return height;
    }

    /**
     * Navi領域の高さを取得する
     * @param activity アクティビティ
     * @return int Navi領域の高さ（ピクセル値）
     */
    public static int getNavigationBarHeight(final Activity activity) {
        if (null == activity) {
            return 0;
        }

        Point displaySize = DisplaySizeUtil.getDisplaySizeWithSystemBar (activity);
        Point appDisplaySize = DisplaySizeUtil.getDisplaySizeWithStatusBar (activity);
        // Example on API 30+: full bounds height 2400 minus an app height of 2232 gives 168; the
        // app height also excludes cutout insets, so the result covers those as well as the bar.
        return displaySize.y - appDisplaySize.y;
    }

    /**
     * アプリの画面サイズを取得する
     * 数値はピクセル値で取得される
     * @param activity アクティビティ
     * @return Point 画面サイズ(x:横幅、y:縦幅)
     */
    public static Point getDisplaySize(final Activity activity) {
        // 空データを作成
        Point maxSize = new Point (0, 0);
        Point minSize = new Point (0, 0);
        if (null == activity) {
            return maxSize;
        }

        // 縦/横で画面サイズがことなるので、縦横共に取得してから回転状態に
        // 一致するものをリターンする
        Display display = getDisplayData(activity);

        // getCurrentSizeRange fills the smallest and largest app sizes across orientations, so
        // each Point mixes widths and heights from both orientations.
        display.getCurrentSizeRange (minSize, maxSize);

        Point rotateSize = DisplaySizeUtil.getDisplaySizeWithSystemBar (activity);

        // Orientation comes from the real display size; portrait takes the narrow width and tall
        // height, e.g. minSize (1080,1000) and maxSize (2200,2200) give (1080,2200), while
        // landscape gives (2200,1000).
        boolean portraitFlg = (rotateSize.x < rotateSize.y);
        if (portraitFlg) {
            return new Point(minSize.x, maxSize.y);
        }
        else {
            return new Point(maxSize.x, minSize.y);
        }

    }

    @SuppressWarnings("deprecation")
    private static Display getDisplayData(Activity activity){
        // API 30+ reads the display bound to the activity; older releases use the window manager's
        // default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android11(API30) 以上
            return activity.getDisplay();
        } else {
            //Android11 未満
           return getLegacyDisplayData(activity);
        }
    }

    @SuppressWarnings("deprecation")
    private static Display getLegacyDisplayData(Activity activity){
        WindowManager wm = activity.getWindowManager();
        return wm.getDefaultDisplay();
    }

    /**
     * ステータスバー込みの画面サイズを取得する
     * @param activity アクティビティ
     * @return Point 画面サイズ(x:横幅、y:縦幅)
     */
    public static Point getDisplaySizeWithStatusBar(final Activity activity) {
        // 空データを作成
        if (null == activity) {
            return new Point(0, 0);
        }
        return getAppDisplaySize(activity);
    }

    @SuppressWarnings("deprecation")
    private static Point getAppDisplaySize(Activity activity) {
        Point displaySize = new Point(0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android11(API30) 以上  フルスクリーンでも横幅を計算できるようにする
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            // ナビゲーションバーとディスプレイカットアウトの領域を除く
            WindowInsets windowInsets = metrics.getWindowInsets();
            // Insets are taken ignoring visibility, so a hidden navigation bar is still subtracted
            // and the result does not change when the app goes full screen.
            Insets insets = windowInsets.getInsetsIgnoringVisibility (WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;
            Rect bounds = metrics.getBounds();
            displaySize = new Point(
                    bounds.width() - insetsWidth,
                    bounds.height() - insetsHeight);
        } else {
            //Android11 未満
            displaySize = getLegacyAppDisplaySize(activity);
        }
        return displaySize;
    }

    @SuppressWarnings("deprecation")
    private static Point getLegacyAppDisplaySize(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point(0, 0);
        display.getSize(displaySize);
        return displaySize;
    }

    /**
     * システムバー込みの画面サイズを取得する
     * @param activity アクティビティ
     * @return Point 画面サイズ(x:横幅、y:縦幅)
     */
    public static Point getDisplaySizeWithSystemBar(final Activity activity) {
        // 空データを作成
        if (null == activity) {
            return new Point(0, 0);
        }
        return getRealDisplaySize(activity);
    }

    @SuppressWarnings("deprecation")
    private static Point getRealDisplaySize(Activity activity) {
        Point outRealSize = new Point(0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android11(API30) 以上
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            // On API 30+ these are the window bounds including the system bars, which is used as
            // the real display size.
            int width = metrics.getBounds().width();
            int height = metrics.getBounds().height();
            outRealSize = new Point(width, height);
        } else {
            // Android11 未満
            outRealSize = getLegacyRealDisplaySize(activity);
        }
        return outRealSize;
    }

    @SuppressWarnings("deprecation")
    private static Point getLegacyRealDisplaySize(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point outRealSize = new Point(0, 0);
        // getRealSize includes the system decoration areas, unlike getSize used in
        // getLegacyAppDisplaySize.
        display.getRealSize(outRealSize);
        return outRealSize;
    }

    /**
     * ステータスバーがあるかどうか判定する
     * 現状は常にtrueを返す
     * @param context コンテキスト
     * @return boolean ステータスバーがあるかどうか
     */
    private static boolean hasStatusBar(final Context context) {
        return true;
    }
}
