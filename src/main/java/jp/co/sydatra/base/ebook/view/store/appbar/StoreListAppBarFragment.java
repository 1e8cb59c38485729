/*
 * Supplies the store app bar for whichever page the activity's pager is showing, which is either a
 * store list (StoreListFragment) or a notification list (StoreNotificationFragment). onCreateView
 * picks that page fragment, either live from the pager or from the saved Bundle. onActivityCreated
 * then binds the toolbar, cart, search, overflow, bookmark toggle, layout tabs and the
 * activity-owned speed-dial menu. setListInfo fills the subtitle and hit counts, retrying every
 * second on a main-looper Handler until all three texts exist. Bookmarks live in the activity's
 * static parallel lists mNativeParmList and mNativeTitleList, keyed by "<action>bookmark=<param>"
 * strings. onSaveInstanceState writes exactly the keys that onCreateView reads back.
 */
package jp.co.sydatra.base.ebook.view.store.appbar;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.store.PageFragment;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.store.StoreDialogFragment;
import jp.co.sydatra.base.ebook.view.store.StoreListFragment;
import jp.co.sydatra.base.ebook.view.store.StoreNotificationFragment;
import jp.co.sydatra.base.ebook.view.store.list.StoreDef;
import jp.co.sydatra.menufloatingactionbutton.MenuFloatingActionButton;

// TODO せめて StoreListFragment と StoreNotificationFragment のどちらかに統一できないのか
public class StoreListAppBarFragment extends StoreBaseAppBarFragment {

    // 保存状態のキー
    private static final String CURRENT_CLASS = "current_class";
    /**
     * Key for the FragmentManager reference to the page fragment; onSaveInstanceState writes it
     * only while the store is open and a page fragment is known, so a restore can yield a null
     * reference.
     */
    private static final String CURRENT_FRAGMENT = "fragment";
    /**
     * Layout index 0, 1 or 2 (list, grid or tile tab) restored into listCase.
     */
    private static final String CURRENT_LIST_CASE = "list_case";
    private static final String CURRENT_STORE_ACTION = "store_action";
    /**
     * URL parameter of the list, used to rebuild the bookmark key after a restore.
     */
    private static final String CURRENT_URL_PRAM = "url_param";
    private static final String CURRENT_SUBTITLE = "sub_title";
    private static final String CURRENT_HIT_COUNT = "hit_count";
    /**
     * Restored into unsafeHitCount; a non-null value stops setListInfo from asking the fragment
     * again.
     */
    private static final String CURRENT_UNSAFE_HIT_COUNT = "unsafe_hit_count";
    /**
     * When the restored flag is true, the unsafe hit count view is forced to GONE.
     */
    private static final String CURRENT_NO_UNSAFE_HIT_COUNT_FLAG = "no_unsafe_hit_count_flag";

    public Fragment listFragment;
    // 描画を行うリスト系Fragment
    public StoreListFragment storeListFragment;

    /**
     * onCreateView assigns either this field or storeListFragment, never both, and storeListFrag
     * records which one is set.
     */
    public StoreNotificationFragment storeNotificationFragment;

    /**
     * The three TextViews are bound in onActivityCreated and only written by setListInfo once all
     * three cached strings are non-null.
     */
    private TextView mSubTitle;
    private TextView mHitCount;
    private TextView mUnsafeHitCount;
    /**
     * Cached hit-count text; null means not yet known, which makes setListInfo fetch it again and
     * schedule a retry.
     */
    private String hitcount;
    private String unsafeHitCount;
    /**
     * Null until bookmarkAdd copies the list's urlParam or a restore sets it; while it is null, a
     * bookmark saved under the activity's genreUrl counts as this list's bookmark.
     */
    private String urlPram;

    // お気に入りへの登録、非登録のエリア
    private View mBookMarkToggleButton;

    // お気に入り一覧非登録時のみ表示
    private ImageView mBookMarkAdd;
    // お気に入り一覧登録済みのときのみ表示
    private ImageView mBookMarkDelete;

    // タイトルなど情報を表示する領域
    private View mListInfo;

    /**
     * True when the page is a StoreListFragment. Every later branch uses it to choose between the
     * two page fragments, and it gates the bookmark toggle and speed dial.
     */
    private boolean storeListFrag;

    /**
     * Set when the page mode equals the wishlist mode; wishlists get no speed dial, no hit counts
     * and no bookmark toggle.
     */
    private boolean isWishList = false;

    /**
     * Copied from the list fragment's isUnsafeNoHitCount or from saved state; when true, the
     * unsafe hit count is always hidden.
     */
    private boolean unsafeNoHitCountFlag = false;

    /**
     * Each value is both the SpeedDialActionItem id and the index into the
     * store_list_sort_select_item string array, so the array's order must match 0 bookmark, 1
     * sort, 2 filter.
     */
    public @interface SortSelectItem {
        /**
         * ブックマーク
         */
        int BOOKMARK = 0;
        /**
         * 並び替え
         */
        int SORT = 1;
        /**
         * フィルター
         */
        int FILTER = 2;
    }

    /**
     * The speed dial belongs to the activity layout, not to this fragment's view, so it stays on
     * screen unless hidden here.
     */
    private SpeedDialView mSpeedDialView;
    /**
     * True while the speed dial shows the add icon (the list is not bookmarked), false while it
     * shows the delete icon; each bookmark tap flips it after bookmarkAdd runs.
     */
    private boolean mBookmark = false;
    /**
     * Page mode from getPageMode, compared with the wishlist mode and used as the prefix of
     * bookmark keys in bookmarkAdd.
     */
    private int storeAction = 0;

    /**
     * Index of the layout tab selected at start; it must be 0 to 2 because it is passed straight
     * to getTabAt.
     */
    private int listCase;

    /**
     * Decides which page fragment this bar serves and copies its state before any view exists.
     * Without saved state it reads the live fragment at the pager's current item. With saved state
     * it restores the values and fetches the fragment reference back from the FragmentManager. The
     * views are bound later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedInstanceStateData = savedInstanceState;
        if (savedInstanceState == null) {
            // Exact class equality, so only a StoreListFragment itself takes this branch. When the
            // page is neither type, no fragment is set and onActivityCreated returns early.
            if (getStoreActivity().mPagerAdapter.getItem(getStoreActivity().mPager.getCurrentItem()).getClass().equals(StoreListFragment.class)) {
                this.storeListFragment = (StoreListFragment) getStoreActivity().mPagerAdapter.getItem(getStoreActivity().mPager.getCurrentItem());
                this.listCase = storeListFragment.getLayoutType();
                this.storeListFrag = true;
                unsafeNoHitCountFlag = storeListFragment.isUnsafeNoHitCount;
                // A page mode equal to STORE_ACTION_MODE_WISHLIST sets isWishList just below,
                // which hides the list tools.
                this.storeAction = storeListFragment.getPageMode();
                if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) { // ウィッシュリスト
                    isWishList = true;
                }
            } else {
                // Only a StoreNotificationFragment is taken here; any other page leaves both
                // fragment fields null.
                Fragment fragment = getStoreActivity().mPagerAdapter.getItem(getStoreActivity().mPager.getCurrentItem());
                // 通知フラグ
                if(fragment instanceof StoreNotificationFragment){
                    this.storeNotificationFragment= (StoreNotificationFragment) fragment;
                    this.listCase = storeNotificationFragment.getLayoutType();
                    this.storeListFrag = false;
                }
            }

        } else {
            // The stored value is Class.toString(), i.e. "class " plus the full name, matching
            // what onSaveInstanceState writes. Any other class string falls to the notification
            // branch.
            String fragmentClass = savedInstanceState.getString(CURRENT_CLASS);
            if (fragmentClass.equals(StoreListFragment.class.toString())) {
                // getFragment returns the instance the manager restored, or null when no reference
                // was saved because the store was stopped.
                this.storeListFragment = (StoreListFragment) getStoreActivity().getSupportFragmentManager().getFragment(savedInstanceState, CURRENT_FRAGMENT);
                this.listCase = savedInstanceState.getInt(CURRENT_LIST_CASE);
                this.storeListFrag = true;
                unsafeNoHitCountFlag = savedInstanceState.getBoolean(CURRENT_NO_UNSAFE_HIT_COUNT_FLAG);
                this.storeAction = savedInstanceState.getInt(CURRENT_STORE_ACTION);
                this.urlPram = savedInstanceState.getString(CURRENT_URL_PRAM);
                if (storeAction == StoreDef.STORE_ACTION_MODE_WISHLIST) { // ウィッシュリスト
                    isWishList = true;
                }
                // Restoring these texts lets setListInfo show them without waiting for the
                // fragment to load again.
                this.subtitle = savedInstanceState.getString(CURRENT_SUBTITLE);
                this.hitcount = savedInstanceState.getString(CURRENT_HIT_COUNT);
                this.unsafeHitCount = savedInstanceState.getString(CURRENT_UNSAFE_HIT_COUNT);

            } else {
                this.storeNotificationFragment = (StoreNotificationFragment) getStoreActivity().getSupportFragmentManager().getFragment(savedInstanceState, CURRENT_FRAGMENT);
                // 通知フラグ
                if(storeNotificationFragment instanceof StoreNotificationFragment){
                    this.listCase = savedInstanceState.getInt(CURRENT_LIST_CASE);
                    this.storeListFrag = false;
                    unsafeNoHitCountFlag = savedInstanceState.getBoolean(CURRENT_NO_UNSAFE_HIT_COUNT_FLAG);
                    this.storeAction = savedInstanceState.getInt(CURRENT_STORE_ACTION);
                    this.urlPram = savedInstanceState.getString(CURRENT_URL_PRAM);
                    this.subtitle = savedInstanceState.getString(CURRENT_SUBTITLE);
                    this.hitcount = savedInstanceState.getString(CURRENT_HIT_COUNT);
                    this.unsafeHitCount = savedInstanceState.getString(CURRENT_UNSAFE_HIT_COUNT);
                }
            }
        }
        // Fabボタン設定
        MenuFloatingActionButton floatingActionUndo = (MenuFloatingActionButton) getFAB(R.id.store_fab_sub);
        // The secondary FAB is hidden whenever this bar appears, since nothing in this bar uses
        // it.
        floatingActionUndo.hide();
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.store_appbar_main, container, false);
    }

    /**
     * CURRENT_CLASS comes from the pager's current item at save time. Layout type and URL
     * parameter come from the live page fragment when one is known, otherwise from the cached
     * listCase and urlPram.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(CURRENT_CLASS, getStoreActivity().mPagerAdapter.getItem(getStoreActivity().mPager.getCurrentItem()).getClass().toString());
        Fragment currentFragment = storeListFrag ? this.storeListFragment : this.storeNotificationFragment;
        // Reading the live layout type keeps a tab change made since onCreateView, so the restore
        // selects the same tab.
        outState.putInt(CURRENT_LIST_CASE, currentFragment == null ? listCase : storeListFrag ? this.storeListFragment.getLayoutType() : this.storeNotificationFragment.getLayoutType());
        outState.putInt(CURRENT_STORE_ACTION, storeAction);
        outState.putString(CURRENT_SUBTITLE, subtitle);
        outState.putString(CURRENT_HIT_COUNT, hitcount);
        outState.putString(CURRENT_UNSAFE_HIT_COUNT, unsafeHitCount);
        outState.putBoolean(CURRENT_NO_UNSAFE_HIT_COUNT_FLAG, unsafeNoHitCountFlag);
        outState.putString(CURRENT_URL_PRAM, currentFragment == null ? urlPram : storeListFrag ? storeListFragment.urlParam : storeNotificationFragment.urlParam);
        // When the store is stopped or there is no page fragment, no reference is saved, so
        // onCreateView restores a null fragment and onActivityCreated returns early.
        if(!PropertyUtil.isStoreStopped() && currentFragment != null) {
            getStoreActivity().getSupportFragmentManager().putFragment(outState, CURRENT_FRAGMENT, currentFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires every widget after the view exists. It returns early, leaving all widget fields null,
     * when there is no view or neither page fragment was found. onPause copes with that case by
     * looking up the speed dial itself.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() == null) {
            return;
        }

        if (storeListFragment == null && storeNotificationFragment == null) {
            return ;
        }

        // These lookups must run before setListInfo and createSettingMenu, which write to these
        // views.
        mBookMarkAdd = getView().findViewById(R.id.appbar_add_bookmark);
        mBookMarkDelete = getView().findViewById(R.id.appbar_delete_bookmark);
        mBookMarkToggleButton = getView().findViewById(R.id.appbar_taggle_bookmark);
        mSubTitle = getView().findViewById(R.id.appbar_subtitle_text);
        mUnsafeHitCount = getView().findViewById(R.id.appbar_unsafe_hitcount_text);
        mHitCount = getView().findViewById(R.id.appbar_hitcount_text);

        mListInfo = getView().findViewById(R.id.appbar_info);
        mListInfo.setVisibility(View.VISIBLE);

        Toolbar toolbar = getView().findViewById(R.id.appbar_toolbar);
        // The title is fixed; list-specific text goes into the subtitle through setListInfo.
        toolbar.setTitle(R.string.catalog);

        // The navigation icon opens the activity's side menu, the same menu bookmarkAdd refreshes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // サイドメニューを開く
                getStoreActivty().getSideMenu().showMenu();

            }
        });

        // Needs mSubTitle and the hit-count views bound above, otherwise its direct write would
        // fail; it may also only schedule a retry.
        setListInfo();

        // Visibility set here is overwritten below by the block that also shows or hides the speed
        // dial.
        mBookMarkToggleButton.setVisibility(this.storeListFrag ? View.VISIBLE : View.GONE);

        final View btn_cart = getView().findViewById(R.id.store_button_cart);
        btn_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks are ordered as no network (error dialog), then logged out (login prompt,
                // return), then the cart chooser.
                if (!NetworkUtil.isNetworkConnected()) {
                    // 通信環境が無い場合はエラーダイアログを表示
                    getStoreActivity().showStoreDialogTypeCommonText(getString(R.string.error_network));
                } else {

                    // ログアウト時
                    if (AccountUtil.isLoggedout()) {
                        // 「setLoginDialog」の表示
                        StoreDialogFragment storeDialogFragment = new StoreDialogFragment();
                        // Only the positive button acts, sending the user back to the root screen
                        // through backToRoot(true); cancelling does nothing.
                        storeDialogFragment.show( getFragmentManager(),
                                17,
                                null,
                                new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onClickDialog(BaseDialogFragment dialogFragment,
                                                              int resultCode) {
                                        // 「OK」ボタンが選択された場合
                                        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                                            // ログイン画面に遷移する
                                            getStoreActivty().backToRoot(true);
                                        }
                                    }

                                    @Override
                                    public void onCancelDialog(BaseDialogFragment dialogFragment) {

                                    }
                                });
                        return;
                    }

                    // Each menu item's id equals its index in store_list_cart_url_select_item, so
                    // id 0 opens the cart with false and id 1 with true. Any further entries do
                    // nothing.
                    PopupMenu popup = new PopupMenu(getActivity(), v);

                    String[] urlSelectItems = getResources().getStringArray(R.array.store_list_cart_url_select_item);
                    for (int i = 0; i < urlSelectItems.length; i++) {
                        popup.getMenu().add(0, i, i, urlSelectItems[i]);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // カートで開く
                                case 0:
                                    getStoreActivty().openCart(false);
                                    break;
                                case 1:
                                    getStoreActivty().openCart(true);
                                    break;
                                default:
                                    break;
                            }
                            // Returning false reports the click as not consumed; the popup still
                            // dismisses.
                            return false;
                        }
                    });
                    popup.show();
                }
            }
        });

        final View btn_search = getView().findViewById(R.id.store_button_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this whole app bar with the search bar in the same frame, with no back
                // stack entry. This fragment's view is then destroyed and onDestroyView cancels
                // any pending setListInfo retry.
                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.store_appbar_frame, FragmentInstantiator.instance(StoreSearchAppBarFragment.class))
                        .commit();
            }
        });

        // Tints the status bar to the app color every time this bar is set up.
        setStatusBarColor(ContextCompat.getColor(getContext(), R.color.appcolor));

        final View btn_overflow = getView().findViewById(R.id.store_button_overflow);
        btn_overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreMenuPopup storeMenuPopup = new StoreMenuPopup(getActivity());
                showMenuPopup(storeMenuPopup, v);
            }
        });

        // The main FAB does not open anything here; it posts a LIBRARY click event on the Bus for
        // the activity to handle.
        FloatingActionButton floatingActionCart = getFAB(
                R.id.store_fab_main,
                R.drawable.ic_bookshelf,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bus.getInstance().post(new StoreActivity.ClickFabEvent(StoreActivity.ClickFabEvent.FABType.LIBRARY));
                    }
                });


        // 本棚画面へ移動するFABアニメーション対応
        floatingActionCart.hide();
        // Hiding and then showing replays the FAB's appear animation even when it was already
        // visible.
        floatingActionCart.show();

        // Mirrors the speed dial's bookmark action. bookmarkAdd toggles the stored entry, then
        // mBookmark flips, and a toast appears when the tap added a bookmark (mBookmark was true).
        mBookMarkToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bookmarkAdd();
                if (mBookmark) {
                    mBookmark = false;
                    Toast.makeText(getActivity(), getString(R.string.store_torst_bookmark_massage), Toast.LENGTH_LONG).show();
                } else {
                    mBookmark = true;
                }
            }
        });

        // Must follow the view binding above, because createSettingMenu sets the visibility of
        // mBookMarkAdd and mBookMarkDelete from the current bookmark state.
        mSpeedDialView = createSettingMenu(savedInstanceState);
        boolean isStoreStopped = PropertyUtil.isStoreStopped();
        // Sort, filter, hit counts and the bookmark toggle appear only for a regular store list
        // that is not a wishlist while the store is open; onResume applies the same test.
        if (storeListFrag && !isWishList && !isStoreStopped) {
            mSpeedDialView.show();
            mHitCount.setVisibility(View.VISIBLE);
            mUnsafeHitCount.setVisibility(View.VISIBLE);
            mBookMarkToggleButton.setVisibility(View.VISIBLE);
            mBookMarkToggleButton.setClickable(true);
        } else {
            mSpeedDialView.hide();
            mHitCount.setVisibility(View.INVISIBLE);
            mUnsafeHitCount.setVisibility(View.GONE);
            mBookMarkToggleButton.setVisibility(View.INVISIBLE);
            mBookMarkToggleButton.setClickable(false);
        }
        // Safe search being off, or the no-unsafe-count flag, hides the unsafe count even when the
        // block above made it visible.
        if (!PropertyUtil.isStoreSafeSearch() || unsafeNoHitCountFlag) {
            mUnsafeHitCount.setVisibility(View.GONE);
        }

        TabLayout tabLayout =
                (TabLayout) getView().findViewById(R.id.store_bar_radio_btn_change_view);
        // Tab order defines the layout index: 0 list, 1 grid, 2 tile, the same numbers passed to
        // setLayoutType and setStoreLayoutType.
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.store_tab_list));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.store_tab_grid));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.store_tab_tile));

        // Selecting before the listener is added means the initial selection neither calls
        // setLayoutType nor overwrites the stored preference.
        tabLayout.getTabAt(listCase).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The custom tab views carry their own selected state so their drawables follow
                // the current tab.
                tab.getCustomView().setSelected(true);
                // Both branches store the same index with PropertyUtil.setStoreLayoutType, so the
                // choice persists beyond this page as well as changing the page's layout.
                if(storeListFrag) {
                    switch (tab.getPosition()) {
                        case 0:
                            storeListFragment.setLayoutType(0);
                            PropertyUtil.setStoreLayoutType(0);
                            break;
                        case 1:
                            storeListFragment.setLayoutType(1);
                            PropertyUtil.setStoreLayoutType(1);
                            break;
                        case 2:
                            storeListFragment.setLayoutType(2);
                            PropertyUtil.setStoreLayoutType(2);
                            break;
                        default:
                            break;
                    }
                }else{
                    switch (tab.getPosition()) {
                        case 0:
                            storeNotificationFragment.setLayoutType(0);
                            PropertyUtil.setStoreLayoutType(0);
                            break;
                        case 1:
                            storeNotificationFragment.setLayoutType(1);
                            PropertyUtil.setStoreLayoutType(1);
                            break;
                        case 2:
                            storeNotificationFragment.setLayoutType(2);
                            PropertyUtil.setStoreLayoutType(2);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Nothing
            }
        });
        tabLayout.setVisibility(View.VISIBLE);
        // ストア閉店時はアプリバーを非表示にする
        if(isStoreStopped){
            getView().findViewById(R.id.appbar).setVisibility(View.GONE);
        }

    }

    private Bundle savedInstanceStateData;

    /**
     * Rebuilds the activity-wide speed dial for this page, which is why it clears old items first.
     * It adds one item per entry of store_list_sort_select_item, with bookmark only for store
     * lists. It also sets mBookmark and the add/delete icons from whether the list's key is
     * already bookmarked. The selection listener is installed last, along with the activity's
     * overlay.
     */
    private SpeedDialView createSettingMenu(Bundle savedInstanceState) {
        // 色設定
        int actionFabColor = ContextCompat.getColor(getContext(), R.color.graye);
        int actionWhiteFabColor = ContextCompat.getColor(getContext(), R.color.gray4);
        int actionLabelBackgroundColor = ContextCompat.getColor(getContext(), R.color.grayc);
        int actionLabelColor = ContextCompat.getColor(getContext(), R.color.gray4);

        SpeedDialView speedDialView = (SpeedDialView) getStoreActivity().findViewById(R.id.store_speed_dial_menu);
        speedDialView.clearActionItems();

        // The array length decides how many cases are visited; indices past FILTER fall to default
        // and add nothing.
        final String[] sortSelectItems =
                getResources().getStringArray(R.array.store_list_sort_select_item);
        // The add and delete items share the BOOKMARK id; the listener swaps between these two
        // with replaceActionItem as the bookmark state flips.
        final SpeedDialActionItem bookmarkInsertActionItem = new SpeedDialActionItem.Builder(SortSelectItem.BOOKMARK, R.drawable.add_bookmark).
                setFabBackgroundColor(actionFabColor).
                setFabImageTintColor(actionWhiteFabColor).
                setLabel(sortSelectItems[SortSelectItem.BOOKMARK]).
                setLabelColor(actionLabelColor).
                setLabelBackgroundColor(actionLabelBackgroundColor).
                create();
        final SpeedDialActionItem bookmarkDeleteActionItem = new SpeedDialActionItem.Builder(SortSelectItem.BOOKMARK, R.drawable.delete_bookmark).
                setFabBackgroundColor(actionFabColor).
                setFabImageTintColor(actionWhiteFabColor).
                setLabel(sortSelectItems[SortSelectItem.BOOKMARK]).
                setLabelColor(actionLabelColor).
                setLabelBackgroundColor(actionLabelBackgroundColor).
                create();


        for (int i = 0; i < sortSelectItems.length; i++) {
            switch (i) {
                // お気に入り追加・削除
                case SortSelectItem.BOOKMARK:
                    if (storeListFrag) {
                        String selectedParm;
                        // After a restore the URL parameter is read from the Bundle rather than
                        // from the fragment. The key is the action, then "bookmark=", then the
                        // parameter.
                        if(savedInstanceState != null){
                            String urlParam = savedInstanceState.getString(CURRENT_URL_PRAM);
                            selectedParm = StoreListFragment.storeAction + "bookmark=" + urlParam;
                        }else{
                            selectedParm = StoreListFragment.storeAction + "bookmark=" + this.storeListFragment.urlParam;
                        }

                        // Already bookmarked: show the delete icon and set mBookmark false, so the
                        // next tap removes it.
                        if (StoreActivity.mNativeParmList.contains(selectedParm)) {
                            speedDialView.addActionItem(new SpeedDialActionItem.Builder(SortSelectItem.BOOKMARK, R.drawable.delete_bookmark).
                                    setFabBackgroundColor(actionFabColor).
                                    setFabImageTintColor(actionWhiteFabColor).
                                    setLabel(sortSelectItems[i]).
                                    setLabelColor(actionLabelColor).
                                    setLabelBackgroundColor(actionLabelBackgroundColor).
                                    create());
                            mBookmark = false;
                            mBookMarkAdd.setVisibility(View.GONE);
                            mBookMarkDelete.setVisibility(View.VISIBLE);
                        }else if(urlPram == null && StoreActivity.mNativeParmList.contains(StoreListFragment.storeAction + "bookmark=" + getStoreActivity().genreUrl)) {
                            // ジャンルURLで登録済みの場合
                            speedDialView.addActionItem(new SpeedDialActionItem.Builder(SortSelectItem.BOOKMARK, R.drawable.delete_bookmark).
                                    setFabBackgroundColor(actionFabColor).
                                    setFabImageTintColor(actionWhiteFabColor).
                                    setLabel(sortSelectItems[i]).
                                    setLabelColor(actionLabelColor).
                                    setLabelBackgroundColor(actionLabelBackgroundColor).
                                    create());
                            mBookmark = false;
                            mBookMarkAdd.setVisibility(View.GONE);
                            mBookMarkDelete.setVisibility(View.VISIBLE);
                        }
                        else {
                            speedDialView.addActionItem(new SpeedDialActionItem.Builder(SortSelectItem.BOOKMARK, R.drawable.add_bookmark).
                                    setFabBackgroundColor(actionFabColor).
                                    setFabImageTintColor(actionWhiteFabColor).
                                    setLabel(sortSelectItems[i]).
                                    setLabelColor(actionLabelColor).
                                    setLabelBackgroundColor(actionLabelBackgroundColor).
                                    create());
                            // Not bookmarked: the add icon is shown and mBookmark is true, so the
                            // next tap adds an entry and swaps to the delete icon.
                            mBookmark = true;
                            mBookMarkAdd.setVisibility(View.VISIBLE);
                            mBookMarkDelete.setVisibility(View.GONE);
                        }
                    }
                    break;
                // 並び替え
                case SortSelectItem.SORT:
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(SortSelectItem.SORT, R.drawable.store_sort).
                            setFabBackgroundColor(actionFabColor).
                            setFabImageTintColor(actionWhiteFabColor).
                            setLabel(sortSelectItems[i]).
                            setLabelColor(actionLabelColor).
                            setLabelBackgroundColor(actionLabelBackgroundColor).
                            create());
                    break;

                case SortSelectItem.FILTER:
                    speedDialView.addActionItem(new SpeedDialActionItem.Builder(SortSelectItem.FILTER, R.drawable.store_filter).
                            setFabBackgroundColor(actionFabColor).
                            setFabImageTintColor(actionWhiteFabColor).
                            setLabel(sortSelectItems[i]).
                            setLabelColor(actionLabelColor).
                            setLabelBackgroundColor(actionLabelBackgroundColor).
                            create());
                    break;

                default:
                    break;
            }
        }

        // Resolves the current pager page on each tap. The sort and filter casts rely on that page
        // being a StoreListFragment, which is the only case in which this fragment shows the speed
        // dial.
        speedDialView.setOnActionSelectedListener(actionItem -> {
            int position = getStoreActivity().mPager.getCurrentItem();
            PageFragment pageFragment = getStoreActivity().mPagerAdapter.getPageFragment(position);

            switch (actionItem.getId()) {
                // お気に入り
                case SortSelectItem.BOOKMARK:
                    //「 お気に入り」の処理
                    bookmarkAdd();
                    if (mBookmark) {
                        // mBookmark true means bookmarkAdd just added an entry, so the add item is
                        // swapped for the delete item and the toast confirms it. Otherwise the
                        // reverse swap runs.
                        speedDialView.replaceActionItem(bookmarkInsertActionItem, bookmarkDeleteActionItem);
                        mBookmark = false;
                        Toast.makeText(getActivity(), getString(R.string.store_torst_bookmark_massage), Toast.LENGTH_LONG).show();
                    } else {
                        speedDialView.replaceActionItem(bookmarkDeleteActionItem, bookmarkInsertActionItem);
                        mBookmark = true;
                    }
                    break;
                // 並び替え
                case SortSelectItem.SORT:
                    ((StoreListFragment) pageFragment).listSort();
                    break;
                // フィルター
                case SortSelectItem.FILTER:
                    // The speed dial is hidden before the filter opens so it does not sit above
                    // the filter screen.
                    mSpeedDialView.hide();
                    ((StoreListFragment) pageFragment).listFilter();
                    break;
                default:
                    break;
            }

            return false; // true to keep the Speed Dial open
        });

        // The activity's overlay view is used as the dimming layer behind the open speed dial.
        speedDialView.setOverlayLayout(getStoreActivity().findViewById(R.id.store_overlay));

        return speedDialView;
    }

    /**
     * ブックマーク追加・削除処理
     */
    private void bookmarkAdd() {

        // A one-time hint: the toast shows while the stored flag is true, and the flag is then
        // cleared so later taps skip it.
        if(PropertyUtil.isStoreBookMarkTorst()){
            Toast.makeText(getActivity(), getString(R.string.store_torst_bookmark_massage), Toast.LENGTH_LONG).show();
            PropertyUtil.setStoreBookMarkTorst(false);
        }

        // genreBookmarked must be computed before urlPram is overwritten below, since it depends
        // on urlPram still being null. For example, on the first tap on a genre list, urlPram is
        // null and the genre key is present, so removing that genre key is possible.
        String genreKey = StoreListFragment.storeAction + "bookmark=" + getStoreActivity().genreUrl;
        boolean genreBookmarked = urlPram == null && StoreActivity.mNativeParmList.contains(genreKey);
        urlPram = storeListFragment.urlParam;
        // Uses the genre key only when the list's own key is absent and the genre key applies. For
        // example, storeAction 3 and urlPram "a" give "3bookmark=a"; if that key is absent but the
        // genre was bookmarked, the genre key is removed instead.
        String bookmarkKey = !StoreActivity.mNativeParmList.contains(storeAction + "bookmark=" + urlPram) && genreBookmarked ? genreKey : storeAction + "bookmark=" + urlPram;
        if (StoreActivity.mNativeParmList.contains(bookmarkKey)) {
            // The two lists are parallel, so removing the same index from both keeps each title
            // paired with its key.
            int position = StoreActivity.mNativeParmList.indexOf(bookmarkKey);
            StoreActivity.mNativeParmList.remove(position);
            StoreActivity.mNativeTitleList.remove(position);
            mBookMarkAdd.setVisibility(View.VISIBLE);
            mBookMarkDelete.setVisibility(View.GONE);
            getStoreActivity().reloadSideMenu();
        } else {
            // Adding always uses the list's own key, never the genre key.
            StoreActivity.mNativeParmList.add(storeAction + "bookmark=" + urlPram);
            if (storeListFragment.subTitleString == null) {
                // Without a subtitle the title is the list-mode label plus the next position. For
                // example, with two saved titles the new one is the label followed by " 3".
                StoreActivity.mNativeTitleList.add(getString(R.string.store_menu_mode_list) + " " + Integer.toString(StoreActivity.mNativeTitleList.size() + 1));
            } else {
                StoreActivity.mNativeTitleList.add(storeListFragment.subTitleString);
            }
            mBookMarkAdd.setVisibility(View.GONE);
            mBookMarkDelete.setVisibility(View.VISIBLE);
            // The side menu lists these bookmarks, so it is rebuilt after each add or remove.
            getStoreActivity().reloadSideMenu();
        }
    }

    private String subtitle;

    /**
     * A non-null genre name from the activity always wins over the page's subtitle and is re-read
     * on every call. The hit counts, once non-null, stay cached. Nothing is written to the views
     * until subtitle, hit count and unsafe hit count are all non-null. Until then the method
     * reposts itself every 1000 ms with no retry limit.
     */
    public void setListInfo() {

        if (getStoreActivity() != null && getStoreActivity().genreName != null) {
            subtitle = getStoreActivity().genreName;
        }

        if (subtitle == null) {
            if (this.storeListFrag) {
                if(this.storeListFragment != null) {
                    // データがnullの場合は何も設定しない
                    if (this.storeListFragment.getSubTitleString() != null) {
                        subtitle = this.storeListFragment.getSubTitleString();
                    }
                }
            }
            if (!this.storeListFrag) {
                if(this.storeNotificationFragment != null) {
                    // データがnullの場合は何も設定しない
                    if (this.storeNotificationFragment.getSubTitleString() != null) {
                        subtitle = this.storeNotificationFragment.getSubTitleString();
                    }
                }
            }
        }

        if (hitcount == null) {
            // Asks whichever page fragment storeListFrag selects for its current text; a null
            // answer keeps the retry loop going.
            hitcount = this.storeListFrag ? this.storeListFragment.getHitCountText() : this.storeNotificationFragment.getHitCountText();
        }

        if (unsafeHitCount == null) {
            unsafeHitCount = this.storeListFrag ? this.storeListFragment.getUnsafeHitCountText() : this.storeNotificationFragment.getUnsafeHitCountText();
        }

        // 置換情報は未取得のため、遅延させてnullを設定しないようにする
        if (hitcount == null || subtitle == null || unsafeHitCount == null) {
            // The delay gives the page time to fetch the text; the retry lands in delayFunc, which
            // calls this method again.
            delayHandler.postDelayed(delayFunc, 1000);
        } else {
            mHitCount.setText(hitcount == null ? "" : hitcount);
            mUnsafeHitCount.setText(unsafeHitCount == null ? "" : unsafeHitCount);
            // 文字列"null"が入っていた場合は空文字に置き換える
            mSubTitle.setText(subtitle == null || subtitle.equals("null") ? "" : subtitle);
        }
    }

    /**
     * Bound to the main looper so the retry touches the views on the UI thread.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * 遅延処理
     */
    private final Runnable delayFunc = new Runnable() {

        // Re-enters setListInfo, which may schedule this same Runnable again. The chain ends when
        // all three values exist or onDestroyView removes it.
        @Override
        public void run() {
            setListInfo();
        }
    };

    /**
     * Casts the host activity to StoreActivity; it returns null while the fragment is detached,
     * which setListInfo checks before reading genreName.
     */
    private StoreActivity getStoreActivity() {
        return (StoreActivity) super.getActivity();
    }

    @Override
    public void onPause() {
        // The speed dial is an activity view, so pausing this fragment would otherwise leave it
        // showing over the next screen.
        super.onPause();
        // Looks up the menu if onActivityCreated never did, so hide always has a target.
        if (mSpeedDialView == null) {
            mSpeedDialView = (SpeedDialView) getStoreActivity().findViewById(R.id.store_speed_dial_menu);
        }
        mSpeedDialView.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves an already open speed dial alone and shows it again only under the same
        // store-list, non-wishlist, store-open test used in onActivityCreated.
        if (mSpeedDialView != null && !mSpeedDialView.isOpen()) {
            if (storeListFrag && !isWishList && !PropertyUtil.isStoreStopped()) {
                mSpeedDialView.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending retry so setListInfo cannot write to views of a destroyed layout.
        delayHandler.removeCallbacks(delayFunc);
        super.onDestroyView();
    }

}
