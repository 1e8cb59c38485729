/*
 * Builds the store's main app bar: a toolbar whose navigation icon opens the side menu, plus cart,
 * search and overflow buttons and two floating action buttons. onCreateView inflates the layout,
 * and onActivityCreated then finds each view in it by id and attaches a listener, so the wiring
 * depends on those ids existing in store_appbar_main. Cart actions go through the hosting
 * StoreActivity. The FABs only post ClickFabEvent messages on the shared Bus, and the search
 * button swaps this fragment for the search app bar in the same frame. onResume re-attaches the
 * notification badge to the menu icon each time the fragment resumes.
 */
package jp.co.sydatra.base.ebook.view.store.appbar;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionManager;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.store.StoreDialogFragment;

public class StoreMainAppBarFragment extends StoreBaseAppBarFragment {

    //==================================================
    // Override methods
    //--------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.store_appbar_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // When onCreateView produced no view there is nothing to wire, and every findViewById
        // below would otherwise fail on a null root.
        if (getView() == null) return;

        Toolbar toolbar = getView().findViewById(R.id.appbar_toolbar);

        toolbar.setTitle(R.string.catalog);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the latest notification history date for the menu-icon badge place
                // before the side menu is opened.
                getStoreActivty().getNotifHistoryInfoHandler()
                        .setNotifHistoryLatestDate(BadgeManager.BadgePlaceType_Notification.MENU_ICON);
                getStoreActivty().getSideMenu().showMenu();
            }
        });

        // カラー設定
        setStatusBarColor(ContextCompat.getColor(getContext(), R.color.appcolor));

        // カートボタン
        getView().findViewById(R.id.store_button_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs first, so an offline user sees the error dialog even when
                // logged out.
                if (!NetworkUtil.isNetworkConnected()) {
                    getStoreActivity().showStoreDialogTypeCommonText(getString(R.string.error_network));
                    return;
                }

                if (AccountUtil.isLoggedout()) {
                    StoreDialogFragment fragment = new StoreDialogFragment();
                    // Logged-out users get a login confirmation instead of the cart; only the
                    // positive button acts, by sending the store activity back to its root with
                    // true.
                    fragment.show(getFragmentManager(), StoreDialogFragment.TYPE_LOGIN_CONFIRM_STANDARD, null, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment fragment, int which) {
                            if (which == Dialog.BUTTON_POSITIVE) {
                                try {
                                    // requireActivity throws IllegalStateException once the
                                    // fragment is detached, and the cast throws ClassCastException
                                    // if the host is not a StoreActivity; in both cases the tap
                                    // does nothing.
                                    StoreActivity storeActivity = (StoreActivity) requireActivity();
                                    storeActivity.backToRoot(true);
                                } catch (IllegalStateException | ClassCastException ignored) {
                                }
                            }
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment fragment) {
                        }
                    });
                } else {
                    // ログイン済み
                    PopupMenu menu = new PopupMenu(getActivity(), v);

                    // Each array entry becomes a menu item whose id and order equal its index, so
                    // id 0 is the first string and id 1 the second; the switch below relies on
                    // that mapping.
                    String[] menuTitle = getResources().getStringArray(R.array.store_list_cart_url_select_item);
                    for (int i = 0; i < menuTitle.length; i++) {
                        menu.getMenu().add(0, i, i, menuTitle[i]);
                    }

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            StoreActivity activity = getStoreActivty();
                            // The popup can outlive the host activity, and in that case the click
                            // is ignored by returning false.
                            if (activity == null) return false;

                            // Id 0 opens the cart with false and id 1 with true; any further array
                            // entries have no case and do nothing.
                            switch (item.getItemId()) {
                                case 0:
                                    getStoreActivty().openCart(false);
                                    break;
                                case 1:
                                    getStoreActivty().openCart(true);
                                    break;
                            }
                            return false;
                        }
                    });
                    menu.show();
                }
            }
        });

        // 検索ボタン
        getView().findViewById(R.id.store_button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this app bar inside store_appbar_frame with the search app bar; no back
                // stack entry is added, so the fragment manager's back handling does not restore
                // this fragment.
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.store_appbar_frame, FragmentInstantiator.instance(StoreSearchAppBarFragment.class))
                        .commit();
            }
        });

        // オーバーフローメニューボタン
        getView().findViewById(R.id.store_button_overflow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup(new StoreMenuPopup(getActivity()), v);
                // Opening the overflow clears the dot badge that is bound to this button at the
                // end of onActivityCreated.
                BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_13_0.STORE_OVERFLOW);
            }
        });

        // ストア停止中はアプリバーを非表示
        if (PropertyUtil.isStoreStopped()) {
            // Only the app bar view is hidden; the listeners above stay attached and the FABs
            // below are still set up.
            getView().findViewById(R.id.appbar).setVisibility(View.GONE);
        }

        // The main FAB shows the library screen's icon and posts a LIBRARY click event, leaving
        // the reaction to whatever listens on the Bus.
        FloatingActionButton main = getFAB(R.id.store_fab_main, ScreenSelectionManager.ScreenType.LIBRARY.resId(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bus.getInstance().post(new StoreActivity.ClickFabEvent(StoreActivity.ClickFabEvent.FABType.LIBRARY));
            }
        });
        main.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.main)));

        // A hide followed by show runs the button through its show transition so it ends up in the
        // shown state after setup.
        main.hide();
        main.show();

        // The sub FAB uses the browse screen's icon but posts a RECOMMEND event.
        FloatingActionButton sub = getFAB(R.id.store_fab_sub, ScreenSelectionManager.ScreenType.BROWSE.resId(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bus.getInstance().post(new StoreActivity.ClickFabEvent(StoreActivity.ClickFabEvent.FABType.RECOMMEND));
            }
        });
        // DrawableCompat.wrap makes the icon tintable on older API levels; the wrapped result has
        // to be set back on the button for the white tint to appear.
        Drawable d = DrawableCompat.wrap(sub.getDrawable());
        DrawableCompat.setTint(d, ContextCompat.getColor(getActivity(), R.color.white));
        sub.setImageDrawable(d);

        sub.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.sub)));

        // fab refresh
        sub.hide();
        sub.show();

        BadgeManager.onBindDotBadge(getContext(), BadgeManager.BadgePlaceType_3_13_0.STORE_OVERFLOW, getView().findViewById(R.id.store_button_overflow));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The badge view may be an ImageView or a FrameLayout depending on the layout; any other
        // type, or a missing view, gets no badge.
        View badge = getView().findViewById(R.id.store_notification_badge);
        if (badge instanceof ImageView) {
            getStoreActivty().addImageViewBadge(
                    getContext(),
                    BadgeManager.BadgePlaceType_Notification.MENU_ICON,
                    (ImageView) badge
            );
        } else if (badge instanceof FrameLayout) {
            getStoreActivty().addFrameLayoutBadge(
                    getContext(),
                    BadgeManager.BadgePlaceType_Notification.MENU_ICON,
                    (FrameLayout) badge
            );
        }
    }

    //==================================================
    // Private methods
    //--------------------------------------------------
    private StoreActivity getStoreActivity() {
        // Casts the fragment's context, which returns null once the fragment is detached and
        // throws ClassCastException when the host is not a StoreActivity.
        return (StoreActivity) getContext();
    }
}
