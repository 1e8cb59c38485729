/*
 * Declares what library screens need from their host activity: manual sync, the drawer menu, badge
 * registration, library data, notification history and whether a tutorial is showing. Code that
 * holds this type can reach these without depending on a concrete activity class. The badge add
 * and remove methods come in pairs, overloaded on the sample and notification place-type enums, so
 * a caller picks the overload by which enum value it passes. bookDeleteState is the only
 * non-abstract member, and it does nothing unless a subclass overrides it.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.library.data.LibraryDataWrapper;
import jp.co.sydatra.base.ebook.view.notification.NotifHistoryInfoHandler;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;

/**
 * Only concrete subclasses can be created. LibraryEmptyFragment passes a LibraryTopBar value to
 * the activity in its SwitchTopBarRequest.
 */
public abstract class LibraryBaseActivity extends BaseActivity {
    // アクションバーの種類
    public enum LibraryTopBar {
        TOPBAR_MAIN,             // デフォルト
        TOPBAR_EDIT,             // 削除
        TOPBAR_CLOUD,            // バックアップ
        TOPBAR_DROPBOX,          // Dropbox取り込み
        TOPBAR_SMART_CONDITION,  // スマート書棚の条件
        TOPBAR_SELECTOR,         // 選択ファイル
        TOPBAR_SAMPLE_LIST,      // 立ち読み書籍一覧
    }

    // 書籍削除状態の通知
    public void bookDeleteState(boolean isDeleting) {
    }

    // 手動同期を開始する
    public abstract void startManualSync();
    // ドロワーメニュー取得
    public abstract DrawerLayoutMenu getDrawer();
    // BadgeManagerへのBadge追加登録
    public abstract void addFrameLayoutBadge(Context context, BadgeManager.BadgePlaceType_Sample sample, FrameLayout layout);
    public abstract void addFrameLayoutBadge(Context context, BadgeManager.BadgePlaceType_Notification notification, FrameLayout layout);
    public abstract void addImageViewBadge(Context context, BadgeManager.BadgePlaceType_Sample sample, ImageView imageView);
    public abstract void addImageViewBadge(Context context, BadgeManager.BadgePlaceType_Notification notification, ImageView imageView);
    // BadgeManagerからのBadge削除
    public abstract void removeBadge(BadgeManager.BadgePlaceType_Notification notification);
    public abstract void removeBadge(BadgeManager.BadgePlaceType_Sample sample);
    // ライブラリデータ情報管理を取得する
    public abstract LibraryDataWrapper getLibraryData();
    // 通知履歴情報のハンドラを取得する
    public abstract NotifHistoryInfoHandler getNotifHistoryInfoHandler();
    // チュートリアル表示中か
    public abstract boolean isTutorialShowing();

}
