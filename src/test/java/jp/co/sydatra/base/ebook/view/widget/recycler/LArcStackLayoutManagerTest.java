/*
 * Lays ten 300 px-high cards out in a 500x1000 RecyclerView with LArcStackLayoutManager. It checks
 * the cards' tops and widths, then the scroll to the last item. layout() forces a measure and
 * layout pass so that children exist before the assertions. It has to run again after
 * scrollToPosition, which only asks for a new layout.
 */
package jp.co.sydatra.base.ebook.view.widget.recycler;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The bookshelf selector stacks its cards along an arc and starts scrolled to a chosen shelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LArcStackLayoutManagerTest {

    /**
     * Card height; in the 1000 px view, a card that ends at the bottom edge has its top at 700.
     */
    private static final int ITEM_HEIGHT = 300;

    private static void layout(RecyclerView view) {
        // EXACTLY specs fix the RecyclerView at 500x1000 whatever its children want, so the tops
        // and widths checked below do not depend on them.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, 1000);
    }

    @Test
    public void laysItemsOnArcAndScrollsToPosition() {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        LArcStackLayoutManager manager = new LArcStackLayoutManager(view.getContext());
        manager.setItemInterval(10f);
        view.setLayoutManager(manager);
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // The MATCH_PARENT width is why every child reports the view's full 500 px width.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ITEM_HEIGHT));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        layout(view);

        // Tops at (10 * t)^2: 0, 100, 400, 900; the next (1600) is below the view.
        assertEquals(4, view.getChildCount());
        int[] tops = {0, 100, 400, 900};
        for (int i = 0; i < tops.length; i++) {
            assertEquals(tops[i], view.getChildAt(i).getTop());
            assertEquals(500, view.getChildAt(i).getWidth());
        }

        // scrollToPosition only records the target. The second layout pass applies it and places
        // item 9 as the last child, flush with the bottom edge at 1000.
        view.scrollToPosition(9);
        layout(view);
        View last = view.getChildAt(view.getChildCount() - 1);
        assertEquals(9, view.getChildAdapterPosition(last));
        assertEquals(1000, last.getBottom());
    }
}
