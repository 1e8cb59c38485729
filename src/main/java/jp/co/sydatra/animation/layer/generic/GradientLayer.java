/*
 * Fills the layer's bounds with a linear gradient. Its start and end points are fractions of the
 * bounds' width and height and are stored as animatable properties, while colors and their stop
 * locations are plain parallel arrays. Setting a point opens an implicit transaction, adds an
 * implicit animation from the old value and stores a copy, all under the layer's lock. At render
 * time the animated bounds and points for the given context are read. They are drawn either with
 * OpenGL, as a triangle strip built in a frame rotated so the gradient runs along x, or with an
 * Android Canvas LinearGradient.
 */
package jp.co.sydatra.animation.layer.generic;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.evaluator.Point2AnimationEvaluator;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.MutablePoint2;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.layer.AnimationLayer;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.animation.layer.Layer;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;

public class GradientLayer extends ShadowLayer {

	/**
	 * Keys passed to addAnimation for the implicit animations that setStartPoint and setEndPoint
	 * create, one per property.
	 */
	public interface ImplicitAnimationKey extends ShadowLayer.ImplicitAnimationKey {
		static public final String StartPoint = "implicitAnimation.gradientLayer.startPoint";
		static public final String EndPoint = "implicitAnimation.gradientLayer.endPoint";
	}
	/**
	 * Property paths under which the points are stored with initProperty and internalSetProperty
	 * and from which their animated values are read at render time.
	 */
	public interface AnimationPropertyPath extends ShadowLayer.AnimationPropertyPath {

		static public final String StartPoint = "gradientLayer.startPoint";
		static public final String EndPoint = "gradientLayer.endPoint";

	}
	
	/**
	 * Defaults to a gradient from (0.5, 0) to (0.5, 1), i.e. along the bounds' height at
	 * mid-width, with two clear colors at locations 0 and 1.
	 */
	public GradientLayer() {
		initProperty(AnimationPropertyPath.StartPoint, new Point2(0.5f, 0.0f));
		initProperty(AnimationPropertyPath.EndPoint, new Point2(0.5f, 1.0f));
		
		colors = new Color[] { Color.Clear, Color.Clear };
		locations = new float[] { 0.0f, 1.0f };
	}
	/**
	 * The layer keeps its own new Point2 and Color objects rather than the caller's, and rejects
	 * fewer than two colors.
	 */
	public GradientLayer(Point2 startPoint, Point2 endPoint, Color[] colors) {
		
		initProperty(AnimationPropertyPath.StartPoint, new Point2(startPoint));
		initProperty(AnimationPropertyPath.EndPoint, new Point2(endPoint));
		
		if (colors.length < 2) {
			throw new IllegalArgumentException("colors lengths must be greater than 1");
		}
		this.colors = new Color[colors.length];
		for (int index = 0; index < colors.length; index++) {
			this.colors[index] = new Color(colors[index]);
		}
		this.locations = new float[colors.length];
		for (int index = 0; index < colors.length; index++) {
			// Evenly spaced stops: with four colors, index / 3 gives locations 0, 1/3, 2/3 and 1.
			this.locations[index] = (float)index * 1.0f / (float)(colors.length - 1);
		}
	}
	/**
	 * The caller's locations must match the colors in length and are cloned and used as given,
	 * with no check of their range or order.
	 */
	public GradientLayer(Point2 startPoint, Point2 endPoint, Color[] colors, float[] locations) {
		
		initProperty(AnimationPropertyPath.StartPoint, new Point2(startPoint));
		initProperty(AnimationPropertyPath.EndPoint, new Point2(endPoint));
		
		if (colors.length < 2) {
			throw new IllegalArgumentException("colors lengths must be greater than 1");
		}
		this.colors = new Color[colors.length];
		for (int index = 0; index < colors.length; index++) {
			this.colors[index] = new Color(colors[index]);
		}
		if (locations.length != colors.length) {
			throw new IllegalArgumentException("locations length must be equal to colors lengths");
		}
		this.locations = locations.clone();
	}
	
	/**
	 * Returns the stored model value read under the lock, not the in-flight animated value that
	 * rendering reads through getAnimationProperty.
	 */
	public Point2 getStartPoint() {
		synchronized(this) {
			return (Point2)internalGetProperty(AnimationPropertyPath.StartPoint);
		}
	}
	public void setStartPoint(Point2 startPoint) {
		
		synchronized(this) {
			
			// The old value is read before the new one is stored so the implicit animation can
			// start from it. If createImplicitAnimation returns null, the value simply changes.
			// commit runs in finally so the transaction is closed even if storing throws.
			Layer.Transaction implicitTransaction = beginImplicitTransaction();
			try {
				Point2 oldStartPoint = (Point2)internalGetProperty(AnimationPropertyPath.StartPoint);
				AnimationLayer.Animation animation = createImplicitAnimation(implicitTransaction.get(),
					AnimationPropertyPath.StartPoint, Point2AnimationEvaluator.getInstance(), oldStartPoint);
				if (animation != null) {
					addAnimation(ImplicitAnimationKey.StartPoint, animation);
				}
				internalSetProperty(implicitTransaction.get(), AnimationPropertyPath.StartPoint, new Point2(startPoint));
			}
			finally {
				implicitTransaction.commit();
			}
		}
	}
	public Point2 getEndPoint() {
		synchronized(this) {
			return (Point2)internalGetProperty(AnimationPropertyPath.EndPoint);
		}
	}
	/**
	 * Same sequence as setStartPoint, on the end point property with its own implicit-animation
	 * key.
	 */
	public void setEndPoint(Point2 endPoint) {
		
		synchronized(this) {

			Layer.Transaction implicitTransaction = beginImplicitTransaction();
			try {
				Point2 oldEndPoint = (Point2)internalGetProperty(AnimationPropertyPath.EndPoint);
				AnimationLayer.Animation animation = createImplicitAnimation(implicitTransaction.get(),
					AnimationPropertyPath.EndPoint, Point2AnimationEvaluator.getInstance(), oldEndPoint);
				if (animation != null) {
					addAnimation(ImplicitAnimationKey.EndPoint, animation);
				}
				internalSetProperty(implicitTransaction.get(), AnimationPropertyPath.EndPoint, new Point2(endPoint));
			}
			finally {
				implicitTransaction.commit();
			}
		}
	}
	/**
	 * Replaces the colors immediately, with no transaction or animation, and resets locations to
	 * even spacing, discarding any custom stops.
	 */
	public void setColors(Color[] colors) {
		
		if (colors.length < 2) {
			throw new IllegalArgumentException("colors lengths must be greater than 1");
		}
		this.colors = new Color[colors.length];
		for (int index = 0; index < colors.length; index++) {
			this.colors[index] = new Color(colors[index]);
		}
		this.locations = new float[colors.length];
		for (int index = 0; index < colors.length; index++) {
			this.locations[index] = (float)index * 1.0f / (float)(colors.length - 1);
		}
	}
	/**
	 * Like setColors(Color[]), but takes caller-supplied stops that must equal the colors in
	 * length.
	 */
	public void setColors(Color[] colors, float[] locations) {
		
		if (colors.length < 2) {
			throw new IllegalArgumentException("colors lengths must be greater than 1");
		}
		this.colors = new Color[colors.length];
		for (int index = 0; index < colors.length; index++) {
			this.colors[index] = new Color(colors[index]);
		}
		if (locations.length != colors.length) {
			throw new IllegalArgumentException("locations length must be equal to colors lengths");
		}
		this.locations = locations.clone();
	}
	/**
	 * Returns an array copy. clone is shallow, so the elements are the layer's own Color
	 * instances.
	 */
	public Color[] getColors() {
		return colors.clone();
	}
	public float[] getLocations() {
		return locations.clone();
	}
	
	/**
	 * Draws in a frame rotated so the gradient direction lies on +x. Stop positions then vary only
	 * in x, and each stop becomes a vertical pair of vertices spanning the rotated box's height.
	 * Drawing is clipped to the bounds because the rotated box can cover more than the layer.
	 */
	protected void renderInContext(AnimationContext context, GLRenderingContext glContext) {

		DefaultPropertyAnimationLayer.AnimationProperty animationProperty = this.getAnimationProperty(context);
		Point2 startPoint = (Point2)this.getAnimationProperty(context, AnimationPropertyPath.StartPoint);
		Point2 endPoint = (Point2)this.getAnimationProperty(context, AnimationPropertyPath.EndPoint);
		
		Rect2 bounds = animationProperty.getBounds();
		
		glContext.setClipping(bounds);
		try {
			Point2 boundsOriginPoint = bounds.getOrigin();
			float x = boundsOriginPoint.getX();
			float y = boundsOriginPoint.getY();
			Size2 size = bounds.getSize();
			float width = size.getWidth();
			float height = size.getHeight();
			MutablePoint2 boundsBottomLeftPoint = new MutablePoint2(x, y);
			MutablePoint2 boundsBottomRightPoint = new MutablePoint2(x + width, y);
			MutablePoint2 boundsTopLeftPoint = new MutablePoint2(x, y + height);
			MutablePoint2 boundsTopRightPoint = new MutablePoint2(x + width, y + height);
			MutablePoint2 gradientStartPoint = new MutablePoint2(x + (width * startPoint.getX()), y + (height * startPoint.getY()));
			MutablePoint2 gradientEndPoint = new MutablePoint2(x + (width * endPoint.getX()), y + (height * endPoint.getY()));
			
			float dx = (gradientEndPoint.getX() - gradientStartPoint.getX());
			float dy = (gradientEndPoint.getY() - gradientStartPoint.getY());
			// (ux, uy) is the unit direction from start to end. Example: bounds (0, 0, 100, 200)
			// with the default points give start (50, 0), end (50, 200), distance 200, ux = 0 and
			// uy = 1.
			double distance = Math.sqrt((dx * dx) + (dy * dy));
			float ux = (float)(dx / distance);
			float uy = (float)(dy / distance);
			
			// Rotating by (ux, -uy) turns the gradient direction onto (1, 0). In the example,
			// start becomes (0, -50) and end (200, -50), and the corners become (0, 0), (0, -100),
			// (200, 0) and (200, -100).
			rotate(gradientStartPoint, ux, -uy);
			rotate(gradientEndPoint, ux, -uy);
			rotate(boundsBottomLeftPoint, ux, -uy);
			rotate(boundsBottomRightPoint, ux, -uy);
			rotate(boundsTopLeftPoint, ux, -uy);
			rotate(boundsTopRightPoint, ux, -uy);

			// Axis-aligned box around the four rotated corners. In the example x runs 0..200 and y
			// runs -100..0, so a strip over this box covers the whole layer.
			float minX = Math.min(Math.min(boundsBottomLeftPoint.getX(), boundsBottomRightPoint.getX()), Math.min(boundsTopLeftPoint.getX(), boundsTopRightPoint.getX()));
			float minY = Math.min(Math.min(boundsBottomLeftPoint.getY(), boundsBottomRightPoint.getY()), Math.min(boundsTopLeftPoint.getY(), boundsTopRightPoint.getY()));
			Point2 boundsRotatedMinPoint = new Point2(minX, minY);
			float maxX = Math.max(Math.max(boundsBottomLeftPoint.getX(), boundsBottomRightPoint.getX()), Math.max(boundsTopLeftPoint.getX(), boundsTopRightPoint.getX()));
			float maxY = Math.max(Math.max(boundsBottomLeftPoint.getY(), boundsBottomRightPoint.getY()), Math.max(boundsTopLeftPoint.getY(), boundsTopRightPoint.getY()));
			Point2 boundsRotatedMaxPoint = new Point2(maxX, maxY);
			
			float boundsRotatedX = boundsRotatedMinPoint.getX();
			float boundsRotatedY = boundsRotatedMinPoint.getY();
			float boundsRotatedWidth = boundsRotatedMaxPoint.getX() - boundsRotatedX;
			float boundsRotatedHeight = boundsRotatedMaxPoint.getY() - boundsRotatedY;
			
			// In the rotated frame a stop at location t sits at gradientRotatedX +
			// gradientRotatedWidth * t. Only x matters because both gradient points share one
			// rotated y.
			float gradientRotatedX = gradientStartPoint.getX();
			float gradientRotatedWidth = gradientEndPoint.getX() - gradientRotatedX;
			
			glContext.pushTransform();
			try {
				// Rotation matrix built from the same unit direction, concatenated before the
				// rotated-frame vertices are drawn. pushTransform and popTransform keep it out of
				// later drawing.
				Transform transform = new Transform(new float[] {
						 ux,   uy,  0.0f, 0.0f,
					   -uy,   ux,  0.0f, 0.0f,
					  0.0f, 0.0f,  1.0f, 0.0f,
					  0.0f, 0.0f,  0.0f, 1.0f });
				
				glContext.concat(transform);
				
				// two vertices per stop (at most two extra stops at the edges), 10 floats per vertex
				int vertex_count = (2 + locations.length) * 2;
				int vertex_data_floats_count = 10;
				float[] vertex_data = new float[vertex_count * vertex_data_floats_count];
				int vertexCount = 0;

				// If the box starts before the first stop, an extra stop at the box's left edge in
				// the first color extends that color flat to the edge. In the example the first
				// stop is at 0, equal to the edge, so none is added.
				if (boundsRotatedX < (gradientRotatedX + (gradientRotatedWidth * locations[0]))) {
					fillVertices(vertex_data, vertexCount, boundsRotatedX, boundsRotatedY, boundsRotatedHeight, colors[0]);
					vertexCount++;
				}
				for (int index = 0; index < locations.length; index++) {
					fillVertices(vertex_data, vertexCount, gradientRotatedX + (gradientRotatedWidth * locations[index]), boundsRotatedY, boundsRotatedHeight, colors[index]);
					vertexCount++;
				}
				// Mirror case: an extra stop extends the last color to the box's right edge.
				if ((boundsRotatedX + boundsRotatedWidth) > (gradientRotatedX + (gradientRotatedWidth * locations[locations.length - 1]))) {
					fillVertices(vertex_data, vertexCount, (boundsRotatedX + boundsRotatedWidth), boundsRotatedY, boundsRotatedHeight, colors[colors.length - 1]);
					vertexCount++;
				}
				
				// vertexCount counts stops, so the strip uses twice as many vertices. Sequential
				// indices alternate bottom and top vertices, forming one quad between each pair of
				// adjacent stops.
				short[] elements = new short[vertexCount * 2];
				for (int index = 0; index < elements.length; index++) {
					elements[index] = (short)index;
				}
				
				// Offsets 0, 3 and 6 with stride 10 select each vertex's position, its constant 0,
				// 0, 1 triple and its RGBA color in the shared array.
				glContext.renderColorVertices(vertexCount * 2, vertex_data, 0, vertex_data_floats_count, vertex_data, 3, vertex_data_floats_count, vertex_data, 6, vertex_data_floats_count, elements, 0, elements.length, GLRenderingContext.ElementType.TriangleStrip);
			}
			finally {
				glContext.popTransform();
			}
		}
		finally {
			// Clearing the clip in finally keeps a failure while drawing from leaving the clip
			// set.
			glContext.clearClipping();
		}
	}
	/**
	 * Passes absolute endpoints, ARGB colors and the stop locations to Android's LinearGradient.
	 * CLAMP extends the end colors beyond the endpoints, as the extra edge stops do in the GL
	 * path. min and max normalize the rectangle so a negative width or height still yields a valid
	 * RectF.
	 */
	protected void renderInContext(AnimationContext context, CanvasRenderingContext canvasContext) {

		DefaultPropertyAnimationLayer.AnimationProperty animationProperty = this.getAnimationProperty(context);
		Point2 startPoint = (Point2)this.getAnimationProperty(context, AnimationPropertyPath.StartPoint);
		Point2 endPoint = (Point2)this.getAnimationProperty(context, AnimationPropertyPath.EndPoint);
		
		Rect2 bounds = animationProperty.getBounds();

		Point2 boundsOriginPoint = bounds.getOrigin();
		float x = boundsOriginPoint.getX();
		float y = boundsOriginPoint.getY();
		Size2 size = bounds.getSize();
		float width = size.getWidth();
		float height = size.getHeight();
		float right = x + width;
		float bottom = y + height;
		
		int[] argbs = new int[this.colors.length];
		for (int index = 0; index < this.colors.length; index++) {
			argbs[index] = colors[index].toArgb32();
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		LinearGradient gradientShader = new LinearGradient(x + (width * startPoint.getX()), y + (height * startPoint.getY()), x + (width * endPoint.getX()), y + (height * endPoint.getY()), argbs, locations, Shader.TileMode.CLAMP);
		paint.setShader(gradientShader);
		
		canvasContext.getCanvas().drawRect(new RectF(Math.min(x, right), Math.min(y, bottom), Math.max(x, right), Math.max(y, bottom)), paint);
	}
	@Override
	protected void renderInContext(AnimationContext context,
			GenericLayer.RenderingContext renderingContext) {
		// Rendering contexts that are neither GL nor Canvas draw nothing.
		if (renderingContext instanceof GLRenderingContext) {
			renderInContext(context, (GLRenderingContext)renderingContext);
		}
		else if (renderingContext instanceof CanvasRenderingContext) {
			renderInContext(context, (CanvasRenderingContext)renderingContext);
		}
	}
	
	//writes the bottom and top vertex of one stop, 10 floats each:
	//x, y, 0 / 0, 0, 1 / red, green, blue, alpha
	private static void fillVertices(float[] dst, int vertex_index, float x, float y, float height, Color color) {

		// Each stop occupies two vertices of 10 floats, so stop i starts at float i * 20.
		int vertexOffset = vertex_index * 2 * 10;
		float red = color.getR();
		float green = color.getG();
		float blue = color.getB();
		float alpha = color.getA();
		
		dst[vertexOffset + (0 * 10) + 0] = x;
		dst[vertexOffset + (0 * 10) + 1] = y;
		dst[vertexOffset + (0 * 10) + 2] = 0.0f;
		dst[vertexOffset + (0 * 10) + 3] = 0.0f;
		dst[vertexOffset + (0 * 10) + 4] = 0.0f;
		dst[vertexOffset + (0 * 10) + 5] = 1.0f;
		dst[vertexOffset + (0 * 10) + 6] = red;
		dst[vertexOffset + (0 * 10) + 7] = green;
		dst[vertexOffset + (0 * 10) + 8] = blue;
		dst[vertexOffset + (0 * 10) + 9] = alpha;
		dst[vertexOffset + (1 * 10) + 0] = x;
		dst[vertexOffset + (1 * 10) + 1] = y + height;
		dst[vertexOffset + (1 * 10) + 2] = 0.0f;
		dst[vertexOffset + (1 * 10) + 3] = 0.0f;
		dst[vertexOffset + (1 * 10) + 4] = 0.0f;
		dst[vertexOffset + (1 * 10) + 5] = 1.0f;
		dst[vertexOffset + (1 * 10) + 6] = red;
		dst[vertexOffset + (1 * 10) + 7] = green;
		dst[vertexOffset + (1 * 10) + 8] = blue;
		dst[vertexOffset + (1 * 10) + 9] = alpha;
	}
	/**
	 * Applies the rotation [[rotDx, -rotDy], [rotDy, rotDx]] in place. Called with (ux, -uy), it
	 * maps (ux, uy) to (ux*ux + uy*uy, 0) = (1, 0).
	 */
	private static void rotate(MutablePoint2 point, float rotDx, float rotDy) {
		point.setValues((rotDx * point.getX()) - (rotDy * point.getY()), (rotDy * point.getX()) + (rotDx * point.getY()));	
	}

	/**
	 * Parallel arrays: colors[i] is drawn at locations[i], a fraction of the start-to-end
	 * distance.
	 */
	private Color[] colors;
	private float[] locations;
}
