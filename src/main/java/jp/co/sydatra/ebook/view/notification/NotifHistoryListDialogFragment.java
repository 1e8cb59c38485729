/*
 * Builds the dialogs shown from the notification history list, choosing the kind by the int stored
 * under dialogType in the fragment arguments.
 */
package jp.co.sydatra.ebook.view.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;

/**
 * NotifHistoryListでダイアログ表示するときに使用するクラス
 *
 */
public class NotifHistoryListDialogFragment  extends BaseDialogFragment {
    public final static int TYPE_LOGIN_CONFIRM = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An absent key reads as 0, which matches no constant and falls through to the base class
        // dialog.
        int type = getArguments().getInt("dialogType");

        switch (type) {

            case TYPE_LOGIN_CONFIRM:
                return loginConfirm();

            default:
                return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Login prompt built with the AppTheme_Dialog theme. The yes button is handled by this
     * fragment's own click handling, while the cancel button calls the base class notifyCancel.
     */
    private Dialog loginConfirm() {

        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle(jp.co.sydatra.ebook.R.string.bottomsheet_notification_dialog_newbook_info_title);

        builder.setMessage(jp.co.sydatra.ebook.R.string.bottomsheet_notification_dialog_login_massage);
        builder.setPositiveButton(getString(R.string.yes), this);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // ログインダイアログクローズ時
                NotifHistoryListDialogFragment.super.notifyCancel();
            }
        });
        return builder.create();
    }
}
