/*
 * Keeps the app's in-memory copy of three kinds of book shelves (ordinary, locked and smart) in
 * step with the native library database and the shared downloader. Each reload method asks sDB for
 * a shelf array through a callback. It reuses the existing BookShelfWrapper objects whose swapData
 * accepts a new record, clears the leftovers, then notifies every registered ReloadWatcher before
 * the caller's callback. Writes such as registering, moving and deleting shelves go to sDB first
 * and, on success, start the matching reload so the lists follow the database. The downloader
 * listener, registered in the constructor, walks the same three lists to update matching books as
 * download events arrive.
 */
package jp.co.sydatra.base.ebook.view.library.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.SmartBookShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.SmartSearchCondition;
import jp.co.sydatra.base.ebook.hybookdb.database.DBConfig;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;

/**
 * State is held per instance, and the getters hand out views of lists that later reloads change in
 * place.
 */
public class LibraryDataWrapper {
    /**
     * Shared by every instance of the class; all database reads and writes below go through this
     * one object.
     */
    private static NativeMethod4Library sDB = NativeMethod4Library.instance;

    /**
     * Implemented by code that must react when a shelf list is rebuilt. Each method receives the
     * live backing list of its kind, not a copy, so its contents change on the next reload.
     */
    public interface ReloadWatcher {
        void onReloadBookShelves(final List<BookShelfWrapper> shelfs);
        void onReloadLockedBookShelves(final List<BookShelfWrapper> shelfs);
        void onReloadSmartBookShelves(final List<BookShelfWrapper> shelfs);
    }

    /**
     * Kept in registration order; addReloadWatcher refuses duplicates, so each watcher is notified
     * at most once per reload of a given kind.
     */
    private List<ReloadWatcher> mReloadWatchers;

    /**
     * Each list is rebuilt in place by its reload method and never replaced, so unmodifiable views
     * returned by the getters keep showing the latest reload.
     */
    private final ArrayList<BookShelfWrapper> mBookShelves;
    private final ArrayList<BookShelfWrapper> mLockedBookShelves;
    private final ArrayList<BookShelfWrapper> mSmartBookShelves;

    /*----- Downloader listener -----*/
    private final HttpDownloaderProxy.HttpDownloaderProxyListener downloader_listener
            = new HttpDownloaderProxy.HttpDownloaderProxyListener() {
        @Override
        public void startDownload(int type, int id, long bytesDownloaded, long bytesTotal, String path) {
            // Only type 1 events change state here; any other type passes through the switch
            // untouched. Each of the three lists is searched in turn, so a book present in several
            // lists is updated in each of them.
            switch (type)
            {
                case 1:
                    for (BookShelfWrapper shelf : mBookShelves) { // 通常本棚
                        final BookWrapper book = shelf.findBook(id);
                        if (book != null) {
                            // Progress is the fraction done: 512 of 2048 bytes gives 0.25. A total
                            // of zero or less skips the update, so the float division never yields
                            // NaN or Infinity.
                            if (bytesTotal > 0) book.setDownloadProgress((float) bytesDownloaded / bytesTotal);
                            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_RUNNING);
                            // The flag is copied from whether the book supports progressive use,
                            // so only such books are marked over the threshold as soon as the
                            // download starts.
                            book.setProgressiveThresholdOver(book.isProgressiveSupported());
                            // Leaves only this list's loop after the first shelf holding the book;
                            // the locked and smart lists are still searched below.
                            break;
                        }
                    }
                    for (BookShelfWrapper shelf : mLockedBookShelves) { // 鍵付き本棚
                        final BookWrapper book = shelf.findBook(id);
                        if (book != null) {
                            if (bytesTotal > 0) book.setDownloadProgress((float) bytesDownloaded / bytesTotal);
                            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_RUNNING);
                            book.setProgressiveThresholdOver(book.isProgressiveSupported());
                            break;
                        }
                    }
                    // Smart shelves are scanned book by book through their inner shelves rather
                    // than with findBook. Every match is updated without stopping, and this path
                    // sets status and flag but not the progress fraction.
                    for (BookShelfWrapper shelf : mSmartBookShelves) { // スマート本棚
                        for (ShelfWrapper ss : shelf.getShelves()) { // 各本棚の中にある場合もあり
                            for (BookWrapper book : ss.getBooks()) {
                                if (book.getBook().getBookId() == id) {
                                    book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_RUNNING);
                                    book.setProgressiveThresholdOver(book.isProgressiveSupported());
                                }
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void downloading(int type, int id, long bytesDownloaded, long bytesTotal, String path) {
            // (本棚からは不使用)
        }

        @Override
        public void finishDownload(int type, int id, long bytesDownloaded, long bytesTotal, String path) {
            // Types 1, 2 and 4 all end the same way. Each matching book reloads its own data
            // rather than having fields set here, and the shelf lists themselves are not rebuilt.
            switch (type)
            {
                case 1:
                case 2:
                case 4:
                    for (BookShelfWrapper shelf : mBookShelves) { // 通常本棚
                        final BookWrapper book = shelf.findBook(id);
                        if (book != null) {
                            book.requestReload(null);
                            break;
                        }
                    }
                    for (BookShelfWrapper shelf : mLockedBookShelves) { // 鍵付き本棚
                        final BookWrapper book = shelf.findBook(id);
                        if (book != null) {
                            book.requestReload(null);
                            break;
                        }
                    }
                    // As in startDownload, smart shelves are walked book by book and every book
                    // with the id is told to reload, not just the first.
                    for (BookShelfWrapper shelf : mSmartBookShelves) { // スマート本棚
                        for (ShelfWrapper ss : shelf.getShelves()) { // 各本棚の中にある場合もあり
                            for (BookWrapper book : ss.getBooks()) {
                                if (book.getBook().getBookId() == id) {
                                    book.requestReload(null);
                                }
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void errorDownload(int type, int id, long bytesDownloaded, long bytesTotal, int errorResult, String path) {
            switch (type)
            {
                // Only type 1 errors are reflected. The book is marked as failed, and the
                // progressive flag that startDownload may have set is turned off again.
                case 1:
                    for (BookShelfWrapper shelf : mBookShelves) { // 通常本棚
                        final BookWrapper book = shelf.findBook(id);
                        if (book != null) {
                            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR);
                            book.setProgressiveThresholdOver(false);
                            break;
                        }
                    }
                    for (BookShelfWrapper shelf : mLockedBookShelves) { // 鍵付き本棚
                        final BookWrapper book = shelf.findBook(id);
                        if (book != null) {
                            book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR);
                            book.setProgressiveThresholdOver(false);
                            break;
                        }
                    }
                    for (BookShelfWrapper shelf : mSmartBookShelves) { // スマート本棚
                        for (ShelfWrapper ss : shelf.getShelves()) { // 各本棚の中にある場合もあり
                            for (BookWrapper book : ss.getBooks()) {
                                if (book.getBook().getBookId() == id) {
                                    book.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_ERROR);
                                    book.setProgressiveThresholdOver(false);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /*----- Constructor -----*/
    public LibraryDataWrapper() {
        mReloadWatchers = new ArrayList<ReloadWatcher>();

        mBookShelves = new ArrayList<BookShelfWrapper>();
        mLockedBookShelves = new ArrayList<BookShelfWrapper>();
        mSmartBookShelves = new ArrayList<BookShelfWrapper>();

        // Registration ties download events to this instance from construction on. The listener
        // reads the three lists, which is why they are created just above, before this call.
        Application.getDownloader().addDownloaderListener(downloader_listener);
    }

    public void addReloadWatcher(ReloadWatcher watcher) {
        // The contains check keeps a watcher from being added twice and therefore notified twice
        // per reload.
        if(mReloadWatchers.contains(watcher)) return;

        mReloadWatchers.add(watcher);
    }

    public void removeReloadWatcher(ReloadWatcher watcher) {
        // Removing a watcher that was never added leaves the list unchanged.
        mReloadWatchers.remove(watcher);
    }

    public boolean prepareDefaultBookShelf() {
        // Returns the database's success flag as is. No shelf list is reloaded here, so the
        // default shelf shows in mBookShelves only after a later reloadBookShelves.
        return sDB.registDefaultBookShelf(true, null);
    }

    /**
     * Runs the three reloads one after another, each started only from the previous one's
     * completion, so watchers see ordinary, then locked, then smart shelves. The caller's callback
     * gets the smart-shelf result and event. If any step's result is not the expected array, the
     * chain stops there and the callback is not called.
     */
    public void reloadAll(final DatabaseMethodCallback<Object> callback) {
        reloadBookShelves(new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object result, EventObject obj) {
                reloadLockedBookShelves(new DatabaseMethodCallback<Object>() {
                    @Override
                    public void onMethodDone(Object result, EventObject obj) {
                        reloadSmartBookShelves(new DatabaseMethodCallback<Object>() {
                            @Override
                            public void onMethodDone(Object result, EventObject obj) {
                                if (callback != null)
                                    callback.onMethodDone(result, obj);
                            }
                        });
                    }
                });
            }
        });
    }

    public void reloadBookShelves(final DatabaseMethodCallback<Object> callback) {
        sDB.getBookShelfArray(new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object result, EventObject obj) {
                // Any other result, null included, is ignored: the list, the watchers and the
                // callback are all left untouched.
                if (result instanceof BookShelf[]) {
                    LogUtil.D(LibraryDataWrapper.class, "onGetBookShelfArray()");

                    final BookShelf shelves[] = (BookShelf[]) result;
                    // 古いデータを取得
                    final List<BookShelfWrapper> oldShelves = new ArrayList<BookShelfWrapper>(mBookShelves);
                    // The old wrappers are copied out before clearing so they can be matched
                    // against the new records and reused.
                    mBookShelves.clear();

                    // リロード
                    for (int i = 0; i < shelves.length; ++i) {
                        final BookShelf shelf = shelves[i];
                        BookShelfWrapper recycle = null;
                        // Matching is left to swapData, which takes the new record when it returns
                        // true. Removing the match from oldShelves stops one wrapper from serving
                        // two records. For example, with old wrappers A and B and new records b
                        // and c where only B accepts b, B is reused, a new wrapper is built for c,
                        // and A is cleared below.
                        for (int j = 0; j < oldShelves.size(); ++j) {
                            final BookShelfWrapper oldShelf = oldShelves.get(j);
                            if (oldShelf.swapData(shelf)) {
                                recycle = oldShelf;
                                oldShelves.remove(j);
                                break;
                            }
                        }
                        if (recycle == null) {
                            recycle = new BookShelfWrapper(shelf);
                        }

                        // The new order follows the database array, not the order of the old list.
                        mBookShelves.add(recycle);
                    }

                    // リサイクルされずに残ったuiは削除
                    for (BookShelfWrapper oldCase : oldShelves) {
                        oldCase.clear();
                    }

                    // リロード通知
                    if(mReloadWatchers != null) {
                        for (ReloadWatcher watcher : mReloadWatchers) {
                            // Watchers get the backing list itself and run before the caller's
                            // callback.
                            watcher.onReloadBookShelves(mBookShelves);
                        }
                    }

                    // callback通知
                    if (callback != null) {
                        callback.onMethodDone(result, obj);
                    }
                }
            }
        });
    }

    public void reloadLockedBookShelves(final DatabaseMethodCallback<Object> callback) {
        sDB.getBookShelfArrayLocked(new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object result, EventObject obj) {
                // Mirrors reloadBookShelves step for step, but fills mLockedBookShelves and calls
                // onReloadLockedBookShelves.
                if (result instanceof BookShelf[]) {
                    LogUtil.D(LibraryDataWrapper.class, "onGetLockedBookShelfArray()");

                    final BookShelf cases[] = (BookShelf[]) result;
                    // 古いデータを取得
                    final List<BookShelfWrapper> oldShelves = new ArrayList<BookShelfWrapper>(mLockedBookShelves);
                    mLockedBookShelves.clear();

                    // リロード
                    for (final BookShelf shelf : cases) {
                        BookShelfWrapper recycle = null;
                        for (int j = 0; j < oldShelves.size(); ++j) {
                            final BookShelfWrapper oldShelf = oldShelves.get(j);
                            if (oldShelf.swapData(shelf)) {
                                recycle = oldShelf;
                                oldShelves.remove(j);
                                break;
                            }
                        }
                        if (recycle == null) {
                            recycle = new BookShelfWrapper(shelf);
                        }

                        mLockedBookShelves.add(recycle);
                    }

                    // リサイクル後に残った本棚のuiは削除
                    for (BookShelfWrapper oldCase : oldShelves) {
                        oldCase.clear();
                    }

                    // リロード通知
                    if(mReloadWatchers != null) {
                        for (ReloadWatcher watcher : mReloadWatchers) {
                            watcher.onReloadLockedBookShelves(mLockedBookShelves);
                        }
                    }

                    // callback通知
                    if (callback != null) {
                        callback.onMethodDone(result, obj);
                    }
                }
            }
        });
    }

    public void reloadSmartBookShelves(final DatabaseMethodCallback<Object> callback) {
        sDB.getSmartBookShelfArray(new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object result, EventObject obj) {
                // Same reuse pattern as the ordinary list, but the result must be a SmartBookShelf
                // array, and new wrappers are built from smart records.
                if (result instanceof SmartBookShelf[]) {
                    LogUtil.D(LibraryDataWrapper.class, "onGetSmartBookShelfArray()");

                    final SmartBookShelf shelves[] = (SmartBookShelf[])result;
                    // 古いデータを取得
                    final List<BookShelfWrapper> oldShelves = new ArrayList<BookShelfWrapper>(mSmartBookShelves);
                    mSmartBookShelves.clear();

                    // リロード
                    for (int i = 0; i < shelves.length; ++i) {
                        final SmartBookShelf shelf = shelves[i];
                        BookShelfWrapper recycle = null;
                        for (int j = 0; j < oldShelves.size(); ++j) {
                            final BookShelfWrapper oldShelf = oldShelves.get(j);
                            if (oldShelf.swapData(shelf)) {
                                recycle = oldShelf;
                                oldShelves.remove(j);
                                break;
                            }
                        }
                        if (recycle == null) {
                            recycle = new BookShelfWrapper(shelf);
                        }
                        mSmartBookShelves.add(recycle);
                    }

                    // リサイクルされずに残ったuiを消す
                    for (BookShelfWrapper oldCase : oldShelves) {
                        oldCase.clear();
                    }

                    // リロード通知
                    if(mReloadWatchers != null) {
                        for (ReloadWatcher watcher : mReloadWatchers) {
                            watcher.onReloadSmartBookShelves(mSmartBookShelves);
                        }
                    }

                    // callback通知
                    if (callback != null) {
                        callback.onMethodDone(result, obj);
                    }
                }
            }
        });
    }

//-------------------------------------------------------------------------------------------------
    public List<BookShelfWrapper> getBookShelves() {
        // Read-only view over the live list: it changes after each reload, and callers cannot add
        // or remove shelves through it.
        return Collections.unmodifiableList(mBookShelves);
    }

    public List<BookShelfWrapper> getLockedBookShelves() {
        return Collections.unmodifiableList(mLockedBookShelves);
    }

    public List<BookShelfWrapper> getSmartBookShelves() {
        return Collections.unmodifiableList(mSmartBookShelves);
    }

    /**
     * Returns the first ordinary shelf whose default flag is set. Locked and smart shelves are not
     * searched, and null comes back when none matches, as before the first reload.
     */
    public BookShelfWrapper getDefaultBookShelf() {
        for(BookShelfWrapper shelf : mBookShelves) {
            if(shelf.getBookShelf().isDefaultFlag()) return shelf;
        }

        return null;
    }

    /**
     * Builds a fresh list on each call, with ordinary shelves first and locked ones after; smart
     * shelves are left out.
     */
    public List<BookShelfWrapper> getAllBookShelves() {
        List<BookShelfWrapper> result = new ArrayList<BookShelfWrapper>();
        result.addAll(mBookShelves); result.addAll(mLockedBookShelves);

        return result;
    }

    /**
     * Locked shelves are searched before ordinary ones, so an id present in both resolves to the
     * locked shelf. Smart ids are looked up only in the smart list.
     */
    public BookShelfWrapper findBookShelf(int shelfId, boolean isSmartBookShelf) {
        if(isSmartBookShelf) {
            return getSmartBookShelfById(shelfId);
        }
        else {
            BookShelfWrapper result = getLockedBookShelfById(shelfId);
            if(result != null) return result;
            return getBookShelfById(shelfId);
        }
    }

    /**
     * Linear scan of the cached list only; an id that exists in the database but has not been
     * loaded yet gives null.
     */
    public BookShelfWrapper getBookShelfById(int shelfId) {
        for(BookShelfWrapper shelf : mBookShelves) {
            if (shelf.getBookShelfId() == shelfId) return shelf;
        }

        return null;
    }

    public BookShelfWrapper getLockedBookShelfById(int shelfId) {
        for(BookShelfWrapper shelf : mLockedBookShelves) {
            if (shelf.getBookShelfId() == shelfId) return shelf;
        }

        return null;
    }

    public BookShelfWrapper getSmartBookShelfById(int shelfId) {
        for(BookShelfWrapper shelf : mSmartBookShelves) {
            if (shelf.getBookShelfId() == shelfId) return shelf;
        }

        return null;
    }

    // 表示状態の本棚の取得
    public List<BookShelfWrapper> getVisibleBookShelf() {
        // Passing null as the callback and casting the return value reads both arrays straight
        // from the calls. The cached lists are not touched and no watcher is notified.
        BookShelf[] bookShelf = (BookShelf[]) sDB.getBookShelfArray(null);
        BookShelf[] bookShelfLock = (BookShelf[]) sDB.getBookShelfArrayLocked(null);

        List<BookShelfWrapper> listShelf = new ArrayList<>();

        for (BookShelf shelf : bookShelf) {
            // Fresh wrappers are built each time, so these are distinct objects from the cached
            // ones this class holds.
            listShelf.add(new BookShelfWrapper(shelf));
        }

        // Locked shelves are added only when the library is not locked and a secret password
        // exists; otherwise just the ordinary shelves come back.
        if (!SecretBookShelfUtil.getLibraryIsLocked() && SecretBookShelfUtil.isExistsSecretPassword()) {
            for (BookShelf shelf : bookShelfLock) {
                listShelf.add(new BookShelfWrapper(shelf));
            }
        }

        return listShelf;
    }

    /**
     * The position must lie between 0 and the current size of the shelf's own list, inclusive, and
     * is sent to the database plus one, so 2 is stored as 3. On success only that kind's list is
     * reloaded. A null shelf, an out-of-range position or a database refusal returns false without
     * any reload.
     */
    public boolean immigrateBookShelf(BookShelfWrapper movingShelf, int oldPosition) {
        if (movingShelf != null) {
            if (movingShelf.isSmartBookShelf()) {
                if((oldPosition >= 0 && oldPosition <= mSmartBookShelves.size()) && sDB.updateSmartBookShelfPosition(movingShelf.getBookShelfId(), oldPosition + 1, null)) {
                    reloadSmartBookShelves(null);
                    return true;
                }
            } else {
                // Locked and ordinary shelves share updateBookShelfPosition, but each is checked
                // against its own list size and reloads its own list.
                if (movingShelf.getBookShelf().isLockFlag()) {
                    if((oldPosition >= 0 && oldPosition <= mLockedBookShelves.size()) && sDB.updateBookShelfPosition(movingShelf.getBookShelfId(), oldPosition + 1, null)) {
                        reloadLockedBookShelves(null);
                        return true;
                    }
                } else {
                    if((oldPosition >= 0 && oldPosition <= mBookShelves.size()) && sDB.updateBookShelfPosition(movingShelf.getBookShelfId(), oldPosition + 1, null)) {
                        reloadBookShelves(null);
                        return true;
                    }
                }
            }
        }

        return false;
    }

//-------------------------------------------------------------------------------------------------
    public boolean registBookShelf(String name, int lockFlag) {
        // A negative return counts as failure and shows the database error code as a toast. On
        // success both lists are reloaded, because lockFlag decides which one the new shelf joins.
        int result = sDB.registBookShelf(lockFlag, name, null);
        if (result >= 0)
        {
            reloadBookShelves(null);
            reloadLockedBookShelves(null);
            return true;
        }
        else
        {
            ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
            return false;
        }
    }

    public void registSmartBookShelf(final SmartSearchCondition condition, final String name, final DatabaseMethodCallback<Integer> callback) {
        // The new smart shelf takes its background type, name and colours from the DBConfig
        // creation defaults, with an empty path and URL.
        final BookShelfBackgroundData backgroundData = new BookShelfBackgroundData();
        backgroundData.setBackgroundType(DBConfig.SmartBookShelfCreateBackground.getBackgroundType());
        backgroundData.setBackgroundName(DBConfig.SmartBookShelfCreateBackground.getBackgroundName());
        backgroundData.setBackgroundPath("");
        backgroundData.setBackgroundUrl("");
        backgroundData.setBackgroundColor(DBConfig.SmartBookShelfCreateBackground.getBackgroundColor());
        backgroundData.setLineColor(DBConfig.SmartBookShelfCreateBackground.getLineColor());
        backgroundData.setLabelFontColor(DBConfig.SmartBookShelfCreateBackground.getLabelFontColor());
        sDB.registSmartBookShelfBase(condition, name, backgroundData, true, new DatabaseMethodCallback<Integer>() {
            @Override
            public void onMethodDone(final Integer bookShelfId, EventObject obj) {
                // A negative id means registration failed; then no reload runs and the caller's
                // callback is never called. On success the callback receives the new id only after
                // the smart list has been rebuilt.
                if (bookShelfId >= 0) {
                    reloadSmartBookShelves(new DatabaseMethodCallback<Object>() {
                        @Override
                        public void onMethodDone(Object result, EventObject obj) {
                            if (callback != null)
                                callback.onMethodDone(bookShelfId, obj);
                        }
                    });
                }
            }
        });
    }

    public void updateSmartBookShelf(int bookShelfId, SmartSearchCondition condition, String name, final DatabaseMethodCallback<Boolean> callback) {
        sDB.updateSmartBookShelf(bookShelfId, condition, name, new DatabaseMethodCallback<Boolean>() {
            @Override
            public void onMethodDone(Boolean result, EventObject obj) {
                // A false result skips both the reload and the callback, so the callback is only
                // ever called with true.
                if (result) {
                    reloadSmartBookShelves(new DatabaseMethodCallback<Object>() {
                        @Override
                        public void onMethodDone(Object result, EventObject obj) {
                            if (callback != null) callback.onMethodDone(true, obj);
                        }
                    });
                }
            }
        });
    }

    // ブックシェルフ削除
    public boolean deleteBookShelf(final BookShelfWrapper deleteShelf, final BookShelfWrapper targetShelf)
    {
        // Branches on the shelf kind in the order smart, locked, ordinary, and reads deleteShelf
        // without a null check. The result is the outcome of the one database call made, and each
        // failure shows the error code instead of touching the cache.
        boolean result;

        if(deleteShelf.isSmartBookShelf()) {
            result = sDB.deleteSmartBookShelf(deleteShelf.getBookShelfId(), null);
            if (result) {
                // rm data on cache
                mSmartBookShelves.remove(deleteShelf);
                // The wrapper is dropped from the cache and cleared before the reload, so the
                // reload cannot offer it to swapData for reuse.
                deleteShelf.clear();
                reloadSmartBookShelves(null);
            } else {
                ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
            }
        }
        else if (deleteShelf.getBookShelf().isLockFlag())
        {
            // The target must be non-null and a different shelf, compared by id rather than by
            // wrapper identity. Otherwise the shelf is deleted with plain deleteBookShelf.
            if (targetShelf != null && targetShelf.getBookShelfId() != deleteShelf.getBookShelfId())
            {
                result = sDB.deleteAndMoveBookshelf(deleteShelf.getBookShelfId(), targetShelf.getBookShelfId(), null);

                if (result) {
                    // rm deleted shelf data from shelves cache.
                    mLockedBookShelves.remove(deleteShelf);
                    deleteShelf.clear();
                    reloadLockedBookShelves(null);
                } else {
                    ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
                }
            }
            else
            {
                result = sDB.deleteBookShelf(deleteShelf.getBookShelfId(), null);
                if (result) {
                    // rm deleted shelf data from shelves cache.
                    mLockedBookShelves.remove(deleteShelf);
                    deleteShelf.clear();
                    reloadLockedBookShelves(null);
                } else {
                    ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
                }
            }
        }
        else
        {
            // Same split as the locked branch, but mBookShelves is edited and reloaded instead.
            if (targetShelf != null && targetShelf.getBookShelfId() != deleteShelf.getBookShelfId())
            {
                result = sDB.deleteAndMoveBookshelf(deleteShelf.getBookShelfId(), targetShelf.getBookShelfId(), null);

                if (result) {
                    // rm deleted shelf data from shelves cache.
                    mBookShelves.remove(deleteShelf);
                    deleteShelf.clear();
                    reloadBookShelves(null);
                } else {
                    ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
                }
            }
            else
            {
                result = sDB.deleteBookShelf(deleteShelf.getBookShelfId(), null);
                if (result) {
                    // rm deleted shelf data from shelves cache.
                    mBookShelves.remove(deleteShelf);
                    deleteShelf.clear();
                    reloadBookShelves(null);
                } else {
                    ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
                }
            }
        }

        return result;
    }

//-------------------------------------------------------------------------------------------------
    public void clear() {
        // Each wrapper is cleared before its list is emptied. Watchers are not told about the
        // empty lists, and the getters' views show them empty right away.
        for(BookShelfWrapper shelf : mBookShelves) shelf.clear();
        mBookShelves.clear();

        for(BookShelfWrapper shelf : mLockedBookShelves) shelf.clear();
        mLockedBookShelves.clear();

        for(BookShelfWrapper shelf : mSmartBookShelves) shelf.clear();
        mSmartBookShelves.clear();
    }
}
