/*
 * Public wrappers that pass key and IV setup and array processing straight to naec's protected
 * native methods; NativeAESProvider's SPI makes all its engine calls through these two.
 */
package jp.co.sydatra.nativeaesengine.engine;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;

import jp.co.sydatra.nae.naec;

public class NativeAESEngineCBC
    extends naec
{
    public void setKeyAndIv(boolean forEncryption, byte[] key, byte[] IV)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        this.a(forEncryption, key, IV);
    }

    public void processBlock(byte[] data, int inLength, int outLength)
        throws IllegalBlockSizeException
    {
        this.a(data, inLength, outLength);
    }
}
