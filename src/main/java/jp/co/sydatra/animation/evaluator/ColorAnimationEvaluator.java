/*
 * Blends Color values channel by channel through one shared stateless instance; clone builds a new
 * Color from the value, and plus and minus add or subtract R, G, B and A separately.
 */
package jp.co.sydatra.animation.evaluator;

import jp.co.sydatra.animation.AnimationEvaluator;
import jp.co.sydatra.animation.graphics.Color;

public class ColorAnimationEvaluator extends AnimationEvaluator<Color> {
    private final static ColorAnimationEvaluator  staticInstance = new ColorAnimationEvaluator();

    @Override
    public Color clone(Color value) {
        return new Color(value);
    }

    @Override
    public Color apply(Color from, Color to, float timing) {
        // Weight of the start value: red from 0.2 to 0.6 at timing 0.25 gives 0.2 * 0.75 + 0.6 *
        // 0.25 = 0.3; timing 0 yields from and timing 1 yields to.
        final float t1  = 1.0f - timing;

        return new Color(from.getR() * t1 + to.getR() * timing,
                         from.getG() * t1 + to.getG() * timing,
                         from.getB() * t1 + to.getB() * timing,
                         from.getA() * t1 + to.getA() * timing
                        );
    }

    @Override
    public Color plus(Color c1, Color c2) {
        return new Color(c1.getR() + c2.getR(),
                         c1.getG() + c2.getG(),
                         c1.getB() + c2.getB(),
                         c1.getA() + c2.getA()
                        );
    }

    @Override
    public Color minus(Color c1, Color c2) {
        return new Color(c1.getR() - c2.getR(),
                         c1.getG() - c2.getG(),
                         c1.getB() - c2.getB(),
                         c1.getA() - c2.getA()
                        );
    }

    public static ColorAnimationEvaluator getInstance() {
        return ColorAnimationEvaluator.staticInstance;
    }
}
