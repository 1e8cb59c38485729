/*
 * Shows the notification settings screen and keeps its checkboxes in step with state stored
 * through GCMUtil and with a push server. On activity creation the stored states are loaded into
 * the boxes and listeners are bound. When logged in, the master box registers or unregisters the
 * device, and the sequel, digitized, forthcoming and reserve boxes each resend all four values.
 * Campaign and recommended are only saved locally, and the download-status box is saved through
 * PropertyUtil. Listeners are detached around every programmatic setChecked, so loading or rolling
 * back a state never sends a request. One progress dialog at a time is tracked in mProgress.
 */
package jp.co.sydatra.ebook.view.preference;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.EventObject;

import jp.co.sydatra.base.ebook.download.HttpDownloader;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleNotificationServiceListener;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.preference.NotificationFragmentProvider;
import jp.co.sydatra.ebook.R;
import jp.co.sydatra.ebook.gcm.GCMUtil;
import jp.co.sydatra.ebook.util.LansaTraUtil;

public class NotificationFragment extends Fragment {
    /**
     * Each call to newInstance builds a fresh fragment, so code that holds only the provider's
     * factory interface can create this screen.
     */
    public static NotificationFragmentProvider.NotificationFragmentFactory factory = new NotificationFragmentProvider.NotificationFragmentFactory() {
        @Override
        public Fragment newInstance() {
            return new NotificationFragment();
        }
    };
    /**
     * The progress dialog currently on screen, or null until the first one is shown.
     * showProgressDialog replaces it, and the server callbacks and onPause dismiss it.
     */
    private ProgressDialogFragment mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null root, so the layout's root is not attached to the
        // container here.
        return inflater.inflate(R.layout.preference_notification, null);
    }

    /**
     * All checkbox fields are null until onActivityCreated binds them, so every method below
     * depends on that having run first.
     */
    private CheckBox mCheckNotification;
    private CheckBox mCheckSequel;
    private CheckBox mCheckForthComing;
    private CheckBox mCheckDigitized;
    private CheckBox mCheckReserve;
    private CheckBox mCheckCampaign;
    private CheckBox mCheckRecommended;
    private CheckBox mCheckDownloadStatus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCheckNotification = (CheckBox) getView().findViewById(R.id.checkbox_use_notification);
        mCheckSequel = (CheckBox) getView().findViewById(R.id.checkbox_notification_sequel);
        mCheckForthComing = (CheckBox) getView().findViewById(R.id.checkbox_notification_forthcoming);
        mCheckDigitized = (CheckBox) getView().findViewById(R.id.checkbox_notification_digitized);
        mCheckReserve = (CheckBox) getView().findViewById(R.id.checkbox_notification_reserve);
        mCheckCampaign = (CheckBox) getView().findViewById(R.id.checkbox_notification_campaign);
        mCheckRecommended = (CheckBox) getView().findViewById(R.id.checkbox_notification_recommended);
        mCheckDownloadStatus = (CheckBox) getView().findViewById(R.id.checkbox_download_status);
        // Unchecking clears both downloader notifications at once. Every change, on or off, is
        // saved to the property straight away, and onPause saves it again.
        mCheckDownloadStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // ダウンロード状況の通知を消す
                    NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(HttpDownloader.NOTIFICATION_DOWNLOADING);
                    manager.cancel(HttpDownloader.NOTIFICATION_COMPLETED);
                }
                PropertyUtil.setLibraryDownloadStatus(isChecked);
            }
        });
        // updateNotification sets the master box and binds its listener. updateNotificationItem
        // then sets the six item boxes while their listeners are detached, so loading the stored
        // states makes no server call.
        updateNotification(GCMUtil.getNotificationState());
        updateNotificationItem(GCMUtil.getSequelPublishedState(), GCMUtil.getBookDigitizedState(), GCMUtil.getForthcomingPublishedState(), GCMUtil.getReserveDistributedSate(), GCMUtil.getReserveCampaignState(), GCMUtil.getReserveRecommendedState());
        // For OEM builds, the first section, the second section's border and check row, and the
        // fourth border are hidden.
        if (PropertyUtil.isOEM()) {
            getView().findViewById(R.id.preference_notification_text1).setVisibility(View.GONE);
            getView().findViewById(R.id.preference_notification_border1).setVisibility(View.GONE);
            getView().findViewById(R.id.preference_notification_check_linear1).setVisibility(View.GONE);

            getView().findViewById(R.id.preference_notification_border2).setVisibility(View.GONE);
            getView().findViewById(R.id.preference_notification_check_linear2).setVisibility(View.GONE);

            getView().findViewById(R.id.preference_notification_border4).setVisibility(View.GONE);

            // The new params replace text2's existing ones with wrap-content sizes and a 10dp top
            // margin converted to pixels, for example 20px at a display density of 2.0.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, 0);
            getView().findViewById(R.id.preference_notification_text2).setLayoutParams(params);
        }
        // This disable is not the last word, because setNotificationItemEnable in onResume sets
        // the reserve box's enabled state again. Hiding its rows is what keeps it out of reach.
        if (!HyBookDefine.PREORDER_NOTIFICATION) {
            getView().findViewById(R.id.checkbox_notification_reserve).setEnabled(false);
            getView().findViewById(R.id.preference_notification_border5).setVisibility(View.GONE);
            getView().findViewById(R.id.preference_notification_check_reserve).setVisibility(View.GONE);
            getView().findViewById(R.id.preference_notification_reserve).setVisibility(View.GONE);
            getView().findViewById(R.id.preference_notification_text_reserve).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onActivityCreated, so the item boxes get enabled to match the master
        // box each time the screen returns. Download status is refreshed from the stored property
        // only for a logged-in user.
        setNotificationItemEnable(mCheckNotification.isChecked());
        if (PropertyUtil.isLogin()) {
            mCheckDownloadStatus.setChecked(PropertyUtil.isLibraryDownloadStatus());
        }
    }

    @Override
    public void onPause() {
        // Segments are registered again from the current settings whenever the screen leaves the
        // foreground. The dialog is dismissed so it does not outlive the pause.
        super.onPause();
        // 通知設定変更に伴いセグメントを登録する
        LansaTraUtil.registSegments(getContext());
        // ダウンロード状況設定
        if (PropertyUtil.isLogin()) {
            PropertyUtil.setLibraryDownloadStatus(mCheckDownloadStatus.isChecked());
        }
        dismissProgressDialog();
    }

    private void registerServer() {
        // Called only from the master box listener, for a logged-in user who checked it. When
        // offline, updateNotification unchecks the box with its listener detached, so no
        // unregister request follows.
        if (!NetworkUtil.isNetworkConnected()) {
            showMessageDialog(getString(jp.co.sydatra.base.ebook.R.string.error_network));
            updateNotification(false);
            return;
        }

        showProgressDialog(jp.co.sydatra.base.ebook.R.string.preference_notification_process_registering);
        // With the preorder flag off, false is sent for reserve whatever the box shows.
        final boolean isFreeReserve = HyBookDefine.PREORDER_NOTIFICATION
                ? mCheckReserve.isChecked()
                : false;
        GCMUtil.registerServer(mCheckSequel.isChecked(), mCheckDigitized.isChecked(), mCheckForthComing.isChecked(), isFreeReserve, new SimpleNotificationServiceListener() {
            @Override
            public void onRegistNotificationServiceDeviceInfo(boolean success, int errorCode, String errorMessage, EventObject data) {
                // On failure the master box is unchecked without firing its listener, and the
                // stored state is turned off. On success the device is marked registered, all four
                // categories are stored from the boxes and the items are enabled. Reserve is
                // stored from the box, not from the value sent.
                dismissProgressDialog();
                if (!success) {
                    updateNotification(false);
                    GCMUtil.setNotificationState(false);
                    showMessageDialog(errorMessage);
                } else {
                    GCMUtil.setServerRegistration(true);
                    GCMUtil.setNotificationState(true);
                    GCMUtil.setSequelPublishedState(mCheckSequel.isChecked());
                    GCMUtil.setForthcomingPublishedState(mCheckForthComing.isChecked());
                    GCMUtil.setBookDigitizedState(mCheckDigitized.isChecked());
                    GCMUtil.setReserveDistributedSate(mCheckReserve.isChecked());
                    setNotificationItemEnable(true);
                }
            }
        });

        // This is stored now, so the segment registration below follows the master box as it is
        // now. A failed request stores it as off again.
        if (mCheckNotification.isChecked()) {
            GCMUtil.setNotificationState(true);
        } else {
            GCMUtil.setNotificationState(false);
        }

        // 通知設定に合わせてセグメントを再度設定してRichFlyerに通知する
        LansaTraUtil.registSegments(getContext());
    }

    /**
     * The flags name the single box that triggered this call, and none set means the reserve box.
     * All current box values are always sent.
     */
    private void updateServer(final boolean isSequelChanged, final boolean isDigitizedChanged,
                              final boolean isForthcomingChanged) {
        // Unlike registerServer and unregisterServer, no network check comes before this request.
        showProgressDialog(jp.co.sydatra.base.ebook.R.string.preference_notification_process_updating);
        final boolean isFreeReserve = HyBookDefine.PREORDER_NOTIFICATION
                ? mCheckReserve.isChecked()
                : false;
        GCMUtil.registerServer(mCheckSequel.isChecked(), mCheckDigitized.isChecked(), mCheckForthComing.isChecked(), isFreeReserve, new SimpleNotificationServiceListener() {
            @Override
            public void onRegistNotificationServiceDeviceInfo(boolean success, int errorCode, String errorMessage, EventObject data) {
                dismissProgressDialog();
                if (!success) {
                    // Nothing was stored on failure, so only the boxes need rolling back. Each is
                    // read as it is now, and only the one that triggered the call is inverted.
                    // Example: sequel is unchecked (true to false) and the request fails.
                    // isSequelNewValue reads false, isSequelChanged flips it to true, and
                    // updateNotificationItem re-checks sequel with its listener detached, so no
                    // second request is sent.
                    boolean isSequelNewValue = mCheckSequel.isChecked();
                    boolean isForthcomingNewValue = mCheckForthComing.isChecked();
                    boolean isDigitizedNewValue = mCheckDigitized.isChecked();
                    boolean isReserveNewValue = mCheckReserve.isChecked();
                    if (isSequelChanged) { // 続刊・無料着信に変更があった場合は反転する
                        isSequelNewValue = !isSequelNewValue;
                    }
                    if (isDigitizedChanged) { // 電子化着信に変更があった場合は反転する
                        isDigitizedNewValue = !isDigitizedNewValue;
                    }
                    if (isForthcomingChanged) { // 発売着信に変更があった場合は反転する
                        isForthcomingNewValue = !isForthcomingNewValue;
                    }
                    // When none of the three flags is set, the call came from the reserve box, so
                    // that is the one reverted.
                    if (!isSequelChanged && !isDigitizedChanged && !isForthcomingChanged) {
                        isReserveNewValue = !isReserveNewValue;
                    }
                    // Campaign and recommended are passed through as they are, because they never
                    // take part in the server request.
                    updateNotificationItem(isSequelNewValue, isDigitizedNewValue, isForthcomingNewValue, isReserveNewValue, mCheckCampaign.isChecked(), mCheckRecommended.isChecked());
                    showMessageDialog(errorMessage);
                } else {
                    // Reserve is stored from the box even when the preorder flag sent false in its
                    // place.
                    GCMUtil.setSequelPublishedState(mCheckSequel.isChecked());
                    GCMUtil.setBookDigitizedState(mCheckDigitized.isChecked());
                    GCMUtil.setForthcomingPublishedState(mCheckForthComing.isChecked());
                    GCMUtil.setReserveDistributedSate(mCheckReserve.isChecked());
                }
            }
        });
    }

    private void unregisterServer() {
        // When offline, the master box is checked again with its listener detached, so no register
        // request is triggered.
        if (!NetworkUtil.isNetworkConnected()) {
            showMessageDialog(getString(jp.co.sydatra.base.ebook.R.string.error_network));
            updateNotification(true);
            return;
        }
        showProgressDialog(jp.co.sydatra.base.ebook.R.string.preference_notification_process_unregistering);
        // On success, the registration and the notification state are cleared and the items are
        // disabled. On failure only a message is shown, so the master box stays unchecked while
        // the stored state and registration keep their earlier values.
        GCMUtil.unregisterServer(new SimpleNotificationServiceListener() {
            @Override
            public void onRegistNotificationServiceDeviceInfo(boolean success, int errorCode, String errorMessage, EventObject data) {
                dismissProgressDialog();
                if (success) {
                    GCMUtil.setServerRegistration(false);
                    GCMUtil.setNotificationState(false);
                    setNotificationItemEnable(false);
                } else {
                    showMessageDialog(getString(jp.co.sydatra.base.ebook.R.string.preference_notification_error_unregister));
                }
            }
        });
    }

    /**
     * The listener is detached while the box is set and then bound again. Setting the box in code
     * therefore never starts register or unregister; only a change by the user does.
     */
    private void updateNotification(boolean isChecked) {
        mCheckNotification.setOnCheckedChangeListener(null);
        mCheckNotification.setChecked(isChecked);
        mCheckNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For a logged-out user nothing goes to the server: only the stored state and the
                // item enablement follow the box.
                if (PropertyUtil.isLogin()) {
                    if (isChecked) {
                        // 通知ONにしたらサーバへレジュエスト通知
                        registerServer();
                    } else {
                        // 通知OFFしたらサーバへリジュエスト解除
                        unregisterServer();
                    }
                } else {
                    // ログインがされていない場合は通知設定のみ変更、項目情報を変更
                    GCMUtil.setNotificationState(isChecked);
                    setNotificationItemEnable(isChecked);
                }
            }
        });
    }

    /**
     * Logged out, the four server-backed boxes, the download box and the children of their row
     * containers are disabled whatever isCheckMark is. Logged in, the four server-backed boxes and
     * their rows follow isCheckMark. Example: a logged-out user with the master box on gets only
     * campaign and recommended enabled.
     */
    private void setNotificationItemEnable(boolean isCheckMark) {
        if (!PropertyUtil.isLogin()) {
            mCheckSequel.setEnabled(false);
            mCheckDigitized.setEnabled(false);
            mCheckReserve.setEnabled(false);
            mCheckForthComing.setEnabled(false);
            mCheckDownloadStatus.setEnabled(false);
            // Each row container's children are disabled along with its checkbox, so the whole row
            // follows the same state.
            ViewGroup itemSequelContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_sequel);
            for (int i = 0; i < itemSequelContainer.getChildCount(); i++) {
                itemSequelContainer.getChildAt(i).setEnabled(false);
            }
            ViewGroup itemdigitizedContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_digitized);
            for (int i = 0; i < itemdigitizedContainer.getChildCount(); i++) {
                itemdigitizedContainer.getChildAt(i).setEnabled(false);
            }
            ViewGroup itemReserveContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_reserve);
            for (int i = 0; i < itemReserveContainer.getChildCount(); i++) {
                itemReserveContainer.getChildAt(i).setEnabled(false);
            }
            ViewGroup itemForthcomingContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_forthcoming);
            for (int i = 0; i < itemForthcomingContainer.getChildCount(); i++) {
                itemForthcomingContainer.getChildAt(i).setEnabled(false);
            }

            ViewGroup itemDownloadContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_download);
            for (int i = 0; i < itemDownloadContainer.getChildCount(); i++) {
                itemDownloadContainer.getChildAt(i).setEnabled(false);
            }
        } else {
            // The logged-in branch never touches the download box, so it keeps whatever enabled
            // state it already had.
            mCheckSequel.setEnabled(isCheckMark);
            mCheckDigitized.setEnabled(isCheckMark);
            mCheckReserve.setEnabled(isCheckMark);
            mCheckForthComing.setEnabled(isCheckMark);
            ViewGroup itemSequelContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_sequel);
            for (int i = 0; i < itemSequelContainer.getChildCount(); i++) {
                itemSequelContainer.getChildAt(i).setEnabled(isCheckMark);
            }
            ViewGroup itemdigitizedContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_digitized);
            for (int i = 0; i < itemdigitizedContainer.getChildCount(); i++) {
                itemdigitizedContainer.getChildAt(i).setEnabled(isCheckMark);
            }
            ViewGroup itemReserveContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_reserve);
            for (int i = 0; i < itemReserveContainer.getChildCount(); i++) {
                itemReserveContainer.getChildAt(i).setEnabled(isCheckMark);
            }
            ViewGroup itemForthcomingContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_forthcoming);
            for (int i = 0; i < itemForthcomingContainer.getChildCount(); i++) {
                itemForthcomingContainer.getChildAt(i).setEnabled(isCheckMark);
            }
        }

        // Campaign and recommended are saved only on the device, so they follow isCheckMark
        // whether or not the user is logged in.
        mCheckCampaign.setEnabled(isCheckMark);
        mCheckRecommended.setEnabled(isCheckMark);

        ViewGroup itemReserveCampaignContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_campaign);
        for (int i = 0; i < itemReserveCampaignContainer.getChildCount(); i++) {
            itemReserveCampaignContainer.getChildAt(i).setEnabled(isCheckMark);
        }

        ViewGroup itemReserveRecommendedContainer = (ViewGroup) getView().findViewById(R.id.preference_notification_recommended);
        for (int i = 0; i < itemReserveRecommendedContainer.getChildCount(); i++) {
            itemReserveRecommendedContainer.getChildAt(i).setEnabled(isCheckMark);
        }
    }

    /**
     * Arguments are in the order sequel, digitized, forthcoming, reserve, campaign, recommended,
     * and each caller must match it. Each box is detached, set and rebound so that setting it here
     * sends nothing.
     */
    private void updateNotificationItem(boolean isSequelCheck, boolean isDigitizedCheck, boolean isForthcomingCheck, boolean isReserveCheck, boolean isReserveCampaignCheck, boolean isReserveRecommendedCheck) {
        mCheckSequel.setOnCheckedChangeListener(null);
        mCheckSequel.setChecked(isSequelCheck);
        mCheckSequel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The true flag tells updateServer that sequel is the box to invert if the request
                // fails.
                updateServer(true, false, false);
            }
        });

        mCheckDigitized.setOnCheckedChangeListener(null);
        mCheckDigitized.setChecked(isDigitizedCheck);
        mCheckDigitized.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateServer(false, true, false);
            }
        });

        mCheckForthComing.setOnCheckedChangeListener(null);
        mCheckForthComing.setChecked(isForthcomingCheck);
        mCheckForthComing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateServer(false, false, true);
            }
        });

        mCheckReserve.setOnCheckedChangeListener(null);
        mCheckReserve.setChecked(isReserveCheck);
        mCheckReserve.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // All three flags false tell updateServer that the reserve box triggered the call.
                updateServer(false, false, false);
            }
        });

        mCheckCampaign.setOnCheckedChangeListener(null);
        mCheckCampaign.setChecked(isReserveCampaignCheck);
        mCheckCampaign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Campaign is saved locally only and makes no server request, so it has no
                // rollback path.
                GCMUtil.setReserveCampaignState(isChecked);
            }
        });

        mCheckRecommended.setOnCheckedChangeListener(null);
        mCheckRecommended.setChecked(isReserveRecommendedCheck);
        mCheckRecommended.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GCMUtil.setReserveRecommendedState(isChecked);
            }
        });
    }

    private void showProgressDialog(int resId) {
        // Any earlier dialog is dismissed first, so only one is tracked at a time. Making it
        // non-cancelable keeps it up until a callback or onPause dismisses it.
        dismissProgressDialog();
        mProgress = ProgressDialogFragment.newInstance(null, getString(resId));
        mProgress.setCancelable(false);
        mProgress.show(getActivity().getSupportFragmentManager(), "showProgress");
    }

    private void dismissProgressDialog() {
        // mProgress is not cleared after dismiss, so later calls run this check again on the same
        // instance.
        if (mProgress != null && mProgress.getShowsDialog()) {
            mProgress.dismiss();
        }
    }

    private void showMessageDialog(String message) {
        // The OK button has no listener and only closes the dialog.
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(jp.co.sydatra.base.ebook.R.string.ok, null).create().show();
    }
}
