/*
 * Handles prein content listed in a bibliography XML. The XML is downloaded into the contents
 * directory, and PreinLoader parses it into the static list PreinLoader.preinContents.
 * getContentArray loads that list lazily on first use, so lookups find nothing until the file
 * exists. Listed books are registered in the native book database through NativeMethod4Common, and
 * registration and isRegistable both hinge on the bookshelf revision being 0. Per-book file and
 * thumbnail URLs from the list drive re-download requests to HBDownloadManager.
 */
package jp.co.sydatra.base.ebook.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Genre;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Publisher;
import jp.co.sydatra.base.ebook.prein.PreinContent;
import jp.co.sydatra.base.ebook.prein.PreinLoader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * プリインコンテンツに関するユーティリティ
 */
public class PreinContentUtil {

    /**
     * When true, finalize closes the native layer via nativeMethodFINL(false).
     */
    boolean openDBSelf = false;

    /**
     * コンストラクタ。
     *
     * @param nativeMethod NativeMethodクラス
     */
    public PreinContentUtil(NativeMethodBase nativeMethod) {

    }

    /**
     * The native close sits in finally, so it still runs if super.finalize throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            if (openDBSelf) {
                NativeMethodBase.instance.nativeMethodFINL(false);
            }
        }
    }


    //******************************************
    // プリイン 書誌情報
    //******************************************

    /**
     * プリイン書誌情報のダウンロードが必要か
     */
    public static boolean isDownloadablePreinBibliography() {
        // 書棚リビジョンが初期値、日付経過、または書誌情報が未ダウンロードの場合
        return NativeMethod4Common.instance.getBookShelfRevision(null) == 0 || TimeManager.isAfterDay(TimeManager.CalculateDay.SAVE_LAUNCH) || !isExistPreinBibliography();
    }

    /**
     * プリインの登録要否判断
     *
     * @return true: 登録を行う false: 登録しない
     */
    public static boolean isRegistable() {
        // Called partly for its loading side effect. UNREGIST blocks registration only when the
        // list is available; otherwise the result is true exactly when the bookshelf revision is
        // 0.
        ArrayList<PreinContent> preinContents = getContentArray();

        if (preinContents != null) {
            // 登録しない設定の場合
            if (PreinLoader.UNREGIST) {
                return false;
            }
        }

        //書棚のリビジョンが0だった場合は登録を行う
        long shelf_revision = NativeMethod4Common.instance.getBookShelfRevision(null);
        if (shelf_revision == 0) {
            return true;
        } else {
            return false;
        }
    }

    private static ArrayList<PreinContent> getContentArray() {
        // If the file is missing or parsing leaves the list null, each call tries loadPrein again.
        if (PreinLoader.preinContents == null) loadPrein();
        return PreinLoader.preinContents;
    }

    /**
     * プリイン書誌情報読み込み
     */
    public static void loadPrein() {
        // Does nothing when the file path cannot be made or the file is absent;
        // FileNotFoundException is only printed.
        try {
            if (isExistPreinBibliography()) {
                FileInputStream xml = new FileInputStream(makePreinBibliographyFilePath());
                new PreinLoader().parse(xml);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * プリイン登録
     *
     * @return true: 登録に成功もしくは登録対象なし false: 登録に失敗
     */
    public static boolean registPreinContent() {
        // A null list (no bibliography loaded) is a failure, while the UNREGIST setting counts as
        // success without registering anything.
        ArrayList<PreinContent> contentArray = getContentArray();

        if (contentArray == null) {
            return false;
        }

        // 登録しない設定の場合は何もしない
        if (PreinLoader.UNREGIST) {
            return true;
        }

        NativeMethod4Common nativeMethod = NativeMethod4Common.instance;
        boolean ret = true;
        // An entry is registered only if its content ID is not already in the database and it is
        // not disabled. A failed registration marks ret false, but the loop continues with the
        // rest.
        for (int i = 0; i < contentArray.size(); i++) {
            PreinContent content = contentArray.get(i);

            // 登録済みまたは無効なコンテンツは書庫に登録しない
            if (!nativeMethod.isBookExist(content.getContentId(), null) && !content.getDisabledFlg()) {
                ProgramDetail pd = new ProgramDetail();
                pd.setProgramId(content.getContentId());
                pd.setTitle(content.getTitle());
                pd.setTitleKana(content.getTitleKana());
                pd.setPubDateString(content.getPubdate());
                pd.setDescription(content.getDescription());
                // Purchase date is stored as seconds since the epoch.
                pd.setPurchaseDate(System.currentTimeMillis() / 1000);
                pd.setSyncId(content.getContentId());

                // 作者
                int count = content.getAuthors().size();
                // Authors are copied in list order with name and kana only.
                Author[] author_array = new Author[count];
                for (int j = 0; j < count; j++) {
                    author_array[j] = new Author();
                    author_array[j].setName(content.getAuthors().get(j).getName());
                    author_array[j].setNameKana(content.getAuthors().get(j).getKana());
                }
                pd.setAuthorArray(author_array);

                // ジャンル
                Genre genre = new Genre();
                genre.setName(content.getGenre().getName());
                genre.setNameKana(content.getGenre().getKana());
                pd.setGenre(genre);

                // 出版社
                Publisher publisher = new Publisher();
                publisher.setName(content.getPublisher().getName());
                publisher.setNameKana(content.getPublisher().getKana());
                pd.setPublisher(publisher);

                // 購入情報
                ItemDetail itemDetail = new ItemDetail();
                itemDetail.setItemId(content.getContentId());
                // Marks the item with the prein purchase type so it can be told apart from store
                // purchases.
                itemDetail.setPurchaseDeviceType(MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_PREIN.getValue());
                itemDetail.setItemType(MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue());

                // Registers one default FileInformation for the item.
                FileInformation[] fileInformations = new FileInformation[]{new FileInformation()};
                itemDetail.setFileArray(fileInformations);
                pd.setItemDetailArray(new ItemDetail[]{itemDetail});
                // 書籍登録
                int bookId = nativeMethod.registProgramAndGetBookId(pd, null);
                // A book ID of zero or below from the native registration is treated as failure.
                if (bookId <= 0) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * 指定プロダクトIDのプリインを再インストールする. (ファイル未ダウンロードの状態を再ダウンロード)
     *
     * @param product_id プロダクトID
     * @return true: 処理に成功 false: 処理に失敗
     */
    public boolean reInstallPreinContent(String product_id) {
        // The thumbnail request is made only after the file request succeeds, so true means both
        // requests were accepted.
        boolean ret = false;
        NativeMethod4Common nativeMethod = NativeMethod4Common.instance;

        // プロダクトIDから書庫のbookIDを変換
        int bookId = nativeMethod.getBookIdByProductId(product_id, null);

        // ファイルを再ダウンロード
        ret = reinstallPreinContentsFile(bookId);
        if (ret) {

            // 画像ファイルを再ダウンロード
            ret = reinstallPreinContentsThumbnail(bookId);
        }
        return ret;
    }

    /**
     * プリイン（bookId）のファイルを再ダウンロードする.
     *
     * @param bookId Book ID
     * @return ダウンロード要求に成功した場合は true, 失敗した場合は false
     */
    public boolean reinstallPreinContentsFile(int bookId) {
        NativeMethod4Common nativeMethod = NativeMethod4Common.instance;
        String programId = nativeMethod.getProgramId(bookId, null);
        HBDownloadManager downloadManager = new HBDownloadManager();
        // The program ID comes from the database and the URL from the loaded list; an empty string
        // means no matching entry or no list.
        String contentUrl = getPreinContentFileUrl(programId);
        // URLが取得できない場合
        if (contentUrl.isEmpty()) {
            // Files ending in .kbe or .ibe are flagged as such in the download request.
            return false;
        }

        // kbe / ibe かどうか
        boolean file_kbe_flg = contentUrl.endsWith(".kbe") || contentUrl.endsWith(".ibe");

        // 再ダウンロードリクエスト
        return downloadManager.requestDownloadContent(new String[]{contentUrl}, bookId, 0, file_kbe_flg, false);
    }

    /**
     * プリイン（bookId）の画像を再ダウンロードする.
     *
     * @param bookId Book ID
     * @return ダウンロード要求に成功した場合は true, 失敗した場合は false
     */
    public boolean reinstallPreinContentsThumbnail(int bookId) {
        NativeMethod4Common nativeMethod = NativeMethod4Common.instance;
        String programId = nativeMethod.getProgramId(bookId, null);
        HBDownloadManager downloadManager = new HBDownloadManager();
        String thumbnailUrl = getPreinThumbnailUrl(programId);

        // URLが取得できない場合
        if (thumbnailUrl.isEmpty()) {
            // Empty means no matching list entry, so no request is made.
            return false;
        }

        // 再ダウンロードリクエスト
        return downloadManager.requestDownloadThumbnail(thumbnailUrl, bookId);
    }

    /**
     * 指定された書籍がプリインか確認する.
     *
     * @param book_id Book ID
     * @return プリインの場合は true
     */
    public boolean isPreinContents(int book_id) {
        NativeMethod4Common nativeMethod = NativeMethod4Common.instance;
        // Asks the native database, unlike the String overload, which searches the loaded
        // bibliography list.
        return nativeMethod.checkPreinContents(book_id, null);
    }

    /**
     * 指定された書籍がプリインか確認する.
     *
     * @param program_id 書籍のProgramID
     * @return プリインの場合: true, それ以外: false
     */
    public boolean isPreinContents(String program_id) {
        // program_id must be non-null because equals is called on it; the result is false when the
        // list is unavailable.
        ArrayList<PreinContent> contentArray = getContentArray();

        if (contentArray != null) {
            for (PreinContent content : contentArray) {
                if (program_id.equals(content.getContentId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 指定したProgramIDのプリインファイルURLを取得する.
     *
     * @param program_id プリインProgramID
     * @return ファイルURLを返却する. 該当データがない場合はブランクを返却する.
     */
    public String getPreinContentFileUrl(String program_id) {
        // First entry whose content ID matches wins; callers test the empty-string result with
        // isEmpty.
        ArrayList<PreinContent> contentArray = getContentArray();
        if (contentArray != null) {
            for (PreinContent content : contentArray) {
                if (program_id.equals(content.getContentId())) {
                    return content.getContentFileUrl();
                }
            }
        }
        return "";
    }

    /**
     * 指定したProgramIDのプリインサムネイルURLを取得する.
     *
     * @param program_id プリインProgramID
     * @return サムネイルURLを返却する. 該当データがない場合はブランクを返却する.
     */
    public String getPreinThumbnailUrl(String program_id) {
        // Same lookup as getPreinContentFileUrl, returning the thumbnail URL instead.
        ArrayList<PreinContent> contentArray = getContentArray();
        if (contentArray != null) {
            for (PreinContent content : contentArray) {
                if (program_id.equals(content.getContentId())) {
                    return content.getPreinThumbnailUrl();
                }
            }
        }
        return "";
    }

    /**
     * Creates the contents directory when absent and returns null if that fails; callers must
     * handle null.
     */
    public static File makePreinBibliographyFilePath() {
        File dir = DirectoryUtil.getContentsDir();
        if (!dir.exists()) {
            boolean result = dir.mkdirs();
            if (!result) return null;
        }
        return new File(dir, "prein_bibliography.xml");
    }

    public static boolean isExistPreinBibliography() {
        File file = makePreinBibliographyFilePath();
        // A null path from a failed directory creation counts as no bibliography.
        return file != null && file.exists();
    }

    /**
     * Returns 1 when the file was written and -1 on any other outcome, with 3-second connect and
     * read timeouts.
     */
    public static int downloadPreinBibliography() {
        InputStream is = null;
        OutputStream os = null;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        File prein_bibliography_file = makePreinBibliographyFilePath();
        try {
            // Built inside the try: without a configured URL the builder throws and the download fails.
            Request request = new Request.Builder().url(HyBookDefine.PREIN_BIBLIOGRAPHY_URL).get().build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                // A 206 Partial Content response is accepted like 200 and written as the whole
                // file.
                case HttpURLConnection.HTTP_PARTIAL:
                    // 成功
                    is = response.body().byteStream();
                    // Overwrites any existing bibliography file. A null path makes this throw,
                    // which ends in the -1 return.
                    os = new FileOutputStream(prein_bibliography_file);

                    int readBytes;
                    byte[] readBytesArray = new byte[1024];
                    // Copies the body in 1024-byte chunks until read returns -1.
                    while ((readBytes = is.read(readBytesArray)) != -1) {
                        os.write(readBytesArray, 0, readBytes);
                    }
                    // Closed before returning; the finally block closes the streams again.
                    is.close();
                    os.close();
                    return 1;
                default:
                    return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors while closing are only printed and do not change the result.
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reached only after an exception, since both switch branches return.
        return -1;
    }
}
