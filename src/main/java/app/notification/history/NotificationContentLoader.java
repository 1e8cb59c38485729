/*
 * Builds RFContent objects from notification JSON strings and attaches paths to media files
 * already cached in the app's files directory. loadContents parses every entry from
 * NotificationHistoryStore, drops entries that fail to parse, and orders the rest newest first in
 * the shared static contents list. getLatestContent parses only the single notification stored by
 * PreferenceStore. For each notification, parseContent reads the text fields and up to three
 * buttons, then looks up cached image, GIF and movie files. It also derives a media type from
 * which media URLs the JSON contains.
 */
package app.notification.history;

import android.content.Context;

import lansatra.storage.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.sydatra.lansatra.history.ActionButton;
import jp.co.sydatra.lansatra.history.RFContent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationContentLoader {
    /**
     * Shared static result of the last loadContents call. It is replaced only when stored history
     * exists.
     */
    public static ArrayList contents;
    /**
     * Each prefix starts with a slash because it is appended directly to the files directory path.
     */
    public static String imagePrefix = "/rf-image-cache/rf_image_";
    public static String gifPrefix = "/rf-gif-cache/rf_gif_";
    public static String moviePrefix = "/rf-movie-cache/rf_movie_";
    public static String jpgSuffix = ".jpg";
    public static String pngSuffix = ".png";
    public static String gifSuffix = ".gif";
    public static String mp4Suffix = ".mp4";

    /**
     * Orders RFContent by notification date, ascending; loadContents reverses the sorted list to
     * get newest first.
     */
    private static class NotificationDateComparator implements Comparator {
        @Override
        public int compare(Object left, Object right) {
            return compareDates((RFContent)left, (RFContent)right);
        }

        public int compareDates(RFContent left, RFContent right) {
            return (int) (left.getNotificationDate() - right.getNotificationDate());
        }
    }

    // 3: movie, 2: GIF, 1: image, 0: no media
    private static int getMediaType(JSONObject notificationData) throws JSONException {
        // A missing key leaves an empty string, which counts as no media below.
        String imageUrl = "";
        if (notificationData.has("image_url"))
            imageUrl = notificationData.getString("image_url");

        String gifUrl = "";
        if (notificationData.has("gif_url"))
            gifUrl = notificationData.getString("gif_url");

        String videoUrl = "";
        if (notificationData.has("movie_url"))
            videoUrl = notificationData.getString("movie_url");

        // Checked in priority order movie, then GIF, then image, so JSON with both image_url and
        // movie_url yields 3.
        if ((videoUrl != null) && (videoUrl.length() > 0))
            return 3;

        if ((gifUrl != null) && (gifUrl.length() > 0))
            return 2;

        if ((imageUrl != null) && (imageUrl.length() > 0))
            return 1;

        return 0;
    }

    /**
     * Returns null when the stored JSON fails to parse.
     */
    public static RFContent getLatestContent(Context context) {
        String jsonNotificationData = PreferenceStore.getNofifData(context);
        return parseContent(context, jsonNotificationData);
    }

    // type 1: GIF, 2: movie, 3: PNG image, anything else: JPEG image
    public static String findCachedFile(Context context, String id, int type){
        // These type codes differ from getMediaType's: here 1 means GIF and 2 means movie.
        String prefix = "";
        String ext = "";

        switch(type) {
            case 3:
                prefix = imagePrefix;
                ext = pngSuffix;
                break;
            case 2:
                prefix = moviePrefix;
                ext = mp4Suffix;
                break;
            case 1:
                prefix = gifPrefix;
                ext = gifSuffix;
                break;
            default:
                prefix = imagePrefix;
                ext = jpgSuffix;
                break;
        }

        // Example: id "42" with type 1 gives the files directory path followed by
        // "/rf-gif-cache/rf_gif_42.gif".
        String name = prefix + id + ext;
        String path = context.getFilesDir().getPath() + name;
        File file = new File(path);
        // Only an existing file counts; otherwise null, meaning this media is not cached.
        if (file.exists())
            return path;

        return null;
    }

    public static ArrayList loadContents(Context context) {

        // Null when no history has been saved or the stored value cannot be read.
        List notifications = NotificationHistoryStore.loadHistory(context);
        if (notifications != null) {
            contents = new ArrayList();
            for (String notification : (List<String>) notifications) {
                RFContent content = parseContent(context, notification);
                // Entries missing required keys parse to null and are skipped.
                if (content != null) {
                    contents.add(content);
                }
            }

            Collections.sort(contents, new NotificationDateComparator());
            Collections.reverse(contents);
        }

        // An empty result is returned as null, never as an empty list.
        if ((contents != null) && (contents.size() > 0))
            return contents;

        return null;
    }

    private static RFContent parseContent(Context context, String jsonNotificationData) {
        RFContent rfContent = null;
        String notificationId;
        String eventId;
        String imageUrl;
        String title;
        String message;
        long notificationDate = 0;
        long receivedDate = 0;
        String clickAction = "";
        ActionButton[] buttons;

        try {
            JSONObject notificationData = new JSONObject(jsonNotificationData);
            // notification_id, title and message are required; if any is absent, a JSONException
            // makes this method return null.
            notificationId = notificationData.getString("notification_id");

            eventId = null;
            if (notificationData.has("event_id")) {
                eventId = notificationData.getString("event_id");
            }

            if (notificationData.has("image_url")) {
                imageUrl = notificationData.getString("image_url");
            }
            else {
                imageUrl = null;
            }

            title = notificationData.getString("title");
            message = notificationData.getString("message");

            ArrayList buttonList = new ArrayList();
            // A button title without its action value and type throws, so the whole notification
            // is dropped. Buttons keep indices 0 to 2 by slot, and the array holds only the
            // present ones: with only button 2 present, it holds one button with index 1.
            if (notificationData.has("button_1_title")) {
                ActionButton button0 = new ActionButton(
                        notificationData.getString("button_1_title"),
                        notificationData.getString("button_1_action_value"),
                        notificationData.getString("button_1_action_type"),
                        0);
                buttonList.add(button0);
            }

            if (notificationData.has("button_2_title")) {
                ActionButton button1 = new ActionButton(
                        notificationData.getString("button_2_title"),
                        notificationData.getString("button_2_action_value"),
                        notificationData.getString("button_2_action_type"),
                        1);
                buttonList.add(button1);
            }

            if (notificationData.has("button_3_title")) {
                ActionButton button2 = new ActionButton(
                        notificationData.getString("button_3_title"),
                        notificationData.getString("button_3_action_value"),
                        notificationData.getString("button_3_action_type"),
                        2);
                buttonList.add(button2);
            }

            buttons = new ActionButton[buttonList.size()];
            buttonList.toArray(buttons);

            int imageType = 0;

            // Only a URL ending in "png" switches the cache lookup to the PNG name; every other
            // URL, or none, looks for a JPEG.
            if (imageUrl != null && imageUrl.endsWith("png"))
                imageType = 3;

            if (notificationData.has("notification_date")) {
                // Both dates are stored as numeric strings and stay 0 when absent.
                notificationDate = Long.valueOf(notificationData.getString("notification_date"));
            }
            if (notificationData.has("received_date")) {
                receivedDate = Long.valueOf(notificationData.getString("received_date"));
            }
            if (notificationData.has("click_action")) {
                clickAction = notificationData.getString("click_action");
            }

            // Cached media files are named after the event id when there is one
            String lookupId = notificationId;
            if ((eventId != null) && (eventId.length() > 0))
                lookupId = eventId;

            // The image, GIF and movie lookups are independent; any that is not cached is passed
            // as null. The media type comes from the URLs in the JSON, not from what is cached.
            rfContent = new RFContent(context, title, message,
                findCachedFile(context, lookupId, imageType),
                findCachedFile(context, lookupId, 1),
                findCachedFile(context, lookupId, 2),
                notificationDate, receivedDate, notificationId, eventId, buttons, getMediaType(notificationData), clickAction
            );
        } catch (JSONException e) {
            // Parse errors are only logged; rfContent is still null here.
            e.printStackTrace();
        }
        return rfContent;
    }
}
