/*
 * Drives the store screen end to end under Robolectric: setup turns the static store flag on,
 * registers a camera feature, binds the app's services and goes online, and teardown undoes the
 * flag and the catalogue property. Each test builds StoreActivity through open(), works it with
 * Tap and AccountJobsTest.idle, then reads back the texts of the pager's current page. The pager
 * page's fragment view is where search results, side-menu lists and wish-list rows all land.
 * menuRow, shownText and collectTexts are the shared ways of finding views by their shown text.
 * catalogue() points the service at a generated data file for the paging test only.
 */
package jp.co.sydatra.base.ebook.view.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.library.LibraryDialogFragment;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.Tap;
import jp.co.sydatra.ebook.view.AccountJobsTest;
import jp.co.sydatra.ebook.view.LoginActivity;

/**
 * The store as a user meets it, against the stand-in catalogue (stubs/data/hbnet-catalog.tsv).
 * The in-app store is switched on by the config's store link (absent here), so the tests set it
 * as the config would. The device lists its features, a camera among them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	@Before
	public void storeAndDevice() throws Exception {
		// The flag is static, so it outlives a test; storeOff sets it back to false after each
		// one.
		HyBookDefine.STORE_LINK = true;
		FeatureInfo camera = new FeatureInfo();
		camera.name = PackageManager.FEATURE_CAMERA;
		// Adding the feature to the shadow package manager makes a hasSystemFeature check for the
		// camera answer true on this host.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(camera);
		// Services are bound and the network set online here, before any test builds
		// StoreActivity.
		AppStart.bindableServices(RuntimeEnvironment.getApplication());
		AccountJobsTest.online();
	}

	@After
	public void storeOff() {
		HyBookDefine.STORE_LINK = false;
		// Only catalogue() sets this property, so clearing it sends the next test back to the
		// default catalogue.
		System.clearProperty("HBNET_DATA");
	}

	@Test
	public void searchListsTheCatalogueMatches() {
		StoreActivity store = open(new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)).get();
		Tap.on(store.findViewById(R.id.store_button_search));
		// The idle lets the search box lay out before its width is measured below.
		AccountJobsTest.idle(5);
		EditText box = store.findViewById(R.id.store_edit_search);
		// The box must be visible and wider than half the window; with a 480px root view it needs
		// more than 240px.
		assertTrue("the empty box shows where to type", box.isShown() && box.getWidth() > box.getRootView().getWidth() / 2);
		box.setText("夏目");
		// Submitting through the editor action goes the same way as the keyboard's search key.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AccountJobsTest.idle(20);

		// Results appear as the pager's current fragment, so its view is the one searched for
		// titles.
		View results = ((MutablePagerAdapter) store.mPager.getAdapter()).getItem(store.mPager.getCurrentItem()).getView();
		List<String> texts = new ArrayList<String>();
		collectTexts(results, texts);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("吾輩は猫である", "坊っちゃん")));
		// A title that is in the catalogue but does not match the query must be absent, which
		// shows the list is filtered and not the whole catalogue.
		assertTrue(texts.toString(), !texts.contains("羅生門"));
	}

	@Test
	public void wishListAddAsksForLoginFirst() {
		// As the app's addwishlist link opens the store.
		Intent link = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
				.putExtra("itemId", "I0000004").putExtra("flag_wishlist", true);
		StoreActivity store = open(link).get();
		// The store first asks to log in; answering yes must start LoginActivity, checked by the
		// next started intent.
		AccountJobsTest.answerYes(store, StoreDialogFragment.class);
		Intent login = shadowOf(store).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(jp.co.sydatra.ebook.R.id.edittext_account)).setText("standin@example.com");
		((EditText) screen.findViewById(jp.co.sydatra.ebook.R.id.edittext_password)).setText("standin-pass");
		screen.findViewById(jp.co.sydatra.ebook.R.id.button_login).performClick();
		AccountJobsTest.idle(10);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Handing the login screen's result back to the store is what lets it go on with the
		// wish-list add, confirmed by the next dialog.
		shadowOf(store).receiveResult(login, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		AccountJobsTest.answerYes(store, LibraryDialogFragment.class);
		AccountJobsTest.idle(10);

		assertEquals("Added to your wishlist.", ShadowToast.getTextOfLatestToast());
		// The server is asked directly, so the check does not depend on what the screen shows: the
		// first program's first item must be the added one.
		assertEquals("I0000004", new BookService().getWishList("", 10, "", null).getProgramArray()[0].getItemArray()[0].getItemId());

		// Opened from a book's publisher link, the store's side menu opens its lists as their kinds: the ranking lists its
		// books only, the wish list its book with a remove button.
		store = open(new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("publisher", "青空文庫")).get();
		// Menu rows are found by their exact label text, so these strings must match the row
		// labels.
		menuRow(store, "Ranking");
		List<String> texts = new ArrayList<String>();
		collectTexts(((MutablePagerAdapter) store.mPager.getAdapter()).getItem(store.mPager.getCurrentItem()).getView(), texts);
		// The ranking shows one catalogue title and leaves out another.
		assertTrue(texts.toString(), texts.contains("羅生門") && !texts.contains("銀河鉄道の夜"));
		menuRow(store, "Wishlist");
		View wished = ((MutablePagerAdapter) store.mPager.getAdapter()).getItem(store.mPager.getCurrentItem()).getView();
		assertTrue(wished.findViewById(R.id.store_list_item_delete_wishlist).isShown());
	}

	@Test
	public void twoListsLoadingTheirNextPagesTogetherEachGetTheirOwn() throws Exception {
		// Each author gets 35 books, so after a first page of 30 rows each list has 5 rows left to
		// load.
		catalogue("甲", "乙");
		// The first list is the author's books; the search below makes a second list for the other
		// author, which becomes the current page.
		StoreActivity store = open(new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("authorName", "甲")).get();
		View first = ((MutablePagerAdapter) store.mPager.getAdapter()).getItem(store.mPager.getCurrentItem()).getView();
		Tap.on(store.findViewById(R.id.store_button_search));
		AccountJobsTest.idle(5);
		EditText box = store.findViewById(R.id.store_edit_search);
		box.setText("乙");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AccountJobsTest.idle(20);
		View second = ((MutablePagerAdapter) store.mPager.getAdapter()).getItem(store.mPager.getCurrentItem()).getView();

		// Both lists reach their last rows, and both answers are in before either list takes its own.
		((RecyclerView) first.findViewById(R.id.store_listview_recycler)).scrollBy(0, 100000);
		((RecyclerView) second.findViewById(R.id.store_listview_recycler)).scrollBy(0, 100000);
		// The sleep gives both next-page requests time to finish off the main thread; the idle
		// then delivers both answers together.
		Thread.sleep(500);
		AccountJobsTest.idle(5);
		((RecyclerView) first.findViewById(R.id.store_listview_recycler)).scrollBy(0, 100000);
		AccountJobsTest.idle(5);
		List<String> texts = new ArrayList<String>();
		collectTexts(first, texts);
		assertTrue(texts.toString(), texts.contains("甲の巻35") && !texts.toString().contains("乙"));
	}

	@Test
	public void aWishRemovedWhileItsListReloadsIsToldRemoved() {
		// Logging in and adding the item before the store opens gives the wish list one row to
		// remove.
		new LoginService().login("standin@example.com", "standin-pass", true, null);
		new BookService().addWishList("I0000004", null);
		StoreActivity store = open(new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("publisher", "青空文庫")).get();
		menuRow(store, "Wishlist");
		StoreListFragment list = (StoreListFragment) ((MutablePagerAdapter) store.mPager.getAdapter()).getItem(store.mPager.getCurrentItem());
		Tap.on(list.getView().findViewById(R.id.store_list_item_delete_wishlist));
		AccountJobsTest.idle(5);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list loads again, as a new sort does, before the server's answer comes.
		list.setParm(list.getUrlParam(), list.getPageMode(), false);
		// The reload runs while the removal is still answering, and the toast must still report
		// the removal.
		AccountJobsTest.idle(10);
		assertEquals("Removed from your wishlist.", ShadowToast.getTextOfLatestToast());
	}

	/** A catalogue of 35 books by each of the authors, which a list shows on two pages of 30. */
	private static void catalogue(String... authors) throws Exception {
		// Each book is one tab-separated row; for author 甲 and i = 3 the program id is P甲3, the
		// item id I甲3 and the title 甲の巻3.
		StringBuilder lines = new StringBuilder();
		for (String author : authors) {
			for (int i = 1; i <= 35; i++) {
				lines.append("program\tP").append(author).append(i).append("\tI").append(author).append(i).append('\t').append(author)
						.append("の巻").append(i).append("\tかん\t").append(author).append("\t版元\t\t0\t\t\t\t101\t文学\n");
			}
		}
		// The file is rewritten on each call; its absolute path goes into the system property the
		// data service reads.
		File data = new File("target/store-jobs/hbnet.tsv");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), lines.toString().getBytes("UTF-8"));
		System.setProperty("HBNET_DATA", data.getAbsolutePath());
	}

	/** Opens the side menu by the app bar's menu button and taps its row that reads the text. */
	private static void menuRow(StoreActivity store, String text) {
		// The loop taps frames, at most 50, until the drawer reports its menu showing.
		Tap.navigation(store.findViewById(R.id.appbar_toolbar));
		for (int i = 0; i < 50 && !store.getSideMenu().isMenuShowing(); i++) {
			Tap.frame(store);
			AccountJobsTest.idle(1);
		}
		RecyclerView menu = Tap.first(store.findViewById(R.id.frame_leftmenu), RecyclerView.class);
		// A row below the fold is brought into view by scrolling half the menu's height, at most
		// five times.
		for (int i = 0; i < 5 && shownText(menu, text) == null; i++) {
			menu.scrollBy(0, menu.getHeight() / 2);
		}
		Tap.frame(store);
		Tap.on(shownText(menu, text));
		// The drawer's scrim goes with the frame after it closes, else it takes the next tap.
		for (int i = 0; i < 50 && store.getSideMenu().isDrawerVisible(Gravity.LEFT); i++) {
			Tap.frame(store);
			AccountJobsTest.idle(1);
		}
		Tap.frame(store);
		AccountJobsTest.idle(20);
	}

	/**
	 * Searches depth-first and returns the first TextView whose text equals the given one exactly
	 * and which is shown, so views under a hidden parent are skipped; it gives null when none
	 * matches.
	 */
	private static View shownText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shownText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ActivityController<StoreActivity> open(Intent intent) {
		// setup() takes the activity through create, start and resume; the idle then lets its
		// first loads finish.
		ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class, intent).setup();
		AccountJobsTest.idle(10);
		return store;
	}

	/**
	 * Adds the text of every TextView, buttons included, in depth-first order, shown or hidden,
	 * unlike shownText.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
