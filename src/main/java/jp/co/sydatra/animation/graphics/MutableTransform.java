/*
 * Editable transform built on Matrix4x4. Every set, rotate, scale, translate and concat call
 * rewrites the backing array through a Matrix4x4 routine and returns this for chaining. getValues
 * returns the backing array itself, so writes to it change the transform. Overloads that take a
 * Transform or an array without an offset lead into the array-and-offset form, reading the other
 * transform's array directly.
 */
package jp.co.sydatra.animation.graphics;

import jp.co.sydatra.animation.math.Matrix4x4;

public class MutableTransform extends Transform {

    public MutableTransform() {
    }

    public MutableTransform(Transform transform) {
        super(transform);
    }

    public MutableTransform(float[] values) {
        super(values);
    }

    public MutableTransform(float[] values, int offset) {
        super(values, offset);
    }

    protected MutableTransform(boolean shared, float[] values) {
        // The static factories below use this path with shared set to true.
        super(shared, values);
    }

    @Override
    public float[] getValues() {
        // Returns the live array rather than a copy; callers that keep it see later edits and can
        // change this transform through it.
        return this.values;
    }

    public MutableTransform setValues(Transform transform) {
        // Reads the other transform's array directly at offset 0, not through its getValues.
        return setValues(transform.values, 0);
    }

    public MutableTransform setValues(float[] values) {
        return setValues(values, 0);
    }

    public MutableTransform setValues(float[] values, int offset) {
        // Matrix4x4.assign fills the existing array from the source at offset.
        Matrix4x4.assign(this.values, 0, values, offset);
        return this;
    }

    public boolean invert() {
        // Returns the boolean from Matrix4x4.invert instead of this, so this call ends a chain.
        return Matrix4x4.invert(this.values);
    }

    public MutableTransform setConcat(Transform left, Transform right) {
        return setConcat(left.values, 0, right.values, 0);
    }

    public MutableTransform setConcat(float[] left, float[] right) {
        return setConcat(left, 0, right, 0);
    }

    public MutableTransform setConcat(
            float[] left, int leftOffset, float[] right, int rightOffset)
    {
        // Each operand is read at its own offset, and the product is written starting at offset 0
        // of this transform's array.
        Matrix4x4.setConcat(this.values, 0, left, leftOffset, right, rightOffset);
        return this;
    }

    public MutableTransform setIdentity() {
        // Resets the existing array, so references from getValues see the identity afterwards.
        Matrix4x4.setIdentity(this.values);
        return this;
    }

    public boolean setInvert(Transform source) {
        return setInvert(source.values, 0);
    }

    public boolean setInvert(float[] source) {
        return setInvert(source, 0);
    }

    public boolean setInvert(float[] source, int offset) {
        // Writes into this transform from source at offset and, like invert, returns Matrix4x4's
        // boolean rather than this.
        return Matrix4x4.setInvert(this.values, 0, source, offset);
    }

    public MutableTransform setRotate(float angle, float axisX, float axisY, float axisZ) {
        // Replaces the whole matrix with a rotation by angle about the axis (axisX, axisY, axisZ),
        // discarding the earlier contents.
        Matrix4x4.setRotate(this.values, angle, axisX, axisY, axisZ);
        return this;
    }

    public MutableTransform setScale(float scaleX, float scaleY, float scaleZ) {
        Matrix4x4.setScale(this.values, scaleX, scaleY, scaleZ);
        return this;
    }

    public MutableTransform setTranslate(float dx, float dy, float dz) {
        Matrix4x4.setTranslate(this.values, dx, dy, dz);
        return this;
    }

    public MutableTransform preRotate(float angle, float axisX, float axisY, float axisZ) {
        // The pre and post variants give the same arguments to different Matrix4x4 routines that
        // combine with the current contents; the set forms replace them instead.
        Matrix4x4.preRotate(this.values, angle, axisX, axisY, axisZ);
        return this;
    }

    public MutableTransform postRotate(float angle, float axisX, float axisY, float axisZ) {
        Matrix4x4.postRotate(this.values, angle, axisX, axisY, axisZ);
        return this;
    }

    public MutableTransform preScale(float scaleX, float scaleY, float scaleZ) {
        Matrix4x4.preScale(this.values, scaleX, scaleY, scaleZ);
        return this;
    }

    public MutableTransform postScale(float scaleX, float scaleY, float scaleZ) {
        Matrix4x4.postScale(this.values, scaleX, scaleY, scaleZ);
        return this;
    }

    public MutableTransform preTranslate(float dx, float dy, float dz) {
        Matrix4x4.preTranslate(this.values, dx, dy, dz);
        return this;
    }

    public MutableTransform postTranslate(float dx, float dy, float dz) {
        Matrix4x4.postTranslate(this.values, dx, dy, dz);
        return this;
    }

    public MutableTransform preConcat(Transform transform) {
        // Passing this transform itself hands Matrix4x4.preConcat one array as both target and
        // operand.
        return preConcat(transform.values, 0);
    }

    public MutableTransform preConcat(float[] values) {
        return preConcat(values, 0);
    }

    public MutableTransform preConcat(float[] values, int offset) {
        // The operand is read from offset onward, and this transform's array is updated in place.
        Matrix4x4.preConcat(this.values, values, offset);
        return this;
    }

    public MutableTransform postConcat(Transform transform) {
        // Reads the other transform's array directly at offset 0.
        return postConcat(transform.values, 0);
    }

    public MutableTransform postConcat(float[] values) {
        return postConcat(values, 0);
    }

    public MutableTransform postConcat(float[] values, int offset) {
        Matrix4x4.postConcat(this.values, values, offset);
        return this;
    }

    /**
     * Each factory passes the Matrix4x4-built array to the protected constructor with shared set
     * to true.
     */
    public static MutableTransform rotationTransform(float angle, float axisX, float axisY, float axisZ) {
        return new MutableTransform(true, Matrix4x4.newRotation(angle, axisX, axisY, axisZ));
    }

    public static MutableTransform scaleTransform(float scaleX, float scaleY, float scaleZ) {
        return new MutableTransform(true, Matrix4x4.newScale(scaleX, scaleY, scaleZ));
    }

    public static MutableTransform translationTransform(float dx, float dy, float dz) {
        return new MutableTransform(true, Matrix4x4.newTranslation(dx, dy, dz));
    }

}
