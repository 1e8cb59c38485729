/*
 * Draws colored and textured geometry with OpenGL ES 2.0 under a fixed perspective projection, a
 * stackable model-view transform and opacity, and stencil-based rectangle clipping. Drawing
 * overloads funnel into renderColorVertices or the shader-taking renderImageVertices. Those
 * interleave the caller's arrays into one direct buffer, scale each vertex alpha by the current
 * opacity, bind uniforms and attributes through the private use*ShaderProgram helpers and draw
 * indexed primitives. Clipping methods write a rectangle into the stencil buffer only, then set
 * the test that later draws pass through. restore() reapplies viewport, depth, stencil and culling
 * state from the fields after construction and after each nested off-screen render.
 */
package jp.co.sydatra.animation.layer.opengl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;

import jp.co.sydatra.animation.graphics.AffineTransform;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.MutableTransform;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.layer.RenderingLayer;
import jp.co.sydatra.animation.math.Matrix3x3;
import jp.co.sydatra.opengl.OpenGLUtil;
import jp.co.sydatra.opengl.ResourceContext;
import jp.co.sydatra.opengl.SurfaceContext;
import jp.co.sydatra.opengl.resource.ShaderProgram;
import jp.co.sydatra.opengl.resource.Texture;
import jp.co.sydatra.opengl.resource.TextureFramebuffer;
import jp.co.sydatra.opengl.resource.TextureImage;
import jp.co.sydatra.opengl.resource.TextureSurface;

/**
 * Every method issues GLES20 calls, so an instance is only usable on a thread with a current
 * OpenGL context. The constructor itself already sets GL state and clears the bound framebuffer.
 */
public class GLRenderingContextJava implements GLRenderingContext {

	/**
	 * Supplies the named shader programs and the resource context that textures, framebuffers and
	 * shaders are generated in. Nested off-screen contexts share the same instance.
	 */
	private SharedResource sharedResource;
	/**
	 * Pixel size of the target. restore() uses it for glViewport, and the constructor builds the
	 * projection from it.
	 */
	private int renderingWidth;
	private int renderingHeight;
	/**
	 * Stays at the eye-space origin. It is uploaded as uEyePosition only to shaders that declare
	 * that uniform.
	 */
	private float[] eyePosition;
	/**
	 * Built once in the constructor and never changed afterwards; sent as uProjectionMatrix with
	 * every draw.
	 */
	private MutableTransform projectionMatrix;
	/**
	 * The current transform. translate, scale, rotate and concat compose into it, while push and
	 * pop swap the object itself rather than its values.
	 */
	private MutableTransform modelViewMatrix;
	/**
	 * Holds earlier model-view objects. pushTransform stores the live object and continues on a
	 * new one built from it, so popTransform brings back the object as it stood at the push.
	 */
	private LinkedList<MutableTransform> modelViewMatrixStack = new LinkedList<MutableTransform>();
	
	/**
	 * Saved opacity values; pushAlpha records the current value without changing it.
	 */
	private LinkedList<Float> alphaStack = new LinkedList<Float>();
	/**
	 * Multiplied into the fourth color component of every vertex drawn; 1 leaves colors unchanged.
	 */
	private float alpha = 1f;
	
	/**
	 * Stencil reference that drawing is compared against. 0 means no clip region, setClipping sets
	 * 1, andClipping adds 1 per intersected rectangle, and orClipping leaves it unchanged.
	 */
	private int clippingReference = 0;
	/**
	 * False by default. It is kept so the clipping methods and restore() can re-enable the depth
	 * test after turning it off.
	 */
	private boolean depthCheck;
	/**
	 * Switches the drawing test from LEQUAL to GREATER, so pixels draw where the stencil is below
	 * the reference, that is, outside the clip region.
	 */
	private boolean reverseClipping = false;
	
	/**
	 * Reapplied by restore(); None leaves face culling disabled.
	 */
	private CullingType cullingType = CullingType.None;

	public GLRenderingContextJava(SharedResource sharedResource, int renderingWidth, int renderingHeight) {
		// Perspective projection in which the z = 0 plane spans renderingWidth x renderingHeight,
		// with the y axis pointing down
		
		this.sharedResource = sharedResource;
		this.renderingWidth = renderingWidth;
		this.renderingHeight = renderingHeight;
		// Worked example for 800 x 600: maxLength is 800, zEye 1600, zNear 800 and zFar 2400. The
		// z = 0 plane, pushed 1600 units away by the model-view matrix, therefore sits midway
		// between the near and far planes.
		float maxLength = Math.max(renderingWidth, renderingHeight);

		float zEye = maxLength * 2;
		float zNear = zEye / 2;
		float zFar = zNear + zEye;

		eyePosition = new float[] {
			0, 0, 0
		};
		// The near plane is half as far as the z = 0 plane, so its extent is half the target size:
		// 400 x 300 for 800 x 600, giving a frustum from -200 to 200 and -150 to 150. Twice as far
		// away that window covers 800 x 600, so one unit at z = 0 is one pixel. The result is
		// centered: (0, 0, 0) lands at the viewport center and (400, 300, 0) at the bottom-right
		// corner after the y flip.
		float nearPlane0 = (float)renderingWidth * zNear / zEye;
		float topPlane0 = (float)renderingHeight * zNear / zEye;
		float[] matrix = frustum(-nearPlane0 / 2, nearPlane0 / 2, -topPlane0 / 2, topPlane0 / 2, zNear, zFar);
		projectionMatrix = new MutableTransform(matrix);
		// Pushes the scene back by zEye and flips y, so larger y values move down the screen.
		modelViewMatrix = new MutableTransform();
		modelViewMatrix.preTranslate(0, 0, -zEye);
		modelViewMatrix.preScale(1, -1, 1);
		
		// Resets happen before restore() so it sees no clip region. With depthCheck and
		// reverseClipping still false, restore() disables the depth and stencil tests.
		modelViewMatrixStack.clear();
		alphaStack.clear();
		clippingReference = 0;
		restore();
		
		// Runs after restore() so the clear uses its values: transparent black, depth 1 and
		// stencil 0. It clears whatever framebuffer is bound at this moment, which for nested
		// contexts is the off-screen target.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
	}

	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#translate(float, float, float)
	 */
	@Override
	public void translate(float x, float y, float z) {
		// Each transform call composes into the current model-view matrix. It affects only
		// geometry drawn afterwards and is undone by popTransform if a push came first.
		modelViewMatrix.preTranslate(x, y, z);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#scale(float, float, float)
	 */
	@Override
	public void scale(float sx, float sy, float sz) {
		modelViewMatrix.preScale(sx, sy, sz);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#rotate(float, float, float, float)
	 */
	@Override
	public void rotate(float degrees, float x, float y, float z) {
		modelViewMatrix.preRotate(degrees, x, y, z);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#concat(jp.co.sydatra.animation.graphics.Transform)
	 */
	@Override
	public void concat(Transform transform) {
		concat(transform.getValues(), 0);
	}
	
	public void concat(float[] matrix) {
		concat(matrix, 0);
	}
	
	/**
	 * The offset lets a matrix be read from inside a larger array; the Transform and bare-array
	 * overloads both pass 0.
	 */
	public void concat(float[] matrix, int offset) {
		modelViewMatrix.preConcat(matrix, offset);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#getTransform()
	 */
	@Override
	public Transform getTransform() {
		return new Transform(modelViewMatrix);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#setTransform(jp.co.sydatra.animation.graphics.Transform)
	 */
	@Override
	public void setTransform(Transform value) {
		modelViewMatrix.setValues(value);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#pushTransform()
	 */
	@Override
	public void pushTransform() {
		// The stacked object is no longer edited after this, because the context now works on the
		// new object built from it.
		modelViewMatrixStack.addLast(modelViewMatrix);
		modelViewMatrix = new MutableTransform(modelViewMatrix);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#popTransform()
	 */
	@Override
	public void popTransform() {
		// An unmatched pop on an empty stack is ignored, and the current matrix stays.
		if (!modelViewMatrixStack.isEmpty()) {
			modelViewMatrix = modelViewMatrixStack.removeLast();
		}
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#getAlpha()
	 */
	@Override
	public float getAlpha() {
		return alpha;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#pushAlpha()
	 */
	@Override
	public void pushAlpha() {
		// Opacity does not compound by itself. A caller wanting half of the current opacity calls
		// setAlpha(getAlpha() * 0.5f) after pushing.
		alphaStack.addLast(alpha);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#setAlpha(float)
	 */
	@Override
	public void setAlpha(float value) {
		alpha = value;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#popAlpha()
	 */
	@Override
	public void popAlpha() {
		// Same empty-stack guard as popTransform: an extra pop keeps the current value.
		if (!alphaStack.isEmpty()) {
			alpha = alphaStack.removeLast();
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#andClipping(jp.co.sydatra.animation.graphics.Rect2)
	 */
	@Override
	public void andClipping(Rect2 rect) {
		// Intersects the clip region with rect. While writing, GREATER passes where reference >
		// stencil, and those pixels are kept. Failing pixels, whose stencil is at or above the
		// reference, are incremented. Example: after setClipping(A), pixels in A hold 1 and the
		// reference is 1. andClipping(B) then raises pixels in both A and B to 2, leaves B-only
		// pixels at 0, and sets the reference to 2, so the LEQUAL draw test passes only in A and
		// B.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		GLES20.glStencilFunc(GLES20.GL_GREATER, clippingReference, 0xFFFFFFFF);
		GLES20.glStencilOp(GLES20.GL_INCR, GLES20.GL_KEEP, GLES20.GL_KEEP);
		// Color and depth writes are off, so the rectangle changes only the stencil buffer. The
		// depth test is off so depth cannot keep a pixel from the stencil operation.
		GLES20.glColorMask(false, false, false, false);
		GLES20.glDepthMask(false);
		renderRect(rect);
		// Incremented only after the rectangle is drawn, since the write pass compares against the
		// old reference.
		++clippingReference;

		// Restores the depth test from depthCheck rather than from a saved GL value.
		if (depthCheck) {
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		}
		else {
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		// Drawing from here on passes where reference <= stencil, or with reverse clipping where
		// reference > stencil. It leaves the stencil buffer unchanged.
		GLES20.glStencilFunc(reverseClipping ? GLES20.GL_GREATER : GLES20.GL_LEQUAL, clippingReference, 0xFFFFFFFF);
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glDepthMask(true);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#orClipping(jp.co.sydatra.animation.graphics.Rect2)
	 */
	@Override
	public void orClipping(Rect2 rect) {
		// Unites the clip region with rect: every pixel of the rectangle is overwritten with the
		// current reference, and the reference stays the same. The LEQUAL draw test then passes
		// both in the old region, whose pixels hold at least the reference, and in the rectangle.
		// Example: after setClipping(A) and orClipping(B), pixels in A or B hold 1 and the
		// reference is 1.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		GLES20.glStencilFunc(GLES20.GL_ALWAYS, clippingReference, 0xFFFFFFFF);
		GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);
		GLES20.glColorMask(false, false, false, false);
		GLES20.glDepthMask(false);
		renderRect(rect);

		if (depthCheck) {
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		}
		else {
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		GLES20.glStencilFunc(reverseClipping ? GLES20.GL_GREATER : GLES20.GL_LEQUAL, clippingReference, 0xFFFFFFFF);
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glDepthMask(true);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#setClipping(jp.co.sydatra.animation.graphics.Rect2)
	 */
	@Override
	public void setClipping(Rect2 rect) {
		// Starts a new region: the reference becomes 1 and the whole stencil buffer is cleared to
		// 0. The rectangle then writes 1, so only its pixels pass.
		clippingReference = 1;
		GLES20.glClearStencil(0);
		// The stencil write mask is opened to all bits before clearing, because glClear only
		// touches the stencil bits the mask allows.
		GLES20.glStencilMask(0xFFFFFFFF);
		GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		GLES20.glStencilFunc(GLES20.GL_ALWAYS, clippingReference, 0xFFFFFFFF);
		GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);
		GLES20.glColorMask(false, false, false, false);
		GLES20.glDepthMask(false);
		renderRect(rect);

		if (depthCheck) {
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		}
		else {
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		GLES20.glStencilFunc(reverseClipping ? GLES20.GL_GREATER : GLES20.GL_LEQUAL, clippingReference, 0xFFFFFFFF);
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glDepthMask(true);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#clearClipping()
	 */
	@Override
	public void clearClipping() {
		// Only the reference is reset. The stencil buffer keeps its old values until the next
		// setClipping clears it.
		clippingReference = 0;
		if (!reverseClipping) {
			GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		}
		else {
			GLES20.glEnable(GLES20.GL_STENCIL_TEST);
			GLES20.glStencilFunc(reverseClipping ? GLES20.GL_GREATER : GLES20.GL_LEQUAL, clippingReference, 0xFFFFFFFF);
		}
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#isReverseClippingEnabled()
	 */
	@Override
	public boolean isReverseClippingEnabled() {
		return reverseClipping;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#setReverseClipping(boolean)
	 */
	@Override
	public void setReverseClipping(boolean value) {
		reverseClipping = value;
		
		// The stencil test is needed only while a region exists or reverse clipping is on;
		// otherwise it is disabled and drawing is unclipped.
		if (!reverseClipping && clippingReference <= 0) {
			GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		}
		else {
			GLES20.glEnable(GLES20.GL_STENCIL_TEST);
			GLES20.glStencilFunc(reverseClipping ? GLES20.GL_GREATER : GLES20.GL_LEQUAL, clippingReference, 0xFFFFFFFF);
		}
	}

	@Override
	public boolean isNative() {
		return false;
	}
	
	@Override
	public SharedResource getSharedResource() {
		return sharedResource;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#renderColor(jp.co.sydatra.animation.graphics.Color, jp.co.sydatra.animation.graphics.Rect2)
	 */
	@Override
	public void renderColor(Color color, Rect2 rect) {
		// Builds a four-vertex quad at z = 0 facing +z, each vertex 10 floats (position, normal,
		// RGBA), and draws it as a triangle strip. Example: origin (10, 20) and size 30 x 40 give
		// corners from x 10 to 40 and y 20 to 60. In strip order these are (10,20), (10,60),
		// (40,20), (40,60), forming two triangles that cover the rectangle.
		Point2 origin = rect.getOrigin();
		float x1 = origin.getX();
		float y1 = origin.getY();
		Size2 size = rect.getSize();
		float x2 = x1 + size.getWidth();
		float y2 = size.getHeight() + y1;
		
		float normalX = 0;
		float normalY = 0;
		float normalZ = 1;
		
		float r = color.getR();
		float g = color.getG();
		float b = color.getB();
		float a = color.getA();
		
		float[] vertices = new float[] {
			x1, y1, 0,  normalX, normalY, normalZ,  r, g, b, a,  
			x1, y2, 0,  normalX, normalY, normalZ,  r, g, b, a,  
			x2, y1, 0,  normalX, normalY, normalZ,  r, g, b, a,  
			x2, y2, 0,  normalX, normalY, normalZ,  r, g, b, a,  
		};
		short[] indices = new short[] {
			0,  1,  2,  3  
		};
		
		// One interleaved array serves as all three sources, read from offsets 0, 3 and 6 with a
		// stride of 10 floats, not bytes.
		renderColorVertices(4, vertices, 0, 10, vertices, 3, 10, vertices, 6, 10, indices, 0, 4, ElementType.TriangleStrip);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#renderImage(jp.co.sydatra.opengl.resource.TextureImage, jp.co.sydatra.animation.graphics.Rect2)
	 */
	@Override
	public void renderImage(TextureImage image, Rect2 rect) {
		// generateTexture runs on every call, before the target, name and coordinate matrix are
		// read.
		image.generateTexture(sharedResource.getResourceContext());
		renderImage(image.getTextureTarget(), image.getTextureName(), image.getTextureCoordsMatrix(), image.isPremultiplied(), rect);
	}

	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#isDepthCheckEnabled()
	 */
	@Override
	public boolean isDepthCheckEnabled() {
		return depthCheck;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#setDepthCheck(boolean)
	 */
	@Override
	public void setDepthCheck(boolean value) {
		// Stored as well as applied, because the clipping methods and restore() switch the depth
		// test back according to this field.
		depthCheck = value;
		if (depthCheck) {
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		}
		else {
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#getCullingType()
	 */
	@Override
	public CullingType getCullingType() {
		return cullingType;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#setCullingType(jp.co.sydatra.animation.layer.opengl.GLRenderingContext.CullingType)
	 */
	@Override
	public void setCullingType(CullingType cullingType) {
		this.cullingType = cullingType;
		// Same mapping as restore() uses. A null culling type throws NullPointerException at the
		// switch, after the field is already set.
		switch (this.cullingType) {
		case None:
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			break;
		case Front:
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_FRONT); 
			break;  
		case Back:
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_BACK); 
			break;  
		case Both:
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_FRONT_AND_BACK); 
			break;  
		}
	}
	
	@Override
	public void renderColorVertices(
			int vertexCount, 
			float[] vertices, int verticesOffset, int verticesStride, 
			float[] normals, int normalsOffset, int normalsStride, 
			float[] colors, int colorsOffset, int colorsStride, 
			short[] indices, int indicesOffset, int indexCount, 
			ElementType elementType) {
		// Each vertex becomes 10 floats in the layout useColorShaderProgram reads: position at 0,
		// normal at 3 and color at 6.
		int components = 10;
		
		FloatBuffer vertexBuffer = OpenGLUtil.makeDirectFloatBuffer(vertexCount * components);
		// Copies 3 position, 3 normal and 3 color floats per vertex, then writes the fourth color
		// component times alpha; e.g. a color alpha of 0.8 drawn at opacity 0.5 becomes 0.4. Each
		// colors entry needs four readable floats from its offset, or the array access throws.
		for (int i = 0; i < vertexCount; ++i) {
			vertexBuffer.put(vertices, verticesOffset, 3);
			verticesOffset += verticesStride;
			vertexBuffer.put(normals, normalsOffset, 3);
			normalsOffset += normalsStride;
			vertexBuffer.put(colors, colorsOffset, 3);
			vertexBuffer.put(colors[colorsOffset + 3] * alpha);
			colorsOffset += colorsStride;
		}
		// put leaves the position at the end, which is why the draw rewinds it to 0 first;
		// remaining() then equals indexCount.
		ShortBuffer indexBuffer = OpenGLUtil.makeDirectShortBuffer(indexCount);
		indexBuffer.put(indices, indicesOffset, indexCount);

		// Blending
		GLES20.glEnable(GLES20.GL_BLEND);
		// The source color is added unscaled, and the destination is scaled by one minus the
		// source alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA); 

		useColorShaderProgram(sharedResource.getGenericShaderProgram("colorShaderProgram"),
				eyePosition, projectionMatrix.getValues(), 
				modelViewMatrix.getValues(), vertexBuffer);

		indexBuffer.position(0);
		GLES20.glDrawElements(elementType.toNativeType(), indexBuffer.remaining(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		
		GLES20.glUseProgram(0);
	}

	@Override
	public void renderImage(Texture image, Rect2 rect) {
		// Texture supplies no coordinate matrix here, so the identity transform is passed.
		image.generateTexture(sharedResource.getResourceContext());
		renderImage(image.getTextureTarget(), image.getTextureName(), AffineTransform.staticIdentityAffineTransform, image.isPremultiplied(), rect);
	}
	
	@Override
	public void renderImage(TextureFramebuffer image, Rect2 rect) {
		// Unlike the other overloads, nothing is generated here; the framebuffer's texture target
		// and name are read as they stand. renderToTextureFramebuffer is where this class
		// generates a framebuffer.
		renderImage(image.getTextureTarget(), image.getTextureName(), AffineTransform.staticIdentityAffineTransform, image.isPremultiplied(), rect);
	}
	
	/* (non-Javadoc)
	 * @see jp.co.sydatra.animation.layer.opengl.GLRenderingContext#renderImage(int, int, jp.co.sydatra.animation.graphics.AffineTransform, boolean, jp.co.sydatra.animation.graphics.Rect2)
	 */
	@Override
	public void renderImage(int textureTarget, int textureName, AffineTransform textureCoordsMatrix, boolean premultiplied, Rect2 rect) {
		// Builds a rectangle like renderColor, but with 12 floats per vertex: texture coordinates
		// are added after the normal. The color is opaque white, so the vertex alpha ends up as
		// the current opacity alone.
		Point2 origin = rect.getOrigin();
		Size2 size = rect.getSize();
		float x1 = origin.getX();
		float y1 = origin.getY();
		float x2 = x1 + size.getWidth();
		float y2 = size.getHeight() + y1;
		
		float normalX = 0;
		float normalY = 0;
		float normalZ = 1;
		
		// The v coordinate runs opposite to y: the rectangle's y1 edge gets v = 1 and its y2 edge
		// gets v = 0, while u runs from 0 at x1 to 1 at x2.
		float texCoordX1 = 0;
		float texCoordY1 = 1;
		float texCoordX2 = 1;
		float texCoordY2 = 0;
		
		float r = 1;
		float g = 1;
		float b = 1;
		float a = 1;

		float[] vertices = new float[] {
			x1, y1, 0,  normalX, normalY, normalZ,  texCoordX1, texCoordY1,  r, g, b, a,  
			x1, y2, 0,  normalX, normalY, normalZ,  texCoordX1, texCoordY2,  r, g, b, a,  
			x2, y1, 0,  normalX, normalY, normalZ,  texCoordX2, texCoordY1,  r, g, b, a,  
			x2, y2, 0,  normalX, normalY, normalZ,  texCoordX2, texCoordY2,  r, g, b, a,  
		};
		short[] indices = new short[] {
			0,  1,  2,  3  
		};
		// Offsets 0, 3, 6 and 8 into the same array pick position, normal, texture coordinates and
		// color, with a stride of 12 floats.
		renderImageVertices(textureTarget, textureName, textureCoordsMatrix, premultiplied, 4, vertices, 0, 12, vertices, 3, 12, vertices, 6, 12, vertices, 8, 12, indices, 0, 4, ElementType.TriangleStrip);
	}
	
	@Override
	public void renderImageVertices(
			TextureImage image, 
			int vertexCount, 
			float[] vertices, int verticesOffset, int verticesStride, 
			float[] normals, int normalsOffset, int normalsStride, 
			float[] texCoords, int texCoordsOffset, int texCoordsStride, 
			float[] colors, int colorsOffset, int colorsStride, 
			short[] indices, int indicesOffset, int indexCount, 
			ElementType elementType) {
		// The image's own texture coordinate matrix is passed through, unlike the Texture and
		// TextureFramebuffer overloads, which pass identity.
		image.generateTexture(sharedResource.getResourceContext());
		renderImageVertices(
				image.getTextureTarget(), 
				image.getTextureName(), 
				image.getTextureCoordsMatrix(), 
				image.isPremultiplied(),
				vertexCount, 
				vertices, verticesOffset, verticesStride, 
				normals, normalsOffset, normalsStride, 
				texCoords, texCoordsOffset, texCoordsStride, 
				colors, colorsOffset, colorsStride, 
				indices, indicesOffset, indexCount, 
				elementType);
	}
	
	@Override
	public void renderImageVertices(
			Texture image, 
			int vertexCount, 
			float[] vertices, int verticesOffset, int verticesStride, 
			float[] normals, int normalsOffset, int normalsStride, 
			float[] texCoords, int texCoordsOffset, int texCoordsStride, 
			float[] colors, int colorsOffset, int colorsStride, 
			short[] indices, int indicesOffset, int indexCount, 
			ElementType elementType) {
		image.generateTexture(sharedResource.getResourceContext());
		renderImageVertices(
				image.getTextureTarget(), 
				image.getTextureName(), 
				AffineTransform.staticIdentityAffineTransform, 
				image.isPremultiplied(),
				vertexCount, 
				vertices, verticesOffset, verticesStride, 
				normals, normalsOffset, normalsStride, 
				texCoords, texCoordsOffset, texCoordsStride, 
				colors, colorsOffset, colorsStride, 
				indices, indicesOffset, indexCount, 
				elementType);
	}

	@Override
	public void renderImageVertices(
			TextureFramebuffer image, 
			int vertexCount, 
			float[] vertices, int verticesOffset, int verticesStride, 
			float[] normals, int normalsOffset, int normalsStride, 
			float[] texCoords, int texCoordsOffset, int texCoordsStride, 
			float[] colors, int colorsOffset, int colorsStride, 
			short[] indices, int indicesOffset, int indexCount, 
			ElementType elementType) {
		
		renderImageVertices(
				image.getTextureTarget(), 
				image.getTextureName(), 
				AffineTransform.staticIdentityAffineTransform, 
				image.isPremultiplied(),
				vertexCount, 
				vertices, verticesOffset, verticesStride, 
				normals, normalsOffset, normalsStride, 
				texCoords, texCoordsOffset, texCoordsStride, 
				colors, colorsOffset, colorsStride, 
				indices, indicesOffset, indexCount, 
				elementType);
	}
	
	@Override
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
			ElementType elementType) {
		// The premultiplied flag only chooses between two shader programs looked up by name; the
		// blending applied later is the same for both.
		ShaderProgram shaderProgram = sharedResource.getGenericShaderProgram(premultiplied ? "premultipliedTextureShaderProgram" : "straightTextureShaderProgram");
		renderImageVertices(
				shaderProgram, 
				textureTarget, 
				textureName, 
				textureCoordsMatrix, 
				vertexCount, 
				vertices, verticesOffset, verticesStride, 
				normals, normalsOffset, normalsStride, 
				texCoords, texCoordsOffset, texCoordsStride, 
				colors, colorsOffset, colorsStride, 
				indices, indicesOffset, indexCount, 
				elementType);
	}

	@Override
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
			ElementType elementType) {
		// Each vertex becomes 12 floats in the layout useTextureShaderProgram reads: position 0,
		// normal 3, texture coordinates 6, color 8. As in renderColorVertices, only the alpha
		// component is scaled by the current opacity.
		int components = 12;
		
		FloatBuffer vertexBuffer = OpenGLUtil.makeDirectFloatBuffer(vertexCount * components);
		for (int i = 0; i < vertexCount; ++i) {
			vertexBuffer.put(vertices, verticesOffset, 3);
			verticesOffset += verticesStride;
			vertexBuffer.put(normals, normalsOffset, 3);
			normalsOffset += normalsStride;
			vertexBuffer.put(texCoords, texCoordsOffset, 2);
			texCoordsOffset += texCoordsStride;
			vertexBuffer.put(colors, colorsOffset, 3);
			vertexBuffer.put(colors[colorsOffset + 3] * alpha);
			colorsOffset += colorsStride;
		}
		ShortBuffer indexBuffer = OpenGLUtil.makeDirectShortBuffer(indexCount);
		indexBuffer.put(indices, indicesOffset, indexCount);

		// Blending
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA); 

		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Bind the texture to this unit.
		GLES20.glBindTexture(textureTarget, textureName);

		// Filtering and wrapping are set on the bound texture before every draw: linear filtering
		// without mipmaps and edge clamping. As texture object state, these settings stay on that
		// texture afterwards.
		GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		// The program is generated in the shared resource context before the helper reads its
		// name.
		shaderProgram.generateShaderProgram(sharedResource.getResourceContext());
		
		// GL_TEXTURE0 is passed as the helper's textureName argument. The helper subtracts
		// GL_TEXTURE0, which points the sampler at unit 0, the unit activated above.
		useTextureShaderProgram(shaderProgram,
				GLES20.GL_TEXTURE0, textureCoordsMatrix.getValues(),
				eyePosition, projectionMatrix.getValues(), 
				modelViewMatrix.getValues(), vertexBuffer);

		indexBuffer.position(0);
		GLES20.glDrawElements(elementType.toNativeType(), indexBuffer.remaining(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		
		GLES20.glUseProgram(0);

		// Leaves unit 0 with no texture bound to this target after the draw.
		GLES20.glBindTexture(textureTarget, 0);
	}

	@Override
	public void renderToTextureFramebuffer(TextureFramebuffer framebuffer, int width, int height, RenderingLayer.RenderingContext.RenderHandler<GLRenderingContext> renderHandler) {
		// Renders into an off-screen framebuffer of width x height. The previous framebuffer
		// binding is read back and rebound in the inner finally, so it returns even if the handler
		// throws. The outer finally calls restore() because the nested context's constructor set
		// the viewport and GL state for its own size. If generation throws, nothing else runs.
		framebuffer.generateTextureFramebuffer(sharedResource.getResourceContext(), width, height);
		try {
			int[] savedFramebuffer = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.getFramebufferName());
			try {
				// The nested context starts with a fresh transform, full opacity, no clipping,
				// depth check off and no culling; none of this context's state is passed on.
				GLRenderingContextJava context = new GLRenderingContextJava(sharedResource, width, height);
				renderHandler.render(context);
			}
			finally {
				// Rebinds whatever framebuffer was bound before, which may be the default 0.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer[0]);
			}
		}
		finally {
			restore();
		}
	}
	
	@Override
	public void renderToTextureSurface(final TextureSurface textureSurface, final int width, final int height, final RenderingLayer.RenderingContext.RenderHandler<GLRenderingContext> renderHandler) {
		// The nested context is built inside the callback handed to renderToTexture. This
		// context's restore() runs in the callback's finally, so its GL state is reapplied even if
		// the handler throws.
		textureSurface.generateTextureSurface(this.sharedResource.getResourceContext(), width, height);
		// Captured by the anonymous handler as a final local.
		final SharedResource sharedResource = this.sharedResource;
		textureSurface.renderToTexture(new SurfaceContext.RenderHandler() {
			
			@Override
			public void render(ResourceContext context) {
				try {
					GLRenderingContextJava nestedContext = new GLRenderingContextJava(sharedResource, width, height);
					renderHandler.render(nestedContext);
				}
				finally {
					GLRenderingContextJava.this.restore();
				}
			}
		});
	}
	
	/**
	 * Package-private. It reapplies every piece of GL state this context tracks from its own size
	 * and fields, and touches no buffer contents.
	 */
	void restore() {
		GLES20.glViewport(0, 0, renderingWidth, renderingHeight);
		
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glClearDepthf(1);
		GLES20.glDepthMask(true);
		// LEQUAL lets a later primitive at the same depth pass. With depth checking on, quads
		// drawn one after another at z = 0 still overdraw each other in call order.
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		if (depthCheck) {
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		}
		else {
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		
		GLES20.glClearStencil(0);
		// All stencil bits become writable again, matching the mask setClipping opens before
		// clearing.
		GLES20.glStencilMask(0xFFFFFFFF);
		if (!reverseClipping && clippingReference <= 0) {
			GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		}
		else {
			GLES20.glEnable(GLES20.GL_STENCIL_TEST);
			GLES20.glStencilFunc(reverseClipping ? GLES20.GL_GREATER : GLES20.GL_LEQUAL, clippingReference, 0xFFFFFFFF);
		}

		switch (cullingType) {
		case None:
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			break;
		case Front:
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_FRONT); 
			break;  
		case Back:
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_BACK); 
			break;  
		case Both:
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_FRONT_AND_BACK); 
			break;  
		}
	}
	
	/**
	 * Minimal setup used by renderRect: projection and model-view uniforms, an optional eye
	 * position and normal matrix, and one position attribute of 3 floats per vertex, a stride of
	 * 12 bytes.
	 */
	private static void useGenericShaderProgram(
			ShaderProgram shaderProgram,
			float[] eyePosition, 
			float[] projectionMatrix, 
			float[] modelViewMatrix,
			FloatBuffer verticesBuffer) {

		int shaderProgramName = shaderProgram.getShaderProgramName();

		// Use the shader program.
		GLES20.glUseProgram(shaderProgramName);

		// Set the model view projection matrix
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(shaderProgramName, "uProjectionMatrix"), 1, false, projectionMatrix, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(shaderProgramName, "uModelViewMatrix"), 1, false, modelViewMatrix, 0);

		// glGetUniformLocation returns -1 for a uniform the shader lacks, so optional uniforms are
		// uploaded only when present.
		int eyePositionHandle = GLES20.glGetUniformLocation(shaderProgramName, "uEyePosition");
		if (eyePositionHandle >= 0) {
			GLES20.glUniform3fv(eyePositionHandle, 1, eyePosition, 0);
		}

		// Normal matrix: the 3x3 from Matrix3x3.from4x4 of the model-view, inverted and then
		// transposed, so normals stay perpendicular to surfaces under non-uniform scaling.
		int inverseTransposeHandle = GLES20.glGetUniformLocation(shaderProgramName, "uInverseTransposeModelViewMatrix");
		if (inverseTransposeHandle >= 0) {
			float[] matrix3x3 = new float[9];
			Matrix3x3.from4x4(matrix3x3, modelViewMatrix);
			Matrix3x3.invert(matrix3x3);
			Matrix3x3.transpose(matrix3x3);
			GLES20.glUniformMatrix3fv(inverseTransposeHandle, 1, false, matrix3x3, 0);
		}

		int indexPosition = 0;
		int components = 3;
		int floatSize = 4;
		int strideBytes = components * floatSize;
		
		int positionOffset = indexPosition;
		int positionHandle = GLES20.glGetAttribLocation(shaderProgramName, "aPosition");
		GLES20.glEnableVertexAttribArray(positionHandle);

		// Prepare the position data
		verticesBuffer.position(positionOffset);
		// FloatBuffer positions count floats, and the Buffer form of glVertexAttribPointer starts
		// reading at the buffer's current position.
		GLES20.glVertexAttribPointer(positionHandle, components, GLES20.GL_FLOAT, false, strideBytes, verticesBuffer);
	}

	/**
	 * Binds the 10-float layout built by renderColorVertices. aPosition and aColor are always
	 * enabled, aNormal only when the shader declares it.
	 */
	private static void useColorShaderProgram(
			ShaderProgram shaderProgram,
			float[] eyePosition, 
			float[] projectionMatrix, 
			float[] modelViewMatrix,
			FloatBuffer verticesBuffer) {

		int shaderProgramName = shaderProgram.getShaderProgramName();

		// Use the shader program.
		GLES20.glUseProgram(shaderProgramName);

		// Set the model view projection matrix
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(shaderProgramName, "uProjectionMatrix"), 1, false, projectionMatrix, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(shaderProgramName, "uModelViewMatrix"), 1, false, modelViewMatrix, 0);

		int eyePositionHandle = GLES20.glGetUniformLocation(shaderProgramName, "uEyePosition");
		if (eyePositionHandle >= 0) {
			GLES20.glUniform3fv(eyePositionHandle, 1, eyePosition, 0);
		}

		int inverseTransposeHandle = GLES20.glGetUniformLocation(shaderProgramName, "uInverseTransposeModelViewMatrix");
		if (inverseTransposeHandle >= 0) {
			float[] matrix3x3 = new float[9];
			Matrix3x3.from4x4(matrix3x3, modelViewMatrix);
			Matrix3x3.invert(matrix3x3);
			Matrix3x3.transpose(matrix3x3);
			GLES20.glUniformMatrix3fv(inverseTransposeHandle, 1, false, matrix3x3, 0);
		}

		int indexPosition = 0;
		int indexNormal = 3;
		int indexColor = 6;
		int components = 10;
		int floatSize = 4;
		// The stride is 10 floats times 4 bytes, 40 bytes. Per-attribute offsets are set through
		// the buffer position in floats: 0, 3 and 6.
		int strideBytes = components * floatSize;
		
		int positionHandle = GLES20.glGetAttribLocation(shaderProgramName, "aPosition");
		GLES20.glEnableVertexAttribArray(positionHandle);
		int normalHandle = GLES20.glGetAttribLocation(shaderProgramName, "aNormal");
		if (normalHandle >= 0) {
			GLES20.glEnableVertexAttribArray(normalHandle);
		}
		int colorHandle = GLES20.glGetAttribLocation(shaderProgramName, "aColor");
		GLES20.glEnableVertexAttribArray(colorHandle);

		// Prepare the position data
		verticesBuffer.position(indexPosition);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, strideBytes, verticesBuffer);

		if (normalHandle >= 0) {
			// Prepare the normal data
			verticesBuffer.position(indexNormal);
			GLES20.glVertexAttribPointer(normalHandle, 3, GLES20.GL_FLOAT, false, strideBytes, verticesBuffer);
		}

		verticesBuffer.position(indexColor);
		GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, strideBytes, verticesBuffer);
	}

	/**
	 * Binds the 12-float layout from the shader-taking renderImageVertices: position 0, normal 3,
	 * texture coordinates 6, color 8, with a 48-byte stride. aPosition and aTextureCoord are
	 * always enabled, aNormal and aColor only when the shader declares them.
	 */
	private static void useTextureShaderProgram(
			ShaderProgram shaderProgram,
			int textureName, 
			float[] textureCoordsMatrix,
			float[] eyePosition, 
			float[] projectionMatrix, 
			float[] modelViewMatrix,
			FloatBuffer verticesBuffer) {

		int shaderProgramName = shaderProgram.getShaderProgramName();

		// Use the shader program.
		GLES20.glUseProgram(shaderProgramName);

		// Set the model view projection matrix
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(shaderProgramName, "uProjectionMatrix"), 1, false, projectionMatrix, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(shaderProgramName, "uModelViewMatrix"), 1, false, modelViewMatrix, 0);

		// Tell the texture uniform sampler which texture unit to use.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgramName, "uTexture"), textureName - GLES20.GL_TEXTURE0);

		// Set the texture coords matrix
		GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(shaderProgramName, "uTextureCoordsMatrix"), 1, false, textureCoordsMatrix, 0);

		int eyePositionHandle = GLES20.glGetUniformLocation(shaderProgramName, "uEyePosition");
		if (eyePositionHandle >= 0) {
			GLES20.glUniform3fv(eyePositionHandle, 1, eyePosition, 0);
		}

		int inverseTransposeHandle = GLES20.glGetUniformLocation(shaderProgramName, "uInverseTransposeModelViewMatrix");
		if (inverseTransposeHandle >= 0) {
			float[] matrix3x3 = new float[9];
			Matrix3x3.from4x4(matrix3x3, modelViewMatrix);
			Matrix3x3.invert(matrix3x3);
			Matrix3x3.transpose(matrix3x3);
			GLES20.glUniformMatrix3fv(inverseTransposeHandle, 1, false, matrix3x3, 0);
		}

		int indexPosition = 0;
		int indexNormal = 3;
		int indexTextureCoordinate = 6;
		int indexColor = 8;
		int components = 12;
		int floatSize = 4;
		int strideBytes = components * floatSize;
		
		int positionHandle = GLES20.glGetAttribLocation(shaderProgramName, "aPosition");
		GLES20.glEnableVertexAttribArray(positionHandle);
		int normalHandle = GLES20.glGetAttribLocation(shaderProgramName, "aNormal");
		if (normalHandle >= 0) {
			GLES20.glEnableVertexAttribArray(normalHandle);
		}
		int textureCoordHandle = GLES20.glGetAttribLocation(shaderProgramName, "aTextureCoord");
		GLES20.glEnableVertexAttribArray(textureCoordHandle);
		int colorHandle = GLES20.glGetAttribLocation(shaderProgramName, "aColor");
		if (colorHandle >= 0) {
			GLES20.glEnableVertexAttribArray(colorHandle);
		}

		// Prepare the position data
		verticesBuffer.position(indexPosition);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, strideBytes, verticesBuffer);

		if (normalHandle >= 0) {
			// Prepare the normal data
			verticesBuffer.position(indexNormal);
			GLES20.glVertexAttribPointer(normalHandle, 3, GLES20.GL_FLOAT, false, strideBytes, verticesBuffer);
		}

		// Prepare the texture coordinates data
		verticesBuffer.position(indexTextureCoordinate);
		GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, strideBytes, verticesBuffer);

		if (colorHandle >= 0) {
			verticesBuffer.position(indexColor);
			GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, strideBytes, verticesBuffer);
		}
	}

	/**
	 * Draws rect as a position-only triangle strip with the generic shader and the current
	 * model-view, so clip rectangles are transformed like drawn geometry. Callers set the color,
	 * depth and stencil state around it.
	 */
	private void renderRect(Rect2 rect) {
		Point2 origin = rect.getOrigin();
		float x1 = origin.getX();
		float y1 = origin.getY();
		Size2 size = rect.getSize();
		float x2 = x1 + size.getWidth();
		float y2 = size.getHeight() + y1;
		
		float[] vertices = new float[] {
			x1, y1, 0, 
			x1, y2, 0,  
			x2, y1, 0,  
			x2, y2, 0,  
		};
		
		short[] indices = new short[] {
			0,  1,  2,  3  
		};

		FloatBuffer vertexBuffer = OpenGLUtil.makeDirectBuffer(vertices);
		ShortBuffer indexBuffer = OpenGLUtil.makeDirectBuffer(indices);
		
		useGenericShaderProgram(sharedResource.getGenericShaderProgram("genericShaderProgram"),
				eyePosition, projectionMatrix.getValues(), 
				modelViewMatrix.getValues(), vertexBuffer);

		// Rewound so that remaining() counts from the first index, whatever position
		// makeDirectBuffer left.
		indexBuffer.position(0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexBuffer.remaining(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		
		GLES20.glUseProgram(0);
	}

	/**
	 * Column-major perspective matrix in the glFrustum form, uploaded with transpose false. For
	 * the 800 x 600 example (left -200, right 200, bottom -150, top 150, near 800, far 2400) it
	 * gives x scale 4 and y scale 1600/300 ≈ 5.33. Both centering terms are 0, the z terms are -2
	 * and -2400, and the -1 makes clip w equal the eye-space distance. A point at depth 1600 with
	 * x 400 therefore gets clip x 1600 over w 1600: the right edge.
	 */
	private static float[] frustum(float left, float right, float bottom, float top, float zNear, float zFar) {
		return new float[] {
			2 * zNear / (right - left), 0, 0, 0, 
			0, 2 * zNear / (top - bottom), 0, 0, 
			(right + left) / (right - left), (top + bottom) / (top - bottom), (zNear + zFar) / (zNear - zFar), -1, 
			0, 0, 2 * zNear * zFar / (zNear - zFar), 0, 
		};
	}

}
