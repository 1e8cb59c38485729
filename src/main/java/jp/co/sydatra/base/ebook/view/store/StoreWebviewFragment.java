/*
 * Shows a store page in a PageWebView and loads it with device and login headers. setWebPage
 * records the WebViewClient, chrome client and URL, then calls onRequestReload, which loads only
 * once the WebView exists and the URL differs from the page's original URL. onActivityCreated also
 * calls it, so a page set before the view was ready is loaded then. With no network connection a
 * bundled 404 page is shown, and no settings, headers or script bridge are set up. The navigation
 * helpers act directly on the same WebView, so they need it to be non-null, between
 * onActivityCreated and onDestroy.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

/**
 * Webviewを表示するFragment
 *
 */
public class StoreWebviewFragment extends PageFragment{
	private PageWebView mWebView;
	private ProgressBar mProgress;

	private StoreActivity.WebPageClient mClient;
	private StoreActivity.MainWebChromeClient mChrome;
	private String mUrl;

	public static StoreWebviewFragment newInstance(Bundle args) {
		StoreWebviewFragment fragment = new StoreWebviewFragment();
		if (args == null)   args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.store_webview_fragment, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		mWebView = (PageWebView)getView().findViewById(R.id.store_webView);
		mProgress = (ProgressBar)getView().findViewById(R.id.progressBar_add_wish_list);

		if (!NetworkUtil.isNetworkConnected()) {
			mWebView.loadUrl("file:///android_asset/" + "404.html");
		} else {
	        WebSettings settings = mWebView.getSettings();

            // Every load comes from the network, never from the WebView cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setMixedContentEnabled(settings);

			/*
			 * HeaderにKNPYのバージョンとOSバージョン情報を追加する。
			 */
			String deviceStr = "android";	// スマートフォン
			// A device setting of 1 selects the tablet marker; any other value keeps the phone
			// one. The same setting picks the device header in onRequestReload.
			if (1 == PropertyUtil.getStoreViewDeviceSelect()) {
				deviceStr = "androidtab";	// タブレット
			}
			// The user agent carries the app version, the OS version and the device marker.
			settings.setUserAgentString("Kinoppy for Android/"+ NetConfig.appVerison + " OS/Android " + DeviceUtil.getOSVersion() + " " + deviceStr);
			mWebView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On press, the WebView takes focus if it lacks it; returning false leaves the
					// touch to the WebView's own handling of scrolls, links and inputs.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (v.hasFocus() == false) {
							v.requestFocus();
						}
					}
					return false;
				}
			});

	        settings.setDomStorageEnabled(true);
	        settings.setLoadsImagesAutomatically(true);
	        settings.setLoadWithOverviewMode(true);

	        // Loads any page that setWebPage supplied before this view existed.
	        onRequestReload();

	        settings.setJavaScriptEnabled(true);
	        settings.setUseWideViewPort(true);
	        settings.setBuiltInZoomControls(true);

	        // Page scripts reach StoreWebViewInterface under the name store_js, set up only on the
	        // online path.
	        mWebView.addJavascriptInterface(new StoreWebViewInterface(getActivity()), "store_js");
		}
	}

	@Override
	public void onDestroy() {
		// Loading stops and the chrome client is detached before the WebView is destroyed; nulling
		// mWebView makes later onRequestReload calls do nothing.
		mWebView.stopLoading();
		mWebView.setWebChromeClient(null);
		unregisterForContextMenu(mWebView);

		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
 		super.onSaveInstanceState(outState);
 		// The WebView's own state, including its history, is written into the fragment's saved
 		// Bundle.
 		mWebView.saveState(outState);
 	}

 	protected void onRestoreInstanceState(Bundle savedInstanceState) {
 		super.onSaveInstanceState(savedInstanceState);
 		mWebView.restoreState(savedInstanceState);
 	}

 	public void setWebPage(StoreActivity.WebPageClient client, StoreActivity.MainWebChromeClient chrome, String url) {

 		// If this runs before onActivityCreated, the load waits until that method calls
 		// onRequestReload.
 		mClient = client;
 		mChrome = chrome;
 		mUrl = url;
 		onRequestReload();
 	}

	@Override
	public void onRequestReload() {
		Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
 	    // Example: calling setWebPage again with the URL already shown as the original URL loads
 	    // nothing.
 	    if ((mWebView != null) && (mClient != null) &&
 	    	(mUrl != null) && ( !(mUrl.equals(mWebView.getOriginalUrl()) ) ) ) {
 	    	scrollTop();
 	    	mWebView.setWebViewClient( mClient );
 	    	mWebView.setWebChromeClient( mChrome );
 	    	LoginService service = new LoginService();
			// The assertion header is added only when an assertion id exists and the account is
			// not logged out.
			String assertionId = service.getAssertionId();
			if (1 == PropertyUtil.getStoreViewDeviceSelect()) {
				additionalHttpHeaders.put("X-Ebook-Device", "androidtab");
				if ((assertionId != null) && ( ! AccountUtil.isLoggedout() ) ){
					//ログイン時のみKinoppyAssertion(ユーザ情報)を送る
					additionalHttpHeaders.put("X-Kinoppy-Assertion", assertionId);
				}
				// When the WebView already shows mUrl, that URL is loaded again with the headers;
				// otherwise mUrl is loaded.
				if (!mUrl.equals(mWebView.getUrl())) {
					mWebView.loadUrl(mUrl, additionalHttpHeaders);
				} else {
					mWebView.loadUrl(mWebView.getUrl(), additionalHttpHeaders);
				}
			} else {
				additionalHttpHeaders.put("X-Ebook-Device", "android");
				if ((assertionId != null) && ( ! AccountUtil.isLoggedout() ) ){
					//ログイン時のみKinoppyAssertion(ユーザ情報)を送る
					additionalHttpHeaders.put("X-Kinoppy-Assertion", assertionId);
				}
				if (!mUrl.equals(mWebView.getUrl())) {
					mWebView.loadUrl(mUrl, additionalHttpHeaders);
				} else {
					mWebView.loadUrl(mWebView.getUrl(), additionalHttpHeaders);
				}
			}
 	    }

	}

	private StoreActivity getStoreActivity() {
		return (StoreActivity)super.getActivity();
	}

	public String getPageTitle() {
		String title = mWebView.getTitle();
		LogUtil.D(getClass(), "title : " + title);
		return title;
	}

	/**
	 * Returns false when there is no history, so the caller can handle back itself.
	 */
	public boolean goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	public boolean goForward() {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
			return true;
		}
		return false;
	}

	public boolean goReload() {
		mWebView.reload();
		return true;
	}

	public boolean scrollTop() {
		mWebView.scrollTo(0, 0);
		return true;
	}

	public boolean webViewCashClear(boolean isClear) {
		mWebView.clearCache(isClear);
		return true;
	}

	/**
	 * Methods marked JavascriptInterface can be called by scripts in the loaded page.
	 */
	public class StoreWebViewInterface {

		Context context;

		public StoreWebViewInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void storeMainFabVisibility(boolean visibility) {
			StoreActivity storeActivity = getStoreActivity();
			// getActivity returns null once the fragment is detached, so this throws
			// NullPointerException instead of calling into a missing activity.
			Objects.requireNonNull(storeActivity);
			getStoreActivity().mainFabVisibility(visibility);
		}
	}

}
