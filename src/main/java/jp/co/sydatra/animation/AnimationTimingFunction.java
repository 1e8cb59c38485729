/*
 * Each constant stores its two control points. apply inverts the x curve by bisection to find the
 * curve parameter for the given timing, then returns the y curve at that parameter.
 */
package jp.co.sydatra.animation;

/**
 * Maps the progress inside one animation cycle (0 to 1) to the progress handed to the evaluator.
 * Each function is a cubic Bezier curve from (0, 0) to (1, 1) given by its two control points.
 */
public enum AnimationTimingFunction {
    Default(0.25f, 0.1f, 0.25f, 1.0f),
    Linear(0.0f, 0.0f, 1.0f, 1.0f);

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    private AnimationTimingFunction(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Values outside (0, 1) and the linear curve pass through unchanged.
     */
    public float apply(float timing) {
        // The negated range test also lets NaN pass through unchanged, and equal x and y control
        // points make the curve the line y = x.
        if (!(timing > 0.0f && timing < 1.0f) || (x1 == y1 && x2 == y2)) {
            return timing;
        }
        // x(t) rises monotonically for control points inside [0, 1], so bisection finds the curve
        // parameter whose x is timing.
        double low = 0.0;
        double high = 1.0;
        double t = timing;
        // Thirty-two halvings shrink the interval to 2^-32, below float precision. For Default at
        // timing 0.5, x(0.5) is 0.3125, which is below 0.5, so the search moves upward.
        for (int i = 0; i < 32; i++) {
            t = (low + high) / 2.0;
            if (bezier(t, x1, x2) < timing) {
                low = t;
            } else {
                high = t;
            }
        }
        return (float) bezier(t, y1, y2);
    }

    private static double bezier(double t, float p1, float p2) {
        final double u = 1.0 - t;
        return 3.0 * u * u * t * p1 + 3.0 * u * t * t * p2 + t * t * t;
    }
}
