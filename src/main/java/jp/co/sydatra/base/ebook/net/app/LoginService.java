/*
 * Runs the account network calls (login, auto-login, assertion-code login, login with returned
 * credentials, logout, machine unregistration, machine listing, login check, app control) through
 * native methods and, after each result, updates the stored account state and tells the rest of
 * the app through local broadcasts. Each public operation has two paths. With a null listener it
 * calls the native method on the caller's thread, copies status and message into this object's
 * fields and returns the real result. With a listener it runs the native call on the network
 * executor of AsyncTaskCompat, applies the state updates in onPostExecute, reports through the
 * listener, and returns only a placeholder (true, 0 or null). Credentials are read from
 * PropertyUtil or AccountUtil and, on success, written back to both, followed by "login"/"logout"
 * broadcasts and usually an "appcontrol" broadcast carrying the result's control string.
 */
package jp.co.sydatra.base.ebook.net.app;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.AppControls;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;
import jp.co.sydatra.base.ebook.hybookdb.database.DBUtil;
import jp.co.sydatra.base.ebook.net.NetDefine;
import jp.co.sydatra.base.ebook.net.meta.NetAccount;
import jp.co.sydatra.base.ebook.net.meta.NetRegisteredMachineList;
import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;

/**
 * login API
 */
public class LoginService {
    /**
     * Status of the most recent synchronous call; the listener paths never write it, so after an
     * asynchronous call it still holds the older value.
     */
    private int statusCode;
    /**
     * Message of the most recent synchronous call; like statusCode, only the null-listener
     * branches update it.
     */
    private String message;
    /**
     * Static, so shared by every instance; autoLogin sets it to true on its first call, and
     * nothing in this class sets it back to false.
     */
    private static Boolean isSendFAEvent = false;


    /**
     * Integer codes that login compares against the int value of a successful NetResult to decide
     * the member category.
     */
    public enum MemberType {
        DOMESTIC(0),
        FOREIGN(1),
        EVALUATION(2);

        private final int type;

        private MemberType(int type) {
            this.type = type;
        }


        /**
         * Returns the code given in the constant list, for example FOREIGN.getInt() is 1, which
         * login uses to turn off the store link.
         */
        public int getInt() {
            return this.type;
        }
    }



    /**
     * enum that type of login
     */
    public enum LoginType {
        /**
         * Only sendLoginBroadcast reads this: NORMAL_LOGIN also runs the guest-to-user data
         * conversion, while AUTO_LOGIN just sends the intent.
         */
        NORMAL_LOGIN, AUTO_LOGIN, CHECK_LOGIN;
    }

    /**
     * private method for send broadcast ning login time
     */
    private void sendLoginBroadcast(int status, String message, LoginType type) {
        // set initial intent
        Intent intent = new Intent("login");
        // Status and message are copied from the native result; receivers of the "login" action
        // read them under these keys.
        intent.putExtra("status", status);
        intent.putExtra("message", message);

        // Locks on this instance only, so two threads using the same LoginService cannot run the
        // folder reset and guest conversion at once; separate instances are not serialized against
        // each other.
        synchronized (this) {
            if (type == LoginType.NORMAL_LOGIN) {
                // For a normal login the annotation folder is reset, guest data is converted to
                // the user, and the freehand path is reset, all before the broadcast;
                // sendBroadcastSync runs receivers immediately, so they already see the converted
                // data.
                NativeMethodBase.instance.resetAnnotationSaveFolder(false);
                // Call the changing processing of a path wherein Freehand is saved
                DBUtil.convertGuestToUser();
                NetUtility util = new NetUtility();
                util.resetFreehandDirPath();
            }
        }
        // Send the broadcast to each application which added the intent.
        LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(intent);
    }

    /**
     * private method for send broadcast ning logout time
     */
    private void sendLogoutBroadcast(int status, String message) {
        // Logout uses its own action name, and unlike login it runs no database conversion.
        Intent intent = new Intent("logout");
        intent.putExtra("status", status);
        intent.putExtra("message", message);

        // Send the broadcast to each application which added the intent.
        LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(intent);

        // Call the changing processing of a path wherein Freehand is saved
        NetUtility util = new NetUtility();
        // Here the freehand path is reset after the synchronous broadcast, so receivers of
        // "logout" run while the old path is still set.
        util.resetFreehandDirPath();
    }

    /**
     * private method for send broadcast ning appcontrol time
     */
    private void sendAppControlBroadcast(String control) {
        //AppControl broadcast
        Intent appControlIntent = new Intent("appcontrol");
        // Carries the control string from the result as returned, under the key "control", to
        // receivers of the "appcontrol" action.
        appControlIntent.putExtra("control", control);
        // Send the broadcast to each application which added the intent.
        LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(appControlIntent);
    }

    /**
     * native method for login
     *
     * @param account        account of hyBook
     * @param pass
     * @param device_regist
     * @return result of login
     */
    private native NetResult login(String account, String pass, boolean device_regist);

    /**
     * private native method for auto_login account of hyBook
     *
     * @param timeout value of time for timeout
     */
    private native NetResult autoLogin(String account, String pass, int timeout);

    /**
     * native method for logout
     *
     * @param request_id
     * @return
     */
    private native NetResult logout(String request_id);

    /**
     * native method for unregistration machine
     *
     * @param machine_id
     * @return
     */
    private native NetResult unregistMachine(String machine_id, String account, String password);

    /**
     * native method for get regestered machine
     *
     * @return
     */
    private native NetRegisteredMachineList getRegisteredMachines(String account, String password);

    /**
     * native method for check login
     *
     * @param flag
     * @return
     */
    private native NetResult checkLogin(boolean flag, String password);

    /**
     * get memberId (login_Id)
     *
     * @return memberId
     */
    public native String getMemberId();

    /**
     * get assertionId
     *
     * @return assertionId
     */
    public native String getAssertionId();

    /**
     * native method for  application control
     *
     * @return AppControls
     */
    private native AppControls getAppControl();

    /**
     * native method for non-account login
     *
     * @param assertionCode
     * @return
     */
    private native NetAccount loginWithAssertionCode(String assertionCode);

    /**
     * Inner class that only carries arguments into doInBackground; each caller fills the fields
     * its native call needs and leaves the rest at their defaults (null, 0, false).
     */
    public class LoginParam {

        public String account;
        public String password;
        public String assertionCode;
        /**
         * Used only by the auto-login paths; login and the assertion-code login leave it at 0.
         */
        public int timeout;
        /**
         * Passed to native login as the device-registration flag; auto-login always sets it to
         * false.
         */
        public boolean device;
    }

    /**
     * get message (for login or check login)
     *
     * @return message when fail login
     */
    public String getMessage() {
        // Holds the message from the last synchronous call, not from any listener-based call.
        return message;
    }

    public void setMessage(String message) {
        // Overwritten again by the next synchronous call.
        this.message = message;
    }

    /**
     * get status code (for login or check login)
     *
     * @return status code when fail login
     */
    public int getStatusCode() {
        // Holds the status from the last synchronous call; a listener-based call leaves it
        // unchanged.
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        // Overwritten again by the next synchronous call.
        this.statusCode = statusCode;
    }

    /**
     * login
     *
     * @param account             login_Id(or mail address)
     * @param pass                password
     * @param device_registration device registration
     * @param listener            listener
     * @return result
     */
    public boolean login(String account, String pass, boolean device_registration,
                         final LoginServiceListener listener) {
        // Fixed to NORMAL_LOGIN, so a successful login always runs the guest-to-user conversion in
        // sendLoginBroadcast.
        final LoginType type = LoginType.NORMAL_LOGIN;
        // Null arguments become empty strings for the native call, but the raw account and pass
        // are still used below when storing state.
        String strAccount = "";
        String strPass = "";
        if (null != account) {
            strAccount = account;
        }
        if (null != pass) {
            strPass = pass;
        }
        // Pre-login credentials are stored before the network call, whatever the result;
        // unregistMachine and getRegisteredMachines fall back to them when no member id or
        // password is stored.
        AccountUtil.setPreLoginId(account);
        AccountUtil.setPrePassword(pass);
        Log.d("LoginService", "login");


        if (null == listener) {
            // Blocks the calling thread until the native login returns.
            NetResult result = login(strAccount, strPass, device_registration);
            statusCode = result.getStatus();
            message = result.getMessage();

            // set the login_id to AccountUtil
            if (result.isbResult()) {
                // An email-style account always replaces the stored login id; any other account
                // replaces it only when none is stored or the stored one is not an email. For
                // example, stored "a@b" and a login with "abc" keeps "a@b".
                if (account.contains("@")) {
                    AccountUtil.setLoginId(account);
                } else {
                    String loginId = AccountUtil.getLoginId();
                    if (loginId != null) {
                        // if login_id in AccountUtil is not mail address
                        if (!loginId.contains("@")) {
                            AccountUtil.setLoginId(account);
                        }
                    } else {
                        AccountUtil.setLoginId(account);
                    }
                }
                // Password is stored only after a successful login; on failure only the pre-login
                // copy from above remains.
                AccountUtil.setPassword(pass);

                // Member id is fetched from the native side after the successful login rather than
                // from the result.
                String memberId = getMemberId();
                AccountUtil.setMemberId(memberId);
                // Persists account, member id and password, which autoLogin later reads back
                // through getLoginInformation.
                PropertyUtil.saveLoginInformation(account, memberId, pass);

                // The result's int value is the member category; FOREIGN (1) turns the store link
                // off and sets the flag for the overseas-member dialog, any other value restores
                // STORE_LINK from STORE_LINK_BU.
                int memberAccountType = result.getIntValue();
                PropertyUtil.setMemberAccountType(memberAccountType);
                if (memberAccountType == MemberType.FOREIGN.getInt()) {//abroad member,no store_link
                    HyBookDefine.STORE_LINK = false;
                    PropertyUtil.setShowOverseaMemberDialog(true);
                } else {
                    HyBookDefine.STORE_LINK = HyBookDefine.STORE_LINK_BU;
                }
                // send broadcast for login time
                sendLoginBroadcast(result.getStatus(), result.getMessage(), type);
            }
            // send broadcast for appcontrol time
            sendAppControlBroadcast(result.getControl());
            // The app-control broadcast above is sent on both success and failure, before this
            // value is returned.
            return result.isbResult();
        } else {
            // The listener path copies the normalized strings into a LoginParam for the background
            // task.
            final LoginParam param = new LoginParam();
            param.account = strAccount;
            param.password = strPass;
            param.device = device_registration;

            new AsyncTaskCompat<LoginParam, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetResult doInBackground(LoginParam... values) {
                    LoginParam param = values[0];
                    // Runs on the network executor, not on the caller's thread.
                    return login(param.account, param.password, param.device);
                }

                @Override
                protected void onPostExecute(NetResult result) {
                    // onPostExecute repeats the synchronous state updates, with the differences
                    // noted below.
                    if (result.isbResult()) {

                        // set the login_id to AccountUtil
                        if (account.contains("@")) {
                            AccountUtil.setLoginId(account);
                        } else {
                            String loginId = AccountUtil.getLoginId();
                            if (loginId != null) {
                                // if login_id in AccountUtil is not mail address
                                if (!loginId.contains("@")) {
                                    AccountUtil.setLoginId(account);
                                }
                            } else {
                                AccountUtil.setLoginId(account);
                            }
                        }
                        AccountUtil.setPassword(pass);
                        // Only this asynchronous path clears the pre-login credentials after
                        // success; the synchronous path leaves them set.
                        AccountUtil.setPreLoginId("");
                        AccountUtil.setPrePassword("");

                        String memberId = getMemberId();
                        AccountUtil.setMemberId(memberId);
                        PropertyUtil.saveLoginInformation(account, memberId, pass);
                        int memberAccountType = result.getIntValue();
                        PropertyUtil.setMemberAccountType(memberAccountType);
                        if (memberAccountType == MemberType.FOREIGN.getInt()) {//abroad member,no store_link
                            HyBookDefine.STORE_LINK = false;
                            PropertyUtil.setShowOverseaMemberDialog(true);
                        } else {
                            HyBookDefine.STORE_LINK = HyBookDefine.STORE_LINK_BU;
                        }
                        // User type is reported to analytics only on this asynchronous path of
                        // login.
                        FirebaseAnalyticsUtil.setUserType(true);
                        sendLoginBroadcast(result.getStatus(), result.getMessage(), type);
                    }
                    // send broadcast for appcontrol time
                    sendAppControlBroadcast(result.getControl());
                    // The listener is called after the login and app-control broadcasts, with null
                    // as the last argument.
                    listener.onLogin(result.isbResult(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            }.executeParallel(param);

            // The thumbnail-check time is stamped as soon as the task is scheduled, before the
            // login result is known, and only on the listener path.
            PropertyUtil.setErrorThumbnailCheckedTime(System.currentTimeMillis());
            // True here only means the request was started; the real outcome arrives through
            // listener.onLogin.
            return true;
        }
    }

    /**
     * auto login
     *
     * @param timeout   value of timeout
     * @param listener  listener
     * @return result
     */
    public boolean autoLogin(int timeout, final LoginServiceListener listener) {
        // Auto-login marks its broadcast as AUTO_LOGIN, so sendLoginBroadcast skips the guest
        // conversion and folder resets.
        final LoginType type = LoginType.AUTO_LOGIN;
        // Reads the credentials saved by saveLoginInformation; missing entries become empty
        // strings before the native call.
        HashMap<String, String> information = PropertyUtil.getLoginInformation();
        String str_loginId = information.get("loginId");
        String str_password = information.get("password");
        if (null == str_loginId) {
            str_loginId = "";
        }
        if (null == str_password) {
            str_password = "";
        }

        // Sets the static flag on the first call, whatever the listener.
        if (!isSendFAEvent) {
            isSendFAEvent = true;
        }
        if (null == listener) {
            NetResult result = autoLogin(str_loginId, str_password, timeout);
            statusCode = result.getStatus();
            message = result.getMessage();
            // On success the saved credentials are written back unconditionally; there is no email
            // check as in login.
            if (result.isbResult()) {
                AccountUtil.setLoginId(str_loginId);
                AccountUtil.setPassword(str_password);

                String memberId = getMemberId();
                AccountUtil.setMemberId(memberId);
                PropertyUtil.saveLoginInformation(str_loginId, memberId, str_password);
                // send FirebaseAnalytics
                FirebaseAnalyticsUtil.setAutoLogin(true);
                // User type is reported to analytics only on this synchronous path of autoLogin.
                FirebaseAnalyticsUtil.setUserType(true);
                // send broadcast for login time
                sendLoginBroadcast(result.getStatus(), result.getMessage(), type);
            }
            // send broadcast for appcontrol time
            sendAppControlBroadcast(result.getControl());
            // The app-control broadcast is sent whether or not the auto-login succeeded.
            return result.isbResult();
        } else {
            final LoginParam param = new LoginParam();
            param.account = str_loginId;
            param.password = str_password;
            // Auto-login never asks for device registration; only the timeout is passed to the
            // native call.
            param.device = false;
            param.timeout = timeout;

            // Final copies so the anonymous task can store the same credentials that were sent.
            final String account = str_loginId;
            final String password = str_password;
            new AsyncTaskCompat<LoginParam, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetResult doInBackground(LoginParam... values) {
                    LoginParam param = values[0];
                    return autoLogin(param.account, param.password, param.timeout);
                }

                @Override
                protected void onPostExecute(NetResult result) {
                    // Same state updates as the synchronous path, minus the user-type analytics
                    // call.
                    if (result.isbResult()) {
                        AccountUtil.setLoginId(account);
                        AccountUtil.setPassword(password);

                        String memberId = getMemberId();
                        AccountUtil.setMemberId(memberId);
                        PropertyUtil.saveLoginInformation(account, memberId, password);
                        // send FirebaseAnalytics
                        FirebaseAnalyticsUtil.setAutoLogin(true);
                        // send broadcast for login time
                        sendLoginBroadcast(result.getStatus(), result.getMessage(), type);
                    }
                    // send broadcast for appcontrol time
                    sendAppControlBroadcast(result.getControl());
                    // The listener is called after both broadcasts.
                    listener.onLogin(result.isbResult(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            }.executeParallel(param);
            // True only means the task was started.
            return true;
        }
    }

    /**
     * auto login without broadcast
     *
     * @param timeout   value of timeout
     * @param listener  listener
     * @return result
     */
    public boolean autoLoginWithoutBroadcast(int timeout, final LoginServiceListener listener) {
        // Same credential loading and storing as autoLogin, but sends neither the login nor the
        // app-control broadcast, so no receivers run and the freehand path is not reset; it also
        // leaves the static flag alone.
        HashMap<String, String> information = PropertyUtil.getLoginInformation();
        String str_loginId = information.get("loginId");
        String str_password = information.get("password");
        if (null == str_loginId) {
            str_loginId = "";
        }
        if (null == str_password) {
            str_password = "";
        }
        if (null == listener) {
            NetResult result = autoLogin(str_loginId, str_password, timeout);
            statusCode = result.getStatus();
            message = result.getMessage();

            // Success still updates AccountUtil, PropertyUtil and analytics.
            if (result.isbResult()) {
                AccountUtil.setLoginId(str_loginId);
                AccountUtil.setPassword(str_password);

                String memberId = getMemberId();
                AccountUtil.setMemberId(memberId);
                PropertyUtil.saveLoginInformation(str_loginId, memberId, str_password);
                // send FirebaseAnalytics
                FirebaseAnalyticsUtil.setAutoLogin(true);
                FirebaseAnalyticsUtil.setUserType(true);
            }
            // Returns the native success flag; nothing is broadcast on either outcome.
            return result.isbResult();
        } else {
            final LoginParam param = new LoginParam();
            param.account = str_loginId;
            param.password = str_password;
            param.device = false;
            // Timeout is the only value from the arguments; account and password come from saved
            // information.
            param.timeout = timeout;

            final String account = str_loginId;
            final String password = str_password;
            new AsyncTaskCompat<LoginParam, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetResult doInBackground(LoginParam... values) {
                    LoginParam param = values[0];
                    return autoLogin(param.account, param.password, param.timeout);
                }

                @Override
                protected void onPostExecute(NetResult result) {
                    // Only auto-login is reported to analytics here; user type is not set on this
                    // path.
                    if (result.isbResult()) {
                        AccountUtil.setLoginId(account);
                        AccountUtil.setPassword(password);

                        String memberId = getMemberId();
                        AccountUtil.setMemberId(memberId);
                        PropertyUtil.saveLoginInformation(account, memberId, password);
                        // send FirebaseAnalytics
                        FirebaseAnalyticsUtil.setAutoLogin(true);
                    }
                    // The listener is called right after the state update, since nothing is
                    // broadcast.
                    listener.onLogin(result.isbResult(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            }.executeParallel(param);
            // True only means the task was started.
            return true;
        }
    }


    /**
     * logout
     *
     * @param listener listener
     * @return result
     */
    public boolean logout(final LoginServiceListener listener) {
        // A null request id becomes an empty string before it reaches native logout.
        String strId = NetUtility.makeRequestId();
        if (null == strId) {
            strId = "";
        }
        if (null == listener) {
            // Request rejection is switched on for the whole synchronous logout and switched off
            // again on both the early return and the normal end.
            HBDownloadManager manager = new HBDownloadManager();
            manager.setRequestReject(true);

            // get LoginInformation from PropertyUtil
            HashMap<String, String> information = PropertyUtil.getLoginInformation();
            String create_account = information.get("memberId");
            String create_password = information.get("password");

            NetResult create_response = login(create_account, create_password, false);

            // If that login fails with NEEDAUTH, AUTH or UNKNOWNUSER, the account is cleared
            // locally and true is returned without calling native logout; any other failure, or
            // success, goes on to native logout.
            if (!create_response.isbResult()) {
                // if check specific response code
                if ((create_response.getStatus() == NetDefine.STORE_ERROR_NEEDAUTH) || (create_response.getStatus() == NetDefine.STORE_ERROR_AUTH) ||
                        (create_response.getStatus() == NetDefine.STORE_ERROR_UNKNOWNUSER)) {
                    // reset AccountUtil
                    AccountUtil.resetCurrentAccount();
                    PropertyUtil.resetLoginInfo();

                    // Broadcast with status 0 and an empty message, since no logout result exists
                    // on this path.
                    sendLogoutBroadcast(0, "");

                    manager.setRequestReject(false);

                    // send FirebaseAnalytics
                    FirebaseAnalyticsUtil.setAutoLogin(false);
                    FirebaseAnalyticsUtil.setBoughtBookCount(0L);

                    // Store link is restored just as after a successful logout.
                    HyBookDefine.STORE_LINK = HyBookDefine.STORE_LINK_BU;

                    return true;
                }
            }

            // The request id made at the start is sent with the native logout.
            NetResult result = logout(strId);

            // Member type is reset to 0 (DOMESTIC) whatever the logout result.
            PropertyUtil.setMemberAccountType(0);

            statusCode = result.getStatus();
            message = result.getMessage();

            // Local account data is cleared only when the server reports success.
            if (result.isbResult()) {
                // reset AccountUtil
                AccountUtil.resetCurrentAccount();
                PropertyUtil.resetLoginInfo();

                // A locked secret bookshelf is unlocked, and the logout is recorded so the lock
                // state can be handled later.
                if (SecretBookShelfUtil.getLibraryIsLocked()) {
                    SecretBookShelfUtil.setLibraryIsLocked(false);
                    PropertyUtil.setAccountLokedLogout(true);
                }

                // send FirebaseAnalytics
                FirebaseAnalyticsUtil.setAutoLogin(false);
                FirebaseAnalyticsUtil.setBoughtBookCount(0L);
                FirebaseAnalyticsUtil.setUserType(false);
                // send broadcast for logout time
                sendLogoutBroadcast(result.getStatus(), result.getMessage());
            }
            // send broadcast for appcontrol time
            sendAppControlBroadcast(result.getControl());

            // Rejection is cleared only after all broadcasts have run, on success and failure
            // alike.
            manager.setRequestReject(false);

            if (result.isbResult()) {
                // Store link is restored only after a successful logout.
                HyBookDefine.STORE_LINK = HyBookDefine.STORE_LINK_BU;
            }

            // Returns the native logout's success flag.
            return result.isbResult();

        } else {
            // The listener path skips the pre-logout login, the member-type reset, the
            // secret-bookshelf handling and the user-type analytics call.
            new AsyncTaskCompat<String, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetResult doInBackground(String... values) {
                    String strRequestId = values[0];

                    HBDownloadManager manager = new HBDownloadManager();
                    // Rejection is switched on in the background just before native logout and
                    // switched off in onPostExecute through another HBDownloadManager instance.
                    manager.setRequestReject(true);
                    return logout(strRequestId);
                }

                @Override
                protected void onPostExecute(NetResult result) {
                    // On success the account is cleared and the logout broadcast is sent before
                    // the app-control broadcast.
                    if (result.isbResult()) {
                        // reset AccountUtil
                        AccountUtil.resetCurrentAccount();
                        PropertyUtil.resetLoginInfo();

                        // send FirebaseAnalytics
                        FirebaseAnalyticsUtil.setAutoLogin(false);
                        FirebaseAnalyticsUtil.setBoughtBookCount(0L);
                        // send broadcast for logout time
                        sendLogoutBroadcast(result.getStatus(), result.getMessage());
                    }
                    HBDownloadManager manager = new HBDownloadManager();
                    // Rejection is cleared on both outcomes.
                    manager.setRequestReject(false);

                    // send broadcast for appcontrol time
                    sendAppControlBroadcast(result.getControl());

                    // The listener is called last, after both broadcasts.
                    listener.onLogout(result.isbResult(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            }.executeParallel(strId);
            // True only means the task was started.
            return true;
        }
    }

    /**
     * unregistration machine
     *
     * @param machine_id
     * @param listener   listener
     * @return result
     */
    public boolean unregistMachine(String machine_id, final LoginServiceListener listener) {
        // Credentials are chosen in order: the member id if non-empty, otherwise the pre-login id,
        // otherwise an empty string; the password likewise. For example, with an empty member id
        // and pre-login id "abc", "abc" is sent.
        String loginId = "";
        String password = "";
        if (null != AccountUtil.getMemberId() && AccountUtil.getMemberId().length() > 0) {
            loginId = AccountUtil.getMemberId();
        } else if (null != AccountUtil.getPreLoginId()) {
            loginId = AccountUtil.getPreLoginId();
        }

        if (null != AccountUtil.getPassword() && AccountUtil.getPassword().length() > 0) {
            password = AccountUtil.getPassword();
        } else if (null != AccountUtil.getPrePassword()) {
            password = AccountUtil.getPrePassword();
        }
        // Final copies so the background task uses the values chosen now, not values read later.
        final String usePass = password;
        final String useAccount = loginId;
        if (null == listener) {
            // The machine id is passed as given; no account state changes on either outcome.
            NetResult result = unregistMachine(machine_id, useAccount, usePass);
            statusCode = result.getStatus();
            message = result.getMessage();
            // Returns the native success flag.
            return result.isbResult();
        } else {
            new AsyncTaskCompat<String, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetResult doInBackground(String... values) {
                    // The machine id reaches the task through executeParallel.
                    return unregistMachine(values[0], useAccount, usePass);

                }

                @Override
                protected void onPostExecute(NetResult result) {
                    // Only the listener is notified; nothing is broadcast.
                    listener.onUnregistMachine(result.isbResult(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            }.executeParallel(machine_id);
            // True only means the task was started.
            return true;
        }
    }

    /**
     * get registered machine
     *
     * @param listener listener
     * @return result
     */
    public List<RegisteredMachine> getRegisteredMachines(final LoginServiceListener listener) {
        // Credentials are chosen with the same member-id/pre-login fallback as unregistMachine.
        String loginId = "";
        String password = "";
        if (null != AccountUtil.getMemberId() && AccountUtil.getMemberId().length() > 0) {
            loginId = AccountUtil.getMemberId();
        } else if (null != AccountUtil.getPreLoginId()) {
            loginId = AccountUtil.getPreLoginId();
        }

        if (null != AccountUtil.getPassword() && AccountUtil.getPassword().length() > 0) {
            password = AccountUtil.getPassword();
        } else if (null != AccountUtil.getPrePassword()) {
            password = AccountUtil.getPrePassword();
        }
        final String usePass = password;
        final String useAccount = loginId;
        if (null == listener) {
            NetRegisteredMachineList list = getRegisteredMachines(useAccount, usePass);
            statusCode = list.getStatus();
            message = list.getMessage();
            // A null array becomes a new empty ArrayList, so the synchronous path never returns
            // null.
            if (list.getMachineArray() == null) {
                return new ArrayList<RegisteredMachine>();
            }
            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
            // remove entries.
            return Arrays.asList(list.getMachineArray());
        } else {
            new AsyncTaskCompat<Void, Void, NetRegisteredMachineList>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetRegisteredMachineList doInBackground(Void... values) {
                    // Runs on the network executor with the credentials chosen when the method was
                    // called.
                    return getRegisteredMachines(useAccount, usePass);
                }

                @Override
                protected void onPostExecute(NetRegisteredMachineList list) {
                    // no machine array means an empty list
                    List<RegisteredMachine> machines = list.getMachineArray() == null
                            ? new ArrayList<RegisteredMachine>() : Arrays.asList(list.getMachineArray());
                    // The listener always gets a list, empty if the native result had no array.
                    listener.onGetRegisteredMachines(machines,
                            list.getStatus(), list.getMessage(), null);
                    super.onPostExecute(list);
                }
            }.executeParallel();
            // Null here only means the result will arrive through the listener.
            return null;
        }
    }

    /**
     * check login
     *
     * @param syncTimeFlag
     * @param listener     listener
     * @return result
     */
    public int checkLogin(final boolean syncTimeFlag, final LoginServiceListener listener) {
        if (null == listener) {
            // A null stored password is sent as an empty string.
            NetResult result = checkLogin(syncTimeFlag, AccountUtil.getPassword()!=null?AccountUtil.getPassword():"");
            statusCode = result.getStatus();
            message = result.getMessage();

            // send broadcast for appcontrol time
            sendAppControlBroadcast(result.getControl());
            // Returns the native int result, not a boolean; the app-control broadcast is already
            // sent by then.
            return result.getnResult();
        } else {
            new AsyncTaskCompat<Boolean, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetResult doInBackground(Boolean... values) {
                    // The password is read on the background thread when the task runs, so it
                    // reflects any change made after scheduling.
                    Boolean syncFlag = values[0];

                    String usePassword = "";
                    if (AccountUtil.getPassword() != null) {
                        usePassword = AccountUtil.getPassword();
                    }
                    return checkLogin(syncFlag, usePassword);
                }

                @Override
                protected void onPostExecute(NetResult result) {
                    // Here the listener is called before the app-control broadcast, the reverse of
                    // the login paths.
                    listener.onCheckLogin(result.getnResult(),
                            result.getStatus(), result.getMessage(), null);

                    // send broadcast for appcontrol time
                    sendAppControlBroadcast(result.getControl());

                    super.onPostExecute(result);
                }
            }.executeParallel(syncTimeFlag);
            // 0 is only a placeholder; the real result goes to listener.onCheckLogin.
            return 0;
        }
    }

    /**
     * get application control
     *
     * @param listener listener
     * @return AppControls
     */
    public AppControls getAppControl(final LoginServiceListener listener) {
        if (null == listener) {
            // Calls native directly; statusCode and message are not updated and nothing is
            // broadcast.
            return getAppControl();
        } else {
            new AsyncTaskCompat<Void, Void, AppControls>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected AppControls doInBackground(Void... values) {
                    return getAppControl();
                }

                @Override
                protected void onPostExecute(AppControls controls) {
                    // The listener gets the controls object with null as the second argument.
                    listener.onGetAppControl(controls, null);
                    super.onPostExecute(controls);
                }
            }.executeParallel();

            // Null here only means the result will arrive through the listener.
            return null;
        }
    }

    /**
     * non-account login
     *
     * @param assertionCode assertionCode
     * @param listener      listener
     * @return result
     */
    public boolean loginWithAssertionCode(String assertionCode, final LoginServiceListener listener) {
        // Counts as NORMAL_LOGIN, so success runs the guest conversion in sendLoginBroadcast.
        final LoginType type = LoginType.NORMAL_LOGIN;
        String strAssertionCode = "";
        if (null != assertionCode) {
            strAssertionCode = assertionCode;
        }
        Log.d("LoginService", "loginWithAssertionCode");


        if (null == listener) {
            // Success is judged by status 0, since NetAccount is checked by status rather than a
            // boolean flag.
            NetAccount result = loginWithAssertionCode(strAssertionCode);
            statusCode = result.getStatus();
            message = result.getMessage();

            if (result.getStatus() == 0) {
                // The synchronous path stores the returned member id as the login id; the
                // asynchronous path stores an empty login id instead.
                AccountUtil.setLoginId(result.getMemberId());
                AccountUtil.setPassword(result.getPassword());
                String memberId = result.getMemberId();
                AccountUtil.setMemberId(memberId);
                // The member id is saved as both login id and member id, together with the
                // returned password.
                PropertyUtil.saveLoginInformation(memberId, memberId, result.getPassword());
                // send broadcast for login time
                sendLoginBroadcast(result.getStatus(), result.getMessage(), type);
            }
            // No app-control broadcast is sent on this login path.
            return (result.getStatus() == 0) ? true : false;
        } else {
            final LoginParam param = new LoginParam();
            // Only the assertion code is set; account, password and timeout stay at their
            // defaults.
            param.assertionCode = strAssertionCode;

            new AsyncTaskCompat<LoginParam, Void, NetAccount>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetAccount doInBackground(LoginParam... values) {
                    LoginParam param = values[0];
                    return loginWithAssertionCode(param.assertionCode);
                }

                @Override
                protected void onPostExecute(NetAccount result) {
                    if (result.getStatus() == 0) {
                        // The asynchronous path stores an empty login id and clears the pre-login
                        // credentials.
                        AccountUtil.setLoginId("");
                        AccountUtil.setPassword(result.getPassword());
                        AccountUtil.setPreLoginId("");
                        AccountUtil.setPrePassword("");

                        String memberId = result.getMemberId();
                        AccountUtil.setMemberId(memberId);
                        PropertyUtil.saveLoginInformation(memberId, memberId, result.getPassword());
                        // send broadcast for login time
                        sendLoginBroadcast(result.getStatus(), result.getMessage(), type);
                    }
                    // The listener is told success when the status is 0.
                    listener.onLogin((result.getStatus() == 0) ? true : false, result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            }.executeParallel(param);

            // True only means the task was started.
            return true;
        }
    }

    /**
     * hyBookLogin
     *
     * @param account  account
     * @param password password
     * @param listener listener
     * @return result
     */
    public boolean loginHyBook(String account, String password, final LoginServiceListener listener) {
        // Counts as NORMAL_LOGIN, so success runs the guest conversion in sendLoginBroadcast.
        final LoginType type = LoginType.NORMAL_LOGIN;
        String strAccount = "";
        String strPassword = "";
        if (null != account) {
            strAccount = account;
        }
        if (null != password) {
            strPassword = password;
        }
        Log.d("LoginService", "loginHyBook");

        if (null == listener) {
            // Calls the native loginHyBook declared below, which returns a NetAccount.
            NetAccount result = loginHyBook(strAccount, strPassword);
            statusCode = result.getStatus();
            message = result.getMessage();

            // On status 0 the returned member id becomes login id and member id, and the returned
            // password is stored.
            if (result.getStatus() == 0) {
                AccountUtil.setLoginId(result.getMemberId());
                AccountUtil.setPassword(result.getPassword());
                String memberId = result.getMemberId();
                AccountUtil.setMemberId(memberId);
                PropertyUtil.saveLoginInformation(memberId, memberId, result.getPassword());
                // send broadcast for login time
                sendLoginBroadcast(result.getStatus(), result.getMessage(), type);
            }
            // Success is status 0; no app-control broadcast is sent.
            return (result.getStatus() == 0) ? true : false;
        } else {
            // Device and timeout are left at their defaults.
            final LoginParam param = new LoginParam();
            param.account = strAccount;
            param.password = strPassword;
            new AsyncTaskCompat<LoginParam, Void, NetAccount>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetAccount doInBackground(LoginParam... values) {
                    LoginParam param = values[0];
                    return loginHyBook(param.account, param.password);
                }

                @Override
                protected void onPostExecute(NetAccount result) {
                    if (result.getStatus() == 0) {
                        // The asynchronous path stores an empty login id but keeps the returned
                        // member id and password as pre-login credentials, which the machine
                        // methods fall back to.
                        AccountUtil.setLoginId("");
                        AccountUtil.setPassword(result.getPassword());
                        AccountUtil.setPreLoginId(result.getMemberId());
                        AccountUtil.setPrePassword(result.getPassword());

                        String memberId = result.getMemberId();
                        AccountUtil.setMemberId(memberId);
                        PropertyUtil.saveLoginInformation(memberId, memberId, result.getPassword());
                        // send broadcast for login time
                        sendLoginBroadcast(result.getStatus(), result.getMessage(), type);
                    } else if (result.getStatus() == NetDefine.STORE_ERROR_MACHINEOVER) {
                        // keep the returned account as pre-login information
                        AccountUtil.setPreLoginId(result.getMemberId());
                        AccountUtil.setPrePassword(result.getPassword());
                    }
                    // The listener gets status 0 as success, and is called after any login
                    // broadcast.
                    listener.onLogin((result.getStatus() == 0) ? true : false, result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            }.executeParallel(param);

            // True only means the task was started.
            return true;
        }
    }

    /**
     * native method for hyBook login and get informations
     *
     * @param account
     * @param password
     * @return
     */
    private native NetAccount loginHyBook(String account, String password);

    /**
     * getDummyAccount
     *
     * @param account
     * @param listener listener
     * @return result
     */
    public NetAccount getDummyAccount(String account, final LoginServiceListener listener) {
        // A null account becomes an empty string for the synchronous call.
        String str_account = "";
        if (account != null) {
            str_account = account;
        }
        Log.d("LoginService", "getDummyAccount");


        if (null == listener) {
            // Returns the NetAccount itself; no account state is stored and nothing is broadcast.
            NetAccount result = getDummyAccount(str_account);
            statusCode = result.getStatus();
            message = result.getMessage();
            return result;
        } else {
            new AsyncTaskCompat<String, Void, NetAccount>(AsyncTaskCompat.ExecutorType.Net) {
                @Override
                protected NetAccount doInBackground(String... values) {
                    String account = values[0];
                    // The task gets the argument exactly as passed to executeParallel.
                    return getDummyAccount(account);
                }

                @Override
                protected void onPostExecute(NetAccount result) {
                    // The listener gets only success, status and message through onLogin; the
                    // NetAccount is not passed on.
                    listener.onLogin((result.getStatus() == 0) ? true : false, result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            }.executeParallel(account);

            // Null here only means the outcome will arrive through the listener.
            return null;
        }
    }

    /**
     * native method for get dummy account
     *
     * @param account
     * @return
     */
    private native NetAccount getDummyAccount(String account);


}
