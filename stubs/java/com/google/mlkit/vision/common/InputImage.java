// Stand-in for com.google.mlkit.vision.common.InputImage (not served here): an image handed to
// a scanner, with its rotation.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {

    private final Bitmap mBitmap;
    private final int mRotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        mBitmap = bitmap;
        mRotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // Any rotation passes here; ML Kit accepts only right angles.
        return new InputImage(bitmap, rotationDegrees);
    }
}
