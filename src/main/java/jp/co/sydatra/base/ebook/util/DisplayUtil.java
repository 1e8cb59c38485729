/*
 * Converts between dp and pixels using the app-wide display metrics, and reports the shorter side
 * of the usable window, caching it in PropertyUtil so that a later call without a Context still
 * has a value. The dialog width helper scales that cached or fresh width by a platform fraction,
 * and isDarkMode reads the night-mode bits of a Context's configuration.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import jp.co.sydatra.base.ebook.Application;

public class DisplayUtil {

    /**
     * 密度に0.6を掛けた値を取得する。
     * @return float 調整済みの密度
     */
    public static final float getAdjustedDensity() {
        float density = DisplayUtil.getDensity();

        // Example: density 3.0 gives 1.8.
        return density * 0.6f;
    }

    /**
     * スケール密度に0.6を掛けた値を取得する。
     * @return float 調整済みのスケール密度
     */
    public static final float getAdjustedScaledDensity() {
        float density = DisplayUtil.getScaledDensity();

        return density * 0.6f;
    }

    public static final float getDensity() {
        DisplayMetrics metrics = Application.getContext().getResources().getDisplayMetrics();
        return metrics.density;
    }
    public static final float getScaledDensity(){
        DisplayMetrics metrics = Application.getContext().getResources().getDisplayMetrics();
        return metrics.scaledDensity;
    }

    public static final float getPixelForDP(float dp) {
        // Multiplies dp by the metrics density, e.g. 25dp at density 2.0 gives 50.0 px.
        return  TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                ResourcesUtil.getResources().getDisplayMetrics()
        );
    }

    public static final int getPixelIntForDP(float dp) {
        // Rounds to the nearest pixel, e.g. 10.5dp at density 1.5 gives 15.75, which becomes 16.
        return Math.round(getPixelForDP(dp));
    }

    /**
     * 対象のcontextのウィンドウ幅を取得する
     * 注：横、縦のうち小さい方の値を取得するため、実際の表示領域とは異なる値が返ってくる場合があります。
     * contextがnullの場合は前回保存した値を返す。
     */
    public static int getMinimumDisplayWidth(Context context) {
        // With no context the last value saved below is returned, so at least one call with a real
        // context must come first for it to mean anything.
        if ( context == null ) {
            return PropertyUtil.getMinimumDisplayWidth();
        } else {
            WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point outSize = getOutSize(window);
            // Example: a usable area of 1080x2232 gives 1080 in either orientation, and that value
            // is stored for later null-context calls.
            int min = Math.min(outSize.x, outSize.y);    // 縦横
            PropertyUtil.setMinimumDisplayWidth(min);
            return min;
        }
    }

    @SuppressWarnings("deprecation")
    private static Point getOutSize(WindowManager window){
        Point outSize = new Point(0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android11(API30) 以上
            WindowMetrics metrics = window.getCurrentWindowMetrics();
            // ナビゲーションバーとディスプレイカットアウトの領域を除く
            WindowInsets windowInsets = metrics.getWindowInsets();
            // Navigation bar and cutout insets are removed even while hidden, matching
            // DisplaySizeUtil.getAppDisplaySize.
            Insets insets = windowInsets.getInsetsIgnoringVisibility (WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;
            Rect bounds = metrics.getBounds();
            outSize = new Point(
                    bounds.width() - insetsWidth,
                    bounds.height() - insetsHeight);
        } else {
            //Android11 未満
            outSize = getLegacyOutSize(window);
        }
        return outSize;
    }

    @SuppressWarnings("deprecation")
    private static Point getLegacyOutSize(WindowManager window){
        Display display = window.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return outSize;
    }

    /**
     * dialog_min_width_minor の割合と画面の最小幅から、ダイアログの幅を取得する
     *
     * @param context コンテキスト
     * @return ダイアログの幅
     */
    public static int getDefaultDialogWidth(Context context)
    {
        TypedValue tv = new TypedValue();
        ResourcesUtil.getResources().getValue(android.R.dimen.dialog_min_width_minor, tv, true);
        // getFraction(1.0f, 1.0f) yields the raw fraction, so a resource of 95% gives 0.95.
        float fraction = tv.getFraction(1.0f, 1.0f);
        int wss = DisplayUtil.getMinimumDisplayWidth(context);
        // Example: 0.95 times a minimum width of 1080 gives 1026, with the cast truncating toward
        // zero.
        return (int) (fraction * wss);
    }

    public
    static boolean isDarkMode(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = false;
        // An undefined night mode matches neither case and stays false.
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                isDarkMode = false;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                isDarkMode = true;
                break;
        }
        return isDarkMode;
    }
}
