/*
 * Extends the menu adapter with two extra row types for items that belong to a hierarchy.
 * getItemViewType refines rows the base adapter calls items: when isHierarchy accepts the row and
 * a HierarchyManager exists, the row's item index is looked up in the manager and the node's type
 * picks a hierarchical section or item. onCreateViewHolder and onBindViewHolder route those two
 * types to the abstract hooks and leave every other type to the base adapter.
 */
package jp.co.sydatra.base.ebook.view.menurecycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 階層つきRecyclerAdapter.
 *
 * @param <H_SECTION_VH> 階層セクション用ViewHolder
 * @param <H_ITEM_VH> 階層アイテム用ViewHolder
 */
public abstract class HierarchyRecyclerAdapter<
        HEADER_VH extends RecyclerView.ViewHolder,
        SECTION_VH extends RecyclerView.ViewHolder,
        ITEM_VH extends RecyclerView.ViewHolder,
        H_SECTION_VH extends RecyclerView.ViewHolder,
        H_ITEM_VH extends RecyclerView.ViewHolder>
        extends MenuRecyclerAdapter<HEADER_VH, SECTION_VH, ITEM_VH>  {

    // 階層Section
    static final int HIERARCHY_SECTION = 3;
    // 階層Item
    static final int HIERARCHY_ITEM = 4;

    /**
     * セクション階層の場合は階層セクションを作成する、それ以外はsuperにまかせる.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The two hierarchy values must differ from every type the base adapter returns, or its
        // rows would be built by these hooks.
        switch (viewType) {
            case HIERARCHY_SECTION:
                return onCreateHierarchySectionViewHolder(parent);
            case HIERARCHY_ITEM:
                return onCreateHierarchyItemViewHolder(parent);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);

        // 2: アイテム
        if (type != MENU_RECYCLER_ITEM) {
            return type; // Header, Section
        }

        // Only item rows that isHierarchy accepts consult the manager; without a manager they keep
        // the base item type.
        if (isHierarchy(position)) {
            HierarchyManager h = getHierarchyManager();
            if (h != null) {
                int s = getSectionIndex(position);
                int i = getItemIndex(s, position);
                // The item index within the section serves as the manager's visible row number, so
                // the manager's open flags must match what the list shows.
                Hierarchy hierarchy = h.getHierarchy(i);
                switch (hierarchy.type) {
                    case SECTION:
                        return HIERARCHY_SECTION;
                    case ITEM:
                        return HIERARCHY_ITEM;
                }
            }
        }

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is computed again here and the holder is cast unchecked to the hook's holder
        // type, so onCreateViewHolder must have built that type for this row.
        switch (getItemViewType(position)) {
            case HIERARCHY_SECTION:
                int sectionIndex = getSectionIndex(position);
                onBindHierarchySectionViewHolder((H_SECTION_VH) holder, sectionIndex, getItemIndex(sectionIndex, position));
                break;
            case HIERARCHY_ITEM:
                sectionIndex = getSectionIndex(position);
                onBindHierarchyItemViewHolder((H_ITEM_VH) holder, sectionIndex, getItemIndex(sectionIndex, position));
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    /**
     * May return null, in which case hierarchy rows keep the plain item type.
     */
    public abstract HierarchyManager getHierarchyManager();

    public abstract H_SECTION_VH onCreateHierarchySectionViewHolder(ViewGroup parent);

    public abstract void onBindHierarchySectionViewHolder(H_SECTION_VH holder, int sectionIndex, int itemIndex);

    public abstract H_ITEM_VH onCreateHierarchyItemViewHolder(ViewGroup parent);

    public abstract void onBindHierarchyItemViewHolder(H_ITEM_VH holder, int sectionIndex, int itemIndex);

    public abstract boolean isHierarchy(int position);
}
