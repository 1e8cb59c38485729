/*
 * Resolves which database file belongs to the current account and moves older files to that name
 * when needed: the fixed original file, a file named after the login ID, or guest.db when logged
 * out. getAvailablePath drives this and relies on getLoginInformation. That method decrypts the
 * account values from the "account" content provider and, when they are empty, falls back to an
 * encrypted XML property file. All encryption goes through getCipher, whose key comes from a
 * random per-device phrase, so that phrase must persist for stored values to stay readable.
 * Property reads and writes share one lock.
 */
package jp.co.sydatra.base.ebook.hybookdb.database;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.ContentProviderWrapper;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FileUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DBUtil {
	
	/**
	 * Name of the shared database file before it is moved to a per-user name; the same asset name
	 * is copied in when no database file exists yet.
	 */
	private static final String DB_ORIGINAL_NAME = "ebook.db";

	/**
	 * Used as a lock object; Java interns string literals, so any code locking on this same
	 * literal text shares the monitor.
	 */
	public static final String ACCOUNT_PROP_SEMAPHORE = "account prop semaphore";
	
	/**
	 * BookWebID（会員ID）を取得する。
	 * @return BookWebID
	 */
	private static String getMemberId(){
		// Each call decrypts all account values and may write them back to the provider, so this
		// is not a cheap lookup.
		String loginMemberId = getLoginInformation().get("memberId");
		
		//ログインユーザーがない場合は旧BookWebIDを返す。
		if(loginMemberId == null || loginMemberId.length() == 0) {
			return AccountUtil.getMemberId();
		}
		
		//旧BookWebIDがない場合はBookWebIDをコピーする。
		String oldMemberId = AccountUtil.getMemberId();
		if(oldMemberId == null || oldMemberId.length() == 0) {
			// AccountUtil's stored ID is filled only when it is empty; an existing value there is
			// never overwritten, and the login value is returned either way.
			AccountUtil.setMemberId(loginMemberId);
		}
		return loginMemberId;
	}
	
	private static File getOriginalPath(){
		return new File(getDBDir(), DB_ORIGINAL_NAME);
	}
	
	/**
	 * ログインユーザー（ログインIDを利用）のパス。
	 * @return
	 */
	private static File getLegacyPath(){
		String loginId = getLoginInformation().get("loginId");
		// A null loginId makes the File constructor throw NullPointerException; an empty one
		// resolves to the DB directory itself, which the callers' isDirectory checks then skip.
		return new File(getDBDir(), loginId);
	}
	
	/**
	 * 現在のユーザーのパス。ただしBookWebIDがない場合はnullを返す。
	 * @return
	 */
	private static File getCurrentUserPath(){
		String memberId = getMemberId();
		if(memberId == null || memberId.length() == 0){
			return null;
		}
		
		// The file has no extension; for example, member ID "123" gives <DB dir>/123.
		return new File(getDBDir(), memberId);
	}
	
	/**
	 * フォルダ移動用ファイルのあるパスを取得する。
	 * @return
	 */
	private static File getBackupDirPath(){
		// getDBDir returns getAppDir, so this backup folder sits next to the database files it
		// feeds.
		return new File(getAppDir(), "backup");
	}
	
	/**
	 * 「はじめに」のパスを取得する。
	 * @return
	 */
	private static File getGuestPath(){
		return new File(getDBDir(), "guest.db");
	}
	
	/**
	 * ログインIDの名前のファイルを現在のユーザーのパスにリネームする。
	 * @return　result リネームの結果を返す
	 */
	private static boolean renameLegacyToNew(){
		final File legacy = getLegacyPath();
		File dist = getCurrentUserPath();
		
		//ディレクトリならそのまま返す
		if (legacy.isDirectory()) {
			// Callers treat false as "not moved" and go on to check the original file.
			return false;
		}
		
		//リネーム
		boolean result = true;
		// The target path is null when there is no member ID, so callers reach this only after
		// checking that the member ID is non-empty. A missing login-ID file counts as success
		// because there is nothing to move.
		if (legacy.exists()) {
			result = legacy.renameTo(dist);
		}
			
		return result;
	}
	
	/**
	 * 原本を現在のユーザーのパスにリネームする。
	 * @return　result リネームの結果を返す
	 */
	private static boolean renameOriginalToNew(){
		File origin = getOriginalPath();
		File dist = getCurrentUserPath();
		if(origin.exists()){
			return origin.renameTo(dist);
		}
		// Also returns true when no original exists, so getAvailablePath then hands back the user
		// path even though no file is there yet.
		return true;
	}
	
	/**
	 * 原本をログインIDの名前でリネームする。
	 * @return　result リネームの結果を返す
	 */
	private static boolean renameOriginalToLegacy(){
		final File origin = getOriginalPath();
		final File legacy = getLegacyPath();
		
		//ログインIDフォルダがすでに存在する場合はなにもしない
		if (legacy.isDirectory()) {
			return false;
		}
		
		//リネーム
		boolean result = true;
		if(origin.exists()){
			result = origin.renameTo(legacy);
		}
		
		return result;
	}
	
	/**
	 * 移動用ファイルがあるかお見る。
	 * @return true:ある false:ない
	 */
	public static boolean hasMoveFile(){
		boolean result = false;
		File fBackupFolder = getBackupDirPath();
		String[] files;
		if(fBackupFolder.exists()){
			files = fBackupFolder.list();
			// list() returns null on an I/O error or when the path is not a directory; both cases
			// count as no file.
			if((files != null) && (files.length != 0)){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 移動用ファイルを移動する。
	 * @return result 常にtrue
	 */
	public static boolean moveBackupToContents(){
		if(hasMoveFile() == false){
			return true;
		}
		
		
		//移動
		File source = getBackupDirPath();
		File dist = getDBDir();
		File[] allFiles = source.listFiles();
		if(allFiles == null){
			//一覧が取得できない場合は何もしない
			return true;
		}
		for(int index = 0; index < allFiles.length; index++){
			// Per-file rename results are ignored; a file that fails to move stays in backup, so
			// hasMoveFile keeps reporting true.
			allFiles[index].renameTo(new File(dist, allFiles[index].getName()));
		}
		
		return true;
		
	}
	
	/**
	 * ログインしている場合はログインユーザーのDBを、ログアウト時はフリーDBのパスを返す。
	 * @return フリーもしくはログインユーザーのDBパス。
	 */
	public static File getAvailablePath(){
		if(AccountUtil.isLoggedout() == true){
			//ログアウト時はフリーパスを返す。
			File result;
			File origin = getOriginalPath();
			File guest = getGuestPath();
			if(guest.exists()){
				result = guest;
			}else{
				if(origin.exists()){
					// The rename result is not checked and guest.db is returned either way; if it
					// still does not exist, getDatabasePath copies the bundled asset there.
					origin.renameTo(guest);
				}
				result = guest;
			}
			
			return result;
		}else{
			//ログイン時はログインユーザーのパス。ない場合はフリーパスをそのものをユーザーパスとする。
			File userPath = getCurrentUserPath();
			// length() is the file size, so an existing zero-byte file is treated as missing and
			// goes through the moves below.
			if ((userPath != null)
					&& ((userPath.length() > 0) && userPath.exists())) {
				// ログインユーザーのDBファイルがすでににある場合
				return userPath;
			} else {
				// ログインした状態で最初に取得された場合。もしくはログインしてDBファイルがない場合。
				String memberId = getMemberId();
				File legacyPath = getLegacyPath();
				
				// Order of preference: the login-ID file, then the original file, then a fresh
				// per-user path.
				if(!legacyPath.isDirectory() && legacyPath.exists()){
					if(memberId != null && memberId.length() > 0){
						boolean result = renameLegacyToNew();
						// If the rename fails, control falls through to the original-file check
						// instead of returning.
						if(result){
							return userPath;
						}
					}else{
						//BookWebIDがないならログインIDのパスを返す。
						return legacyPath;
					}
				}
				if(getOriginalPath().exists()){
					//原本がある場合
					if(memberId != null && memberId.length() > 0){
						//ログイン済みの場合は新DB形式に移行する
						boolean result = renameOriginalToNew();
						if(result){
							return userPath;
						}
					}else{
						//ログインしていない場合はログインIDがリネーム。
						boolean result = renameOriginalToLegacy();
						if(result){
							return legacyPath;
						}
					}
				}
				// A null userPath means no member ID is set, so the login-ID name is returned even
				// if no file exists there.
				if(userPath == null){
					//このままいちゃユーザーがいないので、ログインIDの名前で返す。
					return legacyPath;
				}else{
					//DBパスがどこにも存在しない場合はユーザーの新パスを返す。
					return userPath;
				}
			}
		}
	}
	
	
	/**
	 * ログイン済みユーザーのDBがない場合に、ログアウト時のデータを現在のログインユーザーのデータとして移動する。
	 * @return result
	 */
	public static boolean convertGuestToUser(){
		boolean result = false;
		File dist = getCurrentUserPath();
		if(dist == null){
			return false;
		}

		// True means the user already has a database; the guest file is then left in place.
		result = dist.exists();
		
		File legacy = getLegacyPath(); 
		// legacyがフォルダでなく存在する場合はリネーム。
		if (legacy.isDirectory() == false && legacy.exists()) {
			renameLegacyToNew();
			// Forced to true even if the rename failed, so the guest file is not moved over the
			// user's path.
			result = true;
		}

		//DBを閉じる
		NativeMethodBase.instance.nativeMethodFINL(false);

		//ログイン済みユーザーのDBがない場合は「はじめに」ファイルを移動する。
		if(result == false){
			// If this fails, the guest database is reopened because the database was closed above,
			// and false is returned.
			result = getGuestPath().renameTo(dist);
			if(result == false){
				NativeMethodBase.instance.nativeMethodInitWithDBPath(getGuestPath().getAbsolutePath(), false);
				return false;
			}
			//はじめにの注釈・落書きをユーザーのディレクトリに移動
			File beforFile = DirectoryUtil.getAnnotationGraffitiDir_forGuest();
			File afterFile = DirectoryUtil.getAnnotationGraffitiDir();
			try {
				// A failed annotation move is ignored; the result stays true because the database
				// itself was moved.
				FileUtils.moveDirectory(beforFile, afterFile);
			} catch (IOException ioe) {
			}
		}

		//DBを開く
		NativeMethodBase.instance.nativeMethodInitWithDBPath(dist.getAbsolutePath(), false);
		
		return result;
	}
	
	
	public static File getSyncBKPath(){
		File path = getCurrentUserPath();
		if(path == null){
			path = getAvailablePath();
		}
		// Example: a user path of <dir>/123 gives <dir>/123_bk.
		return new File(path.getAbsolutePath() + "_bk");
	}
	
	public static byte[] fromString(String str) {
		// Reads hex pairs: "0aff" gives {0x0a, (byte)0xff}. An odd trailing character is dropped,
		// and a non-hex pair throws NumberFormatException.
		int length = str.length() / 2;
		byte[] buffer = new byte[length];
		for (int i = 0; i < length; i++) {
			int cd = Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16) & 0xff;
			buffer[i] = (byte)cd;
		}
		return buffer;
	}
	
	public static String toString(byte[] buf) {
		if (buf == null) {
			return null;
		}
		final StringBuilder builder = new StringBuilder();
		for (int bite : buf) {
			// Masking turns byte -1 into 255, so it prints "ff" instead of a sign-extended value.
			builder.append(String.format("%02x", bite & 0xff));
		}
		return builder.toString();
	}
	
	public static synchronized HashMap<String, String> getLoginInformation() {
		HashMap<String, String> map = new HashMap<String, String>();
		String loginId = null;
		String memberId = null;
		String password = null;
		// The provider stores each value as AES ciphertext written out in hex by
		// saveLoginInformation.
		String strEnLoginId = getAccountProperty("mail", false);
		String strEnMemberId = getAccountProperty("bookwebid", false);
		String strEnPassword = getAccountProperty("password", false);
		try {
			if(strEnLoginId != null && strEnLoginId.length() > 0){
			loginId = new String(
					getCipher(Cipher.DECRYPT_MODE).doFinal(fromString(strEnLoginId)));
			}
			if(strEnMemberId != null && strEnMemberId.length() > 0){
				memberId = new String(getCipher(Cipher.DECRYPT_MODE).doFinal(
						fromString(strEnMemberId)));
			}
			if(strEnPassword != null && strEnPassword.length() > 0){
				password = new String(getCipher(Cipher.DECRYPT_MODE).doFinal(
						fromString(strEnPassword)));
			}
		} catch (Exception e) {
			// A failure stops the remaining decryptions; for example, if the member ID fails,
			// password stays null and the file fallback below runs.
			Log.d("prop", "account decrypto error.");
		}
		// The member ID is not checked here; the fallback runs only when the login ID or password
		// is empty.
		if (loginId == null || loginId.length() == 0
				|| password == null || password.length() == 0) {
			loginId = getAccountProperty("mail", true);
			memberId = getAccountProperty("bookwebid", true);
			password = getAccountProperty("password", true);
			// Copies the file values into the provider. If the file is empty too, empty strings
			// are encrypted and stored, and they decrypt back to empty, so every later call
			// repeats this fallback.
			saveLoginInformation(loginId, memberId, password);
		}

		map.put("loginId", loginId);
		map.put("memberId", memberId);
		map.put("password", password);

		return map;
	}
	
	public static synchronized boolean saveLoginInformation(
			String loginId, String memberId, String password) {
		String strEnLoginId = null;
		String strEnMemberId = null;
		String strEnPassword = null;
		try {
			// A null argument throws inside the try and ends in a false return with nothing
			// written. Both directions use the platform default charset, so they stay symmetric.
			strEnLoginId = toString(getCipher(Cipher.ENCRYPT_MODE).doFinal(
					loginId.getBytes()));
			strEnMemberId = toString(getCipher(Cipher.ENCRYPT_MODE).doFinal(
					memberId.getBytes()));
			strEnPassword = toString(getCipher(Cipher.ENCRYPT_MODE).doFinal(
					password.getBytes()));
		} catch (Exception e) {
			Log.d("prop", "account crypto error.");
			return false;
		}

		// The three writes take the lock separately, so a concurrent reader can see a mix of old
		// and new values.
		setAccountProperty("mail", strEnLoginId, false);
		setAccountProperty("bookwebid", strEnMemberId, false);
		setAccountProperty("password", strEnPassword, false);
		return true;
	}
	
	public static void setAccountProperty(String key, String value, boolean fromFile) {
		synchronized (ACCOUNT_PROP_SEMAPHORE) {
			try {
				if (value == null) {
					value = "";
				}
				if (fromFile) {
					// The file path writes encrypted XML; both exceptions and a false result from
					// writeProp are ignored.
					writeProp("account", key, value, true);
				} else {
					ContentProviderWrapper cp = new ContentProviderWrapper("account",
							Application.getContext());
					cp.putString(key, value);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * プロパティファイルのkeyの値をvalueで置き換える。keyがなければ追加する。
	 * 一時ファイルに書き出してから元のファイルと入れ替える。
	 */
	private static boolean writeProp(String type, String key, String value, boolean encrypt) {
		OutputStream outStream = null;
		InputStream inStream = null;
		try {
			File appDir = getAppDir();
			File file = new File(appDir, type + ".prop");
			File temp = new File(appDir, type + ".temp");
			XmlSerializer serializer = Xml.newSerializer();
			if (encrypt) {
				outStream = new CipherOutputStream(new BufferedOutputStream(
						new FileOutputStream(temp)), getCipher(Cipher.ENCRYPT_MODE));
			} else {
				outStream = new BufferedOutputStream(
						new FileOutputStream(temp));
			}
			serializer.setOutput(outStream, "UTF-8");
			// With no existing file, a document holding only this key is written.
			if (!file.exists()) {
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "property");
				serializer.startTag(null, key);
				serializer.text(value);
				serializer.endTag(null, key);
				serializer.endTag(null, "property");
				serializer.endDocument();
				serializer.flush();
			} else {
				XmlPullParser parser = Xml.newPullParser();
				if (encrypt) {
					inStream = new CipherInputStream(new BufferedInputStream(
							new FileInputStream(file)), getCipher(Cipher.DECRYPT_MODE));
				} else {
					inStream = new BufferedInputStream(
							new FileInputStream(file));
				}
				parser.setInput(inStream, "UTF-8");
				// copy stays true until the key's tag is seen. If it never appears, the key is
				// added before the closing property tag. For example, with key "bookwebid" and
				// value "x" on <property><mail>a</mail></property>, the output is
				// <property><mail>a</mail><bookwebid>x</bookwebid></property>. first records
				// whether the element had any text.
				boolean copy = true, first = true, itemFlag = false;
				for (int evt = parser.getEventType(); evt != parser.END_DOCUMENT; evt = parser
						.next()) {
					String name = parser.getName();
					switch (evt) {
					case XmlPullParser.START_DOCUMENT:
						serializer.startDocument(parser.getInputEncoding(), true);
						break;
					case XmlPullParser.END_DOCUMENT:
						serializer.endDocument();
						break;
					case XmlPullParser.START_TAG:
						if (name.equals(key)) {
							itemFlag = true;
							first = true;
							copy = false;
						}
						serializer.startTag(null, name);
						break;
					case XmlPullParser.END_TAG:
						if (itemFlag) {
							if (first) {
								// An empty element such as <mail/> produces no TEXT event, so the
								// value is written at its end tag instead.
								serializer.text(value);
							}
							itemFlag = false;
						}
						if (name.equals("property") && copy) {
							serializer.startTag(null, key);
							serializer.text(value);
							serializer.endTag(null, key);
						}
						serializer.endTag(null, name);
						break;
					case XmlPullParser.TEXT:
						if (itemFlag) {
							serializer.text(value);
							first = false;
						} else {
							serializer.text(parser.getText());
						}
						break;
					}
				}
				serializer.flush();
				inStream.close();
				// The old file is deleted before the temp file is renamed into its place, and the
				// rename result is not checked.
				file.delete();
			}
			outStream.close();
			temp.renameTo(file);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			// Unexpected exceptions are logged but still lead to a true return.
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	public static String getAccountProperty(String key, boolean fromFile) {
		String value = "";
		synchronized (ACCOUNT_PROP_SEMAPHORE) {
			try {
				if (fromFile) {
					value = readProp("account", key, true);
				} else {
					ContentProviderWrapper cp = new ContentProviderWrapper("account",
							Application.getContext());
					value = cp.getString(key, "");
				}
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	/**
	 * プロパティファイルからkeyの値を読み込む。読み込みに失敗した場合はファイルを削除する。
	 */
	private static String readProp(String type, String key, boolean decrypt) {
		String result = "";
		File file = null;
		File appDir = getAppDir();
		file = new File(appDir, type + ".prop");
		// A missing file reads as an empty string.
		if (!file.exists()) {
			return "";
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream inStream = null;
			if (decrypt) {
				inStream = new CipherInputStream(new BufferedInputStream(
						new FileInputStream(file)), getCipher(Cipher.DECRYPT_MODE));
			} else {
				inStream = new BufferedInputStream(
						new FileInputStream(file));
			}
			parser.setInput(inStream, "UTF-8");
			int evt = parser.getEventType();
			while (evt != parser.END_DOCUMENT) {
				String name = parser.getName();
				switch (evt) {
				case XmlPullParser.START_TAG:
					if (name.equals(key)) {
						// If the key appears more than once, the last occurrence wins.
						result = parser.nextText();
					}
					break;
				}
				evt = parser.next();
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or decrypt failure deletes the file, so later reads return an empty string.
			file.delete();
		}
		return result;
	}
	
	private static Cipher getCipher(int mode) throws Exception {
		// The first use creates the random phrase. Values encrypted under an earlier phrase cannot
		// be decrypted after it changes, which sends getLoginInformation into its fallback.
		if (getDevicePhrase().length() == 0) {
			setDevicePhrase();
		}
		String sourcePhrase = "EBOOK" + getDevicePhrase() + "EXAMPLECORP";
		// SHA-256 yields 32 bytes, and all of them form the AES-256 key.
		byte[] keyArray = MessageDigest.getInstance("SHA-256").digest(sourcePhrase.getBytes());
		SecretKeySpec key = new SecretKeySpec(keyArray, 0, 256 / 8, "AES");
		// ECB needs no IV, so the hex ciphertext alone is enough to decrypt. With PKCS5 padding,
		// the length rounds up to the next multiple of 16 bytes, so a 5-byte value becomes 16
		// bytes, or 32 hex characters.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher;
	}
	
	private static void setDevicePhrase() {
		ContentProviderWrapper cp = new ContentProviderWrapper("device",
				Application.getContext());
		// This overwrites unconditionally; getCipher calls it only when the phrase is empty.
		cp.putString("device", UUID.randomUUID().toString());
	}
	
	private static String getDevicePhrase() {
		ContentProviderWrapper cp = new ContentProviderWrapper("device",
				Application.getContext());
		return cp.getString("device", "");
	}
	
	public static File getDBDir() {
		return getAppDir();
	}
	
	public static File getAppDir() {
		return isDefaultDir() ? getDefaultAppDir() : getInternalAppDir();
	}
	
	private static File getDefaultAppDir() {
		final Context context = Application.getContext();
		final File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so internal storage
		// is used instead.
		return (dir == null) ? context.getFilesDir() : dir;
	}
	private static File getInternalAppDir() {
		return Application.getContext().getFilesDir();
	}
	
	public static boolean isDefaultDir() {
		// The comparison with Build.MODEL ignores case; a model in the list uses internal storage
		// instead of external.
		for (String model : getInternalPathModels()) {
			if (model.equalsIgnoreCase(Build.MODEL)) {
				return false;
			}
		}
		return true;
	}
	
	private static ArrayList<String> getInternalPathModels() {
		ArrayList<String> list = new ArrayList<String>(1);
		list.add("Panasonic UT-PB1");
		return list;
	}
	
	//ここにはdbが入っているパスを返す
	public static String getDatabasePath(){
		File f = getAvailablePath();
		InputStream in = null;
		OutputStream out = null;
		// A missing file is filled with the bundled asset. On failure the partial file is deleted,
		// but its path is still returned.
		if(!f.exists()){
			try {
				in = Application.getContext().getResources().getAssets().open( DB_ORIGINAL_NAME );
				out = new FileOutputStream(f.getPath());
				byte[] data = new byte[1024];
				int size;
				while ( (size = in.read(data)) != -1){
					out.write(data, 0, size);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				if(out != null){
					try { out.close(); } catch (IOException ce) { }
				}
				f.delete();
			}
		}
		return f.getPath();
	}
	
	public static String getSampleDatabasePath() {
		// Example: in logged-out mode this gives <dir>/guest.db_sample. The file is seeded from
		// the same asset but is never moved or renamed.
		String path = getAvailablePath().toString() + "_sample";
		File f = new File(path);
		InputStream in = null;
		OutputStream out = null;
		if (!f.exists()) {
			try {
				in = Application.getContext().getResources().getAssets()
						.open(DB_ORIGINAL_NAME);
				out = new FileOutputStream(f.getPath());
				byte[] data = new byte[1024];
				int size;
				while ((size = in.read(data)) != -1) {
					out.write(data, 0, size);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f.getPath();
	}
	
	public static String getDatabaseDirectory(){
		return getDBDir().getPath();
	}
}
