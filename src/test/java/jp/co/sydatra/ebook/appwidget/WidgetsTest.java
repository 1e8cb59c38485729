/*
 * Tests both widget types served by RecentsWidgetService. rows() sets up a Wi-Fi network,
 * registers the app's services, logs in, creates the provider's widget through the shadow
 * AppWidgetManager and waits for its built layout. factory() then obtains the service's
 * RemoteViewsFactory and loads it on a separate thread. Rows are fetched with getViewAt on another
 * thread and applied to a FrameLayout so their title text can be read. Order matters: the guest
 * count is taken before rows() logs in.
 */
package jp.co.sydatra.ebook.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.ebook.AppStart;
import jp.co.sydatra.ebook.R;
import jp.co.sydatra.ebook.view.LauncherActivity;

/**
 * The home-screen widget of new and sequel titles: after the auto-login the provider builds its stack, the
 * service's rows are the store's new volumes of the account's books (a guest's: none), and a row tap opens the
 * book's page through the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void recentsWidgetIsBuiltListsTheHeldBooksNewVolumesAndATapOpensTheBook() throws Exception {
		Context app = Application.getContext();
		// A guest holds no books: no new volumes.
		assertEquals(0, factory(RecentsWidgetService.APP_WIDGET_TYPE_RECENTS).getCount());
		RemoteViewsService.RemoteViewsFactory factory = rows(RecentsWidgetProvider.class, RecentsWidgetService.APP_WIDGET_TYPE_RECENTS);
		// Of the catalogue's new releases, only the one of a series the account holds.
		assertEquals(1, factory.getCount());
		RemoteViews[] row = new RemoteViews[1];
		// getViewAt runs off the main thread, as a widget host would call it. The one-element
		// array carries the result out of the lambda, and join() makes it visible here.
		Thread host = new Thread(() -> row[0] = factory.getViewAt(0));
		host.start();
		host.join();
		// apply() inflates the RemoteViews into real views so the title TextView can be read.
		View shown = row[0].apply(app, new FrameLayout(app));
		assertEquals("銀河鉄道の夜", ((TextView) shown.findViewById(R.id.appwidget_recent_item_title)).getText().toString());

		// A row's fill-in merged into the provider's template.
		new RecentsWidgetProvider().onReceive(app, new Intent(RecentsWidgetProvider.btn4Filter)
				.putExtra("storelist", true).putExtra("programId", "P0000004").putExtra("from_widget", true));
		// The broadcast carries the extras a row's fill-in would supply. The provider responds by
		// starting an activity, which the application shadow records instead of launching.
		Intent opened = shadowOf(Application.getApplication()).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("P0000004", opened.getStringExtra("programId"));
		assertTrue(opened.getBooleanExtra("from_widget", false));
	}

	@Test
	public void newReleaseWidgetHasOneRowPerNewReleaseWithItsTitle() throws Exception {
		Context app = Application.getContext();
		RemoteViewsService.RemoteViewsFactory factory = rows(NewreleaseWidgetProvider.class, RecentsWidgetService.APP_WIDGET_TYPE_NEWRELEASE);
		// The catalogue's new releases, in its order.
		String[] titles = { "羅生門", "銀河鉄道の夜", "走れメロス" };
		assertEquals(titles.length, factory.getCount());
		for (int i = 0; i < titles.length; i++) {
			RemoteViews[] row = new RemoteViews[1];
			// A final copy of i, because the lambda can only capture effectively final locals.
			int position = i;
			Thread host = new Thread(() -> row[0] = factory.getViewAt(position));
			host.start();
			host.join();
			View shown = row[0].apply(app, new FrameLayout(app));
			assertEquals(titles[i], ((TextView) shown.findViewById(R.id.appwidget_recent_item_title)).getText().toString());
		}
	}

	/**
	 * Logged in on Wi-Fi, the provider's widget is built; then the rows of that widget type, as the launcher host asks
	 * for them: on a binder thread.
	 */
	private static RemoteViewsService.RemoteViewsFactory rows(Class<? extends AppWidgetProvider> provider, int type) throws Exception {
		Context app = Application.getContext();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		// Adding the Wi-Fi transport to the active network's capabilities makes the app see a
		// Wi-Fi connection.
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		// The app's own services are registered first, so binds made during login and widget
		// building reach created instances.
		AppStart.bindableServices(Application.getApplication());
		// Login must return true; the assertion stops the test here otherwise, rather than later
		// with the guest's empty rows.
		assertTrue(new LoginService().login("standin@example.com", "standin-pass", true, null));

		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// The widget starts from the loading layout and is replaced once the provider has built
		// it.
		int id = shadowOf(manager).createWidget(provider, R.layout.appwidget_loading);
		View widget = null;
		// Polls up to 100 times, each advancing the looper clock by 50 ms (5 s of looper time),
		// until the built layout with its refresh view has replaced the loading one.
		for (int i = 0; i < 100 && widget == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			widget = shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_refresh);
		}
		assertNotNull(widget);
		return factory(type);
	}

	/** The rows of that widget type, loaded on a binder thread. */
	private static RemoteViewsService.RemoteViewsFactory factory(int type) throws Exception {
		Intent rows = new Intent(Application.getContext(), RecentsWidgetService.class)
				.putExtra(RecentsWidgetService.APP_WIDGET_TYPE, type);
		// setupService runs the service's onCreate, so the factory comes from a created service.
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(RecentsWidgetService.class).onGetViewFactory(rows);
		// onDataSetChanged loads the rows on its own thread, as a host's binder call would, and
		// join() waits for it before any count is read.
		Thread host = new Thread(factory::onDataSetChanged);
		host.start();
		host.join();
		return factory;
	}
}
