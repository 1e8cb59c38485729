/*
 * A tree node for a flattened menu list, with a type, a depth, an open flag and child nodes; a
 * node's children count as rows only while it is open. The counting methods and getHierarchy map
 * between the tree and row positions, and toggleExpand tells a RecyclerView adapter which rows
 * appeared or vanished.
 */
package jp.co.sydatra.base.ebook.view.menurecycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * 階層管理クラス.
 * セクションとアイテムの２種類がある.
 */
public class Hierarchy {

    public enum HierarchyType {
        SECTION,
        ITEM,
    }

    public int original = -1; // なに番目か(オリジナルの配列を参照したい場合)

    public int parent = -2; // 親情報

    public ArrayList<Hierarchy> children = new ArrayList<>(); // 自分の持っているアイテム

    public HierarchyType type = HierarchyType.ITEM; // タイプ

    public int hierarchy = 0; // なに階層か

    public boolean expand = true; // 開閉

    public Hierarchy() {
    }

    public Hierarchy(int parent) {
        this.parent = parent;
    }

    /**
     * 自分の持っているのも含めてつぶしていく.
     */
    public int getChildrenCount() {
        // Counts every descendant whatever the open flags, e.g. 3 for a node with two children,
        // one of which has a child of its own.
        int count = 0;

        for (Hierarchy child : children) {
            count++; // 二重になっててもいいようにする
            count += child.getChildrenCount();
        }

        return count;
    }

    /**
     * 開閉を加味した数。
     */
    public int getItemCount() {
        int count = 0;
        if (expand) {
            for (Hierarchy child : children) {
                count++;
                count += child.getItemCount();
            }
        }

        return count;
    }

    public void add(Hierarchy child) {
        children.add(child);
    }

    /**
     * @param position 自分が何章か.
     */
    public Hierarchy getChid(int position) {
        // null when the index is past the end or the node is closed.
        if (position < children.size() && expand) {
            return children.get(position);
        } else {
            return null;
        }
    }

    /**
     * @param count 何ページ目か.
     * @param current 現在のページ(再帰)
     */
    public Hierarchy getHierarchy(int count, int current) {
        // current enters as this node's own row, so the first child sits one row further; each
        // open child's visible descendants follow it, and the search either descends into that
        // child or skips those rows before the next sibling.
        current++;

        for (Hierarchy child : children) {

            // 戻す
            if (current == count) {
                return child;
            }

            // 1つずつ読んだけど見つからなかったらそのまま(再帰)
            if (child.expand) {
                int tmp = current + child.getItemCount();
                if (tmp >= count) {
                    return child.getHierarchy(count, current);
                } else {
                    current = tmp;
                }
            }

            current++;
        }
        return null;
    }

    public boolean toggleExpand(RecyclerView.Adapter adapter, int pos) {
        // セクションのみ開閉をする
        if (type == HierarchyType.SECTION) {
            // セクションが開閉切り替え
            expand = !expand;

            // 変わったことを通知する
            if (expand) {
                // Rows start just below the section: a section at row 5 with three leaf children
                // inserts or removes rows 6 to 8.
                adapter.notifyItemRangeInserted(pos + 1, getExpandCount());
            } else {
                adapter.notifyItemRangeRemoved(pos + 1, getExpandCount());
            }

            return expand;
        }
        // Items cannot be toggled and report true.
        return true;
    }

    public int getExpandCount() {
        // Unlike getItemCount it ignores this node's own flag, so right after collapsing it still
        // counts the rows just hidden.
        int count = 0;
        for (Hierarchy child : children) {
            count++;
            count += child.getItemCount();
        }
        return count;
    }
}
