/*
 * Runs the login screen: it reads the account and password, checks the network, then calls
 * LoginService; on success it sets RESULT_OK (with the wish-list itemId when one was passed in)
 * and finishes. A machine-over error offers a device-unregister flow through
 * ManageRegisteredMachinesSequencer, and other errors show a plain message. onCreate registers two
 * local receivers for "login" and "logout" broadcasts, and onDestroy removes them. These receivers
 * refresh app widgets, and the login one also registers notification settings and segments. A
 * single progress dialog is shared between login() and its callback through mLoginProgress.
 */
package jp.co.sydatra.ebook.view;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.EventObject;
import java.util.LinkedList;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleLoginServiceListener;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleNotificationServiceListener;
import jp.co.sydatra.base.ebook.view.ManageRegisteredMachinesSequencer;
import jp.co.sydatra.ebook.gcm.GCMUtil;
import jp.co.sydatra.ebook.util.LansaTraUtil;
import jp.co.sydatra.base.ebook.net.NetDefine;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set only when the activity is launched with the wish-list login type and a non-empty itemId,
     * and returned to the caller in the result Intent after a successful login; otherwise it stays
     * null.
     */
    private String addWishListItemId = null;
    /**
     * Built lazily by showProgressDialog and reset to null by dismissProgressDialog, so each login
     * attempt that closes the dialog gets a freshly built one next time.
     */
    private AlertDialog mLoginProgress;

    private EditText passText;

    /**
     * Kept as fields so onDestroy can unregister the same instances that onCreate registered.
     */
    private LoginReceiver receiverMyAction;
    private LogoutReceiver receiverLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applySystemBarStyling();

        Intent intent = getIntent();
        String loginType = intent.getStringExtra(HyBookDefine.USE_LOGIN_TYPE);
        // Any other login type, or a missing type, leaves addWishListItemId null, so a successful
        // login returns a bare RESULT_OK.
        if( (loginType != null) && loginType.equals(HyBookDefine.USE_LOGIN_TYPE_ADD_WISH_LIST) ) {
            String itemId = intent.getStringExtra("itemId");
            if( (itemId != null) && !itemId.isEmpty() ) {
                addWishListItemId = itemId;
            }
        }

        // Phones are locked to portrait; tablets keep whatever orientation the manifest or system
        // allows.
        if(!DeviceUtil.isTablet()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(jp.co.sydatra.ebook.R.layout.login);

        passText = findViewById(jp.co.sydatra.ebook.R.id.edittext_password);
        passText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action hides the keyboard and logs in, but returning true consumes
                // every editor action, so other IME actions do nothing here.
                if(actionId == EditorInfo.IME_ACTION_GO){
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    login();
                }
                return true;
            }
        });

        findViewById(jp.co.sydatra.ebook.R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        findViewById(jp.co.sydatra.ebook.R.id.button_register_membership).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegisterToBrowser();
            }
        });

        findViewById(jp.co.sydatra.ebook.R.id.button_forgotten_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite the listener's button name, this opens the agreement screen in reminder
                // mode, not a password form.
                processAgreement();

            }
        });

        // パスワード表示切替チェックボックス
        CheckBox mCheckBox = (CheckBox) findViewById(jp.co.sydatra.ebook.R.id.pass_check_login);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selection is saved before swapping the transformation method because the
                // swap can move the cursor; restoring it afterwards keeps the cursor where the
                // user left it.
                int selStartPos = passText.getSelectionStart();
                int selEndPos = passText.getSelectionEnd();
                if(isChecked) {
                    passText.setTransformationMethod(null);
                } else {
                    passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passText.setSelection(selStartPos, selEndPos);
            }
        });

        // ログイン時、書店検索履歴のリセットのために設定値情報取得
        LinkedList<String> retStoreSearchHistory = PropertyUtil.getStoreSearchHistory();

        // The store search history is cleared each time this screen is created, before any login
        // is attempted and whatever its outcome.
        retStoreSearchHistory.clear();
        PropertyUtil.setStoreSearchHistory(retStoreSearchHistory);

        IntentFilter intentFilterMyAction = new IntentFilter("login");
        receiverMyAction = new LoginReceiver();
        // Registered with LocalBroadcastManager, so only in-process broadcasts with action "login"
        // (and "logout" below) reach these receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverMyAction, intentFilterMyAction);

        IntentFilter intentFilterLogout = new IntentFilter("logout");
        receiverLogout = new LogoutReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverLogout, intentFilterLogout);
    }

    @Override
    protected void onDestroy() {
        // Must mirror the two registrations in onCreate so the receivers stop when the activity is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverMyAction);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverLogout);
        super.onDestroy();
    }

    private void applySystemBarStyling() {
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));

        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        // Passing false keeps light navigation icons, which stay visible on the black bar set
        // above.
        insetsController.setAppearanceLightNavigationBars(false);

        // Masking isolates the night bits; only UI_MODE_NIGHT_NO counts as light mode, so YES and
        // UNDEFINED both leave the status bar icon appearance unchanged.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isLightMode = nightModeFlags == Configuration.UI_MODE_NIGHT_NO;
        if (isLightMode) {
            insetsController.setAppearanceLightStatusBars(true);
        }
    }


	private void login() {
        // The progress dialog appears before the network check, so the offline branch below
        // dismisses it before showing its alert.
        showProgressDialog();

        EditText editTextAccount = (EditText) this.findViewById(jp.co.sydatra.ebook.R.id.edittext_account);
		String account = editTextAccount.getText().toString();

		EditText editTextPassword = (EditText) this.findViewById(jp.co.sydatra.ebook.R.id.edittext_password);
		String password = editTextPassword.getText().toString();

        // Fields are not checked for emptiness here; whatever was typed, including empty strings,
        // goes to LoginService.
        if ( !NetworkUtil.isNetworkConnected() ) {
            // ネットワークエラー

            dismissProgressDialog();
            new AlertDialog.Builder(this )
                .setTitle( R.string.error )							// タイトル
                .setMessage(getString(R.string.error_network))		// メッセージ
                .setPositiveButton("OK", null)					// OKボタン
                .show();
            return;
        }

        LoginService service = new LoginService();
		service.login(account, password, true, 
				new SimpleLoginServiceListener() {
					@Override
					public void onLogin( boolean success, int errorCode, String errorMessage, EventObject eventObject ) {

                        // Dismissed first so that neither the success path nor either error dialog
                        // is shown over the progress dialog.
                        dismissProgressDialog();

						if(success){
							if(addWishListItemId != null) {
								Intent retData = new Intent();
								retData.putExtra("itemId", addWishListItemId);
								// The itemId is echoed back so the calling screen can finish
								// adding that item to the wish list.
								setResult(RESULT_OK, retData);
							} else {
								setResult(RESULT_OK);
							}
							//ログインログ送信
							FirebaseAnalyticsUtil.sendLogEvent("login_login", new Bundle(), getApplicationContext());
							// setResult is called before finish so the caller receives the result.
							finish();
						} else {
                            // For the machine-over error the dialog is not cancelable, so tapping
                            // OK is the only way out, and that tap starts the unregister sequence;
                            // every other error gets a cancelable dialog with no action.
                            if( errorCode == NetDefine.STORE_ERROR_MACHINEOVER ) {
                                // 端末登録数超過のためログイン不可
                                showMessageDialog(errorMessage, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 端末登録解除処理へ
                                                startUnregisterDeviceSequence();
                                            }
                                        }, false
                                );
                            } else {
                                showMessageDialog(errorMessage);
                            }
                        }
					}
				});
	}


    /**
     * 会員登録ページをブラウザで開く
     */
    private void startRegisterToBrowser() {
        //会員登録ログ送信
        FirebaseAnalyticsUtil.registUserLogEvent("registUser_sentMail", getApplicationContext());
        // The registration URL comes from a string resource and opens in whatever app handles
        // ACTION_VIEW for it.
        Uri uri = Uri.parse(getString(jp.co.sydatra.ebook.R.string.register_address));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * ID・PW再発行ボタン
     * 利用規約画面を開く
     */
    private void processAgreement() {
        Intent intent = new Intent(LoginActivity.this, HyBookAgreementActivity.class);
        // The "reminder" flag tells HyBookAgreementActivity it was opened from the ID/password
        // reissue button.
        intent.putExtra("reminder", true);
        startActivity(intent);
    }

    /**
     * プログレスダイアログを表示する
     */
    private void showProgressDialog() {

        // Reuses the existing dialog if one has not yet been dismissed.
        if ( mLoginProgress == null ) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            View progressView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
            ((TextView) progressView.findViewById(R.id.dialog_text_massage)).setText(R.string.process_user_login);

            mLoginProgress = dialogBuilder.setView(progressView)
                    .setCancelable(false)
                    .create();

            // Together with setCancelable(false), neither the back key nor an outside tap closes
            // it; only dismissProgressDialog does.
            mLoginProgress.setCanceledOnTouchOutside(false);
        }

        mLoginProgress.show();
    }

    /**
     * プログレスダイアログが表示されていれば非表示にする。
     *
     */
    private void dismissProgressDialog() {

        // The guard lets this be called when no dialog exists. A dialog that exists but is not
        // showing is kept rather than reset to null.
        if ( mLoginProgress != null && mLoginProgress.isShowing() ) {

            mLoginProgress.dismiss();
            mLoginProgress = null;
        }
    }

    // Login時のWidget情報更新
    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The widget refresh goes out through the Context's sendBroadcast, not the local
            // manager, with only the APPWIDGET_UPDATE action set.
            Intent myIntent = new Intent();
            myIntent.setAction( AppWidgetManager.ACTION_APPWIDGET_UPDATE );
            sendBroadcast( myIntent );

            // 通知用IDのサーバ登録
            if ( GCMUtil.getNotificationState() ) {
                // Runs only when notifications are enabled, passing the four per-category
                // notification states; the callback records whether server registration succeeded.
                GCMUtil.registerServer(
                        GCMUtil.getSequelPublishedState(),
                        GCMUtil.getBookDigitizedState(),
                        GCMUtil.getForthcomingPublishedState(),
                        GCMUtil.getReserveDistributedSate(),
                        new SimpleNotificationServiceListener() {
                            @Override
                            public void onRegistNotificationServiceDeviceInfo(boolean success, int errorCode, String errorMessage, EventObject eventObject) {
                                GCMUtil.setServerRegistration( success );
                            }
                        });
            }

            //セグメント送信
            LansaTraUtil.registSegments(LoginActivity.this);
        }
    }
    // Logout時のWidget情報更新
    public class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same widget refresh as on login, but without the notification or segment steps.
            Intent myIntent = new Intent();
            myIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            sendBroadcast(myIntent);
        }
    }

    // ----------------------------------------------
    // 端末登録解除結果の通知
    // ----------------------------------------------
    private final ManageRegisteredMachinesSequencer.ManageRegisteredMachinesListener mManageMachinesListener = new ManageRegisteredMachinesSequencer.ManageRegisteredMachinesListener() {
        @Override
        public void onComplete() {
            // 全処理完了
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            // Not cancelable, so the user must tap OK; the user stays on the login screen and must
            // log in again.
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.unregist_device_complete));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.create().show();

        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFailed(int errorCode) {
            // サービス側で失敗した場合はダイアログ表示
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setCancelable(false);
            // Shown when the sequencer reports failure; the errorCode is not used in the message.
            builder.setMessage(getString(R.string.unregist_device_failed));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        }

    };

    // ----------------------------------------------
    // 端末登録解除処理
    // ----------------------------------------------
    private void startUnregisterDeviceSequence() {
        // A new sequencer is built on each call, tied to this activity and reporting to
        // mManageMachinesListener.
        ManageRegisteredMachinesSequencer sequencer = new ManageRegisteredMachinesSequencer(this);
        sequencer.setListener(mManageMachinesListener);
        sequencer.startSequencer();
    }


    // ----------------------------------------------
    // 共通メッセージダイアログ
    // ----------------------------------------------
    private void showMessageDialog(String message) {
        // Defaults to no click action and a cancelable dialog.
        showMessageDialog(message, null);
    }
    private void showMessageDialog(String message, DialogInterface.OnClickListener onClickListener) {
        showMessageDialog(message, onClickListener, true);
    }
    private void showMessageDialog(String message, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
        // Uses the activity context so the dialog attaches to this screen.
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onClickListener)
                .setCancelable(cancelable)
                .create().show();
    }
}
