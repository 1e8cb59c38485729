/*
 * A width and height pair whose public methods here only read it. It keeps width at index 0 and
 * height at index 1 of an array from Vector2; MutableSize2 adds writers over the same array.
 */
package jp.co.sydatra.animation.graphics;

import java.util.Arrays;

import jp.co.sydatra.animation.math.Vector2;

public class Size2 {

    protected final float[] values;

    public Size2() {
        this(0.0f, 0.0f);
    }

    public Size2(Size2 size) {
        // Reads the other size's array directly at offset 0.
        this(size.values, 0);
    }

    public Size2(float[] values) {
        this(values, 0);
    }

    public Size2(float[] values, int offset) {
        // Reads two consecutive entries starting at offset.
        this.values = Vector2.copy(values, offset);
    }

    public Size2(float width, float height) {
        this.values = Vector2.copy(width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Size2) {
            // Compares entries with Arrays.equals, so a MutableSize2 can equal a Size2, NaN
            // entries match, and 0.0 does not equal -0.0.
            return Arrays.equals(this.values, ((Size2) o).values);
        }
        return false;
    }

    public float getWidth() {
        return this.values[0];
    }

    public float getHeight() {
        return this.values[1];
    }

}
