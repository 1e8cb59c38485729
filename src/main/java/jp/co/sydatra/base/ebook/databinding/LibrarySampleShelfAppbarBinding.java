/*
 * Wraps the library_sample_shelf_appbar layout, whose LinearLayout root is itself exposed as
 * appbar and holds a delete ImageView, a TabLayout and a Toolbar. inflate builds the views and
 * passes them to bind. bind casts the root first, then resolves the three children in order and
 * stops at the first absent one. The private constructor runs only once all are found, and getRoot
 * and appbar then return the same object.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;

/**
 * サンプル本棚のAppBarレイアウトのビューバインディングクラス。
 */
public final class LibrarySampleShelfAppbarBinding implements ViewBinding {
    /**
     * ルートとなるLinearLayout。
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView; bind passes the cast root for both.
     */
    @NonNull
    public final LinearLayout appbar;

    /**
     * 削除のボタンImageView。
     */
    @NonNull
    public final ImageView sampleShelfAppbarDelete;

    /**
     * TabLayout。
     */
    @NonNull
    public final TabLayout sampleShelfAppbarTabLayout;

    /**
     * Toolbar。
     */
    @NonNull
    public final Toolbar sampleShelfAppbarToolbar;

    /**
     * Private, reached only from bind once every child lookup has succeeded.
     */
    private LibrarySampleShelfAppbarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appbar,
            @NonNull ImageView sampleShelfAppbarDelete,
            @NonNull TabLayout sampleShelfAppbarTabLayout,
            @NonNull Toolbar sampleShelfAppbarToolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.sampleShelfAppbarDelete = sampleShelfAppbarDelete;
        this.sampleShelfAppbarTabLayout = sampleShelfAppbarTabLayout;
        this.sampleShelfAppbarToolbar = sampleShelfAppbarToolbar;
    }

    /**
     * レイアウトをインフレートするhelperメソッド。
     *
     * @param inflater レイアウトインフレータ
     * @return インフレートされたビューバインディング
     */
    @NonNull
    public static LibrarySampleShelfAppbarBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the view is created detached.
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
    public static LibrarySampleShelfAppbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Root, when present, only shapes layout params here; attaching happens below via addView,
        // which fails on a null root.
        View view = inflater.inflate(R.layout.library_sample_shelf_appbar, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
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
    public static LibrarySampleShelfAppbarBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException even when children are also missing.
        LinearLayout appbar = (LinearLayout) rootView;

        // id records each lookup before it runs, so a break leaves it naming the view that was not
        // found.
        int id;
        missingId:
        {
            id = R.id.sample_shelf_appbar_delete;
            ImageView sampleShelfAppbarDelete = ViewBindings.findChildViewById(rootView, id);
            if (sampleShelfAppbarDelete == null) {
                break missingId;
            }

            // Checked only after the delete button was found; with both missing, the delete
            // button's id is the one reported.
            id = R.id.sample_shelf_appbar_tab_layout;
            TabLayout sampleShelfAppbarTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (sampleShelfAppbarTabLayout == null) {
                break missingId;
            }

            id = R.id.sample_shelf_appbar_toolbar;
            // The target is the androidx.appcompat Toolbar from the imports, and the generic
            // lookup casts to it, so a Toolbar of another class under this id throws
            // ClassCastException.
            Toolbar sampleShelfAppbarToolbar = ViewBindings.findChildViewById(rootView, id);
            if (sampleShelfAppbarToolbar == null) {
                break missingId;
            }

            // The cast root is passed twice, once as the root and once as appbar.
            return new LibrarySampleShelfAppbarBinding(appbar, appbar, sampleShelfAppbarDelete,
                    sampleShelfAppbarTabLayout, sampleShelfAppbarToolbar);
        }
        // Turns the failed id into its full resource name so the exception names the missing view.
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
