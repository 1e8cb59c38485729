/*
 * Android bound service that fronts a set of native sync methods: clients reach it through the
 * ISyncService binder, whose methods forward to this class, and putTask runs init() then
 * syncProcess() on a new thread that holds the service's monitor. The HBSyncCallback overrides
 * turn sync progress into broadcasts with "status", "result", "type" and id extras, sent with the
 * action and permission from SyncBroadcastDefineProvider. The same interface supplies the database
 * path, per-type revisions, login credentials and content download hooks. onStartCommand starts
 * two timers that reset the book and reading ready flags every three minutes, and onDestroy
 * cancels them. Graffiti transfers are tracked as book-id sets that the binder can query.
 */
package jp.co.sydatra.base.ebook.hybooksync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.download.HBDownloadManager;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.database.DBUtil;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.ContentProviderWrapper;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

public class SyncService extends Service implements HBSyncCallback {
    public static final int SYNC_LISTENER_ALL = 0;
    public static final int SYNC_LISTENER_LIBRARY = 1;
    public static final int SYNC_LISTENER_PAGEVIEW = 2;
    public static final int ACTIVE_LIBRARY = 1;
    public static final int ACTIVE_STORE = 2;
    public static final int ACTIVE_VIEW = 3;
    public static final int ACTIVE_PREFERENCE = 4;
    /**
     * 1000 * 60 * 3 = 180000 ms, or three minutes, the period shared by both ready-reset timers.
     */
    private static final int syncInterval = 1000 * 60 * 3;
    public static final String thumbnailRequestSemaphore = "thumbnailRequestSemaphore";
    

    /**
     * NetUtility.initNet runs once per service instance, before Android calls onCreate or binds
     * any client.
     */
    public SyncService() {
    	NetUtility n = new NetUtility();
        n.initNet();
    }

    /**
     * Gives in-process code direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public SyncService getService() {
            return SyncService.this;
        }
    }
    /**
     * Each stub method delegates to the service method of the same or a similar name, so the
     * service's behaviour is the same whether it is reached through the binder or directly.
     */
    private final IBinder mBinder = new ISyncService.Stub() {

        @Override
        public void setCurrentActivity(int current) throws RemoteException {
            SyncService.this.setCurrentActivity(current);
        }

        @Override
        public void setSyncReady(int listener) throws RemoteException {
            SyncService.this.setSyncReady(listener);
        }

        @Override
        public int putTask(int type) throws RemoteException {
            return SyncService.this.putTask(type);
        }

        @Override
        public void setStopReady(boolean ready) throws RemoteException {
            SyncService.this.setStopReady(ready);
        }
        
        @Override
        public void cancel() throws RemoteException {
            SyncService.this.cancel();
        }

		@Override
		public int registBookFromCloud(String bookCode, String bookId)
				throws RemoteException {
            // The binder's second argument, named bookId here, is received as productId and used
            // only to look up the registered book.
            return SyncService.this.registBookFromCloud( bookCode, bookId);
		}

		@Override
		public void syncOrder(boolean isFirst) throws RemoteException {
			SyncService.this.setSyncOrder(isFirst);
		}

		@Override
		public boolean isExcutingUploadGraffiti(int bookId)
				throws RemoteException {
			return SyncService.this.isExcutingUploadGraffiti(bookId);
		}

		@Override
		public boolean isExcutingDownloadGraffiti(int bookId)
				throws RemoteException {
			return SyncService.this.isExcutingDownloadGraffiti(bookId);
		}

		@Override
		public int getStatus() throws RemoteException {
			return 0;
		}

    };

    private boolean doFinish = false;
    private int lastError = 0;

    /**
     * Both flags start true, and the timer tasks set them back to true every syncInterval.
     */
    private boolean isSyncBookReady = true;

    private boolean isSyncReadingReady = true;

    /**
     * The timers stay null until onStartCommand, whose null checks keep repeated start requests
     * from creating duplicate timers.
     */
    private Timer syncBookReadyTimer = null;
    private Timer syncReadingReadyTimer = null;

    private SyncReadyBookTimer syncBookTimerTask = null;
    private SyncReadyReadingTimer syncReadingTimerTask = null;

    /**
     * This is the same native init that putTask runs before every syncProcess.
     */
    public void initCallback() {
        init();
    }

    /**
     * Returns 0 at once, before the sync has even begun, so the value reports nothing about the
     * outcome. Each call starts its own thread, and the threads wait on the service monitor, so
     * two calls in quick succession run one after the other. Which waiting thread goes next is not
     * fixed.
     */
    public int putTask(final int syncType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SyncService.this) {
                    // init is called again before every syncProcess, inside the same lock, so
                    // native state is set up freshly for each queued task.
                    SyncService.this.init();
                    SyncService.this.syncProcess(syncType);
                }
            }
        }).start();
        return 0;
    }

    /**
     * Calls native cancel without taking the service lock, so it can run while a putTask thread is
     * inside syncProcess.
     */
    public void cancelSync() {
        SyncService.this.cancel();
    }

    public void setSyncOrder(boolean isFirst) {
        SyncService.this.syncOrder(isFirst);
    }

    /**
     * The service stops only when native getTaskCount reports zero tasks; otherwise it returns and
     * keeps running. stopSyncMonitor is called before stopSelf so native monitoring ends first.
     */
    public void setStopReady(boolean ready) {
        int taskCount = getTaskCount();

        if (taskCount != 0)
            return;

        stopSyncMonitor();
        SyncService.this.stopSelf();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        doFinish = true;
        try{
        	// The book pair is cancelled before the reading pair, and all steps share one try
        	// block, so an exception at any step leaves the later steps undone.
        	this.syncBookTimerTask.cancel();
	        this.syncBookReadyTimer.cancel();
	        this.syncBookTimerTask = null;
	        this.syncBookReadyTimer = null;
	
	        this.syncReadingTimerTask.cancel();
	        this.syncReadingReadyTimer.cancel();
	        this.syncReadingTimerTask = null;
	        this.syncReadingReadyTimer = null;
        }
        catch(Exception e){
        	
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each timer's first run is scheduled for the current time, so its ready flag becomes true
        // at once and then every 180000 ms. super.onStartCommand decides the restart behaviour.
        if (this.syncBookReadyTimer == null) {
            this.syncBookTimerTask = new SyncReadyBookTimer();
            this.syncBookReadyTimer = new Timer("syncBookReadyTimer");
            this.syncBookReadyTimer.schedule(syncBookTimerTask, new Date(System.currentTimeMillis()), syncInterval);
        }

        if (this.syncReadingReadyTimer == null) {
            this.syncReadingTimerTask = new SyncReadyReadingTimer();
            this.syncReadingReadyTimer = new Timer("syncReadingReadyTimer");
            this.syncReadingReadyTimer.schedule(syncReadingTimerTask, new Date(System.currentTimeMillis()), syncInterval);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void logd(String msg) {
    }

    /**
     * Runs on the Timer's own thread and only sets the book ready flag.
     */
    class SyncReadyBookTimer extends TimerTask {
        @Override
        public void run() {
            isSyncBookReady = true;
            logd("sync book time reset.");
        }
    }

    class SyncReadyReadingTimer extends TimerTask {
        @Override
        public void run() {
            isSyncReadingReady = true;
            logd("sync reading time reset.");
        }
    }

    /**
     * Holds whatever value was last passed to setCurrentActivity, with no range check; this file
     * only stores it and returns it through getCurrentActivity.
     */
    private int currentActivity = 0;

    public void setCurrentActivity(int current) {
        currentActivity = current;
    }

    public void setSyncReady(int listener) {
    }

    @Override
    public void onSyncBook(int listener) {
    }

    @Override
    public void onSyncAnnotation(int listener) {
    }

    @Override
    public void onSyncStart(int totalTaskCount) {

        // The executing flag is set before the START broadcast goes out, so receivers that check
        // it see true.
        Application.getApplication().setSyncExecuting(true);
        
        Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
        // "type" carries the task count, not a process type.
        intent.putExtra("type", totalTaskCount);
        intent.putExtra("status", SyncDef.SYNC_STATUS_START);
        Application.getApplication().sendBroadcast(intent,
        		SyncBroadcastDefineProvider.getDefine().getPermission());
    }

    /**
     * Sends no "status" extra, only "result" and the two shelf-id arrays, so receivers must tell
     * this broadcast apart by the extras it carries.
     */
    @Override
    public void onSyncShelf(int errorCode, int[] statuesIds, int[] smartStatuesIds) {

	    Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
	    intent.putExtra("result", errorCode);
	    intent.putExtra("bookShelfIds", statuesIds);
	    intent.putExtra("smartBookShelfIds", smartStatuesIds);
	    Application.getApplication().sendBroadcast(intent,
	    		SyncBroadcastDefineProvider.getDefine().getPermission());
    }

    @Override
    public void onSyncReadingInfo(int errorCode, int[] bookIds) {

	    Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
	    intent.putExtra("result", errorCode);
	    intent.putExtra("bookIds", bookIds);
	    Application.getApplication().sendBroadcast(intent,
	    		SyncBroadcastDefineProvider.getDefine().getPermission());
    }

    @Override
    public void onSyncCompleted(int totalTaskCount, int errorCode) {
        
        // The flag is cleared first, then the downloader's unfinished tasks are started, then
        // FINISHED is broadcast.
        Application.getApplication().setSyncExecuting(false);

	    Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
	    intent.putExtra("type", totalTaskCount);
	    intent.putExtra("result", errorCode);
	    intent.putExtra("status", SyncDef.SYNC_STATUS_FINISHED);
    
	    //未完了のダウンロード処理を行う
	    Application.getDownloader().doUncompletedTask();
	    
	    Application.getApplication().sendBroadcast(intent,
	    		SyncBroadcastDefineProvider.getDefine().getPermission());
        
	    // sendBroadcastSync delivers to matching local receivers on this thread before it returns,
	    // so those receivers run before onSyncCompleted finishes.
	    Intent syncIntent = new Intent("stopsyncservice");
		// Broadcast Intent経由でMessageを送信
	    LocalBroadcastManager local = LocalBroadcastManager.getInstance(Application.getContext());
	    local.sendBroadcastSync(syncIntent);
    }

    /**
     * totalTaskCount is compared against the SYNC_PROCESS_TYPE_* values. The broadcast goes out
     * for any value, but only shelf, book, reading and annotation are logged. For example, (2, 0)
     * logs that book information is being checked, while PROGRAMLIST (0x10) is broadcast without a
     * log line.
     */
    @Override
    public void onSyncProcess(int totalTaskCount, int state) {

    	Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
	    intent.putExtra("type", totalTaskCount);
	    intent.putExtra("process", state);
	    intent.putExtra("status", SyncDef.SYNC_STATUS_PROCESSING);
	    Application.getApplication().sendBroadcast(intent,
	    		SyncBroadcastDefineProvider.getDefine().getPermission());
	    		
    	if (totalTaskCount == SyncDef.SYNC_PROCESS_TYPE_SHELF) {
	        if (state == SyncDef.SYNC_PROGRESS_TYPE_CHECK) {
	            // 本棚情報確認中
	            LogUtil.D(this.getClass(), "本棚情報確認中");
	        } else {
	            LogUtil.D(this.getClass(), "本棚情報同期中");
	        }
	    } else if (totalTaskCount == SyncDef.SYNC_PROCESS_TYPE_BOOK) {
	        if (state == SyncDef.SYNC_PROGRESS_TYPE_CHECK) {
	            // 書籍情報確認中
	            LogUtil.D(this.getClass(), "書籍情報確認中");
	        } else {
	            LogUtil.D(this.getClass(), "書籍情報同期中");
	        }
	    } else if (totalTaskCount == SyncDef.SYNC_PROCESS_TYPE_READING) {
	        if (state == SyncDef.SYNC_PROGRESS_TYPE_CHECK) {
	            // 読書情報確認中
	            LogUtil.D(this.getClass(), "読書情報確認中");
	        } else {
	            LogUtil.D(this.getClass(), "読書情報同期中");
	        }
	    } else if (totalTaskCount == SyncDef.SYNC_PROCESS_TYPE_ANNOTATION) {
	        if (state == SyncDef.SYNC_PROGRESS_TYPE_CHECK) {
	            // マーク情報確認中
	            LogUtil.D(this.getClass(), "マーク情報確認中");
	        } else {
	            LogUtil.D(this.getClass(), "マーク情報同期中");
	        }
	    } 
        
    }
    
    @Override
    public void onSyncStartReservationBooksDelivery(int errorCode, int[] bookIds) {
    	
        Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
        intent.putExtra("result", errorCode);
        intent.putExtra("bookIds", bookIds);
        // Without the "reservation" extra this broadcast would carry the same extras as
        // onSyncReadingInfo, so receivers rely on it to tell the two apart.
        intent.putExtra("reservation", true);
        Application.getApplication().sendBroadcast(intent,
        		SyncBroadcastDefineProvider.getDefine().getPermission());
        
	}
    
    @Override
    public void onBackgroundChanged(int bookshelfId, int type, String url) {

		Intent intent = new Intent(
				SyncBroadcastDefineProvider.getDefine().getAction());
		intent.putExtra("type", type);
		intent.putExtra("bookshelfId", bookshelfId);
		intent.putExtra("url", url);
		intent.putExtra("status", SyncDef.SYNC_STATUS_BGUPDATED);
		Application.getApplication().sendBroadcast(intent,
				SyncBroadcastDefineProvider.getDefine().getPermission());

	}    

    /**
     * Mutable holder for a single sync type, which defaults to 0.
     */
    public class SyncTask {
        private int syncType = 0;

        public int getSyncType() {
            return syncType;
        }

        public void setSyncType(int syncType) {
            this.syncType = syncType;
        }

    }

    
    /**
     * Native entry points; in this file syncProcess and init are invoked from putTask's thread,
     * and init also from initCallback.
     */
    public native void syncProcess(int type);

    public native void syncOrder(boolean isFirst);

    public native void init();

    public native void cancel();
    
    public native int getTaskCount();

    public native void stopSyncMonitor();

    @Override
    public String getDBPath() {
        // Returns the path as text, using whatever DBUtil reports as available at the moment of
        // the call.
        return DBUtil.getAvailablePath().toString();
    }

    /**
     * Maps a MetaDef sync type to the property key under which its revision is stored; any type
     * not listed keeps the initial empty key.
     */
    private String getSyncTypeKey(int syncType) {
        String key = "";
        if (MetaDef.SYNC_TYPE.SYNC_TYPE_BOOKSHELF.getValue() == syncType) {
            key = "BookShelf";
        } else if (MetaDef.SYNC_TYPE.SYNC_TYPE_SHELF.getValue() == syncType) {
            key = "Shelf";
        } else if (MetaDef.SYNC_TYPE.SYNC_TYPE_BOOK.getValue() == syncType) {
            key = "Book";
        } else if (MetaDef.SYNC_TYPE.SYNC_TYPE_READING.getValue() == syncType) {
            key = "Reading";
        } else if (MetaDef.SYNC_TYPE.SYNC_TYPE_ANNOTATION.getValue() == syncType) {
            key = "Annotation";
        } else if (MetaDef.SYNC_TYPE.SYNC_TYPE_SMARTSHELF.getValue() == syncType) {
            key = "SmartShelf";
        } 
        return key;
    }

    /**
     * Writes and reads go through the same key mapping, so a revision stored for one type is read
     * back only for that type.
     */
    @Override
    public void setLatestSyncRevision(int syncType, int revision) {
        PropertyUtil.setSyncProperty(getSyncTypeKey(syncType), revision);
    }

    @Override
    public int getLatestSyncRevision(int syncType) {
        return PropertyUtil.getSyncProperty(getSyncTypeKey(syncType));
    }

    @Override
    public String getMemberId() {
        // A missing entry becomes "" so callers never receive null.
        String memberId = PropertyUtil.getLoginInformation().get("memberId");
        if (memberId == null) {
            memberId = "";
        }
        return memberId;
    }

    @Override
    public String getAssertionId() {
    	return null;
    }

    @Override
    public String getPassword() {
        // A missing password is returned as "" rather than null.
        String password = PropertyUtil.getLoginInformation().get("password");
        if (password == null) {
            password = "";
        }
        return password;
    }
    
	@Override
	public String makeTemplateThumbnail(int bookId, String imgPath, String suffix) {
		return "";
	}

	@Override
	public void startDownload(int bookId, String[] urls, int formatId, boolean encryptFlag, String expireType) {
        
        // In simple-bookshelf mode only bookId 0 with at least one URL has any effect: the first
        // URL is stored under "sampleurl" and the rest are ignored. Otherwise, a download thread
        // starts only when library auto-download is enabled.
        if (HyBookDefine.SIMPLE_BOOKSHELF) {
            if (bookId == 0 && urls.length>0) {
                ContentProviderWrapper wrapper = new ContentProviderWrapper(
                        "SimpleBookShelf",
                        Application.getContext());
                wrapper.putString("sampleurl", urls[0]);
            }
        } else {
        	if(PropertyUtil.isLibraryAutoDownload()){
        		ContentDownloadThread t = new ContentDownloadThread(bookId, urls, formatId, encryptFlag);
        		t.start();
        	}
        }
        
	}

	/**
	 * Carries the download arguments to a separate thread so the callback returns without waiting
	 * for HBDownloadManager.
	 */
	private class ContentDownloadThread extends Thread{
		private int					bookId;
		private String[]			urls;
		private int					formatId;
		private boolean				encryptFlag;
		private boolean				prior;

		private ContentDownloadThread(int bookId, String[] urls, int formatId, boolean encryptFlag){
			this.bookId      = bookId;
	        this.urls        = urls;
	        this.formatId    = formatId;
	        this.encryptFlag = encryptFlag;
	        this.prior       = prior;
		}
		
		@Override
		public void run(){
			HBDownloadManager manager = new HBDownloadManager();
			// A new manager is created for each download, and the final argument is always false.
			manager.requestDownloadContent(this.urls, this.bookId, this.formatId, this.encryptFlag, false);
		}
	}
	
	@Override
	public void startThumbnailDownload(int bookId, String url) {

	}

	@Override
	public void copyPreinContent(String contentId) {
		
		// A new PreinContentUtil built with null is created for every call; the getters below do
		// the same.
		PreinContentUtil pUtil = new PreinContentUtil(null);
		pUtil.reInstallPreinContent(contentId);
	}
	
	/* プリパッケージコンテンツのサムネイルURL取得 */
	@Override
	public String getPreinThumbnailUrl(String contentId){
		PreinContentUtil pUtil = new PreinContentUtil(null);
		return pUtil.getPreinThumbnailUrl(contentId);

	}
	
	/* プリパッケージコンテンツのダウンロードURL取得 */
	@Override
	public String getPreinContentFileUrl(String contentId){
		PreinContentUtil pUtil = new PreinContentUtil(null);
		return pUtil.getPreinContentFileUrl(contentId);
		
	}
	
	
	@Override
	public void startThumbnailUpload(int bookId, String url) {

	}
    
	/**
	 * Book ids whose graffiti upload or download is under way; the isExcuting methods answer
	 * binder queries from these sets.
	 */
	private HashSet<Integer> uploadingGraffitiBookIds = new HashSet<Integer>();
	private HashSet<Integer> downloadingGraffitiBookIds = new HashSet<Integer>();

	public boolean isExcutingUploadGraffiti(int bookId){
		return uploadingGraffitiBookIds.contains(bookId);
	}
	
	public boolean isExcutingDownloadGraffiti(int bookId){
		return downloadingGraffitiBookIds.contains(bookId);		
	}
	
	@Override
	public void requiredJsonUpload(int[] bookIds) {
		// Null or empty input returns before the set is touched or anything is broadcast.
		if(bookIds == null ||bookIds.length <=0) return;
		
		// putHashSet replaces the set's contents, so only the ids from the latest request are
		// tracked.
		putHashSet(uploadingGraffitiBookIds,bookIds);
		
        Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
        intent.putExtra("bookIds", bookIds);
        intent.putExtra("status", SyncDef.SYNC_STATUS_START_ULGRAFFITI);
        Application.getApplication().sendBroadcast(intent,
        		SyncBroadcastDefineProvider.getDefine().getPermission());		
		
	}
	
	
	@Override
	public void endJsonUpload(int[] bookIds,boolean isSucceed) {
		if(bookIds == null ||bookIds.length <=0) return;	        

        // The whole upload set is cleared no matter which ids are passed in, and the result is
        // sent as 1 for success and 0 for failure.
        uploadingGraffitiBookIds.clear();

		
        Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
        intent.putExtra("bookIds", bookIds);
        intent.putExtra("result", isSucceed ?1:0);
        intent.putExtra("status", SyncDef.SYNC_STATUS_FINISHED_ULGRAFFITI);
        Application.getApplication().sendBroadcast(intent,
        		SyncBroadcastDefineProvider.getDefine().getPermission());		

	}		

	@Override
	public void requiredJsonDownload(int[] bookIds) {
		if(bookIds == null ||bookIds.length <=0) return;		
		
		putHashSet(downloadingGraffitiBookIds,bookIds);
		
        Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
        intent.putExtra("bookIds", bookIds);
        intent.putExtra("status", SyncDef.SYNC_STATUS_START_DLGRAFFITI);
        Application.getApplication().sendBroadcast(intent,
        		SyncBroadcastDefineProvider.getDefine().getPermission());		
		
	}

	@Override
	public void endJsonDownload(int bookId,boolean isSucceed) {
        // Only this one id is removed. For example, after requiredJsonDownload([3, 5]),
        // endJsonDownload(3) leaves {5}, so isExcutingDownloadGraffiti(5) is still true.
        downloadingGraffitiBookIds.remove(bookId);
        
        Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
        intent.putExtra("bookId", bookId);
        intent.putExtra("result", isSucceed?1:0);
        intent.putExtra("status", SyncDef.SYNC_STATUS_FINISHED_DLGRAFFITI);
        Application.getApplication().sendBroadcast(intent,
        		SyncBroadcastDefineProvider.getDefine().getPermission());		

		}
	
	/**
	 * Replaces the contents rather than merging them: a set of {1, 2} with source [2, 7] becomes
	 * {2, 7}, and duplicates in the source collapse. A null source or target leaves the set
	 * unchanged.
	 */
	private  void putHashSet(HashSet<Integer> target,int[] source){
		if(source == null || target == null) return;
        target.clear();
		for(int id : source){
			target.add(id);
		}		
	}

	public int getCurrentActivity() {
		return this.currentActivity;
	}

	public int getLastError() {
		return this.lastError;
	}

	public int getStatus() {
		return 0;
	}

    /**
     * クラウドに登録されている書籍を登録し、
     * 対応するbookIdを返します
     * @param bookCode 書籍コード
     * @param productId 商品ID
     * @return bookId (登録に失敗した場合は0)
     */
	public int registBookFromCloud(String bookCode, String productId) {
		// CloudSync receives an empty string rather than productId; productId is used only for the
		// lookup after registration succeeds, and the lookup's result is returned as it is.
		int bookId = 0;
		CloudSync c = new CloudSync();
		if(c.registBookFromCloud( bookCode, "")){
			
			bookId = NativeMethod4Common.instance.getBookIdByProductId(productId, null);
		}
		return bookId;
	}

}
