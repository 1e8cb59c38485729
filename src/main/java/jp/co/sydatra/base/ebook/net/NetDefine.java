/*
 * Holds shared integer constants: result codes for store requests and bit flags for new-book
 * notification settings.
 */
package jp.co.sydatra.base.ebook.net;

/**
 * 定数
 */
public class NetDefine {

	/**
	 * ストアエラーコード
	 */
	public static final int STATUS_SUCCESS					= 0;
	/**
	 * Codes 1 to 26 are error kinds reported by the store.
	 */
	public static final int STORE_ERROR_PARAM				= 1;
	public static final int STORE_ERROR_UNEXPECTED			= 2; //想定外エラー
	public static final int STORE_ERROR_DATANOTEXIST		= 3;
	public static final int STORE_ERROR_NEEDAUTH			= 4;
	public static final int STORE_ERROR_AUTH				= 5;
	public static final int STORE_ERROR_DUPLICATED			= 6;
	public static final int STORE_ERROR_PERMISSION			= 7;
	public static final int STORE_ERROR_CLASSMETHOD			= 8;
	public static final int STORE_ERROR_REQUEST				= 9;
	public static final int STORE_ERROR_EXPIRED				= 10;
	public static final int STORE_ERROR_DUPLCATEDREQID		= 11;
	public static final int STORE_ERROR_UNKNOWNUSER			= 13;
	public static final int STORE_ERROR_MACHINEOVER			= 26;
	/**
	 * The 900 range covers failures in the connection or in reading the reply, such as network,
	 * timeout, HTTP and parse errors.
	 */
	public static final int STORE_ERROR_NETERROR			= 900;
	public static final int STORE_ERROR_NORESPONSE			= 901;
	public static final int STORE_ERROR_NETWORK 			= 902; //Network error
	public static final int STORE_ERROR_TIMEOUT 			= 903; //Connect timeout
	public static final int STORE_ERROR_LOCALPASS			= 904; //ローカルサーバのパスワード
	public static final int STORE_ERROR_CONSERVER			= 905; //サーバ（解析不可能）
	public static final int STORE_ERROR_HTTP     			= 906;
	public static final int STORE_ERROR_PARSE    			= 907;
	
	/**
	 * 著者リリース、連載分のリリースを通知する
	 */
	public static final int BOOK_NOTIFICATION_DISABLE = 0;	//新刊通知なし
	/**
	 * Notification values are single bits, so a setting combines them with OR and tests them with
	 * AND; for example SERIES_RELEASE | AUTHOR_RELEASE is 1 + 4 = 5, and 5 & EBOOK_RELEASE is 0.
	 * BOOK_NOTIFICATION_DISABLE, being 0, means no bit is set.
	 */
	public static final int SERIES_RELEASE	= 1;	//連載分リリースを通知する
	public static final int EBOOK_RELEASE	= 1<<1;	//新刊の発売を通知する
	public static final int AUTHOR_RELEASE	= 1<<2;	//この作者の新刊の発売を通知する
}
