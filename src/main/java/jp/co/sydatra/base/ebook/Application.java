/*
 * Process-wide base Application that loads the native libraries, sets up configuration, the native
 * database layer and service proxies, and wires them together through broadcasts. Local
 * "syncrequest" broadcasts are throttled to one every ten seconds before reaching the sync
 * service, and "stopdownloader", "stopsyncservice", "stopdropboxuploader" and "forcelogout"
 * broadcasts stop services or log the user out. The instance and service proxies live in static
 * fields, so static accessors work anywhere once the constructor and onCreate have run. Subclasses
 * supply the root, login and notification activity classes and the navigation back to the root.
 */
package jp.co.sydatra.base.ebook;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.mlkit.common.MlKit;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.dropbox.DropboxClient;
import jp.co.sydatra.base.ebook.dropbox.DropboxUploaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.AppControls;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;
import jp.co.sydatra.base.ebook.hybookdb.database.DBConfig;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastDefineProvider;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastReceiver;
import jp.co.sydatra.base.ebook.hybooksync.SyncDef;
import jp.co.sydatra.base.ebook.hybooksync.SyncServiceProxy;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.app.LoginServiceListener;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.HyBookConfigLoader;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.MultiProcessSharedPreferences;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.RecourceCryptoUtil;
import jp.co.sydatra.base.ebook.util.UncaughtExceptionHandler;
import jp.co.sydatra.base.ebook.view.StackTraceActivity;

public abstract class Application extends android.app.Application {

    private SyncBroadcastReceiver receiver;
    private IntentFilter intentFilter;

    private static SyncServiceProxy syncService;

    /**
     * Last book id list received with a reservation-delivery-start result; replaced only when such
     * a result carries a non-null array.
     */
    public static int[] bookIds;

    /**
     * Read by the screen receiver to skip the hourly shelf refresh while a sync runs.
     */
    private boolean isSyncExecuting;
    private static HttpDownloaderProxy DLService;

    private static DropboxUploaderProxy dropboxService;

    private static Application sApplication;

    /**
     * Time in milliseconds of the last accepted sync request; starting at 0 lets the first request
     * through.
     */
    private long syncRequestDate;



    static {
        // Loaded in this fixed order when the class initializes, so the native code is in place
        // before the constructor and onCreate run.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("uuid");
        System.loadLibrary("sqlitelocal");
        System.loadLibrary("jniparcel");
        System.loadLibrary("hbdatabase");
        System.loadLibrary("hbnet");
        System.loadLibrary("hbsync");
    }

    public Application(){
        super();
        // Stored at construction, before onCreate, so getApplication() and getContext() are usable
        // as early as possible.
        sApplication = this;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // Installed first so failures in the setup steps below go through this handler.
        UncaughtExceptionHandler.setup(this,
                R.drawable.ic_notice,
                this.getString(R.string.app_fullname),
                this.getString(R.string.memory_error),
                this.getString(R.string.other_error),
                StackTraceActivity.class );

        // Order kept here: properties, network config, DB config load, then native init; with
        // STORE_LINK off, the lock-status sync flag is cleared between the config load and native
        // init.
        PropertyUtil.init();
        initNetConfig();
        NativeMethodBase.instance.DBConfigLoad(false);
        if(!HyBookDefine.STORE_LINK){
            DBConfig.setLockStatusSync(false);
        }
        NativeMethodBase.instance.nativeMethodINIT(false);
        // Proxies are created before any receiver is registered, so a sync or stop broadcast never
        // finds them null.
        syncService = new SyncServiceProxy();
        DLService = new HttpDownloaderProxy();

        registBroadcastReceiver();

        // Uploader is built here only when the Dropbox feature is on and a session exists;
        // otherwise getDropboxUploader() creates it later once a session appears.
        if(HyBookDefine.CONTENT_DROPBOX && DropboxClient.hasSession()){
            DropboxClient.init(null);
            dropboxService = new DropboxUploaderProxy();
        }

        // Registered after the sync receiver, because the first started activity immediately sends
        // a synchronous "syncrequest".
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        // getProcessName() needs API level P.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PropertyUtil.setProcessDataDirectory(getProcessName());
        }
        MlKit.initialize(getContext());
    }

    @Override
    public void onTerminate(){
        super.onTerminate();

        // Native layer is finalized first, then local receivers removed and the service proxies
        // asked to stop; the Dropbox proxy exists only if it was created.
        NativeMethodBase.instance.nativeMethodFINL(false);

        unregistBroadcastReceiver();
        syncService.stopServiceAsync(getApplicationContext());
        DLService.stopServiceAsync(getApplicationContext());
        if(dropboxService != null){
            dropboxService.stopServiceAsync(getApplicationContext());
        }
    }

    public void initNetConfig() {
        // Guarded by NetConfig.loaded, so repeat calls neither reload the config nor reinitialize
        // networking.
        if (!NetConfig.loaded) {
            NetConfig.load();
            NetUtility netUtility = new NetUtility();
            netUtility.initNet();
        }
    }

    /**
     * Registers two receivers for the same sync action: a plain SyncBroadcastReceiver and
     * mBroadcastReceiver. From API level TIRAMISU on, both are registered as not exported, so only
     * this app's broadcasts reach them.
     */
    public void setBroadcastReceiver() {

        receiver = new SyncBroadcastReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(SyncBroadcastDefineProvider.getDefine().getAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(SyncBroadcastDefineProvider.getDefine().getAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }

    }

    private ApplicationSyncBroadcastReceiver mBroadcastReceiver = new ApplicationSyncBroadcastReceiver();
    /**
     * Runs the base handling first, then stores delivered book ids and forwards sync requests to
     * the local "syncrequest" channel.
     */
    public class ApplicationSyncBroadcastReceiver extends SyncBroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            super.onReceive(context, intent);
            int resultFlg = intent.getIntExtra("result", 0x0);
            int[] rcvBookIds = intent.getIntArrayExtra("bookIds");
            // Flag test on a bitmask: a result with the delivery-start bit set among others still
            // matches.
            if( (resultFlg & SyncDef.SYNC_RESERVATION_DELIVERYSTART) > 0 && rcvBookIds != null ){
                bookIds = rcvBookIds;
            }

            // Missing status defaults to 2; a request status with a positive type is resent
            // locally and so passes the ten-second throttle of syncRequestReceiver.
            int status = intent.getIntExtra("status", 2);
            if(status == SyncDef.SYNC_STATUS_REQUEST){
                int type = intent.getIntExtra("type", 0);
                if(type > 0){
                    Intent syncRequest = new Intent("syncrequest");
                    syncRequest.putExtra("type", type);
                    LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(syncRequest);
                }
            }
        }
    }


    public void linkWithDropbox(Context context){
        DropboxClient.link(context);
    }

    public void unlinkFromDropbox(){
        DropboxClient.unlink();
    }

    public void registDropbox(){
        DropboxClient.regist();
    }

    public boolean isDropboxLogin(){
        return DropboxClient.hasSession();
    }

    /**
     * Lazily creates the uploader when none exists and a Dropbox session is present. Returns null
     * before an Application instance exists or while there is no session and no uploader.
     */
    public static DropboxUploaderProxy getDropboxUploader(){
        DropboxUploaderProxy proxy = null;
        Application application = getApplication();
        if(dropboxService == null && DropboxClient.hasSession()){
            DropboxClient.init(null);
            dropboxService = new DropboxUploaderProxy();
        }
        if(application != null){
            proxy = dropboxService;
        }
        return proxy;
    }

    public boolean isSyncExecuting() {
        return isSyncExecuting;
    }

    public void setSyncExecuting(boolean isSyncExecuting) {
        this.isSyncExecuting = isSyncExecuting;
    }

    public static HttpDownloaderProxy getDownloader(){
        return DLService;
    }

    public static void setDownloader(HttpDownloaderProxy downloader){
        DLService = downloader;
    }

    public static SyncServiceProxy getSyncService() {
        return syncService;
    }

    public static Context getContext(){
        return Application.getApplication();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static int getDefaultSharedPreferencesMode() {
        return MODE_PRIVATE;
    }

    /**
     * For package a.b the name is "a.b_preferences".
     */
    public static String getDefaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /**
     * Returns null if the wrapper throws NameNotFoundException; callers must handle that.
     */
    public static MultiProcessSharedPreferences getDefaultSharedPreferences(Context context) {


        MultiProcessSharedPreferences ret = null;

        try {
            ret = new MultiProcessSharedPreferences(context, getDefaultSharedPreferencesName(context), getDefaultSharedPreferencesMode());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * Same as getDefaultSharedPreferences but with a caller-chosen name and the application
     * context; also null on NameNotFoundException.
     */
    public static MultiProcessSharedPreferences getSharedPreferencesNamed(String preferenceName) {

        MultiProcessSharedPreferences ret = null;

        try {
            ret = new MultiProcessSharedPreferences(
                                                    getContext(),
                                                    preferenceName,
                                                    getDefaultSharedPreferencesMode());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String getVersion() {
        // Fallback returned when the package info lookup fails.
        String ret = "2.0.0.0";
        try {
            String package_name = getContext().getPackageName();
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(package_name, PackageManager.GET_META_DATA);
            ret = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads the config.xml asset and passes it through the resource decryptor. It is parsed only
     * if decryption yields a stream; IO errors are printed and the config is left as it was.
     */
    public static void loadConfig() {
        Context context = getContext();
        AssetManager am = context.getResources().getAssets();
        String filename = "config.xml";
        try {
            InputStream is = am.open(filename);

            InputStream dis = RecourceCryptoUtil.loadEncryptResource(is);
            if(dis != null){
                HyBookConfigLoader loader = new HyBookConfigLoader();
                loader.parse(dis);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the key and secret only when both are non-empty, otherwise null.
     */
    private static String[] getKeys() {
        String key = PropertyUtil.getAccountProperty("dropbox_key", true);
        String secret = PropertyUtil.getAccountProperty("dropbox_secret", true);
        if (key.length() > 0 && secret.length() > 0) {
            return new String[]{key, secret};
        }
        return null;
    }

    /**
     * Five local receivers are keyed by action strings; the screen on/off receiver goes through
     * the system, since those actions reach only receivers registered at run time.
     */
    private void registBroadcastReceiver(){
        LocalBroadcastManager.getInstance(Application.this).registerReceiver(syncRequestReceiver,   new IntentFilter("syncrequest") );
        LocalBroadcastManager.getInstance(this)
                    .registerReceiver(stopDownloaderReceiver, new IntentFilter("stopdownloader"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(stopSyncServiceReceiver, new IntentFilter("stopsyncservice"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(forceLogoutReceiver, new IntentFilter("forcelogout"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(stopDropboxUploaderReceiver, new IntentFilter("stopdropboxuploader"));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenEventReceiver, filter);
        }
    }
    /**
     * Removes the five local receivers registered in registBroadcastReceiver.
     */
    private void unregistBroadcastReceiver(){
        LocalBroadcastManager.getInstance(Application.this).unregisterReceiver(syncRequestReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopDownloaderReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopSyncServiceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(forceLogoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopDropboxUploaderReceiver);
    }

    /**
     * Throttles sync requests. A missing type defaults to 1; a type of 0 or less schedules nothing
     * and only logs.
     */
    private BroadcastReceiver syncRequestReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long tick = System.currentTimeMillis();
            int type = intent.getIntExtra("type", 1);
            boolean force = intent.getBooleanExtra("force", false);
            if(type > 0){
                // Requests within 10 seconds of the last one are dropped unless forced
                if(force || syncRequestDate + 10 * 1000 <= tick ){
                    syncRequestDate = tick;
                    // Sync order is set before the task is queued.
                    getSyncService().syncOrder(HyBookDefine.SYNC_ORDER);
                    getSyncService().putTask(type);
                }else{
                    Log.d("login", "recieve sync reqest cancelled");
                    return;
                }
            }
            Log.d("login", "recieve sync reqest broadcast");
        }
    };

    /**
     * Fires on both screen on and off; refreshes every smart bookshelf at most once an hour and
     * never while a sync is executing.
     */
    private BroadcastReceiver screenEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long lastRefreshDate = PropertyUtil.getSmartShelfAutoRefreshDate();
            long tick = System.currentTimeMillis();
            // Example: last refresh at 0 ms, tick 3600001: 0 + 3600000 < 3600001, so it refreshes
            // and stores 3600001 as the new date.
            if(lastRefreshDate + 60 * 60 * 1000 < tick && !Application.getApplication().isSyncExecuting()){
                NativeMethod4Library.instance.updateSmartBookShelfAll(null);
                PropertyUtil.setSmartShelfAutoRefreshDate(tick);
            }
        }
    };

    private BroadcastReceiver stopDownloaderReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses stopServiceInBackground, unlike the other stop receivers, which use
            // stopServiceAsync.
            getDownloader().stopServiceInBackground(context);
        }
    };

    private BroadcastReceiver stopSyncServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getSyncService().stopServiceAsync(context);
        }
    };

    private BroadcastReceiver stopDropboxUploaderReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getDropboxUploader() may create the uploader here if a session exists, only to stop
            // it.
            if (getDropboxUploader() != null)
                getDropboxUploader().stopServiceAsync(context);
        }
    };

    private BroadcastReceiver forceLogoutReceiver = new BroadcastReceiver() {

        // Logs out, and on result 0 clears the account and login info, restarts the native layer
        // with FINL then INIT, and unregisters notifications. backToRoot(false) runs whatever the
        // result; the other listener callbacks are empty.
        @Override
        public void onReceive(Context context, Intent intent) {
                    new LoginService().logout( new LoginServiceListener() {
                        @Override
                        public void onLogout(boolean success, int result, String message, EventObject event) {
                            if(result == 0){
                                AccountUtil.resetCurrentAccount();
                                PropertyUtil.resetLoginInfo();
                                synchronized (this){
                                    NativeMethodBase.instance.nativeMethodFINL(false);
                                    NativeMethodBase.instance.nativeMethodINIT(false);
                                }
                                unregisterNotification();
                            }
                            backToRoot(false);
                        }

                        @Override
                        public void onLogin(boolean success, int result, String message, EventObject event) {
                        }

                        @Override
                        public void onGetAppControl(AppControls appControls, EventObject event) {

                        }

                        @Override
                        public void onAutoLogin(boolean success, int result, String message, EventObject event) {

                        }

                        @Override
                        public void onCheckLogin(int status, int result, String message, EventObject event) {

                        }

                        @Override
                        public void onGetDummyAccount(String account, String authToken, int purchaseBookNum, String availableDisplayName, EventObject event) {

                        }

                        @Override
                        public void onGetRegisteredMachines(List<RegisteredMachine> machines, int purchaseBookNum, String freeStorage, EventObject event) {

                        }

                        @Override
                        public void onUnregistMachine(boolean success, int result, String message, EventObject event) {

                        }

                    } );


        }
    };

    /**
     * Subclasses supply the activity classes and the navigation used after logout and by
     * notifications.
     */
    public abstract Class<?> getNotificationLauncherClass();
    public abstract Class getRootActivityClass();
    public abstract Class getLoginActivityClass();

    public abstract void backToRoot(boolean withSync);
    public abstract void finishToRoot();
    public abstract void prepareFinishToRoot();

    public abstract void unregisterNotification();

    /**
     * True only if a running process named after the package has foreground importance; a null
     * process list gives false.
     */
    public boolean isProcessForeground(){
        boolean isForeground = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcess = am.getRunningAppProcesses();
        String pkgName = getPackageName();
        if(runningProcess != null) {
            for(ActivityManager.RunningAppProcessInfo info : runningProcess){
                if(   info.processName.equals(pkgName)
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                    break;
                }
            }
        }
        return isForeground;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the installed ApplicationInfo, returns false if the lookup fails,
     * and requires the constructor to have set sApplication.
     */
    public static boolean isDebuggable(){
        PackageManager pm = sApplication.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(sApplication.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /**
     * Called by AppLifecycleTracker each time any activity pauses.
     */
    public abstract void registeSegments();

}
