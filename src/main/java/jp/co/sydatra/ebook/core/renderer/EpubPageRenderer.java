/*
 * Wraps one native page object behind the PageRenderer interface. The constructor stores the
 * pointer and initializes the native side, and each method forwards the pointer, returning an
 * empty default (no drawing, empty size, false, color 0) while it is zero. dispose frees the
 * native object once and zeroes the pointer, so later calls become no-ops.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

/**
 * ePubのページをレンダリングするクラス
 */
public class EpubPageRenderer implements Renderer.PageRenderer {
    /**
     * ネイティブリソースの参照用ポインタ。
     */
    private long mNativeObjectPointer;
    /**
     * マトリクスをnativeに渡す際に変換する。
     */
    private final float[] mTransformValues = new float[9];

    /**
     * コンストラクタ。
     */
    EpubPageRenderer(long nativePointer) {
        mNativeObjectPointer = nativePointer;
        init(mNativeObjectPointer);
    }

    @Override
    public void render(Bitmap bitmap, Matrix matrix) {
        if (mNativeObjectPointer == 0) {
            return;
        }
        // The matrix's nine values are copied into the reused array in row-major order before the
        // native call.
        matrix.getValues(mTransformValues);
        render(mNativeObjectPointer, bitmap, mTransformValues);
    }

    @Override
    public Point getSize() {
        if (mNativeObjectPointer != 0) {
            int[] size = getSize(mNativeObjectPointer);
            // A native result that is null or not exactly two values is treated as an empty size.
            if (size != null && size.length == 2) {
                return new Point(size[0], size[1]);
            }
        }
        return new Point();
    }
    
    @Override
    public boolean isVertical() {
        if(mNativeObjectPointer != 0) {
            return isVertical(mNativeObjectPointer);
        }
        return false;
    }
    
    @Override
    public int getBackgroundColor() {
        if(mNativeObjectPointer != 0) {
            return getBackgroundColor(mNativeObjectPointer);
        }
        return 0;
    }

    @Override
    public void dispose() {
        if (mNativeObjectPointer != 0) {
            dispose(mNativeObjectPointer);
            mNativeObjectPointer = 0;
        }
    }

    private native void init(long pointer);
    private native void render(long pointer, Bitmap bitmap, float[] matrix);
    private native int[] getSize(long pointer);
    private native boolean isVertical(long pointer); 
    private native int getBackgroundColor(long pointer);
    private native void dispose(long pointer);
}
