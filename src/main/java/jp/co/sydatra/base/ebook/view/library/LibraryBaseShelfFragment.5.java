package jp.co.sydatra.base.ebook.view.library;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BmsBookshelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BmsShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;

/**
 * Base fragment for library shelves that holds the dialogs for moving or organizing selected
 * books. The bookshelf picker is shown first, then the shelf picker on top of it.
 */
public abstract class LibraryBaseShelfFragment extends Fragment {

    /**
     * Static, so it is shared by every shelf fragment. It is set when a move finishes while an
     * edit mode is active, so the bookshelf sync can run later instead of at once.
     */
    private static boolean mIsSyncBookShelfLater;
    protected BookShelfWrapper mBookShelf = null;
    private AlertDialog selectBookShelfDialog;
    private AlertDialog selectShelfDialog;
    private AlertDialog authorMoveMenuDialog;
    /**
     * One row in the bookshelf or shelf picker: a display title plus the bookshelf or shelf id
     * that a click acts on.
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
        // The author menu needs exactly one selected book, because the click handler reads only
        // the first selected book.
        if (mBookShelf == null || mBookShelf.getSelectedBookCount() != 1) {
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
            return;
        }

        // Rows are matched to actions by index into menuIds, so stringList must be built from
        // menuIds in the same order.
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
        // The left padding is converted from 30dp, but the top value of 20 is raw pixels.
        listView.setPadding(DisplayUtil.getPixelIntForDP(30.0F), 20, 0, 0);
        authorMoveMenuDialog = showSelectBookMoveDialog(R.string.library_edit_book_move_author, listView,
                selectOrganizeBookShelfDialog);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Close the open item detail first
                closeItemDetail();

                // The selection is checked again on click because it can change while the dialog
                // is open.
                if (mBookShelf == null || mBookShelf.getSelectedBookCount() != 1) {
                    Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
                    return;
                }

                Book book = mBookShelf.getSelectedBooks().get(0).getBook();
                int bookId = book.getBookId();
                int idResId = menuIds.get(position);
                if (idResId == R.string.library_edit_book_add_shelf) {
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
     * Edit menu for a single selected book. The cover/spine entry is added only on editable
     * biaxial shelves, so a row's position does not fix its action.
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
        baseDialogFragment.show(getFragmentManager(), 1004, bundle, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(final BaseDialogFragment dialog, int which) {
                // Close the open item detail first
                closeItemDetail();

                // which indexes menuIds, and the action is chosen by resource id rather than by
                // position. This keeps the handlers correct whether or not the cover/spine row is
                // present.
                int idResId = menuIds.get(which);
                if (idResId == R.string.library_edit_book_profile) {
                    return;
                } else if (idResId == R.string.library_edit_book_cover_spine_mode) {
                    if (!isBiaxial) {
                        return;
                    }

                    // The new mode is the inverse of the first selected book's current mode, and
                    // all selected books get that one mode.
                    boolean isSpine = !mBookShelf.getSelectedBooks().get(0).isSpine();
                    setSelectedBooksDisplayMode(isSpine);
                    mBookShelf.clearSelection();
                } else if (idResId == R.string.library_edit_book_collect) {
                    createShelfFromSelectedBooks();
                } else if (idResId == R.string.library_edit_book_redownload_thumbnail) {
                    // Without a network, an error dialog is shown instead and nothing is
                    // downloaded.
                    if (!NetworkUtil.isNetworkConnected()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("titleId", R.string.library_edit_book_redownload_thumbnail);
                        bundle.putInt("messageId", R.string.error_network);
                        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
                        baseDialogFragment.show(getFragmentManager(), 1000, bundle, null);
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
                // Cancelling the menu also drops the selection.
                mBookShelf.clearSelection();
            }
        });
    }

    /**
     * Two-step move. First a bookshelf is picked, then a shelf inside it, then the books are
     * placed there. With isBook, the current selection is moved. Otherwise the books come from
     * authorName, or from the series of bookId when authorName is null.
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
        // While the library is locked, locked bookshelves are left out of the picker.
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
            // The title id comes from the first book, and the flag is cleared if any other book
            // differs. For example, ids A, A, B give false, so only the plain bookshelf list is
            // shown.
            for (BookWrapper book : mBookShelf.getSelectedBooks()) {
                if (bookTitleId == null) {
                    bookTitleId = NativeMethod4Common.instance.getTitleId(book.getBook().getBookId(), null);
                }
                bookIds.add(book.getBook().getBookId());
                if (!bookTitleId.equals(NativeMethod4Common.instance.getTitleId(book.getBook().getBookId(), null))) {
                    isBookTitleIdFlag = false;
                }
            }

            // 2冊以上で選択してtitleIdがnullか空文字ならisBookTitleIdFlag=falseとする
            if (bookIds.size() >= 2 && (bookTitleId == null || bookTitleId.equals(""))) {
                isBookTitleIdFlag = false;
            }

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
            // The BMS lookup uses bookId, not the collected bookIds.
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
        // The bookshelf ids of the current selection go to the adapter, even when the books being
        // moved come from an author or a series.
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

        // These final copies let the click listeners read values that were reassigned above.
        final boolean finalIsBookTitleIdFlag = isBookTitleIdFlag;
        final boolean finalIsIncludeBookAuthorEmpty = isIncludeBookAuthorEmpty;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TitleCarton selectBookShelfCarton = (TitleCarton) parent.getAdapter().getItem(position);
                // A row with a negative id opens no shelf picker.
                if (selectBookShelfCarton.getId() < 0) {
                    return;
                }

                List<TitleCarton> tmpCarton;
                List<BmsShelf> bmsShelfList;
                final Shelf[] shelfArray = (Shelf[]) db.getShelfArray(selectBookShelfCarton.getId(), 0, 0, false, null);
                // This uses the same rule as the bookshelf step. Matching title ids add series and
                // author shelves; otherwise only the bookshelf's plain shelves are listed.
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

                // The second level passes shelf ids, not bookshelf ids, to the adapter.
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
                // The shelf dialog is stacked on the bookshelf dialog so that both can be
                // dismissed together.
                selectShelfDialog = showSelectBookMoveDialog(titleResId, customListView, selectBookShelfDialog);

                customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final TitleCarton selectShelfCarton = (TitleCarton) parent.getAdapter().getItem(position);
                        // Both ids describe the chosen destination: the bookshelf from the first
                        // step and the shelf from this one.
                        int came_from_bs_id, came_from_shelf_id;
                        came_from_bs_id = selectBookShelfCarton.getId();
                        came_from_shelf_id = selectShelfCarton.getId();


                        if (selectShelfCarton.getId() < 0) {
                            return;
                        }
                        // A nonzero bookId moves the whole bookIds list in one database call. With
                        // bookId 0, only the selected books are moved.
                        if (bookId != 0) {
                            for (BookWrapper book : mBookShelf.getSelectedBooks()) {
                                Book tmpBook = book.getBook();
                                if (tmpBook.getBookShelfId() == came_from_bs_id &&
                                        tmpBook.getShelfId() == came_from_shelf_id) {
                                    // Integer.valueOf makes remove() drop by value; a bare int
                                    // would remove by index. bookIds is shared by both listeners,
                                    // so removed ids stay removed if the shelf dialog is used
                                    // again.
                                    if (bookIds.contains(tmpBook.getBookId())) {
                                        // Skip books that are already on the target shelf
                                        bookIds.remove(Integer.valueOf(tmpBook.getBookId()));
                                    }
                                }
                            }

                            // The native update takes an int array, so the list is copied element
                            // by element.
                            int bookList[]=new int[bookIds.size()];
                            int i =0;
                            for(Integer tmp:bookIds){
                                bookList[i]=tmp;
                                i++;
                            }

                            db.updateBookPosition(bookList, came_from_bs_id, came_from_shelf_id, 0, DatabaseMethodCallback.emptyInstance);
                            // The selection is cleared before the reload so that the rebuilt shelf
                            // does not show stale selections.
                            clearAllSelection();
                            reloadDatabase();

                            dismissDialogs();

                            // The left menu is told to reload because its bookshelf contents have
                            // changed.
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
                            // The sync is deferred and the static flag records that it is still
                            // pending.
                            mIsSyncBookShelfLater = true;
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns a new list without locked bookshelves and leaves the input list unchanged.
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
     * Lists only BMS bookshelves whose series count is above zero. A null list gives an empty
     * result.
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
     * Returns no rows when any selected book lacks an author. Otherwise it lists the BMS
     * bookshelves whose author count is above zero.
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
     * Turns every given bookshelf into a row with no filtering. A null list gives an empty result.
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
}
