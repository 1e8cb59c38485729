/*
 * Builds and shows the app's dialogs, six kinds in all, each as an instance of one DialogFragment
 * added under a single shared tag. A caller passes a type code and a Bundle of keys to the
 * four-argument show, which stores them as the fragment arguments. onCreateDialog later reads the
 * type back and hands off to one builder method, which reads the same keys for title, message,
 * button labels, text field settings, list items or web content. Button and list clicks reach the
 * registered DialogListener through notifyClick, while negative buttons and cancellation go
 * through notifyCancel. Static helpers look the fragment up by the shared tag to test whether it
 * is showing or to dismiss it.
 */
package jp.co.sydatra.base.ebook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.DisplayUtil;

/**
 * <p>基本的なダイアログ</p>
 * <p>
 * このクラスで提供しているダイアログ以外のダイアログ（各ライブラリを利用していない、DatePickerやTimePickerなど）は対象外。<br>
 * このクラスで提供しているダイアログは、OK・Cancelボタンをタップすると自動でdismissされる。
 * </p>
 *
 */
public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /** ダイアログの種別：アラート */
    public static final int TYPE_ALERT = 1000;
    /** ダイアログの種別：YES・NO */
    public static final int TYPE_CONFIRM = 1001;
    /** ダイアログの種別：YES・NO・Cancel */
    public static final int TYPE_CONFIRM3 = 1002;
    /** ダイアログの種別：EditText */
    public static final int TYPE_EDITTEXT = 1003;
    /** ダイアログの種別：リストビュー */
    public static final int TYPE_LIST = 1004;
    /** ダイアログの種別：WebView */
    public static final int TYPE_WEB = 1005;

    /** 引数のキー：タイトル */
    public static final String KEY_TITLE = "title";
    /** 引数のキー：タイトル リソースID */
    public static final String KEY_TITLE_ID = "titleId";
    /** 引数のキー：本文 */
    public static final String KEY_MESSAGE = "message";
    /** 引数のキー：本文 リソースID */
    public static final String KEY_MESSAGE_ID = "messageId";

    /** 引数のキー：dialogの種別（ダイアログ生成時に使用） */
    public static final String KEY_DIALOGTYPE = "dialogType";

    /** 引数のキー：WebViewのURL */
    public static final String KEY_WEB_URL = "webUrl";
    /** 引数のキー：WebViewのHTMLファイル名 */
    public static final String KEY_WEB_ASSETS = "webAssets";
    /** 引数のキー：WebViewのHTMLファイル名 */
    public static final String KEY_WEB_FILENAME = "webFileName";

    /** 引数のキー：dialogのOKボタンのテキスト */
    public static final String KEY_POSITIVE = "positive";
    /** 引数のキー：dialogのOKボタンのテキスト リソースID */
    public static final String KEY_POSITIVE_ID = "positiveId";
    /** 引数のキー：dialogのNoボタンのテキスト */
    public static final String KEY_NEGATIVE = "negative";
    /** 引数のキー：dialogのNoボタンのテキスト リソースID */
    public static final String KEY_NEGATIVE_ID = "negativeId";
    /** 引数のキー：dialogのNeutralボタンのテキスト */
    public static final String KEY_NEUTRAL = "neutral";
    /** 引数のキー：dialogのNeutralボタンのテキスト リソースID */
    public static final String KEY_NEUTRAL_ID = "neutralId";

    /** 引数のキー：編集テキストの本文文字列 */
    public static final String KEY_EDITTEXT_TEXT = "text";
    /** 引数のキー：編集テキストの本文文字列のリソースID */
    public static final String KEY_EDITTEXT_TEXT_ID = "textId";
    /** 引数のキー：編集テキストのヒント文字列 */
    public static final String KEY_EDITTEXT_HINT = "hint";
    /** 引数のキー：編集テキストのヒント文字列のリソースID */
    public static final String KEY_EDITTEXT_HINT_ID = "hintId";
    /** 引数のキー：編集テキストの入力タイプ */
    public static final String KEY_EDITTEXT_TYPE = "inputType";
    /** 引数のキー：編集テキストの最大文字数 */
    public static final String KEY_EDITTEXT_MAXLENGTH = "maxLength";

    /** 引数のキー：リストビューの内容を文字列リストで指定 */
    public static final String KEY_LIST_LIST = "stringList";
    /** 引数のキー：リストビューの内容を文字列リストのリソースIDで指定 */
    public static final String KEY_LIST_ARRAY_ID = "stringArrayId";
    /** 引数のキー：リストビューの内容を文字列配列で指定 */
    public static final String KEY_LIST_ARRAY = "stringArray";
    /** リストの選択結果 */
    public static final String KEY_LIST_RESULT = "stringListResult";

    /** FragmentのTag（全共通） */
    public static final String FRAGMENT_TAG = "dialog";

    /** リスナー */
    protected DialogListener mListener;

    /*
     * =====================================================================
     * ダイアログ表示メソッド
     * =====================================================================
     */

    /**
     * ダイアログ表示処理(Fragment Manager をそのまま利用する)<br>
     * 既にダイアログを表示している状態だと、表示ができないので注意
     * （２度以上呼び出しても、生成済みの同じインスタンスを使い回す） <br>
     * （同じダイアログだが、内容を書き換えるなどのケースのみを想定）
     *
     * @param manager ダイアログを管理しているオブジェクト
     * @param tag ダイアログのタグ（未使用、常にFRAGMENT_TAGを使用）
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // The tag argument is ignored and FRAGMENT_TAG is used instead, so the static helpers
        // below can find this dialog by that one tag.
        ft.add(this, FRAGMENT_TAG);
        // Commits even after the host has saved its state, so calling this late does not throw,
        // but the transaction can then be lost if the host is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * ダイアログ表示処理（Fragment Manager をそのまま利用する。戻り値あり）<br>
     * 既にダイアログを表示している状態だと、表示ができないので注意
     *
     * @param transaction フラグメントを管理しているオブジェクト
     * @param tag ダイアログのタグ（未使用、常にFRAGMENT_TAGを使用）
     * @return Fragment Managerの戻り値をそのまま返す
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // As in the other override, the passed tag is replaced by FRAGMENT_TAG so every dialog
        // from this class shares one lookup key.
        transaction.add(this, FRAGMENT_TAG);
        // Returns the commit identifier from FragmentTransaction so callers can track this
        // transaction, for example to pop it later.
        return transaction.commitAllowingStateLoss();
    }

    /**
     * ダイアログを表示する。
     *
     * @param manager FragmentManager
     * @param dialogType ダイアログの種別
     * @param extras この後のダイアログ生成の処理に必要な引数（ダイアログの種別が代入されている）
     * @param listener 結果受け取りリスナー
     */
    public void show(FragmentManager manager, int dialogType, Bundle extras, DialogListener listener) {
        // A null extras is replaced by an empty Bundle, so a dialog that needs only the type code
        // still gets arguments and onCreateDialog can read them.
        if (extras == null) {
            extras = new Bundle();
        }
        if (extras.containsKey(KEY_DIALOGTYPE)) {
            extras.remove(KEY_DIALOGTYPE);
        }
        // The type is written into the caller's Bundle, so onCreateDialog can read it back from
        // the arguments when the dialog is built.
        extras.putInt(KEY_DIALOGTYPE, dialogType);
        if (getArguments() == null) {
            // setArguments is only reached on the first call for this instance; later calls take
            // the merge branch below instead.
            setArguments(extras);
        } else {
            // Merging keeps every key from earlier calls unless the new extras overwrite it. For
            // example, a KEY_TITLE_ID left from a first call still wins over a KEY_TITLE passed
            // later, because the builders check the resource id first.
            getArguments().putAll(extras);
        }

        // The listener is set before the show transaction is committed, so clicks on the new
        // dialog are delivered to it.
        setDialogListener(listener);

        show(manager, FRAGMENT_TAG);
    }
    /**
     * Re-shows this same instance with its current arguments and listener, dismissing it first so
     * the fragment is removed before it is added again under FRAGMENT_TAG.
     */
    public void showAgain(FragmentManager manager) {
        // 一度閉じてから再表示する
        dismiss();

        show(manager, FRAGMENT_TAG);
    }
    /**
     * 同じ種別のダイアログが表示中であれば閉じてから、引数のダイアログを表示する<br>
     * ダイアログの種別が同じ場合は、内容だけ書き換えた後に表示
     *
     * @param manager FragmentManager
     * @param dialogType ダイアログの種別
     * @param extras この後のダイアログ生成の処理に必要な引数（ダイアログの種別が代入されている）
     * @param listener 結果受け取りリスナー
     */
    public void showExclusively(FragmentManager manager, int dialogType, Bundle extras, DialogListener listener) {
        // Only a showing dialog of the same type is closed first; a showing dialog of another type
        // is left as it is and the new one is added under the same tag.
        if (isShowingDialog(manager, dialogType)) {
            // すでに同じダイアログが表示されていたら閉じる
            dismissDialog(manager);
        }

        // Reuses the four-argument show, so the extras are merged into this instance's arguments
        // and the listener is replaced.
        show(manager, dialogType, extras, listener); // 表示
    }

    /*
     * =====================================================================
     * ダイアログの状態チェックや操作メソッド
     * =====================================================================
     */
    /**
     * ダイアログが表示されているかどうかを判定する
     *
     * @param manager FragmentManager
     * @return ダイアログが表示されていたらtrue
     */
    public static boolean isShowingAnyDialog(FragmentManager manager) {
        BaseDialogFragment fragment = null;
        if (manager != null) {
            // The cast assumes anything stored under FRAGMENT_TAG is a BaseDialogFragment; a null
            // manager or an absent fragment falls through to false.
            fragment = (BaseDialogFragment)manager.findFragmentByTag(FRAGMENT_TAG);
            // A fragment that has been added but whose Dialog is not created yet, or is hidden,
            // counts as not showing.
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 同じ種別のダイアログが表示されているかどうかを判定する
     *
     * @param manager FragmentManager
     * @param dialogType 判定するダイアログの種別
     * @return ダイアログが表示されていたらtrue
     */
    public static boolean isShowingDialog(FragmentManager manager, int dialogType){
        BaseDialogFragment fragment = null;
        if (manager != null) {
            fragment = (BaseDialogFragment)manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                // The type stored by show is compared here. getInt returns 0 when the key is
                // missing, and 0 matches none of the TYPE_ constants, which start at 1000.
                if(fragment.getArguments().getInt(KEY_DIALOGTYPE) == dialogType) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 表示済みのダイアログを閉じる
     *
     * @param manager FragmentManager
     * @return 閉じれなかったらfalse
     */
    public static boolean dismissDialog(FragmentManager manager){
        BaseDialogFragment fragment = null;
        if (manager != null) {
            fragment = (BaseDialogFragment)manager.findFragmentByTag(FRAGMENT_TAG);
            // Dismisses only a dialog that is actually showing, so the return value tells the
            // caller whether anything was closed.
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                fragment.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * ダイアログ生成
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must already be set, as the four-argument show does; the type chooses
        // which builder reads the remaining keys.
        int mode = getArguments().getInt(KEY_DIALOGTYPE);
        switch (mode) {
            case TYPE_ALERT:
                return dialogAlert();
            case TYPE_CONFIRM:
                return dialogConfirm();
            case TYPE_CONFIRM3:
                return dialogConfirm3();
            case TYPE_EDITTEXT:
                return dialogEditText();
            case TYPE_LIST:
                return dialogList();
            case TYPE_WEB:
                return dialogWeb();
        }
        // Any value other than the six TYPE_ constants, including 0 from a missing key, makes this
        // class build no Dialog.
        return null;
    }

    /**
     * OnStart処理
     * 全画面表示を適用
     */
    @Override
    public void onStart() {
        super.onStart();
        // FLAG_FULLSCREEN hides the status bar while the dialog window is in front. This runs in
        // onStart, after the Dialog exists, because getDialog is used without a null check.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Click callback
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is passed through unchanged: DialogInterface.BUTTON_POSITIVE (-1) or
        // BUTTON_NEUTRAL (-3) for buttons wired to this listener. List items call notifyClick
        // themselves with an index of 0 or more.
        notifyClick(which);
    }

    // onCancel
    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is notified before the base class handles the cancel, so it still sees this
        // fragment with its arguments in place.
        notifyCancel();
        super.onCancel(dialog);
    }

    /**
     * クリックイベント通知
     */
    protected void notifyClick(int which) {
        // With no listener set, clicks still close the dialog but nobody is notified.
        if (mListener != null) {
            mListener.onClickDialog(this, which);
        }
    }

    /**
     * キャンセルイベント通知
     */
    protected void notifyCancel() {
        // Reached by back or outside-touch cancellation and by every negative button built here,
        // so the listener cannot tell these cases apart.
        if (mListener != null) {
            mListener.onCancelDialog(this);
        }
    }

    /*
     * =====================================================================
     * ダイアログ生成
     * =====================================================================
     */

    /**
     * ダイアログ：アラート<br>
     * （PositiveButtonが押されたらダイアログを閉じる<br>
     * その他引数の詳細はメソッド内を参照）
     */
    private Dialog dialogAlert() {
        // The dialog theme is applied through a wrapper context, so views the builder inflates
        // take R.style.AppTheme_Dialog without changing the activity theme.
        Context context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        final Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 共通設定
        setCommonDialogSetting(builder);

        // positiveボタン
        if (bundle.containsKey(KEY_POSITIVE_ID)) {
            // Only the resource-id key is read for the label; without it the button falls back to
            // R.string.ok.
            builder.setPositiveButton(bundle.getInt(KEY_POSITIVE_ID), this);
        } else {
            builder.setPositiveButton(R.string.ok, this);
        }

        return builder.create();
    }

    /**
     * ダイアログ：YES・NO<br>
     * （押下時ダイアログは自動で閉じる.<br>
     * その他引数の詳細はメソッド内を参照）
     */
    private Dialog dialogConfirm() {
        // Same theme wrapping as the alert, so every builder here shares one look.
        Context context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        final Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 共通設定
        setCommonDialogSetting(builder);

        // positive/negativeボタン
        if (bundle.containsKey(KEY_POSITIVE_ID)) {
            // Positive clicks go to this class's onClick and reach the listener as
            // BUTTON_POSITIVE.
            builder.setPositiveButton(bundle.getInt(KEY_POSITIVE_ID), this);
        } else {
            builder.setPositiveButton(R.string.yes, this);
        }
        if (bundle.containsKey(KEY_NEGATIVE_ID)) {
            // The negative button gets its own listener rather than this one, so the listener
            // learns of it only through onCancelDialog and never through onClickDialog.
            builder.setNegativeButton(bundle.getInt(KEY_NEGATIVE_ID), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Noボタンが押されたら、キャンセルイベントとする
                    notifyCancel();
                }
            });
        } else {
            // The default label is R.string.cancel, not a "no" string, while the positive default
            // above is R.string.yes.
            builder.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelボタンが押されたら、キャンセルイベントとする
                    notifyCancel();
                }
            });
        }

        return builder.create();
    }

    /**
     * ダイアログ：YES・NO・Cancel<br>
     * （押下時ダイアログは自動で閉じる.<br>
     * その他引数の詳細はメソッド内を参照）
     */
    private Dialog dialogConfirm3() {
        Context context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        final Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 共通設定
        setCommonDialogSetting(builder);

        // positive/neutral/negativeボタン
        if (bundle.containsKey(KEY_POSITIVE_ID)) {
            // The three buttons use three keys. Positive defaults to yes, neutral defaults to no,
            // and negative defaults to cancel and is reported as a cancel.
            builder.setPositiveButton(bundle.getInt(KEY_POSITIVE_ID), this);
        } else {
            builder.setPositiveButton(R.string.yes, this);
        }
        if (bundle.containsKey(KEY_NEUTRAL_ID)) {
            // The neutral button is the "no" choice in this three-way dialog; it reaches the
            // listener as BUTTON_NEUTRAL through onClick.
            builder.setNeutralButton(bundle.getInt(KEY_NEUTRAL_ID), this);
        } else {
            builder.setNeutralButton(R.string.no, this);
        }
        if (bundle.containsKey(KEY_NEGATIVE_ID)) {
            builder.setNegativeButton(bundle.getInt(KEY_NEGATIVE_ID), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // キャンセルボタンが押されたら、キャンセルイベントとする
                    notifyCancel();
                }
            });
        } else {
            // Pressing cancel here gives the same callback as a back-key cancel.
            builder.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelボタンが押されたら、キャンセルイベントとする
                    notifyCancel();
                }
            });
        }

        return builder.create();
    }

    /**
     * ダイアログ：EditText付きのPositiveとNegativeのダイアログ<br>
     * （押下時ダイアログは自動で閉じる.<br>
     * 表示直後、本文が設定されている場合はカーソルを文字列の一番後ろに持っていく.<br>
     * その他引数の詳細はメソッド内を参照）
     */
    private Dialog dialogEditText() {
        final Bundle bundle = getArguments();
        Context context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 共通設定
        setCommonDialogSetting(builder);
        // Clears any message that setCommonDialogSetting put on the builder, so the text appears
        // only once, in the layout's own TextView set below.
        builder.setMessage((String)null);

        // 編集テキスト部分の構築とセット
        View v = View.inflate(context, R.layout.dialog_common_edittext, null);
        builder.setView(v);
        // The message goes into the custom layout. The resource id wins over the plain string, as
        // in setCommonDialogSetting.
        TextView message = (TextView) v.findViewById(R.id.dialog_edittext_message);
        if (bundle.containsKey(KEY_MESSAGE_ID)) {
            message.setText(bundle.getInt(KEY_MESSAGE_ID));
        } else if (bundle.containsKey(KEY_MESSAGE)) {
            message.setText(bundle.getString(KEY_MESSAGE));
        }

        EditText editText = (EditText) v.findViewById(R.id.dialog_edittext);
        // For the field text the plain string is checked before the resource id, which is the
        // reverse of the title and message order.
        if (bundle.containsKey(KEY_EDITTEXT_TEXT)) {
            editText.setText(bundle.getString(KEY_EDITTEXT_TEXT));
        } else if (bundle.containsKey(KEY_EDITTEXT_TEXT_ID)) {
            editText.setText(bundle.getInt(KEY_EDITTEXT_TEXT_ID));
        }
        if (bundle.containsKey(KEY_EDITTEXT_HINT)) {
            editText.setHint(bundle.getString(KEY_EDITTEXT_HINT));
        } else if (bundle.containsKey(KEY_EDITTEXT_HINT_ID)) {
            editText.setHint(bundle.getInt(KEY_EDITTEXT_HINT_ID));
        }
        if(bundle.containsKey(KEY_EDITTEXT_TYPE)) {
            editText.setInputType(bundle.getInt(KEY_EDITTEXT_TYPE));
        } else {
            // Without KEY_EDITTEXT_TYPE the field takes plain single-line text input.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (bundle.containsKey(KEY_EDITTEXT_MAXLENGTH)) {
            // 最大文字数を超えて入力できないようフィルタを設定
            editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(bundle.getInt(KEY_EDITTEXT_MAXLENGTH, 0))});
        }

        // positive/negativeボタン
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelボタンが押されたら、キャンセルイベントとする
                notifyCancel();
            }
        });

        // The dialog is created before the cursor is moved, but the EditText already exists
        // because it was inflated above.
        AlertDialog dialog = builder.create();

        if (editText.getText() != null) {
            // Puts the cursor after the last character. For example, initial text "abc" gives
            // setSelection(3), so typing appends to it.
            editText.setSelection(editText.getText().length()); // カーソルを一番後ろに持っていく
        }

        return dialog;
    }

    /**
     * ダイアログ：ListView付きのダイアログ<br>
     * （リストを選択したらダイアログは自動で閉じる.
     * 選択したリストのテキストを結果保存用に追加する（戻り値の取得）<br>
     * 取得時に使用するKEY：KEY_LIST_RESULT<br>
     * その他引数の詳細はメソッド内を参照）
     */
    private Dialog dialogList() {
        Bundle bundle = getArguments();
        Context context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 共通設定
        setCommonDialogSetting(builder);

        // Item sources are checked in a fixed order: string-array resource id, then String array,
        // then ArrayList. The first key present is used, and with none the dialog has no items.
        if(bundle.containsKey(KEY_LIST_ARRAY_ID)){
            // 文字列リソース配列IDからダイアログ生成の場合
            final String[] list = getResources().getStringArray(bundle.getInt(KEY_LIST_ARRAY_ID));
            builder.setItems(list, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  // 選択されたものを書き込み
                  getArguments().putString(KEY_LIST_RESULT, list[which]);
                  // which is the item's position, 0 for the first item, unlike the negative values
                  // for buttons.
                  notifyClick(which);
              }
            });
        } else if (bundle.containsKey(KEY_LIST_ARRAY)) {
            // 文字列配列からダイアログ生成の場合
            final String[] list = bundle.getStringArray(KEY_LIST_ARRAY);
            builder.setItems(list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                // 選択されたものを書き込み
                getArguments().putString(KEY_LIST_RESULT, list[which]);
                notifyClick(which);
                }
            });
        } else if (bundle.containsKey(KEY_LIST_LIST)) {
            // 文字列リストからダイアログ生成の場合
            final ArrayList<String> list = bundle.getStringArrayList(KEY_LIST_LIST);
            // setItems takes an array, so the list is copied to a String[] of the same size, while
            // the click handler reads from the original list by the same index.
            builder.setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 選択されたものを書き込み
                    getArguments().putString(KEY_LIST_RESULT, list.get(which));
                    notifyClick(which);
                }
            });
        }

        // Only a cancel button is added; choosing an item is what closes the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelボタンが押されたら、キャンセルイベントとする
                notifyCancel();
            }
        });

        AlertDialog dialog = builder.create();

        // リストビューに左余白を入れる
        dialog.getListView().setPadding(DisplayUtil.getPixelIntForDP(20), 0, 0, 0);

        return dialog;
    }

    /**
     * ダイアログ：WebView付きダイアログ<br>
     * （OKボタンでダイアログは自動で閉じる.
     * URLで指定されている場合は、URLでロード、そうでない場合は、アセットファイルを指定してWebViewで読み込む（ダイアログ表示の引数）<br>
     * ファイル指定の場合は、事前にassetsに格納しておく<br>
     * その他引数の詳細はメソッド内を参照）
     */
    private Dialog dialogWeb() {
        Bundle bundle = getArguments();
        Context context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 共通設定
        setCommonDialogSetting(builder);

        // WebViewを生成してロード
        WebView webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        // utf-8 is used to decode pages that do not declare their own encoding.
        settings.setDefaultTextEncodingName("utf-8"); // 標準の文字コード

        // A URL wins over an assets name. With neither key, the WebView stays empty.
        if (bundle.containsKey(KEY_WEB_URL)) {
            // URLで指定
            webView.loadUrl(bundle.getString(KEY_WEB_URL));
        } else if (bundle.containsKey(KEY_WEB_ASSETS)) {
            // assetsのhtmlファイルで指定
            webView.loadUrl("file:///android_asset/" + bundle.getString(KEY_WEB_ASSETS)); // web HTMLファイル
        }

        // The WebView becomes the dialog content under any title or message set by the common
        // setup.
        builder.setView(webView);

        // positiveボタン
        if (bundle.containsKey(KEY_POSITIVE_ID)) {
            builder.setPositiveButton(bundle.getInt(KEY_POSITIVE_ID), this);
        } else {
            builder.setPositiveButton(R.string.ok, this);
        }

        return builder.create();
    }

    /*
     * =========================================================================================
     * 各種設定など 公開用メソッド
     * =========================================================================================
     */
    /**
     * dialogの共通設定<br>
     * タイトルと本文の設定をする
     *
     * @param builder ダイアログビルダー
     */
    protected void setCommonDialogSetting(AlertDialog.Builder builder) {
        // タイトルと本文設定
        Bundle arguments = getArguments();
        // For both title and message, the resource id is checked before the plain string, so when
        // both keys are present the id wins.
        if (arguments.containsKey(KEY_TITLE_ID)) {
            builder.setTitle(arguments.getInt(KEY_TITLE_ID));
        } else if (arguments.containsKey(KEY_TITLE)) {
            builder.setTitle(arguments.getString(KEY_TITLE));
        }
        if (arguments.containsKey(KEY_MESSAGE_ID)) {
            builder.setMessage(arguments.getInt(KEY_MESSAGE_ID));
        } else if (arguments.containsKey(KEY_MESSAGE)) {
            builder.setMessage(arguments.getString(KEY_MESSAGE));
        }
    }

    /**
     * dialogの共通設定<br>
     * タイトルと本文の設定をする
     *
     * @param dialog ダイアログインスタンス
     */
    protected void setCommonDialogSetting(AlertDialog dialog) {
        // タイトルと本文設定
        Bundle arguments = getArguments();
        if (arguments.containsKey(KEY_TITLE_ID)) {
            // Does the same as the builder version, but on a dialog that already exists, for
            // example to change its text while it is showing.
            dialog.setTitle(arguments.getInt(KEY_TITLE_ID));
        } else if (arguments.containsKey(KEY_TITLE)) {
            dialog.setTitle(arguments.getString(KEY_TITLE));
        }
        if (arguments.containsKey(KEY_MESSAGE_ID)) {
            // The message resource id is turned into a string first, because this AlertDialog
            // setter takes text rather than an id.
            dialog.setMessage(getString(arguments.getInt(KEY_MESSAGE_ID)));
        } else if (arguments.containsKey(KEY_MESSAGE)) {
            dialog.setMessage(arguments.getString(KEY_MESSAGE));
        }
    }

    /*
     * =========================================================================================
     * 各種リスナー設定等
     * =========================================================================================
     */

    /**
     * リスナー登録・解除<br>
     * （null を引数にすれば、リスナーを外す）
     *
     * @param listener 結果受け取りリスナー
     */
    public void setDialogListener(DialogListener listener) {
        // The listener is kept only in this field, not in the arguments, so a fragment the
        // framework rebuilds from its arguments starts with no listener and its events are not
        // delivered. DialogListener gets positive (-1), neutral (-3) or a list index through
        // onClickDialog, and every negative button or cancel through onCancelDialog.
        // OnRecyclerListener passes a clicked view and its position, and nothing in this class
        // calls it.
        mListener = listener;
    }

    /** ダイアログ用リスナー */
    public interface DialogListener {
        /** ダイアログボタン押下時の処理 */
        void onClickDialog(BaseDialogFragment dialog, int idx);

        /** ダイアログのキャンセル時の処理（生成引数にNoボタンを設定した場合はNo押下時も該当処理になる） */
        void onCancelDialog(BaseDialogFragment dialog);
    }
    /** Recycler Clicked listener*/
    public interface OnRecyclerListener{
        /** RecyclerViewClicked*/
        void onRecyclerClicked(View view, int pos);
    }
}
