package jp.co.sydatra.base.ebook.view.library;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;

public abstract class LibraryBaseShelfFragment extends Fragment {

    public static String mMessageBlack = "messageBlack";
    public static String mMessageRed = "messageRed";
    private static boolean mIsSyncBookShelfLater;
    protected BookShelfWrapper mBookShelf = null;
    public static int mPreorderFlag;
    private static int mOwnFlag;
    protected EditCallback mEditCallback = null;
    public interface SelectedBookShelfAndShelfCallback {
        public void onSelectedBookShelfAndShelf(BookShelfWrapper mBookShelf, int which, String shelfName);
    }
    private AlertDialog selectBookShelfDialog;
    private AlertDialog selectShelfDialog;
    public static final class LibraryBookDeleteEvent {
    }

    /**
     * Entry point for deleting the selected books. It picks a dialog from the selection: file-only
     * deletion, purchased books, local books only, or a set that includes reserved books. It also
     * resets and refills the static counters mPreorderFlag and mOwnFlag on every call.
     */
    public void showDeleteBooksDialog(final boolean isDeleteFileOnly) {
        final List<BookWrapper> selectedBooks = mBookShelf.getSelectedBooks();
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

        // The selection lists above were read before this loop clears any flags, so they still
        // hold the local books taken out here. selectedBooks.size() is read on every pass, so the
        // count stays that of the original selection.
        for (int i = 0; i < selectedBooks.size(); i++) {
            BookWrapper target = selectedBooks.get(i);

            // ファイルのみ削除ではローカルブックを選択から外す
            if (isDeleteFileOnly && target.isOwnBook() && !target.isDropboxBook()) {
                target.selected = false;
                localOnlyBooks.add(target);
                mOwnFlag++;
                localOnlyBooksTitle.add(target.getBook().getTitle());
            }
            // This counts reserved books across the whole selection, local books included. One
            // reserved book is enough to send the later branches to the red preorder dialog.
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
                dialog.show(getFragmentManager(), 1000, args, null);
                endEditMode();
                return;
            }

            // ファイルのみ削除
            showDeleteOnlyFileBooksDialog(localOnlyBooksTitle, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int which) {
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
                    // Cancelling puts back the selection cleared in the loop above. The list is
                    // then emptied, so a second cancel restores nothing.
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
                    // The callback and the delete event below run even when this delete returns
                    // false. Edit mode is left as it is here.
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
        // Every button first cancels the downloads of the purchased books. The positive button
        // removes them with false, then removes the selected local books too. Any other button
        // removes them with true, the same flag the file-only path uses.
        return new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                boolean isLocalOnlyDelete = false;
                for(BookWrapper book:selectedDroppedBooks) {
                    cancelDownloadBook(book,true);
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (mBookShelf.deleteSelectedPurchasedBooks(false)) {
                        getLibraryActivity().bookDeleteState(true);
                        // ローカルだけの選択があった場合は一緒に削除
                        if (selectedOwnBooks.size() > 0) {
                            // isLocalOnlyDelete turns true only after a purchased delete and a
                            // local delete both succeed. Only then is the listener told about the
                            // whole selection instead of just the purchased books.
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
     * While a book or shelf edit mode is active, the sync is deferred by setting the static
     * mIsSyncBookShelfLater, because the flag is shared by every instance. Otherwise the shelf
     * syncs at once. The result toast is shown in both cases.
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
        dialog.show(getFragmentManager(), 2, args, listener);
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
        dialog.show(getFragmentManager(), 1001, args, listener);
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
        dialog.show(getFragmentManager(), 1001, args, listener);
    }

    //予約書籍を含む削除確認ダイアログを表示
    protected void showDeletePreorderBooksDialogRed(final List<BookWrapper> selected, final BaseDialogFragment.DialogListener listener) {
        // The counter is cleared again here because this dialog can be called directly as well as
        // from showDeleteBooksDialog.
        mPreorderFlag = 0;
        StringBuffer messageFull = new
                StringBuffer(getString(R.string.library_preorder_dialog_delete_maessage2));
        StringBuffer messageFull1 = new StringBuffer("");
        messageFull.append("\n\n");

        // Reserved books get a bracketed reservation label before their title in the black
        // message. The warning text goes under the separate red key.
        for (BookWrapper target : selected) {
            if (target.getBook().isReservationFlag()) {
                messageFull.append(getString(R.string.brackets_string_2,
                        getString(R.string.reservation)));
            }
            messageFull.append(target.getBook().getTitle());
            // 選択された書籍の題名を表示
            messageFull.append("\n");
        }
        messageFull1.append(getResources().getString(
                R.string.library_preorder_dialog_delete_maessage1));

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_book_discard);
        // mMessageBlack and mMessageRed are the values of the bundle keys. If either string is
        // reassigned, it must still match what the dialog reads.
        args.putString(mMessageBlack, messageFull.toString());
        args.putString(mMessageRed, messageFull1.toString());


        LibraryDialogFragment dialog = new LibraryDialogFragment();
        dialog.show(getFragmentManager(), 11, args, listener);
    }

    /**
     * With a null listener, this method uses a default that validates the name and registers the
     * shelf at index 0. If the name is invalid, a toast is shown and the same dialog is reopened.
     */
    public void showRegistShelfDialog(BaseDialogFragment.DialogListener listener) {
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_add_shelf);
        args.putInt("messageId", R.string.library_shelfname_message);
        args.putInt("textId", R.string.library_new_title_shelf);
        args.putInt("hintId", R.string.library_shelfname_message);
        // The 32 limit matches the truncation in showSelectBookShelfAndShelfDialog.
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
        dialog.show(getFragmentManager(), 1003, args, listener);
    }

    /**
     * Runs a chain of three dialogs: a name entry, a bookshelf list, then a shelf list. Each list
     * dialog opens on top of the previous one and is kept in a field so dismissDialogs can close
     * the chain.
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
        // Titles over 32 characters become 31 characters plus an ellipsis, 32 in total, to fit
        // maxLength. A 40-character title gives 31 + "…" = 32. A title of exactly 32 is kept
        // whole.
        args.putString("text", bookTitle.length() > 32 ? bookTitle.substring(0, 31) + "\u2026" : bookTitle);
        args.putInt("hint", R.string.library_shelfname_message);
        args.putInt("maxLength", 32);

        BaseDialogFragment.DialogListener listener = new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                EditText editText = (EditText) dialog.getDialog().findViewById(R.id.dialog_edittext);
                final String name = editText.getText().toString();

                // An empty name shows a toast and reopens the dialog. Whitespace-only input passes
                // this check.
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
                    // The left padding is 30 dp converted to pixels. The top padding of 20 is raw
                    // pixels.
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
                            // This compares the chosen bookshelf with the current one and passes
                            // the result to requestGetShelves.
                            boolean isMoveBookShelf = mBookShelf.getBookShelfId() != bookShelf.getBookShelfId();

                            //本棚の中身を表示、
                            bookShelf.requestGetShelves(new DatabaseMethodCallback<Object>() {
                                public void onMethodDone(Object results, EventObject event) {
                                    List<String> shelfNames = new ArrayList<String>();
                                    for (ShelfWrapper shelf : bookShelf.getNotSelectedShelves()) {
                                        shelfNames.add(getString(R.string.library_edit_shelf_move_format, shelf.getShelf().getName()));
                                    }
                                    // A last entry is added after the listed shelves. A "which"
                                    // equal to the number of listed shelves means this entry.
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
        confirmDialog.show(getFragmentManager(), 1003, args, listener);
    }
    protected LibraryBaseActivity getLibraryActivity() {
        return (LibraryBaseActivity) getActivity();
    }

    /**
     * Opens a downloaded book at once. Otherwise it shows an error dialog when there is no
     * network, or when the book has no download URL and is not preinstalled. If neither applies,
     * it downloads the book.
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
                dialog.show(getFragmentManager(), 1000, args, null);
            } else if(!hasDownloadUrl(wrapper) && !wrapper.isPreinstalledBook()) {
                Bundle args = new Bundle();
                args.putInt("titleId", R.string.library_download_start);
                args.putInt("messageId", R.string.library_download_unable_nofile);
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.show(getFragmentManager(), 1000, args, null);
            } else {
                // The listener is added before the download starts, so it can receive that
                // download's events.
                Application.getDownloader().addDownloaderListener(listener);
                downloadBook(wrapper);
            }
        }
    }

    /**
     * Unlike requestOpenBook, this checks only the network before downloading. It does not look
     * for a download URL.
     */
    protected void requestDownloadBook(BookWrapper wrapper, HttpDownloaderProxy.HttpDownloaderProxyListener listener) {
        if (!NetworkUtil.isNetworkConnected()) {
            Bundle args = new Bundle();
            args.putInt("titleId", R.string.library_download_start);
            args.putInt("messageId", R.string.error_network);
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.show(getFragmentManager(), 1000, args, null);
        } else {
            Application.getDownloader().addDownloaderListener(listener);
            downloadBook(wrapper);
        }
    }

    protected void openBookProgressive(BookWrapper wrapper) {
        openBook(wrapper, false, true);
    }


}
