/*
 * Builds the library screen's confirmation, input and picker dialogs as AlertDialogs, choosing one
 * by the "dialogType" integer in the fragment's argument Bundle. Each builder method wraps the
 * activity in the AppTheme_Dialog theme, inflates its own layout, and reads labels, limits and
 * initial values from the same arguments. Buttons either go to the fragment itself as the click
 * listener or call notifyClick or notifyCancel from the base class. Several dialogs write their
 * result (picked date, seconds value, number, checkbox state) back into the argument Bundle before
 * notifying, so the receiver reads the outcome from the arguments rather than from the views. The
 * arguments must be set before the dialog is created, and a configuration change shows the dialog
 * again through the base class.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.widget.PopupPanel;
import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

/**
 * One fragment serves every dialog type; the TYPE_ constants are the only values the switch in
 * onCreateDialog knows, so each must stay distinct and a new type needs both a constant and a case
 * there.
 */
public class LibraryDialogFragment extends BaseDialogFragment {

    /** DialogType:蔵書 */
    public static final int TYPE_BOOKINFO = 1;
    /** DialogType:購入済電子書籍を削除する */
    public static final int TYPE_DELETE_PURCHASED = 2;
    /** DialogType:詳細絞り込み【日付】 */
    public static final int TYPE_CONDITION_DATE = 3;
    /** DialogType:詳細絞り込み【数値】 */
    public static final int TYPE_CONDITION_RANGE = 5;
    /** DialogType:チェックボックス付き確認 */
    public static final int TYPE_CHECKBOX_CONFIRM = 6;
    /** DialogType:編集可能なリスト→エディットテキスト */
    public static final int TYPE_LIST_AND_EDITTEXT = 7;
    /** DialogType:シークレット設定 */
    public static final int TYPE_PASSWORD_REGIST = 8;
    /** DialogType:書棚操作 */
    public static final int TYPE_SHELF_SORT_BOOK = 9;
    /** DialogType:ファイル削除確認 */
    public static final int TYPE_DELETE_FILE = 18;
    /** DialogType:予約削除 */
    public static final int TYPE_RESERVE_DELETE = 11;
    /** DialogType:予約確認 */
    public static final int TYPE_RESERVE_CONFIRM = 12;
    /** DialogType:シークレット */
    public static final int TYPE_PASSWORD_CHECK = 13;
    /** DialogType:シークレットロック通知 */
    public static final int TYPE_BOOK_INFO_CHECK = 14;
    /** DialogType:蔵書管理:Secret */
    public static final int TYPE_PASSWORD_CHECK_REGIST = 15;
    /** DialogType:TouchIdチェック */
    public static final int TYPE_TOUCHID_CHECK = 16;
    /** DialogType:書棚操作:画像確認ダイアログ */
    public static final int TYPE_SHELF_TWEET = 17;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when "dialogType" is absent, and 0 matches no case, so a missing
        // type falls through to the base class dialog; getArguments() itself must be non-null or
        // this line throws.
        switch (getArguments().getInt("dialogType")) {
        case TYPE_BOOKINFO:
            return dialogBookInfo();

        case TYPE_DELETE_PURCHASED:
            return dialogDeletePurchased();

        case TYPE_CONDITION_DATE:
            return dialogConditionDate();

        case TYPE_CONDITION_RANGE:
            return dialogConditionRange();

        case TYPE_CHECKBOX_CONFIRM:
            return dialogCheckBoxConfirm();

        case TYPE_LIST_AND_EDITTEXT:
            return dialogListEditText();

        case TYPE_PASSWORD_REGIST:
            return dialogPasswordRegist();

        case TYPE_SHELF_SORT_BOOK:
            return dialogShelfSort();

        case TYPE_DELETE_FILE:
            return dialogDeleteFile();

        case TYPE_RESERVE_DELETE:
            return dialogDeleteReserve();

        case TYPE_RESERVE_CONFIRM:
            return dialogReserveConfirm();

        case TYPE_PASSWORD_CHECK:
            return dialogPasswordCheck();

        case TYPE_BOOK_INFO_CHECK:
            return bookInfoDialog();

        case TYPE_PASSWORD_CHECK_REGIST:
            return dialogPasswordCheckRegist();

        case TYPE_TOUCHID_CHECK:
            return touchIdCheckDialog();

        case TYPE_SHELF_TWEET:
            return dialogShelfTweet();

        default:
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * 蔵書情報ダイアログ
     * @return ダイアログ
     */
    private Dialog dialogBookInfo() {

        // The theme wrapper gives both the inflated view and the builder the dialog theme, so
        // widgets in the layout pick up the same styling as the buttons.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        // Shared builder setup from the base class runs before this method adds its view and
        // buttons.
        setCommonDialogSetting(builder);

        View contentView = View.inflate(contextWrapper, R.layout.library_dialog_bookinfo, null);
        builder.setView(contentView);
        // Passing the fragment as listener sends OK to its inherited onClick with which equal to
        // DialogInterface.BUTTON_POSITIVE (-1), while Cancel is kept on a separate listener that
        // only calls notifyCancel.
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                });
        return builder.create();
    }

    /** 購入済電子書籍の削除有無を問う */
    private Dialog dialogDeletePurchased() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        builder.setPositiveButton(R.string.yes, this);
        // Both "yes" and "delete file only" go to the same fragment listener, which tells them
        // apart by which: BUTTON_POSITIVE is -1 and BUTTON_NEUTRAL is -3.
        builder.setNeutralButton(R.string.library_delete_file_only, this);
        builder.setNegativeButton(R.string.cancel, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                });
        return builder.create();
    }

    /** ファイルの削除有無を問う */
    private Dialog dialogDeleteFile() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        // Only a single confirming button exists here, so the fragment listener receives just
        // BUTTON_POSITIVE; cancelling is reported through notifyCancel instead.
        builder.setPositiveButton(R.string.yes, this);
        builder.setNegativeButton(R.string.cancel, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                });
        return builder.create();
    }

    /** 日付選択UI */
    private Dialog dialogConditionDate() {
        Bundle bundle = getArguments();

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.dialog_datepicker, null);
        // The calendar starts at the current moment and is shared with the change listener below,
        // so every computed time keeps today's hour, minute and second fields.
        final Calendar calendar = Calendar.getInstance();

        final int defaultYear = calendar.get(Calendar.YEAR);
        final int defaultMonth = calendar.get(Calendar.MONTH);
        final int defaultDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Values passed in the arguments win over today; month is zero-based as in Calendar, so 0
        // means January and 11 means December.
        int year = bundle.getInt("year", defaultYear);
        int month = bundle.getInt("month", defaultMonth);
        int day = bundle.getInt("day", defaultDay);

        DatePicker datepicker = contentView.findViewById(R.id.datePicker);
        // The effective date is written back at once so that pressing OK without touching the
        // picker still leaves year, month, day and time in the arguments.
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);
        calendar.set(year, month, day);
        // The stored time is in whole seconds, dropping milliseconds by integer division:
        // 86,400,123 ms becomes 86,400.
        bundle.putLong("time", calendar.getTimeInMillis() / 1000);

        // From here on the listener keeps the arguments in step with the picker, so the OK button
        // has nothing left to copy.
        datepicker.init(year, month, day,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Reusing the shared calendar means only the date fields change; the time
                        // of day captured at creation is carried into each new seconds value.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Bundle bundle = getArguments();
                        bundle.putInt("year", year);
                        bundle.putInt("month", monthOfYear);
                        bundle.putInt("day", dayOfMonth);
                        bundle.putLong("time", calendar.getTimeInMillis() / 1000);
                    }
                });

        Calendar minDate = Calendar.getInstance();
        // The lower bound is the first day of 1970 at 00:00 in the device time zone; seconds and
        // milliseconds keep whatever values getInstance() produced.
        minDate.set(1970, 0, 1, 0, 0);
        datepicker.setMinDate(minDate.getTimeInMillis());
        // Capping at the current time keeps the user from choosing a future date.
        datepicker.setMaxDate(System.currentTimeMillis());
        setShowWeekNumberUtil(datepicker, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK only notifies, because the chosen date is already in the arguments from the
                // change listener.
                notifyClick(which);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });

        return builder.create();
    }

    private void setShowWeekNumberUtil(DatePicker datepicker, boolean show) {
    }

    /** 範囲選択UI */
    private Dialog dialogConditionRange() {
        Bundle bundle = getArguments();

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.dialog_numberpicker, null);
        final NumberPicker numberpicker = contentView.findViewById(R.id.numberPicker);
        // Defaults give a range of 1 to 100 starting at 1 when the caller supplies no bounds or
        // value.
        numberpicker.setMaxValue(bundle.getInt("maxValue", 100));
        numberpicker.setMinValue(bundle.getInt("minValue", 1));
        numberpicker.setValue(bundle.getInt("value", 1));
        numberpicker.setWrapSelectorWheel(bundle.getBoolean("wrap", false));
        // Blocking descendant focus keeps the picker's inner text field from taking keyboard
        // focus, so the value is changed only by scrolling or tapping the wheel.
        numberpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The suffix label keeps its layout text unless a "suffix" string is passed.
        if (bundle.containsKey("suffix")) {
            ((TextView) contentView.findViewById(R.id.textSuffix)).setText(bundle.getString("suffix"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The picked number replaces "value" in the arguments before notifying, so the
                // receiver reads it from the same key that set the initial value.
                getArguments().putInt("value", numberpicker.getValue());
                notifyClick(which);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });
        return builder.create();
    }

    /** チェックボックス付き確認ダイアログ */
    private Dialog dialogCheckBoxConfirm() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.library_dialog_checkboxconfirm, null);
        final CheckBox checkbox = contentView.findViewById(R.id.dialog_checkbox);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox state is stored as "checked" only on OK; cancelling leaves the
                // arguments as they were.
                getArguments().putBoolean("checked", checkbox.isChecked());
                notifyClick(which);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });
        return builder.create();
    }

    /** リスト選択肢付き入力UI */
    private Dialog dialogListEditText() {
        Bundle bundle = getArguments();

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.library_dialog_list_edittext, null);
        TextView messageText = contentView.findViewById(R.id.dialog_edittext_message);
        // A resource id in "messageId" takes priority over a literal "message" string.
        if (bundle.containsKey("messageId")) {
            messageText.setText(bundle.getInt("messageId"));
        } else if (bundle.containsKey("message")) {
            messageText.setText(bundle.getString("message"));
        }

        final EditText editText = contentView.findViewById(R.id.dialog_edittext);
        // Unlike the message, the literal "text" string takes priority over the "textId" resource
        // for the initial contents.
        if (bundle.containsKey("text")) {
            editText.setText(bundle.getString("text"));
        } else if (bundle.containsKey("textId")) {
            editText.setText(bundle.getInt("textId"));
        }

        if (bundle.containsKey("hint")) {
            editText.setHint(bundle.getString("hint"));
        } else if (bundle.containsKey("hintId")) {
            editText.setHint(bundle.getInt("hintId"));
        }

        // Without an explicit "inputType", plain single-class text input is used.
        if (bundle.containsKey("inputType")) {
            editText.setInputType(bundle.getInt("inputType"));
        } else {
            // デフォルト
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // The length filter replaces any filters the layout set; a call that passes no "maxLength"
        // keeps the layout's own filters.
        if (bundle.containsKey("maxLength")) {
            editText.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(bundle.getInt("maxLength", 0)) });
        }

        final View listButton = contentView.findViewById(R.id.dialog_button_list);
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state drives the tint list set on the button below, so the icon
                // looks pressed while the popup is open.
                listButton.setSelected(true);
                // The dialog window is stretched to full height while the popup is shown so the
                // drop-down list has room; the dismiss listener puts it back to WRAP_CONTENT.
                setWindowHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                final PopupPanel popup = new PopupPanel(getActivity(), R.layout.list_popup_panel);
                ListView listView = (ListView) popup.findViewById(R.id.list_popup_panel_list);

                // The choices are rebuilt on each tap, from "stringArrayId", then "stringArray",
                // then "stringList", in that order of priority; if none is given the popup opens
                // with an empty list.
                Bundle bundle = getArguments();
                final List<String> list = new ArrayList<>();
                if (bundle.containsKey("stringArrayId")) {
                    list.addAll(Arrays.asList(getResources().getStringArray(bundle.getInt("stringArrayId"))));
                } else if (bundle.containsKey("stringArray")) {
                    list.addAll(Arrays.asList(bundle.getStringArray("stringArray")));
                } else if (bundle.containsKey("stringList")) {
                    list.addAll(bundle.getStringArrayList("stringList"));
                }

                listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1, list));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing an entry replaces the field's text and puts the caret after it;
                        // for "Shelf A", the selection is set to 7.
                        String result = list.get(position);
                        editText.setText(result);
                        editText.setSelection(result.length());
                        popup.dismiss();
                    }
                });
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        listButton.setSelected(false);
                    }
                });
                // The popup is anchored below the list button that was tapped.
                popup.showAsDropDown(v);
            }
        });
        ((TintableImageView)listButton).setTintList(ContextCompat.getColorStateList(getContext(), R.color.library_dialog_colorstatelist));

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        // The builder message is cleared so text appears only in the layout's own message view.
        builder.setMessage(null);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyClick(which);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });
        return builder.create();
    }

    /** シークレットパスワード設定 */
    private Dialog dialogPasswordRegist() {
        Bundle bundle = getArguments();
        // The title resource is put into the arguments before the shared builder setup runs, so
        // setup that reads the arguments sees this title.
        bundle.putInt("titleId", R.string.library_secret_regist_password_title);

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.library_dialog_password_regist, null);

        TextView messageText = contentView.findViewById(R.id.dialog_edittext_message);
        if (bundle.containsKey("messageId")) {
            messageText.setText(bundle.getInt("messageId"));
        } else if (bundle.containsKey("message")) {
            messageText.setText(bundle.getString("message"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        builder.setMessage(null);
        builder.setView(contentView);
        // The "setting" button goes to the fragment listener as BUTTON_POSITIVE; checking the
        // entered passwords is left to that handler.
        builder.setPositiveButton(R.string.setting, this);

        final CheckBox checkbox = contentView.findViewById(R.id.dialog_checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Fields are looked up through getDialog() at toggle time, which works only
                // because the checkbox can be tapped only while the dialog is showing.
                EditText text = getDialog().findViewById(R.id.dialog_edittext);
                EditText confirm = getDialog().findViewById(R.id.dialog_edittext_confirm);
                // Selections are saved first because changing the transformation method resets the
                // caret, and they are restored after the switch so typing goes on at the same
                // place.
                int start = text.getSelectionStart();
                int end = text.getSelectionEnd();
                int cstart = confirm.getSelectionStart();
                int cend = confirm.getSelectionEnd();
                // Checked shows both fields as plain text; unchecked masks them again with the
                // password transformation.
                if (checked) {
                    text.setTransformationMethod(null);
                    confirm.setTransformationMethod(null);
                } else {
                    text.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                text.setSelection(start, end);
                confirm.setSelection(cstart, cend);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });

        return builder.create();
    }

    /** シークレット入力UI */
    private Dialog dialogPasswordCheck() {
        Bundle bundle = getArguments();

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.library_dialog_password_check, null);
        final EditText editText = contentView.findViewById(R.id.dialog_edittext);
        TextView messageText = contentView.findViewById(R.id.dialog_edittext_message);
        // getInt yields 0 for a missing key, so a hint, message or button label is overridden only
        // when a non-zero resource id is passed.
        if (bundle.getInt("hintId") != 0) {
            editText.setHint(bundle.getInt("hintId"));
        }
        if (bundle.getInt("messageId") != 0) {
            messageText.setText(bundle.getInt("messageId"));
        }

        // As in the list dialog, the length filter replaces the layout's filters only when
        // "maxLength" is given.
        if (bundle.containsKey("maxLength")) {
            editText.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(bundle.getInt("maxLength", 0)) });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        builder.setMessage(null);
        builder.setView(contentView);
        // The confirm button label can be swapped for a caller resource, but it still reports
        // BUTTON_POSITIVE to the fragment listener.
        if (bundle.getInt("positiveId") != 0) {
            builder.setPositiveButton(bundle.getInt("positiveId"), this);
        } else {
            builder.setPositiveButton(R.string.ok, this);
        }
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });

        final CheckBox checkbox = contentView.findViewById(R.id.dialog_checkbox);
        // Only the single password field is toggled here, with its selection saved and restored
        // around the change.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                if (checked) {
                    editText.setTransformationMethod(null);
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editText.setSelection(start, end);
            }
        });
        AlertDialog dialog = builder.create();

        // カーソルを入力済み文字列の末尾へ移動
        if (editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
        return dialog;
    }

    /** シークレットパスワード変更 */
    private Dialog dialogPasswordCheckRegist() {
        Pattern.compile("^[a-zA-Z0-9]+$");

        Bundle bundle = getArguments();
        bundle.putInt("titleId", R.string.library_secret_edit_password_title);

        final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.library_dialog_password_check_regist, null);

        // When "fpSuccessFlag" is true, the current-password field is removed from the layout with
        // GONE, so it takes no space and only the new password fields remain.
        boolean fpSuccessFlag = bundle.getBoolean("fpSuccessFlag", false);

        if (fpSuccessFlag) {
            EditText edittext = (EditText) contentView.findViewById(R.id.dialog_edittext_check);
            edittext.setVisibility(View.GONE);
        }

        TextView messageText = contentView.findViewById(R.id.dialog_edittext_message);
        // Message text follows the same priority as the other dialogs, with "messageId" winning
        // over "message".
        if (bundle.containsKey("messageId")) {
            messageText.setText(bundle.getInt("messageId"));
        } else if (bundle.containsKey("message")) {
            messageText.setText(bundle.getString("message"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        builder.setMessage(null);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.setting, this);

        // チェックボックスでパスワードの表示・非表示を切り替える
        final CheckBox checkbox = contentView.findViewById(R.id.dialog_checkbox);
        // All three fields are toggled together, including a field hidden by the flag above, so
        // the layout must still contain it for the lookups below to find it.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                EditText ctext = getDialog().findViewById(R.id.dialog_edittext_check);
                EditText text = getDialog().findViewById(R.id.dialog_edittext_regist);
                EditText confirm = getDialog().findViewById(R.id.dialog_edittext_confirm);
                // Each field's selection is captured before its transformation changes and
                // restored after, keeping every caret in place.
                int cstart = ctext.getSelectionStart();
                int cend = ctext.getSelectionEnd();
                int start = confirm.getSelectionStart();
                int end = confirm.getSelectionEnd();
                int tstart = text.getSelectionStart();
                int tend = text.getSelectionEnd();
                if (checked) {
                    ctext.setTransformationMethod(null);
                    confirm.setTransformationMethod(null);
                    text.setTransformationMethod(null);
                } else {
                    ctext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    text.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                ctext.setSelection(cstart, cend);
                confirm.setSelection(start, end);
                text.setSelection(tstart, tend);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });

        return builder.create();
    }

    /** ダイアログの高さ変更 */
    private void setWindowHeight(int height) {
        // This works only after the dialog has a window; the attributes are read, changed and then
        // set again because editing the returned object alone does not reposition the window.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.height = height;
        getDialog().getWindow().setAttributes(lp);
    }

    /** 書棚編集: 書棚を移動時の選択ダイアログを出す */
    private Dialog dialogShelfSort() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.library_dialog_sort_shelf_book, null);

        Resources resources = getResources();

        String[] dataMenu = resources.getStringArray(R.array.library_edit_shelf_move_sort_select);

        ListView sortTypeListView = contentView.findViewById(R.id.sort_type_listView);

        // Each row uses the item layout and shows its text in the sort_dialog_list_item view, with
        // one row per string in the resource array.
        ArrayAdapter<String> typeMenuAdapter = new ArrayAdapter<>(
                contextWrapper,
                R.layout.library_dialog_sort_shelf_book_item,
                R.id.sort_dialog_list_item,
                dataMenu);

        sortTypeListView.setAdapter(typeMenuAdapter);
        sortTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's zero-based position is passed as the click value instead of a
                // button constant; tapping the second row gives 1.
                notifyClick(position);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);

        builder.setTitle (R.string.library_edit_shelf_move_sort);
        builder.setView(contentView);

        setCommonDialogSetting(builder);

        // There is no positive button; choosing a row is the only way to report a choice, and
        // Cancel reports notifyCancel.
        builder.setNegativeButton (R.string.cancel, new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int which) {
                notifyCancel();
            }
        });

        return builder.create();
    }

    /** 予約削除 */
    private Dialog dialogDeleteReserve() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder deleteMessageBuilder = new AlertDialog.Builder(contextWrapper);

        setCommonDialogSetting(deleteMessageBuilder);

        Bundle bundle = getArguments();

        LayoutInflater inflator = (LayoutInflater)getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflator.inflate(R.layout.library_dialog_reserve_delete, null);

        TextView title = dialogView.findViewById(R.id.dialog_reserve_title);
        // The scrolling movement method lets a long title be scrolled inside its view instead of
        // being cut off.
        title.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView message = dialogView.findViewById(R.id.dialog_reserve_message);

        // "messageBlack" fills the title view and "messageRed" the message view; a missing key
        // gives null text.
        title.setText( bundle.getString("messageBlack"));
        message.setText(bundle.getString("messageRed"));

        // The neutral button is shown by default and is hidden only when the caller passes
        // "neutralButton" as false.
        Boolean neutralButtonFlag = true;
        if (getArguments().containsKey("neutralButton")) {
            neutralButtonFlag = bundle.getBoolean("neutralButton", true);
        }

        deleteMessageBuilder.setPositiveButton(R.string.yes, this);
        deleteMessageBuilder.setView(dialogView);
        if ( neutralButtonFlag ) {
            // "Delete file only" shares the fragment listener with "yes" and is told apart by
            // BUTTON_NEUTRAL.
            deleteMessageBuilder.setNeutralButton(R.string.library_delete_file_only, this);
        }
        deleteMessageBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                });
        return deleteMessageBuilder.create();
    }

    /** 予約購入 */
    private Dialog dialogReserveConfirm() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);

        Bundle bundle = getArguments();

        LayoutInflater inflator = (LayoutInflater)getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        // The reserve-delete layout is reused, so the same title and message views hold the two
        // strings.
        View dialogView = inflator.inflate(R.layout.library_dialog_reserve_delete, null);

        TextView title = dialogView.findViewById(R.id.dialog_reserve_title);
        TextView message = dialogView.findViewById(R.id.dialog_reserve_message);

        title.setText( bundle.getString("messageBlack"));
        message.setText(bundle.getString("messageRed"));

        AlertDialog.Builder deleteMessageBuilder = new AlertDialog.Builder(contextWrapper);

        setCommonDialogSetting(deleteMessageBuilder);

        deleteMessageBuilder.setView(dialogView);

        // Each of the three labels can be replaced by a resource id from the arguments; without
        // one, the buttons read yes, no and cancel.
        if (getArguments().containsKey("positiveId")) {
            deleteMessageBuilder.setPositiveButton(bundle.getInt("positiveId"), this);
        } else {
            deleteMessageBuilder.setPositiveButton(R.string.yes, this);
        }

        if (getArguments().containsKey("neutralId")) {
            // The neutral button, labelled "no" by default, goes to the fragment listener, so "no"
            // and "cancel" reach the caller by different paths.
            deleteMessageBuilder.setNeutralButton(bundle.getInt("neutralId"), this);
        } else {
            deleteMessageBuilder.setNeutralButton(R.string.no, this);
        }

        if (getArguments().containsKey("negativeId")) {
            // Whatever its label, the negative button still only calls notifyCancel.
            deleteMessageBuilder.setNegativeButton(bundle.getInt("negativeId"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                });
        } else {
            deleteMessageBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                });
        }
        return deleteMessageBuilder.create();
    }

    /** シークレットロック通知ダイアログ */
    private Dialog bookInfoDialog() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.library_dialog_checkboxconfirm, null);

        TextView messageText = contentView.findViewById(R.id.dialog_message);
        Bundle bundle = getArguments();

        // The message is replaced only for a positive resource id, so 0 or a missing key keeps the
        // layout's text.
        if (bundle.getInt( "messageId" ) > 0) {
            messageText.setText(getResources().getString(bundle.getInt("messageId")));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);

        // A positive "titleId" loads that string, a negative one gives an empty title, and 0 or a
        // missing key falls back to the secret-lock notification title.
        if(bundle.getInt("titleId") > 0 ){
            builder.setTitle(getResources().getString(bundle.getInt("titleId")));
        } else if (bundle.getInt("titleId") < 0) {
            builder.setTitle("");
        } else {
            builder.setTitle (R.string.library_secret_lock_notification_title);
        }

        builder.setMessage(null);
        builder.setView(contentView);
        // OK is the only button and goes to the fragment listener; the checkbox state is not
        // copied into the arguments here.
        builder.setPositiveButton(R.string.ok, this);

        final CheckBox checkbox = contentView.findViewById(R.id.dialog_checkbox);
        checkbox.setText(R.string.library_secret_lock_notification_checkbox);

        // Cancelable is turned off on the fragment, so back and outside taps do not close it and
        // the user must press OK.
        setCancelable(false);
        return builder.create();
    }

    /** TouchIdチェック中 */
    private Dialog touchIdCheckDialog() {
        Bundle bundle = getArguments();

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        View contentView = View.inflate(contextWrapper, R.layout.library_touchid_dialog, null);

        TextView messageText = contentView.findViewById(R.id.dialog_message);
        // "messageId" and "titleId" are used directly, so the caller must pass valid string
        // resources for both.
        messageText.setText(bundle.getInt("messageId"));

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        builder.setTitle(bundle.getInt("titleId"));

        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });

        // A caller-supplied "positiveId" changes the label, and the button still reports
        // BUTTON_POSITIVE to the fragment listener.
        if (bundle.containsKey("positiveId")) {
            builder.setPositiveButton(bundle.getInt("positiveId"), this);
        } else {
            builder.setPositiveButton(R.string.yes, this);
        }
        // Unlike most dialogs here, the negative button also goes to the fragment listener, which
        // then sees BUTTON_NEGATIVE (-2) instead of a notifyCancel call.
        if (bundle.containsKey("negativeId")) {
            builder.setNegativeButton(bundle.getInt("negativeId"), this);
        } else {
            builder.setNegativeButton(R.string.no, this);
        }

        return builder.create();
    }

    /** 画像確認ダイアログ */
    private Dialog dialogShelfTweet() {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        setCommonDialogSetting(builder);

        View contentView = View.inflate(contextWrapper, R.layout.library_dialog_shelf_tweet, null);

        TextView messageText = contentView.findViewById(R.id.dialog_shelf_tweet_massage);
        ImageView imageView = contentView.findViewById(R.id.dialog_shelf_tweet_image);
        messageText.setText(R.string.twitter_massage_shelf_image_check);
        // The image is loaded from the path in "filePass" with disk and memory caching both turned
        // off, so a file rewritten at the same path is read fresh each time.
        Glide.with(getActivity())
        .load(bundle.getString("filePass"))
            .apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE )
                .skipMemoryCache(true))
            .into(imageView);

        builder.setView(contentView);
        // OK is routed to the fragment listener as BUTTON_POSITIVE, and Cancel reports
        // notifyCancel.
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });

        return builder.create();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After the framework handles the new configuration, the base class showAgain is called
        // with the fragment manager so the dialog is shown again for that configuration.
        showAgain(getFragmentManager());
    }
}
