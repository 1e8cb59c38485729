/*
 * Renders small layer trees into 100 by 100 ARGB bitmaps under Robolectric and checks single
 * pixels. Each tree test fills the shared root inside an AnimationTransaction with animation
 * switched off, commits it, and calls render. render sends one animation frame from the root into
 * a fresh bitmap through the non-native canvas context. The animation test moves the shadow system
 * clock on between renders, so each frame samples its animations at a known elapsed time. The
 * clipping test calls the rendering context directly, without layers.
 */
package jp.co.sydatra.animation.layer.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationTimingFunction;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.evaluator.ColorAnimationEvaluator;
import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.BasicAnimation;
import jp.co.sydatra.animation.layer.DefaultPropertyAnimationLayer;
import jp.co.sydatra.animation.layer.KeyFrameAnimation;
import jp.co.sydatra.animation.layer.canvas.CanvasRenderingContext;
import jp.co.sydatra.animation.layer.opengl.GLRenderingContext;

/**
 * Layer trees drawn as the canvas session draws them: a frame through the rendering context that
 * CanvasRenderingContext.Factory picks, here the Java one, as no GLAnimation library is present.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericLayerRenderingTest {

	/**
	 * Root shared by the tree tests; each sets its bounds to the bitmap's 100 by 100, and render
	 * draws what hangs from it.
	 */
	private final NopLayer root = new NopLayer();

	@Test
	public void runningBasicAndKeyFrameAnimationsDrawTheirValuesOfEachFrame() {
		// Set-up runs with animation disabled so the bounds, frames and sublayers below are in
		// place when the first frame is drawn; the explicit animations added below are what later
		// frames sample.
		AnimationTransaction.begin().setAnimationEnabled(false);
		root.setBounds(new Rect2(0, 0, 100, 100));
		ColorLayer left = new ColorLayer(Color.Black);
		left.setFrame(new Rect2(0, 0, 50, 100));
		ColorLayer right = new ColorLayer(Color.White);
		right.setFrame(new Rect2(50, 0, 50, 100));
		root.addSublayer(left);
		root.addSublayer(right);

		// Linear black-to-white fade over 1000 ms on the left half, so the grey of a pixel there
		// follows elapsed time directly.
		BasicAnimation<Color> fade = new BasicAnimation<Color>(ColorLayer.AnimationPropertyPath.Color, ColorAnimationEvaluator.getInstance());
		fade.setFromValue(Color.Black);
		fade.setToValue(Color.White);
		fade.setDuration(1000);
		fade.setTimingFunction(AnimationTimingFunction.Linear);
		left.addAnimation("fade", fade);

		// Key frames for the right layer, whose frame centre is (75, 50): it falls 100 px in the
		// first half of the duration and holds at y 150, where its 100 px tall body lies wholly
		// below the bitmap.
		@SuppressWarnings("unchecked")
		KeyFrameAnimation.Value<Point3>[] values = new KeyFrameAnimation.Value[] {
				new KeyFrameAnimation.Value<Point3>(0f, new Point3(75, 50, 0)),
				new KeyFrameAnimation.Value<Point3>(0.5f, new Point3(75, 150, 0)),
				new KeyFrameAnimation.Value<Point3>(1f, new Point3(75, 150, 0)) };
		KeyFrameAnimation<Point3> drop = new KeyFrameAnimation<Point3>(DefaultPropertyAnimationLayer.AnimationPropertyPath.Position);
		drop.setValues(values);
		drop.setDuration(1000);
		drop.setTimingFunction(AnimationTimingFunction.Default);
		right.addAnimation("drop", drop);
		AnimationTransaction.commit();

		// The clock advances below count from this frame: the next render samples 254 ms in and
		// the last 754 ms in.
		render(); // both start on this frame
		ShadowSystemClock.advanceBy(Duration.ofMillis(254));
		Bitmap quarter = render();
		// Fade at 254 ms: 0.254 × 255 ≈ 65, compared with 0x40 (64) within the tolerance of 6 that
		// assertGray allows.
		assertGray(0x40, quarter.getPixel(25, 50));
		// Eased to about 0.41, the first leg is 82% done: the top edge is near y 82. Linear timing
		// would have it at 50.
		assertEquals(0, quarter.getPixel(75, 60) >>> 24);
		assertEquals(0xffffffff, quarter.getPixel(75, 90));

		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		Bitmap threeQuarters = render();
		// Fade at 754 ms: 0.754 × 255 ≈ 192, compared with 0xbf (191).
		assertGray(0xbf, threeQuarters.getPixel(25, 50));
		// Second leg: the layer stays at 150, below y 100.
		assertEquals(0, threeQuarters.getPixel(75, 90) >>> 24);
	}

	@Test
	public void curlingLayerDrawsItsPageAndItsBlurredShadowWithoutGL() {
		// The GL factory, given a shared resource built from null, must come back non-native, so
		// the curl below is drawn on the Java path.
		GLRenderingContext gl = GLRenderingContext.Factory.create(new GLRenderingContext.SharedResource(null), 100, 100);
		assertFalse(gl.isNative());

		AnimationTransaction.begin().setAnimationEnabled(false);
		root.setBounds(new Rect2(0, 0, 100, 100));
		CurlingEffectLayer curl = new CurlingEffectLayer();
		curl.setFrame(new Rect2(0, 0, 100, 100));
		curl.setRadius(10);
		curl.setDistance(40);
		ColorLayer page = new ColorLayer(Color.Red);
		// The page spans 20 to 80 on both axes inside the 100 by 100 curl layer.
		page.setFrame(new Rect2(20, 20, 60, 60));
		page.setShadowOpacity(1); // radius 6, offset 6 up
		curl.addSublayer(page);
		root.addSublayer(curl);
		AnimationTransaction.commit();

		// With the page top at y 20 and the shadow moved 6 up, the shadow's own top edge is at y
		// 14; y 16 falls in the blurred band, and y 6 lies more than the blur radius above that
		// edge.
		Bitmap bitmap = render();
		assertEquals(0xffff0000, bitmap.getPixel(50, 50));
		// The shadow band above the page fades out: half way through it is black, partly
		// transparent; a hard-edged shadow would be opaque there.
		int shadow = bitmap.getPixel(50, 16);
		// getPixel returns unpremultiplied ARGB, so a black shadow has zero colour bits at any
		// alpha.
		assertEquals(0, shadow & 0xffffff);
		// An alpha strictly between 0x20 and 0xf0 shows a partial blur; the hex pixel is the
		// failure message.
		assertTrue(Integer.toHexString(shadow), (shadow >>> 24) > 0x20 && (shadow >>> 24) < 0xf0);
		assertEquals(0, bitmap.getPixel(50, 6) >>> 24);
	}

	@Test
	public void orClippingWithoutReverseClippingAddsTheRectToTheClip() {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		CanvasRenderingContext context = CanvasRenderingContext.Factory.create(
				new CanvasRenderingContext.SharedResource(), new Canvas(bitmap), 100, 100);
		// The context's origin is the canvas centre: these keep the left and right 40 px.
		context.andClipping(new Rect2(-50, -50, 40, 100));
		// The AND clip keeps x -50 to -10, bitmap columns 0 to 40; the OR clip adds x 10 to 50,
		// columns 60 to 100. The fill reaches columns 20 and 80 but not 50, which lies in the gap
		// from 40 to 60.
		context.orClipping(new Rect2(10, -50, 40, 100));
		context.renderColor(Color.Black, new Rect2(-50, -50, 100, 100));
		assertEquals(0xff000000, bitmap.getPixel(20, 50));
		assertEquals(0xff000000, bitmap.getPixel(80, 50));
		assertEquals(0, bitmap.getPixel(50, 50) >>> 24);
	}

	/**
	 * Each call draws into a new transparent bitmap, so the pixels show this frame alone.
	 */
	private Bitmap render() {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		CanvasRenderingContext context = CanvasRenderingContext.Factory.create(
				new CanvasRenderingContext.SharedResource(), new Canvas(bitmap), 100, 100);
		assertFalse(context.isNative());
		root.dispatchRenderAnimationFrame(new AnimationContext(), context);
		return bitmap;
	}

	/**
	 * The pixel must be opaque, and its low byte, the blue channel, must be within 6 of expected;
	 * the ints widen to the double overload of assertEquals that takes a delta.
	 */
	private static void assertGray(int expected, int pixel) {
		assertEquals(0xff, pixel >>> 24);
		assertEquals(Integer.toHexString(pixel), expected, pixel & 0xff, 6);
	}
}
