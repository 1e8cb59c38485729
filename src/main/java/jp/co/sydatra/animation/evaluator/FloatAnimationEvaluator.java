/*
 * Linear interpolation of floats through one shared instance: 10 to 20 at timing 0.3 gives 10 *
 * 0.7 + 20 * 0.3 = 13; plus and minus are plain arithmetic, and clone returns the same immutable
 * Float.
 */
package jp.co.sydatra.animation.evaluator;

import jp.co.sydatra.animation.AnimationEvaluator;

public class FloatAnimationEvaluator extends AnimationEvaluator<Float> {
    private final static FloatAnimationEvaluator  staticInstance = new FloatAnimationEvaluator();

    @Override
    public Float clone(Float value) {
        return value;
    }

    @Override
    public Float apply(Float from, Float to, float timing) {
        return from * (1.0f - timing) + to * timing;
    }

    @Override
    public Float plus(Float f1, Float f2) {
        return f1 + f2;
    }

    @Override
    public Float minus(Float f1, Float f2) {
        return f1 - f2;
    }


    public static FloatAnimationEvaluator getInstance() {
        return FloatAnimationEvaluator.staticInstance;
    }
}
