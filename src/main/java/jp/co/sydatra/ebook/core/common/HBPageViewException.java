/*
 * Carries an ErrorCode naming the kind of failure alongside a free-text message; the code is
 * stored as given, null included.
 */
package jp.co.sydatra.ebook.core.common;

/**
 * An error of the page view, handed to {@link HBPageViewListener#onPageViewException}.
 */
public class HBPageViewException extends Exception {

	public static enum ErrorCode {
		CONTENT_NOT_FOUND,
		CONTENT_BROKEN,
		CONTENT_NOT_SUPPORTED,
		CONTENT_NOT_SUPPORTED_XMDF_COMICFLOW,
		LICENSE_CANT_GET_LICENSE,
		LICENSE_OVER,
		LICENSE_NETWORK,
		LICENSE_NEED_LOGIN,
		NEED_UPDATE,
		LOAD_TIMEOUT,
		;
	}

	/**
	 * Fixed because Exception is Serializable; changing it stops instances serialized earlier from
	 * being read.
	 */
	private static final long serialVersionUID = 1L;

	private final ErrorCode mErrorCode;

	public HBPageViewException(ErrorCode code, String detailMessage) {
		super(detailMessage);
		mErrorCode = code;
	}

	public ErrorCode getErrorCode() {
		return mErrorCode;
	}
}
