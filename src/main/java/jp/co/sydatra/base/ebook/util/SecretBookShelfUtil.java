/*
 * Wraps the native library calls behind the secret bookshelf: password registration and checks,
 * per-book secret flags, reset and lock state. The lock state lives both in native code and in the
 * "libraryIsLocked" library property. The setter writes both, and the getter treats the property
 * as the source of truth, pushing it into native code when the two differ. A password is reported
 * as absent whenever the feature flag is off.
 */
package jp.co.sydatra.base.ebook.util;

import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelf;

/**
 * 隠れ本棚関連Utilityクラス
 * 
 *
 */

public class SecretBookShelfUtil {

    /**
     * 隠れ本棚の有効か無効かの条件分岐を行います。
     *  
     * @return true / false の真偽値
     */
    public static boolean isUseLockedBookshelf() {
        // 隠れ本棚フラグが有効かつログイン中
        return HyBookDefine.SECRET_BOOKSHELF && !AccountUtil.isLoggedout();
    }

    /**
     * ネイティブの管理する隠れ本棚ロック状態変数とpreferenceに設定します。
     * 
     * @param flag 隠れ本棚ロック状態
     */
    public static void setLibraryIsLocked(boolean flag) {
        // Native code is written first, then the property, so both hold the same state for
        // getLibraryIsLocked.
        NativeMethodBase.instance.setLibraryIsLocked(flag , false);
        PropertyUtil.setLibraryProperty("libraryIsLocked", flag, false); 
    }

    /**
     * ロック状態をいったん preferenceから読み取りネイティブの値と一致しない
     * 場合は preferenceの値でネイティブにあわせロック状態値を返す
     * 
     * @return 隠れ本棚のロック状態
     */
    public static boolean getLibraryIsLocked() {
        boolean sharedPreferenceIsLocked =  PropertyUtil.getLibraryProperty("libraryIsLocked", false);
        // Reading has a side effect: a native value that differs from the stored one is
        // overwritten with the stored one.
        if(NativeMethodBase.instance.getLibraryIsLocked(false) != sharedPreferenceIsLocked){
            NativeMethodBase.instance.setLibraryIsLocked(sharedPreferenceIsLocked , false);
        }
        return sharedPreferenceIsLocked;
    }

    /**
     * 暗証番号を設定します。
     * 
     * @param password 暗証番号
     * @return
     */
    public static boolean registSecretPassword(String password) {
        return NativeMethod4Library.instance.registSecretPassword(password,null);

    }

   /**
    * ユーザが暗証番号を設定しているかの真偽値を返します。
    * 
    *  @return 暗証番号セット済判断の真偽値
    */
    public static boolean isExistsSecretPassword() {
        //隠れ本棚フラグがtrueでなければ、一律falseを返す
        if(!HyBookDefine.SECRET_BOOKSHELF){
            // Returns before any native call, so a disabled feature never reaches the native
            // library.
            return false;
        }
        return NativeMethod4Library.instance.isExistsSecretPassword(null);
    }

    /** ユーザの入力した暗証番号をチェック
     * 
     * @param password 暗証番号
     * @return
     */
    public static boolean checkSecretPassword(String password) {
        return NativeMethod4Library.instance.checkSecretPassword(password,null);
    }
    
    /**
     * 隠れ本棚の状態を更新します。
     * 
     * @param id ID
     * @param flg 隠れ本棚状態のフラグ（true or false）
     * @return
     */
    public static boolean updateSecretStatus(int id, boolean flg) {
        return NativeMethod4Library.instance.updateSecretStatus(id, flg,null);
    }
    
    /**
     * 暗証番号と隠れ本棚のフラグをリセットします。
     * @return
     */
    public static boolean resetSecretPasswordAndFlags() {
        return NativeMethod4Library.instance.resetSecretPasswordAndFlags(null);
    }
    
    /**
     * 書籍が隠れ本棚にあるかを取得します。
     * @param bookId
     * @return
     */
    public static boolean isBookInSecret(int bookId) { 
        return NativeMethod4Library.instance.isBookInSecret(bookId,null);
    }
    
    /**
     * 暗証番号設定されていないか、もしくは暗証番号設定後に、ロック状態になっているかを判定する。
     * @return
     */
    public static boolean isLockEnabledAndLocked() {
        // With no password the result is true without reading the lock state; with one, it is the
        // stored lock flag. Because isExistsSecretPassword is false when the feature flag is off,
        // the result is then always true.
        return !SecretBookShelfUtil.isExistsSecretPassword() || SecretBookShelfUtil.getLibraryIsLocked();
    }
    
    /**
     * ネイティブで隠れ本棚をロックしているかを判定する。
     * @return
     */
    public static boolean isLockedBookShelf() {
        BookShelf[] lockedBookshelfArray = (BookShelf[]) NativeMethod4Library.instance.getBookShelfArrayLocked(null);
        // A null or empty array counts as not locked.
        if(lockedBookshelfArray != null && lockedBookshelfArray.length > 0){ // 1つ以上ないと本棚ロックされている判定にしない
            return true;
        } else {
            return false;
        }
    }
}
