/*
 * Shows a web page of bookshelf backgrounds in a dialog and turns a tap on an image link into a
 * background download request. The factory stores the bookshelf id, smart flag and sync id in the
 * arguments, and onCreateDialog builds the WebView, installs a client that watches navigation, and
 * reads those arguments back. When a navigated URL is an image, download posts a request on the
 * Bus carrying those values and closes the dialog; market links are handed to another app. The
 * dialog's size is set first in onActivityCreated, then refit to the page in onPageFinished and
 * again on configuration changes.
 */
package jp.co.sydatra.base.ebook.view.library.wallpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;

/**
 * 本棚の背景画像(WebView)のDialog
 */
public class WebWallpaperFragment extends BaseDialogFragment {

    /**
     * WebView
     */
    private WebView mWebView;

    /**
     * ローディング
     */
    private View mProgress;

    /**
     * 本棚背景のURL
     */
    private String mUrl;

    /**
     * 本棚のID
     */
    private int mBookShelfId;

    /**
     * スマート本棚
     */
    private boolean mIsSmartBookshelf;

    /**
     * 書棚の同期ID
     */
    private String mBookshelfSyncId;

    /**
     * Values go through the arguments bundle rather than fields because arguments are kept when
     * the fragment is recreated; the three keys must match the ones read back in onCreateDialog.
     */
    public static BaseDialogFragment createWebWallpaperFragment(int bookShelfId, boolean isSmartBookshelf, String bookshelfSyncId) {
        WebWallpaperFragment fragment = new WebWallpaperFragment();
        Bundle args = new Bundle();
        args.putInt("bookshelfId", bookShelfId);
        args.putBoolean("isSmartBookshelf", isSmartBookshelf);
        args.putString("bookshelfSyncId", bookshelfSyncId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.library_wallpaper_web, null);
        mProgress = view.findViewById(R.id.progress);
        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        setDrawingCacheEnabledWebView(true); // キャッシュ取得

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                // URLがgoogleplayの場合
                if (scheme.equals("market")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // ダイアログを閉じる
                    dismiss();
                    return true;
                }

                // 画像が選択されたら、ダウンロードをして終了
                if (isImageFile(url)) {
                    // mUrl is set before download() because download reads it for the request;
                    // false lets the WebView go on loading, but download() dismisses the dialog.
                    mUrl = url;
                    download();
                    return false;
                }

                return false;
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                Uri uri = webResourceRequest.getUrl();
                String scheme = uri.getScheme();

                // URLがgoogleplayの場合
                if (scheme.equals("market")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    // ダイアログを閉じる
                    dismiss();
                    return true;
                }

                // 画像が選択されたら、ダウンロードをして終了
                if (isImageFile(webResourceRequest.getUrl().toString())) {
                    mUrl = webResourceRequest.getUrl().toString();
                    download();
                    return false;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The page stays hidden behind the progress view while loading, so the partly
                // drawn page and the later size change are not seen.
                mProgress.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Loading can finish after the dialog has been dismissed, when getDialog returns
                // null and there is no window to resize.
                if (getDialog() == null)
                    return;

                // 本棚に合わせてサイズ調整
                WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

                // 表示しているデバイスのウィンドウのサイズ
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The content height is in CSS pixels, so it is scaled to screen pixels and capped
                // at 90% of the screen: with heightPixels 2000, content height 500 and
                // scaledDensity 3 the result is min(1800, 1500) = 1500.
                params.height = (int) Math.min(metrics.heightPixels * 0.9, (int) (view.getContentHeight() * metrics.scaledDensity));

                getDialog().getWindow().setAttributes(params);
                mProgress.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.startAnimation(new AlphaAnimation(0.0f, 1.0f));
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                // On Android 6 and later a failed load is replaced by the bundled 404 page, whose
                // own load runs onPageStarted and onPageFinished again and refits the dialog.
                mWebView.loadUrl("file:///android_asset/404.html");
            }
        });

        // 本棚に合わせてサイズ調整
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        // Arguments are read after the load starts; that order holds because they are used only in
        // download(), which runs from a later navigation callback.
        mWebView.loadUrl(HyBookDefine.LIBRARY_BOOKSHELF_BACKGROUND_SITE);
        mBookShelfId = getArguments().getInt("bookshelfId");
        mIsSmartBookshelf = getArguments().getBoolean("isSmartBookshelf");
        mBookshelfSyncId = getArguments().getString("bookshelfSyncId");

        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * setDrawingCacheEnabledの制御. Android 9未満で指定値をセットする、9以上は何もしない.<b />
     * true：キャッシュをつかう. false：キャッシュを使わない.<b />
     *
     * @param enabled trueとfalse
     */
    private void setDrawingCacheEnabledWebView(boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            mWebView.setDrawingCacheEnabled(enabled);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateDialog, so the dialog and mProgress exist. Until the page finishes
        // the dialog is 90% of the screen width and twice the progress view's minimum height, e.g.
        // a 1080-pixel-wide screen and a 100-pixel minimum give 972 by 200.
        super.onActivityCreated(savedInstanceState);

        // ダイアログのサイズ調整
        Dialog d = getDialog();
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        params.width = (int) (metrics.widthPixels * 0.9);
        params.height = mProgress.getMinimumHeight() * 2;
        d.getWindow().setAttributes(params);
    }

    /**
     * 回転しような場合
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both sizes are recomputed from the new screen metrics with the same rules as
        // onActivityCreated and onPageFinished, so after rotation the dialog is again 90% wide and
        // fitted to the loaded page.
        super.onConfigurationChanged(newConfig);

        // ダイアログのサイズ調整
        Dialog d = getDialog();
        WindowManager.LayoutParams params = d.getWindow().getAttributes();

        // 表示しているデバイスのウィンドウのサイズ
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        params.width = (int) (metrics.widthPixels * 0.9);

        params.height = (int) Math.min(metrics.heightPixels * 0.9, (int) (mWebView.getContentHeight() * metrics.scaledDensity));
        d.getWindow().setAttributes(params);
    }

    /**
     * ダウンロード依頼
     */
    private void download() {
        // ダウンロード依頼
        BookShelfBackgroundData data = new BookShelfBackgroundData();
        data.setBackgroundUrl(mUrl);
        data.setBackgroundType(MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_SERVER.getValue());
        // The request carries the bookshelf id, sync id, smart flag, server background type and
        // chosen URL; the download itself is left to whoever receives it on the Bus.
        Bus.getInstance().post(new LibraryActivity.WallpaperDownloadRequest(mBookShelfId, mBookshelfSyncId, mIsSmartBookshelf, MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_SERVER.getValue(), mUrl));
        dismiss();
    }

    /**
     * 画像ファイル化どうかの検査
     *
     * @param url URL
     * @return true：画像, false：画像以外
     */
    private static boolean isImageFile(String url) {
        try {
            // pathパラメータが無い場合は例外となり画像以外とする
            String path = Uri.parse(url).getQueryParameter("path");
            // The match is case-sensitive on the path query value: ?path=img/a.png counts as an
            // image, while path=img/a.PNG or a URL with no path value does not.
            if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }
}
