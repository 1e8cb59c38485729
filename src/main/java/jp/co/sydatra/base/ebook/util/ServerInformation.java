/*
 * Holds one server's host, HTTP scheme, common path, login URL and download domain as separate
 * strings filled in through setters. Nothing here combines or checks them, so building a full URL
 * and keeping the parts consistent is up to the caller.
 */
package jp.co.sydatra.base.ebook.util;

/**
 * サーバ情報保持クラス
 *
 */
public class ServerInformation {

	//============================ フィールド ============================

	/** ホスト */
	private String mHost;

	/** HttpScheme */
	private String mHttpScheme;

	/** 共通パス */
	private String mCommonPath;
	
	/** ログインURL */
	private String mLoginUrl;

	/** ダウンロードドメイン */
	private String mDownloadDomain;

	//========================= 公開メソッド ==========================

	/**
	 * コンストラクタ
	 */
	public ServerInformation() {
		// Every field starts null, so a getter returns null until its setter has run.
		super();
	}

	//========================= プロパティメソッド ==========================

	/**
	 * @return mCommonPath
	 */
	public String getCommonPath() {
		return mCommonPath;
	}

	/**
	 * @return mDownloadDomain
	 */
	public String getDownloadDomain() {
		return mDownloadDomain;
	}

	/**
	 * @return mHost
	 */
	public String getHost() {
		return mHost;
	}

	/**
	 * @return mHttpScheme
	 */
	public String getHttpScheme() {
		return mHttpScheme;
	}

	/**
	 * @return mLoginUrl
	 */
	public String getLoginUrl() {
		// The login URL is stored whole and is not derived from the host, scheme or common path.
		return mLoginUrl;
	}

	/**
	 * @param pCommonPath mCommonPath
	 */
	public void setCommonPath(String pCommonPath) {
		mCommonPath = pCommonPath;
	}

	/**
	 * @param pDownloadDomain mDownloadDomain
	 */
	public void setDownloadDomain(String pDownloadDomain) {
		mDownloadDomain = pDownloadDomain;
	}

	/**
	 * @param pHost mHost
	 */
	public void setHost(String pHost) {
		mHost = pHost;
	}

	/**
	 * @param pHttpScheme mHttpScheme
	 */
	public void setHttpScheme(String pHttpScheme) {
		mHttpScheme = pHttpScheme;
	}

	/**
	 * @param pLoginUrl mLoginUrl
	 */
	public void setLoginUrl(String pLoginUrl) {
		mLoginUrl = pLoginUrl;
	}

}
