/*
 * Base fragment for bottom menus that tracks one open MenuPopupPanel and offers helpers for button
 * groups. showMenuPopup records the popup, marks its anchor selected and clears both on dismiss. A
 * configuration change or dismissPopup closes it, and reloadMenues asks an open popup to rebuild
 * its menu. The static helpers walk a view tree depth-first, either attaching one click listener
 * to every leaf with an id, or marking exactly the matching leaf as selected and bold.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.sydatra.base.ebook.view.widget.MenuPopupPanel;

public class BaseBottomMenuFragment extends Fragment {

    /**
     * Holds the popup currently shown, or null.
     */
    protected MenuPopupPanel mMenuPopup = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
            mMenuPopup = null;
        }
    }

    public void reloadMenues() {
        // Does nothing while detached, even if a popup is still referenced.
        if (getActivity() == null) {
            return;
        }

        if (mMenuPopup != null) {
            mMenuPopup.reloadMenu();
        }
    }

    public void dismissPopup() {
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
            mMenuPopup = null;
        }
    }

    /**
     * Returns null before the view is created or after it is destroyed, instead of throwing.
     */
    public View findViewById(int id) {
        if (getView() == null) {
            return null;
        } else {
            return getView().findViewById(id);
        }
    }

    /**
     * No dismiss happens first: a popup already tracked is replaced in the field but stays open.
     * The x offset passed is 1, where the app-bar base passes 2.
     */
    protected MenuPopupPanel showMenuPopup(final MenuPopupPanel popup, final View anchor) {
        if (popup == null || anchor == null) {
            return popup;
        }

        mMenuPopup = popup;
        anchor.setSelected(true);

        // The listener resets the anchor's selection and clears the field whenever this popup
        // closes.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
                mMenuPopup = null;
            }
        });
        popup.showOnAnchor(anchor, 1, 0);

        return popup;
    }

    protected static void setButtonsInGroup(ViewGroup group,
                                            View.OnClickListener listener) {
        // Depth-first: nested groups are descended into but get no listener themselves.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);

            if (view instanceof ViewGroup) {
                setButtonsInGroup((ViewGroup) view, listener);
            } else if (view.getId() > 0) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * ボタングループ内のボタンを選択状態/未選択状態に設定する
     *
     * @param groupId ボタングループのID
     * @param id      選択状態に設定するボタンのID
     */
    protected void selectButtonInGroup(int groupId, int id) {
        // Needs the fragment's view to exist; the lookup is only within this fragment's layout.
        View groupView = getView().findViewById(groupId);
        // A missing id or a non-group view is ignored.
        if (groupView == null || !(groupView instanceof ViewGroup)) {
            return;
        }

        selectButtonInGroup((ViewGroup) groupView, id);
    }

    /**
     * ボタングループ内の特定のボタンを選択状態/未選択状態に設定する
     *
     * @param id       選択状態に設定するボタンのID
     */
    protected static void selectButtonInGroup(ViewGroup group, int id) {
        if (group == null) {
            return;
        }

        // Every leaf in the whole subtree is visited. With id 5, a leaf with id 5 becomes selected
        // and the rest are deselected, so at most the matches stay selected.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);

            if (view instanceof ViewGroup) {
                selectButtonInGroup((ViewGroup) view, id);
            } else {
                view.setSelected(view.getId() == id);
                // A TextView leaf is shown bold when selected and in the default face otherwise.
                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(view.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            }
        }
    }

    /**
     * ボタングループ内の特定のボタンを選択状態/未選択状態に設定する
     *
     * @param button   選択状態にするボタングループに含まれるボタン
     */
    protected static void selectButtonInGroup(ViewGroup group, View button) {
        if (group == null) {
            return;
        }

        // Matches by reference, so only that exact View instance is selected, even if another leaf
        // has the same id.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);

            if (view instanceof ViewGroup) {
                selectButtonInGroup((ViewGroup) view, button);
            } else {
                view.setSelected(view == button);
                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(view.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            }
        }
    }

}
