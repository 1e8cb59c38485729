/*
 * Wraps an Android View so that it is measured, drawn and given touch events as part of the
 * animation layer tree. layoutView places the view at its own origin, and render draws it.
 * dispatchTouchEvent moves events by this layer's offset from the root layer, so the view sees
 * local coordinates. Layout should come first, because hit testing uses the view's size.
 */
package jp.co.sydatra.base.ebook.view.library.layer;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.co.sydatra.ebook.animation.AnimationLayer;

/**
 * ViewからLayerを生成する。
 */
public class ViewLayer extends AnimationLayer {
    // FIXME このレイヤーの描画順序は？
    // FIXME ビューが親を持っていたら、画面上依存関係さていなくても取り除くべきでは？

    /**
     * ビュー.
     */
    private View view;

    /**
     * 作業バッファ.
     */
    private final float[] workBuffer = new float[4];

    /**
     * 指定サイズでレイアウト
     * @param width 横幅
     * @param height 高さ
     */
    public void layoutView(int width, int height) {
        if (view != null) {
            // Sizes equal to WRAP_CONTENT or MATCH_PARENT become UNSPECIFIED specs, which lets the
            // view pick its size. Any other value is treated as an exact size.
            final int spcW = View.MeasureSpec.makeMeasureSpec( //
                    width, getMeasureSpecModeForSize(width));
            final int spcH = View.MeasureSpec.makeMeasureSpec( //
                    height, getMeasureSpecModeForSize(height));

            try {
                view.measure(spcW, spcH);
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }

            // The view always sits at 0,0 in its own frame, which is why dispatchTouchEvent must
            // shift events into that frame.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    /**
     * イベントをディスパッチする。
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     *
     * @param ev イベント
     * @return イベントの座標がビューの範囲内の場合はtrue
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;

        if (view != null && getRootlayer() != null) {
            // 変換処理
            workBuffer[2] = 0;
            workBuffer[1] = 0;
            workBuffer[0] = 0;
            // Converts this layer's origin (0,0) into root-layer coordinates, giving the offset at
            // which the view appears.
            convertPointsTo(workBuffer, getRootlayer());

            final float offsetX = workBuffer[0];
            final float offsetY = workBuffer[1];
            // The event is shifted into view-local space for the hit test and the dispatch. It is
            // shifted back afterwards so callers still see the original coordinates.
            ev.offsetLocation(-offsetX, -offsetY);

            final float ex = ev.getX();
            final float ey = ev.getY();
            // The hit test includes both edges. The event is passed to the view even when it falls
            // outside; only the return value differs.
            final boolean intersects = (0 <= ex && ex <= view.getWidth())
                            && (0 <= ey && ey <= view.getHeight());
            if (intersects) {
                ret = true;
            }

            // イベントをディスパッチする。
            view.dispatchTouchEvent(ev);

            ev.offsetLocation(offsetX, offsetY);
        }

        return ret;
    }

    @Override
    protected void render(Canvas canvas) {
        if (view != null) {
            view.draw(canvas);
        }
    }

    /**
     * 指定サイズに対する、MeasureSpecのモードを取得する。
     * @param size サイズ
     * @return MeasureSpecのモード
     */
    private static int getMeasureSpecModeForSize(int size) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT
                || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.UNSPECIFIED;
        } else {
            return View.MeasureSpec.EXACTLY;
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
