/*
 * Switches the viewer window's system bars between shown, immersive and hidden states, and
 * measures how much of the window the system bars and display cutout cover. setStatusBarVisibility
 * uses the WindowInsetsController path on API 30 and later and the SYSTEM_UI flag path below it,
 * taking its flags from generateSystemUiVisibility. The static alwaysStatusBarVisible switch
 * decides whether a visible request really shows the bars. In the hidden state below API 30, a
 * listener re-hides the bars 500 ms after they reappear, and the pending runnable is kept in a
 * static field so the next call can cancel it. getSystemWindowPadding reads the root window insets
 * through getOffset, and falls back to sizes derived from the real and app display sizes when no
 * insets are attached.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowMetrics;

import jp.co.sydatra.base.ebook.util.DisplaySizeUtil;
import jp.co.sydatra.base.ebook.util.LogUtil;

public class ViewerStatusBarManager {
    /** 常に表示 */
    public static boolean alwaysStatusBarVisible = true;
    /** ノッチ画面判定 */
    public static boolean isNotchModel = false;
    private static final boolean SUPPORT_IMMERSIVE_MODE = true;
    /**
     * These four keys select which side getOffset and getLegacyOffset return; any other key yields
     * 0.
     */
    private static final String INSET_TYPE_TOP = "top";
    private static final String INSET_TYPE_RIGHT = "right";
    private static final String INSET_TYPE_BOTTOM = "bottom";
    private static final String INSET_TYPE_LEFT = "left";
    /** 実行待ちの非表示タイマー */
    private static Runnable pendingHideNavigationRunnable;

    /**
     * A visible request really shows the bars only when alwaysStatusBarVisible is true. Otherwise,
     * on API 30+ the bars are hidden either way, and below API 30 visible means immersive layout
     * flags without FULLSCREEN.
     */
    public static void setStatusBarVisibility(final Activity activity, boolean visible) {
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        // Re-applies the hidden state; it clears the shared field first because it is no longer
        // pending once it runs.
        Runnable hideNavigationRunnable = () -> {
            pendingHideNavigationRunnable = null;
            setStatusBarVisibility(activity, false);
        };

        int flags = generateSystemUiVisibility(visible);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (alwaysStatusBarVisible && visible) {
                // 常時表示の場合は、ステータスバーを表示
                window.setDecorFitsSystemWindows(true);
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.systemBars());
                }
            } else {
                // イマーシブモードとそれ以外で設定を変更する（表示の場合含む）
                window.setDecorFitsSystemWindows(false);
                // リスナーを一旦クリア
                decorView.setOnSystemUiVisibilityChangeListener(null);
                // タイマーを解除
                decorView.removeCallbacks(pendingHideNavigationRunnable);
                pendingHideNavigationRunnable = null;
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.systemBars());
                    // With this behavior, swiping from an edge shows the bars only temporarily and
                    // the system hides them again itself, which is why this path needs no re-hide
                    // timer.
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
        } else {
            if (alwaysStatusBarVisible && visible) {
                // 常時表示の場合は、ステータスバーを表示
                decorView.setSystemUiVisibility(flags);
            } else if (SUPPORT_IMMERSIVE_MODE && visible) {
                // イマーシブモード・表示
                // リスナーを一旦クリア
                decorView.setOnSystemUiVisibilityChangeListener(null);
                // タイマーを解除
                decorView.removeCallbacks(pendingHideNavigationRunnable);
                pendingHideNavigationRunnable = null;
                decorView.setSystemUiVisibility(flags);
            } else {
                // イマーシブモード・非表示
                decorView.setSystemUiVisibility(flags);
                // Only the hidden state installs this listener; both visible branches remove it,
                // so bars they show are not hidden again.
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        LogUtil.D(ViewerOverlay.class, "onSystemUiVisibilityChange: " + visibility);
                        // A cleared FULLSCREEN bit means the bars came back. One re-hide is
                        // scheduled 500 ms later, replacing any earlier pending one, so repeated
                        // changes do not stack timers.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.removeCallbacks(pendingHideNavigationRunnable);
                            pendingHideNavigationRunnable = hideNavigationRunnable;
                            decorView.postDelayed(hideNavigationRunnable, 500);
                        }
                    }
                });
            }
        }
    }

    /**
     * システムによるコンテンツのパディングの取得
     */
    public static Rect getSystemWindowPadding(final Activity activity) {
        // A null activity yields an empty Rect, that is, zero padding on every side.
        if (activity == null) {
            return new Rect();
        }

        // ステータスバーの高さ
        final int statusBarHeight = DisplaySizeUtil.getStatusBarHeight(activity);
        // ナビゲーションバーも含めた実際の画面サイズ
        final Point realDisplaySize = getRealDisplaySize(activity);
        // ナビゲーションバーを除いた画面サイズ
        final Point appDisplaySize = getAppDisplaySize(activity);
        // ナビゲーションバーの高さ
        final int statusBarSize = realDisplaySize.y - appDisplaySize.y;
        // ナビゲーションバーの幅
        final int navigationBarSize = realDisplaySize.x - appDisplaySize.x;

        // The size-based values above are used only when getRootWindowInsets returns null. For
        // example, a real size of 1080x2400 and an app size of 1080x2256 give a fallback bottom of
        // 144 and a right of 0.
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets != null) {
            int top = getOffset(insets,INSET_TYPE_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout dc = insets.getDisplayCutout();
                if (dc != null) {
                    // The cutout's safe top wins when it is larger than the bar inset, so content
                    // clears a notch taller than the status bar; for example, a top of 63 with a
                    // safe inset of 80 becomes 80.
                    if (top < dc.getSafeInsetTop()){
                        // stable insetより取得できないノッチ部分の高さをセーフエリアの余白部分として設定
                        top = dc.getSafeInsetTop();
                    } else {
                        top = getOffset(insets, INSET_TYPE_TOP);
                    }
                }
            }
            // The Rect holds padding per side (left, top, right, bottom), not corner coordinates.
            return new Rect(getOffset(insets, INSET_TYPE_LEFT), top,
                    getOffset(insets, INSET_TYPE_RIGHT), getOffset(insets, INSET_TYPE_BOTTOM));
        }
        // インセットが取得できない場合は画面サイズから算出した値を返却する
        return new Rect(0, statusBarHeight, navigationBarSize, statusBarSize);
    }

    /**
     * ステータスバーを含む実際の表示画面サイズの取得
     */
    private static Point getRealDisplaySize(final Activity activity) {
        // On API 30+ this is the current window's bounds, which can be smaller than the physical
        // display in multi-window mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics =
                    activity.getWindowManager().getCurrentWindowMetrics();
            int width = windowMetrics.getBounds().width();
            int height = windowMetrics.getBounds().height();
            return new Point(width, height);
        }
        return getLegacyRealDisplaySize(activity);
    }

    /**
     * ステータスバーを含む実際の表示画面サイズの取得（API 30 未満）
     */
    private static Point getLegacyRealDisplaySize(final Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realDisplaySize = new Point(0, 0);
        display.getRealSize(realDisplaySize);
        return realDisplaySize;
    }

    /**
     * ナビゲーションバーとノッチ部分を含まない表示画面サイズの取得
     */
    private static Point getAppDisplaySize(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics =
                    activity.getWindowManager().getCurrentWindowMetrics();
            // Navigation bar and cutout insets are subtracted even while hidden, since they are
            // read ignoring visibility; for example, bounds of 1080x2400 with a 144 bottom bar and
            // an 80 top cutout give 1080x2176.
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars()
                            | WindowInsets.Type.displayCutout());
            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;
            Rect bounds = windowMetrics.getBounds();
            return new Point(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
        }
        return getLegacyAppDisplaySize(activity);
    }

    /**
     * ナビゲーションバーを含まない表示画面サイズの取得（API 30 未満）
     */
    private static Point getLegacyAppDisplaySize(final Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point appSize = new Point(0, 0);
        display.getSize(appSize);
        return appSize;
    }

    private static int getOffset(WindowInsets insets, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Reading systemBars insets ignoring visibility keeps the padding the same whether the
            // bars are shown or hidden, so layout does not jump when they toggle.
            Insets systemWindowInset = insets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars());
            switch (type) {
                case INSET_TYPE_TOP:
                    return systemWindowInset.top;
                case INSET_TYPE_RIGHT:
                    return systemWindowInset.right;
                case INSET_TYPE_LEFT:
                    return systemWindowInset.left;
                case INSET_TYPE_BOTTOM:
                    return systemWindowInset.bottom;
            }
            return 0;
        } else {
            return getLegacyOffset(insets, type);
        }
    }

    private static int getLegacyOffset(WindowInsets insets, String type) {
        switch (type) {
            case INSET_TYPE_TOP:
                // Stable insets play the same role below API 30: they report bar sizes as if the
                // bars were visible.
                return insets.getStableInsetTop();
            case INSET_TYPE_RIGHT:
                return insets.getStableInsetRight();
            case INSET_TYPE_LEFT:
                return insets.getStableInsetLeft();
            case INSET_TYPE_BOTTOM:
                return insets.getStableInsetBottom();
        }
        return 0;
    }

    /**
     * There are three states. 0 leaves the bars plainly visible. Visible-immersive lays content
     * out behind the bars without hiding them. Hidden adds FULLSCREEN, HIDE_NAVIGATION and sticky
     * immersive. FULLSCREEN is the bit that the listener in setStatusBarVisibility tests.
     */
    public static int generateSystemUiVisibility(boolean visible) {
        if (alwaysStatusBarVisible && visible) {
            return 0;
        } else if (visible) {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
    }
}
