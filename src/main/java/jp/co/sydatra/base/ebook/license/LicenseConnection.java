/*
 * Fetches and stores DRM license keys and device credentials over HTTP or HTTPS, using a client
 * certificate for HTTPS. getLicenseKey and getLicenseKeyFromTscId run grant, optional regrant and
 * ensure steps against the DRMServerUrl endpoints. Each step retries through licenseRequest and
 * hands every reply to readResponse, which saves the key through KeyProvider. getMachineID,
 * getTsmID and getUserKey build a query string with makeParam and let LicenseParser response
 * objects parse the reply. Per-instance state is the cached SSLContext and errorStatus, which
 * callers read through getErrorStatus after a license call returns.
 */
package jp.co.sydatra.base.ebook.license;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.client.ClientProvider;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DRMServerUrl;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.KeyProvider;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;

public class LicenseConnection {
    private static final String ClassName = "LicenseConnection";
    private static final String TAG = "HBLicense";
    private LicenseParser licenseParser = new LicenseParser();
    /**
     * Built on the first https request and reused for every later one on this instance, so the
     * keystore is loaded once per LicenseConnection.
     */
    private SSLContext sslContext = null;
    private final String amp = "&";
    /**
     * Reset to 0 at the start of each license call and again before regrant. Every positive status
     * from grant or regrant is stored here, never one from ensure. LicenseManager reads it to tell
     * status 103 apart from other failures.
     */
    private int errorStatus = 0;

    /**
     * Parses a reply of the form status,key and returns the status. A non-empty key with status 0
     * is saved under tscid. For "0,ABC" the key ABC is saved and 0 is returned. For "103,msg"
     * nothing is saved, the message is logged and 103 is returned. Null or empty input returns 0.
     * With returnCheck set, status 0 without a key returns without logging.
     */
    private int readResponse(String response, String tscid, boolean returnCheck) {

        if (response == null || response.length() == 0) {
            return 0;
        }

        String[] datas = response.split(",");
        int errorID = 0;
        String licenceKey = null;
        // Only the first two comma-separated fields are used, and any further fields are ignored.
        // A non-numeric first field throws NumberFormatException out to the caller.
        for (int index = 0; index < datas.length; index++) {
            if (index == 0) {
                errorID = Integer.parseInt(datas[index]);
            } else if (index == 1) {
                licenceKey = datas[index].replace("\r\n", "");
            }
        }

        boolean result = false;
        if (errorID == 0 && licenceKey != null && licenceKey.length() > 0) {
            KeyProvider.saveLicenseKey(tscid, licenceKey);
            result = true;
        }

        // Callers treat any status <= 0 as done, so returning 0 here stops their retry loops even
        // when no key came back.
        if (result || (returnCheck && errorID == 0)) {
            return errorID;
        }

        if (licenceKey == null) {
            licenceKey = "";
        }
        logd("get license key failed: status:%d message:%s", errorID, licenceKey);
        return errorID;
    }

    /**
     * Builds a TLS context that holds the client certificate as its key manager. Trust managers
     * are null, so the platform's default trust store checks the server. The PKCS12 keystore is
     * read from a raw resource chosen by NetConfig.direction. The same password from
     * ClientProvider opens both the store and its keys.
     */
    private SSLSocketFactory getSSLFactory() throws Exception {
        if (sslContext != null) {
            return sslContext.getSocketFactory();
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory
                .getDefaultAlgorithm());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream ksIn = null;

        // A direction of 1 selects ebook_clt_1; 0 and any other value use ebook_clt_0.
        int resource = R.raw.ebook_clt_0;
        if (NetConfig.direction == 0) {
            resource = R.raw.ebook_clt_0;
        } else if (NetConfig.direction == 1) {
            resource = R.raw.ebook_clt_1;
        }

        ksIn = Application.getContext().getResources().openRawResource(resource);

        char[] ksPwd = ClientProvider.getClient().getR(NetConfig.direction);
        ks.load(ksIn, ksPwd);
        ksIn.close();

        kmf.init(ks, ksPwd);

        // Stored in the field before returning, so later calls take the early return above.
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, new SecureRandom());

        return sslContext.getSocketFactory();
    }

    /**
     * Sends a GET to uri and returns the body with its lines joined without separators. Returns an
     * empty string when the response code is -1. Returns null when any exception is thrown,
     * including when getInputStream fails on an HTTP error status. This lets callers tell "no
     * data" apart from "network error".
     */
    private String licenseRequest(String uri) {

        // Requests to the old-drm.example host are rewritten to drm.example before the URL is
        // built.
        if (uri.contains("old-drm.example")) {
            uri = uri.replace("old-drm.example", "drm.example");
        }
        HttpURLConnection http = null;
        StringBuilder buffer = null;
        InputStream in = null;
        try {

            URL url = new URL(uri);

            // Only https connections get the client-certificate socket factory; plain http, chosen
            // through NetConfig.scheme in getLicenseKey, goes without it.
            if (url.getProtocol().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                SSLSocketFactory factory = getSSLFactory();
                https.setSSLSocketFactory(factory);
                http = https;
            } else {
                http = (HttpURLConnection) url.openConnection();
            }
            // Read timeout is 30 s and connect timeout is 15 s; a timeout is caught below and
            // yields null.
            http.setReadTimeout(30 * 1000);
            http.setConnectTimeout(15 * 1000);

            String userAgent = NetUtility.makeUserAgent();

            http.setRequestProperty("User-Agent", userAgent);

            // getResponseCode sends the request; -1 means the reply was not valid HTTP.
            if (http.getResponseCode() != -1) {
                logd("status:%d", http.getResponseCode());
                in = http.getInputStream();

                String encoding = "UTF-8";
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
                StringBuilder lines = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    lines.append(line);
                }
                // only a fully read body is returned
                buffer = lines;

                reader.close();

            } else {

                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on every path, including the early return of an empty string.
            if (http != null) {
                http.disconnect();
            }
        }
        if (buffer != null) {
            return buffer.toString();
        } else {
            return null;
        }
    }

    /**
     * Obtains the license key for the content at path and returns true once the ensure step has
     * run. Unless regrant is set, the grant URL is tried up to 10 times. A null reply ends grant
     * and falls through to regrant. An empty reply retries, a status <= 0 ends the step, and a
     * positive status is kept in errorStatus and retried. Ten attempts without finishing returns
     * false. Regrant follows the same rules, except that null replies retry.
     */
    public boolean getLicenseKey(String assertionId, DRMServerUrl drmServerUrl, String path,
            boolean regrant, boolean sync) {
        if (drmServerUrl == null) {
            logd("Information of DRM-server is invalid.");
            return false;
        }

        // When NetConfig.scheme is http, every "https" in the three URLs becomes "http". This
        // changes the caller's DRMServerUrl object itself.
        if (NetConfig.scheme.equals("http")) {
            drmServerUrl.setGrantUrl(drmServerUrl.getGrantUrl().replace("https", "http"));
            drmServerUrl.setRegrantUrl(drmServerUrl.getRegrantUrl().replace("https", "http"));
            drmServerUrl.setEnsureUrl(drmServerUrl.getEnsureUrl().replace("https", "http"));
        }

        if (!NetworkUtil.canReachHost()) {
            logd("Device is not reachable.");
            return false;
        }

        // Cleared so a status from an earlier call on this instance does not show through
        // getErrorStatus.
        errorStatus = 0;

        String responseStr = null;
        boolean result = true;
        int count = 0;
        String tscid = KeyProvider.getTSCID(path);

        // Without a TSCID from the content, no key can be requested.
        if (tscid == null) {
            return false;
        }
        // A TSCID equal to this constant returns true without any server request.
        if (tscid
                .compareTo("0000000000000000000000000000000000") == 0) {
            return true;
        }

        String baseUrl = null;
        String param = null;
        // grant
        baseUrl = drmServerUrl.getGrantUrl();

        // The query is the HyBookDefine.PARAM_CID key with the TSCID, then "&assertion_id=" with
        // the assertion ID. Null values are sent as empty, and values are appended without URL
        // encoding.
        StringBuilder grantBuilder = new StringBuilder();
        grantBuilder.append(makeParam(HyBookDefine.PARAM_CID + "=",
                tscid == null ? "" : tscid, true));
        grantBuilder.append(makeParam("assertion_id=",
                assertionId == null ? "" : assertionId, false));
        param = grantBuilder.toString();

        String grantUri = baseUrl + "?" + param;
        String uri = grantUri;
        if (!regrant) {
            for (count = 0; count < 10; count++) {
                logd("grant start");
                responseStr = licenseRequest(uri);
                if (responseStr == null) {
                    logd("grant license faild. net error.");
                    result = false;
                    break;
                }
                if (responseStr.length() == 0) {
                    logd("grant License failed. response data is nothing.");
                    continue;
                }
                int status = readResponse(responseStr, tscid, false);

                if (status <= 0) {
                    break;
                }

                errorStatus = status;
                logd("grant License failed. %d", status);
            }
            // count reaches 10 only when no attempt broke out, meaning all ten ended in an empty
            // reply or a positive status.
            if (count == 10) {
                return false;
            }
        }

        // Regrant runs when the caller asks for it, or when grant stopped on a network error
        // (result false).
        if (!result || regrant) {
            // regrant
            errorStatus = 0;
            baseUrl = drmServerUrl.getRegrantUrl();

            StringBuilder regrantBuilder = new StringBuilder();
            regrantBuilder.append(makeParam(HyBookDefine.PARAM_CID + "=",
                    tscid == null ? "" : tscid, true));
            regrantBuilder.append(makeParam("assertion_id=",
                    assertionId == null ? "" : assertionId, false));
            param = regrantBuilder.toString();

            uri = baseUrl + "?" + param;

            // Reachability is checked again before each later step; an unreachable host there
            // returns false.
            if (!NetworkUtil.canReachHost()) {
                logd("Device is not reachable.");
                return false;
            }

            for (count = 0; count < 10; count++) {
                logd("regrant start");
                responseStr = licenseRequest(uri);
                if (responseStr == null) {
                    logd("regrant license faild. net error.");
                    continue;
                }
                if (responseStr.length() == 0) {
                    logd("regrant License failed. response data is nothing");
                    continue;
                }
                int status = readResponse(responseStr, tscid, false);
                if (status <= 0) {
                    break;
                }

                errorStatus = status;
                // attempts after an error status go to the grant URL
                uri = grantUri;
            }
            if (count == 10) {
                return false;
            }
        }

        // ensure
        baseUrl = drmServerUrl.getEnsureUrl();

        StringBuilder ensureBuilder = new StringBuilder();
        ensureBuilder.append(makeParam(HyBookDefine.PARAM_CID + "=",
                tscid == null ? "" : tscid, true));
        ensureBuilder.append(makeParam("assertion_id=",
                assertionId == null ? "" : assertionId, false));
        param = ensureBuilder.toString();

        uri = baseUrl + "?" + param;

        if (!NetworkUtil.canReachHost()) {
            logd("Device is not reachable.");
            return false;
        }

        // Ensure calls readResponse with returnCheck set, so status 0 without a key is not logged,
        // while a key in the reply is still saved. Positive statuses retry but are not stored in
        // errorStatus.
        for (count = 0; count < 10; count++) {
            logd("ensure start");
            responseStr = licenseRequest(uri);
            if (responseStr == null) {
                logd("ensure license faild. net error.");
                continue;
            }
            if (responseStr.length() == 0) {
                continue;
            }
            int status = readResponse(responseStr, tscid, true);

            if (status <= 0) {
                break;
            }

            logd("ensure License failed. %d", status);
        }

        // Reached whether or not ensure got a status <= 0 within its ten attempts.
        return true;
    }

    /**
     * Runs the same grant, regrant and ensure sequence as getLicenseKey, but for a TSCID given by
     * the caller. Unlike getLicenseKey, it has no null or constant-TSCID check and does not
     * rewrite URLs for NetConfig.scheme. Its early returns are reported through LogUtil.E, and a
     * null tscid is sent as an empty cid.
     */
    public boolean getLicenseKeyFromTscId(String assertionId, DRMServerUrl drmServerUrl,
            String tscid, boolean regrant, boolean sync) {
        if (drmServerUrl == null) {
            LogUtil.E(TAG, ClassName,
                    "Information of DRM-server is invalid. return:false");
            return false;
        }

        if (!NetworkUtil.canReachHost()) {
            LogUtil.E(TAG, ClassName, "Device is not reachable. return:false");
            return false;
        }

        errorStatus = 0;

        String responseStr = null;
        boolean result = true;
        int count = 0;

        String baseUrl = null;
        String param = null;
        // grant
        baseUrl = drmServerUrl.getGrantUrl();

        StringBuilder grantBuilder = new StringBuilder();
        grantBuilder.append(makeParam(HyBookDefine.PARAM_CID + "=",
                tscid == null ? "" : tscid, true));
        grantBuilder.append(makeParam("assertion_id=",
                assertionId == null ? "" : assertionId, false));
        param = grantBuilder.toString();

        String grantUri = baseUrl + "?" + param;
        String uri = grantUri;
        if (!regrant) {
            for (count = 0; count < 10; count++) {
                logd("grant start");
                responseStr = licenseRequest(uri);
                if (responseStr == null) {
                    logd("grant license faild. net error.");
                    result = false;
                    break;
                }
                if (responseStr.length() == 0) {
                    logd("grant License failed. response data is nothing.");
                    continue;
                }
                int status = readResponse(responseStr, tscid, false);

                if (status <= 0) {
                    break;
                }

                errorStatus = status;
                logd("grant License failed. %d", status);
            }
            if (count == 10) {
                LogUtil.E(TAG, ClassName, "{regrant == false} i==10 return:false");
                return false;
            }

        }

        // LicenseManager always passes regrant as true, so its requests start here.
        if (!result || regrant) {
            // regrant
            errorStatus = 0;
            baseUrl = drmServerUrl.getRegrantUrl();

            StringBuilder regrantBuilder = new StringBuilder();
            regrantBuilder.append(makeParam(HyBookDefine.PARAM_CID + "=",
                    tscid == null ? "" : tscid, true));
            regrantBuilder.append(makeParam("assertion_id=",
                    assertionId == null ? "" : assertionId, false));
            param = regrantBuilder.toString();
            uri = baseUrl + "?" + param;

            if (!NetworkUtil.canReachHost()) {
                LogUtil.E(TAG, ClassName,
                        "{!grantResult || regrant} Device is not reachable. return:false");
                return false;
            }

            for (count = 0; count < 10; count++) {
                logd("regrant start");
                responseStr = licenseRequest(uri);
                if (responseStr == null) {
                    logd("regrant license faild. net error.");
                    continue;
                }
                if (responseStr.length() == 0) {
                    logd("regrant License failed. response data is nothing");
                    continue;
                }
                int status = readResponse(responseStr, tscid, false);
                if (status <= 0) {
                    break;
                }

                errorStatus = status;
                // attempts after an error status go to the grant URL
                uri = grantUri;
            }
            if (count == 10) {
                LogUtil.E(TAG, ClassName,
                        "{!grantResult || regrant} i==10 return:false");
                return false;
            }
        }

        // ensure
        baseUrl = drmServerUrl.getEnsureUrl();

        StringBuilder ensureBuilder = new StringBuilder();
        ensureBuilder.append(makeParam(HyBookDefine.PARAM_CID + "=",
                tscid == null ? "" : tscid, true));
        ensureBuilder.append(makeParam("assertion_id=",
                assertionId == null ? "" : assertionId, false));
        param = ensureBuilder.toString();
        uri = baseUrl + "?" + param;

        if (!NetworkUtil.canReachHost()) {
            LogUtil.E(TAG, ClassName,
                    "Device is not reachable. 3 return:false");
            return false;
        }

        for (count = 0; count < 10; count++) {
            logd("ensure start");
            responseStr = licenseRequest(uri);
            if (responseStr == null) {
                logd("ensure license faild. net error.");
                continue;
            }
            if (responseStr.length() == 0) {
                continue;
            }
            int status = readResponse(responseStr, tscid, true);

            if (status <= 0) {
                break;
            }

            logd("ensure License failed. %d", status);
        }

        // Returns true once ensure has run, whatever statuses it saw.
        return true;
    }

    /**
     * Requests a machine ID with up to 3 attempts. Returns the parsed response only when its
     * status is 0 after the loop, otherwise null. Null or empty replies and positive statuses
     * retry, and a reply the parser rejects stops the loop at once. Example query:
     * URL?machine_type=2&r1=x&realization_id=5&secure_info_id=7.
     */
    public LicenseParser.MachineIdResponse getMachineID(String URL, int machine_type, String r1,
            int realization_id,
            int secure_info_id) {
        StringBuilder param = new StringBuilder();
        param.append(URL);
        param.append("?");
        param.append(makeParam("machine_type=", machine_type, true));
        param.append(makeParam("r1=", r1, true));
        param.append(makeParam("realization_id=", realization_id, true));
        param.append(makeParam("secure_info_id=", secure_info_id, false));

        // An inner-class instance bound to licenseParser. It is reused across attempts and reset
        // before each parse, so fields from a failed attempt do not carry over.
        LicenseParser.MachineIdResponse response = licenseParser.new MachineIdResponse();

        for (int i = 0; i < 3; i++) {

            String responseStr = licenseRequest(param.toString());

            if (responseStr == null) {
                logd("get machine id faild. net error.");
                continue;
            }

            if (responseStr.length() == 0) {
                logd("get machine id failed.");
                continue;
            }

            response.reset();
            if (response.parse(responseStr) == false) {
                logd("get machine id failed. ");
                break;
            }
            if (response.getStatus() > 0) {
                logd("get machine failed. %s(%d)", response.getMessage(), response.getStatus());
                continue;
            }

            break;
        }

        // If every attempt got no data, the response was never parsed, and its status is whatever
        // a fresh MachineIdResponse holds.
        if (response.getStatus() != 0) {
            return null;
        }
        return response;
    }

    /**
     * Uses the same retry and return rules as getMachineID, sending media_id, card_id, r1,
     * realization_id and secure_info_id in that order.
     */
    public LicenseParser.TsmIdResponse getTsmID(String URL, String media_id, String card_id, String r1,
            int realization_id,
            int secure_info_id) {
        StringBuilder param = new StringBuilder();
        param.append(URL);
        param.append("?");
        param.append(makeParam("media_id=", media_id, true));
        param.append(makeParam("card_id=", card_id, true));
        param.append(makeParam("r1=", r1, true));
        param.append(makeParam("realization_id=", realization_id, true));
        param.append(makeParam("secure_info_id=", secure_info_id, false));

        LicenseParser.TsmIdResponse response = licenseParser.new TsmIdResponse();

        for (int i = 0; i < 3; i++) {

            String responseStr = licenseRequest(param.toString());

            if (responseStr == null) {
                logd("get tsmid faild. net error.");
                continue;
            }

            if (responseStr.length() == 0) {
                logd("get tsmid failed.");
                continue;
            }

            response.reset();
            if (response.parse(responseStr) == false) {
                logd("get tsmid failed. ");
                break;
            }

            if (response.getStatus() > 0) {
                logd("get tsmid failed. %s(%d)", response.getMessage(), response.getStatus());
                continue;
            }

            break;
        }

        if (response.getStatus() != 0) {
            return null;
        }

        return response;
    }

    /**
     * Uses the same retry and return rules as getMachineID, sending machine_type, machine_id, r1,
     * realization_id and secure_info_id in that order.
     */
    public LicenseParser.UserKeyResponse getUserKey(String URL, int machine_type, String machine_id, String r1,
            int realization_id,
            int secure_info_id) {
        StringBuilder param = new StringBuilder();
        param.append(URL);
        param.append("?");
        param.append(makeParam("machine_type=", machine_type, true));
        param.append(makeParam("machine_id=", machine_id, true));
        param.append(makeParam("r1=", r1, true));
        param.append(makeParam("realization_id=", realization_id, true));
        param.append(makeParam("secure_info_id=", secure_info_id, false));

        LicenseParser.UserKeyResponse response = licenseParser.new UserKeyResponse();

        for (int i = 0; i < 3; i++) {

            String responseStr = licenseRequest(param.toString());

            if (responseStr == null) {
                logd("get user key information faild. net error.");
                continue;
            }

            if (responseStr.length() == 0) {
                logd("get user key information failed.");
                continue;
            }

            response.reset();
            if (response.parse(responseStr) == false) {
                logd("get user key information failed. ");
                break;
            }
            if (response.getStatus() > 0) {
                logd("get user key information failed. %s(%d)", response.getMessage(),
                        response.getStatus());
                continue;
            }

            break;
        }

        if (response.getStatus() != 0) {
            return null;
        }
        return response;
    }

    /**
     * Formats and logs only when Application.isDebuggable() is true, so otherwise String.format is
     * not run at all.
     */
    private void logd(String format, Object... args) {
        if (Application.isDebuggable()) {
            Log.d(ClassName, String.format(format, args));
        }
    }

    /**
     * Returns key followed by value, plus "&" when more parameters follow; the key already carries
     * its "=". makeParam("r1=", "ab", true) gives "r1=ab&". The last parameter passes false, so
     * the query has no trailing "&".
     */
    private String makeParam(String key, String value, boolean appendAmp) {
        StringBuilder param = new StringBuilder();
        param.append(key);
        param.append(value);

        if (appendAmp) {
            param.append(amp);
        }
        return param.toString();
    }

    /**
     * Integer overload for numeric fields: makeParam("machine_type=", 2, false) gives
     * "machine_type=2".
     */
    private String makeParam(String key, int value, boolean appendAmp) {
        StringBuilder param = new StringBuilder();
        param.append(key);
        param.append(value);

        if (appendAmp) {
            param.append(amp);
        }
        return param.toString();
    }

    /**
     * Meaningful after getLicenseKey or getLicenseKeyFromTscId. A value of 0 means no positive
     * status was seen in the last grant or regrant step that ran.
     */
    public int getErrorStatus() {
        return errorStatus;
    }
}
