/*
 * Store settings popup, inflated from store_setting_menu, whose controls read and write store
 * preferences through PropertyUtil. initMenu attaches the listeners. The reserve, safe search and
 * fascicle toggles flip the view's checked state, store the new value and call removePages on the
 * hosting StoreActivity, and two spinners pick the store view device and the side menu range.
 * reloadMenu sets the safe search and fascicle toggles and both spinner positions from the stored
 * values. The account button leads through a login confirmation or a password check before the
 * member page opens. Every action reaches the activity by casting the popup's context, so the
 * popup must be created with a StoreActivity context.
 */
package jp.co.sydatra.base.ebook.view.store.appbar;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleLoginServiceListener;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.store.StoreDialogFragment;
import jp.co.sydatra.base.ebook.view.store.list.StoreDef;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.base.ebook.view.widget.MenuPopupPanel;
import jp.co.sydatra.base.ebook.view.widget.SimpleSpinner;

// コントロールポップアップ
public class StoreMenuPopup extends MenuPopupPanel {
    /**
     * The layout id passed here supplies every view looked up in initMenu and reloadMenu.
     */
    public StoreMenuPopup(Context context) {
        super(context, R.layout.store_setting_menu);
    }

    @Override
    public void initMenu() {

        final SimpleSpinner switchViewMode = (SimpleSpinner) findViewById(R.id.store_spinner_view_mode);
        final SimpleSpinner switchSideMenu = (SimpleSpinner) findViewById(R.id.store_spinner_sidemenu);

        View myAccount = findViewById(R.id.store_button_control_account);
        myAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is dismissed right after myAccountView shows its dialog; the dialogs
                // sit on the activity's fragment manager, so they stay up once the popup closes.
                myAccountView();

                dismiss();
            }
        });

        // The reserve toggle is the only one whose initial state is set here rather than in
        // reloadMenu; both its selected state and its checked look come from the stored property.
        View set = findViewById(R.id.store_button_control_reserve);
        set.setSelected(PropertyUtil.getStoreDisplayReserve());
        ViewUtil.setViewChecked(findViewById(R.id.store_button_control_reserve), PropertyUtil.getStoreDisplayReserve());

        findViewById(R.id.store_button_control_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches flip the view, store the opposite of the current property and drop
                // the loaded pages, so a stored false becomes true and a stored true becomes
                // false.
                if (!PropertyUtil.getStoreDisplayReserve()) {
                    ViewUtil.setViewChecked(v, !v.isSelected());
                    PropertyUtil.setStoreDisplayReserve(true);
                    getStoreActivity().removePages();
                } else {
                    ViewUtil.setViewChecked(v, !v.isSelected());
                    PropertyUtil.setStoreDisplayReserve(false);
                    getStoreActivity().removePages();
                }
            }
        });

        findViewById(R.id.store_button_control_safe_serch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When safe search is currently on, the change goes through a confirmation dialog
                // and is stored only on the positive button; when it is off, the change is stored
                // at once.
                if (PropertyUtil.isStoreSafeSearch()) {
                    StoreDialogFragment fragment = new StoreDialogFragment();

                    fragment.show(getStoreActivity().getSupportFragmentManager(), StoreDialogFragment.TYPE_SAFE_SERCH_SECTION, null, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment fragment, int which) {

                            ViewUtil.setViewChecked(v, !v.isSelected());

                            if (which == Dialog.BUTTON_POSITIVE) {
                                // The saved value is the view's selected state after the flip
                                // above, so the preference follows what the toggle now shows.
                                PropertyUtil.setStoreSafeSearch(v.isSelected());
                                getStoreActivity().removePages();
                            }
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment fragment) {
                        }
                    });
                } else {
                    ViewUtil.setViewChecked(v, !v.isSelected());
                    PropertyUtil.setStoreSafeSearch(v.isSelected());
                    getStoreActivity().removePages();
                }
            }
        });

        // The dot badge on the fascicle toggle is cleared the first time the toggle is tapped.
        BadgeManager.onBindDotBadge(
                getContext(),
                BadgeManager.BadgePlaceType_3_13_0.STORE_VISIBLE_FASCICLE,
                findViewById(R.id.store_button_control_visible_fascicle),
                3
        );

        findViewById(R.id.store_button_control_visible_fascicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is flipped first and its new selected state is saved, so a tap on an
                // unselected toggle stores true.
                ViewUtil.setViewChecked(v, !v.isSelected());
                PropertyUtil.setVisibleFascicle(v.isSelected());
                getStoreActivity().removePages();

                BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_13_0.STORE_VISIBLE_FASCICLE);
            }
        });

        // List positions must match the switch below and reloadMenu: position 0 is TABLET and
        // position 1 is SMARTPHONE.
        List<String> viewerSelectString = new ArrayList<String>();
        viewerSelectString.add(ResourcesUtil.getResources().getString(R.string.store_menu_viewer_tablet));
        viewerSelectString.add(ResourcesUtil.getResources().getString(R.string.store_menu_viewer_smartphone));
        initSpinner(switchViewMode, viewerSelectString, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                switch (position) {
                    case 0:
                        PropertyUtil.setStoreViewDeviceSelect(StoreDef.TABLET);
                        getStoreActivity().removePages();
                        break;
                    case 1:
                        PropertyUtil.setStoreViewDeviceSelect(StoreDef.SMARTPHONE);
                        getStoreActivity().removePages();
                        break;
                }
                // The popup closes after any selection, including a position that has no case.
                dismiss();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        initSpinner(switchSideMenu, R.array.settings_siderange, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                DrawerLayoutMenu layout = getStoreActivity().getSideMenu();
                // Position 1 locks the drawer closed and stores range -1; position 0 unlocks it,
                // stores 1 and calls glimmerDragMargins on the side menu.
                int mode = (position == 1) ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
                layout.setDrawerLockMode(mode);

                switch (position) {
                    case 0:
                        PropertyUtil.setCommonSideMenuRange(1);
                        layout.glimmerDragMargins();
                        break;
                    case 1:
                        PropertyUtil.setCommonSideMenuRange(-1);
                        break;
                }
                dismiss();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void reloadMenu() {
        SimpleSpinner switchViewMode = (SimpleSpinner) findViewById(R.id.store_spinner_view_mode);
        SimpleSpinner switchSideMenu = (SimpleSpinner) findViewById(R.id.store_spinner_sidemenu);

        // The reserve toggle is not refreshed here; it is set only once, in initMenu.
        ViewUtil.setViewChecked(findViewById(R.id.store_button_control_safe_serch), PropertyUtil.isStoreSafeSearch());
        ViewUtil.setViewChecked(findViewById(R.id.store_button_control_visible_fascicle), PropertyUtil.visibleFascicle());

        // スピナーの選択状態更新
        switch (PropertyUtil.getStoreViewDeviceSelect()) {
            // setSelection is called with animate false, and an unknown stored device value leaves
            // the spinner where it was.
            case StoreDef.TABLET:
                switchViewMode.setSelection(0, false);
                break;
            case StoreDef.SMARTPHONE:
                switchViewMode.setSelection(1, false);
                break;
            default:
                break;
        }

        switch (PropertyUtil.getCommonSideMenuRange()) {
            // Stored ranges 1 and 0 both map to position 0, and -1 maps to position 1; the
            // listener in initMenu only ever writes 1 or -1.
            case 1:
                switchSideMenu.setSelection(0, false);
                break;
            case -1:
                switchSideMenu.setSelection(1, false);
                break;
            case 0:
                switchSideMenu.setSelection(0, false);
                break;
            default:
                break;
        }
    }

    /**
     * Guests get a login confirmation whose positive button returns the activity to its root.
     * Logged-in users get a password dialog, and a successful login with that password opens the
     * member page.
     */
    private void myAccountView() {

        if (AccountUtil.isLoggedout()) {
            // ゲストユーザー
            StoreDialogFragment fragment = new StoreDialogFragment();
            fragment.show(getStoreActivity().getSupportFragmentManager(), StoreDialogFragment.TYPE_LOGIN_CONFIRM_STANDARD, null, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment fragment, int which) {
                    if (which == Dialog.BUTTON_POSITIVE) {

                        getStoreActivity().backToRoot(true);
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment fragment) {
                }
            });

            return;
        }

        StoreDialogFragment fragment = new StoreDialogFragment();
        fragment.show(getStoreActivity().getSupportFragmentManager(), StoreDialogFragment.TYPE_PASSWORD_INPUT, null, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment fragment, int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    // The password is read from the dialog's own EditText; an empty string shows a
                    // prompt and stops before the network check or the login call.
                    String password = ((EditText) fragment.getDialog().findViewById(R.id.dialog_edittext_pass)).getText().toString();
                    if (password.length() == 0) {
                        showStoreDialogTypeCommonText(getContext().getString(R.string.store_password_input));
                        return;
                    }

                    if (!NetworkUtil.isNetworkConnected()) {
                        showStoreDialogTypeCommonText(getContext().getString(R.string.error_network));
                        return;
                    }

                    // The login id comes from the stored login information under the key loginId;
                    // only the password is typed by the user.
                    HashMap<String, String> loginInfo = PropertyUtil.getLoginInformation();
                    new LoginService().login(loginInfo.get("loginId"), password, false, new SimpleLoginServiceListener() {
                        @Override
                        public void onLogin(boolean isSuccess, int errorCode, String errorMessage, EventObject eventObject) {
                            if (isSuccess) {
                                // マイアカウントへのリンクを開く
                                if (getStoreActivity().isStaging) {
                                    // The activity's isStaging flag picks between the staging and
                                    // the production member page, and linkViewChange opens the
                                    // chosen page.
                                    getStoreActivity().linkViewChange("http://stg-shop.example/store/member/index.php");
                                } else {
                                    getStoreActivity().linkViewChange("https://shop.example/store/member/index.php");
                                }

                            } else {
                                // For error code 5 the returned message is replaced by the
                                // localized incorrect-password string; any other code shows
                                // errorMessage as received.
                                if (errorCode == 5) {
                                    errorMessage = getContext().getString(R.string.network_password_incorrect);
                                }
                                showStoreDialogTypeCommonText(errorMessage);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment fragment) {
            }
        });
    }

    private void showStoreDialogTypeCommonText(String message) {
        // Shows a text dialog whose listener methods are both empty, so closing it has no further
        // effect.
        StoreDialogFragment fragment = new StoreDialogFragment();
        fragment.setMessage(message);
        fragment.show(getStoreActivity().getSupportFragmentManager(), StoreDialogFragment.TYPE_COMMON_TEXT, null, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment fragment, int which) {
            }

            @Override
            public void onCancelDialog(BaseDialogFragment fragment) {
            }
        });
    }

    private StoreActivity getStoreActivity() {
        // Casts the popup's context, which throws ClassCastException when the popup was created
        // with a context that is not a StoreActivity.
        return (StoreActivity) getContext();
    }
}
