/*
 * Provides the app bar for the new-volume screen: a toolbar with a navigation button, plus three
 * tabs that choose the layout. Clicks and tab changes are forwarded to the NewVolumeAppBarListener
 * given to setListener; with no listener they are dropped. Views are inflated in onCreateView and
 * wired in onActivityCreated, which depends on binding already being set.
 */
package jp.co.sydatra.base.ebook.view.library.newVolume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.NewVolumeAppbarBinding;

/**
 * ストアの新刊のアプリバーFragment
 */
public class NewVolumeAppBarFragment extends Fragment {

    private NewVolumeAppbarBinding binding;
    private NewVolumeAppBarListener listener;

    public static NewVolumeAppBarFragment newInstance() {
        return new NewVolumeAppBarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the fragment's own layout inflater, without attaching to container. The
        // binding is kept for onActivityCreated.
        binding = NewVolumeAppbarBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ナビゲーションバーの箇所
        binding.newVolumeAppbarToolbar.setTitle(R.string.new_volume_appbar_title);
        binding.newVolumeAppbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickNavigationBar();
                }
            }
        });

        // タブの箇所
        final TabLayout tabLayout = binding.newVolumeAppbarTabLayout;
        // Tab order matters here: positions 0, 1 and 2 map to LIST, GRID and CARD in onTabSelected
        // below.
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.store_tab_list));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.store_tab_grid));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.store_tab_tile));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final View view = tab.getCustomView();
                if (view != null) {
                    // The selected state is copied onto the custom tab view here and cleared again
                    // in onTabUnselected.
                    view.setSelected(true);
                }

                NewVolumeFragment.NewVolumeLayoutType layoutType;
                final int position = tab.getPosition();
                // Any position other than 1 or 2 falls back to LIST, such as position 0 or an
                // unexpected index.
                switch (position){
                    case 1:
                        layoutType = NewVolumeFragment.NewVolumeLayoutType.GRID;
                        break;
                    case 2:
                        layoutType = NewVolumeFragment.NewVolumeLayoutType.CARD;
                        break;
                    case 0:
                    default:
                        layoutType = NewVolumeFragment.NewVolumeLayoutType.LIST;
                        break;
                }

                if (listener != null) {
                    listener.onSelectedTab(layoutType);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                final View view = tab.getCustomView();
                if (view != null) {
                    view.setSelected(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void setListener(NewVolumeAppBarListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the host: onClickNavigationBar for the toolbar's navigation button, and
     * onSelectedTab with the layout that the chosen tab maps to.
     */
    public interface NewVolumeAppBarListener {
        void onClickNavigationBar();
        void onSelectedTab(NewVolumeFragment.NewVolumeLayoutType layoutType);
    }
}
