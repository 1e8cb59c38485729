/*
 * Chains asynchronous login and book-registration steps on the General executor, each step
 * starting the next from its completion handler so they run strictly in order. A dummy account
 * fetched from an assertion code is compared with the stored account, which leads to keeping it,
 * logging out first, or logging straight in. An optional cid then registers a book from the cloud.
 * The single listener field gets progress callbacks and is read when each callback fires.
 */
package jp.co.sydatra.base.ebook.net.app;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybooksync.CloudSync;
import jp.co.sydatra.base.ebook.net.meta.NetAccount;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

public class HBLoginSequencer {

    /**
     * May stay null; every callback is guarded.
     */
    private HBLoginSequencerListener listener = null;

    /**
     * A null or empty assertion code skips login entirely and registers the cid under whatever
     * account is current.
     */
    public void loginForDownload(final String assertionCode, final String cid) {
        if (assertionCode != null && assertionCode.length() > 0) {
            processGetDummyAccount(assertionCode, cid);
        } else {
            processRegistAndDownload(cid);
        }
    }

    public void loginWithAssertionCode(final String assertionCode) {
        // The empty cid makes the flow end after login without registering a book.
        processGetDummyAccount(assertionCode, "");
    }

    private void processGetDummyAccount(final String assertionCode, final String cid) {
        new AsyncTaskCompat<String, Void, NetAccount>(AsyncTaskCompat.ExecutorType.General) {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onStartLogin(null);
                }
            }

            @Override
            protected NetAccount doInBackground(String... params) {
                LoginService service = new LoginService();
                return service.getDummyAccount(assertionCode, null);
            }

            @Override
            protected void onPostExecute(NetAccount netAccount) {
                // Status 0 means the dummy account was fetched; any other status leaves local
                // account state untouched.
                if (netAccount.getStatus() == 0) {
                    String id = AccountUtil.getMemberId();
                    String loginId = AccountUtil.getLoginId();
                    String oldPw = AccountUtil.getPrePassword();
                    // The old id prefers the member id and falls back to the login id; for
                    // example, an empty member id and login id "abc" give "abc".
                    String oldId = "";
                    if (id != null && id.length() > 0) {
                        oldId = id;
                    } else if (loginId != null && loginId.length() > 0) {
                        oldId = loginId;
                    }
                    // A previous login counts only when both an old id and a stored pre-password
                    // are non-empty.
                    if (oldId != null && oldId.length() > 0 && oldPw != null && oldPw.length() > 0) {
                        // Same member already logged in: no re-login; without a cid it reports
                        // success and returns, so onGetDummyAccount is not sent on this path.
                        if (oldId.equals(netAccount.getMemberId())) {
                            if (cid == null || cid.length() <= 0) {
                                if (listener != null) {
                                    listener.onLoginDummyAccount(true, false, 0, "", null);
                                }
                                return;
                            } else {
                                processRegistAndDownload(cid);
                            }
                        } else {
                            // Different member: log out first; the new login starts from the
                            // logout's completion handler.
                            processLogoutForNewLogin(netAccount.getMemberId(), netAccount.getPassword(), cid);
                        }
                    } else {
                        processLoginWithDummyAccount(netAccount.getMemberId(), netAccount.getPassword(), cid);
                    }
                }
                // A failed fetch leaves the current account as it is; only onGetDummyAccount below
                // reports it.

                if (listener != null) {
                    // Reached on failure and on every success path except the early return above;
                    // result is true only for status 0.
                    listener.onGetDummyAccount(netAccount.getStatus() == 0, netAccount.getStatus(), netAccount.getMessage(), null);
                }
            }

        }.executeParallel(new String[]{assertionCode});
    }

    private void processLoginWithDummyAccount(final String memberId, final String password, final String cid) {
        new AsyncTaskCompat<String, Void, LoginResult>(AsyncTaskCompat.ExecutorType.General) {
            @Override
            protected LoginResult doInBackground(String... params) {
                LoginService service = new LoginService();
                boolean bSuccess = service.login(memberId, password, true, null);
                // The credentials are stored whether or not the login succeeded.
                AccountUtil.setPreLoginId(memberId);
                AccountUtil.setPrePassword(password);
                LoginResult result = new LoginResult();
                if (bSuccess) {
                    result.setStatus(0);
                } else {
                    result.setStatus(service.getStatusCode());
                    result.setMessage(service.getMessage());
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(LoginResult loginResult) {
                boolean downloadFlag = false;
                // Registration runs only after a successful login with a non-empty cid; otherwise,
                // including after a failed login, sync task 15 is queued.
                if (cid != null && cid.length() > 0 && loginResult.getStatus() == 0) {
                    processRegistAndDownload(cid);
                    downloadFlag = true;
                } else {
                    Application.getSyncService().putTask(15);
                }
                if (listener != null) {
                    // needMoveBook is true only when registration was started; its outcome arrives
                    // later through onRegistProgram.
                    listener.onLoginDummyAccount(!(loginResult.getStatus() != 0), downloadFlag, loginResult.getStatus(), loginResult.getMessage(), null);
                }
            }
        }.executeParallel(new String[]{memberId, password});
    }

    private void processLogoutForNewLogin(final String memberId, final String password, final String cid) {
        new AsyncTaskCompat<String, Void, Boolean>(AsyncTaskCompat.ExecutorType.General) {
            @Override
            protected Boolean doInBackground(String... params) {
                LoginService service = new LoginService();
                return service.logout(null);
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Boolean bSuccess) {
                // Only a successful logout clears the local account, restarts the native layer and
                // starts the new login; on failure only onLogout fires.
                if (bSuccess == true) {
                    AccountUtil.resetCurrentAccount();
                    PropertyUtil.resetLoginInfo();
                    NativeMethodBase.instance.nativeMethodFINL(false);
                    NativeMethodBase.instance.nativeMethodINIT(false);
                    processLoginWithDummyAccount(memberId, password, cid);
                }

                if (listener != null) {
                    // Fires after the new login has merely been started, so it precedes
                    // onLoginDummyAccount.
                    listener.onLogout(bSuccess, null);
                }
            }
        }.executeParallel(new String[]{memberId, password});
    }

    private void processRegistAndDownload(final String cid) {
        new AsyncTaskCompat<String, Void, Boolean>(AsyncTaskCompat.ExecutorType.General) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // Cancels any sync so registration does not overlap it; after 60 polls of 500 ms
                // registration proceeds even if sync is still running, and an interrupted sleep
                // just continues the loop.
                Application.getSyncService().cancel();
                // wait up to 30 seconds for a running sync to stop
                for (int i = 0; i < 60; i++) {
                    if (!Application.getApplication().isSyncExecuting()) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
                CloudSync cloudSync = new CloudSync();
                return cloudSync.registBookFromCloud(cid, "");
            }

            @Override
            protected void onPostExecute(Boolean bSuccess) {
                bSuccess.booleanValue();
                if (listener != null) {
                    listener.onRegistProgram(bSuccess, null);
                }
            }
        }.executeParallel(new String[]{cid});
    }

    /**
     * Replacing the listener also redirects callbacks of steps already running.
     */
    public void setListener(HBLoginSequencerListener listener) {
        this.listener = listener;
    }

    /**
     * Step result holder: status 0 means success, and the message is set only on failure, so it
     * stays null otherwise.
     */
    public class LoginResult {
        private int status;
        private String message;

        public String getMessage() {
            return this.message;
        }

        public int getStatus() {
            return this.status;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
