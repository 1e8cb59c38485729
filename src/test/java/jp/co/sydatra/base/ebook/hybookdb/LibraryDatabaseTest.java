/*
 * Exercises the native library database under Robolectric through the NativeMethod4Library,
 * NativeMethod4Common, NativeMethod4Viewer and NativeMethod4ViewerSample singletons. setUp loads
 * the native library and points NativeMethodBase at a new database file in a per-test temporary
 * folder, with a separate file for samples. The tests write through one wrapper and read back
 * through another. A failed call returns false and leaves a nonzero ErrCode. The last test reaches
 * the data through ViewerDatabaseProxy bound to the DataStore service instead.
 */
package jp.co.sydatra.base.ebook.hybookdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.SmartSearchCondition;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.SmartSearchConditionDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Reading;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.hybookdb.datastore.DataStore;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * The library database (hbdatabase) on a new database file, through the NativeMethod4* wrappers as
 * the library and the viewer call them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryDatabaseTest {

	/**
	 * The folder is new for each test and removed after it, so no test sees another's database
	 * file.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * One shared wrapper; its ErrCode is read straight after the call that failed.
	 */
	private final NativeMethod4Library mLib = NativeMethod4Library.instance;

	@Before
	public void setUp() {
		// Must run before any native method; asking again for a library that is already loaded has
		// no further effect.
		System.loadLibrary("hbdatabase");
		String path = new File(mFolder.getRoot(), "guest.db").getPath();
		// Both init calls come before any wrapper call; the sample store gets its own file, the
		// main path plus _sample.
		NativeMethodBase.instance.nativeMethodInitWithDBPath(path, false);
		NativeMethodBase.instance.nativeMethodInitWithDBPathSample(path + "_sample");
	}

	/**
	 * Minimal program for registration: the one id serves as program, sync and item id, with one
	 * named author and one item holding one empty FileInformation.
	 */
	private static ProgramDetail program(String id, String title, String author) {
		ProgramDetail pd = new ProgramDetail();
		pd.setProgramId(id);
		pd.setTitle(title);
		pd.setSyncId(id);
		Author a = new Author();
		a.setName(author);
		pd.setAuthorArray(new Author[]{a});
		ItemDetail item = new ItemDetail();
		item.setItemId(id);
		item.setFileArray(new FileInformation[]{new FileInformation()});
		pd.setItemDetailArray(new ItemDetail[]{item});
		return pd;
	}

	private BookShelf[] bookShelves() {
		// The wrapper getters return Object, so each result is cast to its array type; every
		// wrapper call here passes null as its last argument.
		return (BookShelf[]) mLib.getBookShelfArray(null);
	}

	@Test
	public void newDatabaseHasOnlyTheDefaultBookshelf() {
		// A new database holds exactly one bookshelf, with sync id "1", and it is the one that
		// getDefaultBookShelfID names.
		BookShelf[] shelves = bookShelves();
		assertEquals(1, shelves.length);
		assertEquals("1", shelves[0].getSyncId());
		assertEquals(shelves[0].getBookShelfId(), mLib.getDefaultBookShelfID(null));
	}

	@Test
	public void bookshelfIsCreatedRenamedMovedAndDeleted() {
		int def = mLib.getDefaultBookShelfID(null);
		// A second bookshelf is created, renamed, then moved to position 1; afterwards the array
		// lists it first and the default second.
		int id = mLib.registBookShelf(0, "Second", null);
		assertTrue(mLib.updateBookShelfName(id, "Comics", null));
		assertTrue(mLib.updateBookShelfPosition(id, 1, null));
		BookShelf[] shelves = bookShelves();
		assertEquals("Comics", shelves[0].getName());
		assertEquals(def, shelves[1].getBookShelfId());

		// A shelf inside the new bookshelf; deleting the bookshelf with that shelf still in it
		// succeeds and leaves one bookshelf.
		int shelf = mLib.registShelfBase(1, id, "Shelf", null);
		assertEquals(shelf, ((Shelf[]) mLib.getShelfArray(id, 0, 0, true, null))[0].getShelfId());
		assertTrue(mLib.deleteBookShelf(id, null));
		assertEquals(1, bookShelves().length);

		// the default bookshelf stays, and the failure is reported through ErrCode
		assertFalse(mLib.deleteBookShelf(def, null));
		assertNotEquals(0, mLib.ErrCode());
	}

	@Test
	public void registeredBookMovesToAnotherShelf() {
		int def = mLib.getDefaultBookShelfID(null);
		// Registering a program puts its book on the default bookshelf, in a single shelf of its
		// own.
		int book = NativeMethod4Common.instance.registProgramAndGetBookId(program("P1", "Title", "Author"), null);
		Shelf[] shelves = (Shelf[]) mLib.getShelfArray(def, 0, 0, true, null);
		assertEquals(1, shelves.length);
		assertEquals(book, ((Book[]) mLib.getBookArray(shelves[0].getShelfId(), 0, 0, null))[0].getBookId());

		// The move's target shelf, in the same default bookshelf as the book's current shelf.
		int target = mLib.registShelfBase(1, def, "Mine", null);
		// Arguments are the book ids, the bookshelf they sit in, the destination shelf and 1; the
		// book is then found first in the target.
		assertTrue(mLib.updateBookPosition(new int[]{book}, def, target, 1, null));
		assertEquals(book, ((Book[]) mLib.getBookArray(target, 0, 0, null))[0].getBookId());
		// the book's former shelf was left empty and is gone
		shelves = (Shelf[]) mLib.getShelfArray(def, 0, 0, true, null);
		assertEquals(1, shelves.length);
		assertEquals(target, shelves[0].getShelfId());
	}

	@Test
	public void smartBookshelfSelectsBooksByAuthor() {
		NativeMethod4Common common = NativeMethod4Common.instance;
		// Two books with different authors; the author condition must pick only the first.
		int a = common.registProgramAndGetBookId(program("P1", "One", "Sato"), null);
		common.registProgramAndGetBookId(program("P2", "Two", "Suzuki"), null);
		SmartSearchCondition condition = new SmartSearchCondition();
		SmartSearchConditionDetail detail = new SmartSearchConditionDetail();
		detail.setAuthor(new String[]{"Sato"});
		condition.setCondition(detail);
		// The type list marks which fields of the detail the search uses, here only the author.
		condition.setTypeList(new int[]{MetaDef.SEARCH_CONDITION_TYPE.SMART_SEARCH_AUTHOR.getTYPEVALUE()});

		int smart = mLib.registSmartBookShelfBase(condition, "Sato", null, false, null);
		Book[] books = (Book[]) mLib.getSmartBookArray(smart, 0, 0, 0, 0, null);
		assertEquals(1, books.length);
		assertEquals(a, books[0].getBookId());
		// Round trip: the condition stored as JSON for the smart bookshelf parses back with the
		// same author list.
		SmartSearchCondition stored = (SmartSearchCondition) mLib.getSearchConditionClass(
				mLib.getSearchConditionJson(smart, null), null);
		assertArrayEquals(new String[]{"Sato"}, stored.getCondition().getAuthor());
	}

	@Test
	public void secretPasswordIsCheckedAndReset() {
		// A new database has no secret password; a wrong guess returns false with a nonzero
		// ErrCode, and the reset removes the password again.
		assertFalse(mLib.isExistsSecretPassword(null));
		assertTrue(mLib.registSecretPassword("1234", null));
		assertFalse(mLib.checkSecretPassword("0000", null));
		assertNotEquals(0, mLib.ErrCode());
		assertTrue(mLib.checkSecretPassword("1234", null));
		assertTrue(mLib.resetSecretPasswordAndFlags(null));
		assertFalse(mLib.isExistsSecretPassword(null));
	}

	@Test
	public void readingStateAndAnnotationsAreKeptForBooksAndSamples() {
		NativeMethod4Viewer viewer = NativeMethod4Viewer.instance;
		int book = NativeMethod4Common.instance.registProgramAndGetBookId(program("P1", "Title", "Author"), null);
		// The sample is registered through the sample wrapper and then looked up by its program
		// and item id to get its book id.
		assertTrue(NativeMethod4ViewerSample.instance.registerSampleData(program("S1", "Sample", "Author"), "/s.epub", null));
		int sample = NativeMethod4ViewerSample.instance.existBookData("S1", "S1", null);

		// The boolean before the callback picks the store: false for the registered book, true for
		// the sample, matching how each id was made.
		assertTrue(viewer.updateLastIndex(book, 42, false, null));
		assertTrue(viewer.updateLastIndex(sample, 7, true, null));
		assertEquals(42, ((Reading) viewer.getReadingInfo(book, false, null)).getLastIndex());
		assertEquals(7, ((Reading) viewer.getReadingInfo(sample, true, null)).getLastIndex());

		Annotation annotation = new Annotation();
		annotation.setBookId(sample);
		annotation.setStartIndex(3);
		annotation.setEndIndex(9);
		annotation.setMarkType(MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_LINE);
		// Stored with the sample flag, the annotation marks indexes 3 to 9 as a line.
		int id = viewer.registAnnotationBase(annotation, true, null);
		Annotation[] stored = (Annotation[]) viewer.getAnnotationArray(sample, true, null);
		assertEquals(1, stored.length);
		assertEquals(id, stored[0].getAnnotationId());
		assertEquals(MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_LINE, stored[0].getMarkType());
		// The book gets no annotation from the sample's registration, so the two stores stay
		// apart.
		assertEquals(0, ((Annotation[]) viewer.getAnnotationArray(book, false, null)).length);
	}

	@Test
	public void viewerCallQueuedBeforeTheServiceDisconnectsStillAnswers() throws Exception {
		// The reading position is written before the proxy exists, so the proxy's answer has to
		// come from the database.
		int book = NativeMethod4Common.instance.registProgramAndGetBookId(program("P1", "Title", "Author"), null);
		assertTrue(NativeMethod4Viewer.instance.updateLastIndex(book, 42, false, null));
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's bindService answers the DataStore component with the binder of a DataStore
		// set up in this process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataStore.class),
				Robolectric.setupService(DataStore.class).onBind(null));
		ViewerDatabaseProxy proxy = new ViewerDatabaseProxy();
		proxy.bindDatabaseStore(app, null);
		// Idling the main looper delivers onServiceConnected before any proxy call.
		shadowOf(Looper.getMainLooper()).idle();

		// The DB executor is held busy, so the call below waits in its queue while the service goes.
		CountDownLatch busy = new CountDownLatch(1);
		// Holds the DB executor until busy is released; an interrupt just ends the wait, and the
		// task returns null either way.
		new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.DB) {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.executeParallel();
		// A single-element array, because the lambda can capture only effectively final locals;
		// the callback stores the result there.
		Reading[] answer = new Reading[1];
		proxy.getReadingInfo(book, false, (result, e) -> answer[0] = (Reading) result);
		// Every bound connection is told the service went away while the getReadingInfo call is
		// still waiting.
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceDisconnected(null);
		}
		// Releases the executor, letting the queued call run after the disconnect.
		busy.countDown();

		// Waits at most 100 × 20 ms, idling the main looper each round so that a callback posted
		// there is delivered; if none arrives, answer[0] stays null and the last line throws.
		for (int i = 0; i < 100 && answer[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(42, answer[0].getLastIndex());
	}
}
