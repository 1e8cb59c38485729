/*
 * Static entry points around the FirebaseRemoteConfig singleton: setting registers in-app
 * defaults, fetch downloads and activates new values, and the getters build reader objects from
 * the values active at call time. The readers are rebuilt on each call, so calling a getter from
 * the fetch listener picks up the newly activated values. setting should run first, so that keys
 * missing on the server resolve to the resource defaults rather than to empty strings.
 */
package jp.co.sydatra.base.ebook.util.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.LogUtil;

public class RemoteConfigUtil {

    public enum CodingKeys {
        store_stopped,
    }

    public static void setting() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The defaults are applied asynchronously, and this call does not wait for them to finish.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static void fetch(OnCompleteListener<Void> listener) {
        fetch(false, listener);
    }

    /**
     * The listener receives the fetch task on both success and failure. After a successful fetch
     * it runs once activate has finished, so values read in it are the activated ones.
     */
    public static void fetch(boolean isDebug, final OnCompleteListener<Void> listener) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        OnCompleteListener<Void> onCompleteListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    final Task<Void> fetchTask = task;
                    remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if (!task.isSuccessful()) {
                                Log.e("RemoteConfigUtil", "onComplete: Fetch Failed", task.getException());
                            }
                            if (listener != null) {
                                // The listener gets the fetch task, not the activate task, so it
                                // sees success even when activation failed; that failure is only
                                // logged.
                                listener.onComplete(fetchTask);
                            }
                        }
                    });
                } else {
                    LogUtil.D(RemoteConfigUtil.class,"onComplete: Fetch Failed" + task.getException());
                    if (listener != null) {
                        // After a failed fetch, the previously active values stay in use.
                        listener.onComplete(task);
                    }
                }
            }
        };
        if (isDebug) {
            // A minimum interval of zero forces a network fetch on every call.
            remoteConfig.fetch(0).addOnCompleteListener(onCompleteListener);
        } else {
            // 60 * 60 = 3600 seconds, so a fetch within an hour of the last successful one returns
            // the cached values.
            remoteConfig.fetch(60 * 60).addOnCompleteListener(onCompleteListener);
        }
    }

    private static RCDomestic getDomestic() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return new RCDomestic(remoteConfig);
    }

    /**
     * isLogin picks the key set, and each call reads the domestic flag again.
     */
    public static RCRecommendDescription getRecommendDescription(boolean isLogin) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        if (isLogin) {
            return new RCLoginRecommendDescription(remoteConfig, getDomestic());
        } else {
            return new RCGuestRecommendDescription(remoteConfig, getDomestic());
        }
    }

    public static RCRecommendCategories getRecommendCategories() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return new RCRecommendCategories(remoteConfig);
    }

    public static RCNotchDeviceInformation getNotchDeviceInformation() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return new RCNotchDeviceInformation(remoteConfig);
    }
}
