/*
 * Runs a login started from an assertion code, optionally followed by registering a program ID for
 * download, and reports the outcome to a HyBookSchemeListener. start stores the code and ID, which
 * login reuses on every attempt, and hands them to an HBLoginSequencer whose callbacks arrive in
 * mLoginListener. When the server reports too many registered machines, a dialog leads into
 * ManageRegisteredMachinesSequencer, whose listener either retries login or reports failure or
 * cancellation. The optional progress layout is shown when login starts, then hidden and dropped
 * the first time a result arrives.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.EventObject;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.HBLoginSequencer;
import jp.co.sydatra.base.ebook.net.app.HBLoginSequencerListener;
import jp.co.sydatra.base.ebook.view.HorizontalProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.ManageRegisteredMachinesSequencer;
import jp.co.sydatra.base.ebook.net.NetDefine;

public class HyBookSchemeSequencer extends FragmentActivity {

    /**
     * Callbacks for each end state of the sequence; which one fires depends on the step that
     * finishes or fails.
     */
    public interface HyBookSchemeListener {
        void onComplete(boolean success, String programId);

        void onLoginError(int errorCode, String errorMessage);

        void onFailedToUnregisterMachine();

        void onFailedToGetDummyAccount(int errorCode, String errorMessage);

        void onCancelWithMachineOver();
    }

    /**
     * No-op listener used when the constructor gets null, so every callback site can call
     * mListener without a null check.
     */
    private static final HyBookSchemeListener EmptySchemeListener = new HyBookSchemeListener() {
        public void onComplete(boolean success, String programId) {
        }

        public void onLoginError(int errorCode, String errorMessage) {
        }

        public void onFailedToUnregisterMachine() {
        }

        @Override
        public void onFailedToGetDummyAccount(int errorCode, String errorMessage) {
        }

        @Override
        public void onCancelWithMachineOver() {
        }
    };

    private Context mContext;
    private HyBookSchemeListener mListener = EmptySchemeListener;
    private String mAssertionCode = null;
    private String mProgramId = null;
    private LinearLayout mProgressBarLayout; // Loading画面

    public HyBookSchemeSequencer(Context context, HyBookSchemeListener listener, LinearLayout progressBarLayout) {
        this.mContext = context;
        this.mProgressBarLayout = progressBarLayout;
        if (listener != null) {
            this.mListener = listener;
        }
    }

    public void start(String assertionCode, String programId) {
        // Cancels the sync service before logging in; onRegistProgram cancels it again once a
        // program is registered.
        Application.getSyncService().cancel();

        // A null code becomes an empty string, so login always passes a non-null value to the
        // sequencer.
        this.mAssertionCode = (assertionCode == null) ? "" : assertionCode;
        this.mProgramId = programId;
        HyBookSchemeSequencer.this.login();
    }

    /**
     * ログイン処理
     */
    private void login() {
        HBLoginSequencer sequencer = new HBLoginSequencer();
        sequencer.setListener(mLoginListener);
        String programId = this.mProgramId;
        // Without a program ID, only the assertion-code login runs; with one, the sequencer logs
        // in for download of that program.
        if (programId == null) {
            sequencer.loginWithAssertionCode(mAssertionCode);
        } else {
            // プログラムIDから本をダウンロード
            sequencer.loginForDownload(mAssertionCode, programId);
        }
    }

    private final HBLoginSequencerListener mLoginListener = new HBLoginSequencerListener() {

        private HorizontalProgressDialogFragment mDialogFragment;

        @Override
        public void onGetDummyAccount(boolean success, int statusCode, String message, EventObject eventObject) {
            // Only failure is handled here; a successful result needs no action in this listener.
            if (!success) {
                dismissDialog();
                mListener.onFailedToGetDummyAccount(statusCode, message);
            }
        }

        @Override
        public void onLoginDummyAccount(boolean success, boolean hasSession, int statusCode, String message, EventObject eventObject) {
            if (success) {
                // A successful login without a session completes with a null program ID. With a
                // session nothing is reported here, and the only other completion report is in
                // onRegistProgram.
                if (!hasSession) {
                    dismissDialog();
                    mListener.onComplete(success, null);
                }
            } else {
                dismissDialog();
                // 端末登録数オーバーの場合
                if (statusCode == NetDefine.STORE_ERROR_MACHINEOVER) {
                    // Shows the server's message in a cancelable dialog. Pressing OK starts
                    // unregistering machines, while dismissing the dialog without OK triggers no
                    // listener callback.
                    showMessageDialog(message, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 端末を削除する
                            startUnregisterDeviceSequence();
                        }
                    });
                } else {
                    mListener.onLoginError(statusCode, message);
                }
            }
        }

        @Override
        public void onStartLogin(EventObject e) {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRegistProgram(boolean success, EventObject e) {
            // Reports success or failure of registering the program, together with the program ID
            // given to start.
            dismissDialog();
            Application.getSyncService().cancel();

            mListener.onComplete(success, mProgramId);
        }

        @Override
        public void onLogout(boolean success, EventObject e) {

        }

        /**
         * ダイアログを消す
         */
        private void dismissDialog() {
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.GONE);
            }
            // Clearing the reference means later logins in this sequence, such as the retry after
            // unregistering a machine, no longer show the layout.
            mProgressBarLayout = null;
        }
    };

    private final ManageRegisteredMachinesSequencer.ManageRegisteredMachinesListener mManageMachinesListener = new ManageRegisteredMachinesSequencer.ManageRegisteredMachinesListener() {
        @Override
        public void onComplete() {
            // The dialog is non-cancelable, so the user must press OK, which re-runs login with
            // the stored assertion code and program ID.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setMessage(mContext.getString(R.string.unregist_device_complete));
            builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    login();
                }
            });
            builder.create().show();
        }

        @Override
        public void onFailed(int errorCode) {
            // Also non-cancelable; the failure is reported only after the user presses OK.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setMessage(mContext.getString(R.string.unregist_device_failed));
            builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mListener.onFailedToUnregisterMachine();
                }
            });
            builder.create().show();
        }

        @Override
        public void onCancel() {
            // Leaving machine management without finishing ends the whole sequence through
            // onCancelWithMachineOver.
            mListener.onCancelWithMachineOver();
        }
    };

    /**
     * 端末を削除する
     */
    private void startUnregisterDeviceSequence() {
        // A new sequencer is created each time; its results come back through
        // mManageMachinesListener.
        ManageRegisteredMachinesSequencer sequencer = new ManageRegisteredMachinesSequencer(mContext);
        sequencer.setListener(mManageMachinesListener);
        sequencer.startSequencer();
    }

    /**
     * メッセージダイアログを表示する
     *
     * @param message
     * @param onClickListener
     */
    private void showMessageDialog(final String message, final DialogInterface.OnClickListener onClickListener) {
        // Defaults to a cancelable dialog.
        showMessageDialog(message, onClickListener, true);
    }

    /**
     * メッセージダイアログを表示する
     *
     * @param message
     * @param onClickListener
     */
    private void showMessageDialog(final String message, final DialogInterface.OnClickListener onClickListener, boolean isCancelable) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onClickListener)
                .setCancelable(isCancelable).create().show();
    }
}
