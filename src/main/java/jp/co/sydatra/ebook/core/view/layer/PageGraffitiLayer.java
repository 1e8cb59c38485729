/*
 * Shows freehand graffiti annotations over a page and lets the user draw a new one or select an
 * existing one by tapping. Annotations passed in are filtered to those whose character range
 * overlaps the current page and wrapped as Graffiti objects, which keep paths in coordinates
 * normalized to 0..1 of the layer size. In DRAWING mode the start, add and end calls build strokes
 * into mDrawingGraffiti, which getDrawingAnnotation exposes as an annotation; in NONE mode
 * touchToPage hit-tests and selects. Rendering draws the page's graffiti, then the selection at
 * full opacity, then the drawing or a dark overlay depending on the mode.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.generic.CanvasLayer;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.graphics.SegmentedPath;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.Renderer;

public class PageGraffitiLayer extends CanvasLayer {
	/**
	 * The modes are plain int constants; source retention only marks parameters such as setMode's.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface DrawingMode {
		int NONE = 0;
		int DRAWING = 1;
		int DISABLED = 2;
	}

	/**
	 * Holds one annotation's strokes and the paint used to draw them; stroke width is stored as a
	 * fraction of layer width, so it scales with the page.
	 */
	public static class Graffiti {
		private final HBAnnotation mAnnotation;
		private final List<SegmentedPath> mPaths = new ArrayList<SegmentedPath>();
		/**
		 * The in-progress stroke is drawn with the finished paths but is not hit-tested until
		 * endDrawingPath moves it into mPaths.
		 */
		private SegmentedPath mDrawingPath = null;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float mStrokeWidthScale = 0.03f;

		/**
		 * Scratch objects reused on every render instead of allocating a new path and matrix for
		 * each draw.
		 */
		private final Path sScaledPathBuffer = new Path();
		private final Matrix sScaleMatrixBuffer = new Matrix();

		private static final float HITTEST_LINEWIDTH_SCALE = 4.0f;

		public Graffiti() {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setColor(0xFF0099CC);
			mPaint.setAlpha(128);

			// No source annotation; this form is used for a new drawing.
			mAnnotation = null;
		}

		public Graffiti(HBAnnotation annotation) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setColor(annotation.getDrawColor());
			mPaint.setAlpha(128);

			for (int i = 0; i < annotation.getGraffitiPathCount(); i++) {
				mPaths.add(new SegmentedPath(annotation.getGraffitiPath(i)));
			}
			mStrokeWidthScale = annotation.getGraffitiStrokeWidthScale();

			mAnnotation = annotation;
		}

		public void renderInCanvas(Canvas canvas, float width, float height) {
			// E.g. the default 0.03 on an 800-wide layer gives a 24-pixel stroke.
			mPaint.setStrokeWidth(mStrokeWidthScale * width);

			// paths are stored in normalized coordinates
			sScaleMatrixBuffer.setScale(width, height);
			sScaledPathBuffer.reset();
			for (SegmentedPath path : mPaths) {
				sScaledPathBuffer.addPath(path, sScaleMatrixBuffer);
			}
			if (mDrawingPath != null) {
				sScaledPathBuffer.addPath(mDrawingPath, sScaleMatrixBuffer);
			}

			canvas.drawPath(sScaledPathBuffer, mPaint);
		}

		public boolean hitTest(PointF point, float width, float height) {
			// Touch tolerance is twice the stroke width; e.g. 0.03 x 800 x 4 x 0.5 = 48 pixels.
			float radius = mStrokeWidthScale * width * HITTEST_LINEWIDTH_SCALE * 0.5f;
			PointF canvasSize = new PointF(width, height);

			for (SegmentedPath path : mPaths) {
				if (path.hitTest(point, canvasSize, radius)) {
					return true;
				}
			}

			return false;
		}

		public HBAnnotation createAnnotation(final long startIndex, final long endIndex) {
			// The getters read the live fields on each call, so paths added later appear in the
			// returned annotation.
			return new HBAnnotation() {
				@Override
				public int getDrawColor() {
					return mPaint.getColor();
				}

				@Override
				public float getGraffitiStrokeWidthScale() {
					return mStrokeWidthScale;
				}

				@Override
				public HBPath getGraffitiPath(int index) {
					return mPaths.get(index);
				}

				@Override
				public int getGraffitiPathCount() {
					return mPaths.size();
				}

				@Override
				public long getStartIndex() {
					return startIndex;
				}

				@Override
				public long getEndIndex() {
					return endIndex;
				}

				@Override
				public boolean isUnderLine() {
					return false;
				}
			};
		}
	}

	/**
	 * Drawn over the whole canvas in DISABLED mode.
	 */
	private static final int DISABLED_OVERLAY_COLOR = 0x88000000;

	private int mMode = DrawingMode.NONE;

	/**
	 * All annotations as given, in caller order; touchToPage reports indexes into this list.
	 */
	private final List<HBAnnotation> mAnnotations = new ArrayList<HBAnnotation>();

	/**
	 * Page-filtered graffiti in annotation order; later entries paint on top.
	 */
	private final List<Graffiti> mDrawnGraffitis = new ArrayList<Graffiti>();
	private Graffiti mDrawingGraffiti = new Graffiti();
	/**
	 * A separate opaque copy, drawn over its original to show selection.
	 */
	private Graffiti mSelectedGraffiti = null;

	private PageInfo mPageInfo = null;

	public void setMode(@DrawingMode int mode) {
		mMode = mode;
		setNeedsUpdate();
		setNeedsDisplay();
	}

	public void setPageInfo(PageInfo pageInfo) {
		mPageInfo = pageInfo;
		reloadAnnotations();
	}

	public void setAnnotations(List<? extends HBAnnotation> annotations) {
		mAnnotations.clear();
		if (annotations != null) {
			mAnnotations.addAll(annotations);
		}

		reloadAnnotations();
	}

	private synchronized void reloadAnnotations() {
		mDrawnGraffitis.clear();

		HBAnnotation previouslySelected = null;
		// The selected annotation is remembered so selection survives a reload; it is matched by
		// path geometry rather than by identity.
		if (mSelectedGraffiti != null) {
			previouslySelected = mSelectedGraffiti.mAnnotation;
			mSelectedGraffiti = null;
		}

		if (mPageInfo != null) {
			final long pageStartIndex = mPageInfo.getStartCharIndex();
			final long pageEndIndex = mPageInfo.getCharcterIndex();

			for (HBAnnotation annotation : mAnnotations) {
				// Skips annotations without strokes and those whose start-to-end character range
				// lies wholly outside the page; e.g. a page of characters 100..200 keeps an
				// annotation spanning 190..250 but drops one spanning 201..250.
				if ((annotation.getGraffitiPathCount() <= 0) || (pageEndIndex < annotation.getStartIndex()) ||
						(annotation.getEndIndex() < pageStartIndex)) {
					continue;
				}

				mDrawnGraffitis.add(new Graffiti(annotation));

				if ((previouslySelected != null) && (isSameAnnotations(annotation, previouslySelected))) {
					mSelectedGraffiti = new Graffiti(annotation);
					mSelectedGraffiti.mPaint.setAlpha(255);
				}
			}
		}

		setNeedsUpdate();
		setNeedsDisplay();
	}

	public synchronized void changeDrawingGraffiti(HBAnnotation annotation) {
		if (annotation != null) {
			mDrawingGraffiti = new Graffiti(annotation);
		} else {
			mDrawingGraffiti = new Graffiti();
		}
		setNeedsUpdate();
		setNeedsDisplay();
	}

	public synchronized void startDrawingPath(PointF point) {
		if (mMode != DrawingMode.DRAWING) {
			return;
		}

		Size2 size = getBounds().getSize();
		// A zero-size layer would divide by zero when normalizing, so the touch is ignored.
		if ((size.getWidth() <= 0) || (size.getHeight() <= 0)) {
			return;
		}

		// Normalized to 0..1; e.g. a touch at x 200 on an 800-wide layer stores 0.25.
		float x = point.x / size.getWidth();
		float y = point.y / size.getHeight();

		mDrawingGraffiti.mDrawingPath = new SegmentedPath();
		mDrawingGraffiti.mDrawingPath.moveTo(x, y);

		setNeedsUpdate();
		setNeedsDisplay();
	}

	public synchronized void addDrawingPoint(PointF point) {
		if (mMode != DrawingMode.DRAWING) {
			return;
		}

		// Points that arrive without a preceding startDrawingPath are dropped.
		if (mDrawingGraffiti.mDrawingPath == null) {
			return;
		}

		Size2 size = getBounds().getSize();
		if ((size.getWidth() <= 0) || (size.getHeight() <= 0)) {
			return;
		}

		float x = point.x / size.getWidth();
		float y = point.y / size.getHeight();

		mDrawingGraffiti.mDrawingPath.lineTo(x, y);

		setNeedsUpdate();
		setNeedsDisplay();
	}

	public synchronized void endDrawingPath() {
		if (mMode != DrawingMode.DRAWING) {
			return;
		}

		if (mDrawingGraffiti.mDrawingPath == null) {
			return;
		}

		// A simplified copy of the stroke is kept, and clearing the in-progress path ends this
		// stroke.
		mDrawingGraffiti.mPaths.add(mDrawingGraffiti.mDrawingPath.createSimplified());
		mDrawingGraffiti.mDrawingPath = null;

		setNeedsUpdate();
		setNeedsDisplay();
	}

	/**
	 * Requires setPageInfo first; the annotation spans the page's character range and reflects the
	 * current drawing live.
	 */
	public HBAnnotation getDrawingAnnotation() {
		return mDrawingGraffiti.createAnnotation(mPageInfo.getStartCharIndex(), mPageInfo.getCharcterIndex());
	}

	public synchronized Renderer.TapResult touchToPage(PointF point, boolean isDoubleTap) {
		// Tap selection works only in NONE mode; a null result means nothing was hit.
		if (mMode != DrawingMode.NONE) {
			return null;
		}

		Size2 size = getBounds().getSize();
		float width = size.getWidth();
		float height = size.getHeight();
		if ((width <= 0) || (height <= 0)) {
			mSelectedGraffiti = null;
			return null;
		}

		// topmost graffiti first
		for (ListIterator<Graffiti> it = mDrawnGraffitis.listIterator(mDrawnGraffitis.size()); it.hasPrevious(); ) {
			Graffiti graffiti = it.previous();
			if (graffiti.hitTest(point, width, height)) {
				// A fresh opaque copy is made, so the drawn list keeps its half-transparent paint.
				mSelectedGraffiti = new Graffiti(graffiti.mAnnotation);
				mSelectedGraffiti.mPaint.setAlpha(255);

				setNeedsUpdate();
				setNeedsDisplay();

				Renderer.TapResult result = new Renderer.TapResult();
				result.setTapPoint(new Point((int) point.x, (int) point.y));

				// The index is found by identity in mAnnotations; if nothing matches,
				// setAnnotationIndex is not called.
				for (int i = 0; i < mAnnotations.size(); i++) {
					if (mAnnotations.get(i) == graffiti.mAnnotation) {
						result.setAnnotationIndex(i);
						break;
					}
				}

				return result;
			}
		}
		// A miss clears any selection.
		mSelectedGraffiti = null;

		setNeedsUpdate();
		setNeedsDisplay();

		return null;
	}

	public synchronized void cancelGraffitiSelection() {
		mSelectedGraffiti = null;

		setNeedsUpdate();
		setNeedsDisplay();
	}

	@Override
	protected synchronized void renderInCanvas(AnimationContext animationContext, Canvas canvas) {
		float width = getBounds().getSize().getWidth();
		float height = getBounds().getSize().getHeight();

		if (mDrawnGraffitis != null) {
			for (Graffiti graffiti : mDrawnGraffitis) {
				graffiti.renderInCanvas(canvas, width, height);
			}
		}

		if (mSelectedGraffiti != null) {
			mSelectedGraffiti.renderInCanvas(canvas, width, height);
		}

		// The mode-specific pass goes last, so the in-progress stroke or the disabled overlay
		// covers everything else.
		switch (mMode) {
		case DrawingMode.NONE:
			break;
		case DrawingMode.DRAWING:
			mDrawingGraffiti.renderInCanvas(canvas, width, height);
			break;
		case DrawingMode.DISABLED:
			canvas.drawColor(DISABLED_OVERLAY_COLOR);
			break;
		}
	}

	/**
	 * Treats two annotations as the same drawing when the path counts, each path's first point and
	 * every segment's points are equal; color, width and character range are not compared.
	 */
	private static boolean isSameAnnotations(HBAnnotation left, HBAnnotation right) {
		int count = left.getGraffitiPathCount();

		if (count != right.getGraffitiPathCount()) {
			return false;
		}

		for (int pathIndex = 0; pathIndex < count; pathIndex++) {
			HBAnnotation.HBPath leftPath = left.getGraffitiPath(pathIndex);
			HBAnnotation.HBPath rightPath = right.getGraffitiPath(pathIndex);

			if (!leftPath.getFirstPoint().equals(rightPath.getFirstPoint())) {
				return false;
			}

			HBAnnotation.HBSegment[] leftSegments = leftPath.getSegments();
			HBAnnotation.HBSegment[] rightSegments = rightPath.getSegments();
			if (leftSegments.length != rightSegments.length) {
				return false;
			}

			for (int segmentIndex = 0; segmentIndex < leftSegments.length; segmentIndex++) {
				if (!Arrays.equals(leftSegments[segmentIndex].getPoints(), rightSegments[segmentIndex].getPoints())) {
					return false;
				}
			}
		}

		return true;
	}
}
