/*
 * A floating action button that opens a FABMenuPopup for a FABMenu, anchored to the button itself.
 * It keeps a reference to one popup at a time, and opening a new popup first closes the current
 * one. Each popup's dismiss listener reports the close to the optional FABMenuPopupListener and
 * clears the reference, but only if no other popup has taken the current slot.
 */
package jp.co.sydatra.menufloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * ポップアップマテリアルメニューを持つフローティングアクションボタン
 */
public class MenuFloatingActionButton extends FloatingActionButton {
    /**
     * フローティングアクションボタン用のメニューポップアップのイベントリスナ
     */
    public interface FABMenuPopupListener {
        void onMenuPopupOpened(FABMenuPopup popup, FABMenu menu);
        void onMenuPopupClosed(FABMenu menu);
    }

    private FABMenuPopup mMenuPopup;    // 作成したメニューのポップアップ
    private FABMenuPopupListener mPopupListener = null;

    public MenuFloatingActionButton(Context context) {
        super(context);
        init(context);
    }

    public MenuFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // do nothing
    }

    public void setMenuPopupListener(FABMenuPopupListener listener) {
        mPopupListener = listener;
    }

    /**
     * メニューをFABのクリックに設定。
     * @param menu メニュー
     */
    public void setMenu(final FABMenu menu) {
        // Replaces any earlier click listener on the button, and each click then builds a new
        // popup for the same menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup(menu);
            }
        });
    }

    /**
     * フローティングアクションボタン用のポップアップメニューを表示する
     * @param menu メニュー
     */
    public void showMenuPopup(final FABMenu menu) {
        // すでに開いている場合は閉じる
        if (mMenuPopup != null) {
            // closeMenuPopup clears mMenuPopup right away, while the old popup's real close
            // happens 200 ms later. By then the field holds the new popup, so the old popup's
            // listener returns early.
            closeMenuPopup();
        }

        mMenuPopup = new FABMenuPopup(getContext(), menu);
        mMenuPopup.showOnAnchor(this
                               , 1
                               , 4);
        final FABMenuPopup popup = mMenuPopup;
        // The dismiss listener is set after showOnAnchor, and it captures this popup in popup so
        // onDismiss can tell whether the popup is still current.
        mMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Skips the close event for a popup that has been replaced by a newer one. If
                // closeMenuPopup alone has cleared the field, the field is null, so this check
                // passes and the close event is still sent.
                if (mMenuPopup != null && mMenuPopup != popup) {
                    return;
                }
                if (mPopupListener != null) {
                    mPopupListener.onMenuPopupClosed(menu);
                }
                mMenuPopup = null;
            }
        });

        // ポップアップオープンイベントコール
        if (mPopupListener != null) {
            // Fires after the popup has been shown and its dismiss listener set.
            mPopupListener.onMenuPopupOpened(mMenuPopup, menu);
        }
    }

    /**
     * フローティングアクションボタン用のポップアップメニューを閉じる。
     */
    public void closeMenuPopup() {
        // 既にインスタンスがあり、閉じていない場合は閉じる
        if (mMenuPopup != null) {
            // dismiss only starts the fade-out, and the base close follows 200 ms later. The field
            // is therefore already null when the dismiss listener runs.
            mMenuPopup.dismiss();
            mMenuPopup = null;
        }
    }
}
