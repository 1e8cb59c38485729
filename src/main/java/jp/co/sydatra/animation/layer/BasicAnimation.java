/*
 * Animates one property path between from, to and by values through the evaluator, and the setters
 * throw once the animation is attached. apply picks two endpoints from whichever values are set,
 * uses the incoming value for a missing endpoint, and blends the endpoints with the evaluator
 * using the timing factor.
 */
package jp.co.sydatra.animation.layer;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationEvaluator;

public class BasicAnimation<E> extends PropertyAnimation<E> {
    
    private E fromValue;
    private E toValue;
    private E byValue;
    
    public BasicAnimation(String path) {
        super(path);
    }
    
    public BasicAnimation(String path, AnimationEvaluator<E> evaluator) {
        super(path, evaluator);
    }
    
    public E getFromValue() {
        synchronized (this) {
            return fromValue;
        }
    }
    
    public void setFromValue(E value) {
        synchronized (this) {
            throwExceptionIfNeeded();
            // throwExceptionIfNeeded throws IllegalStateException here unless the animation is
            // Detached; the same holds for the other two setters.
            fromValue = getEvaluator().clone(value);
        }
    }
    
    public E getToValue() {
        synchronized (this) {
            return toValue;
        }
    }
    
    public void setToValue(E value) {
        synchronized (this) {
            throwExceptionIfNeeded();
            toValue = getEvaluator().clone(value);    
        }
    }
    
    public E getByValue() {
        synchronized (this) {
            return byValue;
        }
    }
    
    public void setByValue(E value) {
        synchronized (this) {
            throwExceptionIfNeeded();
            byValue = getEvaluator().clone(value);    
        }
    }

    @Override
    public E apply(AnimationContext context, E value) {
        // The factor from getTiming is passed unchanged as the third argument to evaluator.apply
        // in every branch.
        float factor = getTiming(context);
        AnimationEvaluator<E> evaluator = getEvaluator();
        // With from set, to takes precedence over by. For example, from 10 and by 5 give endpoints
        // 10 and plus(10, 5); with neither to nor by set, the animation runs from 10 to the
        // incoming value.
        if (fromValue != null) {
            if (toValue != null) {
                value = evaluator.apply(fromValue, toValue, factor);
            } else if (byValue != null) {
                value = evaluator.apply(fromValue, evaluator.plus(fromValue, byValue), factor);
            } else {
                value = evaluator.apply(fromValue, value, factor);
            }            
        } else {
            if (toValue != null) {
                if (byValue != null) {
                    // With to 20 and by 5, the start point is minus(20, 5) and the end is 20.
                    value = evaluator.apply(evaluator.minus(toValue, byValue), toValue, factor);
                } else {
                    value = evaluator.apply(value, toValue, factor);
                }            
            } else {
                // With only by set, the animation runs from the incoming value to that value plus
                // by; with nothing set, the value is returned unchanged.
                if (byValue != null) {
                    value = evaluator.apply(value, evaluator.plus(value, byValue), factor);
                }
            }
        }
        return value;
    }
    
}
