/*
 * Sets page-curl parameters on the page layers of each cached spread layer from one horizontal
 * point. That point is the whole-scroll position when a layer is initialised, and the given point
 * in applyPageEffect(Point2). The point becomes a ratio across the spread's logical frame, and the
 * private applyPageEffect maps that ratio to a distance and an angle for each page. Sublayers are
 * also re-sorted by how close each spread's centre is to the point.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.RectF;

import java.util.Comparator;

import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.ebook.core.view.layer.PageLayoutLayer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;

/**
 * ページ遷移にBookアニメーションを行う Container です.
 * 
 */
public class SingleBookContainer extends BookContainer {

    public SingleBookContainer(ContainerListener listener) {
        super(listener);
    }


    @Override
    protected void initLayer(SpreadLayer layer) {
        final boolean rightBinding = mAdapter.isRightBinding();
        final Point2 point = mWholeScrollEngine.getScrollPoint();
        final RectF bounds = layer.getSpreadInfo().getLogicalFrame();
        final float pointX = point.getX();
        // For example, a frame with left 1000 and width 800, with pointX 1400, gives ratio 0.5.
        // The private applyPageEffect then sets distance = 2 × 0.5 × pageWidth = pageWidth.
        final float pointRatio = (pointX - bounds.left) / bounds.width();

        // PageLayoutLayerにカール設定.
        for (PageLayoutLayer pageLayoutLayer : layer.getPageLayoutLayers()) {
            if (pageLayoutLayer.getPageLayout() == null) {
                continue;
            }

            // 各カール設定（distance座標変更、angle回転）.
            float pageWidth = pageLayoutLayer.getBounds().getSize().getWidth();
            applyPageEffect(pageLayoutLayer, pageWidth, pointRatio,
                    rightBinding);
        }
    }

    @Override
    protected void applyPageEffect(Point2 point) {
        final float pointX = point.getX();

        // 中心線に最も近いSpreadLayerを前面に持ってくる（タッチしている見開きが最前面になる）.
        mLayer.sortSublayers(new Comparator<GenericLayer>() {

            @Override
            public int compare(GenericLayer object1, GenericLayer object2) {
                if(object1 instanceof SpreadLayer) {
                    if(object2 instanceof SpreadLayer) {
                        RectF object1Frame = ((SpreadLayer)object1).getSpreadInfo()
                                .getLogicalFrame();
                        RectF object2Frame = ((SpreadLayer)object2).getSpreadInfo()
                                .getLogicalFrame();
                        float proximity1 = Math
                                .abs(object1Frame.centerX() - pointX);
                        float proximity2 = Math
                                .abs(object2Frame.centerX() - pointX);
                        // Negating the comparison sorts farther spreads first. For example, point
                        // 500 with centres 300 and 600 gives proximities 200 and 100, so the
                        // spread at 300 sorts before the one at 600. Non-spread layers sort before
                        // spread layers.
                        return -Float.compare(proximity1, proximity2);
                    }
                    return 1;
                }
                return -1;
            }
        });

        // タッチ位置を元にカール設定（distance座標・angle回転）を更新すべきPageLayoutLayerを取得.
        final boolean rightBinding = mAdapter.isRightBinding();
        for (SpreadLayer spreadLayer : mSpreadLayers) {
            final RectF bounds = spreadLayer.getSpreadInfo().getLogicalFrame();
            final float pointRatio = (pointX - bounds.left) / bounds.width();

            // タッチした座標を元にPageLayoutLayerにカール設定（distance座標・angle回転）.
            for (PageLayoutLayer pageLayoutLayer : spreadLayer
                    .getPageLayoutLayers()) {
                if (pageLayoutLayer.getPageLayout() == null) {
                    continue;
                }

                // 各カール設定（distance座標変更、angle回転）.
                float pageWidth = pageLayoutLayer.getBounds().getSize()
                        .getWidth();
                applyPageEffect(pageLayoutLayer, pageWidth, pointRatio,
                        rightBinding);
            }
        }
    }

    /**
     * 本全体の描画状態をセット.
     * 
     * @param pageLayer
     *            ページレイヤーセット.
     * @param pageWidth
     *            ページ1枚の幅.
     * @param pointRatio
     *            代表点が見開き画像のどこ位置か.
     * @param rightBinding
     *            右綴じ設定か.
     */
    private void applyPageEffect(PageLayoutLayer pageLayer, float pageWidth,
            float pointRatio, boolean rightBinding) {
        float distance = 0f;
        float angle = 180f;
        // At or beyond either edge, the curl is flat: distance 0 at the left edge and 2 ×
        // pageWidth at the right. The angle is 0 for right binding and 180 otherwise.
        if (pointRatio <= 0f) {
            distance = 0f;
            if (rightBinding) {
                angle = 0f;
            } else {
                angle = 180f;
            }
        } else if (pointRatio >= 1f) {
            distance = 2 * pageWidth;
            if (rightBinding) {
                angle = 0f;
            } else {
                angle = 180f;
            }
        } else {
            distance = 2 * pointRatio * pageWidth;
            float curvingAngle = getCurlingAngle();
            // The curl angle is mirrored about the vertical axis when needed, so it lies within
            // ±90 for right binding and outside it otherwise. For example, 30 without right
            // binding becomes (150 + 180) % 360 − 180 = 150, and 120 with right binding becomes
            // 60.
            if (!((curvingAngle < -90f || curvingAngle > 90f) ^ rightBinding)) {
                angle = ((180 - curvingAngle) + 180) % 360 - 180;
            } else {
                angle = curvingAngle;
            }
        }

        pageLayer.setDistance(distance);
        pageLayer.setAngle(angle);

        // Culling and reversal are switched off on every update, whatever the ratio.
        pageLayer.setCulling(false, false);
        pageLayer.setReverse(false);
    }

}
