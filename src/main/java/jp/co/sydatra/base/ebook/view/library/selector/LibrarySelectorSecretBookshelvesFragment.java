/*
 * Selector page for the secret shelves, built on the shared page base. It registers a reload
 * watcher with the library data, so reloading the locked shelves rebuilds the adapter, and it
 * removes that watcher in onDestroy. Each card uses the regular shelf item layout with a fixed
 * shelf icon and an overflow menu for renaming or deleting the shelf. A shelf-rename event on the
 * bus also rebuilds the adapter.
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
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.LibraryDataWrapper;

import org.greenrobot.eventbus.Subscribe;

//
// 本棚選択画面「隠し本棚」ページ
//
public class LibrarySelectorSecretBookshelvesFragment extends LibrarySelectorPageFragment
{
    /**
     * Only the locked-shelf callback does anything; reloads of regular and smart shelves do not
     * affect this page.
     */
    private LibraryDataWrapper.ReloadWatcher mReloadWatcher = new LibraryDataWrapper.ReloadWatcher() {
        @Override
        public void onReloadBookShelves(List<BookShelfWrapper> bookshelves) {
            // NOP
        }

        @Override
        public void onReloadLockedBookShelves(List<BookShelfWrapper> bookshelves) {
            reloadAdapter();
        }

        @Override
        public void onReloadSmartBookShelves(List<BookShelfWrapper> bookshelves) {
            // NOP
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The watcher is added only after the activity exists, because the library data comes from
        // it.
        getLibraryActivity().getLibraryData().addReloadWatcher(mReloadWatcher);

        reloadAdapter();

        // Tab index 0 is the value this page checks against the "tab" argument; the scroll uses
        // the adapter that reloadAdapter has just set.
        scrollToCurrentBookshelf(0, mAdapter.getBookshelves());

        // Delays the entry animation by 200 ms.
        startAppearAnimation(200);
    }

    @Override
    public void onDestroy() {
        // Removed in onDestroy, which pairs with the add in onActivityCreated.
        getLibraryActivity().getLibraryData().removeReloadWatcher(mReloadWatcher);

        super.onDestroy();
    }

    private void reloadAdapter() {
        // Returns without doing anything when the fragment has no activity, for example when a
        // watcher or bus callback arrives after detaching.
        if(getLibraryActivity() == null) {
            return;
        }

        // Builds a new adapter over the current locked-shelf list on every reload instead of
        // notifying the old one, and stores it in mAdapter so the base class's capture-saved
        // handler can refresh it.
        mAdapter = new BookshelvesAdapter(getLibraryActivity().getLibraryData().getLockedBookShelves()) {

            @Override
            public BookshelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LibrarySelectorItemBookshelfBinding binding = LibrarySelectorItemBookshelfBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new BookshelfViewHolder(binding);
            }

            @Override
            public void onBindViewHolder(final BookshelfViewHolder holder, int position) {
                // onCreateViewHolder here always uses the regular binding, so holder.binding is
                // never null in this adapter.
                final BookShelfWrapper bookshelf = getBookshelf(position);

                // ナビゲーションアイコン
                holder.binding.librarySelectorItemToolbar.setNavigationIcon(R.drawable.bookshelf);

                // The base bind tints the toolbar's current navigation icon, so the icon is set
                // before this call to make it take the tint.
                super.onBindViewHolder(holder, position);

                // オーバーフローボタン
                holder.binding.librarySelectorItemButtonOverflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // タイトル編集, 書棚の削除
                        PopupMenu menu = new PopupMenu(getActivity(), view);
                        // The shelf and its menu actions are fixed when the card is bound and read
                        // when the button is pressed.
                        menu.inflate(R.menu.library_selector_bookshelf_menu);
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getItemId() == R.id.library_bookshlf_rename) {
                                    // 書棚改名
                                    LibrarySelectorManager.showEditBookShelfNameDialog(bookshelf, getFragmentManager());

                                } else if (menuItem.getItemId() == R.id.library_bookshelf_discard) {
                                    // 書棚削除
                                    LibrarySelectorManager.showDeleteBookShelfDialog(bookshelf, getLibraryActivity().getLibraryData(), getFragmentManager());
                                }
                                // Both actions only open dialogs; the method returns false in
                                // every case.
                                return false;
                            }
                        });
                        menu.show();
                    }
                });
            }
        };
        // Swapping in the new adapter makes the recycler rebind all items.
        binding.librarySelectorPageRecycler.setAdapter(mAdapter);
    }

    //
    // [Bus] 書棚の改名
    //
    @Subscribe
    public void onBookshelfNameChangedEvent(LibraryBaseShelfFragment.BookshelfNameChangedEvent event) {
        // Rebuilding the adapter rebinds every card, so the new shelf name appears in its toolbar.
        reloadAdapter();
    }
}
