// Stand-in for com.google.mlkit.common.MlKit (not served here): ML Kit's start-up. The
// stand-in scanner needs nothing set up, so there is nothing to do.
package com.google.mlkit.common;

import android.content.Context;

public final class MlKit {

    private MlKit() {
    }

    public static void initialize(Context context) {
    }
}
