/*
 * Draws a bitmap held in a TextureImage into the layer's animated bounds through whichever
 * rendering context is passed. The bitmap accessors and updateImage hand straight through to that
 * TextureImage.
 */
package jp.co.sydatra.animation.layer.generic;

import android.graphics.Bitmap;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.opengl.resource.TextureImage;

public class ImageLayer extends ShadowLayer {

	private TextureImage textureImage;
	
	public ImageLayer() {
		this.textureImage = new TextureImage();
	}
	public ImageLayer(Bitmap image) {
		this.textureImage = new TextureImage(image);
	}
	public Bitmap getImage() {
		return this.textureImage.getImage();
	}
	public void setImage(Bitmap image) {
		this.textureImage.setImage(image);
	}
	public void updateImage() {
		this.textureImage.updateImage();
	}
	@Override
	protected void renderInContext(AnimationContext context,
			GenericLayer.RenderingContext renderingContext) {
		// With no bitmap set, nothing is drawn and the bounds are not read.
		if (this.textureImage.getImage() != null) {
			DefaultPropertyAnimationLayer.AnimationProperty animationProperty = this.getAnimationProperty(context);
			renderingContext.renderImage(this.textureImage, animationProperty.getBounds());
		}
	}
}
