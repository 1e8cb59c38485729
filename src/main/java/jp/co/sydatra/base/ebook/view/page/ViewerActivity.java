/*
 * Runs the e-book reader screen. openBook reads the launching Intent into a DBBookProfile and
 * swaps in the overlay, page-view and left-menu fragments. startViewer then starts them, either
 * once the database service binding connects or, for a later Intent, on the next main-thread turn.
 * Lifecycle callbacks save the reading position, run the secret-bookshelf lock timer, and keep a
 * sync broadcast receiver that tracks graffiti transfers and reading-position sync. Key events go
 * to the page-view fragment first, then to overlay, drawer and shortcut handling. Event-bus
 * subscribers switch to the next book and collect the action and review values that are later sent
 * as the read-through analytics event.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastDefineProvider;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastReceiver;
import jp.co.sydatra.base.ebook.hybooksync.SyncServiceProxy;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LastPageInformation;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.util.ShortcutKeyUtil;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.util.remoteconfig.RemoteConfigUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.OrientationManager;
import jp.co.sydatra.base.ebook.view.RegisterRatePoint;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.page.data.BookMark;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;
import jp.co.sydatra.base.ebook.view.page.data.ReadingInfo;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerBookMarkEditorDialog;
import jp.co.sydatra.base.ebook.view.screenselection.LastModeManager;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.tutorial.ViewPagerTutorial;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.hidden.HBPageView;

import org.greenrobot.eventbus.Subscribe;

/**
 * ビューワ起動 画面
 */
public class ViewerActivity extends BaseActivity {

    // マルチプロセス設定
    public static final boolean USE_MULTI_PROCESS = true;


    /* Extra data for starting */
    public static final String INTENT_KEY_BOOKID = "bookId";
    /**
     * openBook reads these keys from the Intent. progressive, fromFirst, programId and
     * commentStartIndex are copied unchanged into the ViewerPageViewFragment arguments. isSample,
     * isTakeOverSample and redirectUrl stay in this activity.
     */
    public static final String INTENT_KEY_PROGRAMID = "programId";
    public static final String INTENT_KEY_COMMENT_START_INDEX = "commentStartIndex";
    /**
     * Also written by onCloseBookRequest when it relays to the next book, taken from
     * CloseBookRequest.progressive.
     */
    public static final String INTENT_KEY_PROGRESSIVE = "progressive";
    /**
     * onSaveInstanceState removes this key from the saved-state bundle, so that bundle never
     * carries it into a recreated activity.
     */
    public static final String INTENT_KEY_FROM_FIRST = "fromFirst";
    public static final String INTENT_KEY_ISSAMPLE = "isSample";
    public static final String INTENT_KEY_ISTAKEOVERSAMPLE = "isTakeOverSample";
    /**
     * Opened with ACTION_VIEW in onDestroy, and only when the book was opened as a sample.
     */
    public static final String INTENT_KEY_REDIRECT_URL = "redirectUrl";
    public static final String INTENT_KEY_OWNED_BOOK = "ownedBook";


    private static final int MIN_PAGE_COUNT = 5;
    /**
     * The most pages that may remain (total count minus current index) for sendReadThroughEventLog
     * to send. For example, 200 pages at index 186 leaves 14, which qualifies; index 184 leaves
     * 16, which does not.
     */
    private static final int MAX_PAGE_LEFT = 15;

    // 既読率送信で用いるイベント種別と状態
    public static final class ReadThroughEvent {
        /**
         * Copied into mReadThroughAction by onReadThroughEvent, replacing the activity's default
         * "close".
         */
        public final String action;

        /**
         * Only a value above zero overwrites mReadThroughReview, so posting 0 or a negative value
         * keeps the review recorded earlier.
         */
        public final int review;

        /**
         * 既読率送信に使うイベント
         * @param action action パラメータとして送信する文字列
         * @param review 送信する評価値
         */
        public ReadThroughEvent (String action, int review) {
            this.action = action;
            this.review = review;
        }
    }

    /**
     * 次の書籍を読むリクエスト
     */
    public static final class CloseBookRequest {
        /** 次の書籍のID */
        public final int nextBookId;

        /**
         * Forwarded to ViewerRelayActivity under INTENT_KEY_PROGRESSIVE by onCloseBookRequest.
         */
        public final boolean progressive;

        /**
         * Forwarded under INTENT_KEY_FROM_FIRST; the two-argument constructor leaves it false.
         */
        public final boolean fromFirst;

        /**
         * Shorthand for a request that does not ask to start from the first page.
         */
        public CloseBookRequest(int nextBookId, boolean progressive) {
            this(nextBookId, progressive, false);
        }

        public CloseBookRequest(int nextBookId, boolean progressive, boolean fromFirst) {
            this.nextBookId = nextBookId;
            this.progressive = progressive;
            this.fromFirst = fromFirst;
        }
    }

    /**
     * Assigned in openBook, not in onCreate. Besides being the side menu, it serves as the view
     * whose post() queues startViewer and setGestureControl onto the main thread, so it must be
     * set before either is queued.
     */
    private DrawerLayoutMenu mDrawer;

    /**
     * Bound to the database service in onCreate and unbound in onDestroy. It is shared with
     * DBBookProfile and is used here for the graffiti JSON check, the book detail lookup and the
     * hashtag table.
     */
    private final ViewerDatabaseProxy mDatabaseProxy = new ViewerDatabaseProxy();
    /**
     * Null until the first openBook. After that it is replaced with a fresh profile each time
     * openBook runs, so getters that delegate to it require a book to have been opened.
     */
    private DBBookProfile         mBookProfile = null;
    private ViewerLeftMenuFragment mLeftMenu;
    private ViewerOverlay         mOverlay;
    /**
     * Set to null by closeBook. onNewIntent and onDestroy use null here to mean no book is
     * currently open.
     */
    private ViewerPageViewFragment mPageView;

    /** シークレット本棚ロック判定用の計測開始時刻 */
    public long locktimerStart = 0;

    /** 落書きアップロードが始まっているかどうか */
    private boolean mIsGraffitiUploading = false;
    /** 落書きダウンロードが始まっているかどうか */
    private boolean mIsGraffitiDownloading = false;

    /**
     * Set false at the end of onResume and true in onPause. The sync receiver checks it so it does
     * not change the overlay mode while the screen is paused.
     */
    private boolean mIsPaused;

    /**
     * Copied from the Intent by openBook. onDestroy checks it together with mRedirectUrl, and
     * startViewer passes it to getDisplayBookDetailData.
     */
    public boolean isSample = false;
    private String mRedirectUrl = null;

    /**
     * Read by sendReadThroughEventLog on a background thread and replaced by onReadThroughEvent on
     * the bus.
     */
    private String   mReadThroughAction = "close";
    /**
     * Stays 0 until a ReadThroughEvent with a positive review arrives.
     */
    private int      mReadThroughReview = 0;

    // テーマの種類（ダークモードかどうか）
    private boolean mDarkMode;

    /**
     * Delegates to the page-view fragment. Callers may use it only while a book is open, because
     * closeBook sets mPageView to null.
     */
    public HBPageView getPageView() {
        return mPageView.getPageView();
    }

    /**
     * Delegates to the current book profile, so openBook must already have run.
     */
    public LastPageInformation getLastPageInformation() {
        return mBookProfile.getLastPageInformation();
    }

    public RegisterRatePoint getRegisterRatePoint() {
        return mBookProfile.getRegisterRatePoint();
    }

    public OrientationManager getOrientationManager() {
        return mOrientationManager;
    }

    /**
     * onPause treats state 2 as laid out and saves the reading position only in that state.
     */
    public int getReflowState(){
        return mPageView.getReflowState();
    }

    /**
     * Returns true only when all of the following hold: no graffiti upload or download is running,
     * no BaseDialogFragment is showing, every book condition below passes, and the database
     * reports the JSON file check as passing. The one case that also tells the user why is a
     * failed JSON check, which shows the limit alert.
     */
    public boolean isEnableDrawingGraffiti() {
        boolean ret = false;

        // Transfers and open dialogs turn drawing off without any message.
        if (mIsGraffitiDownloading || mIsGraffitiUploading || BaseDialogFragment.isShowingAnyDialog(getSupportFragmentManager()) ) {
            ret = false;
        } else {

            int bookId = mBookProfile.getBookId();
            boolean isSample = mBookProfile.isSample();

            // If any of these conditions holds, drawing is refused silently, without showing the
            // limit dialog.
            if (getPageView().getViewMode() == 2
                    || !HyBookDefine.IS_USE_GRAFFITI
                    || isSample
                    || bookId < 0
                    || !PropertyUtil.isEnableGraffiti()) {
                ret = false;
            } else if (mDatabaseProxy.checkJsonFile(bookId, isSample, null)) {
                ret = true;
            } else {
                // Reached only when every other condition allows drawing but the JSON check fails.
                // The limit alert explains the refusal, and ret stays false.
                Bundle bundle = new Bundle();
                bundle.putInt("titleId", R.string.menu_annotaion);
                bundle.putInt("messageId", R.string.viewer_graffiti_limit_message);
                new ViewerDialogFragment().show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, null);
            }
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An Intent without data has no book path for openBook to read, so the activity finishes
        // instead.
        if (intent.getData() == null) { // 本データ不正はエラー
            finish();
            return;
        }
        // Disposes the previous book's page view before openBook replaces the fragments with new
        // instances.
        if (mPageView != null) {
            closeBook();
        }

        openBook(intent);

        // Defers start-up to a later main-thread turn, after the transaction committed by openBook
        // has had a chance to run. It reuses the database binding made in onCreate instead of
        // waiting for a new connection.
        mDrawer.post(new Runnable() {
            @Override
            public void run() {
                mBookProfile.onServiceConnected();
                startViewer();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content view is set, which is why it
        // comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルバーなし
        super.onCreate(savedInstanceState);

        // A static switch for the status-bar manager, taken from the hide-status-bar preference at
        // each launch.
        ViewerStatusBarManager.alwaysStatusBarVisible = !PropertyUtil.isPageHideStatusBar();

        // Lays the content out edge to edge. The inset listener below then applies padding by hand
        // instead of the framework doing it.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Enables the @Subscribe handlers for CloseBookRequest and ReadThroughEvent; onDestroy
        // unregisters them.
        Bus.getInstance().register(this);

        // レイアウト生成
        setContentView(R.layout.viewer_base_layout);


        // The same view that openBook later stores in mDrawer. It is looked up locally here
        // because the inset listener is attached before openBook runs.
        DrawerLayoutMenu drawerLayout = findViewById(R.id.drawer);

        FrameLayout systemBarInset = findViewById(R.id.viewer_frame_main_parent);
        FrameLayout overlaySystemBarInset = findViewById(R.id.viewer_frame_overlay);
        FrameLayout leftMenuLayout = findViewById(R.id.frame_leftmenu);

        ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, (v, insets) -> {
            WindowInsetsCompat i = WindowInsetsCompat.toWindowInsetsCompat(insets.toWindowInsets(), v);
            // Cutout-only insets, used when the bars are hidden so content avoids the notch but
            // may extend under the hidden bars.
            Insets safeAreaInsets = i.getInsets(WindowInsetsCompat.Type.displayCutout());

            // The union of system bars and cutout, used when the bars are visible and always for
            // the left menu's left, top and bottom edges.
            Insets systemInsets = i.getInsets(
                    WindowInsetsCompat.Type.systemBars()  | WindowInsetsCompat.Type.displayCutout()
            );

            // The preference is read on every inset pass, so calling handleSystemUiVisibility
            // followed by requestApplyInsets switches the padding without recreating the views.
            if (PropertyUtil.isPageHideStatusBar()) {
                systemBarInset.setPadding(safeAreaInsets.left, safeAreaInsets.top, safeAreaInsets.right, safeAreaInsets.bottom);
                overlaySystemBarInset.setPadding(safeAreaInsets.left, safeAreaInsets.top, safeAreaInsets.right, safeAreaInsets.bottom);
            } else {
                systemBarInset.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
                overlaySystemBarInset.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
            }

            // 左メニューは右側に余白を付けない
            leftMenuLayout.setPadding(systemInsets.left, systemInsets.top, 0, systemInsets.bottom);

            // Consuming the insets stops them reaching child views, so the fragments rely only on
            // the paddings set above.
            return WindowInsetsCompat.CONSUMED;
        });

        // Available only from API 28. It keeps the whole window out of the cutout area on top of
        // the padding logic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // ノッチ領域にはレイアウトしない
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }


        // Stored so that onConfigurationChanged can tell whether the night-mode setting changed
        // while the viewer was open.
        mDarkMode = DisplayUtil.isDarkMode(getApplicationContext());


        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps preview
        // while the secret bookshelf feature is built in.
        if (HyBookDefine.SECRET_BOOKSHELF) {
            // シークレット
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }


        // These exclusion rectangles are in the overlay view's coordinates. setGestureControl sets
        // its own list on the drawer view separately.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            List<Rect> excludeRects = new ArrayList<Rect>();
            View v = findViewById(R.id.viewer_frame_overlay);
            Rect rect = new Rect(200, 0,0, 200);
            excludeRects.add(rect);
            ViewCompat.setSystemGestureExclusionRects(v, excludeRects);
        }


        // Finishing here leaves mPageView null, so onDestroy skips both unregisterReceiver and
        // closeBook.
        if (getIntent().getData() == null) { // 本データ不正はエラー
            finish();
            return;
        }

        openBook(getIntent());


        // Start-up waits for this connection: the callback posts to the drawer so the profile load
        // and startViewer run on the main thread.
        mDatabaseProxy.bindDatabaseStore(this, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mDrawer.post(new Runnable() {
                    @Override
                    public void run() {
                        // The profile is told about the connection before startViewer, so the
                        // fragments start with the profile already connected.
                        mBookProfile.onServiceConnected();
                        startViewer();
                    }
                });
            }

            // A disconnect is ignored; the activity keeps its fragments and profile as they are.
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        });

        // Android requires the WebView data-directory suffix to be set before the first WebView in
        // the process is created. It separates this viewer process's WebView data from other
        // processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (USE_MULTI_PROCESS) {
                // プロセス処理対応
                WebView.setDataDirectorySuffix(PropertyUtil.getProcessDataDirectory());
            }
        }
    }

    /**
     * Runs once the database is reachable: it records this screen, initialises the left menu,
     * starts the page view, stamps the read date and, for purchased books, stores the genre from
     * an asynchronous detail lookup.
     */
    private void startViewer() {
        // onResume reads this same preference to decide whether the screen was reached from the
        // store.
        PropertyUtil.setLastStartedActivity("lastactivity", getClass().getName(), false);

        mLeftMenu.init();
        mPageView.startPageView();
        PropertyUtil.setReadDate(new Date());
        // 購入済みの本なら読書ジャンルを保存する
        if (mBookProfile.isPurchasedBook()) {
            // The genre is saved only when the callback runs, which can be after startViewer has
            // returned.
            mDatabaseProxy.getDisplayBookDetailData(mBookProfile.getBookId(), isSample, (data, status) ->{
                PropertyUtil.setReadGenre(data.getGenreName());
            });
        }

    }



    /**
     * Posts to the drawer so that its bounds are laid out before they are read. When the
     * gesture-back preference is on, the whole drawer is excluded from system back gestures;
     * otherwise the exclusion rectangle is empty.
     */
    private void setGestureControl () {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            mDrawer.post(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    // List.of keeps a reference to the same Rect object, so the set() calls below
                    // change what the list passes to the system.
                    List<Rect> exclusionRects = List.of(rect);
                    if (PropertyUtil.isGestureBackControl()) {
                        rect.set(mDrawer.getLeft(), mDrawer.getTop(), mDrawer.getRight(),
                                mDrawer.getBottom());
                    } else {
                        rect.set(0, 0, 0,0);
                    }
                    ViewCompat.setSystemGestureExclusionRects(mDrawer, exclusionRects);
                }

            });
        }
    }

    /**
     * Uses the page view's root insets. It returns false when the view or its insets are not yet
     * available. On API 28+ a non-null display cutout means a notch. Below that, unless the build
     * is OEM, it checks whether the device model appears in the remote-config model list.
     */
    private boolean isNotchModel() {
        if (mPageView != null && mPageView.getView() != null) {
            WindowInsets insets = mPageView.getView().getRootWindowInsets();
            if (insets == null) {
                return false;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                return insets.getDisplayCutout() != null;
            } else {
                if (!PropertyUtil.isOEM()) {
                    // Initialises the Firebase app in this process before the remote configuration
                    // is read.
                    FirebaseApp.initializeApp(this);
                    final String MODEL = Build.MODEL;
                    return Arrays.asList(RemoteConfigUtil.getNotchDeviceInformation().buildModelList).contains(MODEL);
                }
            }
        }
        return false;
    }

    /**
     * 設定に応じてシステムバーの表示・非表示を切り替える
     */
    public void handleSystemUiVisibility() {
        // The controller acts on the decor view, so hiding or showing covers both the status and
        // navigation bars together.
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController == null) {
            return;
        }

        if (PropertyUtil.isPageHideStatusBar()) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            // With bars hidden, a swipe from the edge shows them temporarily and they hide again
            // without changing the preference.
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // 0 is a fully transparent colour, so content stays visible behind a transient
            // navigation bar.
            getWindow().setNavigationBarColor(0);
        } else  {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars());

            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // Re-runs the inset listener from onCreate so the paddings match the new bar state.
        ViewCompat.requestApplyInsets(getWindow().getDecorView());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drops any fromFirst entry from the bundle returned on recreation; the Intent's own
        // extras are not changed by this.
        outState.remove(INTENT_KEY_FROM_FIRST);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Re-applies the gesture exclusion, because the preference may have changed while the
        // screen was stopped.
        setGestureControl();

        if (mOverlay != null) {
            // After returning from another screen the overlay is reset to its main mode and shown,
            // discarding any sub-mode that was open.
            getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
            mOverlay.showOverlay();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        handleSystemUiVisibility();

        setGestureControl();


        long currentTimeMillis = System.currentTimeMillis();

        // locktimerStart is nonzero only after an onPause that found a secret password, so a first
        // resume never triggers the lock.
        if (locktimerStart != 0 && SecretBookShelfUtil.isExistsSecretPassword()) {

            // Elapsed time is measured from the persisted start time written in onPause, not from
            // the field.
            long interval = currentTimeMillis - PropertyUtil.getViewerLockTimeStart();


            // ストアからの遷移時はロック対象としない
            if (!PropertyUtil.getLastStartedActivity("lastactivity", false).equals(StoreActivity.class.getName())) {
                // Steps only when the library is not already locked and the lock feature is
                // enabled, so an existing lock is not reported again.
                if (!SecretBookShelfUtil.getLibraryIsLocked()) {
                    // まだロックされていなければ
                    if (PropertyUtil.isLibraryLockUsed()) {
                        // 5 * 60 * 1000 = 300000 ms, so only a pause longer than five minutes
                        // locks. For example, a pause of 301 seconds locks and one of 299 seconds
                        // does not.
                        if (interval > 5 * 60 * 1000) { // タイマー経過
                            SecretBookShelfUtil.setLibraryIsLocked(true);
                            Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(true));
                            Toast.makeText(this, R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
                            // If the open book belongs to the secret shelf, the remembered shelf
                            // is reset to 0 and the viewer closes, so the book does not stay
                            // visible after locking.
                            if (SecretBookShelfUtil.isBookInSecret(getBookProfile().getBookId())) {
                                PropertyUtil.setLibraryLastOpenedBookShelf(0);
                                finish();
                            }
                        }
                    }
                }
            }
        }

        // Cleared again here because onPause also resets it.
        PropertyUtil.setScreenSelectionTime(-1);

        // Sample reading is not recorded as the last mode, so a relaunch will not return to the
        // viewer for a sample.
        if (!getIntent().getBooleanExtra(INTENT_KEY_ISSAMPLE, false)){
            LastModeManager.setLastMode(LastModeManager.LastMode.VIEWER);
        }

        // The receiver accepts only broadcasts from senders holding the sync permission. On API
        // 33+ the exported flag is needed so broadcasts from other processes, such as a separate
        // viewer process, still arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SyncBroadcastDefineProvider.getDefine().getAction());
        String syncPermission = SyncBroadcastDefineProvider.getDefine().getPermission();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mSyncReceiver, filter, syncPermission, null, Context.RECEIVER_EXPORTED);
        }
        else {
            registerReceiver(mSyncReceiver, filter, syncPermission, null);
        }

        // Written again on every resume, matching the value startViewer writes, so that the store
        // check above sees this screen as the last one started.
        PropertyUtil.setLastStartedActivity("lastactivity", getClass().getName(), false);

        // アップロード、ダウンロード状態の復元
        mIsGraffitiUploading = new SyncServiceProxy().isExcutingUploadGraffiti(mBookProfile.getBookId());
        // Asks the sync service for the current transfer state of this book, because start or
        // finish broadcasts may have been handled while paused.
        mIsGraffitiDownloading = new SyncServiceProxy().isExcutingDownloadGraffiti(mBookProfile.getBookId());
        // A running download cancels any graffiti selection and returns the overlay to main mode,
        // matching the refusal in isEnableDrawingGraffiti.
        if (mIsGraffitiDownloading) {
            getPageView().cancelGraffitiSelection();
            mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
        }

        mIsPaused = false;

    }

    @Override
    protected void onPause() {

        if (mBookProfile != null && mPageView != null) {
            // レイアウト済みのときのみ読書位置を保存する
            if (mPageView.getReflowState() == 2) {
                // A fresh ReadingInfo is built from the page view and stored in the profile, so
                // the position survives leaving the screen.
                mBookProfile.setReadingInfo(mPageView.createReading());
            }
        }

        // Saving the graffiti and ending drawing before pausing keeps unsaved strokes and
        // highlights from being lost.
        if (mOverlay != null && mOverlay.getOverlayMode() == ViewerOverlay.OverlayMode.GRAFFITI) { //Graffiti画面中
            //落書きに選択している文字、ハイライトがあれば保存して選択を削除する
            ViewerGraffitiFragment graffiti = (ViewerGraffitiFragment)mOverlay.getCurrentOverlay();
            if (graffiti != null) {
                graffiti.save();
                graffiti.endDrawingGraffiti();
            }
        }

        // This replaces the result code 20 set by openBook, so after any pause the caller receives
        // RESULT_OK with an empty Intent.
        Intent intent = new Intent();
        //resultCodeをRESULT_OKにする
        setResult(RESULT_OK, intent);

        if(HyBookDefine.SECRET_BOOKSHELF) {

            if (SecretBookShelfUtil.isExistsSecretPassword()) {
                long startTimer = System.currentTimeMillis();
                // The field acts as the gate checked in onResume; the preference holds the time
                // actually used for the interval.
                locktimerStart = startTimer;
                PropertyUtil.setViewerLockTimerStart(startTimer);
            }
        }

        mIsPaused = true;

        FirebaseAnalyticsUtil.setInvokeType(0);
        // Sends the background event with an empty Bundle after resetting the invoke type to 0.
        FirebaseAnalyticsUtil.sendLogEvent("app_background", new Bundle(), getApplicationContext());

        PropertyUtil.setScreenSelectionTime(-1);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Bus.getInstance().unregister(this);
        // onCreate may finish before a book is opened; the receiver is then never registered.
        if (mPageView != null) {
            // Only done when a book was opened, since that is the path on which onResume
            // registered the receiver.
            unregisterReceiver(mSyncReceiver);
            // Disposes the page view and sets mPageView to null.
            closeBook();
        }

        // ビューア起動中の画像キャッシュディレクトリを削除(再帰的)
        DirectoryUtil.deleteDir(DirectoryUtil.getViewerTempDir());
        // Only for a non-sample book that has an id, a sync broadcast with status 3 and type 12 is
        // sent, limited to holders of the sync permission.
        if (mBookProfile != null && mBookProfile.hasBookId() && !mBookProfile.isSample()) {
            Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
            intent.putExtra("status", 3);
            intent.putExtra("type", 12);
            Application.getApplication().sendBroadcast(intent, SyncBroadcastDefineProvider.getDefine().getPermission());
        }
        if (mDatabaseProxy != null) {
            // Releases the binding made in onCreate.
            mDatabaseProxy.unbindDataStore(this);
        }

        // For samples with a redirect URL, an external view of that URL is started as the viewer
        // goes away.
        if (isSample && mRedirectUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRedirectUrl));
            startActivity(intent);
        }

        // ビューアのプロセスを終了する
        if (USE_MULTI_PROCESS) {
            // onDestroy runs on the main thread, and runOnUiThread executes the action at once
            // when called from that thread. The viewer process is therefore ended at this point,
            // before super.onDestroy runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }

        super.onDestroy();
    }

    /**
     * 画面構成が変わったときの処理
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A dark-mode change closes the viewer instead of reusing the current views. Any other
        // change only resizes the side menu to the new width in dp.
        super.onConfigurationChanged(newConfig);
        // ダークモードが切り替わった場合はビューアを終了する
        if (DisplayUtil.isDarkMode(getApplicationContext()) != mDarkMode) {
            this.finish();
        } else {
            // 画面サイズに合わせてサイドメニューの幅を調整する
            mDrawer.onScreenSizeChanged(newConfig.screenWidthDp);
        }
    }

    /**
     * (非 Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page-view fragment gets the first chance at every key; anything it consumes goes no
        // further.
        if (mPageView.onKeyDown(keyCode, event)) {
            return true;
        }
        // In audio and graffiti modes volume keys are not intercepted here and fall through to the
        // system.
        switch (mOverlay.getOverlayMode()) {
            case AUDIO:
            case GRAFFITI:
                break;
            default:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        // A nonzero page-volume-button setting swallows the volume key press here,
                        // so the system volume does not change.
                        if (PropertyUtil.getPageVolumeButton() != 0) {
                            return true;
                        }
                        break;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The flag is set after the default back handling, so it records a user-initiated close
        // even though the activity is already finishing.
        super.onBackPressed();
        PropertyUtil.setViewerCloseByUser(true);
    }


    /**
     * (非 Javadoc)
     *
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // PageViewオンキーアップ処理
        if (mPageView.onKeyUp(keyCode, event)) {
            return true;
        }

        // Back is handled in priority order: close the drawer, finish graffiti, return a
        // sub-overlay to main mode. Only when none of these applies is the read-through log sent
        // and the key passed to the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (mDrawer.isMenuShowing()) {
                    mDrawer.showContent();
                    return true;
                } else if (mOverlay.getOverlayMode() == ViewerOverlay.OverlayMode.GRAFFITI) {
                    //落書き中の処理
                    ViewerGraffitiFragment graffiti = (ViewerGraffitiFragment)mOverlay.getCurrentOverlay();
                    // Graffiti mode is expected to have a ViewerGraffitiFragment as the current
                    // overlay; the cast relies on that.
                    graffiti.save();
                    graffiti.endDrawingGraffiti();
                    return true;
                } else if (mOverlay.isOverlayShowing() && mOverlay.getOverlayMode() != ViewerOverlay.OverlayMode.MAIN) {
                    mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                    return true;
                }
                // 既読率の送信は別スレッドで行う
                new Thread(() -> sendReadThroughEventLog()).start();
                // Breaking out lets super.onKeyUp handle the back key normally. The log thread
                // reads the page view independently of that.
                break;

            case KeyEvent.KEYCODE_MENU:
                // アクションバーの表示
                if (mOverlay.isOverlayShowing()) {
                    // Menu toggles the drawer only when the overlay is already showing; otherwise
                    // the first press just shows the overlay. The key is always consumed.
                    mDrawer.toggle();
                } else {
                    mOverlay.showOverlay();
                }
                return true;

            default:
                // Other keys are mapped by ShortcutKeyUtil to the listener callbacks below.
                // Afterwards the event still continues to super.onKeyUp at the end of the method.
                ShortcutKeyUtil.controlViewer(event, 0, new ShortcutKeyUtil.ViewerShortcutListener() {

                    @Override
                    public void onMoveToFirstPage() {
                        getPageView().navigatePageIndex(0);
                    }

                    @Override
                    public void onMoveToLastPage() {
                        // Page indexes are zero-based, so a 120-page book jumps to index 119.
                        int lastPageIndex = getPageView().getTotalPageCount() - 1;
                        getPageView().navigatePageIndex(lastPageIndex);
                    }

                    @Override
                    public void onAddBookmarkInfo() {
                        // The indexes of the pages currently shown are compared against existing
                        // bookmarks to avoid adding a duplicate.
                        int[] currentPageIndexes = getPageView().getPageIndexes();

                        List<BookMark> bookmarks = mBookProfile.getBookMarkList();
                        // With no bookmarks yet, there is nothing to compare against, so the
                        // bookmark is added straight away.
                        if (bookmarks == null || bookmarks.size() <= 0) {
                            BookMark bookmark = getPageViewFragment().createBookmark();
                            // When editing is enabled the editor dialog adds the bookmark.
                            // Otherwise it is saved directly, and the toast appears only if
                            // addBookMark reports success.
                            if (PropertyUtil.canEditBookmark()) {
                                showEditBookMarkDialog(bookmark);
                            } else {
                                if (mBookProfile.addBookMark(bookmark)) {
                                    Toaster.toast(R.string.viewer_bookmark_add_done, Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            // Any existing bookmark whose seek index equals any shown page index
                            // stops the add. For example, pages 10 and 11 shown with a bookmark at
                            // 11 means nothing is added.
                            for (BookMark bookmark : bookmarks) {
                                for (int pageIndex : currentPageIndexes) {
                                    if (bookmark.getSeekIndex() == pageIndex) {
                                        // データベースにすで登録済みの場合
                                        return;
                                    }
                                }
                            }
                            BookMark bookmark = getPageViewFragment().createBookmark();
                            if (PropertyUtil.canEditBookmark()) {
                                showEditBookMarkDialog(bookmark);
                            } else {
                                if (mBookProfile.addBookMark(bookmark)) {
                                    Toaster.toast(R.string.viewer_bookmark_add_done, Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }

                    @Override
                    public void onDeleteBookmarkInfo() {
                        int[] currentPageIndexes = getPageView().getPageIndexes();

                        List<BookMark> bookmarks = mBookProfile.getBookMarkList();
                        if (bookmarks == null || bookmarks.size() <= 0) {
                            // なにもなし
                        } else {

                            // The first bookmark matching a shown page is deleted, either through
                            // the confirmation dialog or directly. If a direct delete fails, the
                            // loop keeps checking the remaining bookmarks.
                            for (BookMark bookmark : bookmarks) {
                                for (int pageIndex : currentPageIndexes) {
                                    if (bookmark.getSeekIndex() == pageIndex) {
                                        if (PropertyUtil.getShowDeleteBookmarkDialog()) {
                                            showBookMarkDeleteConfirmationDialog(bookmark);
                                            return;
                                        } else {
                                            if (mBookProfile.deleteBookMark(bookmark)) {
                                                Toaster.toast(R.string.viewer_bookmark_delete_done, Toast.LENGTH_SHORT);
                                                return;
                                            }
                                        }
                                    }
                                    // 一致しないので無視・・・・
                                }
                            }
                        }
                    }

                    @Override
                    public void onShowSearchView() {
                        // The search overlay opens only when bit 0x8000 is set in the page view's
                        // supported-function mask.
                        if ((getPageView().getSupportedFunction() & 0x8000) != 0) {
                            mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.SEARCH, null);
                        }
                    }

                    @Override
                    public void onShowPrevSearchResult() {
                        // Search stepping works only while the search overlay is active; the
                        // argument true steps to the previous result.
                        if (mOverlay.getOverlayMode() == ViewerOverlay.OverlayMode.SEARCH) {
                            ((ViewerSearchFragment) mOverlay.getCurrentOverlay()).searchEnter(true);
                        }
                    }

                    @Override
                    public void onShowNextSearchResult() {
                        if (mOverlay.getOverlayMode() == ViewerOverlay.OverlayMode.SEARCH) {
                            ((ViewerSearchFragment) mOverlay.getCurrentOverlay()).searchEnter(false);
                        }
                    }

                    @Override
                    public void onBackToPrevHistory() {
                        // Going back through jump history is requested over the bus, and the main
                        // overlay fragment handles it.
                        Bus.getInstance().post(new ViewerMainOverlayFragment.BackPageJumpHistoryRequest());
                    }

                    @Override
                    public void onIncreaseFontSize() {
                        if (mPageView.getPageView().getBookType() == 0) {
                            // 画像本の場合はなにもしない
                            return;
                        }
                        HBBookForm bookForm = mPageView.getPageView().getBookForm();
                        float fontSize = bookForm.getTextScale();
                        // 最大 2.0 まで拡大する
                        float newFontSize = Math.min(fontSize + 0.1F, 2.0F);
                        if (newFontSize != fontSize) {
                            // The global preference changes only when font size is not stored per
                            // book. The book form is always updated and pushed to the fragment.
                            if (!PropertyUtil.isEachBookFontSize()) {
                                PropertyUtil.setPageFontSize(newFontSize);
                            }
                            bookForm.setTextScale(newFontSize);
                            getPageViewFragment().setBookForm(bookForm);
                        }
                    }

                    @Override
                    public void onDecreaseFontSize() {
                        if (mPageView.getPageView().getBookType() == 0) {
                            // 画像本の場合はなにもしない
                            return;
                        }
                        HBBookForm bookForm = mPageView.getPageView().getBookForm();
                        float fontSize = bookForm.getTextScale();
                        // 最小 0.5 まで縮小する
                        float newFontSize = Math.max(fontSize - 0.1F, 0.5F);
                        if (newFontSize != fontSize) {
                            if (!PropertyUtil.isEachBookFontSize()) {
                                PropertyUtil.setPageFontSize(newFontSize);
                            }
                            bookForm.setTextScale(newFontSize);
                            getPageViewFragment().setBookForm(bookForm);
                        }
                    }

                    @Override
                    public void onMoveToNextBook() {
                        // false asks the left menu for the following title and true for the
                        // preceding one.
                        openBeforeAndNextData(false);
                    }

                    @Override
                    public void onMoveToPrevBook() {
                        openBeforeAndNextData(true);
                    }

                    @Override
                    public void onCancelViewerAction() {
                        // Escape-style cancel leaves search only while searching: it clears the
                        // search and returns to main mode.
                        if (mOverlay.getOverlayMode() == ViewerOverlay.OverlayMode.SEARCH) {
                            getPageView().cancelSearch();
                            mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                        }
                    }

                    @Override
                    public void onCloseBook() {
                        // Marks the close as user-initiated and readies the transition to another
                        // screen before finishing.
                        PropertyUtil.setViewerCloseByUser(true);
                        setReadyToOtherActivity(true);
                        finish();
                    }
                });
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Records that the prompt was shown before displaying it, so it appears only once. The answer
     * sets whether later bookmarks open the editor.
     */
    private void showBookMarkAddConfirmationDialog() {
        PropertyUtil.setBookmarkConfirmationDialogShown();

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.viewer_bookmark_confirmation_message_add)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        PropertyUtil.setEditBookmark(true);
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        PropertyUtil.setEditBookmark(false);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Opens the editor in add mode. When it is dismissed, the first-time prompt about editing
     * bookmarks is shown unless it already appeared.
     */
    private void showEditBookMarkDialog(BookMark bookmark) {
        ViewerBookMarkEditorDialog dialog = new ViewerBookMarkEditorDialog(new ViewerBookMarkEditorDialog.BookMarkEditListener() {
            @Override
            public void onComplete() {
                // 処理なし
            }

            @Override
            public void onDismiss() {
                if (!PropertyUtil.isBookmarkConfirmationDialogShown()) {
                    showBookMarkAddConfirmationDialog();
                }
            }
        });
        dialog.setBookMark(bookmark);
        dialog.setIsAddingBookmark(true);
        dialog.show(getSupportFragmentManager(), 0, null, null);
    }

    /**
     * Either button saves "don't ask again" when the box is ticked, but only the positive button
     * deletes the bookmark.
     */
    private void showBookMarkDeleteConfirmationDialog(final BookMark bookMark) {
        View contentView = View.inflate(this, R.layout.viewer_dialog_checkboxconfirm, null);
        final CheckBox checkbox = (CheckBox) contentView.findViewById(R.id.dialog_checkbox);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .setTitle(R.string.viewer_delete_bookmark)
                .setMessage(R.string.viewer_bookmark_confirmation_message_delete)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // チェックされていれば以後確認ダイアログを表示しない
                        if (checkbox.isChecked()) {
                            PropertyUtil.setShowDeleteBookmarkDialog(false);
                        }
                        if (mBookProfile.deleteBookMark(bookMark)) {
                            Toaster.toast(R.string.viewer_bookmark_delete_done, Toast.LENGTH_SHORT);
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // チェックされていれば以後確認ダイアログを表示しない
                        if (checkbox.isChecked()) {
                            PropertyUtil.setShowDeleteBookmarkDialog(false);
                        }
                    }
                }).create();

        dialog.show();
    }

    private void openBeforeAndNextData(boolean isFirst) {
        // Returns only when the before-and-next feature is off and the book is not purchased;
        // either one being true lets the method continue.
        if (!HyBookDefine.BEFORE_AND_NEXT && !mBookProfile.isPurchasedBook()) {
            return;
        }
        // true requests the previous title's data; a null result means there is nothing to move
        // to.
        CheckNextTitleData data = getLeftMenu().getNextTitleData(isFirst);
        if (data == null) {
            // Noop
            return;
        }
        switch (data.getStatus()) {
            case NEXT_INCLOUD:
            case NEXT_NOTDL:
            // For these three statuses no book is opened; an appendix dialog built by the factory
            // for this book is shown instead.
            case NEXT_NOTPURCHASED: {
                int bookId = mBookProfile.getBookId();
                // A negative book id or a logged-out account shows nothing.
                if ((bookId < 0) || AccountUtil.isLoggedout()) {
                    break;
                }
                int appendixId = (isFirst ? ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_REWIND_LEFT_MENU : ViewerAppendixFactoryProvider.VIEWER_APEENDEIX_FORWARD_LEFT_MENU);

                BaseDialogFragment fragment = ViewerAppendixFactoryProvider.getFactory().createAppendixForBookId(bookId, appendixId, data);
                if (fragment != null) {
                    fragment.show(getSupportFragmentManager(), "dialog");
                }
                break;
            }
            // NEXT_DLCOMP opens the next book through ViewerRelayActivity using the file path
            // recorded for it, then finishes this viewer. Without a recorded path nothing happens.
            case NEXT_DLCOMP: {
                // 続きの本を開く
                int nextId = data.getBookIdNext();
                String bookPath = getLastPageInformation().getFilePath(nextId);
                if (bookPath != null) {
                    Intent intent = new Intent(getApplicationContext(), ViewerRelayActivity.class);

                    intent.putExtra(INTENT_KEY_BOOKID, nextId);
                    intent.setData(Uri.fromFile(new File(bookPath)));
                    startActivity(intent);
                    finish();
                } else {
                    // 記録がない場合は処理しない
                }
                break;
            }
            default:
                // Noop
                break;
        }

    }

    //アップロード、ダウンロードブロードキャストイベントを取得するためのレシーバ
    private SyncBroadcastReceiver mSyncReceiver = new SyncBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // Broadcasts arriving while the activity is finishing are ignored.
            if (isFinishing()) {
                return;
            }

            // Missing extras read as result 0 and status 2.
            int result = intent.getIntExtra("result", 0);
            int status = intent.getIntExtra("status", 2);

            switch (status) {
                // Upload start sets the flag only when this book's id is in the list, and the case
                // always returns, so the reading-sync check below is never reached for this
                // status.
                case 10: {
                    // 落書きアップロード開始通知
                    int[] ids = intent.getIntArrayExtra("bookIds");
                    if (ids != null) {
                        for (int id : ids) {
                            if (id == mBookProfile.getBookId()) {
                                mIsGraffitiUploading = true;
                                if (!mIsPaused) {
                                    mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                                }
                                return;
                            }
                        }
                    }
                    return;
                }
                // Upload completion clears the flag without checking the book id. Result 0 is
                // treated as failure and shown as a toast.
                case 11:
                    // 落書きアップロード完了
                    mIsGraffitiUploading = false;
                    if (result == 0) {
                        // 失敗時はトースト
                        Toast.makeText(ViewerActivity.this, R.string.viewer_error_upload_graffiti, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Like upload start, but when no id matches it breaks instead of returning, so the
                // reading-sync check still runs.
                case 8: {
                    // 落書きダウンロード開始通知
                    int[] ids = intent.getIntArrayExtra("bookIds");
                    if (ids != null) {
                        for (int id : ids) {
                            if (id == mBookProfile.getBookId()) {
                                mIsGraffitiDownloading = true;
                                if (!mIsPaused) {
                                    mOverlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                                }
                                return;
                            }
                        }
                    }
                    break;
                }

                // Only a completion for this book's id counts. A positive result reloads the
                // annotation list into the page view; any other result shows a toast. The flag is
                // cleared in either case.
                case 9:
                    // 落書きダウンロード完了
                    if (intent.getIntExtra("bookId", -1) == mBookProfile.getBookId()) {
                        if (result > 0) {
                            // 成功時はリストを更新
                            getPageView().setAnnotationList(mBookProfile.getBookAnnotationList(true));
                        } else {
                            Toast.makeText(ViewerActivity.this, R.string.viewer_error_download_graffiti, Toast.LENGTH_SHORT).show();
                        }
                        mIsGraffitiDownloading = false;
                    }
                    break;

                default:
                    break;
            }

            // Bit 0x20000 of the result marks a reading-position sync. The dialog appears only
            // when that sync's id list contains the open book.
            if ((result & 0x20000) > 0) {
                // 読書位置の同期が自分の書籍に対するものだった場合はダイアログを表示
                int[] ids = intent.getIntArrayExtra("bookIds");
                if (ids == null || mBookProfile == null || !mBookProfile.hasBookId()) {
                    return;
                }
                for (int id : ids) {
                    if (id == mBookProfile.getBookId()) {
                        showUpdateReadingDialog();
                        return;
                    }
                }
            }
        }


        // 読書位置同期
        private void showUpdateReadingDialog() {

            // Shows a confirm dialog. Confirming moves to the page that holds the last bookmark's
            // character index; cancelling keeps the current page.
            Bundle args = new Bundle();

            args.putInt("titleId", R.string.viewer_sync_reading_title);
            args.putInt("messageId", R.string.viewer_sync_reading_message);

            new BaseDialogFragment().show(
                    getSupportFragmentManager(),
                    BaseDialogFragment.TYPE_CONFIRM,
                    args,
                    new BaseDialogFragment.DialogListener() {

                        @Override
                        public void onClickDialog(BaseDialogFragment sender, int message) {
                            ReadingInfo reading = mBookProfile.getReadingInfo();
                            if (reading != null) {
                                BookMark bookmark = reading.getLastBookmark();
                                if (bookmark != null) {
                                    int index = mPageView.getPageView().getPageIndexAtCharacterIndex(bookmark.getCharacterIndex());
                                    // Going through the bus request records a history entry for
                                    // the jump instead of navigating the page view directly.
                                    Bus.getInstance().post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(index));
                                }
                            }
                        }

                        @Override
                        public void onCancelDialog(BaseDialogFragment sender) {
                        }
                    });
        }

    };

    /**
     * テキスト中のハッシュタグを登録（もしくは更新）する
     * AsyncTaskCompatのExecutorTypeにUserInterfaceを指定
     */
    public void registerOrUpdateHashtag(String text) {
        // Null, empty or hash-free text returns at once without starting any background work.
        if (text == null || text.isEmpty()) {
            return;
        } else if (!text.contains("#")) {
            return;
        }

        // The regex matches either one whitespace character or a run of ideographic spaces. For
        // example, "#a  #b" with two ASCII spaces splits into "#a", "" and "#b", and the empty
        // piece is skipped below.
        String delimitor = "\\s|\u3000+"; // 半角・全角スペースで区切る
        ArrayList<String> annotationStrings = new ArrayList<String>(Arrays.asList(text.split(delimitor)));

        // Database calls run off the main thread on the UserInterface executor, in parallel with
        // other tasks.
        new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.UserInterface) {

            @Override
            protected Void doInBackground(Void... arg) {
                for (String tag : annotationStrings) {
                    // Only pieces that start with '#' and have at least one more character count,
                    // so "#" and "abc#x" are skipped.
                    if (!tag.startsWith("#") || (tag.length() < 2)) {
                        // 空のハッシュタグは登録しない
                        // 先頭が'#'の場合はハッシュタグとみなして登録する
                        continue;
                    }
                    // An existing tag is updated and a new one is registered, so repeated tags
                    // never create duplicate rows.
                    if (mDatabaseProxy.isExistsHashtag(tag, null)) {
                        // ある場合は更新
                        mDatabaseProxy.updateHashtag(tag, null);
                    } else {
                        mDatabaseProxy.registHashtag(tag, null);
                    }
                }
                return null;
            }
        }.executeParallel();
    }


    /**
     * Request to open next book
     */
    @Subscribe
    public void onCloseBookRequest(CloseBookRequest request) {

        // 既読率の送信は別スレッドで行う
        new Thread(() -> sendReadThroughEventLog()).start();

        // A positive id relays to that book. Zero or a negative id means there is no next book and
        // the viewer simply finishes.
        if (request.nextBookId > 0) {
            Intent intent = new Intent(this, ViewerRelayActivity.class);
            intent.putExtra(INTENT_KEY_BOOKID, request.nextBookId);
            intent.putExtra(INTENT_KEY_FROM_FIRST, request.fromFirst);
            intent.putExtra(INTENT_KEY_PROGRESSIVE, request.progressive);

            // With no recorded path, or an empty one, nothing happens and this viewer stays open.
            String bookPath = getLastPageInformation().getFilePath(request.nextBookId);
            if (bookPath != null && bookPath.length() > 0) {
                intent.setData(Uri.fromFile(new File(bookPath)));
                startActivity(intent);
                finish();
            } else {
                // 記録がない場合は処理しない
            }
        } else {
            // 次の書籍がない場合は終了
            finish();
        }
    }

    // 既読率送信する関数
    private void sendReadThroughEventLog () {
        // Runs on a background thread, from back handling or a close request. Books outside a
        // series are never reported.
        if (!mBookProfile.shouldShowNextVolumeNavigation()) {
            // シリーズ以外は送信しない
            return;
        }
        HBPageView hbPageView = getPageView();
        if (hbPageView == null) {
            return;
        }
        // 最後のページから一定ページ以内の場合送信する
        int startPageIndex = getPageViewFragment().getCurrentPageIndex();
        int totalPageCount = hbPageView.getTotalPageCount();
        // Remaining pages equal the total minus the current index; for example, 300 total at index
        // 290 gives 10, which is within MAX_PAGE_LEFT.
        int pageCount = totalPageCount - startPageIndex;
        if (pageCount <= MAX_PAGE_LEFT) {
            // 読み始めから MIN_PAGE_COUNT ページ未満しか進んでいない場合は除外
            int firstPageIndex = hbPageView.getPageIndexAtCharacterIndex(getPageViewFragment().getStartCharIndex());
            // Reading must have advanced at least 5 pages from the page where this session
            // started. For example, starting at page 280 and now at 284 sends nothing.
            if (startPageIndex - firstPageIndex < 5) {
                return;
            }
            // イベント送信

            String action = mReadThroughAction;

            // null means "no_series", status values 0 to 3 mean "has_next", and any other value
            // means "no_next".
            CheckNextTitleData data = getLeftMenu().getNextTitleData(false);
            String nextVolume = "no_series"; // シリーズでない
            if (data != null) {
                int dataStatus = data.getStatus().getValue();
                if (0 <= dataStatus && dataStatus < 4) {
                    // データがある場合
                    nextVolume = "has_next";
                } else {
                    nextVolume = "no_next"; // 次巻がない
                }
            }


            // Formats not listed keep "HyC". EPUB is split by book type, with type 0 reported as
            // comic.
            String booktype = "HyC";
            switch (getPageView().getBookFormat()) {
                case "EPUB": {
                    if (getPageView().getBookType() == 0) {
                        booktype = "EPUB_COMIC";
                    } else {
                        booktype = "EPUB_TEXT";
                    }
                    break;
                }
                case "PDF":
                    booktype = "PDF";
                    break;
                case "XMDF":
                    booktype = "XMDF";
                    break;
                case "Text":
                    booktype = "Text";
                    break;

                case "DotBook":
                    booktype = "DotBook";
                    break;

                case "OMF":
                    booktype = "OMF";
                    break;

                default:
                    break;
            }
            int customEventReview = mReadThroughReview;

            // Sends the collected values, with the remaining page count computed above.
            FirebaseAnalyticsUtil.sendReadThroughLogEvent(getApplicationContext(), action, nextVolume, booktype, customEventReview, pageCount);
        }
    }

    /**
     * Hides the side menu first, then shows the tutorial pager over the viewer.
     */
    public void startTutorial() {
        ViewPagerTutorial viewPagerTutorial = new ViewPagerTutorial();

        //先にサイドメニュー自体を隠す
        mDrawer.showContent();
        viewPagerTutorial.tutorialShow(getSupportFragmentManager(), true, null);
    }

    @Subscribe
    public void onReadThroughEvent(ReadThroughEvent event) {
        // The action is replaced every time, but the review is kept unless the new one is
        // positive.
        mReadThroughAction = event.action;
        if (event.review > 0) {
            mReadThroughReview = event.review;
        }
    }



    /**
     * ビューアで表示する書籍情報
     */
    public DBBookProfile getBookProfile() {
        return mBookProfile;
    }

    public ViewerDatabaseProxy getDatabaseProxy() {
        return mDatabaseProxy;
    }

    public ViewerLeftMenuFragment getLeftMenu() {
        return mLeftMenu;
    }

    public DrawerLayoutMenu getSideMenu() {
        return mDrawer;
    }

    public ViewerOverlay getOverlay() {
        return mOverlay;
    }

    public ViewerPageViewFragment getPageViewFragment() {
        return mPageView;
    }

    private void openBook(Intent intent) {
        // A missing book id becomes -1, which other methods treat as "no valid id".
        int bookId = intent.getIntExtra(INTENT_KEY_BOOKID, -1);

        isSample = intent.getBooleanExtra(INTENT_KEY_ISSAMPLE, false);
        mRedirectUrl = intent.getStringExtra(INTENT_KEY_REDIRECT_URL);
        boolean isTakeOverSample = intent.getBooleanExtra(INTENT_KEY_ISTAKEOVERSAMPLE, false);
        mBookProfile = new DBBookProfile(mDatabaseProxy, bookId, isSample, isTakeOverSample);

        // The extra goes on the launching Intent itself, and result 20 lasts only until onPause
        // sets RESULT_OK.
        intent.putExtra("LockFlag", false);
        setResult(20, intent);

        // Every call adds another drawer listener to the same drawer view. The listener shows the
        // overlay whenever the drawer opens.
        mDrawer = (DrawerLayoutMenu) findViewById(R.id.drawer);
        mDrawer.onScreenSizeChanged(getResources().getConfiguration().screenWidthDp);
        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                mOverlay.showOverlay();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

        });

        Bundle args = new Bundle();
        // Callers check that the Intent has data before calling, because the path is read from it
        // here.
        args.putString("path", intent.getData().getPath());
        args.putBoolean(INTENT_KEY_PROGRESSIVE, intent.getBooleanExtra(INTENT_KEY_PROGRESSIVE, false));
        args.putBoolean(INTENT_KEY_FROM_FIRST, intent.getBooleanExtra(INTENT_KEY_FROM_FIRST, false));
        args.putString(INTENT_KEY_PROGRAMID, intent.getStringExtra(INTENT_KEY_PROGRAMID));
        args.putLong(INTENT_KEY_COMMENT_START_INDEX, intent.getLongExtra(INTENT_KEY_COMMENT_START_INDEX, 0L));

        // New fragment instances are created for every book; replace() swaps out those of the
        // previous book.
        mOverlay = FragmentInstantiator.instance(ViewerOverlay.class, null);
        mPageView = FragmentInstantiator.instance(ViewerPageViewFragment.class, args);
        mLeftMenu = FragmentInstantiator.instance(ViewerLeftMenuFragment.class, null);

        // commit() is asynchronous, which is why start-up is posted to the main thread instead of
        // run here.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.viewer_frame_overlay, mOverlay)
            .replace(R.id.viewer_frame_main, mPageView)
            .replace(R.id.frame_leftmenu, mLeftMenu)
            .commit();
    }

    private void closeBook() {
        // Only the page view is disposed and cleared. The overlay and left menu remain until the
        // next openBook replaces them.
        mPageView.dispose();
        mPageView = null;
    }
}
