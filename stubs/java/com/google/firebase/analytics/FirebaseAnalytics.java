// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (not served here; the analytics
// service can't be had): keeps the user id and properties and writes each event with them to
// the log instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private String mUserId;
    private final Map<String, String> mUserProperties = new TreeMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void setUserId(String id) {
        mUserId = id;
    }

    /** A null value clears the property. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            mUserProperties.remove(name);
        } else {
            mUserProperties.put(name, value);
        }
    }

    public synchronized void logEvent(String name, Bundle params) {
        // This only writes a log line, whereas Firebase Analytics records the event with the user
        // id and properties and uploads it.
        Log.i(TAG, "event " + name + " " + params + " user " + mUserId + " " + mUserProperties);
    }
}
