/*
 * Produces three viewports of full viewport width over a page scaled to that width: aligned to the
 * top, centred in the viewport height, and aligned to the bottom. When rectangles are already
 * supplied, they are returned unchanged.
 */
package jp.co.sydatra.base.ebook.view.page.data;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;

public class OneThirdViewportGenerator implements HBViewportGenerator {
    @Override
    public List<Rect> generateViewports(List<Rect> orignalRects, int viewportWidth, int viewportHeight, int renderWidth, int renderHeight) {
        if (orignalRects == null) {

            // 上・中央・下の3つのviewportを作る
            List<Rect> result = new ArrayList<>(3);
            Rect originalRect = new Rect();
            originalRect.right = viewportWidth;
            // Example: a 1000x2000 render in a 500-wide viewport gives a rect 500 wide and 1000
            // tall.
            originalRect.bottom = Math.round((float) renderHeight / renderWidth * viewportWidth);

            result.add(new Rect(originalRect));

            Rect r1 = new Rect(originalRect);
            // With an 800 viewport height and that 1000-tall rect, centerY is 500, so the shift is
            // 400 - 500 = -100.
            r1.offset(0, (viewportHeight / 2) - r1.centerY());
            result.add(r1);

            Rect r2 = new Rect(originalRect);
            // Aligns the bottom edge to the viewport bottom: 800 - 1000 moves the rect up by 200.
            r2.offset(0, viewportHeight - r2.bottom);
            result.add(r2);

            return result;
        } else {
            return orignalRects;
        }
    }
}
