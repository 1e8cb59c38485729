/*
 * Drives a store purchase that is paid through a payment proxy. The work is split into a
 * preparation phase, a charge phase, an availability probe and a cancellation.
 * preProcessFletsPayment reserves a purchase session when it is given an empty id, then starts the
 * payment, posts the payment request, starts authentication and posts the auth request.
 * executeFletsPayment starts and completes the charge for an order number and registers the
 * purchase history; cancelFletsPayment registers a failed history instead. The step methods reset
 * and then fill the shared fields status, errorMessage and resultCode, and the calling flow reads
 * them right after each step returns to build a FletsException. The AsyncTaskCompat subclasses run
 * these synchronous flows behind a non-cancelable progress dialog and pass the outcome to a
 * FletsUtilListener.
 */
package jp.co.sydatra.base.ebook.view.store.flets;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.store.flets.FletsParam.GiftInfo;

/**
 * Each instance keeps the outcome of the last step in its fields, and the flows read those fields
 * right after every step. Run one flow at a time on a given instance.
 */
@SuppressWarnings("unused")
public class FletsUtil {

    /**
     * 購入後のレスポンス
     */
    public static class FletsResult {
        /** エラーメッセージ */
        private String errorMessage;
        /** 購入アイテムの配列 */
        private ArrayList<String> itemIdArray = null;
        /** 注文番号 */
        private String orderNumber;
        /** パーチェスセッションID */
        private String purchaseSessionId;
        /** 処理結果 */
        private boolean result;
        /** Fletsの上限警告 */
        private boolean isUpperLimitWarning;

        public String getErrorMessage() {
            return errorMessage;
        }

        public ArrayList<String> getItemIdArray() {
            return itemIdArray;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getPurchaseSessionId() {
            return purchaseSessionId;
        }

        public boolean isResult() {
            return result;
        }

        /**
         * Set to true only in preProcessFletsPayment, when a payment or auth request fails with
         * result code 2026.
         */
        public boolean isUpperLimitWarning() {
            return isUpperLimitWarning;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setItemIdArray(ArrayList<String> itemIdArray) {
            this.itemIdArray = itemIdArray;
        }

        public void setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
        }

        public void setPurchaseSessionId(String purchaseSessionId) {
            this.purchaseSessionId = purchaseSessionId;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public void setUpperLimitWarning(boolean isUpperLimitWarning) {
            this.isUpperLimitWarning = isUpperLimitWarning;
        }
    }

    /**
     * Internal control flow for the purchase steps. A step method signals failure by returning
     * null or false, the calling flow wraps the current status or result code and message in this
     * exception, and its own catch block branches on the tag to decide which message to show and
     * whether to register a failed history.
     */
    public static class FletsException extends Exception {
        private static final long serialVersionUID = 1L;
        /** エラーメッセージ */
        private String msg;
        /** 結果コード */
        private int resultCode;
        /** FletsExceptionのタグ */
        private FletsTag tag;

        /**
         * TagはFletsExceptionの処理を示し、<br>
         * 処理のシーケンスに従って以下の順とする。<br>
         * <ul>
         * <li>FLETS_RESERVE_PURCHASE(購入処理の準備)
         * <li>FLETS_START_PAYMENT(決済開始要求)
         * <li>FLETS_REQUEST_PAYMENT(決済要求)
         * <li>FLETS_START_AUTH(Flets認証開始要求)
         * <li>FLETS_REQUEST_AUTH(Flets認証要求)
         * <li>FLETS_START_CHARGE(Flets課金開始要求)
         * <li>FLETS_DIFINITE_CHARGE(Flets決済要求)
         * <li>FLETS_REGSIT_HISTORY(Flets履歴登録)
         * </ul>
         */
        public enum FletsTag {
            FLETS_RESERVE_PURCHASE,
            FLETS_START_PAYMENT,
            FLETS_REQUEST_PAYMENT,
            FLETS_START_AUTH,
            FLETS_REQUEST_AUTH,
            FLETS_START_CHARGE,
            FLETS_DIFINITE_CHARGE,
            FLETS_REGSIT_HISTORY,
        }

        /**
         * msg may be null or empty; getErrorMessage then falls back to a text chosen by
         * resultCode.
         */
        public FletsException(FletsTag tag, int resultCode, String msg) {
            this.tag = tag;
            this.resultCode = resultCode;
            this.msg = msg;
        }

        /**
         * Exceptionのエラーメッセージを返す<br>
         * メッセージがnull又はブランクの場合、結果コードから取得する
         * 
         * @return エラーメッセージ
         */
        public String getErrorMessage() {
            // The stored message wins whenever it has at least one character. Only after that is
            // resultCode consulted.
            if (msg != null && msg.length() > 0) {
                return msg;
            }
            // Example: msg "" with code 1 gives "エラー". Any code other than 0 or 1, such as 902
            // from the network check, gives an empty string.
            switch (resultCode) {
                case 0:
                    return "成功";
                case 1:
                    return "エラー";
            }
            return "";
        }

        /**
         * 結果コードを返す
         * 
         * @return 結果コード
         */
        public int getResultCode() {
            return resultCode;
        }

        /**
         * FletsExceptionのTagを返す<br>
         * Tagの種類に応じた処理ができる
         * 
         * @return FletsExceptionのTag
         */
        public FletsTag getTag() {
            return tag;
        }
    }

    // Flets用のClassを定義
    /**
     * 各決済要求用のパラメータ格納オブジェクト
     */
    public static class FletsParam {
        /** 注文番号 */
        private String orderNumber;
        /** パラメータ */
        private HashMap<String, String> params;
        /** URL */
        private String url;

        public String getOrderNumber() {
            return orderNumber;
        }

        /**
         * The map holds form fields taken from a server response. The request methods post each
         * key with its value URL-encoded to the address returned by getUrl.
         */
        public HashMap<String, String> getParam() {
            return params;
        }

        public String getUrl() {
            return url;
        }

        public void setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
        }

        public void setParam(HashMap<String, String> params) {
            this.params = params;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * リクエストステータスクラス
     */
    private class RequestStatus {
        /**
         * Filled from a RequestService.getState response. checkRequestResult treats requestStatus
         * 0 as finished and 1 as not found, and any other value means it polls again.
         */
        private String processMessage;
        private int processStatus;
        private int requestStatus;

        public String getProcessMessage() {
            return processMessage;
        }

        public int getProcessStatus() {
            return processStatus;
        }

        public int getRequestStatus() {
            return requestStatus;
        }

        public void setProcessMessage(String processMessage) {
            this.processMessage = processMessage;
        }

        public void setProcessStatus(int processStatus) {
            this.processStatus = processStatus;
        }

        public void setRequestStatus(int requestStatus) {
            this.requestStatus = requestStatus;
        }
    }

    /**
     * リクエスト結果クラス<br>
     * {@link FletsUtil#checkRequestResult(String, int, String)}でのみ設定される
     */
    private class RequestResult {
        /**
         * result holds one of the RETRY_* values. processStatus and the message carry the server's
         * status for the original request.
         */
        private String prcessMessage;
        private int processStatus;
        private int result;

        public String getProcessMessage() {
            return prcessMessage;
        }

        public int getProcessStatus() {
            return processStatus;
        }

        public int getResult() {
            return result;
        }

        public void setProcessMessage(String prcessMessage) {
            this.prcessMessage = prcessMessage;
        }

        public void setProcessStatus(int processStatus) {
            this.processStatus = processStatus;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    /**
     * Each callback is invoked from the onPostExecute of the matching task, after the progress
     * dialog is dismissed. onCheckFletsEnable receives 1 for usable and 2 for not usable.
     */
    public static interface FletsUtilListener {
        public void onCheckFletsEnable(int result);
        public void onPreprocessFletsPayment(FletsResult result);
        public void onExcuteFletsPayment(FletsResult result);
        public void onCancelFletsPayment();
    }

    /** リクエスト状態：完了 */
    public static final int REQUEST_COMPLETED = 0;

    /** リクエスト状態：存在しない */
    public static final int REQUEST_NOT_EXIST = 1;

    /** リクエスト状態：処理中 */
    public static final int REQUEST_PROCESSING = 2;

    /** 再実行結果：不可 */
    public static final int RETRY_IMPOSSIBLE = 2;

    /** 再実行結果：必須 */
    public static final int RETRY_MUST = 1;

    /** 再実行結果：不要 */
    public static final int RETRY_NO_NEED = 3;

    /** 再実行結果：成功 */
    public static final int RETRY_SUCCESS = 0;

    /**
     * 購入予約処理の実行最大回数
     */
    private static final int STORE_RETRY = 3;

    /**
     * Log tag that LogUtil.W pairs with CLASSNAME for every warning in this class.
     */
    private static final String TAG = "HyBookBase";

    private static final String CLASSNAME = "FletsUtil";

    /** オブジェクトごとのエラーメッセージ */
    private String errorMessage;
    /** Flets側の応答結果コード */
    private String resultCode;
    /** オブジェクトごとのステータス */
    private int status;

    /**
     * Nothing is initialised here. status starts at 0 and errorMessage and resultCode start as
     * null until a step sets them.
     */
    public FletsUtil() {
    }

    /**
     * Flets利用可否チェック
     * 
     * @param area Flets利用エリア
     * @param listener Flets利用可否コールバック
     */
    public void checkFletsEnable(AppCompatActivity activity, int area, FletsUtilListener listener) {
        // The area is passed as the task's single parameter. The boolean outcome is turned into 1
        // or 2 before the listener sees it.
        new CheckFletsEnableTask(activity, listener).executeParallel(area);
    }

    /**
     * Flets決済前処理
     * 
     * @param itemIds 商品ID
     * @param totalPrice 合計金額
     * @param loginId ログインID
     * @param password パスワード
     * @param areaType Fletsエリア
     * @param networkType ネットワークタイプ指定
     * @param purchaseSessionId 購入セッションID
     * @param usePoint 使用ポイント
     * @param giftInfoArray ギフト情報配列
     * @param listener
     */
    public void preprocessFletsPayment(AppCompatActivity activity,
            ArrayList<String> itemIds, int totalPrice,
            String loginId, String password, int areaType, int networkType,
            String purchaseSessionId, int usePoint, ArrayList<GiftInfo> giftInfoArray, String preorderFlag,
            FletsUtilListener listener) {
        // Every argument is captured in the task's fields, because this task's doInBackground
        // takes no parameters.
        new PreProcessFletsPaymentTask(activity, itemIds, totalPrice, loginId, password, areaType,
                networkType, purchaseSessionId, usePoint, giftInfoArray, preorderFlag, listener)
                        .executeParallel();
    }

    /**
     * Flets決済実行処理
     *
     * @param purchaseSessionId 購入セッションID
     * @param orderNumber 注文番号
     * @param password パスワード
     * @param listener
     */
    public void excuteFletsPayment(AppCompatActivity activity,
            String purchaseSessionId, String orderNumber, String password, FletsUtilListener listener) {
        // The three strings are read by position in ExecuteFletsPaymentTask.doInBackground, so
        // this order must match there.
        new ExecuteFletsPaymentTask(activity, listener).executeParallel(
                purchaseSessionId, orderNumber, password);
    }

    /**
     * Flets決済キャンセル処理
     * 
     * @param purchaseSessionId 購入セッションID
     * @param password パスワード
     * @param listener
     */
    public void cancelFletsPayment(AppCompatActivity activity,
            String purchaseSessionId, String password, FletsUtilListener listener) {
        // The session id must come first and the password second, as
        // CancelFletsPaymentTask.doInBackground reads them by index.
        new CancelFletsPaymentTask(activity, listener).executeParallel(
                purchaseSessionId, password);
    }

    /**
     * Flets利用可否判定<br>
     * 第一引数のAreaTypeが不正な値の場合、判定処理は行わない<br>
     * 
     * @param area Flets利用エリア
     * @return 利用可否 true：利用可能 false：利用不可
     */
    public boolean checkFletsEnable(int area) {
        // アドレス設定
        String url = "";
        // Only areas 1 and 2 select a probe address. Any other value returns false at once, with
        // no network access.
        switch (area) {
            case 1:
                // 東
                url = "https://guide.flets-east.jp/ngn-web/img/ci_east.gif";
                break;
            case 2:
                // 西
                url = "https://guide.flets-west.jp/ngn-web/img/ci_west.gif";
                break;
            default:
                return false;
        }

        // The area counts as usable only when fetching the probe image returns 0 within the 5000
        // timeout set below.
        HttpClientController controller = new HttpClientController();
        // タイムアウトの設定
        controller.setTimeout(5000);
        return controller.getData(url, "", 1) == 0;
    }

    /**
     * Runs the preparation phase. On success it returns a result carrying the order number and
     * purchase session id, and registers no history. Any step failure is turned into a
     * FletsException, converted into a failed FletsResult, and followed by a failed-history
     * registration whenever a session id exists.
     */
    public FletsResult preProcessFletsPayment(ArrayList<String> itemIds, int totalPrice, String loginId,
            String password, int areaType, int networkType,
            String purchaseSessionId, int usePoint, ArrayList<GiftInfo> giftInfoArray) {

        FletsResult result = null;
        FletsParam param = null;

        try {

            // Cookieを意図的初期化
            HttpClientController.resetCookie();
            // -------------------
            // [STEP1]購入処理の準備
            // -------------------
            if (purchaseSessionId != null && purchaseSessionId.length() == 0) {
                // Reservation runs only for an empty, non-null id. A null id skips it and reaches
                // startFletsPaymentProcess as null, which then omits the purchaseSessionId field.
                String[] itemIdArray = new String[itemIds.size()];
                for (int i = 0; i < itemIds.size(); i++) {
                    itemIdArray[i] = itemIds.get(i);
                }
                // fletsFlag false and networkType 0 are sent to the server as iapFlag=0 and
                // accountType=0.
                purchaseSessionId = reservePurchaseSequence(itemIdArray, totalPrice, false, 0);
                // A null here means the reservation retries ended without a session. status and
                // errorMessage still hold the last values recorded by reservePurchaseSequence.
                if (purchaseSessionId == null) {
                    throw new FletsException(FletsException.FletsTag.FLETS_RESERVE_PURCHASE,
                            status, errorMessage);
                }
            }

            // -------------------
            // [STEP2]決済
            // -------------------
            // PurchaseService.startFletsPayment
            param = startFletsPaymentProcess(purchaseSessionId, areaType, networkType, usePoint, giftInfoArray);
            // On a null return, status and errorMessage hold the store's reply or the
            // network-check values (902 plus the network error text).
            if (param == null) {
                throw new FletsException(FletsException.FletsTag.FLETS_START_PAYMENT,
                        status, errorMessage);
            }
            
            // Kept aside because param is replaced by the auth-start response below, which is not
            // read for an order number.
            String orderNumber = param.getOrderNumber();

            // 決済要求
            if (!requestPaymentProcess(param)) {
                // 9999 is used when the server gave no result code. getFletsMessage maps 9999 and
                // any unknown code to the generic error text.
                int errorCode = 9999;
                if (this.resultCode != null && this.resultCode.length() > 0) {
                    errorCode = Integer.valueOf(this.resultCode);
                }
                throw new FletsException(FletsException.FletsTag.FLETS_REQUEST_PAYMENT,
                        errorCode, errorMessage);
            }

            // -------------------------
            // [STEP3]Flets課金共通(認証)
            // -------------------------

            // PaymentProxy StartAuth
            param = startAuthProcess(loginId, password, param.getOrderNumber());
            // A null return from the auth start is reported with the current status and message,
            // just like the payment start.
            if (param == null) {
                throw new FletsException(FletsException.FletsTag.FLETS_START_AUTH,
                        status, errorMessage);
            }

            // 認証処理
            if (!requestAuthProcess(param)) {
                // Same rule as the payment request: the server's result code if present, otherwise
                // 9999.
                int errorCode = 9999;
                if (this.resultCode != null && this.resultCode.length() > 0) {
                    errorCode = Integer.valueOf(this.resultCode);
                }
                // Tagged like a payment-request failure, so the catch block sends its code through
                // getFletsMessage and may set the limit warning.
                throw new FletsException(FletsException.FletsTag.FLETS_REQUEST_PAYMENT,
                        errorCode, errorMessage);
            }

            // Success leaves by this return, so the failed-history registration after the catch
            // only runs when a step threw.
            result = new FletsResult();
            result.setOrderNumber(orderNumber);
            result.setResult(true);
            result.setPurchaseSessionId(purchaseSessionId);
            return result;

        } catch (FletsException e) {
            // Every failure result starts with result false. The tag then decides whether the
            // message comes from the numeric code or from the text the exception carries.
            result = new FletsResult();
            result.setResult(false);
            switch (e.getTag()) {
                case FLETS_REQUEST_AUTH:
                case FLETS_REQUEST_PAYMENT:
                    // Example: code 2026 gives the flets_error_2026 text unformatted and sets the
                    // upper-limit flag. Code 2007 gives flets_error_2007 formatted with 2007.
                    int code = e.getResultCode();
                    result.setErrorMessage(getFletsMessage(code));
                    if (code == 2026) { // 上限警告
                        result.setUpperLimitWarning(true);
                    }
                    break;
                case FLETS_START_AUTH:
                case FLETS_RESERVE_PURCHASE:
                case FLETS_START_PAYMENT:
                    // These steps fail with a store status such as 902 rather than a result code,
                    // so the exception's own message or fallback is used.
                    result.setErrorMessage(e.getErrorMessage());
                    break;
            }
        }

        // The session id reserved in step 1 is also returned on failure, so the result reports the
        // session that the failed history was filed against.
        result.setPurchaseSessionId(purchaseSessionId);
        // 決済失敗の履歴登録
        if (purchaseSessionId != null && purchaseSessionId.length() > 0) {
            // Uses a new request id and the password stored in the saved login information, not
            // the password argument. A null or empty session id skips the registration.
            registPurchaseHistoryFlets(purchaseSessionId, false,
                    makeRequestId(), PropertyUtil.getLoginInformation().get("password"));
        }
        return result;
    }

    /**
     * Flets決済実行処理<br>
     * Flets決済の実行後の記録を行う
     * 
     * @param purchaseSessionId 購入セッションID
     * @param orderNumber 注文番号
     * @param password パスワード
     * @return 処理結果
     */
    public FletsResult executeFletsPayment(String purchaseSessionId, String orderNumber, String password) {
        // Used for the first history registration attempt. registPurchaseHistoryFlets makes new
        // ids for any retries.
        String requestId = makeRequestId();
        FletsResult result = new FletsResult();
        // Starts as success. The catch branches below only fill the error message.
        result.setResult(true);
        try {
            // A null return means the charge could not be started. That leads to the
            // cancel-history branch in the catch block.
            FletsParam param = startChargeProcess(orderNumber);
            if (param == null) {
                throw new FletsException(FletsException.FletsTag.FLETS_START_CHARGE,
                        status, errorMessage);
            }

            // 課金
            if (!definitePayment(param)) {
                // Chooses the code for the exception in the same way as the preparation phase: the
                // server's result code, or 9999 when it is empty.
                int errorCode = 9999;
                if (this.resultCode != null && this.resultCode.length() > 0) {
                    errorCode = Integer.valueOf(this.resultCode);
                }
                throw new FletsException(FletsException.FletsTag.FLETS_REQUEST_PAYMENT,
                        errorCode, errorMessage);
            }

            // 課金成功したので履歴登録
            ArrayList<String> resultList = registPurchaseHistoryFlets(purchaseSessionId, true, requestId,
                    password);
            // Both checks are needed. The history call can return the item list from a response
            // whose status was non-zero, and it returns null after its retries when nothing usable
            // came back.
            if (resultList == null || this.status != 0) {
                throw new FletsException(FletsException.FletsTag.FLETS_REGSIT_HISTORY,
                        this.status, errorMessage);
            }
        } catch (FletsException e) {
            // The charge never started, so the shown message comes from the exception and a failed
            // history is filed with the same request id.
            if (e.getTag() == FletsException.FletsTag.FLETS_START_CHARGE) {
                result.setErrorMessage(e.getErrorMessage());
                // 決済キャンセルの履歴登録
                registPurchaseHistoryFlets(purchaseSessionId, false, requestId, password);
            } else if (e.getTag() == FletsException.FletsTag.FLETS_DIFINITE_CHARGE) {
                // エラーメッセージの設定
                result.setErrorMessage(getFletsMessage(e.getResultCode()));
                // 決済キャンセルの履歴登録
                registPurchaseHistoryFlets(purchaseSessionId, false, requestId, password);
            } else if (e.getTag() == FletsException.FletsTag.FLETS_REGSIT_HISTORY) {
                // エラーメッセージ
                result.setErrorMessage(e.getErrorMessage());
            }
        } finally {
            // Cookieを意図的初期化
            HttpClientController.resetCookie();
        }
        return result;
    }

    /**
     * Flets決済のキャンセル処理<br>
     * 課金キャンセルの登録を行う
     * 
     * @param purchaseSessionId 購入セッションID
     * @param password パスワード
     * @return 処理結果
     */
    public FletsResult cancelFletsPayment(String purchaseSessionId, String password) {
        // One id for the first attempt; registPurchaseHistoryFlets replaces it on later attempts.
        String requestId = makeRequestId();
        try {
            // 決済キャンセルの履歴登録
            registPurchaseHistoryFlets(purchaseSessionId, false, requestId, password);
            // A non-zero status here means the registration loop ended without a successful
            // response. In that case the last reply's status and message are reported.
            if (this.status != 0) {
                throw new FletsException(FletsException.FletsTag.FLETS_REGSIT_HISTORY,
                        this.status, errorMessage);
            }
        } catch (FletsException e) {
            // This path returns before the cookie reset below, so only a successful cancellation
            // clears the cookies.
            FletsResult result = new FletsResult();
            result.setResult(false);
            result.setErrorMessage(e.getErrorMessage());
            return result;
        }
        // Cookieを意図的初期化
        HttpClientController.resetCookie();
        FletsResult result = new FletsResult();
        result.setResult(true);
        return result;
    }

    /**
     * <b>[クライアント側]</b><br>
     * Flets決済の開始処理<br>
     * 行っていること：<br>
     * ・パラメータを作成してPOSTリクエストを送信する<br>
     * 
     * @param purchaseSessionId
     * @param areaType
     * @param networkType
     * @param usePoint
     * @param giftInfoArray
     * @return
     */
    private FletsParam startFletsPaymentProcess(String purchaseSessionId, int areaType, int networkType, int usePoint,
            ArrayList<GiftInfo> giftInfoArray) {

        checkLogin(false);
        // Cleared before the network check so that the status and message read by the caller
        // describe this step alone.
        resetStatus();

        if (!checkNetworkConnection()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // The member id comes from the saved login information. If encoding fails,
        // encodeURIComponent returns an empty string and the field is still sent.
        sb.append(makeParam("bookwebId=", encodeURIComponent(PropertyUtil.getLoginInformation().get("memberId")), true)); // 会員ID
        String assertionId = getAssertionId(); // アサーション
        if (assertionId != null) {
            // Values are appended with a trailing "&", so only the final ver field closes the
            // body. Example: bookwebId=M&purchaseSessionId=S&areaType=1&networkType=0&ver=V.
            sb.append(makeParam("assertionId=", encodeURIComponent(assertionId), true));
        }
        // パーチェスセッションID
        if (purchaseSessionId != null) {
            sb.append(makeParam("purchaseSessionId=", encodeURIComponent(purchaseSessionId), true));
        }
        // エリアタイプ
        sb.append(makeParam("areaType=", (int) areaType, true));
        // ネットワークタイプ
        sb.append(makeParam("networkType=", (int) networkType, true));
        // 使用ポイント設定
        if (usePoint > 0) {
            // Points are sent only when positive, so 0 or a negative value leaves the field out.
            sb.append(makeParam("point=", (int) usePoint, true));
        }
        // ギフトカード情報設定
        if (giftInfoArray != null) {
            // Each card adds its own set of repeated giftCardNumber, giftCardPin and
            // giftCardPoints fields. The points field is sent even when the number or PIN is null.
            for (GiftInfo info : giftInfoArray) {
                // カード番号
                if (info.getCardNumber() != null) {
                    sb.append(makeParam("giftCardNumber=", encodeURIComponent(info.getCardNumber()), true));
                }
                // カードPIN
                if (info.getCardPin() != null) {
                    sb.append(makeParam("giftCardPin=", encodeURIComponent(info.getCardPin()), true));
                }
                // 残高
                sb.append(makeParam("giftCardPoints=", info.getCardPoints(), true));
            }
        }

        // バージョン
        sb.append(makeParam("ver=", NetConfig.apiVersionFlets, false));

        // The parser supplies the status, the message and a FletsParam holding the address and
        // form fields for the next request.
        FletsParser parser = new FletsParser();
        // 処理別に決定済みのプロトコルとホストを指定
        String url = makeStoreUrl(NetConfig.storeCommonPath, "?method=PurchaseService.startFletsPayment");
        XmlConnector connector = new XmlConnector();
        // A negative return is treated as a transport failure. The parser's status and message are
        // then taken as they are and no param is returned.
        int res = connector.getXMLWithCert(parser, url, sb.toString(), 2, 30000);
        if (res <= -1) {
            status = parser.getStatus();
            errorMessage = parser.getMessage();
            return null;
        }

        // A response that parsed still counts as failed when its status is non-zero, even if it
        // held a param.
        status = parser.getStatus();
        FletsParam param = parser.getParam();

        // A non-empty server message is kept for the caller and logged, even when the status is 0.
        if (parser.getMessage() != null && parser.getMessage().length() > 0) {
            errorMessage = parser.getMessage();
            LogUtil.W(TAG, CLASSNAME, parser.getMessage());
        }

        if (status != 0) {
            LogUtil.W(TAG, CLASSNAME, "start payment process failed.");
            return null;
        }

        return param;
    }

    /**
     * 決済要求
     * 
     * @param param
     * @return
     */
    private boolean requestPaymentProcess(FletsParam param) {

        // Clears status and errorMessage. resultCode is not cleared here and is overwritten once
        // the response is parsed.
        resetStatus();

        if (!checkNetworkConnection()) {
            return false;
        }

        FletsParser parser = new FletsParser();
        XmlConnector connector = new XmlConnector();

        // The fields come from the startFletsPaymentProcess response. Keys are sent as they are
        // and values URL-encoded, in HashMap iteration order, which is unspecified.
        HashMap<String, String> params = param.getParam();
        StringBuilder postParams = new StringBuilder();
        Iterator<?> it = params.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> param2 = (Map.Entry<String, String>) it.next();
            // Example: {a=1, b=x y} builds "a=1&b=x+y&". The trailing "&" is removed below.
            postParams.append(param2.getKey() + "=" + encodeURIComponent(param2.getValue()) + "&");
        }
        // Removes the single trailing "&". An empty map gives an empty body.
        if (postParams.toString().endsWith("&")) {
            postParams.deleteCharAt(postParams.length() - 1);
        }

        // 処理別に決定済みのプロトコルとホストを指定
        int res = connector.getXMLWithCert(parser, param.getUrl(), postParams.toString(), 2, 30000);
        // Both values are read before the transport check, so a result code the parser picked up
        // is still available to the caller after a failure.
        status = parser.getStatus();
        resultCode = parser.getResultCode();
        if (res <= -1) {
            return false;
        }
        if (status != 0) {
            LogUtil.W(TAG, CLASSNAME, "request payment process failed.");
            return false;
        }
        // Success needs the transport to work, status 0 and a result code that parses to 0. For
        // example, "2026" fails here and the caller turns it into a message.
        if (Integer.valueOf(resultCode) != 0) {
            LogUtil.W(TAG, CLASSNAME, "request payment process failed.");
            return false;
        }

        return true;
    }

    /**
     * Flets決済における認証開始
     * 
     * @param loginId
     * @param password
     * @param orderNumber
     * @return
     */
    private FletsParam startAuthProcess(String loginId, String password, String orderNumber) {

        // The login check runs before the reset. Only the reset and the network check decide the
        // status this step starts from.
        checkLogin(false);
        resetStatus();

        if (!checkNetworkConnection()) {
            return null;
        }

        FletsParam param = null;
        StringBuilder sb = new StringBuilder();
        // The order number comes from the payment-start response that preProcessFletsPayment kept.
        if (orderNumber != null) {
            sb.append(makeParam("orderNumber=", encodeURIComponent(orderNumber), true));
        }
        sb.append(makeParam("loginId=", loginId, true));
        if (password != null) {
            // The password is the last field and is written without "&". Without a password the
            // body ends with the "&" after loginId.
            sb.append(makeParam("password=", encodeURIComponent(password), false));
        }

        FletsParser parser = new FletsParser();
        // 処理別に決定済みのプロトコルとホストを指定
        String url = makePaymentProxyUrl("/federation/bookstore/StartAuth");
        XmlConnector connector = new XmlConnector();
        // Handled like the payment start: a negative return takes the parser's status and message
        // and yields null.
        int res = connector.getXMLWithCert(parser, url, sb.toString(), 2, 30000);
        if (res <= -1) {
            status = parser.getStatus();
            errorMessage = parser.getMessage();
            return null;
        }
        status = parser.getStatus();
        param = parser.getParam();

        if (parser.getMessage() != null && parser.getMessage().length() > 0) {
            errorMessage = parser.getMessage();
            LogUtil.W(TAG, CLASSNAME, parser.getMessage());
        }

        // A non-zero status fails the step, and the message recorded above goes to the caller.
        if (status != 0) {
            LogUtil.W(TAG, CLASSNAME, "start auth process failed.");
            return null;
        }

        return param;
    }

    /**
     * Flets課金における認証要求
     * 
     * @param param
     * @return
     */
    private boolean requestAuthProcess(FletsParam param) {

        // Works like requestPaymentProcess, posting the fields returned by startAuthProcess to the
        // address that response named.
        resetStatus();

        if (!checkNetworkConnection()) {
            return false;
        }

        boolean result = false;
        FletsParser parser = new FletsParser();
        XmlConnector connector = new XmlConnector();

        // Keys are sent raw and values URL-encoded, joined with "&" in map order, then the
        // trailing "&" is removed.
        HashMap<String, String> params = param.getParam();
        StringBuilder postParams = new StringBuilder();
        Iterator<?> it = params.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> param2 = (Map.Entry<String, String>) it.next();
            postParams.append(param2.getKey() + "=" + encodeURIComponent(param2.getValue()) + "&");
        }
        if (postParams.toString().endsWith("&")) {
            postParams.deleteCharAt(postParams.length() - 1);
        }
        // 処理別に決定済みのプロトコルとホストを指定
        int res = connector.getXMLWithCert(parser, param.getUrl(), postParams.toString(), 2, 30000);
        // Both status and resultCode are taken before the transport check, so
        // preProcessFletsPayment can report the server's result code after a failure.
        status = parser.getStatus();
        resultCode = parser.getResultCode();
        if (res <= -1) {
            return false;
        }
        if (status != 0) {
            LogUtil.W(TAG, CLASSNAME, "request auth process failed.");
            return false;
        }
        // The auth succeeds only when the result code parses to 0. Any other code is passed back
        // through the shared resultCode field.
        if (Integer.valueOf(resultCode) != 0) {
            LogUtil.W(TAG, CLASSNAME, "request payment process failed.");
            return false;
        }
        result = true;

        return result;
    }

    /**
     * Flets課金開始
     * 
     * @param orderNumber
     * @return
     */
    private FletsParam startChargeProcess(String orderNumber) {

        // Needs the order number from the preparation phase. Without it only consentFlag=1 is
        // sent.
        checkLogin(false);
        resetStatus();

        if (!checkNetworkConnection()) {
            return null;
        }

        FletsParam param = null;
        StringBuilder sb = new StringBuilder();
        if (orderNumber != null) {
            sb.append(makeParam("orderNumber=", encodeURIComponent(orderNumber), true));
        }
        // consentFlag is the final field and is always sent as 1, so the body has no trailing "&".
        sb.append(makeParam("consentFlag=", 1, false));

        FletsParser parser = new FletsParser();
        // 処理別に決定済みのプロトコルとホストを指定
        String url = makePaymentProxyUrl("/federation/bookstore/StartCharge");
        XmlConnector connector = new XmlConnector();
        int res = connector.getXMLWithCert(parser, url, sb.toString(), 2, 30000);
        if (res <= -1) {
            status = parser.getStatus();
            errorMessage = parser.getMessage();
            return null;
        }

        status = parser.getStatus();
        param = parser.getParam();

        if (parser.getMessage() != null && parser.getMessage().length() > 0) {
            errorMessage = parser.getMessage();
            LogUtil.W(TAG, CLASSNAME, parser.getMessage());
        }

        // A non-zero status returns null even when a param was parsed. executeFletsPayment then
        // files a cancellation history.
        if (status != 0) {
            LogUtil.W(TAG, CLASSNAME, "start charge process failed.");
            return null;
        }
        return param;
    }

    /**
     * Flets課金(決済)
     * 
     * @param param
     * @return
     */
    private boolean definitePayment(FletsParam param) {
        // The last network step of the charge phase. It posts the fields from startChargeProcess
        // as they were received.
        resetStatus();
        if (!checkNetworkConnection()) {
            return false;
        }
        FletsParser parser = new FletsParser();
        XmlConnector connector = new XmlConnector();
        HashMap<String, String> params = param.getParam();
        StringBuilder postParams = new StringBuilder();
        // Builds the same key=value& body as the other request methods, with values URL-encoded.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            postParams.append(entry.getKey() + "=" + encodeURIComponent(entry.getValue()) + "&");
        }
        if (postParams.toString().endsWith("&")) {
            postParams.deleteCharAt(postParams.length() - 1);
        }
        // 処理別に決定済みのプロトコルとホストを指定
        int res = connector.getXMLWithCert(parser, param.getUrl(), postParams.toString(), 2, 30000);
        // As in the other request steps, the result code is kept for executeFletsPayment to read.
        status = parser.getStatus();
        resultCode = parser.getResultCode();
        if (res <= -1) {
            return false;
        }
        if (status != 0) {
            LogUtil.W(TAG, CLASSNAME, "definite payment process failed.");
            return false;
        }
        // The charge counts as completed only when the result code parses to 0.
        if (Integer.valueOf(resultCode) != 0) {
            LogUtil.W(TAG, CLASSNAME, "request payment process failed.");
            return false;
        }
        return true;
    }

    /**
     * 購入履歴登録(Flets)
     * 
     * @param purchaseSessionId パーチェスセッションID
     * @param isSuccess 決済成功か
     * @param requestId リクエストID
     * @return ArrayList<String>
     */
    private ArrayList<String> registPurchaseHistoryFlets(String purchaseSessionId, boolean isSuccess,
            String requestId, String password) {

        // The login check runs once, before the retry loop, and not again on each attempt.
        checkLogin(false);

        ArrayList<String> itemIdArray = null;
        // Up to 10 attempts, with a 3 second sleep after each failed one. Ten failures therefore
        // spend at least 30 seconds sleeping, plus the request time.
        for (int i = 0; i < 10; i++) {

            resetStatus();
            // The first attempt uses the caller's request id. Each retry sends a fresh UUID, so
            // every attempt reaches the server as a separate request.
            if (i > 0) {
                requestId = makeRequestId();
            }

            // POST送信のパラメータ
            StringBuilder sb = new StringBuilder();
            // 会員ID
            if (PropertyUtil.getLoginInformation() != null) {
                // Skipped when there is no saved login information. In that case the body starts
                // with the assertion or request id.
                sb.append(makeParam("bookwebId=", encodeURIComponent(PropertyUtil.getLoginInformation().get("memberId")),
                        true));
            }
            // アサーションID
            String assertionId = getAssertionId();
            if (assertionId != null) {
                sb.append(makeParam("assertionId=", encodeURIComponent(assertionId), true));
            }
            if (requestId != null) {
                sb.append(makeParam("requestId=", encodeURIComponent(requestId), true));
            }
            if (purchaseSessionId != null) {
                sb.append(makeParam("purchaseSessionId=", encodeURIComponent(purchaseSessionId), true));
            }
            if (password != null) {
                sb.append(makeParam("password=", encodeURIComponent(password), true));
            }
            // 決済結果
            sb.append(makeParam("result=", (isSuccess ? 1 : 0), true));
            // バージョン
            sb.append(makeParam("ver=", NetConfig.apiVersionFlets, false));

            // This parser also yields the item id list that a successful registration returns.
            PurchaseParser parser = new PurchaseParser();
            // A different store path and method from the reservation and payment-start calls.
            String url = makeStoreUrl("/auth/store/api", "?method=PurchaseService.registerPurchaseHistoryFlets");
            XmlConnector connector = new XmlConnector();
            int n = connector.getXMLWithCert(parser, url, sb.toString(), 2, 80000);
            // On a transport failure the parser's status and message are kept, and the loop sleeps
            // and tries again. An interrupt during the sleep is swallowed, so it does not stop the
            // retries.
            if (n <= -1) {
                status = parser.getStatus();
                errorMessage = parser.getMessage();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                continue;
            } else {

                status = parser.getStatus();
                if (parser.getMessage() != null && parser.getMessage().length() > 0) {
                    errorMessage = parser.getMessage();
                    LogUtil.W(TAG, CLASSNAME, parser.getMessage());
                }
                // Updated from every parsed reply, so after a failed final attempt the returned
                // list can be non-null while status is non-zero.
                itemIdArray = parser.getItemIdArray();
                // Status 0 returns at once. Any other status sleeps 3 seconds and tries again.
                if (status == 0) {
                    return itemIdArray;
                } else {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
            }
        }
        // Reached only after 10 attempts without status 0. It returns the list from the last
        // parsed reply, or null if none parsed.
        return itemIdArray;
    }

    /**
     * [STEP1]パーチェスセッションを取得
     * 
     * @param itemIds 購入アイテムリスト
     * @param totalPrice 金額
     * @param fletsFlag Flets利用
     * @param networkType ネットワークタイプ
     * @return パーチェスセッション
     */
    private String reservePurchaseSequence(String[] itemIds, int totalPrice,
            boolean fletsFlag, int networkType) {
        // Each attempt gets its own request id, and that id is what checkRequestResult polls on
        // when the attempt returns no session.
        String requestId = null;
        String purchaseSessionId = null;
        boolean completed = false;

        try {
            // STORE_RETRY allows three reservation attempts. A non-null session id, including "",
            // returns at once.
            for (int i = 0; i < STORE_RETRY; i++) {
                requestId = makeRequestId();
                purchaseSessionId = reservePurchaseInBulk(requestId, itemIds, totalPrice, fletsFlag, networkType);
                if (purchaseSessionId != null) {
                    return purchaseSessionId;
                }
                // 処理結果を確認する
                RequestResult requestResult = checkRequestResult(requestId, status, errorMessage);
                // The literals match the RETRY_* constants: 0 success, 2 impossible after a
                // timeout, 3 no retry needed. RETRY_MUST (1) skips all branches and leads to the
                // next attempt.
                if (requestResult.getResult() == 0) {
                    completed = true;
                } else if (requestResult.getResult() == 2) {
                    // フリーズの可能性ありの場合は処理を抜ける
                    status = 901;
                    // Timeout case: status is forced to 901 and the no-response text is used,
                    // replacing whatever polling recorded.
                    errorMessage = getString(R.string.network_noresponse);
                    return null;
                } else if (requestResult.getResult() == 3) {
                    // 再試行不可のエラーの場合は処理を抜ける
                    status = requestResult.getProcessStatus();
                    // A final error from the server: its process status and message are reported
                    // and the retries stop.
                    errorMessage = requestResult.getProcessMessage();
                    return null;
                }
                // Records the server's outcome, so that if the attempts run out, the caller
                // reports the last one seen.
                status = requestResult.getProcessStatus();
                errorMessage = requestResult.getProcessMessage();
            }

        } catch (Exception e) {
            // Any exception, including an InterruptedException from the polling sleeps, ends the
            // attempts and falls through to the return below.
            e.printStackTrace();
        }

        // Returns null unless a poll has reported success.
        return completed ? purchaseSessionId : null;
    }

    /**
     * <b>[サーバ側]</b><br>
     * 購入予約を一括で行い、パーチェスセッションIDを取得する<br>
     * 
     * @param requestId リクエストID
     * @param itemIds 購入アイテムIDリスト
     * @param totalPrice 合計金額
     * @param fletsFlag IAPフラグ
     * @param networkType アカウントタイプ
     * @return 購入セッションID
     */
    public String reservePurchaseInBulk(String requestId,
            String[] itemIds, int totalPrice,
            boolean fletsFlag, int networkType) {

        // The network check comes before resetStatus, so a failed check leaves 902 and the network
        // message as the recorded outcome.
        if (!checkNetworkConnection()) {
            return null;
        }

        checkLogin(false);
        resetStatus();

        StringBuilder sb = new StringBuilder();
        // 会員ID
        if (PropertyUtil.getLoginInformation() != null) {
            sb.append(makeParam("bookwebId=", encodeURIComponent(PropertyUtil.getLoginInformation().get("memberId")),
                    true));
        }
        // アサーションID
        String assertionId = getAssertionId();
        if (assertionId != null) {
            sb.append(makeParam("assertionId=", encodeURIComponent(assertionId), true));
        }
        // アイテムID
        StringBuilder sb2 = new StringBuilder();
        // Null ids are skipped, and each remaining id becomes a repeated itemId field. The array
        // itself must not be null.
        for (String element : itemIds) {
            if (element != null) {
                sb2.append(makeParam("itemId=", encodeURIComponent(element), true));
            }
        }
        // Appended only when at least one id was added, so an empty or all-null array sends no
        // itemId field.
        if (sb2.toString().length() > 0) {
            sb.append(sb2.toString());
        }
        // 金額
        sb.append(makeParam("totalPriceExcludingTax=", 0, true));
        // IAPフラグ
        sb.append(makeParam("iapFlag=", (fletsFlag ? 1 : 0), true));
        // アカウントタイプ
        sb.append(makeParam("accountType=", networkType, true));

        // The request id closes the body without "&". It lets getRequestStatus look up this
        // reservation later.
        if (requestId != null) {
            sb.append(makeParam("requestId=", encodeURIComponent(requestId), false));
        }

        PurchaseReserveParser parser = new PurchaseReserveParser();
        String url = makeStoreUrl("/store/api", "?method=PurchaseService.reservePurchaseInBulk");
        XmlConnector connector = new XmlConnector();
        // Uses getXML rather than getXMLWithCert, unlike the payment-step calls.
        int res = connector.getXML(parser, url, sb.toString(), 2, 30000);
        if (res <= -1) {
            status = parser.getStatus();
            errorMessage = parser.getMessage();
            return null;
        }

        status = parser.getStatus();
        String purchaseSessionId = parser.getPurchaseSessionId();

        if (parser.getMessage() != null && parser.getMessage().length() > 0) {
            errorMessage = parser.getMessage();
        }

        // A non-zero status returns null. reservePurchaseSequence then polls on the request id to
        // learn the real outcome.
        if (status != 0) {
            return null;
        }

        // Status 0 without a session id gives "". Callers treat that as success because it is not
        // null.
        if (purchaseSessionId == null) {
            purchaseSessionId = "";
        }

        return purchaseSessionId;
    }

    /**
     * <b>[クライアント側]</b><br>
     * サーバ側でのリクエスト処理の完了状態を取得する<br>
     * 
     * <pre>
     * 0:再実行不要（成功）
     * 1:再実行が必要
     * 2:再実行不可（応答なし）
     * 3:再実行不要（エラー）
     * </pre>
     * @param requestId リクエストID
     * @param processStatus 処理ステータス
     * @param processMessage 処理メッセージ
     * @return リクエスト結果
     * @throws InterruptedException
     */
    public RequestResult checkRequestResult(String requestId, int processStatus, String processMessage)
            throws InterruptedException {

        // Starts from the caller's status and message. These are replaced only if the server
        // reports the request finished, within up to 30 polls about 2 seconds apart.
        RequestResult result = new RequestResult();

        if (processMessage != null) {
            result.setProcessMessage(processMessage);
        }

        boolean retry = true;
        boolean retryTimeover = false;
        int retryCount = 0;

        // サーバ処理完了を 2000ms おきに問い合わせ(最大30回)
        loop: while (retryCount < 30) {
            // An unreachable host still uses up one of the 30 polls and sleeps 2 seconds, so a
            // dead network ends in a timeout after about 60 seconds.
            if (!NetworkUtil.canReachHost()) {
                retryCount++;
                Thread.sleep(2000);
                if (retryCount == 30) {
                    retryTimeover = true;
                    break loop;
                }
                continue loop;
            }
            // A separate getState call, which resets and overwrites the shared status and
            // errorMessage fields while polling.
            RequestStatus status = getRequestStatus(requestId);
            // 0 means the server finished the request. Its process status then replaces the one
            // passed in, and it decides the result below.
            if (status.getRequestStatus() == 0) {
                // 処理完了した場合のみステータスを設定
                result.setProcessMessage(status.getProcessMessage());
                processStatus = status.getProcessStatus();
                break loop;
            } else if (status.getRequestStatus() == 1) {
                // リクエスト状態が 1 の場合はループを抜ける
                retry = false;
                // 1 means the server has no record of the request. This stops polling and yields
                // RETRY_MUST, so reservePurchaseSequence tries again with a new id.
                break loop;
            }
            // Any other request state, such as REQUEST_PROCESSING, counts as one poll and waits 2
            // seconds.
            retryCount++;
            Thread.sleep(2000);
            if (retryCount == 30) {
                // 30回分経過しても処理が終わらない場合
                retryTimeover = true;
                break loop;
            }
        }

        // Thirty polls without an answer give RETRY_IMPOSSIBLE, which reservePurchaseSequence
        // treats as a stop with status 901.
        if (retryTimeover) {
            result.setResult(RETRY_IMPOSSIBLE);
            return result;
        } else if (!retry) {
            // タイムオーバー以外にリクエスト中断の場合
            result.setResult(RETRY_MUST);
            return result;
        }

        // Example: process status 4, 5 or 1 gives RETRY_NO_NEED, 0 gives RETRY_SUCCESS, and 10
        // triggers a re-login and then RETRY_MUST, like any other value.
        result.setProcessStatus(processStatus);
        // リクエスト処理が完了して正常のステータスを返した場合のみ
        if (processStatus == 0) {
            result.setResult(RETRY_SUCCESS);
            return result;
        }
        // 処理ステータスが 10 の場合は再ログインする
        if (processStatus == 10) {
            // Logs in again with the saved credentials, so the next reservation attempt runs with
            // a fresh login.
            login();
        }
        if (processStatus == 4) {
            result.setResult(RETRY_NO_NEED);
            return result;
        }
        if ((processStatus == 5) || (processStatus == 1)) {
            result.setResult(RETRY_NO_NEED);
            return result;
        }
        result.setResult(RETRY_MUST);

        return result;
    }

    /**
     * <b>[サーバ側]</b><br>
     * リクエストの状態を取得する<br>
     * 以下のパラメータがPOSTで送信される：<br>
     * <pre>
     * リクエストID
     * バージョン
     * </pre>
     * 
     * @param requestId リクエストID
     * @return リクエスト状態
     */
    private RequestStatus getRequestStatus(String requestId) {

        // Resets the shared fields, so whatever the caller recorded before polling is overwritten
        // by this call.
        resetStatus();

        StringBuilder sb = new StringBuilder();
        // リクエストID
        sb.append(makeParam("requestId=", requestId == null ? "" : requestId, true));
        // バージョン
        sb.append(makeParam("ver=", NetConfig.apiVersionFlets, false));

        RequestStatusParser parser = new RequestStatusParser();
        String url = makeStoreUrl("/rest/api", "?method=RequestService.getState");
        XmlConnector connector = new XmlConnector();
        int res = connector.getXML(parser, url, sb.toString(), 1, 30000);
        // Failure returns null and records the parser's status and message, just like the other
        // steps.
        if (res <= -1) {
            status = parser.getStatus();
            errorMessage = parser.getMessage();
            return null;
        }
        status = parser.getStatus();
        if (parser.getMessage() != null && parser.getMessage().length() > 0) {
            errorMessage = parser.getMessage();
        }
        // A non-zero status also returns null. Only a status-0 reply builds a RequestStatus.
        if (status != 0) {
            return null;
        }
        RequestStatus result = new RequestStatus();
        result.setRequestStatus(parser.getRequestStatus());
        result.setProcessStatus(parser.getProcessStatus());
        result.setProcessMessage(parser.getProcessMessage());

        return result;
    }

    /**
     * UUIDを返す
     * 
     * @return requestId
     */
    private String makeRequestId() {
        // A random UUID in its 36-character text form, used to tell separate server requests
        // apart.
        return UUID.randomUUID().toString();
    }

    /**
     * ログインしてるかチェックする。
     * 
     * @return HTTPレスポンスコード
     */
    private int checkLogin(boolean force) {
        // Passes the force flag and a null second argument to LoginService.checkLogin.
        LoginService service = new LoginService();
        int res = service.checkLogin(force, null);
        return res;
    }

    /**
     * 保存されたログイン情報でログインを実行する
     */
    private void login() {
        // The saved login information must be present here, as its loginId and password are read
        // without a null check.
        final HashMap<String, String> map = PropertyUtil.getLoginInformation();
        LoginService service = new LoginService();
        service.login(map.get("loginId"), map.get("password"), false, null);
    }

    /**
     * 利用可能なアサーションIDを取得する。
     * 
     * @return アサーションID
     * @see LoginService#getAssertionId()
     */
    private String getAssertionId() {
        // A new LoginService is created on each call. Callers leave out the assertion field when
        // this returns null.
        LoginService service = new LoginService();
        return service.getAssertionId();
    }

    /**
     * URLをエンコードする
     * 
     * @param s 文字列
     * @return エンコード後の文字列
     */
    private String encodeURIComponent(String s) {
        // UTF-8 form encoding: "a b&c" becomes "a+b%26c". Any exception, including the one thrown
        // for a null input, gives "" instead.
        String result = "";
        try {
            result = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Every network step calls this first. On failure it records status 902 and the network error
     * text for the caller to report.
     */
    private boolean checkNetworkConnection() {
        if (!NetworkUtil.canReachHost()) {
            status = 902;
            errorMessage = getString(R.string.network_error);
            return false;
        }
        return true;
    }

    /**
     * Writes the int as decimal text, so for example 0 becomes "0".
     */
    private String makeParam(String key, int value, boolean isAnd) {
        return makeParam(key, String.valueOf(value), isAnd);
    }

    /**
     * Example: ("areaType=", "1", true) gives "areaType=1&". The caller passes false for the last
     * field of a body.
     */
    private String makeParam(String key, String value, boolean isAnd) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append(value);
        if (isAnd) {
            sb.append("&");
        }
        return sb.toString();
    }

    /**
     * Joins scheme, "://", host, path and args with no separators added, so path must begin with
     * "/" and args with "?".
     */
    private String makeStoreUrl(String path, String args) {
        StringBuilder sb = new StringBuilder();
        sb.append(NetConfig.scheme);
        sb.append("://");
        sb.append(NetConfig.host);
        sb.append(path);
        sb.append(args);
        return sb.toString();
    }

    /**
     * The fixed proxy origin with the path appended exactly as given.
     */
    private String makePaymentProxyUrl(String path) {
        return "https://account.payment-proxy.example" + path;
    }

    /**
     * FLETS決済のエラーコードから表示するメッセージに変換するユーティリティメソッド
     * 
     * @param resultCode FLETSのエラーコード
     * @return 表示文言
     */
    private String getFletsMessage(int resultCode) {
        // Each listed code picks the string resource named after it and fills it with the code.
        // 2026 is used without formatting. 9999 and any unlisted code, for example 1234, get
        // flets_error_9999 formatted with that code.
        switch (resultCode) {
            case 2020:
                return String.format(getString(R.string.flets_error_2020), resultCode);
            case 2007:
                return String.format(getString(R.string.flets_error_2007), resultCode);
            case 2008:
                return String.format(getString(R.string.flets_error_2008), resultCode);
            case 2006:
                return String.format(getString(R.string.flets_error_2006), resultCode);
            case 2026:
                return getString(R.string.flets_error_2026);
            case 2013:
                return String.format(getString(R.string.flets_error_2013), resultCode);
            case 2025:
                return String.format(getString(R.string.flets_error_2025), resultCode);
            case 2003:
                return String.format(getString(R.string.flets_error_2003), resultCode);
            case 2023:
                return String.format(getString(R.string.flets_error_2023), resultCode);
            case 2005:
                return String.format(getString(R.string.flets_error_2005), resultCode);
            case 2004:
                return String.format(getString(R.string.flets_error_2004), resultCode);
            case 2002:
                return String.format(getString(R.string.flets_error_2002), resultCode);
            case 2024:
                return String.format(getString(R.string.flets_error_2024), resultCode);
            case 2998:
                return String.format(getString(R.string.flets_error_2998), resultCode);
            case 2997:
                return String.format(getString(R.string.flets_error_2997), resultCode);
            case 2996:
                return String.format(getString(R.string.flets_error_2996), resultCode);
            case 2999:
                return String.format(getString(R.string.flets_error_2999), resultCode);
            case 2027:
                return String.format(getString(R.string.flets_error_2027), resultCode);
            case 9901:
                return String.format(getString(R.string.flets_error_9901), resultCode);
            case 9001:
                return String.format(getString(R.string.flets_error_9001), resultCode);
            case 9002:
                return String.format(getString(R.string.flets_error_9002), resultCode);
            case 9999:
            default:
                return String.format(getString(R.string.flets_error_9999), resultCode);
        }
    }

    /**
     * Reads through the application context, so it works without an activity.
     */
    private static String getString(int resourceId) {
        return Application.getContext().getString(resourceId);
    }

    /**
     * オブジェクトごとのステータスを初期化する
     */
    private void resetStatus() {
        // Clears only status and errorMessage. resultCode keeps its last value until the next
        // request step sets it.
        status = 0;
        errorMessage = "";
    }

    /**
     * The background work reads its inputs from these fields and passes none through execute.
     */
    private final class PreProcessFletsPaymentTask extends
            AsyncTaskCompat<Void, Void, FletsResult> {

        private AppCompatActivity mActivity;
        private FletsUtilListener mListener;
        private ProgressDialogFragment mProgress;

        private final String mLoginId;
        private final String mPassword;
        private final int mAreaType;
        private final int mNetworkType;
        private final String mPurchaseSessionId;
        private final int mUsePoint;
        private final ArrayList<GiftInfo> mGiftInfoArray;
        private final ArrayList<String> mItemIds;
        private final int mTotalPrice;
        private final String mPreorderFlag;

        public PreProcessFletsPaymentTask(AppCompatActivity activity,
                ArrayList<String> itemIds, int totalPrice,
                String loginId, String password, int areaType, int networkType,
                String purchaseSessionId, int usePoint, ArrayList<GiftInfo> giftInfoArray, String preorderFlag,
                FletsUtilListener listener) {
            super(ExecutorType.General);
            mActivity = activity;
            mListener = listener;

            mLoginId = loginId;
            mPassword = password;
            mAreaType = areaType;
            mNetworkType = networkType;
            mPurchaseSessionId = purchaseSessionId;
            mUsePoint = usePoint;
            mGiftInfoArray = giftInfoArray;
            mItemIds = itemIds;
            mTotalPrice = totalPrice;
            mPreorderFlag = preorderFlag;
        }

        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable dialog with the app name as title, under the fragment tag
            // "progress".
            mProgress = ProgressDialogFragment.newInstance(
                    mActivity.getString(R.string.app_fullname),
                    getString(R.string.flets_preprocess_text));
            mProgress.setCancelable(false);
            mProgress.show(mActivity.getSupportFragmentManager(), "progress");
        }

        @Override
        protected FletsResult doInBackground(Void... params) {
            // Runs the whole preparation phase synchronously, with the arguments captured in the
            // constructor.
            return preProcessFletsPayment(mItemIds, mTotalPrice, mLoginId, mPassword,
                    mAreaType, mNetworkType, mPurchaseSessionId, mUsePoint, mGiftInfoArray);
        }

        @Override
        protected void onPostExecute(FletsResult result) {
            // The dialog is dismissed before the listener is called. A null listener only closes
            // the dialog.
            mProgress.getDialog().dismiss();

            if (mListener != null) {
                mListener.onPreprocessFletsPayment(result);
            }
        }

    }

    private final class ExecuteFletsPaymentTask extends
            AsyncTaskCompat<String, Void, FletsResult> {

        private AppCompatActivity mActivity;
        private FletsUtilListener mListener;
        private ProgressDialogFragment mProgress;

        public ExecuteFletsPaymentTask(AppCompatActivity activity, FletsUtilListener listener) {
            super(ExecutorType.General);
            mActivity = activity;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Same dialog setup as the preparation task, with the charge-phase text.
            mProgress = ProgressDialogFragment.newInstance(
                    mActivity.getString(R.string.app_fullname),
                    getString(R.string.flets_execute_process_text));
            mProgress.setCancelable(false);
            mProgress.show(mActivity.getSupportFragmentManager(), "progress");
        }

        @Override
        protected FletsResult doInBackground(String... params) {
            // The positions match excuteFletsPayment: session id, order number, then password.
            return executeFletsPayment(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(FletsResult result) {
            // The dialog closes first, then the charge result goes to the listener if there is
            // one.
            mProgress.getDialog().dismiss();

            if (mListener != null) {
                mListener.onExcuteFletsPayment(result);
            }
        }

    }

    private final class CheckFletsEnableTask extends AsyncTaskCompat<Integer, Void, Boolean> {

        private AppCompatActivity mActivity;
        private FletsUtilListener mListener;
        private ProgressDialogFragment mProgress;

        public CheckFletsEnableTask(AppCompatActivity activity, FletsUtilListener listener) {
            super(ExecutorType.General);
            mActivity = activity;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Shows the availability-check text in the same non-cancelable dialog.
            mProgress = ProgressDialogFragment.newInstance(
                    mActivity.getString(R.string.app_fullname),
                    getString(R.string.flets_check_process_text));
            mProgress.setCancelable(false);
            mProgress.show(mActivity.getSupportFragmentManager(), "progress");
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The area comes from checkFletsEnable(activity, area, listener). Values other than 1
            // and 2 give false.
            return checkFletsEnable(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // After dismissal, true is passed on as 1 and false as 2.
            mProgress.getDialog().dismiss();

            if (mListener != null) {
                // 1: 利用可能 2: 利用不可
                mListener.onCheckFletsEnable(result ? 1 : 2);
            }
        }

    }

    private final class CancelFletsPaymentTask extends AsyncTaskCompat<String, Void, FletsResult> {

        private AppCompatActivity mActivity;
        private FletsUtilListener mListener;
        private ProgressDialogFragment mProgress;

        public CancelFletsPaymentTask(AppCompatActivity activity, FletsUtilListener listener) {
            super(ExecutorType.General);
            mActivity = activity;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Shows the cancellation text in the same non-cancelable dialog.
            mProgress = ProgressDialogFragment.newInstance(
                    mActivity.getString(R.string.app_fullname),
                    getString(R.string.flets_cancel_process_text));
            mProgress.setCancelable(false);
            mProgress.show(mActivity.getSupportFragmentManager(), "progress");
        }

        @Override
        protected FletsResult doInBackground(String... params) {
            // Index 0 is the purchase session id and index 1 the password, as passed by
            // cancelFletsPayment.
            return cancelFletsPayment(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(FletsResult result) {
            // The dialog is dismissed before onCancelFletsPayment, which takes no arguments.
            mProgress.getDialog().dismiss();

            if (mListener != null) {
                mListener.onCancelFletsPayment();
            }
        }

    }

}
