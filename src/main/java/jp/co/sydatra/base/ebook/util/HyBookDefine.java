/*
 * Holds the app's build and feature settings as mutable static fields: log levels, which book
 * formats can be read, feature switches, policy paths, login keys, lists of fonts and library
 * backgrounds, and bookshelf background state. Field initializers give the defaults. The static
 * block then runs Application.loadConfig() when the class is first used, and Java runs it after
 * every field initializer above it, so anything that call assigns replaces those defaults. The
 * four path getters pick a Japanese or English link on each call from the current default locale.
 */
package jp.co.sydatra.base.ebook.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;

public class HyBookDefine {
    public static int DATABASE_VERSION  = 1;

    /**
     * ファイルのアンエンクリプトサポートと未サポート
     */
    public static boolean FILE_UNENCRYPT_SUPPORT;

    /**
     * サンプルダウンロード時の端末登録処理確認
     */
    public static boolean SAMPLE_DOWNLOAD_CHECK;

    public static boolean FLAG_FIREBASE_ANALYTICS;
    public static boolean FLAG_SAMPLE_CRYPT;
    public static boolean FLAG_LANSATRA_TEST;

    // ------------------------------------------------------------------------
    // Build Configuration

    public static boolean LOG_VERBOSE = true;
    public static boolean LOG_DEBUG = true;
    public static boolean LOG_INFO = true;
    public static boolean LOG_WARNING = true;
    public static boolean LOG_ERROR = true;
    /**
     * The reader switches from here on have no initializer, so they start false until assigned,
     * while the LOG_ flags above start true.
     */
    public static boolean EPUB_OMF_READER;
    public static boolean EPUB_TEXT_READER;
    public static boolean EPUB_COMIC_READER;
    public static boolean EPUB_OMF_READER_EXTENDED;
    public static boolean HYC_READER;
    public static boolean DOT_BOOK_READER;
    public static boolean IMAGE_READER;
    public static boolean XMDF_READER;
    public static boolean AOZORA_READER;
    public static boolean PDF_READER;

    // ------------------------------------------------------------------------

    public static final boolean BOTTOM_BAR_UI = true;
    public static boolean TEXT_COPY_ALLOWED;

    public static boolean USE_SNS;
    public static boolean CLOUD_LINK;
    public static boolean TWITTER_LINK;
    public static String TWITTER_HASH_TAG = "";
    public static String TWITTER_HASH_TAG_EXTRA = "";
    public static boolean APP_REVIEW;
    public static boolean STORE_LINK;
    public static boolean WEBSTORE_LINK;
    public static boolean BOOK_REVIEW;
    public static boolean CONTENT_LIMITDATE;
    public static boolean CONTENT_DROPBOX;
    public static boolean STORE_LINK_BU;
    public static boolean SECRET_BOOKSHELF;
    public static boolean LOCKSTATUS_SYNC;
    public static int TUTORIAL_TYPE;
    public static boolean SIMPLE_BOOKSHELF;
    /**
     * These three switches start true, unlike the other feature flags in this block, which start
     * false.
     */
    public static boolean SMART_BOOKSHELF_EDITABLE = true;
    public static boolean APP_LOGIN = true;
    public static boolean BEFORE_AND_NEXT = true;
    public static boolean STORE_NOTIFICATION;
    public static boolean UPDATE_INFO;
    public static boolean IS_USE_GRAFFITI;
    public static boolean CONTENT_IMPORT;
    public static boolean CONTENT_OPENIN;
    public static boolean SYNC_ORDER;
    public static boolean PREORDER_NOTIFICATION;
    /**
     * FILE_PROVIDER and STORE_ID have non-null defaults, so they hold a value even if the
     * configuration never sets them.
     */
    public static String FILE_PROVIDER = "jp.co.sydatra.ebook.fileprovider";
    public static String STORE_ID = "hybk0001";

    public static boolean CONTENT_DOWNLOAD_AUTH; // コンテンツダウンロード・ライブラリ更新時のユーザ認証
    public static boolean CONTENT_DOWNLOAD_CHECK; // 本ダウンロード時の端末登録処理確認
    public static String CONTENT_EXTENSION; // コンテンツ拡張子

    public static String DROPBOX_KEY;
    public static String DROPBOX_SECRET;
    /**
     * Default name of the contents folder (DirectoryUtil's "Contents"), used until the config gives another.
     */
    public static String contentsDirName = "Contents";
    public static String PATH_TERMS_OF_USE;
    public static String PATH_TERMS_OF_USE_2;
    /**
     * PATH_PERSONAL_INFO starts as an empty string while the other policy paths start null, so
     * getPersonalInfo cannot return null before configuration but the other getters can.
     */
    public static String PATH_PERSONAL_INFO = "";
    public static String PATH_SPECIFIED_COMMERCIAL_TRANSACTION_LAW;
    public static String PATH_TERMS_OF_USE_EN;
    public static String PATH_TERMS_OF_USE_2_EN;
    public static String PATH_PERSONAL_INFO_EN;
    public static String PATH_SPECIFIED_COMMERCIAL_TRANSACTION_LAW_EN;

    /**
     * Both login keys are filled in the static block after loadConfig() runs, so any value that
     * call gives them is replaced.
     */
    public static String USE_LOGIN_TYPE;
    public static String USE_LOGIN_TYPE_ADD_WISH_LIST;

    public static int SYNC_TYPE;

    // 初期フレーズ文字列のprefix
    public static String KEY_INITPHRASE_PREFIX = "";
    // 初期フレーズ文字列のsuffix
    public static String KEY_INITPHRASE_SUFFIX = "";

    public static int DEFAULT_STYLE_PHONE;
    public static int DEFAULT_STYLE_TABLET;
    public static int DEFAULT_FONT_INDEX;
    /**
     * PROGRESSIVE_EPUB_THRESHOLD and the two EXPANSION_ values start at -1, while the other
     * numeric settings here start at 0.
     */
    public static long PROGRESSIVE_EPUB_THRESHOLD = -1;
    public static long CONTENT_LIMIT_THUMBNAIL_SIZE;

    public static int EXPANSION_MAIN = -1;
    public static int EXPANSION_PATCH = -1;

    public static String PREIN_BIBLIOGRAPHY_URL;
    public static String PARAM_MEMBERID = "memberId";
    public static String PARAM_ACCOUNT = "loginId";
    public static String PARAM_CID = "cid";

    public static String LANSATRA_SERVICE_KEY;
    public static String LANSATRA_SERVICE_KEY_STAGING;

    public static boolean LIBRARY_BOOKSHELF_BACKGROUND_EDITABLE;
    public static int LIBRARY_BACKGRAUND_LIST_TYPE;
    /* ライブラリ背景の一覧 */
    public static List<LibraryBackground> LIBRARY_BACKGROUND_LIST = new ArrayList<LibraryBackground>();
    public static String LIBRARY_BOOKSHELF_BACKGROUND_SITE;

    /**
     * This has no initializer, so it is null until assigned, unlike FONT_LIST and
     * LIBRARY_BACKGROUND_LIST, which start as empty lists.
     */
    public static List<PresetSmartBookShelfInformation> PRE_SMARTBOOKSHELF_LIST;

    /* [フォント設定]使用するフォントのリスト */
    public static List<FontInformation> FONT_LIST = new ArrayList<FontInformation>();

    /* 本棚やライブラリ背景の制限 */
    public static int LIBRARY_BOOKSHELF_BACKGROUND_RESTRICTION;

    /* [通常本棚]本棚背景用画像データ */
    public static BookShelfBackgroundData normalBookShelfBackgroundData;
    /* [スマート本棚]本棚背景用画像データ */
    public static BookShelfBackgroundData smartBookShelfBackgroundData = new BookShelfBackgroundData();
    /* [本棚背景]背景用画像のデフォルト */
    public static BookShelfBackgroundData defaultBookShelfBackgroundData;

    /* [通常本棚]本棚背景の表現種類 */
    public static int normalBookShelfDisplayType;
    /* [スマート本棚]本棚背景の表現種類 */
    public static int smartBookShelfDisplayType;
    /* [本棚背景]本棚背景の表現種類デフォルト */
    public static int defaultBookShelfDisplayType;

    // 設定値はアプリ側の設定読み込みで上書きされる
    static {
        // Runs once, on first use of the class. Assigning USE_LOGIN_TYPE and
        // USE_LOGIN_TYPE_ADD_WISH_LIST after loadConfig() fixes their values whatever the
        // configuration holds.
        Application.loadConfig();
        USE_LOGIN_TYPE = "useLoginType";
        USE_LOGIN_TYPE_ADD_WISH_LIST = "addWishList";
    }

    /**
     * 準拠条項のパスを返却します
     * 端末の言語がjaの場合は日本語リンクにします
     * 英語リンクがnullの場合も日本語リンクにします
     */
    public static String getTermsOfUse() {
        // Locale.getDefault() is read on each call, so a locale change takes effect on the next
        // call. For example, with an en_US locale and PATH_TERMS_OF_USE_EN null, the Japanese
        // PATH_TERMS_OF_USE is returned.
        return Locale.getDefault().getLanguage().toString().equals("ja") ? PATH_TERMS_OF_USE : (PATH_TERMS_OF_USE_EN != null ? PATH_TERMS_OF_USE_EN : PATH_TERMS_OF_USE);
    }

    /**
     * 個人情報保護方針のパスを返却します
     * 端末の言語がjaの場合は日本語リンクにします
     * 英語リンクがnullの場合も日本語リンクにします
     */
    public static String getPersonalInfo() {
        // Uses the same per-call locale test as getTermsOfUse, applied to the personal information
        // paths.
        return Locale.getDefault().getLanguage().toString().equals("ja") ? PATH_PERSONAL_INFO : (PATH_PERSONAL_INFO_EN != null ? PATH_PERSONAL_INFO_EN : PATH_PERSONAL_INFO);
    }

    /**
     * 利用規約のパスを返却します
     * 端末の言語がjaの場合は日本語リンクにします
     * 英語リンクがnullの場合も日本語リンクにします
     */
    public static String getTermsOfUse2() {
        // A locale such as ja_JP gives language "ja" and returns PATH_TERMS_OF_USE_2 even when an
        // English path exists.
        return Locale.getDefault().getLanguage().toString().equals("ja") ? PATH_TERMS_OF_USE_2 : (PATH_TERMS_OF_USE_2_EN != null ? PATH_TERMS_OF_USE_2_EN : PATH_TERMS_OF_USE_2);
    }

    /**
     * 特定商取引法のパスを返却します
     * 端末の言語がjaの場合は日本語リンクにします
     * 英語リンクがnullの場合も日本語リンクにします
     */
    public static String getSpecifiedCommercialTransactionLaw() {
        // Follows the same rule; when neither path has been configured, both are null and so is
        // the result.
        return Locale.getDefault().getLanguage().toString().equals("ja") ? PATH_SPECIFIED_COMMERCIAL_TRANSACTION_LAW : (PATH_SPECIFIED_COMMERCIAL_TRANSACTION_LAW_EN != null ?  PATH_SPECIFIED_COMMERCIAL_TRANSACTION_LAW_EN : PATH_SPECIFIED_COMMERCIAL_TRANSACTION_LAW);
    }
}
