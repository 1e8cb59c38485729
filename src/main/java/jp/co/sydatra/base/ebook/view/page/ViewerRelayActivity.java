/*
 * Relay activity that shows a loading screen while it gets the separate ":page" viewer process
 * started and in front, then closes itself. onResume starts a polling chain on the main-thread
 * Handler: mWaitingViewerKilledTask polls every RETRY_LAUNCH_INTERVAL until no live ":page"
 * process remains, then hands off to mLaunchViewerTask. That task launches the viewer or the
 * sample activity whenever the process is gone and repeats until ":page" reports foreground
 * importance, when this activity finishes. Either counter passing MAX_TRY_LAUNCH_COUNT ends the
 * chain with an error dialog that finishes the activity when dismissed.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.SampleActivity;

/**
 * ページ表示アプリ（:page）が起動しているかチェックし、起動していなければ起動して、起動している場合は自分を終了する中継Activity。
 */
public class ViewerRelayActivity extends BaseActivity {

    /**
     * Bound to the main looper in onCreate; every task in the chain is posted on it and removed in
     * onResume and onDestroy.
     */
    private Handler mHandler;

    private static final int MAX_TRY_LAUNCH_COUNT   = 20;
    private static final long RETRY_LAUNCH_INTERVAL = 500; // msec

    /**
     * Both counters are set only at construction, so attempts made before a pause still count
     * after onResume restarts the chain.
     */
    private int mTryLaunchCount = 0;
    private int mWaitingViewerKilledCount = 0;

    /**
     * Set once the sample activity has been launched; after that the launch task no longer
     * relaunches and only waits for the foreground check or the retry limit.
     */
    private boolean isSample = false;

    private Runnable mLaunchViewerTask = new Runnable() {
        @Override
        public void run() {
            // The counter rises only when a launch is actually made, so the error appears on the
            // poll after the 21st launch attempt.
            if (mTryLaunchCount > MAX_TRY_LAUNCH_COUNT) {
                showLaunchErrorDialog();
            } else {

                // Finishing as soon as :page is foreground ends the chain, because the branch that
                // reposts is skipped.
                if (isViewerProcessLaunched()) {
                    // ページ表示アプリ（:page）が起動していると判断できるので自分を終了する
                    finish();
                } else {
                    // ページ表示アプリ（:page）が終了している場合、呼び直すことで再起動してもらう
                    if (isViewerProcessKilled() && !isSample) {
                        mTryLaunchCount++;
                        tryLaunchViewer();
                    }

                    // Handler再設定
                    mHandler.postDelayed(mLaunchViewerTask, RETRY_LAUNCH_INTERVAL);
                }
            }
        }
    };

    private Runnable mWaitingViewerKilledTask = new Runnable() {

        @Override
        public void run() {
            // Viewer が kill されるまで待ってから起動処理に移る
            if (mWaitingViewerKilledCount > MAX_TRY_LAUNCH_COUNT) {
                showLaunchErrorDialog();
            } else {
                if (isViewerProcessKilled()) {
                    // The first launch check runs one interval after the process is seen gone.
                    mHandler.postDelayed(mLaunchViewerTask, RETRY_LAUNCH_INTERVAL);
                } else {
                    mWaitingViewerKilledCount++;
                    mHandler.postDelayed(mWaitingViewerKilledTask, RETRY_LAUNCH_INTERVAL);
                }
            }
        }
    };

    /// === Lifecycle Methods =======================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI初期化
        mHandler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.viewer_loading);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the wait phase on every resume, in place of a chain still pending. The chain
        // runs on while the viewer covers this activity, so that it finishes once :page is up.
        mHandler.removeCallbacks(mWaitingViewerKilledTask);
        mHandler.removeCallbacks(mLaunchViewerTask);
        mHandler.postDelayed(mWaitingViewerKilledTask, RETRY_LAUNCH_INTERVAL);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mWaitingViewerKilledTask);
        mHandler.removeCallbacks(mLaunchViewerTask);
        super.onDestroy();
    }

    private void tryLaunchViewer() {

        Intent receivedIntent = getIntent();
        Bundle data = receivedIntent.getExtras();
        // A "programId" extra selects the sample activity; otherwise the intent's data URI is
        // required, and an intent with neither launches nothing.
        if (data != null && data.containsKey("programId")) {
            isSample = true;
            Intent invokeIntent = new Intent(getApplicationContext(), SampleActivity.class);
            // All received extras are copied to the launched activity, and for the viewer the data
            // URI as well.
            invokeIntent.putExtras(receivedIntent);
            startActivity(invokeIntent);
        } else if (receivedIntent.getData() != null) {
            Intent invokeIntent = new Intent(getApplicationContext(), ViewerActivity.class);
            invokeIntent.putExtras(receivedIntent);
            invokeIntent.setData(receivedIntent.getData());
            startActivity(invokeIntent);
        }
    }

    private void showLaunchErrorDialog() {
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.viewer_relay_error_title);
        args.putInt("messageId", R.string.viewer_relay_error_message);

        // Both closing the dialog and cancelling it finish this activity, so the relay never stays
        // open after a launch failure.
        new BaseDialogFragment().show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, new BaseDialogFragment.DialogListener(){
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                finish(); // ダイアログを閉じたタイミングで
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
                finish(); // ダイアログが能動的にキャンセルされたタイミングで
            }
        });
    }

    /// === Utility Methods =========================================================================

    private boolean isViewerProcessKilled() {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        // The viewer process name is the application package name with the ":page" suffix.
        final String viewerProcessName = getPackageName() + ":page";
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(viewerProcessName)) {
                // A matching entry counts as alive unless its importance is IMPORTANCE_GONE; no
                // matching entry at all counts as killed.
                if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE) {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean isViewerProcessLaunched() {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        final String viewerProcessName = getPackageName() + ":page";
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only foreground importance counts as launched; a live :page process in the
            // background keeps the polling going.
            if (process.processName.equals(viewerProcessName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true; // ページ表示アプリが起動して（foreground）いる
            }
        }
        return false;
    }

}
