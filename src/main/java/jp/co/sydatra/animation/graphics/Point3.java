/*
 * A 3D point whose public methods here only read it. It keeps x, y and z at indices 0 to 2 of an
 * array from Vector3; MutablePoint3 adds writers over the same array.
 */
package jp.co.sydatra.animation.graphics;

import java.util.Arrays;

import jp.co.sydatra.animation.math.Vector3;

public class Point3 {

    protected final float[] values;

    public Point3() {
        this(0.0f, 0.0f, 0.0f);
    }

    public Point3(Point3 point) {
        // Reads the other point's array directly at offset 0.
        this(point.values, 0);
    }

    public Point3(float[] values) {
        this(values, 0);
    }

    public Point3(float[] values, int offset) {
        // Reads three consecutive entries starting at offset.
        this.values = Vector3.copy(values, offset);
    }

    public Point3(float x, float y, float z) {
        this.values = Vector3.copy(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Point3) {
            // Compares entries with Arrays.equals, so a MutablePoint3 can equal a Point3 with the
            // same coordinates; 0.0 and -0.0 differ.
            return Arrays.equals(this.values, ((Point3) o).values);
        }
        return false;
    }

    public float getX() {
        return this.values[0];
    }

    public float getY() {
        return this.values[1];
    }

    public float getZ() {
        return this.values[2];
    }

}
