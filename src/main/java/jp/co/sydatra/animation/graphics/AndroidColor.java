/*
 * Exposes four of android.graphics.Color's packed ARGB int constants as Color objects, built once
 * when the class initializes; the private constructor allows no instances.
 */
package jp.co.sydatra.animation.graphics;

/**
 * The named colours of android.graphics.Color as Color values.
 */
public final class AndroidColor {
    public static final Color DkGray = Color.fromArgb32(android.graphics.Color.DKGRAY);
    public static final Color Gray = Color.fromArgb32(android.graphics.Color.GRAY);
    public static final Color LtGray = Color.fromArgb32(android.graphics.Color.LTGRAY);
    public static final Color White = Color.fromArgb32(android.graphics.Color.WHITE);

    private AndroidColor() {
    }
}
