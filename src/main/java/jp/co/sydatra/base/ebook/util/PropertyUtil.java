/*
 * Keeps the app's persistent settings behind static getters and setters that sit on two kinds of
 * storage. Most values go through a ContentProviderWrapper opened on a named store for each call,
 * usually the one named by Application.getDefaultSharedPreferencesName. The account, library and
 * sync categories can instead live in small XML files in the property directory. writeProp writes
 * those files through a temp file, readProp reads them, and either can use an AES cipher built by
 * getCipher. Login credentials are encrypted with that cipher before they reach the account store,
 * and getLoginInformation copies them over from the older encrypted account file when the store
 * has none. Sync revisions go to a per-user XML file whose name getAvailableSyncPropName works
 * out, renaming older files on the way.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.view.BadgeManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 *設定値取得ユーティリティクラス<br>
 */
public class PropertyUtil {

	/**
	 * Lock object used only by getAccountProperty and setAccountProperty. It is a different
	 * monitor from the class lock that the synchronized static methods take, so holding one does
	 * not exclude code that holds the other.
	 */
	private final static String ACCOUNT_PROP_SEMAPHORE = "account prop semaphore";

	public static final String DROPBOX_KEY_NAME = "dropbox_key";
	public static final String DROPBOX_SECRET_NAME = "dropbox_secret";
	public static final String DROPBOX2_KEY = "dbx2_key";
	public static final String DROPBOX2_CREDENTIAL = "dbx2_credential";

	/**
	 * With isPropCrypt true the value comes from the encrypted account.prop XML file through
	 * readProp; otherwise it comes from the "account" provider store. Any exception is swallowed
	 * and gives "", so a caller cannot tell a missing key from a failed read.
	 */
	public static String getAccountProperty(String key, boolean isPropCrypt) {
		synchronized (ACCOUNT_PROP_SEMAPHORE) {
			String result = "";
			try {
				if (isPropCrypt) {
					result = readProp("account", key, true);
				} else {
					ContentProviderWrapper wrapper = new ContentProviderWrapper("account", getContext());
					result = wrapper.getString(key, "");
				}
			} catch (Exception e) {
			}
			return result;
		}
	}

	/**
	 * A null value is stored as "", so later reads and length checks see an empty string and never
	 * null. Failures are swallowed, and the caller gets no sign that the write did not happen.
	 */
	public static void setAccountProperty(String key, String value, boolean isPropCrypt) {
		synchronized (ACCOUNT_PROP_SEMAPHORE) {

			try {
				String prop = value;
				if (prop == null) {
					prop = "";
				}

				if (isPropCrypt) {
					writeProp("account", key, prop, true);
				} else {
					ContentProviderWrapper wrapper = new ContentProviderWrapper("account", getContext());
					wrapper.putString(key, prop);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns false whenever STORE_LINK is set. Otherwise it returns true for every stored account
	 * type except 1, including the default 0 that is read when no type was ever saved.
	 */
	public static boolean isOEM() {
		if (HyBookDefine.STORE_LINK)
			return false;

		int type = getMemberAccountType();
		if (type == 1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 共通プロパティ取得
	 *
	 * @param key    プロパティ名
	 * @param isPropCrypt true:暗号化して保存/読み込み false:暗号化せずに保存/読み込み
	 * @return プロパティ値
	 */
	public static boolean getLibraryProperty(String key, boolean isPropCrypt) {
		// Booleans are kept as the literal strings TRUE and FALSE. Any other stored text, a
		// missing key or a read error gives false. The method is not synchronized, unlike its
		// setter.
		String result = "";
		try {
			if (isPropCrypt) {
				result = readProp("library", key, true);
			} else {
				ContentProviderWrapper wrapper = new ContentProviderWrapper("library", getContext());
				result = wrapper.getString(key, "");
			}
		} catch (Exception e) {
		}

		return result.equals("TRUE");
	}

	/**
	 * 共通プロパティ保存
	 *
	 * @param key    プロパティ名
	 * @param value  プロパティ値
	 * @param isPropCrypt true:暗号化して保存/読み込み false:暗号化せずに保存/読み込み
	 */
	public synchronized static void setLibraryProperty(String key, boolean value, boolean isPropCrypt) {

		try {
			// This spelling must match the "TRUE" comparison in getLibraryProperty, or stored
			// flags will read back as false.
			String prop = value ? "TRUE" : "FALSE";
			if (isPropCrypt) {
				writeProp("library", key, prop, true);
			} else {
				ContentProviderWrapper wrapper = new ContentProviderWrapper("library", getContext());
				wrapper.putString(key, prop);
			}
		} catch (Exception e) {
		}
	}

	/**
	 *共通プロパティ取得
	 *
	 *@param key	プロパティ名
	 *@return プロパティ値
	 * isPropCrypt true:暗号化して保存/読み込み false:暗号化せずに保存/読み込み
	 */
	public static String getLastStartedActivity(String key, boolean isPropCrypt) {
		// Uses the same "library" store and library.prop file as the boolean library properties,
		// so its key must not clash with one of theirs. A missing value or a read error gives "".
		String result = "";
		try {
			if (isPropCrypt) {
				result = readProp("library", key, true);
			} else {
				ContentProviderWrapper wrapper = new ContentProviderWrapper("library", getContext());
				result = wrapper.getString(key, "");
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 *共通プロパティ保存
	 *
	 *@param key	プロパティ名
	 *@param value	プロパティ値
	 * isPropCrypt true:暗号化して保存/読み込み false:暗号化せずに保存/読み込み
	 */
	public synchronized static void setLastStartedActivity(String key, String value, boolean isPropCrypt) {
		// Unlike setAccountProperty, a null value is not turned into "" here; it is passed as is
		// to the wrapper or to writeProp.
		try {
			if (isPropCrypt) {
				writeProp("library", key, value, true);
			} else {
				ContentProviderWrapper wrapper = new ContentProviderWrapper("library", getContext());
				wrapper.putString(key, value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 *アカウントプロパティ初期化
	 *
	 * isPropCrypt true:暗号化して保存/読み込み false:暗号化せずに保存/読み込み
	 */
	public synchronized static void deleteAccountProperty(boolean isPropCrypt) {
		// Encrypted mode deletes the whole account.prop file, and plain mode clears the "account"
		// provider store through the wrapper's delete. Only the chosen store is cleared, so the
		// other copy of any account value stays.
		try {
			if (isPropCrypt) {
				File prop = new File(DirectoryUtil.getPropertyDir(), "account.prop");
				if (prop.exists()) prop.delete();
			} else {
				ContentProviderWrapper wrapper = new ContentProviderWrapper("account", getContext());
				wrapper.delete("prefs", "");
			}
		} catch (Exception e) {
		}
	}

	/**
	 *ログイン情報を暗号化して保存する
	 *
	 *@param mail	メールアドレス（本棚ID）
	 *@param bwId	bwId
	 *@param password	パスワード
	 */
	public synchronized static boolean saveLoginInformation(String mail, String bwId, String password) {
		// All three fields are encrypted before anything is stored, each with a new encrypt-mode
		// cipher and turned into a string by Bytes.toString. They are then stored with isPropCrypt
		// false, because they are already ciphertext. A null mail, bwId or password throws before
		// the first store, so nothing is written and false is returned.
		try {
			// パスワードの先頭・末尾半角空白除去
			if (null != password && password.length() > 0) {
				password = password.trim();
			}
			// 暗号化
			String cryptedMail = Bytes.toString(getCipher(Cipher.ENCRYPT_MODE).doFinal(mail.getBytes()));
			String cryptedBwId = Bytes.toString(getCipher(Cipher.ENCRYPT_MODE).doFinal(bwId.getBytes()));
			String cryptedPassword = Bytes.toString(getCipher(Cipher.ENCRYPT_MODE).doFinal(password.getBytes()));

			// 保存
			setAccountProperty("mail", cryptedMail, false);
			setAccountProperty("bookwebid", cryptedBwId, false);
			setAccountProperty("password", cryptedPassword, false);

		} catch (Exception e) {
			Log.d("prop", "account crypto error.");
			return false;
		}
		return true;
	}

	/**
	 * ログイン情報を復号化して返す
	 * @return ログイン情報
	 */
	public synchronized static HashMap<String, String> getLoginInformation() {

		// Reads the three ciphertexts from the plain account store and decrypts each one with
		// getCipher after Bytes.fromString. The results go into a map under the keys loginId,
		// memberId and password. An empty stored value maps to null and is not decrypted.
		HashMap<String, String> loginInfo = new HashMap<String, String>();

		String encryptedMail = getAccountProperty("mail", false);
		String encryptedBwId = getAccountProperty("bookwebid", false);
		String encryptedPassword = getAccountProperty("password", false);

		// 復号
		String id = null;
		String loginid = null;
		String password = null;
		// A decrypt failure stops the remaining steps: fields after it stay null, and that sends
		// the method into the fallback below.
		try {
			loginid = (encryptedMail != null && encryptedMail.length() > 0)?
					new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Bytes.fromString(encryptedMail))) : null;

			id = (encryptedBwId != null && encryptedBwId.length() > 0)?
					new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Bytes.fromString(encryptedBwId))) : null;

			password = (encryptedPassword != null && encryptedPassword.length() > 0)?
					new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Bytes.fromString(encryptedPassword))) : null;

		} catch (Exception e) {
			Log.d("prop", "account decrypto error.");
		}

		// When the login id or password is still empty, the values are read again from the older
		// encrypted account.prop and written back through saveLoginInformation, so the next call
		// finds them in the store. Example: the store is empty and account.prop holds a mail and a
		// password; this call returns them and leaves encrypted copies in the store. If
		// account.prop is empty too, the map gets "" for those fields, not null.
		if (loginid == null || loginid.length() == 0 ||
				password == null || password.length() == 0) {

			loginid = getAccountProperty("mail", true);
			id = getAccountProperty("bookwebid", true);
			password = getAccountProperty("password", true);
			saveLoginInformation(loginid, id, password);
		}

		// 先頭・末尾半角空白除去
		if (null != password && password.length() > 0) {
			password = password.trim();
		}
		// memberId can be null or empty even when loginId and password are set; getMemberId then
		// falls back to AccountUtil.
		loginInfo.put("loginId", loginid);
		loginInfo.put("memberId", id);
		loginInfo.put("password", password);

		return loginInfo;
	}

	/**
	 * ログイン情報のリセット
	 */
	public synchronized static void resetLoginInfo() {

		// Clears both copies, in the provider store and in the encrypted account.prop. Otherwise
		// the fallback in getLoginInformation would bring the old credentials back.
		setAccountProperty("mail", "", false);
		setAccountProperty("bookwebid", "", false);
		setAccountProperty("password", "", false);
		setAccountProperty("mail", "", true);
		setAccountProperty("bookwebid", "", true);
		setAccountProperty("password", "", true);
	}

	/**
	 * Runs the full decrypt and fallback path of getLoginInformation on every call. Being logged
	 * in means that both the login id and the password are non-empty; the member id is not
	 * checked.
	 */
	public static boolean isLogin() {
		HashMap<String, String> loginInfo = getLoginInformation();
		String loginId = loginInfo.get("loginId");
		String password = loginInfo.get("password");

		if (loginId == null || loginId.length() == 0) return false;
		if (password == null || password.length() == 0) return false;

		return true;

	}

	/**
	 * Prefers the decrypted stored member id and asks AccountUtil only when that id is null or
	 * empty.
	 */
	public static String getMemberId() {
		HashMap<String, String> loginInfo = getLoginInformation();
		String memberId = loginInfo.get("memberId");

		if (memberId != null && memberId.length() > 0)
			return memberId;

		return AccountUtil.getMemberId();
	}

	/**
	 * Stores a new random UUID as the device phrase. Replacing it changes the key that getCipher
	 * derives, so values encrypted under the old phrase can no longer be decrypted.
	 */
	private static void setDevicePhrase() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper("device", getContext());
		wrapper.putString("device", UUID.randomUUID().toString());
	}

	/**
	 * An empty result means no phrase has been created yet; getCipher checks for that to create
	 * one on first use.
	 */
	private static String getDevicePhrase() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper("device", getContext());
		return wrapper.getString("device", "");
	}

	/**
	 * The count lives in its own "dbEntryUpdate" store, not in the default preferences. A read
	 * returns 0 until something is written.
	 */
	public static void setDBEntryUpdate(int count) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper("dbEntryUpdate", getContext());
		wrapper.putInt("dbEntryUpdate", count);
	}

	public static int getDBEntryUpdate() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper("dbEntryUpdate", getContext());
		return wrapper.getInt("dbEntryUpdate", 0);
	}

	/**
	 * Chooses the base name of the sync revision file and moves older files to that name. An
	 * existing <memberId>_sync.prop wins. Otherwise an existing <loginId>_sync.prop is renamed to
	 * the member name when a member id exists, or used as it is. Otherwise, unless AccountUtil
	 * reports a logout, the legacy sync.prop is renamed to the member or login name. With no file
	 * at all, the member name is returned if there is a member id, else the login name.
	 */
	private static String getAvailableSyncPropName() {
		String memberId = getMemberId();
		String syncMemberId = null;
		File syncMember = null;
		if (memberId != null && memberId.length() > 0) {
			syncMemberId = memberId + "_sync";
		}
		HashMap<String, String> loginInfo = getLoginInformation();
		String loginId = loginInfo.get("loginId");
		// String concatenation turns a null login id into the name null_sync.
		String syncLoginId = loginId + "_sync";

		//すでに会員IDでsyncされている場合はユーザーIDは無視
		if (syncMemberId != null)
			syncMember = new File(DirectoryUtil.getPropertyDir(), syncMemberId + ".prop");

		// syncMember stays null when there is no member id, so this check also covers the case of
		// a missing member.
		if (syncMember != null && syncMember.exists()) {
			return syncMemberId;
		}

		//すでにログインIDでsyncされている場合は会員IDがあれば変換
		File syncLogin = new File(DirectoryUtil.getPropertyDir(), syncLoginId + ".prop");
		// Example: member id m1 and only u1_sync.prop present. The file becomes m1_sync.prop and
		// m1_sync is returned, so later calls stop at the first branch. syncMember is non-null
		// here because memberId is non-empty.
		if (syncLogin.exists()) {
			if (memberId != null && memberId.length() > 0) {
				syncLogin.renameTo(syncMember);
				return syncMemberId;
			}
			return syncLoginId;
		}

		//旧「sync」があれば、会員IDがあれば「会員ID」、なければ「ログインID」へ変換
		if (!AccountUtil.isLoggedout()) {
			File sync = new File(DirectoryUtil.getPropertyDir(), "sync.prop");
			if (sync.exists()) {
				if (syncMember != null) {
					sync.renameTo(syncMember);
					return syncMemberId;
				}
				sync.renameTo(syncLogin);
				return syncLoginId;
			}
		}

		// Reached when no sync file exists yet; the first setSyncProperty then creates the file
		// under this name through writeProp.
		if (syncMemberId == null)
			return syncLoginId;
		else
			return syncMemberId;
	}

	/**
	 * A missing file, a missing key, empty text and non-numeric text all return 0: readProp gives
	 * "" or the raw text, and parseInt throws into the catch.
	 */
	public static int getSyncProperty(String key) {
		try {
			String prop = readProp(getAvailableSyncPropName(), key, false);
			return Integer.parseInt(prop);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A null or empty key is ignored. The revision is stored as decimal text in an unencrypted XML
	 * file named by getAvailableSyncPropName.
	 */
	public static synchronized void setSyncProperty(String key, int revision) {
		try {
			if (key != null && key.length() > 0)
				writeProp(getAvailableSyncPropName(), key, Integer.toString(revision), false);
		} catch (Exception e) {
		}
	}

	/**
	 * Moves the legacy sync.prop into a backup folder under the database directory as
	 * <userid>_sync.prop, creating the folder if needed. True only means no exception was thrown;
	 * if sync.prop does not exist, nothing moves and true is still returned.
	 */
	public static synchronized boolean backupUserSyncProp(String userid) {
		try {
			File backupDir = new File(DirectoryUtil.getDBDir(), "backup");
			if (!backupDir.exists()) {
				backupDir.mkdir();
			}
			File syncProp = new File(DirectoryUtil.getPropertyDir(), "sync.prop");
			File backup = new File(backupDir, userid + "_sync.prop");
			syncProp.renameTo(backup);

			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Deletes every file in the backup folder whose path ends in sync.prop, which matches each
	 * <userid>_sync.prop backup. A missing folder does nothing and returns true.
	 */
	public static synchronized boolean deleteallSyncProp() {
		try {
			File backupDir = new File(DirectoryUtil.getDBDir(), "backup");
			if (backupDir.isDirectory()) {
				File[] files = backupDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].getAbsolutePath().endsWith("sync.prop")) {
						files[i].delete();
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Reverses backupUserSyncProp by moving <userid>_sync.prop back to the legacy sync.prop name,
	 * where getAvailableSyncPropName can later adopt it. A missing backup changes nothing and
	 * still returns true.
	 */
	public static synchronized boolean restoreUserSyncProp(String userid) {
		try {

			File backupDir = new File(DirectoryUtil.getDBDir(), "backup");
			File backup = new File(backupDir, userid + "_sync.prop");
			if (backup.exists()) {
				File syncProp = new File(DirectoryUtil.getPropertyDir(), "sync.prop");
				backup.renameTo(syncProp);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds a new AES cipher in the given mode on every call. The key is the 32-byte SHA-256
	 * digest of a fixed prefix, the per-install device phrase and a fixed suffix, so everything
	 * encrypted depends on that phrase. ECB mode with PKCS5 padding needs no IV, so the same key
	 * setup works for both encrypting and decrypting.
	 */
	private static Cipher getCipher(int mode) throws Exception{

		// Creates the device phrase on first use. The phrase is then read back from the store, not
		// taken from the value just written, so the key always matches what later calls will read.
		if (getDevicePhrase().length() == 0)
			setDevicePhrase();

		String devicePhrase = getDevicePhrase();

		String secret = "EBOOK" + devicePhrase + "EXAMPLECORP";

		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		messageDigest.update(secret.getBytes());
		byte[] secretKey = messageDigest.digest();
		// SHA-256 yields exactly 32 bytes, so the full digest is used as a 256-bit AES key.
		SecretKeySpec spec = new SecretKeySpec(secretKey, 0, 32, "AES");
		Cipher cipher = Cipher.getInstance("AES" + "/" + "ECB" + "/" + "PKCS5Padding");
		cipher.init(mode, spec);
		return cipher;
	}

	/**
	 * Reads <category>.prop from the property directory: an XML document whose root holds one
	 * child element per key. Returns the text of the element named key. A missing file or key
	 * gives "". If the key appears more than once the last one wins, because value is overwritten
	 * on each match.
	 */
	private static String readProp(String category, String key, boolean isEncrypt) {

		String value = "";
		File propFile = null;
		XmlPullParser pp;
		InputStream stream = null;

		try {
			propFile = new File(DirectoryUtil.getPropertyDir(), category + ".prop");
			if (!propFile.exists())
				return "";

			pp = Xml.newPullParser();

			if (isEncrypt) {
				// In encrypted mode the file is decrypted while the parser reads it. A different
				// key or a damaged file shows up as an exception from the cipher or the parser.
				stream = new CipherInputStream(new BufferedInputStream(new FileInputStream(propFile)), getCipher(Cipher.DECRYPT_MODE));
			} else {
				stream = new BufferedInputStream(new FileInputStream(propFile));
			}

			pp.setInput(stream, "UTF-8");

			for (int event = pp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pp.next()) {
				String tag = pp.getName();

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					if (tag.equals(key)) {
						// nextText returns the element's text and moves to its end tag; an element
						// that holds child elements makes it throw.
						value = pp.nextText();
					}
					break;

				case XmlPullParser.TEXT:
				case XmlPullParser.END_TAG:
				case XmlPullParser.END_DOCUMENT:
					break;
				}
			}

			stream.close();
			stream = null;
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or decrypt failure deletes the file. The next read then finds no file and
			// returns "", and the next write starts a new document.
			propFile.delete();
		}

		return value;
	}

	/**
	 * Sets one key in <category>.prop by writing a complete new copy to <category>.temp and
	 * renaming it over the original, so a failure partway leaves the old file in place. With no
	 * existing file it writes a document that holds only property and the key. Otherwise it passes
	 * the old document through the parser into the serializer, replacing the key or adding it at
	 * the end.
	 */
	private static boolean writeProp(String category, String key, String value, boolean isEncrypt) {

		File propFile = null;
		File tempFile = null;
		XmlSerializer ser;
		XmlPullParser pp;
		InputStream stream = null;
		OutputStream outStream = null;
		boolean result = true;

		try {
			propFile = new File(DirectoryUtil.getPropertyDir(), category + ".prop");
			tempFile = new File(DirectoryUtil.getPropertyDir(), category + ".temp");
			ser = Xml.newSerializer();

			if (isEncrypt) {
				// Encryption wraps the temp file's output, so the new file is ciphertext whenever
				// isEncrypt is true.
				outStream = new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)), getCipher(Cipher.ENCRYPT_MODE));
			} else {
				outStream = new BufferedOutputStream(new FileOutputStream(tempFile));
			}

			ser.setOutput(outStream, "UTF-8");

			// Example: no file, key rev, value 7. The result is an XML declaration followed by
			// <property><rev>7</rev></property>.
			if (!propFile.exists()) {
				ser.startDocument("UTF-8", true);
				ser.startTag(null, "property");
				ser.startTag(null, key);
				ser.text(value);
				ser.endTag(null, key);
				ser.endTag(null, "property");
				ser.endDocument();
				ser.flush();
			} else {
				pp = Xml.newPullParser();
				if (isEncrypt) {
					// The old file is decrypted with the same key derivation, so it must have been
					// written in the same mode as this call uses.
					stream = new CipherInputStream(new BufferedInputStream(new FileInputStream(propFile)), getCipher(Cipher.DECRYPT_MODE));
				} else {
					stream = new BufferedInputStream(new FileInputStream(propFile));
				}
				pp.setInput(stream, "UTF-8");
				// tagwrite is false while inside the element being replaced, textwrite records
				// whether the new value was already written for it, and writed records that the
				// key was found at all.
				boolean tagwrite = true;
				boolean textwrite = true;
				boolean writed = false;

				for (int event = pp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pp.next()) {
					String tag = pp.getName();

					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						ser.startDocument(pp.getInputEncoding(), true);
						break;

					case XmlPullParser.START_TAG:
						// The start tag of the target element is still copied; only its content is
						// replaced.
						if (tag.equals(key)) {
							writed = true;
							tagwrite = false;
							textwrite = false;
						}

						ser.startTag(null, tag);
						break;

					case XmlPullParser.TEXT:
						// Text inside the target element is replaced by the new value. All other
						// text, including whitespace between elements, is copied as read.
						if (!tagwrite) {
							ser.text(value);
							textwrite = true;
						} else {
							ser.text(pp.getText());
						}
						break;

					case XmlPullParser.END_TAG:
						if (!tagwrite) {
							// An empty target element such as <rev/> produces no TEXT event, so
							// the value is written here before its end tag.
							if (!textwrite) ser.text(value);
							tagwrite = true;
						}

						// 対象キーが無ければpropertyの末尾に追加
						if (tag.equals("property") && writed == false) {
							// Example: <property><a>1</a></property> with key b and value 2
							// becomes <property><a>1</a><b>2</b></property>. With key a and value
							// 5 it becomes <property><a>5</a></property>.
							ser.startTag(null, key);
							ser.text(value);
							ser.endTag(null, key);
						}
						ser.endTag(null, tag);
						break;

					case XmlPullParser.END_DOCUMENT:
						ser.endDocument();
						break;
					}
				}

				ser.flush();

				stream.close();
				stream = null;
				// The original is deleted only after the whole document has been copied; the temp
				// file takes its name further down.
				propFile.delete();
			}
			// Closing pushes the buffered bytes into the temp file, and in encrypted mode also the
			// final padded cipher block, so it has to happen before the rename.
			outStream.close();
			outStream = null;
			tempFile.renameTo(propFile);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) stream.close();
				if (outStream != null) outStream.close();
			} catch (Exception e2) {
			}
		}

		return result;
	}

	/**
	 * One limit of 3 applies to both the reader and the store search histories.
	 */
	public static int getMaxSearchHistory() {
		return MAX_SEARCH_HISTORY;
	}

	/**
	 * Prefix for the reader search history; the slot index 0 to 2 is appended to form each key.
	 */
	private static final String KEY_SEARCH_HISTORY = "search_history";

	/**
	 * ストア検索履歴のキー
	 */
	private static final String KEY_STORE_SEARCH_HISTORY = "store_search_history";

	private static final int MAX_SEARCH_HISTORY = 3;

	/**
	 * 共通Contextの取得
	 * @return Context
	 */
	public static Context getContext() {
		// Every accessor gets its context from here, so each store is opened with the application
		// context.
		return Application.getContext();
	}

	/*
	 * 会員アカウント種別
	 */
	public static int getMemberAccountType() {
		// Like most accessors below, this opens a new wrapper on the store named by
		// Application.getDefaultSharedPreferencesName and reads one key with a default. An unset
		// type reads 0, which isOEM treats as any type other than 1.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("member_account_type", 0);
	}

	public static void setMemberAccountType(int memberAccountType) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("member_account_type", memberAccountType);
	}

	/**
	 * 海外ユーザー警告ダイアログを表示するか
	 * @return true:表示する
	 */
	public static boolean getShowOverseaMemberDialog() {
		// Defaults to false, so nothing asks for the dialog until true has been stored.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("show_oversea_member_dialog", false);
	}

	/**
	 * 海外ユーザー警告ダイアログを表示するか
	 *
	 * @param showDialog Boolean
	 */
	public static void setShowOverseaMemberDialog(boolean showDialog) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("show_oversea_member_dialog", showDialog);

	}

	/*
	 * 共通設定取得
	 */
	public static int getCommonSideMenuRange() {
		// Stored as an int that reads 0 until set; this class gives the values no meaning of its
		// own.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("common_side_range", 0);
	}

	public static void setCommonSideMenuRange(int range) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("common_side_range", range);
	}

	/**
	 * 共通の画面向き設定取得
	 *
	 * @return 画面向き
	 */
	public static int getCommonScreenOrientation() {
		// The shared screen orientation is an int that reads 0 until set.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("common_screen_orientation", 0);
	}

	/**
	 * 共通の画面向き設定保存
	 *
	 * @param orientation 画面向き
	 */
	public static void setCommonScreenOrientation(int orientation) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("common_screen_orientation", orientation);
	}

	/**
	 * Install-update flag in the default store; it reads false until setUpdate(true).
	 */
	public static boolean isUpdate() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("application_install_update", false);
	}

	public static void setUpdate(boolean update) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("application_install_update", update);
	}

	/**
	 * The badge type string itself is the preference key, so each type has its own flag, true by
	 * default. A type equal to another key in this store would share that key's value.
	 */
	public static boolean isDisplayBadge(String type) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean(type, true);
	}

	public static void setDisplaybadge(String type, boolean display) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean(type, display);
	}

	/**
	 * Gesture back control reads false until set.
	 */
	public static boolean isGestureBackControl() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("gesture_back_control", false);
	}

	public static void setGestureBackControl(boolean isGestureBackControl) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("gesture_back_control", isGestureBackControl);
	}

	/*
	 * 本棚画面設定
	 */
	public static int getLibraryLastBookShelfId() {
		// The last shelf is recorded as an id plus separate smart and locked flags;
		// getLibraryResumeOpenDefaultBookShelf combines the two flags.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("library_last_bookshelf_id", 0);
	}

	public static void setLibraryLastOpenedBookShelf(int bsid) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("library_last_bookshelf_id", bsid);
	}

	public static boolean isLibraryLastBookShelfSmart() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("library_last_bookshelf_smart", false);
	}

	public static void setLibraryLastBookShelfSmart(boolean smart) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("library_last_bookshelf_smart", smart);
	}

	public static boolean isLibraryLastBookShelfLocked() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("library_last_bookshelf_locked", false);
	}

	public static void setLibraryLastBookShelfLocked(boolean locked) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("library_last_bookshelf_locked", locked);
	}


	/**
	 * Each library layout (biaxial, grid, list) keeps its own scale, 1.0 when unset, so changing
	 * one layout's zoom leaves the others alone.
	 */
	public static float getLibraryDisplayScaleBiaxial() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getFloat("library_display_scale_biaxial", 1.0f);
	}

	public static void setLibraryDisplayScaleBiaxial(float scale) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putFloat("library_display_scale_biaxial", scale);
	}

	public static float getLibraryDisplayScaleGrid() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getFloat("library_display_scale_grid", 1.0f);
	}

	public static void setLibraryDisplayScaleGrid(float scale) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putFloat("library_display_scale_grid", scale);
	}

	public static float getLibraryDisplayScaleList() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getFloat("library_display_scale_list", 1.0f);
	}

	public static void setLibraryDisplayScaleList(float scale) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putFloat("library_display_scale_list", scale);
	}

	/**
	 * Auto import, auto download and the ebook-only filter all read false until set.
	 */
	public static boolean isLibraryAutoImport() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("library_auto_import", false);
	}

	public static void setLibraryAutoImport(boolean autoImport) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("library_auto_import", autoImport);
	}

	public static boolean isLibraryAutoDownload() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("library_auto_download", false);
	}

	public static void setLibraryAutoDownload(boolean autoDownload) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("library_auto_download", autoDownload);
	}

	public static boolean isLibraryDisplayOnlyEbook() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("library_only_ebook", false);
	}

	public static void setLibraryDisplayOnlyEbook(boolean displayOnlyEbook) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("library_only_ebook", displayOnlyEbook);
	}

	/**
	 * Download status and preorder display default to true, unlike the other library flags.
	 */
	public static boolean isLibraryDownloadStatus() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("library_download_status", true);
	}

	public static void setLibraryDownloadStatus(boolean displayDwonloadStatus) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("library_download_status", displayDwonloadStatus);
	}

	public static boolean isLibraryPreorder() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("library_preorder_status", true);
	}

	public static void setLibraryPreorder(boolean isPreorder) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("library_preorder_status", isPreorder);
	}


	/**
	 * Old-control mode reads false until set.
	 */
	public static boolean isLibraryUseOldControl() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("library_use_old_control", false);
	}

	public static void setLibraryUseOldControl(boolean useOldControl) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("library_use_old_control", useOldControl);
	}

	/*
	 * ビューア画面設定
	 */
	public static void setBookmarkConfirmationDialogShown() {
		// One-way flag: this setter can only store true, and nothing in this class sets it back to
		// false.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("bookmark_confirmation_dialog_shown", true);
	}

	public static boolean isBookmarkConfirmationDialogShown() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("bookmark_confirmation_dialog_shown", false);
	}

	/**
	 * Bookmark editing and the delete-bookmark dialog both default to true.
	 */
	public static boolean canEditBookmark() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("edit_bookmark", true);
	}

	public static void setEditBookmark(boolean edit) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("edit_bookmark", edit);
	}

	public static boolean getShowDeleteBookmarkDialog() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("show_delete_bookmark_dialog", true);
	}

	public static void setShowDeleteBookmarkDialog(boolean show) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("show_delete_bookmark_dialog", show);
	}

	/**
	 * 閲覧履歴を取得します。
	 *
	 * @return 閲覧履歴
	 */
	public static String getBrowseHistory() {
		// Browse history is kept as one string, "" when unset; this class does not parse or split
		// it.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getString("browse_history_list", "");
	}

	/**
	 * 閲覧履歴を設定します。
	 *
	 * @param history 閲覧履歴
	 */
	public static void setBrowseHistory(String history) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putString("browse_history_list", history);
	}

	/*
	 * もっと見るの押下回数
	 */
	public static String getBrowseMoreCount() {
		// Same single-string storage as the browse history, under its own key.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getString("browse_more_count_list", "");
	}

	public static void setBrowseMoreCount(String history) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putString("browse_more_count_list", history);
	}

	/**
	 * The brightness level defaults to 50, while page_brightness_system defaults to true, so a
	 * fresh install reports system brightness.
	 */
	public static int getPageBrightness() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_brightness", 50);
	}

	public static void setPageBrightness(int btightness) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_brightness", btightness);
	}

	public static boolean isPageBrightnessSystem() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_brightness_system", true);
	}

	public static void setPageBrightnessSystem(boolean system) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_brightness_system", system);
	}

	/**
	 * The sleep flag reads false until set.
	 */
	public static boolean isPageInvalidSleep() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_sleep", false);
	}

	public static void setPageInvalidSleep(boolean sleep) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_sleep", sleep);
	}

	/**
	 * Page colour and margin are ints that read 0 until set.
	 */
	public static int getPageColor() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_color", 0);
	}

	public static void setPageColor(int color) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_color", color);
	}

	public static int getPageMargin() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_margin", 0);
	}

	public static void setPageMargin(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_margin", value);
	}

	/**
	 * Font size is a float that reads 1.0 until set.
	 */
	public static float getPageFontSize() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getFloat("page_font_size", 1.0f);
	}

	public static void setPageFontSize(float value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putFloat("page_font_size", value);
	}

	public static int getPageBinding() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_binding", 0);
	}

	public static void setPageBinding(int binding) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_binding", binding);
	}

	/**
	 * Stored under the key page_topmargin_mode; saved values are found only under that exact key.
	 */
	public static int getPageTopMargin() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_topmargin_mode", 0);
	}

	public static void setPageTopMargin(int margin) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_topmargin_mode", margin);
	}

	/**
	 * Tap and double-tap handling both default to true.
	 */
	public static boolean isPageOnTap() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_ontap", true);
	}

	public static void setPageOnTap(boolean onTap) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_ontap", onTap);
	}

	public static int getPageTapNavigation() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_tapnavigation_value", 0);
	}

	public static void setPageTapNavigation(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_tapnavigation_value", value);
	}

	public static boolean isPageOnDoubleTap() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_ondoubletap", true);
	}

	public static void setPageOnDoubleTap(boolean onTap) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_ondoubletap", onTap);
	}

	/**
	 * The keys are spelled page_enbable_graffiti and page_enbable_qrcode, and saved values are
	 * found only under those spellings. Graffiti defaults to on, the QR code to off.
	 */
	public static boolean isEnableGraffiti() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_enbable_graffiti", true);
	}

	public static void setEnableGraffiti(boolean enable) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_enbable_graffiti", enable);
	}

	public static boolean isEnableQRCode() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_enbable_qrcode", false);
	}

	public static void setEnableQRCode(boolean enable) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_enbable_qrcode", enable);
	}

	/**
	 * The title flag reads true until set.
	 */
	public static boolean isPageShowTitle() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_showtitle", true);
	}

	/**
	 * Reads the same key, secret_book_info_checked, as getSecretBookInfoDialogCheked but with
	 * default true instead of false, so the two differ only while the key is unset.
	 */
	public static boolean getBookInfoDialogChecked() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("secret_book_info_checked", true);
	}

	/**
	 * The parameter is named hide, but it is stored as given under page_showtitle, which
	 * isPageShowTitle returns as the show flag.
	 */
	public static void setPageShowTitle(boolean hide) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_showtitle", hide);
	}

	public static boolean isPageHideStatusBar() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_statusbar", false);
	}

	public static void setPageHideStatusBar(boolean hide) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_statusbar", hide);
	}

	/**
	 * Portrait styles default to 1. Landscape styles default to 1 on tablets and 2 otherwise,
	 * decided by DeviceUtil.isTablet when the value is read.
	 */
	public static int getPageStyleTextPortrait() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_style_text_port", 1);
	}

	public static void setPageStyleTextPortrait(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_style_text_port", value);
	}

	public static int getPageStyleTextLandscape() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_style_text_land", DeviceUtil.isTablet() ? 1 : 2);
	}

	public static void setPageStyleTextLandscape(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_style_text_land", value);
	}

	public static int getPageStyleComicPortrait() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_style_comic_port", 1);
	}

	public static void setPageStyleComicPortrait(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_style_comic_port", value);
	}

	public static int getPageStyleComicLandscape() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_style_comic_land", DeviceUtil.isTablet() ? 1 : 2);
	}

	public static void setPageStyleComicLandscape(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_style_comic_land", value);
	}

	/**
	 * The volume-button mode defaults to 1.
	 */
	public static int getPageVolumeButton() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_volumebutton_value", 1);
	}

	public static void setPageVolumeButton(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_volumebutton_value", value);
	}

	/**
	 * The font index defaults to HyBookDefine.DEFAULT_FONT_INDEX when unset.
	 */
	public static int getPageFontIndex() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_fontindex", HyBookDefine.DEFAULT_FONT_INDEX);
	}

	public static void setPageFontIndex(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_fontindex", value);
	}

	/**
	 * ビューアーで一番最後に開かれた本のIDを取得
	 *
	 * @return Int
	 */
	public static int getPageLastBookId() {
		// -1 means that no last book has been stored.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_lastbook", -1);
	}

	/**
	 * ビューアーで一番最後に開かれた本のIDを設定
	 *
	 * @param bookId BookId
	 */
	public static void setPageLastBookId(int bookId) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_lastbook", bookId);
	}

	/**
	 * OMFが有効かどうかを取得
	 *
	 * @return Boolean
	 */
	public static boolean isPageOMFEnabled() {
		// The OMF flag reads false until set.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_omf_enabled", false);
	}

	/**
	 * OMFが有効かどうかを設定
	 * @param enabled Boolean
	 */
	public static void setPageOMFEnabled(boolean enabled) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_omf_enabled", enabled);
	}

	/**
	 * The always-show side menu flag reads false until set.
	 */
	public static boolean isPageSideMenuAlways() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_sidemenu_always", false);
	}

	public static void setPageSideMenuAlways(boolean always) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_sidemenu_always", always);
	}

	/**
	 * The setting visibilities are kept as one int, 0 when unset.
	 */
	public static int getPageSettingVisibilities() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_setting_visibilities", 0);
	}

	public static void setPageSettingVisibilities(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_setting_visibilities", value);
	}

	public static boolean isPageTraceZoomMaskTransparent() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_tracezoom_mask_transparent", true);
	}

	public static void setPageTraceZoomMaskTransparent(boolean transparent) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_tracezoom_mask_transparent", transparent);
	}

	/**
	 * The default colour is resolved from R.color.annotation_blue on each read, so an unset value
	 * follows the resource.
	 */
	public static int getPageGraffitiColor() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_graffiti_color", ContextCompat.getColor(Application.getContext(), R.color.annotation_blue));
	}

	public static void setPageGraffitiColor(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_graffiti_color", value);
	}

	public static int getPageGraffitiWidth() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_graffiti_width", 1);
	}

	public static void setPageGraffitiWidth(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_graffiti_width", value);
	}
	
	public static int getLatestAnnotationColor() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_annotation_color", ContextCompat.getColor(Application.getContext(), R.color.annotation_blue));
	}

	public static void setLatestAnnotationColor(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_annotation_color", value);
	}

	/**
	 * The last annotation type is a boolean, false until set.
	 */
	public static boolean getLatestAnnotationType() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("page_annotation_type", false);
	}

	public static void setLatestAnnotationType(boolean value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_annotation_type", value);
	}

	/**
	 * The bookmark colour defaults to R.color.annotation_red, unlike the blue annotation and
	 * graffiti defaults.
	 */
	public static int getLatestBookMarkColor() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("page_bookmark_color", ContextCompat.getColor(Application.getContext(), R.color.annotation_red));
	}

	public static void setLatestBookMarkColor(int value) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("page_bookmark_color", value);
	}
	
	/*
	 * ストア画面設定
	 */
	/**
	 * ストアのセーフサーチ設定を取得する。
	 * @return true：セーフサーチON false：セーフサーチOFF
	 */
	public static boolean isStoreSafeSearch() {
		// Safe search reads true until set.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("store_safesearch", true);
	}
	/**
	 * ストアのセーフサーチ設定を保存する。<br>
	 * セーフサーチフラグは、NetConfigにも保存される。
	 * @param safeSearch
	 */
	public static void setStoreSafeSearch(boolean safeSearch) {
		// Also copies the flag into NetConfig.safeSearch, so the in-memory value matches the
		// stored one right away.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("store_safesearch", safeSearch);
		NetConfig.safeSearch = safeSearch;

	}

	/**
	 *分冊表示
	 * @return
	 */
	public static boolean visibleFascicle() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("store_visibleFascicle", false);
	}

	/**
	 *分冊表示
	 */
	public static void setVisibleFascicle(boolean safeSearch) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("store_visibleFascicle", safeSearch);
		// Writing the fascicle flag also refreshes NetConfig.safeSearch from the stored safe
		// search value, keeping the in-memory copy in step with the store.
		NetConfig.safeSearch = isStoreSafeSearch();

	}

	/**
	 * eBookのみ表示フラグを参照
	 */
	public static boolean isStoreDisplayOnlyEbook() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("store_only_ebook", false);
	}

	public static void setStoreDisplayOnlyEbook(boolean displayOnlyEbook) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("store_only_ebook", displayOnlyEbook);
	}

	/**
	 * 読み放題表示フラグを参照
	 */
	public static boolean isStoreDisplayOnlyReader() {
		// Always returns false; the store_only_reader value written by setStoreDisplayOnlyReader
		// is not read back here.
		return false;
	}

	public static void setStoreDisplayOnlyReader(boolean readerFilter) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("store_only_reader", readerFilter);
		// The reader filter is copied to NetConfig.readerFilter as soon as it is set.
		NetConfig.readerFilter = readerFilter;
	}

	/**
	 * Always returns false, whatever setStoreStopped has stored.
	 */
	public static boolean isStoreStopped() { return false; }

	public static void setStoreStopped(boolean stoppted) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putBoolean("store_stopped", stoppted);
	}

	/**
	 * [selected]選択されているデバイス
	 * 1: タブレット
	 * @param selected
	 */
	public static void setStoreViewDeviceSelect(int selected) {
		// The stored selection is what getStoreLayoutType and setStoreLayoutType use to choose the
		// tablet or smartphone key.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("store_device_select", selected);
	}

	public static int getStoreViewDeviceSelect() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		// -1 when no device has been selected; the layout accessors treat every value other than 1
		// as the smartphone case.
		return wrapper.getInt("store_device_select", -1);
	}

	/**
	 * bookmarkをTorstで表示させるか
	 * @param torst true:する false:しない
	 */
	public static void setStoreBookMarkTorst(boolean torst) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("store_bookmark_torst", torst);
	}

	/**
	 * bookmarkをTorstで表示させるか
	 * @return [torst]
	 */
	public static boolean isStoreBookMarkTorst() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		// The bookmark toast flag defaults to true.
		return wrapper.getBoolean("store_bookmark_torst", true);
	}

	public static boolean isThumbnailViewMode() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("store_thumbnail_mode", false);
	}

	public static void setStoreThumbnailViewMode(boolean mode) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("store_thumbnail_mode", mode);
	}
	/**
	 * ブックマーク一覧へ取得するための検索条件
	 * @param pram
	 */
	public static void setStoreBookMarkListPram(String pram) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putString("store_bookmark_list_pram", pram);
	}

	public static String getStoreBookMarkListPram() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getString("store_bookmark_list_pram", "");
	}

	public static void setStoreBookMarkListTitle(String title) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putString("store_bookmark_list_title", title);
	}

	public static String getStoreBookMarkListTitle() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getString("store_bookmark_list_title", "");
	}
	/**
	 * Access failures are kept as one string, "" when unset.
	 */
	public static void setRateAccessFailsPram(String pram) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putString("rate_access_fails", pram);
	}

	public static String getRateAccessFailsPram() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getString("rate_access_fails", "");
	}

	/**
	 * メインのチュートリアルを表示済みか
	 * @return tutorial
	 */
	@Deprecated
	public static boolean isMainTutorialShown() {
		// Deprecated tutorial flag, still read from and written to main_tutorial_shown.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("main_tutorial_shown", false);
	}
	@Deprecated
	public static void setMainTutorialShown(boolean shown) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("main_tutorial_shown", shown);
	}

	/**
	 * チュートリアル画面種別を保存
	 * @param guideType guideType
	 */
	public static void setTutorialScreenType(int guideType) {
		// The tutorial screen type reads 0 until set.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("tutorial_screen_type", guideType);
	}

	/**
	 * チュートリアル画面種別を取得
	 * @return guideType
	 */
	public static int getTutorialScreenType() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("tutorial_screen_type", 0);
	}

	/**
	 * 初回起動画面(起動方法選択)を表示済みか
	 * @param shown shown
	 */
	public static void setScreenSelectionDialogShown(boolean shown) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("screen_selection_dialog_shown", shown);
	}

	/**
	 * 初回起動画面(起動方法選択)を表示済み
	 * @return if true: 表示済み False: 未済
	 */
	public static boolean isScreenSelectionDialogShown() {
		// Reads false until the selection dialog is recorded as shown.
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("screen_selection_dialog_shown", false);
	}

	/**
	 * 初回起動画面(起動方法選択)後の選択画面を表すクラスを保存
	 * @param className className
	 */
	public static void setScreenSelectionAtBoot(String className) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putString("screen_selection_at_boot", className);
	}

	/**
	 * 初回起動画面(起動方法選択)後の選択画面を表すクラスを取得
	 * @return if 選択画面を表すクラス
	 */
	public static String getScreenSelectionAtBoot() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// "" means that no boot screen class was saved.
		return wrapper.getString("screen_selection_at_boot", "");
	}

	/**
	 * 起動方法選択を行うか
	 *
	 * @return true：行う false：行わない
	 */
	public static boolean isUseScreenSelectionAtBoot() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// Boot screen selection is off by default.
		return wrapper.getBoolean("use_screen_selection_at_boot", false);
	}

	/**
	 * 起動方法選択を行うか設定
	 *
	 * @param useScreenSelection true：行う false：行わない
	 */
	public static void setUseScreenSelectionAtBoot(boolean useScreenSelection) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("use_screen_selection_at_boot", useScreenSelection);
	}

	/**
	 * サンプルファイル保存日設定
	 * @param path path
	 */
	public static void setSaveSampleFileDay(String path){
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		// The sample file and launch days are stored as strings, "" when unset.
		wrapper.putString("save_sample_file_day", path);
	}

	/**
	 * サンプルファイル保存日取得
	 * @return
	 */
	public static String getSaveSampleFileDay(){
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getString("save_sample_file_day", "");
	}

	/**
	 * 起動日設定
	 * @param path path
	 */
	public static void setSaveLaunchDay(String path){
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		wrapper.putString("save_launch_day", path);
	}

	/**
	 * 起動日取得
	 * @return
	 */
	public static String getSaveLaunchDay(){
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(context), context);
		return wrapper.getString("save_launch_day", "");
	}

	/**
	 * 初回起動画面(起動方法選択)を表示した時間を保存
	 *
	 * @param time time
	 */
	public static void setScreenSelectionTime(long time) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putLong("screen_selection_time", time);
	}

	/**
	 * 初回起動画面(起動方法選択)を表示した時間を取得
	 *
	 * @return if 初回起動画面(起動方法選択)を表示した時間
	 */
	public static long getScreenSelectionTime() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// -1 marks that no time was saved.
		return wrapper.getLong("screen_selection_time", -1);
	}

	/**
	 * [mode]BookStore, Library,Viewerのいずれか
	 * @param mode mode
	 */
	public static void setLastMode(String mode) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putString("last_mode", mode);
	}
	/**
	 * [mode]BookStore, Library,Viewerのいずれか 見つからない場合は空文字
	 * @return if mode
	 */
	public static String getLastMode() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// "" when no mode was saved.
		return wrapper.getString("last_mode", "");
	}

	/**
	 * ビューアー閉じる押したかフラグ
	 */
	public static boolean isViewerCloseByUser() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The viewer-close flag reads false until set.
		return wrapper.getBoolean("click_viewer_close_button", false);
	}

	/**
	 * ビューアー閉じる押したかフラグ
	 * @param close close
	 */
	public static void setViewerCloseByUser(boolean close) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("click_viewer_close_button", close);
	}

	/**
	 * 自動起動したビューア数を取得
	 * @return if 自動起動カウント数
	 */
	public static int getAutoStartedViewerCount() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("auto_started_viewer_count", 0);
	}

	/**
	 * ビューアー自動起動カウントを増やす
	 */
	public static void setAutoStartedViewerCount() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// Adds one by reading the current count and writing count + 1; a stored 2 becomes 3, and
		// an unset count becomes 1.
		wrapper.putInt("auto_started_viewer_count", getAutoStartedViewerCount() + 1);
	}

	/**
	 * ビューアー自動起動カウントをセットする
	 */
	public static void setAutoStartedViewerCount(int count) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// Overwrites the counter, for example to reset it to 0.
		wrapper.putInt("auto_started_viewer_count", count);

	}

	/**
	 * [date]エラーサムネイルチェク実施時間
	 * @return
	 */
	public static long getErrorThumbnailChekedTime() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// 0 means that no check time was saved.
		return wrapper.getLong("library_check_errorthumbnail", 0L);
	}

	/**
	 * [date]エラーサムネイルチェク実施時間
	 * @param date date
	 */
	public static void setErrorThumbnailCheckedTime(long date) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putLong("library_check_errorthumbnail", date);
	}

	/**
	 * [date]レビューチェック実施時間
	 * @return
	 */
	public static long getAppReviewDialogChekedTime() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// 0 means that no review check time was saved.
		return wrapper.getLong("app_review_dialog_cheked_time", 0L);
	}

	/**
	 * [date]レビューチェック実施時間
	 * @param date date
	 */
	public static void setAppReviewDialogChekedTime(long date) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putLong("app_review_dialog_cheked_time", date);
	}

	/**
	 * 見開き、デュアルページ問わず&ビューアーで開いた時、先頭ページから開く
	 *
	 * @param startFirstPage startFirstPage
	 */
	public static void setStartPageFirst(boolean startFirstPage) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("page_start_first_page_everything", startFirstPage);
	}

	/**
	 * 見開き、デュアルページ問わず&ビューアーで開いた時、先頭ページから開く設定
	 *
	 * @return if true：先頭ページから開く false 設定しない
	 */
	public static boolean isStartPageFirst() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The start-from-first-page flag reads false until set.
		return wrapper.getBoolean("page_start_first_page_everything", false);
	}

	/**
	 * シークレット書籍の編集ダイアログ保存
	 *
	 * @param cheked cheked
	 */
	public static void setSecretBookInfoDialogCheked(boolean cheked) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("secret_book_info_checked", cheked);
	}

	/**
	 * Same key as getBookInfoDialogChecked, but unset reads false here.
	 */
	public static boolean getSecretBookInfoDialogCheked() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("secret_book_info_checked", false);
	}

	/**
	 * 取り置き中は閲覧を遮断
	 *
	 * @param displayWithoutReserve displayWithoutReserve
	 */
	public static void setStoreDisplayReserve(boolean displayWithoutReserve) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("store_display_not_reserve", displayWithoutReserve);
	}

	public static boolean getStoreDisplayReserve() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The reserve display flag reads false until set.
		return wrapper.getBoolean("store_display_not_reserve", false);
	}

	/**
	 * 呼び出し元画面保存
	 *
	 * @param activityCode activityCode
	 */
	public static void setActivityCode(int activityCode) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putInt("activity_code", activityCode);
	}

	public static int getActivityCode() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// -1 means that no activity code was saved.
		return wrapper.getInt("activity_code", -1);
	}

	//==========================シークレット本棚自動ロック用

	/**
	 * シークレット書架自動ロック作動開始を計る。開始時間を保存
	 *
	 * @param locktime 開始時間
	 */
	public static void setSecretLockTimerStart(long locktime) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The start and end times of the secret shelf lock timer are stored under separate keys,
		// both 0 when unset.
		wrapper.putLong("lock_time_start", locktime);
	}

	/**
	 * シークレット書架自動ロック作動開始を計る。開始時間を取り出し
	 *
	 * @return if ストップウォッチ開始時間
	 */
	public static long getSecretLockTimeStart() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getLong("lock_time_start", 0L);
	}

	/**
	 * シークレット本棚自動ロック作動終了を計る 終了時間を保存
	 *
	 * @param locktime locktime
	 */
	public static void setSecretLockTimerEnd(long locktime) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putLong("lock_time_end", locktime);
	}

	/**
	 * シークレット本棚自動ロック作動終了を計る 終了時間を取り出し
	 *
	 * @return if 終了時間
	 */
	public static long getSecretLockTimerEnd() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getLong("lock_time_end", 0L);
	}

	/**
	 * アカウントロックによるログアウトフラグを保存
	 *
	 * @param lockedLogout lockedLogout
	 */
	public static void setAccountLokedLogout(boolean lockedLogout) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The key is spelled acount_locked_logout; saved values are found only under that
		// spelling.
		wrapper.putBoolean("acount_locked_logout", lockedLogout);
	}

	/**
	 * アカウントロックによるログアウトフラグを取得
	 *
	 * @return if Boolean
	 */
	public static boolean isAccountLokedLogout() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("acount_locked_logout", false);
	}

	/**
	 * ビューア自動ロック計測開始時間を保存
	 *
	 * @param locktime locktime
	 */
	public static void setViewerLockTimerStart(long locktime) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The viewer lock start time reads 0 until set.
		wrapper.putLong("viewer_lock_time_start", locktime);
	}

	/**
	 * ビューア自動ロック計測開始時間を取り出し
	 *
	 * @return if locktime
	 */
	public static long getViewerLockTimeStart() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getLong("viewer_lock_time_start", 0L);
	}

	/**
	 * 環境設定自動ロック開始時間
	 *
	 * @param locktime locktime ( 環境設定ボタンをOnclick()した時の時間)
	 */
	public static void setPreferenceLockTime(long locktime) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The preference lock time reads 0 until set.
		wrapper.putLong("preference_lock_time", locktime);
	}

	/**
	 * 環境設定自動ロック開始時間
	 *
	 * @return (環境設定ボタンをOnclick()した時の時間) で保存したものを取り出す
	 */
	public static long getPreferenceLockTime() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getLong("preference_lock_time", 0L);
	}

	/**
	 * 以下デフォルト本棚開くフラグ
	 *
	 */
	public static void setOpenDefaultBookShelfFlag(boolean flag) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("open_default_bookshelf", flag);
	}


	/**
	 * デフォルト本棚開くフラグ
	 *
	 * @return if Boolean
	 */
	public static boolean getOpenDefaultBookShelfFlag() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("open_default_bookshelf", false);
	}

	/**
	 * デフォルト本棚フラグ設定上、最後に開いた本棚の代わりにデフォルト本棚を開くべきか
	 * @return getOpenDefaultBookShelfFlag()=true の状態で、最後に開いた本棚が「スマート本棚」又は「シークレット本棚」の場合true
	 */
	public static boolean getLibraryResumeOpenDefaultBookShelf() {
		// True only when the default-shelf flag is set and the last shelf was a smart or locked
		// one; the flag set with a plain last shelf gives false.
		return getOpenDefaultBookShelfFlag() &&(isLibraryLastBookShelfSmart() || isLibraryLastBookShelfLocked());
	}


	/**
	 * シークレット書架が使えるかどうかのフラグ
	 *
	 * @return if
	 */
	public static boolean isLibraryLockUsed() {
		// Needs both a login, which runs the decrypt path of getLoginInformation, and a secret
		// password reported by SecretBookShelfUtil.
		return (isLogin() && SecretBookShelfUtil.isExistsSecretPassword());
	}

	/**
	 * アプロケーションロックフラグ
	 *
	 * @param flag flag
	 */
	public static void setSecretLockFlag(boolean flag) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The lock flag reads false until set.
		wrapper.putBoolean("lock_flag", flag);
	}

	public static boolean getSecretLockFlag() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("lock_flag", false);
	}

	/**
	 * パスワード入力の失敗回数が上限に達したかどうかフラグ
	 *
	 * @param flag flag
	 */
	public static void setSecretLockLimitFlag(boolean flag) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The limit flag reads false until set.
		wrapper.putBoolean("lock_limit_flag", flag);
	}


	public static boolean getSecretLockLimitFlag() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("lock_limit_flag", false);
	}

		/**
         * シークレット本棚有効になっていることを説明
         *
         * @param cheked cheked
         */
        public static void setSecretCautionDialog(boolean cheked) {
                Context context = getContext();
                ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
                        .getDefaultSharedPreferencesName(context), context);
                // The caution dialog flag reads false until set.
                wrapper.putBoolean("secret_caution_dialog", cheked);
        }

        public static boolean isSecretCautionDialog() {
                Context context = getContext();
                ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
                        .getDefaultSharedPreferencesName(context), context);
                return wrapper.getBoolean("secret_caution_dialog", false);

        }

        /**
	 * 指紋認証を使うかフラグ
	 *
	 * @param flag flag
	 */
	public static void setTouchIdUseFlag(boolean flag) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// Stored under the key TouchId, false until set.
		wrapper.putBoolean("TouchId", flag);
	}


	public static boolean getTouchIdUseFlag() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getBoolean("TouchId", false);
	}

	/**
	 * パスワード新規設定へ移行させるためのフラグ
	 *
	 * @param flag flag
	 */
	public static void setPasswordSettingOpinionFormer(boolean flag) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("former_opinion", flag);
	}

	public static boolean getPasswordSettingOpinionFormer() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
                // True if the stored flag is true or STORE_LINK is false, so when STORE_LINK is
                // false it is true whatever was stored.
                return wrapper.getBoolean("former_opinion", false)
                        || !HyBookDefine.STORE_LINK;
	}

	/**
	 * 壁紙同期注意フラグ
	 *
	 * @param flag flag
	 */
	public static void setWallpaperSyncCaution(boolean flag) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putBoolean("wallpaper_sync_caution", flag);
	}

	public static boolean getWallpaperSyncCaution() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The wallpaper sync caution flag reads false until set.
		return wrapper.getBoolean("wallpaper_sync_caution", false);
	}

	/**
	 * 最終同期時間
	 *
	 */
	public static String getLastSyncTime() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// "" means that no sync time was recorded.
		return wrapper.getString("last_sync_time", "");
	}

	public static void setLastSyncTime(String last) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		wrapper.putString("last_sync_time", last);
	}

	/**
	 * 壁紙復帰日時
	 *
	 */
	public static void setWallpaperRecoveryDate(long date, String screenOrientation) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The orientation string is appended to the key, so each orientation keeps its own date, 0
		// when unset.
		wrapper.putLong("wallpaper_recovery_date_" + screenOrientation, date);
	}

	public static long getWallpaperRecoveryDate(String screenOrientation) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getLong("wallpaper_recovery_date_" + screenOrientation, 0L);
	}

	public static void setMinimumDisplayWidth(int minimumDisplayWidth) {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		// The minimum display width reads 0 until set.
		wrapper.putInt("minimum_display_width", minimumDisplayWidth);
	}

	public static int getMinimumDisplayWidth() {
		Context context = getContext();
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(context), context);
		return wrapper.getInt("minimum_display_width", 0);
	}

	/**
	 * Reads slots search_history0, 1 and 2 from the "page" store in order and stops at the first
	 * missing one, so a gap hides the entries after it. Returns an empty list when no slot is set.
	 */
	public static LinkedList<String> getSearchHistory(){
		LinkedList<String> searchHistory = new LinkedList<String>();
		ContentProviderWrapper wrapper = new ContentProviderWrapper("page", getContext());
		for (int i = 0; i < getMaxSearchHistory(); i++) {
			String text = wrapper.getString(KEY_SEARCH_HISTORY + i, null);
			if (text == null) break;
			searchHistory.add(text);
		}
		return searchHistory;
	}

	public static void setSearchHistory(List<String> searchHistory){
		ContentProviderWrapper wrapper = new ContentProviderWrapper("page", getContext());
		// Writes up to three entries in list order and deletes the remaining slots. A two-item
		// list fills slots 0 and 1 and deletes slot 2; a five-item list keeps only its first
		// three.
		for (int i = 0; i < getMaxSearchHistory(); i++) {
			String key= KEY_SEARCH_HISTORY + i;
			if (i < searchHistory.size()) {
				wrapper.putString(key, searchHistory.get(i));
			} else {
				wrapper.delete("string", key);
			}
		}
	}

	/**
	 * スマート本棚リフレッシュ日保存
	 *
	 * @param date date
	 */
	public static void setSmartShelfAutoRefreshDate(long date) {
		// The auto refresh date lives in its own "SmartBookShelf" store, 0 when unset.
		ContentProviderWrapper wrapper = new ContentProviderWrapper("SmartBookShelf", getContext());
		wrapper.putLong("autoRefreshdate", date);
	}

	public static long getSmartShelfAutoRefreshDate() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper("SmartBookShelf", getContext());
		return wrapper.getLong("autoRefreshdate", 0L);
	}

	/**
	 * Same slot scheme as the reader history, but in the "store_page" store with the
	 * store_search_history prefix.
	 */
	public static LinkedList<String> getStoreSearchHistory(){
		LinkedList<String> searchHistory = new LinkedList<String>();
		ContentProviderWrapper wrapper = new ContentProviderWrapper("store_page", getContext());
		for (int i = 0; i < getMaxSearchHistory(); i++) {
			String text = wrapper.getString(KEY_STORE_SEARCH_HISTORY + i, null);
			if (text == null) break;
			searchHistory.add(text);
		}
		return searchHistory;
	}

	/**
	 * Writes and deletes store history slots the same way as setSearchHistory, so the getter sees
	 * no gaps.
	 */
	public static void setStoreSearchHistory(List<String> searchHistory){
		ContentProviderWrapper wrapper = new ContentProviderWrapper("store_page", getContext());
		for (int i = 0; i < getMaxSearchHistory(); i++) {
			String key= KEY_STORE_SEARCH_HISTORY + i;
			if (i < searchHistory.size()) {
				wrapper.putString(key, searchHistory.get(i));
			} else {
				wrapper.delete("string", key);
			}
		}
	}

	//ライブラリ画面起動回数
	public static long getStartupViewDidLoadCount() {
		// The launch counters are longs that read 0 until set; callers do their own incrementing.
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getLong("startup_view_did_load_count", 0L);
	}

	public static void setStartupViewDidLoadCount(long count) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putLong("startup_view_did_load_count", count);
	}

	//ストア画面起動回数
	public static long getStoreViewDidLoadCount() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getLong("store_view_did_load_count", 0L);
	}

	public static void setStoreViewDidLoadCount(long count) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putLong("store_view_did_load_count", count);
	}
	//アプリ起動回数
	public static long getAppBecomeActive() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getLong("app_becomeActive", 0L);
	}

	public static void setAppBecomeActive(long count) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putLong("app_becomeActive", count);
	}

	/**
	 * The caller's key is used directly in the default store, so it must not match any fixed key
	 * used in this class.
	 */
	public static long getLaunchTimeCount(String key) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getLong(key, 0L);
	}

	public static void setLaunchTimeCount(String key, long count) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putLong(key, count);
	}

	public static void setLatestLaunchDate(String date) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		// "" when no launch date was saved.
		wrapper.putString("latest_launch_date", date);
	}

	public static String getLatestLaunchDate() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getString("latest_launch_date", "");
	}

	public static void setRandomGroup(String rand) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		// The random group is a string, "" when unset.
		wrapper.putString("random_group", rand);
	}

	public static String getRandomGroup() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getString("random_group", "");
	}

	public static void setViewAddWishListDialog(boolean add) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putBoolean("view_add_wish_list_dialog", add);
	}

	public static boolean isViewAddWishListDialog() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		// Both wish list dialog flags read false until set.
		return wrapper.getBoolean("view_add_wish_list_dialog", false);
	}

	public static void setViewDeleteWishListDialog(boolean delete) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putBoolean("view_delete_wish_list_dialog", delete);
	}

	public static boolean isViewDeleteWishListDialog() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getBoolean("view_delete_wish_list_dialog", false);
	}

	/**
	 * Per-book options: line space and theme default to false, font size and binding to true.
	 */
	public static void setEachBookLineSpace(boolean eachBookSpace) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putBoolean("page_each_book_line_space", eachBookSpace);
	}

	public static boolean isEachBookLineSpace() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getBoolean("page_each_book_line_space", false);
	}

	public static void setEachBookFontSize(boolean eachBookSize) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putBoolean("page_each_book_font_size", eachBookSize);
	}

	public static boolean isEachBookFontSize() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getBoolean("page_each_book_font_size", true);
	}

	public static void setEachBookTheme(boolean eachBookTheme) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putBoolean("page_each_book_theme", eachBookTheme);
	}

	public static boolean isEachBookTheme() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getBoolean("page_each_book_theme", false);
	}

	public static void setEachBookBinding(boolean eachBookBinding) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putBoolean("page_each_book_binding", eachBookBinding);
	}

	public static boolean isEachBookBinding() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getBoolean("page_each_book_binding", true);
	}

	public static void setStorageAccessFrameworkPath(Uri path) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(getContext()), getContext());
		// Stores the Uri as its string form; a null Uri throws.
		wrapper.putString("storage_access_framework", path.toString());
	}

	public static Uri getStorageAccessFrameworkPath() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(getContext()), getContext());
		// When nothing was saved, Uri.parse("") gives an empty Uri rather than null.
		return Uri.parse(wrapper.getString("storage_access_framework", ""));
	}

	/**
	 * Only LEFT_MENU_ICON and MENU_ICON have keys; the setter ignores any other place type.
	 */
	public static void setLatestNotificationReceivedDate(long date, BadgeManager.BadgePlaceType_Notification placeType) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(getContext()), getContext());
		if (placeType == BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON) {
			wrapper.putLong("latest_notification_received_date_leftmenu", date);
		} else if (placeType == BadgeManager.BadgePlaceType_Notification.MENU_ICON) {
			wrapper.putLong("latest_notification_received_date_topbar", date);
		}
	}

	/**
	 * Place types without a key read 0.
	 */
	public static long getLatestNotificationReceivedDate(BadgeManager.BadgePlaceType_Notification placeType) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(getContext()), getContext());
		if (placeType == BadgeManager.BadgePlaceType_Notification.LEFT_MENU_ICON) {
			return wrapper.getLong("latest_notification_received_date_leftmenu", 0L);
		} else if (placeType == BadgeManager.BadgePlaceType_Notification.MENU_ICON) {
			return wrapper.getLong("latest_notification_received_date_topbar", 0L);
		} else {
			return 0;
		}
	}

	public static void setLeftMenuOpenedForSampleShelf(boolean leftMenuOpenedForSampleShelf) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putBoolean("open_leftmenu_for_sampleshlef", leftMenuOpenedForSampleShelf);
	}

	public static boolean isLeftMenuOpenedForSampleShelf() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getBoolean("open_leftmenu_for_sampleshlef", false);
	}

	/**
	 * Only LEFT_MENU_ICON_SAMPLE and MENU_ICON have keys; other place types are ignored, and on
	 * read they give false.
	 */
	public static void setNeedsBadgeForSampleShelf(BadgeManager.BadgePlaceType_Sample placeType, boolean needsBadge) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(getContext()), getContext());
		if (placeType == BadgeManager.BadgePlaceType_Sample.LEFT_MENU_ICON_SAMPLE) {
			wrapper.putBoolean("needs_badge_for_sampleshlef_leftmenu", needsBadge);
		}

		if (placeType == BadgeManager.BadgePlaceType_Sample.MENU_ICON) {
			wrapper.putBoolean("needs_badge_for_sampleshlef_library", needsBadge);
		}
	}

	public static boolean needsBadgeForSampleShelf(BadgeManager.BadgePlaceType_Sample placeType) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application.getDefaultSharedPreferencesName(getContext()), getContext());
		if (placeType == BadgeManager.BadgePlaceType_Sample.LEFT_MENU_ICON_SAMPLE) {
			return wrapper.getBoolean("needs_badge_for_sampleshlef_leftmenu", false);
		} else if (placeType == BadgeManager.BadgePlaceType_Sample.MENU_ICON) {
			return wrapper.getBoolean("needs_badge_for_sampleshlef_library", false);
		} else {
			return false;
		}
	}

	/**
	 * Uses the tablet key only when the stored device selection is exactly 1; unset (-1) and every
	 * other value use the smartphone key.
	 */
	public static void setStoreLayoutType(int type) {
		int device = PropertyUtil.getStoreViewDeviceSelect();
		if(device == 1){
			setTabletStoreLayoutType(type);
		}else{
			setSmartphoneStoreLayoutType(type);
		}
	}

	/**
	 * Reads through the same device check as the setter, so a change in device selection switches
	 * which stored layout is returned.
	 */
	public static int getStoreLayoutType() {
		int device = PropertyUtil.getStoreViewDeviceSelect();
		if(device == 1){
			return getTabletStoreLayoutType();
		}else{
			return getSmartphoneStoreLayoutType();
		}

	}

	private static void setSmartphoneStoreLayoutType(int type) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putInt("smartphone_store_layout_type", type);
	}

	private static int getSmartphoneStoreLayoutType() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getInt("smartphone_store_layout_type", 0);
	}

	private static void setTabletStoreLayoutType(int type) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putInt("tablet_store_layout_type", type);
	}

	/**
	 * The defaults differ: tablet layout 1, smartphone layout 0.
	 */
	private static int getTabletStoreLayoutType() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getInt("tablet_store_layout_type", 1);
	}

	/**
	 *ProcessDataDir保存
	 * @param data data
	 */
	public static void setProcessDataDirectory(String data) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		// Stored under the key process_data_derectory; saved values are found only under that
		// spelling.
		wrapper.putString("process_data_derectory", data);
	}

	/**
	 *ProcessDataDir取得
	 * @return string
	 */
	public static String getProcessDataDirectory() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getString("process_data_derectory", "");
	}

	/**
	 * シリーズソート設定
	 * @param stopped asc : true, desc : false
	 */
	public static void setSeriesSortAsc(boolean stopped) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		// The parameter is named stopped, but it holds the sort order: true for ascending.
		wrapper.putBoolean("series_sort_asc", stopped);
	}

	public static void setCatalogOpenDone() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		// One-way flag: this setter only stores true.
		wrapper.putBoolean("catalog_open", true);
	}

	public static boolean isCatalogOpenDone() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		return wrapper.getBoolean("catalog_open", false);
	}

	/**
	 * シリーズソート設定
	 * @return [sort] asc : true, desc : false
	 */
	public static boolean isSeriesSortAsc() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		// Series sort is ascending by default.
		return wrapper.getBoolean("series_sort_asc", true);
	}

	/**
	 * ブラウズしていたジャンルを残す
	 * @return if genreId
	 */
	public static String getReadGenre() {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		// Defaults to null rather than "", so an unset genre can be told apart from a stored empty
		// one.
		return wrapper.getString("read_genre", null);
	}

	public static void setReadGenre(String genreId) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putString("read_genre", genreId);
	}

	/**
	 * 一番最初に起動された時間
	 * @param date firstLaunchDate
	 */
	public static void setFirstLaunchDate(Date date) {
		// The date accessors below share setDate and getDate, one key each.
		setDate("first_launch_date", date);
	}

	public static Date getFirstLaunchDate() {
		return getDate("first_launch_date");
	}

	/**
	 * [launchdate]アプリ起動日
	 * @param date date
	 */
	public static void setLaunchDate(Date date) {
		setDate("launch_date", date);
	}

	public static Date getLaunchDate() {
		return getDate("launch_date");
	}

	/**
	 * ウィッシュリストに追加した時間を残す
	 * @param date
	 */
	public static void setAddWishListDate(Date date) {
		setDate("add_wishlist_date", date);
	}

	public static Date getAddWishListDate() {
		return getDate("add_wishlist_date");
	}

	/**
	 * [READDate]既読を付けた日
	 * @param date date
	 */
	public static void setReadDate(Date date) {
		setDate("read_date", date);
	}

	public static Date getReadDate() {
		return getDate("read_date");
	}

	/**
	 * Stores the date as epoch milliseconds; a null date throws.
	 */
	private static void setDate(String key, Date date) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		wrapper.putLong(key, date.getTime());
	}

	private static Date getDate(String key) {
		ContentProviderWrapper wrapper = new ContentProviderWrapper(Application
				.getDefaultSharedPreferencesName(getContext()), getContext());
		long time = wrapper.getLong(key, 0L);
		// 0 also means not set, so a date exactly at the epoch reads back as null.
		return time == 0L ? null : new Date(time);
	}

	public static void init() {
		Context context = Application.getContext();
		// Loads defaults from R.xml.preferences into the default shared preferences, using the
		// application's mode. With readAgain false, PreferenceManager applies them only if it has
		// not done so before, so values the user changed are kept.
		PreferenceManager.setDefaultValues(
				context, Application.getDefaultSharedPreferencesName(context),
				Application.getDefaultSharedPreferencesMode(), R.xml.preferences, false);
	}
}
