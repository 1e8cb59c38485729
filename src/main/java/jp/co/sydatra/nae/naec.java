/*
 * Holds the long nativeInstance that naeLibrary names to native code and that Java code here never
 * reads; the constructor calls native a(), finalize calls native b(), and the static block loads
 * the library before either runs.
 */
package jp.co.sydatra.nae;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;

public class naec
{
    private long nativeInstance;

    private final native void a();
    private final native void b();

    public naec()
    {
        a();
    }

    protected final native void a(ByteBuffer data, int inLength, int outLength)
        throws IllegalBlockSizeException;
    protected final native void a(boolean forEncryption, byte[] key, byte[] IV)
        throws InvalidKeyException, InvalidAlgorithmParameterException;
    protected final native void a(byte[] data, int inLength, int outLength)
        throws IllegalBlockSizeException;

    @Override
    protected void finalize()
        throws Throwable
    {
        b();
    }

    static {
        naeLibrary.ensureLibraryLoaded();
    }
}
