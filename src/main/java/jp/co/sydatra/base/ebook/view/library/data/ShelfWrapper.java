/*
 * Wraps one Shelf together with a cached list of BookWrappers, loaded from the native library
 * database through callbacks. A shelf built from a ShelfSection queries either the smart/series
 * section or the sort section; a shelf built from a plain Shelf queries by shelf id. Once a load
 * delivers a Book[], mAcquired blocks repeat loads until clear or a forced request, and it also
 * decides whether local edits touch the list. Those edits renumber the books through refreshBooks,
 * and edits that persist send 1-based positions to the database. The static helpers move or sort
 * several shelves in one database call.
 */
package jp.co.sydatra.base.ebook.view.library.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.ShelfSection;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;

public class ShelfWrapper {
	/**
	 * One native database handle shared by every ShelfWrapper.
	 */
	private static NativeMethod4Library sDB = NativeMethod4Library.instance;
	
	/**
	 * Called after each successful load, once the caller's own callback has run.
	 */
	public static interface ReloadWatcher {
		public void onReloadShelf(final ShelfWrapper shelf);
	}
	
	private final Shelf mShelf;
	/**
	 * Books in shelf order: list index i corresponds to database shelf position i+1.
	 */
	private final ArrayList<BookWrapper> mBooks = new ArrayList<BookWrapper>();
	/**
	 * Becomes true after a load returns a Book[], or at once for createNewShelf. Until then
	 * refreshBooks does nothing and immigrateBooks does not insert into the list.
	 */
	private boolean mAcquired = false;
	/**
	 * mSmart and mSort are never both true; both stay false for a wrapper built from a plain
	 * Shelf, which selects the plain getBookArray query.
	 */
	private boolean mSmart = false;
	private boolean mSort = false;
	private int mSortSectionType;
	private int mSmartSectionType;
	private ReloadWatcher mReloadWatcher = null;
	
	// 本棚描画位置調整用
	public float scrollPoint = 0f;
	public float height = 0f;
	public float width = 0f;
	public float top = 0f;
	public float left = 0f;
	
	public boolean selected = false;
	
	public ShelfWrapper(Shelf srcShelf){
		mShelf = srcShelf;
	}
	
	/**
	 * Builds a Shelf that exists only in memory from a section. isSeries selects the smart query,
	 * otherwise the sort query, and sectionType is stored for whichever query was chosen.
	 */
	public ShelfWrapper(final ShelfSection source, final boolean isSeries, final int bookShelfId, final int sectionType){
		mShelf = new Shelf();
		mShelf.setBookShelfId(bookShelfId);
		mShelf.setBookCount(source.getBookCount());
		mShelf.setName(source.getName());
		mShelf.setIndex(source.getIndex());
		if(isSeries){
			mSmart = true;
			mSort = false;
			mSmartSectionType = sectionType;
		}
		else {
			mSmart = false;
			mSort = true;
			mSortSectionType = sectionType;
		}
	}
	
	/**
	 * Marked as acquired so that requestGetBooks skips the database and local edits apply straight
	 * away to the empty list.
	 */
	public static ShelfWrapper createNewShelf(){
		ShelfWrapper newShelf = new ShelfWrapper(new Shelf());
		newShelf.mAcquired = true;
		return newShelf;
	}
	

	/**
	 * A read-only view, not a copy, so it shows later changes to mBooks.
	 */
	public List<BookWrapper> getBooks(){
		return Collections.unmodifiableList(mBooks);
	}
	
	public void requestGetBooks(DatabaseMethodCallback<Object> callback){
		requestGetBooks(callback, false);
	}
	
	/**
	 * Loads only when forced or not yet acquired, fetching from offset 0 up to the shelf's current
	 * book count. Otherwise the callback fires at once with null arguments and the list stays as
	 * it is.
	 */
	public void requestGetBooks(final DatabaseMethodCallback<Object> callback, boolean forceRequest){
		if(forceRequest || !mAcquired){
			if(mSmart){
				sDB.getSmartBookArray(
						mShelf.getBookShelfId(), 
						mSmartSectionType, 
						mShelf.getIndex(),
						0, 
						mShelf.getBookCount(), 
				new DatabaseMethodCallback<Object>() {
					
					public void onMethodDone(Object value, EventObject obj) {
						// Any result that is not a Book[] is ignored: the state stays unchanged,
						// and neither the callback nor the watcher runs.
						if (value instanceof Book[]) {
							mAcquired = true;
							mBooks.clear();
							
							// During a first sync the list is left empty, yet mAcquired is still
							// set, so later calls that are not forced will not reload it.
							if(ShelfWrapper.this.isFirstSync() == false){
								final Book[] books = (Book[]) value;
								// The stored count is replaced by the number of books actually
								// returned.
								mShelf.setBookCount(books.length);

								for (int i = 0; i < books.length; ++i) {
									final Book book = books[i];
									final BookWrapper bookWrap = new BookWrapper(book);
									mBooks.add(bookWrap);
								}
							}
							

							if (callback != null) {
								callback.onMethodDone(value, obj);
							}
							
							
							if(mReloadWatcher != null){
								mReloadWatcher.onReloadShelf(ShelfWrapper.this);
							}
						}
					}
				});
			}
			else if(mSort){
				// Same handling as the smart branch; only the query and its section type differ.
				sDB.getSortBookArray(
						mShelf.getBookShelfId(), 
						mSortSectionType, 
						mShelf.getIndex(),
						0, 
						mShelf.getBookCount(), 
				new DatabaseMethodCallback<Object>() {
					
					public void onMethodDone(Object value, EventObject obj) {
						if (value instanceof Book[]) {
							mAcquired = true;
							mBooks.clear();
							
							if(ShelfWrapper.this.isFirstSync() == false){
								final Book[] books = (Book[]) value;
								mShelf.setBookCount(books.length);

								for (int i = 0; i < books.length; ++i) {
									final Book book = books[i];
									final BookWrapper bookWrap = new BookWrapper(book);
									mBooks.add(bookWrap);
								}
							}
							

							if (callback != null) {
								callback.onMethodDone(value, obj);
							}
							
							
							if(mReloadWatcher != null){
								mReloadWatcher.onReloadShelf(ShelfWrapper.this);
							}
						}
					}
				});
			}
			else {
				// A plain shelf is queried by getShelfId, while section shelves use getBookShelfId
				// together with their index.
				sDB.getBookArray(
						mShelf.getShelfId(), 
						0, 
						mShelf.getBookCount(), 
			new DatabaseMethodCallback<Object>() {
			
			public void onMethodDone(Object value, EventObject obj) {
				if (value instanceof Book[]) {
					mAcquired = true;
					mBooks.clear();
										
					if(ShelfWrapper.this.isFirstSync() == false){
						final Book[] books = (Book[]) value;
						mShelf.setBookCount(books.length);

						for (int i = 0; i < books.length; ++i) {
							final Book book = books[i];
							final BookWrapper bookWrap = new BookWrapper(book);
							mBooks.add(bookWrap);
						}
					}
					

					if (callback != null) {
						callback.onMethodDone(value, obj);
					}
					
					
					if(mReloadWatcher != null){
						mReloadWatcher.onReloadShelf(ShelfWrapper.this);
					}
				}
			}
		});
			}
		}
		else {
			if(callback != null){
				callback.onMethodDone(null, null);
			}
		}
	}
	
	/**
	 * Returns false as soon as any of these holds: the BookShelf sync property is above 0, the
	 * account is an evaluation account, the shelf revision is above 10, or the user is logged out.
	 * The revision is fetched only when the first two checks fail.
	 */
	private boolean isFirstSync(){
		// 同期済み・評価用アカウント・本棚リビジョンが進んでいる場合は初回同期ではない
		if(PropertyUtil.getSyncProperty("BookShelf") > 0) return false;
		if(PropertyUtil.getMemberAccountType() == LoginService.MemberType.EVALUATION.getInt()) return false;
		
		long revision = NativeMethod4Common.instance.getBookShelfRevision(null);
		if(revision > 10) {
			return false;
		}
		
		if (AccountUtil.isLoggedout() == true) return false;
		return true;
	}
	
	public void setName(final String newName){
		// The cached name changes only when the database reports success.
		if(sDB.updateShelfName(mShelf.getShelfId(), newName, null)){
			mShelf.setName(newName);
		}
	}
	
	/**
	 * Writes only when the position or the book id differs from the cached values. The cache is
	 * updated without waiting for the database result, and the return value says whether a write
	 * was issued.
	 */
	public boolean saveLastPosition(final int position, final int bookId){
		if(mShelf.getLastBookPosition() != position || mShelf.getLastBookId() != bookId){
			//新しい値をセットする
			sDB.updateShelfLastReadingData(
					mShelf.getShelfId(), position, bookId, 
					DatabaseMethodCallback.emptyInstance);
			mShelf.setLastBookPosition(position);
			mShelf.setLastBookId(bookId);
			return true;
		}

		return false;
	}
	
	public boolean immigrateBook(final BookWrapper book, final int position){
		if(book != null){
			final List<BookWrapper> list = new ArrayList<BookWrapper>();
			list.add(book);
			return immigrateBooks(list, position);
		}
		
		return false;
	}
	
	/**
	 * position is 0-based and must lie between 0 and the shelf's book count inclusive. The list is
	 * changed and renumbered before the database is called, so a false return can follow a local
	 * change. For example, position 0 is sent to the database as position 1.
	 */
	public boolean immigrateBooks(final List<BookWrapper> books, final int position){
		if(books != null && books.size() > 0 && position >= 0 && position <= mShelf.getBookCount()){
			if(mAcquired) mBooks.addAll(position, books);
			refreshBooks();
			
			final int[] ids = new int[books.size()];
			for(int i = 0;i < books.size();++i){
				ids[i] = books.get(i).getBook().getBookId();
			}
			
			if(sDB.updateBookPosition(
					ids, 
					mShelf.getBookShelfId(), 
					mShelf.getShelfId(), 
					position+1, 
					DatabaseMethodCallback.emptyInstance)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Local only, with no database call. After removing index 1 from three books, refreshBooks
	 * gives the remaining two positions 1 and 2.
	 */
	public BookWrapper detachBook(final int position){
		if(position >= 0 && position < mBooks.size()){
			final BookWrapper target = mBooks.remove(position);
			
			if(target != null){
				refreshBooks();
				return target;
			}
		}
		
		return null;
	}
	
	/**
	 * Uses equals to find the wrapper; returns null when it is not in the shelf.
	 */
	public BookWrapper detachBook(final BookWrapper target){
		if(mBooks.remove(target)){
			refreshBooks();
			return target;
		}
		else {
			return null;
		}
	}
	
	public List<BookWrapper> detachBooks(final List<BookWrapper> books){
		// Returns the given list itself if at least one entry was removed, even if the others were
		// not on this shelf.
		if(mBooks.removeAll(books)){
			refreshBooks();
			return books;
		}
		
		return null;
	}
	
	public boolean deleteBook(final BookWrapper book, final boolean all){
		// The database delete runs first; the local list changes only when it succeeds.
		final boolean result = sDB.deleteBook(book.getBook().getBookId(), all, null);
		if(result){
			// The entry is removed from the list only when all is false; refreshBooks runs in both
			// cases.
			if(!all) mBooks.remove(book);
			refreshBooks();
			return true;
		}
		return false;
	}
	
	public boolean deleteBook(final int position, final boolean all){
		if(position >= 0 && position < mBooks.size()){
			final BookWrapper deleteTarget = mBooks.get(position);
			return deleteBook(deleteTarget, all);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Stops at the first failed delete and returns false; books deleted before it stay deleted.
	 */
	public boolean deleteBooks(final List<BookWrapper> books, final boolean all){
		if(books != null && books.size() > 0){
			for(int i = 0;i < books.size();++i){
				if(deleteBook(books.get(i), all) == false){
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	public List<BookWrapper> getSelectedBooks(){
		final List<BookWrapper> result = new ArrayList<BookWrapper>();
		for(BookWrapper bookWrap : mBooks){
			if(bookWrap.selected)
				result.add(bookWrap);
		}
		
		return result;
	}
	
	public List<BookWrapper> getSelectedPurchasedBooks(){
		final List<BookWrapper> result = new ArrayList<BookWrapper>();
		for(BookWrapper bookWrap : mBooks){
			// Preinstalled books count as purchased here and in getPurchasedBooks.
			if(bookWrap.selected && (bookWrap.isPurchasedBook() || bookWrap.isPreinstalledBook())) {
				result.add(bookWrap);
			}
		}
		
		return result;
	}
	
	public List<BookWrapper> getSelectedOwnBooks(){
		final List<BookWrapper> result = new ArrayList<BookWrapper>();
		for(BookWrapper bookWrap : mBooks){
			if(bookWrap.selected && (bookWrap.isOwnBook()) && !bookWrap.isDropboxBook()) {
				result.add(bookWrap);
			}
		}
		
		return result;
	}
	
	public List<BookWrapper> getSelectedDropboxBooks(){
		final List<BookWrapper> result = new ArrayList<BookWrapper>();
		for(BookWrapper bookWrap : mBooks){
			if(bookWrap.selected && (bookWrap.isDropboxBook())) {
				result.add(bookWrap);
			}
		}
		
		return result;
	}
	
	public List<BookWrapper> getPurchasedBooks(){
		final List<BookWrapper> result = new ArrayList<BookWrapper>();
		for(BookWrapper bookWrap : mBooks){
			if(bookWrap.isPurchasedBook() || bookWrap.isPreinstalledBook())
				result.add(bookWrap);
		}

		return result;
	}
	
	/**
	 * Unlike getSelectedOwnBooks, this checks each own book's file path in the database. Books
	 * with no path, or whose first path lies inside the contents directory, are left out.
	 */
	public List<BookWrapper> getOwnBooks(){
		final List<BookWrapper> result = new ArrayList<BookWrapper>();
		for(BookWrapper bookWrap : mBooks){
			if(bookWrap.isOwnBook()) {
				String[] bookPath = (String[])NativeMethod4Viewer.instance.getFilePath(bookWrap.getBook().getBookId(), false, null);
				if (bookPath != null) {
					// コンテンツディレクトリ内のファイルは除く
					if (!bookPath [0].contains(DirectoryUtil.getContentsDir().getPath())) {
						result.add(bookWrap);
					}
				}
			}
		}
		
		return result;
	}
	
	public List<BookWrapper> getDropboxBooks(){
		final List<BookWrapper> result = new ArrayList<BookWrapper>();
		for(BookWrapper bookWrap : mBooks){
			if(bookWrap.isDropboxBook()) 
				result.add(bookWrap);
		}
		
		return result;
	}
	
	public void clearSelection(){
		for(final BookWrapper book: mBooks){
			book.selected = false;
		}
	}
	
	
	/**
	 * Shelf ids are sent in list order. to is 0-based and goes to the database as to+1; the
	 * original indexes are only written to the log. On failure the database error code is shown as
	 * a toast.
	 */
	public static boolean migrateShelves(final List<ShelfWrapper> shelves, final int bookId, final int to){
		if(shelves != null && shelves.size() > 0){
			int[] shelfIds = new int[shelves.size()];
			int[] debugIndexes = new int[shelfIds.length];	// デバッグ用に元の本棚Indexを記憶
			for(int count = 0;count < shelves.size();++count){
				final ShelfWrapper shelf = shelves.get(count);
				shelfIds[count] = shelf.mShelf.getShelfId();
				debugIndexes[count] = shelf.getShelf().getIndex();
			}
			
			LogUtil.D(ShelfWrapper.class, "migrateShelves: from:%s to:%d", Arrays.toString(debugIndexes), to+1);
			if(sDB.moveShelfs(shelfIds, bookId, to+1, null)){
				return true;
			}
			else {
				ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
			}
		}
		
		return false;
	}
	
	/**
	 * sort_idx selects an entry of MetaDef.SORT_ORDER. On failure the database error code is shown
	 * as a toast, as in migrateShelves.
	 */
	public static boolean sortShelfsBooks(final List<ShelfWrapper> shelves, final int sort_idx){
		if(shelves != null && shelves.size() > 0){
			int[] shelfIds = new int[shelves.size()];
			int[] debugIndexes = new int[shelfIds.length];
			for(int count = 0;count < shelves.size();++count){
				final ShelfWrapper shelf = shelves.get(count);
				shelfIds[count] = shelf.mShelf.getShelfId();
				debugIndexes[count] = shelf.getShelf().getIndex();
			}
			
			if(sDB.sortShelfs(shelfIds, MetaDef.SORT_ORDER.get(sort_idx), null)){
				return true;
			}
			else {
				ResourcesUtil.toastErrorCodeMessage(sDB.ErrCode());
			}
		}
		
		return false;
	}
	
	/**
	 * Does nothing until acquired. Otherwise it rewrites each Book's 1-based shelf position and
	 * its shelf ids, then sets the book count to the list size.
	 */
	protected void refreshBooks(){
		if(mAcquired){
			for(int i = 0;i < mBooks.size();++i){
				mBooks.get(i).getBook().setShelfPosition(i+1);
				mBooks.get(i).getBook().setBookShelfId(mShelf.getBookShelfId());
				mBooks.get(i).getBook().setShelfId(mShelf.getShelfId());
			}
			mShelf.setBookCount(mBooks.size());
		}
	}
	
	/**
	 * Drops the watcher so later loads no longer call back into a view that has been recycled.
	 */
	public void onRecycle(){
		setReloadWatcher(null);
	}
	
	/**
	 * Resetting mAcquired makes the next requestGetBooks query the database again.
	 */
	public void clear(){
		for(BookWrapper bookWrap : mBooks){
			bookWrap.clear();
		}
		mBooks.clear();
		mAcquired = false;
	}
	
	public Shelf getShelf(){
		return mShelf;
	}
	
	public void setReloadWatcher(final ReloadWatcher reloadWatcher){
		mReloadWatcher = reloadWatcher;
	}
}
