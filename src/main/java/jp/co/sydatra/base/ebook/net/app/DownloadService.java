/*
 * Fetches a download auth token for an item through a native call. Without a listener the call
 * runs on the caller's thread and caches status, message, token and expiry in fields read by the
 * getters. With a listener it runs on the Net executor and hands the same values to a
 * DownloadServiceListener instead.
 */
package jp.co.sydatra.base.ebook.net.app;

import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

public class DownloadService {

    /**
     * Set only by the synchronous path, so the getters return the last blocking call's values, or
     * null or 0 before any such call.
     */
    private String downloadToken;
    private long expire;
    private String message;
    private int statusCode;

    /**
     * Synchronously returns the native success flag; with a listener it returns true at once,
     * whatever the later outcome, and leaves the cached fields untouched.
     */
    public boolean getAuthToken(final String itemId, final DownloadServiceListener listener) {
        if (listener == null) {
            NetResult result = getAuthToken(itemId);
            statusCode = result.getStatus();
            message = result.getMessage();
            downloadToken = result.getStringValue();
            expire = result.getInt64Value();
            return result.isbResult();
        }

        new AsyncTaskCompat<String, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {

            @Override
            protected NetResult doInBackground(String... params) {
                return getAuthToken(params[0]);
            }

            @Override
            protected void onPostExecute(NetResult result) {
                listener.onGetAuthToken(result.getStringValue(), result.getInt64Value(),
                        result.getStatus(), result.getMessage(), null);
                super.onPostExecute(result);
            }
        }.executeParallel(new String[]{itemId});
        return true;
    }

    private native NetResult getAuthToken(String itemId);

    public String getDownloadToken() {
        return downloadToken;
    }

    public long getExpire() {
        return expire;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
