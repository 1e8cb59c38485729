/*
 * Draws a bitmap repeated in a grid across the layer's bounds, clipped so that tiles at the right
 * and bottom edges are cut off. render draws nothing until setBitmap has supplied a bitmap.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jp.co.sydatra.ebook.animation.AnimationLayer;

/**
 * ビットマップ画像を敷き詰めるLayer.
 */
public class TiledBitmapLayer extends AnimationLayer {

    /**
     * ビットマップ.
     */
    private Bitmap bitmap;

    /**
     * 作業バッファ.
     */
    private final float[] workBuffer = { 0, 0, 0, 0 };

    @Override
    protected void render(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        // 境界を取得する。
        getAnimationProperty().getBounds(workBuffer);

        final int save = canvas.save();
        {
            // クリッピングする。
            canvas.clipRect(workBuffer[0], workBuffer[1], //
                    workBuffer[0] + workBuffer[2], workBuffer[1] + workBuffer[3]);

            // FIXME ここでパターン化した方が良い？
            // ループして描画する
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            // The bounds buffer is read as left, top, width and height. Tiles start at the
            // top-left corner and step by the bitmap size. For example, bounds 100 wide with a
            // 30-pixel bitmap put tiles at left+0, +30, +60 and +90, and the clip trims the last
            // one.
            for (float y = workBuffer[1]; y < workBuffer[1] + workBuffer[3]; y += h) {
                for (float x = workBuffer[0]; x < workBuffer[0] + workBuffer[2]; x += w) {
                    canvas.drawBitmap(bitmap, x, y, null);
                }
            }
        }
        canvas.restoreToCount(save);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
