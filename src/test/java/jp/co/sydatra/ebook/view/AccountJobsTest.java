/*
 * Drives account work through the app's own screens in one shared JVM. AppStart.walk starts the
 * app into a given folder and returns the activities it passed; the last one is the library.
 * Login, logout, device lists and sync run on background work, so the idle helper both advances
 * looper time and sleeps in real time before results are read. State shared across tests is reset
 * by each test that sets it: the Bus singleton via leaveBus, the HBNET_DATA property via
 * clearProperty, and HyBookDefine.STORE_LINK in a finally. The current account kept by AccountUtil
 * also carries over, which is why one test resets it first.
 */
package jp.co.sydatra.ebook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DeviceInfo;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.preference.PreferenceActivity;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.R;

/**
 * Account jobs as a user does them, against the stand-in server (stubs/data/hbnet-catalog.tsv
 * names the accounts): log in from the library's settings, with a wrong password first, then log out;
 * registration and the ID reminder from the login screen; the support mail from the library's menu;
 * the device limit at login, and the logout of a device removed elsewhere (its account full, or with room) while a device
 * logged in earlier stays so; the settings' list of registered devices.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Marks the active network as Wi-Fi in the shadow ConnectivityManager; tests that need the
	 * server call this first.
	 */
	public static void online() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
	}

	@Test
	public void logInFromTheLibrarySettingsThenLogOut() throws Exception {
		// The last activity the walk reached is taken as the library.
		List<Activity> reached = AppStart.walk(new File("target/start-account"));
		Activity library = reached.get(reached.size() - 1);
		online();
		library.findViewById(jp.co.sydatra.base.ebook.R.id.button_menu_settings).performClick();
		// Settings opens through an intent, so it is built from the intent the menu button
		// started.
		Activity settings = Robolectric.buildActivity(PreferenceActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
		Preference entry = accountEntry(settings);
		// While logged out, the account entry is titled "Log in"; after login the same entry reads
		// "Log out".
		assertEquals("Log in", entry.getTitle().toString());
		entry.performClick();

		// The controller is kept so the root activity can be paused and resumed around the login
		// result.
		ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		Intent asked = next(root.get());
		assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
		// The wrong password is tried first; the error alert appears and the account stays logged
		// out.
		LoginActivity login = logIn(asked, "standin@example.com", "wrong");
		assertEquals("The password is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(AccountUtil.isLoggedout());

		((EditText) login.findViewById(R.id.edittext_password)).setText("standin-pass");
		login.findViewById(R.id.button_login).performClick();
		idle(10);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertFalse(AccountUtil.isLoggedout());
		// Pause, result, resume copies a return from LoginActivity; with RESULT_OK the root then
		// starts the library.
		root.pause();
		shadowOf(root.get()).receiveResult(asked, Activity.RESULT_OK, null);
		root.resume();
		assertEquals(LibraryActivity.class.getName(), next(root.get()).getComponent().getClassName());

		// Log out from the same entry, now titled so.
		settings = Robolectric.buildActivity(PreferenceActivity.class, new Intent(library, PreferenceActivity.class)).setup().get();
		entry = accountEntry(settings);
		assertEquals("Log out", entry.getTitle().toString());
		entry.performClick();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Twenty rounds are about 2 s of looper time and 400 ms of real time, enough for the
		// logout's background work.
		idle(20);
		assertTrue(AccountUtil.isLoggedout());
		// The library was never destroyed, so it and its fragments stay on the app-wide Bus unless
		// removed here; later tests would otherwise still have them receiving events.
		leaveBus(library);
	}

	@Test
	public void registerAndRemindFromTheLoginScreen() {
		online();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		login.findViewById(R.id.button_register_membership).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Registration opens the browser on the register_address string.
		assertEquals(login.getString(R.string.register_address), browser.getDataString());

		login.findViewById(R.id.button_forgotten_password).performClick();
		HyBookAgreementActivity agreement = Robolectric.buildActivity(HyBookAgreementActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		idle(1);
		androidx.appcompat.widget.Toolbar bar = agreement.findViewById(jp.co.sydatra.base.ebook.R.id.appbar_toolbar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof TextView) { // the screen's title, whole beside Back
				assertEquals(0, ((TextView) bar.getChildAt(i)).getLayout().getEllipsisCount(0));
			}
		}
		((PreferenceFragmentCompat) agreement.getSupportFragmentManager().findFragmentById(jp.co.sydatra.base.ebook.R.id.content))
				.findPreference("agreement_mailer").performClick();
		// The mail screen is built from the intent that the agreement_mailer preference started.
		SendMailActivity mail = Robolectric.buildActivity(SendMailActivity.class, shadowOf(agreement).getNextStartedActivity()).setup().get();
		((EditText) mail.findViewById(R.id.editTextMail)).setText("standin@example.com");
		mail.findViewById(R.id.buttonSend).performClick();
		idle(10);
		assertEquals("The reminder mail was sent.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void supportMailFromTheLibraryMenu() throws Exception {
		List<Activity> reached = AppStart.walk(new File("target/start-support"));
		Activity library = reached.get(reached.size() - 1);
		// The inquiry is offered with the config's store link (absent here), set as the config would.
		HyBookDefine.STORE_LINK = true;
		try {
			askSupport(library);
		} finally {
			HyBookDefine.STORE_LINK = false;
			leaveBus(library);
		}
	}

	private static void askSupport(Activity library) {
		library.findViewById(jp.co.sydatra.base.ebook.R.id.button_menu_help).performClick();
		idle(1);
		ListView help = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The help menu is a popup whose content is a ListView; count − 1 picks its last item.
		shadowOf(help).performItemClick(help.getCount() - 1); // the inquiry, last of the help menu
		idle(2);
		androidx.appcompat.app.AlertDialog choice = null;
		// Matches the exact class, not subclasses. If several match, the last one wins; if none
		// matches, choice stays null and the next line fails.
		for (Fragment shown : ((FragmentActivity) library).getSupportFragmentManager().getFragments()) {
			if (shown.getClass() == BaseDialogFragment.class) {
				choice = (androidx.appcompat.app.AlertDialog) ((DialogFragment) shown).getDialog();
			}
		}
		shadowOf(choice.getListView()).performItemClick(0); // about e-books
		idle(2);
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // agree to the policy
		idle(1);
		Intent send = shadowOf(library).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		// Only the first address of EXTRA_EMAIL is checked.
		assertEquals("support@localhost", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void deviceLimitAsksToRemoveADeviceFirst() {
		online();
		AccountUtil.resetCurrentAccount(); // as on a fresh start: no account held from another test
		// This account (stubs/data/hbnet-catalog.tsv) has reached its device limit of one.
		LoginActivity login = logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "full@example.com", "full-pass");
		// This alert is the framework AlertDialog, read through ShadowAlertDialog; the device
		// choice below is an androidx dialog, read through ShadowDialog.
		AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This account has reached its limit of registered devices.", shadowOf(limit).getMessage().toString());
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);

		// The devices to choose from; the first is chosen and removed.
		androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The first radio button of the choice names the first device offered.
		assertEquals("Stand-in phone", ((RadioButton) ((RadioGroup) choice.findViewById(jp.co.sydatra.base.ebook.R.id.radio_group_select_device)).getChildAt(0)).getText().toString());
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals("The device was unregistered.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// After the removal, the same filled fields are sent again, and this time the login
		// completes with RESULT_OK.
		login.findViewById(R.id.button_login).performClick();
		idle(10);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/** The login screen that the intent opens, its fields filled and Log in pressed. */
	private static LoginActivity logIn(Intent asked, String account, String password) {
		// The fields are filled after setup, then Log in is pressed. Ten idle rounds let the
		// login's background work and any resulting alert finish before the caller reads them.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		((EditText) login.findViewById(R.id.edittext_account)).setText(account);
		((EditText) login.findViewById(R.id.edittext_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		idle(10);
		return login;
	}

	/** The start's notice, under the first start's tutorial that lies above it. */
	private static androidx.appcompat.app.AlertDialog notice() {
		// Takes the last androidx AlertDialog shown, skipping other dialog types such as the
		// tutorial; returns null if there is none.
		androidx.appcompat.app.AlertDialog notice = null;
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof androidx.appcompat.app.AlertDialog) {
				notice = (androidx.appcompat.app.AlertDialog) shown;
			}
		}
		return notice;
	}

	/** The messages of the dialogs shown so far. */
	private static List<String> told() {
		// Looks through every dialog shown during the test, skipping those without a message view
		// or with an empty message.
		List<String> messages = new ArrayList<String>();
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			TextView message = shown.findViewById(android.R.id.message);
			if (message != null && message.length() > 0) {
				messages.add(message.getText().toString());
			}
		}
		return messages;
	}

	@Test
	public void aDeviceRemovedElsewhereIsLoggedOutAtStart() throws Exception {
		// Logs in through the service directly, with no screen, so the app holds an account when
		// the walk below starts it.
		LoginService service = new LoginService();
		service.login("standin@example.com", "standin-pass", true, null);
		// This device removed from another one, which took its place in the full account; the server holds no session.
		File data = new File("target/start-removed/hbnet.tsv");
		data.getParentFile().mkdirs();
		// The file has one account row and one device row, tab-separated. HBNET_DATA points the
		// server at it for the walk and is cleared once the notice is answered, so later tests
		// load the default data.
		Files.write(data.toPath(), "account\tstandin@example.com\tstandin-pass\tM000000001\t1\ndevice\tDEV-0001\tTablet\n".getBytes("UTF-8"));
		System.setProperty("HBNET_DATA", data.getAbsolutePath());
		List<Activity> reached = AppStart.walk(new File("target/start-removed"));
		Activity library = reached.get(reached.size() - 1);
		assertEquals(LibraryActivity.class, library.getClass());
		idle(10);
		androidx.appcompat.app.AlertDialog notice = notice();
		assertEquals("This device is no longer registered to this account.", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		System.clearProperty("HBNET_DATA");
		assertTrue(AccountUtil.isLoggedout());
		leaveBus(library);
	}

	@Test
	public void aDeviceRemovedElsewhereWhileTheAccountHasRoomIsToldSoAtStart() throws Exception {
		// Taken before the login, as the starting point of the 10 s wait below.
		long loggedIn = System.currentTimeMillis();
		LoginService service = new LoginService();
		service.login("standin@example.com", "standin-pass", true, null);
		// Another device of this account (room for three) removes this one; the server still holds the session.
		service.unregistMachine(DeviceInfo.getMachineId(), null);
		// The next start comes later: the sync that the login asked for (through earlier tests' activities) is over, and
		// 10 s have passed, the least time the app leaves between two sync requests.
		noSyncRunning();
		// Sleeps what is left of 10 s since login; if 3 s have passed, it sleeps 7000 ms. max
		// keeps the sleep at zero once more than 10 s have gone.
		Thread.sleep(Math.max(0, loggedIn + 10000 - System.currentTimeMillis()));
		online();
		List<Activity> reached = AppStart.walk(new File("target/start-unregistered"));
		Activity library = reached.get(reached.size() - 1);
		idle(10);
		// A list holding exactly one message shows the notice was given once, not repeated.
		assertEquals(Arrays.asList("This device is no longer registered to this account."), told()); // once
		notice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(AccountUtil.isLoggedout());
		// Asks the server's device list whether this machine ID is still there.
		assertFalse(registered(service)); // the start did not register it again
		leaveBus(library);

		// Logging in again registers it.
		LoginActivity login = logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "standin@example.com", "standin-pass");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(registered(service));
	}

	/** Waits for the syncs that earlier tests left running, which a fresh start of the app does not find. */
	private static void noSyncRunning() {
		// Queues an empty task on the Sync executor and idles until it has run, for at most 300
		// rounds (about 30 s of looper time and 6 s of real time). It returns even if the flag
		// never turned true.
		final AtomicBoolean free = new AtomicBoolean();
		new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.Sync) {
			@Override
			protected Void doInBackground(Void... none) {
				free.set(true);
				return null;
			}
		}.executeParallel();
		for (int i = 0; i < 300 && !free.get(); i++) {
			idle(1);
		}
	}

	/** Whether the server's device list of the account last logged in holds this device. */
	private static boolean registered(LoginService service) {
		// Compares each listed machine ID with this device's ID.
		for (RegisteredMachine m : service.getRegisteredMachines(null)) {
			if (m.getMachineId().equals(DeviceInfo.getMachineId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aDeviceLoggedInOnAnEarlierRunStaysLoggedInAtStart() throws Exception {
		// An earlier run's login; the walk below is the next run.
		new LoginService().login("standin@example.com", "standin-pass", true, null);
		online();
		// The next run's server: the same data file loaded afresh, which holds no registration of this device.
		File data = new File("target/start-again/hbnet.tsv");
		data.getParentFile().mkdirs();
		// REPLACE_EXISTING overwrites a copy left by an earlier run, so the server starts from the
		// catalog as it stands.
		Files.copy(new File("stubs/data/hbnet-catalog.tsv").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("HBNET_DATA", data.getAbsolutePath());
		List<Activity> reached = AppStart.walk(new File("target/start-again"));
		idle(10);
		System.clearProperty("HBNET_DATA");
		// An empty list means no dialog with a message appeared at start.
		assertEquals(new ArrayList<String>(), told());
		assertFalse(AccountUtil.isLoggedout());
		leaveBus(reached.get(reached.size() - 1));
	}

	@Test
	public void settingsListAndRemoveRegisteredDevices() throws Exception {
		online();
		AppStart.bindableServices(RuntimeEnvironment.getApplication());
		new LoginService().login("standin@example.com", "standin-pass", true, null);
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreferenceActivity.class)).setup().get();
		accountEntry(settings).getPreferenceManager().findPreference("device_management").performClick();
		idle(10);
		ListView devices = settings.findViewById(jp.co.sydatra.base.ebook.R.id.preference_device_management_list);
		// Lists the other device first and this device second; on failure the message shows the
		// actual names.
		assertEquals(deviceNames(devices).toString(), Arrays.asList("Stand-in tablet", DeviceInfo.getMachineName()), deviceNames(devices));
		// This device is known as itself: it offers no unregistering.
		assertEquals(android.view.View.GONE, devices.getChildAt(1).findViewById(jp.co.sydatra.base.ebook.R.id.device_unregister).getVisibility());

		assertEquals("Unregister", ((TextView) devices.getChildAt(0).findViewById(jp.co.sydatra.base.ebook.R.id.device_unregister)).getText().toString());
		// Clicking row 0 asks for confirmation before anything is removed.
		shadowOf(devices).performItemClick(0);
		androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Unregister Stand-in tablet?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		// The adapter is read again after the removal and now holds only this device.
		assertEquals(Arrays.asList(DeviceInfo.getMachineName()), deviceNames(devices));
	}

	/**
	 * Reads the adapter's items as RegisteredMachine, so every row counts whether or not it is on
	 * screen.
	 */
	private static List<String> deviceNames(ListView devices) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			names.add(((RegisteredMachine) devices.getAdapter().getItem(i)).getMachineName());
		}
		return names;
	}

	private static Preference accountEntry(Activity settings) {
		// One idle round lets the settings fragment be attached before it is looked up.
		idle(1);
		PreferenceFragmentCompat main = (PreferenceFragmentCompat) ((FragmentActivity) settings).getSupportFragmentManager()
				.findFragmentById(jp.co.sydatra.base.ebook.R.id.content);
		// The store_logout preference is the account entry, titled "Log in" or "Log out" by state;
		// the null check fails the test if it is missing.
		Preference entry = main.findPreference("store_logout");
		assertNotNull(entry);
		return entry;
	}

	/** A library a test reached leaves the app-wide bus, as its destruction would make it. */
	public static void leaveBus(Activity library) {
		// Fragments are removed first, then the activity; isRegistered guards each call, so
		// running this twice is harmless.
		for (Fragment f : ((FragmentActivity) library).getSupportFragmentManager().getFragments()) {
			if (Bus.getInstance().isRegistered(f)) {
				Bus.getInstance().unregister(f);
			}
		}
		if (Bus.getInstance().isRegistered(library)) {
			Bus.getInstance().unregister(library);
		}
	}

	/** Answers yes in the dialog fragments of that type that the activity shows. */
	public static void answerYes(FragmentActivity activity, Class<? extends DialogFragment> type) {
		// Idles first so pending dialog fragments are added, then presses the positive button on
		// every instance of the type, subclasses included.
		idle(2);
		for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(shown)) {
				((androidx.appcompat.app.AlertDialog) ((DialogFragment) shown).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		idle(2);
	}

	/** Runs the main looper until the activity asks for another. */
	public static Intent next(Activity activity) {
		// Polls for up to 50 rounds and returns null if nothing was started. Each read consumes
		// the recorded intent, so a later call sees only newer ones.
		Intent next = null;
		for (int i = 0; i < 50 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
			idle(1);
		}
		return next;
	}

	/**
	 * Each round advances 100 ms of looper time, then sleeps 20 ms of real time so background
	 * threads can post their results; idle(10) is about 1 s and 200 ms.
	 */
	public static void idle(int times) {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
