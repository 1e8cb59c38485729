/*
 * Holds constants and URL helpers for the store: query-string fragments, device codes, error
 * codes, action-mode flags, cookie domains and headers, and fixed page URLs in staging and
 * production pairs. isStaging reads NetConfig.direction. baseUrl uses it to choose the scheme and
 * host. Each make*Url method adds a path, and sometimes a query, to a fresh builder from baseUrl.
 * Staging always pairs with http and production with https.
 */
package jp.co.sydatra.base.ebook.view.store.list;

import android.net.Uri;

import jp.co.sydatra.base.ebook.net.NetConfig;

public class StoreDef {

    public static final String FILTER_SORT_PRM = "bookType=0&" + "ebookFlag=1&" + "displayCtrl=1&ver=" + StoreDef.STORE_API_VERSION;

    public static final int                 FIRST_DEVICE                      = -1;
    /**
     * StoreUrlCheack also uses SMARTPHONE and TABLET as the 0 and 1 values it writes into
     * readerFlag and displayCtrl, so changing them changes those query values.
     */
    public static final int                 SMARTPHONE                        = 0;
    public static final int                 TABLET                            = 1;

    public static final String              STORE_HOST                        = NetConfig.host;

    /**
     * Store-specific error codes, kept in the 900s.
     */
    public static final int                 STORE_ERROR_NETWORK               = 902;
    public static final int                 STORE_ERROR_TIMEOUT               = 903;
    public static final int                 STORE_ERROR_PARSE           = 904;

    public static final String              STORE_API_VERSION = "2.0.0.0";
    public static final String SEARCH_API_BASE_URL = "bookType=0&keyword=";
    /**
     * The listTitle and pageTitle values are already percent-encoded, so the string can be
     * appended to a query without further encoding.
     */
    public static final String NEW_ARRIVAL_PRM = "bookType=0&genreId=S1&order=newArrival&ebookFlag=1&displayCtrl=1&listTitle=%E6%96%B0%E7%9D%80&pageTitle=%E3%83%9E%E3%82%A4%E3%82%B9%E3%83%88%E3%82%A2&pageColor=29abe2&ver=" + STORE_API_VERSION;
    /**
     * Begins with "&", so it is meant to follow an existing query parameter.
     */
    public static final String NOTIF_LIST_TITLE = "&listTitle=%E3%81%8A%E6%8C%81%E3%81%A1%E3%81%AE%E6%9C%AC%E3%81%AE%E6%96%B0%E5%88%8A%E3%83%BB%E7%B6%9A%E5%88%8A";


    /**
     * These are not final and can be reassigned at runtime. Every value after SEARCH is a distinct
     * power of two, so they can be OR-ed into a mask. SEARCH is 0, so it cannot be tested as a
     * bit.
     */
    public static int                       STORE_ACTION_MODE_SEARCH          = 0;
    public static int                       STORE_ACTION_MODE_RANKING         = 1;
    public static int                       STORE_ACTION_MODE_FEATURE         = 2;
    public static int                       STORE_ACTION_MODE_WISHLIST        = 4;
    public static int                       STORE_ACTION_MODE_OSUSUME         = 8;
    public static int                       STORE_ACTION_MODE_NOTIFYLIST      = 16;
    public static int                       STORE_ACTION_MODE_WORD_SESCH      = 32;
    public static int                       STORE_ACTION_MODE_CATEGORY        = 64;

    public static final String              WISH_LIST_URL                     = "https://ebooks.bookstore.example/store/member/wishlist.php?";

    public static final String COOKIE_DOMEIN_STG = "stg-ebooks.bookstore.example";
    public static final String COOKIE_DOMEIN_PROD = "ebooks.bookstore.example";
    /**
     * Cookie attribute suffixes, e.g. "; domain=ebooks.bookstore.example", appended after a
     * name=value cookie string.
     */
    public static final String COOKIE_ASSETION_DOMEIN_STG = "; domain=" + COOKIE_DOMEIN_STG;
    public static final String COOKIE_ASSETION_DOMEIN_PROD = "; domain=" + COOKIE_DOMEIN_PROD;
    public static final String COOKIE_HEADER_DEVICE = "X-Ebook-Device=android";
    public static final String COOKIE_HEADER_DEVICE_TAB = "X-Ebook-Device=androidtab";
    /**
     * Header prefix; the assertion value is concatenated directly after the "=".
     */
    public static final String COOKIE_HEADER_ASSETION = "X-Kinoppy-Assertion=";

    /**
     * Two fragments of a user-agent string, meant to be joined with further text by the caller.
     */
    public static final String              EXTRA_USER_AGENT_1                = "Kinoppy for Android/";
    public static final String              EXTRA_USER_AGENT_2                = " OS/Android ";

    public static final String              ADD_TWEET_URL                     = "https://www.bookstore.example/disp/CSfDispListPageTop.jsp" + "?dispNo=" + "104002003001050";

    public static final String              DETAIL_TWEET_URL                     = "https://www.bookstore.example/f/dsg-08-";

    /**
     * The ITEM and NOTIF pairs build the same itemId URLs. Each pair ends in "=", so an ID can be
     * concatenated directly.
     */
    public static final String              DETAIL_PAGE_PROG_URL_STG = "http://" + COOKIE_DOMEIN_STG + "/store/detail.php?programId=";
    public static final String              DETAIL_PAGE_PROG_URL_PROD = "https://" + COOKIE_DOMEIN_PROD + "/store/detail.php?programId=";
    public static final String              DETAIL_PAGE_ITEM_URL_STG = "http://" + COOKIE_DOMEIN_STG + "/store/detail.php?itemId=";
    public static final String              DETAIL_PAGE_ITEM_URL_PROD = "https://" + COOKIE_DOMEIN_PROD + "/store/detail.php?itemId=";
    public static final String              DETAIL_PAGE_NOTIF_URL_STG = "http://" + COOKIE_DOMEIN_STG + "/store/detail.php?itemId=";
    public static final String              DETAIL_PAGE_NOTIF_URL_PROD = "https://" + COOKIE_DOMEIN_PROD + "/store/detail.php?itemId=";

    public static final String              MY_PAGE_URL_STG = "http://" + COOKIE_DOMEIN_STG + "/store/member/index.php";
    public static final String                 MY_PAGE_URL_PROD = "https://" + COOKIE_DOMEIN_PROD + "/store/member/index.php";

    /**
     * Any non-zero direction counts as staging; only 0 selects production.
     */
    public static boolean isStaging() {
        return (NetConfig.direction != 0);
    }

    /**
     * Returns a new builder on each call, so callers can add a path and query without affecting
     * one another.
     */
    public static Uri.Builder baseUrl() {
        return new Uri.Builder().scheme(StoreDef.isStaging() ? "http" : "https").authority(
                StoreDef.isStaging() ? COOKIE_DOMEIN_STG : COOKIE_DOMEIN_PROD);
    }

    /**
     * スタートページURLの作成
     *
     * @return String
     */
    public static String makeStartPageUrl() {
        return baseUrl().path("/store/mystore.php").appendQueryParameter(
                "displayCtrl", "1").build().toString();
    }

    /**
     * 会員ページの作成
     *
     * @return String
     */
    public static String makeMemberPageUrl() {
        return baseUrl().path("/store/member/index.php").build().toString();
    }

    /**
     * ほしい本ページの作成
     *
     * @return String
     */
    public static String makeWishPageUrl() {
        return baseUrl().path("/store/member/wishlist.php").build().toString();
    }

    /**
     * プログラムIDをがくのうして詳細ページ作成
     *
     * @return String
     */
    public static String makeDetailUrlAddProgramId() {
        return baseUrl().path("/store/detail.php").appendQueryParameter(
                "programId", "").build().toString();
    }

    /**
     * アイテムIDをがくのうして詳細ページ作成
     *
     * @return String
     */
    public static String makeDetailUrlAddItemId() {
        // Same as the programId variant, giving "…/store/detail.php?itemId=" ready for an item ID
        // to be appended.
        return baseUrl().path("/store/detail.php").appendQueryParameter(
                "itemId", "").build().toString();
    }

}
