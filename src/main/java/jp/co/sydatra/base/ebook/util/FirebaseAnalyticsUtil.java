/*
 * Builds analytics events and sends them to Firebase Analytics for store pages, samples, keyword
 * searches, purchases, sign-up steps, cart, recommendations, bookshelf menus, wishlist and reading
 * completion. Each public log method packs parameters into a Bundle and passes it to sendLogEvent.
 * sendLogEvent returns at once when HyBookDefine.FLAG_FIREBASE_ANALYTICS is false; otherwise it
 * sets the user id and the full set of user properties, then logs the event. Static fields carry
 * state from one call to the next: the previous URL, the entrance route, the invoke type, the
 * notification id and the multi-book flag. View counters, launch-slot counts, the last launch
 * month and the random group are read from and written to PropertyUtil.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionManager;

/**
 * FirebaseAnalyticsへのログを送信する
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class FirebaseAnalyticsUtil {

    /** イベント名 */
    public static class Event {
        /**
         * Analytics reports the string value, not the field name, so a field can be renamed
         * freely, but changing a value changes the event name that is recorded.
         */
        public static final String APP_TOSHELF = "app_toshelf";

        public static final String APP_BACKGROUND = "app_background";

        public static final String APP_TERMINATE = "app_terminate";

        public static final String SHELF_STOREOPENED = "shlef_storeOpened";
        
        public static final String SHELF_SHELFOPENED = "shelf_shelfOpened";

        public static final String READ_THROUGH = "read_through";

        public final static String BOOKSHELF_LEFT_MENU = "bookshelf_leftMenu";

        public final static String STORE_WISHLIST = "store_wishlist";

        public final static String SAMPLE_BOOK_SHELF = "SampleBookShelf";

        public final static String IN_APP_REVIEW_API = "In_App_Review_API";

        
        public final static String WISHLIST = "wishlist";

        /**
         * Recommendation category names. Further down, most of these have an rcmd_up_ counterpart
         * with the same suffix; trialAll and the open, series, sample, buy and wishlist action
         * names have none.
         */
        public static final String RECOMMEND_NEWVOLUME = "rcmd_newVolume";
        public static final String RECOMMEND_FIRSTCOMICGIRLS = "rcmd_firstComicGirls";
        public static final String RECOMMEND_FREECOMICGIRLS = "rcmd_freeComicGirls";
        public static final String RECOMMEND_FIRSTCOMICBOYS = "rcmd_firstComicBoys";
        public static final String RECOMMEND_FREECOMICBOYS = "rcmd_freeComicBoys";
        public static final String RECOMMEND_SALEBUSINESS = "rcmd_saleBusiness";
        public static final String RECOMMEND_TRIALBUSINESS = "rcmd_trialBusiness";
        public static final String RECOMMEND_SALEGIRLS = "rcmd_saleComicGirls";
        public static final String RECOMMEND_SALECOMICBOYS = "rcmd_saleComicBoys";
        public static final String RECOMMEND_SALELIGHTNOVEL = "rcmd_saleLightnovel";
        public static final String RECOMMEND_SALENOVEL = "rcmd_saleNovel";
        public static final String RECOMMEND_SALEHOBBY = "rcmd_saleHobby";
        public static final String RECOMMEND_SALEBL = "rcmd_saleBL";
        public static final String RECOMMEND_TRIALALL = "rcmd_trialAll";
        public static final String RECOMMEND_TRIALTEXT = "rcmd_trialText";
        public static final String RECOMMEND_TRIALMAGAZINE = "rcmd_trialMagazine";
        public static final String RECOMMEND_TRIALCOMICGIRLS = "rcmd_trialComicGirls";
        public static final String RECOMMEND_TRIALCOMICBOYS = "rcmd_trialComicBoys";
        public static final String RECOMMEND_TRIALFULLCOMICBOYS = "rcmd_fullComicBoys";
        public static final String RECOMMEND_TRIALFULLCOMICGIRLS = "rcmd_fullComicGirls";
        public static final String RECOMMEND_TRIALNOVEL = "rcmd_trialNovel";
        public static final String RECOMMEND_TRIALHOBBY = "rcmd_trialHobby";
        public static final String RECOMMEND_TRIALBL = "rcmd_trialBL";
        public static final String RECOMMEND_TRIALFASHION= "rcmd_trialFashion";
        public static final String RECOMMEND_TRIALLIGHTNOVEL = "rcmd_trialLightnovel";
        public final static String RECOMMEND_OPEN = "rcmd_open";
        public final static String RECOMMEND_SERIES = "rcmd_series";
        public final static String RECOMMEND_SAMPLE = "rcmd_sample";
        public final static String RECOMMEND_BUY = "rcmd_buy";
        public final static String RECOMMEND_BUY_BEFORE = "rcmd_buy_before";
        public final static String RECOMMEND_ADDWISHLIST = "rcmd_addwishlist";
        public final static String RECOMMEND_ADDWISHLIST_BEFORE = "rcmd_addwishlist_before";
        public final static String RECOMMEND_REMOTECONFIG = "rcmd_remoteConfig";
        public final static String RECOMMEND_TOUCH_REMOTECONFIG = "rcmd_up_remoteConfig";
        public static final String RECOMMEND_TOUCH_NEWVOLUME = "rcmd_up_newVolume";
        public static final String RECOMMEND_TOUCH_FIRSTCOMICGIRLS = "rcmd_up_firstComicGirls";
        public static final String RECOMMEND_TOUCH_FREECOMICGIRLS = "rcmd_up_freeComicGirls";
        public static final String RECOMMEND_TOUCH_FIRSTCOMICBOYS = "rcmd_up_firstComicBoys";
        public static final String RECOMMEND_TOUCH_FREECOMICBOYS = "rcmd_up_freeComicBoys";
        public static final String RECOMMEND_TOUCH_SALEBUSINESS = "rcmd_up_saleBusiness";
        public static final String RECOMMEND_TOUCH_TRIALBUSINESS = "rcmd_up_trialBusiness";
        public static final String RECOMMEND_TOUCH_SALEGIRLS = "rcmd_up_saleComicGirls";
        public static final String RECOMMEND_TOUCH_SALECOMICBOYS = "rcmd_up_saleComicBoys";
        public static final String RECOMMEND_TOUCH_SALELIGHTNOVEL = "rcmd_up_saleLightnovel";
        public static final String RECOMMEND_TOUCH_SALENOVEL = "rcmd_up_saleNovel";
        public static final String RECOMMEND_TOUCH_SALEHOBBY = "rcmd_up_saleHobby";
        public static final String RECOMMEND_TOUCH_SALEBL = "rcmd_up_saleBL";
        public static final String RECOMMEND_TOUCH_TRIALTEXT = "rcmd_up_trialText";
        public static final String RECOMMEND_TOUCH_TRIALMAGAZINE = "rcmd_up_trialMagazine";
        public static final String RECOMMEND_TOUCH_TRIALCOMICGIRLS = "rcmd_up_trialComicGirls";
        public static final String RECOMMEND_TOUCH_TRIALCOMICBOYS = "rcmd_up_trialComicBoys";
        public static final String RECOMMEND_TOUCH_TRIALFULLCOMICBOYS = "rcmd_up_fullComicBoys";
        public static final String RECOMMEND_TOUCH_TRIALFULLCOMICGIRLS = "rcmd_up_fullComicGirls";
        public static final String RECOMMEND_TOUCH_TRIALNOVEL = "rcmd_up_trialNovel";
        public static final String RECOMMEND_TOUCH_TRIALHOBBY = "rcmd_up_trialHobby";
        public static final String RECOMMEND_TOUCH_TRIALBL = "rcmd_up_trialBL";
        public static final String RECOMMEND_TOUCH_TRIALFASHION= "rcmd_up_trialFashion";
        public static final String RECOMMEND_TOUCH_TRIALLIGHTNOVEL = "rcmd_up_trialLightnovel";

        /**
         * Guest-caution names. registUserLogEvent sends any name it is given, together with the
         * current entrance and invoke type.
         */
        public final static String STORE_GUESTCOUTION_LOGIN = "store_guestCaution_login";
        public final static String STORE_GUESTCOUTION_NEWACCOUNT = "store_guestCaution_newAccount";
        public final static String STORE_GUESTCAUTION_CONTINUE = "store_guestCaution_continue";
        public final static String STORE_GUESTCAUTION_HELP = "store_guestCaution_help";
        public final static String GUESTCAUTION_CONTINUE = "guestCaution_continue";
        public final static String GUESTCAUTION_CANCEL = "guestCaution_cancel";
        public final static String GUESTCAUTION_HELP = "guestCaution_help";
        public static final String BUYITEM_GUESTCOUTION_LOGIN = "buyItem_guestCaution_login";
        public static final String BUYITEM_GUESTCOUTION_HELP = "buyItem_guestCaution_help";
        //-------------------------------

        public static final String BUYITEM_GUESTCOUTION_CONTINUE        = "buyItem_guestCaution_continue";
        public static final String BUYITEM_GUESTCOUTION_CANCEL          = "buyItem_guestCaution_cancel";

        public static final String BUYITEM_GUESTCOUTION_NEWACCOUNT      = "buyItem_guestCaution_newAccount";

        // -------------------------------

        /** スタートアップ画面からのログイン */
        public final static String STARTUP_NEWACCOUNT = "startup_newAccount";
        public final static String STARTUP_LOGIN = "startup_login";

        /** Info画面からのログイン */
        public final static String LOGIN_NEWACCOUNT = "login_newAccount";
        public final static String LOGIN_LOGIN = "login_login";

        /** 会員登録画面からのログイン */
        public final static String HBWEB_CANCEL = "hbweb_cancel";
        public final static String HBWEB_AGREE = "hbweb_agree";

        public final static String STARTUP_GUESTLOGIN = "startup_guestLogin";

        /** キャンセルイベント */
        public final static String REGISTUSER_CANCEL = "registUser_cancel";

        /** メールイベント */
        public final static String REGISTUSER_SENTMAIL = "registUser_sentMail";

        /** 商品ページ表示&カテゴリ変更イベント */
        public final static String STORE_CATEGORY = "store_category";

        /** 書棚選択ウィザード表示イベント */
        public final static String BOOKSHELF_SELECTOR_OPEN = "bookshelf_selector_open";

        // ストアデバイスタイプ
        public final static String STORE_PCART = "store_pcart";
        /**
         * openCartLogEvent compares its eventName with this value. Only this cart name switches
         * the entrance to CART; STORE_PCART leaves the entrance as it was.
         */
        public final static String STORE_ECART = "store_ecart";

        //表示画面
        public final static String STORE_AUTHORLIST = "store_authorlist";
        public final static String STORE_BESTSELLER = "store_bestseller";
        public final static String STORE_DETAIL = "store_detail";
        public final static String STORE_DETAILSEARCH = "store_detailSearch";
        public final static String STORE_FEATURE = "store_feature";
        public final static String STORE_FEATURELIST = "store_featurelist";
        public final static String STORE_FORTHCOMGING = "store_forthcomging";
        public final static String STORE_FREEBOOK = "store_freebook";
        public final static String STORE_GENRELIST = "store_genrelist";
        /**
         * keywordSearchLogEvent sends STORE_KEYWORD_SEARCH on the next line, not this camel-case
         * value, so the two must not be swapped.
         */
        public final static String STORE_KEYWORDSEARCH = "store_keywordSearch";
        public final static String STORE_KEYWORD_SEARCH = "store_keyword_search";
        public final static String STORE_NEWARRIVAL = "store_newarrival";
        public final static String STORE_NOTIFYLIST = "store_notifylist";
        public final static String STORE_PICUP = "store_pickup";
        public final static String STORE_PICUP2 = "store_pickup2";
        public final static String STORE_PUBLISHERLIST = "store_publisherlist";
        public final static String STORE_SEARCH = "store_search";
        public final static String STORE_SELECT = "store_select";
        public final static String STORE_RESERVELIST = "store_reserveList";
        public final static String STORE_REVIEW = "store_review";
        public final static String STORE_PRESENT = "store_present";
        /**
         * storeLogEvent uses this name for any URL that contains StorePages.K_KINOPPY and that no
         * path rule matched.
         */
        public final static String STORE_KKINOPPY = "store_kkinoppy";

        public final static String STORE_LEFT_MENU = "store_left_menu";
        public final static String STORE_LEFT_MENU_FAV = "store_left_menu_fav";
        public final static String STORE_LEFT_MENU_NEW = "store_left_menu_new";

        /**
         * booksBoughtLogEvent picks one of these two names from _isBuyMutiple, which is true only
         * after the select-purchase page was the last store page logged.
         */
        public final static String STORE_BUYONEBOOK = "store_buyOneBook";
        public final static String STORE_BUYMULTIPLEBOOKS = "store_buyMutipleBooks";

        /**
         * Sent by sampleLogEvent for every sample URL, with no path-based choice.
         */
        public final static String STORE_SAMPLE = "store_sample";

        /**
         * The protected constructor keeps outside code from creating instances, so the constants
         * are reached only through the class name.
         */
        protected Event() {}
    }

    /** パラメータキー */
    public static class ParameterKey {
        /**
         * Keys for the Bundle sent with an event. Most log methods fill only a subset of them;
         * putString stores whatever value it gets, including null query parameters.
         */
        public static final String URL = "url";
        public static final String FEATUREID = "featureID";
        public static final String STORECATEGORY = "storeCategory";
        public static final String ENTRANCE = "entrance";
        public static final String INVOKETYPE = "invokeType";
        public static final String ITEMID = "itemId";
        public static final String PROGRAMID = "programId";
        public static final String PREVURL = "prevUrl";
        public static final String NOTIFICATIONID = "notificationId";
        public static final String RCMDCATEGORY = "rcmdCategory";
        public static final String SAMPLEID ="sampleId";
        public static final String ACTION = "action";
        public static final String BOOK_FORMAT = "book_format";
        public static final String SERIES = "series";
        public static final String REVIEW = "review";
        public static final String PAGE_LEFT = "page_left";
        /**
         * This bundle key is a different string from Event.BOOKSHELF_LEFT_MENU.
         * sendBookshelfLeftMenuLogEvent uses both: the event name and this key holding the opened
         * row.
         */
        public static final String BOOKSHELF_LEFT_MENU = "bookshelfLeftMenu_openedRowInSection";
        public static final String ADDED_TO_WISHLIST_FROM = "addedToWishlistFrom";
        public static final String SAMPLE_DILECTION = "sampleDeletion";

        protected ParameterKey() {}
    }

    /** ユーザプロパティキー */
    public static class UserProperty {
        /**
         * User-property names that sendLogEvent sets again before every event, so each event
         * carries the values current at that moment.
         */
        public static final String AUTOLOGIN = "autoLogin";
        public static final String GUESTLOGGEDIN = "guestLoggedIn";
        public static final String CANCELEDGUEST = "canceledGuest";
        public static final String SENTMAIL = "sentMail";
        public static final String USERTYPE = "userType";
        public static final String STARTUPIMPRESSIONS = "startupImpressions";
        public static final String STOREIMPRESSIONS = "storeImpressions";
        public static final String BOOKCOUNT = "bookCount";
        public static final String APPBECOMEACTIVE = "appBecomeActive";
        public static final String RANGEOFBOOKS = "rangeOfBooks";
        public static final String RANGEOFAPPLAUNCH = "rangeOfAppLaunch";
        public static final String LAUNCHVIEW = "launchView";
        public static final String LAUNCHTIME = "launchTime";
        public static final String LATESTLAUNCHDATE = "latestLaunchDate";
        /**
         * This property key is a different string from ParameterKey.NOTIFICATIONID. The same
         * _notificationId is therefore recorded under two keys: once as a user property and, when
         * non-empty, once as an event parameter.
         */
        public static final String NOTIFICATIONID = "notifcationId";

        protected UserProperty() {}
    }

    /** パラメータバリュー */

    // entrance
    public static class Entrance {
        /**
         * Integer codes stored through setEntrance. Only their names from getEntranceName reach
         * analytics, so a new code needs a matching case there or it is reported as an empty
         * string.
         */
        public static final int STORE_TOP = 0;
        public static final int CATEGORY_TOP = 1;
        public static final int SIMPLE_SEARCH = 2;
        public static final int NEW_ARRIVAL= 3;
        public static final int FREE_BOOKS = 4;
        public static final int RESERVATION = 5;
        public static final int SCHEDULE = 6;
        public static final int SEQUEL_BOOKS = 7;
        public static final int BEST_SELLER = 8;
        public static final int FEATURE = 9;
        public static final int PICKUP = 10;
        public static final int AUTHOR = 11;
        public static final int PUBLISHER = 12;
        public static final int GENRE = 13;
        public static final int DETAIL_SEARCH = 14;
        public static final int WISH_LIST = 15;
        public static final int RECOMMEND = 16;
        public static final int CART = 17;

        protected Entrance() {}
    }

    // invokeType
    public static class InvokeType {
        /**
         * Codes stored through setInvokeType and reported as names by getInvokeTypeName. A code
         * with no case there is sent as an empty string.
         */
        public static final int NORMAL = 0;
        public static final int NOTIFICATION_SEQUEL = 1;
        public static final int NOTIFICATION_DISTRIBUTION = 2;
        public static final int OPENIN = 3;
        public static final int SCHEME_WEBSTORE = 4;
        public static final int SCHEME_KK = 5;

        protected InvokeType() {}
    }

    // notificationAction
    public static class NotifcationOpenType{
        public static final String NOTIF_OPEN = "notif_open";
        public static final String NOTIF_ACTION = "notif_action";
    }

    // launch time
    public static class TimeRange {
        /**
         * These labels serve two purposes: as keys for the per-slot launch counters that
         * setLaunchAttibute increments through PropertyUtil, and as the LAUNCHTIME value that
         * getLaunchAttribute picks.
         */
        public static final String WEEKDAY_MIDNIGHT = "Weekday_midnight";
        public static final String WEEKDAY_MORNING = "Weekday_morning";
        public static final String WEEKDAY_DAY = "Weekday_day";
        public static final String WEEKDAY_LUNCH = "Weekday_lunch";
        public static final String WEEKDAY_EVENING = "Weekday_evening";
        public static final String WEEKEND_MIDNIGHT = "Weekend_midnight";
        public static final String WEEKEND_MORNING = "Weekend_morning";
        public static final String WEEKEND_AM = "Weekend_am";
        public static final String WEEKEND_PM = "Weekend_pm";
        public static final String WEEKEND_EVENING = "Weekend_evening";
    }

    /* String classes */

    @Retention(RetentionPolicy.SOURCE)
    public @interface BookshelfLeftMenuOpenedRowInSection {
        /**
         * SOURCE retention means the annotation is dropped at compile time. Its String constants
         * list the values intended for sendBookshelfLeftMenuLogEvent, but nothing in this class
         * checks the argument against them.
         */
        String BOOKSHELF = "bookshelf";
        String SMART_BOOKSHELF = "smartBookshelf";
        String SAMPLE_BOOKSHELF = "sampleBookshelf";
        String BOOK_IMPORT = "bookImport";
        String LATEST_NEWS = "latestNews";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AddedToWishlistFrom {
        /**
         * Intended values for the from argument of sendWishListLogEvent. As with the other
         * source-only annotations, nothing checks them at runtime.
         */
        String BOOKSHELF_SAMPLE_BOOKSHELF = "bookshelfSampleBookShelf";
        String SHOW_WINDOW_ALL = "showWindowAll";
        String SHOW_WINDOW_MORE = "showWindowMore";
        String STORE_BOOK_DETAIL = "storeBookDetail";
        String STORE_BOOK_LIST = "storeBookList";
        String STORE_SCHEME = "storeScheme";
        String STORE_WEBVIEW = "storeWebview";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SampleDeletion {
        /**
         * Intended values for sendSampleBookshelfLogEvent, sent under the sampleDeletion bundle
         * key.
         */
        String SINGLE = "single";
        String ALL = "all";
    }

    // series
    @Retention(RetentionPolicy.SOURCE)
    public @interface SeriesType {
        /**
         * Intended values for the series argument of sendReadThroughLogEvent.
         */
        String NO_SERIES = "no_series";
        String HAS_NEXT = "has_next";
        String NO_NEXT = "no_next";
    }

    // ReadThroughAction
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReadThroughAction {
        /**
         * Intended values for the act argument of sendReadThroughLogEvent, sent under the action
         * key.
         */
        String CLOSE = "close";
        String OPEN_NAVIGATION = "open_navigation";
        String NEXT_VOLUME = "nextVolume";
        String SHOW_DETAIL = "show_detail";
    }

    // Format
    @Retention(RetentionPolicy.SOURCE)
    public @interface BookFormatType {
        /**
         * Intended values for the format argument of sendReadThroughLogEvent, sent under
         * book_format.
         */
        String TEXT = "Text";
        String PDF = "PDF";
        String HYC = "HyC";
        String OMF = "OMF";
        String XMDF = "XMDF";
        String DOTBOOK = "DotBook";
        String EPUB_COMIC = "EPUB_COMIC";
        String EPUB_TEXT = "EPUB_TEXT";
    }

    // StorePages
    public static class StorePages {
        /**
         * storeLogEvent compares a URL's path with these constants for exact equality, so the host
         * and query are ignored, but any other path spelling does not match. FEATURELIST and
         * K_KINOPPY are the exceptions: they are matched by substring.
         */
        public static final String CATEGORY = "/store/category.php";
        public static final String SEARCH = "/store/search.php";
        public static final String FORTHCOMING = "/store/forthcoming.php";
        public static final String NOTIFYLIST = "/store/member/notifylist.php";
        public static final String REVIEW = "/store/member/review.php";
        public static final String BESTSELLER = "/store/ranking.php";
        public static final String FEATURE2 = "/store/feature2.php";
        public static final String PICKUP = "/store/pickup.php";
        public static final String PICKUP2 = "/store/pickup2.php";
        public static final String AUTHORLIST = "/store/authorlist.php";
        public static final String PUBLISHERLIST = "/store/publisherlist.php";
        public static final String GENRELIST = "/store/genrelist.php";
        public static final String DETAILSEARCH = "/store/detailsearch.php";
        public static final String WISHLIST = "/store/member/wishlist.php";
        public static final String PRESENT = "/store/member/buyiap.php";
        public static final String DETAIL = "/store/detail.php";
        public static final String DETAIL_LINK = "/booklink/detail.php";
        /**
         * The prefix is 16 characters long, which is why storeLogEvent starts its banner substring
         * at index 16.
         */
        public static final String FEATURELIST = "/promo/3/banner.";
        public static final String SELECT_BUY = "/store/select.php";
        public static final String K_KINOPPY = "https://ebook-portal.example/";
        public static final String SAMPLEITEM = "ebookstore://storeitem";

        protected StorePages() {}
    }


    /**
     * ユーザプロパティ
     */
    static Boolean _autoLogin = false;
    // Stored as the strings "true" and "false" because setUserProperty takes strings. _autoLogin
    // is the one Boolean and is converted at send time, so setAutoLogin must not receive null or
    // sendLogEvent fails when it unboxes it.
    static String _guestLoggedIn = "false";
    static String _sentMail = "false";
    static String _canceledGuest = "false";
    // Switched by setUserType between generalUser and guestUser. Until that is called, every event
    // reports guestUser.
    static String _userType = "guestUser";
    // -1 means the count is not known yet. While it stays negative, sendLogEvent leaves out
    // BOOKCOUNT and RANGEOFBOOKS instead of reporting a made-up range.
    static long _boughtBookCount = -1;
    // Filled lazily by getUserId, and only refilled while it is null or empty. After an account
    // change the old id stays until setUserId runs again.
    static String _userId;

    // Holds the last URL that store, sample, keyword-search or purchase logging finished with. The
    // next of those events carries it as prevUrl, unless it is still empty.
    static String _prevUrl = "";
    // storeLogEvent sets this only for the select-purchase page and clears it at the start of
    // every call. booksBoughtLogEvent clears it after sending, so any other store page logged in
    // between turns the purchase back into a single-book one.
    static Boolean _isBuyMutiple = false;
    // 0 is Entrance.STORE_TOP, so events sent before any list page sets an entrance report
    // StoreTop.
    static int _entrance = 0;
    // 0 is InvokeType.NORMAL.
    static int _invokeType = 0;
    // An empty string means no notification. Every builder adds the notificationId parameter only
    // when this is non-empty, but the user property is always set, even to the empty string.
    static String _notificationId = "";

    // Returns the stored count boxed as a Long, -1 until setBoughtBookCount is called.
    public static Long getBoughtBookCount() {
        return _boughtBookCount;
    }

    // A logged-out user is identified by the pre-login id from AccountUtil, a logged-in one by the
    // member id. Calling this again replaces the cached _userId.
    static void setUserId() {
        if (AccountUtil.isLoggedout()) {
            _userId = AccountUtil.getPreLoginId();
        } else {
            _userId = AccountUtil.getMemberId();
        }
    }

    // Looks the id up only when the cache is empty, so repeated events do not query AccountUtil
    // each time.
    static String getUserId() {
        // 未設定ならアカウント情報から取得する
        if ((_userId == null) || _userId.isEmpty() || (_userId.length() == 0)) {
            setUserId();
        }
        return _userId;
    }

    // スタートアップ画面の表示回数カウント
    public static void countupStartupImp() {
        // Read-then-write through PropertyUtil. sendLogEvent reports the result as
        // STARTUPIMPRESSIONS.
        PropertyUtil.setStartupViewDidLoadCount(PropertyUtil.getStartupViewDidLoadCount() + 1);
    }

    // ストア画面の表示回数カウント
    public static void countupStoreImp() {
        // Same read-then-write pattern; reported as STOREIMPRESSIONS.
        PropertyUtil.setStoreViewDidLoadCount(PropertyUtil.getStoreViewDidLoadCount() + 1);
    }

    // アプリ起動回数カウント
    public static void countupAppBecomeActive() {
        // Same pattern. The count is reported raw as APPBECOMEACTIVE and as a band by
        // getRangeOfAppLaunch.
        PropertyUtil.setAppBecomeActive(PropertyUtil.getAppBecomeActive() + 1);
    }

    // アプリ起動回数カウントレンジの取得
    public static String getRangeOfAppLaunch() {
        // Maps the launch count to a band by taking the first upper bound it does not exceed.
        // Examples: 37 gives "11-50", 1000 gives "701-1000" and 1001 gives "1001-". Only exactly 0
        // gives "0", so a negative count lands in "1-10".
        String rangeOfAppLaunch;
        long BecomeActiveCount = PropertyUtil.getAppBecomeActive();

        if (BecomeActiveCount==0) {
            rangeOfAppLaunch = "0";
        } else if (BecomeActiveCount <= 10) {
            rangeOfAppLaunch = "1-10";
        } else if (BecomeActiveCount <= 50) {
            rangeOfAppLaunch = "11-50";
        } else if (BecomeActiveCount <= 100) {
            rangeOfAppLaunch = "51-100";
        } else if (BecomeActiveCount <= 200) {
            rangeOfAppLaunch = "101-200";
        } else if (BecomeActiveCount <= 300) {
            rangeOfAppLaunch = "201-300";
        } else if (BecomeActiveCount <= 500) {
            rangeOfAppLaunch = "301-500";
        } else if (BecomeActiveCount <= 700) {
            rangeOfAppLaunch = "501-700";
        } else if (BecomeActiveCount <= 1000) {
            rangeOfAppLaunch = "701-1000";
        } else {
            rangeOfAppLaunch = "1001-";
        }

        return rangeOfAppLaunch;
    }

    // アプリ起動画面の取得
    public static String getLaunchView() {
        // Turns the screen type chosen for the stored login id into a label. Any screen type other
        // than the three cases leaves the result as the empty string.
        String launchView = "";

        String loginId = PropertyUtil.getLoginInformation().get("loginId");
        switch (ScreenSelectionManager.getScreenType(loginId)) {
            case BROWSE:
                launchView = "Recommend";
                break;
            case LIBRARY:
                launchView = "Bookshelf";
                break;
            case CATALOG:
                launchView = "Catalog";
                break;
        }
        return launchView;
    }

    /**
     * イベントを送信する
     */
    public static void sendLogEvent(String event, Bundle bundle, Context ctx) {
        // With the flag off nothing is sent, and the user id and properties are not touched
        // either.
        if (!HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
            return;
        }

        // Each event looks up the instance for the given Context instead of keeping it in a field.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ctx);
        //ユーザアイディ設定
        String userId = getUserId();
        // The user id is set before every event, so a change made by setUserId shows up from the
        // next event on.
        analytics.setUserId(userId);
        //ユーザプロパティ設定
        analytics.setUserProperty(UserProperty.AUTOLOGIN, _autoLogin ? "true" : "false");
        analytics.setUserProperty(UserProperty.GUESTLOGGEDIN, _guestLoggedIn);
        analytics.setUserProperty(UserProperty.CANCELEDGUEST, _canceledGuest);
        analytics.setUserProperty(UserProperty.SENTMAIL, _sentMail);
        analytics.setUserProperty(UserProperty.USERTYPE, _userType);
        analytics.setUserProperty(UserProperty.STARTUPIMPRESSIONS, String.valueOf(PropertyUtil.getStartupViewDidLoadCount()));
        analytics.setUserProperty(UserProperty.STOREIMPRESSIONS, String.valueOf(PropertyUtil.getStoreViewDidLoadCount()));
        analytics.setUserProperty(UserProperty.APPBECOMEACTIVE, String.valueOf(PropertyUtil.getAppBecomeActive()));

        // Book count and its band are sent only after setBoughtBookCount has stored a value of 0
        // or more. See _boughtBookCount.
        if (_boughtBookCount >= 0) {
            analytics.setUserProperty(UserProperty.BOOKCOUNT, String.valueOf(_boughtBookCount));
            analytics.setUserProperty(UserProperty.RANGEOFBOOKS, getRangeOfBooks());
        }

        // These derived values are worked out afresh for every event, each reading PropertyUtil
        // again, so they reflect the latest counters and the current launch view.
        analytics.setUserProperty(UserProperty.RANGEOFAPPLAUNCH, getRangeOfAppLaunch());
        analytics.setUserProperty(UserProperty.LAUNCHVIEW, getLaunchView());
        analytics.setUserProperty(UserProperty.LAUNCHTIME, getLaunchAttribute());
        analytics.setUserProperty(UserProperty.LATESTLAUNCHDATE, getLatestLaunchTime());
        // Sent even when empty, unlike the event parameter the builders add only for a non-empty
        // id.
        analytics.setUserProperty(UserProperty.NOTIFICATIONID, _notificationId);

        //イベント送信
        analytics.logEvent(event, bundle);
    }

    /**
     * 商品ページで利用するイベント送信
     */
    public static void storeLogEvent(String url, Context ctx) {
        // Maps a store URL to an event name and parameters by its path, then sends it. URLs that
        // match nothing send no event and leave _prevUrl as it was.
        if (!HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
            return;
        }

        // An empty name means "not classified yet". The banner, K_KINOPPY and early-return checks
        // below all rely on it still being empty when nothing has matched.
        String eventName = "";
        // Cleared on every call, so the multi-book flag survives only while the select page is the
        // last store page logged.
        _isBuyMutiple = false;
        Bundle bundle = new Bundle();
        //url解析
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        //直前のURLを付与
        if (_prevUrl.length() > 0) {
            bundle.putString(ParameterKey.PREVURL, _prevUrl);
        }

        // An exact string switch on the path: a match picks the event, sets the entrance for list
        // pages and adds query parameters.
        switch (path) {
            case StorePages.CATEGORY: // カテゴリ表示
                eventName = Event.STORE_CATEGORY;
                String storeCategory = uri.getQueryParameter("category");
                bundle.putString(ParameterKey.STORECATEGORY, storeCategory);
                setEntrance(Entrance.CATEGORY_TOP);
                break;
            case StorePages.SEARCH: // 検索
                // The search page is split by priority. preorderFlag=1 wins over order=newArrival,
                // which wins over freeFlag=1. For example, a search with both preorderFlag=1 and
                // freeFlag=1 is logged as store_reserveList with entrance RESERVATION.
                String freeFlag = uri.getQueryParameter("freeFlag");
                String order = uri.getQueryParameter("order");
                String reserve = uri.getQueryParameter("preorderFlag");
                if ((reserve != null) && reserve.equals("1")) {
                    eventName = Event.STORE_RESERVELIST;
                    setEntrance(Entrance.RESERVATION);
                } else if ((order != null) && !order.isEmpty() && order.equals("newArrival")) {
                    eventName = Event.STORE_NEWARRIVAL;
                    String category = uri.getQueryParameter("category");
                    bundle.putString(ParameterKey.STORECATEGORY, category);
                    setEntrance(Entrance.NEW_ARRIVAL);
                } else if ((freeFlag != null) && !freeFlag.isEmpty() && freeFlag.equals("1")) {
                    eventName = Event.STORE_FREEBOOK;
                    String category = uri.getQueryParameter("category");
                    bundle.putString(ParameterKey.STORECATEGORY, category);
                    setEntrance(Entrance.FREE_BOOKS);
                } else {
                    // A plain search keeps whatever entrance an earlier page set.
                    eventName = Event.STORE_SEARCH;
                }
                break;
            case StorePages.SELECT_BUY: // 選択購入
                eventName = Event.STORE_SELECT;
                // Remembered so a following booksBoughtLogEvent reports a multi-book purchase.
                _isBuyMutiple = true;
                break;
            case StorePages.REVIEW: // 書評
                // The review and present pages send an event but leave the entrance unchanged.
                eventName = Event.STORE_REVIEW;
                break;
            case StorePages.PRESENT: // プレゼント
                eventName = Event.STORE_PRESENT;
                break;
            case StorePages.FORTHCOMING: // 発売予定
                eventName = Event.STORE_FORTHCOMGING;
                String category = uri.getQueryParameter("category");
                bundle.putString(ParameterKey.STORECATEGORY, category);
                setEntrance(Entrance.SCHEDULE);
                break;
            case StorePages.BESTSELLER: // ランキング
                eventName = Event.STORE_BESTSELLER;
                bundle.putString(ParameterKey.STORECATEGORY, uri.getQueryParameter("category"));
                setEntrance(Entrance.BEST_SELLER);
                break;
            // Both pickup pages record the same PICKUP entrance, so a later detail or purchase
            // event cannot tell them apart.
            case StorePages.PICKUP: // 話題の作品
                eventName = Event.STORE_PICUP;
                bundle.putString(ParameterKey.STORECATEGORY, uri.getQueryParameter("category"));
                setEntrance(Entrance.PICKUP);
                break;
            case StorePages.PICKUP2: // 話題の作品（新）
                eventName = Event.STORE_PICUP2;
                bundle.putString(ParameterKey.STORECATEGORY, uri.getQueryParameter("category"));
                setEntrance(Entrance.PICKUP);
                break;
            // The notify list records SEQUEL_BOOKS as the entrance.
            case StorePages.NOTIFYLIST: // お知らせ
                eventName = Event.STORE_NOTIFYLIST;
                setEntrance(Entrance.SEQUEL_BOOKS);
                break;
            case StorePages.AUTHORLIST: // 作家別
                eventName = Event.STORE_AUTHORLIST;
                setEntrance(Entrance.AUTHOR);
                bundle.putString(ParameterKey.STORECATEGORY, uri.getQueryParameter("category"));
                break;
            case StorePages.PUBLISHERLIST:  // 出版社別
                eventName = Event.STORE_PUBLISHERLIST;
                setEntrance(Entrance.PUBLISHER);
                bundle.putString(ParameterKey.STORECATEGORY, uri.getQueryParameter("category"));
                break;
            case StorePages.GENRELIST: // ジャンル別
                eventName = Event.STORE_GENRELIST;
                setEntrance(Entrance.GENRE);
                bundle.putString(ParameterKey.STORECATEGORY, uri.getQueryParameter("category"));
                break;
            case StorePages.DETAILSEARCH: // 詳細検索
                eventName = Event.STORE_DETAILSEARCH;
                setEntrance(Entrance.DETAIL_SEARCH);
                break;
            case StorePages.WISHLIST: // ウィッシュリスト
                eventName = Event.STORE_WISHLIST;
                setEntrance(Entrance.WISH_LIST);
                break;
            // Both detail paths share this case. It does not set the entrance; it reports the one
            // left by the last list page, so that page must have been logged before the detail
            // page to be credited. A missing itemId or programId is stored as null.
            case StorePages.DETAIL:  // 書籍詳細
            case StorePages.DETAIL_LINK:  // 書籍詳細
                eventName = Event.STORE_DETAIL;
                String itemId = uri.getQueryParameter("itemId");
                bundle.putString(ParameterKey.ITEMID, itemId);
                String programId = uri.getQueryParameter("programId");
                bundle.putString(ParameterKey.PROGRAMID, programId);
                //参入経路
                bundle.putString(ParameterKey.ENTRANCE, getEntranceName());
                //起動経路
                bundle.putString(ParameterKey.INVOKETYPE, getInvokeTypeName());
                break;
            // The query parameter is read as featureId but stored under the featureID bundle key.
            case StorePages.FEATURE2: // キャンペーン
                eventName = Event.STORE_FEATURE;
                String featureID = uri.getQueryParameter("featureId");
                bundle.putString(ParameterKey.FEATUREID, featureID);
                setEntrance(Entrance.FEATURE);
                break;
            // Leaves eventName empty so the substring checks below can still classify the URL.
            default:
                break;
        }

        // 特集バナー
        if (eventName.isEmpty() && path.contains(StorePages.FEATURELIST)) {
            eventName = Event.STORE_FEATURELIST;
            // Index 16 is the first character after the 16-character prefix when the path begins
            // with it. For example, /promo/3/banner.comic.php gives indexOf(".", 16) = 21 and the
            // sub-category "comic".
            int start = 16;
            int end = path.indexOf(".", start);
            String subCategory = path.substring(start, end);
            bundle.putString(ParameterKey.STORECATEGORY, subCategory);
        }

        // K-Kinoppy
        if (eventName.isEmpty() && url.contains(StorePages.K_KINOPPY)) {
            eventName = Event.STORE_KKINOPPY;
            bundle.putString(ParameterKey.URL, url);
            setEntrance(Entrance.FEATURE);
        }

        if (_notificationId != null && _notificationId.length() > 0) {
            bundle.putString(ParameterKey.NOTIFICATIONID, _notificationId);
        }

        // Unmatched URLs stop here: nothing is sent and _prevUrl is kept, but _isBuyMutiple has
        // already been cleared above.
        if (eventName.isEmpty()) return;
        // _prevUrl is updated only after sending, so this event's prevUrl is the page before it,
        // not the page itself.
        sendLogEvent(eventName, bundle, ctx);

        //URL保存
        _prevUrl = url;
    }

    /**
     * サンプル読みで利用するイベント送信
     */
    public static void sampleLogEvent(String url, Context ctx) {
        // Logs a sample read. Every URL is sent under store_sample, with the current entrance and
        // invoke type.
        if (!HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
            return;
        }

        Bundle bundle = new Bundle();
        //url解析
        Uri uri = Uri.parse(url);
        // Only the path part, without scheme, host or query, becomes the sample id.
        String path = uri.getPath();

        //直前のURLを付与
        if (_prevUrl.length() > 0) {
            bundle.putString(ParameterKey.PREVURL, _prevUrl);
        }

        //サンプルID
        bundle.putString(ParameterKey.SAMPLEID, path);
        //参入経路
        bundle.putString(ParameterKey.ENTRANCE, getEntranceName());
        //起動経路
        bundle.putString(ParameterKey.INVOKETYPE, getInvokeTypeName());

        if (_notificationId != null && _notificationId.length() > 0) {
            bundle.putString(ParameterKey.NOTIFICATIONID, _notificationId);
        }

        // The entrance is not changed here, so a later purchase still reports the entrance from
        // the store pages.
        sendLogEvent(Event.STORE_SAMPLE, bundle, ctx);

        //URL保存
        _prevUrl = url;
    }

    /**
     * キーワード検索で利用するイベント送信
     */
    public static void keywordSearchLogEvent(String url, Context ctx) {
        // The url is not parsed. It is only stored as the next prevUrl.
        if (!HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
            return;
        }

        Bundle bundle = new Bundle();
        // The entrance is set before sending, so this event and any later detail or purchase event
        // report SimpleSearch.
        setEntrance(Entrance.SIMPLE_SEARCH);
        //直前のURLを付与
        if (_prevUrl.length() > 0) {
            bundle.putString(ParameterKey.PREVURL, _prevUrl);
        }

        if (_notificationId != null && _notificationId.length() > 0) {
            bundle.putString(ParameterKey.NOTIFICATIONID, _notificationId);
        }

        sendLogEvent(Event.STORE_KEYWORD_SEARCH, bundle, ctx);

        //URL保存
        _prevUrl = url;
    }

    /**
     * 書籍の購入で利用するイベント送信
     */
    public static void booksBoughtLogEvent(String url, Context ctx) {
        // Logs a completed purchase, picking the single or multiple event from the flag that
        // storeLogEvent left.
        if (!HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
            return;
        }

        Bundle bundle = new Bundle();
        //直前のURLを付与
        if (_prevUrl.length() > 0) {
            bundle.putString(ParameterKey.PREVURL, _prevUrl);
        }
        //参入経路
        bundle.putString(ParameterKey.ENTRANCE, getEntranceName());
        //起動経路
        bundle.putString(ParameterKey.INVOKETYPE, getInvokeTypeName());
        String eventName = "";
        // The flag is true only when the last storeLogEvent call was for the select-purchase page.
        if (_isBuyMutiple) {
            eventName = Event.STORE_BUYMULTIPLEBOOKS;
        } else {
            eventName = Event.STORE_BUYONEBOOK;
        }

        if (_notificationId != null && _notificationId.length() > 0) {
            bundle.putString(ParameterKey.NOTIFICATIONID, _notificationId);
        }

        //イベント送信
        sendLogEvent(eventName, bundle, ctx);
        //URL保存
        _prevUrl = url;
        // Cleared after sending, so a second purchase without another visit to the select page
        // counts as a single book.
        _isBuyMutiple = false;
    }

    /**
     *  ストアトップ左メニュー
     */
    public static void storeLeftMenuLogEvent(String url, String eventName, Context ctx) {
        // Sends the eventName the caller passes. It neither changes the entrance nor reads or
        // saves _prevUrl.
        if (!HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
            return;
        }

        Bundle bundle = new Bundle();

        //カテゴリーを取得
        if (url.length() > 0) {
            Uri uri = Uri.parse(url);
            String category = uri.getQueryParameter("category");
            bundle.putString(ParameterKey.STORECATEGORY, category);
        }

        if (_notificationId != null && _notificationId.length() > 0) {
            bundle.putString(ParameterKey.NOTIFICATIONID, _notificationId);
        }

        //イベント送信
        sendLogEvent(eventName, bundle, ctx);
    }

    /**
     * 会員登録関連のイベント送信
     */
    public static void registUserLogEvent(String eventName, Context ctx) {
        // Adds the current entrance and invoke type, so a sign-up event is credited to the last
        // store route and the way the app was opened.
        if (!HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
            return;
        }

        Bundle bundle = new Bundle();
        //参入経路
        bundle.putString(ParameterKey.ENTRANCE, getEntranceName());
        //起動経路
        bundle.putString(ParameterKey.INVOKETYPE, getInvokeTypeName());

        if (_notificationId != null && _notificationId.length() > 0) {
            bundle.putString(ParameterKey.NOTIFICATIONID, _notificationId);
        }

        sendLogEvent(eventName, bundle, ctx);
    }

    /**
     *  買い物かごを開くイベント（PC用ストア・端末連携ストアで利用）
     */
    public static void openCartLogEvent(String eventName, Context ctx) {
        if (!HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
            return;
        }

        // Only the ECART name moves the entrance to CART. A purchase logged afterwards then
        // reports Cart.
        if (eventName.equals(Event.STORE_ECART)) {
            setEntrance(Entrance.CART);
        }

        Bundle bundle = new Bundle();

        if (_notificationId != null && _notificationId.length() > 0) {
            bundle.putString(ParameterKey.NOTIFICATIONID, _notificationId);
        }

        //イベント送信
        sendLogEvent(eventName, bundle, ctx);

    }

    /**
     *  おすすめ一覧で利用するイベント送信
     */
    public static void recommendLogEvent(String eventName, Context ctx, String category) {
        // This method has no flag check of its own. The bundle is always built, and the check
        // inside sendLogEvent is what stops sending.
        Bundle bundle = new Bundle();

        if (_notificationId != null && _notificationId.length() > 0) {
            bundle.putString(ParameterKey.NOTIFICATIONID, _notificationId);
        }

        // A null or empty category is left out rather than sent as an empty rcmdCategory.
        if (category != null && category.length() > 0) {
            bundle.putString(ParameterKey.RCMDCATEGORY, category);
        }

        //イベント送信
        sendLogEvent(eventName, bundle, ctx);

    }

    /**
     * Readthroughで利用するイベント送信
     */
    public static void sendReadThroughLogEvent(Context context, @ReadThroughAction String act, @SeriesType String series, @BookFormatType String format, int rev, int page_left) {
        // These debug lines run even when analytics is turned off, because the flag is checked
        // only inside sendLogEvent.
        LogUtil.D(FirebaseAnalyticsUtil.class, "sendReadThroughLogEvent");
        LogUtil.D(FirebaseAnalyticsUtil.class, "act:" + act + ", series:" + series + ", format:" + format + ", rev:" + rev);

        Bundle bundle = new Bundle();
        bundle.putString(ParameterKey.ACTION, act);
        // The review score is included only when it is 1 to 5. For example, rev=0 or rev=6 sends
        // the event with no review key.
        if (rev > 0 && rev <= 5) {
            bundle.putString(ParameterKey.REVIEW, String.valueOf(rev));
        }
        bundle.putString(ParameterKey.SERIES, series);
        bundle.putString(ParameterKey.BOOK_FORMAT, format);
        // Always sent, as text; a value of 0 is sent as "0".
        bundle.putString(ParameterKey.PAGE_LEFT, String.valueOf(page_left));

        sendLogEvent(Event.READ_THROUGH, bundle, context);
    }

    /**
     * 左メニュー表示イベント
     */
    public static void sendBookshelfLeftMenuLogEvent(Context context, @BookshelfLeftMenuOpenedRowInSection String openedRow) {
        // Debug logging runs before, and regardless of, the analytics flag check.
        LogUtil.D(FirebaseAnalyticsUtil.class, "sendBookshelfLeftMenuLogEvent");
        LogUtil.D(FirebaseAnalyticsUtil.class, "act:" + openedRow);

        Bundle bundle = new Bundle();
        bundle.putString(ParameterKey.BOOKSHELF_LEFT_MENU, openedRow);

        sendLogEvent(Event.BOOKSHELF_LEFT_MENU, bundle, context);
    }

    /**
     * ウィッシュリスト追加イベント
     */
    public static void sendWishListLogEvent(Context context, @AddedToWishlistFrom String from) {
        // Debug logging runs before, and regardless of, the analytics flag check.
        LogUtil.D(FirebaseAnalyticsUtil.class, "sendWishListLogEvent");
        LogUtil.D(FirebaseAnalyticsUtil.class, "act:" + from);

        Bundle bundle = new Bundle();
        bundle.putString(ParameterKey.ADDED_TO_WISHLIST_FROM, from);

        sendLogEvent(Event.WISHLIST, bundle, context);
    }

    /**
     * サンプル書棚削除イベント
     */
    public static void sendSampleBookshelfLogEvent(Context context, @SampleDeletion String deletion) {
        // Debug logging runs before, and regardless of, the analytics flag check.
        LogUtil.D(FirebaseAnalyticsUtil.class, "sendSampleBookshelfLogEvent");
        LogUtil.D(FirebaseAnalyticsUtil.class, "act:" + deletion);

        Bundle bundle = new Bundle();
        bundle.putString(ParameterKey.SAMPLE_DILECTION, deletion);

        sendLogEvent(Event.SAMPLE_BOOK_SHELF, bundle, context);
    }

    //起動時間帯の集計
    public static void setLaunchAttibute() {
        // Counts this launch under a weekday or weekend time slot, using the device's local
        // calendar and an hour from 0 to 23.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int week = cal.get(Calendar.DAY_OF_WEEK);
        String attibute = "";

        // Weekend
        if (week == Calendar.SUNDAY || week == Calendar.SATURDAY) {
            if (hour >= 0 && hour < 6) {
                attibute = TimeRange.WEEKEND_MIDNIGHT;
            } else if (hour >= 6 && hour < 10) {
                attibute = TimeRange.WEEKEND_MORNING;
            } else if (hour >= 10 && hour < 12) {
                attibute = TimeRange.WEEKEND_AM;
            } else if (hour >= 12 && hour < 18) {
                attibute = TimeRange.WEEKEND_PM;
            } else if (hour >= 18 && hour < 24 ) {
                attibute = TimeRange.WEEKEND_EVENING;
            }
        } else {
            // The weekday bands are not contiguous by label. Hours 9–11 and 13–16 both count as
            // day, hour 12 alone is lunch, and 17 onward is evening. For example, 12:30 on a
            // Tuesday counts as Weekday_lunch.
            if (hour >= 0 && hour < 6) {
                attibute = TimeRange.WEEKDAY_MIDNIGHT;
            } else if (hour >= 6 && hour < 9) {
                attibute = TimeRange.WEEKDAY_MORNING;
            } else if (hour >= 9 && hour < 12) {
                attibute = TimeRange.WEEKDAY_DAY;
            } else if (hour >= 12 && hour < 13) {
                attibute = TimeRange.WEEKDAY_LUNCH;
            } else if (hour >= 13 && hour < 17) {
                attibute = TimeRange.WEEKDAY_DAY;
            } else if (hour >= 17 ) {
                attibute = TimeRange.WEEKDAY_EVENING;
            }
        }

        // Set
        if (attibute.length() > 0) {
            // The counter is keyed by the slot label, and the same labels are read back by
            // getLaunchAttribute.
            long count = PropertyUtil.getLaunchTimeCount(attibute);
            PropertyUtil.setLaunchTimeCount(attibute, count+1);
        }
    }

    // 起動回数が最も多い時間帯を取得
    public static String getLaunchAttribute() {

        // Finds the slot with the highest launch count by checking all ten slots in a fixed order.
        // Because only a strictly larger count replaces the leader, a tie goes to the slot checked
        // first. For example, if Weekend_pm and Weekday_evening both have 5 and the rest fewer,
        // the result is Weekend_pm.
        String latestTime = TimeRange.WEEKEND_MIDNIGHT;
        long latestMax = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKEND_MIDNIGHT);

        long val = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKEND_MORNING);
        if (val > latestMax) {
            latestTime = TimeRange.WEEKEND_MORNING;
            latestMax = val;
        }

        val = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKEND_AM);
        if (val > latestMax) {
            latestTime = TimeRange.WEEKEND_AM;
            latestMax = val;
        }

        val = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKEND_PM);
        if (val > latestMax) {
            latestTime = TimeRange.WEEKEND_PM;
            latestMax = val;
        }

        val = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKEND_EVENING);
        if (val > latestMax) {
            latestTime = TimeRange.WEEKEND_EVENING;
            latestMax = val;
        }

        val = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKDAY_MIDNIGHT);
        if (val > latestMax) {
            latestTime = TimeRange.WEEKDAY_MIDNIGHT;
            latestMax = val;
        }

        val = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKDAY_MORNING);
        if (val > latestMax) {
            latestTime = TimeRange.WEEKDAY_MORNING;
            latestMax = val;
        }

        val = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKDAY_DAY);
        if (val > latestMax) {
            latestTime = TimeRange.WEEKDAY_DAY;
            latestMax = val;
        }

        val = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKDAY_LUNCH);
        if (val > latestMax) {
            latestTime = TimeRange.WEEKDAY_LUNCH;
            latestMax = val;
        }

        val = PropertyUtil.getLaunchTimeCount(TimeRange.WEEKDAY_EVENING);
        if (val > latestMax) {
            latestTime = TimeRange.WEEKDAY_EVENING;
            latestMax = val;
        }

        // With no launches counted, or no count above zero, the result is empty rather than the
        // Weekend_midnight default.
        if (latestMax==0) {
            latestTime = "";
        }

        return latestTime;
    }

    //最後書棚起動
    public static void setLatestLaunchTime() {
        //現在時刻
        final Calendar cal = Calendar.getInstance();
        //一時保存
        String latestLaunchTime = DateFormat.format("yyyy/MM", cal).toString();
        // Only year and month are stored, in the yyyy/MM pattern, so launches in the same month
        // give the same value. getLatestLaunchTime reads it back and sendLogEvent reports it as
        // LATESTLAUNCHDATE.
        PropertyUtil.setLatestLaunchDate(latestLaunchTime);
    }

    //最後書棚起動の取得
    public static String getLatestLaunchTime() {
        // Returns whatever PropertyUtil holds, which sendLogEvent sends unchanged.
        return PropertyUtil.getLatestLaunchDate();
    }

    // Random Group
    public static void setRandomGroup() {
        // A group is assigned only once; a stored non-empty group is never replaced here.
        if (getRandomGroup().length() > 0 ) {return;}

        //現在時刻
        final Calendar cal = Calendar.getInstance();

        //一時保存
        String group = "A";
        // The current second modulo 10 gives a digit from 0 to 9, and each pair of digits maps to
        // one of A to E. For example, second 47 gives 7 and group D.
        int second = (cal.get(Calendar.SECOND)%10);

        if (second >= 0 && second < 2) {
            group = "A";
        } else if (second >= 2 && second < 4) {
            group = "B";
        } else if (second >= 4 && second < 6) {
            group = "C";
        } else if (second >= 6 && second < 8) {
            group = "D";
        } else if (second >= 8 && second < 10) {
            group = "E";
        } else {
            group = "F";
        }
       // Saved through PropertyUtil, where getRandomGroup reads it and the check above finds it on
       // later calls.
       PropertyUtil.setRandomGroup(group);
    }

    // Random Group
    public static String getRandomGroup() {
        return PropertyUtil.getRandomGroup();
    }

    public static void setAutoLogin(Boolean autoLogin) {
        // Read by sendLogEvent, which unboxes it, so null must not be passed.
        _autoLogin = autoLogin;
    }

    public static void setBoughtBookCount(long boughtBookCount) {
        // A value of 0 or more turns on the BOOKCOUNT and RANGEOFBOOKS properties in sendLogEvent.
        _boughtBookCount = boughtBookCount;    }

    public static void setEntrance(int entrance) {
        // storeLogEvent, keywordSearchLogEvent and openCartLogEvent also call this. The last
        // setter wins, and the value stays until the next call.
        _entrance = entrance;
    }
    public static int getEntrance() {
        return _entrance;
    }
    // Converts the stored entrance code to the name sent in event bundles. A code without a case
    // gives an empty string.
    public static String getEntranceName() {
        String name = "";

        switch (_entrance) {
            case Entrance.STORE_TOP:
                name = "StoreTop";
                break;
            case Entrance.CATEGORY_TOP:
                name = "CategoryTop";
                break;
            case Entrance.SIMPLE_SEARCH:
                name = "SimpleSearch";
                break;
            case Entrance.NEW_ARRIVAL:
                name = "NewArrival";
                break;
            case Entrance.FREE_BOOKS:
                name = "FreeBooks";
                break;
            case Entrance.RESERVATION:
                name = "Reservation";
                break;
            case Entrance.SCHEDULE:
                name = "Schedule";
                break;
            case Entrance.SEQUEL_BOOKS:
                name = "SequelBooks";
                break;
            case Entrance.BEST_SELLER:
                name = "BestSeller";
                break;
            case Entrance.FEATURE:
                name = "Feature";
                break;
            case Entrance.PICKUP:
                name = "Pickup";
                break;
            case Entrance.AUTHOR:
                name = "Author";
                break;
            case Entrance.PUBLISHER:
                name = "Publisher";
                break;
            case Entrance.GENRE:
                name = "Genre";
                break;
            case Entrance.DETAIL_SEARCH:
                name = "DetailSearch";
                break;
            case Entrance.WISH_LIST:
                name = "WishList";
                break;
            case Entrance.RECOMMEND:
                name = "Recommend";
                break;
            case Entrance.CART:
                name = "Cart";
                break;
        }

        return name;
    }

    public static void setInvokeType(int invokeType) {
        // Stored until changed; every later detail, sample, purchase and sign-up event reports it.
        _invokeType = invokeType;
    }

    public static int getInvokeType() {
        return _invokeType;
    }

    // Converts the stored invoke type to the name sent in event bundles. A code without a case
    // gives an empty string.
    public static String getInvokeTypeName() {
        String name = "";

        switch (_invokeType) {
            case InvokeType.NORMAL:
                name = "Normal";
                break;

            case InvokeType.NOTIFICATION_SEQUEL:
                name = "NotificationSequel";
                break;

            case InvokeType.NOTIFICATION_DISTRIBUTION:
                name = "NotificationDistribution";
                break;

            case InvokeType.OPENIN:
                name = "OpenIn";
                break;

            case InvokeType.SCHEME_WEBSTORE:
                name = "SchemeWebstore";
                break;

            case InvokeType.SCHEME_KK:
                name = "SchemeKK";
                break;
        }
        return name;
    }

    public static void setNotificationAction(String path) {
        // Writes the same field as setNotificationId, so whichever of the two is called last
        // decides the id sent.
        _notificationId = path;
    }

    public static String getNotificationAction() {
        return _notificationId;
    }

    public static void setNotificationId(String notificationId) {
        // Affects every later event's notificationId parameter when non-empty, and the user
        // property even when empty.
        _notificationId = notificationId;
    }
    public static String getNotificationId() {
        return _notificationId;
    }

    // Maps the bought-book count to a band by taking the first upper bound it does not exceed. For
    // example, 15 gives "11-20" and 2000 gives "1501-2000". Called directly while the count is
    // still -1, it returns "1-3"; sendLogEvent calls it only when the count is 0 or more.
    public static String getRangeOfBooks() {
        String rangeOfBooks = "";
        if (_boughtBookCount == 0) {
            rangeOfBooks = "0";
        } else if (_boughtBookCount <= 3) {
            rangeOfBooks = "1-3";
        } else if (_boughtBookCount <= 10) {
            rangeOfBooks = "4-10";
        } else if (_boughtBookCount <= 20) {
            rangeOfBooks = "11-20";
        } else if (_boughtBookCount <= 60) {
            rangeOfBooks = "21-60";
        } else if (_boughtBookCount <= 100) {
            rangeOfBooks = "61-100";
        } else if (_boughtBookCount <= 200) {
            rangeOfBooks = "101-200";
        } else if (_boughtBookCount <= 300) {
            rangeOfBooks = "201-300";
        } else if (_boughtBookCount <= 600) {
            rangeOfBooks = "301-600";
        } else if (_boughtBookCount <= 1000) {
            rangeOfBooks = "601-1000";
        } else if (_boughtBookCount <= 1500) {
            rangeOfBooks = "1001-1500";
        } else if (_boughtBookCount <= 2000) {
            rangeOfBooks = "1501-2000";
        } else {
            rangeOfBooks = "2001-";
        }
        return rangeOfBooks;
    }

    // true reports generalUser and false reports guestUser in the USERTYPE property from the next
    // event on.
    public static void setUserType(boolean isGeneral) {
        if (isGeneral) {
            _userType = "generalUser";
        } else {
            _userType = "guestUser";
        }
    }

}
