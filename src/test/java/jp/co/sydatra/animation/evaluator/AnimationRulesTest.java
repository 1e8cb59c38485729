/*
 * Checks the numeric behaviour of the animation evaluators and Matrix3x3 with small hand-built
 * cases. The first test interpolates transforms, undoes a difference with minus and plus, and
 * samples an angle evaluator and two timing functions. The second builds a matrix from a known
 * rotation, stretch and translation and checks that polarDecompose gets each part back.
 */
package jp.co.sydatra.animation.evaluator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sydatra.animation.AnimationTimingFunction;
import jp.co.sydatra.animation.graphics.MutableTransform;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.math.Matrix3x3;

/**
 * Interpolation and decomposition rules that animations of transforms rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationRulesTest {

	@Test
	public void transformsTurnAndScaleHalfWayRatherThanBlendingElements() {
		TransformAnimationEvaluator evaluator = TransformAnimationEvaluator.getInstance();
		Transform from = new Transform();
		Transform to = MutableTransform.rotationTransform(90, 0, 0, 1).postScale(3, 3, 1).postTranslate(100, 0, 0);
		// Half way from identity to rotate 90, scale 3, move 100 gives rotate 45, scale 2 (half
		// way from 1 to 3), move 50.
		Transform expected = MutableTransform.rotationTransform(45, 0, 0, 1).postScale(2, 2, 1).postTranslate(50, 0, 0);
		assertArrayEquals(expected.getValues(), evaluator.apply(from, to, 0.5f).getValues(), 1e-4f);

		// A mirrored end value is reached exactly.
		Transform mirrored = MutableTransform.rotationTransform(90, 0, 0, 1).postScale(-1, 1, 1);
		assertArrayEquals(mirrored.getValues(), evaluator.apply(from, mirrored, 1f).getValues(), 1e-4f);

		Transform by = MutableTransform.translationTransform(5, 6, 0).postRotate(30, 0, 0, 1);
		// Applying minus and then plus with the same operand must give the starting transform
		// back.
		assertArrayEquals(to.getValues(), evaluator.plus(evaluator.minus(to, by), by).getValues(), 1e-4f);

		// 350 to 10 crosses zero, and the short way is 20 degrees; half of it lands on 360, not on
		// 180.
		assertEquals(360f, DegreeAngleAnimationEvaluator.getInstance().apply(350f, 10f, 0.5f), 1e-4f);
		assertEquals(0.3f, AnimationTimingFunction.Linear.apply(0.3f), 0f);
		// The eased midpoint is about 0.80, where linear timing would give 0.5.
		assertEquals(0.8024f, AnimationTimingFunction.Default.apply(0.5f), 1e-3f);
	}

	@Test
	public void polarDecompositionSplitsAffineMatricesIntoTranslationRotationAndStretch() {
		float[] rotation = Matrix3x3.newRotation(30, 0, 0);
		// Symmetric and positive definite (determinant 1.75), as the stretch factor of a polar
		// decomposition is.
		float[] stretch = new float[] { 2, 0.5f, 0, 0.5f, 1, 0, 0, 0, 1 };
		float[] src = new float[9];
		Matrix3x3.setConcat(src, rotation, stretch);
		// Indices 6 and 7 hold the translation in this layout, as the newTranslation comparison
		// below confirms.
		src[6] = 7;
		src[7] = -3;
		float[] scale = new float[9], rotate = new float[9], translation = new float[9];
		Matrix3x3.polarDecompose(scale, rotate, translation, src);
		assertArrayEquals(stretch, scale, 1e-4f);
		assertArrayEquals(rotation, rotate, 1e-4f);
		assertArrayEquals(Matrix3x3.newTranslation(7, -3), translation, 1e-4f);

		// A uniform scale has one stretch value twice.
		Matrix3x3.setConcat(src, Matrix3x3.newRotation(60, 0, 0), Matrix3x3.newScale(2, 2));
		Matrix3x3.polarDecompose(scale, rotate, translation, src);
		assertArrayEquals(Matrix3x3.newScale(2, 2), scale, 1e-4f);
		assertArrayEquals(Matrix3x3.newRotation(60, 0, 0), rotate, 1e-4f);
	}
}
