/*
 * Drawing interface whose state (model-view matrix, alpha, clipping, depth check, culling) is held
 * by native code reached through JNI. Most public methods unpack Rect2, Color or Transform
 * arguments into floats or float arrays and forward them to a private native method of the same
 * name. Most texture-based overloads first have the resource create its GL texture or shader
 * program through the shared resource context, then pass its target, name and flags on. Push and
 * pop of transform and alpha keep Java-side stacks of values read back from native code. Offscreen
 * rendering points GL at a framebuffer or texture surface, runs a handler with a new context of
 * the target size, then restores this context.
 */
package jp.co.sydatra.animation.layer.opengl;

import android.opengl.GLES20;

import java.util.LinkedList;

import jp.co.sydatra.animation.graphics.AffineTransform;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.layer.RenderingLayer;
import jp.co.sydatra.animation.math.Matrix3x3;
import jp.co.sydatra.glanimation.library.Library;
import jp.co.sydatra.opengl.ResourceContext;
import jp.co.sydatra.opengl.SurfaceContext;
import jp.co.sydatra.opengl.resource.ShaderProgram;
import jp.co.sydatra.opengl.resource.Texture;
import jp.co.sydatra.opengl.resource.TextureFramebuffer;
import jp.co.sydatra.opengl.resource.TextureImage;
import jp.co.sydatra.opengl.resource.TextureSurface;

public class GLRenderingContextJni implements GLRenderingContext {
	static {
		// Loads the native library once per class, before any instance exists, so the first native
		// call finds its implementation instead of failing with UnsatisfiedLinkError.
		Library.ensureLibraryLoaded();
	}
	
	/**
	 * No Java code here reads or writes this private field; only the native methods, which all run
	 * on this instance, can reach it.
	 */
	private long nativeInstance;
	
	/**
	 * Supplies the ResourceContext used to create textures, framebuffers and shader programs, and
	 * is handed on to every child context made for offscreen rendering.
	 */
	private SharedResource sharedResource;
	/**
	 * Last-in-first-out snapshots of the model-view matrix, each taken from native code by
	 * pushTransform and written back by popTransform.
	 */
	private LinkedList<float[]> modelViewMatrixStack = new LinkedList<float[]>();
	/**
	 * Last-in-first-out snapshots of the alpha value, kept the same way as the matrix stack.
	 */
	private LinkedList<Float> alphaStack = new LinkedList<Float>();
	
	/**
	 * Width and height are the size of the rendering target; the offscreen methods build new
	 * instances with the offscreen size instead.
	 */
	public GLRenderingContextJni(SharedResource sharedResource0, int width, int height) {
		sharedResource = sharedResource0;
		nativeInitialize(sharedResource0, width, height);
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
	public void translate(float translation_x, float translation_y, float translation_z) {
		nativeTranslate(translation_x, translation_y, translation_z);
	}
	
	@Override
	public void scale(float scale_x, float scale_y, float scale_z) {
		nativeScale(scale_x, scale_y, scale_z);
	}
	
	@Override
	public void rotate(float rotation_angle, float rotation_x, float rotation_y, float rotation_z) {
		nativeRotate(rotation_angle, rotation_x, rotation_y, rotation_z);
	}
	
	@Override
	public void concat(Transform transform) {
		// The transform is handed to native code as its raw float values.
		nativeConcat(transform.getValues());
	}
	
	@Override
	public Transform getTransform() {
		// Wraps the float array read from native code in a new Transform.
		return new Transform(nativeGetModelViewMatrix());
	}
	
	@Override
	public void setTransform(Transform transform) {
		nativeSetModelViewMatrix(transform.getValues());
	}
	
	@Override
	public void pushTransform() {
		// Reads the current matrix from native code so a later pop can write exactly this value
		// back.
		modelViewMatrixStack.addLast(nativeGetModelViewMatrix());
	}
	
	@Override
	public void popTransform() {
		// A pop with no matching push does nothing and leaves the current matrix as it is, so
		// extra pops never throw.
		if (!modelViewMatrixStack.isEmpty()) {
			nativeSetModelViewMatrix(modelViewMatrixStack.removeLast());
		}
	}
	
	@Override
	public float getAlpha() {
		return nativeGetAlpha();
	}
	
	@Override
	public void setAlpha(float alpha) {
		nativeSetAlpha(alpha);
	}
	
	@Override
	public void pushAlpha() {
		// Alpha is read from native code at push time, mirroring pushTransform.
		alphaStack.addLast(nativeGetAlpha());
	}
	
	@Override
	public void popAlpha() {
		// As with popTransform, a pop on an empty stack is ignored.
		if (!alphaStack.isEmpty()) {
			nativeSetAlpha(alphaStack.removeLast());
		}
	}
	
	@Override
	public void andClipping(Rect2 clippingRect) {
		// Each clipping method splits the rectangle into origin x, y and size width, height, in
		// that order, for the native call.
		final Point2 clippingRectOrigin = clippingRect.getOrigin();
		final Size2 clippingRectSize = clippingRect.getSize();
		nativeAndClipping(clippingRectOrigin.getX(), clippingRectOrigin.getY(),
				clippingRectSize.getWidth(), clippingRectSize.getHeight());
	}
	
	@Override
	public void orClipping(Rect2 clippingRect) {
		final Point2 clippingRectOrigin = clippingRect.getOrigin();
		final Size2 clippingRectSize = clippingRect.getSize();
		nativeOrClipping(clippingRectOrigin.getX(), clippingRectOrigin.getY(),
				clippingRectSize.getWidth(), clippingRectSize.getHeight());
	}
	
	@Override
	public void setClipping(Rect2 clippingRect) {
		final Point2 clippingRectOrigin = clippingRect.getOrigin();
		final Size2 clippingRectSize = clippingRect.getSize();
		nativeSetClipping(clippingRectOrigin.getX(), clippingRectOrigin.getY(),
				clippingRectSize.getWidth(), clippingRectSize.getHeight());
	}
	
	@Override
	public void clearClipping() {
		// Takes no rectangle; all clipping state change is left to native code.
		nativeClearClipping();
	}
	
	@Override
	public boolean isReverseClippingEnabled() {
		return nativeIsReverseClippingEnabled();
	}
	
	@Override
	public void setReverseClipping(boolean enabled) {
		nativeSetReverseClipping(enabled);
	}
	
	@Override
	public void renderColor(Color color, Rect2 contentRect) {
		final Point2 contentRectOrigin = contentRect.getOrigin();
		final Size2 contentRectSize = contentRect.getSize();
		// Colour goes as {r, g, b, a} and the rectangle as {x, y, width, height}; a colour of (1,
		// 0, 0, 0.5) over a rect at (10, 20) sized 100 by 50 becomes {1, 0, 0, 0.5} and {10, 20,
		// 100, 50}.
		nativeRenderColor(
				new float[] { color.getR(), color.getG(), color.getB(), color.getA() },
				new float[] { contentRectOrigin.getX(), contentRectOrigin.getY(),
						contentRectSize.getWidth(), contentRectSize.getHeight() });
	}
	
	@Override
	public void renderImage(TextureImage textureImage, Rect2 contentRect) {
		// The texture is generated first so that its target and name are valid before they are
		// read; the image's own texture coordinate matrix is passed on.
		textureImage.generateTexture(sharedResource.getResourceContext());
		renderImage(textureImage.getTextureTarget(), textureImage.getTextureName(),
				textureImage.getTextureCoordsMatrix(), textureImage.isPremultiplied(),
				contentRect);
	}
	
	@Override
	public boolean isDepthCheckEnabled() {
		return nativeIsDepthCheckEnabled();
	}
	
	@Override
	public void setDepthCheck(boolean enabled) {
		nativeSetDepthCheck(enabled);
	}
	
	@Override
	public CullingType getCullingType() {
		// Native code returns the culling type as an int, which is mapped back to the enum.
		return CullingType.fromNativeType(nativeGetCullingType());
	}
	
	@Override
	public void setCullingType(CullingType cullingType) {
		nativeSetCullingType(cullingType.toNativeType());
	}
	
	@Override
	public void renderColorVertices(int mode,
			float[] vertexPositions, int vertexPositionsPos, int vertexPositionsStride,
			float[] vertexColors, int vertexColorsPos, int vertexColorsStride,
			float[] vertexTextureCoords, int vertexTextureCoordsPos, int vertexTextureCoordsStride,
			short[] vertexIndices, int vertexIndicesPos, int vertexIndicesCount, ElementType elementType) {
		// Each attribute array is read from its own start offset with its own stride;
		// vertexIndicesCount indices are read from vertexIndicesPos, and the element type travels
		// as its native int.
		nativeRenderColorVertices(
				mode,
				vertexPositions, vertexPositionsPos, vertexPositionsStride,
				vertexColors, vertexColorsPos, vertexColorsStride,
				vertexTextureCoords, vertexTextureCoordsPos, vertexTextureCoordsStride,
				vertexIndices, vertexIndicesPos, vertexIndicesCount,
				elementType.toNativeType());
	}
	
	@Override
	public void renderImage(Texture texture, Rect2 contentRect) {
		texture.generateTexture(sharedResource.getResourceContext());
		// A plain Texture has no texture coordinate matrix of its own, so the identity transform
		// is used.
		renderImage(texture.getTextureTarget(), texture.getTextureName(),
				AffineTransform.staticIdentityAffineTransform, texture.isPremultiplied(),
				contentRect);
	}
	
	@Override
	public void renderImage(TextureFramebuffer textureFramebuffer, Rect2 contentRect) {
		// No generate call is made here, so the framebuffer's texture must already exist, for
		// example from renderToTextureFramebuffer.
		renderImage(textureFramebuffer.getTextureTarget(), textureFramebuffer.getTextureName(),
				AffineTransform.staticIdentityAffineTransform, textureFramebuffer.isPremultiplied(),
				contentRect);
	}
	
	@Override
	public void renderImage(int textureTarget, int textureName, AffineTransform textureCoordsMatrix, boolean premultiplied, Rect2 contentRect) {
		final Point2 contentRectOrigin = contentRect.getOrigin();
		final Size2 contentRectSize = contentRect.getSize();
		// The single path that all three other renderImage overloads end in; the coordinate matrix
		// goes as its float values.
		nativeRenderImage(textureTarget, textureName,
				textureCoordsMatrix.getValues(), premultiplied,
				new float[] { contentRectOrigin.getX(), contentRectOrigin.getY(),
						contentRectSize.getWidth(), contentRectSize.getHeight() });
	}
	
	@Override
	public void renderImageVertices(TextureImage textureImage, int mode,
			float[] vertexPositions, int vertexPositionsPos, int vertexPositionsStride,
			float[] vertexColors, int vertexColorsPos, int vertexColorsStride,
			float[] vertexTextureCoords, int vertexTextureCoordsPos, int vertexTextureCoordsStride,
			float[] normals, int normalsPos, int normalsStride,
			short[] vertexIndices, int vertexIndicesPos, int vertexIndicesCount, ElementType elementType) {
		// Same order as renderImage: generate the texture, then read its target, name and
		// coordinate matrix.
		textureImage.generateTexture(sharedResource.getResourceContext());
		nativeRenderImageVertices(textureImage.getTextureTarget(), textureImage.getTextureName(), textureImage.getTextureCoordsMatrix().getValues(), textureImage.isPremultiplied(), mode, vertexPositions, vertexPositionsPos, vertexPositionsStride, vertexColors, vertexColorsPos, vertexColorsStride, vertexTextureCoords, vertexTextureCoordsPos, vertexTextureCoordsStride, normals, normalsPos, normalsStride, vertexIndices, vertexIndicesPos, vertexIndicesCount, elementType.toNativeType());
	}
	
	@Override
	public void renderImageVertices(Texture texture, int mode,
			float[] vertexPositions, int vertexPositionsPos, int vertexPositionsStride,
			float[] vertexColors, int vertexColorsPos, int vertexColorsStride,
			float[] vertexTextureCoords, int vertexTextureCoordsPos, int vertexTextureCoordsStride,
			float[] normals, int normalsPos, int normalsStride,
			short[] vertexIndices, int vertexIndicesPos, int vertexIndicesCount, ElementType elementType) {
		texture.generateTexture(sharedResource.getResourceContext());
		// Texture and TextureFramebuffer pass an identity texture coordinate matrix, where
		// TextureImage passes its own.
		nativeRenderImageVertices(texture.getTextureTarget(), texture.getTextureName(), Matrix3x3.newIdentity(),
				texture.isPremultiplied(), mode,
				vertexPositions, vertexPositionsPos, vertexPositionsStride,
				vertexColors, vertexColorsPos, vertexColorsStride,
				vertexTextureCoords, vertexTextureCoordsPos, vertexTextureCoordsStride,
				normals, normalsPos, normalsStride,
				vertexIndices, vertexIndicesPos, vertexIndicesCount,
				elementType.toNativeType());
	}
	
	@Override
	public void renderImageVertices(TextureFramebuffer textureFramebuffer, int mode,
			float[] vertexPositions, int vertexPositionsPos, int vertexPositionsStride,
			float[] vertexColors, int vertexColorsPos, int vertexColorsStride,
			float[] vertexTextureCoords, int vertexTextureCoordsPos, int vertexTextureCoordsStride,
			float[] normals, int normalsPos, int normalsStride,
			short[] vertexIndices, int vertexIndicesPos, int vertexIndicesCount, ElementType elementType) {
		// As in renderImage for framebuffers, no texture is generated here.
		nativeRenderImageVertices(textureFramebuffer.getTextureTarget(), textureFramebuffer.getTextureName(), Matrix3x3.newIdentity(),
				textureFramebuffer.isPremultiplied(), mode,
				vertexPositions, vertexPositionsPos, vertexPositionsStride,
				vertexColors, vertexColorsPos, vertexColorsStride,
				vertexTextureCoords, vertexTextureCoordsPos, vertexTextureCoordsStride,
				normals, normalsPos, normalsStride,
				vertexIndices, vertexIndicesPos, vertexIndicesCount,
				elementType.toNativeType());
	}
	
	@Override
	public void renderImageVertices(int textureTarget, int textureName, AffineTransform textureCoordsMatrix,
			boolean premultiplied, int mode,
			float[] vertexPositions, int vertexPositionsPos, int vertexPositionsStride,
			float[] vertexColors, int vertexColorsPos, int vertexColorsStride,
			float[] vertexTextureCoords, int vertexTextureCoordsPos, int vertexTextureCoordsStride,
			float[] normals, int normalsPos, int normalsStride,
			short[] vertexIndices, int vertexIndicesPos, int vertexIndicesCount, ElementType elementType) {
		nativeRenderImageVertices(textureTarget, textureName, textureCoordsMatrix.getValues(),
				premultiplied, mode,
				vertexPositions, vertexPositionsPos, vertexPositionsStride,
				vertexColors, vertexColorsPos, vertexColorsStride,
				vertexTextureCoords, vertexTextureCoordsPos, vertexTextureCoordsStride,
				normals, normalsPos, normalsStride,
				vertexIndices, vertexIndicesPos, vertexIndicesCount,
				elementType.toNativeType());
	}
	
	@Override
	public void renderImageVertices(ShaderProgram shaderProgram, int textureTarget, int textureName, AffineTransform textureCoordsMatrix,
			int mode,
			float[] vertexPositions, int vertexPositionsPos, int vertexPositionsStride,
			float[] vertexColors, int vertexColorsPos, int vertexColorsStride,
			float[] vertexTextureCoords, int vertexTextureCoordsPos, int vertexTextureCoordsStride,
			float[] normals, int normalsPos, int normalsStride,
			short[] vertexIndices, int vertexIndicesPos, int vertexIndicesCount, ElementType elementType) {
		// The shader program is created in the shared resource context before its name is read;
		// this overload passes no premultiplied flag.
		shaderProgram.generateShaderProgram(sharedResource.getResourceContext());
		nativeRenderImageVertices(shaderProgram.getShaderProgramName(), textureTarget, textureName, textureCoordsMatrix.getValues(),
				mode,
				vertexPositions, vertexPositionsPos, vertexPositionsStride,
				vertexColors, vertexColorsPos, vertexColorsStride,
				vertexTextureCoords, vertexTextureCoordsPos, vertexTextureCoordsStride,
				normals, normalsPos, normalsStride,
				vertexIndices, vertexIndicesPos, vertexIndicesCount,
				elementType.toNativeType());
	}
	
	@Override
	public void renderToTextureFramebuffer(TextureFramebuffer textureFramebuffer,
			final int width, final int height,
			RenderingLayer.RenderingContext.RenderHandler<GLRenderingContext> renderHandler) {
		// Creates the framebuffer at the requested size before it is bound.
		textureFramebuffer.generateTextureFramebuffer(sharedResource.getResourceContext(), width, height);
		
		try {
			// Saves the framebuffer bound now, so nested offscreen passes return to whatever
			// target was active rather than to the default one.
			int[] frameBufferBindingParams = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, frameBufferBindingParams, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureFramebuffer.getFramebufferName());
			try {
				// The handler gets a new context sized to the offscreen target, with its own
				// matrix, alpha and clipping state, sharing this context's resources.
				renderHandler.render(new GLRenderingContextJni(sharedResource, width, height));
			} finally {
				// Rebinding runs even when the handler throws, so later drawing does not land in
				// the offscreen texture.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferBindingParams[0]);
			}
		} finally {
			// Runs after the rebinding and even on failure, so this context can put its native
			// rendering state back after the child context used GL.
			nativeRestore();
		}
	}
	
	@Override
	public void renderToTextureSurface(TextureSurface textureSurface,
			final int width, final int height,
			final RenderingLayer.RenderingContext.RenderHandler<GLRenderingContext> renderHandler) {
		// Creates the texture surface at the requested size before drawing into it.
		textureSurface.generateTextureSurface(sharedResource.getResourceContext(), width, height);
		
		// Final local copy of the shared resource, read by the anonymous handler below.
		final SharedResource sharedResource0 = sharedResource;
		// The surface calls render back; the ResourceContext it supplies is not used, the child
		// context takes the captured shared resource instead.
		textureSurface.renderToTexture(new SurfaceContext.RenderHandler() {
			
			@Override
			public void render(ResourceContext resourceContext) {
				try {
					renderHandler.render(new GLRenderingContextJni(sharedResource0, width, height));
				} finally {
					// Called on the outer instance after the child handler, even on exception, as
					// in renderToTextureFramebuffer.
					nativeRestore();
				}
			}
		});
	}
	
	@Override
	public void finalize() throws Throwable {
		nativeFinalize();
		super.finalize();
	}
	
	private final native void nativeInitialize(SharedResource sharedResource, int width, int height);
	private final native void nativeFinalize();
	
	/**
	 * Called after a child context has drawn, so this context can continue with its own state.
	 */
	private final native void nativeRestore();
	
	private final native void nativeTranslate(float x, float y, float z);
	private final native void nativeScale(float x, float y, float z);
	private final native void nativeRotate(float angle, float x, float y, float z);
	private final native void nativeConcat(float[] matrix);
	/**
	 * Its result is what getTransform wraps and what pushTransform stores on the stack.
	 */
	private final native float[] nativeGetModelViewMatrix();
	private final native void nativeSetModelViewMatrix(float[] matrix);
	
	private final native float nativeGetAlpha();
	private final native void nativeSetAlpha(float alpha);
	
	private final native void nativeAndClipping(float x, float y, float width, float height);
	private final native void nativeOrClipping(float x, float y, float width, float height);
	private final native void nativeSetClipping(float x, float y, float width, float height);
	private final native void nativeClearClipping();
	
	private final native boolean nativeIsReverseClippingEnabled();
	private final native void nativeSetReverseClipping(boolean enabled);
	
	private final native void nativeRenderColor(float[] color, float[] contentRect);
	private final native void nativeRenderImage(int textureTarget, int textureName, float[] textureCoordsMatrix,
			boolean premultiplied, float[] contentRect);
	
	private final native boolean nativeIsDepthCheckEnabled();
	private final native void nativeSetDepthCheck(boolean enabled);
	private final native int nativeGetCullingType();
	private final native void nativeSetCullingType(int cullingType);
	
	private final native void nativeRenderColorVertices(
			int mode,
			float[] vertexPositions, int vertexPositionsPos, int vertexPositionsStride,
			float[] vertexColors, int vertexColorsPos, int vertexColorsStride,
			float[] vertexTextureCoords, int vertexTextureCoordsPos, int vertexTextureCoordsStride,
			short[] vertexIndices, int vertexIndicesPos, int vertexIndicesCount,
			int elementType);
	/**
	 * Fixed-pipeline overload: takes a premultiplied flag and no shader program.
	 */
	private final native void nativeRenderImageVertices(
			int textureTarget, int textureName, float[] textureCoordsMatrix,
			boolean premultiplied, int mode,
			float[] vertexPositions, int vertexPositionsPos, int vertexPositionsStride,
			float[] vertexColors, int vertexColorsPos, int vertexColorsStride,
			float[] vertexTextureCoords, int vertexTextureCoordsPos, int vertexTextureCoordsStride,
			float[] normals, int normalsPos, int normalsStride,
			short[] vertexIndices, int vertexIndicesPos, int vertexIndicesCount,
			int elementType);
	/**
	 * Overload told apart by its leading shader program name and the lack of a premultiplied flag.
	 */
	private final native void nativeRenderImageVertices(
			int shaderProgramName, int textureTarget, int textureName,
			float[] textureCoordsMatrix,
			int mode,
			float[] vertexPositions, int vertexPositionsPos, int vertexPositionsStride,
			float[] vertexColors, int vertexColorsPos, int vertexColorsStride,
			float[] vertexTextureCoords, int vertexTextureCoordsPos, int vertexTextureCoordsStride,
			float[] normals, int normalsPos, int normalsStride,
			short[] vertexIndices, int vertexIndicesPos, int vertexIndicesCount,
			int elementType);
}
