/*
 * Runs the secret bookshelf settings screen. It binds the rows of preference_library_secret,
 * switches them between register and change wording depending on whether a secret password exists,
 * and routes clicks for locking, password change, reset, reminder and biometric use through chains
 * of LibraryDialogFragment and BaseDialogFragment dialogs. New passwords must be ASCII letters and
 * digits, 4 to 12 characters long and typed twice before SecretBookShelfUtil stores them.
 * Biometric checks use BiometricPrompt on Android P and later and FingerprintManager with an
 * in-app dialog below that; a lockout or choosing to type the password leads to a password dialog.
 * Lock state lives in SecretBookShelfUtil and the biometric choice in the PropertyUtil touch-ID
 * flag, and lock changes are posted on Bus as SecretLibraryLockedEvent, which this fragment also
 * receives between onAttach and onDetach.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.library.PasswordService;
import jp.co.sydatra.base.ebook.net.library.PasswordServiceListener;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DeviceDependency;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NameValidator;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryDialogFragment;

import org.greenrobot.eventbus.Subscribe;

/**
 * 本棚設定の秘密の本棚のFragment
 */
public class LibrarySecretFragment extends Fragment {

    /**
     * Label of the password row. setPrefelenceVisiblety sets it to the change text when a secret
     * password exists and to the register text otherwise.
     */
    private TextView passwordContentTextView;
    private TextView passwordSummaryTextView;
    private TextView passwordTitleTextView;
    /**
     * Rows that setPrefelenceVisiblety hides with GONE while no password is registered and shows
     * again once one exists.
     */
    private View passwordSettingLinear;
    private View lockSetLinear;
    private View lockSetTitleLinear;
    /**
     * Check mark for the biometric option. Every path that turns the option on sets this box and
     * the PropertyUtil touch-ID flag together, but several paths clear only the flag.
     */
    private CheckBox tachIdSetCheckBox;
    /**
     * Check mark for the lock row. It is written only through setLockSetStringOrCheck, which keeps
     * it in step with the row's title and text.
     */
    private CheckBox lockSetCheckBox;
    /**
     * Lock-row labels. setLockSetStringOrCheck swaps them between the lock wording and the unlock
     * wording.
     */
    public TextView lockSetTitleTextView;
    public TextView lockSetContentTextView;


    /**
     * Used only below Android P. returnFingerprintManager fetches it from the system service in
     * several methods and it may be null, so callers test it before the two helper wrappers
     * dereference it.
     */
    private FingerprintManager fingerprintManager;
    /**
     * Filled from BiometricManager.from in checkFingerprintAuthentication, and only while the
     * touch-ID flag is on. It is used to see whether any biometric is enrolled.
     */
    private BiometricManager biometricManager;

    /**
     * Holds the most recently started BiometricPrompt. Each path that starts a prompt builds a new
     * one with its own callback on the activity's main executor.
     */
    private BiometricPrompt biometricPrompt;

    /**
     * Inflates the layout, binds every view field, then sets the initial state and the click
     * listeners. The views are looked up before anything else because
     * checkFingerprintAuthentication and setPrefelenceVisiblety write to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.preference_library_secret, container,
                false);

        tachIdSetCheckBox = rootView.findViewById(R.id.sercret_check_touchid);

        passwordContentTextView = rootView.findViewById(R.id.preference_library_secret_password_button);

        passwordSettingLinear = rootView.findViewById(R.id.preference_secret_Linear3);

        passwordTitleTextView = rootView.findViewById(R.id.preference_secret_setting);
        passwordSummaryTextView = rootView.findViewById(R.id.preference_library_secret_password_button_summary);


        lockSetLinear = rootView.findViewById(R.id.preference_secret_linear1);
        lockSetTitleLinear = rootView.findViewById(R.id.preference_secret_Linear2);

        lockSetCheckBox = rootView.findViewById(R.id.sercret_check_rock);

        lockSetTitleTextView = rootView.findViewById(R.id.preference_secret_lock_title);

        lockSetContentTextView = rootView.findViewById(R.id.preference_secret_lock_text);


        // Must run after tachIdSetCheckBox is bound, since it may uncheck it. Below P it also
        // fills fingerprintManager, which the visibility block further down reads.
        checkFingerprintAuthentication();
        //初期表示
        setPrefelenceVisiblety();

        // Reads the flag after checkFingerprintAuthentication may have cleared it, so the box
        // shows the corrected value.
        tachIdSetCheckBox.setChecked(PropertyUtil.getTouchIdUseFlag());

        // Both branches attach the same listener; only the initial check mark and wording differ.
        // switchLibraryLock reads the lock state again at click time, so one listener serves both
        // states after later lock changes.
        if (SecretBookShelfUtil.getLibraryIsLocked()) {
            setLockSetStringOrCheck(true);
            lockSetLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchLibraryLock();
                }
            });
        } else {
            setLockSetStringOrCheck(false);
            lockSetLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchLibraryLock();
                }
            });
        }




        // Password row. With no password it starts registration; otherwise it starts a change,
        // which a biometric match can shorten by skipping the current-password check.
        rootView.findViewById(R.id.preference_library_secret_password_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!SecretBookShelfUtil.isExistsSecretPassword()) {
                    // パスワード登録
                    if (!PropertyUtil.isSecretCautionDialog()) {
                        Bundle arg = new Bundle();
                        arg.putInt("messageId", R.string.library_secret_password_sync_caution);
                        LibraryDialogFragment dialogFragment = new LibraryDialogFragment();
                        dialogFragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, arg,  new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                                // Any button on the caution dialog saves the checkbox state and
                                // then opens registration. Only a cancel stops the flow here.
                                CheckBox cb = dialogFragment.getDialog().findViewById(R.id.dialog_checkbox);
                                PropertyUtil.setSecretCautionDialog(cb.isChecked());
                                showEditPasswordDialog();
                            }

                            @Override
                            public void onCancelDialog(BaseDialogFragment dialogFragment) {
                                //No Action
                            }
                        });
                    } else {
                        showEditPasswordDialog();
                    }
                } else {
                    //パスワード変更
                    if(PropertyUtil.getTouchIdUseFlag()){
                        // With the biometric option on, a match opens the change dialog with
                        // fpSuccessFlag true, which skips the current-password check. A lockout or
                        // choosing the password path ends in onErrorEvent, which opens the full
                        // dialog that requires the current password.
                        setTouchIdDialog(R.string.library_secret_edit_password_title, 0, new LibrarySecretEventListener() {
                            @Override
                            public void onSucceededEvent() {
                                showPasswordCheckRedistDialog(true);

                            }

                            @Override
                            public void onErrorEvent() {
                                showPasswordCheckRedistDialog(false);
                            }
                        }, new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                                // BUTTON_POSITIVE is the in-app fingerprint dialog's
                                // enter-password button, so only that button leads to the full
                                // password form. This listener is used only below P, where that
                                // dialog is shown.
                                if (button == DialogInterface.BUTTON_POSITIVE){
                                    showPasswordCheckRedistDialog(false);
                                }
                            }

                            @Override
                            public void onCancelDialog(BaseDialogFragment dialogFragment) {

                            }
                        });


                    } else {
                        showPasswordCheckRedistDialog(false);

                    }


                }
            }
        });

        // Reset row. With the biometric option on, a match replaces the password check. Otherwise,
        // or after a lockout, showResetSecretDialog asks for the password.
        rootView.findViewById(R.id.preference_library_secret_reset_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //パスワードリセット
                if (PropertyUtil.getTouchIdUseFlag()) {
                    // This signal is separate from the one showTouchIdDialog creates. The in-app
                    // dialog listener below cancels it, and that listener is used only below P.
                    CancellationSignal cancellationSignal = new CancellationSignal();
                    setTouchIdDialog(R.string.preference_library_secret_section_reset, 0, new LibrarySecretEventListener() {
                                @Override
                                public void onSucceededEvent() {
                                    // After a biometric match the reset still asks for an OK
                                    // confirmation. Only its positive button wipes the password
                                    // and flags.
                                    Bundle arg = new Bundle();
                                    arg.putInt("titleId", R.string.preference_library_secret_section_reset);
                                    arg.putInt("messageId", R.string.library_secret_reset_password_message_accept);
                                    arg.putInt("positiveId", R.string.ok);
                                    BaseDialogFragment dialogFragment = new BaseDialogFragment();
                                    dialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM,arg, new BaseDialogFragment.DialogListener() {
                                        @Override
                                        public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                                resetSecretPasswordAndFlags();
                                            }
                                        }

                                        @Override
                                        public void onCancelDialog(BaseDialogFragment dialogFragment) {
                                            //No Action
                                        }
                                    });

                                }

                                @Override
                                public void onErrorEvent() {
                                    // A lockout or the prompt's negative button falls back to the
                                    // password-based reset dialog.
                                    showResetSecretDialog();

                                }
                            },
                            new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                                    cancellationSignal.cancel();
                                    // DialogInterface gives positive -1, negative -2 and neutral
                                    // -3, so button > -2 holds for positive and any non-negative
                                    // code, and those open the password reset.
                                    // setTouchIdDialogListener wraps this listener and returns
                                    // early on codes below -1, so in practice only positive or
                                    // non-negative codes reach this body.
                                    if (button > -2){
                                        showResetSecretDialog();
                                    }


                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialogFragment) {
                                    cancellationSignal.cancel();
                                }
                            });

                } else {
                    // Without the biometric option the reset goes straight to the password check.
                    // showResetSecretDialog itself refuses while a sync runs.
                    showResetSecretDialog();
                }

            }
        });

        // STORE_LINK selects the reminder row's action. When it is true the row requests a
        // reminder mail; otherwise it shows a confirmation that logs out through the host
        // activity.
        if (HyBookDefine.STORE_LINK) {
            //リマインダー
            rootView.findViewById(R.id.preference_library_secret_reminder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemindDialog();
                }

            });

        } else {
            //リマインダー→ストア版以外はアプリのデータ削除
            rootView.findViewById(R.id.preference_library_secret_reminder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appDataDelete();

                }

            });
        }
        //生態認証
        if (!DeviceDependency.DEVICE_DISABLE_FINGERPRINT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                rootView.findViewById(R.id.preference_secret_touchid).setVisibility(View.VISIBLE);
            } else {
                if (fingerprintManager != null && isHardwareDetectedFingerprintManager()) {
                    rootView.findViewById(R.id.preference_secret_touchid).setVisibility(View.VISIBLE);
                    if(!hasEnrolledFingerprintsFingerprintManager()){
                        rootView.findViewById(R.id.preference_secret_touchid).setSelected(false);
                        PropertyUtil.setTouchIdUseFlag(false);
                    }
                } else {
                    rootView.findViewById(R.id.preference_secret_touchid).setVisibility(View.INVISIBLE);
                }
            }

        } else {
            rootView.findViewById(R.id.preference_secret_touchid).setVisibility(View.INVISIBLE);

        }

        // Tapping while the option is on turns it off at once with no check. Turning it on needs a
        // successful BiometricPrompt on P and later, or enrolled fingerprints below P.
        rootView.findViewById(R.id.preference_secret_touchid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //生態認証
                if (PropertyUtil.getTouchIdUseFlag()) {
                    tachIdSetCheckBox.setChecked(false);
                    PropertyUtil.setTouchIdUseFlag(false);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        //BiometricPrompt
                        biometricPrompt = new BiometricPrompt(getActivity(), getActivity().getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {

                            @Override
                            public void onAuthenticationSucceeded(@NonNull  BiometricPrompt.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                tachIdSetCheckBox.setChecked(true);
                                PropertyUtil.setTouchIdUseFlag(true);
                            }

                            @Override
                            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);

                                // A user cancel or the Cancel button ends quietly. Any other error
                                // shows the unregistered message and leaves the option off.
                                if (errorCode != BiometricPrompt.ERROR_USER_CANCELED && errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                                    showSecretAlertDialog(R.string.preference_library_secret_touchid, R.string.library_secret_touchid_unregistered_message, null);
                                }
                            }
                        });

                        // The flag is written only from onAuthenticationSucceeded. A non-matching
                        // scan reaches the default onAuthenticationFailed, leaves the option off
                        // and lets the prompt keep waiting.
                        biometricPrompt.authenticate(setupBiometricPromptInfo(R.string.preference_library_secret_touchid_title, R.string.library_secret_touchid_check_message, R.string.cancel));

                    } else {
                        // Below P, enrolment alone turns the option on; no fingerprint is scanned
                        // here.
                        if (fingerprintManager != null && hasEnrolledFingerprintsFingerprintManager()) {
                            tachIdSetCheckBox.setChecked(true);
                            PropertyUtil.setTouchIdUseFlag(true);
                        } else {
                            // With no manager or no enrolled fingerprint, the option stays off and
                            // the unregistered alert is shown.
                            showSecretAlertDialog(R.string.preference_library_secret_touchid, R.string.library_secret_touchid_unregistered_message, null);
                        }
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Both wrappers dereference fingerprintManager directly, so call them only after a non-null
     * check.
     */
    private boolean isHardwareDetectedFingerprintManager() {

        return fingerprintManager.isHardwareDetected();
    }
    private boolean hasEnrolledFingerprintsFingerprintManager() {

        return fingerprintManager.hasEnrolledFingerprints();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Paired with onPause: resume calls endLockTimer and pause calls startLockTimer, each on a
     * newly constructed BaseActivity. Resume also reruns checkFingerprintAuthentication, so
     * enrolment removed in system settings while away clears the option.
     */
    @Override
    public void onResume() {
        super.onResume();
        new BaseActivity().endLockTimer();
        checkFingerprintAuthentication();

    }

    @Override
    public void onPause() {
        super.onPause();
        new BaseActivity().startLockTimer();

    }


    /**
     * Registration on Bus lasts from attach to detach, and onSecretLibraryLockedEvent can be
     * delivered only within that window. Change the two calls together.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bus.getInstance().register(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);

    }


    /**
     * Toggles the library lock from the lock row. Nothing changes while a sync runs. Unlocking
     * needs a biometric match or the password. Locking needs a registered password; with none, it
     * first runs registration.
     */
    private void switchLibraryLock() {
        if (Application.getApplication().isSyncExecuting()) {
            // The toast is the only feedback and the lock state stays as it was.
            Toast.makeText(getContext(), R.string.library_secret_lock_cannot, Toast.LENGTH_SHORT).show();
            return;
        }

        if (SecretBookShelfUtil.getLibraryIsLocked()) {
            //UnLockする。パスワード確認の必要ある(タッチＩＤ設定済みの場合は、指紋照合)
            if(PropertyUtil.getTouchIdUseFlag()){
                // Null listeners select the default outcome in showTouchIdDialog. A match calls
                // setLibraryUnLock, and a lockout or the password choice opens a password dialog
                // that unlocks when the password is correct.
                setTouchIdDialog(R.string.library_secret_unlock_password_title, 0, null, null);
            } else {
                showCheckPasswordDialog(getFragmentManager(), new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(final BaseDialogFragment passwordDialog, int button) {
                        EditText passwordEditText = (EditText) passwordDialog.getDialog().findViewById(R.id.dialog_edittext);
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        // A wrong password shows an alert whose click reopens this same dialog
                        // through showAgain, so the user can retry until they cancel.
                        if (SecretBookShelfUtil.checkSecretPassword(passwordEditText.getText().toString())) {
                            setLibraryUnLock();
                        } else {
                            showSecretAlertDialog(R.string.preference_library_secret_lock_unlock, R.string.library_secret_password_invalid_error, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                                    passwordDialog.showAgain(getFragmentManager());
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment dialogFragment) {
                                    //No Action
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment dialogFragment) {
                        //No Action
                    }
                });
            }
            return;

        } else {
            //Lockする。
            //パスワードが登録済か確認する
            if (SecretBookShelfUtil.isExistsSecretPassword()) {
                //Lock
                setLibraryLock();

            } else {
                // With no password yet, this step asks for one. On success it stores the password,
                // refreshes the rows and locks the library.
                Bundle arg = new Bundle();
                arg.putInt("messageId", R.string.library_secret_edit_password_message);
                LibraryDialogFragment dialogFragment = new LibraryDialogFragment();
                dialogFragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_PASSWORD_REGIST, arg, new BaseDialogFragment.DialogListener() {
                    // Accepts ASCII letters and digits only, with at least one character. For
                    // example, abc_1 fails, and so does any non-ASCII character. Each listener
                    // object compiles its own copy of the pattern.
                    final Pattern PASS_PATTERN = Pattern.compile("^[a-zA-Z0-9]+$");

                    @Override
                    public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                        EditText passwordEditText = (EditText) dialogFragment.getDialog().findViewById(R.id.dialog_edittext);
                        EditText passwordConfirmEditText = (EditText) dialogFragment.getDialog().findViewById(R.id.dialog_edittext_confirm);

                        Matcher passwordMatcher = PASS_PATTERN.matcher(passwordEditText.getText().toString());
                        Matcher confirmMatcher = PASS_PATTERN.matcher(passwordConfirmEditText.getText().toString());

                        // On this path a format failure dismisses the entry dialog and its alert
                        // has no retry listener, so the user starts again from the lock row. An
                        // empty field also fails here, because + needs at least one character.
                        if (!passwordMatcher.matches() || !confirmMatcher.matches()) {

                            showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_invalid_error, null);
                            dialogFragment.dismiss();
                            return;
                        }


                        if (!NameValidator.checkNotEmpty(passwordEditText.getText().toString())) {
                            showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_invalid_error, null);
                            dialogFragment.dismiss();
                            return;
                        } else {
                            // Both fields must match exactly. A mismatch also closes the entry
                            // dialog.
                            if (!passwordEditText.getText().toString().equals(passwordConfirmEditText.getText().toString())) {
                                //不一致
                                showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_notequal_error, null);
                                dialogFragment.dismiss();

                                return;
                            }
                        }

                        //入力文字数チェック
                        String textString = passwordEditText.getText().toString();

                        // Length is counted in chars and must be 4 to 12 inclusive. For example,
                        // abc (3) and abcdefghijklm (13) fail, while abcd1234 (8) passes. On
                        // success the password is stored, the hidden rows are revealed and the
                        // library is locked at once.
                        if (textString.length() >= 4 && textString.length() <= 12) {
                            //秘密の本棚用のパスワードを登録
                            SecretBookShelfUtil.registSecretPassword(textString);
                            setPrefelenceVisiblety();
                            setLibraryLock();
                            return;

                        } else {

                            showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_invalid_error, null);
                            return;
                        }


                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment dialogFragment) {
                        //No Action
                    }
                });


            }
        }
    }

    /**
     * Registers a first password from the password row. Every failure alert carries retryListener,
     * which reopens the same entry dialog through showAgain. The checks run in this order: format,
     * empty, match, length.
     */
    private void showEditPasswordDialog() {
        Bundle arg = new Bundle();
        arg.putInt("messageId", R.string.library_secret_edit_password_message);
        LibraryDialogFragment dialogFragment = new LibraryDialogFragment();
        dialogFragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_PASSWORD_REGIST, arg, new BaseDialogFragment.DialogListener() {
            final Pattern PASS_PATTERN = Pattern.compile("^[a-zA-Z0-9]+$");

            @Override
            public void onClickDialog(final BaseDialogFragment passwordSetDialog, int button) {
                final BaseDialogFragment.DialogListener retryListener = new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                        passwordSetDialog.showAgain(getFragmentManager());
                    }
                    @Override
                    public void onCancelDialog(BaseDialogFragment dialogFragment) {
                        //No Action
                    }
                };

                EditText passwordEditText = (EditText) passwordSetDialog.getDialog().findViewById(R.id.dialog_edittext);
                EditText passwordConfirmEditText = (EditText) passwordSetDialog.getDialog().findViewById(R.id.dialog_edittext_confirm);

                Matcher matcherOne = PASS_PATTERN.matcher(passwordEditText.getText().toString());
                Matcher matcherTwo = PASS_PATTERN.matcher(passwordConfirmEditText.getText().toString());

                // Picks the message for a format failure. If both fields have text it is the
                // invalid-format message; otherwise it is the empty-input message. For example, an
                // empty field with abcd gives the empty message, and ab-cd typed twice gives the
                // invalid message.
                if (!matcherOne.matches() || !matcherTwo.matches()) {

                    if (NameValidator.checkNotEmpty(passwordEditText.getText().toString())
                            && NameValidator.checkNotEmpty(passwordConfirmEditText.getText().toString())) {
                        showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_invalid_error, retryListener);
                    } else {
                        //未入力
                        showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_empty_error_regist, retryListener);
                    }
                    // Only this failure branch dismisses the entry dialog explicitly before the
                    // alert's retry reopens it.
                    passwordSetDialog.dismiss();
                    return;
                }
                if (!NameValidator.checkNotEmpty(passwordEditText.getText().toString())) {
                    showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_invalid_error, retryListener);
                    return;
                } else {
                    if (!passwordEditText.getText().toString().equals(passwordConfirmEditText.getText().toString())) {
                        //相違
                        showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_notequal_error, retryListener);
                        return;

                    }
                }
                //入力文字数チェック
                String textString = passwordEditText.getText().toString();

                // Same 4-to-12 rule as the lock path. After storing, the confirmation alert's
                // click offers biometric use with mes 0, which selects the first-time text in
                // setFingerprintAuthentication.
                if (textString.length() >= 4 && textString.length() <= 12) {
                    //秘密の本棚用のパスワードを登録
                    SecretBookShelfUtil.registSecretPassword(textString);
                    showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_registed, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                                showTouchIdUseConfirmationDialog(R.string.library_secret_regist_password_title, 0);
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment dialogFragment) {
                            //No Action
                        }
                    });
                    setPrefelenceVisiblety();
                    // Posts the current lock state after registration. Unlike the lock-row path,
                    // this path does not lock the library.
                    Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(SecretBookShelfUtil.getLibraryIsLocked()));

                    return;

                } else {

                    showSecretAlertDialog(R.string.library_secret_regist_password_title, R.string.library_secret_password_invalid_error, retryListener);
                    return;
                }

            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialogFragment) {
                //No Action
            }
        });

    }

    /**
     * Changes an existing password using three fields: current, new and confirm. fpSuccessFlag
     * true means a biometric match has already passed, so the current field may be empty and is
     * not checked.
     */
    private void showPasswordCheckRedistDialog(final boolean fpSuccessFlag) {
        Bundle arg = new Bundle();
        arg.putInt("messageId", R.string.library_secret_edit_password_message);
        arg.putBoolean("fpSuccessFlag", fpSuccessFlag);
        LibraryDialogFragment dialogFragment = new LibraryDialogFragment();
        dialogFragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_PASSWORD_CHECK_REGIST, arg, new BaseDialogFragment.DialogListener() {
            final Pattern PASS_PATTERN = Pattern.compile("^[a-zA-Z0-9]+$");

            @Override
            public void onClickDialog(final BaseDialogFragment passwordSetDialog, int button) {
                final BaseDialogFragment.DialogListener retryListener = new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                        passwordSetDialog.showAgain(getFragmentManager());
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment dialogFragment) {
                        //No Action
                    }
                };

                EditText passwordEditText = (EditText) passwordSetDialog.getDialog().findViewById(R.id.dialog_edittext_check);
                EditText createEditText = (EditText) passwordSetDialog.getDialog().findViewById(R.id.dialog_edittext_regist);

                EditText confirmEditText = (EditText) passwordSetDialog.getDialog().findViewById(R.id.dialog_edittext_confirm);

                Matcher createMatcher = PASS_PATTERN.matcher(createEditText.getText().toString());
                Matcher confirmMatcher = PASS_PATTERN.matcher(confirmEditText.getText().toString());

                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                String checkPassword = passwordEditText.getText().toString();


                // Both new fields must be non-empty, and the current one too unless fpSuccessFlag
                // is true. For example, with fpSuccessFlag false and an empty current field, this
                // fails with the reset-password message.
                if(!NameValidator.checkNotEmpty(confirmEditText.getText().toString()) || !NameValidator.checkNotEmpty(createEditText.getText().toString()) || (checkPassword.length() <= 0 && !fpSuccessFlag)){
                    showSecretAlertDialog(R.string.library_secret_edit_password_title, R.string.library_secret_reset_password_message, retryListener);
                    return;
                }


                //パスワードチェック
                if (!SecretBookShelfUtil.checkSecretPassword(checkPassword) && !fpSuccessFlag) {
                    // A wrong current password is rejected only when no biometric match happened.
                    // With fpSuccessFlag true, the typed value is ignored.
                    showSecretAlertDialog(R.string.library_secret_edit_password_title, R.string.library_secret_password_invalid_error, retryListener);
                    return;
                }


                // The format applies to both new fields before they are compared.
                if (!createMatcher.matches() || !confirmMatcher.matches()) {

                    showSecretAlertDialog(R.string.library_secret_edit_password_title, R.string.library_secret_password_invalid_error, retryListener);
                    return;
                } else {
                    if (!createEditText.getText().toString().equals(confirmEditText.getText().toString())) {
                        //不一致
                        showSecretAlertDialog(R.string.library_secret_edit_password_title, R.string.library_secret_password_notequal_error, retryListener);
                        return;
                    }
                }
                //入力文字数チェック
                String textString = createEditText.getText().toString();

                // Stores the new password when it is 4 to 12 characters long. On the confirmation
                // click, biometric use is offered and the rows are refreshed only while the option
                // is still off.
                if (textString.length() >= 4 && textString.length() <= 12) {
                    //パスワード登録
                    SecretBookShelfUtil.registSecretPassword(textString);
                    showSecretAlertDialog(R.string.library_secret_edit_password_title, R.string.library_secret_password_edit, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                                    if(!PropertyUtil.getTouchIdUseFlag()){
                                        showTouchIdUseConfirmationDialog(R.string.library_secret_edit_password_title, 0);
                                        setPrefelenceVisiblety();
                                    }
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment dialogFragment) {
                            //No Action
                        }
                    });
                    return;

                } else {

                    showSecretAlertDialog(R.string.library_secret_edit_password_title, R.string.library_secret_password_invalid_error, retryListener);
                    return;
                }

            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialogFragment) {
                //No Action
            }
        });

    }


    /**
     * Shows a single-field password dialog with unlock wording. The check is done in the caller's
     * listener, and every caller here compares the text with
     * SecretBookShelfUtil.checkSecretPassword.
     */
    public void showCheckPasswordDialog(FragmentManager fm, BaseDialogFragment.DialogListener listener) {
        //Passをチェック
        Bundle arg = new Bundle();
        arg.putInt("titleId", R.string.library_secret_unlock_password_title);
        arg.putInt("messageId", R.string.library_secret_enter_password_message);
        arg.putInt("hintId", R.string.library_secret_password_hint);
        LibraryDialogFragment dialogFragment = new LibraryDialogFragment();
        dialogFragment.show(fm, LibraryDialogFragment.TYPE_PASSWORD_CHECK, arg, listener);

    }

    /**
     * パスワードのリセット。
     */
    private void showResetSecretDialog() {

        // Resetting is blocked during a sync, the same way switchLibraryLock is.
        if (Application.getApplication().isSyncExecuting()) {
            Toast.makeText(getContext(), R.string.library_secret_lock_cannot, Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle arg = new Bundle();
        arg.putInt("titleId", R.string.preference_library_secret_section_reset);
        arg.putInt("messageId", R.string.library_secret_reset_password_message);
        arg.putInt("hintId", R.string.library_secret_password_hint);
        arg.putInt("positiveId", R.string.preference_library_secret_section_reset);
        LibraryDialogFragment dialogFragment = new LibraryDialogFragment();
        dialogFragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_PASSWORD_CHECK, arg, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                // A correct password leads to a second OK confirmation, and only its positive
                // button calls resetSecretPasswordAndFlags. A wrong password shows an alert whose
                // listener does nothing, so there is no automatic retry.
                EditText passwordEditText = (EditText) dialogFragment.getDialog().findViewById(R.id.dialog_edittext);
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                //パスワードチェック
                if (SecretBookShelfUtil.checkSecretPassword(passwordEditText.getText().toString())) {
                    //解除
                    Bundle arg = new Bundle();
                    arg.putInt("titleId", R.string.preference_library_secret_section_reset);
                    arg.putInt("messageId", R.string.library_secret_reset_password_message_accept);
                    arg.putInt("positiveId", R.string.ok);
                    BaseDialogFragment acceptDialogFragment = new BaseDialogFragment();
                    acceptDialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM,arg, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                resetSecretPasswordAndFlags();
                            }
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment dialogFragment) {
                            //No Action
                        }
                    });


                } else {
                    //失敗
                    showSecretAlertDialog(R.string.preference_library_secret_section_reset, R.string.library_secret_password_invalid_error, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onCancelDialog(BaseDialogFragment dialogFragment) {
                            //No Action
                        }
                        @Override
                        public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                            //No Action
                        }
                    });
                }

            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialogFragment) {
                //No Action
            }
        });

    }

    /**
     * The cast holds because remindDialogBilder returns the result of
     * AlertDialog.Builder.create().
     */
    private void showRemindDialog() {
        AlertDialog alert = (AlertDialog) remindDialogBilder();
        alert.show();
    }

    private Dialog remindDialogBilder() {

        // The theme wrapper both inflates the view and builds the dialog, so the two share the
        // AppTheme_Dialog style.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);

        View inflatedView = View.inflate(contextThemeWrapper, R.layout.dialog_common_edittext, null);
        TextView textView;
        EditText editText;
        textView = inflatedView.findViewById(R.id.dialog_edittext_message);
        editText = inflatedView.findViewById(R.id.dialog_edittext);
        // The shared edit-text layout is reused for a message only, so its input field is hidden.
        editText.setVisibility(View.GONE);
        textView.setText(R.string.preference_library_secret_section_reminder_summary);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        builder.setTitle(R.string.preference_library_secret_section_reminder);
        builder.setMessage(null);
        builder.setView(inflatedView);

        //SEND
        builder.setPositiveButton(R.string.preference_reminder_send, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new PasswordService().sendSecretRequestMail(new PasswordServiceListener() {

                    @Override
                    public void onSendSecretRequestMail(boolean result, int httpResponseNum, String apiErrorMessage, EventObject obj) {

                        // A positive httpResponseNum counts as a failure and shows the network
                        // error; zero or a negative value counts as sent. The result flag and
                        // apiErrorMessage are not read. For example, 503 shows the network alert
                        // and 0 shows the completion message.
                        if (httpResponseNum > 0) {
                            showSecretAlertDialog(R.string.error_network_title, R.string.error_network_need_connection, null);
                        } else {
                            //送信完了
                            showSecretAlertDialog(R.string.preference_library_secret_section_reminder, R.string.preference_reminder_complete, null);
                        }
                    }
                });

            }

        });

        //Cancel
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                //NOP

            }

        });

        return builder.create();

    }

    /**
     * アプリのデータ削除。
     * <p>
     * データ削除されるダイアログを表示
     * </p>
     */
    private void appDataDelete() {
        // In builds without STORE_LINK, the reminder row offers deleting app data instead of a
        // mail.
        Bundle arg = new Bundle();
        arg.putInt("titleId", R.string.preference_library_secret_reminder);
        arg.putInt("messageId", R.string.library_secret_reset_app_dialog_message);
        arg.putInt("positiveId", R.string.continue_processing);
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM,arg, new BaseDialogFragment.DialogListener() {
            // Any button click calls appLogout; only a cancel avoids it. The cast requires the
            // host activity to be a PreferenceActivity, otherwise a ClassCastException is thrown.
            @Override
            public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                ((PreferenceActivity) getActivity()).appLogout();
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialogFragment) {
                //No Action
            }
        });

    }

    /**
     * 秘密の本棚用のAlertダイアログ。
     *
     * @param title    dialogTitle
     * @param message  dialogMessage
     * @param listener DialogListener
     */
    private void showSecretAlertDialog(int title, int message, BaseDialogFragment.DialogListener listener) {
        // listener may be null when nothing should follow the alert.
        Bundle arg = new Bundle();
        arg.putInt("titleId", title);
        arg.putInt("messageId", message);
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_ALERT,arg, listener);
    }

    /**
     * Offers turning on biometric use after a password is registered or changed, and mes 0 selects
     * the first-time message. On P and later a confirm dialog leads to a BiometricPrompt; below P
     * only enrolment is checked. Pressing the negative button or cancelling the confirm dialog
     * clears the flag.
     */
    public void showTouchIdUseConfirmationDialog(final int title, int mes){

        // The P branch also needs a device that allows fingerprints. Otherwise control falls to
        // the lower branch, which returns at once for a disabled device, so a P device with
        // fingerprints disabled sees no dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !DeviceDependency.DEVICE_DISABLE_FINGERPRINT) {
            Bundle arg = setFingerprintAuthentication(title, mes);
            LibraryDialogFragment dialogFragment = new LibraryDialogFragment();
            dialogFragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_TOUCHID_CHECK, arg, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialogFragment, int button) {

                    // BUTTON_NEGATIVE (-2) clears the flag. Any other button starts the system
                    // prompt.
                    if (button == DialogInterface.BUTTON_NEGATIVE) {
                        //キャンセル
                        PropertyUtil.setTouchIdUseFlag(false);
                        return;
                    }

                    biometricPrompt = new BiometricPrompt(getActivity(), getActivity().getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            Toast.makeText(getContext(), R.string.library_secret_touchid_use_message, Toast.LENGTH_LONG).show();
                            tachIdSetCheckBox.setChecked(true);
                            PropertyUtil.setTouchIdUseFlag(true);
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);

                            // ERROR_HW_NOT_PRESENT gets the no-sensor message. Every other error,
                            // including a user cancel from the prompt, gets the unregistered
                            // message.
                            if (errorCode ==BiometricPrompt.ERROR_HW_NOT_PRESENT) {
                                showSecretAlertDialog(title, R.string.library_secret_touchid_not_sensor_message, null);

                            } else {
                                showSecretAlertDialog(title, R.string.library_secret_touchid_unregistered_message, null);
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                        }
                    });
                    // mes may be 0 here, in which case setupBiometricPromptInfo sets an empty
                    // description.
                    biometricPrompt.authenticate(setupBiometricPromptInfo(title, mes, R.string.cancel));

                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialogFragment) {
                    PropertyUtil.setTouchIdUseFlag(false);
                }
            });

        } else {
            //Fingerprint認証
            if(DeviceDependency.DEVICE_DISABLE_FINGERPRINT){
                return;

            } else {
                // Fetched here so that the hardware check and the later enrolment check do not
                // depend on an earlier call having filled the field.
                fingerprintManager = returnFingerprintManager();
                if (fingerprintManager == null || !isHardwareDetectedFingerprintManager()) {

                    return;
                }

            }

            Bundle arg = setFingerprintAuthentication(title, mes);
            LibraryDialogFragment dialogFragment = new LibraryDialogFragment();
            dialogFragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_TOUCHID_CHECK, arg, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialogFragment, int button) {

                    if (button == DialogInterface.BUTTON_NEGATIVE) {
                        //キャンセル
                        PropertyUtil.setTouchIdUseFlag(false);
                        return;
                    }

                    // Enrolment is checked at click time, so fingerprints enrolled while the
                    // dialog was open count.
                    if (!hasEnrolledFingerprintsFingerprintManager()) {
                        //未登録
                        showSecretAlertDialog(title, R.string.library_secret_touchid_unregistered_message, null);

                    } else {

                        // タッチIDが使用可能。
                        Toast.makeText(getContext(), R.string.library_secret_touchid_use_message, Toast.LENGTH_LONG).show();
                        tachIdSetCheckBox.setChecked(true);
                        PropertyUtil.setTouchIdUseFlag(true);
                    }

                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialogFragment) {
                    PropertyUtil.setTouchIdUseFlag(false);
                }
            });
        }

    }


    /**
     * getSystemService may return null, and the callers handle that. getActivity must be non-null,
     * so this works only while the fragment is attached.
     */
    private FingerprintManager returnFingerprintManager() {
        return (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * Builds the arguments for the TYPE_TOUCHID_CHECK dialog. For example, (T, 0) gives messageId
     * library_secret_touchid_first_message and titleId T; a nonzero messageId is passed through
     * unchanged.
     */
    private Bundle setFingerprintAuthentication(int title, int messageId) {
        Bundle arg = new Bundle();
        if (messageId == 0) {
            arg.putInt("messageId", R.string.library_secret_touchid_first_message);

        } else {
            arg.putInt("messageId", messageId);

        }
        arg.putInt("titleId", title);
        return arg;
    }

    /**
     * Starts a biometric check for a protected action. On P and later it returns at once when the
     * option is off; otherwise it starts a prompt with an empty callback and then hands over to
     * showTouchIdDialog. Below P it returns only when a FingerprintManager exists, its hardware is
     * missing and the option is off; otherwise showTouchIdDialog runs, even with a null manager.
     */
    private void setTouchIdDialog(int title, int messageId, final LibrarySecretEventListener listener, BaseDialogFragment.DialogListener dialogListener) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            if (!PropertyUtil.getTouchIdUseFlag()) {
                return;
            }
            //BiometricPrompt
            biometricPrompt = new BiometricPrompt(getActivity(), getActivity().getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                }
            });
            // The negative button of this prompt is labelled with the enter-password title.
            biometricPrompt.authenticate(setupBiometricPromptInfo(title, messageId, R.string.library_secret_enter_password_title));

        } else {
            //Fingerprint認証
            fingerprintManager = returnFingerprintManager();

            if( fingerprintManager != null){

                if (!isHardwareDetectedFingerprintManager() && !PropertyUtil.getTouchIdUseFlag()) {
                    return;
                }
            }
        }
        showTouchIdDialog(title, dialogListener, listener);

    }

    /**
     * Builds PromptInfo from string ids. A title of 0 falls back to the register-password title,
     * and a description of 0 becomes an empty string, because getString(0) would throw. The
     * builder requires negative text, so negativeId must name a real string.
     */
    private BiometricPrompt.PromptInfo setupBiometricPromptInfo(int title, int description, int negativeId) {

        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        if (title == 0) {
            title = R.string.library_secret_regist_password_title;
        }
        builder.setTitle(getString(title));
        if (description == 0) {
            builder.setDescription("");
        } else {
            builder.setDescription(getString(description));
        }
        builder.setNegativeButtonText(getString(negativeId));
        return builder.build();
    }

    /**
     * Runs the biometric check and routes its outcome. With a null eventListener, success unlocks
     * the library; otherwise onSucceededEvent is called. Below P, the in-app dialog and the
     * fingerprint sensor share cancellationSignal, so a dialog button stops the scan.
     */
    private void showTouchIdDialog(final int title, BaseDialogFragment.DialogListener listener, final LibrarySecretEventListener eventListener) {

        final CancellationSignal cancellationSignal = new CancellationSignal();
        final LibraryDialogFragment dialogFragment = new LibraryDialogFragment();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //BiometricPrompt
            biometricPrompt = new BiometricPrompt(getActivity(), getActivity().getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    if (eventListener != null) {
                        eventListener.onSucceededEvent();
                    } else {
                        setLibraryUnLock();
                    }


                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    showTouchIdDialogAuthenticationError(errorCode, eventListener, cancellationSignal, dialogFragment, title);


                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // A non-matching scan is not final. The toast invites another try while the
                    // prompt stays open.
                    Toast.makeText(getContext(), R.string.library_secret_touchid_failed_message, Toast.LENGTH_SHORT).show();
                }
            });
            biometricPrompt.authenticate(setupBiometricPromptInfo(title, R.string.library_secret_touchid_check_message, R.string.cancel));

        } else {
            Bundle arg = new Bundle();
            arg.putInt("messageId", R.string.library_secret_touchid_check_message);
            arg.putInt("titleId", title);
            arg.putInt("positiveId", R.string.library_secret_enter_password_title);
            arg.putInt("negativeId", R.string.cancel);
            BaseDialogFragment.DialogListener dialogListener;
            // listener is passed through in both branches. setTouchIdDialogListener picks its
            // behaviour by whether it is null.
            if (listener == null) {
                dialogListener = setTouchIdDialogListener(title, cancellationSignal, null);


            } else {
                dialogListener = setTouchIdDialogListener(title, cancellationSignal, listener);
            }

            // The dialog is shown first. The scan below then runs behind it until a success
            // dismisses it or the shared signal is cancelled.
            dialogFragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_TOUCHID_CHECK, arg, dialogListener);

            //Fingerprint認証
            fingerprintManager = returnFingerprintManager();

            // With no FingerprintManager the dialog stays up without a scan, and only its buttons
            // act.
            if( fingerprintManager != null){

                setAuthenticateFingerprintManager(cancellationSignal, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        if (eventListener != null) {
                            eventListener.onSucceededEvent();

                        } else {
                            setLibraryUnLock();
                        }
                        // The dialog is dismissed after the success action, so it closes once the
                        // unlock or the callback has run.
                        dialogFragment.dismiss();

                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();

                        Toast.makeText(getContext(), R.string.library_secret_touchid_failed_message, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        showTouchIdDialogAuthenticationError(errorCode, eventListener, cancellationSignal, dialogFragment, title);
                    }

                    // Help events from the sensor are shown with the same failed-scan toast while
                    // the scan continues.
                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        super.onAuthenticationHelp(helpCode, helpString);
                        Toast.makeText(getContext(), R.string.library_secret_touchid_failed_message, Toast.LENGTH_SHORT).show();

                    }

                });
            }

        }

    }

    /**
     * Passes no crypto object and flags 0. new Handler() binds to the calling thread's Looper, so
     * this must be called on a thread that has one, such as the main thread.
     */
    private void setAuthenticateFingerprintManager(CancellationSignal cancellationSignal, FingerprintManager.AuthenticationCallback authenticationCallback) {
        fingerprintManager.authenticate(null, cancellationSignal, 0, authenticationCallback, new Handler());
    }

    /**
     * Acts on only two error codes, FINGERPRINT_ERROR_LOCKOUT and
     * BiometricPrompt.ERROR_NEGATIVE_BUTTON, and ignores all others. With no eventListener it
     * stops the scan and offers a password dialog that unlocks on a correct entry. With an
     * eventListener it stops the scan and calls onErrorEvent.
     */
    private void showTouchIdDialogAuthenticationError(int errorCode, LibrarySecretEventListener eventListener, CancellationSignal cancellationSignal, LibraryDialogFragment dialogFragment, int title) {
        if ((errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) && eventListener==null) {
            cancellationSignal.cancel();
            // Below P the in-app fingerprint dialog is on screen and is closed here. On P and
            // later the system prompt closes itself after an error.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                dialogFragment.dismiss();
            }

            Bundle arg = new Bundle();
            arg.putInt("titleId", title);
            // A lockout shows the attempt-limit message; the negative button gets the plain
            // enter-password message.
            arg.putInt("messageId", errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT ? R.string.library_secret_touchid_limit_message : R.string.library_secret_enter_password_message);
            arg.putInt("hintId", R.string.library_secret_enter_password_title);
            LibraryDialogFragment passwordDialogFragment = new LibraryDialogFragment();
            // A wrong password here shows an alert with no retry listener.
            passwordDialogFragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_PASSWORD_CHECK, arg, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                    EditText passwordEditText = (EditText) dialogFragment.getDialog().findViewById(R.id.dialog_edittext);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    //パスワードチェック
                    if (SecretBookShelfUtil.checkSecretPassword(passwordEditText.getText().toString())) {
                        //解除
                        setLibraryUnLock();

                    } else {
                        //失敗
                        showSecretAlertDialog(title, R.string.library_secret_password_invalid_error, null);
                    }

                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialogFragment) {
                    //No Action
                }
            });
        }
        else if ((errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) && eventListener != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                dialogFragment.dismiss();
            }
            cancellationSignal.cancel();
            eventListener.onErrorEvent();
        }

    }

    /**
     * Builds the listener for the in-app fingerprint dialog used below P, and both handlers of the
     * returned listener cancel the sensor scan. Codes below -1 (negative -2, neutral -3) just
     * close the dialog. With a caller listener, other codes are forwarded and the dialog is
     * closed. Without one, they open a password dialog that unlocks on a correct entry and reopens
     * itself after a wrong one.
     */
    private BaseDialogFragment.DialogListener setTouchIdDialogListener(final int title, final CancellationSignal cancellationSignal, final BaseDialogFragment.DialogListener dialogListener) {

        if (dialogListener != null) {
            return new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                    // Cancelling before anything else stops a late fingerprint match from acting
                    // once the user has pressed a button.
                    cancellationSignal.cancel();
                    if (button < -1) {
                        //キャンセル
                        dialogFragment.dismiss();
                        cancellationSignal.cancel();
                        return;
                    }
                    // The caller's listener runs before the dismiss, while the fingerprint dialog
                    // is still attached.
                    dialogListener.onClickDialog(dialogFragment, button);
                    dialogFragment.dismiss();

                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    cancellationSignal.cancel();
                }
            };
        } else {
            return new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialogFragment, int button) {

                    cancellationSignal.cancel();
                    if (button < -1) {
                        //キャンセル
                        dialogFragment.dismiss();
                        cancellationSignal.cancel();
                        return;
                    }

                    // The fingerprint dialog closes before the password dialog opens, and the scan
                    // has already been cancelled.
                    dialogFragment.dismiss();
                    showCheckPasswordDialog(getFragmentManager(), new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(final BaseDialogFragment passwordDialogFragment, int button) {
                            EditText passwordEditText = (EditText) passwordDialogFragment.getDialog().findViewById(R.id.dialog_edittext);
                            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                            //パスワードチェック
                            if (SecretBookShelfUtil.checkSecretPassword(passwordEditText.getText().toString())) {
                                //解除
                                setLibraryUnLock();

                            } else {
                                //失敗
                                showSecretAlertDialog(title, R.string.library_secret_password_invalid_error, new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onClickDialog(BaseDialogFragment dialogFragment, int button) {
                                        // Reopens the same password dialog through showAgain, so a
                                        // wrong entry can be corrected without starting over.
                                        passwordDialogFragment.showAgain(getFragmentManager());
                                    }

                                    @Override
                                    public void onCancelDialog(BaseDialogFragment dialogFragment) {
                                        //No Action
                                    }
                                });

                            }

                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            cancellationSignal.cancel();
                        }
                    });
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    cancellationSignal.cancel();

                }
            };
        }

    }



    /**
     * Switches the password row between change and register wording and shows or hides the
     * lock-title and settings rows. With no password it also clears the touch-ID flag but leaves
     * tachIdSetCheckBox as it is.
     */
    public void setPrefelenceVisiblety() {


        if (SecretBookShelfUtil.isExistsSecretPassword()) {
            passwordContentTextView.setText(R.string.preference_library_secret_password_edit);
            lockSetTitleLinear.setVisibility(View.VISIBLE);
            passwordSettingLinear.setVisibility(View.VISIBLE);
            passwordTitleTextView.setText(R.string.setting);
            passwordSummaryTextView.setText(R.string.preference_library_secret_password_edit_summary);

        } else {
            passwordContentTextView.setText(R.string.library_secret_regist_password_title);
            lockSetTitleLinear.setVisibility(View.GONE);
            passwordSettingLinear.setVisibility(View.GONE);
            passwordTitleTextView.setText(R.string.preference_library_secret_section_new);
            passwordSummaryTextView.setText(R.string.preference_library_secret_section_new_password_summary);

            PropertyUtil.setTouchIdUseFlag(false);

        }
    }


    /**
     * true means the library is locked: the box is ticked and the labels offer unlocking. false
     * clears the box and the labels offer locking.
     */
    public void setLockSetStringOrCheck(boolean flag) {
        if (flag) {
            lockSetCheckBox.setChecked(true);
            lockSetContentTextView.setText(R.string.preference_library_secret_lock_unlock_lite);
            lockSetTitleTextView.setText(R.string.preference_library_secret_unlock);
        } else {
            lockSetCheckBox.setChecked(false);
            lockSetContentTextView.setText(R.string.preference_library_secret_lock_do_lite);
            lockSetTitleTextView.setText(R.string.preference_library_secret_lock);
        }
    }


    /**
     * Stores the locked state, announces it on Bus, confirms by toast and updates the lock row.
     * The state is stored before the event is posted, so any subscriber that reads
     * SecretBookShelfUtil sees the new value.
     */
    private void setLibraryLock() {
        SecretBookShelfUtil.setLibraryIsLocked(true);
        Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(true));
        Toast.makeText(getActivity(), R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
        setLockSetStringOrCheck(true);
    }

    /**
     * Mirror of setLibraryLock. The row is updated here directly, because
     * onSecretLibraryLockedEvent does not react to unlocked events.
     */
    private void setLibraryUnLock() {
        SecretBookShelfUtil.setLibraryIsLocked(false);
        Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(false));
        Toast.makeText(getActivity(), R.string.library_secret_set_unlocked, Toast.LENGTH_SHORT).show();
        setLockSetStringOrCheck(false);
    }

    /**
     * Wipes the secret password. The library is unlocked first, then SecretBookShelfUtil clears
     * the password and flags, then the rows, the check marks and the touch-ID flag are reset. The
     * event carries whatever lock state is now stored.
     */
    private void resetSecretPasswordAndFlags() {
        SecretBookShelfUtil.setLibraryIsLocked(false);
        SecretBookShelfUtil.resetSecretPasswordAndFlags();
        setPrefelenceVisiblety();
        setLockSetStringOrCheck(false);
        tachIdSetCheckBox.setChecked(false);
        PropertyUtil.setTouchIdUseFlag(false);
        Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(SecretBookShelfUtil.getLibraryIsLocked()));
    }


    /**
     * 秘密の本棚Lockのイベントのイベントハンドラ
     * <p>秘密の本棚に変化があった場合のイベントをキャプチャーする。lockしている場合は、ボタンの内容を書き換える</p>
     *
     * @param event SecretLibraryLockedEvent
     */
    @Subscribe
    public void onSecretLibraryLockedEvent(LibraryActivity.SecretLibraryLockedEvent event) {

        // Needs SECRET_BOOKSHELF and a locked event. Unlocked events are ignored here because the
        // unlock paths update the row themselves through setLockSetStringOrCheck(false).
        if (HyBookDefine.SECRET_BOOKSHELF && event.isLocked) {
            //Lock済
            setLockSetStringOrCheck(true);
        }
    }

    /**
     * Clears the touch-ID flag when biometric use is no longer possible. On P and later, a device
     * that disables fingerprints clears it; with the flag on, a null BiometricManager or no
     * enrolled biometric clears both the flag and the box, and other canAuthenticate results keep
     * it. Below P, a disabled device, a missing manager or no enrolled fingerprints clear it.
     */
    private void checkFingerprintAuthentication() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            if (DeviceDependency.DEVICE_DISABLE_FINGERPRINT) {
                PropertyUtil.setTouchIdUseFlag(false);
            }

            if(PropertyUtil.getTouchIdUseFlag()){

                biometricManager = BiometricManager.from(getContext());

                // Only BIOMETRIC_ERROR_NONE_ENROLLED turns the option off. For example, a result
                // meaning no hardware leaves the flag set.
                if (biometricManager == null || biometricManager.canAuthenticate() ==  BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                    PropertyUtil.setTouchIdUseFlag(false);
                    tachIdSetCheckBox.setChecked(false);
                }
            }


        } else {
            if(DeviceDependency.DEVICE_DISABLE_FINGERPRINT){
                PropertyUtil.setTouchIdUseFlag(false);

            } else {
                fingerprintManager = returnFingerprintManager();
                if( fingerprintManager == null  || !hasEnrolledFingerprintsFingerprintManager()){
                    PropertyUtil.setTouchIdUseFlag(false);
                    tachIdSetCheckBox.setChecked(false);
                }
            }
        }

    }


    /**
     * 秘密の本棚用のリスナー
     * <p>ダイアログのイベントを取得する</p>
     */
    public interface LibrarySecretEventListener {
        /**
         * Called by showTouchIdDialog instead of the default unlock when a biometric match
         * succeeds. The password change and reset flows use it to open their next step without
         * asking for the password.
         */
        void onSucceededEvent();

        /**
         * タッチID(指紋認証)を使えない場合をイベントで実行。
         * パスワードの登録を表示する。
         */
        void onErrorEvent();

    }

}
