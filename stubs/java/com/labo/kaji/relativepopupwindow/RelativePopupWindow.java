// Stand-in for com.labo.kaji.relativepopupwindow.RelativePopupWindow (not served by a
// registry): a PopupWindow shown at a position relative to an anchor view.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    /** Vertical positions: centred on the anchor, above, below, top or bottom edges aligned. */
    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_ABOVE = 1;
    public static final int VERTICAL_BELOW = 2;
    public static final int VERTICAL_ALIGN_TOP = 3;
    public static final int VERTICAL_ALIGN_BOTTOM = 4;

    /** Horizontal positions: centred, left of, right of, left or right edges aligned. */
    public static final int HORIZONTAL_CENTER = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 2;
    public static final int HORIZONTAL_ALIGN_LEFT = 3;
    public static final int HORIZONTAL_ALIGN_RIGHT = 4;

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        showOnAnchor(anchor, vertPos, horizPos, 0, 0);
    }

    /**
     * Shows the popup beside the anchor as vertPos and horizPos say, moved further by (x, y).
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, int x, int y) {
        View content = getContentView();
        content.measure(measureSpec(getWidth()), measureSpec(getHeight()));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // Offsets from the anchor's bottom-left corner, where showAsDropDown puts the popup.
        int yoff;
        switch (vertPos) {
            case VERTICAL_ABOVE:
                yoff = -anchorHeight - height;
                break;
            case VERTICAL_ALIGN_TOP:
                yoff = -anchorHeight;
                break;
            case VERTICAL_ALIGN_BOTTOM:
                yoff = -height;
                break;
            case VERTICAL_CENTER:
                yoff = -(anchorHeight + height) / 2;
                break;
            default:
                yoff = 0;
                break;
        }
        int xoff;
        switch (horizPos) {
            case HORIZONTAL_LEFT:
                xoff = -width;
                break;
            case HORIZONTAL_RIGHT:
                xoff = anchorWidth;
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                xoff = anchorWidth - width;
                break;
            case HORIZONTAL_CENTER:
                xoff = (anchorWidth - width) / 2;
                break;
            default:
                xoff = 0;
                break;
        }
        showAsDropDown(anchor, xoff + x, yoff + y);
    }

    private static int measureSpec(int size) {
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
