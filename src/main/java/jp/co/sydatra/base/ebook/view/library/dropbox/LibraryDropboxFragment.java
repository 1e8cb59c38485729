/*
 * Shows a Dropbox folder as a paged list and turns a tapped file into a library book that can be
 * opened, downloaded or registered. A listing starts in onActivityCreated, a folder tap, a
 * breadcrumb request or a data-changed event, and always goes through updateImport, whose callback
 * appends each page to mTotalResult and posts the current path and depth for the breadcrumbs.
 * Later pages are fetched from the scroll listener through isAutoScroll, using the cursor kept
 * from the previous page. The paging state (cursor, loading flag, auto-scroll counter) is shared
 * by these paths, so initParam must run before a folder change so that the next request starts a
 * fresh list. A file tap looks up the book attribute by file name and then branches to a confirm
 * dialog that opens, cancels, downloads or links the book, or it registers a new book and
 * downloads it.
 */
package jp.co.sydatra.base.ebook.view.library.dropbox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.dropbox.DropboxClient;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Genre;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Publisher;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.BreadCrumbsFragment;
import jp.co.sydatra.base.ebook.view.HorizontalFlipAnimation;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseActivity;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;

import org.greenrobot.eventbus.Subscribe;

public class LibraryDropboxFragment extends Fragment {

    /**
     * Each page that adds entries raises mAutoScrollPosition by this amount. A nonzero value means
     * at least one page has loaded.
     */
    private static final int DEFAULT_OFFSET = 100;
    /**
     * Reset to 0 by initParam and only ever compared against 0 in isAutoScroll; after two pages
     * that added entries it is 200.
     */
    private long mAutoScrollPosition;

    /**
     * Progress dialog opened by each updateImport call; the list callback dismisses it and sets it
     * to null while the activity is still alive.
     */
    private ProgressDialogFragment mProgress = null;
    /**
     * Dropbox path being listed; a fresh fragment starts at "" and the value is kept across
     * recreation under CURRENT_DIRECTORY.
     */
    private String mImportDirectory;
    /**
     * Null means the next updateImport is the first page of a folder, so it starts a new list and
     * builds a new adapter; otherwise it holds the cursor from the last page and is passed back to
     * fetch the continuation.
     */
    private String mCurrentCursor = null;
    private static final String CURRENT_DIRECTORY = "directory";
    /**
     * The same list instance is handed to the adapter, so entries appended in setTotalList become
     * visible once the adapter is notified.
     */
    private ArrayList<Metadata> mTotalResult;

    private RecyclerView mRecyclerView;
    private DisplayAdapter displayAdapter;

    /**
     * Set by the scroll listener before a page request and cleared by initParam or by a page that
     * adds entries; it keeps repeated onScrolled calls from sending duplicate requests.
     */
    private boolean isLoading;

    /**
     * Posting this on the Bus makes an attached fragment call updateImport again.
     */
    public static final class DropBoxDataChangedEvent {
    }

    /**
     * The breadcrumb position index picks how many leading segments of path are kept as the new
     * directory.
     */
    public static final class ChangeDirectoryRequest {
        public final int index;
        public final String path;

        /**
         * コンストラクタ.
         */
        public ChangeDirectoryRequest(int index, String path) {
            this.index = index;
            this.path = path;
        }
    }

    /**
     * A null bundle is replaced with an empty one because onActivityCreated writes the title into
     * the arguments and onCreateAnimation reads them.
     */
    public static LibraryDropboxFragment newInstance(Bundle args) {
        LibraryDropboxFragment fragment = new LibraryDropboxFragment();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_dropbox, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets the paging state, so the first updateImport below starts from the first page.
        initParam();
        mRecyclerView = getView().findViewById(R.id.dropbox_recycler_view);

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Requests the next page once the visible range reaches the end of the loaded entries.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Child count is taken as the visible count, so a first position of 40 with 12
                // attached children gives 52, which triggers a load when exactly 52 entries are
                // loaded.
                int visibleItemCount = mRecyclerView.getChildCount();
                int lastVisibleItem = firstVisibleItemPosition + visibleItemCount;

                if (isAutoScroll(lastVisibleItem)) {
                    // Set before the request starts, so scroll events that arrive while the page
                    // is loading are ignored by isAutoScroll.
                    isLoading = true;
                    updateImport();
                }
            }
        });

        // Stores the Dropbox menu title in the arguments, where other code can read it.
        getArguments().putString("title", getString(R.string.library_menu_cloud_dropbox));
        Bus.getInstance().post(
                new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_DROPBOX, true));

        // Only the directory is restored; the cursor and loaded entries are not saved, so a
        // recreated fragment reloads the folder from its first page.
        if (savedInstanceState != null) {
            mImportDirectory = savedInstanceState.getString(CURRENT_DIRECTORY);
        } else {
            mImportDirectory = "";
        }

        updateImport();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The directory is the only state saved; the list is rebuilt from Dropbox on recreation.
        outState.putString(CURRENT_DIRECTORY, mImportDirectory);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Bus events such as directory and data-change requests reach this fragment only between
        // attach and detach.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);
    }

    @Subscribe
    public void onChangeDirectoryRequest(ChangeDirectoryRequest request) {
        // Rebuilds the directory from the first index+1 segments; "/books/novels/sf" splits to "",
        // "books", "novels", "sf", so index 2 gives "/books/novels" and index 0 gives "" (the
        // root).
        String oldPath = request.path;
        // Clears the cursor so the new directory is listed from its first page into a new list.
        initParam();

        // With a null path the paging state is still reset, but nothing is reloaded.
        if (oldPath != null) {
            String path[] = oldPath.split(File.separator);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= request.index; i++) {
                if (i != 0) {
                    sb.append(File.separator);
                }
                sb.append(path[i]);
            }
            mImportDirectory = sb.toString();
            updateImport();
        }
    }

    private void updateImport() {

        // A non-cancelable progress dialog is shown for every request, including requests for
        // later pages.
        mProgress = ProgressDialogFragment.newInstance(null, getString(R.string.processing));
        mProgress.setCancelable(false);
        mProgress.show(getFragmentManager(), "dropbox");

        // Only the first page of a folder replaces the list; continuation pages append to the
        // existing one.
        if (mCurrentCursor == null) {
            mTotalResult = new ArrayList<>();
        }

        DropboxClient.getListFolder(mImportDirectory, mCurrentCursor, new DropboxClient.MetadataCallback() {
            @Override
            public void onDataLoaded(ListFolderResult result) {

                // If the activity is gone or the result has no entries, nothing in the fragment is
                // updated by this callback.
                if (getActivity() != null && !getActivity().isFinishing() && result.getEntries() != null) {
                    if (mProgress != null) {
                        mProgress.dismiss();
                        mProgress = null;
                    }

                    // A new adapter is built only for a first page; later pages reuse it. A folder
                    // tap resets paging and lists that folder, and a file tap starts the download
                    // flow only when the clicked view is enabled.
                    if (mCurrentCursor == null) {
                        displayAdapter = new DisplayAdapter(getActivity(), mTotalResult) {
                            @Override
                            void onItemClick(View view, int index, final Metadata item) {
                                if (item instanceof FolderMetadata) {
                                    initParam();
                                    mImportDirectory = item.getPathDisplay();
                                    updateImport();
                                } else if (view.isEnabled()) {
                                    startDownloadSequence(item);
                                }
                            }
                        };
                        mRecyclerView.setAdapter(displayAdapter);
                    }
                    // The cursor is saved before the entries are appended, so the next
                    // scroll-triggered request continues from this page.
                    mCurrentCursor = result.getCursor();
                    setTotalList(result.getEntries());

                    // Split with limit 0 drops trailing empty strings: "/books/novels" gives "",
                    // "books", "novels", so the depth is 3, while the root "" gives a depth of 1.
                    int depth = mImportDirectory.split(File.separator, 0).length;
                    Bus.getInstance().post(new BreadCrumbsFragment.DirectoryChangedEvent(mImportDirectory, depth));

                }
            }

            @Override
            public void onError(Exception e) {

                // A failure while logged out asks the user to link; a failure while logged in
                // first unlinks and then asks the user to re-authorize.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mProgress.dismiss();
                    mProgress = null;

                    if (Application.getApplication().isDropboxLogin() == false) {
                        showRelinkDropboxDialog(R.string.library_dropbox_error_unlinked);
                    } else {
                        Application.getApplication().unlinkFromDropbox();
                        showRelinkDropboxDialog(R.string.library_dropbox_error_authorization);
                    }
                }
            }
        });
    }

    private void showRelinkDropboxDialog(int messageId) {
        // Assumes the host activity is a LibraryActivity. "Yes" starts linking, records the link
        // flag and leaves this screen through a back press, and "No" only closes the dialog.
        final LibraryActivity libraryActivity = ((LibraryActivity) getActivity());

        AlertDialog alertDialog = new AlertDialog.Builder(libraryActivity)
                .setTitle(getString(R.string.app_name))
                .setMessage(messageId)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Application.getApplication().linkWithDropbox(libraryActivity);
                        libraryActivity.setDropboxLink(true);
                        ((LibraryActivity) getActivity()).onBackPressed();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * A null or empty page changes nothing, so isLoading stays as it was and the auto-scroll
     * counter does not advance. With 30 entries loaded, a page of 20 notifies the inserted range
     * 30 to 49.
     */
    private void setTotalList(List<Metadata> result) {
        if (result != null && result.size() != 0) {
            int last = mTotalResult.size();
            mTotalResult.addAll(result);
            displayAdapter.notifyItemRangeInserted(last, result.size());
            displayAdapter.notifyItemRangeChanged(last, result.size());

            isLoading = false;
            mAutoScrollPosition += DEFAULT_OFFSET;
        }
    }

    // ****************************************************************************************************************
    // Book Download実行系
    // ****************************************************************************************************************

    private void startDownloadSequence(final Metadata item) {

        processBookAttribute(item);
    }

    private void processBookAttribute(final Metadata item) {

        // The lookup uses only the file name, not the path. A non-empty first download URL means
        // the book is known, so its status decides the dialog. A positive book id without a URL
        // asks whether to link this file to that book, and any other result registers the file as
        // a new book.
        NativeMethod4Common.instance.getBookAttributeByFileName(
                item.getName(), new DatabaseMethodCallback<Object>() {
                    @Override
                    public void onMethodDone(Object result, EventObject event) {

                        if (result instanceof BookAttribute) {
                            BookAttribute bookAttribute = (BookAttribute) result;

                            String urlArray[] = bookAttribute.getDownloadUrlArray();
                            if (urlArray != null && urlArray.length > 0 && urlArray[0].length() > 0) {
                                processFileStatus(bookAttribute);

                            } else if (bookAttribute.getBookId() > 0) {
                                showConfirmLinkDialog(bookAttribute.getBookId(), item.getPathDisplay());

                            } else {
                                downloadWithLink(item.getPathDisplay());
                            }
                        } else {
                            downloadWithLink(item.getPathDisplay());
                        }
                    }
                });
    }

    private void processFileStatus(final BookAttribute bookAttribute) {
        // Book information is read with a null callback and used as the direct return value. A
        // completed download offers to open the book, a running one offers to cancel it, and any
        // other status offers to download it.
        Book book = (Book) NativeMethod4Library.instance.getBookInformation(
                bookAttribute.getBookId(), null);
        final BookWrapper bookWrapper = new BookWrapper(book);

        switch (bookWrapper.getDownloadStatus()) {
            case DL_STATUS_COMPLETED:
                showConfirmOpenBookDialog(bookWrapper);
                break;

            case DL_STATUS_RUNNING:
                showDownloadingDialog(bookWrapper);
                break;

            default:
                showConfirmDownloadDialog(bookWrapper, bookAttribute);
                break;
        }
    }

    // Dialog
    private void showConfirmLinkDialog(final int bookId, final String path) {

        // Confirming only stores this Dropbox path as the book's download URL and starts no
        // download; cancelling does nothing.
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.app_fullname);
        args.putInt("messageId", R.string.library_dropbox_link_confirm_text);

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment fragment, int which) {
                updateBookAttribute(bookId, path);
            }

            @Override
            public void onCancelDialog(BaseDialogFragment fragment) {

            }
        });
    }

    private void showConfirmOpenBookDialog(final BookWrapper bookWrapper) {

        // Confirming opens the book with loadBackedUpState set to false; cancelling does nothing.
        Bundle args = new Bundle();
        args.putString("title", bookWrapper.getBook().getTitle());
        args.putInt("messageId", R.string.library_dropbox_open_confirm_text);

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment fragment, int which) {
                openBook(bookWrapper, false);
            }

            @Override
            public void onCancelDialog(BaseDialogFragment fragment) {

            }
        });
    }

    private void showConfirmDownloadDialog(final BookWrapper bookWrapper, final BookAttribute bookAttribute) {

        // Confirming downloads using the existing attribute's URLs and the wrapper's book id.
        Bundle args = new Bundle();
        args.putString("title", bookWrapper.getBook().getTitle());
        args.putInt("messageId", R.string.library_dropbox_download_confirm_text);

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment fragment, int which) {
                downloadBook(bookWrapper.getBook().getBookId(), bookAttribute);
            }

            @Override
            public void onCancelDialog(BaseDialogFragment fragment) {

            }
        });
    }

    private void showDownloadingDialog(final BookWrapper bookWrapper) {

        // Confirming cancels the running download for this book.
        Bundle args = new Bundle();
        args.putString("title", bookWrapper.getBook().getTitle());
        args.putString("message", "ダウンロード中です。中止しますか？");

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment fragment, int which) {
                cancelDownloadBook(bookWrapper);
            }

            @Override
            public void onCancelDialog(BaseDialogFragment fragment) {

            }
        });
    }

    private void showMessageDialog(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
    }

    private void updateBookAttribute(final int bookId, final String path) {

        // The stored URL is the path with a "db:" prefix, for example "db:/books/a.epub", the same
        // form downloadWithLink builds.
        NativeMethod4Library.instance.updateDownloadUrl(bookId, String.format("db:%s", path), true, null);

    }

    private void downloadWithLink(final String path) {

        // The file name is the text after the last "/": "/books/a.epub" gives "a.epub", and a path
        // without "/" gives -1 + 1 = 0, which keeps the whole path.
        int pos = path.lastIndexOf("/");
        String fileName = path.substring(pos + 1);

        final ProgressDialogFragment progress = ProgressDialogFragment.newInstance(
                fileName, "書籍の登録中です");
        progress.setCancelable(false);
        progress.show(getActivity().getSupportFragmentManager(), "progress");

        // The program is registered with the file name as its title and empty strings for the
        // other text fields; the purchase date is in seconds since the epoch.
        final ProgramDetail pd = new ProgramDetail();

        pd.setProgramId("");
        pd.setTitle(fileName);
        pd.setTitleKana("");
        pd.setPubDateString("");
        pd.setDescription("");
        pd.setPurchaseDate(System.currentTimeMillis() / 1000);

        pd.setAuthorString("");
        Author author = new Author();
        author.setName("");
        author.setNameKana("");
        pd.setAuthorArray(new Author[]{author});

        Genre genre = new Genre();
        genre.setName("");
        genre.setGenreCode("");
        genre.setNameKana("");
        pd.setGenre(genre);

        pd.setPublisherString("");
        Publisher publisher = new Publisher();
        publisher.setName("");
        publisher.setNameKana("");
        pd.setPublisher(publisher);

        ItemDetail itemDetail = new ItemDetail();
        itemDetail.setItemId("");
        // Marked as the user's own item with the store item type from MetaDef.
        itemDetail.setPurchaseDeviceType(MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN.getValue());
        itemDetail.setItemType(MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue());

        // The local copy goes into the contents directory under the same file name as on Dropbox.
        String filePath = new File(DirectoryUtil.getContentsDir(), fileName).toString();

        FileInformation fileInformation = new FileInformation();
        fileInformation.setPath(filePath);
        fileInformation.setFileSize(0L);
        // The same "db:" URL array is used for the file information and for the attribute passed
        // on to downloadBook.
        String urlArray[] = {String.format("db:%s", path)};
        fileInformation.setUrlArray(urlArray);

        final BookAttribute bookAttribute = new BookAttribute();
        bookAttribute.setPath(filePath);
        bookAttribute.setEncryptFlag(false);
        bookAttribute.setDownloadUrlArray(urlArray);

        itemDetail.setFileArray(new FileInformation[]{fileInformation});
        pd.setItemDetailArray(new ItemDetail[]{itemDetail});
        pd.setThumbnailPath("");

        // After registration the progress dialog is closed and a download starts with the returned
        // book id.
        NativeMethod4Common.instance.registProgramAndGetBookId(pd,
                new DatabaseMethodCallback<Integer>() {
                    @Override
                    public void onMethodDone(Integer returnValue, EventObject event) {
                        progress.getDialog().dismiss();
                        downloadBook(returnValue, bookAttribute);
                    }
                });
    }

    private void openBook(final BookWrapper bookWrapper, final boolean loadBackedUpState) {
        // Does nothing unless the book is downloaded, and starts the viewer only if at least one
        // file path is found; the first path becomes the intent data.
        if (bookWrapper.isDownloaded() == false) return;

        Intent intent = new Intent(getActivity().getApplicationContext(), ViewerActivity.class);
        // The loadBackedUpState argument is passed to the viewer as the "fromFirst" extra.
        intent.putExtra("fromFirst", loadBackedUpState);
        intent.putExtra("bookId", bookWrapper.getBook().getBookId());

        String paths[] = (String[]) NativeMethod4Viewer.instance.getFilePath(
                bookWrapper.getBook().getBookId(), false, null);
        if (paths != null && paths.length > 0) {
            File file = new File(paths[0]);
            intent.setData(Uri.fromFile(file));
            startActivity(intent);
        }
    }

    private void downloadBook(final int bookId, BookAttribute bookAttribute) {
        // A new download manager is created for each call. The "start" toast appears only if it
        // accepts the request, and a null attribute or empty URL array shows the "no file" toast.
        HBDownloadManager hbDownloadManager = new HBDownloadManager();
        if (bookAttribute != null && bookAttribute.getDownloadUrlArray().length > 0) {
            LogUtil.D(getClass(), "downloadBook: urls:" +
                    Arrays.toString(bookAttribute.getDownloadUrlArray()));
            LogUtil.D(getClass(), "downloadBook: url:%s path:%s",
                    new Object[]{bookAttribute.getDownloadUrlArray()[0], bookAttribute.getPath()});

            // All URLs, the format and the encryption flag of the attribute are passed with the
            // book id.
            if (hbDownloadManager.requestDownloadContent(
                    bookAttribute.getDownloadUrlArray(), bookId, bookAttribute.getFormat(),
                    bookAttribute.isEncryptFlag(), false)) {
                Toast.makeText(getActivity(), R.string.library_download_start_message,
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), R.string.library_download_unable_nofile,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelDownloadBook(final BookWrapper bookWrapper) {

        // Cancels the download in the shared downloader and marks this wrapper as cancelled.
        Application.getDownloader().cancel(bookWrapper.getBook().getBookId());
        bookWrapper.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_CANCEL);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A "toSelector" argument gives a 500 ms slide to the bottom; otherwise open and close
        // transitions flip horizontally, and other transitions use the default.
        Boolean toSelector = getArguments().getBoolean("toSelector", false);
        if (toSelector) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_bottom);
            animation.setDuration(500L);
            return animation;

        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                || transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return new HorizontalFlipAnimation(enter);

        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Subscribe
    public void OnDropBoxDataChangedEvent(DropBoxDataChangedEvent event) {
        // The cursor is not reset here, so after a first page has loaded this fetches the
        // continuation rather than reloading the folder.
        updateImport();
    }

    /**
     * Called before each new folder listing; mTotalResult is replaced on the next updateImport
     * because the cursor is now null.
     */
    private void initParam() {
        mCurrentCursor = null;
        isLoading = false;
        mAutoScrollPosition = 0;
    }

    /**
     * Auto-loading needs three things: at least one page has loaded, no request is in flight, and
     * the computed list end has reached the number of loaded entries.
     */
    private boolean isAutoScroll(int lastVisibleItem) {
        if (mAutoScrollPosition == 0) {
            return false;
        }

        if (isLoading) {
            return false;
        }

        // With 100 entries loaded, a lastVisibleItem of 100 or more triggers a load and 99 does
        // not.
        if (lastVisibleItem >= mTotalResult.size()) {
            return true;
        } else {
            return false;
        }
    }
}
