/*
 * Shows a progress dialog that the user cannot cancel, with a title and message taken from the
 * fragment arguments. newInstance stores both strings in the arguments, and onCreateDialog builds
 * the dialog once through dialogProgress and caches it in mDialog. The cache is reused until
 * onDestroy clears it. getDialog returns that cache, and getMassageView exposes the message
 * TextView so callers can change the text while the dialog is shown. Both are null before the
 * dialog is created.
 */
package jp.co.sydatra.base.ebook.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.sydatra.base.ebook.R;

public class ProgressDialogFragment extends DialogFragment {
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TITLE = "title";
	/**
	 * Cached dialog; it is returned by onCreateDialog and getDialog and set back to null in
	 * onDestroy.
	 */
	private Dialog mDialog;
	/**
	 * Assigned only inside dialogProgress, so it is null until the dialog has been built.
	 */
	public TextView textMessage;

	/**
	 * ダイアログを作成する。
	 *
	 * @param title
	 *            タイトル
	 * @param message
	 *            メッセージ
	 * @return プログレスダイアログ
	 */
	public static ProgressDialogFragment newInstance(String title, String message) {
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		ProgressDialogFragment frag = new ProgressDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 作成済みのダイアログがあればそれを返す
		if (mDialog != null) {
			// Reuses the cached dialog instead of building a second one, which keeps textMessage
			// pointing at the visible view.
			return mDialog;
		}

		mDialog = dialogProgress();
		// Neither the back key nor touches outside the window dismiss the progress dialog.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);

		return mDialog;
	}

	/**
	 * 破棄時の処理
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// ダイアログを破棄する
		mDialog = null;
	}

	/**
	 * プログレスダイアログを設定する。
	 *
	 * @return ダイアログ
	 */
	private Dialog dialogProgress() {
		final Bundle args = getArguments();
		// Building and inflating through the themed wrapper gives the view the dialog style.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		View view = View.inflate(wrapper, R.layout.dialog_progress, null);
		builder.setView(view);
		textMessage = (TextView) view.findViewById(R.id.dialog_text_massage);
		// newInstance always puts both keys, even when the value is null, so both branches run for
		// fragments created through it.
		if (args.containsKey(KEY_TITLE)) {
			builder.setTitle(args.getString(KEY_TITLE));
		}
		if (args.containsKey(KEY_MESSAGE)) {
			textMessage.setText(args.getString(KEY_MESSAGE));
		}
		return builder.create();
	}

	/**
	 * フラグメントの持っているダイアログを取得する。
	 *
	 * @return フラグメントのダイアログ
	 */
	@Override
	public Dialog getDialog() {
		// Returns the cache rather than the base class's dialog, so the result is null before
		// onCreateDialog and after onDestroy.
		return mDialog;
	}

	/**
	 * メッセージのTextViewを取得する。
	 *
	 * @return メッセージのTextView
	 */
	public TextView getMassageView() {
		return textMessage;
	}
}
