package jp.co.sydatra.base.ebook.util;

import android.net.Uri;
import android.util.Log;

/**
 * URLクエリ関連クラス
 */
public class UrlQueryUtil {

    /**
     * クエリ値取得
     * @param url url
     * @param key key
     * @return value
     */
    public static String getQueryValue(final String url, final String key) {
        try {
            // getQueryParameter returns the decoded value, or null when the key is absent or
            // parsing throws.
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            Log.e("RCRecommendCategory", "getQueryValue: ", e);
        }
        return null;
    }

    /**
     * クエリ値の置換
     * @param url url
     * @param key key
     * @param replaceValue replaceValue
     * @return replacedUrl
     */
    public static String replaceQueryValue(final String url, final String key, String replaceValue) {
        String value = getQueryValue(url, key);
        if(value != null) {
            // String.replace substitutes every occurrence of the text key=value anywhere in the
            // URL. If the key is absent, this returns null.
            return url.replace(key + "=" + value, key + "=" + replaceValue);
        }
        return null;
    }

    /**
     * クエリ値の追加
     * @param url url
     * @param key key
     * @param addValue addValue
     * @return addedUrl
     */
    public static String addQueryValue(final String url, final String key, String addValue) {
        String result;
        String value = getQueryValue(url, key);
        if(value != null) {
            result = url.replace(key + "=" + value, key + "=" + addValue);
        } else {
            // The key is appended with '&', or with '?' when the URL has no query string yet.
            // addValue is appended as given, without encoding.
            result = url + (url.contains("?") ? "&" : "?") + key + "=" + addValue;
        }
        return result;
    }

}
