/*
 * Defines the per-type arithmetic that animations need: interpolate between two values, add and
 * subtract them, and copy one.
 */
package jp.co.sydatra.animation;

/**
 * Interpolates and combines values of one type for property animations. Subclasses are stateless
 * and shared through their getInstance methods.
 */
public abstract class AnimationEvaluator<E> {
    /**
     * Value at timing between from (0) and to (1).
     */
    public abstract E apply(E from, E to, float timing);

    public abstract E plus(E v1, E v2);

    public abstract E minus(E v1, E v2);

    /**
     * A copy that later changes to value do not reach.
     */
    public abstract E clone(E value);

    /**
     * Unchecked view of this evaluator as another value type, for evaluators chosen by path.
     */
    @SuppressWarnings("unchecked")
    public <T> AnimationEvaluator<T> as() {
        // The cast is erased at run time, so a mismatched type surfaces only as a
        // ClassCastException where a value is later used.
        return (AnimationEvaluator<T>) this;
    }
}
