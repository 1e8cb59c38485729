/*
 * Shows the user's regular bookshelves as one page of the selector pager, with a floating button
 * that opens the add-bookshelf dialog and a per-row popup for renaming or deleting a shelf through
 * LibrarySelectorManager. The list adapter is rebuilt from the library data's bookshelf list on
 * three triggers: creation of the activity, a bookshelf reload reported to the watcher, and a
 * bookshelf-name-changed event. The watcher is registered with the library data in
 * onActivityCreated and removed in onDestroy.
 */
package jp.co.sydatra.base.ebook.view.library.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibrarySelectorItemBookshelfBinding;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.LibraryDataWrapper;

import org.greenrobot.eventbus.Subscribe;

public class LibrarySelectorBookshelvesFragment extends LibrarySelectorPageFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a view there is no recycler or button to set up, so all further setup is
        // skipped.
        if (getView() == null) {
            return;
        }

        // Registered before the first adapter build so later bookshelf reloads rebuild the list.
        // The matching removal happens in onDestroy.
        getLibraryActivity().getLibraryData().addReloadWatcher(mReloadWatcher);

        reloadAdapter();
        // Runs after reloadAdapter so it reads the bookshelves of the adapter that was just built.
        scrollToCurrentBookshelf(1, mAdapter.getBookshelves());
        startAppearAnimation(200);

        binding.librarySelectorPageFab.show();
        binding.librarySelectorPageFab.setOnClickListener(v -> {
            LibrarySelectorManager.showAddBookShelfDialog(getFragmentManager(), getLibraryActivity().getLibraryData());
        });
    }

    @Override
    public void onDestroy() {
        getLibraryActivity().getLibraryData().removeReloadWatcher(mReloadWatcher);
        super.onDestroy();
    }

    /**
     * Only the regular bookshelf list feeds this page, so the locked and smart reload callbacks do
     * nothing.
     */
    private LibraryDataWrapper.ReloadWatcher mReloadWatcher = new LibraryDataWrapper.ReloadWatcher() {
        @Override
        public void onReloadBookShelves(List<BookShelfWrapper> bookShelves) {
            reloadAdapter();
        }

        @Override
        public void onReloadLockedBookShelves(List<BookShelfWrapper> lockedBookShelves) {
        }

        @Override
        public void onReloadSmartBookShelves(List<BookShelfWrapper> smartBookShelves) {
        }
    };

    /**
     * Builds a new adapter from the current bookshelf list and swaps it in, rather than updating
     * the old one. It returns early once the fragment has no activity, because a late watcher
     * callback or bus event could otherwise read library data through a null activity.
     */
    private void reloadAdapter() {
        if (getLibraryActivity() == null) {
            return;
        }
        mAdapter = new BookshelvesAdapter(getLibraryActivity().getLibraryData().getBookShelves()) {
            @Override
            public BookshelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LibrarySelectorItemBookshelfBinding binding = LibrarySelectorItemBookshelfBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new BookshelfViewHolder(binding);
            }

            @Override
            public void onBindViewHolder(BookshelfViewHolder holder, int position) {
                BookShelfWrapper bookshelf = getBookshelf(position);
                // The default shelf gets its own toolbar icon. The same flag hides its overflow
                // button below, so it offers no rename or delete menu on this page.
                if (bookshelf.getBookShelf().isDefaultFlag()) {
                    holder.binding.librarySelectorItemToolbar.setNavigationIcon(R.drawable.bookshelf_main);
                } else {
                    holder.binding.librarySelectorItemToolbar.setNavigationIcon(R.drawable.bookshelf);
                }
                super.onBindViewHolder(holder, position);

                ViewUtil.setViewHidden(holder.binding.librarySelectorItemButtonOverflow, bookshelf.getBookShelf().isDefaultFlag());
                holder.binding.librarySelectorItemButtonOverflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu item listener captures this row's bookshelf, so each row's
                        // popup acts on its own shelf.
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        popup.inflate(R.menu.library_selector_bookshelf_menu);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.library_bookshlf_rename) {
                                    LibrarySelectorManager.showEditBookShelfNameDialog(bookshelf, getFragmentManager());
                                } else if (item.getItemId() == R.id.library_bookshelf_discard) {
                                    LibrarySelectorManager.showDeleteBookShelfDialog(bookshelf, getLibraryActivity().getLibraryData(), getFragmentManager());
                                }
                                return false;
                            }
                        });
                        popup.show();
                    }
                });
            }
        };

        binding.librarySelectorPageRecycler.setAdapter(mAdapter);
    }

    /**
     * Rebuilds the list so a rename made through the edit dialog shows up in the row titles.
     */
    @Subscribe
    public void onBookshelfNameChangedEvent(LibraryBaseShelfFragment.BookshelfNameChangedEvent event) {
        reloadAdapter();
    }
}
