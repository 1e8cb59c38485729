/*
 * Sets up push notification support for an app. It stores the service key, notification color,
 * target activity and API domain path, and registers or updates the device with the push token. It
 * also forwards segment values and message postings through LansaTraApi and reports each RFResult
 * to listener callbacks. Notification payloads kept in PreferenceStore or in the history store are
 * opened in TranslucentDialogActivity; the pending one opens only when its content type, judged
 * from which URL keys are filled, is among the configured launch modes. A shared
 * RFLifecycleObserver shows that pending payload when the app comes to the foreground. When the
 * app goes to the background, the observer registers the device if needed, flushes pending
 * segments and events, and records a notification open event.
 */
package jp.co.sydatra.lansatra;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.notification.NotificationEventManager;
import app.notification.history.NotificationContentLoader;
import app.notification.history.NotificationHistoryStore;

import lansatra.api.LansaTraApi;
import lansatra.storage.AssetConfig;
import lansatra.storage.NotificationCache;
import lansatra.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sydatra.lansatra.action.RFActionListener;
import jp.co.sydatra.lansatra.action.RFActionParser;
import jp.co.sydatra.lansatra.history.RFContent;
import jp.co.sydatra.lansatra.util.RFLifecycleObserver;
import jp.co.sydatra.lansatra.util.RFResult;
import jp.co.sydatra.lansatra.view.TranslucentDialogActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LansaTra {
    public static final int CONTENT_TYPE_NO_IMAGE = 0;
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_GIF = 2;
    public static final int CONTENT_TYPE_MOVIE = 3;
    /**
     * These type names are matched by exact string equality against the stored launch modes in
     * shouldShowInApp, so setLaunchMode callers must pass these same strings.
     */
    public static final String TypeText = "text";
    public static final String TypeImage = "image";
    public static final String TypeGif = "gif";
    public static final String TypeMovie = "movie";
    public static final String RF_API_DOMAIN_PATH = "api_domain_path";

    /**
     * Static, so every instance and every static method share one context, and each constructor
     * call overwrites it; setEnableNotificationID reads it, so a constructor must have run before
     * that method is used.
     */
    private static Context appContext;
    /**
     * One observer for the whole process; registerLifecycleObserver initializes it with the
     * foreground and background callbacks and adds it to ProcessLifecycleOwner.
     */
    private static final RFLifecycleObserver lifecycleObserver = new RFLifecycleObserver();
    /**
     * Code and message of the success result that startSetting reports when there is nothing to
     * register or update.
     */
    private final int resultCodeSuccess = 100;
    private final String successMessage = "Success";

    private String serviceKey;
    private String pushToken;
    private String notificationColor;
    private Class targetActivity;
    /**
     * Launch modes used when none are stored, so by default only gif and movie payloads open the
     * dialog automatically.
     */
    private static String[] defaultContentTypes = new String[] {TypeGif, TypeMovie};

    /**
     * Only stores the context; the key, token, color and target activity stay null and no
     * lifecycle observer is registered.
     */
    public LansaTra(Context context) {
        appContext = context;
    }

    public LansaTra(final Context context, String pushToken, String key, String color, Class activity) {
        notificationColor = color;
        this.pushToken = pushToken;
        serviceKey = key;
        appContext = context;
        targetActivity = activity;
        try {
            // Lifecycle observers must be added on the main thread, so the registration is posted
            // to the main looper; this lets the constructor be called from any thread, and the
            // registration runs after it returns.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    registerLifecycleObserver(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void startSetting(final LansaTraListener listener) {
        // When initializeDefaults returns false nothing is saved or sent and the listener is never
        // called.
        if (PreferenceStore.initializeDefaults(appContext)) {
            // Each save writes only when the stored value is missing or different; saveDeviceId
            // here stores the notification color, not a device id.
            saveServiceKey(serviceKey);
            saveDeviceId(notificationColor);
            saveTargetActivity(targetActivity);
            persistPendingPayload();

            String deviceId = PreferenceStore.getDeviceId(appContext);

            // Three cases: no stored device id registers the device, but only when a token was
            // given; a stored id with a different non-null token updates the device; anything else
            // does nothing, so this overload may never call its listener.
            if (deviceId == null || deviceId.length() <= 0) {
                if (pushToken != null && pushToken.length() > 0) {
                    PreferenceStore.setTokenString(appContext, pushToken);
                    new LansaTraApi(appContext).registerDevice(new LansaTraApi.ResultListener() {
                        @Override
                        public void onSuccess(RFResult rfResult) {
                            if (listener != null) {
                                listener.onCompleted(rfResult.isResult());
                            }
                        }
                    });
                }
            } else if (pushToken != null && !pushToken.equals(PreferenceStore.getTokenString(appContext))) {
                PreferenceStore.setTokenString(appContext, pushToken);
                new LansaTraApi(appContext).updateDevice(new LansaTraApi.ResultListener() {
                    @Override
                    public void onSuccess(RFResult rfResult) {
                        if (listener != null) {
                            listener.onCompleted(rfResult.isResult());
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows the same flow as the deprecated overload but passes the whole RFResult, and when
     * nothing needs sending it still reports a success result so the caller gets a callback.
     */
    public void startSetting(final LansaTraResultListener listener) {
        if (PreferenceStore.initializeDefaults(appContext)) {
            saveServiceKey(serviceKey);
            saveDeviceId(notificationColor);
            saveTargetActivity(targetActivity);
            persistPendingPayload();

            String deviceId = PreferenceStore.getDeviceId(appContext);

            // With no stored device id and no token, neither branch nor the final success report
            // runs, so the listener is not called in that case.
            if (deviceId == null || deviceId.length() <= 0) {
                if (pushToken != null && pushToken.length() > 0) {
                    PreferenceStore.setTokenString(appContext, pushToken);
                    new LansaTraApi(appContext).registerDevice(new LansaTraApi.ResultListener() {
                        @Override
                        public void onSuccess(RFResult rfResult) {
                            if (listener != null) {
                                listener.onCompleted(rfResult);
                            }
                        }
                    });
                }
            } else if (pushToken != null && !pushToken.equals(PreferenceStore.getTokenString(appContext))) {
                PreferenceStore.setTokenString(appContext, pushToken);
                new LansaTraApi(appContext).updateDevice(new LansaTraApi.ResultListener() {
                    @Override
                    public void onSuccess(RFResult rfResult) {
                        if (listener != null) {
                            listener.onCompleted(rfResult);
                        }
                    }
                });
            } else if (listener != null) {
                // Reached when a device id is stored and the token is null or equals the stored
                // one; the result is built from resultCodeSuccess (100) and "Success".
                listener.onCompleted(new RFResult(true, resultCodeSuccess, successMessage));
            }
        }
    }

    /**
     * アセットに定義されたAPIドメインパスを保存する。
     */
    private void persistPendingPayload() {
        // The path is stored only when it is longer than one character, so an empty or
        // one-character asset value leaves any stored path unchanged.
        String apiDomainPath = AssetConfig.getApiDomainPath(appContext);
        if (!apiDomainPath.equals("") && apiDomainPath.length() > 1)
            PreferenceStore.setApiDomainPath(appContext, apiDomainPath);
    }

    private boolean isRefreshDue() {
        long nowTime = System.currentTimeMillis();
        // 24*60*60*1000 is 86,400,000 ms, one day, which still fits in an int. Example: a time
        // stored at T gives false until T plus 86,400,000 ms has passed, then true.
        return nowTime > PreferenceStore.getEnableNotificationTime(appContext) + 24*60*60*1000;
    }

    private void saveServiceKey(String key) {
        String storedKey = PreferenceStore.getServiceKey(appContext);
        if (storedKey == null || storedKey.equals("") || !storedKey.equals(key)) {
            PreferenceStore.setServiceKey(appContext, key);
        }
    }

    /**
     * Sends string, integer, boolean and date values in one mergeSegments request; unlike the
     * single-type overloads below, null or empty maps are not rejected here, and the listener is
     * called only from onSuccess.
     */
    public static void registerSegments(final Map<String,String> param, Map<String,Integer> tags, Map<String,Boolean> variables, Map<String,Date> properties, final Context context, final LansaTraResultListener listener) {
        new LansaTraApi(context).mergeSegments(param, tags, variables, properties, new LansaTraApi.ResultListener() {
            @Override
            public void onSuccess(RFResult rfResult) {
                Map<String, Object> allParams = new HashMap<>();
                if (param != null) {
                    allParams.putAll(param);
                }
                if (tags != null) {
                    allParams.putAll(tags);
                }
                if (variables != null) {
                    allParams.putAll(variables);
                }
                if (properties != null) {
                    allParams.putAll(properties);
                }

                if (listener != null) listener.onCompleted(rfResult);
            }
        });
    }

    /**
     * No empty check here: the map goes straight to addSegments and the listener gets only the
     * boolean from the RFResult.
     */
    @Deprecated
    public static void registerSegments(final Map<String,String> param, final Context context, final LansaTraListener listener) {
        new LansaTraApi(context).addSegments(param, new LansaTraApi.ResultListener() {
            @Override
            public void onSuccess(RFResult rfResult) {
                if (listener != null) listener.onCompleted(rfResult.isResult());
            }
        });
    }

    public static void registerSegments(final Map<String,String> param, final Context context, final LansaTraResultListener listener) {
        // A null or empty map is rejected at once with result false, code -1 and
        // "NoSegmentsSpecifiedError", and no request is made; the boolean, integer and date
        // variants below use the same check.
        if (param == null || param.size() == 0) {
            RFResult rfResult = new RFResult(false, -1, "NoSegmentsSpecifiedError");
            if (listener != null) listener.onCompleted(rfResult);
        } else {
            new LansaTraApi(context).addSegments(param, new LansaTraApi.ResultListener() {
                @Override
                public void onSuccess(RFResult rfResult) {
                    if (listener != null) listener.onCompleted(rfResult);
                }
            });
        }
    }

    public static void registerBooleanSegments(final Map<String,Boolean> param, final Context context, final LansaTraResultListener listener) {
        if (param == null || param.size() == 0) {
            RFResult rfResult = new RFResult(false, -1, "NoSegmentsSpecifiedError");
            if (listener != null) listener.onCompleted(rfResult);
        } else {
            // Boolean values are sent through addVariables.
            new LansaTraApi(context).addVariables(param, new LansaTraApi.ResultListener() {
                @Override
                public void onSuccess(RFResult rfResult) {
                    if (listener != null) listener.onCompleted(rfResult);
                }
            });
        }
    }

    public static void registerIntegerSegments(final Map<String,Integer> param, final Context context, final LansaTraResultListener listener) {
        if (param == null || param.size() == 0) {
            RFResult rfResult = new RFResult(false, -1, "NoSegmentsSpecifiedError");
            if (listener != null) listener.onCompleted(rfResult);
        } else {
            // Integer values are sent through addTags.
            new LansaTraApi(context).addTags(param, new LansaTraApi.ResultListener() {
                @Override
                public void onSuccess(RFResult rfResult) {
                    if (listener != null) listener.onCompleted(rfResult);
                }
            });
        }
    }

    public static void registerDateSegments( final Map<String,Date> param, final Context context, final LansaTraResultListener listener) {
        if (param == null || param.size() == 0) {
            RFResult rfResult = new RFResult(false, -1, "NoSegmentsSpecifiedError");
            if (listener != null) listener.onCompleted(rfResult);
        } else {
            // Date values are sent through addProperties.
            new LansaTraApi(context).addProperties(param, new LansaTraApi.ResultListener() {
                @Override
                public void onSuccess(RFResult rfResult) {
                    if (listener != null) listener.onCompleted(rfResult);
                    if (param != null) param.size();
                }
            });
        }
    }

    /**
     * Success and failure both reach the listener with a null id array, so the caller must read
     * the RFResult to tell them apart.
     */
    public static void cancelPosting(final String oneshotPostingId, final Context context, final LansaTraPostingResultListener listener) {
        new LansaTraApi(context).removeOneshotPosting(oneshotPostingId, new LansaTraApi.ResultListener() {
            @Override
            public void onSuccess(RFResult rfResult) {
                if (listener != null) listener.onCompleted(rfResult, null);
            }

            @Override
            public void onFailure(RFResult rfResult) {
                if (listener != null) listener.onCompleted(rfResult, null);
            }
        });
    }

    /**
     * On success the listener gets the oneshot_posting_id of each result map, in order; a null
     * results array gives an empty array, and on failure the array is null. Example: two maps with
     * ids "a" and "b" give {"a","b"}, while a map without the key adds a null entry.
     */
    public static void postMessage(final String[] eventId, final Map<String,String> param, final Integer standbyTime, final Context context, final LansaTraPostingResultListener listener) {
        new LansaTraApi(context).sendEvents(eventId, null, param, standbyTime, new LansaTraApi.EventsCallback() {
            @Override
            public void onSuccess(RFResult rfResult, Map[] results) {
                List<String> ids = new ArrayList<>();
                if (results != null) {
                    for (Map result : results) {
                        ids.add((String) result.get("oneshot_posting_id"));
                    }
                }
                if (listener != null) listener.onCompleted(rfResult, ids.toArray(new String[ids.size()]));
            }

            @Override
            public void onFailure(RFResult rfResult) {
                if (listener != null) listener.onCompleted(rfResult, null);
            }
        });
    }

    /**
     * Reads the string segments kept in PreferenceStore; no request is made.
     */
    public static Map<String, String> getSegments(Context context) {
        return PreferenceStore.getSegments(context);
    }

    /**
     * Requests POST_NOTIFICATIONS only when the app targets API 33 or higher and the device also
     * runs API 33 (TIRAMISU) or higher. On other API 33+ devices it only makes sure the
     * "lansaTraChannel" channel exists, and below API 33 it does nothing.
     */
    public static void checkNotificationPermission(Activity activity) {
        // ターゲットAPIレベル
        int API_LEBEL_33 = 33;
        PackageManager pm = activity.getPackageManager();
        String pkgName = activity.getPackageName();

        // ターゲットSDKVersion
        int targetSdkVersion;

        try {
            // アプリケーション情報をPackageManagerから取得
            targetSdkVersion = pm.getApplicationInfo(pkgName, 0).targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the target is treated as 0, which sends the call into
            // the channel branch instead of the permission request.
            targetSdkVersion = 0;
            e.printStackTrace();
        }

        if (targetSdkVersion >= API_LEBEL_33 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The dialog is requested only while the permission is denied and no rationale is due;
            // when shouldShowRequestPermissionRationale returns true nothing is requested, and
            // request code 1 comes back to the activity's onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                // 許可要求ダイアログを表示する
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        } else {

            // 通知チャネルを新規作成しシステムへ登録
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // NotificationChannel needs API 26, which the TIRAMISU check above already covers.
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = notificationManager.getNotificationChannel("lansaTraChannel");

                // The channel is created only once. An existing "lansaTraChannel" is kept as it
                // is, because Android does not let an app change a created channel's importance.
                if (channel == null) {
                    channel = new NotificationChannel("lansaTraChannel", "お知らせ", importance);
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }


    /**
     * Refreshes the push token, if the provided one is not empty and differs from the currently stored one.
     */
    @Deprecated
    public void tokenRefresh(String providedToken, final LansaTraListener listener) {
        refreshToken(providedToken, listener);
    }

    /**
     * Dispatches to the private refreshToken overload that matches the listener type.
     */
    public void tokenRefresh(String providedToken, final LansaTraResultListener listener) {
        refreshToken(providedToken, listener);
    }

    /**
     * Calls registerDevice, not updateDevice, whenever the provided token is non-empty and differs
     * from the stored one or nothing is stored; an equal or empty token does nothing and the
     * listener is not called.
     */
    private void refreshToken(String providedToken, final LansaTraListener listener) {
        String storedToken = PreferenceStore.getTokenString(appContext);
        if (storedToken == null || storedToken.equals("") || !storedToken.equals(providedToken)) {
            if (!providedToken.equals("")) {
                pushToken = providedToken;
                PreferenceStore.setTokenString(appContext, pushToken);
                new LansaTraApi(appContext).registerDevice(new LansaTraApi.ResultListener() {
                    @Override
                    public void onSuccess(RFResult rfResult) {
                        if (listener != null) {
                            listener.onCompleted(rfResult.isResult());
                        }
                    }
                });
            }
        }
    }

    /**
     * Same checks as the boolean overload, but the listener receives the full RFResult.
     */
    private void refreshToken(String providedToken, final LansaTraResultListener listener) {
        String storedToken = PreferenceStore.getTokenString(appContext);
        if (storedToken == null || storedToken.equals("") || !storedToken.equals(providedToken)) {
            if (!providedToken.equals("")) {
                pushToken = providedToken;
                PreferenceStore.setTokenString(appContext, pushToken);
                new LansaTraApi(appContext).registerDevice(new LansaTraApi.ResultListener() {
                    @Override
                    public void onSuccess(RFResult rfResult) {
                        if (listener != null) {
                            listener.onCompleted(rfResult);
                        }
                    }
                });
            }
        }
    }

    /**
     * SDKへ通知のカラー設定を保存する。
     */
    private void saveDeviceId(String newDevice) {
        // Stores the notification color passed from startSetting: null is ignored, and a write
        // happens only when the stored value is missing, empty or different.
        String storedDevice = PreferenceStore.getColorCordSetting(appContext);
        if (newDevice != null && (storedDevice == null || storedDevice.equals("") || !storedDevice.equals(newDevice))) {
            PreferenceStore.setColorCordSetting(appContext, newDevice);
        }
    }

    /**
     * SDKへ遷移先のActivityを保存する。
     */
    private void saveTargetActivity(Class newActivity) {
        Class storedActivity = PreferenceStore.getTargetActivity(appContext);
        // Compares class names, so a different Class object for the same activity name does not
        // cause a write.
        if (storedActivity == null || !storedActivity.getName().equals(newActivity.getName())) {
            PreferenceStore.setTargetActivity(appContext, newActivity);
        }
    }

    /**
     * Works out the payload's content type and returns whether it is one of the launch modes. The
     * checks run image, gif, movie, each overriding the last, so movie wins over gif and gif over
     * image. Example: non-empty image_url and gif_url give "gif", which the default modes accept,
     * while image_url alone gives "image", which they reject.
     */
    private static boolean shouldShowInApp(Context context, String payload) {
        String messageType = TypeText;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.has("image_url")) {
                String imageUrl = jsonObject.getString("image_url");
                if (imageUrl != null && imageUrl.length() > 0) {
                    messageType = TypeImage;
                }
            }
            if (jsonObject.has("gif_url")) {
                String gifUrl = jsonObject.getString("gif_url");
                if (gifUrl != null && gifUrl.length() > 0) {
                    messageType = TypeGif;
                }
            }
            if (jsonObject.has("movie_url")) {
                String movieUrl = jsonObject.getString("movie_url");
                if (movieUrl != null && movieUrl.length() > 0) {
                    messageType = TypeMovie;
                }
            }
        } catch (JSONException e) {
            // On invalid JSON the type found so far is kept ("text" if parsing failed at once),
            // and the launch-mode check below still runs.
            e.printStackTrace();
        }
        String[] modeArray = PreferenceStore.getLaunchMode(context);
        if (modeArray == null) {
            modeArray = defaultContentTypes;
        }
        List modes = Arrays.asList(modeArray);
        return modes.contains(messageType);
    }

    private static void showNotificationDialog(Context context, String notificationId, String eventId, String payload) {
        Intent rfIntent = new Intent(context, TranslucentDialogActivity.class);
        // NEW_TASK is needed to start an activity from a non-Activity context; together with
        // CLEAR_TASK it clears any existing task the dialog would join before starting it.
        rfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        rfIntent.putExtra("payload", payload);
        rfIntent.putExtra("notificationId", notificationId != null ? notificationId : "");
        rfIntent.putExtra("eventId", eventId != null ? eventId : "");
        rfIntent.putExtra("internalNotifyId", "");
        // Always set to true, including for the pending payload shown by showPendingNotification.
        rfIntent.putExtra("fromHistory", true);
        String cacheId;
        // Cache key is the event id when it is non-empty, else the notification id. Example:
        // eventId "" with notificationId "n1" caches under "n1", and the payload is cached before
        // the activity is started.
        if (eventId == null || eventId.length() <= 0) {
            cacheId = notificationId;
        } else {
            cacheId = eventId;
        }
        NotificationCache.cacheFromJson(cacheId, payload);
        context.startActivity(rfIntent);
    }

    /**
     * Shows the stored last payload at most once: the flag is cleared only after the dialog is
     * started, so a payload whose type is not a launch mode stays pending and is checked again on
     * each foreground.
     */
    private static void showPendingNotification(Context context) {
        if (PreferenceStore.isShowLastNotification(context)) {
            String payload = PreferenceStore.getNofifData(context);
            String notificationId = null;
            String eventId = null;
            try {
                // Missing keys leave the ids null, and showNotificationDialog then puts "" in the
                // extras.
                JSONObject jsonObject = new JSONObject(payload);

                if (jsonObject.has("notification_id")) {
                    notificationId = jsonObject.getString("notification_id");
                }
                if (jsonObject.has("event_id")) {
                    eventId = jsonObject.getString("event_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (shouldShowInApp(context, payload)) {
                showNotificationDialog(context, notificationId, eventId, payload);
                PreferenceStore.setShowLastNotification(context, false);
            }
        }
    }

    /**
     * History一覧を取得する。
     */
    public static ArrayList<RFContent> getHistory(Context context) {
        return NotificationContentLoader.loadContents(context);
    }

    /**
     * 最新Historyを取得する。
     */
    public static RFContent getLatestNotification(Context context) {
        return NotificationContentLoader.getLatestContent(context);
    }

    /**
     * notification_idを取得する。
     */
    public static String getNotificationId(Map<String, String> payloadData) {
        // Returns null when the payload has no notification_id key.
        return payloadData.get("notification_id");
    }

    /**
     * @deprecated Use [LansaTra getNotificationId:]
     */
    @Deprecated
    public static String getPayloadId(Map<String, String> payloadData) {
        return payloadData.get("notification_id");
    }

    /**
     * 通知バーに標示したNotificationのNotification IDを取得する。
     */
    public String getEnableNotificationID(Context context) {
        // The stored id expires one day after setEnableNotificationID last changed it; an expired
        // id is cleared and null is returned.
        if (isRefreshDue()) {
            PreferenceStore.setEnableNofif(context, null);
            return null;
        } else {
            return PreferenceStore.getEnableNofif(context);
        }
    }

    /**
     * このメソッドば通知バーに標示したNotificationのNotification IDをクリアするため。
     */
    public void resetNotificationID(Context context) {
        PreferenceStore.setEnableNofif(context, null);
    }

    /** 通知バーに標示したNotificationのNotification IDを指定するためのメソッドです。  */
    public static void setEnableNotificationID(String enableNotificationID) {
        // Uses the static appContext. The time is refreshed only when the id changes, so setting
        // the same id again does not extend the one-day window used by getEnableNotificationID.
        String stored = PreferenceStore.getEnableNofif(appContext);
        if (stored == null || !stored.equals(enableNotificationID)) {
            PreferenceStore.setEnableNofif(appContext, enableNotificationID);
            PreferenceStore.setEnableNotificationTime(appContext, System.currentTimeMillis());
        }
    }

    /**
     * Calls registerDevice directly, skipping the token and stored-id checks of startSetting; the
     * listener is called only from onSuccess.
     */
    public static void registerDevice(Context context, final LansaTraResultListener listener) {
        LansaTraApi api = new LansaTraApi(context);
        api.registerDevice(new LansaTraApi.ResultListener() {
            @Override
            public void onSuccess(RFResult rfResult) {
                if (listener != null) {
                    listener.onCompleted(rfResult);
                }
            }
        });
    }

    public static void updateDevice(Context context, final LansaTraResultListener listener) {
        LansaTraApi api = new LansaTraApi(context);
        api.updateDevice(new LansaTraApi.ResultListener() {
            @Override
            public void onSuccess(RFResult rfResult) {
                if (listener != null) {
                    listener.onCompleted(rfResult);
                }
            }
        });
    }

    /**
     * Scans every stored history entry and opens a dialog for each match, so duplicate entries
     * open more than one. Given only a notification id, entries match on it; given both ids, both
     * must match; given only an event id, it alone must match; given neither, nothing opens.
     */
    public static void showHistoryNotification(Context context, String notificationId, String eventId) {
        List<String> list = NotificationHistoryStore.loadHistory(context);

        for (String item : list) {
            String id = null;
            String EvId = null;
            try {
                JSONObject jsonObject = new JSONObject(item);

                // getString throws when notification_id is missing, which also skips reading
                // event_id; such an entry keeps both ids null and can match none of the cases
                // below.
                id = jsonObject.getString("notification_id");
                if (jsonObject.has("event_id")) {
                    EvId = jsonObject.getString("event_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Example: the entry {"notification_id":"n1","event_id":"e1"} searched with ("n1",
            // null) opens with a null event id, so the dialog caches it under "n1", not "e1".
            if (notificationId != null && eventId == null) {
                if (notificationId.equals(id)) {
                    showNotificationDialog(context, id, null, item);
                }
            } else if (notificationId != null && eventId != null) {
                if (notificationId.equals(id) && eventId.equals(EvId)) {
                    showNotificationDialog(context, id, eventId, item);
                }
            } else if (notificationId == null && eventId != null) {
                if (eventId.equals(EvId)) {
                    showNotificationDialog(context, null, eventId, item);
                }
            }
        }
    }

    /**
     * 指定されたnotification-idのDetail画面を開きます。
     */
    public static void showHistoryNotification(Context context, String notificationId) {
        // Opens a dialog for every history entry whose notification_id equals the given id;
        // entries without that key keep a null id and never match.
        List<String> list = NotificationHistoryStore.loadHistory(context);

        for (String item : list) {

            String id = null;
            try {
                JSONObject jsonObject = new JSONObject(item);
                id = jsonObject.getString("notification_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (notificationId.equals(id)) {
                showNotificationDialog(context, id, null, item);
            }
        }
    }

    /**
     * 直近に受信した通知の詳細を表示する。
     */
    public static void showRecentlyNotificationDetail(Context context) {
        // Opens the last stored payload directly, without the launch-mode check or the show-last
        // flag that showPendingNotification applies.
        String payload = PreferenceStore.getNofifData(context);
        String notificationId = null;
        String eventId = null;
        try {
            JSONObject jsonObject = new JSONObject(payload);

            // If event_id is missing, getString throws after notification_id was read, so the
            // notification id is kept and eventId stays null.
            notificationId = jsonObject.getString("notification_id");
            eventId = jsonObject.getString("event_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showNotificationDialog(context, notificationId, eventId, payload);
    }

    /**
     * 詳細ダイアログを表示するコンテンツ種別を設定する。nullの場合はgifとmovieが対象になる。
     */
    public static void setLaunchMode(Context context, String[] mode) {
        if (mode == null) {
            PreferenceStore.setLaunchMode(context, (String[])null);
        } else {
            // The array is copied element by element, so later changes to the caller's array do
            // not reach what is passed to PreferenceStore.
            String[] copiedArray = new String[mode.length];

            for(int i = 0; i < mode.length; ++i) {
                copiedArray[i] = mode[i];
            }

            PreferenceStore.setLaunchMode(context, copiedArray);
        }
    }

    /**
     * 通知 Action調査
     */
    public static boolean lansaTraAction(Intent intent) {
        // Sets the flag that onBackground reads to save one NotificationOpenEvent before clearing
        // it; a launch not from a notification sets it to false.
        NotificationEventManager.setEnabled(RFActionParser.didLaunchFromNotification(intent));
        return RFActionParser.lansaTraAction(intent);
    }

    public static void parseAction(Intent intent, final RFActionListener listener) {
        NotificationEventManager.setEnabled(RFActionParser.didLaunchFromNotification(intent));
        RFActionParser.parseAction(intent, listener);
    }

    public static void settingShowLastNotification(Context context, boolean isSet) {
        PreferenceStore.setShowLastNotificationSetting(context, isSet);
    }

    /**
     * ライフサイクルリスナ登録
     */
    private void registerLifecycleObserver(final Context context) {
        // Runs from the full constructor through the main looper post.
        lifecycleObserver.init(context, new RFLifecycleObserver.ForegroundListener() {
            @Override
            public void onForeground() {
                // The launch event is saved while the pending flag is still set, before
                // showPendingNotification can clear it; otherwise a shown payload would record no
                // launch event.
                String payloadId = PreferenceStore.getEnableNofif(context);
                String eventId = PreferenceStore.getEnableEventId(context);
                if (PreferenceStore.isShowLastNotification(context)) {
                    NotificationEventManager.saveEvent(context, payloadId, eventId, "lansatra_launch_app");
                }

                LansaTra.showPendingNotification(context);
            }

            @Override
            public void onBackground() {
                // Registers the device with no listener when no device id is stored yet.
                String deviceId = PreferenceStore.getDeviceId(context);
                if (deviceId == null || deviceId.length() == 0) {
                    new LansaTraApi(context).registerDevice((LansaTraApi.ResultListener) null);
                }
                // The callbacks only call the base ResultListener implementations.
                new LansaTraApi(context).sendPendingSegments(new LansaTraApi.ResultListener() {
                    @Override
                    public void onSuccess(RFResult result) {
                        super.onSuccess(result);
                    }
                    @Override
                    public void onFailure(RFResult result) {
                        super.onFailure(result);
                    }
                });
                // The open event is saved only for a launch that parseAction or lansaTraAction
                // marked as coming from a notification.
                if (NotificationEventManager.isEnabled()) {
                    String payloadId = PreferenceStore.getEnableNofif(context);
                    String eventId = PreferenceStore.getEnableEventId(context);
                    NotificationEventManager.saveEvent(context, payloadId, eventId, "NotificationOpenEvent");
                }
                // Cleared right after the save, so each notification launch records one open
                // event; pending events are resent afterwards.
                NotificationEventManager.setEnabled(false);
                NotificationEventManager.resendPendingEvents(context);
            }
        });
        // Observing the process lifecycle means foreground and background refer to the whole app,
        // not to a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }
}
