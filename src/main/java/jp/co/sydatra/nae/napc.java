/*
 * Same layout as naec for the class NativeAESCBCChannel extends: naeLibrary names nativeInstance
 * to native code, the constructor calls native a(), finalize calls native b(), and the static
 * block loads the library first.
 */
package jp.co.sydatra.nae;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;

import javax.crypto.IllegalBlockSizeException;

public class napc
{
    private long nativeInstance;

    private final native void a();
    private final native void b();
    protected final native int a(ByteBuffer data, int offset, int length, int offset2, ByteBuffer outBuffer, int offset3, int length2)
        throws IllegalBlockSizeException;
    protected final native void a(boolean forEncryption, byte[] key)
        throws InvalidKeyException;

    @Override
    protected void finalize()
        throws Throwable
    {
        b();
    }

    public napc()
    {
        a();
    }

    static {
        naeLibrary.ensureLibraryLoaded();
    }
}
