/*
 * Binds an animation to one Target, fixed at construction, which getTarget returns; the longer
 * constructor also passes start delay and duration to Animation.
 */
package jp.co.sydatra.ebook.animation;

/**
 * Animation of the object property.
 */
public abstract class PropertyAnimation extends Animation implements AnimationLayer.PropertyAnimation {
    private final Target target;

    /**
     * Timing is left to the defaults of Animation's no-argument constructor.
     */
    public PropertyAnimation(Target target) {
        this.target = target;
    }

    public PropertyAnimation(Target target, long startDelay, long animationDuration) {
        super(startDelay, animationDuration);
        this.target = target;
    }
    
    public Target getTarget() {
        return target;
    }
    
}
