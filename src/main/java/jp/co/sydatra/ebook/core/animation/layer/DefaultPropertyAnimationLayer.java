/*
 * Stores every property of the layer in one LayerProperties map keyed by a string path, and works
 * out a frame rectangle from the bounds size, anchor point and position. The constructor puts the
 * hidden flag into that map before any getter can read it. The init, set, animation-get and
 * archived-get overrides all use that same map, so an animation context or a transaction does not
 * change which value is stored or returned. getFrame and setFrame convert between the frame and
 * the bounds-plus-position form, each using the anchor point.
 */
package jp.co.sydatra.ebook.core.animation.layer;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.LayerProperties;
import jp.co.sydatra.ebook.core.animation.AnimationLayer;

public class DefaultPropertyAnimationLayer<LayerClass extends DefaultPropertyAnimationLayer<LayerClass>> extends AnimationLayer<LayerClass> {

	public static interface ImplicitAnimationKey extends jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer.ImplicitAnimationKey {

	}

	public static interface AnimationPropertyPath extends jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer.AnimationPropertyPath {

	}

	public DefaultPropertyAnimationLayer() {
		super();
		// Hidden is seeded here so that isHidden, which casts the stored value to Boolean and
		// unboxes it, finds an entry.
		initProperty("defaultPropertyAnimationLayer.hidden", false);
	}

	/**
	 * The frame origin is the position minus the anchor fraction of the bounds size, and the
	 * bounds origin plays no part. For example, position (100,50), anchor (0.5,0.5) and a 40x20
	 * bounds give the frame (80,40,40,20).
	 */
	public Rect2 getFrame() {
		Rect2 bounds = getBounds();
		Point2 anchorPoint = getAnchorPoint();
		Point3 position = getPosition();

		Size2 boundsSize = bounds.getSize();
		float boundsWidth = boundsSize.getWidth();
		float boundsHeight = boundsSize.getHeight();

		return new Rect2(
				position.getX() - (anchorPoint.getX() * boundsWidth),
				position.getY() - (anchorPoint.getY() * boundsHeight),
				boundsWidth,
				boundsHeight);
	}

	/**
	 * Reverses getFrame. It keeps the bounds origin, takes the size from rect, and moves the
	 * position so the anchor lands on the same fraction of rect; z is left unchanged. For example,
	 * rect (10,20,40,20) with anchor (0.5,0.5) gives position (30,30,z).
	 */
	public void setFrame(Rect2 rect) {
		Rect2 bounds = getBounds();
		Point2 anchorPoint = getAnchorPoint();
		Point3 position = getPosition();

		Point2 boundsOrigin = bounds.getOrigin();
		Point2 rectOrigin = rect.getOrigin();
		Size2 rectSize = rect.getSize();
		float rectWidth = rectSize.getWidth();
		float rectHeight = rectSize.getHeight();
		setBounds(new Rect2(boundsOrigin.getX(), boundsOrigin.getY(), rectWidth, rectHeight));
		setPosition(new Point3(rectOrigin.getX() + (anchorPoint.getX() * rectWidth), rectOrigin.getY() + (anchorPoint.getY() * rectHeight), position.getZ()));
	}

	public boolean isHidden() {
		synchronized (this) {
			return (Boolean) internalGetProperty("defaultPropertyAnimationLayer.hidden");
		}
	}

	public void setHidden(boolean hidden) {
		synchronized (this) {
			internalSetProperty(null, "defaultPropertyAnimationLayer.hidden", hidden);
		}
	}

	/**
	 * This is the single store behind every property override below.
	 */
	private LayerProperties layerProperties = new LayerProperties();

	@Override
	protected <E> void initProperty(String path, E value) {
		layerProperties.setProperty(null, path, value, null);
	}

	@Override
	protected <E> E internalGetProperty(String path) {
		return layerProperties.getProperty(path);
	}

	@Override
	protected <E> void internalSetProperty(AnimationTransaction transaction, String path, E value) {
		// The transaction is ignored, so the value is written at once and not animated through it.
		layerProperties.setProperty(null, path, value, null);
	}

	@Override
	protected <E> E getAnimationProperty(AnimationContext context, String path) {
		// The context is ignored, so this returns the currently stored value.
		return layerProperties.getProperty(path);
	}

	@Override
	protected <E> E internalGetArchivedProperty(String path) {
		return layerProperties.getProperty(path);
	}
}
