/*
 * Fills the layer's bounds with a linear color gradient. The start and end points are fractions of
 * the bounds and are stored as animatable properties, while the colors and stop locations are
 * plain arrays that are copied on every set and get. When no locations are given, they are spread
 * evenly from 0 to 1. The renderer is chosen by the type of rendering context. The GL path rotates
 * the geometry so the gradient runs along the x axis, builds one vertical column of vertices per
 * stop, and draws them as a triangle strip. The Canvas path gives the same points to Android's
 * LinearGradient, clamped at both ends.
 */
package jp.co.sydatra.ebook.core.animation.layer.generic;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.MutablePoint2;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;
import jp.co.sydatra.ebook.core.animation.AnimationLayer;

/**
 * グラデーションレイヤークラスです。
 */
public class GradientLayer extends ShadowLayer {
	/**
	 * Keys for storing and reading the two animatable points. They extend the ShadowLayer keys, so
	 * the inherited properties can be reached through the same interface.
	 */
	public interface AnimationPropertyPath extends ShadowLayer.AnimationPropertyPath {
		/** 始点 */
		public static final String StartPoint	= "gradientLayer.startPoint";
		/** 終点 */
		public static final String EndPoint		= "gradientLayer.endPoint";
	}
	
	/**
	 * Each key is the matching property path with "implicitAnimation." in front of it.
	 */
	public interface ImplicitAnimationKey extends ShadowLayer.ImplicitAnimationKey {
		/** 始点 */
		public static final String StartPoint	= "implicitAnimation." +AnimationPropertyPath.StartPoint;
		/** 終点 */
		public static final String EndPoint		= "implicitAnimation." +AnimationPropertyPath.EndPoint;
	}
	
	/**
	 * 単位座標系での始点座標を取得します。
	 */
	public Point2 getStartPoint() {
		// Locks the layer so a read cannot overlap setStartPoint or setEndPoint.
		synchronized (this) {
			return (Point2)internalGetProperty(AnimationPropertyPath.StartPoint);
		}
	}
	
	/**
	 * 単位座標系での始点座標を設定します。
	 * @param startPoint
	 * <br/>グラデーション効果の始点の位置座標を、単位座標系で指定します。
	 */
	public void setStartPoint(Point2 startPoint) {
		synchronized (this) {
			// Stores a new Point2 built from the argument instead of the caller's instance.
			internalSetProperty(null, AnimationPropertyPath.StartPoint, new Point2(startPoint));
		}
	}

	/**
	 * 単位座標系での終点座標を取得します。
	 */
	public Point2 getEndPoint() {
		synchronized (this) {
			return (Point2)internalGetProperty(AnimationPropertyPath.EndPoint);
		}
	}
	
	/**
	 * 単位座標系での終点座標を設定します。
	 * @param endPoint
	 * <br/>グラデーション効果の終点の位置座標を、単位座標系で指定します。
	 */
	public void setEndPoint(Point2 endPoint) {
		synchronized (this) {
			internalSetProperty(null, AnimationPropertyPath.EndPoint, new Point2(endPoint));
		}
	}

	/**
	 * レイヤーのグラデーション色を設定します。
	 * @param colors
	 * <br/>グラデーション色の配列です。要素数は2以上でなければなりません。
	 */
	public void setColors(Color[] colors) {
		// A null array throws NullPointerException here. A one-element array is rejected because a
		// gradient needs at least two stops.
		if (colors.length < 2) {
			throw new IllegalArgumentException("colors lengths must be greater than 1");
		}
		this.colors = new Color[colors.length];
		for (int i = 0; i < colors.length; ++i) {
			this.colors[i] = new Color(colors[i]);
		}
		
		// Spaces the stops evenly. For 3 colors they are 0, 0.5 and 1. The divisor colors.length -
		// 1 is at least 1 because of the check above.
		locations = new float[colors.length];
		for (int i = 0; i < colors.length; ++i) {
			locations[i] = (1.0f *i) / (colors.length -1);
		}
	}
	
	/**
	 * レイヤーのグラデーション色を設定します。
	 * @param colors
	 * <br/>グラデーション色の配列です。要素数は2以上でなければなりません。
	 * @param locations
	 * <br/>グラデーション終端の配列です。colors と同じ要素数でなければなりません。
	 */
	public void setColors(Color[] colors, float[] locations) {
		if (colors.length < 2) {
			throw new IllegalArgumentException("colors lengths must be greater than 1");
		}
		this.colors = new Color[colors.length];
		for (int i = 0; i < colors.length; ++i) {
			this.colors[i] = new Color(colors[i]);
		}
		
		// The length check runs after this.colors has already been replaced.
		if (locations.length != colors.length) {
			throw new IllegalArgumentException("locations length must be equal to colors lengths");
		}
		// The values are copied as given. Their order and range are not checked here.
		this.locations = locations.clone();
	}

	/**
	 * レイヤーのグラデーション色を取得します。
	 */
	public Color[] getColors() {
		// Returns a new array, but it holds the same Color objects that the layer holds.
		return colors.clone();
	}

	/**
	 * レイヤーのグラデーション終端を取得します。
	 */
	public float[] getLocations() {
		return locations.clone();
	}

	/**
	 * 構築します。
	 */
	public GradientLayer() {
		// By default the gradient runs top-center to bottom-center. Both colors are Clear, so
		// nothing visible is drawn until setColors is called.
		initProperty(AnimationPropertyPath.StartPoint,	new Point2(0.5f, 0.0f));
		initProperty(AnimationPropertyPath.EndPoint,	new Point2(0.5f, 1.0f));
		colors = new Color[] { Color.Clear, Color.Clear };
		locations = new float[] { 0.0f, 1.0f };
	}

	/**
	 * 構築します。
	 * @param startPoint
	 * <br/>グラデーション効果の始点の位置座標を、単位座標系で指定します。
	 * @param endPoint
	 * <br/>グラデーション効果の終点の位置座標を、単位座標系で指定します。
	 * @param colors
	 * <br/>グラデーション色の配列です。要素数は2以上でなければなりません。
	 */
	public GradientLayer(Point2 startPoint, Point2 endPoint, Color[] colors) {
		// The points are stored before the colors are validated.
		initProperty(AnimationPropertyPath.StartPoint,	new Point2(startPoint));
		initProperty(AnimationPropertyPath.EndPoint,	new Point2(endPoint));
		
		if (colors.length < 2) {
			throw new IllegalArgumentException("colors lengths must be greater than 1");
		}
		this.colors = new Color[colors.length];
		for (int i = 0; i < colors.length; ++i) {
			this.colors[i] = new Color(colors[i]);
		}
		
		locations = new float[colors.length];
		for (int i = 0; i < colors.length; ++i) {
			locations[i] = (1.0f *i) / (colors.length -1);
		}
	}
	
	/**
	 * 構築します。
	 * @param startPoint
	 * <br/>グラデーション効果の始点の位置座標を、単位座標系で指定します。
	 * @param endPoint
	 * <br/>グラデーション効果の終点の位置座標を、単位座標系で指定します。
	 * @param colors
	 * <br/>グラデーション色の配列です。要素数は2以上でなければなりません。
	 * @param locations
	 * <br/>グラデーション終端の配列です。colors と同じ要素数でなければなりません。
	 */
	public GradientLayer(Point2 startPoint, Point2 endPoint, Color[] colors, float[] locations) {
		initProperty(AnimationPropertyPath.StartPoint,	new Point2(startPoint));
		initProperty(AnimationPropertyPath.EndPoint,	new Point2(endPoint));
		
		if (colors.length < 2) {
			throw new IllegalArgumentException("colors lengths must be greater than 1");
		}
		this.colors = new Color[colors.length];
		for (int i = 0; i < colors.length; ++i) {
			this.colors[i] = new Color(colors[i]);
		}
		
		if (locations.length != colors.length) {
			throw new IllegalArgumentException("locations length must be equal to colors lengths");
		}
		this.locations = locations.clone();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void renderInContext(AnimationContext context, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext renderingContext) {
		// Any other context type draws nothing.
		if (renderingContext instanceof GLRenderingContext) {
			renderInContext(context, (GLRenderingContext)renderingContext);
		} else if (renderingContext instanceof CanvasRenderingContext) {
			renderInContext(context, (CanvasRenderingContext)renderingContext);
		}
	}
	
	/**
	 * colors and locations always have the same length, at least 2, and are indexed together by
	 * stop.
	 */
	private Color colors[];
	private float locations[];
	
	protected void renderInContext(AnimationContext context, GLRenderingContext glContext) {
		AnimationLayer.AnimationProperty property = getAnimationProperty(context);
		Point2 startPoint = (Point2)getAnimationProperty(context, AnimationPropertyPath.StartPoint);
		Point2 endPoint = (Point2)getAnimationProperty(context, AnimationPropertyPath.EndPoint);
		
		Rect2 bounds = property.getBounds();

		// Clips to the bounds because the strip drawn below covers the rotated bounding box, which
		// can reach past the layer. The finally block removes the clipping again.
		glContext.setClipping(bounds);
		try {
			Point2 origin = bounds.getOrigin();
			float x = origin.getX();
			float y = origin.getY();
			Size2 size = bounds.getSize();
			float w = size.getWidth();
			float h = size.getHeight();
			// Converts unit coordinates to layer coordinates. With bounds (10,20) size 100x50 and
			// start (0.5,0), the start is (60,20). With end (0.5,1), the end is (60,70).
			float startX = x +w *startPoint.getX();
			float startY = y +h *startPoint.getY();
			MutablePoint2 gradientStart = new MutablePoint2(startX, startY);
			float endX = x +w *endPoint.getX();
			float endY = y +h *endPoint.getY();
			MutablePoint2 gradientEnd = new MutablePoint2(endX, endY);

			MutablePoint2 left_top = new MutablePoint2(x, y);
			MutablePoint2 left_bottom = new MutablePoint2(x, y +h);
			MutablePoint2 right_top = new MutablePoint2(x +w, y);
			MutablePoint2 right_bottom = new MutablePoint2(x +w, y +h);
			
			// 勾配ベクトルを単位ベクトルに変換します。
			float gradientVectorX = gradientEnd.getX() -gradientStart.getX();
			float gradientVectorY = gradientEnd.getY() -gradientStart.getY();
			// For that example the vector is (0,50), so the length is 50, cos is 0 and sin is 1.
			double length = Math.sqrt(gradientVectorX *gradientVectorX +gradientVectorY *gradientVectorY);
			float cos = (float)(gradientVectorX / length);
			float sin = (float)(gradientVectorY / length);
			
			// 座標を回転します。
			rotate(gradientStart, cos, -sin);
			rotate(gradientEnd, cos, -sin);
			rotate(left_top, cos, -sin);
			rotate(left_bottom, cos, -sin);
			rotate(right_top, cos, -sin);
			rotate(right_bottom, cos, -sin);

			// 背景の描画範囲を計算します。
			float d_left = Math.min(Math.min(left_top.getX(), left_bottom.getX()), Math.min(right_top.getX(), right_bottom.getX()));
			float d_top = Math.min(Math.min(left_top.getY(), left_bottom.getY()), Math.min(right_top.getY(), right_bottom.getY()));
			Point2 dLeftTop = new Point2(d_left, d_top);
			float d_right = Math.max(Math.max(left_top.getX(), left_bottom.getX()), Math.max(right_top.getX(), right_bottom.getX()));
			float d_bottom = Math.max(Math.max(left_top.getY(), left_bottom.getY()), Math.max(right_top.getY(), right_bottom.getY()));
			Point2 dRightBottom = new Point2(d_right, d_bottom);
			float dx = dLeftTop.getX();
			float dy = dLeftTop.getY();
			float dw = dRightBottom.getX() -dx;
			float dh = dRightBottom.getY() -dy;

			// 回転後のグラデーションの始点と幅を計算します。
			float gradientStartX = gradientStart.getX();
			// The width equals the vector length and is always positive after the rotation.
			float gradientWidth = gradientEnd.getX() -gradientStartX;
			
			glContext.pushTransform();
			try {
				// Concatenates a rotation built from the same cos and sin so the vertices, built
				// in the rotated frame, are placed back over the layer's bounds.
				float matrix[] = {
					cos, sin, 0, 0,
					-sin, cos, 0, 0,
					0, 0, 1, 0,
					0, 0, 0, 1
				};
				Transform rotate = new Transform(matrix);
				glContext.concat(rotate);

				// グラデーションのレイヤーを作ります。
				float vertices[] = new float[(locations.length +2) *20];
				int verticesIndex = 0;
				
				// If the first stop lies right of the box's left edge, a column at dx in the first
				// color fills the gap with solid color. In the example the first stop is at 20 +
				// 50 * 0 = 20, so no padding column is added.
				if (dx < gradientStartX +gradientWidth *locations[0]) {
					// グラデーションの左側の余白を設定します。
					fillVertices(vertices, verticesIndex, dx, dy, dh, colors[0]);
					++verticesIndex;
				}
				// Places one column per stop along the rotated x axis. Locations 0, 0.5 and 1 give
				// x values 20, 45 and 70.
				for (int i = 0; i < locations.length; ++i) {
					// グラデーションの終端色を設定します。
					fillVertices(vertices, verticesIndex, gradientStartX +gradientWidth *locations[i], dy, dh, colors[i]);
					++verticesIndex;
				}
				// Pads the right side with the last color in the same way as the left side.
				if (dx +dw > gradientStartX +gradientWidth *locations[locations.length -1]) {
					// グラデーションの右側の余白を設定します。
					fillVertices(vertices, verticesIndex, dx +dw, dy, dh, colors[colors.length -1]);
					++verticesIndex;
				}

				// 各頂点をトライアングルストリップでつないでレイヤーを作ります。
				short indices[] = new short[verticesIndex *2];
				for (short i = 0; i < indices.length; ++i) {
					indices[i] = i;
				}

				// レイヤーを描画します。
				glContext.renderColorVertices(
					verticesIndex *2,
					vertices, 0, 10,
					vertices, 3, 10,
					vertices, 6, 10,
					indices, 0, indices.length,
					GLRenderingContext.ElementType.TriangleStrip);
			} finally {
				// Pops the rotation even if drawing throws, so later layers are not drawn rotated.
				glContext.popTransform();
			}
		} finally {
			glContext.clearClipping();
		}
	}

	/**
	 * Maps the unit points to layer coordinates the same way as the GL path. CLAMP extends the end
	 * colors past both ends, like the padding columns do.
	 */
	protected void renderInContext(AnimationContext context, CanvasRenderingContext canvasContext) {
		AnimationLayer.AnimationProperty property = getAnimationProperty(context);
		Point2 startPoint = (Point2)getAnimationProperty(context, AnimationPropertyPath.StartPoint);
		Point2 endPoint = (Point2)getAnimationProperty(context, AnimationPropertyPath.EndPoint);
		
		Rect2 bounds = property.getBounds();
		Point2 origin = bounds.getOrigin();
		float x = origin.getX();
		float y = origin.getY();
		Size2 size = bounds.getSize();
		float w = size.getWidth();
		float h = size.getHeight();

		// LinearGradient takes packed ARGB ints, so each Color is converted. The positions array
		// is the layer's own locations.
		int colors[] = new int[this.colors.length];
		for (int i = 0; i < this.colors.length; ++i) {
			colors[i] = this.colors[i].toArgb32();
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(new LinearGradient(
				x +w *startPoint.getX(), y +h *startPoint.getY(),
				x +w *endPoint.getX(), y +h *endPoint.getY(),
				colors, locations, Shader.TileMode.CLAMP));

		Canvas canvas = canvasContext.getCanvas();
		// min and max give an ordered rectangle even when the width or height is negative.
		canvas.drawRect(
			new RectF(
				Math.min(x, x +w),
				Math.min(y, y +h),
				Math.max(x, x +w),
				Math.max(y, y +h)),
			paint);
	}

	/**
	 * Writes column number index as two vertices at x: a top one at y and a bottom one at y + h.
	 * Each vertex is x, y, 0, then 0, 0, 1, then r, g, b, a, so the pair fills 20 floats starting
	 * at index * 20.
	 */
	private static void fillVertices(
			float vertices[],
			int index,
			float x, float y, float h,
			Color color) {
		// 1 要素につき 10 要素の頂点を 2 つ書き込みます。
		index *= 20;
		float r = color.getR(), g = color.getG(), b = color.getB(), a = color.getA();
		
		vertices[index +0] = x;
		vertices[index +1] = y;
		vertices[index +2] = 0;
		vertices[index +3] = 0;
		vertices[index +4] = 0;
		vertices[index +5] = 1;
		vertices[index +6] = r;
		vertices[index +7] = g;
		vertices[index +8] = b;
		vertices[index +9] = a;
		
		vertices[index +10] = x;
		vertices[index +11] = y +h;
		vertices[index +12] = 0;
		vertices[index +13] = 0;
		vertices[index +14] = 0;
		vertices[index +15] = 1;
		vertices[index +16] = r;
		vertices[index +17] = g;
		vertices[index +18] = b;
		vertices[index +19] = a;
	}

	/**
	 * Rotates the point in place using the given cos and sin. Callers pass -sin to rotate by the
	 * negative angle.
	 */
	private static void rotate(MutablePoint2 point, float cos, float sin) {
		point.setValues(
			point.getX() *cos -point.getY() *sin,
			point.getX() *sin +point.getY() *cos);
	}
}
