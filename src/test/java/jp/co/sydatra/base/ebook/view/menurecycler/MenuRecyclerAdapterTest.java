/*
 * Builds a two-section adapter on MenuRecyclerAdapter and checks how the base class maps flat
 * positions to rows: the row count, each position's view type, its section index and the item
 * index within a section. isExpanded reads the array on every call, so flipping a flag between
 * checks changes the layout at once.
 */
package jp.co.sydatra.base.ebook.view.menurecycler;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The side menus' rows: header, top views, then each section with its items while expanded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuRecyclerAdapterTest {

    /**
     * Holders are never created or bound, so only the adapter's position arithmetic is exercised.
     */
    private static class Adapter extends MenuRecyclerAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
        final List<List<String>> sections = Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d", "e"));
        /**
         * Section 0 starts collapsed and section 1 expanded; the test later opens section 0 by
         * writing here.
         */
        final boolean[] expanded = {false, true};

        Adapter() {
            // One extra row between the header and the first section: position 1, view type -1.
            mTopViewCount = 1;
        }

        // @formatter:off
        @Override public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) { return null; }
        @Override public RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent) { return null; }
        @Override public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) { return null; }
        @Override public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) { }
        @Override public void onBindSectionViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) { }
        @Override public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex) { }
        @Override public int getSectionCount() { return sections.size(); }
        @Override public int getItemCountInSection(int sectionIndex) { return sections.get(sectionIndex).size(); }
        @Override public boolean isExpanded(int sectionIndex) { return expanded[sectionIndex]; }
        @Override public List<?> getItemList(int sectionIndex) { return sections.get(sectionIndex); }
        // @formatter:on
    }

    @Test
    public void mapsPositionsToSectionsAndItems() {
        Adapter adapter = new Adapter();
        // header, top view, section 0 (collapsed), section 1, c, d, e
        assertEquals(7, adapter.getItemCount());
        // 0 is the header, -1 the top view, 1 a section row and 2 an item row.
        int[] types = {0, -1, 1, 1, 2, 2, 2};
        int[] sections = {-1, -1, 0, 1, 1, 1, 1};
        for (int position = 0; position < types.length; position++) {
            assertEquals(types[position], adapter.getItemViewType(position));
            assertEquals(sections[position], adapter.getSectionIndex(position));
        }
        // Position 3 is section 1's own row, so it has no item index.
        assertEquals(-1, adapter.getItemIndex(1, 3));
        // Position 6 is e: section row at 3, items c, d, e at 4, 5, 6, giving index 2.
        assertEquals(2, adapter.getItemIndex(1, 6));

        // Rows now run header, top, section 0, a, b, section 1, c, d, e.
        adapter.expanded[0] = true;
        assertEquals(9, adapter.getItemCount());
        assertEquals(1, adapter.getItemIndex(0, 4));
        // Position 5 is now section 1's own row, shifted two by a and b.
        assertEquals(1, adapter.getSectionIndex(5));
    }
}
