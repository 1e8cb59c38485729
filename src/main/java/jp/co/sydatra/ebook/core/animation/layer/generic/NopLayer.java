package jp.co.sydatra.ebook.core.animation.layer.generic;

import jp.co.sydatra.animation.AnimationContext;

/**
 * 何もしないレイヤー。
 */
public class NopLayer extends GenericLayer {
	/**
	 * コンテキストでレイヤーを描画します。
	 * @param context
	 * <br/>アニメーション環境です。
	 * @param renderingContext
	 * <br/>レイヤーの描画環境です。
	 */
	@Override
	protected void renderInContext(AnimationContext context, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext renderingContext) {
		// 何もしない。
	}
}
