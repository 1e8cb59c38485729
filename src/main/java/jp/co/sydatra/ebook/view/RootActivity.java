/*
 * Launch screen that gets the app's local data ready and then decides where the user goes next.
 * Each onResume (after the storage check) runs resume(), a chain of gates: prepare directories,
 * apply a data update, register preinstalled content, install fonts, start the push-notification
 * service, then route the current intent or run the login check. A gate that needs background work
 * starts an AsyncTaskCompat and returns, and that task's onPostExecute calls resume() again. The
 * chain then re-checks from the top until every gate passes. The instance flags record which gates
 * and routing steps are done, and onNewIntent resets the routing flags so a fresh intent is routed
 * again.
 */
package jp.co.sydatra.ebook.view;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.SyncBookInformation;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.library.SyncService;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.TimeManager;
import jp.co.sydatra.base.ebook.util.remoteconfig.RemoteConfigUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleLoginServiceListener;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleNotificationServiceListener;
import jp.co.sydatra.base.ebook.view.BaseRootActivity;
import jp.co.sydatra.base.ebook.view.SampleActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.ebook.HyBookApplication;
import jp.co.sydatra.ebook.R;
import jp.co.sydatra.ebook.gcm.GCMUtil;
import jp.co.sydatra.ebook.util.CustomUpdater;
import jp.co.sydatra.ebook.util.LansaTraUtil;
import jp.co.sydatra.lansatra.LansaTra;
import jp.co.sydatra.lansatra.LansaTraResultListener;
import jp.co.sydatra.lansatra.util.RFResult;

public class RootActivity extends BaseRootActivity {
	// -------------------------------------------------------------------------
	// メンバ変数
	// -------------------------------------------------------------------------
    private static boolean sFinish = false;
	/**
	 * Set only when LoginActivity returns RESULT_OK; the next resume() with the intent already
	 * parsed consumes it once, clears it and opens the library instead of running processLogin.
	 */
	private boolean mLoginCheck = false;
	/**
	 * True once mCurrentIntent has been routed by parseIntent; later resume() passes skip routing
	 * and go to the login/library step. onNewIntent clears it.
	 */
	private boolean mIntentParse = false;
	private boolean mImportProcess = false;	// インポート処理が実行されるか
	/**
	 * Intent that resume() and parseIntent read; taken from getIntent() in onCreate and replaced
	 * in onNewIntent.
	 */
	private Intent mCurrentIntent;
	/**
	 * Set on the background thread by the preinstall task whether or not contents were registered,
	 * so the preinstall runs at most once for this activity instance.
	 */
	private boolean mFinishedPreinFlag = false;
	/**
	 * Starts from hasEncryptedFonts() in onCreate and is set true after the font task finishes, so
	 * resume() stops starting the font install.
	 */
	private boolean mFontInstalled = false;

	/**
	 * Stays null until the messaging token callback in initializeLansaTra constructs it; resume()
	 * uses null to decide whether to initialize.
	 */
	private LansaTra mLansaTra;
	/**
	 * Written only inside the token callback, whose lambda parameter has the same name and shadows
	 * this field.
	 */
	private String mRFToken;

	// -------------------------------------------------------------------------
	// Public
	// -------------------------------------------------------------------------
	public static final String EXTRA_URL = "url";
	/**
	 * Intent extra keys. In this class parseIntent reads FLAG_SAMPLE, FLAG_DETAIL,
	 * FLAG_NEWRELEASE, FLAG_READON and FLAG_OPENBROWSER with EXTRA_URL and PROGRAM_ID, and
	 * onResume reads FLAG_OPENIN.
	 */
	public static final String FROM_WIDGET = "from_widget";
	public static final String ITEM_ID = "item_id";
	public static final String FLAG_STORE = "flag_Store";
	public static final String FLAG_READON = "flag_readon";
	public static final String FLAG_DETAIL = "flag_detail";
	public static final String FLAG_ADDWISHLIST = "flag_addwishlist";
	public static final String FLAG_NEWRELEASE = "flag_newrelease";
	public static final String FLAG_LIST = "flag_list";
	public static final String FLAG_RESERVE = "flag_reserve";
	public static final String FLAG_OPENIN = "flag_openin";
	public static final String FLAG_OPENBROWSER = "flag_openbrowser";
	public static final String FLAG_RECOMMEND ="flag_recommend";
	public static final String FLAG_SAMPLE = "flag_sample";
	/**商品ID*/
	public static final String PROGRAM_ID = "program_id";
	public static final String FLAG_FEATURE = "flag_feature";

	// -------------------------------------------------------------------------
	// Protected
	// -------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Firebase is initialized before the remote config task below is posted and before
        // analytics events are sent from the buttons.
        FirebaseApp.initializeApp(this);

        // リモートコンフィグの設定
        new Handler(Looper.getMainLooper()).post(() -> {
            // Posted to the main looper, so setting and fetch run after onCreate has returned, not
            // during layout setup.
            RemoteConfigUtil.setting();
            RemoteConfigUtil.fetch(null);
        });

        // Phones are locked to portrait; tablets keep the default orientation.
        if (!DeviceUtil.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// キャッシュのクリア-----------------
		if (TimeManager.isAfterDay(TimeManager.CalculateDay.SAVE_SAMPLE)) {
			// The day counter is reset before the cache is deleted, so the cache is cleared at
			// most once per interval that TimeManager measures for SAVE_SAMPLE.
			TimeManager.resetDay(TimeManager.CalculateDay.SAVE_SAMPLE);

			DirectoryUtil.deleteDir(DirectoryUtil.getCacheDir()); // キャッシュのクリア
		}
		// ----------------------------------

		setContentView(R.layout.activity_root);
		// ログインボタン
		findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the analytics event first, then opens LoginActivity for a result.
				FirebaseAnalyticsUtil.sendLogEvent("startup_login", new Bundle(),getApplicationContext());
				startLogin();
			}
		});

		// スキップボタン
		findViewById(R.id.button_guest).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FirebaseAnalyticsUtil.sendLogEvent("startup_guestLogin", new Bundle(),getApplicationContext());
				startLater();
			}
		});

		// アカウントを作成ボタン
		findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FirebaseAnalyticsUtil.sendLogEvent("startup_newAccount", new Bundle(),getApplicationContext());
				startRegisterToBrowser();
			}
		});

		// お問い合わせボタン
		findViewById(R.id.button_inquiry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startInquiry();
			}
		});

		// The button area starts invisible.
		findViewById(R.id.layout_buttons).setVisibility(View.INVISIBLE);

		mCurrentIntent = getIntent();
		// Marks the root screen as running; onDestroy clears the mark.
		HyBookApplication.setRootLaunched(true);

		// The login button text turns opaque red (ARGB 0xffff0000) whenever NetConfig.direction is
		// positive.
		if (NetConfig.direction > 0) {
			((TextView) findViewById(R.id.button_login)).setTextColor(0xffff0000);
		}
		DeviceUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.appcolor));

		// フォントのインストール状態の確認
		mFontInstalled = hasEncryptedFonts();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the routing source and both routing flags are cleared, so the
		// next resume() parses it from scratch.
		mCurrentIntent = intent;
		mIntentParse = false;
		mLoginCheck = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Invocation type 0 and the launch time are recorded only when the intent from getIntent()
		// lacks FLAG_OPENIN.
		if (! getIntent().getBooleanExtra(RootActivity.FLAG_OPENIN, false)) {	// 他のアプリから起動されたもの以外の時
			FirebaseAnalyticsUtil.setInvokeType(0);
			FirebaseAnalyticsUtil.setLatestLaunchTime();	// 起動した時間を保存
		}

		// sFinish has priority: it is cleared and the activity finishes. Otherwise resume() runs
		// when storage is mounted or the activity is already finishing. If neither holds, the
		// storage dialog is shown, and onStorageReset or onStorageError below decide what happens
		// next.
		if (RootActivity.sFinish || isStorageMounted() || isFinishing()) {
			if (RootActivity.sFinish) {
				RootActivity.sFinish = false;
				finish();
			} else {
				resume();
			}
		} else {
			showStorageChangeDialog();
		}
    }

	@Override
	protected void onRestart() {
		super.onRestart() ;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		HyBookApplication.setRootLaunched(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ログインフローから帰ってきた
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			// Only a successful login sets the flag; the onResume that follows reaches resume(),
			// which opens the library because the intent is already parsed.
			mLoginCheck = true;
		}
	}

	@Override
	protected void onStorageReset() {
		resume();
	}

	@Override
	protected void onStorageError() {
		finish();
	}

	// -------------------------------------------------------------------------
	// Private
	// -------------------------------------------------------------------------
	private void resume() {
		// Order matters: directories, data update, preinstall, fonts, LansaTra, and only then
		// intent routing or login. Each early return hands control back through an async task's
		// onPostExecute.
		prepareAppDirs();	// データ置き場を作成

		// アップデート処理-----------------
		CustomUpdater updater = new CustomUpdater();
		// A new install selects tutorial type 2. An update where isTargetNewer(stored version,
		// current version) is positive selects type 1. Otherwise the type is left as it is.
		if (updater.isNewInstall()) {
			// 新規インストールのため、初回用のチュートリアル表示
			PropertyUtil.setTutorialScreenType(2);

		} else {
			// アップデートinstall
			if (updater.isTargetNewer(updater.getPreinstalledVersion(), Application.getVersion()) > 0) {

				// バージョンアップしたときだけ、チュートリアル表示
				PropertyUtil.setTutorialScreenType(1);
			}
		}
		// 初回起動時に初回起動日を保存
		if(updater.isFirstLaunch()) {
			PropertyUtil.setFirstLaunchDate(new Date());
		}

		// The stored version is not updated before processUpdate finishes; its onPostExecute calls
		// resume() again, which re-asks isUpdateRequired and only then reaches
		// setPreinstalledVersion.
		if (updater.isUpdateRequired()) {
			processUpdate();
			return;
		}
		updater.setPreinstalledVersion(Application.getVersion());
		// ----------------------------------
		// 以降はアップデートしていない、もしくは、アップデートしたとしてもアップデートに
		// よってデータの変更、削除が発生しないとする。
		// アプリのデータ的にはすでに最新になっている物と考える。
        
		if (!mFinishedPreinFlag && !mCurrentIntent.getBooleanExtra("flag_login", false) && !mCurrentIntent.getBooleanExtra(FLAG_LOGINACTIVITY, false)) {
			// Offline, the preinstall is skipped for this pass but mFinishedPreinFlag stays false,
			// so a later resume() with a connection tries again. It is also skipped when the
			// intent carries flag_login or flag_loginactivity.
			if (NetworkUtil.isNetworkConnected()) {
				processPreinstall();
				return;
			}
		}
		// Runs only after the update and preinstall gates have passed; the font task sets
		// mFontInstalled and re-enters resume().
		if(!mFontInstalled) {
			processPreinstallFont();
			return;
		}

		// mLansaTra is assigned only inside the token callback, so this may run again on a
		// resume() that happens before the token arrives.
		if(mLansaTra == null) {
			initializeLansaTra();
		}

		// First pass after an intent arrives: route the intent. Later passes: open the library
		// directly after a successful login, or check saved credentials.
		if (!mIntentParse) {
			parseIntent(mCurrentIntent);
		} else if (mLoginCheck) {
			mLoginCheck = false;
			startLibrary();
		} else {
			processLogin();
		}
    }

    /** LibraryActivityを起動する */
    private void startLibrary() {
    	// The shelf-open analytics task is started before the library activity; it runs in
    	// parallel and does not delay navigation.
    	firebaseEventShelfOpen();
    	mImportProcess = true;	// インポート処理開始
    	setReadyToOtherActivity(true);
    	startActivity(new Intent(this, LibraryActivity.class));
	}

	private void startLater() {
    	startLibrary();
	}

	private void startLogin() {
			// Uses REQUEST_LOGIN so onActivityResult can recognize the login flow's return.
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);	// この時に画面が変化するので表示などの変更処理はしない。
	}

	private void startRegisterToBrowser() {
		FirebaseAnalyticsUtil.registUserLogEvent("registUser_sentMail", getApplicationContext());
		// 外部ブラウザーで会員登録ページを開く
		Uri uri = Uri.parse(getString(R.string.register_address));
		// The registration page comes from a string resource and opens through ACTION_VIEW, so an
		// external app handles it.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private void startRegister() {
			// Opens the agreement screen in terms-of-use mode (termsofuse true).
			Intent intent = new Intent(this, HyBookAgreementActivity.class);
			intent.putExtra("termsofuse", true);
			startActivity(intent);
	}

    private void startInquiry() {
			// Reuses the agreement screen with termsofuse false and passes the call-center address
			// and login subject for an inquiry mail.
			Intent intent = new Intent(this, HyBookAgreementActivity.class);
			intent.putExtra("termsofuse", false);
			intent.putExtra("email", getString(R.string.email_address_call_center));
			intent.putExtra("subject", getString(jp.co.sydatra.base.ebook.R.string.email_subject_login));
			startActivity(intent);
    }

    // -------------------------------------------------------------------------
    // Subclass
    // -------------------------------------------------------------------------
    private void processUpdate() {
        // The dialog is not cancelable, so the user waits for processUpdateApp; onPostExecute
        // dismisses it and re-enters resume(), which checks isUpdateRequired again.
        new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {

            private Dialog dialog = null;
            @Override
            protected void onPreExecute() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RootActivity.this);
				View view = View.inflate(RootActivity.this, jp.co.sydatra.base.ebook.R.layout.dialog_progress, null);
				alertDialogBuilder.setView(view);
				TextView textView = (TextView) view.findViewById(jp.co.sydatra.base.ebook.R.id.dialog_text_massage);
				textView.setText(getString(jp.co.sydatra.base.ebook.R.string.root_update_database));

				this.dialog = alertDialogBuilder.create();
				this.dialog.setCancelable(false);
				this.dialog.show();

            }

            @Override
            protected Void doInBackground(Void... params) {
                new CustomUpdater().processUpdateApp();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            	if(dialog != null) {
            		dialog.dismiss();
            	}
                dialog = null;
                resume();
            }
        }.executeParallel();
    }

    // プリインストールコンテンツの登録
    private void processPreinstall() {
        // Registers preinstalled content behind a non-cancelable progress dialog, then re-enters
        // resume().
        new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {

            private Dialog dialog = null;

            @Override
            protected void onPreExecute() {
                AlertDialog.Builder builder = new AlertDialog.Builder(RootActivity.this);
				View view = View.inflate(RootActivity.this, jp.co.sydatra.base.ebook.R.layout.dialog_progress, null);
				builder.setView(view);
				TextView textView = (TextView)view.findViewById(jp.co.sydatra.base.ebook.R.id.dialog_text_massage);
				textView.setText(getString(jp.co.sydatra.base.ebook.R.string.root_preinstall_contents));

				this.dialog = builder.create();
				this.dialog.setCancelable(false);
				this.dialog.show();

            }

            @Override
            protected Void doInBackground(Void... params) {

    			// Contents are registered only if isRegistable() is true and either no
    			// bibliography download applies or the download returns zero or more. For example,
    			// a download result of -1 skips registration and the shelf updates, but the flags
    			// below are still set.
    			if ((!PreinContentUtil.isDownloadablePreinBibliography() || PreinContentUtil.downloadPreinBibliography() >= 0)
    					&& PreinContentUtil.isRegistable()) {
	                preinstallContents();

	                // プリインテキストが登録された後のみ一回だけ
	                NativeMethod4Library.instance.updateSmartBookShelfAll(null);
	                NativeMethod4Library.instance.updateBookShelfSortAll(null);
    			}

				// Runs even when registration was skipped, so a failed download is not retried by
				// this activity instance.
				TimeManager.setCurrentDay(TimeManager.CalculateDay.SAVE_LAUNCH);
                mFinishedPreinFlag = true;

                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;
                resume();
            }
        }.executeParallel();
	}

	//フォントインストール処理
	private void processPreinstallFont() {
		new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {

			private Dialog dialog = null;

			@Override
			protected void onPreExecute() {
				AlertDialog.Builder builder = new AlertDialog.Builder(RootActivity.this);
				View view = View.inflate(RootActivity.this, jp.co.sydatra.base.ebook.R.layout.dialog_progress, null);
				builder.setView(view);
				TextView textView = (TextView)view.findViewById(jp.co.sydatra.base.ebook.R.id.dialog_text_massage);
				textView.setText(getString(jp.co.sydatra.base.ebook.R.string.root_preinstall_contents));

				this.dialog = builder.create();
				this.dialog.setCancelable(false);
				this.dialog.show();

			}

			@Override
			protected Void doInBackground(Void... params) {
				installEncryptedFonts();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Marked done before the dialog is dismissed and resume() re-runs, so the font
				// gate passes on that pass.
				mFontInstalled = true;
				dialog.dismiss();
				resume();
			}
		}.executeParallel();
	}

	private void processLogin() {
		// Saved credentials decide the path: a non-empty id and password count as logged in;
		// anything else continues as a guest. Both paths end in the library.
		HashMap<String, String> loginInfo = PropertyUtil.getLoginInformation();

		String loginId = loginInfo.get("loginId");
		String password = loginInfo.get("password");

		if (isValidLoginInfo(loginId, password)) {
			// GCMのサーバ登録
			if(GCMUtil.getNotificationState()){
				boolean sequelChecked = GCMUtil.getSequelPublishedState();	// シーケル配信通知項目
				boolean digitizeChecked = GCMUtil.getBookDigitizedState();	// 書籍電子化通知項目
				boolean forthComingFlag = GCMUtil.getForthcomingPublishedState();	// 期日指定発売商品配信通知項目
				boolean reserveFlag = GCMUtil.getReserveDistributedSate();	// 予約配信通知項目
				GCMUtil.registerServer(sequelChecked, digitizeChecked,forthComingFlag, reserveFlag, new SimpleNotificationServiceListener() {
					@Override
					public void onRegistNotificationServiceDeviceInfo(boolean bSuccess, int cmdId, final String errMsg, final EventObject eventObject) {
						// The registration result is stored when the callback arrives;
						// startLibrary below does not wait for it.
						GCMUtil.setServerRegistration(bSuccess);	// サーバ登録済みの設定
					}
				});
			}
			startLibrary();
		} else {
			// Counts a startup-screen impression only for users without saved credentials.
			FirebaseAnalyticsUtil.countupStartupImp();	// 起動画面のインプレッション数をカウント
			// 未ログイン状態の場合
			startLater();
		}
	}

	private void parseIntent(Intent intent) {
		// Set first, so every branch that calls resume() again goes to the login/library step
		// instead of parsing the same intent again.
		mIntentParse = true;
		if (intent.getBooleanExtra("flag_login", false) || intent.getBooleanExtra(FLAG_LOGINACTIVITY, false)) {
			startLogin();
		} else if (RootActivity.sFinish) {
			RootActivity.sFinish = false;
			finish();
		} else if (intent.getBooleanExtra(RootActivity.FLAG_SAMPLE, false)) {
			// Account type 1 gets no store page: the oversea-member dialog flag is set and
			// resume() continues to the normal login and library path.
			if (PropertyUtil.getMemberAccountType() == 1) {
				PropertyUtil.setShowOverseaMemberDialog(true);
				this.resume();
			} else {
				final Intent newIntent = new Intent(RootActivity.this, StoreActivity.class);
				newIntent.putExtra("programId", intent.getStringExtra(RootActivity.PROGRAM_ID));
				newIntent.putExtra(RootActivity.FLAG_SAMPLE, intent.getBooleanExtra(RootActivity.FLAG_SAMPLE, false));
				startActivity(newIntent);
			}
		} else if (intent.getBooleanExtra(RootActivity.FLAG_DETAIL, false)) {
			if (PropertyUtil.getMemberAccountType() == 1) {
				PropertyUtil.setShowOverseaMemberDialog(true);
				this.resume();
			} else {
				final Intent newIntent = new Intent(RootActivity.this, StoreActivity.class);
				newIntent.putExtra("programId", intent.getStringExtra(RootActivity.PROGRAM_ID));
				startActivity(newIntent);
			}
		} else if (intent.getBooleanExtra(RootActivity.FLAG_NEWRELEASE, false)) {
			if (PropertyUtil.getMemberAccountType() == 1) {
				PropertyUtil.setShowOverseaMemberDialog(true);
				this.resume();
			} else {
				LoginService loginService = new LoginService();
				final Intent newIntent = new Intent(RootActivity.this, StoreActivity.class);
				// Auto-login is attempted first, and the store opens in new-release mode in its
				// callback whatever bSuccess is.
				loginService.autoLogin(10, new SimpleLoginServiceListener() {
					@Override
					public void onLogin(boolean bSuccess, int cmdId, String errMsg, EventObject eventObject) {
						newIntent.putExtra("newrelease", true);
						startActivity(newIntent);
					}
				});
			}
		} else if (intent.getBooleanExtra(RootActivity.FLAG_READON, false)) {
			// Read-on links open the sample viewer with the URL from EXTRA_URL.
			Intent newIntent = new Intent(this, SampleActivity.class);
			newIntent.putExtra("URI", intent.getStringExtra(RootActivity.EXTRA_URL));
			newIntent.putExtra("readon", true);
			startActivity(newIntent);
		} else if (intent.getBooleanExtra(RootActivity.FLAG_OPENBROWSER, false)) {
			// 外部ブラウザーでURLを開く
			final String url = intent.getStringExtra(RootActivity.EXTRA_URL);

			// A dedicated HandlerThread delays the external browser launch by 1000 ms. The launch
			// runs on that thread's looper, not the main thread.
			HandlerThread thread = new HandlerThread("openBrowserThread");
			thread.start();
			Handler handler = new Handler(thread.getLooper());
			handler.postDelayed(() -> {
				// 1秒後に外部ブラウザ起動
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}, 1000);
		} else {
			// An intent with no recognized flag falls through to resume(), which, with
			// mIntentParse now true, runs the login check.
			this.resume();
		}
	}

	/**
	 * Runs on every resume() pass before the update gate, so the thumbnail template and the
	 * .nomedia file are in place before any data work.
	 */
	private void prepareAppDirs() {
		makeTemplateThumbnail();	// テンプレートサムネイル作成
		makeNomedia();	// .nomedia を配置する
	}

	// -------------------------------------------------------------------------
	// Firebase
	// -------------------------------------------------------------------------
	/** 本棚オープンイベントの送信 */
	private void firebaseEventShelfOpen() {
		new AsyncTaskCompat<Void, Void, Void>(AsyncTaskCompat.ExecutorType.General) {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground(Void... params) {
				// Counts are computed only while the cached bought-book count is zero or less;
				// once a positive total is stored, only the event is sent.
				long bookCount = 0;
				long programCount = 0;
				if (FirebaseAnalyticsUtil.getBoughtBookCount() <= 0) {
					// Runs on the background thread, including the native count and the blocking
					// sync request below.
					bookCount = NativeMethod4Common.instance.getCountByBoughtBook(null);

					SyncBookInformation info = new SyncService().getSyncBookList(0, true, 0, 0, false, "", true, null);
					if (info.getProgramArray() != null && info.getProgramArray().length > 0) {
						for (ProgramDetail p : info.getProgramArray()) {
							// Only program IDs of exactly ten characters are counted. For example,
							// 3 local books and a synced list with IDs of lengths 10, 10 and 8
							// store a total of 3 + 2 = 5.
							if (p.getProgramId().length() == 10) {
								programCount++;
							}
						}
					}

					FirebaseAnalyticsUtil.setBoughtBookCount(bookCount + programCount);
					LansaTraUtil.setBookCount(bookCount,programCount);
					//RichFlyerのセグメントを登録
					LansaTraUtil.registSegments(RootActivity.this);
				}

				Bundle eventParams = new Bundle();
				// The shelf-opened event is sent on every call, whether or not the counts were
				// recomputed.
				FirebaseAnalyticsUtil.sendLogEvent("shelf_shelfOpened", eventParams,getApplicationContext());
				return null;
			}


			@Override
			protected void onPostExecute(Void result) {

			}
		}.executeParallel();
	}

	// -------------------------------------------------------------------------
	// static method
	// -------------------------------------------------------------------------
	private static final boolean isValidLoginInfo(final String loginId, final String password) {
		// Both values must be non-null and non-empty: ("abc", "") gives false, and (null, "x")
		// gives false.
		boolean result = true;
		if (loginId == null || loginId.length() == 0) {
			result = false;
		} else if (password == null || password.length() == 0) {
			result = false;
		}
		return result;
	}

	/**
	 * Request code shared by startLogin and the check in onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 1001;
	private static final int REQUEST_REGISTER = 1002;
	private static final int REQUEST_MEDIAUNMOUNT = 1003;

	/**
	 * Lets other code ask this screen to close: the next onResume, or parseIntent, clears the flag
	 * and finishes the activity.
	 */
	public static void setFinishFlag(boolean finish) {
		sFinish = finish;
	}

	private void initializeLansaTra(){
		// Android 13(API Level 33)以降の場合
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			// 通知チャネルの作成
			NotificationManager manager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// On API 33 and later, the notification channel is created once; an existing channel
			// with this ID is reused unchanged.
			String channelId = "lansaTraChannel";
			NotificationChannel channel = manager.getNotificationChannel(channelId);
			if(channel == null){
				channel = new NotificationChannel(channelId,getString(jp.co.sydatra.lansatra.R.string.notifcation_channel_info),NotificationManager.IMPORTANCE_DEFAULT);
				channel.enableLights(true);
				channel.enableVibration(true);
				manager.createNotificationChannel(channel);
			}
		}
		// The permission check runs before the token request; LansaTra setup itself waits for the
		// asynchronous token.
		LansaTra.checkNotificationPermission(this);
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(mRFToken ->{
			// HyBookDefine.FLAG_LANSATRA_TEST selects the staging service key instead of the
			// production one.
			String lansatraServiceKey = HyBookDefine.FLAG_LANSATRA_TEST
					? HyBookDefine.LANSATRA_SERVICE_KEY_STAGING : HyBookDefine.LANSATRA_SERVICE_KEY;
			this.mRFToken = mRFToken;

			mLansaTra = new LansaTra(getApplicationContext(),mRFToken, lansatraServiceKey, getString(R.color.appcolor),
					LauncherActivity.class);
			// Starts the service settings; the completion listener ignores the result.
			mLansaTra.startSetting(new LansaTraResultListener() {
				@Override
				public void onCompleted(RFResult result) {
				}
			});
		});
	}
}
