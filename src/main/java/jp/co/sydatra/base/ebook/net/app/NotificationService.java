/*
 * Wraps ten native notification calls behind public methods that each run either synchronously or
 * on a background task: device registration, notification book lists, book settings, and author
 * and series subscriptions. Each of the ten public operations takes a NotificationServiceListener.
 * With null, it calls the private native overload on the caller's thread, copies the result's
 * status and message into this object's fields and returns the result. With a listener, it packs
 * the arguments, runs the same native call through AsyncTaskCompat on the Net executor, and hands
 * the result to the matching listener callback in onPostExecute. Only the synchronous path writes
 * statusCode and message, so getStatusCode and getMessage report the last synchronous call, never
 * a pending asynchronous one.
 */
package jp.co.sydatra.base.ebook.net.app;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationBookInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.NotificationServiceInformation;
import jp.co.sydatra.base.ebook.net.meta.NetNotificationBookInformation;
import jp.co.sydatra.base.ebook.net.meta.NetNotificationServiceInformation;
import jp.co.sydatra.base.ebook.net.meta.NetResult;
import jp.co.sydatra.base.ebook.net.meta.notifications.NetBookNotificationSettings;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

/**
 * One instance keeps the status and message of its last synchronous call, so synchronous calls
 * made concurrently on the same instance overwrite each other's values; the parameter holders
 * below are inner classes and are created from an instance.
 */
public class NotificationService {
    // ステータスコード
    private int statusCode;

    // メッセージ
    private String message;

    /**
     * Parameters passed to the background task
     */
    public class DeviceInfoParam {
        /**
         * Holder shared by two calls: registNotificationServiceDeviceInfo fills deviceToken
         * through environment, while getNotificationBookList fills startDate through type; the
         * fields a call does not set keep their Java defaults (null, 0, false) and are not read by
         * that call.
         */
        public String deviceToken;
        public int deviceType;
        public boolean sequelPublished;
        public boolean digitalized;
        public boolean forthcoming;
        public boolean reserveDistributed;
        public int environment;
        public long startDate;
        public long endDate;
        public String index;
        public int num;
        public int type;
    }

    /**
     * Carries itemId and author into the background task of enableAuthorNotification, because
     * doInBackground receives a single parameter type.
     */
    public class AuthorNotificationParam {
        public String itemId;
        public String author;
    }

    /**
     * Carries the arguments of getBookNotificationSettings into its task; authors is stored by
     * reference, not copied, so the native call sees the array as it is when the task runs.
     */
    public class BookNotificationSettingsParam {
        public String titleId;
        public String[] authors;
    }

    /**
     * @param deviceToken
     * @return result
     */
    public NotificationServiceInformation getNotificationServiceDeviceInfo(final String deviceToken, final NotificationServiceListener listener) {
        // A null token becomes "" so both paths hand the native layer a non-null string; methods
        // such as deleteNotificationBook pass their ids through unchanged, null included.
        final String token = deviceToken == null ? "" : deviceToken;
        if (listener == null) {
            // 同期処理
            NetNotificationServiceInformation result = getNotificationServiceDeviceInfo(token);
            // Storing status and message here lets a synchronous caller read them afterwards
            // through getStatusCode and getMessage; the asynchronous branch reports them only to
            // the listener.
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            return result;
        } else {
            // 非同期処理
            AsyncTaskCompat<String, Void, NetNotificationServiceInformation> task = new AsyncTaskCompat<String, Void, NetNotificationServiceInformation>(
                    AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetNotificationServiceInformation doInBackground(final String... params) {
                    // params[0] is the token given to executeParallel below; with one String
                    // argument this resolves to the private native overload, not back to the
                    // public method.
                    return getNotificationServiceDeviceInfo(params[0]);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetNotificationServiceInformation result) {
                    // Runs once doInBackground has finished; the trailing null is the EventObject
                    // argument, which every callback in this class receives as null.
                    listener.onGetNotificationServiceDeviceInfo(result, result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            task.executeParallel(token);
            // Returns null at once; the device information arrives only through
            // listener.onGetNotificationServiceDeviceInfo.
            return null;
        }
    }

    /**
     * @param deviceToken
     * @return result
     */
    public boolean registNotificationServiceDeviceInfo(final String deviceToken, final int deviceType, final boolean sequelPublished,
            final boolean digitalized, final boolean forthcoming, final boolean reserveDistributed, final int environment,
            final NotificationServiceListener listener) {
        final String token = deviceToken == null ? "" : deviceToken;
        if (listener == null) {
            // 同期処理
            LoginService login = new LoginService();

            // 未ログインの場合は自動ログイン
            String authentId = login.getAssertionId();
            // A null or empty assertion id counts as not logged in and triggers autoLogin; the
            // outcome of autoLogin is not checked, so registration is attempted either way.
            if (authentId == null || authentId.length() == 0) {
                login.autoLogin(10, null);
            }

            // The native call's isbResult becomes the return value, while its status and message
            // stay readable on this object.
            NetResult result = registNotificationServiceDeviceInfo(token, deviceType, sequelPublished, digitalized, forthcoming,
                    reserveDistributed, environment);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            return result.isbResult();
        } else {
            // 非同期処理
            DeviceInfoParam params = new DeviceInfoParam();
            params.deviceToken = token;
            params.deviceType = deviceType;
            params.sequelPublished = sequelPublished;
            params.digitalized = digitalized;
            params.forthcoming = forthcoming;
            params.reserveDistributed = reserveDistributed;
            params.environment = environment;
            AsyncTaskCompat<DeviceInfoParam, Void, NetResult> task = new AsyncTaskCompat<DeviceInfoParam, Void, NetResult>(
                    AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetResult doInBackground(final DeviceInfoParam... params) {
                    LoginService login = new LoginService();
                    // The background path calls checkLogin(false, null) before reading the
                    // assertion id, a step the synchronous path does not take.
                    login.checkLogin(false, null);

                    // 未ログインの場合は自動ログイン
                    String authentId = login.getAssertionId();
                    if (authentId == null || authentId.length() == 0) {
                        login.autoLogin(10, null);
                    }

                    // Only the first element is read; executeParallel is given exactly one
                    // DeviceInfoParam.
                    DeviceInfoParam p = params[0];
                    return registNotificationServiceDeviceInfo(p.deviceToken, p.deviceType, p.sequelPublished, p.digitalized,
                            p.forthcoming, p.reserveDistributed, p.environment);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetResult result) {
                    listener.onRegistNotificationServiceDeviceInfo(result.isbResult(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            task.executeParallel(params);
            // Returns true before registration has run; the real outcome comes only through
            // onRegistNotificationServiceDeviceInfo, so a caller passing a listener cannot take
            // this value as success.
            return true;
        }
    }

    /**
     * @param startDate
     * @param endDate
     * @param index
     * @param num
     * @param type
     * @return result
     */
    public NotificationBookInformation getNotificationBookList(final long startDate, final long endDate, final String index, final int num,
            final int type, final NotificationServiceListener listener) {
        // A null index becomes "" for both paths; startDate, endDate, num and type are forwarded
        // as given, with no range checks.
        final String paramIndex = index != null ? index : "";
        if (listener == null) {
            // 同期処理
            NetNotificationBookInformation result = getNotificationBookList(startDate, endDate, paramIndex, num, type);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            return result;
        } else {
            // 非同期処理
            DeviceInfoParam params = new DeviceInfoParam();
            // Reuses DeviceInfoParam and sets only these five fields; the device fields keep
            // defaults that this call never reads.
            params.startDate = startDate;
            params.endDate = endDate;
            params.index = paramIndex;
            params.num = num;
            params.type = type;
            AsyncTaskCompat<DeviceInfoParam, Void, NetNotificationBookInformation> task = new AsyncTaskCompat<DeviceInfoParam, Void, NetNotificationBookInformation>(
                    AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetNotificationBookInformation doInBackground(final DeviceInfoParam... params) {
                    DeviceInfoParam p = params[0];
                    // Resolves to the five-argument native overload, a different entry point from
                    // getNotificationBookListWithParam used by the index-only variant.
                    return getNotificationBookList(p.startDate, p.endDate, p.index, p.num, p.type);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetNotificationBookInformation result) {
                    listener.onGetNotificationBookList(result, result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            task.executeParallel(params);
            // Returns null at once; the list arrives through listener.onGetNotificationBookList.
            return null;
        }
    }

    /**
     * @param index
     * @return result
     */
    public NotificationBookInformation getNotificationBookList(final String index, final NotificationServiceListener listener) {
        // This overload sends only the index, through its own native entry point, yet reports to
        // the same onGetNotificationBookList callback as the five-argument variant, so the
        // callback alone does not show which variant produced a result.
        final String paramIndex = index != null ? index : "";
        if (listener == null) {
            // 同期処理
            NetNotificationBookInformation result = getNotificationBookListWithParam(paramIndex);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            return result;
        } else {
            // 非同期処理
            AsyncTaskCompat<String, Void, NetNotificationBookInformation> task = new AsyncTaskCompat<String, Void, NetNotificationBookInformation>(
                    AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetNotificationBookInformation doInBackground(final String... params) {
                    return getNotificationBookListWithParam(params[0]);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetNotificationBookInformation result) {
                    listener.onGetNotificationBookList(result, result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            // The already normalised index is the task's only argument.
            task.executeParallel(paramIndex);
            return null;
        }
    }

    /**
     * @param bookId
     * @return result
     */
    public boolean deleteNotificationBook(final String bookId, final NotificationServiceListener listener) {
        // bookId is not normalised, so a null id reaches the native call as null.
        if (listener == null) {
            // 同期処理
            NetResult result = deleteNotificationBook(bookId);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            return result.isbResult();
        } else {
            // 非同期処理
            AsyncTaskCompat<String, Void, NetResult> task = new AsyncTaskCompat<String, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetResult doInBackground(final String... params) {
                    return deleteNotificationBook(params[0]);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetResult result) {
                    listener.onDeleteNotificationBook(result.isbResult(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            task.executeParallel(bookId);
            // Returns true immediately; the outcome of the deletion comes only through
            // onDeleteNotificationBook.
            return true;
        }
    }

    /**
     * @param titleId
     * @param authors
     * @return result
     */
    public NetBookNotificationSettings getBookNotificationSettings(final String titleId, final String[] authors,
            final NotificationServiceListener listener) {
        // The native result is returned as is, since both sides use NetBookNotificationSettings.
        if (listener == null) {
            // 同期処理
            NetBookNotificationSettings result = getBookNotificationSettings(titleId, authors);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            return result;
        } else {
            // 非同期処理
            BookNotificationSettingsParam params = new BookNotificationSettingsParam();
            // Neither titleId nor authors is checked for null before the native call.
            params.titleId = titleId;
            params.authors = authors;
            AsyncTaskCompat<BookNotificationSettingsParam, Void, NetBookNotificationSettings> task = new AsyncTaskCompat<BookNotificationSettingsParam, Void, NetBookNotificationSettings>(
                    AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetBookNotificationSettings doInBackground(final BookNotificationSettingsParam... params) {
                    BookNotificationSettingsParam p = params[0];
                    return getBookNotificationSettings(p.titleId, p.authors);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetBookNotificationSettings result) {
                    listener.onGetBookNotificationSettings(result, result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            task.executeParallel(params);
            // Returns null at once; the settings arrive through onGetBookNotificationSettings.
            return null;
        }
    }

    /**
     * @param itemId
     * @param author
     * @return result
     */
    public String enableAuthorNotification(final String itemId, final String author, final NotificationServiceListener listener) {
        // Unlike the boolean operations, this one yields the result's string value, which the
        // listener receives as returnCode.
        if (listener == null) {
            // 同期処理
            NetResult result = enableAuthorNotification(itemId, author);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            return result.getStringValue();
        } else {
            // 非同期処理
            AuthorNotificationParam params = new AuthorNotificationParam();
            params.itemId = itemId;
            params.author = author;
            AsyncTaskCompat<AuthorNotificationParam, Void, NetResult> task = new AsyncTaskCompat<AuthorNotificationParam, Void, NetResult>(
                    AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetResult doInBackground(final AuthorNotificationParam... params) {
                    AuthorNotificationParam p = params[0];
                    return enableAuthorNotification(p.itemId, p.author);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetResult result) {
                    listener.onEnableAuthorNotification(result.getStringValue(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            task.executeParallel(params);
            // Returns null at once; the string value arrives through onEnableAuthorNotification.
            return null;
        }
    }

    /**
     * @param authorId
     * @return result
     */
    public boolean disableAuthorNotification(final String authorId, final NotificationServiceListener listener) {
        // authorId is forwarded unchanged, null included.
        if (listener == null) {
            // 同期処理
            NetResult result = disableAuthorNotification(authorId);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            return result.isbResult();
        } else {
            // 非同期処理
            AsyncTaskCompat<String, Void, NetResult> task = new AsyncTaskCompat<String, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetResult doInBackground(final String... params) {
                    return disableAuthorNotification(params[0]);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetResult result) {
                    listener.onDisableAuthorNotification(result.isbResult(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            task.executeParallel(authorId);
            // Returns false immediately, whereas deleteNotificationBook returns true on its
            // asynchronous path; the real result comes only through onDisableAuthorNotification.
            return false;
        }
    }

    /**
     * @param seriesId
     * @return result
     */
    public String enableSeriesNotification(final String seriesId, final NotificationServiceListener listener) {
        if (listener == null) {
            // 同期処理
            NetResult result = enableSeriesNotification(seriesId);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            // Same pattern as enableAuthorNotification: the string value on the synchronous path,
            // onEnableSeriesNotification on the asynchronous one.
            return result.getStringValue();
        } else {
            // 非同期処理
            AsyncTaskCompat<String, Void, NetResult> task = new AsyncTaskCompat<String, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetResult doInBackground(final String... params) {
                    return enableSeriesNotification(params[0]);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetResult result) {
                    listener.onEnableSeriesNotification(result.getStringValue(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            task.executeParallel(seriesId);
            // Returns null at once; the string value arrives through the listener.
            return null;
        }
    }

    /**
     * @param seriesId
     * @return result
     */
    public boolean disableSeriesNotification(final String seriesId, final NotificationServiceListener listener) {
        if (listener == null) {
            // 同期処理
            NetResult result = disableSeriesNotification(seriesId);
            this.statusCode = result.getStatus();
            this.message = result.getMessage();
            return result.isbResult();
        } else {
            // 非同期処理
            AsyncTaskCompat<String, Void, NetResult> task = new AsyncTaskCompat<String, Void, NetResult>(AsyncTaskCompat.ExecutorType.Net) {

                // 非同期処理本体
                @Override
                protected NetResult doInBackground(final String... params) {
                    return disableSeriesNotification(params[0]);
                }

                // 非同期処理完了時の処理
                @Override
                protected void onPostExecute(final NetResult result) {
                    listener.onDisableSeriesNotification(result.isbResult(), result.getStatus(), result.getMessage(), null);
                    super.onPostExecute(result);
                }
            };
            task.executeParallel(seriesId);
            // Returns false at once, as disableAuthorNotification does; the result comes only
            // through onDisableSeriesNotification.
            return false;
        }
    }

    /* native methods */
    private native NetNotificationServiceInformation getNotificationServiceDeviceInfo(final String deviceToken);

    /**
     * Each native entry point is reached from the public method of the same name, except
     * getNotificationBookListWithParam; they run on whichever thread calls them, including the Net
     * executor's background threads.
     */
    private native NetResult registNotificationServiceDeviceInfo(final String deviceToken, final int deviceType,
            final boolean sequelPublished, final boolean digitalized, final boolean forthcoming, final boolean reserveDistributed,
            final int environment);

    private native NetNotificationBookInformation getNotificationBookList(final long startDate, final long endDate, final String index,
            final int num, final int type);

    /**
     * Reached only from the index-only getNotificationBookList.
     */
    private native NetNotificationBookInformation getNotificationBookListWithParam(final String index);

    private native NetResult deleteNotificationBook(final String bookId);

    /**
     * The authors array is handed to the native side as a Java array.
     */
    private native NetBookNotificationSettings getBookNotificationSettings(final String titleId, final String[] authors);

    private native NetResult enableAuthorNotification(final String itemId, final String author);

    private native NetResult disableAuthorNotification(final String authorId);

    private native NetResult enableSeriesNotification(final String seriesId);

    private native NetResult disableSeriesNotification(final String seriesId);

    /**
     * @return the statusCode
     */
    public int getStatusCode() {
        // Reflects the last synchronous call or setStatusCode, and stays 0 if neither has
        // happened; asynchronous calls leave it untouched.
        return statusCode;
    }

    /**
     * @param statusCode
     *            the statusCode to set
     */
    public void setStatusCode(final int statusCode) {
        // The value set here is overwritten by the next synchronous call.
        this.statusCode = statusCode;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        // Stays null until the first synchronous call or setMessage.
        return message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(final String message) {
        // The value set here is overwritten by the next synchronous call.
        this.message = message;
    }
}
