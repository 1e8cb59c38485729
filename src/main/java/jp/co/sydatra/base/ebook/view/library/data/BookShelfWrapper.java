/*
 * Wraps one bookshelf record for the library screen, either an ordinary bookshelf or a smart
 * bookshelf converted into the same BookShelf form, and keeps its shelves as a list of
 * ShelfWrapper objects loaded on demand from the native library database. Every change goes
 * through the shared NativeMethod4Library instance first, and the in-memory record or shelf list
 * is updated only when that call reports success. The shelves are fetched by requestGetShelves and
 * cached behind mAcquired until clear or a forced reset. A registered ReloadWatcher is told after
 * loads and swaps. The flags mSmart and mSort choose which database calls and which stored
 * reading-position fields each operation uses.
 */
package jp.co.sydatra.base.ebook.view.library.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.ShelfSection;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.SmartBookShelf;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;

public class BookShelfWrapper {

    /**
     * One database facade shared by every wrapper, so all instances send their requests to the
     * same native object.
     */
    private static NativeMethod4Library sDB = NativeMethod4Library.instance;
    public float width = 0, height = 0;
    public float scrollPoint = 0;

    /**
     * Single observer told after a successful load, a cached load or a swapData; setting a new one
     * replaces the old one.
     */
    private ReloadWatcher mReloadWatcher = null;
    /**
     * True only for wrappers built from or swapped with a SmartBookShelf; it sends name,
     * background, display type and position writes to the smart-shelf database calls.
     */
    private boolean mSmart = false;
    /**
     * Sorted mode is taken from the record's sort flag, where 1 means sorted, and changed only
     * through setBookShelfSort; it chooses the sort-specific reading-position fields.
     */
    private boolean mSort = false;
    /**
     * Section grouping used when sorted sections are fetched and when the sorted reading position
     * is saved; setSectionType changes it and resets the sorted scroll position.
     */
    private int mSortLastSectionType;
    /**
     * Section grouping used for smart-shelf section fetches and smart reading-position writes; it
     * is kept only in memory by setSectionType.
     */
    private int mSmartLastSectionType;
    /**
     * Cache flag for mShelves: set by a successful fetch callback and cleared by clear; while
     * false, refreshShelves does nothing and immigrateShelves does not insert into the list.
     */
    private boolean mAcquired = false;
    /**
     * Shelves in display order; refreshShelves gives the shelf at list index i the 1-based index
     * i+1.
     */
    private final ArrayList<ShelfWrapper> mShelves = new ArrayList<ShelfWrapper>();
    private BookShelf mBookShelf;
    /**
     * Stamped when sorting is turned on for a plain shelf; isUpdated reads it, and it stays null
     * until then.
     */
    private Calendar mSortLastUpdateDate = null;

    public boolean isBookEditMode = false;
    public boolean isShelfEditMode = false;

    /**
     * Decodes in two passes: the first reads only the image size, and the second decodes pixels at
     * half resolution when the longer side is over 1000 pixels, which keeps large wallpapers small
     * for palette analysis.
     */
    private Bitmap decodeFile(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        // For example, a 2400x1600 image has a longer side of 2400, so inSampleSize is 2 and it
        // decodes at 1200x800, while a 1000x700 image decodes at full size.
        if (Math.max(options.outWidth, options.outHeight) > 1000) {
            options.inSampleSize = 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filepath, options);
    }

    /** コンストラクタ
     * @param src 変換元
     */
    public BookShelfWrapper(BookShelf src) {
        // The record is kept as given, and the sort flag and sorted section type are copied out of
        // it; mSmartLastSectionType keeps its default 0 for plain shelves.
        mBookShelf = src;
        mSmart = false;
        if(src.getSortFlag() == 1){
            mSort = true;
        } else {
            mSort = false;
        }
        mSortLastSectionType = src.getSortLastSectionType();
    }

    /** コンストラクタ
     * @param src 変換元
     */
    public BookShelfWrapper(SmartBookShelf src) {
        // Rebuilds the smart shelf as a BookShelf through the positional constructor: the smart
        // shelf's own fields are copied, and the slots it has no value for are filled with false
        // and 0, so all later code can read one record type.
        mBookShelf = new BookShelf(src.getBookShelfId(), src.getName(),
                false,
                src.getDisplayOrder(),
                false,
                src.getBackgroundName(),
                src.getBackgroundType(),
                src.getBackgroundPath(),
                src.getBackgroundUrl(),
                src.getBackgroundColor(),
                src.getLineColor(),
                src.getLabelFontColor(),
                src.getDisplayType(),
                src.getLastSectionIndex(),
                src.getLastSectionOrder(),
                src.getLastBookId(),
                0,
                0,
                0,
                0,
                0,
                0,
                src.getBookCount(),
                src.getSyncId()
        );
        // mSort stays at its default false here, so a smart wrapper starts unsorted and uses the
        // regular reading-position fields.
        mSmart = true;
        mSmartLastSectionType = src.getLastSectionType();
    }

    /** 入れ替え
     * @param bookshelf
     * @return
     */
    public boolean swapData(BookShelf bookshelf) {
        // Accepts only a plain record with the same bookshelf id as a plain wrapper; a smart
        // wrapper or a different id returns false and leaves every field unchanged.
        if (!isSmartBookShelf() && bookshelf.getBookShelfId() == mBookShelf.getBookShelfId()) {
            mBookShelf = bookshelf;
            mSmart = false;
            if(bookshelf.getSortFlag() == 1){
                mSort = true;
            } else {
                mSort = false;
            }
            mSortLastSectionType = bookshelf.getSortLastSectionType();
            // The watcher is told after the new record and flags are in place, so it sees the
            // swapped state.
            if (mReloadWatcher != null) {
                mReloadWatcher.onReloadBookShelf(this);
            }
            return true;
        }
        return false;
    }

    /** 入れ替え
     * @param smartbookshelf
     * @return
     */
    public boolean swapData(SmartBookShelf smartbookshelf) {
        // Mirrors the plain swap for smart shelves: the id must match and this wrapper must
        // already be smart, and the record is rebuilt with the same positional mapping as the
        // smart constructor.
        if (isSmartBookShelf() && smartbookshelf.getBookShelfId() == mBookShelf.getBookShelfId()) {
            mBookShelf = new BookShelf(smartbookshelf.getBookShelfId(), smartbookshelf.getName(),
                    false,
                    smartbookshelf.getDisplayOrder(),
                    false,
                    smartbookshelf.getBackgroundName(),
                    smartbookshelf.getBackgroundType(),
                    smartbookshelf.getBackgroundPath(),
                    smartbookshelf.getBackgroundUrl(),
                    smartbookshelf.getBackgroundColor(),
                    smartbookshelf.getLineColor(),
                    smartbookshelf.getLabelFontColor(),
                    smartbookshelf.getDisplayType(),
                    smartbookshelf.getLastSectionIndex(),
                    smartbookshelf.getLastSectionOrder(),
                    smartbookshelf.getLastBookId(),
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    smartbookshelf.getBookCount(),
                    smartbookshelf.getSyncId()
            );
            mSmart = true;
            mSmartLastSectionType = smartbookshelf.getLastSectionType();
            if (mReloadWatcher != null) {
                mReloadWatcher.onReloadBookShelf(this);
            }
            return true;
        }
        return false;
    }

    /** 編集できるかどうか
     * @return
     */
    public boolean isEditable() {
        // Only a plain, unsorted shelf can be edited, and only while the SIMPLE_BOOKSHELF define
        // is off.
        return (!mSmart && !mSort && !HyBookDefine.SIMPLE_BOOKSHELF);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /* api */

    /** 本棚の施錠状態の設定
     * @param _lockFlag
     */
    public void setBookshelfLocked(boolean _lockFlag) {
        // Smart shelves ignore locking; for plain shelves the secret-shelf status is written
        // through SecretBookShelfUtil before the record's lock flag is changed.
        if(!mSmart) {
            SecretBookShelfUtil.updateSecretStatus(mBookShelf.getBookShelfId(), _lockFlag);
            mBookShelf.setLockFlag(_lockFlag);
        }
    }

    /** 本棚のソート状態の設定
     * @param _isSort
     */
    public void setBookShelfSort(boolean _isSort){
        // mSort changes before either reset, so the saveLastPosition call below already runs in
        // unsorted mode and writes the regular position fields.
        boolean bWasSort = mSort;
        mSort = _isSort;

        // Turning sorting off saves position 0, 0, 0; when those values are already stored,
        // saveLastPosition returns early without a database call.
        if(bWasSort && !mSort){
            //現在のソート状態から解除する場合は初期化する
            saveLastPosition(0, 0, 0);
        }
        // Turning sorting on clears only the in-memory sorted position fields and writes nothing
        // to the database.
        if(!bWasSort && mSort){
            //解除状態からソート状態にする場合も初期化する
            resetSortScrollPosition();
        }

        // Smart shelves keep sorting as an in-memory flag only; plain shelves persist it below.
        if(!mSmart){
            int flag = 0;
            if(_isSort){
                //新しくソートをかける場合はレジストする
                sDB.registBookShelfSort(mBookShelf.getBookShelfId(), null);
                // Turning sorting on registers the sort in the database and stamps the date, then
                // writes flag 1; turning it off writes flag 0 without registering.
                mSortLastUpdateDate = Calendar.getInstance();
                flag = 1;
            }
            sDB.updateBookShelfSortFlag(mBookShelf.getBookShelfId(), flag, null);
        }
    }

    /** 書棚の背景変更
     * @param backgroundData 背景
     * @param convertFlag
     * @return true/false
     */
    public boolean setBackground(BookShelfBackgroundData backgroundData, boolean convertFlag) {
        // For pattern and colour backgrounds the previously stored background file is deleted
        // first; the deletion happens before, and regardless of, the database update result.
        int iBackgroundType = backgroundData.getBackgroundType();
        if(iBackgroundType == MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_PATTERN.getValue() ||
                iBackgroundType == MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_COLOR.getValue()){
            //変換前に取得した背景ファイルは削除
            if(mBookShelf.getBackgroundPath() != null && mBookShelf.getBackgroundPath().length() != 0) {
                File oldBackgroundFile = new File(mBookShelf.getBackgroundPath());
                if(oldBackgroundFile.exists()){
                    oldBackgroundFile.delete();
                }
            }
        }

        // The record takes the new background data only when the matching smart or plain update
        // returns true.
        if (mSmart) {
            boolean bRet = sDB.updateSmartBookShelfBackGround(mBookShelf.getBookShelfId(), backgroundData, convertFlag, null);
            if (bRet) {
                mBookShelf.setBackgroundData(backgroundData);
                return true;
            }
        } else {
            boolean bRet = sDB.updateBookShelfBackGround(mBookShelf.getBookShelfId(), backgroundData, convertFlag, null);
            if (bRet) {
                mBookShelf.setBackgroundData(backgroundData);
                return true;
            }
        }
        return false;
    }

    /** 書棚の表示タイプ変更
     * @param displayType 棚タイトル表示タイプ
     * @return true/false
     */
    public boolean setDisplayType(MetaDef.BOOKSHELF_DISPLAY_TYPE displayType) {
        // On a failed update in either branch, control falls through to the generic failure toast
        // below and false is returned with the record unchanged.
        if (mSmart) {
            boolean bRet = sDB.updateSmartBookShelfDisplayType(getBookShelfId(), displayType, null);
            if (bRet) {
                mBookShelf.setDisplayType(displayType.getValue());
                return true;
            }
        } else {
            boolean bRet = sDB.updateBookShelfDisplayType(getBookShelfId(), displayType, null);
            if (bRet) {
                mBookShelf.setDisplayType(displayType.getValue());
                return true;
            }
        }
        Toast.makeText(Application.getContext(), "Failed!", Toast.LENGTH_SHORT).show();
        return false;
    }

    /** 書棚名の設定
     * @param _shelfName
     * @return
     */
    public boolean setName(String _shelfName) {
        // Both branches show the database error code as a toast on failure and return false.
        if (mSmart) {
            boolean bRet = sDB.updateSmartBookShelfName(mBookShelf.getBookShelfId(), _shelfName, null);
            if (bRet) {
                mBookShelf.setName(_shelfName);
                return true;
            } else {
                ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
            }
        } else {
            boolean bRet = sDB.updateBookShelfName(mBookShelf.getBookShelfId(), _shelfName, null);
            if (bRet) {
                mBookShelf.setName(_shelfName);
                // After a plain shelf is renamed, all smart shelves are asked to update, with an
                // empty callback, so their contents can pick up the new name.
                sDB.updateSmartBookShelfAll(DatabaseMethodCallback.emptyInstance);
                return true;
            } else {
                ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
            }
        }
        return false;
    }

    /** セクション種別
     * @param sectionType
     * @return
     */
    public boolean setSectionType(int sectionType) {
        // Smart is checked before sorted, so a smart wrapper only stores the type; a plain
        // unsorted shelf returns false and stores nothing.
        if (mSmart) {
            mSmartLastSectionType = sectionType;
            return true;
        }else if(mSort){
            //ソート本棚
            mSortLastSectionType = sectionType;
            // A new sorted grouping makes the old sorted position meaningless, so the sorted
            // index, order and book id go back to 0.
            resetSortScrollPosition();
            return true;
        }
        return false;
    }

    /* ソートのスクロール位置情報リセット */
    private void resetSortScrollPosition(){
        // Resets the record in memory only; the database sorted position changes on the next
        // successful saveLastPosition.
        mBookShelf.setSortLastSectionIndex(0);
        mBookShelf.setSortLastSectionOrder(0);
        mBookShelf.setSortLastBookId(0);
    }

    /** 読んでいる本情報を保存
     */
    public boolean saveLastPosition(int shelf_position, int book_position, int bookId) {
        // Returns false with no database call when nothing changed; for example, saving (2, 5,
        // 300) when those three values are already stored does nothing. The comparison follows
        // mSort, while the write below checks mSmart first.
        if (mSort) {
            if(mBookShelf.getSortLastSectionIndex() == shelf_position &&
                    mBookShelf.getSortLastSectionOrder() == book_position &&
                    mBookShelf.getSortLastBookId() == bookId){
                return false;
            }
        } else {
            if (mBookShelf.getLastShelfIndex() == shelf_position &&
                    mBookShelf.getLastBookPosition() == book_position &&
                    mBookShelf.getLastBookId() == bookId) {
                return false;
            }
        }

        // Smart writes pass the current smart section type, sorted writes pass the sorted section
        // type, and plain writes pass none; each branch updates the record only when its call
        // succeeds.
        if (mSmart) {
            boolean bRet = sDB.updateSmartBookShelfLastReadingData(mBookShelf.getBookShelfId(),
                    mSmartLastSectionType, shelf_position, book_position, bookId, null);
            if (bRet) {
                mBookShelf.setLastShelfIndex(shelf_position);
                mBookShelf.setLastBookPosition(book_position);
                mBookShelf.setLastBookId(bookId);
                return true;
            }
        } else if(mSort) {
            boolean bRet = sDB.updateBookShelfSortLastReadingData(mBookShelf.getBookShelfId(),
                    mSortLastSectionType, shelf_position, book_position, bookId, null);
            if (bRet) {
                mBookShelf.setSortLastSectionIndex(shelf_position);
                mBookShelf.setSortLastSectionOrder(book_position);
                mBookShelf.setSortLastBookId(bookId);
                return true;
            }
        } else {
            boolean bRet = sDB.updateBookShelfLastReadingData(mBookShelf.getBookShelfId(),
                    shelf_position, book_position, bookId, null);
            if (bRet) {
                mBookShelf.setLastShelfIndex(shelf_position);
                mBookShelf.setLastBookPosition(book_position);
                mBookShelf.setLastBookId(bookId);
                return true;
            }
        }
        return false;
    }

    /** シリーズに関わる書棚＆棚取得
     */
    public void getGetRelatedShelfOfSeries(int seriesId, final DatabaseMethodCallback<Object> callback) {
        // Passes the database result and event through unchanged, and drops them when no callback
        // was given.
        sDB.getRelatedShelfOfSeries(seriesId, new DatabaseMethodCallback<Object>() {
            @Override
            public void onMethodDone(Object result, EventObject eventObject) {
                if (callback != null) {
                    callback.onMethodDone(result, eventObject);
                }
            }
        });
    }

    public int getLastReadingShelfIndex(){
        // Both reading-position getters read the sorted fields while sorting is on, and the
        // regular fields otherwise.
        if(mSort){
            return mBookShelf.getSortLastSectionIndex();
        }else{
            return mBookShelf.getLastShelfIndex();
        }
    }

    public int getLastReadingBookIndex(){
        if(mSort){
            return mBookShelf.getSortLastSectionOrder();
        }else{
            return mBookShelf.getLastBookPosition();
        }
    }

    /* 棚情報を取得 */
    public void requestGetShelves(final DatabaseMethodCallback<Object> callback) {
        requestGetShelves(callback, false);
    }

    public void requestGetShelves(final DatabaseMethodCallback<Object> callback, final boolean forceReset) {

        // This preparation runs on every call, including calls later answered from cache: smart
        // shelves re-specify their list and sorted shelves re-run their sort before the fetch.
        if(mSmart){
            //取得前にリストの指定（スマート本棚の場合ライブラリ画面ではここをする）
            sDB.updateSmartBookShelfSpecify(mBookShelf.getBookShelfId(), null);
        }else if(mSort){
            //ソート本棚の場合はソートを更新する
            sDB.updateBookShelfSort(mBookShelf.getBookShelfId(), null);
        }

        // Sections are always rebuilt on this path, so a sorted shelf fetches sorted sections
        // rather than plain shelves.
        requestGetShelves(callback, forceReset, true);
    }

    /** 棚情報を取得
     */
    public void requestGetShelves(final DatabaseMethodCallback<Object> callback, final boolean forceReset, final boolean rebuildSections) {
        // Without forceReset, a loaded wrapper answers at once: the callback gets null for both
        // result and event, so callers must not expect the shelf array on this path.
        if(!forceReset){
            if( mAcquired ){
                // 取得済みの場合は再取得しない
                if (callback != null) {
                    callback.onMethodDone(null, null);
                }
                if (mReloadWatcher != null) {
                    mReloadWatcher.onReloadBookShelf(this);
                }
                return;
            }
        }
        // Three fetch paths: smart sections, sorted sections, and, for plain shelves or sorted
        // ones without rebuildSections, the stored shelves.
        if (mSmart) {
            sDB.getSectionArray(mBookShelf.getBookShelfId(), mSmartLastSectionType,
                    0, 10000, new DatabaseMethodCallback<Object>() {
                        @Override
                        public void onMethodDone(Object object, EventObject event) {
                            // When the result is not a section array, the callback and watcher are
                            // not called and mAcquired keeps its old value.
                            if(object instanceof ShelfSection[]){
                                mAcquired = true;
                                mShelves.clear();

                                ShelfSection[] sections = (ShelfSection[]) object;
                                // The shelf count is taken from the fetched length, and each
                                // section becomes a wrapper flagged as smart with the current
                                // smart section type.
                                mBookShelf.setShelfCount(sections.length);
                                for (int i = 0; i < sections.length; ++i) {
                                    ShelfSection section = sections[i];
                                    ShelfWrapper wrapper = new ShelfWrapper(section, true, mBookShelf.getBookShelfId(), mSmartLastSectionType);
                                    mShelves.add(wrapper);
                                }
                                if (callback != null) {
                                    callback.onMethodDone(object, event);
                                }
                                if (mReloadWatcher != null) {
                                    mReloadWatcher.onReloadBookShelf(BookShelfWrapper.this);
                                }
                            }
                        }
                    }
            );
        } else if(mSort && rebuildSections) {
            // Same flow as the smart branch, but with sorted sections and wrappers flagged as not
            // smart and given the sorted section type.
            sDB.getSortSectionArray(mBookShelf.getBookShelfId(), mSortLastSectionType,
                    0, 10000, new DatabaseMethodCallback<Object>() {
                        @Override
                        public void onMethodDone(Object object, EventObject event) {
                            if(object instanceof ShelfSection[]){
                                mAcquired = true;
                                mShelves.clear();

                                ShelfSection[] sections = (ShelfSection[]) object;
                                mBookShelf.setShelfCount(sections.length);
                                for (int i = 0; i < sections.length; ++i) {
                                    ShelfSection section = sections[i];
                                    ShelfWrapper wrapper = new ShelfWrapper(section, false, mBookShelf.getBookShelfId(), mSortLastSectionType);
                                    mShelves.add(wrapper);
                                }
                                if (callback != null) {
                                    callback.onMethodDone(object, event);
                                }
                                if (mReloadWatcher != null) {
                                    mReloadWatcher.onReloadBookShelf(BookShelfWrapper.this);
                                }
                            }
                        }
                    }
            );

        }else{
            // Requests shelves from index 0 up to the stored shelf count, then rebuilds the list
            // from the result; the callback runs before the watcher, as in the other branches.
            sDB.getShelfArray(mBookShelf.getBookShelfId(), 0, mBookShelf.getShelfCount(), true, new DatabaseMethodCallback<Object>() {
                @Override
                public void onMethodDone(Object object, EventObject event) {
                    if(object instanceof Shelf[]){
                        mAcquired = true;
                        mShelves.clear();

                        Shelf[] shelves = (Shelf[]) object;
                        mBookShelf.setShelfCount(shelves.length);
                        for (int i = 0; i < shelves.length; ++i) {
                            ShelfWrapper wrapper = new ShelfWrapper(shelves[i]);
                            mShelves.add(wrapper);
                        }
                        if (callback != null) {
                            callback.onMethodDone(object, event);
                        }
                        if (mReloadWatcher != null) {
                            mReloadWatcher.onReloadBookShelf(BookShelfWrapper.this);
                        }
                    }
                }
            });
        }
    }

    /** 棚をクリア
     */
    public void clear() {
        // Each shelf clears its own contents before the list is emptied, and resetting mAcquired
        // makes the next requestGetShelves fetch again.
        for (ShelfWrapper shelf : mShelves) {
            shelf.clear();
        }
        mShelves.clear();
        mAcquired = false;
    }

    /** 指定した棚の本を検索
     * @param _bookId ブックid
     * @return BookWrapper
     */
    public BookWrapper findBook(int _bookId) {
        // Linear search through shelves in display order; the first wrapper with a matching book
        // id is returned, and null is returned when nothing is loaded or nothing matches.
        for(ShelfWrapper shelf: mShelves) {
            for(BookWrapper wrapper: shelf.getBooks()) {
                if(wrapper.getBook().getBookId() == _bookId) {
                    return wrapper;
                }
            }
        }
        return null;
    }

    // 棚
    /** 書棚を登録
     * @param _shelfName 書棚名
     * @param _shelfPosition 書棚を登録する位置
     * @return 書棚データ
     */
    public ShelfWrapper registShelf(String _shelfName, int _shelfPosition) {
        ShelfWrapper wrapper = null;

        // The position may equal the list size, which appends after the last shelf; anything
        // outside 0 to size returns null without a database call.
        if(_shelfPosition >= 0 && _shelfPosition <= mShelves.size()) {
            // The database counts shelf positions from 1, so list index 2 is sent as position 3.
            int p = _shelfPosition + 1;
            int shelfId = sDB.registShelfBase(p, mBookShelf.getBookShelfId(), _shelfName, null);
            // A negative id means registration failed, and nothing is added to the list.
            if(shelfId >= 0) {
                wrapper = ShelfWrapper.createNewShelf();
                mShelves.add(_shelfPosition, wrapper);
                wrapper.getShelf().setName(_shelfName);
                wrapper.getShelf().setShelfId(shelfId);
                // Renumbers the shelves after the insert, so the new shelf and every later shelf
                // get their 1-based indices.
                refreshShelves();
            }
        }
        return wrapper;
    }

    /** シリーズの書棚を置く棚を作成
     * @param _seriesId
     * @param _bookShelfId
     * @param _sectionType
     * @param _shelfName
     * @return true/false
     */
    public boolean createSeriesShelf(int _seriesId, int _bookShelfId, int _sectionType, String _shelfName) {
        // The database creates the shelf; refreshShelves only renumbers the shelves already in
        // memory, so the new one shows up after the next forced fetch.
        if(sDB.createSeriesShelf(_seriesId, _bookShelfId, _sectionType, _shelfName, null)) {
            refreshShelves();
            return true;
        }

        return false;
    }

    /** 書棚をレジストする
     * @param shelf 棚
     * @param position レジストする場所
     * @return true/false
     */
    public boolean immigrateShelf(ShelfWrapper shelf, int position) {
        // Wraps the single shelf in a list and moves it without the position-update flag; a null
        // shelf returns false.
        if(shelf != null) {
            List<ShelfWrapper> list = new ArrayList<ShelfWrapper>();
            list.add(shelf);
            return immigrateShelves(list, position, false);
        }
        return false;
    }

    /** 書棚をレジストする
     * @param shelves 書棚
     * @param position レジストする場所
     * @return true/false
     */
    public boolean immigrateShelves(List<ShelfWrapper> shelves, int position, boolean isUpdatePosition) {
        if(shelves != null && shelves.size() > 0) {
            // The upper bound is the record's stored shelf count, not the in-memory list size, so
            // the check works even before the shelves are loaded.
            if(position >= 0 && position <= mBookShelf.getShelfCount()) {

                // The list changes only when it is loaded; otherwise only the database is updated.
                if(mAcquired) {
                    mShelves.addAll(position, shelves);
                }

                refreshShelves();
                int[] shelfIds = new int[shelves.size()];
                for(int i = 0; i < shelves.size(); ++i) {
                    shelfIds[i] = shelves.get(i).getShelf().getShelfId();
                }

                // The database receives all shelf ids together at the 1-based position, for
                // example index 0 sent as 1; if it fails the list change made above is kept and
                // the error code is shown.
                boolean ret = sDB.updateShelfPosition(shelfIds, mBookShelf.getBookShelfId(), position + 1, isUpdatePosition, null);

                if(ret) {
                    return true;
                }

                ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
            }
        }

        return false;
    }

    /** 棚を外す
     * @param position 棚の位置
     * @return ShelfWrapper
     */
    public ShelfWrapper detachShelf(int position) {
        // Removes the shelf from memory only; no database call is made, so the caller must store
        // the removal or re-attach the shelf.
        if(position >= 0 && position < mShelves.size()) {
            ShelfWrapper shelf = mShelves.remove(position);
            if(shelf != null) {
                refreshShelves();
                return shelf;
            }
        }
        return null;
    }

    /** 棚を外す
     * @param shelf 棚
     * @return ShelfWrapper
     */
    public ShelfWrapper detachShelf(ShelfWrapper shelf) {
        // Matches by equals on the list; a shelf not in the list returns null and triggers no
        // renumbering.
        boolean ret = mShelves.remove(shelf);
        if(ret) {
            refreshShelves();
            return shelf;
        }
        return null;
    }

    /** 棚を外す（複数）
     * @param shelfList 棚(List)
     * @return ShelfWrapper(List) 失敗したらnull
     */
    public List<ShelfWrapper> detachShelves(List<ShelfWrapper> shelfList) {
        // Returns the given list when at least one shelf was removed, and null when none were, as
        // also happens with an empty list.
        boolean ret = mShelves.removeAll(shelfList);
        if(ret) {
            refreshShelves();
            return shelfList;
        }
        return null;
    }

    /** 選択中の棚を外す
     * @return ShelfWrapper(List)
     */
    public List<ShelfWrapper> detachSelectedShelves() {
        // Returns the selected shelves even when the list is empty, and renumbers only when
        // something was actually removed.
        List<ShelfWrapper> list = getSelectedShelves();
        if(mShelves.removeAll(list)) {
            refreshShelves();
        }
        return list;
    }

    /** 棚の削除
     * @param shelf 棚
     * @return true/false
     */
    public boolean deleteShelf(ShelfWrapper shelf) {
        // The database delete comes first, and the shelf leaves the list only when it succeeds; on
        // failure the error code is shown as a toast.
        boolean ret = sDB.deleteShelf(shelf.getShelf().getShelfId(), null);
        if(ret) {
            mShelves.remove(shelf);
            refreshShelves();
            return true;
        }

        ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());

        return false;
    }

    /** 指定した位置の棚を削除
     * @param position ポジション
     * @return true/false
     */
    public boolean deleteShelf(int position) {
        if(position >= 0 && position < mShelves.size()) {
            ShelfWrapper shelf = mShelves.get(position);
            return deleteShelf(shelf);
        }

        return false;
    }

    /** 選択した本棚を削除
     * @param shelfList 選択したList<ShelfWrapper>
     * @return int 成功したらshelfList.size()
     */
    public int deleteShelves(List<ShelfWrapper> shelfList) {
        // Deletes in list order and stops at the first failure; for example, with three shelves
        // where the second fails, 1 is returned and the third is never tried.
        int count = 0;

        if(shelfList != null && shelfList.size() > 0) {
            for(int i = 0; i < shelfList.size(); ++i) {
                boolean ret = deleteShelf(shelfList.get(i));
                if(ret) {
                    ++count;
                } else {
                    break;
                }
            }
        }

        return count;
    }

    /**
     * 選択された購入済み本を全て削除します。
     *
     * @param isDeleteFile ファイルの削除有無
     *                     true:ファイルも削除
     * @return true:全削除成功 false:一部失敗
     */
    public boolean deleteSelectedPurchasedBooks(boolean isDeleteFile) {
        // Both deletion results are combined with &=, so a failure on one shelf does not stop the
        // others, but the result stays false.
        boolean result = true;
        for (ShelfWrapper shelf : getShelves()) {
            List<BookWrapper> books = shelf.getSelectedPurchasedBooks();
            if ((books != null) && (!books.isEmpty())) {
                // Purchased and Dropbox selections are deleted in separate calls, each honouring
                // isDeleteFile.
                result &= shelf.deleteBooks(shelf.getSelectedPurchasedBooks(), isDeleteFile);
            }
            books = shelf.getSelectedDropboxBooks();
            if ((books != null) && (!books.isEmpty())) {
                result &= shelf.deleteBooks(shelf.getSelectedDropboxBooks(), isDeleteFile);
            }
        }
        return result;
    }

    /** 選択したユーザーが持っている本を削除
     * @return true:全削除成功 false:一部失敗
     */
    public boolean deleteSelectedOwnedBooks() {
        // Owned books are always deleted with the file flag false.
        boolean result = true;
        for (ShelfWrapper shelf : getShelves()) {
            List<BookWrapper> books = shelf.getSelectedOwnBooks();
            if ((books != null) && (!books.isEmpty())) {
                result &= shelf.deleteBooks(books, false);
            }
        }
        return result;
    }

    /** 選択している本棚リストを取得
     * @return List<ShelfWrapper>
     */
    public List<ShelfWrapper> getSelectedShelves() {
        List<ShelfWrapper> list = new ArrayList<ShelfWrapper>();

        for (int i = 0; i < mShelves.size(); ++i) {
            ShelfWrapper shelf = mShelves.get(i);
            if (shelf.selected) {
                list.add(shelf);
            }
        }

        return list;
    }

    /** 選択していない本棚リストを取得
     * @return List<ShelfWrapper>
     */
    public List<ShelfWrapper> getNotSelectedShelves() {
        List<ShelfWrapper> list = new ArrayList<ShelfWrapper>();

        for(int i = 0; i < mShelves.size(); ++i) {
            ShelfWrapper shelf = mShelves.get(i);
            if (!shelf.selected) {
                list.add(shelf);
            }
        }

        return list;
    }

    /** 選択中の本をリストに格納
     * @return List<BookWrapper>
     */
    public List<BookWrapper> getSelectedBooks() {
        List<BookWrapper> list = new ArrayList<BookWrapper>();

        for(int i = 0; i < mShelves.size(); ++i) {
            ShelfWrapper shelf = mShelves.get(i);
            list.addAll(shelf.getSelectedBooks());
        }

        return list;
    }

    /**
     * 購入済み選択本をリストで返す。
     *
     * @return List<BookWrapper>
     */
    public List<BookWrapper> getSelectedPurchasedBooks() {
        List<BookWrapper> list = new ArrayList<>();

        for(int i = 0; i < mShelves.size(); ++i) {
            ShelfWrapper shelf = mShelves.get(i);
            list.addAll(shelf.getSelectedPurchasedBooks());
            // For each shelf, purchased books come before Dropbox books, and shelves stay in
            // display order.
            list.addAll(shelf.getSelectedDropboxBooks());
        }

        return list;
    }

    /** 選択しているユーザーが持っている本リストを取得
     * @return List<BookWrapper>
     */
    public List<BookWrapper> getSelectedOwnBooks() {
        List<BookWrapper> list = new ArrayList<BookWrapper>();

        for(int i = 0; i < mShelves.size(); ++i) {
            ShelfWrapper shelf = mShelves.get(i);
            list.addAll(shelf.getSelectedOwnBooks());
        }

        return list;
    }

    /** 選択中の本をリストに格納して本棚から外す
     * @return List<BookWrapper>
     */
    public List<BookWrapper> detachSelectedBooks() {
        List<BookWrapper> list = new ArrayList<BookWrapper>();

        for(int i = 0; i < mShelves.size(); ++i) {
            ShelfWrapper shelf = mShelves.get(i);
            // Each shelf detaches its own selected books; a null result from a shelf is skipped.
            List<BookWrapper> detachList = shelf.detachBooks(shelf.getSelectedBooks());
            if(detachList != null) {
                list.addAll(detachList);
            }
        }

        return list;
    }

    /** １冊目の本を取得する
     * @return 1冊目の本
     */
    public BookWrapper getFirstBook() {
        // Looks only at the first shelf, so null comes back when that shelf is empty even if later
        // shelves hold books.
        if(mShelves.size() > 0) {
            ShelfWrapper shelf = mShelves.get(0);
            if(shelf.getBooks().size() > 0) {
                return shelf.getBooks().get(0);
            }
        }

        return null;
    }

    /** 本棚、本の選択状態を解除
     */
    public void clearSelection() {
        for(ShelfWrapper shelf: mShelves) {
            // Clears book selection inside the shelf and the shelf's own selected flag, so both
            // getSelectedBooks and getSelectedShelves become empty.
            shelf.clearSelection();
            shelf.selected = false;
        }
    }

    /** 選択された本の数
     * @return count
     */
    public int getSelectedBookCount() {
        int count = 0;

        for(ShelfWrapper shelf: mShelves) {
            for(BookWrapper book: shelf.getBooks()) {
                // Counts book flags directly, across every loaded shelf.
                if(book.selected) {
                    ++count;
                }
            }
        }
        return count;
    }

    /** 選択された本棚の数
     * @return count
     */
    public int getSelectedShelfCount() {
        int count = 0;

        for(ShelfWrapper shelf: mShelves) {
            if(shelf.selected) {
                ++count;
            }
        }
        return count;
    }

    /** 事前注文(予約)があるか
     * @return true:ある false:ない
     */
    public boolean	getReserveBookShelf(){
        Book[] books = (Book[])sDB.getReservationBookArrayForBookshelf(mBookShelf.getBookShelfId(), null);
        // True when the reservation lookup for this bookshelf returns at least one book.
        if(books.length > 0){
            return true;
        }
        return false;
    }

    /** 事前注文(予約)BookArrayの個数を取得
     * @return 事前注文(予約)BookArrayの個数
     */
    public int getPreorderBooksCount() {
        Object res = sDB.getReservationBookArrayForBookshelf(getBookShelfId(), null);
        int count = 0;
        // A result that is not a Book array counts as 0 preorders.
        if((res instanceof Book[]) == true){
            count = ((Book[])res).length;
        }
        return count;
    }

    /** 棚の状態をリフレッシュ */
    public void refreshShelves() {
        // Does nothing until shelves are loaded; after that it rewrites each shelf's 1-based index
        // and owning bookshelf id, refreshes its books, and sets the stored shelf count to the
        // list size.
        if (mAcquired) {
            for (int i = 0; i < mShelves.size(); ++i) {
                ShelfWrapper shelf = mShelves.get(i);
                shelf.getShelf().setIndex(i+1);
                shelf.getShelf().setBookShelfId(mBookShelf.getBookShelfId());
                shelf.refreshBooks();
            }
            mBookShelf.setShelfCount(mShelves.size());
        }
    }

    /** BookShelfId
     * @return
     */
    public int getBookShelfId() {
        return mBookShelf.getBookShelfId();
    }

    /** getBookshelfSyncId
     * @return
     */
    public String getBookshelfSyncId() {
        return mBookShelf.getSyncId();
    }

    /** ラベルのフォントカラー
     * @param defaultColor
     * @return
     */
    public int getLabelFontColor(int defaultColor) {
        String colorString = mBookShelf.getLabelFontColor();
        // A null or empty stored colour gives the default; otherwise Color.parseColor reads it,
        // which accepts forms such as #RRGGBB and #AARRGGBB and throws IllegalArgumentException on
        // text it cannot parse.
        return ((colorString != null) && (colorString.length() != 0)) ? Color.parseColor(colorString) : defaultColor;
    }

    /** ラインカラー
     * @param defaultColor
     * @return
     */
    public int getLineColor(int defaultColor) {
        String colorString = mBookShelf.getLineColor();
        return ((colorString != null) && (colorString.length() != 0)) ? Color.parseColor(colorString) : defaultColor;
    }

    /** 棚ラインカラー
     * @param defaultColor
     * @return
     */
    public int getWallpaperLineColor(int defaultColor) {
        // Only wallpaper, server and Dropbox backgrounds use the stored line colour; every other
        // background type returns the given default unchanged.
        switch (MetaDef.BOOKSHELF_BACKGROUND_TYPE.get(getBookShelf().getBackgroundType())) {
            case BOOKSHELF_BACKGROUND_WALLPAPER:
            case BOOKSHELF_BACKGROUND_SERVER:
            case BOOKSHELF_BACKGROUND_DROPBOX:
                defaultColor = getLineColor(defaultColor);
                break;
        }
        return defaultColor;
    }

    /** 壁紙フォントカラー
     * @param defaultColor
     * @return
     */
    public int getWallpaperFontColor(int defaultColor) {
        switch (MetaDef.BOOKSHELF_BACKGROUND_TYPE.get(getBookShelf().getBackgroundType())) {
            case BOOKSHELF_BACKGROUND_WALLPAPER:
            case BOOKSHELF_BACKGROUND_SERVER:
            case BOOKSHELF_BACKGROUND_DROPBOX:
                defaultColor = getLabelFontColor(defaultColor);
                break;
        }
        return defaultColor;
    }

    /** 棚リストを取得(制御はしないでください)
     * @return 書棚リスト
     */
    public List<ShelfWrapper> getShelves() {
        // A read-only view of the live list, so it reflects later changes, while add and remove
        // calls on it throw.
        return Collections.unmodifiableList(mShelves);
    }

    /** 更新されたか
     * @return
     */
    public boolean isUpdated() {
        if(mSortLastUpdateDate == null){
            return false;
        }
        // True when the sort was registered on a day whose day-of-month equals today's; month and
        // year are not compared.
        return (mSortLastUpdateDate.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE));
    }

    /** 本棚セレクタースリットの描画に使用するオートスナップファイルの取得
     * @return オートスナップファイル
     */
    public File getBookshelfCaptureFile(){
        // The snapshot path is chosen from the bookshelf sync id and whether the user is logged
        // out.
        return DirectoryUtil.getBookShelfSelectorSnapPath(getBookshelfSyncId(), !PropertyUtil.isLogin());
    }

    /** キーカラー
     * @param data
     * @return
     */
    public boolean setBookShelfKeyColor(final BookShelfBackgroundData data) {
        // When the background cannot be decoded, false is returned and the background data is not
        // touched.
        Bitmap bitmap = decodeFile(data.getBackgroundPath());
        if(bitmap != null){
            Palette.Builder builder = new Palette.Builder(bitmap);
            // The palette is built asynchronously, so the colours, the background save and the
            // event all happen later in the listener, after this method has returned.
            builder.generate(new Palette.PaletteAsyncListener(){

                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getVibrantSwatch();
                    if(swatch != null){
                        data.setLineColor(getARGBHexColorString(swatch.getRgb()));
                        data.setLabelFontColor(getARGBHexColorString(swatch.getBodyTextColor()));
                        // Order of choice: the vibrant swatch sets line and label colours with a
                        // dark-vibrant background; otherwise the muted swatch with a dark-muted
                        // background; otherwise app resource colours and white text. 0xFFC4C4C4 is
                        // the grey fallback when the dark colour is missing.
                        data.setBackgroundColor(getARGBHexColorString(palette.getDarkVibrantColor(0xFFC4C4C4)));
                    }else{
                        swatch = palette.getMutedSwatch();
                        if(swatch != null){
                            data.setLineColor(getARGBHexColorString(swatch.getRgb()));
                            data.setLabelFontColor(getARGBHexColorString(swatch.getBodyTextColor()));
                            data.setBackgroundColor(getARGBHexColorString(palette.getDarkMutedColor(0xFFC4C4C4)));
                        }else{
                            data.setLineColor(getARGBHexColorString(ContextCompat.getColor(Application.getContext(), R.color.appcolor)));
                            data.setLabelFontColor(getARGBHexColorString(0xFFFFFFFF));
                            data.setBackgroundColor(getARGBHexColorString(ContextCompat.getColor(Application.getContext(), R.color.bookshelf_backgroundcolor_default)));
                        }
                    }

                    // Saves the derived colours without conversion, then posts GetKeyColorEvent so
                    // listeners can redraw.
                    setBackground(data, false);
                    Bus.getInstance().post(new GetKeyColorEvent());
                }

            });

            // True here only means decoding succeeded and palette generation started.
            return true;
        }

        return false;
    }

    /**
     * Blocking version of setBookShelfKeyColor that generates the palette on the calling thread
     * and always ends by saving the background and posting GetKeyColorEvent, even when the image
     * cannot be decoded.
     */
    public void setBookShelfKeyColorSync(final BookShelfBackgroundData data) {
        Bitmap bitmap = decodeFile(data.getBackgroundPath());
        if(bitmap != null){
            Palette.Builder builder = new Palette.Builder(bitmap);
            Palette palette = builder.generate();
            Palette.Swatch swatch = palette.getVibrantSwatch();
            if(swatch != null){
                data.setLineColor(getARGBHexColorString(swatch.getRgb()));
                data.setLabelFontColor(getARGBHexColorString(swatch.getBodyTextColor()));
                // Unlike the async version, a missing dark swatch falls back to the vibrant
                // colour, and likewise the muted colour in the muted branch, before the grey
                // default.
                if(palette.getDarkVibrantSwatch() != null){
                    data.setBackgroundColor(getARGBHexColorString(palette.getDarkVibrantColor(0xFFC4C4C4)));
                }else{
                    data.setBackgroundColor(getARGBHexColorString(palette.getVibrantColor(0xFFC4C4C4)));
                }
            }else{
                swatch = palette.getMutedSwatch();
                if(swatch != null){
                    data.setLineColor(getARGBHexColorString(swatch.getRgb()));
                    data.setLabelFontColor(getARGBHexColorString(swatch.getBodyTextColor()));
                    if(palette.getDarkMutedSwatch() != null){
                        data.setBackgroundColor(getARGBHexColorString(palette.getDarkMutedColor(0xFFC4C4C4)));
                    }else{
                        data.setBackgroundColor(getARGBHexColorString(palette.getMutedColor(0xFFC4C4C4)));
                    }
                }else{
                    data.setLineColor(getARGBHexColorString(ContextCompat.getColor(Application.getContext(), R.color.appcolor)));
                    // Default label text comes from the app text colour resource here, while the
                    // async version uses white.
                    data.setLabelFontColor(getARGBHexColorString(ContextCompat.getColor(Application.getContext(), R.color.apptextcolor)));
                    data.setBackgroundColor(getARGBHexColorString(ContextCompat.getColor(Application.getContext(), R.color.bookshelf_backgroundcolor_default)));
                }
            }

            setBackground(data, false);
            Bus.getInstance().post(new GetKeyColorEvent());
        }else{
            // An undecodable background still gets the app default line, label and background
            // colours, so the shelf is always given colours.
            data.setLineColor(getARGBHexColorString(ContextCompat.getColor(Application.getContext(), R.color.appcolor)));
            data.setLabelFontColor(getARGBHexColorString(ContextCompat.getColor(Application.getContext(), R.color.apptextcolor)));
            data.setBackgroundColor(getARGBHexColorString(ContextCompat.getColor(Application.getContext(), R.color.bookshelf_backgroundcolor_default)));

            setBackground(data, false);
            Bus.getInstance().post(new GetKeyColorEvent());
        }
    }

    /** 著者の書棚を置く棚を作成
     * @param _authorBF
     * @param _authorId
     * @param _sectionType
     * @param _shelfName
     * @return true/false
     */
    public boolean createAuthorShelf(String _authorBF, int _authorId, int _sectionType, String _shelfName) {
        // Creation happens in the database; refreshShelves renumbers only what is already loaded.
        if(sDB.createAuthorShelf(_authorBF, _authorId, _sectionType, _shelfName, null)) {
            refreshShelves();
            return true;
        }

        return false;
    }

    /** シリーズの書棚作成（新規）
     * @param _seriesId
     * @param _sectionType
     * @param _bookshelfName
     * @return　true/false
     */
    public boolean createSeriesBookShelf(int _seriesId, int _sectionType, String _bookshelfName) {
        if(sDB.createSeriesBookShelf(_seriesId, _sectionType, _bookshelfName, null)) {
            refreshShelves();
            return true;
        }

        return false;
    }

    /** 著者の書棚を作成（新規）
     * @param _authorNameBF
     * @param _sectionType
     * @param _bookshelfName
     * @return　true/false
     */
    public boolean createAuthorBookShelf(String _authorNameBF, int _sectionType, String _bookshelfName) {
        if(sDB.createAuthorBookShelf(_authorNameBF, _sectionType, _bookshelfName, null)) {
            refreshShelves();
            return true;
        }

        return false;
    }

    /**
     * 本idから著者情報を取得
     * @param _bookId
     * @return
     */
    public Author[] getAuthorArrayWithBookId(int _bookId) {
        // Casts the raw database result straight to an Author array.
        return (Author[])sDB.getAuthorArrayWithBookId(_bookId, null);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /* properties */

    /** BookShelf
     * @return
     */
    public BookShelf getBookShelf() {
        return mBookShelf;
    }

    /** SmartSection
     * @return
     */
    public int getSmartSectionType() {
        return mSmartLastSectionType;
    }

    /** Sort
     * @return
     */
    public int getSortSectionType() {
        return mSortLastSectionType;
    }

    /** isBookShelfSort
     * @return
     */
    public boolean isBookShelfSort(){
        return mSort;
    }

    /** スマート本棚かどうか
     * @return true/false
     */
    public boolean isSmartBookShelf() {
        return mSmart;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /* listener */

    /** リロード画面時のウォッチャー
     */
    public interface ReloadWatcher {
        /**
         * The only watcher method this class calls, after loads, cached loads and swaps.
         */
        public void onReloadBookShelf(BookShelfWrapper wrapper);
        /**
         * This class never calls this method.
         */
        public void onReloadSmartBookShelf(BookShelfWrapper wrapper);
    };

    /** リロード画面時の設定
     * @param watcher
     */
    public void setReloadWatcher(ReloadWatcher watcher) {
        // Passing null turns notifications off.
        mReloadWatcher = watcher;
    }

    /**
     * キーカラー取得完了イベント
     */
    public static final class GetKeyColorEvent {
    }

    /**
     * getARGBHexColorString
     * @param color
     * @return
     */
    private static String getARGBHexColorString(int color){
        // Writes the colour as uppercase hex after '#', with no zero padding; for example,
        // 0xFFC4C4C4 becomes "#FFC4C4C4".
        String hexColor = Integer.toHexString(color).toUpperCase(Locale.ROOT);
        return "#" + hexColor;
    }
}
