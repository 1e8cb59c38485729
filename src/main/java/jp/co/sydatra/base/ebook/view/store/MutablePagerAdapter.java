package jp.co.sydatra.base.ebook.view.store;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of store pages that grows and shrinks as the user moves through the
 * store: pages are added at the end, replaced in place, and dropped from the end.
 */
public class MutablePagerAdapter extends FragmentStatePagerAdapter {

    private final List<PageFragment> mPageFragments = new ArrayList<>();

    public MutablePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPageFragment(PageFragment fragment) {
        mPageFragments.add(fragment);
        notifyDataSetChanged();
    }

    public void replacePageFragment(PageFragment fragment, int position) {
        mPageFragments.set(position, fragment);
        notifyDataSetChanged();
    }

    public void removeLastPageFragment() {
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

    /**
     * Pages no longer in the list, or replaced, are taken off the pager.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = mPageFragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }
}
