/*
 * Counts frames and, once at least a second of uptime has passed since the last report, logs the
 * average frame rate and starts counting again.
 */
package jp.co.sydatra.ebook.animation;

import android.os.SystemClock;
import android.util.Log;

public class FrameRateCounter {

    private int frames = 0;

    private long timestamp = SystemClock.uptimeMillis();

    public void incrementFrame() {
        frames++;
        long now = SystemClock.uptimeMillis();
        long delta = now - timestamp;

        if (delta >= 1000) {
            // For example, 60 frames over 1000 ms logs 60.00FPS.
            Log.d("FrameRateCounter", String.format("%.2fFPS", (float) frames / delta * 1000.0F));

            timestamp = now;
            frames = 0;
        }
    }

    public void reset() {
        timestamp = SystemClock.uptimeMillis();
        frames = 0;
    }

}
