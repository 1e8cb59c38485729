/*
 * Points a FileLoader at the app's files directory plus NotificationContentLoader's movie prefix,
 * the push id and the MP4 suffix, joined as plain strings with no separator added.
 */
package download;

import android.content.Context;

import java.io.File;

import app.notification.history.NotificationContentLoader;

/**
 * Downloads a push's movie to the cache file that the notification history looks up for its id.
 */
public class VideoLoader extends FileLoader {

    public VideoLoader(Context context, String id) {
        super(new File(context.getFilesDir().getPath() + NotificationContentLoader.moviePrefix + id
                + NotificationContentLoader.mp4Suffix));
    }
}
