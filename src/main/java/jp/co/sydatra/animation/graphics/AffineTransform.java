/*
 * Wraps a float array handled by Matrix3x3 as a 2D affine transform. Callers can read the array
 * only as a copy, because getValues returns a clone. Constructors start from identity, from
 * another transform, or from an array at an offset. The protected shared form lets subclasses and
 * the static factories adopt an array as it is. The static factories build MutableAffineTransform
 * objects over arrays produced by Matrix3x3.
 */
package jp.co.sydatra.animation.graphics;

import java.util.Arrays;

import jp.co.sydatra.animation.math.Matrix3x3;

public class AffineTransform {

    /**
     * Shared identity instance used across callers; because getValues here returns a clone,
     * editing that result leaves this constant unchanged.
     */
    public static final AffineTransform staticIdentityAffineTransform = new AffineTransform(Matrix3x3.newIdentity());

    protected final float[] values;

    public AffineTransform() {
        this.values = Matrix3x3.newIdentity();
    }

    /**
     * Reads the other transform's backing array directly at offset 0 rather than going through
     * getValues.
     */
    public AffineTransform(AffineTransform transform) {
        this(transform.values);
    }

    public AffineTransform(float[] values) {
        this(values, 0);
    }

    public AffineTransform(float[] values, int offset) {
        this.values = Matrix3x3.copy(values, offset);
    }

    /**
     * When shared is true the given array is used directly, otherwise it is copied.
     */
    protected AffineTransform(boolean shared, float[] values) {
        if (shared) {
            // The caller's array becomes the backing array itself, so later writes to it by the
            // caller show up in this transform.
            this.values = values;
        } else {
            this.values = Matrix3x3.copy(values);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof AffineTransform) {
            // Arrays.equals compares entry by entry with float bit semantics, so NaN entries match
            // and 0.0 does not equal -0.0. A MutableAffineTransform with the same entries also
            // counts as equal.
            return Arrays.equals(this.values, ((AffineTransform) o).values);
        }
        return false;
    }

    public float[] getValues() {
        // The clone keeps callers of the base type from changing the backing array through the
        // returned value.
        return this.values.clone();
    }

    public static MutableAffineTransform rotationTransform(float angle, float pivotX, float pivotY) {
        // Passing true hands the Matrix3x3 result to the shared constructor as the backing array;
        // each factory here returns the mutable subtype.
        return new MutableAffineTransform(true, Matrix3x3.newRotation(angle, pivotX, pivotY));
    }

    public static MutableAffineTransform scaleTransform(float scaleX, float scaleY) {
        return new MutableAffineTransform(true, Matrix3x3.newScale(scaleX, scaleY));
    }

    public static MutableAffineTransform translationTransform(float dx, float dy) {
        return new MutableAffineTransform(true, Matrix3x3.newTranslation(dx, dy));
    }

}
