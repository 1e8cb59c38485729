/*
 * Builds one blurred shadow mask and exposes it in three forms, each cached in a rendering
 * context's shared resource store under a fixed string key: an OpenGL alpha texture, a shader
 * program that tints that texture, and a Bitmap for canvas rendering. The texture and the image
 * both come from createShadowBitmap, which draws a filled square into an ALPHA_8 bitmap and blurs
 * it, trying the native blur first and falling back to gaussianBlur. The texture path uploads the
 * bitmap through fillTexture and recycles it afterwards; the image path hands the bitmap itself to
 * the store. Only the factories build resources, and only when the store calls them.
 */
package jp.co.sydatra.animation.layer.generic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;
import jp.co.sydatra.opengl.ResourceContext;
import jp.co.sydatra.opengl.resource.ShaderProgram;
import jp.co.sydatra.opengl.resource.Texture;

public class ShadowResource {
	private interface TextureResource {
		public interface Key {
			public static final String ShadowTexture = "shadowTexture";
		}
	}

	/**
	 * Texture factory: each texture it creates allocates a 160x160 GL_ALPHA texture and fills it
	 * from a freshly built shadow bitmap.
	 */
	private static GenericLayer.RenderingContext.SharedResource.ResourceFactory<Texture> staticShadowTextureFactory = new GenericLayer.RenderingContext.SharedResource.ResourceFactory<Texture>() {
		@Override
		public Texture createResource() {
			return new Texture() {
				private static final int staticTextureWidth = 160;
				private static final int staticTextureHeight = 160;

				@Override
				public boolean generateTexture(ResourceContext context) {
					return generateTexture(context, GLES20.GL_TEXTURE_2D, GLES20.GL_ALPHA,
							staticTextureWidth, staticTextureHeight);
				}

				@Override
				public void fillTexture(int textureTarget, int textureName,
						int width, int height) {
					// The bitmap is used only for the upload, so the finally block recycles it
					// even if binding or uploading throws.
					Bitmap bitmap = createShadowBitmap(width, height);
					try {
						GLES20.glBindTexture(textureTarget, textureName);
						ShadowResource.fillTexture(textureTarget, bitmap);
						// Unbinding restores texture name 0 on the target so later GL calls do not
						// modify this texture by accident.
						GLES20.glBindTexture(textureTarget, 0);
					} finally {
						bitmap.recycle();
					}
				}
			};
		}
	};

	/**
	 * Passes the key and the factory to the context's shared store, so contexts that share a store
	 * share one texture.
	 */
	public static Texture getShadowTexture(GLRenderingContext context) {
		return context.getSharedResource().getTexture(TextureResource.Key.ShadowTexture,
				staticShadowTextureFactory);
	}

	private interface ShaderResource {
		public interface Source {
			/**
			 * Fragment shader producing premultiplied output: the colour's rgb and alpha are both
			 * scaled by vColor.a times the mask's alpha, so a zero-alpha texel gives fully
			 * transparent black.
			 */
			public static final String staticShadowTextureFragmentShaderSource =
					"#version 100\n"
					+ "precision mediump float;\n"
					+ "uniform sampler2D uTexture;\n"
					+ "varying vec2 vTextureCoord;\n"
					+ "varying vec4 vColor;\n"
					+ "void main() {\n"
					+ "\tgl_FragColor = vec4(vColor.rgb, 1.) * vColor.a * texture2D(uTexture, vTextureCoord).a;\n"
					+ "}\n";
		}

		public static interface Key {
			public static final String ShadowTextureShaderProgram = "shadowTextureShaderProgram";
		}
	}

	private static GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram> staticShadowTextureShaderProgramFactory = new GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram>() {
		@Override
		public ShaderProgram createResource() {
			// Vertex shader that projects positions and maps texture coordinates through
			// uTextureCoordsMatrix; aNormal is declared but unused here.
			return new ShaderProgram(
					"#version 100\n"
					+ "uniform mat4 uProjectionMatrix;\n"
					+ "uniform mat4 uModelViewMatrix;\n"
					+ "uniform mat3 uTextureCoordsMatrix;\n"
					+ "attribute vec3 aPosition;\n"
					+ "attribute vec3 aNormal;\n"
					+ "attribute vec2 aTextureCoord;\n"
					+ "attribute vec4 aColor;\n"
					+ "varying vec2 vTextureCoord;\n"
					+ "varying vec4 vColor;\n"
					+ "void main() {\n"
					+ "\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n"
					+ "\tvTextureCoord = (uTextureCoordsMatrix * vec3(aTextureCoord, 1.)).xy;\n"
					+ "\tvColor = aColor;\n"
					+ "}\n",
					ShaderResource.Source.staticShadowTextureFragmentShaderSource);
		}
	};

	public static ShaderProgram getShadowShaderProgram(GLRenderingContext context) {
		return context.getSharedResource().getShaderProgram(
				ShaderResource.Key.ShadowTextureShaderProgram,
				staticShadowTextureShaderProgramFactory);
	}

	private interface ImageResource {
		public interface Key {
			public static final String ShadowImage = "shadowImage";
		}
	}

	/**
	 * Unlike the texture factory, the bitmap created here is returned and kept by the store, so it
	 * is not recycled in this file.
	 */
	private static GenericLayer.RenderingContext.SharedResource.ResourceFactory<Bitmap> staticShadowImageFactory = new GenericLayer.RenderingContext.SharedResource.ResourceFactory<Bitmap>() {
		private static final int staticImageWidth = 160;
		private static final int staticImageHeight = 160;

		@Override
		public Bitmap createResource() {
			return createShadowBitmap(staticImageWidth, staticImageHeight);
		}
	};

	public static Bitmap getShadowImage(CanvasRenderingContext context) {
		return context.getSharedResource().getImage(ImageResource.Key.ShadowImage,
				staticShadowImageFactory);
	}

	/**
	 * Separable Gaussian blur done in place: each channel gets a horizontal pass over every row,
	 * then a vertical pass over every column, using a kernel of 2*radius+1 taps with sigma
	 * radius/2. For radius 31 that is 63 taps with sigma 15.5. Only ARGB_8888 and ALPHA_8 are
	 * accepted; other configs throw IllegalArgumentException.
	 */
	static void gaussianBlur(Bitmap bitmap, int radius) {
		int bytesPerPixel;
		Bitmap.Config config = bitmap.getConfig();
		if (config == Bitmap.Config.ARGB_8888) {
			bytesPerPixel = 4;
		} else if (config == Bitmap.Config.ALPHA_8) {
			bytesPerPixel = 1;
		} else {
			throw new IllegalArgumentException("'config' is not ARGB_8888 or ALPHA_8.");
		}
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		// Sized from getRowBytes rather than width, so any row padding is copied too and the
		// offset rowBytes*y + bytesPerPixel*x + p stays valid.
		final byte[] pixels = new byte[bitmap.getRowBytes() * height];
		ByteBuffer pixelsBuffer = ByteBuffer.wrap(pixels);
		((Buffer) pixelsBuffer).rewind();
		bitmap.copyPixelsToBuffer(pixelsBuffer);
		final double sigma = radius / 2.f;
		final double twoSigmaSq = 2. * sigma * sigma;
		final double sqrt2PISigma = Math.sqrt(Math.PI * twoSigmaSq);
		final int kernelWidth = 1 + radius + radius;
		final double[] kernel = new double[kernelWidth];
		for (int i = 0; i < kernelWidth; i ++) {
			final int r = i - radius;
			// Normalised Gaussian weight for offset r; truncating at plus or minus radius, that is
			// two sigma, leaves the taps summing to slightly less than 1.
			kernel[i] = Math.exp(-r * r / twoSigmaSq) / sqrt2PISigma;
		}
		// One scratch line with radius zero bytes on each side, sized for the longer of the two
		// dimensions so both passes can reuse it; pixels beyond the edge count as 0.
		final byte[] horizontalLine = new byte[radius + Math.max(width, height) + radius];
		for (int i = 0; i < radius; i ++) {
			horizontalLine[radius + width + i] = 0;
			horizontalLine[i] = 0;
		}
		final int rowBytes = bitmap.getRowBytes();
		for (int p = 0; p < bytesPerPixel; p ++) {
			for (int y = 0; y < height; y ++) {
				for (int x = 0; x < width; x ++) {
					// The line is copied out before writing results, because writing back in place
					// would otherwise feed already-blurred values into later taps of the same row.
					horizontalLine[radius + x] = pixels[rowBytes * y + bytesPerPixel * x + p];
				}
				for (int x = 0; x < width; x ++) {
					double sum = 0.;
					for (int i = 0; i < kernelWidth; i ++) {
						sum += (horizontalLine[x + i] & 0xff) * kernel[i];
					}
					// The sum is truncated to an int and clamped to 0..255 before being stored as
					// a byte; the & 0xff on reads treats bytes as unsigned.
					pixels[rowBytes * y + bytesPerPixel * x + p] =
							(byte) Math.min(Math.max(0, (int) sum), 0xff);
				}
			}
		}
		// Re-zeroes the padding for the column length, because the horizontal pass may have left
		// pixel data where the column padding now starts.
		for (int i = 0; i < radius; i ++) {
			horizontalLine[radius + height + i] = 0;
			horizontalLine[i] = 0;
		}
		for (int p = 0; p < bytesPerPixel; p ++) {
			for (int x = 0; x < width; x ++) {
				for (int y = 0; y < height; y ++) {
					horizontalLine[radius + y] = pixels[rowBytes * y + bytesPerPixel * x + p];
				}
				for (int y = 0; y < height; y ++) {
					double sum = 0.;
					for (int i = 0; i < kernelWidth; i ++) {
						sum += (horizontalLine[y + i] & 0xff) * kernel[i];
					}
					pixels[rowBytes * y + bytesPerPixel * x + p] =
							(byte) Math.min(Math.max(0, (int) sum), 0xff);
				}
			}
		}
		((Buffer) pixelsBuffer).rewind();
		// The buffer is rewound after copyPixelsToBuffer advanced its position, so the whole array
		// is copied back.
		bitmap.copyPixelsFromBuffer(pixelsBuffer);
	}

	private native static final void nativeGaussianBlur(Bitmap bitmap, int radius);

	static Bitmap createShadowBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		// Clears the mask, then draws an opaque square inset by one fifth on each side; at 160x160
		// it spans 32..128, and a radius-31 blur spreads 31 pixels past each edge, staying inside
		// the 32-pixel margin.
		bitmap.eraseColor(Color.Clear.toArgb32());
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.Black.toArgb32());
		paint.setStyle(Paint.Style.FILL);
		RectF rect = new RectF(
				width / 5.f,
				height / 5.f,
				width - width / 5.f,
				height - height / 5.f);
		canvas.drawRect(rect, paint);
		try {
			// Any Throwable, including a missing native library, makes the Java blur run instead
			// with the same radius.
			nativeGaussianBlur(bitmap, 31);
		} catch (Throwable e) {
			// fall back to the Java implementation when the native one is unavailable
			gaussianBlur(bitmap, 31);
		}
		return bitmap;
	}

	static void fillTexture(int textureTarget, Bitmap bitmap) {
		// Reads the current unpack alignment and puts it back in the finally block, so other
		// uploads keep their setting. Alignment 1 lets ALPHA_8 rows of any width upload without GL
		// expecting padded rows. texSubImage2D only replaces texels at level 0 from offset (0,0),
		// so storage at least the bitmap's size must already exist on the bound texture.
		int[] unpackAlignment = new int[]{ 0x04 };
		GLES20.glGetIntegerv(GLES20.GL_UNPACK_ALIGNMENT, unpackAlignment, 0);
		try {
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			GLUtils.texSubImage2D(textureTarget, 0, 0, 0, bitmap);
		} finally {
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, unpackAlignment[0]);
		}
	}
}
