/*
 * Maintains a tree of drawable layers whose alpha and geometry are animated over time and drawn
 * onto an Android Canvas. Each layer keeps model values, which the setters write, and presentation
 * values, which each applyAnimation call rebuilds by laying every running keyed animation over a
 * copy of the model. When a setter changes a value inside an animation-enabled transaction, an
 * implicit animation is stored under a fixed key, starting from whatever value is currently on
 * screen. A frame is driven by calling applyAnimation, which computes each layer's matrix and
 * sorts its children by depth, then renderInCanvas, which walks the tree with nested canvas saves
 * so that transforms and alpha accumulate. Sublayers are held both in an array that gives drawing
 * order and in a circular linked list that keeps attach order.
 */
package jp.co.sydatra.ebook.animation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Pair;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class AnimationLayer {
	/**
	 * Fixed keys for implicit animations, one per property, so a second change to the same
	 * property replaces and cancels the earlier implicit animation instead of stacking with it.
	 */
	public static final String ImplicitAlphaAnimationKey = "ImplicitAlphaAnimationKey";
	public static final String ImplicitBoundsAnimationKey = "ImplicitBoundsAnimationKey";
	public static final String ImplicitAnchorPointAnimationKey = "ImplicitAnchorPointAnimationKey";
	public static final String ImplicitPositionAnimationKey = "ImplicitPositionAnimationKey";
	public static final String ImplicitScaleAnimationKey = "ImplicitScaleAnimationKey";
	public static final String ImplicitTransformAnimationKey = "ImplicitTransformAnimationKey";
	public static final String ImplicitSublayerTransformAnimationKey = "ImplicitSublayerTransformAnimationKey";
	
	/**
	 * Model values: what the setters write, and what calcMatrix and the implicit animations read
	 * as the settled state.
	 */
	private final Property property = new Property();
	/**
	 * Presentation values: a copy of the model with running animations applied, rebuilt by the
	 * private applyAnimation on each frame and used for drawing.
	 */
	private final Property animationProperty = new Property();
	/**
	 * Translation part of animationTransformMatrix divided by its w term; index 2 is the depth
	 * that staticZOrderComparator sorts siblings by.
	 */
	private final float[] animationPositionInSuperlayer = new float[]{0F, 0F, 0F};
	/**
	 * The parent-supplied matrix multiplied by this layer's animated local matrix.
	 */
	private final Matrix3D animationTransformMatrix = new Matrix3D();
	/**
	 * Serves first as scratch space for the local matrix, then keeps the animated sublayer
	 * transform around the anchor, which each child receives as its parentMatrix.
	 */
	private final Matrix3D animationSublayerTransformMatrix = new Matrix3D();
	/**
	 * 2D form of animationTransformMatrix that dispatchRender concatenates onto the canvas.
	 */
	private final Matrix animationMatrix = new Matrix();
	private final float[] animationMatrixValue = new float[]{1F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 1F};
	
	private AnimationLayer superlayer = null;
	/**
	 * Children in drawing order; dispatchApplyAnimation re-sorts this array by depth after every
	 * frame.
	 */
	private final ArrayUtil.ObjectArray<Link<AnimationLayer>> sublayers = new ArrayUtil.ObjectArray(Link.class);
	/**
	 * Sentinel of a circular doubly linked list that holds the same children in attach order;
	 * animation traversal, running checks and getSublayers follow this list.
	 */
	private final Link<AnimationLayer> sublayerChain = new Link<AnimationLayer>();
	/**
	 * Keyed animations in insertion order; a key appears at most once, because every add goes
	 * through the static addAnimation, which replaces an existing entry.
	 */
	private final ArrayUtil.ObjectArray<Pair<String, Animation>> animations = new ArrayUtil.ObjectArray(Pair.class);
	
	public float getAlpha() {
		return property.getAlpha();
	}
	
	/**
	 * The implicit animation is created before the model changes so that it can read the old value
	 * as its start.
	 */
	public void setAlpha(float alpha) {
		if (property.alpha[0] != alpha) {
			createImplicitAlphaAnimation(alpha);
			
			property.alpha[0] = alpha;
		}
	}
	
	public float[] getBounds() {
		return property.getBounds();
	}
	
	public float[] getBounds(float[] dest) {
		return property.getBounds(dest);
	}
	
	/**
	 * bounds must hold at least x, y, width and height; only those four entries are compared and
	 * copied.
	 */
	public void setBounds(float[] bounds) {
		if (property.bounds[0] != bounds[0] ||
			property.bounds[1] != bounds[1] ||
			property.bounds[2] != bounds[2] ||
			property.bounds[3] != bounds[3]) {
			createImplicitBoundsAnimation(bounds);
			
			System.arraycopy(bounds, 0, property.bounds, 0, 4);
		}
	}
	
	public void setBounds(float x, float y, float w, float h) {
		setBounds(new float[]{x, y, w, h});
	}
	
	public float[] getAnchorPoint() {
		return property.getAnchorPoint();
	}
	
	public float[] getAnchorPoint(float[] dest) {
		return property.getAnchorPoint(dest);
	}
	
	/**
	 * Anchor x and y are fractions of the bounds width and height, as calcMatrix uses them, while
	 * z is an absolute depth offset.
	 */
	public void setAnchorPoint(float[] anchorPoint) {
		if (property.anchorPoint[0] != anchorPoint[0] ||
			property.anchorPoint[1] != anchorPoint[1] ||
			property.anchorPoint[2] != anchorPoint[2]) {
			createImplicitAnchorPointAnimation(anchorPoint);
			
			System.arraycopy(anchorPoint, 0, property.anchorPoint, 0, 3);
		}
	}
	
	public void setAnchorPoint(float x, float y, float z) {
		setAnchorPoint(new float[]{x, y, z});
	}
	
	public float[] getPosition() {
		return property.getPosition();
	}
	
	public float[] getPosition(float[] dest) {
		return property.getPosition(dest);
	}
	
	public void setPosition(float[] position) {
		if (property.position[0] != position[0] ||
			property.position[1] != position[1] ||
			property.position[2] != position[2]) {
			createImplicitPositionAnimation(position);
			
			System.arraycopy(position, 0, property.position, 0, 3);
		}
	}
	
	public void setPosition(float x, float y, float z) {
		setPosition(new float[]{x, y, z});
	}
	
	public float[] getScale() {
		return property.getScale();
	}
	
	public float[] getScale(float[] dest) {
		return property.getScale(dest);
	}
	
	public void setScale(float[] scale) {
		if (property.scale[0] != scale[0] ||
			property.scale[1] != scale[1] ||
			property.scale[2] != scale[2]) {
			createImplicitScaleAnimation(scale);
			
			System.arraycopy(scale, 0, property.scale, 0, 3);
		}
	}
	
	public void setScale(float x, float y, float z) {
		setScale(new float[]{x, y, z});
	}
	
	public Matrix3D getTransform() {
		return property.getTransform();
	}
	
	public Matrix3D getTransform(Matrix3D dest) {
		return property.getTransform(dest);
	}
	
	/**
	 * A null transform means identity; a change is animated from the current transform to the new
	 * one before the model is updated.
	 */
	public void setTransform(Matrix3D transform) {
		if (transform != null) {
			if (!property.transform.equals(transform)) {
				createImplicitTransformAnimation(transform);
				
				property.transform.copyFrom(transform);
			}
		} else {
			if (!property.transform.isIdentity()) {
				createImplicitTransformAnimation(new Matrix3D());
				
				property.transform.setIdentity();
			}
		}
	}
	
	public Matrix3D getSublayerTransform() {
		return property.getSublayerTransform();
	}
	
	public Matrix3D getSublayerTransform(Matrix3D dest) {
		return property.getSublayerTransform(dest);
	}
	
	/**
	 * Same rules as setTransform, applied to the matrix that children receive around this layer's
	 * anchor point.
	 */
	public void setSublayerTransform(Matrix3D sublayerTransform) {
		if (sublayerTransform != null) {
			if (!property.sublayerTransform.equals(sublayerTransform)) {
				createImplicitSublayerTransformAnimation(sublayerTransform);
				
				property.sublayerTransform.copyFrom(sublayerTransform);
			}
		} else {
			if (!property.sublayerTransform.isIdentity()) {
				createImplicitSublayerTransformAnimation(new Matrix3D());
				
				property.sublayerTransform.setIdentity();
			}
		}
	}
	
	/**
	 * Follows superlayer links up to the first layer that has none.
	 */
	public AnimationLayer getRootlayer() {
		if (superlayer == null) {
			return this;
		} else {
			return superlayer.getRootlayer();
		}
	}
	
	/**
	 * Returns children in attach order from the linked list, not in the depth-sorted order of the
	 * array.
	 */
	public List<AnimationLayer> getSublayers() {
		List<AnimationLayer> sublayerList = new ArrayList<AnimationLayer>(sublayers.size());
		
		Link<AnimationLayer> link = sublayerChain;
		while ((link = link.next) != sublayerChain) {
			sublayerList.add(link.data);
		}
		
		return sublayerList;
	}
	
	/**
	 * Replaces all children: each old child is detached first, which clears its superlayer and
	 * cancels its animations, and then the new ones are chained behind the sentinel in collection
	 * order.
	 */
	public void setSublayers(Collection<AnimationLayer> sublayerList) {
		Link<AnimationLayer> link = sublayerChain;
		while ((link = link.next) != sublayerChain) {
			link.data.dispatchOnRemovedFromSuperlayer();
		}
		
		sublayers.clear();
		
		link = sublayerChain;
		if (sublayerList != null) {
			sublayers.ensureCapacity(sublayerList.size());
			
			for (AnimationLayer sublayer : sublayerList) {
				// Detaches the layer from any previous parent; old children of this layer already
				// have a null superlayer, so for them this does nothing.
				sublayer.removeFromSuperlayer();
				
				Link<AnimationLayer> nextLink = new Link<AnimationLayer>(sublayer, link, null);
				link.next = nextLink;
				link = nextLink;
				
				sublayers.add(link);
				
				sublayer.dispatchOnAddedToSuperlayer(this);
			}
		}
		
		// Closes the circle; with a null or empty collection, link is still the sentinel, which
		// then points to itself again.
		link.next = sublayerChain;
		sublayerChain.previous = link;
	}
	
	/**
	 * Appends to the end of both the array and the list after detaching the layer from its current
	 * parent, so adding an existing child moves it to the end.
	 */
	public void addSublayer(AnimationLayer sublayer) {
		sublayer.removeFromSuperlayer();
		
		Link<AnimationLayer> link = new Link<AnimationLayer>(sublayer, sublayerChain.previous, sublayerChain);
		sublayers.add(link);
		
		sublayerChain.previous.next = link;
		sublayerChain.previous = link;
		
		sublayer.dispatchOnAddedToSuperlayer(this);
	}
	
	/**
	 * The array position follows index, while the linked-list entry is placed at the tail.
	 */
	public void insertSublayer(AnimationLayer sublayer, int index) {
		sublayer.removeFromSuperlayer();
		
		Link<AnimationLayer> link = new Link<AnimationLayer>(sublayer, sublayerChain.previous, sublayerChain);
		sublayers.add(index, link);
		
		sublayerChain.previous.next = link;
		sublayerChain.previous = link;
		
		sublayer.dispatchOnAddedToSuperlayer(this);
	}
	
	/**
	 * Searches the array by identity; on a match the entry is unlinked from both structures and
	 * the child is detached, which cancels all its animations. Returns false when the layer is not
	 * a child.
	 */
	public boolean removeSublayer(AnimationLayer sublayer) {
		int size = sublayers.size();
		Link<AnimationLayer>[] links = sublayers.rawArray();
		
		for (int i = 0; i < size; i++) {
			Link<AnimationLayer> link = links[i];
			
			if (link.data == sublayer) {
				sublayers.remove(i);
				
				link.previous.next = link.next;
				link.next.previous = link.previous;
				
				sublayer.dispatchOnRemovedFromSuperlayer();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * If the parent did not find this layer among its children, superlayer is still set after the
	 * call and the layer detaches itself here; otherwise removeSublayer has already cleared it.
	 */
	public void removeFromSuperlayer() {
		if (superlayer != null) {
			superlayer.removeSublayer(this);
			if (superlayer != null) {
				dispatchOnRemovedFromSuperlayer();
			}
		}
	}
	
	public AnimationLayer getSuperlayer() {
		return superlayer;
	}
	
	public Animation getAnimation(String key) {
		return getAnimation(animations, key);
	}
	
	/**
	 * Returns a fixed-size snapshot of the current key and animation pairs; later changes to the
	 * layer do not show in it.
	 */
	public List<Pair<String, Animation>> getAnimations() {
		return Arrays.asList(Arrays.copyOf(animations.rawArray(), animations.size()));
	}
	
	/**
	 * A start time of 0 means not yet set, so it is stamped with the current animation clock. Any
	 * animation already under the same key is replaced and reported canceled.
	 */
	public void addAnimation(Animation animation, String key) {
		long currentTimeMillis = AnimationUtils.currentAnimationTimeMillis();
		
		if (animation.getStartTime() == 0L) {
			animation.setStartTime(currentTimeMillis);
		}
		
		addAnimation(animations, key, animation);
	}
	
	/**
	 * Cancels the animation stored under key and reports whether one was present.
	 */
	public boolean removeAnimation(String key) {
		Animation animation = removeAnimation(animations, key);
		if (animation != null) {
			notifyAnimationCanceled(animation);
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Every animation, including groups together with their children, is reported canceled before
	 * the list is emptied.
	 */
	public void removeAllAnimations() {
		int size = animations.size();
		Pair<String, Animation>[] objects = animations.rawArray();
		
		for (int i = 0; i < size; i++) {
			Pair<String, Animation> object = objects[i];
			
			notifyAnimationCanceled(object.second);
		}
		
		animations.clear();
	}
	
	/**
	 * Maps points given in layer's coordinate space into this layer's space, in place. The points
	 * go up to root space with layer's matrix, then back down with the inverse of this layer's
	 * matrix, and both matrices use model values only. Example: with this as a default root and
	 * layer a child at position (200,100) with bounds (0,0,100,50) and the default anchor, the
	 * point (50,25) becomes (200,100).
	 */
	public float[] convertPointsFrom(float[] pts, AnimationLayer layer) {
		Matrix A = new Matrix();
		layer.calcMatrix(A);
		A.mapPoints(pts);
		
		A.reset();
		calcMatrix(A);
		
		Matrix B = new Matrix();
		// If A cannot be inverted, B keeps the identity it was created with, so the second mapping
		// leaves the points unchanged.
		A.invert(B);
		B.mapPoints(pts);
		
		return pts;
	}
	
	/**
	 * Reverse of convertPointsFrom: maps points from this layer's space into layer's space, in
	 * place.
	 */
	public float[] convertPointsTo(float[] pts, AnimationLayer layer) {
		Matrix A = new Matrix();
		calcMatrix(A);
		A.mapPoints(pts);
		
		A.reset();
		layer.calcMatrix(A);
		
		Matrix B = new Matrix();
		A.invert(B);
		B.mapPoints(pts);
		
		return pts;
	}
	
	/**
	 * Treats this layer as the top of the tree by giving it an identity parent matrix. Computes
	 * presentation values and matrices for the whole subtree, and returns true while any layer in
	 * it still has a running animation, which tells the caller whether another frame is needed.
	 */
	public boolean applyAnimation() {
		long currentTimeMillis = AnimationUtils.currentAnimationTimeMillis();
		
		AnimationTransaction.flush();
		
		// A single time value is shared by the whole pass, so every layer is evaluated at the same
		// instant.
		dispatchApplyAnimation(staticIdentityMatrix, currentTimeMillis);
		
		return dispatchIsAnimationRunning(currentTimeMillis);
	}
	
	/**
	 * Draws this layer and its subtree with the origin of this layer's bounds moved to the canvas
	 * origin. This layer's own animated matrix and alpha are not applied here; only its children's
	 * are, through dispatchRender.
	 */
	public void renderInCanvas(Canvas canvas) {
		int saveCount = canvas.save();
		try {
			canvas.translate(-animationProperty.bounds[0], -animationProperty.bounds[1]);
			
			render(canvas);
			
			// Children are drawn in array order, which the last applyAnimation sorted by ascending
			// depth, so lower depth values are drawn first and end up underneath.
			int sublayerSize = sublayers.size();
			Link<AnimationLayer>[] sublayerItems = sublayers.rawArray();
			for (int i = 0; i < sublayerSize; i++) {
				Link<AnimationLayer> sublayerItem = sublayerItems[i];
				sublayerItem.data.dispatchRender(canvas);
			}
		} finally {
			canvas.restoreToCount(saveCount);
		}
	}
	
	public boolean isAnimationRunning() {
		long currentTimeMillis = AnimationUtils.currentAnimationTimeMillis();
		
		return dispatchIsAnimationRunning(currentTimeMillis);
	}
	
	/**
	 * Per-layer check used by dispatchIsAnimationRunning; a subclass can override it to report
	 * activity of its own.
	 */
	protected boolean isAnimationRunning(long currentTimeMillis) {
		return isAnimationRunning(animations, currentTimeMillis);
	}
	
	/**
	 * The order matters: finished animations are pruned first, then this layer's presentation
	 * values and matrices are computed, and only then are the children visited, because they read
	 * animationSublayerTransformMatrix as their parent matrix.
	 */
	private void dispatchApplyAnimation(Matrix3D parentMatrix, long currentTimeMillis) {
		clearOldAnimations(currentTimeMillis);
		
		applyAnimation(parentMatrix, currentTimeMillis);
		
		Link<AnimationLayer> link = sublayerChain;
		while ((link = link.next) != sublayerChain) {
			link.data.dispatchApplyAnimation(animationSublayerTransformMatrix, currentTimeMillis);
		}
		
		int size = sublayers.size();
		
		Link<AnimationLayer>[] array = sublayers.rawArray();
		
		// The sort runs after the children are computed, so it uses their fresh depth. Arrays.sort
		// on objects is stable, so siblings at equal depth keep their previous relative order. The
		// linked list stays in attach order.
		Arrays.sort(array, 0, size, staticZOrderComparator);
	}
	
	/**
	 * Nested canvas saves make each child's matrix compose with its ancestors', so a layer's
	 * screen transform is the product of the matrices along the path from the top.
	 */
	private void dispatchRender(Canvas canvas) {
		int saveCount = canvas.save();
		try {
			canvas.concat(animationMatrix);
			
			// Alpha below 1 is applied by drawing into an offscreen layer clipped to the bounds;
			// with alpha at 1 or more, or with empty bounds, content is drawn straight to the
			// canvas at full opacity. Example: alpha 0.5 gives (int)127.5, which is 127.
			if (animationProperty.alpha[0] < 1F &&
				animationProperty.bounds[2] > 0F && 
				animationProperty.bounds[3] > 0F) {
				canvas.saveLayerAlpha(animationProperty.bounds[0], animationProperty.bounds[1], 
					animationProperty.bounds[0] + animationProperty.bounds[2], 
					animationProperty.bounds[1] + animationProperty.bounds[3], 
					(int)(255F*animationProperty.alpha[0]));
			}
			
			render(canvas);
			
			int sublayerSize = sublayers.size();
			Link<AnimationLayer>[] sublayerItems = sublayers.rawArray();
			for (int i = 0; i < sublayerSize; i++) {
				Link<AnimationLayer> sublayerItem = sublayerItems[i];
				sublayerItem.data.dispatchRender(canvas);
			}
		} finally {
			// Restoring to the saved count also pops the alpha layer, if one was pushed.
			canvas.restoreToCount(saveCount);
		}
	}
	
	/**
	 * Stops at the first running layer found, checking this one first and then the children in
	 * attach order, depth first.
	 */
	private boolean dispatchIsAnimationRunning(long currentTimeMillis) {
		if (isAnimationRunning(currentTimeMillis)) {
			return true;
		}
		
		Link<AnimationLayer> link = sublayerChain;
		while ((link = link.next) != sublayerChain) {
			if (link.data.dispatchIsAnimationRunning(currentTimeMillis)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * superlayer is set before the fade-in is created and before the hook runs, so both see the
	 * new parent.
	 */
	private void dispatchOnAddedToSuperlayer(AnimationLayer layer) {
		this.superlayer = layer;
		
		createImplicitAlphaAnimation();
		
		onAddedToSuperlayer(layer);
	}
	
	/**
	 * The hook runs while superlayer still points to the old parent; afterwards every animation of
	 * this layer is canceled.
	 */
	private void dispatchOnRemovedFromSuperlayer() {
		onRemovedFromSuperlayer();
		
		this.superlayer = null;
		
		removeAllAnimations();
	}
	
	protected void onAddedToSuperlayer(AnimationLayer layer) {
		// Override ...
	}
	
	protected void onRemovedFromSuperlayer() {
		// Override ...
	}
	
	/**
	 * Receives the canvas already transformed into this layer's bounds coordinates, and is called
	 * before any child is drawn.
	 */
	protected void render(Canvas canvas) {
		// Override ...
	}
	
	private void clearOldAnimations(long currentTimeMillis) {
		clearOldAnimation(animations, currentTimeMillis);
	}
	
	/**
	 * Fade-in used when a layer gains a parent: animates alpha from 0 to the model alpha, but only
	 * if that alpha is above 0 and the current transaction has animation enabled.
	 */
	private void createImplicitAlphaAnimation() {
		if (property.alpha[0] > 0F) {
			AnimationTransaction transaction = AnimationTransaction.currentTransaction();
			if (transaction.isAnimationEnabled()) {
				BasicAnimation animation = new BasicAnimation(
					PropertyAnimation.Target.ALPHA, 
					FloatArrayCalculator.factory, 
					transaction.getAnimationStartTime(), 
					transaction.getAnimationDuration(), 
					new float[]{0F}, 
					new float[]{property.alpha[0]}, 
					transaction.getAnimationInterpolator());
				addAnimation(animations, ImplicitAlphaAnimationKey, animation);
			}
		}
	}
	
	/**
	 * Starts from the value currently on screen rather than the old model value: calcAnimation
	 * overwrites fromValue with whatever a running alpha animation gives at the transaction start
	 * time. Example: if a linear fade from 1 to 0 is halfway when setAlpha(1) is called, the model
	 * already reads 0, but the new animation starts from 0.5.
	 */
	private void createImplicitAlphaAnimation(float alpha) {
		AnimationTransaction transaction = AnimationTransaction.currentTransaction();
		if (transaction.isAnimationEnabled()) {
			float[] fromValue = new float[]{property.alpha[0]};
			calcAnimation(animations, PropertyAnimation.Target.ALPHA, fromValue, transaction.getAnimationStartTime());
			
			BasicAnimation animation = new BasicAnimation(
				PropertyAnimation.Target.ALPHA, 
				FloatArrayCalculator.factory, 
				transaction.getAnimationStartTime(), 
				transaction.getAnimationDuration(), 
				new float[]{fromValue[0]}, 
				new float[]{alpha}, 
				transaction.getAnimationInterpolator());
			addAnimation(animations, ImplicitAlphaAnimationKey, animation);
		}
	}
	
	/**
	 * Same pattern as the alpha case: the start value begins as the old model bounds and is
	 * replaced by any value in flight before the new animation is stored under its key.
	 */
	private void createImplicitBoundsAnimation(float[] bounds) {
		AnimationTransaction transaction = AnimationTransaction.currentTransaction();
		if (transaction.isAnimationEnabled()) {
			float[] fromValue = new float[]{
				property.bounds[0], 
				property.bounds[1], 
				property.bounds[2], 
				property.bounds[3]
			};
			calcAnimation(animations, PropertyAnimation.Target.BOUNDS, fromValue, transaction.getAnimationStartTime());
			
			BasicAnimation animation = new BasicAnimation(
				PropertyAnimation.Target.BOUNDS, 
				FloatArrayCalculator.factory, 
				transaction.getAnimationStartTime(), 
				transaction.getAnimationDuration(), 
				fromValue, 
				bounds, 
				transaction.getAnimationInterpolator());
			addAnimation(animations, ImplicitBoundsAnimationKey, animation);
		}
	}
	
	private void createImplicitAnchorPointAnimation(float[] anchorPoint) {
		AnimationTransaction transaction = AnimationTransaction.currentTransaction();
		if (transaction.isAnimationEnabled()) {
			float[] fromValue = new float[]{
				property.anchorPoint[0], 
				property.anchorPoint[1], 
				property.anchorPoint[2]
			};
			calcAnimation(animations, PropertyAnimation.Target.ANCHOR_POINT, fromValue, transaction.getAnimationStartTime());
			
			BasicAnimation animation = new BasicAnimation(
				PropertyAnimation.Target.ANCHOR_POINT, 
				FloatArrayCalculator.factory, 
				transaction.getAnimationStartTime(), 
				transaction.getAnimationDuration(), 
				fromValue, 
				anchorPoint, 
				transaction.getAnimationInterpolator());
			addAnimation(animations, ImplicitAnchorPointAnimationKey, animation);
		}
	}
	
	private void createImplicitPositionAnimation(float[] position) {
		AnimationTransaction transaction = AnimationTransaction.currentTransaction();
		if (transaction.isAnimationEnabled()) {
			float[] fromValue = new float[]{
				property.position[0], 
				property.position[1], 
				property.position[2]
			};
			calcAnimation(animations, PropertyAnimation.Target.POSITION, fromValue, transaction.getAnimationStartTime());
			
			BasicAnimation animation = new BasicAnimation(
				PropertyAnimation.Target.POSITION, 
				FloatArrayCalculator.factory, 
				transaction.getAnimationStartTime(), 
				transaction.getAnimationDuration(), 
				fromValue, 
				position, 
				transaction.getAnimationInterpolator());
			addAnimation(animations, ImplicitPositionAnimationKey, animation);
		}
	}
	
	private void createImplicitScaleAnimation(float[] scale) {
		AnimationTransaction transaction = AnimationTransaction.currentTransaction();
		if (transaction.isAnimationEnabled()) {
			float[] fromValue = new float[]{
				property.scale[0], 
				property.scale[1], 
				property.scale[2]
			};
			calcAnimation(animations, PropertyAnimation.Target.SCALE, fromValue, transaction.getAnimationStartTime());
			
			BasicAnimation animation = new BasicAnimation(
				PropertyAnimation.Target.SCALE, 
				FloatArrayCalculator.factory, 
				transaction.getAnimationStartTime(), 
				transaction.getAnimationDuration(), 
				fromValue, 
				scale, 
				transaction.getAnimationInterpolator());
			addAnimation(animations, ImplicitScaleAnimationKey, animation);
		}
	}
	
	/**
	 * Matrix properties use TransformCalculator for interpolation instead of the float array
	 * calculator; otherwise the pattern matches the array properties.
	 */
	private void createImplicitTransformAnimation(Matrix3D transform) {
		AnimationTransaction transaction = AnimationTransaction.currentTransaction();
		if (transaction.isAnimationEnabled()) {
			Matrix3D fromValue = new Matrix3D(property.transform);
			calcAnimation(animations, PropertyAnimation.Target.TRANSFORM, fromValue, transaction.getAnimationStartTime());
			
			BasicAnimation animation = new BasicAnimation(
				PropertyAnimation.Target.TRANSFORM, 
				TransformCalculator.factory, 
				transaction.getAnimationStartTime(), 
				transaction.getAnimationDuration(), 
				fromValue, 
				transform, 
				transaction.getAnimationInterpolator());
			addAnimation(animations, ImplicitTransformAnimationKey, animation);
		}
	}
	
	private void createImplicitSublayerTransformAnimation(Matrix3D sublayerTransform) {
		AnimationTransaction transaction = AnimationTransaction.currentTransaction();
		if (transaction.isAnimationEnabled()) {
			Matrix3D fromValue = new Matrix3D(property.sublayerTransform);
			calcAnimation(animations, PropertyAnimation.Target.SUBLAYER_TRANSFORM, fromValue, transaction.getAnimationStartTime());
			
			BasicAnimation animation = new BasicAnimation(
				PropertyAnimation.Target.SUBLAYER_TRANSFORM, 
				TransformCalculator.factory, 
				transaction.getAnimationStartTime(), 
				transaction.getAnimationDuration(), 
				fromValue, 
				sublayerTransform, 
				transaction.getAnimationInterpolator());
			addAnimation(animations, ImplicitSublayerTransformAnimationKey, animation);
		}
	}
	
	/**
	 * Builds the 2D matrix from this layer's coordinates to the top layer's coordinates, using
	 * model values only. Locally, A is position * transform * scale * translate(-anchor), where
	 * the anchor in pixels is the bounds origin plus size times anchorPoint. dest is
	 * post-concatenated, so callers pass an identity or freshly reset matrix.
	 */
	private void calcMatrix(Matrix dest) {
		Property property = this.property;
		
		Matrix3D A = new Matrix3D();
		A.copyFrom(property.transform);
		A.preScale(property.scale[0], property.scale[1], property.scale[2]);
		A.preTranslate(
			-property.bounds[0]-property.bounds[2]*property.anchorPoint[0], 
			-property.bounds[1]-property.bounds[3]*property.anchorPoint[1], 
			-property.anchorPoint[2]);
		A.postTranslate(property.position[0], property.position[1], property.position[2]);
		
		Matrix M = new Matrix();
		float[] mf = new float[]{1F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 1F};
		
		AnimationLayer current = this;
		AnimationLayer superlayer = this.getSuperlayer();
		// For each ancestor, the pending matrix is wrapped in that ancestor's sublayer transform
		// around its anchor, flattened to 2D and appended to dest; A then starts over with the
		// ancestor's own local matrix. Because each level is flattened, depth from one level does
		// not carry into the next.
		while (superlayer != null) {
			Property superproperty = superlayer.property;
			float x = superproperty.bounds[0]+superproperty.bounds[2]*superproperty.anchorPoint[0];
			float y = superproperty.bounds[1]+superproperty.bounds[3]*superproperty.anchorPoint[1];
			float z = superproperty.anchorPoint[2];
			A.postTranslate(-x, -y, -z);
			A.postConcat(superproperty.sublayerTransform);
			A.postTranslate(x, y, z);
			
			applyTransform(mf, A);
			M.setValues(mf);
			dest.postConcat(M);
			
			A.copyFrom(superproperty.transform);
			A.preScale(superproperty.scale[0], superproperty.scale[1], superproperty.scale[2]);
			A.preTranslate(-x, -y, -z);
			A.postTranslate(superlayer.property.position[0], superlayer.property.position[1], superlayer.property.position[2]);
			
			current = superlayer;
			superlayer = current.getSuperlayer();
		}
		
		// The last pending matrix belongs to the topmost layer and is appended after the loop.
		applyTransform(mf, A);
		M.setValues(mf);
		dest.postConcat(M);
	}
	
	/**
	 * Presentation values restart from the model on every frame, so once an animation ends, the
	 * model value shows again.
	 */
	private void applyAnimation(Matrix3D parentMatrix, long currentTimeMillis) {
		animationProperty.alpha[0] = property.alpha[0]; 
		System.arraycopy(property.bounds, 0, animationProperty.bounds, 0, 4);
		System.arraycopy(property.anchorPoint, 0, animationProperty.anchorPoint, 0, 3);
		System.arraycopy(property.position, 0, animationProperty.position, 0, 3);
		System.arraycopy(property.scale, 0, animationProperty.scale, 0, 3);
		animationProperty.transform.copyFrom(property.transform);
		animationProperty.sublayerTransform.copyFrom(property.sublayerTransform);
		
		calcAnimation(animations, 
			animationProperty.alpha, 
			animationProperty.bounds, 
			animationProperty.anchorPoint, 
			animationProperty.position, 
			animationProperty.scale, 
			animationProperty.transform, 
			animationProperty.sublayerTransform, 
			currentTimeMillis);
		
		// Anchor point in pixels, shared by the local matrix and the sublayer transform.
		float x = animationProperty.bounds[0]+animationProperty.bounds[2]*animationProperty.anchorPoint[0];
		float y = animationProperty.bounds[1]+animationProperty.bounds[3]*animationProperty.anchorPoint[1];
		float z = animationProperty.anchorPoint[2];
		Matrix3D sublayerTransformMatrix = animationSublayerTransformMatrix;
		
		sublayerTransformMatrix.copyFrom(animationProperty.transform);
		sublayerTransformMatrix.preScale(animationProperty.scale[0], animationProperty.scale[1], animationProperty.scale[2]);
		sublayerTransformMatrix.preTranslate(-x, -y, -z);
		sublayerTransformMatrix.postTranslate(animationProperty.position[0], animationProperty.position[1], animationProperty.position[2]);
		
		// parentMatrix is the parent's sublayer transform, or identity at the top. The ancestors'
		// own matrices are not included here, because rendering composes them through nested
		// canvas saves.
		animationTransformMatrix.setConcat(parentMatrix, sublayerTransformMatrix);
		
		// The scratch matrix is now overwritten with the sublayer transform around the anchor,
		// which is the value the children read next.
		sublayerTransformMatrix = animationSublayerTransformMatrix;
		sublayerTransformMatrix.copyFrom(animationProperty.sublayerTransform);
		sublayerTransformMatrix.preTranslate(-x, -y, -z);
		sublayerTransformMatrix.postTranslate(x, y, z);
		
		applyTransform(animationMatrixValue, animationTransformMatrix);
		
		animationMatrix.setValues(animationMatrixValue);
		
		// The translation column divided by w gives this layer's position in its parent's space;
		// its z component drives the sorting of siblings.
		float[] Mv = animationTransformMatrix.getValues();
		float w = Mv[15];
		animationPositionInSuperlayer[0] = Mv[12]/w;
		animationPositionInSuperlayer[1] = Mv[13]/w;
		animationPositionInSuperlayer[2] = Mv[14]/w;
	}
	
	/**
	 * Keeps the x, y and w rows and columns of the 4x4 values and drops z, writing them in
	 * android.graphics.Matrix order: scale x, skew x, translate x, skew y, scale y, translate y,
	 * then the three perspective entries.
	 */
	private static void applyTransform(float[] dest, Matrix3D src) {
		float[] ms = src.getValues();
		dest[0] = ms[0];
		dest[1] = ms[4];
		dest[2] = ms[12];
		dest[3] = ms[1];
		dest[4] = ms[5];
		dest[5] = ms[13];
		dest[6] = ms[3];
		dest[7] = ms[7];
		dest[8] = ms[15];
	}
	
	/**
	 * Lets every running animation in the list aimed at target write into value at the given time;
	 * later entries in the list write after earlier ones.
	 */
	private static void calcAnimation(
			ArrayUtil.ObjectArray<Pair<String, Animation>> animations, 
			PropertyAnimation.Target target, 
			Object value, 
			long currentTimeMillis) {
		int size = animations.size();
		Pair<String, Animation>[] objects = animations.rawArray();
		
		for (int i = 0; i < size; i++) {
			Pair<String, Animation> object = objects[i];
			
			calcAnimation(object.second, target, value, currentTimeMillis);
		}
	}
	
	private static void calcAnimation(Animation animation, PropertyAnimation.Target target, 
			Object value, long currentTimeMillis) {
		// Besides computing values, each pass advances state: a running animation moves from Idle
		// to Running, and one past its end moves to Finished.
		if (animation.isRunning(currentTimeMillis)) {
			notifyAnimationRunning(animation);
			
			if (animation instanceof PropertyAnimation) {
				PropertyAnimation propertyAnimation = (PropertyAnimation)animation;
				if (propertyAnimation.getTarget() == target) {
					propertyAnimation.getValue(currentTimeMillis, value);
				}
			} else if (animation instanceof AnimationGroup) {
				AnimationGroup animationGroup = (AnimationGroup)animation;
				// Children of a group run on the group's own clock: with the group started at 1000
				// and the time at 1500, each child is queried at 500.
				currentTimeMillis -= animationGroup.getStartTime();
				for (Animation subanimation : animationGroup.getAnimations()) {
					calcAnimation(subanimation, target, value, currentTimeMillis);
				}
			}
		} else if (animation.isOver(currentTimeMillis)){
			notifyAnimationFinished(animation);
		}
	}
	
	private static void calcAnimation(
			ArrayUtil.ObjectArray<Pair<String, Animation>> animations, 
			float[] alpha, 
			float[] bounds, 
			float[] anchorPoint, 
			float[] position, 
			float[] scale, 
			Matrix3D transform, 
			Matrix3D sublayerTransform, 
			long currentTimeMillis) {
		int size = animations.size();
		Pair<String, Animation>[] objects = animations.rawArray();
		
		for (int i = 0; i < size; i++) {
			Pair<String, Animation> object = objects[i];
			
			calcAnimation(object.second, alpha, bounds, anchorPoint, position, scale, transform, sublayerTransform, currentTimeMillis);
		}
	}
	
	/**
	 * Same walk as the single-target version, but it fills every property in one pass; a null
	 * destination skips the animations aimed at it.
	 */
	private static void calcAnimation(
			Animation animation, 
			float[] alpha, 
			float[] bounds, 
			float[] anchorPoint, 
			float[] position, 
			float[] scale, 
			Matrix3D transform, 
			Matrix3D sublayerTransform, 
			long currentTimeMillis) {
		if (animation.isRunning(currentTimeMillis)) {
			notifyAnimationRunning(animation);
			
			if (animation instanceof PropertyAnimation) {
				PropertyAnimation propertyAnimation = (PropertyAnimation)animation;
				
				switch (propertyAnimation.getTarget()) {
				case ALPHA:
					if (alpha != null) {
						propertyAnimation.getValue(currentTimeMillis, alpha);
					}
					break;
				case BOUNDS:
					if (bounds != null) {
						propertyAnimation.getValue(currentTimeMillis, bounds);
					}
					break;
				case ANCHOR_POINT:
					if (anchorPoint != null) {
						propertyAnimation.getValue(currentTimeMillis, anchorPoint);
					}
					break;
				case POSITION:
					if (position != null) {
						propertyAnimation.getValue(currentTimeMillis, position);
					}
					break;
				case SCALE:
					if (scale != null) {
						propertyAnimation.getValue(currentTimeMillis, scale);
					}
					break;
				case TRANSFORM:
					if (transform != null) {
						propertyAnimation.getValue(currentTimeMillis, transform);
					}
					break;
				case SUBLAYER_TRANSFORM:
					if (sublayerTransform != null) {
						propertyAnimation.getValue(currentTimeMillis, sublayerTransform);
					}
					break;
				}
			} else if (animation instanceof AnimationGroup) {
				AnimationGroup animationGroup = (AnimationGroup)animation;
				currentTimeMillis -= animationGroup.getStartTime();
				for (Animation subanimation : animationGroup.getAnimations()) {
					calcAnimation(subanimation, alpha, bounds, anchorPoint, position, scale, transform, sublayerTransform, currentTimeMillis);
				}
			}
		} else if (animation.isOver(currentTimeMillis)){
			notifyAnimationFinished(animation);
		}
	}
	
	/**
	 * Removes animations that are past their end and reports them finished; i only advances when
	 * nothing was removed, so the loop checks the same index again after a removal.
	 */
	private static void clearOldAnimation(ArrayUtil.ObjectArray<Pair<String, Animation>> animations, long currentTimeMillis) {
		int size = animations.size();
		Pair<String, Animation>[] objects = animations.rawArray();
		
		for (int i = 0; i < size; ) {
			Pair<String, Animation> object = objects[i];
			
			Animation animation = object.second;
			if (animation.isOver(currentTimeMillis)) {
				animations.remove(i);
				size--;
				notifyAnimationFinished(animation);
			} else {
				i++;
			}
		}
	}
	
	/**
	 * Fires only on the first change from Idle to Running, even though it is called on every frame
	 * the animation runs.
	 */
	private static void notifyAnimationRunning(Animation animation) {
		if (animation instanceof AnimationController) {
			if (animation.getState() == AnimationState.Idle) {
				AnimationController animationController = (AnimationController)animation;
				animationController.notifyAnimationStateChanged(AnimationState.Running);
			}
		}
	}
	
	/**
	 * Finished and Canceled are terminal, so a second finish, or a finish after a cancel, sends
	 * nothing. Group children are visited whether or not the group itself is a controller.
	 */
	private static void notifyAnimationFinished(Animation animation) {
		if (animation instanceof AnimationController) {
			switch (animation.getState()) {
			case Idle:
			case Running:
				{
					AnimationController animationController = (AnimationController)animation;
					animationController.notifyAnimationStateChanged(AnimationState.Finished);
				}
				break;
			case Finished:
			case Canceled:
				break;
			}
		}
		
		if (animation instanceof AnimationGroup) {
			AnimationGroup animationGroup = (AnimationGroup)animation;
			for (Animation subanimation : animationGroup.getAnimations()) {
				notifyAnimationFinished(subanimation);
			}
		}
	}
	
	/**
	 * Same rules as notifyAnimationFinished, ending in Canceled instead.
	 */
	private static void notifyAnimationCanceled(Animation animation) {
		if (animation instanceof AnimationController) {
			switch (animation.getState()) {
			case Idle:
			case Running:
				{
					AnimationController animationController = (AnimationController)animation;
					animationController.notifyAnimationStateChanged(AnimationState.Canceled);
				}
				break;
			case Finished:
			case Canceled:
				break;
			}
		}
		
		if (animation instanceof AnimationGroup) {
			AnimationGroup animationGroup = (AnimationGroup)animation;
			for (Animation subanimation : animationGroup.getAnimations()) {
				notifyAnimationCanceled(subanimation);
			}
		}
	}
	
	/**
	 * Linear search by key; returns the first match, or null when there is none.
	 */
	private static Animation getAnimation(ArrayUtil.ObjectArray<Pair<String, Animation>> array, String key) {
		int size = array.size();
		Pair<String, Animation>[] items = array.rawArray();
		
		for (int i = 0; i < size; i++) {
			Pair<String, Animation> item = items[i];
			
			if (key.equals(item.first)) {
				return item.second;
			}
		}
		
		return null;
	}
	
	/**
	 * An existing key is replaced in place, keeping its position, and the old animation is
	 * reported canceled; a new key is appended at the end.
	 */
	private static void addAnimation(
		ArrayUtil.ObjectArray<Pair<String, Animation>> array, 
		String key, 
		Animation value) {
		int size = array.size();
		Pair<String, Animation>[] items = array.rawArray();
		
		for (int i = 0; i < size; i++) {
			Pair<String, Animation> item = items[i];
			
			if (key.equals(item.first)) {
				items[i] = new Pair<String, Animation>(key, value);
				notifyAnimationCanceled(item.second);
				return;
			}
		}
		
		array.add(new Pair<String, Animation>(key, value));
	}
	
	/**
	 * Removes the entry without notifying it; removeAnimation(String) sends the cancel.
	 */
	private static Animation removeAnimation(ArrayUtil.ObjectArray<Pair<String, Animation>> array, String key) {
		int size = array.size();
		Pair<String, Animation>[] items = array.rawArray();
		
		for (int i = 0; i < size; i++) {
			Pair<String, Animation> item = items[i];
			
			if (key.equals(item.first)) {
				array.remove(i);
				return item.second;
			}
		}
		
		return null;
	}
	
	/**
	 * Looks only at top-level entries, not at the children of groups.
	 */
	private static boolean isAnimationRunning(
		ArrayUtil.ObjectArray<Pair<String, Animation>> array, 
		long currentTimeMillis) {
		int size = array.size();
		Pair<String, Animation>[] items = array.rawArray();
		
		for (int i = 0; i < size; i++) {
			Pair<String, Animation> item = items[i];
			
			if (item.second.isRunning(currentTimeMillis)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the live presentation object rather than a snapshot, so its values change on the
	 * next applyAnimation.
	 */
	public AnimationProperty getAnimationProperty() {
		return animationProperty;
	}
	
	/**
	 * Lifecycle driven by the notify methods: Idle, then Running, then Finished or Canceled.
	 */
	public enum AnimationState {
		Idle, 
		Running, 
		Finished, 
		Canceled;
	}
	
	public interface Animation {
		AnimationListener getListener();
		
		AnimationState getState();
		
		long getStartTime();
		
		boolean isOver(long timeMillis);
		
		boolean isRunning(long timeMillis);
		
		void setListener(AnimationListener listener);
		
		void setStartTime(long startTimeMillis);
	}
	
	/**
	 * Animations that implement this receive state changes from the layer; other animations are
	 * evaluated without notifications.
	 */
	public interface AnimationController {
		void notifyAnimationStateChanged(AnimationState state);
	}
	
	public interface AnimationListener {
		void onAnimationDidStart(Animation animation);
		
		void onAnimationDidStop(Animation animation, boolean finished);
	}
	
	public interface AnimationProperty {
		float getAlpha();
		
		float[] getBounds();
		
		float[] getBounds(float[] dest);
		
		float[] getAnchorPoint();
		
		float[] getAnchorPoint(float[] dest);
		
		float[] getPosition();
		
		float[] getPosition(float[] dest);
		
		float[] getScale();
		
		float[] getScale(float[] dest);
		
		Matrix3D getTransform();
		
		Matrix3D getTransform(Matrix3D dest);
		
		Matrix3D getSublayerTransform();
		
		Matrix3D getSublayerTransform(Matrix3D dest);
	}
	
	/**
	 * getValue writes the value at the given time into dest, whose type follows the target: float
	 * arrays for ALPHA through SCALE and Matrix3D for the two transforms.
	 */
	public interface PropertyAnimation extends Animation {
		Target getTarget();
		
		void getValue(long currentTimeMillis, Object dest);
		
		public enum Target {
			ALPHA, 
			BOUNDS, 
			ANCHOR_POINT, 
			POSITION, 
			SCALE, 
			TRANSFORM, 
			SUBLAYER_TRANSFORM
		}
	}
	
	/**
	 * The children are evaluated with times measured from the group's start time.
	 */
	public interface AnimationGroup extends Animation {
		Collection<Animation> getAnimations();
	}
	
	/**
	 * Default model: fully opaque, empty bounds at the origin, anchor at the center in x and y,
	 * and unit scale.
	 */
	private static class Property implements AnimationProperty {
		public final float[] alpha = new float[]{1F};
		public final float[] bounds = new float[]{0F, 0F, 0F, 0F};
		public final float[] anchorPoint = new float[]{0.5F, 0.5F, 0F};
		public final float[] position = new float[]{0F, 0F, 0F};
		public final float[] scale = new float[]{1F, 1F, 1F};
		public final Matrix3D transform = new Matrix3D();
		public final Matrix3D sublayerTransform = new Matrix3D();
		
		@Override
		public float getAlpha() {
			return alpha[0];
		}
		
		@Override
		public float[] getBounds() {
			// The no-argument getters return fresh arrays; the dest variants copy into a caller
			// array, which must be at least as long as the source.
			float[] dest = new float[4];
			dest[0] = bounds[0];
			dest[1] = bounds[1];
			dest[2] = bounds[2];
			dest[3] = bounds[3];
			return dest;
		}
		
		@Override
		public float[] getBounds(float[] dest) {
			System.arraycopy(bounds, 0, dest, 0, bounds.length);
			return dest;
		}
		
		@Override
		public float[] getAnchorPoint() {
			float[] dest = new float[3];
			dest[0] = anchorPoint[0];
			dest[1] = anchorPoint[1];
			dest[2] = anchorPoint[2];
			return dest;
		}
		
		@Override
		public float[] getAnchorPoint(float[] dest) {
			System.arraycopy(anchorPoint, 0, dest, 0, anchorPoint.length);
			return dest;
		}
		
		@Override
		public float[] getPosition() {
			float[] dest = new float[3];
			dest[0] = position[0];
			dest[1] = position[1];
			dest[2] = position[2];
			return dest;
		}
		
		@Override
		public float[] getPosition(float[] dest) {
			System.arraycopy(position, 0, dest, 0, position.length);
			return dest;
		}
		
		@Override
		public float[] getScale() {
			float[] dest = new float[3];
			dest[0] = scale[0];
			dest[1] = scale[1];
			dest[2] = scale[2];
			return dest;
		}
		
		@Override
		public float[] getScale(float[] dest) {
			System.arraycopy(scale, 0, dest, 0, scale.length);
			return dest;
		}
		
		@Override
		public Matrix3D getTransform() {
			return new Matrix3D(transform);
		}
		
		@Override
		public Matrix3D getTransform(Matrix3D dest) {
			dest.copyFrom(transform);
			return dest;
		}
		
		@Override
		public Matrix3D getSublayerTransform() {
			return new Matrix3D(sublayerTransform);
		}
		
		@Override
		public Matrix3D getSublayerTransform(Matrix3D dest) {
			dest.copyFrom(sublayerTransform);
			return dest;
		}
	}
	
	/**
	 * Node of a circular doubly linked list; the no-argument form makes the sentinel, which
	 * carries no data and points to itself when the list is empty.
	 */
	private static class Link<E> {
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
	 * Shared identity parent for the top of each applyAnimation pass; it is passed by reference,
	 * so it must stay unchanged.
	 */
	private static final Matrix3D staticIdentityMatrix = new Matrix3D();
	
	/**
	 * Orders by ascending depth, so siblings with a larger z are drawn later and appear on top.
	 */
	private static final Comparator<Link<AnimationLayer>> staticZOrderComparator = new Comparator<Link<AnimationLayer>> () {
		@Override
		public int compare(Link<AnimationLayer> link1, Link<AnimationLayer> link2) {
			return Float.compare(link1.data.animationPositionInSuperlayer[2], link2.data.animationPositionInSuperlayer[2]);
		}
	};
}
