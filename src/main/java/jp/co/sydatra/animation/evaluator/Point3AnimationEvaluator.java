/*
 * Linear interpolation of 3D points through one shared stateless instance; clone builds a new
 * Point3, and plus and minus act on x, y and z separately.
 */
package jp.co.sydatra.animation.evaluator;

import jp.co.sydatra.animation.AnimationEvaluator;
import jp.co.sydatra.animation.graphics.Point3;

public class Point3AnimationEvaluator extends AnimationEvaluator<Point3> {
    private final static Point3AnimationEvaluator  staticInstance = new Point3AnimationEvaluator();

    @Override
    public Point3 clone(Point3 value) {
        return new Point3(value);
    }

    @Override
    public Point3 apply(Point3 from, Point3 to, float timing) {
        // Weight of the start point: (0, 0, 8) to (10, 4, 0) at timing 0.25 gives (2.5, 1, 6);
        // timing 0 yields from and timing 1 yields to.
        final float t1  = 1.0f - timing;

        return new Point3(from.getX() * t1 + to.getX() * timing,
                          from.getY() * t1 + to.getY() * timing,
                          from.getZ() * t1 + to.getZ() * timing);
    }

    @Override
    public Point3 plus(Point3 p1, Point3 p2) {
        return new Point3(p1.getX() + p2.getX(),
                          p1.getY() + p2.getY(),
                          p1.getZ() + p2.getZ());
    }

    @Override
    public Point3 minus(Point3 p1, Point3 p2) {
        return new Point3(p1.getX() - p2.getX(),
                          p1.getY() - p2.getY(),
                          p1.getZ() - p2.getZ());
    }

    public static Point3AnimationEvaluator getInstance() {
        return Point3AnimationEvaluator.staticInstance;
    }
}
