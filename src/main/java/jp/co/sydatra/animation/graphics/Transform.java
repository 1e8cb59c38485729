/*
 * Keeps a transform's matrix as a float array built by Matrix4x4, and getValues hands out a clone
 * so the stored array is never exposed. Equality compares the arrays element by element. The
 * static factories build translation, rotation and scale matrices and pass them into
 * MutableTransform on the no-copy path.
 */
package jp.co.sydatra.animation.graphics;

import java.util.Arrays;

import jp.co.sydatra.animation.math.Matrix4x4;

public class Transform {
    
    protected final float[] values;
    
    public Transform() {
        values = Matrix4x4.newIdentity();
    }
    
    public Transform(Transform other) {
        this(other.values);
    }
    
    public Transform(float[] values) {
        this(values, 0);
    }
    
    public Transform(float[] values, int start) {
        this.values = Matrix4x4.copy(values, start);
    }
    
    /**
     * With noCopy true, the caller's array is kept by reference, so any later write to that array
     * changes this transform; the factories use this only for arrays they have just built.
     */
    protected Transform(boolean noCopy, float[] values) {
        if (noCopy) {
            this.values = values;
        } else {
            this.values = Matrix4x4.copy(values);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof Transform) {
            Transform other = (Transform)object;
            return Arrays.equals(values, other.values);
        } else {
            return false;
        }
    }
    
    public float[] getValues() {
        return values.clone();
    }
    
    public static final Transform staticIdentityTransform = new Transform(Matrix4x4.newIdentity());

    public static MutableTransform translationTransform(float tx, float ty, float tz) {
        return new MutableTransform(true, Matrix4x4.newTranslation(tx, ty, tz));
    }

    public static MutableTransform rotationTransform(float angle, float ax, float ay, float az) {
        return new MutableTransform(true, Matrix4x4.newRotation(angle, ax, ay, az));
    }

    public static MutableTransform scaleTransform(float sx, float sy, float sz) {
        return new MutableTransform(true, Matrix4x4.newScale(sx, sy, sz));
    }
    
}
