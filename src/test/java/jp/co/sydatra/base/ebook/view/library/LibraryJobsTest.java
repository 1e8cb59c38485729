/*
 * Drives the library screen end to end under Robolectric. Each test seeds the native database
 * through the NativeMethod4* wrappers and calls start to walk the app from launch to the
 * LibraryActivity. It then acts as a user, with touches, taps, key events, Bus posts and dialog
 * buttons, and reads the outcome from the wrappers or the screen's data. Database work runs on
 * another thread, so until alternates main looper idling with real sleeps. dialog answers dialogs
 * of mScreen. leave ends the library after each test, and tests that set HyBookDefine flags
 * restore them in finally.
 */
package jp.co.sydatra.base.ebook.view.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.SmartBookShelf;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.ImportContentsUtil;
import jp.co.sydatra.base.ebook.util.LibraryBackground;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.LibraryDataWrapper;
import jp.co.sydatra.base.ebook.view.library.layer.ViewLayer;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookItem;
import jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf;
import jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer;
import jp.co.sydatra.base.ebook.view.library.selector.LibrarySelectorBookshelvesFragment;
import jp.co.sydatra.base.ebook.view.library.selector.LibrarySelectorFragment;
import jp.co.sydatra.base.ebook.view.preference.MainPreferenceFragment;
import jp.co.sydatra.base.ebook.view.page.PageSurface;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.page.ViewerActivityTest;
import jp.co.sydatra.base.ebook.view.preference.PreferenceActivity;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.Tap;

/** The library jobs as a user does them, from the app's start to the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	private LibraryActivity mLibrary;
	/** The screen whose dialogs the test answers. */
	private FragmentActivity mScreen;

	private LibraryActivity start() throws Exception {
		// The walk's last activity must be the library, or the cast fails; the library also
		// becomes mScreen, whose dialogs dialog answers until a test moves it.
		List<Activity> reached = AppStart.walk(new File("target/library-test"));
		mLibrary = (LibraryActivity) reached.get(reached.size() - 1);
		mScreen = mLibrary;
		return mLibrary;
	}

	/** The library of this test is left and closed, as Android would end it, so that nothing of it hears the next test. */
	@After
	public void leave() {
		// Null when a test failed before start; otherwise pause, stop and destroy are called in
		// lifecycle order.
		if (mLibrary != null) {
			Instrumentation android = new Instrumentation();
			android.callActivityOnPause(mLibrary);
			android.callActivityOnStop(mLibrary);
			android.callActivityOnDestroy(mLibrary);
		}
	}

	/** Runs the main looper until the condition holds (database work runs on its own thread). */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds, each moving the main looper 100 ms on and sleeping 20 ms of real
		// time for background threads, about 10 s of looper time; the final assert fails if the
		// condition never held.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A purchased book as sync registers it. */
	private static int register(String id, String title, String author) {
		// Same minimal program as the database tests: one id for program, sync and item, one
		// author, one item with one empty file entry; returns the new book id.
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
		return NativeMethod4Common.instance.registProgramAndGetBookId(pd, null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment main() {
		// The fragment in the main frame; tests tell which screen is shown by its type.
		return mLibrary.getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
	}

	/** The app's own dialog now shown (the first start's tutorial may lie under it). */
	private AlertDialog dialog() throws InterruptedException {
		// Idled first so that a dialog the last click asked for is shown; each call searches
		// afresh, so after one dialog closes the next call finds the following one.
		idle();
		BaseDialogFragment[] shown = new BaseDialogFragment[1];
		// a pager page shows its dialogs in its host's child manager, which dialogShown searches too
		until(() -> PreinstalledDownloadTest.dialogShown(mScreen.getSupportFragmentManager().getFragments(), shown));
		// dialogShown fills shown[0] with the fragment whose dialog is showing.
		return (AlertDialog) shown[0].getDialog();
	}

	/** Opens the left menu by a tap on the app bar's menu button. */
	private void openLeftMenu() throws InterruptedException {
		Tap.navigation(mLibrary.findViewById(R.id.appbar_toolbar));
		until(() -> Tap.frame(mLibrary) && mLibrary.getDrawer().isMenuShowing());
	}

	/** The first view of the id that shows on the screen. */
	private static View shownIn(View parent, int id) {
		// Collects every view with the id, depth first, and returns the first that is shown, or
		// null, which tests use to assert that a button is absent from the screen.
		List<View> found = new ArrayList<>();
		collect(parent, id, found);
		for (View view : found) {
			if (view.isShown()) {
				return view;
			}
		}
		return null;
	}

	private static void collect(View view, int id, List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		// The instanceof test in the loop condition keeps leaf views from being cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, found);
		}
	}

	/** Taps an entry of the menu that the app bar's overflow button opens over the bookshelf. */
	private void shelfMenu(int entry) {
		// The overflow button opens a popup; the latest popup window is that menu, and the entry
		// is found by id in its content.
		Tap.on(mLibrary.findViewById(R.id.library_button_overflow));
		Tap.on(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry));
	}

	/** Taps an entry of the submenu that the last tapped spinner of the shelf menu opened. */
	private static void pickSubMenu(int position) {
		// A spinner entry of the shelf menu opens another popup, whose list has this id; the item
		// is clicked by position.
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_popup_panel_list);
		shadowOf(list).performItemClick(position);
	}

	@Test
	public void shelfMenuSwitchesTheViewAndTheBookshelfKeepsIt() throws Exception {
		start();
		// The default bookshelf opens in the biaxial view; entry 2 of the display-type submenu
		// swaps in the list view and stores display type 2 on the first bookshelf.
		assertTrue(main() instanceof LibraryBiaxialShelfFragment);
		shelfMenu(R.id.library_spinner_displaytype);
		pickSubMenu(2);
		until(() -> main() instanceof LibraryListShelfFragment);
		assertEquals(2, ((BookShelf[]) NativeMethod4Library.instance.getBookShelfArray(null))[0].getDisplayType());
	}

	@Test
	public void shelfMenuSortsTheBookshelfIntoAuthorSections() throws Exception {
		register("P1", "Alpha", "Sato");
		register("P2", "Beta", "Abe");
		start();
		shelfMenu(R.id.library_spinner_sectiontype);
		pickSubMenu(3); // by author
		// The section for Beta's author must come first and hold Beta, with Alpha's author second;
		// the wait also needs the sort flag and a loaded first section.
		BookShelfWrapper shelf = ((LibraryBaseShelfFragment) main()).getBookShelf();
		until(() -> shelf.isBookShelfSort() && shelf.getShelves().size() == 2 && "Abe".equals(shelf.getShelves().get(0).getShelf().getName())
				&& !shelf.getShelves().get(0).getBooks().isEmpty());
		assertEquals("Beta", shelf.getShelves().get(0).getBooks().get(0).getBook().getTitle());
		assertEquals("Sato", shelf.getShelves().get(1).getShelf().getName());
	}

	@Test
	public void bookshelfIsAddedRenamedAndDeletedFromTheLibraryMenus() throws Exception {
		start();
		shelfMenu(R.id.library_button_rename_bookshelf); // the default bookshelf keeps its name, and says why
		// The refusal is a toast whose text mentions the default bookshelf.
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("default bookshelf"));
		// The screen's data model, watched below for the new bookshelf count.
		LibraryDataWrapper data = mLibrary.getLibraryData();
		openLeftMenu();
		// The left menu's section action opens the name dialog for a new bookshelf; shownIn picks
		// the visible one of the views with that id.
		Tap.on(shownIn(mLibrary.getSupportFragmentManager().findFragmentById(R.id.frame_leftmenu).getView(), R.id.base_sidemenu_section_action));
		((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("Comics");
		// dialog() looks the dialog up again, so the text set above and this button act on the
		// same shown dialog.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> data.getBookShelves().size() == 2);
		// The new bookshelf follows the default one, at index 1.
		BookShelfWrapper comics = data.getBookShelves().get(1);
		assertEquals("Comics", comics.getBookShelf().getName());

		// Posts the request the left menu sends when a bookshelf is chosen; the drawer closes with
		// it.
		Bus.getInstance().post(new LibraryLeftMenuFragment.OpenBookShelfRequest(comics));
		until(() -> Tap.frame(mLibrary) && !mLibrary.getDrawer().isMenuShowing());
		shelfMenu(R.id.library_button_rename_bookshelf);
		((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("Manga");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The rename reaches the database: the second bookshelf there is now Manga.
		assertEquals("Manga", ((BookShelf[]) NativeMethod4Library.instance.getBookShelfArray(null))[1].getName());

		// Opens the selector with the renamed bookshelf's id.
		Bus.getInstance().post(new LibraryActivity.OpenLibrarySelectorRequest(1, comics.getBookShelfId()));
		until(() -> main() instanceof LibrarySelectorFragment);
		idle();
		RecyclerView list = null;
		// The bookshelves page is found among the selector's child fragments; were it missing,
		// list would stay null and the loop below would throw.
		for (Fragment page : main().getChildFragmentManager().getFragments()) {
			if (page instanceof LibrarySelectorBookshelvesFragment) {
				list = page.getView().findViewById(R.id.library_selector_page_recycler);
				assertTrue(((FloatingActionButton) page.getView().findViewById(R.id.library_selector_page_fab)).getDrawable() != null); // its Add button says so
			}
		}
		// Taps the overflow button of each laid-out row that shows the text Manga.
		for (int i = 0; i < list.getChildCount(); i++) {
			ArrayList<View> named = new ArrayList<>();
			list.getChildAt(i).findViewsWithText(named, "Manga", View.FIND_VIEWS_WITH_TEXT);
			if (!named.isEmpty()) {
				Tap.on(list.getChildAt(i).findViewById(R.id.library_selector_item_button_overflow));
			}
		}
		idle();
		ListView menu = Tap.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		shadowOf(menu).performItemClick(1); // discard
		// The confirmation's neutral button goes ahead with the deletion here; the data then drops
		// to one bookshelf, and so does the database.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		until(() -> data.getBookShelves().size() == 1);
		assertEquals(1, ((BookShelf[]) NativeMethod4Library.instance.getBookShelfArray(null)).length);
	}

	@Test
	public void tappedBookOpensItsDetailAndItsSeriesBottomSheet() throws Exception {
		register("P1", "Alpha", "Sato");
		start();
		// a tap on the book's cover opens its detail over the shelf, and the shelf's buttons step aside
		View screen = mLibrary.getWindow().getDecorView();
		// (70, 120) is where these tests find the first book's cover; a down and an up 50 ms apart
		// make a tap.
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 70, 120, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 70, 120, 0));
		// The main button hides while the detail lies over the shelf.
		until(() -> ((FloatingActionButton) mLibrary.findViewById(R.id.library_fab_main)).isOrWillBeHidden());
		BookWrapper book = ((LibraryBaseShelfFragment) main()).getBookShelf().getFirstBook();
		assertEquals("Alpha", book.getBook().getTitle());
		// Asks for the book's series sheet as the shelf does; the sheet fragment appears, and the
		// sheet ends expanded.
		Bus.getInstance().post(new LibraryBaseShelfFragment.OpenBottomSeriesRequest(book));
		until(() -> mLibrary.getSupportFragmentManager().findFragmentById(R.id.library_bottomsheet_frame) instanceof LibraryBottomSheetFragment);
		assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(mLibrary.findViewById(R.id.bottomsheet)).getState());
	}

	@Test
	public void bookReadToItsThirdPageContinuesFromItsDetail() throws Exception {
		// Imports the viewer tests' image book as the user's own content, so it is the book the
		// shelf shows at (70, 120).
		assertTrue(new ImportContentsUtil(NativeMethodBase.instance).registUserContents(ViewerActivityTest.imageBook().getPath(), "Pictures", "Mori", "", ""));
		start();
		// the new book's detail opens it from the start; the user reads on to its last page, the third, and comes back
		touch(mLibrary, 70, 120, false);
		TextView read = detailButton();
		// Touches the read button at its own (1, 1).
		read.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		read.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Robolectric records the viewer's start intent without launching it, so the test pauses
		// the library itself and builds the viewer from that intent.
		until(() -> shadowOf(mLibrary).peekNextStartedActivity() != null);
		Instrumentation android = new Instrumentation();
		android.callActivityOnPause(mLibrary);
		ActivityController<ViewerActivity> viewer = Robolectric.buildActivity(ViewerActivity.class, shadowOf(mLibrary).getNextStartedActivity()).setup();
		PageSurface page = new PageSurface(viewer.get());
		// Keys are sent only once getReflowState reaches 2.
		until(() -> viewer.get().getReflowState() == 2);
		// Ctrl+L goes to the last page; index 2 is the third page, the book's last.
		viewer.get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_L, 0, KeyEvent.META_CTRL_ON));
		viewer.get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_L, 0, KeyEvent.META_CTRL_ON));
		until(() -> viewer.get().getPageView().getPageIndexes()[0] == 2);
		// The surface goes first, then the viewer is paused, stopped and destroyed, and only then
		// does the library resume.
		page.destroy();
		viewer.pause().stop().destroy();
		android.callActivityOnResume(mLibrary);
		idle();
		touch(mLibrary, 70, 120, false);
		// the detail's main button offers to go on (its second line is the file's size)
		assertEquals(mLibrary.getString(R.string.library_read_continue), detailButton().getText().toString().split("\n")[0]);
	}

	/** The main button of the book detail that the shelf shows. */
	private TextView detailButton() {
		// Walks the loaded rows and keeps the last one with an open item detail; its layer's first
		// sublayer is a ViewLayer whose view holds the main button.
		LibraryBookItem.Detail[] detail = new LibraryBookItem.Detail[1];
		((LibraryBaseShelfFragment) main()).mBookShelfView.walkLoadedItems((ScrollContainer.EntryWalker<LibraryRowShelf>) entry -> {
			if (entry.getItem().getItemDetail() != null) {
				detail[0] = entry.getItem().getItemDetail();
			}
			return false;
		});
		return ((ViewLayer) detail[0].getLayer().getSublayers().get(0)).getView().findViewById(R.id.library_detail_btn_main);
	}

	@Test
	public void rightMenuFindsABookByKeywordAndGoesToIt() throws Exception {
		register("P1", "Alpha", "Sato");
		// A note on Beta whose comment holds the word fine and whose marked body holds left the;
		// the comment search must find the first and not the second.
		Annotation note = new Annotation();
		note.setBookId(register("P2", "Beta", "Suzuki"));
		note.setEndIndex(5);
		note.setBody("she left the room");
		note.setComment("a fine #scene in the rain");
		note.setMarkColor("#FFCC00");
		note.setMarkType(MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_LINE);
		NativeMethod4Viewer.instance.registAnnotationBase(note, false, null);
		start();
		// The search button opens the secondary drawer, the right menu.
		Tap.on(mLibrary.findViewById(R.id.library_button_search));
		until(() -> Tap.frame(mLibrary) && mLibrary.getDrawer().isSecondaryMenuShowing());
		// the button that clears the search says Clear
		assertEquals(mLibrary.getResources().getIdentifier("btn_clear", "drawable", mLibrary.getPackageName()), shadowOf(((android.widget.ImageView) mLibrary.findViewById(R.id.button_clear_search)).getDrawable()).getCreatedFromResId());
		TextView search = mLibrary.findViewById(R.id.library_edit_search);
		search.setText("Beta");
		// Sends the search action as the keyboard's search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		RecyclerView results = mLibrary.findViewById(R.id.searchresult_recyclerview);
		// The results fill in asynchronously; once there is one item, the looper is idled so that
		// its row views are laid out.
		until(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
		idle();
		assertEquals("Beta", ((TextView) results.getChildAt(0).findViewById(R.id.library_searchresult_item_title)).getText().toString());
		// the title heads its entry, above the cover (not under it, where it reads as the next entry's)
		assertTrue(results.getChildAt(0).findViewById(R.id.library_searchresult_item_title).getTop() < results.getChildAt(0).findViewById(R.id.library_searchresult_item_image).getTop());
		// a word matches whatever the case of its letters
		search.setText("alpha");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until(() -> results.getChildCount() == 1 && "Alpha".equals(((TextView) results.getChildAt(0).findViewById(R.id.library_searchresult_item_title)).getText().toString()));
		// Tapping the result goes to the book and closes the right menu.
		Tap.on(results.getChildAt(0));
		until(() -> Tap.frame(mLibrary) && !mLibrary.getDrawer().isSecondaryMenuShowing());

		// the comment page finds the book by a word of its note
		((TabLayout) mLibrary.findViewById(R.id.rightmenu_tabs)).getTabAt(1).select();
		idle();
		search.setText("fine");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TextView count = mLibrary.findViewById(R.id.search_comment_count);
		// The expected count line is built from the resource the screen uses, so the check does
		// not depend on its wording.
		String found = mLibrary.getString(R.string.library_search_comment_result_count, 1, 1);
		until(() -> count.getText().toString().equals(found));
		// the words of the marked text are not the note's: the comment page finds none
		search.setText("left the");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		String none = mLibrary.getString(R.string.library_search_comment_result_count, 0, 0);
		until(() -> count.getText().toString().equals(none));
	}

	@Test
	public void smartBookshelfIsMadeFromATitleConditionAndShowsItsBooks() throws Exception {
		register("P1", "Alpha", "Sato");
		register("P2", "Beta", "Suzuki");
		start();
		// Opens the smart-condition editor, as the left menu's add request does.
		Bus.getInstance().post(new LibraryLeftMenuFragment.OpenAddSmartConditionRequest());
		until(() -> main() instanceof LibrarySmartConditionFragment);
		idle();
		assertEquals(null, shownIn(mLibrary.getWindow().getDecorView(), R.id.library_button_overflow)); // no button that nothing answers
		ArrayList<View> add = new ArrayList<>();
		// The add buttons are found by their text, and the first is tapped.
		main().getView().findViewsWithText(add, mLibrary.getString(R.string.library_condition_add), View.FIND_VIEWS_WITH_TEXT);
		Tap.on(add.get(0));
		// Entry 0 of the condition list is the title condition; the next dialog takes its word.
		shadowOf(dialog().getListView()).performItemClick(0);
		((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("Alp");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		add.clear(); // and the books of the bookshelf named
		main().getView().findViewsWithText(add, mLibrary.getString(R.string.library_condition_add), View.FIND_VIEWS_WITH_TEXT);
		Tap.on(add.get(0));
		// A second condition, on the bookshelf, named after the default bookshelf.
		pickEntry(mLibrary.getString(R.string.library_condition_bookshelf));
		((EditText) dialog().findViewById(R.id.dialog_edittext)).setText(((BookShelf[]) NativeMethod4Library.instance.getBookShelfArray(null))[0].getName());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The main button saves the conditions and opens the smart bookshelf; joined by the
		// default AND, only Alpha qualifies, since Beta fails the title.
		Tap.on(mLibrary.findViewById(R.id.library_fab_main));
		until(() -> main() instanceof LibraryBaseShelfFragment && ((LibraryBaseShelfFragment) main()).getBookShelf().isSmartBookShelf());
		BookShelfWrapper smart = ((LibraryBaseShelfFragment) main()).getBookShelf();
		until(() -> smart.getShelves() != null && !smart.getShelves().isEmpty());
		assertEquals(1, smart.getBookShelf().getBookCount());
		assertEquals("Alpha", smart.getFirstBook().getBook().getTitle());

		// the shelf menu reopens its condition, and a new name is kept
		shelfMenu(R.id.library_button_smart_condition);
		until(() -> main() instanceof LibrarySmartConditionFragment);
		idle();
		// Tapping the smart bookshelf's title opens the rename dialog; the new name is stored once
		// the main button is pressed again.
		Tap.on(main().getView().findViewById(R.id.library_smart_title));
		((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("Alps");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Tap.on(mLibrary.findViewById(R.id.library_fab_main));
		until(() -> main() instanceof LibraryBaseShelfFragment);
		assertEquals("Alps", ((SmartBookShelf[]) NativeMethod4Library.instance.getSmartBookShelfArray(null))[0].getName());
	}

	@Test
	public void shelfMenuMakesTheBookshelfSecretBehindAPasswordAndHidesIt() throws Exception {
		// A static switch shared by all tests, hence the restore in finally.
		HyBookDefine.SECRET_BOOKSHELF = true; // as the config would switch it on
		try {
			// Signs in with the login tests' account before the library starts.
			assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));
			start();
			LibraryDataWrapper data = mLibrary.getLibraryData();
			// A second bookshelf, Private, which lands at index 1.
			assertTrue(data.registBookShelf("Private", 2));
			until(() -> data.getBookShelves().size() == 2);
			BookShelfWrapper secret = data.getBookShelves().get(1);
			// Registers a book, makes a shelf Diary in Private and moves the book there; arguments
			// run left to right, so the book exists before the shelf.
			assertTrue(NativeMethod4Library.instance.updateBookPosition(new int[]{register("P1", "Alpha", "Sato")}, secret.getBookShelfId(),
					NativeMethod4Library.instance.registShelfBase(0, secret.getBookShelfId(), "Diary", null), 1, null));
			// Opens Private so that the shelf menu acts on it.
			Bus.getInstance().post(new LibraryLeftMenuFragment.OpenBookShelfRequest(secret));
			idle();
			shelfMenu(R.id.library_button_set_secret_bookshelf);
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the sync caution
			((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("pass1234");
			((EditText) dialog().findViewById(R.id.dialog_edittext_confirm)).setText("pass1234");
			// Password and confirmation match; the next dialog reports the registration.
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // registered
			idle();
			// The password is stored, the library is locked, the bookshelf is flagged, and only
			// one of the two bookshelves stays visible.
			assertTrue(SecretBookShelfUtil.checkSecretPassword("pass1234"));
			assertTrue(SecretBookShelfUtil.getLibraryIsLocked());
			assertTrue(secret.getBookShelf().isLockFlag());
			assertEquals(1, data.getVisibleBookShelf().size());

			// the settings' secret screen unlocks the library with the password
			openLeftMenu();
			// The settings button starts the preferences for a result; the test builds that
			// activity from the recorded intent.
			Tap.on(mLibrary.findViewById(R.id.button_menu_settings));
			Intent settings = shadowOf(mLibrary).getNextStartedActivityForResult().intent;
			ActivityController<PreferenceActivity> preferences = Robolectric.buildActivity(PreferenceActivity.class, settings).setup();
			// From here dialog looks for dialogs in the settings; the library_secret preference
			// opens the secret screen.
			mScreen = preferences.get();
			((MainPreferenceFragment) mScreen.getSupportFragmentManager().findFragmentById(R.id.content)).findPreference("library_secret").performClick();
			idle();
			// The first row of the secret screen asks for the password.
			Tap.on(mScreen.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.preference_secret_linear1));
			((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("pass1234");
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// The right password unlocks the library.
			assertFalse(SecretBookShelfUtil.getLibraryIsLocked());
			preferences.pause().stop().destroy();
			// unlocked, the library search finds the secret bookshelf's book
			touch(mLibrary, 290, 240, false); // a tap beside the left menu that opened the settings closes it
			until(() -> Tap.frame(mLibrary) && !mLibrary.getDrawer().isMenuShowing());
			Tap.on(mLibrary.findViewById(R.id.library_button_search));
			until(() -> Tap.frame(mLibrary) && mLibrary.getDrawer().isSecondaryMenuShowing());
			TextView search = mLibrary.findViewById(R.id.library_edit_search);
			search.setText("Alpha");
			search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			RecyclerView results = mLibrary.findViewById(R.id.searchresult_recyclerview);
			// After the unlock, the search finds Alpha, the secret bookshelf's only book.
			until(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
		} finally {
			HyBookDefine.SECRET_BOOKSHELF = false;
		}
	}

	@Test
	public void selectorMenuLocksTheLibraryAndUnlocksItWithThePassword() throws Exception {
		// Content import is also switched on for this test, and restored in finally.
		HyBookDefine.SECRET_BOOKSHELF = true; // as the config would switch them on
		HyBookDefine.CONTENT_IMPORT = true;
		try {
			assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));
			// With a password already registered, the first use of the lock entry below locks the
			// library; the second asks for the password and unlocks it.
			assertTrue(SecretBookShelfUtil.registSecretPassword("pass1234"));
			start();
			// Opens the selector with 0 as its second argument.
			Bus.getInstance().post(new LibraryActivity.OpenLibrarySelectorRequest(1, 0));
			until(() -> main() instanceof LibrarySelectorFragment);
			idle();
			selectorMenuSecret();
			assertTrue(SecretBookShelfUtil.getLibraryIsLocked());
			selectorMenuSecret();
			((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("pass1234");
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(SecretBookShelfUtil.getLibraryIsLocked());
		} finally {
			HyBookDefine.SECRET_BOOKSHELF = false;
			HyBookDefine.CONTENT_IMPORT = false;
		}
	}

	/** Taps the lock entry of the menu that the selector's overflow button opens. */
	private void selectorMenuSecret() {
		// Several views may carry the overflow id; findViewById would return the first in the tree
		// whether shown or not, so shownIn picks the visible one.
		Tap.on(shownIn(mLibrary.getWindow().getDecorView(), R.id.library_button_overflow));
		Tap.on(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.library_selector_menupopup_item_secret));
		idle();
	}

	@Test
	public void galleryImageBecomesTheBookshelfWallpaper() throws Exception {
		// the backgrounds that the config would list: a colour and the wallpaper entry
		LibraryBackground light = new LibraryBackground();
		// A colour entry and a wallpaper entry are added to the shared static list, which is
		// cleared in finally.
		light.setType(MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_COLOR.getValue());
		light.setLabel("ライト");
		LibraryBackground wallpaper = new LibraryBackground();
		wallpaper.setType(MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_WALLPAPER.getValue());
		wallpaper.setLabel("wallpaper");
		HyBookDefine.LIBRARY_BACKGROUND_LIST.add(light);
		HyBookDefine.LIBRARY_BACKGROUND_LIST.add(wallpaper);
		// Makes a bookshelf's background editable from the shelf menu.
		HyBookDefine.LIBRARY_BOOKSHELF_BACKGROUND_EDITABLE = true;
		try {
			start();
			LibraryDataWrapper data = mLibrary.getLibraryData();
			assertTrue(data.registBookShelf("Comics", 2));
			until(() -> data.getBookShelves().size() == 2);
			Bus.getInstance().post(new LibraryLeftMenuFragment.OpenBookShelfRequest(data.getBookShelves().get(1)));
			idle();
			shelfMenu(R.id.library_spinner_background);
			// Position 1 is the wallpaper entry, the second one added; position 0 of the next
			// submenu picks an image of the device.
			pickSubMenu(1);
			pickSubMenu(0); // an image of the device
			Intent picker = shadowOf(mLibrary).getNextStartedActivityForResult().intent;
			// The picker is a document-open intent; the result hands back a file Uri for an 8 by 8
			// PNG written to the cache.
			assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
			File image = new File(mLibrary.getCacheDir(), "picked.png");
			try (FileOutputStream out = new FileOutputStream(image)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			shadowOf(mLibrary).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
			BookShelf shelf = ((BookShelf[]) NativeMethod4Library.instance.getBookShelfArray(null))[1];
			assertEquals(MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_WALLPAPER.getValue(), shelf.getBackgroundType());
			// The stored path names a file of the same length as the picked image.
			assertEquals(image.length(), new File(shelf.getBackgroundPath()).length());
		} finally {
			HyBookDefine.LIBRARY_BACKGROUND_LIST.clear();
			HyBookDefine.LIBRARY_BOOKSHELF_BACKGROUND_EDITABLE = false;
		}
	}

	/** A file of the device imported as the user's own book (it has no title id), copied into the contents folder as Menu → Import files does. */
	private static int importOwn(String title, String author) throws Exception {
		// Writes a short text file into the contents folder, registers it as the user's own book
		// with the given title and author, and returns the id the import made.
		File file = new File(jp.co.sydatra.base.ebook.util.DirectoryUtil.getContentsDir(), title + ".txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(("The text of " + title).getBytes("UTF-8"));
		}
		jp.co.sydatra.base.ebook.util.ImportContentsUtil util = new jp.co.sydatra.base.ebook.util.ImportContentsUtil(jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase.instance);
		assertTrue(util.registUserContents(file.getPath(), title, author, "", ""));
		return util.latestBookId();
	}

	private static jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book book(int bookId) {
		// The book record by id; tests expect null once the book is deleted.
		return (jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book) NativeMethod4Library.instance.getBookInformation(bookId, null);
	}

	/** A finger on the bookshelf at (x, y), held for a long press or lifted at once (a tap). */
	public static void touch(LibraryActivity library, float x, float y, boolean hold) {
		// A long press holds the finger for 800 ms of looper time, longer than Android's default
		// long-press timeout, and a tap for 50 ms; uptime is read again so that the up event
		// carries the wait, and 500 ms more lets the results run.
		View screen = library.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 800 : 50));
		screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Taps an entry of the edit menu (the speed dial that a selection shows). */
	public static void editMenu(LibraryActivity library, int action) {
		// The speed dial must be visible, as with a selection; it is opened, and each action
		// button whose item id equals action is clicked.
		com.leinardi.android.speeddial.SpeedDialView dial = library.findViewById(R.id.library_speed_dial_menu);
		assertEquals(View.VISIBLE, dial.getVisibility());
		dial.open();
		idle();
		for (int i = 0; i < dial.getChildCount(); i++) {
			if (dial.getChildAt(i) instanceof com.leinardi.android.speeddial.FabWithLabelView
					&& ((com.leinardi.android.speeddial.FabWithLabelView) dial.getChildAt(i)).getSpeedDialActionItem().getId() == action) {
				((com.leinardi.android.speeddial.FabWithLabelView) dial.getChildAt(i)).getFab().performClick();
			}
		}
		idle();
	}

	/** Taps the row named so in the list of the dialog shown last (the move's bookshelf and shelf lists). */
	private static void pickRow(String name) {
		// The first list in the latest dialog; rows are matched by their TitleCarton title, and a
		// missing name fails the test.
		ListView list = Tap.first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((LibraryBaseShelfFragment.TitleCarton) list.getAdapter().getItem(i)).getmTitle())) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Taps the entry that reads so in the list of the app's dialog now shown. */
	private void pickEntry(String label) throws InterruptedException {
		// Items are matched by their toString, in adapter order.
		ListView list = dialog().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(list.getAdapter().getItem(i).toString())) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no entry " + label);
	}

	@Test
	public void ownBookMovesToAnotherBookshelfFromTheEditMenu() throws Exception {
		// An own book, with no title id, to be moved and then deleted together with its file.
		int own = importOwn("Garden", "Mori");
		start();
		LibraryDataWrapper data = mLibrary.getLibraryData();
		assertTrue(data.registBookShelf("Comics", 2));
		until(() -> data.getBookShelves().size() == 2);
		int comics = data.getBookShelves().get(1).getBookShelfId();
		// The shelf Novels inside Comics, the move's destination.
		assertTrue(NativeMethod4Library.instance.registShelf(0, comics, "Novels", null));
		touch(mLibrary, 70, 120, true); // the long press starts the book edit mode
		// The tap after the long press selects the book under the finger.
		touch(mLibrary, 70, 120, false);
		assertEquals(1, ((LibraryBaseShelfFragment) main()).getBookShelf().getSelectedBookCount());
		assertEquals(null, shownIn(mLibrary.getWindow().getDecorView(), R.id.library_button_overflow)); // the edit bar has no menu of its own
		// the edit bar is light, as the status bar and the grey of its Done button that the code sets
		assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) shownIn(mLibrary.getWindow().getDecorView(), R.id.appbar_toolbar).getBackground()).getColor());
		editMenu(mLibrary, 0); // move
		View row = Tap.first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getChildAt(1);
		assertEquals(R.id.sort_dialog_list_item, ((View) row.findViewById(R.id.sort_dialog_list_item_text).getParent()).getId()); // a row holds its name and its tick
		// The bookshelf list comes first, then its shelf list: Comics, then Novels.
		pickRow("Comics");
		pickRow("Novels");
		// The move is written asynchronously; the book's bookshelf id becomes that of Comics.
		until(() -> book(own).getBookShelfId() == comics);
		// deleted from its new bookshelf, the book leaves no file in the contents folder (the database removes it there)
		File file = new File(((String[]) NativeMethod4Viewer.instance.getFilePath(own, false, null))[0]);
		Bus.getInstance().post(new LibraryLeftMenuFragment.OpenBookShelfRequest(data.getBookShelves().get(1)));
		idle();
		touch(mLibrary, 70, 120, true);
		touch(mLibrary, 70, 120, false);
		editMenu(mLibrary, 4);
		// The first of the delete choices deletes the book itself.
		pickEntry(mLibrary.getResources().getStringArray(R.array.library_book_delete_item)[0]);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> book(own) == null);
		assertFalse(file.exists());
	}

	@Test
	public void backEndsTheEditModeAndTheLibraryStaysOpen() throws Exception {
		register("P1", "Alpha", "Sato");
		start();
		touch(mLibrary, 70, 120, true); // the long press starts the book edit mode
		BookShelfWrapper shelf = ((LibraryBaseShelfFragment) main()).getBookShelf();
		assertTrue(shelf.isBookEditMode);
		// Back is sent as a key down and up.
		mLibrary.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		mLibrary.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		idle();
		assertFalse(shelf.isBookEditMode);
		// Back only left the edit mode; the activity is not finishing.
		assertFalse(mLibrary.isFinishing());
	}

	@Test
	public void selectedBookGoesIntoANewShelfNamedInTheDialog() throws Exception {
		register("P1", "Alpha", "Sato");
		start();
		touch(mLibrary, 70, 120, true);
		touch(mLibrary, 70, 120, false);
		editMenu(mLibrary, 2); // a new shelf from the selection
		// The name dialog's hint is the shelf-name message.
		EditText name = dialog().findViewById(R.id.dialog_edittext);
		assertEquals(mLibrary.getString(R.string.library_shelfname_message), String.valueOf(name.getHint()));
		name.setText("Favourites");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The bookshelf chooser shown next; the test waits for a different dialog to replace it
		// before picking the position.
		android.app.Dialog bookshelves = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(Tap.first(bookshelves.getWindow().getDecorView(), ListView.class)).performItemClick(0); // this bookshelf
		until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != bookshelves);
		shadowOf(Tap.first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(0); // at its start
		BookShelfWrapper shelf = ((LibraryBaseShelfFragment) main()).getBookShelf();
		// The bookshelf ends with one shelf, Favourites, holding Alpha.
		until(() -> shelf.getShelves().size() == 1 && "Favourites".equals(shelf.getShelves().get(0).getShelf().getName())
				&& !shelf.getShelves().get(0).getBooks().isEmpty());
		assertEquals("Alpha", shelf.getShelves().get(0).getBooks().get(0).getBook().getTitle());
	}

	@Test
	public void shelfIsDiscardedWithItsBooksFromTheEditMenu() throws Exception {
		int alpha = importOwn("Alpha", "Sato");
		// The path is read while the book still exists, for the check after the discard.
		File file = new File(((String[]) NativeMethod4Viewer.instance.getFilePath(alpha, false, null))[0]);
		start();
		BookShelfWrapper shelf = ((LibraryBaseShelfFragment) main()).getBookShelf();
		touch(mLibrary, 280, 120, true); // beside the books, the long press starts the shelf edit mode
		touch(mLibrary, 280, 120, false);
		// The tap after the long press selects the shelf.
		assertEquals(1, shelf.getSelectedShelfCount());
		editMenu(mLibrary, 2); // edit the shelf
		// In the shelf edit mode, action 2 edits the shelf, and entry 2 of its dialog discards it.
		shadowOf(Tap.first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(2); // discard
		assertEquals(mLibrary.getString(R.string.library_delete_shelf_confirm), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shelf.getShelves().isEmpty());
		// Discarding the shelf also deleted its book's record.
		assertEquals(null, book(alpha));
		assertFalse(file.exists()); // its file leaves the contents folder with it
	}

	@Test
	public void bookFilesAreDeletedAndTheBookStaysNotDownloaded() throws Exception {
		int alpha = register("P1", "Alpha", "Sato");
		// Marked as downloaded, so that deleting its files has something to act on.
		assertTrue(NativeMethod4Common.instance.updateDownloadStatusByBookId(alpha, MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue(), null));
		start();
		touch(mLibrary, 70, 120, true);
		touch(mLibrary, 70, 120, false);
		editMenu(mLibrary, 4); // delete
		pickEntry(mLibrary.getString(R.string.library_delete_file_only));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The record stays with the stop download status and keeps its title.
		until(() -> book(alpha).getDownloadStatus() == MetaDef.DOWNLOAD_STATUS.DL_STATUS_STOP.getValue());
		assertEquals("Alpha", book(alpha).getTitle());
	}

	@Test
	public void ownFilesOnlySelectedKeepTheirFilesAndTheNoticeSaysNothingWasDeleted() throws Exception {
		int alpha = importOwn("Alpha", "Sato");
		File file = new File(((String[]) NativeMethod4Viewer.instance.getFilePath(alpha, false, null))[0]);
		start();
		touch(mLibrary, 70, 120, true);
		touch(mLibrary, 70, 120, false);
		editMenu(mLibrary, 4); // delete
		pickEntry(mLibrary.getString(R.string.library_delete_file_only));
		// With own files only, the notice explains that nothing was deleted, and both the book and
		// its file remain.
		assertEquals("All selected books are your own files. They have no downloaded file apart from the book, so nothing was deleted.",
				((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Alpha", book(alpha).getTitle());
		assertTrue(file.exists());
	}

	@Test
	public void smartConditionOnAnyKeywordShowsTheBooksOfEither() throws Exception {
		register("P1", "Alpha", "Sato");
		register("P2", "Beta", "Suzuki");
		register("P3", "Gamma", "Abe");
		start();
		Bus.getInstance().post(new LibraryLeftMenuFragment.OpenAddSmartConditionRequest());
		until(() -> main() instanceof LibrarySmartConditionFragment);
		idle();
		// Two title conditions, Alp and Bet, each added through the add button and the title
		// entry.
		for (String word : new String[]{"Alp", "Bet"}) {
			ArrayList<View> add = new ArrayList<>();
			main().getView().findViewsWithText(add, mLibrary.getString(R.string.library_condition_add), View.FIND_VIEWS_WITH_TEXT);
			add.get(0).performClick();
			shadowOf(dialog().getListView()).performItemClick(0); // title
			((EditText) dialog().findViewById(R.id.dialog_edittext)).setText(word);
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		ArrayList<View> add = new ArrayList<>();
		main().getView().findViewsWithText(add, mLibrary.getString(R.string.library_condition_add), View.FIND_VIEWS_WITH_TEXT);
		add.get(0).performClick();
		pickEntry(mLibrary.getString(R.string.library_condition_tag)); // the tag entry asks for its word too
		((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("harbor");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		add.get(0).performClick();
		pickEntry(mLibrary.getString(R.string.library_condition_author)); // a word or one from the list, and no other control
		assertFalse(dialog().findViewById(R.id.numberPicker).isShown());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		ArrayList<View> found = new ArrayList<>();
		// found is not cleared between these two searches, so after the tag search it holds 1 + 1
		// = 2 views.
		main().getView().findViewsWithText(found, "Title contains Bet", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		main().getView().findViewsWithText(found, "Tag contains harbor", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(2, found.size());
		found.clear();
		main().getView().findViewsWithText(found, mLibrary.getString(R.string.library_condition_section_and), View.FIND_VIEWS_WITH_TEXT);
		// The section's AND label is tapped and switched to OR, after which one OR label shows.
		found.get(0).performClick();
		pickEntry(mLibrary.getString(R.string.library_condition_section_or));
		idle();
		found.clear();
		main().getView().findViewsWithText(found, mLibrary.getString(R.string.library_condition_section_or), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		mLibrary.findViewById(R.id.library_fab_main).performClick();
		until(() -> main() instanceof LibraryBaseShelfFragment && ((LibraryBaseShelfFragment) main()).getBookShelf().isSmartBookShelf());
		BookShelfWrapper smart = ((LibraryBaseShelfFragment) main()).getBookShelf();
		until(() -> smart.getShelves() != null && !smart.getShelves().isEmpty());
		// Joined by OR, Alpha and Beta each match a title condition, giving 2 books.
		assertEquals(2, smart.getBookShelf().getBookCount());
	}
}
