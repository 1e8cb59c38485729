/*
 * Wraps the tablet library list layout, whose LinearLayout root holds a detail FrameLayout, an
 * included empty-detail layout and a shelf FrameLayout. inflate creates the view tree and hands it
 * to bind. bind looks up the three children in a fixed order and wraps the included part in a
 * LibraryBookDetailEmptyBinding. Only after that does it construct the instance, so every public
 * field is set once a binding exists.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * ライブラリ一覧画面（タブレット用）レイアウトのビューバインディングクラス。
 */
public final class LibraryListTabletBinding implements ViewBinding {
    /**
     * ルートとなるLinearLayout。
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Detail pane container, the first child bind resolves.
     */
    @NonNull
    public final FrameLayout libraryListDetail;

    /**
     * Binding for the included empty-detail layout, built from the view found under
     * library_list_detail_empty rather than a plain view reference.
     */
    @NonNull
    public final LibraryBookDetailEmptyBinding libraryListDetailEmpty;

    /**
     * Shelf container, looked up last, so it is reported missing only when both detail views were
     * found.
     */
    @NonNull
    public final FrameLayout libraryShelfLayout;

    /**
     * Private so instances come only from bind once all three children are resolved.
     */
    private LibraryListTabletBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout libraryListDetail,
            @NonNull LibraryBookDetailEmptyBinding libraryListDetailEmpty,
            @NonNull FrameLayout libraryShelfLayout) {
        this.rootView = rootView;
        this.libraryListDetail = libraryListDetail;
        this.libraryListDetailEmpty = libraryListDetailEmpty;
        this.libraryShelfLayout = libraryShelfLayout;
    }

    /**
     * レイアウトをインフレートするhelperメソッド。
     *
     * @param inflater レイアウトインフレータ
     * @return インフレートされたビューバインディング
     */
    @NonNull
    public static LibraryListTabletBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static LibraryListTabletBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // The inflater is never asked to attach; root only supplies layout params, and with a true
        // flag the view is added afterwards, which needs a non-null root.
        View view = inflater.inflate(R.layout.library_list_tablet, root, false);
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
    public static LibraryListTabletBinding bind(@NonNull View rootView) {
        // Each step writes its id here before looking it up, so after a break the message names
        // the absent view. For example, with library_list_detail present but
        // library_list_detail_empty missing, the empty-detail id is reported and the shelf is
        // never searched.
        int id;
        missingId:
        {
            id = R.id.library_list_detail;
            FrameLayout libraryListDetail = ViewBindings.findChildViewById(rootView, id);
            if (libraryListDetail == null) {
                break missingId;
            }

            id = R.id.library_list_detail_empty;
            View libraryListDetailEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (libraryListDetailEmptyView == null) {
                break missingId;
            }
            // The nested bind runs before the shelf lookup, so an error raised while binding the
            // included layout surfaces ahead of a missing library_shelf_layout.
            LibraryBookDetailEmptyBinding libraryListDetailEmpty = LibraryBookDetailEmptyBinding.bind(libraryListDetailEmptyView);

            id = R.id.library_shelf_layout;
            FrameLayout libraryShelfLayout = ViewBindings.findChildViewById(rootView, id);
            if (libraryShelfLayout == null) {
                break missingId;
            }

            // The LinearLayout cast is checked only here, after all three children were found.
            return new LibraryListTabletBinding((LinearLayout) rootView, libraryListDetail, libraryListDetailEmpty,
                    libraryShelfLayout);
        }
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
