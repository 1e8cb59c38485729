/*
 * Base for animations bound to one property path, pairing the path with an evaluator for that
 * property's value type. Subclasses supply apply, which turns a base value into its animated value
 * for a context.
 */
package jp.co.sydatra.animation.layer;

import jp.co.sydatra.animation.Animation;
import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationEvaluator;
import jp.co.sydatra.animation.evaluator.BooleanAnimationEvaluator;
import jp.co.sydatra.animation.evaluator.FloatAnimationEvaluator;
import jp.co.sydatra.animation.evaluator.Point2AnimationEvaluator;
import jp.co.sydatra.animation.evaluator.Point3AnimationEvaluator;
import jp.co.sydatra.animation.evaluator.Rect2AnimationEvaluator;
import jp.co.sydatra.animation.evaluator.TransformAnimationEvaluator;

public abstract class PropertyAnimation<E> extends Animation {
    private String path;
    private AnimationEvaluator<E> evaluator;

    protected PropertyAnimation(String path) {
        // Looks up the evaluator from the path, so only the paths getEvaluator knows can use this
        // constructor; any other path throws.
        this(path, PropertyAnimation.getEvaluator(path).<E>as());
    }

    protected PropertyAnimation(String path, AnimationEvaluator<E> evaluator) {
        this.path = path;
        this.evaluator = evaluator;
    }

    public static AnimationEvaluator<?> getEvaluator(String path) {
        // Matches exact strings and returns a shared instance per path; transform and
        // sublayerTransform use the same evaluator, and an unknown path throws a RuntimeException
        // naming it.
        if (path.equals("defaultPropertyAnimationLayer.alpha")) {
            return FloatAnimationEvaluator.getInstance();
        } else if (path.equals("defaultPropertyAnimationLayer.bounds")) {
            return Rect2AnimationEvaluator.getInstance();
        } else if (path.equals("defaultPropertyAnimationLayer.anchorPoint")) {
            return Point2AnimationEvaluator.getInstance();
        } else if (path.equals("defaultPropertyAnimationLayer.position")) {
            return Point3AnimationEvaluator.getInstance();
        } else if (path.equals("defaultPropertyAnimationLayer.transform")) {
            return TransformAnimationEvaluator.getInstance();
        } else if (path.equals("defaultPropertyAnimationLayer.sublayerTransform")) {
            return TransformAnimationEvaluator.getInstance();
        } else if (path.equals("defaultPropertyAnimationLayer.hidden")) {
            return BooleanAnimationEvaluator.getInstance();
        }
        throw new RuntimeException("unknown path \"" + path + "\".");
    }

    /**
     * Receives the base value and returns it with this animation applied for context.
     */
    public abstract E apply(AnimationContext context, E value);

    protected AnimationEvaluator<E> getEvaluator() {
        return evaluator;
    }

    public String getPath() {
        return path;
    }
}
