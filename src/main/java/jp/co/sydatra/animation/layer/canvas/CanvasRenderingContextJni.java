/*
 * Implements a canvas rendering context whose transform state lives in native code. Each
 * translate, scale, rotate, concat or setTransform call first updates the native model-view
 * matrix, then reads back the combined projection-model-view matrix and flattens it into an
 * Android 3x3 Matrix that is set on the wrapped Canvas. Transform and alpha stacks are kept on the
 * Java side. Clipping goes straight to the Canvas, with an optional inverted mode that is switched
 * on or off by clipping against the whole canvas with reverse difference. Colors and bitmaps are
 * drawn through one shared Paint, and native state is released in finalize.
 */
package jp.co.sydatra.animation.layer.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Pair;

import java.util.LinkedList;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.glanimation.library.Library;
import jp.co.sydatra.opengl.resource.TextureImage;

public class CanvasRenderingContextJni implements CanvasRenderingContext {

	private SharedResource sharedResource;
	private Canvas canvas;

	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG |
			Paint.ANTI_ALIAS_FLAG);
	/**
	 * Each entry pairs the native model-view values with the Android Matrix that was set on the
	 * canvas at push time, so popTransform can restore both sides together and keep them in step.
	 */
	private LinkedList<Pair<float[], Matrix>> modelViewMatrixStack =
			new LinkedList<Pair<float[], Matrix>>();
	/**
	 * Saved alpha values for pushAlpha and popAlpha, restored last in first out.
	 */
	private LinkedList<Float> alphaStack = new LinkedList<Float>();
	/**
	 * The Matrix last set on the canvas; applyMatrix overwrites this object in place, which is why
	 * pushTransform stacks it and then replaces the field with a copy.
	 */
	private Matrix matrix = new Matrix();
	
	private long nativeInstance;
	private float alpha = 1;
	/**
	 * When true, the canvas clip holds the complement of the logical clip, that is, everything
	 * inside the canvas bounds but outside it.
	 */
	private boolean reverseClipping = false;
	
	static {
		// Runs once when the class loads, so the native methods are bound before the first
		// constructor calls them.
		Library.ensureLibraryLoaded();
	}
	
	public CanvasRenderingContextJni(SharedResource sharedResource,
			Canvas canvas, int width, int height) {
		this.sharedResource = sharedResource;
		this.canvas = canvas;

		// Must come before the matrix read on the next line, because the projection matrix
		// returned there comes from native state set up with this width and height.
		nativeInitialize(sharedResource, width, height);
		applyMatrix(this.canvas, nativeGetProjectionModelViewMatrix(), matrix);

		// CLEAR mode wipes every pixel to transparent, so content already in the canvas does not
		// show through.
		this.canvas.drawColor(Color.Clear.toArgb32(), PorterDuff.Mode.CLEAR);
	}
	
	@Override
	public void translate(float x, float y, float z) {
		nativeTranslate(x, y, z);
		applyMatrix(canvas, nativeGetProjectionModelViewMatrix(), matrix);
	}

	@Override
	public void scale(float x, float y, float z) {
		nativeScale(x, y, z);
		applyMatrix(canvas, nativeGetProjectionModelViewMatrix(), matrix);
	}

	@Override
	public void rotate(float a, float x, float y, float z) {
		nativeRotate(a, x, y, z);
		applyMatrix(canvas, nativeGetProjectionModelViewMatrix(), matrix);
	}

	@Override
	public void concat(Transform transform) {
		nativeConcat(transform.getValues());
		applyMatrix(canvas, nativeGetProjectionModelViewMatrix(), matrix);
	}

	@Override
	public Transform getTransform() {
		return new Transform(nativeGetModelViewMatrix());
	}

	@Override
	public void setTransform(Transform transform) {
		nativeSetModelViewMatrix(transform.getValues());
		applyMatrix(canvas, nativeGetProjectionModelViewMatrix(), matrix);
	}

	@Override
	public void pushTransform() {
		modelViewMatrixStack.addLast(Pair.create(
				nativeGetModelViewMatrix(), matrix));
		matrix = new Matrix(matrix);
	}

	@Override
	public void popTransform() {
		// Popping an empty stack does nothing and leaves the current transform in place.
		if(!modelViewMatrixStack.isEmpty()) {
			Pair<float[], Matrix> pair = modelViewMatrixStack.removeLast();
			nativeSetModelViewMatrix(pair.first);
			matrix = pair.second;
			// Sets the saved Matrix directly instead of recomputing it from the restored native
			// values.
			canvas.setMatrix(matrix);
		}
	}

	@Override
	public float getAlpha() {
		return alpha;
	}

	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@Override
	public void pushAlpha() {
		alphaStack.addLast(alpha);
	}

	@Override
	public void popAlpha() {
		if(!alphaStack.isEmpty()) {
			alpha = alphaStack.removeLast();
		}
	}

	@Override
	public void andClipping(Rect2 rect) {
		// In inverted mode the clip is flipped back to its normal form, combined with the
		// rectangle, then flipped again, so the rectangle acts on the logical clip and not on its
		// complement.
		if(reverseClipping) {
			reverseClipping(canvas);
		}
		canvas.clipRect(toRectF(rect), Region.Op.INTERSECT);
		if(reverseClipping) {
			reverseClipping(canvas);
		}
	}

	@Override
	public void orClipping(Rect2 rect) {
		if(reverseClipping) {
			reverseClipping(canvas);
		}
		canvas.clipRect(toRectF(rect), Region.Op.UNION);
		if(reverseClipping) {
			reverseClipping(canvas);
		}
	}

	@Override
	public void setClipping(Rect2 rect) {
		if(reverseClipping) {
			reverseClipping(canvas);
		}
		canvas.clipRect(toRectF(rect), Region.Op.REPLACE);
		if(reverseClipping) {
			reverseClipping(canvas);
		}
	}

	@Override
	public void clearClipping() {
		// Only the matrix is saved, so the restore below brings back the transform while the clip
		// set here remains.
		int saveCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
		try {
			// An identity matrix makes the rectangles below device pixels that cover the whole
			// canvas.
			canvas.setMatrix(new Matrix());
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			canvas.clipRect(0, 0, width, height, Region.Op.REPLACE);
			if(reverseClipping) {
				// Reverse difference of the full canvas against a full clip leaves an empty clip,
				// which is the inverted form of a clip that allows everything.
				canvas.clipRect(0, 0, width, height, Region.Op.REVERSE_DIFFERENCE);
			}
		}
		finally {
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	public boolean isReverseClippingEnabled() {
		return reverseClipping;
	}
	
	@Override
	public void setReverseClipping(boolean reverseClipping) {
		// XOR is true only when the requested mode differs from the current one, so setting the
		// same mode twice does not flip the clip twice.
		if(this.reverseClipping ^ reverseClipping) {
			reverseClipping(canvas);

			this.reverseClipping = reverseClipping;
		}
	}

	@Override
	public void renderColor(Color color, Rect2 bounds) {
		RectF rect = toRectF(bounds);

		// quickReject skips drawing when the transformed rectangle lies wholly outside the current
		// clip.
		if(!canvas.quickReject(rect, Canvas.EdgeType.BW)) {
			// Only color and style of the shared paint change here; the bitmap filter flag stays
			// as setImageFilter left it.
			paint.setColor(color.toArgb32());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect, paint);
		}
	}

	@Override
	public void renderImage(TextureImage textureImage, Rect2 bounds) {
		renderImage(textureImage.getImage(), bounds);
	}

	@Override
	public boolean isImageFilterEnabled() {
		return paint.isFilterBitmap();
	}

	@Override
	public void setImageFilter(boolean imageFilter) {
		paint.setFilterBitmap(imageFilter);
	}

	@Override
	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	public SharedResource getSharedResource() {
		return sharedResource;
	}

	@Override
	public boolean isNative() {
		return true;
	}
	
	@Override
	public void finalize() throws Throwable {
		nativeFinalize();
		super.finalize();
	}

	private final native void nativeInitialize(SharedResource sharedResource, int width, int height);
	private final native void nativeFinalize();
	private final native void nativeTranslate(float x, float y, float z);
	private final native void nativeScale(float x, float y, float z);
	private final native void nativeRotate(float a, float x, float y, float z);
	private final native void nativeConcat(float[] values);
	private final native float[] nativeGetModelViewMatrix();
	private final native void nativeSetModelViewMatrix(float[] values);
	private final native float[] nativeGetProjectionModelViewMatrix();

	private static RectF toRectF(Rect2 rect) {
		Point2 origin = rect.getOrigin();
		Size2 size = rect.getSize();

		return toRectF(origin.getX(), origin.getY(), size.getWidth(),
				size.getHeight());
	}
	
	/**
	 * Normalizes negative sizes: x = 10 with width = -4 gives right = 6, so the RectF spans 6 to
	 * 10.
	 */
	private static RectF toRectF(float x, float y, float width, float height) {
		float right = x + width;
		float bottom = y + height;
		
		return new RectF(Math.min(x, right), Math.min(y, bottom),
				Math.max(x, right), Math.max(y, bottom));
	}

	/**
	 * Reads the 4x4 array in OpenGL column-major order, where 12 and 13 hold translation, and
	 * drops the z row and column: 0, 4 and 12 form the x row, 1, 5 and 13 the y row, 3 and 7 the
	 * perspective terms. Each value is divided by element 15 so the last entry is 1; for example w
	 * = 2 and element 12 = 20 give an x translation of 10.
	 */
	private static void applyMatrix(Canvas canvas, float[] projectionModelViewMatrix, Matrix matrix) {
		float w = projectionModelViewMatrix[15];
		float values[] = {
				projectionModelViewMatrix[0] / w,
				projectionModelViewMatrix[4] / w,
				projectionModelViewMatrix[12] / w,
				projectionModelViewMatrix[1] / w,
				projectionModelViewMatrix[5] / w,
				projectionModelViewMatrix[13] / w,
				projectionModelViewMatrix[3] / w,
				projectionModelViewMatrix[7] / w,
				1
		};
		matrix.setValues(values);
		canvas.setMatrix(matrix);
	}

	/**
	 * Replaces the clip with the full canvas minus the current clip, in device pixels because the
	 * matrix is cleared first; calling it twice gives back the original clip within the canvas
	 * bounds.
	 */
	private static void reverseClipping(Canvas canvas) {		
		int saveCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
		try {
			canvas.setMatrix(null);
			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(),
					Region.Op.REVERSE_DIFFERENCE);
		}
		finally {
			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	public void renderImage(Bitmap image, Rect2 bounds) {
		Point2 origin = bounds.getOrigin();
		Size2 size = bounds.getSize();
		float x = origin.getX();
		float y = origin.getY();
		float width = size.getWidth();
		float height = size.getHeight();	
		
		// Tests the normalized rectangle, since the raw bounds may have a negative width or
		// height.
		if(!canvas.quickReject(toRectF(x, y, width, height), Canvas.EdgeType.BW)) {
			int saveCount = canvas.save();
			try {
				// Mirrors about the bounds origin on each axis whose size is negative. For x = 10
				// and width = -4 the bitmap is drawn into 10 to 14 and flipped about x = 10 onto 6
				// to 10, matching the rectangle toRectF gives.
				canvas.translate(x, y);
				float sx = (width < 0.0f ? -1.0f : 1.0f);
				float sy = (height < 0.0f ? -1.0f : 1.0f);
				canvas.scale(sx, sy);
				canvas.translate(-x, -y);

				// Opaque black sets the paint alpha to full, so the bitmap is drawn with only its
				// own alpha.
				paint.setColor(0xff000000);
				canvas.drawBitmap(image, 
						new Rect(0, 0, image.getWidth(), image.getHeight()),
						new RectF(x, y, Math.abs(width) + x, Math.abs(height) + y),
						paint);
			}
			finally {
				canvas.restoreToCount(saveCount);
			}
		}
	}
		
}
