/*
 * Turns a push payload, given as a string map, into a system notification. setPushData picks the
 * activity a tap opens, adds ids and the JSON payload to that intent, caches the payload in
 * NotificationCache under a tracking key, and records it in PreferenceStore and
 * NotificationHistoryStore. It then calls showNotification, which posts a plain big-text
 * notification when the cache has no image URL for that key. Otherwise buildRemoteViews fills two
 * custom layouts and loads the image, retrying once and then falling back to the plain
 * notification. The remote views, pushImage and the retry counter are instance fields shared by
 * these calls.
 */
package jp.co.sydatra.lansatra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import app.notification.history.NotificationHistoryStore;

import download.ImageLoader;

import download.Loader;

import util.FileUtils2;

import lansatra.storage.NotificationCache;
import lansatra.storage.PreferenceStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

import jp.co.sydatra.lansatra.action.RFActionParser;
import jp.co.sydatra.lansatra.view.TranslucentDialogActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-notification state sits in fields, so every setPushData call on one instance reuses the same
 * contentView, bigContentView and retry counter.
 */
public class RFSendPushInformation {
    /**
     * Static, so it is shared by all instances; when non-null it is shown in the collapsed custom
     * layout's app-name view.
     */
    public static String displayAppName = null;
    /**
     * Each failed image load decrements this before rebuilding, so a value of 1 allows one reload
     * before the plain notification is used. Nothing shown resets it, so an instance spends its
     * single retry only once.
     */
    int imageRetryCount = 1;
    private final String jsonHistoryKey = "NotifJsonHistory";
    private final String historyStringKey = "NotifHistoryString";
    /**
     * Used both for the builder and for the NotificationChannel created before each notify, so
     * both notification paths post to the same channel.
     */
    private String channelId = "lansaTraChannel";
    private String notificationId;
    private String eventId;
    /**
     * Compared exactly with the payload's "rfid" value in isLansaTraNotification.
     */
    private String rfId = "rf_73996004-B3FA-4C99-8D01-A62B9845B530";
    private RemoteViews contentView;
    private RemoteViews bigContentView;
    private Bitmap pushImage;
    private int iconResId;
    private Context context;

    /**
     * Returns null for a null map; otherwise every entry becomes a member of one JSON object.
     */
    private String toJson(Map map) {
        if (map == null)
            return null;
        return new JSONObject(map).toString();
    }

    /**
     * Resolves this package's launcher activity through the PackageManager. It returns null when
     * there is no launch intent, the intent has no component, or the class cannot be loaded,
     * because any exception is swallowed.
     */
    private Class getLaunchActivityClass() {
        Class activityClass = null;
        try {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                ComponentName componentName = intent.getComponent();
                if (componentName != null) {
                    String className = componentName.getClassName();
                    activityClass = Class.forName(className);
                }
            }
        } catch (Exception e) {
            // パッケージ名が存在しない、設定エラーの場合
        }
        return activityClass;
    }

    /**
     * The value can be negative. It serves as both the notify id and the PendingIntent request
     * code, so two notifications drawing the same value would replace each other.
     */
    private int generateNotificationId() {
        Random rand = new Random();
        return rand.nextInt();
    }

    /**
     * The raw Map value is cast directly, so a non-String "click_action" value throws
     * ClassCastException; a missing key gives null.
     */
    private String getClickAction(Map payload) {
        return (String) payload.get("click_action");
    }

    private String getNotificationId(Map payload) {
        return (String) payload.get("notification_id");
    }

    private String getEventId(Map payload) {
        return (String) payload.get("event_id");
    }

    /**
     * Whole seconds since the epoch; stored in the payload as the "received_date" string.
     */
    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The extension follows only the URL suffix. For url ".../a.png" and id "abc" the result is
     * rf_image_abc.png, and any other suffix gives rf_image_abc.jpg. The url must be non-null,
     * because endsWith is called on it.
     */
    private File getImageCacheFile(String url, String notifId) {
        String fileName;
        if (url.endsWith("png")) {
            fileName = "rf_image_" + notifId + ".png";
        } else {
            fileName = "rf_image_" + notifId + ".jpg";
        }
        if (fileName == null || fileName.equals("")) {
            return null;
        }
        File imageDir = FileUtils2.getOrCreateDir(FileUtils2.getAppCacheDir(context),
                "rf-image-cache");
        return new File(imageDir, fileName);
    }

    /**
     * The two-argument Notification.Builder constructor ties the notification to channelId; it
     * needs API 26 or later.
     */
    private Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, channelId);
    }

    private void showCustomNotification(int id, String movieUrl, PendingIntent p) {
    
        // Posting to the main looper lets this run from the image loader's callback thread. The
        // notification is therefore issued later, not before this method returns.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        Notification.Builder builder = createBuilder(context)
                                .setCustomContentView(contentView)
                                .setStyle(new Notification.DecoratedCustomViewStyle())
                                .setCustomBigContentView(bigContentView)
                                .setContentTitle(NotificationCache.getTitle(movieUrl))
                                .setContentText(NotificationCache.getMessage(movieUrl))
                                .setSmallIcon(iconResId)
                                .setChannelId(channelId)
                                .setShowWhen(true);
                        if (p != null) {
                            builder.setContentIntent(p);
                        }
                        Notification sentNotification = builder.build();
                        // Plain assignment replaces every flag that build() set, leaving only
                        // auto-cancel.
                        sentNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        NotificationManager notificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Android fixes a channel's lights and vibration settings once the channel
                        // is first created. The plain path creates the same id without them, so
                        // whichever path runs first decides these settings.
                        NotificationChannel channel = new NotificationChannel(channelId,
                                context.getString(R.string.notifcation_channel_info),
                                NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableLights(true);
                        channel.enableVibration(true);
                        notificationManager.createNotificationChannel(channel);
                        if (notificationManager != null)
                            notificationManager.notify(id, sentNotification);
                    }
                });
    }

    /**
     * Title, text and expanded big text all come from NotificationCache by the given key. Unlike
     * the custom path, this runs on the caller's thread.
     */
    private void showSimpleNotification(int id, String imageUrl, PendingIntent p) {
        Notification.Builder mBuilder = createBuilder(context)
                .setSmallIcon(iconResId)
                .setContentTitle(NotificationCache.getTitle(imageUrl))
                .setContentText(NotificationCache.getMessage(imageUrl))
                .setStyle(new Notification.BigTextStyle().bigText(NotificationCache.getMessage(imageUrl)))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setShowWhen(true);
        if (p != null) {
            mBuilder.setContentIntent(p);
        }
        mBuilder.setChannelId(channelId);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel
                (channelId, context.getString(R.string.notifcation_channel_info), NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(channel);
        if (null != mNotificationManager) {
            mNotificationManager.notify(id, mBuilder.build());
        }
    }

    /**
     * The link argument is the tracking key, not a URL. The same key reads title, message, movie,
     * GIF and image URLs from NotificationCache and names the cached image file.
     */
    private void buildRemoteViews(int id, String link, PendingIntent p) {
        // Both views are rebuilt from scratch on every call, including each retry, so no state
        // from a failed attempt carries over.
        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_ex1);

        if (displayAppName != null) {
            contentView.setTextViewText(R.id.push_app_name, displayAppName);
            contentView.setViewVisibility(R.id.push_app_name, View.VISIBLE);
        }

        contentView.setTextViewText(R.id.push_title, NotificationCache.getTitle(link));
        bigContentView.setTextViewText(R.id.push_title, NotificationCache.getTitle(link));

        contentView.setTextViewText(R.id.push_massage, NotificationCache.getMessage(link));
        bigContentView.setTextViewText(R.id.push_massage, NotificationCache.getMessage(link));

        String mvUrl = NotificationCache.getMovieUrl(link);
        String gifUrl = NotificationCache.getGifUrl(link);
        // The play marker is shown when either a movie or a GIF URL is non-empty. Otherwise both
        // explanation texts in the expanded view are removed.
        if ((mvUrl != null && !mvUrl.equals("")) || (gifUrl != null && !gifUrl.equals(""))) {
            contentView.setViewVisibility(R.id.notif_play, View.VISIBLE);
            bigContentView.setViewVisibility(R.id.notif_play, View.VISIBLE);
            bigContentView.setTextViewText(R.id.push_text, context.getString(R.string.massage_notifcation_open_play));
        } else {
            contentView.setViewVisibility(R.id.notif_play, View.INVISIBLE);
            bigContentView.setViewVisibility(R.id.notif_play, View.INVISIBLE);
            bigContentView.setViewVisibility(R.id.push_text, View.GONE);
            bigContentView.setViewVisibility(R.id.push_text2, View.GONE);
        }

        String imageUrl = NotificationCache.getImageUrl(link);
        // showNotification only reaches here with an image URL, but a retry re-reads the cache. A
        // null result shows the custom layout without an image.
        if (imageUrl == null) {
            showCustomNotification(id, link, p);
        } else {
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.load(imageUrl, new Loader.Callback() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onLoaded(Object image) {
                    onImageLoaded((Bitmap) image);
                }

                @Override
                public void onError(Exception e) {
                    // With the counter at 1, the first failure rebuilds and reloads, and the
                    // second falls back to the plain notification.
                    if (imageRetryCount > 0) {
                        imageRetryCount--;
                        buildRemoteViews(id, link, p);
                        return;
                    }
                    contentView.setViewVisibility(R.id.push_image_area, View.GONE);
                    showSimpleNotification(id, link, p);
                }

                @Override
                public void onResponse(int statusCode, byte[] response) {
                    // Only status codes of 400 or above count as failures here; success goes
                    // through onLoaded.
                    if (statusCode >= 400) {
                        if (imageRetryCount > 0) {
                            imageRetryCount--;
                            buildRemoteViews(id, link, p);
                            return;
                        }
                        contentView.setViewVisibility(R.id.push_image_area, View.GONE);
                        showSimpleNotification(id, link, p);
                    }
                }

                void onImageLoaded(Bitmap bitmap) {
                    // A null bitmap still leads to the custom notification, just without an image;
                    // saveImage returns at once for null.
                    if (bitmap != null) {
                        contentView.setImageViewBitmap(R.id.push_image_area, bitmap);
                        bigContentView.setImageViewBitmap(R.id.push_image_area, bitmap);
                        pushImage = bitmap;
                    }
                    saveImage(bitmap, link);
                    showCustomNotification(id, link, p);
                }
            });
        }
    }

    /**
     * Overwrites the cache file for this key, not appending. The format is PNG when the image URL
     * ends in "png" and JPEG otherwise, at quality 100. If the file cannot be opened, nothing is
     * written and no error surfaces.
     */
    private void saveImage(Bitmap bitmap, String link) {
        if (bitmap == null) return;
        String imageUrl = NotificationCache.getImageUrl(link);
        File outFile = getImageCacheFile(imageUrl, link);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile, false);
            Bitmap.CompressFormat type = imageUrl.endsWith("png") ? Bitmap.CompressFormat.PNG :
                    Bitmap.CompressFormat.JPEG;
            bitmap.compress(type, 100, fos);
        } catch (FileNotFoundException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private void showNotification(Context context, int notifyId, String notifId, Intent intent) {
        // The request code is the notify id, so each notification keeps its own PendingIntent.
        // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE to be given.
        PendingIntent p = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_IMMUTABLE);

        String imageUrl = NotificationCache.getImageUrl(notifId);
        if (imageUrl == null) {
            showSimpleNotification(notifyId, notifId, p);
        } else {
            buildRemoteViews(notifyId, notifId, p);
        }
    }

    /**
     * Keyed by the tracking key; every later NotificationCache lookup in this class uses the same
     * key.
     */
    private void saveHistory(Map rfLog, String url) {
        NotificationCache.putCache(url, rfLog);
    }

    /**
     * The resource id becomes the small icon of both notification styles.
     */
    public RFSendPushInformation(Context context, int iconResourceId) {
        this.context = context;
        iconResId = iconResourceId;
    }

    public static void setAppName(String appName) {
        displayAppName = appName;
    }

    /**
     * Puts every adapter item into a JSON array and commits its string form synchronously under
     * the key. It returns false, after printing the stack trace, if any step throws.
     */
    public static boolean setSharedPreferencesJSONArray(final Context context, String name, int mode, String key, final ArrayAdapter<?> adapter) {
        try {
            final JSONArray array = new JSONArray();
            for (int i = 0; i < adapter.getCount(); i++) {
                array.put(adapter.getItem(i));
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
            editor.putString(key, array.toString()).commit();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing "rfid" gives false; only an exact match with rfId gives true.
     */
    public boolean isLansaTraNotification(Map<String, String> payload) {
        String rfID = payload.get("rfid");

        return rfID != null && rfID.equals(rfId);
    }

    public void setPushData(Map<String, String> rfLog) {
        // When the user has disabled notifications, nothing is cached, stored or recorded.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }

        String originImageUrl = rfLog.get("gif_url");
        String originVideoUrl = rfLog.get("movie_url");

        String buttonTxt1 = rfLog.get("button_1_title");
        String buttonUrl1 = rfLog.get("button_1_action_value");
        String buttonTxt2 = rfLog.get("button_2_title");
        String buttonUrl2 = rfLog.get("button_2_action_value");
        String buttonTxt3 = rfLog.get("button_3_title");
        String buttonUrl3 = rfLog.get("button_3_action_value");

        // A target activity stored in PreferenceStore takes precedence over the package's launcher
        // activity.
        Class targetActivity = PreferenceStore.getTargetActivity(context);
        Class launchActivity = targetActivity;
        if (launchActivity == null) {
            launchActivity = getLaunchActivityClass();
        }

        Intent launchIntent = null;
        // TranslucentDialogActivity is opened when button 1 has both a title and a value. The same
        // holds for button 2 if button 1 is blank, and for button 3 if buttons 1 and 2 are blank.
        // It is also opened when button 2 is blank and button 3 has no title key. Otherwise it
        // opens when "gif_url" or "movie_url" exists. Example: button 1 blank, button 2 "Open"/"x"
        // gives the dialog.
        if (buttonTxt1 == null) {
            // ボタンが無い場合は、最初に画像が設定されているかを判断し、
            // 画像がなければ、通常表示
            if ((originImageUrl != null) || (originVideoUrl != null)) {
                launchIntent = new Intent(context, TranslucentDialogActivity.class);
            } else {
                launchIntent = new Intent(context, launchActivity);
            }
        } else {
            // Once a button's title key is present, its action value key must also be present,
            // because equals is called on that value.
            if ((buttonTxt1.equals("") || buttonUrl1.equals(""))) {
                if ((buttonTxt2 != null)) {
                    if ((buttonTxt2.equals("") || buttonUrl2.equals(""))) {
                        if ((buttonTxt3 != null)) {
                            if ((buttonTxt3.equals("") || buttonUrl3.equals(""))) {
                                if ((originImageUrl != null) || (originVideoUrl != null)) {
                                    launchIntent = new Intent(context, TranslucentDialogActivity.class);
                                } else {
                                    launchIntent = new Intent(context, launchActivity);
                                }
                            } else {
                                launchIntent = new Intent(context, TranslucentDialogActivity.class);
                            }
                        } else {
                            launchIntent = new Intent(context, TranslucentDialogActivity.class);
                        }
                    } else {
                        launchIntent = new Intent(context, TranslucentDialogActivity.class);
                    }
                } else {
                    //ボタン２がnullの場合は、画像か動画があるかを判定して処理を行う。
                    if ((originImageUrl != null) || (originVideoUrl != null)) {
                        launchIntent = new Intent(context, TranslucentDialogActivity.class);
                    } else {
                        launchIntent = new Intent(context, launchActivity);
                    }
                }
            } else {
                launchIntent = new Intent(context, TranslucentDialogActivity.class);
            }
        }

        // NEW_TASK lets the activity start from a notification outside any task. CLEAR_TASK clears
        // an existing task for it first.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Writes into the caller's map, so the map must be mutable. The timestamp is then part of
        // the JSON, the cache entry and the history.
        rfLog.put("received_date", String.valueOf(currentTimeSeconds()));
        int notifyId = generateNotificationId();
        // The same id is used for notify() and as the PendingIntent request code.
        launchIntent.putExtra("internalNotifyId", notifyId);

        notificationId = getNotificationId(rfLog);
        launchIntent.putExtra("notificationId", notificationId);
        eventId = getEventId(rfLog);
        launchIntent.putExtra("eventId", eventId);

        // Serialised after received_date is added, so the intent extra, PreferenceStore and
        // history all hold the same JSON.
        String jsonData = toJson(rfLog);
        launchIntent.putExtra("payload", jsonData);

        String clickAction = getClickAction(rfLog);
        if (clickAction != null && clickAction.length() > 0) {
            launchIntent.putExtra(RFActionParser.RFItemKey.ExtendedProperty.getString(), clickAction);
        }

        // The tracking key is event_id when that is non-empty, else notification_id. For example,
        // event_id "" and notification_id "n1" give "n1".
        String eventTrackingId = notificationId;
        if (eventId != null && eventId.length() > 0) {
            eventTrackingId = eventId;
        }

        saveHistory(rfLog, eventTrackingId);

        // These store only the latest notification; each call overwrites the previous values.
        PreferenceStore.setNofifData(context, jsonData);
        PreferenceStore.setEnableNofif(context, notificationId);
        PreferenceStore.setEnableNotificationTime(context, System.currentTimeMillis());
        PreferenceStore.setEnableEventId(context, eventId);
        PreferenceStore.setShowLastNotification(context, true);

        // When addToHistory returns true, the whole history is cleared right after.
        if (NotificationHistoryStore.addToHistory(context, jsonData)) {
            NotificationHistoryStore.clearHistory(context);
        }

        // The cache entry must already exist, because showNotification and the view builders read
        // the image URL, title and message from it by this key.
        showNotification(context, notifyId, eventTrackingId, launchIntent);
    }

}
