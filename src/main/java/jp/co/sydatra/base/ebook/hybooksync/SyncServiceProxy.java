/*
 * Wraps the bound SyncService so callers can start it, stop it and forward calls over the
 * ISyncService binder. startService starts the service and binds to it, but the binder arrives
 * later through the connection callback and is kept in syncService. Each forwarding method treats
 * a null syncService as "not connected". putTask and registBookFromCloud start or restart the
 * service when needed, then poll until that field is set, giving up after a bounded wait.
 * RemoteExceptions are swallowed, and the non-void methods then return a fixed default value.
 */
package jp.co.sydatra.base.ebook.hybooksync;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import jp.co.sydatra.base.ebook.AppLifecycleTracker;
import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.ebook.core.util.DebugUtil;

/**
 * {@link SyncService}へのProxy
 * @see SyncService
 */
public class SyncServiceProxy {
    /**
     * Binder proxy to the running service. It is set only in onServiceConnected and cleared on
     * stop or disconnect, so null means there is no usable connection yet.
     */
    private ISyncService syncService;
    /**
     * Connection registered by the last successful startService, kept so the same object can later
     * be passed to unbindService.
     */
    private ServiceConnection serviceConnection = null;

    /**
     * サービスを開始する
     * @param context
     */
    public void startService(Context context) {
        // Context.startService returns null when the service cannot be found; then no bind is
        // attempted and syncService stays null.
        ComponentName serviceName = context.startService(new Intent(context, SyncService.class));
        if (serviceName != null) {
        	serviceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                	// Callbacks for any other component are ignored, so only the SyncService just
                	// started can set or clear the binder.
                	if (name.equals(serviceName)) {
                		SyncServiceProxy.this.onServiceConnected(ISyncService.Stub.asInterface(service));
                	}
                }
                public void onServiceDisconnected(ComponentName name) {
                	if (name.equals(serviceName)) {
                		SyncServiceProxy.this.onServiceDisconnected();
                	}
                }
            };
            // Binding is asynchronous: syncService is filled in later by onServiceConnected, which
            // is why putTask and registBookFromCloud poll for it.
            context.bindService(new Intent(context, SyncService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * サービスを停止する
     * @param context
     */
    public void stopService(Context context) {
    	if (serviceConnection != null) {
    		// Unbinding before Context.stopService matters because a started service that still
    		// has bound clients is not destroyed by stopService. Clearing syncService sends the
    		// next putTask or registBookFromCloud through the restart path.
    		context.unbindService(serviceConnection);
    		serviceConnection = null;
    	}
    	syncService = null;
    	context.stopService(new Intent(context, SyncService.class));
    }
    
    /**
     * サービスを非同期で停止する
     * @param context　コンテキスト
     */
    public void stopServiceAsync(Context context) {
    	if (serviceConnection != null) {
    		context.unbindService(serviceConnection);
    		serviceConnection = null;
    	}
    	// Unlike stopService, Context.stopService is not called here. The service is only sent
    	// setStopReady(true) through the binder held before this call, and a RemoteException is
    	// ignored.
    	if (syncService != null) {
    		try {
    			syncService.setStopReady(true);
    		} catch (RemoteException e) {
    		}
    	}
    	syncService = null;
    }
    
    /**
     * アクティビティ状態をセット
     * @param status 状態
     */
    public void setCurrentActivity(int status) {
    	if(syncService != null) {
    		try {
				syncService.setCurrentActivity(status);
			} catch (RemoteException e) {
			}
    	}
    }
    
    /**
     * 同期準備をセット
     */
    public void setSyncReady(int info){
    	if(syncService != null){
    		try{
    			syncService.setSyncReady(info);
    		}catch(RemoteException err){
    		}
    	}
    }

    /**
     * 同期を実行する
     * @param type 同期種別
     * @return 常に0
     */
    public int putTask(int type) {
    	// The work runs on a background executor, so the caller gets 0 at once and sees the
    	// outcome only through the service or the broadcasts sent below.
    	new AsyncTaskCompat<Integer, Void, Void>(AsyncTaskCompat.ExecutorType.Sync) {
            @Override
            protected Void doInBackground(Integer... params) {
            	if (!NetworkUtil.isNetworkConnected()) {
					return null;
				}
				// When SIMPLE_BOOKSHELF is false, a logged-in account is required. A failed login
				// check (-1) or an empty assertion id triggers autoLogin, and sync continues
				// whatever autoLogin does.
				if (!HyBookDefine.SIMPLE_BOOKSHELF) {
					if (AccountUtil.isLoggedout()) {
						return null;
					}
					LoginService loginService = new LoginService();
					if (loginService.checkLogin(false, null) == -1) {
						loginService.autoLogin(10, null);
					}
					final String assertionId = loginService.getAssertionId();
					if(assertionId == null || assertionId.length() == 0){
						loginService.autoLogin(10, null);
					}
				}
            	// If a sync is already marked as executing, the task ends without any broadcast.
            	if(Application.getApplication().isSyncExecuting()) {
            		return null;
            	}
            	// Pending downloads take priority. A broadcast with result 0 and status DLCONTENT
            	// or DLTHUMBNAIL ends the task, and main download tasks are checked before sub
            	// download tasks.
            	if (Application.getDownloader().existDownloadTask()) {
    				Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
    				intent.putExtra("type", params[0].intValue());
    				intent.putExtra("result", 0);
    				intent.putExtra("status", SyncDef.SYNC_STATUS_DLCONTENT);
    				Application.getApplication().sendBroadcast(intent, SyncBroadcastDefineProvider.getDefine().getPermission());
    				return null;	
    			}else if (Application.getDownloader().existSubDownloadTask()) {
    				Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
    				intent.putExtra("type", params[0].intValue());
    				intent.putExtra("result", 0);
    				intent.putExtra("status", SyncDef.SYNC_STATUS_DLTHUMBNAIL);
    				Application.getApplication().sendBroadcast(intent, SyncBroadcastDefineProvider.getDefine().getPermission());
    				return null;	
    			}
            	// Sync goes on only while the app is in the foreground; otherwise the task ends
            	// silently.
            	if(!AppLifecycleTracker.isForeground()){
            		return null;
            	}
                if(Application.getApplication().isProcessForeground())
                {
    				try {    				
	                	// A service that is running while no binder is held here is stopped and
	                	// started again, so a fresh bind delivers a new proxy.
	                	if (!isServiceRunning()){
	                		startService(Application.getContext());
	                	}else if(syncService == null){
							stopService(Application.getContext());
							startService(Application.getContext());
	                	}
    				} catch (Exception e) {
    					DebugUtil.printStackTrace(e);
    				}
                }
                // Polls every 300 ms and breaks once the counter passes 30, so the wait is at most
                // 31 sleeps, about 9.3 seconds.
                int i = 0;
                while (syncService == null) {
                	try {
            			Thread.sleep(300);
            			if(++i > 30){
            				break;
            			}
            		} catch (InterruptedException e) {
            		}
                }
                if(syncService != null){
                	try {
						syncService.putTask(params[0]);
						
						return null;
					} catch (RemoteException e) {
					}
                }
				// Reached when no binder arrived in time or the remote putTask threw. The
				// executing flag is reset and a FINISHED broadcast with result 0 is sent for the
				// same type.
				Application.getApplication().setSyncExecuting(false);
				Intent intent = new Intent(SyncBroadcastDefineProvider.getDefine().getAction());
				intent.putExtra("type", params[0].intValue());
				intent.putExtra("result", 0);
				intent.putExtra("status", SyncDef.SYNC_STATUS_FINISHED);
				Application.getApplication().sendBroadcast(intent, SyncBroadcastDefineProvider.getDefine().getPermission());
				return null;
            }
        }.executeParallel(type);
        return 0;
    }

    /**
     * 実行中の同期タスクをキャンセルする
     */
    public void cancel() {
    	if(syncService != null) {
    		try {
				syncService.cancel();
			} catch (RemoteException e) {
			}
    	}
    }
    
    /**
     * Serviceのステータスを取得
     * @return ステータス
     */
    public int getStatus() {
    	if(syncService != null) {
    		try {
				// Returns -1 when not connected or when the remote call fails.
				return syncService.getStatus();
			} catch (RemoteException e) {
			}
    	}
    	return -1;
    }
    
    /**
     * Serviceの停止準備のセットを行う
     * @param stopReady 停止準備状態
     */
    public void setStopReady(boolean stopReady) {
    	if(syncService != null) {
    		try {
				syncService.setStopReady(stopReady);
			} catch (RemoteException e) {
			}
    	}
    }
    
    /**
     * 指定の落書きがアップロード処理中かを返す
     * @param graffitiId 落書きID
     * @return アップロード処理中か
     */
	public boolean isExcutingUploadGraffiti(int graffitiId){
		if(syncService != null){
			try {
				return syncService.isExcutingUploadGraffiti(graffitiId);
			} catch (RemoteException e) {
			}
		}
		return false;
	}
    
    /**
     * 指定の落書きがダウンロード処理中かを返す
     * @param graffitiId 落書きID
     * @return ダウンロード処理中か
     */
	public boolean isExcutingDownloadGraffiti(int graffitiId){
		if(syncService != null){
			try {
				return syncService.isExcutingDownloadGraffiti(graffitiId);
			} catch (RemoteException e) {
			}
		}
		return false;
	}
	
	/**
	 * sdカード内のファイルを登録する
	 * @param bookId　書籍ID
	 * @param filePath ファイルパス
	 */
	public int registBookFromCloud(String bookId,String filePath){
		// Runs on the caller's thread and may block for the same bounded wait as putTask. Returns
		// 0 if no binder arrives or the remote call fails.
		if (!isServiceRunning()){
			startService(Application.getContext());
		}else if(syncService == null){
			stopService(Application.getContext());
			startService(Application.getContext());
		}
		int i = 0;
		while (syncService == null) {
        	try {
    			Thread.sleep(300);
    			if(++i > 30){
    				break;
    			}
    		} catch (InterruptedException e) {
    		}
        }
		if(syncService != null){
			try {
				return syncService.registBookFromCloud(bookId, filePath);
			} catch (RemoteException e) {
			}
		}
		return 0;
	}
    
    /**
     * Serviceに渡す定義ファイル更新指示のセットを行う
     * @param order 定義ファイル更新指示か
     */
    public void syncOrder(boolean order) {
        if(syncService != null) {
            try {
                syncService.syncOrder(order);
            } catch (RemoteException e) {
            }
        }
    }

    private void onServiceDisconnected() {
    	// Dropping both the connection and the binder makes the next putTask or
    	// registBookFromCloud start or restart the service.
    	if(serviceConnection != null) {
    		Application.getContext().unbindService(serviceConnection);
    		serviceConnection = null;
    	}
        syncService = null;
    }

    private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) Application.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on both this app's package name and SyncService's class name, so a same-named
		// service from another package does not count.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if(service.service.getPackageName().equals(Application.getContext().getPackageName())
					&& SyncService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

    private void onServiceConnected(ISyncService service) {
        syncService = service;
    }
}
