/*
 * Groups the book's pages into spreads (one or two pages shown together) and computes where each
 * spread, page and layout frame sits on screen. reload() reads the page count, page info and book
 * info from the RendererManager, builds SpreadInfo objects in splitPagesToSpread, and then
 * positions them in layoutSpreads. For each spread, layoutSpreads calls calcSpreadSize for the
 * frames and generateViewport for the per-page viewports. The built spreads stay in mSpreads and
 * the scrollable extent stays in mContainerSize; both are read through the getters and by
 * getLayer, which configures a SpreadLayer for one spread. The book form and screen rect must be
 * set before reload(); relayout() repeats only the positioning on the spreads already built.
 */
package jp.co.sydatra.ebook.core.view.spread;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.view.RendererManager;
import jp.co.sydatra.ebook.core.view.container.Container;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;

/**
 * 見開きステートを生成するアダプタ
 */
public class SpreadAdapter {
    /** 見開きデータの保持 */
    private final ArrayList<SpreadInfo> mSpreads = new ArrayList<SpreadInfo>();
    /** 最大ページ */
    private int mMaxPage = 0;
    /** 画面サイズ */
    private final RectF mScreenRect = new RectF();
    /** フィルタースタイル */
    private int mFilterType = 0;
    /** 影の描画スタイル */
    private int mShadowMode = 2;
    /** 背景のノンブル描画 */
    private boolean mNombreEnabled = true;
    /** 見開きの間隔（画面の短辺に対する比率） */
    private float mSpaceScale = 0.1f;
    /** 見開きの間隔（ピクセル） */
    private float mSpaceBetweenPages = 0.0f;
    /** コンテナのスクロール可能サイズ */
    private final float[] mContainerSize = { 0, 0 };
    /** ビュワーポートを自動で生成する */
    private HBViewportGenerator mViewportGenerator;
    /** アノテーションリスト */
    private List<? extends HBAnnotation> mAnnotations = null;
    /** 画像ロード用マネージャ */
    private RendererManager mRendererManager;
    /** レイアウトフォーム */
    private HBBookForm mBookForm;

    /**
     * Sizing rule passed to calcSpreadSize: MAX fits pages inside the screen (or a double-width
     * strip), VERTICAL scales pages to the screen height and lays them side by side, HORIZONTAL
     * scales them to the screen width.
     */
    public enum FitMode {
        MAX,
        MIN,
        VERTICAL,
        HORIZONTAL
    }

    /**
     * Slot that calcFitPageRect fits a page into: the left half, the right half or the whole of
     * the given area.
     */
    public enum PagePosition {
        LEFT,
        RIGHT,
        CENTER
    }

    /**
     * コンストラクタ
     * 
     * @param rendererManager
     *            RendererManager
     */
    public SpreadAdapter(final RendererManager rendererManager) {
        // The manager supplies the page count, page info and book info on every reload, and it is
        // handed to each layer built by getLayer.
        mRendererManager = rendererManager;
    }

    /**
     * スプレッドデータのリロード
     */
    public void reload() {
        // 見開き間隔をpxに
        if ((mShadowMode & 2) != 0) {
            // Spacing is used only when the value-2 bit of the shadow mode is set, which it is by
            // default. Example: a 1080x1920 screen with scale 0.1 gives min(1080,1920)*0.1 = 108
            // px between spreads.
            mSpaceBetweenPages = Math.min(mScreenRect.width(), mScreenRect.height()) * mSpaceScale;
        } else {
            mSpaceBetweenPages = 0.0f;
        }

        // The list is cleared before it is rebuilt so that no spread from an earlier book or form
        // survives. splitPagesToSpread and layoutSpreads read mBookForm without a null check, so
        // setBookForm (and setScreenRect, whose size drives spacing and frames) must run before
        // this.
        mMaxPage = mRendererManager.getMaxPage();
        // 見開き情報の保持
        mSpreads.clear();
        splitPagesToSpread(mSpreads, mMaxPage);
        // Layout must follow the split, because calcSpreadSize fills the frames of the PageLayout
        // structure that the split creates.
        layoutSpreads(mSpreads);
    }

    public void relayout() {
        // Recomputes only sizes and positions on the existing spreads. Grouping and
        // mSpaceBetweenPages keep the values from the last reload, so a new shadow mode or page
        // space scale takes effect only after reload(). It does nothing until a book form is set.
        if (mBookForm == null) {
            return;
        }
        layoutSpreads(mSpreads);
    }

    /**
     * 画面サイズのセット
     * 
     * @param screenRect
     *            スプレッド全体の表示エリア
     */
    public void setScreenRect(final RectF screenRect) {
        // Copies the values, so later changes to the caller's RectF have no effect until it is set
        // again and a reload or relayout runs.
        mScreenRect.set(screenRect);
    }

    /**
     * 見開きレイヤーを取得する
     * 
     * @param position
     *            位置
     * @param target
     *            使いまわし可能なSpreadLayer
     * @param container
     *            コンテナ
     * @return 新しいSpreadLayer
     */
    public SpreadLayer getLayer(final int position, final SpreadLayer target, final Container container) {
        // An out-of-range position returns null here, before the transaction starts, so no begun
        // transaction is left uncommitted.
        final SpreadInfo item = getItem(position);
        if (item == null) {
            return null;// レイヤーが返せない
        }

        // All layer setters run inside one transaction with animation turned off, and it is closed
        // by the commit below.
        AnimationTransaction.begin().setAnimationEnabled(false);

        // 既存のレイヤーを使い回す
        SpreadLayer layer = target;
        // A null target takes a layer from SpreadLayer.obtain(); otherwise the passed layer is
        // reconfigured in place.
        if (layer == null) {
            layer = SpreadLayer.obtain();
        }

        // The listener is replaced on every call, so progress is reported to the container passed
        // most recently.
        layer.setListener(new SpreadLayer.Listener() {
            @Override
            public void onPageProgressive() {
                container.getListener().onLoadingOver();
            }
        });
        layer.setRendererManager(mRendererManager);
        // Filter, shadow, nombre and annotation settings are copied here, so changing them on the
        // adapter affects a layer only when getLayer runs for it again.
        layer.setFilterType(mFilterType);
        layer.setShadowMode(mShadowMode);
        layer.setNombreEnabled(mNombreEnabled);
        layer.setSpreadInfo(item);
        layer.setAnnotationsList(mAnnotations);

        AnimationTransaction.commit();

        return layer;
    }

    /**
     * 見開きデータ数の取得
     * 
     * @return 見開きデータ数
     */
    public int getCount() {
        // Number of spreads built by the last reload; it is 0 before the first reload or when book
        // info was missing.
        if (mSpreads == null) {
            return -1;
        }
        return mSpreads.size();
    }

    /**
     * 空かどうかを取得する。
     * 
     * @return 空の場合はtrue
     */
    public boolean isEmpty() {
        return (mSpreads == null) || (mSpreads.size() == 0);
    }

    /**
     * 見開きデータの取得
     * 
     * @param position
     *            データ位置
     * @return 見開きデータ
     */
    public SpreadInfo getItem(final int position) {
        // getItem is the bounds check used by getLayer and the page lookups; any index outside
        // 0..count-1 yields null.
        if ((position < 0) || (position >= getCount())) {
            return null;
        }
        return mSpreads.get(position);
    }

    /**
     * ページ番号から見開きのインデックスを取得する
     * 
     * @param position
     *            ページ番号
     * @return 見開きインデックス（見つからない場合は-1）
     */
    public int getIndexForPageIndex(final int position) {
        // Maps a page index, not a spread index, to the first spread that contains it, scanning
        // every page of every spread. Example: in double mode with pages [0],[1,2],[3], page 2
        // gives spread 1, and a page skipped during the split gives -1.
        final int size = getCount();
        for (int spreadIndex = 0; spreadIndex < size; spreadIndex++) {
            final SpreadInfo.SpreadPage[] spreadPage = mSpreads.get(spreadIndex).spreadPages;
            for (final SpreadInfo.SpreadPage element : spreadPage) {
                if (position == element.pageData.pageIndex) {
                    return spreadIndex;
                }
            }
        }
        return -1;
    }

    /**
     * ページデータの取得
     * 
     * @param position
     *            データ位置
     * @return ページデータ
     */
    public PageInfo getPageInfoAt(final int position) {
        // The spread is found first, then its pages are scanned again for the matching index. The
        // result is null when no spread holds that page.
        final SpreadInfo item = getItem(getIndexForPageIndex(position));
        if (item != null) {
            for (final SpreadInfo.SpreadPage element : item.spreadPages) {
                if (element.pageData.pageIndex == position) {
                    return element.pageData.pageInfo;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 見開きページデータの取得
     * 
     * @param position
     *            データ位置
     * @return ページデータ
     */
    public SpreadInfo.SpreadPage getSpreadPageAt(final int position) {
        // Same lookup as getPageInfoAt, but it returns the SpreadPage itself, which carries the
        // page's frame and its layout pages.
        final SpreadInfo item = getItem(getIndexForPageIndex(position));
        if (item != null) {
            for (final SpreadInfo.SpreadPage element : item.spreadPages) {
                if (element.pageData.pageIndex == position) {
                    return element;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 書籍情報を取得する
     * 
     * @return bookinfo
     */
    public BookInfo getBookInfo() {
        return mRendererManager.getBookInfo();
    }

    /**
     * 右綴じかどうかを取得する
     * 
     * @return true: 右綴じ/false: 左綴じ
     */
    public boolean isRightBinding() {
        // With no book info the book counts as left-bound.
        final BookInfo bi = getBookInfo();
        return ((bi != null) ? (bi.getBinding() == BookInfo.BINDING_RIGHT) : false);
    }

    public boolean isVerticalLayout() {
        // Layout types 4, 7 and 12 are the same set that layoutSpreads stacks vertically. With no
        // book form the result is false.
        return (mBookForm != null)
                && ((mBookForm.getLayoutType() == 4)
                        || (mBookForm.getLayoutType() == 7)
                        || (mBookForm.getLayoutType() == 12));
    }

    /**
     * 見開きモードを取得する
     * 
     * @return true: 見開き/false: 単ページ
     */
    public boolean isDoublePageMode() {
        // Layout types 2, 3, 5, 9 and 11 count as double-page mode; any other type, or no form, is
        // single-page.
        if (mBookForm == null) {
            return false;
        }

        final int layoutType = mBookForm.getLayoutType();
        return ((layoutType == 2)
                || (layoutType == 3)
                || (layoutType == 5)
                || (layoutType == 9)
                || (layoutType == 11));
    }

    /**
     * 見開きごとに分割。
     * 
     * @param spreads
     *            SpreadInfoオブジェクト
     * @param maxPage
     *            最大ページ数
     * @return 見開きデータのArrayList
     */
    private ArrayList<SpreadInfo> splitPagesToSpread(final ArrayList<SpreadInfo> spreads, final int maxPage) {
        // 見開き情報
        final BookInfo bi = mRendererManager.getBookInfo();
        // Without book info nothing is added, so the list stays empty and layoutSpreads sees zero
        // spreads.
        if (bi == null) {
            return null;
        }
        // The paged-format flag only matters for SPREAD_TO_NEXT pages: in these formats they pair
        // only in double-page mode.
        final boolean isPaged = ("EPUB".equals(bi.getBookFormat())
                || "OMF".equals(bi.getBookFormat()) || "Text".equals(bi.getBookFormat())
                || "PDF".equals(bi.getBookFormat()));
        final boolean doublePageMode = isDoublePageMode();
        // Vertical layouts are never treated as right-bound here, so their spreads keep page order
        // and the earlier page comes first.
        final boolean rightBinding = !isVerticalLayout() && isRightBinding();
        // Types 8 and 10 put both pages of a pair into one shared PageLayout. Type 11 gives a
        // single page two PageLayouts. Right binding with any type other than 10 or 11 inserts
        // each new spread at the front, which reverses the list.
        final int layoutType = mBookForm.getLayoutType();
        // 見開きの2ページを1つのレイアウトにまとめる
        final boolean sharedLayout = (layoutType == 10) || (layoutType == 8);
        // 単ページを2つのレイアウトに分ける
        final boolean splitLayout = layoutType == 11;
        // 見開きを先頭に追加する（逆順）
        final boolean prependSpread = rightBinding && (layoutType != 11) && (layoutType != 10);

        // Example with double-page mode, all pages NONE and maxPage 5: page 0 stays alone, 1 pairs
        // with 2, and 3 pairs with 4, giving [0],[1,2],[3,4]. With maxPage 4 the result is
        // [0],[1,2],[3].
        for (int index = 0; index < maxPage; index++) {
            final PageInfo pageInfo = mRendererManager.getPageInfo(index);
            // A page with no info is skipped, so its index belongs to no spread and the lookups
            // return -1 or null for it.
            if (pageInfo == null) {
                continue;
            }
            // 対抗の次ページ
            final int nextIndex = index + 1;
            PageInfo nextPageInfo = null;
            // 見開きのフラグ
            boolean isViewDouble = false;
            // The last page never pairs, because it has no following page.
            if (nextIndex < maxPage) {
                switch (pageInfo.getPageSpread()) {
                // 単一ページ
                case NONE:
                    // A plain page pairs with the next one only in double-page mode, never at
                    // index 0 (the first page always stands alone), and only when the next page is
                    // not a centre spread.
                    if ((index <= 0) || !doublePageMode) {
                        break;
                    }
                    nextPageInfo = mRendererManager.getPageInfo(nextIndex);
                    if ((nextPageInfo != null)
                            && (nextPageInfo.getPageSpread() != PageInfo.PageSpread.SPREAD_CENTER)) {
                        isViewDouble = true;
                    }
                    break;
                // 次ページと見開き
                case SPREAD_TO_NEXT:
                    // A SPREAD_TO_NEXT page pairs only with a following SPREAD_FROM_PREV page. In
                    // paged formats this also requires double-page mode.
                    if (!isPaged || doublePageMode) {
                        nextPageInfo = mRendererManager.getPageInfo(nextIndex);
                        if ((nextPageInfo != null)
                                && (nextPageInfo.getPageSpread() == PageInfo.PageSpread.SPREAD_FROM_PREV)) {
                            isViewDouble = true;
                        }
                    }
                    break;
                // Other spread types, including SPREAD_FROM_PREV with no partner, produce a
                // single-page spread.
                default:
                    break;
                }
            }

            // 新規スプレッドデータの作成
            final SpreadInfo spread = new SpreadInfo();
            final SpreadInfo.SpreadPage[] spreadPage;
            final SpreadInfo.PageLayout[] pageLayouts;
            // Element 0 of the pair holds the later page (nextIndex) under right binding and the
            // earlier page otherwise. calcSpreadSize later places pages by this order and by their
            // spread type.
            if (isViewDouble && (nextPageInfo != null)) {
                SpreadInfo.SpreadPage rightPage;
                SpreadInfo.SpreadPage leftPage;
                if (rightBinding) {
                    rightPage = new SpreadInfo.SpreadPage(spread, new SpreadInfo.PageData(nextIndex,
                            nextPageInfo));
                    leftPage = new SpreadInfo.SpreadPage(spread, new SpreadInfo.PageData(index, pageInfo));
                } else {
                    rightPage = new SpreadInfo.SpreadPage(spread, new SpreadInfo.PageData(index, pageInfo));
                    leftPage = new SpreadInfo.SpreadPage(spread, new SpreadInfo.PageData(nextIndex,
                            nextPageInfo));
                }
                spreadPage = new SpreadInfo.SpreadPage[] { rightPage, leftPage };

                // Shared layout: one PageLayout lists both layout pages, and each SpreadPage
                // points to its own entry in it, so the pair is framed as a single unit.
                if (sharedLayout) {
                    final SpreadInfo.PageLayout pageSpace = new SpreadInfo.PageLayout(spread);
                    {
                        final SpreadInfo.PageLayoutPage pageLayoutPage = new SpreadInfo.PageLayoutPage(pageSpace,
                                rightPage);
                        rightPage.pageLayoutPages = new SpreadInfo.PageLayoutPage[] { pageLayoutPage };
                        pageSpace.pages = new SpreadInfo.PageLayoutPage[] { pageLayoutPage };
                    }
                    {
                        final SpreadInfo.PageLayoutPage pageLayoutPage = new SpreadInfo.PageLayoutPage(pageSpace,
                                leftPage);
                        leftPage.pageLayoutPages = new SpreadInfo.PageLayoutPage[] { pageLayoutPage };
                        pageSpace.pages = new SpreadInfo.PageLayoutPage[] { pageSpace.pages[0], pageLayoutPage };
                    }
                    pageLayouts = new SpreadInfo.PageLayout[] { pageSpace };
                } else {
                    {
                        // Without a shared layout each page gets its own PageLayout whose only
                        // entry links back to that page.
                        final SpreadInfo.PageLayout pageSpace = new SpreadInfo.PageLayout(spread);
                        rightPage.pageLayoutPages = pageSpace.pages = new SpreadInfo.PageLayoutPage[] { new SpreadInfo.PageLayoutPage(
                                pageSpace, rightPage) };
                    }
                    {
                        final SpreadInfo.PageLayout pageSpace = new SpreadInfo.PageLayout(spread);
                        leftPage.pageLayoutPages = pageSpace.pages = new SpreadInfo.PageLayoutPage[] { new SpreadInfo.PageLayoutPage(
                                pageSpace, leftPage) };
                    }
                    // Layout order follows spreadPages order here; calcSpreadSize re-sorts it by
                    // screen position.
                    pageLayouts = new SpreadInfo.PageLayout[] {
                            rightPage.pageLayoutPages[0].pageLayout,
                            leftPage.pageLayoutPages[0].pageLayout,
                    };
                }
            } else {
                // 単体
                final SpreadInfo.SpreadPage singlePage = new SpreadInfo.SpreadPage(spread, new SpreadInfo.PageData(
                        index, pageInfo));
                // A single page reuses the same structure with one SpreadPage.
                spreadPage = new SpreadInfo.SpreadPage[] { singlePage };
                // For type 11 a lone page gets two PageLayouts, each with its own layout page that
                // refers to the same SpreadPage. This way every type-11 spread has exactly two
                // layouts, which the type-11 branch of layoutSpreads relies on.
                if (splitLayout) {
                    {
                        final SpreadInfo.PageLayout pageSpace = new SpreadInfo.PageLayout(spread);
                        singlePage.pageLayoutPages = new SpreadInfo.PageLayoutPage[] { new SpreadInfo.PageLayoutPage(
                                pageSpace, singlePage) };
                        pageSpace.pages = singlePage.pageLayoutPages;
                    }
                    {
                        final SpreadInfo.PageLayout pageSpace = new SpreadInfo.PageLayout(spread);
                        // The second array keeps the first layout page at index 0, so the page
                        // ends up linked to both layouts.
                        singlePage.pageLayoutPages = new SpreadInfo.PageLayoutPage[] {
                                singlePage.pageLayoutPages[0],
                                new SpreadInfo.PageLayoutPage(pageSpace, singlePage) };
                        pageSpace.pages = new SpreadInfo.PageLayoutPage[] { singlePage.pageLayoutPages[1] };
                    }
                    pageLayouts = new SpreadInfo.PageLayout[] {
                            singlePage.pageLayoutPages[0].pageLayout,
                            singlePage.pageLayoutPages[1].pageLayout,
                    };
                } else {
                    // Default single page: one layout containing one layout page.
                    final SpreadInfo.PageLayout pageSpace = new SpreadInfo.PageLayout(spread);
                    singlePage.pageLayoutPages = pageSpace.pages = new SpreadInfo.PageLayoutPage[] { new SpreadInfo.PageLayoutPage(
                            pageSpace, singlePage) };
                    pageLayouts = new SpreadInfo.PageLayout[] { pageSpace };
                }
            }

            // Each spread always has at least one page and one layout, so later code indexes [0]
            // without a length check.
            spread.spreadPages = spreadPage;
            spread.pageLayouts = pageLayouts;

            // Prepending reverses reading order. Example with maxPage 4 under right binding: [0]
            // is added, then [1,2] goes to the front, then [3] goes to the front, giving
            // [3],[1,2],[0].
            if (prependSpread) {
                spreads.add(0, spread);
            } else {
                spreads.add(spread);
            }

            // スプレッド修正
            if (isViewDouble) {
                // 見開きフラグを立てたので飛ばす
                index++;
            }
        }

        // インデックス修正
        for (int i = 0; i < spreads.size(); i++) {
            // Indices are assigned after the loop because prepending shifts every earlier spread;
            // the result is spreadIndex equal to the list position, 0..n-1.
            spreads.get(i).spreadIndex = i;
        }

        // The same list that was passed in is filled and returned; reload ignores the return
        // value.
        return spreads;
    }

    private ArrayList<SpreadInfo> layoutSpreads(final ArrayList<SpreadInfo> spreads) {
        // size of screen
        final float screenWidth = mScreenRect.width();
        // Screen size as floats. It is truncated to int when passed to generateViewport.
        final float screenHeight = mScreenRect.height();
        // start to
        // calculate spread size.
        final float[] startPos = { 0.0f, 0.0f };
        // Scratch arrays reused for every spread: calcSpreadSize reads startPos and writes the
        // spread's width and height into spreadSize.
        final float[] spreadSize = { 0.0f, 0.0f };
        float contentWidth = 0.0f;
        float contentHeight = 0.0f;
        // モードによって配置を切り替える
        final int layoutType = mBookForm.getLayoutType();
        // Each layout type decides where spreads start, which FitMode sizes them and which total
        // content dimension grows.
        switch (layoutType) {
        case 0:
        case 1:
            // Types 0 and 1 place spreads in a horizontal strip, each one starting where the
            // previous one ended plus the spacing.
            contentWidth = 0.0f;
            // スクロールの幅
            for (int i = 0; i < spreads.size(); i++) {
                final SpreadInfo spread = spreads.get(i);
                startPos[0] = contentWidth;
                startPos[1] = 0.0f;
                // A spread whose first page allows scrolling both ways and is portrait is fitted
                // to the screen height; other spreads are fitted inside the screen.
                if ((spread.spreadPages.length > 0)
                        && spread.spreadPages[0].pageData.pageInfo.hasAccessScrollBoth()
                        && spread.spreadPages[0].pageData.pageInfo.isOrientationPortrait()) {
                    calcSpreadSize(spread, startPos, spreadSize, FitMode.VERTICAL);
                } else {
                    calcSpreadSize(spread, startPos, spreadSize, FitMode.MAX);
                }
                // Example: three spreads 1080 wide with 108 spacing start at 0, 1188 and 2376, and
                // the total becomes 3*1188 = 3564.
                contentWidth += spreadSize[0] + mSpaceBetweenPages;
                spread.viewports = generateViewport(spread, mViewportGenerator, (int) screenWidth,
                        (int) screenHeight);
            }
            // The trailing spacing is removed (3564 becomes 3456). With no spreads the total
            // becomes negative, but the container size below clamps it to 0.
            contentWidth -= mSpaceBetweenPages;
            break;
        /** 縦スクロール */
        case 4:
        case 7:
        case 12:
            // Types 4, 7 and 12 stack spreads downward, each fitted to the screen width, so only
            // contentHeight grows.
            contentHeight = 0.0f;
            // スクロールの高さ
            for (int i = 0; i < spreads.size(); i++) {
                final SpreadInfo spread = spreads.get(i);
                startPos[0] = 0.0f;
                startPos[1] = contentHeight;
                calcSpreadSize(spread, startPos, spreadSize, FitMode.HORIZONTAL);
                contentHeight += spreadSize[1] + mSpaceBetweenPages;
                spread.viewports = generateViewport(spread, mViewportGenerator, (int) screenWidth,
                        (int) screenHeight);
            }
            contentHeight -= mSpaceBetweenPages;
            break;
        /** 横スクロール */
        case 6:
            // Type 6 is a horizontal strip whose pages are all scaled to the screen height.
            contentWidth = 0.0f;
            // スクロールの幅
            for (int i = 0; i < spreads.size(); i++) {
                final SpreadInfo spread = spreads.get(i);
                startPos[0] = contentWidth;
                startPos[1] = 0.0f;
                calcSpreadSize(spread, startPos, spreadSize, FitMode.VERTICAL);
                contentWidth += spreadSize[0] + mSpaceBetweenPages;
                spread.viewports = generateViewport(spread, mViewportGenerator, (int) screenWidth,
                        (int) screenHeight);
            }
            contentWidth -= mSpaceBetweenPages;
            break;
        /** 横スクロール（位置を整数に丸める） */
        case 5:
            contentWidth = 0.0f;
            // スクロールの幅
            for (int i = 0; i < spreads.size(); i++) {
                final SpreadInfo spread = spreads.get(i);
                // Type 5 is the same as type 6 but rounds each start x to a whole pixel, so 1187.6
                // becomes 1188. The fractional total keeps accumulating unrounded.
                startPos[0] = Math.round(contentWidth);
                startPos[1] = Math.round(0.0f);
                calcSpreadSize(spread, startPos, spreadSize, FitMode.VERTICAL);
                contentWidth += spreadSize[0] + mSpaceBetweenPages;
                spread.viewports = generateViewport(spread, mViewportGenerator, (int) screenWidth,
                        (int) screenHeight);
            }
            contentWidth -= mSpaceBetweenPages;
            break;
        case 8:
        case 9:
            // 一ページ全体表示
            for (int i = 0; i < spreads.size(); i++) {
                // Types 8 and 9 put every spread at the origin and add nothing to the content
                // size, so the container has nothing to scroll.
                final SpreadInfo spread = spreads.get(i);
                startPos[0] = 0.0f;
                startPos[1] = 0.0f;
                calcSpreadSize(spread, startPos, spreadSize, FitMode.MAX);

                spread.viewports = generateViewport(spread, mViewportGenerator, (int) screenWidth,
                        (int) screenHeight);

            }
            break;
        case 10:
        case 11: {
            // Types 10 and 11 keep every spread's physical position at the origin and accumulate
            // only its logical x.
            contentWidth = 0.0f;
            // スクロールの幅
            for (int i = 0; i < spreads.size(); i++) {
                final SpreadInfo spread = spreads.get(i);
                startPos[0] = 0.0f;
                startPos[1] = 0.0f;
                calcSpreadSize(spread, startPos, spreadSize, FitMode.MAX);
                // calcSpreadSize has just set logicalPosition to (0,0), so this offset makes
                // logical x the running total. Example: 0, then 1188, then 2376 with 1080-wide
                // spreads and 108 spacing.
                spread.logicalPosition.offset(contentWidth, 0.0f);
                contentWidth += spreadSize[0] + mSpaceBetweenPages;

                spread.viewports = generateViewport(spread, mViewportGenerator, (int) screenWidth,
                        (int) screenHeight);

            }

            // Type 10 stretches each layout frame to the full screen. The pages are first shifted
            // by the frame's old top-left, so their frames, which were relative to that old
            // origin, keep the same on-screen place.
            if (layoutType == 10) {
                final RectF screenRect = new RectF(0, 0, screenWidth, screenHeight);
                for (int spreadIndex = 0; spreadIndex < spreads.size(); ++spreadIndex) {
                    final SpreadInfo spread = spreads.get(spreadIndex);
                    final SpreadInfo.PageLayout[] layouts = spread.getPageLayouts();
                    for (final SpreadInfo.PageLayout pageLayout : layouts) {
                        // The page frames are stored relative to the layout frame, so the offset
                        // is the layout's old position measured from the screen's top-left.
                        final float offsetX = pageLayout.frame.left - screenRect.left;
                        final float offsetY = pageLayout.frame.top - screenRect.top;
                        final SpreadInfo.PageLayoutPage[] pages = pageLayout.pages;
                        for (int pageIndex = 0, length = pages.length; pageIndex < length; ++pageIndex) {
                            final SpreadInfo.PageLayoutPage lpage = pages[pageIndex];
                            lpage.frame.offset(offsetX, offsetY);
                        }
                        pageLayout.frame.set(screenRect);
                    }
                }
            } else if (isRightBinding()) {
                {
                    // Type 11 widens each of the two layouts of a spread to half the screen and
                    // makes it screen-high; every type-11 spread has two layouts (see the split).
                    // Index 0 is the leftmost layout after the sort in calcSpreadSize.
                    final float spacer = screenWidth / 2.0f;
                    for (int spreadIndex = 0; spreadIndex < spreads.size(); ++spreadIndex) {
                        final SpreadInfo.PageLayout rightLayout = spreads.get(spreadIndex).getPageLayouts()[0];
                        final SpreadInfo.PageLayout leftLayout = spreads.get(spreadIndex).getPageLayouts()[1];
                        // Example on a 1080x1920 screen: a 400x1600 layout gives dx = 540-400 =
                        // 140 and dy = (1920-1600)/2 = 160. The frame grows 140 to the left and
                        // 160 up and down, and its pages move by (140,160) so that they stay in
                        // place on screen.
                        float frameOffsetX = (spacer - rightLayout.frame.width());
                        float frameOffsetY = (screenHeight - rightLayout.frame.height()) / 2.0f;
                        rightLayout.frame.left -= frameOffsetX;
                        rightLayout.frame.inset(0.0f, -frameOffsetY);
                        final SpreadInfo.PageLayoutPage[] rightPages = rightLayout.pages;
                        for (final SpreadInfo.PageLayoutPage page : rightPages) {
                            page.frame.offset(frameOffsetX, frameOffsetY);
                        }

                        frameOffsetX = (spacer - leftLayout.frame.width());
                        frameOffsetY = (screenHeight - leftLayout.frame.height()) / 2.0f;
                        // Layout 1 grows to the right, so its left edge, and therefore the x of
                        // its pages, stays fixed; the pages only move down by the vertical amount.
                        leftLayout.frame.right += frameOffsetX;
                        leftLayout.frame.inset(0.0f, -frameOffsetY);

                        final SpreadInfo.PageLayoutPage[] leftPages = leftLayout.pages;
                        for (final SpreadInfo.PageLayoutPage page : leftPages) {
                            page.frame.offset(0.0f, frameOffsetY);
                        }
                    }
                }
            } else {
                // Left binding applies the same adjustments to layouts 0 and 1 as the
                // right-binding branch, in the opposite order.
                final float spacer = screenWidth / 2.0f;
                for (int spreadIndex = 0; spreadIndex < spreads.size(); ++spreadIndex) {
                    final SpreadInfo.PageLayout leftLayout = spreads.get(spreadIndex).getPageLayouts()[1];
                    final SpreadInfo.PageLayout rightLayout = spreads.get(spreadIndex).getPageLayouts()[0];
                    float frameOffsetX = (spacer - leftLayout.frame.width());
                    float frameOffsetY = (screenHeight - leftLayout.frame.height()) / 2.0f;
                    leftLayout.frame.right += frameOffsetX;
                    leftLayout.frame.inset(0.0f, -frameOffsetY);

                    final SpreadInfo.PageLayoutPage[] leftPages = leftLayout.pages;
                    for (final SpreadInfo.PageLayoutPage page : leftPages) {
                        page.frame.offset(0.0f, frameOffsetY);
                    }

                    frameOffsetX = (spacer - rightLayout.frame.width());
                    frameOffsetY = (screenHeight - rightLayout.frame.height()) / 2.0f;
                    rightLayout.frame.left -= frameOffsetX;
                    rightLayout.frame.inset(0.0f, -frameOffsetY);
                    final SpreadInfo.PageLayoutPage[] rightPages = rightLayout.pages;
                    for (final SpreadInfo.PageLayoutPage page : rightPages) {
                        page.frame.offset(frameOffsetX, frameOffsetY);
                    }
                }
            }
            // Removes the trailing spacing added after the last spread.
            contentWidth -= mSpaceBetweenPages;
        }
            break;
        default:
            // Any other layout type is a horizontal strip fitted with MAX.
            contentWidth = 0.0f;
            // スクロールの幅
            for (int i = 0; i < spreads.size(); i++) {
                final SpreadInfo spread = spreads.get(i);
                startPos[0] = contentWidth;
                startPos[1] = 0.0f;
                calcSpreadSize(spread, startPos, spreadSize, FitMode.MAX);
                contentWidth += spreadSize[0] + mSpaceBetweenPages;

                spread.viewports = generateViewport(spread, mViewportGenerator, (int) screenWidth,
                        (int) screenHeight);

            }
            contentWidth -= mSpaceBetweenPages;
            break;
        }
        // Stores the scrollable overflow beyond one screen, never negative. Example: a 3456-wide
        // strip on a 1080-wide screen gives 2376, and a strip narrower than the screen gives 0.
        mContainerSize[0] = Math.max(0.0f, contentWidth - screenWidth);
        mContainerSize[1] = Math.max(0.0f, contentHeight - screenHeight);

        return spreads;
    }

    private void calcSpreadSize(final SpreadInfo spread, final float[] position, final float[] outSize,
            final FitMode fit) {
        // Sets the frames of every page and layout of one spread, writes its size into outSize and
        // places it at the given position.
        final float screenWidth = mScreenRect.width();
        final float screenHeight = mScreenRect.height();
        final int n = spread.spreadPages.length;
        final boolean doublePageMode = isDoublePageMode();
        final int layoutType = mBookForm.getLayoutType();

        // 見開きの2ページを1つのレイアウトにまとめる
        final boolean sharedLayout = (layoutType == 10)
                || (layoutType == 8);

        final SpreadInfo.PageLayout[] pageLayouts = spread.pageLayouts;
        for (final SpreadInfo.PageLayout pageLayout : pageLayouts) {
            final RectF layoutFrame = pageLayout.frame;
            // Every layout frame starts as a zero-size rect at the screen centre, so a layout that
            // no page assigns keeps that collapsed frame.
            layoutFrame.set(screenWidth / 2.0f, screenHeight / 2.0f, screenWidth / 2.0f, screenHeight / 2.0f);
        }

        float width = 0.0f;
        float height = 0.0f;
        for (int i = 0; i < n; i++) {
            final SpreadInfo.SpreadPage spreadPage = spread.spreadPages[i];
            final PageInfo pageInfo = spreadPage.pageData.pageInfo;
            final RectF rect = new RectF();
            final RectF layoutRect = new RectF(); // tmp
            // A page reporting 0x0 takes the book's default page size. This changes the shared
            // PageInfo, and generateViewport later reads these sizes.
            if ((pageInfo.getPageWidth() == 0) && (pageInfo.getPageHeight() == 0)) {
                final BookInfo bi = getBookInfo();
                pageInfo.setPageSize(bi.getPageWidth(), bi.getPageHeight());
            }
            switch (fit) {
            // VERTICAL scales each page to the screen height and lines pages up left to right,
            // using the original image size when one is known.
            case VERTICAL: {
                // 縦スク
                float pageWidth;
                float pageHeight;
                if (pageInfo.hasOriginalImageSize()) {
                    pageWidth = pageInfo.getOriginalImageWidth() * screenHeight;
                    pageHeight = pageInfo.getOriginalImageHeight();
                } else {
                    pageWidth = pageInfo.getPageWidth() * screenHeight;
                    pageHeight = pageInfo.getPageHeight();
                }
                final float left = width;
                // Example: a 600x800 page on a 1920-high screen is 600*1920/800 = 1440 wide, so a
                // pair spans 0..1440 and 1440..2880.
                width += (pageWidth / pageHeight);
                height = screenHeight;
                rect.set(left, 0.0f, width, 0.0f + height);
                layoutRect.set(rect);
            }
                break;
            case HORIZONTAL: {
                // 横スク
                if (n == 1) {
                    // A single page is scaled to the screen width. The local names are swapped,
                    // but the result is height += pageHeight*screenWidth/pageWidth; for example a
                    // 600x800 page on a 1080-wide screen is 1440 high.
                    final float top = height;
                    float pageWidth;
                    float pageHeight;
                    if (pageInfo.hasOriginalImageSize()) {
                        pageWidth = pageInfo.getOriginalImageHeight() * screenWidth;
                        pageHeight = pageInfo.getOriginalImageWidth();
                        width = screenWidth;
                        height += (pageWidth / pageHeight);
                        rect.set(0.0f, top, width - 0.0f, height - 0.0f);
                    } else {
                        pageWidth = pageInfo.getPageHeight() * screenWidth;
                        pageHeight = pageInfo.getPageWidth();
                        width = screenWidth;
                        height += (pageWidth / pageHeight);
                        rect.set(0.0f, top, width - 0.0f, height - 0.0f);
                    }
                } else {
                    // In a pair each page is half the screen wide. It goes to the right half when
                    // it is SPREAD_TO_NEXT under right binding or SPREAD_FROM_PREV under left
                    // binding, and to the left half otherwise.
                    float pageWidth = 0.0f;
                    switch (pageInfo.getPageSpread()) {
                    case SPREAD_TO_NEXT:
                        if (isRightBinding()) {
                            pageWidth = (screenWidth / 2.0f);
                        }
                        break;
                    case SPREAD_FROM_PREV:
                        if (!isRightBinding()) {
                            pageWidth = (screenWidth / 2.0f);
                        }
                        break;
                    case SPREAD_CENTER:
                    default:
                        break;
                    }

                    // Height comes from the page size, not the original image size, and it is
                    // overwritten for each page, so the last page decides the spread height.
                    // Example: 1080 wide with a 600x800 page gives 540x720.
                    final float pHeight = screenWidth / 2.0f * pageInfo.getPageHeight() / pageInfo.getPageWidth();
                    final float pWidth = screenWidth / 2.0f;
                    width = screenWidth;
                    height = pHeight;
                    rect.set(pageWidth - 0.0f, 0.0f, pageWidth + pWidth - 0.0f, 0.0f + pHeight);
                }

            }
                layoutRect.set(rect);
                break;
                // 合わせる
            case MAX: {
                // ページが一枚の場合
                if (!doublePageMode && (n == 1)) {
                    rect.set(calcFitPageRect(pageInfo, PagePosition.CENTER, screenWidth, screenHeight));
                    width = screenWidth;
                } else {
                    // Double-page and shared layouts share one screen width between both pages;
                    // any other combination spreads the pages over twice the screen width.
                    float pWidth = 0.0f;
                    if (doublePageMode || sharedLayout) {
                        pWidth = screenWidth;
                    } else {
                        pWidth = (screenWidth * 2.0f);
                    }
                    width = pWidth;
                    switch (pageInfo.getPageSpread()) {
                    case NONE: {
                        // A plain page alone is centred; in a pair, element 0 takes the left half
                        // and element 1 the right half.
                        if (n == 1) {
                            rect.set(calcFitPageRect(pageInfo, PagePosition.CENTER, pWidth, screenHeight));
                        } else {
                            if (i == 0) {
                                rect.set(calcFitPageRect(pageInfo, PagePosition.LEFT, pWidth, screenHeight));
                            } else if (i == 1) {
                                rect.set(calcFitPageRect(pageInfo, PagePosition.RIGHT, pWidth, screenHeight));
                            }
                        }
                    }
                        break;
                    case SPREAD_TO_NEXT: {
                        // The first page of a real spread sits on the right under right binding
                        // and on the left otherwise; its partner below takes the opposite side.
                        rect.set(calcFitPageRect(pageInfo, isRightBinding() ? PagePosition.RIGHT
                                : PagePosition.LEFT, pWidth, screenHeight));
                    }
                        break;
                    case SPREAD_FROM_PREV: {
                        rect.set(calcFitPageRect(pageInfo, isRightBinding() ? PagePosition.LEFT
                                : PagePosition.RIGHT, pWidth, screenHeight));
                    }
                        break;
                    case SPREAD_CENTER: {
                        // A centre-spread page is fitted across the full width.
                        rect.set(calcFitPageRect(pageInfo, PagePosition.CENTER, pWidth, screenHeight));
                    }
                        break;
                    default:
                        break;
                    }
                }
                // In MAX mode the layout area is always the whole strip at screen height, whatever
                // the page's own rect is.
                layoutRect.set(0.0f, 0.0f, width, screenHeight);
                height = screenHeight;
            }
                break;
            default:
                break;
            }
            // The page frame is in spread coordinates, while each layout page frame below is
            // relative to its layout.
            spreadPage.frame.set(rect);
            {
                for (int layoutIndex = 0; layoutIndex < spread.pageLayouts.length; ++layoutIndex) {
                    for (final SpreadInfo.PageLayoutPage lpage : spreadPage.pageLayoutPages) {
                        if (spread.pageLayouts[layoutIndex] == lpage.pageLayout) {
                            // A layout gets the layoutIndex-th equal-width slice of layoutRect.
                            // Example: two layouts over a 1080-wide area give 0..540 and
                            // 540..1080.
                            lpage.pageLayout.frame.set(layoutRect.left + ((layoutRect.width() * layoutIndex) / spread.pageLayouts.length),
                                    layoutRect.top,
                                    layoutRect.left + ((layoutRect.width() * (layoutIndex + 1)) / spread.pageLayouts.length),
                                    layoutRect.bottom);
                            lpage.frame.set(rect);
                            // The layout page frame is the page rect moved into the layout's own
                            // coordinates. Example: page left 600 in a layout starting at 540
                            // gives 60.
                            lpage.frame.offset(-lpage.pageLayout.frame.left, -lpage.pageLayout.frame.top);
                        }
                    }
                }
            }
        }
        // Layouts are sorted by left edge (right edge on a tie), so that afterwards index 0 is the
        // leftmost on screen, whatever order the split created them in.
        Arrays.sort(spread.pageLayouts, new Comparator<SpreadInfo.PageLayout>() {
            @Override
            public int compare(final SpreadInfo.PageLayout page1, final SpreadInfo.PageLayout page2) {
                final int r = Float.compare(page1.frame.left, page2.frame.left);
                return (r == 0) ? Float.compare(page1.frame.right, page2.frame.right) : r;
            }
        });
        for (final SpreadInfo.PageLayout pageLayoutElement : spread.pageLayouts) {
            // The pages inside each layout are sorted left to right in the same way.
            Arrays.sort(pageLayoutElement.pages, new Comparator<SpreadInfo.PageLayoutPage>() {
                @Override
                public int compare(final SpreadInfo.PageLayoutPage page1, final SpreadInfo.PageLayoutPage page2) {
                    final int r = Float.compare(page1.frame.left, page2.frame.left);
                    return (r == 0) ? Float.compare(page1.frame.right, page2.frame.right) : r;
                }
            });
        }

        // outSize is the spread's width and height; the layoutSpreads callers use it to advance
        // the running content total.
        outSize[0] = width;
        outSize[1] = height;

        // Physical and logical positions both start at the given position; types 10 and 11 offset
        // the logical one afterwards.
        spread.logicalPosition.x = spread.physicalPosition.x = position[0];
        spread.logicalPosition.y = spread.physicalPosition.y = position[1];
        spread.bounds.set(0.0f, 0.0f, outSize[0], outSize[1]);
    }

    private RectF calcFitPageRect(final PageInfo pi, final PagePosition pos, final float pageWidth,
            final float pageHeight) {
        // Returns the page's aspect-fitted rect inside the chosen slot of a pageWidth x pageHeight
        // area; when the source width or height is not positive, the whole slot is returned
        // unfitted.
        final RectF rect = new RectF();
        float bWidth;
        float bHeight;
        // The original image size is preferred over the page size when the page has one.
        if (pi.hasOriginalImageSize()) {
            bWidth = pi.getOriginalImageWidth();
            bHeight = pi.getOriginalImageHeight();
        } else {
            bWidth = pi.getPageWidth();
            bHeight = pi.getPageHeight();
        }

        switch (pos) {
        case LEFT:
            // Left slot is the left half of the area.
            rect.set(0.0f, 0.0f, pageWidth / 2.0f, pageHeight);

            if ((bWidth > 0.0f) && (bHeight > 0.0f)) {
                // 縦長の場合は幅を詰める
                if ((bHeight / bWidth) > (rect.height() / rect.width())) {
                    // A page relatively taller than the slot keeps the full height and is trimmed
                    // from the outer (left) edge, so it touches the centre. Example: slot
                    // 960x1080, page 600x800 gives fitted width 810 and rect (150,0,960,1080).
                    rect.left += rect.width() - ((rect.height() * bWidth) / bHeight);
                } else {
                    // 横長の場合は上下を詰める
                    rect.inset(0.0f, (rect.height() - ((rect.width() * bHeight) / bWidth)) / 2.0f);
                }
            }
            break;
        case RIGHT:
            // Right slot is the right half. A tall page is trimmed from its outer right edge, so
            // it also touches the centre.
            rect.set(pageWidth / 2.0f, 0.0f, pageWidth, pageHeight);
            if ((bWidth > 0.0f) && (bHeight > 0.0f)) {
                if ((bHeight / bWidth) > (rect.height() / rect.width())) {
                    rect.right -= rect.width() - ((rect.height() * bWidth) / bHeight);
                } else {
                    rect.inset(0.0f, (rect.height() - ((rect.width() * bHeight) / bWidth)) / 2.0f);
                }
            }
            break;
        case CENTER:
            // The centre slot is the whole area, with the page centred on both axes.
            rect.set(0.0f, 0.0f, pageWidth, pageHeight);
            if ((bWidth > 0.0f) && (bHeight > 0.0f)) {
                if ((bHeight / bWidth) > (rect.height() / rect.width())) {
                    // A tall page is centred horizontally: the slot width minus the fitted width
                    // is split between both sides.
                    rect.inset((rect.width() - ((rect.height() * bWidth) / bHeight)) / 2.0f, 0.0f);
                } else {
                    // A wide page is centred vertically. Example: 1080x1920 with a 600x800 page
                    // gives a fitted height of 1440 and rect (0,240,1080,1680).
                    rect.inset(0.0f, (rect.height() - ((rect.width() * bHeight) / bWidth)) / 2.0f);
                }
            }
            break;
        default:
            break;
        }
        return rect;
    }

    /**
     * 画像にビューポートを生成する。
     * 
     * @param spread
     *            SpreadInfo
     * @param vg
     *            ビューポート生成
     * @param screenWidth
     *            画面幅
     * @param screenHeight
     *            画面高さ
     * @return ビューポート配列
     */
    private PageInfo.Viewport[] generateViewport(final SpreadInfo spread, final HBViewportGenerator vg,
            final int screenWidth, final int screenHeight) {
        // Builds the spread's viewport list by optionally regenerating each page's viewports and
        // then joining them into one array in spreadPages order.
        final ArrayList<PageInfo.Viewport[]> pageViewportsArray = new ArrayList<PageInfo.Viewport[]>();
        int vc = 0;
        // ビューワーポートの生成
        for (final SpreadInfo.SpreadPage page : spread.spreadPages) {
            final PageInfo pi = page.pageData.pageInfo;
            final int pageWidth = pi.getPageWidth();
            final int pageHeight = pi.getPageHeight();
            // Stored viewports are rates from 0 to 1 of the page size, and they may be null.
            PageInfo.Viewport[] pageViewports = pi.getViewports();
            if (vg != null) {
                /** 対象となるページのビュワーポート */
                List<Rect> adapterViewports = null;
                if (pageViewports != null) {
                    final List<Rect> customViewports = new ArrayList<Rect>();
                    for (final PageInfo.Viewport element : pageViewports) {
                        final RectF rate = element.getViewportRect();
                        // Rates become integer pixel rects (truncated). Example: rate
                        // (0.5,0,1,0.5) on a 600x800 page gives Rect(300,0,600,400).
                        customViewports.add(new Rect((int) (rate.left * pageWidth),
                                (int) (rate.top * pageHeight),
                                (int) (rate.right * pageWidth),
                                (int) (rate.bottom * pageHeight)));
                    }
                    // The generator receives a read-only list, or null when the page has no
                    // viewports.
                    adapterViewports = Collections.unmodifiableList(customViewports);
                }
                final List<Rect> generatedViewports = vg.generateViewports(adapterViewports, pi.getPageWidth(),
                        pi.getPageHeight(),
                        screenWidth, screenHeight);
                // When the generator returns the very list it was given, or null, the page keeps
                // its existing viewports; only a different list replaces them.
                if ((generatedViewports != null) && (generatedViewports != adapterViewports)) {
                    final int sz = generatedViewports.size();
                    pageViewports = new PageInfo.Viewport[sz];
                    for (int i = 0; i < sz; i++) {
                        final Rect r = generatedViewports.get(i);
                        final RectF rate = new RectF(r.left / (float) pageWidth, r.top / (float) pageHeight,
                                r.right / (float) pageWidth, r.bottom / (float) pageHeight);
                        // Each new viewport is numbered by its position and uses the same rate
                        // rect for both the viewport and the mask.
                        final PageInfo.Viewport v = new PageInfo.Viewport(i);
                        v.setViewportRect(rate);
                        v.setMaskRect(rate);
                        pageViewports[i] = v;
                    }
                }
            }
            // Viewports are written back to the PageInfo so later layouts start from them. A page
            // with none contributes nothing.
            if (pageViewports != null) {
                pi.setViewports(pageViewports);
                vc += pageViewports.length;
                // Both branches append, so the joined order is spreadPages order under either
                // binding.
                if (isRightBinding()) {
                    pageViewportsArray.add(pageViewportsArray.size(), pageViewports);
                } else {
                    pageViewportsArray.add(pageViewports);
                }
            }
        }
        // ビューワーポートを一つの配列にまとめる
        final PageInfo.Viewport[] viewports = new PageInfo.Viewport[vc];
        // The joined array has exactly as many slots as were counted; it is empty, not null, when
        // no page has viewports.
        int offset = 0;
        for (final PageInfo.Viewport[] pageViewports : pageViewportsArray) {
            for (int i = 0, length = pageViewports.length; i < length; i++) {
                viewports[offset++] = pageViewports[i];
            }
        }
        return viewports;
    }

    public ArrayList<SpreadInfo> getAllItem() {
        // Returns the live list that reload rebuilds, not a copy.
        return mSpreads;
    }

    public float[] getContainerSize() {
        // Returns the live array that each layout overwrites: [0] is horizontal overflow, [1]
        // vertical overflow.
        return mContainerSize;
    }

    public int getMaxPage() {
        return mMaxPage;
    }

    public RectF getScreenRect() {
        // Returns the internal rect; changing it alters the size that the next layout uses.
        return mScreenRect;
    }

    public int getShadowMode() {
        return mShadowMode;
    }

    public float getSpaceBetweenPages() {
        // Pixel spacing computed at the last reload.
        return mSpaceBetweenPages;
    }

    public HBViewportGenerator getViewportGenerator() {
        return mViewportGenerator;
    }

    public boolean isNombreEnabled() {
        return mNombreEnabled;
    }

    public void setAnnotationsList(final List<? extends HBAnnotation> annotations) {
        // Stored for layers configured by later getLayer calls.
        mAnnotations = annotations;
    }

    public void setBookForm(final HBBookForm bookForm) {
        // Must be set before reload; until then relayout does nothing.
        mBookForm = bookForm;
    }

    public void setFilterType(final int filterType) {
        // Applied to layers on their next getLayer call.
        mFilterType = filterType;
    }

    public void setNombreEnabled(final boolean nombreEnabled) {
        // Applied to layers on their next getLayer call.
        if (mNombreEnabled != nombreEnabled) {
            mNombreEnabled = nombreEnabled;
        }
    }

    public void setPageSpaceScale(final float scale){
        // Ratio of the screen's short side; it is converted to pixels only on the next reload.
        mSpaceScale = scale;
    }

    public void setShadowMode(final int shadowMode) {
        // Besides being passed to layers, its value-2 bit decides at reload whether spreads get
        // spacing.
        if (mShadowMode != shadowMode) {
            mShadowMode = shadowMode;
        }
    }

    public void setViewportGenerator(final HBViewportGenerator viewportGenerator) {
        // Used when viewports are generated during each layout; null keeps each page's stored
        // viewports.
        mViewportGenerator = viewportGenerator;
    }

}
