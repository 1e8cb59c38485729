/*
 * Linear interpolation of 2D points through one shared stateless instance; clone builds a new
 * Point2, and plus and minus act on x and y separately.
 */
package jp.co.sydatra.animation.evaluator;

import jp.co.sydatra.animation.AnimationEvaluator;
import jp.co.sydatra.animation.graphics.Point2;

public class Point2AnimationEvaluator extends AnimationEvaluator<Point2> {
    private final static Point2AnimationEvaluator  staticInstance = new Point2AnimationEvaluator();

    @Override
    public Point2 clone(Point2 value) {
        return new Point2(value);
    }

    @Override
    public Point2 apply(Point2 from, Point2 to, float timing) {
        // Weight of the start point: (0, 10) to (4, 20) at timing 0.5 gives (2, 15); timing 0
        // yields from and timing 1 yields to.
        final float t1  = 1.0f - timing;

        return new Point2(from.getX() * t1 + to.getX() * timing,
                         from.getY() * t1 + to.getY() * timing);
    }

    @Override
    public Point2 plus(Point2 p1, Point2 p2) {
        return new Point2(p1.getX() + p2.getX(),
                         p1.getY() + p2.getY());
    }

    @Override
    public Point2 minus(Point2 p1, Point2 p2) {
        return new Point2(p1.getX() - p2.getX(),
                         p1.getY() - p2.getY());
    }

    public static Point2AnimationEvaluator getInstance() {
        return Point2AnimationEvaluator.staticInstance;
    }
}
