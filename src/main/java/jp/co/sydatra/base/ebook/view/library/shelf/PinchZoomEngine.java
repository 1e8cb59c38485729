package jp.co.sydatra.base.ebook.view.library.shelf;

/**
 * ピンチズームの処理を制御するクラス。
 */
public final class PinchZoomEngine {

	/** 倍率が範囲外に出たときに掛ける抵抗係数 */
	private static final float OVERSCALE_RESISTANCE = 0.33f;

	private float mFirstDistance;

	private float mFirstScale = 1.0f;

	private float mCurrentScale = 1.0f;

	private float mMinScale = 0.5f;

	private float mMaxScale = 2.0f;

	/** キャッシュ用中心座標(x, y) */
	private final float[] mCenterPoint = new float[] { 0, 0 };

	/** キャッシュ用ピンチ点座標(x, y) */
	private final float[] mPinchPoint = new float[] { 0, 0 };

	/** ピンチ開始時のピンチ点座標(x, y) */
	private final float[] mFirstPinchPoint = new float[] { 0, 0 };

	/** キャッシュ用基準点座標(x, y) */
	private final float[] mBaseCenterPoint = new float[] { 0, 0 };

	private final float[] mScreenSize = new float[] { 0, 0 };

	private boolean mIsZooming = false;

	/**
	 * 画像拡縮時の中心座標を設定します。
	 * @param x 中心座標のx座標
	 * @param y 中心座標のy座標
	 */
	public final void setBaseCenterPoint(float x, float y) {
		mBaseCenterPoint[0] = x;
		mBaseCenterPoint[1] = y;
	}

	/**
	 * 画像拡縮時の中心座標を取得します。
	 * @return 中心座標(x, y)
	 */
	public final float[] getBaseCenterPoint() {
		return getBaseCenterPoint(new float[2]);
	}

	/**
	 * 画像拡縮時の中心座標を指定された配列にコピーして取得します。
	 * @param out コピー先配列
	 * @return 中心座標(x, y)
	 */
	public final float[] getBaseCenterPoint(float[] out) {
		// out needs at least two elements.
		out[0] = mBaseCenterPoint[0];
		out[1] = mBaseCenterPoint[1];
		return out;
	}

	/**
	 * 画面サイズの設定を行います。
	 * @param width 画面幅
	 * @param height 画面高さ
	 */
	public final void setScreenSize(float width, float height) {
		mScreenSize[0] = width;
		mScreenSize[1] = height;
	}

	/**
	 * 画像拡縮時の中心座標を取得します。
	 * @return 中心座標(x, y)
	 */
	public final float[] getCenterPoint() {
		return getCenterPoint(new float[2]);
	}

	/**
	 * 画像拡縮時の中心座標を指定された配列にコピーして取得します。
	 * @param out コピー先配列
	 * @return 中心座標(x, y)
	 */
	public final float[] getCenterPoint(float[] out) {
		out[0] = mCenterPoint[0];
		out[1] = mCenterPoint[1];
		return out;
	}

	/**
	 * 画像ピンチ点の座標を取得します。
	 * @return ピンチ点座標(x, y)
	 */
	public final float[] getPinchPoint() {
		return getPinchPoint(new float[2]);
	}

	/**
	 * 画像ピンチ点の座標を指定された配列にコピーして取得します。
	 * @param out コピー先配列
	 * @return ピンチ点座標(x, y)
	 */
	public final float[] getPinchPoint(float[] out) {
		out[0] = mPinchPoint[0];
		out[1] = mPinchPoint[1];
		return out;
	}

	/**
	 * 指2点の座標を受け取りピンチ開始状態に遷移します。
	 * @param fromX 指1のx座標
	 * @param fromY 指1のy座標
	 * @param toX 指2のx座標
	 * @param toY 指2のy座標
	 */
	public final void beginPinch(float fromX, float fromY, float toX, float toY) {
		float x = toX - fromX;
		float y = toY - fromY;
		mFirstDistance = (float) Math.sqrt(x * x + y * y);
		float cx = mPinchPoint[0] = (fromX + toX) / 2;
		float cy = mPinchPoint[1] = (fromY + toY) / 2;
		mFirstPinchPoint[0] = cx;
		mFirstPinchPoint[1] = cy;
		// A later pinch starts from the scale left by the previous one.
		mFirstScale = mCurrentScale;
		mIsZooming = true;
	}

	/**
	 * 指2点の座標を受け取りピンチ更新状態に遷移します。
	 * @param fromX 指1のx座標
	 * @param fromY 指1のy座標
	 * @param toX 指2のx座標
	 * @param toY 指2のy座標
	 */
	public final void movePinch(float fromX, float fromY, float toX, float toY) {
		float x = toX - fromX;
		float y = toY - fromY;

		float distance = (float) Math.sqrt(x * x + y * y);
		mPinchPoint[0] = (fromX + toX) / 2;
		mPinchPoint[1] = (fromY + toY) / 2;

		// Scale follows the finger spread relative to the pinch start: a spread of 100 growing to
		// 150 from scale 1.2 gives 1.8.
		float scale = mCurrentScale = distance / mFirstDistance * mFirstScale;
		// Out of range, the excess is damped, not clamped: with min 0.5 a raw 0.2 becomes 0.401,
		// and with max 2.0 a raw 2.6 becomes 2.198. The listener can receive such values.
		if (scale < mMinScale) {
			mCurrentScale = mMinScale + (scale - mMinScale) * OVERSCALE_RESISTANCE;
		} else if (scale > mMaxScale) {
			mCurrentScale = mMaxScale + (scale - mMaxScale) * OVERSCALE_RESISTANCE;
		}

		moveCenterPoint();

		if (mListener != null) {
			mListener.onZoomScaleChanged(mCurrentScale);
		}
		mIsZooming = true;
	}

	/**
	 * 基準中心座標をリセットします。
	 */
	public final void reset() {
		// Scale and the last center point are left as they are.
		mBaseCenterPoint[0] = 0;
		mBaseCenterPoint[1] = 0;
	}

	/**
	 * Above scale 1 the center mirrors the current pinch point through the start point and ignores
	 * the base center: start (100,100) and now (120,90) give (80,110). At or below 1 it falls back
	 * to the base center.
	 */
	private final void moveCenterPoint() {
		float firstx = mFirstPinchPoint[0];
		float firsty = mFirstPinchPoint[1];
		float baseX = mBaseCenterPoint[0];
		float baseY = mBaseCenterPoint[1];
		float newX = firstx - mPinchPoint[0];
		float newY = firsty - mPinchPoint[1];
		if (mCurrentScale > 1.0f) {
			baseX = firstx + newX;
			baseY = firsty + newY;
		}
		mCenterPoint[0] = baseX;
		mCenterPoint[1] = baseY;
	}

	/**
	 * 指2点の座標を受け、ピンチを終了します。
	 * @param fromX
	 * @param fromY
	 * @param toX
	 * @param toY
	 */
	public final void endPinch(float fromX, float fromY, float toX, float toY) {
		// Coordinates are ignored and the scale is kept.
		mIsZooming = false;
	}

	/**
	 * 画像ズームの最大倍率を取得します。
	 * @return ズームの最大倍率
	 */
	public final float getMaxZoomScale() {
		return mMaxScale;
	}

	/**
	 * 画像ズームの最小倍率を取得します。
	 * @return ズームの最小倍率
	 */
	public final float getMinZoomScale() {
		return mMinScale;
	}

	/**
	 * 画像ズームの倍率を取得します。
	 * @return ズーム倍率
	 */
	public final float getZoomScale() {
		return mCurrentScale;
	}

	/**
	 * 現在ズーム状態かを取得します。
	 * @return ズーム状態であるか
	 */
	public final boolean isZooming() {
		return mIsZooming;
	}

	private PinchZoomEngineListener mListener;

	/**
	 * リスナーを設定します。
	 * @param listener リスナー
	 */
	public final void setListener(PinchZoomEngineListener listener) {
		mListener = listener;
	}

	/**
	 * ズーム倍率の範囲を設定します。
	 * @param min 最小倍率
	 * @param max 最大倍率
	 */
	public final void setScaleRange(float min, float max) {
		// Values are stored as given; min is not checked against max.
		mMinScale = min;
		mMaxScale = max;
	}

	/**
	 * ズーム倍率を即座に設定します。
	 * @param scale 倍率
	 */
	public final void zoomTo(float scale) {
		// No range check and no listener call.
		mCurrentScale = scale;
	}

	/**
	 * ズームエンジン用リスナーインタフェース。
	 */
	public interface PinchZoomEngineListener {
		/**
		 * 倍率が変化したときに呼び出されます。
		 * @param scale 変化後の倍率
		 */
		void onZoomScaleChanged(float scale);
	}
}
