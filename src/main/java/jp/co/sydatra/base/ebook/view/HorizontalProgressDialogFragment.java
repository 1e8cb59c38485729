/*
 * A dialog fragment that shows an AlertDialog holding a horizontal progress bar, with a title and
 * message from the arguments that newInstance sets. The built dialog is cached in mDialog, so
 * onCreateDialog returns the same instance until onDestroy clears it, and getDialog returns that
 * cache. Callers drive progress through the public progress and textMessage fields, which are set
 * only once onCreateDialog has run.
 */
package jp.co.sydatra.base.ebook.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.sydatra.base.ebook.R;

public class HorizontalProgressDialogFragment extends DialogFragment {

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";

    /**
     * Both keys are stored even when their values are null, so for a fragment built here the
     * containsKey checks below always pass.
     */
    public static HorizontalProgressDialogFragment newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        HorizontalProgressDialogFragment fragment = new HorizontalProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Dialog mDialog;
    public TextView textMessage;
    public ProgressBar progress;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Reuses the cached dialog rather than inflating a second layout and replacing the views
        // in the public fields.
        if (mDialog != null) {
            return mDialog;
        }
        Bundle args = getArguments();
        // The themed wrapper makes both the dialog and the inflated layout use AppTheme_Dialog.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_progress_horizontal, null);
        builder.setView(view);

        // 外部指定のタイトル
        if (args.containsKey(KEY_TITLE)) {
            builder.setTitle(args.getString(KEY_TITLE));
        }

        // 外部指定のメッセージ
        if (args.containsKey(KEY_MESSAGE)) {
            builder.setMessage(args.getString(KEY_MESSAGE));
        }



        mDialog = builder.create();
        // Touches outside the dialog do not cancel it. Back-key cancelling follows the fragment's
        // own cancelable setting.
        mDialog.setCanceledOnTouchOutside(false);
        textMessage = (TextView) view.findViewById(R.id.dialog_text_massage);
        progress = (ProgressBar) view.findViewById(R.id.dialog_progress_bar);
        // The layout's own text view starts hidden. The message is shown by the builder's message
        // area.
        textMessage.setVisibility(View.GONE);

        return mDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the cache means a recreated fragment builds a new dialog with its new activity,
        // not one tied to the destroyed instance.
        mDialog = null;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    /**
     * Returns the cached dialog, which is null before onCreateDialog and after onDestroy.
     */
    @Override
    public Dialog getDialog() {
        return mDialog;
    }
}
