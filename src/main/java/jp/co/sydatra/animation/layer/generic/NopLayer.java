package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.animation.AnimationContext;

/**
 * 
 * レイヤの描画動作を行わないレイヤ
 * 
 *
 */
public class NopLayer extends GenericLayer {
	
	public NopLayer() {
		
	}
	/**
	 * Empty for every context type, so this layer adds no pixels.
	 */
	@Override
	protected void renderInContext(AnimationContext context,
			GenericLayer.RenderingContext renderingContext) {
		//do nothing.
		//Nop means no operation.
	}
}
