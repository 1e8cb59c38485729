/*
 * Shows a one-page catalog tutorial as a full-screen dialog whose content is a remote web page, or
 * a bundled fallback page when offline or on load failure. tutorialShow is the entry point: it
 * marks the tutorial as showing, locks the host activity's orientation, then shows the dialog with
 * the catalog type that onCreateDialog checks. The view is built in onCreateView, then
 * onActivityCreated wires the finish button and resizes the window on large tablets.
 * finishTutorial and onDismiss both release the orientation lock, and the mIsShowing flag keeps
 * that release from running twice.
 */
package jp.co.sydatra.base.ebook.view.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DisplaySizeUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.OrientationManager;

public class CatalogTutorialFragment extends BaseDialogFragment {
	/**
	 * Dialog type passed by tutorialShow; onCreateDialog gives only this value the tutorial
	 * styling.
	 */
	public static final int TYPE_CATALOG_TUTORIAL = 1;

	/**
	 * Bundled page shown in place of the remote page when there is no network or the main page
	 * fails.
	 */
	public static final String UPDATE_INFORMATION_404_FILE = "file:///android_asset/update_information_404.html";

	private TextView btnFinish;

	/**
	 * Set by tutorialShow and cleared by finishTutorial or onDismiss; onDismiss checks it so the
	 * orientation is released only while the tutorial still holds the lock.
	 */
	protected boolean mIsShowing = false;
	protected Activity mActivity;
	protected boolean mIsFromLeftMenu = false;
	private String pageUrl;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Any dialogType other than TYPE_CATALOG_TUTORIAL falls back to the base class dialog.
    	int type = getArguments().getInt("dialogType");
    	switch(type) {
    	default:
    		return super.onCreateDialog(savedInstanceState);
    	case TYPE_CATALOG_TUTORIAL:
    		return onCreateCatalogTutorialDialog();
    	}
    }

    private Dialog onCreateCatalogTutorialDialog() {
    	Dialog dialog = new Dialog(getActivity(), R.style.TutorialDialog);
    	// The dialog can only be closed through the finish button or a programmatic dismiss, not
    	// by tapping outside it.
    	dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationFadeInOutView;
    	return dialog;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_catalog_tutorial, container, false);

        final WebView pageWebView = (WebView) layout.findViewById(R.id.catalog_tutorial__web_view);

		// When offline, the fallback page is loaded and the zoom settings and error client are
		// never applied.
		if (!NetworkUtil.isNetworkConnected()) {
			pageWebView.loadUrl(UPDATE_INFORMATION_404_FILE);
			return layout;
		}

		// The page is chosen by device class: extra-large tablets, other tablets, or phones.
		if (DeviceUtil.isTablet()) {
			if (DeviceUtil.isScreenSizeXLarge(getContext())) {
				pageUrl = getString(R.string.catalog_info_tablet_10);
			} else {
				pageUrl = getString(R.string.catalog_info_tablet);
			}
		} else {
			pageUrl = getString(R.string.catalog_info_url_smartphone);
		}

        pageWebView.loadUrl(pageUrl);
		pageWebView.getSettings().setBuiltInZoomControls(true);
		pageWebView.getSettings().setDisplayZoomControls(false);
		pageWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if (request.isForMainFrame())
					view.loadUrl(UPDATE_INFORMATION_404_FILE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl(UPDATE_INFORMATION_404_FILE);
			}
		});

        return layout;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mActivity is set again here because a recreated fragment never goes through
		// tutorialShow.
		mActivity = getActivity();
        btnFinish = (TextView)getView().findViewById(R.id.catalog_tutorial_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishTutorial();
			}
		});

        // Runs after the dialog exists, because the resize works on getDialog().
        changeDialogDisplayMetrics();
	}

	private void changeDialogDisplayMetrics() {

		// Every device except an extra-large tablet keeps the size given by the dialog style.
		if (!DeviceUtil.isTablet() || !DeviceUtil.isScreenSizeXLarge(getContext())) {
			return;
		}

		Dialog dialog = getDialog();

		if (dialog.getWindow() == null) {
			return;
		}

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// In landscape the width is 75% of the screen minus 16dp; e.g. 2560 px wide at density 2
		// gives 1920 - 32 = 1888 px. In portrait only the 16dp is taken off, e.g. 1600 - 32 = 1568
		// px.
		if (dm.widthPixels > dm.heightPixels) {
			lp.width = (int) ((dm.widthPixels * 0.75) - DisplayUtil.getPixelIntForDP(16));
		} else {
			lp.width = dm.widthPixels - DisplayUtil.getPixelIntForDP(16);
		}

		lp.height = DisplaySizeUtil.getDisplaySize(getActivity()).y;
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		mListener = null;
		// A dismissal during a configuration change keeps the lock. After finishTutorial the flag
		// is already false, so this branch is skipped.
		if (mIsShowing && mActivity != null && !mActivity.isChangingConfigurations()) {
			mIsShowing = false;
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			OrientationManager.setActivityOrientationLocked(mActivity, false);
		}
		super.onDismiss(dialog);
	}

	public void tutorialShow(Activity activity, FragmentManager fm, boolean isFromLeftMenu, BaseDialogFragment.DialogListener listener) {
		mIsShowing = true;
		mIsFromLeftMenu = isFromLeftMenu;
		mActivity = activity;

		// Phones are forced to portrait. Tablets are locked through OrientationManager in their
		// current orientation.
		if (!DeviceUtil.isTablet()) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			OrientationManager.setActivityOrientationLocked(activity, true);
		}

		Bundle args = new Bundle();
		super.show(fm, CatalogTutorialFragment.TYPE_CATALOG_TUTORIAL , args, listener);
	}

	/**
	 * 直接呼ばないでください、呼ぶとチュートリアルのライフサイクルが崩れます（不具合の元）
	 */
	@Deprecated
	@Override
    public void show(FragmentManager manager, int type, Bundle addArgs, DialogListener listener) {
		super.show(manager, type, addArgs, listener);
	}

	/**
	 * The flag and orientation are reset before dismiss, so the onDismiss branch that does the
	 * same reset does not run again.
	 */
	public void finishTutorial() {
		mIsShowing = false;
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		OrientationManager.setActivityOrientationLocked(mActivity, false);
		dismiss();
	}

	public boolean isShowing() {
		return mIsShowing;
	}
}
