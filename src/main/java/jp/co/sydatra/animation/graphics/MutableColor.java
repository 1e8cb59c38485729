/*
 * Makes Color editable in place. getValues exposes the backing RGBA array, and each setValues
 * overload writes through Vector4.assign and returns this for chaining.
 */
package jp.co.sydatra.animation.graphics;

import jp.co.sydatra.animation.math.Vector4;

public class MutableColor extends Color {

    /**
     * The constructed Color is transparent.
     */
    public MutableColor() {
        super(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public MutableColor(Color color) {
        super(color);
    }

    /**
     * RGBA values.
     */
    public MutableColor(float[] values) {
        super(values);
    }

    /**
     * RGB values; alpha is 1.
     */
    public MutableColor(float r, float g, float b) {
        super(r, g, b);
    }

    /**
     * RGBA values.
     */
    public MutableColor(float r, float g, float b, float a) {
        super(r, g, b, a);
    }

    /**
     * Color declares no such accessor; this returns the live array, so writes to indices 0 to 3
     * change red, green, blue and alpha directly.
     */
    public float[] getValues() {
        return this.values;
    }

    public MutableColor setValues(Color color) {
        // Reads the other colour's array directly at offset 0.
        return setValues(color.values, 0);
    }

    public MutableColor setValues(float[] values) {
        return setValues(values, 0);
    }

    public MutableColor setValues(float[] values, int offset) {
        // The values field is final, so Vector4.assign fills the existing array from the source at
        // offset rather than replacing it.
        Vector4.assign(this.values, values, offset);
        return this;
    }

    /**
     * RGB values; alpha is 1.
     */
    public MutableColor setValues(float r, float g, float b) {
        // Forces alpha to 1, overwriting any transparency the colour had.
        return setValues(r, g, b, 1.0f);
    }

    /**
     * RGBA values.
     */
    public MutableColor setValues(float r, float g, float b, float a) {
        Vector4.assign(this.values, r, g, b, a);
        return this;
    }
}
