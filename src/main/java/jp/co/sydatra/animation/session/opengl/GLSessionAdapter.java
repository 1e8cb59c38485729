/*
 * Adapter that renders a layer tree through OpenGL ES 2.0, presenting through the OpenGL
 * SurfaceContext's render callback. It draws either straight into the current framebuffer or into
 * an off-screen texture framebuffer, which is then drawn to the original target as one image.
 */
package jp.co.sydatra.animation.session.opengl;

import android.opengl.GLES20;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;
import jp.co.sydatra.animation.session.LayerSession;
import jp.co.sydatra.animation.view.opengl.GLSurfaceContext;
import jp.co.sydatra.opengl.ResourceContext;
import jp.co.sydatra.opengl.SurfaceContext;
import jp.co.sydatra.opengl.resource.TextureFramebuffer;

public class GLSessionAdapter implements LayerSession.Adapter<ResourceContext>
{
	private GLSurfaceContext surfaceContext;
	private GLRenderingContext.SharedResource sharedResource;
	
	private boolean useFramebuffer;
	private TextureFramebuffer textureFramebuffer = new TextureFramebuffer();
	
	public GLSessionAdapter(GLSurfaceContext surfaceContext)
	{
		this(surfaceContext, false);
	}
	
	public GLSessionAdapter(GLSurfaceContext surfaceContext, boolean useFramebuffer)
	{
		this.surfaceContext = surfaceContext;
		this.useFramebuffer = useFramebuffer;
	}
	
	@Override
	public void present(final LayerSession.PresentHandler<ResourceContext> handler)
	{
		// The callback reads the surface's width and height at the moment it runs.
		final SurfaceContext surfaceContext = this.surfaceContext.getSurfaceContext();
		
		surfaceContext.present(new SurfaceContext.RenderHandler()
		{
			@Override
			public void render(ResourceContext resourceContext)
			{
				handler.present(resourceContext, surfaceContext.getWidth(), surfaceContext.getHeight());
			}
		});
	}
	
	@Override
	public double dispatchRenderAnimationFrame(GenericLayer layer, AnimationContext animationContext, ResourceContext resourceContext, int width, int height)
	{
		// The shared resource is rebuilt when it is missing or when hasSameContext reports that it
		// belongs to a different resource context.
		if ((sharedResource == null) || !sharedResource.hasSameContext(resourceContext))
		{
			sharedResource = new GLRenderingContext.SharedResource(resourceContext);
		}
		
		double nextAnimationTime;
		
		if (useFramebuffer)
		{
			// Prepares the off-screen target at the current width and height before it is bound.
			textureFramebuffer.generateTextureFramebuffer(resourceContext, width, height);
			
			int[] originalFramebufferName = new int[1];
			// Saves the previously bound framebuffer so the finally block can restore it even if
			// rendering throws, leaving the composite step below to draw into the original target.
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, originalFramebufferName, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureFramebuffer.getFramebufferName());
			
			try
			{
				nextAnimationTime = layer.dispatchRenderAnimationFrame(animationContext, GLRenderingContext.Factory.create(sharedResource, width, height));
			}
			finally
			{
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, originalFramebufferName[0]);
			}
			
			// Draws the rendered texture over the whole surface with a rectangle centred on the
			// origin; an 800x600 surface gives origin (-400, -300) and size 800x600.
			GLRenderingContext.Factory.create(sharedResource, width, height).renderImage(textureFramebuffer, new Rect2(-width / 2.0f, -height / 2.0f, width, height));
		}
		else
		{
			nextAnimationTime = layer.dispatchRenderAnimationFrame(animationContext, GLRenderingContext.Factory.create(sharedResource, width, height));
		}
		
		return nextAnimationTime;
	}
}
