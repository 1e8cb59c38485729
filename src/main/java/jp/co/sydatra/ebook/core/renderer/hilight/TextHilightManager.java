/*
 * Tracks per-page text, image and link geometry reported by the renderer, and uses it to draw
 * search, selection, link, annotation and read-aloud highlights and to resolve taps and text
 * selection. Rendering a page calls newPage, which makes a fresh PageHilighter current, and then
 * addText, addRuby and addImage fill it. The draw-time hilight methods of PageHilighter build
 * their highlight objects lazily from that page's character list and from the outer search,
 * annotation, selection and read-aloud state. The outer setters drop those cached objects, so the
 * next draw rebuilds them. Character offsets pack a page number in the high 32 bits and an in-page
 * index in the low 32 bits.
 */
package jp.co.sydatra.ebook.core.renderer.hilight;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;

public class TextHilightManager
{
    /**
     * Page index to that page's highlight state; a concurrent map because setters and draw calls
     * may come from different threads.
     */
    private ConcurrentHashMap<Integer, PageHilighter> mPageCaches
        = new ConcurrentHashMap<Integer, PageHilighter>();
    /**
     * Upper bound on cached pages; newPage evicts one entry when adding a new page would exceed
     * it.
     */
    private int mMaxPageCache = 50;

    private String mHilightSearchText = null;
    private boolean mHilightSearchCaseInsensitive = false;

	private BookInfo mBookInfo;

	/**
	 * Page that addText, addImage and addRuby write into; null after newPage is given a negative
	 * index, which makes those calls no-ops.
	 */
	protected PageHilighter mCurrentPage;
	private List<? extends HBAnnotation> mAnnotations;

	/**
	 * Starts as 5 dp and is converted to pixels in the constructor; each anchor rectangle grows by
	 * this much on every side so small links are easier to tap.
	 */
	protected int mHilightAnchorInsetPixels = 5;
    /**
     * One instance reused and returned by every touchToPage call, so callers must read it before
     * the next tap.
     */
    protected final Renderer.TapResult mTapResult = new Renderer.TapResult();
	/**
	 * Selection state shared across selectTextPoint calls until releaseTextPoint or clearTextPoint
	 * resets it.
	 */
	private final Renderer.SelectResult mSelectResult = new Renderer.SelectResult();

    /**
     * Start and end of the read-aloud range; equal values, as in the initial -1 and -1, mean
     * nothing is drawn.
     */
    private long mTTSStartIndex = -1;
    private long mTTSEndIndex = -1;

    public TextHilightManager()
    {
        // Converts dp to pixels with the display density and truncates by the cast; at density
        // 3.0, 5 dp becomes 15 pixels.
        mHilightAnchorInsetPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mHilightAnchorInsetPixels,
                HBCoreUtil.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Never returns null: a missing page gets an empty PageHilighter that is stored before it is
     * returned.
     */
    public PageHilighter getPageHilighter(int pageIndex)
	{
		if (mPageCaches.containsKey(pageIndex))
        {
			return mPageCaches.get(pageIndex);
        }

		PageHilighter pageHilighter = new PageHilighter();
		mPageCaches.put(pageIndex, pageHilighter);
		return pageHilighter;
	}

	/**
	 * Always installs a new, empty PageHilighter for the page and discards any previous state for
	 * it, so a re-rendered page starts from scratch.
	 */
	public void newPage(int pageIndex)
	{
		if (pageIndex < 0)
		{
			mCurrentPage = null;
			return;
		}

		PageHilighter pageHilighter = mPageCaches.remove(pageIndex);
        if (pageHilighter == null)
        {
            // Only a page not already cached can grow the map, so only that case evicts. The
            // evicted entry is whichever key the iterator yields first, and clear() empties it.
            if (mPageCaches.size() + 1 > mMaxPageCache)
            {
                Integer oldestKey = mPageCaches.keySet().iterator().next();
                pageHilighter = mPageCaches.remove(oldestKey);
                pageHilighter.clear();
            }
        }

		pageHilighter = new PageHilighter();
		mPageCaches.put(pageIndex, pageHilighter);
		mCurrentPage = pageHilighter;
	}

    /**
     * Anchors take priority over annotations. In selection mode a hit only records which highlight
     * to draw; otherwise a link hit returns its href. An annotation hit returns that annotation's
     * index in the annotation list. Returns null when nothing is hit, and also when annotation
     * caches are not built yet, because they are only built by hilightAnnotations during drawing.
     */
    public Renderer.TapResult touchToPage(int pageIndex, PointF point, boolean selectsText)
    {
        // Cleared before the null check so a stale result from the previous tap is not left
        // behind.
        mTapResult.setEmpty();
        if (point == null)
        {
            return null;
        }
        mTapResult.setTapPoint(new Point((int)point.x, (int)point.y));

        PageHilighter pageHilighter = getPageHilighter(pageIndex);
        if (pageHilighter == null)
        {
            return null;
        }
        // Drops any previous tap highlight on this page before hit testing, so a miss leaves
        // nothing lit.
        pageHilighter.mAnchorHilight = null;
        pageHilighter.mAnnotationHilight = null;

        // 最前面のアンカーを探す
        for (AnchorHilight anchorHilight : pageHilighter.mAnchorList)
        {
            List<RectF> rectList = anchorHilight.getRects();
            for (RectF rect : rectList)
            {
                if (rect.contains(point.x, point.y))
                {
                    if (selectsText)
                    {
                        pageHilighter.mAnchorHilight = anchorHilight;
                    }
                    else
                    {
                        mTapResult.setString(anchorHilight.getHref(), Renderer.TapResult.Type.EMPTY);
                    }
                    return mTapResult;
                }
            }
        }

        // 最前面のアノテーションを探す
        if (mAnnotations == null || pageHilighter.mHilightAnnotationCaches == null)
        {
            return null;
        }
        for (AnnotationHilight annotationHilight : pageHilighter.mHilightAnnotationCaches)
        {
            List<RectF> rectList = annotationHilight.getTextRects();
            for (RectF rect : rectList)
            {
                if (rect.contains(point.x, point.y))
                {
                    // An annotation can span pages, so rectangles for the same annotation object
                    // (compared by identity) are gathered from every cached page in ascending page
                    // order.
                    TreeSet<Integer> sortedKey = new TreeSet<Integer>(mPageCaches.keySet());
                    for (Integer key : sortedKey)
                    {
                        PageHilighter other = mPageCaches.get(key);
                        if (other.mHilightAnnotationCaches == null)
                        {
                            continue;
                        }
                        for (AnnotationHilight hilight : other.mHilightAnnotationCaches)
                        {
                            if (hilight.getAnnotation() == annotationHilight.getAnnotation())
                            {
                                mTapResult.addAnnotationRects(hilight.getTextRects());
                            }
                        }
                    }
                    mTapResult.setAnnotationIndex(mAnnotations.indexOf(annotationHilight.getAnnotation()));
                    if (selectsText)
                    {
                        pageHilighter.mAnnotationHilight = annotationHilight;
                    }
                    return mTapResult;
                }
            }
        }
        return null;
    }

	/**
	 * Ignored for pages that are not cached. The rectangle is inflated in place, so the caller's
	 * RectF is changed. It is added to the first anchor with the same href, or to the first anchor
	 * of any href when href is null. A new AnchorHilight for it is then appended in every case.
	 */
	public void addAnchorRect(int pageIndex, RectF rect, String href)
	{
		if (!containsCache(pageIndex))
        {
            return;
        }
		rect.inset(-mHilightAnchorInsetPixels, -mHilightAnchorInsetPixels);

		PageHilighter pageHilighter = getPageHilighter(pageIndex);
		for (AnchorHilight anchorHilight : pageHilighter.mAnchorList)
		{
            if (href != null && !href.equals(anchorHilight.getHref()))
            {
                continue;
            }
			anchorHilight.addAnchorRect(rect);
			break;
		}
        pageHilighter.mAnchorList.add(new AnchorHilight(rect, href));
	}

    public void addAnchorRect(int pageIndex, int left, int top, int right, int bottom)
    {
        addAnchorRect(pageIndex, new RectF(left, top, right, bottom), null);
    }

    /**
     * Removes every page's anchor geometry, unlike clearAnchorHighlight, which only drops the tap
     * highlight.
     */
    public void resetAnchor()
    {
        for (PageHilighter pageHilighter : mPageCaches.values())
        {
            pageHilighter.mAnchorHilight = null;
            pageHilighter.mAnchorList.clear();
        }
    }

    public void clearAnchorHighlight()
    {
        for (PageHilighter pageHilighter : mPageCaches.values())
        {
            pageHilighter.mAnchorHilight = null;
        }
    }

    public void addText(TextAttribute attr)
    {
		if (mCurrentPage == null)
        {
			return;
        }
		mCurrentPage.addText(attr);
    }

    public void addImage(ImageAttribute attr)
    {
		if (mCurrentPage == null)
        {
			return;
        }
		mCurrentPage.addImage(attr);
    }

    public void addRuby(TextAttribute attr)
    {
		if (mCurrentPage == null)
        {
			return;
        }
		mCurrentPage.addRuby(attr);
    }

	/**
	 * Nulls each page's annotation cache under that page's lock, the same lock hilightAnnotations
	 * holds while rebuilding, so the next draw rebuilds it from the new list.
	 */
	public void setAnnotations(List<? extends HBAnnotation> annotations)
	{
		mAnnotations = annotations;
        if (mPageCaches != null)
        {
            for (PageHilighter pageHilighter : mPageCaches.values())
            {
                synchronized (pageHilighter)
                {
                    pageHilighter.mHilightAnnotationCaches = null;
                }
            }
        }
	}

    /**
     * Per-page search highlights are dropped here and rebuilt lazily by hilightSearch with the new
     * text and case mode.
     */
    public void setHilightSearchText(String searchText)
    {
        mHilightSearchText = searchText;
        mHilightSearchCaseInsensitive = false;
        for (PageHilighter pageHilighter : mPageCaches.values())
        {
            pageHilighter.mSearchHilight = null;
        }
    }

    public void setHilightSearchTextCaseInsensitive(String searchText)
    {
        mHilightSearchText = searchText;
        mHilightSearchCaseInsensitive = true;
        for (PageHilighter pageHilighter : mPageCaches.values())
        {
            pageHilighter.mSearchHilight = null;
        }
    }

    public void cancelHilightSearch()
    {
        mHilightSearchText = null;
        for (PageHilighter pageHilighter : mPageCaches.values())
        {
            pageHilighter.mSearchHilight = null;
        }
    }

	/**
	 * The first call (no stored points) anchors both ends at the touch point. Later calls move the
	 * start when selectsFirstCharacter is set, or the end otherwise, and rebuild selection
	 * highlights for every page between the two ends. Returns the shared mSelectResult, or null
	 * only when getPageHilighter returns null.
	 */
	public Renderer.SelectResult selectTextPoint(int pageIndex, Point point, boolean selectsFirstCharacter)
	{
		// アノテーション編集中ならセット
		if (mSelectResult.isEditingAnnotation())
        {
			// While an annotation is being edited, annotation caches are reset on every move so
			// the edited annotation is redrawn from mSelectResult's copy.
			setAnnotations(mAnnotations);
        }

		if (mSelectResult.isEmptyPoints())
		{
			mSelectResult.setEmptyIndexes();
			mSelectResult.setStartPoint(point);
			mSelectResult.setEndPoint(point);
			mSelectResult.setStartPage(pageIndex);
			mSelectResult.setEndPage(pageIndex);

			PageHilighter pageHilighter = getPageHilighter(pageIndex);
			if (pageHilighter == null)
            {
				return null;
            }
            pageHilighter.mAnchorHilight = null;

    		// Nearest-character search: only characters whose clip-rect centre lies in a square of
    		// half-width pageWidth/10 around the point count. With a page width of 1000 the inset
    		// is -100, giving a 200x200 box. The closest centre by Euclidean distance wins.
    		Point hitCenterPoint = new Point();
    		TextAttribute hit = null;
    		float minDistance = 10000.0f;
    		Point startPoint = mSelectResult.getStartPoint();
    		Rect hitRect = new Rect(startPoint.x, startPoint.y, startPoint.x, startPoint.y);
    		int inset = - (mBookInfo.getPageWidth() / 10);
    		hitRect.inset(inset, inset);

            for (TextAttribute attr: pageHilighter.mTextAttributeList)
            {
    			RectF clip = attr.getClipRect();
    			float center_x = clip.centerX();
    			float center_y = clip.centerY();
    			hitCenterPoint.set(Math.round(center_x), Math.round(center_y));
    			if (hitRect.contains(hitCenterPoint.x, hitCenterPoint.y))
    			{
    				float distance_x = hitCenterPoint.x - startPoint.x;
    				float distance_y = hitCenterPoint.y - startPoint.y;
    				float distance = (float)Math.sqrt(distance_x * distance_x + distance_y * distance_y);
    				if (minDistance > distance)
    				{
    					hit = attr;
    					minDistance = distance;
    				}
    			}
            }

			if (hit != null)
			{
				// On this first touch the hit offset goes to the end index when
				// selectsFirstCharacter is set, and to the start index otherwise.
				if ( selectsFirstCharacter )
                {
					mSelectResult.setEndIndex(hit.getOffset());
                }
				else
                {
					mSelectResult.setStartIndex(hit.getOffset());
                }
			}
		}
		else
		{
			if (selectsFirstCharacter)
			{
				mSelectResult.setStartPoint(point);
				mSelectResult.setStartPage(pageIndex);
			}
			else
			{
				mSelectResult.setEndPoint(point);
				mSelectResult.setEndPage(pageIndex);
			}

			PageHilighter pageHilighter = getPageHilighter(pageIndex);
			if (pageHilighter == null)
            {
				return null;
            }
            pageHilighter.mAnchorHilight = null;

			Point hitCenterPoint = new Point();
			TextAttribute hit = null;
			float minDistance = 10000.0f;
			Rect hitRect = new Rect(point.x, point.y, point.x, point.y);
			int inset = - (mBookInfo.getPageWidth() / 10);
			hitRect.inset(inset, inset);

            for (TextAttribute attr: pageHilighter.mTextAttributeList)
            {
    			RectF clip = attr.getClipRect();
    			float center_x = clip.centerX();
    			float center_y = clip.centerY();
    			hitCenterPoint.set(Math.round(center_x), Math.round(center_y));
    			if (hitRect.contains(hitCenterPoint.x, hitCenterPoint.y))
    			{
    				float distance_x = hitCenterPoint.x - point.x;
    				float distance_y = hitCenterPoint.y - point.y;
    				float distance = (float)Math.sqrt(distance_x * distance_x + distance_y * distance_y);
    				if (minDistance > distance)
    				{
    					hit = attr;
    					minDistance = distance;
    				}
    			}
            }

			if (hit != null)
            {
				// Selection highlights are cleared on all cached pages, not just the range, so
				// pages left behind by a shrinking selection stop showing it.
				for (PageHilighter pageHilighterTmp : mPageCaches.values())
                {
                    pageHilighterTmp.mSelectHilight = null;
                }

				mSelectResult.setHitRect(hit.getClipRect());

				if (selectsFirstCharacter)
				{
					mSelectResult.setStartIndex(hit.getOffset());
				}
				else
				{
					mSelectResult.setEndIndex(hit.getOffset());
				}

				// Start and end may be reversed by dragging, so the page and offset bounds are
				// normalized before building highlights.
				int minPage = Math.min(mSelectResult.getStartPage(), mSelectResult.getEndPage());
				int maxPage = Math.max(mSelectResult.getStartPage(), mSelectResult.getEndPage());
				long minIndex = Math.min(mSelectResult.getStartIndex(), mSelectResult.getEndIndex());
				long maxIndex = Math.max(mSelectResult.getStartIndex(), mSelectResult.getEndIndex());

                for (int i = minPage; i <= maxPage; i++)
                {
                    PageHilighter tmpPageHilighter = getPageHilighter(i);
                    if (tmpPageHilighter != null)
                    {
        				// Pages after the first are selected from their beginning, and pages
        				// before the last run to their end, so a multi-page selection covers whole
        				// middle pages.
        				boolean continuous_pre = (i > minPage) ? true : false;
        				boolean continuous_post = (i < maxPage) ? true : false;
                        SelectHilight newSelectHilight = new SelectHilight(
                                tmpPageHilighter.mTextAttributeList,
                                minIndex,
                                maxIndex,
                                continuous_pre,
                                continuous_post,
                                mBookInfo.getBookFormat().equals("PDF"));
                        // アノテーション編集中はセットしない
                        if (!mSelectResult.isEditingAnnotation())
                        {
                            tmpPageHilighter.mSelectHilight = newSelectHilight;
                        }
                    }
                }
            }
		}
		return mSelectResult;
	}

	/**
	 * Snapshots the selection and resets the shared state, so later touches start a new selection.
	 * It then rebuilds highlights and collects the selected text page by page, from the lowest to
	 * the highest page. Returns null when no index was set or no character fell in range.
	 */
	public Renderer.SelectResult releaseTextPoint()
	{
		Renderer.SelectResult result = new Renderer.SelectResult(mSelectResult);

		boolean wasEditingAnnotation = mSelectResult.isEditingAnnotation();
		mSelectResult.setEmptyPoints();
		// Editing mode ends here, so the annotation caches reset below are rebuilt from the
		// annotation list alone.
		mSelectResult.setEditingAnnotation(null, -1);

		if (wasEditingAnnotation)
		{
			// アノテーション編集中ならセット
			setAnnotations(mAnnotations);
		}

		if (result.isEmptyIndexes())
        {
			return null;
        }

		int minPage = result.getMinPage();
		int maxPage = result.getMaxPage();
		long minIndex = result.getMinIndex();
		long maxIndex = result.getMaxIndex();


		StringBuilder sb = new StringBuilder();

        for (int i = minPage; i <= maxPage; i++)
        {
        	PageHilighter pageHilighter = getPageHilighter(i);
			if (pageHilighter == null)
            {
				continue;
            }
			boolean continuous_pre = (i > minPage) ? true : false;
			boolean continuous_post = (i < maxPage) ? true : false;
            SelectHilight newSelectHilight = new SelectHilight(
                    pageHilighter.mTextAttributeList,
                    minIndex,
                    maxIndex,
                    continuous_pre,
                    continuous_post,
                    mBookInfo.getBookFormat().equals("PDF"));
			// Highlight rectangles go into the result even while editing an annotation, but are
			// only kept on the page when not editing.
			result.addHilightRects(newSelectHilight.getRects());
			// アノテーション編集中はセットしない
			if (!result.isEditingAnnotation())
            {
				pageHilighter.mSelectHilight = newSelectHilight;
            }

            String selectedString = getStringFromOffset(
                    pageHilighter.mTextAttributeList,
                    minIndex,
                    maxIndex,
                    continuous_pre,
                    continuous_post);
			if (selectedString != null)
            {
                sb.append(selectedString);
            }
        }

		if (sb.length() > 0)
        {
			result.setString(sb.toString());
        }
		else
        {
			return null;
        }
		return result;
	}

	/**
	 * Drops the selection and the tap highlight, and forces annotation caches to rebuild in case
	 * an edited annotation was showing.
	 */
	public void clearTextPoint()
	{
        clearAnchorHighlight();
		mSelectResult.setEmpty();
		setAnnotations(mAnnotations);
	}

	/**
	 * An index outside the annotation list leaves editing mode. Requires setAnnotations to have
	 * been called first, since mAnnotations is read unchecked.
	 */
	public void setEditingAnnotationIndex(int index)
	{
		if (index >= 0 && index < mAnnotations.size())
        {
            mSelectResult.setEditingAnnotation(mAnnotations.get(index), index);
        }
		else
		{
			mSelectResult.setEditingAnnotation(null, -1);
		}
	}

    /**
     * Per-page read-aloud highlights are dropped under each page's lock and rebuilt on the next
     * hilightTTSTargets call.
     */
    public void setTTSTargetIndex(long start, long end)
    {
        mTTSStartIndex = start;
        mTTSEndIndex = end;
        if (mPageCaches != null)
        {
            for (PageHilighter pageHilighter : mPageCaches.values())
            {
                synchronized (pageHilighter)
                {
                    pageHilighter.mTTSTargetHilight = null;
                }
            }
        }
        return;
    }

	public boolean containsCache(int pageIndex)
    {
        return mPageCaches.containsKey(pageIndex);
    }

	/**
	 * Splits each packed offset into page and in-page index. For example, (3L << 32) | 17 gives
	 * page 3, index 17. Text starts at the first character on the start page with an index at or
	 * above the start index, or at once when continuous_pre is set. It stops at the first
	 * character on the end page past the end index, unless continuous_post is set. Returns null
	 * when nothing matched.
	 */
	private String getStringFromOffset(List<TextAttribute> list, long start, long end, boolean continuous_pre, boolean continuous_post)
	{
        long start_idx = start & 0xffffffffL;
        // The unsigned shift keeps the page number non-negative even if bit 63 is set.
        long start_page = start >>> 32;
        long end_idx = end & 0xffffffffL;
        long end_page = end >>> 32;
        long idx;
        long page;
        StringBuilder sb = new StringBuilder();

        // On a continued page, collection is already on from the first character.
        boolean front_charactor_selected = continuous_pre;
		for (TextAttribute attr : list)
        {
            long offset = attr.getOffset();
            idx = offset & 0xffffffffL;
            page = offset >>> 32;
            if (mBookInfo.getBookFormat().equals("PDF"))
            {
                if (!front_charactor_selected)
                {
                    if (continuous_pre || (page == start_page && idx >= start_idx))
                        front_charactor_selected = true;
                }
                if (!continuous_post && front_charactor_selected && page == end_page && idx > end_idx)
                {
                    break;
                }
            }
            else
            {
                if (!front_charactor_selected && page == start_page && idx >= start_idx)
                {
                    front_charactor_selected = true;
                }

                if (!continuous_post && front_charactor_selected && page == end_page && idx > end_idx)
                {
                    break;
                }
            }

			if (front_charactor_selected)
			{
				sb.append(attr.getTextChars());
			}
		}
		if (sb.length() > 0)
        {
            return sb.toString();
        }
		else
        {
            return null;
        }
	}

	public void setBookInfo(BookInfo bookInfo)
    {
		mBookInfo = bookInfo;
	}

	public void setFilterType(int type)
    {
	}

    /**
     * Inner (non-static) class, so every draw method reads the enclosing manager's current search
     * text, annotations, selection and read-aloud range.
     */
    public class PageHilighter
    {
        private ArrayList<TextAttribute> mTextAttributeList = new ArrayList<TextAttribute>();
        /**
         * Holds body text plus ruby, while mTextAttributeList holds body text only; selection,
         * search, annotation and read-aloud highlights are built from the body-only list.
         */
        private ArrayList<TextAttribute> mNativeTextAttributeList = new ArrayList<TextAttribute>();
        private ArrayList<ImageAttribute> mImageAttributeList = new ArrayList<ImageAttribute>();
        private ArrayList<AnchorHilight> mAnchorList = new ArrayList<AnchorHilight>();
        private ArrayList<HBAnnotation> mAnnotationList = new ArrayList<HBAnnotation>();
        private ArrayList<TextAttribute> mTmpTextAttributeList = new ArrayList<TextAttribute>();
		/**
		 * Built lazily by hilightAnnotations and nulled by setAnnotations; touchToPage relies on
		 * it for annotation hit tests.
		 */
		private AnnotationHilight[] mHilightAnnotationCaches = null;
        private Hilight mSearchHilight = null;
		private Hilight mSelectHilight = null;
		private Hilight mAnchorHilight = null;
		private Hilight mAnnotationHilight = null;
        private Hilight mTTSTargetHilight = null;

		public ArrayList<TextAttribute> getTextAttributeList()
        {
			return mTextAttributeList;
		}

		public void clear()
        {
			mTextAttributeList.clear();
			mNativeTextAttributeList.clear();
			mImageAttributeList.clear();
			mAnchorList.clear();
			mAnnotationList.clear();
			mHilightAnnotationCaches = null;
			mSearchHilight = null;
			mSelectHilight = null;
			mAnchorHilight = null;
			mAnnotationHilight = null;
			mTTSTargetHilight = null;
		}

		/**
		 * Does nothing while no search text is set; otherwise builds the search highlight once and
		 * reuses it until the search text changes.
		 */
		public void hilightSearch(GenericLayer.RenderingContext ctx)
        {
			if (mHilightSearchText == null)
            {
				return;
            }
			if (mSearchHilight == null)
            {
                mSearchHilight = new SearchHilight(
                        mTextAttributeList,
                        mHilightSearchText,
                        mHilightSearchCaseInsensitive);
			}
			mSearchHilight.hilightRects(ctx);
		}

		public void hilightAnchor(GenericLayer.RenderingContext ctx)
        {
			if (mAnchorHilight != null)
            {
				mAnchorHilight.hilightRects(ctx);
            }

			if (mAnnotationHilight != null)
            {
				mAnnotationHilight.hilightRects(ctx);
            }
		}

		public void hilightSelect(GenericLayer.RenderingContext ctx)
        {
			// Skips drawing when the shared selection has no indexes, even if a stale highlight
			// object is still stored.
			if (mSelectResult.isEmptyIndexes())
            {
				return;
            }

			if (mSelectHilight != null)
            {
				mSelectHilight.hilightRects(ctx);
			}
		}

		/**
		 * The cache is built and read under this page's lock. Drawing then uses a local reference
		 * outside the lock, so a concurrent setAnnotations nulling the field does not affect this
		 * pass.
		 */
		public void hilightAnnotations(GenericLayer.RenderingContext ctx)
        {
			if (mAnnotations == null)
            {
                return;
            }
            AnnotationHilight[] annotationHilightCaches = null;
            synchronized (this)
            {
                if (mHilightAnnotationCaches == null)
                {
                    ArrayList<AnnotationHilight> tmpHilightAnnotationCaches =
                            new ArrayList<AnnotationHilight>();
                    mAnnotationList.clear();
                    mAnnotationList.addAll(mAnnotations);
                    // The annotation being edited replaces its entry at the same index, so the
                    // in-progress range is drawn instead of the saved one.
                    if (mSelectResult.isEditingAnnotation())
                    {
                        mAnnotationList.set(mSelectResult.getEditingAnnotationIndex(),
                                mSelectResult.getEditingAnnotation());
                    }
                    mTmpTextAttributeList.clear();
                    mTmpTextAttributeList.addAll(mTextAttributeList);
                    for (HBAnnotation annotation : mAnnotationList)
                    {
                        tmpHilightAnnotationCaches.add(new AnnotationHilight(
                                mTextAttributeList,
                                annotation,
                                mBookInfo.getBookFormat().equals("PDF")));
                    }
                    mHilightAnnotationCaches = tmpHilightAnnotationCaches.toArray(
                            new AnnotationHilight[tmpHilightAnnotationCaches.size()]);
                }
                annotationHilightCaches = mHilightAnnotationCaches;
            }
            for (AnnotationHilight annotationHilight : annotationHilightCaches)
            {
                annotationHilight.hilightRects(ctx);
            }
		}

        public void hilightTTSTargets(GenericLayer.RenderingContext ctx)
        {
            // An empty range, including the initial -1 to -1, draws nothing.
            if (mTTSStartIndex == mTTSEndIndex)
            {
                return;
            }

            if (mTTSTargetHilight == null)
            {
                mTTSTargetHilight = new TTSTargetHilight(mTextAttributeList, mTTSStartIndex, mTTSEndIndex);
            }

            mTTSTargetHilight.hilightRects(ctx);

            return;
        }

		public void addText(TextAttribute attr)
        {
			mTextAttributeList.add(attr);
			mNativeTextAttributeList.add(attr);
		}

		/**
		 * Ruby is kept out of mTextAttributeList, so it is never selected, searched or included in
		 * selected text.
		 */
		public void addRuby(TextAttribute attr)
        {
			mNativeTextAttributeList.add(attr);
		}

		public void addImage(ImageAttribute attr)
        {
			mImageAttributeList.add(attr);
		}

		/**
		 * Adds every image rectangle to one path, clockwise, so callers can exclude image areas;
		 * with no images the path is empty.
		 */
		public Path getAntiInvertPath()
        {
			Path ret = new Path();
			for (ImageAttribute attr : mImageAttributeList)
            {
				Rect rect = attr.getRect();
				RectF r = new RectF(rect);
				ret.addRect(r, Path.Direction.CW);
			}
			return ret;
		}

        /**
         * Returns -1 for a page with no body text. Because offsets are packed with the page number
         * in the high bits, the minimum is the lowest page first, then the lowest index on it.
         */
        public long getPageMinCharIndex()
        {
            if (mTextAttributeList == null ||
                mTextAttributeList.size() == 0)
            {
                return -1L;
            }

            long min = mTextAttributeList.get(0).getOffset();
            for (TextAttribute attr : mTextAttributeList)
            {
                min = Math.min(min, attr.getOffset());
            }

            return min;
        }
	}

}
