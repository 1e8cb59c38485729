package jp.co.sydatra.base.ebook.view.library;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.leinardi.android.speeddial.SpeedDialView;
import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.BitmapUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.ThumbnailUtil;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.widget.ListPopupPanel;

/**
 * 本棚の本を表示するFragmentの基底クラスです.
 */
public abstract class LibraryBaseShelfFragment extends Fragment {

    /**
     * 本棚の選択状態 Event.
     */
    public static final class LibraryShelfSelectionEvent {

        public final int selectedCount;

        /**
         * 本棚の選択状態 Event を作成.
         *
         * @param selectedCount 選択されている数
         */
        public LibraryShelfSelectionEvent(int selectedCount) {
            this.selectedCount = selectedCount;
        }
    }

    public static final class LibraryBookSelectionEvent {

        public final int selectedCount;

        /**
         * ライブラリ本表示の本選択状態 Event を作成.
         *
         * @param selectedCount 選択されている本の数
         */
        public LibraryBookSelectionEvent(int selectedCount) {
            this.selectedCount = selectedCount;
        }
    }


    /**
     * 編集操作のコールバック.
     */
    protected EditCallback mEditCallback = null;

    /**
     * 編集操作のコールバックインターフェースです.
     */
    protected interface EditCallback {

        /**
         * 本の編集モード開始時に呼び出されます.
         */
        void onBookEditModeStart();

        /**
         * 本棚の編集モード開始時に呼び出されます.
         */
        void onShelfEditModeStart();

        /**
         * 本棚編集終了時に呼び出されます.
         */
        void onEditModeEnd();

        /**
         * 選択解除時に呼び出されます.
         */
        void onClearSelection();

        /**
         * 本を本棚から削除したときに呼び出されます.
         */
        void onSelectedBooksDeleted(List<BookWrapper> deletedBooks);

        /**
         * 本棚内に本を移動したときに呼び出されます.
         */
        void onSelectedBooksMoved(List<BookWrapper> movedBooks, int targetShelfId, int order);

        /**
         * 本の表示設定を変更したときに呼び出されます.
         */
        void onSelectedBooksSetDisplayMode(List<BookWrapper> targetBooks, boolean shouldDisplay);

        /**
         * 本データの修正を行ったときに呼び出されます.
         */
        void onBookProfileEdited(BookWrapper editedBook);

        void onShelfRegistered(final ShelfWrapper shelf, int nonNullBookCount);

        void onShelfCreatedFromSelectedBooks();

        void onSelectedShelvesMoved(List<ShelfWrapper> moveShelves, int order);

        void onSelectedShelvesSortBooks(List<ShelfWrapper> sortShelves);

        void onShelfNameChanged(ShelfWrapper shelf, String editedName);

        void onSelectedShelvesDeleted(List<ShelfWrapper> deleteShelves);
    }

    /**
     * 本棚に対応する本情報.
     */
    protected BookShelfWrapper mBookShelf = null;

    /**
     * 編集終了時に本棚の同期を行うかのフラグ
     */
    private static boolean mIsSyncBookShelfLater;

    /**
     * 表紙テンプレート画像
     */
    public static Bitmap sTemplateCoverImage;

    /**
     * ダウンロード待ちを表す画像
     */
    protected Bitmap mDownloadWaitingImage;

    /**
     * 新着の帯画像
     */
    protected Bitmap mNewArrivalRibbonImage;

    /**
     * 有効期限残り画像
     */
    protected Bitmap mExistsLimitRibbonImage;

    /**
     * 有効期限が近いことを警告する画像
     */
    protected Bitmap mNotifyLimitRibbonImage;

    /**
     * 有効期限切れを表す画像
     */
    protected Bitmap mOverLimitRibbonImage;

    /**
     * 予約の帯画像
     */
    protected Bitmap mReserveRibbonImage;

    /**
     * チェックボックスの画像（OFF/ON）
     */
    protected Bitmap[] mCheckmarkImages;


    /**
     * 本棚用ポップアップウィンドウ.
     */
    protected ListPopupPanel mPopup = null;


    /**
     * 現在表示中のFragmentの本棚を返します.
     *
     * @return 本棚の場合のみ本棚のインスタンスを、それ以外の場合は null です。
     */
    private BookShelfWrapper getCurrentBookShelf() {
        // This looks at whatever fragment currently occupies the main frame, which may be a
        // different instance. It returns null if that fragment is not a shelf fragment.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_main_frame);
        if (fragment instanceof LibraryBaseShelfFragment) {
            LibraryBaseShelfFragment shelfFragment = (LibraryBaseShelfFragment) fragment;
            return shelfFragment.getBookShelf();
        } else {
            return null;
        }
    }


    /**
     * 表紙サイズに合わせて共通画像を再作成します.
     */
    protected void reloadCommonImages(float coverSize) {
        // 表紙テンプレート画像を作成
        if (sTemplateCoverImage == null) {
            // The template is static and created once. All fragments share it, and it is not
            // resized when coverSize changes.
            sTemplateCoverImage = new ThumbnailUtil().createTemplateThumbnail("BOOK", null);
        }

        // ダウンロード待ち画像
        int newSize = Math.round(coverSize * 0.5f);
        // A bitmap is rebuilt only when its height differs from the rounded target. For a
        // coverSize of 150, the waiting image is 75 px and the ribbons and checkmarks are 38 px,
        // since 37.5 rounds up.
        if (mDownloadWaitingImage == null || mDownloadWaitingImage.getHeight() != newSize) {
            mDownloadWaitingImage = BitmapUtil.createScaledBitmap(R.drawable.status_waiting2, newSize);
        }

        // 各種扱いの画像
        newSize = Math.round(coverSize * 0.25f);
        // 新着
        if (mNewArrivalRibbonImage == null || mNewArrivalRibbonImage.getHeight() != newSize) {
            mNewArrivalRibbonImage = BitmapUtil.createScaledBitmap(R.drawable.obi_blue, newSize);
        }
        // 貸出中の本の有効期限
        if (mExistsLimitRibbonImage == null || mExistsLimitRibbonImage.getHeight() != newSize) {
            mExistsLimitRibbonImage = BitmapUtil.createScaledBitmap(R.drawable.obi_green, newSize);
        }
        // 有効期限が近い
        if (mNotifyLimitRibbonImage == null || mNotifyLimitRibbonImage.getHeight() != newSize) {
            mNotifyLimitRibbonImage = BitmapUtil.createScaledBitmap(R.drawable.obi_yellow, newSize);
        }
        // 貸出中の本の有効期限切れ
        if (mOverLimitRibbonImage == null || mOverLimitRibbonImage.getHeight() != newSize) {
            mOverLimitRibbonImage = BitmapUtil.createScaledBitmap(R.drawable.obi_red, newSize);
        }
        // 予約済み冊子
        if (mReserveRibbonImage == null || mReserveRibbonImage.getHeight() != newSize) {
            mReserveRibbonImage = BitmapUtil.createScaledBitmap(R.drawable.reserve_obi, newSize);
        }

        // 選択を示す画像
        newSize = Math.round(coverSize * 0.25f);
        // Only the first image is checked, because both checkmarks are always rebuilt together at
        // the same size.
        if (mCheckmarkImages == null || mCheckmarkImages[0].getHeight() != newSize) {
            mCheckmarkImages = new Bitmap[2];
            mCheckmarkImages[0] = BitmapUtil.createScaledBitmap(R.drawable.checkmark_off, newSize);
            mCheckmarkImages[1] = BitmapUtil.createScaledBitmap(R.drawable.checkmark_on, newSize);
        }
    }


    /**
     * 編集モードを開始.
     */
    protected void startBookEditMode(boolean force) {
        // Without a bound shelf, this does nothing, and no event or callback is sent.
        if (mBookShelf == null) {
            return;
        }

        // Without force, a request made while either edit mode is active is ignored, so switching
        // directly between book and shelf editing needs force.
        if (!force && (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode)) {
            return;
        }

        // The two modes are mutually exclusive, and the selection is cleared so items picked in
        // the previous mode do not carry over.
        mBookShelf.isBookEditMode = true;
        mBookShelf.isShelfEditMode = false;
        mBookShelf.clearSelection();

        // トップバーを編集モードに
        Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_EDIT, true));

        // 編集中はsyncサービスを一時停止する
        if (getLibraryActivity().isTutorialShowing() == false) {
            // This is reached only when the tutorial is not showing. Shelf edit mode cancels sync
            // without this check.
            Application.getSyncService().cancel();
        }

        if (mEditCallback != null) {
            mEditCallback.onBookEditModeStart();
        }
    }

    /**
     * 編集モードを開始.
     */
    protected void startShelfEditMode(boolean force) {
        if (mBookShelf == null) {
            return;
        }

        if (!force && (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode)) {
            return;
        }

        mBookShelf.isBookEditMode = false;
        mBookShelf.isShelfEditMode = true;
        mBookShelf.clearSelection();

        // トップバーを編集モードに
        Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_EDIT, true));

        // 編集中はsyncサービスを一時停止する
        Application.getSyncService().cancel();

        if (mEditCallback != null) {
            mEditCallback.onShelfEditModeStart();
        }
    }

    /**
     * 編集モードを解除します.
     */
    public void endEditMode() {
        if (mBookShelf == null) {
            return;
        }

        // The flag is static, so a deferred sync requested by any shelf fragment runs when
        // whichever instance next ends edit mode. Sync is queued before the flag is reset, and the
        // flag stays set if mBookShelf is null.
        if (mIsSyncBookShelfLater) {
            syncBookShelf();
            mIsSyncBookShelfLater = false;
        }
        
        mBookShelf.isBookEditMode = false;
        mBookShelf.isShelfEditMode = false;
        mBookShelf.clearSelection();

        // トップバーを通常モード状態に
        Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_MAIN, false));

        // The popup is nulled after dismissal so later checks treat it as closed.
        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }

        // The activity can be null while the fragment is detached. In that case, only the speed
        // dial step is skipped.
        if (getActivity() != null) {
            SpeedDialView dialView = getActivity().findViewById(R.id.library_speed_dial_menu);
            if (dialView != null) {
                dialView.close();
                dialView.hide();
            }
        }

        // The callback runs last, after the mode flags, the selection and the top bar have been
        // reset.
        if (mEditCallback != null) {
            mEditCallback.onEditModeEnd();
        }
    }

    /** 本棚の同期を行います. */
    public static void syncBookShelf() {
        // This is static so it can be called without a fragment instance. It queues task 3 on the
        // shared sync service.
        Application.getSyncService().putTask(3);
    }

    /**
     * 選択をすべて解除します.
     */
    public void clearAllSelection() {
        if (mBookShelf == null) {
            return;
        }

        mBookShelf.clearSelection();

        // 選択数の変更を通知
        Bus.getInstance().post(new LibraryBookSelectionEvent(0));
        // Both counts are reset because clearSelection drops both the selected books and the
        // selected shelves.
        Bus.getInstance().post(new LibraryShelfSelectionEvent(0));

        if (mEditCallback != null) {
            mEditCallback.onClearSelection();
        }
    }

    protected boolean hasDownloadUrl(BookWrapper book) {
        // Only own books that are not Dropbox books lack a download URL.
        if (book.isOwnBook() && !book.isDropboxBook()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 選択中の本のサムネイルを再作成・再ダウンロードします
     */
    protected void redownloadThumbnail(List<BookWrapper> targetBooks) {
        final ArrayList<Integer> redownloadList = new ArrayList<>();
        final ArrayList<BookWrapper> existList = new ArrayList<>();
        // Own books that are already downloaded get their cover rebuilt locally from the book
        // file. Every other selected book is queued for redownload by ID.
        for (BookWrapper book: mBookShelf.getSelectedBooks()) {
            if (book.isOwnBook() && book.isDownloaded()) {
                existList.add(book);
            } else {
                redownloadList.add(book.getBook().getBookId());
            }
        }

        if (existList.size() > 0) {
            new AsyncTaskCompat<Void, BookWrapper, Boolean>(AsyncTaskCompat.ExecutorType.UserInterface) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    for (BookWrapper profile: existList) {
                        String[] path = (String[]) NativeMethod4Viewer.instance.getFilePath(profile.getBook().getBookId(), false, null);
                        // Books with no file path are skipped and are not reloaded.
                        if (path != null && path.length > 0) {
                            ThumbnailUtil.saveCoverThumbnail(profile.getBook().getBookId(), path[0]);
                            // Progress is delivered on the UI thread, where each rebuilt book is
                            // asked to reload its cover.
                            this.publishProgress(profile);
                        }
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(BookWrapper... values) {
                    for (BookWrapper profile: values) {
                        profile.requestReload(null);
                    }
                }
            }.executeParallel();
        }

        final HBDownloadManager dlManager = new HBDownloadManager();
        if (dlManager.requestRedownloadThumbnail(redownloadList)) {
            Toast.makeText(getActivity(), R.string.library_download_rethumbnail, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.library_download_rethumbnail_error, Toast.LENGTH_SHORT).show();
        }
        // Edit mode ends right after the requests are issued, without waiting for the local
        // rebuild to finish.
        endEditMode();
    }

    protected void openStore(BookWrapper book) {
        final Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("titleId", book.getBook().getBookId());
        intent.putExtra("author", book.getBook().getBookId());
        startActivity(intent);
    }


    public void createEditMenu() {
        // If neither edit mode is active, no menu is built.
        if (mBookShelf.isBookEditMode) {
            createEditMenu(0);
        } else if (mBookShelf.isShelfEditMode) {
            createEditMenu(1);
        }
    }
}
