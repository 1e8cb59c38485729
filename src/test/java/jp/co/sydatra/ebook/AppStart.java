/*
 * Drives an app start under Robolectric. walk() resolves the launcher intent, builds and sets up
 * that activity, then runs the main looper until the activity asks for another of this package's
 * activities. It repeats until nothing is asked for within the quiet period. bindableServices()
 * runs before the first activity so that binds to the app's own services reach created instances.
 * save() draws each reached activity's decor view to a PNG. AppStartTest and WidgetsTest reuse
 * walk and bindableServices.
 */
package jp.co.sydatra.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start: Robolectric creates the application that the manifest names; this launches the
 * manifest's MAIN/LAUNCHER activity with the launcher intent and, as Android would, each activity that the app
 * asks for in turn, letting the main looper run between them. It prints each activity it reaches and saves its
 * screen under target/start/. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		walk(new File("target/start"));
	}

	/** The activities reached, in order. */
	public static List<Activity> walk(File screens) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The launcher intent is null if the package has no MAIN/LAUNCHER activity; the loop then
		// never runs and the list comes back empty.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<Activity> reached = new ArrayList<>();
		screens.mkdirs();
		// Services are registered before any activity exists, so binds made in the first onCreate
		// already find them.
		bindableServices(app);
		while (intent != null) {
			ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// setup() takes the activity through create, start, postCreate, resume and visible, so
			// its window has a decor view that save() can draw.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			reached.add(activity);
			System.out.println("Reached " + type.getName());
			// The next intent is taken before the screen is saved, so the image shows the activity
			// after the looper has run its posted work.
			intent = nextStarted(activity);
			// File names carry the 1-based order of arrival; for example, the second activity
			// reached, of class X, is saved as 2-X.png.
			save(activity, new File(screens, reached.size() + "-" + type.getSimpleName() + ".png"));
		}
		return reached;
	}

	/** As Android would on a bind, each of the app's own services is created and hands its binder to the binder. */
	public static void bindableServices(android.app.Application app) throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
		for (ServiceInfo service : info.services) {
			// Only the app's own services are registered; services from other packages in the
			// manifest are left out.
			if (service.name.startsWith("jp.co.sydatra.")) {
				ComponentName name = new ComponentName(app, service.name);
				Intent intent = new Intent().setComponent(name);
				Service created = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent).create().get();
				// Robolectric hands this binder back when bindService is called with an equal
				// intent, connecting the caller to the created instance.
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, created.onBind(intent));
			}
		}
	}

	/** Runs the main looper (its clock too) until the app asks for an activity, or for 5 s of quiet. */
	private static Intent nextStarted(Activity activity) throws InterruptedException {
		// The deadline is wall-clock time. Each round also moves the looper's own clock on by 100
		// ms, so the app's timers fire although little real time passes.
		long end = System.currentTimeMillis() + 5000;
		Intent next;
		while (System.currentTimeMillis() < end) {
			// Drains every queued start request. A request that resolves to another package, or to
			// nothing, is printed and skipped; the first one in this package is returned.
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				ActivityInfo info = next.resolveActivityInfo(activity.getPackageManager(), 0);
				if (info != null && info.packageName.equals(activity.getPackageName())) {
					return next;
				}
				System.out.println("Asked for another app's activity: " + next);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The short real sleep gives background threads time to post their results before the
			// next idle.
			Thread.sleep(20);
		}
		// A null return ends walk()'s loop.
		return null;
	}

	public static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view that was never laid out has zero size, and createBitmap rejects zero
		// dimensions, so such a screen is skipped without writing a file.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
