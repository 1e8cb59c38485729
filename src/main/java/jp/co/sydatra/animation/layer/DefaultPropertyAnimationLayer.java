/*
 * A layer with seven animatable properties (alpha, bounds, anchor point, position, transform,
 * sublayer transform and hidden), each stored under a property-path string. Every setter runs
 * under the layer's monitor inside an implicit transaction. It reads the old value, adds an
 * implicit animation starting from that value under the property's implicit key when the
 * transaction has animation enabled, stores the new value, and commits in a finally block. The
 * frame is not stored: it is derived from bounds size, anchor point and position. Point conversion
 * walks both layers' superlayer chains up to a common ancestor and combines the resulting
 * matrices, holding the hierarchy read lock and both layers' monitors.
 */
package jp.co.sydatra.animation.layer;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationEvaluator;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.MutableTransform;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.math.Matrix4x4;

/**
 * LayerClass is the concrete subclass, so convertPoint parameters and the superlayer casts in
 * getTransform stay typed to the same layer family.
 */
public class DefaultPropertyAnimationLayer<LayerClass extends DefaultPropertyAnimationLayer<LayerClass>>
		extends PropertyAnimationLayer<LayerClass> {

	/**
	 * Read-only view of a layer's animated values for one context, returned by
	 * getAnimationProperty.
	 */
	public interface AnimationProperty extends PropertyAnimationLayer.AnimationProperty {

		float getAlpha();

		Point2 getAnchorPoint();

		Rect2 getBounds();

		Point3 getPosition();

		Transform getSublayerTransform();

		Transform getTransform();

		boolean isHidden();
	}

	/**
	 * Keys under which the model values are stored; the same strings are the property paths given
	 * to the implicit animations and the evaluator lookup.
	 */
	public interface AnimationPropertyPath extends AnimationLayer.AnimationPropertyPath {
		public static final String Alpha = "defaultPropertyAnimationLayer.alpha";
		public static final String Bounds = "defaultPropertyAnimationLayer.bounds";
		public static final String AnchorPoint = "defaultPropertyAnimationLayer.anchorPoint";
		public static final String Position = "defaultPropertyAnimationLayer.position";
		public static final String Transform = "defaultPropertyAnimationLayer.transform";
		public static final String SublayerTransform = "defaultPropertyAnimationLayer.sublayerTransform";
		public static final String Hidden = "defaultPropertyAnimationLayer.hidden";
	}

	/**
	 * Keys under which implicit animations are added with addAnimation, one per property;
	 * setHidden adds under both the Hidden and Alpha keys.
	 */
	public interface ImplicitAnimationKey {
		public static final String Alpha = "implicitAnimation.defaultPropertyAnimationLayer.alpha";
		public static final String Bounds = "implicitAnimation.defaultPropertyAnimationLayer.bounds";
		public static final String AnchorPoint = "implicitAnimation.defaultPropertyAnimationLayer.anchorPoint";
		public static final String Position = "implicitAnimation.defaultPropertyAnimationLayer.position";
		public static final String Transform = "implicitAnimation.defaultPropertyAnimationLayer.transform";
		public static final String SublayerTransform = "implicitAnimation.defaultPropertyAnimationLayer.sublayerTransform";
		public static final String Hidden = "implicitAnimation.defaultPropertyAnimationLayer.hidden";
	}

	/**
	 * Defaults: opaque, zero-size bounds at the origin, anchor at the centre of the bounds,
	 * position at the origin, identity transforms, visible. The getters cast and unbox these
	 * values, so each path must start with a value of the type its getter expects.
	 */
	public DefaultPropertyAnimationLayer() {
		super();

		initProperty(AnimationPropertyPath.Alpha, 1f);
		initProperty(AnimationPropertyPath.Bounds, new Rect2(0f, 0f, 0f, 0f));
		initProperty(AnimationPropertyPath.AnchorPoint, new Point2(0.5f, 0.5f));
		initProperty(AnimationPropertyPath.Position, new Point3(0f, 0f, 0f));
		initProperty(AnimationPropertyPath.Transform, Transform.staticIdentityTransform);
		initProperty(AnimationPropertyPath.SublayerTransform, Transform.staticIdentityTransform);
		initProperty(AnimationPropertyPath.Hidden, false);
	}

	/**
	 * The view keeps the context and asks the layer on each call, so each getter returns the
	 * animated value for that context at the time of the call, not a snapshot taken here.
	 */
	public AnimationProperty getAnimationProperty(final AnimationContext context) {
		return new AnimationProperty() {

			@Override
			@SuppressWarnings("unchecked")
			public <E> E getProperty(String propertyPath) {
				// Unchecked cast: the type the caller expects must match the value stored for the
				// path, or a ClassCastException appears where the result is used.
				return (E)DefaultPropertyAnimationLayer.this.getAnimationProperty(context, propertyPath);
			}

			@Override
			public float getAlpha() {
				// Unboxed to float, so the Alpha path must yield a Float.
				return getProperty(AnimationPropertyPath.Alpha);
			}

			@Override
			public Rect2 getBounds() {
				return getProperty(AnimationPropertyPath.Bounds);
			}

			@Override
			public Point2 getAnchorPoint() {
				return getProperty(AnimationPropertyPath.AnchorPoint);
			}

			@Override
			public Point3 getPosition() {
				return getProperty(AnimationPropertyPath.Position);
			}

			@Override
			public Transform getTransform() {
				return getProperty(AnimationPropertyPath.Transform);
			}

			@Override
			public Transform getSublayerTransform() {
				return getProperty(AnimationPropertyPath.SublayerTransform);
			}

			@Override
			public boolean isHidden() {
				return getProperty(AnimationPropertyPath.Hidden);
			}
		};
	}

	/**
	 * Reading under the monitor keeps a getter from observing a setter halfway through its
	 * transaction.
	 */
	public float getAlpha() {
		synchronized (this) {
			return (Float)internalGetProperty(AnimationPropertyPath.Alpha);
		}
	}

	public void setAlpha(float alpha) {
		synchronized (this) {
			// The old value is read before internalSetProperty, so the animation starts from what
			// was shown. When the transaction disables animation the helper returns null and the
			// value simply jumps. commit runs in finally so the transaction is closed even if a
			// step throws.
			Transaction transaction = beginImplicitTransaction();
			try {
				Object oldAlpha = internalGetProperty(AnimationPropertyPath.Alpha);
				{
					Animation animation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
							transaction.get(),
							AnimationPropertyPath.Alpha,
							oldAlpha);
					if (animation != null) {
						addAnimation(ImplicitAnimationKey.Alpha, animation);
					}
				}
				internalSetProperty(transaction.get(), AnimationPropertyPath.Alpha, Float.valueOf(alpha));
			} finally {
				transaction.commit();
			}
		}
	}

	/**
	 * Example: bounds size 100x50, anchor (0.5, 0.5), position (200, 100) gives frame (150, 75,
	 * 100, 50). The bounds origin plays no part, and only x and y of the position are used.
	 */
	public Rect2 getFrame() {
		synchronized (this) {
			Rect2 bounds = (Rect2)internalGetProperty(AnimationPropertyPath.Bounds);
			Point2 anchorPoint = (Point2)internalGetProperty(AnimationPropertyPath.AnchorPoint);
			Point3 position = (Point3)internalGetProperty(AnimationPropertyPath.Position);
			Size2 size = bounds.getSize();
			float width = size.getWidth();
			float height = size.getHeight();
			return new Rect2(
					position.getX() - anchorPoint.getX() * width,
					position.getY() - anchorPoint.getY() * height,
					width,
					height);
		}
	}

	/**
	 * The inverse of getFrame. Bounds take the frame's size and keep their old origin. Position is
	 * moved so the anchor lands at the same relative spot inside the frame, and its z is kept.
	 * Example: frame (10, 20, 100, 50) with anchor (0.5, 0.5) gives position (60, 45, z), and
	 * getFrame then returns (10, 20, 100, 50) again. The anchor point is read but never changed.
	 */
	public void setFrame(Rect2 frame) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				Rect2 oldBounds = (Rect2)internalGetProperty(AnimationPropertyPath.Bounds);
				Point2 anchorPoint = (Point2)internalGetProperty(AnimationPropertyPath.AnchorPoint);
				Point3 oldPosition = (Point3)internalGetProperty(AnimationPropertyPath.Position);
				{
					// Both animations are built from the old values before either property is
					// written, so each starts from the pre-change state.
					Animation animation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
							transaction.get(),
							AnimationPropertyPath.Bounds,
							oldBounds);
					if (animation != null) {
						addAnimation(ImplicitAnimationKey.Bounds, animation);
					}
				}
				{
					Animation animation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
							transaction.get(),
							AnimationPropertyPath.Position,
							oldPosition);
					if (animation != null) {
						addAnimation(ImplicitAnimationKey.Position, animation);
					}
				}
				// The bounds origin is the layer's own coordinate offset, not part of the frame,
				// so it is carried over unchanged.
				Point2 oldOrigin = oldBounds.getOrigin();
				Point2 origin = frame.getOrigin();
				Size2 size = frame.getSize();
				float width = size.getWidth();
				float height = size.getHeight();
				internalSetProperty(
						transaction.get(),
						AnimationPropertyPath.Bounds,
						new Rect2(oldOrigin.getX(), oldOrigin.getY(), width, height));
				internalSetProperty(
						transaction.get(),
						AnimationPropertyPath.Position,
						new Point3(
								origin.getX() + anchorPoint.getX() * width,
								origin.getY() + anchorPoint.getY() * height,
								oldPosition.getZ()));
			} finally {
				transaction.commit();
			}
		}
	}

	public Rect2 getBounds() {
		synchronized (this) {
			return (Rect2)internalGetProperty(AnimationPropertyPath.Bounds);
		}
	}

	public void setBounds(Rect2 bounds) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				Rect2 oldBounds = (Rect2)internalGetProperty(AnimationPropertyPath.Bounds);
				{
					Animation animation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
							transaction.get(),
							AnimationPropertyPath.Bounds,
							oldBounds);
					if (animation != null) {
						addAnimation(ImplicitAnimationKey.Bounds, animation);
					}
				}
				// A new Rect2 is built from the argument, so the layer does not hold the caller's
				// object.
				internalSetProperty(
						transaction.get(),
						AnimationPropertyPath.Bounds,
						new Rect2(bounds));
			} finally {
				transaction.commit();
			}
		}
	}

	public Point2 getAnchorPoint() {
		synchronized (this) {
			return (Point2)internalGetProperty(AnimationPropertyPath.AnchorPoint);
		}
	}

	public void setAnchorPoint(Point2 anchorPoint) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				Point2 oldAnchorPoint = (Point2)internalGetProperty(AnimationPropertyPath.AnchorPoint);
				{
					Animation animation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
							transaction.get(),
							AnimationPropertyPath.AnchorPoint,
							oldAnchorPoint);
					if (animation != null) {
						addAnimation(ImplicitAnimationKey.AnchorPoint, animation);
					}
				}
				// As with bounds, a new Point2 built from the argument is stored, not the caller's
				// instance.
				internalSetProperty(
						transaction.get(),
						AnimationPropertyPath.AnchorPoint,
						new Point2(anchorPoint));
			} finally {
				transaction.commit();
			}
		}
	}

	public Point3 getPosition() {
		synchronized (this) {
			return (Point3)internalGetProperty(AnimationPropertyPath.Position);
		}
	}

	public void setPosition(Point3 position) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				Point3 oldPosition = (Point3)internalGetProperty(AnimationPropertyPath.Position);
				{
					Animation animation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
							transaction.get(),
							AnimationPropertyPath.Position,
							oldPosition);
					if (animation != null) {
						addAnimation(ImplicitAnimationKey.Position, animation);
					}
				}
				internalSetProperty(
						transaction.get(),
						AnimationPropertyPath.Position,
						new Point3(position));
			} finally {
				transaction.commit();
			}
		}
	}

	public Transform getTransform() {
		synchronized (this) {
			return (Transform)internalGetProperty(AnimationPropertyPath.Transform);
		}
	}

	public void setTransform(Transform transform) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				Transform oldTransform = (Transform)internalGetProperty(AnimationPropertyPath.Transform);
				{
					Animation animation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
							transaction.get(),
							AnimationPropertyPath.Transform,
							oldTransform);
					if (animation != null) {
						addAnimation(ImplicitAnimationKey.Transform, animation);
					}
				}
				// A new Transform built from the argument is stored, so the layer does not hold
				// the caller's object.
				internalSetProperty(
						transaction.get(),
						AnimationPropertyPath.Transform,
						new Transform(transform));
			} finally {
				transaction.commit();
			}
		}
	}

	public Transform getSublayerTransform() {
		synchronized (this) {
			return (Transform)internalGetProperty(AnimationPropertyPath.SublayerTransform);
		}
	}

	public void setSublayerTransform(Transform transform) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				Transform oldTransform = (Transform)internalGetProperty(AnimationPropertyPath.SublayerTransform);
				{
					Animation animation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
							transaction.get(),
							AnimationPropertyPath.SublayerTransform,
							oldTransform);
					if (animation != null) {
						addAnimation(ImplicitAnimationKey.SublayerTransform, animation);
					}
				}
				internalSetProperty(
						transaction.get(),
						AnimationPropertyPath.SublayerTransform,
						new Transform(transform));
			} finally {
				transaction.commit();
			}
		}
	}

	public boolean isHidden() {
		synchronized (this) {
			return (Boolean)internalGetProperty(AnimationPropertyPath.Hidden);
		}
	}

	/**
	 * Hiding is animated through two animations. The Hidden property animates from its old value.
	 * Alpha either ends at 0 when hiding or starts at 0 when showing, with its other endpoint left
	 * unset. The stored alpha is never changed, so showing again fades back to the current alpha.
	 */
	public void setHidden(boolean hidden) {
		synchronized (this) {
			Transaction transaction = beginImplicitTransaction();
			try {
				boolean oldHidden = (Boolean)internalGetProperty(AnimationPropertyPath.Hidden);
				// When the flag does not change, no animations are added, but the value is still
				// written.
				if (hidden != oldHidden) {
					{
						Animation animation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
								transaction.get(),
								AnimationPropertyPath.Hidden,
								Boolean.valueOf(oldHidden));
						// The alpha animation is only attempted once the hidden animation exists;
						// both depend on the same transaction's isAnimationEnabled.
						if (animation != null) {
							addAnimation(ImplicitAnimationKey.Hidden, animation);
							BasicAnimation<Float> alphaAnimation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
									transaction.get(),
									AnimationPropertyPath.Alpha);
							if (alphaAnimation != null) {
								if (hidden) {
									alphaAnimation.setToValue(0f);
								} else {
									alphaAnimation.setFromValue(0f);
								}
								addAnimation(ImplicitAnimationKey.Alpha, alphaAnimation);
							}
						}
					}
				}
				internalSetProperty(transaction.get(), AnimationPropertyPath.Hidden, Boolean.valueOf(hidden));
			} finally {
				transaction.commit();
			}
		}
	}

	/**
	 * Maps a point given in layer's coordinates into this layer's coordinates. The hierarchy read
	 * lock keeps superlayer links stable during the walk, and the two monitors keep properties
	 * stable. When both hash codes are equal, as for the same layer, the first branch is taken,
	 * and Java monitors are reentrant, so locking the same object twice does not block.
	 */
	public Point2 convertPointFrom(Point2 point, LayerClass layer) {
		hierarchyReadLock();
		try {
			// Lock both layers in hash code order to avoid deadlocks
			if (hashCode() <= layer.hashCode()) {
				synchronized (this) {
					synchronized (layer) {
						return this.internalConvertPointFrom(point, layer);
					}
				}
			} else {
				synchronized (layer) {
					synchronized (this) {
						return this.internalConvertPointFrom(point, layer);
					}
				}
			}
		} finally {
			hierarchyReadUnlock();
		}
	}

	/**
	 * Maps a point in this layer's coordinates into layer's coordinates, using the same locking as
	 * convertPointFrom.
	 */
	public Point2 convertPointTo(Point2 point, LayerClass layer) {
		hierarchyReadLock();
		try {
			// Lock both layers in hash code order to avoid deadlocks
			if (hashCode() <= layer.hashCode()) {
				synchronized (this) {
					synchronized (layer) {
						return this.internalConvertPointTo(point, layer);
					}
				}
			} else {
				synchronized (layer) {
					synchronized (this) {
						return this.internalConvertPointTo(point, layer);
					}
				}
			}
		} finally {
			hierarchyReadUnlock();
		}
	}

	/**
	 * When the layer gains a superlayer (not when it is removed) during an open transaction, a
	 * fade-in from alpha 0 is added. No animation is added outside a transaction or when the
	 * transaction disables animation.
	 */
	@Override
	protected void notifySuperlayerChanged() {
		super.notifySuperlayerChanged();
		if (internalGetSuperlayer() != null) {
			AnimationTransaction currentTransaction = AnimationTransaction.current();
			if (currentTransaction != null) {
				AnimationLayer.Animation alphaAnimation = DefaultPropertyAnimationLayer.createImplicitDefaultPropertyAnimation(
						currentTransaction,
						AnimationPropertyPath.Alpha,
						Float.valueOf(0f));
				if (alphaAnimation != null) {
					addAnimation(ImplicitAnimationKey.Alpha, alphaAnimation);
				}
			}
		}
	}

	/**
	 * Each layer's matrix maps its own coordinates into the common ancestor. The matrix for this
	 * layer is inverted in place and combined with the one for layer. The point is treated as
	 * homogeneous (x, y, 0, 1), and the mapped x and y are returned, dropping z and w.
	 */
	private Point2 internalConvertPointFrom(Point2 point, LayerClass layer) {
		DefaultPropertyAnimationLayer<LayerClass> commonAncestor = commonAncestor(this, layer);
		float[] fromTransform = getTransform(this, commonAncestor);
		float[] toTransform = getTransform(layer, commonAncestor);
		Matrix4x4.invert(fromTransform);
		float[] convertTransform = new float[16];
		Matrix4x4.setConcat(convertTransform, fromTransform, toTransform);
		float[] vector = new float[] { point.getX(), point.getY(), 0f, 1f };
		Matrix4x4.mapVector(convertTransform, vector);
		return new Point2(vector[0], vector[1]);
	}

	/**
	 * Same construction with the roles of the two layers swapped.
	 */
	private Point2 internalConvertPointTo(Point2 point, LayerClass layer) {
		DefaultPropertyAnimationLayer<LayerClass> commonAncestor = commonAncestor(this, layer);
		float[] fromTransform = getTransform(layer, commonAncestor);
		float[] toTransform = getTransform(this, commonAncestor);
		Matrix4x4.invert(fromTransform);
		float[] convertTransform = new float[16];
		Matrix4x4.setConcat(convertTransform, fromTransform, toTransform);
		float[] vector = new float[] { point.getX(), point.getY(), 0f, 1f };
		Matrix4x4.mapVector(convertTransform, vector);
		return new Point2(vector[0], vector[1]);
	}

	/**
	 * No from value is set here: setHidden fills in one endpoint itself.
	 */
	private static <E> BasicAnimation<E> createImplicitDefaultPropertyAnimation(
			AnimationTransaction transaction,
			String propertyPath) {
		return createImplicitAnimation(
				transaction,
				propertyPath,
				PropertyAnimation.getEvaluator(propertyPath).as());
	}

	private static <E> Animation createImplicitDefaultPropertyAnimation(
			AnimationTransaction transaction,
			String propertyPath,
			E fromValue) {
		return createImplicitAnimation(
				transaction,
				propertyPath,
				PropertyAnimation.getEvaluator(propertyPath).as(),
				fromValue);
	}

	/**
	 * Returns null when the transaction disables animation; otherwise the new animation copies
	 * begin time, duration and timing function from the transaction.
	 */
	protected static <E> BasicAnimation<E> createImplicitAnimation(
			AnimationTransaction transaction,
			String propertyPath,
			AnimationEvaluator<E> evaluator) {
		if (transaction.isAnimationEnabled()) {
			BasicAnimation<E> animation = new BasicAnimation<E>(propertyPath, evaluator);
			animation.setBeginTime(transaction.getAnimationBeginTime());
			animation.setDuration(transaction.getAnimationDuration());
			animation.setTimingFunction(transaction.getAnimationTimingFunction());
			return animation;
		} else {
			return null;
		}
	}

	protected static <E> Animation createImplicitAnimation(
			AnimationTransaction transaction,
			String propertyPath,
			AnimationEvaluator<E> evaluator,
			E fromValue) {
		// A from value is set only when an animation was created; null is passed straight through
		// to the callers, which skip addAnimation in that case.
		BasicAnimation<E> animation = createImplicitAnimation(
				transaction,
				propertyPath,
				evaluator);
		if (animation != null) {
			animation.setFromValue(fromValue);
		}
		return animation;
	}

	/**
	 * Builds the matrix from startLayer's coordinates to endLayer's by walking superlayers; each
	 * post operation is applied after the ones before it. If endLayer is never reached, the walk
	 * runs to the root.
	 */
	private static <LayerClass extends DefaultPropertyAnimationLayer<LayerClass>> float[] getTransform(
			DefaultPropertyAnimationLayer<LayerClass> startLayer,
			DefaultPropertyAnimationLayer<LayerClass> endLayer) {
		MutableTransform transform = new MutableTransform();
		for (DefaultPropertyAnimationLayer<LayerClass> element = startLayer;
				element != null;
				element = (DefaultPropertyAnimationLayer<LayerClass>)element.internalGetSuperlayer()) {
			Rect2 bounds = element.getBounds();
			Point2 origin = bounds.getOrigin();
			Size2 size = bounds.getSize();
			Point2 anchorPoint = element.getAnchorPoint();
			// Pivot point inside the bounds. Example: bounds (0, 0, 100, 50) with anchor (0.5,
			// 0.5) gives (50, 25).
			float x = origin.getX() + size.getWidth() * anchorPoint.getX();
			float y = origin.getY() + size.getHeight() * anchorPoint.getY();
			// startLayer's own sublayer transform is skipped because it only affects its
			// sublayers. Each ancestor's sublayer transform is applied about its pivot.
			if (element != startLayer) {
				transform.postTranslate(-x, -y, 0f);
				transform.postConcat(element.getSublayerTransform());
				transform.postTranslate(x, y, 0f);
			}
			// The end layer contributes only its sublayer transform, since the result is expressed
			// in its coordinates.
			if (element == endLayer) {
				break;
			}
			// The layer's own transform is applied about its pivot, then the pivot is moved to the
			// layer's position in its superlayer.
			transform.postTranslate(-x, -y, 0f);
			transform.postConcat(element.getTransform());
			{
				Point3 position = element.getPosition();
				transform.postTranslate(position.getX(), position.getY(), position.getZ());
			}
		}
		return transform.getValues();
	}
}
