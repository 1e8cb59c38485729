/*
 * Runs the library screen. It holds a drawer with left and right menu fragments, a main frame that
 * shows one library-mode fragment at a time, an app-bar frame and a bottom sheet. Fragments and
 * popups post requests on the event bus. The @Subscribe methods handle them and route into
 * switchLibraryMode, openBookShelf and setTopActionBar. Sync progress arrives through a broadcast
 * receiver, which records it in mSyncTaskInfo, reloads the shared LibraryDataWrapper and reopens
 * the shown shelf when needed. onResume reloads all library data and then picks the start screen
 * in the reload callback; onPause clears that data again.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.dropbox.DropboxClient;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4ViewerSample;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.PreferenceLibraryInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.LeftMenuThumbnail;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastDefineProvider;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastReceiver;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.ImportContentsSequencer;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.util.ShortcutKeyUtil;
import jp.co.sydatra.base.ebook.util.TimeManager;
import jp.co.sydatra.base.ebook.util.remoteconfig.RemoteConfigUtil;
import jp.co.sydatra.base.ebook.view.BadgeManager;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.library.appbar.BrowseAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.appbar.LibraryBookshelfMenuPopup;
import jp.co.sydatra.base.ebook.view.library.appbar.LibraryCloudAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.appbar.LibraryDropboxAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.appbar.LibraryEditAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.appbar.LibraryMainAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.appbar.LibrarySelectorAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.appbar.LibrarySmartConditionAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.browse.BrowseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.browse.BrowseFragment;
import jp.co.sydatra.base.ebook.view.library.browse.BrowseMoreFragment;
import jp.co.sydatra.base.ebook.view.library.cloud.LibraryCloudFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.LibraryDataWrapper;
import jp.co.sydatra.base.ebook.view.library.dropbox.LibraryDropboxFragment;
import jp.co.sydatra.base.ebook.view.library.newVolume.NewVolumeFragment;
import jp.co.sydatra.base.ebook.view.library.selector.LibrarySelectorFragment;
import jp.co.sydatra.base.ebook.view.library.wallpaper.DropboxWallpaperFragment;
import jp.co.sydatra.base.ebook.view.library.wallpaper.WallpaperDownloader;
import jp.co.sydatra.base.ebook.view.library.wallpaper.WallpaperTask;
import jp.co.sydatra.base.ebook.view.library.wallpaper.WebWallpaperFragment;
import jp.co.sydatra.base.ebook.view.notification.NotifHistoryInfoHandler;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.screenselection.LastModeManager;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionDialogFragment;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionManager;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.tutorial.ViewPagerTutorial;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.base.ebook.net.NetDefine;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fills in the LibraryBaseActivity hooks seen here as overrides: tutorial state, screen-lock
 * support, badges, delete state, manual sync and the drawer and data getters. Most of the
 * remaining logic is event-bus handlers and activity callbacks, which all funnel into
 * switchLibraryMode for the main frame.
 */
public class LibraryActivity extends LibraryBaseActivity {

	/**
	 * 起動時に新刊一覧をボトムシートで開くためのフラグ
	 */
	public static final String FLAG_LAUNCHER_NEWRELEASE = "flag_newrelease";

	/**
	 * Request and result codes for startActivityForResult, matched in onActivityResult. Each value
	 * must differ from the others, or a result would run the wrong branch. The private codes are
	 * only started from within this class (gallery and document pickers).
	 */
	public static final int RESULT_CODE_RETURN_CLOUD = 30;
	public static final int REQUESTCODE_RETURN_PREFERENCE = 40;
	public static final int REQUESTCODE_RETURN_STORE = 50;
	private static final int REQUESTCODE_GALLERY_IMAGE = 60;
	private static final int REQUESTCODE_GALLERY_IMAGE_OPENABLE = 61;
	private static final int REQUESTCODE_DOCUMENT_PICKER = 80;
	private static final int REQUESTCODE_DOCUMENT_PICKER_SINGLE = 81;
	public static final int REQUESTCODE_RETURN_BROWSE_VIEWER = 70;
	public static final int REQUESTCODE_RETURN_SAMPLE_SHELF_VIEWER = 71;	// 試し読み選択ビューアー画面からの返り値
	public static final int REQUESTCODE_RETURN_VIEWER = 10;
	public static final long SECRET_LOCK_COUNT = 300000;
	public static final String LIBRARY_LOCK = "library_lock";

	/**
	 * The modes are consecutive ints: BIAXIAL 0, GRID 1, LIST 2, CLOUD 3, DROPBOX 4,
	 * SMART_CONDITION 5, SELECTOR 6, SAMPLE_LIST 7, with EMPTY at -1. switchLibraryMode relies on
	 * this order, because only modes below SMART_CONDITION get their left-menu entry highlighted.
	 * Inserting a new mode in the middle would shift that boundary.
	 */
	public static final int LIBRARY_MODE_EMPTY = -1;
	public static final int LIBRARY_MODE_BIAXIAL = 0;
	public static final int LIBRARY_MODE_GRID = LIBRARY_MODE_BIAXIAL + 1;
	public static final int LIBRARY_MODE_LIST = LIBRARY_MODE_GRID  + 1;
	public static final int LIBRARY_MODE_CLOUD = LIBRARY_MODE_LIST + 1;
	public static final int LIBRARY_MODE_DROPBOX = LIBRARY_MODE_CLOUD + 1;
	public static final int LIBRARY_MODE_SMART_CONDITION = LIBRARY_MODE_DROPBOX + 1;
	public static final int LIBRARY_MODE_SELECTOR = LIBRARY_MODE_SMART_CONDITION + 1;
	public static final int LIBRARY_MODE_SAMPLE_LIST = LIBRARY_MODE_SELECTOR + 1;

	/**
	 * Checks in the background whether the device count limit blocks the logged-in account. It
	 * returns the server message only when the status code is STORE_ERROR_MACHINEOVER; a null
	 * result means there is nothing to show.
	 */
	private class CheckMachineRegistrationTask extends AsyncTaskCompat<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Nothing is checked once the account is logged out, so the task returns null.
			if(!AccountUtil.isLoggedout()){
				LoginService loginService = new LoginService();
				// A failed check (-1) that is not the device-limit error gets one automatic
				// re-login attempt. The status code is then examined again, so the limit can still
				// be reported from the second attempt.
				if(loginService.checkLogin(true, null) == -1) {
					if(loginService.getStatusCode() == NetDefine.STORE_ERROR_MACHINEOVER){
						return loginService.getMessage();
					}else{
						loginService.autoLogin(30, null); //再ログイン
						if(loginService.getStatusCode() == NetDefine.STORE_ERROR_MACHINEOVER){
							return loginService.getMessage();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String message) {
			// Both the OK button and cancelling the dialog send the same synchronous "forcelogout"
			// local broadcast. However the dialog is left, the result is the same logout. Any
			// exception while building or showing the dialog is dropped, so the task then ends
			// without a dialog.
			if(message != null){
				try{
					new AlertDialog.Builder(LibraryActivity.this)
					.setTitle(LibraryActivity.this.getString(R.string.app_fullname))
					.setMessage(message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent logoutMachine = new Intent("forcelogout");
							LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(logoutMachine);
						}})
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Intent logoutMachine = new Intent("forcelogout");
                            LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcastSync(logoutMachine);
                        }
                    })
					.create()
					.show();
				}catch(Exception e){ }
			}
		}
	}

	@Override
	public boolean isTutorialShowing() {
		// Reports true only while a tutorial object exists and says it is showing. onBackPressed,
		// onKeyUp and supportsScreenLock consult it first.
		return mTutorial != null && mTutorial.isShowing();
	}

	/**
	 * Shared cache of ordinary, smart and locked bookshelves. reloadAll fills it in onResume and
	 * in the receivers; onPause clears it. Fragments reach it through getLibraryData, so every
	 * lookup by id here depends on the last reload having finished.
	 */
	private final LibraryDataWrapper mLibraryData = new LibraryDataWrapper();

	private DrawerLayoutMenu mDrawer;
	private LibraryLeftMenuFragment mLeftMenu;
	private LibraryRightMenuFragment mRightMenu;
	private ViewPagerTutorial mTutorial;
	private ScreenSelectionDialogFragment screenSelectionDialogFragment = null;

	/**
	 * Cleared in onKeyDown when the bottom sheet is expanded or either drawer menu is showing.
	 * While it is false, the upward and downward shelf-scroll shortcuts are ignored.
	 */
	private boolean canScrollLibrary = true;
	private boolean mDelete;

	/** recognize by this flag the library is reloading due to bookshelf is synchronized */
	private boolean isBookShelfSync;

	/**
	 * The mode last passed to switchLibraryMode. -2 matches no mode constant, not even EMPTY (-1),
	 * so the first call in onCreate always builds a fragment instead of returning early.
	 */
	private int mLibraryMode = -2;

	/**
	 * ライブラリの現在表示中のトップバー
	 */
	private LibraryTopBar mLibraryTopBar = null;
	/**
	 * dropboxリンクのフラグ
	 */
	private boolean mDropboxLink = false;
	/**
	 * 更新対象の自分で追加した本
	 */
	private BookWrapper mRequestedOwnBook = null;
	/**
	 * 物理削除状態
	 */
	private boolean bookDeleteFlag;
	/**
	 * 同期状態
	 */
	private LibraryTasksPopup.SyncTaskInfo mSyncTaskInfo = null;
	/**
	 * ダウンロード状態
	 */
	private LibraryTasksPopup.DownloadTaskInfo mDownloadTaskInfo = null;
	/**
	 * 検索結果選択後に移動する本を保持
	 */
	private Book mNavigateBook = null;
	/**
	 * バッジ処理のハンドラ
	 */
	private NotifHistoryInfoHandler mNotifHistoryInfoHandler = new NotifHistoryInfoHandler();

	/**
	 * ログイン時に本棚をリロードするブロードキャストレシーバ
	 */
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		// Reacts to the "login" local broadcast. Only a status extra of 0 triggers a reload; a
		// missing extra defaults to 1 and is ignored. The reload callback then chooses the screen
		// exactly as onResume does, followed by the tutorial check.
		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("status", 1);
			if(statusCode == 0) {
	            mLibraryData.reloadAll(new DatabaseMethodCallback<Object>() {
	            	@Override
	            	public void onMethodDone(Object out, EventObject event) {
	            		// An ON_OPEN_LIBRARY_MODE of -2 or less, including a missing extra
	            		// (default -2), means no mode was requested, so the last mode is restored.
	            		// Otherwise the requested mode opens with its bundle. Unlike onResume, the
	            		// extra is not reset here.
	            		if(getIntent().getIntExtra(ON_OPEN_LIBRARY_MODE, -2) <= -2){
		            		openLastMode(false, false);
	            		}else{
							switchLibraryMode(getIntent().getIntExtra(ON_OPEN_LIBRARY_MODE, -2),
									getIntent().getBundleExtra(ON_OPEN_LIBRARY_MODE_BUNDLE));
	            		}
	            		startTutorial(false);
	            	}
	            });
			}
	        LogUtil.D(LibraryActivity.class, "recieve login broadcast");
		}
	};
	/**
	 * 手動同期中フラグ
	 */
	private boolean isSyncManual = false;

	/**
	 * ライブラリ同期のブロードキャストレシーバ
	 */
	private SyncBroadcastReceiver mSyncReceiver = new SyncBroadcastReceiver() {

		// Handles each sync broadcast in this order: update mSyncTaskInfo, adjust the secret-shelf
		// lock, react to result bits, react to the status value, then publish the task info.
		// super.onReceive runs first so the base receiver sees every broadcast.
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			int result = intent.getIntExtra("result", 0);
			int status = intent.getIntExtra("status", 2);
			int type = intent.getIntExtra("type", 0);
			int process = intent.getIntExtra("process", 0);
			int bookshelfId = intent.getIntExtra("bookshelfId", 0);
			String url = intent.getStringExtra("url");
			intent.getIntArrayExtra("bookIds");

			// The task info is created on the first broadcast and updated in place afterwards. The
			// app bar gets the same object through setTopActionBar and UpdateSyncTaskInfoEvent.
			if (mSyncTaskInfo == null) {
				mSyncTaskInfo = new LibraryTasksPopup.SyncTaskInfo(result, status, type, process, System.currentTimeMillis());
			} else {
				mSyncTaskInfo.update(result, status, type, process, System.currentTimeMillis());
			}

			// A status of 2 with no secret password set clears the library lock. With no password
			// there is nothing left to keep locked.
			if (status == 2 && !SecretBookShelfUtil.isExistsSecretPassword()) {
				SecretBookShelfUtil.setLibraryIsLocked(false);
			}

			// A logout recorded while the account was locked, with a password set, locks the
			// library and announces it once. The flag is then cleared, so later broadcasts do not
			// repeat this.
			if(PropertyUtil.isAccountLokedLogout() && SecretBookShelfUtil.isExistsSecretPassword()) {
				SecretBookShelfUtil.setLibraryIsLocked(true);
				Bus.getInstance().post(new SecretLibraryLockedEvent(true));	// ロックをかけたということを通知
				PropertyUtil.setAccountLokedLogout(false);
			}

			// Type 32 with bit 1 set first registers pre-installed content if PreinContentUtil
			// allows it, refreshing smart shelves and sort orders. It then reloads everything.
			// After the reload, a main frame holding a shelf or the empty fragment is switched to
			// the default shelf.
			if(type == 32 && (result & 1) > 0){
				if(PreinContentUtil.isRegistable()){
					new PreinContentUtil(null);
					PreinContentUtil.registPreinContent();
					NativeMethod4Library.instance.updateSmartBookShelfAll(null);
					NativeMethod4Library.instance.updateBookShelfSortAll(null);
					mLibraryData.getAllBookShelves();
				}
				mLibraryData.reloadAll(new DatabaseMethodCallback<Object>() {
		            	@Override
		            	public void onMethodDone(Object out, EventObject event) {
		            		Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
							if (f instanceof LibraryBaseShelfFragment || f instanceof LibraryEmptyFragment) {
								openDefaultBookShelf(null);
							}
		            	}
		            });
				Bus.getInstance().post(new LibrarySyncFinishedEvent());
			}

			// Bits 0x20, 0x100, 0x800 and 0x4000 each take this branch. For example, result 0x120
			// has 0x20 and 0x100 set: it enters here and also sets isBookShelfSync. The else-if
			// chain is exclusive, so a result with both 0x20 and 0x20000 takes only this branch.
			if (((result & 0x20) > 0) ||
					((result & 0x100) > 0) ||
					((result & 0x800) > 0) ||
					((result & 0x4000) > 0)
					) {
				// 本棚の更新
				int[] updateBookShelfs = intent.getIntArrayExtra("bookShelfIds");
				int[] updateSmartBookShelfs = intent.getIntArrayExtra("smartBookShelfIds");
				// With neither id array present, the finished and task-info events are posted here
				// and the method returns. The status switch and the final task-info post below are
				// skipped for this broadcast.
				if (updateBookShelfs == null && updateSmartBookShelfs == null) {
					Bus.getInstance().post(new LibrarySyncFinishedEvent());
					Bus.getInstance().post(new LibraryTasksPopup.UpdateSyncTaskInfoEvent(mSyncTaskInfo));
					return;
				}
				LogUtil.D(LibraryActivity.class, "library:bookshelf updated " + Arrays.toString(updateBookShelfs));

				if((result & 0x20) > 0) {
					// 本棚が同期されたら施錠されるのでフラグを立てる
					isBookShelfSync = true;
				}

				// After the reload, a synced secret shelf locks the library once, using
				// isBookShelfSync as the one-shot trigger. The shown shelf is then checked. If it
				// no longer exists, the default shelf opens. A smart shelf is simply reopened. An
				// ordinary shelf is reopened only when its id is in updateBookShelfs, with the
				// list refreshed if it is sorted.
				mLibraryData.reloadAll(new DatabaseMethodCallback<Object>() {
            	@Override
            		public void onMethodDone(Object out, EventObject event) {
					if(HyBookDefine.SECRET_BOOKSHELF && PropertyUtil.isLogin() && updateBookShelfs != null) {
						// 秘密本棚が取得された場合の、秘密本棚の施錠について
						if(!SecretBookShelfUtil.getLibraryIsLocked()						// ライブラリが施錠されていないとき
								&& SecretBookShelfUtil.isExistsSecretPassword()	// パスワードが設定されているとき
								&& isBookShelfSync) {											// 本棚が同期されたとき
							SecretBookShelfUtil.setLibraryIsLocked(true);				// 通知を出して施錠する
							Toast.makeText(getApplicationContext(),
									R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
							Bus.getInstance().post(new SecretLibraryLockedEvent(true));	// ロックをかけたということを通知
							isBookShelfSync = false;									// bookShelfSyncFlagを戻す
						}
						LogUtil.D(LibraryActivity.class, "Secret bookshelf is locked by sync.");
					}
            		Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
					if (f instanceof LibraryBaseShelfFragment) {
						BookShelfWrapper b = ((LibraryBaseShelfFragment) f).getBookShelf();
						if (b != null) {
            				if (b.isSmartBookShelf() ? mLibraryData.getSmartBookShelfById(b.getBookShelfId()) == null
            						: mLibraryData.getBookShelfById(b.getBookShelfId()) == null){
								openDefaultBookShelf(null);
            				} else if (b.isSmartBookShelf()) {
								openLastBookShelf(null);
            				} else {
            					// This return only leaves the callback. No shelf was listed as
            					// updated, so the shown ordinary shelf stays as it is.
            					if (updateBookShelfs == null) {
            						return;
            					}

            					for (int updateBookShelf : updateBookShelfs) {
									if (updateBookShelf == b.getBookShelfId()) {
										if (b.isBookShelfSort()) {
											openLastBookShelf(null, true);
										} else {
											openLastBookShelf(null);
										}
										break;
									}
								}
            				}
						}
					}
            	}
				});
			} else if ((result & 0x20000) > 0) {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
				if (f instanceof LibraryBaseShelfFragment) {
					BookShelfWrapper b = ((LibraryBaseShelfFragment) f).getBookShelf();
					if (b != null && b.isBookShelfSort()) {
						openLastBookShelf(null, true);
					}
				}
			} else if ((result & 0x40000) > 0 || ((result & 2) > 0 && !NetworkUtil.isNetworkConnected())) {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
				if (f instanceof LibraryBaseShelfFragment && ((LibraryBaseShelfFragment) f).getBookShelf() != null && ((LibraryBaseShelfFragment) f).getBookShelf().isBookShelfSort()) {
					openLastBookShelf(null, true);
				}
			} else {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
				if (f instanceof LibraryBaseShelfFragment) {
					BookShelfWrapper b = ((LibraryBaseShelfFragment) f).getBookShelf();
					if (b != null && b.isBookShelfSort() &&
							!b.isUpdated() &&
							((b.getSortSectionType() == MetaDef.SMART_SECTION.SMART_REGIST_SECTION.getValue()) ||
							(b.getSortSectionType() == MetaDef.SMART_SECTION.SMART_READING_SECTION.getValue()))) {
						openLastBookShelf(null, true);
					}
				}
			}

			// Status 1 announces that a sync started. Statuses 2 (only with a non-zero result), 4
			// and 5 announce the end. isSyncManual makes only a sync the user started show a
			// snackbar or toast, and it is reset after one message.
			switch(status){
				case 1:
					Bus.getInstance().post(new LibrarySyncStartedEvent());
					break;
				case 2:
					if(result> 0){
						Bus.getInstance().post(new LibrarySyncFinishedEvent());
						if (isSyncManual) {
							Snackbar.make(mDrawer, R.string.library_task_synchronization_is_complete, Snackbar.LENGTH_SHORT)
									.show();
							isSyncManual = false;
						}
					}
					break;
				case 4:
					if (isSyncManual) {
						Toast.makeText(LibraryActivity.this, R.string.library_error_sync_dl_content, Toast.LENGTH_SHORT).show();
						isSyncManual = false;
					}
					Bus.getInstance().post(new LibrarySyncFinishedEvent());
					break;
				case 5:
					if (isSyncManual) {
						Toast.makeText(LibraryActivity.this, R.string.library_error_sync_dl_thumbnail, Toast.LENGTH_SHORT).show();
						isSyncManual = false;
					}
					Bus.getInstance().post(new LibrarySyncFinishedEvent());
					break;
				case 7:
					Log.d("Library", "BGUpdated bookshelfId:" + bookshelfId + " type:" + type + " url:" + url);
					// Stale wallpaper files are pruned before the reload starts, so the check runs
					// against the bookshelf lists loaded before this broadcast.
					deleteZombieWallpaper();
					mLibraryData.reloadAll(new DatabaseMethodCallback<Object>() {
						@Override
						public void onMethodDone(Object result, EventObject event) {
							// In this branch a type of 1 selects the smart shelf with that id.
							// Server backgrounds are downloaded again. Dropbox backgrounds are
							// downloaded only while Dropbox is linked. Wallpaper and other types
							// just ask for the key color to be recomputed.
							boolean smartBookshelf = type == 1;
							BookShelfWrapper b = mLibraryData.findBookShelf(bookshelfId, smartBookshelf);
							if (b != null) {
								if (b.getBookShelf().getBackgroundType() == MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_SERVER.getValue()){
									WallpaperDownloader.putTask(new WallpaperTask(b.getBookShelfId(), b.isSmartBookShelf(), b.getBookshelfSyncId(), b.getBookShelf().getBackgroundData(), true));
								} else if (b.getBookShelf().getBackgroundType() == MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_DROPBOX.getValue()) {
									if (Application.getApplication().isDropboxLogin()) {
										WallpaperDownloader.putTask(new WallpaperTask(b.getBookShelfId(), b.isSmartBookShelf(), b.getBookshelfSyncId(), b.getBookShelf().getBackgroundData(), true));
									}
								} else if (b.getBookShelf().getBackgroundType() == MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_WALLPAPER.getValue()){
									// ローカル端末に壁紙が残っているので、イベントだけ発行する
									Bus.getInstance().post(new BookShelfWrapper.GetKeyColorEvent());
								}else{
									Bus.getInstance().post(new BookShelfWrapper.GetKeyColorEvent());
								}
							}
						}
					});
					break;
			}

			// Posted for every broadcast except the early-return branch above, which already
			// posted the same event.
			Bus.getInstance().post(new LibraryTasksPopup.UpdateSyncTaskInfoEvent(mSyncTaskInfo));
		}

	};

	/**
	 * Registered in onCreate with the same action filter as mSyncReceiver, so both receive every
	 * sync broadcast. It is unregistered in onDestroy.
	 */
	private PreorderSyncBroadcastReceiver mPreorderReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers on the bus before any fragment is created, because the menu and mode fragments
		// post requests that this activity must already be subscribed to.
		super.onCreate(savedInstanceState);
		Bus.getInstance().register(this);
		setContentView(R.layout.library_base_layout);

		// Prepares the default bookshelf before any fragment asks for it; full data arrives later
		// with reloadAll in onResume.
		mLibraryData.prepareDefaultBookShelf();
		mDrawer = (DrawerLayoutMenu)this.findViewById(R.id.drawer);

        mDrawer.onScreenSizeChanged(this.getResources().getConfiguration().screenWidthDp);
		mLeftMenu = LibraryLeftMenuFragment.newInstance(null);
		mRightMenu = LibraryRightMenuFragment.newInstance(null);
		// The left and right menus live for the whole activity. switchLibraryMode and several
		// handlers call them directly (hilightMenuForFragment, onClose, refreshBookShelfNames).
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_leftmenu, mLeftMenu);
		ft.replace(R.id.frame_rightmenu, mRightMenu);
		ft.commit();

		setBottomSheet();

		mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {

			public void onDrawerSlide(View view, float slideOffset) {
			}
			// Opening either drawer closes the item detail and leaves edit mode on a shown shelf.
			// The menu badge is cleared only when it is the left menu that is showing.
			public void onDrawerOpened(View view) {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
				if(f instanceof LibraryBaseShelfFragment){
					LibraryBaseShelfFragment b = (LibraryBaseShelfFragment)f;
					b.closeItemDetail();
					b.endEditMode();
				}
				if (mDrawer.isMenuShowing()) {
					// サイドメニューのバッジをクリアする
					getNotifHistoryInfoHandler().setNotifHistoryLatestDate(BadgeManager.BadgePlaceType_Notification.MENU_ICON);
				}
			}
			public void onDrawerClosed(View view) {
				mLeftMenu.onClose();
				mRightMenu.onClose();
			}
			public void onDrawerStateChanged(int i) {
			}
		});
		// Puts the empty fragment in the main frame at once. The real shelf replaces it after data
		// is reloaded in onResume, and several paths check for LibraryEmptyFragment to know the
		// shelf may be replaced.
		switchLibraryMode(LIBRARY_MODE_EMPTY, null);

		// 同期のブロードキャストレシーバを登録
		IntentFilter filter = new IntentFilter();
		filter.addAction(SyncBroadcastDefineProvider.getDefine().getAction());
		// The sync receiver is registered non-exported through ContextCompat. The preorder
		// receiver below picks the flag version by SDK level instead, because
		// Context.RECEIVER_NOT_EXPORTED exists only from TIRAMISU on.
		ContextCompat.registerReceiver(this, mSyncReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		mPreorderReceiver = new PreorderSyncBroadcastReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mPreorderReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mPreorderReceiver, filter);
		}
		// ログインのブロードキャストレシーバを登録
		LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, new IntentFilter("login"));

		// 海外会員の場合
		if(PropertyUtil.getMemberAccountType() == 1
				&& PropertyUtil.getShowOverseaMemberDialog()) {
			showAlertOverseaMember();
		}
		// With Dropbox linked, an offline start only shows a network alert. Online, the
		// authorization is checked; on error the link is removed and the user is offered to link
		// again.
		if ((Application.getApplication().isDropboxLogin())) {
			if (!NetworkUtil.isNetworkConnected()) {
				Bundle b = new Bundle();
				b.putInt("titleId", R.string.app_fullname);
				b.putInt("messageId", R.string.error_network);
				BaseDialogFragment df = new BaseDialogFragment();
				df.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, b, null);
			} else {
				DropboxClient.checkAuthorization(new DropboxClient.AuthorizationCallback() {
					@Override
					public void onError() {
						Application.getApplication().unlinkFromDropbox();
						showRelinkDropboxDialog(R.string.library_dropbox_error_authorization);
					}

					@Override
					public void onComplete() {
					}
				});
			}
		}

		// The download listener is added here and removed in onDestroy. The two calls must stay
		// paired, or the downloader would keep calling into a destroyed screen.
		Application.getDownloader().addDownloaderListener(LibraryTasksPopup.sDownloadTaskListener);
	}

	/**
	 * Called on every onResume, so a change to the gesture-back setting takes effect when the user
	 * comes back to the library. Below Android Q nothing is done.
	 */
	private void setGestureControl() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Posted so the drawer has been laid out and its bounds are known. rects wraps r, so
			// setting r afterwards changes the rect that is passed. An empty rect lifts the
			// exclusion.
			mDrawer.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					List rects = List.of(r);
					if (PropertyUtil.isGestureBackControl()) {
						r.set(mDrawer.getLeft(), mDrawer.getTop(), mDrawer.getRight(), mDrawer.getBottom());
					} else {
						r.set(0, 0, 0, 0);
					}
					ViewCompat.setSystemGestureExclusionRects(mDrawer, rects);
				}
			});
		}
	}

	/**
	 * "Yes" starts Dropbox linking and sets mDropboxLink. The next onResume then calls
	 * registDropbox and clears the flag. "No" leaves Dropbox unlinked.
	 */
	public void showRelinkDropboxDialog(int id) {
		new AlertDialog.Builder(LibraryActivity.this)
				.setTitle(getString(R.string.app_name))
				.setMessage(id)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Application.getApplication().linkWithDropbox(LibraryActivity.this);
						mDropboxLink = true;
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Resume runs the foreground checks first, then records last-activity state, then reloads
		// all data. The screen is chosen only inside the reload callback, once shelves are
		// available.
		super.onResume();

		setGestureControl();

		if(didEnterForeground()){
			// If storage is not mounted, only the storage dialog is shown. The return skips
			// everything below, including the data reload and the mode choice.
			if (!isStorageMounted()) {
				showStorageChangeDialog();
				return;
			}

			// 海外会員の場合
			if(PropertyUtil.getMemberAccountType() == 1
					&& PropertyUtil.getShowOverseaMemberDialog()) {
				showAlertOverseaMember();
			}

			if (HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
				RemoteConfigUtil.fetch(null);
			}
		}

		if (PropertyUtil.getLastStartedActivity("lastactivity", true).equals(ViewerActivity.class.getName())
				|| PropertyUtil.getLastStartedActivity("lastactivity", true).equals(StoreActivity.class.getName())
				|| PropertyUtil.getLastStartedActivity("lastactivity", true).equals(LibraryActivity.class.getName())) {
			LastModeManager.setLastMode(LastModeManager.LastMode.LIBRARY);
		}
		// With a password set and resume-to-default enabled, the last opened shelf id is reset to
		// 0 and the open-default flag is cleared.
		if (PropertyUtil.getLibraryResumeOpenDefaultBookShelf() && SecretBookShelfUtil.isExistsSecretPassword()) {
			PropertyUtil.setLibraryLastOpenedBookShelf(0);
			PropertyUtil.setOpenDefaultBookShelfFlag(false);
		}

		// Returning from the store sets the lock-limit flag, so the secret shelf is locked.
		// Returning from the viewer instead re-announces the current lock state to subscribers.
		if (PropertyUtil.getLastStartedActivity("lastactivity", true).equals(StoreActivity.class.getName())) {
			PropertyUtil.setSecretLockLimitFlag(true); // ストアから戻ってきた時はロックするためにフラグを立てる
		}

		// ビューアからの復帰時に施錠状態を通知する
		if (PropertyUtil.getLastStartedActivity("lastactivity", true).equals(ViewerActivity.class.getName())) {
			if(HyBookDefine.SECRET_BOOKSHELF) {
				Bus.getInstance().post(new SecretLibraryLockedEvent(SecretBookShelfUtil.getLibraryIsLocked()));
			}
		}

		// 起動元アクティビティを保存
		PropertyUtil.setLastStartedActivity("lastactivity", getClass().getName(), false);

		if (mDropboxLink) {
			Application.getApplication().registDropbox();
			mDropboxLink = false;
		}

		// In the callback, an intent mode of -2 or less restores the last mode. Any other value
		// opens that mode and then resets the extra to -2, so a later resume does not force it
		// again. The screen-selection time stored in onPause is set to -1 here.
		mLibraryData.reloadAll(new DatabaseMethodCallback<Object>() {
            	@Override
            	public void onMethodDone(Object out, EventObject event) {
            		if(getIntent().getIntExtra(ON_OPEN_LIBRARY_MODE, -2) <= -2){
	            		openLastMode(true, false);
            		}else{
						switchLibraryMode(getIntent().getIntExtra(ON_OPEN_LIBRARY_MODE, -2),
								getIntent().getBundleExtra(ON_OPEN_LIBRARY_MODE_BUNDLE));
						getIntent().putExtra(ON_OPEN_LIBRARY_MODE, -2);
            		}
					PropertyUtil.setScreenSelectionTime(-1);
    				startTutorial(false);
            	}
		});

		// The device-registration check runs on every resume, in parallel with the data reload.
		new CheckMachineRegistrationTask().executeParallel();

		// The new-release sheet opens only when logged in and the launcher flag is set. Network
		// config is loaded first, and the flag is cleared afterwards so it opens once per intent.
		if(PropertyUtil.isLogin() && getIntent().getBooleanExtra(FLAG_LAUNCHER_NEWRELEASE, false)){
			PropertyUtil.setStoreDisplayReserve(true);
			NetConfig.load();
			NetUtility netUtility = new NetUtility();
			netUtility.initNet();
			Bus.getInstance().post(new BaseBottomSheetFragment.OpenBottomSheetSettingRequest(NewVolumeFragment.newInstance()));
			getIntent().putExtra(FLAG_LAUNCHER_NEWRELEASE, false);
		}

	}

	/**
	 * The request code is kept in baseRequestCode and in preferences before any branch runs.
	 * Several branches below can apply to one result, since they are separate ifs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		baseRequestCode = requestCode;
		PropertyUtil.setActivityCode(baseRequestCode);
		Cursor cursor = null;

		// The chosen image is saved as wallpaper only when the content query returns a cursor with
		// at least one row. A null cursor or an empty result changes nothing.
		if (requestCode == REQUESTCODE_GALLERY_IMAGE && resultCode == RESULT_OK) {
			//画像の選択
			ContentResolver cr = getContentResolver();
			String[] columns = returnImagesDisplayName();
			cursor = cr.query(data.getData(),
					columns, null, null, null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					Uri uri = data.getData();
					saveWallpaper(uri);
				}
				cursor.close();
			}
		}
		if (requestCode == REQUESTCODE_GALLERY_IMAGE_OPENABLE && resultCode == RESULT_OK) {
			// 画像のファイル選択　DocumentProvider
			Uri uri = data.getData();
			saveWallpaper(uri);
		}
		// 50 is REQUESTCODE_RETURN_STORE. Coming back from the store clears the inherited
		// lockFlag.
		if(50 == requestCode){
			lockFlag = false;
		}

		// The in-app review is requested after the viewer when no check time is stored (0) or that
		// time has passed, and at least one bought book exists. A finished flow moves the next
		// check 30 days ahead: 1000L*60*60*24*30 = 2,592,000,000 ms, which needs the L suffix
		// because it exceeds the int range of 2,147,483,647.
		if (HyBookDefine.APP_REVIEW && requestCode == REQUESTCODE_RETURN_VIEWER) {
			long nowTime = System.currentTimeMillis();
			long checkedTime = PropertyUtil.getAppReviewDialogChekedTime();
			PreferenceLibraryInformation preferenceLibraryInformation = (PreferenceLibraryInformation) NativeMethod4Library.instance.getPreferenceLibraryInformation(null);

			if ((checkedTime == 0 || checkedTime < nowTime)
					&& preferenceLibraryInformation.getBougtBookCount() >= 1) {
				ReviewManager manager = ReviewManagerFactory.create(this);
				Task<ReviewInfo> request = manager.requestReviewFlow();
				request.addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						// We got the ReviewInfo object
						ReviewInfo reviewInfo = task.getResult();
						Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
						flow.addOnCompleteListener(task2 -> {
							// 次回の確認は30日後
							PropertyUtil.setAppReviewDialogChekedTime(nowTime + (1000L * 60 * 60 * 24 * 30));
							String eventName = "In_App_Review_API";
							Bundle bundle = new Bundle();
							FirebaseAnalyticsUtil.sendLogEvent(eventName, bundle, getApplicationContext());
						});
					} else {
						Log.d("AppReview", "error");
					}
				});
			}
		}

		// 試し読み選択ビューアー画面からの返り値を処理
		if(requestCode == REQUESTCODE_RETURN_BROWSE_VIEWER && mLibraryMode == LIBRARY_MODE_SAMPLE_LIST) {
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
			if (f instanceof BrowseFragment) {
				BrowseFragment b = (BrowseFragment) f;
				b.showBrowseDialog(BrowseDialogFragment.BrowseDialogType.AFTER_SAMPLE, b.selectedItemTitle);
			}
		}

		// 試し読み選択画面の返り値
		if(requestCode == REQUESTCODE_RETURN_SAMPLE_SHELF_VIEWER) {
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_bottomsheet_frame);
			if (f instanceof LibrarySampleShelfFragment) {
				LibrarySampleShelfFragment s = (LibrarySampleShelfFragment) f;
				s.showSampleDetailDialog(LibrarySampleShelfDialogFragment.SampleDialogType.AFTER_SAMPLE);
			}
		}

		// A multi-select picker result goes to a new import. A single-select result is treated as
		// an update of the book stored in mRequestedOwnBook.
		if (requestCode == REQUESTCODE_DOCUMENT_PICKER && resultCode == RESULT_OK) {
			importLocalContents(data);
		} else if(requestCode == REQUESTCODE_DOCUMENT_PICKER_SINGLE && resultCode == RESULT_OK) {
			updateLocalContent(data);
		}
	}

	/**
	 * Builds the projection for the gallery query. Above Android P it asks for DISPLAY_NAME,
	 * otherwise for DATA. The column is only used to check that a row exists.
	 */
	private String[] returnImagesDisplayName() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
			return new String[] {
					MediaStore.Images.Media.DISPLAY_NAME
				};
		} else {
			return new String[]{
					MediaStore.Images.Media.DATA,
				};
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    mDrawer.onScreenSizeChanged(newConfig.screenWidthDp);
	}

	@Override
	protected boolean supportsScreenLock() {
		return !isTutorialShowing();
	}

	/**
	 * ライブラリBackKeyの処理
	 */
	@Override
	public void onBackPressed() {
		if (isTutorialShowing()) {
			mTutorial.finishTutorial();
			return;
		}
		if (mDrawer.isSecondaryMenuShowing()) {
			mDrawer.showContent();
			return;
		}
		mDrawer.isMenuShowing();
		BottomSheetBehavior behavior = BottomSheetBehavior.from(this.findViewById(R.id.bottomsheet));
		SpeedDialView v = (SpeedDialView)findViewById(R.id.bottomsheet_speed_dial_menu);
		// Any bottom-sheet state other than HIDDEN is hidden, together with the speed-dial button.
		if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
			behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			v.hide();
			return;
		}

		Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		if (f instanceof LibraryBaseShelfFragment) {
			LibraryBaseShelfFragment b = (LibraryBaseShelfFragment) f;
			if (b.onBackPressed()) {
				return;
			}
		} else if (f instanceof LibrarySmartConditionFragment) {
			// スマート本棚の検索条件設定画面
			if (((LibrarySmartConditionFragment) f).onBackPressed()) {
				return;
			}
		} else if (f instanceof LibraryCloudFragment) {
			// クラウド画面
			if (!((LibraryCloudFragment) f).onBackPressed()) {
				openLastBookShelf(null);
			}
			return;
		} else if (f instanceof LibraryDropboxFragment) {
			// ドロップボックス画面
			openLastBookShelf(null);
			return;
		} else if (f instanceof LibrarySelectorFragment) {
			// セレクター画面
			openLastBookShelf(null);
			return;
		}
		super.onBackPressed();
		finishToRoot();
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if(isTutorialShowing()){
				return true;
			}
			if (mDrawer.isSecondaryMenuShowing()) {
				mDrawer.showContent();
			} else if (mDrawer.isSecondaryMenuEnabled() && mDrawer.isMenuShowing()) {
				mDrawer.showSecondaryMenu();
			} else if (mDrawer.isMenuEnabled()) {
				mDrawer.showMenu();
			}
			return true;
		default:
			// Other keys go to the right menu while it shows. An expanded bottom sheet consumes
			// every key, and BACK also hides it. An open left menu consumes keys too. Only after
			// these do the bookshelf shortcuts run.
			if (mDrawer.isSecondaryMenuShowing()) {
				mRightMenu.onKeyUp(keyCode, event);
				return true;
			} else {
				final View bottomSheet = this.findViewById(R.id.bottomsheet);
				if (bottomSheet != null && BottomSheetBehavior.from(bottomSheet).getState() == BottomSheetBehavior.STATE_EXPANDED) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						BottomSheetBehavior b = BottomSheetBehavior.from(bottomSheet);
						b.setState(BottomSheetBehavior.STATE_HIDDEN);
						SpeedDialView s = (SpeedDialView) findViewById(R.id.bottomsheet_speed_dial_menu);
						if(s != null) {
							s.hide();
						}
					}
					return true;
				}
				if(mDrawer.isMenuShowing()){
					return true;
				}
				final Fragment f = getSupportFragmentManager().
						findFragmentById(R.id.library_main_frame);

				// The shortcut handler reads the key event and calls whichever listener method
				// matches. This listener handles sync, search, selector, resume-last-book and
				// cancel. Scrolling is handled in onKeyDown instead.
				ShortcutKeyUtil.controlBookShelf(event, new ShortcutKeyUtil.BookShelfShortcutListener() {
					@Override
					public void onSyncBookShelf() {
						Application.getSyncService().putTask(15);
					}

					@Override
					public void onShowBookSearchView() {
						// Opens the right menu, then waits 500 ms before focusing the search field
						// and showing the soft keyboard.
						mDrawer.showSecondaryMenu();
						final View editSearch = findViewById(R.id.library_edit_search);
						editSearch.postDelayed(new Runnable() {
							public void run() {
								editSearch.requestFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(editSearch, 0);
							}
						}, 500);
					}

					@Override
					public void onShowBookShelfSelectorView() {
						// The selector shortcut works only while a shelf fragment is shown. It
						// opens tab 1 for that shelf's id.
						if (f instanceof LibraryBaseShelfFragment) {
							BookShelfWrapper b = ((LibraryBaseShelfFragment) f).getBookShelf();
							Bus.getInstance().post(new OpenLibrarySelectorRequest(1, b.getBookShelfId()));
						}
					}

					@Override
					public void onResumeLastBook() {
						// Asks for the first left-menu thumbnail, honouring the current lock
						// state, and opens it in the viewer. Nothing starts if there is no recent
						// book or no file path for it.
						LeftMenuThumbnail[] lastThumbnailBooks = (LeftMenuThumbnail[]) NativeMethod4Viewer.instance.getLeftMenuThumbnailArray(1, SecretBookShelfUtil.getLibraryIsLocked(), false, null);
						if (lastThumbnailBooks != null && lastThumbnailBooks.length > 0) {
							LeftMenuThumbnail book = lastThumbnailBooks[0];
							Intent v = new Intent(getApplicationContext(), ViewerActivity.class);
							v.putExtra("bookId", book.getBook_id());
							String[] filePath = (String[]) NativeMethod4Viewer.instance.getFilePath(book.getBook_id(), false, null);
							if (filePath != null && filePath.length > 0) {
								v.setData(Uri.fromFile(new File(filePath[0])));
								startActivity(v);
							}
						}
					}

					@Override
					public void onCancelBookShelfAction() {
						mDrawer.showContent();
						if (f instanceof LibrarySelectorFragment) {
							openLastBookShelf(null);
						}
					}
				});

				return super.onKeyUp(keyCode, event);
			}
		}
	}

	/**
	 * ショートカットキーハンドリング
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final Fragment f = getSupportFragmentManager().
				findFragmentById(R.id.library_main_frame);

		View bottomSheet = this.findViewById(R.id.bottomsheet);
		if (bottomSheet != null && BottomSheetBehavior.from(bottomSheet).getState() == BottomSheetBehavior.STATE_EXPANDED) {
			canScrollLibrary = false;
		}

		if (mDrawer.isMenuShowing() || mDrawer.isSecondaryMenuShowing()) {
			canScrollLibrary = false;
		}

		ShortcutKeyUtil.controlBookShelf(event, new ShortcutKeyUtil.BookShelfShortcutListener() {
			@Override
			public void onScrollBookShelf(ShortcutKeyUtil.KeyDirection direction) {
				if (direction == ShortcutKeyUtil.KeyDirection.Upward) {
					if (!canScrollLibrary) {
						return;
					}
					if (f instanceof LibraryBiaxialShelfFragment) {
						LibraryBiaxialShelfFragment b = (LibraryBiaxialShelfFragment) f;
						b.scrollShelf(false);
					} else if (f instanceof LibraryListShelfFragment) {
						LibraryListShelfFragment b = (LibraryListShelfFragment) f;
						b.scrollShelf(false);
					} else if (f instanceof LibraryGridShelfFragment) {
						LibraryGridShelfFragment b = (LibraryGridShelfFragment) f;
						b.scrollShelf(false);
					}
				} else if (direction == ShortcutKeyUtil.KeyDirection.Downward) {
					if (!canScrollLibrary) {
						return;
					}
					if (f instanceof LibraryBiaxialShelfFragment) {
						LibraryBiaxialShelfFragment b = (LibraryBiaxialShelfFragment) f;
						b.scrollShelf(true);
					} else if (f instanceof LibraryListShelfFragment) {
						LibraryListShelfFragment b = (LibraryListShelfFragment) f;
						b.scrollShelf(true);
					} else if (f instanceof LibraryGridShelfFragment) {
						LibraryGridShelfFragment b = (LibraryGridShelfFragment) f;
						b.scrollShelf(true);
					}
				}
			}
		});
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		mLibraryData.clear();
		super.onPause();
		startLockTimer();
		PropertyUtil.setScreenSelectionTime(System.currentTimeMillis());

		// 期限切れのサンプルデータを削除する
		NativeMethod4ViewerSample.instance.deleteExpiredSampleData(7, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bus.getInstance().unregister(this);
		unregisterReceiver(mSyncReceiver);
		unregisterReceiver(mPreorderReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);

		Application.getDownloader().removeDownloaderListener(LibraryTasksPopup.sDownloadTaskListener);
	}

	/**
	 * Intent extras read in onResume and by the login receiver. A mode of -2 or less, or a missing
	 * extra, means no mode was requested.
	 */
	public static final String ON_OPEN_LIBRARY_MODE = "on_open_library_mode";
	public static final String ON_OPEN_LIBRARY_MODE_BUNDLE = "on_open_library_mode_bundle";

	public Fragment switchLibraryMode(int mode, Bundle args) {
		return switchLibraryMode(mode, args, false);
	}

	/**
	 * Returns the current main fragment without a transaction when the mode is unchanged, unless
	 * forceLeftMenu is true. openBookShelf and the open requests pass true to rebuild the fragment
	 * anyway. Each case replaces the main frame and sets which drawer menus may open, and whether
	 * the drawer closes to show content.
	 */
	public Fragment switchLibraryMode(int mode, Bundle args, boolean forceLeftMenu) {
		if (!forceLeftMenu && mode == mLibraryMode) {
			return getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		boolean leftMenu = true; // サイドメニューのオープンを許可する
		boolean rightMenu = true; // 右メニューのオープンを許可する
		boolean content = false; // コンテンツを表示する

		Fragment f = null;
		switch (mode) {
		case LIBRARY_MODE_BIAXIAL:
			f = LibraryBiaxialShelfFragment.newInstance(args);
			ft.replace(R.id.library_main_frame, f);
			break;
		case LIBRARY_MODE_GRID:
			f = LibraryGridShelfFragment.newInstance(args);
			ft.replace(R.id.library_main_frame, f);
			break;
		case LIBRARY_MODE_LIST:
			f = LibraryListShelfFragment.newInstance(args);
			ft.replace(R.id.library_main_frame, f);
			break;
		case LIBRARY_MODE_CLOUD:
			f = FragmentInstantiator.instance(LibraryCloudFragment.class, args);
			ft.replace(R.id.library_main_frame, f);
			content = true;
			rightMenu = false;
			break;
		case LIBRARY_MODE_DROPBOX:
			f = LibraryDropboxFragment.newInstance(args);
			ft.replace(R.id.library_main_frame, f);
			content = true;
			rightMenu = false;
			break;
		case LIBRARY_MODE_SELECTOR:
			FirebaseAnalyticsUtil.sendLogEvent("bookshelf_selector_open", new Bundle(), getApplicationContext());
			f = FragmentInstantiator.instance(LibrarySelectorFragment.class, args);
			ft.replace(R.id.library_main_frame, f);
			leftMenu = false;
			rightMenu = false;
			break;
		case LIBRARY_MODE_SMART_CONDITION:
			f = LibrarySmartConditionFragment.newInstance(args);
			ft.replace(R.id.library_main_frame, f);
			rightMenu = false;
			break;
		case LIBRARY_MODE_SAMPLE_LIST: // サンプルのライブラリ画面
			f = BrowseFragment.newInstance(args);
			ft.replace(R.id.library_main_frame, f);
			leftMenu = false;
			rightMenu = false;
			break;
		case LIBRARY_MODE_EMPTY:
		default:
			f = LibraryEmptyFragment.newInstance(args);
			ft.replace(R.id.library_main_frame, f);
			rightMenu = false;
			break;
		}
		// A commit after the state is saved throws IllegalStateException. It is only logged, and
		// the mode below is still recorded.
		try {
			ft.commit();
		} catch (IllegalStateException e) {
			LogUtil.E(this.getClass(), e);
		}

		// Modes below SMART_CONDITION (5) highlight their left-menu entry. EMPTY is -1, so it also
		// passes the empty fragment to hilightMenuForFragment.
		if (mode < LIBRARY_MODE_SMART_CONDITION) {
			mLeftMenu.hilightMenuForFragment(f);
		}
		// A side-menu range of -1 locks the drawer closed and ignores the per-mode flags.
		// Otherwise the left and right menus are enabled as the case chose.
		if (PropertyUtil.getCommonSideMenuRange() == -1) {
			mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			this.mDrawer.setMenuEnabled(leftMenu);
			this.mDrawer.setSecondaryMenuEnabled(rightMenu);
		}
		if (content) {
			mDrawer.showContent();
		}

		mLibraryMode = mode;
		return f;
	}

	public void setTopActionBar(LibraryTopBar bar) {
		setTopActionBar(bar, true);
	}

	/**
	 * 本棚画面上部のアクションバーを設定します。
	 * @param bar トップバーの表示部
	 * @param force トップバーの強制更新フラグ
	 */
	public void setTopActionBar(LibraryTopBar bar, boolean force) {
		// The one-argument form always forces. With force false, a bar equal to the current one is
		// skipped. Each call otherwise replaces the app-bar fragment.
		if (!force && mLibraryTopBar == bar) {
			return;
		}
		mLibraryTopBar = bar;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		Bundle arg = new Bundle();

		switch(bar){
			case TOPBAR_MAIN:
				// Only the main bar receives the current sync and download task info, so a newly
				// created bar starts with the progress known so far. Other bars get an empty
				// bundle.
				if (mSyncTaskInfo != null) {
					arg.putParcelable("syncTaskInfo", mSyncTaskInfo);
				}

				if (mDownloadTaskInfo != null) {
					arg.putParcelable("downloadTaskInfo", mDownloadTaskInfo);
				}

				ft.replace(R.id.library_appbar_frame,
						FragmentInstantiator.instance(LibraryMainAppBarFragment.class, arg));
				break;
			case TOPBAR_EDIT:
				ft.replace(R.id.library_appbar_frame,
						FragmentInstantiator.instance(LibraryEditAppBarFragment.class, arg));
				break;
			case TOPBAR_CLOUD:
				ft.replace(R.id.library_appbar_frame,
						FragmentInstantiator.instance(LibraryCloudAppBarFragment.class, arg));
				break;
			case TOPBAR_DROPBOX:
				ft.replace(R.id.library_appbar_frame,
						FragmentInstantiator.instance(LibraryDropboxAppBarFragment.class, arg));
				break;
			case TOPBAR_SMART_CONDITION:
				ft.replace(R.id.library_appbar_frame,
						FragmentInstantiator.instance(LibrarySmartConditionAppBarFragment.class, arg));
				break;
			case TOPBAR_SELECTOR:
				ft.replace(R.id.library_appbar_frame,
						FragmentInstantiator.instance(LibrarySelectorAppBarFragment.class, arg));
				break;
			case TOPBAR_SAMPLE_LIST:
				ft.replace(R.id.library_appbar_frame,
						FragmentInstantiator.instance(BrowseAppBarFragment.class, arg));
				break;
		}

		try {
			ft.commit();
		} catch (IllegalStateException e) {
			LogUtil.E(this.getClass(), e);
		}
	}

	/**
	 * アクティビティ外部から本棚の一番上まで移動させる
	 */
	public void moveTopShelf() {
		// Does nothing unless a shelf fragment is shown in the main frame.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		if (f instanceof LibraryBaseShelfFragment) {
			((LibraryBaseShelfFragment) f).moveTopShelf();
		}
	}

	/**
	 * mNavigateBook is set by onSearchResultSelect when a different shelf had to be opened first.
	 * One second after that shelf reports opening, the same search event is posted again. It now
	 * finds the right shelf on screen and navigates, clearing mNavigateBook.
	 */
	@Subscribe
	public void onBookShelfOpenedEvent(LibraryBaseShelfFragment.BookShelfOpenedEvent e) {
		// 検索結果選択後、本棚が開いたタイミングで本へ移動する
		if (mNavigateBook != null) {
			Handler handler = new Handler();
			handler.postDelayed(() -> {
					Bus.getInstance().post(new LibraryRightMenuFragment.SearchResultSelectEvent(mNavigateBook));
				}, 1000);
		}
	}

	/**
	 * The shelf-open requests below all close the drawer with showContent after opening the shelf.
	 */
	@Subscribe
	public void onOpenDefaultBookShelfRequest(LibraryLeftMenuFragment.OpenDefaultBookShelfRequest req) {
		openDefaultBookShelf(null);
		mDrawer.showContent();
	}

	@Subscribe
	public void onOpenBookShelfRequest(LibraryLeftMenuFragment.OpenBookShelfRequest req) {
		openBookShelf(req.bookShelf, null);
		mDrawer.showContent();
	}

	@Subscribe
	public void onOpenLastBookShelfRequest(OpenLastBookshelfRequest req){
		// Records LIBRARY as the last mode before reopening the last shelf, so openLastMode
		// restores the library later.
		LastModeManager.setLastMode(LastModeManager.LastMode.LIBRARY);
		openLastBookShelf(null);
		mDrawer.showContent();
	}

	/**
	 * Offline shows a network alert. Logged in opens cloud mode with the current bookDeleteFlag as
	 * "book_delete_flag". Logged out shows the login message.
	 */
	@Subscribe
	public void onOpenCloudRequest(LibraryLeftMenuFragment.OpenCloudRequest req) {
		if (!NetworkUtil.isNetworkConnected()) {
			Bundle b1 = new Bundle();
			b1.putInt("titleId", R.string.app_fullname);
			b1.putInt("messageId", R.string.error_network);
			BaseDialogFragment df = new BaseDialogFragment();
			df.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, b1, null);

		} else if(PropertyUtil.isLogin()) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("book_delete_flag", bookDeleteFlag);
			switchLibraryMode(LIBRARY_MODE_CLOUD, bundle);
			mDrawer.showContent();
		} else {
			Bundle b1 = new Bundle();
			b1.putInt("titleId", R.string.app_fullname);
			b1.putInt("messageId", R.string.login_message);
			BaseDialogFragment df = new BaseDialogFragment();
			df.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, b1, null);
		}
	}

	/**
	 * With Dropbox already linked, Dropbox mode opens. Otherwise linking starts, and mDropboxLink
	 * makes the next onResume register Dropbox.
	 */
	@Subscribe
	public void onOpenDropboxRequest(LibraryLeftMenuFragment.OpenDropboxRequest req){
		if(!NetworkUtil.isNetworkConnected()){
			Bundle b1 = new Bundle();
			b1.putInt("titleId", R.string.app_fullname);
			b1.putInt("messageId", R.string.error_network);
			BaseDialogFragment df = new BaseDialogFragment();
			df.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, b1, null);
		} else {
			if (Application.getApplication().isDropboxLogin()) {
				switchLibraryMode(LIBRARY_MODE_DROPBOX, null);
				mDrawer.showContent();
			} else {
				Application.getApplication().linkWithDropbox(this);
				mDropboxLink = true;
			}
		}
	}

	@Subscribe
	public void onOpenLibrarySelectorRequest(final OpenLibrarySelectorRequest r){
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		if (f != null) {
			// Marks the arguments of the fragment being replaced with "toSelector" before
			// switching, so that fragment can tell it left for the selector.
			Bundle a = f.getArguments();
			a.putBoolean("toSelector", true);
		}
		Bundle arg = new Bundle();
		arg.putInt("tab", r.tab);
		arg.putInt("bookshelfId", r.bookshelfId);

		switchLibraryMode(LIBRARY_MODE_SELECTOR, arg);
		mDrawer.showContent();
	}

    /**
     * newInstance returns null for a book that is not part of a series, and then no sheet opens.
     * Otherwise the sheet is shown through the generic bottom-sheet request.
     */
    @Subscribe
    public void onOpenBottomSeriesRequest(LibraryBaseShelfFragment.OpenBottomSeriesRequest r) {
        LibraryBottomSheetFragment b = LibraryBottomSheetFragment.newInstance(r.book);
        if (b == null) {
            // シリーズ本ではない
            return;
        }
		SpeedDialView v = (SpeedDialView)findViewById(R.id.bottomsheet_speed_dial_menu);
		Bus.getInstance().post(new BaseBottomSheetFragment.OpenBottomSheetSettingRequest(b));
	}

	@Subscribe
	public void onShowImportDialogRequest(LibraryLeftMenuFragment.ShowImportDialogRequest r){
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("*/*");
		String[] mimeTypes = getMatchMimeTypes();
		intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUESTCODE_DOCUMENT_PICKER);
	}

	@Subscribe
	public void onOwnBookUpdateRequest(final OwnBookUpdateRequest r) {
		// The book is kept until the single-select picker returns. updateLocalContent then
		// compares its file name with the picked one.
		mRequestedOwnBook = r.book; // 一時保存

		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("*/*");
		String[] mimeTypes = getMatchMimeTypes();
		intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUESTCODE_DOCUMENT_PICKER_SINGLE);

	}

	@Subscribe
	public void onOpenAddSmartConditionRequest(LibraryLeftMenuFragment.OpenAddSmartConditionRequest r) {
		// Forced, so a new empty condition fragment is built even when smart-condition mode is
		// already shown.
		switchLibraryMode(LIBRARY_MODE_SMART_CONDITION, null, true);
		mDrawer.showContent();
	}

	@Subscribe
	public void onOpenEditSmartConditionRequest(LibraryLeftMenuFragment.OpenEditSmartConditionRequest r) {
		// Not forced. If smart-condition mode is already shown, the existing fragment is returned
		// and receives the shelf to edit.
		Fragment f = switchLibraryMode(LIBRARY_MODE_SMART_CONDITION, null);
		if (f instanceof LibrarySmartConditionFragment) {
			((LibrarySmartConditionFragment) f).setSmartBookShelf(r.bookShelf);
		}
		mDrawer.showContent();
	}

	@Subscribe
	public void onSwitchLibraryModeRequest(SwitchLibraryModeRequest r) {
		// The requested mode value is written into the shelf as its display type. openBookShelf
		// then maps that display type back to grid, list or biaxial mode.
		r.bookShelf.getBookShelf().setDisplayType(r.libraryMode);
		openBookShelf(r.bookShelf, null);
	}

	@Subscribe
	public void onSwitchTopBarRequest(SwitchTopBarRequest r) {
		setTopActionBar(r.topBar, r.force);
	}

	@Subscribe
	public void onSearchResultSelect(LibraryRightMenuFragment.SearchResultSelectEvent event) {
		Book b = event.book;

		// 秘密本棚は施錠された状態では本棚リストから取得されないため、別途取得を試みる
		BookShelfWrapper w = mLibraryData.getBookShelfById(b.getBookShelfId());
		// Locked secret shelves are missing from the normal list, so the locked list is searched
		// too. This happens only when a password exists and the library is unlocked.
		if (w == null && SecretBookShelfUtil.isExistsSecretPassword() && !SecretBookShelfUtil.getLibraryIsLocked()) {
			w = mLibraryData.getLockedBookShelfById(b.getBookShelfId());
		}

		if (w != null) {
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
			if (f instanceof LibraryBaseShelfFragment) {
				LibraryBaseShelfFragment l = (LibraryBaseShelfFragment)f;
				BookShelfWrapper ww = l.getBookShelf();
				// A smart shelf, or a different shelf, on screen means the target shelf must open
				// first. The book is kept for onBookShelfOpenedEvent. The same ordinary shelf
				// navigates straight to the book.
				if (ww.isSmartBookShelf() || ww.getBookShelfId() != b.getBookShelfId()) {
					mNavigateBook = b;
					openBookShelf(w, null);
				} else {
					l.navigateToBook(b);
					mNavigateBook = null;
				}
			}
		}
		mDrawer.showContent();
	}

	@Subscribe
	public void onRegistSmartBookShelfRequest(LibrarySmartConditionFragment.RegistSmartBookShelfRequest req) {
		// The callback receives the new smart shelf id and posts an open request for it, which
		// onOpenBookShelfRequest handles.
		mLibraryData.registSmartBookShelf(req.condition, req.name, new DatabaseMethodCallback<Integer>() {

			@Override
			public void onMethodDone(Integer result, EventObject event) {
				Bus.getInstance().post(new LibraryLeftMenuFragment.OpenBookShelfRequest(mLibraryData.getSmartBookShelfById(result)));
			}
		});
	}

	@Subscribe
	public void onUpdateSmartBookShelfRequest(final LibrarySmartConditionFragment.UpdateSmartBookShelfRequest req) {
		// After saving, each smart shelf whose id matches is reopened, and the left-menu names are
		// refreshed to show a renamed shelf.
		mLibraryData.updateSmartBookShelf(req.bookShelfId, req.condition, req.name, new DatabaseMethodCallback<Boolean>() {

			@Override
			public void onMethodDone(Boolean result, EventObject event) {
				Toast.makeText(LibraryActivity.this, R.string.library_smart_edited, Toast.LENGTH_SHORT).show();
				List<BookShelfWrapper> list = mLibraryData.getSmartBookShelves();
				for(BookShelfWrapper b : list){
					if(b.getBookShelfId() == req.bookShelfId){
						openBookShelf(b, null);
					}
				}
				mLeftMenu.refreshBookShelfNames();
			}
		});
	}

	@Subscribe
	public void onCancelEditSmartBookShelf(LibrarySmartConditionFragment.CancelEditSmartBookShelfEvent event) {
		Toast.makeText(this, R.string.canceled, Toast.LENGTH_SHORT).show();
        openLastBookShelf(null);
    }

	/** ライブラリ施錠のイベント */
    public static final class SecretLibraryLockedEvent {
		public final boolean isLocked;
        public SecretLibraryLockedEvent(boolean isLocked) {
			this.isLocked = isLocked;
    	}
    }

    /**
     * The FLAG_SECURE window flag follows whether a secret password exists, not the isLocked value
     * of the event. Screen capture stays blocked even while the library is unlocked.
     */
    @Subscribe
    public void onSecretLibraryLockedEvent(SecretLibraryLockedEvent secretEvent){
        // 秘密本棚があるときは画面のキャプチャを禁止する
        if(SecretBookShelfUtil.isExistsSecretPassword()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

	@Subscribe
	public void onUpdateDownloadTaskEvent(LibraryTasksPopup.UpdateDownloadTaskInfoEvent event) {
		// Keeps the latest download info so setTopActionBar can hand it to a newly created main
		// bar.
		mDownloadTaskInfo = event.downloadTaskInfo;
	}

	@Subscribe
	public void onAddDownloadTaskEvent(HttpDownloaderProxy.AddDownloadTaskEvent event) {
		// Added and cancelled downloads refresh the stored main and sub task counts from the
		// downloader. Nothing happens before the first download info event arrives.
		if (mDownloadTaskInfo != null) {
			HttpDownloaderProxy downloaderProxy = Application.getDownloader();
			mDownloadTaskInfo.updateDownloadTaskCount(downloaderProxy.getMainTaskCount(), downloaderProxy.getSubTaskCount());
		}
	}

	@Subscribe
	public void onCancelDownloadTaskEvent(HttpDownloaderProxy.CancelDownloadTaskEvent event) {
		if (mDownloadTaskInfo != null) {
			HttpDownloaderProxy downloaderProxy = Application.getDownloader();
			mDownloadTaskInfo.updateDownloadTaskCount(downloaderProxy.getMainTaskCount(), downloaderProxy.getSubTaskCount());
		}
	}

	@Subscribe
	public void onWallpaperSelectRequest(LibraryBookshelfMenuPopup.WallpaperSelectRequest req) {
		showSelectWallpaperFragment(req.wallpaperType);
	}

	/**
	 * Bus request to download a wallpaper for one shelf; type is the background type stored with
	 * the URL.
	 */
	public static final class WallpaperDownloadRequest {
		public final int bookShelfId;
		public final String bookShelfSyncId;
		public final boolean isSmartBookShelf;
		public final int type;	// 壁紙タイプ
		public final String url;

		public WallpaperDownloadRequest(int bookShelfId, String bookShelfSyncId, boolean isSmartBookShelf, int type, String url) {
			this.bookShelfId = bookShelfId;
			this.bookShelfSyncId = bookShelfSyncId;
			this.isSmartBookShelf = isSmartBookShelf;
			this.type = type;
			this.url = url;
		}
	}

	@Subscribe
	public void onWallpaperDownloadRequest(WallpaperDownloadRequest req){
		// Builds background data holding only the URL and type, and starts the download marked as
		// not synchronized.
		BookShelfBackgroundData bkgd = new BookShelfBackgroundData();
		bkgd.setBackgroundUrl(req.url);
		bkgd.setBackgroundType(req.type);
		downloadWallpaper(new WallpaperTask(req.bookShelfId, req.isSmartBookShelf, req.bookShelfSyncId, bkgd, false));
	}

	/**
	 * Runs both from the bus and directly from downloadWallpaper on success. A failed result only
	 * shows a snackbar. Everything else is done only while a shelf fragment is on screen.
	 */
	@Subscribe
	public void onWallpaperDownloadedEvent(LibraryBookshelfMenuPopup.WallpaperDownloadedEvent event){
		if (!event.result) {
			Snackbar.make(findViewById(R.id.library_main_frame), R.string.library_wallpaper_download_failed, Snackbar.LENGTH_SHORT).show();
			return;
		}

		Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		if (f instanceof LibraryBaseShelfFragment) {
			BookShelfBackgroundData bbd = event.data;
			BookShelfWrapper bw = null;
			if (event.isSmartBookshelf) {
				bw = mLibraryData.getSmartBookShelfById(event.bookshelfId);
			} else {
				bw = mLibraryData.getBookShelfById(event.bookshelfId);
				if (bw == null) {
					// 施錠中の秘密本棚も探す
					bw = mLibraryData.getLockedBookShelfById(event.bookshelfId);
				}
			}
			// A wallpaper, server or Dropbox image that was not synchronized goes through
			// setBookShelfKeyColor, and a false return shows the load-failed snackbar. Other
			// types, and every synchronized result, set the background and request a key-color
			// update.
			if (!event.isSynchronized) {
				int bgType = event.data.getBackgroundType();
				switch (MetaDef.BOOKSHELF_BACKGROUND_TYPE.get(bgType)) {
					case BOOKSHELF_BACKGROUND_WALLPAPER: // 本体に保存した壁紙画像
					case BOOKSHELF_BACKGROUND_SERVER: // ネットワーク経由でダウンロードした壁紙画像
					case BOOKSHELF_BACKGROUND_DROPBOX: // ドロップボックス画像
						if (bw != null && !bw.setBookShelfKeyColor(bbd)) {
							Snackbar.make(findViewById(R.id.library_main_frame), R.string.library_wallpaper_load_failed, Snackbar.LENGTH_SHORT).show();
						}
						break;
					default: // その他
						if (bw != null) {
							bw.setBackground(bbd, false);
							Bus.getInstance().post(new BookShelfWrapper.GetKeyColorEvent());
						}
						break;
				}
			} else {
				if (bw != null) {
					bw.setBackground(bbd, false);
					Bus.getInstance().post(new BookShelfWrapper.GetKeyColorEvent());
				}
			}
			// The background is reloaded only when the updated shelf is the one on screen.
			if (bw != null) {
				LibraryBaseShelfFragment b = (LibraryBaseShelfFragment) f;
				BookShelfWrapper c = b.getBookShelf();
				if (bw.getBookShelfId() == c.getBookShelfId()) {
					b.reloadBackground();
				}
			}
		}
	}

	@Subscribe
	public void onOpenGalleryRequest(LibraryBookshelfMenuPopup.OpenGalleryRequest req){
		openGallery();
	}

	private void openGallery() {
		// Uses the openable document picker for images, so the result arrives as
		// REQUESTCODE_GALLERY_IMAGE_OPENABLE.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUESTCODE_GALLERY_IMAGE_OPENABLE);
	}

	@Subscribe
	public void onOpenDropboxRequest(LibraryBookshelfMenuPopup.OpenDropboxRequest req){
		// The popup's Dropbox request always starts linking when online. Unlike the left-menu
		// version, it does not open Dropbox mode.
		if(!NetworkUtil.isNetworkConnected()){
			Bundle b1 = new Bundle();
			b1.putInt("titleId", R.string.app_fullname);
			b1.putInt("messageId", R.string.error_network);
			BaseDialogFragment df = new BaseDialogFragment();
			df.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, b1, null);
		} else {
			Application.getApplication().linkWithDropbox(this);
			mDropboxLink = true;
		}
	}

	@Subscribe
	public void onPreorderReceiverFinished(PreorderSyncBroadcastReceiver.PreorderReceiverFinishedEvent event){
		// Shows the preorder delivery message. Application.bookIds is cleared whether the dialog
		// is clicked or cancelled.
		Bundle b1 = new Bundle();
		b1.putInt("titleId", R.string.library_preorder_dialog_delivary_title);
		b1.putString("message", event.message);
		BaseDialogFragment df = new BaseDialogFragment();
		df.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT,b1, new BaseDialogFragment.DialogListener(){
			@Override
			public void onClickDialog(BaseDialogFragment dialog, int which) {
				Application.bookIds = null;
			}

			@Override
			public void onCancelDialog(BaseDialogFragment dialog) {
				Application.bookIds = null;
			}
		});
	}

	/**
	 * The fragment is rebuilt (reload true) unless the shown shelf has the same id and the same
	 * smart flag. For example, moving from ordinary shelf 3 in grid mode to smart shelf 3 in grid
	 * mode differs in the smart flag, so a new grid fragment is created. The display type picks
	 * the mode, with biaxial as the default. The shelf is then set on whichever fragment results.
	 */
	private void openBookShelf(BookShelfWrapper bookShelf, LibraryBaseShelfFragment.ReloadCallback cb) {
		Fragment f;
		boolean reload = true;
		if(bookShelf.isBookShelfSort()){
			bookShelf.setBookShelfSort(true);
		}
		f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		if (f instanceof LibraryBaseShelfFragment) {
			BookShelfWrapper b = ((LibraryBaseShelfFragment)f).getBookShelf();
			if (b != null) {
				reload = (b.getBookShelfId() != bookShelf.getBookShelfId() || b.isSmartBookShelf() != bookShelf.isSmartBookShelf());
			}
		}

		switch (MetaDef.BOOKSHELF_DISPLAY_TYPE.get(bookShelf.getBookShelf().getDisplayType())) {
		case BOOKSHELF_DISPLAY_GRID:
			f = switchLibraryMode(LIBRARY_MODE_GRID, null, reload);
			break;
		case BOOKSHELF_DISPLAY_LIST:
			f = switchLibraryMode(LIBRARY_MODE_LIST, null, reload);
			break;
		default:
			f = switchLibraryMode(LIBRARY_MODE_BIAXIAL, null, reload);
			break;
		}

		if (f instanceof LibraryBaseShelfFragment) {
			((LibraryBaseShelfFragment)f).setBookShelf(bookShelf, cb);
		}
	}

	private void openLastBookShelf(LibraryBaseShelfFragment.ReloadCallback cb) {
		openLastBookShelf(cb, false);
    }

	/**
	 * The last shelf id and its smart flag come from preferences. An ordinary id also searches
	 * locked shelves when a password exists. If nothing is found, the default shelf opens instead.
	 */
	private void openLastBookShelf(LibraryBaseShelfFragment.ReloadCallback cb, boolean listRefresh) {
		int lastBookShelfId = PropertyUtil.getLibraryLastBookShelfId();
		BookShelfWrapper bookShelf = null;
		if (PropertyUtil.isLibraryLastBookShelfSmart()) {
			bookShelf = mLibraryData.getSmartBookShelfById(lastBookShelfId);
		} else {
			bookShelf = mLibraryData.getBookShelfById(lastBookShelfId);
			if (bookShelf == null && SecretBookShelfUtil.isExistsSecretPassword()) {
				bookShelf = mLibraryData.getLockedBookShelfById(lastBookShelfId);
			}
		}
		if (bookShelf != null) {
			openBookShelf(bookShelf, cb);
		} else {
			openDefaultBookShelf(cb);
		}
	}

	private void openDefaultBookShelf(LibraryBaseShelfFragment.ReloadCallback cb) {
		// Does nothing when no default shelf is available.
		BookShelfWrapper bookShelf = mLibraryData.getDefaultBookShelf();
		if (bookShelf != null) {
			openBookShelf(bookShelf, cb);
		}
	}

	/**
	 * 海外会員に表示するアラート
	 */
	private void showAlertOverseaMember() {
		// The flag is cleared before showing, so the alert appears once until the flag is set
		// again.
		PropertyUtil.setShowOverseaMemberDialog(false);
		Bundle b1 = new Bundle();
		b1.putInt("titleId", R.string.app_fullname);
		b1.putInt("messageId", R.string.library_alert_overseaMembers);
		BaseDialogFragment df = new BaseDialogFragment();
		df.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, b1, null);
	}

	/**
	 * Offline shows a snackbar. Otherwise only the server and Dropbox background types open a
	 * picker dialog for the shown shelf; any other type does nothing.
	 */
	public void showSelectWallpaperFragment(final MetaDef.BOOKSHELF_BACKGROUND_TYPE type) {
		if (!NetworkUtil.isNetworkConnected()) {
			Snackbar.make(findViewById(R.id.library_main_frame), R.string.network_cannnot_internet, Snackbar.LENGTH_SHORT).show();
			return;
		}
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.library_main_frame);
		if (f instanceof LibraryBaseShelfFragment) {
			BookShelfWrapper b = ((LibraryBaseShelfFragment)f).getBookShelf();
			switch (type) {
			case BOOKSHELF_BACKGROUND_SERVER:
				WebWallpaperFragment.createWebWallpaperFragment(b.getBookShelfId(), b.isSmartBookShelf(),
						b.getBookshelfSyncId())
						.show(getSupportFragmentManager(), "dialog");
				break;
			case BOOKSHELF_BACKGROUND_DROPBOX:
				DropboxWallpaperFragment.createDropboxWallpaperFragment(b.getBookShelfId(), b.isSmartBookShelf(),
						b.getBookshelfSyncId())
						.show(getSupportFragmentManager(), "dialog");
				break;
			}
		}
	}

	private void saveBookShelfWallPaper(Uri uri, BookShelfWrapper bookshelf) throws IOException {
		// The file name comes from the shelf's sync id, so a new pick for the same shelf
		// overwrites its earlier wallpaper file.
		String outPutFileName = DirectoryUtil.formatWallpaperFileName(bookshelf.getBookshelfSyncId());
		File outputFile = new File(DirectoryUtil.getWallpaperDir(), outPutFileName);

		// The format check reads the start of the content before anything is copied, so an
		// unsupported image leaves the existing file and background untouched.
		if (!isAvailableImage(getApplicationContext(), uri)) {
			Toast.makeText(this, R.string.library_wallpaper_unsupported_format, Toast.LENGTH_SHORT).show();
			return;
		}

		FileChannel dst = null;
		FileInputStream fileInputStream = null;

		//ここでUriからPFDを取得する
		ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
		try {
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			fileInputStream = new FileInputStream(fileDescriptor);
			FileChannel src = fileInputStream.getChannel();
			dst = new FileOutputStream(outputFile).getChannel();
			// Copies the whole source from position 0 for src.size() bytes into the output
			// channel.
			dst.transferFrom(src, 0, src.size());
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			parcelFileDescriptor.close();
			fileInputStream.close();
			if (dst != null) {
				dst.close();
			}
		}

		// The saved file becomes the shelf's wallpaper-type background with an empty URL, and its
		// key color is set synchronously.
		BookShelfBackgroundData data = new BookShelfBackgroundData();
		data.setBackgroundType(MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_WALLPAPER.getValue());
		data.setBackgroundPath(outputFile.getAbsolutePath());
		data.setBackgroundUrl("");
		bookshelf.setBookShelfKeyColorSync(data);
	}

	/**
	 * 先頭のマジックナンバーから、Uriの指す画像がPNGかJPEGであるかを推定して返す
	 *
	 * @param context {@link Context}
	 * @param uri 推定したい対象の画像Uri
	 * @return PNGかJPEGのマジックナンバーに一致すればtrue, それ以外はfalse
	 */
	public static boolean isAvailableImage(Context context, Uri uri) {
		var pngMagicNumber = new byte[]{(byte) 0x89, (byte) 0x50, (byte) 0x4e, (byte) 0x47};
		var jpegMagicNumber = new byte[]{(byte) 0xff, (byte) 0xd8};

		try (var inputStream = context.getContentResolver().openInputStream(uri)) {
			if (inputStream == null) {
				return false;
			}

			var nameBuf = new byte[4];

			if (inputStream.read(nameBuf) != 4) {
				return false;
			}
			if (!matchesMagicNumber(nameBuf, pngMagicNumber)) {
				return matchesMagicNumber(nameBuf, jpegMagicNumber);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param actualMagicNumber 実際のファイルの先頭から抜き出したバイト列
	 * @param specifiedMagicNumber フォーマットに応じたマジックナンバー
	 * @return 実際のファイルがフォーマットに応じたマジックナンバーと等しいならtrue、そうでないならfalse
	 */
	private static boolean matchesMagicNumber(byte[] actualMagicNumber, byte[] specifiedMagicNumber) {
		for (var i = 0; i < specifiedMagicNumber.length; i++) {
			if (actualMagicNumber[i] != specifiedMagicNumber[i]) {
				return false;
			}
		}

		return true;
	}


	/**
	 * Shows a non-cancelable progress dialog, downloads on the download executor, then dismisses
	 * it. Success calls onWallpaperDownloadedEvent directly. Failure shows a snackbar on the
	 * drawer.
	 */
	private void downloadWallpaper(WallpaperTask wt) {
		new AsyncTaskCompat<WallpaperTask, Void, WallpaperTask>(AsyncTaskCompat.ExecutorType.Download) {
			private ProgressDialogFragment mProgress;
			@Override
			protected void onPreExecute() {
				mProgress = ProgressDialogFragment.newInstance(null, getString(R.string.processing));
				mProgress.setCancelable(false);
				mProgress.show(getSupportFragmentManager(), "wallpaper");
			}
			@Override
			protected WallpaperTask doInBackground(WallpaperTask... args) {
				return WallpaperTask.download(args[0]);
			}
			@Override
			protected void onPostExecute(WallpaperTask that) {
				mProgress.dismiss();
				if (that.result) {
					onWallpaperDownloadedEvent(new LibraryBookshelfMenuPopup.WallpaperDownloadedEvent(that.bookShelfId, that.isSmartBookshelf, that.data, that.isSynchronized, that.result));
				} else {
					Snackbar.make(mDrawer, R.string.library_wallpaper_download_failed, Snackbar.LENGTH_SHORT).show();
				}
			}
		}.executeParallel(wt);
	}

	/**
	 * A null uri shows the unsupported-format toast. A wallpaper is saved only while a shelf
	 * fragment is shown, and it is applied to that shelf. An IOException shows the failed toast.
	 */
	private void saveWallpaper(Uri uri){
		if(uri != null) {
			Fragment f = getSupportFragmentManager().
					findFragmentById(R.id.library_main_frame);
			if (f instanceof LibraryBaseShelfFragment) {
				try {
					LibraryBaseShelfFragment b = (LibraryBaseShelfFragment) f;
					saveBookShelfWallPaper(uri, b.getBookShelf());
					b.reloadBackground();
				} catch (IOException e) {
					Toast.makeText(this, R.string.library_wallpaper_download_failed, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.library_wallpaper_unsupported_format, Toast.LENGTH_SHORT).show();
		}
	}

	private void importLocalContents(Intent data) {
		// Hands the picker result to the import sequencer. The lambda runs when the import ends.
		ImportContentsSequencer.register(getSupportFragmentManager(), data, resultOk -> {
			Fragment f = getSupportFragmentManager().
					findFragmentById(R.id.library_main_frame);
			if (f instanceof LibraryBaseShelfFragment) {
				LibraryBaseShelfFragment b = (LibraryBaseShelfFragment) f;
				// After an import the view refreshes only when the default shelf is shown. The import
				// added a shelf to it, so the bookshelves are read anew before it opens.
				if (b.getBookShelf().getBookShelf().isDefaultFlag()) {
					mLibraryData.reloadAll((out, event) -> openDefaultBookShelf(null));
				}
			}
		});
	}

	/**
	 * A picked file with the same name as the requested book updates that book, clears
	 * mRequestedOwnBook and shows an error dialog on failure. A different name asks for
	 * confirmation and then imports the file as new content.
	 */
	private void updateLocalContent(final Intent data) {
		if(data == null) {
			return;
		}

		final String fileName = ImportContentsSequencer.getImportFileName(data.getData());

		if(equalsFileName(mRequestedOwnBook, fileName)) {
			ImportContentsSequencer.update(getSupportFragmentManager(), mRequestedOwnBook, data.getData(), fileName, resultOk -> {
				mRequestedOwnBook = null;
				if(!resultOk) {
					Bundle b1 = new Bundle();
					b1.putInt("messageId", R.string.addcontents_error_unknown);
					BaseDialogFragment df = new BaseDialogFragment();
					df.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, b1, null);
				}
			});
		} else {
			if(data.getData() == null) {
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putString("message", getString(R.string.import_other_content_message, fileName));
			new BaseDialogFragment().show(getSupportFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle, new BaseDialogFragment.DialogListener() {
				@Override
				public void onClickDialog(BaseDialogFragment dialog, int which) {
					importLocalContents(data);
				}

				@Override
				public void onCancelDialog(BaseDialogFragment dialog) {
				}
			});
		}
	}

	/**
	 * Compares only the last path component of the book's first file path with the picked name.
	 * For example, a stored path ending in "a.epub" matches the name "a.epub".
	 */
	private boolean equalsFileName(BookWrapper book, String fileName) {
		String[] filePath = (String[]) NativeMethod4Viewer.instance.getFilePath(book.getBook().getBookId(), null);
		File f = new File(filePath[0]);

		return f.getName().equals(fileName);
	}

	/**
	 * チュートリアルを開始する
	 * @param init trueなら画面種別に関わらずチュートリアルを表示する
	 */
	public void startTutorial(boolean init) {
		boolean tutFirst = true;
		if(!init && PropertyUtil.getTutorialScreenType() == 0) {
			showScreenSelectionDialog();
		} else {
			if (isTutorialShowing()) {
				return;
			}
			if (!init) {
				// Without init, a screen type of 2 selects the first tutorial variant. The browse
				// list opens when the store is linked, otherwise the library, in both cases not
				// forced.
				tutFirst = (PropertyUtil.getTutorialScreenType() == 2);
				if (HyBookDefine.STORE_LINK) {
					Bus.getInstance().post(new OpenBrowseBookListRequest(false));
				} else {
					Bus.getInstance().post(new OpenLibraryRequest(false));
				}
			}

			mTutorial = new ViewPagerTutorial();
			mTutorial.setViewPagerTutorialListener(new ViewPagerTutorial.ViewPagerTutorialListener() {
				@Override
				public void onTutorialStart() {
				}
				@Override
				public void onTutorialFinished() {
					// When the tutorial ends, edit mode is left on a shown shelf. The tutorial
					// reference is dropped before the selection dialog, so isTutorialShowing turns
					// false.
					Fragment f = getSupportFragmentManager().
							findFragmentById(R.id.library_main_frame);
					if (f instanceof LibraryBaseShelfFragment) {
						LibraryBaseShelfFragment b = (LibraryBaseShelfFragment) f;
						b.endEditMode();
					}
					mTutorial = null;
					showScreenSelectionDialog();
				}
			});
			mDrawer.showContent();
			mTutorial.tutorialShow(getSupportFragmentManager(), tutFirst, null);
			PropertyUtil.setTutorialScreenType(0);
		}
	}

	/**
	 * True only while a dialog instance exists and reports showing. The listener nulls the field
	 * on dismiss.
	 */
	private boolean isScreenSelectionDialogShowing() {
		return screenSelectionDialogFragment != null && screenSelectionDialogFragment.isShowing();
	}

	/**
	 * スクリーン遷移ダイアログ画面の表示を行う
	 */
	public void showScreenSelectionDialog() {

		if (!HyBookDefine.STORE_LINK && NetConfig.externalStoreUrl.length() > 0) {
			ScreenSelectionManager.setScreenType(PropertyUtil.getLoginInformation().get("loginId"), ScreenSelectionManager.ScreenType.LIBRARY);
			if(!ScreenSelectionManager.isShownDialog()) {
				ScreenSelectionManager.setShownDialog(true);
			}
			screenSelectionDialogFragment = null;
		} else if(!ScreenSelectionManager.isShownDialog()) {
			if (!isScreenSelectionDialogShowing()) {
				screenSelectionDialogFragment = new ScreenSelectionDialogFragment();
				screenSelectionDialogFragment.setCancelable(false); // キャンセル不可に設定
				screenSelectionDialogFragment.show(getSupportFragmentManager(), null, new ScreenSelectionDialogFragment.ScreenSelectionListener() {
					@Override
					public void onDismissDialog() {
						screenSelectionDialogFragment = null;
					}

					@Override
					public void requestOpenLastMode() {
						openLastMode(true, true);
					}

					@Override
					public void requestOpenLogin() {
						backToRoot(true);
					}

					@Override
					public void requestOpenInquiry() {
						mLeftMenu.showSettingView(false, true);
					}
				});
			}
		} else {
			if(!ScreenSelectionManager.isExistScreenType(PropertyUtil.getLoginInformation().get("loginId"))) {
				ScreenSelectionManager.setScreenType(AccountUtil.getLoginId(), ScreenSelectionManager.getScreenType(null));
				openLastMode(true, true);
			}
		}
	}

	/**
	 * Opens the internal store when linked, otherwise the external URL in another app. Neither
	 * case present starts nothing.
	 */
	private void startStoreActivity() {
		if(HyBookDefine.STORE_LINK) {
			Intent intent = new Intent(LibraryActivity.this, StoreActivity.class);
			startActivity(intent);
		} else if(NetConfig.externalStoreUrl.length() > 0) {
			Uri uri = Uri.parse(NetConfig.externalStoreUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * With any store available, the remembered mode is used while the selection interval has not
	 * passed, the one-shot use flag is off and nothing is forced. Otherwise the stored screen type
	 * decides the mode, and only BROWSE forces the switch. Without a store, only a shelf or empty
	 * fragment is replaced by the last or default shelf.
	 */
	private void openLastMode(boolean fireOnCreate, boolean forceScreenOpen) {

		if(HyBookDefine.STORE_LINK || NetConfig.externalStoreUrl.length() > 0) {

			LastModeManager.LastMode mode = LastModeManager.LastMode.LIBRARY;
			boolean isForce = false;

			if(!TimeManager.isPassTime(TimeManager.CalculateTime.SCREEN_SELECTION) && !ScreenSelectionManager.isUse() && !forceScreenOpen) {
				mode = LastModeManager.getLastMode();
			} else {
				// 1回だけのフラグはクリア
				ScreenSelectionManager.setUse(false);
				String loginId = PropertyUtil.getLoginInformation().get("loginId");
				if(!ScreenSelectionManager.isExistScreenType(loginId)) {
					ScreenSelectionManager.setScreenType(AccountUtil.getLoginId(), ScreenSelectionManager.getScreenType(null));
				}

				ScreenSelectionManager.ScreenType type = ScreenSelectionManager.getScreenType(loginId);
				setBottomSheet();
				switch(type) {
					case BROWSE:
						LastModeManager.setLastMode(LastModeManager.LastMode.RECOMMEND);
						mode = LastModeManager.LastMode.RECOMMEND;
						isForce = true;
						break;
					case CATALOG:
						LastModeManager.setLastMode(LastModeManager.LastMode.CATALOG);
						mode = LastModeManager.LastMode.CATALOG;
						isForce = false;
						break;
					case LIBRARY: //ライブラリ
						LastModeManager.setLastMode(LastModeManager.LastMode.LIBRARY);
						mode = LastModeManager.LastMode.LIBRARY;
						isForce = false;
						break;
					default:
						isForce = false;
						break;
				}
			}
			switchLastMode(mode, fireOnCreate, isForce);

		} else {
			Fragment f = getSupportFragmentManager().
					findFragmentById(R.id.library_main_frame);
			if (f instanceof LibraryBaseShelfFragment || f instanceof LibraryEmptyFragment) {
				if(fireOnCreate){
					// The open-default flag is used once. If it is set, the default shelf opens
					// and the flag is cleared; otherwise the last shelf opens with a refresh.
					if(!PropertyUtil.getOpenDefaultBookShelfFlag()) {
						openLastBookShelf(null, true);
					} else {
						openDefaultBookShelf(null);
						PropertyUtil.setOpenDefaultBookShelfFlag(false);
					}
				}else{
					openLastBookShelf(null);
				}
			}
		}
	}

	/**
	 * Applies the chosen mode. VIEWER acts only on creation. It falls back to the library when the
	 * user closed the viewer or after auto-starts. For example, the count goes 0, 1, 2, 3 over
	 * three auto-starts, and the next resume opens the library and resets it to 0.
	 */
	private void switchLastMode(LastModeManager.LastMode mode, boolean fireOnCreate, boolean isForce) {
		boolean isStoreStopped = PropertyUtil.isStoreStopped();
		switch (mode) {
			case VIEWER: {
				if (!fireOnCreate) {
					break;
				}
				if (PropertyUtil.isViewerCloseByUser()) {
					PropertyUtil.setViewerCloseByUser(false);
					LastModeManager.setLastMode(LastModeManager.LastMode.LIBRARY);
					Fragment f = getSupportFragmentManager().
							findFragmentById(R.id.library_main_frame);
					if (f instanceof LibraryBaseShelfFragment || f instanceof LibraryEmptyFragment || f instanceof BrowseFragment) {
						if(!PropertyUtil.getOpenDefaultBookShelfFlag()) {
							openLastBookShelf(null, true);
						} else {
							openDefaultBookShelf(null);
							PropertyUtil.setOpenDefaultBookShelfFlag(false);
						}
					}
				} else if (PropertyUtil.getAutoStartedViewerCount() >= 3) {
					// 自動起動が続いた場合はライブラリを開く
					PropertyUtil.setAutoStartedViewerCount(0);
					LastModeManager.setLastMode(LastModeManager.LastMode.LIBRARY);
					Fragment f = getSupportFragmentManager().
							findFragmentById(R.id.library_main_frame);
					if (f instanceof LibraryBaseShelfFragment || f instanceof LibraryEmptyFragment || f instanceof BrowseFragment) {
						if(!PropertyUtil.getOpenDefaultBookShelfFlag()) {
							openLastBookShelf(null, true);
						} else {
							openDefaultBookShelf(null);
							PropertyUtil.setOpenDefaultBookShelfFlag(false);
						}
					}
				} else {
					// インクリメント
					PropertyUtil.setAutoStartedViewerCount();
					LeftMenuThumbnail[] lastThumbnailBooks = (LeftMenuThumbnail[]) NativeMethod4Viewer.instance.getLeftMenuThumbnailArray(1, SecretBookShelfUtil.getLibraryIsLocked(), false, null);
					if (lastThumbnailBooks != null && lastThumbnailBooks.length > 0) {
						LeftMenuThumbnail book = lastThumbnailBooks[0];
						Intent v = new Intent(getApplicationContext(), ViewerActivity.class);
						v.putExtra("bookId", book.getBook_id());
						String[] filePath = (String[]) NativeMethod4Viewer.instance.getFilePath(book.getBook_id(), false, null);
						if (filePath != null && filePath.length > 0) {
							v.setData(Uri.fromFile(new File(filePath[0])));
							startActivity(v);
						}
					}
				}
				break;
			}
			// A stopped store falls back to the default shelf and clears the open-default flag.
			// Otherwise the store opens only on creation.
			case CATALOG:
				if(PropertyUtil.isViewerCloseByUser()) {
					PropertyUtil.setViewerCloseByUser(false);
				}
				if (isStoreStopped) {
					LastModeManager.setLastMode(LastModeManager.LastMode.LIBRARY);
					openDefaultBookShelf(null);
					PropertyUtil.setOpenDefaultBookShelfFlag(false);
				} else if (fireOnCreate) {
					startStoreActivity();
				}
				break;
			case LIBRARY: {
				if(PropertyUtil.isViewerCloseByUser()) {
					PropertyUtil.setViewerCloseByUser(false);
				}
				Fragment f = getSupportFragmentManager().
						findFragmentById(R.id.library_main_frame);
				if (f instanceof LibraryBaseShelfFragment || f instanceof LibraryEmptyFragment || f instanceof BrowseFragment) {
					// Any open browse dialog is dismissed before the shelf replaces the browse
					// screen.
					browseDialogFragmentSetting();
					if(fireOnCreate){
						if(!PropertyUtil.getOpenDefaultBookShelfFlag()) {
							openLastBookShelf(null, true);
						} else {
							openDefaultBookShelf(null);
							PropertyUtil.setOpenDefaultBookShelfFlag(false);
						}
					}else{
						openLastBookShelf(null);
					}
				}
				break;
			}
			case RECOMMEND:
				if(PropertyUtil.isViewerCloseByUser()) {
					PropertyUtil.setViewerCloseByUser(false);
				}
				Bus.getInstance().post(new OpenBrowseBookListRequest(isForce));
				break;
			default:
				break;
		}
	}

	/**
	 * ブラウズポータルを表示する
	 */
	@Subscribe
	public void onOpenBrowseBookListRequest(OpenBrowseBookListRequest req) {
		// Logs the recommend-open event with entrance 16. isForce is passed as forceLeftMenu, so a
		// forced request rebuilds the browse fragment even when sample-list mode is already shown.
		FirebaseAnalyticsUtil.setEntrance(16);
		FirebaseAnalyticsUtil.recommendLogEvent("rcmd_open", getApplicationContext(), null);
		switchLibraryMode(LIBRARY_MODE_SAMPLE_LIST, null, req.isForce);
		mDrawer.showContent();
	}

	/**
	 * ライブラリポータルを表示する
	 */
	@Subscribe
	public void onOpenLibraryRequest(OpenLibraryRequest req) {
		switchLibraryMode(LIBRARY_MODE_BIAXIAL, null, req.isForce);
		mDrawer.showContent();
	}

	/**
	 * ユーザーがブラウズタブの[もっとみる]ボタンからリクエストを出した場合のハンドリング
	 */
	@Subscribe
	public void onOpenBrowseMoreRequest(BrowseMoreFragment.OpenBrowseMoreRequest req){
		// The URL is added only when present and non-empty. The URL type is added whenever a
		// recommend category exists.
		Bundle bundle = new Bundle();
		bundle.putString(BrowseMoreFragment.BROWSE_MORE_ITEM, req.item.content.name());
		bundle.putString(BrowseMoreFragment.BROWSE_MORE_SUBTITLE, req.item.title);

		if (req.item.recommendCategory != null) {
            String url = req.item.recommendCategory.url;
			if (url != null && !url.equals("")) {
				bundle.putString(BrowseMoreFragment.BROWSE_MORE_URL, url);
			}
			bundle.putString(BrowseMoreFragment.BROWSE_MORE_URL_TYPE, req.item.recommendCategory.urlType.name());
		}
		Bus.getInstance().post(new BaseBottomSheetFragment.OpenBottomSheetSettingRequest(BrowseMoreFragment.newInstance(bundle)));
	}

	/**
	 * 指定のフラグメントをBottomSheetに表示する
	 */
	@Subscribe
	public void onOpenBottomSheetSettingRequest(BaseBottomSheetFragment.OpenBottomSheetSettingRequest req){
		// The sheet content is replaced first. The sheet is expanded only if it is hidden, so a
		// sheet already open keeps its state.
		getSupportFragmentManager().beginTransaction().replace(R.id.library_bottomsheet_frame, req.fragment).commit();
		final View bottomSheet = this.findViewById(R.id.bottomsheet);
		if (bottomSheet == null) {
			return;
		}
		BottomSheetBehavior b = BottomSheetBehavior.from(bottomSheet);
		if (b.getState() == BottomSheetBehavior.STATE_HIDDEN) {
			b.setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	/**
	 * ボトムシートを隠す
	 */
	public void setBottomSheet() {
		// Hides the bottom sheet and its speed-dial button. It runs in onCreate and again when
		// openLastMode chooses a screen type.
		BottomSheetBehavior b = BottomSheetBehavior.from(findViewById(R.id.bottomsheet));
		b.setState(BottomSheetBehavior.STATE_HIDDEN);
		b.setHideable(true);
		SpeedDialView s = (SpeedDialView)findViewById(R.id.bottomsheet_speed_dial_menu);
		s.hide();
	}

	/**
	 * ブラウズダイアログを閉じる
	 */
	public void browseDialogFragmentSetting() {
		// Closes the browse dialog only when the main frame holds the BrowseFragment.
		Fragment f = getSupportFragmentManager().
				findFragmentById(R.id.library_main_frame);
		if (f instanceof BrowseFragment) {
			BrowseFragment b = (BrowseFragment) f;
			b.dismissBrowseDialog();
		}
	}

	/**
	 * どの本棚にも使われていない壁紙ファイルを削除する
	 */
	private void deleteZombieWallpaper() {
		wallpapers_: for (File wallpaper : DirectoryUtil.getWallpaperList()) {
			boolean exists = false;
			bookshelf_: for (BookShelfWrapper bookshelf : mLibraryData.getAllBookShelves()) {
				if (wallpaper.toString().equals(bookshelf.getBookShelf().getBackgroundPath())) {
					exists = true;
					break bookshelf_;
				}
			}
			// 非スマート本棚で見つからなかったらスマート本棚も見に行ってみる
			if (!exists) {
				for (BookShelfWrapper smartBookshelf : mLibraryData.getSmartBookShelves()) {
					if (wallpaper.toString().equals(smartBookshelf.getBookShelf().getBackgroundPath())) {
						// 該当したら次の壁紙ファイル名へ
						continue wallpapers_;
					}
				}
			}
			// どちらにも該当しなかったら削除
			if (!exists) {
				wallpaper.delete();
			}
		}
	}

	/**
	 *通知のお知らせバッジ
	 */
	@Override
	public void removeBadge(BadgeManager.BadgePlaceType_Notification badgePlace) {
		// A null badge place is ignored.
		if (badgePlace != null) {
			BadgeManager.unBindBadge(badgePlace);
		}
	}

	@Override
	public void addImageViewBadge(Context context, BadgeManager.BadgePlaceType_Notification badgePlace, ImageView targetView) {
		// Notification badges are bound only when the handler reports the date has changed for
		// that place.
		if (mNotifHistoryInfoHandler.diffDate(badgePlace)) {
			BadgeManager.onBindDotBadgeNotification(context, badgePlace, targetView);
		}
	}
	@Override
	public void addFrameLayoutBadge(Context context, BadgeManager.BadgePlaceType_Notification badgePlace, FrameLayout targetView) {
		if (mNotifHistoryInfoHandler.diffDate(badgePlace)) {
			BadgeManager.onBindDotBadgeNotification(context, badgePlace, targetView);
		}
	}

	/**
	 *試し読み棚のお知らせバッジ
	 */
	@Override
	public void removeBadge(BadgeManager.BadgePlaceType_Sample badgePlace) {
		if (badgePlace != null) {
			BadgeManager.unBindBadge(badgePlace);
		}
	}

	@Override
	public void addImageViewBadge(Context context, BadgeManager.BadgePlaceType_Sample badgePlace, ImageView targetView) {
		// A sample-shelf badge is shown once. The need flag is cleared right after binding, until
		// something sets it again.
		if(PropertyUtil.needsBadgeForSampleShelf(badgePlace)){
			BadgeManager.onBindDotBadgeNotification(context, badgePlace, targetView);
			PropertyUtil.setNeedsBadgeForSampleShelf(badgePlace, false);
		}
	}
	@Override
	public void addFrameLayoutBadge(Context context, BadgeManager.BadgePlaceType_Sample badgePlace, FrameLayout targetView) {
		if(PropertyUtil.needsBadgeForSampleShelf(badgePlace)){
			BadgeManager.onBindDotBadgeNotification(context, badgePlace, targetView);
			PropertyUtil.setNeedsBadgeForSampleShelf(badgePlace, false);
		}
	}

	@Override
	public void bookDeleteState(boolean bookDeleteFlag) {
		this.bookDeleteFlag =  bookDeleteFlag;
	}


	// ■ ゲッター ■

	@Override
	public DrawerLayoutMenu getDrawer() {
		return mDrawer;
	}

	@Override
	public LibraryDataWrapper getLibraryData() {
		return mLibraryData;
	}

	@Override
	public NotifHistoryInfoHandler getNotifHistoryInfoHandler() {
		return mNotifHistoryInfoHandler;
	}

	/**
	 * Returns the same drawer as getDrawer.
	 */
	public DrawerLayoutMenu getSideMenu() {
		return mDrawer;
	}

	/**
	 * Lets other code mark a pending Dropbox link, so the next onResume registers Dropbox.
	 */
	public void setDropboxLink(boolean dropboxLink) {
		mDropboxLink = dropboxLink;
	}

	@Override
	public void startManualSync() {
		isSyncManual = true;
	}

	/**
	 * Bus request to open the library view. isForce is passed as forceLeftMenu to rebuild the
	 * biaxial fragment.
	 */
	public static final class OpenLibraryRequest {
		public final boolean isForce;

		public OpenLibraryRequest(boolean isForce) {
			this.isForce = isForce;
		}
	}

	/**
	 * Bus request to open the browse list. isForce is passed as forceLeftMenu to rebuild the
	 * sample-list fragment.
	 */
	public static final class OpenBrowseBookListRequest {
		public final boolean isForce;

		public OpenBrowseBookListRequest(boolean isForce) {
			this.isForce = isForce;
		}
	}

	/**
	 * Bus request with no data that reopens the last shelf and records LIBRARY as the last mode.
	 */
	public static final class OpenLastBookshelfRequest {}

	/**
	 * Bus request for the selector; tab and bookshelfId are copied into the selector fragment's
	 * arguments.
	 */
	public static final class OpenLibrarySelectorRequest {
		public final int tab;
		public final int bookshelfId;

		public OpenLibrarySelectorRequest(int tab, int bookshelfId) {
			this.tab = tab;
			this.bookshelfId = bookshelfId;
		}
	}

	/**
	 * libraryMode is written into the shelf as its display type before the shelf is opened.
	 */
	public static final class SwitchLibraryModeRequest {
		public final int libraryMode;
		public final BookShelfWrapper bookShelf;

		public SwitchLibraryModeRequest(int libraryMode, BookShelfWrapper bookShelf) {
			this.libraryMode = libraryMode;
			this.bookShelf = bookShelf;
		}
	}

	/**
	 * Bus request that replaces the app bar; force false skips the change when the bar is already
	 * shown.
	 */
	public static final class SwitchTopBarRequest {

		public final LibraryBaseActivity.LibraryTopBar topBar;
		public final boolean force;

		public SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar topBar, boolean force){
			this.topBar = topBar;
			this.force = force;
		}
	}

	//自分で登録したデータを変更する時に
	public static final class OwnBookUpdateRequest {
		/**
		 * Bus request carrying the user-added book whose file is to be replaced through the
		 * single-file picker.
		 */
		public final BookWrapper book;

		public OwnBookUpdateRequest(BookWrapper book) {
			this.book = book;
		}
	}

	/**
	 * Posted by the sync receiver when a sync starts and when it ends.
	 */
	public static final class LibrarySyncStartedEvent {}
	public static final class LibrarySyncFinishedEvent {}
}
