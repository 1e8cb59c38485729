/*
 * Provides a layer that fills its bounds with one color. The color is an animatable property:
 * setColor builds an implicit animation starting from the current value and then stores a new
 * Color built from the argument. Rendering reads the animated color for the given animation
 * context, so an in-progress change shows its intermediate value.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.evaluator.ColorAnimationEvaluator;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.layer.AnimationLayer;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.animation.layer.Layer;

public class ColorLayer extends ShadowLayer {

	public interface AnimationPropertyPath extends ShadowLayer.AnimationPropertyPath {
		String Color = "colorLayer.color";
	}
	
	public interface ImplicitAnimationKey extends ShadowLayer.ImplicitAnimationKey {
		String Color = "implicitAnimation.colorLayer.color";
	}
	
	public ColorLayer() {
		this(Color.Clear);
	}
	
	public ColorLayer(Color color) {
		// Stores a new Color built from the argument, not the argument object itself.
		initProperty(AnimationPropertyPath.Color, new Color(color));
	}

	public Color getColor() {
		synchronized (this) {
			return (Color)internalGetProperty(AnimationPropertyPath.Color);
		}
	}

	public void setColor(Color color) {
		synchronized (this) {
			Layer.Transaction transaction = beginImplicitTransaction();
			try {
				// The current value is read before the new one is stored, so the implicit
				// animation starts from it.
				Color fromValue = (Color)internalGetProperty(AnimationPropertyPath.Color);
				AnimationLayer.Animation animation = createImplicitAnimation(transaction.get(),
						AnimationPropertyPath.Color,
						ColorAnimationEvaluator.getInstance(), fromValue);
				// An animation is added only when createImplicitAnimation returns one.
				if(animation != null) {
					addAnimation(ImplicitAnimationKey.Color, animation);
				}
				
				internalSetProperty(transaction.get(),
						AnimationPropertyPath.Color, new Color(color));
			}
			finally {
				// Committed in finally, so the transaction ends even if setting the property
				// throws.
				transaction.commit();
			}
		}
	}
	
	@Override
	protected void renderInContext(AnimationContext animationContext, RenderingContext context) {
		DefaultPropertyAnimationLayer.AnimationProperty property = getAnimationProperty(animationContext);
		// Uses the animated color for this context, not only the stored target value.
		context.renderColor(
				(Color)getAnimationProperty(animationContext, AnimationPropertyPath.Color),
				property.getBounds());
	}
	
}
