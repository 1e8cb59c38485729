/*
 * Draws a soft drop shadow for a layer on either an OpenGL or an Android Canvas target. Four
 * animatable properties (opacity, radius, offset and color) are registered in the constructor and
 * read per frame, and nothing is drawn while opacity is not above zero. Both paths stretch one
 * pre-blurred alpha image, made by createShadowBitmap, over a nine-patch-like mesh around the
 * offset bounds, so the blurred corners scale with the radius while the middle stretches. The GL
 * path draws it as a texture through a shared shader program, and the Canvas path draws it as a
 * bitmap mesh. The texture, program and bitmap come from the rendering context's shared resources
 * under string keys, each paired with a static factory.
 */
package jp.co.sydatra.ebook.core.animation.layer.generic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.AffineTransform;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;
import jp.co.sydatra.ebook.core.animation.AnimationLayer;
import jp.co.sydatra.ebook.core.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.opengl.ResourceContext;
import jp.co.sydatra.opengl.resource.ShaderProgram;
import jp.co.sydatra.opengl.resource.Texture;

/**
 * Abstract layer that adds the shadow properties and draws the shadow from preRenderInContext.
 */
public abstract class ShadowLayer extends GenericLayer {
	private interface ShaderResource {
		static interface Source {
			/**
			 * Outputs the vertex color scaled by its own alpha and by the texture's alpha channel,
			 * so only the blurred coverage of the alpha texture decides where the shadow shows;
			 * the texture's color channels are not used.
			 */
			static String staticShadowTextureFragmentShaderSource =
				"#version 100\n" +
				"precision mediump float;\n" +
				"uniform sampler2D uTexture;\n" +
				"varying vec2 vTextureCoord;\n" +
				"varying vec4 vColor;\n" +
				"void main() {\n" +
				"\tgl_FragColor = vec4(vColor.rgb, 1.) * vColor.a * texture2D(uTexture, vTextureCoord).a;\n" +
				"}\n";
		}
		static interface Key {
			static String ShadowTextureShaderProgram = "shadowTextureShaderProgram";
		}
	}
	/**
	 * Builds the shadow program from an inline vertex shader and the fragment shader above; the
	 * vertex shader applies the projection and model-view matrices and transforms texture
	 * coordinates by a 3x3 matrix.
	 */
	private static jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram> staticShadowTextureShaderProgramFactory = new jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram>() {
		@Override
		public ShaderProgram createResource() {
			return new ShaderProgram(
				"#version 100\n" +
				"uniform mat4 uProjectionMatrix;\n" +
				"uniform mat4 uModelViewMatrix;\n" +
				"uniform mat3 uTextureCoordsMatrix;\n" +
				"attribute vec3 aPosition;\n" +
				"attribute vec3 aNormal;\n" +
				"attribute vec2 aTextureCoord;\n" +
				"attribute vec4 aColor;\n" +
				"varying vec2 vTextureCoord;\n" +
				"varying vec4 vColor;\n" +
				"void main() {\n" +
				"\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n" +
				"\tvTextureCoord = (uTextureCoordsMatrix * vec3(aTextureCoord, 1.)).xy;\n" +
				"\tvColor = aColor;\n" +
				"}\n",
				ShaderResource.Source.staticShadowTextureFragmentShaderSource);
		}
	};
	/**
	 * GL_ALPHA storage of this size is allocated by generateTexture, and fillTexture later writes
	 * into it with texSubImage2D, which updates existing storage and does not allocate any.
	 */
	private static final int staticTextureWidth = 160;
	private static final int staticTextureHeight = 160;
	private static jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext.SharedResource.ResourceFactory<Texture> staticShadowTextureFactory = new jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext.SharedResource.ResourceFactory<Texture>() {
		@Override
		public Texture createResource() {
			return new Texture() {
				@Override
				public boolean generateTexture(ResourceContext resourceContext) {
					return generateTexture(resourceContext, GLES20.GL_TEXTURE_2D, GLES20.GL_ALPHA, staticTextureWidth, staticTextureHeight);
				}
				@Override
				public void fillTexture(int textureTarget, int textureName, int width, int height) {
					// The bitmap is only needed for the upload, so it is recycled in the finally
					// block, even when the upload throws.
					Bitmap shadowBitmap = createShadowBitmap(width, height);
					try {
						// Binding first is required because texSubImage2D writes to whatever
						// texture is bound to the target; unbinding afterwards leaves no shadow
						// texture bound for later drawing.
						GLES20.glBindTexture(textureTarget, textureName);
						ShadowLayer.fillTexture(textureTarget, shadowBitmap);
						GLES20.glBindTexture(textureTarget, 0);
					} finally {
						shadowBitmap.recycle();
					}
				}
			};
		}
	};
	private interface TextureResource {
		static interface Key {
			static String ShadowTexture = "shadowTexture";
		}
	}
	/**
	 * Size of the shadow image for the Canvas path; the mesh there divides it into 5 by 5 cells of
	 * 32 pixels each.
	 */
	private static final int staticImageWidth = 160;
	private static final int staticImageHeight = 160;
	/**
	 * Returned without being recycled because the Canvas path draws this bitmap directly on every
	 * frame that shows a shadow.
	 */
	private static jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext.SharedResource.ResourceFactory<Bitmap> staticShadowImageFactory = new jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext.SharedResource.ResourceFactory<Bitmap>() {
		@Override
		public Bitmap createResource() {
			return createShadowBitmap(staticImageWidth, staticImageHeight);
		}
	};
	private interface ImageResource {
		static interface Key {
			static String ShadowImage = "shadowImage";
		}
	}
	/**
	 * Implicit-animation keys, each formed by prefixing a property path, for example
	 * "implicitAnimation.shadowLayer.shadowOpacity".
	 */
	public static interface ImplicitAnimationKey extends DefaultPropertyAnimationLayer.ImplicitAnimationKey {
		public static String ShadowOpacity = "implicitAnimation." + AnimationPropertyPath.ShadowOpacity;
		public static String ShadowRadius = "implicitAnimation." + AnimationPropertyPath.ShadowRadius;
		public static String ShadowOffset = "implicitAnimation." + AnimationPropertyPath.ShadowOffset;
		public static String ShadowColor = "implicitAnimation." + AnimationPropertyPath.ShadowColor;
	}
	/**
	 * Paths under which the four shadow values are stored and animated; both render paths read
	 * them back with getAnimationProperty.
	 */
	public static interface AnimationPropertyPath extends DefaultPropertyAnimationLayer.AnimationPropertyPath {
		public static final String ShadowOpacity = "shadowLayer.shadowOpacity";
		public static final String ShadowRadius = "shadowLayer.shadowRadius";
		public static final String ShadowOffset = "shadowLayer.shadowOffset";
		public static final String ShadowColor = "shadowLayer.shadowColor";
	}
	/**
	 * Opacity starts at 0, so a new layer draws no shadow until setShadowOpacity gives a positive
	 * value; after that the defaults are radius 6, offset (0, -6) and black.
	 */
	public ShadowLayer() {
		super();
		initProperty(AnimationPropertyPath.ShadowOpacity, 0.f);
		initProperty(AnimationPropertyPath.ShadowRadius, 6.f);
		initProperty(AnimationPropertyPath.ShadowOffset, new Size2(0.f, -6.f));
		initProperty(AnimationPropertyPath.ShadowColor, new Color(Color.Black));
	}
	/**
	 * Each accessor locks on the layer, so property reads and writes cannot interleave with other
	 * synchronized calls on the same instance.
	 */
	public float getShadowOpacity() {
		synchronized (this) {
			return internalGetProperty(AnimationPropertyPath.ShadowOpacity);
		}
	}
	public void setShadowOpacity(float value) {
		synchronized (this) {
			internalSetProperty(null, AnimationPropertyPath.ShadowOpacity, value);
		}
	}
	public float getShadowRadius() {
		synchronized (this) {
			return internalGetProperty(AnimationPropertyPath.ShadowRadius);
		}
	}
	public void setShadowRadius(float value) {
		synchronized (this) {
			internalSetProperty(null, AnimationPropertyPath.ShadowRadius, value);
		}
	}
	public Size2 getShadowOffset() {
		synchronized (this) {
			return internalGetProperty(AnimationPropertyPath.ShadowOffset);
		}
	}
	public void setShadowOffset(Size2 value) {
		synchronized (this) {
			internalSetProperty(null, AnimationPropertyPath.ShadowOffset, value);
		}
	}
	public Color getShadowColor() {
		synchronized (this) {
			return internalGetProperty(AnimationPropertyPath.ShadowColor);
		}
	}
	public void setShadowColor(Color value) {
		synchronized (this) {
			internalSetProperty(null, AnimationPropertyPath.ShadowColor, value);
		}
	}
	/**
	 * Uploads the bitmap into the currently bound texture at level 0 and origin (0, 0), so the
	 * texture must already be bound and have storage at least as large as the bitmap.
	 */
	static void fillTexture(int textureTarget, Bitmap image) {
		// The 4 matches OpenGL's initial unpack alignment and is replaced by the queried value,
		// which is restored in the finally block so later uploads keep the row alignment they
		// expect.
		int[] UNPACK_ALIGNMENT = { 4 };
		GLES20.glGetIntegerv(GLES20.GL_UNPACK_ALIGNMENT, UNPACK_ALIGNMENT, 0);
		try {
			// Alignment 1 lets single-byte alpha rows of any width be read without padding, for
			// example a 161-pixel row of 161 bytes, which is not a multiple of 4.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			GLUtils.texSubImage2D(textureTarget, 0, 0, 0, image);
		}
		finally {
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, UNPACK_ALIGNMENT[0]);
		}
	}
	/**
	 * Creates an alpha-only bitmap holding an opaque rectangle inset by one fifth on every side,
	 * then blurs it. For 160 by 160 the rectangle spans 32 to 128 on each axis, leaving a 32-pixel
	 * clear margin for the blur to spread into.
	 */
	static Bitmap createShadowBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		// ALPHA_8 stores only coverage, so clearing gives zero coverage and the black fill below
		// gives full coverage.
		bitmap.eraseColor(Color.Clear.toArgb32());
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.Black.toArgb32());
		paint.setStyle(Paint.Style.FILL);
		RectF rect = new RectF(width / 5.f, height / 5.f, width - width / 5.f, height - height / 5.f);
		canvas.drawRect(rect, paint);
		// Blurs in place with radius 31 before the bitmap is returned for upload or sharing.
		nativeGaussianBlur(bitmap, 31);
		return bitmap;
	}
	/**
	 * Builds the GL mesh from the animated bounds, shifted by the offset and grown by the radius.
	 * Example: origin (10, 20), size (100, 50), offset (0, -6) and radius 6 give left 10, top 14,
	 * right 110 and bottom 64, and the outer ring spans 4 to 116 by 8 to 70.
	 */
	protected void preRenderInContext(AnimationContext animationContext, GLRenderingContext renderingContext) {
		AnimationLayer.AnimationProperty property = getAnimationProperty(animationContext);
		float shadowOpacity = getAnimationProperty(animationContext, ShadowLayer.AnimationPropertyPath.ShadowOpacity);
		if (shadowOpacity > 0.f) {
			float shadowRadius = getAnimationProperty(animationContext, ShadowLayer.AnimationPropertyPath.ShadowRadius);
			Size2 shadowOffset = getAnimationProperty(animationContext, ShadowLayer.AnimationPropertyPath.ShadowOffset);
			Color shadowColor = getAnimationProperty(animationContext, ShadowLayer.AnimationPropertyPath.ShadowColor);
			Rect2 bounds = property.getBounds();
			float left = bounds.getOrigin().getX() + shadowOffset.getWidth();
			float top = bounds.getOrigin().getY() + shadowOffset.getHeight();
			float right = left + bounds.getSize().getWidth();
			float bottom = top + bounds.getSize().getHeight();
			float r = shadowColor.getR();
			float g = shadowColor.getG();
			float b = shadowColor.getB();
			// Opacity scales only alpha; the fragment shader multiplies the color by this alpha,
			// so rgb is not premultiplied here.
			float a = shadowColor.getA() * shadowOpacity;
			// 16 vertices: 12 around the outer border, 4 on the inner rectangle
			float[] mPositions = new float[] {
				left - shadowRadius,
				top - shadowRadius,
				0,
				left - shadowRadius,
				top + shadowRadius,
				0,
				left - shadowRadius,
				bottom - shadowRadius,
				0,
				left - shadowRadius,
				bottom + shadowRadius,
				0,
				left + shadowRadius,
				bottom + shadowRadius,
				0,
				right - shadowRadius,
				bottom + shadowRadius,
				0,
				right + shadowRadius,
				bottom + shadowRadius,
				0,
				right + shadowRadius,
				bottom - shadowRadius,
				0,
				right + shadowRadius,
				top + shadowRadius,
				0,
				right + shadowRadius,
				top - shadowRadius,
				0,
				right - shadowRadius,
				top - shadowRadius,
				0,
				left + shadowRadius,
				top - shadowRadius,
				0,
				left + shadowRadius,
				top + shadowRadius,
				0,
				left + shadowRadius,
				bottom - shadowRadius,
				0,
				right - shadowRadius,
				bottom - shadowRadius,
				0,
				right - shadowRadius,
				top + shadowRadius,
				0,
			};
			// One +z normal for each of the 16 vertices, filling the normal attribute the draw
			// call expects.
			float[] mNormals = new float[] {
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
				0,
				0,
				1,
			};
			// Texture coordinates split the texture at 0.4 and 0.6, which is 64 and 96 pixels of
			// 160. Each corner quad, twice the radius wide, maps 0 to 0.4, so the rectangle edge
			// at 0.2 (32 pixels) lands exactly on left, top, right or bottom, and the band from
			// 0.4 to 0.6 is stretched across the middle.
			float[] mTextureCoords = new float[] {
				0,
				0,
				0,
				0.4f,
				0,
				0.6f,
				0,
				1,
				0.4f,
				1,
				0.6f,
				1,
				1,
				1,
				1,
				0.6f,
				1,
				0.4f,
				1,
				0,
				0.6f,
				0,
				0.4f,
				0,
				0.4f,
				0.4f,
				0.4f,
				0.6f,
				0.6f,
				0.6f,
				0.6f,
				0.4f,
			};
			// The same color is set on every vertex, so the tint is uniform and only the texture's
			// alpha shapes the shadow.
			float[] mColors = new float[] {
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
				r,
				g,
				b,
				a,
			};
			// Joins the three horizontal bands of the 3 by 3 grid into one triangle strip: 0 to 8
			// covers the top band, 1 to 7 the middle and 2 to 6 the bottom. The repeated pairs 8,
			// 8, 1, 1 and 7, 7, 2, 2 form zero-area triangles that move the strip between bands
			// without drawing anything.
			short[] mIndices = new short[] {
				0,
				1,
				11,
				12,
				10,
				15,
				9,
				8,
				8,
				1,
				1,
				2,
				12,
				13,
				15,
				14,
				8,
				7,
				7,
				2,
				2,
				3,
				13,
				4,
				14,
				5,
				7,
				6,
			};
			// The texture and program are looked up by string key each frame, and each lookup
			// passes the static factory that builds that resource.
			Texture shadowTexture = renderingContext.getSharedResource().getTexture(TextureResource.Key.ShadowTexture, staticShadowTextureFactory);
			// The counts must match the arrays: 16 vertices with 3 position, 3 normal, 2 texture
			// and 4 color components each, plus 28 strip indices; the identity transform adds no
			// transform of its own to the positions.
			renderingContext.renderImageVertices(renderingContext.getSharedResource().getShaderProgram(ShaderResource.Key.ShadowTextureShaderProgram, staticShadowTextureShaderProgramFactory), shadowTexture.getTextureTarget(), shadowTexture.getTextureName(), AffineTransform.staticIdentityAffineTransform, 16, mPositions, 0, 3, mNormals, 0, 3, mTextureCoords, 0, 2, mColors, 0, 4, mIndices, 0, 28, GLRenderingContext.ElementType.TriangleStrip);
		}
	}
	/**
	 * Canvas counterpart of the GL path: the same offset bounds and radius give six column and six
	 * row positions, and drawBitmapMesh warps the shared blurred bitmap over them.
	 */
	protected void preRenderInContext(AnimationContext animationContext, CanvasRenderingContext renderingContext) {
		AnimationLayer.AnimationProperty property = getAnimationProperty(animationContext);
		float shadowOpacity = getAnimationProperty(animationContext, ShadowLayer.AnimationPropertyPath.ShadowOpacity);
		if (shadowOpacity > 0.f) {
			float shadowRadius = getAnimationProperty(animationContext, ShadowLayer.AnimationPropertyPath.ShadowRadius);
			Size2 shadowOffset = getAnimationProperty(animationContext, ShadowLayer.AnimationPropertyPath.ShadowOffset);
			Color shadowColor = getAnimationProperty(animationContext, ShadowLayer.AnimationPropertyPath.ShadowColor);
			Rect2 bounds = property.getBounds();
			float left = bounds.getOrigin().getX() + shadowOffset.getWidth();
			float top = bounds.getOrigin().getY() + shadowOffset.getHeight();
			float right = left + bounds.getSize().getWidth();
			float bottom = top + bounds.getSize().getHeight();
			// 6 x 6 grid of mesh points, row by row
			float[] mVerts = new float[] {
				left - shadowRadius,
				top - shadowRadius,
				left,
				top - shadowRadius,
				left + shadowRadius,
				top - shadowRadius,
				right - shadowRadius,
				top - shadowRadius,
				right,
				top - shadowRadius,
				right + shadowRadius,
				top - shadowRadius,
				left - shadowRadius,
				top,
				left,
				top,
				left + shadowRadius,
				top,
				right - shadowRadius,
				top,
				right,
				top,
				right + shadowRadius,
				top,
				left - shadowRadius,
				top + shadowRadius,
				left,
				top + shadowRadius,
				left + shadowRadius,
				top + shadowRadius,
				right - shadowRadius,
				top + shadowRadius,
				right,
				top + shadowRadius,
				right + shadowRadius,
				top + shadowRadius,
				left - shadowRadius,
				bottom - shadowRadius,
				left,
				bottom - shadowRadius,
				left + shadowRadius,
				bottom - shadowRadius,
				right - shadowRadius,
				bottom - shadowRadius,
				right,
				bottom - shadowRadius,
				right + shadowRadius,
				bottom - shadowRadius,
				left - shadowRadius,
				bottom,
				left,
				bottom,
				left + shadowRadius,
				bottom,
				right - shadowRadius,
				bottom,
				right,
				bottom,
				right + shadowRadius,
				bottom,
				left - shadowRadius,
				bottom + shadowRadius,
				left,
				bottom + shadowRadius,
				left + shadowRadius,
				bottom + shadowRadius,
				right - shadowRadius,
				bottom + shadowRadius,
				right,
				bottom + shadowRadius,
				right + shadowRadius,
				bottom + shadowRadius,
			};
			// With 5 by 5 cells, drawBitmapMesh splits the 160-pixel bitmap at 0, 32, 64, 96, 128
			// and 160, which map to left - r, left, left + r, right - r, right and right + r. The
			// rectangle edge at 32 pixels therefore falls on the layer edge, as in the GL layout.
			Bitmap shadowBitmap = renderingContext.getSharedResource().getImage(ImageResource.Key.ShadowImage, staticShadowImageFactory);
			Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.FILL);
			// The bitmap holds only alpha, so the paint color supplies the tint; black at opacity
			// 0.5 draws with half alpha.
			mPaint.setColor(new Color(shadowColor.getR(), shadowColor.getG(), shadowColor.getB(), shadowColor.getA() * shadowOpacity).toArgb32());
			renderingContext.getCanvas().drawBitmapMesh(shadowBitmap, 5, 5, mVerts, 0, null, 0, mPaint);
		}
	}
	@Override
	protected void preRenderInContext(AnimationContext animationContext, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext renderingContext) {
		// Chooses the path by the concrete context type; any other context draws no shadow.
		if (renderingContext instanceof GLRenderingContext) {
			preRenderInContext(animationContext, (GLRenderingContext)renderingContext);
		}
		else
		if (renderingContext instanceof CanvasRenderingContext) {
			preRenderInContext(animationContext, (CanvasRenderingContext)renderingContext);
		}
	}
	/**
	 * Separable Gaussian blur over each byte channel of an ARGB_8888 or ALPHA_8 bitmap: a
	 * horizontal pass over every row, then a vertical pass over every column of the horizontally
	 * blurred data, with the result copied back into the bitmap.
	 */
	static void gaussianBlur(Bitmap image, int radius) {
		int stride;
		Bitmap.Config config = image.getConfig();
		if (config == Bitmap.Config.ARGB_8888) {
			stride = 4;
		}
		else
		if (config == Bitmap.Config.ALPHA_8) {
			stride = 1;
		}
		else {
			throw new IllegalArgumentException("'config' is not ARGB_8888 or ALPHA_8.");
		}
		// The pixels are copied into this array through the wrapping buffer, and both passes work
		// on it in place.
		byte[] buffer = new byte[image.getByteCount()];
		for (int i = 0; i < image.getByteCount(); i++) {
			buffer[i] = 1;
		}
		ByteBuffer mImageBuffer = ByteBuffer.wrap(buffer);
		mImageBuffer.rewind();
		image.copyPixelsToBuffer(mImageBuffer);
		// The standard deviation is half the radius, and the kernel has 2 * radius + 1 taps
		// divided by sqrt(2 pi sigma^2). Example: radius 4 gives sigma 2, var2 8 and 9 taps, with
		// a center weight of about 0.1995.
		double standardDeviation = radius / 2.f;
		double var2 = 2 * standardDeviation * standardDeviation;
		double var3 = Math.sqrt(Math.PI * var2);
		double[] gauss = new double[radius + 1 + radius];
		for (int i = 0; i < gauss.length; i++) {
			int j = i - radius;
			gauss[i] = Math.exp(-(j * j) / var2) / var3;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		// Scratch line for one row or column with radius slots of padding on each side, so the
		// kernel can slide from x to x + 2 * radius without bounds checks; samples beyond the edge
		// count as 0.
		byte[] line = new byte[radius + Math.max(width, height) + radius];
		int from, to;
		from = 0;
		to = radius + width;
		// Zeroes the padding before index radius and after the row; the slots in between are
		// overwritten for every row.
		while (from < radius) {
			line[to + from] = 0;
			line[from] = 0;
			from++;
		}
		int rowBytes = image.getRowBytes();
		// horizontal pass
		for (int pos = 0; pos < stride; pos++) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Addresses rows by getRowBytes, so any bytes at the end of a row beyond width
					// * stride are left untouched.
					line[radius + x] = buffer[rowBytes * y + x * stride + pos];
				}
				for (int x = 0; x < width; x++) {
					double lineValue = 0;
					for (int i = 0; i < gauss.length; i++) {
						// Masking with 0xFF reads the byte as unsigned 0 to 255 before weighting.
						lineValue += (line[x + i] & 0xFF) * gauss[i];
					}
					// Writing into buffer mid-row is harmless because the kernel reads the copied
					// line; the sum is truncated and clamped to 0 to 255.
					buffer[rowBytes * y + x * stride + pos] = (byte) Math.min(Math.max(0, (int) lineValue), 255);
				}
			}
		}
		// Resets the padding for the column length, since the horizontal pass placed its trailing
		// padding after width slots, not height.
		from = 0;
		to = radius + height;
		while (from < radius) {
			line[to + from] = 0;
			line[from] = 0;
			from++;
		}
		// vertical pass
		for (int pos = 0; pos < stride; pos++) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					line[radius + y] = buffer[rowBytes * y + x * stride + pos];
				}
				for (int y = 0; y < height; y++) {
					double lineValue = 0;
					for (int i = 0; i < gauss.length; i++) {
						lineValue += (line[y + i] & 0xFF) * gauss[i];
					}
					buffer[rowBytes * y + x * stride + pos] = (byte) Math.min(Math.max(0, (int) lineValue), 255);
				}
			}
		}
		// Rewinds so copyPixelsFromBuffer reads the blurred data from the start.
		mImageBuffer.rewind();
		image.copyPixelsFromBuffer(mImageBuffer);
	}
    /**
     * Blur in native code, called by createShadowBitmap with radius 31.
     */
    private static final native void nativeGaussianBlur(Bitmap image, int radius);
}
