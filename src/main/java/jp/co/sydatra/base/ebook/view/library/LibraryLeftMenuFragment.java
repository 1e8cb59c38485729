/*
 * Builds and runs the library's left side menu: a sectioned, expandable RecyclerView with normal
 * bookshelves, an optional secret-bookshelf section, smart bookshelves and a cloud/import section.
 * The mutable section-index fields are first renumbered from the secret display mode; then the
 * per-section item lists (mMenuList) and the section headers (mMenuSection) are rebuilt in the
 * same order, and the inner adapter reads both directly. LibraryDataWrapper reload callbacks
 * refill the item lists, and each refill re-highlights the fragment shown in the main frame.
 * Clicks, drag ends, popup menus and section buttons become EventBus requests or
 * LibraryDataWrapper calls, and dialogs handle adding, renaming and deleting bookshelves. Bus
 * registration runs from onAttach to onDetach, so the @Subscribe methods can fire before
 * onActivityCreated has built the lists.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BaseSidemenuListitemBinding;
import jp.co.sydatra.base.ebook.databinding.BaseSidemenuListsectionBinding;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.BaseLeftMenuFragment;
import jp.co.sydatra.base.ebook.view.library.cloud.LibraryCloudFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.LibraryDataWrapper;
import jp.co.sydatra.base.ebook.view.library.dropbox.LibraryDropboxFragment;
import jp.co.sydatra.base.ebook.view.menulist.MenuListItem;
import jp.co.sydatra.base.ebook.view.menulist.MenuListSection;
import jp.co.sydatra.base.ebook.view.menurecycler.MenuRecyclerAdapter;
import jp.co.sydatra.base.ebook.view.menurecycler.MenuRecyclerCallback;
import jp.co.sydatra.base.ebook.view.notification.NotifHistoryListProvider;
import jp.co.sydatra.base.ebook.view.widget.Tinter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LibraryLeftMenuFragment extends BaseLeftMenuFragment {
    /**
     * Creates the fragment with "isLeft" forced to true. A null args is replaced by a new Bundle;
     * a non-null args is changed in place, so the caller's bundle also gets the flag.
     */
    public static LibraryLeftMenuFragment newInstance(Bundle args) {
        LibraryLeftMenuFragment fragment = new LibraryLeftMenuFragment();

        if (args == null) args = new Bundle();

        args.putBoolean("isLeft", true);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration makes the @Subscribe methods below live. It must stay paired with the
        // unregister in onDetach, because greenrobot EventBus throws if the same subscriber is
        // registered twice.
        final EventBus bus = Bus.getInstance();
        bus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters so events posted after detach no longer reach this fragment. Those handlers
        // call getActivity() and getFragmentManager(), which are unavailable once detached.
        final EventBus bus = Bus.getInstance();
        bus.unregister(this);
    }

    /**
     * RecyclerView view type for the sample-book row. It is shared by the adapter's
     * getItemViewType and by LibraryRecyclerCallback, and must differ from
     * MENU_RECYCLER_NOTIFICATION (5).
     */
    private static final int MENU_RECYCLER_SAMPLE = 6;

    /**
     * Section headers, index-aligned with mMenuList: entry i of both lists describes the same
     * section, and the adapter takes its section count from this list.
     */
    private ArrayList<MenuListSection> mMenuSection;
    /**
     * One item list per section. The bookshelf lists start empty and are filled by the reload
     * watcher, while the cloud list is filled once in initMenuListItems.
     */
    private ArrayList<ArrayList<MenuListItem> > mMenuList;
    /**
     * Despite their constant-style names, these section indices are reassigned by
     * renumberSectionIndex. When the secret section is hidden, its index is -1, so it never equals
     * a real section index and any guarded lookup is skipped.
     */
    private int LIBRARY_LEFTMENU_SECTIONCOUNT = 3;
    private int LIBRARY_LEFTMENU_BOOKSHELVES = 0;
    private int LIBRARY_LEFTMENU_SECRETBOOKSHELVES = -1;
    private int LIBRARY_LEFTMENU_SMARTBOOKSHELVES = 1;
    private int LIBRARY_LEFTMENU_CLOUDSHELVES = 2;

    private LibraryDataWrapper mLibraryData = null;
    private LibraryLeftMenuAdapter mAdapter = null;
    /**
     * Item captured when a drag starts, together with its source section in mSrcGroupPosition.
     * onDragEnded and onClose use these and reset them to null and -1.
     */
    private MenuListItem mDraggingItem = null;
    private int mSrcGroupPosition = -1;
    /**
     * True when the secret-bookshelf section is shown. It decides the index layout in
     * renumberSectionIndex and whether secret reloads are applied.
     */
    private boolean mIsSecretDisplayMode = false;


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The shared library data comes from the host activity. The watcher installed here is the
        // only path by which bookshelf items enter mMenuList, and each callback replaces one
        // section's list.
        mLibraryData = getLibraryActivity().getLibraryData();
        mLibraryData.addReloadWatcher(new LibraryDataWrapper.ReloadWatcher() {
            @Override
            public void onReloadSmartBookShelves(final List<BookShelfWrapper> smartBookShelves) {
                setSmartBookShelves(smartBookShelves);
            }

            @Override
            public void onReloadBookShelves(final List<BookShelfWrapper> bookShelves) {
                setBookShelves(bookShelves);
            }

            @Override
            public void onReloadLockedBookShelves(final List<BookShelfWrapper> secretBookShelves) {
                // In non-secret mode there is no secret list in mMenuList, so secret reload
                // results are dropped. setSecretBookShelves also guards against index -1.
                if (mIsSecretDisplayMode) setSecretBookShelves(secretBookShelves);
            }
        });

        // 秘密の本棚タブ表示制御用情報を更新
        mIsSecretDisplayMode = !SecretBookShelfUtil.getLibraryIsLocked() && SecretBookShelfUtil.isExistsSecretPassword();

        // Must run before the lists are built and before any reload callback, because
        // setBookShelves and the other setters index mMenuList through these fields.
        // initMenuListItems and initMenuListSection recheck the secret condition on their own, so
        // their section counts match these indices only while that condition agrees with
        // mIsSecretDisplayMode.
        renumberSectionIndex();

        initMenuListItems();

        initMenuListSection();

        // レイアウト設定.
        mAdapter = new LibraryLeftMenuAdapter(getActivity());
        // Adapter callbacks connect drag-and-drop and taps to the data layer and the bus.
        mAdapter.setListener(new MenuRecyclerAdapter.Listener() {
            @Override
            public void onDragBegan(
                final RecyclerView.ViewHolder holder,
                final int sectionIndex,
                final int itemIndexInSection
            ) {
                // Remembers where the drag began so onDragEnded can reject drops into a different
                // section.
                mSrcGroupPosition = sectionIndex;
                mDraggingItem = mAdapter.getItem(sectionIndex, itemIndexInSection);

                // D&D開始時にアイコン表示を変更
                holder.itemView.setHovered(true);
            }

            // Drag movement needs no handling here; the position is only applied when the drag
            // ends.
            @Override
            public void onDragMoved(
                final RecyclerView.ViewHolder holder,
                final int sectionIndex,
                final int itemIndexInSection
            ) {
                // 今の所してない
            }

            // A drop is written to the data layer only when the item stays in its source section:
            // immigrateBookShelf receives the item's shelf and its new index within that section.
            // A drop into another section changes nothing in storage.
            @Override
            public void onDragEnded(
                final RecyclerView.ViewHolder holder,
                final int sectionIndex,
                final int itemIndexInSection
            ) {
                // D&D終了時にアイコン表示を戻す
                holder.itemView.setHovered(false);

                // DBの参考して、ソート順を変更する
                if (mDraggingItem != null && mSrcGroupPosition == sectionIndex)
                    mLibraryData.immigrateBookShelf(mDraggingItem.getBookShelf(), itemIndexInSection);

                // Reset so that onClose and the next drag do not act on a finished drag.
                mDraggingItem = null;
                mSrcGroupPosition = -1;
            }

            // Sections other than bookshelf, secret and smart are handled first and return early.
            // In practice that means the cloud section, whose items carry no bookshelf.
            @Override
            public void onItemClick(
                final int sectionIndex,
                final int itemIndexInSection
            ) {
                // 本棚かどうかを判定
                if (sectionIndex != LIBRARY_LEFTMENU_BOOKSHELVES
                    && sectionIndex != LIBRARY_LEFTMENU_SECRETBOOKSHELVES
                    && sectionIndex != LIBRARY_LEFTMENU_SMARTBOOKSHELVES
                ) {
                    // Cloud rows are matched by display name, not position, because which rows
                    // exist depends on CLOUD_LINK, CONTENT_DROPBOX and CONTENT_IMPORT. For
                    // example, with CLOUD_LINK off, Dropbox sits at index 0.
                    if (sectionIndex == LIBRARY_LEFTMENU_CLOUDSHELVES) {
                        FirebaseAnalyticsUtil.sendBookshelfLeftMenuLogEvent(getContext(), "bookImport");
                        // Read straight from mMenuList, which is the same data that
                        // mAdapter.getItem returns.
                        String name = mMenuList.get(LIBRARY_LEFTMENU_CLOUDSHELVES).get(itemIndexInSection).getName();

                        if(name.equals(getString(R.string.library_menu_cloud_bookshelf))){
                            // クラウド本棚
                            Bus.getInstance().post(new OpenCloudRequest());
                        } else if(name.equals(getString(R.string.library_menu_cloud_dropbox))){
                            // Dropboxのクラウド
                            Bus.getInstance().post(new OpenDropboxRequest());
                        } else if(name.equals(getString(R.string.library_menu_cloud_import))){
                            // コンテンツの取り込み
                            Bus.getInstance().post(new ShowImportDialogRequest());
                        }
                    }
                    // Any non-bookshelf section stops here, so the OpenBookShelfRequest below is
                    // posted only for rows that hold a BookShelfWrapper.
                    return;
                }

                // スマートブックシェルフの場合
                if (sectionIndex == LIBRARY_LEFTMENU_SMARTBOOKSHELVES) {
                    // The analytics label separates smart shelves from normal and secret shelves;
                    // both of the latter log "bookshelf".
                    FirebaseAnalyticsUtil.sendBookshelfLeftMenuLogEvent(getContext(), "smartBookshelf");
                } else {
                    FirebaseAnalyticsUtil.sendBookshelfLeftMenuLogEvent(getContext(), "bookshelf");
                }

                // 本棚を開く
                MenuListItem clicked = mAdapter.getItem(sectionIndex, itemIndexInSection);
                // The clicked row's wrapper is posted as-is. Highlighting follows later, when
                // BookShelfOpenedEvent arrives and onBookShelfOpenedEvent calls
                // hilightMenuForFragment.
                Bus.getInstance().post(new OpenBookShelfRequest(clicked.getBookShelf()));
            }
        });

        binding.baseLeftMenuRecyclerview.setAdapter(mAdapter);

        // LibraryRecyclerCallback decides per row whether drag or swipe is offered. Rows it
        // rejects never trigger onDragBegan.
        final ItemTouchHelper helper = new ItemTouchHelper(new LibraryRecyclerCallback(mAdapter));
        helper.attachToRecyclerView(binding.baseLeftMenuRecyclerview);

        binding.baseLeftMenuRecyclerview.addItemDecoration(helper);

        // The settings button clears two badges and flags the activity as moving to another
        // activity before showSettingView opens the settings view.
        binding.buttonMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_0_0.LEFTMENU_SECRET);

                getLibraryActivity().setReadyToOtherActivity(true);

                BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_4_0.LEFTMENU_SETTING_SCREEN_SELECTION);
                showSettingView(false, false);
            }
        });
    }

    /**
     * メニューアイコンにバッジを表示する
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first view with this id inside the fragment's layout gets the notification badge.
        // Depending on the layout it is an ImageView or a FrameLayout, and any other type, or
        // null, gets no badge.
        final View v = getView().findViewById(R.id.base_sidemenu_option_icon);

        if (v instanceof ImageView) {
            final ImageView leftMenuIcon = (ImageView) v;
            getLibraryActivity().addImageViewBadge(getContext(), BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON, leftMenuIcon);
        }
        else if (v instanceof FrameLayout) {
            final FrameLayout layout = (FrameLayout)v;
            getLibraryActivity().addFrameLayoutBadge(getContext(), BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON, layout);
        }
    }

    /**
     * Re-highlights whenever a shelf fragment reports it was opened, using whatever fragment is
     * now in the main frame.
     */
    @Subscribe
    public void onBookShelfOpenedEvent(final LibraryBaseShelfFragment.BookShelfOpenedEvent e) {
        hilightMenuForFragment(getMainFragment());
    }

    @Subscribe
    public void onLibraryBookDeleteEvent(final LibraryBaseShelfFragment.LibraryBookDeleteEvent e) {
        // A deleted book can change shelf contents, so the menu is refreshed through update().
        update();
    }

    /**
     * The SECRET_BOOKSHELF flag gates the whole rebuild. When the flag is off, lock events leave
     * the menu unchanged.
     */
    @Subscribe
    public void onSecretLibraryLockedEvent(final LibraryActivity.SecretLibraryLockedEvent e) {
        if (HyBookDefine.SECRET_BOOKSHELF) {
            // 秘密の本棚のロック状態によっては最終的な表示状態が同じになるので、単純に反転するのではなく状態を再判定
            mIsSecretDisplayMode = !e.isLocked && SecretBookShelfUtil.isExistsSecretPassword();
            // Order matters: indices first, then the empty lists and headers built from them, then
            // update(). Finally reloadAll refills the new empty lists through the reload watcher;
            // without it the bookshelf sections would stay empty.
            renumberSectionIndex();
            initMenuListItems();
            initMenuListSection();
            update();

            mLibraryData.reloadAll(null);
        }
    }

    @Subscribe
    public void onLibrarySyncFinishedEvent(final LibraryActivity.LibrarySyncFinishedEvent e){
        update();
    }

    /**
     * Reloads every shelf group; the reload watcher then rebuilds the item lists and highlight.
     */
    @Subscribe
    public void onLibraryLeftMenuReloadRequest(final LibraryLeftMenuReloadRequest request) {
        mLibraryData.reloadAll(null);
    }

    /**
     * Replaces the normal bookshelf section with one item per wrapper, keeping the list order.
     * Only the default shelf gets the main icon and the default flag, and that flag later hides
     * its edit button. An empty list leaves the section empty.
     */
    private void setBookShelves(final List<BookShelfWrapper> list) {
        ArrayList<MenuListItem> itemList = mMenuList.get(LIBRARY_LEFTMENU_BOOKSHELVES);
        itemList.clear();
        for (int i = 0; i < list.size(); ++i) {
            MenuListItem temp = new MenuListItem();
            temp.setBookShelf(list.get(i));
            temp.setName(list.get(i).getBookShelf().getName());
            temp.setDefaultFlag(list.get(i).getBookShelf().isDefaultFlag());
            if(list.get(i).getBookShelf().isDefaultFlag()){//デフォルトの場合
                temp.setImageId(R.drawable.bookshelf_main);
            } else{
                temp.setImageId(R.drawable.bookshelf);
            }
            itemList.add(temp);
        }
        // メニューをハイライト
        hilightMenuForFragment(getMainFragment());
    }

    private void setSecretBookShelves(final List<BookShelfWrapper> list) {
        // Without this guard, mMenuList.get(-1) would throw when the secret section is hidden.
        if (LIBRARY_LEFTMENU_SECRETBOOKSHELVES < 0) return;

        // Secret items never get the default flag, so their edit button stays visible and they can
        // be renamed or deleted.
        ArrayList<MenuListItem> itemList = mMenuList.get(LIBRARY_LEFTMENU_SECRETBOOKSHELVES);
        itemList.clear();
        for (int i = 0; i < list.size(); ++i) {
            MenuListItem temp = new MenuListItem();
            temp.setBookShelf(list.get(i));
            temp.setName(list.get(i).getBookShelf().getName());
            temp.setImageId(R.drawable.bookshelf_secret);
            itemList.add(temp);
        }
        // メニューをハイライト
        hilightMenuForFragment(getMainFragment());
    }

    /**
     * Smart items get the smart icon and no default flag. Whether their edit button shows depends
     * on SMART_BOOKSHELF_EDITABLE in onBindItemViewHolder.
     */
    private void setSmartBookShelves(final List<BookShelfWrapper> list) {
        ArrayList<MenuListItem> itemList = mMenuList.get(LIBRARY_LEFTMENU_SMARTBOOKSHELVES);
        itemList.clear();
        for (int i = 0; i < list.size(); ++i) {
            MenuListItem temp = new MenuListItem();
            temp.setBookShelf(list.get(i));
            temp.setName(list.get(i).getBookShelf().getName());
            temp.setImageId(R.drawable.bookshelf_smart);
            itemList.add(temp);
        }
        // メニューをハイライト
        hilightMenuForFragment(getMainFragment());
    }

    /**
     * Re-reads each item's name from its wrapper after a rename, for every section except the last
     * (the cloud section, whose items hold no wrapper). With 3 sections it covers indices 0 and 1;
     * with 4 it covers 0, 1 and 2.
     */
    public void refreshBookShelfNames() {
        // 本棚のセクション数分繰り返す
        for (int i = 0; i < (LIBRARY_LEFTMENU_SECTIONCOUNT - 1); ++i) {
            // セクション内の項目数分繰り返す
            ArrayList<MenuListItem> itemList = mMenuList.get(i);
            for (int k = 0; k < itemList.size(); ++k) {
                // 名前を更新して書き戻す
                MenuListItem temp = itemList.get(k);
                temp.setName(temp.getBookShelf().getBookShelf().getName());
                itemList.set(k, temp);
            }
        }
        // One full rebind, because any shelf in any section may have changed name.
        mAdapter.notifyDataSetChanged();
    }

    public void hilightMenuForFragment(final Fragment next) {
        // Events can arrive between onAttach and onActivityCreated, before the lists exist, so
        // this returns without highlighting.
        if (mMenuList == null) return;

        // Defaults for a fragment that is not a shelf or cloud screen: section 0 with id -1, which
        // matches no shelf unless one has id -1. A shelf fragment with a null shelf gets the same
        // defaults.
        int selectedSection = 0;
        int selectedId = -1;
        int selectedCloudIndex = 0;
        // 次のフラグメントが本棚だった場合
        if (next instanceof LibraryBaseShelfFragment) {
            final LibraryBaseShelfFragment bookShelf = (LibraryBaseShelfFragment) next;
            final BookShelfWrapper target = bookShelf.getBookShelf();
            if (target != null) {
                selectedId = target.getBookShelfId();
                
                // Smart is checked before the lock flag, so a smart shelf is always highlighted in
                // the smart section. A locked shelf while the secret section is hidden maps to -1;
                // no loop index equals -1, so nothing is selected.
                if (target.isSmartBookShelf()) {
                    selectedSection = LIBRARY_LEFTMENU_SMARTBOOKSHELVES;
                } else if (target.getBookShelf().isLockFlag()) {
                    selectedSection = LIBRARY_LEFTMENU_SECRETBOOKSHELVES;
                } else {
                    selectedSection = LIBRARY_LEFTMENU_BOOKSHELVES;
                }
            }
            selectedCloudIndex = 0;

        } else if(next instanceof LibraryCloudFragment) {
            selectedSection = LIBRARY_LEFTMENU_CLOUDSHELVES;
            selectedCloudIndex = 0;

        } else if(next instanceof LibraryDropboxFragment) {
            // Cloud entries are selected by position: 0 for the cloud bookshelf screen and 1 for
            // the Dropbox screen.
            selectedSection = LIBRARY_LEFTMENU_CLOUDSHELVES;
            selectedCloudIndex = 1;
        }

        // Every item in every section is written, so exactly one row (or none) ends up selected
        // and previous selections are cleared.
        for (int i = 0; i < mMenuList.size(); ++i) {
            ArrayList<MenuListItem> list = mMenuList.get(i);
            // セクション内の項目を一つずつチェックする
            for (int j = 0; j < mMenuList.get(i).size(); ++j) {
                MenuListItem temp = list.get(j);
                // セクションのインデックスが一致し、IDが一致するものを選択状態にする
                if (selectedSection == LIBRARY_LEFTMENU_BOOKSHELVES
                    || selectedSection == LIBRARY_LEFTMENU_SECRETBOOKSHELVES
                    || selectedSection == LIBRARY_LEFTMENU_SMARTBOOKSHELVES
                ) {
                    // The && short-circuits before getBookShelf() for items outside the selected
                    // section, so cloud items, which have no wrapper, are never dereferenced here.
                    temp.setSelected(i == selectedSection && temp.getBookShelf().getBookShelfId() == selectedId);
                } else if (selectedSection == LIBRARY_LEFTMENU_CLOUDSHELVES) {
                    // For example, with the Dropbox screen open, only item 1 of the cloud section
                    // is marked selected.
                    temp.setSelected(i == selectedSection && j == selectedCloudIndex);
                } else {
                    temp.setSelected(false);
                }
                list.set(j,temp);
            }
            mMenuList.set(i,list);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the menu closes mid-drag. It clears the item's dragging flag and the drag state,
     * so a later onDragEnded does not move the shelf.
     */
    public void onClose() {
        if (mDraggingItem != null) {
            // ドラッグ状態を解除する
            mDraggingItem.setDragging(false);
            mDraggingItem = null;
            mSrcGroupPosition = -1;
        }
    }

    /**
     * Must add sections in the same order and under the same conditions as initMenuListItems so
     * that index i means the same section in both lists. New section objects are created, so
     * expand states set through setExpanded are lost on each rebuild.
     */
    private void initMenuListSection() {
        mMenuSection = new ArrayList<MenuListSection>(LIBRARY_LEFTMENU_SECTIONCOUNT);
        MenuListSection section = new MenuListSection();
        section.setName(getString(R.string.library_menu_bookshelf));
        section.setSectionId(R.string.library_menu_bookshelf);
        mMenuSection.add(section);

        // 秘密の本棚
        if (!SecretBookShelfUtil.getLibraryIsLocked() && SecretBookShelfUtil.isExistsSecretPassword()) {
            MenuListSection lockedSection = new MenuListSection();
            lockedSection.setName(getString(R.string.library_menu_locked_bookshelf));
            lockedSection.setSectionId(R.string.library_menu_locked_bookshelf);
            mMenuSection.add(lockedSection);
        }

        MenuListSection smartSection = new MenuListSection();
        smartSection.setName(getString(R.string.library_menu_smart_bookshelf));
        smartSection.setSectionId(R.string.library_menu_smart_bookshelf);
        mMenuSection.add(smartSection);

        // The cloud section exists only if CLOUD_LINK or CONTENT_IMPORT is on. With only
        // CONTENT_DROPBOX on, neither the section nor its Dropbox item is added.
        if (HyBookDefine.CLOUD_LINK || HyBookDefine.CONTENT_IMPORT) {
            MenuListSection cloudSection = new MenuListSection();
            cloudSection.setName(getString(R.string.library_menu_cloud));
            cloudSection.setSectionId(R.string.library_menu_cloud);
            mMenuSection.add(cloudSection);
        }
    }

    private void initMenuListItems() {
        // The capacity is only a hint; the list size comes from the adds below. Bookshelf lists
        // are left empty for the reload watcher to fill.
        mMenuList = new ArrayList<ArrayList<MenuListItem>>(LIBRARY_LEFTMENU_SECTIONCOUNT);
        ArrayList<MenuListItem> itemArray = new ArrayList<MenuListItem>();
        mMenuList.add(itemArray);

        // 秘密の本棚
        if (!SecretBookShelfUtil.getLibraryIsLocked() && SecretBookShelfUtil.isExistsSecretPassword()) {
            itemArray = new ArrayList<MenuListItem>();
            mMenuList.add(itemArray);
        }

        itemArray = new ArrayList<MenuListItem>();
        mMenuList.add(itemArray);

        if (HyBookDefine.CLOUD_LINK || HyBookDefine.CONTENT_IMPORT) {
            // Capacity 3 matches the most cloud rows that can be added: cloud bookshelf, Dropbox
            // and import.
            itemArray = new ArrayList<MenuListItem>(3);
            MenuListItem cloudItem;
            if (HyBookDefine.CLOUD_LINK) {
                cloudItem = new MenuListItem();
                cloudItem.setName(getString(R.string.library_menu_cloud_bookshelf));
                cloudItem.setImageId(R.drawable.cloud);
                itemArray.add(cloudItem);
            }
            if (HyBookDefine.CONTENT_DROPBOX) {
                cloudItem = new MenuListItem();
                cloudItem.setName(getString(R.string.library_menu_cloud_dropbox));
                cloudItem.setImageId(R.drawable.dropbox);
                itemArray.add(cloudItem);
            }
            if (HyBookDefine.CONTENT_IMPORT) {
                cloudItem = new MenuListItem();
                cloudItem.setName(getString(R.string.library_menu_cloud_import));
                cloudItem.setImageId(R.drawable.localcontents);
                itemArray.add(cloudItem);
            }
            mMenuList.add(itemArray);
        }
    }

    /**
     * Request and event types posted on the shared bus. A type without fields carries no data; its
     * class alone names the action.
     */
    public static final class OpenDefaultBookShelfRequest { }
    public static final class OpenCloudRequest {
    }

    public static final class OpenDropboxRequest {
    }

    /**
     * Carries the smart shelf whose conditions should be edited; posted from the item popup menu.
     */
    public static final class OpenEditSmartConditionRequest {
        public final BookShelfWrapper bookShelf;

        public OpenEditSmartConditionRequest(
            final BookShelfWrapper bookShelf
        ) {
            this.bookShelf = bookShelf;
        }
    }

    public static final class ShowImportDialogRequest {
    }

    /**
     * Carries the wrapper to open. It is posted on row taps and after a deletion that removes the
     * shelf currently shown.
     */
    public static final class OpenBookShelfRequest {
        public final BookShelfWrapper bookShelf;

        public OpenBookShelfRequest(
            final BookShelfWrapper bookShelf
        ) {
            this.bookShelf = bookShelf;
        }
    }

    public static final class OpenAddSmartConditionRequest {

    }

    /**
     * Opens a text-entry dialog for a new shelf name, limited to 30 characters. The entered text
     * is checked by NameValidator before anything is stored.
     */
    public void showAddBookShelfDialog() {
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_add_bookshelf);
        args.putInt("messageId", R.string.library_add_bookshelf_message);
        args.putInt("textId" , R.string.library_new_title_bookshelf);
        args.putInt("maxLength" , 30);

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_EDITTEXT, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(final BaseDialogFragment dialog, final int result) {
            // The text is read from the dialog's EditText by id, so the TYPE_EDITTEXT layout must
            // contain dialog_edittext.
            String name = ((EditText)dialog.getDialog().findViewById(R.id.dialog_edittext)).getText().toString();
                if(NameValidator.validateBookShelfName(name)){
                    // 新しい本棚を登録
                    boolean isSuccess = mLibraryData.registBookShelf(name, mLibraryData.getBookShelves().size()+1);
                    if (isSuccess) {
                        // 本棚の同期タイミングを設定
                        LibraryBaseShelfFragment.syncBookShelf();
                    } else {
                        // ダイアログ再表示
                        dialog.showAgain(getFragmentManager());
                    }

                } else {
                    // 特殊文字のエラートースト表示
                    Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
                    // ダイアログ再表示
                    dialog.showAgain(getFragmentManager());
                }
            }

            @Override
            public void onCancelDialog(final BaseDialogFragment dialog) {

            }   
        });
    }

    /**
     * Asks how to delete a normal or secret shelf. Positive moves its books to another shelf,
     * neutral deletes everything, negative cancels. A shelf with preorder books gets a
     * LibraryDialogFragment with a black and a red message; otherwise a three-button confirm is
     * used, whose wording depends on whether the shelf holds any books.
     */
    private void showDeleteBookShelfDialog(final BookShelfWrapper bookShelf){
        boolean isShowMessage = bookShelf.getBookShelf().getBookCount() > 0;
        int preorderBooksCount = bookShelf.getPreorderBooksCount();

        if(preorderBooksCount > 0) {
            //0件ではない場合ダイアログ
            Bundle args = new Bundle();
            args.putInt("titleId", R.string.library_edit_bookshelf_discard);
            //２種類の文字を表示する
            String textOne = getString(R.string.library_delete_shelf_confirm);
            // The second message is prefixed with a newline before it is passed as the red text.
            String textTwo = "\n" + getString(R.string.library_preorder_dialog_delete_maessage1);
            args.putString(LibraryBaseShelfFragment.mMessageBlack, textOne);
            args.putString(LibraryBaseShelfFragment.mMessageRed, textTwo);
            args.putInt("positiveId", R.string.library_delete_bookshelf_movebooks);
            args.putInt("neutralId", R.string.library_delete_bookshelf_all);
            args.putInt("negativeId", R.string.cancel);

            LibraryDialogFragment deleteShelfDialog = new LibraryDialogFragment();
            deleteShelfDialog.show(getFragmentManager(), LibraryDialogFragment.TYPE_RESERVE_CONFIRM, args, new BaseDialogFragment.DialogListener() {

                @Override
                public void onClickDialog(final BaseDialogFragment dialog, final int result) {
                    switch(result) {
                        case Dialog.BUTTON_POSITIVE:
                            ArrayList<String> bookShelfNames = new ArrayList<String>();
                            // Copied so the removal below leaves the data layer's list untouched.
                            // This branch offers all shelves from getBookShelves, while the other
                            // branch uses getVisibleBookShelf.
                            List<BookShelfWrapper> bookShelves = new ArrayList<BookShelfWrapper>(mLibraryData.getBookShelves());
                            // Iterates backwards so removing an element does not skip the next
                            // one.
                            for(int i = bookShelves.size()-1 ; i >= 0 ; i--){
                                if(bookShelves.get(i).getBookShelfId() == bookShelf.getBookShelfId()){
                                    bookShelves.remove(i);
                                }
                            }
                            for(int i = 0 ; i < bookShelves.size() ; i++){
                                bookShelfNames.add(bookShelves.get(i).getBookShelf().getName());
                            }
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_book_move_bookshelf);
                            args.putStringArrayList("stringList", bookShelfNames);

                            BaseDialogFragment bookshelfMoveDialog = new BaseDialogFragment();
                            bookshelfMoveDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(final BaseDialogFragment dialog, final int result) {
                                    // The list dialog's result is used as an index into the
                                    // filtered copy, so the names list and the copy must keep the
                                    // same order. For example, deleting B from [A, B, C] shows [A,
                                    // C], and choosing 1 moves the books to C.
                                    BookShelfWrapper targetBookShelf = bookShelves.get(result);
                                    if (mLibraryData.deleteBookShelf(bookShelf, targetBookShelf)) {
                                        LibraryBaseShelfFragment.syncBookShelf();
                                        Fragment currentFragment = getMainFragment();
                                        if (currentFragment instanceof LibraryBaseShelfFragment) {
                                            LibraryBaseShelfFragment fragment = (LibraryBaseShelfFragment) currentFragment;
                                            BookShelfWrapper currentBookShelf = fragment.getBookShelf();
                                            // Compared by reference: this is true only when the
                                            // shown fragment holds the same wrapper instance that
                                            // was deleted. Otherwise that shelf's fragment reloads
                                            // its database, because its contents may have gained
                                            // the moved books.
                                            if (bookShelf == currentBookShelf) {
                                                Bus.getInstance().post(new OpenBookShelfRequest(mLibraryData.getDefaultBookShelf()));
                                            } else {
                                                fragment.reloadDatabase();
                                            }
                                            update();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelDialog(final BaseDialogFragment dialog) {

                                }
                            });
                            break;
                        case Dialog.BUTTON_NEUTRAL:
                            // Passing null as the target deletes the shelf without moving its
                            // books. Here the shown fragment is only replaced when it held the
                            // deleted shelf, and it is not reloaded otherwise.
                            if (mLibraryData.deleteBookShelf(bookShelf, null)) {
                                LibraryBaseShelfFragment.syncBookShelf();
                                Fragment currentFragment = getMainFragment();
                                if (currentFragment instanceof LibraryBaseShelfFragment) {
                                    LibraryBaseShelfFragment fragment = (LibraryBaseShelfFragment) currentFragment;
                                    BookShelfWrapper currentBookShelf = fragment.getBookShelf();
                                    if (currentBookShelf != null && bookShelf == currentBookShelf) {
                                        Bus.getInstance().post(new OpenBookShelfRequest(mLibraryData.getDefaultBookShelf()));
                                    }
                                    update();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCancelDialog(final BaseDialogFragment dialog) {
                    // 何もしない
                }
            });

        }else{
            Bundle args = new Bundle();
            args.putInt("titleId", R.string.library_edit_bookshelf_discard);
            args.putInt("messageId", isShowMessage ? R.string.library_delete_bookshelf_confirm : R.string.library_delete_bookshelf_nobook_confirm);
            args.putInt("positiveId", R.string.library_delete_bookshelf_movebooks);
            args.putInt("neutralId", R.string.library_delete_bookshelf_all);
            args.putInt("negativeId", R.string.cancel);

            BaseDialogFragment deleteShelfDialog = new BaseDialogFragment();
            deleteShelfDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM3, args, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(final BaseDialogFragment dialog, final int result) {
                    switch(result) {
                        case Dialog.BUTTON_POSITIVE:
                            ArrayList<String> bookShelfNames = new ArrayList<String>();
                            // Same flow as the preorder branch, but only visible shelves are
                            // offered as move targets.
                            List<BookShelfWrapper> bookShelves = new ArrayList<BookShelfWrapper>(mLibraryData.getVisibleBookShelf());
                            for (int i = bookShelves.size() - 1; i >= 0; i--) {
                                if (bookShelves.get(i).getBookShelfId() == bookShelf.getBookShelfId()) {
                                    bookShelves.remove(i);
                                }
                            }
                            for (int i = 0; i < bookShelves.size(); i++) {
                                bookShelfNames.add(bookShelves.get(i).getBookShelf().getName());
                            }
                            Bundle args = new Bundle();
                            args.putInt("titleId", R.string.library_edit_book_move_bookshelf);
                            args.putStringArrayList("stringList", bookShelfNames);

                            BaseDialogFragment bookshelfMoveDialog = new BaseDialogFragment();
                            bookshelfMoveDialog.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, args, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(final BaseDialogFragment dialog, final int result) {
                                    // Index into the filtered copy, as in the preorder branch.
                                    BookShelfWrapper targetBookShelf = bookShelves.get(result);
                                    if (mLibraryData.deleteBookShelf(bookShelf, targetBookShelf)) {
                                        LibraryBaseShelfFragment.syncBookShelf();
                                        Fragment currentFragment = getMainFragment();
                                        if (currentFragment instanceof LibraryBaseShelfFragment) {
                                            LibraryBaseShelfFragment fragment = (LibraryBaseShelfFragment) currentFragment;
                                            BookShelfWrapper currentBookShelf = fragment.getBookShelf();
                                            if (bookShelf == currentBookShelf) {
                                                Bus.getInstance().post(new OpenBookShelfRequest(mLibraryData.getDefaultBookShelf()));
                                            } else {
                                                fragment.reloadDatabase();
                                            }
                                            update();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelDialog(final BaseDialogFragment dialog) {

                                }
                            });
                            break;
                        case Dialog.BUTTON_NEUTRAL:
                            // Deletes the shelf with no move target, then opens the default shelf
                            // if the deleted one was on screen.
                            if (mLibraryData.deleteBookShelf(bookShelf, null)) {
                                LibraryBaseShelfFragment.syncBookShelf();
                                Fragment currentFragment = getMainFragment();
                                if (currentFragment instanceof LibraryBaseShelfFragment) {
                                    LibraryBaseShelfFragment fragment = (LibraryBaseShelfFragment) currentFragment;
                                    BookShelfWrapper currentBookShelf = fragment.getBookShelf();
                                    if (currentBookShelf != null && bookShelf == currentBookShelf) {
                                        Bus.getInstance().post(new OpenBookShelfRequest(mLibraryData.getDefaultBookShelf()));
                                    }
                                    update();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCancelDialog(final BaseDialogFragment dialog) {
                    // 何もしない
                }
            });
        }
    }


    /**
     * The default shelf cannot be renamed; a toast is shown and no dialog opens. Other shelves get
     * a text dialog prefilled with their current name.
     */
    public void showEditBookShelfNameDialog(final BookShelfWrapper bookShelf) {
        if (bookShelf.getBookShelf().isDefaultFlag()) {
            Toast.makeText(getActivity(), R.string.errorcode_11015, Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_edit_bookshelf_rename);
        args.putInt("messageId", R.string.library_edit_bookshelf_rename_message);
        args.putString("text" , bookShelf.getBookShelf().getName());
        args.putInt("hintId" , R.string.library_edit_bookshelf_rename_message);
        args.putInt("maxLength" , 30);

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_EDITTEXT, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(final BaseDialogFragment dialog, final int result) {
                String name = ((EditText)dialog.getDialog().findViewById(R.id.dialog_edittext)).getText().toString();
                if(NameValidator.validateBookShelfName(name)){
                    // setName on the wrapper reports success. refreshBookShelfNames then reads the
                    // new name back from the wrapper, so it must run after setName. A failure
                    // reopens the dialog.
                    if(bookShelf.setName(name)){
                        // 本棚の名前変更イベント
                        Bus.getInstance().post(new LibraryBaseShelfFragment.BookshelfNameChangedEvent(name));
                        refreshBookShelfNames();
                        LibraryBaseShelfFragment.syncBookShelf();
                    } else{
                        dialog.showAgain(getFragmentManager());
                    }

                } else {
                    // 特殊文字のエラートースト表示
                    Toast.makeText(getActivity(), R.string.common_error_invalid_name, Toast.LENGTH_SHORT).show();
                    // ダイアログ再表示
                    dialog.showAgain(getFragmentManager());
                }

            }

            @Override
            public void onCancelDialog(final BaseDialogFragment dialog) {

            }
        });

    }

    /**
     * Holds the section-row binding so binds can reach its title, action, selector and expand
     * views.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        private final BaseSidemenuListsectionBinding binding;

        public SectionViewHolder(final BaseSidemenuListsectionBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }

    /**
     * Holds the item-row binding. The notification and sample rows reuse the same layout.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final BaseSidemenuListitemBinding binding;

        public ItemViewHolder(final BaseSidemenuListitemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }

    /**
     * An inner class with no copy of its own: it reads the outer mMenuSection and mMenuList on
     * every call, so rebuilt lists are seen after the next notify.
     */
    private class LibraryLeftMenuAdapter
    extends MenuRecyclerAdapter<BaseLeftMenuFragment.HeaderViewHolder, SectionViewHolder, ItemViewHolder> {
        /**
         * View type for the notification row; must not clash with MENU_RECYCLER_SAMPLE or the base
         * adapter's types.
         */
        static final int MENU_RECYCLER_NOTIFICATION = 5;
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public LibraryLeftMenuAdapter(final Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);

            // The two extra rows are enabled only outside OEM builds. getItemViewType maps
            // positions 1 and 2 to them while mTopViewCount is above 0.
            if (!PropertyUtil.isOEM())
                mTopViewCount = 2;  // 「最新お知らせ」と「試読」の項目も含める.
        }

        @Override
        public BaseLeftMenuFragment.HeaderViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
            // Returns the base fragment's single header holder instead of inflating one, so the
            // header view is shared.
            return mHeaderViewHolder;
        }

        @Override
        public SectionViewHolder onCreateSectionViewHolder(final ViewGroup parent) {
            BaseSidemenuListsectionBinding binding = BaseSidemenuListsectionBinding.inflate(
                mLayoutInflater,
                parent,
                false
            );

            return new SectionViewHolder(binding);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(final ViewGroup parent) {
            BaseSidemenuListitemBinding binding = BaseSidemenuListitemBinding.inflate(
                mLayoutInflater,
                parent,
                false
            );

            return new ItemViewHolder(binding);
        }

        /**
         * Inflates the plain item layout, so the notification row can be bound through the same
         * binding fields as shelf rows.
         */
        public ItemViewHolder onCreateNewBookViewHolder(final ViewGroup parent) {
            BaseSidemenuListitemBinding binding = BaseSidemenuListitemBinding.inflate(
                mLayoutInflater,
                parent,
                false
            );

            return new ItemViewHolder(binding);
        }

        public ItemViewHolder onCreateSampleBookViewHolder(final ViewGroup parent) {
            BaseSidemenuListitemBinding binding = BaseSidemenuListitemBinding.inflate(
                mLayoutInflater,
                parent,
                false
            );

            return new ItemViewHolder(binding);
        }

        @Override
        public void onBindHeaderViewHolder(final BaseLeftMenuFragment.HeaderViewHolder holder) {
            // The app bar's alpha follows the parallax scroll percentage of the header view as the
            // list scrolls.
            bindHeaderViewHolder(holder);

            setOnParallaxScroll(new MenuRecyclerAdapter.OnParallaxScroll() {
                @Override
                public void onParallaxScroll(
                    final float percentage,
                    final float offset,
                    final View parallax
                ) {
                    binding.leftMenuAppbarlayout.setAlpha(percentage);
                }
            });

            setParallaxHeader(
                mHeaderViewHolder.binding.leftMenuHeaderRelativelayout,
                binding.baseLeftMenuRecyclerview
            );
        }

        @Override
        public void onBindSectionViewHolder(
            final SectionViewHolder holder,
            final int sectionIndex
        ) {
            // Every view state is set in each branch, because recycled holders keep whatever the
            // last bind left.
            MenuListSection menu = mMenuSection.get(sectionIndex);
            holder.binding.baseSidemenuSectionTitle.setText(menu.getName());
            // The bookshelf section's action button adds a shelf. The smart section's action
            // button appears only when smart shelves are editable. Secret and cloud sections get
            // no action.
            if (sectionIndex == LIBRARY_LEFTMENU_BOOKSHELVES) {
                holder.binding.baseSidemenuSectionAction.setVisibility(View.VISIBLE);
                holder.binding.baseSidemenuSectionAction
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showAddBookShelfDialog();
                    }
                });
            } else if (sectionIndex == LIBRARY_LEFTMENU_SMARTBOOKSHELVES && HyBookDefine.SMART_BOOKSHELF_EDITABLE) {
                holder.binding.baseSidemenuSectionAction.setVisibility(View.VISIBLE);
                holder.binding.baseSidemenuSectionAction
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Bus.getInstance().post(new OpenAddSmartConditionRequest());
                    }
                });
            } else {
                holder.binding.baseSidemenuSectionAction.setVisibility(View.GONE);
            }

            // The cloud section has no library selector; every other section opens one for its own
            // index.
            if (sectionIndex == LIBRARY_LEFTMENU_CLOUDSHELVES) {
                holder.binding.baseSidemenuSectionBookselecter.setVisibility(View.GONE);
            } else {
                holder.binding.baseSidemenuSectionBookselecter.setVisibility(View.VISIBLE);
                holder.binding.baseSidemenuSectionBookselecter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        transitionLibrarySelector(sectionIndex);
                    }
                });
            }

            // The arrow is rotated to 180 when expanded and 0 when collapsed, without animation,
            // to match the stored state when the row is rebound.
            if (isExpanded(sectionIndex)) {
                holder.binding.baseSidemenuSectionExpandable.setRotation(180);
            } else {
                holder.binding.baseSidemenuSectionExpandable.setRotation(0);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    changeExpandState(holder, sectionIndex);
                }
            });
        }

        /**
         * Posts a selector request with a mode (1 for bookshelves, 2 for smart, 0 for secret) and
         * always the default shelf's id. Any other section posts nothing.
         */
        private void transitionLibrarySelector(final int sectionIndex) {
            final LibraryDataWrapper data = getLibraryActivity().getLibraryData();
            final BookShelfWrapper defaultShelf = data.getDefaultBookShelf();

            if (sectionIndex == LIBRARY_LEFTMENU_BOOKSHELVES) {
                Bus.getInstance().post(new LibraryActivity.OpenLibrarySelectorRequest(1, defaultShelf.getBookShelfId()));
            } else if (sectionIndex == LIBRARY_LEFTMENU_SMARTBOOKSHELVES) {
                Bus.getInstance().post(new LibraryActivity.OpenLibrarySelectorRequest(2, defaultShelf.getBookShelfId()));
            } else if (sectionIndex == LIBRARY_LEFTMENU_SECRETBOOKSHELVES) {
                Bus.getInstance().post(new LibraryActivity.OpenLibrarySelectorRequest(0, defaultShelf.getBookShelfId()));
            }
        }

        private void changeExpandState(
            final SectionViewHolder holder,
            final int sectionIndex
        ) {
            // The flag is updated before collapse or expand runs on the header's adapter position,
            // and the arrow animates to its new angle.
            if (isExpanded(sectionIndex)) {
                holder.binding.baseSidemenuSectionExpandable.animate().rotation(0);
                setExpanded(sectionIndex, false);
                collapse(holder.getAdapterPosition());
            } else {
                holder.binding.baseSidemenuSectionExpandable.animate().rotation(180);
                setExpanded(sectionIndex, true);
                expand(holder.getAdapterPosition());
            }
        }

        @Override
        public void onBindItemViewHolder(
            final ItemViewHolder holder, final int sectionIndex, final int itemIndexInSection
        ) {
            // Looks up the item by section and in-section index; both come from the base adapter's
            // position mapping.
            MenuListItem item = mMenuList.get(sectionIndex).get(itemIndexInSection);

            holder.binding.baseSidemenuOptionIcon
            .setVisibility(item.getImageId() > 0 ? View.VISIBLE : View.INVISIBLE);
            // Shelf icons are tinted with the wallpaper line color, falling back to a color that
            // differs for OEM builds. Cloud icons use the tertiary text color, and any other
            // section clears the tint. A row with no image id keeps an invisible icon.
            if (item.getImageId() > 0){
                holder.binding.baseSidemenuOptionIcon.setImageResource(item.getImageId());
                if(sectionIndex == LIBRARY_LEFTMENU_BOOKSHELVES || sectionIndex == LIBRARY_LEFTMENU_SMARTBOOKSHELVES || sectionIndex == LIBRARY_LEFTMENU_SECRETBOOKSHELVES){
                    if(!PropertyUtil.isOEM()){
                        holder.binding.baseSidemenuOptionIcon
                        .setTintColor(item.getBookShelf().
                            getWallpaperLineColor(ContextCompat.getColor(getContext(),R.color.library_bookshelf_icon)));
                    } else{
                        holder.binding.baseSidemenuOptionIcon
                        .setTintColor(item.getBookShelf().
                            getWallpaperLineColor(ContextCompat.getColor(getContext(),R.color.apptextcolor)));
                    }
                } else if(sectionIndex == LIBRARY_LEFTMENU_CLOUDSHELVES) {
                    holder.binding.baseSidemenuOptionIcon.setTintColor(ContextCompat.getColor(getContext(), R.color.text_tertiary));
                } else {
                    Tinter.clearTintView(holder.binding.baseSidemenuOptionIcon);
                }
            }
            holder.binding.baseSidemenuOptionIcon.setSelected(item.isSelected());
            holder.binding.baseSidemenuOptionTitle.setText(item.getName());
            holder.binding.baseSidemenuOptionTitle
            .setTypeface(item.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // The default shelf and cloud rows have no edit button. Smart rows may lose theirs
            // again at the end of this method.
            if (item.getDefaultFlag() || sectionIndex == LIBRARY_LEFTMENU_CLOUDSHELVES) {
                holder.binding.baseSidemenuOptionEdit.setVisibility(View.GONE);
            } else {
                holder.binding.baseSidemenuOptionEdit.setVisibility(View.VISIBLE);
            }

            holder.binding.baseSidemenuOptionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu menu = new PopupMenu(getActivity(), holder.binding.baseSidemenuOptionEdit);
                    // Bookshelf and secret rows share one popup menu, and smart rows use another.
                    // Cloud rows never reach here because their edit button is hidden.
                    if (sectionIndex == LIBRARY_LEFTMENU_BOOKSHELVES || sectionIndex == LIBRARY_LEFTMENU_SECRETBOOKSHELVES) {
                        menu.inflate(R.menu.library_leftmenu_item_popupmenu);
                    } else if (sectionIndex == LIBRARY_LEFTMENU_SMARTBOOKSHELVES) {
                        menu.inflate(R.menu.smartlibrary_leftmenu_item_popupmenu);
                    }
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // A null wrapper, or a menu id other than rename, discard or condition
                            // change, returns false so the popup treats the click as unhandled.
                            BookShelfWrapper bookShelf = item.getBookShelf();
                            if (bookShelf != null) {
                                if (menuItem.getItemId() == R.id.library_bookshlf_rename) {
                                    showEditBookShelfNameDialog(bookShelf);
                                    return true;
                                } else if (menuItem.getItemId() == R.id.library_bookshelf_discard) {
                                    bookShelfDiscard(bookShelf);
                                    return true;
                                } else if (menuItem.getItemId() == R.id.library_condition_change) {
                                    Bus.getInstance().post(new OpenEditSmartConditionRequest(bookShelf));
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    menu.show();
                }
            });

            holder.itemView.setSelected(item.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // mListener comes from the base adapter. The indices are those captured at
                    // bind time and passed to onItemClick above.
                    if (mListener != null)
                        mListener.onItemClick(sectionIndex, itemIndexInSection);
                }
            });

            // スマート本棚編集可否の判定
            if (sectionIndex == LIBRARY_LEFTMENU_SMARTBOOKSHELVES) {
                // Placed after the general visibility rule so that non-editable smart shelves hide
                // the edit button in every case.
                if (!HyBookDefine.SMART_BOOKSHELF_EDITABLE) {
                    holder.binding.baseSidemenuOptionEdit.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Smart shelves are deleted at once with no move target, since they are not offered a
         * move, and the default shelf opens if the deleted one was shown in a shelf view or in its
         * condition editor. Other shelves go through the confirmation dialog.
         */
        private void bookShelfDiscard(final BookShelfWrapper bookShelf) {
            if (bookShelf.isSmartBookShelf()) {
                if (mLibraryData.deleteBookShelf(bookShelf, null)) {
                    LibraryBaseShelfFragment.syncBookShelf();
                    Fragment currentFragment = getMainFragment();
                    BookShelfWrapper currentBookShelf = null;
                    if (currentFragment instanceof LibraryBaseShelfFragment) {
                        LibraryBaseShelfFragment fragment = (LibraryBaseShelfFragment) currentFragment;
                        currentBookShelf = fragment.getBookShelf();
                    } else if (currentFragment instanceof LibrarySmartConditionFragment) {
                        final LibrarySmartConditionFragment fragment = (LibrarySmartConditionFragment) currentFragment;
                        currentBookShelf = fragment.getSmartBookShelf();
                    }
                    if (currentBookShelf != null && bookShelf == currentBookShelf) {
                        Bus.getInstance().post(new OpenBookShelfRequest(mLibraryData.getDefaultBookShelf()));
                    }
                }
            } else {
                showDeleteBookShelfDialog(bookShelf);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            // The two top rows get holders built from the item layout; all other types are created
            // by the base adapter.
            if (viewType == MENU_RECYCLER_NOTIFICATION) {
                return onCreateNewBookViewHolder(parent);
            }
            if (viewType == MENU_RECYCLER_SAMPLE) {
                return onCreateSampleBookViewHolder(parent);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(final int position) {
            // Positions 1 and 2 are claimed by the notification and sample rows while
            // mTopViewCount is set. For example, on a non-OEM build position 2 returns 6.
            if (position == 1 && mTopViewCount > 0) {
                return MENU_RECYCLER_NOTIFICATION;
            }
            if (position == 2 && mTopViewCount > 0) {
                return MENU_RECYCLER_SAMPLE;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The special rows are bound here, and super.onBindViewHolder is still called for
            // every position, these two included.
            if (getItemViewType(position) == MENU_RECYCLER_NOTIFICATION) {
                onBindNewBookViewHolder((ItemViewHolder) holder);
            }
            if (getItemViewType(position) == MENU_RECYCLER_SAMPLE) {
                onBindSampleBookViewHolder((ItemViewHolder) holder);
            }
            super.onBindViewHolder(holder, position);
        }

        private void onBindNewBookViewHolder(final ItemViewHolder holder) {

            final LibraryActivity activity = getLibraryActivity();
            // The badge is attached to the row icon under the same place type that onResume uses
            // for the menu icon.
            activity.addImageViewBadge(mContext, BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON, holder.binding.baseSidemenuOptionIcon);

            holder.binding.baseSidemenuOptionSpace.setVisibility(View.VISIBLE);
            holder.binding.baseSidemenuOptionSpace2.setVisibility(View.VISIBLE);
            holder.binding.baseSidemenuOptionIcon.setVisibility(View.VISIBLE);
            holder.binding.baseSidemenuOptionIcon.setImageResource(R.drawable.new_release);
            holder.binding.baseSidemenuOptionIcon.setTintColor(ContextCompat.getColor(getContext(), R.color.text_tertiary));
            holder.binding.baseSidemenuOptionTitle
                    .setText(R.string.library_leftmenu_notification);
            holder.binding.baseSidemenuOptionTitle.setTypeface(Typeface.DEFAULT);
            holder.binding.baseSidemenuOptionEdit.setVisibility(View.GONE);
            holder.itemView.setSelected(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    FirebaseAnalyticsUtil.sendBookshelfLeftMenuLogEvent(getContext(), "latestNews");

                    final LibraryActivity activity = getLibraryActivity();
                    // Opening the notification list records the latest-seen date, then removes
                    // both notification badges before building the list fragment.
                    activity.getNotifHistoryInfoHandler().setNotifHistoryLatestDate(BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON);
                    activity.removeBadge(BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON);
                    activity.removeBadge(BadgeManager.BadgePlaceType_Notification.MENU_ICON);

                    final Fragment fragment = NotifHistoryListProvider.getFactory().newInstance();
                    // The factory may return null, in which case nothing opens.
                    if (fragment == null) return;

                    final BaseBottomSheetFragment.OpenBottomSheetSettingRequest request = new BaseBottomSheetFragment.OpenBottomSheetSettingRequest(fragment);
                    // Shows the notification list in the bottom-sheet frame. The sheet is expanded
                    // only if it is hidden, so an already open sheet keeps its state. A missing
                    // bottomsheet view stops here after the replace.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.library_bottomsheet_frame, request.fragment).commit();

                    View bottomSheet = getActivity().findViewById(R.id.bottomsheet);
                    if (bottomSheet == null) return;
                    BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });
        }

        private void onBindSampleBookViewHolder(final ItemViewHolder holder) {

            final LibraryActivity activity = getLibraryActivity();
            // The sample row uses its own badge place type, which the click handler clears
            // together with the menu-icon sample badge.
            activity.addImageViewBadge(mContext, BadgeManager.BadgePlaceType_Sample.LEFT_MENU_ICON_SAMPLE, holder.binding.baseSidemenuOptionIcon);

            holder.binding.baseSidemenuOptionLine.setVisibility(View.VISIBLE);
            holder.binding.baseSidemenuOptionSpace.setVisibility(View.VISIBLE);
            holder.binding.baseSidemenuOptionIcon.setVisibility(View.VISIBLE);
            holder.binding.baseSidemenuOptionIcon.setImageResource(R.drawable.ic_read_sample);
            holder.binding.baseSidemenuOptionIcon.setTintColor(ContextCompat.getColor(getContext(), R.color.text_tertiary));
            holder.binding.baseSidemenuOptionTitle
                .setText(R.string.library_leftmenu_sample);
            holder.binding.baseSidemenuOptionTitle.setTypeface(Typeface.DEFAULT);
            holder.binding.baseSidemenuOptionEdit.setVisibility(View.GONE);
            holder.itemView.setSelected(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    FirebaseAnalyticsUtil.sendBookshelfLeftMenuLogEvent(getContext(), "sampleBookshelf");

                    final LibraryActivity activity = getLibraryActivity();
                    activity.removeBadge(BadgeManager.BadgePlaceType_Sample.LEFT_MENU_ICON_SAMPLE);
                    activity.removeBadge(BadgeManager.BadgePlaceType_Sample.MENU_ICON);

                    // Same bottom-sheet flow as the notification row, with the sample shelf
                    // fragment.
                    final Fragment fragment = LibrarySampleShelfFragment.newInstance(null);
                    if (fragment == null) return;

                    final BaseBottomSheetFragment.OpenBottomSheetSettingRequest request = new BaseBottomSheetFragment.OpenBottomSheetSettingRequest(fragment);
                    getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.library_bottomsheet_frame, request.fragment).commit();

                    View bottomSheet = getActivity().findViewById(R.id.bottomsheet);
                    if (bottomSheet == null) return;
                    BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });
        }

        @Override
        public int getSectionCount() {
            // The section count comes from the headers; getItemCountInSection indexes mMenuList
            // with the same index, so both lists must have equal length.
            return mMenuSection.size();
        }

        @Override
        public int getItemCountInSection(final int sectionIndex) {
            return mMenuList.get(sectionIndex).size();
        }

        @Override
        public boolean isExpanded(final int sectionIndex) {
            // Expand state lives on the MenuListSection objects, so rebuilding mMenuSection resets
            // it.
            return mMenuSection.get(sectionIndex).isExpanded();
        }

        public void setExpanded(final int sectionIndex, final boolean expaned) {
            mMenuSection.get(sectionIndex).setExpaned(expaned);
        }

        @Override
        public List<?> getItemList(final int sectionIndex) {
            return mMenuList.get(sectionIndex);
        }

        public MenuListItem getItem(final int sectionIndex, final int itemIndexInSection) {
            // Throws IndexOutOfBoundsException for indices outside the current lists, which can
            // happen if positions go stale after a rebuild.
            return mMenuList.get(sectionIndex).get(itemIndexInSection);
        }
    }

    /**
     * Restricts which rows ItemTouchHelper may move; any row not excluded here gets the base
     * callback's flags.
     */
    private class LibraryRecyclerCallback extends MenuRecyclerCallback {
        public LibraryRecyclerCallback(final MenuRecyclerAdapter adapter) {
            super(adapter);
        }

        @Override
        public int getMovementFlags(
            final RecyclerView recyclerView,
            final RecyclerView.ViewHolder holder
        ) {
            // A holder without an adapter position (for example, one being removed) gets flags for
            // no direction.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                return makeFlag(0, 0);

            if (HyBookDefine.SMART_BOOKSHELF_EDITABLE) {
                // Position 1, the notification row on non-OEM builds, and the cloud section are
                // excluded. When smart shelves are not editable, smart rows are excluded too.
                // makeFlag(0, RIGHT) sets RIGHT only for action state 0 (ACTION_STATE_IDLE), not
                // for the drag or swipe states.
                if (holder.getAdapterPosition() == 1 || mAdapter.getSectionIndex(holder.getAdapterPosition()) == LIBRARY_LEFTMENU_CLOUDSHELVES) {
                    return makeFlag(0, ItemTouchHelper.RIGHT);
                }
            } else {
                if (holder.getAdapterPosition() == 1 || mAdapter.getSectionIndex(holder.getAdapterPosition()) == LIBRARY_LEFTMENU_CLOUDSHELVES || mAdapter.getSectionIndex(holder.getAdapterPosition()) == LIBRARY_LEFTMENU_SMARTBOOKSHELVES) {
                    return makeFlag(0, ItemTouchHelper.RIGHT);
                }
            }

            // The sample row is matched by view type rather than position.
            if (holder.getItemViewType() == MENU_RECYCLER_SAMPLE) {
                return makeFlag(0, ItemTouchHelper.RIGHT);
            }

            return super.getMovementFlags(recyclerView, holder);
        }
    }

    private LibraryActivity getLibraryActivity() {
        // Assumes the host is a LibraryActivity; any other host throws ClassCastException. Returns
        // null when detached.
        return (LibraryActivity)getActivity();
    }

    private Fragment getMainFragment() {
        // Returns null when detached. Callers test the result with instanceof, so null counts as
        // "not a shelf screen".
        if (getActivity() == null || getFragmentManager() == null) return null;
        return getFragmentManager().findFragmentById(R.id.library_main_frame);
    }

    @Subscribe
    public void onGetKeyColorEvent(BookShelfWrapper.GetKeyColorEvent evt) {
        // A rebind picks up new wallpaper line colors for the shelf icon tints in
        // onBindItemViewHolder.
        mAdapter.notifyDataSetChanged();
    }

    /*********************************************************************************
     * チュートリアル開始
     */
    @Override
    public void startTutorial() {

        // Delegates the tutorial to the library activity and passes true.
        final LibraryActivity activity = (LibraryActivity) getActivity();
        activity.startTutorial(true);
    }

    /**
     * 秘密の本棚の使用有無によってセクションのインデックスを設定する
     */
    private void renumberSectionIndex() {
        // Two layouts: without the secret section it is 3 sections (bookshelves 0, smart 1, cloud
        // 2, secret -1); with it, 4 sections (bookshelves 0, secret 1, smart 2, cloud 3). The
        // bookshelf section stays at 0 in both.
        if (!mIsSecretDisplayMode) {
            LIBRARY_LEFTMENU_SECTIONCOUNT = 3;
            LIBRARY_LEFTMENU_BOOKSHELVES = 0;
            LIBRARY_LEFTMENU_SECRETBOOKSHELVES = -1;
            LIBRARY_LEFTMENU_SMARTBOOKSHELVES = 1;
            LIBRARY_LEFTMENU_CLOUDSHELVES = 2;
        } else {
            LIBRARY_LEFTMENU_SECTIONCOUNT = 4;
            LIBRARY_LEFTMENU_BOOKSHELVES = 0;
            LIBRARY_LEFTMENU_SECRETBOOKSHELVES = 1;
            LIBRARY_LEFTMENU_SMARTBOOKSHELVES = 2;
            LIBRARY_LEFTMENU_CLOUDSHELVES = 3;
        }
    }

    /**
     * Posting this makes the menu reload every shelf group through onLibraryLeftMenuReloadRequest.
     */
    public static final class LibraryLeftMenuReloadRequest { }
}
