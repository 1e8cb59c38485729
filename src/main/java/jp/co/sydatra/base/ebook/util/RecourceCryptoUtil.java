/*
 * Wraps a stream of encrypted resource data in a decrypting stream. Each call builds a fresh
 * AES/CBC cipher whose key is the SHA-256 digest of the fixed key string and whose IV is the
 * shared IV spec. Every resource is therefore decrypted with the same key and IV.
 */
package jp.co.sydatra.base.ebook.util;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号化リソース関連Utilityクラス
 * 
 *
 */
public class RecourceCryptoUtil {
    /**
     * 基本鍵を定義
     */
    private static final String key = "YOUR_RESOURCE_KEY";

    /**
     * IV値
     */
    private static byte[] ivBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Created once when the class loads and shared by every cipher this class builds.
     */
    private static final IvParameterSpec IV = new IvParameterSpec(ivBytes);

    /**
     * 暗号化された情報をInputStreamから読み込み、復号化したInputStreamを取得する
     * 
     * @param targetStream 対象のInputStream
     * @return 復号化されたInputStream
     */
    public static InputStream loadEncryptResource(InputStream targetStream) {
        try {
            // AES/CBC/PKCS7Paddingモードで復号化
            return new CipherInputStream(targetStream, getCipher(Cipher.DECRYPT_MODE));
        } catch (Exception e) {
            // Any failure to set up the cipher yields null, so callers must check for it. Padding
            // or data errors show up only later, while the returned stream is read.
            return null;
        }
    }

    /**
     * 入力されたScreet Keyから利用するCrypt方法を設定
     * 
     * @param mode
     * @return
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     */
    private static Cipher getCipher(int mode)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        //SHA256ハッシュを生成
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset, and the 32-byte digest exactly fills the
        // AES-256 key taken below.
        byte[] bytes = key.getBytes();
        digest.update(bytes, 0, bytes.length);
        byte[] sha256 = digest.digest();

        // 鍵を生成
        SecretKeySpec skey = new SecretKeySpec(sha256, 0, 32, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(mode, skey, IV);
        return cipher;
    }

}
