package jp.co.sydatra.base.ebook.view.store;

/**
 * BASIC認証用ダイアログ.
 */
public class BasicAuthDialog {
	/** BASIC認証開始URL. */
	static String DEFAULT_URL = "http://localhost/";
}
