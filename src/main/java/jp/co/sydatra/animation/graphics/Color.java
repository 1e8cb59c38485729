/*
 * Holds an RGBA colour as four floats from Vector4 and converts it to and from a packed 32-bit
 * ARGB int. The getters read red at index 0 through alpha at index 3. Color itself offers no
 * setters; MutableColor adds them over the same array.
 */
package jp.co.sydatra.animation.graphics;

import java.util.Arrays;

import jp.co.sydatra.animation.math.Vector4;

public class Color {
    /**
     * Preset opaque colours with alpha 1; Clear has every channel, alpha included, at zero.
     */
    public static final Color Red = new Color(1.0f, 0.0f, 0.0f, 1.0f);
    public static final Color Green = new Color(0.0f, 1.0f, 0.0f, 1.0f);
    public static final Color Blue = new Color(0.0f, 0.0f, 1.0f, 1.0f);
    public static final Color Black = new Color(0.0f, 0.0f, 0.0f, 1.0f);
    public static final Color White = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    public static final Color Clear = new Color(0.0f, 0.0f, 0.0f, 0.0f);

    protected final float[] values;

    /**
     * The constructed Color is transparent.
     */
    public Color() {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public Color(Color color) {
        // Reads the other colour's array directly at offset 0.
        this(color.values, 0);
    }

    /**
     * RGBA values.
     */
    public Color(float[] values) {
        this(values, 0);
    }

    /**
     * RGBA values.
     */
    public Color(float[] values, int offset) {
        // Reads four consecutive entries from offset in red, green, blue, alpha order, so
        // values.length must be at least offset + 4 or an index exception is thrown.
        this(values[offset], values[offset + 1], values[offset + 2], values[offset + 3]);
    }

    /**
     * RGB values; alpha is 1.
     */
    public Color(float r, float g, float b) {
        this(r, g, b, 1.0f);
    }

    /**
     * RGBA values.
     */
    public Color(float r, float g, float b, float a) {
        this.values = Vector4.copy(r, g, b, a);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Color) {
            // Entry-by-entry comparison, so a MutableColor equals a Color with the same channels;
            // 0.0 and -0.0 differ.
            return Arrays.equals(this.values, ((Color) o).values);
        }
        return false;
    }

    public float getR() {
        return this.values[0];
    }

    public float getG() {
        return this.values[1];
    }

    public float getB() {
        return this.values[2];
    }

    public float getA() {
        return this.values[3];
    }

    /**
     * Each channel is multiplied by 255, truncated toward zero by the int cast, and clamped to
     * 0..255. The channels are then packed as alpha, red, green, blue from the high byte down.
     * Example: r=1, g=0.5, b=0, a=1 gives 255, 127 (from 127.5), 0 and 255, so the result is
     * 0xFFFF7F00. Values above 1 clamp to 255 and negatives to 0.
     */
    public int toArgb32() {
        return ((Math.min(Math.max(0, (int) (this.values[3] * 255.0f)), 255) << 24)
                | (Math.min(Math.max(0, (int) (this.values[0] * 255.0f)), 255) << 16)
                | (Math.min(Math.max(0, (int) (this.values[1] * 255.0f)), 255) << 8)
                | Math.min(Math.max(0, (int) (this.values[2] * 255.0f)), 255));
    }

    /**
     * Masking with 0xFF after each shift undoes the sign extension of >>, so an alpha byte of 0xFF
     * in a negative int still gives 255 and then 1.0f. Every channel is divided by 255 into the
     * 0..1 range.
     */
    public static Color fromArgb32(int argb) {
        return new Color(
                ((argb >> 16) & 0xFF) / 255.0f,
                ((argb >> 8) & 0xFF) / 255.0f,
                (argb & 0xFF) / 255.0f,
                ((argb >> 24) & 0xFF) / 255.0f);
    }
}
