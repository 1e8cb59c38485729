/*
 * Keeps the pages in a list whose order is the pager's order. Each fragment gets a lifetime id
 * from a static counter the first time the pager asks for it. FragmentPagerAdapter looks fragments
 * up by that id, so a page put in another's place shows as a new fragment, not the old one.
 * getItemPosition reports pages gone from the list as POSITION_NONE. destroyItem then removes
 * those pages from the FragmentManager and forgets their ids, while pages still in the list are
 * only detached. Every change calls notifyDataSetChanged to set this off.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter over a list of store pages that grows and shrinks as the user moves through the
 * store: pages are added at the end, replaced in place, and dropped from the end. Each page keeps
 * an id of its own, so a page put in another's place starts afresh, and pages taken out of the
 * list are removed from the FragmentManager.
 */
public class MutablePagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept so that dropped pages can be removed, which the base class does not do; it only
     * detaches them.
     */
    private final FragmentManager mFragmentManager;
    private final List<PageFragment> mPageFragments = new ArrayList<>();
    /**
     * Keyed by identity, so each fragment object has its own id.
     */
    private final Map<Fragment, Long> mPageIds = new IdentityHashMap<>();
    /**
     * Shared by all adapters: the store sets a new adapter on its pager without removing the old
     * pages, and the pager finds pages by their ids.
     */
    private static long sNextPageId = 0;

    public MutablePagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    public void addPageFragment(PageFragment fragment) {
        mPageFragments.add(fragment);
        notifyDataSetChanged();
    }

    public void replacePageFragment(PageFragment fragment, int position) {
        // position must be an existing index. The new fragment gets a fresh id when the pager next
        // asks.
        mPageFragments.set(position, fragment);
        notifyDataSetChanged();
    }

    public void removeLastPageFragment() {
        // On an empty list this does nothing.
        if (!mPageFragments.isEmpty()) {
            mPageFragments.remove(mPageFragments.size() - 1);
            notifyDataSetChanged();
        }
    }

    public void clearAllPageFragments() {
        mPageFragments.clear();
        notifyDataSetChanged();
    }

    public PageFragment getPageFragment(int position) {
        return mPageFragments.get(position);
    }

    /**
     * The page shown at position in pager; null when there is none.
     */
    public PageFragment findFragmentByPosition(ViewPager pager, int position) {
        // Also null when pager is showing another adapter.
        if (pager.getAdapter() != this || position < 0 || position >= mPageFragments.size()) {
            return null;
        }
        return mPageFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return mPageFragments.get(position);
    }

    @Override
    public int getCount() {
        return mPageFragments.size();
    }

    @Override
    public long getItemId(int position) {
        Fragment fragment = mPageFragments.get(position);
        Long id = mPageIds.get(fragment);
        // On the first request with the counter at 7, this page gets 7 and the next new page gets
        // 8; later calls for this page return 7.
        if (id == null) {
            id = sNextPageId++;
            mPageIds.put(fragment, id);
        }
        return id;
    }

    /**
     * Pages no longer in the list, or replaced, are taken off the pager.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = mPageFragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only pages taken out of the list, or replaced, reach the else branch.
        if (mPageFragments.contains(object)) {
            // Still a page: only detached while out of the pager's reach.
            super.destroyItem(container, position, object);
        } else {
            mPageIds.remove(object);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            mFragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        }
    }
}
