/*
 * Fetches app-control entries through LoginService and checks each one against this device. An
 * entry matches when its OS name and OS version range fit the device and its app version range
 * fits the installed app. For each match it opens DialogActivity with the entry's message, and
 * forced-update entries also get a market flag. doControl must run first, because it stores the
 * Context that processControl uses. The response arrives later in mListener.onGetAppControl.
 * isUpdated separately keeps the last response string in a ContentProviderWrapper store, so an
 * identical response can be detected.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.AppControl;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.AppControls;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.app.LoginServiceListener;
import jp.co.sydatra.base.ebook.view.DialogActivity;

public class AppControlManager {
	
	private Context mContext;
	
	/**
	 * Of these callbacks, only onGetAppControl does anything; the rest are empty.
	 */
	private LoginServiceListener mListener = new LoginServiceListener() {

		@Override
		public void onUnregistMachine(boolean completed, int errorCode, String exMessage, EventObject obj) {

		}

		@Override
		public void onLogin(boolean completed, int errorCode, String info, EventObject obj) {
		}

		@Override
		public void onAutoLogin(boolean completed, int errorCode, String info, EventObject obj) {
		}

		@Override
		public void onLogout(boolean completed, int errorCode, String info, EventObject obj) {
		}
		
		@Override
		public void onGetAppControl(AppControls objAppControls, EventObject obj) {
			processControl(objAppControls);
		}

		@Override
		public void onGetRegisteredMachines(List<RegisteredMachine> registeredMachines,
				int errorCode, String exMessage, EventObject obj) {
		}

		@Override
		public void onGetDummyAccount(String resLoginId, String resPassword,
				int errorCode, String exMessage, EventObject obj) {
		}

		@Override
		public void onCheckLogin(int memberId, int errorCode,
				String exMessage, EventObject obj) {
			
		}

	};

	private String getPreControl(Context context) {
		return new ContentProviderWrapper("appControl", context).getString("control", "");
	}

	private void setPreControl(String control, Context context) {
		new ContentProviderWrapper("appControl", context).putString("control", control);
	}

	public boolean isUpdated(String response, Context context) {
		String preControl = getPreControl(context);
		// An unchanged response returns false and writes nothing. A new response is stored first
		// and then reported as true.
		if (response.equals(preControl)) return false;
		setPreControl(response, context);
		return true; 
	}

	/**
	 * Splits on dots into major, minor, rev and build. For example, "1.2.3" gives rev 0 and build
	 * 3, while "2.1.5" gives rev 5 and build 0. Any other number of parts gives an empty map, and
	 * the later Integer.valueOf on a missing key throws NumberFormatException.
	 */
	private Map<String,String> parseAppVersion(String version) {
		String delim = "\\.";
		String parts[] = version.split(delim);

		Map<String,String> map = new HashMap<String, String>();

		if (parts.length == 4) { // 4つの場合は、4つとも有効な物として利用する
			map.put("major", parts[0]);
			map.put("minor", parts[1]);
			map.put("rev", parts[2]);
			map.put("build", parts[3]);
		} else if (parts.length == 3) { // ３つの場合は以下の処理を行う

			// メジャーバージョンが2以上なら3つ目をリビジョン、それ以外はビルドとして扱う
			Integer majorVersion = 0;
			try { 
				// A non-numeric major stays 0, so its third part is treated as the build.
				majorVersion = Integer.parseInt(parts[0]);
			} catch(NumberFormatException e) {
			}

			map.put("major", parts[0]);
			map.put("minor", parts[1]);
			if (majorVersion >= 2 ) {
				map.put("rev", parts[2]);
				map.put("build", "0");
			} else {
				map.put("rev", "0");
				map.put("build", parts[2]);
			}

		} else if (parts.length == 2) {
			map.put("major", parts[0]);
			map.put("minor", parts[1]);
			map.put("rev", "0");
			map.put("build", "0");
		}
		return map;
	}

	/**
	 * Compares major, then minor, then rev, and ignores build. Both bounds are inclusive, and an
	 * empty or null bound is skipped. For example, current 2.3.1 with min 2.3.2 fails on rev,
	 * since 1 < 2.
	 */
	private boolean isTargetApp(String min, String max) {
		String curVersion = AppUtil.getVersion();
		Map<String,String> curVer = parseAppVersion(curVersion); 
		try {
			if (min != null && min.length() > 0) {
				Map<String,String> minVer = parseAppVersion(min);
				int curMajor = Integer.valueOf(curVer.get("major"));
				int minMajor = Integer.valueOf(minVer.get("major"));
				if (curMajor < minMajor)
					return false;
				if (curMajor == minMajor) {
					int curMinor = Integer.valueOf(curVer.get("minor"));
					int minMinor = Integer.valueOf(minVer.get("minor"));
					if (curMinor < minMinor)
						return false;
					if (curMinor == minMinor
							&& Integer.valueOf(curVer.get("rev")) < Integer.valueOf(minVer.get("rev")))
						return false;
				}
			}
			if (max != null && max.length() > 0) {
				Map<String,String> maxVer = parseAppVersion(max);
				int curMajor = Integer.valueOf(curVer.get("major"));
				int maxMajor = Integer.valueOf(maxVer.get("major"));
				if (curMajor > maxMajor)
					return false;
				if (curMajor == maxMajor) {
					int curMinor = Integer.valueOf(curVer.get("minor"));
					int maxMinor = Integer.valueOf(maxVer.get("minor"));
					if (curMinor > maxMinor)
						return false;
					if (curMinor == maxMinor
							&& Integer.valueOf(curVer.get("rev")) > Integer.valueOf(maxVer.get("rev")))
						return false;
				}
			}
		} catch (NumberFormatException e) {
			// Any part that cannot be parsed, including a missing key, makes the entry not apply.
			return false;
		}

		return true;
	}

	/**
	 * Pads one to four parts with "0", so "9" becomes 9.0.0.0. Five or more parts give an empty
	 * map.
	 */
	private Map<String,String> parseOsVersion(String version) {
		String delim = "\\.";
		String parts[] = version.split(delim);

		Map<String,String> map = new HashMap<String, String>();

		if (parts.length == 4) {
			map.put("major", parts[0]);
			map.put("minor", parts[1]);
			map.put("rev", parts[2]);
			map.put("build", parts[3]);
		} else if (parts.length == 3) {
			map.put("major", parts[0]);
			map.put("minor", parts[1]);
			map.put("rev", parts[2]);
			map.put("build", "0");
		} else if (parts.length == 2) {
			map.put("major", parts[0]);
			map.put("minor", parts[1]);
			map.put("rev", "0");
			map.put("build", "0");
		} else if (parts.length == 1) {
			map.put("major", parts[0]);
			map.put("minor", "0");
			map.put("rev", "0");
			map.put("build", "0");
		}
		return map;
	}

	private boolean isTargetOS(String os, String min, String max) {

		// An entry matches if its os text contains "android" anywhere, case-insensitively, or
		// equals "all" exactly.
		String lowOS = os.toLowerCase(Locale.getDefault());

		// If target of message is android or all, then regist message.
		if (lowOS.indexOf("android") < 0 && !lowOS.equals("all"))
			return false;

		String curVersion = Build.VERSION.RELEASE; 
		Map<String,String> curVer = parseOsVersion(curVersion);
		// Same inclusive bound check as isTargetApp, except that it goes one level deeper to
		// build.
		try {
			if (min != null && min.length() > 0) {
				Map<String,String> minVer = parseOsVersion(min);
				int curMajor = Integer.valueOf(curVer.get("major"));
				int minMajor = Integer.valueOf(minVer.get("major"));
				if (curMajor < minMajor)
					return false;
				if (curMajor == minMajor) {
					int curMinor = Integer.valueOf(curVer.get("minor"));
					int minMinor = Integer.valueOf(minVer.get("minor"));
					if (curMinor < minMinor)
						return false;
					if (curMinor == minMinor) {
						int curRev = Integer.valueOf(curVer.get("rev"));
						int minRev = Integer.valueOf(minVer.get("rev"));
						if (curRev < minRev)
							return false;
						if (curRev == minRev
								&& Integer.valueOf(curVer.get("build")) < Integer.valueOf(minVer.get("build")))
							return false;
					}
				}
			}
			if (max != null && max.length() > 0) {
				Map<String,String> maxVer = parseOsVersion(max);
				int curMajor = Integer.valueOf(curVer.get("major"));
				int maxMajor = Integer.valueOf(maxVer.get("major"));
				if (curMajor > maxMajor)
					return false;
				if (curMajor == maxMajor) {
					int curMinor = Integer.valueOf(curVer.get("minor"));
					int maxMinor = Integer.valueOf(maxVer.get("minor"));
					if (curMinor > maxMinor)
						return false;
					if (curMinor == maxMinor) {
						int curRev = Integer.valueOf(curVer.get("rev"));
						int maxRev = Integer.valueOf(maxVer.get("rev"));
						if (curRev > maxRev)
							return false;
						if (curRev == maxRev
								&& Integer.valueOf(curVer.get("build")) > Integer.valueOf(maxVer.get("build")))
							return false;
					}
				}
			}

		} catch (NumberFormatException e) {
		}

		// Also reached after a NumberFormatException, so an OS version that cannot be parsed
		// counts as a match.
		return true;
	}

	
	/**
	 * These type codes are compared against control.getType() in processControl.
	 */
	public static final int APPCONTROL_MESSAGE	 = 1;
	public static final int APPCONTROL_DELETE_CACHE = 2;
	public static final int APPCONTROL_FORCE_UPDATE = 3; 
	public void doControl(Context context){
		// Stored for processControl, which runs later from the listener callback and uses this
		// context to start dialogs.
		mContext = context;
		getAppControl();
	}
	
	public void processControl(AppControls objAppControls) {
		// Entries are handled in order, and each matching message or update entry starts its own
		// dialog.
		if(objAppControls.getAppControlArray() == null) return;
		
		// check all controls.
		for (AppControl control: objAppControls.getAppControlArray()) {
			if (!isTargetOS(control.getOs(), control.getOsMinVer(), control.getOsMaxVer()))
				continue;
			if (!isTargetApp(control.getAppMinVer(), control.getAppMaxVer()))
				continue;

			// If the type is 1, show message.
			if(control.getType() == APPCONTROL_MESSAGE){
				Intent dialog = new Intent(mContext, DialogActivity.class);
				dialog.putExtra("dialog_message",control.getMessage());
				mContext.startActivity(dialog);
			}
			// 現在は未使用
			if(control.getType() == APPCONTROL_DELETE_CACHE){
			}
			// If the type is 3, show plz update message.
			if(control.getType() == APPCONTROL_FORCE_UPDATE){
				// Clears the stored response, so the next isUpdated call reports true even if the
				// server sends the same response again.
				setPreControl("", mContext);
				Intent dialog = new Intent(mContext, DialogActivity.class);
				dialog.putExtra("market", true);
				dialog.putExtra("dialog_message",control.getMessage());
				mContext.startActivity(dialog);
			}
		}

	}
	/**
	 * Requests the app control settings; the result arrives in mListener.
	 * @return always 0
	 */
	private int getAppControl(){
		LoginService login = new LoginService();
		login.getAppControl(mListener);
		return 0;
	}

}
