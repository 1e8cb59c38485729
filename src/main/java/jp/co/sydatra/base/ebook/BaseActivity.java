/*
 * Shared base for the app's activities, running common work in each lifecycle step so subclasses
 * only add screen logic. onPause saves this class name and the next onResume compares it to count
 * a return from the background, while the smart-lock timer started by startLockTimer is measured
 * in onResume and, past five minutes, sets PropertyUtil flags that lock the secret shelf. It also
 * places a floating screen-lock button on the decor view that onOrientationChanged rotates and
 * fades. Permission requests go through a confirm dialog to a PermissionListener, and
 * storage-error dialogs end in a data reset or a restart of the root activity.
 */
package jp.co.sydatra.base.ebook;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.ExternalStorage;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.FontInformation;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.util.TimeManager;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.OrientationManager;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;

public class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	protected OrientationManager mOrientationManager;
	/**
	 * Loaded in onResume from PropertyUtil's saved activity code; it decides whether an expired
	 * lock timer applies the lock, and it is reset to 0 at the end of every onResume.
	 */
	public int baseRequestCode;
	/**
	 * Read by libraryLock; onActivityResult clears it for result codes 10 and 60.
	 */
	public boolean lockFlag = false;
	public int baseResultCode = 0;
	/**
	 * Class name saved by the previous onPause and loaded in onResume; didEnterForeground compares
	 * it with this class.
	 */
	private String lastActivityName;
	// 他のActivityへ行くときにtrueにする
	private boolean readyToOtherActivity = false;
	/**
	 * While this is false, supportsScreenLock returns false unless a subclass overrides it, so
	 * onOrientationChanged only hides the lock button.
	 */
	private static final boolean SUPPORT_SCREEN_LOCK = false;
	/**
	 * Milliseconds the lock button stays fully visible before mHideScreenLockRunnable fades it.
	 */
	private static final long HIDE_SCREEN_LOCK_DELAY = 2000;
	private ImageView mScreenLockView;
	/**
	 * Listener of the latest showPermissionDialog call; onRequestPermissionsResult reports to it,
	 * so a newer request replaces an older one.
	 */
	private PermissionListener mListener = null;
	private BaseDialogFragment permissionDialog;
	/** カメラの権限用リクエストコード **/
	public final static int PERMISSION_CAMERA = 1;

	// Interface for Request Permission:
	public interface PermissionListener{
		void granted();
		void denied();
		void cancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Foreign-member accounts turn off STORE_LINK, which changes the extra key backToRoot puts
		// on the root intent.
		if(PropertyUtil.getMemberAccountType() == LoginService.MemberType.FOREIGN.getInt()){
			HyBookDefine.STORE_LINK = false;
		}
		mOrientationManager = new OrientationManager(this);
		// Sensor changes are forwarded to the overridable onOrientationChanged.
		mOrientationManager.setOrientationChangedListener(new OrientationManager.OrientationChangeListener() {
			@Override
			public void onOrientationChanged(int orientation) {
				BaseActivity.this.onOrientationChanged(orientation);
			}
		});
		// The lock button is added straight to the decor view, centered above the layout, and
		// starts hidden until an orientation change shows it.
		mScreenLockView = new ImageView(this);
		mScreenLockView.setImageResource(R.drawable.button_screenlock);
		mScreenLockView.setBackgroundResource(R.drawable.button_roundrect);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mScreenLockView.setLayoutParams(params);
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		decorView.addView(mScreenLockView);
		mScreenLockView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//スマートロック機能Start
//		Activityがフォアグランド状態に入った時、スマートロック設定ONになっていて、カウント減算中の時のみ処理を行う。
		if (PropertyUtil.getSecretLockTimeStart() > 0 && PropertyUtil.isLibraryLockUsed() && !SecretBookShelfUtil.getLibraryIsLocked()) {
			//スマートロック解除ロジック
			endLockTimer();
			// End minus start, both just stored; e.g. start 1,000,000 and end 1,400,000 gives
			// 400,000 ms, which exceeds the 300,000 ms limit below.
			long lockTime = lockTimeResult();
			//ActivityRequestCode保存
			if (PropertyUtil.getActivityCode() != 0) {
				baseRequestCode = PropertyUtil.getActivityCode();
				PropertyUtil.setActivityCode(0);
			}
			//タイマークリア
			PropertyUtil.setSecretLockTimerStart(0);
			
			//ロック時間(5分)を超えた時、リクエストコードが10、40以外ならロックフラグと本棚表示フラグを設置する。
			if (lockTime > 5 * 60 * 1000) {

					// Returns from the viewer or the preference screen are exempt; any other code
					// sets both the lock flag and the default-shelf flag.
					if (baseRequestCode != LibraryActivity.REQUESTCODE_RETURN_VIEWER && baseRequestCode != LibraryActivity.REQUESTCODE_RETURN_PREFERENCE) {
						PropertyUtil.setSecretLockFlag(true);
						PropertyUtil.setOpenDefaultBookShelfFlag(true);
					}
			}
			// Cleared in both branches so a request code affects only this one resume.
			baseRequestCode = 0;
		} else {
			baseRequestCode = 0;
		}
//		スマートロック機能End
		
//		BackgroundからActivityがフォアグランド状態に入った時、アプリ起動回数_をカウントアップする。
		lastActivityName = PropertyUtil.getLastStartedActivity("lastactivity", true);
		// A match means this activity paused and resumed with no other BaseActivity in between,
		// which is counted as the app becoming active again.
		String activityName = getCurrentActivityName();
		if (activityName.equals(lastActivityName)) {
			
			FirebaseAnalyticsUtil.countupAppBecomeActive();
			FirebaseAnalyticsUtil.setLaunchAttibute();
			FirebaseAnalyticsUtil.setLatestLaunchTime();
			FirebaseAnalyticsUtil.setRandomGroup();
			Intent greyoutBackground = new Intent("appactive");
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());
			// Sent synchronously, so receivers of "appactive" run before onResume continues.
			mLocalBroadcastManager.sendBroadcastSync(greyoutBackground);
		}

		// Only the store and library screens clear the cache, once after each day change
		// TimeManager reports; resetDay runs first so the next check starts from today.
		if ((this instanceof StoreActivity || this instanceof LibraryActivity) &&
				TimeManager.isAfterDay(TimeManager.CalculateDay.SAVE_SAMPLE)) {
			// ストア、書棚画面で日を跨いだらキャッシュをクリアする
			TimeManager.resetDay(TimeManager.CalculateDay.SAVE_SAMPLE);
			DirectoryUtil.deleteDir(DirectoryUtil.getCacheDir());
		}
		supportsScreenLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A subclass sets readyToOtherActivity before navigating so the move is not logged as
		// going to the background.
		if (!readyToOtherActivity) {
			//バックグランド移動時にClose
			FirebaseAnalyticsUtil.setInvokeType(0);
			FirebaseAnalyticsUtil.sendLogEvent("app_background", new Bundle(),
					getApplicationContext());
		}
		// The saved name is what the next onResume compares with to detect a return to the
		// foreground.
		PropertyUtil.setLastStartedActivity("lastactivity", getCurrentActivityName(), true);
		// センサでの縦横処理を防ぐ
		mOrientationManager.disable();
		// Cleared on every pause, so one set covers one transition only.
		readyToOtherActivity = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * lastActivityName is null before the first onResume, which gives false.
	 */
	protected boolean didEnterForeground() {
		String activityName = getClass().getName();
		if (activityName.equals(lastActivityName)) {
			return true;
		} else {
			return false;
		}
	}
	
	protected boolean isStorageMounted() {
		// Non-removable content storage always counts as mounted; on removable storage the app
		// directory must exist and the root path must be mounted.
		if (DirectoryUtil.isContentStorageRemovable()) {
			if (DirectoryUtil.getAppDir().exists()) {
				return ExternalStorage.isMounted(DirectoryUtil.getContentStorageRootPath());
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	protected void onOrientationChanged(int orientation) {
		// With screen lock unsupported, any pending fade is cancelled and the button is hidden at
		// once.
		if (!supportsScreenLock()) {
			mScreenLockView.removeCallbacks(mHideScreenLockRunnable);
			mScreenLockView.setVisibility(View.GONE);
			return;
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mOrientationManager.isOrientationLocked()) {
				// Turn that brings the button upright for the locked rotation, folded by one turn
				// so it goes the short way; e.g. locked 0, device 270, button 0 gives -270,
				// corrected to 90.
				int diff = mOrientationManager.getLockedRotation() - mOrientationManager.getRotation() - (int) mScreenLockView.getRotation();
				if (diff > 180) {
					diff -= 360;
				} else if (diff < -180) {
					diff += 360;
				}
				mScreenLockView.animate().rotationBy(diff).setDuration(400);
			} else {
				mScreenLockView.setRotation(0);
			}
		}
		// Each tap toggles the selected state as the lock request and restarts the hide countdown;
		// unlocking animates the button back to 0.
		mScreenLockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setSelected(!view.isSelected());
				mOrientationManager.lockCurrentOrientation(BaseActivity.this, view.isSelected());
				mScreenLockView.setVisibility(View.VISIBLE);
				mScreenLockView.setAlpha(1);
				mScreenLockView.removeCallbacks(mHideScreenLockRunnable);
				mScreenLockView.postDelayed(mHideScreenLockRunnable, HIDE_SCREEN_LOCK_DELAY);
				if (!mOrientationManager.isOrientationLocked()) {
					mScreenLockView.animate().rotation(0).setDuration(400);
				}
			}
		});
		// Every orientation change shows the button on top and restarts the countdown;
		// removeCallbacks first keeps a single pending hide.
		mScreenLockView.bringToFront();
		if (!mScreenLockView.isShown()) {
			mScreenLockView.setVisibility(View.VISIBLE);
			mScreenLockView.setAlpha(1);
		}
		mScreenLockView.removeCallbacks(mHideScreenLockRunnable);
		mScreenLockView.postDelayed(mHideScreenLockRunnable, HIDE_SCREEN_LOCK_DELAY);
	}
	
	/**
	 * Starts the chain error dialog, confirm dialog, reset; cancelling at either step calls
	 * onStorageError.
	 */
	protected void onExternalStorageUnmounted() {
		// ストレージが無くなった
		showStorageChangeDialog();
	}
	
	// ストレージ変更によるリロードがなされた
	protected void onStorageReset() {
		backToRoot(false);
	}
	
	protected void onStorageError() {
		finishToRoot();
	}
	
	// ストレージ変更ダイアログ
	protected void showStorageChangeDialog() {
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.error);
		bundle.putInt("messageId", R.string.storage_notfound_text);
		bundle.putInt("positiveId", R.string.storage_change_continue);
		bundle.putInt("negativeId", R.string.cancel);
		
		BaseDialogFragment newFragment = new BaseDialogFragment();
		newFragment.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle, new BaseDialogFragment.DialogListener() {
			
			@Override
			public void onClickDialog(BaseDialogFragment frag, int choice) {
				// Any button choice moves on to the confirm step; only cancelling aborts.
				showStorageChangeConfirmDialog();
			}
			
			@Override
			public void onCancelDialog(BaseDialogFragment frag) {
				onStorageError();
			}
		});
	}


	protected boolean isGrantedPermission(final int permissionCode){
		Context context = getApplicationContext();
		String targetPermission = getPermissionString(permissionCode);
		// Only PERMISSION_CAMERA maps to a permission name in getPermissionString.
		int permissionCheck = ContextCompat.checkSelfPermission(context, targetPermission);
		return permissionCheck == PackageManager.PERMISSION_GRANTED;
	}

	// 権限確認のダイアログを表示する
	protected void showPermissionDialog(final int permissionCode, int contentId, int okId, int cancelId, PermissionListener listener){
		// ダイアログ表示
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.app_name);
		bundle.putInt("messageId", contentId);
		bundle.putInt("positiveId", okId);
		bundle.putInt("negativeId", cancelId);
		// When BaseDialogFragment reports a dialog already showing, the listener gets cancel at
		// once and no new dialog or request is made.
		if (BaseDialogFragment.isShowingDialog(getSupportFragmentManager(), 1001) == true){
			listener.cancel();
		}else {
			mListener = listener;
			// 現在依頼中のダイアログ Frag 保持
			permissionDialog = new BaseDialogFragment();
			// 自身の Activity 変数
			final BaseActivity target = this;
			// ダイアログを表示
			new BaseDialogFragment().show(getSupportFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle, new BaseDialogFragment.DialogListener() {
				@Override
				public void onClickDialog(BaseDialogFragment frag, int button) {
					// The system's answer arrives in onRequestPermissionsResult with
					// permissionCode as the request code.
					ActivityCompat.requestPermissions(target, new String[]{ getPermissionString(permissionCode) },permissionCode);
				}
				@Override
				public void onCancelDialog(BaseDialogFragment frag) {
					mListener.cancel();
				}
			});
		}
	}

	/** カメラ用のパーミッションリクエスト権限依頼のコールバック **/
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(mListener != null){
			// Only the first result is read, since one permission is requested; an empty result
			// array counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mListener.granted();
			} else {
				// Dialog showing is responsible of the subclass
				mListener.denied();
			}
		}
	}

	// ストレージの変更を承認させるダイアログ
	protected void showStorageChangeConfirmDialog() {
		Bundle bundle = new Bundle();
		bundle.putInt("titleId", R.string.preference_library_destination);
		bundle.putInt("messageId", R.string.storage_reset_confirm_text);
		bundle.putInt("positiveId", R.string.storage_change_continue);
		bundle.putInt("negativeId", R.string.cancel);
		
		BaseDialogFragment newFragment = new BaseDialogFragment();
		newFragment.show(getSupportFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle, new BaseDialogFragment.DialogListener() {
			
			@Override
			public void onClickDialog(BaseDialogFragment frag, int choice) {
				// Dismisses, then wipes data under the storage directory, then restarts at the
				// root through onStorageReset.
				frag.dismiss();
				
				// ストレージリセット処理
				DirectoryUtil.resetAllData(DirectoryUtil.getStorageDir().toString(), false);
				onStorageReset();
			}
			
			@Override
			public void onCancelDialog(BaseDialogFragment frag) {
				onStorageError();
			}
		});
	}
	
	// 破棄しつつルートアクティビティを立ち上げ直し
	public void backToRoot(boolean login) {
		// CLEAR_TOP finishes activities above an existing root instance instead of stacking a new
		// one; the login flag goes under flag_login or flag_loginactivity depending on STORE_LINK.
		Intent i = new Intent(this, Application.getApplication().getRootActivityClass());
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(HyBookDefine.STORE_LINK){
			// ストアリンクなら、ログインフラグを
			i.putExtra("flag_login", login);
		}else {
			i.putExtra("flag_loginactivity", login);
		}
		startActivity(i);
	}
	
	protected void finishToRoot() {
		// Same restart as backToRoot(false), after Application.prepareFinishToRoot.
		Application.getApplication().prepareFinishToRoot();
		backToRoot(false);
	}
	
	/**
	 * スマートロック機能
	 */
	
	// デフォルト用ロックタイマー開始
	public void startLockTimer() {
		// Stores the start only with a secret password and a logged-in user; onResume treats a
		// start above 0 as a running timer.
		if (SecretBookShelfUtil.isExistsSecretPassword() && PropertyUtil.isLogin()) {
			// タイマースタート
			PropertyUtil.setSecretLockTimerStart(System.currentTimeMillis());
		}
	}

//	 デフォルト用ロックタイマー終了
	public void endLockTimer() {
		if (SecretBookShelfUtil.isExistsSecretPassword() && PropertyUtil.isLogin()) {
			PropertyUtil.setSecretLockTimerEnd(System.currentTimeMillis());
		}
	}

	public long lockTimeResult() {
		// Returns 0 without a password or login, which never exceeds the five-minute limit in
		// onResume.
		if (SecretBookShelfUtil.isExistsSecretPassword() && PropertyUtil.isLogin()) {
			return PropertyUtil.getSecretLockTimerEnd() - PropertyUtil.getSecretLockTimeStart();
		} else {
			return 0;
		}
	}

	public void libraryLock() {
		if (SecretBookShelfUtil.isExistsSecretPassword()) {
			// Locks only while lockFlag is still set, i.e. not cleared by result 10 or 60.
			if (lockFlag && PropertyUtil.isLogin()) {
				PropertyUtil.setSecretLockFlag(true);
			}
		}
	}

	/**
	 * スマートロック機能End
	 */

	/**
	 * 子アクティビティからのresultを保持する。
	 * result == 10 または result == 60 の場合、lockFlagをリセットする。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Kept for subclasses; stays 0 until a child activity returns.
		baseResultCode = resultCode;
		if (resultCode == 10 || resultCode == 60) {
			lockFlag = false;
		}

	}

	protected void showFab(int id) {
		FloatingActionButton fab = (FloatingActionButton) findViewById(id);
		if (fab != null) {
			// Calls hide before show; an id with no view is ignored.
			fab.hide();
			fab.show();
		}
	}
	
	protected void hideFab(int id) {
		FloatingActionButton fab = (FloatingActionButton) findViewById(id);
		if (fab != null) {
			fab.hide();
		}
	}
	
	protected static String[] getMatchMimeTypes() {
		// A new array on each call, so a caller may change it.
		String[] mimeTypes = { "application/pdf", "application/epub+zip", "application/octet-stream",  "application/x-maker", "application/zip" };
		return mimeTypes;
	}
	
	// 配信暗号化フォントがインストールされているかチェックする
	protected boolean hasEncryptedFonts() {
		// Only private asset fonts are checked; an empty list or all files present gives true.
		for (FontInformation font : HyBookDefine.FONT_LIST) {
			if (font.getFontType() == FontInformation.FontType.ASSETS && font.isPrivateFont()) {
				File file = new File(DirectoryUtil.getFontsDir(font.isPrivateFont()), font.getFamilyName());
				if (!file.exists()) {
					return false;
				}
			}
		}
		return true;
	}
	
	// 配信暗号化フォントのインストールを行う
	protected void installEncryptedFonts() {
		for (FontInformation font : HyBookDefine.FONT_LIST) {
			if (font.getFontType() == FontInformation.FontType.ASSETS && font.isPrivateFont()) {
				// installFont's result is ignored here; hasEncryptedFonts tells whether every file
				// landed.
				installFont(font);
			}
		}
	}

	// Activity名を文字列で返す。
	private String getCurrentActivityName() {
		return getClass().getName();
	}

	private String getPermissionString(final int permissionCode){
		String target = "";
		// Codes other than PERMISSION_CAMERA keep the empty string.
		switch (permissionCode){
			case PERMISSION_CAMERA:
				target = Manifest.permission.CAMERA;break;
		}
		return target;
	}

	// 配信暗号化フォントをアセットからインストールする
	private boolean installFont(FontInformation font) {
		DirectoryUtil.getFontsDir(font.isPrivateFont()).mkdirs();
		File file = new File(DirectoryUtil.getFontsDir(font.isPrivateFont()), font.getFamilyName());
		// An existing file counts as installed without checking its contents.
		if (file.exists()) {
			return true;
		} else {
			try {
				InputStream inputStream = getAssets().open(font.getPath());
				FileOutputStream outputStream = new FileOutputStream(file, false);
				byte buffer[] = new byte[1024];
				int length = 0;
				// Copies in 1 KB chunks until read returns -1.
				while ((length = inputStream.read(buffer)) >= 0) {
					outputStream.write(buffer, 0, length);
				}
				outputStream.close();
				inputStream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				// The partial file is deleted so a later existence check does not treat it as
				// installed.
				file.delete();
				return false;
			}

		}
	}

	/*
	 * 他のActivityへ行くときにtrueにする
	 * */
	public boolean getReadyToOtherActivity() {
		return readyToOtherActivity;
	}

	/**
	 * Set before starting another activity; onPause clears it.
	 */
	public void setReadyToOtherActivity(boolean readyToOtherActivity) {
		this.readyToOtherActivity = readyToOtherActivity;
	}
	
	/**
	 * Return the method of supporting screen lock
	 * 画面ロック機能にサポートしているかどうか。<br>
	 *
	 * @return boolean supportScreenLock<br>
	 * true:画面ロックをサポートしている。<br>
	 * false:画面ロックをサポートしていない。<br>
	 */
	protected boolean supportsScreenLock() {
		return SUPPORT_SCREEN_LOCK;
	}
	
	private Runnable mHideScreenLockRunnable = new Runnable() {
		@Override
		public void run() {
			final float fromAlpha = mScreenLockView.getAlpha();
			// Fades from the current alpha to 0 over 300 ms and only then sets GONE, so isShown
			// turns false after the fade.
			ObjectAnimator animator = ObjectAnimator.ofFloat(mScreenLockView, "alpha", fromAlpha, 0);
			animator.setDuration(300).addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					mScreenLockView.setVisibility(View.GONE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
			animator.start();
		}
	};
}
