/*
 * Bottom-sheet screen that lists local books eligible for Dropbox upload and queues the checked
 * ones with the app's uploader. updateExport fetches unlinked books, filterBooks narrows them and
 * ExportListAdapter shows them. The floating button runs PrepareTask, then RequestTask polls until
 * the uploader is ready, then uploadProcess queues each checked book under mPath. Progress,
 * completion and error callbacks arrive through mUploaderListener, registered in onResume and
 * removed in onPause, and they drive the progress panel and list refresh.
 */
package jp.co.sydatra.base.ebook.view.library.dropbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibraryDropboxExportBinding;
import jp.co.sydatra.base.ebook.dropbox.DropboxUploaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.library.appbar.LibraryExportAppBarFragment;

public class ExportFragment extends BaseBottomSheetFragment {
    /**
     * Number of readiness checks requestUpload makes before giving up: one immediate check plus
     * nine more, each after a one-second wait.
     */
    private static final int WAIT_RETRY_COUNT = 10;

    private LibraryDropboxExportBinding binding;

    private ExportListAdapter mExportListAdapter;

    /**
     * -1 until a start or progress callback reports a book, and again after a cancel. It is passed
     * unchanged to the uploader's cancel.
     */
    private int mCurrentUploadBookId = -1;
    // アップロード先の保管フォルダパス
    private String mPath = File.separator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LibraryDropboxExportBinding.inflate(getLayoutInflater());
        // The cancel button acts on whichever book last reported a start or progress.
        binding.libraryDropboxListButtonUploadCancel.setOnClickListener(v -> onRequestCancelUpload());
        return binding.getRoot();
    }

    @Override
    public void onBindBottomSheetViews(BottomSheetViews bottomSheetViews) {
        {
            // BottomSheetメニューのNavBarをセット
            LibraryExportAppBarFragment appBarFragment = new LibraryExportAppBarFragment();
            appBarFragment.setListener(new LibraryExportAppBarFragment.LibraryExportAppBarListener() {
                @Override
                public void onClickNavigationBar() {
                    close();
                }
            });
            switchTopActionBar(appBarFragment);
        }

        {
            // Progressを非表示にする
            binding.libraryDropboxListLayoutProgress.setVisibility(View.GONE);

            // Recycler View set
            binding.libraryDropboxListContentsExport.setHasFixedSize(true);
            LinearLayoutManager mLayoutmanager = new LinearLayoutManager(null);
            binding.libraryDropboxListContentsExport.setLayoutManager(mLayoutmanager);
            binding.libraryDropboxListContentsExport.setItemAnimator(new DefaultItemAnimator());
            final DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), mLayoutmanager.getOrientation());
            binding.libraryDropboxListContentsExport.addItemDecoration(itemDecoration);

            // Fabボタンを設定
            binding.exportFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upload();
                }
            });

            // Bottom sheet listener
            setBottomSheetListener(new SimpleBottomSheetListener() {
                @Override
                public void onBottomSheetDraggingEvent(View view) {
                    // The button is hidden while the sheet is being dragged and comes back only
                    // once the sheet settles expanded.
                    binding.exportFab.hide();
                }
                @Override
                public void onBottomSheetExpandEvent(View view) {
                    binding.exportFab.show();
                }
                @Override
                public void onBottomSheetHiddenEvent(View view) {
                    // DropBox表示の更新を通知する
                    Bus.getInstance().post(new LibraryDropboxFragment.DropBoxDataChangedEvent());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Added on each resume and removed on each pause, so callbacks reach this screen only
        // between those two calls.
        final DropboxUploaderProxy uploader = Application.getDropboxUploader();
        if (null != uploader) {
            uploader.addUploaderListener(mUploaderListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final DropboxUploaderProxy uploader = Application.getDropboxUploader();
        if (null != uploader) {
            uploader.removeUploaderListener(mUploaderListener);
            // The upload service is stopped only when nothing is queued, so queued uploads keep
            // going after the screen pauses.
            if (!uploader.existUploadTask()) {
                uploader.stopServiceAsync(Application.getContext());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the destroyed view hierarchy is not kept alive by this fragment.
        binding = null;
    }

    //================================================================================
    // 画面繊維
    //--------------------------------------------------------------------------------

    // アップロード対象画面の保管フォルダのパスをセット, 表示更新を行う
    public void setPath(String path) {
        // Stored before the refresh so that later uploadProcess calls queue books under this
        // folder.
        mPath = path;
        updateExport();
    }

    // アップロード対象画面の表示を更新
    // 未リンク書籍を取得してリストに表示
    private void updateExport() {
        // library内の未リンク書籍を取得
        NativeMethod4Library.instance.getNoLinkBooks(new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object result, EventObject event) {
                if (result instanceof Book[]) {
                    // リスト更新
                    Book[] books = (Book[]) result;
                    // A new adapter is built on every refresh, so all checks are cleared. Books
                    // just queued drop out because filterBooks skips books the uploader already
                    // has.
                    mExportListAdapter = new ExportListAdapter(getActivity(), filterBooks(books));
                    binding.libraryDropboxListContentsExport.setAdapter(mExportListAdapter);
                }
                // If the result is not a Book[], the previous adapter stays in place and its item
                // count decides whether the empty label is shown; with no adapter yet it is shown.
                binding.libraryDropboxListExportNoitem.setVisibility(
                        (null == mExportListAdapter || 0 == mExportListAdapter.getItemCount()) ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void showFloatingMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    //================================================================================
    // アップロード処理
    //--------------------------------------------------------------------------------

    public void upload() {
        // Only starts the chain PrepareTask, requestUpload, uploadProcess. Nothing is queued if
        // the uploader never reports ready.
        prepareProcess();
    }

    /**
     * Queues every checked row, on screen or not. The adapter keeps the checked positions, so
     * rows scrolled off screen are queued too.
     */
    public void uploadProcess() {
        int selectCount = 0;
        for (int position = 0; null != mExportListAdapter && position < mExportListAdapter.getItemCount(); position++) {
            // SparseBooleanArray returns false for positions never tapped, so untouched rows are
            // skipped.
            if (mExportListAdapter.mCheckedPositions.get(position)) {
                // 対象書籍をDB検出
                Book book = mExportListAdapter.mItemList.get(position);

                // The attribute's path is passed to putTask after the book id and the destination
                // folder mPath.
                final BookAttribute bookAttribute = (BookAttribute) NativeMethod4Common.instance.getBookAttribute(book.getBookId(), null);
                final DropboxUploaderProxy uploader = Application.getDropboxUploader();
                if (null != uploader) {
                    uploader.putTask(book.getBookId(), mPath, bookAttribute.getPath());
                }

                // 選択書籍カウントアップ
                selectCount++;
            }
        }
        // The count also includes books skipped when no uploader exists, so the message appears
        // only when nothing was checked.
        if (0 == selectCount) {
            Toast.makeText(getContext(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
        }
        // アップロード待ちリスト更新
        updateExport();
    }

    private void prepareProcess() {
        {
            // UploaderProxyクラスのprepareUploader呼び出し
            final PrepareTask prepareTask = new PrepareTask();
            prepareTask.setListner(new PrepareTask.PrepareUploadListener() {
                public void onPrepareCompleted() {
                    // The first readiness check runs with no delay. Later retries wait one second
                    // each.
                    requestUpload(WAIT_RETRY_COUNT, 0);
                }
            });
            prepareTask.executeParallel();
        }
    }

    // UploaderServieのReady状態を確認
    // Readyじゃない場合は指定回数リトライ(リトライ間隔1秒)
    // Readyだったらアップロード実行
    private void requestUpload(int retryCount, long millis) {
        final RequestTask requestTask = new RequestTask();
        requestTask.setListner(new RequestTask.RequestUploadListener() {
            public void onRequestCompleted(boolean isRequest) {
                if (isRequest) {
                    uploadProcess();
                } else {
                    // Trace with WAIT_RETRY_COUNT 10: a failed check at 10 retries with 9 after
                    // 1000 ms, and so on. A failed check at 1 gives remaining 0, and the chain
                    // stops with no message after 10 checks and about 9 seconds of waiting.
                    int remaining = retryCount - 1;
                    if (remaining > 0) {
                        requestUpload(remaining, 1000);
                    }
                }
            }
        });
        // The delay is applied inside RequestTask's background work, before it asks the uploader
        // whether it is ready.
        requestTask.executeParallel(millis);
    }

    //================================================================================
    // アップロード進捗・完了・キャンセル・エラーリスナー
    //--------------------------------------------------------------------------------

    final private DropboxUploaderProxy.DropboxUploaderProxyListener mUploaderListener = new DropboxUploaderProxy.DropboxUploaderProxyListener() {
        @Override
        public void uploading(int bookid, long uploadbytes, long totalbytes) {
            onUploading(bookid, uploadbytes, totalbytes);
        }
        @Override
        public void startUpload(int bookid, long uploadbytes, long totalbytes) {
            onStartUpload(bookid, uploadbytes, totalbytes);
        }
        @Override
        public void finishUpload(int bookid, long uploadbytes, long totalbytes) {
            onFinishUpload(bookid, uploadbytes, totalbytes);
        }
        @Override
        public void errorUpload(int bookid, int error) {
            onErrorUpload(bookid, error);
        }
    };

    private void onUploading(int bookid, long uploadbytes, long totalbytes) {
        // Progress表示
        if (!binding.libraryDropboxListLayoutProgress.isShown()) {
            Book book = (Book) NativeMethod4Library.instance.getBookInformation(bookid, null);
            binding.libraryDropboxListExportingTitle.setText(book.getTitle());
            binding.libraryDropboxListLayoutProgress.setVisibility(View.VISIBLE);
        }

        // Progress更新
        binding.libraryDropboxListExportingProgress.setProgress((int) ((uploadbytes * 1000.0 / totalbytes) + 0.5));
        mCurrentUploadBookId = bookid;
    }

    /**
     * Unlike onUploading, this always sets the title and shows the panel, so a new book's title
     * replaces the previous one.
     */
    private void onStartUpload(int bookid, long uploadbytes, long totalbytes) {
        // Progress表示
        Book book = (Book) NativeMethod4Library.instance.getBookInformation(bookid, null);
        binding.libraryDropboxListExportingTitle.setText(book.getTitle());
        // Progress更新
        binding.libraryDropboxListExportingProgress.setProgress((int) ((uploadbytes * 1000.0 / totalbytes) + 0.5));
        binding.libraryDropboxListLayoutProgress.setVisibility(View.VISIBLE);
        mCurrentUploadBookId = bookid;
    }

    private void onFinishUpload(int bookid, long uploadbytes, long totalbytes) {
        // The bar is set to full, then reset to 0 after the panel is hidden, so the next upload
        // starts from an empty bar.
        binding.libraryDropboxListExportingProgress.setProgress(1000);

        // Progress非表示
        binding.libraryDropboxListLayoutProgress.setVisibility(View.GONE);
        binding.libraryDropboxListExportingProgress.setProgress(0);
        // 一覧更新
        updateExport();
    }

    // エラー発生時に呼び出し(メインUIスレッド上で呼び出すこと)
    private void onErrorUpload(int bookid, int error) {
        binding.libraryDropboxListExportingProgress.setProgress(0);
        binding.libraryDropboxListLayoutProgress.setVisibility(View.GONE);

        Book book = (Book) NativeMethod4Library.instance.getBookInformation(bookid, null);

        // Each listed code shows the book title plus one or two lines. -3 leaves out the generic
        // error line, -5 and -6 show only the generic line, and any other code shows nothing
        // beyond hiding the panel.
        switch (error) {
            case -4:
                showFloatingMessage(String.format("%s\n%s\n%s", book.getTitle(), getString(R.string.library_dropbox_upload_error), getString(R.string.library_dropbox_upload_error_server)));
                break;
            case -6:
            case -5:
                showFloatingMessage(String.format("%s\n%s", book.getTitle(), getString(R.string.library_dropbox_upload_error)));
                break;
            case -1:
                showFloatingMessage(String.format("%s\n%s\n%s", book.getTitle(), getString(R.string.library_dropbox_upload_error), getString(R.string.library_dropbox_upload_error_unlinked)));
                break;
            case -2:
                showFloatingMessage(String.format("%s\n%s\n%s", book.getTitle(), getString(R.string.library_dropbox_upload_error), getString(R.string.library_dropbox_upload_error_size)));
                break;
            case -3:
                showFloatingMessage(String.format("%s\n%s", book.getTitle(), getString(R.string.library_dropbox_upload_error_cancel)));
                break;
            case -7:
                showFloatingMessage(String.format("%s\n%s\n%s", book.getTitle(), getString(R.string.library_dropbox_upload_error), getString(R.string.library_dropbox_upload_error_nofile)));
                break;
            default:
                break;
        }
    }

    private void onRequestCancelUpload() {
        final DropboxUploaderProxy uploader = Application.getDropboxUploader();
        if (null != uploader) {
            // If no upload has reported yet, this passes -1.
            uploader.cancel(mCurrentUploadBookId);
        }
        // Reset after the request, so a second tap before new progress arrives passes -1.
        mCurrentUploadBookId = -1;
    }

    //================================================================================
    // 書籍リスト取得・絞込み
    //--------------------------------------------------------------------------------

    /**
     * バックアップ対象になる書籍リストを返却。
     * 1. 保有書籍であること
     * 2. ダウンロードが完了していること
     * 3. アップロードタスク未登録であること
     */
    private static List<Book> filterBooks(Book[] books) {

        // Always returns a new list. A null book array or a missing uploader gives an empty list,
        // and the screen then shows its empty label.
        List<Book> results = new ArrayList<>();

        if (null == books) {
            return results;
        }

        final DropboxUploaderProxy uploader = Application.getDropboxUploader();
        if (null == uploader) {
            return results;
        }

        for (Book book : books) {
            // A book must be fully downloaded, not already queued with the uploader, and of the
            // own-purchase type. Failing any one test leaves it out.
            if ((book.getDownloadStatus() == MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue())
                    && !uploader.hasTask(book.getBookId())
                    && (book.getPurchaseDevice() == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN.getValue())) {
                results.add(book);
            }
        }
        return results;
    }

    //================================================================================
    // Taskクラス
    //--------------------------------------------------------------------------------

    // アップロード実行前に必要な事前処理をバックグラウンドで行う
    private static class PrepareTask extends AsyncTaskCompat<Void, Void, Void> {
        public interface PrepareUploadListener {
            void onPrepareCompleted();
        }

        private PrepareUploadListener listner;

        PrepareTask() {
            super(AsyncTaskCompat.ExecutorType.General);
        }

        @Override
        protected Void doInBackground(Void... params) {
            final DropboxUploaderProxy uploader = Application.getDropboxUploader();
            if (null != uploader) {
                // With no uploader nothing is prepared, but onPostExecute still calls the
                // listener, and every later readiness check then returns false.
                uploader.prepareUploader();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (null != listner) listner.onPrepareCompleted();
        }

        public void setListner(PrepareUploadListener listner) {
            this.listner = listner;
        }
    }

    // ReadyStateの取得をバックグラウンドで行う
    private static class RequestTask extends AsyncTaskCompat<Long, Void, Boolean> {

        public interface RequestUploadListener {
            void onRequestCompleted(boolean isRequest);
        }

        private RequestUploadListener listner;

        RequestTask() {
            super(AsyncTaskCompat.ExecutorType.General);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            final DropboxUploaderProxy uploader = Application.getDropboxUploader();
            if (null != uploader) {
                // params[0] is the delay in milliseconds passed by requestUpload. A value of 0
                // skips the wait.
                if (params[0] > 0) {
                    try {
                        // An interrupt ends the wait early, and the readiness check still runs.
                        Thread.sleep(params[0]);
                    } catch (InterruptedException e) {
                        // 待機の中断は無視する
                    }
                }
                if (uploader.isReady()) {
                    return true;
                }
            }
            // A missing uploader and an uploader that is not ready yet both return false, and
            // requestUpload treats them the same way.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isRequest) {
            super.onPostExecute(isRequest);
            if (null != listner) listner.onRequestCompleted(isRequest);
        }

        public void setListner(RequestUploadListener listner) {
            this.listner = listner;
        }
    }

}
