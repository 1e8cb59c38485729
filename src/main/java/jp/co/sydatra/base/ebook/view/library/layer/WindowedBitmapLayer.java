/*
 * Tiles a bitmap as seen through a scrolling window. windowRect selects a region of an endless
 * tiled plane, and render draws the tiles inside it relative to the canvas origin. getWindowRect
 * returns a new copy, so changing it does not move the window.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import jp.co.sydatra.ebook.animation.AnimationLayer;

/**
 * ビットマップ画像を敷き詰めるLayer.
 */
public class WindowedBitmapLayer extends AnimationLayer {

    /**
     * ビットマップ.
     */
    private Bitmap bitmap;

    /**
     * ウィンドウ領域.
     */
    private final RectF windowRect = new RectF();

    /**
     * ウィンドウの情報を取得する。
     * @return ウィンドウの情報
     */
    public RectF getWindowRect(RectF dst) {
        return new RectF(windowRect);
    }

    /**
     * ウィンドウの情報を設定する。
     * @param rect ウインドウの情報
     */
    public void setWindowRect(RectF rect) {
        this.windowRect.set(rect);
    }

    /**
     * ウィンドウの情報を設定する。
     * @param left 左
     * @param top 上
     * @param right 右
     * @param bottom 下
     */
    public void setWindowRect(float left, float top, float right, float bottom) {
        this.windowRect.set(left, top, right, bottom);
    }

    @Override
    protected void render(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        // 画像のサイズ
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        // window の確定
        final float windowW = windowRect.right - windowRect.left;
        final float windowH = windowRect.bottom - windowRect.top;
        // The first tile offset aligns to the last tile boundary at or before the window's left
        // edge, then subtracts that edge. For example, left 250 with a 100-wide bitmap gives
        // 2*100-250 = -50, so the first tile starts 50 pixels off-canvas. A negative left clamps
        // the tile index to 0.
        float x = Math.max((int) (windowRect.left / w), 0) * w - windowRect.left;
        float y = Math.max((int) (windowRect.top / h), 0) * h - windowRect.top;

        final int save = canvas.save();
        try {
            // クリッピングする。
            canvas.clipRect(Math.max(x, 0), Math.max(y, 0), windowW, windowH);

            // FIXME ここでパターン化した方が良い？
            // ループして描画する
            for (float y2 = y; y2 < windowH; y2 += h) {
                for (float x2 = x; x2 < windowW; x2 += w) {
                    canvas.drawBitmap(bitmap, x2, y2, null);
                }
            }
        } finally {
            canvas.restoreToCount(save);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
