/*
 * Checks the library's browse screen after a login. The app is walked through its start, then
 * logged in by calling LoginService directly, and a library is built whose first start offers the
 * start screen. The first two browse rows must be the new-volume and free rows; a free book's
 * dialog shows its price, wishlist button and days left, and leads to a store whose cart entry
 * opens the cart page. A new volume deleted from its "more" page must stay gone when the page is
 * opened again. STORE_LINK is turned on for the test and turned off in finally, even when an
 * assertion fails.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionDialogFragment;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.Tap;
import jp.co.sydatra.ebook.view.AccountJobsTest;

/**
 * Browsing recommendations in the library, as the app's "recommend" link opens it. The browse list is
 * offered with the config's store link (absent here), set as the config would.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	@Test
	public void recommendationsComeFromTheCatalogue() throws Exception {
		// The library the start reached leaves the bus, so only the library built below answers
		// events.
		List<Activity> reached = AppStart.walk(new File("target/start-browse"));
		AccountJobsTest.leaveBus(reached.get(reached.size() - 1));
		AccountJobsTest.online();
		// Logs in directly, before the library is built, so its first start runs logged in.
		new LoginService().login("standin@example.com", "standin-pass", true, null);
		HyBookDefine.STORE_LINK = true;
		try {
			LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class).putExtra("on_open_library_mode", 7)).setup().get();
			AccountJobsTest.idle(30);
			// The first start after login asks for the start screen: the recommendations, as offered.
			Tap.on(shown(library, ScreenSelectionDialogFragment.class).findViewById(R.id.screen_selection_dialog_ok));
			AccountJobsTest.idle(30);
			// After the start-screen choice the main frame holds the browse fragment.
			BrowseFragment browse = (BrowseFragment) library.getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
			RecyclerView rows = browse.getView().findViewById(R.id.browse_recycler);
			RecyclerView newVolumes = null, firstRow = null;
			// Takes the first laid-out row as the new-volume row and the second as the free row;
			// with fewer than two rows getChildAt returns null and the lookup throws.
			for (int i = 0; firstRow == null; i++) {
				RecyclerView row = rows.getChildAt(i).findViewById(R.id.browse_item_recycler);
				if (newVolumes == null) {
					newVolumes = row;
				} else {
					firstRow = row;
				}
			}
			// Logged in, the new volumes of the account's series come first: one new release of a series it holds;
			// then the free row: of the stand-in catalogue's five programs (stubs/data/hbnet-catalog.tsv), the one
			// free now (no price, a sale end to come).
			assertEquals(1, newVolumes.getAdapter().getItemCount());
			assertEquals(1, firstRow.getAdapter().getItemCount());

			// Logged in, a book's dialog shows its price and offers the wishlist.
			Tap.on(firstRow.getChildAt(0));
			AccountJobsTest.idle(10);
			View dialog = shown(library, BrowseDialogFragment.class);
			// The free row's book shows a discount price of zero.
			assertEquals("¥0", ((TextView) dialog.findViewById(R.id.browse_book_item_discount_price)).getText().toString());
			assertTrue(dialog.findViewById(R.id.browse_book_btn_add_wishlist).isShown());
			// It is free until the end its catalogue row gives, counted down in days.
			assertTrue(((TextView) dialog.findViewById(R.id.browse_book_item_duration)).getText().toString().endsWith(" days left"));

			// The store it leads to opens the cart page from its cart entry.
			Tap.on(dialog.findViewById(R.id.browse_book_btn_go_store));
			// The device lists its features, a camera among them.
			FeatureInfo camera = new FeatureInfo();
			camera.name = PackageManager.FEATURE_CAMERA;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(camera);
			// The store is built from the intent the dialog's store button started from the
			// library.
			StoreActivity store = Robolectric.buildActivity(StoreActivity.class, AccountJobsTest.next(library)).setup().get();
			AccountJobsTest.idle(10);
			Tap.on(store.findViewById(R.id.store_button_cart));
			// The cart button opens a popup list; its first item is the cart page, whose URL is
			// the data of the store's next intent.
			shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(0);
			assertEquals("https://ebooks.bookstore.example/store/cart/cart.php", AccountJobsTest.next(store).getDataString());

			// The new volume is deleted from its row's "more" page (the row now below the history), as the page
			// offers; opened again, the page shows it gone.
			Tap.on(rowTitled(rows, library.getString(R.string.browse_category_new_volume)).findViewById(R.id.browse_item_more));
			AccountJobsTest.idle(10);
			RecyclerView more = shown(library, BrowseMoreFragment.class).findViewById(R.id.browse_more_recycler_view);
			// The "more" page lists exactly the one new volume.
			assertEquals(1, more.getAdapter().getItemCount());
			Tap.on(more.getChildAt(0).findViewById(R.id.browse_more_list_item_delete));
			Tap.on(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
			AccountJobsTest.idle(10);
			// After the confirmation, the same page's adapter has no items.
			assertEquals(0, more.getAdapter().getItemCount());
			// Opened again, the page reads its items anew, so its count shows the deletion was
			// kept.
			Tap.on(rowTitled(rows, library.getString(R.string.browse_category_new_volume)).findViewById(R.id.browse_item_more));
			AccountJobsTest.idle(10);
			assertEquals(0, ((RecyclerView) shown(library, BrowseMoreFragment.class).findViewById(R.id.browse_more_recycler_view)).getAdapter().getItemCount());
			AccountJobsTest.leaveBus(store);
			AccountJobsTest.leaveBus(library);
		} finally {
			HyBookDefine.STORE_LINK = false;
		}
	}

	/**
	 * Scans only the laid-out children of the browse list and returns null when none has that
	 * title; contentEquals compares the text as a CharSequence.
	 */
	private static View rowTitled(RecyclerView rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView shown = rows.getChildAt(i).findViewById(R.id.browse_item_title);
			if (shown != null && title.contentEquals(shown.getText())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns the view of the first fragment of the given type in the library's fragment manager,
	 * or null when there is none; the view itself is null before it is created.
	 */
	private static View shown(LibraryActivity library, Class<? extends Fragment> type) {
		for (Fragment shown : library.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(shown)) {
				return shown.getView();
			}
		}
		return null;
	}
}
