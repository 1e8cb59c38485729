/*
 * Editable Point2. The setters write straight into the inherited array, with x at index 0 and y at
 * index 1, and return this for chaining. getValues hands out that same array.
 */
package jp.co.sydatra.animation.graphics;

import jp.co.sydatra.animation.math.Vector2;

public class MutablePoint2 extends Point2 {

    public MutablePoint2() {
    }

    public MutablePoint2(Point2 point) {
        super(point);
    }

    public MutablePoint2(float[] values) {
        super(values);
    }

    public MutablePoint2(float[] values, int offset) {
        super(values, offset);
    }

    public MutablePoint2(float x, float y) {
        super(x, y);
    }

    public MutablePoint2 setX(float x) {
        // Writes the slot that getX reads; the y coordinate is untouched.
        this.values[0] = x;
        return this;
    }

    public MutablePoint2 setY(float y) {
        this.values[1] = y;
        return this;
    }

    public float[] getValues() {
        // Returns the backing array itself, not a copy. Writes to it move the point, and it stays
        // the same array across every setter because the field is final.
        return this.values;
    }

    public MutablePoint2 setValues(Point2 point) {
        // Reads the other point's array directly at offset 0.
        return setValues(point.values, 0);
    }

    public MutablePoint2 setValues(float[] values) {
        return setValues(values, 0);
    }

    public MutablePoint2 setValues(float[] values, int offset) {
        // Vector2.assign fills the existing array from values at offset rather than replacing it.
        Vector2.assign(this.values, values, offset);
        return this;
    }

    public MutablePoint2 setValues(float x, float y) {
        Vector2.assign(this.values, x, y);
        return this;
    }
}
