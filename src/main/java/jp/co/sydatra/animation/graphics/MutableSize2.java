/*
 * Editable Size2. setWidth and setHeight write straight into the inherited array, with width at
 * index 0 and height at index 1, and return this for chaining. getValues exposes that same array.
 */
package jp.co.sydatra.animation.graphics;

import jp.co.sydatra.animation.math.Vector2;

public class MutableSize2 extends Size2 {

    public MutableSize2() {
    }

    public MutableSize2(Size2 size) {
        super(size);
    }

    public MutableSize2(float[] values) {
        super(values);
    }

    public MutableSize2(float[] values, int offset) {
        super(values, offset);
    }

    public MutableSize2(float width, float height) {
        super(width, height);
    }

    public MutableSize2 setWidth(float width) {
        // Writes the slot that getWidth reads; the height is untouched.
        this.values[0] = width;
        return this;
    }

    public MutableSize2 setHeight(float height) {
        this.values[1] = height;
        return this;
    }

    public float[] getValues() {
        // Returns the backing array itself, so writes to it resize this object. Because the field
        // is final, it stays the same array across every setter.
        return this.values;
    }

    public MutableSize2 setValues(Size2 size) {
        // Reads the other size's array directly at offset 0.
        return setValues(size.values, 0);
    }

    public MutableSize2 setValues(float[] values) {
        return setValues(values, 0);
    }

    public MutableSize2 setValues(float[] values, int offset) {
        // Vector2.assign fills the existing array from values at offset rather than replacing it.
        Vector2.assign(this.values, values, offset);
        return this;
    }

    public MutableSize2 setValues(float width, float height) {
        Vector2.assign(this.values, width, height);
        return this;
    }
}
