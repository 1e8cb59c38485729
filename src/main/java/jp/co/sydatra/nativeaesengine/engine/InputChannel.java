package jp.co.sydatra.nativeaesengine.engine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;

/**
 * A channel read at absolute positions; it has no position of its own.
 */
public interface InputChannel
    extends Channel
{
    /**
     * Reads up to dst.remaining() bytes starting at position.
     *
     * @return the number of bytes read, or -1 at the end
     */
    public int read(ByteBuffer dst, long position)
        throws IOException;
}
