/*
 * Shows a spinning progress indicator that appears only after a short delay. The constructor sizes
 * the layer from the viewer style's minWidth. The first instance also draws the style's
 * indeterminate drawable into a bitmap texture, which every later instance reuses. startProgress
 * hides the layer and schedules an endless rotation keyframe animation to begin 0.8 after the
 * current animation time, and the animation listener makes the layer visible once that animation
 * starts. stopProgress removes the animation and hides the layer, and renderInContext draws the
 * shared texture centred in the current bounds.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationTimingFunction;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.MutableTransform;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.layer.KeyFrameAnimation;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.R;
import jp.co.sydatra.opengl.resource.TextureImage;

/**
 * ページ表示中プログレス
 * 
 */
public class PageProgressLayer extends GenericLayer {

	/**
	 * プログレス表示開始までの遅延時間
	 */
	private static final float PROGRESS_START_DELAY = 0.8f;

	/**
	 * 変換の値
	 */
	private static final KeyFrameAnimation.Value<Transform>[] sValues;
	static {
		// Three rotations about the z axis, a third of a turn apart; the last keyframe goes back
		// to t0, so each cycle runs 0→120→240→360 degrees and joins the next cycle without a jump.
		MutableTransform t0 = MutableTransform.rotationTransform(0, 0, 0, 1);
		MutableTransform t1 = MutableTransform.rotationTransform(120, 0, 0, 1);
		MutableTransform t2 = MutableTransform.rotationTransform(240, 0, 0, 1);
		sValues = new KeyFrameAnimation.Value[] {
			new KeyFrameAnimation.Value<Transform>(0.0f, t0),
			new KeyFrameAnimation.Value<Transform>(1.0f / 3, t1),
			new KeyFrameAnimation.Value<Transform>(2.0f / 3, t2),
			new KeyFrameAnimation.Value<Transform>(1.0f, t0)
		};
	};

	/**
	 * 補間方法
	 */
	private static final AnimationTimingFunction[] sTimingFunctions;
	static {
		// Four keyframes make three intervals, so there is one linear function for each interval,
		// giving a constant turning speed.
		sTimingFunctions = new AnimationTimingFunction[] {
			AnimationTimingFunction.Linear,
			AnimationTimingFunction.Linear,
			AnimationTimingFunction.Linear
		};
	}

	/**
	 * プログレス表示のイメージ
	 */
	private static TextureImage sProgressTextureImage;

	/**
	 * コンストラクタ
	 */
	public PageProgressLayer() {
		// リソースからインジケーターを作成する
		final Resources res = HBCoreUtil.getResources();
		// The order of this array matters: the attributes are read below by position, 0 for the
		// drawable and 1 for minWidth.
		final int[] attrs = new int[] {
				android.R.attr.indeterminateDrawable,
				android.R.attr.minWidth,
		};
		final TypedArray a = HBCoreUtil.getContext().obtainStyledAttributes(
				R.style.HBViewerCore_Viewer, attrs);
		// Falls back to 1 pixel when the style gives no minWidth.
		final int minSize = a.getDimensionPixelSize(1, 1);

		// フレームを設定
		AnimationTransaction.begin();
		// A square of minSize per side, the same size as the bitmap drawn below.
		setBounds(new Rect2(0, 0, minSize, minSize));
		AnimationTransaction.commit();

		// テクスチャイメージを作成
		if (sProgressTextureImage == null) {
			// プログレスアイコンの作成
			final Drawable progressDrawable = res.getDrawable(
					a.getResourceId(0, 0),
					HBCoreUtil.getContext().getTheme());

			// プログレスイメージのテクスチャ作成
			final Bitmap progressBitmap = Bitmap
					.createBitmap(minSize, minSize, Bitmap.Config.ARGB_8888);

			// Drawing once stores a single still frame; the spinning comes from the layer's
			// transform animation.
			progressDrawable.setBounds(0, 0, minSize, minSize);
			progressDrawable.draw(new Canvas(progressBitmap));
			sProgressTextureImage = new TextureImage(progressBitmap);
		}

		// Recycled only at the end, because the texture branch still reads getResourceId from it.
		a.recycle();
	}

	/**
	 * プログレス表示の開始
	 */
	public void startProgress() {
		// A pending or running "progress" animation turns repeat calls into no-ops, so the start
		// delay is not restarted.
		if (getAnimation("progress") != null) {
			return;
		}

		// レイヤーを不可視する
		AnimationTransaction.begin().setAnimationEnabled(false);
		// Hidden with animation disabled, so the layer disappears at once and stays hidden during
		// the delay.
		setHidden(true);
		removeAllAnimations();

		// アニメーションを作成し開始する
		final KeyFrameAnimation<Transform> animation = new KeyFrameAnimation<Transform>(
				"defaultPropertyAnimationLayer.transform");
		// Repeats forever at 500 per turn, until stopProgress removes it.
		animation.setRepeatCount(Float.POSITIVE_INFINITY);
		animation.setDuration(500);
		animation.setValues(sValues);
		animation.setTimingFunctions(sTimingFunctions);

		// 開始時間の設定
		final double startTime = AnimationContext
				.getCurrentAnimationTime() + PROGRESS_START_DELAY;
		// Begins PROGRESS_START_DELAY after now; if stopProgress runs first, the animation is
		// removed while the layer is still hidden.
		animation.setBeginTime(startTime);
		animation.addListener(mAnimationListener);
		addAnimation("progress", animation);
		AnimationTransaction.commit();
	}

	/**
	 * プログレス表示の終了
	 */
	public void stopProgress() {
		final AnimationTransaction trans = AnimationTransaction.begin();

		trans.setAnimationEnabled(false);
		// Animations are removed with animation disabled; setHidden below then runs with animation
		// enabled again, unlike in startProgress.
		removeAllAnimations();
		trans.setAnimationEnabled(true);
		setHidden(true);
		AnimationTransaction.commit();
	}

	/**
	 * 描画
	 */
	@Override
	public void renderInContext(final AnimationContext context, final RenderingContext r) {
		if (sProgressTextureImage == null) {
			return;
		}

		final Rect2 bounds = getAnimationProperty(context).getBounds();
		final Bitmap icon = sProgressTextureImage.getImage();
		final float iconWidth = icon.getWidth();
		final float iconHeight = icon.getHeight();
		// Centres the icon. Example: bounds at (0,0) of size 48 and an icon of 32 give a rect at
		// (8,8) of size 32×32.
		final Rect2 rect = new Rect2(bounds.getOrigin().getX()
				+ (bounds.getSize().getWidth() - iconWidth) / 2, bounds
				.getOrigin().getY()
				+ (bounds.getSize().getHeight() - iconHeight) / 2, iconWidth,
				iconHeight);

		// 描画
		r.renderImage(sProgressTextureImage, rect);
	}

	/**
	 * アニメーションリスナ
	 */
	private final jp.co.sydatra.animation.Animation.Listener mAnimationListener = new jp.co.sydatra.animation.Animation.Listener() {
		@Override
		public void onAnimationStopped(boolean finished) {
			// 停止時の処理は行わない
		}

		@Override
		public void onAnimationStarted() {
			// レイヤーを可視化する
			AnimationTransaction.begin().setAnimationEnabled(true);
			// Makes the layer visible only when the delayed animation actually begins.
			setHidden(false);
			AnimationTransaction.commit();
		}
	};
}
