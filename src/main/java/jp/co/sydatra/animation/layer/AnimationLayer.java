/*
 * Keeps a map from keys to animations as a transactional layer property and drives each
 * animation's lifecycle across the layer tree. Adding or removing copies the map, changes the copy
 * and sets it in an implicit transaction. The commit handler then detaches animations that were
 * dropped or replaced, and cancels any that were Running. Each frame, dispatchApplyAnimation reads
 * the archived maps of this layer and every sublayer, collects animations to start and to stop,
 * and updates their states. It then sends notifications, renders, and removes the stopped
 * animations. The has-next methods give the delay to the next pending start: 0 means now and -1
 * means nothing pending.
 */
package jp.co.sydatra.animation.layer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.sydatra.animation.AnimationContext;

public abstract class AnimationLayer<LayerClass extends AnimationLayer<LayerClass>> extends Layer<LayerClass> {
    
    public interface AnimationPropertyPath extends Layer.AnimationPropertyPath {
        
        static final String Animations = "animationLayer.animations";
        
    }
    
    /**
     * A mutable holder for three values; dispatch uses it to record the owning layer, the key and
     * the animation.
     */
    public static class Trio<E1, E2, E3> {
        
        public E1 first;
        public E2 second;
        public E3 third;
        
        public Trio(E1 first, E2 second, E3 third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
        
    }
    
    /**
     * State goes from Detached to Waiting on attach, to Running on run and to Finished on finish,
     * and detach returns it to Detached from any state.
     */
    public static abstract class Animation {
        
        public enum State {
            Detached, Waiting, Running, Finished
        }
        
        private State state;
        
        public Animation() {
            state = State.Detached;
        }
        
        /**
         * Subclass setters call this so configuration can change only while the animation is
         * Detached.
         */
        protected void throwExceptionIfNeeded() throws IllegalStateException {
            synchronized (this) {
                if (state != State.Detached) {
                    throw new IllegalStateException();
                }
            }
        }
        
        void run() {
            state = State.Running;
        }
        
        void finish() {
            state = State.Finished;
        }
        
        protected void attach() {
            synchronized (this) {
                if (state != State.Detached) {
                    throw new IllegalStateException();
                }
                state = State.Waiting;
            }
        }
        
        /**
         * The previous state is returned so the caller can tell whether the animation was Running
         * and needs a cancel notification.
         */
        protected State detach() {
            synchronized (this) {
                State state = this.state;
                this.state = State.Detached;
                return state;
            }
        }
        
        /**
         * A negative result is skipped when the layer computes its next time, so it means there is
         * no time to report.
         */
        protected abstract double nextAnimationTime();
        
        /**
         * Asked only while Waiting; returning true puts the animation on this frame's start list.
         */
        protected abstract boolean startAnimation(AnimationContext context);
        
        /**
         * Asked only while Running; returning true puts the animation on this frame's stop list.
         */
        protected abstract boolean stopAnimation(AnimationContext context);
        
        protected State getState() {
            return state;
        }

        protected abstract void notifyAnimationStart();
        
        protected abstract void notifyAnimationStop();
        
        protected abstract void notifyAnimationCancel();
        
    }

    /**
     * Only old entries are checked: an animation is detached when its key is gone or now maps to a
     * different instance. For example, replacing A with B under key x detaches A. Entries that are
     * unchanged are left alone, and new entries were already attached by addAnimation.
     */
    private static LayerProperties.PropertyHandler<Map<String, Animation>> staticAnimationsHandler = new LayerProperties.PropertyHandler<Map<String, Animation>>() {
        
        @Override
        public void commitProperty(String path, Map<String, Animation> prevValue, Map<String, Animation> nextValue) {
            for (Map.Entry<String, Animation> entry : prevValue.entrySet()) {
                Animation animation = entry.getValue();
                if (nextValue.get(entry.getKey()) != animation) {
                    Animation.State state = animation.detach();
                    if (state == Animation.State.Running) {
                        animation.notifyAnimationCancel();
                    }
                }
            }            
        }
        
    };
    
    /**
     * Called once per dispatch, after start and stop notifications and before stopped animations
     * are removed.
     */
    public static interface AnimationHandler<RenderingContextClass> {
        
        public void render(AnimationContext animationContext, RenderingContextClass renderingContext);
        
    }
    
    public AnimationLayer() {
        super();
        
        // A LinkedHashMap keeps insertion order, so dispatch visits a layer's animations in the
        // order they were added.
        initProperty(AnimationPropertyPath.Animations, new LinkedHashMap<String, Animation>());
    }
    
    public Animation getAnimation(String path) {
        synchronized (this) {
            // Reads the current property, not the archived map that dispatch works from.
            return internalGetAnimations().get(path);
        }
    }
    
    public void addAnimation(String path, Animation animation) {
        synchronized (this) {
            Transaction transaction = beginImplicitTransaction();
            try {
                // The map is changed on a copy because the commit handler compares the old map
                // with the new one; changing the old map in place would hide a replaced animation
                // from it.
                Map<String, Animation> nextValue = internalCopyAnimations();
                nextValue.put(path, animation);
                // If the animation is already attached, attach throws before the property is set,
                // so the map stays as it was while the finally block still commits the
                // transaction.
                animation.attach();
                internalSetProperty(transaction.get(), AnimationPropertyPath.Animations, nextValue, staticAnimationsHandler);
            } finally {
                    transaction.commit();
            }
        }
    }
    
    public void removeAnimation(String path) {
        synchronized (this) {
            Map<String, Animation> currentValue = internalGetAnimations();
            // An unknown key returns early without opening a transaction.
            if (!currentValue.containsKey(path)) {
                return;
            }
            Transaction transaction = beginImplicitTransaction();
            try {
                Map<String, Animation> nextValue = new LinkedHashMap<String, Animation>(currentValue);
                nextValue.remove(path);
                internalSetProperty(transaction.get(), AnimationPropertyPath.Animations, nextValue, staticAnimationsHandler);
            }  finally {
                transaction.commit();
            }
        }
    }
    
    /**
     * Removes the entry only if the key still maps to this same instance, so an animation added
     * under the key in the meantime is kept.
     */
    private void removeAnimation(String path, Animation animation) {
        synchronized (this) {
            Map<String, Animation> currentValue = internalGetAnimations();
            if (currentValue.get(path) != animation) {
                return;
            }
            Transaction transaction = beginImplicitTransaction();
            try {
                Map<String, Animation> nextValue = new LinkedHashMap<String, Animation>(currentValue);
                nextValue.remove(path);
                internalSetProperty(transaction.get(), AnimationPropertyPath.Animations, nextValue, staticAnimationsHandler);
            } finally {
                transaction.commit();
            }
        }
    }
    
    public void removeAllAnimations() {
        synchronized (this) {
            Transaction transaction = beginImplicitTransaction();
            try {
                // An empty map makes the commit handler detach every previous animation and cancel
                // those that were Running.
                internalSetProperty(transaction.get(), AnimationPropertyPath.Animations, new LinkedHashMap<String, Animation>(), staticAnimationsHandler);
            } finally {
                transaction.commit();
            }
        }
    }
    
    /**
     * Both lists are filled before any state changes. Because the stop pass looks only at
     * animations already Running, an animation started in this call cannot also be stopped in it.
     * Started animations are set Running and stopped ones Finished before rendering. Removal comes
     * last.
     */
    public <RenderingContextClass> void dispatchApplyAnimation(
            AnimationContext animationContext,
            AnimationHandler<RenderingContextClass> animationHandler,
            RenderingContextClass renderingContext) {        
        LinkedList<Trio<AnimationLayer<LayerClass>,String,Animation>> startAnimations = new LinkedList<Trio<AnimationLayer<LayerClass>,String,Animation>>();
        internalDispatchStartAnimation(animationContext, startAnimations);
                
        LinkedList<Trio<AnimationLayer<LayerClass>,String,Animation>> stopAnimations = new LinkedList<Trio<AnimationLayer<LayerClass>,String,Animation>>();
        internalDispatchStopAnimation(animationContext, stopAnimations);
        
        for (Trio<AnimationLayer<LayerClass>,String,Animation> trio: startAnimations) {
            Animation animation = trio.third;
            animation.run();
            animation.notifyAnimationStart();
        }
        
        for (Trio<AnimationLayer<LayerClass>,String,Animation> trio: stopAnimations) {
            Animation animation = trio.third;
            animation.finish();
            animation.notifyAnimationStop();
        }

        animationHandler.render(animationContext, renderingContext);

        for (Trio<AnimationLayer<LayerClass>,String,Animation> trio: stopAnimations) {
            // Each removal goes through the layer that owns the animation. Its state is now
            // Finished, so the commit handler detaches it without sending a cancel.
            trio.first.removeAnimation(trio.second, trio.third);
        }
    }
    
    public double dispatchHasNextAnimation() {
        return internalDispatchHasNextAnimation();
    }

    public double childrenHasNextAnimation() {
        return internalChildrenHasNextAnimation();
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, Animation> internalGetAnimations() {
        return (LinkedHashMap<String, Animation>)internalGetProperty(AnimationPropertyPath.Animations);
    }
    
    private LinkedHashMap<String, Animation> internalCopyAnimations() {
        return new LinkedHashMap<String, Animation>(internalGetAnimations());
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, Animation> internalGetArchivedAnimations() {
        return (LinkedHashMap<String, Animation>)internalGetArchivedProperty(AnimationPropertyPath.Animations);
    }
    
    protected Iterator<Animation> internalEnumArchivedAnimations() {
        return internalGetArchivedAnimations().values().iterator();
    }
    
    private double internalDispatchHasNextAnimation() {
        // When internalNeedsPropertiesSwapped is true, the method returns 0 at once, the same
        // result as work that is due now.
        if (internalNeedsPropertiesSwapped()) {
            return 0.0;
        }
        
        // Double.MAX_VALUE marks that nothing was found and becomes -1 at the end.
        double min = Double.MAX_VALUE;
        
        for (Animation animation: internalGetArchivedAnimations().values()) {
            Animation.State state = animation.getState();
            if (state == Animation.State.Waiting) {
                double nextTime = animation.nextAnimationTime();
                if (!(nextTime < 0.0)) {
                    min = Math.min(nextTime, min);
                }                
            } else if (state == Animation.State.Running || state == Animation.State.Finished) {
                return 0.0;
            }
        }
        
        // Combining with children: own minimum 2.5 and children 1.0 gives 1.0; children 0 gives 0;
        // children -1 leaves 2.5; with nothing anywhere the result is -1.
        double childrenTime = internalChildrenHasNextAnimation();
        if (childrenTime > 0.0) {
            min = Math.min(childrenTime, min);
        } else if (childrenTime == 0.0) {
            return 0.0;
        }
        
        return min == Double.MAX_VALUE ? -1.0 : min;
    }
    
    /**
     * Returns early on the first sublayer that reports 0; otherwise it keeps the smallest
     * non-negative time.
     */
    private double internalChildrenHasNextAnimation() {
        double min = Double.MAX_VALUE;
        
        for (Iterator<LayerClass> iter = internalEnumArchivedSublayers(); iter.hasNext(); ) {
            @SuppressWarnings("unchecked")
            double nextTime = ((AnimationLayer<LayerClass>)iter.next()).internalDispatchHasNextAnimation();
            if (nextTime == 0.0) {
                return 0.0;
            } else if (!(nextTime < 0.0)) {
                min = Math.min(nextTime, min);
            }
        }        
        return min == Double.MAX_VALUE ? -1.0 : min;
    }
    
    /**
     * Collects depth first, so a layer's own entries come before those of its sublayers, in map
     * order at each level.
     */
    private void internalDispatchStartAnimation(AnimationContext animationContext, List<Trio<AnimationLayer<LayerClass>,String,Animation>> animations) {
        for (Map.Entry<String, Animation> entry: internalGetArchivedAnimations().entrySet()) {
            Animation animation = entry.getValue();
            // The && means startAnimation is called only on Waiting animations.
            if (animation.getState() == Animation.State.Waiting && animation.startAnimation(animationContext)) {
                animations.add(new Trio<AnimationLayer<LayerClass>,String,Animation>(this, entry.getKey(), animation));
            }
        }

        for (Iterator<LayerClass> iter = internalEnumArchivedSublayers(); iter.hasNext(); ) {
            @SuppressWarnings("unchecked")
            AnimationLayer<LayerClass> layer = (AnimationLayer<LayerClass>)iter.next();
            layer.internalDispatchStartAnimation(animationContext, animations);
        }
    }
    
    private void internalDispatchStopAnimation(AnimationContext animationContext, List<Trio<AnimationLayer<LayerClass>,String,Animation>> animations) {
        for (Map.Entry<String, Animation> entry: internalGetArchivedAnimations().entrySet()) {
            Animation animation = entry.getValue();
            if (animation.getState() == Animation.State.Running && animation.stopAnimation(animationContext)) {
                animations.add(new Trio<AnimationLayer<LayerClass>,String,Animation>(this, entry.getKey(), animation));
            }
        }        
        
        for (Iterator<LayerClass> iter = internalEnumArchivedSublayers(); iter.hasNext(); ) {
            @SuppressWarnings("unchecked")
            AnimationLayer<LayerClass> layer = (AnimationLayer<LayerClass>)iter.next();
            layer.internalDispatchStopAnimation(animationContext, animations);
        }
    }

}
