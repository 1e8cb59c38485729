/*
 * Shows the smart bookshelves as a selectable list page. The list adapter is rebuilt from the
 * library data's smart shelves at three points: when the page is created, when the data reports a
 * smart-shelf reload through the registered watcher, and when a bookshelf-name-changed event
 * arrives. The floating button and each row's overflow menu do not act directly. They either post
 * requests on the event bus or open dialogs through LibrarySelectorManager. The watcher is added
 * in onActivityCreated and removed in onDestroy, so the reload callbacks only reach the page
 * between those two calls.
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
import jp.co.sydatra.base.ebook.databinding.LibrarySelectorItemSmartbookshelfBinding;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseShelfFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryLeftMenuFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.LibraryDataWrapper;

import org.greenrobot.eventbus.Subscribe;

/**
 * スマート本棚一覧を表示するためのページFragment
 */
public class LibrarySelectorSmartBookshelvesFragment extends LibrarySelectorPageFragment {
    /**
     * Only smart-shelf reloads rebuild the list. The regular and locked shelf callbacks are left
     * empty because this page lists nothing but smart shelves.
     */
    private LibraryDataWrapper.ReloadWatcher mReloadWatcher = new LibraryDataWrapper.ReloadWatcher(){
        @Override
        public void onReloadSmartBookShelves(List<BookShelfWrapper> list) {
            reloadAdapter();
        }

        @Override
        public void onReloadBookShelves(List<BookShelfWrapper> list) {

        }

        @Override
        public void onReloadLockedBookShelves(List<BookShelfWrapper> list) {

        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered after super so the activity's library data is available. The matching removal
        // is in onDestroy; without it the data object would keep a reference to this fragment and
        // call reloadAdapter after the page is gone.
        getLibraryActivity().getLibraryData().addReloadWatcher(mReloadWatcher);

        // recycleviewのアダプター設定
        reloadAdapter();
        // 現在表示中の本棚の位置まで移動する
        scrollToCurrentBookshelf(2, mAdapter.getBookshelves());

        // 画面遷移アニメーション
        startAppearAnimation(200L);

        // 編集可能なら編集ボタンも表示
        if (HyBookDefine.SMART_BOOKSHELF_EDITABLE) {
            // The button is only shown when editing is enabled. Its click listener below is
            // attached either way.
            binding.librarySelectorPageFab.show();
        }

        binding.librarySelectorPageFab.setOnClickListener(view -> {
            // The page does not open the add-condition screen itself. It posts a request, and
            // whichever subscriber handles OpenAddSmartConditionRequest does the opening.
            Bus.getInstance().post(new LibraryLeftMenuFragment.OpenAddSmartConditionRequest());
        });
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so no reload callback arrives during teardown.
        getLibraryActivity().getLibraryData().removeReloadWatcher(mReloadWatcher);
        super.onDestroy();
    }

    private void reloadAdapter() {
        // Guards calls from the watcher or the bus that can arrive while the fragment has no
        // activity. Without it the data lookup below would fail.
        if (getLibraryActivity() == null) {
            return;
        }

        // A fresh adapter replaces mAdapter on each reload rather than updating the old one. This
        // is why scrollToCurrentBookshelf, called right after the first reload, sees the current
        // shelf list.
        mAdapter = new BookshelvesAdapter(getLibraryActivity().getLibraryData().getSmartBookShelves()) {
            @Override
            public BookshelfViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                LibrarySelectorItemSmartbookshelfBinding binding = LibrarySelectorItemSmartbookshelfBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new BookshelfViewHolder(binding);
            }

            @Override
            public void onBindViewHolder(BookshelfViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Captured as final so the menu listener acts on the shelf of this row, even if
                // the holder is later rebound.
                final BookShelfWrapper bookshelf = getBookshelf(position);

                holder.smartBinding.librarySelectorItemButtonOverflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                        popupMenu.inflate(R.menu.library_selector_smartbookshelf_menu);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Rename and delete only open a dialog and fall through to return
                                // false. Only the condition change returns true after posting its
                                // request.
                                if (menuItem.getItemId() == R.id.library_bookshlf_rename) {
                                    LibrarySelectorManager.showEditBookShelfNameDialog(bookshelf, getFragmentManager());
                                } else if (menuItem.getItemId() == R.id.library_bookshelf_discard) {
                                    LibrarySelectorManager.showDeleteBookShelfDialog(bookshelf, getLibraryActivity().getLibraryData(), getFragmentManager());
                                } else if (menuItem.getItemId() == R.id.library_condition_change) {
                                    Bus.getInstance().post(new LibraryLeftMenuFragment.OpenEditSmartConditionRequest(bookshelf));
                                    return true;
                                }

                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });

                // Hides the overflow button when smart shelves are not editable. The listener
                // stays set, but a hidden button cannot be tapped.
                ViewUtil.setViewHidden(holder.smartBinding.librarySelectorItemButtonOverflow, !HyBookDefine.SMART_BOOKSHELF_EDITABLE);
            }
        };
        binding.librarySelectorPageRecycler.setAdapter(mAdapter);
    }

    /**
     * A renamed shelf needs its new title shown, so the whole adapter is rebuilt, the same as on a
     * data reload.
     */
    @Subscribe
    public void onBookshelfNameChangedEvent(LibraryBaseShelfFragment.BookshelfNameChangedEvent event) {
        reloadAdapter();
    }
}
