/*
 * Fills its bounds with a single colour property, which defaults to Clear. The colour is stored as
 * a new Color object on construction and on set. Rendering reads it through the animation context
 * and passes it with the animated bounds to renderColor.
 */
package jp.co.sydatra.ebook.core.animation.layer.generic;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Color;

public class ColorLayer extends ShadowLayer {

	public static interface ImplicitAnimationKey extends ShadowLayer.ImplicitAnimationKey {
		String Color = "implicitAnimation.colorLayer.color";
	}

	public static interface AnimationPropertyPath extends ShadowLayer.AnimationPropertyPath {
		String Color = "colorLayer.color";
	}

	public ColorLayer() {
		this(Color.Clear);
	}
	
	public ColorLayer(Color color) {
		super();
		// A new Color is built from the argument, so the stored property is not the caller's
		// object.
		initProperty(AnimationPropertyPath.Color, new Color(color));
	}
	
	public Color getColor() {
		synchronized (this) {
			return internalGetProperty(AnimationPropertyPath.Color);
		}
	}
	
	public void setColor(Color color) {
		synchronized (this) {
			internalSetProperty(null, AnimationPropertyPath.Color, new Color(color));
		}
	}
	
	/**
	 * Unlike the RenderingLayer default, this draws through any rendering context type, not only a
	 * Canvas.
	 */
	@Override
	protected void renderInContext(AnimationContext context, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext renderContext) {
		AnimationProperty property = getAnimationProperty(context);

		Color color = getAnimationProperty(context, AnimationPropertyPath.Color);
		renderContext.renderColor(color, property.getBounds());
	}
}
