/*
 * Base for animations that act on one Target, passing the timing on to Animation when it is given;
 * subclasses read the target through getTarget.
 */
package jp.co.sydatra.ebook.core.animation;

/**
 * Animation of the object property.
 */
public abstract class PropertyAnimation extends Animation implements AnimationLayer.PropertyAnimation {
	/**
	 * Set once at construction; getTarget always returns this same object.
	 */
	private final Target target;

	/**
	 * Leaves the timing to Animation's no-argument constructor.
	 */
	public PropertyAnimation(Target target) {
		this.target = target;
	}

	public PropertyAnimation(Target target, long startTime, long duration) {
		super(startTime, duration);
		this.target = target;
	}

	public Target getTarget() {
		return target;
	}
}
