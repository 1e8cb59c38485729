/*
 * Shows an email form that, depending on a boolean Intent extra, either requests member
 * registration or asks for a reminder to be sent. onCreate picks the layout, fills in the address
 * from the stored login information and wires the send button to sendMail. sendMail checks
 * connectivity, shows a progress dialog the user cannot cancel, calls MemberService on a worker
 * thread and posts the result back to the main thread. The same flag later chooses the service
 * call, the completion message and the backToRoot argument, so all three stay paired with the
 * chosen screen.
 */
package jp.co.sydatra.ebook.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.net.store.MemberService;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.ebook.R;

/**
 * 再発行／会員登録
 */
public class SendMailActivity extends BaseActivity {
    // 会員登録依頼時のExtra Key
    public static final String REQUEST_REGISTER = "request_register";

    /**
     * Address field from whichever layout was set; it is read each time the send button is tapped.
     */
    private EditText mMailEdit = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySystemBarStyling();
        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a launch without it shows the reminder
        // screen.
        final boolean requestRegister = intent.getBooleanExtra(REQUEST_REGISTER, false);
        
        if (requestRegister) {
            setContentView(R.layout.preference_register_request);
        } else {
            setContentView(R.layout.preference_reminder);
        }
        
        String loginId = PropertyUtil.getLoginInformation().get("loginId");

        final TextView tvDesc = (TextView)findViewById(R.id.textViewDescription);
        tvDesc.setTextSize(16f);
        
        mMailEdit = (EditText)findViewById(R.id.editTextMail);
        // Only a non-empty login id fills in the field; otherwise the field keeps what the layout
        // gives it.
        if ((loginId != null) && (loginId.length() > 0)) {
            mMailEdit.setText(loginId);
        }

        ((Button)findViewById(R.id.buttonSend)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = "";
                // Falls back to sending an empty string when the field was not found in the
                // layout.
                if (mMailEdit != null) {
                    mail = mMailEdit.getText().toString();
                }

                sendMail(mail, requestRegister);
            }
        });
    }

    private void applySystemBarStyling() {
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightNavigationBars(false);
        // Masks uiMode down to its night bits; only an explicit NIGHT_NO switches the status bar
        // icons to the light-background style, so undefined or night mode keeps the default.
        boolean isNotNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
        if (isNotNightMode) {
            insetsController.setAppearanceLightStatusBars(true);
        }
    }

    private void sendMail(final String mail, final boolean requestRegister) {
        // 送信処理
        // Connectivity
        if (!NetworkUtil.isNetworkConnected()) {
        	// Without a connection the request is not attempted; an error dialog is shown and no
        	// progress dialog or thread is created.
        	new AlertDialog.Builder(this)
        			.setTitle(jp.co.sydatra.base.ebook.R.string.error)
        			.setMessage(getString(jp.co.sydatra.base.ebook.R.string.error_network))
        			.setPositiveButton("OK", null)
        			.show();
        	return;
        }

    	final ProgressDialogFragment mProgress = ProgressDialogFragment.newInstance(
    			null,
    			getString(jp.co.sydatra.base.ebook.R.string.processing));
    	// Not cancelable, so the user cannot dismiss it while the request is in flight; only the
    	// posted Runnable dismisses it.
    	mProgress.setCancelable(false);
    	mProgress.show(getSupportFragmentManager(), "sendMail");

    	// Bound to the main looper so the dialogs built from the result are created on the UI
    	// thread, while the network call stays off it.
    	final Handler handler = new Handler(Looper.getMainLooper());
    	
    	Thread th = new Thread() {
    		@Override
    		public void run() {
    			final NetResult result = (requestRegister)
    					? new MemberService().registerRequest(mail)
    					: new MemberService().remind(mail);
    			// A registration request uses this app's completion string, and a reminder uses
    			// the base library's string.
    			final int messageId = (requestRegister)
    					? R.string.preference_register_request_complete
    					: jp.co.sydatra.base.ebook.R.string.preference_reminder_complete;

    			handler.post(new Runnable() {
    				@Override
    				public void run() {
    			        // On success RESULT_OK is set for the caller, and both OK and cancel call
    			        // backToRoot with the inverted flag: true after a reminder, false after a
    			        // registration request. On failure only the server's message is shown and
    			        // the user stays on the form to retry.
    			        if (result.isbResult()) {
    			            // 正常に処理完了
    			        	setResult(RESULT_OK);
    			            new AlertDialog.Builder(SendMailActivity.this)
    			            .setTitle(getString(R.string.app_name))
    			            .setMessage(messageId)
    			            .setOnCancelListener(new DialogInterface.OnCancelListener() {
    			            	@Override
    			            	public void onCancel(DialogInterface dialog) {
    			            		backToRoot(!requestRegister);
    			            	}
    						})
    			            .setPositiveButton(jp.co.sydatra.base.ebook.R.string.ok, new DialogInterface.OnClickListener() {
    			            	@Override
    			            	public void onClick(DialogInterface dialog, int which) {
    			            		backToRoot(!requestRegister);
    			            	}
    			            })
    			            .show();
    			        } else {
    			            // エラー発生
    			            new AlertDialog.Builder(SendMailActivity.this)
    			            .setTitle(jp.co.sydatra.base.ebook.R.string.error)
    			            .setMessage(result.getMessage())
    			            .setPositiveButton(jp.co.sydatra.base.ebook.R.string.ok, null)
    			            .show();
    			        }
    			        // Runs after either dialog is shown, so the progress indicator is removed
    			        // on both outcomes.
    			        mProgress.dismiss();
    				}
    			});
    		}
    	};
    	th.start();
    }
}
