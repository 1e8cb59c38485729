package jp.co.sydatra.base.ebook.view.library;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BmsShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.view.RatingDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;

import org.greenrobot.eventbus.Subscribe;

public abstract class LibraryBaseShelfFragment extends Fragment {

    protected EditCallback mEditCallback = null;
    private AlertDialog moveMenuDialog;
    private AlertDialog seriesMoveMenuDialog;
    private AlertDialog authorMoveMenuDialog;
    private AlertDialog selectAuthorDialog;
    private AlertDialog selectBookShelfDialog;
    private AlertDialog selectShelfDialog;
    private AlertDialog selectBookShelfLocationDialog;

    protected BookShelfWrapper mBookShelf = null;
    private static boolean mIsSyncBookShelfLater = false;

    public class TitleCarton {
        private int mId;
        private String mTitle;

        private boolean mBackBlack = false;

        public int getId() {
            return mId;
        }
        public String getmTitle() { return mTitle; }

        public void setId(int id) {
            mId = id;
        }
        public void setmBackBlack(boolean mBackBlack) {
            this.mBackBlack = mBackBlack;
        }
        public void setmTitle(String title) {
            mTitle = title;
        }
    }

    public class BookIdComparator implements Comparator<TitleCarton> {
        @Override
        public int compare(final TitleCarton car1, TitleCarton car2) {
            return (car1.getId() < car2.getId() ? -1 : 1);
        }
    }

    protected interface EditCallback {
        void onShelfRegistered(ShelfWrapper shelf, int shelvesIndex);
        void onBookEditModeStart();
        void onShelfEditModeStart();
        void onEditModeEnd();
        void onClearSelection();
        void onBookProfileEdited(BookWrapper bookWrapper);
        void onShelfNameChanged(ShelfWrapper shelfWrapper, String shelfName);
        void onSelectedBooksMoved(List<BookWrapper> bookWrappers, int bookShelfId, int shelfId);
        void onSelectedBooksSetDisplayMode(List<BookWrapper> bookWrappers, boolean isPortrait);
        void onSelectedBooksDeleted(List<BookWrapper> bookWrappers);
        void onSelectedShelvesDeleted(List<ShelfWrapper> shelfWrappers);
        void onSelectedShelvesMoved(List<ShelfWrapper> shelfWrappers, int bookShelfId);
        void onSelectedShelvesSortBooks(List<ShelfWrapper> shelfWrappers);
        void onShelfCreatedFromSelectedBooks();
    }

    /**
     * Keeps only shelves whose series flag is positive, as title/id pairs in input order. A null
     * list gives an empty result.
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
     * Gives an empty list when isNotCollectAuthor is set, so the author section and its header
     * drop out of getCartonUnit.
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
     * Every shelf is kept, unfiltered. getCartonUnit later removes those already listed under
     * series or author.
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

        // Any null input gives an empty list, not a list of headers alone.
        if(null == seriesCarton || null == authorCarton || null == shelfCarton){
            return cartonList;
        }
        int mStrSeries = R.string.library_edit_book_related_shelf;
        int mStrAuthor = R.string.library_edit_book_related_shelf_author;
        int mStrOther = R.string.library_edit_book_other_shelf;
        // The same three-section layout is used for both modes. Only the header strings change.
        if(isNotCollectAuthor){
            mStrSeries = R.string.library_edit_book_related_book_shelf;
            mStrAuthor = R.string.library_edit_book_related_book_shelf_author;
            mStrOther = R.string.library_edit_book_other_book_shelf;
        }
        TitleCarton cartonTitleSeries = new TitleCarton();
        cartonTitleSeries.setmTitle(getResources().getString(mStrSeries));
        // An id of -1 marks a header row rather than a real shelf.
        cartonTitleSeries.setId(-1);
        cartonTitleSeries.setmBackBlack(true);
        // The header is added only when its section has entries.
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

        // Each distinct id is added once, from the first carton that has it. The id is removed
        // from the pending list as it matches. Because the pending ids are distinct, the element
        // skipped after a removal can never match the same carton.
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
        // This sorts the series header together with its shelves. The header's id of -1 keeps it
        // ahead of shelves with larger ids. The comparator never returns 0, so cartons with equal
        // ids keep no stable order.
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

        // The author cartons are sorted on their own, before they are appended. Sorting cartonList
        // here would pull the author header up into the series section.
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

        // TitleCarton does not override equals or hashCode. This set therefore removes only
        // repeated references, not repeated ids.
        HashSet<TitleCarton> hashCarton = new HashSet<>();
        hashCarton.addAll(seriesCarton);
        hashCarton.addAll(authorCarton);

        List<TitleCarton> hashCartonList = new ArrayList<>();
        hashCartonList.addAll(hashCarton);

        // This removes, in place, entries of the caller's shelfCarton list whose id already
        // appears under series or author. That way a shelf is not offered twice.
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

        // The "other" header appears only when a related section exists above it. Otherwise the
        // plain shelves are listed with no header.
        if(seriesCarton.size() > 0 || authorCarton.size() > 0)
            cartonList.add(cartonTitleOther);
        cartonList.addAll(shelfCarton);

        return cartonList;
    }

    /**
     * With a parent dialog, Cancel closes the parent and every tracked dialog. Back, with its
     * empty handler, relies on AlertDialog's default dismiss to close only this dialog. Without a
     * parent, no Back button is shown, and Cancel closes only this dialog.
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
     * This is a null-safe dismiss of every dialog stored in the fields. A field keeps its last
     * dialog after it is dismissed.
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
     * The selected books are detached first. Books already at the target bmsShelfId/bookShelfId
     * pair are then dropped, so they are not migrated again.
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
        // When every selected book was already in place, the shelf is reloaded and the selection
        // cleared, with no callback and no toast.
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

    private void setSelectedBooksDisplayMode(boolean isPortrait) {
        List<BookWrapper> selectedBooks = mBookShelf.getSelectedBooks();
        // The callback sees the selected books before their spine setting changes.
        if(null != mEditCallback) mEditCallback.onSelectedBooksSetDisplayMode(selectedBooks, isPortrait);
        for (BookWrapper selectedBook : selectedBooks) {
            selectedBook.setSpine(isPortrait);
        }
        // Syncing is deferred while either edit mode is active. The flag is static, so it is
        // shared by every instance of every subclass.
        if (!mBookShelf.isBookEditMode && !mBookShelf.isShelfEditMode) {
            syncBookShelf();
        } else {
            mIsSyncBookShelfLater = true;
        }
    }

    /**
     * Zero or negative star counts are ignored. The stored rate is twice the star count, for
     * example 3 stars gives 6.
     */
    @Subscribe
    public void onSelectedBooksRatePoint(final BookWrapper book, int star) {
        if(star < 1){
            return;
        }
        final int mRate = new Integer(star*2);
        book.setRaitPoint(mRate, 0);
        // The local rating and views are updated before the server call. The UI does not wait on
        // the network.
        reloadViews();
        AsyncTaskCompat<Void, Void, Void> registTask = new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {
            @Override
            protected Void doInBackground(Void... params) {

                new NetUtility().initialize();
                final int bookId = book.getBook().getBookId();
                final String programId = NativeMethod4Common.instance.getProgramId(bookId, null);
                final String contentsId = NativeMethod4Common.instance.getItemId(bookId, null);
                // Registration is skipped when either id lookup returns null. A failed
                // registration is handed to RatingDialogFragment.RateAccessFails with the book id
                // and rate.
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

    private void createShelfFromSelectedBooks() {
        showSelectBookShelfAndShelfDialog(getString(R.string.library_new_title_shelf), null, new SelectedBookShelfAndShelfCallback() {
            @Override
            public void onSelectedBookShelfAndShelf(BookShelfWrapper bookShelf, int shelfIndex, String shelfName) {
                // Nothing happens unless registShelf returns a shelf. The selection stays intact
                // in that case.
                ShelfWrapper shelvesWrapper = bookShelf.registShelf(shelfName, shelfIndex);
                if(shelvesWrapper != null) {
                    List<BookWrapper> selectedBooks = mBookShelf.detachSelectedBooks();
                    int[] bookIds = new int[selectedBooks.size()];
                    if (null != selectedBooks && selectedBooks.size() > 0) {
                        for (int i = 0; i < selectedBooks.size(); i++) {
                            bookIds[i] = selectedBooks.get(i).getBook().getBookId();
                        }
                    }

                    // All selected books go into the new shelf, passing 0 as the position
                    // argument.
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
     * First an author is chosen, then the target bookshelf and position. The author shelf is
     * created at shelfIndex + 1. The work finishes by closing all tracked dialogs and asking the
     * left menu to reload.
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
     * Exactly one book must be selected. A null result covers several cases: no or multiple
     * selection, a null wrapper, a book id of 0, and a book with no authors. Only the first two
     * show a toast here.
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
        // An empty author array is reported as null, so callers need only a null check.
        if (0 == mAuthors.length) {
            return null;
        }
        return mAuthors;
    }

    private void getAuthorName(final AlertDialog alertDialog, final SelectedAuthorCallback callback) {
        Author[] authors = getAuthors();
        // The caller also shows this toast, so a failed selection check shows the message twice.
        if(authors == null){
            Toast.makeText(getActivity(), R.string.library_no_book_selection, Toast.LENGTH_SHORT).show();
            return;
        }
        // With a single author the choice dialog is skipped and the callback runs at once.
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


    private void showSelectAuthorDialog(final ArrayList<String> list, final AlertDialog alertDialog, final SelectedAuthorCallback callback) {

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_book_collect_author);
        args.putStringArrayList("stringList", list);
        ListView listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list));
        // The left padding is given in dp and the top padding in raw pixels.
        listView.setPadding(DisplayUtil.getPixelIntForDP(30f), 20, 0, 0);

        // The dialog is stored in selectAuthorDialog so dismissDialogs can close it later. A tap
        // forwards the name but does not close this dialog itself.
        selectAuthorDialog = showSelectBookMoveDialog(R.string.library_edit_book_collect_author, listView, alertDialog);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String authorName = list.get(position);
                if(null != callback) callback.onSelectedAuthor(authorName);
            }
        });
    }

    protected void moveAuthorBooks(final int bmsShelfId, final AlertDialog beforeDialog) {
        getAuthorName(beforeDialog, new SelectedAuthorCallback() {
            @Override
            public void onSelectedAuthor(String authorName) {
                // The author picked here is passed on together with a false flag.
                selectBmsBookMove(bmsShelfId, false, authorName, beforeDialog);
            }
        });

    }

    public interface SelectedBookShelfAndShelfCallback {
        void onSelectedBookShelfAndShelf(BookShelfWrapper bookShelf, int shelfIndex, String shelfName);
    }

    public interface SelectedAuthorCallback {
        void onSelectedAuthor(final String authorName);
    }

}
