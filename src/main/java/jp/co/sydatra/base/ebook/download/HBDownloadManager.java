package jp.co.sydatra.base.ebook.download;

import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.LicenseService;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.library.ThumbnailService;
import jp.co.sydatra.base.ebook.net.library.ThumbnailServiceListener;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ReadonUtil;
import jp.co.sydatra.base.ebook.util.ThumbnailUtil;

/**
 * The Class HBDownloadManager. Check http access.
 */
public class HBDownloadManager {
	/**
	 * One lock shared by all three path builders, so directory creation and name building never
	 * run at the same time on different threads.
	 */
	private static String makePathSemaphore = "makePathSemaphore";

	/**
	 * Static, so one setting covers every manager instance. It is only read at the start of a
	 * request, and work already past that check carries on.
	 */
	private static boolean requestReject = false;

	/**
	 * request download content.
	 * 
	 * @param urls
	 *            http url arrays.
	 * @param bookId
	 *            download content id.
	 * @param formatType
	 *            DotBook or Xmdf.
	 * @param encrypted
	 *            encrypted content or not.
	 * @param priority
	 *            false:resister to the tail of downloadtaskArray.
	 *            true:add top of the downloadtaskArray.
	 * @return true, request success.
	 */
	public boolean requestDownloadContent(final String[] urls, final int bookId,
			final int formatType, final boolean encrypted, final boolean priority) {

		// to get content.
		new AsyncTaskCompat<Void, Void, Integer>(
				AsyncTaskCompat.ExecutorType.Download) {
			// Result codes: -3 requests rejected, -2 book not downloadable, -1 no URL or no task
			// id, 0 queued. Only -2 is shown to the user.
			@Override
			protected Integer doInBackground(Void... params) {
				int retcode = 0;
				if (HBDownloadManager.requestReject) {
					return -3;// cancel status
				}
				// CheckHybd.
				if (checkContentDownloadable(bookId) == false) {
					return -2;// HTTP_ERROR
				}

				HttpDownloaderProxy downloadMge = Application.getDownloader();
				// Only the first URL is used; an empty array gives "" and ends with -1.
				String url = (urls.length > 0) ? urls[0] : "";
				if (url.isEmpty()) {
					return -1;// IO_ERROR
				}

				NativeMethod4Common common = NativeMethod4Common.instance;
				int attributeId = common.getAttributeId(bookId, null);
				String contentId = common.getItemId(bookId, null);

				boolean encryptFlag = encrypted;
				// A URL ending in the content extension is treated as encrypted even when the
				// caller passed false, and the book's stored attribute is updated before the
				// download is queued.
				if (encrypted == false && HyBookDefine.CONTENT_EXTENSION != null
						&& url.endsWith(HyBookDefine.CONTENT_EXTENSION)) {
					// 暗号化コンテンツＤＬ判定用のフラグ更新
					// 本の情報を取る
					BookAttribute bookAttribute = (BookAttribute) common
							.getBookAttribute(bookId, null);
					// 暗号化フラグを立てる
					bookAttribute.setEncryptFlag(true);
					// アップデートする
					common.updateAttribute(bookAttribute, true, null);
					// 暗号化フラグを切り替える。
					encryptFlag = true;
				}

				// read- スキームの場合はダウンロードURLに変換する
				if (url.startsWith("read-") == true) {
					// Converted before the path is built, so the file name comes from the real
					// download URL and not the read- scheme.
					ReadonUtil readonUtil = new ReadonUtil();
					readonUtil.parseSchemeUrl(url);
					url = readonUtil.getDownloadUrl();
				}

				// The path is built before the REST parameters are added or the URL is replaced,
				// so the file name always follows the URL as it was at this point.
				String filePath = makeFilePath(url, formatType, encryptFlag,
						contentId);
				// Dot.コンテンツDL時
				if (needAssertionId(url)) {
					// コンテンツＤＬ時の付帯情報の追加
					url = changeRestUrl(url, contentId);
				}

				// Type 1 marks a content task; thumbnails use type 2.
				String taskId = downloadMge.putTask(url, // download url.
						filePath, // download target path.
						HttpDownloader.DL_TYPE_MAIN, // taskType.
						bookId, // bookid.
						attributeId, // attributeId.
						true, // the url differ from the purchase book.
						null, // {for reserved} download success intent.
						AccountUtil.getMemberId(), // required
						priority // insert to the head of taskbuffer.
						);

				if ((taskId == null) || (taskId.length() == 0)) {
					// TaskID
					retcode = -1;// IO_ERROR;
				}

				return new Integer(retcode);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// err
				if (result.intValue() == -2) {
					// err message
					Toast.makeText(Application.getContext(),
							R.string.message_not_downloadable, Toast.LENGTH_SHORT)
							.show();
				}
				super.onPostExecute(result);
			}

		}.executeParallel();
		// Always true because the work runs in the background; the real outcome only shows in the
		// result code.
		return true;
	}
	

	/**
	 * request download content.
	 * ** ViewerからのDL依頼
	 * 
	 * @param bookId
	 *            download content id.
	 * @return true, request success.
	 */
	public boolean requestDownloadContentFromViewer( final int bookId) {

		// to get content.
		(new AsyncTaskCompat<Void, Void, Integer>(
				AsyncTaskCompat.ExecutorType.Download) {
			@Override
			protected Integer doInBackground(Void... params) {
				int retcode = 0;
				if (HBDownloadManager.requestReject) {
					return -3;// cancel status
				}
				//CheckHybd
				if (checkContentDownloadable(bookId) == false) {
					return -2;// HTTP_ERROR
				}
				HttpDownloaderProxy downloadMge = Application.getDownloader();

				// The downloader builds the task itself from the book id; an empty or null task id
				// counts as failure.
				String taskId = downloadMge.requestDownloadForViewer(bookId);
				
				if ((taskId == null) || (taskId.length() == 0)) {
					// TaskID
					retcode = -1;// IO_ERROR;
				}

				return new Integer(retcode);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// err
				if (result.intValue() == -2) {
					// err message
					Toast.makeText(Application.getContext(),
							R.string.message_not_downloadable, Toast.LENGTH_SHORT)
							.show();
				}
				super.onPostExecute(result);
			}

		}).executeParallel();
		return true;
	}

	/**
	 * request download thumbnail.
	 * 
	 * @param url
	 *            about image url.
	 * @param bookId
	 *            thumbnail bookId.
	 * @return true, request success.
	 */
	public boolean requestDownloadThumbnail(final String url, final int bookId) {

		// thumbnail file.
		new AsyncTaskCompat<Void, Void, Void>(
				AsyncTaskCompat.ExecutorType.SubDownload) {
			@Override
			protected Void doInBackground(Void... params) {
				if (HBDownloadManager.requestReject) {
					return null;
				}
				if (url == null || url.length() == 0) {
					return null;
				}

				String savePath = makeThumbnailPath(url, bookId);
				if (savePath == null || savePath.length() == 0) {
					return null;
				}
				// If exist download file, delete it.
				File downloadFile = new File(savePath);
				// The old image and its cache folder are removed before queuing, so a stale
				// thumbnail is not kept when the new download finishes.
				if (downloadFile.exists()) {
					downloadFile.delete();
				}
				// If exist cache folder, delete it.
				String cacheFolderPath = makeThumbnailCachesFolderName(url,
						bookId);
				File cacheFolder = new File(cacheFolderPath);
				if (cacheFolder.exists()) {
					// delete files
					if (cacheFolder.isDirectory()) {
						File[] files = cacheFolder.listFiles();
						File cacheFile;
						for (int loop = 0; loop < files.length; loop++) {
							cacheFile = files[loop];
							if (cacheFile.isFile()) {
								cacheFile.delete();
							}
						}
					}
					// delete folder.
					cacheFolder.delete();
				}

				HttpDownloaderProxy downloadMge = Application.getDownloader();
				// Queued at the tail with attributeId 0, so content downloads placed at the head
				// go first.
				downloadMge.putTask(
						url, // download url.
						savePath, // download target path.
						HttpDownloader.DL_TYPE_THUMBNAIL, // taskType.
						bookId, // thumbnail bookid.
						0, // attributeId.
						false, // the url differ from the purchase book.
						null, // {for reserved} download success intent.
						AccountUtil.getMemberId(), // required
						false // insert to the head of taskbuffer.
						);
				return null;
			}

		}.executeParallel();
		return true;
	}

	/**
	 * request download thumbnail.
	 * 
	 * @param bookIds
	 *            thumbnail bookIds.
	 * @return true, request success.
	 */
	public boolean requestRedownloadThumbnail(final List<Integer> bookIds) {
		// thumbnail.
		Thread thread = new Thread(new Runnable() {
			// The reject flag is checked once before the loop; a list that has already started is
			// processed to the end.
			@Override
			public void run() {
				// Code to be run in the thread
				if (requestReject) {
					return;
				}

				NativeMethod4Library lib = NativeMethod4Library.instance;
				String programId = null;
				String syncId = null;
				for (int loop = 0; loop < bookIds.size(); loop++) {
					int bookId = bookIds.get(loop);
					String thumbnailUrl = "";
					int purchaseType = lib.getPurchaseDeviceType(bookId, null);
					ThumbnailService mService = new ThumbnailService();
					// The URL source depends on how the book was bought: pre-installed catalogue,
					// sync image (own device, readon, or any book in an OEM build), or store image
					// for other purchases.
					if (purchaseType == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_PREIN
							.getValue()) {
						// 先行配信の場合
						// get thumbnailUrl. (预先分发的URL)
						programId = lib.getProgramId(bookId, null);
						PreinContentUtil preInUtil = new PreinContentUtil(null);
						thumbnailUrl = preInUtil.getPreinThumbnailUrl(programId);
						// サムネイルＵＲＬが存在しない場合
						if (thumbnailUrl.isEmpty()
								&& PreinContentUtil.downloadPreinBibliography() >= 0) {
							// 再取得
							thumbnailUrl = preInUtil
									.getPreinThumbnailUrl(programId);
						}
					} else if (purchaseType == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN
							.getValue()
							|| purchaseType == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_READON
									.getValue() || PropertyUtil.isOEM()) {
						thumbnailUrl = "";
						// 自分のデバイスで購入した本、またはreadon or OEMアプリの場合,シンクＩＤをチェックする
						syncId = lib.getSyncId(bookId, null);

						// get thumbnailUrl. (取得Sync的画像URL)
						thumbnailUrl = mService.getSyncThumbnailUrl(
								lib.getProgramId(bookId, null), syncId, null);
					} else {
						// 他人のデバイスで購入した本の場合、ストアのサムネイルを取得する
						thumbnailUrl = mService.getStoreThumbnailUrl(
								lib.getProgramId(bookId, null), 0, null);
					}
					// Books with no thumbnail URL are skipped without any message.
					if (thumbnailUrl.length() > 0) {
						requestDownloadThumbnail(thumbnailUrl, bookId);
					}
				}// for(int loop =0;loop < bookIds.size(); loop++)

			}
		});

		thread.start();
		return true;
	}

	/**
	 * <p>
	 * 画像再ダウンロードのリクエスト発行
	 * </p>
	 * 
	 * @param bookId
	 *            画像を更新したいbookid
	 * @return true:リクエスト成功
	 */
	public boolean requestRedownloadThumbnail(final int bookId) {
		// The URL lookup runs on the calling thread; only the download is handed to the
		// background. Returns false only when requests are rejected.
		if (requestReject) {
			return false;
		}

		NativeMethod4Library lib = NativeMethod4Library.instance;
		String thumbnailUrl = "";
		int purchaseType = lib.getPurchaseDeviceType(bookId, null);
		ThumbnailService mService = new ThumbnailService();
		if (purchaseType == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_PREIN
				.getValue()) {
			// 先行配信の場合
			// get thumbnailUrl. (预先分发的URL)
			String programId = lib.getProgramId(bookId, null);
			PreinContentUtil preInUtil = new PreinContentUtil(null);
			thumbnailUrl = preInUtil.getPreinThumbnailUrl(programId);
			// サムネイルＵＲＬが存在しない場合
			if (thumbnailUrl.isEmpty()
					&& PreinContentUtil.downloadPreinBibliography() >= 0) {
				// 再取得
				thumbnailUrl = preInUtil.getPreinThumbnailUrl(programId);
			}
		} else if (purchaseType == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN
				.getValue()
				|| purchaseType == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_READON
						.getValue() || PropertyUtil.isOEM()) {
			String syncId = lib.getSyncId(bookId, null);

			thumbnailUrl = mService.getSyncThumbnailUrl(
					lib.getProgramId(bookId, null), syncId, null);
		} else {
			// 他人のデバイスで購入した本など、シンクＩＤが該当しない場合、
			// ストアのサムネイルを取得する
			thumbnailUrl = mService.getStoreThumbnailUrl(
					lib.getProgramId(bookId, null), 0, null);
		}

		if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
			requestDownloadThumbnail(thumbnailUrl, bookId);
		}

		return true;
	}

	/**
	 * abort all download task.
	 * 
	 */
	public void cancelAllTask() {
		HttpDownloaderProxy downloadMge = Application.getDownloader();
		downloadMge.cancelAll();
	}
	
	/**
	 * abort main download task.
	 * 
	 */
	public void cancelMainTask() {
		HttpDownloaderProxy downloadMge = Application.getDownloader();
		downloadMge.cancelMain();
	}
	
	/**
	 * abort sub download task.
	 * 
	 */
	public void cancelSubTask() {
		HttpDownloaderProxy downloadMge = Application.getDownloader();
		downloadMge.cancelSub();
	}

	/**
	 * make download path.
	 * 
	 * @param url
	 *            target url.
	 * @param formatType
	 *            DotBook or Xmdf.
	 * @param encrypted
	 *            encrypted dot or not.
	 * @param contentId
	 *            content id.
	 * @return local path.
	 */
	public static String makeFilePath(String url, int formatType,
			boolean encrypted, String contentId) {
		// Name is memberId_contentId_ plus a name from the URL, except in simple bookshelf mode.
		// Returns "" when the contents folder cannot be created. Example: ".../abc.zip", not
		// encrypted, a format mapped to ".book" gives "m1_c9_abc_zip.book".
		synchronized (makePathSemaphore) {
			StringBuilder sb = new StringBuilder();
			sb.append(AccountUtil.getMemberId()).append("_").append(contentId)
					.append("_");

			// make download folder
			File savePath = DirectoryUtil.getContentsDir();
			if (savePath.exists() == false) {
				if (savePath.mkdirs() == false) {
					return "";
				}
			}

			// 1.url解析
			Uri.Builder builder = new Uri.Builder();
			// The whole URL is set as a path, so any query string stays in the last segment and is
			// cut off below.
			Uri orignUri = builder.path(url).build();
			StringBuilder sbFileName = new StringBuilder();

			// simple bookshelfの場合はファイル名にmemberId/contentIdを付けない
			if (!HyBookDefine.SIMPLE_BOOKSHELF) {
				sbFileName.append(sb);
			}
			String lastSegment = orignUri.getLastPathSegment();
			int queryIndex = lastSegment.indexOf("?");
			if (queryIndex >= 0) {
				lastSegment = lastSegment.substring(0, queryIndex);
			}
			boolean urlScheme = url.startsWith("db:");
			int matchPointIndex = lastSegment.indexOf(".");
			if (matchPointIndex >= 0) {
				// A name that already ends in the content extension is kept unchanged.
				if (HyBookDefine.CONTENT_EXTENSION != null && lastSegment.endsWith(HyBookDefine.CONTENT_EXTENSION)) {
					sbFileName.append(lastSegment);
				} else if (urlScheme || !encrypted) {
					// Dots become underscores so the format extension is the only one: "abc.zip"
					// becomes "abc_zip" plus the extension. A format type of 0 or less keeps the
					// name as is.
					if (formatType > 0) {
						sbFileName.append(lastSegment.replace('.', '_'));
						sbFileName.append(makeExtension(formatType));
					} else {
						sbFileName.append(lastSegment);
					}
				} else {
					// Encrypted content that is not from a db: URL gets the content extension,
					// e.g. "abc.zip" becomes "abc_zip." plus that extension.
					sbFileName.append(lastSegment.replace('.', '_'));
					sbFileName.append(".").append(HyBookDefine.CONTENT_EXTENSION);
				}
			} else {
				sbFileName.append(lastSegment);
				if (encrypted) {
					sbFileName.append(".").append(HyBookDefine.CONTENT_EXTENSION);
				} else {
					// For an unknown format makeExtension returns "", so the name has no
					// extension.
					sbFileName.append(makeExtension(formatType));
				}
			}
			File filePath = new File(savePath, sbFileName.toString());
			return filePath.toString();
		}
	}

	/**
	 * convert formatType to extension.
	 * 
	 * @param formatType
	 *            format type. * @return extension
	 */
	private static String makeExtension(int formatType) {
		// OMF shares ".epub" and dot-book comic shares ".book" with their base formats; any other
		// value gives "".
		if (formatType == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_DOTBOOK.getValue()) {
			return ".book";

		} else if (formatType == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_XMDF.getValue()) {
			return ".zbf";

		} else if (formatType == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_HYC.getValue()) {
			return ".hbc";

		} else if (formatType == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_EPUB.getValue()) {
			return ".epub";

		} else if (formatType == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_PDF.getValue()) {
			return ".pdf";
		} else if (formatType == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_OMF.getValue()) {
			return ".epub";
		} else if (formatType == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_DOTBOOK_COMIC.getValue()) {
			return ".book";
		} else {
			return "";
		}
	}

	/**
	 * make download path.
	 * 
	 * @param url
	 *            target url.
	 * @param bookId
	 *            download content id.
	 * @return local path.
	 */
	private String makeThumbnailPath(String url, int bookId) {
		// Name is memberId_bookId_programId_lastSegment in thumbnail folder 1. Example:
		// "m1_42_p7_cover.jpg" for ".../cover.jpg?size=2".
		synchronized (makePathSemaphore) {
			StringBuilder sb = new StringBuilder();
			sb.append(AccountUtil.getMemberId()).append("_").append(bookId);
			NativeMethod4Library lib = NativeMethod4Library.instance;
			String programId = lib.getProgramId(bookId, null);
			sb.append("_").append(programId);

			// make download folder
			File savePath = DirectoryUtil.getThumbnailDir(DirectoryUtil.THUMDIR_ORIGINAL_COVER);
			if (savePath.exists() == false) {
				if (savePath.mkdirs() == false) {
					return "";
				}
			}
			int index = url.indexOf("?");
			String urlBuf = url;
			if (0 <= index) {
				// The query is cut before the Uri is built, so it never reaches the file name.
				urlBuf = url.substring(0, index);// クエリ部分を除く
			}

			// 1.url解析
			Uri.Builder builder = new Uri.Builder();
			Uri orignUri = builder.path(urlBuf).build();
			sb.append("_").append(orignUri.getLastPathSegment());
			File filePath = new File(savePath, sb.toString());
			return filePath.toString();
		}
	}

	/**
	 * make cache folder path for under downloading thumbnail file.
	 * 
	 * @param url
	 *            target url.
	 * @param bookId
	 *            thumbnail bookId.
	 * @return cache folder path for under downloading thumbnail file.
	 */
	private String makeThumbnailCachesFolderName(String url, int bookId) {
		// Only builds the name, in thumbnail folder 9; the folder is not created here.
		synchronized (makePathSemaphore) {
			String userId = AccountUtil.getMemberId();
			String thumbnailFolderName = ThumbnailUtil
					.getFileNameWithoutExtension(url);

			File savePath = DirectoryUtil.getThumbnailDir(DirectoryUtil.THUMDIR_CACHES);

			savePath = new File(savePath, userId + "_" + bookId + "_"
					+ thumbnailFolderName);
			return savePath.toString();
		}
	}

	/**
	 * ＲＥＳＴ時のＵＲＬの処理
	 * 
	 * @param url
	 * @param contentId
	 * @return 加工したＵＲＬ
	 */
	public String changeRestUrl(String url, String contentId) {
		// Dot.コンテンツDL時
		LoginService loginService = new LoginService();
		String assertionId = loginService.getAssertionId();
		// A URL that already carries a contentId parameter gets contentId and assertionId
		// appended; any other URL is replaced by the store's getContent call.
		if (url.indexOf("contentId=") > 0) {
			url += "&contentId=" + contentId + "&assertionId=" + assertionId;
		} else {
			url = NetConfig.scheme + "://" + NetConfig.host
					+ NetConfig.storeCommonPath
					+ "?method=DownloadService.getContent&contentId="
					+ contentId + "&assertionId=" + assertionId;
		}
		return url;
	}

	/**
	 * ＲＥＳＴの時のAssertionIdの付帯の必要の有無
	 * 
	 * @param url
	 * @return true ひつようなとき
	 */
	public boolean needAssertionId(String url) {
		// Matches the method name anywhere in the URL, query included.
		if (url.indexOf("method=DownloadService.getContent") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * contentDawnloable チェック有りのフラグをみて、フラグが立っている場合はチェックする
	 * 
	 * @param bookId
	 * @return DLでき化
	 */
	private boolean checkContentDownloadable(int bookId) {
		NativeMethod4Common common = NativeMethod4Common.instance;

		String contentId = common.getItemId(bookId, null);
		LicenseService licenseService = new LicenseService();

		// With the check flag off every book passes; otherwise the license service decides.
		if (!HyBookDefine.CONTENT_DOWNLOAD_CHECK) {
			// フラグが立っていないときはチェックしない
			return true;
		}
		// contentDawnloableだけ実施したいため、
		return licenseService.checkContentDownloadable(contentId, false, null);
	}

	/**
	 * サムネイルのＵＲＬを指定して、ＤＬ
	 * 
	 * Listener for get thumnail url.
	 */
	public class ThumbnailUrlListener implements ThumbnailServiceListener {
		/** The book id in hybookdb. */
		private int bookId = 0;

		/**
		 * Instantiates a new thumbnail url listener.
		 * 
		 * @param bookId
		 *            the book id
		 */
		public ThumbnailUrlListener(int bookId) {
			this.bookId = bookId;
		}

		/**
		 * Both callbacks queue the same thumbnail download for the book given at construction.
		 */
		@Override
		public void onGetStoreThumbnailUrl(String url, EventObject event) {
			// Download url image url.
			requestDownloadThumbnail(url, bookId);
		}

		@Override
		public void onGetSyncThumbnailUrl(String url, EventObject event) {
			// Download url image url.
			requestDownloadThumbnail(url, bookId);
		}

	}

	/**
	 * demand true or false clear http access.
	 */
	public void setRequestReject(boolean rejectOn) {
		// Affects every manager through the static field. Downloads already queued are not
		// cancelled by this; use the cancel methods for that.
		requestReject = rejectOn;
	}
}
