/*
 * Sends one HTTP GET or POST request, keeps the response body as a string and reports the outcome
 * as one of the CON_ codes. getData builds the URL, opens a plain or client-certificate HTTPS
 * connection, sets headers and any stored cookie, then loops for up to five passes. It follows 302
 * redirects as GET and retries after status -1, 401 or 403. Cookies live in a static map shared by
 * every instance, while the timeout, the cached SSL context and the last body belong to one
 * instance, so setTimeout must come before getData and getResponseData after it.
 */
package jp.co.sydatra.base.ebook.view.store.flets;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.client.ClientProvider;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.util.DeviceUtil;

public class HttpClientController {

    /**
     * Maps a host name to the last non-empty Set-Cookie value received from it; being static, it
     * is shared by all instances until resetCookie clears it.
     */
    static private HashMap<String, String> cookies = new HashMap<String, String>();

    /**
     * Empties the shared map, so every instance stops sending cookies until a new Set-Cookie
     * arrives.
     */
    public static void resetCookie() {
        cookies.clear();
    }

    static final public int HTTP_METHOD_GET     = 1;
    static final public int HTTP_METHOD_POST    = 2;

    static final public int CON_SUCCEEDED       = 0;
    static final public int CON_NOT_MODIFIED    = 1;

    static final public int CON_TIMEOUT         = -2;
    static final public int CON_UNAUTHORIZED    = -3;

    static final public int CON_FAILED          = -1;
    /**
     * Milliseconds used for both the connect and the read timeout of each pass.
     */
    private int timeout = 30000;
    /**
     * Set only when a request ends with CON_SUCCEEDED, so it keeps its previous value after a
     * failed or not-modified call.
     */
    private String responseData = null;

    private SSLContext sslContext = null;

    //SSLの設定を取得
    private SSLSocketFactory getSSLFactory() throws Exception {

        // The context is built once per instance, so later passes and redirects within the same
        // object reuse the loaded key material.
        if (this.sslContext != null) {
            return this.sslContext.getSocketFactory();
        }
        // Loads the bundled PKCS12 resource as client key material; the one password from
        // ClientProvider unlocks both the store and its keys.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        //クライアント証明書を設定
        int rawResourceId = R.raw.ebook_app_clt;
        InputStream keyInput = Application.getContext().getResources().openRawResource(rawResourceId);
        char[] pass = ClientProvider.getClient().getRestR();
        ks.load(keyInput, pass);
        keyInput.close();
        kmf.init(ks, pass);
        this.sslContext = SSLContext.getInstance("TLS");
        // Null trust managers make the context use the platform's default trust managers for
        // checking the server.
        this.sslContext.init(kmf.getKeyManagers(), null, new SecureRandom());

        return this.sslContext.getSocketFactory();
    }

    public int getData(String getURL, String queys, int method)
    {
        // サーバとの接続を確立
        OutputStream os = null;
        BufferedReader br = null;
        String urlString = getURL;
        String postString = queys;
        HttpURLConnection urlConnection = null;
        URL url = null;

        //リダイレクトを含めて最大5回まで接続を試行する
        for (int retryCount = 0; retryCount < 5; retryCount++) {
            // Each pass is one request, and a redirect or a retryable status uses up a pass, so at
            // most five requests are sent before the final CON_FAILED.
            try {
                StringBuilder tempString = new StringBuilder();
                if ( method == HTTP_METHOD_GET ) {
                    if( urlString.indexOf("?") == -1 ) {
                        tempString.append(urlString);
                        tempString.append("?");
                        tempString.append(postString);
                    }
                    else {
                        tempString.append(urlString);    //ドメイン名までリクエストURL
                        tempString.append("&");
                        tempString.append(postString);        //クエリーストリングを連結
                    }

                }
                else {
                    //POST METHOD
                    tempString.append(urlString);    //ドメイン名までリクエストURL
                }

                url = new URL(tempString.toString());

                //Https通過の場合
                if ( url.getProtocol().equals(NetConfig.scheme) ) {
                    HttpsURLConnection urlConnectionHttps = (HttpsURLConnection)url.openConnection();
                    urlConnectionHttps.setSSLSocketFactory(getSSLFactory());
                    urlConnection = urlConnectionHttps;
                }
                else {
                    urlConnection = (HttpURLConnection)url.openConnection();

                }

                //ヘッダ情報の設定
                StringBuilder sb = new StringBuilder();
                // User-Agent takes the form appName/version Android/release model, and
                // X-Ebook-Device joins DeviceUtil's type and the model with a comma; the builder
                // is cleared between the two.
                sb.append(NetConfig.appName); sb.append("/");
                sb.append(NetConfig.appVerison);
                sb.append(" Android/");
                sb.append(Build.VERSION.RELEASE);
                sb.append(" ");
                sb.append(Build.MODEL);
                String userAgent = sb.toString();
                sb.delete(0, sb.length());
                sb.append(DeviceUtil.getDeviceType());
                sb.append(",");
                sb.append(Build.MODEL);
                String deviceType = sb.toString();
                sb.delete(0, sb.length());

                urlConnection.setReadTimeout(this.timeout);
                urlConnection.setConnectTimeout(this.timeout);

                urlConnection.setRequestProperty("User-Agent", userAgent);
                urlConnection.setRequestProperty("X-Ebook-Device", deviceType);

                // The cookie is looked up by the host of the current URL, so after a redirect to
                // another host that host's own cookie is sent.
                String host = url.getHost();
                String cookie = cookies.get(host);
                if (cookie != null && cookie.length() > 0) {
                    urlConnection.setRequestProperty("Cookie", cookie);
                }

                //HttpPostRequest
                if ( method == HTTP_METHOD_POST ) {
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestMethod("POST");
                }
                else {
                    urlConnection.setRequestMethod("GET");
                }

                // Redirects are handled by the loop rather than by the connection, so the cookie
                // from the 302 response is stored and the follow-up is sent as GET.
                urlConnection.setInstanceFollowRedirects(false);

                //PostString
                if ( method == HTTP_METHOD_POST ) {

                    //ToDo postString エンコード処理

                    urlConnection.setDoOutput(true);
                    // For POST the connection is opened before the body is written; the bytes use
                    // the platform default charset, and the stream is closed and nulled so the
                    // finally block does not close it again.
                    urlConnection.connect();

                    os = urlConnection.getOutputStream();
                    os.write(postString.getBytes());
                    os.flush();
                    os.close();
                    os = null;
                }

                //ResponseのHTTPステータスを取得して処理を判定
                int connectStatus = urlConnection.getResponseCode();
                //レスポンスヘッダーからCookieを取り出す
                String setCookie = urlConnection.getHeaderField("Set-Cookie");
                // The cookie is saved before the status is examined, so even a 302, 401 or 403
                // response sets the cookie sent on the next pass.
                if (setCookie != null && setCookie.length() > 0) {
                    String domain = url.getHost();
                    cookies.put(domain, setCookie);
                }
                // getResponseCode gives -1 when no valid status line was received; that case, 401
                // and 403 all send the same request again on the next pass.
                if (connectStatus == -1 || connectStatus == HttpURLConnection.HTTP_UNAUTHORIZED || connectStatus == HttpURLConnection.HTTP_FORBIDDEN) {

                    // ステータス不明・認証エラーの場合はリトライする
                    continue;

                } else if (connectStatus == HttpURLConnection.HTTP_MOVED_TEMP) {
                    //リダイレクトの場合はステータス302、レスポンスヘッダーのLocationを読み取って取得URLを更新
                    String location = urlConnection.getHeaderField("Location");
                    if (location == null) {
                        return CON_FAILED;
                    }
                    urlString = new URL(url, location).toString();
                    postString = "";

                    // リダイレクトの場合はGETでリトライする
                    method = HTTP_METHOD_GET;
                } else if (connectStatus >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    // Any status of 400 or above other than 401 and 403 ends the call without
                    // reading a body.
                    return CON_FAILED;
                } else if (connectStatus == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // A 304 returns without touching responseData.
                    return CON_NOT_MODIFIED;
                } else {

                    // Any remaining status, such as 200, is read as UTF-8 with line breaks
                    // removed, so a body "a\nb" is stored as "ab".
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    StringBuilder sb_response = new StringBuilder();
                    String retLine = null;

                    //改行を除いて連結する
                    while ((retLine = br.readLine()) != null) {
                        sb_response.append(retLine);
                    }

                    responseData = sb_response.toString();
                    br.close();
                    br = null;
                    return CON_SUCCEEDED;
                }

            } catch (SSLException e) {
                // SSL and unknown-host errors end the call at once, whereas any other exception is
                // printed and the loop moves on to the next pass.
                return CON_FAILED;
            } catch (UnknownHostException e) {
                return CON_FAILED;
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Runs after every pass, including those that return, so each connection is
                // disconnected before the next pass or before the result goes back.
                try {
                    if (os != null) {
                        os.close();
                        os = null;
                    }
                    if (br != null) {
                        br.close();
                        br = null;
                    }
                } catch (Exception se) {
                    // クローズ時のエラーは無視する
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
            }
        }

        // Reached when all five passes ended in retries, redirects or caught exceptions.
        return CON_FAILED;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setTimeout(int timeout){
        this.timeout = timeout;
    }
}
