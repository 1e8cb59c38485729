/*
 * Decides device-specific workarounds once, when the class loads, by checking whether Build.MODEL
 * starts with any entry of a per-feature model list. Each list feeds one boolean constant that
 * other code reads. The fingerprint flag instead compares Build.MANUFACTURER case-insensitively.
 */
package jp.co.sydatra.base.ebook.util;

import android.os.Build;

/**
 * The boolean constants are initialized in declaration order after the arrays, so the lists must
 * stay declared above them. An empty list always yields false. Page curl is also disabled on every
 * device in the cover-curl list.
 */
public class DeviceDependency {
	/** 表紙めくりを無効化するデバイス */
	public static final String[] DEVICE_DISABLE_COVER_CURL_LIST = new String[] {
		"WDPF-703",
		"EB-W51GJ",
	};
	/** 通常ページめくりを無効化するデバイス */
	public static final String[] DEVICE_DISABLE_PAGE_CURL_LIST = new String[] {
	};
	/** よりxlargeモードが良いデバイス */
	public static final String[] DEVICE_FORCE_XLARGE_LIST = new String[] {
	};
	/** よりlargeモードが良いデバイス */
	public static final String[] DEVICE_FORCE_LARGE_LIST = new String[] {
		"WDPF-703",
	};
	/** ステータスバー表示を無効にするデバイス */
	public static final String[] DEVICE_DISABLE_HANDLE_STATUSBAR_LIST = new String[] {
		"KFTT",
		"KFOT",
		"SO-05D",
		"SO-04D",
		"SO-01E",
	};
	/** TextureViewを利用するデバイス */
	public static final String[] DEVICE_PREFER_TEXTUREVIEW_LIST = new String[] {
		"SO-03E",
	};

	/** 表紙めくりを無効化するデバイス */
	public static final boolean DEVICE_DISABLE_COVER_CURL = startWithList(DEVICE_DISABLE_COVER_CURL_LIST);
	/** 通常ページめくりを無効化するデバイス */
	public static final boolean DEVICE_DISABLE_PAGE_CURL = startWithList(DEVICE_DISABLE_PAGE_CURL_LIST)
			|| startWithList(DEVICE_DISABLE_COVER_CURL_LIST);
	/** よりxlargeモードが良いデバイス */
	public static final boolean DEVICE_FORCE_XLARGE = startWithList(DEVICE_FORCE_XLARGE_LIST);
	/** よりlargeモードが良いデバイス */
	public static final boolean DEVICE_FORCE_LARGE = startWithList(DEVICE_FORCE_LARGE_LIST);
	/** ステータスバー表示を無効にするデバイス */
	public static final boolean DEVICE_DISABLE_HANDLE_STATUSBAR = startWithList(DEVICE_DISABLE_HANDLE_STATUSBAR_LIST);
	/** TextureViewを利用するデバイス */
	public static final boolean DEVICE_PREFER_TEXTUREVIEW = startWithList(DEVICE_PREFER_TEXTUREVIEW_LIST);

	/** 指紋センサー制限するデバイス */
	public static final boolean DEVICE_DISABLE_FINGERPRINT =  Build.MANUFACTURER.equalsIgnoreCase("samsung");

	/**
	 * デイバスモデル名がリストのいずれかから始まっているかチェック
	 */
	private static boolean startWithList(String[] deviceModelList) {
		String deviceModelName = Build.MODEL;
		// A null model matches nothing, so every list-based flag is false.
		if ( deviceModelName != null ) {
			for (String deviceModel  : deviceModelList) {
				// Matching is by prefix, so a model such as "KFTTX" also matches "KFTT"; the first
				// hit returns true and list order does not matter.
				if (deviceModelName.startsWith(deviceModel)) {
					return true;
				}
			}
		}
		return false;
	}
}
