package jp.co.sydatra.base.ebook.download;

import java.util.EventListener;

/**
 * The Interface HttpDownloaderListener interface for event
 * DownloadStart/Downloading/DownloadEnd/etc.
 */
public interface HttpDownloaderListener extends EventListener {
	/** message type to notice changing TaskList instance to UI-thread. */
	public enum Event {
		/** Start Download */
		START,
		/** ダウンロード中 */
		DOWNLOADING,
		/** Finish Download. */
		FINISH,
		/** Donwnload Error. */
		ERROR,
		/** Task追加 */
		ADD_TASK,
		/** Cancel Download. */
		CANCEL
	};

	/**
	 * startDownload.
	 * 
	 * @param task
	 *            DownloadTask instance.
	 * @param event
	 *            DownloaderEvent instance
	 */
	public void startDownload(DownloadTask task, DownloaderEvent event);

	/**
	 * Downloading.
	 * 
	 * @param task
	 *            DownloadTask instance.
	 * @param event
	 *            DownloaderEvent instance
	 */
	public void downloading(DownloadTask task, DownloaderEvent event);

	/**
	 * Finish Download.
	 * 
	 * @param task
	 *            DownloadTask instance.
	 * @param event
	 *            DownloaderEvent instance
	 */
	public void finishDownload(DownloadTask task, DownloaderEvent event);

	/**
	 * Download error.
	 * 
	 * @param task
	 *            DownloadTask instance.
	 * @param event
	 *            DownloaderEvent instance
	 */
	public void errorDownload(DownloadTask task, DownloaderEvent event);

	/**
	 * Task追加
	 * 
	 * @param task
	 *            DownloadTask instance.
	 * @param event
	 *            DownloaderEvent instance
	 */
	
	public void addDownloadTask(DownloadTask task, DownloaderEvent event);
	/**
	 * Cancel download.
	 * @param task DownloadTask instance.
	 * @param event DownloaderEvent instance 
	 */
	public void cancelDownload(DownloadTask task, DownloaderEvent event);
}
