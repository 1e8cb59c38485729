/*
 * Reads a property's published value with this layer's archived animations applied.
 */
package jp.co.sydatra.animation.layer;

import jp.co.sydatra.animation.AnimationContext;

public abstract class PropertyAnimationLayer<LayerClass extends PropertyAnimationLayer<LayerClass>> extends AnimationLayer<LayerClass> {
    protected <E> E getAnimationProperty(AnimationContext context, String path) {
        E result = this.internalGetArchivedProperty(path);
        // A null value or context skips the animations and returns the value as read.
        if (result != null) {
            if (context != null) {
                result = AnimationGroup.applyAnimation(this.internalEnumArchivedAnimations(), context, path, result);
            }
        }
        return result;
    }

    public static interface AnimationProperty {
        <E> E getProperty(String path);
    }
}
