// Stand-in for com.google.mlkit.common.MlKit (not served here): ML Kit's start-up. The
// stand-in scanner needs nothing set up, so this only keeps the application context.
package com.google.mlkit.common;

import android.content.Context;

public final class MlKit {

    private static Context sContext;

    private MlKit() {
    }

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
