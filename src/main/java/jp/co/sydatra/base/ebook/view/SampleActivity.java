/*
 * Fetches a sample book file and hands it to ViewerActivity, then finishes itself. onCreate either
 * takes a download URI from the intent or asks BookService for the sample's file list, and both
 * routes meet in startSampleSequence, which reuses a cached file or starts AsyncDownloadTask. The
 * download task registers the file on the sample shelf and can open the viewer early once enough
 * bytes of a progressive format have arrived. For readon links it may offer to import the book
 * through AsyncRegisteredReadonBookTask. Fields such as mFile, mBookId and mProgressivePlayed are
 * shared between these tasks and startPage, which reads them when building the viewer intent.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4ViewerSample;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.DownloadService;
import jp.co.sydatra.base.ebook.net.app.LicenseService;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.ImportContentsUtil;
import jp.co.sydatra.base.ebook.util.KeyProvider;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ReadonUtil;
import jp.co.sydatra.base.ebook.util.TimeManager;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;

/**
 * サンプルダウンロード中画面表示処理.
 */
public class SampleActivity extends AppCompatActivity {

    /**
     * Intent extra keys read by onCreate and registerSampleShelf. SAMPLE_PREFIX starts the names
     * of cached sample files, so the name makeFilePath builds for the same URI can be found again
     * by checkSamplePath.
     */
    public static final String EXTRA_URI = "URI";
    public static final String EXTRA_PROGRAMID = "programId";
    public static final String EXTRA_ITEMID = "itemId";
    public static final String EXTRA_EXTENDED = "extended";
    public static final String EXTRA_READON = "readon";
    public static final String SAMPLE_PREFIX = "sample_";
    public static final String EXTRA_PROGRAMDETAIL = "programDetail";

    /**
     * Set only when a download runs; onDestroy uses it to close the download progress dialog.
     */
    private AsyncDownloadTask mTask;
    /**
     * Local file the viewer opens. It may be replaced by a File for mPath after a rename or zip
     * conversion, and startPage reads it when building the intent.
     */
    private File mFile;
    /**
     * Program id used for shelf lookups and passed to the viewer; it is assigned only in the
     * getSampleUrl callback.
     */
    private String mProductId;
    /**
     * Shelf id passed to the viewer as bookId. It is set by existBookData after registration, by
     * the readon shelf lookup, or by the import task.
     */
    private int mBookId;
    private String mRedirectUrl = null;
    /**
     * Format id from the sample file information, checked by canPlayProgressive; it stays 0 on the
     * URI route.
     */
    private int mFormatId;
    /**
     * Non-cancelable wait dialog shared by getSampleUrl and the cached-file path, so one dialog
     * stays up across both steps.
     */
    private ProgressDialogFragment mProgressWait = null;
    private boolean mHandover;
    /**
     * Written on the UI thread by onProgressUpdate and read by doInBackground, which skips shelf
     * registration once the viewer has already been opened.
     */
    private boolean mProgressivePlayed;  //プログレシブ再生有りフラグ

    /**
     * With no network, a message dialog appears whose OK button finishes the activity. Otherwise a
     * URI extra starts the download sequence directly, and its absence triggers a server lookup by
     * program id and item id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PropertyUtil.setActivityCode(10);
        Log.d("HyBook1", "--------------サンプル除外----------");
        if (!NetworkUtil.isNetworkConnected()) {
            showMessageDialog(getString(R.string.error_network));
            return;
        }

        Intent intent = getIntent();
        final String uri = intent.getStringExtra(EXTRA_URI);
        final String itemId = intent.getStringExtra(EXTRA_ITEMID);
        final String extended = intent.getStringExtra(EXTRA_EXTENDED);
        final boolean isReadon = intent.getBooleanExtra(EXTRA_READON, false);
        mRedirectUrl = intent.getStringExtra("redirectUrl");
        // Only the URI route can carry extended and readon; the lookup route always passes readon
        // as false.
        if (uri != null) {
            // URI指定でのサンプルダウンロード
            startSampleSequence(uri,itemId,extended,isReadon,false,0);
        } else {
            // URI指定がない場合はサンプルファイル情報からダウンロードURLを取得
            getSampleUrl(intent.getStringExtra(EXTRA_PROGRAMID), intent.getStringExtra(EXTRA_ITEMID));
        }
    }

    /**
     * Closes any open dialogs before the activity goes away. mTask.dismiss only hides its progress
     * dialog and does not cancel the download.
     */
    @Override
    protected void onDestroy() {
        if (mTask != null) {
            mTask.dismiss();
        }
        if (mProgressWait != null) {
            // Dismissing the dialog fragment is only tried while the activity is neither finishing
            // nor destroyed; the reference is cleared either way.
            if(!isFinishing() && !isDestroyed()) {
                mProgressWait.dismiss();
            }
            mProgressWait = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the wait dialog unless one is already up, then asks BookService for the program's
     * sample files. The listener records the program id and takes the first URL of the first file
     * entry, together with its handover flag and format id. An empty list shows the no-sample
     * message and a nonzero status shows the server's message; in both cases OK ends the activity.
     */
    private void getSampleUrl(final String programId, final String itemId) {
        if (mProgressWait==null) {
            mProgressWait = ProgressDialogFragment.newInstance(getString(R.string.app_fullname), getString(R.string.process_wait));
            mProgressWait.setCancelable(false);
            mProgressWait.show(getSupportFragmentManager(), "sampleUrl");
        }
        BookService bs = new BookService();
        bs.getSampleFileUrlList(programId, itemId, new SimpleBookServiceListener() {
            @Override
            public void onGetSampleFileUrlList(List<FileInformation> arrSampleData, int status, String message, EventObject obj) {
                mProductId = programId;
                if (status == 0) {
                    if (arrSampleData.size() != 0) {
                        startSampleSequence(arrSampleData.get(0).getUrlArray()[0],itemId,arrSampleData.get(0).isSampleHandover(),arrSampleData.get(0).getFormatId());
                    } else {
                        if(!isFinishing() && !isDestroyed()) {
                            mProgressWait.dismiss();
                        }
                        showMessageDialog(getString(R.string.sample_is_nothing));
                    }
                } else {
                    if(!isFinishing() && !isDestroyed()) {
                        mProgressWait.dismiss();
                    }
                    showMessageDialog(message);
                }
            }
        });
    }

    /**
     * Logs the sample event and forwards with no extension override and readon false. Its boolean
     * argument, which getSampleUrl fills from isSampleHandover, arrives in the six-argument
     * overload as handover.
     */
    private void startSampleSequence(String uri, String itemId, boolean isReadon, int fileFormatId) {

        // Firebase Analyticsログ（サンプル）
        FirebaseAnalyticsUtil.sampleLogEvent(uri, getApplicationContext());
        startSampleSequence(uri,itemId,null,false,isReadon,fileFormatId);
    }

    /**
     * Decides where the file goes and whether it must be downloaded. A readon link gets a new
     * UUID-named empty file in the contents directory and is always downloaded. Any other URI maps
     * to a sample_-prefixed name in the cache directory. If that name already exists there, the
     * cached file is reused; otherwise the sample save day is recorded and a download is needed.
     * An IOException is only logged, and the flow continues with the same mFile.
     */
    private void startSampleSequence(final String uri, final String itemId, final String extended, final boolean isReadon,final boolean handover,final int formatId) {
        boolean needsDownload = false;
        try {
            mHandover = handover;
            mFormatId = formatId;

            if (isReadon) {
                ReadonUtil readon = new ReadonUtil();
                // The scheme URL is parsed here only to name the file; the raw uri is handed to
                // the download task, which parses it again.
                readon.parseSchemeUrl(uri);
                String fileName = makeFilePath(readon.getDownloadUrl(), itemId, extended, isReadon);
                File path = DirectoryUtil.getContentsDir();
                mFile = new File(path, fileName);
                mFile.createNewFile();
                needsDownload = true;
            } else {
                String fileName = makeFilePath(uri, itemId, extended, isReadon);
                File path = DirectoryUtil.getCacheDir();
                mFile = new File(path, fileName);
                // For example, a uri ending in book.epub with no extension override gives
                // sample_book.epub, which is found here if an earlier run saved it.
                boolean blnRet = checkSamplePath(path, fileName);
                if (blnRet) {
                    mFile.createNewFile();
                } else {
                    // 保存済みのサンプルが無いのでダウンロードする
                    TimeManager.setCurrentDay(TimeManager.CalculateDay.SAVE_SAMPLE);
                    needsDownload = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The download task runs for a readon link, when no cached sample was found, and always on
        // OEM builds.
        // Otherwise the file at mFile is registered on the sample shelf and opened directly.
        if (!needsDownload && !PropertyUtil.isOEM()) {
            if (mProgressWait==null) {
                mProgressWait = ProgressDialogFragment.newInstance(getString(R.string.app_fullname), getString(R.string.process_wait));
                mProgressWait.setCancelable(false);
                mProgressWait.show(getSupportFragmentManager(), "sampleDB");
            }
            (new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.General) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return registerSampleShelf(mFile.getAbsolutePath());
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    mBookId = NativeMethod4ViewerSample.instance.existBookData(mProductId, mProductId, null);
                    if (!isFinishing() && !isDestroyed()) {
                        mProgressWait.dismiss();
                    }
                    startPage();
                }
            }).executeParallel();
        } else {
            mTask = new AsyncDownloadTask();
            // Task arguments are url, target path, item id and readon link. For a readon link the
            // url slot is null, so doInBackground takes the readon branch.
            if (isReadon) {
                mTask.executeParallel(null, mFile.getAbsolutePath(), itemId,uri);
            } else {
                mTask.executeParallel(uri, mFile.getAbsolutePath(), itemId,null);
            }
        }
    }

    /**
     * Uses the last path segment of uri, or the item id plus an extension when an override is
     * given, with omf1 mapped to epub. Example: item 123 with extended omf1 gives 123.epub. Readon
     * adds a random UUID and an underscore in front; other samples add sample_. Wrapping the name
     * in a File and taking getName drops any directory part.
     */
    private String makeFilePath(String uri, String itemId, String extended, boolean isReadon) {
        File f = new File(uri);
        String fileName = f.getName();
        if (extended != null && extended.length() != 0) {
            String ext = extended.equals("omf1") ? "epub" : extended;
            fileName = new File(itemId + "." + ext).getName();
        }
        if (isReadon) {
            return UUID.randomUUID().toString() + "_" + fileName;
        } else {
            return SAMPLE_PREFIX + fileName;
        }
    }

    /**
     * Opens the viewer on mFile as a sample, passing the shelf id, redirect URL, progressive flag
     * and program id. It then finishes this activity, so the download screen is not left in the
     * back stack.
     */
    private void startPage() {
        Intent intent = new Intent(this, ViewerActivity.class);
        intent.setData(Uri.fromFile(mFile));
        intent.putExtra("bookId", mBookId);
        intent.putExtra("isSample", true);
        intent.putExtra("redirectUrl", mRedirectUrl);
        intent.putExtra("isTakeOverSample", true);  // TakeOver対応
        intent.putExtra("progressive", mProgressivePlayed);  //プログレシブ再生フラグ
        intent.putExtra("programId", mProductId);
        startActivity(intent);
        finish();
    }

    /**
     * Prefers the ProgramDetail passed in the intent and falls back to a BookService request only
     * when it is absent, so it must run off the UI thread unless the extra is present. Returns
     * false when no detail is available or the native registration fails.
     */
    private boolean registerSampleShelf(String path) {
        ProgramDetail data = getIntent().getExtras().getParcelable(EXTRA_PROGRAMDETAIL);
        if (data == null) {
            BookService bs = new BookService();
            data = bs.getProgramDetail(mProductId, null, null);
        }
        if(data == null) {
            return false;
        }
        boolean blnRet = NativeMethod4ViewerSample.instance.registerSampleData(data, path, null);
        if (!blnRet) {
            return false;
        }

        // The NEW badges are set only while the flag is false; setting the flag right after keeps
        // later registrations from raising them again.
        if (!PropertyUtil.isLeftMenuOpenedForSampleShelf()) {
            // サンプルデータ登録成功後、NEWバッジ表示設定
            PropertyUtil.setNeedsBadgeForSampleShelf(BadgeManager.BadgePlaceType_Sample.MENU_ICON, true);
            PropertyUtil.setNeedsBadgeForSampleShelf(BadgeManager.BadgePlaceType_Sample.LEFT_MENU_ICON_SAMPLE, true);
            PropertyUtil.setLeftMenuOpenedForSampleShelf(true);
        }

        return blnRet;
    }

    private void deleteSamples(File path) {
        /*
         * サンプルファイル削除.
         */
        if (path.isDirectory()) {
            for (File f : path.listFiles()) {
                if (f.getName().startsWith(SAMPLE_PREFIX)) {
                    f.delete();
                }
            }
        }
    }
    /**
     * Returns true only when a direct child of path has exactly fileName; a missing directory or
     * no match gives false.
     */
    private boolean checkSamplePath(File path, String fileName) {
        boolean blnRet = false;
        /*
         * 保存済みサンプルファイルの有無確認.
         */
        if (path.isDirectory()) {
            for (File f : path.listFiles()) {
                if (f.getName().equals(fileName)) {
                    blnRet = true;
                    break;
                }
            }
        }
        return  blnRet;
    }
    /**
     * OK on this dialog finishes the activity, so every message shown through it ends the screen.
     */
    private void showMessageDialog(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }
    /**
     * 端末種別名取得処理.
     */
    private static String getDeviceName() {
        // Value for the optional device-type header sent with the download request.
        if (DeviceUtil.isTablet()) {
            return "androidtab";
        }

        return "android";
    }

    /**
     * サンプルファイルダウンロード処理.
     */
    private class AsyncDownloadTask extends AsyncTaskCompat<String, Integer, Integer> {

        /**
         * mUrl holds the final content URL and mPath the save path, which may be renamed during
         * the download. mReadonUrl holds the scheme link, and mMax is the progress bar maximum
         * still waiting to be applied.
         */
        String mUrl;
        String mPath;
        String mReadonUrl;
        int mMax = 0;
        boolean readon = false;
        private HorizontalProgressDialogFragment mProgress;
        private ProgressBar progress;
        private TextView textMessage;

        /**
         * Attached only after a failure, so closing the error dialog ends the activity.
         */
        private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        };

        private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        };

        /**
         * 構築子.
         */
        AsyncDownloadTask() {
            super(ExecutorType.General);
        }

        /**
         * タスク実行前の呼び出し
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the horizontal progress dialog, which later carries either progress or the
            // error message; the progressive flag is reset for this download.
            mProgress = HorizontalProgressDialogFragment.newInstance(null, getString(R.string.sample_downloading));
            mProgress.show(getSupportFragmentManager(), "sampleDownload");
            mProgressivePlayed = false;
        }

        /**
         * 非同期処理
         */
        @Override
        protected Integer doInBackground(String... params) {
            // params are url, save path, item id and readon link. The task returns -2 when the
            // license check refuses, and 200 when a readon book already on the shelf has its file
            // on disk. Otherwise it returns the last HTTP status, or -1 if an exception ends the
            // task before a status is stored.
            int result = -1;
            HttpURLConnection conn = null;
            try {
                // ダウンロード可否の確認
                LicenseService tmp = new LicenseService();
                if (HyBookDefine.SAMPLE_DOWNLOAD_CHECK) {
                    boolean canDownload = tmp.checkContentDownloadable(params[2], true, null);
                    if (!canDownload) {
                        return -2;
                    }
                }
                String urlString = params[0];
                mPath = params[1];

                // 既に同じURLの書籍を本棚に登録済か確認
                if ((urlString == null || urlString.length() == 0)) {
                    // An empty url means a readon download: the real URL comes from the scheme
                    // link. A shelf book already holding that link is opened from its stored file,
                    // skipping the network, when it is marked downloaded and the file exists.
                    mReadonUrl = params[3];
                    if (mReadonUrl != null && mReadonUrl.length() > 0) {
                        readon = true;
                        ReadonUtil readon = new ReadonUtil();
                        readon.parseSchemeUrl(mReadonUrl);
                        urlString = readon.getDownloadUrl();
                        mUrl = urlString;
                        NativeMethod4Library lb = NativeMethod4Library.instance;
                        int bookId = lb.hasBookWithUrl(mReadonUrl, null);
                        if (bookId > 0) {
                            NativeMethod4Viewer viewer = NativeMethod4Viewer.instance;
                            String[] array = (String[]) viewer.getFilePath(bookId, false, null);
                            if (array != null) {
                                // 書籍ファイルがあればダウンロードせずその書籍を再生
                                Book book = (Book) lb.getBookInformation(bookId, null);
                                if (array.length > 0) {
                                    String filePath = array[0];
                                    if (filePath != null && filePath.length() > 0) {
                                        if (book.isDownloaded()) {
                                            mPath = array[0];
                                            File f = new File(mPath);
                                            if (f.exists()) {
                                                return 200;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                DownloadService tmpD = null;
                String tics = null;
                // A download token is requested only when content authentication is on; if that
                // request fails, the download goes out without the cookie.
                if (HyBookDefine.CONTENT_DOWNLOAD_AUTH) {
                    tmpD = new DownloadService();
                    boolean blnResult = tmpD.getAuthToken(urlString,null);
                    if (blnResult) {
                        tics = tmpD.getDownloadToken();
                    }
                }

                // Two passes: a first 301 or 302 leads to one request at its Location, and if that
                // response redirects again the loop ends with a 3xx code and nothing is saved.
                // Automatic following stays on, but HttpURLConnection applies it only within one
                // protocol, so this loop handles cases such as http to https.
                URL url = null;
                int responseCode = -1;
                // 301/302 のリダイレクトを最大2回まで手動で追従する
                for (int i=0; i<2; i++) {
                    url = new URL(urlString);
                    if(url.getProtocol().equals("https")){
                        conn = (HttpsURLConnection) url.openConnection();
                    }else{
                        conn = (HttpURLConnection) url.openConnection();
                    }
                    // リダイレクトの自動追従を許可
                    conn.setInstanceFollowRedirects(true);
                    // ヘッダーに端末種別を追加（netconfigがヘッダ名を指定する場合のみ）
                    if (NetConfig.deviceHeaderName != null && NetConfig.deviceHeaderName.length() > 0) {
                        conn.setRequestProperty(NetConfig.deviceHeaderName, getDeviceName());
                    }

                    // User-Agent
                    StringBuilder sbUA = new StringBuilder();
                    // Example value: appName/appVersion Android/<release> <model>. With
                    // headerSpecialize the platform part is left off and the version is appended
                    // to the extra header instead.
                    sbUA.append(NetConfig.appName).append("/").append(NetConfig.appVerison);
                    if (!NetConfig.headerSpecialize) {
                        sbUA.append(" ").append("Android/").append(Build.VERSION.RELEASE).append(" ").append(Build.MODEL);
                    }
                    conn.setRequestProperty("User-Agent", sbUA.toString());

                    // 追加ヘッダー
                    if (NetConfig.extHeaderName != null && NetConfig.extHeaderName.length() > 0
                            && NetConfig.extHeaderValue != null && NetConfig.extHeaderValue.length() > 0) {
                        StringBuilder sExHead = new StringBuilder(NetConfig.extHeaderValue);
                        if (NetConfig.headerSpecialize) {
                            sExHead.append("/");
                            sExHead.append(NetConfig.appVerison);
                        }
                        conn.setRequestProperty(NetConfig.extHeaderName, sExHead.toString());
                    }

                    // 圧縮形式を指定
                    conn.setRequestProperty("Accept-Encoding", "identity");

                    // Identity encoding, requested just above, keeps the body uncompressed, so
                    // getContentLength and the byte count in the loop refer to the same bytes. The
                    // token is sent as a cookie only when one was obtained.
                    if (tics != null) {
                        StringBuilder cookie = new StringBuilder();
                        cookie.append("X-Kinoppy-Contents-Token");
                        cookie.append("=");
                        cookie.append(tics);
                        conn.setRequestProperty("Cookie", cookie.toString());
                    }

                    responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        urlString = conn.getHeaderField("Location");
                        conn.disconnect();
                    } else {
                        break;
                    }
                }

                // エラーの場合はダウンロードせずに終了
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // 保存先の拡張子が対応形式でなければ取得先URLから付け直す
                    if (!isValidExtension(mPath)) {
                        // Save names without a supported extension take the extension of the final
                        // URL; for example, sample_item becomes sample_item.epub when the content
                        // URL ends in .epub.
                        String contentUrl = conn.getURL().toString();
                        mPath = remakeSavePath(mPath, contentUrl);
                        mUrl = contentUrl;
                    }

                    // プログレシブ再生時に主スレッドで取得しないよう、書籍詳細を先に取得しておく
                    if (!PropertyUtil.isOEM() && canPlayProgressive(Long.MAX_VALUE, mPath)
                            && getIntent().getExtras().getParcelable(EXTRA_PROGRAMDETAIL) == null) {
                        // Passing Long.MAX_VALUE makes the size test pass whenever a threshold is
                        // set, so only extension and format are checked. The detail is stored in
                        // the intent so onProgressUpdate can register the book without a network
                        // call on the UI thread.
                        ProgramDetail detail = new BookService().getProgramDetail(mProductId, null, null);
                        if (detail != null) {
                            getIntent().putExtra(EXTRA_PROGRAMDETAIL, detail);
                        }
                    }

                    // The bar maximum is the length plus 5%: 1,000,000 bytes gives 1,050,000, so
                    // the bar stops short of full when the bytes end. An unknown length of -1
                    // gives -1, and then no maximum is set.
                    long total = conn.getContentLength();
                    mMax = (int) total;
                    mMax += (int) (total * 0.05);
                    long totalDL = 0;
                    File f = new File(mPath);
                    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

                    FileOutputStream fos = new FileOutputStream(f);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    byte[] data = new byte[1024*8];
                    int bytes;
                    // With an unknown length the loop reads until end of stream. Otherwise it
                    // stops at the announced length or on cancel, reporting the running byte total
                    // after each chunk of up to 8 KB.
                    while ((total < 0 || totalDL < total) && !isCancelled()) {
                        bytes = in.read(data);
                        if (bytes == -1) {
                            break;
                        }
                        bos.write(data, 0, bytes);
                        totalDL += bytes;
                        publishProgress((int)totalDL);
                    }

                    bos.flush();
                    bos.close();
                    in.close();

                    if (HyBookDefine.FLAG_SAMPLE_CRYPT) {
                        KeyProvider.getTSCID(f.getAbsolutePath());
                    }

                    // When the viewer was already opened progressively, onProgressUpdate has done
                    // the registration. Otherwise the finished file is registered here, and
                    // mBookId stays -1 on OEM builds or when registration fails.
                    if(!mProgressivePlayed){  //プログレシブ再生済みの場合は登録済み

                        mBookId = -1;
                        if (!PropertyUtil.isOEM()) {
                            boolean blnRet = registerSampleShelf(f.toString());
                            if (blnRet) {
                                mBookId = NativeMethod4ViewerSample.instance.existBookData(mProductId, mProductId, null);
                            }
                        }
                    }
                }

                result = responseCode;

            } catch(IOException ioe) {
                ioe.printStackTrace();
            } catch(IllegalStateException ise) {
                ise.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // 結果がOK以外、またはキャンセルされた場合はファイルを削除する
            if (result != HttpURLConnection.HTTP_OK || isCancelled()) {
                // Failure or cancel deletes mFile, the target chosen in startSampleSequence.
                mFile.delete();
            }

            return result;
        }

        /**
         * 進捗
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // With no dialog left the activity finishes. The stored maximum is applied once and
            // then cleared to 0, so later updates keep it.
            if (mProgress != null && mProgress.getDialog() != null) {
                progress = (ProgressBar) mProgress.getDialog().findViewById(R.id.dialog_progress_bar);
                if (mMax > 0) {
                    progress.setMax(mMax);
                    mMax = 0;
                }
                progress.setProgress(values[0]);

                // Progressive start needs the size threshold and either an OEM build or a program
                // detail already in the intent, so registerSampleShelf here never has to request
                // it over the network. The viewer opens on the partly written file while
                // doInBackground keeps writing. mProgressivePlayed stops this block from running
                // twice and stops the registration after the download.
                if(!mProgressivePlayed && canPlayProgressive(values[0], mPath)
                        && (PropertyUtil.isOEM() || getIntent().getExtras().getParcelable(EXTRA_PROGRAMDETAIL) != null)){

                        mBookId = -1;
                        if (!PropertyUtil.isOEM()) {
                            boolean blnRet = registerSampleShelf(mPath);
                            if (blnRet) {
                                mBookId = NativeMethod4ViewerSample.instance.existBookData(mProductId, mProductId, null);
                            }
                        }

                        if (!mFile.getAbsolutePath().equals(mPath)) {
                            mFile = new File(mPath);
                        }

                        mProgressivePlayed = true;
                        startPage();

                        if (!isFinishing() && !isDestroyed()) {
                            mProgress.dismiss();
                        }

                }

            } else {
                finish();
            }
        }

        /**
         * 処理後
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Without a live dialog the activity just finishes. On success a readon file switches
            // to mPath and a zip is converted to epub. The book is then either offered for import
            // or, when the link is already on the shelf, marked completed with its new path and
            // opened.
            if (mProgress != null && mProgress.getDialog() != null) {
                textMessage = (TextView)mProgress.getDialog().findViewById(R.id.dialog_text_massage);
                if (result == HttpURLConnection.HTTP_OK) {
                    if (readon) {

                        NativeMethod4Library lb = NativeMethod4Library.instance;
                        int bookId = lb.hasBookWithUrl(mReadonUrl, null);

                        if (!mFile.getAbsolutePath().equals(mPath)) {
                            mFile = new File(mPath);
                        }
                        if (mPath.endsWith(".zip")) {
                            ReadonUtil readonUtil = new ReadonUtil();
                            String tmp = readonUtil.zipToEpub(mPath);
                            if (tmp != null && tmp.length() > 0) {
                                mPath = tmp;
                                mFile = new File(mPath);
                            } else {
                                // An empty path makes the import task return false, after which
                                // the viewer is still started.
                                mPath = "";
                            }
                        }
                        if (bookId <= 0) {
                            // 未登録なら本棚への登録を確認
                            if(!SampleActivity.this.isFinishing() && !SampleActivity.this.isDestroyed()) {
                                mProgress.dismiss();
                            }
                            askRegisteredReadonBook(mPath, mReadonUrl);
                        } else {
                            NativeMethod4Common common = NativeMethod4Common.instance;
                            common.updateDownloadStatusByBookId(bookId, MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue(), null);
                            common.updateBookPath(bookId, mPath, null);

                            mBookId = bookId;
                            startPage();
                            if (!SampleActivity.this.isFinishing() && !SampleActivity.this.isDestroyed()) {
                                mProgress.dismiss();
                            }
                        }

                    } else {
                        // Other samples open the file at mPath, which may differ from mFile after
                        // remakeSavePath.
                        if (!mFile.getAbsolutePath().equals(mPath)) {
                            mFile = new File(mPath);
                        }
                        startPage();
                        if (!SampleActivity.this.isFinishing() && !SampleActivity.this.isDestroyed()) {
                            mProgress.dismiss();
                        }
                    }

                } else {
                    // -2 is the license refusal from doInBackground; every other non-200 code,
                    // including -1, shows the generic sample error.
                    if (result == -2) {
                        textMessage.setText(SampleActivity.this.getResources().getText(R.string.message_not_downloadable));
                    } else {
                        textMessage.setText(SampleActivity.this.getResources().getText(R.string.sample_error));
                    }
                    // The dialog keeps its message view hidden until it is shown here.
                    textMessage.setVisibility(View.VISIBLE);
                    // The error stays on screen. Removing the cancel listener and adding the
                    // dismiss listener makes closing the dialog finish the activity.
                    mProgress.getDialog().setOnCancelListener(null);
                    mProgress.getDialog().setOnDismissListener(mDismissListener);
                }
            } else {
                finish();
            }
        }

        /**
         * キャンセル時の処理.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            // A cancelled download closes the screen; doInBackground deletes mFile when it sees
            // the cancel.
            finish();
        }

        // 進捗ダイアログを閉じる
        public void dismiss() {
            // Closes only the progress dialog; the task itself keeps running.
            if (mProgress == null) {
                return;
            }
            if (!SampleActivity.this.isFinishing() && !SampleActivity.this.isDestroyed()) {
                mProgress.dismiss();
            }
        }
    }

    /**
     * Yes imports the downloaded readon file into the library in the background. No opens the
     * viewer with the current mBookId without importing.
     */
    private void askRegisteredReadonBook(final String path, final String url) {
        new AlertDialog.Builder(this).setMessage(R.string.readon_ask_registered).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AsyncRegisteredReadonBookTask task = new AsyncRegisteredReadonBookTask();
                task.executeParallel(path, url);
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SampleActivity.this.startPage();
            }
        }).setCancelable(true).show();
    }


    /**
     * Imports a downloaded readon file as user content with the readon link attached, shows its
     * own progress dialog, and then opens the viewer.
     */
    private class AsyncRegisteredReadonBookTask extends AsyncTaskCompat<String, Integer, Boolean> {

        HorizontalProgressDialogFragment mProgress;

        AsyncRegisteredReadonBookTask() {
            super(ExecutorType.General);
        }

        @Override
        protected void onPreExecute() {
            mProgress = HorizontalProgressDialogFragment.newInstance(null, getString(R.string.import_progress_message));
            mProgress.show(getSupportFragmentManager(), "RegisteredReadonBook");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Empty or unsupported paths return false before any import. On success the newly
            // created book id becomes mBookId for startPage.
            ImportContentsUtil importUtil = new ImportContentsUtil(NativeMethodBase.instance);
            if (params[0].length() == 0) {
                return false;
            }
            if (!isValidExtension(params[0])) {
                return false;
            }
            boolean result = importUtil.registUserContents(params[0], null, "", "", "", -1, params[1]);
            if (result) {
                mBookId = importUtil.latestBookId();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgress == null) {
                super.onPostExecute(result);
                return;
            }
            // Both outcomes start the viewer; the dialog is dismissed only after a successful
            // import.
            if (!result) {
                startPage();
            } else {
                startPage();
                if (!SampleActivity.this.isFinishing() && !SampleActivity.this.isDestroyed()) {
                    mProgress.dismiss();
                }
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Case-sensitive suffix check against nine extensions, so sample_book.EPUB fails.
     */
    private boolean isValidExtension(String filePath) {
        boolean canImport = filePath.endsWith(".epub");
        canImport = canImport || filePath.endsWith(".book");
        canImport = canImport || filePath.endsWith(".zbf");
        canImport = canImport || filePath.endsWith(".hbc");
        canImport = canImport || filePath.endsWith(".txt");
        canImport = canImport || filePath.endsWith(".zip");
        canImport = canImport || filePath.endsWith(".pdf");
        canImport = canImport || filePath.endsWith(".kbe");
        canImport = canImport || filePath.endsWith(".ibe");
        return canImport ;
    }

    /**
     * 取得先URLの拡張子で保存先のファイル名を付け直す.
     *
     * @param path 保存先のファイルPATH
     * @param url 取得先のURL
     * @return 変更後のPATH
     */
    private String remakeSavePath(String path, String url) {
        File file = new File(path);
        String fileName = file.getName();
        String ext = null;
        String[] arrUrl = url.split("\\.");
        if(arrUrl.length > 0) {
            ext = new File(arrUrl[arrUrl.length - 1]).getName();
        }
        if(fileName.contains(".")) {
            fileName = fileName.replace(".", "_");
            fileName = fileName + "." + ext;

        } else {
            fileName = fileName + "." + ext;
        }
        return path.replace(file.getName(), fileName);
    }

    /**
     * プログレシブの条件が一致するか
     *
     * @param curSize ダウンロード済みのサイズ
     * @param path 保存先のファイルPATH
     * @return プログレシブ再生可能ならtrue
     */
    private boolean canPlayProgressive(long curSize, String path){

        // ファイル形式不一致（設定ファイルが無ければコンテンツ拡張子も無い）
        if(HyBookDefine.CONTENT_EXTENSION == null || !path.endsWith(HyBookDefine.CONTENT_EXTENSION)){
            // Progressive play requires all three checks: the content extension, a current size at
            // or above a nonzero threshold, and a format id of HYC, EPUB or OMF. A threshold of 0
            // turns it off.
            return false;
        }

        // サイズ不一致
        if(HyBookDefine.PROGRESSIVE_EPUB_THRESHOLD == 0 || curSize < HyBookDefine.PROGRESSIVE_EPUB_THRESHOLD){
            return false;
        }

        // 対応フォーマットか
        if(mFormatId == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_HYC.getValue() ||
                mFormatId == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_EPUB.getValue() ||
                mFormatId == MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_OMF.getValue()){

            return true;
        }else {
            return false;
        }
    }

}
