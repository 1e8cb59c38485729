/*
 * Shows the books of one series in a bottom sheet list and lets the user read, download, rate,
 * share, register or open the store page for each of them. The list merges books already on the
 * local shelf, loaded from the native library, with series titles from a store search.
 * onBindBottomSheetViews reads the book from the arguments and derives its title id; setArrayBook
 * then builds the adapter and query, and setListAdapter runs LoadBookInfoTask when store linking
 * is on, with refreshBookView sorting by volume number. Tapping a row inserts a second reference
 * to the same SeriesBook right after it; the adapter draws two identical neighbours as an expanded
 * detail row, and mViewMenu and mViewPosition track that one open row. mBookArray and
 * mBookPathArray are parallel lists kept in step by index, and downloader listeners update
 * download state, progressive reading and thumbnails.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy.HttpDownloaderProxyListener;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Item;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Program;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Publisher;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.net.library.RegetThumbnailService;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.FileSizeUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.ProgressiveDownloadThresholdCalculator;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ThumbnailUtil;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.RatingDialogFragment;
import jp.co.sydatra.base.ebook.view.SampleActivity;
import jp.co.sydatra.base.ebook.view.TweetActivity;
import jp.co.sydatra.base.ebook.view.library.appbar.LibraryBottomSheetAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.SeriesBook;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.download.DownloadTask;

/**
 * Needs a LibraryActivity host, because getLibraryActivity casts the activity and createFabMenu
 * and doInBackground-free UI paths such as the Dropbox relink dialog go through it; the shelf
 * fragment in library_main_frame receives the FAB actions.
 */
public class LibraryBottomSheetFragment extends BaseBottomSheetFragment {
    /**
     * Bundle key under which newInstance stores the Book and onBindBottomSheetViews reads it back.
     */
    private static final String ARGS_BOOK = "book";

    /**
     * Static, so every instance of this fragment shares it; the static getBookId returns it to the
     * FAB handlers, and the latest setArrayBook(Book) call decides which series they act on.
     */
    private static int mBookId;

    /**
     * Filled only by setArrayBook(Book), and only when the book id is positive; pramString sends
     * it as the titleId search parameter.
     */
    private String mTitleId;
    /**
     * Store search query built by pramString and stored by setParam; LoadBookInfoTask passes it to
     * BookService.searchBooks.
     */
    private String mUrlParam;
    private View mView;
    /**
     * Adapter position of the inserted detail row, one past the tapped item; removeList uses it to
     * take the duplicate out again.
     */
    private int mViewPosition;
    /**
     * Created in onBindBottomSheetViews; insertList calls onHide so the FAB hides while a detail
     * row is open, and removeList calls onShow when it closes.
     */
    public RecyclerFragmentListener mFragmentListener = null;
    /**
     * insertList re-reads this from the RecyclerView before using it, because onCreateViewHolder
     * overwrites the field with a new manager that is not attached to any view.
     */
    public LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView = null;
    private RecyclerLibraryAdapter mAdapter = null;
    /**
     * Ids of registered books whose cover onBindViewHolder had to build locally; the thumbnail
     * listener refreshes those rows when a matching download ends and then drops each id.
     */
    private HashSet<Integer> mDownloadThumbnailBookIds;
    /**
     * Created lazily by the main download listener the first time a progressive-capable book
     * starts or reports progress.
     */
    private ProgressiveDownloadThresholdCalculator mProgressiveThresholdCalculator;
    /**
     * The store search currently running; setListAdapter cancels it before starting another, and
     * onPostExecute clears it only while it is still the current task.
     */
    private LoadBookInfoTask mLoadBookInfoTask;
    /**
     * Rows shown by the adapter: registered books and store-only books sorted together by volume,
     * plus one duplicate entry while a detail row is open.
     */
    public ArrayList<SeriesBook> mBookArray = null;
    /**
     * Books on the local shelf for this series, rebuilt by each createSeriesBookArray call;
     * LoadBookInfoTask uses it to skip store results that are already owned.
     */
    private ArrayList<SeriesBook> mRegisteredBookArray = null;
    /**
     * Store results not already on the shelf, as filtered by LoadBookInfoTask.
     */
    private ArrayList<SeriesBook> mUnregisteredBookArray = null;
    /**
     * Ids of registered books without a thumbnail for which a reget was requested; the sub
     * download listener removes each id as its download ends and reloads the list once it is
     * empty, and createSeriesBookArray collects new ids only while this is null or empty.
     */
    private ArrayList<Integer> mBookIds = null;
    /**
     * Book ids whose thumbnail reget has already been requested, so later reloads do not ask again.
     */
    private final HashSet<Integer> mRegetRequestedIds = new HashSet<Integer>();
    /**
     * Thumbnail path or URL for the row at the same index of mBookArray; insertList puts an empty
     * string at the detail row index so the two lists keep the same length.
     */
    public ArrayList<String> mBookPathArray = null;
    /**
     * Set by the main download listener once the downloaded size passes the progressive threshold;
     * in the running state the detail row then offers reading instead of cancelling.
     */
    private boolean isProgressive = false;
    /**
     * Makes the threshold crossing trigger a single full refresh instead of one per progress
     * event; reset when a download finishes or the user cancels.
     */
    private boolean isDownloading = false;
    /**
     * The sub listener made in onStart; kept so the next onStart can remove the previous one
     * before registering a fresh one.
     */
    private HttpDownloaderProxyListener mDownloaderListener = null;
    /**
     * True while a detail row is inserted in the list; any scroll, any row tap, onResume or a
     * reload closes it.
     */
    private boolean mViewMenu = false;
    /**
     * Registered in onCreateView and removed in onDetach; it only reacts to books that
     * onBindViewHolder queued in mDownloadThumbnailBookIds.
     */
    private final HttpDownloaderProxyListener mThumbnailDownloaderListener = new HttpDownloaderProxyListener() {

        public void startDownload(int status, int bookId, long downloadSize, long allSize, String path) {
        }

        public void downloading(int status, int bookId, long downloadSize, long allSize, String path) {
        }

        public void finishDownload(int status, int bookId, long downloadSize, long allSize, String path) {
            // Only these two status values lead to a refresh; other statuses leave the queued id
            // in place.
            if ((status == 2 || status == 4)) {
                // invalidateItem reloads the path from the native store and redraws the row;
                // removing the id afterwards means later events for the same book do nothing.
                if (mAdapter != null && LibraryBottomSheetFragment.this.mDownloadThumbnailBookIds.contains(bookId)) {
                    mAdapter.invalidateItem(bookId);
                    LibraryBottomSheetFragment.this.mDownloadThumbnailBookIds.remove(bookId);
                }
            }
        }

        public void errorDownload(int status, int bookId, long downloadSize, long allSize, int errorCode, String path) {
        }
    };

    /**
     * Only the inner Book of the wrapper is written to the arguments as a Parcelable, so the
     * fragment can be recreated from its arguments alone.
     */
    public static LibraryBottomSheetFragment newInstance(BookWrapper book) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_BOOK, book.getBook());
        LibraryBottomSheetFragment fragment = new LibraryBottomSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the list layout and registers the thumbnail listener; mView is kept because
     * setArrayBook looks the RecyclerView up again from it on every reload.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.library_btm_series, container, false);
        mRecyclerView = mView.findViewById(R.id.btm_series);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(null));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Paired with the removal in onDetach, so the listener lives from view creation until the
        // fragment leaves its activity.
        Application.getDownloader().addDownloaderListener(mThumbnailDownloaderListener);
        mDownloadThumbnailBookIds = new HashSet<Integer>();
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the thumbnail listener is removed here; the sub listener is handled by onStart and
        // onStop.
        Application.getDownloader().removeDownloaderListener(mThumbnailDownloaderListener);
    }

    /**
     * Closing an open detail row first removes the duplicate entry from the current arrays;
     * setArrayBook then rebuilds the adapter and reloads, so changes made in the viewer or store
     * appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mViewMenu) {
            mViewMenu = false;
            removeList(mViewPosition);
        }
        setArrayBook();
    }

    /**
     * Any previous sub listener is removed before a new one is created, so at most one instance
     * from this fragment stays registered across start and stop cycles.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mDownloaderListener != null) {
            Application.getDownloader().removeDownloaderListener(this.mDownloaderListener);
        }
        this.mDownloaderListener = createSubDownloadListener();
        Application.getDownloader().addDownloaderListener(this.mDownloaderListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The field keeps pointing at the removed listener, which is why onStart checks for it
        // before replacing it.
        if (mDownloaderListener != null) {
            Application.getDownloader().removeDownloaderListener(this.mDownloaderListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the series of the book passed in the arguments, puts the app bar fragment on top,
     * builds the FAB menu and ties FAB visibility to sheet dragging and to detail rows.
     */
    @Override
    public void onBindBottomSheetViews(BottomSheetViews bottomSheetViews) {
        Book book = getArguments().getParcelable(ARGS_BOOK);
        if (book != null) {
            // Without a book in the arguments nothing is loaded here, and the list is first filled
            // by the setArrayBook call in onResume.
            setArrayBook(book);
        }
        LibraryBottomSheetAppBarFragment appBarFragment = new LibraryBottomSheetAppBarFragment();
        appBarFragment.setListener(new LibraryBottomSheetAppBarFragment.LibraryBottomSheetAppBarListener() {
            @Override
            public void onClickNavigationBar() {
                close();
            }
        });
        switchTopActionBar(appBarFragment);
        // Fab Menu
        createFabMenu();

        // ボトムシートのドラッグ・展開に合わせてFABの表示を切り替える
        setBottomSheetListener(new SimpleBottomSheetListener() {
            @Override
            public void onBottomSheetDraggingEvent(View bottomSheet) {
                bottomSheetViews.speedDial.hide();
            }

            @Override
            public void onBottomSheetExpandEvent(View bottomSheet) {
                bottomSheetViews.speedDial.show();
            }
        });

        // The detail row hides the FAB through onHide and closing it shows the FAB again through
        // onShow; onRecyclerEvent does nothing.
        mFragmentListener = new RecyclerFragmentListener() {
            @Override
            public void onRecyclerEvent() {
            }

            @Override
            public void onShow() {
                bottomSheetViews.speedDial.show();
            }

            @Override
            public void onHide() {
                bottomSheetViews.speedDial.hide();
            }
        };
    }

    /**
     * Takes the detail row out of both parallel lists and animates its removal; update then
     * rebinds every row, so rows drawn with the detail state bind again with mViewMenu already
     * false. Example: tapping row 2 inserted the duplicate at 3, and removeList(3) restores the
     * original order.
     */
    private void removeList(int adapterPosition) {
        mBookArray.remove(adapterPosition);
        mBookPathArray.remove(adapterPosition);
        mAdapter.notifyItemRemoved(adapterPosition);
        if (mFragmentListener != null) {
            mFragmentListener.onShow();
        }
        // The full refresh follows the item-removal animation so positions after the removed row
        // are rebound with their new indexes.
        update();
    }

    /**
     * ライブラリアクティビティを取得します。
     *
     * @return ライブラリアクティビティ
     */
    public LibraryActivity getLibraryActivity() {
        return (LibraryActivity) getActivity();
    }

    /**
     * Records the series anchor in the static mBookId and resolves its title id through the native
     * library before the list is rebuilt.
     */
    private void setArrayBook(Book book) {

        mBookId = book.getBookId();
        if (mBookId > 0) {
            // A zero or negative id skips the lookup, leaving mTitleId as it was.
            mTitleId = NativeMethod4Common.instance.getTitleId(mBookId, null);
        }

        setArrayBook();

    }

    /**
     * Creates a fresh adapter, whose constructor already reloads registered books, reattaches it
     * to the RecyclerView with a new layout manager, builds the store query and reloads through
     * setParam and setListAdapter.
     */
    private void setArrayBook() {
        this.mAdapter = new RecyclerLibraryAdapter(getFragmentManager());
        this.mRecyclerView = this.mView.findViewById(R.id.btm_series);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager((this.mLinearLayoutManager = new LinearLayoutManager(null)));
        this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The scroll callback is how scrolling closes an open detail row.
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including the start of a drag, removes the inserted
                // detail row before the list moves.
                if (mViewMenu) {
                    mViewMenu = false;
                    removeList(mViewPosition);
                }

            }
        });

        // setParam stores the query and calls setListAdapter, which fills the arrays before the
        // adapter is attached again below.
        setParam(pramString());

        new NetUtility().initialize();
        // Retained instance keeps this fragment object, and so its arrays and listeners, across
        // configuration changes.
        setRetainInstance(true);

        this.mRecyclerView.setAdapter(this.mAdapter);
    }

    /**
     * Builds the store search query for this series ordered by series, with safe search chosen
     * from the stored setting. Example: with mTitleId "T1" and safe search on, the result contains
     * "&titleId=T1&displayCtrl=1" between the fixed parameters.
     */
    private String pramString() {
        StringBuilder param = new StringBuilder();
        param.append("bookType=0");
        param.append("&order=series");
        param.append("&ebookFlag=1");
        param.append("&titleId=").append(mTitleId);
        // The display control value follows the store safe search setting: "1" when it is on and
        // "0" when it is off.
        param.append("&displayCtrl=").append(PropertyUtil.isStoreSafeSearch() ? "1" : "0");
        param.append("&preorderFlag=2");
        param.append("&ver=2.0.0.0");
        return new String(param);
    }

    /**
     * Rebuilds the four speed dial actions each time, clearing old ones first so repeated calls do
     * not stack duplicates, and routes their ids to the shelf fragment or to a sort toggle.
     */
    public void createFabMenu() {
        int background = ContextCompat.getColor(getContext(), R.color.main_weak);
        int icon = ContextCompat.getColor(getContext(), R.color.black);
        int label = ContextCompat.getColor(getContext(), R.color.black);
        int labelBackground = ContextCompat.getColor(getContext(), R.color.white);

        bottomSheetViews.speedDial.clearActionItems();
        bottomSheetViews.speedDial.setMainFabClosedDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_setting));

        // Set option fabs.
        bottomSheetViews.speedDial.addActionItem(
                new SpeedDialActionItem.Builder(SeriesMenu.NEW_BOOKSHELF, R.drawable.new_series_bookshelf)
                        .setFabBackgroundColor(background)
                        .setFabImageTintColor(icon)
                        .setLabel(getString(R.string.library_add_series_bookshelf))
                        .setLabelColor(label)
                        .setLabelBackgroundColor(labelBackground)
                        .create()
        );
        bottomSheetViews.speedDial.addActionItem(
                new SpeedDialActionItem.Builder(SeriesMenu.NEW, R.drawable.edit_shelf_create_here)
                        .setFabBackgroundColor(background)
                        .setFabImageTintColor(icon)
                        .setLabel(getString(R.string.library_add_series_shelf))
                        .setLabelColor(label)
                        .setLabelBackgroundColor(labelBackground)
                        .create()
        );
        bottomSheetViews.speedDial.addActionItem(
                new SpeedDialActionItem.Builder(SeriesMenu.ADD, R.drawable.add_series_shelf)
                        .setFabBackgroundColor(background)
                        .setFabImageTintColor(icon)
                        .setLabel(getString(R.string.library_add_series_shelf_add))
                        .setLabelColor(label)
                        .setLabelBackgroundColor(labelBackground)
                        .create()
        );
        bottomSheetViews.speedDial.addActionItem(
                new SpeedDialActionItem.Builder(SeriesMenu.SORT, R.drawable.store_sort)
                        .setFabBackgroundColor(background)
                        .setFabImageTintColor(icon)
                        .setLabel(getString(R.string.library_add_series_shelf_sort))
                        .setLabelColor(label)
                        .setLabelBackgroundColor(labelBackground)
                        .create()
        );
        // The shelf fragment is looked up and cast on every selection, so library_main_frame must
        // hold a LibraryBaseShelfFragment whenever any action, including SORT, is chosen.
        bottomSheetViews.speedDial.setOnActionSelectedListener(actionItem -> {
            LibraryBaseShelfFragment fragment = (LibraryBaseShelfFragment) getFragmentManager().findFragmentById(R.id.library_main_frame);
            switch (actionItem.getId()) {
                case SeriesMenu.NEW:
                    fragment.createSeriesShelfDesignate(getBookId(), null);
                    break;
                case SeriesMenu.ADD:
                    fragment.selectBmsBookMove(getBookId(), false, null, null);
                    break;
                case SeriesMenu.SORT:
                    // Flipping the stored order makes both the native series query and
                    // TitleNoComparator use the new direction when setListAdapter reloads.
                    PropertyUtil.setSeriesSortAsc(!PropertyUtil.isSeriesSortAsc());
                    setListAdapter();
                    break;
                case SeriesMenu.NEW_BOOKSHELF:
                    fragment.createSeriesBookShelfDesignate(getBookId(), null);
                    break;
            }
            return true; // true to keep the Speed Dial open
        });
        // The overlay view comes from the host activity, so the activity layout must contain
        // bottomsheet_overlay.
        bottomSheetViews.speedDial.setOverlayLayout((SpeedDialOverlayLayout) getLibraryActivity().findViewById(R.id.bottomsheet_overlay));

    }

    /**
     * Ids given to the speed dial action items and matched again in the selection switch.
     */
    public interface SeriesMenu {
        int NEW = 0;
        int ADD = 1;
        int SORT = 2;
        int NEW_BOOKSHELF = 3;
    }

    /**
     * Callback set in onBindBottomSheetViews; insertList and removeList call onHide and onShow to
     * toggle the FAB.
     */
    public interface RecyclerFragmentListener {
        void onRecyclerEvent();

        void onShow();

        void onHide();
    }

    /**
     * Opens a detail row by inserting the same SeriesBook object again at adapterPosition;
     * getItemViewType then sees two identical neighbours and draws the second as the detail
     * layout.
     */
    private void insertList(SeriesBook mBook, int adapterPosition) {
        mBookArray.add(adapterPosition, mBook);
        // An empty path keeps mBookPathArray the same length as mBookArray so later indexes still
        // line up.
        mBookPathArray.add(adapterPosition, "");
        mAdapter.notifyItemInserted(adapterPosition);

        // FAB非表示
        if (mFragmentListener != null) {
            mFragmentListener.onHide();
        }

        // スクロール位置制御
        mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Scrolls so the new detail row is seen: when it lands at or just after the last visible
        // row it is brought into view; when it sits at the first completely visible position, the
        // list scrolls one row back so the tapped row stays shown.
        int lastEndVisible = mLinearLayoutManager.findLastVisibleItemPosition();
        int lastCompleteVisible = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
        int firstCompleteVisible = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        // Example: if rows 0 to 6 are visible and row 6 is tapped, the detail goes to 7,
        // lastEndVisible equals 7 minus 1 and the list scrolls to position 7.
        if (lastEndVisible == adapterPosition || lastEndVisible == adapterPosition - 1 || lastCompleteVisible == adapterPosition - 1) {
            mRecyclerView.scrollToPosition(adapterPosition);
        } else if (adapterPosition == firstCompleteVisible) {
            mRecyclerView.scrollToPosition(adapterPosition - 1);
        }
    }

    /**
     * URLパラメータをセットした後にリストを再表示します。
     *
     * @param param URLパラメータ
     */
    public void setParam(String param) {
        mUrlParam = param;
        setListAdapter();
    }

    /**
     * 本棚からデータを取得してリストに反映します
     */
    public void setListAdapter() {

        this.mBookArray = new ArrayList<SeriesBook>();
        this.mBookPathArray = new ArrayList<String>();
        mViewMenu = false;
        // Setting the adapter again makes the RecyclerView drop its current rows, which the fresh
        // empty mBookArray no longer backs.
        this.mRecyclerView.setAdapter(this.mAdapter);
        createSeriesBookArray();

        // An earlier search is cancelled so that only the newest task is tracked; its
        // onPostExecute checks whether it is still current before clearing the field.
        if (this.mLoadBookInfoTask != null) {
            this.mLoadBookInfoTask.cancel(false);
        }
        // While the store search runs mBookArray stays empty, so the list shows nothing until
        // onPostExecute merges registered and store books.
        if (HyBookDefine.STORE_LINK) {
            this.mLoadBookInfoTask = new LoadBookInfoTask();
            this.mLoadBookInfoTask.executeParallel();
        } else {
            // Without store linking only registered books are listed and mUnregisteredBookArray is
            // left untouched.
            this.mBookArray = new ArrayList<SeriesBook>();
            this.mBookArray.addAll(this.mRegisteredBookArray);
            refreshBookView();
        }
    }

    /**
     * Reloads the shelf books of the series in the stored sort order and converts each into a
     * SeriesBook marked as bought; it also asks for missing thumbnails once per batch.
     */
    private void createSeriesBookArray() {
        this.mRegisteredBookArray = new ArrayList<SeriesBook>();
        boolean thumbs = false;

        // A new reget batch is collected only when no earlier batch is still pending, because the
        // sub listener empties mBookIds as those thumbnails arrive.
        if (this.mBookIds == null || this.mBookIds.isEmpty()) {
            this.mBookIds = new ArrayList<Integer>();
            thumbs = true;
        }

        // The native call returns the series books around mBookId, ordered ascending or descending
        // by the stored setting.
        Book[] bookArray = (Book[]) NativeMethod4Library.instance.getBookArrayOfSeriesOrder(
                mBookId,
                PropertyUtil.isSeriesSortAsc(),
                null
        );

        if (bookArray != null) {
            if (bookArray.length > 0) {
                for (Book book : bookArray) {
                    // Shelf books are marked bought, get no item id and use the "item" type; store
                    // results from LoadBookInfoTask are built with a negative book id instead.
                    SeriesBook sb = new SeriesBook(
                            book.getBookId(),
                            book.getTitle(),
                            book.getAuthor(),
                            book.getPublisher(),
                            book.getRate(),
                            book.getThumbnailPath(),
                            book.getTitleNo(),
                            true,
                            null,
                            book.getDownloadStatus(),
                            book.isDownloaded(),
                            book.getProductId(),
                            book.isNewArrival(),
                            book.getFileSize(),
                            "item",
                            book.isReservationFlag(),
                            book.getDeliveryDate()
                    );
                    mRegisteredBookArray.add(sb);
                    // A book is queued only if it has no thumbnail path and was not asked for
                    // before, so the same book is never requested twice while this fragment lives.
                    if (thumbs) {
                        if ((book.getThumbnailPath() == null || book.getThumbnailPath().isEmpty())
                                && !this.mRegetRequestedIds.contains(book.getBookId())) {
                            this.mBookIds.add(book.getBookId());
                        }
                    }
                }

                // Without a network the reget requests are not sent.
                if (NetworkUtil.isNetworkConnected()) {
                    if (thumbs) {
                        // サムネイルの無い書籍のサムネイルを再取得
                        if (this.mBookIds != null && !this.mBookIds.isEmpty()) {
                            for (int bookId : mBookIds) {
                                // The id is recorded before the request so later reloads skip it
                                // even if the request fails.
                                mRegetRequestedIds.add(bookId);
                                new RegetThumbnailService().regetErrorThumbnail(bookId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts the combined rows by volume number, rebuilds the path list in the same order, and
     * redraws everything.
     */
    private void refreshBookView() {
        // A single row needs no sorting; sorting moves rows, so any open detail state is dropped
        // first.
        if (mBookArray.size() > 1) {
            if (mViewMenu) {
                mViewMenu = false;
            }
            // Registered and store books were appended as two blocks, and this sort interleaves
            // them by volume. Example: registered 1 and 3 with store 2 give 1, 2, 3 when
            // ascending.
            Collections.sort(mBookArray, new TitleNoComparator(PropertyUtil.isSeriesSortAsc()));
        }
        // Paths are rebuilt from the sorted books so each index matches mBookArray again.
        this.mBookPathArray.clear();
        for (int i = 0; i < mBookArray.size(); i++) {
            SeriesBook book = mBookArray.get(i);
            this.mBookPathArray.add(book.getThumbnailPath());
        }
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * 評価点をテキスト表示用の文字列に変換して返します。評価点が0以下または奇数の場合は文字を空にします。
     *
     * @param value 評価点
     * @return テキスト表示用の文字列
     */
    public String convertRatePointString(int value) {
        if (value > 0 && value % 2 == 0) {
            return String.valueOf(value / 2);
        } else {
            return "";
        }
    }

    /**
     * シリーズ巻数の降順、昇順で比較してソートするComparatorです。
     *
     */
    private class TitleNoComparator implements Comparator<SeriesBook> {
        /**
         * 降順・昇順
         */
        private final boolean mAsc;

        /**
         * コンストラクタです。
         *
         * @param asc 降順・昇順
         */
        TitleNoComparator(boolean asc) {
            this.mAsc = asc;
        }

        /**
         * Compares by subtraction of volume numbers. Example: ascending, volumes 3 and 1 give 3
         * minus 1 equals 2, so volume 1 sorts first; descending reverses the operands.
         */
        public int compare(SeriesBook lhs, SeriesBook rhs) {
            if (mAsc) {
                return lhs.getTitleNo() - rhs.getTitleNo();
            } else {
                return rhs.getTitleNo() - lhs.getTitleNo();
            }
        }
    }

    /**
     * Full redraw used after row removal and after a rating is submitted.
     */
    public void update() {
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer mBookArray and mBookPathArray directly instead of holding its own copy, so
     * every reassignment of those fields changes what it shows.
     */
    private class RecyclerLibraryAdapter extends RecyclerView.Adapter<RecyclerLibraryAdapter.ViewHolder> {

        /**
         * VIEW_TYPE_ITEM draws a list row; VIEW_TYPE_MENU draws the detail panel for the book in
         * the row above.
         */
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_MENU = 1;

        private LayoutInflater mInflater;
        private Context mContext;
        private FragmentManager adapterFm;

        /**
         * Resetting the outer lists and calling createSeriesBookArray means building an adapter
         * also refreshes mRegisteredBookArray.
         */
        private RecyclerLibraryAdapter(FragmentManager fm) {
            super();
            mBookArray = new ArrayList<SeriesBook>();
            mBookPathArray = new ArrayList<String>();
            this.adapterFm = fm;
            createSeriesBookArray();
        }

        /**
         * アイテムの無効化(再描画)を行ないます。
         *
         * @param bookId BookID
         */
        public void invalidateItem(int bookId) {
            for (int i = 0; i < mBookArray.size(); i++) {
                if (mBookArray.get(i).getBookId() == bookId) {
                    String path = NativeMethod4Common.instance.getThumbnailPath(bookId, null);
                    mBookArray.get(i).setThumbnailPath(path);
                    // Removing and re-adding at the same index replaces the path without shifting
                    // other entries.
                    mBookPathArray.remove(i);
                    mBookPathArray.add(i, path);
                    notifyItemChanged(i);
                    break;
                }
            }

        }

        /**
         * Uses reference equality: only insertList puts the same object twice in a row, so only
         * the inserted duplicate becomes a detail row. Example: for [A, B, B, C], position 2 is a
         * detail row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position > 0) {
                if (mBookArray.get(position) == mBookArray.get(position - 1)) {
                    return VIEW_TYPE_MENU;
                }
            }
            return VIEW_TYPE_ITEM;
        }

        /**
         * Both layouts use one ViewHolder class; fields whose ids are missing from the inflated
         * layout stay null, so each view type must only touch its own fields.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // mContext is refreshed here and later used by the click handlers to start activities.
            mInflater = LayoutInflater.from(viewGroup.getContext());
            mLinearLayoutManager = new LinearLayoutManager(viewGroup.getContext());
            mContext = viewGroup.getContext();

            // Any unknown view type falls back to the list item layout.
            switch (i) {
                case VIEW_TYPE_ITEM:
                    View v = mInflater.inflate(R.layout.library_series_list_item, viewGroup, false);
                    return new ViewHolder(v);
                case VIEW_TYPE_MENU:
                    View vi = mInflater.inflate(R.layout.library_series_book_detail, viewGroup, false);
                    return new ViewHolder(vi);
                default:
                    View vd = mInflater.inflate(R.layout.library_series_list_item, viewGroup, false);
                    return new ViewHolder(vd);
            }
        }

        /**
         * Binds a list row with cover, title, author, publisher and tap handling, or a detail row
         * whose buttons depend on shelf registration, ownership, reservation and download status.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            switch (viewHolder.getItemViewType()) {
                case VIEW_TYPE_ITEM:
                    final SeriesBook book = mBookArray.get(i);
                    // The tag holds the SeriesBook of the row.
                    viewHolder.itemView.setTag(book);
                    if (book != null || mBookPathArray.size() > 0) {
                        // 購入しているならlist_item、購入していない時noimageとboughticon
                        viewHolder.noImage.setVisibility(View.INVISIBLE);
                        viewHolder.boughtIcon.setVisibility(View.INVISIBLE);
                        // A negative book id marks a store-only book that is not on the shelf; its
                        // cover goes into the separate store image view at half opacity.
                        if (book.getBookId() < 0) {
                            // 本棚に登録されていない場合
                            viewHolder.thumbnailSeries.setVisibility(View.INVISIBLE);
                            // Only https URLs are fetched, with the app user agent header;
                            // anything else shows the no-image view.
                            if (mBookPathArray.get(i) != null && mBookPathArray.get(i).startsWith("https") && !mBookPathArray.get(i).equals("")) {
                                GlideUrl glideUrl = new GlideUrl(mBookPathArray.get(i), new LazyHeaders.Builder().addHeader("User-Agent", NetUtility.makeUserAgent()).build());
                                Glide.with(viewHolder.itemView.getContext()).load(glideUrl).into(viewHolder.thumbnail);
                            } else {
                                viewHolder.noImage.setVisibility(View.VISIBLE);
                            }
                            viewHolder.thumbnail.setAlpha(0.5f);
                            // With boughtFlag false, boughtIcon and the store image are shown and
                            // the shelf image hidden; otherwise both icons are hidden.
                            if (!book.getBoughtFlag()) {
                                viewHolder.boughtIcon.setVisibility(View.VISIBLE);
                                viewHolder.noImage.setVisibility(View.INVISIBLE);
                                viewHolder.thumbnail.setVisibility(View.VISIBLE);
                                viewHolder.thumbnailSeries.setVisibility(View.INVISIBLE);
                            } else {
                                viewHolder.boughtIcon.setVisibility(View.INVISIBLE);
                                viewHolder.noImage.setVisibility(View.INVISIBLE);
                            }
                            // A reservation shows the reserve icon and hides boughtIcon, so the
                            // two never show together.
                            if (!book.isReservationFlag()) {
                                viewHolder.reserveIcon.setVisibility(View.INVISIBLE);
                            } else {
                                viewHolder.reserveIcon.setVisibility(View.VISIBLE);
                                viewHolder.boughtIcon.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // Shelf books show their cover fully opaque in the shelf image view.
                            viewHolder.boughtIcon.setVisibility(View.INVISIBLE);
                            viewHolder.noImage.setVisibility(View.INVISIBLE);
                            viewHolder.thumbnailSeries.setVisibility(View.VISIBLE);
                            viewHolder.thumbnailSeries.setAlpha(1.0f);
                            if (!book.isReservationFlag()) {
                                viewHolder.reserveIcon.setVisibility(View.INVISIBLE);
                            } else {
                                viewHolder.reserveIcon.setVisibility(View.VISIBLE);
                            }
                            // Remote covers load through Glide; otherwise the local path is used,
                            // refreshed from the native library when empty.
                            if (mBookPathArray.get(i) != null && mBookPathArray.get(i).startsWith("https") && !mBookPathArray.get(i).equals("")) {
                                GlideUrl glideUrl = new GlideUrl(mBookPathArray.get(i), new LazyHeaders.Builder().addHeader("User-Agent", NetUtility.makeUserAgent()).build());
                                Glide.with(viewHolder.itemView.getContext()).load(glideUrl).into(viewHolder.thumbnailSeries);

                            } else {
                                if (book.getThumbnailPath() == null || book.getThumbnailPath().length() == 0) {
                                    String thumbPath = NativeMethod4Common.instance.getThumbnailPath(book.getBookId(), null);
                                    if (thumbPath != null && thumbPath.length() > 0) {
                                        book.setThumbnailPath(thumbPath);
                                    }
                                }
                                if (book.getThumbnailPath() != null && book.getThumbnailPath().length() > 0) {
                                    Glide.with(viewHolder.itemView.getContext()).load(book.getThumbnailPath()).into(viewHolder.thumbnailSeries);
                                } else {
                                    // With no usable path the id is queued, so the thumbnail
                                    // listener can redraw this row once a download for it
                                    // finishes, and a cover is built locally meanwhile.
                                    mDownloadThumbnailBookIds.add(book.getBookId());
                                    float dp = LibraryBottomSheetFragment.this.getContext().getResources().getDisplayMetrics().density;
                                    // The cover width is 110 dp in pixels. Example: at density 2.0
                                    // the width is 220 px.
                                    final int thumbWidth = Math.round(110 * dp);
                                    final BookWrapper bookWrapper = new BookWrapper(book);
                                    BookWrapper.BookCoverLoadTask task = new BookWrapper.BookCoverLoadTask(ThumbnailUtil.ThumbnailScaleType.FOR_LIST, thumbWidth) {

                                        @Override
                                        protected void onPostExecute(Bitmap result) {
                                            // The task reference is cleared when it ends and the
                                            // bitmap goes straight into this holder.
                                            bookWrapper.setCoverLoadTask(null);
                                            viewHolder.thumbnailSeries.setImageBitmap(result);
                                        }
                                    };
                                    bookWrapper.setCoverLoadTask((BookWrapper.BookCoverLoadTask) task.executeParallel(book));
                                }

                            }
                        }
                        viewHolder.title.setText(book.getTitle());
                        viewHolder.author.setText(book.getAuthor());
                        viewHolder.publisher.setText(book.getPublisher());


                        // Tap handling is attached only when a path entry exists for this index.
                        if (mBookPathArray.size() > 0 && mBookPathArray.size() > i) {
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // A tap while a detail row is open closes it and opens no new
                                    // one; a tap with none open inserts the detail row after this
                                    // row.
                                    if (mViewMenu) {
                                        mViewMenu = false;
                                        removeList(mViewPosition);
                                        if (!book.getBoughtFlag()) {
                                            viewHolder.boughtIcon.setVisibility(View.VISIBLE);
                                            viewHolder.noImage.setVisibility(View.INVISIBLE);
                                            viewHolder.thumbnailSeries.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        mViewMenu = true;
                                        // Example: tapping the row at position 4 inserts the
                                        // detail row at 5 and stores 5 for later removal.
                                        mViewPosition = viewHolder.getAdapterPosition() + 1;
                                        insertList(book, mViewPosition);
                                    }
                                }
                            });
                        }

                    }
                    break;
                case VIEW_TYPE_MENU:
                    // The detail row shows the book of the row above, which is the same object
                    // inserted by insertList.
                    final SeriesBook selectBook = mBookArray.get(i - 1);
                    final BookWrapper bookInfo = new BookWrapper(selectBook);

                    viewHolder.title_detail.setText(selectBook.getTitle());
                    String authorName = selectBook.getAuthor();
                    viewHolder.author_detail.setText(authorName);
                    viewHolder.publisher_detail.setText(selectBook.getPublisher());

                    boolean boughtFlag = selectBook.getBoughtFlag();
                    boolean isStoreStopped = PropertyUtil.isStoreStopped();
                    // Buttons are set only while a detail row is open.
                    if (mViewMenu) {
                        if (HyBookDefine.STORE_LINK && !isStoreStopped) {
                            viewHolder.goStore.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.goStore.setVisibility(View.GONE);
                        }

                        // 購入してたら 購読中、購読済なら購読　次に購読
                        // 購入してなかったらプレビュー
                        if (boughtFlag && !bookInfo.getBook().isReservationFlag()) {
                            if (bookInfo.getBook().getBookId() > 0) {
                                // 本棚に登録済
                                /*
                                 ダウンロード状態のステータス設定
                                */
                                switch (bookInfo.getDownloadStatus()) {
                                    case DL_STATUS_COMPLETED:
                                        viewHolder.mainButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_series, 0, 0);
                                        viewHolder.mainButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                openBook(bookInfo, false, false, mContext);
                                            }

                                        });
                                        // A new arrival opens from the start on the main button;
                                        // otherwise the main button continues reading and the
                                        // second button starts from the first page.
                                        if (bookInfo.getBook().isNewArrival()) {
                                            viewHolder.mainButton.setText(R.string.library_read_first);
                                            viewHolder.readFirst.setVisibility(View.INVISIBLE);

                                        } else {
                                            viewHolder.mainButton.setText(R.string.library_read_continue);
                                            viewHolder.readFirst.setVisibility(View.VISIBLE);
                                            viewHolder.readFirst.setText(R.string.library_read_first);
                                            viewHolder.readFirst.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    openBook(bookInfo, true, false, mContext);
                                                }
                                            });
                                        }

                                        break;
                                    case DL_STATUS_STOP:        // ダウンロード中止
                                    case DL_STATUS_CANCEL:      // ダウンロード中止
                                    case DL_STATUS_ERROR:       // エラー
                                    case DL_STATUS_PAUSE:       // 一時停止
                                        viewHolder.mainButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download, 0, 0);
                                        viewHolder.mainButton.setText(R.string.library_download_start);
                                        viewHolder.mainButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // createMainDownloadListener registers the listener
                                                // at once, before requestDownloadBook starts the
                                                // download, so no start event is missed.
                                                requestDownloadBook(bookInfo, createMainDownloadListener((LibraryBookShelf.DownloadItem) viewHolder.itemView.getTag(), bookInfo), mContext);
                                            }
                                        });
                                        // Preinstalled books keep the download action but are
                                        // labelled as a reinstall.
                                        if (bookInfo.isPreinstalledBook()) {
                                            viewHolder.mainButton.setText(R.string.library_reinstall);
                                        }
                                        viewHolder.readFirst.setVisibility(View.INVISIBLE);

                                        break;
                                    case DL_STATUS_RUNNING:     // ダウンロード中
                                        // Progressive reading is offered once the main listener
                                        // has set isProgressive or when the book reports
                                        // progressive support; otherwise the button cancels.
                                        if (!isProgressive && !bookInfo.isProgressiveSupported()) {
                                            viewHolder.mainButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_stop, 0, 0);
                                            viewHolder.mainButton.setText(R.string.library_download_cancel);
                                            viewHolder.mainButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    cancelDownloadBook(bookInfo, false, mContext);
                                                    isDownloading = false;
                                                }
                                            });
                                            viewHolder.readFirst.setVisibility(View.INVISIBLE);

                                        } else {
                                            viewHolder.mainButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_series, 0, 0);
                                            viewHolder.mainButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    openBookProgressive(bookInfo, mContext);
                                                }
                                            });
                                            if (bookInfo.getBook().isNewArrival()) {
                                                viewHolder.mainButton.setText(R.string.library_read_first);
                                                viewHolder.readFirst.setVisibility(View.INVISIBLE);

                                            } else {
                                                viewHolder.mainButton.setText(R.string.library_read_continue);
                                                viewHolder.readFirst.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        openBook(bookInfo, true, false, mContext);
                                                    }
                                                });
                                            }
                                        }

                                        break;
                                    case DL_STATUS_WAIT:        // 待機中
                                        viewHolder.mainButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_stop, 0, 0);
                                        viewHolder.mainButton.setText(R.string.library_download_cancel);
                                        viewHolder.mainButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                cancelDownloadBook(bookInfo, false, mContext);
                                                isDownloading = false;
                                            }
                                        });
                                        viewHolder.readFirst.setVisibility(View.INVISIBLE);

                                        break;

                                    default:
                                        break;
                                }

                            } else {
                                // 本棚に未登録
                                viewHolder.mainButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shelfadd, 0, 0);
                                // Owned books not yet on the shelf, such as store results found
                                // bought, get a register action that uses their item and product
                                // ids.
                                viewHolder.mainButton.setText(R.string.library_series_addbookshelf);
                                viewHolder.mainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        registToBookShelf(selectBook.getItemId(), selectBook.getProductId());
                                    }
                                });
                                viewHolder.readFirst.setVisibility(View.INVISIBLE);

                            }
                            // レビュー
                            viewHolder.rating.setVisibility(HyBookDefine.BOOK_REVIEW ? View.VISIBLE : View.GONE);
                            viewHolder.rating.setSelected(selectBook.getRate() > 0);
                            // The text is the halved rate, empty for odd or non-positive rates.
                            viewHolder.rating.setText(convertRatePointString(selectBook.getRate()));
                            viewHolder.rating.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showRatingDialog(selectBook, bookInfo, mContext, adapterFm);
                                }
                            });
                            viewHolder.mainButton.setVisibility(View.VISIBLE);

                            // Appends the file size under the label chosen above.
                            setFileSize(bookInfo, viewHolder.mainButton);

                        } else {
                            // 非所有
                            viewHolder.mainButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.store_series, 0, 0);
                            // Unowned or reserved books show the catalog label, with the file size
                            // appended on a new line when known.
                            viewHolder.mainButton.setText(R.string.library_add_series_view_catalog);

                            if (viewHolder.mainButton.getText() != null && viewHolder.mainButton.getText().length() != 0) {
                                String fileSizeString = FileSizeUtil.getFileSize(bookInfo);
                                if (fileSizeString != null) {
                                    String mainButtonString = viewHolder.mainButton.getText() + "\n" + fileSizeString;
                                    viewHolder.mainButton.setText(mainButtonString);
                                } else {
                                    String mainButtonString = viewHolder.mainButton.getText().toString();
                                    viewHolder.mainButton.setText(mainButtonString);
                                }
                            }
                            // The second button becomes the trial reader, which opens the sample
                            // by product id.
                            viewHolder.readFirst.setVisibility(View.VISIBLE);
                            viewHolder.readFirst.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trial, 0, 0, 0);
                            viewHolder.readFirst.setText(R.string.library_add_series_trial_version);
                            viewHolder.readFirst.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openSample(bookInfo, mContext);
                                }
                            });
                            // レビュー
                            viewHolder.rating.setVisibility(HyBookDefine.BOOK_REVIEW ? View.VISIBLE : View.GONE);
                            viewHolder.rating.setSelected(selectBook.getRate() > 0);
                            viewHolder.rating.setText(convertRatePointString(selectBook.getRate()));
                            viewHolder.rating.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showRatingDialog(selectBook, bookInfo, mContext, adapterFm);
                                }
                            });

                            // A reserved book hides the trial button.
                            if (bookInfo.getBook().isReservationFlag()) {
                                // 予約中［試読ボタン］非表示
                                viewHolder.readFirst.setVisibility(View.INVISIBLE);
                            }

                            // The main button opens the store for this book.
                            viewHolder.mainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openStore(bookInfo, mContext);
                                }
                            });
                            // ストアリンク
                            if (HyBookDefine.STORE_LINK) {
                                // With store linking on, the main button hides only when the store
                                // is stopped; with linking off it is made INVISIBLE, which keeps
                                // its layout space.
                                if (!isStoreStopped) {
                                    viewHolder.mainButton.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.mainButton.setVisibility(View.GONE);
                                }
                            } else {
                                viewHolder.mainButton.setVisibility(View.INVISIBLE);
                            }

                            // The separate store button is hidden because the main button already
                            // opens the store.
                            viewHolder.goStore.setVisibility(View.GONE);

                        }
                        // ツイート
                        if (HyBookDefine.USE_SNS) {
                            // The share screen gets the book id for owned books, or a store page
                            // URL built from the product id for the rest.
                            viewHolder.tweet.setSelected(true);
                            viewHolder.tweet.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mContext, TweetActivity.class);
                                    intent.putExtra("book_title", selectBook.getTitle());
                                    if (selectBook.getBoughtFlag()) {
                                        intent.putExtra("bookId", selectBook.getBookId());
                                    } else {
                                        String url = "https://www.bookstore.example/f/dsg-08-" + selectBook.getProductId();
                                        intent.putExtra("store_page_url", url);
                                    }
                                    // These flags make an existing share activity come to the
                                    // front instead of stacking another one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    mContext.startActivity(intent);
                                }
                            });

                            viewHolder.goStore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openStore(bookInfo, mContext);
                                }
                            });
                        } else {
                            // With SNS off only the share icon is hidden; the store button handler
                            // is then never set here.
                            viewHolder.tweet.setVisibility(View.INVISIBLE);
                        }

                        // レビュー
                        viewHolder.rating.setVisibility(HyBookDefine.BOOK_REVIEW ? View.VISIBLE : View.GONE);
                        // Review visibility and the selected state are applied again after both
                        // branches.
                        viewHolder.rating.setSelected(selectBook.getRate() > 0);
                    }
                    break;
                default:
                    break;
            }
            // The row at the detail position gets a black background while a detail row is open.
            if (mViewMenu) {
                if (i == mViewPosition) {
                    viewHolder.itemView.setBackgroundColor(Color.BLACK);
                }
            }
        }

        /**
         * Counts the rows of the outer list, detail duplicate included, and is zero before the
         * first load.
         */
        @Override
        public int getItemCount() {

            if (mBookArray != null) {
                return mBookArray.size();
            }
            return 0;

        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;
            public ImageView thumbnailSeries;
            public ImageView noImage;
            public TextView title;
            public TextView author;
            public TextView publisher;
            public ImageView boughtIcon;
            public ImageView reserveIcon;
            public TextView mainButton;
            public TextView title_detail;
            public TextView author_detail;
            public TextView publisher_detail;
            public TextView readFirst;
            public TextView rating;
            public ImageView tweet;
            public TextView goStore;
            public LinearLayout flame;

            /**
             * Looks up every view of both layouts; findViewById gives null for ids that the
             * inflated layout does not contain.
             */
            public ViewHolder(View v) {
                super(v);
                thumbnail = (ImageView) v.findViewById(R.id.library_series_list_item_image_store);
                thumbnailSeries = (ImageView) v.findViewById(R.id.library_series_list_item_image);
                noImage = (ImageView) v.findViewById(R.id.library_series_list_item_noimage);
                title = (TextView) v.findViewById(R.id.library_series_list_item_title);
                author = (TextView) v.findViewById(R.id.library_series_list_item_author);
                publisher = (TextView) v.findViewById(R.id.library_series_list_item_publisher);
                boughtIcon = (ImageView) v.findViewById(R.id.library_series_list_item_bought);
                reserveIcon = (ImageView) v.findViewById(R.id.library_series_list_item_reserve);
                mainButton = (TextView) v.findViewById(R.id.library_series_btn_main);
                title_detail = (TextView) v.findViewById(R.id.library_series_txt_title);
                author_detail = (TextView) v.findViewById(R.id.library_series_txt_author);
                publisher_detail = (TextView) v.findViewById(R.id.library_series_txt_publisher);
                readFirst = (TextView) v.findViewById(R.id.library_series_btn_read_first);
                rating = (TextView) v.findViewById(R.id.library_series_btn_rating);
                tweet = (ImageView) v.findViewById(R.id.library_series_btn_tweet);
                goStore = (TextView) v.findViewById(R.id.library_series_btn_go_catalog);
                flame = (LinearLayout) v.findViewById(R.id.library_series_bottom_padding);
            }
        }

        /**
         * 書籍のファイルサイズ表示を行ないます。
         *
         * @param bookInfo   ブックラッパー
         * @param mainButton ファイルサイズを表示するテキストビュー
         */
        private void setFileSize(BookWrapper bookInfo, TextView mainButton) {

            // Appends the size on a new line under existing text, or uses it alone when the text
            // is empty; a null size leaves the button unchanged. Example: "Read" becomes "Read"
            // followed by a newline and the size string.
            String fileSizeString = FileSizeUtil.getFileSize(bookInfo);
            if (fileSizeString == null) {

                return;

            }
            if (mainButton.getText() != null && mainButton.getText().length() != 0) {

                String mainButtonString = mainButton.getText() + "\n" + fileSizeString;
                mainButton.setText(mainButtonString);

            } else {

                mainButton.setText(fileSizeString);

            }

        }

        /**
         * 与えられたBookWrapperに対し、ストア画面を開きます。
         *
         * @param book BookWrapper
         */
        protected void openStore(BookWrapper book, Context context) {
            // A store-only book opens the store by its product id; a shelf book passes its book id
            // under the review key instead.
            if (book.getBook().getBookId() < 0) {
                Intent intent = new Intent(context, StoreActivity.class);
                intent.putExtra("programId", book.getBook().getProductId());
                context.startActivity(intent);

            } else {
                Intent intent = new Intent(context, StoreActivity.class);
                intent.putExtra("review", book.getBook().getBookId());
                context.startActivity(intent);

            }
        }

        /**
         * Opens the rating dialog with the current rate halved to stars. The positive button opens
         * the share screen and then submits the rating; the neutral button only submits. Both
         * refresh the list, and cancelling does nothing. Example: a stored rate of 8 starts the
         * bar at 4 stars.
         */
        private void showRatingDialog(SeriesBook selectBook, BookWrapper bookInfo, Context context, FragmentManager fm) {
            Bundle data = new Bundle();
            data.putInt("book_rate", (selectBook.getRate() / 2));

            RatingDialogFragment dialog = new RatingDialogFragment();
            dialog.setMessage(selectBook.getTitle());
            dialog.show(fm, RatingDialogFragment.TYPE_RATING_CONFOIRM, data, new BaseDialogFragment.DialogListener() {

                public void onClickDialog(BaseDialogFragment fragment, int which) {
                    RatingBar ratingBar = (RatingBar) fragment.getDialog().findViewById(R.id.dialog_ratingBar);
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        int bookRate = (int) ratingBar.getRating();
                        // ツイート画面を開く
                        Intent intent = new Intent(context, TweetActivity.class);
                        // 本の情報をintentに含める
                        intent.putExtra("book_title", selectBook.getTitle());

                        if (selectBook.getBoughtFlag()) {
                            intent.putExtra("bookId", selectBook.getBookId());
                        } else {
                            String url = "https://www.bookstore.example/f/dsg-08-" + selectBook.getProductId();
                            intent.putExtra("store_page_url", url);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);

                        if (selectBook.getBoughtFlag()) {
                            onSelectedBooksRatePoint(bookInfo, bookRate);
                        } else {
                            onNotPurchasedBooksRatePoint(selectBook, bookInfo, bookRate);
                        }
                        update();
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        int bookRate = (int) ratingBar.getRating();
                        if (selectBook.getBoughtFlag()) {
                            onSelectedBooksRatePoint(bookInfo, bookRate);
                        } else {
                            onNotPurchasedBooksRatePoint(selectBook, bookInfo, bookRate);
                        }
                        update();
                    }
                }

                public void onCancelDialog(BaseDialogFragment fragment) {
                }
            });
        }

        /**
         * 押下書籍に投票します。
         *
         * @param ratePoint 選択された星の数
         */
        private void onSelectedBooksRatePoint(final BookWrapper book, final int ratePoint) {
            // Zero stars submit nothing. The rate is doubled and stored on the book before the
            // network call, so the list shows it at once. Example: 3 stars store 6.
            if (ratePoint < 1) {
                return;
            }

            final int rate = ratePoint * 2;
            book.setRaitPoint(rate, 0);
            // Program and item ids come from the native library by book id; if either is missing
            // nothing is sent, and a failed send is passed to RateAccessFails with the book id and
            // rate.
            AsyncTaskCompat<Void, Void, Void> task = new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {

                @Override
                protected Void doInBackground(Void... params) {
                    new NetUtility().initialize();
                    int bookId = book.getBook().getBookId();
                    String programId = NativeMethod4Common.instance.getProgramId(bookId, null);
                    String itemId = NativeMethod4Common.instance.getItemId(bookId, null);
                    if (programId != null && itemId != null) {
                        BookService bookService = new BookService();

                        boolean isSucceed = bookService.registerBookRating(programId, itemId, rate, null);
                        if (isSucceed == false) {
                            RatingDialogFragment.RateAccessFails(bookId, rate);
                        }
                    }
                    return null;
                }
            };
            task.executeParallel();
        }


        /**
         * 未購入の選択書籍に投票します。
         *
         * @param selectBook 選択書籍
         * @param book      ブックラッパー
         * @param ratePoint 選択された星の数
         */
        private void onNotPurchasedBooksRatePoint(final SeriesBook selectBook, final BookWrapper book, final int ratePoint) {
            // Unowned books use the store product id and item id from the search result; only a
            // missing item id skips the request, and the local rate is not changed.
            if (ratePoint < 1) {
                return;
            }
            final int rate = ratePoint * 2;
            AsyncTaskCompat<Void, Void, Void> task = new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {

                @Override
                protected Void doInBackground(Void... params) {
                    new NetUtility().initialize();

                    String programId = selectBook.getProductId();
                    String itemId = selectBook.getItemId();
                    if (itemId != null) {
                        BookService bookService = new BookService();
                        boolean isSucceed = bookService.registerBookRating(programId, itemId, rate, null);
                        if (isSucceed == false) {
                            RatingDialogFragment.RateAccessFails(book.getBook().getBookId(), rate);
                        }
                    }
                    return null;
                }
            };
            task.executeParallel();
        }
    }

    /**
     * リストに登録済みの書籍のダウンロードの実行を行ないます。
     *
     * @param book       ブックラッパー
     * @param listener   ダウンロードリスナ
     * @param context    コンテキスト
     */
    protected void requestDownloadBook(final BookWrapper book, HttpDownloaderProxyListener listener, Context context) {
        // Offline, the listener just registered by createMainDownloadListener is removed again and
        // an alert explains the network error.
        if (!NetworkUtil.isNetworkConnected()) {
            Application.getDownloader().removeDownloaderListener(listener);
            Bundle data = new Bundle();
            data.putInt("titleId", R.string.library_download_start);
            data.putInt("messageId", R.string.error_network);

            BaseDialogFragment f = new BaseDialogFragment();
            f.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, data, null);
        } else {
            // The listener was already registered when it was created, before the download
            // starts, so the first start event is received.
            downloadBook(book, context);

        }
    }

    /**
     * 指定したBookWrapperを対象にダウンロード処理の実行を行ないます。
     *
     * @param book BookWrapper
     */
    protected void downloadBook(final BookWrapper book, Context context) {
        // ダウンロード済み書籍の場合は実行しない
        if (book.isDownloaded()) {
            // Downloaded books are skipped, and a book already downloading is cancelled instead,
            // so the same call toggles between start and cancel.
            return;
        }
        // ダウンロード中の書籍の場合は、ダウンロード中止を実行
        if (book.isDownloading()) {
            cancelDownloadBook(book, false, context);
            return;
        }
        // checkDownloadable runs in the background; onPostExecute stops on the download limit or a
        // preinstall failure and otherwise starts the download.
        new AsyncTaskCompat<Void, Void, BookWrapper.DownloadableResult>(AsyncTaskCompat.ExecutorType.UserInterface) {

            @Override
            protected void onPostExecute(BookWrapper.DownloadableResult result) {
                switch (result) {
                    case LIMIT_OVER:
                        // ダウンロード可能冊数エラー
                        Bundle data = new Bundle();
                        data.putInt("titleId", R.string.library_redownload_limit);
                        data.putInt("messageId", R.string.library_error_download_limit_over);

                        BaseDialogFragment f = new BaseDialogFragment();
                        f.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, data, null);
                        return;
                    case PREIN_FAILED:
                        // プレインストール書籍のセットアップに失敗した場合
                        Toast.makeText(getActivity(), R.string.download_error_prein,
                                Toast.LENGTH_SHORT).show();
                        return;
                    default:
                        break;
                }

                // ダウンロードの実行
                HBDownloadManager manager = new HBDownloadManager();
                int bookId = book.getBook().getBookId();

                BookAttribute attribute = (BookAttribute) NativeMethod4Common.instance.getBookAttribute(bookId, null);
                // Preinstalled books are reinstalled from local content instead of downloaded, and
                // their status is set to waiting.
                if (book.isPreinstalledBook()) {
                    // プレインストール書籍の場合の処理
                    PreinContentUtil preinUtil = new PreinContentUtil(null);
                    if (preinUtil.isPreinContents(bookId)) {
                        if (preinUtil.reinstallPreinContentsFile(bookId)) {
                            Toast.makeText(context, R.string.library_download_start_message,
                                    Toast.LENGTH_SHORT).show();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT);
                } else if (attribute != null && attribute.getDownloadUrlArray().length > 0) {
                    // Only the first URL is checked; one with the "db:" prefix needs a linked
                    // Dropbox account, and without one a relink dialog is shown and nothing
                    // starts.
                    if (attribute.getDownloadUrlArray()[0].startsWith("db:")) {
                        if (!Application.getApplication().isDropboxLogin()) {
                            //Dropboxアンリンクエラー
                            getLibraryActivity().showRelinkDropboxDialog(R.string.library_dropbox_error_unlinked);
                            return;
                        }
                    }

                    // The download manager receives every URL with the format and encryption flag
                    // of the book; a toast and a refresh follow only when it accepts the request.
                    if (manager.requestDownloadContent(
                            attribute.getDownloadUrlArray(),
                            bookId,
                            attribute.getFormat(),
                            attribute.isEncryptFlag(),
                            false)) {

                        Toast.makeText(context, R.string.library_download_start_message,
                                Toast.LENGTH_SHORT).show();
                        mAdapter.notifyDataSetChanged();

                    }
                    book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_WAIT);
                } else {
                    // Without a book attribute or download URL the user is told that no file
                    // exists.
                    Toast.makeText(context, R.string.library_download_unable_nofile,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected BookWrapper.DownloadableResult doInBackground(
                    Void... arg0) {
                return book.checkDownloadable();
            }

        }.executeParallel();
    }

    /**
     * 指定したBookWrapperを対象にダウンロードの中止を行います。
     *
     * @param book   BookWrapper
     * @param isStop 強制中止のフラグ / 中止処理後のステータス決定に使用
     */
    protected void cancelDownloadBook(BookWrapper book, boolean isStop, Context context) {
        // ダウンロードキャンセルの実行
        Application.getDownloader().cancel(book.getBook().getBookId());
        // A forced stop sets the stopped status quietly; a user cancel sets the cancelled status
        // and shows a toast. Both refresh the list.
        if (isStop) {
            // ダウンロードの強制中止
            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_STOP);
        } else {
            // ダウンロードのキャンセル
            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL);
            Toast.makeText(context, R.string.library_download_cancel_message,
                    Toast.LENGTH_SHORT).show();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 指定したBookWrapperを対象に、その書籍をプログレッシブダウンロードで読み込みます。
     *
     * @param book ブックラッパー
     */
    protected void openBookProgressive(BookWrapper book, Context context) {
        // Opens the viewer in progressive mode, which openBook allows before the download
        // completes.
        openBook(book, false, true, context);
    }

    /**
     * リストに登録済み書籍のダウンロード処理に使うリスナです。
     *
     * @param downItem  ダウンロードアイテム
     * @param book      ブックラッパー
     * @return ダウンロードリスナ
     */
    protected HttpDownloaderProxyListener createMainDownloadListener(
            final LibraryBookShelf.DownloadItem downItem, final BookWrapper book) {
        // Follows one book's download: it filters events by book id, updates the download status
        // and progress on the wrapper, and tracks the progressive threshold. It attaches itself to
        // the book and registers with the downloader before returning, and removes itself when a
        // status-1 finish arrives.
        HttpDownloaderProxyListener listener = new HttpDownloaderProxyListener() {

            public void startDownload(int status, final int bookId, long downloadFileSize, long allFileSize, String path) {
                // Only status 1 is handled; a new start resets isProgressive and begins threshold
                // tracking for progressive formats.
                if (status == 1) {
                    isProgressive = false;

                    mAdapter.notifyDataSetChanged();
                    if (book.getBook().getBookId() == bookId && book.isProgressiveEnabledFormat()) {

                        if (mProgressiveThresholdCalculator == null) {
                            mProgressiveThresholdCalculator = new ProgressiveDownloadThresholdCalculator();
                        }
                        mProgressiveThresholdCalculator.recordDownloadStartForBookId(bookId);


                    }
                }
            }
            public void downloading(int status, final int bookId, long downloadFileSize, long allFileSize, String path) {
                // Progress below 100 percent sets the running status and fraction. Example: 30 MB
                // of 100 MB gives 0.3.
                if (status == 1) {
                    // ダウンロード途中（100%未満）のとき
                    if ((mRecyclerView != null && book.getBook().getBookId() == bookId)
                            && allFileSize > 0
                            && ((float) downloadFileSize / (float) allFileSize) < 1f) {
                        book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_RUNNING);
                        book.setDownloadProgress(((float) downloadFileSize / (float) allFileSize));

                        if (book.isProgressiveEnabledFormat()) {
                            if (mProgressiveThresholdCalculator == null) {
                                mProgressiveThresholdCalculator = new ProgressiveDownloadThresholdCalculator();
                            }
                            // Tracking starts here too when no start event was recorded for the
                            // book, so the threshold can still be computed.
                            if (mProgressiveThresholdCalculator.getCachedThresholdForBookId(bookId) == null) {
                                mProgressiveThresholdCalculator.recordDownloadStartForBookId(bookId);
                            }
                            long threshold = mProgressiveThresholdCalculator.previewThresholdForBookId(bookId, downloadFileSize,
                                    allFileSize);
                            // Passing the threshold enables progressive reading. Example: with a
                            // threshold of 25 MB and 30 MB received, the book is marked and the
                            // list redraws once, guarded by isDownloading.
                            if (threshold > 0 && downloadFileSize >= threshold) {
                                book.setProgressiveThresholdOver(true);
                                isProgressive = true;
                                if (!isDownloading) {
                                    mAdapter.notifyDataSetChanged();
                                    isDownloading = true;
                                }
                            }
                        }

                    }
                }
            }
            public void finishDownload(int status, int bookId, long downloadFileSize,
                                       long allFileSize, String path) {
                // Tracking ends first; the book is completed only when the event is for it and the
                // full, non-zero size arrived, and stopped otherwise.
                if (status == 1) {
                    if (mProgressiveThresholdCalculator != null) {
                        mProgressiveThresholdCalculator.clearTrackingForBookId(bookId);
                    }
                    if (mRecyclerView != null && book.getBook().getBookId() == bookId
                            && downloadFileSize == allFileSize && downloadFileSize > 0) {
                        book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED);
                    } else {
                        book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_STOP);
                    }
                    isProgressive = false;
                    isDownloading = false;

                    mAdapter.notifyDataSetChanged();
                    // Detaching from the book and the downloader ends this listener after its
                    // finish event.
                    book.setDownloaderListener(null);
                    Application.getDownloader().removeDownloaderListener(this);
                }
            }

            public void errorDownload(int status, int bookId, long downloadFileSize,
                                      long allFileSize, int errorCode, String path) {
                if (status == 1 && mProgressiveThresholdCalculator != null) {
                    mProgressiveThresholdCalculator.clearTrackingForBookId(bookId);
                }
                // A response that came back as HTML shows a dedicated toast.
                if (errorCode == DownloadTask.HTTP_STATUS_GOTHTML) {
                    Toast.makeText(getActivity(), R.string.download_error_gotHTML,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        book.setDownloaderListener(listener);
        Application.getDownloader().addDownloaderListener(listener);
        return listener;
    }

    /**
     * Counts down the pending thumbnail regets: each status-2 finish or error for an id in
     * mBookIds removes it, and when the last one is gone setListAdapter reloads so the new
     * thumbnails appear. Example: with pending ids 5 and 9, a finish for 5 leaves 9, and an error
     * for 9 reloads.
     */
    protected HttpDownloaderProxyListener createSubDownloadListener() {
        HttpDownloaderProxyListener listener = new HttpDownloaderProxyListener() {

            @Override
            public void startDownload(int status, int bookId, long downloadFileSize, long allFileSize, String path) {
            }

            @Override
            public void downloading(int status, int bookId, long downloadFileSize, long allFileSize, String path) {
            }

            @Override
            public void finishDownload(int status, int bookId, long downloadFileSize, long allFileSize, String path) {
                if (status != 2) {
                    return;
                }

                // Nothing is pending, or no shelf books are loaded, so the event is ignored.
                if (mBookIds == null || mBookIds.isEmpty() || mRegisteredBookArray == null || mRegisteredBookArray.isEmpty()) {

                    return;
                }


                if (mBookIds.contains(bookId)) {

                    // Integer.valueOf makes this remove the id as an object; an int argument would
                    // remove by index.
                    mBookIds.remove(Integer.valueOf(bookId));

                    if (mBookIds.isEmpty()) {
                        setListAdapter();
                    }

                }
            }

            @Override
            public void errorDownload(int status, int bookId, long downloadFileSize, long allFileSize, int errorCode, String path) {
                if (status != 2) {
                    return;
                }

                if (mBookIds == null || mBookIds.isEmpty() || mRegisteredBookArray == null || mRegisteredBookArray.isEmpty()) {

                    return;
                }

                if (mBookIds.contains(bookId)) {

                    mBookIds.remove(Integer.valueOf(bookId));
                    // Errors also count as done, so a failed reget cannot keep the reload from
                    // happening.
                    if (mBookIds.isEmpty()) {
                        setListAdapter();
                    }
                }
            }
        };
        return listener;
    }

    /**
     * 指定したBookWrapperを対象に、閲覧リーダーを起動します。
     *
     * @param book       BookWrapper
     * @param fromFirst  最初から閲覧かどうかのフラグ
     * @param progressive プログレッシブダウンロードで読み込むかのフラグ
     */
    protected void openBook(BookWrapper book, boolean fromFirst, boolean progressive, Context context) {
        // Opens only downloaded books, or any book in progressive mode; the first file path from
        // the native viewer becomes the intent data, and with no path nothing starts.
        if (progressive || book.isDownloaded()) {
            Intent intent = new Intent(context, ViewerActivity.class);
            intent.putExtra("fromFirst", fromFirst);
            intent.putExtra("bookId", book.getBook().getBookId());
            intent.putExtra("progressive", progressive);

            String[] path = (String[]) NativeMethod4Viewer.instance.getFilePath(
                    book.getBook().getBookId(), false, null);

            if (path != null && path.length > 0) {
                // The auto-started viewer count is reset only when the viewer really opens.
                PropertyUtil.setAutoStartedViewerCount(0);
                File fEncFile = new File(path[0]);
                intent.setData(Uri.fromFile(fEncFile));

                context.startActivity(intent);
            }

        }
    }

    /**
     * Registers a store book on the shelf in the background, then gives the new book id to
     * matching rows and reloads the shelf fragment.
     */
    public void registToBookShelf(String itemId, String programId) {
        AsyncTaskCompat<String, Void, Integer> task = new AsyncTaskCompat<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... ids) {
                // Syncing is cancelled first and registration waits until it stops: up to 60
                // checks 500 ms apart, about 30 seconds, before continuing anyway.
                Application.getSyncService().cancel();
                // 同期処理の終了を待つ
                for (int i = 0; i < 60; i++) {
                    if (!Application.getApplication().isSyncExecuting()) {
                        break;
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                    }
                }
                return Application.getSyncService().registBookFromCloud(itemId, programId);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Rows are matched by item id; a detail duplicate is the same object, so it gets
                // the same id, and each match triggers a refresh.
                for (int i = 0; i < mBookArray.size(); i++) {
                    SeriesBook book = mBookArray.get(i);
                    if (book.getItemId() != null && book.getItemId().equals(itemId)) {
                        book.setBookId(result);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The main shelf reloads its database so the newly registered book appears there
                // too.
                reloadCurrentBookShelf();
            }
        };
        task.executeParallel(itemId);
    }
    private void reloadCurrentBookShelf() {
        Fragment fragment = getLibraryActivity().getSupportFragmentManager()
                .findFragmentById(R.id.library_main_frame);
        // Nothing is reloaded unless the main frame holds a LibraryBaseShelfFragment.
        if (fragment instanceof LibraryBaseShelfFragment) {
            ((LibraryBaseShelfFragment) fragment).reloadDatabase();
        }
    }

    /**
     * 指定したBookWrapperを対象に、見本の読み込みを行います。
     *
     * @param book BookWrapper
     */
    protected void openSample(BookWrapper book, Context context) {
        // The sample viewer is opened by the product id of the book.
        String programId = book.getBook().getProductId();
        Intent intent = new Intent(context,
                SampleActivity.class);
        intent.putExtra("programId", programId);
        context.startActivity(intent);

    }

    /**
     * Static so the FAB handler can read the series anchor without an instance reference.
     */
    public static int getBookId() {
        return mBookId;
    }

    /**
     * Searches the store for this series in the background and keeps results not already on the
     * shelf; onPostExecute merges them after the registered books and sorts them.
     */
    private class LoadBookInfoTask extends AsyncTaskCompat<Void, Program, Void> {

        private ArrayList<SeriesBook> mFoundBookArray;

        LoadBookInfoTask() {
            super(AsyncTaskCompat.ExecutorType.General);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            mFoundBookArray = new ArrayList<SeriesBook>();
            // Volume numbers and product ids of shelf books are collected first so each store
            // result can be checked against them.
            int size = mRegisteredBookArray.size();

            List<Integer> insideList = new ArrayList<>();
            List<String> programInsideList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                SeriesBook bookTemp = mRegisteredBookArray.get(i);
                insideList.add(bookTemp.getTitleNo());
                programInsideList.add((bookTemp.getProductId()));
            }

            // The fascicle setting is forced on for the search only and restored right after, so
            // the search sees fascicles without changing the stored setting.
            boolean bufferFascicle = PropertyUtil.visibleFascicle();
            PropertyUtil.setVisibleFascicle(true);
            BookService service = new BookService();
            // The query comes from mUrlParam, so setParam must have run before this task starts.
            PageProgram pageProgram = service.searchBooks(mUrlParam, 30, "", null);
            PropertyUtil.setVisibleFascicle(bufferFascicle);
            Program[] seriesSearchResult = pageProgram.getProgramArray();

            if (seriesSearchResult != null && seriesSearchResult.length > 0) {

                for (Program book : seriesSearchResult) {
                    // A book id of -1 marks the row as store-only, which onBindViewHolder and
                    // openStore use to choose their branch.
                    int setBookId = -1;
                    Author[] authorArray = book.getAuthorArray();
                    StringBuilder authorBuilder = new StringBuilder();
                    String authorName = "";
                    // Author names are joined with " > " after each name. Example: A and B give "A
                    // > B > "; no authors give an empty string.
                    if (authorArray != null && authorArray.length > 0) {
                        for (Author author : authorArray) {
                            authorBuilder.append(author.getName()).append(" > ");
                        }
                        authorName = authorBuilder.toString();
                    }
                    Item[] itemArray = book.getItemArray();
                    boolean getBoughtFlag = false;
                    boolean isPreorder = false;
                    long fileSize = 0;
                    String getItemId = null;
                    if (itemArray != null && itemArray.length > 0) {
                        // Each item overwrites the previous values, so the flags, id and size of
                        // the last item are used.
                        for (Item item : book.getItemArray()) {
                            getBoughtFlag = item.isBoughtFlag();
                            getItemId = item.getItemId();
                            isPreorder = item.isPreorderStatus();
                            fileSize = item.getFileSize();
                        }
                    }

                    // A positive id from the native library means the product is already on the
                    // device, and the result is treated as bought.
                    int id = NativeMethod4Common.instance.getBookIdByProductId(book.getProgramId(), null);
                    if (id > 0) {
                        getBoughtFlag = true;
                    }

                    Publisher publisher = book.getPublisher();
                    SeriesBook correct = new SeriesBook(setBookId, book.getTitle(), authorName,
                            publisher.getName(), book.getRating(), book.getThumbnailUrl(), book.getTitleNo(),
                            getBoughtFlag, getItemId, -1, false, book.getProgramId(),
                            false, fileSize, "item", isPreorder, 0L);
                    // Bought results are skipped when a shelf book has the same volume number, and
                    // any result with a shelf book's product id is skipped. Example: shelf volumes
                    // 1 and 2; a bought store volume 2 is dropped, an unbought volume 3 is kept.
                    if (getBoughtFlag) {
                        if (insideList.contains(correct.getTitleNo())) {
                            continue;
                        }
                    }

                    if (programInsideList.contains(correct.getProductId())) {
                        continue;
                    }
                    mFoundBookArray.add(correct);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The field is cleared only if no newer task has replaced this one.
            if (mLoadBookInfoTask == this) {
                mLoadBookInfoTask = null;
            }
            // Shelf books come first, then store results, and refreshBookView then sorts them into
            // one volume order.
            mUnregisteredBookArray = mFoundBookArray;
            mBookArray = new ArrayList<SeriesBook>();

            mBookArray.addAll(mRegisteredBookArray);
            mBookArray.addAll(mUnregisteredBookArray);
            refreshBookView();
        }

    }

}
