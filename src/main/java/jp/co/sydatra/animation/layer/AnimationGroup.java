/*
 * Treats several layer animations as one: adding or removing a member attaches or detaches it, and
 * start, stop and cancel notifications go to every member. apply feeds a property value through
 * the members in insertion order. Each Running PropertyAnimation whose path matches replaces the
 * value, and nested groups are entered recursively, so a later member works on the result of an
 * earlier one.
 */
package jp.co.sydatra.animation.layer;

import java.util.Iterator;
import java.util.LinkedList;

import jp.co.sydatra.animation.Animation;
import jp.co.sydatra.animation.AnimationContext;

public class AnimationGroup extends Animation {
    
    private LinkedList<AnimationLayer.Animation> animations;
    
    public AnimationGroup() {
        animations = new LinkedList<AnimationLayer.Animation>();
    }
    
    public void addAnimation(AnimationLayer.Animation animation) {
        synchronized (this) {
            // attach throws IllegalStateException unless the member is Detached, and it runs
            // before add, so a failed call leaves the list unchanged.
            animation.attach();
            animations.add(animation);
        }
    }
    
    public void removeAnimation(AnimationLayer.Animation animation) {
        synchronized (this) {
            // Detaching before removal resets the member's state even if it was never in this
            // list, because remove on an absent element does nothing.
            animation.detach();
            animations.remove(animation);
        }
    }
    
    public <E> E apply(AnimationContext context, String path, E value) {
        return applyAnimation(animations.iterator(), context, path, value);
    }
    
    @Override
    protected void notifyAnimationStart() {
        super.notifyAnimationStart();

        // The loop runs over an array snapshot, so a notified member can add or remove group
        // members without disturbing the iteration.
        AnimationLayer.Animation[] animations = this.animations.toArray(new AnimationLayer.Animation[0]);
        for (AnimationLayer.Animation animation : animations) {
            animation.notifyAnimationStart();
        }
    }
    
    @Override
    protected void notifyAnimationStop() {
        super.notifyAnimationStop();

        AnimationLayer.Animation[] animations = this.animations.toArray(new AnimationLayer.Animation[0]);
        for (AnimationLayer.Animation animation : animations) {
            animation.notifyAnimationStop();
        }
    }
    
    @Override
    protected void notifyAnimationCancel() {
        super.notifyAnimationCancel();

        AnimationLayer.Animation[] animations = this.animations.toArray(new AnimationLayer.Animation[0]);
        for (AnimationLayer.Animation animation : animations) {
            animation.notifyAnimationCancel();
        }
    }
    
    static <A extends AnimationLayer.Animation, E> E applyAnimation(Iterator<A> iter, AnimationContext context, String path, E value) {
        A group;
        while (iter.hasNext()) {
            // Members in any state other than Running are skipped and leave the value as it was;
            // for example, a Waiting animation on the same path has no effect yet.
            if ((group = iter.next()).getState() == AnimationLayer.Animation.State.Running) {
                if (group instanceof PropertyAnimation) {
                    @SuppressWarnings("unchecked")
                    PropertyAnimation<E> animation = (PropertyAnimation<E>)group;
                    if (animation.getPath().equals(path)) {
                        value = animation.apply(context, value);
                    }
                } else if (group instanceof AnimationGroup) {
                    value = ((AnimationGroup)group).apply(context, path, value);
                }
            }
        }
        return value;
    }
    
}
