/*
 * Decides at start-up whether the app is newly installed, launched for the first time or due for a
 * data update, and carries out that update. The checks read the recorded version, the contents
 * directory and the stored first launch date.
 */
package jp.co.sydatra.ebook.util;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.UpdateUtil;

/**
 * The app's data update at start-up. The recorded version and the version comparison come from
 * UpdateUtil.
 */
public class CustomUpdater extends UpdateUtil {

	/**
	 * No recorded version and no contents folder: nothing from an earlier install is on the
	 * device.
	 */
	public boolean isNewInstall() {
		String version = getPreinstalledVersion();
		// An empty recorded version counts as none. An existing contents folder on its own makes
		// this false.
		return (version == null || version.length() == 0)
				&& !DirectoryUtil.getContentsDirNotForCreate().exists();
	}

	/**
	 * True until the first launch date has been stored.
	 */
	public boolean isFirstLaunch() {
		return PropertyUtil.getFirstLaunchDate() == null;
	}

	/**
	 * The data of an older version is on the device. A fresh install records the current version
	 * here and needs no update.
	 */
	public boolean isUpdateRequired() {
		return isUpdated();
	}

	/**
	 * Brings the database up to the current version, then records that version so the next check
	 * needs no update.
	 */
	public void processUpdateApp() {
		// The database update runs before the version is written, so if it throws, the old version
		// stays recorded.
		NativeMethodBase.instance.DBUpdateAll(false);
		setPreinstalledVersion(Application.getVersion());
	}
}
