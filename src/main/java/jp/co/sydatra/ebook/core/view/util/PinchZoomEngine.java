package jp.co.sydatra.ebook.core.view.util;

import jp.co.sydatra.animation.graphics.Point2;

/**
 * ピンチズーム処理エンジン
 */
public final class PinchZoomEngine {

	/**
	 * ズームに関するリスナ
	 */
	public interface PinchZoomEngineListener {
		/**
		 * 拡大率が変更された時に呼ばれる。
		 * @param scale 新しい拡大率
		 */
		void onZoomScaleChanged(float scale);
	}
	/** ピンチ開始時のズーム倍率と現在のズーム倍率 */
	private float  mFirstScale = 1.0f, mCurrentScale = 1.0f;
	/** ズーム倍率の範囲 */
	private float  mMinScale = 0.5f, mMaxScale = 2.0f;
	/** ズームの中心点 */
	private final float[] mCenterPoint = {0, 0};
	/** ピンチ時の中心点 */
	private final float[] mPinchPoint = {0, 0};
	/** ピンチ開始時の指の中心点 */
	private final float[] mFirstPinchPoint = {0, 0};
	/** 基準となる中心点 */
	private final float[] mBaseCenterPoint = {0, 0};
	/** ピンチ開始時の指の間の距離 */
	private float mFirstDistance;

	private PinchZoomEngineListener mListener;
	private boolean mIsZooming = false;

	/**
	 * 倍率が範囲外に出た分に掛ける減衰係数
	 */
	private static final float OVERSCALE_RESISTANCE = 0.33f;

	public final void setBaseCenterPoint(float x, float y) {
		mBaseCenterPoint[0] = x;
		mBaseCenterPoint[1] = y;
	}

	public final float[] getBaseCenterPoint() {
		return getBaseCenterPoint(new float[2]);
	}

	public final float[] getBaseCenterPoint(float result[]){
		result[0] = mBaseCenterPoint[0];
		result[1] = mBaseCenterPoint[1];
		return result;
	}

	/**
	 * ピンチゾーム時のズーム中心位置を取得します。
	 *
	 * @return ズーム中心位置
	 */
	public final Point2 getCenterPoint() {
		return new Point2(mCenterPoint[0], mCenterPoint[1]);
	}

	/**
	 * ピンチイン、ピンチアウトする場合の中心位置を取得します
	 *
	 * @return 中心点
	 */
	public final Point2 getPinchPoint(){
		return new Point2(mPinchPoint[0], mPinchPoint[1]);
	}

	/**
	 * ピンチゾーム処理を開始します。
	 *
	 * @param ax 指１のｘ座標
	 * @param ay 指１のｙ座標
	 * @param bx 指２のｘ座標
	 * @param by 指２のｙ座標
	 */
	public final void beginPinch(final float ax, final float ay, final float bx, final float by) {
		final float distance = (float) Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay));
		mFirstDistance = distance;

		final float centerX = (bx + ax) / 2;
		final float centerY = (by + ay) / 2;

		mPinchPoint[0] = centerX;
		mPinchPoint[1] = centerY;
		mFirstPinchPoint[0] = centerX;
		mFirstPinchPoint[1] = centerY;

		// Scale is relative to the scale at pinch start, so successive pinches compound.
		mFirstScale = mCurrentScale;

		mIsZooming = true;
	}

	/**
	 * ピンチゾームの移動処理を行います。
	 *
	 * @param ax 指１のｘ座標
	 * @param ay 指１のｙ座標
	 * @param bx 指２のｘ座標
	 * @param by 指２のｙ座標
	 */
	public final void movePinch(final float ax, final float ay, final float bx, final float by) {
		final float distance = (float) Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay));
		mPinchPoint[0] = (bx + ax) / 2;
		mPinchPoint[1] = (by + ay) / 2;

		// For example, a first scale of 1.0 with distance going from 100 to 150 gives 1.5.
		mCurrentScale = (mFirstScale * (distance / mFirstDistance));
		// Past the range only a third of the excess is applied, and the value is not clamped. For
		// example, with max 2.0, a raw 2.6 gives 2.0 + 0.6 * 0.33 = 2.198.
		if (mCurrentScale < mMinScale) {
			mCurrentScale = mMinScale + (mCurrentScale - mMinScale)
					* OVERSCALE_RESISTANCE;
		} else if (mCurrentScale > mMaxScale) {
			mCurrentScale = mMaxScale + (mCurrentScale - mMaxScale)
					* OVERSCALE_RESISTANCE;
		}

		// Must run after mCurrentScale is updated, because the center rule depends on the new
		// scale.
		moveCenterPoint();

		if(mListener != null){
			mListener.onZoomScaleChanged(mCurrentScale);
		}

		mIsZooming = true;
	}

	/**
	 * 基準中心点のリセット
	 */
	public final void reset() {
		// Clears only the base center. Scale and range are kept.
		mBaseCenterPoint[0] = 0;
		mBaseCenterPoint[1] = 0;
	}

	/**
	 * センターポイントを移動します。
	 */
	private final void moveCenterPoint() {
		final float baseX = mFirstPinchPoint[0];
		final float baseY = mFirstPinchPoint[1];

		float centerX = mBaseCenterPoint[0];
		float centerY = mBaseCenterPoint[1];

		final float deltaX = baseX - mPinchPoint[0];
		final float deltaY = baseY - mPinchPoint[1];

		// Only when zoomed in, the center mirrors finger motion about the start point, as start +
		// (start - current). Moving the fingers 30 to the right puts the center 30 left of the
		// start. Otherwise the base center is used.
		if (mCurrentScale > 1.0f) {
			centerX = baseX + deltaX;
			centerY = baseY + deltaY;
		}

		mCenterPoint[0] = centerX;
		mCenterPoint[1] = centerY;
	}

	/**
	 * ピンチゾーム処理を終了します。
	 *
	 * @param ax 指１のｘ座標
	 * @param ay 指１のｙ座標
	 * @param bx 指２のｘ座標
	 * @param by 指２のｙ座標
	 */
	public final void endPinch(final float ax, final float ay, final float bx, final float by) {

		// The coordinates are not used. The scale stays where movePinch left it, even outside the
		// range.
		mIsZooming = false;
	}

	/**
	 * ズームの上限を取得します。
	 *
	 * @return ズーム上限値
	 */
	public final float getMaxZoomScale() {
		return mMaxScale;
	}

	/**
	 * ズームの下限値を取得します。
	 *
	 * @return ズーム下限値
	 */
	public final float getMinZoomScale() {
		return mMinScale;
	}

	/**
	 * 現在のズーム倍率を取得します。
	 *
	 * @return 現在のズーム倍率
	 */
	public final float getZoomScale() {
		return mCurrentScale;
	}

	/**
	 * ピンチズーム中か否かを調べます。
	 *
	 * @return ピンチズーム中ならtrue、そうでなければfalse
	 */
	public final boolean isZooming() {
		return mIsZooming;
	}

	/**
	 * ズーム処理に関するリスナを登録します。
	 *
	 * @param listener リスナ
	 */
	public final void setListener(final PinchZoomEngineListener listener) {
		mListener = listener;
	}

	/**
	 * ズーム倍率の範囲を指定します。
	 *
	 * @param min 最小値
	 * @param max 最大値
	 */
	public final void setScaleRange(final float min, final float max) {
		// The values are stored as given, and the current scale is not adjusted to them.
		mMinScale = min;
		mMaxScale = max;
	}

	/**
	 * 指定した倍率までズームします。
	 *
	 * @param value ズーム倍率
	 */
	public final void zoomTo(final float value) {
		// Sets the scale without a range check or a listener call. The next beginPinch takes it as
		// the starting scale.
		mCurrentScale = value;
	}
}
