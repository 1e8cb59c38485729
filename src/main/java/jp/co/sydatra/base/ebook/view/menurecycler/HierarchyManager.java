/*
 * Builds and indexes a forest of Hierarchy nodes: add attaches each new node at the top level or
 * under a parent found by visible row, and getHierarchy and getItemCount work over the rows that
 * open sections leave visible.
 */
package jp.co.sydatra.base.ebook.view.menurecycler;

import java.util.ArrayList;

/**
 * 階層管理.
 * 3階層以上は扱わない.
 */
public class HierarchyManager {

    private ArrayList<Hierarchy> hierarchies = new ArrayList<>();

    final private int HIERARCHY_MAX_COUNT = 2;

    /**
     * 配列に追加する。
     *
     * @param original 基準位置（分割前など）
     * @param parent 親の基準位置（分割前など）
     */
    public void add(int original, int parent) {
        Hierarchy h = new Hierarchy(parent);
        h.original = original;

        if (parent == -1) {
            // トップ階層
            // 階層順に追加する
            h.type = Hierarchy.HierarchyType.ITEM;
            h.hierarchy = 0;
            hierarchies.add(h);
        } else {
            // 子階層へ
            // 階層順に追加する(数を数える)
            h.type = Hierarchy.HierarchyType.ITEM;
            // The parent is looked up as a visible row of the tree built so far, so it must
            // already have been added; gaining a child turns it into an open section.
            Hierarchy parentHierarchy = getHierarchy(parent);
            int cnt = parentHierarchy.hierarchy + 1;
            // Depth is capped at HIERARCHY_MAX_COUNT: a child of a depth-2 node also gets depth 2.
            if (cnt <= HIERARCHY_MAX_COUNT) {
                h.hierarchy = cnt;
            } else {
                h.hierarchy = HIERARCHY_MAX_COUNT;
            }

            parentHierarchy.type = Hierarchy.HierarchyType.SECTION;
            parentHierarchy.expand = true;
            parentHierarchy.add(h);
        }
    }

    public void clear() {
        hierarchies.clear();
    }

    public Hierarchy getHierarchy(int count) {
        int current = 0;
        // With A holding a1 and a2, then B, the rows are A=0, a1=1, a2=2, B=3; count 2 descends
        // into A and returns a2, while count 3 skips A's rows and returns B.
        for (Hierarchy h : hierarchies) {
            // 戻す
            if (current == count) {
                return h;
            }

            // 1つずつ読んだけど見つからなかったらそのまま(再帰)
            if (h.expand) {
                int tmp = current + h.getItemCount();
                if (tmp >= count) {
                    return h.getHierarchy(count, current);
                } else {
                    current = tmp;
                }
            }

            current++;
        }
        return null;
    }

    /**
     * 開閉を加味した数。
     */
    public int getItemCount() {
        int count = 0;
        for (Hierarchy h : hierarchies) {
            count++;
            count += h.getItemCount();
        }
        return count;
    }
    
    /**
     * Returns the internal list itself, so changes made by callers alter the manager.
     */
    public ArrayList<Hierarchy> getHierarchies() {
      return hierarchies;
    }
}
