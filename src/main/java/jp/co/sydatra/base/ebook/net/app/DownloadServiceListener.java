/*
 * Receives the token, its expiry, status code and message from DownloadService's asynchronous
 * token fetch.
 */
package jp.co.sydatra.base.ebook.net.app;

import java.util.EventListener;
import java.util.EventObject;

public interface DownloadServiceListener extends EventListener {

    public abstract void onGetAuthToken(String result, long expire, int statusCode, String message, EventObject eventObject);

}
