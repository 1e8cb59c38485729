/*
 * Static helpers for push-notification settings and device registration. Each user preference flag
 * goes to PropertyUtil library properties in inverted form, and its getter negates again, so
 * callers see the value they set. The registration id and the server-registered flag live in a
 * ContentProviderWrapper store named "gcm". registerServer sends the stored id and the chosen
 * flags to NotificationService, and unregisterServer sends the same call with every flag false.
 * register and unregister start or stop the app's service based only on whether a non-empty id is
 * stored.
 */
package jp.co.sydatra.ebook.gcm;

import android.app.NotificationManager;
import android.content.Context;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.net.app.NotificationService;
import jp.co.sydatra.base.ebook.util.ContentProviderWrapper;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleNotificationServiceListener;
import jp.co.sydatra.ebook.HyBookApplication;

public class GCMUtil {

	// Intent 関連
	public static String INTENT_GCM_REGISTRATION = "INTENT_GCM_REGISTRATION";
	public static String EXTRA_GCM_REGISTERED = "EXTRA_GCM_REGISTERED";
	public static String EXTRA_GCM_REGISTRATION_ID = "EXTRA_GCM_REGISTRATION_ID";
	// 予約有りの通知ＩＤ
	public static final int NOTIFICATION_ID = 1000;
	// 電子化フラグ
	private static final String NB_DIGITIZED = "digitized";
	// プッシュ通知設定
	private static final String NB_NOTIFICATION = "notification";
	// プッシュ通知その他の設定
	// 予約・レンタル配信案内
	private static final String NB_RESERVE_DISTRIBUTED = "reserveDistributed";
	// 予約・レンタルキャンペーン案内
	private static final String NB_RESERVE_CAMPAIGN = "reserveCampaign";
	// 予約・レンタルおすすめ案内
	private static final String NB_RESERVE_RECOMMENDED = "reserveRecommended";
	// 新刊案内
	private static final String NB_FORTHCOMING_PUBLISHED = "forthcoming";

	private static final String NB_SEQUEL_PUBLISHED = "sequel";

	// ハッシュタグ
	public static final String NEW_RELEASE = "SEQUEL_PUBLISHED"; // 新着通知
	public static final String CLICK_ACTION = "click_action";
	public static final String RESERVED_BOOK = "RESERVED_BOOK"; // 予約

	// 各フラグは反転した値で保存される
	public static void setNotificationState(boolean flg) {
		// The stored value is the negation of flg. For example, setNotificationState(true) stores
		// false, and getNotificationState reads false and returns true. Any new flag must invert
		// on both sides the same way.
		flg = !flg;
		PropertyUtil.setLibraryProperty(NB_NOTIFICATION, flg
				, true);
	}

	public static boolean getNotificationState() {
		return !PropertyUtil.getLibraryProperty(NB_NOTIFICATION
				, true);
	}

	// // プッシュ通知その他の設定
	public static void setSequelPublishedState(boolean flg) {
		flg = !flg;
		PropertyUtil.setLibraryProperty(NB_SEQUEL_PUBLISHED
				, flg, true);
	}

	public static boolean getSequelPublishedState() {
		return !PropertyUtil.getLibraryProperty(NB_SEQUEL_PUBLISHED,
				true);
	}

	public static void setForthcomingPublishedState(boolean flg) {
		flg = !flg;
		PropertyUtil.setLibraryProperty(NB_FORTHCOMING_PUBLISHED
				, flg, true);
	}

	public static boolean getForthcomingPublishedState() {
		return !PropertyUtil.getLibraryProperty(NB_FORTHCOMING_PUBLISHED,
				true);
	}

	public static void setBookDigitizedState(boolean flg) {
		flg = !flg;
		PropertyUtil.setLibraryProperty(NB_DIGITIZED, flg, true);
	}

	public static boolean getBookDigitizedState() {
		return !PropertyUtil.getLibraryProperty(NB_DIGITIZED, true);
	}

	public static void setReserveDistributedSate(boolean flg) {
		flg = !flg;
		PropertyUtil.setLibraryProperty(NB_RESERVE_DISTRIBUTED, flg, true);
	}

	public static boolean getReserveDistributedSate() {
		return !PropertyUtil.getLibraryProperty(NB_RESERVE_DISTRIBUTED, true);
	}

	public static void setReserveCampaignState(boolean flg) {
		flg = !flg;
		PropertyUtil.setLibraryProperty(NB_RESERVE_CAMPAIGN, flg, true);
	}

	public static boolean getReserveCampaignState() {
		return !PropertyUtil.getLibraryProperty(NB_RESERVE_CAMPAIGN, true);
	}

	public static void setReserveRecommendedState(boolean flg) {
		flg = !flg;
		PropertyUtil.setLibraryProperty(NB_RESERVE_RECOMMENDED, flg, true);
	}

	public static boolean getReserveRecommendedState() {
		return !PropertyUtil.getLibraryProperty(NB_RESERVE_RECOMMENDED, true);
	}

	/**
	 * Reads the flag written by setServerRegistration from the same "gcm" store under the same
	 * key.
	 */
	public static boolean hasServerRegisteration() {
		return new ContentProviderWrapper("gcm", Application.getContext())
				.getBoolean("serverRegistered", false);
	}

	public static void setServerRegistration(boolean isRegistered) {
		new ContentProviderWrapper("gcm", Application.getContext())
				.putBoolean("serverRegistered", isRegistered);
	}

	public static void registerServer(boolean b_allItem, boolean sequel,
			boolean updateInfo, boolean digitized,
			SimpleNotificationServiceListener listener) {
		NotificationService service = new NotificationService();
		// Sent as the platform code, with 2 marking an Android device.
		final int PLATFORM_TYPE_ANDROID = 2;

		service.registNotificationServiceDeviceInfo(getRegistrationId(),
				PLATFORM_TYPE_ANDROID, b_allItem, sequel, updateInfo,
				digitized, 1, listener);
	}

	public static void unregisterServer(SimpleNotificationServiceListener listener) {
		// Turning notifications off goes through the same registration call, sending the stored id
		// with all four flags false.
		registerServer(false, false, false, false, listener);
	}

	public static boolean isRegistered() {
		// True only when an id is stored and is non-empty. The store is read twice.
		return (getRegistrationId() != null) && getRegistrationId().isEmpty() == false;
	}

	public static String getRegistrationId() {
		return new ContentProviderWrapper("gcm", Application.getContext())
				.getString("registrationId", null);
	}

	public static void setRegistrationId(String id) {
		new ContentProviderWrapper("gcm", Application.getContext()).putString(
				"registrationId", id);
	}

	public static void register() {
		// Does nothing once a usable id is stored, so repeated calls do not restart the service.
		if (GCMUtil.isRegistered() == false) {
			HyBookApplication app = (HyBookApplication) Application.getApplication();
			app.startGcmService();
		}
	}

	public static boolean unregister() {
		String id = getRegistrationId();
		// Returns false without touching the application when no id is stored. A true result only
		// means the broadcast unregistration was requested. The stored id is not cleared here.
		if (id == null || id.isEmpty()) {
			return false;
		}

		HyBookApplication app = (HyBookApplication) Application.getApplication();
		app.unregisterGCMBroadcast();
		return true;
	}

	public static void clearNotification() {
		NotificationManager nm = (NotificationManager) Application
				.getContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		// Cancels only the notification that uses NOTIFICATION_ID. Any others stay shown.
		nm.cancel(NOTIFICATION_ID);
	}
}
