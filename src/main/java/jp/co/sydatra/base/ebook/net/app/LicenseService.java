/*
 * Wraps two native license queries: the DRM server URL and whether an item may be downloaded.
 * Without a listener each query runs on the caller's thread, stores status and message in fields
 * and returns the real value. With a listener it runs on the Net executor, reports through
 * LicenseServiceListener and returns a placeholder.
 */
package jp.co.sydatra.base.ebook.net.app;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DRMServerUrl;
import jp.co.sydatra.base.ebook.net.meta.NetDRMServerUrl;
import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

public class LicenseService {

    private String message;
    private int statusCode;

    public DRMServerUrl getDRMServerUrl(final LicenseServiceListener listener) {
        if (listener == null) {
            NetDRMServerUrl drmServerUrl = getDRMServerUrl();
            this.statusCode = drmServerUrl.getStatus();
            this.message = drmServerUrl.getMessage();
            return drmServerUrl;
        }

        new AsyncTaskCompat<Void, Void, NetDRMServerUrl>(AsyncTaskCompat.ExecutorType.Net) {

            @Override
            protected NetDRMServerUrl doInBackground(Void... voids) {
                return getDRMServerUrl();
            }

            @Override
            protected void onPostExecute(NetDRMServerUrl drmServerUrl) {
                listener.onGetDRMServerUrl(drmServerUrl, drmServerUrl.getStatus(), drmServerUrl.getMessage(), null);
                super.onPostExecute(drmServerUrl);
            }
        }.executeParallel(new Void[0]);
        // Null here means the answer comes later through onGetDRMServerUrl, not that the query
        // failed.
        return null;
    }

    public native NetDRMServerUrl getDRMServerUrl();

    public boolean checkContentDownloadable(String itemId, boolean sample, final LicenseServiceListener listener) {
        // A null item id becomes an empty string, so both paths pass a non-null id to the native
        // call.
        if (itemId == null) {
            itemId = "";
        }
        if (listener == null) {
            NetResult result = checkContentDownloadable(itemId, sample);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            // Only this blocking path returns the real answer; the asynchronous path below returns
            // true regardless.
            return result.getBoolValue();
        }

        // Bundles both arguments because the task accepts a single parameter type.
        LicenseParam param = new LicenseParam();
        param.itemId = itemId;
        param.isSample = sample;
        new AsyncTaskCompat<LicenseParam, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {

            @Override
            protected NetResult doInBackground(LicenseParam... licenseParams) {
                LicenseParam licenseParam = licenseParams[0];
                return checkContentDownloadable(licenseParam.itemId, licenseParam.isSample);
            }

            @Override
            protected void onPostExecute(NetResult netResult) {
                listener.onCheckContentDownloadable(netResult.getBoolValue(), netResult.getStatus(), netResult.getMessage(), null);
                super.onPostExecute(netResult);
            }
        }.executeParallel(new LicenseParam[]{param});
        return true;
    }

    private native NetResult checkContentDownloadable(String itemId, boolean sample);

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to its LicenseService.
     */
    public class LicenseParam {
        public String itemId;
        public boolean isSample;
    }

    /**
     * Overwrites the same fields the synchronous queries fill, so getMessage returns whichever
     * write came last.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
