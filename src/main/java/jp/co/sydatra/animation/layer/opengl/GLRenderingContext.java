/*
 * Declares the OpenGL ES 2.0 drawing contract on top of the generic context, plus the parts every
 * implementation shares. CullingType and ElementType carry their GLES20 constants, and
 * SharedResource caches shader programs and textures by name for one ResourceContext.
 * GenericShaderSource holds the GLSL for the four generic programs, and Factory prefers the native
 * implementation, falling back to the Java one.
 */
package jp.co.sydatra.animation.layer.opengl;

import android.opengl.GLES20;

import java.util.LinkedHashMap;

import jp.co.sydatra.animation.graphics.AffineTransform;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.RenderingLayer;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.opengl.ResourceContext;
import jp.co.sydatra.opengl.resource.ShaderProgram;
import jp.co.sydatra.opengl.resource.Texture;
import jp.co.sydatra.opengl.resource.TextureFramebuffer;
import jp.co.sydatra.opengl.resource.TextureImage;
import jp.co.sydatra.opengl.resource.TextureSurface;

/**
 * OpenGL ES 2.0 rendering context. Vertex arrays are read per vertex at offset + i * stride
 * floats; colours are straight RGBA and the context alpha scales their alpha.
 */
public interface GLRenderingContext extends GenericLayer.RenderingContext {

	public SharedResource getSharedResource();

	public boolean isNative();

	public boolean isDepthCheckEnabled();

	public void setDepthCheck(boolean enabled);

	public CullingType getCullingType();

	public void setCullingType(CullingType cullingType);

	public void renderImage(Texture texture, Rect2 bounds);

	public void renderImage(TextureFramebuffer textureFramebuffer, Rect2 bounds);

	/**
	 * The lowest-level image call takes a raw texture target and name, a matrix for texture
	 * coordinates, and a flag for whether the texels carry premultiplied alpha; the two texture
	 * programs below differ in exactly that treatment.
	 */
	public void renderImage(int textureTarget, int textureName, AffineTransform textureCoordsMatrix, boolean premultiplied, Rect2 bounds);

	/**
	 * Draws untextured geometry coloured per vertex; the indexCount indices starting at
	 * indicesOffset are assembled into elementType primitives.
	 */
	public void renderColorVertices(
			int vertexCount,
			float[] vertices, int verticesOffset, int verticesStride,
			float[] normals, int normalsOffset, int normalsStride,
			float[] colors, int colorsOffset, int colorsStride,
			short[] indices, int indicesOffset, int indexCount,
			ElementType elementType);

	/**
	 * The TextureImage, Texture and TextureFramebuffer overloads take the same geometry arguments
	 * and differ only in the texture source they accept.
	 */
	public void renderImageVertices(
			TextureImage image,
			int vertexCount,
			float[] vertices, int verticesOffset, int verticesStride,
			float[] normals, int normalsOffset, int normalsStride,
			float[] texCoords, int texCoordsOffset, int texCoordsStride,
			float[] colors, int colorsOffset, int colorsStride,
			short[] indices, int indicesOffset, int indexCount,
			ElementType elementType);

	public void renderImageVertices(
			Texture image,
			int vertexCount,
			float[] vertices, int verticesOffset, int verticesStride,
			float[] normals, int normalsOffset, int normalsStride,
			float[] texCoords, int texCoordsOffset, int texCoordsStride,
			float[] colors, int colorsOffset, int colorsStride,
			short[] indices, int indicesOffset, int indexCount,
			ElementType elementType);

	public void renderImageVertices(
			TextureFramebuffer image,
			int vertexCount,
			float[] vertices, int verticesOffset, int verticesStride,
			float[] normals, int normalsOffset, int normalsStride,
			float[] texCoords, int texCoordsOffset, int texCoordsStride,
			float[] colors, int colorsOffset, int colorsStride,
			short[] indices, int indicesOffset, int indexCount,
			ElementType elementType);

	/**
	 * The raw-texture variant of the overloads above, taking the texture-coordinate matrix and
	 * premultiplied flag of the raw renderImage.
	 */
	public void renderImageVertices(
			int textureTarget,
			int textureName,
			AffineTransform textureCoordsMatrix,
			boolean premultiplied,
			int vertexCount,
			float[] vertices, int verticesOffset, int verticesStride,
			float[] normals, int normalsOffset, int normalsStride,
			float[] texCoords, int texCoordsOffset, int texCoordsStride,
			float[] colors, int colorsOffset, int colorsStride,
			short[] indices, int indicesOffset, int indexCount,
			ElementType elementType);

	/**
	 * Takes a caller-supplied ShaderProgram and has no premultiplied flag, unlike the other
	 * raw-texture overload.
	 */
	public void renderImageVertices(
			ShaderProgram shaderProgram,
			int textureTarget,
			int textureName,
			AffineTransform textureCoordsMatrix,
			int vertexCount,
			float[] vertices, int verticesOffset, int verticesStride,
			float[] normals, int normalsOffset, int normalsStride,
			float[] texCoords, int texCoordsOffset, int texCoordsStride,
			float[] colors, int colorsOffset, int colorsStride,
			short[] indices, int indicesOffset, int indexCount,
			ElementType elementType);

	/**
	 * Renders through a fresh context of width x height into the framebuffer's texture.
	 */
	public void renderToTextureFramebuffer(TextureFramebuffer textureFramebuffer, int width, int height,
			RenderingLayer.RenderingContext.RenderHandler<GLRenderingContext> renderHandler);

	public void renderToTextureSurface(TextureSurface textureSurface, int width, int height,
			RenderingLayer.RenderingContext.RenderHandler<GLRenderingContext> renderHandler);

	/**
	 * Faces not drawn. The native side keeps the GL constant.
	 */
	public enum CullingType {
		None(GLES20.GL_NONE),
		Front(GLES20.GL_FRONT),
		Back(GLES20.GL_BACK),
		Both(GLES20.GL_FRONT_AND_BACK);

		private final int nativeType;

		private CullingType(int nativeType) {
			this.nativeType = nativeType;
		}

		public int toNativeType() {
			return nativeType;
		}

		/**
		 * An unknown value gives None.
		 */
		public static CullingType fromNativeType(int nativeType) {
			// Linear search over the four constants; the first one whose nativeType matches is
			// returned.
			for (CullingType cullingType : values()) {
				if (cullingType.nativeType == nativeType) {
					return cullingType;
				}
			}
			return None;
		}
	}

	/**
	 * How the indices form primitives, as the GL draw mode.
	 */
	public enum ElementType {
		/**
		 * Triangles takes every three indices as one triangle, while TriangleStrip forms a
		 * triangle from each index and the two before it; six indices give two and four triangles
		 * respectively.
		 */
		Triangles(GLES20.GL_TRIANGLES),
		TriangleStrip(GLES20.GL_TRIANGLE_STRIP);

		private final int nativeType;

		private ElementType(int nativeType) {
			this.nativeType = nativeType;
		}

		public int toNativeType() {
			return nativeType;
		}
	}

	/**
	 * GL resources shared by the contexts of one resource context: the generic shader programs
	 * and the textures and programs that layers register by key. Every resource handed out is
	 * generated for the resource context.
	 */
	public class SharedResource implements GenericLayer.RenderingContext.SharedResource {
		/**
		 * Compared by identity in hasSameContext, so an equal but distinct ResourceContext counts
		 * as different.
		 */
		private final ResourceContext resourceContext;
		/**
		 * Insertion-ordered maps keyed by name; nothing here removes entries, so cached resources
		 * live as long as this object.
		 */
		private final LinkedHashMap<String, ShaderProgram> shaderPrograms = new LinkedHashMap<String, ShaderProgram>();
		private final LinkedHashMap<String, Texture> textures = new LinkedHashMap<String, Texture>();

		public SharedResource(ResourceContext resourceContext) {
			this.resourceContext = resourceContext;
		}

		public ResourceContext getResourceContext() {
			return resourceContext;
		}

		public boolean hasSameContext(ResourceContext resourceContext) {
			return this.resourceContext == resourceContext;
		}

		/**
		 * One of genericShaderProgram (position only), colorShaderProgram,
		 * premultipliedTextureShaderProgram and straightTextureShaderProgram. Any other name
		 * throws.
		 */
		public ShaderProgram getGenericShaderProgram(final String name) {
			// The factory runs only on a cache miss, so a program stored earlier under one of
			// these names through getShaderProgram is returned without any name check.
			return getShaderProgram(name, new ResourceFactory<ShaderProgram>() {
				@Override
				public ShaderProgram createResource() {
					return GenericShaderSource.create(name);
				}
			});
		}

		/**
		 * Synchronized on this object, so concurrent callers asking for a missing name create it
		 * only once; the first factory used for a name wins and later factories for it are
		 * ignored.
		 */
		public synchronized ShaderProgram getShaderProgram(String name, ResourceFactory<ShaderProgram> resourceFactory) {
			ShaderProgram shaderProgram = shaderPrograms.get(name);
			if (shaderProgram == null) {
				shaderProgram = resourceFactory.createResource();
				shaderPrograms.put(name, shaderProgram);
			}
			// Called on every fetch, not only after creation, so each caller receives a program
			// that has gone through generateShaderProgram for this resourceContext.
			shaderProgram.generateShaderProgram(resourceContext);
			return shaderProgram;
		}

		public synchronized Texture getTexture(String name, ResourceFactory<Texture> resourceFactory) {
			Texture texture = textures.get(name);
			if (texture == null) {
				texture = resourceFactory.createResource();
				textures.put(name, texture);
			}
			// Follows the same order as getShaderProgram: look up, create on a miss, store, then
			// generateTexture on every fetch.
			texture.generateTexture(resourceContext);
			return texture;
		}
	}

	/**
	 * Sources of the generic programs. Attribute and uniform names are those GLRenderingContextJava
	 * binds; every fragment colour leaves premultiplied for the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blend.
	 */
	static class GenericShaderSource {
		/**
		 * The shared vertex stage of both texture programs: applying the mat3 to (u, v, 1) lets
		 * the texture-coordinate matrix translate coordinates as well as scale and rotate them.
		 */
		private static final String staticTextureVertexShaderSource =
				"#version 100\n"
				+ "uniform mat4 uProjectionMatrix;\n"
				+ "uniform mat4 uModelViewMatrix;\n"
				+ "uniform mat3 uTextureCoordsMatrix;\n"
				+ "attribute vec3 aPosition;\n"
				+ "attribute vec2 aTextureCoord;\n"
				+ "attribute vec4 aColor;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec4 vColor;\n"
				+ "void main() {\n"
				+ "\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n"
				+ "\tvTextureCoord = (uTextureCoordsMatrix * vec3(aTextureCoord, 1.)).xy;\n"
				+ "\tvColor = aColor;\n"
				+ "}\n";

		static ShaderProgram create(String name) {
			if (name.equals("genericShaderProgram")) {
				// A position-only program whose fragment stage writes opaque white. Fragment
				// stages declare mediump float because GLSL ES 1.00 gives fragment shaders no
				// default float precision.
				return new ShaderProgram(
						"#version 100\n"
						+ "uniform mat4 uProjectionMatrix;\n"
						+ "uniform mat4 uModelViewMatrix;\n"
						+ "attribute vec3 aPosition;\n"
						+ "void main() {\n"
						+ "\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n"
						+ "}\n",
						"#version 100\n"
						+ "precision mediump float;\n"
						+ "void main() {\n"
						+ "\tgl_FragColor = vec4(1.);\n"
						+ "}\n");
			} else if (name.equals("colorShaderProgram")) {
				// Premultiplies in the fragment stage: vColor (1, 0, 0, 0.5) leaves as (0.5, 0, 0,
				// 0.5).
				return new ShaderProgram(
						"#version 100\n"
						+ "uniform mat4 uProjectionMatrix;\n"
						+ "uniform mat4 uModelViewMatrix;\n"
						+ "attribute vec3 aPosition;\n"
						+ "attribute vec4 aColor;\n"
						+ "varying vec4 vColor;\n"
						+ "void main() {\n"
						+ "\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n"
						+ "\tvColor = aColor;\n"
						+ "}\n",
						"#version 100\n"
						+ "precision mediump float;\n"
						+ "varying vec4 vColor;\n"
						+ "void main() {\n"
						+ "\tgl_FragColor = vec4(vColor.rgb * vColor.a, vColor.a);\n"
						+ "}\n");
			} else if (name.equals("premultipliedTextureShaderProgram")) {
				// Texels are taken as already premultiplied, so every channel is scaled by
				// vColor.a: texel (0.5, 0.5, 0.5, 0.5) under vColor (1, 1, 1, 0.5) gives (0.25,
				// 0.25, 0.25, 0.25).
				return new ShaderProgram(staticTextureVertexShaderSource,
						"#version 100\n"
						+ "precision mediump float;\n"
						+ "uniform sampler2D uTexture;\n"
						+ "varying vec2 vTextureCoord;\n"
						+ "varying vec4 vColor;\n"
						+ "void main() {\n"
						+ "\tgl_FragColor = texture2D(uTexture, vTextureCoord) * vec4(vColor.rgb, 1.) * vColor.a;\n"
						+ "}\n");
			} else if (name.equals("straightTextureShaderProgram")) {
				// Multiplies the texel by vColor first, then premultiplies: texel (1, 0, 0, 0.5)
				// under opaque white vColor gives (0.5, 0, 0, 0.5).
				return new ShaderProgram(staticTextureVertexShaderSource,
						"#version 100\n"
						+ "precision mediump float;\n"
						+ "uniform sampler2D uTexture;\n"
						+ "varying vec2 vTextureCoord;\n"
						+ "varying vec4 vColor;\n"
						+ "void main() {\n"
						+ "\tvec4 color = texture2D(uTexture, vTextureCoord) * vColor;\n"
						+ "\tgl_FragColor = vec4(color.rgb * color.a, color.a);\n"
						+ "}\n");
			}
			// Reached for any name not matched above. Nothing is cached for it, because
			// getShaderProgram stores a program only after the factory returns.
			throw new RuntimeException("unknown shader program \"" + name + "\".");
		}
	}

	/**
	 * 描画コンテキストファクトリー
	 */
	public class Factory {
		/**
		 * The native context when the GLAnimation library loads, otherwise the Java one with the
		 * same arguments.
		 */
		public static GLRenderingContext create(SharedResource sharedResource, int width, int height) {
			// Catching Throwable rather than Exception also catches Errors such as a failure to
			// link native code, so any failure in the native constructor falls back to the Java
			// context.
			try {
				return new GLRenderingContextJni(sharedResource, width, height);
			} catch (Throwable e) {
				return new GLRenderingContextJava(sharedResource, width, height);
			}
		}
	}
}
