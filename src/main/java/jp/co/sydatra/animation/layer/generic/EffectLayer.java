/*
 * Gives a layer that first renders its content into an offscreen OpenGL texture, either a texture
 * surface or a texture framebuffer chosen at construction, then lets the subclass draw that
 * texture through render. The texture is redrawn only when the render state calls for it or the
 * offscreen target reports a size change; the three-state flag is guarded by the instance lock and
 * reset to NeedsRender by setNeedsRender, by a sublayer commit, or when bounds need rendering. A
 * non-GL context, or needsEffect returning false, takes the normal direct path instead.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.animation.layer.RenderingLayer;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;
import jp.co.sydatra.opengl.resource.TextureFramebuffer;
import jp.co.sydatra.opengl.resource.TextureSurface;

public abstract class EffectLayer extends GenericLayer {

	/**
	 * Rendering differs from Rendered so that a NeedsRender set while drawing is not overwritten
	 * at the end, and the next frame redraws.
	 */
	private enum RenderState {
		NeedsRender,
		Rendering,
		Rendered
	}
	
	private TextureFramebuffer textureFramebuffer = new TextureFramebuffer();
	private TextureSurface textureSurface = new TextureSurface();
	private RenderState renderState = RenderState.NeedsRender;
	private boolean useTextureSurface;

	public EffectLayer() {
		this(false);
	}
	
	public EffectLayer(boolean useTextureSurface) {
		this.useTextureSurface = useTextureSurface;
	}

	public void setNeedsRender() {
		synchronized (this) {
			renderState = RenderState.NeedsRender;
		}
	}
	
	@Override
	protected void notifyPropertyCommitted(String propertyPath) {
		super.notifyPropertyCommitted(propertyPath);
		
		if(propertyPath.equals("layer.sublayers")) {
			synchronized (this) {
				renderState = RenderState.NeedsRender;
			}
		}
	}
	
	@Override
	protected void dispatchRender(final AnimationContext animationContext, RenderingContext renderingContext) {
		// When the bounds need rendering, the cached texture is treated as stale.
		if(needsRenderBounds()) {
			synchronized (this) {
				renderState = RenderState.NeedsRender;
			}
		}

		boolean renderDirectly = true;
		
		if(renderingContext instanceof GLRenderingContext) {
			GLRenderingContext gc = (GLRenderingContext)renderingContext;
			if(needsEffect(animationContext)) {
				dispatchRender(animationContext, gc);
				renderDirectly = false;
			}
		}
		
		if(renderDirectly) {
			super.dispatchRender(animationContext, renderingContext);
		}
	}
		
	private void dispatchRender(final AnimationContext animationContext, GLRenderingContext gc) {
		DefaultPropertyAnimationLayer.AnimationProperty property = getAnimationProperty(animationContext);
		Rect2 bounds = property.getBounds();
		Size2 size = bounds.getSize();
		int width = (int)size.getWidth();
		int height = (int)size.getHeight();
		
		// A zero or negative truncated size draws nothing, not even directly.
		if(width > 0 && height > 0) {
			boolean needsRender;
			synchronized (this) {
				// Both NeedsRender and Rendering count as needing a render, so a pass left in
				// Rendering is redone.
				needsRender = renderState != RenderState.Rendered;
				if(needsRender) {
					renderState = RenderState.Rendering;
				}
			}
						
			if(useTextureSurface) {
				// A true result forces a redraw even in the Rendered state.
				boolean sizeUpdated = textureSurface.generateTextureSurface(
						gc.getSharedResource().getResourceContext(), width, height);
				if(sizeUpdated || needsRender) {
					gc.renderToTextureSurface(textureSurface, width, height, new RenderingLayer.RenderingContext.RenderHandler<GLRenderingContext>() {
						@Override
						public void render(GLRenderingContext context) {
							handleRender(animationContext, context);
						}
					});
				}
				// render runs every frame, even when the texture was not redrawn, reusing its
				// cached contents.
				render(animationContext, gc,
						textureSurface.getTextureTarget(),
						textureSurface.getTextureName());
			}
			else {
				boolean sizeUpdated = textureFramebuffer.generateTextureFramebuffer(
						gc.getSharedResource().getResourceContext(), width, height);
				if(sizeUpdated || needsRender) {
					gc.renderToTextureFramebuffer(textureFramebuffer, width, height, new RenderingLayer.RenderingContext.RenderHandler<GLRenderingContext>() {
						@Override
						public void render(GLRenderingContext context) {
							handleRender(animationContext, context);
						}
					});
				}
				render(animationContext, gc,
						textureFramebuffer.getTextureTarget(),
						textureFramebuffer.getTextureName());
			}
			
			synchronized (this) {
				// Moves to Rendered only if no NeedsRender arrived during this pass.
				if(renderState == RenderState.Rendering) {
					renderState = RenderState.Rendered;
				}
			}
		}
	}

	/**
	 * Draws the layer's bounds content into the offscreen target passed by the rendering context.
	 */
	void handleRender(AnimationContext animationContext,
			GLRenderingContext renderingContext) {
		dispatchRenderBoundsInContext(animationContext, renderingContext);
	}

	/**
	 * Returns true by default, so every GL frame goes through the offscreen texture unless a
	 * subclass overrides it.
	 */
	protected boolean needsEffect(AnimationContext animationContext) {
		return true;
	}
	
	protected abstract void render(AnimationContext animationContext, GLRenderingContext gc, int textureTarget, int textureName);
	
	@Override
	protected void renderInContext(AnimationContext animationContext, RenderingContext context) {
	}

}
