/*
 * Runs the in-app bookstore screen: a swipe-locked ViewPager whose pages are either WebView store
 * pages (StoreWebviewFragment) or native list pages (StoreListFragment, StoreSortListFragment,
 * StoreNotificationFragment), with a side menu, a bottom sheet and floating buttons around it.
 * Navigation appends a page fragment through mPagerAdapter and a matching entry in the static
 * mPageUrlList, so pager position i and history index i have to stay in step. The back key and
 * ViewPagerListener trim both lists together. WebPageClient intercepts WebView links and routes
 * them to native lists, detail pages, payment and rating dialogs or other apps. Login state is
 * copied into WebView cookies by setCookie before pages load, and onResume picks the first page
 * from the intent extras.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.meta.NetCartUrl;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.TimeManager;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.util.remoteconfig.RemoteConfigUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleLoginServiceListener;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.OrientationManager;
import jp.co.sydatra.base.ebook.view.RatingDialogFragment;
import jp.co.sydatra.base.ebook.view.SampleActivity;
import jp.co.sydatra.base.ebook.view.TweetActivity;
import jp.co.sydatra.base.ebook.view.barcode.CameraX.CameraXLivePreviewActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryDialogFragment;
import jp.co.sydatra.base.ebook.view.notification.NotifHistoryInfoHandler;
import jp.co.sydatra.base.ebook.view.screenselection.LastModeManager;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionManager;
import jp.co.sydatra.base.ebook.view.store.appbar.StoreListAppBarFragment;
import jp.co.sydatra.base.ebook.view.store.appbar.StoreMainAppBarFragment;
import jp.co.sydatra.base.ebook.view.store.flets.FletsParam;
import jp.co.sydatra.base.ebook.view.store.flets.FletsUtil;
import jp.co.sydatra.base.ebook.view.store.list.StoreDef;
import jp.co.sydatra.base.ebook.view.store.list.StoreUrlCheack;
import jp.co.sydatra.base.ebook.view.tutorial.CatalogTutorialFragment;
import jp.co.sydatra.base.ebook.view.tutorial.ViewPagerTutorial;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.base.ebook.net.NetDefine;

import org.greenrobot.eventbus.Subscribe;

/**
 * 書店アクティビティ
 *
 */
public class StoreActivity extends BaseActivity {
    //region definition of consts/variables
    private static final long CLICK_DELAY = 1000L;

    public final boolean isDebug = false;
    //viewpagerの制御
    private ViewPagerListener mPagerListener = new ViewPagerListener();
    /**
     * Mode of the current native list page. listViewChange sets it, ViewPagerListener restores it
     * from the number before "=action" in a history entry, and getCurrentPageMode returns it.
     */
    public int mMode;
    public int mPosition;
    /**
     * True while the current page is a native list. changeAppBar sets it from the app bar chosen
     * on back, and WebPageClient recomputes it for each intercepted URL from the native_url
     * resource list.
     */
    public boolean nativeFlag = false;
    public boolean isStaging;
    /**
     * Set while ViewPagerListener trims history after a move back. It is cleared when the selected
     * page is already the last one.
     */
    public boolean pageBackFlag = false;
    public ViewPager mPager;
    public MutablePagerAdapter mPagerAdapter;
    /**
     * Rebuilt in each onCreate from StoreDef. viewWebPage falls back to it when no barcode,
     * detail, item or feature target is pending.
     */
    public static String START_PAGE_URL;
    public SpeedDialView mSpeedDialView;
    public boolean isThumbnailMode;
    /**
     * True from the moment a payment or carrier-payment URL is intercepted until a purchase result
     * page is reached or back leaves the payment page. While it is set, the side menu stays
     * disabled and WebPageClient lets the WebView load further links itself.
     */
    public boolean nowPaymentFlag = false;
    //本だけの処理切替
    protected boolean ebookFlag = true;

    /**
     * Reset to false by listViewChange whenever it adds a new list page.
     */
    public boolean keepPositionFlag = false;
    /**
     * 閲覧履歴用配列 API用
     */
    public static final ArrayList<String> mPageUrlList = new ArrayList<>();
    /**
     * 閲覧履歴用配列 表示用
     */
    public static final ArrayList<String> mPageTitleList = new ArrayList<>();

    /**
     * 全部見る 本棚追加用UrlList
     **/
    public static final ArrayList<String> mNativeParmList = new ArrayList<>();
    /**
     * 全部見る 本棚追加用TitleList
     **/
    public static final ArrayList<String> mNativeTitleList = new ArrayList<>();
    /**
     * 並び替えページ表示用配列
     **/
    public static ArrayList<String> mArraySortItemSearchPram = new ArrayList<>();
    /**
     * カテゴリ内ソート パラメータ
     **/
    public static String categoryString;
    /**
     * 商品一覧表示：表紙モード
     **/
    public static final int PAGE_SORT_THUBNAIL = 1;
    /**
     * 商品一覧表示：リストモード
     **/
    public static final int PAGE_SORT_LIST = 0;
    /**
     * 並び替えリスト表示
     **/
    public static final int PAGE_SORT_LISTVIEW = 4;
    /**
     * 通知Native商品一覧表示：表紙モード
     **/
    public static final int PAGE_SORT_NOTIF_THUBNAIL = 3;
    /**
     * 通知Native商品一覧表示：リストモード
     **/
    public static final int PAGE_SORT_NOTIF_LIST = 2;
    /**
     * WebView表示
     **/
    public static final int PAGE_WEB_VIEW = 5;
    /**
     * 検索条件区分 検索名
     **/
    public static ArrayList<String> mSearchLabelArray = new ArrayList<>();
    /**
     * 検索条件区分 ランキング名
     **/
    public static ArrayList<String> mRankingLabelArray = new ArrayList<>();
    /**
     * 検索条件区分 検索 値
     **/
    public static ArrayList<String> mSearchValueArray = new ArrayList<>();
    /**
     * 検索条件区分 ランキング 値
     **/
    public static ArrayList<String> mRankingValueArray = new ArrayList<>();
    /**
     * リスト表示内最後尾の位置保持用
     **/
    public static int listType = 0;
    /**
     * Static, so it is shared by every instance through isClickEvent. It holds the time in
     * milliseconds of the last accepted click and starts at 0, so the first click always passes.
     */
    private static long mOldClickTime;

    /**
     * Static scratch values: viewPageUrl is the last URL seen by WebPageClient, and viewPageTitle
     * is the title MainWebChromeClient last chose to record.
     */
    private static String viewPageTitle;
    private static String viewPageUrl;

    /**
     * Side-menu drawer created in setSideMenu. onConfigurationChanged, onKeyDown and
     * setGestureControl use it, so they depend on onCreate having run setSideMenu first.
     */
    private DrawerLayoutMenu mDrawer;

    /**
     * Targets read from the launching intent in onCreate. onResume checks them to decide the first
     * page, and continuePublicationCheack nulls them after building the list so a later resume
     * does not open that list again.
     */
    private boolean isNewRelease;
    private String publisherName;
    private String genreId;
    //ジャンル名
    public String genreName;
    private String reviewProgramId;
    private String authorProgramId;
    private String titleProgramId;
    private String authorName;
    //特集URL
    public String featureUrl;
    /**
     * Page-load indicator. MainWebChromeClient updates its progress, and WebPageClient shows it
     * when a page starts and hides it when the page finishes.
     */
    private ProgressBar mProgress;
    /**
     * Shown when an in-page add-to-wish-list link is tapped, and hidden when processAddWish or
     * addWishList reach a result.
     */
    private ProgressBar mAddWishListProgress;
    //編集中サイドメニューフラグ
    public static boolean LeftMenuFlag = true;


    /**
     * Arguments to setAppBar: MAIN swaps in StoreMainAppBarFragment and LIST swaps in
     * StoreListAppBarFragment.
     */
    public static final int STORE_APP_BAR_TYPE_MAIN = 0;
    public static final int STORE_APP_BAR_TYPE_LIST = 1;
    /**
     * Intent extra keys read in onCreate. The int extras for review, author and titleId are
     * database ids that are resolved to program ids; the string extras are used as given.
     */
    public static final String EXTRA_REVIEW = "review";
    public static final String EXTRA_AUTHOR = "author";
    public static final String EXTRA_AUTHOR_NAME = "authorName";
    public static final String EXTRA_PUBLISHER = "publisher";
    public static final String EXTRA_NEWRELEASE = "newrelease";
    public static final String EXTRA_TITLEID = "titleId";
    public static final String EXTRA_TITLEID_SERIES = "titleId_series";
    public static final String EXTRA_GENRE = "genre";
    public static final String EXTRA_GENRE_NAME = "genreName";
    public static final String EXTRA_FEATURE_URL = "feature_url";
    public static final String EXTRA_FROM_BROWS = "from_browse";
    public static final String EXTRA_PROGRAMID = "programId";
    public static final String EXTRA_ITEMID = "itemId";
    public static final String EXTRA_LIST = "storelist";
    //ウィジェットからのアクセス
    public static final String FROM_WIDGET = "from_widget";

    /**
     * Set by continuePublicationCheack to the genre list query when a genre was requested.
     */
    public String genreUrl;
    /**
     * linkViewChange returns without change when asked for a URL equal to this value. Inside
     * WebPageClient the same name refers to that class's own field, which shadows this one.
     */
    public String mSelfUrl;

    /**
     * Set from the barcode reader result. viewWebPage gives it top priority when choosing the
     * detail page.
     */
    private String barcodeProgramId;


    /**
     * From FLAG_SAMPLE. onResume launches SampleActivity for it once and then clears it.
     */
    private boolean isSample;
    public static final String FLAG_SAMPLE = "flag_sample";
    //スワイプ切り替え
    public static String SCHEME_SET_SWIPE = "horizontal-slide";
    public static final String FLAG_WISHLIST = "flag_wishlist";
    private boolean fromBookMark;
    //カート関連
    private String eBookCartUrlString = "";
    private String presentCartUrlString = "";
    private String paperCartUrlString = "";
    /**
     * Refreshed from LoginService by setCookie and cheackAssertionId, and written into the
     * assertion cookie.
     */
    private String assertionId;
    /**
     * Page to return to after a purchase dialog is cancelled. It is set to the paying page's URL
     * when a payment URL is intercepted, filled with the last history entry if still null, and
     * cleared after use.
     */
    private String buckUrl;
    /**
     * From EXTRA_PROGRAMID. It opens that detail page and, together with FLAG_SAMPLE, is passed to
     * SampleActivity.
     */
    private String extraProgramId;
    /**
     * Created once per activity, committed into the left menu frame by setSideMenu, and reloaded
     * after navigation changes.
     */
    public StoreLeftMenuFragment storeLeftMenuFragment = new StoreLeftMenuFragment();
    private String extraItemId;
    /**
     * From FLAG_WISHLIST. onResume adds extraItemId to the wish list once and then clears it.
     */
    private boolean addWishList = false;

    /**
     * Query built by listViewChange for the new list page and recorded in history.
     */
    private String mPramString;


    /**
     * BadgeObject保持用Handler
     */
    private NotifHistoryInfoHandler mNotifHistoryInfoHandler = new NotifHistoryInfoHandler();

    //endregion definition of consts/variables

    //region Activity lifecycle

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //フォアグランドgoogle analyticsログイベント
        Bus.getInstance().register(this);
        // The Bus registration just above pairs with the unregister in onDestroy, so
        // onClickFabEvent only fires while this instance is alive.
        FirebaseAnalyticsUtil.countupStoreImp();
        //キーボードを隠す
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The layout must be set before any findViewById below, including the ones inside
        // setSideMenu and setBottomSheet.
        setContentView(R.layout.store_base_layout);
        //遷移情報格納Array
        mPageUrlList.clear();
        // The history lists are static and survive earlier instances, so both are emptied before
        // this instance adds any pages.
        mPageTitleList.clear();
        //ステージング、本番
        if (NetConfig.direction == 0) {
            // NetConfig.direction selects the environment: 0 gives production and 1 gives staging.
            // Any other value leaves isStaging at its default of false. setCookie and addWishList
            // choose their domains from this flag.
            isStaging = false;
        } else if (NetConfig.direction == 1) {
            isStaging = true;
        }
        //全ジャンルから商品一覧表示
        START_PAGE_URL = StoreDef.makeStartPageUrl();
        String model = Build.MODEL;
        //端末ごとの対応 後で追加
        String clearList[] = getResources().getStringArray(R.array.store_clear_cache_device);

        // Cookies are written before any WebView page is created, so the first store request
        // already carries the device cookie and, when logged in, the assertion cookie.
        setCookie();
        //Intentの受け渡し
        Intent intent = getIntent();
        //新着書籍情報 UI選択画面からの遷移
        isNewRelease = intent.getBooleanExtra(EXTRA_NEWRELEASE, false);
        //著者IDから著者名取得
        int authorId = intent.getIntExtra(EXTRA_AUTHOR, 0);
        // An author id above 0 is looked up in the local database. Only the first Author's name is
        // kept, in authorProgramId; a null or empty result leaves it null.
        if (authorId > 0) {
            Object array = NativeMethod4Viewer.instance.getAuthorArray(authorId, false, null);
            if (array != null) {
                Author[] authorArray = (Author[]) array;
                if (authorArray.length > 0) {
                    Author author = authorArray[0];
                    authorProgramId = author.getName();
                }
            }
        }
        authorName = intent.getStringExtra(EXTRA_AUTHOR_NAME);
        publisherName = intent.getStringExtra(EXTRA_PUBLISHER);
        genreId = intent.getStringExtra(EXTRA_GENRE);
        //ジャンル名
        genreName = intent.getStringExtra(EXTRA_GENRE_NAME);
        featureUrl = intent.getStringExtra(EXTRA_FEATURE_URL);
        //レビューIDからProgramID取得
        int reviewId = intent.getIntExtra(EXTRA_REVIEW, 0);
        // A review id resolves to a program id, which makes onResume open that item's detail page.
        if (reviewId > 0) {
            reviewProgramId = NativeMethod4Common.instance.getProgramId(reviewId, null);
        }
        //タイトルID取得
        int titleId = intent.getIntExtra(EXTRA_TITLEID, 0);
        // A positive titleId wins. Otherwise a non-empty series title id string from
        // EXTRA_TITLEID_SERIES is used directly.
        if (titleId > 0) {
            titleProgramId = NativeMethod4Common.instance.getTitleId(titleId, null);
        } else {
            //シリーズのタイトルID
            String seriesTitleId = intent.getStringExtra(EXTRA_TITLEID_SERIES);
            if (seriesTitleId != null && !seriesTitleId.equals("")) {
                titleProgramId = seriesTitleId;
            }
        }

        //アプリ間連携の書誌詳細表示からProgramID取得
        extraProgramId = intent.getStringExtra(EXTRA_PROGRAMID);
        isSample = intent.getBooleanExtra(FLAG_SAMPLE, false);
        addWishList = intent.getBooleanExtra(FLAG_WISHLIST, false);
        extraItemId = intent.getStringExtra(EXTRA_ITEMID);
        PropertyUtil.setActivityCode(50);

        // The screen starts with the main app bar; list pages switch to STORE_APP_BAR_TYPE_LIST.
        setAppBar(STORE_APP_BAR_TYPE_MAIN);

        mProgress = (ProgressBar) findViewById(R.id.view_actionbar_progress);
        mAddWishListProgress = (ProgressBar) findViewById(R.id.progressBar_add_wish_list);

        //デバイス選択の保存がない場合で大画面の場合は表紙モード
        boolean isModeXLarge = DeviceUtil.isScreenSizeXLarge(StoreActivity.this);

        // A negative saved device selection means none was chosen yet. Extra-large screens then
        // default to TABLET with thumbnail mode, and other screens to SMARTPHONE with list mode. A
        // saved choice keeps the stored thumbnail setting. The result is written back so later
        // reads agree.
        if (PropertyUtil.getStoreViewDeviceSelect() < 0 && isModeXLarge) {
            PropertyUtil.setStoreViewDeviceSelect(StoreDef.TABLET);
            isThumbnailMode = true;
        } else if (PropertyUtil.getStoreViewDeviceSelect() < 0) {
            PropertyUtil.setStoreViewDeviceSelect(StoreDef.SMARTPHONE);
            isThumbnailMode = false;
        } else {
            isThumbnailMode = PropertyUtil.isThumbnailViewMode();
        }
        PropertyUtil.setStoreThumbnailViewMode(isThumbnailMode);
        //カートURLの値取得
        getCartUrlString();
        // Cart URLs start loading just above. setSideMenu creates mDrawer, which
        // setGestureControl, onKeyDown and onConfigurationChanged rely on later.
        setSideMenu();
        setBottomSheet();
        // Swiping is locked, so pages change only through the setCurrentItem calls made by
        // navigation and back handling.
        mPager = (LockableViewPager) findViewById(R.id.pager);
        //Pagerへのスワイプは無効
        LockableViewPager.setSwipeLocked(true);
        //ページャーアダプタ
        mPagerAdapter = new MutablePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The pager listener trims history once the user has moved back; see ViewPagerListener.
        mPager.addOnPageChangeListener(mPagerListener);
        //ソフトキーボード表示時に表示されているボタンを隠す
        this.setKeyboardListener(new StoreActivity.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                FloatingActionButton mainFab = (FloatingActionButton) findViewById(R.id.store_fab_main);
                FloatingActionButton subFab = (FloatingActionButton) findViewById(R.id.store_fab_sub);
                // Both floating buttons are hidden while the soft keyboard is open. When it closes
                // they come back, and backPageFabVisibility hides them again on cart or bulk-buy
                // pages.
                if (visible) {
                    mainFab.hide();
                    subFab.hide();
                } else {
                    mainFab.show();
                    subFab.show();
                    backPageFabVisibility();
                }
            }
        });
        //Fabの定義
        mSpeedDialView = findViewById(R.id.store_speed_dial_menu);

    }

    //ジェスチャ領域設定
    private void setGestureControl() {
        // ジェスチャ領域を設定する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Posted so the drawer is laid out and its bounds are real. When gesture-back control
            // is enabled, the whole drawer area is excluded from system back gestures; otherwise
            // an empty rectangle replaces any earlier exclusion. The block runs only on Android 10
            // (Q) and later, where the exclusion API exists.
            mDrawer.post(new Runnable() {
                @Override
                public void run() {
                    final Rect rect = new Rect();
                    final List<Rect> systemGestureExclusionRects = List.of(rect);
                    if (PropertyUtil.isGestureBackControl()) {
                        rect.set(mDrawer.getLeft(), mDrawer.getTop(), mDrawer.getRight(), mDrawer.getBottom());
                    } else {
                        rect.set(0, 0, 0, 0);
                    }
                    ViewCompat.setSystemGestureExclusionRects(mDrawer, systemGestureExclusionRects);
                }
            });
        }
    }

    private void setAppBar(int appBarTYpe) {
        // Skips when the activity is finishing or destroyed, because a fragment transaction cannot
        // be committed then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        switch (appBarTYpe) {
            case STORE_APP_BAR_TYPE_MAIN: {
                // replace swaps the app bar fragment in the frame. An unknown type leaves the
                // transaction empty.
                fragmentTransaction.replace(R.id.store_appbar_frame, FragmentInstantiator.instance(StoreMainAppBarFragment.class));
                break;
            }
            case STORE_APP_BAR_TYPE_LIST: {
                fragmentTransaction.replace(R.id.store_appbar_frame, FragmentInstantiator.instance(StoreListAppBarFragment.class));
                break;
            }
        }
        // commit throws IllegalStateException once instance state has been saved. The exception is
        // logged and the app bar stays as it was.
        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            LogUtil.E(getClass(), e);
        }
    }

    private void setSideMenu() {
        // The static bookmark lists are filled from preferences before the left menu fragment is
        // committed.
        getBookMarkArray();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mDrawer = findViewById(R.id.drawer);
        // Passes the current width in dp to the drawer; onConfigurationChanged repeats this call
        // when the configuration changes.
        mDrawer.onScreenSizeChanged(getResources().getConfiguration().screenWidthDp);

        // サイドメニューの判定を追加
        if (PropertyUtil.getCommonSideMenuRange() == -1) {
            // A side-menu range of -1 keeps the drawer locked closed.
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {
            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
                //サイドメニューを開いたタイミングで見たとする
                NotifHistoryInfoHandler notifHistoryInfoHandler = getNotifHistoryInfoHandler();
                // Opening the drawer counts as seeing notifications, so the menu-icon badge place
                // gets its latest-seen date stored.
                notifHistoryInfoHandler.setNotifHistoryLatestDate(BadgeManager.BadgePlaceType_Notification.MENU_ICON);
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });

        fragmentTransaction.replace(R.id.frame_leftmenu, storeLeftMenuFragment);
        fragmentTransaction.commit();
    }

    public void setBottomSheet() {
        View bottomSheetView = findViewById(R.id.bottomsheet);
        // The bottom sheet starts hidden and stays hideable. onKeyDown hides it on back before any
        // page is popped.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setHideable(true);
    }

    /**
     * 二重処理
     *
     * @return 処理できるか
     */
    public static boolean isClickEvent() {
        // Accepts at most one click per CLICK_DELAY (1000 ms) across all instances. Example: with
        // the last accepted click at t=5000, a click at 5400 gives elapsed 400 < 1000 and returns
        // false without moving the mark. A click at 6100 gives 1100, is accepted, and moves the
        // mark to 6100.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - mOldClickTime;
        if (elapsedTime < CLICK_DELAY) {
            return false;
        }
        mOldClickTime = currentClickTime;
        return true;
    }

    /**
     * ブックマークをカンマ区切りで保存
     **/
    public void saveBookMark() {
        // Joins the static bookmark lists with commas and stores both strings. Example: params
        // [p1, p2] and titles [t1, t2] give "p1,p2" and "t1,t2". The loop adds every entry but the
        // last with a trailing comma, then adds the last one alone. Empty lists store null for
        // both. Titles are read by the same index as params, so the two lists must have equal
        // length.
        StringBuilder parmBuilder = new StringBuilder();
        StringBuilder titleBuilder = new StringBuilder();
        for (int i = 0; i < mNativeParmList.size() - 1; i++) {
            parmBuilder.append(mNativeParmList.get(i)).append(",");
            titleBuilder.append(mNativeTitleList.get(i)).append(",");
        }
        if (mNativeParmList.size() > 0) {
            String parm = parmBuilder.append(mNativeParmList.get(mNativeParmList.size() - 1)).toString();
            String title = titleBuilder.append(mNativeTitleList.get(mNativeTitleList.size() - 1)).toString();
            PropertyUtil.setStoreBookMarkListPram(parm);
            PropertyUtil.setStoreBookMarkListTitle(title);
        } else {
            PropertyUtil.setStoreBookMarkListPram(null);
            PropertyUtil.setStoreBookMarkListTitle(null);
        }
    }

    /**
     * 保存されたブックマークの読み込み
     **/
    private void getBookMarkArray() {
        // Clears and refills both static lists from the saved comma strings; a null or empty
        // string leaves that list empty. Params and titles are split separately, so their sizes
        // match only when saveBookMark wrote them together.
        mNativeParmList.clear();
        mNativeTitleList.clear();
        String bookMarkPram = PropertyUtil.getStoreBookMarkListPram();
        String bookMarkTitle = PropertyUtil.getStoreBookMarkListTitle();
        if (bookMarkPram != null && bookMarkPram.length() != 0) {
            String[] pramArray = bookMarkPram.split(",");
            for (int i = 0; i < pramArray.length; i++) {
                mNativeParmList.add(pramArray[i]);
            }
        }
        if (bookMarkTitle != null && bookMarkTitle.length() != 0) {
            String[] titleArray = bookMarkTitle.split(",");
            for (int i = 0; i < titleArray.length; i++) {
                mNativeTitleList.add(titleArray[i]);
            }
        }
    }


    @Override
    protected void onPause() {
        // Bookmarks and view mode are saved on each pause because onResume reloads both from
        // preferences.
        saveBookMark();
        PropertyUtil.setStoreThumbnailViewMode(isThumbnailMode);
        System.gc();
        // 画面ロックを開始
        startLockTimer();
        // The pause time is stored for screen selection; onResume resets it to -1.
        PropertyUtil.setScreenSelectionTime(System.currentTimeMillis());
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gesture exclusion is reapplied on each resume so the current gesture-back setting takes
        // effect.
        setGestureControl();
        // When offline, only the start page is added; login, screen selection and intent handling
        // are all skipped.
        if (!NetworkUtil.isNetworkConnected()) {
            viewWebPage();
            return;
        }
        //画面選択
        startScreenSelection();
        PropertyUtil.setScreenSelectionTime(-1L);
        LastModeManager.setLastMode(LastModeManager.LastMode.CATALOG);
        // Launches SampleActivity once for FLAG_SAMPLE, passing the program id and the redirectUrl
        // extra, then clears the flag so later resumes do not repeat it.
        if (isSample) {
            Intent intent = new Intent(this, SampleActivity.class);
            intent.putExtra("programId", extraProgramId);
            intent.putExtra("redirectUrl", getIntent().getStringExtra("redirectUrl"));
            startActivity(intent);
            isSample = false;
        }

        // The same one-shot pattern applies to FLAG_WISHLIST: the item is added once and the flag
        // is cleared.
        if (addWishList) {
            FirebaseAnalyticsUtil.sendWishListLogEvent(this.getApplicationContext(), "storeScheme");
            processAddWish(extraItemId);
            addWishList = false;
        }
        setCookie();
        System.gc();

        //ブックマークArrayの読み込み
        getBookMarkArray();
        //表紙モードの取得
        isThumbnailMode = PropertyUtil.isThumbnailViewMode();

        // If dispose has already nulled the pager or the adapter, the activity finishes.
        if (mPager == null || null == mPagerAdapter) {
            dispose();
            finish();
        }
        // for app launch source in background.
        if (didEnterForeground()) {
            // check media
            if (!isStorageMounted()) {
                // Returning to the foreground with storage unmounted shows the storage dialog and
                // stops the rest of resume. Otherwise remote config is fetched.
                showStorageChangeDialog();
                return;
            }
            RemoteConfigUtil.fetch(null);
        }
        PropertyUtil.setLastStartedActivity("lastactivity", this.getClass().getName(), false);
        // Checks in the background whether this device is over the registration limit; see
        // CheckMachineRegistrationTask.
        new CheckMachineRegistrationTask().executeParallel();

        // Background login check for accounts that are not logged out. When checkLogin returns -1
        // and the automatic login also fails, status codes 4, 5 or 13 log the account out.
        new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {

            @Override
            protected Void doInBackground(Void... params) {
                // 未ログインでない場合
                if (!AccountUtil.isLoggedout()) {
                    // 自動ログイン
                    LoginService login = new LoginService();
                    if (login.checkLogin(false, null) == -1
                            && !login.autoLoginWithoutBroadcast(10, null)) {
                        if (login.getStatusCode() == 4
                                || login.getStatusCode() == 5
                                || login.getStatusCode() == 13) {
                            login.logout(null);
                        }
                    }
                }
                return null;
            }

        }.executeParallel();

        // Any intent target triggers special routing. A new-release request while logged out asks
        // the user to log in: positive returns to root and cancel shows the start page. Otherwise
        // a review or program id opens its detail page and resume carries on, while the other
        // targets go to continuePublicationCheack and resume ends there.
        if (isNewRelease || authorProgramId != null || reviewProgramId != null || titleProgramId != null || authorName != null || publisherName != null || genreId != null) {
            if (isNewRelease && AccountUtil.isLoggedout()) {
                StoreDialogFragment dialogFragment = new StoreDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), StoreDialogFragment.TYPE_LOGIN_CONFIRM, null, new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            backToRoot(true);
                        }
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment dialog) {
                        viewWebPage();
                    }
                });
            } else {
                if (reviewProgramId != null || extraProgramId != null) {
                    viewWebPage();
                } else {
                    continuePublicationCheack();
                    return;
                }
            }
        }

        // With at most one history entry, an automatic login is run, and removePages then rebuilds
        // the pager from the start page.
        if (mPageUrlList.size() <= 1) {
            LoginService loginService = new LoginService();
            loginService.autoLogin(10, new SimpleLoginServiceListener() {
                @Override
                public void onLogin(boolean success, int statusCode, String message, EventObject obj) {
                    removePages();
                }
            });
        }

        // 評価連携に失敗していた場合もう一度登録する
        RatingDialogFragment.getRateAccessFailsArray();

        // Ratings that failed to reach the server are kept as "bookId=rate" strings and resent
        // here. For "12=8", book 12 is resolved to its program and item ids and rate 8 is
        // registered. Once every request has been started, the saved list is cleared and the
        // cleared list is saved.
        if (RatingDialogFragment.mRateAccessFailsList.size() > 0) {
            for (int i = 0; i < RatingDialogFragment.mRateAccessFailsList.size(); i++) {
                String[] arr = RatingDialogFragment.mRateAccessFailsList.get(i).split("=");
                int bookId = Integer.parseInt(arr[0]);
                int rate = Integer.parseInt(arr[1]);
                String programId = NativeMethod4Common.instance.getProgramId(bookId, null);
                String itemId = NativeMethod4Common.instance.getItemId(bookId, null);
                BookService service = new BookService();
                service.registerBookRating(programId, itemId, rate, new SimpleBookServiceListener() {
                    @Override
                    public void onRegisterBookRating(boolean success, int status, String mes, EventObject event) {
                        Log.d("RatingResult", "status: " + status + " / message: " + mes);
                    }
                });
            }
            RatingDialogFragment.mRateAccessFailsList.clear();
            RatingDialogFragment.saveRateAccessFailsArray();
        }
        // The catalog tutorial runs only until startCatalogTutorial marks it done.
        if (!PropertyUtil.isCatalogOpenDone()) {
            startCatalogTutorial();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the Bus and empties the static history lists so a later instance starts
        // clean.
        Bus.getInstance().unregister(this);
        mPageUrlList.clear();
        mPageTitleList.clear();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer resize for the new width.
        mDrawer.onScreenSizeChanged(newConfig.screenWidthDp);
    }

    /**
     * url履歴及び、PagerArrayをすべて除去
     **/
    public void removePages() {
        // Resets navigation. Both history lists are emptied and a fresh adapter replaces the old
        // one, detaching the existing page views. viewWebPage then adds the first page using the
        // same precedence as at start, so a program or item id that is still set reopens its
        // detail page.
        if (mPageUrlList != null) {
            mPageUrlList.clear();
        }
        if (mPageTitleList != null) {
            mPageTitleList.clear();
        }

        mPagerAdapter = null;
        mPagerAdapter = new MutablePagerAdapter(getSupportFragmentManager());
        if (mPager != null) {
            mPager.removeAllViews();
            mPager.setAdapter(null);
            mPager.setAdapter(mPagerAdapter);
        }
        setCookie();
        viewWebPage();
        // The main app bar is applied one second later rather than now. nativeFlag returns to
        // false to match that bar.
        Handler hander = new Handler(Looper.getMainLooper());
        hander.postDelayed(delayAppBar, 1000);
        nativeFlag = false;
    }

    /**
     * カートURLの値取得
     **/
    private void getCartUrlString() {
        // When offline, the cart fields stay empty strings and the cart actions do nothing.
        if (!NetworkUtil.isNetworkConnected()) {
            return;
        }
        NetUtility netUtility = new NetUtility();
        // 内部で使っているクライアントの初期化
        netUtility.initialize();
        // Fetches both cart links off the main thread. Type 1 gives the e-book cart, normalized by
        // urlCheack. The present cart is derived by replacing "ecart" with "pcart" in it, so
        // ".../ecart/x" becomes ".../pcart/x". Type 0 gives the paper cart, used as is.
        new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {
            @Override
            protected Void doInBackground(Void... params) {
                BookService bookService = new BookService();
                NetCartUrl eCart = bookService.getCartUrl(1);
                NetCartUrl pCart = bookService.getCartUrl(0);

                eBookCartUrlString = StoreUrlCheack.urlCheack(eCart.getLinkUrl());
                presentCartUrlString = eBookCartUrlString.replace("ecart", "pcart");
                paperCartUrlString = pCart.getLinkUrl();

                return null;
            }
        }.executeParallel();
    }

    /**
     * カート展開
     **/
    public void openCart(boolean isEbook) {
        // The e-book cart opens inside the pager through linkViewChange; the paper cart is handed
        // to another app with ACTION_VIEW. Nothing happens while the matching URL is still empty.
        Uri uri;

        if (isEbook) {

            if (!eBookCartUrlString.equals("") && eBookCartUrlString != null) {
                FirebaseAnalyticsUtil.openCartLogEvent("store_ecart", this.getApplicationContext());
                linkViewChange(eBookCartUrlString);
            }

        } else {
            if (!paperCartUrlString.equals("")) {
                if (paperCartUrlString != null) {
                    uri = Uri.parse(paperCartUrlString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    FirebaseAnalyticsUtil.openCartLogEvent("store_pcart", this.getApplicationContext());
                }
            }
        }
    }

    /**
     * quick検索
     **/
    public void wordsearch(String keyWord, boolean isEbook) {
        // A Uri.Builder with no scheme or host yields "?keyword=...&bookType=0&...", and the split
        // on '?' keeps only the encoded query. ebookFlag is 1 for e-books, preorderFlag is 2 when
        // reserve items are shown, and bookEdition is "combined" unless fascicles are visible.
        String pram = new Uri.Builder().appendQueryParameter("keyword", keyWord).appendQueryParameter("bookType", "0")
                .appendQueryParameter("ebookFlag", !isEbook ? "0" : "1").appendQueryParameter("preorderFlag", PropertyUtil.getStoreDisplayReserve() ? "2" : "0")
                .appendQueryParameter("bookEdition",PropertyUtil.visibleFascicle() ? "" : "combined").appendQueryParameter("ver", "2.0.0.0")
                .build().toString().split("\\?")[1];
        //ヒストリ情報の送信
        FirebaseAnalyticsUtil.keywordSearchLogEvent(pram, this.getApplicationContext());
        int action = StoreDef.STORE_ACTION_MODE_SEARCH;
        // A history entry and a list page are added together so the pager position and history
        // index stay aligned. setParm runs only after the fragment has been added.
        mPageUrlList.add(makeNativePram(pram, action));
        mPageTitleList.add("");
        StoreListFragment fragment = StoreListFragment.newInstance(null);
        mPagerAdapter.addPageFragment(fragment);
        mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
        fragment.setParm(pram, action, isThumbnailMode);
        setAppBar(STORE_APP_BAR_TYPE_LIST);
    }

    /**
     * 同期の途中リクエスト
     **/
    private void syncPurchaseProcess(){
        // Requests a sync with type 15 through a local broadcast; sendBroadcastSync runs the
        // registered receivers before it returns.
        Intent syncIntent = new Intent("syncrequest");
        syncIntent.putExtra("type", 15);
        LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(syncIntent);
    }

    /**
     * bookmarkのタイトルクリック
     **/
    public void markPageView(String pageUrl, int pageAction) {
        // listViewChange reads fromBookMark to take the bookmark path, and it resets the flag
        // there.
        fromBookMark = true;
        listViewChange(pageUrl, pageAction);
    }

    /**
     * カテゴリー内ソート
     *
     * @param categoryTitle      タイトル名
     * @param itemSearchPram     パラメータ
     * @param categoryDisplyType 表示タイプ（リスト或いは、画像）
     */
    public void addListPageFragment(String categoryTitle, String itemSearchPram, int categoryDisplyType) {
        String title = "";
        // The literal "sortlist" marks this history entry; onKeyDown selects the main app bar when
        // backing onto it.
        mPageUrlList.add("sortlist");
        mPageTitleList.add(title);
        categoryString = categoryTitle;
        StoreSortListFragment fragment = StoreSortListFragment.newInstance(null);
        mPagerAdapter.addPageFragment(fragment);
        mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
        fragment.setParm(categoryString, itemSearchPram, categoryDisplyType);
        setAppBar(STORE_APP_BAR_TYPE_MAIN);
    }

    /**
     * WebViewページへの遷移
     */
    public void linkViewChange(String selfUrl) {
        //URLidチェック
        if (!selfUrl.equals(eBookCartUrlString) && !selfUrl.equals(presentCartUrlString)) {
            selfUrl = StoreUrlCheack.urlCheack(selfUrl);
        }
        //同じURLが選択された場合リロードしない
        if (selfUrl.equals(mSelfUrl)) {
            return;
        }
        //同じURLがある場合はそこからリロード
        if (mPageUrlList.contains(selfUrl)) {
            // For a URL already in history, the pager jumps to that index and the fragment there
            // is replaced, so the page reloads. Entries after it are left for ViewPagerListener to
            // trim once scrolling settles. A new URL is appended with its own fragment.
            int position = mPageUrlList.indexOf(selfUrl);
            mPager.setCurrentItem(position, true);
            StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
            mPagerAdapter.replacePageFragment(fragment, position);
            fragment.setWebPage(new WebPageClient(selfUrl), new MainWebChromeClient(selfUrl), selfUrl);
        } else {
            mPageUrlList.add(selfUrl);
            StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
            fragment.setWebPage(new WebPageClient(selfUrl), new MainWebChromeClient(selfUrl), selfUrl);
            mPagerAdapter.addPageFragment(fragment);
            mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
        }
        setAppBar(STORE_APP_BAR_TYPE_MAIN);
    }

    /**
     * Nativeリスト表示
     *
     * @param selfUrl 遷移先URL
     * @param action  StoreDef 追加表示先の定義
     */
    public void listViewChange(String selfUrl, int action) {

        //サムネイル用のパラメータ修正
        if (selfUrl.endsWith("thumbnail")) {
            // A trailing "thumbnail" marker is cut off, so "a=1&thumbnail" becomes "a=1&".
            selfUrl = selfUrl.split("thumbnail")[0];
        }
        FirebaseAnalyticsUtil.storeLogEvent(selfUrl, this.getApplicationContext());

        // paramUrl is normalized for the current settings, while selfUrl keeps the caller's text
        // for the category and bookmark paths below.
        String paramUrl = selfUrl;
        // With safe search off, displayCtrl=1 is turned into 0; with it on, 0 is turned into 1.
        // Each branch leaves a trailing '&'. Example with safe search off: "k=v&displayCtrl=1"
        // becomes "k=v&displayCtrl=0&".
        if (!PropertyUtil.isStoreSafeSearch() && paramUrl.contains("displayCtrl=" + "1")) {
            //表示区分のパラメータが存在する場合に制御
            if (paramUrl.endsWith("&")) {
                paramUrl = paramUrl.replace("displayCtrl=" + "1", "displayCtrl=" + "0");
            } else {
                paramUrl = paramUrl.replace("displayCtrl=" + "1", "displayCtrl=" + "0") + "&";
            }
        } else if (PropertyUtil.isStoreSafeSearch() && paramUrl.contains("displayCtrl=" + "0")) {
            if (paramUrl.endsWith("&")) {
                paramUrl = paramUrl.replace("displayCtrl=" + "0", "displayCtrl=" + "1");
            } else {
                paramUrl = paramUrl.replace("displayCtrl=" + "0", "displayCtrl=" + "1") + "&";
            }
        } else if (!PropertyUtil.isStoreSafeSearch() && paramUrl.contains("displayCtrl")) {
            if (paramUrl.endsWith("&")) {
                paramUrl += "displayCtrl=" + "0&";
            } else {
                paramUrl += "&displayCtrl=" + "0&";
            }
        } else {
            if (!paramUrl.endsWith("&")) paramUrl = paramUrl + "&";
        }


        // The reader-only setting applies readerFlag=1 where a reader flag is present. With the
        // setting off, any readerFlag=1 becomes 0. Each branch ends with '&' so the next parameter
        // can be appended.
        if (PropertyUtil.isStoreDisplayOnlyReader()) {
            if (paramUrl.contains("readerFlag=1")) {
                if (paramUrl.endsWith("&")) {
                    paramUrl = paramUrl + "readerFlag=1&";
                } else {
                    paramUrl = paramUrl + "&readerFlag=1&";
                }
            } else if (paramUrl.contains("readerFlag=0")) {
                paramUrl = paramUrl.replace("readerFlag=0", "readerFlag=1");
                if (!paramUrl.endsWith("&")) {
                    paramUrl = paramUrl + "&";
                }
            }
        } else {
            if (paramUrl.contains("readerFlag=1")) {
                paramUrl = paramUrl.replace("readerFlag=1", "readerFlag=0");
            }
            if (!paramUrl.endsWith("&")) {
                paramUrl = paramUrl + "&";
            }
        }

        // Free lists get order=salesWeb appended, and the next check restores the trailing '&'.
        if (paramUrl.contains("listType=free")) {
            paramUrl=paramUrl+"order=salesWeb";
        }

        if (!paramUrl.endsWith("&")) {
            paramUrl = paramUrl + "&";
        }

        // preorderFlag is brought in line with the reserve setting, 2 when reserve items are shown
        // and 0 otherwise, in the same way as displayCtrl.
        if (!PropertyUtil.getStoreDisplayReserve() && paramUrl.contains("preorderFlag=2")) {
            //表示区分のパラメータが存在する場合に制御
            if (selfUrl.endsWith("&")) {
                paramUrl = paramUrl.replace("preorderFlag=2", "preorderFlag=0");
            } else {
                paramUrl = paramUrl.replace("preorderFlag=2", "preorderFlag=0") + "&";
            }
        } else if (PropertyUtil.getStoreDisplayReserve() && paramUrl.contains("preorderFlag=0")) {
            if (selfUrl.endsWith("&")) {
                paramUrl = paramUrl.replace("preorderFlag=0", "preorderFlag=2");
            } else {
                paramUrl = paramUrl.replace("preorderFlag=0", "preorderFlag=2") + "&";
            }
        } else if (!PropertyUtil.getStoreDisplayReserve() && paramUrl.contains("preorderFlag")) {
            if (selfUrl.endsWith("&")) {
                paramUrl += "preorderFlag=" + "0&";
            } else {
                paramUrl += "&preorderFlag=" + "0&";
            }
        } else if (PropertyUtil.getStoreDisplayReserve() && paramUrl.contains("preorderFlag")) {
            if (selfUrl.endsWith("&")) {
                paramUrl += "preorderFlag=" + "2&";
            } else {
                paramUrl += "&preorderFlag=" + "2&";
            }
        }

        Log.d("Store", "URL: " + paramUrl);

        //apiURLの最後に条件追加
        String[] urlArray = paramUrl.split("\\.php\\?");
        String url = urlArray[0];
        String par = "bookType=0&ebookFlag=1&ver=2.0.0.0";
        int index;
        //api urlの場合
        if (urlArray.length > 1) {
            if (paramUrl.endsWith("&")) {
                par = urlArray[1] + "ver=2.0.0.0";
            } else if (!urlArray[1].startsWith("&listTitle")) {
                par = urlArray[1] + "&ver=2.0.0.0";
            }
            index = 1;
        } else {
            //パラメータのみの場合
            if (fromBookMark) {
                par = selfUrl;
            }
            index = 0;
        }

        // On the notify-list path, the query gains the login assertion id, the member id and
        // notificationType=5.
        if (url.endsWith(getString(R.string.store_action_notifylist))) {
            LoginService checkLoginService = new LoginService();
            String assertionId = checkLoginService.getAssertionId();
            String bookwebId = AccountUtil.getMemberId();
            par = urlArray[index] + "assertionId=" + assertionId + "&bookwebId=" + bookwebId + "&notificationType=5" + "&ver=2.0.0.0";
        }

        // The ending of the API path, matched against string resources, picks the list mode.
        // Search and ranking prepend bookEdition=combined unless fascicles are visible.
        if (url.endsWith(getString(R.string.store_action_serch))) {
            mMode = StoreDef.STORE_ACTION_MODE_SEARCH;
            if (!PropertyUtil.visibleFascicle()) {
                par = "bookEdition=combined&" + par;
            }
        } else if (url.endsWith(getString(R.string.store_action_ranking))) {
            mMode = StoreDef.STORE_ACTION_MODE_RANKING;
            if (!PropertyUtil.visibleFascicle()) {
                par = "bookEdition=combined&" + par;
            }
        } else if (url.indexOf(getString(R.string.store_action_feature)) >= 0) {
            mMode = StoreDef.STORE_ACTION_MODE_FEATURE;
        } else if (url.endsWith(getString(R.string.store_action_wishlist))) {
            // Wish lists need a login. A logged-out user is offered a login, where positive goes
            // back to root, and no page is added.
            if (AccountUtil.isLoggedout()) {
                StoreDialogFragment dialogFragment = new StoreDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), StoreDialogFragment.TYPE_LOGIN_CONFIRM_WISH, null, new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            backToRoot(true);
                        }
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment dialog) {
                    }
                });
                return;
            }
            LoginService checkLoginService = new LoginService();
            String assertionId = checkLoginService.getAssertionId();
            String bookwebId = AccountUtil.getMemberId();
            // The wish-list query is rebuilt from scratch with the member id, assertion id and
            // version, replacing the parsed query.
            par = new Uri.Builder().appendQueryParameter("bookwebId", bookwebId).appendQueryParameter("assertionId", assertionId).appendQueryParameter("ver", "2.0.0.0").build().toString();
            mMode = StoreDef.STORE_ACTION_MODE_WISHLIST;
        } else if (url.endsWith(getString(R.string.store_action_osusume))) {
            mMode = StoreDef.STORE_ACTION_MODE_OSUSUME;

        } else if (url.endsWith(getString(R.string.store_action_notifylist))) {
            // Notify lists get their own query, with preorderFlag 0 changed to 2, and a
            // StoreNotificationFragment page. This path adds no title entry and returns before the
            // common list code.
            LoginService checkLoginService = new LoginService();
            String assertionId = checkLoginService.getAssertionId();
            String bookwebId = AccountUtil.getMemberId();
            String apiUrl = urlArray[index] + "&assertionId=" + assertionId + "&bookwebId=" + bookwebId + "&notificationType=5" + "&ver=2.0.0.0";
            //新着書籍の場合のプリオーダーパラメータ付与
            if (apiUrl.contains("preorderFlag=" + "0")) {
                apiUrl = apiUrl.replace("preorderFlag=" + "0", "preorderFlag=" + "2");
            }
            mPageUrlList.add(makeNativePram(apiUrl, mMode));
            StoreNotificationFragment fragmentNotificationPage = StoreNotificationFragment.newInstance(null);
            mPagerAdapter.addPageFragment(fragmentNotificationPage);
            mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
            fragmentNotificationPage.setParm(apiUrl, mMode, isThumbnailMode);
            setAppBar(STORE_APP_BAR_TYPE_LIST);
            return;

        } else if (url.endsWith(getString(R.string.store_action_series))) {
            // Series lists prepend series ordering and the e-book filters, and they run in search
            // mode.
            String p = "bookType=0&order=series&ebookFlag=1&";
            par = p + par;
            if (!PropertyUtil.visibleFascicle()) {
                par = "bookEdition=combined&" + par;
            }

            mMode = StoreDef.STORE_ACTION_MODE_SEARCH;
        } else {
            // Any other path keeps the saved action for a bookmark and treats everything else as a
            // search. bookType=0 is added when it is missing.
            if (fromBookMark) {
                mMode = action;
            } else {
                //その他パラメータのみの場合他、検索
                mMode = StoreDef.STORE_ACTION_MODE_SEARCH;
            }
            if (!par.contains("bookType")) par = "bookType=0&" + par;
        }
        mPramString = par;
        // History gets "<mode>=action<query>". For example, mode 3 with "k=v" gives "3=actionk=v",
        // and ViewPagerListener later parses the 3 back into mMode.
        mPageUrlList.add(makeNativePram(mPramString, mMode));
        mPageTitleList.add("");

        StoreListFragment fragment = StoreListFragment.newInstance(null);
        // On the bookmark path, the saved raw value and action go into the fragment arguments
        // instead of setParm. The flag is reset and mMode is set to 0.
        if (fromBookMark) {
            fromBookMark = false;
            mPramString = selfUrl;
            mMode = 0;
            fragment.getArguments().putString("parm", mPramString);
            fragment.getArguments().putInt("type", action);
            fragment.getArguments().putBoolean("position", false);
            mPagerAdapter.addPageFragment(fragment);
            mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
            setAppBar(STORE_APP_BAR_TYPE_LIST);
            return;
        }

        setAppBar(STORE_APP_BAR_TYPE_LIST);
        mPagerAdapter.addPageFragment(fragment);
        mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
        keepPositionFlag = false;

        // action < 0 (WebPageClient passes -1) uses the query and mode derived above. A category
        // action is shown as a search of the raw value, and other actions pass the raw value with
        // that action.
        if (action < 0) {
            fragment.setParm(mPramString, mMode, isThumbnailMode);
        }
        //カテゴリー内ソートアクション
        else if (action == StoreDef.STORE_ACTION_MODE_CATEGORY) {
            action = StoreDef.STORE_ACTION_MODE_SEARCH;
            mMode = action;
            fragment.setParm(selfUrl, action, isThumbnailMode);
        } else {
            mMode = action;
            fragment.setParm(selfUrl, action, isThumbnailMode);
        }
    }

    /**
     * Encodes a native page for history. The text before "=action" must be an integer mode,
     * because ViewPagerListener passes it to parseInt.
     */
    public String makeNativePram(String itemName, int actionId) {
        return actionId + "=action" + itemName;
    }

    public void setSortPramUrl(String itemName, int actionId) {
        // Overwrites the newest history entry after the sort changes, so at least one entry must
        // exist.
        mPageUrlList.set(mPageUrlList.size() - 1, makeNativePram(itemName, actionId));
        for (int i = 0; i < mPageUrlList.size(); i++) {
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    //本棚ポジションのリセット
    private void resetBookShelfPosition() {
        // Resets the default bookshelf after a purchase. Its last-read data and sort flag are
        // zeroed, the first shelf returned by getShelfArray has its last-read data zeroed, and the
        // default shelf becomes the last opened, non-smart shelf.
        NativeMethod4Library library = NativeMethod4Library.instance;
        int default_book_shelfId = library.getDefaultBookShelfID(null);
        Shelf library_shelf = ((Shelf[]) library.getShelfArray(default_book_shelfId, 0, 1, false, null))[0];
        library.updateBookShelfLastReadingData(default_book_shelfId, 0, 0, 0, null);
        library.updateBookShelfSortFlag(default_book_shelfId, 0, null);
        library.updateShelfLastReadingData(library_shelf.getShelfId(), 0, 0, null);
        PropertyUtil.setLibraryLastOpenedBookShelf(default_book_shelfId);
        PropertyUtil.setLibraryLastBookShelfSmart(false);
    }

    /**
     * cookieセット確認
     **/
    private void cheackAssertionId() {
        // Works like setCookie, except that when no assertion id exists it waits for the automatic
        // login and writes cookies only in the callback, using the refreshed id.
        LoginService checkLoginService = new LoginService();
        assertionId = checkLoginService.getAssertionId();
        if (assertionId == null) {
            checkLoginService.autoLogin(10, new SimpleLoginServiceListener() {
                @Override
                public void onLogin(boolean success, int statusCode, String message, EventObject obj) {
                    assertionId = checkLoginService.getAssertionId();
                    setCookie();
                }
            });
        } else {
            setCookie();
        }
    }

    private void setCookie() {
        // cookieセット
        final LoginService checkLoginService = new LoginService();
        // A missing assertion id starts an automatic login whose callback stores the new id. The
        // cookies below are written with whatever value assertionId holds at this point.
        assertionId = checkLoginService.getAssertionId();
        if (assertionId == null) {
            checkLoginService.autoLogin(10, new SimpleLoginServiceListener() {
                @Override
                public void onLogin(boolean success, int statusCode, String message, EventObject obj) {
                    assertionId = checkLoginService.getAssertionId();
                }
            });
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // When logged out, all cookies are removed and only the device cookie is set again, so no
        // assertion cookie remains.
        if (AccountUtil.isLoggedout()) {
            cookieManager.removeAllCookies(null);
        }
        String sessionCookie = null;
        String assertionCookie = null;
        String domain = null;
        // The staging flag picks the cookie domain, and the device cookie value says tablet or
        // phone according to the saved device selection.
        if (isStaging) {
            if (PropertyUtil.getStoreViewDeviceSelect() == StoreDef.TABLET) {
                sessionCookie = "X-Ebook-Device=androidtab; domain=" + "stg-ebooks.bookstore.example";
            } else {
                sessionCookie = "X-Ebook-Device=android; domain=" + "stg-ebooks.bookstore.example";
            }
            assertionCookie = "X-Kinoppy-Assertion=" + assertionId + "; domain=" + "stg-ebooks.bookstore.example";
            domain = "stg-ebooks.bookstore.example";
        } else {
            if (PropertyUtil.getStoreViewDeviceSelect() == StoreDef.TABLET) {
                sessionCookie = "X-Ebook-Device=androidtab; domain=" + "ebooks.bookstore.example";
            } else {
                sessionCookie = "X-Ebook-Device=android; domain=" + "ebooks.bookstore.example";
            }
            assertionCookie = "X-Kinoppy-Assertion=" + assertionId + "; domain=" + "ebooks.bookstore.example";
            domain = "ebooks.bookstore.example";
        }

        cookieManager.setCookie(domain, sessionCookie);
        if (!AccountUtil.isLoggedout()) {
            cookieManager.setCookie(domain, assertionCookie);
        }
        // flush persists the cookies so WebViews created afterwards see them.
        cookieManager.flush();
    }

    /**
     * 共通テキストのダイアログ表示
     **/
    public void showStoreDialogTypeCommonText(String message) {
        // Shows a one-message dialog. Both callbacks are empty, so closing it only dismisses it.
        StoreDialogFragment dialogFragment = new StoreDialogFragment();
        dialogFragment.setMessage(message);
        dialogFragment.show(getSupportFragmentManager(), StoreDialogFragment.TYPE_COMMON_TEXT, null, new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }

            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mDrawer.toggle();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            View bottomSheetView = findViewById(R.id.bottomsheet);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

            // Back first closes an open drawer, then a visible bottom sheet, and only after that
            // moves back a page.
            if (mDrawer.isMenuShowing() || mDrawer.isSecondaryMenuShowing()) {
                mDrawer.showContent();
                return true;

            } else if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                return true;
            } else {

                if (null != mPager) {

                    int position = mPager.getCurrentItem();
                    // The floating buttons follow the page being returned to: hidden for bulk-buy
                    // pages and shown otherwise.
                    if (position > 0) {
                        if (mPageUrlList.get(position - 1).contains(getResources().getString(R.string.store_bulk_buying))) {
                            hideFab(R.id.store_fab_main);
                            hideFab(R.id.store_fab_sub);
                        } else {
                            showFab(R.id.store_fab_main);
                            showFab(R.id.store_fab_sub);
                        }
                    }

                    if (position > 0) {
                        //戻り先に応じたAppBarの切替
                        boolean fragBackFlag = false;
                        int backItem = 0;

                        // The app bar for the previous page depends on its history entry. Entries
                        // starting with "http" are web pages; others are native lists or
                        // "sortlist". Example: moving from "3=action..." back to a URL selects
                        // MAIN, and moving from a URL back to "3=action..." selects LIST. Two web
                        // pages in a row set no change.
                        if (mPageUrlList.get(position - 1).startsWith("http") && !mPageUrlList.get(position).startsWith("http")) {
                            backItem = STORE_APP_BAR_TYPE_MAIN;
                            fragBackFlag = true;
                        } else if (!mPageUrlList.get(position - 1).startsWith("http") && mPageUrlList.get(position).startsWith("http")) {
                            backItem = STORE_APP_BAR_TYPE_LIST;
                            fragBackFlag = true;
                        } else if (mPageUrlList.get(position - 1).startsWith("sortlist")) {
                            backItem = STORE_APP_BAR_TYPE_MAIN;
                            fragBackFlag = true;
                        } else if (!mPageUrlList.get(position - 1).startsWith("http") && !mPageUrlList.get(position).startsWith("http")) {
                            backItem = STORE_APP_BAR_TYPE_LIST;
                            fragBackFlag = true;
                        } else if (mPageUrlList.get(position - 1).startsWith("http") && mPageUrlList.get(position).startsWith("http")) {
                            backItem = STORE_APP_BAR_TYPE_MAIN;
                        }


                        int pagePosition = position - 1;
                        if (position > 0 && mPagerAdapter.getCount() > 0) {
                            // The pager moves back one page. History and fragments past it are
                            // trimmed later by ViewPagerListener, once scrolling stops.
                            mPager.setCurrentItem(pagePosition, true);

                            // Leaving a payment page through back re-enables the side menu (unless
                            // the range is -1) and ends the payment state.
                            if (nowPaymentFlag && mPageUrlList.get(pagePosition).contains("/store/member/payment")) {
                                if (PropertyUtil.getCommonSideMenuRange() != -1) {
                                    mDrawer.setMenuEnabled(true);
                                }
                                buckUrl = null;
                                nowPaymentFlag = false;
                            }
                            // Returning to a cart page replaces its fragment so the cart reloads.
                            if (mPageUrlList.get(pagePosition).equals(eBookCartUrlString) || mPageUrlList.get(pagePosition).equals(presentCartUrlString)) {

                                String cartUrlString = null;
                                if (mPageUrlList.get(pagePosition).equals(eBookCartUrlString)) {
                                    cartUrlString = eBookCartUrlString;
                                } else if (mPageUrlList.get(pagePosition).equals(presentCartUrlString)) {
                                    cartUrlString = presentCartUrlString;
                                }

                                int cartPosition = mPageUrlList.indexOf(cartUrlString);

                                StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
                                mPagerAdapter.replacePageFragment(fragment, cartPosition);
                                fragment.setWebPage(new WebPageClient(cartUrlString), new MainWebChromeClient(cartUrlString), cartUrlString);
                            }
                            // Returning to the store's top page also reloads it and resets the
                            // analytics entrance.
                            if (mPageUrlList.get(pagePosition).indexOf("/store/mystore.php") > 0) {
                                FirebaseAnalyticsUtil.setEntrance(0);
                                //store基本画面遷移時のリロード
                                int index = mPageUrlList.indexOf(mPageUrlList.get(pagePosition));
                                StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
                                mPagerAdapter.replacePageFragment(fragment, index);
                                fragment.setWebPage(new WebPageClient(mPageUrlList.get(pagePosition)), new MainWebChromeClient(mPageUrlList.get(pagePosition)), mPageUrlList.get(pagePosition));

                            }
                            boolean finalFragBackFlag = fragBackFlag;
                            int finalBackItem = backItem;
                            changeAppBar(finalFragBackFlag, finalBackItem);
                        } else if (position == 0 && nowPaymentFlag) {
                            if (PropertyUtil.getCommonSideMenuRange() != -1) {
                                mDrawer.setMenuEnabled(true);
                            }
                            buckUrl = null;
                            nowPaymentFlag = false;
                            removePages();
                            boolean finalFragBackFlag = fragBackFlag;
                            int finalBackItem = backItem;
                            changeAppBar(finalFragBackFlag, finalBackItem);
                        } else {
                            dispose();
                            finish();
                        }
                    } else if (getIntent().getBooleanExtra(EXTRA_FROM_BROWS, true)) {
                        // On the first page, back finishes the activity when EXTRA_FROM_BROWS is
                        // true or absent; otherwise it returns to LibraryActivity.
                        finish();
                    } else {
                        backLibrary();
                        finish();
                    }
                }
                // Once the drawer and sheet are closed, back is consumed here, even when mPager is
                // null.
                return true;
            }
        }
        return false;

    }

    /**
     * 標準のボタンwebview戻し、AppBar変更
     *
     * @param appBarFlag
     */
    private void changeAppBar(boolean appBarFlag, int position) {
        // Applies the app bar only when a change was chosen, and keeps nativeFlag in step: MAIN
        // means a web page and LIST means a native list.
        if (appBarFlag) {
            setAppBar(position);
            if (position == STORE_APP_BAR_TYPE_MAIN) {
                nativeFlag = false;
            } else {
                nativeFlag = true;
            }
        }
    }

    public void backLibrary() {
        // Clears the pages first, then brings an existing LibraryActivity to the front (CLEAR_TOP
        // with REORDER_TO_FRONT) with library_lock 1, sets result code 50 and finishes.
        dispose();
        FirebaseAnalyticsUtil.sendLogEvent("app_toshelf", new Bundle(), this.getApplicationContext());
        Intent intent = new Intent();
        intent.setClass(StoreActivity.this, LibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        setResult(50, intent);
        intent.putExtra("library_lock", 1);
        startActivity(intent);
        finish();
    }

    public void backLibraryOpenLibraryMode(int onOpenLibrarymode, Bundle openLibModeBundle) {
        dispose();
        FirebaseAnalyticsUtil.sendLogEvent("app_toshelf", new Bundle(), this.getApplicationContext());
        Intent intent = new Intent();
        intent.setClass(StoreActivity.this, LibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Uses the same return path as backLibrary, but passes the library mode to open and its
        // optional bundle instead of the lock extra.
        intent.putExtra("on_open_library_mode", onOpenLibrarymode);
        if (openLibModeBundle != null) {
            intent.putExtra("on_open_library_mode_bundle", openLibModeBundle);
        }
        startActivity(intent);
        finish();
    }

    private void dispose() {
        // Drops every page fragment and the history, and nulls both the pager and the adapter.
        // Code that runs afterwards has to check mPager for null, as onResume does.
        if (mPagerAdapter != null) {
            mPagerAdapter.clearAllPageFragments();
            mPagerAdapter = null;
        }
        mPageUrlList.clear();
        if (mPager != null) {
            mPager.setAdapter(null);
            mPager = null;
        }
    }

    private void lordNetworkOffPage(WebView view) {
        // Replaces a failed page with the bundled 404 asset page.
        view.loadUrl("file:///android_asset/404.html");

    }

    public static String formatNumber(long num) {

        // フォーマッタの生成
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Groups digits with the default locale's NumberFormat; for example, 1234567 gives
        // "1,234,567" in an English locale.
        String formatNum = nf.format(num);
        return new String(formatNum);
    }

    private void setSelectedBooksRatePoint(String programId, String itemId, int rate) {
        // Star counts below 1 are ignored, and stars are doubled for storage, so 4 stars give
        // score 8. The local book record is updated when the program id maps to a book id of 0 or
        // more. The score is then sent from a background task, and a failed send stores bookId and
        // score for onResume to retry.
        if (rate < 1) return;

        int selectScore = rate * 2;

        int bookId = NativeMethod4Common.instance.getBookIdByProductId(programId, null);
        if (bookId >= 0) {
            NativeMethod4Library.instance.updateEvaluation(bookId, selectScore, "", 0, DatabaseMethodCallback.emptyInstance);
        }

        new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {
            @Override
            protected Void doInBackground(Void... params) {
                BookService bookService = new BookService();
                bookService.registerBookRating(programId, itemId, selectScore, new SimpleBookServiceListener() {
                    @Override
                    public void onRegisterBookRating(boolean success, int statusCode, String statusMessage, EventObject object) {
                        if (success) {
                        } else {
                            //評価を連携できなかった場合保存
                            RatingDialogFragment.RateAccessFails(bookId, selectScore);
                        }
                    }

                });
                return null;
            }

        }.executeParallel();


    }

    //画面回転をロックしてチュートリアル開始
    public void startCatalogTutorial() {
        // Marks the tutorial as done before showing it, so onResume does not start it again. The
        // drawer is closed and the orientation is locked while it runs.
        PropertyUtil.setCatalogOpenDone();

        CatalogTutorialFragment fragment = new CatalogTutorialFragment();
        mDrawer.showContent();
        //画面ロック
        OrientationManager.setActivityOrientationLocked(this, true);
        fragment.tutorialShow(this, getSupportFragmentManager(), true, null);
    }

    public void startTutorial() {
        // Shows the pager tutorial over the closed drawer, without locking the orientation.
        ViewPagerTutorial fragment = new ViewPagerTutorial();
        mDrawer.showContent();
        fragment.tutorialShow(getSupportFragmentManager(), true, null);
    }

    /**
     * ソフトキーボード表示監視In
     *
     * @param listener
     */
    public final void setKeyboardListener(final StoreActivity.OnKeyboardVisibilityListener listener) {
        // Watches global layouts of the content root. The keyboard counts as open when the visible
        // frame is more than 15% shorter than the root view: with a 2000 px root and a 1500 px
        // frame, the difference of 500 exceeds 300. The listener fires only when the state flips,
        // which is tracked in wasOpened.
        final View activityRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect r = new Rect();
            private boolean wasOpened;

            @Override
            public void onGlobalLayout() {
                activityRootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = activityRootView.getRootView().getHeight() - r.height();
                boolean visible = heightDiff > activityRootView.getRootView().getHeight() * 0.15;
                if (visible == wasOpened) {
                    return;
                }
                wasOpened = visible;
                listener.onVisibilityChanged(visible);
            }
        });
    }

    /**
     * ソフトキーボード表示監視分岐
     */
    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Shows or hides both buttons. The sub button is hidden regardless while the speed-dial menu
     * is shown or a wish list is displayed.
     */
    public void mainFabVisibility(boolean show) {
        if (show) {
            showFab(R.id.store_fab_main);
            showFab(R.id.store_fab_sub);

        } else {
            hideFab(R.id.store_fab_main);
            hideFab(R.id.store_fab_sub);
        }
        if (mSpeedDialView.isShown() || mMode == StoreDef.STORE_ACTION_MODE_WISHLIST) {
            hideFab(R.id.store_fab_sub);
        }
    }

    public void backPageFabVisibility() {
        // Reads the history entry at the current pager position, so history and pages must be
        // aligned. Cart and bulk-buy pages hide the buttons.
        int position = mPager.getCurrentItem();
        String url = mPageUrlList.get(position);
        if (url.equals(eBookCartUrlString) || url.equals(presentCartUrlString) || url.contains(getResources().getString(R.string.store_bulk_buying))) {
            mainFabVisibility(false);
        } else {
            mainFabVisibility(true);
        }
    }

    /**
     * 画面選択に応じた遷移
     */
    private void startScreenSelection() {
        // Runs only without a targeted launch (no program id, feature URL, item id or new-release
        // request), and only when the selection interval has passed or selection is marked in use.
        // The screen type for the login id then decides what happens: browse or library returns to
        // the library with the flag kept on, catalog rebuilds the store pages, and any other type
        // does nothing.
        if (extraProgramId == null && featureUrl == null && extraItemId == null && !isNewRelease
                && (TimeManager.isPassTime(TimeManager.CalculateTime.SCREEN_SELECTION) || ScreenSelectionManager.isUse())) {
            ScreenSelectionManager.setUse(false);
            String loginId = PropertyUtil.getLoginInformation().get("loginId");
            ScreenSelectionManager.ScreenType screenType = ScreenSelectionManager.getScreenType(loginId);
            switch (screenType) {
                case BROWSE:
                case LIBRARY:
                    ScreenSelectionManager.setUse(true);
                    backLibrary();
                    break;
                case CATALOG:
                    removePages();
                    break;
                default:
                    break;
            }
        }
    }

    //遷移先チェック
    public void continuePublicationCheack() {
        // Builds the first native list from the intent targets, checked in this order: new
        // release, author with title, author name, publisher, genre, title id, author id. The
        // query starts with bookType, ebookFlag, and displayCtrl taken from the safe-search
        // setting.
        mProgress.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        storeLeftMenuFragment.MenuListReload();

        Uri.Builder builder = new Uri.Builder();
        //0　一般図書の指定
        builder.appendQueryParameter("bookType", "0");
        //電書のみ表示
        builder.appendQueryParameter("ebookFlag", "1");
        builder.appendQueryParameter("displayCtrl", PropertyUtil.isStoreSafeSearch() ? "1" : "0");
        String urlParam = "";
        // A new release leaves right here. delayNotificationInfo opens the new-books list 1.1 s
        // later, and the flag is cleared so this happens once.
        if (isNewRelease) {
            //新着書籍の場合のプリオーダーパラメータ付与
            builder.appendQueryParameter("preorderFlag", "2");
            //新着書籍通知画面に遷移
            Handler hander = new Handler(Looper.getMainLooper());
            hander.postDelayed(delayNotificationInfo, 1100);
            isNewRelease = false;
            return;

            //商品詳細から著者作品一覧
        } else if (authorProgramId != null && titleProgramId != null) {
            // Author with title lists the series by title id. It also stores a separate author
            // query under "aParm", with "continue" set to true, in the fragment arguments.
            builder.appendQueryParameter("titleId", titleProgramId);

            builder.appendQueryParameter("order", "series");
            Uri uri = new Uri.Builder().appendQueryParameter("bookType", "0").appendQueryParameter("ebookFlag", "1").appendQueryParameter("author", authorProgramId)
                    .appendQueryParameter("displayCtrl", !PropertyUtil.isStoreSafeSearch() ? "0" : "1")
                    .appendQueryParameter("preorderFlag", PropertyUtil.getStoreDisplayReserve() ? "2" : "0")
                    .appendQueryParameter("ver", "2.0.0.0").build();
            String storeParam = uri.toString();
            storeParam = storeParam.split("\\?")[1];
            bundle.putString("aParm", storeParam);
            bundle.putBoolean("continue", true);

        } else if (authorName != null) {
            builder.appendQueryParameter("author", authorName);
        } else if (publisherName != null) {
            builder.appendQueryParameter("publisher", publisherName);
            //ジャンルリンク
        } else if (genreId != null) {
            builder.appendQueryParameter("genreId", genreId);
            builder.appendQueryParameter("pageTitle", genreName);
            //シリーズ特典
        } else if (titleProgramId != null) {
            //titleProgramIdが空の場合ページをリセット
            if (titleProgramId.equals("")) {
                removePages();
                return;
            }
            builder.appendQueryParameter("titleId", titleProgramId);
            builder.appendQueryParameter("order", "series");

        } else if (authorProgramId != null) {
            builder.appendQueryParameter("author", authorProgramId);
        }
        builder.appendQueryParameter("preorderFlag", PropertyUtil.getStoreDisplayReserve() ? "2" : "0");
        builder.appendQueryParameter("ver", "2.0.0.0");

        // The built query, minus its leading '?', goes to the new StoreListFragment as "parm" with
        // search mode, and the same text is recorded in history.
        Uri uri = builder.build();
        String selfUrl = uri.toString();
        String param = selfUrl.split("\\?")[1];
        continueParm = param;
        urlParam = param;
        if (genreId != null) {
            genreUrl = continueParm;
        }

        bundle.putInt("type", StoreDef.STORE_ACTION_MODE_SEARCH);
        bundle.putBoolean("position", false);
        bundle.putString("parm", pramCheck(urlParam));
        StoreListFragment fragment = StoreListFragment.newInstance(bundle);
        mPagerAdapter.addPageFragment(fragment);
        mPageUrlList.add(makeNativePram(pramCheck(urlParam), StoreDef.STORE_ACTION_MODE_SEARCH));
        mPageTitleList.add("");
        mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
        setAppBar(STORE_APP_BAR_TYPE_LIST);
        // The targets are cleared so later resumes do not rebuild this list.
        authorProgramId = null;
        titleProgramId = null;
        reviewProgramId = null;
        authorName = null;
        publisherName = null;
        genreId = null;
        genreName = null;
    }

    public void reloadSideMenu() {
        storeLeftMenuFragment.BookMarkReload();
    }

    //通知からの遷移パラメータ保持
    private String continueParm;
    private int continueType;

    public void notificationInfo() {
        // Resets the pager to the start page. After the automatic login, it appends the new-books
        // notification list with the login assertion id, member id and notificationType 5. The
        // list app bar is posted 1.1 s after that, so it lands after the 1 s main app bar reset
        // posted by notificationInfoSetting.
        notificationInfoSetting();
        final LoginService checkLoginService = new LoginService();
        checkLoginService.autoLogin(10, new SimpleLoginServiceListener() {
            @Override
            public void onLogin(boolean success, int statusCode, String message, EventObject obj) {
                //新着書籍一覧アクセス　配列追加
                continueParm = new Uri.Builder()
                        .appendQueryParameter("listTitle", getString(R.string.store_new_have_books))
                        .appendQueryParameter("displayCtrl", PropertyUtil.isStoreSafeSearch() ? "1" : "0")
                        .appendQueryParameter("assertionId", checkLoginService.getAssertionId())
                        .appendQueryParameter("bookwebId", AccountUtil.getMemberId())
                        .appendQueryParameter("notificationType", "5")
                        .appendQueryParameter("preorderFlag", PropertyUtil.getStoreDisplayReserve() ? "2" : "0")
                        .appendQueryParameter("ver", "2.0.0.0").build()
                        .toString();
                continueType = StoreDef.STORE_ACTION_MODE_SEARCH;
                Bundle bundle = new Bundle();
                bundle.putInt("type", continueType);
                bundle.putString("parm", pramCheck(continueParm));
                bundle.putBoolean("position", false);
                StoreNotificationFragment fragment = StoreNotificationFragment.newInstance(bundle);
                mPagerAdapter.addPageFragment(fragment);
                // No title entry is added on this path.
                mPageUrlList.add(makeNativePram(pramCheck(continueParm), continueType));
                mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
                Handler hander = new Handler(Looper.getMainLooper());
                hander.postDelayed(delayListAppBar, 1100);
            }
        });
    }

    private String pramCheck(String parm) {
        // Removes one leading '?', so "?a=1" becomes "a=1". Text without it is returned unchanged.
        if (parm.indexOf("?") == 0) {
            parm = parm.substring(1);
        }
        return parm;
    }

    //通知早送りViewリセット
    private final Runnable delayAppBar = new Runnable() {
        // Run on the main looper after the delay chosen by removePages and
        // notificationInfoSetting.
        public void run() {
            setAppBar(STORE_APP_BAR_TYPE_MAIN);
        }
    };

    //通知早送りViewリセット
    private final Runnable delayListAppBar = new Runnable() {
        // Posted 1.1 s after the notification list page is added.
        public void run() {
            setAppBar(STORE_APP_BAR_TYPE_LIST);
        }
    };

    //通知早送り
    private final Runnable delayNotificationInfo = new Runnable() {
        // Posted by continuePublicationCheack for new-release launches.
        public void run() {
            notificationInfo();
        }
    };

    //通知早送りリセット
    public void notificationInfoSetting() {
        // Works like removePages, but also creates and wires the pager when dispose has left it
        // null.
        if (mPageUrlList != null) {
            mPageUrlList.clear();
        }
        if (mPageTitleList != null) {
            mPageTitleList.clear();
        }

        mPagerAdapter = null;
        mPagerAdapter = new MutablePagerAdapter(getSupportFragmentManager());
        if (mPager != null) {
            mPager.removeAllViews();
            mPager.setAdapter(null);
            mPager.setAdapter(mPagerAdapter);
        } else {
            mPager = (LockableViewPager) findViewById(R.id.pager);
            //Pagerへのスワイプは無効
            LockableViewPager.setSwipeLocked(true);
            mPager.setAdapter(mPagerAdapter);
            mPager.addOnPageChangeListener(mPagerListener);
        }
        setCookie();
        viewWebPage();
        Handler hander = new Handler(Looper.getMainLooper());
        hander.postDelayed(delayAppBar, 1000);
        nativeFlag = false;
    }

    //endregion

    private class CheckMachineRegistrationTask extends AsyncTaskCompat<Void, Void, String> {

        private CheckMachineRegistrationTask() {
            super(AsyncTaskCompat.ExecutorType.General);
        }

        @Override
        protected String doInBackground(Void... params) {
            LoginService loginService = null;
            // Only a logged-in account is checked. A failed check with STORE_ERROR_MACHINEOVER
            // returns the server message for display; every other outcome returns null.
            if (!AccountUtil.isLoggedout()) {
                loginService = new LoginService();
                if (loginService.checkLogin(true, null) == -1) {
                    if (loginService.getStatusCode() == NetDefine.STORE_ERROR_MACHINEOVER) {
                        return loginService.getMessage();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The message dialog sends a synchronous "forcelogout" local broadcast on OK or on
            // cancel. Any exception from building or showing the dialog is printed.
            if (null != result) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StoreActivity.this);
                    AlertDialog dialog = builder.setTitle(getString(R.string.app_fullname))
                            .setMessage(result)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent("forcelogout");
                                    LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(intent);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Intent intent = new Intent("forcelogout");
                                    LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(intent);
                                }
                            }).create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ViewPagerListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Set when a page is selected and consumed once scrolling settles, so trimming runs once
         * per page change.
         */
        private boolean mPageChanging = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            int position;
            if (mPager != null) {
                position = mPager.getCurrentItem();
            } else {
                position = 0;
            }
            if (mPager != null) {
                // Keeps every page alive by setting the offscreen limit to the page count minus
                // one.
                mPager.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
            }
            // When scrolling stops on an earlier page, history and fragments after it are removed
            // from the end until the current position is last. Example: with four entries and the
            // pager at position 1, entries 3 and 2 are removed, leaving two. mMode is then parsed
            // from the last entry's prefix before "=action" when that prefix exists.
            if (mPageChanging && state == ViewPager.SCROLL_STATE_IDLE) {
                if (position < mPageUrlList.size() - 1) {
                    while (position < mPageUrlList.size() - 1) {
                        pageBackFlag = true;
                        int i = mPageUrlList.size() - 1;
                        mPageUrlList.remove(i);
                        mPagerAdapter.removeLastPageFragment();
                    }
                    String[] urlArray = mPageUrlList.get(mPageUrlList.size() - 1).split("=action");
                    if (urlArray.length >= 2) {
                        String name = urlArray[0];
                        mMode = Integer.parseInt(name);
                    }
                    mPageChanging = false;
                } else {
                    pageBackFlag = false;
                }

            }
        }

        @Override
        public void onPageSelected(int position) {
            // Titles are trimmed right away on selection; history waits for the scroll to settle.
            mPageChanging = true;
            mProgress.setVisibility(View.GONE);
            // Selecting the last page needs no trimming.
            if (position < mPageUrlList.size() - 1) {
            } else {
                pageBackFlag = false;
                return;
            }

            if (mPageTitleList.size() > position) {
                while (position < mPageTitleList.size() - 1) {
                    pageBackFlag = true;
                    int i = mPageTitleList.size() - 1;
                    mPageTitleList.remove(i);
                }
            }
        }
    }

    public class MainWebChromeClient extends WebChromeClient {

        public MainWebChromeClient(String selfUrl) {
        }

        /**
         * プログレス
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Mirrors the WebView's progress into the shared progress bar.
            mProgress.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            if (title != null && mPageTitleList == null) {
                viewPageTitle = title;
            } else if (title != null && !mPageTitleList.contains(title)) {
                if (!mPageUrlList.contains(mSelfUrl)) {
                    if (title != null) {
                        viewPageTitle = title;
                    }
                }
            } else if (title != null && mPageTitleList.contains(title)) {
                if (!mPageUrlList.contains(viewPageUrl)) {
                    if (title != null) {
                        viewPageTitle = title;
                    }
                }
            } else if (title != null && title.equals("")) {
                viewPageTitle = title;
            } else {
                int position = mPageTitleList.indexOf(title);
                viewPageTitle = mPageTitleList.get(position);
            }
            // The chosen title is appended unless it equals the first recorded title, so the first
            // page's title is stored only once.
            if (mPageTitleList.size() == 0) {
                mPageTitleList.add(viewPageTitle);
            } else {
                if (!title.equals(mPageTitleList.get(0))) {
                    mPageTitleList.add(viewPageTitle);
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                // An alert containing the no-matching-items text is replaced by store dialog type
                // 2, whose positive button moves back one page. Other alerts return false.
                if (message.indexOf("該当商品がありません") >= 0) {
                    StoreDialogFragment dialogFragment = new StoreDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), 2, null, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (null != mPager) {
                                    int position = mPager.getCurrentItem();
                                    if (position > 0 && mPagerAdapter.getCount() > 0) {
                                        mPager.setCurrentItem(position - 1, true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment dialog) {
                        }
                    });
                    return true;
                }
                return false;
            } finally {
                // The JsResult is confirmed in the finally block, so the page's alert call returns
                // on both paths.
                result.confirm();
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    public class WebPageClient extends WebViewClient {
        /**
         * URL fragments that mark native list links; any match sets nativeFlag.
         */
        private String[] mArrayNativeUrl = getResources().getStringArray(R.array.native_url);
        /**
         * The URL this client was created for. Inside WebPageClient, this name refers to this
         * field and not to the activity's mSelfUrl.
         */
        private String mSelfUrl;
        private String programId;
        //Flet's関連
        private FletsParam mFletsParam;
        private int areaType;
        private String sessoinId;
        private String mFletsId;
        private String mFletsPass;
        private String mFletsSessionId;
        //Flet's関連ここまで
        private String mTitle;
        private boolean flets = false;
        /**
         * One listener per client receives all of the fletsUtil callbacks.
         */
        private final FletsListener fletsListner = new FletsListener();
        private final FletsUtil fletsUtil = new FletsUtil();

        public WebPageClient(String selfUrl) {
            mSelfUrl = selfUrl;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // Both overloads route to the same check. The request form is used on newer platforms
            // and the string form on older ones.
            return initShouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String selfUrl) {
            return initShouldOverrideUrlLoading(view, selfUrl);
        }

        private boolean initShouldOverrideUrlLoading(WebView view, String selfUrl) {
            // When offline, links are blocked with an error dialog.
            if (!NetworkUtil.isNetworkConnected()) {
                showStoreDialogTypeCommonText(getString(R.string.error_network));
                return true;
            }
            //二重処理
            if (!isClickEvent()) {
                // Within a second of the last accepted click, the WebView loads the link itself
                // and none of the routing below applies.
                return false;
            }

            viewPageUrl = selfUrl;
            boolean isLoggedout = AccountUtil.isLoggedout();
            // nativeFlag is recomputed for each link.
            nativeFlag = false;
            //リンク先チェック
            for (int i = 0; i < mArrayNativeUrl.length; i++) {
                if (selfUrl.contains(mArrayNativeUrl[i])) {
                    nativeFlag = true;
                }
            }

            // A link to the member selection page means authentication failed; logged-out users
            // are then sent back to root.
            boolean authenticationError = selfUrl.contains(getString(R.string.member_select_url));
            //一括購入時のfabボタン非表示のため条件分岐
            boolean batch_purchase = (selfUrl.contains(getResources().getString(R.string.store_bulk_buying))
                    || selfUrl.contains(getResources().getString(R.string.store_image_enlarge))) ? true : false;
            // Bulk-buy and cover-enlarge links hide both buttons; other links show only the main
            // button.
            if (batch_purchase) {
                hideFab(R.id.store_fab_main);
                hideFab(R.id.store_fab_sub);
            } else {
                showFab(R.id.store_fab_main);
            }


            //支払い結果の判定
            if (selfUrl.contains("store/member/buyresult")) {
                // A purchase result ends the payment state, re-enables the menu unless the range
                // is -1, and shows purchase dialog type 1. Positive resets the default shelf,
                // requests a sync and returns to the library; cancel requests a sync and reopens
                // the saved back page. The current page is reloaded if it is the last one, and the
                // link itself is not followed.
                FirebaseAnalyticsUtil.booksBoughtLogEvent(selfUrl, StoreActivity.this.getApplicationContext());

                if (nowPaymentFlag) {
                    nowPaymentFlag = false;
                }
                if (PropertyUtil.getCommonSideMenuRange() != -1) {
                    mDrawer.setMenuEnabled(true);
                }
                StoreDialogFragment dialogFragment = new StoreDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), 1, null, new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //本棚の位置初期化
                            resetBookShelfPosition();
                            syncPurchaseProcess();

                            backLibrary();
                        }
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment dialog) {
                        if (buckUrl == null) {
                            buckUrl = mPageUrlList.get(mPageUrlList.size() - 1);
                        }
                        syncPurchaseProcess();

                        paymentBackPage(buckUrl);
                        buckUrl = null;
                    }
                });
                int position = mPager.getCurrentItem();
                if (position == mPageUrlList.size() - 1) {
                    String url = mPageUrlList.get(position);
                    StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
                    mPagerAdapter.replacePageFragment(fragment, position);
                    fragment.setWebPage(new WebPageClient(url), new MainWebChromeClient(url), url);
                }
                return true;
            } else if (selfUrl.startsWith("ebookapp://storeitem")) {
                // For app item links, the value after '?' is taken, or the value after the last
                // '&' when there are several parameters; for example, "?a&P5" gives "P5". When
                // this client's page is on the app host, the detail page opens first. With several
                // parameters, SampleActivity is then started with the value; otherwise pageChange
                // is called with the detail URL.
                String host = Uri.parse(mSelfUrl).getHost();
                String pram = selfUrl.substring(selfUrl.indexOf("?") + 1);
                if (selfUrl.contains("&")) {
                    pram = pram.substring(pram.lastIndexOf("&") + 1);
                }
                if (host.contains("ebookapp.example")) {
                    pageChange(StoreDef.makeDetailUrlAddProgramId() + pram);
                }
                if (selfUrl.contains("&")) {
                    Intent intent = new Intent(StoreActivity.this, SampleActivity.class);
                    intent.putExtra("programId", pram);
                    startActivity(intent);
                    return true;
                }
                pageChange(StoreDef.makeDetailUrlAddProgramId() + pram);
                return true;
            } else if (selfUrl.startsWith("ebookapp://addwishlist")) {
                FirebaseAnalyticsUtil.sendWishListLogEvent(StoreActivity.this.getApplicationContext(), "storeWebview");
                // Wish-list links pass the value after the last '=' as the item id, so
                // "?itemId=I7" gives "I7", and they show the wish progress.
                String pram = selfUrl.substring(selfUrl.indexOf("?") + 1);

                pram = pram.substring(pram.lastIndexOf("=") + 1);
                mAddWishListProgress.setVisibility(View.VISIBLE);
                processAddWish(pram);
                return true;
            } else {
                String id = "";
                // Review links skip detail routing so the rating dialog below can handle them.
                // Other links carrying a programId on the detail host open the detail page.
                if (selfUrl.contains("/review.php") || selfUrl.contains("/reviewdetail.php")) {

                } else {
                    id = isShowDetail(selfUrl);
                    if (id != null && id.length() > 0) {
                        pageChange(StoreDef.makeDetailUrlAddProgramId() + id);
                        return true;
                    }
                }
            }
            //スキーマが違う場合書籍詳細に遷移
            if (selfUrl.startsWith("ebookapp://") && selfUrl.contains("ebooks.bookstore.example")) {
                // The app scheme on a store-domain URL is switched to https and the URL is opened
                // as a store page.
                pageChange(selfUrl.replace("ebookapp://", "https://"));
                return true;
            }
            if (selfUrl.contains("kino_external=1")) {
                // Links flagged with kino_external=1 open in another app, with the flag text
                // removed from the URL.
                Uri uri = Uri.parse(selfUrl.replace("kino_external=1/", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                StoreActivity.this.startActivity(intent);
                return true;
            }

            if (selfUrl.contains("/store/member/buyflets")) {
                //Flet's購入時はFABを非表示
                hideFab(R.id.store_fab_main);
                hideFab(R.id.store_fab_sub);

                // Payment link for the fletsUtil flow. URL parameters are parsed into FletsParam
                // and the area type starts at 1. In dialog type 5, a positive press checks
                // availability for the area; any other button value is stored as which + 1 for the
                // next positive press. The chain continues in FletsListener.
                FletsParam fletsParam;
                fletsParam = new FletsParam();
                fletsParam.parseUrlParam(selfUrl);
                areaType = 1;
                StoreDialogFragment dialog = new StoreDialogFragment();

                dialog.show(getSupportFragmentManager(), 5, null, new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            fletsInputId(areaType, fletsParam);
                        } else {
                            areaType = which + 1;

                        }
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment dialog) {
                        showFab(R.id.store_fab_main);
                        showFab(R.id.store_fab_sub);
                    }
                });
                return true;
            } else if (!nativeFlag && isExternalBrowser(selfUrl)) {
                // Non-native links with a non-web scheme, or to the store's main site, open in
                // another app.
                Uri uri = Uri.parse(selfUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                StoreActivity.this.startActivity(intent);
                return true;
            } else if (nowPaymentFlag) {
                // During a payment, the remaining links load inside the WebView unchanged.
                Uri uri = Uri.parse(selfUrl);
                return false;
            }
            // Entering payment hides the buttons, disables the side menu, saves the current page
            // as the back target, and keeps the purchaseSessionId value when it is the first query
            // parameter after "php?". The checks below then continue.
            if (selfUrl.indexOf("/store/member/payment") >= 0 || selfUrl.indexOf("/store/member/buycarrier") >= 0) {
                //支払い途中
                hideFab(R.id.store_fab_main);
                hideFab(R.id.store_fab_sub);
                nowPaymentFlag = true;
                mDrawer.setMenuEnabled(false);
                buckUrl = mSelfUrl;
                String[] spray = selfUrl.split("php\\?");

                if (spray[1].startsWith("purchaseSessionId=")) {
                    String par = spray[1];
                    sessoinId = par.substring(par.indexOf("=") + 1);
                }
            }
            // Links containing the host fragment checked here open in another app.
            if (selfUrl.indexOf("twitter.com/") >= 0) {
                Uri uri = Uri.parse(selfUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                StoreActivity.this.startActivity(intent);
                return true;
            }
            // For cover-enlarge links, the text after "url=" is URL-decoded as UTF-8 and shown in
            // EnlargeCoverDialogFragment through its static urlstr.
            if (selfUrl.contains("store/") && selfUrl.contains("/enlarge.php")) {

                EnlargeCoverDialogFragment dialog = new EnlargeCoverDialogFragment();
                String par = selfUrl.substring(selfUrl.indexOf("url=") + 4);
                String urlpar;

                try {
                    urlpar = URLDecoder.decode(par, "utf-8");
                    EnlargeCoverDialogFragment.urlstr = urlpar;
                    Bundle bundle = new Bundle();
                    dialog.show(getSupportFragmentManager(), EnlargeCoverDialogFragment.TYPE_ENLARGE_COVER, bundle, null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
            /**
             * 評価機能
             */
            else if (selfUrl.contains("store/") && (selfUrl.contains("/review.php") || selfUrl.contains("/reviewdetail.php"))) {
                // Rating links are split on '&' by position: first programId, then itemId, then
                // storeUrl. For example, "...?programId=P1&itemId=I1&storeUrl=S" gives P1, I1 and
                // S. The stored rate is halved for the dialog, so 8 shows as 4 stars.
                FirebaseAnalyticsUtil.storeLogEvent(selfUrl, StoreActivity.this.getApplicationContext());
                /**
                 * 評価機能に必要なbookId取得
                 */
                String[] spray = selfUrl.split("&");
                String[] sprayPid = spray[0].split("programId=");
                String programId = sprayPid[1];

                String[] sprayItemId = spray[1].split("itemId=");
                String itemId = sprayItemId[1];

                String[] sprayStoreUrl = spray[2].split("storeUrl=");
                String storeUrl = sprayStoreUrl[1];

                int bookId = NativeMethod4Common.instance.getBookIdByProductId(programId, null);
                Book bookData = (Book) NativeMethod4Library.instance.getBookInformation(bookId, null);
                int rate = bookData.getRate();

                Bundle bundle = new Bundle();
                bundle.putInt("book_rate", rate / 2);
                RatingDialogFragment dialog = new RatingDialogFragment();
                String title = "";
                // The dialog title is the page title at the last history index, or the last title
                // when the title list is shorter than that.
                int last = mPageUrlList.size() - 1;

                if (mPageTitleList.size() <= last) {
                    title = mPageTitleList.get(mPageTitleList.size() - 1);
                } else {
                    title = mPageTitleList.get(last);
                }

                dialog.setMessage(title);
                dialog.setTweetPageUrl(storeUrl);

                // The dialog is shown only when no fragment tagged "dialog" is present.
                if (getSupportFragmentManager().findFragmentByTag("dialog") == null) {
                    //その後、ダイアログを表示する
                    String finalTitle = title;
                    dialog.show(getSupportFragmentManager(), RatingDialogFragment.TYPE_RATING_CONFOIRM, bundle, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment dialog, int which) {
                            RatingBar ratingBar = (RatingBar) dialog.getDialog().findViewById(R.id.dialog_ratingBar);
                            int rate = (int) ratingBar.getRating();

                            // Positive opens TweetActivity with the title and store URL and saves
                            // the rating; neutral only saves it. Both read the star count from the
                            // rating bar.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(getApplicationContext(), TweetActivity.class);
                                intent.putExtra("book_title", finalTitle);
                                intent.putExtra("store_page_url", storeUrl);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                                setSelectedBooksRatePoint(programId, itemId, rate);

                            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                rate = (int) ratingBar.getRating();
                                setSelectedBooksRatePoint(programId, itemId, rate);
                            }
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment dialog) {
                        }
                    });
                }
                return true;
            } else if (!nativeFlag && !selfUrl.equals(StoreDef.makeMemberPageUrl()) && (view.getHitTestResult() == null || view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE)) {
                // Plain links other than the member page load in place when the hit-test type is
                // unknown or there is no hit-test result, and this client's URL is updated to the
                // link.
                mSelfUrl = selfUrl;
                return false;
            } else if (nativeFlag) {
                // Native list links go to listViewChange with action -1, unless authentication
                // failed while logged out.
                if (authenticationError && isLoggedout) {
                    backToRoot(true);
                    return false;
                } else {
                    listViewChange(selfUrl, -1);
                    return true;
                }
            } else {
                if (authenticationError && isLoggedout) {
                    backToRoot(true);
                    return false;
                }

                // Other tapped links refresh the login first. If the assertion id changed, cookies
                // are rewritten and the current page reloads; otherwise the link opens as a new
                // pager page.
                LoginService checkLoginService = new LoginService();
                String oldAssertionId = null;
                oldAssertionId = checkLoginService.getAssertionId();
                final String oldAssertionIdParm = oldAssertionId;
                final String[] newAssertionId = {""};

                checkLoginService.autoLogin(10, new SimpleLoginServiceListener() {
                    @Override
                    public void onLogin(boolean success, int statusCode, String message, EventObject obj) {
                        newAssertionId[0] = checkLoginService.getAssertionId();
                        if (!oldAssertionIdParm.equals(newAssertionId[0])) {
                            setCookie();
                            view.reload();
                        } else {
                            pageChange(selfUrl);
                        }
                    }
                });
                return true;
            }
        }

        /**
         * 対応URLチェック
         */
        private boolean isExternalBrowser(String selfUrl) {
            // Returns true for the store's main-site host and for any scheme other than http or
            // https, such as mailto.
            String scheme = null;
            Uri uri = Uri.parse(selfUrl);
            scheme = uri.getScheme();
            String host = uri.getHost();
            if(host.contains("www.bookstore.example")){
                return true;
            }

            return !scheme.equals("http") && !scheme.equals("https") ? true : false;
        }

        /**
         * 商品詳細リンク処理
         *
         * @param selfUrl
         * @return
         */
        private String isShowDetail(String selfUrl) {
            // Returns the programId query value only for the detail-link host; for query
            // "a=1&programId=P9" it returns "P9". Other hosts, a missing query, or a query without
            // programId give an empty string.
            String host = Uri.parse(selfUrl).getHost();
            if (!host.contains("app.ebookapp.example")) return "";

            String[] urlList = selfUrl.split("\\?");
            if (urlList.length < 2) return "";

            String[] uriList = urlList[1].split("&");
            for (int i = 0; i < uriList.length; i++) {
                String[] keyStringList = uriList[i].split("=");

                if (keyStringList.length >= 2) {
                    String key = keyStringList[0];
                    String programId = keyStringList[1];

                    if (key.equals("programId")) {
                        return programId;
                    }
                }
            }
            return "";
        }

        /**
         * Flet's 処理
         *
         */
        private void fletsPreprocess(int type) {
            // Sends the parsed order, the entered ID and password, the area type and the
            // availability type to fletsUtil; the result arrives in onPreprocessFletsPayment.
            fletsUtil.preprocessFletsPayment(StoreActivity.this, mFletsParam.getItemIds(), mFletsParam.getTotalPrice(), mFletsId, mFletsPass, areaType, type, mFletsParam.getPurchaseSessionId(), mFletsParam.getPoint(), mFletsParam.getGiftInfoArray(), mFletsParam.getFletsPreorderFlag(), fletsListner);
        }

        private void executeFletsPayment(FletsUtil.FletsResult result) {
            // Confirms the order from the preprocess result using the saved app password; the
            // result arrives in onExcuteFletsPayment.
            String ebookPassword = (String) PropertyUtil.getLoginInformation().get("password");

            fletsUtil.excuteFletsPayment(StoreActivity.this, result.getPurchaseSessionId(), result.getOrderNumber(), ebookPassword, fletsListner);
        }


        private void cancelFletsPayment() {
            // Cancels by the session id saved during preprocessing and restores the buttons.
            String ebookPassword = (String) PropertyUtil.getLoginInformation().get("password");
            fletsUtil.cancelFletsPayment(StoreActivity.this, mFletsSessionId, ebookPassword, fletsListner);
            showFab(R.id.store_fab_main);
            showFab(R.id.store_fab_sub);
        }

        private void showFletsError(String message) {
            // Shows error dialog type 8; a positive press or a cancel restores both buttons.
            StoreDialogFragment dialogFragment = new StoreDialogFragment();
            dialogFragment.setMessage(message);
            dialogFragment.show(getSupportFragmentManager(), 8, null, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        showFab(R.id.store_fab_main);
                        showFab(R.id.store_fab_sub);
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                    showFab(R.id.store_fab_main);
                    showFab(R.id.store_fab_sub);
                }
            });
        }

        private void showFletsWarning(String message, FletsUtil.FletsResult result) {
            // Shows warning dialog type 7 for an upper-limit warning: positive continues the
            // payment and cancel cancels it.
            StoreDialogFragment dialogFragment = new StoreDialogFragment();
            dialogFragment.setMessage(message);
            dialogFragment.show(getSupportFragmentManager(), 7, null, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        executeFletsPayment(result);
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                    cancelFletsPayment();
                }
            });
        }


        /**
         * Flet's ID入力ダイアログを表示
         */
        private void fletsInputId(int areaType, FletsParam param) {
            // Stores the parsed order for the later steps, then checks availability for the area.
            mFletsParam = param;
            fletsUtil.checkFletsEnable(StoreActivity.this, areaType, fletsListner);
        }

        public class FletsListener implements FletsUtil.FletsUtilListener {

            /**
             * IDチェック結果
             *
             * @param type
             */
            @Override
            public void onCheckFletsEnable(int type) {
                // On the availability result, dialog type 6 collects the ID and password whichever
                // button is pressed, and only positive continues to preprocessing.
                StoreDialogFragment dialog = new StoreDialogFragment();
                dialog.show(getSupportFragmentManager(), 6, null, new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment dialog, int which) {
                        EditText editId = (EditText) dialog.getDialog().findViewById(R.id.dialog_edittext_id);
                        EditText editPass = (EditText) dialog.getDialog().findViewById(R.id.dialog_edittext_pass);
                        mFletsId = editId.getText().toString();
                        mFletsPass = editPass.getText().toString();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            fletsPreprocess(type);
                        }
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment dialog) {
                        showFab(R.id.store_fab_main);
                        showFab(R.id.store_fab_sub);
                    }
                });
            }

            /**
             * 購入事前処理結果
             *
             * @param fletsResult
             */
            @Override
            public void onPreprocessFletsPayment(FletsUtil.FletsResult fletsResult) {
                // The session id is kept for a later cancel. Success with an upper-limit warning
                // asks first, success without one pays at once, and failure shows the error.
                mFletsSessionId = fletsResult.getPurchaseSessionId();
                if (fletsResult.isResult()) {
                    if (fletsResult.isUpperLimitWarning()) {
                        showFletsWarning(fletsResult.getErrorMessage(), fletsResult);
                    } else {
                        executeFletsPayment(fletsResult);
                    }
                } else {
                    showFletsError(fletsResult.getErrorMessage());
                }
            }

            /**
             * 購入処理結果
             */
            @Override
            public void onExcuteFletsPayment(FletsUtil.FletsResult fletsResult) {
                // A completed payment shows purchase dialog type 1. Positive resets the shelf,
                // requests a sync and finishes; cancel requests a sync and returns to the saved
                // back page.
                if (fletsResult.isResult()) {
                    StoreDialogFragment dialogFragment = new StoreDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), 1, null, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                //本棚の位置初期化
                                resetBookShelfPosition();
                                syncPurchaseProcess();

                                dispose();
                                finish();
                            }
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment dialog) {
                            if (buckUrl == null) {
                                buckUrl = mPageUrlList.get(mPageUrlList.size() - 1);
                            }
                            syncPurchaseProcess();

                            paymentBackPage(buckUrl);
                            buckUrl = null;
                            showFab(R.id.store_fab_main);
                            showFab(R.id.store_fab_sub);
                        }
                    });
                } else {
                    showFletsError(fletsResult.getErrorMessage());
                }
            }

            /**
             * 購入事前処理、購入処理の確認画面のダイアログキャンセル
             */
            @Override
            public void onCancelFletsPayment() {
                // Cancelling returns to the saved back page and restores the buttons.
                paymentBackPage(buckUrl);
                buckUrl = null;
                showFab(R.id.store_fab_main);
                showFab(R.id.store_fab_sub);
            }
        }

        public void paymentBackPage(String selfUrl) {
            //同じURLが選択された場合リロードしない
            if (selfUrl.equals(mSelfUrl)) {
                return;
            }

            //同じURLがある場合はそこからリロード
            if (mPageUrlList.contains(selfUrl)) {
                int position = mPageUrlList.indexOf(selfUrl);
                mPager.setCurrentItem(position, true);
                StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
                mPagerAdapter.replacePageFragment(fragment, position);
                fragment.setWebPage(new WebPageClient(selfUrl), new MainWebChromeClient(selfUrl), selfUrl);
            } else {
                setCookie();
                mPageUrlList.add(selfUrl);
                StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
                fragment.setWebPage(new WebPageClient(selfUrl), new MainWebChromeClient(selfUrl), selfUrl);
                mPagerAdapter.addPageFragment(fragment);
                mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
            }
        }

        /**
         * ページ遷移
         */
        public void pageChange(String selfUrl) {
            // Normalizes the URL through urlCheack and ignores this client's own URL. An existing
            // history entry is jumped to without reloading; otherwise cookies are written and a
            // new web page is appended.
            selfUrl = StoreUrlCheack.urlCheack(selfUrl);
            //同じURLが選択された場合リロードしない
            if (selfUrl.equals(mSelfUrl)) {
                return;
            }

            //同じURLがある場合はそのページに戻る
            if (mPageUrlList.contains(selfUrl)) {
                int position = mPageUrlList.indexOf(selfUrl);
                mPager.setCurrentItem(position, true);
            } else {
                setCookie();
                mPageUrlList.add(selfUrl);
                StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
                fragment.setWebPage(new WebPageClient(selfUrl), new MainWebChromeClient(selfUrl), selfUrl);
                mPagerAdapter.addPageFragment(fragment);
                mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The indeterminate progress stays visible until onPageFinished.
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(View.VISIBLE);
            if (null != url) {
                // A purchase-result or success page that is loaded, not only tapped, ends the
                // payment state and shows purchase dialog type 1, handled the same way as in
                // onExcuteFletsPayment.
                if (url.contains("store/member/buyresult") || url.contains("store/sbpssuccess")) {
                    if (nowPaymentFlag) {
                        nowPaymentFlag = false;
                    }
                    if (PropertyUtil.getCommonSideMenuRange() != -1) {
                        mDrawer.setMenuEnabled(true);
                    }
                    StoreDialogFragment dialogFragment = new StoreDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), 1, null, new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onClickDialog(BaseDialogFragment dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                //本棚の位置初期化
                                resetBookShelfPosition();
                                syncPurchaseProcess();

                                dispose();
                                finish();
                            }
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment dialog) {
                            if (buckUrl == null) {
                                buckUrl = mPageUrlList.get(mPageUrlList.size() - 1);
                            }
                            syncPurchaseProcess();

                            paymentBackPage(buckUrl);
                            buckUrl = null;
                            showFab(R.id.store_fab_main);
                            showFab(R.id.store_fab_sub);
                        }
                    });
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            FirebaseAnalyticsUtil.storeLogEvent(url, StoreActivity.this.getApplicationContext());
            super.onPageFinished(view, url);
            mProgress.setIndeterminate(false);
            mProgress.setVisibility(View.GONE);
            view.refreshDrawableState();

            //サイドメニューの必要判断追加
            if (!LeftMenuFlag) {
                // While LeftMenuFlag is false, the side menu list is reloaded after each page
                // load.
                storeLeftMenuFragment.MenuListReload();
            }
            //カートページ 一括購入確認ページでfabを非表示するため
            if (url.equals(eBookCartUrlString) || url.equals(presentCartUrlString) || presentCartUrlString.startsWith(url)
                    || url.contains(getResources().getString(R.string.store_bulk_buying))) {
                // Cart pages, including URLs that are a prefix of the present cart URL, and
                // bulk-buy pages hide both buttons.
                hideFab(R.id.store_fab_main);
                hideFab(R.id.store_fab_sub);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Both error callbacks, the older one and the request-based one, replace the page with
            // the local 404 page.
            lordNetworkOffPage(view);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            lordNetworkOffPage(view);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 証明書エラーのページは読み込まない
            handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        @Deprecated
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return false;
        }
    }

    public void processAddWish(String itemId) {
        // When offline, the network error is shown. Logged-out users are asked to log in first;
        // the item id is carried through the login activity and back into this method by
        // onActivityResult.
        if (!NetworkUtil.isNetworkConnected()) {
            showStoreDialogTypeCommonText(getString(R.string.error_network));
            return;
        }

        if (AccountUtil.isLoggedout()) {
            loginAddWish(itemId);
        } else {

            BookService bookService = new BookService();
            // Program details are fetched on the calling thread. Any message from BookService
            // counts as a failure and is shown.
            ProgramDetail programDetail = bookService.getProgramDetail(null, itemId, null);
            String message = bookService.getMessage();
            if (message != null && !message.isEmpty()) {
                showAddWishMessageDialogFailed(message);
                return;
            }

            // Status 0 (not listed and not bought) adds the first item after an optional
            // confirmation, whose checkbox switches that confirmation off for later calls. Status
            // 1 (already listed) and 2 (bought) show messages, and -1 (no items) does nothing.
            int status = getAddWishStatus(programDetail);
            switch (status) {
                //未登録
                case 0: {
                    final ItemDetail itemDetails[] = programDetail.getItemDetailArray();
                    if (itemDetails != null && itemDetails.length > 0) {
                        if (!PropertyUtil.isViewAddWishListDialog()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("titleId", -1);
                            bundle.putInt("messageId", R.string.browse_dialog_add_wishlist_message);
                            LibraryDialogFragment dialogFragment = new LibraryDialogFragment();
                            dialogFragment.show(getSupportFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, bundle, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment dialog, int which) {
                                    PropertyUtil.setViewAddWishListDialog(((CheckBox) dialog.getDialog().findViewById(R.id.dialog_checkbox)).isChecked());
                                    addWishList(itemDetails[0].getItemId());
                                }
                                @Override
                                public void onCancelDialog(BaseDialogFragment dialog) {
                                }
                            });
                        } else {
                            addWishList(itemDetails[0].getItemId());
                        }
                    }
                    break;
                }
                case 1: {
                    mAddWishListProgress.setVisibility(View.GONE);
                    showAddWishMessageDialogRegistered();
                    break;
                }
                case 2: {
                    mAddWishListProgress.setVisibility(View.GONE);
                    showAddWishMessageDialogPurchased();
                    break;
                }
            }
        }
    }

    private int getAddWishStatus(ProgramDetail programDetail) {
        // 登録済
        if (programDetail.isWishListFlag()) {
            return 1;
        } else {
            final ItemDetail itemDetails[] = programDetail.getItemDetailArray();
            if (itemDetails != null && itemDetails.length > 0) {
                // 購入済
                if (itemDetails[0].isBoughtFlag()) {
                    return 2;
                } else {
                    // 未登録
                    return 0;
                }
            } else {
                return -1;
            }
        }
    }

    private void showAddWishMessageDialogRegistered() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setMessage(R.string.store_message_wishlist_registered)
                .setPositiveButton(R.string.browse_dialog_ok, null)
                .show();
    }

    private void showAddWishMessageDialogPurchased() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setMessage(R.string.store_message_purchased)
                .setPositiveButton(R.string.browse_dialog_ok, null)
                .show();
    }

    private void showAddWishMessageDialogFailed(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle(R.string.store_list_message_add_wishlist_failed)
                .setMessage(message)
                .setPositiveButton(R.string.browse_dialog_ok, null)
                .show();
    }

    private void loginAddWish(final String itemId) {
        StoreDialogFragment dialogFragment = new StoreDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), StoreDialogFragment.TYPE_LOGIN_CONFIRM_STANDARD, null, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                // Positive starts the login activity for REQUESTCODE_LOGIN_ADDWISH, with the
                // add-wish-list login type and the item id.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(getApplicationContext(), Application.getApplication().getLoginActivityClass());
                    intent.putExtra(HyBookDefine.USE_LOGIN_TYPE, HyBookDefine.USE_LOGIN_TYPE_ADD_WISH_LIST);
                    intent.putExtra(EXTRA_ITEMID, itemId);
                    startActivityForResult(intent, REQUESTCODE_LOGIN_ADDWISH);
                }
            }
            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }
        });
    }

    public static final int REQUESTCODE_LOGIN_ADDWISH = 90;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login that returns a non-empty item id, the wish-list add is retried.
        switch (requestCode) {
            case REQUESTCODE_LOGIN_ADDWISH: {
                // ログイン成功
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String itemId = data.getStringExtra(EXTRA_ITEMID);
                    if (itemId != null && !itemId.isEmpty()) {
                        processAddWish(itemId);
                    }
                }
            }
        }
    }

    private void addWishList(String itemId) {
        BookService bookService = new BookService();
        bookService.addWishList(itemId, new SimpleBookServiceListener() {
            @Override
            public void onAddWishList(boolean success, int statusCode, String statusMessage, EventObject object) {
                // On success, the date is recorded, the progress is hidden and a toast is shown.
                // If the current page is the last one and is the item detail page for the current
                // environment, its fragment is replaced so the page reloads. On failure, the
                // server message is shown.
                if (success) {
                    PropertyUtil.setAddWishListDate(new Date());
                    mAddWishListProgress.setVisibility(View.GONE);
                    Toaster.toast(R.string.store_list_message_add_wishlist, Toast.LENGTH_SHORT);
                    int position = mPager.getCurrentItem();
                    if (position == mPageUrlList.size() - 1) {
                        String url = mPageUrlList.get(position);
                        // 書誌詳細の場合のみリロード
                        if (url.contains(isStaging ? "http://stg-ebooks.bookstore.example/store/detail.php?itemId=" : "https://ebooks.bookstore.example/store/detail.php?itemId=")) {
                            StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
                            mPagerAdapter.replacePageFragment(fragment, position);
                            fragment.setWebPage(new StoreActivity.WebPageClient(url), new StoreActivity.MainWebChromeClient(url), url);
                        }
                    }
                } else {
                    mAddWishListProgress.setVisibility(View.GONE);
                    showAddWishMessageDialogFailed(statusMessage);
                }
            }
        });
    }

    public void openBarcodeReader() {
        // Closes the drawer, then launches the camera reader when permission 1 is granted, or
        // after the permission dialog grants it. Denial shows a reminder alert.
        getSideMenu().closeDrawers();

        if (isGrantedPermission(1)) {
            activityResultLauncher.launch(new Intent(getApplication(), CameraXLivePreviewActivity.class));
        } else {
            showPermissionDialog(1, R.string.store_permission_caution_camera, R.string.setting, R.string.cancel, new BaseActivity.PermissionListener() {
                @Override
                public void granted() {
                    activityResultLauncher.launch(new Intent(getApplication(), CameraXLivePreviewActivity.class));
                }

                @Override
                public void denied() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("titleId", R.string.barcode_help_attention);
                    bundle.putInt("messageId", R.string.store_permission_caution_remind);
                    new BaseDialogFragment().show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, null);
                }

                @Override
                public void cancel() {
                }
            });
        }
    }

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the activity is started. A successful scan stores the program id, appends its detail page
     * through viewWebPage, and moves the pager forward one page.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    barcodeProgramId = result.getData().getStringExtra("programId");
                    viewWebPage();
                    setAppBar(STORE_APP_BAR_TYPE_MAIN);
                    storeLeftMenuFragment.MenuListReload();
                    int position = mPager.getCurrentItem();
                    mPager.setCurrentItem(position + 1);
                }
            });

    private void viewWebPage() {
        // Chooses the page by precedence: barcode program id, review program id, extra program id
        // (detail URL plus the id and '&'), extra item id (item-detail URL), feature URL, and
        // finally the start page. Example: with extraProgramId "P1", the URL is the detail prefix
        // plus "P1&".
        StoreWebviewFragment fragment = StoreWebviewFragment.newInstance(null);
        String url = StoreDef.makeDetailUrlAddProgramId();

        if (barcodeProgramId != null) {
            url += barcodeProgramId + "&";
        } else if (reviewProgramId != null) {
            url += reviewProgramId + "&";
        } else if (extraProgramId != null) {
            url += extraProgramId + "&";
        } else if (extraItemId != null) {
            url = StoreDef.makeDetailUrlAddItemId() + extraItemId + "&";
        } else if (featureUrl != null && featureUrl.length() > 0) {
            url = featureUrl;
        } else {
            url = START_PAGE_URL;
            FirebaseAnalyticsUtil.setEntrance(0);
        }

        // With EXTRA_LIST, the bookinfo extra with '?' removed opens as a native list instead,
        // recorded as "0=action" plus its normalized text; the web page built above is not used.
        if (getIntent().getBooleanExtra(EXTRA_LIST, false)) {
            String title = getIntent().getStringExtra("bookinfo").replace("?", "");
            String pram = StoreUrlCheack.urlCheack(title);
            String parmArrayStore = "0" + "=" + "action" + pram;



            Bundle bundle = new Bundle();
            bundle.putString("bookinfo", title);
            bundle.putBoolean("storelist", true);

            StoreListFragment dialogFragment = StoreListFragment.newInstance(bundle);
            mPageUrlList.add(parmArrayStore);
            mPagerAdapter.addPageFragment(dialogFragment);
            mProgress.setVisibility(View.GONE);
        } else {
            // Otherwise the normalized URL is recorded and its web page appended. The pager's
            // current item is not changed here.
            url = StoreUrlCheack.urlCheack(url);
            fragment.setWebPage(new WebPageClient(url), new MainWebChromeClient(url), url);
            mPageUrlList.add(url);
            mPagerAdapter.addPageFragment(fragment);
        }
    }


    public void removeBadge(BadgeManager.BadgePlaceType_Notification badgePlaceType) {
        // Removes the badge for a place; a null place is ignored.
        if (badgePlaceType != null) {
            BadgeManager.unBindBadge(badgePlaceType);
        }
    }

    public void addImageViewBadge(Context context, BadgeManager.BadgePlaceType_Notification badgePlaceType, ImageView badgeView) {
        // A dot badge is bound only when diffDate reports a difference for that place.
        if (mNotifHistoryInfoHandler.diffDate(badgePlaceType)) {
            BadgeManager.onBindDotBadgeNotification(context, badgePlaceType, badgeView);
        }
    }

    public void addFrameLayoutBadge(Context context, BadgeManager.BadgePlaceType_Notification badgePlaceType, FrameLayout badgeView) {
        if (mNotifHistoryInfoHandler.diffDate(badgePlaceType)) {
            BadgeManager.onBindDotBadgeNotification(context, badgePlaceType, badgeView);
        }
    }

    public int getCurrentPageMode() {
        return mMode;
    }

    protected boolean getNativeFlag() {
        return nativeFlag;
    }

    public NotifHistoryInfoHandler getNotifHistoryInfoHandler() {
        return mNotifHistoryInfoHandler;
    }

    public DrawerLayoutMenu getSideMenu() {
        return mDrawer;
    }

    protected void setNativeFlag(boolean rigisterBookMark) {
        this.nativeFlag = rigisterBookMark;
    }

    /**
     * Event object carried on the Bus; onClickFabEvent reacts to it while this activity is
     * registered.
     */
    public static final class ClickFabEvent {
        public enum FABType {
            LIBRARY,
            RECOMMEND
        }

        final FABType fabType;

        public ClickFabEvent(FABType fabType) {
            super();
            this.fabType = fabType;
        }
    }

    @Subscribe
    public void onClickFabEvent(ClickFabEvent event) {
        // LIBRARY returns to the library, and RECOMMEND returns with library mode 7. Both first
        // mark the activity as ready to move to another activity.
        switch (event.fabType) {
            case LIBRARY:
                setReadyToOtherActivity(true);
                backLibrary();
                break;
            case RECOMMEND:
                setReadyToOtherActivity(true);
                backLibraryOpenLibraryMode(7, null);
                break;
            default:
                break;
        }
    }
}
