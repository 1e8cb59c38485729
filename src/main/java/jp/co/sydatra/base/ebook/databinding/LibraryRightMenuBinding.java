/*
 * Wraps the library right-side menu layout: a LinearLayout root holding a search field, a
 * clear-search ImageView, a ViewPager2 and a TabLayout. inflate builds the views and delegates to
 * bind, which resolves the four children in order and throws on the first missing one. The private
 * constructor then stores them. The binding only keeps the references: it neither wires the tabs
 * to the pager nor connects the clear button to the search field.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

/**
 * ライブラリ一覧画面の右メニューのビューバインディングクラス。
 */
public final class LibraryRightMenuBinding implements ViewBinding {
    /**
     * ルートとなるLinearLayout。
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * 検索文字列削除のボタン。
     */
    @NonNull
    public final ImageView buttonClearSearch;

    /**
     * 検索文字列入力欄のAutoCompleteTextView。
     */
    @NonNull
    public final AutoCompleteTextView libraryEditSearch;

    /**
     * 右メニューのViewPager。
     */
    @NonNull
    public final ViewPager2 rightmenuLayoutMain;

    /**
     * 右メニューのTabLayout。
     */
    @NonNull
    public final TabLayout rightmenuTabs;

    /**
     * Reached only from bind, after every lookup found a view.
     */
    private LibraryRightMenuBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView buttonClearSearch, @NonNull AutoCompleteTextView libraryEditSearch,
            @NonNull ViewPager2 rightmenuLayoutMain, @NonNull TabLayout rightmenuTabs) {
        this.rootView = rootView;
        this.buttonClearSearch = buttonClearSearch;
        this.libraryEditSearch = libraryEditSearch;
        this.rightmenuLayoutMain = rightmenuLayoutMain;
        this.rightmenuTabs = rightmenuTabs;
    }

    /**
     * レイアウトをインフレートするhelperメソッド。
     *
     * @param inflater レイアウトインフレータ
     * @return インフレートされたビューバインディング
     */
    @NonNull
    public static LibraryRightMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut overload: no parent for layout params and no attaching.
        return inflate(inflater, null, false);
    }

    /**
     * バインディングの新しいインスタンスを生成しビューを接続する。
     *
     * @param inflater レイアウトインフレータ
     * @param root     指定されたrootをルートとしレイアウトインフレータを実行。
     * @param attachToRoot true:ビューを生成しrootに追加する。
     * @return インフレートされたビューバインディング
     */
    @NonNull
    public static LibraryRightMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Layout params come from root when one is given, but attaching is done by hand, so
        // attachToRoot true with a null root fails at addView.
        View view = inflater.inflate(R.layout.library_right_menu, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        // If bind throws here, a view already added to root stays there.
        return bind(view);
    }

    /**
     * 生成したビューをバインディングしインスタンスを作成。
     *
     * @param rootView バインド対象のビュー
     *
     * @return バインドしたインスタンス
     */
    @NonNull
    public static LibraryRightMenuBinding bind(@NonNull View rootView) {
        // The label lets any null lookup jump straight past the constructor call, with id still
        // set to the failed lookup's id.
        int id;
        missingId:
        {
            id = R.id.button_clear_search;
            ImageView buttonClearSearch = ViewBindings.findChildViewById(rootView, id);
            if (buttonClearSearch == null) {
                break missingId;
            }

            id = R.id.library_edit_search;
            // Typed through the generic return of findChildViewById; a view under this id that is
            // not an AutoCompleteTextView fails with ClassCastException here, not with the
            // missing-view message.
            AutoCompleteTextView libraryEditSearch = ViewBindings.findChildViewById(rootView, id);
            if (libraryEditSearch == null) {
                break missingId;
            }

            id = R.id.rightmenu_layout_main;
            ViewPager2 rightmenuLayoutMain = ViewBindings.findChildViewById(rootView, id);
            if (rightmenuLayoutMain == null) {
                break missingId;
            }

            // Looked up last, so it is reported missing only when the clear button, search field
            // and pager were all found.
            id = R.id.rightmenu_tabs;
            TabLayout rightmenuTabs = ViewBindings.findChildViewById(rootView, id);
            if (rightmenuTabs == null) {
                break missingId;
            }

            // The root's cast to LinearLayout happens only after all four children were resolved.
            return new LibraryRightMenuBinding((LinearLayout) rootView, buttonClearSearch, libraryEditSearch,
                    rightmenuLayoutMain, rightmenuTabs);
        }
        // getResourceName returns the "package:type/entry" form, for example
        // "jp.co.sydatra.base.ebook:id/rightmenu_tabs".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * このビューの最上位のビューを返す。
     *
     * @return ルートとなるLinearLayout
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
