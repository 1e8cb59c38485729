/*
 * Shows the sub-content behind a URL in a dialog that fills the window. showSubContents stores the
 * URL in the arguments and shows the fragment. onCreateDialog asks the viewer activity's page view
 * to build a view for that URL and wraps it with a close button. onStart and
 * onConfigurationChanged stretch the window to match its parent.
 */
package jp.co.sydatra.base.ebook.view.page.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;

/**
 * サブコンテンツダイアログ表示クラス
 */
public class ViewerSubContentsDialog extends BaseDialogFragment {
	
    
	/**
	 * Shows through the base class with type 0 and no listener; the URL travels in the arguments
	 * so onCreateDialog can read it back.
	 */
	public void showSubContents(FragmentManager fm, String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		super.show(fm, 0, args, null);
	}

	@Override
	public void onStart() {
		super.onStart();

		// When the status bar is not hidden, the window drops the fullscreen flag but is still
		// laid out over the whole screen.
		if (!PropertyUtil.isPageHideStatusBar()) {
			// ダイアログの全画面対応
			Window window = getDialog().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		}
		// The size is set in onStart, once the dialog exists, and is set again on each
		// configuration change.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
				, ViewGroup.LayoutParams.MATCH_PARENT);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
				, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String url = getArguments().getString("url");
		View view = getViewerActivity().getPageView().createSubContentsViewer(url);
		// A null view requests dismissal, but a dialog is still built and returned because
		// onCreateDialog must not return null.
		if (view == null) {
			dismiss();
		}

		setCancelable(true);

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(R.string.viewer_subcontents_close, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                     }
                 })
				 .create();

		// Touching outside the dialog cancels it, just like the close button.
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}

	private ViewerActivity getViewerActivity() {
		return (ViewerActivity) getActivity();
	}


}
