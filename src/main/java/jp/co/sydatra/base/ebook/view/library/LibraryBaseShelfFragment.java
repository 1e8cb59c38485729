package jp.co.sydatra.base.ebook.view.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.File;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookPosition;
import jp.co.sydatra.base.ebook.license.LimitationUtil;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.ProgressiveDownloadThresholdCalculator;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.widget.ListPopupPanel;

import org.greenrobot.eventbus.Subscribe;

/**
 * Base for library shelf screens. It holds the shown bookshelf and handles opening, downloading
 * and navigating to books, secret-shelf locking and FAB visibility.
 */
public abstract class LibraryBaseShelfFragment extends Fragment {
    /**
     * Called when a bookshelf reload finishes. params may be null.
     */
    public static abstract interface ReloadCallback {
        abstract void onReloadCompleted(LibraryBaseShelfFragment sender, BookShelfWrapper params);
    }

    /**
     * Notified of edit-mode changes and of the edits made to selected books and shelves.
     */
    protected static abstract interface EditCallback {
        void onBookEditModeStart();

        void onBookProfileEdited(BookWrapper book);

        void onClearSelection();

        void onEditModeEnd();

        void onSelectedBooksDeleted(List<BookWrapper> books);

        void onSelectedBooksMoved(List<BookWrapper> books, int shelfIndex, int position);

        void onSelectedBooksSetDisplayMode(List<BookWrapper> books, boolean displayMode);

        void onSelectedShelvesDeleted(List<ShelfWrapper> shelves);

        void onSelectedShelvesMoved(List<ShelfWrapper> shelves, int position);

        void onSelectedShelvesSortBooks(List<ShelfWrapper> shelves);

        void onShelfCreatedFromSelectedBooks();

        void onShelfEditModeStart();

        void onShelfNameChanged(ShelfWrapper shelf, String name);

        void onShelfRegistered(ShelfWrapper shelf, int position);
    }

    /**
     * Posted on the bus whenever a bookshelf becomes the one shown while the fragment is resumed.
     */
    public static final class BookShelfOpenedEvent {
        public final BookShelfWrapper bookShelf;

        public BookShelfOpenedEvent(BookShelfWrapper bookShelf) {
            this.bookShelf = bookShelf;
        }
    }

    public static final String ARG_KEY_TO_SELECTOR = "toSelector";
    /**
     * ARGB value with alpha 0xff, so fully opaque.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0xffc4c4c4;

    public static boolean RATEING_IN_LIBRARY = true;


    public static Bitmap sTemplateCoverImage;
    public static final String TEMPLATE_BOOK_TITLE = "BOOK";

    public static String mMessageBlack = "messageBlack";
    public static String mMessageRed = "messageRed";
    public static int mPreorderFlag = 0;
    private static int mOwnFlag = 0;
    private static boolean mIsSyncBookShelfLater = false;
    private static boolean isFoundOwnBook = false;

    private AlertDialog moveMenuDialog;
    private AlertDialog authorMoveMenuDialog;
    private AlertDialog seriesMoveMenuDialog;
    private AlertDialog selectBookShelfLocationDialog;
    private AlertDialog selectBookShelfDialog;
    private AlertDialog selectShelfDialog;
    private AlertDialog selectAuthorDialog;

    protected EditCallback mEditCallback = null;

    protected BookShelfWrapper mBookShelf = null;

    protected LibraryBookShelf mBookShelfView = null;
    protected ListPopupPanel mPopup = null;

    protected Bitmap[] mCheckmarkImages;
    protected Bitmap mNewArrivalRibbonImage;
    protected Bitmap mExistsLimitRibbonImage;
    protected Bitmap mOverLimitRibbonImage;
    protected Bitmap mNotifyLimitRibbonImage;
    protected Bitmap mReserveRibbonImage;

    protected Bitmap mDownloadWaitingImage;
    protected ProgressiveDownloadThresholdCalculator mProgressiveThresholdCalculator;

    protected float mDensity = 1.0f;
    protected float mScaledDensity = 1.0f;

    public void reloadDatabase() {
        // Sorted shelves leave edit mode before reloading.
        if (mBookShelf != null && mBookShelf.isBookShelfSort()) {
            endEditMode();
        }
        reloadDatabase(new ReloadCallback() {
            @Override
            public void onReloadCompleted(LibraryBaseShelfFragment sender, BookShelfWrapper params) {
                // An empty smart shelf shows a not-found toast after reloading.
                if (params != null && params.isSmartBookShelf() && params.getBookShelf().getBookCount() == 0) {
                    Toast.makeText(getActivity(), R.string.library_error_notfound, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void stopScroll() {
        if (mBookShelfView != null) {
            mBookShelfView.stopScroll();
        }
    }

    public void setFabsVisibility(boolean isVisible) {
        FloatingActionButton fabLibraryMain = (FloatingActionButton) this.getActivity().findViewById(R.id.library_fab_main);
        FloatingActionButton fabLibrarySub = (FloatingActionButton) this.getActivity().findViewById(R.id.library_fab_sub);
        SpeedDialView bottomsheet_speed_dial_menu = (SpeedDialView) this.getLibraryActivity().findViewById(R.id.bottomsheet_speed_dial_menu);
        boolean isStoreStopped = PropertyUtil.isStoreStopped();
        if (isVisible) {
            // With no external store URL, both buttons are shown only for account types below 1,
            // and the main button only when the store is not stopped.
            if(NetConfig.externalStoreUrl == null || NetConfig.externalStoreUrl.length() == 0) {
                if(PropertyUtil.getMemberAccountType() < 1) {
                    fabLibrarySub.hide();
                    fabLibrarySub.show();
                    if(!isStoreStopped) {
                        fabLibraryMain.hide();
                        fabLibraryMain.show();
                    }
                }
            }
            else {
                // With an external store URL, the main button is always shown. The sub button is
                // shown unless the account type is 1 or the store is stopped.
                fabLibraryMain.show();
                if(PropertyUtil.getMemberAccountType() != 1 && !isStoreStopped)  {
                    fabLibrarySub.hide();
                    fabLibrarySub.show();
                }
            }
            View bottomsheet = getActivity().findViewById(R.id.bottomsheet);
            // While the bottom sheet is expanded, the speed dial menu is left as it is.
            if (bottomsheet != null && (BottomSheetBehavior.from(bottomsheet).getState() == BottomSheetBehavior.STATE_EXPANDED)) {
                return;
            }
            bottomsheet_speed_dial_menu.hide();
        } else {
            fabLibraryMain.hide();
            fabLibrarySub.hide();
            bottomsheet_speed_dial_menu.hide();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so bus events reach this fragment even while it is
        // paused or stopped.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDensity = DisplayUtil.getAdjustedDensity();
        mScaledDensity = DisplayUtil.getAdjustedScaledDensity();

        // Remembers the shown shelf id and whether it is smart, and switches to the main top bar.
        if (mBookShelf != null) {
            Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_MAIN, true));
            PropertyUtil.setLibraryLastOpenedBookShelf(mBookShelf.getBookShelfId());
            PropertyUtil.setLibraryLastBookShelfSmart(mBookShelf.isSmartBookShelf());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBookShelf != null) {
            Bus.getInstance().post(new BookShelfOpenedEvent(mBookShelf));
        }
        // Runs when the secret lock flag is set, the library lock is in use and the library is not
        // yet locked. A smart shelf or a locked shelf is left for the default shelf first.
        if (PropertyUtil.getSecretLockFlag() && PropertyUtil.isLibraryLockUsed() && !SecretBookShelfUtil.getLibraryIsLocked()) {

            if (mBookShelf.isSmartBookShelf() || mBookShelf.getBookShelf().isLockFlag()) {
                Bus.getInstance().post(new LibraryLeftMenuFragment.OpenDefaultBookShelfRequest());
            }

            // Locking is skipped while a sync runs. The lock flag is cleared only when locking
            // happens, so the check repeats on the next resume.
            if (!Application.getApplication().isSyncExecuting()) {
                SecretBookShelfUtil.setLibraryIsLocked(true);
                Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(true));
                Toast.makeText(getContext(), R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
                PropertyUtil.setSecretLockFlag(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Edit mode never survives a pause.
        endEditMode();
    }

    /**
     * Back is consumed only to leave book or shelf edit mode.
     */
    public boolean onBackPressed() {
        if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
            endEditMode();
            return true;
        }
        return false;
    }

    @Subscribe
    public void onSecretLibraryLockedEvent(LibraryActivity.SecretLibraryLockedEvent event) {
        // Ignored when no shelf is set or the secret bookshelf feature is off.
        if (mBookShelf == null || !HyBookDefine.SECRET_BOOKSHELF) {
            return;
        }

        // When the library locks while a locked shelf is shown, the default shelf is requested and
        // the flag to open it is set. Any other event reloads and clears that flag.
        if (event.isLocked && mBookShelf.getBookShelf().isLockFlag()) {
            Bus.getInstance().post(new LibraryLeftMenuFragment.OpenDefaultBookShelfRequest());
            if (mBookShelf.getBookShelf().isLockFlag()) {
                PropertyUtil.setOpenDefaultBookShelfFlag(true);
            }
        } else {
            reloadDatabase();
            PropertyUtil.setOpenDefaultBookShelfFlag(false);
        }
    }

    public void setBookShelf(BookShelfWrapper bookShelf) {
        setBookShelf(bookShelf, null);
    }

    public void setBookShelf(BookShelfWrapper bookShelf, ReloadCallback callback) {
        mBookShelf = bookShelf;
        reloadDatabase(callback);
        // The opened event is posted here only while resumed. Otherwise onResume posts it, so it
        // fires once the fragment is visible.
        if (isResumed() && mBookShelf != null) {
            Bus.getInstance().post(new BookShelfOpenedEvent(mBookShelf));
        }
    }

    public void navigateToBook(final Book book) {
        if (mBookShelf == null || getActivity() == null) return;

        // Edit mode and any item detail are closed before the book lookup starts.
        endEditMode();
        closeItemDetail();

        if (mBookShelf.isBookShelfSort()) {
            BookPosition bookPosition =
                    (BookPosition) NativeMethod4Library.instance.getSortBookPosition(book.getBookId(), mBookShelf.getBookShelfId(), mBookShelf.getSortSectionType(), null);

            int shelfIndex = bookPosition.getShelfIndex();

            // Shelf indexes from the sort lookup are treated as 1-based: with 3 shelves, a
            // shelfIndex of 3 passes this check and selects get(2), the last shelf.
            if (mBookShelf.getShelves().size() >= shelfIndex) {
                final ShelfWrapper shelf = mBookShelf.getShelves().get(shelfIndex - 1);
                shelf.requestGetBooks(new DatabaseMethodCallback<Object>() {
                    @Override
                    public void onMethodDone(Object resultObject, EventObject event) {
                        // Books are matched by book id after the shelf's books have loaded, and
                        // navigation runs once for every book on the shelf with that id.
                        for (int i = 0; i < shelf.getBooks().size(); i++) {
                            BookWrapper bookWrapper = shelf.getBooks().get(i);
                            if (bookWrapper.getBook().getBookId() == book.getBookId()) {
                                navigateToBook(shelf, bookWrapper);
                            }
                        }
                    }
                });
            }
        } else {
            for (int i = 0; i < mBookShelf.getShelves().size(); i++) {
                final ShelfWrapper shelf = mBookShelf.getShelves().get(i);

                // Without sorting, the target shelf is found by the book's own shelf id, not by
                // position.
                if (shelf.getShelf().getShelfId() == book.getShelfId()) {
                    shelf.requestGetBooks(new DatabaseMethodCallback<Object>() {
                        @Override
                        public void onMethodDone(Object resultObject, EventObject event) {
                            for (int i = 0; i < shelf.getBooks().size(); i++) {
                                BookWrapper bookWrapper = shelf.getBooks().get(i);
                                if (bookWrapper.getBook().getBookId() == book.getBookId()) {
                                    navigateToBook(shelf, bookWrapper);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    protected void openBook(BookWrapper book) {
        this.openBook(book, false);
    }

    protected void openBook(BookWrapper book, boolean fromFirst) {
        this.openBook(book, fromFirst, false);
    }

    protected void openBook(final BookWrapper book, final boolean fromFirst, final boolean progressive) {
        // A book that is not downloaded can only be opened in progressive mode. Otherwise the call
        // returns without any feedback.
        if (!progressive && !book.isDownloaded()) return;

        // The reading-limit check runs off the UI thread. The viewer or the limit dialog is shown
        // only from onPostExecute.
        new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.UserInterface) {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = true;

                // 読了期限チェック
                if (book.getBook().getReadingLimit() > 0 && HyBookDefine.CONTENT_LIMITDATE) {
                    result = !LimitationUtil.isReadingLimitOver(book.getBook().getBookId());
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    //***** 読了期限内の場合は、Viewerを起動する。 *****//
                    Intent intent = new Intent(getActivity().getApplicationContext(), ViewerActivity.class);
                    intent.putExtra("fromFirst", fromFirst);
                    intent.putExtra("bookId", book.getBook().getBookId());
                    intent.putExtra("progressive", progressive);

                    // 蔵書の場合は、自前では開かない
                    String[] filePath = (String[]) NativeMethod4Viewer.instance.getFilePath(book.getBook().getBookId(), false, null);
                    // When no file path comes back, nothing happens: no viewer starts and no
                    // message is shown.
                    if (filePath != null && filePath.length > 0) {
                        File file = new File(filePath[0]);
                        // An own book whose file lies outside the contents directory is not
                        // opened. Instead a dialog is shown, and confirming it posts an update
                        // request for that book.
                        if (book.isOwnBook() && !file.getAbsolutePath().contains(DirectoryUtil.getContentsDir().getAbsolutePath())) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("messageId", R.string.library_error_notfound_ownbook);
                            BaseDialogFragment dialogFragment = new BaseDialogFragment();
                            dialogFragment.show(getFragmentManager(), 1001, bundle, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment sender, int dialogId) {
                                    Bus.getInstance().post(new LibraryActivity.OwnBookUpdateRequest(book));
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment sender) {
                                }
                            });
                        } else {
                            // The auto-started viewer count is reset and the activity is marked
                            // ready to hand off before the viewer starts. Its result comes back to
                            // the activity with request code 10.
                            PropertyUtil.setAutoStartedViewerCount(0);

                            getLibraryActivity().setReadyToOtherActivity(true);
                            intent.setData(Uri.fromFile(file));
                            getActivity().startActivityForResult(intent, 10);
                        }
                    }
                } else {
                    //***** 読了期限切れの場合 *****//
                    Bundle bundle = new Bundle();
                    bundle.putInt("titleId", R.string.library_reading_limit);
                    bundle.putInt("messageId", R.string.library_error_reading_limit_over);
                    BaseDialogFragment dialogFragment = new BaseDialogFragment();
                    dialogFragment.show(getFragmentManager(), 1000, bundle, null);
                }
            }
        }.executeParallel();
    }

    protected void downloadBook(final BookWrapper book) {
        if (book.isDownloaded()) return;

        // Asking to download a book that is already downloading cancels it instead, as a toggle,
        // and shows the cancel toast.
        if (book.isDownloading()) {
            cancelDownloadBook(book, false);
            return;
        }
        // A book that is neither preinstalled nor has a download URL is ignored silently.
        if (!book.isPreinstalledBook() && !hasDownloadUrl(book)) {
            return;
        }

        new AsyncTaskCompat<Void, Void, BookWrapper.DownloadableResult>(AsyncTaskCompat.ExecutorType.UserInterface) {
            @Override
            protected BookWrapper.DownloadableResult doInBackground(Void... params) {
                return book.checkDownloadable();
            }

            @Override
            protected void onPostExecute(BookWrapper.DownloadableResult result) {
                switch (result) {
                    case LIMIT_OVER:
                        Bundle bundle = new Bundle();
                        bundle.putInt("titleId", R.string.library_redownload_limit);
                        bundle.putInt("messageId", R.string.library_error_download_limit_over);
                        BaseDialogFragment dialogFragment = new BaseDialogFragment();
                        dialogFragment.show(getFragmentManager(), 1000, bundle, null);
                        break;
                    case PREIN_FAILED:
                        Toast.makeText(getActivity(), R.string.download_error_prein, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        HBDownloadManager dm = new HBDownloadManager();
                        int bookId = book.getBook().getBookId();
                        BookAttribute attribute = (BookAttribute) NativeMethod4Common.instance.getBookAttribute(bookId, null);

                        if (book.isPreinstalledBook()) {
                            // プレインストールブックの場合には、ダウンロードを行わない。
                            PreinContentUtil preinContentUtil = new PreinContentUtil(null);
                            if (preinContentUtil.isPreinContents(bookId)) {
                                if (preinContentUtil.reinstallPreinContentsFile(bookId)) {
                                    Toast.makeText(getActivity(), R.string.library_download_start_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The status is set to waiting whether or not the preinstalled content
                            // was reinstalled. Only the toast depends on the result.
                            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT);
                        } else if (attribute != null && attribute.getDownloadUrlArray().length > 0) {

                            // A Dropbox book with no Dropbox login returns here, so its download
                            // status stays unchanged.
                            if (book.isDropboxBook() && !Application.getApplication().isDropboxLogin()) {
                                LibraryActivity activity = (LibraryActivity) getActivity();
                                activity.showRelinkDropboxDialog(R.string.library_dropbox_error_unlinked);
                                return;
                            }

                            if (dm.requestDownloadContent(attribute.getDownloadUrlArray(), bookId, attribute.getFormat(), attribute.isEncryptFlag(), false)) {
                                Toast.makeText(getActivity(), R.string.library_download_start_message, Toast.LENGTH_SHORT).show();
                            }
                            // The status becomes waiting even when requestDownloadContent returns
                            // false. Only the toast depends on the result.
                            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT);

                        } else {
                            // Reached when the book is not preinstalled and the attribute is null
                            // or lists no download URLs.
                            Toast.makeText(getActivity(), R.string.library_download_unable_nofile, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }.executeParallel();
    }

    /**
     * isStop marks the download as stopped without a toast. Otherwise it is marked cancelled and
     * the user is told.
     */
    protected void cancelDownloadBook(BookWrapper bookWrapper, boolean isStop) {
        Application.getDownloader().cancel(bookWrapper.getBook().getBookId());
        if (isStop)
            bookWrapper.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_STOP);
        else {
            bookWrapper.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL);
            Toast.makeText(getActivity(), R.string.library_download_cancel_message, Toast.LENGTH_SHORT).show();
        }
    }
}
