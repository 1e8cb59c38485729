/*
 * Base for layers that draw an effect with OpenGL. Subclasses supply render and may override
 * needsEffect, which defaults to true. renderInContext has an empty body here.
 */
package jp.co.sydatra.ebook.core.animation.layer.generic;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;

public abstract class EffectLayer extends GenericLayer {
	public EffectLayer() {
		this(false);
	}

	/**
	 * disableBitmapCache is not used, so both constructors reach the same super().
	 */
	public EffectLayer(boolean disableBitmapCache) {
		// Currently, disableBitmapCache is ignored.
		super();
	}

	protected boolean needsEffect(AnimationContext animationContext) {
		return true;
	}

	protected abstract void render(AnimationContext animationContext, GLRenderingContext renderingContext, int canvasWidth, int canvasHeight);

	@Override
	protected void renderInContext(AnimationContext animationContext, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext renderingContext) {
	}
}
