/*
 * Wraps the library_right_menu_dialog_progress layout: a LinearLayout root with a cancel Button
 * and a ProgressBar. inflate creates the view tree and calls bind. bind finds the button and then
 * the bar, and throws NullPointerException naming the first one absent. Only when both are found
 * is the private constructor called.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

/**
 * ライブラリ一覧画面の右メニュダイアログ（プログレス表示）レイアウトのビューバインディングクラス。
 */
public final class LibraryRightMenuDialogProgressBinding implements ViewBinding {
    /**
     * ルートとなるLinearLayout。
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * キャンセルのボタンButton。
     */
    @NonNull
    public final Button buttonCancel;

    /**
     * プログレス表示のProgressBar。
     */
    @NonNull
    public final ProgressBar progressBar;

    /**
     * Private, so every instance has both children resolved.
     */
    private LibraryRightMenuDialogProgressBinding(@NonNull LinearLayout rootView,
            @NonNull Button buttonCancel, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.buttonCancel = buttonCancel;
        this.progressBar = progressBar;
    }

    /**
     * レイアウトをインフレートするhelperメソッド。
     *
     * @param inflater レイアウトインフレータ
     * @return インフレートされたビューバインディング
     */
    @NonNull
    public static LibraryRightMenuDialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds the view with no parent, so it is neither attached nor given parent-derived
        // layout params.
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
    public static LibraryRightMenuDialogProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The inflater's own attach flag is always false; a true attachToRoot is honoured by
        // addView below and requires a non-null root.
        View view = inflater.inflate(R.layout.library_right_menu_dialog_progress, root, false);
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
    public static LibraryRightMenuDialogProgressBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress so the code after the block can name it.
        int id;
        missingId:
        {
            // If both views are missing, the message names button_cancel, because it is checked
            // first and the block exits there.
            id = R.id.button_cancel;
            Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
            if (buttonCancel == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The root's LinearLayout cast is checked here, after both lookups.
            return new LibraryRightMenuDialogProgressBinding((LinearLayout) rootView, buttonCancel,
                    progressBar);
        }
        // Only reachable by a break, so id is the first child that was not found.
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
