/*
 * Runs each download on a shared thread pool and routes every callback through one main-thread
 * Handler, so callbacks run in the order they were posted. load opens the connection, sends the
 * bodies of error statuses to onResponse and hands successful bodies to the subclass's read, which
 * normally streams through copy for progress. An exception from any step, read included, becomes
 * onError, and onComplete is posted last in every case.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one URL on a background thread and reports to a Callback on the main thread:
 * onStart, onProgress while reading, then onLoaded with the result, onResponse for an error
 * status, or onError, and last onComplete. Subclasses turn the body into their result.
 */
public abstract class Loader<T> {

    public interface Callback<T> {
        default void onStart() {
        }

        /**
         * percentage is -1 when the server sends no length. bytes is the chunk just read.
         */
        default void onProgress(int percentage, byte[] bytes) {
        }

        void onLoaded(T result);

        /**
         * A response of 400 or above, with its body. Unless overridden it is reported as
         * onError.
         */
        default void onResponse(int statusCode, byte[] response) {
            onError(new IOException("HTTP " + statusCode));
        }

        void onError(Exception e);

        default void onComplete() {
        }
    }

    /**
     * Milliseconds, used for both the connect timeout and the read timeout, so a stalled read
     * fails after 30 seconds without data.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Static, so every Loader instance shares one pool; a cached pool creates threads on demand,
     * so concurrent loads do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper whatever thread creates the Loader, so every callback runs on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads the body of a successful response into the result.
     */
    protected abstract T read(InputStream in, int length, Callback<T> callback) throws IOException;

    public void load(final String url, final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(callback::onStart);
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    final int status = connection.getResponseCode();
                    if (status >= 400) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        InputStream error = connection.getErrorStream();
                        if (error != null) {
                            // The error body is read with length -1 and a null callback, so no
                            // onProgress is posted for it.
                            copy(error, body, -1, null);
                            error.close();
                        }
                        mainHandler.post(() -> callback.onResponse(status, body.toByteArray()));
                    } else {
                        InputStream in = connection.getInputStream();
                        final T result;
                        try {
                            // getContentLength is -1 when the length is unknown, and copy turns
                            // that into percentage -1.
                            result = read(in, connection.getContentLength(), callback);
                        } finally {
                            in.close();
                        }
                        mainHandler.post(() -> callback.onLoaded(result));
                    }
                } catch (final Exception e) {
                    mainHandler.post(() -> callback.onError(e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Posted after the success, response or error post, so onComplete is always
                    // the last callback of a load.
                    mainHandler.post(callback::onComplete);
                }
            }
        });
    }

    /**
     * Copies in to out, reporting each chunk to callback (when not null) as a percentage of
     * length.
     */
    protected void copy(InputStream in, OutputStream out, int length, final Callback<T> callback) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
            if (callback != null) {
                // Computed in long to avoid int overflow; for example, 4096 of 8192 bytes gives
                // 409600 / 8192 = 50. A length of zero or -1 gives -1.
                final int percentage = length > 0 ? (int) (total * 100 / length) : -1;
                // The chunk is copied because the lambda runs later on the main thread, while
                // buffer is already being refilled by the next read.
                final byte[] chunk = Arrays.copyOf(buffer, n);
                mainHandler.post(() -> callback.onProgress(percentage, chunk));
            }
        }
    }
}
