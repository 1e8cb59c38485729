/*
 * Captures the uptime clock once, in seconds, together with a frame time snapped forward to the
 * next 1/60-second tick, so all work sharing one context sees the same instant.
 */
package jp.co.sydatra.animation;

import android.os.SystemClock;

public class AnimationContext {
    private static final double   staticFramesPerTimescale  = 60.0;
    private static final double   staticFrameTimescale      = 1.0;

    private double animationFrameTime;
    private double animationTime;

    public static double getCurrentAnimationTime() {
        return SystemClock.uptimeMillis() / 1000.0;
    }

    public static double toAnimationFrameTime(double time) {
        final double timescale = time % staticFrameTimescale;
        // Example: 12.34 gives floor(0.34 * 60 + 1) = 21, so 12 + 21/60 = 12.35; a time already on
        // a tick still moves one frame ahead.
        return time - timescale + Math.floor(timescale * staticFramesPerTimescale / staticFrameTimescale + 1) * staticFrameTimescale / staticFramesPerTimescale;
    }

    public AnimationContext() {
        this.animationTime        = AnimationContext.getCurrentAnimationTime();
        this.animationFrameTime   = AnimationContext.toAnimationFrameTime(this.animationTime);
    }

    public double getAnimationFrameTime() {
        return this.animationFrameTime;
    }

    public double getAnimationTime() {
        return this.animationTime;
    }
}
