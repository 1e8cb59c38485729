/*
 * Draws a bitmap stretched over the layer's bounds through a TextureImage that wraps it. The image
 * accessors and updateImage all delegate to that texture. Rendering is skipped while the texture
 * holds no image.
 */
package jp.co.sydatra.ebook.core.animation.layer.generic;

import android.graphics.Bitmap;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.ebook.core.animation.AnimationLayer;
import jp.co.sydatra.opengl.resource.TextureImage;

/**
 * 画像レイヤークラスです。
 * レイヤーのboundsで指定した領域に画像を描画します。
 */
public class ImageLayer extends ShadowLayer {
	/**
	 * 画像を取得します。
	 * @return
	 * <br/>画像です。
	 */
	public Bitmap getImage() {
		return textureImage.getImage();
	}
	
	/**
	 * 画像を設定します。
	 * @param image
	 * <br/>画像です。
	 */
	public void setImage(Bitmap image) {
		textureImage.setImage(image);
	}
	
	/**
	 * 画像を更新します。
	 */
	public void updateImage() {
		// Delegates to the texture so a change to the current bitmap's pixels can be picked up.
		textureImage.updateImage();
	}
	
	/**
	 * 構築します。
	 */
	public ImageLayer() {
		super();
		textureImage = new TextureImage();
	}

	/**
	 * 構築します。
	 * @param image
	 * <br/>画像です。
	 */
	public ImageLayer(Bitmap image) {
		super();
		textureImage = new TextureImage(image);
	}

	/**
	 * コンテキストでレイヤーを描画します。
	 * @param context
	 * <br/>アニメーション環境です。
	 * @param renderingContext
	 * <br/>レイヤーの描画環境です。
	 */
	@Override
	protected void renderInContext(AnimationContext context, jp.co.sydatra.animation.layer.generic.GenericLayer.RenderingContext renderingContext) {
		// With no image, nothing is drawn and the bounds are not read.
		if (textureImage.getImage() != null) {
			AnimationLayer.AnimationProperty property = getAnimationProperty(context);
			renderingContext.renderImage(textureImage, property.getBounds());
		}
	}
	
	private TextureImage textureImage;
}
