/*
 * Keeps a process-wide static map from a notification ID to a map of that notification's string
 * fields: title, message, media URLs, click action and up to three buttons' titles, action types
 * and action values. cacheFromJson parses a JSON payload into such a field map, and putCache
 * stores a map the caller builds. The getters look up one field by ID. Either writer creates the
 * outer map on first use, so a getter needs one of them to have run first. Each getter returns
 * null for an unknown ID or for a field the payload lacked.
 */
package lansatra.storage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知情報保持クラス
 * <p>
 * 通知IDと通知メッセージを紐づけて保持する。
 * 同時に各種ボタンのアクションを保持する。
 * </p>
 */
public abstract class NotificationCache{

    /**
     * Maps a notification ID to a Map of field name to String, and stays null until cacheFromJson
     * or putCache first runs.
     */
    private static Map cache = null;

    public static String getButton1ActionType(String notificationId){
        // The String cast holds for maps built by cacheFromJson, but a map passed to putCache may
        // hold other value types.
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("button_1_action_type");
        }
        return null;
    }

    public static String getButton2ActionType(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("button_2_action_type");
        }
        return null;
    }

    public static String getButton3ActionType(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("button_3_action_type");
        }
        return null;
    }

    public static String getButton1ActionValue(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("button_1_action_value");
        }
        return null;
    }

    public static String getButton2ActionValue(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("button_2_action_value");
        }
        return null;
    }

    public static String getButton3ActionValue(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("button_3_action_value");
        }
        return null;
    }

    public static String getClickAction(String notificationId) {
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("click_action");
        }
        return null;
    }

    public static String getGifUrl(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("gif_url");
        }
        return null;
    }

    public static String getImageUrl(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("image_url");
        }
        return null;
    }

    public static String getMessage(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("message");
        }
        return null;
    }

    public static String getMovieUrl(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("movie_url");
        }
        return null;
    }

    /**
     * Returns the notification_id entry from the field map; for entries made by cacheFromJson it
     * equals the ID used as the key.
     */
    public static String getNotificationId(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("notification_id");
        }
        return null;
    }

    public static String getTitle(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("title");
        }
        return null;
    }

    public static String getButton1Title(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("button_1_title");
        }
        return null;
    }

    public static String getButton2Title(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("button_2_title");
        }
        return null;
    }

    public static String getButton3Title(String notificationId){
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            return (String) map.get("button_3_title");
        }
        return null;
    }

    /**
     * Registers a notification only once, and a second payload for the same ID is ignored rather
     * than merged. Each field is copied with getString, which turns JSON numbers and booleans into
     * their text. Keys the payload lacks are left out of the map, so the getters return null for
     * them.
     */
    public static void cacheFromJson(String notificationId, String jsonStr){
        if(cache == null){
            cache = new HashMap();
        }
        Map map = (Map) cache.get(notificationId);
        if(map != null){
            //すでに登録されている場合
            return;
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);
            map = new HashMap();
            // The ID is stored inside the field map too, no matter what the payload contains.
            map.put("notification_id", notificationId);
            if(obj.has("title")){
                map.put("title", obj.getString("title"));
            }
            if(obj.has("message")){
                map.put("message", obj.getString("message"));
            }
            if(obj.has("image_url")){
                map.put("image_url", obj.getString("image_url"));
            }
            if(obj.has("gif_url")){
                map.put("gif_url", obj.getString("gif_url"));
            }
            if(obj.has("movie_url")){
                map.put("movie_url", obj.getString("movie_url"));
            }
            if(obj.has("click_action")) {
                map.put("click_action", obj.getString("click_action"));
            }
            if(obj.has("web_url")){
                map.put("web_url",obj.getString("web_url"));
            }
            if(obj.has("button_1_title")){
                map.put("button_1_title", obj.getString("button_1_title"));
            }
            if(obj.has("button_1_action_type")){
                map.put("button_1_action_type", obj.getString("button_1_action_type"));
            }
            if(obj.has("button_1_action_value")){
                map.put("button_1_action_value", obj.getString("button_1_action_value"));
            }
            if(obj.has("button_2_title")){
                map.put("button_2_title", obj.getString("button_2_title"));
            }
            if(obj.has("button_2_action_type")){
                map.put("button_2_action_type", obj.getString("button_2_action_type"));
            }
            if(obj.has("button_2_action_value")){
                map.put("button_2_action_value", obj.getString("button_2_action_value"));
            }
            if(obj.has("button_3_title")){
                map.put("button_3_title", obj.getString("button_3_title"));
            }
            if(obj.has("button_3_action_type")){
                map.put("button_3_action_type", obj.getString("button_3_action_type"));
            }
            if(obj.has("button_3_action_value")){
                map.put("button_3_action_value", obj.getString("button_3_action_value"));
            }
            // use_custom and show_detail are kept as strings, so a JSON boolean true is stored as
            // the text true.
            if(obj.has("use_custom")){
                map.put("use_custom", obj.getString("use_custom"));
            }
            if(obj.has("show_detail")){
                map.put("show_detail", obj.getString("show_detail"));
            }
            if(obj.has("notification_date")){
                map.put("notification_date", obj.getString("notification_date"));
            }
            if(obj.has("received_date")){
                map.put("received_date", obj.getString("received_date"));
            }
            // The entry is added only after every field has parsed. A JSONException from malformed
            // JSON leaves the ID uncached, so a later call with a corrected payload can still
            // register it.
            cache.put(notificationId, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the caller's map under the ID and replaces any existing entry, unlike cacheFromJson.
     * The map is kept by reference, so later changes the caller makes show through the getters.
     */
    public static void putCache(String notificationId, Map json){
        if(cache == null){
            cache = new HashMap();
        }
        cache.put(notificationId, json);
    }

}
