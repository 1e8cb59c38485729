/*
 * Provides a stable per-install machine ID. A random UUID is kept in an AES-encrypted XML file
 * hidden in the storage directory, and getMachineId returns the upper-case hex SHA-1 of that UUID,
 * cached in a static field. getMachineId calls getLoaclMachineId, which reads the stored value
 * through readProp and, if there is none, generates a UUID and saves it with writeProp. Both the
 * read and the write use getSavePath and getCipher, so the file is decrypted with the same key it
 * was encrypted with. clearDeviceId empties the cache so the next call reads the file again.
 */
package jp.co.sydatra.base.ebook.util;

import android.os.Build;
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
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DeviceInfo
{
	/**
	 * Element name under which the UUID is stored inside the property root element.
	 */
	private static final String propName = "machineId";
	/**
	 * Cache for the hashed ID; an empty string means it has not been computed yet.
	 */
	private static String deviceId = "";
	private static boolean isSecond = false;

	/** ユニークなID取得
	 * @return String
	 */
	public static String getMachineId() {
		if (isSecond || deviceId==null || deviceId.length()<=0) {
			String id = getLoaclMachineId();
			// Null means a new UUID could not be saved, so null is returned and nothing is cached.
			if (id == null || id.length() == 0) {
				return null;
			}

			StringBuilder sb = new StringBuilder();
			try {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA-1");
				// SHA-1 gives 20 bytes, so a successful result is always 40 upper-case hex
				// characters.
				byte[] sha1 = md.digest(id.getBytes());
				for (int i = 0; i < sha1.length; i++) {
					sb.append(String.format("%02X", sha1[i]));
				}
			} catch (NoSuchAlgorithmException e) {
				// If SHA-1 is unavailable, sb stays empty, deviceId becomes "", and the next call
				// tries again.
				e.printStackTrace();
			}
			deviceId = sb.toString();
		}
		
		return deviceId;
	}
	
	/**
	 * 端末（設備）名称を取得する
	 * @return String
	 */
	public static String getMachineName() {
		return Build.MANUFACTURER + " " + Build.MODEL + "（Android）";
	}
	
	private static String getLoaclMachineId() {
		String id;
		id = readProp(propName);
		// An empty string covers a missing file, a file without the element, and a file that
		// readProp deleted as unreadable; each case leads to a fresh UUID.
		if (id == null || id.length() == 0) {
			// UUIDを発行する
			id = UUID.randomUUID().toString();
			// ファイルに保存する
			if (writeProp(propName, id) == false) {
				// An unsaved UUID is discarded, because without a stored copy the ID would change
				// on every run.
				id = null;
			}
		}
		return id;
	}

	private static String getSavePath() {
		// 隠しファイルにする
		File base = DirectoryUtil.getStorageDir();
		File file = new File(base, "." + Application.getContext().getResources().getString(R.string.app_name));

		// Only the last directory level is created; the file itself is written later by writeProp.
		if (!base.exists()) {
			base.mkdir();
		}

		return file.getAbsolutePath();
	}

	private static Cipher getCipher(int mode) throws Exception {
		String password = Application.getContext().getResources().getString(R.string.app_name);
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		password += "KEY_SEED_PLACEHOLDER";
		// The key is the SHA-256 of the app name plus a fixed suffix, so the same app always
		// derives the same key. Changing the app_name resource would make readProp fail, delete
		// the file, and produce a new ID.
		byte[] digest = md.digest(password.getBytes());

		// SHA-256 yields exactly 32 bytes, so the whole digest becomes an AES-256 key.
		SecretKeySpec sks = new SecretKeySpec(digest, 0, 32, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, sks);

		return cipher;
	}
	private static Cipher getCipherExtra(int mode) throws Exception {
		String password = Application.getContext().getResources().getString(R.string.app_name_extra);
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// Same derivation as getCipher, but seeded from app_name_extra, so the key differs.
		password += "KEY_SEED_PLACEHOLDER";
		byte[] digest = md.digest(password.getBytes());

		SecretKeySpec sks = new SecretKeySpec(digest, 0, 32, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, sks);

		return cipher;
	}

	private static String readProp(String name) {
		String ret = "";

		File file = null;
		try {
			// ファイルの存在チェック
			file = new File(getSavePath());
			// A missing file is normal on the first run and returns "" without error.
			if (file.exists() == false) {
				return ret;
			}
			isSecond = false;

			// Xmlからの読み出し
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
			XmlPullParser parser = Xml.newPullParser();
			InputStream is = new CipherInputStream(new BufferedInputStream(new FileInputStream(file)), cipher);
			parser.setInput(is, "UTF-8");

			// <key>の中の項目を取得する
            int eventType = parser.getEventType();
            // The whole document is scanned, so if the element appears more than once, the last
            // one's text wins.
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	String name2 = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (name2.equals(name) == true) {
                    	ret = parser.nextText();
                    }
                }
                eventType = parser.next();
            }

            is.close();
		} catch (Exception e) {
			// エラーを表示する
			e.printStackTrace();
			// ファイルがあれば削除する
			if (file != null) {
				// Any failure, such as a wrong key or corrupt XML, deletes the file so the caller
				// generates and stores a new ID.
				file.delete();
			}
		}

		return ret;
	}

	private static boolean writeProp(String name, String value) {
		isSecond = false;
		File tmpFile = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			File file = new File(getSavePath());
			// Output goes to a temp file first, and the original is only replaced after the new
			// content has been fully written and closed.
			tmpFile = new File(getSavePath()+".temp");
			//値の保存
			XmlSerializer serializer = Xml.newSerializer();
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
			os = new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)), cipher);
			serializer.setOutput(os, "UTF-8");
			// ファイルの作成
			if (file.exists() == false) {
				// ファイルの新規作成
				serializer.startDocument("UTF-8", true);
				// <property>
				serializer.startTag(null, "property");
					// <key>
					serializer.startTag(null, name);
					serializer.text(value);
					serializer.endTag(null, name);
				// </property>
				serializer.endTag(null, "property");
				serializer.endDocument();
				serializer.flush();
			} else {
				// Xmlからの読み出し
				Cipher cipher2 = getCipher(Cipher.DECRYPT_MODE);
				XmlPullParser parser = Xml.newPullParser();
				is = new CipherInputStream(new BufferedInputStream(new FileInputStream(file)), cipher2);
				parser.setInput(is, "UTF-8");

				// もとファイルから内容を取得しなら書き込む
				boolean bWriteValue = true;
	            int eventType = parser.getEventType();
	            boolean bInKey = false;
	            boolean bMakeNew = true;
	            // Copies the existing document event by event into the serializer and swaps in the
	            // new value: for <machineId>old</machineId>, the TEXT event writes value instead
	            // of old and clears bWriteValue.
	            while (eventType != XmlPullParser.END_DOCUMENT) {
	            	String name2 = parser.getName();
	                switch (eventType) {
	                case XmlPullParser.START_DOCUMENT:
	                	serializer.startDocument(parser.getInputEncoding(), true);
	                	break;
	                case XmlPullParser.END_DOCUMENT:
	                	serializer.endDocument();
	                	break;
	                case XmlPullParser.START_TAG:
	                	if (name2.equals(name) == true) {
	                		// ここで keyが見つかったらbInKeyに入れる
	                		bInKey = true;
	                		bWriteValue = true;
	                		bMakeNew = false;
	                	}
	                	serializer.startTag(null, name2);
	                    break;
	                case XmlPullParser.END_TAG:
	                	// keyの終了タグで、値が未出力なら書き込む
	                	if (bInKey) {
	                		// An element with no text, such as <machineId/>, gets value here,
	                		// because no TEXT event cleared bWriteValue.
	                		if (bWriteValue) {
	                			serializer.text(value);
	                		}
	                		bInKey = false;
	                	}

	                	// keyが無かった場合は新規に追加する
	                	if (name2.equals("property") && bMakeNew) {
	                		// <key>
	                		serializer.startTag(null, name);
	                		serializer.text(value);
	                		serializer.endTag(null, name);
	                		// </key>
	                	}
	                	// When the element was never seen, the block above writes it before this
	                	// end tag of property, so it lands inside the root next to any other keys.
	                	serializer.endTag(null, name2);
	                    break;
	                case XmlPullParser.TEXT:
	                	if (bInKey == true) {
	                		// ここでテキストを書き込む
	                		serializer.text(value);
	                		bWriteValue = false;
	                	} else {
	                		// そのまま出力する
	                		serializer.text(parser.getText());
	                	}
	                    break;
	                }
	                eventType = parser.next();
	            }

	            // 書き込みを終了して、元ファイルを消して、一時ファイルのファイル名を変更する
	            serializer.flush();
	            is.close();
	            is = null;
			}
			os.close();
			os = null;

			// The original is removed so the temp file can take its name.
			file.delete();
			tmpFile.renameTo(file);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					return false;
				}
			}
			// Any failure returns false, which makes getLoaclMachineId drop the new UUID.
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					return false;
				}
			}
			return false;
		} finally {
			// Closes whichever stream is still open; the success path nulls each stream after
			// closing it, so neither is closed twice.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					// 無視する
				}
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e2) {
				// 無視する
			}
		}

		return true;
	}
	public static void clearDeviceId(){
		// The next getMachineId call re-reads the file and recomputes the hash.
		deviceId="";
	}
}
