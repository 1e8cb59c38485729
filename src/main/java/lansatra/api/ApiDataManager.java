/*
 * Keeps event logs, a short event-log history and a segment map in one private SharedPreferences
 * file. Each value is stored as a Java-serialized object encoded to a Base64 string. Every public
 * method goes through readValue, writeValue or removeValue, which all open the same file, so a
 * read sees what an earlier writeValue put under the same key. Logs are maps keyed by
 * notificationId, eventPostId, eventId and eventTime. addEventLog and isInEventLogHistory match
 * logs on the three ids.
 */
package lansatra.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各種APIデータを保持するためのクラス
 */
public class ApiDataManager {

    /**
     * Needed by every read and write to open the preferences file; addEventLog returns early while
     * it is null.
     */
    private Context context = null;

    public ApiDataManager(Context context) {
        this.context = context;
    }

    public void addEventLogHistory(Map log) {
        // The new log is placed at the head without being compared by eventTime, and the stored
        // entries follow it.
        List logs = new ArrayList();
        logs.add(log);

        List histories = (List) readValue("LansaTraReservedEventLogsHistoryKey");

        if (histories != null && !histories.isEmpty()) {

            Collections.sort(histories, (Map o1, Map o2) -> {
                Long value1 = (Long) o1.get("eventTime");
                Long value2 = (Long) o2.get("eventTime");
                return value2.compareTo(value1);
            });

            // i < 9 copies at most nine stored entries, newest eventTime first, so with the new
            // log the history keeps at most ten. With twelve stored, the nine newest survive and
            // the three oldest are dropped.
            for (int i = 0; i < histories.size() && i < 9; i++) {
                logs.add(histories.get(i));
            }
        }
        writeValue("LansaTraReservedEventLogsHistoryKey", logs);
    }

    public Map getSegments() {
        return (Map) readValue("LansaTraReservedSegmentsKey");
    }

    public void clearEventLogs() {
        removeValue("LansaTraReservedEventLogsKey");
    }

    public void clearSegments() {
        removeValue("LansaTraReservedSegmentsKey");
    }

    /**
     * Returns null when the key is absent or when decoding or deserializing throws IOException or
     * ClassNotFoundException, so callers treat a damaged value the same as a missing one.
     */
    private Object readValue(String key) {
        SharedPreferences preferences = context.getSharedPreferences("lansatra_api_data_manager", Context.MODE_PRIVATE);
        String data = preferences.getString(key, null);
        if (data != null) {
            try {
                byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                Object readObject = ois.readObject();
                ois.close();
                return readObject;
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void removeValue(String key) {
        SharedPreferences preferences = context.getSharedPreferences("lansatra_api_data_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public boolean isInEventLogHistory(String notificationId, String eventPostId, String eventId) {

        List eventLogHistories = (List) readValue("LansaTraReservedEventLogsHistoryKey");
        if (eventLogHistories == null) return false;// もとからないので、履歴が存在しない

        // Each id is compared with equals called on the stored value, and a match needs all three
        // ids equal.
        for (Object object : eventLogHistories) {
            Map log = (Map) object;
            if (log.get("notificationId").equals(notificationId) && log.get("eventPostId").equals(eventPostId) && log.get("eventId").equals(eventId))
                return true;
        }

        return false;
    }

    public void saveSegments(Map segments) {
        Map savedSegments = (Map) readValue("LansaTraReservedSegmentsKey");
        if (savedSegments != null) {
            // putAll lets incoming entries replace stored ones with the same key and keeps the
            // rest: stored {a=1, b=2} plus {b=3} saves {a=1, b=3}.
            savedSegments.putAll(segments);
            writeValue("LansaTraReservedSegmentsKey", savedSegments);
        } else
            writeValue("LansaTraReservedSegmentsKey", segments);
    }

    public List getEventLogs() {
        return (List) readValue("LansaTraReservedEventLogsKey");
    }

    public void addEventLog(String notificationId, String eventPostId, String eventId, Long eventTime) {
        if (context == null) return;

        Map log = new HashMap();
        log.put("notificationId", notificationId);
        log.put("eventPostId", eventPostId);
        log.put("eventId", eventId);
        log.put("eventTime", eventTime);
        List editedLogs = new ArrayList();
        editedLogs.add(log);

        List logs = (List) readValue("LansaTraReservedEventLogsKey");
        // An entry with the same three ids stops the method before writing, leaving the stored
        // list unchanged. Otherwise the new log is saved ahead of all earlier ones.
        if (logs != null) {
            for (Object object : logs) {
                Map existingLog = (Map) object;
                if (existingLog.get("notificationId").equals(notificationId) && existingLog.get("eventPostId").equals(eventPostId) && existingLog.get("eventId").equals(eventId)) {
                    // 同じログがあるため保存しない
                    return;
                }
            }

            editedLogs.addAll(logs);
        }

        writeValue("LansaTraReservedEventLogsKey", editedLogs);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background; if
     * serialization throws IOException, nothing is stored for the key.
     */
    private void writeValue(String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences("lansatra_api_data_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            String data = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            editor.putString(key, data);
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
