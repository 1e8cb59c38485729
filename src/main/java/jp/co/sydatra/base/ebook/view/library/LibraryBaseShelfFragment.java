/*
 * Abstract fragment that holds one bookshelf (mBookShelf) and switches it between normal,
 * book-edit and shelf-edit modes. It turns speed-dial and dialog choices into moves, deletions,
 * downloads, renames and new shelves or bookshelves. Subclasses draw the shelf and reload its data
 * through the abstract methods at the end; this class calls reloadDatabase after most changes and
 * reports through the optional EditCallback and event-bus posts. A change to the shelf layout
 * syncs at once outside edit mode, otherwise it sets the static mIsSyncBookShelfLater flag, which
 * endEditMode consumes. Book moves run through chains of AlertDialogs kept in fields, so
 * dismissDialogs can close the whole chain after the final choice.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.SyncBookInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BmsBookshelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BmsShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookPosition;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;
import jp.co.sydatra.base.ebook.license.LimitationUtil;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.library.SyncService;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.store.PurchaseService;
import jp.co.sydatra.base.ebook.net.store.PurchaseServiceListener;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.BitmapUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.ProgressiveDownloadThresholdCalculator;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.util.ThumbnailUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.RatingDialogFragment;
import jp.co.sydatra.base.ebook.view.TweetActivity;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookDetail;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.widget.ListPopupPanel;
import jp.co.sydatra.base.ebook.download.DownloadTask;

import org.greenrobot.eventbus.Subscribe;

/**
 * Subclasses implement the abstract methods declared near the end. This class relies on
 * reloadDatabase(ReloadCallback) after data changes, on closeItemDetail before menus or
 * navigation, and on navigateToBook(shelf, book) once a target book has been loaded.
 */
public abstract class LibraryBaseShelfFragment extends Fragment {
    /**
     * Passed to the subclass's reloadDatabase(ReloadCallback), which reports the reloaded
     * bookshelf through onReloadCompleted; the listener in reloadDatabase() below checks params
     * for null before using it.
     */
    public static abstract interface ReloadCallback {
        abstract void onReloadCompleted(LibraryBaseShelfFragment sender, BookShelfWrapper params);
    }

    /**
     * Optional observer of edit actions, held in mEditCallback. Each call site in this class
     * checks it for null first, so leaving it unset only drops the notifications and does not
     * change what the edits themselves do to the data.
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
     * Posted on the bus from onResume and from setBookShelf while resumed, so subscribers learn
     * which bookshelf this fragment is showing.
     */
    public static final class BookShelfOpenedEvent {
        public final BookShelfWrapper bookShelf;

        public BookShelfOpenedEvent(BookShelfWrapper bookShelf) {
            this.bookShelf = bookShelf;
        }
    }

    public static final String ARG_KEY_TO_SELECTOR = "toSelector";
    private static final int DEFAULT_BACKGROUND_COLOR = 0xffc4c4c4;

    public static boolean RATEING_IN_LIBRARY = true;


    /**
     * 表紙テンプレート画像
     */
    public static Bitmap sTemplateCoverImage;
    public static final String TEMPLATE_BOOK_TITLE = "BOOK";

    /**
     * Bundle keys, not message text: the reservation deletion dialogs put their black body text
     * under the key held in mMessageBlack and the red warning under the key in mMessageRed before
     * handing the bundle to LibraryDialogFragment.
     */
    public static String mMessageBlack = "messageBlack";
    public static String mMessageRed = "messageRed";
    /**
     * Static counter, not a boolean. showDeleteBooksDialog counts reserved books into it and
     * BookshelfEditDiscard counts selected shelves holding reserved books; a nonzero value selects
     * the reservation dialog. It goes back to 0 when the shelf edit menu is built, at the start of
     * showDeleteBooksDialog and in showDeletePreorderBooksDialogRed.
     */
    public static int mPreorderFlag = 0;
    /**
     * Counts own non-Dropbox books removed from the selection during a file-only deletion; when it
     * equals the selection size, nothing is left whose file could be deleted.
     */
    private static int mOwnFlag = 0;
    /**
     * 編集終了時に本棚の同期を行うかのフラグ
     */
    private static boolean mIsSyncBookShelfLater = false;
    /**
     * Static scratch flag written only by the shelf-settings dialog handler, which resets it to
     * false before scanning the selected shelves, so an earlier value never leaks into the next
     * scan.
     */
    private static boolean isFoundOwnBook = false;

    /**
     * The open steps of the move and create dialog chains, kept so dismissDialogs can close them
     * all after the last choice or a Cancel. Each field is overwritten when its step is shown
     * again and is not reset to null after dismissal.
     */
    private AlertDialog moveMenuDialog;
    private AlertDialog authorMoveMenuDialog;
    private AlertDialog seriesMoveMenuDialog;
    private AlertDialog selectBookShelfLocationDialog;
    private AlertDialog selectBookShelfDialog;
    private AlertDialog selectShelfDialog;
    private AlertDialog selectAuthorDialog;

    /**
     * 編集操作のコールバック.
     */
    protected EditCallback mEditCallback = null;

    /**
     * 本棚に対応する本情報.
     */
    protected BookShelfWrapper mBookShelf = null;

    /** 本棚表示オブジェクト */
    protected LibraryBookShelf mBookShelfView = null;
    /**
     * 本棚用ポップアップウィンドウ.
     */
    protected ListPopupPanel mPopup = null;

    /**
     * チェックボックスの画像（OFF/ON）
     */
    protected Bitmap[] mCheckmarkImages;
    /**
     * 新着の帯画像
     */
    protected Bitmap mNewArrivalRibbonImage;
    /**
     * 有効期限残り画像
     */
    protected Bitmap mExistsLimitRibbonImage;
    /**
     * 有効期限切れを表す画像
     */
    protected Bitmap mOverLimitRibbonImage;
    /**
     * 有効期限が近いことを警告する画像
     */
    protected Bitmap mNotifyLimitRibbonImage;
    /**
     * 予約の帯画像
     */
    protected Bitmap mReserveRibbonImage;

    /**
     * ダウンロード待ちを表す画像
     */
    protected Bitmap mDownloadWaitingImage;
    /**
     * Created lazily by the download listeners on first need and shared by every listener this
     * fragment creates, so threshold tracking is kept per book id in one object for the whole
     * fragment.
     */
    protected ProgressiveDownloadThresholdCalculator mProgressiveThresholdCalculator;

    /**
     * Both densities stay 1.0 until onActivityCreated replaces them with the adjusted values from
     * DisplayUtil; they are not read in this class.
     */
    protected float mDensity = 1.0f;
    protected float mScaledDensity = 1.0f;

    /**
     * Reloads without a caller callback. A sorted bookshelf leaves edit mode first, which also
     * runs a sync deferred by mIsSyncBookShelfLater. When loading finishes and the result is a
     * smart bookshelf with zero books, a not-found toast is shown.
     */
    public void reloadDatabase() {
        if (mBookShelf != null && mBookShelf.isBookShelfSort()) {
            endEditMode();
        }
        reloadDatabase(new ReloadCallback() {
            @Override
            public void onReloadCompleted(LibraryBaseShelfFragment sender, BookShelfWrapper params) {
                // The null check covers a reload that reports no bookshelf; only smart bookshelves
                // get the empty-result toast, ordinary empty bookshelves stay silent.
                if (params != null && params.isSmartBookShelf() && params.getBookShelf().getBookCount() == 0) {
                    Toast.makeText(getActivity(), R.string.library_error_notfound, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Does nothing while the subclass has not yet created mBookShelfView.
     */
    public void stopScroll() {
        if (mBookShelfView != null) {
            mBookShelfView.stopScroll();
        }
    }

    /**
     * Shows or hides the two library FABs and the bottom-sheet speed dial. With no external store
     * URL, both FABs appear only for member account types below 1, and the main one also needs the
     * store to be running. With an external URL the main FAB always appears and the sub FAB
     * appears unless the account type is 1 or the store is stopped. A FAB whose condition fails
     * keeps whatever state it had before.
     */
    public void setFabsVisibility(boolean isVisible) {
        FloatingActionButton fabLibraryMain = (FloatingActionButton) this.getActivity().findViewById(R.id.library_fab_main);
        FloatingActionButton fabLibrarySub = (FloatingActionButton) this.getActivity().findViewById(R.id.library_fab_sub);
        SpeedDialView bottomsheet_speed_dial_menu = (SpeedDialView) this.getLibraryActivity().findViewById(R.id.bottomsheet_speed_dial_menu);
        boolean isStoreStopped = PropertyUtil.isStoreStopped();
        if (isVisible) {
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
                fabLibraryMain.show();
                if(PropertyUtil.getMemberAccountType() != 1 && !isStoreStopped)  {
                    fabLibrarySub.hide();
                    fabLibrarySub.show();
                }
            }
            View bottomsheet = getActivity().findViewById(R.id.bottomsheet);
            // When the bottom sheet is expanded the method returns early, so its speed dial stays
            // as it is; in every other visible case the bottom-sheet speed dial is hidden.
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
        if (PropertyUtil.getSecretLockFlag() && PropertyUtil.isLibraryLockUsed() && !SecretBookShelfUtil.getLibraryIsLocked()) {

            // Smart bookshelves are left as well as locked ones, so the screen never stays on a
            // bookshelf that could show locked content once the library locks.
            if (mBookShelf != null && (mBookShelf.isSmartBookShelf() || mBookShelf.getBookShelf().isLockFlag())) {
                Bus.getInstance().post(new LibraryLeftMenuFragment.OpenDefaultBookShelfRequest());
            }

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
        endEditMode();
    }

    /**
     * Returns true when the back press was consumed by leaving book or shelf edit mode, and false
     * when the caller should handle it. mBookShelf must already be set, as it is dereferenced
     * without a check.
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
        if (mBookShelf == null || !HyBookDefine.SECRET_BOOKSHELF) {
            return;
        }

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

    /**
     * Replaces the bookshelf and reloads it through the subclass. The opened event is posted here
     * only while the fragment is resumed, since onResume posts it otherwise and a second post
     * would duplicate it.
     */
    public void setBookShelf(BookShelfWrapper bookShelf, ReloadCallback callback) {
        mBookShelf = bookShelf;
        reloadDatabase(callback);
        if (isResumed() && mBookShelf != null) {
            Bus.getInstance().post(new BookShelfOpenedEvent(mBookShelf));
        }
    }

    /**
     * Finds the shelf holding the given book, loads that shelf's books asynchronously and passes
     * the matching BookWrapper to the subclass's navigateToBook(shelf, book). A sorted bookshelf
     * asks the database for the book's position in the current sort section; other bookshelves
     * match the book's shelf id against each shelf. Returns at once without a bookshelf or an
     * activity.
     */
    public void navigateToBook(final Book book) {
        if (mBookShelf == null || getActivity() == null) return;

        // Edit mode and any open detail panel are closed first, so navigation starts from the
        // plain shelf view with no selection.
        endEditMode();
        closeItemDetail();

        if (mBookShelf.isBookShelfSort()) {
            BookPosition bookPosition =
                    (BookPosition) NativeMethod4Library.instance.getSortBookPosition(book.getBookId(), mBookShelf.getBookShelfId(), mBookShelf.getSortSectionType(), null);

            int shelfIndex = bookPosition.getShelfIndex();

            // The returned shelf index is 1-based, so index 3 maps to getShelves().get(2); the
            // size check keeps the lookup within the list's upper end.
            if (mBookShelf.getShelves().size() >= shelfIndex) {
                final ShelfWrapper shelf = mBookShelf.getShelves().get(shelfIndex - 1);
                shelf.requestGetBooks(new DatabaseMethodCallback<Object>() {
                    @Override
                    public void onMethodDone(Object resultObject, EventObject event) {
                        // Runs once the shelf's books are loaded; the loop does not stop at the
                        // first match, so a book id appearing twice would be navigated to once per
                        // match.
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

                // Book and shelf are matched by shelf id only; the shelf's books are then loaded
                // before the book itself is searched for.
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

    /**
     * Opens a book in ViewerActivity after checking its reading limit on a background task.
     * Without progressive mode the book must already be downloaded; with it a partly downloaded
     * book may open. An own book whose file is outside the contents directory is not opened; a
     * confirm dialog offers to post OwnBookUpdateRequest instead. An expired reading limit shows
     * an alert and no viewer.
     */
    protected void openBook(final BookWrapper book, final boolean fromFirst, final boolean progressive) {
        if (!progressive && !book.isDownloaded()) return;

        new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.UserInterface) {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = true;

                // 読了期限チェック
                if (book.getBook().getReadingLimit() > 0 && HyBookDefine.CONTENT_LIMITDATE) {
                    // Reached only when the book has a reading limit and the limit-date feature is
                    // on; otherwise result stays true and the viewer path runs.
                    result = !LimitationUtil.isReadingLimitOver(book.getBook().getBookId());
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    //***** 読了期限内の場合は、Viewerを起動する。 *****//
                    Intent intent = new Intent(getActivity().getApplicationContext(), ViewerActivity.class);
                    // The three extras carry the caller's fromFirst and progressive flags and the
                    // book id into the viewer intent; the file itself goes into the intent's data
                    // URI further down.
                    intent.putExtra("fromFirst", fromFirst);
                    intent.putExtra("bookId", book.getBook().getBookId());
                    intent.putExtra("progressive", progressive);

                    // 蔵書の場合は、自前では開かない
                    String[] filePath = (String[]) NativeMethod4Viewer.instance.getFilePath(book.getBook().getBookId(), false, null);
                    // When the database returns no path for the book, nothing happens: no viewer
                    // is started and no dialog appears.
                    if (filePath != null && filePath.length > 0) {
                        File file = new File(filePath[0]);
                        // A substring test on absolute paths: an own book counts as stored inside
                        // the app only when its path contains the contents directory's absolute
                        // path.
                        if (book.isOwnBook() && !file.getAbsolutePath().contains(DirectoryUtil.getContentsDir().getAbsolutePath())) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("messageId", R.string.library_error_notfound_ownbook);
                            BaseDialogFragment dialogFragment = new BaseDialogFragment();
                            dialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment sender, int dialogId) {
                                    Bus.getInstance().post(new LibraryActivity.OwnBookUpdateRequest(book));
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment sender) {
                                }
                            });
                        } else {
                            // The viewer counter reset and the activity's ready flag are set only
                            // on the path that really launches the viewer, never when the own-book
                            // dialog appears instead.
                            PropertyUtil.setAutoStartedViewerCount(0);

                            getLibraryActivity().setReadyToOtherActivity(true);
                            intent.setData(Uri.fromFile(file));
                            // Started through the activity with request code 10, so the result is
                            // delivered to the activity's onActivityResult rather than to this
                            // fragment.
                            getActivity().startActivityForResult(intent, 10);
                        }
                    }
                } else {
                    //***** 読了期限切れの場合 *****//
                    Bundle bundle = new Bundle();
                    bundle.putInt("titleId", R.string.library_reading_limit);
                    bundle.putInt("messageId", R.string.library_error_reading_limit_over);
                    BaseDialogFragment dialogFragment = new BaseDialogFragment();
                    dialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, null);
                }
            }
        }.executeParallel();
    }

    /**
     * Starts one book's download after a background downloadability check. A downloaded book is
     * ignored and a downloading book is cancelled instead, so calling it twice acts like a toggle.
     * A book that is neither preinstalled nor has a source according to hasDownloadUrl is skipped
     * without a message.
     */
    protected void downloadBook(final BookWrapper book) {
        if (book.isDownloaded()) return;

        if (book.isDownloading()) {
            cancelDownloadBook(book, false);
            return;
        }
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
                // LIMIT_OVER shows the redownload-limit alert and PREIN_FAILED a short toast;
                // every other result continues to the real download below.
                switch (result) {
                    case LIMIT_OVER:
                        Bundle bundle = new Bundle();
                        bundle.putInt("titleId", R.string.library_redownload_limit);
                        bundle.putInt("messageId", R.string.library_error_download_limit_over);
                        BaseDialogFragment dialogFragment = new BaseDialogFragment();
                        dialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, null);
                        break;
                    case PREIN_FAILED:
                        Toast.makeText(getActivity(), R.string.download_error_prein, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        HBDownloadManager dm = new HBDownloadManager();
                        int bookId = book.getBook().getBookId();
                        BookAttribute attribute = (BookAttribute) NativeMethod4Common.instance.getBookAttribute(bookId, null);

                        // Preinstalled books are restored from the bundled content instead of
                        // being fetched. The status becomes waiting even when reinstalling was not
                        // started; only the toast depends on success.
                        if (book.isPreinstalledBook()) {
                            // プレインストールブックの場合には、ダウンロードを行わない。
                            PreinContentUtil preinContentUtil = new PreinContentUtil(null);
                            if (preinContentUtil.isPreinContents(bookId)) {
                                if (preinContentUtil.reinstallPreinContentsFile(bookId)) {
                                    Toast.makeText(getActivity(), R.string.library_download_start_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT);
                        } else if (attribute != null && attribute.getDownloadUrlArray().length > 0) {

                            // A Dropbox book needs a Dropbox login. Without it the relink dialog
                            // appears and the status is left unchanged; this cast needs the host
                            // to be a LibraryActivity.
                            if (book.isDropboxBook() && !Application.getApplication().isDropboxLogin()) {
                                LibraryActivity activity = (LibraryActivity) getActivity();
                                activity.showRelinkDropboxDialog(R.string.library_dropbox_error_unlinked);
                                return;
                            }

                            // The request uses the attribute's URL list, format and encryption
                            // flag. The status is set to waiting whether or not the request was
                            // accepted; only the start toast depends on the return value.
                            if (dm.requestDownloadContent(attribute.getDownloadUrlArray(), bookId, attribute.getFormat(), attribute.isEncryptFlag(), false)) {
                                Toast.makeText(getActivity(), R.string.library_download_start_message, Toast.LENGTH_SHORT).show();
                            }
                            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT);

                        } else {
                            // No attribute, or an empty URL list, leaves nothing to fetch, so only
                            // a toast appears and the status is not touched.
                            Toast.makeText(getActivity(), R.string.library_download_unable_nofile, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }.executeParallel();
    }

    /**
     * Cancels the shared downloader's job for this book. isStop true marks it stopped with no
     * message, as the delete listener does before removing books; false marks it cancelled and
     * shows a cancel toast, as user taps do.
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

    /**
     * Posted here only with a count of 0, from clearAllSelection, together with the shelf variant.
     */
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
     * 現在表示中のFragmentの本棚を返します.
     *
     * @return 本棚の場合のみ本棚のインスタンスを、それ以外の場合は null です。
     */
    private BookShelfWrapper getCurrentBookShelf() {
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
            // Static, so it is built once and shared by every instance; unlike the other images it
            // is not rebuilt when coverSize changes.
            sTemplateCoverImage = new ThumbnailUtil().createTemplateThumbnail("BOOK", null);
        }

        // ダウンロード待ち画像
        int newSize = Math.round(coverSize * 0.5f);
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
        // Only the OFF image's height is compared; both checkmarks are always rebuilt together, so
        // the pair stays the same size.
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
        if (mBookShelf == null) {
            return;
        }

        if (!force && (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode)) {
            return;
        }

        mBookShelf.isBookEditMode = true;
        mBookShelf.isShelfEditMode = false;
        mBookShelf.clearSelection();

        // トップバーを編集モードに
        Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_EDIT, true));

        // 編集中はsyncサービスを一時停止する
        if (getLibraryActivity().isTutorialShowing() == false) {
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

        // The flag is static, so a deferral set by one shelf fragment is flushed by whichever
        // instance ends edit mode next.
        if (mIsSyncBookShelfLater) {
            syncBookShelf();
            mIsSyncBookShelfLater = false;
        }
        
        mBookShelf.isBookEditMode = false;
        mBookShelf.isShelfEditMode = false;
        mBookShelf.clearSelection();

        // トップバーを通常モード状態に
        Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_MAIN, false));

        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }

        // The activity can be gone when this runs from onPause or an async callback, so the
        // speed-dial lookup is guarded.
        if (getActivity() != null) {
            SpeedDialView dialView = getActivity().findViewById(R.id.library_speed_dial_menu);
            if (dialView != null) {
                dialView.close();
                dialView.hide();
            }
        }

        if (mEditCallback != null) {
            mEditCallback.onEditModeEnd();
        }
    }

    /** 本棚の同期を行います. */
    public static void syncBookShelf() {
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
        Bus.getInstance().post(new LibraryShelfSelectionEvent(0));

        if (mEditCallback != null) {
            mEditCallback.onClearSelection();
        }
    }

    /**
     * Decided from the book's flags alone, without looking up any URL: own books that are not from
     * Dropbox report false, all other books report true.
     */
    protected boolean hasDownloadUrl(BookWrapper book) {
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
                        if (path != null && path.length > 0) {
                            ThumbnailUtil.saveCoverThumbnail(profile.getBook().getBookId(), path[0]);
                            // publishProgress hands each finished book to onProgressUpdate, which
                            // reloads its wrapper so the new cover appears one book at a time.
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
        endEditMode();
    }

    protected void openStore(BookWrapper book) {
        final Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("titleId", book.getBook().getBookId());
        intent.putExtra("author", book.getBook().getBookId());
        startActivity(intent);
    }


    /**
     * Builds the speed-dial menu for the current edit mode: book items in book-edit mode, shelf
     * items in shelf-edit mode. Outside both modes nothing changes. mBookShelf must be set.
     */
    public void createEditMenu() {
        if (mBookShelf.isBookEditMode) {
            createEditMenu(0);
        } else if (mBookShelf.isShelfEditMode) {
            createEditMenu(1);
        }
    }

    /**
     * Row model for the shelf-edit dialog: the label and whether the row is greyed out and not
     * clickable.
     */
    private static class ListItem {
        String name;
        boolean disabled;

        ListItem(String name, boolean disabled) {
            this.name = name;
            this.disabled = disabled;
        }
    }

    /**
     * 編集モード用のメニュー作成.
     *
     * @param menuType 0: 本の編集メニュー, 1: 本棚の編集メニュー
     */
    private void createEditMenu(final int menuType) {
        Configuration conf = getActivity().getResources().getConfiguration();
        int mode = conf.orientation;

        int mainWeak = ContextCompat.getColor(getContext(), R.color.main_weak);
        int graya = ContextCompat.getColor(getContext(), R.color.graya);
        int grayC = ContextCompat.getColor(getContext(), R.color.grayc);
        int labelGray4Color = ContextCompat.getColor(getContext(), R.color.gray4);
        int fabGrayAColor = ContextCompat.getColor(getContext(), R.color.graya);
        int fabGray4Color = ContextCompat.getColor(getContext(), R.color.gray4);
        int fabGray8Color = ContextCompat.getColor(getContext(), R.color.gray8);

        SpeedDialView speedDialView = getActivity().findViewById(R.id.library_speed_dial_menu);
        // Old items are removed first, so switching between book and shelf edit mode never leaves
        // items from the other menu.
        speedDialView.clearActionItems();

        switch (menuType) {
            case 0:
                BookShelfWrapper shelf = mBookShelf;
                boolean isBookshelfEditable = shelf.isEditable();
                LibraryBaseShelfFragment frag = this;
                // ID 5: ダウンロード
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(5, R.drawable.edit_book_download)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_book_download)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                // ID 4: 削除
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(4, R.drawable.edit_book_textdelete)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_book_menu_delete)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                // ID 3: 表紙の再取得
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(3, R.drawable.edit_book_reload_cover)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_book_redownload_thumbnail)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());

                // Non-editable bookshelves offer only download, delete and cover refresh;
                // collecting, display mode and moving are left out.
                if (isBookshelfEditable) {
                    // ID 2: 本棚にまとめる
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(2, R.drawable.edit_book_create_shelf)
                            .setFabBackgroundColor(mainWeak)
                            .setFabImageTintColor(fabGray4Color)
                            .setLabel(R.string.library_edit_book_collect)
                            .setLabelColor(labelGray4Color)
                            .setLabelBackgroundColor(grayC)
                            .create());

                    // ID 1: 表示モード切替 (2軸本棚以外はグレー表示)
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(1, R.drawable.edit_book_covermode)
                            .setFabBackgroundColor(mainWeak)
                            .setFabImageTintColor((frag instanceof LibraryBiaxialShelfFragment) ? fabGray4Color : fabGray8Color)
                            .setLabel(R.string.library_menu_switch_viewmode)
                            .setLabelColor((frag instanceof LibraryBiaxialShelfFragment) ? labelGray4Color : fabGrayAColor)
                            .setLabelBackgroundColor(grayC)
                            .create());

                    // ID 0: 移動
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(0, R.drawable.edit_book_move)
                            .setFabBackgroundColor(mainWeak)
                            .setFabImageTintColor(fabGray4Color)
                            .setLabel(R.string.library_edit_book_move)
                            .setLabelColor(labelGray4Color)
                            .setLabelBackgroundColor(grayC)
                            .create());
                }

                // The listener switches on the item id, and its boolean result goes back to the
                // SpeedDialView: the offline branches return false, all other paths true.
                speedDialView.setOnActionSelectedListener(actionItem -> {
                    int actionId = actionItem.getId();

                    switch (actionId) {
                        case 2: {
                            createShelfFromSelectedBooks();
                            break;
                        }
                        case 0: {
                            // Item 0 opens the bookshelf picker for the whole selection; bookId 0
                            // with isBook true selects the plain move path in selectBmsBookMove.
                            selectBmsBookMove(0, true, null, null);
                            break;
                        }
                        case 1: {
                            if (frag instanceof LibraryBiaxialShelfFragment) {
                                String[] stringArray = getResources().getStringArray(R.array.library_book_cover_mode_item);
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.library_menu_switch_viewmode);
                                args.putStringArray("stringArray", stringArray);
                                BaseDialogFragment dialog = new BaseDialogFragment();
                                dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, args, new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onClickDialog(BaseDialogFragment dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // Position 0 passes false and position 1 passes
                                                // true, both ending up in BookWrapper.setSpine for
                                                // every selected book, following the order of
                                                // library_book_cover_mode_item.
                                                setSelectedBooksDisplayMode(false);
                                                break;
                                            case 1:
                                                setSelectedBooksDisplayMode(true);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onCancelDialog(BaseDialogFragment dialog) {
                                    }
                                });
                            }
                            break;
                        }
                        case 4: {
                            String[] stringArray = getResources().getStringArray(R.array.library_book_delete_item);
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_book_menu_delete);
                            args.putStringArray("stringArray", stringArray);
                            BaseDialogFragment dialog = new BaseDialogFragment();
                            dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // Position 0 removes the books, position 1 deletes
                                            // only their files; both go through
                                            // showDeleteBooksDialog, which picks the final dialog.
                                            showDeleteBooksDialog(false);
                                            break;
                                        case 1:
                                            showDeleteBooksDialog(true);
                                            break;
                                    }
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                        case 3: {
                            // Cover refresh needs a connection; offline it only shows an alert and
                            // keeps the selection and edit mode.
                            if (!NetworkUtil.isNetworkConnected()) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.library_edit_book_redownload_thumbnail);
                                args.putInt("messageId", R.string.error_network);
                                BaseDialogFragment dialog = new BaseDialogFragment();
                                dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
                                return false;
                            }

                            final List<BookWrapper> selectedBooks = mBookShelf.getSelectedBooks();
                            redownloadThumbnail(selectedBooks);
                            break;
                        }
                        case 5: {
                            final List<BookWrapper> books = mBookShelf.getSelectedBooks();

                            if (!NetworkUtil.isNetworkConnected()) {
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.library_download_start);
                                args.putInt("messageId", R.string.error_network);
                                BaseDialogFragment dialog = new BaseDialogFragment();
                                dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
                                return false;
                            } else if (books.size() == 1) {
                                downloadBook(books.get(0));
                                endEditMode();
                            } else {
                                Bundle args = new Bundle();
                                args.putInt("titleId", R.string.app_fullname);
                                args.putInt("messageId", R.string.warning_multiple_download);
                                args.putInt("positiveId", R.string.library_download_start);
                                args.putInt("negativeId", R.string.cancel);
                                BaseDialogFragment dialog = new BaseDialogFragment();
                                dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onClickDialog(BaseDialogFragment dialog1, int which) {
                                        if (!NetworkUtil.isNetworkConnected()) {
                                            Bundle args = new Bundle();
                                            args.putInt("titleId", R.string.library_download_start);
                                            args.putInt("messageId", R.string.error_network);
                                            BaseDialogFragment dialog = new BaseDialogFragment();
                                            dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
                                        } else {
                                            // The selection is read again at confirmation time
                                            // rather than taken from the list captured when the
                                            // item was tapped, so changes made meanwhile count.
                                            final List<BookWrapper> selectedBooks = mBookShelf.getSelectedBooks();

                                            for (BookWrapper book : selectedBooks) {
                                                if (!book.isDownloaded()) {
                                                    downloadBook(book);
                                                }
                                            }
                                            endEditMode();
                                        }
                                    }

                                    @Override
                                    public void onCancelDialog(BaseDialogFragment dialog) {
                                    }
                                });
                            }
                            break;
                        }
                    }
                    return true;
                });
                break;
            case 1:
                mBookShelf.getSelectedShelfCount();
                // The preorder count restarts each time this menu is built, because
                // BookshelfEditDiscard only adds to it.
                mPreorderFlag = 0;

                // ID 3: 本棚の設定
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(3, R.drawable.edit_shelf_download)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_shelf_seting)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                // ID 2: 本棚の編集
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(2, R.drawable.add)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_shelf_edit)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                // ID 1: 本棚の移動
                speedDialView.addActionItem(new SpeedDialActionItem.Builder(1, R.drawable.edit_shelf_move)
                        .setFabBackgroundColor(mainWeak)
                        .setFabImageTintColor(fabGray4Color)
                        .setLabel(R.string.library_edit_shelfs_move)
                        .setLabelColor(labelGray4Color)
                        .setLabelBackgroundColor(grayC)
                        .create());
                if (HyBookDefine.SMART_BOOKSHELF_EDITABLE) {
                    // ID 0: 並び替え
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(0, R.drawable.edit_shelf_sort)
                            .setFabBackgroundColor(mainWeak)
                            .setFabImageTintColor(fabGray4Color)
                            .setLabel(R.string.library_edit_shelf_move_sort)
                            .setLabelColor(labelGray4Color)
                            .setLabelBackgroundColor(grayC)
                            .create());
                }

                speedDialView.setOnActionSelectedListener(actionItem -> {
                    // Captured at tap time and used by the "move to another bookshelf" choice as
                    // the current bookshelf's possible target positions.
                    final List<ShelfWrapper> notSelectShelves = mBookShelf.getNotSelectedShelves();
                    int actionId = actionItem.getId();

                    switch (actionId) {
                        case 3: {
                            String[] stringArray = getResources().getStringArray(R.array.library_bookshelf_shelf_item);
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_shelf_seting);
                            args.putStringArray("stringArray", stringArray);
                            BaseDialogFragment dialog = new BaseDialogFragment();
                            dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int which) {
                                    // Choice 0 downloads every missing purchased and Dropbox book
                                    // on the selected shelves; choice 1 deletes their files after
                                    // a warning whose text depends on whether local-only books are
                                    // present.
                                    if (which == 0) {
                                        BookshelfEditShelfDownload();
                                    } else if (which == 1) {
                                        // 選択本棚に自炊本 (Dropbox以外) が含まれるか
                                        isFoundOwnBook = false;
                                        // Stops at the first own non-Dropbox book found; the scan
                                        // only decides which confirmation text
                                        // BookshelfEditBooksDiscard shows.
                                        for (ShelfWrapper shelf : mBookShelf.getSelectedShelves()) {
                                            for (BookWrapper book : shelf.getBooks()) {
                                                if (book.isOwnBook() && !book.isDropboxBook()) {
                                                    isFoundOwnBook = true;
                                                    break;
                                                }
                                            }
                                            if (isFoundOwnBook) {
                                                break;
                                            }
                                        }
                                        BookshelfEditBooksDiscard(isFoundOwnBook);
                                    }
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                        case 2: {
                            String[] stringArray = getResources().getStringArray(R.array.library_bookshelf_edit_item);
                            final List<ListItem> items = new ArrayList<>();
                            // Creating and renaming need exactly one selected shelf, so those two
                            // rows are disabled for any other count; the delete row stays enabled.
                            ListItem listItem = new ListItem(stringArray[0], mBookShelf.getSelectedShelfCount() != 1);
                            items.add(listItem);
                            ListItem listItem1 = new ListItem(stringArray[1], mBookShelf.getSelectedShelfCount() != 1);
                            items.add(listItem1);
                            ListItem listItem2 = new ListItem(stringArray[2], false);
                            items.add(listItem2);

                            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
                            new AlertDialog.Builder(contextThemeWrapper)
                                    .setTitle(R.string.library_edit_shelf_edit)
                                    .setAdapter(new BaseAdapter() {
                                        @Override
                                        public boolean areAllItemsEnabled() {
                                            return false;
                                        }

                                        @Override
                                        public boolean isEnabled(int position) {
                                            ListItem item = getItem(position);
                                            return !item.disabled;
                                        }

                                        @Override
                                        public int getCount() {
                                            return items.size();
                                        }

                                        @Override
                                        public ListItem getItem(int position) {
                                            return items.get(position);
                                        }

                                        @Override
                                        public long getItemId(int position) {
                                            return position;
                                        }

                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            if (convertView == null) {
                                                convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, parent, false);
                                            }
                                            TextView textView = convertView.findViewById(android.R.id.text1);
                                            ListItem item = getItem(position);
                                            textView.setText(item.name);
                                            boolean enabled = !item.disabled;
                                            textView.setEnabled(enabled);
                                            convertView.setEnabled(enabled);
                                            // The 45 dp left inset is applied on each bind, so
                                            // recycled rows get it too.
                                            convertView.setPadding(DisplayUtil.getPixelIntForDP(45.0F), 0, 0, 0);
                                            return convertView;
                                        }

                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the row position: 0 creates a shelf before
                                            // the selected shelf, 1 renames it, any other row
                                            // deletes the selected shelves.
                                            if (which == 0) {
                                                BookshelfEditCreate();
                                            } else if (which == 1) {
                                                BookshelfEditRename();
                                            } else {
                                                BookshelfEditDiscard();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                            break;
                        }
                        case 1: {
                            String[] stringArray = getResources().getStringArray(R.array.library_bookshelf_move_item);
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_shelfs_move);
                            args.putStringArray("stringArray", stringArray);
                            BaseDialogFragment dialog = new BaseDialogFragment();
                            dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int which) {
                                    // 0 asks for a target bookshelf and position; 1 and 2 stay in
                                    // the current bookshelf and pass position 0 or the current
                                    // shelf count to moveSelectedShelves.
                                    if (which == 0) {
                                        BookshelfEditMove(notSelectShelves);
                                    } else if (which == 1) {
                                        moveSelectedShelves(mBookShelf.getBookShelfId(), 0);
                                    } else {
                                        moveSelectedShelves(mBookShelf.getBookShelfId(), mBookShelf.getShelves().size());
                                    }
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                        case 0: {
                            BaseDialogFragment dialog = new LibraryDialogFragment();
                            dialog.show(getFragmentManager(), LibraryDialogFragment.TYPE_SHELF_SORT_BOOK, null, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int which) {
                                    // Position 0 sorts ascending and 1 descending; any other value
                                    // skips the sort but still syncs or defers the sync and
                                    // dismisses the dialog.
                                    if (which == 0) {
                                        sortSelectShelves(MetaDef.SORT_ORDER.ORDER_ASC.getValue());
                                    } else if (which == 1) {
                                        sortSelectShelves(MetaDef.SORT_ORDER.ORDER_DESC.getValue());
                                    }
                                    // 編集中は同期を後回しにする
                                    if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
                                        mIsSyncBookShelfLater = true;
                                    } else {
                                        LibraryBaseShelfFragment.syncBookShelf();
                                    }
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                            break;
                        }
                    }
                    return true;
                });
                break;
        }

        // 画面の高さが小さい場合は展開方向を切り替える
        if (DeviceUtil.getActivityHeightSize(getActivity()) == DeviceUtil.ActivityHeightSize.COMPACT) {
            // The expansion modes are passed as raw ints; onConfigurationChanged applies the same
            // height rule again after a configuration change.
            speedDialView.setExpansionMode(2);
        } else {
            speedDialView.setExpansionMode(0);
        }
        speedDialView.setOverlayLayout((SpeedDialOverlayLayout) getActivity().findViewById(R.id.library_overlay));
    }

	/**
	 * Move the selected shelves to a chosen bookshelf and position.
	 */
	private boolean BookshelfEditMove(final List<ShelfWrapper> notSelectShelves) {
		if (getLibraryActivity() == null) {
			return false;
		}

		final List<BookShelfWrapper> bookShelves = getLibraryActivity().getLibraryData().getVisibleBookShelf();
		final int bookShelfCount = bookShelves.size();
		if (0 == bookShelfCount) {
			return false;
		}

		List<String> items = new ArrayList<String>();
		for (int index = 0; index < bookShelfCount; index++) {
			BookShelfWrapper perItem = bookShelves.get(index);
			items.add(perItem.getBookShelf().getName());
		}

		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_edit_shelf_move_bookshelf);
		bundle.putStringArray("stringArray", items.toArray(new String[items.size()]));

		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, bundle,
				new BaseDialogFragment.DialogListener() {
					@Override
					public void onClickDialog(final BaseDialogFragment dialog, final int which) {
						final BookShelfWrapper item = bookShelves.get(which);
						// 現在の本棚と異なる場合は本棚を再読み込みする
						final boolean reload = mBookShelf.getBookShelfId() != item.getBookShelfId();
						// The reload flag is passed as requestGetShelves' first boolean. For the
						// current bookshelf the unselected shelves captured when the menu item was
						// tapped are listed, not the target's own list.
						item.requestGetShelves(new DatabaseMethodCallback<Object>() {
							@Override
							public void onMethodDone(final Object result, final EventObject event) {
								List<String> items = new ArrayList<String>();
								if (reload) {
									for (ShelfWrapper item : item.getNotSelectedShelves()) {
										items.add(getString(R.string.library_edit_shelf_move_format, item.getShelf().getName()));
									}
								} else {
									for (ShelfWrapper item : notSelectShelves) {
										items.add(getString(R.string.library_edit_shelf_move_format, item.getShelf().getName()));
									}
								}
								// The extra last row has an index equal to the number of listed
								// shelves, so choosing it passes that count as the position; with
								// three shelves listed, "last" gives position 3.
								items.add(getString(R.string.library_edit_shelf_move_last));

								Bundle bundle = new Bundle();
								bundle.putInt("titleId", R.string.library_edit_shelf_move_position);
								bundle.putStringArrayList("stringList", (ArrayList<String>) items);
								BaseDialogFragment dialog = new BaseDialogFragment();
								dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, bundle,
										new BaseDialogFragment.DialogListener() {
											@Override
											public void onClickDialog(final BaseDialogFragment dialog, final int position) {
												int toBookShelfId = item.getBookShelfId();
												moveSelectedShelves(toBookShelfId, position);
											}

											@Override
											public void onCancelDialog(final BaseDialogFragment dialog) {

											}
										});
							}
						}, reload, false);
					}

					@Override
					public void onCancelDialog(final BaseDialogFragment dialog) {

					}
				});
		return true;
	}

	/**
	 * Edit Rename menu using alert dialog.
	 */
	private void BookshelfEditRename() {
		if (mBookShelf.getSelectedShelfCount() == 1) {
			final ShelfWrapper shelf = mBookShelf.getSelectedShelves().get(0);
			showEditShelfNameDialog(shelf);
		} else {
			Toast.makeText(getActivity(), R.string.library_edit_only_one, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Edit Create menu using alert dialog.
	 */
	private void BookshelfEditCreate() {
		if (1 == mBookShelf.getSelectedShelfCount()) {
			showRegistShelfDialog(new BaseDialogFragment.DialogListener() {
				@Override
				public void onClickDialog(final BaseDialogFragment dialog, final int which) {
					EditText edibox = (EditText) dialog.getDialog().findViewById(R.id.dialog_edittext);
					String newItemName = edibox.getText().toString();
					if (NameValidator.validateShelfName(newItemName)) {
						List<ShelfWrapper> selectedShelves = mBookShelf.getSelectedShelves();
						if (selectedShelves.size() > 0) {
							ShelfWrapper selectedShelf = selectedShelves.get(0);
							selectedShelf.selected = false;
							registShelfToIndex(selectedShelf.getShelf().getIndex() - 1, newItemName);
						} else {
							Toast.makeText(getActivity(), R.string.library_no_shelf_selection, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
						dialog.showAgain(getFragmentManager());
					}
				}

				@Override
				public void onCancelDialog(final BaseDialogFragment dialog) {

				}
			});
		} else {
			Toast.makeText(getActivity(), R.string.library_edit_only_one, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Edit Discard menu using alert dialog.
	 */
	private void BookshelfEditDiscard() {
		boolean bookEmpty = true;
		List<ShelfWrapper> selectedShelf = mBookShelf.getSelectedShelves();
		
		//===========================================================
		//Select Shelf Get Preorder Book.
		for( int i = 0; i < selectedShelf.size(); i++ ){
			ShelfWrapper tmpShelf = selectedShelf.get(i);
			// One reservation query per selected shelf; only whether the returned array is empty
			// matters, not how many reserved books it holds.
			Book[] preorderBook = (Book[]) NativeMethod4Library.instance.getReservationBookArrayForShelf(tmpShelf.getShelf().getShelfId(), null);
			if(preorderBook.length != 0) {
				mPreorderFlag++;
			}
		}
		// 選択した本棚に本が含まれているか確認
		for (ShelfWrapper shelfWrapper : selectedShelf) {
			// Stops at the first shelf with a book count above 0; bookEmpty only changes the
			// wording of the plain confirmation.
			if (shelfWrapper.getShelf().getBookCount() > 0) {
				bookEmpty = false;
				break;
			}
		}
		if( mPreorderFlag == 0 ) {
			Bundle bundle = new Bundle();
			bundle.putInt("titleId", R.string.library_edit_shelf_discard);
			bundle.putInt("messageId", bookEmpty ? R.string.library_delete_shelf_nobook_confirm : R.string
					.library_delete_shelf_confirm);

			BaseDialogFragment dialog = new BaseDialogFragment();
			dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle,
					new BaseDialogFragment.DialogListener() {
						@Override
						public void onClickDialog(final BaseDialogFragment dialog, final int which) {
							if (deleteSelectedShelves()) {
								Toast.makeText(getActivity(), getString(R.string.library_delete_shelf_result), Toast.LENGTH_SHORT).show();
								Bus.getInstance().post(new LibraryBookDeleteEvent());
							}
						}

						@Override
						public void onCancelDialog(final BaseDialogFragment dialog) {

						}
					});
			
		}else{
			Bundle bundle = new Bundle();
			String msgBlack = getString( R.string.library_delete_shelf_confirm );
			String msgRed = "\n" + getString( R.string.library_preorder_dialog_delete_maessage1 );
			bundle.putInt("titleId", R.string.library_edit_shelf_discard);
			bundle.putString(mMessageBlack, msgBlack);
			bundle.putString(mMessageRed, msgRed);
			bundle.putBoolean("neutralButton", false);
			
			LibraryDialogFragment dialog = new LibraryDialogFragment();
			dialog.show(getFragmentManager(), LibraryDialogFragment.TYPE_RESERVE_DELETE, bundle,
					new BaseDialogFragment.DialogListener() {
						@Override
						public void onClickDialog(final BaseDialogFragment dialog, final int which) {
							if (deleteSelectedShelves()) {
								Toast.makeText(getActivity(), getString(R.string.library_delete_shelf_result), Toast.LENGTH_SHORT).show();
								Bus.getInstance().post(new LibraryBookDeleteEvent());
							}
						}

						@Override
						public void onCancelDialog(final BaseDialogFragment dialog) {

						}
					});
		}
	}

	/**
	 * Download Book.
	 */
	private void BookshelfEditShelfDownload() {
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.app_fullname);
		bundle.putInt("messageId", R.string.warning_multiple_download);
		bundle.putInt("positiveId", R.string.library_download_start);
		bundle.putInt("negativeId", R.string.cancel);

		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle,
				new BaseDialogFragment.DialogListener() {
					@Override
					public void onClickDialog(final BaseDialogFragment dialog, final int which) {
						if (!NetworkUtil.isNetworkConnected()) {
							Bundle bundle = new Bundle();
							bundle.putInt("titleId", R.string.library_download_start);
							bundle.putInt("messageId", R.string.error_network);
							BaseDialogFragment errorDialog = new BaseDialogFragment();
							errorDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, null);
							return;
						}

						// ダウンロードされていない本のみを選択
						List<ShelfWrapper> shelves = mBookShelf.getSelectedShelves();
						for (ShelfWrapper shelf : shelves) {
							List<BookWrapper> books = shelf.getPurchasedBooks();
							for (BookWrapper book : books) {
								if (!book.isDownloaded()) {
									downloadBook(book);
								}
							}

							List<BookWrapper> dropboxBooks = shelf.getDropboxBooks();
							for (BookWrapper book : dropboxBooks) {
								if (!book.isDownloaded()) {
									downloadBook(book);
								}
							}
						}

						endEditMode();
					}

					@Override
					public void onCancelDialog(final BaseDialogFragment dialog) {

					}
				});
	}

	/**
	 * 選択された本ファイルの削除.
	 */
	private void BookshelfEditBooksDiscard(boolean isSomeFileNotFound) {
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_delete_file_only);
		if (isSomeFileNotFound) {
			bundle.putInt("messageId", R.string.library_delete_file_only_find_local);
		} else {
			bundle.putInt("messageId", R.string.library_delete_file_only_confirm);
		}

		bundle.putInt("positiveId", R.string.yes);
		bundle.putInt("negativeId", R.string.cancel);

		BaseDialogFragment dialog = new BaseDialogFragment();
		dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle,
				new BaseDialogFragment.DialogListener() {
					@Override
					public void onClickDialog(final BaseDialogFragment dialog, final int which) {
						// 本棚から購入済みの本ファイルを選択にする
						List<ShelfWrapper> shelves = mBookShelf.getSelectedShelves();
						boolean isSelectedBookNotEmpty = false;
						for (ShelfWrapper shelf : shelves) {
							List<BookWrapper> books = shelf.getPurchasedBooks();
							for (BookWrapper book : books) {
								if (!book.isOwnBook()) {
									book.selected = true;
									isSelectedBookNotEmpty = true;
								}
							}

							List<BookWrapper> dropboxBooks = shelf.getDropboxBooks();
							for (BookWrapper book : dropboxBooks) {
								book.selected = true;
								isSelectedBookNotEmpty = true;
							}
						}

						if (!isSelectedBookNotEmpty) {
							endEditMode();
							return;
						}

						// The list for the callback is taken before deletion, from the selection's
						// own books.
						final List<BookWrapper> deleteBooks = mBookShelf.getSelectedOwnBooks();

						// 選択された本ファイルの削除
						if (mBookShelf.deleteSelectedPurchasedBooks(true)) {
							if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
								mIsSyncBookShelfLater = true;
							} else {
								syncBookShelf();
							}
							Toast.makeText(getActivity(), getString(R.string.library_delete_book_result), Toast.LENGTH_SHORT).show();
							if (null != mEditCallback) {
								mEditCallback.onSelectedBooksDeleted(deleteBooks);
							}
							Bus.getInstance().post(new LibraryBookDeleteEvent());
						}

						endEditMode();
					}

					@Override
					public void onCancelDialog(final BaseDialogFragment dialog) {

					}
				});
	}

	/**
	 * Select a bitmap file make bitmap image.
	 */
	protected Bitmap decodeFile(final String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// 1000を超えていればリサイズ
		int scale = 1;
		int maxImageSize = 1000;
		if (options.outWidth > maxImageSize || options.outHeight > maxImageSize) {
			scale = 2;
		}

		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Move menu for exactly one selected book. Own and preinstalled books get only "other shelf";
	 * other books also get series and author grouping. Rows are tracked by string resource id, so
	 * the click handler compares ids and the order of rows can change freely.
	 */
	private void showSingleBookMoveMenu() {

		if (null == mBookShelf || mBookShelf.getSelectedBookCount() != 1) {
			Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
			return;
		}

		final ArrayList<Integer> menuIds = new ArrayList<Integer>();

		// 選択されたBookWrapperを取得
		BookWrapper selectedBook = mBookShelf.getSelectedBooks().get(0);

		// 自炊本またはプリインストールの書籍の場合
		if (selectedBook.isOwnBook() || selectedBook.isPreinstalledBook()) {
			menuIds.add(R.string.library_edit_book_move_other_shelf);
		} else {
			menuIds.add(R.string.library_edit_book_move_other_shelf);
			menuIds.add(R.string.library_edit_book_move_series);
			menuIds.add(R.string.library_edit_book_move_author);

		}

		ArrayList<String> items = new ArrayList<String>();
		for (Integer menuId : menuIds) {
			items.add(getString(menuId));
		}

		ListView selectMenu = new ListView(getActivity());
		selectMenu.setDivider(null);
		selectMenu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		selectMenu.setPadding(DisplayUtil.getPixelIntForDP(30), 20, 0, 0);

		// No parent dialog is passed, so this first step has no Back button; the later steps pass
		// it as their parent.
		moveMenuDialog = showSelectBookMoveDialog(R.string.library_move_book, selectMenu, null);

		selectMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				closeItemDetail();

				int menuId = menuIds.get(position);
				if (menuId == R.string.library_edit_book_move_other_shelf) {

					selectBmsBookMove(0, true, null, moveMenuDialog);

				} else if (menuId == R.string.library_edit_book_move_series) {
					showOrganizeSeriesMenu(moveMenuDialog);
				} else if (menuId == R.string.library_edit_book_move_author) {
					showOrganizeAuthorMenu(moveMenuDialog);
				}
			}
		});
	}

	/**
	 * Series step: add the series to an existing shelf, create a series shelf, or create a series
	 * bookshelf. The selected book's id is passed on as seriesId, and the series lookups further
	 * down take a book id.
	 */
	private void showOrganizeSeriesMenu(AlertDialog dialog) {
		if (null == mBookShelf || mBookShelf.getSelectedBookCount() != 1) {
			Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<Integer> menuIds = new ArrayList<Integer>();

		menuIds.add(R.string.library_edit_book_add_shelf);
		menuIds.add(R.string.library_edit_book_create_shelf);
		menuIds.add(R.string.library_edit_book_create_bookshelf);

		ArrayList<String> items = new ArrayList<String>();
		for (Integer menuId : menuIds) {
			items.add(getString(menuId));
		}

		ListView selectMenu = new ListView(getActivity());
		selectMenu.setDivider(null);
		selectMenu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		selectMenu.setPadding(DisplayUtil.getPixelIntForDP(30), 20, 0, 0);

		seriesMoveMenuDialog = showSelectBookMoveDialog(R.string.library_edit_book_move_series, selectMenu, dialog);

		selectMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				closeItemDetail();
				int seriesId;
				// Checked again at tap time, since the selection may have changed while the dialog
				// was open.
				if (mBookShelf == null || mBookShelf.getSelectedBookCount() != 1) {
					Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
					return;
				}

				// 選択された書籍のIDを取得する
				BookWrapper selectedBook = mBookShelf.getSelectedBooks().get(0);
				seriesId = selectedBook.getBook().getBookId();

				int menuId = menuIds.get(position);

				if (menuId == R.string.library_edit_book_add_shelf) {
					selectBmsBookMove(seriesId, false, null, seriesMoveMenuDialog);
				} else if (menuId == R.string.library_edit_book_create_shelf) {
					createSeriesShelfDesignate(seriesId, seriesMoveMenuDialog);
				} else if (menuId == R.string.library_edit_book_create_bookshelf) {
					createSeriesBookShelfDesignate(seriesId, seriesMoveMenuDialog);
				}
			}
		});
	}

	/**
	 * Empty marker posted after the delete dialogs in this class are confirmed.
	 */
	public static final class LibraryBookDeleteEvent {

	}
    /**
     * Row model for the move dialogs: a title, a bookshelf or shelf id, and mBackBlack marking
     * section headers. getCartonUnit gives every header id -1, which the click handlers and
     * CustomAdapter use to recognise headers.
     */
    public class TitleCarton {

        private String mTitle;
        private int mId;
        private boolean mBackBlack = false;

        public void setmTitle(String title) {
            mTitle = title;
        }

        public void setId(int id) {
            mId = id;
        }

        public void setmBackBlack(boolean isBlack) {
            mBackBlack = isBlack;
        }

        public int getId() {
            return mId;
        }

        public String getmTitle() {
            return mTitle;
        }
    }

    /**
     * add book or create
     * bookShelf
     */
    private void showOrganizeAuthorMenu(AlertDialog selectOrganizeBookShelfDialog) {
        if (mBookShelf == null || mBookShelf.getSelectedBookCount() != 1) {
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        final ArrayList<Integer> menuIds = new ArrayList<>();
        menuIds.add(R.string.library_edit_book_add_shelf);
        menuIds.add(R.string.library_edit_book_create_shelf);
        menuIds.add(R.string.library_edit_book_create_bookshelf);
        ArrayList<String> stringList = new ArrayList<>();
        for (int menuId : menuIds) {
            stringList.add(getString(menuId));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("titleId", R.string.library_edit_book_move_author);
        bundle.putStringArrayList("stringList", stringList);

        ListView listView = new ListView(getActivity());
        listView.setDivider(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, stringList);
        listView.setAdapter(adapter);
        listView.setPadding(DisplayUtil.getPixelIntForDP(30.0F), 20, 0, 0);
        authorMoveMenuDialog = showSelectBookMoveDialog(R.string.library_edit_book_move_author, listView,
                selectOrganizeBookShelfDialog);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Close the open item detail first
                closeItemDetail();

                if (mBookShelf == null || mBookShelf.getSelectedBookCount() != 1) {
                    Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
                    return;
                }

                Book book = mBookShelf.getSelectedBooks().get(0).getBook();
                int bookId = book.getBookId();
                int idResId = menuIds.get(position);
                if (idResId == R.string.library_edit_book_add_shelf) {
                    // The book id goes into moveAuthorBooks' bmsShelfId parameter and from there
                    // into selectBmsBookMove's bookId, so the author path also takes the
                    // nonzero-bookId branch there.
                    moveAuthorBooks(bookId, authorMoveMenuDialog);
                } else if (idResId == R.string.library_edit_book_create_shelf) {
                    createAuthorShelf(authorMoveMenuDialog);
                } else if (idResId == R.string.library_edit_book_create_bookshelf) {
                    createAuthorBookShelf(authorMoveMenuDialog);
                }
            }
        });
    }


    /**
     * Edit menu for one selected book: a cover/spine toggle only for an editable bookshelf in the
     * biaxial subclass, then cover refresh, removal and file-only deletion. Rows are tracked by
     * string resource id; cancelling clears the selection.
     */
    private void showSingleBookEditMenu() {
        if (mBookShelf == null || mBookShelf.getSelectedBookCount() != 1) {
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        final boolean editable = mBookShelf.isEditable();
        final boolean isBiaxial = (this instanceof LibraryBiaxialShelfFragment);

        final ArrayList<Integer> menuIds = new ArrayList<>();
        if (editable && isBiaxial) {
            menuIds.add(R.string.library_edit_book_cover_spine_mode);
        }
        menuIds.add(R.string.library_edit_book_redownload_thumbnail);
        menuIds.add(R.string.library_edit_book_discard);
        menuIds.add(R.string.library_edit_book_delete_file);
        ArrayList<String> stringList = new ArrayList<>();
        for (int menuId : menuIds) {
            stringList.add(getString(menuId));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("titleId", R.string.library_edit_book);
        bundle.putStringArrayList("stringList", stringList);
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
        baseDialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, bundle, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(final BaseDialogFragment dialog, int which) {
                // Close the open item detail first
                closeItemDetail();

                int idResId = menuIds.get(which);
                if (idResId == R.string.library_edit_book_profile) {
                    return;
                } else if (idResId == R.string.library_edit_book_cover_spine_mode) {
                    if (!isBiaxial) {
                        return;
                    }

                    // Toggles from the first selected book's state: a spine book switches to cover
                    // and a cover book to spine, then the selection is cleared.
                    boolean isSpine = !mBookShelf.getSelectedBooks().get(0).isSpine();
                    setSelectedBooksDisplayMode(isSpine);
                    mBookShelf.clearSelection();
                } else if (idResId == R.string.library_edit_book_collect) {
                    createShelfFromSelectedBooks();
                } else if (idResId == R.string.library_edit_book_redownload_thumbnail) {
                    if (!NetworkUtil.isNetworkConnected()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("titleId", R.string.library_edit_book_redownload_thumbnail);
                        bundle.putInt("messageId", R.string.error_network);
                        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
                        baseDialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, null);
                        return;
                    }
                    redownloadThumbnail(mBookShelf.getSelectedBooks());
                } else if (idResId == R.string.library_edit_book_discard) {
                    showDeleteBooksDialog(false);
                } else if (idResId == R.string.library_edit_book_delete_file) {
                    showDeleteBooksDialog(true);
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
                mBookShelf.clearSelection();
            }
        });
    }

    /**
     * Two-level picker, bookshelf then shelf, that moves books to the chosen shelf. With isBook
     * true the books are the current selection; with false they are the author's books when
     * authorName is set, else the series of bookId. Bookshelves are listed in related-series,
     * related-author and other sections when all books share one title id, and as one flat list
     * otherwise. While the library is locked, locked bookshelves are left out. Check marks flag
     * places already holding a selected book.
     */
    public void selectBmsBookMove(final int bookId, final boolean isBook, final String authorName, final AlertDialog selectDialog) {
        final NativeMethod4Library db = NativeMethod4Library.instance;
        final List<Integer> bookIds = new ArrayList<>();
        // If any selected book has no author, author bookshelves are not offered
        boolean isIncludeBookAuthorEmpty = false;
        for (BookWrapper book : mBookShelf.getSelectedBooks()) {
            if (book.getBook().getAuthor() == null || book.getBook().getAuthor().isEmpty()) {
                isIncludeBookAuthorEmpty = true;
                break;
            }
        }
        List<TitleCarton> tmpCarton = new ArrayList<>();

        boolean isBookTitleIdFlag = true;

        List<BookShelfWrapper> dispBookShelfList;
        if (SecretBookShelfUtil.getLibraryIsLocked()) {
            dispBookShelfList = omitLockedBookShelf(getLibraryActivity().getLibraryData().getAllBookShelves());
        } else {
            dispBookShelfList = getLibraryActivity().getLibraryData().getAllBookShelves();
        }

        if (isBook) {
            // titleIdが採れない場合やtitleIdが含まれない場合には通常型の表示にする
            if (mBookShelf == null || mBookShelf.getSelectedBookCount() == 0) {
                Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
                return;
            }
            // 選択本すべてが、同じテキストにpublisherTitleIdであれば処理を行う
            String bookTitleId = null;
            // The first book's title id is the reference; any later book with a different title id
            // clears isBookTitleIdFlag. A null reference never clears it here, which the size
            // check below covers for two or more books.
            for (BookWrapper book : mBookShelf.getSelectedBooks()) {
                if (bookIds.isEmpty()) {
                    bookTitleId = NativeMethod4Common.instance.getTitleId(book.getBook().getBookId(), null);
                }
                bookIds.add(book.getBook().getBookId());
                if (bookTitleId != null && !bookTitleId.equals(NativeMethod4Common.instance.getTitleId(book.getBook().getBookId(), null))) {
                    isBookTitleIdFlag = false;
                }
            }

            // 2冊以上で選択してtitleIdがnullか空文字ならisBookTitleIdFlag=falseとする
            if (bookIds.size() >= 2 && (bookTitleId == null || bookTitleId.equals(""))) {
                isBookTitleIdFlag = false;
            }

            // For a single book the flag stays true even without a title id, so that book's own
            // BMS bookshelves are still queried.
            if (bookIds.size() >= 1 && isBookTitleIdFlag) {
                // 同じテキストのBMS本のみ選択されている場合
                BmsBookshelf[] bmsBookshelfArray = (BmsBookshelf[]) db.getBmsBookshelfArray(bookIds.get(0), null);
                List<BmsBookshelf> tmpBookshelfList = new ArrayList<>();
                for (int cnt = 0; cnt < bmsBookshelfArray.length; cnt++) {
                    tmpBookshelfList.add(bmsBookshelfArray[cnt]);
                }
                // Remove duplicate bookshelves
                HashSet<BmsBookshelf> listToSet = new HashSet<BmsBookshelf>(tmpBookshelfList);
                List<BmsBookshelf> trimBookshelfList = new ArrayList<BmsBookshelf>();
                trimBookshelfList.addAll(listToSet);

                List<TitleCarton> classicSeriesCartonList = getSeriesCarton(trimBookshelfList);
                List<TitleCarton> classicAuthorCartonList = getAuthorCarton(trimBookshelfList, isIncludeBookAuthorEmpty);
                List<TitleCarton> classicAllCartonList = getAllCarton(dispBookShelfList);
                tmpCarton = getCartonUnit(classicSeriesCartonList, classicAuthorCartonList, classicAllCartonList, true);

            } else {
                // 同じテキストでない場合、すべての棚を出力する
                List<TitleCarton> classicAllCartonList = getAllCarton(dispBookShelfList);
                tmpCarton = classicAllCartonList;
            }
        } else {
            // For author or series moves, the book ids come from the database, while the BMS
            // bookshelves are looked up by bookId whichever source filled bookIds.
            if (authorName != null) {
                Book[] books = (Book[]) db.getBookArrayOfAuthor(authorName, null);
                for (Book book : books) {
                    bookIds.add(book.getBookId());
                }
            } else {
                // シリーズのBook
                Book[] books = (Book[]) db.getBookArrayOfSeries(bookId, null);
                for (Book book : books) {
                    bookIds.add(book.getBookId());
                }
            }

            List<BmsBookshelf> bmsBookshelfList = new ArrayList<>();
            BmsBookshelf[] bmsBookshelfArray = (BmsBookshelf[]) db.getBmsBookshelfArray(bookId, null);
            for (BmsBookshelf bmsBookshelf : bmsBookshelfArray) {
                bmsBookshelfList.add(bmsBookshelf);
            }

            List<TitleCarton> classicSeriesCartonList = getSeriesCarton(bmsBookshelfList);
            List<TitleCarton> classicAuthorCartonList = getAuthorCarton(bmsBookshelfList, isIncludeBookAuthorEmpty);
            List<TitleCarton> classicAllCartonList = getAllCarton(dispBookShelfList);
            //  全部のTitleCartonセット
            tmpCarton.addAll(getCartonUnit(classicSeriesCartonList, classicAuthorCartonList, classicAllCartonList, true));
        }
        // In the bookshelf list, check marks compare row ids with the selected books' bookshelf
        // ids.
        List<Integer> bookShelfIds = new ArrayList<Integer>();
        for (BookWrapper book : mBookShelf.getSelectedBooks()) {
            bookShelfIds.add(book.getBook().getBookShelfId());
        }

        final List<TitleCarton> cartonList = tmpCarton;
        CustomAdapter adapter = new CustomAdapter(getActivity(), 0, cartonList, bookShelfIds);

        ListView listView = new ListView(getActivity());
        listView.setDivider(null); 
        listView.setAdapter(adapter);

        int titleResId = isBook ? R.string.library_edit_book_move_bookshelf : R.string.library_add_series_select_exist_bookshelf;
        selectBookShelfDialog = showSelectBookMoveDialog(titleResId, listView, selectDialog);

        final boolean finalIsBookTitleIdFlag = isBookTitleIdFlag;
        final boolean finalIsIncludeBookAuthorEmpty = isIncludeBookAuthorEmpty;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TitleCarton selectBookShelfCarton = (TitleCarton) parent.getAdapter().getItem(position);
                // Header rows have id -1 and ignore taps.
                if (selectBookShelfCarton.getId() < 0) {
                    return;
                }

                List<TitleCarton> tmpCarton;
                List<BmsShelf> bmsShelfList;
                // All shelves of the chosen bookshelf are loaded synchronously; the BMS series and
                // author sections are added only when the title-id test above passed.
                final Shelf[] shelfArray = (Shelf[]) db.getShelfArray(selectBookShelfCarton.getId(), 0, 0, false, null);
                if (bookIds.size() >= 1 && finalIsBookTitleIdFlag) {
                    BmsShelf[] bmsShelfArray;
                    if (isBook) {
                        bmsShelfArray = (BmsShelf[]) db.getBmsShelfArray(selectBookShelfCarton.getId(), bookIds.get(0), null);
                    } else {
                        bmsShelfArray = (BmsShelf[]) db.getBmsShelfArray(selectBookShelfCarton.getId(), bookId, null);
                    }
                    bmsShelfList = new ArrayList<>();
                    Collections.addAll(bmsShelfList, bmsShelfArray);

                    List<TitleCarton> classicSeriesShelfCartonList = getSeriesShelfCarton(bmsShelfList);
                    List<TitleCarton> classicAuthorShelfCartonList = getAuthorShelfCarton(bmsShelfList, finalIsIncludeBookAuthorEmpty);
                    List<TitleCarton> classicAllShelfCartonList = getShelfCarton(shelfArray);
                    tmpCarton = getCartonUnit(classicSeriesShelfCartonList, classicAuthorShelfCartonList, classicAllShelfCartonList, false);

                } else {
                    List<TitleCarton> classicAllShelfCartonList = getShelfCarton(shelfArray);
                    tmpCarton = classicAllShelfCartonList;
                }

                // In the shelf list, the same adapter compares row ids with the selected books'
                // shelf ids.
                List<Integer> bookShelfIds = new ArrayList<Integer>();
                for (BookWrapper book : mBookShelf.getSelectedBooks()) {
                    bookShelfIds.add(book.getBook().getShelfId());
                }
                final List<TitleCarton> cartonShelfList = tmpCarton;
                CustomAdapter customAdapter = new CustomAdapter(getActivity(), 0, cartonShelfList, bookShelfIds);

                ListView customListView = new ListView(getActivity());
                customListView.setDivider(null);
                customListView.setAdapter(customAdapter);

                int titleResId = isBook ? R.string.library_edit_book_move_shelf : R.string.library_add_series_select_exist_shelf;
                selectShelfDialog = showSelectBookMoveDialog(titleResId, customListView, selectBookShelfDialog);

                customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final TitleCarton selectShelfCarton = (TitleCarton) parent.getAdapter().getItem(position);
                        int came_from_bs_id, came_from_shelf_id;
                        came_from_bs_id = selectBookShelfCarton.getId();
                        came_from_shelf_id = selectShelfCarton.getId();


                        if (selectShelfCarton.getId() < 0) {
                            return;
                        }
                        // A nonzero bookId means a series or author move: selected books already
                        // on the target shelf are dropped from bookIds and the rest are written
                        // directly with updateBookPosition at index 0. bookId 0 is the plain move
                        // of the selection through moveSelectedBooks.
                        if (bookId != 0) {
                            for (BookWrapper book : mBookShelf.getSelectedBooks()) {
                                Book tmpBook = book.getBook();
                                if (tmpBook.getBookShelfId() == came_from_bs_id &&
                                        tmpBook.getShelfId() == came_from_shelf_id) {
                                    if (bookIds.contains(tmpBook.getBookId())) {
                                        // Skip books that are already on the target shelf
                                        bookIds.remove(Integer.valueOf(tmpBook.getBookId()));
                                    }
                                }
                            }

                            int bookList[]=new int[bookIds.size()];
                            int i =0;
                            for(Integer tmp:bookIds){
                                bookList[i]=tmp;
                                i++;
                            }

                            db.updateBookPosition(bookList, came_from_bs_id, came_from_shelf_id, 0, DatabaseMethodCallback.emptyInstance);
                            clearAllSelection();
                            reloadDatabase();

                            dismissDialogs();

                            Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());

                            Toast.makeText(LibraryBaseShelfFragment.this.getContext(), R.string.library_add_series_add_toast, Toast.LENGTH_SHORT).show();
                        } else {
                            moveSelectedBooks(came_from_bs_id, came_from_shelf_id, 0);
                            dismissDialogs();

                            Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());
                        }

                        // Sync now unless an edit mode is active; otherwise sync later
                        if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
                            syncBookShelf();
                        } else {
                            mIsSyncBookShelfLater = true;
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns a new list without bookshelves whose lock flag is set; the input list is left
     * unchanged.
     */
    private List<BookShelfWrapper> omitLockedBookShelf(List<BookShelfWrapper> list) {
        List<BookShelfWrapper> ret = new ArrayList<>();
        for (BookShelfWrapper bookShelfWrapper : list) {
            if (!bookShelfWrapper.getBookShelf().isLockFlag()) {
                ret.add(bookShelfWrapper);
            }
        }
        return ret;
    }

    /**
     * Rows for BMS bookshelves flagged as including the series; a null list gives an empty result.
     */
    private List<TitleCarton> getSeriesCarton(List<BmsBookshelf> bmsBookshelfList) {
        List<TitleCarton> classicCartonList = new ArrayList<>();
        if (bmsBookshelfList != null) {
            for (BmsBookshelf bmsBookshelf : bmsBookshelfList) {
                TitleCarton newCarton = new TitleCarton();
                if (bmsBookshelf.getIsIncludeSeries() > 0) {
                    newCarton.setmTitle(bmsBookshelf.getBookshelfName());
                    newCarton.setId(bmsBookshelf.getBookshelfId());
                    classicCartonList.add(newCarton);
                }
            }
        }
        return classicCartonList;
    }

    /**
     * Author rows are suppressed when any selected book lacks an author; otherwise rows come from
     * BMS bookshelves flagged as including authors. A null or empty list also gives no rows.
     */
    private List<TitleCarton> getAuthorCarton(List<BmsBookshelf> bmsBookshelfList, boolean isIncludeBookAuthorEmpty) {
        List<TitleCarton> classicCartonList = new ArrayList<>();
        if (isIncludeBookAuthorEmpty) {
            return classicCartonList;
        }
        if (bmsBookshelfList == null) {
            return classicCartonList;
        }
        if (bmsBookshelfList.isEmpty()) {
            return classicCartonList;
        }
        for (BmsBookshelf bmsBookshelf : bmsBookshelfList) {
            TitleCarton newCarton = new TitleCarton();
            if (bmsBookshelf.getIsIncludeAuthors() > 0) {
                newCarton.setmTitle(bmsBookshelf.getBookshelfName());
                newCarton.setId(bmsBookshelf.getBookshelfId());
                classicCartonList.add(newCarton);
            }
        }
        return classicCartonList;
    }

    /**
     * One row per bookshelf, in list order, with its name and id; a null list gives an empty
     * result.
     */
    private List<TitleCarton> getAllCarton(List<BookShelfWrapper> classicAllBookShelf) {
        List<TitleCarton> classicCartonList = new ArrayList<>();
        if (classicAllBookShelf != null) {
            for (BookShelfWrapper bookShelfWrapper : classicAllBookShelf) {
                TitleCarton newCarton = new TitleCarton();
                newCarton.setmTitle(bookShelfWrapper.getBookShelf().getName());
                newCarton.setId(bookShelfWrapper.getBookShelfId());
                classicCartonList.add(newCarton);
            }
        }
        return classicCartonList;
    }

    /**
     * Orders rows by ascending id, so header rows with id -1 come before rows with positive ids.
     */
    public class BookIdComparator implements Comparator<TitleCarton> {
        @Override
        public int compare(final TitleCarton car1, TitleCarton car2) {
            return (car1.getId() < car2.getId() ? -1 : 1);
        }
    }

    /**
     * Shelf-level version of getSeriesCarton: rows for BMS shelves flagged as including the
     * series.
     */
    private List<TitleCarton> getSeriesShelfCarton(List<BmsShelf> seriesBmsShelvesList){

        List<TitleCarton> seriesShelfCartons = new ArrayList<>();

        if(null != seriesBmsShelvesList) {

            for (BmsShelf seriesShelf : seriesBmsShelvesList) {

                TitleCarton cartonShelf = new TitleCarton();

                if (seriesShelf.getIsIncludeSeries() > 0) {
                    cartonShelf.setmTitle(seriesShelf.getShelfName());
                    cartonShelf.setId(seriesShelf.getShelfId());
                    seriesShelfCartons.add(cartonShelf);

                }
            }
        }

        return seriesShelfCartons;
    }

    /**
     * isNotCollectAuthor true, or a null or empty list, yields no author rows; otherwise shelves
     * flagged as including authors become rows.
     */
    private List<TitleCarton> getAuthorShelfCarton(List<BmsShelf> authorBmsShelvesList, boolean isNotCollectAuthor){

        List<TitleCarton> authorShelfCartons = new ArrayList<>();
        if(!isNotCollectAuthor && null != authorBmsShelvesList && !authorBmsShelvesList.isEmpty()) {

            for (BmsShelf authorShelf : authorBmsShelvesList) {

                TitleCarton cartonShelf = new TitleCarton();

                if (authorShelf.getIsIncludeAuthors() > 0) {

                    cartonShelf.setmTitle(authorShelf.getShelfName());
                    cartonShelf.setId(authorShelf.getShelfId());
                    authorShelfCartons.add(cartonShelf);
                }
            }
        }

        return authorShelfCartons;
    }

    /**
     * One row per shelf, in array order; a null array gives an empty result.
     */
    private List<TitleCarton> getShelfCarton(Shelf[] shelves){

        List<TitleCarton> shelfCarton = new ArrayList<>();

        if(null != shelves) {

            for (Shelf shelf : shelves) {

                TitleCarton cartonShelf = new TitleCarton();
                cartonShelf.setmTitle(shelf.getName());
                cartonShelf.setId(shelf.getShelfId());
                shelfCarton.add(cartonShelf);
            }
        }

        return shelfCarton;
    }

    // Builds the target list: related series shelves, related author shelves, then the remaining shelves, each under a header
    private List<TitleCarton> getCartonUnit(List<TitleCarton> seriesCarton, List<TitleCarton> authorCarton, List<TitleCarton> shelfCarton, final boolean isNotCollectAuthor) {

        List<TitleCarton> cartonList = new ArrayList<>();

        if(null == seriesCarton || null == authorCarton || null == shelfCarton){
            return cartonList;
        }
        int mStrSeries = R.string.library_edit_book_related_shelf;
        int mStrAuthor = R.string.library_edit_book_related_shelf_author;
        int mStrOther = R.string.library_edit_book_other_shelf;
        if(isNotCollectAuthor){
            mStrSeries = R.string.library_edit_book_related_book_shelf;
            mStrAuthor = R.string.library_edit_book_related_book_shelf_author;
            mStrOther = R.string.library_edit_book_other_book_shelf;
        }
        TitleCarton cartonTitleSeries = new TitleCarton();
        cartonTitleSeries.setmTitle(getResources().getString(mStrSeries));
        cartonTitleSeries.setId(-1);
        cartonTitleSeries.setmBackBlack(true);
        if(seriesCarton.size() > 0)
            cartonList.add(cartonTitleSeries);

        List<Integer> seriesIdList = new ArrayList<>();
        for (TitleCarton cartonSeriesList : seriesCarton) {
            seriesIdList.add(cartonSeriesList.getId());
        }

        HashSet<Integer> hashSetSeries = new HashSet<>();
        hashSetSeries.addAll(seriesIdList);

        List<Integer> seriesIdListA = new ArrayList<>();
        seriesIdListA.addAll(hashSetSeries);

        if(seriesIdListA.size() > 0){
            for(TitleCarton cartonSeriesList : seriesCarton){
                for(int i = 0; i < seriesIdListA.size(); i++){
                    if(seriesIdListA.get(i) == cartonSeriesList.getId()){
                        cartonList.add(cartonSeriesList);
                        seriesIdListA.remove(i);
                    }
                }
            }
        }
        // Sorting after the series header is added keeps it first, as long as real ids are not
        // below -1.
        Collections.sort(cartonList, new BookIdComparator());

        TitleCarton cartonTitleAuthor = new TitleCarton();
        cartonTitleAuthor.setmTitle(getResources().getString(mStrAuthor));
        cartonTitleAuthor.setId(-1);
        cartonTitleAuthor.setmBackBlack(true);

        if(authorCarton.size() > 0)
            cartonList.add(cartonTitleAuthor);

        List<Integer> authorIdList = new ArrayList<>();

        for (TitleCarton cartonAuthorList : authorCarton) {
            authorIdList.add(cartonAuthorList.getId());
        }

        HashSet<Integer> hashSetAuthor = new HashSet<>();
        hashSetAuthor.addAll(authorIdList);

        List<Integer> authorIdListA = new ArrayList<>();
        authorIdListA.addAll(hashSetAuthor);

        Collections.sort(authorCarton, new BookIdComparator());

        if(authorIdListA.size() > 0){
            for(TitleCarton cartonAuthorList : authorCarton) {
                for (int i = 0; i < authorIdListA.size(); i++) {
                    if(authorIdListA.get(i) == cartonAuthorList.getId()){
                        cartonList.add(cartonAuthorList);
                        authorIdListA.remove(i);
                    }
                }
            }
        }

        // TitleCarton defines no equals or hashCode, so this set only merges identical objects;
        // the removal from the plain list below matches by id instead.
        HashSet<TitleCarton> hashCarton = new HashSet<>();
        hashCarton.addAll(seriesCarton);
        hashCarton.addAll(authorCarton);

        List<TitleCarton> hashCartonList = new ArrayList<>();
        hashCartonList.addAll(hashCarton);

        if(hashCartonList.size() > 0){
            for(TitleCarton cartonSeriesAuthorList : hashCartonList){
                for (int i = 0; i < shelfCarton.size(); i++) {
                    if(cartonSeriesAuthorList.getId() == shelfCarton.get(i).getId()){
                        shelfCarton.remove(i);
                    }
                }
            }
        }

        TitleCarton cartonTitleOther = new TitleCarton();
        cartonTitleOther.setmTitle(getResources().getString(mStrOther));
        cartonTitleOther.setId(-1);
        cartonTitleOther.setmBackBlack(true);

        // With no related rows the "other" header is left out and the plain rows form the whole
        // list.
        if(seriesCarton.size() > 0 || authorCarton.size() > 0)
            cartonList.add(cartonTitleOther);
        cartonList.addAll(shelfCarton);

        return cartonList;
    }

    /**
     * Shows a list dialog in the list theme and returns it. With a parent dialog, Cancel also
     * dismisses the parent and every remembered move dialog, and a Back button closes only this
     * one so the parent shows again. Without a parent, Cancel closes just this dialog.
     */
    private AlertDialog showSelectBookMoveDialog(int titleId, ListView listView, final AlertDialog alertDialog) {
        final ContextThemeWrapper builderContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog_List);
        AlertDialog.Builder builder = new AlertDialog.Builder(builderContext).setTitle(titleId)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(alertDialog != null) {
                            alertDialog.dismiss();
                            dismissDialogs();
                        }
                    }
                }).setView(listView);

        if(alertDialog != null) {
            builder.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses every remembered step of the move and create flows. The fields keep their dialogs
     * afterwards, and Dialog.dismiss on a dialog that is already dismissed has no effect.
     */
    private void dismissDialogs() {
        if(moveMenuDialog != null){
            moveMenuDialog.dismiss();
        }
        if(seriesMoveMenuDialog != null){
            seriesMoveMenuDialog.dismiss();
        }
        if(authorMoveMenuDialog != null){
            authorMoveMenuDialog.dismiss();
        }
        if(selectAuthorDialog != null){
            selectAuthorDialog.dismiss();
        }
        if(selectBookShelfDialog != null){
            selectBookShelfDialog.dismiss();
        }
        if(selectShelfDialog != null){
            selectShelfDialog.dismiss();
        }
        if(selectBookShelfLocationDialog != null){
            selectBookShelfLocationDialog.dismiss();
        }
    }

    /**
     * Called with a target bookshelf id, a shelf id and 0, in that order. The selection is
     * detached, books whose bookshelf and shelf ids already equal the first two are dropped, and
     * the rest are migrated. With nothing left it only reloads. A successful migration reloads and
     * notifies the callback; a failed one shows the no-selection toast. Selection is cleared in
     * every case.
     */
    protected void moveSelectedBooks(int bmsShelfId, int bookShelfId, int shelfId) {
        List<BookWrapper> bookWrappers = mBookShelf.detachSelectedBooks();
        Iterator<BookWrapper> i = bookWrappers.iterator();
        while (i.hasNext()) {
            BookWrapper bookWrapper = i.next();
            Book book = bookWrapper.getBook();
            if(book.getBookShelfId() == bmsShelfId && book.getShelfId() == bookShelfId){
                i.remove();
            }
        }
        if(bookWrappers.isEmpty()){
            reloadDatabase();
            clearAllSelection();
            return;
        }
        if(BookWrapper.migrateBooks(bookWrappers, bmsShelfId, bookShelfId ,shelfId)) {
            reloadDatabase();
            if (null != mEditCallback) mEditCallback.onSelectedBooksMoved(bookWrappers, bmsShelfId, bookShelfId);
        }else {
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
        }
        clearAllSelection();
    }

    /**
     * Notifies the callback first, then sets the spine flag on each selected book, then syncs now
     * or defers the sync until edit mode ends.
     */
    private void setSelectedBooksDisplayMode(boolean isPortrait) {
        List<BookWrapper> selectedBooks = mBookShelf.getSelectedBooks();
        if(null != mEditCallback) mEditCallback.onSelectedBooksSetDisplayMode(selectedBooks, isPortrait);
        for (BookWrapper selectedBook : selectedBooks) {
            selectedBook.setSpine(isPortrait);
        }
        if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
            syncBookShelf();
        } else {
            mIsSyncBookShelfLater = true;
        }
    }

    @Subscribe
    public void onSelectedBooksRatePoint(final BookWrapper book, int star) {
        if(star < 1){
            return;
        }
        final int mRate = new Integer(star*2);
        book.setRaitPoint(mRate, 0);
        reloadViews();
        AsyncTaskCompat<Void, Void, Void> registTask = new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {
            @Override
            protected Void doInBackground(Void... params) {

                new NetUtility().initialize();
                final int bookId = book.getBook().getBookId();
                final String programId = NativeMethod4Common.instance.getProgramId(bookId, null);
                final String contentsId = NativeMethod4Common.instance.getItemId(bookId, null);
                // Without both a program id and an item id the rating is kept locally and nothing
                // is sent.
                if(programId != null && contentsId != null) {
                    BookService bookService = new BookService();
                    if (!bookService.registerBookRating(programId, contentsId, mRate, null)) {
                        RatingDialogFragment.RateAccessFails(bookId, mRate);
                    }
                }
                return null;
            }
        };
        registTask.executeParallel();
    }

    /**
     * Asks for a name, a bookshelf and a slot, registers a new shelf there and moves all selected
     * books into it at index 0, then reloads, clears the selection, notifies and syncs or defers.
     * If registShelf returns null, nothing is moved.
     */
    private void createShelfFromSelectedBooks() {
        showSelectBookShelfAndShelfDialog(getString(R.string.library_new_title_shelf), null, new SelectedBookShelfAndShelfCallback() {
            @Override
            public void onSelectedBookShelfAndShelf(BookShelfWrapper bookShelf, int shelfIndex, String shelfName) {
                ShelfWrapper shelvesWrapper = bookShelf.registShelf(shelfName, shelfIndex);
                if(shelvesWrapper != null) {
                    List<BookWrapper> selectedBooks = mBookShelf.detachSelectedBooks();
                    int[] bookIds = new int[selectedBooks.size()];
                    if (null != selectedBooks && selectedBooks.size() > 0) {
                        for (int i = 0; i < selectedBooks.size(); i++) {
                            bookIds[i] = selectedBooks.get(i).getBook().getBookId();
                        }
                    }

                    NativeMethod4Library.instance.updateBookPosition(bookIds, bookShelf.getBookShelfId(), shelvesWrapper.getShelf().getShelfId(), 0, DatabaseMethodCallback.emptyInstance);

                    reloadDatabase();
                    clearAllSelection();
                    if (null != mEditCallback) mEditCallback.onShelfCreatedFromSelectedBooks();
                    if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
                        syncBookShelf();
                    } else {
                        mIsSyncBookShelfLater = true;
                    }
                }
            }
        });
    }

    /**
     * Picks an author of the selected book, asking only when there are several, then a bookshelf
     * and slot, and creates an author shelf there. The slot from the picker is 0-based and is
     * passed as shelfIndex + 1.
     */
    protected void createAuthorShelf(final AlertDialog alertDialog) {
        getAuthorName(alertDialog, new SelectedAuthorCallback() {
            @Override
            public void onSelectedAuthor(final String authorName) {
                showSelectBookShelfAndShelfDialog(authorName, alertDialog, new SelectedBookShelfAndShelfCallback() {
                    @Override
                    public void onSelectedBookShelfAndShelf(BookShelfWrapper bookShelf, int shelfIndex, String shelfName) {
                        int bookShelfId = bookShelf.getBookShelfId();
                        mBookShelf.createAuthorShelf(authorName, bookShelfId, (shelfIndex + 1), shelfName);
                        reloadDatabase();
                        clearAllSelection();
                        if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode)
                            syncBookShelf();
                        else
                            mIsSyncBookShelfLater = true;

                        dismissDialogs();
                        Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());

                        Toast.makeText(getContext(), R.string.library_add_series_new_toast, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Returns the authors of the single selected book. It returns null when the selection is not
     * exactly one book, the book id is 0 or the book has no authors. The first two cases show a
     * toast here, and getAuthorName shows another one on null.
     */
    private Author[] getAuthors() {
        if(mBookShelf == null || 1 != mBookShelf.getSelectedBookCount()){
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
            return null;
        }

        BookWrapper bookWrapper = mBookShelf.getSelectedBooks().get(0);
        if(null == bookWrapper) {
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
            return null;
        }

        int mBookId = bookWrapper.getBook().getBookId();
        if (mBookId == 0) {
            return null;
        }
        Author[] mAuthors = mBookShelf.getAuthorArrayWithBookId(mBookId);
        if (0 == mAuthors.length) {
            return null;
        }
        return mAuthors;
    }

    /**
     * Calls back at once with the only author, or shows a chooser when there are several; with no
     * authors the flow stops after a toast.
     */
    private void getAuthorName(final AlertDialog alertDialog, final SelectedAuthorCallback callback) {
        Author[] authors = getAuthors();
        if(authors == null){
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
            return;
        }
        if (authors.length == 1) {
            callback.onSelectedAuthor(authors[0].getName());
        } else {
            final ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < authors.length; i++) {
                Author a = authors[i];
                list.add(a.getName());
            }
            showSelectAuthorDialog(list, alertDialog, new SelectedAuthorCallback() {
                @Override
                public void onSelectedAuthor(String authorName) {
                    callback.onSelectedAuthor(authorName);
                }
            });
        }
    }


    /**
     * The chooser stays open after a pick; later steps stack on top of it and dismissDialogs
     * closes them together.
     */
    private void showSelectAuthorDialog(final ArrayList<String> list, final AlertDialog alertDialog, final SelectedAuthorCallback callback) {

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_book_collect_author);
        args.putStringArrayList("stringList", list);
        ListView listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list));
        listView.setPadding(DisplayUtil.getPixelIntForDP(30f), 20, 0, 0);

        selectAuthorDialog = showSelectBookMoveDialog(R.string.library_edit_book_collect_author, listView, alertDialog);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String authorName = list.get(position);
                if(null != callback) callback.onSelectedAuthor(authorName);
            }
        });
    }

    /**
     * After an author is chosen, opens the bookshelf/shelf picker in author mode. bmsShelfId
     * receives the selected book's id from showOrganizeAuthorMenu and is forwarded as
     * selectBmsBookMove's bookId.
     */
    protected void moveAuthorBooks(final int bmsShelfId, final AlertDialog beforeDialog) {
        getAuthorName(beforeDialog, new SelectedAuthorCallback() {
            @Override
            public void onSelectedAuthor(String authorName) {
                selectBmsBookMove(bmsShelfId, false, authorName, beforeDialog);
            }
        });

    }

    /**
     * shelfIndex is the 0-based row picked in the shelf list, whose extra row after the last shelf
     * means the last slot; shelfName is the name typed in the first step.
     */
    public interface SelectedBookShelfAndShelfCallback {
        void onSelectedBookShelfAndShelf(BookShelfWrapper bookShelf, int shelfIndex, String shelfName);
    }

    public interface SelectedAuthorCallback {
        void onSelectedAuthor(final String authorName);
    }

	/**
	 * Creates a whole bookshelf for the chosen author at the picked 1-based position with the
	 * entered name, then clears, reloads, syncs or defers and asks the left menu to reload.
	 */
	protected void createAuthorBookShelf(final AlertDialog beforeDialog) {
		getAuthorName(beforeDialog, new SelectedAuthorCallback() {
			@Override
			public void onSelectedAuthor(final String authorName) {
				showSelectBookShelfPositionDialog(authorName, beforeDialog, new SelectedBookShelfPositionCallback() {
					@Override
					public void onSelectedBookShelfPosition(int index, String name) {
						mBookShelf.createAuthorBookShelf(authorName, index, name);
						clearAllSelection();
						reloadDatabase();
						if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
							mIsSyncBookShelfLater = true;
						} else {
							syncBookShelf();
						}

						Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());

						Toast.makeText(getContext(), R.string.library_add_series_new_bookshelf_toast, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Acts only in shelf-edit mode, and callers pass a bookshelf id as the first argument. The
	 * edit-mode check at the end normally defers the sync, unless reloadDatabase() ended edit mode
	 * for a sorted bookshelf, in which case it syncs at once.
	 */
	private void moveSelectedShelves(int oldPosition, int newPosition) {
		if (mBookShelf.isShelfEditMode) {
			List<ShelfWrapper> selectedShelves = mBookShelf.getSelectedShelves();
			if (ShelfWrapper.migrateShelves(selectedShelves, oldPosition, newPosition)) {
				if (mEditCallback != null) {
					mEditCallback.onSelectedShelvesMoved(selectedShelves, newPosition);
				}
			}
			clearAllSelection();
			reloadDatabase();
			if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
				mIsSyncBookShelfLater = true;
			} else {
				syncBookShelf();
			}
		}
	}

	/**
	 * Deletes the selected shelves in shelf-edit mode and returns true when at least one was
	 * removed. Since it runs in edit mode, the following check normally defers the sync until
	 * endEditMode.
	 */
	private boolean deleteSelectedShelves() {
		if (mBookShelf.isShelfEditMode) {
			List<ShelfWrapper> selectedShelves = mBookShelf.getSelectedShelves();
			if (mBookShelf.deleteShelves(selectedShelves) > 0) {
				if (mEditCallback != null) {
					mEditCallback.onSelectedShelvesDeleted(selectedShelves);
				}
				clearAllSelection();
				if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
					mIsSyncBookShelfLater = true;
				} else {
					syncBookShelf();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Sorts the books within each selected shelf in the given order, in shelf-edit mode only; the
	 * caller's dialog handler decides whether to sync now or later.
	 */
	private void sortSelectShelves(int sortByMode) {
		if (mBookShelf.isShelfEditMode) {
			List<ShelfWrapper> selectedShelves = mBookShelf.getSelectedShelves();
			if (ShelfWrapper.sortShelfsBooks(selectedShelves, sortByMode)) {
				if (mEditCallback != null) {
					mEditCallback.onSelectedShelvesSortBooks(selectedShelves);
				}
			}
			clearAllSelection();
			reloadDatabase();
		}
	}

	private void deleteSelectShelvesBooksCover() {
		if (mBookShelf.isShelfEditMode) {
			mBookShelf.getSelectedShelves();
		}
	}

	/**
	 * newPosition is the picked row plus one, so it is 1-based; newName is the text entered in the
	 * name dialog.
	 */
	public interface SelectedBookShelfPositionCallback {
		void onSelectedBookShelfPosition(int newPosition, String newName);
	}

	/**
	 * Proposes a name the database builds for the series of bookId, lets the user choose bookshelf
	 * and slot, and creates the series shelf at slot + 1.
	 */
	public void createSeriesShelfDesignate(final int bookId, AlertDialog beforeDialog) {
		NativeMethod4Library database = NativeMethod4Library.instance;
		String newName = database.createSeriesShelfName(bookId, null);
		showSelectBookShelfAndShelfDialog(newName, beforeDialog, new SelectedBookShelfAndShelfCallback() {
			@Override
			public void onSelectedBookShelfAndShelf(BookShelfWrapper bookShelf, int newPosition, String newName) {
				int destBookShelfId = bookShelf.getBookShelfId();
				mBookShelf.createSeriesShelf(bookId, destBookShelfId, newPosition + 1, newName);
				clearAllSelection();
				reloadDatabase();
				if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
					mIsSyncBookShelfLater = true;
				} else {
					syncBookShelf();
				}
				Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());

				Toast.makeText(getContext(), R.string.library_add_series_new_toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Like createSeriesShelfDesignate, but creates a whole bookshelf at the picked 1-based
	 * position rather than a shelf inside an existing bookshelf.
	 */
	public void createSeriesBookShelfDesignate(final int bookId, AlertDialog beforeDialog) {
		NativeMethod4Library database = NativeMethod4Library.instance;
		String newName = database.createSeriesShelfName(bookId, null);
		showSelectBookShelfPositionDialog(newName, beforeDialog, new SelectedBookShelfPositionCallback() {
			@Override
			public void onSelectedBookShelfPosition(int newPosition, String newName) {
				mBookShelf.createSeriesBookShelf(bookId, newPosition, newName);
				clearAllSelection();
				reloadDatabase();
				if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
					mIsSyncBookShelfLater = true;
				} else {
					syncBookShelf();
				}
				Bus.getInstance().post(new LibraryLeftMenuFragment.LibraryLeftMenuReloadRequest());

				Toast.makeText(getContext(), R.string.library_add_series_new_bookshelf_toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks for a bookshelf name, prefilled with the suggestion, then for a position among the
	 * visible bookshelves or the last slot, and reports the 1-based position. A 35-character
	 * suggestion becomes 29 characters plus an ellipsis, 30 in all, which fits maxLength. An empty
	 * name shows a toast and reopens the name dialog; with no visible bookshelves nothing is
	 * shown.
	 */
	public void showSelectBookShelfPositionDialog(final String newName, AlertDialog beforeDialog, final SelectedBookShelfPositionCallback callback) {
		final List<BookShelfWrapper> bookShelfList = getLibraryActivity().getLibraryData().getVisibleBookShelf();
		if (bookShelfList.size() == 0) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_edit_book_create_bookshelf);
		bundle.putInt("messageId", R.string.library_add_bookshelf_message);
		String defaultName = (newName.length() > 30) ? (newName.substring(0, 29) + "\u2026") : newName;	// 30文字切り取り+「…」
		bundle.putString("text", defaultName);
		bundle.putInt("hintId", R.string.library_add_bookshelf_message);
		bundle.putInt("maxLength", 30);
		BaseDialogFragment baseDialog = new BaseDialogFragment();
		baseDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_EDITTEXT, bundle, new BaseDialogFragment.DialogListener() {
			@Override
			public void onCancelDialog(BaseDialogFragment target) {

			}

			@Override
			public void onClickDialog(BaseDialogFragment target, int which) {
				EditText name = target.getDialog().findViewById(R.id.dialog_edittext);
				final String enteredName = name.getText().toString();
				if (name.getText().toString().equals("")) {
					Toast.makeText(getActivity(), R.string.library_add_bookshelf_message, Toast.LENGTH_LONG).show();
					target.showAgain(getFragmentManager());
					return;
				}

				List<String> visibleBookShelfNameList = new ArrayList<>();
				for (BookShelfWrapper bookShelf : bookShelfList) {
					visibleBookShelfNameList.add(getString(R.string.library_edit_shelf_move_format, bookShelf.getBookShelf().getName()));
				}
				visibleBookShelfNameList.add(getString(R.string.library_edit_shelf_last));
				ListView listView = new ListView(getActivity());
				listView.setDivider(null);
				listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, visibleBookShelfNameList));
				listView.setPadding(DisplayUtil.getPixelIntForDP(30.0f), 20, 0, 0);
				selectBookShelfLocationDialog = showSelectBookMoveDialog(R.string.library_add_series_bookshelf_select_location, listView, beforeDialog);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dismissDialogs();
						if (callback != null) {
							callback.onSelectedBookShelfPosition(position + 1, enteredName);
						}
					}
				});
			}
		});

	}

	/**
	 * Moves every book of the series of exceptSeries to a chosen shelf of a chosen visible
	 * bookshelf at index 0, then clears the selection and reloads. The shelf list is loaded
	 * asynchronously and fetched fresh only for a bookshelf other than the current one.
	 */
	public void moveSeriesBooksToExistingShelf(final int exceptSeries) {
		final List<BookShelfWrapper> bookShelfList = getLibraryActivity().getLibraryData().getVisibleBookShelf();
		if (bookShelfList.size() == 0) {
			return;
		}

		final NativeMethod4Library db = NativeMethod4Library.instance;
		Book[] books = (Book[]) db.getBookArrayOfSeries(exceptSeries, null);

		final int[] ids = new int[books.length];
		if (books != null && books.length > 0) {
			for (int i = 0; i < books.length; i++) {
				ids[i] = books[i].getBookId();
			}
		}

		List<String> list = new ArrayList<>();
		for (int i = 0; i < bookShelfList.size(); i++) {
			BookShelfWrapper bookShelf = bookShelfList.get(i);
			list.add(bookShelf.getBookShelf().getName());
		}
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_add_series_select_exist_bookshelf);
		bundle.putStringArray("stringArray", list.toArray(new String[list.size()]));
		BaseDialogFragment baseDialog = new BaseDialogFragment();
		baseDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, bundle, new BaseDialogFragment.DialogListener() {
			@Override
			public void onCancelDialog(BaseDialogFragment target) {

			}

			@Override
			public void onClickDialog(BaseDialogFragment target, int which) {
				final BookShelfWrapper bookShelf = bookShelfList.get(which);
				final boolean isSameBookShelf = mBookShelf.getBookShelfId() == bookShelf.getBookShelfId();
				bookShelf.requestGetShelves(new DatabaseMethodCallback<Object>() {
					@Override
					public void onMethodDone(Object object, EventObject event) {
						ArrayList<String> list = new ArrayList<>();
						List<ShelfWrapper> shelfList = bookShelf.getNotSelectedShelves();
						for (int i = 0; i < shelfList.size(); i++) {
							ShelfWrapper shelf = shelfList.get(i);
							list.add(shelf.getShelf().getName());
						}
						Bundle bundle = new Bundle();
						bundle.putInt("titleId", R.string.library_add_series_select_exist_shelf);
						bundle.putStringArrayList("stringList", list);
						BaseDialogFragment baseDialog = new BaseDialogFragment();
						baseDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, bundle, new BaseDialogFragment.DialogListener() {
							@Override
							public void onCancelDialog(BaseDialogFragment target) {

							}

							@Override
							public void onClickDialog(BaseDialogFragment target, int which) {
								int bookShelfId = bookShelf.getBookShelfId();
								ShelfWrapper shelf = bookShelf.getShelves().get(which);
								int shelfId = shelf.getShelf().getShelfId();

								db.updateBookPosition(ids, bookShelfId, shelfId, 0, DatabaseMethodCallback.emptyInstance);

								clearAllSelection();
								reloadDatabase();
							}
						});
					}
				}, !isSameBookShelf, false);
			}
		});

	}




	/**
	 * Creates a shelf on the default bookshelf with the typed name and, once the shelves are
	 * fetched, moves the series' books onto the first shelf returned. The suggested name is cut to
	 * 31 characters plus an ellipsis when it is longer than 32. clearAllSelection and
	 * reloadDatabase run right after the requests are issued, not inside the callback.
	 */
	public void createSeriesShelf(int bookId) {
		final NativeMethod4Library db = NativeMethod4Library.instance;
		final String newName = db.createSeriesShelfName(bookId, null);
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_add_series_shelf);
		bundle.putInt("messageId", R.string.library_shelfname_message);
		String defaultName = (newName.length() > 32) ? (newName.substring(0, 31) + "\u2026") : newName;	// 32文字切り取り+「…」
		bundle.putString("text", defaultName);
		bundle.putInt("hintId", R.string.library_shelfname_message);
		bundle.putInt("maxLength", 32);
		final int seriesId = bookId;
		BaseDialogFragment baseDialog = new BaseDialogFragment();
		baseDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_EDITTEXT, bundle, new BaseDialogFragment.DialogListener() {
			@Override
			public void onCancelDialog(BaseDialogFragment target) {

			}

			@Override
			public void onClickDialog(BaseDialogFragment target, int which) {
				EditText name = target.getDialog().findViewById(R.id.dialog_edittext);
				final String enteredName = name.getText().toString();
				if (name.getText().toString().equals("")) {
					Toast.makeText(getActivity(), R.string.library_add_series_name_input, Toast.LENGTH_LONG).show();
					target.showAgain(getFragmentManager());
					return;
				}

				Book[] books = (Book[]) db.getBookArrayOfSeries(seriesId, null);
				int bookShelfId = db.getDefaultBookShelfID(null);

				final int[] ids = new int[books.length];
				if (books != null && books.length > 0) {
					for (int i = 0; i < books.length; i++) {
						ids[i] = books[i].getBookId();
					}
				}

				if (db.registShelf(0, bookShelfId, enteredName, null)) {
					int shelfCount = mBookShelf.getBookShelf().getBookCount();
					db.getShelfArray(bookShelfId, 0, shelfCount, true, new DatabaseMethodCallback<Object>() {
						@Override
						public void onMethodDone(Object object, EventObject event) {
							if (object instanceof Shelf[]) {
								Shelf[] shelfs = (Shelf[]) object;
								int shelfId = shelfs[0].getShelfId();
								db.updateBookPosition(ids, bookShelfId, shelfId, 0, DatabaseMethodCallback.emptyInstance);
							}
						}
					});
				}
				clearAllSelection();
				reloadDatabase();
			}
		});
	}

	/**
	 * Registers a named shelf at the given index in the current bookshelf: the selected shelf's
	 * index minus one from BookshelfEditCreate, or 0 from showRegistShelfDialog. The callback is
	 * notified only when a shelf came back; the sync runs or is deferred either way.
	 */
	private void registShelfToIndex(int index, String shelfName) {
		ShelfWrapper shelf = mBookShelf.registShelf(shelfName, index);
		if (shelf != null && mEditCallback != null) {
			mEditCallback.onShelfRegistered(shelf, index);
		}
		if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
			mIsSyncBookShelfLater = true;
		} else {
			syncBookShelf();
		}
	}

	/**
	 * Prefills the current name. A name failing NameValidator shows a toast and reopens the
	 * dialog; a valid one renames the shelf, deselects it, notifies the callback and syncs now or
	 * after edit mode.
	 */
	protected void showEditShelfNameDialog(final ShelfWrapper shelf) {
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.library_edit_shelf_name);
		bundle.putInt("messageId", R.string.library_shelfname_message);
		bundle.putString("text", shelf.getShelf().getName());
		bundle.putInt("hintId", R.string.library_shelfname_message);
		bundle.putInt("maxLength", 32);
		BaseDialogFragment baseDialog = new BaseDialogFragment();
		baseDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_EDITTEXT, bundle, new BaseDialogFragment.DialogListener() {
			@Override
			public void onCancelDialog(BaseDialogFragment target) {

			}

			@Override
			public void onClickDialog(BaseDialogFragment target, int which) {
				Dialog dialog = target.getDialog();
				final EditText editText = dialog.findViewById(R.id.dialog_edittext);
				String name = editText.getText().toString();
				if (!NameValidator.validateShelfName(name)) {
					Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
					target.showAgain(getFragmentManager());
				} else {
					shelf.setName(name);
					shelf.selected = false;
					if (mEditCallback != null) {
						mEditCallback.onShelfNameChanged(shelf, name);
					}
					if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
						mIsSyncBookShelfLater = true;
					} else {
						syncBookShelf();
					}
				}
			}
		});
	}

    /**
     * Entry point for deleting the selected books, ending in one of four dialogs. File-only
     * deletion deselects own non-Dropbox books and lists them as skipped; if they were the whole
     * selection it alerts and ends edit mode, and cancelling re-selects them. Full deletion uses
     * the purchased-books dialog when purchased books exist and none are reserved, and the
     * own-books dialog when only own books exist and none are reserved. Every other case gets the
     * reservation dialog.
     */
    public void showDeleteBooksDialog(final boolean isDeleteFileOnly) {
        final List<BookWrapper> selectedBooks = mBookShelf.getSelectedBooks();
        // The three lists are taken before any deselection below, so they still contain the
        // local-only books.
        final List<BookWrapper> selectedDroppedBooks = mBookShelf.getSelectedPurchasedBooks();
        final List<BookWrapper> selectedOwnBooks = mBookShelf.getSelectedOwnBooks();
        final List<BookWrapper> localOnlyBooks = new ArrayList<>();
        List<String> localOnlyBooksTitle = new ArrayList<>();
        mPreorderFlag = 0;
        mOwnFlag = 0;
        if (selectedBooks.size() == 0) {
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        for (int i = 0; i < selectedBooks.size(); i++) {
            BookWrapper target = selectedBooks.get(i);

            // ファイルのみ削除ではローカルブックを選択から外す
            if (isDeleteFileOnly && target.isOwnBook() && !target.isDropboxBook()) {
                target.selected = false;
                localOnlyBooks.add(target);
                mOwnFlag++;
                localOnlyBooksTitle.add(target.getBook().getTitle());
            }
            // Counts reserved books in both modes; for full deletion any reserved book routes to
            // the reservation dialog.
            if (selectedBooks.get(i).getBook().isReservationFlag()) {
                mPreorderFlag++;
            }
        }

        if (isDeleteFileOnly) {
            //選択がすべてローカルブックの場合はこのダイヤログを表示する
            if (selectedBooks.size() == mOwnFlag) {
                Bundle args = new Bundle();
                args.putInt("titleId", R.string.library_edit_book_delete_file);
                args.putInt("messageId", R.string.library_delete_file_only_all_local);
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
                endEditMode();
                return;
            }

            // ファイルのみ削除
            showDeleteOnlyFileBooksDialog(localOnlyBooksTitle, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int which) {
                    // Deletes the files of the selected purchased books; the callback receives
                    // selectedOwnBooks, a list taken before the local-only books were deselected.
                    if (mBookShelf.deleteSelectedPurchasedBooks(true)) {
                        if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
                            mIsSyncBookShelfLater = true;
                        } else {
                            LibraryBaseShelfFragment.syncBookShelf();
                        }
                        Toast.makeText(getActivity(), getString(R.string.library_delete_book_result), Toast.LENGTH_SHORT).show();
                        if (mEditCallback != null) {
                            mEditCallback.onSelectedBooksDeleted(selectedOwnBooks);
                        }
                        Bus.getInstance().post(new LibraryBookDeleteEvent());
                    }
                    endEditMode();
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                    // Cancelling restores the selection that the file-only pass removed, so the
                    // user returns to the same choice.
                    for (BookWrapper item : localOnlyBooks) {
                        item.selected = true;
                    }
                    localOnlyBooks.clear();
                }
            });

            return;
        }

        // 購入データがある場合の挙動
        if (selectedDroppedBooks.size() > 0 && mPreorderFlag == 0) {
            showDeletePurchasedBooksDialog(selectedBooks, setDeleteBookFromDeviceDialogListener(selectedBooks, selectedDroppedBooks, selectedOwnBooks));

            // ローカルブックのみの場合の挙動
        } else if (selectedOwnBooks.size() > 0 && mPreorderFlag == 0) {
            showDeleteOwnBooksDialog(selectedOwnBooks, new BaseDialogFragment.DialogListener() {

                @Override
                public void onClickDialog(BaseDialogFragment dialog, int which) {
                    // The callback and delete event fire even when nothing was deleted; only the
                    // sync and the toast depend on success.
                    if (mBookShelf.deleteSelectedOwnedBooks()) {
                        if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
                            mIsSyncBookShelfLater = true;
                        } else {
                            LibraryBaseShelfFragment.syncBookShelf();
                        }
                        Toast.makeText(getActivity(), getString(R.string.library_delete_book_result),
                                Toast.LENGTH_SHORT).show();
                    }

                    if (mEditCallback != null) {
                        mEditCallback.onSelectedBooksDeleted(selectedOwnBooks);
                    }
                    Bus.getInstance().post(new LibraryBookDeleteEvent());
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {

                }
            });

            // 予約書籍を含む場合などの挙動
        } else {
            showDeletePreorderBooksDialogRed(selectedBooks, setDeleteBookFromDeviceDialogListener(selectedBooks, selectedDroppedBooks, selectedOwnBooks));
        }
    }

    /*
    *  選択された本の削除ダイアログのリスナーを作成
     */
    private BaseDialogFragment.DialogListener setDeleteBookFromDeviceDialogListener(final List<BookWrapper> selectedBooks, final List<BookWrapper> selectedDroppedBooks, final List<BookWrapper> selectedOwnBooks) {
        return new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                boolean isLocalOnlyDelete = false;
                for(BookWrapper book:selectedDroppedBooks) {
                    // isStop true sets the stopped status without the cancel toast, so a deletion
                    // does not also report cancelled downloads.
                    cancelDownloadBook(book,true);
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (mBookShelf.deleteSelectedPurchasedBooks(false)) {
                        getLibraryActivity().bookDeleteState(true);
                        // ローカルだけの選択があった場合は一緒に削除
                        if (selectedOwnBooks.size() > 0) {
                            isLocalOnlyDelete = mBookShelf.deleteSelectedOwnedBooks();
                        }
                       syncAfterDeletion();
                    }

                } else {
                    if (mBookShelf.deleteSelectedPurchasedBooks(true)) {
                        syncAfterDeletion();
                    }
                }

                if (mEditCallback != null) {
                    // ローカルブックも削除した場合は選択された本すべてを通知
                    if (isLocalOnlyDelete) {
                        mEditCallback.onSelectedBooksDeleted(selectedBooks);
                    } else {
                        mEditCallback.onSelectedBooksDeleted(selectedDroppedBooks);
                    }
                }

                Bus.getInstance().post(new LibraryBookDeleteEvent());
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {

            }
        };
    }

    /**
     * Syncs now outside edit mode or defers to endEditMode, and always shows the deletion toast.
     */
    private void syncAfterDeletion() {
        if (mBookShelf.isBookEditMode || mBookShelf.isShelfEditMode) {
            mIsSyncBookShelfLater = true;
        } else {
            LibraryBaseShelfFragment.syncBookShelf();
        }
        Toast.makeText(getActivity(), getString(R.string.library_delete_book_result), Toast.LENGTH_SHORT).show();
    }

    /**
     * 指定された本をデバイスから削除するかを確認するダイアログを表示。
     */
    protected void showDeletePurchasedBooksDialog(final List<BookWrapper> selected, final BaseDialogFragment.DialogListener listener) {
        StringBuffer messageFull = new StringBuffer();
        messageFull.append(getString(R.string.library_delete_confirm));
        messageFull.append("\n\n");

        for (BookWrapper target : selected) {
            // 選択された書籍の題名を表示
            messageFull.append(target.getBook().getTitle()).append("\n");
        }

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_book_discard);
        args.putString("message", messageFull.toString());

        LibraryDialogFragment dialog = new LibraryDialogFragment();
        dialog.show(getFragmentManager(), LibraryDialogFragment.TYPE_DELETE_PURCHASED, args, listener);
    }

    /**
     * 指定されたローカルブックをデバイスから削除するかを確認するダイアログを表示。
     */
    protected void showDeleteOwnBooksDialog(final List<BookWrapper> selectedOwnBooks, final BaseDialogFragment.DialogListener listener) {
        StringBuffer messageFull = new StringBuffer();
        messageFull.append(getString(R.string.library_delete_confirm));
        messageFull.append("\n\n");

        for (BookWrapper target : selectedOwnBooks) {
            // 選択された書籍の題名を表示
            messageFull.append(target.getBook().getTitle()).append("\n");
        }

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_book_discard);
        args.putString("message", messageFull.toString());

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, listener);
    }

    /**
     * ファイルのみ削除するかを確認するダイアログを表示。
     */
    protected void showDeleteOnlyFileBooksDialog(final List<String> selectedOwnBooksTitle, final BaseDialogFragment.DialogListener listener) {
        StringBuffer messageFull = new StringBuffer();
        messageFull.append(getString(R.string.library_delete_file_only_confirm));
        // ファイルのみ削除できない書籍のリスト表示
        if (selectedOwnBooksTitle.size() > 0) {
            messageFull.append("\n\n");
            messageFull.append(getString(R.string.library_delete_file_only_local_no_delete));
            for (String title : selectedOwnBooksTitle) {
                // 選択された書籍の題名を表示
                messageFull.append(title).append("\n");
            }
        }

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_book_delete_file);
        args.putString("message", messageFull.toString());

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, listener);
    }

    //予約書籍を含む削除確認ダイアログを表示
    protected void showDeletePreorderBooksDialogRed(final List<BookWrapper> selected, final BaseDialogFragment.DialogListener listener) {
        mPreorderFlag = 0;
        StringBuffer messageFull = new
                StringBuffer(getString(R.string.library_preorder_dialog_delete_maessage2));
        StringBuffer redMessage = new StringBuffer("");
        messageFull.append("\n\n");

        for (BookWrapper target : selected) {
            if (target.getBook().isReservationFlag()) {
                messageFull.append(getString(R.string.brackets_string_2,
                        getString(R.string.reservation)));
            }
            messageFull.append(target.getBook().getTitle());
            // 選択された書籍の題名を表示
            messageFull.append("\n");
        }
        redMessage.append(getResources().getString(
                R.string.library_preorder_dialog_delete_maessage1));

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_book_discard);
        args.putString(mMessageBlack, messageFull.toString());
        args.putString(mMessageRed, redMessage.toString());


        LibraryDialogFragment dialog = new LibraryDialogFragment();
        dialog.show(getFragmentManager(), LibraryDialogFragment.TYPE_RESERVE_DELETE, args, listener);
    }

    /**
     * With a null listener a default one is supplied: a name that passes NameValidator is
     * registered as a shelf at index 0, and an invalid one shows a toast and reopens the dialog.
     */
    public void showRegistShelfDialog(BaseDialogFragment.DialogListener listener) {
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_add_shelf);
        args.putInt("messageId", R.string.library_shelfname_message);
        args.putInt("textId", R.string.library_new_title_shelf);
        args.putInt("hintId", R.string.library_shelfname_message);
        args.putInt("maxLength", 32);

        if( listener == null) {
            listener = new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int which) {
                    EditText editText = (EditText) dialog.getDialog().findViewById(R.id.dialog_edittext);
                    String input = editText.getText().toString();
                    if (NameValidator.validateShelfName(input)) {
                        registShelfToIndex(0, input);
                    } else {
                        Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
                        dialog.showAgain(getFragmentManager());
                    }
                }
    
                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
    
                }
            };
        }

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_EDITTEXT, args, listener);
    }

    /**
     * Three steps: a name dialog prefilled with bookTitle, a bookshelf list, then that bookshelf's
     * unselected shelves plus a last slot. The title is cut to 31 characters plus an ellipsis when
     * longer than 32. After dismissDialogs closes the chain, the callback gets the bookshelf, the
     * 0-based row and the typed name. An empty name reopens the first step; with no visible
     * bookshelf only a toast appears.
     */
    private void showSelectBookShelfAndShelfDialog(final String bookTitle, final AlertDialog beforeDialog, final SelectedBookShelfAndShelfCallback callback) {

        final List<BookShelfWrapper> bookShelves = getLibraryActivity().getLibraryData().getVisibleBookShelf();
        if (bookShelves.isEmpty()) {
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_book_create_shelf);
        args.putInt("messageId", R.string.library_shelfname_message);
        args.putString("text", bookTitle.length() > 32 ? bookTitle.substring(0, 31) + "\u2026" : bookTitle);
        args.putInt("hintId", R.string.library_shelfname_message);
        args.putInt("maxLength", 32);

        BaseDialogFragment.DialogListener listener = new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                EditText editText = (EditText) dialog.getDialog().findViewById(R.id.dialog_edittext);
                final String name = editText.getText().toString();

                if (editText.getText().toString().equals("")) {

                    Toast.makeText(getActivity(),R.string.library_add_series_name_input ,Toast.LENGTH_LONG).show();
                    dialog.showAgain(getFragmentManager());
                } else {
                    List<String> bookShelfNames = new ArrayList<String>();
                    for (int i = 0; i < bookShelves.size(); i++) {
                        bookShelfNames.add(bookShelves.get(i).getBookShelf().getName());
                    }

                    final ListView list = new ListView(getActivity());
                    list.setDivider(null);
                    list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bookShelfNames));
                    list.setPadding(DisplayUtil.getPixelIntForDP(30), 20, 0, 0);

                    selectBookShelfDialog = showSelectBookMoveDialog(R.string.library_add_series_select_bookshelf, list, beforeDialog);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int which, long id) {
                            //本棚選択
                            final BookShelfWrapper bookShelf = bookShelves.get(which);
                            if (bookShelf == null) {
                                Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Shelves are fetched again only when the chosen bookshelf differs
                            // from the current one; this value is requestGetShelves' first
                            // boolean.
                            boolean isMoveBookShelf = mBookShelf.getBookShelfId() != bookShelf.getBookShelfId();

                            //本棚の中身を表示、
                            bookShelf.requestGetShelves(new DatabaseMethodCallback<Object>() {
                                public void onMethodDone(Object results, EventObject event) {
                                    List<String> shelfNames = new ArrayList<String>();
                                    for (ShelfWrapper shelf : bookShelf.getNotSelectedShelves()) {
                                        shelfNames.add(getString(R.string.library_edit_shelf_move_format, shelf.getShelf().getName()));
                                    }
                                    shelfNames.add(getString(R.string.library_edit_shelf_last));

                                    final ListView list = new ListView(getActivity());
                                    list.setDivider(null);
                                    list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, shelfNames));
                                    list.setPadding(DisplayUtil.getPixelIntForDP(30), 20, 0, 0);

                                    selectShelfDialog = showSelectBookMoveDialog(R.string.library_add_series_select_shelf, list, selectBookShelfDialog);

                                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                                            //本棚+作品棚決定
                                            dismissDialogs();
                                            if (callback != null) {
                                                callback.onSelectedBookShelfAndShelf(bookShelf, which, name);
                                            }
                                        }
                                    });
                                }
                            }, isMoveBookShelf, false);
                        }
                    });
                }

            }
            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {

            }
        };

        BaseDialogFragment confirmDialog = new BaseDialogFragment();
        confirmDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_EDITTEXT, args, listener);
    }
    /**
     * Unchecked cast: the host must be a LibraryBaseActivity, and null comes back while the
     * fragment is detached.
     */
    protected LibraryBaseActivity getLibraryActivity() {
        return (LibraryBaseActivity) getActivity();
    }

    /**
     * Opens a downloaded book at once. Otherwise it alerts when offline, alerts when the book has
     * no source and is not preinstalled, and in the remaining case registers the listener with the
     * shared downloader before calling downloadBook.
     */
    protected void requestOpenBook(BookWrapper wrapper, HttpDownloaderProxy.HttpDownloaderProxyListener listener) {
        if(wrapper.isDownloaded()) {
            openBook(wrapper);
        } else {
            if (!NetworkUtil.isNetworkConnected()) {
                Bundle args = new Bundle();
                args.putInt("titleId", R.string.library_download_start);
                args.putInt("messageId", R.string.error_network);
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
            } else if(!hasDownloadUrl(wrapper) && !wrapper.isPreinstalledBook()) {
                Bundle args = new Bundle();
                args.putInt("titleId", R.string.library_download_start);
                args.putInt("messageId", R.string.library_download_unable_nofile);
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
            } else {
                Application.getDownloader().addDownloaderListener(listener);
                downloadBook(wrapper);
            }
        }
    }

    /**
     * Unlike requestOpenBook it checks only the connection, leaving the source and status checks
     * to downloadBook.
     */
    protected void requestDownloadBook(BookWrapper wrapper, HttpDownloaderProxy.HttpDownloaderProxyListener listener) {
        if (!NetworkUtil.isNetworkConnected()) {
            Bundle args = new Bundle();
            args.putInt("titleId", R.string.library_download_start);
            args.putInt("messageId", R.string.error_network);
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
        } else {
            Application.getDownloader().addDownloaderListener(listener);
            downloadBook(wrapper);
        }
    }

    protected void openBookProgressive(BookWrapper wrapper) {
        openBook(wrapper, false, true);
    }
	/**
	 * Posted by the detail panel's next-volume button, which is wired only for purchased books.
	 */
	public static final class OpenBottomSeriesRequest {
		public final BookWrapper book;

		public OpenBottomSeriesRequest(final BookWrapper book) {
			this.book = book;
		}
	}

	/**
	 * ダウンロードリスナーを生成する
	 * <p>
	 * リスナーメソッド内で、ダウンロード中にステータスと進捗率を書籍に設定する。
	 * @param dlBook 複数本棚表示のダウンロードアイテム
	 * @param aWrapperBook 対象書籍
	 *
	 * @return ダウンロードリスナーオブジェクト
	 */
	protected HttpDownloaderProxy.HttpDownloaderProxyListener createDownloadListener(final LibraryBookShelf.DownloadItem dlBook, final BookWrapper aWrapperBook) {
		final HttpDownloaderProxy.HttpDownloaderProxyListener listener = new HttpDownloaderProxy.HttpDownloaderProxyListener() {
			@Override
			public void startDownload(int type, int bookId, long downloadSize, long totalSize, String bookPath) {

				// Threshold tracking starts only for type 1 downloads of this book in a
				// progressive-capable format.
				if(type == 1 &&
						aWrapperBook.getBook().getBookId() == bookId &&
						aWrapperBook.isProgressiveEnabledFormat()){

					if( mProgressiveThresholdCalculator == null ){
						mProgressiveThresholdCalculator = new ProgressiveDownloadThresholdCalculator();
					}
					mProgressiveThresholdCalculator.recordDownloadStartForBookId(bookId);
				}
			}

			@Override
			public void finishDownload(int type, int bookId, long downloadSize, long totalSize, String bookPath ) {

				// Finish and error events clear tracking for whatever book id they carry, without
				// comparing it to this listener's book.
				if(type == 1 && mProgressiveThresholdCalculator != null) {
					mProgressiveThresholdCalculator.clearTrackingForBookId(bookId);
				}
			}

			@Override
			public void errorDownload(int type, int bookId, long downloadSize, long totalSize, int errorCode, String bookPath) {

				if (type == 1 && mProgressiveThresholdCalculator != null) {
					mProgressiveThresholdCalculator.clearTrackingForBookId(bookId);
				}
				// HTMLを受信した場合
				if(errorCode == DownloadTask.HTTP_STATUS_GOTHTML) {
					Toast.makeText(LibraryBaseShelfFragment.this.getActivity(),R.string.download_error_gotHTML, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void downloading(int type, int bookId, long downloadSize, long totalSize , String BookPath ) {
				if (type != 1)  {
					return;
				}
				// totalSize must be positive before dividing; 3 MB of 12 MB gives 0.25. A fraction
				// of 1 or more changes nothing here.
				if (mBookShelfView != null && aWrapperBook.getBook().getBookId() == bookId && totalSize > 0) {
					final float progress = (float) downloadSize / totalSize;
					if (progress < 1) {
						aWrapperBook.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_RUNNING);
						aWrapperBook.setDownloadProgress(progress);
						if( aWrapperBook.isProgressiveEnabledFormat() ) {

							if( mProgressiveThresholdCalculator == null ){
								mProgressiveThresholdCalculator = new ProgressiveDownloadThresholdCalculator();
							}
							// A missing cached threshold means tracking was lost or never started,
							// so it is restarted from this update before the preview.
							final Long thresholdBytes = mProgressiveThresholdCalculator.getCachedThresholdForBookId(bookId);
							if( null == thresholdBytes ){
								mProgressiveThresholdCalculator.recordDownloadStartForBookId(bookId);
							}
							final long threshold = mProgressiveThresholdCalculator.previewThresholdForBookId(bookId, downloadSize, totalSize );
							// A threshold of 0 or less never counts as passed; otherwise the book
							// is over it once downloadSize reaches the threshold.
							final boolean isOverThreshold = threshold > 0 && downloadSize >= threshold;
							aWrapperBook.setProgressiveThresholdOver(isOverThreshold);
						}
						// The shelf item may now show another book, so progress is applied only
						// while its tag is still this wrapper.
						if (dlBook.getTag() == aWrapperBook) {
							// ダウンロード中
							dlBook.setProgress(progress);
						}
						// 再描画要求
						mBookShelfView.postRenderRequest();
					}
				}
			}
		};
		aWrapperBook.setDownloaderListener(listener);
		return listener;
	}

	/**
	 * 書籍詳細表示
	 *
	 * @param aItem 複数本棚表示のダウンロードアイテム
	 * @param aWrapperBook 対象書籍
	 * @return 詳細表示オブジェクト
	 */
	protected LibraryBookDetail createBookDetail(final LibraryBookShelf.DownloadItem aItem, final BookWrapper aWrapperBook) {

		// 選択解除
		mBookShelf.clearSelection();
		final LibraryBookDetail detail = new LibraryBookDetail();

		// 詳細表示
		detail.setTag(aWrapperBook);
		final View productDetailView = View.inflate(getActivity(),R.layout.library_book_detail, null);
		productDetailView.setClickable(true);
		detail.setView(productDetailView);

		// タイトル
		final TextView textTitle = (TextView) productDetailView.findViewById(R.id.library_detail_txt_title);
		textTitle.setText(aWrapperBook.getBook().getTitle());
		// 著者
		final TextView textAuthor = (TextView) productDetailView.findViewById(R.id.library_detail_txt_author);
		textAuthor.setText(aWrapperBook.getBook().getAuthor());
		// 上段ボタン(読む/続きから読む)
		final TextView btnMain = (TextView) productDetailView.findViewById(R.id.library_detail_btn_main);
		// 出版社
		final TextView textPublisher = (TextView) productDetailView.findViewById(R.id.library_detail_txt_publisher);
		textPublisher.setText(aWrapperBook.getBook().getPublisher());

		if(HyBookDefine.CONTENT_LIMITDATE)
		{
			if( aWrapperBook.getBook().getReadingLimit() > 0 )
			{
				final TextView limitReadText = (TextView) productDetailView.findViewById(R.id.library_detail_txt_readlimit);
				limitReadText.setVisibility(View.VISIBLE);
				limitReadText.setText(getString(R.string.library_reading_limit_message, convertTimeToDateTimeString(aWrapperBook.getBook().getReadingLimit() ) ));
			}
			if( aWrapperBook.getBook().getRedownloadLimit() > 0 )
			{
				final TextView limitDownloadText = (TextView) productDetailView.findViewById(R.id.library_detail_txt_redownloadlimit);
				limitDownloadText.setVisibility(View.VISIBLE);
				limitDownloadText.setText(getString(R.string.library_redownload_limit_message, convertTimeToDateTimeString(aWrapperBook.getBook().getRedownloadLimit() ) ));
			}
		}

		// 新着の場合
		if (aWrapperBook.getBook().isNewArrival()) {
			btnMain.setText(R.string.library_read_first);
		} else {
			btnMain.setText(R.string.library_read_continue);
		}
		// 最初から読むボタン
		final View btnReadFirst = productDetailView.findViewById(R.id.library_detail_btn_read_first);
		// 次巻をチェック
		final View btnShowNext = productDetailView.findViewById(R.id.library_detail_btn_check_next);
		// レートポイント
		final TextView ratePoint = (TextView) productDetailView.findViewById(R.id.library_detail_btn_rating);
		// Tweet
		final View tweet = productDetailView.findViewById(R.id.library_detail_btn_tweet);
		// 移動ボタン
		final View buttonMove = productDetailView.findViewById(R.id.library_detail_btn_move);
		// 拡張ボタン(メニュー)
		final View buttonOverflow = productDetailView.findViewById(R.id.library_detail_btn_overflow);
		// 発売日
		final TextView releaseDate = (TextView) productDetailView.findViewById(R.id.library_detail_text_Release_date);

		btnMain.setClickable(true);
		btnReadFirst.setClickable(true);
		btnShowNext.setClickable(true);
		buttonMove.setClickable(true);
		buttonOverflow.setClickable(true);
		ratePoint.setClickable(true);
		tweet.setClickable(true);

		// ステータスにより挙動を変える
		switch (aWrapperBook.getDownloadStatus()) {
		case DL_STATUS_COMPLETED:
			btnMain.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						closeItemDetail();
						openBook(aWrapperBook);
					}
					return false;
				}
			});
			// 新着の場合
			if (aWrapperBook.getBook().isNewArrival()) {
				btnMain.setText(R.string.library_read_first);
				btnReadFirst.setVisibility(View.INVISIBLE);
			} else {
				btnMain.setText(R.string.library_read_continue);
				btnReadFirst.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							closeItemDetail();
							openBook(aWrapperBook, /** fromFirst */ true);
						}
						return false;
					}
				});
			}
			break;

		case DL_STATUS_PAUSE: // 中断中
		case DL_STATUS_STOP:
		case DL_STATUS_CANCEL: // キャンセル
		case DL_STATUS_ERROR:
			btnMain.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.download, 0, 0);
			btnMain.setText(R.string.library_download_start);
			btnMain.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// ダウンロード
						requestDownloadBook(aWrapperBook, createDownloadListener(aItem, aWrapperBook));
					}
					return false;
				}
			});

			// Preinstalled books get a reinstall label. Books without a source show the imported
			// note instead of the main button.
			if (aWrapperBook.isPreinstalledBook() ) {
				// 再取得
				btnMain.setText(R.string.library_reinstall);
			}
			else if (hasDownloadUrl(aWrapperBook) == false) {
				final TextView tv = (TextView) productDetailView.findViewById(R.id.library_detail_txt_imported);
				tv.setVisibility(View.VISIBLE);
				btnMain.setVisibility(View.INVISIBLE);
			}

			btnReadFirst.setVisibility(View.INVISIBLE);

			break;
		case DL_STATUS_RUNNING: // ダウンロード中
		case DL_STATUS_WAIT:
			// Progressive-capable books can be read while still downloading; the others get a
			// cancel button and no read-from-start button.
			if (aWrapperBook.isProgressiveSupported()) {
				btnMain.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							closeItemDetail();
							openBookProgressive(aWrapperBook);
						}
						return false;
					}
				});

				// 新着の場合
				if (aWrapperBook.getBook().isNewArrival()) {
					btnMain.setText(R.string.library_read_first);
					btnReadFirst.setVisibility(View.INVISIBLE);
				} else {
					btnMain.setText(R.string.library_read_continue);
					btnReadFirst.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								closeItemDetail();
								openBook(aWrapperBook, /** fromFirst */ true, /** progressive */ true);
							}
							return false;
						}
					});
				}
			} else {
				btnMain.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.download_stop, 0, 0);
				btnMain.setText(R.string.library_download_cancel);
				btnMain.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							closeItemDetail();
							// キャンセル要求
							cancelDownloadBook(aWrapperBook, false);
						}
						return false;
					}
				});

				btnReadFirst.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}

		// Reservation overrides the status result: the main button becomes a preorder cancel, and
		// the release line shows the delivery date, hidden when that date is 0.
		if(aWrapperBook.getBook().isReservationFlag()){
			//予約済み
			btnMain.setText(R.string.library_preorder_menu_cancel);
			btnMain.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.cart_cancel,0,0);
			btnMain.setVisibility(View.VISIBLE);
			final TextView tv = (TextView) productDetailView.findViewById(R.id.library_detail_txt_imported);
			tv.setVisibility(View.INVISIBLE);
			String text =getResources().getString(R.string.library_preorder_menu_delivary);
			text +=System.getProperty("line.separator") + convertTimeToDateString(aWrapperBook.getBook().getDeliveryDate());
			releaseDate.setText(text);
			if(aWrapperBook.getBook().getDeliveryDate()==0){
				releaseDate.setVisibility(View.INVISIBLE);
			}else{
				releaseDate.setVisibility(View.VISIBLE);
			}
			btnReadFirst.setVisibility(View.GONE);
			btnMain.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						new AlertDialog.Builder(getActivity())
						.setTitle(R.string.library_preorder_dialog_title)
						.setMessage(R.string.library_preorder_dialog_message)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final PurchaseService purchaseService = new PurchaseService();
								// The cancellation result is reported in a second dialog, a
								// confirmation on success and a generic error otherwise.
								purchaseService.cancelPreorder(aWrapperBook.getBook().getBookId(), new PurchaseServiceListener(){

									@Override
									public void onCancelPreorder(boolean aFlag,EventObject aEventObject) {
										if(aFlag){
											new AlertDialog.Builder(getActivity())
											.setTitle(R.string.library_preorder_dialog_title)
											.setMessage(R.string.library_preorder_dialog_message_end)
											.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											}).show();
										}else{
											new AlertDialog.Builder(getActivity())
											.setTitle(R.string.library_preorder_dialog_title)
											.setMessage(R.string.error)
											.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
												@Override
												public void onClick(DialogInterface dialog, int which) {
													//なにもしない
												}
											}).show();
										}
									}

								});
							}

						})
						.setNegativeButton(R.string.no,new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								//NONE
							}
						}).show();
					}
					return false;
				}
			});
		}
		//ファイルサイズセット
		setFileSize(aWrapperBook,btnMain);
		//次巻をチェック
		if(aWrapperBook.isPurchasedBook()){
			final View btnCheckNext = btnShowNext.findViewById(R.id.library_detail_btn_check_next);
			btnCheckNext.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_UP) {

						Bus.getInstance().post(new OpenBottomSeriesRequest(aWrapperBook));
					}
					return false;
				}
			});
		}else{
			//非購入の場合は次巻は見れなくする
			btnShowNext.setVisibility(View.INVISIBLE);
		}
		// Without SNS support the share button is hidden; with it, the button opens TweetActivity
		// with the book's title and id.
		if(HyBookDefine.USE_SNS){
			tweet.setSelected(true);
			tweet.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_UP) {
						Intent intent = new Intent(getActivity(), TweetActivity.class);
						intent.putExtra("book_title", aWrapperBook.getBook().getTitle());
						intent.putExtra("bookId", aWrapperBook.getBook().getBookId());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
					return false;
				}
			});
		}else{
			tweet.setVisibility(View.INVISIBLE);
		}
		//Review
		ratePoint.setVisibility((HyBookDefine.BOOK_REVIEW)?View.VISIBLE:View.GONE);
		// Stored rates are double the star count, so a stored 8 shows "4" and opens the dialog at
		// 4 stars.
		ratePoint.setSelected(aWrapperBook.getBook().getRate()>0);
		ratePoint.setText(convertRatePointString(aWrapperBook.getBook().getRate()));
		ratePoint.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					final Bundle args=new Bundle();//ダイアログの引数を作成
					// 半分にして渡す
					final int rate=(aWrapperBook.getBook().getRate()/2);
					args.putInt("book_rate",rate);
					//ダイアログFragmentを開くことを指示する処理
					final RatingDialogFragment mRatingDialog=new RatingDialogFragment ();//ダイアログFragment
					//タイトル設定
					mRatingDialog.setMessage(aWrapperBook.getBook().getTitle());
					mRatingDialog.showExclusively(getFragmentManager(), RatingDialogFragment.TYPE_RATING_CONFOIRM, args, new BaseDialogFragment.DialogListener(){

						//Ratingボタンを押した場合
						@Override
						public void onClickDialog(BaseDialogFragment dialog, int which) {
							//dialogからRatingBarを取得
							final RatingBar mRatingBar=(RatingBar)dialog.getDialog().findViewById(R.id.dialog_ratingBar);
							// Positive rates the book and opens TweetActivity, neutral only rates
							// it; the rating bar's value is truncated to whole stars.
							switch(which){
							case DialogInterface.BUTTON_POSITIVE:
								final int rate=(int)mRatingBar.getRating();
								final Intent intent = new Intent(getActivity(), TweetActivity.class);
								intent.putExtra("book_title", aWrapperBook.getBook().getTitle());
								intent.putExtra("bookId", aWrapperBook.getBook().getBookId());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								//選択された書籍にレートをセットする
								onSelectedBooksRatePoint(aWrapperBook,rate);
								break;
							case DialogInterface.BUTTON_NEUTRAL:
								//選択された書籍にレートをセットする
								final int r=(int)mRatingBar.getRating();
								onSelectedBooksRatePoint(aWrapperBook,r);
								break;
							default:
								//NONE
								break;
							}
						}

						@Override
						public void onCancelDialog(BaseDialogFragment dialog) {
							//NONE
						}
					});
				}
				return false;
			}
		});

		// 移動・編集メニュー
		buttonMove.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					// The panel cleared the selection when it was built, so marking this book
					// leaves exactly one selected book, which the move and edit menus require.
					aWrapperBook.selected = true;
					// 移動メニュー表示
					showSingleBookMoveMenu();
				}
				return false;
			}
		});
		buttonOverflow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					aWrapperBook.selected = true;
					// 編集メニュー表示
					showSingleBookEditMenu();
				}
				return false;
			}
		});
		// 編集は棚単位で制限をつける
		if (!mBookShelf.isEditable()) {
			buttonMove.setVisibility(View.INVISIBLE);
		}
		if (HyBookDefine.SIMPLE_BOOKSHELF) {
			// シンプル本棚では編集メニューを出さない
			buttonOverflow.setVisibility(View.INVISIBLE);
		}
		detail.setView(productDetailView);
		return detail;
	}
	/**
	 * Turns stored double points into whole stars: 6 gives "3", while 0, negative and odd values
	 * give an empty string.
	 */
	public static String convertRatePointString(final int aRatePoint){
		return (aRatePoint >0 && aRatePoint%2==0)?String.valueOf(aRatePoint/2):"";
	}
	/**
	 * timestamp(秒)から日付文字列を取得
	 *
	 * @param timestamp
	 *            timestamp(秒)
	 *
	 * @return 日付文字列
	 */
	public static String convertTimeToDateString(final long timestamp) {
		if (timestamp <= 0) {
			return "";
		}
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp * 1000);
		return DateFormat.getDateFormat(
						Application.getContext()).format(cal.getTime());
	}

	/**
	 * timestamp(秒)から日付時刻文字列を取得
	 *
	 * @param timestamp
	 *            timestamp(秒)
	 *
	 * @return 日付時刻文字列
	 */
	public static String convertTimeToDateTimeString(final long timestamp) {
		if (timestamp <= 0) {
			return "";
		}

		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp * 1000);
		return String.format(Locale.getDefault(), "%s %02d:%02d",
				convertTimeToDateString(timestamp),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}

    /**
     * Writes the static flag, so the setting applies to every instance, not only this one.
     */
    public void setIsSyncBookShelfLater(boolean isLaterSync) {
        mIsSyncBookShelfLater = isLaterSync;
    }
    public BookShelfWrapper getBookShelf() {
        return mBookShelf;
    }


    /**
     * ファイルサイズのセット
     * ・型に合わせて、単位の文字列を追加
     * ・ファイルサイズが0 で、ダウンロード完了の場合ローカルのファイルから直接ファイルのサイズを取得
     *
     * @param wrapper
     * @param text
     */
    private void setFileSize(BookWrapper wrapper, TextView text) {
        long fileSize = wrapper.getBook().getFileSize();
        if ( fileSize==0 ) {
            if (MetaDef.DOWNLOAD_STATUS.get(wrapper.getBook().getDownloadStatus()) != MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED) {
                return;
            }
            NativeMethod4Common nmc = NativeMethod4Common.instance;
            BookAttribute attr = (BookAttribute) nmc.getBookAttribute(wrapper.getBook().getBookId(), null);
            if (attr==null) {
                return;
            }
            int attributeId = attr.getAttributeId();
            String bookPath = attr.getPath();
            File bookFile = new File(bookPath);
            if (bookFile.exists()) {
                // Both the database record and the in-memory book get the measured length, so
                // later panels read it without touching the file.
                nmc.updateFileSize(attributeId,bookFile.length(),true,null);
                wrapper.getBook().setFileSize(bookFile.length());
                fileSize = wrapper.getBook().getFileSize();
            }
        }

        BigDecimal workDecimal = null;
        float workFileSize = fileSize/1024.0f;

        if(workFileSize < 1024.0f) {
            //KB表記
            workDecimal = new BigDecimal(workFileSize);
            if(workFileSize >= 100.0f) {
                workDecimal = workDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
            } else if(workFileSize >= 10.0f) {
                workDecimal = workDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            } else{
                workDecimal = workDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            if(text.getText() == null || text.getText().length() <= 0) {
                text.setText(workDecimal + "KB");
            } else {
                text.setText(text.getText() + "\n" + workDecimal + "KB");
            }
        } else {
            workFileSize = workFileSize/1024.0f;
            if(workFileSize < 1024.0f) {
                //MB表記
                workDecimal = new BigDecimal(workFileSize);
                if(workFileSize >= 100.0f) {
                    workDecimal = workDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
                } else if(workFileSize >= 10.0f) {
                    workDecimal = workDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                } else{
                    workDecimal = workDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                if(text.getText() == null || text.getText().length() <= 0) {
                    text.setText(workDecimal + "MB");
                } else {
                    text.setText(text.getText() + "\n" + workDecimal + "MB");
                }
            } else {
                //GB表記
                workFileSize = workFileSize/1024.0f;
                workDecimal = new BigDecimal(workFileSize);
                if(workFileSize >= 100.0f) {
                    workDecimal = workDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
                } else if(workFileSize >= 10.0f) {
                    workDecimal = workDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                } else{
                    workDecimal = workDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                if(text.getText() == null || text.getText().length() == 0) {
                    text.setText(workDecimal + "GB");
                } else {
                    text.setText(text.getText() + "\n" + workDecimal + "GB");
                }
            }

        }

    }



    public static final class SelectedBooksRatePoint {
        public final BookWrapper mBook;
        public final int nowRating;
        public SelectedBooksRatePoint(BookWrapper book, int rate) {
            mBook = book;
            nowRating = rate;
        }
    }

    private void showSelectBooksDisplayModeDialog() {
    }

    public abstract void resetScale();


    /**
     * Saves a square snapshot of the bookshelf view as a JPEG at quality 50 into the bookshelf's
     * capture file and posts LibraryBookshelfCaptureSavedEvent on success. From Android P a fresh
     * bitmap is drawn with the view's background, or a grey fill, and its content; earlier
     * versions use the view's drawing cache, switched off again at the end. The side is the
     * shorter dimension from the top-left, so 1080×1920 gives a 1080×1080 crop.
     */
    protected void saveBookshelfCapture(@NonNull View bookShelfView) {
        // A view that has not been laid out yet has no size, so nothing is captured.
        if (bookShelfView.getWidth() == 0 || bookShelfView.getHeight() == 0) {
            return;
        }

        Bitmap cache = getDrawingCacheFromView(bookShelfView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Canvas cv = new Canvas(cache);
            Drawable background = bookShelfView.getBackground();
            if (background != null) {
                background.draw(cv);
            } else {
                cv.drawColor(0xFFC4C4C4);
            }
            bookShelfView.draw(cv);
        }

        if (cache != null && !cache.isRecycled() && cache.getWidth() > 0 && cache.getHeight() > 0) {
            int width = cache.getWidth();
            int height = cache.getHeight();
            int newWidth;
            int newHeight;
            if (width > height) {
                newWidth = height;
                newHeight = height;
            } else if (width < height) {
                newWidth = width;
                newHeight = width;
            } else {
                newWidth = width;
                newHeight = height;
            }

            // capture image cropping
            final int EXCLUDE_GRID_AREA_WIDTH = 0; // 左右に作られる余白
            final int EXCLUDE_GRID_AREA_HEIGHT = 0; // 上下に作られる余白
            int newX = EXCLUDE_GRID_AREA_WIDTH;
            int nexY = EXCLUDE_GRID_AREA_HEIGHT;
            newWidth = newWidth-EXCLUDE_GRID_AREA_WIDTH*2;
            newHeight = newHeight-EXCLUDE_GRID_AREA_HEIGHT*2;
            cache = Bitmap.createBitmap(cache, newX, nexY, newWidth, newHeight);

            // Copied to a local so the file is written for the bookshelf that was shown when the
            // capture began, even if mBookShelf changes meanwhile.
            BookShelfWrapper bookshelf = mBookShelf;
            final Bitmap capture = cache;
            AsyncTaskCompat<Void, Void, Boolean> task = new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.Capture) {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    if (capture.isRecycled()) {
                        return false;
                    }

                    try {
                        File file = bookshelf.getBookshelfCaptureFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        capture.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                        fos.flush();
                        fos.close();
                        return true;
                    } catch (FileNotFoundException e) {
                        LogUtil.E(getClass(), e);
                    } catch (IOException e) {
                        LogUtil.E(getClass(), e);
                    } finally {
                        // The capture is recycled after each attempt, whether or not the write
                        // succeeded.
                        capture.recycle();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean) {
                        Bus.getInstance().post(new LibraryBookshelfCaptureSavedEvent(bookshelf));
                    }
                }
            };
            task.executeParallel();
        }
        setDrawingCacheEnabledToView(bookShelfView, false);

    }
    /**
     * From P on, returns an empty bitmap of the view's size to draw into; earlier versions enable
     * and return the view's drawing cache, which may be null.
     */
    private Bitmap getDrawingCacheFromView(@NonNull View bookShelfView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Bitmap.createBitmap(bookShelfView.getWidth(), bookShelfView.getHeight(), Bitmap.Config.ARGB_8888);
        }
        setDrawingCacheEnabledToView(bookShelfView, true);
        return bookShelfView.getDrawingCache();
    }

    /**
     * Does nothing from P on, matching getDrawingCacheFromView, which only uses the drawing cache
     * below P.
     */
    private void setDrawingCacheEnabledToView(@NonNull View bookShelfView, boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            bookShelfView.setDrawingCacheEnabled(enabled);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SpeedDialView speedDialView = (SpeedDialView) getActivity().findViewById(R.id.library_speed_dial_menu);
        // 画面の高さが低い場合は横方向に展開する
        if (DeviceUtil.getActivityHeightSize(getActivity()) == DeviceUtil.ActivityHeightSize.COMPACT) {
            speedDialView.setExpansionMode(2);
        } else {
            speedDialView.setExpansionMode(0);
        }
    }


    /**
     * Posted after a capture file was written, carrying the bookshelf it belongs to.
     */
    public static final class LibraryBookshelfCaptureSavedEvent {
        public final BookShelfWrapper bookshelf;
        public LibraryBookshelfCaptureSavedEvent(BookShelfWrapper bookshelf) {
            this.bookshelf = bookshelf;
        }
    }

    /**
     * Called by navigateToBook(Book) from a database callback once the target shelf's books are
     * loaded.
     */
    protected abstract void navigateToBook(ShelfWrapper tapShelfWrapper, BookWrapper tapBookWrapper);

    /**
     * Called after a local rating change to redraw without reloading the data.
     */
    public abstract void reloadViews();

    public abstract void reloadBackground();

    /**
     * Called after most edits here, with null or with a callback that checks its result for null.
     */
    public abstract void reloadDatabase(ReloadCallback callback);

    public abstract void moveTopShelf();

    /**
     * Called before navigation, menus and opening books, so no detail panel stays open over the
     * next screen.
     */
    public abstract void closeItemDetail();

    /**
     * Renders TitleCarton rows for the move dialogs. Header rows are grey and centred, with no
     * check mark or divider. Normal rows show a divider unless the next row is a header or there
     * is none, and a check mark when their id is in the given list. Colours follow dark mode.
     */
    public class CustomAdapter extends ArrayAdapter<TitleCarton> {
        private LayoutInflater inflater;
        private Context context;
        private List<Integer> selectedBookShelfIds;
        public CustomAdapter(final Context context, final int textViewResourceId, final List<TitleCarton> objects, final List<Integer> selectedIntList) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.selectedBookShelfIds = selectedIntList;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            TitleCarton item = getItem(position);
            TitleCarton nextItem = null;
            // The next row is looked up so the divider can be hidden before a header and after the
            // last row.
            if (position < getCount()-1) {
                nextItem = getItem(position+1);
            }

            View view = convertView;
            if (view == null) {

                view = inflater.inflate(R.layout.library_dialog_move_book_item, parent, false);
            }
            View root = view.findViewById(R.id.sort_dialog_list_item);
            TextView titleTextView =  (TextView)view.findViewById(R.id.sort_dialog_list_item_text);
            titleTextView.setText(item.getmTitle());

            ImageView selectedImageView = (ImageView)view.findViewById(R.id.sort_dialog_list_item_check);

            View bottomView = view.findViewById(R.id.dialog_bottom_divider);

            if (item.mBackBlack) {
                titleTextView.setTextColor(Color.GRAY);

                if (DisplayUtil.isDarkMode(context)) {
                    root.setBackgroundColor(ContextCompat.getColor(context, R.color.background_secondary));
                } else {
                    root.setBackgroundColor(Color.WHITE);
                }

                titleTextView.setGravity(Gravity.CENTER);
                selectedImageView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);

            } else {
                root.setBackgroundResource(R.drawable.library_dialog_list_item);

                titleTextView.setGravity(Gravity.LEFT);

                if (DisplayUtil.isDarkMode(context)) {
                    titleTextView.setTextColor(Color.WHITE);
                } else {
                    titleTextView.setTextColor(Color.BLACK);
                }

                bottomView.setVisibility(View.VISIBLE);
                if (nextItem == null || nextItem.getId() == -1) {
                    bottomView.setVisibility(View.GONE);
                }

                if (selectedBookShelfIds.contains(item.getId())) {
                    selectedImageView.setVisibility(View.VISIBLE);
                } else {
                    selectedImageView.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }
    /**
     * Orders Shelf objects by ascending index through subtraction; any argument that is not a
     * Shelf throws ClassCastException.
     */
    class PersonComparator implements Comparator {
        public int compare( final Object arg0, final Object arg1 ) {
            //参照型から本来の型にキャストします。
            final Shelf st0 = (Shelf) arg0;
            final Shelf st1 = (Shelf) arg1;

            //Indexの差を返します。
            //ここでは昇順にしています。
            //降順にしたい場合は、st0とst1を逆にします。
            return st0.getIndex() - st1.getIndex();
        }
    }

    @Subscribe
    public void onLibrarySyncFinishedEvent(LibraryActivity.LibrarySyncFinishedEvent event) {
        Intent intent = this.getLibraryActivity().getIntent();
        if (PropertyUtil.getSecretLockFlag() && PropertyUtil.isLibraryLockUsed() ) {
            if ( !SecretBookShelfUtil.getLibraryIsLocked()) {
                // ロックON
                SecretBookShelfUtil.setLibraryIsLocked(true);
                Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(true));

                Toast.makeText(getContext(),R.string.library_secret_set_locked,Toast.LENGTH_SHORT).show();
            }
            PropertyUtil.setSecretLockFlag(false);
            intent.putExtra("library_lock", 0);
        } else {
            PropertyUtil.setSecretLockFlag(false);
        }

        AsyncTaskCompat<Void, Void, Boolean> task = new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.UserInterface) {
            @Override
            protected Boolean doInBackground(Void... voids) {
                if (HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
                    long workBookCount = FirebaseAnalyticsUtil.getBoughtBookCount();
                    if (workBookCount <= 0) {
                        NativeMethod4Common nmc = NativeMethod4Common.instance;
                        // 購入済みの本の数を取得
                        long allBookCount = nmc.getCountByBoughtBook(null);
                        // プログラムIDから数える
                        SyncService syncService = new SyncService();
                        // A server request on the background task; the program entries it returns
                        // are filtered by id length only.
                        SyncBookInformation syncBookInformation = syncService.getSyncBookList(0, true,
                                0, 0, false, "", true, null);
                        long boughtBookCount = 0;
                        if (syncBookInformation.getProgramArray() != null && syncBookInformation.getProgramArray().length > 0) {
                            ProgramDetail[] pd = syncBookInformation.getProgramArray();
                            for (ProgramDetail detail : pd) {
                                if (detail.getProgramId().length() == 10)
                                    boughtBookCount++;
                            }
                        }
                        FirebaseAnalyticsUtil.setBoughtBookCount(allBookCount + boughtBookCount);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
            }
        };
        task.executeParallel();
    }

    public static final class BookshelfNameChangedEvent {
        public final String name;

        public BookshelfNameChangedEvent(String name) {
            this.name = name;
        }
    }

    public static final class BookshelfBackgroundChangedEvent {
        public final Drawable background;

        public BookshelfBackgroundChangedEvent(@Nullable Drawable background) {
            this.background = background;
        }
    }

    @Subscribe
    public void onBookshelfBackgroundChangedEvent(final BookshelfBackgroundChangedEvent event) {

    }

    /**
     * Annotation used only as a holder of int constants; 0 and 1 match the menuType values of
     * createEditMenu.
     */
    private @interface EditType {
        int BOOK = 0;
        int BOOK_SHELF = 1;
    }

    /**
     * Same values as the book speed-dial item ids in createEditMenu, from MOVE 0 up to DOWNLOAD 5.
     */
    private @interface BookEdit {
        int MOVE = 0;
        int COVERMODE = 1;
        int COLLECT = 2;
        int REDOWNLOAD_THUMBNAIL = 3;
        int DELETE = 4;
        int DOWNLOAD = 5;
    }

    /**
     * Same values as the shelf speed-dial item ids in createEditMenu, from SHELF_SORT 0 up to
     * SHELF_SETTING 3.
     */
    private @interface BookshelfMainEdit {
        int SHELF_SORT = 0;
        int SHELF_MOVE = 1;
        int SHELF_EDIT = 2;
        int SHELF_SETTING = 3;
    }
}
