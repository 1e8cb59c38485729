/*
 * Lays out a two-page spread by moving each page layout layer of a spread into the container's own
 * layer, then driving each page's turn effect from the horizontal scroll position. initLayer moves
 * the pages over and removes the emptied spread layer. On each scroll, applyPageEffect(Point2)
 * reorders the container's sublayers and computes, for every page, how far the scroll has moved
 * through its spread. The private overload turns that fraction into the page's distance, angle and
 * reverse flag. Both paths use the adapter's binding direction and test a page's side against the
 * container's horizontal centre.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.RectF;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.ebook.core.view.layer.PageLayoutLayer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

/**
 * 見開きコンテナのクラス
 * 
 * 2ページの同時閲覧と、ページをめくるときの効果を行う。
 */
public class DoubleBookContainer extends BookContainer {
    public DoubleBookContainer(Container.ContainerListener l) {
        super(l);
    }
    
    /**
     * コンテナレイヤに各ページレイアウト(PageLayoutLayer)を挿入する
     * 
     * @param spreadLayer 対象の見開きレイヤ
     */
    @Override
    protected void initLayer(SpreadLayer spreadLayer) {
        boolean r2l = mAdapter.isRightBinding();
        Point2 scrollPoint = mWholeScrollEngine.getScrollPoint();
        RectF logicalFrame = spreadLayer.getSpreadInfo().getLogicalFrame();
        // Fraction of the spread already scrolled through: with a logical frame left of 1000 and
        // width 800, a scroll x of 1200 gives 0.25. It is negative before the spread and above 1
        // past it.
        float rate = (scrollPoint.getX() - logicalFrame.left) / logicalFrame.width();
        Rect2 bounds = mLayer.getBounds();
        float centerX = bounds.getOrigin().getX() + bounds.getSize().getWidth()/2;

        Iterator<PageLayoutLayer> plIterator = Arrays.asList(spreadLayer.getPageLayoutLayers()).iterator();
        while (plIterator.hasNext()) {
            PageLayoutLayer pLayer = plIterator.next();
            SpreadInfo.PageLayout pLayout = pLayer.getPageLayout();
            if (pLayout == null)
                continue;

            // The bounds are converted into mLayer's coordinates before the page is moved under
            // mLayer.
            Rect2 frame = convertRect(pLayer.getBounds(), pLayer, mLayer);
            pLayer.setFrame(frame);

            // Index 0 puts the page ahead of existing sublayers; the comparator in the scroll
            // handler sets the final order.
            mLayer.insertSublayer(pLayer, 0);
            
            applyPageEffect(
                    pLayer,
                    frame.getSize().getWidth(),
                    rate,
                    (frame.getOrigin().getX()+frame.getSize().getWidth()/2 < centerX),
                    r2l);
        }
        // Pages whose layout is null were skipped above and remain in the removed spread layer.
        spreadLayer.removeFromSuperlayer();
    }

    @Override
    protected void applyPageEffect(Point2 scrollPoint) {
        float value;
        float scrollX = scrollPoint.getX();
        float center = scrollX +(mAdapter.getScreenRect().width()/2);
        boolean r2l = mAdapter.isRightBinding();

        // Non-page layers sort before page layers. A page on the binding's first side sorts after
        // one on the other side. Pages on the same side sort by the distance of their spread's
        // outer edge from the screen centre, with the farther one first.
        mLayer.sortSublayers(new Comparator<GenericLayer>() {
            @Override
            public int compare(GenericLayer layer1, GenericLayer layer2) {
                if (layer1 instanceof PageLayoutLayer) {
                    if (layer2 instanceof PageLayoutLayer) {
                        SpreadInfo.PageLayout pl1 = ((PageLayoutLayer)layer1).getPageLayout();
                        RectF frame1 = pl1.getSpreadInfo().getLogicalFrame();
                        // XOR with r2l swaps the sides under right binding, so left1 is true for a
                        // page in the right half.
                        boolean left1 = (pl1.getFrame().centerX()<frame1.width()/2) ^ r2l;
                        
                        SpreadInfo.PageLayout pl2 = ((PageLayoutLayer)layer2).getPageLayout();
                        RectF frame2 = pl2.getSpreadInfo().getLogicalFrame();
                        boolean left2 = (pl2.getFrame().centerX()<frame2.width()/2) ^ r2l;
                        
                        if (left1) {
                            return left2 ? -Float.compare(Math.abs(frame1.left-center),Math.abs(frame2.left-center)) : 1;
                        } else {
                            return left2 ? -1 : -Float.compare(Math.abs(frame1.right-center),Math.abs(frame2.right-center));
                        }
                    } else {
                        return 1;   // layer1がPageLayoutLayerなので「layer1 > layer2」
                    }
                } else {
                    return -1;
                }
            }
        });
        
        Rect2 r = mLayer.getBounds();
        float centerX = r.getOrigin().getX() + r.getSize().getWidth()/2;
        for (SpreadLayer spreadLayer: mSpreadLayers) {
            SpreadInfo spreadInfo = spreadLayer.getSpreadInfo();
            RectF frame = spreadInfo.getLogicalFrame();
            // 見開き内でのスクロール位置の割合
            value = (scrollX - frame.left) / frame.width();
            Iterator<PageLayoutLayer> plIterator = Arrays.asList(spreadLayer.getPageLayoutLayers()).iterator();
            while (plIterator.hasNext()) {
                PageLayoutLayer pLayer = plIterator.next();
                Rect2 r2 = pLayer.getFrame();
                boolean pos = (r2.getOrigin().getX()+r2.getSize().getWidth()/2 < centerX);
                applyPageEffect(pLayer, r2.getSize().getWidth(), value, pos, r2l);
            }
        }
    }

    private void applyPageEffect(PageLayoutLayer pLayer, float width, float value, boolean pos, boolean r2l) {
        // For a left-bound book, a left-half page gets reverse, shifting its fraction by one. At
        // 0.25 the left page reaches 1.25 and is fully turned, while the right page is a quarter
        // through.
        boolean reverse = pos ^ r2l;
        if (reverse) {
            value += 1;
        }
        float distance; 
        float angle;
        // Fractions outside 0..1 clamp to a flat page at rest or fully travelled (2 × width).
        if (value <= 0) {
            distance = 0;
            angle = pos ? 0 : 180;
        } else if (1 <= value) {
            distance = 2 * width;
            angle = pos ? 0 : 180;
        } else {
            distance = 2 * width * value;
            float curl = getCurlingAngle();
            if ((curl < -90 || 90 < curl) ^ pos) {
                angle = curl;
            } else {
                // Mirrors the curl about the vertical and wraps it into -180..180: curl 30 gives
                // 150, curl -30 gives -150.
                angle = (180 - curl + 180) % 360 - 180;
            }
        }

        pLayer.setDistance(distance);
        pLayer.setAngle(angle);
        pLayer.setCulling(false, true);
        pLayer.setReverse(reverse);
    }

    /**
     * Both corners are converted separately and the size is taken from their difference, so any
     * scaling between the layers also changes the size.
     */
    private static Rect2 convertRect(Rect2 r, GenericLayer from, GenericLayer to) {
        Point2 point = r.getOrigin();
        Size2 size = r.getSize();

        Point2 p1 = from.convertPointTo(point, to);

        Point2 p2 = new Point2(
                point.getX() + size.getWidth(),
                point.getY() + size.getHeight());
        p2 = from.convertPointTo(p2, to);

        return new Rect2(p1, new Size2(
                p2.getX() - p1.getX(),
                p2.getY() - p1.getY()));
    }
}
