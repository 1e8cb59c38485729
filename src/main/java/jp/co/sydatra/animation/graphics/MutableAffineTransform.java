/*
 * Adds in-place editing to AffineTransform. Every set, rotate, scale, translate and concat method
 * hands the backing array to a Matrix3x3 routine that rewrites it, then returns this so calls can
 * be chained. getValues is overridden to return the backing array itself, so writes to the result
 * change the transform. Overloads that take an AffineTransform or an array without an offset all
 * lead into the array-and-offset form, reading the other transform's array directly.
 */
package jp.co.sydatra.animation.graphics;

import jp.co.sydatra.animation.math.Matrix3x3;

public class MutableAffineTransform extends AffineTransform {

    /**
     * Keeps the identity matrix that AffineTransform's no-argument constructor installs through
     * Matrix3x3.newIdentity.
     */
    public MutableAffineTransform() {
    }

    public MutableAffineTransform(AffineTransform transform) {
        super(transform);
    }

    public MutableAffineTransform(float[] values) {
        super(values);
    }

    public MutableAffineTransform(float[] values, int offset) {
        super(values, offset);
    }

    protected MutableAffineTransform(boolean shared, float[] values) {
        // With shared true, the parent stores the given array as the backing array; the static
        // factories below rely on this.
        super(shared, values);
    }

    @Override
    public float[] getValues() {
        // Unlike the parent, which returns a clone, this hands out the live array. Callers that
        // keep it see later edits and can change this transform through it.
        return this.values;
    }

    public MutableAffineTransform setValues(AffineTransform transform) {
        return setValues(transform.values, 0);
    }

    public MutableAffineTransform setValues(float[] values) {
        return setValues(values, 0);
    }

    public MutableAffineTransform setValues(float[] values, int offset) {
        // The values field is final, so the array is never swapped out. An array obtained earlier
        // from getValues stays the one this transform uses after any setter.
        Matrix3x3.assign(this.values, 0, values, offset);
        return this;
    }

    public boolean invert() {
        // Returns the boolean from Matrix3x3.invert instead of this, so this call ends a chain.
        return Matrix3x3.invert(this.values);
    }

    public MutableAffineTransform setConcat(AffineTransform left, AffineTransform right) {
        return setConcat(left.values, 0, right.values, 0);
    }

    public MutableAffineTransform setConcat(float[] left, float[] right) {
        return setConcat(left, 0, right, 0);
    }

    public MutableAffineTransform setConcat(
            float[] left, int leftOffset, float[] right, int rightOffset)
    {
        // Each operand is read at its own offset, and the product is written starting at offset 0
        // of this transform's array.
        Matrix3x3.setConcat(this.values, 0, left, leftOffset, right, rightOffset);
        return this;
    }

    public MutableAffineTransform setIdentity() {
        // Resets the existing array through Matrix3x3, so references from getValues see the
        // identity afterwards.
        Matrix3x3.setIdentity(this.values);
        return this;
    }

    public boolean setInvert(AffineTransform source) {
        return setInvert(source.values, 0);
    }

    public boolean setInvert(float[] source) {
        return setInvert(source, 0);
    }

    public boolean setInvert(float[] source, int offset) {
        // Writes into this transform from source at offset and, like invert, returns Matrix3x3's
        // boolean rather than this.
        return Matrix3x3.setInvert(this.values, 0, source, offset);
    }

    public MutableAffineTransform setRotate(float angle, float pivotX, float pivotY) {
        // Replaces the whole matrix with a rotation about the pivot point (pivotX, pivotY),
        // discarding what was there.
        Matrix3x3.setRotate(this.values, angle, pivotX, pivotY);
        return this;
    }

    public MutableAffineTransform setScale(float scaleX, float scaleY) {
        Matrix3x3.setScale(this.values, scaleX, scaleY);
        return this;
    }

    public MutableAffineTransform setTranslate(float dx, float dy) {
        Matrix3x3.setTranslate(this.values, dx, dy);
        return this;
    }

    public MutableAffineTransform preRotate(float angle, float pivotX, float pivotY) {
        // The pre and post variants give the same arguments to different Matrix3x3 routines that
        // combine with the current contents; the set forms above replace them instead.
        Matrix3x3.preRotate(this.values, angle, pivotX, pivotY);
        return this;
    }

    public MutableAffineTransform postRotate(float angle, float pivotX, float pivotY) {
        Matrix3x3.postRotate(this.values, angle, pivotX, pivotY);
        return this;
    }

    public MutableAffineTransform preScale(float scaleX, float scaleY) {
        Matrix3x3.preScale(this.values, scaleX, scaleY);
        return this;
    }

    public MutableAffineTransform postScale(float scaleX, float scaleY) {
        Matrix3x3.postScale(this.values, scaleX, scaleY);
        return this;
    }

    public MutableAffineTransform preTranslate(float dx, float dy) {
        Matrix3x3.preTranslate(this.values, dx, dy);
        return this;
    }

    public MutableAffineTransform postTranslate(float dx, float dy) {
        Matrix3x3.postTranslate(this.values, dx, dy);
        return this;
    }

    public MutableAffineTransform preConcat(AffineTransform transform) {
        // Passing this transform itself hands Matrix3x3.preConcat one array as both target and
        // operand.
        return preConcat(transform.values, 0);
    }

    public MutableAffineTransform preConcat(float[] values) {
        return preConcat(values, 0);
    }

    public MutableAffineTransform preConcat(float[] values, int offset) {
        Matrix3x3.preConcat(this.values, values, offset);
        return this;
    }

    public MutableAffineTransform postConcat(AffineTransform transform) {
        // Reads the other transform's array directly at offset 0, with no clone taken through
        // getValues.
        return postConcat(transform.values, 0);
    }

    public MutableAffineTransform postConcat(float[] values) {
        return postConcat(values, 0);
    }

    public MutableAffineTransform postConcat(float[] values, int offset) {
        Matrix3x3.postConcat(this.values, values, offset);
        return this;
    }

    /**
     * These hide the identical factories in AffineTransform and pass the Matrix3x3 result with
     * shared set to true.
     */
    public static MutableAffineTransform rotationTransform(float angle, float pivotX, float pivotY) {
        return new MutableAffineTransform(true, Matrix3x3.newRotation(angle, pivotX, pivotY));
    }

    public static MutableAffineTransform scaleTransform(float scaleX, float scaleY) {
        return new MutableAffineTransform(true, Matrix3x3.newScale(scaleX, scaleY));
    }

    public static MutableAffineTransform translationTransform(float dx, float dy) {
        return new MutableAffineTransform(true, Matrix3x3.newTranslation(dx, dy));
    }

}
