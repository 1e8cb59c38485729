/*
 * Serves the viewer's database calls in-process, with no service behind them: each data method
 * hands its arguments to a privately held ViewerDatabase and returns that result directly to the
 * caller. The DatabaseMethodCallback argument of every override is ignored and never invoked, so
 * callers must read the return value rather than wait for the callback. Binding completes at once
 * by notifying the caller's ServiceConnection synchronously, and unbinding does nothing, so no
 * connection state exists between the two calls.
 */
package jp.co.sydatra.base.ebook.hybookdb.database;

import android.content.Context;
import android.content.ServiceConnection;

import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DisplayBookDetailData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.LeftMenuThumbnail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Reading;

/**
 * Implements ViewerDatabaseProxy without a bound service; the ViewerDatabase calls pass a null
 * callback onward to the native layer.
 */
public class ViewerDatabaseProxyDummy extends ViewerDatabaseProxy {

	/**
	 * Created once per proxy by the initializer below and shared by all delegating methods;
	 * ViewerDatabase holds no fields, so it keeps no state between calls.
	 */
	private final ViewerDatabase mDatabase;
	{
		mDatabase = new ViewerDatabase();
	}

	/**
	 * Reports a connection at once so code waiting on onServiceConnected can go ahead without a
	 * real bind.
	 */
	@Override
	public void bindDatabaseStore(Context context,
			ServiceConnection serviceConnection) {
		// A null connection is skipped, so binding with no listener is a no-op rather than a
		// NullPointerException.
		if(serviceConnection != null){
			// Both the component name and the binder are passed as null, so the listener must not
			// use either one.
			serviceConnection.onServiceConnected(null, null);
		}
	}

	/**
	 * Nothing was bound, so there is nothing to release; calling this before or without
	 * bindDatabaseStore is harmless.
	 */
	@Override
	public void unbindDataStore(Context context) {
	}

	/**
	 * The list wraps the native String array with Arrays.asList, so it is fixed-size and backed by
	 * that array; add or remove throws UnsupportedOperationException, and a null native result
	 * comes back as null rather than an empty list.
	 */
	@Override
	public List<String> getFilePath(int bookId, boolean isPublication,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getFilePath(bookId, isPublication);
	}

	@Override
	public Reading getReadingInfo(int bookId, boolean isPublication,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getReadingInfo(bookId, isPublication);
	}

	@Override
	public List<Annotation> getAnnotationArray(int bookId, boolean isPublication,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getAnnotationArray(bookId, isPublication);
	}

	@Override
	public List<Annotation> getBookmarkArray(int bookId, boolean isPublication,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getBookmarkArray(bookId, isPublication);
	}

	@Override
	public long getAnnotationCount(int bookId, boolean isPublication,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getAnnotationCount(bookId, isPublication);
	}

	/**
	 * limit and offset go unchanged to the native query, so paging is done there; for example
	 * limit 20 with offset 40 asks for the third page of 20.
	 */
	@Override
	public List<Annotation> getAnnotationArrayLimit(int bookId, int limit,
			long offset, boolean isPublication,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getAnnotationArrayLimit(bookId, limit, offset, isPublication);
	}

	@Override
	public Book getBookInformation(int bookId, boolean isPublication,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getBookInformation(bookId, isPublication);
	}

	@Override
	public List<LeftMenuThumbnail> getLeftMenuThumbnailArray(int limit,
			boolean isLibraryLocked, boolean isPublication,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getLeftMenuThumbnailArray(limit, isLibraryLocked, isPublication);
	}

	@Override
	public List<Author> getAuthorArray(int bookId, boolean isPublication,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getAuthorArray(bookId, isPublication);
	}

	/**
	 * Resolved through NativeMethod4Common and takes no publication flag, unlike most viewer
	 * lookups here.
	 */
	@Override
	public String getTitleId(int bookId, DatabaseMethodCallback<String> modback) {
		return mDatabase.getTitleId(bookId);
	}

	@Override
	public boolean registReadingInfo(Reading reading, boolean isPublication,
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.registReadingInfo(reading, isPublication);
	}

	@Override
	public boolean updateAnnotation(int annotationId, String bookId, int type,
			String anValue, boolean isPublication,
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateAnnotation(annotationId, bookId, type, anValue, isPublication);
	}

	@Override
	public boolean updateAnnotationAll(Annotation annotation,
			boolean isPublication, DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateAnnotationAll(annotation, isPublication);
	}

	@Override
	public boolean updateGraffitiLineWidth(int bookId, int value,
			boolean isPublication, DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateGraffitiLineWidth(bookId, value, isPublication);
	}

	@Override
	public boolean updateFontSize(int bookId, double fontSize,
			boolean isPublication, DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateFontSize(bookId, fontSize, isPublication);
	}

	@Override
	public boolean updateLastIndex(int bookId, long index, boolean isPublication,
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateLastIndex(bookId, index, isPublication);
	}

	@Override
	public boolean updateLastDateTime(int bookId, long dateTime,
			boolean isPublication, DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateLastDateTime(bookId, dateTime, isPublication);
	}

	/**
	 * ViewerDatabase sends type.getValue() to the native layer, so a null type throws
	 * NullPointerException before any database work.
	 */
	@Override
	public boolean updateLastTurning(int bookId, MetaDef.VIEWER_TURNING_TYPE type,
			boolean isPublication, DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateLastTurning(bookId, type, isPublication);
	}

	@Override
	public boolean registAnnotation(Annotation annotation,
			boolean isPublication, DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.registAnnotation(annotation, isPublication);
	}

	/**
	 * Returns the native int result as is, unlike registAnnotation, which gives only a boolean
	 * success flag.
	 */
	@Override
	public int registAnnotationBase(Annotation annotation, boolean isPublication,
			DatabaseMethodCallback<Integer> modback) {
		return mDatabase.registAnnotationBase(annotation, isPublication);
	}

	@Override
	public boolean deleteAnnotation(int annId, boolean isPublication,
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.deleteAnnotation(annId, isPublication);
	}

	@Override
	public boolean registBookmark(Annotation bookmark, boolean isPublication,
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.registBookmark(bookmark, isPublication);
	}

	@Override
	public int registBookmarkBase(Annotation bookmark, boolean isPublication,
			DatabaseMethodCallback<Integer> modback) {
		return mDatabase.registBookmarkBase(bookmark, isPublication);
	}

	@Override
	public boolean deleteBookmark(int annId, boolean isPublication,
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.deleteBookmark(annId, isPublication);
	}

	/**
	 * Goes to NativeMethod4Library and affects every smart bookshelf, so it takes no book ID or
	 * publication flag.
	 */
	@Override
	public boolean updateSmartBookShelfAll(
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateSmartBookShelfAll();
	}

	/**
	 * Also a library-wide update through NativeMethod4Library; the modback argument is ignored
	 * here as well.
	 */
	@Override
	public boolean updateBookshelfSortAll(
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateBookshelfSortAll();
	}

	@Override
	public String getAnnotationSyncId(int annId, boolean isPublication,
			DatabaseMethodCallback<String> modback) {
		return mDatabase.getAnnotationSyncId(annId, isPublication);
	}

	@Override
	public String getBookSyncId(int bookId, boolean isPublication,
			DatabaseMethodCallback<String> modback) {
		return mDatabase.getBookSyncId(bookId, isPublication);
	}

	@Override
	public CheckNextTitleData isExistsNextTitle(int bookId,
			boolean isPublication, DatabaseMethodCallback<Object> modback) {
		return mDatabase.isExistsNextTitle(bookId, isPublication);
	}

	@Override
	public CheckNextTitleData isExistsBeforeTitle(int bookId,
			boolean isPublication, DatabaseMethodCallback<Object> modback) {
		return mDatabase.isExistsBeforeTitle(bookId, isPublication);
	}

	/**
	 * With isPublication true the book is reported free (false) without calling the native layer;
	 * only when it is false does the native purchase check run.
	 */
	@Override
	public boolean isPurchaseBook(int bookId, boolean isPublication,
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.isPurchaseBook(bookId, isPublication);
	}

	/**
	 * The date comes straight from the native getAnnotationUpdateDate call, for annotations and
	 * bookmarks of one book.
	 */
	@Override
	public long getAnnotationupdateDate(int bookId, boolean isPublication,
			DatabaseMethodCallback<Long> modback) {
		return mDatabase.getAnnotationupdateDate(bookId, isPublication);
	}

	/**
	 * True means the book's JSON file still has to be entered into the database, false means there
	 * is nothing to do.
	 */
	@Override
	public boolean checkJsonFile(int bookId, boolean isPublication,
			DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.checkJsonFile(bookId, isPublication);
	}

	@Override
	public String getUUID(DatabaseMethodCallback<String> modback) {
		return mDatabase.getUUID();
	}

	/**
	 * Sent to NativeMethod4Library; per the underlying comment, a purschaedFlag of 0 means
	 * purchase status is unknown but review is allowed, and the boolean result decides whether to
	 * show the evaluation dialog.
	 */
	@Override
	public boolean updateEvaluation(int bookId, int evalDate, String evalVersion,
			int purschaedFlag, DatabaseMethodCallback<Boolean> modback) {
		return mDatabase.updateEvaluation(bookId, evalDate, evalVersion, purschaedFlag);
	}

	@Override
	public String getProgramId(int titleId, DatabaseMethodCallback<String> modback) {
		return mDatabase.getProgramId(titleId);
	}

	@Override
	public String getItemId(int titleId, DatabaseMethodCallback<String> modback) {
		return mDatabase.getItemId(titleId);
	}

	/**
	 * Read through NativeMethod4Common and cast to BookAttribute; no publication flag is involved.
	 */
	@Override
	public BookAttribute getBookAttribute(int bookId,
			DatabaseMethodCallback<Object> modback) {
		return mDatabase.getBookAttribute(bookId);
	}

	/**
	 * The flag is passed on as isPublicationflg to the native getDisplatBookDetailData call.
	 */
	@Override
	public DisplayBookDetailData getDisplayBookDetailData(int bookId,
			boolean isPublicationflg,
			DatabaseMethodCallback<DisplayBookDetailData> modback) {
		return mDatabase.getDisplayBookDetailData(bookId, isPublicationflg);
	}
	
}
