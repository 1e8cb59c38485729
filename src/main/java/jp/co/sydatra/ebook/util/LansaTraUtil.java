/*
 * Passes app state to the push SDK. setBookCount caches the latest book and program counts in
 * static fields. registSegments later gathers the login state, seven flags from GCMUtil and, only
 * once counts have been set, those counts, then hands the three maps to LansaTra.registerSegments.
 * getNotificationID asks a new LansaTra instance for the id each time.
 */
package jp.co.sydatra.ebook.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.ebook.gcm.GCMUtil;
import jp.co.sydatra.lansatra.LansaTra;

/**
 * The app's side of the push SDK: the shown notification's id and the segments that describe
 * this user to the push server.
 */
public class LansaTraUtil {

	/**
	 * Counts from the last shelf opening; -1 until setBookCount is called in this process.
	 */
	private static long sBookCount = -1;
	/**
	 * Always set together with sBookCount, so it is -1 exactly while sBookCount is.
	 */
	private static long sProgramCount = -1;

	/**
	 * Id of the notification shown in the status bar, or null when none was shown in the last 24
	 * hours.
	 */
	public static String getNotificationID(Context context) {
		return new LansaTra(context).getEnableNotificationID(context);
	}

	public static void setBookCount(long bookCount, long programCount) {
		sBookCount = bookCount;
		sProgramCount = programCount;
	}

	/**
	 * Stores the login and notification settings, and the book counts once known, as segments.
	 * The SDK sends them to the push server when the app goes to the background.
	 */
	public static void registSegments(Context context) {
		Map<String, String> segments = new HashMap<>();
		// The login segment is sent as the text true or false.
		segments.put("login", PropertyUtil.isLogin() ? "true" : "false");

		Map<String, Boolean> flags = new HashMap<>();
		flags.put("notification", GCMUtil.getNotificationState());
		flags.put("sequel", GCMUtil.getSequelPublishedState());
		flags.put("forthcoming", GCMUtil.getForthcomingPublishedState());
		flags.put("digitized", GCMUtil.getBookDigitizedState());
		flags.put("reserveDistributed", GCMUtil.getReserveDistributedSate());
		flags.put("reserveCampaign", GCMUtil.getReserveCampaignState());
		flags.put("reserveRecommended", GCMUtil.getReserveRecommendedState());

		Map<String, Integer> counts = null;
		// Counts go out only after setBookCount has been given a book count of 0 or more; until
		// then the counts map passed is null.
		if (sBookCount >= 0) {
			counts = new HashMap<>();
			// The long counts are narrowed to int for the map.
			counts.put("bookCount", (int) sBookCount);
			counts.put("programCount", (int) sProgramCount);
		}
		LansaTra.registerSegments(segments, counts, flags, null, context, null);
	}
}
