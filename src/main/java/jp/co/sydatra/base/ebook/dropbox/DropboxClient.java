/*
 * Keeps one process-wide Dropbox API client and wraps the calls the app makes with it. link starts
 * the PKCE sign-in flow; regist or init then build the client from a credential and save that
 * credential in account properties, so a later init can restore it without signing in again.
 * Folder listing and the token check run as background tasks and report through callback
 * interfaces, while getThumbnail downloads on the calling thread and caches bitmaps by path. The
 * network methods all read the static client, so init must have built it first; unlink clears both
 * the client and the stored credential.
 */
package jp.co.sydatra.base.ebook.dropbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.oauth.DbxRefreshResult;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailSize;

import java.io.BufferedInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.sydatra.base.ebook.util.AppUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.library.wallpaper.BitmapCache;

public class DropboxClient
{
    /**
     * Shared client. It is null until init finds a credential and is reset to null by unlink;
     * getListFolder and checkAuthorization give up early while it is null.
     */
    private static DbxClientV2 sDbxClient = null;
    /**
     * Created on the first getThumbnail call and never cleared here, so cached thumbnails outlive
     * unlink.
     */
    private static BitmapCache bitmapCache;

    /**
     * Dropboxアカウント連携準備
     *
     * @param context Context
     */
    public static void link(final Context context)
    {
        // The package name serves as the client identifier for every request config built in this
        // class.
        DbxRequestConfig requestConfig = new DbxRequestConfig(AppUtil.getPakageName());
        // Starts the PKCE OAuth2 flow with the app key; its outcome is read afterwards through
        // Auth.getDbxCredential, which regist passes to init.
        Auth.startOAuth2PKCE(context, HyBookDefine.DROPBOX_KEY, requestConfig);
    }

    /**
     * Dropbox連携後クライアント登録
     */
    public static void regist()
    {
        // If the flow produced no credential, null is passed and init falls back to the stored
        // one.
        DropboxClient.init(Auth.getDbxCredential());
    }

    /**
     * Dropboxクライアント初期化
     *
     * @param credential DbxCredential
     */
    public static void init(final DbxCredential credential)
    {
        // An existing client is kept even when a different credential is passed, so unlink has to
        // run first to switch accounts.
        if (sDbxClient != null)
        {
            return;
        }

        String serialized = PropertyUtil.getAccountProperty("dbx2_credential", true);
        DbxRequestConfig requestConfig = new DbxRequestConfig(AppUtil.getPakageName());

        DbxCredential dbxCredential = credential;
        if (dbxCredential == null)
        {
            // A stored credential takes precedence over the flow result. Malformed stored JSON is
            // only logged, which leaves dbxCredential null so no client is built.
            if ((serialized != null) && !serialized.isEmpty())
            {
                try
                {
                    dbxCredential = DbxCredential.Reader.readFully(serialized);
                }
                catch (JsonReadException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                dbxCredential = Auth.getDbxCredential();
            }
        }
        // The credential that was used is written back, so hasSession and the next init find it.
        if (dbxCredential != null)
        {
            sDbxClient = new DbxClientV2(requestConfig, dbxCredential);
            // Stores the credential's string form, which init later parses with
            // DbxCredential.Reader.
            PropertyUtil.setAccountProperty("dbx2_credential", dbxCredential.toString(), true);
        }
    }

    /**
     * Dropbox連携リンクユーザーが存在するか判定
     *
     * @return true:連携 false:未連携
     */
    public static boolean hasSession()
    {
        // Only checks that a stored credential string is non-empty; it does not look at the client
        // or test the token, which checkAuthorization does.
        return 0 < (PropertyUtil.getAccountProperty("dbx2_credential", true)).length();
    }

    /**
     * Dropboxアカウント連携解除
     */
    public static void unlink()
    {
        // Clearing the client lets the next init build a new one instead of returning early.
        sDbxClient = null;
        PropertyUtil.setAccountProperty("dbx2_credential", null, true);
    }

    /**
     * Dropboxフォルダ内ファイル一覧を取得する
     *
     * @param targetDir 対象フォルダパス
     * @param cursor カーソル
     * @param callback コールバック
     */
    public static void getListFolder(final String targetDir, final String cursor, final MetadataCallback callback)
    {
        // With no client the callback is never invoked, so callers get no onError either.
        if (sDbxClient == null)
        {
            return;
        }

        // バックグラウンドでフォルダ内メタ情報取得
        new ListFolderTask(callback, cursor).executeParallel(targetDir);
    }

    /**
     * Fetches one page of entries. Passing the cursor from a previous result's getCursor fetches
     * the next page when getHasMore was true.
     */
    private static class ListFolderTask extends AsyncTaskCompat<String, Void, ListFolderResult>
    {
        private MetadataCallback mCallback;
        private Exception mException;
        private String mCursor;

        public ListFolderTask(final MetadataCallback callback, final String cursor)
        {
            super(AsyncTaskCompat.ExecutorType.General);
            mCallback = callback;
            mException = null;
            mCursor = cursor;
        }

        @Override
        protected ListFolderResult doInBackground(String... params)
        {
            ArrayList<Metadata> metadataList = new ArrayList<Metadata>();

            try
            {
                ListFolderResult result = null;
                // A non-null cursor continues an earlier listing and params[0] is ignored;
                // otherwise a new listing of the folder starts, at most 100 entries per page.
                if (mCursor != null)
                {
                    result = sDbxClient.files().listFolderContinue(mCursor);
                }
                else
                {
                    result = sDbxClient.files().listFolderBuilder(params[0]).withLimit(100L).start();
                }

                metadataList.addAll(result.getEntries());

                // Rebuilds the result around a new list holding the same entries, cursor and
                // has-more flag.
                return new ListFolderResult(metadataList, result.getCursor(), result.getHasMore());
            }
            catch (Exception e)
            {
                // Recorded for onPostExecute; the task then returns null.
                mException = e;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ListFolderResult result)
        {
            // Exactly one callback fires on completion: onError if the background call threw,
            // otherwise onDataLoaded with the page.
            if (mException != null)
            {
                mCallback.onError(mException);
            }
            else
            {
                mCallback.onDataLoaded(result);
            }
        }
    }

    public interface MetadataCallback
    {
        public void onDataLoaded(final ListFolderResult result);

        public void onError(final Exception e);
    }

    /**
     * Thumbnail画像を取得
     *
     * @param path ファイルパス
     *
     * @return 画像
     */
    public static Bitmap getThumbnail(final String path) throws Exception
    {
        Bitmap img = null;
        if (bitmapCache == null)
        {
            bitmapCache = new BitmapCache();
        }
        // On a cache miss, fetches a 128x128 thumbnail over the network on the calling thread;
        // this needs the client from init.
        if (bitmapCache.getBitmap(path) == null)
        {
            DbxDownloader<FileMetadata> downloader = getClient().files().getThumbnailBuilder(path).withSize(ThumbnailSize.W128H128).start();
            BufferedInputStream bis = new BufferedInputStream(downloader.getInputStream());
            // The stream is decoded in full before the downloader is closed.
            img = BitmapFactory.decodeStream(bis);
            downloader.close();
            bitmapCache.putBitmap(path, img);
        }
        else
        {
            img = bitmapCache.getBitmap(path);
        }
        return img;
    }

    /**
     * サイズから単位付きのテキストを取得
     *
     * @param size サイズ
     * @return 単位付きのテキスト (1024GB以上の場合はnullを返す)
     */
    public static String getSizeText(final long size)
    {
        // byte(サイズ)から単位を判定
        float targetSize = size / 1024f; // バイトから単位付きに変換
        // Sizes are never shown below KB: 500 bytes becomes 0.48828 KB, shown as 0.49KB.
        String unitText = "KB";
        // Divides by 1024 again while the value is at least 1024; 5,000,000 bytes gives 4882.81
        // KB, then 4.77MB.
        if (1024 <= targetSize)
        {
            targetSize /= 1024f;
            unitText = "MB";

            if (1024 <= targetSize)
            {
                targetSize /= 1024f;
                unitText = "GB";

                if (1024 <= targetSize)
                {
                    // 1024 GB (2^40 bytes) and above has no unit here, so the caller gets null.
                    return null;
                }
            }
        }

        // 2桁目から丸め込みする為桁数を決定
        BigDecimal resultSize = new BigDecimal(targetSize);
        // Keeps about three significant digits: 123.4 becomes 123, 12.34 becomes 12.3, 1.234
        // becomes 1.23.
        if (100f <= targetSize)
        {
            resultSize = resultSize.setScale(0, BigDecimal.ROUND_HALF_UP);
        }
        else if (10f <= targetSize)
        {
            resultSize = resultSize.setScale(1, BigDecimal.ROUND_HALF_UP);
        }
        else
        {
            resultSize = resultSize.setScale(2, BigDecimal.ROUND_HALF_UP);
        }

        // BigDecimal keeps its scale in the text, so trailing zeros remain, e.g. 1.5 MB prints as
        // 1.50MB.
        return resultSize + unitText;
    }

    /**
     * Dropbox認証済みかチェックする
     *
     * @param callback コールバック
     */
    public static void checkAuthorization(final AuthorizationCallback callback)
    {
        // A null callback makes the whole check a no-op.
        if (callback != null)
        {
            // With no client, onError fires at once on the caller's thread.
            if (sDbxClient == null)
            {
                callback.onError();
                return;
            }

            new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.General)
            {
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    boolean ret = false;
                    try
                    {
                        // Forces a token refresh over the network; a non-empty access token counts
                        // as authorized, and a DbxException counts as not authorized.
                        DbxRefreshResult refreshResult = sDbxClient.refreshAccessToken();
                        String token = refreshResult.getAccessToken();
                        if (token != null && token.length() > 0)
                        {
                            ret = true;
                        }
                    }
                    catch (DbxException e)
                    {
                        e.printStackTrace();
                    }
                    return ret;
                }

                @Override
                protected void onPostExecute(final Boolean ret)
                {
                    if (ret)
                    {
                        callback.onComplete();
                    }
                    else
                    {
                        callback.onError();
                    }
                }
            }
            .executeParallel();
        }
    }

    public interface AuthorizationCallback
    {
        public void onComplete();

        public void onError();
    }

    /**
     * Null before init or after unlink; DropboxUploader uses it directly to start uploads.
     */
    public static DbxClientV2 getClient()
    {
        return sDbxClient;
    }
}
