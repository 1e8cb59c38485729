/*
 * Builds the store screen's alert dialogs, choosing one of sixteen layouts from the int
 * "dialogType" fragment argument in onCreateDialog. Most dialogs show fixed string resources,
 * while the flets warning, flets failed and common text dialogs show a message set through
 * setMessage before the dialog is built and carried across recreation in the saved state. For the
 * two sort types, the sort items are fetched through PageService each time the dialog is built and
 * copied into this class's static lists and into static lists on StoreActivity, so those lists are
 * state shared with the activity. Positive buttons and list rows report to the fragment itself as
 * the click listener, and every negative button calls notifyCancel.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ConditionItem;
import jp.co.sydatra.base.ebook.net.store.PageService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;

public class StoreDialogFragment extends BaseDialogFragment {

    /**
     * Values for the int "dialogType" argument that onCreateDialog switches on. No constant takes
     * 14, and any value without a case falls through to the base class dialog.
     */
    public static final int TYPE_PURCHASE_COMPLETE = 1;
    public static final int TYPE_PURCHASE_NO_ITEM = 2;
    public static final int TYPE_SORT_LIST_SEARCH = 3;
    public static final int TYPE_SORT_LIST_RANKING = 4;
    public static final int TYPE_FLETS_SELECT_AREA = 5;
    public static final int TYPE_FLETS_INPUT_ID = 6;
    public static final int TYPE_FLETS_WARNING = 7;
    public static final int TYPE_FLETS_FAILED = 8;
    public static final int TYPE_PASSWORD_INPUT = 9;
    public static final int TYPE_COMMON_TEXT = 10;
    public static final int TYPE_LOGIN_CONFIRM = 11;
    public static final int TYPE_LOGIN_CONFIRM_WISH = 12;
    public static final int TYPE_SAFE_SERCH_SECTION = 13;
    public static final int TYPE_CONTINUE_NO_ITEM = 15;
    public static final int TYPE_DELETE_NEW_RELEASE = 16;
    public static final int TYPE_LOGIN_CONFIRM_STANDARD = 17;

    /**
     * Static, so every instance shares these lists and each build of a dialog replaces them. Each
     * label list runs in parallel with its value list: index i of a label matches index i of its
     * param value.
     */
    public static List<String> mArraySortItemSearch;
    public static List<String> mArraySortItemRanking;
    public static List<String> mArraySortItemSearchValue;
    public static List<String> mArraySortItemRankingValue;
    /**
     * This is the text for the flets warning, flets failed and common text dialogs. It stays null
     * unless setMessage is called before the dialog is created, and it is kept in the saved
     * instance state when the fragment is recreated.
     */
    private String message;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the message under "storeDialogMessage" so a recreated fragment, whose field
        // starts out null, can read it back in onCreateDialog.
        outState.putString("storeDialogMessage", message);
    }
    /**
     * Copies into a new ArrayList because the list from Arrays.asList is fixed size and cannot
     * grow or shrink.
     */
    public static List<String> convert(String[] aArray) {
        return new ArrayList<String>(Arrays.asList(aArray));
    }

    /**
     * Passes an array of exactly the list's size, so toArray fills and returns that array; the
     * dialog list builders take an array, not a List.
     */
    public static String[] convert(List<String> aList) {
        return aList.toArray(new String[aList.size()]);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores only while the field is still null, so a message set through setMessage on this
        // same instance wins over the saved copy.
        if (message == null && savedInstanceState != null) {
            message = savedInstanceState.getString("storeDialogMessage");
        }
        // The static lists are replaced with new empty ones on every build, which drops any items
        // left from an earlier dialog.
        mArraySortItemSearch = new ArrayList<String>();
        mArraySortItemRanking = new ArrayList<String>();
        mArraySortItemSearchValue= new ArrayList<String>();
        mArraySortItemRankingValue= new ArrayList<String>();
        // A fresh NetUtility is initialized on each build, before the PageService request below.
        new NetUtility().initialize();
        if(getArguments() != null) {
            // Only the two sort types need remote items; every other type skips straight to the
            // switch.
            if ((getArguments().getInt("dialogType") == TYPE_SORT_LIST_SEARCH) || (getArguments().getInt("dialogType") == TYPE_SORT_LIST_RANKING)) {
                // The lists were made empty just above, so this condition holds whenever a sort
                // dialog is built and the items are fetched each time.
                if ((mArraySortItemSearch.size() <= 0) || (mArraySortItemRanking.size() <= 0)) {
                    PageService pageService = new PageService();
                    List<ConditionItem> sortItemList = null;
                    // Asks a new PageService for the list condition of StoreActivity.listType,
                    // passing 0 and an empty string, and wraps its sort item array as a fixed-size
                    // list.
                    sortItemList = Arrays.asList(pageService.getListCondition(
                            0, StoreActivity.listType,
                            "").getSortItemArray());
                    if (sortItemList != null) {
                        if (getArguments().getInt("dialogType") == TYPE_SORT_LIST_SEARCH) {
                            // Clearing both local and StoreActivity lists first keeps a repeated
                            // build from appending a second copy of the items.
                            mArraySortItemSearch.clear();
                            mArraySortItemSearchValue.clear();
                            StoreActivity.mSearchLabelArray.clear();
                            StoreActivity.mSearchValueArray.clear();
                            // Fills the label and value lists in step. For example, sort items (A,
                            // a) and (B, b) give labels [A, B] and values [a, b], so a tap on row
                            // 1 can be mapped to value b.
                            for (int i = 0; i < sortItemList.size(); i++) {
                                String label=sortItemList
                                        .get(i).getLabel();
                                String paramValue=sortItemList
                                        .get(i).getParamValue();
                                mArraySortItemSearch.add(label);
                                mArraySortItemSearchValue.add(paramValue);
                                StoreActivity.mSearchLabelArray.add(label);
                                StoreActivity.mSearchValueArray.add(paramValue);
                            }
                        } else if (getArguments().getInt("dialogType") == TYPE_SORT_LIST_RANKING ){
                            mArraySortItemRanking.clear();
                            mArraySortItemRankingValue.clear();
                            StoreActivity.mRankingLabelArray.clear();
                            StoreActivity.mRankingValueArray.clear();
                            // Same parallel fill as the search branch, but into the ranking lists
                            // here and on StoreActivity.
                            for (int i = 0; i < sortItemList.size(); i++) {
                                String label= sortItemList
                                        .get(i).getLabel();
                                String paramValue=sortItemList
                                        .get(i).getParamValue();
                                mArraySortItemRanking.add(label);
                                mArraySortItemRankingValue.add( paramValue);
                                StoreActivity.mRankingLabelArray.add(label);
                                StoreActivity.mRankingValueArray.add(paramValue);
                            }
                        }
                    }
                }
            }
        }
        // Reads "dialogType" again to pick the builder; a type with no case here returns the base
        // class dialog.
        switch (getArguments().getInt("dialogType")) {
            case TYPE_PURCHASE_COMPLETE: {
                return dialogPurchaseComplete();
            }
            case TYPE_PURCHASE_NO_ITEM: {
                return dialogPurchaseNoItem();
            }
            case TYPE_SORT_LIST_SEARCH: {
                // Search and ranking both write into this same StoreActivity list, so after either
                // build it holds the labels of whichever sort dialog was shown last.
                StoreActivity.mArraySortItemSearchPram.clear();
                StoreActivity.mArraySortItemSearchPram.addAll(mArraySortItemSearch);
                return sortItemSelectSearch();
            }
            case TYPE_SORT_LIST_RANKING: {
                StoreActivity.mArraySortItemSearchPram.clear();
                StoreActivity.mArraySortItemSearchPram.addAll(mArraySortItemRanking);
                return sortItemSelectRanking();
            }
            case TYPE_FLETS_SELECT_AREA: {
                return fletsSelectType();
            }
            case TYPE_FLETS_INPUT_ID: {
                return fletsInputID();
            }
            case TYPE_FLETS_WARNING: {
                return dialogFletsWarning();
            }
            case TYPE_FLETS_FAILED: {
                return dialogFletsFailed();
            }
            case TYPE_PASSWORD_INPUT: {
                return dialogPasswordComfirm();
            }
            case TYPE_COMMON_TEXT: {
                return dialogText();
            }
            case TYPE_LOGIN_CONFIRM: {
                return loginConfirm();
            }
            case TYPE_LOGIN_CONFIRM_WISH: {
                return loginConfirmWishlList();
            }
            case TYPE_SAFE_SERCH_SECTION: {
                return safeSerchSection();
            }
            case TYPE_CONTINUE_NO_ITEM: {
                return continueSearchDialog();
            }
            case TYPE_DELETE_NEW_RELEASE: {
                return deleteNewRelease();
            }
            case TYPE_LOGIN_CONFIRM_STANDARD: {
                return loginConfirmStandard();
            }
            default: {
                return super.onCreateDialog(savedInstanceState);
            }
        }
    }

    /**
     * Dialog to show after finish purchase action
     *
     * @return {@link Dialog}
     */
    private Dialog dialogPurchaseComplete() {
        // Wraps the activity in AppTheme_Dialog so the AlertDialog takes that style; every builder
        // in this class does the same.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.store_dialog_purchase);
        dialogBuilder.setMessage(R.string.store_dialog_ask_library);
        // The fragment itself handles the positive button, while the negative button only calls
        // notifyCancel; the dialogs below follow this split.
        dialogBuilder.setPositiveButton(getString(R.string.store_go_library), this);
        dialogBuilder.setNegativeButton(getString(R.string.store_continue_shopping), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Dialog to show after finish purchase action when there is no item
     *
     * @return {@link Dialog}
     */
    private Dialog dialogPurchaseNoItem() {
        // Has a single back button that reports to the fragment, with no negative button and so no
        // notifyCancel call.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.app_fullname);
        dialogBuilder.setMessage(R.string.store_dialog_no_item);
        dialogBuilder.setPositiveButton(getString(R.string.store_dialog_back), this);
        return dialogBuilder.create();
    }

    /**
     * Show Sort Item List on List type Search.
     */
    private Dialog sortItemSelectSearch() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.store_btn_name_sort);
        // Each row is a sort label; a tap reports its row index as "which" to the fragment, and
        // that index also picks the matching param value from the value list.
        dialogBuilder.setItems(convert(mArraySortItemSearch),this);
        return dialogBuilder.create();
    }

    /**
     * Show Sort Item List on List type Ranking.
     */
    private Dialog sortItemSelectRanking() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.store_btn_name_sort);
        // Uses the ranking labels filled in onCreateDialog; if the fetch returned no items the
        // dialog shows only its title.
        dialogBuilder.setItems(convert(mArraySortItemRanking),this);
        return dialogBuilder.create();
    }

    /**
     * Choose type of flets service Dialog.
     */
    private Dialog fletsSelectType() {
        // The choices come from a string array resource, not from the server.
        String mFletsSelected[] = getResources().getStringArray(R.array.store_list_flets_select_item);
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.flets_select_area_text);
        // Row 0 starts checked. Picking a row calls the fragment with that row index (0 or more),
        // while OK calls it with the positive button constant, which is negative, so the handler
        // can tell a pick from a confirm.
        dialogBuilder.setSingleChoiceItems(mFletsSelected, 0, this);
        dialogBuilder.setPositiveButton(getString(R.string.ok), this);
        // Unlike the plain item list, a single choice list does not close on a tap, so the user
        // confirms with OK or leaves through this cancel.
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
            // Cancel Quit.
            notifyCancel();
        }
        });
        return dialogBuilder.create();
    }

    /**
     * Show dialog allow the user to input ID access to flets service
     *
     */
    private Dialog fletsInputID() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        // Inflate input password view to dialog
        final View passwordInputView = View.inflate(contextThemeWrapper,
                R.layout.store_flets_dialog, null);
        // Both input layouts use the id dialog_edittext_pass for their text field.
        final EditText editTextPassFlets = (EditText) passwordInputView.findViewById(R.id.dialog_edittext_pass);
        CheckBox checkBox = (CheckBox) passwordInputView
                .findViewById(R.id.dialog_pass_check_flets);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the selection before switching the transformation method and puts it back
                // afterwards, since changing how the text is displayed can move the caret.
                int start = editTextPassFlets.getSelectionStart();
                int end = editTextPassFlets.getSelectionEnd();
                if (isChecked) {
                    // A null transformation shows the typed text as is; unchecking masks it again
                    // with the password transformation.
                    editTextPassFlets.setTransformationMethod(null);
                } else {
                    editTextPassFlets.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editTextPassFlets.setSelection(start, end);
            }
        });
        dialogBuilder.setView(passwordInputView);
        dialogBuilder.setTitle(R.string.flets_purchase_title);
        dialogBuilder.setMessage(R.string.flets_input_id_text);
        dialogBuilder.setPositiveButton(getString(R.string.ok), this);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Show Dialog to refine search condition when response return no items.
     *
     * @return Dialog:
     */
    private Dialog continueSearchDialog() {
        // Shown when a search returned no items; OK goes to the fragment and cancel calls
        // notifyCancel.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.store_dialog_search_title);
        dialogBuilder.setMessage(R.string.store_dialog_search_massage);
        dialogBuilder.setPositiveButton(getString(R.string.ok), this);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Dialog warning the user before a flets purchase
     *
     */
    private Dialog dialogFletsWarning() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.flets_purchase_title);
        // Uses the message field, which holds whatever setMessage gave before this build or the
        // value restored from saved state.
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(getString(R.string.yes), this);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Show dialog allow the user to warning user failed when using flets
     *
     */
    private Dialog dialogFletsFailed() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.flets_purchase_title);
        // Shows the same message field as the warning dialog but offers only a back button, so no
        // cancel path is reported.
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(getString(R.string.store_dialog_back), this);
        return dialogBuilder.create();
    }

    /**
     * Show dialog allow the user to input password into
     * To confirm before transcation
     *
     */
    private Dialog dialogPasswordComfirm() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        // Inflate input password view to dialog
        final View passwordInputView = View.inflate(contextThemeWrapper,
                R.layout.store_password_dialog, null);
        // Same show or hide behavior as the ID input dialog, but built on the
        // store_password_dialog layout.
        final CheckBox checkBox = (CheckBox) passwordInputView.findViewById(R.id.dialog_pass_check);
        final EditText editTextPass = (EditText) passwordInputView.findViewById(R.id.dialog_edittext_pass);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int start = editTextPass.getSelectionStart();
                int end = editTextPass.getSelectionEnd();
                if (isChecked) {
                    editTextPass.setTransformationMethod(null);
                } else {
                    editTextPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editTextPass.setSelection(start, end);
            }
        });
        dialogBuilder.setView(passwordInputView);
        dialogBuilder.setTitle(R.string.store_password_title);
        dialogBuilder.setMessage(R.string.store_password_input);
        // The positive button reads yes; the fragment's listener receives the click, and the text
        // field is reachable only through the inflated view.
        dialogBuilder.setPositiveButton(getString(R.string.yes), this);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Dialog to notify common text.
     *
     */
    private Dialog dialogText() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
                R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.app_fullname);
        // Common text dialog for any message set through setMessage, with the app name as title
        // and a single OK.
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(getString(R.string.ok), this);
        return dialogBuilder.create();
    }

    /**
     * Show Dialog Login Confirm (No login)
     *
     */
    // No login -> Call login dialog
    private Dialog loginConfirm() {
        // The three login confirm dialogs share the same message and buttons and differ only in
        // their title resource.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        dialogBuilder.setTitle(R.string.store_dialog_newbook_info_title);
        dialogBuilder.setMessage(R.string.store_dialog_login_massage);
        dialogBuilder.setPositiveButton(getString(R.string.yes), this);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Show Dialog Login Confirm (No login)
     *
     * @return {@link Dialog}
     */
    // No login -> Call login dialog
    private Dialog loginConfirmWishlList() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        // Wish list variant of the login confirm, titled with the wish list text.
        dialogBuilder.setTitle(R.string.store_wishlist_text);
        dialogBuilder.setMessage(R.string.store_dialog_login_massage);
        dialogBuilder.setPositiveButton(getString(R.string.yes), this);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Show Dialog Login Confirm (No login)
     *
     * @return {@link Dialog}
     */
    // No login -> Call login dialog
    private Dialog loginConfirmStandard() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        // Standard variant of the login confirm, titled with the not logged in text.
        dialogBuilder.setTitle(R.string.store_dialog_not_login);
        dialogBuilder.setMessage(R.string.store_dialog_login_massage);
        dialogBuilder.setPositiveButton(getString(R.string.yes), this);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Show Dialog to confirm the safe search setting
     *
     * @return {@link Dialog}
     */
    private Dialog safeSerchSection() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        // Asks the user to confirm the safe search setting under an attention title; yes goes to
        // the fragment.
        dialogBuilder.setTitle(R.string.store_dialog_attention);
        dialogBuilder.setMessage(R.string.store_dialog_safe_search_confirm);
        dialogBuilder.setPositiveButton(getString(R.string.yes), this);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Show Dialog to confirm deleting new release
     *
     * @return {@link Dialog}
     */
    private Dialog deleteNewRelease() {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        // Sets no title, so the dialog shows only the delete message and its two buttons.
        dialogBuilder.setMessage(R.string.store_dialog_massage_delete_new_release);
        dialogBuilder.setPositiveButton(getString(R.string.yes), this);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel Quit.
                notifyCancel();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * To set text
     * @param message: text show
     */
    public void setMessage(String message){
        // Must be called before the dialog is built to take effect, because the message is read
        // only while the builder runs; a later call does not change a dialog already on screen.
        this.message = message;
    }
}
