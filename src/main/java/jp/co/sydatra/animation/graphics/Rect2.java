/*
 * A rectangle made of an origin point and a size. Each is held in its own mutable object created
 * by the constructors, so a Rect2 never keeps the Point2 or Size2 it was given. The getters return
 * those internal objects, which MutableRect2 edits in place.
 */
package jp.co.sydatra.animation.graphics;

public class Rect2 {
    protected final MutablePoint2 origin;
    protected final MutableSize2 size;

    public Rect2() {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public Rect2(Rect2 rect) {
        // Passes the other rectangle's parts as sources; the two-object constructor wraps them in
        // new objects.
        this(rect.origin, rect.size);
    }

    public Rect2(Point2 origin, Size2 size) {
        this.origin = new MutablePoint2(origin);
        this.size = new MutableSize2(size);
    }

    public Rect2(float[] originValues, float[] sizeValues) {
        // Only indices 0 and 1 of each array are read; any further entries are ignored.
        this(originValues[0], originValues[1], sizeValues[0], sizeValues[1]);
    }

    /**
     * x, y, width and height values.
     */
    public Rect2(float[] values) {
        this(values[0], values[1], values[2], values[3]);
    }

    public Rect2(float x, float y, float width, float height) {
        this.origin = new MutablePoint2(x, y);
        this.size = new MutableSize2(width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Rect2) {
            // Equal when both origin and size compare equal by their own equals, so a MutableRect2
            // can equal a Rect2.
            return this.origin.equals(((Rect2) o).origin)
                   && this.size.equals(((Rect2) o).size);
        }
        return false;
    }

    public Point2 getOrigin() {
        // Returns the rectangle's own origin object, not a copy, so later MutableRect2 edits show
        // through a reference kept from here.
        return this.origin;
    }

    public Size2 getSize() {
        return this.size;
    }

}
