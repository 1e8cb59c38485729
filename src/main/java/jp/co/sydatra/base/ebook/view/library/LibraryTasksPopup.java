/*
 * Backs a popup that shows the library's background work: the current sync step with the last sync
 * time, and book downloads with a progress bar and a queued-task count. A static downloader
 * listener keeps one shared DownloadTaskInfo. It updates that object on start, progress, finish
 * and error callbacks and posts the same UpdateDownloadTaskInfoEvent on the Bus each time.
 * reloadDownloadTaskInfo renders such a snapshot, and reloadSyncTaskInfo renders a SyncTaskInfo,
 * saving the last successful sync time in properties. The per-book cancel button relies on the
 * book id stored by the most recent download reload.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.util.SimpleParcelable;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.widget.PopupPanel;

/**
 * Views come from library_task_window, are looked up once in the constructor, and are changed
 * afterwards only by the two reload methods.
 */
public class LibraryTasksPopup extends PopupPanel {

    /**
     * Id of the book that the per-book cancel button stops; -1 means none, and cancelDownload
     * ignores any negative value.
     */
    private int downloadBookId = -1;
    private TextView syncText;
    private TextView syncTimeText;
    private LinearLayout progressLayout;
    private TextView downloadTitle;
    private ProgressBar progressBar;

    private LinearLayout bookDownloadLayout;
    private TextView bookDownloadText;

    private LinearLayout downloadAllCancelLayout;

    public LibraryTasksPopup(final Context context, final View view) {
        super(context, R.layout.library_task_window);

        // View
        syncText = (TextView) findViewById(R.id.task_text_sync);
        syncTimeText = (TextView) findViewById(R.id.task_text_sync_time);
        progressLayout = (LinearLayout) findViewById(R.id.task_item_progress);
        downloadTitle = (TextView) findViewById(R.id.task_text_progress);
        progressBar = (ProgressBar) findViewById(R.id.task_progress_bar);
        // Determinate bar on a 0 to 100 scale, matching the whole-percent value computed in the
        // downloading callback.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);

        // Stops only the single book recorded in downloadBookId, not the queue.
        findViewById(R.id.task_button_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelDownload();
            }
        });

        // All
        bookDownloadLayout = (LinearLayout) findViewById(R.id.task_item_download);
        bookDownloadText = (TextView) findViewById(R.id.task_text_download);

        // All Cancel
        downloadAllCancelLayout = (LinearLayout) findViewById(R.id.task_item_all_cancel);

        // Cancels the main download tasks through a new HBDownloadManager, unlike the per-book
        // button above.
        findViewById(R.id.task_button_all_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new HBDownloadManager().cancelMainTask();
            }
        });
    }

    /**
     * Types below 10 are in-progress steps, where process 0 picks the checking wording and any
     * other value the synchronizing wording; types of 10 and up report an outcome read from status
     * and the result bits. Example: type 2 with process 0 shows the books-checking text and hides
     * the time; type 0x20 with status 2 and result 1 shows completed with the formatted time and
     * saves it.
     */
    public void reloadSyncTaskInfo(SyncTaskInfo syncTaskInfo) {
        // View リセット
        if(! PropertyUtil.isLogin() || (AccountUtil.isLoggedout())){
            // When not logged in, the snapshot is never read; the views show the idle text and an
            // empty time.
            syncText.setText(R.string.library_task_no_performing);
            syncTimeText.setText("");
            return;
        }else if(!Application.getApplication().isSyncExecuting()
                && (!(PropertyUtil.getLastSyncTime() == null) && !PropertyUtil.getLastSyncTime().equals(""))){
            // Outside a running sync that has a stored last time, start from the completed text;
            // the branches below may overwrite it.
            setSyncTextCompleted();
        }

        final int result = syncTaskInfo.result;
        final int status = syncTaskInfo.status;
        final int type = syncTaskInfo.type;
        final int process = syncTaskInfo.process;
        // Locale.US fixes the digits and pattern regardless of device locale; the long is boxed to
        // a Number, which DateFormat formats as epoch milliseconds.
        final String str = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(syncTaskInfo.time);

        // Only codes 1, 2, 4 and 8 get step wording; any other type below 10, including 0, falls
        // to the default case and shows completed.
        if (type < 10) {

            // 同期処理中状態
            final boolean isChecking = (process == 0);

            // 同期種別毎の処理
            switch (type) {
                case 0x00000001: // 本棚情報
                    syncText.setText(isChecking ? R.string.library_task_checking_bookshelf : R.string.library_task_synchronizing_bookshelf);
                    // The time is hidden while a step runs; setSyncTextCompleted makes it visible
                    // again.
                    syncTimeText.setVisibility(View.GONE);
                    break;
                case 0x00000002: // 本棚書籍一覧
                    syncText.setText(isChecking ? R.string.library_task_checking_books : R.string.library_task_synchronizing_books);
                    syncTimeText.setVisibility(View.GONE);
                    break;
                case 0x00000004: // リーディング情報一覧
                    syncText.setText(isChecking ? R.string.library_task_checking_reading_information : R.string.library_task_synchronizing_reading_information);
                    syncTimeText.setVisibility(View.GONE);
                    break;
                case 0x00000008: // 書籍の未読・マーク外、問い合わせ番号一覧
                    syncText.setText(isChecking ? R.string.library_task_checking_marks : R.string.library_task_synchronizing_marks);
                    syncTimeText.setVisibility(View.GONE);
                    break;
                default:
                    setSyncTextCompleted();
                    break;
            }

        } else {
            // 同期処理状態
            if (status >= 4 || status == 3) {
                setSyncTextCompleted();

            } else {
                // For type 0x20, status 1 means the initial sync is running; otherwise bit 1 marks
                // success and bit 2 failure, and with neither set the time view becomes visible
                // but both texts keep their earlier contents.
                if (type == 0x20) {
                    if (status == 1) {
                        // 初回処理中
                        syncText.setText(R.string.library_task_synchronizing_initialsync);
                        syncTimeText.setVisibility(View.GONE);
                    } else {
                        syncTimeText.setVisibility(View.VISIBLE);
                        if ((result & 0x0001) > 0) {
                            syncText.setText(R.string.library_task_synchronization_is_complete);
                            syncTimeText.setText(str);
                            // Only a success updates the stored last sync time; a failure shows
                            // the earlier one.
                            PropertyUtil.setLastSyncTime(str);
                        } else if ((result & 2) > 0) {
                            syncText.setText(R.string.library_task_failed_to_synchronize);
                            syncTimeText.setText(PropertyUtil.getLastSyncTime());
                        }
                    }
                } else {
                    // Bit 2 shows failure, and the result counts as complete only when bits 2 and
                    // 4 are both clear. Example: result 4 alone sets neither text, leaving the
                    // earlier text in place.
                    syncTimeText.setVisibility(View.VISIBLE);
                    if ((result & 2) > 0) {
                        // 同期失敗
                        syncText.setText(R.string.library_task_failed_to_synchronize);
                        syncTimeText.setText(PropertyUtil.getLastSyncTime());
                    }
                    // This check applies only when the failure bit is clear, so a failure's text
                    // and time stay shown.
                    if ((result & 2) <= 0 && (result & 4) <= 0){
                        // 同期完了
                        syncText.setText(R.string.library_task_synchronization_is_complete);
                        syncTimeText.setText(str);
                        PropertyUtil.setLastSyncTime(str);
                    }
                }
            }
        }
    }

    /**
     * Uses the time stored in properties, not the snapshot's time, so a reload never advances the
     * shown time.
     */
    private void setSyncTextCompleted() {
        syncText.setText(R.string.library_task_synchronization_is_complete);
        syncTimeText.setVisibility(View.VISIBLE);
        syncTimeText.setText(PropertyUtil.getLastSyncTime());
    }

    /**
     * The title is blanked when the library is locked and the book is in the secret shelf. The
     * progress row and the cancel-all row appear only while a book is downloading, and the count
     * row is hidden when mainTaskCount is 0 or less.
     */
    public void reloadDownloadTaskInfo(DownloadTaskInfo downloadTaskInfo) {
        if(SecretBookShelfUtil.getLibraryIsLocked() && SecretBookShelfUtil.isBookInSecret(downloadTaskInfo.downloadingBookId)){
            downloadTitle.setText("");
        }else{
            downloadTitle.setText(downloadTaskInfo.downloadingBookTitle);
        }
        ViewUtil.setViewHidden(progressLayout, ! downloadTaskInfo.isBookDownloading);
        ViewUtil.setViewHidden(bookDownloadLayout, downloadTaskInfo.mainTaskCount <= 0);
        // The count text is set even when its row is hidden, so showing the row later displays the
        // current value.
        bookDownloadText.setText(String.valueOf(downloadTaskInfo.mainTaskCount));
        ViewUtil.setViewHidden(downloadAllCancelLayout, ! downloadTaskInfo.isBookDownloading);

        // The id is saved only during an active download and is otherwise reset to -1, so a later
        // cancel does nothing.
        if (downloadTaskInfo.isBookDownloading) {
            progressBar.setProgress(downloadTaskInfo.bookDownloadingProgress);
            this.downloadBookId = downloadTaskInfo.downloadingBookId;
        } else {
            downloadBookId = -1;
        }
    }

    /**
     * Does nothing unless the last reloadDownloadTaskInfo saw an active download.
     */
    public void cancelDownload() {
        if (downloadBookId >= 0) {
            Application.getDownloader().cancel(downloadBookId);
        }
    }

    /**
     * Bus event carrying a sync snapshot for reloadSyncTaskInfo.
     */
    public static class UpdateSyncTaskInfoEvent {
        public final SyncTaskInfo syncTaskInfo;

        public UpdateSyncTaskInfoEvent(SyncTaskInfo syncTaskInfo) {
            this.syncTaskInfo = syncTaskInfo;
        }
    }



    /**
     * The listener posts one instance of this event wrapping its shared DownloadTaskInfo, so a
     * receiver reads the field values current at read time.
     */
    public static class UpdateDownloadTaskInfoEvent {
        public final DownloadTaskInfo downloadTaskInfo;

        public UpdateDownloadTaskInfoEvent(DownloadTaskInfo downloadTaskInfo) {
            this.downloadTaskInfo = downloadTaskInfo;
        }
    }

    /**
     * Holds result bit flags, a status, a step type code, a process marker and epoch-millisecond
     * time; the fields are package-private so the popup reads them directly.
     */
    public static class SyncTaskInfo extends SimpleParcelable {

        public static final Parcelable.Creator<SyncTaskInfo> CREATOR =
            new Parcelable.Creator<SyncTaskInfo>() {
                public SyncTaskInfo createFromParcel(Parcel source) {
                    return new SyncTaskInfo(source);
                }

                public SyncTaskInfo[] newArray(int size) {
                    return new SyncTaskInfo[size];
                }
            };

        int result = 0;
        int status = 0;
        int type = 0;
        int process = 0;
        long time = 0;

        public SyncTaskInfo(int result, int status, int type, int process, long time) {
            this.result = result;
            this.status = status;
            this.type = type;
            this.process = process;

            this.time = time;

        }

        /**
         * Reads four ints and then a long, in exactly the order writeToParcel writes them; a
         * change to one side needs the same change on the other.
         */
        protected SyncTaskInfo(Parcel in) {
            this.result = in.readInt();
            this.status = in.readInt();
            this.type = in.readInt();
            this.process = in.readInt();
            this.time = in.readLong();

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.result);
            dest.writeInt(this.status);
            dest.writeInt(this.type);
            dest.writeInt(this.process);

            dest.writeLong(this.time);
        }


        /**
         * Overwrites every field in place, so a caller can reuse one instance across updates.
         */
        public void update(int result, int status, int type, int process, long time) {
            this.result = result;
            this.status = status;
            this.type = type;
            this.process = process;

            this.time = time;
        }
    }


    /**
     * The listener keeps one mutable instance of this and changes its fields from the downloader
     * callbacks.
     */
    public static class DownloadTaskInfo extends SimpleParcelable {

        public static final Parcelable.Creator<DownloadTaskInfo> CREATOR =
            new Parcelable.Creator<DownloadTaskInfo>() {
                public DownloadTaskInfo createFromParcel(Parcel source) {
                    return new DownloadTaskInfo(source);
                }

                public DownloadTaskInfo[] newArray(int size) {
                    return new DownloadTaskInfo[size];
                }
            };

        int mainTaskCount;
        int subTaskCount;
        boolean isBookDownloading;
        String downloadingBookTitle;
        int bookDownloadingProgress;
        int downloadingBookId;

        public DownloadTaskInfo() {
        }

        /**
         * Field order must mirror writeToParcel; the boolean travels as a byte, and any nonzero
         * value reads back as true.
         */
        protected DownloadTaskInfo(Parcel in) {
            this.mainTaskCount = in.readInt();
            this.subTaskCount = in.readInt();
            this.isBookDownloading = (in.readByte() != 0);
            this.downloadingBookTitle = in.readString();
            this.bookDownloadingProgress = in.readInt();
            this.downloadingBookId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mainTaskCount);
            dest.writeInt(this.subTaskCount);
            dest.writeByte((byte) (this.isBookDownloading ? 1 : 0));
            dest.writeString(this.downloadingBookTitle);
            dest.writeInt(this.bookDownloadingProgress);
            dest.writeInt(this.downloadingBookId);
        }

        /**
         * True when at least one main task is counted; subtasks are not considered.
         */
        public boolean hasDownloadingTasks() {
            return mainTaskCount > 0;
        }

        public void updateDownloadTaskCount(int mainTaskCount, int subTaskCount) {
            this.mainTaskCount = mainTaskCount;
            this.subTaskCount = subTaskCount;
        }
    }

    /** ライブラリ ダウンロード関連コールバック処理 */
    public static final HttpDownloaderProxy.HttpDownloaderProxyListener sDownloadTaskListener = new HttpDownloaderProxy.HttpDownloaderProxyListener() {
        // Built during class initialisation of LibraryTasksPopup, so the native interface and the
        // downloader are fetched once at that point and reused by every callback.
        private final NativeMethod4Common mCDB = NativeMethod4Common.instance;
        private final HttpDownloaderProxy mDownloader = Application.getDownloader();

        // One shared snapshot and one event: each callback changes these fields and reposts the
        // same event object.
        private final DownloadTaskInfo mDownloadTaskInfo = new DownloadTaskInfo();
        private final UpdateDownloadTaskInfoEvent mUpdateDownloadTaskInfoEvent = new UpdateDownloadTaskInfoEvent(mDownloadTaskInfo);

        /** Download を開始した時のコールバック
         * @param iType メインタスクかサブタスクかを判別する値
         * @param iBookId ダウンロードする書籍ID
         * @param iCurrent ダウンロードする書籍のコンテンツのダウンロード済サイズ
         * @param iTotal ダウンロードする書籍のコンテンツの全体サイズ
         * @param iFileName ダウンロードするファイルのファイル名
         */
        @Override
        public void startDownload(int iType, int iBookId, long iCurrent, long iTotal, String iFileName) {
            // Type 1 is the main task and 2 the subtask; other types are ignored. A main start
            // marks the book as downloading, looks up its title and refreshes the main count from
            // the downloader.
            switch (iType) {
                case 1: // メインタスク
                    mDownloadTaskInfo.isBookDownloading = true;
                    mDownloadTaskInfo.downloadingBookTitle = mCDB.getBookTitle(iBookId, null);
                    mDownloadTaskInfo.downloadingBookId = iBookId;
                    mDownloadTaskInfo.mainTaskCount = mDownloader.getMainTaskCount();
                    Bus.getInstance().post(mUpdateDownloadTaskInfoEvent);
                    break;
                case 2: // サブタスク
                    mDownloadTaskInfo.subTaskCount = mDownloader.getSubTaskCount();
                    Bus.getInstance().post(mUpdateDownloadTaskInfoEvent);
                    break;
            }
        }

		/** Download 中のコールバック
		 * @param iType メインタスクかサブタスクかを判別する値
		 * @param iBookId ダウンロードする書籍ID
		 * @param iCurrent ダウンロードする書籍のコンテンツのダウンロード済サイズ
		 * @param iTotal ダウンロードする書籍のコンテンツの全体サイズ
		 * @param iFileName ダウンロードするファイルのファイル名
		 */
        @Override
        public void downloading(int iType, int iBookId, long iCurrent, long iTotal, String iFileName) {
            switch (iType) {
                case 1: // メインタスク
                    // Fills in the title when the start callback left it null or empty.
                    if (mDownloadTaskInfo.downloadingBookTitle == null || mDownloadTaskInfo.downloadingBookTitle.equals("")) {
                        mDownloadTaskInfo.downloadingBookTitle = mCDB.getBookTitle(iBookId, null);
                    }

                    // Integer percent that skips a total of 0 or less, avoiding division by zero;
                    // an event is posted only when the whole percent changes. Example: 512 of 2048
                    // bytes gives 25, and 530 of 2048 also gives 25, so no second post.
                    if (iTotal > 0) {
                        int bookDownloadingProgress = (int) (iCurrent * 100 / iTotal);
                        if (bookDownloadingProgress != mDownloadTaskInfo.bookDownloadingProgress) {
                            mDownloadTaskInfo.bookDownloadingProgress = bookDownloadingProgress;
                            Bus.getInstance().post(mUpdateDownloadTaskInfoEvent);
                        }
                    }
                    break;
            }
        }

        /** Download が終了した時のコールバック
         * @param iType メインタスクかサブタスクかを判別する値
         * @param iBookId ダウンロードする書籍ID
         * @param iCurrent ダウンロードする書籍のコンテンツのダウンロード済サイズ
         * @param iTotal ダウンロードする書籍のコンテンツの全体サイズ
         * @param iFileName ダウンロードするファイルのファイル名
         */
        @Override
        public void finishDownload(int iType, int iBookId, long iCurrent, long iTotal, String iFileName) {
            switch (iType) {
                case 1: // メインタスク
                    // A count of 1 or less reported by the downloader is shown as 0, which hides
                    // the count row in reloadDownloadTaskInfo.
                    mDownloadTaskInfo.isBookDownloading = false;
                    mDownloadTaskInfo.mainTaskCount = mDownloader.getMainTaskCount();
                    if(mDownloadTaskInfo.mainTaskCount<=1){
                        mDownloadTaskInfo.mainTaskCount = 0;
                    }
                    Bus.getInstance().post(mUpdateDownloadTaskInfoEvent);
                    break;
                case 2: // サブタスク
                    mDownloadTaskInfo.subTaskCount = mDownloader.getSubTaskCount();
                    Bus.getInstance().post(mUpdateDownloadTaskInfoEvent);
                    break;
            }
        }

        /** Download 中にエラーが発生した時のコールバック
         * @param iType メインタスクかサブタスクかを判別する値
         * @param iBookId ダウンロードする書籍ID
         * @param iCurrent ダウンロードする書籍のコンテンツのダウンロード済サイズ
         * @param iTotal ダウンロードする書籍のコンテンツの全体サイズ
         * @param iResultcode エラーコード
         * @param iFileName ダウンロードするファイルのファイル名
         */
        @Override
        public void errorDownload(int iType, int iBookId, long iCurrent, long iTotal, int iResultcode, String iFileName) {
            switch (iType) {
                case 1: // メインタスク
                    // Unlike finishDownload, the raw count is kept here, so a remaining count of 1
                    // still shows.
                    mDownloadTaskInfo.isBookDownloading = false;
                    mDownloadTaskInfo.mainTaskCount = mDownloader.getMainTaskCount();
                    Bus.getInstance().post(mUpdateDownloadTaskInfoEvent);
                    break;
                case 2: // サブタスク
                    mDownloadTaskInfo.subTaskCount = mDownloader.getSubTaskCount();
                    Bus.getInstance().post(mUpdateDownloadTaskInfoEvent);
                    break;
            }
        }

    };

}
