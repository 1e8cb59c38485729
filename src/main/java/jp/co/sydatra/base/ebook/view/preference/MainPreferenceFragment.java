/*
 * Builds the main settings screen from an XML resource and gives each entry found in it a click
 * action: most swap the content area for a sub-screen fragment through replaceFragment, and others
 * open dialogs, a browser or host-activity actions. Entries are removed, disabled or retitled
 * according to build flags, login state and intent extras. onActivityCreated loads checkbox values
 * from PropertyUtil, and onPause writes them back. onResume refreshes the Dropbox entry and may
 * open the ebook inquiry once. Logout and path rebuilding run as background tasks behind a
 * progress dialog that cannot be cancelled.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.util.LinkedList;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.FileRecovery;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;

/**
 * Must be hosted by PreferenceActivity: getPreferenceActivity casts the host, and importing,
 * backToRoot and toolbar titles go through that cast.
 */
public class MainPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The storage name and mode are set before any preferences are inflated. Values declared
        // in the XML therefore read from and persist to the app's own shared preferences file
        // rather than the framework default.
        getPreferenceManager().setSharedPreferencesName(Application.getDefaultSharedPreferencesName(getActivity()));
        getPreferenceManager().setSharedPreferencesMode(Application.getDefaultSharedPreferencesMode());
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 最終起動アクティビティの保存
        PropertyUtil.setLastStartedActivity("lastactivity", getClass().getName(), false);

        // Clearing and inflating again on every activity creation brings back entries that an
        // earlier pass removed, such as the secret library or Twitter. The conditional removals
        // below then run again against the current login state and flags.
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences);

        // Each block checks for null first because the XML may leave out a key. Click handlers
        // return false, so the framework may still do its default handling after the listener
        // runs.
        if(findPreference("store_notification") != null) {
            Preference preference = findPreference("store_notification");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    replaceFragment(NotificationFragmentProvider.getFactory().newInstance(), R.string.preference_notification);
                    return false;
                }
            });
        }

        if(findPreference("device_management") != null) {
            Preference preference = findPreference("device_management");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    replaceFragment(new RegisteredDeviceFragment(), R.string.preference_device_management);
                    return false;
                }
            });
        }

        // library_information
        if(findPreference("library_information") != null) {
            Preference preference = findPreference("library_information");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The unlocked title is used only when all four hold: the library is not
                    // locked, the secret bookshelf flag is on, the user is not logged out and a
                    // secret password exists. If any one fails, the generic title is shown. The
                    // same fragment opens in both cases.
                    if (!SecretBookShelfUtil.getLibraryIsLocked() &&
                        HyBookDefine.SECRET_BOOKSHELF &&
                        !AccountUtil.isLoggedout() &&
                        SecretBookShelfUtil.isExistsSecretPassword()
                    ) {
                        replaceFragment(new LibraryInformationFragment(), R.string.preference_library_information_unlocked);
                    } else {
                        replaceFragment(new LibraryInformationFragment(), R.string.preference_library_information);
                    }
                    return false;
                }
            });
        }

        // library_import
        if(findPreference("library_import") != null) {
            Preference preference = findPreference("library_import");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Importing is left entirely to the host activity; this fragment only forwards
                    // the click.
                    getPreferenceActivity().importLocalContent();
                    return false;
                }
            });
        }

        // library_content_destination
        if(findPreference("library_content_destination") != null) {
            Preference preference = findPreference("library_content_destination");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    replaceFragment(new LibraryDestinationFragment(), R.string.preference_library_destination);
                    return false;
                }
            });
        }

        // library_secret
        if (findPreference("library_secret") != null) {
            // The badge widget stays only while BadgeManager still reports this place as used. The
            // click handler removes the key, so the badge is gone the next time this screen is
            // built.
            if (BadgeManager.isUsedBadgedType(BadgeManager.BadgePlaceType_3_0_0.PREFERENCE_SECRET)) {
                ((PreferenceScreen) findPreference("library_secret"))
                .setWidgetLayoutResource(R.layout.preference_badge);
            }

            findPreference("library_secret")
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        replaceFragment(new LibrarySecretFragment(), R.string.preference_library_secret_main_title);
                        BadgeManager.removeContainsKey(BadgeManager.BadgePlaceType_3_0_0.PREFERENCE_SECRET);
                        return false;
                    }
                });

            // The entry stays visible but cannot be tapped when the account is logged out, or when
            // the settings were opened from the viewer (the "isViewer" extra is true).
            if (AccountUtil.isLoggedout() || getActivity().getIntent().getBooleanExtra("isViewer", false)) {
                findPreference("library_secret").setEnabled(false);
            }

            // This check runs after the listener and enabled state are set. With the secret
            // bookshelf flag off or no login recorded by PropertyUtil, the entry is removed from
            // category_library entirely.
            if (!HyBookDefine.SECRET_BOOKSHELF || !PropertyUtil.isLogin()) {
            ((PreferenceCategory) findPreference("category_library")).
                removePreference(findPreference("library_secret"));
            }
        }

        // viewer_configuration
        if (findPreference("viewer_configuration") != null) {
            findPreference("viewer_configuration")
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        replaceFragment(new ViewerConfigurationFragment(), R.string.preference_library_viewer_configuration);
                        return false;
                    }
                });
        }
        // The checkbox reflects the value kept by PropertyUtil, not the value in the shared
        // preferences file. onPause copies the checked state back, so the two stay in step.
        if (findPreference("viewer_configuration_bookmark") != null) {
            ((CheckBoxPreference) findPreference("viewer_configuration_bookmark"))
                .setChecked(PropertyUtil.canEditBookmark());
        }

        // screen_selection_at_boot
        if(findPreference("screen_selection_at_boot") != null) {
            // Choosing a start screen only matters when a store is reachable, either through the
            // STORE_LINK flag or a non-empty external store URL. Otherwise the entry is removed
            // from category_other, and then the whole category is removed from the root.
            if (HyBookDefine.STORE_LINK || NetConfig.externalStoreUrl.length() != 0) {
                if (BadgeManager.isUsedBadgedType(BadgeManager.BadgePlaceType_3_4_0.PREFERENCE_SCREEN_SELECTION)) {
                    ((PreferenceScreen) findPreference("screen_selection_at_boot"))
                        .setWidgetLayoutResource(R.layout.preference_badge);
                }

                findPreference("screen_selection_at_boot")
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The badge key is cleared before navigating, so returning to this
                            // screen shows no badge.
                            BadgeManager.removeContainsKey(BadgeManager.BadgePlaceType_3_4_0.PREFERENCE_SCREEN_SELECTION);
                            replaceFragment(new ScreenSelectionAtBootFragment(), R.string.preference_other_select_screen_at_boot);
                            return false;
                        }
                    });
            } else {
                if (findPreference("category_other") != null) {
                    ((PreferenceCategory) findPreference("category_other")).
                        removePreference(findPreference("screen_selection_at_boot"));
                }

                if (getPreferenceScreen() != null) {
                    getPreferenceScreen().removePreference(findPreference("category_other"));
                }
            }
        }

        // general_termsofuse
        if(findPreference("general_termsofuse") != null) {
            Preference preference = findPreference("general_termsofuse");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    PreferenceActivity.showTermsOfUseDialog(getActivity());
                    return false;
                }
            });
        }

        // general_termsofuse2
        if(findPreference("general_termsofuse2") != null) {
            Preference preference = findPreference("general_termsofuse2");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    PreferenceActivity.showTermsOfUse2Dialog(getActivity());
                    return false;
                }
            });
        }

        // general_personalinfo
        if(findPreference("general_personalinfo") != null) {
            Preference preference = findPreference("general_personalinfo");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    PreferenceActivity.showPersonalInfoDialog(getActivity());
                    return false;
                }
            });
        }

        // general_specifiedcommercialtransactionlaw
        if(findPreference("general_specifiedcommercialtransactionlaw") != null) {
            Preference preference = findPreference("general_specifiedcommercialtransactionlaw");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    PreferenceActivity.showSpecifiedCommercialTransactionLawDialog(getActivity());
                    return false;
                }
            });
        }

        // 電子書籍に関するお問い合わせ
        if(findPreference("general_inquery_about_ebook") != null) {
            Preference preference = findPreference("general_inquery_about_ebook");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    String mailAddress = getString(R.string.email_address_call_center);
                    if(mailAddress != null && mailAddress.length() > 0) {                 
                        replaceFragment(AgreementFragment.newInstance(mailAddress, preference.getTitle().toString(), false), R.string.preference_general_inquiry_about_ebook);
                    } else {
                        String url = getString(R.string.url_support);
                        if(url != null && url.length() > 0) {                 
                            if(url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else {
                                PreferenceActivity.showHtmlDialog(getActivity(), R.string.preference_general_inquiry_about_ebook, url);
                            }
                        }
                    }
                    return false;
                }
            });
        }

        // 紙書籍に関するお問い合わせ
        if(findPreference("general_inquery_about_paperbook") != null) {
            Preference preference = findPreference("general_inquery_about_paperbook");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The paper-book inquiry uses only the e-commerce mail address. With that
                    // string empty the click has no effect, because there is no URL fallback here.
                    String mailAddress = getString(R.string.email_address_call_center_ecommerce);
                    if(mailAddress != null && mailAddress.length() > 0) {                 
                        replaceFragment(AgreementFragment.newInstance(mailAddress, preference.getTitle().toString(), false), R.string.preference_general_inquiry_about_paperbook);
                    }
                    return false;
                }
            });
        }
        
        // アプリケーションについて
        if(findPreference("general_about") != null) {
            Preference preference = findPreference("general_about");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    replaceFragment(new AboutFragment(), R.string.preference_general_about_application);
                    return false;
                }
            });
        }

        // ジェスチャーで戻る設定
        if (findPreference("gesture_back_control") != null) {
            // Below Android Q the entry is always removed. On Q and later, the system integer
            // resource config_navBarInteractionMode is looked up by name. The entry is kept and
            // wired only when the app context resolves that resource to 2; otherwise it is removed
            // from category_other.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getResources();
                int resId = Resources.getSystem().
                    getIdentifier("config_navBarInteractionMode", "integer", "android");
                int mode = getActivity().getApplicationContext().getResources().
                    getInteger(resId);
                if (mode == 2) {
                    findPreference("gesture_back_control")
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            public boolean onPreferenceClick(Preference preference) {
                                replaceFragment(new GestureControlFragment(), R.string.preference_gesture_back_control);
                                return false;
                            }
                        });
                } else {
                    ((PreferenceCategory) findPreference("category_other")).
                        removePreference(findPreference("gesture_back_control"));
                }
            } else {
                ((PreferenceCategory) findPreference("category_other")).
                    removePreference(findPreference("gesture_back_control"));
            }
        }

        // Twitter連携
        // Dropbox連携
        if(findPreference("category_service_link") != null) {
            // Twitter is kept only when TWITTER_LINK is true. Dropbox is removed when
            // CONTENT_DROPBOX is off; otherwise updateDropboxLinkPreference sets its title and
            // listener to match the current link state.
            if(findPreference("twitter_link") != null && HyBookDefine.TWITTER_LINK != true) {
                ((PreferenceCategory) findPreference("category_service_link")).removePreference(findPreference("twitter_link"));
            }

            if(findPreference("library_dropbox") != null) {
                if (HyBookDefine.CONTENT_DROPBOX != true) {
                    ((PreferenceCategory) findPreference("category_service_link")).
                        removePreference(findPreference("library_dropbox"));
                } else {
                    updateDropboxLinkPreference();
                }
            }
        }

        // 認証
        boolean login = PropertyUtil.isLogin();
        if(findPreference("store_logout") != null) {
            if (!login) { // 未ログインの場合
                // When not logged in and app login is in use, the logout entry is turned into a
                // Login entry. Its intent is cleared so a click only runs the listener, which
                // returns to the root with login pending. The "logoutEnable" extra (default true)
                // decides whether it can be tapped.
                if(HyBookDefine.APP_LOGIN) { // アプリログインを利用する場合
                    Preference logoutPref = findPreference("store_logout");
                    logoutPref.setIntent(null);
                    logoutPref.setTitle(R.string.login);
                    logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            backToRoot(true);
                            return false;
                        }
                    });
                    logoutPref.setEnabled(getActivity().getIntent().getBooleanExtra("logoutEnable", true));
                } else { // 利用しない場合
                    // Without app login there is no way to log in from here, so the entry reads
                    // Login but is disabled.
                    Preference logoutPref = findPreference("store_logout");
                    logoutPref.setIntent(null);
                    logoutPref.setTitle(R.string.login);
                    logoutPref.setEnabled(false);
                }
            } else { // ログイン中の場合
                // The loginId is shown as the summary only for non-OEM builds, and only when it
                // contains "@". An id such as "a@b" is shown; an id like "12345" leaves an empty
                // summary.
                String sin = PropertyUtil.getLoginInformation().get("loginId");

                Preference logoutPref = findPreference("store_logout");
                logoutPref.setTitle(R.string.logout);
                if (!PropertyUtil.isOEM()) {
                    if (sin.contains("@")) {
                        logoutPref.setSummary(sin);
                    } else {
                        logoutPref.setSummary("");
                    }
                } else {
                    logoutPref.setSummary("");
                }

                logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.app_fullname);
                        // The confirmation text depends on downloads. A pending main download
                        // gives the main warning, a blank line, then the confirm text. Failing
                        // that, a pending sub download gives the sub warning plus confirm.
                        // Otherwise only the confirm text is shown.
                        String messageText = Application.getDownloader().existDownloadTask() ?
                                    getString(R.string.logout_maindl_message) + "\n\n" +
                                    getString(R.string.logout_confirm) :
                                    Application.getDownloader().existSubDownloadTask() ?
                                        getString(R.string.logout_subdl_message) + "\n\n" +
                                    getString(R.string.logout_confirm) :
                                    getString(R.string.logout_confirm);
                        builder.setMessage(messageText);
                        builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing is torn down until the user presses OK; Cancel's
                                    // listener is empty and just closes the dialog.
                                    logout();
                                }
                            }
                        );
                        builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                        );
                        builder.setCancelable(true);
                        builder.show();
                        return false;
                    }
                });
                logoutPref.setEnabled(getActivity().getIntent().getBooleanExtra("logoutEnable", true));
                // アカウントロック後のログアウト完了時の鍵設定処理
                if (PropertyUtil.isAccountLokedLogout()) {
                    // After an account-lock logout, the secret library is locked and the flag is
                    // cleared in the same pass. The lock is therefore applied once, not on every
                    // rebuild.
                    SecretBookShelfUtil.setLibraryIsLocked(true);
                    PropertyUtil.setAccountLokedLogout(false);
                }
            }
        }

        if(findPreference("device_management") != null) {
            // Device management needs a session, so it follows login. The notification entry is
            // always enabled.
            findPreference("device_management").setEnabled(login);
        }
        if(findPreference("store_notification") != null) {
            findPreference("store_notification").setEnabled(true);
        }
        if(findPreference("library_auto_download") != null) {
            final CheckBoxPreference autoDownload = (CheckBoxPreference)findPreference("library_auto_download");
            // Auto-download shows the value kept by PropertyUtil but can only be changed while
            // logged in; onPause saves it back.
            autoDownload.setChecked(PropertyUtil.isLibraryAutoDownload());
            autoDownload.setEnabled(login);
        }

        // 書棚の設定
        if(findPreference("library_use_old_control") != null) {
            ((CheckBoxPreference) findPreference("library_use_old_control")).setChecked(PropertyUtil.isLibraryUseOldControl());
        }

        // 書棚の再構築
        if(findPreference("library_rebuild_path") != null) {
            Preference pref = findPreference("library_rebuild_path");
            // Clearing the intent leaves rebuildPath as the only thing a click does.
            pref.setIntent(null);
            pref.setTitle(R.string.preference_library_rebuild_path);
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    rebuildPath();
                    return false;
                }
            });
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so the Dropbox entry picks up a link made in an external flow (see
        // mDropboxRequest). The one-shot inquiry check follows.
        updateDropboxLinkPreference();
        openInquiryAboutEbook();
    }

    private void openInquiryAboutEbook() {
        boolean isOpenInquiryAboutEbook =
            getActivity().getIntent().getBooleanExtra("is_open_inquiry_about_ebook", false);

        if (!isOpenInquiryAboutEbook) {
            return;
        }
        // The extra is reset before acting, so later resumes of the same activity do not open the
        // inquiry again.
        getActivity().getIntent().putExtra("is_open_inquiry_about_ebook", false);

        String mailAddress = getString(R.string.email_address_call_center);
        if (mailAddress != null && mailAddress.length() > 0) {
            // Uses the same fallback order as the inquiry entry's click handler, but the subject
            // comes from email_subject_login instead of a preference title.
            replaceFragment(
                AgreementFragment.newInstance(
                    mailAddress, getString(R.string.email_subject_login), false),
                R.string.preference_general_inquiry_about_ebook);
            return;
        }

        String url = getString(R.string.url_support);
        if (url != null && url.length() > 0) {
            if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {
                PreferenceActivity.showHtmlDialog(
                    getActivity(), R.string.preference_general_inquiry_about_ebook, url);
            }
        }
    }

    @Override
    public void onPause() {
        // Each checkbox still on screen is written to PropertyUtil before super.onPause, so values
        // changed on this screen persist when it is left or covered.
        if (findPreference("library_auto_import") != null) {
            PropertyUtil.setLibraryAutoImport(
                ((CheckBoxPreference) findPreference("library_auto_import")).isChecked());
        }
        if (findPreference("library_auto_download") != null) {
            PropertyUtil.setLibraryAutoDownload(
                ((CheckBoxPreference) findPreference("library_auto_download")).isChecked());
        }
        if (findPreference("library_use_old_control") != null) {
            PropertyUtil.setLibraryUseOldControl(
                ((CheckBoxPreference) findPreference("library_use_old_control")).isChecked());
        }
        if (findPreference("viewer_configuration_bookmark") != null) {
            PropertyUtil.setEditBookmark(
                ((CheckBoxPreference) findPreference("viewer_configuration_bookmark")).isChecked());
        }
        
        super.onPause();
    }
    
    // Dropboxの連携の設定
    private final Preference.OnPreferenceClickListener mLinkDropboxListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Application.getApplication().linkWithDropbox(Application.getContext());
            mDropboxRequest = true;
            return true;
        }
    };
    private final Preference.OnPreferenceClickListener mUnlinkDropboxListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Unlinking needs no external flow, so the entry is refreshed at once to show the link
            // title again.
            Application.getApplication().unlinkFromDropbox();
            updateDropboxLinkPreference();
            return true;
        }
    };

    /**
     * Shared between mLinkDropboxListener, which sets it, and updateDropboxLinkPreference, which
     * consumes it once.
     */
    private boolean mDropboxRequest = false;
    private void updateDropboxLinkPreference() {
        if (findPreference("library_dropbox") == null) {
            return;
        }

        // Registration is done before checking isDropboxLogin, so a link just completed is
        // reflected in the title and listener chosen below.
        if (mDropboxRequest) {
            Application.getApplication().registDropbox();
            mDropboxRequest = false;
        }

        // The title and listener are swapped together: a linked account offers unlinking, and an
        // unlinked one offers linking.
        if (Application.getApplication().isDropboxLogin()) {
            Preference pref = findPreference("library_dropbox");
            pref.setTitle(R.string.preference_link_dropbox_disable);
            pref.setOnPreferenceClickListener(mUnlinkDropboxListener);
        } else {
            Preference pref = findPreference("library_dropbox");
            pref.setTitle(R.string.preference_link_dropbox_enable);
            pref.setOnPreferenceClickListener(mLinkDropboxListener);
        }
    }

    private void backToRoot(boolean isLoginPending) {
        getPreferenceActivity().backToRoot(isLoginPending);
    }

    // ログアウト処理
    private void logout() {
        // The task shows a progress dialog that cannot be cancelled, then stops sync and downloads
        // and logs out in the background. On the UI thread it either returns to root or shows the
        // server message.
        new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.General) {
            private String message;
            private ProgressDialogFragment mProgress;

            @Override
            protected void onPreExecute() {
                mProgress = ProgressDialogFragment.newInstance(
                    null, getString(R.string.process_user_logout));
                mProgress.setCancelable(false);
                mProgress.show(getActivity().getSupportFragmentManager(), "logout");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if (Application.getApplication().isSyncExecuting()) {
                    Application.getSyncService().cancel();
                    // The loop polls once a second for up to 30 tries, so logout waits at most
                    // about 30 seconds for sync to stop. If sync ends after 3 polls, the loop
                    // exits at i = 3, after about 3 seconds. Interruptions are ignored and polling
                    // continues.
                    for (int i = 0; i < 30 &&
                        Application.getApplication().isSyncExecuting(); i++) {

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // All downloads are cancelled only when a main or sub task exists, which matches
                // the warnings shown in the confirmation dialog.
                if (Application.getDownloader().existDownloadTask() ||
                    Application.getDownloader().existSubDownloadTask()) {
                    Application.getDownloader().cancelAll();
                }

                Application.getApplication().unregisterNotification();

                LoginService service = new LoginService();
                // The service's boolean result decides the branch in onPostExecute. Its message is
                // kept for the failure dialog.
                boolean called = service.logout(null);
                message = service.getMessage();
                
                return called;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                if(mProgress != null) {
                    mProgress.dismiss();
                }
                mProgress = null;

                // On success the app returns to root without a pending login, and store search
                // state is wiped. On failure the user stays here and sees the service message.
                if (result) {
                    backToRoot(false);
                    clearStoreSearchHistory();
                } else {
                    showMessageDialog(message);
                }
            }

        }.executeParallel();
    }
    
    private void clearStoreSearchHistory() {
        // History is cleared by emptying the stored list and saving it back. Bookmark list
        // parameters and title are reset with null.
        LinkedList<String> list = PropertyUtil.getStoreSearchHistory();
        list.clear();
        PropertyUtil.setStoreSearchHistory(list);
        PropertyUtil.setStoreBookMarkListPram(null);
        PropertyUtil.setStoreBookMarkListTitle(null);
    }

    private void showMessageDialog(String message) {
        // A plain dialog whose OK button has no listener and just closes it.
        new AlertDialog.Builder(getActivity())
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .create()
            .show();
    } 
    
    private void rebuildPath() {
        // Path repair runs on a background thread. The progress dialog cannot be cancelled and is
        // dismissed when FileRecovery finishes.
        new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {

            private ProgressDialogFragment mProgress;

            @Override
            protected void onPreExecute() {
                mProgress = ProgressDialogFragment.newInstance(
                    null, getString(R.string.preference_library_rebuilding_path));
                mProgress.setCancelable(false);
                mProgress.show(getActivity().getSupportFragmentManager(), "progress");
            }

            @Override
            protected Void doInBackground(Void... params) {
                FileRecovery fr = new FileRecovery();
                fr.repairFilePath();

                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                if(mProgress != null) {
                    mProgress.dismiss();
                }
                mProgress = null;
            }

        }.executeParallel();
    }

    private PreferenceActivity getPreferenceActivity() {
        // Fails with a ClassCastException if the host is not PreferenceActivity.
        return (PreferenceActivity) getActivity();
    }

    private void replaceFragment(Fragment fragment, int titleResId) {
        // Swaps the R.id.content container for the sub-screen with an open transition, then sets
        // the host toolbar to the given title. commit is asynchronous, so the title may change
        // before the new fragment is shown.
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
            .beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.content, fragment);
        ft.commit();

        getPreferenceActivity().setToolbarTitle(titleResId);
    }

}
