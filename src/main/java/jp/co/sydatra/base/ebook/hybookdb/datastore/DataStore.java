/*
 * Exposes the viewer's book database to other components through Binder. The service's onBind
 * hands out one IDataStore.Stub, and each interface method on that stub forwards its arguments to
 * a single ViewerDatabase and returns that object's result unchanged. Clients reach it by binding,
 * as DataStoreProxy does, and then call the stub's methods. No method here keeps state of its own
 * beyond the shared database object. Reading position, display settings, annotations, bookmarks,
 * sync ids and hashtags all take the same path, so the database object is the one place where
 * these calls meet.
 */
package jp.co.sydatra.base.ebook.hybookdb.datastore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DisplayBookDetailData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Hashtag;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.LeftMenuThumbnail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Reading;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabase;

/**
 * The Service lifecycle methods below add nothing to the defaults; the class's whole job is to
 * return mStub from onBind.
 */
public class DataStore extends Service
{	
	/**
	 * Created once per service instance as a field initializer, so it exists before onBind can
	 * run, and every bound client receives this same object.
	 */
	private IDataStore.Stub mStub = new IDataStore.Stub()
	{
		// Held inside the stub rather than the service, so it lives as long as the stub. Calls
		// from other processes arrive on Binder threads and may run at the same time against this
		// one instance.
		private ViewerDatabase mDB = new ViewerDatabase();

		// Like the methods after it, this is a one-line pass-through. The declared RemoteException
		// comes from the interface, and the list returned by the database is what the caller
		// receives.
		@Override
		public List<String> getFilePath(int bid, boolean isParent)
				throws RemoteException {

			return mDB.getFilePath(bid, isParent);
		}

		@Override
		public Reading getReadingInfo(int bid, boolean isParent)
				throws RemoteException {

			return mDB.getReadingInfo(bid, isParent);
		}

		@Override
		public List<Annotation> getAnnotationArray(int bid, boolean isParent)
				throws RemoteException {

			return mDB.getAnnotationArray(bid, isParent);
		}

		@Override
		public List<Annotation> getBookmarkArray(int bid, boolean isParent)
				throws RemoteException {
			return mDB.getBookmarkArray(bid, isParent);
		}

		@Override
		public long getAnnotationCount(int bid, boolean isParent)
				throws RemoteException {

			return mDB.getAnnotationCount(bid, isParent);
		}

		// range and startPoint are forwarded untouched; how they select a slice of the annotations
		// is decided by ViewerDatabase.
		@Override
		public List<Annotation> getAnnotationArrayLimit(int bid, int range,
				long startPoint, boolean isParent) throws RemoteException {

			return mDB.getAnnotationArrayLimit(bid, range, startPoint, isParent);
		}

		@Override
		public Book getBookInformation(int bid, boolean isParent)
				throws RemoteException {

			return mDB.getBookInformation(bid, isParent);
		}
		
		@Override
		public boolean registReadingInfo(Reading readingInfo, boolean isParent)
				throws RemoteException {

			return mDB.registReadingInfo(readingInfo, isParent);
		}

		@Override
		public boolean updateFontSize(int bid, double ratio, boolean isParent)
				throws RemoteException {

			return mDB.updateFontSize(bid, ratio, isParent);
		}

		@Override
		public boolean updateLastIndex(int bid, long lastindex, boolean isParent)
				throws RemoteException {

			return mDB.updateLastIndex(bid, lastindex, isParent);
		}

		@Override
		public boolean updateLastDateTime(int bid, long dateTime,
				boolean isParent) throws RemoteException {

			return mDB.updateLastDateTime(bid, dateTime, isParent);
		}

		// The only method that changes a value on the way through: the int turning is looked up in
		// MetaDef.VIEWER_TURNING_TYPE, and the looked-up entry, not the raw int, is handed to the
		// database.
		@Override
		public boolean updateLastTurning(int bid, int turning, boolean isParent)
				throws RemoteException {

			return mDB.updateLastTurning(bid, MetaDef.VIEWER_TURNING_TYPE.get(turning), isParent);
		}

		@Override
		public boolean updateLineSpace(int bid, int lineSpace, boolean isParent)
				throws RemoteException {

			return mDB.updateLineSpace(bid, lineSpace, isParent);
		}

		@Override
		public boolean updateTheme(int bid, int themeId, boolean isParent)
				throws RemoteException {
	
			return mDB.updateTheme(bid, themeId, isParent);
		}

		@Override
		public boolean registAnnotation(Annotation annotation, boolean isParent)
				throws RemoteException {

			return mDB.registAnnotation(annotation, isParent);
		}
		// Returns the database's int result where registAnnotation returns a boolean;
		// registBookmarkBase follows the same split against registBookmark.
		@Override
		public int registAnnotationBase(Annotation annotation, boolean isParent)
				throws RemoteException {

			return mDB.registAnnotationBase(annotation, isParent);
		}

		@Override
		public boolean deleteAnnotation(int annotationId, boolean isParent)
				throws RemoteException {
			return mDB.deleteAnnotation(annotationId, isParent);
		}

		@Override
		public boolean registBookmark(Annotation annotation, boolean isParent)
				throws RemoteException {

			return mDB.registBookmark(annotation, isParent);
		}
		
		@Override
		public int registBookmarkBase(Annotation annotation, boolean isParent)
				throws RemoteException {

			return mDB.registBookmarkBase(annotation, isParent);
		}

		@Override
		public boolean deleteBookmark(int bookmarkId, boolean isParent)
				throws RemoteException {

			return mDB.deleteBookmark(bookmarkId, isParent);
		}

		@Override
		public boolean updateAnnotation(int annotationId,
				String annotationString, int annotationType, String memo,
				boolean isParent) throws RemoteException {

			return mDB.updateAnnotation(annotationId, annotationString, annotationType, memo, isParent);
		}

		@Override
		public boolean updateAnnotationAll(Annotation newAnnotation,
				boolean isParent) throws RemoteException {

			return mDB.updateAnnotationAll(newAnnotation, isParent);
		}

		// No book id or parent flag is passed, so which rows change is left entirely to
		// ViewerDatabase; updateBookshelfSortAll below works the same way.
		@Override
		public boolean updateSmartBookShelfAll() throws RemoteException {

			return mDB.updateSmartBookShelfAll();
		}

		@Override
		public boolean updateBookshelfSortAll() throws RemoteException {

			return mDB.updateBookshelfSortAll();
		}

		@Override
		public List<Author> getAuthorArray(int pbid, boolean isParent)
				throws RemoteException {

			return mDB.getAuthorArray(pbid, isParent);
		}

		@Override
		public String getTitleId(int pbid) throws RemoteException {

			return mDB.getTitleId(pbid);
		}

		@Override
		public List<LeftMenuThumbnail> getLeftMenuThumbnailArray(int limit,
				boolean isLibraryLocked, boolean isParent) throws RemoteException {

			return mDB.getLeftMenuThumbnailArray(limit, isLibraryLocked, isParent);
		}

		@Override
		public CheckNextTitleData isExistsNextTitle(int pbid, boolean isParent)
				throws RemoteException {

			return mDB.isExistsNextTitle(pbid, isParent);
		}

		@Override
		public CheckNextTitleData isExistsBeforeTitle(int pbid, boolean isParent)
				throws RemoteException {

			return mDB.isExistsBeforeTitle(pbid, isParent);
		}

		@Override
		public boolean isPurchaseBook(int pbid, boolean isParent)
				throws RemoteException {

			return mDB.isPurchaseBook(pbid, isParent);
		}

		@Override
		public long getAnnotationUpdateDate(int pbid, boolean isParent)
				throws RemoteException {

			// The interface method and the database method differ in the case of "update", so
			// renaming either side has to keep this pairing in step.
			return mDB.getAnnotationupdateDate(pbid, isParent);
		}

		@Override
		public boolean checkJsonFile(int pbid, boolean isParent)
				throws RemoteException 
		{
			return mDB.checkJsonFile( pbid, isParent );
		}

		@Override
		public String getAnnotationSyncId(int pbid, boolean isParent)
				throws RemoteException 
		{
			return mDB.getAnnotationSyncId( pbid, isParent );
		}

		@Override
		public String getBookSyncId(int pbid, boolean isParent)
				throws RemoteException 
		{
			return mDB.getBookSyncId(pbid, isParent);
		}

		// The parent flag is an int here rather than a boolean, and it is forwarded as that int.
		@Override
		public boolean updateEvaluation(int pbid, int evaluation, String comment,
				int isParent) throws RemoteException 
		{
			return mDB.updateEvaluation( pbid, evaluation, comment, isParent );
		}
		
		@Override
		public String getProgramId( int pbid )
				throws RemoteException 
				{
					return mDB.getProgramId( pbid );
				}

		@Override
		public String getItemId( int pbid )
				throws RemoteException 
				{
					return mDB.getItemId( pbid );
				}

		// Takes only pibid, with no parent flag, and returns whatever BookAttribute the database
		// supplies; getProgramId and getItemId above likewise take only the id.
		@Override
		public BookAttribute getBookAttribute( int pibid ) 
				throws RemoteException 
				{
					return mDB.getBookAttribute( pibid );
				}

		@Override
		public boolean updateGraffitiLineWidth( int pibid, int defaultWidth, boolean isParent )
				throws RemoteException 
				{
					return mDB.updateGraffitiLineWidth( pibid, defaultWidth, isParent );
				}

		// Takes no arguments; the value comes from the database object alone.
		@Override
		public String getUUID()
				throws RemoteException
				{
					return mDB.getUUID();
				}

		@Override
		public DisplayBookDetailData getDisplayBookDetailData(
				int pbid, boolean isParent) throws RemoteException {

			return mDB.getDisplayBookDetailData(pbid, isParent);
		}
		
		// The hashtag methods are keyed only by the hashtag text, with no book id or parent flag,
		// so nothing in this layer ties a hashtag to a particular book.
		@Override
		public boolean registHashtag(String hashtag) throws RemoteException {
			return mDB.registHashtag(hashtag);
		}
		
		@Override
		public boolean isExistsHashtag(String hashtag) throws RemoteException {
			return mDB.isExistsHashtag(hashtag);
		}
		
		@Override
		public boolean updateHashtag(String hashtag) throws RemoteException {
			return mDB.updateHashtag(hashtag);
		}
		
		@Override
		public boolean deleteHashtag(String hashtag) throws RemoteException {
			return mDB.deleteHashtag(hashtag);
		}
		
		@Override
		public boolean hasHashtagDeleted(String hashtag) throws RemoteException {
			return mDB.hasHashtagDeleted(hashtag);
		}
		
		// Returns an array rather than a List, matching the other hashtag query below.
		@Override
		public Hashtag[] getLastUsedHashtags() throws RemoteException {
			return mDB.getLastUsedHashtags();
		}
		
		// start is passed unchanged; how the prefix is matched is up to ViewerDatabase.
		@Override
		public Hashtag[] getHashtagsStartingWith(String start) throws RemoteException {
			return mDB.getHashtagsStartingWith(start);
		}
	};
	
	/**
	 * Returns the superclass result, so a started instance keeps Service's default restart policy.
	 * The calls themselves reach this service through binding, not start commands.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ignores the intent and returns the same stub to every client, so all bound callers share one
	 * ViewerDatabase.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mStub;
	}
}
