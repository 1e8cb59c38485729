package jp.co.sydatra.base.ebook.download;

import java.util.EventObject;

/**
 * The Class DownloaderEvent.
 */
public class DownloaderEvent extends EventObject {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ.
	 * 
	 * @param source
	 *            ダウンロードタスクインスタンス.
	 */
	public DownloaderEvent(Object source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}
}
