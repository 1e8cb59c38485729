/*
 * Blends rectangles through one shared stateless instance by treating origin x and y and size
 * width and height as four independent numbers; clone builds a new Rect2, and plus and minus add
 * or subtract the same four fields.
 */
package jp.co.sydatra.animation.evaluator;

import jp.co.sydatra.animation.AnimationEvaluator;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;

public class Rect2AnimationEvaluator extends AnimationEvaluator<Rect2> {
    private final static Rect2AnimationEvaluator  staticInstance = new Rect2AnimationEvaluator();

    @Override
    public Rect2 clone(Rect2 value) {
        return new Rect2(value);
    }

    @Override
    public Rect2 apply(Rect2 from, Rect2 to, float timing) {
        // Origin and size are each interpolated linearly: origin (0, 0) with size 10x10 going to
        // origin (10, 0) with size 30x10 at timing 0.5 gives origin (5, 0) with size 20x10.
        final Point2    fromPoint   = from.getOrigin();
        final Point2    toPoint     = to.getOrigin();
        final Size2     fromSize    = from.getSize();
        final Size2     toSize      = to.getSize();
        final float     t1          = 1.0f - timing;

        // Constructor arguments go in the order x, y, width, height, matching the getters read
        // above.
        return new Rect2(fromPoint.getX() * t1 + toPoint.getX() * timing,
                         fromPoint.getY() * t1 + toPoint.getY() * timing,
                         fromSize.getWidth() * t1   + toSize.getWidth() * timing,
                         fromSize.getHeight() * t1  + toSize.getHeight() * timing);
    }

    @Override
    public Rect2 plus(Rect2 r1, Rect2 r2) {
        final Point2    p1 = r1.getOrigin();
        final Point2    p2 = r2.getOrigin();
        final Size2     s1 = r1.getSize();
        final Size2     s2 = r2.getSize();

        return new Rect2(p1.getX() + p2.getX(),
                         p1.getY() + p2.getY(),
                         s1.getWidth() + s2.getWidth(),
                         s1.getHeight() + s2.getHeight());
    }

    @Override
    public Rect2 minus(Rect2 r1, Rect2 r2) {
        final Point2    p1 = r1.getOrigin();
        final Point2    p2 = r2.getOrigin();
        final Size2     s1 = r1.getSize();
        final Size2     s2 = r2.getSize();

        return new Rect2(p1.getX() - p2.getX(),
                         p1.getY() - p2.getY(),
                         s1.getWidth() - s2.getWidth(),
                         s1.getHeight() - s2.getHeight());
    }

    public static Rect2AnimationEvaluator getInstance() {
        return Rect2AnimationEvaluator.staticInstance;
    }
}
