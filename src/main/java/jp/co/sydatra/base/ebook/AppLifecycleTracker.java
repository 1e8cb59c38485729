/*
 * Tracks whether any activity of the app is started, using a counter of started activities. When
 * the count rises from zero it marks the app foreground and synchronously broadcasts a
 * "syncrequest", which Application's sync receiver turns into a sync task. Every activity pause
 * asks the Application subclass to register segments.
 */
package jp.co.sydatra.base.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.sydatra.base.ebook.util.HyBookDefine;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks{
    /**
     * Number of started but not yet stopped activities; moving between activities keeps it above
     * zero because the next one starts before the previous stops.
     */
    private int numStarted = 0;
    /**
     * Static so isForeground() can be read without a tracker instance, although the counter behind
     * it is per instance.
     */
    private static boolean isForeground = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        Application.getApplication().registeSegments();
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start after a zero count syncs: with two activities started, the second
        // sees 1 and sends nothing.
        if (numStarted == 0) {
            isForeground = true;
            startBroadcastSync();
        }
        ++numStarted;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --numStarted;
        if (numStarted == 0) {
            isForeground = false;
        }
    }

    private void startBroadcastSync() {
        // sendBroadcastSync runs the registered receivers on this thread before returning; the
        // type extra is 16 with the simple bookshelf and 15 otherwise.
        Intent intent = new Intent("syncrequest");

        if (HyBookDefine.SIMPLE_BOOKSHELF) {
            intent.putExtra("type", 16);
        } else {
            intent.putExtra("type", 15);
        }

        LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(intent);
    }

    public static boolean isForeground() {
        return isForeground;
    }

}
