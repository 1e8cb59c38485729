/*
 * Reads rf-preference.json from the app's asset root and returns the string value of one key from
 * it, api_domain_path. getApiDomainPath reads the file through readAssetFile, which checks
 * assetExists before opening it, and then getJsonValue parses the text; a missing file, a read
 * error or a missing key each end in an empty string.
 */
package lansatra.storage;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AssetConfig {

    private static String readAssetFile(String fname,Context context) {
        final AssetManager am = context.getResources().getAssets();
        if (assetExists(am,fname)) {
            try {
                final InputStream is = am.open(fname);
                // The buffer is sized from available() and filled by a single read, and the bytes
                // are decoded with the platform default charset.
                final int length = is.available();
                final byte[] bytes = new byte[length];
                is.read(bytes);
                is.close();
                return new String(bytes);
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    private static String readPreferenceJson(Context context){
        return readAssetFile("rf-preference.json", context);
    }

    public static boolean assetExists(AssetManager assetManager, String file) {
        List list = null;
        try {
            // Only the top-level asset directory is listed, so a name that includes a subfolder
            // path is not found.
            list = Arrays.asList(assetManager.list(""));
        } catch (IOException e) {
        }
        return list.contains(file);
    }

    private static String getJsonValue(String jsonStr, String key){
        String result = "";
        // An empty string is what readAssetFile returns when the file is absent, so parsing is
        // skipped and the empty result is returned.
        if(jsonStr.equals("")){
            return result;
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);
            if (obj.has(key)) {
                result = obj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getApiDomainPath(Context context){
        String json = readPreferenceJson(context);
        return getJsonValue(json, "api_domain_path");
    }

}
