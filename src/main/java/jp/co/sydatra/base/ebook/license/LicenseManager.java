/*
 * Wraps LicenseConnection license retrieval into blocking calls. They return 0 on success and -2
 * when the DRM server URL is missing or the key could not be obtained. They return -4 when the
 * call failed with errorStatus 103. Both entry points take the DRM URLs from LicenseService and an
 * assertion ID from LoginService, logging in once if none is held. They then request the key with
 * regrant set. saveLicenseKeyFromPath runs the work on an AsyncTaskCompat network executor and
 * polls the shared taskFinished and taskResult fields until the task sets them.
 */
package jp.co.sydatra.base.ebook.license;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DRMServerUrl;
import jp.co.sydatra.base.ebook.net.app.LicenseService;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

// ＤＲＭサーバとのアクセスクラス。同期処理。
public class LicenseManager {
    /**
     * Set by the task on every return path; saveLicenseKeyFromPath waits on it.
     */
    private boolean taskFinished = false;
    private int taskResult = 0;

    public int saveLicenseKeyFromPath(String path) {
        SaveLicenseKeyFromPathTask task = new SaveLicenseKeyFromPathTask();
        task.executeParallel(path);

        // Polls every 500 ms and ignores interrupts, so the call blocks until the task reports
        // completion.
        while (taskFinished == false) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        return taskResult;
    }

    public int saveLicenseKeyFromTscId(String tscid) {
        int result = 0;
        LicenseConnection connection = new LicenseConnection();

        LicenseService licenseService = new LicenseService();
        DRMServerUrl drmServerUrl = licenseService.getDRMServerUrl(null);
        if (drmServerUrl == null) {
            return -2;
        }
        // AutoLogin
        LoginService loginService = new LoginService();
        String session = loginService.getAssertionId();
        // autoLogin is called with 30000 and null, then the ID is read again. If it is still
        // empty, it is passed on as is and sent as an empty assertion_id.
        if (session == null || session.length() == 0) {
            // 起動直後は セッションIDの取得完了を待つ
            loginService.autoLogin(
                    30000, null);
            session = loginService.getAssertionId();
        }
        boolean grnt = connection.getLicenseKeyFromTscId(session, drmServerUrl, tscid, true, false);
        if (grnt == false && connection.getErrorStatus() == 103) {
            // ＤＲＭサーバには到達出来たが、認証に失敗
            return -4;
        } else if (grnt == false) {
            // ライセンスキー取得に失敗
            return -2;
        }

        return result;
    }

    /**
     * コンテンツからパスワードを取得する。
     * <p>
     * パスワードは保存される。
     */
    public class SaveLicenseKeyFromPathTask extends AsyncTaskCompat<String, Void, Integer> {

        public SaveLicenseKeyFromPathTask() {
            super(ExecutorType.Net);
        }

        @Override
        protected Integer doInBackground(String... params) {
            taskFinished = false;
            int result = 0;

            LicenseConnection connection = new LicenseConnection();

            // DrmURL取得
            LicenseService licenseService = new LicenseService();
            DRMServerUrl drmServerUrl = licenseService.getDRMServerUrl(null);
            if (drmServerUrl == null) {
                taskFinished = true;
                taskResult = -2;
                return -2;
            }
            // AutoLogin
            LoginService loginService = new LoginService();
            String session = loginService.getAssertionId();
            if (session == null || session.length() == 0) {
                // 起動直後は セッションIDの取得完了を待つ
                loginService.autoLogin(
                        30000, null);
                session = loginService.getAssertionId();
            }

            // params[0] is the content path, from which getLicenseKey reads the TSCID.
            boolean grnt = connection.getLicenseKey(session, drmServerUrl, params[0], true, false);

            if (grnt == false && connection.getErrorStatus() == 103) {
                // ＤＲＭサーバには到達出来たが、認証に失敗
                taskFinished = true;
                taskResult = -4;
                return taskResult;
            } else if (grnt == false) {
                // ライセンスキー取得に失敗
                result = -2;
            }

            // taskResult carries the code back to saveLicenseKeyFromPath; onPostExecute adds
            // nothing beyond the superclass.
            taskFinished = true;
            taskResult = result;
            return result;
        }

        @Override
        protected void onPostExecute(Integer value) {
            super.onPostExecute(value);
        }
    }
}
