/*
 * Renders a page-curl effect for a layer: the part of its bounds lying less than a set distance
 * from a corner pivot, measured along a direction given in degrees, is rolled around a cylinder of
 * the given radius and, past half a turn, laid flat over the sheet. Radius, distance and angle are
 * animatable properties, and culling flags, a reverse flag and an optional Constrainer join them;
 * a Constrainer may rewrite every value just before drawing. render either hands everything to a
 * native routine or, in Java, cuts the bounds quad into strips with splitQuad and bends the strip
 * vertices with fillRoundedPosition. It bends a nine-patch shadow frame the same way, then draws
 * front and back faces in separate passes with opposite face culling and different fragment
 * shaders, the back one washed toward white.
 */
package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.evaluator.DegreeAngleAnimationEvaluator;
import jp.co.sydatra.animation.evaluator.FloatAnimationEvaluator;
import jp.co.sydatra.animation.graphics.AffineTransform;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.AnimationLayer;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.animation.layer.Layer;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;
import jp.co.sydatra.animation.math.Vector3;
import jp.co.sydatra.opengl.resource.ShaderProgram;
import jp.co.sydatra.opengl.resource.Texture;

public class CurlingEffectLayer extends EffectLayer {

	/**
	 * Keys under which initProperty, internalGetProperty and getAnimationProperty keep each value;
	 * the Constrainer key holds an object or null rather than a number or flag.
	 */
	public static interface AnimationPropertyPath extends DefaultPropertyAnimationLayer.AnimationPropertyPath {

		public static final String Radius = "curlingEffectLayer.radius";
		public static final String Distance = "curlingEffectLayer.distance";
		public static final String Angle = "curlingEffectLayer.angle";
		public static final String FrontCulling = "curlingEffectLayer.frontCulling";
		public static final String BackCulling = "curlingEffectLayer.backCulling";
		public static final String Reverse = "curlingEffectLayer.reverse";
		public static final String Constrainer = "curlingEffectLayer.constrainer";

	}

	/**
	 * Names under which the setters register implicit animations; setRadius, setDistance and
	 * setAngle pass string literals equal to these constants.
	 */
	public static interface ImplicitAnimationKey extends DefaultPropertyAnimationLayer.ImplicitAnimationKey {

		public static final String Radius = "implicitAnimation.curlingEffectLayer.radius";
		public static final String Distance = "implicitAnimation.curlingEffectLayer.distance";
		public static final String Angle = "implicitAnimation.curlingEffectLayer.angle";

	}

	/**
	 * Every property gets a default here; with distance 0 and reverse false, needsEffect returns
	 * false until one of them changes.
	 */
	public CurlingEffectLayer() {
		super();

		initProperty(AnimationPropertyPath.Radius, (float)0);
		initProperty(AnimationPropertyPath.Distance, (float)0);
		initProperty(AnimationPropertyPath.Angle, (float)0);
		initProperty(AnimationPropertyPath.FrontCulling, false);
		initProperty(AnimationPropertyPath.BackCulling, false);
		initProperty(AnimationPropertyPath.Reverse, false);
		initProperty(AnimationPropertyPath.Constrainer, null);
	}

	/**
	 * Reads the stored value through internalGetProperty under the layer's monitor; render reads
	 * the per-frame value through getAnimationProperty with an AnimationContext instead.
	 */
	public float getRadius() {
		synchronized (this) {
			return (Float)internalGetProperty(AnimationPropertyPath.Radius);
		}
	}

	/**
	 * The setter holds the layer's monitor, so its read-old, add-animation, store sequence cannot
	 * interleave with the other synchronized accessors of this layer.
	 */
	public void setRadius(float radius) {
		synchronized (this) {
			Layer.Transaction transaction = beginImplicitTransaction();
			try {
				// The old value must be read before internalSetProperty overwrites it, because it
				// is the starting point handed to createImplicitAnimation.
				float _oldValue = (Float)internalGetProperty(AnimationPropertyPath.Radius);
				AnimationLayer.Animation _implicitAnimation = createImplicitAnimation(transaction.get(), AnimationPropertyPath.Radius, FloatAnimationEvaluator.getInstance(), _oldValue);
				// createImplicitAnimation may return null, for example when the transaction asks
				// for none; then the value is only stored.
				if (_implicitAnimation != null) {
					addAnimation("implicitAnimation.curlingEffectLayer.radius", _implicitAnimation);
				}

				internalSetProperty(transaction.get(), AnimationPropertyPath.Radius, radius);
			}
			finally {
				// Committing in finally closes the transaction even if creating the animation or
				// storing the value throws.
				transaction.commit();
			}
		}
	}

	public float getDistance() {
		synchronized (this) {
			return (Float)internalGetProperty(AnimationPropertyPath.Distance);
		}
	}

	/**
	 * Same sequence as setRadius; a distance above zero is one of the two conditions that make
	 * needsEffect return true.
	 */
	public void setDistance(float distance) {
		synchronized (this) {
			Layer.Transaction transaction = beginImplicitTransaction();
			try {
				float _oldValue = (Float)internalGetProperty(AnimationPropertyPath.Distance);
				AnimationLayer.Animation _implicitAnimation = createImplicitAnimation(transaction.get(), AnimationPropertyPath.Distance, FloatAnimationEvaluator.getInstance(), _oldValue);
				if (_implicitAnimation != null) {
					addAnimation("implicitAnimation.curlingEffectLayer.distance", _implicitAnimation);
				}

				internalSetProperty(transaction.get(), AnimationPropertyPath.Distance, distance);
			}
			finally {
				transaction.commit();
			}
		}
	}

	public float getAngle() {
		synchronized (this) {
			return (Float)internalGetProperty(AnimationPropertyPath.Angle);
		}
	}

	/**
	 * The angle is in degrees: it is interpolated with DegreeAngleAnimationEvaluator, and render
	 * converts it with Math.toRadians.
	 */
	public void setAngle(float angle) {
		synchronized (this) {
			Layer.Transaction transaction = beginImplicitTransaction();
			try {
				float _oldValue = (Float)internalGetProperty(AnimationPropertyPath.Angle);
				AnimationLayer.Animation _implicitAnimation = createImplicitAnimation(transaction.get(), AnimationPropertyPath.Angle, DegreeAngleAnimationEvaluator.getInstance(), _oldValue);
				if (_implicitAnimation != null) {
					addAnimation("implicitAnimation.curlingEffectLayer.angle", _implicitAnimation);
				}

				internalSetProperty(transaction.get(), AnimationPropertyPath.Angle, angle);
			}
			finally {
				transaction.commit();
			}
		}
	}

	public boolean isFrontCulling() {
		synchronized (this) {
			return (Boolean)internalGetProperty(AnimationPropertyPath.FrontCulling);
		}
	}

	public boolean isBackCulling() {
		synchronized (this) {
			return (Boolean)internalGetProperty(AnimationPropertyPath.BackCulling);
		}
	}

	/**
	 * Both flags are stored in one transaction and no implicit animation is created, so culling
	 * switches without interpolation.
	 */
	public void setCulling(boolean frontCulling, boolean backCulling) {
		synchronized (this) {
			Layer.Transaction transaction = beginImplicitTransaction();
			try {
				internalSetProperty(transaction.get(), AnimationPropertyPath.FrontCulling, frontCulling);
				internalSetProperty(transaction.get(), AnimationPropertyPath.BackCulling, backCulling);
			}
			finally {
				transaction.commit();
			}
		}
	}

	public boolean isReverse() {
		synchronized (this) {
			return (Boolean)internalGetProperty(AnimationPropertyPath.Reverse);
		}
	}

	/**
	 * Stored without an implicit animation; turning it on alone is enough for needsEffect to
	 * return true.
	 */
	public void setReverse(boolean reverse) {
		synchronized (this) {
			Layer.Transaction transaction = beginImplicitTransaction();
			try {
				internalSetProperty(transaction.get(), AnimationPropertyPath.Reverse, reverse);
			}
			finally {
				transaction.commit();
			}
		}
	}

	public Constrainer getConstrainer() {
		synchronized (this) {
			return (Constrainer)internalGetProperty(AnimationPropertyPath.Constrainer);
		}
	}

	/**
	 * Passing null removes the constrainer, and render then uses the property values as they are.
	 */
	public void setConstrainer(Constrainer constrainer) {
		synchronized (this) {
			Layer.Transaction transaction = beginImplicitTransaction();
			try {
				internalSetProperty(transaction.get(), AnimationPropertyPath.Constrainer, constrainer);
			}
			finally {
				transaction.commit();
			}
		}
	}

	@Override
	protected boolean needsEffect(AnimationContext animationContext) {
		float distance = (Float)getAnimationProperty(animationContext, AnimationPropertyPath.Distance);
		if (distance > 0) {
			return true;
		}

		if ((Boolean)getAnimationProperty(animationContext, AnimationPropertyPath.Reverse)) {
			return true;
		}

		return false;
	}

	@Override
	protected void render(AnimationContext animationContext, GLRenderingContext glContext, int textureTarget, int textureName) {
		Rect2 bounds = getAnimationProperty(animationContext).getBounds();
		Point2 origin = bounds.getOrigin();
		Size2 size = bounds.getSize();

		float radius = (Float)getAnimationProperty(animationContext, AnimationPropertyPath.Radius);
		float distance = (Float)getAnimationProperty(animationContext, AnimationPropertyPath.Distance);
		float angle = (Float)getAnimationProperty(animationContext, AnimationPropertyPath.Angle);
		boolean frontCulling = (Boolean)getAnimationProperty(animationContext, AnimationPropertyPath.FrontCulling);
		boolean backCulling = (Boolean)getAnimationProperty(animationContext, AnimationPropertyPath.BackCulling);
		boolean reverse = (Boolean)getAnimationProperty(animationContext, AnimationPropertyPath.Reverse);

		Constrainer constrainer = (Constrainer)getAnimationProperty(animationContext, AnimationPropertyPath.Constrainer);
		if (constrainer != null) {
			// The array has one slot per Constrainer.PropertyIndex constant, seven in all, and the
			// constrainer also receives itself in the last slot.
			Object[] params = new Object[7];
			params[Constrainer.PropertyIndex.Radius] = radius;
			params[Constrainer.PropertyIndex.Distance] = distance;
			params[Constrainer.PropertyIndex.Angle] = angle;
			params[Constrainer.PropertyIndex.FrontCulling] = frontCulling;
			params[Constrainer.PropertyIndex.BackCulling] = backCulling;
			params[Constrainer.PropertyIndex.Reverse] = reverse;
			params[Constrainer.PropertyIndex.Constrainer] = constrainer;
			// evaluate may replace any slot; a replacement of the wrong type makes the casts below
			// throw ClassCastException, and a null in a Float or Boolean slot throws
			// NullPointerException on unboxing.
			constrainer.evaluate(params);
			radius = (Float)params[Constrainer.PropertyIndex.Radius];
			distance = (Float)params[Constrainer.PropertyIndex.Distance];
			angle = (Float)params[Constrainer.PropertyIndex.Angle];
			frontCulling = (Boolean)params[Constrainer.PropertyIndex.FrontCulling];
			backCulling = (Boolean)params[Constrainer.PropertyIndex.BackCulling];
			reverse = (Boolean)params[Constrainer.PropertyIndex.Reverse];
			constrainer = (Constrainer)params[Constrainer.PropertyIndex.Constrainer];
		}
		Texture shadowTexture = ShadowResource.getShadowTexture(glContext);
		ShaderProgram shadowShaderProgram = ShadowResource.getShadowShaderProgram(glContext);
		// The native path receives shader program names and the raw values and builds no Java-side
		// geometry.
		if (glContext.isNative()) {
			// Bounds packed as x, y, width, height in that order for nativeRender.
			float[] r = new float[4];
			r[0] = origin.getX();
			r[1] = origin.getY();
			r[2] = size.getWidth();
			r[3] = size.getHeight();
			nativeRender(
				glContext,
				glContext.getSharedResource()
					.getShaderProgram(ShaderResource.Key.FrontShadingTextureShaderProgram, staticFrontShadingTextureShaderProgramFactory)
					.getShaderProgramName(),
				glContext.getSharedResource()
					.getShaderProgram(ShaderResource.Key.BackShadingTextureShaderProgram, staticBackShadingTextureShaderProgramFactory)
					.getShaderProgramName(),
				textureTarget,
				textureName,
				shadowShaderProgram.getShaderProgramName(),
				shadowTexture.getTextureTarget(),
				shadowTexture.getTextureName(),
				radius,
				distance,
				angle,
				r,
				frontCulling,
				backCulling,
				reverse
			);
		}
		else {
			float angleInRadians;
			float r;

			float left = origin.getX();
			float bottom = origin.getY();
			float right = left + size.getWidth();
			float top = bottom + size.getHeight();

			// The pivot is the corner from which the angle direction points into the bounds, and r
			// is the opposite vertical edge used as the mirror line in reverse mode; angle 45
			// gives pivot (left, bottom) and r = right, angle -120 gives pivot (right, top) and r
			// = left.
			float[] pivot = new float[] {(float)0, (float)0, (float)0};
			if (angle < (float)0) {
				if (angle < (float)-90) {
					pivot[0] = right;
					pivot[1] = top;
					r = left;
				}
				else {
					pivot[0] = left;
					pivot[1] = top;
					r = right;
				}
			}
			else {
				if (angle < (float)90) {
					pivot[0] = left;
					pivot[1] = bottom;
					r = right;
				}
				else {
					pivot[0] = right;
					pivot[1] = bottom;
					r = left;
				}
			}
			// Corner order is (left, bottom), (left, top), (right, top), (right, bottom); the
			// third vertex is the corner opposite the first, which the shadow loop relies on when
			// it builds each quad's bounds.
			float[] boundsVs = new float[4 * 3];
			boundsVs[0 + 0] = left;
			boundsVs[0 + 1] = bottom;
			boundsVs[0 + 2] = (float)0;
			boundsVs[3 + 0] = left;
			boundsVs[3 + 1] = bottom + size.getHeight();
			boundsVs[3 + 2] = (float)0;
			boundsVs[6 + 0] = left + size.getWidth();
			boundsVs[6 + 1] = bottom + size.getHeight();
			boundsVs[6 + 2] = (float)0;
			boundsVs[9 + 0] = left + size.getWidth();
			boundsVs[9 + 1] = bottom;
			boundsVs[9 + 2] = (float)0;
			// vertex stride 12: position (0-2), normal (3-5), texture coord (6-7), color (8-11)
			float[] vs = new float[1008];
			// 1008 floats hold 84 vertices of stride 12, and 126 indices hold 42 triangles.
			short[] indices = new short[126];
			// splitQuad fills these slots with: total floats written, total indices, floats in the
			// flat block, indices in the flat block.
			int[] counts = new int[] {0, 0, 0, 0};
			angleInRadians = (float)Math.toRadians(angle);
			float angleCos = (float)Math.cos(angleInRadians);
			float angleSin = (float)Math.sin(angleInRadians);
			// 20 sets the strip count: the curled region is cut into 20 slices across half the
			// cylinder's circumference.
			splitQuad(20, boundsVs /* 4 x (x, y, z) */, radius, pivot, distance, angleCos, angleSin, vs, 0, 12, indices, 0, counts);
			// counts[0] counts floats, so dividing by the stride gives vertices; for example 960
			// floats are 80 vertices.
			int vertexCount = counts[0] / 12;
			int indexCount = counts[1];
			// Texture coordinates are taken from the still-flat positions, before
			// fillRoundedPosition moves them; the second rectangle, read as origin (0, 1) and size
			// (1, -1), makes v run from 1 at the bottom edge to 0 at the top.
			fillTextureCoord(vertexCount, vs, 0, 12, bounds, new Rect2((float)0, (float)1, (float)1, (float)-1));
			// The page is modulated by opaque white, so the shader output keeps the texture color
			// scaled only by lighting.
			fillModulationColor(vertexCount, vs, 12, Color.White);
			// The flat vertices come first in vs, so counts[2] / 12 of them keep their place and
			// only the rest, starting at float offset counts[2], are bent.
			int planeCount = counts[2] / 12;
			fillFlatPosition(planeCount, vs, 0, 12);
			fillRoundedPosition(vertexCount - planeCount, vs, counts[2], 12, radius, pivot, distance, angleCos, angleSin, reverse);
			if (reverse) {
				// Mirroring runs after bending because it flips the bent z values and normals as
				// well as x.
				fillReversedPosition(vertexCount, vs, 0, 12, r);
			}
			int shadowVertexCount;
			int shadowIndexCount;
			{
				// shadow frame around the bounds: 16 vertices of (x, y, z, u, v)
				float spread = 0.05F;
				// The frame reaches 5 percent of each side outward and its inner band starts 5
				// percent inward; for width 200 the x edges are left - 10, left + 10, left + 190
				// and left + 210.
				float marginX = size.getWidth() * spread;
				float marginY = spread * size.getHeight();
				float outerLeft = left - marginX;
				float innerLeft = marginX + left;
				float innerRight = left + size.getWidth() * 0.95F;
				float outerRight = left + 1.05F * size.getWidth();
				float outerBottom = bottom - marginY;
				float innerBottom = marginY + bottom;
				float innerTop = bottom + size.getHeight() * 0.95F;
				float outerTop = bottom + size.getHeight() * 1.05F;
				// Vertices 0 to 11 run around the outer ring starting at the bottom-left corner,
				// and 12 to 15 are the inner corners; their u, v values split the shadow texture
				// into bands 0 to 0.4, 0.4 to 0.6 and 0.6 to 1.
				float[] frames = new float[16 * 5];
				frames[0 + 0] = outerLeft;
				frames[0 + 1] = outerBottom;
				frames[0 + 2] = (float)0;
				frames[0 + 3] = (float)0;
				frames[0 + 4] = (float)0;

				frames[5 + 0] = outerLeft;
				frames[5 + 1] = innerBottom;
				frames[5 + 2] = (float)0;
				frames[5 + 3] = (float)0;
				frames[5 + 4] = 0.4F;

				frames[10 + 0] = outerLeft;
				frames[10 + 1] = innerTop;
				frames[10 + 2] = (float)0;
				frames[10 + 3] = (float)0;
				frames[10 + 4] = 0.6F;

				frames[15 + 0] = outerLeft;
				frames[15 + 1] = outerTop;
				frames[15 + 2] = (float)0;
				frames[15 + 3] = (float)0;
				frames[15 + 4] = (float)1;

				frames[20 + 0] = innerLeft;
				frames[20 + 1] = outerTop;
				frames[20 + 2] = (float)0;
				frames[20 + 3] = 0.4F;
				frames[20 + 4] = (float)1;

				frames[25 + 0] = innerRight;
				frames[25 + 1] = outerTop;
				frames[25 + 2] = (float)0;
				frames[25 + 3] = 0.6F;
				frames[25 + 4] = (float)1;

				frames[30 + 0] = outerRight;
				frames[30 + 1] = outerTop;
				frames[30 + 2] = (float)0;
				frames[30 + 3] = (float)1;
				frames[30 + 4] = (float)1;

				frames[35 + 0] = outerRight;
				frames[35 + 1] = innerTop;
				frames[35 + 2] = (float)0;
				frames[35 + 3] = (float)1;
				frames[35 + 4] = 0.6F;

				frames[40 + 0] = outerRight;
				frames[40 + 1] = innerBottom;
				frames[40 + 2] = (float)0;
				frames[40 + 3] = (float)1;
				frames[40 + 4] = 0.4F;

				frames[45 + 0] = outerRight;
				frames[45 + 1] = outerBottom;
				frames[45 + 2] = (float)0;
				frames[45 + 3] = (float)1;
				frames[45 + 4] = (float)0;

				frames[50 + 0] = innerRight;
				frames[50 + 1] = outerBottom;
				frames[50 + 2] = (float)0;
				frames[50 + 3] = 0.6F;
				frames[50 + 4] = (float)0;

				frames[55 + 0] = innerLeft;
				frames[55 + 1] = outerBottom;
				frames[55 + 2] = (float)0;
				frames[55 + 3] = 0.4F;
				frames[55 + 4] = (float)0;

				frames[60 + 0] = innerLeft;
				frames[60 + 1] = innerBottom;
				frames[60 + 2] = (float)0;
				frames[60 + 3] = 0.4F;
				frames[60 + 4] = 0.4F;

				frames[65 + 0] = innerLeft;
				frames[65 + 1] = innerTop;
				frames[65 + 2] = (float)0;
				frames[65 + 3] = 0.4F;
				frames[65 + 4] = 0.6F;

				frames[70 + 0] = innerRight;
				frames[70 + 1] = innerTop;
				frames[70 + 2] = (float)0;
				frames[70 + 3] = 0.6F;
				frames[70 + 4] = 0.6F;

				frames[75 + 0] = innerRight;
				frames[75 + 1] = innerBottom;
				frames[75 + 2] = (float)0;
				frames[75 + 3] = 0.6F;
				frames[75 + 4] = 0.4F;

				// Nine quads forming a 3 by 3 grid, each listed in the same corner order as
				// boundsVs, so the third index is always the corner opposite the first.
				int[] quadIndices = new int[] {
					0, 1, 12, 11,
					1, 2, 13, 12,
					2, 3, 4, 13,
					13, 4, 5, 14,
					14, 5, 6, 7,
					15, 14, 7, 8,
					10, 15, 8, 9,
					11, 12, 15, 10,
					12, 13, 14, 15
				};
				// Each buffer is nine times the page buffers (9072 = 9 x 1008, 1134 = 9 x 126),
				// one block per frame quad.
				float[] shadowVs = new float[9072];
				short[] shadowIndices = new short[1134];
				shadowVertexCount = 0;
				shadowIndexCount = 0;
				for (int i = 0; i < quadIndices.length; i += 4) {
					float[] vs2 = new float[4 * 3];
					vs2[0 + 0] = frames[quadIndices[i + 0] * 5 + 0];
					vs2[0 + 1] = frames[quadIndices[i + 0] * 5 + 1];
					vs2[0 + 2] = frames[quadIndices[i + 0] * 5 + 2];
					vs2[3 + 0] = frames[quadIndices[i + 1] * 5 + 0];
					vs2[3 + 1] = frames[quadIndices[i + 1] * 5 + 1];
					vs2[3 + 2] = frames[quadIndices[i + 1] * 5 + 2];
					vs2[6 + 0] = frames[quadIndices[i + 2] * 5 + 0];
					vs2[6 + 1] = frames[quadIndices[i + 2] * 5 + 1];
					vs2[6 + 2] = frames[quadIndices[i + 2] * 5 + 2];
					vs2[9 + 0] = frames[quadIndices[i + 3] * 5 + 0];
					vs2[9 + 1] = frames[quadIndices[i + 3] * 5 + 1];
					vs2[9 + 2] = frames[quadIndices[i + 3] * 5 + 2];
					// Each quad is split at float offset shadowVertexCount * 12, and fillVertices
					// turns that offset into absolute vertex indices, so all nine blocks share one
					// index buffer; counts is reused and rewritten per quad.
					splitQuad(20, vs2, radius, pivot, distance, angleCos, angleSin, shadowVs, shadowVertexCount * 12, 12, shadowIndices, shadowIndexCount, counts);
					int vertexCountPerQuad = counts[0] / 12;
					// Maps the quad's own position rectangle, from its first to its third corner,
					// onto its part of the texture; the bottom-left corner quad, for example,
					// samples u and v from 0 to 0.4.
					fillTextureCoord(vertexCountPerQuad, shadowVs, shadowVertexCount * 12, 12, new Rect2(vs2[0], vs2[1], vs2[6] - vs2[0], vs2[7] - vs2[1]), new Rect2(
						frames[5 * quadIndices[i + 0] + 3],
						frames[5 * quadIndices[i + 0] + 4],
						frames[5 * quadIndices[i + 2] + 3] - frames[5 * quadIndices[i + 0] + 3],
						frames[5 * quadIndices[i + 2] + 4] - frames[5 * quadIndices[i + 0] + 4]
					));
					int planeCountPerQuad = counts[2] / 12;
					fillFlatPosition(planeCountPerQuad, shadowVs, shadowVertexCount * 12, 12);
					fillRoundedPosition(
						vertexCountPerQuad - planeCountPerQuad,
						shadowVs,
						shadowVertexCount * 12 + counts[2],
						12,
						radius,
						pivot,
						distance,
						angleCos,
						angleSin,
						reverse
					);
					// Running totals advance only after the quad is filled, because every offset
					// above depends on them.
					shadowVertexCount += vertexCountPerQuad;
					shadowIndexCount += counts[1];
				}
				// The alpha scale uses at least min(width, height) / PI; for a 200 by 100 layer
				// with radius 10 that is about 31.83, so a vertex lifted to z = 20 gets alpha 0.7
				// * (20 / 63.66)^2, about 0.069.
				fillShadowColor(shadowVertexCount, shadowVs, 12, new Color((float)0, (float)0, (float)0, 0.7F), (float)Math.max(Math.min(size.getWidth(), size.getHeight()) / Math.PI, radius));
				if (reverse) {
					fillReversedPosition(shadowVertexCount, shadowVs, 0, 12, r);
				}
				// This combined setting stays in force only when both flags are set and nothing is
				// drawn; each drawing pass below replaces it with Front or Back before it draws.
				glContext.setCullingType(frontCulling ? backCulling ? GLRenderingContext.CullingType.Both : GLRenderingContext.CullingType.Front : backCulling ? GLRenderingContext.CullingType.Back : GLRenderingContext.CullingType.None);
				try {
					// In reverse mode the back faces are drawn before the front faces; otherwise
					// the order is the other way round, and in each pass the shadow goes down
					// before the page.
					if (reverse) {
						if (!backCulling) {
							glContext.setCullingType(GLRenderingContext.CullingType.Front);
							glContext.renderImageVertices(
								shadowShaderProgram,
								shadowTexture.getTextureTarget(),
								shadowTexture.getTextureName(),
								AffineTransform.staticIdentityAffineTransform,
								shadowVertexCount,
								shadowVs, 0, 12,
								shadowVs, 3, 12,
								shadowVs, 6, 12,
								shadowVs, 8, 12,
								shadowIndices, 0,
								shadowIndexCount,
								GLRenderingContext.ElementType.Triangles
							);
							glContext.renderImageVertices(
								glContext.getSharedResource()
									.getShaderProgram(ShaderResource.Key.BackShadingTextureShaderProgram, staticBackShadingTextureShaderProgramFactory),
								textureTarget,
								textureName,
								AffineTransform.staticIdentityAffineTransform,
								vertexCount,
								vs, 0, 12,
								vs, 3, 12,
								vs, 6, 12,
								vs, 8, 12,
								indices, 0,
								indexCount,
								GLRenderingContext.ElementType.Triangles
							);
						}

						// Culling back faces here leaves only front faces, which get the plain
						// front-shading program.
						if (!frontCulling) {
							glContext.setCullingType(GLRenderingContext.CullingType.Back);
							glContext.renderImageVertices(
								shadowShaderProgram,
								shadowTexture.getTextureTarget(),
								shadowTexture.getTextureName(),
								AffineTransform.staticIdentityAffineTransform,
								shadowVertexCount,
								shadowVs, 0, 12,
								shadowVs, 3, 12,
								shadowVs, 6, 12,
								shadowVs, 8, 12,
								shadowIndices, 0,
								shadowIndexCount,
								GLRenderingContext.ElementType.Triangles
							);
							glContext.renderImageVertices(
								glContext.getSharedResource()
									.getShaderProgram(ShaderResource.Key.FrontShadingTextureShaderProgram, staticFrontShadingTextureShaderProgramFactory),
								textureTarget,
								textureName,
								AffineTransform.staticIdentityAffineTransform,
								vertexCount,
								vs, 0, 12,
								vs, 3, 12,
								vs, 6, 12,
								vs, 8, 12,
								indices, 0,
								indexCount,
								GLRenderingContext.ElementType.Triangles
							);
						}
					}
					else {
						// Unreversed order: front faces with the front program first, then back
						// faces with the whitened back program.
						if (!frontCulling) {
							glContext.setCullingType(GLRenderingContext.CullingType.Back);
							glContext.renderImageVertices(
								shadowShaderProgram,
								shadowTexture.getTextureTarget(),
								shadowTexture.getTextureName(),
								AffineTransform.staticIdentityAffineTransform,
								shadowVertexCount,
								shadowVs, 0, 12,
								shadowVs, 3, 12,
								shadowVs, 6, 12,
								shadowVs, 8, 12,
								shadowIndices, 0,
								shadowIndexCount,
								GLRenderingContext.ElementType.Triangles
							);
							glContext.renderImageVertices(
								glContext.getSharedResource()
									.getShaderProgram(ShaderResource.Key.FrontShadingTextureShaderProgram, staticFrontShadingTextureShaderProgramFactory),
								textureTarget,
								textureName,
								AffineTransform.staticIdentityAffineTransform,
								vertexCount,
								vs, 0, 12,
								vs, 3, 12,
								vs, 6, 12,
								vs, 8, 12,
								indices, 0,
								indexCount,
								GLRenderingContext.ElementType.Triangles
							);
						}

						if (!backCulling) {
							glContext.setCullingType(GLRenderingContext.CullingType.Front);
							glContext.renderImageVertices(
								shadowShaderProgram,
								shadowTexture.getTextureTarget(),
								shadowTexture.getTextureName(),
								AffineTransform.staticIdentityAffineTransform,
								shadowVertexCount,
								shadowVs, 0, 12,
								shadowVs, 3, 12,
								shadowVs, 6, 12,
								shadowVs, 8, 12,
								shadowIndices, 0,
								shadowIndexCount,
								GLRenderingContext.ElementType.Triangles
							);
							glContext.renderImageVertices(
								glContext.getSharedResource()
									.getShaderProgram(ShaderResource.Key.BackShadingTextureShaderProgram, staticBackShadingTextureShaderProgramFactory),
								textureTarget,
								textureName,
								AffineTransform.staticIdentityAffineTransform,
								vertexCount,
								vs, 0, 12,
								vs, 3, 12,
								vs, 6, 12,
								vs, 8, 12,
								indices, 0,
								indexCount,
								GLRenderingContext.ElementType.Triangles
							);
						}
					}
				}
				finally {
					// Culling is reset to None whatever happens in the passes, so later drawing in
					// this context does not inherit it.
					glContext.setCullingType(GLRenderingContext.CullingType.None);
				}
			}
		}
	}

	/**
	 * Writes v1 - v2 into r; all inputs are read into locals first, so r may be the same array and
	 * offset as v1 or v2.
	 */
	public static void minus3(float[] r, int rOffset, float[] v1, int v1Offset, float[] v2, int v2Offset) {
		float _x = v1[0 + v1Offset] - v2[0 + v2Offset];
		float _y = v1[1 + v1Offset] - v2[1 + v2Offset];
		float _z = v1[2 + v1Offset] - v2[2 + v2Offset];
		Vector3.assign(r, rOffset, _x, _y, _z);
	}

	/**
	 * Scales the vector in place by k.
	 */
	public static void multiply3(float[] v, int vOffset, float k) {
		float _x = v[0 + vOffset] * k;
		float _y = v[1 + vOffset] * k;
		float _z = v[2 + vOffset] * k;
		Vector3.assign(v, vOffset, _x, _y, _z);
	}

	/**
	 * Adds (x, y, z) to the vector in place.
	 */
	public static void translate3(float[] v, int vOffset, float x, float y, float z) {
		float _x = v[0 + vOffset] + x;
		float _y = v[1 + vOffset] + y;
		float _z = v[2 + vOffset] + z;
		Vector3.assign(v, vOffset, _x, _y, _z);
	}

	/**
	 * Rotates around the z axis by the angle whose cosine and sine are given, counterclockwise for
	 * a positive sine; z is kept, and (1, 0) with cos 0 and sin 1 becomes (0, 1).
	 */
	public static void rotate3ByAxisZ(float[] v, int vOffset, float cos, float sin) {
		float _x = v[0 + vOffset];
		float _y = v[1 + vOffset];
		float _z = v[2 + vOffset];
		float mX = _x * cos - _y * sin;
		float mY = _x * sin + _y * cos;
		Vector3.assign(v, vOffset, mX, mY, _z);
	}

	/**
	 * Moves a point into curl space: pivot at the origin, the angle direction along +x, and the
	 * fold line at x = 0 after shifting by distance; points less than distance from the pivot
	 * along the angle end up with negative x.
	 */
	private static void transform3(float[] v, int vOffset, float[] translation, float distance, float cos, float sin) {
		translate3(v, vOffset, -translation[0 + 0], -translation[0 + 1], -translation[0 + 2]);
		rotate3ByAxisZ(v, vOffset, cos, -sin);
		translate3(v, vOffset, -distance, 0, 0);
	}

	/**
	 * Exact inverse of transform3, applying the opposite steps in reverse order.
	 */
	private static void inverseTransform3(float[] v, int vOffset, float[] translation, float distance, float cos, float sin) {
		translate3(v, vOffset, distance, 0, 0);
		rotate3ByAxisZ(v, vOffset, cos, sin);
		translate3(v, vOffset, translation[0 + 0], translation[0 + 1], translation[0 + 2]);
	}

	/**
	 * Returns the point of segment v1 to v2 whose first coordinate equals planeY, interpolating
	 * the other two linearly; the two ends must lie on different sides so their first coordinates
	 * differ, or the division is by zero.
	 */
	public static void vertexWithPlaneY(float[] r, int rOffset, float[] v1, int v1Offset, float[] v2, int v2Offset, float planeY) {
		float _x1 = v1[0 + v1Offset];
		float _y1 = v1[1 + v1Offset];
		float _z1 = v1[2 + v1Offset];
		float _x2 = v2[0 + v2Offset];
		float _y2 = v2[1 + v2Offset];
		float _z2 = v2[2 + v2Offset];
		float xx2m1 = _x2 - _x1;

		float mY2 = _y2 - _y1;
		float mZ2 = _z2 - _z1;
		float _x = planeY;
		float y2m1 = _x1 - _x;
		// For v1 = (0, 0, 0), v2 = (10, 20, 0) and planeY 5 this gives 0 - 20 * (0 - 5) / 10 = 10.
		float _y = _y1 - mY2 * y2m1 / xx2m1;
		float _z = _z1 - mZ2 * y2m1 / xx2m1;
		r[0 + rOffset] = _x;
		r[1 + rOffset] = _y;
		r[2 + rOffset] = _z;
	}

	/**
	 * Clips a convex polygon by the line where the first coordinate equals planeY: vertices below
	 * it go to outPositive, the rest to outNegative, and each crossing edge adds its intersection
	 * to both sides, keeping vertex order; counts land in outCounts[0] and [1].
	 */
	public static void splitConvexByPlaneY(float[] verts, int vertCount, float[] outPositive, float[] outNegative, int[] outCounts, float planeY) {
		int positiveCount = 0;
		int negativeCount = 0;
		for (int i = 0; i < vertCount; i++) {
			int current = i * 3;
			// Neighbors wrap around, so the last vertex's next is the first; with zero vertices
			// the loop does not run and both counts are 0.
			int previous = (i + vertCount - 1) % vertCount * 3;
			int next = (i + 1) % vertCount * 3;
			// Reading verts while writing outputs means neither output may share storage with
			// verts; safeSplitConvexByPlaneY copies the input first for that case.
			if (verts[current] < planeY) {
				if (!(verts[previous] < planeY)) {
					vertexWithPlaneY(outPositive, positiveCount * 3, verts, previous, verts, current, planeY);
					positiveCount++;
				}
				Vector3.assign(outPositive, positiveCount * 3, verts[current], verts[current + 1], verts[current + 2]);
				positiveCount++;
				if (!(verts[next] < planeY)) {
					vertexWithPlaneY(outPositive, positiveCount * 3, verts, current, verts, next, planeY);
					positiveCount++;
				}
			}
			else {
				if (verts[previous] < planeY) {
					vertexWithPlaneY(outNegative, negativeCount * 3, verts, current, verts, previous, planeY);
					negativeCount++;
				}
				Vector3.assign(outNegative, negativeCount * 3, verts[current], verts[current + 1], verts[current + 2]);
				negativeCount++;
				if (verts[next] < planeY) {
					vertexWithPlaneY(outNegative, negativeCount * 3, verts, current, verts, next, planeY);
					negativeCount++;
				}
			}
		}
		outCounts[0] = positiveCount;
		outCounts[1] = negativeCount;
	}

	/**
	 * Copies the input before splitting, so an output array may be the input itself, as splitQuad
	 * does when it clips mu in place.
	 */
	public static void safeSplitConvexByPlaneY(float[] verts, int vertCount, float[] outPositive, float[] outNegative, int[] outCounts, float planeY) {
		float[] vs = new float[vertCount * 3];
		for (int i = 0; i < vertCount; i++) {
			Vector3.assign(vs, i * 3, verts, i * 3);
		}
		splitConvexByPlaneY(vs, vertCount, outPositive, outNegative, outCounts, planeY);
	}


	/**
	 * Cuts quad rs in curl space and appends fan-triangulated pieces to v and i: first the flat
	 * part (x >= 0), then, if radius > 0, slices between successive cuts, then whatever lies
	 * beyond the last cut; the counts layout is given at its caller.
	 */
	private static void splitQuad(int positionCount, float[] rs, float radius, float[] translation, float distance, float cos, float sin, float[] v, int vOffset, int vStride, short[] i, int iOffset, int[] counts) {
		// the quad plus room for one more vertex created by a split
		float[] mu = new float[15];
		// Reads exactly four vertices from rs; mu keeps working copies in curl space.
		System.arraycopy(rs, 0, mu, 0, 12);
		// Clipping a quad by parallel cuts leaves at most five corners on the kept side, and a
		// slice between two cuts has at most six, which fixes these sizes of 15 and 18 floats.
		float[] mv = new float[18];
		int[] mCounts = new int[] {4, 0};
		int[] vCounts = new int[] {0, 0};

		for (int k = 0; k < mCounts[0]; k++) {
			transform3(mu, k * 3, translation, distance, cos, sin);
		}
		// The first cut is the fold line; mv receives the flat part and mu keeps the part to be
		// curled.
		safeSplitConvexByPlaneY(mu, mCounts[0], mu, mv, mCounts, (float)0);


		for (int k = 0; k < mCounts[1]; k++) {
			inverseTransform3(mv, k * 3, translation, distance, cos, sin);
		}

		// The flat block is written first so that counts[2] can mark where bent vertices begin.
		fillVertices(mv, mCounts[1], v, vOffset, vStride, i, iOffset, vCounts);
		int vIndex = vCounts[0];
		int iIndex = vCounts[1];
		counts[2] = vCounts[0];
		counts[3] = vCounts[1];
		if (radius > 0) {
			for (int k = 1; k < positionCount; k++) {
				// Cut k sits at -radius * PI * k / 20, so with radius 10 the cuts run from about
				// -1.57 to -29.85, each slice spanning one twentieth of half the circumference.
				safeSplitConvexByPlaneY(mu, mCounts[0], mu, mv, mCounts, (float)(-radius * Math.PI * k / positionCount));

				for (int j = 0; j < mCounts[1]; j++) {
					inverseTransform3(mv, j * 3, translation, distance, cos, sin);
				}
				// Offsets advance by the floats and indices the previous piece wrote, keeping
				// pieces packed end to end.
				fillVertices(mv, mCounts[1], v, vOffset + vIndex, vStride, i, iOffset + iIndex, vCounts);
				vIndex += vCounts[0];
				iIndex += vCounts[1];
			}
		}

		// The remainder beyond the last cut, or the whole curled part when radius is not positive,
		// is emitted last.
		for (int k = 0; k < mCounts[0]; k++) {
			inverseTransform3(mu, k * 3, translation, distance, cos, sin);
		}
		fillVertices(mu, mCounts[0], v, vOffset + vIndex, vStride, i, iOffset + iIndex, vCounts);
		vIndex += vCounts[0];
		iIndex += vCounts[1];
		counts[0] = vIndex;
		counts[1] = iIndex;
	}

	/**
	 * Copies positions at the given stride with the upward normal and fan-triangulates them;
	 * indices are absolute vertex numbers computed from vOffset / vStride, so vOffset must be a
	 * multiple of the stride.
	 */
	private static void fillVertices(float[] rs, int positionCount, float[] v, int vOffset, int vStride, short[] i, int iOffset, int[] counts) {
		for (int k = 0; k < positionCount; k++) {
			v[0 + vOffset + k * vStride] = rs[0 + k * 3];
			v[1 + vOffset + k * vStride] = rs[1 + k * 3];
			v[2 + vOffset + k * vStride] = rs[2 + k * 3];
			v[3 + vOffset + k * vStride] = 0;
			v[4 + vOffset + k * vStride] = 0;
			v[5 + vOffset + k * vStride] = 1;
		}
		for (int k = 2; k < positionCount; k++) {
			// Fan around the first vertex: triangle (0, k - 1, k) for each k, so five vertices
			// give three triangles and nine indices.
			i[0 + iOffset + (k - 2) * 3] = (short)((0 + vOffset) / vStride + 0);
			i[1 + iOffset + (k - 2) * 3] = (short)((0 + vOffset) / vStride + k - 1);
			i[2 + iOffset + (k - 2) * 3] = (short)((0 + vOffset) / vStride + k);
		}
		// Reports floats written, not vertices, and zero indices for fewer than three vertices.
		counts[0] = (vStride) * (positionCount);
		counts[1] = (Math.max(positionCount - 2, 0)) * 3;
	}

	/**
	 * Maps each vertex's x and y linearly from the bounds rectangle into the texture rectangle; a
	 * zero width or height divides by zero.
	 */
	private static void fillTextureCoord(int count, float[] v, int vOffset, int vStride, Rect2 bounds, Rect2 textureBounds) {
		Point2 origin = bounds.getOrigin();
		Size2 size = bounds.getSize();
		float left = origin.getX();
		float bottom = origin.getY();
		float width = size.getWidth();
		float height = size.getHeight();

		origin = textureBounds.getOrigin();
		size = textureBounds.getSize();
		float textureLeft = origin.getX();
		float textureBottom = origin.getY();
		float textureWidth = size.getWidth();
		float textureHeight = size.getHeight();

		for (int k = 0; k < count; k++) {
			v[6 + k * vStride + vOffset] = ((v[0 + k * vStride + vOffset] - left) / width) * textureWidth + textureLeft;
			v[7 + k * vStride + vOffset] = ((v[1 + k * vStride + vOffset] - bottom) / height) * textureHeight + textureBottom;
		}
	}

	/**
	 * Has no offset parameter, so it always starts at the first vertex of v.
	 */
	private static void fillModulationColor(int count, float[] v, int vStride, Color minColor) {
		float minR = minColor.getR();
		float minG = minColor.getG();
		float minB = minColor.getB();
		float minA = minColor.getA();
		for (int k = 0; k < count; k++) {
			v[8 + k * vStride] = minR;
			v[9 + k * vStride] = minG;
			v[10 + k * vStride] = minB;
			v[11 + k * vStride] = minA;
		}
	}

	/**
	 * Gives the first count vertices the upward normal (0, 0, 1); positions and other attributes
	 * are left as they are.
	 */
	private static void fillFlatPosition(int count, float[] nv, int nvOffset, int nvStride) {
		for (int k = 0; k < count; k++) {
			nv[3 + nvOffset + k * nvStride] = 0;
			nv[4 + nvOffset + k * nvStride] = 0;
			nv[5 + nvOffset + k * nvStride] = 1;
		}
	}

	/**
	 * Bends vertices around a cylinder of the given radius whose axis lies above the fold line;
	 * reverse flips the lift to negative z. Normals are stored unnormalized as the vector toward
	 * the axis, which the fragment shader normalizes.
	 */
	private static void fillRoundedPosition(int count, float[] v, int vOffset, int vStride, float radius, float[] translation, float distance, float cos, float sin, boolean reverse) {
		// l is half the circumference; with radius 10 it is about 31.42.
		float l = (float)(Math.PI * radius);
		float s = 1;
		if (reverse) {
			s = -1;
		}
		for (int k = 0; k < count; k++) {
			int _offset = vOffset + k * vStride;
			float[] rs1 = new float[3];
			rs1[0 + 0] = v[0 + _offset];
			rs1[0 + 1] = v[1 + _offset];
			rs1[0 + 2] = v[2 + _offset];
			transform3(rs1, 0, translation, distance, cos, sin);
			float[] rt = new float[3];
			rt[0 + 0] = rs1[0 + 0];
			rt[0 + 1] = rs1[0 + 1];
			rt[0 + 2] = rs1[0 + 2];
			// For radius 10, a vertex at x = -15.71 (quarter turn) moves to x = -10, z = 10, and
			// one at x = -31.4 reaches about x = 0, z = 20.
			if (rs1[0 + 0] > -l && radius > 0) {
				// wrap the vertex around the cylinder
				double theta = rs1[0 + 0] / radius;
				rs1[0 + 0] = (float)(Math.sin(theta) * radius);
				rs1[0 + 2] = (float)((radius - Math.cos(theta) * radius) * s);
				rt[0 + 0] = 0;
				rt[0 + 2] = radius * s;
			}
			else {
				// past the half turn: lay the vertex flat on the opposite side
				rs1[0 + 0] = rt[0 + 0] = -rs1[0 + 0] - l;
				// The sheet continues past the half turn mirrored at height 2 * radius, continuous
				// at x = -l (giving 0); for radius 10 a vertex at x = -40 lands at x = 8.58, z =
				// 20. With radius 0 every curled vertex lands here, folded flat onto the plane.
				rt[0 + 2] = (rs1[0 + 2] = 2 * radius * s) - s;
			}

			inverseTransform3(rs1, 0, translation, distance, cos, sin);
			inverseTransform3(rt, 0, translation, distance, cos, sin);
			v[0 + vOffset + k * vStride] = rs1[0 + 0];
			v[1 + vOffset + k * vStride] = rs1[0 + 1];
			v[2 + vOffset + k * vStride] = rs1[0 + 2];
			// rt is the axis point beside the vertex, or a point one unit away along z in the flat
			// case, so the difference points from the surface toward the axis.
			v[3 + vOffset + k * vStride] = rt[0 + 0] - rs1[0 + 0];
			v[4 + vOffset + k * vStride] = rt[0 + 1] - rs1[0 + 1];
			// Multiplying z by s makes the flat-over part's normal (0, 0, -1) whether reverse is
			// set or not.
			v[4 + 1 + vOffset + k * vStride] = s * (rt[0 + 2] - rs1[0 + 2]);
		}
	}

	/**
	 * Mirrors x about the vertical line at x, for example x = 100 turns 30 into 170, and negates z
	 * and all three normal components; y stays unchanged.
	 */
	private static void fillReversedPosition(int count, float[] v, int vOffset, int vStride, float x) {
		for (int k = 0; k < count; k++) {
			v[0 + k * vStride + vOffset] = x - (v[0 + k * vStride + vOffset] - x);
			v[1 + k * vStride + vOffset] = v[1 + k * vStride + vOffset];
			v[2 + k * vStride + vOffset] = -v[2 + k * vStride + vOffset];
			v[3 + k * vStride + vOffset] = -v[3 + k * vStride + vOffset];
			v[4 + k * vStride + vOffset] = -v[4 + k * vStride + vOffset];
			v[5 + k * vStride + vOffset] = -v[5 + k * vStride + vOffset];
		}
	}

	/**
	 * Shadow alpha grows with height above the sheet: zero for flat vertices and the full base
	 * alpha at z = 2 * radius.
	 */
	private static void fillShadowColor(int count, float[] v, int vStride, Color minColor, float radius) {
		float minR = minColor.getR();
		float minG = minColor.getG();
		float minB = minColor.getB();
		float minA = minColor.getA();
		if (radius > 0) {
			for (int k = 0; k < count; k++) {
				float _z = v[2 + k * vStride];
				// The absolute value keeps reversed geometry, whose z may be negative, on the same
				// scale.
				float ratio = Math.abs(_z) / (radius * 2);
				v[8 + k * vStride] = minR;
				v[9 + k * vStride] = minG;
				v[10 + k * vStride] = minB;
				v[11 + k * vStride] = minA * ratio * ratio;
			}
		}
		else {
			// With a radius that is not positive the whole shadow is transparent.
			for (int k = 0; k < count; k++) {
				v[8 + k * vStride] = minR;
				v[9 + k * vStride] = minG;
				v[10 + k * vStride] = minB;
				v[11 + k * vStride] = 0;
			}
		}
	}

	/**
	 * Front program: the shared fragment source plus an identity applyColor, with an identity
	 * applyAlpha appended to complete the declared functions.
	 */
	private static GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram> staticFrontShadingTextureShaderProgramFactory = new GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram>() {
		@Override
		public ShaderProgram createResource() {
			return new ShaderProgram(
				ShaderResource.Source.staticShadingTextureVertexShaderSource,
				ShaderResource.Source.staticShadingTextureFragmentShaderSource + ShaderResource.Source.staticFrontShadingFragmentShaderFunctionSource + ""
					+ "vec4 applyAlpha(vec4 color) {\n"
					+ "\treturn color;\n"
					+ "}\n"
			);
		}
	};

	/**
	 * Back program: same sources, but applyColor washes the texture toward white.
	 */
	private static GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram> staticBackShadingTextureShaderProgramFactory = new GenericLayer.RenderingContext.SharedResource.ResourceFactory<ShaderProgram>() {
		@Override
		public ShaderProgram createResource() {
			return new ShaderProgram(
				ShaderResource.Source.staticShadingTextureVertexShaderSource,
				ShaderResource.Source.staticShadingTextureFragmentShaderSource + ShaderResource.Source.staticBackShadingFragmentShaderFunctionSource + ""
					+ "vec4 applyAlpha(vec4 color) {\n"
					+ "\treturn color;\n"
					+ "}\n"
			);
		}
	};

	/**
	 * Hook that can rewrite the effect's values each frame before drawing; render calls it only
	 * when one is set.
	 */
	public static interface Constrainer {

		/**
		 * Slot numbers in the array passed to evaluate; render sizes that array to 7 to match.
		 */
		public static interface PropertyIndex {

			public static final int Radius = 0;
			public static final int Distance = 1;
			public static final int Angle = 2;
			public static final int FrontCulling = 3;
			public static final int BackCulling = 4;
			public static final int Reverse = 5;
			public static final int Constrainer = 6;
		}

		/**
		 * Receives the current values boxed as Float, Boolean and Constrainer and may replace them
		 * in place; render reads every slot back afterwards.
		 */
		public void evaluate(Object[] params);
	}

	private static interface ShaderResource {

		static interface Source {

			/**
			 * Passes position, normal, color and texture coordinate through, transforming texture
			 * coordinates by uTextureCoordsMatrix and position by projection times model-view.
			 */
			public static final String staticShadingTextureVertexShaderSource = ""
				+ "#version 100\n"
				+ "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
				+ "precision highp float;\n"
				+ "#else\n"
				+ "precision mediump float;\n"
				+ "#endif\n"
				+ "uniform mat4 uProjectionMatrix;\n"
				+ "uniform mat4 uModelViewMatrix;\n"
				+ "uniform mat3 uTextureCoordsMatrix;\n"
				+ "attribute vec3 aPosition;\n"
				+ "attribute vec3 aNormal;\n"
				+ "attribute vec2 aTextureCoord;\n"
				+ "attribute vec4 aColor;\n"
				+ "varying vec3 vPosition;\n"
				+ "varying vec3 vNormal;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec4 vColor;\n"
				+ "void main() {\n"
				+ "\tvPosition = aPosition;\n"
				+ "\tvNormal = aNormal;\n"
				+ "\tvTextureCoord = (uTextureCoordsMatrix * vec3(aTextureCoord, 1.)).xy;\n"
				+ "\tvColor = aColor;\n"
				+ "\tgl_Position = uProjectionMatrix * uModelViewMatrix * vec4(aPosition, 1.);\n"
				+ "}\n"
				+ "";

			/**
			 * Lights from the eye position with ambient 0.4; the absolute dot product lights both
			 * faces alike, so brightness runs from 0.4 edge-on to 1.0 facing the eye. applyColor
			 * and applyAlpha are only declared here and must be appended.
			 */
			public static final String staticShadingTextureFragmentShaderSource = ""
				+ "#version 100\n"
				+ "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
				+ "precision highp float;\n"
				+ "#else\n"
				+ "precision mediump float;\n"
				+ "#endif\n"
				+ "uniform vec3 uEyePosition;\n"
				+ "uniform mat4 uModelViewMatrix;\n"
				+ "uniform mat3 uInverseTransposeModelViewMatrix;\n"
				+ "uniform sampler2D uTexture;\n"
				+ "varying vec3 vPosition;\n"
				+ "varying vec3 vNormal;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec4 vColor;\n"
				+ "vec4 applyAlpha(vec4 color);\n"
				+ "vec4 applyColor(vec4 color);\n"
				+ "void main() {\n"
				+ "\tvec3 lightPosition = uEyePosition;\n"
				+ "\tvec3 surfaceToLight = normalize(lightPosition - (uModelViewMatrix * vec4(vPosition, 1.)).xyz);\n"
				+ "\tvec3 normal = normalize(uInverseTransposeModelViewMatrix * vNormal);\n"
				+ "\tfloat diffuse = abs(dot(normal, surfaceToLight));\n"
				+ "\tfloat ambient = .4;\n"
				+ "\tvec4 surfaceColor = applyColor(texture2D(uTexture, vTextureCoord));\n"
				+ "\tgl_FragColor = applyAlpha(vec4(surfaceColor.rgb * (ambient + (1. - ambient) * diffuse), surfaceColor.a)) * vec4(vColor.rgb, 1.) * vColor.a;\n"
				+ "}\n"
				+ "";

			public static final String staticFrontShadingFragmentShaderFunctionSource = ""
				+ "vec4 applyColor(vec4 color) {\n"
				+ "\treturn color;\n"
				+ "}\n"
				+ "";

			/**
			 * Keeps 10 percent of the texture and adds 0.9 of white; an opaque red (1, 0, 0, 1)
			 * becomes (1, 0.9, 0.9, 1).
			 */
			public static final String staticBackShadingFragmentShaderFunctionSource = ""
				+ "vec4 applyColor(vec4 color) {\n"
				+ "\tvec4 overlapColor = vec4(1., 1., 1., .9);\n"
				+ "\treturn color * (1. - overlapColor.a) + vec4(vec3(overlapColor) * overlapColor.a, overlapColor.a);\n"
				+ "}\n"
				+ "";

		}

		/**
		 * Names under which the two programs are requested from the rendering context's shared
		 * resource.
		 */
		static interface Key {

			public static final String FrontShadingTextureShaderProgram = "frontShadingTextureShaderProgram";
			public static final String BackShadingTextureShaderProgram = "backShadingTextureShaderProgram";

		}
	}

	/**
	 * Native counterpart of the Java path, taking the bounds array as x, y, width, height along
	 * with the shader, texture and shadow handles and all effect values.
	 */
	private static final native void nativeRender(GLRenderingContext glRenderingContext, int shaderProgramName, int reverseShaderProgramName, int textureTarget, int textureName, int shadowShaderProgramName, int shadowTextureTarget, int shadowTextureName, float radius, float distance, float angle, float[] r, boolean frontCulling, boolean backCulling, boolean reverse);

}
