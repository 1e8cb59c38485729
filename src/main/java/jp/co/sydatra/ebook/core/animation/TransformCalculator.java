/*
 * Animates a Matrix3D by splitting each keyframe matrix into a rotation quaternion, a per-axis
 * scale, a translation and a leftover projection matrix, then blending those parts instead of raw
 * matrix elements. setValue stores a copy of the matrix and fills the parts. calcValueFrom and
 * calcValueTo read the parts of this instance and of another TransformCalculator; an instance that
 * never received setValue holds the parts of the identity. The blend rebuilds P·T·S·R, with the
 * rotation interpolated by slerp, scale and translation linearly, and the projection element by
 * element.
 */
package jp.co.sydatra.ebook.core.animation;

import jp.co.sydatra.ebook.animation.AnimationCalculator;

public class TransformCalculator implements AnimationCalculator {

	/**
	 * Each call returns a fresh instance, since every calculator keeps its own decomposed parts
	 * and scratch array.
	 */
	public static final AnimationCalculator.Factory factory =
			new AnimationCalculator.Factory() {
				@Override
				public AnimationCalculator createCalculator() {
					return new TransformCalculator();
				}
			};

	/**
	 * Copy of the last matrix passed to setValue; getValue() hands out this object itself.
	 */
	private final Matrix3D value = new Matrix3D();
	/**
	 * What remains of the set matrix after its affine part is removed: value·A⁻¹, where A is value
	 * with its bottom row forced to (0,0,0,1); for an affine, invertible value this is the
	 * identity.
	 */
	private final Matrix3D projectionMatrix = new Matrix3D();
	private final Quaternion quaternion = new Quaternion();
	private final float[] scale = new float[] { 1f, 1f, 1f };
	private final float[] translation = new float[] { 0f, 0f, 0f };
	/**
	 * Scratch array shared by parseValue and calcValue.
	 */
	private final float[] workMatrix = new float[16];

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void getValue(Object value) {
		((Matrix3D)value).copyFrom(this.value);
	}

	@Override
	public void setValue(Object value) {
		// The matrix is copied first, so later changes to the caller's object do not alter this
		// keyframe's stored value.
		this.value.copyFrom((Matrix3D)value);
		parseValue(
				projectionMatrix,
				quaternion,
				scale,
				translation,
				workMatrix,
				(Matrix3D)value);
	}

	@Override
	public void calcValueFrom(
			float percentage, AnimationCalculator from, Object value) {
		// from is the start and this instance the end: percentage 0 follows from's parts and 1
		// this instance's parts; a calculator of another type makes the cast throw
		// ClassCastException.
		TransformCalculator calculator = (TransformCalculator)from;

		calcValue(
				(Matrix3D)value,
				calculator.projectionMatrix,
				calculator.quaternion,
				calculator.scale,
				calculator.translation,
				projectionMatrix,
				quaternion,
				scale,
				translation,
				workMatrix,
				percentage);
	}

	@Override
	public void calcValueTo(
			float percentage, AnimationCalculator to, Object value) {
		// Mirror of calcValueFrom: this instance is the start and to is the end.
		TransformCalculator calculator = (TransformCalculator)to;

		calcValue(
				(Matrix3D)value,
				projectionMatrix,
				quaternion,
				scale,
				translation,
				calculator.projectionMatrix,
				calculator.quaternion,
				calculator.scale,
				calculator.translation,
				workMatrix,
				percentage);
	}

	private static void calcValue(
			Matrix3D dst,
			Matrix3D src1_projectionMatrix,
			Quaternion src1_quaternion,
			float[] src1_scale,
			float[] src1_translation,
			Matrix3D src2_projectionMatrix,
			Quaternion src2_quaternion,
			float[] src2_scale,
			float[] src2_translation,
			float[] workMatrix,
			float percentage) {

		// Resets dst because toMatrix writes only the 3×3 rotation block, and the fourth row and
		// column must be (0,0,0,1) for the steps below.
		dst.setIdentity();

		Quaternion quaternion = new Quaternion();
		calcInterpolatedQuaternion(
				quaternion, src1_quaternion, src2_quaternion, percentage);
		quaternion.toMatrix(dst);

		// postScale scales rows, so dst becomes S·R.
		dst.postScale(
				calcInterpolatedValue(
						src1_scale[0], src2_scale[0], percentage),
				calcInterpolatedValue(
						src1_scale[1], src2_scale[1], percentage),
				calcInterpolatedValue(
						src1_scale[2], src2_scale[2], percentage));

		// The fourth column is still (0,0,0,1), so postTranslate writes the interpolated offset to
		// elements 12–14 and changes nothing else.
		dst.postTranslate(
				calcInterpolatedValue(
						src1_translation[0], src2_translation[0], percentage),
				calcInterpolatedValue(
						src1_translation[1], src2_translation[1], percentage),
				calcInterpolatedValue(
						src1_translation[2], src2_translation[2], percentage));

		float[] src1_projectionValues = src1_projectionMatrix.getValues();
		float[] src2_projectionValues = src2_projectionMatrix.getValues();

		// All 16 projection elements are blended linearly, and postConcat then multiplies them on
		// the left, giving dst = P·T·S·R.
		for (int index = 0; index < workMatrix.length; index++) {
			workMatrix[index] = calcInterpolatedValue(
					src1_projectionValues[index],
					src2_projectionValues[index],
					percentage);
		}

		dst.postConcat(workMatrix);
	}

	private static void calcQuaternionInterpolationCoefficient(
			float[] coefficient, Quaternion src1, Quaternion src2, float percentage) {
		float dot = Quaternion.dot(src1, src2);
		// With dot = cos φ, 2·dot² − 1 = cos 2φ, so theta is the angle to whichever of src2 or
		// −src2 is nearer, within 0…π/2. min(1, …) keeps rounding from pushing acos past 1, where
		// it returns NaN.
		float theta = (float)(Math.acos(Math.min(1f, 2f * dot * dot - 1f)) / 2.0);
		float sine = (float)Math.sin(theta);

		// sine is 0 when the quaternions are equal or opposite; the weights (1, 0) then return
		// src1 for every percentage.
		if (sine != 0f) {
			coefficient[0] = (float)(Math.sin((1f - percentage) * theta) / sine);

			// A negative dot flips the second weight, blending toward −src2, the same rotation
			// along the shorter arc. Example: src1 = (0,0,0,1) and src2 = (0,0,0.7071,0.7071) give
			// dot 0.7071 and theta π/4; at 0.5 both weights are sin(π/8)/sin(π/4) ≈ 0.541, giving
			// (0,0,0.383,0.924), a 45° turn about z.
			if (dot > 0f) {
				coefficient[1] = (float)(Math.sin(percentage * theta) / sine);
			} else {
				coefficient[1] = (float)(-Math.sin(percentage * theta) / sine);
			}
		} else {
			coefficient[0] = 1f;
			coefficient[1] = 0f;
		}
	}

	private static void calcInterpolatedQuaternion(
			Quaternion dst,
			Quaternion src1,
			Quaternion src2,
			float percentage) {
		float[] coefficient = new float[] { 1f, 0f };

		calcQuaternionInterpolationCoefficient(
				coefficient, src1, src2, percentage);

		float[] src1_values = src1.getValues();
		float[] src2_values = src2.getValues();

		dst.setValues(
				coefficient[0] * src1_values[0] + coefficient[1] * src2_values[0],
				coefficient[0] * src1_values[1] + coefficient[1] * src2_values[1],
				coefficient[0] * src1_values[2] + coefficient[1] * src2_values[2],
				coefficient[0] * src1_values[3] + coefficient[1] * src2_values[3]);
	}

	private static void parseValue(
			Matrix3D projectionMatrix,
			Quaternion quaternion,
			float[] scale,
			float[] translation,
			float[] workMatrix,
			Matrix3D value) {
		float[] values = value.getValues();
		// Each scale factor is the length of one of the first three columns; a zero-length column
		// makes the divisions below give NaN or infinity.
		float xScale = (float)Math.sqrt(
				values[0] * values[0] +
				values[1] * values[1] +
				values[2] * values[2]);
		float yScale = (float)Math.sqrt(
				values[4] * values[4] +
				values[5] * values[5] +
				values[6] * values[6]);
		float zScale = (float)Math.sqrt(
				values[8] * values[8] +
				values[9] * values[9] +
				values[10] * values[10]);

		scale[0] = xScale;
		scale[1] = yScale;
		scale[2] = zScale;

		// The translation is the fourth column, elements 12–14.
		translation[0] = values[12];
		translation[1] = values[13];
		translation[2] = values[14];

		// Dividing each column by its length removes the scale, leaving the rotation for the
		// quaternion.
		quaternion.fromMatrix(
				values[0] / xScale,
				values[1] / xScale,
				values[2] / xScale,
				values[4] / yScale,
				values[5] / yScale,
				values[6] / yScale,
				values[8] / zScale,
				values[9] / zScale,
				values[10] / zScale);

		// workMatrix becomes the affine part A of value: the same elements with the fourth row
		// replaced by (0,0,0,1).
		workMatrix[0] = values[0];
		workMatrix[1] = values[1];
		workMatrix[2] = values[2];
		workMatrix[3] = 0f;
		workMatrix[4] = values[4];
		workMatrix[5] = values[5];
		workMatrix[6] = values[6];
		workMatrix[7] = 0f;
		workMatrix[8] = values[8];
		workMatrix[9] = values[9];
		workMatrix[10] = values[10];
		workMatrix[11] = 0f;
		workMatrix[12] = values[12];
		workMatrix[13] = values[13];
		workMatrix[14] = values[14];
		workMatrix[15] = 1f;

		// postConcat multiplies by value on the left, so projectionMatrix = value·A⁻¹ and value =
		// projection·A.
		projectionMatrix.setInvert(workMatrix);
		projectionMatrix.postConcat(value);
	}

	private static float calcInterpolatedValue(
			float src1, float src2, float percentage) {
		// Linear blend: 0 gives src1, 1 gives src2, and values outside 0…1 extrapolate; a scale
		// going from 2 to 6 is 3 at 0.25.
		return src1 + (src2 - src1) * percentage;
	}
}
