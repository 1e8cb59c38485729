/*
 * A WebView that re-reports its current scroll position to scroll callbacks on demand and at the
 * start of each touch. It also carries small helpers for cookie acceptance, mixed-content mode,
 * JavaScript evaluation, reflective layer-type setting and loading inline data. The static helpers
 * accept any View or WebView, not only this class.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import jp.co.sydatra.base.ebook.util.LogUtil;

public class PageWebView extends WebView {

	// コンストラクタ
	public PageWebView(Context context) {
		super(context);
	}

	// コンストラクタ
	public PageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// コンストラクタ
	public PageWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/** スクロールポイントを補正. */
	public void fixScrollPoint() {
		// Passing the current position as both new and old values fires the scroll callback
		// without moving the content, so code reacting to onScrollChanged picks up the real
		// offset.
		onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(), this.getScrollY());
	}


	/* (非 Javadoc)
	 * @see android.webkit.WebView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// Done on ACTION_DOWN only, once per gesture, before the WebView processes the touch.
			onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(), this.getScrollY());
		}
		return super.onTouchEvent(event);
	}

	public void setAcceptCookie(CookieManager cookieManager, boolean accept) {
		// A null manager is skipped instead of raising an error.
		if (cookieManager != null) cookieManager.setAcceptCookie(accept);
	}

	public void setMixedContentEnabled(WebSettings settings) {
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	}

	public void executeJavaScript(String js) {
		    // No callback is given, so the script's result is discarded.
		    this.evaluateJavascript(js, null);
	}

	public static final void setLayerType(View view, int layerType, Paint paint) {
        try {
            // Looked up by reflection; a missing method, bad argument or denied access is only
            // logged, while an exception thrown inside setLayerType is rethrown unchecked.
            Method method = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
            method.invoke(view, layerType, paint);
        } catch (NoSuchMethodException e) {
            LogUtil.E(PageWebView.class, "View#setLayerType(int, Paint) is not supported on the device.", e);
        } catch (IllegalArgumentException e) {
            LogUtil.E(PageWebView.class, "Invalid argument for View#setLayerType(int, Paint)", e);
        } catch (IllegalAccessException e) {
            LogUtil.E(PageWebView.class, "Illegal access to View#setLayerType(int, Paint).", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * 指定したデータを含むページを表示する
	 * @param webView webView
	 * @param data data
	 * @param mimeType mimeType
	 * @param encoding encoding
	 */
	public static final void loadData(WebView webView, String data, String mimeType, String encoding) throws UnsupportedEncodingException {
		// URLEncoder produces form encoding, where spaces become '+', so '+' is swapped for %20 to
		// make the WebView decode spaces correctly. Example: "a b+c" encodes to "a+b%2Bc" and is
		// loaded as "a%20b%2Bc", so a literal plus survives. An unknown encoding name throws
		// UnsupportedEncodingException.
		webView.loadData(URLEncoder.encode(data, encoding).replace("+", "%20"), mimeType, encoding);
	}

}
