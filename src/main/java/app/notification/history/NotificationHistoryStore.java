/*
 * Keeps up to ten notification JSON strings, stored as one JSON array string under a fixed key in
 * a private SharedPreferences file. addToHistory reads the list, drops the oldest entry when it is
 * full, appends the new one and writes the whole list back. loadHistory reads the list back as
 * strings for NotificationContentLoader. The read and write helpers take the preference name, mode
 * and key as parameters.
 */
package app.notification.history;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class NotificationHistoryStore {
    private static final String NOTIFICATION_HISTORY_DATA = "lansatra_NotifHistoryString";
    private static final String NOTIFICATION_HISTORY_KEY = "lansatra_history_save_key";

    public static List loadHistory(Context context) {
        return readStringList(context, NOTIFICATION_HISTORY_DATA, Context.MODE_PRIVATE, NOTIFICATION_HISTORY_KEY, null);
    }

    public static void clearHistory(Context context) {
    }

    /**
     * Returns null both when the key is absent, since the default here is null, and when anything
     * throws, such as malformed stored JSON; the exception is only logged.
     */
    public static List readStringList(Context context, String sharedPrefName, int mode, String saveKey, String defaultValue) {
        List stringList = null;

        try {
            SharedPreferences historyStore = context.getSharedPreferences(sharedPrefName, mode);
            String historyString = historyStore.getString(saveKey, defaultValue);

            if (historyString != null) {
                JSONArray jsonArray = new JSONArray(historyString);
                List entries = new ArrayList();
                for (int n = 0; n < jsonArray.length(); n++) {
                    entries.add(jsonArray.getString(n));
                }
                stringList = entries;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringList;
    }

    public static boolean addToHistory(Context context, String newEntry) {
        List stringList = readStringList(context, NOTIFICATION_HISTORY_DATA, Context.MODE_PRIVATE, NOTIFICATION_HISTORY_KEY, null);

        // A missing or unreadable list is treated as empty, so the next write replaces it.
        if (stringList == null) {
            stringList = new ArrayList();
        }

        // Keep at most 10 entries, dropping the oldest
        if (stringList.size() >= 10) {
            // With exactly 10 stored, index 0 (the oldest, since entries are appended) is removed,
            // and the add below brings the count back to 10.
            stringList.remove(0);
        }

        stringList.add(newEntry);

        return writeStringList(context, NOTIFICATION_HISTORY_DATA, Context.MODE_PRIVATE, NOTIFICATION_HISTORY_KEY, stringList);
    }

    /**
     * Returns false when the list is null or anything else throws; true means commit was called.
     */
    public static boolean writeStringList(Context context, String sharedPrefName, int mode, String saveKey, List list) {
        boolean wroteSuccessfully = false;

        try {
            JSONArray jsonArray = new JSONArray();
            for (int n = 0; n < list.size(); n++) {
                jsonArray.put(list.get(n));
            }

            SharedPreferences historyStore = context.getSharedPreferences(sharedPrefName, mode);
            SharedPreferences.Editor editor = historyStore.edit();
            editor.putString(saveKey, jsonArray.toString());
            editor.commit();
            wroteSuccessfully = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wroteSuccessfully;
    }
}
