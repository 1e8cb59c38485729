package jp.co.sydatra.base.ebook.view.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.view.preference.NotificationFragment;

/**
 * The library's left menu opens the settings; each entry opens its screen, and a checked setting is kept
 * when the settings are opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

	@Test
	public void everyScreenOpensFromTheLibraryMenuAndSettingsAreKept() throws Exception {
		assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));
		List<Activity> reached = AppStart.walk(new File("target/preference-test"));
		Activity library = reached.get(reached.size() - 1);
		library.findViewById(R.id.button_menu_settings).performClick();
		Intent settings = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());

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
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screen.getKey(), screen.getValue(), content(controller.get()).getClass());
			controller.pause().stop().destroy();
		}

		ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class, settings).setup();
		main(controller.get()).<CheckBoxPreference>findPreference("library_auto_import").performClick();
		main(controller.get()).<CheckBoxPreference>findPreference("viewer_configuration_bookmark").performClick();
		controller.pause().stop().destroy();
		assertTrue(PropertyUtil.isLibraryAutoImport());
		assertEquals(false, PropertyUtil.canEditBookmark());
		MainPreferenceFragment again = main(Robolectric.buildActivity(PreferenceActivity.class, settings).setup().get());
		assertTrue(again.<CheckBoxPreference>findPreference("library_auto_import").isChecked());
		assertEquals(false, again.<CheckBoxPreference>findPreference("viewer_configuration_bookmark").isChecked());
	}

	private static Fragment content(PreferenceActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static MainPreferenceFragment main(PreferenceActivity activity) {
		return (MainPreferenceFragment) content(activity);
	}
}
