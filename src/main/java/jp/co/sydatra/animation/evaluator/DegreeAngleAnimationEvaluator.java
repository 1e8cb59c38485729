/*
 * Interpolates angles in degrees along the shorter arc through one shared instance; plus and minus
 * are plain arithmetic.
 */
package jp.co.sydatra.animation.evaluator;

import jp.co.sydatra.animation.AnimationEvaluator;

public class DegreeAngleAnimationEvaluator extends AnimationEvaluator<Float> {
    private final static DegreeAngleAnimationEvaluator  staticInstance = new DegreeAngleAnimationEvaluator();

    @Override
    public Float clone(Float value) {
        return value;
    }

    @Override
    public Float apply(Float from, Float to, float timing) {
        // Example: 350 to 10 gives -340 (Java % keeps the sign of the dividend), wrapped to +20,
        // so timing 0.5 yields 360 rather than 180; the result is not reduced into 0 to 360.
        float angle = (to - from) % 360.0f;

        if (angle > 180.0f) {
            angle -= 360.0f;
        }
        else if (angle < -180.0f) {
            angle += 360.0f;
        }

        return from + angle * timing;
    }

    @Override
    public Float plus(Float f1, Float f2) {
        return f1 + f2;
    }

    @Override
    public Float minus(Float f1, Float f2) {
        return f1 - f2;
    }


    public static DegreeAngleAnimationEvaluator getInstance() {
        return DegreeAngleAnimationEvaluator.staticInstance;
    }
}
