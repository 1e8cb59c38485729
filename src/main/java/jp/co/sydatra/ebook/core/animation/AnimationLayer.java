/*
 * Keeps a tree of drawable layers and draws it into an Android Canvas; each layer's alpha, bounds,
 * anchor point, position, scale, transform and sublayer transform can be animated. Setters store
 * model values. When the current transaction enables animation, a setter also adds a keyed
 * implicit animation from the value now on screen to the new value. Once per frame, applyAnimation
 * walks the tree: it drops finished animations, copies model values into presented values, lets
 * each running animation overwrite its target, builds each layer's matrix relative to its parent,
 * re-sorts sibling arrays by depth and reports whether anything still runs. renderInCanvas draws
 * the subtree from those presented values, so it should follow an applyAnimation pass. Animations
 * that implement AnimationController are told of state changes as they start, finish, are replaced
 * or are removed.
 */
package jp.co.sydatra.ebook.core.animation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Pair;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Transform;

/**
 * LayerClass is the self type, so tree methods take and return the concrete subclass. asLayerClass
 * casts this to it, which holds only when each subclass names itself as LayerClass.
 */
public abstract class AnimationLayer<LayerClass extends AnimationLayer<LayerClass>> {
    /**
     * Properties kept by path, such as the shadow and colour of the generic layers. The subclass
     * holds them; a context may give the animated value of a path.
     */
    protected abstract <E> void initProperty(String path, E value);

    protected abstract <E> E internalGetProperty(String path);

    /**
     * The fully qualified type is needed because the plain AnimationTransaction used elsewhere in
     * this class is not imported, so it resolves to the class of that name in this package.
     */
    protected abstract <E> void internalSetProperty(jp.co.sydatra.animation.AnimationTransaction transaction, String path, E value);

    protected abstract <E> E getAnimationProperty(AnimationContext context, String path);

    protected abstract <E> E internalGetArchivedProperty(String path);

    /**
     * Callers of getRawSublayers should read only this many slots of the returned array.
     */
    protected int getRawSublayersLength() {
        return sublayers.size();
    }

    /**
     * Returns the array this class iterates and sorts. After an applyAnimation pass it is in
     * ascending z order; before any pass it is in add or insert order.
     */
    protected Link<LayerClass>[] getRawSublayers() {
        return sublayers.rawArray();
    }

    /**
     * Read-only view of the seven animatable values; Property implements it for both the model set
     * and the presented set.
     */
    public interface AnimationProperty {
        float getAlpha();
        Rect2 getBounds();
        Point2 getAnchorPoint();
        Point3 getPosition();
        Point3 getScale();
        Transform getTransform();
        Transform getSublayerTransform();
    }

    /**
     * Model values. Setters write them, getters and calcMatrix read them, and implicit animations
     * use them as their fallback start.
     */
    private final Property property = new Property();
    /**
     * Presented values. Each pass overwrites them from property and then runs them through the
     * active animations; rendering reads only these.
     */
    private final Property animationProperty = new Property();
    /**
     * The point where this layer's local origin lands in the superlayer's space, after the divide
     * by w. The z component decides sibling draw order.
     */
    private final float[] animationPositionInSuperlayer = new float[] { 0f, 0f, 0f };
    /**
     * The superlayer's anchored sublayer transform times this layer's own local matrix, built from
     * presented values; animationMatrix is derived from it.
     */
    private final Matrix3D animationTransformMatrix = new Matrix3D();
    /**
     * Reused within each pass: first as scratch space for the local matrix, then as the anchored
     * sublayer transform that children receive as their parent matrix.
     */
    private final Matrix3D animationSublayerTransformMatrix = new Matrix3D();
    /**
     * The 3x3 reduction of animationTransformMatrix that dispatchRender concatenates onto the
     * canvas.
     */
    private final Matrix animationMatrix = new Matrix();
    /**
     * Buffer that applyTransform refills on every pass before animationMatrix.setValues reads it.
     */
    private final float[] animationMatrixValue = new float[] {
            1f,  0f,  0f,
            0f,  1f,  0f,
            0f,  0f,  1f
    };

    /**
     * Set only by dispatchOnAddedToSuperlayer and cleared by dispatchOnRemovedFromSuperlayer; it
     * stays null for a root.
     */
    private LayerClass superlayer = null;

    /**
     * Sublayers are held in two structures that share the same Link nodes. This array gives
     * indexed access and, after each pass, the draw order. The ring through sublayerChain keeps
     * add order for getSublayers and the recursive walks. Every add and remove must update both.
     */
    private final ArrayUtil.ObjectArray<Link<LayerClass>> sublayers = new ArrayUtil.ObjectArray(Link.class);
    /**
     * Sentinel of a circular doubly linked ring with null data. When both of its links point back
     * to itself the ring is empty, and each walk stops on returning here.
     */
    private final Link<LayerClass> sublayerChain = new Link<LayerClass>();
    /**
     * Ring node; data is fixed at construction while previous and next are relinked as sublayers
     * come and go.
     */
    public static class Link<E> {
        public final E data;
        public Link<E> previous;
        public Link<E> next;
        public Link() {
            this.data = null;
            this.previous = this;
            this.next = this;
        }
        public Link(E data, Link<E> previous, Link<E> next) {
            this.data = data;
            this.previous = previous;
            this.next = next;
        }
    }

    /**
     * Keys under which setters store their implicit animations. Since adding under an existing key
     * replaces the old entry, each property keeps at most one implicit animation, and a caller
     * adding under one of these keys replaces it too.
     */
    public static final String ImplicitAlphaAnimationKey = "ImplicitAlphaAnimationKey";
    public static final String ImplicitBoundsAnimationKey = "ImplicitBoundsAnimationKey";
    public static final String ImplicitAnchorPointAnimationKey = "ImplicitAnchorPointAnimationKey";
    public static final String ImplicitPositionAnimationKey = "ImplicitPositionAnimationKey";
    public static final String ImplicitScaleAnimationKey = "ImplicitScaleAnimationKey";
    public static final String ImplicitTransformAnimationKey = "ImplicitTransformAnimationKey";
    public static final String ImplicitSublayerTransformAnimationKey = "ImplicitSublayerTransformAnimationKey";

    /**
     * Key and animation pairs in add order. Order matters: for the same target, a later running
     * animation writes over the value an earlier one wrote. A replaced key keeps its slot.
     */
    private final ArrayUtil.ObjectArray<Pair<String, Animation>> animations = new ArrayUtil.ObjectArray(Pair.class);

    /**
     * The static notify methods call this only on moves out of Idle or Running, and only for
     * animations that implement it.
     */
    public interface AnimationController {
        void notifyAnimationStateChanged(AnimationState animationState);
    }

    public interface AnimationListener {
        void onAnimationDidStart(Animation animation);
        void onAnimationDidStop(Animation animation, boolean finished);
    }

    /**
     * An animation stays Idle until the first evaluation finds it running, then Running until it
     * is over or removed, and then Finished or Canceled. This class never changes either end state
     * again.
     */
    public enum AnimationState {
        Idle,
        Running,
        Finished,
        Canceled,
    }

    /**
     * A start time of 0 means unset, and addAnimation replaces it with the animation clock.
     * isRunning and isOver are queried with times from that same clock.
     */
    public interface Animation {
        void setStartTime(long blaunchTime);
        long getStartTime();
        boolean isOver(long time);
        AnimationState getState();
        boolean isRunning(long time);
        void setListener(AnimationListener listener);
        AnimationListener getListener();
    }

    /**
     * Sub-animations see relative times: calcAnimation passes the time minus the group's start
     * time down to each child.
     */
    public interface AnimationGroup extends Animation {
        Collection<Animation> getAnimations();
    }

    /**
     * getValue writes the value at the given time into dst. As this class passes it, dst is
     * float[1] for ALPHA, float[4] x, y, width, height for BOUNDS, float[3] for ANCHOR_POINT,
     * POSITION and SCALE, and a Matrix3D for both transform targets.
     */
    public interface PropertyAnimation extends Animation {
        enum Target {
            ALPHA,
            BOUNDS,
            ANCHOR_POINT,
            POSITION,
            SCALE,
            TRANSFORM,
            SUBLAYER_TRANSFORM,
        }
        Target getTarget();
        void getValue(long time, Object dst);
    }

    /**
     * Returns the model value, which is already the target while an implicit animation is still
     * moving toward it on screen.
     */
    public float getAlpha() {
        return property.getAlpha();
    }

    /**
     * The implicit animation is built before the model value changes, because it reads the old
     * model value as its fallback start. An equal value creates nothing. NaN never compares equal,
     * so every call with NaN creates a new animation.
     */
    public void setAlpha(float alpha) {
        if (property.alpha[0] != alpha) {
            createImplicitAlphaAnimation(alpha);
            property.alpha[0] = alpha;
        }
    }

    public Rect2 getBounds() {
        return property.getBounds();
    }

    /**
     * bounds must not be null. A change in any of the four components makes one animation that
     * moves all four together.
     */
    public void setBounds(Rect2 bounds) {
        float[] array = new float[]{
                bounds.getOrigin().getX(),
                bounds.getOrigin().getY(),
                bounds.getSize().getWidth(),
                bounds.getSize().getHeight()
        };
        if (property.bounds[0] != array[0] ||
                property.bounds[1] != array[1] ||
                property.bounds[2] != array[2] ||
                property.bounds[3] != array[3]) {
            createImplicitBoundsAnimation(array);
            System.arraycopy(array, 0, property.bounds, 0, 4);
        }
    }

    public Point2 getAnchorPoint() {
        return property.getAnchorPoint();
    }

    /**
     * Only x and y come from the argument; this setter always resets the anchor's z to 0.
     */
    public void setAnchorPoint(Point2 anchorPoint) {
        float[] array = new float[]{
                anchorPoint.getX(),
                anchorPoint.getY(),
                0f
        };
        if (property.anchorPoint[0] != array[0] || property.anchorPoint[1] != array[1] || property.anchorPoint[2] != array[2]) {
            createImplicitAnchorPointAnimation(array);
            System.arraycopy(array, 0, property.anchorPoint, 0, 3);
        }
    }

    public Point3 getPosition() {
        return property.getPosition();
    }

    /**
     * Same scheme as setBounds with three components; position must not be null.
     */
    public void setPosition(Point3 position) {
        float[] array = new float[]{
                position.getX(),
                position.getY(),
                position.getZ()
        };
        if (property.position[0] != array[0] || property.position[1] != array[1] || property.position[2] != array[2]) {
            createImplicitPositionAnimation(array);
            System.arraycopy(array, 0, property.position, 0, 3);
        }
    }

    public Point3 getScale() {
        return property.getScale();
    }

    /**
     * scale must not be null; a change in any component animates all three from the on-screen
     * values.
     */
    public void setScale(Point3 scale) {
        float[] array = new float[]{
                scale.getX(),
                scale.getY(),
                scale.getZ()
        };
        if (property.scale[0] != array[0] || property.scale[1] != array[1] || property.scale[2] != array[2]) {
            createImplicitScaleAnimation(array);
            System.arraycopy(array, 0, property.scale, 0, 3);
        }
    }

    public Transform getTransform() {
        return property.getTransform();
    }

    /**
     * A null transform means identity. In that case an animation back to identity is made only if
     * the current transform is not identity already.
     */
    public void setTransform(Transform transform) {
        if (transform != null) {
            Matrix3D newTransform = new Matrix3D(transform.getValues());
            if (!property.transform.equals(newTransform)) {
                createImplicitTransformAnimation(newTransform);
                property.transform.copyFrom(newTransform);
            }
        }
        else if (!property.transform.isIdentity()) {
            createImplicitTransformAnimation(new Matrix3D());
            property.transform.setIdentity();
        }
    }

    public Transform getSublayerTransform() {
        return property.getSublayerTransform();
    }

    /**
     * Same scheme as setTransform, applied to the matrix that wraps the children around this
     * layer's anchor point rather than moving this layer itself.
     */
    public void setSublayerTransform(Transform transform) {
        if (transform != null) {
            Matrix3D newSublayerTransform = new Matrix3D(transform.getValues());
            if (!property.sublayerTransform.equals(newSublayerTransform)) {
                createImplicitSublayerTransformAnimation(newSublayerTransform);
                property.sublayerTransform.copyFrom(newSublayerTransform);
            }
        }
        else if (!property.sublayerTransform.isIdentity()) {
            createImplicitSublayerTransformAnimation(new Matrix3D());
            property.sublayerTransform.setIdentity();
        }
    }

    /**
     * Recurses up the superlayer links; a layer without a superlayer is its own root.
     */
    public LayerClass getRootlayer() {
        return superlayer != null ? superlayer.getRootlayer() : asLayerClass();
    }

    /**
     * Follows the ring, so the list keeps add order even after passes have sorted the array by z.
     * The list is new, so editing it does not change the layer.
     */
    public List<LayerClass> getSublayers() {
        List<LayerClass> array = new ArrayList<LayerClass>(sublayers.size());
        Link<LayerClass> link = sublayerChain;
        while((link = link.next) != sublayerChain) {
            array.add(link.data);
        }
        return array;
    }

    public void setSublayers(Collection<LayerClass> sublayers) {
        // Remove old sublayers.
        Link<LayerClass> link = sublayerChain;
        // Old children are only notified, which clears their superlayer and cancels their
        // animations. Their links are dropped when the ring is rebuilt below. Clearing first also
        // turns removeFromSuperlayer into a no-op for an old child that appears again in the new
        // collection.
        while((link = link.next) != sublayerChain) {
            ((AnimationLayer<LayerClass>) link.data).dispatchOnRemovedFromSuperlayer();
        }
        this.sublayers.clear();
        // Add new sublayers.
        link = sublayerChain;
        // A null collection leaves no sublayers, because the ring is then closed on the sentinel
        // alone.
        if (sublayers != null) {
            this.sublayers.ensureCapacity(sublayers.size());
            for (LayerClass layer : sublayers) {
                // Detaches each new layer from any other parent before linking it. The new link's
                // next stays null until the next iteration or the closing step sets it.
                layer.removeFromSuperlayer();
                Link<LayerClass> noedLink = new Link<LayerClass>(layer, link, null);
                link.next = noedLink;
                this.sublayers.add(noedLink);
                ((AnimationLayer<LayerClass>) layer).dispatchOnAddedToSuperlayer(asLayerClass());
                link = noedLink;
            }
        }
        // Closes the ring from the last new link, or from the sentinel when nothing was added,
        // which leaves it empty.
        link.next = sublayerChain;
        sublayerChain.previous = link;
    }

    /**
     * Detaching first also covers a layer that is already a child here: it is removed and then
     * appended at the end, so it is never present twice. The new link goes between the current
     * tail and the sentinel.
     */
    public void addSublayer(LayerClass layer) {
        layer.removeFromSuperlayer();
        Link<LayerClass> noedLink = new Link<LayerClass>(layer, sublayerChain.previous, sublayerChain);
        this.sublayers.add(noedLink);
        sublayerChain.previous.next = noedLink;
        sublayerChain.previous = noedLink;
        ((AnimationLayer<LayerClass>) layer).dispatchOnAddedToSuperlayer(asLayerClass());
    }

    /**
     * index places the layer only in the array, which sets draw order until the next pass re-sorts
     * by z. In the ring the layer is appended, as in addSublayer.
     */
    public void insertSublayer(LayerClass layer, int index) {
        layer.removeFromSuperlayer();
        Link<LayerClass> noedLink = new Link<LayerClass>(layer, sublayerChain.previous, sublayerChain);
        this.sublayers.add(index, noedLink);
        sublayerChain.previous.next = noedLink;
        sublayerChain.previous = noedLink;
        ((AnimationLayer<LayerClass>) layer).dispatchOnAddedToSuperlayer(asLayerClass());
    }

    /**
     * Matches by identity. Unlinking uses the node's own neighbours, so it works at any position
     * in the ring. On a miss it returns false and notifies nothing.
     */
    public boolean removeSublayer(LayerClass layer) {
        int length = sublayers.size();
        Link<LayerClass>[] array = sublayers.rawArray();
        for (int i = 0; i < length; ++i) {
            Link<LayerClass> link = array[i];
            if (link.data == layer) {
                sublayers.remove(i);
                link.previous.next = link.next;
                link.next.previous = link.previous;
                ((AnimationLayer<LayerClass>) layer).dispatchOnRemovedFromSuperlayer();
                return true;
            }
        }
        return false;
    }

    public void removeFromSuperlayer() {
        // Kept in a local because removeSublayer clears this.superlayer through
        // dispatchOnRemovedFromSuperlayer.
        LayerClass superlayer = this.superlayer;
        if (superlayer != null) {
            superlayer.removeSublayer(asLayerClass());
            // Still set only when the superlayer's array did not hold this layer. The layer then
            // clears its own link and cancels its animations directly.
            if (this.superlayer != null) {
                dispatchOnRemovedFromSuperlayer();
            }
        }
    }

    /**
     * Returns the first pair whose key equals key. key must not be null, because key.equals is
     * called on it.
     */
    public Animation getAnimation(String key) {
        return getAnimation(animations, key);
    }

    public List<Pair<String, Animation>> getAnimations() {
        // Copies the used part of the array into a new fixed-size list; the pairs themselves are
        // shared.
        return Arrays.asList(Arrays.copyOf(animations.rawArray(), animations.size()));
    }

    /**
     * Uses the same clock as applyAnimation, so start times and frame times compare directly. For
     * example, an animation with start 0 added when the clock reads 5000 starts at 5000. Adding
     * under a key already present cancels the old animation.
     */
    public void addAnimation(String key, Animation animation) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        if (animation.getStartTime() == 0) {
            animation.setStartTime(now);
        }
        addAnimation(animations, key, animation);
    }

    /**
     * Cancels the removed animation, and the children of a group, and returns false when the key
     * is absent.
     */
    public boolean removeAnimation(String key) {
        Animation animation = removeAnimation(animations, key);
        if (animation != null) {
            notifyAnimationCanceled(animation);
            return true;
        }
        else {
            return false;
        }
    }

    public void removeAllAnimations() {
        int length = animations.size();
        Pair<String, Animation>[] array = animations.rawArray();
        for (int i = 0; i < length; ++i) {
            // Each animation is told it was canceled before the list is emptied.
            notifyAnimationCanceled(array[i].second);
        }
        animations.clear();
    }

    /**
     * Maps a point from layer's coordinates into this layer's. It goes forward through layer's
     * chain to the space above its root, then back through the inverse of this layer's chain.
     * Model values are used, so running animations are ignored. If this layer's matrix has no
     * inverse, Matrix.invert leaves inv as identity, and the point comes back as mapped by the
     * first step only.
     */
    public Point2 convertPointFrom(Point2 point, AnimationLayer<LayerClass> layer) {
        float[] array = new float[] {
            point.getX(),
            point.getY()
        };
        Matrix matrix = new Matrix();
        layer.calcMatrix(matrix);
        matrix.mapPoints(array);
        matrix.reset();
        calcMatrix(matrix);
        Matrix inv = new Matrix();
        matrix.invert(inv);
        inv.mapPoints(array);
        return new Point2(array[0], array[1]);
    }

    /**
     * The mirror of convertPointFrom: this layer's chain maps the point forward, then the inverse
     * of layer's chain maps it back.
     */
    public Point2 convertPointTo(Point2 point, AnimationLayer<LayerClass> layer) {
        float[] array = new float[] {
            point.getX(),
            point.getY()
        };
        Matrix matrix = new Matrix();
        calcMatrix(matrix);
        matrix.mapPoints(array);
        matrix.reset();
        layer.calcMatrix(matrix);
        Matrix inv = new Matrix();
        matrix.invert(inv);
        inv.mapPoints(array);
        return new Point2(array[0], array[1]);
    }

    /**
     * Reads the clock once, so every layer in the tree is evaluated at the same moment. Returns
     * true while any layer of this subtree has an animation running at that moment.
     */
    public boolean applyAnimation() {
        long time = AnimationUtils.currentAnimationTimeMillis();
        AnimationTransaction.flush();
        // Passing identity as the parent matrix makes this layer the top of the computed matrices,
        // whatever superlayer it has.
        dispatchApplyAnimation(staticIdentityMatrix, time);
        return dispatchIsAnimationRunning(time);
    }

    /**
     * Draws this layer as the top of the drawing: its own matrix and alpha are not applied. It
     * only shifts so the presented bounds origin lands at the canvas origin; bounds (10, 20, 300,
     * 200) draw point (10, 20) at canvas (0, 0). Sublayers draw in array order, which the last
     * pass sorted by ascending z, so higher z ends up on top.
     */
    public void renderInCanvas(AnimationContext context, Canvas canvas) {
        int state = canvas.save();
        try {
            canvas.translate(-animationProperty.bounds[0], -animationProperty.bounds[1]);
            render(context, canvas);
            int length = sublayers.size();
            Link<LayerClass>[] sublayers = this.sublayers.rawArray();
            for (int i = 0; i < length; ++i) {
                Link<LayerClass> layerLink = sublayers[i];
                ((AnimationLayer<LayerClass>) layerLink.data).dispatchRender(context, canvas);
            }
        }
        finally {
            // Restoring in finally undoes the shift even if a render call throws.
            canvas.restoreToCount(state);
        }
    }

    /**
     * context is not used. The live presented object is returned, so its getters show the latest
     * pass rather than the moment of this call.
     */
    public AnimationProperty getAnimationProperty(AnimationContext context) {
        return animationProperty;
    }

    /**
     * Only checks isRunning across the subtree. It computes no values and sends no notifications.
     */
    public boolean isAnimationRunning() {
        long time = AnimationUtils.currentAnimationTimeMillis();
        return dispatchIsAnimationRunning(time);
    }

    /**
     * Checks this layer's own list only; dispatchIsAnimationRunning adds the subtree.
     */
    protected boolean isAnimationRunning(long now) {
        return isAnimationRunning(animations, now);
    }

    /**
     * Hook called after superlayer is set and the fade-in has been created.
     */
    protected void onAddedToSuperlayer(LayerClass superlayer) {
    }

    /**
     * Hook called while superlayer still points at the old parent, before the layer's animations
     * are canceled.
     */
    protected void onRemovedFromSuperlayer() {
    }

    /**
     * Draws this layer's content in its own coordinates; the default draws nothing.
     */
    protected void render(AnimationContext context, Canvas canvas) {
    }

    /**
     * Order within each layer: drop over animations, compute its own presented values and
     * matrices, then recurse into the children. The children read
     * animationSublayerTransformMatrix, which applyAnimation has just set. Last, siblings are
     * sorted by their new z.
     */
    private void dispatchApplyAnimation(Matrix3D superlayerTransformMatrix, long time) {
        clearOldAnimations(time);
        applyAnimation(superlayerTransformMatrix, time);
        Link<LayerClass> link = sublayerChain;
        while((link = link.next) != sublayerChain) {
            LayerClass layer = link.data;
            ((AnimationLayer<LayerClass>) layer).dispatchApplyAnimation(animationSublayerTransformMatrix, time);
        }
        int length = sublayers.size();
        // Arrays.sort on objects is stable, so children with equal z keep their previous array
        // order. The ring is not reordered.
        Arrays.sort(
                sublayers.rawArray(),
                0,
                length,
                staticZOrderComparator
        );
    }

    /**
     * The canvas already carries the parent's matrix, so concatenating this layer's relative
     * matrix puts the layer in place. Nested layers compose the same way.
     */
    private void dispatchRender(AnimationContext context, Canvas canvas) {
        int state = canvas.save();
        try {
            canvas.concat(animationMatrix);
            // The offscreen alpha layer is used only below full opacity and with non-empty bounds,
            // and covers the bounds rectangle in local coordinates. For example, alpha 0.5 gives
            // (int) 127.5 = 127.
            if (animationProperty.alpha[0] < 1f && animationProperty.bounds[2] > 0 && animationProperty.bounds[3] > 0) {
                canvas.saveLayerAlpha(
                        animationProperty.bounds[0],
                        animationProperty.bounds[1],
                        animationProperty.bounds[0] + animationProperty.bounds[2],
                        animationProperty.bounds[1] + animationProperty.bounds[3],
                        (int) (animationProperty.alpha[0] * 255)
                );
            }
            render(context, canvas);
            int length = sublayers.size();
            Link<LayerClass>[] sublayers = this.sublayers.rawArray();
            for (int i = 0; i < length; ++i) {
                Link<LayerClass> layerLink = sublayers[i];
                ((AnimationLayer<LayerClass>) layerLink.data).dispatchRender(context, canvas);
            }
        }
        finally {
            // Restoring also composites any alpha layer back onto the parent and drops this
            // layer's matrix before the next sibling draws.
            canvas.restoreToCount(state);
        }
    }

    /**
     * Depth first; stops at the first layer that reports a running animation.
     */
    private boolean dispatchIsAnimationRunning(long now) {
        if (isAnimationRunning(now)) {
            return true;
        }
        Link<LayerClass> link = sublayerChain;
        while((link = link.next) != sublayerChain) {
            LayerClass layer = link.data;
            if (((AnimationLayer<LayerClass>) layer).dispatchIsAnimationRunning(now)) {
                return true;
            }
        }
        return false;
    }

    private void dispatchOnAddedToSuperlayer(LayerClass superlayer) {
        // Set before the hook runs, so onAddedToSuperlayer and later calls such as getRootlayer
        // already see the new parent.
        this.superlayer = superlayer;
        createImplicitAlphaAnimation();
        onAddedToSuperlayer(superlayer);
    }

    private void dispatchOnRemovedFromSuperlayer() {
        onRemovedFromSuperlayer();
        this.superlayer = null;
        // Cancels every animation, including any pending fade-in, so a detached layer keeps none.
        removeAllAnimations();
    }

    private void clearOldAnimations(long time) {
        // Over animations are removed and marked finished before applyAnimation reads the list, so
        // they no longer write presented values.
        clearOldAnimation(animations, time);
    }

    /**
     * Fade-in used when a layer joins a superlayer: alpha goes from 0 to the current model alpha,
     * under the alpha key, so it replaces any pending alpha animation. It is skipped when alpha is
     * 0 or the transaction disables animation.
     */
    private void createImplicitAlphaAnimation() {
        if (property.alpha[0] > 0f) {
            AnimationTransaction transaction = AnimationTransaction.currentTransaction();
            if (transaction.isAnimationEnabled()) {
                Animation animation = new BasicAnimation(
                        PropertyAnimation.Target.ALPHA,
                        FloatArrayCalculator.factory,
                        transaction.getAnimationStartTime(),
                        transaction.getAnimationDuration(),
                        new float[]{0f},
                        new float[]{property.alpha[0]},
                        transaction.getAnimationInterpolator()
                );
                addAnimation(animations, ImplicitAlphaAnimationKey, animation);
            }
        }
    }

    /**
     * The start value is the model alpha, overwritten by any ALPHA animation running at the
     * transaction's start time, so an interrupted fade continues from what is on screen. For
     * example, if setAlpha(0) comes while a fade shows 0.5, the new animation runs from 0.5 to 0.
     */
    private void createImplicitAlphaAnimation(float newValue) {
        AnimationTransaction transaction = AnimationTransaction.currentTransaction();
        if (transaction.isAnimationEnabled()) {
            float[] currentValue = new float[]{
                property.alpha[0]
            };
            calcAnimation(
                    animations,
                    PropertyAnimation.Target.ALPHA,
                    currentValue,
                    transaction.getAnimationStartTime()
            );
            Animation animation = new BasicAnimation(
                    PropertyAnimation.Target.ALPHA,
                    FloatArrayCalculator.factory,
                    transaction.getAnimationStartTime(),
                    transaction.getAnimationDuration(),
                    new float[]{currentValue[0]},
                    new float[]{newValue},
                    transaction.getAnimationInterpolator()
            );
            addAnimation(animations, ImplicitAlphaAnimationKey, animation);
        }
    }

    /**
     * Same scheme as alpha with four values. The array calcAnimation may overwrite becomes the
     * animation's from value.
     */
    private void createImplicitBoundsAnimation(float[] newValue) {
        AnimationTransaction transaction = AnimationTransaction.currentTransaction();
        if (transaction.isAnimationEnabled()) {
            float[] currentValue = new float[]{
                    property.bounds[0],
                    property.bounds[1],
                    property.bounds[2],
                    property.bounds[3]
            };
            calcAnimation(
                    animations,
                    PropertyAnimation.Target.BOUNDS,
                    currentValue,
                    transaction.getAnimationStartTime()
            );
            Animation animation = new BasicAnimation(
                    PropertyAnimation.Target.BOUNDS,
                    FloatArrayCalculator.factory,
                    transaction.getAnimationStartTime(),
                    transaction.getAnimationDuration(),
                    currentValue,
                    newValue,
                    transaction.getAnimationInterpolator()
            );
            addAnimation(animations, ImplicitBoundsAnimationKey, animation);
        }
    }

    /**
     * Same scheme with three anchor values; the start includes any anchor animation running at the
     * transaction's start time.
     */
    private void createImplicitAnchorPointAnimation(float[] newValue) {
        AnimationTransaction transaction = AnimationTransaction.currentTransaction();
        if (transaction.isAnimationEnabled()) {
            float[] currentValue = new float[]{
                    property.anchorPoint[0],
                    property.anchorPoint[1],
                    property.anchorPoint[2]
            };
            calcAnimation(
                    animations,
                    PropertyAnimation.Target.ANCHOR_POINT,
                    currentValue,
                    transaction.getAnimationStartTime()
            );
            Animation animation = new BasicAnimation(
                    PropertyAnimation.Target.ANCHOR_POINT,
                    FloatArrayCalculator.factory,
                    transaction.getAnimationStartTime(),
                    transaction.getAnimationDuration(),
                    currentValue,
                    newValue,
                    transaction.getAnimationInterpolator()
            );
            addAnimation(animations, ImplicitAnchorPointAnimationKey, animation);
        }
    }

    /**
     * Same scheme with three position values, starting from what a running position animation
     * shows.
     */
    private void createImplicitPositionAnimation(float[] newValue) {
        AnimationTransaction transaction = AnimationTransaction.currentTransaction();
        if (transaction.isAnimationEnabled()) {
            float[] currentValue = new float[]{
                    property.position[0],
                    property.position[1],
                    property.position[2]
            };
            calcAnimation(
                    animations,
                    PropertyAnimation.Target.POSITION,
                    currentValue,
                    transaction.getAnimationStartTime()
            );
            Animation animation = new BasicAnimation(
                    PropertyAnimation.Target.POSITION,
                    FloatArrayCalculator.factory,
                    transaction.getAnimationStartTime(),
                    transaction.getAnimationDuration(),
                    currentValue,
                    newValue,
                    transaction.getAnimationInterpolator()
            );
            addAnimation(animations, ImplicitPositionAnimationKey, animation);
        }
    }

    /**
     * Same scheme with three scale values, starting from what a running scale animation shows.
     */
    private void createImplicitScaleAnimation(float[] newValue) {
        AnimationTransaction transaction = AnimationTransaction.currentTransaction();
        if (transaction.isAnimationEnabled()) {
            float[] currentValue = new float[]{
                    property.scale[0],
                    property.scale[1],
                    property.scale[2]
            };
            calcAnimation(
                    animations,
                    PropertyAnimation.Target.SCALE,
                    currentValue,
                    transaction.getAnimationStartTime()
            );
            Animation animation = new BasicAnimation(
                    PropertyAnimation.Target.SCALE,
                    FloatArrayCalculator.factory,
                    transaction.getAnimationStartTime(),
                    transaction.getAnimationDuration(),
                    currentValue,
                    newValue,
                    transaction.getAnimationInterpolator()
            );
            addAnimation(animations, ImplicitScaleAnimationKey, animation);
        }
    }

    private void createImplicitTransformAnimation(Matrix3D newValue) {
        AnimationTransaction transaction = AnimationTransaction.currentTransaction();
        if (transaction.isAnimationEnabled()) {
            // Works on a copy, so calcAnimation can overwrite the start value without touching
            // property.transform. Matrices are interpolated by TransformCalculator rather than
            // FloatArrayCalculator.
            Matrix3D currentValue = new Matrix3D(property.transform);
            calcAnimation(
                    animations,
                    PropertyAnimation.Target.TRANSFORM,
                    currentValue,
                    transaction.getAnimationStartTime()
            );
            Animation animation = new BasicAnimation(
                    PropertyAnimation.Target.TRANSFORM,
                    TransformCalculator.factory,
                    transaction.getAnimationStartTime(),
                    transaction.getAnimationDuration(),
                    currentValue,
                    newValue,
                    transaction.getAnimationInterpolator()
            );
            addAnimation(animations, ImplicitTransformAnimationKey, animation);
        }
    }

    private void createImplicitSublayerTransformAnimation(Matrix3D newValue) {
        AnimationTransaction transaction = AnimationTransaction.currentTransaction();
        if (transaction.isAnimationEnabled()) {
            // Same as the transform case, using a copy of the model sublayer transform as the
            // start value.
            Matrix3D currentValue = new Matrix3D(property.sublayerTransform);
            calcAnimation(
                    animations,
                    PropertyAnimation.Target.SUBLAYER_TRANSFORM,
                    currentValue,
                    transaction.getAnimationStartTime()
            );
            Animation animation = new BasicAnimation(
                    PropertyAnimation.Target.SUBLAYER_TRANSFORM,
                    TransformCalculator.factory,
                    transaction.getAnimationStartTime(),
                    transaction.getAnimationDuration(),
                    currentValue,
                    newValue,
                    transaction.getAnimationInterpolator()
            );
            addAnimation(animations, ImplicitSublayerTransformAnimationKey, animation);
        }
    }

    /**
     * Composes model-value matrices from this layer up to its root and post-concatenates the
     * result onto to, which callers pass as identity. Each local matrix is wrapped by the parent's
     * sublayer transform around the parent's anchor, reduced to 3x3 and applied. The parent's own
     * local matrix is then the next one to wrap, and the root's local matrix is applied last with
     * nothing around it.
     */
    private void calcMatrix(Matrix to) {
        // Despite its name this local holds the model set, and the whole walk uses model values.
        Property animationProperty = property;
        Matrix3D currentLayerTransform = new Matrix3D();
        currentLayerTransform.copyFrom(animationProperty.transform);
        currentLayerTransform.preScale(
            animationProperty.scale[0],
            animationProperty.scale[1],
            animationProperty.scale[2]
        );
        // Example: bounds (10, 20, 100, 50) with anchor (0.5, 0.5, 0) shift by (-60, -45, 0). The
        // anchor point is then what scale and transform act around and what position places.
        currentLayerTransform.preTranslate(
            -animationProperty.bounds[0] - animationProperty.bounds[2] * animationProperty.anchorPoint[0],
            -animationProperty.bounds[1] - animationProperty.bounds[3] * animationProperty.anchorPoint[1],
            -animationProperty.anchorPoint[2]
        );
        currentLayerTransform.postTranslate(
            animationProperty.position[0],
            animationProperty.position[1],
            animationProperty.position[2]
        );
        Matrix matrix = new Matrix();
        float[] array = new float[]{
                1f,  0f,  0f,
                0f,  1f,  0f,
                0f,  0f,  1f
        };
        AnimationLayer<?> layer = superlayer;
        while (layer != null) {
            animationProperty = layer.property;
            float anchorX = animationProperty.bounds[0] + animationProperty.bounds[2] * animationProperty.anchorPoint[0];
            float anchorY = animationProperty.bounds[1] + animationProperty.bounds[3] * animationProperty.anchorPoint[1];
            float anchorZ = animationProperty.anchorPoint[2];
            currentLayerTransform.postTranslate(
                -anchorX,
                -anchorY,
                -anchorZ
            );
            currentLayerTransform.postConcat(animationProperty.sublayerTransform);
            currentLayerTransform.postTranslate(
                anchorX,
                anchorY,
                anchorZ
            );
            // Post-concatenation makes to equal this step's matrix times the earlier ones, so
            // points pass through the child first and then each ancestor.
            applyTransform(array, currentLayerTransform);
            matrix.setValues(array);
            to.postConcat(matrix);
            // The parent's own local matrix, built like this layer's. It is wrapped on the next
            // iteration, or applied after the loop when the parent is the root.
            currentLayerTransform.copyFrom(animationProperty.transform);
            currentLayerTransform.preScale(
                animationProperty.scale[0],
                animationProperty.scale[1],
                animationProperty.scale[2]
            );
            currentLayerTransform.preTranslate(
                -anchorX,
                -anchorY,
                -anchorZ
            );
            currentLayerTransform.postTranslate(
                animationProperty.position[0],
                animationProperty.position[1],
                animationProperty.position[2]
            );
            layer = layer.superlayer;
        }
        applyTransform(array, currentLayerTransform);
        matrix.setValues(array);
        to.postConcat(matrix);
    }

    private void applyAnimation(Matrix3D superlayerTransformMatrix, long time) {
        // Stage one: start from the model values, so a property without a running animation shows
        // its model value.
        animationProperty.alpha[0] = property.alpha[0];
        System.arraycopy(property.bounds, 0, animationProperty.bounds, 0, 4);
        System.arraycopy(property.anchorPoint, 0, animationProperty.anchorPoint, 0, 3);
        System.arraycopy(property.position, 0, animationProperty.position, 0, 3);
        System.arraycopy(property.scale, 0, animationProperty.scale, 0, 3);
        animationProperty.transform.copyFrom(property.transform);
        animationProperty.sublayerTransform.copyFrom(property.sublayerTransform);
        // Stage two: running animations overwrite their targets at time, in list order, and notify
        // their state changes.
        calcAnimation(
                animations,
                animationProperty.alpha,
                animationProperty.bounds,
                animationProperty.anchorPoint,
                animationProperty.position,
                animationProperty.scale,
                animationProperty.transform,
                animationProperty.sublayerTransform,
                time
        );

        // The anchor in bounds coordinates is the origin plus the size times the anchor fraction,
        // for example 10 + 100 * 0.5 = 60.
        float anchorX = animationProperty.bounds[0] + animationProperty.bounds[2] * animationProperty.anchorPoint[0];
        float anchorY = animationProperty.bounds[1] + animationProperty.bounds[3] * animationProperty.anchorPoint[1];
        float anchorZ = animationProperty.anchorPoint[2];
        // Builds the local matrix in the sublayer field, used here as scratch space.
        animationSublayerTransformMatrix.copyFrom(animationProperty.transform);
        animationSublayerTransformMatrix.preScale(
                animationProperty.scale[0],
                animationProperty.scale[1],
                animationProperty.scale[2]
        );
        animationSublayerTransformMatrix.preTranslate(
                -anchorX,
                -anchorY,
                -anchorZ
        );
        animationSublayerTransformMatrix.postTranslate(
                animationProperty.position[0],
                animationProperty.position[1],
                animationProperty.position[2]
        );

        // Must come before the next line reuses the field. The result is relative to the parent,
        // matching the nested canvas concatenation in dispatchRender.
        animationTransformMatrix.setConcat(superlayerTransformMatrix, animationSublayerTransformMatrix);
        // From here the field holds the sublayer transform applied around this layer's anchor;
        // children read it as their parent matrix after this method returns.
        animationSublayerTransformMatrix.copyFrom(animationProperty.sublayerTransform);
        animationSublayerTransformMatrix.preTranslate(
                -anchorX,
                -anchorY,
                -anchorZ
        );
        animationSublayerTransformMatrix.postTranslate(
                anchorX,
                anchorY,
                anchorZ
        );

        applyTransform(animationMatrixValue, animationTransformMatrix);
        animationMatrix.setValues(animationMatrixValue);

        // The translation column divided by w gives where the local origin lands. If w is 0 the
        // float division gives an infinity or NaN rather than throwing.
        float[] array = animationTransformMatrix.getValues();
        animationPositionInSuperlayer[0] = array[12] / array[15];
        animationPositionInSuperlayer[1] = array[13] / array[15];
        animationPositionInSuperlayer[2] = array[14] / array[15];
    }

    /**
     * Reads the Matrix3D values as a column-major 4x4, with translation at 12 to 14 and w at 15,
     * as applyAnimation does. The row and column for z are dropped, leaving the row-major 3x3 of
     * x, y and w that android.graphics.Matrix.setValues expects.
     */
    private static void applyTransform(float[] to, Matrix3D matrix) {
        float[] array = matrix.getValues();
        to[0] =  array[0];
        to[1] =  array[4];
        to[2] =  array[12];
        to[3] =  array[1];
        to[4] =  array[5];
        to[5] =  array[13];
        to[6] =  array[3];
        to[7] =  array[7];
        to[8] =  array[15];
    }

    /**
     * Each running animation for target overwrites dst in list order, so the last one wins; dst is
     * left as it was when none matches.
     */
    private static void calcAnimation(
            ArrayUtil.ObjectArray<Pair<String, Animation>> animations,
            PropertyAnimation.Target target,
            Object dst,
            long time) {
        int length = animations.size();
        Pair<String, Animation>[] array = animations.rawArray();
        for (int i = 0; i < length; ++i) {
            Animation animation = array[i].second;
            calcAnimation(animation, target, dst, time);
        }
    }

    /**
     * A group passes times relative to its start to its children. An animation that is neither
     * running nor over, such as one not yet started, is left alone.
     */
    private static void calcAnimation(
            Animation animation,
            PropertyAnimation.Target target,
            Object dst,
            long time) {
        if (animation.isRunning(time)) {
            notifyAnimationRunning(animation);
            if (animation instanceof PropertyAnimation) {
                PropertyAnimation pa = (PropertyAnimation) animation;
                if (pa.getTarget() == target)
                {
                    pa.getValue(time, dst);
                }
            }
            else if (animation instanceof AnimationGroup) {
                AnimationGroup ag = (AnimationGroup) animation;
                time -= ag.getStartTime();
                Collection<Animation> animations = ag.getAnimations();
                for (Animation subAnimation : animations) {
                    calcAnimation(subAnimation, target, dst, time);
                }
            }
        }
        else if (animation.isOver(time)) {
            notifyAnimationFinished(animation);
        }
    }

    /**
     * Evaluates all seven targets in one walk; a null destination skips that target.
     */
    private static void calcAnimation(
            ArrayUtil.ObjectArray<Pair<String, Animation>> animations,
            float[] alphaDst,
            float[] boundsDst,
            float[] anchorPointDst,
            float[] positionDst,
            float[] scaleDst,
            Matrix3D transformDst,
            Matrix3D sublayerTransformDst,
            long time) {
        int length = animations.size();
        Pair<String, Animation>[] array = animations.rawArray();
        for (int i = 0; i < length; ++i) {
            Animation animation = array[i].second;
            calcAnimation(animation, alphaDst, boundsDst, anchorPointDst, positionDst, scaleDst, transformDst, sublayerTransformDst, time);
        }
    }

    private static void calcAnimation(
            Animation animation,
            float[] alphaDst,
            float[] boundsDst,
            float[] anchorPointDst,
            float[] positionDst,
            float[] scaleDst,
            Matrix3D transformDst,
            Matrix3D sublayerTransformDst,
            long time) {
        if (animation.isRunning(time)) {
            notifyAnimationRunning(animation);
            if (animation instanceof PropertyAnimation) {
                PropertyAnimation pa = (PropertyAnimation) animation;
                switch (pa.getTarget()) {
                    case ALPHA:
                        if (alphaDst != null) {
                            pa.getValue(time, alphaDst);
                        }
                        break;
                    case BOUNDS:
                        if (boundsDst != null) {
                            pa.getValue(time, boundsDst);
                        }
                        break;
                    case ANCHOR_POINT:
                        if (anchorPointDst != null) {
                            pa.getValue(time, anchorPointDst);
                        }
                        break;
                    case POSITION:
                        if (positionDst != null) {
                            pa.getValue(time, positionDst);
                        }
                        break;
                    case SCALE:
                        if (scaleDst != null) {
                            pa.getValue(time, scaleDst);
                        }
                        break;
                    case TRANSFORM:
                        if (transformDst != null) {
                            pa.getValue(time, transformDst);
                        }
                        break;
                    case SUBLAYER_TRANSFORM:
                        if (sublayerTransformDst != null) {
                            pa.getValue(time, sublayerTransformDst);
                        }
                        break;
                }
            }
            else if (animation instanceof AnimationGroup) {
                AnimationGroup ag = (AnimationGroup) animation;
                time -= ag.getStartTime();
                Collection<Animation> animations = ag.getAnimations();
                for (Animation subAnimation : animations) {
                    calcAnimation(subAnimation, alphaDst, boundsDst, anchorPointDst, positionDst, scaleDst, transformDst, sublayerTransformDst, time);
                }
            }
        }
        else if (animation.isOver(time)) {
            notifyAnimationFinished(animation);
        }
    }

    /**
     * Removes every animation that is over at time and marks each one finished; running and not
     * yet started ones stay.
     */
    private static void clearOldAnimation(ArrayUtil.ObjectArray<Pair<String, Animation>> animations, long time) {
        int length = animations.size();
        Pair<String, Animation>[] array = animations.rawArray();
        for (int i = 0; i < length; ) {
            Animation animation = array[i].second;
            if (animation.isOver(time)) {
                // The next element moves into slot i, so i stays.
                animations.remove(i);
                --length;
                notifyAnimationFinished(animation);
            }
            else {
                ++i;
            }
        }
    }

    /**
     * Only Idle moves to Running, so an animation gets at most one Running notice from this class.
     */
    private static void notifyAnimationRunning(Animation animation) {
        if (animation instanceof AnimationController) {
            AnimationController ac = (AnimationController) animation;
            if (animation.getState() == AnimationState.Idle) {
                ac.notifyAnimationStateChanged(AnimationState.Running);
            }
        }
    }

    /**
     * Finished and Canceled animations are left as they are. A group's children are notified even
     * when the group has no controller of its own.
     */
    private static void notifyAnimationFinished(Animation animation) {
        if (animation instanceof AnimationController) {
            AnimationController ac = (AnimationController) animation;
            switch (animation.getState()) {
                case Idle:
                case Running:
                    ac.notifyAnimationStateChanged(AnimationState.Finished);
                    break;
            }
        }
        if (animation instanceof AnimationGroup) {
            AnimationGroup ag = (AnimationGroup) animation;
            Collection<Animation> animations = ag.getAnimations();
            for (Animation subAnimation : animations) {
                notifyAnimationFinished(subAnimation);
            }
        }
    }

    /**
     * Same rules as notifyAnimationFinished, moving to Canceled instead.
     */
    private static void notifyAnimationCanceled(Animation animation) {
        if (animation instanceof AnimationController) {
            AnimationController ac = (AnimationController) animation;
            switch (animation.getState()) {
                case Idle:
                case Running:
                    ac.notifyAnimationStateChanged(AnimationState.Canceled);
                    break;
            }
        }
        if (animation instanceof AnimationGroup) {
            AnimationGroup ag = (AnimationGroup) animation;
            Collection<Animation> animations = ag.getAnimations();
            for (Animation subAnimation : animations) {
                notifyAnimationCanceled(subAnimation);
            }
        }
    }

    private static Animation getAnimation(
            ArrayUtil.ObjectArray<Pair<String, Animation>> animations,
            String key) {
        int length = animations.size();
        Pair<String, Animation>[] array = animations.rawArray();
        for (int i = 0; i < length; ++i) {
            Pair<String, Animation> pair = array[i];
            if (key.equals(pair.first)) {
                return pair.second;
            }
        }
        return null;
    }

    /**
     * A replacement keeps the old pair's slot, so its place in the override order stays. The old
     * animation is canceled after the new one is in place.
     */
    private static void addAnimation(
            ArrayUtil.ObjectArray<Pair<String, Animation>> animations,
            String key,
            Animation animation) {
        int length = animations.size();
        Pair<String, Animation>[] array = animations.rawArray();
        for (int i = 0; i < length; ++i) {
            Pair<String, Animation> pair = array[i];
            if (key.equals(pair.first)) {
                array[i] = new Pair<String, Animation>(key, animation);
                notifyAnimationCanceled(pair.second);
                return;
            }
        }
        animations.add(new Pair<String, Animation>(key, animation));
    }

    /**
     * Sends no notification; the caller does.
     */
    private static Animation removeAnimation(
            ArrayUtil.ObjectArray<Pair<String, Animation>> animations,
            String key) {
        int length = animations.size();
        Pair<String, Animation>[] array = animations.rawArray();
        for (int i = 0; i < length; ++i) {
            Pair<String, Animation> pair = array[i];
            if (key.equals(pair.first)) {
                animations.remove(i);
                return pair.second;
            }
        }
        return null;
    }

    /**
     * True as soon as any animation in the list is running at now.
     */
    private static boolean isAnimationRunning(ArrayUtil.ObjectArray<Pair<String, Animation>> animations, long now) {
        int length = animations.size();
        Pair<String, Animation>[] array = animations.rawArray();
        for (int i = 0; i < length; ++i) {
            if (array[i].second.isRunning(now)) {
                return true;
            }
        }
        return false;
    }

    private LayerClass asLayerClass() {
        return (LayerClass) this;
    }

    /**
     * Arrays and matrices are final and updated in place by getValue, System.arraycopy and
     * copyFrom. Defaults are alpha 1, empty bounds at the origin, anchor at the centre, position
     * at the origin, unit scale, and matrices as made by new Matrix3D().
     */
    private static class Property implements AnimationProperty {
        public final float[] alpha = new float[] { 1f };
        public final float[] bounds = new float[] { 0f, 0f, 0f, 0f };
        public final float[] anchorPoint = new float[] { 0.5f, 0.5f, 0f };
        public final float[] position = new float[] { 0f, 0f, 0f };
        public final float[] scale = new float[] { 1f, 1f, 1f };
        public final Matrix3D transform = new Matrix3D();
        public final Matrix3D sublayerTransform = new Matrix3D();

        @Override
        public float getAlpha() {
            return alpha[0];
        }

        /**
         * Each getter builds a new object from the arrays, so a caller changing the result does
         * not touch the stored values.
         */
        @Override
        public Rect2 getBounds() {
            return new Rect2(bounds[0], bounds[1], bounds[2], bounds[3]);
        }

        @Override
        public Point2 getAnchorPoint() {
            return new Point2(anchorPoint[0], anchorPoint[1]);
        }

        @Override
        public Point3 getPosition() {
            return new Point3(position[0], position[1], position[2]);
        }

        @Override
        public Point3 getScale() {
            return new Point3(scale[0], scale[1], scale[2]);
        }

        @Override
        public Transform getTransform() {
            return new Transform(transform.getValues());
        }

        @Override
        public Transform getSublayerTransform() {
            return new Transform(sublayerTransform.getValues());
        }
    }

    /**
     * Orders by presented z, ascending; Float.compare puts NaN after every number and -0 before 0.
     */
    private static final Comparator<Link<? extends AnimationLayer<?>>> staticZOrderComparator
    = new Comparator<Link<? extends AnimationLayer<?>>>() {

        @Override
        public int compare(Link<? extends AnimationLayer<?>> lhs, Link<? extends AnimationLayer<?>> rhs) {
            return Float.compare(((AnimationLayer<?>) lhs.data).animationPositionInSuperlayer[2],
                    ((AnimationLayer<?>) rhs.data).animationPositionInSuperlayer[2]);
        }

    };

    /**
     * The parent matrix for the top of each pass; applyAnimation only reads it through setConcat.
     */
    private static final Matrix3D staticIdentityMatrix = new Matrix3D();
}
