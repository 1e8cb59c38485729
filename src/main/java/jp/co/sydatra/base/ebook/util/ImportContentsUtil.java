/*
 * Registers a file already on the device as a book in the library. registUserContents builds a
 * ProgramDetail with one author, genre and publisher, one ItemDetail and one FileInformation. It
 * hands these to NativeMethod4Common for a book id and then saves a cover thumbnail. getMatches
 * separately builds the file-name pattern for the readers switched on in HyBookDefine. The id of
 * the last successful registration stays in the instance for latestBookId.
 */
package jp.co.sydatra.base.ebook.util;

import java.io.File;

import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Genre;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Publisher;

/**
 * 自炊コンテンツ（端末内のファイル）を書庫に登録するユーティリティ
 */
public class ImportContentsUtil {

    /**
     * Stays 0 until a registration succeeds, then holds that book's id; a later failed call leaves
     * it unchanged.
     */
    private int mLatestBookId = 0;

    /**
     * コンストラクタ。
     *
     * @param nativeMethod NativeMethodクラス
     */
    public ImportContentsUtil(NativeMethodBase nativeMethod) {

    }

    /**
     * HyBookDefineの設定からファイルのマッチング文字列を作成する
     */
    public static String getMatches() {
        // Builds a case-insensitive regex from the enabled readers. With ZBF and PDF enabled it is
        // "(?i).+\.(ZBF|PDF)$", which matches "Book.pdf". matchStartSize tracks whether an entry
        // exists yet, so "|" goes only between entries. With no reader enabled the result
        // "(?i).+\.()$" matches only names ending in ".".
        StringBuilder sb = new StringBuilder("(?i).+\\.(");
        int matchStartSize = sb.length();
        if (HyBookDefine.XMDF_READER) {
            sb.append("ZBF");
        }
        if (HyBookDefine.DOT_BOOK_READER) {
            if (sb.length() > matchStartSize) {
                sb.append("|");
            }
            sb.append("BOOK");
        }
        if (HyBookDefine.HYC_READER) {
            if (sb.length() > matchStartSize) {
                sb.append("|");
            }
            sb.append("HBC");
        }
        if (HyBookDefine.IMAGE_READER) {
            if (sb.length() > matchStartSize) {
                sb.append("|");
            }
            sb.append("ZIP");
        }
        if (HyBookDefine.PDF_READER) {
            if (sb.length() > matchStartSize) {
                sb.append("|");
            }
            sb.append("PDF");
        }
        // Any one of the three EPUB readers enables the EPUB extension.
        if (HyBookDefine.EPUB_TEXT_READER | HyBookDefine.EPUB_COMIC_READER | HyBookDefine.EPUB_OMF_READER) {
            if (sb.length() > matchStartSize) {
                sb.append("|");
            }
            sb.append("EPUB");
        }
        // Closing the group and anchoring at the end requires the extension to end the name:
        // "a.pdf" matches, but "a.pdf.bak" does not.
        sb.append(")$");

        return sb.toString();
    }

    /**
     * 自炊コンテンツを登録する
     *
     * @param path      コンテンツファイルのパス
     * @param title     タイトル
     * @param author    著者名
     * @param publisher 出版社名
     * @param genre     ジャンル名
     * @return 登録できた場合 true
     */
    public boolean registUserContents(String path, String title, String author, String publisher, String genre) {
        // A shelf id of -1 and a null url make this a self-imported registration of type
        // PURCHASE_TYPE_OWN.
        return registUserContents(path, title, author, publisher, genre, -1, null);
    }

    /**
     * コンテンツを登録する
     *
     * @param path      コンテンツファイルのパス
     * @param title     タイトル。null または空の場合はファイル名（拡張子なし）
     * @param author    著者名
     * @param publisher 出版社名
     * @param genre     ジャンル名
     * @param shelfId   登録先の棚ID（-1 で指定なし）
     * @param url       取得元URL。指定した場合はReader登録（READON）、null の場合は自炊登録
     * @return 登録できた場合 true
     */
    public boolean registUserContents(String path, String title, String author, String publisher, String genre,
                                      int shelfId, String url) {
        File file = new File(path);
        // A missing path or a directory fails at once, before anything reaches the database.
        if (!file.isFile()) {
            return false;
        }
        // Title fallback: "Novel.epub" with no title becomes "Novel". A name with no extension
        // makes the helper return null, so the whole file name, such as "README", is used instead.
        if (title == null || title.length() == 0) {
            title = ThumbnailUtil.getFileNameWithoutExtension(path);
            if (title == null) {
                title = file.getName();
            }
        }

        ProgramDetail pd = new ProgramDetail();
        pd.setProgramId("");
        pd.setTitle(title);
        pd.setTitleKana("");
        pd.setPubDateString("");
        pd.setDescription("");
        // Seconds since the epoch.
        pd.setPurchaseDate(System.currentTimeMillis() / 1000);
        pd.setShelfId(shelfId);

        // The author is stored twice: as the flat author string and as a one-element Author array
        // with an empty kana. A null author still yields one Author whose name is null.
        pd.setAuthorString(author);
        Author authorInfo = new Author();
        authorInfo.setName(author);
        authorInfo.setNameKana("");
        pd.setAuthorArray(new Author[]{authorInfo});

        Genre genreInfo = new Genre();
        // There is always exactly one Genre, even for a null genre, with an empty code and kana;
        // the publisher below follows the same pattern.
        genreInfo.setName(genre);
        genreInfo.setGenreCode("");
        genreInfo.setNameKana("");
        pd.setGenre(genreInfo);

        pd.setPublisherString(publisher);
        Publisher publisherInfo = new Publisher();
        publisherInfo.setName(publisher);
        publisherInfo.setNameKana("");
        pd.setPublisher(publisherInfo);

        ItemDetail itemDetail = new ItemDetail();
        itemDetail.setItemId("");
        // A url switches the purchase type to PURCHASE_TYPE_READON and is also stored as the
        // file's only URL; without one the type is PURCHASE_TYPE_OWN and no URL array is set.
        itemDetail.setPurchaseDeviceType(url == null
                ? MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN.getValue()
                : MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_READON.getValue());
        itemDetail.setItemType(MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue());

        FileInformation fileInformation = new FileInformation();
        fileInformation.setPath(file.getAbsolutePath());
        // The length in bytes at the moment of registration; a later change to the file is not
        // reflected here.
        fileInformation.setFileSize(file.length());
        // The file lies on the device already: a downloaded book, opened without a download.
        fileInformation.setDownloadStatus(MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED.getValue());
        if (url != null) {
            fileInformation.setUrlArray(new String[]{url});
        }
        itemDetail.setFileArray(new FileInformation[]{fileInformation});
        pd.setItemDetailArray(new ItemDetail[]{itemDetail});
        pd.setThumbnailPath("");

        int bookId = NativeMethod4Common.instance.registProgramAndGetBookId(pd, null);
        // An id of zero or below means the database refused the book, so no id is kept and no
        // thumbnail is made.
        if (bookId <= 0) {
            return false;
        }
        // The id is stored before the cover step, and true is returned whatever that step
        // produces, unless it throws.
        mLatestBookId = bookId;

        // 表紙サムネイルを作成
        ThumbnailUtil.saveCoverThumbnail(bookId, file.getAbsolutePath());
        return true;
    }

    /**
     * 最後に登録した書籍のIDを返す（未登録の場合は0）
     */
    public int latestBookId() {
        return mLatestBookId;
    }
}
