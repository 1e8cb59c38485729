/*
 * Keeps one book's bookmarks, annotations, reading state and metadata for the viewer, reading and
 * writing them through ViewerDatabaseProxy and posting bookmark events on the Bus. A negative book
 * id means there is no database row, so the lists live only in memory and writes skip the
 * database. The lists load lazily on the first read or change and are re-sorted after every add;
 * the update and delete paths write the database first and then mirror the change in the cached
 * list. Only onServiceConnected fills mBookSyncId, which annotation loading and saving pass on for
 * graffiti files, so it is expected to run before those.
 */
package jp.co.sydatra.base.ebook.view.page.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.LeftMenuThumbnail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Reading;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.LastPageInformation;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.RegisterRatePoint;

public class DBBookProfile {
    /**
     * Posted by addBookMark after the bookmark is in the cached list and, when there is a book id,
     * stored in the database.
     */
    public static class BookmarkAddedEvent {
        public final BookMark bookMark;
        public BookmarkAddedEvent(BookMark bookMark) {
            this.bookMark = bookMark;
        }
    }
    /**
     * Posted by updateBookmark once the database write succeeded, whether or not a cached entry
     * matched.
     */
    public static class BookmarkEditedEvent {
        public final BookMark bookMark;
        public BookmarkEditedEvent(BookMark bookMark) {
            this.bookMark = bookMark;
        }
    }
    /**
     * Posted by either deleteBookMark overload after removal, and never when the removal or the
     * database delete fails.
     */
    public static class BookmarkDeletedEvent {
        public final BookMark bookMark;
        public BookmarkDeletedEvent(BookMark bookMark) {
            this.bookMark = bookMark;
        }
    }

    private final ViewerDatabaseProxy mDatabase;
    private final int mBookId;
    /**
     * True when the id is negative; every add, update and delete then skips the database.
     */
    private final boolean mNoBookId;
    private final boolean mIsSample;
    /**
     * Passed through to every database call so sample and non-sample data stay apart.
     */
    private final boolean mIsTakeOverSample;

    /**
     * Filled by getBookInformation; a null result is not kept, so the next call queries again.
     */
    private Book mBook = null;

    /**
     * Used as the key for graffiti JSON when annotations are loaded and saved.
     */
    private String mBookSyncId = null;
    /**
     * Title and author stay null unless onServiceConnected finds non-empty values for a book that
     * isOwnedBook reports as not owned.
     */
    private String mBookTitle = null;
    private String mBookAuthor = null;

    /**
     * Null means not loaded yet; once loaded, bookmarks are ordered by character index and
     * annotations by start index.
     */
    private ArrayList<BookMark> mBookMarkList;
    private ArrayList<BookAnnotation> mBookAnnotationList;

    public DBBookProfile(ViewerDatabaseProxy database, int bookId, boolean isSample, boolean isTakeOverSample) {
        mDatabase = database;
        mBookId = bookId;
        mNoBookId = mBookId < 0;
        mIsSample = isSample;
        mIsTakeOverSample = isTakeOverSample;
    }

    /**
     * The sync id is requested even without a book id, but only a real id is recorded as the last
     * opened book. isOwnedBook loads and caches the Book that the title lookup then reuses.
     */
    public void onServiceConnected() {
        mBookSyncId = mDatabase.getBookSyncId(mBookId, mIsTakeOverSample, null);
        if (hasBookId()) {
            PropertyUtil.setPageLastBookId(mBookId);
        }

        // タイトルと著者を取得（空でなければ上書き）
        if (!isOwnedBook()) {
            Book book = getBookInformation();
            if (book != null) {
                if(!TextUtils.isEmpty(book.getTitle())){
                    mBookTitle = book.getTitle();
                }
                if(!TextUtils.isEmpty(book.getAuthor())){
                    mBookAuthor = book.getAuthor();
                }
            }
        }
    }

    /**
     * Each call builds a new helper that shares this profile's database and take-over-sample flag.
     */
    public LastPageInformation getLastPageInformation() {
        return new LastPageInformation(mDatabase, mIsTakeOverSample);
    }

    public RegisterRatePoint getRegisterRatePoint(){
        return new RegisterRatePoint(mDatabase, mIsTakeOverSample);
    }

    public List<BookMark> getBookMarkList() {
        return getBookMarkList(false);
    }

    /**
     * With refresh true, the list is rebuilt from the database. Without a book id, the in-memory
     * list is kept even on refresh, because it is the only copy.
     */
    public List<BookMark> getBookMarkList(boolean refresh){
        if (!refresh && mBookMarkList != null) {
            return mBookMarkList;
        }
        if (mNoBookId) {
            if (mBookMarkList == null) {
                mBookMarkList = new ArrayList<>();
            }
            return mBookMarkList;
        }

        mBookMarkList = new ArrayList<>();

        List<Annotation> annotations = mDatabase.getBookmarkArray(mBookId, mIsTakeOverSample, null);
        if (annotations != null) {
            for (int i = 0; i < annotations.size(); ++i) {
                BookMark bookMark = new BookMark(annotations.get(i));
                mBookMarkList.add(bookMark);
            }
        }
        // Sorting puts the list in ascending character index whatever order the database returned.
        mBookMarkList.sort(Comparator.comparingLong(BookMark::getCharacterIndex));
        return mBookMarkList;
    }

    /**
     * Returns false without any write or event when a bookmark already sits at the same character
     * index. With a book id, the cached entry is a new BookMark built from the stored row, so it
     * carries the new annotation id; without one, the caller's object is cached as is.
     */
    public boolean addBookMark(BookMark bookMark) {
        if (mBookMarkList == null) {
            getBookMarkList(true);
        }
        for (BookMark bm : mBookMarkList) {
            if (bm.getCharacterIndex() == bookMark.getCharacterIndex()) {
                return false;
            }
        }

        if (!mNoBookId) {
            Annotation annotation = new Annotation();
            annotation.setBookId(mBookId);
            // A bookmark is stored as an annotation with the bookmark flag and zero length, so
            // start and end are the same index.
            annotation.setBookmarkFlag(true);
            annotation.setStartIndex(bookMark.getCharacterIndex());
            annotation.setEndIndex(bookMark.getCharacterIndex());
            annotation.setBody(bookMark.getLabel());
            annotation.setComment(bookMark.getComment());
            annotation.setMarkColor(getRGBHexColorString(bookMark.getDrawColor()));
            int id = mDatabase.registBookmarkBase(annotation, mIsTakeOverSample, null);
            // A negative id from the database means the row was not stored; the list is left
            // unchanged.
            if (id < 0) {
                return false;
            }
            // The stored id is what later updateBookmark and deleteBookMark calls match on.
            annotation.setAnnotationId(id);

            BookMark bm = new BookMark(annotation);
            mBookMarkList.add(bm);
            mBookMarkList.sort(Comparator.comparingLong(BookMark::getCharacterIndex));
            Bus.getInstance().post(new BookmarkAddedEvent(bm));
            return true;
        } else {
            mBookMarkList.add(bookMark);
            mBookMarkList.sort(Comparator.comparingLong(BookMark::getCharacterIndex));
            Bus.getInstance().post(new BookmarkAddedEvent(bookMark));
        }
        return true;
    }

    /**
     * Matches on annotation id and replaces the first cached entry with the caller's object. The
     * list is not re-sorted here, so a changed character index keeps its old position.
     */
    public boolean updateBookmark(BookMark bookMark){
        Annotation annotation = new Annotation();
        annotation.setBookId(mBookId);
        annotation.setBookmarkFlag(true);
        annotation.setAnnotationId(bookMark.getAnnotationId());
        annotation.setStartIndex(bookMark.getCharacterIndex());
        annotation.setEndIndex(bookMark.getCharacterIndex());
        annotation.setBody(bookMark.getLabel());
        annotation.setComment(bookMark.getComment());
        annotation.setMarkColor(getRGBHexColorString(bookMark.getDrawColor()));
        // Without a book id, the database is skipped and only the cache changes.
        if (!mNoBookId && !mDatabase.updateAnnotationAll(annotation, mIsTakeOverSample, null)) {
            return false;
        }
        for (int i = 0; i < mBookMarkList.size(); i++) {
            BookMark bm = mBookMarkList.get(i);
            if (bm.getAnnotationId() == bookMark.getAnnotationId()) {
                mBookMarkList.set(i, bookMark);
                break;
            }
        }
        Bus.getInstance().post(new BookmarkEditedEvent(bookMark));
        return true;
    }

    /**
     * The list removal goes by BookMark equality. The entry is taken out of the cache before the
     * database delete, so it stays removed even when that delete fails and false is returned.
     */
    public boolean deleteBookMark(BookMark bookMark) {
        if (mBookMarkList == null) {
            getBookMarkList(true);
        }
        if (mBookMarkList.remove(bookMark)) {
            if (mNoBookId) {
                Bus.getInstance().post(new BookmarkDeletedEvent(bookMark));
                return true;
            }
            if (mDatabase.deleteBookmark(bookMark.getAnnotationId(), mIsTakeOverSample, null)) {
                Bus.getInstance().post(new BookmarkDeletedEvent(bookMark));
                return true;
            }
        }
        return false;
    }

    /**
     * The index is a position in the sorted list. As in the other overload, the entry leaves the
     * cache before the database delete is tried.
     */
    public boolean deleteBookMark(int index) {
        if (mBookMarkList == null) {
            getBookMarkList(true);
        }
        if(index < 0 || index >= mBookMarkList.size()){
            return false;
        }

        BookMark bookMark = mBookMarkList.remove(index);
        if (mNoBookId || mDatabase.deleteBookmark(bookMark.getAnnotationId(), mIsTakeOverSample, null)) {
            Bus.getInstance().post(new BookmarkDeletedEvent(bookMark));
            return true;
        }
        return false;
    }

    public List<BookAnnotation> getBookAnnotationList() {
        return getBookAnnotationList(false);
    }

    /**
     * Same caching rules as getBookMarkList; the database rows are fetched in chunks by
     * getAnnotationArray.
     */
    public List<BookAnnotation> getBookAnnotationList(boolean refresh) {
        if (!refresh && mBookAnnotationList != null) {
            return mBookAnnotationList;
        }
        if (mNoBookId) {
            if (mBookAnnotationList == null) {
                mBookAnnotationList = new ArrayList<>();
            }
            return mBookAnnotationList;
        }

        mBookAnnotationList = new ArrayList<>();
        List<Annotation> annotations = getAnnotationArray(mBookId, mIsTakeOverSample, null);

        if(annotations != null){
            for (Annotation annotation : annotations) {
                // グラフィティ無効時はグラフィティを除外
                if (annotation.getMarkType() == MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI &&
                        !PropertyUtil.isEnableGraffiti()) {
                    continue;
                }

                BookAnnotation bookAnnotation = new BookAnnotation(annotation);
                // Graffiti strokes are loaded from a file keyed on the book sync id, so a null
                // sync id reaches this call if onServiceConnected has not run.
                bookAnnotation.loadGraffitiJSON(mBookSyncId);
                mBookAnnotationList.add(bookAnnotation);
            }
        }

        // Ordered by start index, which addBookAnnotation keeps after each insert.
        mBookAnnotationList.sort(Comparator.comparingLong(BookAnnotation::getStartIndex));
        return mBookAnnotationList;
    }

    // アノテーションを分割して取得する。取得できない場合は取得件数を半分にし、1件でも取得できなければその1件を飛ばす
    private List<Annotation> getAnnotationArray(final int bookId, final boolean takeOverSample, final DatabaseMethodCallback<Object> callback){
        // Example: with 7 rows, asking for 7 fails, so it asks for 3 at offset 0 and gets them.
        // Asking for 3 at offset 3 fails, so it asks for 1 at offset 3; that fails too, so row 3
        // is skipped. It then goes on one row at a time, because count never grows back. A count
        // of zero returns an empty list without fetching.
        final List<Annotation> result = new ArrayList<>();
        final int maxCount = (int) mDatabase.getAnnotationCount(bookId, takeOverSample, null);
        int offset = 0;
        int count = maxCount;
        while(offset < maxCount){
            final List<Annotation> collection = mDatabase.getAnnotationArrayLimit(bookId, count, offset, takeOverSample, callback);
            if(collection == null || collection.size() <= 0){
                if(count == 1){
                    offset ++;
                }else{
                    count /= 2;
                }
            }else{
                result.addAll(collection);
                offset += collection.size();
                // Shrinks the last request so it never asks past the total count.
                if(((offset + count) > maxCount)){
                    count = maxCount - offset;
                }
            }
        }
        return result;
    }

    /**
     * Returns false only when saving the graffiti file or storing the row fails, and by then the
     * merges and removals in the loop have already happened. No event is posted for annotations.
     */
    public boolean addBookAnnotation(BookAnnotation bookAnnotation) {
        if (mBookAnnotationList == null) {
            getBookAnnotationList(true);
        }

        // 重なるものがあったとき重なるものを加算してひとつにする
        for (int i = 0; i < mBookAnnotationList.size(); i++) {
            BookAnnotation beforeAnnotation = mBookAnnotationList.get(i);

            // annotationIdが同じ場合は編集扱い
            if (beforeAnnotation.getAnnotationId() == bookAnnotation.getAnnotationId()) {
                mBookAnnotationList.remove(beforeAnnotation);

            } else if (beforeAnnotation.getGraffitiPathCount() == 0 && beforeAnnotation.isOverlapping(bookAnnotation)) {
                bookAnnotation.combine(beforeAnnotation);
                deleteBookAnnotation(beforeAnnotation);

            } else {
                continue;
            }

            // 1件削除したので、同じ位置から改めて確認する
            i--;
        }

        if (!mNoBookId) {
            String graffitiFileName;
            // A sync id already on the annotation is reused as the graffiti file name; otherwise
            // the database supplies a new UUID, which also becomes the row's sync id.
            if (bookAnnotation.getSyncId() != null) {
                graffitiFileName = bookAnnotation.getSyncId();
            } else {
                graffitiFileName = mDatabase.getUUID(null);
            }

            // Graffiti strokes are written to their file before the row is stored, so a failed
            // file write leaves no row.
            if (bookAnnotation.getMarkType() == MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI.getValue() &&
                    !bookAnnotation.saveGraffitiJSON(mBookSyncId, graffitiFileName)) {
                return false;
            }

            Annotation annotation = new Annotation();
            annotation.setBookId(mBookId);
            annotation.setBookmarkFlag(false);
            annotation.setAnnotationId(bookAnnotation.getAnnotationId());
            annotation.setSyncId(graffitiFileName);
            annotation.setStartIndex(bookAnnotation.getStartIndex());
            annotation.setEndIndex(bookAnnotation.getEndIndex());
            annotation.setBody(bookAnnotation.getBody());
            annotation.setComment(bookAnnotation.getComment());
            annotation.setMarkType(MetaDef.VIEWER_MARK_TYPE.get(bookAnnotation.getMarkType()));
            annotation.setMarkColor(getRGBHexColorString(bookAnnotation.getDrawColor()));
            int id = mDatabase.registAnnotationBase(annotation, mIsTakeOverSample, null);
            if (id < 0) {
                return false;
            }
            annotation.setAnnotationId(id);

            // The cached entry is rebuilt from the stored row to carry the new id, and the
            // caller's stroke data is copied onto it.
            BookAnnotation ba = new BookAnnotation(annotation);
            ba.setGraffitiData(bookAnnotation.getGraffitiData());
            mBookAnnotationList.add(ba);
            mBookAnnotationList.sort(Comparator.comparingLong(BookAnnotation::getStartIndex));
        } else {
            mBookAnnotationList.add(bookAnnotation);
            mBookAnnotationList.sort(Comparator.comparingLong(BookAnnotation::getStartIndex));
        }
        return true;
    }

    /**
     * Rewrites the row by annotation id without touching the sync id or the graffiti file. It then
     * replaces the matching cached entry without re-sorting and posts no event.
     */
    public boolean updateBookAnnotation(BookAnnotation bookAnnotation){
        Annotation annotation = new Annotation();
        annotation.setBookId(mBookId);
        annotation.setBookmarkFlag(false);
        annotation.setAnnotationId(bookAnnotation.getAnnotationId());
        annotation.setStartIndex(bookAnnotation.getStartIndex());
        annotation.setEndIndex(bookAnnotation.getEndIndex());
        annotation.setBody(bookAnnotation.getBody());
        annotation.setComment(bookAnnotation.getComment());
        annotation.setMarkType(MetaDef.VIEWER_MARK_TYPE.get(bookAnnotation.getMarkType()));
        annotation.setMarkColor(getRGBHexColorString(bookAnnotation.getDrawColor()));
        if (!mNoBookId && !mDatabase.updateAnnotationAll(annotation, mIsTakeOverSample, null)) {
            return false;
        }
        for (int i = 0; i < mBookAnnotationList.size(); i++) {
            BookAnnotation ba = mBookAnnotationList.get(i);
            if (ba.getAnnotationId() == bookAnnotation.getAnnotationId()) {
                mBookAnnotationList.set(i, bookAnnotation);
                break;
            }
        }
        return true;
    }

    /**
     * Returns true only if the entry was cached, there is a book id and the database delete
     * succeeded. Without a book id it removes the cached entry but still returns false.
     */
    public boolean deleteBookAnnotation(BookAnnotation bookAnnotation) {
        if (mBookAnnotationList == null) {
            getBookAnnotationList(true);
        }
        return mBookAnnotationList.remove(bookAnnotation) && !mNoBookId && mDatabase.deleteAnnotation(bookAnnotation.getAnnotationId(), mIsTakeOverSample, null);
    }

    /**
     * Removes by position in the start-index order and reports success only for a successful
     * database delete.
     */
    public boolean deleteBookAnnotation(int index) {
        if (mBookAnnotationList == null) {
            getBookAnnotationList(true);
        }
        if(index < 0 || index >= mBookAnnotationList.size()){
            return false;
        }

        BookAnnotation bookAnnotation = mBookAnnotationList.remove(index);
        return !mNoBookId && mDatabase.deleteAnnotation(bookAnnotation.getAnnotationId(), mIsTakeOverSample, null);
    }

    /**
     * The database is updated first. The result is false if no cached annotation has the id, even
     * though the row was already changed.
     */
    public boolean updateGraffitiLineWidth(int annotationId, int lineWidth) {
        if (mNoBookId || !mDatabase.updateGraffitiLineWidth(annotationId, lineWidth, mIsTakeOverSample, null)) {
            return false;
        }
        for (BookAnnotation ba : mBookAnnotationList) {
            if (annotationId == ba.getAnnotationId()) {
                ba.setLineWidth(lineWidth);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there is no book id or no stored row. Any turning value other than
     * vertical or horizontal maps to TURNING_ORIGINAL, and the last read position comes back as a
     * BookMark with only its character index set.
     */
    public ReadingInfo getReadingInfo() {
        ReadingInfo info = null;
        if (mNoBookId) {
            return null;
        }
        Reading reading = mDatabase.getReadingInfo(mBookId, mIsTakeOverSample, null);
        if (reading != null) {
            info = new ReadingInfo();
            info.setFontSize(reading.getFontSize());
            info.setLastDateTime(reading.getLastDateTime());
            switch (MetaDef.VIEWER_TURNING_TYPE.get(reading.getLastTurning())) {
                case VIEWER_TURNING_VERTICAL:
                    info.setLastTurning(ReadingInfo.TURNING_VERTICAL);
                    break;
                case VIEWER_TURNING_HORIZONTAL:
                    info.setLastTurning(ReadingInfo.TURNING_HORIZONTAL);
                    break;
                default:
                    info.setLastTurning(ReadingInfo.TURNING_ORIGINAL);
                    break;
            }
            info.setTheme(reading.getTheme());
            info.setLineSpace(reading.getLineSpace());
            BookMark bookMark = new BookMark();
            bookMark.setCharacterIndex(reading.getLastIndex());
            info.setLastBookmark(bookMark);
        }
        return info;
    }

    /**
     * Writes field by field and stops at the first failed write, so earlier writes stay. Last date
     * and last index are always written; font size, turning, line space and theme are written only
     * when their per-book settings are on. info.getLastBookmark() must be non-null.
     */
    public boolean setReadingInfo(ReadingInfo info) {
        if (mNoBookId || info == null) {
            return false;
        }
        if (PropertyUtil.isEachBookFontSize() && !mDatabase.updateFontSize(mBookId, info.getFontSize(), mIsTakeOverSample, null)) {
            return false;
        }
        if (!mDatabase.updateLastDateTime(mBookId, info.getLastDateTime(), mIsTakeOverSample, null)) {
            return false;
        }
        if (!mDatabase.updateLastIndex(mBookId, info.getLastBookmark().getCharacterIndex(), mIsTakeOverSample, null)) {
            return false;
        }
        if (PropertyUtil.isEachBookBinding()) {
            switch (info.getLastTurning()) {
                case ReadingInfo.TURNING_VERTICAL:
                    if (!mDatabase.updateLastTurning(mBookId, MetaDef.VIEWER_TURNING_TYPE.VIEWER_TURNING_VERTICAL, mIsTakeOverSample, null)) {
                        return false;
                    }
                    break;
                case ReadingInfo.TURNING_HORIZONTAL:
                    if (!mDatabase.updateLastTurning(mBookId, MetaDef.VIEWER_TURNING_TYPE.VIEWER_TURNING_HORIZONTAL, mIsTakeOverSample, null)) {
                        return false;
                    }
                    break;
                default:
                    if (!mDatabase.updateLastTurning(mBookId, MetaDef.VIEWER_TURNING_TYPE.VIEWER_TURNING_ORIGINAL, mIsTakeOverSample, null)) {
                        return false;
                    }
                    break;
            }
        }
        if (PropertyUtil.isEachBookLineSpace() && !mDatabase.updateLineSpace(mBookId, info.getLineSpace(), mIsTakeOverSample, null)) {
            return false;
        }
        if (PropertyUtil.isEachBookTheme() && !mDatabase.updateTheme(mBookId, info.getTheme(), mIsTakeOverSample, null)) {
            return false;
        }

        return true;
    }

    public List<LeftMenuThumbnail> getRecentReadThumbnails() {
        final int MAX_THUMBNAIL_COUNT = 4;
        // At most 4 thumbnails are asked for, with the current lock state of the secret shelf;
        // none for a take-over sample or a missing book id.
        List<LeftMenuThumbnail> thumbnails = mNoBookId || mIsTakeOverSample ? null :
                mDatabase.getLeftMenuThumbnailArray(MAX_THUMBNAIL_COUNT, SecretBookShelfUtil.getLibraryIsLocked(), false, null);
        // An empty list is returned rather than null, so callers can iterate without a check.
        return thumbnails != null ? thumbnails : new ArrayList<>();
    }

    public Book getBookInformation() {
        if (mBook != null) {
            return mBook;
        }
        if (hasBookId()) {
            mBook = mDatabase.getBookInformation(mBookId, mIsTakeOverSample, null);
            return mBook;
        }
        return null;
    }

    /**
     * True for the OWN and READON purchase types only. It reads the cached Book, so the book id
     * must resolve to a row.
     */
    public boolean isOwnedBook() {
        if (hasBookId()) {
            switch (MetaDef.LOCAL_PURHCASE_TYPE.get(getBookInformation().getPurchaseDevice())) {
                case PURCHASE_TYPE_OWN:
                case PURCHASE_TYPE_READON: {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: 0x80FF8000 becomes "#FF8000"; the mask always leaves exactly six hex digits.
     */
    private static String getRGBHexColorString(int color) {
        // 0xAARRGGBB→0xRRGGBB
        return String.format("#%06X", color & 0x00FFFFFF);
    }

    /**
     * True for any purchase type except OWN, PREIN and READON; always false without a book id.
     */
    public boolean isPurchasedBook() {
        if (hasBookId()) {
            switch (MetaDef.LOCAL_PURHCASE_TYPE.get(getBookInformation().getPurchaseDevice())) {
                case PURCHASE_TYPE_OWN:
                case PURCHASE_TYPE_PREIN:
                case PURCHASE_TYPE_READON:
                    break;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * All four conditions must hold: a book id, not a sample, purchased, and an account that is
     * not logged out.
     */
    public boolean shouldShowNextVolumeNavigation() {
        return hasBookId() && !mIsSample && isPurchasedBook() && !AccountUtil.isLoggedout();
    }

    public String getBookAuthor() { return mBookAuthor;}
    public int getBookId(){return mBookId;}
    public String getBookTitle(){return mBookTitle;}
    public boolean hasBookId(){ return !mNoBookId;}
    public boolean isSample(){ return mIsSample;}
    public boolean isTakeOverSample(){ return mIsTakeOverSample;}
}
