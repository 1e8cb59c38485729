/*
 * An Animation with its own timing that also keeps an ordered list of child animations.
 * getAnimations hands back the live list, so callers add and remove children through it directly.
 */
package jp.co.sydatra.ebook.animation;

import java.util.ArrayList;
import java.util.Collection;

public class AnimationGroup extends Animation implements AnimationLayer.AnimationGroup {

    private final ArrayList<AnimationLayer.Animation> animations = new ArrayList<AnimationLayer.Animation>();

    public AnimationGroup() {
    }

    public AnimationGroup(long startTime, long duration) {
        super(startTime, duration);
    }

    public Collection<AnimationLayer.Animation> getAnimations() {
        return animations;
    }

}
