/*
 * Lets ItemTouchHelper drag the item rows of a MenuRecyclerAdapter up and down, and keeps the
 * adapter's item lists in step with the moved rows. getMovementFlags allows dragging only for item
 * rows, and onMove swaps items within one section and reports each step. onSelectedChanged
 * remembers the dragged holder and reports the start, and clearView reports the end for that same
 * holder.
 */
package jp.co.sydatra.base.ebook.view.menurecycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * ItemTouchHelper.Callback for a MenuRecyclerAdapter: items are dragged up and down within their
 * own section (long press), and the adapter's Listener is told when a drag begins, moves and ends.
 */
public class MenuRecyclerCallback extends ItemTouchHelper.Callback {

    private final MenuRecyclerAdapter mAdapter;
    private RecyclerView.ViewHolder mDragging = null;

    public MenuRecyclerCallback(MenuRecyclerAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only items are dragged; the header, top views and section rows stay.
        if (mAdapter.getItemViewType(viewHolder.getAdapterPosition()) != MenuRecyclerAdapter.MENU_RECYCLER_ITEM) {
            // No flags means the row can neither be dragged nor swiped.
            return makeFlag(0, 0);
        }
        // No swipe directions are given, so onSwiped is never reached.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        int sectionIndex = mAdapter.getSectionIndex(from);
        // An item stays in its own section.
        if (sectionIndex < 0 || sectionIndex != mAdapter.getSectionIndex(to)) {
            return false;
        }
        int fromIndex = mAdapter.getItemIndex(sectionIndex, from);
        int toIndex = mAdapter.getItemIndex(sectionIndex, to);
        // A target on the section's own row gives index -1 and is refused.
        if (fromIndex < 0 || toIndex < 0) {
            return false;
        }
        List<?> items = mAdapter.getItemList(sectionIndex);
        if (items != null) {
            // Swapping the list and moving the row keep the data and the rows in the same order;
            // for example, dragging position 4 onto 5 in a section whose row is at 3 swaps items 0
            // and 1. Without a list, only the rows move.
            Collections.swap(items, fromIndex, toIndex);
        }
        mAdapter.notifyItemMoved(from, to);
        if (mAdapter.mListener != null) {
            mAdapter.mListener.onDragMoved(source, sectionIndex, toIndex);
        }
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            mDragging = viewHolder;
            int position = viewHolder.getAdapterPosition();
            int sectionIndex = mAdapter.getSectionIndex(position);
            if (mAdapter.mListener != null) {
                mAdapter.mListener.onDragBegan(viewHolder, sectionIndex, mAdapter.getItemIndex(sectionIndex, position));
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Indices come from the holder's position after all moves, so they name the item's final
        // place; on release onSelectedChanged gets a null holder and reports nothing, so the end
        // is reported here.
        if (viewHolder == mDragging) {
            mDragging = null;
            int position = viewHolder.getAdapterPosition();
            int sectionIndex = mAdapter.getSectionIndex(position);
            if (mAdapter.mListener != null) {
                mAdapter.mListener.onDragEnded(viewHolder, sectionIndex, mAdapter.getItemIndex(sectionIndex, position));
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
