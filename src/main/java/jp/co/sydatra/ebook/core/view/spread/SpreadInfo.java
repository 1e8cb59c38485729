/*
 * Holds the geometry of one spread: which pages it shows, where each page sits inside it, and
 * where the spread sits in logical and physical coordinates. SpreadPage pairs a page with a frame
 * in the spread's bounds space. PageLayout groups PageLayoutPage entries whose frames are relative
 * to the layout's own frame. Frames are stored locally and converted on each call by offsetting
 * with logicalPosition or physicalPosition minus the top-left of bounds, so derived frames follow
 * any change to those positions. Every constructor is package-private, so instances are built and
 * filled within this package.
 */
package jp.co.sydatra.ebook.core.view.spread;

import android.graphics.PointF;
import android.graphics.RectF;

import jp.co.sydatra.ebook.core.data.PageInfo;

//////////////////////////////////////////////////////////////////////////////
//
//-- 見開き情報のデータクラス群
//
//  見開き
//    ┣　見開きページ1
//    ＾　　┗　PageInfo
//    ┣　見開きページ2
//    ＾　　┗　PageInfo
//    ┣　ページレイアウト1
//    ＾　　┗　見開きページ1
//    ┗　ページレイアウト2
//          　┗　見開きページ2
//
//    SpreadInfo - 見開きの情報
//    PageData - ページ番号と PageInfo のペア
//    SpreadPage - PageData と矩形のペア
//    PageLayout - PageLayoutPage の集合
//    PageLayoutPage - SpreadPage を参照するレイアウト上のページ
//
////////////////////////////////////////////////////////////////////////////////
public class SpreadInfo {
    /**
     * Compared by equals together with the page indices.
     */
    int spreadIndex;

    /**
     * Top-left of the spread in logical coordinates; getLogicalFrame and
     * SpreadPage.getLogicalFrame offset local frames by it.
     */
    PointF logicalPosition = new PointF();
    /**
     * Top-left in physical coordinates; used by the physical frames of PageLayout and
     * PageLayoutPage.
     */
    PointF physicalPosition = new PointF();
    /**
     * Local extent of the spread: the spread's own frames use only its width and height, while its
     * left and top are subtracted when child frames are converted.
     */
    RectF bounds = new RectF();

    PageLayout[] pageLayouts;
    SpreadPage[] spreadPages;

    PageInfo.Viewport[] viewports;

    SpreadInfo() {}

    // 見開きに含まれるページインデックス配列を取得
    public int[] getPageIndices() {
        // Indices come back in spreadPages order.
        int[] result = new int[spreadPages.length];

        for (int i=0; i<spreadPages.length; ++i) {
            result[i] = spreadPages[i].pageData.pageIndex;
        }

        return result;
    }

    // 見開き内に含まれる矩形を包括する矩形を取得
    public RectF getContentBounds() {
        // RectF.union replaces an empty rectangle with the first non-empty argument, so the empty
        // start does not drag the origin into the result; with no layouts the result stays empty.
        // The result lies in the spread's bounds space.
        RectF result = new RectF();

        for (PageLayout pageLayout : pageLayouts) {
            result.union(pageLayout.getContentFrame());
        }

        return result;
    }

    // 論理座標での位置を取得
    public RectF getLogicalFrame() {
        return getLogicalFrame(new RectF());
    }
    public RectF getLogicalFrame(RectF result) {
        // Only the size of bounds is used, e.g. logicalPosition (1000,0) with bounds 800 wide and
        // 600 high gives (1000,0,1800,600).
        result.set(logicalPosition.x, logicalPosition.y, logicalPosition.x + bounds.width(), logicalPosition.y + bounds.height());
        return result;
    }

    // 物理座標での位置を取得
    public RectF getPhysicalFrame() {
        return getPhysicalFrame(new RectF());
    }
    public RectF getPhysicalFrame(RectF result) {
        // Same as the logical frame, but anchored at physicalPosition.
        result.set(physicalPosition.x, physicalPosition.y, physicalPosition.x + bounds.width(), physicalPosition.y + bounds.height());
        return result;
    }

    // 見開き番号とページ番号を比較
    @Override
    public boolean equals(Object obj) {
        // Null and other types are unequal; positions, bounds, layouts and viewports are ignored,
        // so equal index plus the same page indices in the same order means equal.
        if (!(obj instanceof SpreadInfo))
            return false;

        SpreadInfo other = (SpreadInfo) obj;

        if (this.spreadIndex != other.spreadIndex)
            return false;
        if (this.spreadPages.length != other.spreadPages.length)
            return false;

        for (int i=0; i<this.spreadPages.length; ++i) {
            if (this.spreadPages[i].pageData.pageIndex != other.spreadPages[i].pageData.pageIndex)
                return false;
        }

        return true;
    }

    //---- Getters

    public RectF getBounds() {
        // Getters return the live fields rather than copies, so a caller that mutates them changes
        // this spread.
        return bounds;
    }

    public PointF getLogicalPosition() {
        return logicalPosition;
    }

    public PageLayout[] getPageLayouts() {
        return pageLayouts;
    }

    public PointF getPhysicalPosition() {
        return physicalPosition;
    }

    public int getSpreadIndex() {
        return spreadIndex;
    }

    public SpreadPage[] getSpreadPages() {
        return spreadPages;
    }

    public PageInfo.Viewport[] getViewports() {
        return viewports;
    }

    ////////////////////////////////////////////////////////

    static public class PageData {
        int pageIndex;
        PageInfo pageInfo;

        PageData(int pageIndex, PageInfo pageInfo) {
            this.pageIndex = pageIndex;
            this.pageInfo = pageInfo;
        }

        public int getPageIndex() {
            return pageIndex;
        }
        public PageInfo getPageInfo() {
            return pageInfo;
        }
    }

    /**
     * A page's place in the spread; frame is in the spread's bounds space.
     */
    public static class SpreadPage {
        SpreadInfo spreadInfo;
        PageData pageData;

        RectF frame = new RectF();

        PageLayoutPage[] pageLayoutPages;

        SpreadPage(SpreadInfo spreadInfo, PageData pageData) {
            this.spreadInfo = spreadInfo;
            this.pageData = pageData;
        }

        public int getPageIndex() {
            return pageData.pageIndex;
        }
        public PageInfo getPageInfo() {
            return pageData.pageInfo;
        }

        // 論理座標での位置を取得
        public RectF getLogicalFrame() {
            return getLogicalFrame(new RectF());
        }

        public RectF getLogicalFrame(RectF result) {
            result.set(frame);
            // Subtract the bounds' top-left, then add logicalPosition: frame (400,0,800,600),
            // bounds top-left (0,0) and logicalPosition (1000,50) give (1400,50,1800,650).
            result.offset(
                    spreadInfo.logicalPosition.x - spreadInfo.bounds.left,
                    spreadInfo.logicalPosition.y - spreadInfo.bounds.top);

            return result;
        }

        // Getters
        public RectF getFrame() {
            return frame;
        }

        public SpreadInfo getSpreadInfo() {
            return spreadInfo;
        }
    }

    /**
     * frame is in the spread's bounds space; the frames of its pages are relative to frame's
     * top-left.
     */
    public static class PageLayout {
        SpreadInfo spreadInfo;
        RectF frame = new RectF();
        PageLayoutPage[] pages;

        PageLayout(SpreadInfo spreadInfo) {
            this.spreadInfo = spreadInfo;
        }

        public RectF getPhysicalFrame() {
            return getPhysicalFrame(new RectF());
        }
        public RectF getPhysicalFrame(RectF result) {
            result.set(frame);
            // Same conversion as SpreadPage.getLogicalFrame, but with physicalPosition.
            result.offset(
                spreadInfo.physicalPosition.x - spreadInfo.bounds.left,
                spreadInfo.physicalPosition.y - spreadInfo.bounds.top);

            return result;
        }

        public RectF getContentBounds() {
            return getContentBounds(new RectF());
        }
        public RectF getContentBounds(RectF result) {
            // Cleared first, so a reused result rectangle does not leak its old contents into the
            // union.
            result.setEmpty();

            for (PageLayoutPage page : pages) {
                result.union(page.frame);
            }

            return result;
        }

        public RectF getContentFrame() {
            return getContentFrame(new RectF());
        }
        public RectF getContentFrame(RectF result) {
            getContentBounds(result);
            // Moves the result from layout-local into spread-local coordinates, which lets
            // SpreadInfo.getContentBounds union the frames of different layouts.
            result.offset(frame.left, frame.top);

            return result;
        }

        // Getters

        public RectF getFrame() {
            return frame;
        }
        public PageLayoutPage[] getPages() {
            return pages;
        }
        public SpreadInfo getSpreadInfo() {
            return spreadInfo;
        }
    }

    public static class PageLayoutPage {
        PageLayout pageLayout;
        SpreadPage spreadPage;

        RectF frame = new RectF();

        PageLayoutPage(PageLayout pageLayout, SpreadPage spreadPage) {
            this.pageLayout = pageLayout;
            this.spreadPage = spreadPage;
        }

        public int getPageIndex() {
            return spreadPage.pageData.pageIndex;
        }
        public PageInfo getPageInfo() {
            return spreadPage.pageData.pageInfo;
        }

        // 物理座標での位置を取得
        public RectF getPhysicalFrame() {
            return getPhysicalFrame(new RectF());
        }
        public RectF getPhysicalFrame(RectF result) {
            pageLayout.getPhysicalFrame(result);
            // All four arguments are evaluated from the layout's physical frame before set
            // overwrites result. For example, a layout at (50,20) and a page frame (10,0,110,150)
            // give (60,20,160,170).
            result.set(
                result.left + frame.left,
                result.top + frame.top,
                result.left + frame.right,
                result.top + frame.bottom);

            return result;
        }

        // Getters
        public RectF getFrame() {
            return frame;
        }
    }
}
