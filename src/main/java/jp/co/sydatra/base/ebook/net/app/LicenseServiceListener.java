/*
 * Asynchronous result callbacks for LicenseService; the shown callers pass a null eventObject and
 * the DRM URL object the native call returned.
 */
package jp.co.sydatra.base.ebook.net.app;

import java.util.EventListener;
import java.util.EventObject;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DRMServerUrl;

public interface LicenseServiceListener extends EventListener{

    public abstract void onGetDRMServerUrl(DRMServerUrl drmServerUrl, int statusCode, String message, EventObject eventObject);

    public abstract void onCheckContentDownloadable(boolean result, int statusCode, String message, EventObject eventObject);

}
