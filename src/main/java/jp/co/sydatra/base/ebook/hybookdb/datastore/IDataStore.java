/*
 * Declares the calls a client makes on the DataStore service, nearly all keyed by a book id and an
 * isParent flag. These cover reading positions, annotations, bookmarks, book and author data,
 * shelf-wide updates and hashtags. A service implements the interface by extending Stub. A client
 * turns the IBinder it receives into this interface with Stub.asInterface and then calls the
 * methods directly. Every method declares RemoteException, as binder interfaces do, so callers
 * must handle it even though only a local object is ever resolved.
 */
package jp.co.sydatra.base.ebook.hybookdb.datastore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DisplayBookDetailData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Hashtag;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.LeftMenuThumbnail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Reading;

/**
 * Interface of the DataStore service, in the shape of an AIDL interface. The service and its
 * clients run in the app's process, so Stub hands its own object out as the local interface.
 */
public interface IDataStore extends IInterface {

	/**
	 * Base of the service's binder. asInterface returns the binder's local interface, which is the
	 * Stub itself.
	 */
	public static abstract class Stub extends Binder implements IDataStore {
		/**
		 * The key under which the constructor registers this object and asInterface looks it up;
		 * both must use the same string, or asInterface returns null.
		 */
		private static final String DESCRIPTOR = "jp.co.sydatra.base.ebook.hybookdb.datastore.IDataStore";

		public Stub() {
			// Registers this Stub as the binder's local interface, so queryLocalInterface on it
			// returns this very object.
			attachInterface(this, DESCRIPTOR);
		}

		public static IDataStore asInterface(IBinder obj) {
			// A null binder yields null rather than a NullPointerException, so callers must check
			// the result.
			if (obj == null) {
				return null;
			}
			// queryLocalInterface returns null for a binder with no local interface under
			// DESCRIPTOR, such as a proxy from another process, so asInterface returns null there
			// too; no remote proxy is ever built.
			return (IDataStore) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is its own binder, so the object a service creates can be handed out as the
			// IBinder directly.
			return this;
		}
	}

	List<String> getFilePath(int bid, boolean isParent) throws RemoteException;
	Reading getReadingInfo(int bid, boolean isParent) throws RemoteException;
	List<Annotation> getAnnotationArray(int bid, boolean isParent) throws RemoteException;
	List<Annotation> getBookmarkArray(int bid, boolean isParent) throws RemoteException;
	long getAnnotationCount(int bid, boolean isParent) throws RemoteException;
	List<Annotation> getAnnotationArrayLimit(int bid, int range, long startPoint, boolean isParent) throws RemoteException;
	Book getBookInformation(int bid, boolean isParent) throws RemoteException;
	boolean registReadingInfo(Reading readingInfo, boolean isParent) throws RemoteException;
	boolean updateFontSize(int bid, double ratio, boolean isParent) throws RemoteException;
	boolean updateLastIndex(int bid, long lastindex, boolean isParent) throws RemoteException;
	boolean updateLastDateTime(int bid, long dateTime, boolean isParent) throws RemoteException;
	boolean updateLastTurning(int bid, int turning, boolean isParent) throws RemoteException;
	boolean updateLineSpace(int bid, int lineSpace, boolean isParent) throws RemoteException;
	boolean updateTheme(int bid, int themeId, boolean isParent) throws RemoteException;
	boolean registAnnotation(Annotation annotation, boolean isParent) throws RemoteException;
	int registAnnotationBase(Annotation annotation, boolean isParent) throws RemoteException;
	boolean deleteAnnotation(int annotationId, boolean isParent) throws RemoteException;
	boolean registBookmark(Annotation annotation, boolean isParent) throws RemoteException;
	int registBookmarkBase(Annotation annotation, boolean isParent) throws RemoteException;
	boolean deleteBookmark(int bookmarkId, boolean isParent) throws RemoteException;
	boolean updateAnnotation(int annotationId, String annotationString, int annotationType, String memo, boolean isParent) throws RemoteException;
	boolean updateAnnotationAll(Annotation newAnnotation, boolean isParent) throws RemoteException;
	boolean updateSmartBookShelfAll() throws RemoteException;
	boolean updateBookshelfSortAll() throws RemoteException;
	List<Author> getAuthorArray(int pbid, boolean isParent) throws RemoteException;
	String getTitleId(int pbid) throws RemoteException;
	List<LeftMenuThumbnail> getLeftMenuThumbnailArray(int limit, boolean isLibraryLocked, boolean isParent) throws RemoteException;
	CheckNextTitleData isExistsNextTitle(int pbid, boolean isParent) throws RemoteException;
	CheckNextTitleData isExistsBeforeTitle(int pbid, boolean isParent) throws RemoteException;
	boolean isPurchaseBook(int pbid, boolean isParent) throws RemoteException;
	long getAnnotationUpdateDate(int pbid, boolean isParent) throws RemoteException;
	boolean checkJsonFile(int pbid, boolean isParent) throws RemoteException;
	String getAnnotationSyncId(int pbid, boolean isParent) throws RemoteException;
	String getBookSyncId(int pbid, boolean isParent) throws RemoteException;
	boolean updateEvaluation(int pbid, int evaluation, String comment, int isParent) throws RemoteException;
	String getProgramId(int pbid) throws RemoteException;
	String getItemId(int pbid) throws RemoteException;
	BookAttribute getBookAttribute(int pibid) throws RemoteException;
	boolean updateGraffitiLineWidth(int pibid, int defaultWidth, boolean isParent) throws RemoteException;
	String getUUID() throws RemoteException;
	DisplayBookDetailData getDisplayBookDetailData(int pbid, boolean isParent) throws RemoteException;
	boolean registHashtag(String hashtag) throws RemoteException;
	boolean isExistsHashtag(String hashtag) throws RemoteException;
	boolean updateHashtag(String hashtag) throws RemoteException;
	boolean deleteHashtag(String hashtag) throws RemoteException;
	boolean hasHashtagDeleted(String hashtag) throws RemoteException;
	/**
	 * These two return arrays rather than Lists; because Hashtag is Parcelable, each element can
	 * cross the binder.
	 */
	Hashtag[] getLastUsedHashtags() throws RemoteException;
	Hashtag[] getHashtagsStartingWith(String start) throws RemoteException;
}
