/*
 * Lays out a side-menu list as one flat run of rows over sections that the subclass describes, and
 * maps between row positions and section and item indices. The subclass reports section counts,
 * item counts and expanded state. getItemCount, getSectionIndex, getItemIndex and getRowType
 * compute the rows from those on every call, and onCreateViewHolder and onBindViewHolder route to
 * the subclass's header, section or item methods. expand and collapse only notify RecyclerView, so
 * the subclass must change its expanded state before calling them. setParallaxHeader adds a scroll
 * listener that moves the given header view at half speed and reports how far it has gone.
 */
package jp.co.sydatra.base.ebook.view.menurecycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerAdapter for the side menus. The rows are, in order: the header (position 0), the
 * mTopViewCount top views whose types and holders the subclass gives, then each section's row
 * followed by its items while the section is expanded.
 *
 * @param <HEADER_VH>  ヘッダー用ViewHolder
 * @param <SECTION_VH> セクション用ViewHolder
 * @param <ITEM_VH>    アイテム用ViewHolder
 */
public abstract class MenuRecyclerAdapter<
        HEADER_VH extends RecyclerView.ViewHolder,
        SECTION_VH extends RecyclerView.ViewHolder,
        ITEM_VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Header
    static final int MENU_RECYCLER_HEADER = 0;
    // Section
    static final int MENU_RECYCLER_SECTION = 1;
    // Item
    static final int MENU_RECYCLER_ITEM = 2;
    // Top views the subclass did not give a type for
    static final int MENU_RECYCLER_TOP_VIEW = -1;

    /** The header moves at this share of the list's speed. */
    private static final float PARALLAX_RATIO = 0.5f;

    /**
     * Told of drags (by MenuRecyclerCallback) and item clicks (by the subclasses).
     */
    public interface Listener {
        void onDragBegan(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndexInSection);

        void onDragMoved(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndexInSection);

        void onDragEnded(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndexInSection);

        void onItemClick(int sectionIndex, int itemIndexInSection);
    }

    /**
     * Told how far the header has scrolled away: percentage from 0 (all shown) to 1 (gone), offset
     * in px.
     */
    public interface OnParallaxScroll {
        void onParallaxScroll(float percentage, float offset, View parallax);
    }

    /** Number of rows between the header and the first section. */
    protected int mTopViewCount = 0;

    /**
     * Read directly by MenuRecyclerCallback, which sits in the same package, to report drags.
     */
    protected Listener mListener = null;

    private OnParallaxScroll mOnParallaxScroll = null;
    private RelativeLayout mParallaxHeader = null;
    private RecyclerView mParallaxRecyclerView = null;
    private final RecyclerView.OnScrollListener mParallaxScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            translateHeader(recyclerView);
        }
    };

    public abstract HEADER_VH onCreateHeaderViewHolder(ViewGroup parent);

    public abstract SECTION_VH onCreateSectionViewHolder(ViewGroup parent);

    public abstract ITEM_VH onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(HEADER_VH holder);

    public abstract void onBindSectionViewHolder(SECTION_VH holder, int sectionIndex);

    public abstract void onBindItemViewHolder(ITEM_VH holder, int sectionIndex, int itemIndexInSection);

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int sectionIndex);

    public abstract boolean isExpanded(int sectionIndex);

    /**
     * The items of a section; MenuRecyclerCallback reorders this list while an item is dragged.
     */
    public abstract List<?> getItemList(int sectionIndex);

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setOnParallaxScroll(OnParallaxScroll onParallaxScroll) {
        mOnParallaxScroll = onParallaxScroll;
    }

    /**
     * Makes header scroll at half the speed of the list, and reports its scroll to the
     * OnParallaxScroll. The header is bound again and again, so the listener is added once.
     */
    public void setParallaxHeader(RelativeLayout header, RecyclerView view) {
        mParallaxHeader = header;
        // The listener is taken off any previous RecyclerView so that no two lists move the
        // header.
        if (mParallaxRecyclerView != null) {
            mParallaxRecyclerView.removeOnScrollListener(mParallaxScrollListener);
        }
        mParallaxRecyclerView = view;
        view.addOnScrollListener(mParallaxScrollListener);
        // Run once straight away so the header is placed before the first scroll.
        translateHeader(view);
    }

    private void translateHeader(RecyclerView view) {
        if (mParallaxHeader == null) {
            return;
        }
        float height = mParallaxHeader.getHeight();
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(0);
        float offset;
        if (holder != null) {
            // Offset is how far row 0 has scrolled up: header height 200 and row top -80 give
            // offset 80, translation 40 and percentage 0.4.
            offset = -holder.itemView.getTop();
        } else {
            // Not laid out yet, or scrolled out of sight.
            offset = view.getChildCount() == 0 ? 0 : height;
        }
        // Moving the header down by half the offset leaves it going up at half the list's speed.
        mParallaxHeader.setTranslationY(offset * PARALLAX_RATIO);
        float percentage = height > 0 ? Math.max(0f, Math.min(1f, offset / height)) : 0f;
        if (mOnParallaxScroll != null) {
            mOnParallaxScroll.onParallaxScroll(percentage, offset, mParallaxHeader);
        }
    }

    @Override
    public int getItemCount() {
        // Example with 2 top views, section 0 expanded with 3 items, section 1 collapsed with 5
        // and section 2 expanded with 1: 1 + 2 + 4 + 1 + 2 = 10 rows. Position 0 is the header,
        // 1–2 the top views, 3 section 0 with its items at 4–6, 7 section 1, and 8 section 2 with
        // its item at 9.
        int count = 1 + mTopViewCount;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getRowCountOfSection(i);
        }
        return count;
    }

    /**
     * A collapsed section counts only its own row, whatever its item count.
     */
    private int getRowCountOfSection(int sectionIndex) {
        return 1 + (isExpanded(sectionIndex) ? getItemCountInSection(sectionIndex) : 0);
    }

    /**
     * Position of the section's own row.
     */
    private int getSectionPosition(int sectionIndex) {
        int position = 1 + mTopViewCount;
        for (int i = 0; i < sectionIndex; i++) {
            position += getRowCountOfSection(i);
        }
        return position;
    }

    /**
     * The section that the row at position belongs to (its own row or one of its items);
     * -1 for the header and the top views.
     */
    public int getSectionIndex(int position) {
        int start = 1 + mTopViewCount;
        if (position < start) {
            return -1;
        }
        // Each call walks the sections from the first; in the getItemCount example, position 5
        // ends inside section 0 (rows 3 to 6) and position 8 is section 2's own row.
        for (int i = 0; i < getSectionCount(); i++) {
            start += getRowCountOfSection(i);
            if (position < start) {
                return i;
            }
        }
        // Positions at or past the end fall through to -1.
        return -1;
    }

    /**
     * Index in its section of the item at position; -1 for the section's own row.
     */
    public int getItemIndex(int sectionIndex, int position) {
        // In the getItemCount example, position 5 in section 0 gives 5 - 3 - 1 = 1, and position 8
        // in section 2 gives -1.
        return position - getSectionPosition(sectionIndex) - 1;
    }

    /**
     * Shows the items of the section whose row is at position. The subclass marks the section
     * expanded first.
     */
    public void expand(int position) {
        // Expanding section 1 of the example, whose row is at 7 with 5 items, reports rows 8 to 12
        // as new; RecyclerView then reads getItemCount, which must already count them.
        notifyItemRangeInserted(position + 1, getItemCountInSection(getSectionIndex(position)));
    }

    /**
     * Hides the items of the section whose row is at position. The subclass marks the section
     * collapsed first.
     */
    public void collapse(int position) {
        notifyItemRangeRemoved(position + 1, getItemCountInSection(getSectionIndex(position)));
    }

    private int getRowType(int position) {
        if (position == 0) {
            return MENU_RECYCLER_HEADER;
        }
        if (position <= mTopViewCount) {
            // Top views take positions 1 through mTopViewCount.
            return MENU_RECYCLER_TOP_VIEW;
        }
        return getItemIndex(getSectionIndex(position), position) < 0 ? MENU_RECYCLER_SECTION : MENU_RECYCLER_ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        return getRowType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case MENU_RECYCLER_HEADER:
                return onCreateHeaderViewHolder(parent);
            case MENU_RECYCLER_SECTION:
                return onCreateSectionViewHolder(parent);
            // Top views (type -1) also land here and get an item holder unless the subclass
            // overrides this.
            default:
                return onCreateItemViewHolder(parent);
        }
    }

    /**
     * Binds header, section and item rows; the top views are bound by the subclass.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getRowType is used rather than getItemViewType, so top views fall through and are left
        // for the subclass to bind even if it overrides the view type.
        switch (getRowType(position)) {
            case MENU_RECYCLER_HEADER:
                onBindHeaderViewHolder((HEADER_VH) holder);
                break;
            case MENU_RECYCLER_SECTION:
                onBindSectionViewHolder((SECTION_VH) holder, getSectionIndex(position));
                break;
            case MENU_RECYCLER_ITEM:
                int sectionIndex = getSectionIndex(position);
                onBindItemViewHolder((ITEM_VH) holder, sectionIndex, getItemIndex(sectionIndex, position));
                break;
        }
    }
}
