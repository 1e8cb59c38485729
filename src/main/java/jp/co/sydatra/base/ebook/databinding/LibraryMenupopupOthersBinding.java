/*
 * Wraps the library "others" popup menu layout: a ScrollView root holding nine LinearLayout rows,
 * four SimpleSpinner controls and two TextViews. inflate builds the view tree and passes it to
 * bind, which looks up all fifteen children one by one in a fixed order and stops at the first
 * absent one. Only when every lookup succeeds does it call the private constructor, so callers
 * never get a partly filled binding. The class only holds references; it sets no listeners,
 * adapters or text.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.SimpleSpinner;

/**
 * ライブラリのその他ポップアップメニューレイアウトのビューバインディングクラス。
 */
public final class LibraryMenupopupOthersBinding implements ViewBinding {
    /**
     * ルートとなるScrollView。
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * 本棚追加のボタン。
     */
    @NonNull
    public final LinearLayout libraryButtonAddShelf;

    /**
     * 本棚のキャプチャのボタン。
     */
    @NonNull
    public final LinearLayout libraryButtonBookshelfCapture;

    /**
     * ダウンロードキャンセルのボタン。
     */
    @NonNull
    public final LinearLayout libraryButtonCancelDownload;

    /**
     * デフォルト拡大率のボタン。
     */
    @NonNull
    public final LinearLayout libraryButtonDefaultScale;

    /**
     * 本棚名変更のボタン。
     */
    @NonNull
    public final LinearLayout libraryButtonRenameBookshelf;

    /**
     * シークレット本棚を設定のボタン。
     */
    @NonNull
    public final LinearLayout libraryButtonSetSecretBookshelf;

    /**
     * スマート本棚条件のボタン。
     */
    @NonNull
    public final LinearLayout libraryButtonSmartCondition;

    /**
     * 背景の設定。
     */
    @NonNull
    public final LinearLayout librarySettingBackground;

    /**
     * セクション種別の設定レイアウト。
     */
    @NonNull
    public final LinearLayout librarySettingSectiontype;

    /**
     * 背景Spinner。
     */
    @NonNull
    public final SimpleSpinner librarySpinnerBackground;

    /**
     * 表示スタイルSpinner。
     */
    @NonNull
    public final SimpleSpinner librarySpinnerDisplaytype;

    /**
     * セクション種別Spinner。
     */
    @NonNull
    public final SimpleSpinner librarySpinnerSectiontype;

    /**
     * サイド範囲Spinner。
     */
    @NonNull
    public final SimpleSpinner librarySpinnerSiderange;

    /**
     * 全ダウンロードキャンセルのテキストTextView。
     */
    @NonNull
    public final TextView libraryTextCancelAllDownload;

    /**
     * シークレット本棚のテキストTextView。
     */
    @NonNull
    public final TextView libraryTextSecretBookshelf;

    /**
     * Private, so bind is the only path in; it copies each already resolved view into the field of
     * the same name.
     */
    private LibraryMenupopupOthersBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout libraryButtonAddShelf, @NonNull LinearLayout libraryButtonBookshelfCapture,
            @NonNull LinearLayout libraryButtonCancelDownload,
            @NonNull LinearLayout libraryButtonDefaultScale,
            @NonNull LinearLayout libraryButtonRenameBookshelf,
            @NonNull LinearLayout libraryButtonSetSecretBookshelf,
            @NonNull LinearLayout libraryButtonSmartCondition,
            @NonNull LinearLayout librarySettingBackground,
            @NonNull LinearLayout librarySettingSectiontype,
            @NonNull SimpleSpinner librarySpinnerBackground,
            @NonNull SimpleSpinner librarySpinnerDisplaytype,
            @NonNull SimpleSpinner librarySpinnerSectiontype,
            @NonNull SimpleSpinner librarySpinnerSiderange,
            @NonNull TextView libraryTextCancelAllDownload, @NonNull TextView libraryTextSecretBookshelf) {
        this.rootView = rootView;
        this.libraryButtonAddShelf = libraryButtonAddShelf;
        this.libraryButtonBookshelfCapture = libraryButtonBookshelfCapture;
        this.libraryButtonCancelDownload = libraryButtonCancelDownload;
        this.libraryButtonDefaultScale = libraryButtonDefaultScale;
        this.libraryButtonRenameBookshelf = libraryButtonRenameBookshelf;
        this.libraryButtonSetSecretBookshelf = libraryButtonSetSecretBookshelf;
        this.libraryButtonSmartCondition = libraryButtonSmartCondition;
        this.librarySettingBackground = librarySettingBackground;
        this.librarySettingSectiontype = librarySettingSectiontype;
        this.librarySpinnerBackground = librarySpinnerBackground;
        this.librarySpinnerDisplaytype = librarySpinnerDisplaytype;
        this.librarySpinnerSectiontype = librarySpinnerSectiontype;
        this.librarySpinnerSiderange = librarySpinnerSiderange;
        this.libraryTextCancelAllDownload = libraryTextCancelAllDownload;
        this.libraryTextSecretBookshelf = libraryTextSecretBookshelf;
    }

    /**
     * レイアウトをインフレートするhelperメソッド。
     *
     * @param inflater レイアウトインフレータ
     * @return インフレートされたビューバインディング
     */
    @NonNull
    public static LibraryMenupopupOthersBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to derive layout params from, and
        // nothing is attached.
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
    public static LibraryMenupopupOthersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // attachToRoot is not forwarded to the inflater; the view is added below instead, so root
        // must be non-null when the flag is true.
        View view = inflater.inflate(R.layout.library_menupopup_others, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        // bind runs after addView, so if a child is missing the exception is thrown while the new
        // view already sits in root.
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
    public static LibraryMenupopupOthersBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress. The labeled block exits on the first
        // null and leaves id set, so exactly one id is reported: the first missing one in lookup
        // order.
        int id;
        missingId:
        {
            // Lookup order matches the constructor's parameter order. If both the add-shelf and
            // capture buttons were absent, only library_button_add_shelf would be named.
            id = R.id.library_button_add_shelf;
            // findChildViewById has a generic return type, so the result is cast to LinearLayout
            // at this assignment. A view of another type under this id raises ClassCastException
            // here instead of reaching the null check.
            LinearLayout libraryButtonAddShelf = ViewBindings.findChildViewById(rootView, id);
            if (libraryButtonAddShelf == null) {
                break missingId;
            }

            id = R.id.library_button_bookshelf_capture;
            LinearLayout libraryButtonBookshelfCapture = ViewBindings.findChildViewById(rootView, id);
            if (libraryButtonBookshelfCapture == null) {
                break missingId;
            }

            id = R.id.library_button_cancel_download;
            LinearLayout libraryButtonCancelDownload = ViewBindings.findChildViewById(rootView, id);
            if (libraryButtonCancelDownload == null) {
                break missingId;
            }

            id = R.id.library_button_default_scale;
            LinearLayout libraryButtonDefaultScale = ViewBindings.findChildViewById(rootView, id);
            if (libraryButtonDefaultScale == null) {
                break missingId;
            }

            // The buttons are checked strictly in turn, so a missing rename button is reported
            // only after the add, capture, cancel and default-scale buttons were all found.
            id = R.id.library_button_rename_bookshelf;
            LinearLayout libraryButtonRenameBookshelf = ViewBindings.findChildViewById(rootView, id);
            if (libraryButtonRenameBookshelf == null) {
                break missingId;
            }

            id = R.id.library_button_set_secret_bookshelf;
            LinearLayout libraryButtonSetSecretBookshelf = ViewBindings.findChildViewById(rootView, id);
            if (libraryButtonSetSecretBookshelf == null) {
                break missingId;
            }

            // All nine LinearLayout rows are checked before any spinner, so a layout missing both
            // this row and a spinner reports this row.
            id = R.id.library_button_smart_condition;
            LinearLayout libraryButtonSmartCondition = ViewBindings.findChildViewById(rootView, id);
            if (libraryButtonSmartCondition == null) {
                break missingId;
            }

            id = R.id.library_setting_background;
            LinearLayout librarySettingBackground = ViewBindings.findChildViewById(rootView, id);
            if (librarySettingBackground == null) {
                break missingId;
            }

            id = R.id.library_setting_sectiontype;
            LinearLayout librarySettingSectiontype = ViewBindings.findChildViewById(rootView, id);
            if (librarySettingSectiontype == null) {
                break missingId;
            }

            // From here the four SimpleSpinner lookups run; the same generic cast applies with
            // SimpleSpinner as the target type.
            id = R.id.library_spinner_background;
            SimpleSpinner librarySpinnerBackground = ViewBindings.findChildViewById(rootView, id);
            if (librarySpinnerBackground == null) {
                break missingId;
            }

            id = R.id.library_spinner_displaytype;
            SimpleSpinner librarySpinnerDisplaytype = ViewBindings.findChildViewById(rootView, id);
            if (librarySpinnerDisplaytype == null) {
                break missingId;
            }

            id = R.id.library_spinner_sectiontype;
            SimpleSpinner librarySpinnerSectiontype = ViewBindings.findChildViewById(rootView, id);
            if (librarySpinnerSectiontype == null) {
                break missingId;
            }

            id = R.id.library_spinner_siderange;
            SimpleSpinner librarySpinnerSiderange = ViewBindings.findChildViewById(rootView, id);
            if (librarySpinnerSiderange == null) {
                break missingId;
            }

            // The two TextViews come last. For example, if only library_text_secret_bookshelf is
            // missing, all fourteen earlier lookups succeed and the message names that id.
            id = R.id.library_text_cancel_all_download;
            TextView libraryTextCancelAllDownload = ViewBindings.findChildViewById(rootView, id);
            if (libraryTextCancelAllDownload == null) {
                break missingId;
            }

            id = R.id.library_text_secret_bookshelf;
            TextView libraryTextSecretBookshelf = ViewBindings.findChildViewById(rootView, id);
            if (libraryTextSecretBookshelf == null) {
                break missingId;
            }

            // The ScrollView cast is checked only now, so a wrong root type shows up only for a
            // layout that has all fifteen children.
            return new LibraryMenupopupOthersBinding((ScrollView) rootView, libraryButtonAddShelf,
                    libraryButtonBookshelfCapture, libraryButtonCancelDownload, libraryButtonDefaultScale,
                    libraryButtonRenameBookshelf, libraryButtonSetSecretBookshelf, libraryButtonSmartCondition,
                    librarySettingBackground, librarySettingSectiontype, librarySpinnerBackground,
                    librarySpinnerDisplaytype, librarySpinnerSectiontype, librarySpinnerSiderange,
                    libraryTextCancelAllDownload, libraryTextSecretBookshelf);
        }
        // Reached solely through a break, with id still naming the failed lookup; getResourceName
        // expands it to the full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * このビューの最上位のビューを返す。
     *
     * @return ルートとなるScrollView
     */
    @NonNull
    @Override
    public ScrollView getRoot() {
        // The same object bind received and cast, not a fresh lookup.
        return rootView;
    }
}
