/*
 * Sends one HTTP request per call on a background thread and delivers the outcome on the Android
 * main thread. A caller sets the URL, headers and body, then calls get for a byte response, or
 * put, post or delete for a text response. Each public method passes a mode number to request,
 * which runs executeForBytes or executeForString. Those methods store the status, text or bytes in
 * instance fields, and a runnable posted to the main looper reads those fields to choose onSuccess
 * or onFailure. A status of -1 marks an I/O failure; any status returned by the server, including
 * error codes, counts as success.
 */
package lansatra.api;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpRequester {

    /**
     * Written by the execute methods on the background thread and read by the posted callback
     * runnable; responseCode holds the HTTP status, or -1 after an exception.
     */
    String responseString = null;
    int responseCode = 0;
    byte[] responseBytes = null;

    private String url = null;
    /**
     * Copied onto the connection as request properties; setting the same key twice keeps only the
     * last value.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private String body = null;

    public void put(StringCallback callback) {
        request(3, callback);
    }

    public void delete(StringCallback callback) {
        request(4, callback);
    }

    public void get(ByteCallback callback) {
        request(1, callback);
    }

    public void post(StringCallback callback) {
        request(2, callback);
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Sent as the request body for POST and PUT, or appended to the URL as a query string in GET
     * mode; no encoding is applied to it here.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Mode numbers passed from the public methods to request; both execute methods send any mode
     * other than 2, 3 or 4 as GET.
     */
    private final int MODE_QUERY = 1;
    private final int MODE_POST = 2;
    private final int MODE_PUT = 3;
    private final int MODE_DELETE = 4;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * onSuccess must be implemented; onFailure defaults to doing nothing.
     */
    public abstract static class StringCallback {
        public abstract void onSuccess(int statusCode, String responseBody);

        public void onFailure() {
        }
    }

    /**
     * Both methods default to doing nothing, so a subclass overrides only what it needs.
     */
    public abstract static class ByteCallback {
        public void onSuccess(int statusCode, byte[] responseBytes) {
        }

        public void onFailure() {
        }
    }

    /**
     * Milliseconds, applied to both the connect and the read timeout, so each phase may wait up to
     * thirty seconds.
     */
    private int timeout = 30000;

    private int executeForString(int mode) {
        HttpURLConnection exec = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedReader br = null;

        try {
            StringBuilder urlBuilder = new StringBuilder();
            if (mode == MODE_QUERY) {
                // In query mode the body becomes the query string, joined with "?" or, when the
                // URL already contains one, with "&".
                if (!url.contains("?")) {
                    urlBuilder.append(url);
                    urlBuilder.append("?");
                } else {
                    urlBuilder.append(url);
                    urlBuilder.append("&");
                }
                urlBuilder.append(body);
            } else {
                urlBuilder.append(url);
            }
            exec = (HttpURLConnection) new URL(urlBuilder.toString()).openConnection();

            exec.setReadTimeout(timeout);
            exec.setConnectTimeout(timeout);
            exec.setRequestMethod(mode == MODE_POST ? "POST" : (mode == MODE_PUT ? "PUT" : (mode == MODE_DELETE ? "DELETE" : "GET"))); //"GET" は処理が省略可能

            for (String key : headers.keySet()) {
                exec.setRequestProperty(key, headers.get(key));
            }

            // Only POST and PUT with a non-null body open an output stream; setDoOutput must come
            // before connect, and the body bytes use the platform default charset.
            if ((mode == MODE_POST || mode == MODE_PUT) && body != null) {
                exec.setDoOutput(true);
                exec.connect(); // 接続

                //os.write();は接続後に行うこと
                os = exec.getOutputStream();
                os.write(body.getBytes());
                os.flush();
                os.close();
            }

            try {
                responseCode = exec.getResponseCode();// 接続時の HTTP ステータスを取得

                // getInputStream throws for error statuses such as 404, so the error stream is
                // read instead, and that stream may be null.
                try {
                    is = exec.getInputStream(); //サーバーから情報を取得したいときこっち
                } catch (IOException e) {
                    is = exec.getErrorStream(); //接続エラーのときこっち
                }

                //デコード
                br = new BufferedReader(new InputStreamReader(is != null ? is : new ByteArrayInputStream(new byte[0]), "UTF-8"));
                // readLine drops line terminators, so a body "a\nb" becomes "ab"; a null stream is
                // replaced by an empty one above, giving "".
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                responseString = sb.toString();
                br.close();
            } catch (UnknownHostException e) {
                responseCode = -1;
                e.printStackTrace();
            } catch (IOException e) {
                responseCode = -1;
                e.printStackTrace();
            }
        } catch (UnknownHostException e) {
            responseCode = -1;
            e.printStackTrace();
        } catch (IOException e) {
            responseCode = -1;
            e.printStackTrace();
        } finally {
            // Streams are closed and the connection disconnected whether the request succeeded or
            // not.
            try {
                if (os != null) os.close();
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (exec != null) {
                exec.disconnect();
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseCode;
    }

    private int executeForBytes(int mode) {

        HttpURLConnection exec = null;
        OutputStream os = null;
        ByteArrayOutputStream bis = null;
        InputStream is = null;

        try {
            StringBuilder urlBuilder = new StringBuilder();
            if (mode == MODE_QUERY) {
                if (!url.contains("?")) {
                    urlBuilder.append(url);

                    // Unlike the string path, a URL without "?" gets a query only when the body is
                    // non-empty. So url "/items" with body "a=1" gives "/items?a=1", and with body
                    // null or "" it stays "/items". With a URL that already has a query,
                    // "/items?k=v" and "a=1" give "/items?k=v&a=1".
                    if (body != null && !body.isEmpty()) {
                        urlBuilder.append("?");
                        urlBuilder.append(body);
                    }
                } else {
                    urlBuilder.append(url);
                    urlBuilder.append("&");
                    urlBuilder.append(body);
                }
            } else {
                urlBuilder.append(url);
            }
            exec = (HttpURLConnection) new URL(urlBuilder.toString()).openConnection();

            exec.setReadTimeout(timeout);
            exec.setConnectTimeout(timeout);
            exec.setRequestMethod(mode == MODE_POST ? "POST" : (mode == MODE_PUT ? "PUT" : (mode == MODE_DELETE ? "DELETE" : "GET"))); //"GET" は処理が省略可能

            for (String key : headers.keySet()) {
                exec.setRequestProperty(key, headers.get(key));
            }

            if ((mode == MODE_POST || mode == MODE_PUT) && body != null) {
                exec.setDoOutput(true);
                exec.connect(); // 接続

                //os.write();は接続後に行うこと
                os = exec.getOutputStream();
                os.write(body.getBytes());
                os.flush();
                os.close();
            }

            try {
                responseCode = exec.getResponseCode();// 接続時の HTTP ステータスを取得

                try {
                    is = exec.getInputStream(); //サーバーから情報を取得したいときこっち
                } catch (IOException e) {
                    is = exec.getErrorStream(); //接続エラーのときこっち
                }

                bis = new ByteArrayOutputStream();

                // Copies the response in 1024-byte chunks; a null stream skips the loop and leaves
                // an empty array.
                byte[] buffer = new byte[1024];
                int len;
                while (is != null && (len = is.read(buffer)) != -1) {
                    bis.write(buffer, 0, len);
                }
                responseBytes = bis.toByteArray();

                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (UnknownHostException e) {
                responseCode = -1;
                e.printStackTrace();
            } catch (IOException e) {
                responseCode = -1;
                e.printStackTrace();
            }
        } catch (UnknownHostException e) {
            responseCode = -1;
            e.printStackTrace();
        } catch (IOException e) {
            responseCode = -1;
            e.printStackTrace();
        } finally {
            try {
                if (os != null) os.close();
                if (bis != null) bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (exec != null) {
                exec.disconnect();
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseCode;
    }

    private void request(final int mode, final StringCallback callback) {
        // Each call creates its own single-thread executor, so the request runs off the calling
        // thread. The Handler targets the main looper so the callback runs on the UI thread.
        final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        Runnable backgroundTask = new Runnable() {
            @Override
            public void run() {
                executeForString(mode);

                Runnable resultPoster = new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A null callback discards the result; any non-negative status,
                            // including 404 or 500, goes to onSuccess with the text read from
                            // either stream.
                            if (responseCode >= 0)
                                callback.onSuccess(responseCode, responseString);
                            else
                                callback.onFailure();
                        }
                    }
                };

                mainThreadHandler.post(resultPoster);
            }
        };

        backgroundExecutor.execute(backgroundTask);
    }

    private void request(final int mode, final ByteCallback callback) {
        final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        Runnable backgroundTask = new Runnable() {
            @Override
            public void run() {
                // executeForBytes returns before resultPoster is posted, so the fields it fills
                // are already written when the main thread runs the callback.
                executeForBytes(mode);

                Runnable resultPoster = new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // On this path responseBytes was set in the same try block that
                            // produced the status, so onSuccess gets an empty array rather than
                            // stale data when no stream was available.
                            if (responseCode >= 0)
                                callback.onSuccess(responseCode, responseBytes);
                            else
                                callback.onFailure();
                        }
                    }
                };

                mainThreadHandler.post(resultPoster);
            }
        };

        backgroundExecutor.execute(backgroundTask);
    }

}
