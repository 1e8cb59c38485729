/*
 * Implements the rendering context on an Android Canvas. A 4x4 model-view matrix is kept beside a
 * fixed perspective projection, and after every transform change their product is flattened into
 * the Canvas's 3x3 matrix, giving perspective to content drawn in the z = 0 plane. pushTransform
 * and popTransform save and restore the model-view and Canvas matrix as a pair, while a second
 * stack does the same for alpha. Clipping uses a single Canvas save, taken at the first clip call,
 * plus a device-space Path that mirrors the combined clip, because a Canvas clip can only narrow.
 * The constructor clears the canvas, so each instance starts from a blank frame.
 */
package jp.co.sydatra.animation.layer.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Pair;

import java.util.LinkedList;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.MutableTransform;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.math.Matrix4x4;
import jp.co.sydatra.opengl.resource.TextureImage;

/**
 * Javaによるキャンバス描画コンテキスト
 */
public class CanvasRenderingContextJava implements CanvasRenderingContext
{
    private Canvas canvas;
    private SharedResource sharedResource;

    /**
     * Bitmap filtering starts on, so isImageFilterEnabled returns true until
     * setImageFilter(false).
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Each entry pairs a saved model-view with the Canvas matrix computed from it, so popping
     * needs no recomputation.
     */
    private LinkedList<Pair<MutableTransform, Matrix>> modelViewMatrixStack = new LinkedList<Pair<MutableTransform, Matrix>>();
    private LinkedList<Float> alphaStack = new LinkedList<Float>();

    private MutableTransform projectionMatrix;
    private MutableTransform modelViewMatrix;
    private Matrix matrix = new Matrix();
    private float alpha = 1f;
    private boolean reverseClipping = false;
    /**
     * Canvas save count from the first clip call; -1 means no clip is active.
     */
    private int clipSaveCount = -1;
    /**
     * Combined clip in device pixels, unaffected by later transform changes; meaningful only while
     * clipSaveCount is set.
     */
    private Path clipPath = new Path();

    /**
     * コンストラクター
     *
     * @param sharedResource 共有リソース
     * @param canvas キャンバス
     * @param width キャンバスの幅
     * @param height キャンバスの高さ
     */
    public CanvasRenderingContextJava(
        SharedResource sharedResource, Canvas canvas, int width, int height)
    {
        this.sharedResource = sharedResource;

        this.canvas = canvas;
        float canvasWidth = width;
        float canvasHeight = height;
        // Example: 800x600 gives canvasSize 1600, near 800 and far 2400. The model-view pushes the
        // scene back by 1600, and the projection's x scale, 2·near/width = 1600, divided by that
        // depth works out to a 1:1 pixel scale at z = 0.
        float canvasSize = Math.max(canvasWidth, canvasHeight) * 2f;

        float[] p = frustum(
            -0.5f, 0.5f, -0.5f, 0.5f, canvasSize / 2f, (canvasSize / 2f) + canvasSize);

        // 投影行列
        projectionMatrix = new MutableTransform(p);
        // Moves the projected origin to the canvas centre, for example (400,300) on 800x600.
        projectionMatrix.postTranslate(canvasWidth / 2f, canvasHeight / 2f, 0f);

        // モデルビュー行列
        modelViewMatrix = new MutableTransform();
        modelViewMatrix.preTranslate(0f, 0f, -canvasSize);

        modelViewMatrixStack.clear();
        alphaStack.clear();

        applyMatrix(this.canvas, projectionMatrix.getValues(), modelViewMatrix.getValues(), matrix);
        this.canvas.drawColor(Color.Clear.toArgb32(), PorterDuff.Mode.CLEAR);
    }

    @Override
    public void translate(float x, float y, float z)
    {
        modelViewMatrix.preTranslate(x, y, z);
        // Every transform change recomputes the Canvas matrix at once, so drawing calls always see
        // the current model-view.
        applyMatrix(canvas, projectionMatrix.getValues(), modelViewMatrix.getValues(), matrix);
    }

    @Override
    public void scale(float x, float y, float z)
    {
        modelViewMatrix.preScale(x, y, z);
        applyMatrix(canvas, projectionMatrix.getValues(), modelViewMatrix.getValues(), matrix);
    }

    @Override
    public void rotate(float angle, float x, float y, float z)
    {
        modelViewMatrix.preRotate(angle, x, y, z);
        applyMatrix(canvas, projectionMatrix.getValues(), modelViewMatrix.getValues(), matrix);
    }

    @Override
    public void concat(Transform transform)
    {
        modelViewMatrix.preConcat(transform.getValues(), 0);
        applyMatrix(canvas, projectionMatrix.getValues(), modelViewMatrix.getValues(), matrix);
    }

    @Override
    public Transform getTransform()
    {
        return new Transform(modelViewMatrix);
    }

    @Override
    public void setTransform(Transform transform)
    {
        // Replaces the whole model-view, including the depth offset set in the constructor, so a
        // value taken from getTransform keeps the 1:1 scale.
        modelViewMatrix.setValues(transform);
        applyMatrix(canvas, projectionMatrix.getValues(), modelViewMatrix.getValues(), matrix);
    }

    @Override
    public void pushTransform()
    {
        // Stores the current objects and continues on copies, so a saved pair is never mutated;
        // the Canvas matrix is unchanged and need not be set.
        modelViewMatrixStack.addLast(Pair.create(modelViewMatrix, matrix));
        modelViewMatrix = new MutableTransform(modelViewMatrix);
        matrix = new Matrix(matrix);
    }

    @Override
    public void popTransform()
    {
        // Popping an empty stack does nothing; otherwise the saved Canvas matrix is set back
        // without recomputation.
        if (!modelViewMatrixStack.isEmpty())
        {
            Pair<MutableTransform, Matrix> pair = modelViewMatrixStack.removeLast();
            modelViewMatrix = pair.first;
            matrix = pair.second;
            canvas.setMatrix(matrix);
        }
    }

    @Override
    public void pushAlpha()
    {
        alphaStack.addLast(alpha);
    }

    @Override
    public void popAlpha()
    {
        if (!alphaStack.isEmpty())
        {
            // An unmatched pop leaves alpha unchanged.
            alpha = alphaStack.removeLast();
        }
    }

    @Override
    public void andClipping(Rect2 bounds)
    {
        // Canvas takes only INTERSECT and DIFFERENCE (Android 9 and later): while reverse clipping
        // is on, the rect is cut out of the clip instead of kept.
        saveClipping();
        // clipPath receives the rect already mapped to device pixels, while clipRect goes through
        // the Canvas matrix; both describe the same region.
        clipPath.op(toDevicePath(bounds), reverseClipping ? Path.Op.DIFFERENCE : Path.Op.INTERSECT);
        canvas.clipRect(toRectF(bounds), reverseClipping ? Region.Op.DIFFERENCE : Region.Op.INTERSECT);
    }

    @Override
    public void orClipping(Rect2 bounds)
    {
        saveClipping();
        // Example: setClipping(A) then orClipping(B) leaves clipPath as A∪B. An orClipping with no
        // prior clip unites with the full canvas rect and so clips nothing.
        clipPath.op(toDevicePath(bounds), reverseClipping ? Path.Op.DIFFERENCE : Path.Op.UNION);
        if (reverseClipping)
        {
            canvas.clipRect(toRectF(bounds), Region.Op.DIFFERENCE);
        }
        else
        {
            // Canvas takes no UNION either: the clip saved by the first clipping call comes back
            // and is cut to the combined clip, which clipPath keeps in device space.
            canvas.restoreToCount(clipSaveCount);
            clipSaveCount = canvas.save();
            // restoreToCount also restored the matrix saved with the clip, so the device-space
            // path is applied under the identity matrix and the current matrix is set back
            // afterwards.
            canvas.setMatrix(null);
            canvas.clipPath(clipPath);
            canvas.setMatrix(matrix);
        }
    }

    @Override
    public void setClipping(Rect2 bounds)
    {
        // Drops any earlier clip, so the rect is intersected with the full canvas only.
        clearClipping();
        andClipping(bounds);
    }

    @Override
    public void clearClipping()
    {
        // The clip before the first clipping call comes back; the matrix is set again.
        if (clipSaveCount >= 0)
        {
            canvas.restoreToCount(clipSaveCount);
            clipSaveCount = -1;
            // The matrix restored with the save may be older than the current one, hence it is set
            // again.
            canvas.setMatrix(matrix);
        }
    }

    private void saveClipping()
    {
        // Only the first clip call saves; later calls share that save count so clearClipping
        // undoes all of them at once, and clipPath restarts as the full canvas rect.
        if (clipSaveCount < 0)
        {
            clipSaveCount = canvas.save();
            clipPath.reset();
            clipPath.addRect(0f, 0f, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        }
    }

    private Path toDevicePath(Rect2 bounds)
    {
        Path path = new Path();
        path.addRect(toRectF(bounds), Path.Direction.CW);
        // Maps through the current 3x3 Canvas matrix, perspective included.
        path.transform(matrix);
        return path;
    }

    @Override
    public void setReverseClipping(boolean reverse)
    {
        reverseClipping = reverse;
    }

    @Override
    public void renderColor(Color color, Rect2 bounds)
    {
        RectF rect = toRectF(bounds);
        // Skips drawing when the rect, under the current matrix, lies fully outside the clip.
        if (!canvas.quickReject(rect, Canvas.EdgeType.BW))
        {
            // Colour and style are set on every call because the same Paint is also used for image
            // drawing.
            paint.setColor(color.toArgb32());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void renderImage(TextureImage image, Rect2 bounds)
    {
        renderImage(image.getImage(), bounds);
    }

    @Override
    public boolean isImageFilterEnabled()
    {
        return paint.isFilterBitmap();
    }

    @Override
    public void setImageFilter(boolean enabled)
    {
        paint.setFilterBitmap(enabled);
    }

    @Override
    public void renderImage(Bitmap image, Rect2 bounds)
    {
        Point2 origin = bounds.getOrigin();
        Size2 size = bounds.getSize();
        float x = origin.getX();
        float y = origin.getY();
        float width = size.getWidth();
        float height = size.getHeight();
        if (!canvas.quickReject(toRectF(x, y, width, height), Canvas.EdgeType.BW))
        {
            int count = canvas.save();
            try
            {
                canvas.translate(x, y);
                // Negative sizes mirror about (x, y): width -100 at x = 50 draws the bitmap
                // flipped over 50 to -50, matching the normalised rect used by quickReject.
                canvas.scale((width < 0f) ? -1f : 1f, (height < 0f) ? -1f : 1f);
                canvas.translate(-x, -y);

                // Opaque black gives the paint full alpha, so the bitmap is drawn at full opacity
                // whatever fill colour came before.
                paint.setColor(0xff000000);
                canvas.drawBitmap(
                    image,
                    new Rect(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(x, y, Math.abs(width) + x, Math.abs(height) + y),
                    paint);
            }
            finally
            {
                // Restored in finally so the mirror scale never reaches later drawing.
                canvas.restoreToCount(count);
            }
        }
    }

    @Override
    public float getAlpha()
    {
        return alpha;
    }

    @Override
    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
    }

    @Override
    public Canvas getCanvas()
    {
        return canvas;
    }

    @Override
    public SharedResource getSharedResource()
    {
        return sharedResource;
    }

    @Override
    public boolean isNative()
    {
        return false;
    }

    @Override
    public boolean isReverseClippingEnabled()
    {
        return reverseClipping;
    }

    private static RectF toRectF(Rect2 bounds)
    {
        Point2 position = bounds.getOrigin();
        Size2 size = bounds.getSize();
        return toRectF(position.getX(), position.getY(), size.getWidth(), size.getHeight());
    }

    private static RectF toRectF(float x, float y, float width, float height)
    {
        float left = x;
        float top = y;
        float right = left + width;
        float bottom = top + height;
        // Normalises negative sizes: x 10 with width -30 gives left -20 and right 10.
        return new RectF(Math.min(left, right), Math.min(top, bottom),
                         Math.max(left, right), Math.max(top, bottom));
    }

    private static void applyMatrix(Canvas canvas,
                                    float[] projectionMatrix, float[] modelViewMatrix, Matrix matrix)
    {
        // A fresh work array on each call leaves the method with no shared state.
        float[] matrixWork = new float[16];
        Matrix4x4.setConcat(matrixWork, projectionMatrix, modelViewMatrix);
        applyMatrix(canvas, matrixWork, matrix);
    }

    private static void applyMatrix(Canvas canvas, float[] matrix, Matrix dst)
    {
        // Keeps the x, y and w rows and columns of the 4x4, dropping z, and divides by the w term
        // so the 3x3's last element is 1; right after construction that term is 1600.
        float w = matrix[15];
        dst.setValues(new float[]{
            matrix[0] / w, matrix[4] / w,                    matrix[12] / w,
            matrix[1] / w, matrix[5] / w,                    matrix[13] / w,
            matrix[3] / w, matrix[7] / w,                    1f
        });
        canvas.setMatrix(dst);
    }

    // 透視投影行列を作成します。
    private static float[] frustum(float left, float right, float bottom, float top, float near, float far)
    {
        // Perspective matrix in the layout applyMatrix reads; m[11] = -1 copies -z into w for the
        // perspective divide, and m[15] is 0.
        float[] m = new float[16];
        float near2 = 2f * near;
        float width = right - left;
        m[0] = near2 / width;
        m[1] = 0f;
        m[2] = 0f;
        m[3] = 0f;
        m[4] = 0f;
        float height = top - bottom;
        m[5] = near2 / height;
        m[6] = 0f;
        m[7] = 0f;
        m[8] = (right + left) / width;
        m[9] = (top + bottom) / height;
        float depth = near - far;
        m[10] = (near + far) / depth;
        m[11] = -1f;
        m[12] = 0f;
        m[13] = 0f;
        m[14] = near2 * far / depth;
        m[15] = 0f;
        return m;
    }
}
