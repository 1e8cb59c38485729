/*
 * Opens the settings from the library's side menu the way a user does and checks what the settings
 * screens show and keep. Every test starts the app in its own run folder through
 * settingsFromTheLibrary, then builds fresh PreferenceActivity instances from the one settings
 * intent that returns. main and content read the fragment held in R.id.content. One test opens
 * each entry and checks that two boxes persist. One flips the notification box and waits for
 * GCMUtil to report the change. One draws the start-screen icons to see that their words show.
 */
package jp.co.sydatra.base.ebook.view.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.Tap;
import jp.co.sydatra.ebook.view.AccountJobsTest;
import jp.co.sydatra.ebook.gcm.GCMUtil;
import jp.co.sydatra.ebook.view.preference.NotificationFragment;

/**
 * The library's left menu opens the settings; each entry opens its screen, and a checked setting is kept
 * when the settings are opened again. The notification switch is sent to the notification server and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

	@Test
	public void everyScreenOpensFromTheLibraryMenuAndSettingsAreKept() throws Exception {
		assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));
		Intent settings = settingsFromTheLibrary("screens");

		// Insertion order is kept, so the entries open in this order, each in its own activity
		// built from the same intent.
		Map<String, Class<?>> screens = new LinkedHashMap<>();
		screens.put("store_notification", NotificationFragment.class);
		screens.put("device_management", RegisteredDeviceFragment.class);
		screens.put("library_information", LibraryInformationFragment.class);
		screens.put("library_content_destination", LibraryDestinationFragment.class);
		screens.put("viewer_configuration", ViewerConfigurationFragment.class);
		screens.put("general_inquery_about_ebook", AgreementFragment.class);
		screens.put("general_about", AboutFragment.class);
		for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
			ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class, settings).setup();
			main(controller.get()).findPreference(screen.getKey()).performClick();
			// Lets the fragment transaction started by the click commit before the content's class
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			// The key is the failure message, naming the entry that opened the wrong screen.
			assertEquals(screen.getKey(), screen.getValue(), content(controller.get()).getClass());
			if (screen.getValue() == ViewerConfigurationFragment.class) {
				// the note on what the boxes keep heads them
				assertTrue(controller.get().findViewById(R.id.preference_viewer_information).getBottom()
						<= controller.get().findViewById(R.id.preference_viewer_binding).getTop());
			}
			if (screen.getValue() == AboutFragment.class) {
				// the about page's licence notes say something
				assertTrue(((android.widget.TextView) controller.get().findViewById(R.id.apache)).getText().length() > 0);
				// the app's version heads the page
				assertTrue(controller.get().findViewById(R.id.version).getBottom() <= controller.get().findViewById(R.id.build).getTop());
			}
			controller.pause().stop().destroy();
		}

		ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class, settings).setup();
		// A click toggles each box; the asserts expect auto import to end on and bookmark editing
		// to end off.
		main(controller.get()).<CheckBoxPreference>findPreference("library_auto_import").performClick();
		main(controller.get()).<CheckBoxPreference>findPreference("viewer_configuration_bookmark").performClick();
		// The activity is torn down before PropertyUtil is read, and a new one is built
		// afterwards, so the checks see what survives a reopen.
		controller.pause().stop().destroy();
		assertTrue(PropertyUtil.isLibraryAutoImport());
		assertEquals(false, PropertyUtil.canEditBookmark());
		MainPreferenceFragment again = main(Robolectric.buildActivity(PreferenceActivity.class, settings).setup().get());
		assertTrue(again.<CheckBoxPreference>findPreference("library_auto_import").isChecked());
		assertEquals(false, again.<CheckBoxPreference>findPreference("viewer_configuration_bookmark").isChecked());
		// That entry's title fits its row.
		androidx.recyclerview.widget.RecyclerView list = again.getListView();
		// Finds the row's adapter position by key. Scrolling and idling lay that row out, because
		// findViewHolderForAdapterPosition returns no holder for a row that is not laid out.
		int row = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("viewer_configuration_bookmark");
		list.scrollToPosition(row);
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.TextView title = list.findViewHolderForAdapterPosition(row).itemView.findViewById(android.R.id.title);
		// An ellipsis count of 0 on the first line means the title was not cut short.
		assertEquals(0, title.getLayout().getEllipsisCount(0));
	}

	@Test
	public void notificationSwitchIsSentToTheServerAndKept() throws Exception {
		Intent settings = settingsFromTheLibrary("notification");
		ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is reported as Wi-Fi before the login and the switch, so the app sees
		// a connection.
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));

		CheckBox use = notificationSwitch(settings);
		// The wanted state is the opposite of the box's current state, so the test works from
		// either starting state.
		boolean wanted = !use.isChecked();
		use.performClick();
		// Up to 100 rounds of looper idle plus a 20 ms sleep, about 2 s, for the server call to
		// update the state; the loop stops early once the state matches.
		for (int i = 0; i < 100 && GCMUtil.getNotificationState() != wanted; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(wanted, GCMUtil.getNotificationState());
		// A freshly built screen must show the kept state.
		assertEquals(wanted, notificationSwitch(settings).isChecked());
	}

	@Test
	public void startScreenRowsShowTheirWordsThroughTheTint() throws Exception {
		Intent settings = settingsFromTheLibrary("start-screen");
		// The start screen is offered with the config's store link (absent here), set as the config would.
		jp.co.sydatra.base.ebook.util.HyBookDefine.STORE_LINK = true;
		// STORE_LINK is a static flag, so the finally block resets it to keep it from leaking into
		// other tests.
		try {
			PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class, settings).setup().get();
			main(activity).findPreference("screen_selection_at_boot").performClick();
			shadowOf(Looper.getMainLooper()).idle();
			android.widget.ListView rows = activity.findViewById(R.id.preference_other_select_screen_list);
			// With the store on, three start screens are offered.
			assertEquals(3, rows.getChildCount());
			for (int i = 0; i < rows.getChildCount(); i++) {
				// The row tints its icon in one colour: the icon's word is cut out of its shape, so it still shows.
				View icon = rows.getChildAt(i).findViewById(R.id.preference_other_select_screen_icon);
				android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
				drawn.eraseColor(android.graphics.Color.WHITE);
				icon.draw(new android.graphics.Canvas(drawn));
				// Samples the middle pixel row, skipping the padding and 4 more pixels on each
				// side. For a 100 px wide icon with 10 px padding, that is x = 14 to 85. A pixel
				// counts as light when its red part is over 128.
				int y = icon.getHeight() / 2, light = 0;
				for (int x = icon.getPaddingLeft() + 4; x < icon.getWidth() - icon.getPaddingRight() - 4; x++) {
					light += android.graphics.Color.red(drawn.getPixel(x, y)) > 128 ? 1 : 0;
				}
				// One light pixel is enough: the icon was drawn over white, so light shows through
				// where its word is cut out.
				assertTrue("row " + i, light > 0);
			}
		} finally {
			jp.co.sydatra.base.ebook.util.HyBookDefine.STORE_LINK = false;
		}
	}

	private static CheckBox notificationSwitch(Intent settings) {
		// Each call builds a new settings activity, so the second call reads the box as restored
		// rather than as clicked.
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class, settings).setup().get();
		main(activity).findPreference("store_notification").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(jp.co.sydatra.ebook.R.id.checkbox_use_notification);
	}

	private static Intent settingsFromTheLibrary(String run) throws Exception {
		List<Activity> reached = AppStart.walk(new File("target/preference-test/" + run));
		Activity library = reached.get(reached.size() - 1);
		Tap.navigation(library.findViewById(R.id.appbar_toolbar));
		View settingsButton = library.findViewById(R.id.button_menu_settings);
		// Taps the frame up to 50 times, advancing the looper 50 ms each time, until the drawer's
		// menu shows.
		for (int i = 0; i < 50 && !((LibraryActivity) library).getDrawer().isMenuShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Tap.frame(library);
		}
		Tap.on(settingsButton);
		// The settings are started for a result, so the intent is taken from the for-result
		// record.
		Intent settings = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());
		AccountJobsTest.leaveBus(library);
		return settings;
	}

	private static Fragment content(PreferenceActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static MainPreferenceFragment main(PreferenceActivity activity) {
		// The cast holds only while the main list is the content, before an entry is opened.
		return (MainPreferenceFragment) content(activity);
	}
}
