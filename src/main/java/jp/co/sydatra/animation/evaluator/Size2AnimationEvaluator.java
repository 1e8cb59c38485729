/*
 * Linear interpolation of sizes through one shared stateless instance; clone builds a new Size2,
 * and plus and minus act on width and height separately.
 */
package jp.co.sydatra.animation.evaluator;

import jp.co.sydatra.animation.AnimationEvaluator;
import jp.co.sydatra.animation.graphics.Size2;

public class Size2AnimationEvaluator extends AnimationEvaluator<Size2> {
    private final static Size2AnimationEvaluator  staticInstance = new Size2AnimationEvaluator();

    @Override
    public Size2 clone(Size2 value) {
        return new Size2(value);
    }

    @Override
    public Size2 apply(Size2 from, Size2 to, float timing) {
        // Weight of the start size: (100, 40) to (200, 80) at timing 0.25 gives (125, 50); timing
        // 0 yields from and timing 1 yields to.
        final float t1  = 1.0f - timing;

        return new Size2(from.getWidth() * t1 + to.getWidth() * timing,
                         from.getHeight() * t1 + to.getHeight() * timing);
    }

    @Override
    public Size2 plus(Size2 s1, Size2 s2) {
        return new Size2(s1.getWidth() + s2.getWidth(),
                         s1.getHeight() + s2.getHeight());
    }

    @Override
    public Size2 minus(Size2 s1, Size2 s2) {
        return new Size2(s1.getWidth() - s2.getWidth(),
                         s1.getHeight() - s2.getHeight());
    }

    public static Size2AnimationEvaluator getInstance() {
        return Size2AnimationEvaluator.staticInstance;
    }
}
