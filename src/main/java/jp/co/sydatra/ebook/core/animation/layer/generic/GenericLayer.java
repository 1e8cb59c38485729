/*
 * Fixes RenderingLayer's type parameters to this class and to the animation library's generic
 * rendering context, so subclasses draw through that context.
 */
package jp.co.sydatra.ebook.core.animation.layer.generic;

import jp.co.sydatra.ebook.core.animation.layer.RenderingLayer;

/**
 * 汎用レイヤー。jp.co.sydatra.animationの汎用描画コンテキスト（キャンバス、OpenGL）で描画するレイヤーの基底クラスです。
 */
public abstract class GenericLayer extends RenderingLayer<GenericLayer, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext> {
	public GenericLayer() {
		super();
	}
}
