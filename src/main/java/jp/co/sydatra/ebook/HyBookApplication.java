/*
 * Fills the base library's provider registries with this app's client, broadcast definitions,
 * fragment factories, notification history and search at startup, then starts push registration,
 * remote config and the launch date. Token flow: startGcmService fetches a Firebase messaging
 * token and broadcasts it locally; mGcmBroadcastReceiver, registered in onCreate, stores the id
 * through GCMUtil and re-broadcasts a "gcm" intent. The navigation methods start RootActivity with
 * clear-top, and may set its finish flag first.
 */
package jp.co.sydatra.ebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;

import jp.co.sydatra.base.ebook.client.ClientProvider;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastDefineProvider;
import jp.co.sydatra.base.ebook.net.EXSearchProvider;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.remoteconfig.RemoteConfigUtil;
import jp.co.sydatra.base.ebook.view.notification.NotifHistoryInfoProvider;
import jp.co.sydatra.base.ebook.view.notification.NotifHistoryListProvider;
import jp.co.sydatra.base.ebook.view.page.ViewerAppendixFactoryProvider;
import jp.co.sydatra.base.ebook.view.preference.NotificationFragmentProvider;
import jp.co.sydatra.ebook.client.Client;
import jp.co.sydatra.ebook.gcm.GCMUtil;
import jp.co.sydatra.ebook.net.EXSearch;
import jp.co.sydatra.ebook.sync.SyncBroadcastDefine;
import jp.co.sydatra.ebook.util.LansaTraUtil;
import jp.co.sydatra.ebook.view.LauncherActivity;
import jp.co.sydatra.ebook.view.LoginActivity;
import jp.co.sydatra.ebook.view.RootActivity;
import jp.co.sydatra.ebook.view.notification.NotifHistoryInfo;
import jp.co.sydatra.ebook.view.notification.NotifHistoryListFragment;
import jp.co.sydatra.ebook.view.page.ViewerAppendixFragment;
import jp.co.sydatra.ebook.view.preference.NotificationFragment;

public class HyBookApplication extends jp.co.sydatra.base.ebook.Application {
	public static final int NOTIFICATION_ID = 1000;

	private static boolean sRootLaunched = false;

	private String regId;
	/**
	 * Acts only when the registered extra is true. startGcmService sets it false for a null token,
	 * so a null id never reaches setRegistrationId.
	 */
	private BroadcastReceiver mGcmBroadcastReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
      if (intent.getBooleanExtra(GCMUtil.EXTRA_GCM_REGISTERED, false)) {
        GCMUtil.setRegistrationId( intent.getStringExtra(GCMUtil.EXTRA_GCM_REGISTRATION_ID) );
        Intent intentGCM = new Intent("gcm");
        // sendBroadcastSync runs every "gcm" receiver on this thread before returning.
        LocalBroadcastManager.getInstance( jp.co.sydatra.base.ebook.Application.getContext() ).sendBroadcastSync(intentGCM);
      }
		}
	};

	/*
	 * 	アプリ開始
	 */
	@Override public void onCreate() {
		super.onCreate();

		// Firebase is initialized first; startGcmService returns early while no FirebaseApp
		// exists.
		FirebaseApp.initializeApp(this);

		// Providers are filled before the later steps, so base-library code that looks them up
		// during startup finds these implementations.
		ClientProvider.setClient( new Client() );

		// SyncBroadcastDefine
		SyncBroadcastDefineProvider.setDefine( new SyncBroadcastDefine() );

		// EBookライブラリ
		super.setBroadcastReceiver();

		// ViewerAppendix
		ViewerAppendixFactoryProvider.setFactory( ViewerAppendixFragment.factory );

		// 設定/通知
		NotificationFragmentProvider.setFactory( NotificationFragment.factory );

		// 通知情報/通知履歴リスト
		NotifHistoryListProvider.setFactory( NotifHistoryListFragment.factory );

		// 通知情報/通知履歴情報
	  NotifHistoryInfoProvider.setNotifHistoryInfo( new NotifHistoryInfo( getApplicationContext() ) );

		// EXSearch
		EXSearchProvider.setExSearch( new EXSearch() );
		
		// GCM登録
		registerGCMBroadcast();

    // The receiver was registered just above, so any registration broadcast posted from here on
    // reaches it.
    GCMUtil.register();

    // RemoteConfig
    RemoteConfigUtil.setting();
    RemoteConfigUtil.fetch(true,null);

    // PropertyUtil
    PropertyUtil.setLaunchDate( new Date() );
	}

	/*
	 * リソース解放
	 */
	@Override public void onTerminate() {
		super.onTerminate();

	}

	@Override public  void backToRoot( boolean login ){
		//RootActivity へ戻る
	  Intent intent = new Intent( this, RootActivity.class );
	  // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from an Application context.
	  // CLEAR_TOP removes the activities above an existing RootActivity.
	  intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
	  // RootActivity receives the login choice through the "flag_login" extra.
	  intent.putExtra( "flag_login", login );
	  startActivity( intent );
	}
	@Override public  void  finishToRoot() {
		// Clears the stored notification id before leaving for the root.
		FirebaseAnalyticsUtil.setNotificationId(null);

		//RootActivity へ戻る
		Intent intent = new Intent( this, RootActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		// The flag is set before startActivity, so RootActivity can see it when the intent
		// arrives.
		RootActivity.setFinishFlag(true);
		startActivity(intent);
	}
  
  /**
   * Sets the same state as finishToRoot without starting RootActivity.
   */
  @Override public  void prepareFinishToRoot() {
    FirebaseAnalyticsUtil.setNotificationId(null);
    RootActivity.setFinishFlag(true);
  }

  @Override public Class  getRootActivityClass()              { return RootActivity.class; }
	@Override public Class  getLoginActivityClass()             { return LoginActivity.class; }
	@Override public Class<?> getNotificationLauncherClass()	{ return LauncherActivity.class; }

  // 通知登録解除
  @Override public void unregisterNotification() { GCMUtil.unregisterServer(null); };

  // セグメント登録
  @Override public void registeSegments() { LansaTraUtil.registSegments( getContext() ); };

	/*
	 * GCM登録
	 */
	public void registerGCMBroadcast() {
		LocalBroadcastManager.getInstance(this).registerReceiver(
		  mGcmBroadcastReceiver,
      new IntentFilter(GCMUtil.INTENT_GCM_REGISTRATION)
    );
	}

	/*
	 * GCM解除
	 */
	public void unregisterGCMBroadcast() {
		// Counterpart of registerGCMBroadcast; it uses the same receiver instance that was
		// registered.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGcmBroadcastReceiver);
	}


	public void startGcmService() {
		// Firebaseの初期化がまだの場合はスルー
		if (FirebaseApp.getApps(jp.co.sydatra.base.ebook.Application.getContext()).isEmpty()) {
			return;
		}
		FirebaseMessaging.getInstance().getToken()
				.addOnSuccessListener( s -> {
					// The latest token is kept in regId; registered is false only when the token
					// is null.
					regId = s;
					boolean registered = regId != null;
					Intent registrationComplete = new Intent(GCMUtil.INTENT_GCM_REGISTRATION);
					registrationComplete.putExtra(GCMUtil.EXTRA_GCM_REGISTERED, registered);
					registrationComplete.putExtra(GCMUtil.EXTRA_GCM_REGISTRATION_ID, regId);
					// This is an asynchronous local broadcast, unlike the synchronous "gcm"
					// re-broadcast in the receiver.
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
				});
	}

	/*
	 * RootActivity 起動の有無
	 */
	static public boolean isRootLaunched() { return sRootLaunched; }
	/**
	 * The static flag is shared by the whole process, not tied to one RootActivity instance.
	 */
	static public void setRootLaunched( boolean launch ) { sRootLaunched = launch; }

}
