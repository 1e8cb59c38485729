/*
 * Client for a remote device API. It keeps segment values in a local store and later sends only
 * the changed ones. It also registers the device, fetches ID tokens, updates the device token,
 * sends event logs, and creates and deletes oneshot postings. The stored device id and Bearer
 * token live in PreferenceStore and are read at call time, through a context held in a static
 * field. As a result, registerDevice must have stored an id first; otherwise calls report
 * DeviceIdError or "Device not registered.". Public flows wrap the private request methods and
 * retry once after a token refresh when the server answers 401. Every outcome is an RFResult
 * holding a success flag, an HTTP status or -1, and a message or response body.
 */
package lansatra.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.sydatra.lansatra.util.RFResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lansatra.storage.PreferenceStore;

/**
 * Instances hold only lastStatusCode and constant strings; the context, token, device id, flags
 * and times are static, so every instance shares them.
 */
public class LansaTraApi {

    /**
     * Static, so each constructor call replaces the context for every instance, including
     * callbacks that read it later.
     */
    static Context appContext = null;
    /**
     * Sent as the X-API-Version header on every request built in this class.
     */
    private final String apiVersion= "2017-04-01";
    /**
     * Last token parsed by requestIdToken; the Bearer headers read the token from PreferenceStore,
     * not from this field.
     */
    private static String idToken;
    /**
     * Set from each registration response; requests take the device id from PreferenceStore, which
     * registerDeviceRequest updates only when it accepts the new id.
     */
    private static String deviceId;
    /**
     * Key looked up in the default SharedPreferences by buildUrl; a non-empty value there takes
     * priority over the domain held in PreferenceStore.
     */
    private final String apiDomainPathKey = "api_domain_path";

    // Checks the last status code; this class never runs it
    private final Runnable statusCheck = new Runnable() {
        @Override
        public void run() {
            isLastStatusOk();
        }
    };

    /** Mutable Variables **/
    int lastStatusCode;

    /** Flags **/
    private static boolean registerInProgress;
    /**
     * The progress flags are cleared when their flows end: sync in sendPendingSegments, auth in
     * updateDevice, register in registerDevice, on success and failure alike.
     */
    private static boolean syncInProgress;
    private static boolean authInProgress;
    /**
     * Times are whole seconds since the epoch, and each is set only when its flow succeeds.
     */
    private static long lastSyncTime;
    private static long lastRegisterTime;
    private static long lastAuthTime;

    /**
     * Constructing an instance must come before any request, since every method reads preferences
     * and the local segment store through this context.
     */
    public LansaTraApi(Context _appContext){
        appContext = _appContext;

    }

    /**
     * Maps each header used by the requests to the name sent on the wire, returned by getValue.
     */
    private enum HeaderName{
        ContentType("Content-Type"),
        Authorization("Authorization"),
        ServiceKey("X-Service-Key"),
        APIVersion("X-API-Version"),
        UserAgent("User-Agent");

        private final String value;
        HeaderName(String hn){
            this.value = hn;
        }
        String getValue(){
            return this.value;
        }
    }

    /**
     * Both methods default to doing nothing, so a subclass may override one. Several flows here
     * report failures through onSuccess with a false result, so check the RFResult flag rather
     * than which method ran.
     */
    public abstract static class ResultListener {
        public void onSuccess(RFResult result){}
        public void onFailure(RFResult result){}
    }
    /**
     * onSuccess must be implemented; onFailure is optional and silent by default. The private
     * request methods use onFailure to pass the HTTP status up, so callers can spot a 401 and
     * retry.
     */
    public abstract static class RequestCallback {
        public abstract void onSuccess(RFResult result);
        public void onFailure(RFResult result){}
    }
    /**
     * Both methods are abstract; onSuccess also gets one map per created posting, keyed
     * oneshot_posting_id and posting_detail_id.
     */
    public abstract static class EventsCallback{
        public abstract void onSuccess(RFResult result, Map[] oneshotPostingInfo);
        public abstract void onFailure(RFResult result);
    }

    /**
     * Called only after a segment PUT succeeds. Integer division drops the milliseconds, so
     * 1234567 ms gives 1234.
     */
    final void recordSyncTime(){
        lastSyncTime = System.currentTimeMillis() / 1000L;
    }
    private void recordRegisterTime(){
        lastRegisterTime = System.currentTimeMillis() / 1000L;
    }
    private void recordAuthTime(){
        lastAuthTime = System.currentTimeMillis() / 1000L;
    }
    final void resetSyncFlag(){
        syncInProgress = false;
    }
    private void resetRegisterFlag(){
        registerInProgress = false;
    }
    private void resetAuthFlag(){
        authInProgress = false;
    }

    /**
     * セグメントをデバイス端末内に保存する
     * @param segments セグメント
     * @param listener リスナー
     */
    public void addSegments( Map segments, final ResultListener listener){
        // Each add method fills one slot of mergeSegments and leaves the rest null. Nothing goes
        // to the network here; sending happens later in sendPendingSegments.
        mergeSegments(segments,null,null,null,listener);
    }
    /**
     * タグをセグメントとしてデバイス端末内に保存する
     * @param tags タグ
     * @param listener リスナー
     */
    public void addTags(Map tags, final ResultListener listener){
        mergeSegments(null,tags,null,null,listener);
    }

    /**
     * プロパティをセグメントとしてデバイス端末内に保存する
     * @param properties プロパティ
     * @param listener リスナー
     */
    public void addProperties(Map properties, final ResultListener listener){
        mergeSegments(null,null,null,properties,listener);
    }

    /**
     * フラグ変数をセグメントとしてデバイス端末内に保存する
     * @param variables フラグ変数
     * @param listener リスナー
     */
    public void addVariables(Map variables, final ResultListener listener){
        // Variables take the third slot, so if mergeSegments gets variables and properties with
        // the same key, the property value wins.
        mergeSegments(null,null,variables,null,listener);
    }

    /**
     * 各種セグメントを結合してデータを保存する
     * @param segments セグメント
     * @param tags タグ
     * @param variables フラグ変数
     * @param properties プロパティ
     * @param listener リスナー
     */
    public void mergeSegments(Map segments, Map tags, Map variables, Map properties, final ResultListener listener){

        // Inputs are copied in a fixed order, so a key found in several inputs keeps the last
        // one's value: segments {a:1} with properties {a:2} stores a=2.
        Map sendSegments = new HashMap();

        if(segments!=null){
            sendSegments.putAll(segments);
        }
        if(tags!=null){
            sendSegments.putAll(tags);
        }
        if(variables!=null){
            sendSegments.putAll(variables);
        }
        if(properties!=null){
            sendSegments.putAll(properties);
        }

        // Null inputs are skipped, so all-null arguments give an empty map and storeSegments
        // reports NoSegmentsSpecifiedError.
        storeSegments(sendSegments, listener);

    }
    /**
     * セグメントを保存
     * @param segments セグメント
     * @param listener リスナー
     */
    private void storeSegments(Map segments, final ResultListener listener){
        // A null or empty map still reaches the listener through onSuccess, but with a false
        // result and code -1, so callers must check the result flag.
        if(segments == null || segments.size() == 0) {
            RFResult result = new RFResult(false, -1, "NoSegmentsSpecifiedError");
            if (listener != null) {
                listener.onSuccess(result);
            }
        } else {
            // Values are saved only to the local store through ApiDataManager; the 200 reported
            // below is fixed here, not a server status.
            ApiDataManager dataManager = new ApiDataManager(appContext);
            dataManager.saveSegments(segments);
            RFResult result = new RFResult(true, 200, "");
            if (listener != null) {
                listener.onSuccess(result);
            }
        }

    }

    /**
     * デバイス登録リクエスト
     * @param callback リスナー
     */
    private void registerDeviceRequest(final RequestCallback callback){

        // The body is built by concatenation, with device_type fixed at 3 and the device token
        // string from PreferenceStore placed inside quotes.
        String data = "{\"device_type\":3,\"device_token\":" + "\"" +
                PreferenceStore.getTokenString(appContext) + "\"}";

        HttpRequester request = new HttpRequester();
        // Registration POSTs to v1/devices with no device id in the path and no Authorization
        // header; the service key is its only credential.
        request.setUrl(buildUrl("v1/devices"));
        request.setBody(data);
        request.setHeader(HeaderName.ContentType.getValue(), "application/json");
        request.setHeader(HeaderName.ServiceKey.getValue(), PreferenceStore.getServiceKey(appContext));
        request.setHeader(HeaderName.APIVersion.getValue(), apiVersion);
        request.setHeader(HeaderName.UserAgent.getValue(), buildUserAgent());
        request.post(new HttpRequester.StringCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {

                int successCode = 200;

                // An HTTP response arrives here even for errors. A status of 400 or more goes to
                // onFailure with the message field of the JSON body, or an empty message if there
                // is none.
                if(statusCode >= 400){
                    if(callback!=null){
                        String message = parseErrorMessage(responseBody);
                        RFResult result = new RFResult(false, statusCode, message);
                        callback.onFailure(result);
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        // If parsing fails or device_id is missing, the static deviceId keeps its
                        // earlier value, and the check below sees that value.
                        deviceId = json.getString("device_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String _preDeviceId = PreferenceStore.getDeviceId(appContext);
                    // Success needs status exactly 200 and a stored id that is empty or different.
                    // Stored abc with response abc gives DeviceIdError, and so does a 201. Stored
                    // empty with response xyz saves xyz.
                    if (statusCode == successCode && deviceId != null && (_preDeviceId.equals("") || !_preDeviceId.equals(deviceId))) {
                        // Saved before the callback runs, so the token request chained in
                        // registerDevice reads the new id from PreferenceStore.
                        PreferenceStore.setDeviceId(appContext, deviceId);
                        if(callback!=null) {
                            RFResult result = new RFResult(true, statusCode, responseBody);
                            // The raw response body becomes the result message.
                            callback.onSuccess(result);
                        }
                    } else {
                        if(callback!=null) {
                            RFResult result = new RFResult(false, -1, "DeviceIdError");
                            callback.onFailure(result);
                        }
                    }
                }
            }
            @Override
            public void onFailure() {
                super.onFailure();
                if(callback!=null){
                    RFResult result = new RFResult(false,-1,"NetWorkError");
                    callback.onFailure(result);
                }
            }
        });
    }

    /**
     * セグメント送信リクエスト
     * @param segments セグメント
     * @param callback リスナー
     */
    private void postSegments(final Map segments, final RequestCallback callback){

        // Used as a flag: 1 while every key has gone into the JSON, 0 after a put throws.
        int successCode = 1;

        JSONObject json = new JSONObject();
        // Iteration stops at the first value JSONObject rejects, leaving later keys out.
        Iterator<String> iterator = segments.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            try{
                // Keys are read as Strings, and getPendingSegments supplies String values, so the
                // body becomes {"segments":{key:value,...}}.
                json.put(key,segments.get(key));

            }catch(JSONException ex){
                ex.printStackTrace();
                successCode = 0;
                break;
            }
        }

        JSONObject contentJson = new JSONObject();
        try{
            contentJson.put("segments",json);
        }catch(JSONException ex){
            ex.printStackTrace();
            successCode = 0;
        }
        if(successCode == 0){
            if(callback!=null){
                RFResult result = new RFResult(false,-1,"SegmentsError");
                callback.onFailure(result);
            }
        }

        // Read at call time, so the PUT goes to whichever device id the latest accepted
        // registration stored.
        String deviceId = PreferenceStore.getDeviceId(appContext);
        if(deviceId!=null && deviceId.length()>0){
            HttpRequester request = new HttpRequester();
            request.setUrl(buildUrl("v1/devices/"+deviceId+"/segments"));
            request.setBody(contentJson.toString());
            request.setHeader(HeaderName.ContentType.getValue(),"application/json");
            // The token comes from PreferenceStore, so a retry after requestIdToken has stored a
            // new token picks it up here.
            request.setHeader(HeaderName.Authorization.getValue(),"Bearer "+PreferenceStore.getIdToken(appContext));
            request.setHeader(HeaderName.ServiceKey.getValue(),PreferenceStore.getServiceKey(appContext));
            request.setHeader(HeaderName.APIVersion.getValue(),apiVersion);
            request.setHeader(HeaderName.UserAgent.getValue(),buildUserAgent());
            request.put(new HttpRequester.StringCallback() {
                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    if(statusCode>=400){
                        if(callback!=null){
                            String message = parseErrorMessage(responseBody);
                            RFResult result = new RFResult(false,statusCode,message);
                            callback.onFailure(result);
                        }
                    } else {
                        // Any status below 400 is recorded, so isLastStatusOk later gives true for
                        // 200 but false for 204.
                        lastStatusCode = statusCode;
                        if(callback!=null){
                            RFResult result = new RFResult(true,statusCode,responseBody);
                            callback.onSuccess(result);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    super.onFailure();

                    if(callback!=null){
                        RFResult result = new RFResult(false,-1,"SegmentSendError");
                        callback.onFailure(result);
                    }

                }
            });
        } else {
            if(callback!=null){
                RFResult result = new RFResult(false,-1,"DeviceIdError");
                callback.onFailure(result);
            }
        }
    }

    /**
     * IdTokenリクエスト
     * @param callback リスナー
     */
    public void requestIdToken(final RequestCallback callback){
        // HTTPリクエストをセット
        String deviceId = PreferenceStore.getDeviceId(appContext);

        // An empty or null stored id means no registration has been accepted yet; nothing is sent
        // and DeviceIdError is reported.
        if(deviceId!=null && deviceId.length()>0){
            HttpRequester request = new HttpRequester();
            // POST with no body and no Authorization header, so getting a token does not depend on
            // the stored token it replaces.
            request.setUrl(buildUrl("v1/devices/"+deviceId+"/authentication-tokens"));
            request.setHeader(HeaderName.ContentType.getValue(),"application/json");
            request.setHeader(HeaderName.ServiceKey.getValue(),PreferenceStore.getServiceKey(appContext));
            request.setHeader(HeaderName.APIVersion.getValue(),apiVersion);
            request.setHeader(HeaderName.UserAgent.getValue(),buildUserAgent());
            request.post(new HttpRequester.StringCallback() {
                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    if(statusCode>=400){
                        if(callback!=null){
                            String message = parseErrorMessage(responseBody);
                            RFResult result = new RFResult(false,statusCode,message);
                            callback.onFailure(result);
                        }
                    } else {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            // getString throws when id_token is absent; the catch below then
                            // reports IdTokenError with the HTTP status.
                            idToken = json.getString("id_token");

                            if(callback!=null) {
                                // An empty token counts as failure. The token is written to
                                // PreferenceStore only inside this callback check.
                                if (idToken != null && idToken.length() > 0) {
                                    // Storing the token here is what lets a following retry send
                                    // it in its Bearer header.
                                    PreferenceStore.setIdToken(appContext, idToken);

                                    RFResult result = new RFResult(true, statusCode, "");
                                    callback.onSuccess(result);
                                } else {
                                    RFResult result = new RFResult(false, statusCode, "IdTokenError");
                                    callback.onFailure(result);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(callback!=null){
                                RFResult result = new RFResult(false, statusCode, "IdTokenError");
                                callback.onFailure(result);
                            }
                        }
                    }
                }
                @Override
                public void onFailure() {
                    super.onFailure();
                    if(callback!=null){
                        RFResult result = new RFResult(false,-1,"IdTokenError");
                        callback.onFailure(result);
                    }
                }
            });

        } else {
            if(callback!=null){
                RFResult result = new RFResult(false,-1,"DeviceIdError");
                callback.onFailure(result);
            }
        }
    }

    /**
     * EventLogリクエスト
     * @param notificationId 通知ID
     * @param eventId イベントID
     * @param eventTime イベント発生日時
     * @param callback リスナー
     */
    public void sendEventLog(String notificationId, String eventId, Long eventTime,
                             final RequestCallback callback){

        // eventTime is quoted as a string: 1500 becomes "event_time":"1500", and a null Long
        // becomes "null" inside quotes. The two ids are inserted as given.
        String data = "{\"notification_id\":\"" + notificationId +
                "\",\"event_id\":\"" + eventId +
                "\",\"event_time\":\"" + eventTime + "\"}";

        String deviceId = PreferenceStore.getDeviceId(appContext);

        if(deviceId!=null && deviceId.length()>0) {
            String method = "v1/devices/"+deviceId+"/event-logs";
            HttpRequester request = new HttpRequester();
            request.setUrl(buildUrl(method));
            request.setBody(data);
            request.setHeader(HeaderName.ContentType.getValue(),"application/json");
            request.setHeader(HeaderName.Authorization.getValue(),"Bearer "+PreferenceStore.getIdToken(appContext));
            request.setHeader(HeaderName.ServiceKey.getValue(),PreferenceStore.getServiceKey(appContext));
            request.setHeader(HeaderName.APIVersion.getValue(),apiVersion);
            request.setHeader(HeaderName.UserAgent.getValue(),buildUserAgent());
            request.post(new HttpRequester.StringCallback() {
                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    // There is no retry wrapper for event logs, so a 401 reaches the caller as a
                    // plain onFailure with that status.
                    if(statusCode>=400){
                        if(callback!=null){
                            String message = parseErrorMessage(responseBody);
                            RFResult result = new RFResult(false,statusCode,message);
                            callback.onFailure(result);
                        }
                    } else {
                        // Same status bookkeeping as the segment PUT; the body is not passed on,
                        // so the success message is empty.
                        lastStatusCode = statusCode;
                        if(callback!=null){
                            RFResult result = new RFResult(true,statusCode,"");
                            callback.onSuccess(result);
                        }
                    }
                }
                @Override
                public void onFailure() {
                    if(callback!=null){
                        RFResult result = new RFResult(false,-1,"EventLogSendError");
                        callback.onFailure(result);
                    }
                }
            });
        } else {
            if(callback!=null){
                RFResult result = new RFResult(false,-1,"DeviceIdError");
                callback.onFailure(result);
            }
        }
    }

    /**
     * Builds the oneshot-posting body and POSTs it; sendEvents wraps this to retry once after a
     * 401.
     */
    final void postEvents(String[] events, String clientCode, Map variables, Integer maxDelivery, final EventsCallback callback){
        String postData = null;
        boolean successCode = true;

        if(events == null) {
            callback.onFailure(new RFResult(false, -1, "Event name not specified."));
        }else{

            try {
                JSONArray eventsJson = new JSONArray();
                // Event names keep their array order in the JSON events array.
                for(String ev: events){
                    eventsJson.put(ev);
                }

                // Variables
                JSONArray variablesJson = null;
                // Each entry becomes its own object: {flag:true} gives
                // [{"key":"flag","value":true}].
                if(variables!=null){
                    variablesJson = new JSONArray();
                    Iterator<String> iterator = variables.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("key",key);
                        itemJson.put("value",variables.get(key));
                        variablesJson.put(itemJson);
                    }
                }

                // Max Delivery
                JSONObject maxDeliveryJson = null;
                // The value is sent with unit m under standby_time, so 30 gives
                // {"value":30,"unit":"m"}.
                if(maxDelivery!=null){
                    maxDeliveryJson = new JSONObject();
                    maxDeliveryJson.put("value", maxDelivery);
                    maxDeliveryJson.put("unit","m");
                }

                JSONObject postJson = new JSONObject();

                // events is always present; variables and standby_time appear only when their
                // arguments are non-null.
                postJson.put("events",eventsJson);
                if(variablesJson!=null){
                    postJson.put("variables",variablesJson);
                }
                if(maxDeliveryJson!=null){
                    postJson.put("standby_time",maxDeliveryJson);
                }

                postData = postJson.toString();
            }catch(JSONException ex){
                ex.printStackTrace();
                successCode = false;
            }

            if(!successCode && callback!=null){
                callback.onFailure(new RFResult(false,-1,"Creating send data failed."));
            }

            // HTTPリクエストをセット
            String deviceId = PreferenceStore.getDeviceId(appContext);

            // The device id is checked after the body is built, and a missing id reports "Device
            // not registered." rather than the DeviceIdError used by the segment and token calls.
            if(deviceId==null || deviceId.length()==0){
                if(callback!=null){
                    callback.onFailure(new RFResult(false,-1,"Device not registered."));
                }
            } else {

                // POST
                HttpRequester request = new HttpRequester();
                request.setUrl(buildUrl("v1/devices/" + deviceId + "/oneshot-posting"));
                request.setBody(postData);
                request.setHeader(HeaderName.ContentType.getValue(),"application/json");
                request.setHeader(HeaderName.Authorization.getValue(),"Bearer "+PreferenceStore.getIdToken(appContext));
                request.setHeader(HeaderName.ServiceKey.getValue(),PreferenceStore.getServiceKey(appContext));
                request.setHeader(HeaderName.APIVersion.getValue(),apiVersion);
                request.setHeader(HeaderName.UserAgent.getValue(),buildUserAgent());
                request.post(new HttpRequester.StringCallback() {
                    @Override
                    public void onSuccess(int statusCode, String responseBody) {

                        if(statusCode>=400){
                            if(callback!=null){
                                String message = parseErrorMessage(responseBody);
                                RFResult result = new RFResult(false,statusCode,message);
                                callback.onFailure(result);
                            }
                        } else {
                            // Collects one map per element of the ids array in the response.
                            ArrayList<Map<String,String>> postingInfoList = new ArrayList<Map<String,String>>();

                            try{
                                JSONObject resObject = new JSONObject(responseBody);
                                JSONArray idArray = resObject.getJSONArray("ids");
                                // If parsing fails partway, entries already added are kept and the
                                // call still reports success. For example, a bad third element
                                // leaves two maps.
                                for (int i = 0; i < idArray.length(); i++) {
                                    JSONObject idObject = idArray.getJSONObject(i);
                                    Map<String,String> idMap = new HashMap();
                                    idMap.put("oneshot_posting_id",idObject.getString("oneshot_posting_id"));
                                    idMap.put("posting_detail_id",idObject.getString("posting_detail_id"));
                                    postingInfoList.add(idMap);
                                }
                            }catch(JSONException e){
                                // 出来るだけresultはtrue(送信が成功したか)で返す
                            }

                            if(callback!=null){
                                RFResult result = new RFResult(true,statusCode,responseBody);

                                // The list is copied into an array because EventsCallback takes
                                // Map[]; an empty list gives a zero-length array, not null.
                                Map<String,String>[] oneshotPostingInfo = new HashMap[postingInfoList.size()];

                                for(int i=0;i<postingInfoList.size();i++){
                                    oneshotPostingInfo[i] = postingInfoList.get(i);
                                }
                                callback.onSuccess(result, oneshotPostingInfo);
                            }
                        }
                    }
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        if(callback!=null){
                            RFResult result = new RFResult(false,-1,"Send posting failed.");
                            callback.onFailure(result);
                        }
                    }
                });

            }
        }
    }

    /**
     * デバイスの更新
     * @param listener リスナー
     */
    public void updateDevice(final ResultListener listener){

        // A 401 leads to one token refresh and one retry of the update. Other first-attempt
        // failures reach the listener through onSuccess; a failed refresh or retry uses onFailure.
        updateDeviceRequest(new RequestCallback() {
            @Override
            public void onSuccess(RFResult result) {

                // Auth time is recorded only on success; every exit of this flow clears
                // authInProgress.
                recordAuthTime();
                resetAuthFlag();

                if(listener!=null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFailure(RFResult result) {
                // Only a real 401 triggers the token refresh; the -1 from a transport failure or a
                // missing device id goes straight to the listener.
                if(HttpURLConnection.HTTP_UNAUTHORIZED==result.getErrorCode()){
                    requestIdToken(new RequestCallback() {
                        @Override
                        public void onSuccess(RFResult result) {

                            // The second attempt sends the token requestIdToken just stored; a 401
                            // here is not retried again.
                            updateDeviceRequest(new RequestCallback() {

                                @Override
                                public void onSuccess(RFResult result) {

                                    recordAuthTime();
                                    resetAuthFlag();
                                    if(listener!=null){
                                        listener.onSuccess(result);
                                    }
                                }

                                @Override
                                public void onFailure(RFResult result) {
                                    resetAuthFlag();
                                    if(listener!=null){
                                        listener.onFailure(result);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(RFResult result) {
                            resetAuthFlag();
                            if(listener!=null){
                                listener.onFailure(result);
                            }
                        }
                    });
                }else {
                    resetAuthFlag();
                    if(listener!=null){
                        listener.onSuccess(result);
                    }
                }
            }
        });
    }

    /**
     * 送信されていないセグメントをリクエスト
     * @param listener リスナー
     */
    public void sendPendingSegments(final ResultListener listener){

        // Holds only keys whose value changed since the last successful send, already converted to
        // strings; null when nothing changed.
        final Map pendingSegments = getPendingSegments();

        // Having nothing to send is reported as success with code 200, so the result alone does
        // not show whether a request was made.
        if(pendingSegments == null || pendingSegments.isEmpty() ){
            RFResult result = new RFResult(true,200,"");
            if(listener!=null) {
                listener.onSuccess(result);
            }
        } else {

            postSegments(pendingSegments, new RequestCallback() {
                @Override
                public void onSuccess(RFResult result) {
                    // On success, the sync time is set, the local store is cleared, and the sent
                    // values are merged into PreferenceStore, which getPendingSegments compares
                    // against next time.
                    recordSyncTime();
                    resetSyncFlag();

                    // The whole local store is cleared, including keys that were filtered out as
                    // unchanged or dropped by stringifyValues.
                    new ApiDataManager(appContext).clearSegments();
                    if(result.isResult()){
                        saveVariables(pendingSegments, appContext);
                    }

                    if(listener!=null) {
                        listener.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(RFResult result) {
                    // A 401 refreshes the token once and resends the same map; a second failure is
                    // not retried.
                    if(HttpURLConnection.HTTP_UNAUTHORIZED==result.getErrorCode()){
                        requestIdToken(new RequestCallback() {
                            @Override
                            public void onSuccess(RFResult result) {

                                postSegments(pendingSegments, new RequestCallback() {

                                    @Override
                                    public void onSuccess(RFResult result) {

                                        recordSyncTime();
                                        resetSyncFlag();

                                        new ApiDataManager(appContext).clearSegments();
                                        if(result.isResult()){
                                            saveVariables(pendingSegments, appContext);
                                        }

                                        if(listener!=null) {
                                            listener.onSuccess(result);
                                        }
                                    }

                                    @Override
                                    public void onFailure(RFResult result) {
                                        // Failures also reach the listener's onSuccess with a
                                        // false result. The local store is left as it was, so the
                                        // next call sends the same pending values.
                                        resetSyncFlag();
                                        if(listener!=null){
                                            listener.onSuccess(result);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(RFResult result) {
                                resetSyncFlag();
                                if(listener!=null){
                                    listener.onSuccess(result);
                                }
                            }
                        });
                    }else {
                        resetSyncFlag();
                        if(listener!=null){
                            listener.onSuccess(result);
                        }
                    }
                }
            });

        }
    }

    /**
     * デバイス登録
     * @param listener リスナー
     */
    public void registerDevice(final ResultListener listener){
        // The two requests run in sequence: the token call reads the device id that
        // registerDeviceRequest stores just before calling onSuccess.
        registerDeviceRequest(new RequestCallback() {
            @Override
            public void onSuccess(RFResult result) {
                requestIdToken(new RequestCallback() {
                    @Override
                    public void onSuccess(RFResult result) {

                        // Register time is recorded only when both steps succeed. Every outcome
                        // goes to listener.onSuccess, so only the RFResult flag shows a failure.
                        recordRegisterTime();
                        resetRegisterFlag();

                        if(listener!=null){
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(RFResult result) {

                        resetRegisterFlag();

                        if(listener!=null){
                            listener.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(RFResult result) {
                resetRegisterFlag();
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    /**
     * ワンショットポスティングリクエスト
     * @param events ワンショットポスティングに紐づいているイベント名(複数指定可能)
     * @param clientCode セグメント配信キューに複数のワンショットポスティングを保持する場合のキュー識別子
     * @param variables ワンショットポスティングに紐づいているフラッグ変数
     * @param maxDelivery ワンショットポスティングを保持する時間
     * @param listener リスナー
     */
    public void sendEvents(final String[] events, final String clientCode, final Map variables, final Integer maxDelivery, final EventsCallback listener){

        // Retries once after a token refresh on 401; unlike the segment and register flows,
        // failures here go to listener.onFailure.
        postEvents(events, clientCode, variables, maxDelivery, new EventsCallback() {
            @Override
            public void onSuccess(RFResult result, Map[] oneshotPostingInfo) {
                if(listener!=null){
                    listener.onSuccess(result, oneshotPostingInfo);
                }
            }
            @Override
            public void onFailure(RFResult result) {
                // The error code holds the HTTP status for server errors and -1 otherwise, so only
                // a real 401 starts the refresh.
                if(HttpURLConnection.HTTP_UNAUTHORIZED == result.getErrorCode()){
                    requestIdToken(new RequestCallback() {
                        @Override
                        public void onSuccess(RFResult result) {

                            // The original arguments are sent again unchanged; a 401 on this
                            // second call goes straight to the listener.
                            postEvents(events, clientCode, variables, maxDelivery, new EventsCallback() {
                                @Override
                                public void onSuccess(RFResult result, Map[] oneshotPostingInfo) {
                                    if(listener!=null){
                                        listener.onSuccess(result, oneshotPostingInfo);
                                    }
                                }

                                @Override
                                public void onFailure(RFResult result) {
                                    if(listener!=null){
                                        listener.onFailure(result);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(RFResult result) {
                            if(listener!=null){
                                listener.onFailure(result);
                            }
                        }
                    });
                } else {

                    if(listener!=null){
                        listener.onFailure(result);
                    }
                }
            }
        });
    }

    /**
     * ワンショットポスティング削除リクエスト
     * @param oneshotPostingId ワンショットポスティングのID
     * @param listener リスナー
     */
    public void removeOneshotPosting( final String oneshotPostingId, final ResultListener listener){
        // Delete Request
        deleteOneshotPosting(oneshotPostingId, new ResultListener() {
            @Override
            public void onSuccess(RFResult result) {
                if(listener!=null){
                    listener.onSuccess(result);
                }
            }
            @Override
            public void onFailure(RFResult result) {
                // Same single refresh and retry as sendEvents; both outcomes of the retry pass
                // through unchanged.
                if(HttpURLConnection.HTTP_UNAUTHORIZED == result.getErrorCode()){
                    // IDトークンリクエスト
                    requestIdToken(new RequestCallback() {
                        @Override
                        public void onSuccess(RFResult result) {
                            // IDトークン取得成功時
                            deleteOneshotPosting(oneshotPostingId, new ResultListener() {
                                @Override
                                public void onSuccess(RFResult result) {
                                    if(listener!=null){
                                        listener.onSuccess(result);
                                    }
                                }
                                @Override
                                public void onFailure(RFResult result) {
                                    if(listener!=null){
                                        listener.onFailure(result);
                                    }
                                }
                            });
                        }
                        @Override
                        public void onFailure(RFResult result) {
                            // IDトークンリクエスト失敗時（リトライは行わない）
                            if(listener!=null){
                                listener.onFailure(result);
                            }
                        }
                    });
                } else {
                    // Delete Requestで 401 Unauthorized以外エラーの場合
                    if(listener!=null){
                        listener.onFailure(result);
                    }
                }
            }
        });
    }
    /**
     * デバイス更新リクエスト
     * @param callback リスナー
     */
    private void updateDeviceRequest(final RequestCallback callback){
        // Create Post Data
        String data = "{\"device_token\":\"" + PreferenceStore.getTokenString(appContext) + "\"}";


        // Set Http Request
        String deviceId = PreferenceStore.getDeviceId(appContext);

        // Without a stored device id nothing is sent and DeviceIdError is reported; otherwise the
        // device token stored at call time goes out in a PUT.
        if(deviceId!=null && deviceId.length()>0) {
            HttpRequester request = new HttpRequester();
            request.setUrl(buildUrl("v1/devices/" + deviceId));
            request.setBody(data);
            request.setHeader(HeaderName.ContentType.getValue(),"application/json");
            request.setHeader(HeaderName.Authorization.getValue(),"Bearer "+PreferenceStore.getIdToken(appContext));
            request.setHeader(HeaderName.ServiceKey.getValue(),PreferenceStore.getServiceKey(appContext));
            request.setHeader(HeaderName.APIVersion.getValue(),apiVersion);
            request.setHeader(HeaderName.UserAgent.getValue(),buildUserAgent());
            request.put(new HttpRequester.StringCallback() {
                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    // With a null callback the response is dropped, since both outcomes sit inside
                    // this check.
                    if (callback != null) {
                        if(statusCode>=400){
                            String message = parseErrorMessage(responseBody);
                            RFResult result = new RFResult(false,statusCode,message);
                            callback.onFailure(result);
                        } else {
                            RFResult result = new RFResult(true,statusCode,responseBody);
                            callback.onSuccess(result);
                        }

                    }
                }
                @Override
                public void onFailure() {
                    super.onFailure();
                    if(callback!=null){
                        RFResult result = new RFResult(false,-1,"DeviceRegistrationError");
                        callback.onFailure(result);
                    }
                }
            });
        } else {
            if(callback!=null){
                RFResult result = new RFResult(false,-1,"DeviceIdError");
                callback.onFailure(result);
            }
        }
    }

    /**
     * ワンショットポスティング削除リクエスト
     * @param oneshotPostingId ワンショットポスティングのID
     * @param listener リスナー
     */
    private void deleteOneshotPosting( final String oneshotPostingId, final ResultListener listener){
        // HTTPリクエストをセット
        String deviceId = PreferenceStore.getDeviceId(appContext);

        // Takes a ResultListener rather than a RequestCallback, so removeOneshotPosting can pass
        // its wrapper straight in.
        if(deviceId==null || deviceId.length()==0){
            if(listener!=null){
                listener.onFailure(new RFResult(false,-1,"Device not registered."));
            }
        } else {

            // DELETE
            HttpRequester request = new HttpRequester();
            // The posting id is appended to the path as given; the DELETE sends no body.
            request.setUrl(buildUrl("v1/devices/" + deviceId + "/oneshot-posting/" + oneshotPostingId));
            request.setHeader(HeaderName.ContentType.getValue(),"application/json");
            request.setHeader(HeaderName.Authorization.getValue(),"Bearer "+PreferenceStore.getIdToken(appContext));
            request.setHeader(HeaderName.ServiceKey.getValue(),PreferenceStore.getServiceKey(appContext));
            request.setHeader(HeaderName.APIVersion.getValue(),apiVersion);
            request.setHeader(HeaderName.UserAgent.getValue(),buildUserAgent());
            request.delete(new HttpRequester.StringCallback() {
                @Override
                public void onSuccess(int statusCode, String responseBody) {

                    if (statusCode >= 400) {
                        if (listener != null) {
                            String message = parseErrorMessage(responseBody);
                            RFResult result = new RFResult(false, statusCode, message);
                            listener.onFailure(result);
                        }
                    } else {
                        if (listener != null) {
                            RFResult result = new RFResult(true, statusCode, responseBody);
                            listener.onSuccess(result);
                        }

                    }
                }
                @Override
                public void onFailure() {
                    super.onFailure();
                    if(listener!=null){
                        RFResult result = new RFResult(false,-1,"Send posting failed.");
                        listener.onFailure(result);
                    }
                }
            });
        }
    }

    /**
     * 送信済みのセグメントを保存
     * @param segments セグメント
     * @param context コンテキスト
     */
    private static void saveVariables(Map segments, Context context){
        // Merges into the persisted map of sent values, so each key sent now overwrites its
        // earlier value, and keys not in this send are kept.
        Map segMap = PreferenceStore.getSegments(context);
        segMap.putAll(segments);
        PreferenceStore.setSegments(context, segMap);
    }

    // # Utilities
    /**
     * オブジェクトを文字列に変換する
     * @param originalMap 変換するオブジェクト
     * @return 文字列に変換されたオブジェクト
     */
    public Map stringifyValues( Map originalMap){
        // Only String, Integer, Boolean and Date values are kept. Any other type, including Long,
        // or a null value, is left out of the result and so never sent.
        Map resultMap = new HashMap();
        Iterator<String> iterator = originalMap.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            Object value = originalMap.get(key);
            if (value instanceof String) {
                resultMap.put(key, (String) value);
            } else if (value instanceof Integer) {
                resultMap.put(key, ((Integer) value).toString());
            } else if (value instanceof Boolean) {
                String strBoolean = ((Boolean) value).booleanValue() ? "true" : "false";
                resultMap.put(key, strBoolean);
            } else if (value instanceof Date) {
                // Dates become whole seconds: a getTime of 12345 ms gives "12".
                String strDate = Long.toString(((Date) value).getTime() / 1000L );
                resultMap.put(key, strDate);
            }

        }
        // Keys are unchanged and the input map is not modified; only the values are converted,
        // into a new map.
        return resultMap;
    }

    /**
     * APIリクエストのURLを生成する
     * @param path APIメソッドのパス
     * @return APIリクエストのURL
     */
    private String buildUrl(String path){

        // The domain is chosen in order: the default SharedPreferences key, then the domain held
        // in PreferenceStore, then PreferenceStore.defaultApiDomain.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);

        String url = "";

        String currentAppApiDomain = sharedPref.getString(apiDomainPathKey,"");
        String historyApiDomain = PreferenceStore.getApiDomainPath(appContext);

        if(!currentAppApiDomain.equals("") & true){
            // The two stored domains get an https scheme added in front; the fallback default is
            // used as it is.
            url = "https://" + currentAppApiDomain;
        }else{
            if(!historyApiDomain.equals("") & true){
                url = "https://" + historyApiDomain;
            } else {
                url = PreferenceStore.defaultApiDomain;
            }
        }

        return url+"/"+path;
    }

    /**
     * JSON形式のエラーメッセージをパースする
     * @param response JSON形式のエラーメッセージ
     * @return エラーメッセージ
     */
    private String parseErrorMessage(String response){
        // Returns an empty string when the body is not JSON or has no message field, so failure
        // results may carry an empty message.
        String resultJson = "";
        try {
            JSONObject results = new JSONObject(response);
            resultJson = results.getString("message");
        } catch (JSONException ignored){
        }
        return resultJson;
    }

    /**
     * 最後のリクエストの送信状態を確認
     * @return ステータスコードが200の場合true
     */
    private boolean isLastStatusOk(){
        boolean result = false;
        // Only exactly 200 counts, while lastStatusCode is set for any status below 400. It starts
        // at 0, so this is false before any request.
        if(lastStatusCode == HttpURLConnection.HTTP_OK){
            result = true;
        }
        return result;
    }

    /**
     * 未送信のセグメントを取得
     * @return セグメント
     */
    private Map getPendingSegments(){

        // Stays null unless at least one changed value remains.
        Map resultSegments = null;
        Map segMap = new ApiDataManager(appContext).getSegments();
        if(segMap != null && !segMap.isEmpty() ) {
            // stringifyValues returns a new map, so removing keys below leaves the local store as
            // it was; from here on the values are Strings.
            segMap = stringifyValues(segMap);

            resultSegments = segMap;

            Map preResultsMap = PreferenceStore.getSegments(appContext);
            if(preResultsMap != null && !preResultsMap.isEmpty()) {
                // Loops over the previously sent map, not the one being changed, so removals from
                // resultSegments do not disturb the iteration.
                Iterator<String> iteratorSegments = preResultsMap.keySet().iterator();
                while (iteratorSegments.hasNext()) {
                    String key = iteratorSegments.next();
                    String value = (String) segMap.get(key);
                    String preValue = (String) preResultsMap.get(key);

                    // Keys whose value equals the last sent one are dropped: local {a:"1", b:"2"}
                    // against sent {a:"1", b:"3"} leaves {b:"2"}, and a key never sent stays.
                    if (value!=null && value.equals(preValue)) {
                        resultSegments.remove(key);
                    }
                }
            }

            // If every value was unchanged, the result becomes null, which sendPendingSegments
            // treats as nothing to send.
            if (resultSegments != null && !resultSegments.isEmpty()) {

            } else {
                resultSegments = null;
            }
        }
        return resultSegments;
    }

    /**
     * デバイス情報を含むUser-Agentを構築
     * @return User-Agent
     */
    private String buildUserAgent(){
        // For release "12" and model "X", this gives "LansaTra/1.6.11 (Android 12; X; Java)".
        return "LansaTra/1.6.11 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL +"; Java)";
    }

}
