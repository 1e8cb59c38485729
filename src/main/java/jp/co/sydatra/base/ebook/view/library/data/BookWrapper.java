/*
 * Wraps one library Book record with the state a shelf view needs: position and size, selection,
 * download status and progress, and a cached format type. init normalizes the thumbnail path and
 * size, both at construction and after requestReload fetches fresh data from the library database.
 * Download status, the progressive threshold flag and a reload each notify the single
 * ReloadWatcher, but status and flag do so only when the value actually changes. onRecycle clears
 * the pending cover task, the downloader listener and the watcher. The nested BookCoverLoadTask
 * loads the cover bitmap in the background and falls back to a template image.
 */
package jp.co.sydatra.base.ebook.view.library.data;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;

import java.io.File;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef.DOWNLOAD_STATUS;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef.FILE_FORMAT_TYPE;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef.LOCAL_PURHCASE_TYPE;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.license.LimitationUtil;
import jp.co.sydatra.base.ebook.net.library.RegetThumbnailService;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.SimpleAsyncTask;
import jp.co.sydatra.base.ebook.util.ThumbnailUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;

/**
 * 一冊の本のビューの状態を保持するラッパークラス。
 */
public class BookWrapper {

    public static final float DEFAULT_WIDTH = 100.0f;
    public static final float DEFAULT_HEIGHT = 200.0f;
    public static final float DEFAULT_SPINE_WIDTH = 50.0f;


    /**
     * Position and size on the shelf, exposed as public fields with no range checks in this class.
     */
    public float left;
    public float top;
    public float width;
    public float height;
    public float scrollPoint = 0.0f;
    public boolean selected = false;
    /**
     * Replaced wholesale by init on reload, so a Book obtained earlier through getBook stays the
     * old object afterwards.
     */
    private Book mBook;
    /**
     * Derived from the book in init and also set by setDownloadStatus, which writes the value back
     * into mBook so both stay in step.
     */
    private MetaDef.DOWNLOAD_STATUS mDownloadStatus;
    private ReloadWatcher mReloadWatcher = null;
    /**
     * At most one pending cover load; setCoverLoadTask cancels the previous task before storing a
     * new one.
     */
    private SimpleAsyncTask<Book, Void, Bitmap> mCoverLoadTask = null;
    /**
     * Only removal from the application downloader happens here; a new listener is stored but not
     * registered by this class.
     */
    private HttpDownloaderProxy.HttpDownloaderProxyListener mDownloaderListener = null;
    private float mDownloadProgress = 0.0f;
    /**
     * -1 means not yet read; getFormatType fills it once, and init does not reset it, so the
     * cached format survives a reload.
     */
    private int mFormatType = -1;

    private boolean mProgressiveThresholdOver = false;

    private static final NativeMethod4Library sDB = NativeMethod4Library.instance;
    private static final NativeMethod4Common sCommonDB = NativeMethod4Common.instance;

    /**
     * コンストラクタ
     * 
     * @param book 本のデータ
     */
    public BookWrapper(Book book) {
        init(book);
    }

    private void init(Book book) {
        mBook = book;
        mDownloadStatus = DOWNLOAD_STATUS.get(mBook.getDownloadStatus());

        // When the path is null or the file is gone, the path is cleared and the size forced to
        // 457x640, which is non-zero, so the next block then runs only for an existing file whose
        // stored size is still zero.
        if (mBook.getThumbnailPath() == null || !new File(mBook.getThumbnailPath()).exists()) {
            // サムネイルファイルが存在しない場合は既定のサムネイルサイズとする
            mBook.setThumbnailPath(null);
            mBook.setThumbnailWidth(457);
            mBook.setThumbnailHeight(640);
        }
        if (mBook.getThumbnailWidth() == 0 || mBook.getThumbnailHeight() == 0) {
            // サムネイルのサイズが未設定の場合は実サイズを取得して設定する
            Point size = ThumbnailUtil.calcThumbnailSize(mBook.getThumbnailPath());
            mBook.setThumbnailWidth(size.x);
            mBook.setThumbnailHeight(size.y);
        }
    }

    /**
     * BookをReloadし、設定しなおす
     * 
     * @param callback メソッドの途中や結果を通知するコールバック。不要な場合はnullでも可
     */
    public void requestReload(final DatabaseMethodCallback<Object> callback) {
        // Nothing happens unless the result is a Book. init runs first, so both the caller's
        // callback and the watcher see the refreshed data.
        sDB.getBookInformation(mBook.getBookId(), new DatabaseMethodCallback<Object>() {
            public void onMethodDone(Object obj, EventObject euv) {
                if (obj instanceof Book) {
                    init((Book)obj);
                    if (callback != null) {
                        callback.onMethodDone(obj, euv);
                    }
                    if (mReloadWatcher != null) {
                        mReloadWatcher.onReloadBook(BookWrapper.this);
                    }
                }
            }
        });
    }

    /**
     * 多冊用か否かを返す
     */
    public boolean isSpine() {
        // Spine (multi-volume) display is stored as the back-cover display mode value.
        return mBook.getDisplayMode() == MetaDef.THUMBNAIL_DISPLAY_MODE.DISPLAY_MODE_BACKCOVER
                .getValue();
    }

    /**
     * 単冊表示か多冊表示かを設定する
     * 
     * @param isSpine trueの場合 多冊表示
     * @return 変更されればtrue.されなければfalse
     */
    public boolean setSpine(boolean isSpine) {
        // An unchanged mode returns false with no database write. Otherwise the in-memory mode
        // changes first, and the return value is the database update's result.
        if (isSpine != isSpine()) {
            if (isSpine) {
                mBook.setDisplayMode(MetaDef.THUMBNAIL_DISPLAY_MODE.DISPLAY_MODE_BACKCOVER
                        .getValue());
            } else {
                mBook.setDisplayMode(MetaDef.THUMBNAIL_DISPLAY_MODE.DISPLAY_MODE_COVER.getValue());
            }
            return sDB.updateDisplayMode(mBook.getBookId(), mBook.getDisplayMode(),
                    DatabaseMethodCallback.emptyInstance);
        }
        return false;
    }
    
    /**
     * The book's in-memory rate is set from position, while updateEvaluation receives position and
     * rate separately along with an empty string; returns the database result.
     */
    public boolean setRaitPoint (int position, int rate) {
        mBook.setRate(position);
        return sDB.updateEvaluation(mBook.getBookId(), position, "", rate, DatabaseMethodCallback.emptyInstance);
    }

    public boolean isDownloaded() {
        // True if the book itself is flagged downloaded or the tracked status is completed, so
        // either source alone is enough.
        return mBook.isDownloaded() || mDownloadStatus == DOWNLOAD_STATUS.DL_STATUS_COMPLETED;
    }

    /**
     * ダウンロード中か否か
     */
    public boolean isDownloading() {
        switch (mDownloadStatus) {
            // Both an active download and one waiting in the queue count as downloading.
            case DL_STATUS_RUNNING:
            case DL_STATUS_WAIT:
                return true;
            default:
                return false;
        }
    }

    /**
     * 再ダウンロードの可否
     */
    public enum DownloadableResult {
        POSSIBLE, LIMIT_OVER, PREIN_FAILED
    }

    /**
     * 再ダウンロード可能か否か
     */
    public DownloadableResult checkDownloadable() {
        //再ダウンロード期限を過ぎている場合は再ダウンロード不可
        if (mBook.getRedownloadLimit() > 0
                && HyBookDefine.CONTENT_LIMITDATE
                && LimitationUtil.isDownloadLimitOver(mBook.getBookId())) {
            // LIMIT_OVER needs all three: the book has a redownload limit, the limit feature is
            // enabled, and LimitationUtil reports the limit passed.
            return DownloadableResult.LIMIT_OVER;
        }
        // A preinstalled book is downloadable only if a content URL exists for its program id.
        // When it is empty, the bibliography is fetched once and the URL rechecked; a failed fetch
        // or a still-empty URL gives PREIN_FAILED. Non-preinstalled books fall through to
        // POSSIBLE.
        if (isPreinstalledBook()) {
            final PreinContentUtil preinUtil = new PreinContentUtil(null);
            String programId = NativeMethod4Common.instance.getProgramId(mBook.getBookId(), null);
            if (preinUtil.getPreinContentFileUrl(programId).isEmpty()) {
                // プレイン書誌をダウンロードし、成功した場合は再チェック
                if (PreinContentUtil.downloadPreinBibliography() >= 0
                        && !preinUtil.getPreinContentFileUrl(programId).isEmpty()) {
                    return DownloadableResult.POSSIBLE;
                }
                return DownloadableResult.PREIN_FAILED;
            }
        }
        return DownloadableResult.POSSIBLE;
    }

    /**
     * 本のダウンロード状況を更新する
     * 
     * @param status ダウンロードステータス
     */
    public void setDownloadStatus(DOWNLOAD_STATUS status) {
        // An unchanged status returns early, so the watcher is not notified redundantly.
        if (mDownloadStatus != status) {
            mDownloadStatus = status;
            mBook.setDownloadStatus(status.getValue());
            if (mReloadWatcher != null) {
                mReloadWatcher.onReloadBook(this);
            }
        }
    }

    /**
     * Reloadイベントを強制的に通知
     */
    public void performReloadEvent() {
        if (mReloadWatcher != null) {
            mReloadWatcher.onReloadBook(this);
        }
    }

    /**
     * リサイクル時に必ず呼び出すこと
     */
    public void onRecycle() {
        // Cancels the cover task, detaches the downloader listener and drops the watcher, each by
        // passing null to its setter.
        setCoverLoadTask(null);
        setDownloaderListener(null);
        setReloadWatcher(null);
    }

    /**
     * 破棄の意味合いが強い
     */
    public void clear() {
        onRecycle();
    }

    public void setCoverLoadTask(SimpleAsyncTask<Book, Void, Bitmap> task) {
        // Passing null just cancels the current task and leaves none stored.
        if (mCoverLoadTask != null) {
            mCoverLoadTask.cancel();
        }
        mCoverLoadTask = task;
    }

    /**
     * @param watcher 再ロードを通知するリスナ。
     */
    public void setReloadWatcher(ReloadWatcher watcher) {
        mReloadWatcher = watcher;
    }

    /**
     * DownloadManagerのListenerを設定する
     * 
     * @param listener 設定するリスナ
     */
    public void setDownloaderListener(HttpDownloaderProxy.HttpDownloaderProxyListener listener) {
        if (mDownloaderListener != null) {
            Application.getDownloader().removeDownloaderListener(mDownloaderListener);
        }
        mDownloaderListener = listener;
    }

    /**
     * Receives the wrapper whenever its data or status is refreshed.
     */
    public interface ReloadWatcher {
        public void onReloadBook(BookWrapper wrapper);
    }

    /**
     * 複数Bookの位置をまとめて更新する
     * 
     * @param wrappers 対象の本
     * @param offset 位置（+1して渡す）
     * @return 更新に成功した場合true
     */
    public static boolean migrateBooks(List<BookWrapper> wrappers, int x, int y, int offset) {
        // A null or empty list returns false without a database call. Ids are collected in list
        // order and written in one call with offset+1; for example offset 0 is stored as 1.
        if (wrappers != null && wrappers.size() > 0) {
            int[] bookTableIds = new int[wrappers.size()];
            for (int i = 0; i < wrappers.size(); i++) {
                bookTableIds[i] = wrappers.get(i).mBook.getBookId();
            }
            // 一度のコールでまとめて更新する
            if (sDB.updateBookPosition(bookTableIds, x, y, offset + 1, null)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPurchasedBook() {
        // Purchased means neither own nor preinstalled.
        return !isOwnBook() && !isPreinstalledBook();
    }

    public boolean isPreinstalledBook() {
        return mBook.getPurchaseDevice() == LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_PREIN.getValue();
    }

    public boolean isOwnBook() {
        // Both own-purchase and readon types count as the user's own book.
        return mBook.getPurchaseDevice() == LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN.getValue()
                || mBook.getPurchaseDevice() == LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_READON.getValue();
    }

    public boolean isDropboxBook() {
        // True only if the first download URL starts with "db:/"; a missing attribute or an empty
        // URL array gives false.
        BookAttribute bookAttr = (BookAttribute) sCommonDB.getBookAttribute(mBook.getBookId(), null);
        return Optional.ofNullable(bookAttr)
                    .flatMap(attr -> Arrays.stream(attr.getDownloadUrlArray()).findFirst())
                    .filter(url -> url.startsWith("db:/"))
                    .isPresent();
    }

    public enum LimitState {
        NONE, EXISTS, NOTIFY, OVER
    }

    public boolean isProgressiveEnabledFormat() {
        // HYC and EPUB always allow progressive download, OMF only when purchased.
        switch (getFormatType()) {
            case FILE_FORMAT_HYC:
            case FILE_FORMAT_EPUB:
                return true;
            case FILE_FORMAT_OMF:
                return isPurchasedBook();
            default:
                return false;
        }
    }

    /**
     * HYC qualifies only while its download is running. EPUB needs a purchased book, a positive
     * threshold constant and the threshold flag. For example, an EPUB that is purchased but has
     * the flag false returns false.
     */
    public boolean isProgressiveSupported() {
        switch (getFormatType()) {
            case FILE_FORMAT_HYC:
                return mDownloadStatus == DOWNLOAD_STATUS.DL_STATUS_RUNNING;
            case FILE_FORMAT_OMF:
                // With no break, a purchased OMF falls through to the EPUB case and gets the same
                // threshold rule.
                if (!isPurchasedBook()) {
                    return false;
                }
            case FILE_FORMAT_EPUB:
                return isPurchasedBook() && HyBookDefine.PROGRESSIVE_EPUB_THRESHOLD > 0
                        && mProgressiveThresholdOver;
            default:
                return false;
        }
    }

    public void setProgressiveThresholdOver(boolean yes) {
        // The watcher hears only real changes of the flag.
        if (mProgressiveThresholdOver != yes) {
            mProgressiveThresholdOver = yes;
            if (mReloadWatcher != null) {
                mReloadWatcher.onReloadBook(this);
            }
        }
    }

    /**
     * DBに登録されたフォーマットを返す(拡張子識別は考慮しない)
     */
    public FILE_FORMAT_TYPE getFormatType() {
        // The first call reads the format from the book attribute; later calls reuse the cached
        // int.
        if (mFormatType < 0) {
            // 初回のみDBから取得して保持する
            mFormatType = ((BookAttribute) sCommonDB.getBookAttribute(mBook.getBookId(), null)).getFormat();
        }
        return MetaDef.FILE_FORMAT_TYPE.get(mFormatType);
    }

    /**
     * 現フォーマット名を取得
     */
    public String getFormatName() {
        // Purchased books use the format stored in the database; own and preinstalled books are
        // named from their file extension.
        if (isPurchasedBook()) {
            // 購入済の場合はDBから取得
            return FILE_FORMAT_TYPE.getFileTypeName(getFormatType());
        } else {
            return getFormatNameFromPath();
        }
    }

    /**
     * パスの拡張子からフォーマット名を取得
     */
    private String getFormatNameFromPath() {
        // Suffixes match case-insensitively, and ".+" needs at least one character before the dot.
        // For example, "Vol1.Epub" gives the EPUB name and ".epub" alone gives "". ZIP returns the
        // literal "Zip". A null path or any other extension returns "".
        String fileName = ((BookAttribute) sCommonDB.getBookAttribute(mBook.getBookId(), null)).getPath();
        if (fileName != null) {
            if (fileName.matches("(?i).+\\.(EPUB)$")) {
                return FILE_FORMAT_TYPE.getFileTypeName(FILE_FORMAT_TYPE.FILE_FORMAT_EPUB);
            } else if (fileName.matches("(?i).+\\.(HBC)$")) {
                return FILE_FORMAT_TYPE.getFileTypeName(FILE_FORMAT_TYPE.FILE_FORMAT_HYC);
            } else if (fileName.matches("(?i).+\\.(ZIP)$")) {
                return "Zip";
            } else if (fileName.matches("(?i).+\\.(BOOK)$")) {
                return FILE_FORMAT_TYPE.getFileTypeName(FILE_FORMAT_TYPE.FILE_FORMAT_DOTBOOK);
            } else if (fileName.matches("(?i).+\\.(ZBF)$")) {
                return FILE_FORMAT_TYPE.getFileTypeName(FILE_FORMAT_TYPE.FILE_FORMAT_XMDF);
            } else if (fileName.matches("(?i).+\\.(PDF)$")) {
                return FILE_FORMAT_TYPE.getFileTypeName(FILE_FORMAT_TYPE.FILE_FORMAT_PDF);
            }
        }
        return "";
    }

    /**
     * 閲覧・再ダウンロード期限の状態
     */
    public LimitState getLimitState() {
        // With the limit feature off, every book reports NONE.
        if (!HyBookDefine.CONTENT_LIMITDATE) {
            return LimitState.NONE;
        }
        // Limits and notify dates are compared in seconds. Checks run in priority order: a passed
        // reading or redownload limit gives OVER, then a passed reading or redownload notify date
        // gives NOTIFY, then NONE if neither limit is set, else EXISTS. For example, a redownload
        // limit in the future with no notify dates gives EXISTS.
        long nowSec = System.currentTimeMillis() / 1000;
        if (mBook.getReadingLimit() > 0 && nowSec >= mBook.getReadingLimit()) {
            return LimitState.OVER;
        } else if (mBook.getRedownloadLimit() > 0 && nowSec >= mBook.getRedownloadLimit()) {
            return LimitState.OVER;
        } else if (mBook.getReadingNotifyDate() > 0 && nowSec >= mBook.getReadingNotifyDate()) {
            return LimitState.NOTIFY;
        } else if (mBook.getRedownloadNotifyDate() > 0 && nowSec >= mBook.getRedownloadNotifyDate()) {
            return LimitState.NOTIFY;
        } else if (mBook.getReadingLimit() <= 0 && mBook.getRedownloadLimit() <= 0) {
            return LimitState.NONE;
        } else {
            return LimitState.EXISTS;
        }
    }

    /**
     * Returns the stored path if that file exists; null if the attribute is missing. Below Android
     * 11 (API level R) it also looks for the same file name in the lookup folder, then the
     * download folder, and writes a found path back to the database so the next lookup succeeds
     * directly.
     */
    private File locateLocalBookFile() {
        BookAttribute bookAttribute = (BookAttribute) sCommonDB.getBookAttribute(mBook.getBookId(), null);
        if (bookAttribute == null) {
            return null;
        }
        int attribId = bookAttribute.getAttributeId();
        String dbPath = bookAttribute.getPath();
        File file = new File(dbPath);
        if (file.exists()) {
            return file;
        }
        String fileName = file.getName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Obtain path from lookup/download folders.
            File nFile = new File(DirectoryUtil.getLookupDir(), fileName);
            if (nFile.exists()) {
                sCommonDB.updateFilePath(attribId, nFile.getAbsolutePath(), true, null);
                return nFile;
            }
            File dFile = new File(DirectoryUtil.getDownloadDir(), fileName);
            if (dFile.exists()) {
                sCommonDB.updateFilePath(attribId, dFile.getAbsolutePath(), true, null);
                return dFile;
            }
        }
        return null;
    }

    /**
     * ゲッター群
     */
    public Book getBook() {
        // Returns the live Book that this wrapper's setters modify.
        return mBook;
    }

    public float getDownloadProgress() {
        return mDownloadProgress;
    }

    public DOWNLOAD_STATUS getDownloadStatus() {
        return mDownloadStatus;
    }

    /**
     * セッター群
     */
    public void setDownloadProgress(float downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    /**
     * Task class for cover-load operations
     */
    public static class BookCoverLoadTask extends
            AsyncTaskCompat<Book, Void, Bitmap> {
        /**
         * How the thumbnail is scaled, passed through to ThumbnailUtil.
         */
        private final ThumbnailUtil.ThumbnailScaleType mScaleType;
        /**
         * Target height, rounded to whole pixels when loading.
         */
        private final float mScaledHeight;

        public BookCoverLoadTask(ThumbnailUtil.ThumbnailScaleType type, float scaledHeight) {
            super(ExecutorType.UserInterface);
            mScaleType = type;
            mScaledHeight = scaledHeight;
        }

        @Override
        final protected Bitmap doInBackground(Book... params) {
            // Only the first Book argument is used.
            Book book = params[0];
            String thumbPath = book.getThumbnailPath();
            Bitmap bmp = null;
            // A null path, as set by init when the file is missing, skips straight to the refetch
            // step.
            if (thumbPath != null) {
                bmp = ThumbnailUtil.getScaledThumbnail(thumbPath, 
                                                        book.getBookId(),
                                                        mScaleType,
                                                        Math.round(mScaledHeight));
                if (bmp != null) {
                    return bmp;
                }
            }
            // Offline, no refetch is requested. Own books ask HBDownloadManager to redownload the
            // thumbnail; every other book goes through RegetThumbnailService.
            if (NetworkUtil.isNetworkConnected()) {
                if (book.getPurchaseDevice() == LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN.getValue()) {
                    new HBDownloadManager().requestRedownloadThumbnail(book.getBookId());
                } else {
                    RegetThumbnailService service = new RegetThumbnailService();
                    service.regetErrorThumbnail(book.getBookId());
                }
            }
            LogUtil.D(BookCoverLoadTask.class, "Show template cover image for %s", 
                    book.getTitle());
            // When no scaled thumbnail was produced, the shared static template cover is returned
            // instead of null.
            return LibraryBaseShelfFragment.sTemplateCoverImage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }
}
