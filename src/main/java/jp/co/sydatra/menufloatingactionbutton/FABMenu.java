/*
 * Holds the setup for a floating action button popup menu: an ordered list of items and one click
 * listener. Items and the menu both use setters that return this, so calls can be chained.
 * FABMenuAdapter reads the package-private list and listener directly, and it reads the listener
 * again on every click. A listener set after the popup opens therefore still takes effect.
 */
package jp.co.sydatra.menufloatingactionbutton;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * FloatingActionButtonのメニュー設定クラス、(RecyclerView内部のポップアップ設定)
 */
public final class FABMenu {
    /**
     * One menu row, made of an id, title text, an icon resource and four color ints. Each property
     * has a getter and a same-named setter that returns the item. By default the title is empty,
     * the icon is 0, the image and text are black, and both backgrounds are transparent.
     */
    public static final class FABMenuItem {
        /**
         * The adapter does not read id; the listener sees it through the item passed to
         * onMenuItemClicked.
         */
        int id = 0;
        String title = "";
        /**
         * Passed unchanged to the button's setImageResource when the row is bound.
         */
        int iconResId = 0;
        int imageColor = Color.BLACK;
        int buttonBackgroundColor = Color.TRANSPARENT;
        int textColor = Color.BLACK;
        int textBackgroundColor = Color.TRANSPARENT;

        public int buttonBackgroundColor() {
            return buttonBackgroundColor;
        }

        public FABMenuItem buttonBackgroundColor(int buttonColor) {
            this.buttonBackgroundColor = buttonColor;
            return this;
        }

        public int icon() {
            return iconResId;
        }

        public FABMenuItem icon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public int id() {
            return id;
        }

        public FABMenuItem id(int id) {
            this.id = id;
            return this;
        }

        public int imageColor() {
            return imageColor;
        }

        public FABMenuItem imageColor(int imageColor) {
            this.imageColor = imageColor;
            return this;
        }

        public int textBackgroundColor() {
            return textBackgroundColor;
        }

        public FABMenuItem textBackgroundColor(int textBackColor) {
            this.textBackgroundColor = textBackColor;
            return this;
        }

        public int textColor() {
            return textColor;
        }

        public FABMenuItem textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public String title() {
            return title;
        }

        public FABMenuItem title(String title) {
            this.title = title;
            return this;
        }
    }

    public interface FABMenuListener {
        /**
         * メニューのクリックイベント
         * @param item   問題メニュアイテム
         * @param position 問題アイテムのリスト内インデクス
         * @return true：メニューを閉じない / false：メニューを閉じる
         */
        boolean onMenuItemClicked(FABMenuItem item, int position);
    }

    /**
     * Order in this list is display order, and the position given to onMenuItemClicked indexes
     * into it.
     */
    final List<FABMenuItem> mMenuItems = new ArrayList<>();
    FABMenuListener mMenuListener = null;

    /**
     * メニューアイテムを追加する。
     * @param item メニューアイテム
     * @return メニュー
     */
    public FABMenu add(FABMenuItem item) {
        // Nothing is checked here, so a null item is stored, and binding its row then throws
        // NullPointerException at item.title().
        mMenuItems.add( item );
        return this;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
     */
    public FABMenuItem get(int index) {
        return mMenuItems.get( index );
    }

    public FABMenu clear() {
        mMenuItems.clear();
        return this;
    }

    /**
     * メニュークリックイベントリスナーを設定する。
     * @param listener メニュークリックイベントリスナー
     * @return メニュー
     */
    public FABMenu setMenuListener(FABMenuListener listener) {
        mMenuListener = listener;
        return this;
    }
}
