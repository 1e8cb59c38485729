/*
 * Loads three native libraries when the class initializes. The constructor stores the instance
 * statically, so both getters return null until it has run.
 */
package jp.co.sydatra.ebook;

import android.content.Context;

public class Application extends android.app.Application {

	static {
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("skialocal");
		System.loadLibrary("epub");
	}

	private static Application sApplication;

	public static Context getContext() {
		return getApplication();
	}
	public static Application getApplication() {
		return sApplication;
	}
	public Application() {
		sApplication = this;

	}
}
