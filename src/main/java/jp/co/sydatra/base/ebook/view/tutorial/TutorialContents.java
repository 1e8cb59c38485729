/*
 * Provides the web pages shown in the tutorial pager: an update-information page, present only
 * when HyBookDefine.UPDATE_INFO is set, and the tutorial page. Each page fragment loads a remote
 * URL into a WebView. It loads a bundled fallback page instead when offline or when the main frame
 * fails. Each page also supplies its tab title through getPageTitle.
 */
package jp.co.sydatra.base.ebook.view.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;

public class TutorialContents {

    public static final String UPDATE_INFORMATION_404_FILE = "file:///android_asset/update_information_404.html";

    /**
     * The update page, when present, comes first. This matches the positions ViewPagerTutorial's
     * adapter and tab titles use.
     */
    public static TutorialContentsFragment[] getTutorialContentFragments() {
        if (HyBookDefine.UPDATE_INFO) {
            return new TutorialContentsFragment[]{new UpdateInformationFragment(),
                                  new TutorialFragment()};
        } else {
            return new TutorialContentsFragment[]{new TutorialFragment()};
        }
    }

    public static class UpdateInformationFragment extends TutorialContentsFragment {

        public UpdateInformationFragment() {
            super();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.update_information_fragment, container, false);

            final WebView webView = view.findViewById(R.id.tutorial_update_web_view);

            // When offline, the fallback page is loaded and the view returns before zoom and the
            // error client are set up.
            if (!NetworkUtil.isNetworkConnected()) {
                webView.loadUrl(UPDATE_INFORMATION_404_FILE);

                return view;
            }

            String url = getString(R.string.update_information_url);
            webView.loadUrl(url);

            // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(new WebViewClient() {
                // Only this request-based callback is overridden, and it swaps to the fallback
                // page only for main-frame failures.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request.isForMainFrame())
                        view.loadUrl(UPDATE_INFORMATION_404_FILE);
                }
            });

            return view;
        }

        @Override
        public String getPageTitle() {
            // The title comes from ResourcesUtil rather than from the fragment's own context.
            return ResourcesUtil.getResources().getString(R.string.tutorial_update);
        }

    }

    public static class TutorialFragment extends TutorialContentsFragment {

        public TutorialFragment() {
            super();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.tutorial_fragment, container, false);

            final WebView webView = view.findViewById(R.id.library_tutorial_web_view);

            if (!NetworkUtil.isNetworkConnected()) {
                webView.loadUrl(UPDATE_INFORMATION_404_FILE);
                return view;
            }

            String url;
            // Extra-large tablets, other tablets and phones each get their own tutorial URL, using
            // the same split as the catalog tutorial.
            if (DeviceUtil.isTablet()) {
                if (DeviceUtil.isScreenSizeXLarge(getContext())) {
                    url = getString(R.string.tutorial_url_tablet_10);
                } else {
                    url = getString(R.string.tutorial_url_tablet);
                }
            } else {
                url = getString(R.string.tutorial_url_smartphone);
            }

            webView.loadUrl(url);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(new WebViewClient() {
                // Subresource errors are ignored, so only a failed main document shows the
                // fallback page.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request.isForMainFrame())
                        view.loadUrl(UPDATE_INFORMATION_404_FILE);
                }
            });

            return view;
        }

        @Override
        public String getPageTitle() {
            return ResourcesUtil.getResources().getString(R.string.tutorial_tutorial);
        }
    }
}
