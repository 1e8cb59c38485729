/*
 * Checks the packaged resources and the manifest against the code that uses them. Every generated
 * ViewBinding is inflated with the app theme, and the launcher intent and each declared component
 * must resolve to classes that load. A format string must keep its argument. Failures name the
 * broken item: inflate errors are collected into one message, and a missing class throws with its
 * name.
 */
package jp.co.sydatra.base.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest and the packaged resources carry what the code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Each ViewBinding finds every view it binds, with the type it casts to, in its layout. */
	@Test
	public void everyBindingInflatesItsLayout() throws Exception {
		// The theme wrapper lets themed attributes in the layouts resolve.
		Context context = new ContextThemeWrapper(app, R.style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Binding classes are found by listing the source folder, so the test relies on the module
		// directory being the working directory.
		String[] files = new File("src/main/java/jp/co/sydatra/base/ebook/databinding").list();
		assertNotNull(files);
		// Sorted, so failures are reported in a stable order.
		Arrays.sort(files);
		List<String> failed = new ArrayList<>();
		for (String file : files) {
			// The binding class name is the file name without ".java".
			Class<?> binding = Class.forName("jp.co.sydatra.base.ebook.databinding." + file.replace(".java", ""));
			try {
				Object bound;
				try {
					Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
					// The FrameLayout parent supplies layout params; false keeps the view
					// detached.
					bound = inflate.invoke(null, inflater, new FrameLayout(context), false);
				} catch (NoSuchMethodException merge) {
					Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class);
					bound = inflate.invoke(null, inflater, new FrameLayout(context));
				}
				assertNotNull(bound);
			} catch (InvocationTargetException e) {
				failed.add(file + ": " + e.getCause());
			}
		}
		assertEquals(String.join("\n", failed), 0, failed.size());
	}

	/** A plain launch reaches the launcher, and every declared component is a class of the build. */
	@Test
	public void launcherAndComponentsResolve() throws Exception {
		PackageManager pm = app.getPackageManager();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = pm.resolveActivity(launch, 0);
		assertNotNull(launcher);
		assertEquals("jp.co.sydatra.ebook.view.LauncherActivity", launcher.activityInfo.name);

		PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES
				| PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
		List<ComponentInfo> components = new ArrayList<>();
		components.addAll(Arrays.asList(info.activities));
		components.addAll(Arrays.asList(info.services));
		components.addAll(Arrays.asList(info.receivers));
		components.addAll(Arrays.asList(info.providers));
		for (ComponentInfo component : components) {
			// Class.forName throws for a declared component that is not in the build, and the test
			// fails with its name.
			Class.forName(component.name);
		}
		for (ActivityInfo activity : info.activities) {
			// A ViewerActivity has to run in the ":page" process.
			if (activity.name.endsWith(".ViewerActivity")) {
				assertEquals(app.getPackageName() + ":page", activity.processName);
			}
		}
	}

	/** A string the code formats takes its argument. */
	@Test
	public void formatStringTakesItsArgument() {
		// An argument is passed and must show up, so a format string without a placeholder fails.
		assertTrue(app.getString(R.string.library_edit_shelf_move_format, "Shelf 3").contains("Shelf 3"));
	}
}
