/*
 * Wraps an InputChannel and serves positional reads by passing napc's native seven-argument method
 * a span of the wrapped data plus the offset of the requested byte within it. The span starts one
 * block before the block holding the position and ends with the block holding the last wanted
 * byte. Before byte 16 the stored IV stands in for that earlier block, so setKeyAndIv must run
 * first.
 */
package jp.co.sydatra.nativeaesengine.engine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.IllegalBlockSizeException;

import jp.co.sydatra.nae.napc;

public class NativeAESCBCChannel
    extends napc
    implements InputChannel
{
    private InputChannel channel;
    private byte[]       iv;

    public NativeAESCBCChannel(InputChannel channel)
    {
        this.channel = channel;
    }

    @Override
    public void close()
        throws IOException
    {

        channel.close();
    }

    @Override
    public boolean isOpen()
    {
        return channel.isOpen();
    }

    @Override
    public int read(ByteBuffer buf, long position)
        throws IOException
    {
        int initBufSize = buf.remaining();
        // Position 20 with 10 bytes wanted: adjustedPos 0, 32 bytes read, requested byte at offset
        // 20. Position 5: adjustedPos -16, the IV then 16 channel bytes, offset 21.
        long adjustedPos = (position / 16) * 16 - 16;

        int readBufSize = (int)(((initBufSize + position + 15) / 16) * 16 - adjustedPos);
        ByteBuffer readBuffer = ByteBuffer.allocateDirect(readBufSize);
        int readLength;

        if (adjustedPos < 0) {
            readBuffer.put(iv);
            readLength = channel.read(readBuffer, 0) + iv.length;
        } else {
            readLength = channel.read(readBuffer, adjustedPos);
        }

        int peaceInhibitor = (int)(position - adjustedPos);

        try {
            // Offsets and lengths are passed explicitly, so readBuffer needs no flip.
            return processBlock(readBuffer, 0, readLength, peaceInhibitor, buf, buf.position(), initBufSize);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        }
    }

    public void setKeyAndIv(boolean forEncryption, byte[] key, byte[] ivBytes)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        setKey(forEncryption, key);

        int ivLength = ivBytes.length;
        if (ivLength != 16) {
            throw new InvalidAlgorithmParameterException("'ivLength' is not 16.");
        }

        iv = Arrays.copyOf(ivBytes, ivLength);
    }

    private void setKey(boolean forEncryption, byte[] key)
        throws InvalidKeyException
    {
        this.a(forEncryption, key);
    }

    private int processBlock(ByteBuffer in, int inOff, int len, int offset, ByteBuffer out, int outOff, int outLen)
        throws IllegalBlockSizeException
    {
        return this.a(in, inOff, len, offset, out, outOff, outLen);
    }
}
