/*
 * Drives the app bar of the "more" screen. It shows a toolbar with a fixed title and a navigation
 * button, a subtitle and hit-count text taken from the arguments written by newInstance, and three
 * tabs whose positions map to the LIST, GRID and CARD layout types. The view binding is created in
 * onCreateView, filled in onActivityCreated and released in onDestroyView. Tab and navigation
 * events go to the listener given through setListener, and each event is dropped while no listener
 * is set.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BrowseMoreAppbarBinding;

public class BrowseMoreAppBarFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onActivityCreated, which
     * reads them back.
     */
    public static String BROWSE_MORE_APPBAR_SUBTITLE = "sub_title";
    public static String BROWSE_MORE_APPBAR_HIT_COUT = "hit_count";

    public interface BrowseMoreAppBarListener {

        void onSelectedTab(BrowseMoreFragment.BrowseMoreLayoutType layoutType);
        void onClickNavigationBar();
    }


    /**
     * May be null; each callback checks it before use.
     */
    BrowseMoreAppBarListener listener;

    private BrowseMoreAppbarBinding binding;

    public static BrowseMoreAppBarFragment newInstance(String subTitle, int hit_count) {
        Bundle args = new Bundle();

        args.putString(BROWSE_MORE_APPBAR_SUBTITLE, subTitle);
        args.putInt(BROWSE_MORE_APPBAR_HIT_COUT, hit_count);

        BrowseMoreAppBarFragment fragment = new BrowseMoreAppBarFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = BrowseMoreAppbarBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view hierarchy; setHitCount dereferences binding, so it must only be called
        // while the view exists.
        binding = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        binding.browseMoreAppbarToolbar.setTitle(R.string.recommendation_book_more);
        binding.browseMoreAppbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickNavigationBar();
                }
            }
        });
        // Relies on the arguments set by newInstance, so the fragment must be created through that
        // factory.
        binding.browseMoreAppbarSubtitleText.setText(getArguments().getString(BROWSE_MORE_APPBAR_SUBTITLE));

        int hitCount = getArguments().getInt(BROWSE_MORE_APPBAR_HIT_COUT);
        setHitCount(hitCount);

        // Tab order fixes the positions 0, 1 and 2 that the switch below maps to LIST, GRID and
        // CARD. The listener is added only after the tabs, so TabLayout's automatic selection of
        // the first tab does not reach onSelectedTab.
        binding.browseMoreAppbarTabLayout.addTab(binding.browseMoreAppbarTabLayout.newTab().setCustomView(R.layout.store_tab_list));
        binding.browseMoreAppbarTabLayout.addTab(binding.browseMoreAppbarTabLayout.newTab().setCustomView(R.layout.store_tab_grid));
        binding.browseMoreAppbarTabLayout.addTab(binding.browseMoreAppbarTabLayout.newTab().setCustomView(R.layout.store_tab_tile));

        binding.browseMoreAppbarTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                View view = tab.getCustomView();
                if (view != null) {
                    // Marking the custom view selected lets its state-based drawables show which
                    // layout is active.
                    view.setSelected(true);
                }


                // Any position outside 0–2 falls back to LIST.
                BrowseMoreFragment.BrowseMoreLayoutType type = BrowseMoreFragment.BrowseMoreLayoutType.LIST;
                switch (tab.getPosition()) {
                    case 0:
                        type = BrowseMoreFragment.BrowseMoreLayoutType.LIST;
                        break;
                    case 1:
                        type = BrowseMoreFragment.BrowseMoreLayoutType.GRID;
                        break;
                    case 2:
                        type = BrowseMoreFragment.BrowseMoreLayoutType.CARD;
                        break;
                }

                if (listener != null) {
                    listener.onSelectedTab(type);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                View view = tab.getCustomView();
                if (view != null) {
                    view.setSelected(false);
                }

            }

            // Tapping the current tab again does not notify the listener.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Joins the prefix resource, the number and the suffix resource; a count of 25 shows as prefix
     * + "25" + suffix. Nothing happens while the fragment has no Context.
     */
    public void setHitCount(int hitCount) {

        if(getContext() != null) {
            String ret_hit_count = getContext().getResources().getText(R.string.store_count_text) + String.valueOf(hitCount) + getContext().getResources().getText(R.string.store_count_hits);
            binding.browseMoreAppbarHitCountText.setText(ret_hit_count);
        }
    }

    public void setListener(BrowseMoreAppBarListener listener) {
        this.listener = listener;
    }
}
