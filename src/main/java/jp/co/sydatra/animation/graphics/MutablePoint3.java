/*
 * Editable Point3. The setters write straight into the inherited array, with x at index 0, y at 1
 * and z at 2, and return this for chaining. getValues exposes that same array, so writes through
 * it move the point.
 */
package jp.co.sydatra.animation.graphics;

import jp.co.sydatra.animation.math.Vector3;

public class MutablePoint3 extends Point3 {

    public MutablePoint3() {
    }

    public MutablePoint3(Point3 point) {
        super(point);
    }

    public MutablePoint3(float[] values) {
        super(values);
    }

    public MutablePoint3(float[] values, int offset) {
        super(values, offset);
    }

    public MutablePoint3(float x, float y, float z) {
        super(x, y, z);
    }

    public MutablePoint3 setX(float x) {
        // Each single-axis setter changes one slot and leaves the other two coordinates as they
        // were.
        this.values[0] = x;
        return this;
    }

    public MutablePoint3 setY(float y) {
        this.values[1] = y;
        return this;
    }

    public MutablePoint3 setZ(float z) {
        this.values[2] = z;
        return this;
    }

    public float[] getValues() {
        // Returns the live array rather than a copy; because the field is final, this array stays
        // in use after every setter.
        return this.values;
    }

    public MutablePoint3 setValues(Point3 point) {
        // Reads the other point's array directly at offset 0.
        return setValues(point.values, 0);
    }

    public MutablePoint3 setValues(float[] values) {
        return setValues(values, 0);
    }

    public MutablePoint3 setValues(float[] values, int offset) {
        // Vector3.assign fills the existing array from values at offset rather than replacing it.
        Vector3.assign(this.values, values, offset);
        return this;
    }

    public MutablePoint3 setValues(float x, float y, float z) {
        Vector3.assign(this.values, x, y, z);
        return this;
    }

}
