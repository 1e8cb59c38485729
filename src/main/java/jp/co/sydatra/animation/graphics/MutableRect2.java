/*
 * Editable Rect2. Each setter copies numbers into the rectangle's existing origin and size objects
 * instead of replacing them, because those fields are final. Point2 and Size2 references obtained
 * from getOrigin and getSize therefore keep showing the current rectangle. Every setter returns
 * this for chaining.
 */
package jp.co.sydatra.animation.graphics;

public class MutableRect2 extends Rect2 {

    public MutableRect2() {
    }

    public MutableRect2(Rect2 rect) {
        super(rect);
    }

    public MutableRect2(Point2 origin, Size2 size) {
        super(origin, size);
    }

    public MutableRect2(float[] originValues, float[] sizeValues) {
        super(originValues, sizeValues);
    }

    /**
     * x, y, width and height values.
     */
    public MutableRect2(float[] values) {
        super(values);
    }

    public MutableRect2(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    public MutableRect2 setOrigin(Point2 point) {
        // Copies the point's coordinates; the argument object is not kept, so later edits to a
        // MutablePoint2 passed in leave this rectangle unchanged.
        this.origin.setValues(point);
        return this;
    }

    public MutableRect2 setSize(Size2 size) {
        this.size.setValues(size);
        return this;
    }

    public MutableRect2 setValues(Rect2 rect) {
        // Reads rect through its getters, which return its own origin and size objects, so nothing
        // new is allocated.
        this.origin.setValues(rect.getOrigin());
        this.size.setValues(rect.getSize());
        return this;
    }

    public MutableRect2 setValues(Point2 origin, Size2 size) {
        this.origin.setValues(origin);
        this.size.setValues(size);
        return this;
    }

    public MutableRect2 setValues(float[] originValues, float[] sizeValues) {
        // Each array is read from index 0, by MutablePoint2 and MutableSize2 respectively.
        this.origin.setValues(originValues);
        this.size.setValues(sizeValues);
        return this;
    }

    public MutableRect2 setValues(float[] values) {
        // Expects x, y, width and height at indices 0 to 3. With only two or three entries the
        // origin is already updated when the index exception is thrown.
        this.origin.setValues(values[0], values[1]);
        this.size.setValues(values[2], values[3]);
        return this;
    }

    public MutableRect2 setValues(float x, float y, float width, float height) {
        this.origin.setValues(x, y);
        this.size.setValues(width, height);
        return this;
    }

}
