/*
 * Hosts a tab layout linked to a pager of bookshelf selector pages: secret, regular and smart
 * shelves. The secret page is dropped while the secret library is locked. A single lock flag in
 * the pager adapter shifts how every pager position maps to a tab constant, so titles, icons, page
 * creation and the initial tab selection all stay consistent. onActivityCreated builds the
 * adapter, links the tabs, selects the tab named in the arguments and sets icons. Between onAttach
 * and onDetach the fragment listens on the bus for lock changes, which rebuild the pages and
 * icons.
 */
package jp.co.sydatra.base.ebook.view.library.selector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibrarySelectorBinding;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseActivity;

import org.greenrobot.eventbus.Subscribe;

public class LibrarySelectorFragment extends Fragment {
    public static final String ARG_KEY_TAB = "tab";
    public static final String ARG_KEY_BOOKSHELF_ID = "bookshelfId";

    /**
     * These constants equal the pager positions only while the secret page is shown. While it is
     * locked, each page sits one position lower, so BOOKSHELVES is at position 0.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            LibrarySelectorTab.SECRET_BOOKSHELVES,
            LibrarySelectorTab.BOOKSHELVES,
            LibrarySelectorTab.SMART_BOOKSHELVES
    })
    public @interface LibrarySelectorTab {
        int SECRET_BOOKSHELVES = 0;
        int BOOKSHELVES = 1;
        int SMART_BOOKSHELVES = 2;
    }

    private LibrarySelectorBinding binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = LibrarySelectorBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() == null) {
            return;
        }

        // Asks the hosting activity, over the bus, to switch its top bar to the selector variant.
        Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_SELECTOR, true));

        LibrarySelectorPagerAdapter adapter = new LibrarySelectorPagerAdapter(getChildFragmentManager());
        binding.librarySelectorPager.setAdapter(adapter);

        // Must come after setAdapter, because the tab layout creates its tabs from the adapter's
        // count and page titles.
        binding.librarySelectorTabs.setupWithViewPager(binding.librarySelectorPager);

        // Falls back to the regular bookshelves when the arguments carry no tab. The arguments
        // bundle itself must be present.
        @LibrarySelectorTab int selectTab = getArguments().getInt(ARG_KEY_TAB, LibrarySelectorTab.BOOKSHELVES);
        // Converts the tab constant into a pager position. For example, while locked,
        // SMART_BOOKSHELVES (2) becomes position 1, and SECRET_BOOKSHELVES (0) becomes max(-1, 0)
        // = 0, which is the regular shelves.
        binding.librarySelectorTabs.getTabAt(adapter.getPosition(selectTab)).select();

        // Icons are applied after the tabs exist, because the tabs are created from titles only.
        reloadTabIcons();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registration spans attach to detach, so lock events can arrive while the fragment is
        // attached but before or after its view exists.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);
    }

    @Subscribe
    public void onSecretLibraryLockedEvent(LibraryActivity.SecretLibraryLockedEvent event) {
        binding.librarySelectorTabs.setSelected(false);
        ((LibrarySelectorPagerAdapter) binding.librarySelectorPager.getAdapter()).setSecretLocked(event.isLocked);
    }

    /**
     * Sets one icon per tab position using the adapter's current lock mapping. It must run again
     * whenever the tab layout recreates its tabs.
     */
    private void reloadTabIcons() {
        LibrarySelectorPagerAdapter adapter = (LibrarySelectorPagerAdapter)binding.librarySelectorPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            binding.librarySelectorTabs.getTabAt(i).setIcon(adapter.getPageIcon(i));
        }
    }

    /**
     * Maps pager positions to three page fragments; a new page fragment is created each time the
     * pager asks for one.
     */
    private class LibrarySelectorPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Each field holds the most recent instance handed out for that page. getItem replaces it
         * on every call.
         */
        private LibrarySelectorBookshelvesFragment mBookshelvesFragment;
        private LibrarySelectorSmartBookshelvesFragment mSmartBookshelvesFragment;
        private LibrarySelectorSecretBookshelvesFragment mSecretBookshelvesFragment;
        private boolean mSecretLocked;

        private LibrarySelectorPagerAdapter (FragmentManager fm) {
            super(fm);

            Bundle args = LibrarySelectorFragment.this.getArguments();
            mBookshelvesFragment = FragmentInstantiator.instance(LibrarySelectorBookshelvesFragment.class, args);
            mSmartBookshelvesFragment = FragmentInstantiator.instance(LibrarySelectorSmartBookshelvesFragment.class, args);
            mSecretBookshelvesFragment = FragmentInstantiator.instance(LibrarySelectorSecretBookshelvesFragment.class, args);

            // The initial lock state is read once here; later changes arrive only through
            // setSecretLocked.
            mSecretLocked = SecretBookShelfUtil.isLockEnabledAndLocked();
        }

        public void setSecretLocked(boolean secretLocked) {
            // On a real change the data-set notification makes the tab layout repopulate its tabs
            // from titles. Icons are therefore reapplied right after it.
            if (mSecretLocked != secretLocked) {
                mSecretLocked = secretLocked;
                notifyDataSetChanged();
                reloadTabIcons();
            }
        }

        /**
         * Maps a tab constant to a pager position by subtracting one while locked, clamped at 0 so
         * a locked secret request lands on the first visible page.
         */
        public int getPosition(int tabPosition) {
            int lock = mSecretLocked ? 1 : 0;
            return Math.max(tabPosition - lock, 0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int lock = mSecretLocked ? 1 : 0;
            // The inverse mapping, from pager position to tab constant. For example, while locked,
            // position 0 + 1 = 1 gives the bookshelf title.
            switch (position + lock) {
                case LibrarySelectorTab.SECRET_BOOKSHELVES:
                    return LibrarySelectorFragment.this.getString(R.string.library_menu_secret_bookshelf);
                case LibrarySelectorTab.BOOKSHELVES:
                    return LibrarySelectorFragment.this.getString(R.string.library_menu_bookshelf);
                case LibrarySelectorTab.SMART_BOOKSHELVES:
                    return LibrarySelectorFragment.this.getString(R.string.library_menu_smart_bookshelf);
                default:
                    return super.getPageTitle(position);
            }
        }

        @DrawableRes
        public int getPageIcon(int position) {
            int lock = mSecretLocked ? 1 : 0;
            switch (position + lock) {
                case LibrarySelectorTab.SECRET_BOOKSHELVES:
                    return R.drawable.bookshelf_secret;
                case LibrarySelectorTab.BOOKSHELVES:
                    return R.drawable.bookshelf;
                case LibrarySelectorTab.SMART_BOOKSHELVES:
                    return R.drawable.bookshelf_smart;
                default:
                    return 0;
            }
        }

        @Override
        public int getCount() {
            // Two pages while locked (regular and smart), three otherwise.
            return mSecretLocked ? 2 : 3;
        }

        @Override
        public Fragment getItem(int position) {
            int lock = mSecretLocked ? 1 : 0;
            Bundle args = LibrarySelectorFragment.this.getArguments();
            // A fresh page fragment is made on every call, each built from the parent's own
            // arguments bundle, so pages can read the same keys, such as the bookshelf id.
            switch (position + lock) {
                case LibrarySelectorTab.SECRET_BOOKSHELVES:
                    mSecretBookshelvesFragment = FragmentInstantiator.instance(LibrarySelectorSecretBookshelvesFragment.class, args);
                    return mSecretBookshelvesFragment;
                case LibrarySelectorTab.BOOKSHELVES:
                    mBookshelvesFragment = FragmentInstantiator.instance(LibrarySelectorBookshelvesFragment.class, args);
                    return mBookshelvesFragment;
                case LibrarySelectorTab.SMART_BOOKSHELVES:
                    mSmartBookshelvesFragment = FragmentInstantiator.instance(LibrarySelectorSmartBookshelvesFragment.class, args);
                    return mSmartBookshelvesFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place. A data-set
            // change therefore recreates every page, which is needed because a lock toggle moves
            // each page to a different position.
            return LibrarySelectorPagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Assumes the hosting activity is a LibraryActivity; the cast fails for any other host.
     */
    public LibraryActivity getLibraryActivity() {
        return (LibraryActivity) getActivity();
    }
}
