/*
 * A 2D point whose public methods here only read x and y. It keeps them at indices 0 and 1 of an
 * array from Vector2; MutablePoint2 adds writers over the same array.
 */
package jp.co.sydatra.animation.graphics;

import java.util.Arrays;

import jp.co.sydatra.animation.math.Vector2;

public class Point2 {

    protected final float[] values;

    public Point2() {
        this(0.0f, 0.0f);
    }

    public Point2(Point2 point) {
        // Reads the other point's array directly at offset 0.
        this(point.values, 0);
    }

    public Point2(float[] values) {
        this(values, 0);
    }

    public Point2(float[] values, int offset) {
        // Reads two consecutive entries starting at offset.
        this.values = Vector2.copy(values, offset);
    }

    public Point2(float x, float y) {
        this.values = Vector2.copy(x, y);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Point2) {
            // Compares entries with Arrays.equals, so a MutablePoint2 can equal a Point2, NaN
            // coordinates match each other, and 0.0 does not equal -0.0.
            return Arrays.equals(this.values, ((Point2) o).values);
        }
        return false;
    }

    public float getX() {
        return this.values[0];
    }

    public float getY() {
        return this.values[1];
    }

}
