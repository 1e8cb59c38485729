/*
 * Describes one bookshelf wallpaper download and carries it out. A task holds the bookshelf
 * identity and the background data. download picks the server or Dropbox path from the background
 * type and tries up to twice. Each path writes the image to a wallpaper file named after the
 * bookshelf sync id, records that file path in the data, and sets result. The task object is
 * changed in place and returned, and WallpaperDownloader then reports it.
 */
package jp.co.sydatra.base.ebook.view.library.wallpaper;

import android.util.Log;

import com.dropbox.core.DbxException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import jp.co.sydatra.base.ebook.dropbox.DropboxClient;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WallpaperTask {
    public int bookShelfId;
    public boolean isSmartBookshelf;
    public String bookshelfSyncId;
    public BookShelfBackgroundData data;
    /**
     * Outcome of the last download attempt. It is false until a download method sets it.
     */
    public boolean result;
    /**
     * Not used by the download itself. It is passed through to the downloaded event.
     */
    public boolean isSynchronized;
    public static final String DROPBOX_PREFIX = "db:";

    public WallpaperTask(int bookShelfId, boolean isSmartBookshelf, String bsSyncId,
                         BookShelfBackgroundData data, boolean isSynchronized) {
        this.bookShelfId = bookShelfId;
        this.isSmartBookshelf = isSmartBookshelf;
        this.bookshelfSyncId = bsSyncId;
        this.data = data;
        this.isSynchronized = isSynchronized;
    }
    /**
     * 64 KB buffer, used for both the input stream buffer and the copy buffer.
     */
    private static final int BUFFER_SIZE = 1024 * 64;
    /**
     * Used only as the OkHttp connect timeout, in milliseconds.
     */
    private static final int TIMEOUT_READ = 5000;
    private static final int RETRY = 2;

    public static WallpaperTask download(WallpaperTask task) {
        if (task == null || task.data == null) {
            return task;
        }

        // At most two attempts, stopping at the first success. For a background type that is
        // neither server nor Dropbox, no download runs and result is returned unchanged.
        for (int i = 0; i < RETRY; i++) {
            // サーバーからダウンロード
            if (task.data.getBackgroundType() ==
                    MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_SERVER.getValue()) {
                task = doDownload(task);
            } else if (task.data.getBackgroundType() ==
                    MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_DROPBOX.getValue()) {
                task = doDownloadFromDropbox(task);
            }

            if (task.result)
                break;
        }
        return task;
    }

    /**
     * Downloads the server wallpaper with OkHttp. result starts as true and is set to false when
     * the device is offline, the response is not 200 or 206, or an IOException occurs.
     */
    private static WallpaperTask doDownload(WallpaperTask task) {
        // ネットワークに接続されていない場合
        if (!NetworkUtil.isNetworkConnected()) {
            task.result = false;
            return task;
        }
        task.result = true;

        String url = task.data.getBackgroundUrl();
        // The target file and the recorded background path depend only on the sync id, so a new
        // download replaces the earlier wallpaper for that bookshelf.
        String fileName = DirectoryUtil.formatWallpaperFileName(task.bookshelfSyncId);
        File outputFile = new File(DirectoryUtil.getWallpaperDir(), fileName);

        String path = outputFile.getAbsolutePath();
        task.data.setBackgroundPath(path);

        // strip a trailing "?...type=" query from the stored url
        int indexType = url.lastIndexOf("?");
        int indexUrl = url.lastIndexOf("type=");
        // The query is cut only when the last "?" comes before the last "type=". For example,
        // "img.png?a=1&type=2" becomes "img.png". The stored URL is updated only if it actually
        // changed.
        if (indexType != -1 && indexUrl != -1 && indexType < indexUrl) {

            String str = url.substring(0, indexType);
            if (!str.equals(task.data.getBackgroundUrl())) {
                task.data.setBackgroundUrl(str);
            }
        }

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {

            // The request uses the URL as stored after trimming, not the original string.
            url = task.data.getBackgroundUrl();
            Request request = new Request.Builder().url(url).get().build();
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_READ, TimeUnit.MILLISECONDS)
                    .build();

            Response response = httpClient.newCall(request).execute();
            int responseCode = response.code();

            // Both 200 and 206 are accepted. Any other code returns before the existing file is
            // touched.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                task.result = false;
                return task;
            }
            Log.d("download_test", "DL_from_WEB:" + task.data.getBackgroundUrl());
            // The old file is deleted and recreated, so the copy below starts from an empty file.
            if (outputFile.exists()) {
                Log.d("download_test", "exists wallpaper_del:" + outputFile.toString());
                outputFile.delete();
            }
            outputFile.createNewFile();

            in = new BufferedInputStream(response.body().byteStream(), BUFFER_SIZE);
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            byte[] buf = new byte[BUFFER_SIZE];
            int len = 0;

            // Copies until read returns -1 at end of stream.
            while (true) {
                len = in.read(buf, 0, buf.length);
                if (len == -1) {
                    break;
                }
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            task.result = false;
        } finally {
            // The output is flushed and closed before the input. Errors while closing are ignored
            // and do not change result.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return task;
    }

    /**
     * Same steps as doDownload, but the stored value is a "db:" Dropbox path, and the file is
     * written by the Dropbox client. result is true only when the download returns without an
     * IOException or DbxException.
     */
    private static WallpaperTask doDownloadFromDropbox(WallpaperTask task) {
        // ネットワークに接続されていない場合
        if (!NetworkUtil.isNetworkConnected()) {
            task.result = false;
            return task;
        }
        String url = task.data.getBackgroundUrl();

        String fileName = DirectoryUtil.formatWallpaperFileName(task.bookshelfSyncId);
        File outputFile = new File(DirectoryUtil.getWallpaperDir(), fileName);

        String path = outputFile.getAbsolutePath();
        task.data.setBackgroundPath(path);

        // strip a trailing "?...type=" query from the stored url
        int indexType = url.lastIndexOf("?");
        int indexUrl = url.lastIndexOf("type=");
        if (indexType != -1 && indexUrl != -1 && indexType < indexUrl) {

            // Unlike doDownload, the trimmed string is kept in the local url, which the prefix
            // strip below uses.
            url = url.substring(0, indexType);
            if (!url.equals(task.data.getBackgroundUrl())) {
                task.data.setBackgroundUrl(url);
            }
        }

        boolean bSuccess = false;
        FileOutputStream out = null;
        try {
            // Here the old file is deleted before any network call, so a failed download leaves
            // the file empty or partly written.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
            out = new FileOutputStream(outputFile);

            // Removes the three-character "db:" prefix added by DropboxWallpaperFragment. For
            // example, "db:/Photos/a.jpg" becomes "/Photos/a.jpg".
            url = url.substring(DROPBOX_PREFIX.length()); // remove db:
            DropboxClient.getClient().files().download(url).download(out);

            task.data.setBackgroundPath(outputFile.getAbsolutePath());
            bSuccess = true;

        } catch (IOException e) {
            // do nothing
        } catch (DbxException e) {
            // do nothing
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        task.result = bSuccess;
        return task;
    }

}
