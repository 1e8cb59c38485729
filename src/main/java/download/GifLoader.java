/*
 * Points a FileLoader at the app's files directory plus NotificationContentLoader's GIF prefix,
 * the push id and the GIF suffix, joined as plain strings with no separator added.
 */
package download;

import android.content.Context;

import java.io.File;

import app.notification.history.NotificationContentLoader;

/**
 * Downloads a push's GIF to the cache file that the notification history looks up for its id.
 */
public class GifLoader extends FileLoader {

    public GifLoader(Context context, String id) {
        super(new File(context.getFilesDir().getPath() + NotificationContentLoader.gifPrefix + id
                + NotificationContentLoader.gifSuffix));
    }
}
