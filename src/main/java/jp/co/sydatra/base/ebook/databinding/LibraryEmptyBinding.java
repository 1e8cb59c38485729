/*
 * Wraps the library_empty layout, whose FrameLayout root holds a ProgressBar, so callers get typed
 * references instead of searching by id. Both inflate overloads end in bind. bind checks that the
 * progress bar exists and only then calls the private constructor, so a returned binding never
 * holds null. getRoot hands back the same FrameLayout that is also exposed as libraryLayoutEmpty.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * ライブラリ空状態レイアウト（ProgressBar等を含む）のビューバインディングクラス。
 */
public final class LibraryEmptyBinding implements ViewBinding {
    /**
     * ルートとなるFrameLayout。
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * The layout's root view itself; bind passes one FrameLayout for both this field and rootView.
     */
    @NonNull
    public final FrameLayout libraryLayoutEmpty;

    /**
     * Found by id under the root; bind throws rather than storing null when it is absent.
     */
    @NonNull
    public final ProgressBar progressBar1;

    /**
     * Private, so the only instances are those bind builds after its lookup succeeds.
     */
    private LibraryEmptyBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout libraryLayoutEmpty,
            @NonNull ProgressBar progressBar1) {
        this.rootView = rootView;
        this.libraryLayoutEmpty = libraryLayoutEmpty;
        this.progressBar1 = progressBar1;
    }

    /**
     * レイアウトをインフレートするhelperメソッド。
     *
     * @param inflater レイアウトインフレータ
     * @return インフレートされたビューバインディング
     */
    @NonNull
    public static LibraryEmptyBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static LibraryEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Root is passed only so the inflater can build layout params for it; attaching is done by
        // hand below, so attachToRoot true with a null root fails at addView.
        View view = inflater.inflate(R.layout.library_empty, root, false);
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
    public static LibraryEmptyBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root that is not a FrameLayout raises
        // ClassCastException, not the missing-view error.
        FrameLayout libraryLayoutEmpty = (FrameLayout) rootView;

        int id;
        missingId:
        {
            id = R.id.progressBar1;
            ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
            if (progressBar1 == null) {
                break missingId;
            }

            return new LibraryEmptyBinding(libraryLayoutEmpty, libraryLayoutEmpty, progressBar1);
        }
        // Reached only through the break above, with id still holding R.id.progressBar1;
        // getResourceName turns it into the full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * このビューの最上位のビューを返す。
     *
     * @return ルートとなるFrameLayout
     */
    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
