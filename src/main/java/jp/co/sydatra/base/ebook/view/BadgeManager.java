/*
 * Shows small "new" markers (dots or a red "New" label) on views and remembers whether each marker
 * has been seen. The seen state is a persisted flag in PropertyUtil, keyed by the enum constant's
 * toString(); the live BadgeView for each key is held in a static map. The bind methods check the
 * flag, then either attach a badge and store it, or set the flag to true. unBindBadge and
 * removeContainsKey set the flag and drop the map entry. refreshBadgeFlag clears flags so the
 * badges show again.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;

import java.util.HashMap;
import java.util.Map;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

public class BadgeManager {

    /**
     * Static, keyed by toString() of the place type, and so shared across every screen. Enum
     * constants with the same name in different enums, such as MENU_ICON, share one entry and one
     * stored flag.
     */
    private static Map<String, BadgeView> mBadgeViews = new HashMap<>();

    /**
     * Marker interface so the methods below accept constants from any of the grouped enums.
     */
    public interface BadgePlaceType {
    }

    public enum BadgePlaceType_3_0_0 implements BadgePlaceType {
        LIBRARY_OVERFLOW,  // 本棚-オーバーフローメニュー
        LIBRARY_BOOKSHELF_BACKGROUND_TYPE, // 本棚画面-メニュー-背景変更画面
        LIBRARY_BOOKSHELF_BACKGROUND_WALLPAPER, // 本棚画面-メニュー-背景変更画面-背景絵柄一覧
        LIBRARY_BOOKSHELF_CAPTURE, // 本棚画面-メニュー-画像として保存
        LIBRARY_BOOKSHELF_SERCRET_BOOKSHELF, // 本棚画面-メニュー-隠し本棚
        VIEWER_BIBLIOGRAPHY, // ビューア-オーバーフローメニュー-この本について
        LEFTMENU_SECRET, // メニュー-隠し本棚
        PREFERENCE_SECRET // 設定-隠し本棚
    }

    public enum BadgePlaceType_3_4_0 implements BadgePlaceType {
        LEFTMENU_SETTING_SCREEN_SELECTION,  // メニュー-設定（SP以外共通）-開く画面アイコン
        PREFERENCE_SCREEN_SELECTION // 設定-開く画面
    }

    public enum BadgePlaceType_3_13_0 implements BadgePlaceType {
        STORE_OVERFLOW, // ストア オーバーフロー
        STORE_VISIBLE_FASCICLE // ストア オーバーフロー-連動する連載を表示する
    }

    /**
     * For these types the flag is read the other way round by onBindDotBadgeNotification, which
     * shows a badge when the flag is true.
     */
    public enum BadgePlaceType_Notification implements BadgePlaceType {
        NEW_RELEASE,  // 定期物品の新刊お知らせバッジ
        LEFT_MENU_ICON, // 通知一覧のあたらしい設定の波紋表示
        MENU_ICON // 通知一覧のあたらしい設定の波紋表示
    }

    public enum BadgePlaceType_Sample implements BadgePlaceType {
        LEFT_MENU_ICON_SAMPLE,
        MENU_ICON
    }

    /**
     * Sets each listed flag to false. For the standard bind methods this makes badges show again
     * on the next bind; for the notification variant it hides them.
     */
    public static void refreshBadgeFlag(BadgePlaceType[] badgePlaceTypeArray) {
        for (BadgePlaceType badgePlaceType : badgePlaceTypeArray) {
            PropertyUtil.setDisplaybadge(badgePlaceType.toString(), false);
        }
    }

    /**
     * Binds a dot on the left of targetView when the flag is false. Otherwise it writes true, so
     * an already-seen badge stays hidden.
     */
    public static void onBindDotBadge(Context context, BadgePlaceType badgePlaceType, View targetView) {
        if (isUsedBadgedType(badgePlaceType)) {
            BadgeView badgeView = BadgeFactory.createDot(context)
                    .setBadgeGravity(Gravity.LEFT)
                    .bind(targetView);
            putBadgeView(badgePlaceType, badgeView);
        } else {
            PropertyUtil.setDisplaybadge(badgePlaceType.toString(), true);
        }
    }

    /**
     * Same as the overload above, but with a caller-supplied Gravity value in place of LEFT.
     */
    public static void onBindDotBadge(Context context, BadgePlaceType badgePlaceType, View targetView, int gravity) {
        if (isUsedBadgedType(badgePlaceType)) {
            BadgeView badgeView = BadgeFactory.createDot(context)
                    .setBadgeGravity(gravity)
                    .bind(targetView);
            putBadgeView(badgePlaceType, badgeView);
        } else {
            PropertyUtil.setDisplaybadge(badgePlaceType.toString(), true);
        }
    }

    /**
     * Uses the inverted check: the dot appears only when the stored flag is true, and the
     * library's default gravity is used.
     */
    public static void onBindDotBadgeNotification(Context context, BadgePlaceType badgePlaceType, View targetView) {
        if (isUsedBadgedTypeNotification(badgePlaceType)) {
            BadgeView badgeView = BadgeFactory.createDot(context)
                    .bind(targetView);
            putBadgeView(badgePlaceType, badgeView);
        } else {
            PropertyUtil.setDisplaybadge(badgePlaceType.toString(), true);
        }
    }

    /**
     * Draws red "New" text on a transparent background, placed at the right of targetView and
     * centred vertically. The flag rule is the same as for onBindDotBadge.
     */
    public static void onBindRoundRectBadge(Context context, BadgePlaceType badgePlaceType, View targetView) {
        if (isUsedBadgedType(badgePlaceType)) {
            BadgeView badgeView = BadgeFactory.createRoundRect(context)
                    .setBadgeCount("New")
                    .setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT)
                    .setBadgeBackground(ContextCompat.getColor(Application.getContext(), R.color.transparent))
                    .setTextColor(Color.RED)
                    .bind(targetView);
            putBadgeView(badgePlaceType, badgeView);
        } else {
            PropertyUtil.setDisplaybadge(badgePlaceType.toString(), true);
        }
    }

    /**
     * Binding the same place twice first unbinds the older view, so only one badge stays attached
     * for each key.
     */
    private static void putBadgeView(BadgePlaceType badgePlaceType, BadgeView badgeView) {
        if (mBadgeViews.containsKey(badgePlaceType.toString())) {
            mBadgeViews.get(badgePlaceType.toString()).unbind();
            mBadgeViews.remove(badgePlaceType.toString());
        }
        mBadgeViews.put(badgePlaceType.toString(), badgeView);
    }

    /**
     * Marks the badge as seen and detaches its view if one is tracked. A type that was never bound
     * only gets its flag set.
     */
    public static void unBindBadge(BadgePlaceType badgePlaceType) {
        PropertyUtil.setDisplaybadge(badgePlaceType.toString(), true);
        if (mBadgeViews.containsKey(badgePlaceType.toString())) {
            mBadgeViews.get(badgePlaceType.toString()).unbind();
            mBadgeViews.remove(badgePlaceType.toString());
        }
    }

    public static boolean isUsedBadgedType(BadgePlaceType badgePlaceType) {
        return !PropertyUtil.isDisplayBadge(badgePlaceType.toString());
    }

    /**
     * Returns the raw flag, the opposite of isUsedBadgedType.
     */
    public static boolean isUsedBadgedTypeNotification(BadgePlaceType badgePlaceType) {
        return PropertyUtil.isDisplayBadge(badgePlaceType.toString());
    }

    /**
     * Unlike unBindBadge, this drops the tracked view without calling unbind() on it.
     */
    public static void removeContainsKey(BadgePlaceType badgePlaceType) {
        PropertyUtil.setDisplaybadge(badgePlaceType.toString(), true);
        mBadgeViews.remove(badgePlaceType.toString());
    }
}
