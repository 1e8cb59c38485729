/*
 * Reads and writes the library's settings in the private LansaTra_Preferences file: service key,
 * tokens, device ID, launch modes, target activity, segments and notification flags. String and
 * long reads fall back to the app's default preferences when the stored value is empty or zero.
 * initializeDefaults seeds the private file from those defaults for each key it lacks, unless a
 * service key is already set. Segments are stored as a JSON object string and launch modes as a
 * comma-joined string. Writes go through apply, so they reach memory at once and disk later.
 */
package lansatra.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Values are kept in a private preferences file. Read defaults come from the app's default
 * preferences, under the same key with the lansatra_ prefix removed.
 */
public abstract class PreferenceStore {

    public static String defaultApiDomain =  "https://api.push-service.example";


    /**
     * Unlike the string and long readers, this has no fallback to the app's default preferences,
     * and defValue is returned only when the key is absent from the private file.
     */
    private static boolean getBooleanPref(Context con, String key, boolean defValue) {
        SharedPreferences sPref;
        sPref = con.getSharedPreferences(
                "LansaTra_Preferences", Context.MODE_PRIVATE);
        return sPref.getBoolean(key, defValue);
    }

    /**
     * Reads the private file that setApiDomainPath writes, falling back to the app's default
     * preferences.
     */
    public static String getApiDomainPath(Context con) {
        // The key has no lansatra_ prefix, so the stripping in getDefaultString changes nothing
        // and the fallback looks up api_domain_path as it is.
        return getStringPref(con, "api_domain_path", "");
    }

    public static String getDeviceId(Context con) {
        return getStringPref(con, "lansatra_device_id", "");
    }

    public static String getEnableEventId(Context con) {
        return getStringPref(con, "lansatra_enable_event_id", "");
    }

    public static String getEnableNofif(Context con) {
        return getStringPref(con, "lansatra_enable_nofif", "");
    }

    public static long getEnableNotificationTime(Context con) {
        return getLongPref(con, "lansatra_enable_notification_time", 0);
    }

    public static String getIdToken(Context con) {
        return getStringPref(con, "lansatra_id_token", "");
    }

    public static String getNofifData(Context con) {
        return getStringPref(con, "lansatra_nofif_data", "");
    }

    /**
     * Returns null when nothing is stored and no default exists. Otherwise it splits on commas, so
     * a stored A,B gives {A, B}, and the none marker written by setLaunchMode comes back as the
     * one-element array {none}.
     */
    public static String[] getLaunchMode(Context con) {
        final String mode = getStringPref(con, "lansatra_launchmode", "");
        if(mode == null || mode.length() == 0){
            return null;
        }
        return mode.split(",");
    }

    public static Map getSegments(Context context){
        return getSegmentsMap(context, "lansatra_segments");
    }

    public static String getServiceKey(Context con) {
        return getStringPref(con, "lansatra_service_key_string", "");
    }

    /**
     * Resolves the stored class name with Class.forName. An empty name returns null before the
     * lookup, and a name that does not resolve is swallowed and also yields null.
     */
    public static Class getTargetActivity(Context con) {
        String className = getStringPref(con, "lansatra_targetActivity", "");
        if(className.isEmpty()){
            return null;
        }

        Class c = null;
        try {
            if (className.length() > 0) {
                c = Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
        }
        return c;

    }

    public static String getTokenString(Context con) {
        return getStringPref(con, "lansatra_token_string", "");
    }

    /**
     * Reads lansatra_is_show_last_notification, not the _setting key that
     * setShowLastNotificationSetting writes.
     */
    public static boolean isShowLastNotification(Context con) {
        return getBooleanPref(con, "lansatra_is_show_last_notification", false);
    }

    /**
     * Seeding is skipped once a non-empty service key is stored. If the key is absent or empty,
     * each listed key that the private file lacks is copied from the default preferences, and keys
     * already present keep their values even when empty. The method returns true on every path.
     */
    public static boolean initializeDefaults(Context context){
        SharedPreferences sPref = context.getSharedPreferences("LansaTra_Preferences", Context.MODE_PRIVATE);
        if(sPref.contains("lansatra_service_key_string") && !sPref.getString("lansatra_service_key_string", "").equals("")){
            return true;
        }
        // A service key that exists but is empty is not overwritten here; reads still recover a
        // default through getStringPref.
        if(!sPref.contains("lansatra_service_key_string")) {
            putStringPref(context, "lansatra_service_key_string", getDefaultString(context, "lansatra_service_key_string"));
        }
        if(!sPref.contains("lansatra_api_key_string")) {
            putStringPref(context, "lansatra_api_key_string", getDefaultString(context, "lansatra_api_key_string"));
        }
        if(!sPref.contains("lansatra_color_cord_setting")) {
            putStringPref(context, "lansatra_color_cord_setting", getDefaultString(context, "lansatra_color_cord_setting"));
        }
        if(!sPref.contains("lansatra_token_string")) {
            putStringPref(context, "lansatra_token_string", getDefaultString(context, "lansatra_token_string"));
        }
        if(!sPref.contains("lansatra_id_token")) {
            putStringPref(context, "lansatra_id_token",  getDefaultString(context, "lansatra_id_token"));
        }
        if(!sPref.contains("lansatra_device_id")) {
            putStringPref(context, "lansatra_device_id",  getDefaultString(context, "lansatra_device_id"));
        }
        if(!sPref.contains("lansatra_enable_nofif")) {
            putStringPref(context, "lansatra_enable_nofif",  getDefaultString(context, "lansatra_enable_nofif"));
        }
        if(!sPref.contains("lansatra_enable_notification_time")) {
            putLongPref(context, "lansatra_enable_notification_time", getDefaultLong(context, "lansatra_enable_notification_time", 0));
        }
        if(!sPref.contains("lansatra_nofif_data")) {
            putStringPref(context, "lansatra_nofif_data", getDefaultString(context, "lansatra_nofif_data"));
        }
        if(!sPref.contains("lansatra_is_show_last_notification")) {
            putBooleanPref(context, "lansatra_is_show_last_notification", getDefaultBoolean(context, "lansatra_is_show_last_notification", false));
        }
        // The fallback for this setting is true, while the other boolean key seeded here falls
        // back to false.
        if(!sPref.contains("lansatra_is_show_last_notification_setting")) {
            putBooleanPref(context, "lansatra_is_show_last_notification_setting", getDefaultBoolean(context, "lansatra_is_show_last_notification_setting", true));
        }
        if(!sPref.contains("lansatra_launchmode")) {
            putStringPref(context, "lansatra_launchmode", getDefaultString(context, "lansatra_launchmode"));
        }
        if(!sPref.contains("lansatra_targetActivity")) {
            putStringPref(context, "lansatra_targetActivity", getDefaultString(context, "lansatra_targetActivity"));
        }
        if(!sPref.contains("lansatra_openEventKey")) {
            putStringPref(context, "lansatra_openEventKey", getDefaultString(context, "lansatra_openEventKey"));
        }
        if(!sPref.contains("lansatra_segments")) {
            // Segments are copied as a map, which putMap encodes again as a JSON object string.
            putMap(context, "lansatra_segments", getDefaultMap(context, "lansatra_segments"));
        }
        return true;
    }

    public static String getColorCordSetting(Context con) {
        return getStringPref(con, "lansatra_color_cord_setting", "");
    }

    private static boolean getDefaultBoolean(Context con, String key, boolean defValue){
        // Every occurrence is removed; for example, lansatra_device_id becomes device_id.
        key = key.replace("lansatra_", "");
        final SharedPreferences sPref =  PreferenceManager.getDefaultSharedPreferences(con);
        return sPref.getBoolean(key, defValue);
    }
    private static Long getDefaultLong(Context con, String key, long defValue){
        key = key.replace("lansatra_", "");
        final SharedPreferences sPref =  PreferenceManager.getDefaultSharedPreferences(con);
        return sPref.getLong(key, defValue);
    }
    /**
     * Parses the default preferences' string under the stripped key as a JSON object, with {} when
     * the key is missing. Each value is cast to String, so a value of another type throws into the
     * catch and the map keeps only the entries read before it.
     */
    public static Map getDefaultMap(Context con, String key){
        key = key.replace("lansatra_", "");
        Map receipt = new HashMap();
        final SharedPreferences sPref =  PreferenceManager.getDefaultSharedPreferences(con);
        if (sPref != null) {
            try {
                String reciptStr = sPref.getString(key, new JSONObject().toString());
                JSONObject reciptJson = new JSONObject(reciptStr);
                Iterator<String> iterator = reciptJson.keys();
                while (iterator.hasNext()) {
                    String record =  iterator.next();
                    receipt.put(record, (String) reciptJson.get(record));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return receipt;
    }
    private static String getDefaultString(Context con, String key){
        key = key.replace("lansatra_", "");
        final SharedPreferences sPref =  PreferenceManager.getDefaultSharedPreferences(con);
        return sPref.getString(key, "");
    }

    public static void setColorCordSetting(Context con, String cordStr) {
        putStringPref(con, "lansatra_color_cord_setting", cordStr);
    }

    public static void setShowLastNotificationSetting(Context con, boolean showLastNotification) {
        putBooleanPref(con, "lansatra_is_show_last_notification_setting", showLastNotification);
    }

    public static void setApiDomainPath(Context con, String apiDomainPath) {
        putStringPref(con, "api_domain_path", apiDomainPath);
    }
    public static void setDeviceId(Context con, String deviceId) {
        putStringPref(con, "lansatra_device_id", deviceId);
    }
    public static void setEnableEventId(Context con, String enableEventId) {
        putStringPref(con, "lansatra_enable_event_id", enableEventId);
    }
    public static void setEnableNofif(Context con, String enableNofif) {
        putStringPref(con, "lansatra_enable_nofif", enableNofif);
    }
    public static void setEnableNotificationTime(Context con, long time) {
        putLongPref(con, "lansatra_enable_notification_time", time);
    }
    public static void setIdToken(Context con, String idToken) {
        putStringPref(con, "lansatra_id_token", idToken);
    }

    /**
     * Appends a comma after each name and then drops the last character, so {A, B} builds A,B, and
     * stores A,B. A null or empty array stores the literal none instead of an empty string, so
     * getStringPref does not fall back to a default for it.
     */
    public static void setLaunchMode(Context con, String[] activity) {
        if(activity == null || activity.length == 0){
            putStringPref(con, "lansatra_launchmode", "none");
            return;
        }
        StringBuffer buf = new StringBuffer();
        for(String str : activity){
            buf.append(str +",");
        }
        String ary =  buf.toString();
        if(ary.isEmpty()){
            putStringPref(con, "lansatra_launchmode", "none");
        }else{
            ary = ary.substring(0, ary.length() - 1);
            putStringPref(con, "lansatra_launchmode", ary);
        }
    }
    public static void setNofifData(Context con, String nofifData) {
        putStringPref(con, "lansatra_nofif_data", nofifData);
    }
    public static void setSegments(Context con, Map segments){
        putMap(con, "lansatra_segments", segments);
    }
    public static void setServiceKey(Context con, String str) {
        putStringPref(con, "lansatra_service_key_string", str);
    }
    public static void setShowLastNotification(Context con, boolean showLastNotification) {
        putBooleanPref(con, "lansatra_is_show_last_notification", showLastNotification);
    }
    /**
     * Stores the fully qualified name from getName, which getTargetActivity later passes to
     * Class.forName.
     */
    public static void setTargetActivity(Context con, Class cls) {
        putStringPref(con, "lansatra_targetActivity", cls.getName());
    }
    public static void setTokenString(Context con, String registrationId) {
        putStringPref(con, "lansatra_token_string", registrationId);
    }

    private static Long getLongPref(Context con, String key, long defValue) {
        SharedPreferences sPref;
        sPref = con.getSharedPreferences(
                "LansaTra_Preferences", Context.MODE_PRIVATE);
        // The default-preferences value is looked up on every call. A stored 0 cannot be told
        // apart from an absent key: a stored 0 with a default of 5000 reads as 5000.
        Long dVal = PreferenceStore.getDefaultLong(con, key, defValue);
        long value = sPref.getLong(key, defValue);
        //保存値が0の場合はデフォルト値を返す
        if(value == 0){
            return dVal;
        }
        return value;
    }
    private static void putLongPref(Context con, String key, long value) {
        SharedPreferences sPref;
        sPref = con.getSharedPreferences(
                "LansaTra_Preferences", Context.MODE_PRIVATE);
        sPref.edit().putLong(key, value).apply();
    }

    private static void putBooleanPref(Context con, String key, boolean value) {
        SharedPreferences sPref;
        sPref = con.getSharedPreferences(
                "LansaTra_Preferences", Context.MODE_PRIVATE);
        sPref.edit().putBoolean(key, value).apply();
    }
    private static void putStringPref(Context con, String key, String value) {
        SharedPreferences sPref;
        sPref = con.getSharedPreferences(
                "LansaTra_Preferences", Context.MODE_PRIVATE);
        sPref.edit().putString(key, value).apply();
    }
    /**
     * An empty stored value, whether absent or written as empty, gives the default-preferences
     * value for the stripped key, which is itself empty when the app defines none. defValue only
     * matters as the absent-key result before that check.
     */
    private static String getStringPref(Context con, String key, String defValue){
        SharedPreferences sPref;
        sPref = con.getSharedPreferences(
                "LansaTra_Preferences", Context.MODE_PRIVATE);
        //デフォルト値取得
        String  dVal = getDefaultString(con, key);
        String value = sPref.getString(key, defValue);

        if(value.equals("")){
           return  dVal;
        }
        return value;

    }

    /**
     * Parses the stored JSON object under key into a String map, reading the entries the same way
     * getDefaultMap does.
     */
    public static Map getSegmentsMap(Context con, String key){
        Map receipt = new HashMap();
        SharedPreferences sPref;
        sPref = con.getSharedPreferences(
                "LansaTra_Preferences",Context.MODE_PRIVATE);
        // A missing key reads as {}, which parses to an empty map.
        String reciptStr = sPref.getString(key, new JSONObject().toString());

        try {
            JSONObject reciptJson = new JSONObject(reciptStr);

            Iterator<String> iterator = reciptJson.keys();
            while (iterator.hasNext()) {
                String record =  iterator.next();
                receipt.put(record, (String) reciptJson.get(record));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default map is encoded again by JSONObject and compared as text with the stored
        // string. When defaults exist and the texts differ, the defaults are returned: for stored
        // {} and default {"a":"1"} the result is the default map. The stored values come back only
        // when no defaults are set or the texts match.
        Map dInt = PreferenceStore.getDefaultMap(con, key);
        String d = (new JSONObject(dInt)).toString();

        //preferenceのデフォルト値が存在する場合
        if((new JSONObject(dInt)).length() != 0 && !d.equals("")){
            //ミドルウェアで保持しているデータがプロパティのデフォルト値と異なる場合
            if(!d.equals(reciptStr)){
                return dInt;
            }else{
                return receipt;
            }
        }else{
            return receipt;
        }
    }

    /**
     * Encodes the map as a JSON object string. The old entry is removed and committed
     * synchronously first, and then the new string is written through the same editor and applied.
     */
    public static void putMap(Context con, String key, Map value) {
        SharedPreferences sPref;
        sPref = con.getSharedPreferences(
                "LansaTra_Preferences", Context.MODE_PRIVATE);
        if (sPref != null) {
            String reciptJsonStr = (new JSONObject(value)).toString();

            SharedPreferences.Editor editor = sPref.edit();
            editor.remove(key).commit();

            editor.putString(key, reciptJsonStr);
            editor.apply();
        }
    }
}
