/*
 * Stateless evaluator shared through one instance, in which every operation, apply included,
 * returns the AND of its two inputs; apply ignores timing, so true to false gives false at any
 * point.
 */
package jp.co.sydatra.animation.evaluator;

import jp.co.sydatra.animation.AnimationEvaluator;

public class BooleanAnimationEvaluator extends AnimationEvaluator<Boolean> {
    private final static BooleanAnimationEvaluator  staticInstance = new BooleanAnimationEvaluator();

    @Override
    public Boolean apply(Boolean from, Boolean to, float timing) {
        return from && to;
    }

    @Override
    public Boolean plus(Boolean v1, Boolean v2) {
        return v1 && v2;
    }

    @Override
    public Boolean minus(Boolean v1, Boolean v2) {
        return v1 && v2;
    }

    public static BooleanAnimationEvaluator getInstance() {
        return BooleanAnimationEvaluator.staticInstance;
    }

    @Override
    public Boolean clone(Boolean value) {
        // Boolean values are immutable, so the same reference is returned.
        return value;
    }
}
